/*
 * Shows one page of the exercise log pager. For an exercise page, the user enters weight or
 * distance, reps or minutes, and notes. Each set is stored through DBAdapter, and the page lists
 * the chosen day's sets followed by earlier sessions loaded on demand; a separator page only shows
 * a header. onCreateView reads the arguments and styles the views, then fills myListViewItems
 * through populateMyListViewItems, addOldLogs and addOldLogsAfterRepopulate before attaching
 * MyListAdapter, which renders that same list. dateForDB, currentOldLogsDate, editMode and
 * noMoreLastLogs are shared by the loaders, the click handlers and the adapter. The page is also
 * the delegate of the break Timer and of WorkoutTimer between onStart and onStop, mirroring their
 * state on its buttons.
 */
package com.lannera.point;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cengalabs.flatui.views.FlatButton;
import com.lannera.point.util.ContextMenuDialog;
import com.lannera.point.util.DecimalDigitsInputFilter;
import com.lannera.point.util.KeyboardUtils;
import com.lannera.point.util.Logging;
import com.lannera.point.util.Preferences;
import com.lannera.point.util.QuerySendHelper;
import com.lannera.point.util.ScreenUtils;
import com.lannera.point.util.StyleHelper;
import com.lannera.point.util.SummaryHelper;
import com.lannera.point.util.TutorialHelper;
import com.lannera.point.util.WearCommunicationHelper;
import com.google.android.gms.fitness.data.Session;
import com.ikovac.timepickerwithseconds.view.MyTimePickerDialog;
import com.ikovac.timepickerwithseconds.view.TimePicker;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleFloatViewManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both timer delegate interfaces, so the break countdown and the workout clock can push
 * their text to this page's buttons while the fragment is started.
 */
@SuppressWarnings("deprecation")
public class LogView extends BaseFragment implements Timer.TimerDelegate, WorkoutTimer.WorkoutTimerDelegate {

	/**
	 * Wraps myListViewItems itself, not a copy, so any edit to that list becomes visible after
	 * notifyDataSetChanged; it is replaced in populateListViewLogs and refreshLogs.
	 */
	private ArrayAdapter<ListViewItem> adapter;

	private EditText reps;
	private EditText weight;
	private EditText notes;
	private ImageButton add;
	private ImageView timer;
	private Button date;
	private Calendar calendar; /** This holds a calendar instance */
	private DateFormat dateFormat; /** This is used to format the current date in our Button */
	/**
	 * Timestamp string in the pattern yyyy-MM-dd-HH:mm:ss.sss that decides which day new sets and
	 * the "today" query use. Only its first 10 characters (the yyyy-MM-dd part) are compared or
	 * passed to queries. It starts at now and is moved by a passed date or by the date picker.
	 */
	private String dateForDB;
	/**
	 * Day of the oldest earlier session already appended to the list. addOldLogs looks for
	 * sessions strictly before this day and then moves it back, so each "load older" tap reaches
	 * one session further.
	 */
	private String currentOldLogsDate;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	/**
	 * Number of sets for the current day, taken before earlier sessions are appended; compared
	 * with the pager's target sets when SETS_DETECT is on.
	 */
	private int currentSets = 0;
	/**
	 * Filled by populateMyListViewItems from the workout row, from the argument, or from a fixed
	 * marker when opened from exercise detail; passed to every insert, update, delete and order
	 * sync.
	 */
	private String workoutName = "";
	/** Declare a DBAdapter object for the subclass. The object will be used in the methods of the subclass */
	private DBAdapter myDBAdapter;
	private DragSortListView logs;
	private Button save;
	/**
	 * Display order: the current day's sets, then for each earlier session a header item followed
	 * by its sets flagged as last training, then one trailing empty item. The adapter renders that
	 * trailing item as the "load older" row until noMoreLastLogs is set.
	 */
	private ArrayList<ListViewItem> myListViewItems = new ArrayList<>();
	/**
	 * Read from the arguments: 0 selects the exercise layout, and the edit and graph paths skip
	 * the page when it equals 1.
	 */
	private int isSeparator;
	private TextView exerciseName;
	/**
	 * Set to true by the date picker when the picked day's midnight lies before the current
	 * moment.
	 */
	private boolean dateForDbIsPast = false;
	private Timer countDown;
	private boolean isCardio;
	private boolean isSuperset;
	/**
	 * Set when the stored break time for this workout holds two values joined by the separator
	 * string.
	 */
	private boolean isTimeExercise;
	private SummaryHelper mSummaryHelper;
	private Session session;
	/**
	 * When true, onPause, onResume and onConfigurationChanged leave the screen orientation and the
	 * landscape graph alone.
	 */
	private boolean preventHandleScreenOrientation = false;
	boolean isFromSingleWorkout;
	boolean isFromExerciseDetail;

	private Button timerCountTextView;
	private LinearLayout dateAndTimer;
	private View timerButton;
	private LinearLayout workoutTimer;
	private Button buttonWorkoutTimer;

	/**
	 * Drag pref.
	 */
	private Drawable currentlySavedBackground;
	/**
	 * The row whose drag handle was last pressed, and its background before the drag effect; the
	 * drop listener puts that background back when a row is dropped where it started.
	 */
	private View currentlyDraggedView;
	
	/**
	 * Switches rows to show drag handles and delete buttons, and turns a tap on a set into an edit
	 * dialog instead of copying it into the input fields.
	 */
	private boolean editMode;
	/**
	 * Becomes true when a "load older" tap finds no earlier session; the trailing item is then
	 * removed and getView stops rendering the last position as the load row.
	 */
	private boolean noMoreLastLogs;
	private long workoutId;
	
	/**
	 * Duration shown in the edit dialog. It is seeded from the tapped set, changed by the time
	 * picker, and read by Save to build durationOfSet.
	 */
	private int hours = 0;
	private int minutes = 0;
	private int seconds = 0;

    /**
     * Placeholder until onCreateView copies column 3 of the exercise rows into it; stored with
     * every new set.
     */
    String muscleGroup = "exerciseMuscleGroup";

	/**
	 * Simple date format.
	 */
	SimpleDateFormat syncDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Total number of log rows, counted in onCreateView only for the free version opened from
     * exercise detail; the add button blocks at 300 or more.
     */
    int logsCount = 0;

	private static final int REQUEST_PERMISSIONS_TWITTER = 1;

	private static final int REQUEST_PERMISSIONS_FACEBOOK = 2;

	private static final String[] PERMISSIONS_PHOTO = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	private static final String[] PERMISSIONS_GALLERY =
			new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * Factory for workout pager pages. Every value goes into the arguments Bundle so it survives
	 * fragment recreation, and onCreateView reads it back. This variant sets no workoutName or
	 * isFromExerciseDetail, so those read as null and false.
	 */
	public static LogView newInstance(long id, String exerciseNameAction, int isSeparatorAction, boolean fromLogs, String date, long updateId, long workoutId, boolean isSuperset, boolean preventHandleScreenOrientation, boolean isFromSingleWorkout) {
		LogView f = new LogView();
		Bundle b = new Bundle();
		b.putLong("id", id);
		b.putString("exerciseName", exerciseNameAction);
		b.putInt("isSeparator", isSeparatorAction);
		b.putBoolean("fromLogs", fromLogs);
		b.putBoolean("isFromSingleWorkout",isFromSingleWorkout);
		b.putString("date", date);
		b.putLong("updateId", updateId);
		b.putLong("workoutId", workoutId);
		b.putBoolean("superset", isSuperset);
		b.putBoolean("preventHandleScreenOrientation", preventHandleScreenOrientation);
		f.setArguments(b);
		return f;

	}
	/**
	 * Factory variant that carries workoutName and isFromExerciseDetail; without the superset and
	 * orientation keys, both read as false in onCreateView.
	 */
	public static LogView newInstance(String workoutName, long id, String exerciseNameAction, int isSeparatorAction, boolean fromLogs, String date, long updateId,long workoutId, boolean isFromSingleWorkout, boolean isFromExerciseDetail) {
		LogView f = new LogView();
		Bundle b = new Bundle();
		b.putLong("id", id);
		b.putString("exerciseName", exerciseNameAction);
		b.putInt("isSeparator", isSeparatorAction);
		b.putBoolean("fromLogs", fromLogs);
		b.putBoolean("isFromSingleWorkout",isFromSingleWorkout);
		b.putBoolean("isFromExerciseDetail",isFromExerciseDetail);
		b.putString("date", date);
		b.putLong("updateId", updateId);
		b.putLong("workoutId", workoutId);
		b.putString("workoutName", workoutName);
		f.setArguments(b);
		return f;
	}

    /**
     * Registers this page as the delegate of both timers, then pushes their current state at once
     * so buttons match timers that started before the page was shown.
     */
    public void onStart() {
        Preferences.putBoolean("TUT_LOGVIEW_CURRENTLY_SHOWING", true);
        super.onStart();
        com.lannera.point.Timer.setDelegate(this);
        WorkoutTimer.setDelegate(this);
        if (Timer.isRunning()) {
            onTimerUpdate(Timer.getFormattedTime());
        } else {
            onTimerStop();
        }
        if (WorkoutTimer.isRunning()) {
            onWorkoutTimerUpdate(WorkoutTimer.getCurrentTimeString());
        } else {
            onWorkoutTimerStop();
        }
    }

    /**
     * Removes the delegates, so the timers stop updating views of a page that is no longer
     * started.
     */
    public void onStop() {
        super.onStop();
        Timer.removeDelegate(this);
        WorkoutTimer.removeDelegate(this);
    }

	/**
	 * Locks the screen to portrait only when the landscape-graph preference is on, undoing the
	 * rotation that onResume allowed.
	 */
	public void onPause() {
		super.onPause();
        Preferences.putBoolean("TUT_LOGVIEW_CURRENTLY_SHOWING", false);
		if (preventHandleScreenOrientation) {
			return;
		}
		if (!Preferences.getBoolean("ALLOW_SHOW_GRAPH_IN_LANDSCAPE_ORIENTATION")) {
			return;
		}
		ScreenUtils.lockScreenChangeOrientationInPortrait(getActivity());
	}

    /**
     * With the landscape-graph preference off, the page stays in portrait; with it on, rotation is
     * allowed so that turning the device reaches onConfigurationChanged and opens the graph.
     */
    public void onResume() {
        if ((getView() != null) && (dateAndTimer != null)) {
            mainActivity.setCurrentLogButton(buttonWorkoutTimer);
        }
		super.onResume();
		if (preventHandleScreenOrientation) {
			return;
		}
		if (!Preferences.getBoolean("ALLOW_SHOW_GRAPH_IN_LANDSCAPE_ORIENTATION")) {
			ScreenUtils.lockScreenChangeOrientationInPortrait(getActivity());
			return;
		}
		ScreenUtils.allowScreenChangeOrientation(getActivity());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (preventHandleScreenOrientation) {
			return;
		}
		// The pager's other pages get the change too: only the page shown opens its graph.
		if (!isMenuVisible()) {
			return;
		}
		if (Preferences.getBoolean("ALLOW_SHOW_GRAPH_IN_LANDSCAPE_ORIENTATION")) {
			if (ScreenUtils.isLandScape(newConfig)) {
				Preferences.putBoolean("GRAPH_ENTERED_THROUGH_MENU", false);
				showGraphActivity();
			}
		}
	}

