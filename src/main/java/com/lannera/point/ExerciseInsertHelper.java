package com.lannera.point;

import android.content.Context;
import android.database.Cursor;

/**
 * The standard exercise groups in the current language, from string arrays (names, muscles and
 * descriptions, and muscle groups that stay as they are). An update inserts a group's missing
 * exercises and renames the others to the current language's names, muscles and descriptions.
 * A new database also gets a starter workout of them.
 */
public class ExerciseInsertHelper {

	/** The starter workout: squat, bench press, lat pulldown, shoulder press, crunches. */
	private static final int[] STARTER_WORKOUT = {3, 1, 6, 7, 10};
	/** From this place on, the starter workout's exercises (shoulder press, crunches) make a superset. */
	private static final int STARTER_SUPERSET_START = 3;

	/** The groups: a group's exercise ids are 100 * its number + its place (from 1), the same on every device. */
	private static final String[] PACKS = {"std", "pro1", "pro2", "bodyweight"};
	private static final int[] NAMES = {R.array.std_exercise_names, R.array.first_pro_exercise_names,
			R.array.second_pro_exercise_names, R.array.body_weight_exercise_names};
	private static final int[] GROUPS = {R.array.std_exercise_groups, R.array.first_pro_exercise_groups,
			R.array.second_pro_exercise_groups, R.array.body_weight_exercise_groups};
	private static final int[] MUSCLES = {R.array.std_exercise_muscles, R.array.first_pro_exercise_muscles,
			R.array.second_pro_exercise_muscles, R.array.body_weight_exercise_muscles};
	private static final int[] SECONDARY_MUSCLES = {R.array.std_exercise_secondary_muscles, R.array.first_pro_exercise_secondary_muscles,
			R.array.second_pro_exercise_secondary_muscles, R.array.body_weight_exercise_secondary_muscles};
	private static final int[] DESCRIPTIONS = {R.array.std_exercise_descriptions, R.array.first_pro_exercise_descriptions,
			R.array.second_pro_exercise_descriptions, R.array.body_weight_exercise_descriptions};

	private final Context context;

	public ExerciseInsertHelper(Context context) {
		this.context = context;
	}

	public void updateStdExercises() {
		update(0);
	}

	public void updateFirstProExercises() {
		update(1);
	}

	public void updateSecondProExercises() {
		update(2);
	}

	public void updateBodyWeightExercises() {
		update(3);
	}

	private void update(int pack) {
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		update(dbAdapter, pack);
		dbAdapter.close();
	}

	private void update(DBAdapter dbAdapter, int pack) {
		String[] names = context.getResources().getStringArray(NAMES[pack]);
		String[] groups = context.getResources().getStringArray(GROUPS[pack]);
		String[] muscles = context.getResources().getStringArray(MUSCLES[pack]);
		String[] secondaryMuscles = context.getResources().getStringArray(SECONDARY_MUSCLES[pack]);
		String[] descriptions = context.getResources().getStringArray(DESCRIPTIONS[pack]);
		for (int i = 0; i < names.length; i++) {
			long exerciseId = 100 * pack + i + 1;
			Cursor c = dbAdapter.getExerciseRow(exerciseId);
			if (!c.moveToFirst()) {
				dbAdapter.insertExercise(exerciseId, names[i], groups[i], muscles[i], secondaryMuscles[i], descriptions[i], PACKS[pack], i);
			} else if (!names[i].equals(c.getString(2)) || !descriptions[i].equals(c.getString(8))) {
				dbAdapter.renameExercise(exerciseId, c.getString(2), names[i], muscles[i], secondaryMuscles[i], descriptions[i]);
			}
			c.close();
		}
	}

	/** Fills a new database: every group and the starter workout. */
	void insertStarterData(DBAdapter dbAdapter) {
		for (int pack = 0; pack < PACKS.length; pack++) {
			update(dbAdapter, pack);
		}
		long workoutId = dbAdapter.insertWorkout(context.getString(R.string.starter_workout_name), "", false);
		for (int i = 0; i < STARTER_WORKOUT.length; i++) {
			long id = dbAdapter.insertWorkoutExercise(workoutId, STARTER_WORKOUT[i], "3", "10", false);
			if (i >= STARTER_SUPERSET_START) {
				dbAdapter.setWorkoutExerciseSuperset(id);
			}
		}
	}
}
