/*
 * Checks how SubscriptionHelper decides a subscription is valid and what it stores once a test
 * Play account holds an active subscription, then how GeneratorMath turns the stored purchase and
 * expiry dates into a state and a next checkpoint date. Both tests share Preferences and the
 * helper singleton, so the helper is destroyed before and after each test and the test account is
 * cleared afterwards. Dates pass between the code and the test as strings in one pattern, encoded
 * with MainActivity's password functions, except NEXT_PW_DATE, which is compared as plain text.
 */
package com.lannera.point.util;

import android.os.Looper;

import com.fp.inappbilling.util.PlayTestAccount;
import com.lannera.point.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionStateTest {

	/**
	 * One day in milliseconds, 86,400,000; offsets such as 40 * DAY are exact spans that ignore
	 * calendar and time-zone changes.
	 */
	private static final long DAY = 24L * 3600 * 1000;
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Before
	public void setUp() {
		// Expected strings are formatted in UTC, so the equalities below hold only if the code
		// under test writes its dates in UTC as well.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Preferences.initialize(RuntimeEnvironment.getApplication());
		// Destroyed first so that getInstance builds a new helper from this test's preferences and
		// account rather than returning one left by an earlier test.
		SubscriptionHelper.destroy();
	}

	@After
	public void tearDown() {
		PlayTestAccount.clear();
		SubscriptionHelper.destroy();
	}

	private SubscriptionHelper helper() {
		SubscriptionHelper helper = SubscriptionHelper.getInstance(RuntimeEnvironment.getApplication());
		// Runs what the helper's creation posted to the main looper, so that work has finished
		// before a test reads the helper's state.
		shadowOf(Looper.getMainLooper()).idle();
		return helper;
	}

	private String stored(String key) {
		return MainActivity.decodePassword(Preferences.getString(key));
	}

	private void storeDates(long from, long until) {
		// Writes both dates in the same encoded form that stored reads back, so GeneratorMath
		// finds them as it would after a purchase.
		Preferences.putString("SUBSCRIPTION_PURCHASED_AT", MainActivity.encodePassword(format.format(new Date(from))));
		Preferences.putString("SUBSCRIPTION_VALID_UNTIL", MainActivity.encodePassword(format.format(new Date(until))));
	}

	@Test
	public void validationTrustsTheStoreOrAStillValidDateFromAnotherOrigin() {
		SubscriptionHelper helper = helper();
		Date now = new Date();
		Date later = new Date(now.getTime() + DAY);
		Date earlier = new Date(now.getTime() - DAY);
		// With origin web the expiry date alone decides: one day ahead is valid, one day behind is
		// not.
		Preferences.putString("SUB_ORIGIN", "web");
		assertTrue(helper.validateSubscription("test", now, later));
		assertFalse(helper.validateSubscription("test", now, earlier));
		// With origin android a future date is not enough; the store's active flag decides, and
		// once it is set even a past date passes.
		Preferences.putString("SUB_ORIGIN", "android");
		assertFalse(helper.validateSubscription("test", now, later));
		helper.setIsActive(true);
		assertTrue(helper.validateSubscription("test", now, earlier));
	}

	@Test
	public void anActiveStoreSubscriptionWritesItsDatesAndCheckpointsFollowThem() throws Exception {
		// Bought 40 days ago on a monthly product, so the first month has run out and the helper
		// must report the renewed period.
		long bought = System.currentTimeMillis() - 40 * DAY;
		PlayTestAccount.subscribe("pro_expert_subscription_new_1", bought);
		SubscriptionHelper helper = helper();
		assertTrue(helper.isActive());
		assertEquals(1, helper.getMonths());
		assertEquals("pro_expert_subscription_new_1", helper.getActiveSubscription());
		Calendar until = Calendar.getInstance();
		until.setTimeInMillis(bought);
		until.add(Calendar.MONTH, 2);
		assertEquals(format.format(until.getTime()), stored("SUBSCRIPTION_VALID_UNTIL"));
		// Trace: valid until is bought plus two months (about twenty days ahead) and purchased at
		// is bought plus one month (about ten days ago), so the stored dates cover the current
		// month, not the first one; month steps use the default zone's calendar.
		until.add(Calendar.MONTH, -1);
		assertEquals(format.format(until.getTime()), stored("SUBSCRIPTION_PURCHASED_AT"));
		assertEquals("Premium", stored("SUBSCRIPTION_TYPE"));
		assertEquals("android", Preferences.getString("SUB_ORIGIN"));
		assertEquals("$4.99", helper.getPriceForSub(2));

		GeneratorMath math = new GeneratorMath(RuntimeEnvironment.getApplication());
		long now = System.currentTimeMillis();
		// before the first checkpoint: the next one is the purchase date
		storeDates(now - 10 * DAY, now + 74 * DAY);
		math.calculateStateAndNextDate();
		assertEquals(0, math.getState());
		// NEXT_PW_DATE is stored unencoded, unlike the subscription keys, so it is compared
		// without decoding.
		assertEquals(format.format(new Date(now - 10 * DAY)), Preferences.getString("NEXT_PW_DATE"));
		// between checkpoints: the next 42-day checkpoint
		storeDates(now - 50 * DAY, now + 150 * DAY);
		math.calculateStateAndNextDate();
		assertEquals(1, math.getState());
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(now - 50 * DAY);
		// Calendar day steps rather than 84 * DAY keep the time of day across daylight-saving
		// changes in the default zone; day 84 is the second 42-day checkpoint, the first (day 42)
		// being already past after 50 days.
		next.add(Calendar.DAY_OF_MONTH, 84);
		assertEquals(format.format(next.getTime()), Preferences.getString("NEXT_PW_DATE"));
		// in the last interval: the end of the subscription
		storeDates(now - 50 * DAY, now + 40 * DAY);
		math.calculateStateAndNextDate();
		assertEquals(1, math.getState());
		assertEquals(stored("SUBSCRIPTION_VALID_UNTIL"), Preferences.getString("NEXT_PW_DATE"));
	}
}