	/**
	 * Builds either the exercise page or a plain separator header. For an exercise page it loads
	 * the exercise type, sets up inputs and timers, fills the list of sets and earlier sessions,
	 * registers all listeners and prefills the inputs from the workout row. Both layouts can start
	 * the one-shot tutorial.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true); // This makes an instance of the fragment use the options menu

		// Arguments are read first because isSeparator picks the layout and the flags steer the
		// loaders below.
		isSeparator = getArguments().getInt("isSeparator");
		isSuperset = getArguments().getBoolean("superset");
		workoutId = getArguments().getLong("workoutId");
		preventHandleScreenOrientation = getArguments().getBoolean("preventHandleScreenOrientation", false);
		isFromSingleWorkout = getArguments().getBoolean("isFromSingleWorkout",false);
		isFromExerciseDetail = getArguments().getBoolean("isFromExerciseDetail",false);

		View rootView;

		/*
		 * This creates us the view below for working outs and a special one for
		 * separators
		 */
		if (this.isSeparator == 0) {
			rootView = inflater.inflate(R.layout.workoutlogview, container,
					false);

            myDBAdapter = new DBAdapter(getActivity());
			// Free version opened from exercise detail: count all logs for the logs limit
			if(MainActivity.getVersionId() == 0 && isFromExerciseDetail) {
				myDBAdapter.open();
				Cursor cursor = myDBAdapter.getAllLogsRows();
				logsCount = cursor.getCount();
				if (cursor != null) {
					cursor.close();
				}
				myDBAdapter.close();
			}
			calendar = Calendar.getInstance();

			// The shared break Timer instance; its state is otherwise read through Timer's static
			// methods.
			countDown = Timer.getTimer();

			// Get Editor and shared preferences
			prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			editor = prefs.edit();

			String passedDate = getArguments().getString("date");
			passedDateFromLogs = passedDate;

            dateAndTimer = rootView.findViewById(R.id.llLogsDateTimer);
			timerButton = rootView.findViewById(R.id.timer_button);
			buttonWorkoutTimer = rootView.findViewById(R.id.bWorkoutLogViewWorkoutTimer);
			mStyleHelper.setButtonStyle(buttonWorkoutTimer, 21.0F, Typeface.NORMAL);
			buttonWorkoutTimer.getBackground().setColorFilter(mStyleHelper.getGreyColor(), PorterDuff.Mode.MULTIPLY);
			buttonWorkoutTimer.setTextColor(getResources().getColorStateList(R.color.selector_button_text));

			timerCountTextView = rootView.findViewById(R.id.timer_count_text_view);
			mStyleHelper.setTextViewStyle(timerCountTextView, 21.0F, Typeface.NORMAL);
			timerCountTextView.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.selector_button_text));
			timerCountTextView.getBackground().setColorFilter(mStyleHelper.getGreyColor(), PorterDuff.Mode.MULTIPLY);
            // When a workout timer is already running, this page's timer button and layouts are
            // handed to MainActivity for pager page 0 or 2, so the running clock shows here.
            if (MainActivity.isWorkoutTimerRunning()) {
                if (MainActivity.getPageNum() == 0) {
                    mainActivity.setCurrentExerciseLogButton(buttonWorkoutTimer);
                    mainActivity.setExerciseLogLayouts(workoutTimer, dateAndTimer);
                } else if (MainActivity.getPageNum() == 2) {
                    mainActivity.setCurrentLogsForWorkoutButton(buttonWorkoutTimer);
                    mainActivity.setLogsForWorkoutLayout(workoutTimer, dateAndTimer);
                }
            }

			// Starts as the current moment; the passed-date branch below may move it to another
			// day.
			dateForDB = "" + android.text.format.DateFormat.format("yyyy-MM-dd-HH:mm:ss.sss", new java.util.Date());

			// Starting the earlier-session search at the current day makes the first one found the
			// newest session before today.
			currentOldLogsDate = dateForDB;

			mSummaryHelper = new SummaryHelper(getActivity(), dateForDB, getArguments().getString("workoutName"));

			exerciseName = rootView.findViewById(R.id.tvLogViewExerciseName);
			exerciseName.setText(getArguments().getString("exerciseName"));
			exerciseName.setTextColor(mStyleHelper.getOrangeColor());
			exerciseName.setBackgroundColor(mStyleHelper.getGreyColor());
			reps = rootView.findViewById(R.id.etWorkoutLogViewReps);
			reps.setHorizontallyScrolling(false);
			reps.setTextColor(mStyleHelper.getPrimaryTextColor());
			reps.setHintTextColor(mStyleHelper.getSecondaryTextColor());
			mStyleHelper.setTextViewStyle(reps, 21.0F, Typeface.NORMAL);
			weight = rootView
					.findViewById(R.id.etWorkoutLogViewWeight);
			weight.setHorizontallyScrolling(false);
			weight.setTextColor(mStyleHelper.getPrimaryTextColor());
			weight.setHintTextColor(mStyleHelper.getSecondaryTextColor());
			mStyleHelper.setTextViewStyle(weight, 21.0F, Typeface.NORMAL);
			notes = rootView.findViewById(R.id.etWorkoutLogViewNotes);
			notes.setTextColor(mStyleHelper.getPrimaryTextColor());
			notes.setHintTextColor(mStyleHelper.getSecondaryTextColor());
			mStyleHelper.setTextViewStyle(notes, 21.0F, Typeface.NORMAL);
			add = rootView.findViewById(R.id.bWorkoutLogViewAdd);
			if (isSuperset) {
				add.setImageResource(R.drawable.selector_button_plus_superset);
				add.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			add.getBackground().setColorFilter(mStyleHelper.getGreyColor(), PorterDuff.Mode.MULTIPLY);
			date = rootView.findViewById(R.id.bWorkoutLogViewDate);
			date.setTextColor(getResources().getColorStateList(R.color.selector_button_text));
			mStyleHelper.setButtonStyle(date, 21.0F, Typeface.NORMAL);
			date.getBackground().setColorFilter(mStyleHelper.getGreyColor(), PorterDuff.Mode.MULTIPLY);

			// The first unit flag that reads true picks the hint; with no stored flags, the KG
			// default true wins.
			if (prefs.getBoolean("UNITS_WEIGHT_KG", true)) {
				weight.setHint(R.string.Kg);
			} else if (prefs.getBoolean("UNITS_WEIGHT_ST", true)) {
				weight.setHint(R.string.stone);
			} else if (prefs.getBoolean("UNITS_WEIGHT_LB", true)) {
				weight.setHint(R.string.Lb);
			}

            myDBAdapter.open();
            String name = getArguments().getString("exerciseName");
            Cursor c = myDBAdapter.getExerciseRowsWithName(name);
            c.moveToFirst();
            // Every exercise row with this name is visited, so the last row decides muscleGroup
            // and isCardio. Cardio exercises show distance and minutes hints instead of weight and
            // reps.
            while (!(c.isAfterLast())) {
                muscleGroup = c.getString(3);
                if(c.getString(3).equals("Cardio")){
                    if (prefs.getBoolean("UNITS_DISTANCE_KM", true)) {
                        weight.setHint(R.string.Km);
                        reps.setHint(R.string.Min);
                    } else {
                        weight.setHint(R.string.Mile);
                        reps.setHint(R.string.Min);
                    }
                    isCardio = true;
                } else{
                    isCardio = false;
                }
                c.moveToNext();
            }
            if (c != null) c.close();
            myDBAdapter.close();

			weight.setPadding(0, 5, 0, 0);
			reps.setPadding(0, 5, 0, 0);

			reps.setInputType(InputType.TYPE_CLASS_NUMBER);
			reps.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
			reps.setKeyListener(DigitsKeyListener.getInstance(false, true));

			final DecimalDigitsInputFilter inputFilterWeight = new DecimalDigitsInputFilter(20, 3);
			weight.setFilters(new InputFilter[]{inputFilterWeight});

			final DecimalDigitsInputFilter inputFilterReps = new DecimalDigitsInputFilter(20, 3);
			reps.setFilters(new InputFilter[]{inputFilterReps});

			// passedDate is compared with the yyyy-MM-dd prefix of now. On the same day, the
			// button shows the current date and time. Otherwise the passed day is parsed at
			// midnight, shown on the button, and written into dateForDB, so new sets and the list
			// query use that day.
			if (passedDate.equals(dateForDB.substring(0, 10))) {

				dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
				date.setText(dateFormat.format(new Date()));
			} else {
				SimpleDateFormat formatter = null;
				Date dt = null;

				formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				try {
					dt = formatter.parse(passedDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
				String str = df.format(dt);

				date.setText(str);
				dateForDB = "" + android.text.format.DateFormat.format("yyyy-MM-dd-HH:mm:ss.sss", dt);
			}

			timer = rootView.findViewById(R.id.bWorkoutLogViewTimer);
			timer.getBackground().setColorFilter(mStyleHelper.getGreyColor(), PorterDuff.Mode.MULTIPLY);
			logs = rootView.findViewById(R.id.lvWorkoutLogViewLogs);
			// A transparent float view lets a dragged row keep the highlight applied by the
			// drag-handle touch listener.
			SimpleFloatViewManager floatViewManager = new SimpleFloatViewManager(logs);
			floatViewManager.setBackgroundColor(Color.TRANSPARENT);
			logs.setFloatViewManager(floatViewManager);
			if (mStyleHelper.isDarkTheme()) {
				logs.setDivider(new ColorDrawable(mStyleHelper.getSecondaryTextColor()));
				logs.setDividerHeight(mainActivity.calculatePixels(1));
			} else {
				logs.setDivider(getResources().getDrawable(R.drawable.full_bleed_divider));
			}

			// Hidden until the edit menu item shows it; its click leaves edit mode.
			save = (FlatButton) rootView.findViewById(R.id.bWorkoutLogViewSave);
			save.setTextColor(getResources().getColorStateList(R.color.selector_button_text));
			save.setVisibility(View.GONE);

			// This adapter exists before the list is filled because addOldLogsAfterRepopulate
			// notifies it when not null. populateListViewLogs then attaches a fresh adapter, and
			// setUpLast prefills the inputs last, after the listeners are in place.
			adapter = new MyListAdapter();
			populateMyListViewItems(false);
			populateListViewLogs();
			registerOnClickListener();
			registerDropListener();
			registerRemoveListener();
			registerClickCallback();

			setUpLast();

		} else {
			rootView = inflater.inflate(R.layout.workoutlogviewseparator,
					container, false);
			exerciseName = rootView
					.findViewById(R.id.tvLogViewHeaderName);
			exerciseName.setText(getArguments().getString("exerciseName"));
		}

        // The tutorial is attached only when the flag set in onStart is not already true. The
        // listener waits for the first layout pass so views such as add have a measured width,
        // runs once, and removes itself.
        if (!Preferences.getBoolean("TUT_LOGVIEW_CURRENTLY_SHOWING")) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Logging.debug("TEST", "tut 1 is" + Preferences.getBoolean("TUT_LOGVIEW_SHOWN"));
                    Logging.debug("TEST", "tut 2 is" + Preferences.getBoolean("TUT_LOGVIEW_SHOWN2"));
                    Logging.debug("TEST", "tut 3 is" + Preferences.getBoolean("TUT_LOGVIEW_SHOWN3"));
                    Logging.debug("TEST", "tut 4 is" + Preferences.getBoolean("TUT_LOGVIEW_SHOWN4"));
                    Logging.debug("TEST", "tut 5 is" + Preferences.getBoolean("TUT_LOGVIEW_SHOWN5"));
                    Preferences.putBoolean("TUT_LOGVIEW_CURRENTLY_SHOWING", true);
                    // Step n starts only when flags n through 5 are all unset. Steps therefore run
                    // in order, and once a later step is marked shown, no earlier step can start
                    // again.
                    if (!Preferences.getBoolean("TUT_LOGVIEW_SHOWN") && !Preferences.getBoolean("TUT_LOGVIEW_SHOWN2") && !Preferences.getBoolean("TUT_LOGVIEW_SHOWN3") && !Preferences.getBoolean("TUT_LOGVIEW_SHOWN4") && !Preferences.getBoolean("TUT_LOGVIEW_SHOWN5")) {
                        TutorialHelper.getInstance(mainActivity).startLogScenario1(buttonWorkoutTimer, timerButton, add);
                    } else if (!Preferences.getBoolean("TUT_LOGVIEW_SHOWN2") && !Preferences.getBoolean("TUT_LOGVIEW_SHOWN3") && !Preferences.getBoolean("TUT_LOGVIEW_SHOWN4") && !Preferences.getBoolean("TUT_LOGVIEW_SHOWN5")) {
                        TutorialHelper.getInstance(mainActivity).startLogScenario2(buttonWorkoutTimer, timerButton, add);
                    } else if (!Preferences.getBoolean("TUT_LOGVIEW_SHOWN3") && !Preferences.getBoolean("TUT_LOGVIEW_SHOWN4") && !Preferences.getBoolean("TUT_LOGVIEW_SHOWN5")) {
                        TutorialHelper.getInstance(mainActivity).startLogScenario3(timerButton, add);
                    } else if (!Preferences.getBoolean("TUT_LOGVIEW_SHOWN4") && !Preferences.getBoolean("TUT_LOGVIEW_SHOWN5")) {
                        TutorialHelper.getInstance(mainActivity).startLogScenario4(add, add.getWidth());
                    } else if (!Preferences.getBoolean("TUT_LOGVIEW_SHOWN5")) {
                        TutorialHelper.getInstance(mainActivity).startLogScenario5();
                    }
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

		return rootView;
	}

	/**
	 * On the first non-empty tick, the countdown text replaces the timer icon; empty strings are
	 * ignored so a blank update does not hide the icon.
	 */
	@Override
	public void onTimerUpdate(String time) {
		if (!TextUtils.isEmpty(time)) {
			if (timerCountTextView != null) {
				if (timerCountTextView.getVisibility() == View.GONE) {
					timerCountTextView.setVisibility(View.VISIBLE);
					timer.setVisibility(View.GONE);
				}
				timerCountTextView.setText(time);
			}
		}
	}

	/**
	 * Reverses the swap made in onTimerUpdate and resets the text to "0"; it does nothing before
	 * the exercise views exist.
	 */
	@Override
	public void onTimerStop() {
		if (timerCountTextView == null) {
			return;
		}
		if (timerCountTextView.getVisibility() == View.VISIBLE) {
			timerCountTextView.setVisibility(View.GONE);
			timer.setVisibility(View.VISIBLE);
		}
		timerCountTextView.setText("0");
	}

	/**
	 * Only acts once the view exists on an exercise page and the workout timer is running; it then
	 * gives MainActivity this page's button and layouts as the logs page.
	 */
	public void becameVisible() {
        if ((getView() != null) && (dateAndTimer != null)) {
            if (MainActivity.isWorkoutTimerRunning()) {
                mainActivity.setCurrentLogButton(buttonWorkoutTimer);
                mainActivity.setLogsLayout(workoutTimer, dateAndTimer);
            }
        }
	}

	/**
	 * Resets dateForDB to now, which drops any day chosen in the picker, and reloads through the
	 * reload path. That path keeps earlier sessions back to currentOldLogsDate, and the list then
	 * gets a new adapter.
	 */
	public void refreshLogs() {

		myDBAdapter = new DBAdapter(getActivity());

		dateForDB = "" + android.text.format.DateFormat.format("yyyy-MM-dd-HH:mm:ss.sss", new java.util.Date());

		populateMyListViewItems(true);
		adapter = new MyListAdapter();
		if ((logs != null) && (adapter != null)) {
			logs.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * Taps have three outcomes: the last row, while older sessions may exist, loads one more
	 * session; outside edit mode a set is copied into the inputs; in edit mode a set of the
	 * current day opens an edit dialog.
	 */
	private void registerClickCallback() {

		logs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View viewClicked,
					final int position, long id) {

				final ListViewItem selectedItem = myListViewItems.get(position);

				if (position == myListViewItems.size() - 1 && !noMoreLastLogs) {

					addOldLogs(true, false);

				} else {

					// A weight of 0 is shown as empty, and commas become dots so the value passes
					// the add button's dot checks. The date button changes only for sets of the
					// current day, since earlier-session rows skip that block.
					if (!editMode) {

						weight.setText(String.valueOf(
								(selectedItem.getWeight() == 0.0f) ? "" : mainActivity.formatDouble(selectedItem.getWeight())).replace(",", "."));
						reps.setText(String.valueOf(mainActivity.formatDouble(selectedItem.getRepsCardio())));
						notes.setText(selectedItem.getInfo());

						if (!selectedItem.isLastTraining()) {
							SimpleDateFormat formatter = null;
							Date dt = null;
							// If the stored date does not match this pattern, the stack trace is
							// printed and the date button keeps its text.
							formatter = new SimpleDateFormat(
									"yyyy-MM-dd-hh:mm:ss.sss");

							try {
								dt = formatter.parse(selectedItem.getDate());
								DateFormat df = DateFormat.getDateTimeInstance(
										DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
								String str = df.format(dt);

								date.setText(str);
							} catch (ParseException e1) {
								e1.printStackTrace();
							}
						}

					} else {

						// Builds the edit dialog in code with three rows: weight and reps, a time
						// button, and notes. Rows from earlier sessions are not editable, because
						// this branch skips them.
						if (!selectedItem.isLastTraining()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							LinearLayout ll = new LinearLayout(getActivity());
							ll.setPadding(mainActivity.calculatePixels(10), mainActivity.calculatePixels(10), mainActivity.calculatePixels(10), mainActivity.calculatePixels(10));
							ll.setOrientation(LinearLayout.VERTICAL);
							final View smallSpaceTop = new View(mainActivity);
							smallSpaceTop.setLayoutParams(new ViewGroup.LayoutParams(mainActivity.calculatePixels(10), mainActivity.calculatePixels(10)));
							final View smallSpaceDown = new View(mainActivity);
							smallSpaceDown.setLayoutParams(new ViewGroup.LayoutParams(mainActivity.calculatePixels(10), mainActivity.calculatePixels(10)));
							final LinearLayout weightAndReps = new LinearLayout(getActivity());
							final LinearLayout timeLl = new LinearLayout(getActivity());
							timeLl.setWeightSum(4);
							final LinearLayout notesLl = new LinearLayout(getActivity());
							notesLl.setWeightSum(4);
							weightAndReps.setOrientation(LinearLayout.HORIZONTAL);
							timeLl.setOrientation(LinearLayout.HORIZONTAL);
							notesLl.setOrientation(LinearLayout.HORIZONTAL);
							final Button time = new Button(getActivity());
							time.getBackground().setColorFilter(mStyleHelper.getGreyColor(), PorterDuff.Mode.MULTIPLY);
							final EditText notes = new EditText(getActivity());
							final EditText weight = new EditText(getActivity());
							weight.setTextColor(mStyleHelper.getPrimaryTextColor());
							notes.setTextColor(mStyleHelper.getPrimaryTextColor());
							DisplayMetrics metrics = getResources().getDisplayMetrics();
							// Labels and fields in the first row are each a fifth of the screen
							// width.
							int width = metrics.widthPixels / 5;
							weight.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
							weight.setGravity(Gravity.CENTER_HORIZONTAL);
							final EditText reps = new EditText(getActivity());
							reps.setTextColor(mStyleHelper.getPrimaryTextColor());
							reps.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
							reps.setGravity(Gravity.CENTER_HORIZONTAL);
							TextView weightTv = new TextView(getActivity());
							weightTv.setText(getString(R.string.Weight));
							weightTv.setTextColor(mStyleHelper.getPrimaryTextColor());
							weightTv.setEllipsize(TruncateAt.END);
							weightTv.setGravity(Gravity.CENTER_VERTICAL);
							weightTv.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
							TextView repsTv = new TextView(getActivity());
							repsTv.setText(getString(R.string.Reps));
							repsTv.setTextColor(mStyleHelper.getPrimaryTextColor());
							repsTv.setEllipsize(TruncateAt.END);
							repsTv.setGravity(Gravity.CENTER);
							repsTv.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
							TextView timeTv = new TextView(getActivity());
							timeTv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 3.0f));
							timeTv.setText(getString(R.string.time_new));
							timeTv.setTextColor(mStyleHelper.getPrimaryTextColor());
							timeTv.setEllipsize(TruncateAt.END);
							timeTv.setGravity(Gravity.CENTER_VERTICAL);
							TextView notesTv = new TextView(getActivity());
							notesTv.setText(getString(R.string.Notes));
							notesTv.setTextColor(mStyleHelper.getPrimaryTextColor());
							notesTv.setEllipsize(TruncateAt.END);
							weight.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 3.0f));
							LinearLayout.LayoutParams edtParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mainActivity.calculatePixels(40));
							final LinearLayout.LayoutParams edtParamsBig = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mainActivity.calculatePixels(80));
							weightAndReps.setLayoutParams(edtParams);
							timeLl.setLayoutParams(edtParams);
							notesLl.setLayoutParams(edtParamsBig);
							weight.setSingleLine();
							reps.setSingleLine();
							weightTv.setSingleLine();
							repsTv.setSingleLine();
							notes.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
							weightTv.setPadding(0, 0, mainActivity.calculatePixels(10), 0);
							repsTv.setPadding(0, 0, mainActivity.calculatePixels(10), 0);

							if (selectedItem.getWeight() != 0.0f) {
								weight.setText(mainActivity.formatDouble(selectedItem.getWeight()));
							}
							reps.setText(mainActivity.formatDouble(selectedItem.getRepsCardio()));
							weight.setHintTextColor(Color.parseColor("#d3d3d3"));

							weight.setInputType(InputType.TYPE_CLASS_NUMBER);
							weight.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
							weight.setKeyListener(DigitsKeyListener.getInstance(false, true));

							final DecimalDigitsInputFilter inputFilterWeight = new DecimalDigitsInputFilter(20, 3);
							weight.setFilters(new InputFilter[]{inputFilterWeight});

							reps.setHintTextColor(Color.parseColor("#d3d3d3"));


							reps.setInputType(InputType.TYPE_CLASS_NUMBER);
							reps.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
							reps.setKeyListener(DigitsKeyListener.getInstance(false, true));

							final DecimalDigitsInputFilter inputFilterReps = new DecimalDigitsInputFilter(20, 3);
							reps.setFilters(new InputFilter[]{inputFilterReps});

							weightAndReps.addView(weightTv);
							weightAndReps.addView(weight);
							weightAndReps.addView(repsTv);
							weightAndReps.addView(reps);
							ll.addView(weightAndReps);
							// Splits the stored milliseconds into hours, minutes and seconds. For
							// example, 3,725,000 ms gives 1 h, 62 − 60 = 2 min and 3725 − 3720 = 5
							// s, shown as "01:02:05". The same values seed the hours, minutes and
							// seconds fields.
							String timeString = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(selectedItem.getWorkoutTime()),
									TimeUnit.MILLISECONDS.toMinutes(selectedItem.getWorkoutTime()) -
											TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(selectedItem.getWorkoutTime())),
									TimeUnit.MILLISECONDS.toSeconds(selectedItem.getWorkoutTime()) -
											TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(selectedItem.getWorkoutTime())));
							hours = (int) TimeUnit.MILLISECONDS.toHours(selectedItem.getWorkoutTime());
							minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(selectedItem.getWorkoutTime()) -
									TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(selectedItem.getWorkoutTime())));
							seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(selectedItem.getWorkoutTime()) -
									TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(selectedItem.getWorkoutTime())));
							// Final copies are needed because the anonymous picker listeners below
							// use them as the picker's initial values.
							final int h = hours;
							final int m = minutes;
							final int s = seconds;
							ColorStateList csl = getResources().getColorStateList(R.color.selector_button_text);
							time.setTextColor(csl);
							time.setText(timeString);
							time.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

							// Hides the keyboard of whichever field has focus before opening the
							// picker; a NullPointerException from the system service lookup is
							// swallowed.
							View.OnClickListener timeOCL = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (weight.hasFocus()) {
										try {
											InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(weight.getWindowToken(), 0);
										} catch (NullPointerException e) {
										}
									} else if (reps.hasFocus()) {
										try {
											InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(reps.getWindowToken(), 0);
										} catch (NullPointerException e) {
										}
									} else if (notes.hasFocus()) {
										try {
											InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(notes.getWindowToken(), 0);
										} catch (NullPointerException e) {
										}
									}
									// A picked time only updates the fields and the button text;
									// nothing is written until Save is pressed.
									if (mStyleHelper.isDarkTheme()) {
										MyTimePickerDialog myTimePickerDialog = new MyTimePickerDialog(getActivity(), R.style.TimePickerDark,
												new MyTimePickerDialog.OnTimeSetListener() {
													@SuppressLint("DefaultLocale")
													@Override
													public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour, int secondOfHour) {
														hours = hourOfDay;
														minutes = minuteOfHour;
														seconds = secondOfHour;
														String timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
														time.setText(timeString);
													}

												}, h, m, s, true);
										myTimePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(mStyleHelper.getMainBackgroundColor()));

										// Colors the three number pickers of the dialog: hours,
										// minutes and seconds.
										for (int i = 0; i < 3; i++) {
											StyleHelper.setNumberPickerTextColor(myTimePickerDialog.getNumberPickers()[i], mStyleHelper.getPrimaryTextColor());
										}
										myTimePickerDialog.show();
									} else {
										MyTimePickerDialog myTimePickerDialog = new MyTimePickerDialog(getActivity(),
												new MyTimePickerDialog.OnTimeSetListener() {
													@SuppressLint("DefaultLocale")
													@Override
													public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour, int secondOfHour) {
														hours = hourOfDay;
														minutes = minuteOfHour;
														seconds = secondOfHour;
														String timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
														time.setText(timeString);
													}

												}, h, m, s, true);
										myTimePickerDialog.show();
									}
								}
							};
							time.setOnClickListener(timeOCL);
							timeTv.setPadding(0, 0, mainActivity.calculatePixels(10), 0);
							timeLl.addView(timeTv);
							timeLl.addView(time);
							ll.addView(smallSpaceTop);
							ll.addView(timeLl);
							notesTv.setPadding(0, 0, mainActivity.calculatePixels(10), 0);
							int textColor = mStyleHelper.getPrimaryTextColor();
							notes.setHintTextColor(textColor);
							notes.setMinLines(1);
							if (!selectedItem.getInfo().equals("")) {
								notes.setText(selectedItem.getInfo());
							}
							notesLl.addView(notesTv);
							notesLl.addView(notes);
							ll.addView(smallSpaceDown);
							ll.addView(notesLl);
							builder.setMessage(R.string.Edit)
									.setView(ll)
									.setCancelable(true)
									.setNegativeButton(R.string.Cancel, // Cancel Button
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													if (weight.hasFocus()) {
														try {
															InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
															imm.hideSoftInputFromWindow(weight.getWindowToken(), 0);
														} catch (NullPointerException e) {
														}
													} else if (reps.hasFocus()) {
														try {
															InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
															imm.hideSoftInputFromWindow(reps.getWindowToken(), 0);
														} catch (NullPointerException e) {
														}
													} else if (notes.hasFocus()) {
														try {
															InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
															imm.hideSoftInputFromWindow(notes.getWindowToken(), 0);
														} catch (NullPointerException e) {
														}
													}
												}
											})
									.setPositiveButton(R.string.Save, // Save Button
											new DialogInterface.OnClickListener() {
												// Save returns without writing when either number
												// starts or ends with a dot, contains more than one
												// dot, or contains a comma. The keyboard is hidden
												// first, and the dialog still closes because the
												// positive button dismisses it.
												public void onClick(DialogInterface dialog, int id) {
													if (weight.getText().toString().startsWith(".") || weight.getText().toString().endsWith(".")
															|| reps.getText().toString().startsWith(".") || reps.getText().toString().endsWith(".")) {
														if (weight.hasFocus()) {
															try {
																InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
																imm.hideSoftInputFromWindow(weight.getWindowToken(), 0);
															} catch (NullPointerException e) {
															}
														} else if (reps.hasFocus()) {
															try {
																InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
																imm.hideSoftInputFromWindow(reps.getWindowToken(), 0);
															} catch (NullPointerException e) {
															}
														} else if (notes.hasFocus()) {
															try {
																InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
																imm.hideSoftInputFromWindow(notes.getWindowToken(), 0);
															} catch (NullPointerException e) {
															}
														}
														return;
													}
													if (!countDots(weight.getText().toString()) || !countDots(reps.getText().toString())) {
														if (weight.hasFocus()) {
															try {
																InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
																imm.hideSoftInputFromWindow(weight.getWindowToken(), 0);
															} catch (NullPointerException e) {
															}
														} else if (reps.hasFocus()) {
															try {
																InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
																imm.hideSoftInputFromWindow(reps.getWindowToken(), 0);
															} catch (NullPointerException e) {
															}
														} else if (notes.hasFocus()) {
															try {
																InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
																imm.hideSoftInputFromWindow(notes.getWindowToken(), 0);
															} catch (NullPointerException e) {
															}
														}
														return;
													}
													if (weight.getText().toString().contains(",") || reps.getText().toString().contains(",")) {
														if (weight.hasFocus()) {
															try {
																InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
																imm.hideSoftInputFromWindow(weight.getWindowToken(), 0);
															} catch (NullPointerException e) {
															}
														} else if (reps.hasFocus()) {
															try {
																InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
																imm.hideSoftInputFromWindow(reps.getWindowToken(), 0);
															} catch (NullPointerException e) {
															}
														} else if (notes.hasFocus()) {
															try {
																InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
																imm.hideSoftInputFromWindow(notes.getWindowToken(), 0);
															} catch (NullPointerException e) {
															}
														}
														return;
													}
													// Reps are required; an empty weight is stored as 0.
													if (reps.getText().toString().equals("")) {
														AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
														builder.setMessage(R.string.EnterWeightReps)
																.setCancelable(true)
																.setPositiveButton(R.string.Ok, // Ok Button
																		new DialogInterface.OnClickListener() {
																			public void onClick(DialogInterface dialog, int id) {
																			}
																		});
														AlertDialog alert = builder.create();
														mStyleHelper.updateDialogUiTheme(alert);
														alert.show();
													} else {
														// For example, 0 h 2 min 30 s gives 150,000 ms.
														long durationOfSet = ((hours * 60 * 60 * 1000) + (minutes * 60 * 1000) + (seconds * 1000));
														float weightValue = weight.getText().toString().equals("") ? 0.0f : Float.valueOf(weight.getText().toString());
														float repsValue = Float.valueOf(reps.getText().toString());
														float calories;
														float denominator = 0;
														// The first unit flag that is set picks the divisor.
														// Calories are LAST_WEIGHT divided by the divisor,
														// times the set's minutes, rounded. For example, 75
														// in kg over 2.5 min gives 75/15 × 2.5 = 12.5, which
														// rounds to 13.
														if (prefs.getBoolean("UNITS_WEIGHT_KG", true)) {
															denominator = 15.0f;
														} else if (prefs.getBoolean("UNITS_WEIGHT_ST", false)) {
															denominator = 2.0f;
														} else if (prefs.getBoolean("UNITS_WEIGHT_LB", false)) {
															denominator = 30.0f;
														}
														calories = Float.valueOf(mainActivity.formatDouble(Math.round((prefs.getFloat("LAST_WEIGHT", 0) / denominator) * (durationOfSet / 1000f / 60f))));
														// The exercise row's id column is required; without
														// a matching exercise, the edit is dropped.
														String exerciseId = getExerciseUUID();
														if (exerciseId == null) {
															return;
														}
														// Weight is converted to the stored unit (km for
														// cardio, kg otherwise) for the database and back
														// again for the in-memory item, so the list keeps
														// showing user units.
														weightValue = mUnitConverter.to(weightValue, isCardio ? "km" : "kg");
														myDBAdapter.open();
														// The row keeps the list position as its order and
														// is written under dateForDB.
														myDBAdapter.updateLogsRowCardio(selectedItem.getId(), getArguments().getString("exerciseName"),
																workoutName, position, weightValue,
																repsValue, notes.getText().toString(), "", 0, 0L, durationOfSet, calories,
																dateForDB, 0, exerciseId, selectedItem.getUuid(), null, true);

														selectedItem.setCalories(calories);
														selectedItem.setInfor(notes.getText().toString());
														selectedItem.setWorkoutTime(durationOfSet);
														selectedItem.setRepsCardio(repsValue);
														weightValue = mUnitConverter.from(weightValue, isCardio ? "km" : "kg");
														selectedItem.setWeight(weightValue);
														adapter.notifyDataSetChanged();
													}
													if (weight.hasFocus()) {
														try {
															InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
															imm.hideSoftInputFromWindow(weight.getWindowToken(), 0);
														} catch (NullPointerException e) {
														}
													} else if (reps.hasFocus()) {
														try {
															InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
															imm.hideSoftInputFromWindow(reps.getWindowToken(), 0);
														} catch (NullPointerException e) {
														}
													} else if (notes.hasFocus()) {
														try {
															InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
															imm.hideSoftInputFromWindow(notes.getWindowToken(), 0);
														} catch (NullPointerException e) {
														}
													}
												}
											});
							AlertDialog alert = builder.create();
							alert.show();
							mStyleHelper.updateDialogUiTheme(alert);
							weight.requestFocus();
							InputMethodManager imgr = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						}
					}
				}
			}
		});

	}

	/**
	 * Runs the save button's listener, which leaves edit mode and starts a sync, before the base
	 * class handles the save.
	 */
	@Override
	public void performSaveClick() {
		save.performClick();
		super.performSaveClick();
	}

	/**
	 * In edit mode, Back only leaves edit mode and starts a sync, without navigating.
	 */
	@Override
	public void onBackPressed() {
		if (editMode) {
			isEditing = true;
			save.setVisibility(View.GONE);
			logs.setDragEnabled(false);
			adapter.notifyDataSetChanged();
			editMode = false;
			mainActivity.startSyncTask();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Prefills the inputs from the workout row's last values: column 11 weight, column 12 reps and
	 * column 13 notes. A zero weight or reps leaves the field empty, and weight is converted from
	 * the stored unit.
	 */
	private void setUpLast() {

		myDBAdapter.open();
		Cursor c = myDBAdapter.getWorkoutRow(getArguments().getLong("id"));
		if (c != null && c.moveToFirst()) {
			if (c.getFloat(11) == 0.0f) {
				weight.setText("");
			} else {
				float weightValue = c.getFloat(11);
				weightValue = mUnitConverter.from(weightValue, isCardio ? "km" : "kg");
				String weightString = String.valueOf(mainActivity.formatDouble(weightValue)).replaceAll(",", ".");
				weight.setText(weightString);
			}

			if (c.getInt(12) == 0) {
				reps.setText("");
			} else {
				reps.setText(String.valueOf(mainActivity.formatDouble(c.getFloat(12))));
			}

			if (c.getString(13) == null) {
				notes.setText("");
			} else {
				notes.setText(c.getString(13));
			}

		}
		if (c != null) {
			c.close();
		}
		myDBAdapter.close();
	}

	private String passedDateFromLogs;

	public boolean isSuperset() {
		return isSuperset;
	}

	public void setListView(DragSortListView logs) {
		this.logs = logs;
	}

	/**
	 * A move removes the item and reinserts it at the new index. Every item in myListViewItems
	 * then gets its 1-based index as order, a sync is queued, and the order is synced for this
	 * exercise and day. A drop onto the start position restores the background saved when the
	 * handle was pressed.
	 */
	private void registerDropListener() {
		logs.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				if (from != to) {
					ListViewItem item = myListViewItems.get(from);
					myListViewItems.remove(from);
					myListViewItems.add(to, item);
					myDBAdapter.open();
					for (int i = 0; i < myListViewItems.size(); i++) {
						myDBAdapter.updateLogOrder(myListViewItems.get(i).getUuid(), myListViewItems.get(i).getId(), i + 1);
					}
					QuerySendHelper.getInstance(getActivity()).startQueryTask();
					myDBAdapter.syncLogOrder(0L, workoutName, dateForDB, getArguments().getString("exerciseName"), true);
					myDBAdapter.close();
					adapter.notifyDataSetChanged();
				} else if (currentlySavedBackground != null) {
					currentlyDraggedView.setBackgroundDrawable(currentlySavedBackground);
					currentlyDraggedView.invalidate();
				} else if (currentlyDraggedView != null) {
					currentlyDraggedView.setBackgroundDrawable(null);
					currentlyDraggedView.invalidate();
				}
			}
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	private void registerRemoveListener() {
		// Asks before deleting the removed row. Cancel only refreshes the adapter so the row
		// reappears; OK deletes the database row by id and uuid and drops it from the list.
		logs.setRemoveListener(new DragSortListView.RemoveListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public void remove(final int position) {
				// dialog window
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(getString(R.string.Delete) + " " + getString(R.string.Set) + " " + (position + 1) + "?")
						.setCancelable(true)
						.setNegativeButton(R.string.Cancel, // Cancel button
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										adapter.notifyDataSetChanged();
									}
								})
						.setPositiveButton(R.string.Ok, // Ok button
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										long positionId = myListViewItems.get(position).getId();
										myDBAdapter.open();
										myDBAdapter.deleteLogsRow(positionId, getArguments().getString("exerciseName"), workoutName, dateForDB, myListViewItems.get(position).getUuid(), true);
										myDBAdapter.close();
										myListViewItems.remove(position);
										adapter.notifyDataSetChanged();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				mStyleHelper.updateDialogUiTheme(alert);
			}
		});
	}

	/**
	 * True when the string has at most one dot, since indexOf and lastIndexOf agree both for no
	 * dot (−1, −1) and for one dot. For example, "1.2.3" gives 1 versus 3, which is false.
	 */
	private boolean countDots(String weightOrReps) {
		return weightOrReps.indexOf(".") == weightOrReps.lastIndexOf(".");
	}

	@Nullable
	private String getExerciseUUID() {
		myDBAdapter.open();
		String exerciseId = null;
		Cursor cursor = myDBAdapter.getExerciseRowsWithName(getArguments().getString("exerciseName"));
		if (cursor.getCount() != 0 && cursor.moveToFirst()) {
			exerciseId = cursor.getString(14);
			myDBAdapter.close();
			if (cursor != null) {
				cursor.close();
			}
			return exerciseId;
		}
		myDBAdapter.close();
		if (cursor != null) {
			cursor.close();
		}
		return null;
	}

	public EditText getWeight() {
		return weight;
	}

	/**
	 * Register click listeners.
	 */
	private void registerOnClickListener() {

		// Button to add other logs of same exercise
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                KeyboardUtils.hideKeyboard(mainActivity);

                // The free version blocks new sets at 300 logs. Inside the pager the count comes
                // from the pager; from exercise detail it comes from logsCount, taken at creation.
                if (!isFromExerciseDetail) {
                    if (MainActivity.getVersionId() == 0 && (mainActivity.getLogPager().getLogsCount() >= 300)) {
                        mainActivity.showProDialog(6);
                        return;
                    }
                } else {
                    if (MainActivity.getVersionId() == 0 && (logsCount >= 300)) {
                        mainActivity.showProDialog(6);
                        return;
                    }
                }

                String weightString = weight.getText().toString();
                String repsString = reps.getText().toString();
                // Commas become dots, so input such as "2,5" is parsed as 2.5.
                weightString = weightString.replaceAll(",", ".");
                repsString = repsString.replaceAll(",", ".");

                // Malformed numbers are rejected silently: a leading or trailing dot, or more than
                // one dot.
                if (weightString.startsWith(".") || weightString.endsWith(".") || repsString
                        .startsWith(".") || repsString.endsWith(".")) {
                    return;
                }
                if (!countDots(weightString) || !countDots(repsString)) {
                    return;
                }
                if (weightString.contains(",") || repsString.contains(",")) {
                    return;
                }

				String repsText = reps.getText().toString();

				if (repsText.equals("")) {

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(R.string.EnterWeightReps)
							.setCancelable(true)
							.setPositiveButton(R.string.Ok, // Ok button
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, final int id) {

										}
									});

					AlertDialog alert = builder.create();
					alert.show();
					mStyleHelper.updateDialogUiTheme(alert);
				} else {

					// Counting calories without a running workout timer only shows a warning; the
					// set is still saved.
					if (prefs.getBoolean("COUNT_CALORIES", false) && !WorkoutTimer.isRunning()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(R.string.CaloriesTimerWarning)
								.setCancelable(true)
								.setPositiveButton(R.string.Ok, // Ok button
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, final int id) {

											}
										});

						AlertDialog alert = builder.create();
						alert.show();
						mStyleHelper.updateDialogUiTheme(alert);
					}


					float weightValue;

					if (weightString.equals("")) {
						weightValue = 0f;
					} else {
						weightValue = Float.valueOf(weightString);
					}

					float repsValue = Float.valueOf(repsString);
					String exerciseId = getExerciseUUID();
					if (exerciseId == null) {
						return;
					}

					// A random UUID without hyphens, 32 hex characters, identifies the new log
					// row.
					String logId = UUID.randomUUID().toString().replaceAll("-", "");

					myDBAdapter.open();

					float denominator = 0.0f;
					if (prefs.getBoolean("UNITS_WEIGHT_KG", true)) {
						denominator = 15.0f;
					} else if (prefs.getBoolean("UNITS_WEIGHT_ST", false)) {
						denominator = 2.0f;
					} else if (prefs.getBoolean("UNITS_WEIGHT_LB", false)) {
						denominator = 30.0f;
					}


					// CURRENT_LOG_TIMER_OFFSET holds when the previous set was logged. While the
					// workout timer runs, the gap since then becomes this set's duration, and the
					// offset moves to now so the next set measures from this one. Otherwise the
					// duration stays 0.
					long localTime = Preferences.getLong("CURRENT_LOG_TIMER_OFFSET", 0L);
					long duration = 0L;
					long currentTime;
					if (localTime > 0 && WorkoutTimer.isRunning()) {
						currentTime = new Date().getTime();
						duration = currentTime - localTime;
						Preferences.putLong("CURRENT_LOG_TIMER_OFFSET", currentTime);
					}
					// One second is subtracted before converting to minutes. For example,
					// LAST_WEIGHT 80 in kg with a duration of 181,000 ms gives 80/15 × (180/60) =
					// 16.
					float calories = Float.valueOf(mainActivity.formatDouble(Math.round((prefs.getFloat("LAST_WEIGHT", 0) / denominator) * ((duration / 1000f - 1f) / 60f))));

					if (!prefs.getBoolean("COUNT_CALORIES", false)) {
						calories = 0;
					}

					Logging.debug("test", "workout name is " + workoutName);

					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.sss", Locale.getDefault());
					String stringCurrentLogDate = formatter.format(new Date());

					String currentLogDate;
					// When the chosen day differs from today, the set goes under dateForDB, which
					// is midnight of that day; otherwise it gets the current timestamp.
					if (!stringCurrentLogDate.substring(0, 10).equals(dateForDB.substring(0, 10))) {
						currentLogDate = dateForDB;
					} else {
						currentLogDate = stringCurrentLogDate;
					}

					weightValue = mUnitConverter.to(weightValue, isCardio ? "km" : "kg");
					myDBAdapter.insertLogsRowCardio(-1L, currentLogDate, getArguments().getString("exerciseName"),
							workoutName, -1, weightValue, repsValue,
							notes.getText().toString(), muscleGroup, getArguments().getLong("id"),
							getArguments().getLong("updateId"), calories, duration, isSuperset,
							exerciseId, logId, null, true);

					// Storing the last values on the workout row is what lets setUpLast prefill
					// them next time.
					myDBAdapter.updateWorkoutExerciseLastCardio(getArguments().getLong("id"), weightValue, repsValue, notes.getText().toString());
                    if (!mainActivity.getIsTimerPaused())
					    mainActivity.resetWorkoutTimer();
					myDBAdapter.close();
					// The reload path keeps earlier sessions back to currentOldLogsDate, so the
					// new set appears without losing loaded history.
					populateMyListViewItems(true);
					adapter.notifyDataSetChanged();

					mainActivity.refreshLogs(false);
					logs.setSelection(0);

                    if (editMode) {
                        mainActivity.startActionMode(R.string.Done);
                    }

                    // The automatic break countdown runs only for version 1 with AUTO_COUNTDOWN
                    // on. It is skipped between superset members and starts after the last member,
                    // whose next page is not a superset.
                    if (MainActivity.getVersionId() == 1 && (Preferences.getBoolean("AUTO_COUNTDOWN"))) {
                        if (!isSuperset || !mainActivity.getLogPager().getIsNextPageSuperset()) {
                            boolean allowCustomBreakTimer = Preferences.getBoolean("BREAK_TIME");
                            // With no stored countdown, 61,000 ms is used.
                            long lastTimerWasSet = Preferences.getLong("LAST_COUNTDOWN_TIME", 61000L);
                            if (allowCustomBreakTimer) {
                                // With BREAK_TIME on, the workout's stored break time replaces the
                                // last countdown unless it is −1.
                                long breakTime = myDBAdapter.getLastBreakTimer(workoutId);


                                myDBAdapter.open();

                                String breakTimeString = String.valueOf(breakTime);
                                // A stored break time containing "4444" carries a second timer value after the separator
                                if (breakTimeString.contains("4444")) {

                                    // The first time is everything before the first "4444".
                                    String firstBreakTime = breakTimeString.substring(0, breakTimeString.indexOf("4444"));
                                    breakTime = Long.parseLong(firstBreakTime);
                                    isTimeExercise = true;
                                }
                                myDBAdapter.close();

                                if (breakTime != -1) {
                                    lastTimerWasSet = breakTime;
                                }
                            }
                            // An already running countdown is left untouched.
                            if (!Timer.isRunning()) {
                                mainActivity.processTimer(lastTimerWasSet);
                                if (Preferences.getBoolean("FULLSCREEN_BREAKTIMER")) {
                                    FullScreenBreakTimer.start(getActivity(), workoutId, 1472, workoutName, getArguments().getString("exerciseName"));
                                }
                            }
                        }
                    }

					if (Preferences.getBoolean("SETS_DETECT", false)) {
						Logging.debug("TEST", "Number of sets is: " + currentSets);
						Logging.debug("TEST", "Targt sets: " + mainActivity.getLogPager().getCurrentSets());

						// A target of 0 disables detection. Once the current day's sets reach the
						// target, the pager moves on and the method returns, skipping superset
						// navigation.
						if (mainActivity.getLogPager().getCurrentSets() != 0) {
							if (currentSets >= mainActivity.getLogPager().getCurrentSets()) {
								try {
									mainActivity.getLogPager()
											.moveToPage(mainActivity.getLogPager().getCurrentPage() + 1);
									return;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}

					// Superset pages form a loop. For example, with pages 3 to 5 in a superset,
					// adding on 3 stores 3 as the start and moves to 4, adding on 4 moves to 5,
					// and adding on 5 jumps back to 3 and clears the start to −1.
					if (isSuperset) {
						if (mainActivity.getLogPager().getIsNextPageSuperset()) {
							if (mainActivity.getLogPager().getSupersetStartPosition() == -1) {
								mainActivity.getLogPager().setSupersetStartPosition(mainActivity.getLogPager().getCurrentPage());
							}
							mainActivity.getLogPager().moveToPage(mainActivity.getLogPager().getCurrentPage() + 1);
						} else {
							mainActivity.getLogPager().moveToPage(mainActivity.getLogPager().getSupersetStartPosition());
							mainActivity.getLogPager().setSupersetStartPosition(-1);
						}
					} else {
						// A normal exercise inside a workout clears any superset start, so a later
						// superset begins fresh.
						if (!getArguments().getBoolean("fromLogs")) {
							if (mainActivity.getLogPager() != null) {
								mainActivity.getLogPager().setSupersetStartPosition(-1);
							}
						}
					}


				}
			}
		});


		// Date Button
		date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens at the day the fragment was created. A chosen day becomes
                // midnight in dateForDB and in currentOldLogsDate, re-enables loading older
                // sessions, and rebuilds the list from scratch.
                if (mStyleHelper.isDarkTheme()) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.CalendarDatePickerDialog, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
                            // The deprecated Date constructor takes years since 1900 and gives
                            // local midnight of the chosen day.
                            Date dt = new Date(year - 1900, monthOfYear, dayOfMonth);
                            String str = df.format(dt);
                            date.setText(str);
                            dateForDB = "" + android.text.format.DateFormat.format("yyyy-MM-dd-HH:mm:ss.sss", dt);

                            currentOldLogsDate = dateForDB;

                            // Midnight of today is already earlier than now, so picking today also
                            // sets dateForDbIsPast.
                            if (dt.compareTo(new Date()) < 0) {
                                dateForDbIsPast = true;
                            }
                            noMoreLastLogs = false;
                            populateMyListViewItems(false);
                            adapter.notifyDataSetChanged();
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(mStyleHelper.getMainBackgroundColor()));
                    datePickerDialog.show();
                } else {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
                            Date dt = new Date(year - 1900, monthOfYear, dayOfMonth);
                            String str = df.format(dt);
                            date.setText(str);
                            dateForDB = "" + android.text.format.DateFormat.format("yyyy-MM-dd-HH:mm:ss.sss", dt);

                            currentOldLogsDate = dateForDB;

                            if (dt.compareTo(new Date()) < 0) {
                                dateForDbIsPast = true;
                            }
                            noMoreLastLogs = false;
                            populateMyListViewItems(false);
                            adapter.notifyDataSetChanged();
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));

                    // show date picker
                    datePickerDialog.show();
                }
            }
        });

		// Save Button when in editing mode
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                // Leaves edit mode the same way Back does: drag is disabled, the rows are redrawn
                // without edit controls, the button hides, and a sync starts.
                KeyboardUtils.hideKeyboard(getActivity());
				editMode = false;
				logs.setDragEnabled(false);
				adapter.notifyDataSetChanged();
				save.setVisibility(View.GONE);
				mainActivity.startSyncTask();
			}

		});

		// Timer ImageButton
		timer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                KeyboardUtils.hideKeyboard(getActivity());


                // Only version 1 may use the break timer; other versions get pro dialog 7.
                boolean enoughRights = false;
                if (MainActivity.getVersionId() == 1) {
                    enoughRights = true;
                }

                if (enoughRights) {

                    Logging.debug("TEST","Timer is running: " + Timer.isRunning() + " and FS is activated:" + Preferences.getBoolean(
                            "FULLSCREEN_BREAKTIMER"));

                    // With the full-screen preference, every tap opens the full-screen timer.
                    // Otherwise an idle timer opens the duration list and a running one is
                    // stopped.
                    if (!Timer.isRunning()) {
                        if (Preferences.getBoolean("FULLSCREEN_BREAKTIMER")) {
                            FullScreenBreakTimer.start(getActivity(), workoutId, 1472, workoutName, getArguments().getString("exerciseName"));
                        } else {
                            showBreakTimerDialog();
                        }
                    } else {
                        if (Preferences.getBoolean("FULLSCREEN_BREAKTIMER")) {
                            FullScreenBreakTimer.start(getActivity(), workoutId, 1472, workoutName, getArguments().getString("exerciseName"));
                        } else {
                            Timer.stop();
                        }
                    }
                }
                else{
                    mainActivity.showProDialog(7);
                }
            }
        });

        timerCountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the full-screen timer, a tap sends a pause message to the watch and
                // stops the countdown.
                if (Preferences.getBoolean("FULLSCREEN_BREAKTIMER")) {
                    FullScreenBreakTimer.start(getActivity(), workoutId, 1472, workoutName, getArguments().getString("exerciseName"));
                } else {
                    WearCommunicationHelper.getInstance(getActivity()).sendPauseTimer(-11111L, 0L);
                    Timer.stop();
                }
            }
        });

        buttonWorkoutTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands this page's button and layouts to MainActivity for whichever pager page is
                // current, so the workout clock is shown here.
                if (MainActivity.getPageNum() == 0){
                    mainActivity.setCurrentExerciseLogButton(buttonWorkoutTimer);
                    mainActivity.setExerciseLogLayouts(workoutTimer,dateAndTimer);
                }
                else if(MainActivity.getPageNum() == 1){
                    mainActivity.setCurrentLogButton(buttonWorkoutTimer);
                    mainActivity.setLogsLayout(workoutTimer,dateAndTimer);
                }
                else if(MainActivity.getPageNum() == 2){
                    mainActivity.setCurrentLogsForWorkoutButton(buttonWorkoutTimer);
                    mainActivity.setLogsForWorkoutLayout(workoutTimer, dateAndTimer);
                }
                // Starting sends the start time to the watch. Stopping asks first, then sends 0 to
                // the watch and shows the summary for dateForDB.
                if (!WorkoutTimer.isRunning()) {
                    WearCommunicationHelper.getInstance(getActivity()).sendWorkoutTimer(Calendar.getInstance().getTimeInMillis());
                    WorkoutTimer.launch(0L, getActivity(), 0L);
                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.stop_timer))
                            .setCancelable(true)
                            .setNegativeButton(R.string.Cancel, // Cancel button
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButton(R.string.Ok, // Ok button
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            WorkoutTimer.stop();
                                            WearCommunicationHelper.getInstance(getActivity()).sendWorkoutTimer(0L);
                                            mSummaryHelper = new SummaryHelper(getActivity(), dateForDB, workoutName);
                                            mSummaryHelper.showWorkoutSummary();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    mStyleHelper.updateDialogUiTheme(alert);
                }
            }
        });


		// Every touch event, not only the first, clears the field; returning false lets focus and
		// cursor handling continue.
		reps.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				reps.setText("");

				return false;
			}
		});

		weight.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				weight.setText("");


				return false;
			}
		});


        exerciseName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only on tab 1 does a tap open exercise detail, using column 9 of the workout
                // row, or 0 when the row is missing.
                if (mainActivity.getCurrentTab() == 1) {
                    myDBAdapter.open();
                    Cursor workoutCursor = myDBAdapter.getWorkoutRow(getArguments().getLong("id"));
                    long exerciseId = 0;
                    if (workoutCursor.moveToFirst()) {
                        exerciseId = workoutCursor.getLong(9);
                    }
                    workoutCursor.close();
                    myDBAdapter.close();
                    Intent i = new Intent("com.lannera.point.LOGEXERCISEDETAILACTIVITY");
                    i.setClassName(mainActivity.getPassedPackageName(),
                            "com.lannera.point.LogsExerciseDetailActivity");
                    i.putExtra("exerciseId", exerciseId);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            }
        });
    }

	/**
	 * Displays break timer dialog.
	 */
	private void showBreakTimerDialog() {
		// Entry position p sets a countdown of 1000 + (p + 1) × 15000 ms. Position 0 gives 16,000
		// ms and position 3 gives 61,000 ms, the same as the default in the add handler.
		ArrayList<String> entries = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.break_timers)));
		ContextMenuDialog contextMenuDialog = ContextMenuDialog.newInstance(getActivity(), entries);
		final AlertDialog dialog = contextMenuDialog.createDialog("");
		contextMenuDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				long currentTime = 1000;
				currentTime += (position + 1) * 15000;
				Preferences.putLong("LAST_COUNTDOWN_TIME", currentTime);
				mainActivity.processTimer(currentTime);
				try {
					// The chosen time is also saved as the workout's break time. When a combined
					// value is already stored, only its leading part is replaced, keeping the
					// trailing part.
					long breakTime = myDBAdapter.getLastBreakTimer(workoutId);
					myDBAdapter.open();
					String breakTimeString = String.valueOf(breakTime);
					if (breakTimeString.contains("4444")) {
						// Everything after the first "4444" is kept as the trailing value.
						String endBreakTime = breakTimeString.substring(breakTimeString.indexOf("4444") + 4);
						String currentTimeString;

						// Picking 16000 ms with "...44449000" stored gives 1600044449000.
						currentTimeString = currentTime + "4444" + endBreakTime;
						Logging.debug("TIMER_TEST", "Time is " + currentTime);
						currentTime = Long.parseLong(currentTimeString);
						Logging.debug("TIMER_TEST", "EBT is " + endBreakTime + " final time is " + currentTime);
					}

					// After saving, the full workout data is written to the journal with the id of
					// its "object" entry. Any failure is only printed, and the dialog is dismissed
					// either way.
					myDBAdapter.saveLastBreakTimer(workoutId, currentTime, workoutName, true);
					JSONObject json = myDBAdapter.getAllWorkoutDataForSync(workoutName, syncDateFormat.format(new Date()), null);
					try {
						myDBAdapter.insertJournalRow(json.toString(), json.getJSONObject("object").getString("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					myDBAdapter.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
	}

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    public Button getWorkoutTimerButton() {
        return buttonWorkoutTimer;
    }

	/**
	 * Opens the graph of the exercise, with a separate screen for low density displays.
	 */
	public void openGraph() {
		// Screens at or below medium density (160 dpi) get the separate low-density graph screen.
		Intent i;
		if (getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
			i = new Intent("com.lannera.point.GRAPHVIEWLOWDP");
			i.setClassName(mainActivity.getPassedPackageName(), "com.lannera.point.GraphViewLowDp");
		} else {
			i = new Intent("com.lannera.point.GRAPHVIEW");
			i.setClassName(mainActivity.getPassedPackageName(), "com.lannera.point.GraphView");
		}
		i.putExtra("versionId", MainActivity.getVersionId());
		i.putExtra("exerciseName", getArguments().getString("exerciseName"));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	/**
	 * This hook is called whenever an item in your options menu is selected.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		if (item.getItemId() == R.id.miLogViewEdit) {

			/**
			 * If we are on isSeperator mode (Headers of Exercises) we don't do
			 * anything because we don't want to edit them
			 */
			if (this.isSeparator != 1) {

				editMode = true;
                enterEdit();

                if (MainActivity.getPageNum() == 1) {
					if (mainActivity.getLogPager() != null) {
						mainActivity.getLogPager().setIsEditing(true);
					}
				}
				adapter.notifyDataSetChanged();

				save.setVisibility(View.VISIBLE);


			}
		} else if (item.getItemId() == R.id.miLogViewGraph) {        // Graph button selected
			// Intent to open our activity "GraphView"
			Preferences.putBoolean("GRAPH_ENTERED_THROUGH_MENU", true);
			showGraphActivity();
		}


		return super.onOptionsItemSelected(item);
	}

	private void showGraphActivity() {
		// Separator pages have no exercise data to plot, so no graph opens.
		if (this.isSeparator == 1) {
			return;
		}
		GraphView.start(getActivity(), getArguments().getString("exerciseName"), mainActivity.getPassedPackageName(), true);
	}

	/**
	 * Enters edit mode through the action mode, whose Done finishes it, and flags the pager when
	 * on page 1. Unlike the menu path, it does not show the save button.
	 */
	public void enterEdit() {
		if (isSeparator != 1) {
			editMode = true;
			if (MainActivity.getPageNum() == 1) {
				if (mainActivity.getLogPager() != null) {
					mainActivity.getLogPager().setIsEditing(true);
				}
			}
			adapter.notifyDataSetChanged();
			mainActivity.startActionMode(R.string.Done);
			setIsEditing(true);
		}
	}

	public boolean getEditMode() {
		return editMode;
	}

	/**
	 * Leaves edit mode and finishes the action mode; it does nothing when not editing.
	 */
	public void exitEdit() {
		if (editMode) {
			isEditing = true;
			save.setVisibility(View.GONE);
			mainActivity.finishActionMode();
			logs.setDragEnabled(false);
			adapter.notifyDataSetChanged();
			editMode = false;
		}
	}

	/**
	 * This method is used to populate the list myListViewItems() with the logs
	 * of the exercise for the selected date
	 */
    private void populateMyListViewItems(boolean reload) {

        myDBAdapter.open();

        if (!myListViewItems.isEmpty()) {
            myListViewItems.clear();
        }

        String name = getArguments().getString("exerciseName");
        name = name.replace("'", "''");

        if (!isFromExerciseDetail) {
            Cursor workoutCursor = myDBAdapter.getWorkoutRow(getArguments().getLong("id"));
            if (workoutCursor.moveToFirst()) {
                workoutName = workoutCursor.getString(3);
            } else {
                workoutName = getArguments().getString("workoutName");
            }
            if (workoutCursor != null) {
                workoutCursor.close();
            }
        } else {
            // Opened from exercise detail, sets are filed under this fixed name instead of a real
            // workout.
            workoutName = "workoutThatWillNotAppearInLogs";
			Logging.debug("WEAR_TEST", "Workout cursor resulted in name: " +  workoutName);
        }
        Cursor c;

        if ((Preferences.getBoolean("WORKOUT_OLD_LOGS") && isFromExerciseDetail) || (Preferences.getBoolean("WORKOUT_OLD_LOGS") && isFromSingleWorkout)) {
            Logging.debug("TEST", "Populating ");
            c = myDBAdapter.getAllLogsRowsForExercise(getArguments().getString("exerciseName"), dateForDB.substring(0, 10), workoutName);
        } else {
            c = myDBAdapter.getAllLogsRowsForExerciseWitName(getArguments().getString("exerciseName"), dateForDB.substring(0, 10));
        }

        c.moveToFirst();
        while (!(c.isAfterLast())) {
            String unit = isCardio ? "km" : "kg";
            // Column 6 holds weight in the stored unit (km or kg) and is converted back for
            // display. The two false flags match today's sets, unlike headers and earlier-session
            // rows built in the loaders.
            myListViewItems.add(new ListViewItem(c.getLong(1), c.getInt(5),
                    c.getString(7), c.getFloat(10), mUnitConverter.from(c.getFloat(6), unit),
                    c.getString(2), workoutName, c.getInt(14), c.getLong(13), false, false, c.getString(18)));
            c.moveToNext();

        }
        if (c != null) {
            c.close();
        }

        // Counted before earlier sessions are appended, so it holds only the current day's sets.
        currentSets = myListViewItems.size();

        myDBAdapter.close();

        // On a first fill, a page from the logs screen, or one with no remembered depth, gets one
        // earlier session. A page with a remembered depth gets all sessions back to that date. A
        // reload always goes back to currentOldLogsDate.
        if (!reload) {
            if (getArguments().getBoolean("fromLogs")) {
                addOldLogs(false, true);
            } else {
                String lastDateWhenUsed = mainActivity.getOldLogsDateForWorkoutExercise(getArguments().getLong("id"));
                if (lastDateWhenUsed == null) {
                    Logging.debug("TEST", getArguments().getString("exerciseName") + " Date is null, init with false, true.Items size is " + myListViewItems.size());
                    addOldLogs(false, true);
                } else {
                    Logging.debug("TEST", getArguments().getString("exerciseName") + " Date not null, init full to date " + lastDateWhenUsed);
                    currentOldLogsDate = lastDateWhenUsed;
                    addOldLogsAfterRepopulate();
                }
            }
        } else {
            addOldLogsAfterRepopulate();
        }
    }

	/**
	 * Finds the first log row whose day lies before currentOldLogsDate and appends that whole
	 * session: a header, its sets flagged as earlier, then a new trailing item. It also moves
	 * currentOldLogsDate to that session and remembers it in MainActivity under this workout
	 * exercise id.
	 */
	private void addOldLogs(boolean butPressed, boolean firstTime) {

		myDBAdapter.open();
		SimpleDateFormat formatter = null;
		Date dt = null, dtCurrent = null;
		formatter = new SimpleDateFormat("yyyy-MM-dd-hh:mm:ss.sss");
		String date = "";
		int old = 0;
		Cursor c;

		if ((Preferences.getBoolean("WORKOUT_OLD_LOGS") && isFromExerciseDetail) || (Preferences.getBoolean("WORKOUT_OLD_LOGS") && isFromSingleWorkout)) {
			c = myDBAdapter.getAllLogsRowsForExerciseId(getArguments().getString("exerciseName"), workoutName);
		} else {
			c = myDBAdapter.getAllLogsRowsForExerciseName(getArguments().getString("exerciseName"));
		}
		c.moveToFirst();

		while (!(c.isAfterLast())) {
			try {
				// Both dates are cut to yyyy-MM-dd and parsed at midnight, so times within a day
				// do not affect the comparison.
				dt = formatter.parse(c.getString(2).substring(0, 10) + "-00:00:00.000");
				dtCurrent = formatter.parse(currentOldLogsDate.substring(0, 10) + "-00:00:00.000");
				if (dt.compareTo(dtCurrent) < 0) {
					date = c.getString(2);
					break;
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
				// A stored date shorter than 10 characters ends the method without adding
				// anything.
				return;
			}
			c.moveToNext();
		}

		if (dt != null && date.length() != 0) {

			if (!firstTime) {
				Logging.debug("TEST", "Repopulating " + getArguments().getString("exerciseName") + ", removing last itme with items siez " + myListViewItems.size());
				// Removes the trailing "load older" item before appending, since a new trailing
				// item follows the session.
				myListViewItems.remove(myListViewItems.size() - 1);
			}

			java.text.DateFormat dateFormat = android.text.format.DateFormat
					.getMediumDateFormat(getActivity());

			if (butPressed) {
				// Index where the new header lands, so the list can scroll to it afterwards.
				old = myListViewItems.size();

			}
			myListViewItems.add(new ListViewItem(0, "", 0, 0, getString(R.string.WORKOUT) + " " + "-"
					+ " " + dateFormat.format(dt), workoutName, 0, 0, true, false, ""));

			c.close();
			if ((Preferences.getBoolean("WORKOUT_OLD_LOGS") && isFromExerciseDetail) || (Preferences.getBoolean("WORKOUT_OLD_LOGS") && isFromSingleWorkout)) {
				c = myDBAdapter.getAllLogsRowsForExercise(getArguments().getString("exerciseName"), date.substring(0, 10), workoutName);
			} else {
				c = myDBAdapter.getAllLogsRowsForExerciseWitName(getArguments().getString("exerciseName"), date.substring(0,
						10));
			}
			c.moveToFirst();

			while (!(c.isAfterLast())) {
                String unit = isCardio ? "km" : "kg";
                myListViewItems.add(new ListViewItem(c.getLong(1), c.getInt(5),
						c.getString(7), c.getFloat(10), mUnitConverter.from(c.getFloat(6), unit),
						c.getString(2), workoutName, c.getInt(14), c.getLong(13), false, true, c.getString(18)));
				c.moveToNext();
			}

			myListViewItems.add(new ListViewItem(0, "", 0, 0, "", "", 0, 0, true, false, ""));

			currentOldLogsDate = date;
			mainActivity.putOldLogsDateForWorkoutExercise(getArguments().getLong("id"), currentOldLogsDate);


		} else {
			String oldDate = mainActivity.getOldLogsDateForWorkoutExercise(getArguments().getLong("id"));
			// With no earlier session found, a trailing item is added only when the list has rows
			// and no depth was remembered.
			if (myListViewItems.size() != 0 && oldDate == null) {
				myListViewItems.add(new ListViewItem(0, "", 0, 0, "", "", 0, 0, true, false, ""));
			}
		}

		if (c != null) {
			c.close();
		}

		if (butPressed) {
			// A tap that found nothing marks history as exhausted and removes the last item, which
			// is the "load older" placeholder.
			if (date.length() == 0) {
				noMoreLastLogs = true;
				myListViewItems.remove(myListViewItems.size() - 1);
			}
			adapter.notifyDataSetChanged();
			if (old != 0) {
				logs.setSelection(old);
			}
		}
		Logging.debug("TEST", getArguments().getString("exerciseName") + " ending adding old logs with items size " + myListViewItems.size());

		myDBAdapter.close();
	}

    /**
     * Rebuilds earlier sessions from dateForDB back to currentOldLogsDate. For rows arriving
     * newest first, for example T, D1, D1, D2, D3 with D2 remembered: T matches the current day
     * and is skipped, D1 starts a session, the second D1 is skipped, D2 starts a session, and D3
     * is before D2, which ends the loop.
     */
    private void addOldLogsAfterRepopulate() {

        myDBAdapter.open();
        SimpleDateFormat formatter = null;
        Date dt = null, dtCurrent = null;
        formatter = new SimpleDateFormat("yyyy-MM-dd-hh:mm:ss.sss");
        String date = "";

        Cursor c;

        if ((Preferences.getBoolean("WORKOUT_OLD_LOGS") && isFromExerciseDetail) || (Preferences.getBoolean("WORKOUT_OLD_LOGS") && isFromSingleWorkout)) {
            c = myDBAdapter.getAllLogsRowsForExerciseId(getArguments().getString("exerciseName"), workoutName);
        } else {
            c = myDBAdapter.getAllLogsRowsForExerciseName(getArguments().getString("exerciseName"));
        }
        String tempCurrentDate = dateForDB;

        Logging.debug("TEST", "Temp Date: " + tempCurrentDate);
        Logging.debug("TEST", "Current old logs date: " + currentOldLogsDate);
        Logging.debug("TEST", "Cursor size" + c.getCount());

        c.moveToFirst();
        int ii = 0;
        while (!(c.isAfterLast())) {
            Logging.debug("TEST", "Cursor index " + ii);
            Logging.debug("TEST", "Cursor date: " + c.getString(2));
            ii++;
            try {
                dt = formatter.parse(c.getString(2).substring(0, 10) + "-00:00:00.000");

                dtCurrent = formatter.parse(currentOldLogsDate.substring(0, 10) + "-00:00:00.000");
                if (dt.compareTo(dtCurrent) < 0) {
                    Logging.debug("TEST", "Cursor date " + c.getString(2) + " is lesser than currentOldlogsdate " + currentOldLogsDate);
                    break;
                } else {
                    dtCurrent = formatter.parse(tempCurrentDate.substring(0, 10) + "-00:00:00.000");

                    // Logs on or after the last added date are skipped
                    if (dt.compareTo(dtCurrent) >= 0) {
                        if (dt.compareTo(dtCurrent) != 0) {
                            Logging.debug("TEST", "Cursor date " + c.getString(2) + " is greater than tempdate " + tempCurrentDate);
                        }
                        c.moveToNext();
                        continue;
                    } else {
                        date = c.getString(2);
                        Logging.debug("TEST", "Last training date: " + date);
                        tempCurrentDate = date;
                    }
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
            } catch (StringIndexOutOfBoundsException e) {
                // A stored date shorter than 10 characters stops the rebuild before the trailing
                // item is added.
                return;
            }

            if (dt != null && date.length() != 0) {


                DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(getActivity());

                myListViewItems.add(new ListViewItem(0, "", 0, 0, getString(R.string.WORKOUT) + " " + "-"
                        + " " + dateFormat.format(dt), workoutName, 0, 0, true, false, ""));

                Cursor logsCursor;
                if ((Preferences.getBoolean("WORKOUT_OLD_LOGS") && isFromExerciseDetail) || (Preferences.getBoolean("WORKOUT_OLD_LOGS") && isFromSingleWorkout)) {
                    logsCursor = myDBAdapter.getAllLogsRowsForExercise(getArguments().getString("exerciseName"), date.substring(0, 10), workoutName);
                } else {
                    logsCursor = myDBAdapter.getAllLogsRowsForExerciseWitName(getArguments().getString("exerciseName"), date.substring(0, 10));
                }

                logsCursor.moveToFirst();

                while (!(logsCursor.isAfterLast())) {
                    String unit = isCardio ? "km" : "kg";
                    myListViewItems.add(new ListViewItem(logsCursor.getLong(1), logsCursor.getInt(5),
                            logsCursor.getString(7), logsCursor.getFloat(10), mUnitConverter.from(logsCursor.getFloat(6), unit),
                            logsCursor.getString(2), workoutName, logsCursor.getInt(14), logsCursor.getLong(13), false, true, logsCursor.getString(18)));
                    logsCursor.moveToNext();
                }

                if (logsCursor != null) {
                    logsCursor.close();
                }
                tempCurrentDate = date;
            }
            c.moveToNext();
        }
        c.close();


        // The trailing item always closes the rebuilt list and becomes the "load older" row.
        myListViewItems.add(new ListViewItem(0, "", 0, 0, "", "", 0, 0, true, false, ""));

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        myDBAdapter.close();
    }

	private void populateListViewLogs() {
		/*
		 * Type the the type that the adapter will hold We declare the
		 * ArrayAdapter <ListViewItem>
		 */
		adapter = new MyListAdapter();

		// We configure the ListView
		logs.setAdapter(adapter);
	}

	@Override
	public void onWorkoutTimerUpdate(String time) {
		// Empty updates are ignored so the button keeps its last time.
		if (!TextUtils.isEmpty(time)) {
			if (buttonWorkoutTimer != null) {
				buttonWorkoutTimer.setText(time);
			}
		}
	}

	@Override
	public void onWorkoutTimerStop() {
		// Shows the Start label while no workout is timed.
		if (buttonWorkoutTimer != null) {
			buttonWorkoutTimer.setText(getString(R.string.Start));
		}
	}

	/**
	 * We define here our custom adapter which contains instructions on how we
	 * show our items
	 */
	class MyListAdapter extends ArrayAdapter<ListViewItem> {

		/**
		 * Renders myListViewItems. The last position becomes a "load older" row, headers become
		 * short orange rows, and sets show as "#n: weight x reps" with edit controls in edit mode.
		 */
		public MyListAdapter() {
			/* As you can see we create an ArrayAdapter from the super call */
			super(getActivity(), R.layout.workoutlogviewlistviewitem,
					myListViewItems);
		}

		/**
		 * The last row stays clickable so it can load older sessions, headers are disabled, and an
		 * out-of-range position reports false.
		 */
		@Override
		public boolean isEnabled(int position) {
			try {
				if (position == myListViewItems.size() - 1) {
					return true;
				}
				return !myListViewItems.get(position).getisBoolSep();
			} catch (IndexOutOfBoundsException e) {
				return false;
			}
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// While older sessions may exist, the last position shows the load row instead of its
			// item.
			if (position == getCount() - 1 && !noMoreLastLogs) {
				return getActivity().getLayoutInflater().inflate(
						R.layout.list_item_logview_old_logs, parent, false);
			}

			View itemView = getActivity().getLayoutInflater().inflate(
					R.layout.workoutlogviewlistviewitem, parent, false);
			final ListViewItem currentItem = myListViewItems.get(position);
			if (!currentItem.getisBoolSep()) itemView.setBackgroundResource(mStyleHelper.getListItemBackgroundResource());
			ImageView dragImage = itemView.findViewById(R.id.ivLogViewDragIcon);
			final ImageButton deleteButton = itemView.findViewById(R.id.ivWorkoutLogViewDeleteButton);
			deleteButton.setFocusable(false);
			TextView notes = itemView.findViewById(R.id.tvWorkoutLogViewNotes);
			notes.setTextColor(mStyleHelper.getPrimaryTextColor());
			notes.setText(currentItem.getInfo());
			mStyleHelper.setTextViewStyle(notes, 12.0F, Typeface.BOLD);
			TextView text = itemView.findViewById(R.id.tvWorkoutLogViewText);
			text.setTextColor(mStyleHelper.getPrimaryTextColor());
			LinearLayout llTimeCal = itemView.findViewById(R.id.llLogViewTimeCalories);
			TextView time = itemView.findViewById(R.id.tvLogViewTime);
			time.setTextColor(mStyleHelper.getPrimaryTextColor());
			mStyleHelper.setTextViewStyle(time, 10.0F, Typeface.BOLD);
			TextView calories = itemView.findViewById(R.id.tvLogViewCalories);
			calories.setTextColor(mStyleHelper.getPrimaryTextColor());
			mStyleHelper.setTextViewStyle(calories, 10.0F, Typeface.BOLD);

			// A zero duration hides time and calories. Otherwise zero parts are dropped: 3,725,000
			// ms gives "1 Hours" plus " 2" minutes and " 5" seconds with their unit strings, and
			// 60,000 ms gives only " 1" minutes.
			if (currentItem.getWorkoutTime() == 0) {
				llTimeCal.setVisibility(View.GONE);
			} else {
				llTimeCal.setVisibility(View.VISIBLE);
				String hours = "";
				if (TimeUnit.MILLISECONDS.toHours(currentItem.getWorkoutTime()) != 0) {
					hours = String.format("%01d Hours", TimeUnit.MILLISECONDS.toHours(currentItem.getWorkoutTime()));
				}

				String min;

				if (TimeUnit.MILLISECONDS.toMinutes(currentItem.getWorkoutTime()) % TimeUnit.HOURS.toMinutes(1) != 0) {
					min = String.format(" %01d " + getString(R.string.Min), TimeUnit.MILLISECONDS.toMinutes(currentItem.getWorkoutTime()) % TimeUnit.HOURS.toMinutes(1));
				} else {
					min = "";
				}

				String sec;
				if (TimeUnit.MILLISECONDS.toSeconds(currentItem.getWorkoutTime()) % TimeUnit.MINUTES.toSeconds(1) != 0) {
					sec = String.format(" %01d " + getString(R.string.SecondsShort), TimeUnit.MILLISECONDS.toSeconds(currentItem.getWorkoutTime()) % TimeUnit.MINUTES.toSeconds(1));
				} else {
					sec = "";
				}

				time.setText(hours + min + sec);
			}

			int caloriesValue;
			String calKkal;
			// With kilojoules chosen, kcal are multiplied by 4.18; for example, 13 kcal shows as
			// 54 kJ (54.34 rounded).
			if (!prefs.getBoolean("UNITS_CALORIES_KKAL", true)) {
				caloriesValue = (int) Math.round(currentItem.getCalories() * 4.18);
				calKkal = getString(R.string.kJ);
			} else {
				caloriesValue = Math.round(currentItem.getCalories());
				calKkal = getString(R.string.kcal);
			}


			// Calories show only when nonzero and counting is on.
			if (currentItem.getCalories() != 0 && prefs.getBoolean("COUNT_CALORIES", false)) {
				calories.setText(caloriesValue + " " + calKkal);
			} else {
				calories.setVisibility(View.GONE);
			}


			// Headers lose the handle, delete and time views and show their stored text at the
			// height given by calculatePixels(35).
			if (currentItem.getisBoolSep()) {
				deleteButton.setVisibility(View.GONE);
				dragImage.setVisibility(View.GONE);
				llTimeCal.setVisibility(View.GONE);
				String dateWorkoutText = currentItem.getDate();
				text.setTextColor(mStyleHelper.getOrangeColor());
				if (!mStyleHelper.isDarkTheme()) itemView.setBackgroundResource(R.drawable.selector_always_transparent);
				text.setText(dateWorkoutText);
				android.view.ViewGroup.LayoutParams params = itemView.getLayoutParams();
				params.height = mainActivity.calculatePixels(35);
				itemView.setLayoutParams(params);
			} else {
				// In edit mode, sets of the current day show the edit hint, a drag handle and a
				// delete button, and dragging is enabled on the list; earlier-session rows get
				// none of these.
				if (editMode) {
					if (!currentItem.isLastTraining()) {
						String displayNotes = getString(R.string.logEditInfo);
						notes.setVisibility(View.VISIBLE);
						notes.setText(displayNotes);
						logs.setDragEnabled(true);
						llTimeCal.setVisibility(View.GONE);
						dragImage.setVisibility(View.VISIBLE);
						deleteButton.setVisibility(View.VISIBLE);
						deleteButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// dialog window
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								// The set number is taken from the item's current index, which
								// stays correct after drags.
								builder.setMessage(getString(R.string.Delete) + " " + getString(R.string.Set) + " " + (myListViewItems.indexOf(currentItem) + 1) + "?")
										.setCancelable(true)
										.setNegativeButton(R.string.Cancel, // Cancel button
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
													}
												})
										.setPositiveButton(R.string.Ok, // Ok button
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														long positionId = currentItem.getId();
														myDBAdapter.open();
														myDBAdapter.deleteLogsRow(positionId, getArguments().getString("exerciseName"), workoutName, dateForDB, currentItem.getUuid(), true);
														myDBAdapter.close();
														myListViewItems.remove(currentItem);
														adapter.notifyDataSetChanged();
													}
												});
								AlertDialog alert = builder.create();
								alert.show();
								mStyleHelper.updateDialogUiTheme(alert);
							}
						});
					}
				} else {

					deleteButton.setVisibility(View.GONE);
					dragImage.setVisibility(View.INVISIBLE);
					llTimeCal.setVisibility(View.VISIBLE);

					if (!currentItem.getInfo().equals("")) {
						notes.setVisibility(View.VISIBLE);
					} else {
						notes.setVisibility(View.GONE);
					}
				}

				// set text for itemView

				float weight = currentItem.getWeight();
				String weightText = "";

				if (weight != 0) {
					if (isCardio) {
						if (prefs.getBoolean("UNITS_DISTANCE_KM", true)) {
							weightText = mainActivity.formatDouble(weight) + " " + getString(R.string.Km) + " x ";
						} else {
							weightText = mainActivity.formatDouble(weight) + " " + getString(R.string.Mile) + " x ";
						}
					} else {
						if (prefs.getBoolean("UNITS_WEIGHT_KG", true)) {
							weightText = mainActivity.formatDouble(weight) + " " + getString(R.string.Kg) + " x ";
						} else if (prefs.getBoolean("UNITS_WEIGHT_ST", true)) {
							weightText = mainActivity.formatDouble(weight) + " " + getString(R.string.stone) + " x ";
						} else if (prefs.getBoolean("UNITS_WEIGHT_LB", true)) {
							weightText = mainActivity.formatDouble(weight) + " " + getString(R.string.Lb) + " x ";
						}
					}
				}

				String reps;
				if (!isCardio) {
					reps = getString(R.string.Reps);
				} else {
					reps = getString(R.string.Min);
				}

				//** This adds a set number to the text
				if (!Preferences.getBoolean("WORKOUT_REVERSE_LOGS", false)) {
					if (position == 0) {
						if (!currentItem.getisBoolSep()) {
							currentItem.setSetNr(1);
						}
					} else {
						if (myListViewItems.get(position - 1).getisBoolSep()) {
							currentItem.setSetNr(1);
						} else {
							currentItem.setSetNr(myListViewItems.get(position - 1).getSetNr() + 1);
						}
					}
				}

				text.setText("#" + myListViewItems.get(position).getSetNr() + ": " + weightText + mainActivity.formatDouble(currentItem.getRepsCardio()) + " " + reps);

				// If user moves item, the colour will change to show that the
				// user
				// is selecting an item. The background is redefined to original
				// after moved
				dragImage.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						Drawable backgroundOld = itemView.getBackground();
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							mStyleHelper.applyListItemDragEffect(itemView);
							currentlyDraggedView = itemView;
							currentlySavedBackground = backgroundOld;
						}

						return false;
					}
				});

                // Earlier-session rows are dimmed and cannot be deleted or dragged, and use the
                // height given by calculatePixels(45).
                if (currentItem.isLastTraining()) {
					text.setTextColor(mStyleHelper.getSecondaryTextColor());
					notes.setTextColor(mStyleHelper.getSecondaryTextColor());
					calories.setTextColor(mStyleHelper.getSecondaryTextColor());
					time.setTextColor(mStyleHelper.getSecondaryTextColor());
					deleteButton.setVisibility(View.GONE);
					dragImage.setEnabled(false);
					ViewGroup.LayoutParams params = itemView.getLayoutParams();
					params.height = mainActivity.calculatePixels(45);
					itemView.setLayoutParams(params);
				}
			}
			return itemView;

		}
	}

	/**
	 * Exposes the edit dialog's duration fields, which the time picker and Save read and write.
	 */
	public int getHours() {
		return hours;
	}

	public void setHours(int hours) {
		this.hours = hours;
	}

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}
}
