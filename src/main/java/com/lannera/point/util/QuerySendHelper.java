/*
 * Turns local database changes into SQL text (inserts, updates and deletes on the workout,
 * exercise and logs tables) and queues that text in persisted preference string sets for transfer
 * to a connected wear app. Every public builder funnels into one of three queueing methods:
 * addQuery and addMultipleQueries share the "WEAR_TRANSFER" set, while addQueryExercise uses
 * "WEAR_TRANSFER_EXERCISES". All three drop the query when the wear app is not connected or when a
 * first sync is running. Only addQuery and addQueryExercise start a background QueryTask, and only
 * while no sync is running; that task hands the matching queue to WearCommunicationHelper.
 */
package com.lannera.point.util;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.lannera.point.DBAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Helping class to manage WearCommunicationHelper
 */
public class QuerySendHelper {

    //region insert strings
    private static final String INSERT_WORKOUT = "INSERT INTO 'workout' ('workout_name', 'workout_order_nr', " +
                                                                         "'workout_description', 'workout_uuid', " +
                                                                         "'workout_created_at', 'workout_updated_at') VALUES";
    /**
     * Workout rows and their exercise rows live in the same workout table, so this prefix inserts
     * into 'workout' too and names only the columns an exercise row fills; the VALUES tuple built
     * in insertWorkoutExercise must keep this exact column order.
     */
    private static final String INSERT_WORKOUT_EXERCISE = "INSERT INTO 'workout' ('workout_exercise_name', 'exercise_musclegroup', " +
                                                                                  "'exercise_id', 'target_set_nr', " +
                                                                                  "'target_reps_nr', 'workout_order_nr', " +
                                                                                  "'workout_superset', 'workout_updated_at', " +
                                                                                  "'workout_created_at', 'workout_id', " +
                                                                                  "'workout_uuid') VALUES";
    /**
     * Separator rows also go into 'workout' and set is_separator, which insertWorkoutSeparator
     * always fills with the literal 1.
     */
    private static final String INSERT_WORKOUT_SEPARATOR = "INSERT INTO 'workout' ('workout_exercise_name', 'is_separator', " +
                                                                                   "'exercise_musclegroup', 'exercise_id', " +
                                                                                   "'workout_order_nr', 'workout_description', " +
                                                                                   "'workout_updated_at', 'workout_created_at', " +
                                                                                   "'workout_uuid') VALUES";
    /**
     * Seventeen columns; insertLog appends its values in this exact order, so adding or moving a
     * column here needs the same change there.
     */
    private static final String INSERT_LOGS = "INSERT INTO 'logs' ('log_date', 'log_exercise_name', 'log_workout_name', " +
                                                                   "'set_nr', 'weight', " +
                                                                   "'reps', 'notes', 'log_exercise_musclegroup', " +
                                                                   "'log_exercise_id', 'log_update_exercise_id', " +
                                                                   "'log_calories', 'log_workout_time', 'log_superset', " +
                                                                   "'log_id', 'log_uuid', " +
                                                                   "'log_created_at', 'log_updated_at') VALUES";
    /**
     * Twelve columns, matched one to one by the value tuple in insertExercise; exercise_id is the
     * only value written unquoted.
     */
    private static final String INSERT_EXERCISES = "INSERT INTO 'exercise' ('exercise_id', 'exercise_name', 'exercise_musclegroup', " +
                                                                           "'exercise_muscle', 'exercise_secondary_muscle', 'exercise_icon', " +
                                                                           "'exercise_image', 'exercise_has_third', " +
                                                                           "'exercise_description', 'exercise_uuid', " +
                                                                           "'exercise_updated_at', 'exercise_created_at') VALUES";
    //endregion

    public static final String DELETE = "DELETE FROM ";
    /**
     * These public prefixes end with the table name and SET (or FROM for DELETE), so callers
     * append the assignments and a WHERE clause.
     */
    public static final String UPDATE_WORKOUT = "UPDATE workout SET ";
    public static final String UPDATE_EXERCISE = "UPDATE exercise SET ";
    public static final String UPDATE_LOG = "UPDATE logs SET ";

    /**
     * Context used to start the queued tasks and to open DBAdapter in addExercisesBatch.
     */
    private Context context;

    private static QuerySendHelper instance = null;

    /**
     * Lazily creates the shared instance on the first call; later calls return that same object
     * whatever context they pass.
     */
    public static QuerySendHelper getInstance(Context context) {
        if (instance == null) {
            instance = new QuerySendHelper(context);
        }
        return instance;
    }

    public QuerySendHelper(Context context) {
        this.context = context;
    }

