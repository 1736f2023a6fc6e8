/*
 * Lists the workout names from the database, styled by mStyleHelper, and opens a tapped workout
 * under tab "1". refresh refills two lists at matching positions, and the click handler reads both
 * by the tapped position.
 */
package com.lannera.point;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The Workouts tab (tab 1): the workouts in the database; a tap opens the workout.
 */
public class Workouts extends BaseFragment {

	/**
	 * Index i of workoutIds and workoutNames is the same database row, so both must be changed
	 * together.
	 */
	private final ArrayList<Long> workoutIds = new ArrayList<Long>();
	private final ArrayList<String> workoutNames = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView workouts = (ListView) inflater.inflate(R.layout.workouts, container, false);
		workouts.setBackgroundColor(mStyleHelper.getMainBackgroundColor());
		// The adapter wraps workoutNames itself, so refresh's changes to that list show once
		// notifyDataSetChanged runs.
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.workouts_list_item, R.id.tvWorkoutName, workoutNames) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView name = (TextView) super.getView(position, convertView, parent);
				name.setBackgroundResource(mStyleHelper.getListItemBackgroundResource());
				name.setTextColor(mStyleHelper.getPrimaryTextColor());
				mStyleHelper.setTextViewStyle(name, 17, Typeface.NORMAL);
				return name;
			}
		};
		workouts.setAdapter(adapter);
		workouts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openWorkout(position);
			}
		});
		// refresh calls notifyDataSetChanged on the adapter, so it must come after the adapter is
		// created.
		refresh();
		return workouts;
	}

	/** Reads the workouts again. */
	public void refresh() {
		workoutIds.clear();
		workoutNames.clear();
		DBAdapter dbAdapter = new DBAdapter(getActivity());
		Cursor c = dbAdapter.getAllWorkouts();
		// Column 0 is read as the id and column 2 as the name.
		while (c.moveToNext()) {
			workoutIds.add(c.getLong(0));
			workoutNames.add(c.getString(2));
		}
		c.close();
		dbAdapter.close();
		adapter.notifyDataSetChanged();
	}

	/** Opens the workout's pages. */
	private void openWorkout(int position) {
		mainActivity.pushFragments("1", LogPager.newInstance(workoutIds.get(position), workoutNames.get(position)), true, true,
				null, workoutNames.get(position));
	}
}
