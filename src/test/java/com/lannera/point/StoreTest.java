/*
 * Robolectric tests that drive the store (extras) tab of MainActivity through its views. Each test
 * opens the tab, idles the main looper so posted work runs, clicks rows and the detail buy button,
 * then checks visibility, texts, toasts, dialogs and the workouts stored in the database.
 * Purchases and subscriptions are set up through StoreTestAccount and PlayTestAccount, whose state
 * is reset along with SubscriptionHelper after every test. The promo tests build NewPromoActivity
 * or ProAdActivity from the intent MainActivity recorded, and hand its result back with
 * receiveResult.
 */
package com.lannera.point;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fp.inappbilling.util.PlayTestAccount;
import com.lannera.point.util.Preferences;
import com.lannera.point.util.SubscriptionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.StoreTestAccount;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	/**
	 * Set by openStore or by the test itself; row, text, openRow, workouts and clickBuy all read
	 * it, so one of those must run first.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		// Destroyed before each test as well as after, so helper state left by any earlier test
		// cannot leak in.
		SubscriptionHelper.destroy();
	}

	@After
	public void tearDown() {
		StoreTestAccount.clear();
		PlayTestAccount.clear();
		SubscriptionHelper.destroy();
	}

	static void idle() {
		// Runs every task already queued on the main looper; clicks that post their work only take
		// effect after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Work finished on background threads reaches the views through the main looper, so the loop
	 * sleeps and idles eight times, about 800 ms in all; anything slower would be missed by the
	 * assertions that follow.
	 */
	static void waitThreads() throws InterruptedException {
		for (int i = 0; i < 8; i++) {
			Thread.sleep(100);
			idle();
		}
	}

	private void openStore() {
		openStore(WorkoutsTest.start(1));
	}

	/**
	 * The tab click swaps the fragment through posted work, hence the idle before any store view
	 * is read.
	 */
	private void openStore(MainActivity activity) {
		main = activity;
		main.findViewById(R.id.bTabExtras).performClick();
		idle();
	}

	private View row(int position) {
		ListView list = main.findViewById(R.id.lvExtras);
		// Builds the row view fresh from the adapter with no recycled view, so it reflects the
		// item at that position even if the ListView never laid it out.
		return list.getAdapter().getView(position, null, list);
	}

	private String text(int id) {
		return text(main, id);
	}

	private void openRow(int position) {
		shadowOf((ListView) main.findViewById(R.id.lvExtras)).performItemClick(position);
		idle();
	}

	private List<String> workouts() {
		DBAdapter db = new DBAdapter(main);
		// Column 2 of each workout row holds the name the tests compare against; the adapter is
		// closed only after the cursor has been read.
		List<String> names = DataLayerTest.column(db.getAllWorkouts(), 2);
		db.close();
		return names;
	}

	private void clickBuy() {
		main.findViewById(R.id.bExtraDetailViewBuy).performClick();
		idle();
	}

	@Test
	public void storeListOfflineShowsNoConnectionAndRefreshLoadsTheRows() throws Exception {
		// The current network is saved and then cleared so the store opens with no connection; it
		// is restored before the refresh.
		ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment
				.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		openStore();
		assertEquals(View.VISIBLE, main.findViewById(R.id.rlExtrasNoConnectionContainer).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.lvExtras).getVisibility());
		assertTrue(main.getExtrasItems().isEmpty());

		shadowOf(cm).setActiveNetworkInfo(network);
		main.findViewById(R.id.bExtrasRefresh).performClick();
		// The refresh loads items off the main thread, so waitThreads rather than a single idle is
		// needed before the list becomes visible.
		waitThreads();
		assertEquals(View.VISIBLE, main.findViewById(R.id.lvExtras).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rlExtrasNoConnectionContainer).getVisibility());
		assertEquals(23, main.getExtrasItems().size());
		// Rows 2 to 5 carry a discount label; row 1 is the "Packages" header, read through a
		// different view id, and row 22 has no discount, so its percent label is gone.
		String[] percents = {"- 29%", "- 40%", "- 17%", "- 11%"};
		for (int i = 0; i < 4; i++) {
			assertEquals(percents[i], ((TextView) row(2 + i).findViewById(R.id.tvExtrasViewItemPercent)).getText().toString());
		}
		assertEquals("Pro version", ((TextView) row(0).findViewById(R.id.tvExtrasViewItemText)).getText().toString());
		assertEquals("Packages", ((TextView) row(1).findViewById(R.id.text)).getText().toString());
		assertEquals("Personal trainer", ((TextView) row(7).findViewById(R.id.tvExtrasViewItemText)).getText().toString());
		assertEquals("Strong legs", ((TextView) row(22).findViewById(R.id.tvExtrasViewItemText)).getText().toString());
		assertEquals(View.GONE, row(22).findViewById(R.id.tvExtrasViewItemPercent).getVisibility());
		assertFalse(main.getExtrasItems().get(17).getHasPurchase());
	}

	@Test
	public void theVersion0Shop1BuildShowsItsRowsAndAQueryWithoutDetailsShowsNoConnection() throws Exception {
		// Built directly with version 0 and shop 1, because WorkoutsTest.start always passes shop
		// 0; this build lists only 6 items.
		Intent intent = new Intent().putExtra("versionId", 0).putExtra("shopId", 1).putExtra("passedPackage", "com.underground.fitness.point");
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		openStore(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.llExtrasMainLayout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.flExtrasProgressLaoyut).getVisibility());
		assertEquals(6, main.getExtrasItems().size());
		assertEquals("Personal trainer", ((TextView) row(3).findViewById(R.id.tvExtrasViewItemText)).getText().toString());

		// Emptying the items and switching tabs away and back makes the store fragment query again
		// when it is reopened.
		main.getExtrasItems().clear();
		main.findViewById(R.id.bTabWorkouts).performClick();
		idle();
		main.findViewById(R.id.bTabExtras).performClick();
		// Only one task runs, so the fragment is in place but its query has not finished; the
		// mListener field is then read by reflection and called with a successful result and an
		// empty Inventory, which must lead to the no-connection view.
		shadowOf(Looper.getMainLooper()).runOneTask();
		java.lang.reflect.Field listener = Extras.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((org.onepf.oms.appstore.googleUtils.IabHelper.QueryInventoryFinishedListener) listener.get(
				main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent))).onQueryInventoryFinished(
				new org.onepf.oms.appstore.googleUtils.IabResult(0, "Inventory refresh successful."),
				new org.onepf.oms.appstore.googleUtils.Inventory());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rlExtrasNoConnectionContainer).getVisibility());
	}

	@Test
	public void extraDetailShowsThePlanAndBuyIsRefusedWithNothingStored() {
		openStore();
		// Captured before buying so the test can show the refused purchase stored nothing.
		List<String> before = workouts();
		openRow(17);
		assertEquals("Six pack", text(R.id.tvExtraDetailViewTitle));
		assertEquals("A short routine for the abs.", text(R.id.tvExtraDetailViewDesc));
		assertEquals(R.drawable.image_routine1extra, shadowOf(((android.widget.ImageView) main.findViewById(
				R.id.ivExtraDetailViewImage)).getDrawable()).getCreatedFromResId());
		assertEquals("$1.49", text(R.id.bExtraDetailViewBuy).trim());
		clickBuy();
		assertEquals(before, workouts());
		assertFalse(main.getExtrasItems().get(17).getHasPurchase());
		assertEquals("$1.49", text(R.id.bExtraDetailViewBuy).trim());
	}

	@Test
	public void ownedPackageRestoresAllItsPlansAndAnOwnedPlanOnlyOnce() throws Exception {
		// Owning the package marks the six plans in rows 17 to 22 as purchased, so restoring the
		// package row stores six workouts and shows the restored toast.
		StoreTestAccount.own("routine_package");
		openStore();
		int before = workouts().size();
		for (int i = 17; i <= 22; i++) {
			assertTrue(main.getExtrasItems().get(i).getHasPurchase());
		}
		openRow(5);
		assertEquals(main.getString(R.string.RestoreExtras), text(R.id.bExtraDetailViewBuy).trim());
		clickBuy();
		waitThreads();
		List<String> stored = workouts();
		assertEquals(before + 6, stored.size());
		assertTrue(stored.contains(main.getString(R.string.routine1ExtraName)));
		assertTrue(stored.contains(main.getString(R.string.RoutineLegsExtraName)));
		assertEquals(main.getString(R.string.ExtrasRestored), ShadowToast.getTextOfLatestToast());

		// After going back, restoring plan 17, already stored through the package, must show the
		// WorkoutExists dialog and leave the count at before + 6.
		main.onBackPressed();
		idle();
		openRow(17);
		clickBuy();
		waitThreads();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.WorkoutExists), shadowOf(dialog).getMessage().toString());
		assertEquals(before + 6, workouts().size());
	}

	@Test
	public void restoringThePlanTwiceThenItsPackageStoresItOnceUnderItsStoreName() throws Exception {
		// Both plan row 13 and the package at row 3 are owned; the plan is restored twice and then
		// the package, yet its name must appear once in the database and once in the workouts tab.
		StoreTestAccount.own("workout1extra");
		StoreTestAccount.own("gym_workout_package");
		openStore();
		// Read from the store row before opening it, so the check uses the name the store shows.
		String name = ((TextView) row(13).findViewById(R.id.tvExtrasViewItemText)).getText().toString();
		openRow(13);
		clickBuy();
		waitThreads();
		clickBuy();
		waitThreads();
		main.onBackPressed();
		idle();
		openRow(3);
		clickBuy();
		waitThreads();
		assertEquals(1, java.util.Collections.frequency(workouts(), name));
		main.findViewById(R.id.bTabWorkouts).performClick();
		idle();
		assertEquals(1, java.util.Collections.frequency(WorkoutsTest.shownWorkouts(main), name));
	}

	@Test
	public void proRowOpensThePromoWithoutASubscription() {
		openStore();
		openRow(0);
		// With no subscription, the pro row shows a price and buy opens NewPromoActivity for a
		// result with "where" set to "0".
		assertEquals("$11.99", text(R.id.bExtraDetailViewBuy));
		clickBuy();
		Intent promo = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(NewPromoActivity.class.getName(), promo.getComponent().getClassName());
		assertEquals("0", promo.getStringExtra("where"));
	}

	@Test
	public void proRowWithAnActiveSubscriptionRefreshesTheDatesAndRestarts() throws Exception {
		// The subscription began 100 days ago and still counts as active, so the pro row offers
		// Refresh. The stored end date is blanked after the store opens so the value checked later
		// must come from the refresh, which also restarts the activity.
		long bought = System.currentTimeMillis() - 100L * 24 * 3600 * 1000;
		PlayTestAccount.subscribe("pro_expert_subscription_new_3", bought);
		openStore();
		Preferences.putString("SUBSCRIPTION_VALID_UNTIL", "");
		openRow(0);
		assertEquals(main.getString(R.string.Refresh), text(R.id.bExtraDetailViewBuy));
		SettingsTest.expectRestart(main, this::clickBuy);
		// The expected end is the purchase time plus six calendar months, formatted in UTC as
		// yyyy-MM-dd HH:mm:ss; the stored value must equal it once passed through decodePassword.
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		java.util.Calendar until = java.util.Calendar.getInstance();
		until.setTimeInMillis(bought);
		until.add(java.util.Calendar.MONTH, 6);
		assertEquals(format.format(until.getTime()), MainActivity.decodePassword(Preferences.getString("SUBSCRIPTION_VALID_UNTIL")));
		assertEquals("android", Preferences.getString("SUB_ORIGIN"));
	}

	/**
	 * Static so other test classes can read a TextView's text from any activity.
	 */
	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void proPromoShowsThePlansScrollsAndBuyStartsTheRefusedSubscription() {
		main = WorkoutsTest.start(1);
		// With argument 2 the promo opens on page 2, and after 5.2 s of looper time the pager has
		// moved on to page 3 by itself.
		main.showProDialog(2);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		NewPromoActivity promo = Robolectric.buildActivity(NewPromoActivity.class, intent).setup().get();
		assertEquals("$4.99", text(promo, R.id.tvPromoSub1_3));
		assertEquals("$11.99", text(promo, R.id.tvPromoSub2_3));
		assertEquals("4.00$/Month", text(promo, R.id.tvPromoSub2_4));
		assertEquals("- 19%", text(promo, R.id.tvPromoPercent2));
		assertEquals("$19.99", text(promo, R.id.tvPromoSub3_3));
		assertEquals("3.33$/Month", text(promo, R.id.tvPromoSub3_4));
		assertEquals("- 33%", text(promo, R.id.tvPromoPercent3));

		androidx.viewpager.widget.ViewPager pager = promo.findViewById(R.id.vpPromo);
		assertEquals(2, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5200));
		assertEquals(3, pager.getCurrentItem());

		promo.findViewById(R.id.bPromoBuy).performClick();
		assertTrue(promo.isFinishing());
		// The buy click finishes the promo with result code 33333; passing that result to main
		// must end with the not-accomplished toast.
		assertEquals(33333, shadowOf(promo).getResultCode());
		shadowOf(main).receiveResult(intent, 33333, shadowOf(promo).getResultIntent());
		assertEquals("Purchase has not been accomplished.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void proPromoScrollsOnAfterASwipeAndCancelAndBackReturnNothing() {
		main = WorkoutsTest.start(1);
		// With argument 13 the pager starts on page 0.
		main.showProDialog(13);
		Intent intent = shadowOf(main).getNextStartedActivity();
		NewPromoActivity promo = Robolectric.buildActivity(NewPromoActivity.class, intent).setup().get();
		androidx.viewpager.widget.ViewPager pager = promo.findViewById(R.id.vpPromo);
		assertEquals(0, pager.getCurrentItem());
		// The short idle lets the pager lay out so getWidth is not zero; a drag of three quarters
		// of a page to the left lands on page 1, and automatic scrolling still moves to page 2
		// after another 5.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		pager.beginFakeDrag();
		pager.fakeDragBy(-pager.getWidth() * 0.75f);
		pager.endFakeDrag();
		assertEquals(1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5100));
		assertEquals(2, pager.getCurrentItem());
		// Cancel and back both finish with result code 0, and passing that to main must show no
		// toast and start nothing.
		promo.findViewById(R.id.bPromoCancel).performClick();
		assertEquals(0, shadowOf(promo).getResultCode());
		NewPromoActivity back = Robolectric.buildActivity(NewPromoActivity.class, intent).setup().get();
		back.onBackPressed();
		assertEquals(0, shadowOf(back).getResultCode());
		shadowOf(main).receiveResult(intent, 0, shadowOf(back).getResultIntent());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void standardVersionPromoListsTheFeaturesAndItsButtonStartsTheRefusedPurchase() {
		// The standard version (0) opens ProAdActivity rather than NewPromoActivity, listing 10
		// features.
		main = WorkoutsTest.start(0);
		main.showProDialog(6);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ProAdActivity.class.getName(), intent.getComponent().getClassName());
		ProAdActivity ad = Robolectric.buildActivity(ProAdActivity.class, intent).setup().get();
		ListView features = ad.findViewById(R.id.feature_list);
		assertEquals(10, features.getAdapter().getCount());
		View first = features.getAdapter().getView(0, null, features);
		assertEquals(ad.getString(R.string.premium1ExtraDescription2), ((TextView) first.findViewById(R.id.text)).getText().toString());
		// The badge finishes with RESULT_OK, which main answers with the not-accomplished toast.
		ad.findViewById(R.id.google_play_badge).performClick();
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(ad).getResultCode());
		shadowOf(main).receiveResult(intent, android.app.Activity.RESULT_OK, shadowOf(ad).getResultIntent());
		assertEquals("Purchase has not been accomplished.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void personalWorkoutAsksTheQuestionsFirstAndAPurchaseBuildsIt() throws Exception {
		openStore();
		openRow(7);
		assertEquals("Personal workout", text(R.id.tvExtraDetailViewTitle));
		clickBuy();
		// Buying before the questions are answered shows a dialog whose positive button opens the
		// generator screen.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.PWQuestionsNotAnswered), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(main.getString(R.string.Generator), text(R.id.tvMainTitle));
		main.findViewById(R.id.rbPwLevel1).performClick();
		main.findViewById(R.id.rbPwPlace0).performClick();
		// PW_ALL_ANSWERED stays false until level, place and target have all been chosen.
		assertFalse(Preferences.getBoolean("PW_ALL_ANSWERED"));
		main.findViewById(R.id.rbPwTarget1).performClick();
		assertTrue(Preferences.getBoolean("PW_ALL_ANSWERED"));
		main.onBackPressed();
		idle();
		// Once all answers are given, buy opens no more dialogs, checked over two clicks, and
		// nothing is stored before the purchase completes.
		int dialogs = ShadowDialog.getShownDialogs().size();
		clickBuy();
		clickBuy();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertFalse(workouts().contains("Personal workout"));

		// The purchase reaches the store fragment through its mListener field; the workout it
		// builds is expected as the last workout row.
		StoreTestAccount.pay(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent), "mListener", "personal_workout");
		waitThreads();
		DBAdapter db = new DBAdapter(main).open();
		Cursor all = db.getAllWorkouts();
		all.moveToLast();
		assertEquals("Personal workout", all.getString(2));
		Cursor built = db.getWorkoutExercises(all.getLong(0));
		all.close();
		assertEquals(10, built.getCount()); // the gym's standard exercises but the cardio one
		built.moveToFirst();
		// The first exercise must carry 4 and 10 in columns 8 and 10 for the answers chosen above.
		assertEquals("4", built.getString(8));
		assertEquals("10", built.getString(10));
		built.close();
		db.close();
		main.findViewById(R.id.bTabWorkouts).performClick();
		idle();
		assertTrue(LogViewTest.all(main.findViewById(R.id.realtabcontent), TextView.class).stream()
				.anyMatch(shown -> shown.getText().toString().equals("Personal workout")));
	}


}
