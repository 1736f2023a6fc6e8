// Stand-in for the edmodo Android Image Cropper's CropImageActivity (not served): crops the given
// image to its centred square, saves it as a JPEG in the cache folder and returns the file's Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Unlike the library's activity, which lets the user choose the crop on screen, this stub shows
 * nothing and crops the centred square at once.
 */
public class CropImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		try {
			Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
			result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT_URI, cropToSquare(source));
			setResult(RESULT_OK, result);
		} catch (Exception e) {
			result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT_ERROR, e);
			setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
		}
		finish();
	}

	private Uri cropToSquare(Uri source) throws IOException {
		Bitmap image;
		InputStream in = getContentResolver().openInputStream(source);
		try {
			image = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		if (image == null) {
			throw new IOException("Not an image: " + source);
		}
		int side = Math.min(image.getWidth(), image.getHeight());
		Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
		File file = File.createTempFile("cropped", ".jpg", getCacheDir());
		FileOutputStream out = new FileOutputStream(file);
		try {
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return Uri.fromFile(file);
	}
}
