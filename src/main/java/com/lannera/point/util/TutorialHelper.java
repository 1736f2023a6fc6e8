/*
 * Runs chained tap-target tutorial walkthroughs over views of the main activity. Each step opens
 * the next one from its dismiss callback and stores its own preference flag. The five scenario
 * methods share one ending: a highlight on the add button, then a transparent dialog whose image
 * alternates every second under a final swipe highlight. The methods differ only in which step of
 * that chain they begin at. Closing that dialog stops the image timer, asks GoogleFitHelper for
 * OAuth permission once, and closes the last highlight.
 */
package com.lannera.point.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lannera.point.MainActivity;
import com.lannera.point.R;
import com.getkeepsafe.taptargetview.TapTargetView;

public class TutorialHelper {
    /**
     * Activity that hosts every showcase and dialog, supplies the strings, and is the dialog
     * context. It is fixed at construction, so a helper keeps pointing at the activity it was
     * built with.
     */
    private MainActivity mainActivity;

    /**
     * Cached helper handed out by getInstance. It is replaced rather than updated when a different
     * activity is passed.
     */
    private static TutorialHelper instance;

    /**
     * The helper is made anew when the activity differs from the one it holds, so every scenario
     * runs against the activity passed last. The constructor is public, so a separate helper can
     * also be built directly.
     */
    public static TutorialHelper getInstance(MainActivity mainActivity) {
        // Compared by reference, so a recreated activity, which is a new object, always gets a
        // fresh helper instead of one bound to the old activity.
        if (instance == null || instance.mainActivity != mainActivity) {
            instance = new TutorialHelper(mainActivity);
        }
        return instance;
    }

