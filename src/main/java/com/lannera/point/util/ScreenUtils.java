/*
 * Locks an activity to portrait, or releases it to an unspecified orientation, and tells whether a
 * configuration is landscape.
 */
package com.lannera.point.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class ScreenUtils {

	public static void lockScreenChangeOrientationInPortrait(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static void allowScreenChangeOrientation(Activity activity) {
		// UNSPECIFIED lets the system choose the orientation again, which undoes the portrait
		// lock.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public static boolean isLandScape(Configuration configuration) {
		return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
