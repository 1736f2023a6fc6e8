/*
 * Splash screen that picks the app's locale and then, after a one-second pause on a background
 * thread, routes on the UI thread to one screen. The route depends on the default shared
 * preferences DB_INIT, USER_LOGIN, LOGGED_IN and LOGIN_COUNT. The choices are the first-run
 * PromoSkipTask, SyncPromoActivity, a LoginScreenFragment in llMainContainer, or MainActivity.
 * Results for request code 2 continue the flow, and each cancel there raises LOGIN_COUNT, so after
 * three the login prompts are skipped. Back either goes to the shown login fragment or opens main.
 */
package com.lannera.point;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.lannera.point.loginscreen.LoginScreenFragment;
import com.lannera.point.loginscreen.task.PromoSkipTask;
import com.lannera.point.util.BlurUtils;
import com.lannera.point.util.LocaleHelper;
import com.lannera.point.util.Logging;
import com.lannera.point.util.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Locale;

public class SplashActivity extends FragmentActivity {

    ImageView splash;
    LinearLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences.initialize(this);
        // requestWindowFeature must run before setContentView, or Android throws when the feature
        // is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // The locale is settled before the rest of onCreate logs or inflates anything that depends
        // on it.
        checkLanguage();

        Logging.debug("L_TEST", "Locale is "+LocaleHelper.getLanguage(this));
        // permitAll turns off StrictMode thread checks, so disk or network work on the main thread
        // is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        splash = findViewById(R.id.ivSplash);
        // Final so the runnable below can read it; this is the same store that onActivityResult
        // updates.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The routing sits in finally, so it is posted to the UI thread even if the one-second
        // sleep is interrupted.
        Thread logoTimer = new Thread() {
            public void run() {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    SplashActivity.this.runOnUiThread(new Runnable() {
                        public void run() {

                            splash.setBackgroundResource(R.drawable.bg_light);
                            // Routing is checked in this order: first-run database setup, then a
                            // missing login name, then the logged-in flag, then expired access.
                            // Each branch ends in exactly one screen. After Back has already gone
                            // on to main, only a first run's database is still made.
                            if (prefs.getBoolean("DB_INIT", false) == false) {
                                // The first-run branch has no isFinishing check, so the database
                                // task runs even after Back has opened main.
                                new PromoSkipTask(SplashActivity.this).execute();
                            } else if (!isFinishing()) {
                                if (prefs.getString("USER_LOGIN", "").equals("")) {
                                    // If we have not been to the login page too many times - go to login page
                                    if (prefs.getInt("LOGIN_COUNT", 0) < 3) {
                                        SyncPromoActivity.start(SplashActivity.this, "Splash", 2, true, true);
                                    } else {
                                        // Otherwise - skip login
                                        goToMain();
                                    }
                                } else {
                                    if (prefs.getBoolean("LOGGED_IN", false) == false) {
                                        // If we have not been to the login page too many times - go to login page
                                        if (prefs.getInt("LOGIN_COUNT", 0) < 3) {
                                            // commitAllowingStateLoss is used because this runs a
                                            // second after onCreate, when state may already be
                                            // saved, and a plain commit() would then throw
                                            // IllegalStateException.
                                            getSupportFragmentManager().beginTransaction()
                                                    .replace(R.id.llMainContainer, LoginScreenFragment.newInstance(1, 0, 0)).commitAllowingStateLoss();
                                        } else {
                                            // Otherwise - skip login
                                            goToMain();
                                        }
                                    } else {
                                        // The 1 and 0 given here match the versionId and shopId
                                        // extras passed to main and the
                                        // LoginScreenFragment.newInstance arguments.
                                        SyncHelper syncHelper = new SyncHelper(SplashActivity.this, 1, 0, "com.pro.fitness.point");
                                        if (syncHelper.getAccessExpired() == true) {
                                            // Clearing LOGGED_IN sends the next launch down the
                                            // not-logged-in branch; commit writes synchronously
                                            // before the fragment is shown.
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putBoolean("LOGGED_IN", false);
                                            editor.commit();
                                            getSupportFragmentManager().beginTransaction()
                                                    .replace(R.id.llMainContainer, LoginScreenFragment.newInstance(1, 0, 0)).commitAllowingStateLoss();
                                        } else {
                                            goToMain();
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        };
        logoTimer.start();
    }

    private void checkLanguage() {
        // The device language is matched against the language_shorts array. If the array held "en"
        // and "fr" and the device were "de", no entry matches and the locale falls back to "en".
        String[] languageShorts = getResources().getStringArray(R.array.language_shorts);
        boolean includes = false;
        for (int i=0; i<languageShorts.length; i++) {
            if (Locale.getDefault().getLanguage().equals(languageShorts[i])) {
                includes = true;
            }
        }
        if (includes) {
            LocaleHelper.onCreate(this, Locale.getDefault().getLanguage());
        } else {
            Logging.debug("L_TEST", "Defaulting to english");
            LocaleHelper.setLocale(this, "en");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 is handled here, and the blur is removed for any result code it
        // returns with.
        if (requestCode == 2) {
            BlurUtils.disableBlur(this);
            if (resultCode == RESULT_OK) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.llMainContainer, LoginScreenFragment.newInstance(1, 0, 0)).commitAllowingStateLoss();
            } else if (resultCode == RESULT_CANCELED) {
                // Increment login
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = prefs.edit();
                // The stored count is read, raised by one and written, so 2 becomes 3 and the next
                // splash skips login. The synchronous commit lets the log line below read the new
                // value.
                editor.putInt("LOGIN_COUNT", prefs.getInt("LOGIN_COUNT", 0)+1);
                editor.commit();
                Logging.debug("TEST", "Incrementing count to "+prefs.getInt("LOGIN_COUNT", 0));

                // A cancel goes on through the same task the first-run branch uses.
                new PromoSkipTask(this).execute();
            }
        }
        // super runs for every request code, including 2, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * finish() takes the splash out of the back stack, so Back from main does not return here.
     * A splash that has already finished opens main no second time.
     */
    public void goToMain() {
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity gets the same version and shop values that SyncHelper and the login
        // fragment receive in onCreate.
        intent.putExtra("versionId", 1);
        intent.putExtra("shopId", 0);
        intent.putExtra("passedPackage", "com.pro.fitness.point");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    private static int getDbVersionFromFile(File dbFile) throws Exception {
        RandomAccessFile file = new RandomAccessFile(dbFile, "r");
        // Database version number at byte location 60
        file.seek(60);
        byte[] buffer = new byte[4];
        file.read(buffer, 0, 4);
        // ByteBuffer reads big-endian by default, so bytes 00 00 00 05 give 5.
        return ByteBuffer.wrap(buffer).getInt();
    }

    private void copyDataBase() throws IOException {

        // DBAdapter is opened and closed before the copy, so its own setup runs before the asset
        // bytes overwrite the file at the database path.
        DBAdapter myDbHelper = new DBAdapter(SplashActivity.this, DBAdapter.DATABASE_VERSION);
        myDbHelper.open();
        myDbHelper.close();
        InputStream myInput = getAssets().open("MyDb");
        String outFileName = getDatabasePath("MyDb").getAbsolutePath();
        OutputStream myOutput = new FileOutputStream(outFileName);
        // read returns -1 at end of stream, which stops the loop. A 2500-byte asset is written as
        // 1024, 1024 and 452 bytes.
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
        try {
            Logging.debug("PREPARE_TEST", "DB VERSION" + getDbVersionFromFile(getDatabasePath("MyDb")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Logging.debug("PREPARE_TEST", "DB VERSION" + getDbVersionFromFile(getDatabasePath("MyDb")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // DB_INIT is set only after the copy finishes, so an IOException thrown earlier leaves it
        // unset.
        Preferences.putBoolean("DB_INIT", true);
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_HOME:
            {
                // Returning true consumes the Home key event; every other key goes to the default
                // handling.
                return true;
            }
            default:
            {
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // With a fragment shown, the first one is cast to LoginScreenFragment and asked to
            // handle Back. true means it consumed the event, and false falls through to the
            // default. With no fragment, or if the list empties between the size check and get(0),
            // main opens instead.
            if (getSupportFragmentManager().getFragments().size() != 0) {
                if (((LoginScreenFragment) getSupportFragmentManager().getFragments().get(0)).onBackPressed() == true) {
                } else {
                    super.onBackPressed();
                }
            } else {
                goToMain();
            }
        } catch (IndexOutOfBoundsException e) {
            goToMain();
        }
    }
}
