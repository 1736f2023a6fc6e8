// Stand-in for timepickerwithseconds' TimePicker (not served): hour, minute and second columns
// (the 24-hour view, the only one its callers ask for).
package com.ikovac.timepickerwithseconds.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class TimePicker extends LinearLayout {

	private final NumberPicker[] pickers = new NumberPicker[3];

	TimePicker(Context context, int hourOfDay, int minute, int seconds) {
		super(context);
		setOrientation(HORIZONTAL);
		int[] values = {hourOfDay, minute, seconds};
		int[] maxima = {23, 59, 59};
		for (int i = 0; i < 3; i++) {
			pickers[i] = new NumberPicker(context);
			pickers[i].setMinValue(0);
			pickers[i].setMaxValue(maxima[i]);
			pickers[i].setValue(values[i]);
			pickers[i].setFormatter(new NumberPicker.Formatter() {
				public String format(int value) {
					return String.format("%02d", value);
				}
			});
			addView(pickers[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	NumberPicker[] getNumberPickers() {
		return pickers;
	}
}
