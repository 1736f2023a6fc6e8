package com.lannera.point.util;

import android.app.Activity;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.theartofdev.edmodo.cropper.CropImage;

/**
 * Starts the cropper on an image; it crops to a square, and its result comes back to the
 * fragment's onActivityResult with CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
 */
public class ImageHelper {

	/** A square crop of the image at uri. */
	public static void startCroppingActivity(Activity activity, Fragment fragment, Uri uri) {
		CropImage.activity(uri).start(activity, fragment);
	}
}
