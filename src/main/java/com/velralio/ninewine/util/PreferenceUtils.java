/*
 * Thin wrappers that read and write string and int values by key in the app's default
 * SharedPreferences. Each setter uses commit, which writes to disk synchronously, so the value is
 * persisted when the setter returns.
 */
package com.velralio.ninewine.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 应用默认的SharedPreferences读写
 */
public class PreferenceUtils {

	public static String getPrefString(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * getInt throws ClassCastException if the key holds a value of another type, e.g. one written
	 * by setPrefString.
	 */
	public static int getPrefInt(Context context, String key, int defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
	}

	public static void setPrefInt(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}
}
