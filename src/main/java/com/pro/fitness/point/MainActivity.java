/*
 * Shows a splash layout, sends one analytics screen view when the screen starts, and after a
 * one-second background delay opens another activity, passing fixed extras that name this package.
 * onCreate creates the tracker that onStart then uses, which relies on the normal lifecycle order.
 * Because onPause finishes the activity, the splash closes as soon as the launched screen covers
 * it.
 */
package com.pro.fitness.point;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.Map;

public class MainActivity extends Activity {
	Tracker mTracker;
	final String GA_PROPERTY_ID = "UA-00000000-0";
	final String SCREEN_LABEL = "Fitness Point PRO screen label";
	final String SCREEN_NAME = "Fitness POint PRO screen name";
	final String CAMPAIGN_SOURCE_PARAM = "fitness_point_light";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
		mTracker = ga.getTracker(GA_PROPERTY_ID);
		final Activity activity = this;
		final MainActivity me = this;
		// Opens the app's main screen after a one-second delay
		Thread timer = new Thread() {
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {

					// The launch sits in finally, so it still happens if the sleep is interrupted.
					Intent openFirstActivity = new Intent(activity,
							com.lannera.point.MainActivity.class);
					openFirstActivity.putExtra("versionId", 1);
					openFirstActivity.putExtra("shopId", 0);
					openFirstActivity.putExtra("passedPackage",
							"com.pro.fitness.point");
					openFirstActivity.putExtra("fromLauncher", true);
					me.startActivity(openFirstActivity);
				}
			}
		};
		
		timer.start();
	}

	@Override
	protected void onStart() {
		// Set on the tracker itself, so this screen label also goes with later hits, not just this
		// one.
		mTracker.set("&cd", SCREEN_LABEL);
		Intent intent = getIntent();
		Uri data = intent.getData();
		mTracker.send(MapBuilder.createAppView().setAll(getReferrerFromUri(data)).build());
		super.onStart();
	}

	/**
	 * A null URI gives an empty map. If the campaign source parameter is present, campaign fields
	 * are parsed from the whole URI. Otherwise the authority becomes a referral source, so
	 * authority "promo" yields &cm=referral and &cs=promo.
	 */
	Map<String, String> getReferrerFromUri(Uri uri) {
		MapBuilder paramMap = new MapBuilder();
		if (uri == null) {
			return paramMap.build();
		}
		if (uri.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) {
			paramMap.setCampaignParamsFromUrl(uri.toString());
		} else if (uri.getAuthority() != null) {
			paramMap.set("&cm", "referral");
			paramMap.set("&cs", uri.getAuthority());
		}
		return paramMap.build();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing here drops the splash from the back stack, so returning never shows it again.
		finish();
	}

	// Back and Home keys are swallowed on this screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			result = true;
			break;
		case KeyEvent.KEYCODE_HOME:
			result = true;
			break;
		default:
			// Only keys other than Back and Home get default handling.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
