/*
 * Binds each switch to the preference key at the same index: it shows the stored value, and every
 * change is stored and the settings are sent to the watch. Turning on calorie counting opens a
 * body-weight dialog; Cancel, or a weight that is not above zero, sets the switch off again, and
 * the switch's listener then stores false.
 */
package com.lannera.point.settings_screen.workout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.lannera.point.BaseFragment;
import com.lannera.point.R;
import com.lannera.point.util.Preferences;
import com.lannera.point.util.WearCommunicationHelper;

/**
 * Workout settings: one switch for each key the log pages read.
 */
public class WorkoutSettingsFragment extends BaseFragment {

	/**
	 * SWITCHES and KEYS are parallel arrays, and the loop runs over SWITCHES.length, so a new
	 * switch needs its key at the same index.
	 */
	private static final int[] SWITCHES = {R.id.swAutoCountdown, R.id.swBreakTime, R.id.swFullscreenBreakTimer,
			R.id.swCountCalories, R.id.swSetsDetect, R.id.swOldLogs, R.id.swReverseLogs, R.id.swLandscapeGraph};
	private static final String[] KEYS = {"AUTO_COUNTDOWN", "BREAK_TIME", "FULLSCREEN_BREAKTIMER",
			"COUNT_CALORIES", "SETS_DETECT", "WORKOUT_OLD_LOGS", "WORKOUT_REVERSE_LOGS",
			"ALLOW_SHOW_GRAPH_IN_LANDSCAPE_ORIENTATION"};

	public static WorkoutSettingsFragment newInstance() {
		return new WorkoutSettingsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.workout_settings, container, false);
		v.setBackgroundColor(mStyleHelper.getMainBackgroundColor());
		for (int i = 0; i < SWITCHES.length; i++) {
			final String key = KEYS[i];
			CompoundButton toggle = (CompoundButton) v.findViewById(SWITCHES[i]);
			toggle.setTextColor(mStyleHelper.getPrimaryTextColor());
			// The stored state is set before the listener is attached, so it is neither written
			// back nor sent on creation.
			toggle.setChecked(Preferences.getBoolean(key));
			toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Preferences.putBoolean(key, isChecked);
					WearCommunicationHelper.getInstance(getActivity()).sendSettings();
					// Only switching calories on asks for the weight; switching off does not.
					if (isChecked && key.equals("COUNT_CALORIES")) {
						askBodyWeight(buttonView);
					}
				}
			});
		}
		return v;
	}

	/** Calories need the body weight (LAST_WEIGHT, kg): without one, counting stays off. */
	private void askBodyWeight(final CompoundButton toggle) {
		final EditText value = new EditText(getActivity());
		value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		value.setTextColor(mStyleHelper.getPrimaryTextColor());
		// LAST_WEIGHT is kept in kg, and 0 means none is stored, which leaves the field empty;
		// otherwise it is shown in the chosen unit, rounded to a whole number.
		float lastWeight = PreferenceManager.getDefaultSharedPreferences(getActivity()).getFloat("LAST_WEIGHT", 0);
		if (lastWeight > 0) {
			value.setText(String.valueOf(Math.round(mUnitConverter.from(lastWeight, "kg"))));
		}
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.SettingsBodyWeight)
				.setMessage(R.string.CaloriesTimerWarning)
				.setView(value)
				.setCancelable(false)
				.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// setChecked(false) runs the listener again, which stores COUNT_CALORIES
						// as false and sends the settings; since isChecked is false, no second
						// dialog opens.
						toggle.setChecked(false);
					}
				})
				.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						float weight = 0;
						try {
							// A comma becomes a point, so "72,5" parses as 72.5; text that does
							// not parse leaves weight at 0.
							weight = Float.parseFloat(value.getText().toString().replace(',', '.'));
						} catch (NumberFormatException e) {
							// no weight given
						}
						if (weight > 0) {
							// The entered value is in the chosen unit and is converted back to kg
							// before it is stored.
							PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
									.putFloat("LAST_WEIGHT", mUnitConverter.to(weight, "kg")).apply();
							WearCommunicationHelper.getInstance(getActivity()).sendSettings();
						} else {
							toggle.setChecked(false);
						}
					}
				})
				.create();
		dialog.show();
		mStyleHelper.updateDialogUiTheme(dialog);
	}
}
