package com.lannera.point.loginscreen.task;

import android.os.AsyncTask;

import com.lannera.point.DBAdapter;
import com.lannera.point.ExerciseInsertHelper;
import com.lannera.point.SplashActivity;
import com.lannera.point.util.Preferences;

/**
 * Skips the log-in: on the first run it first creates the database with the standard exercises and
 * the starter workout and sets DB_INIT; then it opens the main screen.
 */
public class PromoSkipTask extends AsyncTask<Void, Void, Void> {

	private final SplashActivity activity;

	public PromoSkipTask(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (!Preferences.getBoolean("DB_INIT", false)) {
			DBAdapter dbAdapter = new DBAdapter(activity);
			dbAdapter.open();
			dbAdapter.close();
			ExerciseInsertHelper insertHelper = new ExerciseInsertHelper(activity);
			insertHelper.updateStdExercises();
			insertHelper.updateFirstProExercises();
			insertHelper.updateSecondProExercises();
			insertHelper.updateBodyWeightExercises();
			Preferences.putBoolean("DB_INIT", true);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.goToMain();
	}
}
