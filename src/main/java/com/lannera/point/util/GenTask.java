package com.lannera.point.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;

import com.lannera.point.DBAdapter;
import com.lannera.point.R;

/**
 * Builds the personal workout from PersonalWorkout's saved answers and stores it like a bought
 * plan: the place picks the standard gym exercises or the body-weight ones, the target keeps or
 * drops the cardio exercises, the level gives 3 or 4 sets and the target 15 or 10 reps.
 */
public class GenTask extends AsyncTask<Void, Void, Void> {

	private final Activity activity;
	private final boolean showProgress;
	private ProgressDialog dialog;

	/** showProgress: a progress dialog stays up while the workout is built. */
	public GenTask(Activity activity, boolean showProgress) {
		this.activity = activity;
		this.showProgress = showProgress;
	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {
			dialog = ProgressDialog.show(activity, null, activity.getString(R.string.Generator), true);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		boolean home = Preferences.getLong("PW_PLACE", 0) == 1;
		boolean fatBurn = Preferences.getLong("PW_TARGET", 0) == 0;
		String sets = Preferences.getLong("PW_LEVEL", 0) == 1 ? "4" : "3";
		String reps = fatBurn ? "15" : "10";
		String name = activity.getString(R.string.personalworkoutExtraName);

		DBAdapter dbAdapter = new DBAdapter(activity);
		dbAdapter.open();
		long workoutId = dbAdapter.insertWorkout(name, "", true);
		Cursor c = dbAdapter.getAllExercises();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			boolean fromPlace = (home ? "bodyweight" : "std").equals(c.getString(10));
			if (fromPlace && (fatBurn || !"Cardio".equals(c.getString(3)))) {
				dbAdapter.insertWorkoutExercise(workoutId, c.getLong(1), sets, reps, true);
			}
		}
		c.close();
		dbAdapter.journalWorkout(workoutId);
		dbAdapter.close();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		QuerySendHelper.getInstance(activity.getApplicationContext()).startQueryTask();
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
