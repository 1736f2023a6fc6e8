package com.lannera.point;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One exercise (extra exerciseId): its name, muscle group, muscles and description above a log
 * page where its sets are logged outside any workout. It borrows MainActivity's members for that
 * page but shows no tabs.
 */
public class LogsExerciseDetailActivity extends MainActivity {

	/** This screen shows no workout: its pager has no pages, so no targets and no supersets. */
	private final LogPager noPages = new LogPager();

	@Override
	protected boolean isTabHost() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logs_exercise_detail);
		long exerciseId = getIntent().getLongExtra("exerciseId", 0);
		String name = "";
		DBAdapter db = new DBAdapter(this);
		db.open();
		Cursor c = db.getExerciseRow(exerciseId);
		if (c.moveToFirst()) {
			name = c.getString(2);
			((TextView) findViewById(R.id.tvExerciseDetailName)).setText(name);
			((TextView) findViewById(R.id.tvExerciseDetailMuscleGroup)).setText(getString(R.string.log_muscle_group) + ": " + c.getString(3));
			ArrayList<String> muscles = new ArrayList<String>();
			for (int column = 4; column <= 5; column++) {
				if (!TextUtils.isEmpty(c.getString(column))) {
					muscles.add(c.getString(column));
				}
			}
			((TextView) findViewById(R.id.tvExerciseDetailMuscles)).setText(getString(R.string.log_muscles) + ": " + TextUtils.join(", ", muscles));
			((TextView) findViewById(R.id.tvExerciseDetailDescription)).setText(c.getString(8));
		}
		c.close();
		db.close();
		setTitle(name);
		if (savedInstanceState == null) {
			String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
			// No workout row stands behind this page (id -1); its sets go under LogView's own
			// workout name for the exercise detail.
			Fragment page = LogView.newInstance("workoutThatWillNotAppearInLogs", -1L, name, 0, false, today,
					exerciseId, 0L, false, true);
			getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, page).commitNow();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setPageNum(0);
	}

	@Override
	public String getPassedPackageName() {
		return getPackageName();
	}

	@Override
	public LogPager getLogPager() {
		return noPages;
	}

	@Override
	public void popFragments() {
		finish();
	}

	@Override
	public void onBackPressed() {
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		if (shown instanceof BaseFragment) {
			((BaseFragment) shown).onBackPressed();
		} else {
			finish();
		}
	}
}
