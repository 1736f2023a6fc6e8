package com.lannera.point;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.lannera.point.util.Preferences;
import com.lannera.point.util.QuerySendHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The app's database: workouts with their exercise and separator rows (workout), logged sets
 * (logs), exercises (exercise) and the rows waiting for the sync server (journal). Every method
 * opens the database when it is not open, so open() is optional and close() may come any time.
 * Writes passed sync=true add journal rows and queue the watch's queries (QuerySendHelper).
 */
public class DBAdapter {

	public static final String DATABASE_NAME = "MyDb";
	public static final int DATABASE_VERSION = 15;

	// Column numbers are the cursor indexes the screens read.
	private static final String CREATE_WORKOUT = "CREATE TABLE IF NOT EXISTS workout ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "	// 0
			+ "workout_id INTEGER DEFAULT 0, "			// 1 the workout of an exercise or separator row, 0 on a workout
			+ "workout_name TEXT, "						// 2
			+ "workout_exercise_name TEXT, "			// 3
			+ "workout_order_nr INTEGER DEFAULT 1111, "	// 4
			+ "workout_description TEXT, "				// 5
			+ "is_separator INTEGER DEFAULT 0, "		// 6
			+ "exercise_musclegroup TEXT, "				// 7
			+ "target_set_nr TEXT, "					// 8
			+ "exercise_id INTEGER DEFAULT 0, "			// 9
			+ "target_reps_nr TEXT, "					// 10
			+ "last_weight REAL DEFAULT 0, "			// 11
			+ "last_reps REAL DEFAULT 0, "				// 12
			+ "last_notes TEXT, "						// 13
			+ "workout_superset INTEGER DEFAULT 0, "	// 14
			+ "last_breaktimer INTEGER DEFAULT -1, "	// 15
			+ "workout_uuid TEXT, "						// 16
			+ "workout_created_at TEXT, "				// 17
			+ "workout_updated_at TEXT)";				// 18

	private static final String CREATE_LOGS = "CREATE TABLE IF NOT EXISTS logs ("
			+ "log_exercise_id INTEGER, "				// 0 the workout row the set was logged on
			+ "log_id INTEGER PRIMARY KEY AUTOINCREMENT, " // 1
			+ "log_date TEXT, "							// 2 yyyy-MM-dd-HH:mm:ss.sss
			+ "log_exercise_name TEXT, "				// 3
			+ "log_workout_name TEXT, "					// 4
			+ "set_nr INTEGER, "						// 5
			+ "weight REAL, "							// 6 kg, or km for cardio
			+ "notes TEXT, "							// 7
			+ "log_exercise_musclegroup TEXT, "			// 8
			+ "log_update_exercise_id INTEGER, "		// 9
			+ "reps REAL, "								// 10 reps, or minutes for cardio
			+ "log_superset INTEGER DEFAULT 0, "		// 11
			+ "log_exercise_uuid TEXT, "				// 12
			+ "log_workout_time INTEGER DEFAULT 0, "	// 13 ms
			+ "log_calories REAL DEFAULT 0, "			// 14
			+ "log_created_at TEXT, "					// 15
			+ "log_updated_at TEXT, "					// 16
			+ "log_workout_id INTEGER DEFAULT 0, "		// 17 the workout of log_exercise_id
			+ "log_uuid TEXT)";							// 18

	private static final String CREATE_EXERCISE = "CREATE TABLE IF NOT EXISTS exercise ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "	// 0
			+ "exercise_id INTEGER, "					// 1 the same id on every device
			+ "exercise_name TEXT, "					// 2
			+ "exercise_musclegroup TEXT, "				// 3
			+ "exercise_muscle TEXT, "					// 4
			+ "exercise_secondary_muscle TEXT, "		// 5
			+ "exercise_icon TEXT, "					// 6
			+ "exercise_image TEXT, "					// 7
			+ "exercise_description TEXT, "				// 8
			+ "exercise_has_third TEXT DEFAULT 'no', "	// 9
			+ "exercise_pack TEXT, "					// 10 the standard group it comes from
			+ "exercise_created_at TEXT, "				// 11
			+ "exercise_updated_at TEXT, "				// 12
			+ "exercise_pack_index INTEGER, "			// 13 its place in that group
			+ "exercise_uuid TEXT)";					// 14

