/*
 * Pushes the local database file and a snapshot of app preferences to a paired wearable through
 * the Wearable data layer. syncData picks the database file, wraps it in an Asset and starts the
 * task. onPreExecute, on the UI thread, connects a GoogleApiClient for the Wearable API and logs
 * an analytics event; doInBackground builds and submits one urgent data item, and onPostExecute
 * disconnects the client. The item goes through Wearable.getDataClient rather than the client this
 * task connects, and its outcome is only logged by task listeners.
 */
package com.lannera.point.util;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.lannera.point.DBAdapter;
import com.lannera.point.MainActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.UUID;

public class FileSender extends AsyncTask<Void, Void, Void> {
    private Asset asset, prefsAsset;
    private Context context;
    private static final String TAG = "AssetsSender";
    /**
     * Created and connected in onPreExecute and disconnected in onPostExecute; it is null until
     * onPreExecute runs.
     */
    private GoogleApiClient mGoogleAppiClient;

    /**
     * The context must be a MainActivity, because onPreExecute casts it to reach Firebase
     * analytics.
     */
    public FileSender(Asset aAsset, Context aContext) {
        asset = aAsset;
        context = aContext;

    }
    @Override
    protected Void doInBackground(Void... voids) {
        Logging.debug("WEAR_TEST", "Executing background work");
        // sendData only queues the request and returns at once; its result arrives later in the
        // task listeners.
        sendData(asset, prefsAsset);
        return null;
    }

    @Override
    protected void onPreExecute() {
        Logging.debug("WEAR_TEST", "Starting send task");
        Logging.debug("WEAR_TEST", "Test calories" + Preferences.getBoolean("UNITS_CALORIES_KKAL", true));

        // connect() does not block, so the client may still be connecting when doInBackground
        // sends.
        mGoogleAppiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .build();
        mGoogleAppiClient.connect();
        // The event name is WEAR_DB_REQUEST followed by the activity's getFB_ENDING() value, and
        // the bundle tags it as a transfer item.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "WEAR_TRANSFER");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "WEAR_TRANSFER");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "transfer");
        ((MainActivity)context).getFirebaseAnalytics().logEvent("WEAR_DB_REQUEST" + ((MainActivity)context).getFB_ENDING(), bundle);
    }

    @Override
    protected void onPostExecute(Void result) {
        // the data client has taken the request; the connection made for this task is let go
        mGoogleAppiClient.disconnect();
    }

