/*
 * Shows one radio group each for weight, distance, calories and height, checks the buttons from
 * the stored UNITS_* keys, and on any change rewrites every key from the buttons before syncing,
 * sending settings to the watch and refreshing the screens. The view field is set in onCreateView,
 * and check, isChecked and saveUnits all read through it, so they can only run after that.
 */
package com.lannera.point;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannera.point.util.Preferences;
import com.lannera.point.util.WearCommunicationHelper;

/**
 * Units: weight kg/lb/stone, distance km/mile, calories kcal/kJ, height cm/inch, saved in the
 * UNITS_* keys; each change is synced, sent to the watch and shown by the open screens.
 */
public class Units extends BaseFragment {

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.units, container, false);
		view.setBackgroundColor(mStyleHelper.getMainBackgroundColor());
		int[] texts = {R.id.tvUnitsWeight, R.id.tvUnitsDistance, R.id.tvUnitsCalories, R.id.tvUnitsHeight,
				R.id.rbUnitsKg, R.id.rbUnitsLb, R.id.rbUnitsStone, R.id.rbUnitsKm, R.id.rbUnitsMile,
				R.id.rbUnitsKcal, R.id.rbUnitsKj, R.id.rbUnitsCm, R.id.rbUnitsInch};
		for (int id : texts) {
			((TextView) view.findViewById(id)).setTextColor(mStyleHelper.getPrimaryTextColor());
		}

		// Weight has three choices stored as separate flags: KG defaults to true, so a fresh
		// install shows kg; ST is only read when KG is false, and lb is the fallback, so KG false
		// and ST false gives lb.
		if (Preferences.getBoolean("UNITS_WEIGHT_KG", true)) {
			check(R.id.rgUnitsWeight, R.id.rbUnitsKg);
		} else if (Preferences.getBoolean("UNITS_WEIGHT_ST", false)) {
			check(R.id.rgUnitsWeight, R.id.rbUnitsStone);
		} else {
			check(R.id.rgUnitsWeight, R.id.rbUnitsLb);
		}
		check(R.id.rgUnitsDistance, Preferences.getBoolean("UNITS_DISTANCE_KM", true) ? R.id.rbUnitsKm : R.id.rbUnitsMile);
		check(R.id.rgUnitsCalories, Preferences.getBoolean("UNITS_CALORIES_KKAL", true) ? R.id.rbUnitsKcal : R.id.rbUnitsKj);
		check(R.id.rgUnitsHeight, Preferences.getBoolean("UNITS_HEIGHT_CM", true) ? R.id.rbUnitsCm : R.id.rbUnitsInch);

		// The listener is attached only after the initial checks, so restoring the saved state
		// does not call saveUnits; one listener serves all four groups.
		RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				saveUnits();
			}
		};
		int[] groups = {R.id.rgUnitsWeight, R.id.rgUnitsDistance, R.id.rgUnitsCalories, R.id.rgUnitsHeight};
		for (int id : groups) {
			((RadioGroup) view.findViewById(id)).setOnCheckedChangeListener(listener);
		}
		return view;
	}

	private void check(int groupId, int buttonId) {
		((RadioGroup) view.findViewById(groupId)).check(buttonId);
	}

	private boolean isChecked(int buttonId) {
		return ((RadioButton) view.findViewById(buttonId)).isChecked();
	}

	/**
	 * Each change rewrites all keys, not only the changed group's. UNITS_METRIC follows the kg
	 * button alone, so lb and stone both store false.
	 */
	private void saveUnits() {
		Preferences.putBoolean("UNITS_WEIGHT_KG", isChecked(R.id.rbUnitsKg));
		Preferences.putBoolean("UNITS_WEIGHT_LB", isChecked(R.id.rbUnitsLb));
		Preferences.putBoolean("UNITS_WEIGHT_ST", isChecked(R.id.rbUnitsStone));
		Preferences.putBoolean("UNITS_METRIC", isChecked(R.id.rbUnitsKg));
		Preferences.putBoolean("UNITS_DISTANCE_KM", isChecked(R.id.rbUnitsKm));
		Preferences.putBoolean("UNITS_CALORIES_KKAL", isChecked(R.id.rbUnitsKcal));
		Preferences.putBoolean("UNITS_HEIGHT_CM", isChecked(R.id.rbUnitsCm));

		// These three calls come only after every key above is written.
		mainActivity.syncAllSettings();
		WearCommunicationHelper.getInstance(getActivity()).sendSettings();
		mainActivity.refreshFragsAfterUnitsChange();
	}
}
