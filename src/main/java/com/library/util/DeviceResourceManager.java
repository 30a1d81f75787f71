package com.library.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the library's values (such as "GCM_TOKEN") in the app's default shared preferences.
 */
public class DeviceResourceManager {

	private SharedPreferences mSharedPreferences;

	public DeviceResourceManager(Context context) {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void addToSharedPref(String key, String value) {
		mSharedPreferences.edit().putString(key, value).apply();
	}

}
