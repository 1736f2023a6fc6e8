/*
 * Builds the settings screen as a list of rows and carries out what each row does.
 * populateMyListViewItems fills a shared list of ListViewItem rows from stored preferences, and
 * MyListAdapter turns each row into a header or an item view. Each item view gets its toggle
 * listeners, which write preferences straight away, and a tap handler that routes to
 * onListItemClick for navigation, login, sync, links, language change and code redemption. The
 * fragment also acts as Google API client callbacks, running a pending Drive upload or download
 * once the client connects. Theme, language and redeem changes end by scheduling a restart through
 * AlarmManager and exiting the process.
 */
package com.lannera.point;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.lannera.point.settings_screen.workout.WorkoutSettingsFragment;
import com.lannera.point.util.AppUtils;
import com.lannera.point.util.ContextMenuDialog;
import com.lannera.point.util.DriveUtils;
import com.lannera.point.util.GoogleFitHelper;
import com.lannera.point.util.LocaleHelper;
import com.lannera.point.util.Logging;
import com.lannera.point.util.Preferences;
import com.lannera.point.util.SubscriptionHelper;
import com.lannera.point.util.WearCommunicationHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings Fragment
 */
public class Settings extends BaseFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Counter used only while the static initializers below run; it starts at 1 so that no row
	 * constant equals 0, the value that header rows carry.
	 */
	static int index=1;
	/**
	 * Each constant takes the next counter value in declaration order, so DARK_THEME is 1, UNITS
	 * is 2, LOG_IN is 10 and VERSION is 21. populateMyListViewItems puts one header at position 0
	 * and then one row per constant in this same order, so each row's list position equals its
	 * constant. The adapter relies on that when it finds LOG_IN, WIFI_ONLY and MANUAL_SYNC by
	 * position.
	 */
	public static final int DARK_THEME=index++, 
						 UNITS=index++, 
						 LANGUAGE=index++, 
						 START_DAY=index++,
						 SCREEN_ALWAYS_ON=index++, 
						 EMPTY1=index++,
						 WORKOUT=index++,
						 FIT=index++,
						 SYNC=index++,
						 LOG_IN=index++, 
						 WIFI_ONLY=index++,
						 MANUAL_SYNC=index++, 
						 HELP=index++,
                         HELP_WEB=index++,
                         CONTACT=index++, 
                         FACEBOOK=index++, 
                         TWITTER=index++,
                         EMPTY=index++, 
                         REDEEM=index++,
                         RATE_APP=index++,
                         VERSION=index++;
			
	/**
	 * MyListAdapter is built around this exact list instance, so the list is cleared and refilled
	 * in place rather than replaced.
	 */
	private List<ListViewItem> myListViewItems;		//the list items
	private ArrayAdapter<ListViewItem> adapter;		//our adapter instance
	private ListView settings;
	private SharedPreferences prefs;
	/**
	 * One editor is reused for all writes through prefs in this fragment; commit writes
	 * synchronously.
	 */
	private SharedPreferences.Editor editor; 
	private DateFormat dateFormat;
	private String dateForDb;
	private DBAdapter myDBAdapter;
  	private SimpleDateFormat dayDf;
  	/**
  	 * Parses and formats stored subscription expiry values. onCreateView sets its time zone to
  	 * UTC, so "yyyy-MM-dd HH:mm:ss" strings are read and compared as UTC.
  	 */
  	SimpleDateFormat syncDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
  	private Calendar calendar;
	/**
	 * Pending-transfer flags read by onConnected; the one that is set decides whether an upload or
	 * a download runs after the Google API client connects.
	 */
	private boolean mWaitingForUpload = false;
	private boolean mWaitingForDownload = false;
	/**
	 * Holds only the most recently shown dialog, which is the one hideProgressDialog dismisses.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Counts NO_FILE results from downloadFromDrive; only the first one leads to another download
	 * attempt.
	 */
	private int failedRestoreAttempts = 0;
    public GoogleApiClient mGoogleApiClient;

	/**
	 * Request code passed to the resolution flow and to the error dialog in onConnectionFailed.
	 */
	public static final int RESOLVE_CONNECTION_REQUEST_CODE = 1;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The Facebook SDK is initialized before the view is built, since a logout tap later calls
		// LoginManager.
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
		View v = inflater.inflate(R.layout.settings, container, false);
		syncDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = prefs.edit();
		settings = v.findViewById(R.id.lvSettings);
		myListViewItems = new ArrayList<ListViewItem>();
	    dayDf = new SimpleDateFormat("EEE");
	    calendar = Calendar.getInstance();
	    dateForDb = "" + android.text.format.DateFormat.format("yyyy-MM-dd-hh:mm:ss.sss", new java.util.Date());
    	dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
		myDBAdapter=new DBAdapter(mainActivity); 
		// Order matters: the list must be filled before populateSettings creates the adapter that
		// wraps it.
		populateMyListViewItems();
		populateSettings();
		return v;
	}

	/**
	 * A new spinner dialog is created on every call. It is not cancelable, so it stays until
	 * hideProgressDialog dismisses it.
	 */
	public void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity(), R.style.ThemeTransparentProgressDialog);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog has been shown yet.
     */
    public void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Runs DriveUtils.upload off the main thread with mGoogleApiClient, and handles the outcome on
	 * the main thread. onConnected calls this when mWaitingForUpload is set.
	 */
	private void uploadToDrive() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return DriveUtils.upload(getContext(), mGoogleApiClient);
			}
			@Override
			protected void onPostExecute(Boolean result) {
				// On success the current local date and time are stored as "date, time" in the
				// user's formats. The rows are then rebuilt so the last-backup label shows the new
				// value.
				if (result) {
					Date currentDate = new Date();
					java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mainActivity);
					java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(mainActivity);
					String backupDateTimeString = dateFormat.format(currentDate) + ", " + timeFormat.format(currentDate);
					prefs.edit().putString("LAST_BACKUP_DATE_TIME", backupDateTimeString).apply();
					populateMyListViewItems();
					adapter.notifyDataSetChanged();
				}
				// Message order: success first, then no connection, then the generic backup error.
				// The connection is only checked after the upload has already returned false.
				String message;
				if (result) {
					message = getString(R.string.BackupSuccess);
				} else if (!mainActivity.isOnline()) {
					message = getString(R.string.NoInternetConnection);
				} else {
					message = getString(R.string.BackupErrorLabel) + ". " + getString(R.string.BackupErrorDetailLabel);
				}
				// The spinner is dismissed in every outcome before the toast appears.
				hideProgressDialog ();
				Toast.makeText(mainActivity,
						message,
						Toast.LENGTH_SHORT).show();
				}
		}.execute();
	}

	/**
	 * Fetches the backup off the main thread and reports the result on the main thread;
	 * onConnected calls this when mWaitingForDownload is set.
	 */
	private void downloadFromDrive() {
		new AsyncTask<Void, Void, DriveUtils.DownloadResult>() {
			@Override
			protected DriveUtils.DownloadResult doInBackground(Void... params) {
				return DriveUtils.download(getContext(), mGoogleApiClient);
			}
			@Override
			protected void onPostExecute(DriveUtils.DownloadResult result) {
				// Connectivity is checked after the download returns. When offline, the returned
				// status is ignored and only the no-connection toast is shown.
				if (mainActivity.isOnline()) {

					switch (result.status) {
						case SUCCESS:
							String message = getString(R.string.RestoreSuccess);
							Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT).show();
							// Unlike the upload, the stored label uses the backup's own dateTime
							// from the result, not the current time.
							Date currentDate = result.dateTime;
							java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mainActivity);
							java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(mainActivity);
							String backupDateTimeString = dateFormat.format(currentDate) + ", " + timeFormat.format(currentDate);
							prefs.edit().putString("LAST_BACKUP_DATE_TIME", backupDateTimeString).apply();
							populateMyListViewItems();
							adapter.notifyDataSetChanged();
							break;

						case FAIL:
							String message1 = getString(R.string.RestoreErrorLabel) + ". " + getString(R.string.RestoreErrorDetailLabel);
							Toast.makeText(mainActivity, message1, Toast.LENGTH_SHORT).show();
							break;

						case NO_FILE:
							// Trace: with failedRestoreAttempts at 0, the first NO_FILE starts one
							// more download and the counter becomes 1. A second NO_FILE then shows
							// the no-file message. The counter is a field, so it keeps counting
							// across restores for the life of this fragment.
							if (failedRestoreAttempts < 1) {
								downloadFromDrive();
							} else {
								String message2 = getString(R.string.driveNoFilExists) + ". " + getString(R.string.RestoreErrorDetailLabel);
								Toast.makeText(mainActivity, message2, Toast.LENGTH_SHORT).show();
							}
							failedRestoreAttempts++;
							break;
						default:
							Toast.makeText(mainActivity, "", Toast.LENGTH_SHORT).show();
							break;
					}
				} else {
					String message2 = getString(R.string.NoInternetConnection);
					Toast.makeText(mainActivity,
							message2,
							Toast.LENGTH_SHORT).show();
				}
				// Runs after every outcome, including when a retry download has just been started.
				hideProgressDialog();
				mainActivity.refreshFragsAfterUnitsChange();
			}
		}.execute();
	}

	/**
	 * Three states: null means not yet probed, while true or false caches the first probe's result
	 * for the rest of the process.
	 */
	private static Boolean backupManagerAvailable;

	/**
	 * Probes WrapperbackupManager.checkAvailable only on the first call; any Throwable it raises
	 * marks the backup manager as unavailable. When it is available, dataChanged is called to
	 * signal a change.
	 */
	private static void postCommitAction() {
		if (backupManagerAvailable == null) {
			try {
				WrapperbackupManager.checkAvailable();
				backupManagerAvailable = true;
			} catch (Throwable t) {
				backupManagerAvailable = false;
			}
		}
		if (backupManagerAvailable) {
			MainActivity mainActivity = new MainActivity();
			WrapperbackupManager wrapper = new WrapperbackupManager(mainActivity.getApplication());
			wrapper.dataChanged();
		}
	}
	
	/**
	 * Builds the code entry dialog in code: a vertical layout holding a spacer and one text field,
	 * with padding converted through calculatePixels.
	 */
	private void showRedeemCodeDialog() {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setPadding(mainActivity.calculatePixels(50), mainActivity.calculatePixels(16), mainActivity.calculatePixels(50), mainActivity.calculatePixels(10));
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText value = new EditText(getActivity());
		View spacer = new View(mainActivity);
		spacer.setLayoutParams(new ViewGroup.LayoutParams(mainActivity.calculatePixels(10), mainActivity.calculatePixels(10)));
		layout.addView(spacer);
		value.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mainActivity.calculatePixels(40)));
		value.setTextColor(mStyleHelper.getPrimaryTextColor());
		value.setHint("Enter Code");
		value.setHintTextColor(Color.parseColor("#d3d3d3"));
		value.setText("");

		layout.addView(value);
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setView(layout)
		.setCancelable(true)
		.setNegativeButton(getString(R.string.Cancel),
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
                // The keyboard is hidden only while the field still has focus; a
                // NullPointerException from the service or window token is ignored.
                if (value.hasFocus()) {
					try {
						InputMethodManager inputMensge = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMensge.hideSoftInputFromWindow(value.getWindowToken(), 0);
					} catch (NullPointerException e) {

					}
				}
			}
		});

		dialog.setPositiveButton(getString(R.string.Ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
                        if (value.hasFocus()) {
							try {
								InputMethodManager inputMensge = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
								inputMensge.hideSoftInputFromWindow(value.getWindowToken(), 0);
							} catch (NullPointerException e) {

							}
						}

                        // The asset is read line by line and the lines are joined without
                        // separators, so line breaks in the file never reach the Base64 input.
                        StringBuilder convfile = new StringBuilder();
                        try {
                            BufferedReader in = new BufferedReader(new InputStreamReader(mainActivity.getAssets().open("spain.txt")));
                            String line = in.readLine();
                            while (line != null) {
                                convfile.append(line);
                                line = in.readLine();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        byte[] decodedBytes = Base64.decodeBase64(convfile.toString().getBytes());
						String validCodes = new String(decodedBytes);
						// A code is accepted only when it is exactly 5 characters long and its
						// upper-cased form appears anywhere in the decoded text. For example,
						// "ab12c" is looked up as "AB12C", while a 4- or 6-character entry is
						// rejected before any lookup.
						if (value.getText().toString().length() == 5 && validCodes.contains(value.getText().toString().toUpperCase())) {
                            // The activation flag is stored encoded by encodePassword under
                            // "SPAIN". The success dialog that follows restarts the app.
                            Preferences.putString("SPAIN", MainActivity.encodePassword("Spain is active"));
                            createSuccessDialog();
						} else {
                            // On rejection the failure dialog is shown and the entry dialog is
                            // closed.
                            createFailDialog();
                            dialog.dismiss();
                        }
                    }
                });
		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
        mStyleHelper.updateDialogUiTheme(alertDialog);
	    // After the dialog is shown, the field takes focus and the keyboard is forced open. A
	    // forced keyboard stays up until it is explicitly hidden, which is why both buttons hide
	    // it.
	    value.requestFocus();
	    InputMethodManager mgr = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * One-button dialog reporting a rejected code; it can also be dismissed by back or an outside
	 * tap.
	 */
	private void createFailDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true).setMessage("Code invalid!").setPositiveButton(getString(R.string.Ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        mStyleHelper.updateDialogUiTheme(alertDialog);
    }

	/**
	 * Not cancelable, so OK is the only way out, and OK restarts the app.
	 */
	private void createSuccessDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false).setMessage("Code activated!").setPositiveButton(getString(R.string.Ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent restartApp;
						restartApp = new Intent(getActivity(), SplashActivity.class);
						// Restart sequence used in three places with the same request code.
						// FLAG_CANCEL_CURRENT replaces any earlier pending restart, the alarm
						// opens SplashActivity 300 ms later, and System.exit ends the current
						// process so the app starts fresh.
						PendingIntent restartIntent = PendingIntent.getActivity(getActivity(), 332458, restartApp, PendingIntent.FLAG_CANCEL_CURRENT);
						AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
						mgr.setExact(AlarmManager.RTC, System.currentTimeMillis() + 300, restartIntent);
						System.exit(0);
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		mStyleHelper.updateDialogUiTheme(alertDialog);
	}

	/**
	 * Only redraws the existing rows; labels built from preferences stay as
	 * populateMyListViewItems last made them.
	 */
	public void refreshList(){
		adapter.notifyDataSetChanged();
	}

	/**
	 * Dispatches a tapped row by its index through three independent if-chains, checked in order.
	 * The constants are distinct, so at most one branch acts; HELP_WEB returns early.
	 */
	private void onListItemClick(ListViewItem item) {
		if (item.getIndex() == REDEEM) {
			showRedeemCodeDialog();

		}

		if (item.getIndex() == WORKOUT) {			//open WorkoutSettingsFragment
			final WorkoutSettingsFragment target = WorkoutSettingsFragment.newInstance();
			// The workout settings screen is pushed onto the stack tagged "4", with the Settings
			// title passed along.
			mainActivity.pushFragments("4", target, true, true, "WorkoutSettingsFragment", getString(R.string.Settings));
		} if (item.getIndex() == UNITS) {			//open UnitsFragment
			final Units target = new Units();
			mainActivity.pushFragments("4", target, true, true, "Units", getString(R.string.Units));
		} else if (item.getIndex() == LANGUAGE) {
			changeLanguage();
		} else if (item.getIndex() == LOG_IN) {
			// When logged in, a tap logs out: LOGGED_IN is cleared, the main UI is refreshed, and
			// the Facebook login session is ended. Otherwise the tap opens the login activity.
			if (prefs.getBoolean("LOGGED_IN", false)) {
				editor.putBoolean("LOGGED_IN", false);
				editor.commit();
				mainActivity.refreshUIAfterSync();
				LoginManager.getInstance().logOut();
				System.out.println("Login status: " + prefs.getBoolean("LOGGED_IN", false));
			} else {
				mainActivity.startLoginActivity();
			}
		} else if (item.getIndex() == MANUAL_SYNC) {
			Logging.debug("LOGIN", "" + prefs.getBoolean("LOGGED_IN", false));
			// Subscription type and expiry are stored encoded and decoded with decodePassword.
			// Only the plans "Premium" and "Premium Trial" qualify.
			boolean premium = MainActivity.decodePassword(Preferences.getString("SUBSCRIPTION_TYPE")).equals("Premium");
			boolean promo = MainActivity.decodePassword(Preferences.getString("SUBSCRIPTION_TYPE")).equals("Premium Trial");
			Date untilDate = null;
			try {
				// A ParseException leaves untilDate null, which sends the user to the pro dialog
				// below.
				untilDate = syncDateFormat.parse(MainActivity.decodePassword(Preferences.getString("SUBSCRIPTION_VALID_UNTIL")));
			} catch (ParseException e) {
				// DO NOTHING
			}
			// Users who are not logged in see the sync promo screen instead of syncing.
			if (!prefs.getBoolean("LOGGED_IN", false)) {
				SyncPromoActivity.start(getActivity(), "Settings", 2, true, true);
			} else {
				try {
					if (untilDate != null) {
						// The current time goes through format and then parse, so it is cut to
						// whole seconds in the same UTC pattern as the stored expiry. For example,
						// 10:15:30.750 becomes 10:15:30.
						boolean valid = SubscriptionHelper.getInstance(getActivity()).validateSubscription(
								"Settings manual sync",
								syncDateFormat.parse(syncDateFormat.format(new Date())),
								untilDate);
						// A sync ping runs only when the subscription validates and the plan
						// matches; otherwise pro dialog 3 is shown.
						if (valid && (premium || promo)) {
							myDBAdapter.new PingTask(null).execute();
						} else {
							mainActivity.showProDialog(3);
						}
					} else {
						mainActivity.showProDialog(3);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		if (item.getIndex() == HELP_WEB) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.trainer-site.example")));
			return;
		} else if (item.getIndex() == CONTACT) {	//send email
			String versionName = "";
			try {
				versionName = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// The subject joins edition, app version, display language and store suffix. With
			// versionId 0 the subject is the same in both branches. With versionId 1 the version
			// is wrapped in [] when isSqBrackets is true and in () otherwise, for example "[3.2]"
			// or "(3.2)". Any other versionId leaves the subject empty.
			String subject = "";		//concatenate subject for Email
			String deviceInfo = Build.MODEL + ", OS " + Build.VERSION.RELEASE + "\n";
			String langAndVer = Locale.getDefault().getDisplayLanguage();
			String store = "";
			// A store suffix is added only for shop id 1, and the passed package name chooses
			// which suffix.
			if (MainActivity.getShopId() == 1) {
				if (mainActivity.getPassedPackageName().equals("com.underground.fitness.point")) {
					store = " Amazon Underground";
				} else {
					store = " Amazon";
				}
			}
			if (MainActivity.isSqBrackets()){
				if (MainActivity.getVersionId() == 0){
					subject = "Fitness Point Std Ver. " + versionName + " " + langAndVer + store;
				} else if (MainActivity.getVersionId() == 1){
					subject = "Fitness Point Pro Ver. [" + versionName + "] " + langAndVer + store;
				}
			} else {
				if 	(MainActivity.getVersionId()==0) {
					subject = "Fitness Point Std Ver. " + versionName + " " + langAndVer + store;
				} else if (MainActivity.getVersionId()==1){
					subject = "Fitness Point Pro Ver. (" + versionName + ") " + langAndVer + store;
				}
			}
			// ACTION_SENDTO with a mailto URI is answered only by email apps; the body carries the
			// device model and OS release.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
			emailIntent.setData(Uri.parse("mailto:support@trainer-site.example"));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, deviceInfo);
			startActivity(emailIntent);
		} else if (item.getIndex() == FACEBOOK) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleTrainerSite")));
		} else if (item.getIndex() == TWITTER) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.twitter.com/ExampleTrainerSite")));
		} else if (item.getIndex() == RATE_APP) {
			final Intent rateIntent = new Intent(Intent.ACTION_VIEW);
			// The store link for rating comes from MainActivity and depends on the shop the build
			// targets.
			rateIntent.setData(Uri.parse(MainActivity.getShopUriRate()));
			try {
				startActivity(rateIntent);
			} catch (ActivityNotFoundException e) {
				// no app available to open the store link
			}
		}
	}

    /**
     * Shows the language list. Picking an entry opens a warning dialog; confirming it applies the
     * locale, rewrites exercise data, queues a journal entry and restarts the app.
     */
    private void changeLanguage() {

        // Display names come from R.array.languages, and the entry at the same position in
        // R.array.language_shorts supplies the locale code, so the two arrays must keep the same
        // length and order.
        ArrayList<String> values = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.languages)));

        ContextMenuDialog cmd = ContextMenuDialog.newInstance(getActivity(), values);        //initialize dialog
        final AlertDialog dialog1 = cmd.createDialog("");

        //handle clicks and call handler method
        cmd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {


                LinearLayout layout = new LinearLayout(mainActivity);
                layout.setOrientation(LinearLayout.VERTICAL);
                TextView text = new TextView(mainActivity);
                text.setPadding(15, 10, 10, 10);
                text.setText(R.string.LanguageChangeWarning);
                // Below API 11 the warning text is forced to white instead of the theme's primary
                // text color.
                if (android.os.Build.VERSION.SDK_INT < 11) {
                    text.setTextColor(Color.WHITE);
                } else {
                    text.setTextColor(mStyleHelper.getPrimaryTextColor());
                }
                layout.addView(text);

                final AlertDialog.Builder deleteAlertBuilder = new AlertDialog.Builder(mainActivity);
                deleteAlertBuilder.setView(layout).setCancelable(true)
                        .setNegativeButton(getString(R.string.Cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton(getString(R.string.Ok),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // The spinner shown here is never hidden, because onPostExecute
                                // ends the process.
                                showProgressDialog();
                                new AsyncTask<String, Void, Boolean>() {

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                    }

                                    @Override
                                    protected void onPostExecute(Boolean aVoid) {
                                        // After the background work, the new settings are sent to
                                        // the watch and the app is restarted with the same
                                        // scheduled-restart sequence used elsewhere.
                                        WearCommunicationHelper wearCommunicationHelper = new WearCommunicationHelper(getActivity());
                                        wearCommunicationHelper.sendSettings();
                                        Intent restartApp = new Intent(getActivity(), SplashActivity.class);
                                        PendingIntent restartIntent = PendingIntent.getActivity(getActivity(), 332458, restartApp, PendingIntent.FLAG_CANCEL_CURRENT);
                                        AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                                        mgr.setExact(AlarmManager.RTC, System.currentTimeMillis() + 300, restartIntent);
                                        System.exit(0);


                                        super.onPostExecute(aVoid);
                                    }

                                    @Override
                                    protected Boolean doInBackground(String... params) {
                                        // Runs off the main thread: the locale is set first, then
                                        // the four bundled exercise groups are rewritten through
                                        // ExerciseInsertHelper.
                                        LocaleHelper.setLocale(mainActivity, getResources().getStringArray(R.array.language_shorts)[position]);

                                        ExerciseInsertHelper insertHelper = new ExerciseInsertHelper(mainActivity);
                                        insertHelper.updateStdExercises();
                                        insertHelper.updateFirstProExercises();
                                        insertHelper.updateSecondProExercises();
                                        insertHelper.updateBodyWeightExercises();

                                        // Builds {"type":"user","object":{"locale":code}} for the
                                        // journal; a JSONException is ignored and leaves the
                                        // object partly filled.
                                        JSONObject data = new JSONObject();
                                        JSONObject userObject = new JSONObject();
                                        try {
                                            userObject.put("locale", getResources().getStringArray(R.array.language_shorts)[position]);
                                            data.put("type", "user");
                                            data.put("object", userObject);
                                        } catch (JSONException e) {
                                            // DO NOTHING
                                        }
                                        myDBAdapter.open();
                                        // The row id is a random UUID with its four hyphens
                                        // removed, which leaves 32 hex characters. The database is
                                        // opened and closed around this single insert.
                                        myDBAdapter.insertJournalRow(data.toString(), UUID.randomUUID().toString().replaceAll("-", ""));
                                        myDBAdapter.close();
                                        return true;
                                    }
                                }.execute();
                            }
                        });


                AlertDialog alertDialog = deleteAlertBuilder.create();
                alertDialog.show();
                mStyleHelper.updateDialogUiTheme(alertDialog);
                // The language list closes once the warning is up; Cancel on the warning leaves
                // the language unchanged.
                dialog1.dismiss();

            }

        });

    }

	/**
	 * Returns true when str has at most one '.', because indexOf and lastIndexOf agree only for a
	 * single dot or for none (both -1). For example, "1.5" gives 1 and 1, so true; "1.2.5" gives 1
	 * and 3, so false; "15" gives -1 and -1, so true.
	 */
	private boolean countDots(String str){
		int firstIndex = str.indexOf(".");
		int lastIndex = str.lastIndexOf(".");
		if (firstIndex==lastIndex){
			return true;
		}
		return false;
	}
		
	/**
	 * Initialize ListView items and populate list 
	 */
	private void populateMyListViewItems(){
		// Cleared in place because the adapter holds this same list instance.
		if (!myListViewItems.isEmpty()){
			myListViewItems.clear();	
		}
		// The units label joins weight, distance, energy and height units. Weight uses the first
		// true flag among KG, ST and LB, and KG defaults to true. If all three are false, no
		// weight unit is added and the text reads "Units: , " followed by the distance unit.
		String units = getString(R.string.Units) + ": ";
		if (prefs.getBoolean("UNITS_WEIGHT_KG", true)) {
			units += getString(R.string.Kg);
		} else if (prefs.getBoolean("UNITS_WEIGHT_ST", false)) {
			units += getString(R.string.stone);
		} else if (prefs.getBoolean("UNITS_WEIGHT_LB", false)) {
			units += getString(R.string.Lb);
		}
		units += ", ";
		if (prefs.getBoolean("UNITS_DISTANCE_KM", true)) {
			units += getString(R.string.Km);
		} else {
			units += getString(R.string.Mile);
		}
		units += ", ";
		if (prefs.getBoolean("UNITS_CALORIES_KKAL", true)) {
			units += getString(R.string.kcal);
		} else {
			units += getString(R.string.kJ);
		}
		units += ", ";
		if (prefs.getBoolean("UNITS_HEIGHT_CM", true)) {
			units += getString(R.string.Centimeter);
		} else {
			units += getString(R.string.Inch);
		}
		
		String weekStart;
		
		// MONDAY_FIRST defaults to true, so Monday is shown until the user changes it.
		if (prefs.getBoolean("MONDAY_FIRST", true)){
			weekStart = getString(R.string.SettingsWeekStart) + ": " + getString(R.string.MondayShort);
		} else {
			weekStart = getString(R.string.SettingsWeekStart) + ": " + getString(R.string.SundayShort);
		}
		
		String backupLabel = getString(R.string.driveLastBackup);
		String lastBackup= prefs.getString("LAST_BACKUP_DATE_TIME", "-");
        // The format placeholder gets a space plus the stored backup time, or "-" when no backup
        // has been recorded.
        backupLabel = String.format(backupLabel, " " + lastBackup);
		myListViewItems.add(new ListViewItem(R.drawable.ic_launcher, getString(R.string.General), "", true, false, false, false, false, 0));
		myListViewItems.add(new ListViewItem(R.drawable.icon_dark_theme, getString(R.string.GetProVersionAlert09), "", false, false, false, false, false, DARK_THEME));
		myListViewItems.add(new ListViewItem(R.drawable.tab_body_tracker, units, "", false, true, false, false, false, UNITS));
		myListViewItems.add(new ListViewItem(R.drawable.icon_languages, getString(R.string.Language), "", false, true, false, false, false, LANGUAGE));
		myListViewItems.add(new ListViewItem(R.drawable.tab_calendar, weekStart, "", false, false, false, false, false, START_DAY));
		myListViewItems.add(new ListViewItem(R.drawable.icon_wakelock, getString(R.string.AutoLock), "", false, false, false, false, false, SCREEN_ALWAYS_ON));
		myListViewItems.add(new ListViewItem(R.drawable.ic_launcher, "", "", true, false, false, false, false, 0));
		myListViewItems.add(new ListViewItem(R.drawable.tab_workout, getString(R.string.WORKOUT), "", false, true, false, false, false, WORKOUT));
		myListViewItems.add(new ListViewItem(R.drawable.icon_google_fit, "Google Fit", "", false, false, false, false, false, FIT));
		myListViewItems.add(new ListViewItem(R.drawable.ic_launcher, getString(R.string.cloud), "", true, false, false, false, false, SYNC));
		// The login row starts with the stored USER_LOGIN as its info text; getView later replaces
		// or hides it based on the login state.
		myListViewItems.add(new ListViewItem(R.drawable.icon_lock, getString(R.string.log_in) + "/" + getString(R.string.Registration), prefs.getString("USER_LOGIN", ""), false, false, true, false, true, LOG_IN));
		myListViewItems.add(new ListViewItem(R.drawable.icon_wifi, getString(R.string.wifi_only), "", false, false, false, false, false, WIFI_ONLY));
		myListViewItems.add(new ListViewItem(R.drawable.icon_refresh, getString(R.string.sync_manually), "", false, false, false, false, true, MANUAL_SYNC));
		myListViewItems.add(new ListViewItem(R.drawable.ic_launcher, getString(R.string.Help), "", true, false, false, false, false, HELP));
		myListViewItems.add(new ListViewItem(R.drawable.icon_website, getString(R.string.Help), "www.trainer-site.example", false, true, true, false, false, HELP_WEB));
		myListViewItems.add(new ListViewItem(R.drawable.icon_contact, getString(R.string.Contact), "", false, true, false, false, false, CONTACT));
		myListViewItems.add(new ListViewItem(R.drawable.icon_facebook, "Facebook", "", false, true, false, false, false, FACEBOOK));
		myListViewItems.add(new ListViewItem(R.drawable.icon_twitter, "Twitter", "", false, true, false, false, false, TWITTER));
		myListViewItems.add(new ListViewItem(R.drawable.ic_launcher, "", "", true, false, false, false, false, EMPTY));
		myListViewItems.add(new ListViewItem(R.drawable.icon_redeem, getString(R.string.redeem), "", false, true, false, false, false, REDEEM));
		myListViewItems.add(new ListViewItem(R.drawable.icon_rate, getString(R.string.RateApp), "", false, true, false, false, false, RATE_APP));
		myListViewItems.add(new ListViewItem(R.drawable.icon_ver_nr, getString(R.string.Version), "", false, false, false, true, false, VERSION));
		
	}
	
	/**
	 * Populate Settings on ListView 
	 */
	private void populateSettings(){
		// Attaches a new adapter over the already filled myListViewItems.
		adapter = new MyListAdapter();
		settings.setAdapter(adapter);
	}

    @Override
    public void onConnected(Bundle connectionHint) {
		// If both flags are set, the upload wins. Both flags are cleared afterwards, so a later
		// reconnect does not repeat the transfer.
		if (mWaitingForUpload) {
			uploadToDrive();
		} else if (mWaitingForDownload) {
			downloadFromDrive();
		}
		mWaitingForUpload = false;
		mWaitingForDownload = false;
    }

    @Override
    public void onConnectionSuspended(int cause) {
		// A suspended connection only hides the spinner; no retry starts here.
		hideProgressDialog();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A resolvable failure launches the resolution UI through the activity with
        // RESOLVE_CONNECTION_REQUEST_CODE. A SendIntentException is ignored and leaves the spinner
        // showing.
        if (result.hasResolution()) {
            try {

                result.startResolutionForResult(getActivity(), RESOLVE_CONNECTION_REQUEST_CODE);
            }  catch (IntentSender.SendIntentException e) {

            }
        } else {
            // For a failure with no resolution, the spinner is hidden and the Play services error
            // dialog for that error code is shown.
            hideProgressDialog();
            // Show the localized error dialog
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(),
                    result.getErrorCode(), RESOLVE_CONNECTION_REQUEST_CODE).show();
        }
    }

	/**
	 * Adapter that builds the settings rows and wires up their switches and clicks.
	 */
	class MyListAdapter extends ArrayAdapter<ListViewItem> {
		/**
		 * Wraps myListViewItems, so the adapter's count and rows follow that list's current
		 * contents.
		 */
		public MyListAdapter(){
			super(getActivity(), R.layout.settingslistitem, myListViewItems);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			View itemView;
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			final ListViewItem currentItem = myListViewItems.get(position);
			// Header rows use the subheader layout with only a text label.
			if (currentItem.getisBoolSep()) {
				itemView = inflater.inflate(R.layout.subheader_list_item, parent, false);
				TextView textView = itemView.findViewById(R.id.text);
				mStyleHelper.setTextViewStyle(textView, 17, Typeface.NORMAL);
				// In the light theme, headers get a light gray background of RGB 232, 232, 232.
				if (!mStyleHelper.isDarkTheme()) itemView.setBackgroundColor(Color.rgb(232, 232, 232));
				textView.setText(currentItem.getText());
				textView.setTextColor(mStyleHelper.getPrimaryTextColor());
			} else {
				itemView = inflater.inflate(R.layout.settingslistitem, parent, false);
				ImageView iconW = itemView.findViewById(R.id.ivSettingsIcon);
				final View switchArea = itemView.findViewById(R.id.switch_container);
				View clickable = itemView.findViewById(R.id.clickable_view);
				final TextView text = itemView.findViewById(R.id.tvSettingsMainText);
				final TextView info = itemView.findViewById(R.id.tvSettingsInfoText);
				ImageView arrow_icon = itemView.findViewById(R.id.arrow_icon);
				TextView version = itemView.findViewById(R.id.tvSettingsVer);
				
				final CompoundButton toggle = itemView.findViewById(R.id.tbSettingsTB);

                View line = itemView.findViewById(R.id.divider_settings);
                // In the dark theme, the divider is tinted with the primary text color.
                if (mStyleHelper.isDarkTheme()) {
                    line.getBackground().setColorFilter(mStyleHelper.getPrimaryTextColor(), PorterDuff.Mode.SRC_ATOP);   
                }
                
				itemView.setBackgroundResource(mStyleHelper.getListItemBackgroundResource());
                iconW.setImageResource(currentItem.getIconId1());

                // Icons are tinted in the dark theme; the light theme clears any filter left on
                // the drawable.
                if (mStyleHelper.isDarkTheme()) {
                    iconW.getDrawable().setColorFilter(mStyleHelper.getPrimaryTextColor(), PorterDuff.Mode.SRC_ATOP);
                } else {
                    iconW.getDrawable().clearColorFilter();
                }

				text.setTextColor(mStyleHelper.getPrimaryTextColor());
				text.setText(currentItem.getText());
				mStyleHelper.setTextViewStyle(text, 17, Typeface.NORMAL);
				info.setTextColor(mStyleHelper.getPrimaryTextColor());
				info.setText(currentItem.getInfo());
				mStyleHelper.setTextViewStyle(info, 11, Typeface.NORMAL);
				version.setTextColor(mStyleHelper.getPrimaryTextColor());
				mStyleHelper.setTextViewStyle(version, 17, Typeface.NORMAL);
				// The version text is set on every item row, but only rows whose flags show it
				// display it.
				version.setText(AppUtils.getAppVersion(mainActivity));
				
				// Each toggle's initial state is set before its listener is attached, so binding a
				// row does not fire the listener.
				if (currentItem.getIndex()==DARK_THEME){
					toggle.setChecked(Preferences.getBoolean("DARK_THEME", false));
				toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged (CompoundButton buttonView,
							boolean isChecked){
						// Only versionId 1 may change the theme. Other versions have the toggle
						// turned back off and see pro dialog 13.
						if (MainActivity.getVersionId() == 1) {

							Preferences.putBoolean("DARK_THEME", isChecked);

							//send signal to smartwatch
                            WearCommunicationHelper wearCommunicationHelper = new WearCommunicationHelper(getActivity());
                            wearCommunicationHelper.sendSettings();
							// The restart runs 200 ms after the preference is stored and the
							// settings are sent to the watch.
							final Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent restartApp;
									restartApp = new Intent(getActivity(), SplashActivity.class);
									PendingIntent restartIntent = PendingIntent.getActivity(getActivity(), 332458, restartApp, PendingIntent.FLAG_CANCEL_CURRENT);
									AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
									mgr.setExact(AlarmManager.RTC, System.currentTimeMillis() + 300, restartIntent); 
									System.exit(0);
								}
							}, 200);
                                
						} else {
							toggle.setChecked(false);
							mainActivity.showProDialog(13);
						}
					}
				});
				} else if (currentItem.getIndex()==FIT) {
					toggle.setChecked(Preferences.getBoolean("FIT_ENABLED", false));

					toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged (CompoundButton buttonView,
													  boolean isChecked){
							// Turning Fit on only starts the OAuth permission request and does not
							// write FIT_ENABLED. Turning it off writes false and disables Fit for
							// the last signed-in Google account.
							if (isChecked) {
								GoogleFitHelper googleFitHelper = new GoogleFitHelper(getActivity());
								googleFitHelper.requestOAuthPermission();
							} else {
								Preferences.putBoolean("FIT_ENABLED", false);
								 Fitness.getConfigClient(getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()))
										 .disableFit();
							}
						}
					});
				}  else if (currentItem.getIndex()==UNITS) {
					// The toggle shows the inverse of UNITS_METRIC; its listener makes no change.
					toggle.setChecked(!Preferences.getBoolean("UNITS_METRIC", true));
				toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged (CompoundButton buttonView,
							boolean isChecked){
						}
				});
				} else if (currentItem.getIndex()==START_DAY){
					// Checked means Sunday first, so MONDAY_FIRST is stored inverted. For example,
					// checking the toggle writes false and shows the Sunday label. The row text is
					// updated in place, then all settings are synced.
					toggle.setChecked(!Preferences.getBoolean("MONDAY_FIRST", true));
					toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged (CompoundButton buttonView,
								boolean isChecked){
							Preferences.putBoolean("MONDAY_FIRST", !isChecked);
							String weekDay;
							if (!isChecked)
							{
								weekDay = getString(R.string.MondayShort);
							} else {
								weekDay = getString(R.string.SundayShort);
							}
							text.setText(getString(R.string.SettingsWeekStart) + ": " + weekDay);
							mainActivity.syncAllSettings();
						}		
					});
				} else if (currentItem.getIndex() == SCREEN_ALWAYS_ON) {
					toggle.setChecked(Preferences.getBoolean("SCREEN_ALWAYS_ON", false));
					toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged (CompoundButton buttonView,
								boolean isChecked){

							// toggle.isChecked() holds the same value as isChecked here; the wake
							// lock is acquired or released to match it.
							Preferences.putBoolean("SCREEN_ALWAYS_ON", toggle.isChecked());
							if (toggle.isChecked()) {
								MainActivity.aquireWakeLock();
							} else {
								MainActivity.releaseWakeLock();
							}
						}		
					});
				} else if (myListViewItems.indexOf(currentItem)==LOG_IN) {
					if (prefs.getBoolean("LOGGED_IN", false)) {
						text.setText(getString(R.string.log_out));
						if (!Preferences.getBoolean("LOGGED_IN_WITH_FACEBOOK", false)) {
							info.setText(prefs.getString("USER_LOGIN", ""));
						} else {
							info.setText("");
							info.setVisibility(View.GONE);
						}
					} else {
						info.setText("");
						info.setVisibility(View.GONE);
					}
				} else if (myListViewItems.indexOf(currentItem)==WIFI_ONLY) {
					if (prefs.getBoolean("SYNC_WIFI_ONLY", false)) {
						toggle.setChecked(true);
					} else {
						toggle.setChecked(false);
					}
					toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								editor.putBoolean("SYNC_WIFI_ONLY", true);
								// Turning Wi-Fi-only on also resets a per-user flag. For example,
								// login "u1" writes "u1_STOP_FIRST_SYNC" as false.
								editor.putBoolean(prefs.getString("USER_LOGIN", "") + "_STOP_FIRST_SYNC", false);
								editor.commit();
							} else {
								editor.putBoolean("SYNC_WIFI_ONLY", false);
								editor.commit();
							}
						}
					});
					
				} else if (myListViewItems.indexOf(currentItem)==MANUAL_SYNC){
					if (prefs.getBoolean("LOGGED_IN", false)){
								info.setVisibility(View.VISIBLE);
								// The last sync time is read from the per-user key
								// "<login>_LAST_SYNC", falling back to the never-synced text.
								info.setText(getString(R.string.last_sync) + " " + prefs.getString(
										prefs.getString("USER_LOGIN", "") + "_LAST_SYNC",
										getString(R.string.never_synched_before)));
							
					} else {
						info.setVisibility(View.GONE);
					}
				}
			
				// The first item row to be drawn sets DB_INIT to true; after that, this check
				// changes nothing.
				if (Preferences.getBoolean("DB_INIT")) {
	
				} else {
					Preferences.putBoolean("DB_INIT", true);
				}

                // Taps are handled by the inner clickable view rather than the row itself.
                itemView.setClickable(false);
				// Visibility rules apply in order, and later rules override earlier ones. An arrow
				// hides the version and toggle; info and version flags each hide the toggle and
				// show their own view, even if a branch above hid the info line. hideAll hides the
				// whole switch container.
				if (currentItem.getArrowVisible()){
					version.setVisibility(View.GONE);
					toggle.setVisibility(View.GONE);
					arrow_icon.setVisibility(View.VISIBLE);
				} else {
					arrow_icon.setVisibility(View.GONE);
				}
				if (currentItem.getInfoVisible()){
					info.setVisibility(View.VISIBLE);
					toggle.setVisibility(View.GONE);
				} 
				
				if (currentItem.getVerVisible()){
					version.setVisibility(View.VISIBLE);
					toggle.setVisibility(View.GONE);
				} 
				
				if (currentItem.getHideAll()){
					version.setVisibility(View.GONE);
					toggle.setVisibility(View.GONE);
					switchArea.setVisibility(View.GONE);
				}

				// If the toggle is visible, a tap flips it through performClick, which fires its
				// listener. Otherwise the tap goes to onListItemClick with the item at this
				// position.
				clickable.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        if (toggle.getVisibility() == View.VISIBLE) {
                            toggle.performClick();
						} else {
                            onListItemClick(myListViewItems.get(position));
						}
					}
				});
			}
			return itemView;
		}
	}

	private void onSwitch(final int i){
	}

}