    /**
     * With a null asset nothing is sent; only a log line is written.
     */
    private void sendData(Asset asset, Asset prefs) {
        if (asset != null) {
            // Every send uses the path /ourAppDatabase, so a new item replaces the earlier one at
            // that path instead of adding another.
            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/ourAppDatabase");
            putDataMapRequest.getDataMap().putAsset("database", asset);
            putDataMapRequest.getDataMap().putBoolean("COUNT_CALORIES", Preferences.getBoolean("COUNT_CALORIES"));
            putDataMapRequest.getDataMap().putBoolean("AUTO_COUNTDOWN", Preferences.getBoolean("AUTO_COUNTDOWN"));
            putDataMapRequest.getDataMap().putBoolean("UNITS_WEIGHT_KG", Preferences.getBoolean("UNITS_WEIGHT_KG"));
            putDataMapRequest.getDataMap().putBoolean("UNITS_WEIGHT_LB", Preferences.getBoolean("UNITS_WEIGHT_LB"));
            putDataMapRequest.getDataMap().putBoolean("UNITS_WEIGHT_ST", Preferences.getBoolean("UNITS_WEIGHT_ST"));

            putDataMapRequest.getDataMap().putBoolean("UNITS_METRIC", Preferences.getBoolean("UNITS_METRIC"));
            putDataMapRequest.getDataMap().putBoolean("WORKOUT_OLD_LOGS", Preferences.getBoolean("WORKOUT_OLD_LOGS"));
            putDataMapRequest.getDataMap().putBoolean("WORKOUT_REVERSE_LOGS", Preferences.getBoolean("WORKOUT_REVERSE_LOGS"));
            putDataMapRequest.getDataMap().putBoolean("DARK_THEME", Preferences.getBoolean("DARK_THEME"));
            putDataMapRequest.getDataMap().putBoolean("BREAK_TIME", Preferences.getBoolean("BREAK_TIME"));
            // FIT_ENABLED and SETS_DETECT are read with an explicit false default; the other
            // booleans here use whatever the one-argument getBoolean returns when unset.
            putDataMapRequest.getDataMap().putBoolean("FIT_ENABLED", Preferences.getBoolean("FIT_ENABLED", false));
            putDataMapRequest.getDataMap().putBoolean("SETS_DETECT", Preferences.getBoolean("SETS_DETECT", false));

            putDataMapRequest.getDataMap().putBoolean("UNITS_DISTANCE_KM", Preferences.getBoolean("UNITS_DISTANCE_KM"));
            // Defaults to true when unset, the same default used in the log line of onPreExecute.
            putDataMapRequest.getDataMap().putBoolean("UNITS_CALORIES_KKAL", Preferences.getBoolean("UNITS_CALORIES_KKAL",true));
            Logging.debug("WEAR_TEST", "Calories kcal sent: " + Preferences.getBoolean("UNITS_CALORIES_KKAL",true));
            // 61000 is the value sent when no countdown time is stored.
            putDataMapRequest.getDataMap().putLong("LAST_COUNTDOWN_TIME", Preferences.getLong("LAST_COUNTDOWN_TIME", 61000));
            putDataMapRequest.getDataMap().putFloat("LAST_WEIGHT", Preferences.getFloat("LAST_WEIGHT"));
            //отправка языка
            String lang = LocaleHelper.getLanguage(context);
            putDataMapRequest.getDataMap().putString("locale", lang);

            // отправляем время и тип актуальной подписки
            String subValidUntil = Preferences.getString("SUBSCRIPTION_VALID_UNTIL", "");
            // Both subscription values are sent exactly as stored, with no decoding, or as an
            // empty string when absent.
            putDataMapRequest.getDataMap().putString("SUBSCRIPTION_VALID_UNTIL", subValidUntil);
            String subType = Preferences.getString("SUBSCRIPTION_TYPE", "");
            putDataMapRequest.getDataMap().putString("SUBSCRIPTION_TYPE", subType);

            // A fresh random UUID makes each item differ from the last one, so the data layer
            // reports a change even when the database and preferences are the same.
            putDataMapRequest.getDataMap().putString("wear_dummy", UUID.randomUUID().toString());

            PutDataRequest request = putDataMapRequest.asPutDataRequest();
            // Urgent items are delivered to the wearable right away instead of being batched.
            request.setUrgent();

            Task<DataItem> dataItemTask = Wearable.getDataClient(context).putDataItem(request);

            // Listeners added without an executor run on the main thread.
            dataItemTask.addOnCompleteListener(new OnCompleteListener<DataItem>() {
                @Override
                public void onComplete(Task<DataItem> task) {
                    // getResult() throws on a failed task; failures are logged by the failure listener
                    if (task.isSuccessful())
                        Logging.debug("WEAR_TEST", "onResult result:" + task.getResult().toString());
                }
            });
            dataItemTask.addOnSuccessListener(new OnSuccessListener<DataItem>() {
                @Override
                public void onSuccess(DataItem dataItem) {
                    Logging.debug("WEAR_TEST", "Success sending data");
                }
            });
            dataItemTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Logging.debug("WEAR_TEST", "Sending database failed");
                    Logging.debug("WEAR_TEST", e.getLocalizedMessage());
                }
            });
        } else
            Logging.debug("WEAR_TEST", "Asset is null");
    }

    /**
     * Must be called on the UI thread, since AsyncTask.execute requires it, and ctx must be a
     * MainActivity. When USER_LOGIN is non-empty, its value is used as the database file name in
     * place of DBAdapter.DATABASE_NAME.
     */
    public static void syncData(Context ctx)
    {
        String DATABASE = DBAdapter.DATABASE_NAME;
        if(!Preferences.getString("USER_LOGIN").equals(""))
            DATABASE = Preferences.getString("USER_LOGIN");
        File file = ctx.getDatabasePath (DATABASE);

        String path = file.getPath();
        // new File(path) names the same file as file; the asset refers to it by URI instead of
        // holding its bytes.
        Asset asset = Asset.createFromUri(Uri.fromFile(new File(path)));
        new FileSender(asset, ctx).execute();
    }
}
