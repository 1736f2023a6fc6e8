/*
 * Checks the launcher activity of com.pro.fitness.point: it consumes BACK and HOME, starts
 * com.lannera.point.MainActivity with version, shop and package extras no sooner than a second
 * after launch, and is finishing once paused; that activity then hands the start on to
 * SplashActivity. A second test checks how the launcher turns a start URI into analytics campaign
 * or referral fields, and that its start sends an appview hit, read back from the Tracker's
 * private list of sent hits.
 */
package com.pro.fitness.point;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherOpensMainScreenAfterASecondAndSwallowsBackAndHome() throws Exception {
		long started = System.currentTimeMillis();
		// setup() takes the activity through create, start, resume and visible before the keys are
		// pressed.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity launcher = controller.get();
		// True means the launcher consumed the key, so neither key ends it during the wait.
		assertTrue(launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(launcher.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
		Intent next = null;
		// Polls for up to 50 rounds of 100 ms, about five seconds, idling the main looper each
		// round so posted work can run, and stops at the first started activity.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			next = shadowOf(launcher).getNextStartedActivity();
		}
		assertNotNull(next);
		// The start must come at least a second after the test began, so a launcher that moved on
		// at once fails here.
		assertTrue(System.currentTimeMillis() - started >= 1000);
		assertEquals(com.lannera.point.MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("versionId", -1));
		assertEquals(0, next.getIntExtra("shopId", -1));
		assertEquals("com.pro.fitness.point", next.getStringExtra("passedPackage"));
		// Pausing must leave the launcher finishing.
		controller.pause();
		assertTrue(launcher.isFinishing());

		// The app's start goes on through the splash screen
		assertTrue(next.getBooleanExtra("fromLauncher", false));
		// Built from the launcher's own intent and only created, which is already enough for it to
		// read the package extra, finish and start the splash screen.
		com.lannera.point.MainActivity main = Robolectric.buildActivity(com.lannera.point.MainActivity.class, next).create().get();
		assertEquals("com.pro.fitness.point", main.getPassedPackageName());
		assertTrue(main.isFinishing());
		assertEquals(com.lannera.point.SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void referrerFromCampaignUriReferralOrNone() throws Exception {
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).create().get();
		// Each utm parameter lands in its campaign field: source in &cs, medium in &cm, campaign
		// in &cn.
		Map<String, String> campaign = launcher.getReferrerFromUri(Uri.parse(
				"https://example.org/app?fitness_point_light=1&utm_source=news&utm_medium=email&utm_campaign=spring"));
		assertEquals("news", campaign.get("&cs"));
		assertEquals("email", campaign.get("&cm"));
		assertEquals("spring", campaign.get("&cn"));

		// A URI with no utm parameters counts as a referral whose source is the URI's host.
		Map<String, String> referral = launcher.getReferrerFromUri(Uri.parse("https://partner.example.com/page"));
		assertEquals("referral", referral.get("&cm"));
		assertEquals("partner.example.com", referral.get("&cs"));

		// No URI gives an empty map, not null.
		assertTrue(launcher.getReferrerFromUri(null).isEmpty());

		// the start sends the screen's view with its referrer
		Intent campaignStart = new Intent().setData(Uri.parse("https://example.org/app?fitness_point_light=1&utm_source=news"));
		MainActivity started = Robolectric.buildActivity(MainActivity.class, campaignStart).setup().get();
		// Tracker keeps its hits in a private field named sent, read here by reflection, so
		// renaming that field breaks this test.
		java.lang.reflect.Field sent = com.google.analytics.tracking.android.Tracker.class.getDeclaredField("sent");
		sent.setAccessible(true);
		java.util.List<?> hits = (java.util.List<?>) sent.get(started.mTracker);
		// The last hit in the list is the latest one the start sent.
		Map<?, ?> hit = (Map<?, ?>) hits.get(hits.size() - 1);
		assertEquals("appview", hit.get("&t"));
		// The hit carries the screen label as &cd and, from the start intent's URI, the campaign
		// source as &cs.
		assertEquals(started.SCREEN_LABEL, hit.get("&cd"));
		assertEquals("news", hit.get("&cs"));
	}
}
