package com.lannera.point.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannera.point.BaseFragment;
import com.lannera.point.R;
import com.lannera.point.util.Preferences;

/**
 * The personal trainer's questions: level, place and target. Each answer is saved (PW_LEVEL,
 * PW_PLACE, PW_TARGET: the index of the chosen option); once all three are answered here,
 * PW_ALL_ANSWERED is set and GenTask can build the workout from them.
 */
public class PersonalWorkout extends BaseFragment {

	private static final String[] KEYS = {"PW_LEVEL", "PW_PLACE", "PW_TARGET"};
	private static final int[] GROUPS = {R.id.rgPwLevel, R.id.rgPwPlace, R.id.rgPwTarget};
	private final boolean[] answered = new boolean[KEYS.length];

	/** edit: kept for the callers, which open the questions the same way in every case. */
	public static PersonalWorkout newInstance(boolean edit) {
		return new PersonalWorkout();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.personal_workout, container, false);
		int[] questions = {R.id.tvPwLevel, R.id.tvPwPlace, R.id.tvPwTarget};
		for (int i = 0; i < KEYS.length; i++) {
			TextView question = (TextView) v.findViewById(questions[i]);
			question.setTextColor(mStyleHelper.getPrimaryTextColor());
			final int index = i;
			final RadioGroup group = (RadioGroup) v.findViewById(GROUPS[i]);
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
					Preferences.putLong(KEYS[index], group.indexOfChild(group.findViewById(checkedId)));
					answered[index] = true;
					if (answered[0] && answered[1] && answered[2]) {
						Preferences.putBoolean("PW_ALL_ANSWERED", true);
					}
				}
			});
		}
		return v;
	}
}
