package com.lannera.point;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.lannera.point.util.GoogleFitHelper;
import com.lannera.point.util.Preferences;
import com.lannera.point.util.SubscriptionHelper;
import com.lannera.point.util.WearCommunicationHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;

/**
 * The main screen: a bottom bar with Workouts (tab 1) and Extras, Profile, Settings (roots of tab 4).
 */
public class MainActivity extends androidx.fragment.app.FragmentActivity {

	private static int versionId = 1;
	private static int shopId = 0;
	private static boolean sqBrackets = false;
	private static MainActivity current;
	private String passedPackage;
	private String currentTab = "1";
	private final HashMap<String, Stack<Fragment>> stacks = new HashMap<String, Stack<Fragment>>();
	private TextView title;
	/** The title shown with each fragment of the tab stacks, shown again when Back returns to it. */
	private final HashMap<Fragment, CharSequence> titles = new HashMap<Fragment, CharSequence>();

	public static int getVersionId() {
		return versionId;
	}

	public static void setVersionId(int id) {
		versionId = id;
	}

	public static int getShopId() {
		return shopId;
	}

	/** A reversible encoding of stored values. */
	public static String encodePassword(String value) {
		return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/** "" and unreadable input decode to "". */
	public static String decodePassword(String value) {
		try {
			return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static void setSqBrackets(boolean value) {
		sqBrackets = value;
	}

	public static boolean isSqBrackets() {
		return sqBrackets;
	}

	public static boolean checkIfHuawei() {
		return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/** The store page of the passed package; shop 1 is Amazon's. */
	public static String getShopUriRate() {
		String pkg = current != null ? current.passedPackage : "com.pro.fitness.point";
		if (shopId == 1) {
			return "amzn://apps/android?p=" + pkg;
		}
		return "market://details?id=" + pkg;
	}

	/** Keeps the screen on while the app runs (SCREEN_ALWAYS_ON). */
	public static void aquireWakeLock() {
		if (current != null) {
			current.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public static void releaseWakeLock() {
		if (current != null) {
			current.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public int calculatePixels(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	public int calculateDp(int px) {
		return (int) (px / getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The value with at most three decimals, dot decimal, no trailing zeros. */
	public String formatDouble(float value) {
		int val = (int) value;
		if (value == val) {
			return String.valueOf(val);
		}
		String ret = String.format(Locale.ENGLISH, "%.03f", value);
		while (ret.endsWith("0")) {
			ret = ret.substring(0, ret.length() - 1);
		}
		if (ret.endsWith(".")) {
			ret = ret.substring(0, ret.length() - 1);
		}
		return ret;
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public String getPassedPackageName() {
		return passedPackage;
	}

	public int getCurrentTab() {
		return Integer.parseInt(currentTab);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Preferences.initialize(this);
		if (Preferences.getBoolean("DARK_THEME")) {
			setTheme(R.style.AppThemeDark);
		}
		super.onCreate(savedInstanceState);
		if (!isTabHost()) {
			return;
		}
		Intent intent = getIntent();
		versionId = intent.getIntExtra("versionId", 1);
		shopId = intent.getIntExtra("shopId", 0);
		passedPackage = intent.getStringExtra("passedPackage");
		if (intent.getBooleanExtra("fromLauncher", false)) {
			// The app's start goes through the splash screen, which comes back here
			startActivity(new Intent(this, SplashActivity.class));
			finish();
			return;
		}
		current = this;
		// the watch gets the settings, and WEAR_APP_CONNECTED tells whether there is one
		WearCommunicationHelper.getInstance(this).sendSettings();
		if (Preferences.getBoolean("SCREEN_ALWAYS_ON")) {
			aquireWakeLock();
		}
		setContentView(R.layout.main_tabs);
		title = (TextView) findViewById(R.id.tvMainTitle);
		stacks.put("1", new Stack<Fragment>());
		stacks.put("4", new Stack<Fragment>());
		setUpTabButton(R.id.bTabWorkouts, "1");
		setUpTabButton(R.id.bTabExtras, "4");
		setUpTabButton(R.id.bTabProfile, "4");
		setUpTabButton(R.id.bTabSettings, "4");
		showTab(R.id.bTabWorkouts, "1");
		// Store: the subscription state and prices, ready before a store screen asks for them
		SubscriptionHelper.getInstance(this);
	}

	private void setUpTabButton(final int buttonId, final String tab) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(buttonId, tab);
			}
		});
	}

	/** Opens a tab at its root: the button's screen. */
	private void showTab(int buttonId, String tab) {
		// the Done bar of the screen left behind ends without saving
		setNeutral(true);
		finishActionMode();
		setNeutral(false);
		currentTab = tab;
		titles.keySet().removeAll(stacks.get(tab));
		stacks.get(tab).clear();
		Button button = (Button) findViewById(buttonId);
		pushFragments(tab, createTabRoot(buttonId), false, true, null, button.getText().toString());
	}

	private Fragment createTabRoot(int buttonId) {
		if (buttonId == R.id.bTabWorkouts) {
			return new Workouts();
		}
		if (buttonId == R.id.bTabExtras) {
			return new Extras();
		}
		if (buttonId == R.id.bTabSettings) {
			return new Settings();
		}
		if (buttonId == R.id.bTabProfile) {
			return new Profile();
		}
		return new BaseFragment();
	}

	/** Reloads the workouts list when it is shown (it reloads itself whenever it opens); the flag is not needed. */
	public void refreshWorkouts(boolean fromExtras) {
		Stack<Fragment> stack = stacks.get("1");
		if (!stack.isEmpty() && stack.firstElement() instanceof Workouts && stack.firstElement().getView() != null) {
			((Workouts) stack.firstElement()).refresh();
		}
	}

	public void pushFragments(String tag, Fragment fragment, boolean shouldAnimate, boolean shouldAdd, String fragmentTag, String titleText) {
		currentTab = tag;
		if (shouldAdd) {
			stacks.get(tag).push(fragment);
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (shouldAnimate) {
			ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		ft.replace(R.id.realtabcontent, fragment, fragmentTag);
		ft.commitAllowingStateLoss();
		setCurrentTitle(titleText);
		if (shouldAdd) {
			titles.put(fragment, title.getText());
		}
	}

	/** Back from a pushed screen shows the one below it; from tab 4's root the Workouts tab, from tab 1's it leaves the app. */
	public void popFragments() {
		Stack<Fragment> stack = stacks.get(currentTab);
		if (stack.size() <= 1) {
			if ("4".equals(currentTab)) {
				showTab(R.id.bTabWorkouts, "1");
			} else {
				finish();
			}
			return;
		}
		titles.remove(stack.pop());
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.realtabcontent, stack.lastElement());
		ft.commitAllowingStateLoss();
		title.setText(titles.get(stack.lastElement()));
	}

	public void setCurrentTitle(String titleText) {
		if (titleText != null && !titleText.isEmpty()) {
			title.setText(titleText);
		}
	}

	@Override
	public void onBackPressed() {
		Stack<Fragment> stack = stacks.get(currentTab);
		if (!stack.isEmpty() && stack.lastElement() instanceof BaseFragment) {
			((BaseFragment) stack.lastElement()).onBackPressed();
		} else {
			popFragments();
		}
	}

	// ---- The log pages: LogPager, LogView, the break and workout timers ----

	private static int pageNum = 1;
	private static CountDownTimer countDownTimer;
	private LogPager logPager;
	private final HashMap<Long, String> oldLogsDates = new HashMap<Long, String>();
	private ActionMode actionMode;
	private boolean neutral;
	private Button currentLogButton;
	private Button currentExerciseLogButton;
	private Button currentLogsForWorkoutButton;
	private LinearLayout[] logsLayouts;
	private LinearLayout[] exerciseLogLayouts;
	private LinearLayout[] logsForWorkoutLayouts;

	/** False for an activity that borrows this one's members but shows no tabs. */
	protected boolean isTabHost() {
		return true;
	}

	/** 0 exercise detail, 1 workout pager, 2 unused. */
	public static int getPageNum() {
		return pageNum;
	}

	static void setPageNum(int page) {
		pageNum = page;
	}

	public static boolean isWorkoutTimerRunning() {
		return WorkoutTimer.isRunning();
	}

	public static void setCountDownTimer(CountDownTimer timer) {
		countDownTimer = timer;
	}

	public LogPager getLogPager() {
		return logPager;
	}

	void setLogPager(LogPager pager) {
		logPager = pager;
	}

	/** The day of the oldest workout block a page of this workout exercise shows, or null. */
	public String getOldLogsDateForWorkoutExercise(long workoutExerciseId) {
		return oldLogsDates.get(workoutExerciseId);
	}

	public void putOldLogsDateForWorkoutExercise(long workoutExerciseId, String date) {
		oldLogsDates.put(workoutExerciseId, date);
	}

	/** Rebuilds the lists of the log pages; false leaves out the page shown. */
	public void refreshLogs(boolean withShownPage) {
		if (logPager != null) {
			logPager.refreshLogs(withShownPage);
		}
	}

	/** Starts the break timer of the given length, here and on the watch. */
	public void processTimer(long time) {
		WearCommunicationHelper.getInstance(this).sendPauseTimer(System.currentTimeMillis(), time);
		Timer.launch(time, this);
	}

	/** Restores the title the break timer's end replaced. */
	public void setCurrentTitle() {
		setTitle(R.string.app_name);
	}

	/** A logged set restarts the workout timer, which then counts the next set. */
	public void resetWorkoutTimer() {
		WorkoutTimer.launch(0L, this, 0L);
	}

	public boolean getIsTimerPaused() {
		return !WorkoutTimer.isRunning();
	}

	public void setCurrentLogButton(Button button) {
		currentLogButton = button;
	}

	public void setLogsLayout(LinearLayout workoutTimer, LinearLayout dateAndTimer) {
		logsLayouts = new LinearLayout[] {workoutTimer, dateAndTimer};
	}

	public void setCurrentExerciseLogButton(Button button) {
		currentExerciseLogButton = button;
	}

	public void setExerciseLogLayouts(LinearLayout workoutTimer, LinearLayout dateAndTimer) {
		exerciseLogLayouts = new LinearLayout[] {workoutTimer, dateAndTimer};
	}

	public void setCurrentLogsForWorkoutButton(Button button) {
		currentLogsForWorkoutButton = button;
	}

	public void setLogsForWorkoutLayout(LinearLayout workoutTimer, LinearLayout dateAndTimer) {
		logsForWorkoutLayouts = new LinearLayout[] {workoutTimer, dateAndTimer};
	}

	public TapTargetView createShowcase(View view, String text, TapTargetView.Listener listener) {
		return TapTargetView.showFor(this, showcaseTarget(view, text), listener);
	}

	public TapTargetView createShowcase(View view, String text, TapTargetView.Listener listener, int radiusDp) {
		return TapTargetView.showFor(this, showcaseTarget(view, text).targetRadius(radiusDp), listener);
	}

	/** White text on the app's orange circle, readable in both themes. */
	private TapTarget showcaseTarget(View view, String text) {
		return TapTarget.forView(view, text).outerCircleColor(R.color.custom_orange_fp).textColor(android.R.color.white);
	}

	/** The action bar's overflow button, found by its description; the title while there is none. */
	public View getOverflowReference() {
		ArrayList<View> found = new ArrayList<View>();
		int description = Resources.getSystem().getIdentifier("action_menu_overflow_description", "string", "android");
		if (description != 0) {
			getWindow().getDecorView().findViewsWithText(found, getString(description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		}
		if (!found.isEmpty()) {
			return found.get(0);
		}
		return title != null ? title : getWindow().getDecorView();
	}

	/** A bar titled titleRes; closing it calls the shown screen's performSaveClick unless neutral. */
	public void startActionMode(final int titleRes) {
		if (actionMode != null) {
			actionMode.setTitle(titleRes);
			return;
		}
		actionMode = startActionMode(new ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				mode.setTitle(titleRes);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				actionMode = null;
				Fragment shown = getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
				if (!neutral && shown instanceof BaseFragment) {
					((BaseFragment) shown).performSaveClick();
				}
			}
		});
	}

	public void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	public void setNeutral(boolean neutral) {
		this.neutral = neutral;
	}

	// Account: log-in and sync
	private static final int REQUEST_SYNC_PROMO = 2;
	private static final int REQUEST_LOGIN = 5;

	/** The login screen in its own window. */
	public void startLoginActivity() {
		startActivityForResult(new Intent(this, RefreshActivity.class), REQUEST_LOGIN);
	}

	/** A journal row with the settings the server keeps, then a sync. */
	public void syncAllSettings() {
		String login = Preferences.getString("USER_LOGIN");
		JSONObject settings = new JSONObject();
		try {
			for (Map.Entry<String, ?> entry : PreferenceManager.getDefaultSharedPreferences(this).getAll().entrySet()) {
				if (entry.getKey().startsWith("UNITS_") || entry.getKey().equals("MONDAY_FIRST")) {
					settings.put(entry.getKey(), entry.getValue());
				} else if (!login.isEmpty() && entry.getKey().startsWith(login + "_USER_")) {
					settings.put(entry.getKey().substring(login.length() + 1), entry.getValue());
				}
			}
			JSONObject row = new JSONObject();
			row.put("type", "settings");
			row.put("object", settings);
			DBAdapter dbAdapter = new DBAdapter(this);
			dbAdapter.open();
			dbAdapter.insertJournalRow(row.toString(), UUID.randomUUID().toString().replaceAll("-", ""));
			dbAdapter.close();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		startSyncTask();
	}

	/** Sends the journal to the sync server when logged in. */
	public void startSyncTask() {
		if (Preferences.getBoolean("LOGGED_IN", false)) {
			new DBAdapter(this).new PingTask(this).execute();
		}
	}

	/** Builds the shown screen again from the saved data. */
	public void refreshUIAfterSync() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		if (fragment != null) {
			// two transactions: detach and attach in one leave the fragment's view as it was
			getSupportFragmentManager().beginTransaction().detach(fragment).commitNowAllowingStateLoss();
			getSupportFragmentManager().beginTransaction().attach(fragment).commitNowAllowingStateLoss();
		}
	}

	// Store: the store rows, the pro promos and their results
	private static final int REQUEST_PRO_PROMO = 7001;
	private static final int REQUEST_PRO_AD = 7002;
	private static final int REQUEST_SUBSCRIPTION_PURCHASE = 6661;
	private final ArrayList<ListViewItem> extrasItems = new ArrayList<ListViewItem>();

	/** The store rows; they outlive the Extras screen and are built again only when empty. */
	public ArrayList<ListViewItem> getExtrasItems() {
		return extrasItems;
	}

	/** The pro promo opened at page where (0..6, else 0); the standard version's promo for version 0. */
	public void showProDialog(int where) {
		if (versionId == 0) {
			ProAdActivity.start(this, String.valueOf(where), REQUEST_PRO_AD);
		} else {
			NewPromoActivity.start(this, String.valueOf(where), REQUEST_PRO_PROMO, where >= 0 && where <= 6 ? where : 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		handleLoginResult(requestCode, resultCode);
		handleProResult(requestCode, resultCode, data);
		if (GoogleFitHelper.handleActivityResult(requestCode, resultCode)) {
			// the Fit switch shows the answer
			refreshUIAfterSync();
		}
	}

	/** SyncPromoActivity's log-in button (from Settings) opens the login screen; a log-in shows on screen. */
	private void handleLoginResult(int requestCode, int resultCode) {
		if (requestCode == REQUEST_SYNC_PROMO && resultCode == SyncPromoActivity.RESULT_LAUNCH_LOGIN) {
			startLoginActivity();
		} else if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			refreshUIAfterSync();
		}
	}

	/** The promo's plan code starts that subscription's purchase; billing results go to the billing helper. */
	private void handleProResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PRO_PROMO) {
			if (resultCode == 11111 || resultCode == 33333 || resultCode == 66666) {
				SubscriptionHelper.getInstance(this).launchPurchaseFlowForResult(resultCode);
			}
		} else if (requestCode == REQUEST_PRO_AD) {
			if (resultCode == RESULT_OK) {
				SubscriptionHelper.getInstance(this).launchPurchaseFlow();
			}
		} else if (requestCode == REQUEST_SUBSCRIPTION_PURCHASE) {
			SubscriptionHelper.getInstance(this).handleActivityResult(requestCode, resultCode, data);
		}
	}

	// Settings: units
	/** After a units change (or a restore) the workouts and the open log pages load again. */
	public void refreshFragsAfterUnitsChange() {
		refreshWorkouts(false);
		refreshLogs(true);
	}
}
