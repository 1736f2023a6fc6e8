/*
 * Exercises the settings tab row by row under Robolectric, on a tall screen qualifier so the list
 * lays out more rows at once. Tests start through WorkoutsTest.start with a version id; ids 0 and
 * 1 behave differently on the dark theme row. They click rows, answer dialogs and started intents,
 * then check Preferences values, the sync journal, window flags or the watch settings. Paths that
 * restart the app run through expectRestart, which blocks System.exit and returns the restart
 * intent from the scheduled alarm. restartThroughSplash then replays that restart so a test can
 * look at the reopened Settings tab.
 */
package com.lannera.point;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.wearable.Watch;
import com.lannera.point.util.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import syncserver.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class SettingsTest {

	/**
	 * Holds the sync server's data file and is deleted after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Replaced by every openSettings and restartThroughSplash, so the row helpers always act on
	 * the newest activity.
	 */
	private MainActivity main;

	/** Blocks System.exit so that a restart path can be followed. */
	static class NoExit extends SecurityManager {
		/**
		 * Lets every other permission through, so installing this manager only affects exit.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			// Puts the status in the message, which expectRestart matches against "exit 0".
			throw new SecurityException("exit " + status);
		}
	}

	private void openSettings(int versionId) {
		main = WorkoutsTest.start(versionId);
		main.findViewById(R.id.bTabSettings).performClick();
		ShadowLooper.idleMainLooper();
	}

	private View row(int index) {
		ListView list = (ListView) main.findViewById(R.id.lvSettings);
		// A ListView's children are only its laid-out rows, so the list position is shifted by the
		// first visible position; a row that is not laid out gives null.
		return list.getChildAt(index - list.getFirstVisiblePosition());
	}

	private String text(int index, int viewId) {
		return ((TextView) row(index).findViewById(viewId)).getText().toString();
	}

	private boolean switchOn(int index) {
		return ((CompoundButton) row(index).findViewById(R.id.tbSettingsTB)).isChecked();
	}

	private void click(int index) {
		// Clicks the row's clickable_view overlay, which is where the rows take clicks.
		row(index).findViewById(R.id.clickable_view).performClick();
		ShadowLooper.idleMainLooper();
	}

	private Intent started() {
		// Each call consumes one started intent and returns null when none is left, which the sync
		// test relies on.
		return shadowOf(main).getNextStartedActivity();
	}

	private static void clickDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String journal() {
		DBAdapter dbAdapter = new DBAdapter(main);
		// Joins column 2 of every journal row with newlines, so tests can search for a JSON
		// fragment with contains.
		String rows = String.join("\n", DataLayerTest.column(dbAdapter.getAllJournalRows(), 2));
		dbAdapter.close();
		return rows;
	}

	/** Runs a path that restarts the app, with the exit blocked; the restart alarm opens the splash screen. */
	static Intent expectRestart(Context context, Runnable restartPath) {
		// The exit must happen inside run while this manager is installed; otherwise System.exit
		// would end the test JVM.
		System.setSecurityManager(new NoExit());
		try {
			restartPath.run();
			// fail throws an AssertionError, which the catch below does not take, so a path that
			// never exits fails the test.
			fail("no restart");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally so that a failing path does not leave exit blocked for later
			// tests.
			System.setSecurityManager(null);
		}
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The restart is a scheduled alarm whose PendingIntent must open SplashActivity.
		Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
		return restart;
	}

	/** The splash screen of the restart opens the main screen, here on its Settings tab. */
	private void restartThroughSplash(Intent restart) throws InterruptedException {
		// LOGIN_COUNT is set to 3 before the splash runs; MainActivity is then built from the
		// intent the splash started, taken through AccountTest.nextStarted.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("LOGIN_COUNT", 3).commit();
		Robolectric.buildActivity(SplashActivity.class, restart).setup();
		main = Robolectric.buildActivity(MainActivity.class, AccountTest.nextStarted()).setup().get();
		main.findViewById(R.id.bTabSettings).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void darkThemeSwitchSavesAndRestartsThroughTheSplashScreenDark() throws Exception {
		openSettings(1);
		// In the light theme the row text is black, which the check after the restart contrasts
		// with white.
		assertEquals(Color.BLACK, ((TextView) row(Settings.DARK_THEME).findViewById(R.id.tvSettingsMainText)).getCurrentTextColor());
		Intent restart = expectRestart(main, new Runnable() {
			public void run() {
				click(Settings.DARK_THEME);
				// Idles 300 ms of looper time inside run, so the delayed restart reaches
				// System.exit while it is blocked.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			}
		});
		assertTrue(Preferences.getBoolean("DARK_THEME"));
		restartThroughSplash(restart);
		assertTrue(switchOn(Settings.DARK_THEME));
		assertEquals(Color.WHITE, ((TextView) row(Settings.DARK_THEME).findViewById(R.id.tvSettingsMainText)).getCurrentTextColor());
		TypedValue background = new TypedValue();
		main.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
		// A red channel below 128 in the theme's background colour marks the dark background.
		assertTrue(Color.red(background.data) < 128);
	}

	@Test
	public void darkThemeInTheStandardVersionOffersProInstead() {
		// With version 0 the dark theme click starts ProAdActivity and leaves both the preference
		// and the switch off.
		openSettings(0);
		click(Settings.DARK_THEME);
		assertFalse(Preferences.getBoolean("DARK_THEME"));
		assertFalse(switchOn(Settings.DARK_THEME));
		assertEquals(ProAdActivity.class.getName(), started().getComponent().getClassName());
	}

	private LogView openFirstWorkout() {
		main.findViewById(R.id.bTabWorkouts).performClick();
		ShadowLooper.idleMainLooper();
		((ListView) main.findViewById(R.id.lvWorkouts)).performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		// Opens the first workout in the list and returns the log page the pager shows.
		return main.getLogPager().getShownPage();
	}

	@Test
	public void unitsRowOpensUnitsWhoseChoicesAreSavedSyncedAndShown() {
		// Preferences is initialised before the activity exists, so the flag is already true when
		// the log page opens.
		Preferences.initialize(RuntimeEnvironment.getApplication());
		Preferences.putBoolean("TUT_LOGVIEW_SHOWN5", true);
		openSettings(1);
		LogView page = openFirstWorkout();
		((EditText) page.getView().findViewById(R.id.etWorkoutLogViewWeight)).setText("100");
		((EditText) page.getView().findViewById(R.id.etWorkoutLogViewReps)).setText("10");
		// Logs a set of 100 x 10 in the default units before they are changed.
		page.getView().findViewById(R.id.bWorkoutLogViewAdd).performClick();
		main.findViewById(R.id.bTabSettings).performClick();
		ShadowLooper.idleMainLooper();
		click(Settings.UNITS);
		main.findViewById(R.id.rbUnitsLb).performClick();
		main.findViewById(R.id.rbUnitsMile).performClick();
		main.findViewById(R.id.rbUnitsKj).performClick();
		main.findViewById(R.id.rbUnitsInch).performClick();
		assertTrue(Preferences.getBoolean("UNITS_WEIGHT_LB"));
		// getBoolean is given true as the default, so reading false proves that the key was
		// written false, not merely absent.
		assertFalse(Preferences.getBoolean("UNITS_WEIGHT_KG", true));
		assertFalse(Preferences.getBoolean("UNITS_DISTANCE_KM", true));
		assertFalse(Preferences.getBoolean("UNITS_CALORIES_KKAL", true));
		assertFalse(Preferences.getBoolean("UNITS_HEIGHT_CM", true));
		// The unit change is also queued for sync as a journal entry.
		assertTrue(journal().contains("\"UNITS_WEIGHT_LB\":true"));
		main.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals("Units: Lb, Miles, kJ, Inch", text(Settings.UNITS, R.id.tvSettingsMainText));

		page = openFirstWorkout();
		assertEquals("Lb", ((EditText) page.getView().findViewById(R.id.etWorkoutLogViewWeight)).getHint().toString());
		ListView logs = page.getView().findViewById(R.id.lvWorkoutLogViewLogs);
		View set = ((ViewGroup) logs.getAdapter().getView(0, null, logs)).getChildAt(0);
		// The set logged as 100 in kilograms is converted for display: 100 x 2.20462 = 220.462 Lb.
		assertEquals("#1: 220.462 Lb x 10 Reps", ((TextView) set.findViewById(R.id.tvWorkoutLogViewText)).getText().toString());
	}

	@Test
	public void languageChoiceWarnsThenRenamesExercisesJournalsAndRestartsInGerman() throws Exception {
		openSettings(1);
		click(Settings.LANGUAGE);
		ListView languages = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// Position 1 of the language list is "Deutsch", which is the row clicked next.
		assertEquals("Deutsch", languages.getAdapter().getItem(1));
		languages.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		// The warning dialog's view is a LinearLayout whose first child holds the warning text.
		TextView warningText = (TextView) ((LinearLayout) shadowOf(warning).getView()).getChildAt(0);
		assertEquals(main.getString(R.string.LanguageChangeWarning), warningText.getText().toString());
		Intent restart = expectRestart(main, new Runnable() {
			public void run() {
				clickDialog(DialogInterface.BUTTON_POSITIVE);
				// Up to 100 rounds of a 50 ms sleep plus a looper idle, about 5 s, give background
				// renaming time to finish and reach the exit; an interrupt ends run early, and the
				// fail in expectRestart then fails the test.
				for (int i = 0; i < 100; i++) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						return;
					}
					ShadowLooper.idleMainLooper();
				}
			}
		});
		assertEquals("de", PreferenceManager.getDefaultSharedPreferences(main).getString("LANGUAGE", ""));
		DBAdapter dbAdapter = new DBAdapter(main);
		Cursor exercise = dbAdapter.getExerciseRow(1);
		exercise.moveToFirst();
		// Exercise 1's name in column 2 is renamed to German.
		assertEquals("Bankdrücken", exercise.getString(2));
		exercise.close();
		dbAdapter.close();
		// The change is journaled as a user entry carrying the locale "de".
		assertTrue(journal().contains("{\"type\":\"user\",\"object\":{\"locale\":\"de\"}}"));
		// a new process starts in the device's language
		RuntimeEnvironment.setQualifiers("en-rUS");
		Locale.setDefault(Locale.US);
		// Confirms the process is back in English, so the German labels after the restart can only
		// come from the saved LANGUAGE preference.
		assertEquals("Settings", RuntimeEnvironment.getApplication().getString(R.string.Settings));
		restartThroughSplash(restart);
		assertEquals("Einstellungen", ((TextView) main.findViewById(R.id.bTabSettings)).getText().toString());
		assertEquals("Sprache", text(Settings.LANGUAGE, R.id.tvSettingsMainText));
	}

	@Test
	public void weekStartScreenOnAndWifiOnlySwitchesSaveTheirKeysAndAct() {
		openSettings(1);
		// Set after the screen opens; it supplies the prefix of the STOP_FIRST_SYNC key used
		// below.
		Preferences.putString("USER_LOGIN", "anna@example.org");
		click(Settings.START_DAY);
		// The default passed is true, so false proves the click stored it: the week now starts on
		// Sunday, and the change is journaled.
		assertFalse(Preferences.getBoolean("MONDAY_FIRST", true));
		assertEquals("Week starts on: Sun", text(Settings.START_DAY, R.id.tvSettingsMainText));
		assertTrue(journal().contains("\"MONDAY_FIRST\":false"));

		click(Settings.SCREEN_ALWAYS_ON);
		assertTrue(Preferences.getBoolean("SCREEN_ALWAYS_ON"));
		// The window flag follows the switch, being set on the first click and cleared on the
		// second.
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		click(Settings.SCREEN_ALWAYS_ON);
		assertFalse(Preferences.getBoolean("SCREEN_ALWAYS_ON"));
		assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Preferences.putBoolean("anna@example.org_STOP_FIRST_SYNC", true);
		click(Settings.WIFI_ONLY);
		assertTrue(Preferences.getBoolean("SYNC_WIFI_ONLY"));
		// Turning Wi-Fi only on also writes the login-prefixed STOP_FIRST_SYNC flag as false.
		assertFalse(Preferences.getBoolean("anna@example.org_STOP_FIRST_SYNC", true));
		click(Settings.WIFI_ONLY);
		assertFalse(Preferences.getBoolean("SYNC_WIFI_ONLY"));
	}

	@Test
	public void workoutSettingsSwitchesSaveTheKeysAndCaloriesAskForTheBodyWeight() {
		Robolectric.buildActivity(Activity.class).setup();
		openSettings(1);
		// Makes pounds the weight unit, so the body weight typed later is in pounds: 176.4 /
		// 2.20462 ≈ 80.01 kg, within 0.05 of the 80.0 checked.
		Preferences.putBoolean("UNITS_WEIGHT_KG", false);
		Preferences.putBoolean("UNITS_WEIGHT_LB", true);
		Preferences.putBoolean("UNITS_WEIGHT_ST", false);
		click(Settings.WORKOUT);
		// ids and keys are parallel arrays: the switch at each index must turn the key at the same
		// index on, and a failure names that key.
		int[] ids = {R.id.swAutoCountdown, R.id.swBreakTime, R.id.swFullscreenBreakTimer, R.id.swSetsDetect,
				R.id.swOldLogs, R.id.swReverseLogs, R.id.swLandscapeGraph};
		String[] keys = {"AUTO_COUNTDOWN", "BREAK_TIME", "FULLSCREEN_BREAKTIMER", "SETS_DETECT",
				"WORKOUT_OLD_LOGS", "WORKOUT_REVERSE_LOGS", "ALLOW_SHOW_GRAPH_IN_LANDSCAPE_ORIENTATION"};
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			assertTrue(keys[i], Preferences.getBoolean(keys[i]));
		}
		// A second click on the same switch turns its key back off.
		main.findViewById(R.id.swAutoCountdown).performClick();
		assertFalse(Preferences.getBoolean("AUTO_COUNTDOWN"));

		// without a body weight calories stay off
		main.findViewById(R.id.swCountCalories).performClick();
		ShadowLooper.idleMainLooper();
		// Declining the body weight dialog keeps COUNT_CALORIES off.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(Preferences.getBoolean("COUNT_CALORIES"));
		main.findViewById(R.id.swCountCalories).performClick();
		ShadowLooper.idleMainLooper();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("176.4");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Preferences.getBoolean("COUNT_CALORIES"));
		assertEquals(80.0f, Preferences.getFloat("LAST_WEIGHT"), 0.05f);
	}

	@Test
	public void aConnectedWatchGetsTheDefaultUnitsAtStartAndAWorkoutSettingsSwitchAtOnce() {
		// Clears watch state left by earlier tests before connecting a node named "watch".
		Watch.reset();
		Watch.connect("watch");
		openSettings(1);
		// Opening the app already sends the default settings: kilograms on, auto countdown off.
		assertTrue(Watch.settings().getBoolean("UNITS_WEIGHT_KG"));
		assertFalse(Watch.settings().getBoolean("AUTO_COUNTDOWN"));
		click(Settings.WORKOUT);
		main.findViewById(R.id.swAutoCountdown).performClick();
		// A workout switch reaches the watch at once, without idling the looper.
		assertTrue(Watch.settings().getBoolean("AUTO_COUNTDOWN"));
	}

	@Test
	public void googleFitAsksThroughSignInAndKeepsTheAnswerAndSwitchingOffClearsIt() {
		openSettings(1);
		click(Settings.FIT);
		Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.getComponent().getClassName());
		// A cancelled sign-in leaves Fit off, both in the preference and on the switch.
		shadowOf(main).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());
		ShadowLooper.idleMainLooper();
		assertFalse(Preferences.getBoolean("FIT_ENABLED"));
		assertFalse(switchOn(Settings.FIT));

		click(Settings.FIT);
		signIn = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, new Intent());
		ShadowLooper.idleMainLooper();
		assertTrue(Preferences.getBoolean("FIT_ENABLED"));
		assertTrue(switchOn(Settings.FIT));

		// When Fit is on, a click turns it off without starting a sign-in.
		click(Settings.FIT);
		assertFalse(Preferences.getBoolean("FIT_ENABLED"));
	}

	@Test
	public void logInOutAndSyncNowFollowTheLoginAndTheSubscription() {
		openSettings(1);
		assertEquals("Log in/Registration", text(Settings.LOG_IN, R.id.tvSettingsMainText));
		// Logged out, the log-in row starts RefreshActivity and the sync row starts
		// SyncPromoActivity.
		click(Settings.LOG_IN);
		assertEquals(RefreshActivity.class.getName(), started().getComponent().getClassName());
		click(Settings.MANUAL_SYNC);
		assertEquals(SyncPromoActivity.class.getName(), started().getComponent().getClassName());

		Preferences.putString("USER_LOGIN", "anna@example.org");
		Preferences.putBoolean("LOGGED_IN", true);
		// Reopened with a login but no subscription: the rows show log out and the account, and
		// sync starts NewPromoActivity.
		openSettings(1);
		assertEquals("Log out", text(Settings.LOG_IN, R.id.tvSettingsMainText));
		assertEquals("anna@example.org", text(Settings.LOG_IN, R.id.tvSettingsInfoText));
		assertEquals("Last sync Never synced before", text(Settings.MANUAL_SYNC, R.id.tvSettingsInfoText));
		click(Settings.MANUAL_SYNC);
		assertEquals(NewPromoActivity.class.getName(), started().getComponent().getClassName());

		click(Settings.LOG_IN);
		// Clicking the row while logged in logs out and restores the log-in label.
		assertFalse(Preferences.getBoolean("LOGGED_IN"));
		assertEquals("Log in/Registration", text(Settings.LOG_IN, R.id.tvSettingsMainText));
	}

	@Test
	public void syncNowWithAValidSubscriptionSyncsAndShowsTheLastSyncTime() throws Exception {
		SyncServer server = AccountTest.startServer(folder.newFile("sync-data.txt"));
		try {
			AccountTest.registerAndLogIn("anna@example.org");
			// a premium subscription that the server knows of, bought outside this app
			SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			// The subscription values are stored through MainActivity.encodePassword; the end date
			// is one day ahead (86400000 ms), formatted in UTC with the pattern above.
			Preferences.putString("SUBSCRIPTION_TYPE", MainActivity.encodePassword("Premium"));
			Preferences.putString("SUBSCRIPTION_VALID_UNTIL", MainActivity.encodePassword(utc.format(new Date(System.currentTimeMillis() + 86400000L))));
			openSettings(1);
			click(Settings.MANUAL_SYNC);
			// With a valid subscription the click starts no promo screen but syncs.
			assertNull(started());
			// Polls until the login-prefixed LAST_SYNC value is written by the sync.
			AccountTest.waitFor(() -> !Preferences.getString("anna@example.org_LAST_SYNC").isEmpty());
			// Reopened so that the row reads the new sync time.
			openSettings(1);
			assertEquals("Last sync " + Preferences.getString("anna@example.org_LAST_SYNC"), text(Settings.MANUAL_SYNC, R.id.tvSettingsInfoText));
		} finally {
			server.stop();
		}
	}

	@Test
	public void helpContactFacebookTwitterAndRateOpenTheirIntentsAndTheVersionShows() {
		openSettings(1);
		click(Settings.HELP_WEB);
		assertEquals("http://www.trainer-site.example", started().getDataString());
		click(Settings.CONTACT);
		Intent mail = started();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@trainer-site.example", mail.getDataString());
		// The mail subject names the edition, the version and the language.
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(" Pro Ver. (1.0) English"));
		click(Settings.FACEBOOK);
		assertEquals("https://www.facebook.com/ExampleTrainerSite", started().getDataString());
		click(Settings.TWITTER);
		assertEquals("https://www.twitter.com/ExampleTrainerSite", started().getDataString());
		click(Settings.RATE_APP);
		assertEquals("market://details?id=com.pro.fitness.point", started().getDataString());
		// The version row shows its version label, and the label reads "1.0".
		assertEquals(View.VISIBLE, row(Settings.VERSION).findViewById(R.id.tvSettingsVer).getVisibility());
		assertEquals("1.0", text(Settings.VERSION, R.id.tvSettingsVer));
	}

	@Test
	public void redeemRefusesAWrongAndAnEmptyCode() {
		openSettings(1);
		// Both a wrong and an empty code are refused the same way.
		for (String code : new String[]{"ABCDE", ""}) {
			click(Settings.REDEEM);
			LinearLayout layout = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
			((EditText) layout.getChildAt(1)).setText(code);
			clickDialog(DialogInterface.BUTTON_POSITIVE);
			assertEquals("Code invalid!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// This second positive click closes the "Code invalid!" message before the next round.
			clickDialog(DialogInterface.BUTTON_POSITIVE);
		}
		// No code was accepted, so the SPAIN key stays at the empty value.
		assertEquals("", Preferences.getString("SPAIN"));
	}
}
