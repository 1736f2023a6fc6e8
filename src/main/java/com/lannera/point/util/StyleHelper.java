/*
 * Picks colours, drawables and text styles by the DARK_THEME preference, which is read again on
 * every call, so a theme switch takes effect on the next query without a new helper. It also
 * applies these styles to buttons, promo texts, shown dialogs, number pickers and dragged list
 * items. It converts dp to pixels and cuts bitmaps to circles.
 */
package com.lannera.point.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lannera.point.R;

import java.util.Locale;

/**
 * Colours and text styles of the light and the dark theme (DARK_THEME).
 */
public class StyleHelper {

	private final Context context;

	public StyleHelper(Context context) {
		this.context = context;
	}

	public boolean isDarkTheme() {
		return Preferences.getBoolean("DARK_THEME", false);
	}

	public int getPrimaryTextColor() {
		return isDarkTheme() ? Color.WHITE : Color.BLACK;
	}

	public int getSecondaryTextColor() {
		return isDarkTheme() ? Color.LTGRAY : Color.DKGRAY;
	}

	public int getMainBackgroundColor() {
		return isDarkTheme() ? Color.rgb(33, 33, 33) : Color.WHITE;
	}

	public int getPromoMainBackgroundColor() {
		return isDarkTheme() ? Color.rgb(48, 48, 48) : Color.rgb(245, 245, 245);
	}

	public int getOrangeColor() {
		// Comes from resources rather than from the theme flag, so the orange is the same in both
		// themes.
		return context.getResources().getColor(R.color.custom_orange_fp);
	}

	public int getGreyColor() {
		return isDarkTheme() ? Color.rgb(80, 80, 80) : Color.rgb(224, 224, 224);
	}

	public int getProfileCardsColor() {
		return isDarkTheme() ? Color.rgb(60, 60, 60) : Color.rgb(250, 250, 250);
	}

	public int getListItemBackgroundResource() {
		return isDarkTheme() ? R.drawable.list_item_background_dark : R.drawable.list_item_background;
	}

	public void setTextViewStyle(TextView textView, float sp, int style) {
		// setTextSize with a bare float takes scaled pixels (sp).
		textView.setTextSize(sp);
		// The view's own font family is replaced by the default family in the given style.
		textView.setTypeface(Typeface.create(Typeface.DEFAULT, style));
	}

	public void setButtonStyle(Button button, float sp, int style) {
		setTextViewStyle(button, sp, style);
	}

	public int calculatePixels(int dp) {
		// Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.75 gives
		// 27.5 + 0.5, which truncates to 28 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The button shows the price from its value and currency, per month for a subscription. */
	public void setUpBuyButton(Button button, String price, double value, String currency, boolean isSubscription) {
		// The currency prefix comes before the value, which always has two decimals and a point
		// whatever the device locale: "$" and 4.5 give "$4.50".
		String text = currency + String.format(Locale.ENGLISH, "%.2f", value);
		if (isSubscription) {
			// For a subscription, "/" and the Month string are appended after the amount, e.g.
			// "$4.50/" followed by the month word.
			text += "/" + context.getString(R.string.Month);
		}
		button.setText(text);
		button.setTextColor(Color.WHITE);
		// MULTIPLY tints the button's existing background drawable with the orange.
		button.getBackground().setColorFilter(getOrangeColor(), PorterDuff.Mode.MULTIPLY);
	}

	/** kind: 0 count, 1 unit, 2 price, 3 price per month */
	public void stylePromoTextView(TextView textView, String text, int kind) {
		textView.setText(text);
		// Any kind other than 0, 1 or 2, including 3, gets the small secondary style.
		switch (kind) {
		case 0:
			setTextViewStyle(textView, 40, Typeface.BOLD);
			textView.setTextColor(getPrimaryTextColor());
			break;
		case 1:
			setTextViewStyle(textView, 18, Typeface.NORMAL);
			textView.setTextColor(getPrimaryTextColor());
			break;
		case 2:
			setTextViewStyle(textView, 16, Typeface.BOLD);
			textView.setTextColor(getOrangeColor());
			break;
		default:
			setTextViewStyle(textView, 13, Typeface.NORMAL);
			textView.setTextColor(getSecondaryTextColor());
		}
	}

	public void updateDialogUiTheme(AlertDialog dialog) {
		// In the light theme the dialog keeps its default look; only the dark theme recolours it.
		if (!isDarkTheme() || dialog.getWindow() == null) {
			return;
		}
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getMainBackgroundColor()));
		// findViewById gives at most one view per id, the first match, and only TextViews among
		// those are recoloured.
		int[] ids = {android.R.id.message, android.R.id.title, android.R.id.text1};
		for (int id : ids) {
			View view = dialog.findViewById(id);
			if (view instanceof TextView) {
				((TextView) view).setTextColor(getPrimaryTextColor());
			}
		}
		for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
			// getButton gives null for a button the dialog does not have, so only the buttons that
			// exist turn orange.
			Button button = dialog.getButton(which);
			if (button != null) {
				button.setTextColor(getOrangeColor());
			}
		}
	}

	/** The bitmap cut to a circle. */
	public Bitmap getCroppedBitmap(Bitmap bitmap) {
		// The square side is the shorter edge, and the image is centred in it: a 200x100 bitmap
		// gives a 100x100 output drawn at offsets (100-200)/2 = -50 and 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the bitmap's pixels only where the circle was already drawn, so the corners
		// stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		return output;
	}

	public void applyListItemDragEffect(View view) {
		view.setBackgroundColor(getGreyColor());
	}

	public static void setNumberPickerTextColor(NumberPicker numberPicker, int color) {
		numberPicker.setTextColor(color);
		// Besides the picker's own colour, each EditText child (the field that shows the current
		// value) gets the colour as well.
		for (int i = 0; i < numberPicker.getChildCount(); i++) {
			View child = numberPicker.getChildAt(i);
			if (child instanceof EditText) {
				((EditText) child).setTextColor(color);
			}
		}
	}
}
