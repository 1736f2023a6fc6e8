/*
 * Robolectric tests of DBAdapter on the app's seeded database. They cover how a logged set reaches
 * a connected watch, the order of the history queries, stored break times, the journal rows
 * written for synced changes, and the renaming of standard exercises to the current language.
 * setUp clears the watch's recorded items and nodes, initializes Preferences and opens an adapter
 * on the application. logSet inserts a squat set, and its uuid is read back as cursor column 18
 * through column.
 */
package com.lannera.point;

import android.database.Cursor;

import com.google.android.gms.wearable.Watch;
import com.lannera.point.util.LocaleHelper;
import com.lannera.point.util.Preferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private DBAdapter dbAdapter;

	@Before
	public void setUp() {
		Watch.reset();
		Preferences.initialize(RuntimeEnvironment.getApplication());
		dbAdapter = new DBAdapter(RuntimeEnvironment.getApplication());
	}

	/** Logs a set as LogView does, on the starter workout's first exercise (squat). */
	private long logSet(String date, String workout, float weight, String uuid, boolean sync) {
		// Only the date, workout, weight, uuid and sync flag vary. The notes are "n" plus the
		// uuid, which is why the day cursor's column 7 reads "nc1". The sync flag decides whether
		// a journal row and a watch transfer follow.
		return dbAdapter.insertLogsRowCardio(-1L, date, "Squat", workout, -1, weight, 10, "n" + uuid, "Legs", 2, 0,
				12, 30000, false, "ex", uuid, null, sync);
	}

	/** The column of every row of the cursor, which it closes. */
	static List<String> column(Cursor c, int index) {
		// Reads every value as a string whatever its column type, and closes the cursor, so
		// callers can pass a query result directly.
		List<String> values = new ArrayList<String>();
		while (c.moveToNext()) {
			values.add(c.getString(index));
		}
		c.close();
		return values;
	}

	@Test
	public void aLoggedSetGoesToAConnectedWatchOnly() {
		List<Runnable> tasks = new ArrayList<Runnable>();
		// Background tasks are collected instead of run, so the test decides when the watch
		// transfer happens.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		WorkoutsTest.start(1);
		logSet("2024-05-01-10:00:00.000", "Full body", 50, "a", true);
		// With no watch connected, nothing is queued in WEAR_TRANSFER and no task is started.
		assertTrue(Preferences.getStringSet("WEAR_TRANSFER").isEmpty());
		assertTrue(tasks.isEmpty());

		Watch.connect("watch");
		// The main screen is started again after the watch is connected, and only then is the next
		// set logged.
		WorkoutsTest.start(1);
		logSet("2024-05-01-10:05:00.000", "Full body", 55, "b", true);
		Set<String> queued = Preferences.getStringSet("WEAR_TRANSFER");
		assertEquals(1, queued.size());
		String insert = queued.iterator().next();
		// The queued entry is the SQL insert for the set, and it carries the uuid and the weight
		// as 55.0.
		assertTrue(insert, insert.startsWith("INSERT INTO 'logs'") && insert.contains("'b'") && insert.contains("55.0"));

		assertEquals(1, tasks.size());
		// Running the task sends the statement as a /transfer_ data item and empties the queue.
		tasks.get(0).run();
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(insert), Watch.queries());
		assertTrue(Preferences.getStringSet("WEAR_TRANSFER").isEmpty());
	}

	@Test
	public void historyIsNewestFirstAndADayIsInSetOrder() {
		// The sets are inserted out of time order and across two workouts, so any order the
		// queries return comes from the queries themselves.
		logSet("2024-05-01-10:00:00.000", "Full body", 50, "a1", false);
		logSet("2024-05-03-09:00:00.000", "Full body", 60, "c1", false);
		logSet("2024-05-03-09:05:00.000", "Other", 62, "c2", false);
		logSet("2024-05-02-18:00:00.000", "Other", 55, "b1", false);
		logSet("2024-05-03-09:10:00.000", "Full body", 65, "c3", false);

		// By exercise name, every workout's sets, newest first: the 09:10, 09:05 and 09:00 sets of
		// the latest day, then the two earlier days.
		assertEquals(List.of("c3", "c2", "c1", "b1", "a1"), column(dbAdapter.getAllLogsRowsForExerciseName("Squat"), 18));
		// Filtering by workout drops c2 and b1, which belong to "Other".
		assertEquals(List.of("c3", "c1", "a1"), column(dbAdapter.getAllLogsRowsForExerciseId("Squat", "Full body"), 18));
		assertEquals(5, column(dbAdapter.getAllLogsRows(), 1).size());

		// a day: every workout's sets, numbered in the order they were logged
		Cursor day = dbAdapter.getAllLogsRowsForExerciseWitName("Squat", "2024-05-03");
		// The day cursor's columns: 2 is the date, 5 the set number, 6 the weight, 7 the notes, 10
		// the reps, 13 the time in ms, and 14 the value passed as 12.
		assertTrue(day.moveToFirst());
		assertEquals("2024-05-03-09:00:00.000", day.getString(2));
		assertEquals(1, day.getInt(5));
		assertEquals(60, day.getFloat(6), 0);
		assertEquals("nc1", day.getString(7));
		assertEquals(10, day.getFloat(10), 0);
		assertEquals(30000, day.getLong(13));
		assertEquals(12, day.getInt(14));
		day.close();
		// Set numbers run 1, 2, 3 in the order the sets were logged, across both workouts of the
		// day.
		assertEquals(List.of("1", "2", "3"), column(dbAdapter.getAllLogsRowsForExerciseWitName("Squat", "2024-05-03"), 5));
		assertEquals(List.of("c1", "c3"), column(dbAdapter.getAllLogsRowsForExercise("Squat", "2024-05-03", "Full body"), 18));
		assertTrue(column(dbAdapter.getAllLogsRowsForExercise("Squat", "2024-05-04", "Full body"), 18).isEmpty());

		Preferences.putBoolean("WORKOUT_REVERSE_LOGS", true);
		// WORKOUT_REVERSE_LOGS turns the same day query newest first.
		assertEquals(List.of("c3", "c2", "c1"), column(dbAdapter.getAllLogsRowsForExerciseWitName("Squat", "2024-05-03"), 18));
	}

	@Test
	public void breakTimeIsMinusOneUntilStored() {
		Cursor workouts = dbAdapter.getAllWorkouts();
		workouts.moveToFirst();
		// Column 0 of the first workout row is the starter workout's id.
		long workoutId = workouts.getLong(0);
		workouts.close();
		dbAdapter.close();
		// Both the starter workout, which has no stored break, and the unknown id 999 give -1.
		assertEquals(-1, dbAdapter.getLastBreakTimer(workoutId));
		assertEquals(-1, dbAdapter.getLastBreakTimer(999));
		dbAdapter.saveLastBreakTimer(workoutId, 61000, "Full body", true);
		// Reading through a new adapter shows the 61000 ms was written to the database.
		assertEquals(61000, new DBAdapter(RuntimeEnvironment.getApplication()).getLastBreakTimer(workoutId));
	}

	@Test
	public void syncedWritesAddJournalRows() throws Exception {
		logSet("2024-05-01-10:00:00.000", "Full body", 50, "quiet", false);
		// A write with sync false adds no journal row.
		assertEquals(0, dbAdapter.getAllJournalRows().getCount());

		long id = logSet("2024-05-01-10:01:00.000", "Full body", 50, "a", true);
		dbAdapter.updateLogsRowCardio(id, "Squat", "Full body", 0, 70, 8, "heavy", "", 0, 0L, 1000, 3,
				"2024-05-01-10:01:00.000", 0, "ex", "a", null, true);
		// Insert, update and delete with sync true each add one journal row, in that order. All
		// three carry the set's uuid in column 1.
		dbAdapter.deleteLogsRow(id, "Squat", "Full body", "2024-05-01-10:01:00.000", "a", true);
		Cursor journal = dbAdapter.getAllJournalRows();
		assertEquals(3, journal.getCount());
		List<JSONObject> rows = new ArrayList<JSONObject>();
		while (journal.moveToNext()) {
			assertEquals("a", journal.getString(1));
			rows.add(new JSONObject(journal.getString(2)));
		}
		journal.close();
		assertEquals("log", rows.get(0).getString("type"));
		assertEquals(50, rows.get(0).getJSONObject("object").getDouble("weight"), 0);
		assertEquals(70, rows.get(1).getJSONObject("object").getDouble("weight"), 0);
		assertEquals("heavy", rows.get(1).getJSONObject("object").getString("notes"));
		// A delete is journalled as the log object with a deleted_at field, not as a removed row.
		assertTrue(rows.get(2).getJSONObject("object").has("deleted_at"));

		JSONObject workout = dbAdapter.getAllWorkoutDataForSync("Full body", "2024-05-01 10:00:00", null);
		assertEquals("workout", workout.getString("type"));
		// The starter workout's sync object lists five exercises and has a non-empty id.
		assertEquals(5, workout.getJSONObject("object").getJSONArray("exercises").length());
		assertFalse(workout.getJSONObject("object").getString("id").isEmpty());
	}

	@Test
	public void standardExercisesAreRenamedToTheCurrentLanguage() {
		logSet("2024-05-01-10:00:00.000", "Full body", 50, "a", false);
		try {
			// The update runs with German as the locale. The finally block sets English back even
			// if the update throws, so other tests still see English names.
			LocaleHelper.setLocale(RuntimeEnvironment.getApplication(), "de");
			new ExerciseInsertHelper(RuntimeEnvironment.getApplication()).updateStdExercises();
		} finally {
			LocaleHelper.setLocale(RuntimeEnvironment.getApplication(), "en");
		}
		// The rename reaches the exercise table (id 3 in column 1), the starter workout's first
		// exercise, and the sets already logged under the old name.
		assertTrue(column(dbAdapter.getExerciseRowsWithName("Squat"), 1).isEmpty());
		assertEquals(List.of("3"), column(dbAdapter.getExerciseRowsWithName("Kniebeuge"), 1));
		Cursor workouts = dbAdapter.getAllWorkouts();
		workouts.moveToFirst();
		assertEquals("Kniebeuge", column(dbAdapter.getWorkoutExercises(workouts.getLong(0)), 2).get(0));
		workouts.close();
		assertEquals(List.of("a"), column(dbAdapter.getAllLogsRowsForExerciseName("Kniebeuge"), 18));
	}
}
