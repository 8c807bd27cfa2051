/*
 * Logs in through AppRun and changes two settings: the language from Home's options menu, and a
 * device baud rate in the Settings activity. It then checks that Home's locale and the milk
 * screen's rate fields show what was chosen.
 */
package ssg.dodladairy1;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.fragments.MilkdataFragment;
import ssg.dodladairy1.fragments.languagesfragment;

/** Home's settings: the language (options menu) and the baud rates of the devices (Settings). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends WithErpServer {

    @Test
    public void aChosenLanguageIsApplied() {
        Home home = AppRun.login("sup1", "sup123");
        // The swap to the languages fragment may run after this call returns, so the next line
        // waits for it.
        Home.mToolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        AppRun.waitFor("the languages", () -> home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof languagesfragment);
        ListView list = home.findViewById(R.id.language_list);
        assertEquals("English", list.getAdapter().getItem(0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The always-true condition makes waitFor run the looper for one 100 ms turn, so the work
        // posted by the choice runs before the locale is read through Home.getInstance().
        AppRun.waitFor("Home again", () -> true);
        assertEquals(new Locale("en"), Home.getInstance().getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void baudRatesChosenInSettingsAreTheOnesTheMilkScreenReads() {
        Home home = AppRun.login("vlcp1", "vlcp123");
        // The drawer item is hidden; Home still starts Settings from it.
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Settings settings = AppRun.next(Settings.class);
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        RecyclerView rows = prefs.getListView();
        // Preference rows are bound after the fragment starts, so the loop waits until all three
        // exist.
        AppRun.waitFor("the preferences", () -> rows.getChildCount() == 3);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Only the row whose title starts with "Weighing" is clicked, which opens that rate's
            // list of choices.
            if (((TextView) row.findViewById(android.R.id.title)).getText().toString().startsWith("Weighing")) {
                row.performClick();
            }
        }
        AppRun.waitFor("the rates", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rates = choices.getListView();
        // Picks the fourth entry; the check below expects it to store "9600" under the
        // weighing-rate key.
        rates.performItemClick(rates.getAdapter().getView(3, null, rates), 3, 3);
        // The dialog closes once the choice is stored, which is what this waits for.
        AppRun.waitFor("the choice stored", () -> !choices.isShowing());

        Context app = RuntimeEnvironment.getApplication();
        assertEquals("9600", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.pref_weight_key), null));
        settings.finish();
        MilkdataFragment milk = (MilkdataFragment) AppRun.open(home, R.id.nav_mr);
        assertEquals("9600", ((TextView) milk.getView().findViewById(R.id.wbrate)).getText().toString());
        // The other rate is not changed here and reads 1200.
        assertEquals("1200", ((TextView) milk.getView().findViewById(R.id.abrate)).getText().toString());
    }
}
