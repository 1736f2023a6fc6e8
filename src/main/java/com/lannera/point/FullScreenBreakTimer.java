/*
 * Runs a full-screen break countdown for one workout, started through start() and kept awake by a
 * screen wake lock taken in onCreate, dropped in onPause and taken again in onResume. The
 * countdown itself lives in the static Timer, which this activity registers with as delegate in
 * onStart and which reports back through onTimerUpdate and onTimerStop. The break length is held
 * in the time field: it starts from the LAST_COUNTDOWN_TIME preference or, when BREAK_TIME is on,
 * from the workout's stored break value. It can be moved in 15-second steps while the timer is
 * idle. Every change, and every pause, writes the length back to preferences and the database and
 * adds a sync journal row.
 */
package com.lannera.point;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lannera.point.util.Logging;
import com.lannera.point.util.Preferences;
import com.lannera.point.util.StyleHelper;
import com.lannera.point.util.WearCommunicationHelper;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenBreakTimer extends FragmentActivity implements Timer.TimerDelegate {

    /**
     * Formats the sync timestamp passed to getAllWorkoutDataForSync; onCreate switches it to UTC
     * before any save can run.
     */
    SimpleDateFormat syncDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.ENGLISH);
    private CircularProgressBar progress;
    /**
     * Break length in milliseconds, one second longer than the time shown, because formatTime
     * subtracts 1000: 61000 displays as 01:00.
     */
    private long time = 61000;
    private Button minus;
    private Button plus;
    private TextView wholeTime;
    private TextView name;
    private TextView updatedTime;
    private Button start;
    private long workoutId;
    private String workoutName;
    private String exerciseName;
    private DBAdapter myDBAdapter;
    private PowerManager.WakeLock wakeLock;
    private StyleHelper mStyleHelper;

    /**
     * Launches the screen for a result; the three extras are read back unchecked in onCreate.
     */
    public static void start(Activity context, long workoutId, int requestCode,
                             String workoutName,
                             String exerciseName) {
        Intent intent = new Intent(context, FullScreenBreakTimer.class);
        intent.putExtra("workoutId", workoutId);
        intent.putExtra("workoutName", workoutName);
        intent.putExtra("exerciseName", exerciseName);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or the views inflate
        // with the default theme.
        mStyleHelper = new StyleHelper(this);
        if (mStyleHelper.isDarkTheme()) {
            setTheme(R.style.AppThemeDark);
        }
        super.onCreate(savedInstanceState);
        PowerManager powerManager = (PowerManager) getSystemService(
                POWER_SERVICE);
        // A full wake lock keeps the screen on while the break counts down; ON_AFTER_RELEASE lets
        // it stay lit for a while after onPause releases the lock.
        wakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ON_AFTER_RELEASE
                , "FP_WAKELOCK");
        syncDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        setContentView(R.layout.fullscreen_breaktimer);
        boolean isDarkTheme = Preferences.getBoolean("DARK_THEME", false);
        if (isDarkTheme) {
            getWindow().getDecorView().setBackgroundColor(Color.parseColor("#333333"));
        } else {
            getWindow().getDecorView().setBackgroundColor(Color.parseColor("#e8e8e8"));
        }
        LinearLayout llMainLayout = findViewById(R.id.llFSMainLayout);
        llMainLayout.setBackgroundColor(mStyleHelper.getMainBackgroundColor());
        Bundle extras = getIntent().getExtras();
        // getExtras() is expected to be non-null, which start() guarantees; a missing workoutId
        // reads as 0.
        workoutId = extras.getLong("workoutId");
        workoutName = extras.getString("workoutName");
        exerciseName = extras.getString("exerciseName");

        // Must exist before setUpInterface, because getStartTime reads the stored break value
        // through it.
        myDBAdapter = new DBAdapter(this);

        setUpInterface();
        setUpListeners();
        aquireWakeLock();
    }

    private void aquireWakeLock() {
        wakeLock.acquire();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock released in onPause is taken again when the screen comes back.
        if (!wakeLock.isHeld()) {
            aquireWakeLock();
        }
    }

    private void releaseWakeLock() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Returns the value to display and, as a side effect, sets the time field to the configured
     * break length. While Timer runs it also writes that length to wholeTime, so wholeTime must
     * already be bound, and it returns the remaining time instead of the length.
     */
    private long getStartTime() {
        long time = 61000;

        boolean individualBreaktime = Preferences.getBoolean("BREAK_TIME");
        long lastCDTime = Preferences.getLong("LAST_COUNTDOWN_TIME", time);
        Logging.debug("TEST", "Last CD time is " + lastCDTime);
        if (individualBreaktime) {
            Logging.debug("TEST", "Individual break time is activated");
            long EBTime = myDBAdapter.getLastBreakTimer(workoutId);
            String EBtimeString = String.valueOf(EBTime);
            // stored value may hold two times joined by "4444"; the first one is used here
            if (EBtimeString.contains("4444")) {
                // Example: a stored 900004444120000 has its first "4444" at index 5, so EBTime
                // becomes 90000.
                EBTime = Long.parseLong(EBtimeString.substring(0, EBtimeString.indexOf("4444")));
            }
            // A stored value of -1 leaves the preference value in place.
            if (EBTime != -1) {
                lastCDTime = EBTime;
            }
        }
        time = lastCDTime;

        if (Timer.isRunning()) {
            wholeTime.setText(formatTime(time));
            this.time = time;
            return Timer.getTimeLeft();
        }
        this.time = time;
        return time;
    }

    private void setUpInterface() {
        wholeTime = findViewById(R.id.tvFSTimerWholeTime);
        wholeTime.setTextColor(mStyleHelper.getSecondaryTextColor());
        mStyleHelper.setTextViewStyle(wholeTime, 30, 3);

        updatedTime = findViewById(R.id.tvFSTimerUpdatedTime);
        updatedTime.setTextColor(mStyleHelper.getPrimaryTextColor());
        mStyleHelper.setTextViewStyle(updatedTime, 70, 3);

        name = findViewById(R.id.tvFSTimerName);
        name.setText(exerciseName);
        mStyleHelper.setTextViewStyle(name, 24, 0);
        name.setTextColor(mStyleHelper.getPrimaryTextColor());

        minus = findViewById(R.id.bFSTimerMinus);
        minus.setTextColor(mStyleHelper.getOrangeColor());
        mStyleHelper.setButtonStyle(minus, 20, 0);

        plus = findViewById(R.id.bFSTimerPlus);
        plus.setTextColor(mStyleHelper.getOrangeColor());
        mStyleHelper.setButtonStyle(plus, 20, 0);
        start = findViewById(R.id.bFSTimerStart);
        mStyleHelper.setButtonStyle(start, 20, 0);
        start.setTextColor(mStyleHelper.getOrangeColor());

        // When no countdown is running, both labels show the full length. When one is running,
        // updatedTime shows the time left, because getStartTime then returns Timer.getTimeLeft().
        if (!Timer.isRunning()) {
            wholeTime.setText(formatTime(getStartTime()));
        } else {
            start.setText(getString(R.string.Stop));
        }
        updatedTime.setText(formatTime(getStartTime()));

        minus.setText("-15 " + getString(R.string.SecondsShort));
        plus.setText("+15 " + getString(R.string.SecondsShort));

        progress = findViewById(R.id.pbFSprogress);
        // The maximum becomes the break length in milliseconds, so the milliseconds-left values
        // given to setProgress in onTimerUpdate empty the bar in proportion.
        progress.setProgress(progress.getProgressMax());
        progress.setProgressMax(time);
    }

    // set up button function listeners
    private void setUpListeners() {
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Timer.isRunning()) {
                    // Passes the current wall-clock time and the break length to the wear helper
                    // before the local countdown starts.
                    WearCommunicationHelper.getInstance(FullScreenBreakTimer.this).sendPauseTimer
                            (Calendar.getInstance()
                                    .getTimeInMillis(), time);
                    Timer.launch(time, FullScreenBreakTimer.this);
                    start.setText(getString(R.string.Stop));
                } else {
                    // After stopping, getStartTime reloads the length from preferences and the
                    // database, so both labels reset to the full break.
                    Timer.stop();
                    wholeTime.setText(formatTime(getStartTime()));
                    updatedTime.setText(formatTime(getStartTime()));
                    progress.setProgress(progress.getProgressMax());
                    start.setText(getString(R.string.Start));
                }
            }
        });

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Timer.isRunning()) {
                    return;
                }
                // Changes are allowed only while idle; for example 61000 becomes 76000, shown as
                // 01:15.
                time += 15000;
                wholeTime.setText(formatTime(time));
                updatedTime.setText(formatTime(time));
                progress.setProgressMax(time);
                progress.setProgress(progress.getProgressMax());

                saveLastBreaktimer(time);
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Timer.isRunning()) {
                    return;
                }
                // The length must stay above 16000, so 31000 can drop to 16000 (00:15), but 16000
                // cannot drop further.
                if (time - 16000 <= 0) {
                    return;
                }

                time -= 15000;
                wholeTime.setText(formatTime(time));
                updatedTime.setText(formatTime(time));
                progress.setProgressMax(time);
                progress.setProgress(progress.getProgressMax());

                saveLastBreaktimer(time);
            }
        });
    }

    @Override
    public void onTimerUpdate(String formattedTime) {
        // The formatted string from Timer is ignored; the label and bar are built from the
        // milliseconds left.
        long timeLeft = Timer.getTimeLeft();

        progress.setProgress(timeLeft);

        updatedTime.setText(formatTimeRunning(timeLeft));
    }

    @Override
    public void onTimerStop() {
        // Copies the full length back from wholeTime, so the labels match again after the
        // countdown ends.
        updatedTime.setText(wholeTime.getText());
        start.setText(getString(R.string.Start));
        progress.setProgress(progress.getProgressMax());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Taking over as delegate lets a countdown that is already running report to this
        // instance; the labels and bar are then brought in line with its current state.
        Timer.setDelegate(this);
        if (Timer.isRunning()) {
            onTimerUpdate(Timer.getFormattedTime());
        } else {
            onTimerStop();
        }
    }

    /**
     * Subtracts one second before splitting into minutes and seconds: 76000 becomes 75000 and then
     * 01:15. Minutes wrap at 60, so whole hours are dropped.
     */
    private String formatTime(long time) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(time - 1000) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(time - 1000) % TimeUnit.MINUTES.toSeconds(1)
        );
    }

    /**
     * Formats a running countdown without the one-second offset, so 45000 ms left shows as 00:45.
     */
    private String formatTimeRunning(long time) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(time) % TimeUnit.MINUTES.toSeconds(1)
        );
    }

    /**
     * Saves the break length to preferences, then to the workout row in the database, and then
     * queues a sync journal entry built from the workout data. Any exception is printed and
     * swallowed, so neither the buttons nor onPause fail because of it.
     */
    private void saveLastBreaktimer(long time) {
        Preferences.putLong("LAST_COUNTDOWN_TIME", time);
        try {
            long EBTime = myDBAdapter.getLastBreakTimer(workoutId);
            myDBAdapter.open();
            String EBtimeString = String.valueOf(EBTime);
            // keep the second stored time when the value holds two times joined by "4444"
            if (EBtimeString.contains("4444")) {
                // Example: with a stored 900004444120000 and a new time of 105000, ext is 120000
                // and the saved value becomes 1050004444120000.
                String ext = EBtimeString.substring(EBtimeString.indexOf("4444") + 4);
                Logging.debug("TIMER_TEST", "Time is " + time);
                // The new time replaces the first part and the second stored part is kept.
                EBTime = Long.parseLong(time + "4444" + ext);
                Logging.debug("TIMER_TEST", "EBT is " + ext + " final time is " + EBTime);
            } else {
                EBTime = time;
            }
            myDBAdapter.saveLastBreakTimer(workoutId, EBTime, workoutName, true);
            // The snapshot is taken after the new value is saved, so the journal row carries the
            // updated break time, stamped with the current UTC time.
            JSONObject jAllData =
                    myDBAdapter.getAllWorkoutDataForSync(workoutName, syncDateFormat.format(new
                            Date()), null);
            try {
                // The journal row is keyed by the id inside the snapshot's "object" entry; a
                // JSONException skips only this insert.
                myDBAdapter.insertJournalRow(jAllData.toString(), jAllData.getJSONObject
                        ("object").getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            myDBAdapter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // The current length is saved on every pause, even when unchanged, and before the wake
        // lock is given up.
        saveLastBreaktimer(time);
        releaseWakeLock();
        super.onPause();
    }
}