	private static final String CREATE_JOURNAL = "CREATE TABLE IF NOT EXISTS journal ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "journal_object_id TEXT, "
			+ "journal_data TEXT, "
			+ "journal_created_at TEXT)";

	/** A workout row with its workout's name at 3 (2 is the exercise's name). */
	private static final String WORKOUT_ROW = "SELECT w._id, w.workout_id, w.workout_exercise_name, "
			+ "COALESCE(p.workout_name, w.workout_name) AS workout_name, w.workout_order_nr, w.workout_description, "
			+ "w.is_separator, w.exercise_musclegroup, w.target_set_nr, w.exercise_id, w.target_reps_nr, "
			+ "w.last_weight, w.last_reps, w.last_notes, w.workout_superset, w.last_breaktimer, w.workout_uuid, "
			+ "w.workout_created_at, w.workout_updated_at FROM workout w LEFT JOIN workout p ON p._id = w.workout_id ";

	private static final String SAME_DAY = "log_exercise_name = ? AND substr(log_date, 1, 10) = ?";

	private final Context context;
	private final DatabaseHelper helper;
	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		this(context, DATABASE_VERSION);
	}

	public DBAdapter(Context context, int version) {
		this.context = context;
		helper = new DatabaseHelper(context, version);
		Preferences.initialize(context);
	}

	/** Works on a database being created (no helper of its own). */
	DBAdapter(Context context, SQLiteDatabase db) {
		this.context = context;
		this.helper = null;
		this.db = db;
	}

	private class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context, int version) {
			super(context, DATABASE_NAME, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTables(db);
			new ExerciseInsertHelper(context).insertStarterData(new DBAdapter(context, db));
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			createTables(db);
		}

		private void createTables(SQLiteDatabase db) {
			db.execSQL(CREATE_WORKOUT);
			db.execSQL(CREATE_LOGS);
			db.execSQL(CREATE_EXERCISE);
			db.execSQL(CREATE_JOURNAL);
		}
	}

	public DBAdapter open() {
		if (helper != null) {
			db = helper.getWritableDatabase();
		}
		return this;
	}

	public void close() {
		if (helper != null) {
			helper.close();
			db = null;
		}
	}

	private SQLiteDatabase db() {
		if (db == null || !db.isOpen()) {
			open();
		}
		return db;
	}

	/** The watch's query queue; it outlives this adapter, so it keeps the application. */
	private QuerySendHelper watch() {
		return QuerySendHelper.getInstance(context.getApplicationContext());
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** Text for the watch's SQL, which takes it between single quotes. */
	private static String q(String text) {
		return text == null ? "" : text.replace("'", "''");
	}

	private static String[] args(Object... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}

	private long longQuery(String sql, long none, Object... values) {
		Cursor c = db().rawQuery(sql, args(values));
		try {
			return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : none;
		} finally {
			c.close();
		}
	}

	//region logs

	public Cursor getAllLogsRows() {
		return db().query("logs", null, null, null, null, null, "log_date DESC, log_id DESC");
	}

	/** The sets of an exercise on a day ("yyyy-MM-dd") in one workout, in set order. */
	public Cursor getAllLogsRowsForExercise(String exerciseName, String day, String workoutName) {
		return db().query("logs", null, SAME_DAY + " AND log_workout_name = ?", args(exerciseName, day, workoutName),
				null, null, setOrder());
	}

	/** The sets of an exercise on a day ("yyyy-MM-dd") in any workout, in set order. */
	public Cursor getAllLogsRowsForExerciseWitName(String exerciseName, String day) {
		return db().query("logs", null, SAME_DAY, args(exerciseName, day), null, null, setOrder());
	}

	/** Reversed logs show the last set first. */
	private static String setOrder() {
		return Preferences.getBoolean("WORKOUT_REVERSE_LOGS", false) ? "set_nr DESC, log_id DESC" : "set_nr, log_id";
	}

	/** Every set of an exercise in one workout, newest first. */
	public Cursor getAllLogsRowsForExerciseId(String exerciseName, String workoutName) {
		return db().query("logs", null, "log_exercise_name = ? AND log_workout_name = ?", args(exerciseName, workoutName),
				null, null, "log_date DESC, log_id DESC");
	}

	/** Every set of an exercise, newest first. */
	public Cursor getAllLogsRowsForExerciseName(String exerciseName) {
		return db().query("logs", null, "log_exercise_name = ?", args(exerciseName), null, null, "log_date DESC, log_id DESC");
	}

	/**
	 * Stores a set; id -1 and setNr -1 take the next free ones, createdAt null is now.
	 * exerciseId is the workout row the set was logged on, exerciseUuid the exercise's uuid.
	 */
	public long insertLogsRowCardio(long id, String date, String exerciseName, String workoutName, int setNr,
			float weight, float reps, String notes, String muscleGroup, long exerciseId, long updateExerciseId,
			float calories, long workoutTime, boolean superset, String exerciseUuid, String uuid, String createdAt,
			boolean sync) {
		if (setNr == -1) {
			setNr = (int) longQuery("SELECT IFNULL(MAX(set_nr), 0) + 1 FROM logs WHERE " + SAME_DAY, 1,
					exerciseName, date.substring(0, 10));
		}
		if (createdAt == null) {
			createdAt = now();
		}
		ContentValues values = new ContentValues();
		if (id != -1) {
			values.put("log_id", id);
		}
		values.put("log_exercise_id", exerciseId);
		values.put("log_date", date);
		values.put("log_exercise_name", exerciseName);
		values.put("log_workout_name", workoutName);
		values.put("set_nr", setNr);
		values.put("weight", weight);
		values.put("notes", notes);
		values.put("log_exercise_musclegroup", muscleGroup);
		values.put("log_update_exercise_id", updateExerciseId);
		values.put("reps", reps);
		values.put("log_superset", superset ? 1 : 0);
		values.put("log_exercise_uuid", exerciseUuid);
		values.put("log_workout_time", workoutTime);
		values.put("log_calories", calories);
		values.put("log_created_at", createdAt);
		values.put("log_updated_at", createdAt);
		values.put("log_workout_id", longQuery("SELECT workout_id FROM workout WHERE _id = ?", 0, exerciseId));
		values.put("log_uuid", uuid);
		long logId = db().insert("logs", null, values);
		if (sync) {
			journalLog(logId);
			watch().insertLog(logId, date, q(exerciseName), q(workoutName), setNr, weight,
					reps, q(notes), q(muscleGroup), exerciseId, updateExerciseId, calories, workoutTime, superset,
					exerciseUuid, uuid, createdAt);
		}
		return logId;
	}

	/**
	 * Stores the edited values of a set: weight, reps, notes, time and calories. The other
	 * arguments are what the screen knows of the set; the row keeps its own.
	 */
	public void updateLogsRowCardio(long id, String exerciseName, String workoutName, int setNr, float weight,
			float reps, String notes, String muscleGroup, long exerciseId, long updateExerciseId, long workoutTime,
			float calories, String date, int superset, String exerciseUuid, String uuid, String updatedAt,
			boolean sync) {
		if (updatedAt == null) {
			updatedAt = now();
		}
		ContentValues values = new ContentValues();
		values.put("weight", weight);
		values.put("reps", reps);
		values.put("notes", notes);
		values.put("log_workout_time", workoutTime);
		values.put("log_calories", calories);
		values.put("log_updated_at", updatedAt);
		db().update("logs", values, "log_id = ?", args(id));
		if (sync) {
			journalLog(id);
			Cursor c = db().query("logs", null, "log_id = ?", args(id), null, null, null);
			if (c.moveToFirst()) {
				watch().updateLog("log_uuid='" + q(c.getString(18)) + "'", id, c.getString(2),
						q(c.getString(3)), q(c.getString(4)), c.getInt(5), c.getFloat(6), c.getFloat(10), q(c.getString(7)),
						q(c.getString(8)), c.getLong(0), c.getLong(9), c.getFloat(14), c.getLong(13), c.getInt(11) == 1,
						c.getString(12), updatedAt);
			}
			c.close();
		}
	}

	public void deleteLogsRow(long id, String exerciseName, String workoutName, String date, String uuid, boolean sync) {
		db().delete("logs", "log_id = ?", args(id));
		if (sync) {
			try {
				JSONObject object = new JSONObject();
				object.put("id", uuid);
				object.put("deleted_at", now());
				insertJournalRow(new JSONObject().put("type", "log").put("object", object).toString(), uuid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			watch().deleteLog("log_uuid='" + q(uuid) + "'");
		}
	}

	/** Stores a set's place after a drag; its watch query goes with the caller's startQueryTask. */
	public void updateLogOrder(String uuid, long id, int order) {
		String updatedAt = now();
		ContentValues values = new ContentValues();
		values.put("set_nr", order);
		values.put("log_updated_at", updatedAt);
		if (db().update("logs", values, "log_id = ?", args(id)) > 0) {
			watch().updateLogsOrder("log_uuid='" + q(uuid) + "'", order, updatedAt);
		}
	}

	/** Journals the sets of an exercise on the day of date after their order changed (id 0: all of them). */
	public void syncLogOrder(long id, String workoutName, String date, String exerciseName, boolean sync) {
		if (!sync) {
			return;
		}
		Cursor c = id != 0 ? db().query("logs", null, "log_id = ?", args(id), null, null, null)
				: db().query("logs", null, SAME_DAY, args(exerciseName, date.substring(0, 10)), null, null, null);
		while (c.moveToNext()) {
			journalLog(c.getLong(1));
		}
		c.close();
	}

	private void journalLog(long logId) {
		Cursor c = db().query("logs", null, "log_id = ?", args(logId), null, null, null);
		try {
			if (c.moveToFirst()) {
				JSONObject object = new JSONObject();
				object.put("id", c.getString(18));
				object.put("date", c.getString(2));
				object.put("exercise_name", c.getString(3));
				object.put("workout_name", c.getString(4));
				object.put("set_nr", c.getInt(5));
				object.put("weight", c.getDouble(6));
				object.put("notes", c.getString(7));
				object.put("musclegroup", c.getString(8));
				object.put("reps", c.getDouble(10));
				object.put("superset", c.getInt(11) == 1);
				object.put("exercise_id", c.getString(12));
				object.put("workout_time", c.getLong(13));
				object.put("calories", c.getDouble(14));
				object.put("created_at", c.getString(15));
				object.put("updated_at", c.getString(16));
				insertJournalRow(new JSONObject().put("type", "log").put("object", object).toString(), c.getString(18));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
	}

	//endregion

	//region workouts

	/** The workouts (not their exercise rows), in their order; 2 is the name. */
	public Cursor getAllWorkouts() {
		return db().query("workout", null, "workout_id = 0", null, null, null, "workout_order_nr, _id");
	}

	/** One workout row; 3 is its workout's name, 9 the exercise id, 11/12/13 the last weight, reps, notes. */
	public Cursor getWorkoutRow(long id) {
		return db().rawQuery(WORKOUT_ROW + "WHERE w._id = ?", args(id));
	}

	/** The exercise and separator rows of a workout by workout_order_nr, as getWorkoutRow. */
	public Cursor getWorkoutExercises(long workoutId) {
		return db().rawQuery(WORKOUT_ROW + "WHERE w.workout_id = ? ORDER BY w.workout_order_nr, w._id", args(workoutId));
	}

	/** Stores a new workout at the end of the list. */
	public long insertWorkout(String name, String description, boolean sync) {
		String createdAt = now();
		String uuid = UUID.randomUUID().toString().replaceAll("-", "");
		int order = (int) longQuery("SELECT COUNT(*) + 1 FROM workout WHERE workout_id = 0", 1);
		ContentValues values = new ContentValues();
		values.put("workout_id", 0);
		values.put("workout_name", name);
		values.put("workout_description", description);
		values.put("workout_order_nr", order);
		values.put("workout_uuid", uuid);
		values.put("workout_created_at", createdAt);
		values.put("workout_updated_at", createdAt);
		long id = db().insert("workout", null, values);
		if (sync) {
			watch().insertWorkout(uuid, q(name), order, q(description), createdAt);
		}
		return id;
	}

	/** Adds an exercise (by exercise_id) at the end of a workout; sets and reps are targets or null. */
	public long insertWorkoutExercise(long workoutId, long exerciseId, String sets, String reps, boolean sync) {
		Cursor exercise = getExerciseRow(exerciseId);
		if (!exercise.moveToFirst()) {
			exercise.close();
			return -1;
		}
		String name = exercise.getString(2);
		String group = exercise.getString(3);
		exercise.close();
		String createdAt = now();
		String uuid = UUID.randomUUID().toString().replaceAll("-", "");
		int order = (int) longQuery("SELECT COUNT(*) + 1 FROM workout WHERE workout_id = ?", 1, workoutId);
		ContentValues values = new ContentValues();
		values.put("workout_id", workoutId);
		values.put("workout_exercise_name", name);
		values.put("exercise_musclegroup", group);
		values.put("exercise_id", exerciseId);
		values.put("target_set_nr", sets);
		values.put("target_reps_nr", reps);
		values.put("workout_order_nr", order);
		values.put("workout_uuid", uuid);
		values.put("workout_created_at", createdAt);
		values.put("workout_updated_at", createdAt);
		long id = db().insert("workout", null, values);
		if (sync) {
			watch().insertWorkoutExercise(workoutId, uuid, q(name), group, exerciseId, sets,
					reps, order, 0, createdAt);
		}
		return id;
	}

	/** Marks a workout row as part of a superset, gone through with its neighbours that are marked too. */
	public void setWorkoutExerciseSuperset(long id) {
		ContentValues values = new ContentValues();
		values.put("workout_superset", 1);
		db().update("workout", values, "_id = ?", args(id));
	}

	/** The last weight, reps and notes entered on a workout row (its columns 11 to 13). */
	public void updateWorkoutExerciseLastCardio(long id, float weight, float reps, String notes) {
		ContentValues values = new ContentValues();
		values.put("last_weight", weight);
		values.put("last_reps", reps);
		values.put("last_notes", notes);
		db().update("workout", values, "_id = ?", args(id));
	}

	/** The workout's stored break time in ms, -1 when none is stored. */
	public long getLastBreakTimer(long workoutId) {
		return longQuery("SELECT last_breaktimer FROM workout WHERE _id = ?", -1, workoutId);
	}

	/** Stores the workout's break time; its journal row is the caller's (getAllWorkoutDataForSync). */
	public void saveLastBreakTimer(long workoutId, long time, String workoutName, boolean sync) {
		String updatedAt = now();
		ContentValues values = new ContentValues();
		values.put("last_breaktimer", time);
		values.put("workout_updated_at", updatedAt);
		db().update("workout", values, "_id = ?", args(workoutId));
		if (sync) {
			Cursor c = getWorkoutRow(workoutId);
			if (c.moveToFirst()) {
				watch().updateBreakTimer(time, "workout_uuid='" + q(c.getString(16)) + "'");
			}
			c.close();
		}
	}

	/**
	 * The workout named workoutName with its rows for the sync server:
	 * {"type":"workout","object":{"id":uuid,…,"exercises":[…]}}, or null when there is none.
	 */
	public JSONObject getAllWorkoutDataForSync(String workoutName, String updatedAt, String deletedAt) {
		return workoutForSync(db().query("workout", null, "workout_id = 0 AND workout_name = ?", args(workoutName),
				null, null, "_id"), updatedAt, deletedAt);
	}

	/** Journals the workout with this id as getAllWorkoutDataForSync gives it, updated now. */
	public void journalWorkout(long workoutId) {
		JSONObject json = workoutForSync(db().query("workout", null, "_id = ?", args(workoutId), null, null, null), now(), null);
		if (json != null) {
			insertJournalRow(json.toString(), json.optJSONObject("object").optString("id"));
		}
	}

	/** The first workout of w (closed here) with its rows, as getAllWorkoutDataForSync gives it. */
	private JSONObject workoutForSync(Cursor w, String updatedAt, String deletedAt) {
		try {
			if (!w.moveToFirst()) {
				return null;
			}
			JSONObject object = new JSONObject();
			object.put("id", w.getString(16));
			object.put("name", w.getString(2));
			object.put("description", w.getString(5));
			object.put("order", w.getInt(4));
			object.put("break_timer", w.getLong(15));
			object.put("created_at", w.getString(17));
			object.put("updated_at", updatedAt);
			if (deletedAt != null) {
				object.put("deleted_at", deletedAt);
			}
			JSONArray exercises = new JSONArray();
			Cursor c = getWorkoutExercises(w.getLong(0));
			while (c.moveToNext()) {
				JSONObject exercise = new JSONObject();
				exercise.put("id", c.getString(16));
				exercise.put("name", c.getString(2));
				exercise.put("separator", c.getInt(6) == 1);
				exercise.put("description", c.getString(5));
				exercise.put("musclegroup", c.getString(7));
				exercise.put("exercise_id", c.getLong(9));
				exercise.put("order", c.getInt(4));
				exercise.put("sets", c.getString(8));
				exercise.put("reps", c.getString(10));
				exercise.put("superset", c.getInt(14) == 1);
				exercises.put(exercise);
			}
			c.close();
			object.put("exercises", exercises);
			return new JSONObject().put("type", "workout").put("object", object);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} finally {
			w.close();
		}
	}

	//endregion

	//region exercises

	public Cursor getAllExercises() {
		return db().query("exercise", null, null, null, null, null, "exercise_musclegroup, exercise_name");
	}

	public Cursor getExerciseRowsWithName(String name) {
		return db().query("exercise", null, "exercise_name = ?", args(name), null, null, null);
	}

	public Cursor getExerciseRowWithUUID(String uuid) {
		return db().query("exercise", null, "exercise_uuid = ?", args(uuid), null, null, null);
	}

	/** The exercise with this exercise_id (column 1). */
	public Cursor getExerciseRow(long exerciseId) {
		return db().query("exercise", null, "exercise_id = ?", args(exerciseId), null, null, null);
	}

	/** Stores an exercise of a standard group; its uuid follows from its id, the same on every device. */
	public long insertExercise(long exerciseId, String name, String muscleGroup, String muscle, String secondaryMuscle,
			String description, String pack, int packIndex) {
		String createdAt = now();
		ContentValues values = new ContentValues();
		values.put("exercise_id", exerciseId);
		values.put("exercise_name", name);
		values.put("exercise_musclegroup", muscleGroup);
		values.put("exercise_muscle", muscle);
		values.put("exercise_secondary_muscle", secondaryMuscle);
		values.put("exercise_icon", "");
		values.put("exercise_image", "");
		values.put("exercise_description", description);
		values.put("exercise_pack", pack);
		values.put("exercise_pack_index", packIndex);
		values.put("exercise_created_at", createdAt);
		values.put("exercise_updated_at", createdAt);
		values.put("exercise_uuid", UUID.nameUUIDFromBytes(("exercise" + exerciseId).getBytes()).toString().replaceAll("-", ""));
		return db().insert("exercise", null, values);
	}

	/** Renames an exercise (and sets its muscles and description) with the workout rows and logged sets that carry its name, and tells the watch. */
	public void renameExercise(long exerciseId, String oldName, String newName, String muscle, String secondaryMuscle,
			String description) {
		String updatedAt = now();
		ContentValues values = new ContentValues();
		values.put("exercise_name", newName);
		values.put("exercise_muscle", muscle);
		values.put("exercise_secondary_muscle", secondaryMuscle);
		values.put("exercise_description", description);
		values.put("exercise_updated_at", updatedAt);
		db().update("exercise", values, "exercise_id = ?", args(exerciseId));
		values = new ContentValues();
		values.put("workout_exercise_name", newName);
		db().update("workout", values, "exercise_id = ? AND is_separator = 0", args(exerciseId));
		values = new ContentValues();
		values.put("log_exercise_name", newName);
		db().update("logs", values, "log_exercise_name = ?", args(oldName));
		Cursor c = getExerciseRow(exerciseId);
		if (c.moveToFirst()) {
			QuerySendHelper send = watch();
			send.updateExercise("exercise_id=" + exerciseId, q(newName), c.getString(3), c.getString(4), c.getString(5),
					c.getString(6), c.getString(7), q(c.getString(8)), updatedAt);
			send.updateWorkoutExercisesName("exercise_id=" + exerciseId, q(newName));
			send.updateLogsExercisesData("log_exercise_name='" + q(oldName) + "'", q(newName), c.getString(3));
		}
		c.close();
	}

	//endregion

	//region journal

	/** A row for the sync server: json is {"type":…,"object":{…}}, id the object's id. */
	public void insertJournalRow(String json, String id) {
		ContentValues values = new ContentValues();
		values.put("journal_object_id", id);
		values.put("journal_data", json);
		values.put("journal_created_at", now());
		db().insert("journal", null, values);
	}

	/** The journal oldest first: 0 _id, 1 object id, 2 json, 3 created at. */
	public Cursor getAllJournalRows() {
		return db().query("journal", null, null, null, null, null, "_id");
	}

	/** Empties the journal up to and with row lastId (rows added since stay). */
	public void deleteJournalRows(long lastId) {
		db().delete("journal", "_id <= ?", args(lastId));
	}

	//endregion

	/**
	 * Sends the journal to the sync server when logged in, online (on Wi-Fi when SYNC_WIFI_ONLY) and
	 * not PREVENT_SYNC, with SYNC_RUNNING set while it runs. The server's answer empties the sent rows
	 * and gives the friends lists; a server that refuses or cannot be reached leaves the journal.
	 */
	public class PingTask extends AsyncTask<Void, Void, Boolean> {

		private final Activity activity;

		public PingTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (!Preferences.getBoolean("LOGGED_IN", false) || Preferences.getBoolean("PREVENT_SYNC", false) || !isConnected()) {
				return false;
			}
			Preferences.putBoolean("SYNC_RUNNING", true);
			try {
				List<String> form = new ArrayList<String>();
				form.add("token");
				form.add(MainActivity.decodePassword(Preferences.getString(SyncHelper.ACCESS_TOKEN)));
				long lastId = 0;
				Cursor c = getAllJournalRows();
				while (c.moveToNext()) {
					form.add("row");
					form.add(c.getString(2));
					lastId = c.getLong(0);
				}
				c.close();
				JSONObject answer = SyncHelper.post(context, "sync", form.toArray(new String[0]));
				if (answer.has("error")) {
					return false;
				}
				deleteJournalRows(lastId);
				String login = Preferences.getString("USER_LOGIN");
				Preferences.putString(login + "_FRIENDS_LIST", answer.getJSONArray("friends").toString());
				Preferences.putString(login + "_PENDING_FRIENDS_MESSAGES", answer.getJSONArray("pending").toString());
				Preferences.putString(login + "_LAST_SYNC", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
				return true;
			} catch (IOException | JSONException e) {
				return false;
			} finally {
				Preferences.putBoolean("SYNC_RUNNING", false);
			}
		}

		private boolean isConnected() {
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			return info != null && info.isConnected()
					&& (!Preferences.getBoolean("SYNC_WIFI_ONLY", false) || info.getType() == ConnectivityManager.TYPE_WIFI);
		}

		@Override
		protected void onPostExecute(Boolean synced) {
			if (synced && activity instanceof MainActivity) {
				((MainActivity) activity).refreshUIAfterSync();
			}
		}
	}
}
