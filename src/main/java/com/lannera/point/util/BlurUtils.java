/*
 * Removes the blur-behind flag from an activity's window, so whatever lies behind it is not
 * blurred.
 */
package com.lannera.point.util;

import android.app.Activity;
import android.view.WindowManager;

public class BlurUtils {

	public static void disableBlur(Activity activity) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	}
}
