/*
 * Stand-in for the maker's helper library com.galberio.easyandroid: typed preferences; a double is
 * kept as its text.
 */
package com.galberio.easyandroid.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.galberio.easyandroid.FFApplication;

public class BasePreferHelper {
	private final SharedPreferences preferences;

	public BasePreferHelper() {
		preferences = FFApplication.getApplication().getSharedPreferences("prefer", Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void setString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public double getDouble(String key, double defValue) {
		try {
			return Double.parseDouble(preferences.getString(key, ""));
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public void setDouble(String key, double value) {
		setString(key, String.valueOf(value));
	}
}
