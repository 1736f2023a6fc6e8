// Stand-in for timepickerwithseconds' MyTimePickerDialog (not served): a dialog with a TimePicker
// that reports hours, minutes and seconds when set.
package com.ikovac.timepickerwithseconds.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

public class MyTimePickerDialog extends AlertDialog {

	public interface OnTimeSetListener {
		void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds);
	}

	private final TimePicker timePicker;

	public MyTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
			int seconds, boolean is24HourView) {
		this(context, 0, callBack, hourOfDay, minute, seconds, is24HourView);
	}

	public MyTimePickerDialog(Context context, int theme, final OnTimeSetListener callBack, int hourOfDay,
			int minute, int seconds, boolean is24HourView) {
		super(context, theme);
		// The is24HourView argument is ignored here, so the picker always shows hours 0 to 23,
		// whereas the library's dialog can show a 12-hour view.
		timePicker = new TimePicker(getContext(), hourOfDay, minute, seconds);
		setView(timePicker);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (callBack != null) {
					timePicker.clearFocus();
					NumberPicker[] pickers = timePicker.getNumberPickers();
					callBack.onTimeSet(timePicker, pickers[0].getValue(), pickers[1].getValue(), pickers[2].getValue());
				}
			}
		});
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}

	/** The hour, minute and second pickers. */
	public NumberPicker[] getNumberPickers() {
		return timePicker.getNumberPickers();
	}
}
