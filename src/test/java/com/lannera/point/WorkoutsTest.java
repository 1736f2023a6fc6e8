/*
 * Robolectric tests of the workouts tab. start builds MainActivity with a chosen version and shop
 * 0 and idles the main looper, and shownWorkouts reads the names out of the workouts list adapter;
 * StoreTest reuses both. The tests insert the chest plan through IAPInsertHelper, then check the
 * list, the plan's exercise rows and the journal in the database.
 */
package com.lannera.point;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WorkoutsTest {

	/** The main screen as the splash screen opens it, of the standard (0) or pro (1) version. */
	static MainActivity start(int versionId) {
		Intent intent = new Intent().putExtra("versionId", versionId).putExtra("shopId", 0).putExtra("passedPackage", "com.pro.fitness.point");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Lets the work posted during setup run before the activity is handed back.
		ShadowLooper.idleMainLooper();
		return main;
	}

	static List<String> shownWorkouts(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.lvWorkouts);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are cast to String, so the adapter must hold plain workout names.
			names.add((String) list.getAdapter().getItem(i));
		}
		return names;
	}

	@Test
	public void newUserSeesTheStarterWorkoutAndThenABoughtPlan() {
		MainActivity main = start(1);
		assertEquals(1, shownWorkouts(main).size());
		assertEquals(main.getString(R.string.starter_workout_name), shownWorkouts(main).get(0));

		// The plan goes straight into the database; clicking the tab reloads the list so the plan
		// shows after the starter workout.
		new IAPInsertHelper(main).insertRoutineChest();
		main.findViewById(R.id.bTabWorkouts).performClick();
		ShadowLooper.idleMainLooper();
		String plan = main.getString(R.string.RoutineChestExtraName);
		assertEquals(List.of(main.getString(R.string.starter_workout_name), plan), shownWorkouts(main));

		// the plan is made of standard exercises
		DBAdapter dbAdapter = new DBAdapter(main);
		Cursor workouts = dbAdapter.getAllWorkouts();
		workouts.moveToLast();
		Cursor rows = dbAdapter.getWorkoutExercises(workouts.getLong(0));
		assertTrue(rows.getCount() > 1);
		// Each exercise row must name the plan in column 3 and hold, in column 9, the value in
		// column 1 of the standard exercise with the same name.
		while (rows.moveToNext()) {
			assertEquals(plan, rows.getString(3));
			Cursor exercise = dbAdapter.getExerciseRowsWithName(rows.getString(2));
			assertTrue(exercise.moveToFirst());
			assertEquals(rows.getLong(9), exercise.getLong(1));
			exercise.close();
		}
		rows.close();
		workouts.close();
		dbAdapter.close();
	}

	@Test
	public void aPlanStoredTwiceJournalsEachOfItsWorkouts() {
		MainActivity main = start(1);
		// Inserting the same plan twice yields two workout rows; column 16 of each of the last two
		// must match column 1 of some journal row.
		new IAPInsertHelper(main).insertRoutineChest();
		new IAPInsertHelper(main).insertRoutineChest();
		DBAdapter dbAdapter = new DBAdapter(main);
		List<String> journaled = new ArrayList<String>();
		Cursor journal = dbAdapter.getAllJournalRows();
		while (journal.moveToNext()) {
			journaled.add(journal.getString(1));
		}
		journal.close();
		Cursor workouts = dbAdapter.getAllWorkouts();
		workouts.moveToLast();
		assertTrue(journaled.contains(workouts.getString(16)));
		workouts.moveToPrevious();
		assertTrue(journaled.contains(workouts.getString(16)));
		workouts.close();
		dbAdapter.close();
	}
}