    /**
     * Background task that asks WearCommunicationHelper to send either the exercise queue or the
     * general queue; isExercise, fixed at construction, picks which.
     */
    private class QueryTask extends AsyncTask {

        private Context context;
        boolean isExercise;

        public QueryTask(Context context, boolean isExercise) {
            this.context = context;
            this.isExercise = isExercise;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            if(isExercise){
                // Each run builds a fresh path of the form /transfer_ plus a random UUID, so two
                // tasks started close together use different paths.
                WearCommunicationHelper.getInstance(context).sendExerciseQueries("/transfer_" + UUID.randomUUID().toString(), "q");
            }else {
                WearCommunicationHelper.getInstance(context).sendQueries("/transfer_" + UUID.randomUUID().toString(), "q");
            }
            return null;
        }
    }

    /**
     * Run query task in order to send all queries to the WearCommunicationHelper
     */
    public void startQueryTask() {
        // Each call creates and starts a new task.
        new QueryTask(context, false).execute();
    }

    /**
     * Same as startQueryTask but for the exercise queue kept in WEAR_TRANSFER_EXERCISES.
     */
    public void startExerciseQueryTask() {
        new QueryTask(context, true).execute();
    }

    /**
     * Adds query to queries set in memory.
     */
    private void addQuery(String query) {
        // Both sync flags are logged before any check, so a dropped query can be traced in the
        // log.
        Logging.debug("WEAR_TEST", "Adding query with sync running " + Preferences.getBoolean("SYNC_RUNNING", false));
        Logging.debug("WEAR_TEST", "Adding query on first sync " + Preferences.getBoolean("FIRST_SYNC", false));
        // Without a connected wear app the query is discarded, not kept for later.
        if(!Preferences.getBoolean("WEAR_APP_CONNECTED")){
            Logging.debug("WEAR_TEST", "Wear app not connected, abort");
            return;
        }
        // A running sync that is not the first sync still lets the query be queued below.
        if (Preferences.getBoolean("SYNC_RUNNING", false) && Preferences.getBoolean("FIRST_SYNC", false)) {
            // prevent other updates while the first sync is running
            return;
        }
        // Read, add, write back: the set is stored whole, and being a Set it keeps an identical
        // query string only once, so two equal updates queued before a send go out once.
        Set<String> wearTransfer = Preferences.getStringSet("WEAR_TRANSFER");
        wearTransfer.add(query);
        Preferences.putStringSet("WEAR_TRANSFER", wearTransfer);
        if (!Preferences.getBoolean("SYNC_RUNNING", false)) {
            // if there is no sync running we should send the queries, otherwise just prepare the transfer
            startQueryTask();
        }
        Logging.debug("WEAR_TEST", "QuerySendHelper sends query:\n" + query);
    }

    /**
     * Same gating as addQuery, but queues into WEAR_TRANSFER_EXERCISES and starts the exercise
     * task; exercise inserts, exercise updates and addBatch queries come through here.
     */
    private void addQueryExercise(String query) {
        if(!Preferences.getBoolean("WEAR_APP_CONNECTED")){
            Logging.debug("WEAR_TEST", "Wear app not connected, abort");
            return;
        }
        if (Preferences.getBoolean("SYNC_RUNNING", false) && Preferences.getBoolean("FIRST_SYNC", false)) {
            // prevent other updates while the first sync is running
            return;
        }
        Set<String> wearTransfer = Preferences.getStringSet("WEAR_TRANSFER_EXERCISES");
        wearTransfer.add(query);
        Preferences.putStringSet("WEAR_TRANSFER_EXERCISES", wearTransfer);
        if (!Preferences.getBoolean("SYNC_RUNNING", false)) {
            // if there is no sync running we should send the queries, otherwise just prepare the transfer
            startExerciseQueryTask();
        } else {
            // Nothing is lost here: the query is already stored in the set above and waits for a
            // later send.
            Logging.debug("WEAR_SYNC_TEST", "Adding batch, sync is running, prevent task");
        }
        // Only the first 100 characters are logged, so a long batch does not flood the log;
        // Math.min keeps substring in range for shorter queries.
        Logging.debug("WEAR_TEST", "QuerySendHelper sends query(first 100 chars):\n" + query.substring(0, Math.min(100, query.length())));
    }

