/*
 * Shows an exercise's progress as a line chart in its own activity. start launches it with the
 * exercise name and an orientation flag. onCreate reads the exercise's type and its log rows from
 * DBAdapter, reduces them to one value per day and hands days and values to LineView, which draws
 * them scaled to the largest value. The per-day grouping needs all rows of a day to come one after
 * another in the cursor. onConfigurationChanged closes the screen on a turn back to portrait
 * unless it was entered through the menu.
 */
package com.lannera.point;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lannera.point.util.Preferences;
import com.lannera.point.util.ScreenUtils;
import com.lannera.point.util.StyleHelper;
import com.lannera.point.util.UnitConverter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The graph of an exercise: its best set of each day as a line, oldest day first. The best set is
 * the heaviest (or longest, for cardio), or the most reps where no weight was logged.
 */
public class GraphView extends FragmentActivity {

	private boolean handleOrientation;

	/**
	 * Opens the graph of exerciseName. With handleOrientation, a graph that turning to landscape
	 * opened closes again when the screen turns back to portrait.
	 */
	public static void start(Activity activity, String exerciseName, String packageName, boolean handleOrientation) {
		// The action string and the class name in the passed package both go on the intent, so the
		// activity resolves in that package.
		Intent i = new Intent("com.lannera.point.GRAPHVIEW");
		i.setClassName(packageName, "com.lannera.point.GraphView");
		i.putExtra("exerciseName", exerciseName);
		i.putExtra("handleOrientation", handleOrientation);
		activity.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Preferences and the theme are set before super.onCreate, because a theme only applies to
		// views created after it is set.
		Preferences.initialize(this);
		StyleHelper styleHelper = new StyleHelper(this);
		if (styleHelper.isDarkTheme()) {
			setTheme(R.style.AppThemeDark);
		}
		super.onCreate(savedInstanceState);
		String exerciseName = getIntent().getStringExtra("exerciseName");
		handleOrientation = getIntent().getBooleanExtra("handleOrientation", false);
		setTitle(exerciseName);

		boolean isCardio = false;
		ArrayList<String> days = new ArrayList<String>();
		ArrayList<Float> best = new ArrayList<Float>();
		DBAdapter db = new DBAdapter(this);
		db.open();
		Cursor exercise = db.getExerciseRowsWithName(exerciseName);
		if (exercise.moveToFirst()) {
			// Column 3 is the muscle group, as the detail screen shows it. Without a row, the
			// exercise counts as weighted.
			isCardio = "Cardio".equals(exercise.getString(3));
		}
		exercise.close();
		// Weights and distances are stored in kg and km and drawn in the user's unit.
		UnitConverter unitConverter = new UnitConverter();
		String unit = isCardio ? "km" : "kg";
		// Newest first: each new day starts a point, later rows of that day can only raise it.
		Cursor c = db.getAllLogsRowsForExerciseName(exerciseName);
		// dayBest[0] holds the day's largest weight or distance from column 6, converted to the
		// user's unit. dayBest[1] holds the most reps from column 10. A fresh pair starts with
		// each day.
		float[] dayBest = new float[2];
		while (c.moveToNext()) {
			// The first ten characters of the date column are its yyyy-MM-dd day. A day that shows
			// up again after another day would start a second point.
			String day = c.getString(2).substring(0, 10);
			if (days.isEmpty() || !days.get(days.size() - 1).equals(day)) {
				if (!days.isEmpty()) {
					// A day whose weight stays 0 falls back to its reps: 0 kg x 12 and 0 kg x 15
					// give 15, while 20 kg x 8 and 25 kg x 5 give 25.
					best.add(dayBest[0] > 0 ? dayBest[0] : dayBest[1]);
				}
				days.add(day);
				dayBest = new float[2];
			}
			dayBest[0] = Math.max(dayBest[0], unitConverter.from(c.getFloat(6), unit));
			dayBest[1] = Math.max(dayBest[1], c.getFloat(10));
		}
		// The last day is added after the loop, because no later day comes along to trigger its
		// add.
		if (!days.isEmpty()) {
			best.add(dayBest[0] > 0 ? dayBest[0] : dayBest[1]);
		}
		c.close();
		db.close();
		// Both lists are reversed together, so index i still pairs a day with its value.
		Collections.reverse(days);
		Collections.reverse(best);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(styleHelper.getMainBackgroundColor());
		TextView title = new TextView(this);
		title.setText(exerciseName);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(styleHelper.getOrangeColor());
		styleHelper.setTextViewStyle(title, 20, 0);
		layout.addView(title);
		if (days.isEmpty()) {
			TextView empty = new TextView(this);
			empty.setText(R.string.log_graph_empty);
			empty.setGravity(Gravity.CENTER);
			empty.setTextColor(styleHelper.getPrimaryTextColor());
			// Weight 1 with height 0 lets the message, or the chart below, fill all the space
			// under the title.
			layout.addView(empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		} else {
			float[] values = new float[best.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = best.get(i);
			}
			LineView line = new LineView(this, days.toArray(new String[0]), values, styleHelper);
			layout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		}
		setContentView(layout);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Closes only when all three hold: the flag was passed, the new orientation is not
		// landscape, and the graph was not entered through the menu.
		if (handleOrientation && !ScreenUtils.isLandScape(newConfig)
				&& !Preferences.getBoolean("GRAPH_ENTERED_THROUGH_MENU")) {
			finish();
		}
	}

	/** The days' values as a line on a plain canvas, with the first and last day under it. */
	static class LineView extends View {
		final String[] days;
		final float[] values;
		private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

		LineView(Context context, String[] days, float[] values, StyleHelper styleHelper) {
			super(context);
			this.days = days;
			this.values = values;
			line.setColor(styleHelper.getOrangeColor());
			line.setStrokeWidth(styleHelper.calculatePixels(3));
			text.setColor(styleHelper.getPrimaryTextColor());
			text.setTextSize(styleHelper.calculatePixels(12));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The margin is three text heights on each side. This leaves room for the value labels
			// above the points and the day labels under the axis.
			float pad = text.getTextSize() * 3;
			float w = getWidth() - 2 * pad;
			float h = getHeight() - 2 * pad;
			float max = 0;
			for (float v : values) {
				max = Math.max(max, v);
			}
			// An all-zero series would divide by zero; with max set to 1, every point sits on the
			// axis.
			if (max == 0) {
				max = 1;
			}
			canvas.drawLine(pad, pad + h, pad + w, pad + h, text);
			canvas.drawLine(pad, pad, pad, pad + h, text);
			float prevX = 0;
			float prevY = 0;
			for (int i = 0; i < values.length; i++) {
				// A single value is centred. Otherwise the points spread evenly: 5 values on w =
				// 400 land at 0, 100, 200, 300 and 400 past pad.
				float x = pad + (values.length == 1 ? w / 2 : w * i / (values.length - 1));
				// Canvas y grows downward, so the largest value lands at pad and 0 lands on the
				// axis at pad + h.
				float y = pad + h - h * values[i] / max;
				canvas.drawCircle(x, y, line.getStrokeWidth() * 1.5f, line);
				if (i > 0) {
					canvas.drawLine(prevX, prevY, x, y, line);
				}
				canvas.drawText(format(values[i]), x, y - line.getStrokeWidth() * 3, text);
				prevX = x;
				prevY = y;
			}
			// Only the first and last days are labelled, and the last is right-aligned to the axis
			// end by its measured width.
			canvas.drawText(days[0], pad, pad + h + text.getTextSize() * 1.5f, text);
			if (days.length > 1) {
				float dayWidth = text.measureText(days[days.length - 1]);
				canvas.drawText(days[days.length - 1], pad + w - dayWidth, pad + h + text.getTextSize() * 1.5f, text);
			}
		}

		private static String format(float value) {
			// Whole values drop the decimals and others keep one, always with a dot: 12.0 gives
			// "12" and 7.5 gives "7.5".
			return value == (int) value ? String.valueOf((int) value) : String.format(java.util.Locale.US, "%.1f", value);
		}
	}
}
