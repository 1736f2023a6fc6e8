/*
 * Adds ready-made workouts to the local database. Each public method passes a name resource and a
 * fixed list of exercise ids to insert. insert creates the workout, adds the exercises in the
 * given order with the same preset values, journals the workout and then starts the send task. The
 * order of the ids in each call is the order of the workout's exercises.
 */
package com.lannera.point;

import android.app.Activity;

import com.lannera.point.util.QuerySendHelper;

/**
 * Stores the bought plans: each a workout named by its string resource, made of standard
 * exercises (their exercise ids, see ExerciseInsertHelper), synced and sent to the watch.
 */
public class IAPInsertHelper {

	private final Activity activity;

	public IAPInsertHelper(Activity activity) {
		this.activity = activity;
	}

	public void insertFatLossWorkout() {
		insert(R.string.weightlossExtraName, 11, 3, 1, 6, 10, 106);
	}

	public void insertFatBurnerFunWorkout() {
		insert(R.string.femaleFatBurnerGymExtraName, 106, 4, 102, 104, 10, 11);
	}

	public void insertByeByeFatWorkout() {
		insert(R.string.weightlosshomeExtraShortName, 307, 301, 303, 305, 306);
	}

	public void insert3daysplithome() {
		insert(R.string.three_daysplithomeExtraName, 301, 304, 302, 303, 305);
	}

	public void insert4DaySplitHome() {
		insert(R.string.four_daysplithomeExtraName, 301, 304, 302, 303, 305, 306);
	}

	public void insert3daysplitgym() {
		insert(R.string.three_daysplitExtraName, 1, 2, 3, 4, 5, 6, 7, 8, 9);
	}

	public void insert4DaySplitGym() {
		insert(R.string.workout1ExtraShortName, 1, 101, 3, 102, 5, 103, 7, 105);
	}

	public void insertBeachBodyWorkout() {
		insert(R.string.beachbodyExtraName, 1, 101, 7, 104, 8, 9, 10);
	}

	public void insertHSTworkout() {
		insert(R.string.hstworkoutExtraName, 3, 1, 5, 6, 7, 8, 9);
	}

	public void insertSixPackRoutine() {
		insert(R.string.routine1ExtraName, 10, 305, 306, 11);
	}

	public void insertPowerArmsRoutine() {
		insert(R.string.routine2ExtraName, 8, 105, 9, 203, 304);
	}

	public void insertRoutineShoulders() {
		insert(R.string.RoutineShouldersExtraName, 7, 104, 202);
	}

	public void insertRoutineChest() {
		insert(R.string.RoutineChestExtraName, 1, 2, 101, 301);
	}

	public void insertRoutineBack() {
		insert(R.string.RoutineBackExtraName, 5, 6, 103, 302);
	}

	public void insertRoutineLegs() {
		insert(R.string.RoutineLegsExtraName, 3, 4, 102, 201, 204);
	}

	private void insert(int nameId, int... exerciseIds) {
		String name = activity.getString(nameId);
		DBAdapter dbAdapter = new DBAdapter(activity);
		dbAdapter.open();
		// The id returned here ties every following exercise row to this workout.
		long workoutId = dbAdapter.insertWorkout(name, "", true);
		for (int exerciseId : exerciseIds) {
			// Every exercise gets the same preset values "3" and "10", passed as text.
			dbAdapter.insertWorkoutExercise(workoutId, exerciseId, "3", "10", true);
		}
		// The journal call runs once per workout, after all its exercise rows are added, with the
		// id the insert returned.
		dbAdapter.journalWorkout(workoutId);
		dbAdapter.close();
		// The application context, not the activity, is handed to the shared helper that starts
		// the send task.
		QuerySendHelper.getInstance(activity.getApplicationContext()).startQueryTask();
	}
}