    public TutorialHelper(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Full chain: overflow reference, workout timer button, timerButton, add button, then the
     * swipe dialog. Each showcase is created only inside the previous one's onTargetDismissed, so
     * the steps appear strictly one after another. Each step's flag is written as that step
     * closes. Target widths are read when each step is created, so the views must be laid out by
     * then.
     */
    public void startLogScenario1(final Button buttonWorkoutTimer, final View timerButton, final ImageButton add) {
        Logging.debug("TEST", "Starting scenario 1");
        // The first step passes no radius argument, unlike every later step, and its target comes
        // from getOverflowReference rather than from a parameter.
        mainActivity.createShowcase(mainActivity.getOverflowReference(), mainActivity.getString(R.string.logEditInfo), new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                // Tapping the target dismisses the showcase. That routes into onTargetDismissed
                // below, which is the only place the next step is started.
                view.dismiss(false);
            }

            @Override
            public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                // userInitiated is not checked, so the flag is stored and the chain advances
                // however the showcase was closed.
                super.onTargetDismissed(view, userInitiated);
                Preferences.putBoolean("TUT_LOGVIEW_SHOWN", true);
                // Radius argument here is the button width divided by 1.3, cast to int, then
                // passed through calculateDp. A width of 130 gives 100, and 131 gives 100.77,
                // which is truncated to 100.
                mainActivity.createShowcase(buttonWorkoutTimer, mainActivity.getString(R.string.TippWorkoutTimer), new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        view.dismiss(false);
                    }

                    @Override
                    public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                        super.onTargetDismissed(view, userInitiated);
                        Preferences.putBoolean("TUT_LOGVIEW_SHOWN2", true);
                        mainActivity.createShowcase(timerButton, mainActivity.getString(R.string.GetProVersionAlert03), new TapTargetView.Listener() {
                            @Override
                            public void onTargetClick(TapTargetView view) {
                                view.dismiss(false);
                            }

                            @Override
                            public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                                super.onTargetDismissed(view, userInitiated);
                                Preferences.putBoolean("TUT_LOGVIEW_SHOWN3", true);
                                mainActivity.createShowcase(add, mainActivity.getString(R.string.PlusButtonTipp), new TapTargetView.Listener() {
                                    @Override
                                    public void onTargetClick(TapTargetView view) {
                                        view.dismiss(false);
                                    }

                                    @Override
                                    public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                                        super.onTargetDismissed(view, userInitiated);
                                        Preferences.putBoolean("TUT_LOGVIEW_SHOWN4", true);

                                        // The dialog holds the layout with the swipe image. Its
                                        // transparent background and dim amount of 0 leave the
                                        // activity fully visible, so only the image and the
                                        // showcase stand out.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

                                        builder.setView(R.layout.dialog_transparent);

                                        final AlertDialog focus = builder.create();
                                        focus.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                        focus.getWindow().setDimAmount(0.0f);
                                        focus.show();

                                        // Looked up after show(), once the dialog's content is in
                                        // place. This image view becomes the target of the last
                                        // showcase.
                                        final ImageView iv = focus.findViewById(R.id.tvTransparentTv);

                                        // Two frames for the loop below. Index 0 is shown first,
                                        // one second after posting.
                                        int[] mImageArray = {R.drawable.image_swipe_right_black, R.drawable.image_swipe_left_black};

                                        // Alternate the swipe hint images every second
                                        final Handler mHandler = new Handler();
                                        // A Handler built with no looper argument posts to the
                                        // current thread's looper, so the image swaps run on the
                                        // same thread that shows the dialog.
                                        mHandler.postDelayed(new Runnable() {
                                            // The counter is a field of the anonymous runnable, so
                                            // it keeps its value between reposts of the same
                                            // instance.
                                            int i = 0;

                                            @Override
                                            public void run() {
                                                iv.setImageResource(mImageArray[i]);
                                                i++;
                                                // With two frames the test is i > 1. After showing
                                                // index 1, i becomes 2 and resets to 0, so the
                                                // frames go 0, 1, 0, 1 and so on.
                                                if (i > mImageArray.length - 1) {
                                                    i = 0;
                                                }
                                                // Reposts itself with no end condition. The loop
                                                // runs until removeCallbacksAndMessages clears this
                                                // handler in the dismiss listener.
                                                mHandler.postDelayed(this, 1000);
                                            }
                                        }, 1000);

                                        // Final step targets the image inside the dialog with a
                                        // fixed 200 passed through calculateDp. The returned view
                                        // is kept in t so the dialog's dismiss listener can close
                                        // it.
                                        final TapTargetView t = mainActivity.createShowcase(iv, mainActivity.getString(R.string.SwipeTipp), new TapTargetView.Listener() {
                                            @Override
                                            public void onTargetClick(TapTargetView view) {
                                                view.dismiss(false);
                                            }

                                            @Override
                                            public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                                                super.onTargetDismissed(view, userInitiated);
                                                Preferences.putBoolean("TUT_LOGVIEW_SHOWN5", true);
                                                // The isShowing check skips dismissing a dialog that
                                                // has already closed. Only while the dialog is still
                                                // up does this path trigger its dismiss listener.
                                                if (focus != null && focus.isShowing()) {
                                                    Logging.debug("TEST", "Dismiss tut view listener");
                                                    focus.dismiss();
                                                }
                                            }
                                        }, mainActivity.calculateDp(200));
                                        // Set after t is assigned, because the listener captures
                                        // t. It fires on any close of the dialog, including the
                                        // one started from the showcase above.
                                        focus.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                // A null token removes every pending post on this
                                                // handler, which ends the image loop.
                                                mHandler.removeCallbacksAndMessages(null);
                                                // The flag is written before the request, so the
                                                // permission request is made at most once while
                                                // FIT_DIALOG_SHOWN stays stored. This holds across
                                                // all scenarios, since each one checks the same key.
                                                if (!Preferences.getBoolean("FIT_DIALOG_SHOWN", false)) {
                                                    Preferences.putBoolean("FIT_DIALOG_SHOWN", true);
                                                    (new GoogleFitHelper(mainActivity)).requestOAuthPermission();
                                                }
                                                // Closes the swipe showcase as well, so closing the
                                                // dialog some other way does not leave the highlight
                                                // on screen.
                                                t.dismiss(true);
                                            }
                                        });
                                    }
                                }, mainActivity.calculateDp((int) (add.getWidth() / 1.3)));
                            }
                        }, mainActivity.calculateDp((int) (timerButton.getWidth() / 1.3)));
                    }
                }, mainActivity.calculateDp((int) (buttonWorkoutTimer.getWidth() / 1.3)));
            }
        });

    }

    /**
     * Same chain as scenario 1 minus the overflow step. It begins at the passed button with the
     * workout timer text, so TUT_LOGVIEW_SHOWN is never written here; flags run from
     * TUT_LOGVIEW_SHOWN2 to TUT_LOGVIEW_SHOWN5.
     */
    public void startLogScenario2(final Button button, final View timerButton, final ImageButton add) {
        Logging.debug("TEST", "Starting scenario 2");
        mainActivity.createShowcase(button, mainActivity.getString(R.string.TippWorkoutTimer), new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                view.dismiss(false);
            }

            @Override
            public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                // Flags are keyed by step, not by scenario, so this write matches the one scenario
                // 1 makes for the same step.
                Preferences.putBoolean("TUT_LOGVIEW_SHOWN2", true);
                super.onTargetDismissed(view, userInitiated);
                // As in scenario 1, the next target's width is read only now, when this nested
                // step is created, not when the scenario starts.
                mainActivity.createShowcase(timerButton, mainActivity.getString(R.string.GetProVersionAlert03), new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        view.dismiss(false);
                    }

                    @Override
                    public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                        super.onTargetDismissed(view, userInitiated);
                        Preferences.putBoolean("TUT_LOGVIEW_SHOWN3", true);
                        mainActivity.createShowcase(add, mainActivity.getString(R.string.PlusButtonTipp), new TapTargetView.Listener() {
                            @Override
                            public void onTargetClick(TapTargetView view) {
                                view.dismiss(false);
                            }

                            @Override
                            public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                                Preferences.putBoolean("TUT_LOGVIEW_SHOWN4", true);
                                super.onTargetDismissed(view, userInitiated);

                                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

                                builder.setView(R.layout.dialog_transparent);

                                // Declared final so the nested showcase listener and the dismiss
                                // listener can both capture the same dialog.
                                final AlertDialog focus = builder.create();
                                focus.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                focus.getWindow().setDimAmount(0.0f);
                                focus.show();

                                final ImageView iv = focus.findViewById(R.id.tvTransparentTv);

                                int[] mImageArray = {R.drawable.image_swipe_right_black, R.drawable.image_swipe_left_black};

                                // Alternate the swipe hint images every second
                                final Handler mHandler = new Handler();
                                // The same one-second alternation as in scenario 1, owned by a
                                // Handler local to this dialog, so each run of the tail has its
                                // own timer to cancel.
                                mHandler.postDelayed(new Runnable() {
                                    int i = 0;

                                    @Override
                                    public void run() {
                                        iv.setImageResource(mImageArray[i]);
                                        i++;
                                        if (i > mImageArray.length - 1) {
                                            i = 0;
                                        }
                                        mHandler.postDelayed(this, 1000);
                                    }
                                }, 1000);

                                // This showcase must be created before setOnDismissListener below,
                                // because that listener needs t to be assigned already.
                                final TapTargetView t = mainActivity.createShowcase(iv, mainActivity.getString(R.string.SwipeTipp), new TapTargetView.Listener() {
                                    @Override
                                    public void onTargetClick(TapTargetView view) {
                                        view.dismiss(false);
                                    }

                                    @Override
                                    public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                                        super.onTargetDismissed(view, userInitiated);
                                        Preferences.putBoolean("TUT_LOGVIEW_SHOWN5", true);
                                        // Dismissing the dialog here hands control to the dismiss
                                        // listener below, which stops the timer and then calls
                                        // t.dismiss(true).
                                        if (focus != null && focus.isShowing()) {
                                            focus.dismiss();
                                        }
                                    }
                                }, mainActivity.calculateDp(200));
                                focus.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // Without this call the runnable would keep reposting
                                        // every second and setting images on the closed dialog's
                                        // view.
                                        mHandler.removeCallbacksAndMessages(null);
                                        if (!Preferences.getBoolean("FIT_DIALOG_SHOWN", false)) {
                                            Preferences.putBoolean("FIT_DIALOG_SHOWN", true);
                                            (new GoogleFitHelper(mainActivity)).requestOAuthPermission();
                                        }
                                        t.dismiss(true);
                                    }
                                });
                            }
                        }, mainActivity.calculateDp((int) (add.getWidth() / 1.3)));
                    }
                }, mainActivity.calculateDp((int) (timerButton.getWidth() / 1.3)));
            }
        }, mainActivity.calculateDp((int) (button.getWidth() / 1.3)));

    }

    /**
     * Begins at the third step: the passed view with the GetProVersionAlert03 string, then the add
     * button and the swipe dialog. Inside each listener, the parameter name view is shadowed by
     * the TapTargetView argument. Only the outer radius expression reads the passed view's width.
     */
    public void startLogScenario3(final View view, final ImageButton add) {
        Logging.debug("TEST", "Starting scenario 3");
        mainActivity.createShowcase(view, mainActivity.getString(R.string.GetProVersionAlert03), new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                view.dismiss(false);
            }

            @Override
            public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                super.onTargetDismissed(view, userInitiated);
                // Only flags 3 to 5 can be written by this scenario.
                Preferences.putBoolean("TUT_LOGVIEW_SHOWN3", true);
                // The add button's width is read at this point, after the first step has been
                // dismissed.
                mainActivity.createShowcase(add, mainActivity.getString(R.string.PlusButtonTipp), new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        view.dismiss(false);
                    }

                    @Override
                    public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                        Preferences.putBoolean("TUT_LOGVIEW_SHOWN4", true);
                        super.onTargetDismissed(view, userInitiated);

                        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

                        builder.setView(R.layout.dialog_transparent);

                        // Same transparent, undimmed dialog as in the other scenarios; only the
                        // view lookup and image loop follow from show().
                        final AlertDialog focus = builder.create();
                        focus.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        focus.getWindow().setDimAmount(0.0f);
                        focus.show();

                        final ImageView iv = focus.findViewById(R.id.tvTransparentTv);

                        int[] mImageArray = {R.drawable.image_swipe_right_black, R.drawable.image_swipe_left_black};

                        // Alternate the swipe hint images every second
                        final Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            int i = 0;

                            @Override
                            public void run() {
                                iv.setImageResource(mImageArray[i]);
                                i++;
                                if (i > mImageArray.length - 1) {
                                    i = 0;
                                }
                                mHandler.postDelayed(this, 1000);
                            }
                        }, 1000);

                        // The radius here is the constant 200, not based on width, because the
                        // target is the dialog's image rather than a toolbar control.
                        final TapTargetView t = mainActivity.createShowcase(iv, mainActivity.getString(R.string.SwipeTipp), new TapTargetView.Listener() {
                            @Override
                            public void onTargetClick(TapTargetView view) {
                                view.dismiss(false);
                            }

                            @Override
                            public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                                Preferences.putBoolean("TUT_LOGVIEW_SHOWN5", true);
                                super.onTargetDismissed(view, userInitiated);
                                if (focus != null && focus.isShowing()) {
                                    focus.dismiss();
                                }
                            }
                        }, mainActivity.calculateDp(200));
                        // Both ways of ending the tail meet here: the showcase closing the dialog,
                        // or the dialog closing first and then closing t.
                        focus.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mHandler.removeCallbacksAndMessages(null);
                                if (!Preferences.getBoolean("FIT_DIALOG_SHOWN", false)) {
                                    Preferences.putBoolean("FIT_DIALOG_SHOWN", true);
                                    (new GoogleFitHelper(mainActivity)).requestOAuthPermission();
                                }
                                t.dismiss(true);
                            }
                        });
                    }
                }, mainActivity.calculateDp((int) (add.getWidth() / 1.3)));
            }
        }, mainActivity.calculateDp((int) (view.getWidth() / 1.3)));
    }

    /**
     * Begins at the add-button step, shows the add button with PlusButtonTipp, and then opens the
     * swipe dialog. Its radius argument is the button's width divided by 1.3 before calculateDp.
     */
    public void startLogScenario4(ImageButton button, int index) {
        Logging.debug("TEST", "Starting scenario 4");
        mainActivity.createShowcase(button, mainActivity.getString(R.string.PlusButtonTipp), new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                view.dismiss(false);
            }

            @Override
            public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                // Writes TUT_LOGVIEW_SHOWN4 before calling super, while scenarios 1 and 2 do it in
                // their own order.
                Preferences.putBoolean("TUT_LOGVIEW_SHOWN4", true);
                super.onTargetDismissed(view, userInitiated);

                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

                builder.setView(R.layout.dialog_transparent);

                final AlertDialog focus = builder.create();
                focus.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                focus.getWindow().setDimAmount(0.0f);
                // The dialog opens only after the add-button showcase is dismissed, so the two
                // never show at once.
                focus.show();

                final ImageView iv = focus.findViewById(R.id.tvTransparentTv);

                int[] mImageArray = {R.drawable.image_swipe_right_black, R.drawable.image_swipe_left_black};

                // Alternate the swipe hint images every second
                final Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    int i = 0;

                    @Override
                    public void run() {
                        iv.setImageResource(mImageArray[i]);
                        i++;
                        if (i > mImageArray.length - 1) {
                            i = 0;
                        }
                        mHandler.postDelayed(this, 1000);
                    }
                }, 1000);

                // Showcase over the dialog image, closed either by its own dismissal or by the
                // dialog's dismiss listener.
                final TapTargetView t = mainActivity.createShowcase(iv, mainActivity.getString(R.string.SwipeTipp), new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        view.dismiss(false);
                    }

                    @Override
                    public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                        Preferences.putBoolean("TUT_LOGVIEW_SHOWN5", true);
                        super.onTargetDismissed(view, userInitiated);
                        if (focus != null && focus.isShowing()) {
                            focus.dismiss();
                        }
                    }
                }, mainActivity.calculateDp(200));
                // The same cleanup as in the other scenarios: stop the timer, make the one-time
                // permission request, close the showcase.
                focus.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mHandler.removeCallbacksAndMessages(null);
                        if (!Preferences.getBoolean("FIT_DIALOG_SHOWN", false)) {
                            Preferences.putBoolean("FIT_DIALOG_SHOWN", true);
                            (new GoogleFitHelper(mainActivity)).requestOAuthPermission();
                        }
                        t.dismiss(true);
                    }
                });
            }
        }, mainActivity.calculateDp((int) (button.getWidth() / 1.3)));
    }

    /**
     * Shows only the swipe dialog and its showcase, at once and with no earlier highlight, so
     * TUT_LOGVIEW_SHOWN5 is the only step flag it writes. It runs synchronously from the caller's
     * thread, which also becomes the Handler's thread.
     */
    public void startLogScenario5() {
        Logging.debug("TEST", "Starting scenario 5");
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

        builder.setView(R.layout.dialog_transparent);

        final AlertDialog focus = builder.create();
        focus.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        focus.getWindow().setDimAmount(0.0f);
        // Shown right away, so the first image swap happens one second after this call returns.
        focus.show();

        final ImageView iv = focus.findViewById(R.id.tvTransparentTv);

        int[] mImageArray = {R.drawable.image_swipe_right_black, R.drawable.image_swipe_left_black};

        // Alternate the swipe hint images every second
        final Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            int i = 0;

            @Override
            public void run() {
                iv.setImageResource(mImageArray[i]);
                i++;
                if (i > mImageArray.length - 1) {
                    i = 0;
                }
                mHandler.postDelayed(this, 1000);
            }
        }, 1000);

        // The only showcase in this scenario. Dismissing it closes the dialog through the
        // isShowing guard below.
        final TapTargetView t = mainActivity.createShowcase(iv, mainActivity.getString(R.string.SwipeTipp), new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                view.dismiss(false);
            }

            @Override
            public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                Preferences.putBoolean("TUT_LOGVIEW_SHOWN5", true);
                super.onTargetDismissed(view, userInitiated);
                if (focus != null && focus.isShowing()) {
                    focus.dismiss();
                }
            }
        }, mainActivity.calculateDp(200));
        // Unlike the other scenarios, this one calls t.dismiss(true) before the permission check,
        // so the highlight is gone before the permission request starts.
        focus.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Same timer cleanup as the other scenarios, done first so no image swap runs
                // after the dialog closes.
                mHandler.removeCallbacksAndMessages(null);
                t.dismiss(true);
                if (!Preferences.getBoolean("FIT_DIALOG_SHOWN", false)) {
                    Preferences.putBoolean("FIT_DIALOG_SHOWN", true);
                    (new GoogleFitHelper(mainActivity)).requestOAuthPermission();
                }
            }
        });
    }

    public void startWorkoutScenario1() {

    }

}
