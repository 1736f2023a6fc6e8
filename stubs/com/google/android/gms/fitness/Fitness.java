// Stand-in for Google Fit's Fitness entry point (play-services-fitness is not served): hands out the config client.
package com.google.android.gms.fitness;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Fitness {

	private Fitness() {
	}

	public static ConfigClient getConfigClient(Activity activity, GoogleSignInAccount account) {
		return new ConfigClient(activity);
	}
}
