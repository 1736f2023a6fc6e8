/*
 * Shows one workout as swipeable pages. loadRows reads the workout's exercise rows. The adapter
 * builds a LogView for each row, all dated today, and the pages map keeps the LogView at each
 * position so visibility, refresh and edit events can reach it. MainActivity holds this pager
 * while its view exists: it is set in onCreateView and onResume, and cleared in onDestroyView only
 * if it is still this one. MainActivity forwards refreshLogs through that reference. Edit mode
 * turns swiping off through PagingViewPager.paging, and performSaveClick or Back turns it on
 * again.
 */
package com.lannera.point;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The pages of one workout: a LogView for each of its rows (exercises and separators) in the
 * order of workout_order_nr. Swiping turns the page, except while a page is being edited.
 */
public class LogPager extends BaseFragment {

	private PagingViewPager pager;
	private final ArrayList<Row> rows = new ArrayList<Row>();
	/**
	 * Entries stay after a page's view is destroyed, which is why refreshLogs checks getView. A
	 * position never instantiated gives null.
	 */
	private final SparseArray<LogView> pages = new SparseArray<LogView>();
	/**
	 * -1 means no superset start is recorded; only the getter and setter touch this field here.
	 */
	private int supersetStartPosition = -1;

	/** One row of the workout. */
	private static class Row {
		long id;
		String name;
		int isSeparator;
		boolean superset;
		int targetSets;
		long exerciseId;
	}

	public static LogPager newInstance(long workoutId, String workoutName) {
		LogPager f = new LogPager();
		Bundle b = new Bundle();
		b.putLong("workoutId", workoutId);
		b.putString("workoutName", workoutName);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		mainActivity.setLogPager(this);
		// Rows must be loaded before the adapter is set, because getCount reads rows.size().
		loadRows();
		View rootView = inflater.inflate(R.layout.logpager, container, false);
		pager = (PagingViewPager) rootView.findViewById(R.id.vpLogPager);
		// The date is worked out once per view creation, so every page of this adapter uses the
		// same day even past midnight.
		final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		final long workoutId = getArguments().getLong("workoutId");
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Row row = rows.get(position);
				return LogView.newInstance(row.id, row.name, row.isSeparator, false, today, row.exerciseId,
						workoutId, row.superset, false, true);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				LogView page = (LogView) super.instantiateItem(container, position);
				// super.instantiateItem can return a fragment the FragmentManager already holds
				// under its tag. The map records whichever page is really attached, not only the
				// ones getItem built.
				pages.put(position, page);
				return page;
			}

			@Override
			public int getCount() {
				return rows.size();
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				LogView page = pages.get(position);
				if (page != null) {
					page.becameVisible();
				}
			}
		});
		return rootView;
	}

	private void loadRows() {
		rows.clear();
		DBAdapter db = new DBAdapter(getActivity());
		db.open();
		Cursor c = db.getWorkoutExercises(getArguments().getLong("workoutId"));
		while (c.moveToNext()) {
			Row row = new Row();
			row.id = c.getLong(0);
			row.name = c.getString(2);
			// Columns are read by index: 0 id, 2 name, 6 separator flag, 8 target sets as text, 9
			// exercise id, and 14 superset flag, where 1 means true.
			row.isSeparator = c.getInt(6);
			row.superset = c.getInt(14) == 1;
			try {
				// " 4 " parses to 4, while "3-4" or "x" throw NumberFormatException and null
				// throws on trim. The catch leaves 0 in each of those cases.
				row.targetSets = Integer.parseInt(c.getString(8).trim());
			} catch (RuntimeException e) {
				// no target ("" or null)
				row.targetSets = 0;
			}
			row.exerciseId = c.getLong(9);
			rows.add(row);
		}
		c.close();
		db.close();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page number 1 marks the workout pager for MainActivity.getPageNum.
		MainActivity.setPageNum(1);
		mainActivity.setLogPager(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The reference is cleared only if MainActivity still points here, so a newer pager
		// registered meanwhile stays in place.
		if (mainActivity.getLogPager() == this) {
			mainActivity.setLogPager(null);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.logview, menu);
	}

	/** All logged sets, for the free version's limit. */
	public int getLogsCount() {
		DBAdapter db = new DBAdapter(getActivity());
		db.open();
		Cursor c = db.getAllLogsRows();
		// The count covers every logged set in the database, not only this workout's.
		int count = c.getCount();
		c.close();
		db.close();
		return count;
	}

	public boolean getIsNextPageSuperset() {
		int next = getCurrentPage() + 1;
		// Returns false past the last page: on the second of two rows, index 2 is out of range.
		return next < rows.size() && rows.get(next).superset;
	}

	/** The target sets of the page shown, 0 when it has none. */
	public int getCurrentSets() {
		int current = getCurrentPage();
		// The guard covers an empty workout, where the current page is 0 but there is no row 0.
		return current < rows.size() ? rows.get(current).targetSets : 0;
	}

	public void moveToPage(int page) {
		pager.setCurrentItem(page);
	}

	public int getCurrentPage() {
		// Before onCreateView there is no pager, and page 0 is reported.
		return pager == null ? 0 : pager.getCurrentItem();
	}

	public int getSupersetStartPosition() {
		return supersetStartPosition;
	}

	public void setSupersetStartPosition(int position) {
		supersetStartPosition = position;
	}

	/** No paging while a page is being edited. */
	@Override
	public void setIsEditing(boolean isEditing) {
		super.setIsEditing(isEditing);
		// Swiping follows the edit state: editing stops it, and leaving edit mode restores it.
		pager.paging = !isEditing;
	}

	/** Rebuilds the lists of the pages that have a view; false leaves out the page shown. */
	public void refreshLogs(boolean withShownPage) {
		for (int i = 0; i < pages.size(); i++) {
			int position = pages.keyAt(i);
			LogView page = pages.valueAt(i);
			// Separator pages, pages without a view and, unless asked, the shown page are skipped.
			if (page.getView() != null && rows.get(position).isSeparator == 0
					&& (withShownPage || position != getCurrentPage())) {
				page.refreshLogs();
			}
		}
	}

	LogView getShownPage() {
		// Returns null when the shown position has no instantiated page yet.
		return pages.get(getCurrentPage());
	}

	/** Done of the edit bar: the page shown leaves edit mode and paging comes back. */
	@Override
	public void performSaveClick() {
		LogView page = getShownPage();
		if (page != null && page.getEditMode()) {
			// The page saves only when it is in edit mode, but paging comes back either way.
			page.performSaveClick();
		}
		setIsEditing(false);
	}

	@Override
	public void onBackPressed() {
		LogView page = getShownPage();
		if (page != null && page.getEditMode()) {
			// While editing, Back goes to the page first, then the Done bar closes and paging
			// returns. Otherwise Back takes the fragment's default path.
			page.onBackPressed();
			mainActivity.finishActionMode();
			setIsEditing(false);
		} else {
			super.onBackPressed();
		}
	}

	/** A ViewPager whose swipes can be switched off. */
	public static class PagingViewPager extends ViewPager {
		boolean paging = true;

		public PagingViewPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// With paging off, false is returned without calling super, so the pager never claims
			// the gesture and the page's own views still receive it.
			return paging && super.onInterceptTouchEvent(ev);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return paging && super.onTouchEvent(ev);
		}
	}
}
