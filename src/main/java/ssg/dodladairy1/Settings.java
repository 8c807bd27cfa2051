package ssg.dodladairy1;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

/**
 * Baud-rate settings of the weighing scale, analyzer and printer, kept in the default shared
 * preferences that MilkdataFragment and MilkData read (pref_weight_key, pref_anlzr_key,
 * pref_print_key; 1200 until set).
 */
public class Settings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Settings");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new BaudRatePreferenceFragment())
                    .commit();
        }
    }

    public static class BaudRatePreferenceFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.baudrate_preferences, rootKey);
        }
    }
}
