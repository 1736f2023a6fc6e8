package com.lannera.point.util;

/**
 * Converts stored kilograms and kilometres to the units the preferences choose, and back.
 */
public class UnitConverter {

	private static final float LB_PER_KG = 2.20462f;
	private static final float STONE_PER_KG = 0.157473f;
	private static final float MILES_PER_KM = 0.621371f;

	/** value in kg or km ("kg" | "km") to the chosen unit */
	public float from(float value, String unit) {
		return value * factor(unit);
	}

	/** value in the chosen unit back to kg or km ("kg" | "km") */
	public float to(float value, String unit) {
		return value / factor(unit);
	}

	private float factor(String unit) {
		if ("km".equals(unit)) {
			return Preferences.getBoolean("UNITS_DISTANCE_KM", true) ? 1f : MILES_PER_KM;
		}
		if (Preferences.getBoolean("UNITS_WEIGHT_KG", true)) {
			return 1f;
		}
		if (Preferences.getBoolean("UNITS_WEIGHT_ST", true)) {
			return STONE_PER_KG;
		}
		return Preferences.getBoolean("UNITS_WEIGHT_LB", true) ? LB_PER_KG : 1f;
	}
}
