/*
 * Checks the entered e-mail and password, posts them to the server's "login" path and, when that
 * answers the "unknown" error, to "register". A success stores the address, the encoded token, the
 * expiry and LOGGED_IN, then either hands over to the splash screen or finishes the host with
 * RESULT_OK. The mode comes from the arguments newInstance sets and is read in onCreateView.
 */
package com.lannera.point.loginscreen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lannera.point.MainActivity;
import com.lannera.point.R;
import com.lannera.point.SplashActivity;
import com.lannera.point.SyncHelper;
import com.lannera.point.util.KeyboardUtils;
import com.lannera.point.util.Preferences;
import com.lannera.point.util.StyleHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * E-mail and password against the sync server: a known address logs in, a new one registers. Mode 0
 * is SplashActivity's (success and Back go on to the main screen); any other mode's host finishes.
 */
public class LoginScreenFragment extends Fragment {

	/**
	 * Mode 0 means the host is a SplashActivity; logIn and onBackPressed cast to it only in that
	 * mode.
	 */
	private int mode;
	private EditText email;
	private EditText password;
	private TextView message;

	/** Only the mode changes the screen; the version and shop are the callers' own. */
	public static LoginScreenFragment newInstance(int versionId, int shopId, int mode) {
		LoginScreenFragment fragment = new LoginScreenFragment();
		Bundle args = new Bundle();
		args.putInt("mode", mode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getArguments is only set by newInstance, so the fragment must be made through it.
		mode = getArguments().getInt("mode");
		View v = inflater.inflate(R.layout.fragment_login, container, false);
		StyleHelper styleHelper = new StyleHelper(getActivity());
		v.setBackgroundColor(styleHelper.getMainBackgroundColor());
		((TextView) v.findViewById(R.id.tvLoginTitle)).setTextColor(styleHelper.getPrimaryTextColor());
		email = (EditText) v.findViewById(R.id.etLoginEmail);
		password = (EditText) v.findViewById(R.id.etLoginPassword);
		email.setTextColor(styleHelper.getPrimaryTextColor());
		password.setTextColor(styleHelper.getPrimaryTextColor());
		message = (TextView) v.findViewById(R.id.tvLoginMessage);
		Button login = (Button) v.findViewById(R.id.bLogin);
		// One button serves both actions, since logIn chooses between login and register from the
		// server's answer.
		login.setText(getString(R.string.log_in) + "/" + getString(R.string.Registration));
		login.setTextColor(styleHelper.getOrangeColor());
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				logIn();
			}
		});
		return v;
	}

	/** The host allows network calls on the main thread (StrictMode permitAll). */
	private void logIn() {
		// Only the address is trimmed; spaces in the password are sent as typed.
		String mail = email.getText().toString().trim();
		String pass = password.getText().toString();
		if (mail.isEmpty() || pass.isEmpty()) {
			message.setText(R.string.login_empty_fields);
			return;
		}
		if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
			message.setText(R.string.login_malformed_email);
			return;
		}
		try {
			JSONObject answer = SyncHelper.post(getActivity(), "login", "email", mail, "password", pass);
			// Registration is tried only for the exact error "unknown". For example,
			// "wrong_password" skips it and shows the wrong-password message, and any other error,
			// or an error from register, shows the server error.
			if (answer.optString("error").equals("unknown")) {
				answer = SyncHelper.post(getActivity(), "register", "email", mail, "password", pass);
			}
			if (answer.has("error")) {
				message.setText(answer.optString("error").equals("wrong_password") ? R.string.login_wrong_password : R.string.login_server_error);
				return;
			}
			// getString throws JSONException when "token" or "expires" is missing, which shows the
			// server error; keys already written stay, and LOGGED_IN is written last.
			Preferences.putString("USER_LOGIN", mail);
			Preferences.putString(SyncHelper.ACCESS_TOKEN, MainActivity.encodePassword(answer.getString("token")));
			Preferences.putString(SyncHelper.ACCESS_EXPIRES, answer.getString("expires"));
			Preferences.putBoolean("LOGGED_IN", true);
		} catch (IOException | JSONException e) {
			message.setText(R.string.login_server_error);
			return;
		}
		KeyboardUtils.hideKeyboard(getActivity());
		if (mode == 0) {
			((SplashActivity) getActivity()).goToMain();
		} else {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

	/** From the splash, Back counts a visit of the login page and goes on to the main screen. */
	public boolean onBackPressed() {
		// Returning false leaves Back to the host in any mode but 0.
		if (mode != 0) {
			return false;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// commit writes the count before the screen changes.
		prefs.edit().putInt("LOGIN_COUNT", prefs.getInt("LOGIN_COUNT", 0) + 1).commit();
		((SplashActivity) getActivity()).goToMain();
		return true;
	}
}
