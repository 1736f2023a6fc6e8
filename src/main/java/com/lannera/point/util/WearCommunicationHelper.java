package com.lannera.point.util;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * Talks to the watch app over the Wearable data layer: the settings it uses, the break and
 * workout timers, and the database queries queued in WEAR_TRANSFER and WEAR_TRANSFER_EXERCISES.
 * Every call also notes in WEAR_APP_CONNECTED whether a watch is connected.
 */
public class WearCommunicationHelper {

	private static final Executor DIRECT = new Executor() {
		@Override
		public void execute(Runnable runnable) {
			runnable.run();
		}
	};

	private static WearCommunicationHelper instance;

	private final Context context;

	public static WearCommunicationHelper getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new WearCommunicationHelper(context);
		}
		return instance;
	}

	public WearCommunicationHelper(Context context) {
		this.context = context.getApplicationContext();
		checkConnection();
	}

	private void checkConnection() {
		Wearable.getNodeClient(context).getConnectedNodes().addOnSuccessListener(DIRECT, new OnSuccessListener<List<Node>>() {
			@Override
			public void onSuccess(List<Node> nodes) {
				Preferences.putBoolean("WEAR_APP_CONNECTED", !nodes.isEmpty());
			}
		});
	}

	/** The settings the watch app uses. */
	public void sendSettings() {
		PutDataMapRequest request = PutDataMapRequest.create("/settings");
		DataMap map = request.getDataMap();
		for (String key : new String[]{"COUNT_CALORIES", "AUTO_COUNTDOWN", "UNITS_WEIGHT_LB", "UNITS_WEIGHT_ST",
				"WORKOUT_OLD_LOGS", "WORKOUT_REVERSE_LOGS", "DARK_THEME", "BREAK_TIME", "FIT_ENABLED", "SETS_DETECT"}) {
			map.putBoolean(key, Preferences.getBoolean(key));
		}
		// as the rest of the app reads them: kg, metric, km and kcal unless set otherwise
		for (String key : new String[]{"UNITS_WEIGHT_KG", "UNITS_METRIC", "UNITS_DISTANCE_KM", "UNITS_CALORIES_KKAL"}) {
			map.putBoolean(key, Preferences.getBoolean(key, true));
		}
		map.putLong("LAST_COUNTDOWN_TIME", Preferences.getLong("LAST_COUNTDOWN_TIME", 61000));
		map.putFloat("LAST_WEIGHT", Preferences.getFloat("LAST_WEIGHT"));
		map.putString("locale", LocaleHelper.getLanguage(context));
		map.putString("SUBSCRIPTION_VALID_UNTIL", Preferences.getString("SUBSCRIPTION_VALID_UNTIL", ""));
		map.putString("SUBSCRIPTION_TYPE", Preferences.getString("SUBSCRIPTION_TYPE", ""));
		put(request, null);
	}

	/** The running break timer: its start and length in ms; start -11111 stops it. */
	public void sendPauseTimer(long startMillis, long lengthMillis) {
		PutDataMapRequest request = PutDataMapRequest.create("/pause_timer");
		request.getDataMap().putLong("start", startMillis);
		request.getDataMap().putLong("length", lengthMillis);
		put(request, null);
	}

	/** The running workout timer's start in ms; 0 stops it. */
	public void sendWorkoutTimer(long startMillis) {
		PutDataMapRequest request = PutDataMapRequest.create("/workout_timer");
		request.getDataMap().putLong("start", startMillis);
		put(request, null);
	}

	/** Hands the queued queries (WEAR_TRANSFER) to the watch under path and key, then unqueues them. */
	public void sendQueries(String path, String key) {
		sendQuerySet("WEAR_TRANSFER", path, key);
	}

	/** As sendQueries for the exercise queries (WEAR_TRANSFER_EXERCISES). */
	public void sendExerciseQueries(String path, String key) {
		sendQuerySet("WEAR_TRANSFER_EXERCISES", path, key);
	}

	private void sendQuerySet(final String setKey, String path, String key) {
		final ArrayList<String> queries = new ArrayList<String>(Preferences.getStringSet(setKey));
		if (queries.isEmpty()) {
			return;
		}
		PutDataMapRequest request = PutDataMapRequest.create(path);
		request.getDataMap().putStringArrayList(key, queries);
		put(request, new Runnable() {
			@Override
			public void run() {
				// queries queued while this one was sent stay for the next transfer
				Set<String> left = Preferences.getStringSet(setKey);
				left.removeAll(queries);
				Preferences.putStringSet(setKey, left);
			}
		});
	}

	private void put(PutDataMapRequest request, final Runnable onSent) {
		checkConnection();
		// The data layer only tells the watch about changed items; a fresh value makes each put a change.
		request.getDataMap().putString("wear_dummy", UUID.randomUUID().toString());
		Wearable.getDataClient(context).putDataItem(request.asPutDataRequest().setUrgent())
				.addOnSuccessListener(DIRECT, new OnSuccessListener<DataItem>() {
					@Override
					public void onSuccess(DataItem dataItem) {
						Logging.debug("WEAR_TEST", "Sent " + dataItem.getUri());
						if (onSent != null) {
							onSent.run();
						}
					}
				})
				.addOnFailureListener(DIRECT, new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						Logging.debug("WEAR_TEST", "Sending failed: " + e.getMessage());
					}
				});
	}
}
