/*
 * Robolectric tests of the LogView page inside MainActivity's log pager. They cover sets in weight
 * and distance units, input checks, logging on another day, loading older workouts, edit mode, the
 * break and workout timers, superset and set-count page turns, the graph, exercise detail and the
 * tutorial. open builds MainActivity and taps a workout row; add types weight and reps and presses
 * the add button; rows and logs read back what the page shows and what the database stores. setUp
 * marks the tutorial as done and clears the watch. tearDown stops both timers and destroys the
 * activity, so no timer or activity carries into the next test.
 */
package com.lannera.point;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.wearable.Watch;
import com.lannera.point.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogViewTest {

	ActivityController<MainActivity> controller;
	MainActivity main;

	@Before
	public void setUp() {
		Watch.reset();
		Preferences.initialize(RuntimeEnvironment.getApplication());
		// a returning user: the tutorial is done
		Preferences.putBoolean("TUT_LOGVIEW_SHOWN5", true);
	}

	@After
	public void tearDown() {
		Timer.stop();
		WorkoutTimer.stop();
		// controller stays null in a test that never opened a page. A test that destroys it itself
		// sets it back to null.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	static void idle(long millis) {
		// The paused looper's clock moves forward by millis and runs every task due in that
		// window, so idle(2000) lets two seconds of a countdown pass.
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** The Workouts tab, then a tap on the workout at position: its first page. */
	LogView open(int position) {
		// The extras match what the splash passes to the main screen.
		Intent intent = new Intent().putExtra("versionId", 1).putExtra("passedPackage", "com.pro.fitness.point");
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main = controller.get();
		idle(0);
		return tap(position);
	}

	LogView tap(int position) {
		ListView workouts = (ListView) main.findViewById(R.id.lvWorkouts);
		// Position 0 is the starter workout. Position 1 is the one added by workout().
		workouts.performItemClick(null, position, 0);
		idle(0);
		// getShownPage returns the LogView now on screen, which is the workout's first exercise
		// after a tap.
		return main.getLogPager().getShownPage();
	}

	static <T extends View> T view(LogView page, int id) {
		return page.getView().findViewById(id);
	}

	static void add(LogView page, String weight, String reps) {
		((EditText) view(page, R.id.etWorkoutLogViewWeight)).setText(weight);
		((EditText) view(page, R.id.etWorkoutLogViewReps)).setText(reps);
		view(page, R.id.bWorkoutLogViewAdd).performClick();
		// Idling lets the list refresh and any page turn or timer start posted by the click take
		// place.
		idle(0);
	}

	/** The texts of the page's list: sets, workout headers and the footer. */
	static List<String> rows(LogView page) {
		ListView logs = view(page, R.id.lvWorkoutLogViewLogs);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < logs.getAdapter().getCount(); i++) {
			// each row comes wrapped in the drag list's item view
			View row = ((android.view.ViewGroup) logs.getAdapter().getView(i, null, logs)).getChildAt(0);
			TextView text = row.findViewById(R.id.tvWorkoutLogViewText);
			// Header and footer rows have no tvWorkoutLogViewText child, and the row itself is
			// then the TextView.
			texts.add(String.valueOf((text != null ? text : (TextView) row).getText()));
		}
		return texts;
	}

	/** Column of every stored set, newest first. */
	List<String> logs(int column) {
		// Columns used below: 2 is the date, 3 the exercise, 4 the workout, 5 the set number, 6
		// the weight in kg or distance in km, 13 the time in ms.
		return DataLayerTest.column(new DBAdapter(main).getAllLogsRows(), column);
	}

	@Test
	public void setsAreLoggedInTheChosenUnitStoredInKgAndStartTheNextVisit() {
		Preferences.putBoolean("UNITS_WEIGHT_KG", false);
		Preferences.putBoolean("UNITS_WEIGHT_ST", false);
		// Only pounds are chosen, so the weight field's hint reads "Lb".
		Preferences.putBoolean("UNITS_WEIGHT_LB", true);
		LogView page = open(0);
		assertEquals("Squat", ((TextView) view(page, R.id.tvLogViewExerciseName)).getText().toString());
		assertEquals("Lb", ((EditText) view(page, R.id.etWorkoutLogViewWeight)).getHint().toString());
		((EditText) view(page, R.id.etWorkoutLogViewNotes)).setText("easy");
		add(page, "132.5", "10");
		add(page, "140", "8");
		// The sets show as typed in pounds, followed by the footer row that loads older workouts.
		assertEquals(List.of("#1: 132.5 Lb x 10 Reps", "#2: 140 Lb x 8 Reps", main.getString(R.string.log_older_workout)),
				rows(page));
		// Stored in kg, newest first: 140 / 2.20462 ≈ 63.503.
		assertEquals(140 / 2.20462, Double.parseDouble(logs(6).get(0)), 0.001);
		assertEquals("Squat", logs(3).get(0));

		// back to the workouts and in again: the inputs start from the last set
		main.onBackPressed();
		idle(0);
		page = tap(0);
		// Opening the page again fills weight, reps and notes from the last set.
		assertEquals("140", ((EditText) view(page, R.id.etWorkoutLogViewWeight)).getText().toString());
		assertEquals("8", ((EditText) view(page, R.id.etWorkoutLogViewReps)).getText().toString());
		assertEquals("easy", ((EditText) view(page, R.id.etWorkoutLogViewNotes)).getText().toString());
	}

	@Test
	public void malformedNumbersAndMissingRepsAreRefused() {
		LogView page = open(0);
		// ".5", "5." and "1." are each refused without a message, so no set is stored.
		add(page, ".5", "10");
		add(page, "5.", "10");
		add(page, "50", "1.");
		assertTrue(logs(1).isEmpty());
		// a second dot cannot be typed at all
		EditText weight = view(page, R.id.etWorkoutLogViewWeight);
		weight.setText("1.2");
		weight.append(".3");
		// The field keeps "1.2" after ".3" is appended.
		assertEquals("1.2", weight.getText().toString());

		add(page, "50", "");
		// Empty reps bring up the EnterWeightReps alert, and again nothing is stored.
		assertEquals(main.getString(R.string.EnterWeightReps), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(logs(1).isEmpty());
	}

	@Test
	public void aDecimalCommaTypedKeyByKeyLogsItsValue() {
		LogView page = open(0);
		EditText weight = view(page, R.id.etWorkoutLogViewWeight);
		weight.setText("");
		// Typing key by key with a decimal comma keeps "62,5", and the set is stored as 62.5.
		for (char key : "62,5".toCharArray()) {
			weight.append(String.valueOf(key));
		}
		assertEquals("62,5", weight.getText().toString());
		((EditText) view(page, R.id.etWorkoutLogViewReps)).setText("8");
		view(page, R.id.bWorkoutLogViewAdd).performClick();
		idle(0);
		assertEquals(62.5, Double.parseDouble(logs(6).get(0)), 0.001);
	}

	/** A second workout of the given exercises (exercise_id), listed after the starter workout. */
	static long workout(long... exerciseIds) {
		// Inserts a workout named "Second" and its exercises through a short-lived adapter.
		// Exercise 11 is Running, as the cardio test shows.
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		long workoutId = db.insertWorkout("Second", "", false);
		for (long exerciseId : exerciseIds) {
			db.insertWorkoutExercise(workoutId, exerciseId, null, null, false);
		}
		db.close();
		return workoutId;
	}

	@Test
	public void cardioTakesDistanceAndMinutesShownInMilesStoredInKm() {
		// With kilometres off, distances are shown in miles.
		Preferences.putBoolean("UNITS_DISTANCE_KM", false);
		workout(11);
		LogView page = open(1);
		assertEquals("Running", ((TextView) view(page, R.id.tvLogViewExerciseName)).getText().toString());
		assertEquals(main.getString(R.string.Mile), ((EditText) view(page, R.id.etWorkoutLogViewWeight)).getHint().toString());
		assertEquals(main.getString(R.string.Min), ((EditText) view(page, R.id.etWorkoutLogViewReps)).getHint().toString());
		add(page, "3", "20");
		assertEquals("#1: 3 Miles x 20 Min", rows(page).get(0));
		// 3 miles are stored as km: 3 / 0.621371 ≈ 4.828.
		assertEquals(3 / 0.621371, Double.parseDouble(logs(6).get(0)), 0.001);
	}

	/** A squat set of 8 reps stored on an earlier day. */
	static void squatOn(String day, float kg) {
		// The day also serves as the uuid, so each day's set is distinct.
		new DBAdapter(RuntimeEnvironment.getApplication()).insertLogsRowCardio(-1L, day + "-10:00:00.000", "Squat",
				"Full body", -1, kg, 8, "", "Legs", 1, 3, 0, 0, false, "", day, null, false);
	}

	String header(int year, int month, int day) {
		// The Date constructor takes years since 1900 and a month counted from 0, so the header
		// matches the medium date format the page uses.
		return main.getString(R.string.WORKOUT) + " - "
				+ android.text.format.DateFormat.getMediumDateFormat(main).format(new java.util.Date(year - 1900, month, day));
	}

	@Test
	public void theDateButtonLogsOnAnotherDayAndTheLastRowLoadsOlderWorkouts() {
		// With kg off and no other unit set, weights show in stone, using the factor 0.157473 kg
		// to stone.
		Preferences.putBoolean("UNITS_WEIGHT_KG", false);
		squatOn("2024-01-05", 60);
		squatOn("2024-01-10", 50);
		LogView page = open(0);
		view(page, R.id.bWorkoutLogViewDate).performClick();
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The month given to the picker counts from 0. The positive button confirms the new day.
		picker.updateDate(2024, 0, 15);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		add(page, "10", "5");
		assertTrue(logs(2).get(0).startsWith("2024-01-15"));
		// Stored in kg: 10 / 0.157473 ≈ 63.50.
		assertEquals(10 / 0.157473, Double.parseDouble(logs(6).get(0)), 0.01);
		String older = main.getString(R.string.log_older_workout);
		String stone = main.getString(R.string.stone);
		// Only the nearest older workout is loaded at first: its header and set, and then the
		// footer.
		assertEquals(List.of("#1: 10 " + stone + " x 5 Reps", header(2024, 0, 10),
				"#1: " + main.formatDouble(50 * 0.157473f) + " " + stone + " x 8 Reps", older), rows(page));

		ListView logs = view(page, R.id.lvWorkoutLogViewLogs);
		// Tapping the footer at position 3 appends the next older workout and moves the footer to
		// the end.
		logs.performItemClick(null, 3, 0);
		assertEquals(List.of(header(2024, 0, 5), "#1: " + main.formatDouble(60 * 0.157473f) + " " + stone + " x 8 Reps", older),
				rows(page).subList(3, 6));
		// nothing older: the footer goes
		logs.performItemClick(null, 5, 0);
		// At position 5 the footer finds nothing older and is removed, which leaves 5 rows.
		assertEquals(5, rows(page).size());
	}

	/** The page's row at position as the list would show it now. */
	static View row(LogView page, int position) {
		ListView logs = view(page, R.id.lvWorkoutLogViewLogs);
		// A null convertView makes the adapter build the row fresh, as it stands now.
		return logs.getAdapter().getView(position, null, logs);
	}

	/**
	 * Collects depth-first, the root before its children, so get(0) is the first match in layout
	 * order.
	 */
	static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				found.addAll(all(((android.view.ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	@Test
	public void editModeReordersEditsAndDeletesSetsUntilDone() {
		Watch.connect("watch");
		// With a watch connected and tasks running inline, the reorder reaches Watch.queries
		// without waiting.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		LogView page = open(0);
		add(page, "60", "10");
		add(page, "70", "8");
		shadowOf(main).clickMenuItem(R.id.miLogViewEdit);
		idle(0);
		ArrayList<View> done = new ArrayList<View>();
		main.getWindow().getDecorView().findViewsWithText(done, "Done", View.FIND_VIEWS_WITH_TEXT);
		// The edit menu item opens an action mode with a single "Done" view, and each row shows
		// its delete and drag icons.
		assertEquals(1, done.size());
		assertEquals(View.VISIBLE, row(page, 0).findViewById(R.id.ivWorkoutLogViewDeleteButton).getVisibility());
		assertEquals(View.VISIBLE, row(page, 0).findViewById(R.id.ivLogViewDragIcon).getVisibility());

		// dragging the first set below the second stores the new order
		((com.mobeta.android.dslv.DragSortListView) view(page, R.id.lvWorkoutLogViewLogs)).moveItem(0, 1);
		// After the move, the 70 kg set, logged second, is #1. The stored set numbers are still 1
		// and 2, newest first.
		assertEquals(List.of("#1: 70 Kg x 8 Reps", "#2: 60 Kg x 10 Reps"), rows(page).subList(0, 2));
		assertEquals(List.of("1", "2"), logs(5));
		idle(0);
		// The watch receives the new order as an UPDATE statement that sets set_nr to 2.
		assertTrue(Watch.queries().toString(), Watch.queries().stream().anyMatch(q -> q.startsWith("UPDATE logs SET set_nr=2")));

		// a tap opens the edit dialog; its time comes from the picker with seconds
		((ListView) view(page, R.id.lvWorkoutLogViewLogs)).performItemClick(null, 0, 0);
		// In edit mode, a tap on a row opens the edit dialog. Its first two fields are the weight
		// and the reps.
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		List<EditText> fields = all(edit.getWindow().getDecorView(), EditText.class);
		fields.get(0).setText("75");
		fields.get(1).setText("6");
		for (android.widget.Button b : all(edit.getWindow().getDecorView(), android.widget.Button.class)) {
			if (b.getText().toString().equals("00:00:00")) {
				b.performClick();
			}
		}
		com.ikovac.timepickerwithseconds.view.MyTimePickerDialog picker =
				(com.ikovac.timepickerwithseconds.view.MyTimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Number pickers 1 and 2 are set to 1 and 30. The stored time is then 90000 ms, which is 1
		// min 30 s.
		picker.getNumberPickers()[1].setValue(1);
		picker.getNumberPickers()[2].setValue(30);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("#1: 75 Kg x 6 Reps", rows(page).get(0));
		// Only the edited set changes to 75. The other set stays at 60.
		assertEquals(List.of("75", "60"), logs(6));
		assertEquals(List.of("90000", "0"), logs(13));

		// deleting asks first
		row(page, 1).findViewById(R.id.ivWorkoutLogViewDeleteButton).performClick();
		// The delete icon on the second row asks before deleting, naming the set as "Set 2".
		// Confirming removes it.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.Delete) + " " + main.getString(R.string.Set) + " 2?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(List.of("75"), logs(6));

		// Done ends edit mode
		main.getWindow().getDecorView().findViewById(android.content.res.Resources.getSystem()
				.getIdentifier("action_mode_close_button", "id", "android")).performClick();
		// The action mode's close button ends edit mode and hides the delete icons again.
		idle(0);
		assertEquals(View.GONE, row(page, 0).findViewById(R.id.ivWorkoutLogViewDeleteButton).getVisibility());
		assertTrue(!page.getEditMode());
	}

	/** Taps the break timer and picks the choice at position. */
	static void breakTimer(LogView page, int position) {
		view(page, R.id.bWorkoutLogViewTimer).performClick();
		ListView choices = all(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class).get(0);
		// The break dialog offers 12 lengths. Choice 0 is the one stored as 16000 ms in the test
		// below.
		assertEquals(12, choices.getAdapter().getCount());
		choices.performItemClick(null, position, 0);
		idle(0);
	}

	@Test
	public void theBreakTimerCountsDownOnItsButtonStopsOnATapAndNotifiesAtTheEnd() throws Exception {
		LogView page = open(0);
		breakTimer(page, 0);
		assertTrue(Timer.isRunning());
		// The choice is stored three ways: in LAST_COUNTDOWN_TIME, for workout 1 in the database,
		// and as the length sent to the watch's /pause_timer.
		assertEquals(16000L, Preferences.getLong("LAST_COUNTDOWN_TIME"));
		assertEquals(16000L, new DBAdapter(main).getLastBreakTimer(1));
		assertEquals(Long.valueOf(16000), com.google.android.gms.wearable.WatchTimers.value("/pause_timer", "length"));
		idle(2000);
		TextView countdown = view(page, R.id.timer_count_text_view);
		assertEquals(View.VISIBLE, countdown.getVisibility());
		assertEquals(View.GONE, view(page, R.id.bWorkoutLogViewTimer).getVisibility());
		// After 2 s of the 16 s, the countdown replaces the button and shows 00:13 or 00:14,
		// depending on where the second falls.
		assertTrue(countdown.getText().toString().matches("00:1[34]"));

		// A tap on the countdown stops it, brings the button back, and changes the watch's start
		// value.
		countdown.performClick();
		assertTrue(!Timer.isRunning());
		assertEquals(View.VISIBLE, view(page, R.id.bWorkoutLogViewTimer).getVisibility());
		assertEquals(Long.valueOf(-11111), com.google.android.gms.wearable.WatchTimers.value("/pause_timer", "start"));

		breakTimer(page, 0);
		// 17 s covers the whole 16 s countdown. The timer stops and posts a timerFinished
		// notification.
		idle(17000);
		assertTrue(!Timer.isRunning());
		android.app.Notification done = shadowOf((android.app.NotificationManager) main.getSystemService(
				android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(main.getString(R.string.timerFinished), done.extras.getString(android.app.Notification.EXTRA_TITLE));
	}

	@Test
	public void aSetStartsTheWorkoutsOwnBreakInTheFullScreenTimerWhoseLengthCanChange() throws Exception {
		Preferences.putBoolean("AUTO_COUNTDOWN", true);
		Preferences.putBoolean("BREAK_TIME", true);
		Preferences.putBoolean("FULLSCREEN_BREAKTIMER", true);
		// The workout's stored 46000 ms is used as the break length, since no break is picked from
		// the menu.
		new DBAdapter(RuntimeEnvironment.getApplication()).saveLastBreakTimer(1, 46000, "Full body", false);
		LogView page = open(0);
		add(page, "60", "10");
		idle(1000);
		assertTrue(Timer.isRunning());
		// One second after the set, the time left lies between 44000 and 46000 ms.
		assertTrue(Timer.getTimeLeft() > 44000 && Timer.getTimeLeft() <= 46000);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(FullScreenBreakTimer.class.getName(), started.getComponent().getClassName());
		assertEquals("Squat", started.getStringExtra("exerciseName"));

		ActivityController<FullScreenBreakTimer> full = Robolectric.buildActivity(FullScreenBreakTimer.class, started).setup();
		TextView whole = full.get().findViewById(R.id.tvFSTimerWholeTime);
		android.widget.Button start = full.get().findViewById(R.id.bFSTimerStart);
		// While the timer runs, the full-screen button reads Stop. Pressing it stops the timer.
		assertEquals(main.getString(R.string.Stop), start.getText().toString());
		start.performClick();
		assertTrue(!Timer.isRunning());
		// 46000 ms shows as 00:45. Likewise 31000 ms later shows as 00:30.
		assertEquals("00:45", whole.getText().toString());
		View minus = full.get().findViewById(R.id.bFSTimerMinus);
		// Each minus takes off 15 s, from 45 to 30 to 15. A third press stays at 15. Plus goes
		// back to 30.
		minus.performClick();
		minus.performClick();
		assertEquals("00:15", whole.getText().toString());
		minus.performClick();
		assertEquals("00:15", whole.getText().toString());
		full.get().findViewById(R.id.bFSTimerPlus).performClick();
		assertEquals("00:30", whole.getText().toString());
		start.performClick();
		assertTrue(Timer.isRunning());
		// Restarting sends 31000 ms to the watch.
		assertEquals(Long.valueOf(31000), com.google.android.gms.wearable.WatchTimers.value("/pause_timer", "length"));
		full.pause();
		// Pausing the screen saves the new length both to the preference and to the workout.
		assertEquals(31000L, Preferences.getLong("LAST_COUNTDOWN_TIME"));
		assertEquals(31000L, new DBAdapter(main).getLastBreakTimer(1));
		full.resume();
		// On resume the screen holds a wake lock.
		assertTrue(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());

		// a stored pair of times: the first is this screen's, the second stays
		Timer.stop();
		// 6400044449000 shows as 01:03 (64000 ms). One plus gives 7900044449000: the value grows
		// by 15000 × 10^8, and the last eight digits, 44449000, stay the same.
		new DBAdapter(main).saveLastBreakTimer(1, 6400044449000L, "Full body", false);
		ActivityController<FullScreenBreakTimer> pair = Robolectric.buildActivity(FullScreenBreakTimer.class, started).setup();
		assertEquals("01:03", ((TextView) pair.get().findViewById(R.id.tvFSTimerWholeTime)).getText().toString());
		pair.get().findViewById(R.id.bFSTimerPlus).performClick();
		pair.pause();
		assertEquals(7900044449000L, new DBAdapter(main).getLastBreakTimer(1));
	}

	@Test
	public void theWorkoutTimerTimesSetsAndCountsCaloriesAndItsStopShowsTheDaysSummary() throws Exception {
		Preferences.putBoolean("COUNT_CALORIES", true);
		// Calories need a body weight, which is read from LAST_WEIGHT in the default shared
		// preferences.
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putFloat("LAST_WEIGHT", 75).commit();
		LogView page = open(0);
		android.widget.Button workoutTimer = view(page, R.id.bWorkoutLogViewWorkoutTimer);
		workoutTimer.performClick();
		assertTrue(WorkoutTimer.isRunning());
		// Starting the workout timer sends a positive start to the watch's /workout_timer. The
		// button then shows hh:mm:ss.
		assertTrue(com.google.android.gms.wearable.WatchTimers.value("/workout_timer", "start") > 0);
		idle(1000);
		assertTrue(workoutTimer.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));

		// the set took 2 min 1 s since the timer (or the set before) started
		Preferences.putLong("CURRENT_LOG_TIMER_OFFSET", System.currentTimeMillis() - 121000);
		add(page, "60", "10");
		// The set's time is measured from CURRENT_LOG_TIMER_OFFSET: 121000 ms, within 1.5 s.
		assertEquals(121000, Long.parseLong(logs(13).get(0)), 1500);
		assertEquals("10", logs(14).get(0));

		workoutTimer.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.stop_timer), shadowOf(ask).getMessage().toString());
		// Stopping asks first. Confirming stops the timer, sends start 0 to the watch and sets the
		// button back to Start.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(!WorkoutTimer.isRunning());
		assertEquals(Long.valueOf(0), com.google.android.gms.wearable.WatchTimers.value("/workout_timer", "start"));
		assertEquals(main.getString(R.string.Start), workoutTimer.getText().toString());
		String summary = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The day's summary: 1 set, volume 60 × 10 = 600 kg, about 2 min, 10 kcal.
		assertTrue(summary, summary.matches("Sets: 1\nVolume: 600 Kg\nTime: 00:02:0[012]\nCalories: 10 kcal"));
	}

	@Test
	public void reachingTheTargetSetsTurnsToTheNextExercise() {
		Preferences.putBoolean("SETS_DETECT", true);
		LogView page = open(0);
		add(page, "60", "10");
		add(page, "60", "10");
		assertEquals(0, main.getLogPager().getCurrentPage());
		add(page, "60", "10");
		// With SETS_DETECT on, the third squat set turns the pager from page 0 to page 1, the
		// bench press.
		assertEquals(1, main.getLogPager().getCurrentPage());
		assertEquals("Bench press", ((TextView) view(main.getLogPager().getShownPage(), R.id.tvLogViewExerciseName)).getText().toString());
	}

	@Test
	public void aSupersetGoesThroughItsExercisesAndBackWithTheBreakAfterTheLast() {
		Preferences.putBoolean("AUTO_COUNTDOWN", true);
		// shoulder press and crunches, the starter workout's last two rows, make its superset
		open(0);
		main.getLogPager().moveToPage(3);
		idle(0);
		add(main.getLogPager().getShownPage(), "30", "10");
		// A set on page 3 moves on to page 4, the other exercise of the superset, without starting
		// a break.
		assertEquals(4, main.getLogPager().getCurrentPage());
		assertTrue(!Timer.isRunning());
		add(main.getLogPager().getShownPage(), "0", "20");
		// A set on the superset's last page goes back to page 3, resets the superset start to -1
		// and starts the break.
		assertEquals(3, main.getLogPager().getCurrentPage());
		assertEquals(-1, main.getLogPager().getSupersetStartPosition());
		assertTrue(Timer.isRunning());
	}

	@Test
	public void theGraphOpensFromTheMenuOrByTurningToLandscapeWithTheBestSetOfEachDay() {
		squatOn("2024-01-10", 50);
		// Two sets on the same earlier day: only the better one, 55, is plotted for that day.
		squatOn("2024-01-10", 55);
		Preferences.putBoolean("ALLOW_SHOW_GRAPH_IN_LANDSCAPE_ORIENTATION", true);
		LogView page = open(0);
		add(page, "60", "10");
		shadowOf(main).clickMenuItem(R.id.miLogViewGraph);
		Intent graph = shadowOf(main).getNextStartedActivity();
		assertEquals(GraphView.class.getName(), graph.getComponent().getClassName());
		assertEquals("Squat", graph.getStringExtra("exerciseName"));
		GraphView.LineView line = all(Robolectric.buildActivity(GraphView.class, graph).setup().get().getWindow().getDecorView(),
				GraphView.LineView.class).get(0);
		assertEquals("2024-01-10", line.days[0]);
		assertEquals(55f, line.values[0], 0f);
		// Today's 60 kg set is the second point.
		assertEquals(60f, line.values[1], 0f);

		android.content.res.Configuration landscape = new android.content.res.Configuration(main.getResources().getConfiguration());
		landscape.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		// Rotating to landscape starts the graph exactly once. The flag shows the graph was not
		// opened from the menu.
		assertEquals("Squat", shadowOf(main).getNextStartedActivity().getStringExtra("exerciseName"));
		assertTrue(shadowOf(main).getNextStartedActivity() == null);
		assertTrue(!Preferences.getBoolean("GRAPH_ENTERED_THROUGH_MENU"));
	}

	@Test
	public void theExerciseNameOpensItsDetailWithMusclesAndDescriptionWhereSetsCanBeLoggedToo() {
		LogView page = open(0);
		view(page, R.id.tvLogViewExerciseName).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(LogsExerciseDetailActivity.class.getName(), detail.getComponent().getClassName());
		// A tap on the name opens the detail for exercise 3, the squat.
		assertEquals(3L, detail.getLongExtra("exerciseId", 0));

		ActivityController<LogsExerciseDetailActivity> opened = Robolectric.buildActivity(LogsExerciseDetailActivity.class, detail).setup();
		LogsExerciseDetailActivity activity = opened.get();
		idle(0);
		assertEquals("Squat", ((TextView) activity.findViewById(R.id.tvExerciseDetailName)).getText().toString());
		assertEquals(main.getString(R.string.log_muscle_group) + ": Legs",
				((TextView) activity.findViewById(R.id.tvExerciseDetailMuscleGroup)).getText().toString());
		assertEquals(main.getString(R.string.log_muscles) + ": Quadriceps, Glutes",
				((TextView) activity.findViewById(R.id.tvExerciseDetailMuscles)).getText().toString());
		assertEquals("With the bar on the upper back, bend the knees until the thighs are parallel to the floor, then stand up.",
				((TextView) activity.findViewById(R.id.tvExerciseDetailDescription)).getText().toString());
		// The detail screen does not change the main screen's page number, which stays at 0.
		assertEquals(0, MainActivity.getPageNum());
		// The detail hosts its own LogView in realtabcontent. Sets logged there are stored under
		// the workout name "workoutThatWillNotAppearInLogs".
		LogView detailPage = (LogView) activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		add(detailPage, "80", "5");
		assertEquals("#1: 80 Kg x 5 Reps", rows(detailPage).get(0));
		assertEquals("workoutThatWillNotAppearInLogs", logs(4).get(0));

		// a page made for another day than today logs its sets on that day
		LogView earlier = LogView.newInstance("workoutThatWillNotAppearInLogs", -1L, "Squat", 0, false, "2024-01-20", 3L, 0L, false, true);
		// commitNow attaches the page and builds its view at once, so add can reach the fields.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, earlier).commitNow();
		add(earlier, "70", "5");
		// The earlier day sorts after today's set, so the new set is at index 1 of the
		// newest-first list.
		assertTrue(logs(2).get(1).startsWith("2024-01-20"));
		assertEquals("70", logs(6).get(1));
		activity.onBackPressed();
		// Back finishes the detail activity.
		assertTrue(activity.isFinishing());
		opened.pause().stop().destroy();
	}

	static List<com.getkeepsafe.taptargetview.TapTargetView> showcases(MainActivity main) {
		return all(main.getWindow().getDecorView(), com.getkeepsafe.taptargetview.TapTargetView.class);
	}

	@Test
	public void theFirstPageWalksThroughTheTutorialOnceAndEndsWithGoogleFit() throws Exception {
		Preferences.putBoolean("TUT_LOGVIEW_SHOWN5", false);
		// the helper was made for an earlier activity, as before a rotation
		com.lannera.point.util.TutorialHelper.getInstance(Robolectric.buildActivity(MainActivity.class).setup().get());
		// The tutorial then has to run on the new activity that open builds, and the steps below
		// check that it does.
		open(0);
		String[] flags = {"TUT_LOGVIEW_SHOWN", "TUT_LOGVIEW_SHOWN2", "TUT_LOGVIEW_SHOWN3", "TUT_LOGVIEW_SHOWN4", "TUT_LOGVIEW_SHOWN5"};
		for (String flag : flags) {
			idle(1000);
			List<com.getkeepsafe.taptargetview.TapTargetView> shown = showcases(main);
			// Exactly one showcase is on screen at each step, and its flag is set only once it is
			// dismissed.
			assertEquals(flag, 1, shown.size());
			assertTrue(!Preferences.getBoolean(flag));
			shown.get(0).dismiss(true);
			idle(1000);
			assertTrue(flag, Preferences.getBoolean(flag));
		}
		// After the last step, FIT_DIALOG_SHOWN is set, nothing is left scheduled on the main
		// looper, and an activity is started for result with the fitness permission request code.
		assertTrue(Preferences.getBoolean("FIT_DIALOG_SHOWN"));
		assertEquals(java.time.Duration.ZERO, shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());
		org.robolectric.shadows.ShadowActivity.IntentForResult fit = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(com.lannera.point.util.GoogleFitHelper.GOOGLE_FIT_PERMISSIONS_REQUEST_CODE, fit.requestCode);

		main.onBackPressed();
		idle(0);
		tap(0);
		idle(1000);
		// Once every flag is set, opening the page again shows no showcase.
		assertTrue(showcases(main).isEmpty());
	}

	@Test
	public void aTutorialSeenInPartGoesOnAtItsFirstUnseenStepAndItsSwipeHintStopsWithIt() {
		Preferences.putBoolean("FIT_DIALOG_SHOWN", true);
		String[] flags = {"TUT_LOGVIEW_SHOWN", "TUT_LOGVIEW_SHOWN2", "TUT_LOGVIEW_SHOWN3", "TUT_LOGVIEW_SHOWN4", "TUT_LOGVIEW_SHOWN5"};
		for (int seen = 1; seen <= 4; seen++) {
			for (int i = 0; i < flags.length; i++) {
				// The first seen flags are set and the rest cleared, so each pass starts partway
				// through the tutorial.
				Preferences.putBoolean(flags[i], i < seen);
			}
			open(0);
			for (int step = seen; step < flags.length; step++) {
				idle(1000);
				showcases(main).get(0).dismiss(true);
				idle(1000);
				assertTrue(flags[step], Preferences.getBoolean(flags[step]));
			}
			// Once the last step is done, nothing is left scheduled, which shows the swipe hint
			// stopped with the tutorial.
			assertEquals(java.time.Duration.ZERO, shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());
			controller.pause().stop().destroy();
			// Setting the controller back to null keeps tearDown from destroying the same activity
			// a second time.
			controller = null;
		}
	}
}
