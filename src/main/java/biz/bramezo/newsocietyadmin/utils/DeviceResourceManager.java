package biz.bramezo.newsocietyadmin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences. The flag picks the store: true keeps the logged-in user's data (written by
 * login, cleared by logout), false the working data handed between screens and services, such as
 * ServiceJsonObject. A null value removes the key; a missing key reads as null.
 */
public class DeviceResourceManager {

    private static final String USER_PREFS = "society360_user";
    private static final String WORK_PREFS = "society360_work";

    private final Context context;

    public DeviceResourceManager(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences getPrefs(boolean isUserData) {
        return context.getSharedPreferences(isUserData ? USER_PREFS : WORK_PREFS, Context.MODE_PRIVATE);
    }

    public void addToSharedPref(String key, String value, boolean isUserData) {
        if (value == null) {
            getPrefs(isUserData).edit().remove(key).commit();
        } else {
            getPrefs(isUserData).edit().putString(key, value).commit();
        }
    }

    public String getDataFromSharedPref(String key, boolean isUserData) {
        return getPrefs(isUserData).getString(key, null);
    }

}
