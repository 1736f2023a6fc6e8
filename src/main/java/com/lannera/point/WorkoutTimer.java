package com.lannera.point;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lannera.point.util.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The workout timer: counts up from its start and tells its delegates the elapsed time as HH:MM:SS
 * once a second. Like Timer, all its state is static and shared.
 */
public class WorkoutTimer {

	public interface WorkoutTimerDelegate {
		void onWorkoutTimerUpdate(String time);
		void onWorkoutTimerStop();
	}

	private static final List<WorkoutTimerDelegate> delegates = new ArrayList<WorkoutTimerDelegate>();
	private static Handler handler;
	private static long startTime;
	private static boolean isRunning = false;

	private static final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!isRunning) {
				return;
			}
			String time = getCurrentTimeString();
			for (WorkoutTimerDelegate d : new ArrayList<WorkoutTimerDelegate>(delegates)) {
				d.onWorkoutTimerUpdate(time);
			}
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * Starts counting from startMillis (0 is now) with elapsedMillis already counted. The set
	 * durations LogView stores are measured from now on.
	 */
	public static void launch(long startMillis, Activity activity, long elapsedMillis) {
		if (handler != null) {
			handler.removeCallbacks(tick);
		}
		handler = new Handler(Looper.getMainLooper());
		long now = System.currentTimeMillis();
		startTime = (startMillis == 0L ? now : startMillis) - elapsedMillis;
		isRunning = true;
		Preferences.putLong("CURRENT_LOG_TIMER_OFFSET", now);
		handler.post(tick);
	}

	public static void stop() {
		if (handler != null) {
			handler.removeCallbacks(tick);
		}
		isRunning = false;
		for (WorkoutTimerDelegate d : new ArrayList<WorkoutTimerDelegate>(delegates)) {
			d.onWorkoutTimerStop();
		}
	}

	public static boolean isRunning() {
		return isRunning;
	}

	/** The elapsed time as HH:MM:SS. */
	public static String getCurrentTimeString() {
		return formatTime(Math.max(0L, System.currentTimeMillis() - startTime));
	}

	/** A time in ms as HH:MM:SS, 3723000 ms as "01:02:03". */
	public static String formatTime(long millis) {
		return String.format(Locale.US, "%02d:%02d:%02d",
				TimeUnit.MILLISECONDS.toHours(millis),
				TimeUnit.MILLISECONDS.toMinutes(millis) % 60,
				TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
	}

	public static void setDelegate(WorkoutTimerDelegate delegate) {
		delegates.add(delegate);
	}

	public static void removeDelegate(WorkoutTimerDelegate delegate) {
		delegates.remove(delegate);
	}
}
