/*
 * Keeps one process-wide SharedPreferences handle and wraps its getters and setters, with false,
 * 0, 0 and the empty string as default values. initialize must run before any other method, since
 * every accessor dereferences prefs.
 */
package com.lannera.point.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Static access to the default SharedPreferences, which other code also reads directly.
 */
public class Preferences {

	/**
	 * Null until initialize runs; static, so every caller shares it.
	 */
	private static SharedPreferences prefs;

	public static void initialize(Context context) {
		// Uses the application context so that the static field does not hold on to an activity.
		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public static float getFloat(String key) {
		return prefs.getFloat(key, 0);
	}

	public static long getLong(String key) {
		return getLong(key, 0);
	}

	public static long getLong(String key, long def) {
		return prefs.getLong(key, def);
	}

	public static String getString(String key) {
		return getString(key, "");
	}

	public static String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	public static Set<String> getStringSet(String key) {
		// Copied because the set SharedPreferences returns must not be modified; callers may
		// change the copy freely and then store it with putStringSet.
		return new HashSet<String>(prefs.getStringSet(key, new HashSet<String>()));
	}

	public static void putBoolean(String key, boolean value) {
		// apply makes the new value visible to readers at once but writes it to disk in the
		// background, so the write may finish later.
		prefs.edit().putBoolean(key, value).apply();
	}

	public static void putLong(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	public static void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public static void putStringSet(String key, Set<String> value) {
		prefs.edit().putStringSet(key, value).apply();
	}
}
