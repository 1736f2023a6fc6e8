package com.lannera.point.util;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

/**
 * Google Fit access: asked for through Google sign-in; granted, FIT_ENABLED is on.
 */
public class GoogleFitHelper {

	public static final int GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 4421;
	private static final Scope FIT_SCOPE = new Scope("https://www.googleapis.com/auth/fitness.activity.write");

	private final Activity activity;

	public GoogleFitHelper(Activity activity) {
		this.activity = activity;
	}

	/** Turns Fit on when the signed-in account already has access, else asks for it. */
	public void requestOAuthPermission() {
		GoogleSignInAccount account = GoogleSignIn.getAccountForScopes(activity, FIT_SCOPE);
		if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(activity), FIT_SCOPE)) {
			Preferences.putBoolean("FIT_ENABLED", true);
		} else {
			GoogleSignIn.requestPermissions(activity, GOOGLE_FIT_PERMISSIONS_REQUEST_CODE, account, FIT_SCOPE);
		}
	}

	/** The sign-in's answer to requestOAuthPermission: true when it was one. */
	public static boolean handleActivityResult(int requestCode, int resultCode) {
		if (requestCode != GOOGLE_FIT_PERMISSIONS_REQUEST_CODE) {
			return false;
		}
		Preferences.putBoolean("FIT_ENABLED", resultCode == Activity.RESULT_OK);
		return true;
	}
}
