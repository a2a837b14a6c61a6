/*
 * Reads and writes string values in the private SharedPreferences file named config. Writes use
 * commit, blocking until saved; reads give an empty string for a missing key.
 */
package com.galvevo.chdhd.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置信息存取
 */
public class PreferencesUtil {

	private static final String FILE_NAME = "config";

	public static void setPreferences(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	public static String getStringPreferences(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}
}
