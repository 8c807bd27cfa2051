package ssg.dodladairy1.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store. The constructor sets up the one SharedPreferences file that the
 * static methods read and write, so a SharedPref is built once before the static calls. A missing
 * key reads as "".
 */
public class SharedPref {

    private static final String PREF_NAME = "DodlaDairyPref";
    private static SharedPreferences sharedPreferences;

    public SharedPref(Context context) {
        if (context != null) {
            sharedPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
    }

    public static String readString(String key) {
        return sharedPreferences.getString(key, "");
    }

    public static String readString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public static void writeString(String key, String value) {
        sharedPreferences.edit().putString(key, value).commit();
    }

    public static void removeData(String key) {
        sharedPreferences.edit().remove(key).commit();
    }
}