    /**
     * Adds query to queries set in memory
     */
    private void addMultipleQueries(String query) {
        // Unlike addQuery this never starts a send task: queued reorderings and workout exercise
        // inserts wait in WEAR_TRANSFER until a later addQuery or startQueryTask call sends them.
        if(!Preferences.getBoolean("WEAR_APP_CONNECTED")){
            Logging.debug("WEAR_TEST", "Wear app not connected, abort");
            return;
        }
        if (Preferences.getBoolean("SYNC_RUNNING", false) && Preferences.getBoolean("FIRST_SYNC", false)) {
            // prevent other updates while the first sync is running
            return;
        }
        Set<String> wearTransfer = Preferences.getStringSet("WEAR_TRANSFER");
        wearTransfer.add(query);
        Preferences.putStringSet("WEAR_TRANSFER", wearTransfer);
        Logging.debug("WEAR_TEST", "QuerySendHelper sends query:\n" + query);
    }

    /*
     * Insert Exercise
     */
    public void insertExercise(long id, String name, String group, String muscle, String second_muscle,
                               String icon, String image, String hasThird, String description,
                               String uuid, String createdUpated) {
        // createdUpated fills both exercise_updated_at and exercise_created_at; text values go
        // between single quotes exactly as given, so any quote inside them must already be
        // doubled, as addExercisesBatch does.
        addQueryExercise(INSERT_EXERCISES + "(" + id
                + ", '" + name
                + "', '" + group
                + "', '" + muscle
                + "', '" + second_muscle
                + "', '" + icon
                + "', '" + image
                + "', '" + hasThird
                + "', '" + description
                + "', '" + uuid
                + "', '" + createdUpated
                + "', '" + createdUpated + "')");
    }

    /*
     * Insert Log
     */
    public void insertLog(long id, String date, String name, String workoutName, int setNumber, float weight, float reps,
                          String notes, String exerciseGroup, long exerciseId, long updateExerciseId,
                          float calories, long seconds, boolean superset, String logOrderId, String uuid, String createdUpated) {
        // superset is written as 1 or 0 here, while updateLog writes the text 'true' or 'false';
        // floats print in Java form, e.g. weight 82.5f gives 82.5, and createdUpated fills both
        // timestamp columns.
        addQuery(INSERT_LOGS + "('" + date
                + "', '" + name
                + "', '" + workoutName
                + "', " + setNumber
                + ", " + weight
                + ", " + reps
                + ", '" + notes
                + "', '" + exerciseGroup
                + "', " + exerciseId
                + ", " + updateExerciseId
                + ", " + calories
                + ", " + seconds
                + ", " + (superset ? 1 : 0)
                + ", " + id
                + ", '" + uuid
                + "', '" + createdUpated
                + "', '" + createdUpated + "')");
    }

    /*
     * Insert Workout Exercise
     */
    public void insertWorkoutExercise(long id, String uuid, String name, String exercise_group, long exerciseId,
                                      String setNumber, String repNumber, int orderNumber, int superset,
                                      String createdUpdated) {
        // Null set or rep targets become empty strings, order -1 becomes 1111, and superset is
        // written as quoted text, e.g. 2 gives 'true' and 0 gives 'false'; it goes through
        // addMultipleQueries, so nothing is sent until a later call starts the task.
        addMultipleQueries(INSERT_WORKOUT_EXERCISE + "('" + name
                + "', '" + exercise_group
                + "', " + exerciseId
                + ", '" + (setNumber == null ? "" : setNumber)
                + "', '" + (repNumber == null ? "" : repNumber)
                + "', " + (orderNumber == -1 ? 1111 : orderNumber)
                + ", '" + (superset != 0)
                + "', '" + createdUpdated
                + "', '" + createdUpdated
                + "', " + id
                + ", '" + uuid + "')");
    }

    /*
     * Insert Workout Separator
     */
    public void insertWorkoutSeparator(String uuid, String name, String exercise_group, long exerciseId,
                                       String description, int orderNumber, int superset, String createdUpdated) {
        // is_separator is always 1 here, and order -1 becomes 1111 as in the other workout
        // inserts.
        addQuery(INSERT_WORKOUT_SEPARATOR + "('" + name
                + "', " + 1
                + ", '" + exercise_group
                + "', " + exerciseId
                + ", " + (orderNumber == -1 ? 1111 : orderNumber)
                + ", '" + description
                + "', '" + createdUpdated
                + "', '" + createdUpdated
                + "', '" + uuid + "')");
    }

    /**
     * Insert Workout
     */
    public void insertWorkout(String uuid, String name, int orderNumber, String description,
                              String createdUpdated) {
        // Order -1 is replaced by 1111, e.g. orderNumber -1 is sent as 1111 while 3 stays 3; the
        // same timestamp fills both created and updated columns.
        addQuery(INSERT_WORKOUT + "('" + name
                + "', " + (orderNumber == -1 ? 1111 : orderNumber)
                + ", '" + description
                + "', '" + uuid
                + "', '" + createdUpdated
                + "', '" + createdUpdated + "')");
    }

