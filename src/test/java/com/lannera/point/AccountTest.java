/*
 * Robolectric tests of start-up, login or registration, and sync. They drive SplashActivity,
 * SyncPromoActivity, RefreshActivity and MainActivity against a SyncServer that runs on a free
 * local port over a temporary text file. setUp starts the server and points SYNC_SERVER_URL at it,
 * and tearDown stops it. The static helpers poll the main looper for started activities and
 * fragments, fill in the login screen, and register through SyncHelper. Results are checked
 * through Preferences, the intents the app starts, and the server's data file, whose records are
 * tab-separated lines.
 */
package com.lannera.point;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import com.lannera.point.loginscreen.LoginScreenFragment;
import com.lannera.point.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import syncserver.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Start-up, account and sync, from the splash screen and the main screen, against the sync stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * TemporaryFolder gives each test a new, empty data file, so records on the server never carry
	 * over from one test to the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	SyncServer server;
	File data;

	@Before
	public void setUp() throws Exception {
		// The file starts empty. Registration appends a "user" record, and a sync appends a "row"
		// record for each journal entry it sends.
		data = folder.newFile("sync-data.txt");
		server = startServer(data);
	}

	/** Starts the sync stand-in on a free port over the data file and points the app at it. */
	static SyncServer startServer(File data) throws IOException {
		// Port 0 lets the system pick a free port, so the URL can only be built after start, from
		// getPort.
		SyncServer server = SyncServer.start(0, data);
		// Preferences must be initialized with the application before the URL can be stored. Tests
		// that use only startServer rely on this call too.
		Preferences.initialize(RuntimeEnvironment.getApplication());
		Preferences.putString("SYNC_SERVER_URL", "http://127.0.0.1:" + server.getPort() + "/");
		return server;
	}

	/** Registers the address at the server and saves its login as the login screen does. */
	static void registerAndLogIn(String email) throws Exception {
		// The token comes from the server's JSON reply to "register". The password is fixed, so
		// later logins in a test must use the same one.
		String token = SyncHelper.post(RuntimeEnvironment.getApplication(), "register", "email", email, "password", "secret1").getString("token");
		Preferences.putString("USER_LOGIN", email);
		Preferences.putBoolean("LOGGED_IN", true);
		// The token is stored only in its encodePassword form. The last sync test shows that an
		// encoded token the server does not know makes it refuse the sync.
		Preferences.putString(SyncHelper.ACCESS_TOKEN, MainActivity.encodePassword(token));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Checks the condition before each sleep, so a condition that already holds returns at once.
	 * Otherwise it tries up to 400 times, 50 ms apart, which is about 20 s, and then fails the
	 * test.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
			// Idling the main looper after each sleep runs the callbacks that came due, such as
			// the splash's delayed start, so the condition can change.
			ShadowLooper.idleMainLooper();
		}
		fail();
	}

	/** The next activity the app starts, waiting for the splash's second. */
	static Intent nextStarted() throws InterruptedException {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
		// one-element array instead of asking a second time.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	static void assertMainScreen(Intent intent) {
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// A main-screen start is recognised by both the target class and the passedPackage extra
		// the splash attaches.
		assertEquals("com.pro.fitness.point", intent.getStringExtra("passedPackage"));
	}

	static LoginScreenFragment loginScreen(androidx.fragment.app.FragmentActivity host) throws InterruptedException {
		// The login fragment appears in llMainContainer only after the splash has decided, so the
		// helper polls for it instead of reading it once.
		waitFor(() -> host.getSupportFragmentManager().findFragmentById(R.id.llMainContainer) instanceof LoginScreenFragment);
		return (LoginScreenFragment) host.getSupportFragmentManager().findFragmentById(R.id.llMainContainer);
	}

	/** Types the address and password into the login screen and presses its button; returns the message shown. */
	static String logIn(Activity host, String email, String password) {
		((TextView) host.findViewById(R.id.etLoginEmail)).setText(email);
		((TextView) host.findViewById(R.id.etLoginPassword)).setText(password);
		host.findViewById(R.id.bLogin).performClick();
		// The click's posted work runs here. An empty message afterwards is how the tests below
		// recognise a successful login.
		ShadowLooper.idleMainLooper();
		return ((TextView) host.findViewById(R.id.tvLoginMessage)).getText().toString();
	}

	@Test
	public void firstRunCreatesTheDatabaseAndOpensTheMainScreen() throws Exception {
		// setup() runs create, start and resume. With nothing stored, the splash first builds the
		// database and then starts the main screen.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertMainScreen(nextStarted());
		assertTrue(splash.isFinishing());
		assertTrue(Preferences.getBoolean("DB_INIT"));
		DBAdapter db = new DBAdapter(splash);
		Cursor exercises = db.getAllExercises();
		Cursor workouts = db.getAllWorkouts();
		assertTrue(exercises.getCount() > 0);
		// A fresh database holds exactly one workout, the starter workout that other tests open at
		// list position 0.
		assertEquals(1, workouts.getCount());
		exercises.close();
		workouts.close();
		db.close();
	}

	@Test
	public void loginPromptCountsEachBackAndOffersTheLoginScreen() throws Exception {
		// Marking the database as built skips its creation. With no login stored, the splash
		// starts the promo instead of the main screen.
		Preferences.putBoolean("DB_INIT", true);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent promoIntent = nextStarted();
		assertEquals(SyncPromoActivity.class.getName(), promoIntent.getComponent().getClassName());
		SyncPromoActivity promo = Robolectric.buildActivity(SyncPromoActivity.class, promoIntent).setup().get();
		Button button = (Button) promo.findViewById(R.id.google_play_badge);
		assertEquals("Log in/Registration", button.getText().toString());
		promo.onBackPressed();
		// Back on the promo ends it with RESULT_CANCELED. Passing that result to the splash raises
		// LOGIN_COUNT from 0 to 1 and continues to the main screen.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(promo).getResultCode());
		shadowOf(splash).receiveResult(promoIntent, Activity.RESULT_CANCELED, shadowOf(promo).getResultIntent());
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(splash).getInt("LOGIN_COUNT", 0));
		assertMainScreen(nextStarted());

		// its log-in button brings the login screen
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A new splash starts the promo again, because LOGIN_COUNT is still 1.
		promoIntent = nextStarted();
		promo = Robolectric.buildActivity(SyncPromoActivity.class, promoIntent).setup().get();
		promo.findViewById(R.id.google_play_badge).performClick();
		assertTrue(promo.isFinishing());
		// Whatever result the badge click left is passed on unchanged, and the splash answers it
		// by showing the login fragment.
		shadowOf(splash).receiveResult(promoIntent, shadowOf(promo).getResultCode(), shadowOf(promo).getResultIntent());
		assertNotNull(loginScreen(splash));

		// from the third time on, straight to the main screen
		PreferenceManager.getDefaultSharedPreferences(splash).edit().putInt("LOGIN_COUNT", 3).commit();
		// The count is written with commit, which writes synchronously, so the new splash reads 3
		// and skips the promo.
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertMainScreen(nextStarted());

		// Back during the splash's second opens the main screen once
		Robolectric.buildActivity(SplashActivity.class).setup().get().onBackPressed();
		// Back starts the main screen at once. After 1.5 s and an idle looper, no second start is
		// queued, so the splash's own delayed start does not fire as well.
		assertMainScreen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void newAddressRegistersAndKnownOneLogsInAgainstTheServer() throws Exception {
		Preferences.putBoolean("DB_INIT", true);
		// A stored login without LOGGED_IN sends the splash straight to the login screen, with no
		// promo.
		Preferences.putString("USER_LOGIN", "old@example.org");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		loginScreen(splash);
		// The address is unknown to the server, so this login registers it. The empty message
		// means no error was shown.
		assertEquals("", logIn(splash, "ann@example.org", "secret1"));
		assertTrue(Preferences.getBoolean("LOGGED_IN"));
		assertEquals("ann@example.org", Preferences.getString("USER_LOGIN"));
		// An access time that has not expired shows the login stored the server's expiry along
		// with the token.
		assertFalse(new SyncHelper(splash, 1, 0, "com.pro.fitness.point").getAccessExpired());
		assertMainScreen(nextStarted());
		// The registration is the first record in the server file.
		assertTrue(new String(Files.readAllBytes(data.toPath())).startsWith("user\tann@example.org\t"));

		// RefreshActivity hosts the same screen; a known address logs in and the screen closes
		Preferences.putBoolean("LOGGED_IN", false);
		// This time the address is already registered, so the same form logs in instead of
		// registering.
		RefreshActivity refresh = Robolectric.buildActivity(RefreshActivity.class).setup().get();
		assertEquals("", logIn(refresh, "ann@example.org", "secret1"));
		assertTrue(refresh.isFinishing());
		// RefreshActivity finishes with RESULT_OK after a successful login.
		assertEquals(Activity.RESULT_OK, shadowOf(refresh).getResultCode());
		assertTrue(Preferences.getBoolean("LOGGED_IN"));
	}

	@Test
	public void emptyFieldsMalformedAddressAndWrongPasswordEachGetTheirMessage() throws Exception {
		// Registering directly first means the third attempt below fails only because of the
		// password.
		SyncHelper.post(RuntimeEnvironment.getApplication(), "register", "email", "ann@example.org", "password", "secret1");
		RefreshActivity refresh = Robolectric.buildActivity(RefreshActivity.class).setup().get();
		// Each check runs in the order the screen shows it: empty field, address without "@",
		// wrong password, and then, once the server is stopped, a server error for correct data.
		assertEquals(refresh.getString(R.string.login_empty_fields), logIn(refresh, "ann@example.org", ""));
		assertEquals(refresh.getString(R.string.login_malformed_email), logIn(refresh, "ann.example.org", "secret1"));
		assertEquals(refresh.getString(R.string.login_wrong_password), logIn(refresh, "ann@example.org", "secret2"));
		server.stop();
		assertEquals(refresh.getString(R.string.login_server_error), logIn(refresh, "ann@example.org", "secret1"));
		// After only failed attempts, neither the login state nor the address is saved, and the
		// activity stays open.
		assertFalse(Preferences.getBoolean("LOGGED_IN"));
		assertEquals("", Preferences.getString("USER_LOGIN"));
		assertFalse(refresh.isFinishing());
	}

	@Test
	public void expiredAccessShowsTheLoginScreenAndValidAccessTheMainScreen() throws Exception {
		Preferences.putBoolean("DB_INIT", true);
		Preferences.putString("USER_LOGIN", "ann@example.org");
		Preferences.putBoolean("LOGGED_IN", true);
		// An expiry in the past sends the splash to the login screen and clears LOGGED_IN.
		Preferences.putString(SyncHelper.ACCESS_EXPIRES, "2020-01-01 00:00:00");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		loginScreen(splash);
		assertFalse(Preferences.getBoolean("LOGGED_IN"));
		// Back from the login screen counts the visit and goes on to the main screen
		splash.onBackPressed();
		// Back from this login screen is counted in LOGIN_COUNT, just as Back from the promo is.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(splash).getInt("LOGIN_COUNT", 0));
		assertMainScreen(nextStarted());

		Preferences.putBoolean("LOGGED_IN", true);
		// An expiry in the future lets the splash go straight to the main screen.
		Preferences.putString(SyncHelper.ACCESS_EXPIRES, "2100-01-01 00:00:00");
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertMainScreen(nextStarted());
	}

	@Test
	public void syncPromoFromTheMainScreenOpensTheLoginWindow() throws Exception {
		MainActivity main = WorkoutsTest.start(1);
		// The promo is started for a result from the main screen. A badge click then ends it with
		// RESULT_LAUNCH_LOGIN.
		SyncPromoActivity.start(main, "Settings", 2, true, true);
		Intent promoIntent = shadowOf(main).getNextStartedActivity();
		SyncPromoActivity promo = Robolectric.buildActivity(SyncPromoActivity.class, promoIntent).setup().get();
		promo.findViewById(R.id.google_play_badge).performClick();
		assertEquals(SyncPromoActivity.RESULT_LAUNCH_LOGIN, shadowOf(promo).getResultCode());
		shadowOf(main).receiveResult(promoIntent, shadowOf(promo).getResultCode(), shadowOf(promo).getResultIntent());
		// The main screen answers RESULT_LAUNCH_LOGIN by starting RefreshActivity, which hosts the
		// login screen.
		assertEquals(RefreshActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Logs ann in against the server, as the login screen saves it, and opens the main screen. */
	MainActivity loggedInMainScreen() throws Exception {
		registerAndLogIn("ann@example.org");
		// Appends one friend record and one pending request record after the registration, so the
		// sync has lists to return. APPEND keeps the user record already in the file.
		Files.write(data.toPath(), "friend\tann@example.org\tben@example.org\nrequest\tann@example.org\tcara@example.org\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);
		// Running every AsyncTask inline on the calling thread means a sync has finished when
		// startSyncTask or syncAllSettings returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return WorkoutsTest.start(1);
	}

	static int journalSize(Activity activity) {
		DBAdapter db = new DBAdapter(activity);
		// Counts rows through column 0. DataLayerTest.column closes the cursor, and the adapter is
		// closed separately.
		int count = DataLayerTest.column(db.getAllJournalRows(), 0).size();
		db.close();
		return count;
	}

	@Test
	public void syncSendsTheJournalAndSavesTheFriendsLists() throws Exception {
		MainActivity main = loggedInMainScreen();
		new DBAdapter(main).insertJournalRow("{\"type\":\"user\",\"object\":{\"locale\":\"de\"}}", "u1");
		Preferences.putBoolean("MONDAY_FIRST", false);
		// syncAllSettings also queues a settings row with MONDAY_FIRST, which is why the server
		// receives a second row beside the one inserted above.
		main.syncAllSettings();
		ShadowLooper.idleMainLooper();
		// After a successful sync, the journal is empty.
		assertEquals(0, journalSize(main));
		String stored = new String(Files.readAllBytes(data.toPath()));
		assertTrue(stored.contains("row\tann@example.org\t{\"type\":\"user\",\"object\":{\"locale\":\"de\"}}\n"));
		assertTrue(stored.contains("row\tann@example.org\t{\"type\":\"settings\",\"object\":{\"MONDAY_FIRST\":false}}\n"));
		// Both friend lists are saved as JSON arrays under keys that begin with the login address.
		// Friends come from "friend" records, pending messages from "request" records.
		assertEquals("[\"ben@example.org\"]", Preferences.getString("ann@example.org_FRIENDS_LIST"));
		assertEquals("[\"cara@example.org\"]", Preferences.getString("ann@example.org_PENDING_FRIENDS_MESSAGES"));
		// A finished sync stores LAST_SYNC and leaves SYNC_RUNNING false.
		assertFalse(Preferences.getString("ann@example.org_LAST_SYNC").isEmpty());
		assertFalse(Preferences.getBoolean("SYNC_RUNNING"));
	}

	@Test
	public void preventSyncWifiOnlyAndARefusingServerLeaveTheJournal() throws Exception {
		MainActivity main = loggedInMainScreen();
		new DBAdapter(main).insertJournalRow("{\"type\":\"user\",\"object\":{}}", "u1");
		Preferences.putBoolean("PREVENT_SYNC", true);
		// With PREVENT_SYNC set, startSyncTask leaves the single journal row in place.
		main.startSyncTask();
		assertEquals(1, journalSize(main));
		Preferences.putBoolean("PREVENT_SYNC", false);

		Preferences.putBoolean("SYNC_WIFI_ONLY", true);
		// Wi-Fi-only sync with only a connected mobile network: again no sync, and the row stays.
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		main.startSyncTask();
		assertEquals(1, journalSize(main));

		Preferences.putBoolean("SYNC_WIFI_ONLY", false);
		// An encoded token that the server never issued: the sync is refused, no "row" record
		// reaches the file, and LAST_SYNC stays empty.
		Preferences.putString(SyncHelper.ACCESS_TOKEN, MainActivity.encodePassword("not-a-token"));
		main.startSyncTask();
		assertEquals(1, journalSize(main));
		assertFalse(new String(Files.readAllBytes(data.toPath())).contains("row\t"));
		assertEquals("", Preferences.getString("ann@example.org_LAST_SYNC"));
	}
}
