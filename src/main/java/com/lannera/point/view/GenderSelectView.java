/*
 * Builds two equal-width buttons in code and keeps the chosen Gender in currentGender. Taps and
 * the public selectors all go through select, which colours the chosen button orange and the other
 * grey and sets their selected state. The constructor's select(NONE) gives both buttons the grey,
 * unselected look from the start.
 */
package com.lannera.point.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lannera.point.R;
import com.lannera.point.util.StyleHelper;

/**
 * Two buttons, Male and Female; the one tapped is selected. No gender is selected at first.
 */
public class GenderSelectView extends LinearLayout {

	public enum Gender {
		/**
		 * NONE carries an empty string, the value when no choice has been made.
		 */
		MALE("male"), FEMALE("female"), NONE("");

		public final String gender;

		Gender(String gender) {
			this.gender = gender;
		}
	}

	private final Button maleButton;
	private final Button femaleButton;
	/**
	 * Read through getCurrentGender; stays NONE until a button is tapped or selectMale or
	 * selectFemale is called.
	 */
	private Gender currentGender = Gender.NONE;

	public GenderSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		maleButton = addButton(context, R.string.profile_gender_male);
		femaleButton = addButton(context, R.string.profile_gender_female);
		maleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMale();
			}
		});
		femaleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectFemale();
			}
		});
		select(Gender.NONE);
	}

	private Button addButton(Context context, int textRes) {
		Button button = new Button(context);
		button.setText(textRes);
		// Width 0 with weight 1 makes the two buttons share the row equally.
		addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	public void selectMale() {
		select(Gender.MALE);
	}

	public void selectFemale() {
		select(Gender.FEMALE);
	}

	public Gender getCurrentGender() {
		return currentGender;
	}

	private void select(Gender gender) {
		currentGender = gender;
		// A new StyleHelper on each call; the orange is a resource colour that is the same in both
		// themes.
		int orange = new StyleHelper(getContext()).getOrangeColor();
		maleButton.setTextColor(gender == Gender.MALE ? orange : Color.GRAY);
		femaleButton.setTextColor(gender == Gender.FEMALE ? orange : Color.GRAY);
		maleButton.setSelected(gender == Gender.MALE);
		femaleButton.setSelected(gender == Gender.FEMALE);
	}
}
