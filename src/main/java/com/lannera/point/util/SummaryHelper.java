/*
 * Scans every log row and keeps those whose date column starts with the day from dateForDB and
 * whose workout name matches. It counts their sets and sums volume, time and calories. Volume is
 * summed as kilograms and converted once through UnitConverter, and calories are summed as kcal.
 * The totals are shown in a themed AlertDialog with one OK button.
 */
package com.lannera.point.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;

import com.lannera.point.DBAdapter;
import com.lannera.point.R;
import com.lannera.point.WorkoutTimer;

/**
 * The totals of one day of a workout: its sets, their volume in the user's weight unit, their time
 * and, when calories are counted, their calories.
 */
public class SummaryHelper {

    private final Activity activity;
    private final String dateForDB;
    private final String workoutName;

    public SummaryHelper(Activity activity, String dateForDB, String workoutName) {
        this.activity = activity;
        this.dateForDB = dateForDB;
        this.workoutName = workoutName;
    }

    public void showWorkoutSummary() {
        int sets = 0;
        float volume = 0f;
        long time = 0L;
        float calories = 0f;
        // dateForDB must have at least ten characters; log dates are matched on this prefix, so
        // any time part after the day is ignored.
        String day = dateForDB.substring(0, 10);
        DBAdapter db = new DBAdapter(activity);
        db.open();
        Cursor c = db.getAllLogsRows();
        // getColumnIndexOrThrow throws IllegalArgumentException before any row is read if the
        // cursor lacks either column.
        int workoutColumn = c.getColumnIndexOrThrow("log_workout_name");
        int groupColumn = c.getColumnIndexOrThrow("log_exercise_musclegroup");
        while (c.moveToNext()) {
            // String.valueOf turns a null workoutName into the text "null", so this comparison
            // never throws on it.
            if (!c.getString(2).startsWith(day) || !String.valueOf(workoutName).equals(c.getString(workoutColumn))) {
                continue;
            }
            sets++;
            // Cardio sets hold km and minutes, which make no weight volume.
            if (!"Cardio".equals(c.getString(groupColumn))) {
                // The values in columns 6 and 10 are multiplied for each row: 8 and 60 add 480 to
                // the volume.
                volume += c.getFloat(6) * c.getFloat(10);
            }
            // Time is summed in the unit that WorkoutTimer.formatTime expects.
            time += c.getLong(13);
            calories += c.getFloat(14);
        }
        c.close();
        // The database is closed before the text is built, since everything needed has been summed
        // by now.
        db.close();

        UnitConverter unitConverter = new UnitConverter();
        String weightUnit;
        // The label checks kg first and then stone, the same order UnitConverter uses, and both
        // flags default to true when unset.
        if (Preferences.getBoolean("UNITS_WEIGHT_KG", true)) {
            weightUnit = activity.getString(R.string.Kg);
        } else if (Preferences.getBoolean("UNITS_WEIGHT_ST", true)) {
            weightUnit = activity.getString(R.string.stone);
        } else {
            weightUnit = activity.getString(R.string.Lb);
        }
        StringBuilder text = new StringBuilder();
        // Every line but the last ends in a newline, so the optional calories line adds its own
        // newline first.
        text.append(activity.getString(R.string.log_summary_sets)).append(": ").append(sets).append('\n');
        text.append(activity.getString(R.string.log_summary_volume)).append(": ")
                .append(Math.round(unitConverter.from(volume, "kg"))).append(' ').append(weightUnit).append('\n');
        text.append(activity.getString(R.string.time_new)).append(": ").append(WorkoutTimer.formatTime(time));
        if (Preferences.getBoolean("COUNT_CALORIES", false)) {
            // As on the log pages: kcal are stored, kJ shown as 4.18 times as many.
            boolean kcal = Preferences.getBoolean("UNITS_CALORIES_KKAL", true);
            // Converts at 4.18 kJ per kcal: 250 kcal is shown as Math.round(1045.0) = 1045 kJ.
            text.append('\n').append(activity.getString(R.string.log_summary_calories)).append(": ")
                    .append(Math.round(kcal ? calories : calories * 4.18))
                    .append(' ').append(activity.getString(kcal ? R.string.kcal : R.string.kJ));
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.log_summary_title)
                .setMessage(text.toString())
                .setPositiveButton(R.string.Ok, null)
                .create();
        dialog.show();
        // Themed after show because the dialog's views and buttons exist only once it is shown.
        new StyleHelper(activity).updateDialogUiTheme(dialog);
    }
}