    /**
     * Triggers deletes on exercise
     */
    public void deleteExercise(String where) {
        // The where text is appended verbatim after WHERE and must be a complete SQL condition.
        addQuery(DELETE + "exercise WHERE " + where);
    }

    /**
     * Triggers deletes on workout
     */
    public void deleteWorkout(String where) {
        addQuery(DELETE + "workout WHERE " + where);
    }

    /**
     * Same as deleteWorkout, on the logs table.
     */
    public void deleteLog(String where) {
        addQuery(DELETE + "logs WHERE " + where);
    }

    /*
     * Triggers updates on exercise
     */
    public void updateExercise(String where, String name, String group, String muscle, String secMuscle,
                               String icon, String image, String description, String updatedAt) {
        // Goes to the exercise queue, unlike the workout and log updates; every listed column is
        // overwritten, so callers must pass the current value of any field they do not change.
        addQueryExercise(UPDATE_EXERCISE
                + "exercise_name='" + name
                + "', exercise_musclegroup='" + group
                + "', exercise_muscle='" + muscle
                + "', exercise_secondary_muscle='" + secMuscle
                + "', exercise_icon='" + icon
                + "', exercise_image='" + image
                + "', exercise_description='" + description
                + "', exercise_updated_at='" + updatedAt
                + "' where " + where);
    }

    /*
     * Triggers updates on workout
     */
    public void updateWorkout(String where, String name, String description, int viewOrderNumber) {
        // -1 means leave workout_order_nr as it is; any other value is written unquoted, e.g. 4
        // gives workout_order_nr=4.
        if (viewOrderNumber == -1) {
            addQuery(UPDATE_WORKOUT + "workout_name='" + name
                                                     + "', workout_description='" + description
                                                     + "' where " + where);
        } else {
            addQuery(UPDATE_WORKOUT + "workout_name='" + name
                                                     + "', workout_description='" + description
                                                     + "', workout_order_nr=" + viewOrderNumber
                                                     + " where " + where);
        }
    }

    /*
     * Triggers updates on workout
     */
    public void updateWorkoutExerciseFromSync(String where, String name, int orderNr, int isSeparator,
                                              String muscleGroup, long exercise_id, String description,
                                              String updated, boolean superset) {
        // Java prints the boolean as true or false, so workout_superset receives the quoted text
        // 'true' or 'false', while is_separator receives the int as given.
        addQuery(UPDATE_WORKOUT + "workout_exercise_name='" + name
                + "', workout_order_nr=" + orderNr
                + ", is_separator=" + isSeparator
                + ", exercise_musclegroup='" + muscleGroup
                + "', exercise_id=" + exercise_id
                + ", workout_description='" + description
                + "', workout_updated_at='" + updated
                + "', workout_superset='" + superset
                + "' where " + where);
    }

    /**
     * Renames the exercise in every workout row the condition matches.
     */
    public void updateWorkoutExercisesName(String where, String name) {
        addQuery(UPDATE_WORKOUT +
                "workout_exercise_name='" + name
                + "' where " + where);
    }

    /**
     * Renames the workout in every log row the condition matches.
     */
    public void updateLogsWorkoutName(String where, String name) {
        addQuery(UPDATE_LOG +
                "log_workout_name='" + name
                + "' where " + where);
    }

    /*
     * Update Workout order nr
     */
    public void updateWorkoutOrder(String where, int viewOrderNr) {
        // Queued without starting a send, so a run of reorderings is collected and goes out with
        // the next call that starts the task.
        addMultipleQueries(UPDATE_WORKOUT +
                                   "workout_order_nr=" + viewOrderNr
                                   + " where " + where);
    }

    /**
     * Set and rep targets are stored as quoted text, not numbers.
     */
    public void updateWorkoutSetsXReps(String where, String sets, String reps, String updatedAt) {
        addQuery(UPDATE_WORKOUT +
                "target_set_nr='" + sets
                + "', target_reps_nr='" + reps
                + "', workout_updated_at='" + updatedAt
                + "' where " + where);
    }

    /**
     * superset is written as the quoted text 'true' or 'false'.
     */
    public void updateWorkoutSuperset(String where, boolean superset, String updatedAt) {
        addQuery(UPDATE_WORKOUT + "workout_superset='" + superset
                + "', workout_updated_at='" + updatedAt
                + "' where " + where);
    }

    public void updateWorkoutHeader(String where, String description, String updatedAt) {
        addQuery(UPDATE_WORKOUT + "workout_description='" + description
                + "', workout_updated_at='" + updatedAt
                + "' where " + where);
    }

