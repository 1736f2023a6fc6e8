/*
 * Captures an AlertDialog's window as a bitmap, saves it as a PNG in the public "Screens"
 * directory and shares it, either through the Facebook SDK share dialog or through an ACTION_SEND
 * intent aimed at an installed app whose package starts with com.twitter. Both share methods take
 * the screenshot and save it first. When no matching app resolves, a toast shows the generic error
 * string instead.
 */
package com.lannera.point.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.lannera.point.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ScreenshotHelper {

    Context context;

    public ScreenshotHelper(Context context) {
        this.context = context;
    }

    /**
     * The ACTION_SEND intent is never started here: it only checks that an activity from
     * com.facebook.katana accepts images. The dialog shares the in-memory bitmap, so a failed save
     * still allows sharing and the URI is then null.
     */
    public void shareFacebook(AlertDialog alertDialog) {
        Bitmap image = takeScreenshot(alertDialog);
        File outFile = saveBitmap(image, context);

        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .build();

        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        ShareDialog shareDialog = new ShareDialog((Activity) this.context);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        Uri uri = outFile == null ? null : FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), outFile);

        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        boolean found = false;
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(shareIntent, 0);
        for (ResolveInfo info : resInfo) {
            // Package names are lowercased before the prefix check.
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                found = true;
                break;
            }
        }

        if (!found) {
            Toast.makeText(context, context.getString(R.string.Error), Toast.LENGTH_LONG).show();
        } else {
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        }
    }

    /**
     * Unlike shareFacebook this needs the saved file, because the intent carries its content URI,
     * so it stops with a toast when saving failed.
     */
    public void shareTwitter(AlertDialog alertDialog) {
        Bitmap image = takeScreenshot(alertDialog);
        File outFile = saveBitmap(image, context);
        if (outFile == null) {
            Toast.makeText(context, context.getString(R.string.Error), Toast.LENGTH_LONG).show();
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), outFile);
        boolean found = false;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        PackageManager packManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which
        // startActivity needs for an implicit intent.
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(shareIntent,
                PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resolvedInfoList) {
            Logging.debug("TEST", resolveInfo.activityInfo.packageName);
            if (resolveInfo.activityInfo.packageName.startsWith("com.twitter")) {
                // Setting the class name makes the intent explicit, so it opens that activity
                // directly without a chooser.
                shareIntent.setClassName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name);
                found = true;
                break;
            }
        }

        if (!found) {
            Toast.makeText(context, context.getString(R.string.Error), Toast.LENGTH_LONG).show();

        } else {
            context.startActivity(shareIntent);
        }
    }

    /**
     * Converts dp to pixels using the physical horizontal dpi over the 160 dpi baseline, e.g. 80
     * dp at xdpi 320 gives Math.round(80 * 2.0) = 160 pixels.
     */
    public int calculatePixels(int dp) {
        return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private Bitmap takeScreenshot(AlertDialog alertDialog) {
        View rootView = alertDialog.getWindow().getDecorView().getRootView();
        rootView.setDrawingCacheEnabled(true);
        // Crops off the top calculatePixels(80) pixels and keeps the rest of the height, e.g.
        // cutting 160 px from a 1000 px tall view leaves rows 160 to 999.
        Bitmap b = Bitmap.createBitmap(rootView.getDrawingCache(), (int) rootView.getX(), calculatePixels(80), rootView.getWidth(), rootView.getHeight() - calculatePixels(80));
        // The drawing cache is only needed for the crop above, so it is turned off again before
        // returning.
        rootView.setDrawingCacheEnabled(false);
        return b;
    }

    public File saveBitmap(Bitmap bitmap, Context context) {
        // The name uses month, year, day, then hours, minutes and seconds, so two saves within the
        // same second write to the same file.
        String fileName = "/screenshot_" + new SimpleDateFormat("MMyyyydd_HHmmss").format(new Date()) + "_" + ".png";
        File output = Environment.getExternalStoragePublicDirectory("Screens");
        if (!output.exists()) {
            output.mkdirs();
        }
        File path = new File(output.getPath() + fileName);
        // null when the picture could not be written whole
        try (FileOutputStream fos = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value 100 has no effect.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                return null;
            }
            fos.flush();
        } catch (FileNotFoundException e) {
            Logging.debug("FP_SCREEN", e.getMessage());
            return null;
        } catch (IOException e) {
            Logging.debug("FP_SCREEN", e.getMessage());
            return null;
        }
        return path;
    }
}
