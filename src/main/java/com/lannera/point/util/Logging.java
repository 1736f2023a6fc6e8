/*
 * Writes debug log lines only in debug builds; release builds drop them.
 */
package com.lannera.point.util;

import android.util.Log;

import com.pro.fitness.point.BuildConfig;

public class Logging {

	public static void debug(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}
}