    /**
     * Also queued without starting a send, like updateWorkoutOrder, but it also stamps
     * workout_updated_at.
     */
    public void updateWorkoutExerciseOrder(String where, int order, String updatedAt) {
        addMultipleQueries(UPDATE_WORKOUT +
                "workout_order_nr=" + order
                + ", workout_updated_at='" + updatedAt
                + "' where " + where);
    }

    /**
     * Rewrites the exercise name and muscle group stored in every matching log row.
     */
    public void updateLogsExercisesData(String where, String name, String exerciseGroup) {
        addQuery(UPDATE_LOG +
                "log_exercise_name='" + name
                + "', log_exercise_musclegroup='" + exerciseGroup
                + "' where " + where);
    }

    /**
     * set_nr takes the new order value, so reordering logs renumbers their sets.
     */
    public void updateLogsOrder(String where, int order, String updatedAt) {
        addMultipleQueries(UPDATE_LOG +
                "set_nr=" + order
                + ", log_updated_at='" + updatedAt
                + "' where " + where);
    }

    public void updateLog(String where, long logId, String date, String name, String workoutName, int nr,
                          float weight, float reps, String notes, String exerciseGroup, long exerciseId,
                          long updateExerciseId, float calories, long workoutTime, boolean superset, String logOrderId,
                          String createdUpdated) {
        // Both log_updated_at and log_created_at take createdUpdated, and superset is written as
        // the text 'true' or 'false'; the row is picked only by where.
        addQuery(UPDATE_LOG +
                "log_date='" + date
                + "', log_exercise_name='" + name
                + "', log_workout_name='" + workoutName
                + "', set_nr=" + nr
                + ", weight=" + weight
                + ", reps=" + reps
                + ", notes='" + notes
                + "', log_exercise_musclegroup='" + exerciseGroup
                + "', log_exercise_id=" + exerciseId
                + ", log_update_exercise_id=" + updateExerciseId
                + ", log_calories=" + calories
                + ", log_workout_time=" + workoutTime
                + ", log_superset='" + superset
                + "', log_updated_at='" + createdUpdated
                + "', log_created_at='" + createdUpdated
                + "' where " + where);
    }

    /**
     * Updates a breaktimer for a running workout.
     */
    public void updateBreakTimer(float time, String where) {
        // time goes in unquoted as a Java float, e.g. 45f becomes last_breaktimer=45.0.
        addQuery(UPDATE_WORKOUT + "last_breaktimer=" + time
                + " where " + where);
    }

    /**
     * Queues a caller-built query on the exercise queue as is, so the caller owns its quoting.
     */
    public void addBatch(String query) {
        addQueryExercise(query);
    }

    public void addExercisesBatch() {
        // Opens the database, turns the UUIDs stored in TEMP_EXERCISE_IDS into insertExercise
        // queries and then clears that set, so each stored id is handled once.
        DBAdapter dbAdapter = new DBAdapter(context);
        dbAdapter.open();
        ArrayList<String> ids = new ArrayList<>(Preferences.getStringSet("TEMP_EXERCISE_IDS"));
        Logging.debug("WEAR_TEST", "Handling exercises ids in insert batch with set size " + ids.size());
        for (int i = 0; i < ids.size(); i++) {
            // Columns read from the row: 1 id, 2 name, 3 group, 4 muscle, 5 secondary muscle, 6
            // icon, 7 image, 8 description, 12 timestamp, 14 UUID.
            Cursor data = dbAdapter.getExerciseRowWithUUID(ids.get(i));

            if (data.moveToFirst()) {
                // Single quotes are doubled so the text fits inside the quoted SQL literals, and
                // String.valueOf turns a null column into the text null first; has_third is always
                // sent as no. Each call goes through addQueryExercise, so with no sync running a
                // send task starts for every exercise.
                insertExercise(data.getLong(1), data.getString(2).replaceAll("'", "''"), String.valueOf(data.getString(3)).replaceAll("'", "''"),
                        String.valueOf(data.getString(4)).replaceAll("'", "''"), String.valueOf(data.getString(5)).replaceAll("'", "''"),
                        data.getString(6), data.getString(7),
                        "no", String.valueOf(data.getString(8)).replaceAll("'", "''"), data.getString(14), data.getString(12));
            } else {
                // A UUID with no row is logged and skipped, yet it is still cleared from the set
                // below.
                Logging.debug("WEAR_TEST", "Id not found: " + ids.get(i));
            }
            // The cursor is closed in both branches before the next lookup.
            data.close();
        }
        Preferences.putStringSet("TEMP_EXERCISE_IDS", new HashSet<String>());
        dbAdapter.close();
    }
}
