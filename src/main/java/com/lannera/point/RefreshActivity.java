/*
 * Hosts the login screen full-screen in activity_main's container and lets that fragment handle
 * the back key first.
 */
package com.lannera.point;

import android.os.Bundle;
import android.os.StrictMode;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.lannera.point.loginscreen.LoginScreenFragment;
import com.lannera.point.util.Preferences;

public class RefreshActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initializes the Preferences helper before any fragment reads it.
		Preferences.initialize(this);
		// requestWindowFeature must be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		// permitAll lifts StrictMode's thread checks, so main-thread disk or network access raises
		// no violations.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// A recreated activity keeps its restored login fragment.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.llMainContainer, LoginScreenFragment.newInstance(1, 0, 2)).commitAllowingStateLoss();
		}
	}

	@Override
	public void onBackPressed() {

		// Treats the first fragment as the login screen; the activity closes only when that
		// fragment's onBackPressed returns false.
		LoginScreenFragment fragment = (LoginScreenFragment) getSupportFragmentManager().getFragments().get(0);
		if (!fragment.onBackPressed())
			super.onBackPressed();

	}
}
