/*
 * Shows the detail page for one purchasable extra (icon, image, title, description, discount) and
 * runs its purchase, restore or subscription-refresh flow through an OpenIAB billing helper. The
 * fragment is built by newInstance, and every later step reads its sku, title, price and purchase
 * flag back from the arguments bundle. onCreateView builds the purchase listener, starts billing
 * setup and then wires the buy button, so the click handlers always find mHelper and mListener in
 * place. A finished purchase either runs the generator flow for the personal workout sku or
 * inserts the purchased workouts into the local database and marks the matching extras entries as
 * purchased. onDestroy disposes the billing helper and clears the questionnaire flag.
 */
package com.lannera.point;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannera.point.util.GenTask;
import com.lannera.point.util.GeneratorMath;
import com.lannera.point.util.Logging;
import com.lannera.point.util.Preferences;
import com.lannera.point.util.SubscriptionHelper;
import com.lannera.point.view.PersonalWorkout;
import com.fp.inappbilling.util.Inventory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Purchase;

/**
 * Fragment for a single entry of the extras list; the entry is identified by the sku and the
 * position arguments.
 */
public class ExtraDetailView extends BaseFragment

{

	private TextView desc;
	private TextView title;
	private TextView note;
	private ImageView image;
	private ImageView icon;
	private Button buy;
	private DBAdapter myAdapter;
	private IAPInsertHelper mIAPHelper;
	/**
	 * Discount in percent shown as "-N%"; 0 hides the label.
	 */
	private int percent;
	private TextView perc;
	/**
	 * Index of this extra in mainActivity.getExtrasItems(), used to flag the entry as purchased
	 * after a successful buy.
	 */
	private int position;
	private ImageView arrow;

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;



	/**
	 * The one sku whose purchase runs the workout generator instead of inserting fixed workouts,
	 * and whose button first checks that the questionnaire is answered.
	 */
	static final String SKU_PERSONAL_WORKOUT = "personal_workout";
	private OpenIabHelper mHelper;


	/**
	 * Purchase callback created in setUpListener and handed to every launchPurchaseFlow call in
	 * this class.
	 */
	private IabHelper.OnIabPurchaseFinishedListener mListener;

	//for std pro sub
	SubscriptionHelper mSubHelper;
	private String sku;
	/**
	 * Set in onCreateView when a subscription is found; decides whether a click on the pro button
	 * refreshes the stored subscription dates or opens the pro dialog.
	 */
	boolean proSubActive;
	/**
	 * Subscription inventory read once in onCreateView and reused by the refresh click handler.
	 */
	Inventory proSubInventory;
	
	//date formats
	SimpleDateFormat syncDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());



	/**
	 * Packs all display and purchase data into the arguments bundle; the keys used here must match
	 * the getString, getInt and getBoolean reads in the rest of the class.
	 */
	public static ExtraDetailView newInstance(String sku,
                                              String title, String desc, int icon, int image, String price,
                                              boolean hasPurchase, int position, int percent) {

		ExtraDetailView f = new ExtraDetailView();

		Bundle args = new Bundle();
		args.putString("sku", sku);
		args.putString("title", title);
		args.putString("desc", desc);
		args.putInt("icon", icon);
		args.putInt("image", image);
		args.putString("price", price);
		args.putBoolean("hasPurchase", hasPurchase);
		args.putInt("position", position);
		args.putInt("percent", percent);

		f.setArguments(args);

		return f;
	}

	/**
	 * The order of the last three calls matters: setUpListener creates mListener and doConnect
	 * creates mHelper before setUpInterface installs click handlers that use both.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

			Bundle savedInstanceState)

	{

		View view = inflater.inflate(R.layout.extradetailview, container,

		false);

		myAdapter = new DBAdapter(mainActivity);

		prefs = PreferenceManager.getDefaultSharedPreferences(mainActivity);

		editor = prefs.edit();

		// Inserts the predefined workouts for purchased skus; insertSkuWorkout calls it.
		mIAPHelper = new IAPInsertHelper(getActivity());

		//for std pro sub
		mSubHelper = SubscriptionHelper.getInstance(getActivity());
		sku = "pro_sync_subscription3";
		
		
		icon = view.findViewById(R.id.ivextraDetailViewIcon);
		image = view.findViewById(R.id.ivExtraDetailViewImage);
		title = view.findViewById(R.id.tvExtraDetailViewTitle);
		title.setTextColor(mStyleHelper.getPrimaryTextColor());
		mStyleHelper.setTextViewStyle(title, 18.0F, 0);
		buy = view.findViewById(R.id.bExtraDetailViewBuy);
		mStyleHelper.setButtonStyle(buy, 18.0F, 0);
		buy.getBackground().setColorFilter(mStyleHelper.getGreyColor(), PorterDuff.Mode.MULTIPLY);

		arrow = view.findViewById(R.id.ivextraDetailViewArrow);

		// Only for the personal workout sku, the arrow is shown and the title becomes a link to
		// the generator questionnaire.
		if (getArguments().getString("sku")
				.equals(SKU_PERSONAL_WORKOUT)) {
			Logging.debug("TEST", "Setting pw_all_answered");
			arrow.setVisibility(View.VISIBLE);
			title.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		    	    PersonalWorkout personalWorkout = PersonalWorkout.newInstance(false);  
		    	    mainActivity.pushFragments("4", personalWorkout, true, true, "PersonalWorkout", getString(R.string.Generator));
				}
			});
		}

		desc = view.findViewById(R.id.tvExtraDetailViewDesc);
		desc.setTextColor(mStyleHelper.getPrimaryTextColor());
		mStyleHelper.setTextViewStyle(desc, 15.0F, 0);
		
		note = view.findViewById(R.id.tvExtraDetailViewNote);
		note.setTextColor(mStyleHelper.getPrimaryTextColor());
		mStyleHelper.setTextViewStyle(note, 15.0F, 0);
		
		perc = view.findViewById(R.id.tvExtraDetailViewPercent);
		perc.setTextColor(mStyleHelper.getOrangeColor());
		mStyleHelper.setTextViewStyle(perc, 15.0F, 0);

		position = getArguments().getInt("position");
		percent = getArguments().getInt("percent");
		
		
		// The pro entry shows either a subscription price or a refresh action, depending on the
		// subscription state read from the helper.
		if (getArguments().getString("sku")
				.equals("SKU_PRO_VERSION")) {
			//for std pro sub
			syncDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			proSubInventory = mSubHelper.getSubStatus();
			// A null inventory or the active subscription "none" both count as no subscription, so
			// the button shows the price the helper returns for 3.
			if (proSubInventory == null || mSubHelper.getActiveSubscription().equals("none")) {

				buy.setText(mSubHelper.getPriceForSub(3));
			}
			else {

				// The flag set here is what makes the click handler from setUpInterface take the
				// refresh branch.
				proSubActive = true;
				buy.setText(getString(R.string.Refresh));
			}
		}

		
		

		setUpListener();

		doConnect();

		setUpInterface();
	
	return view;

	}
	
	/**
	 * Completes a personal workout purchase: starts GenTask, refreshes the workout list 400 ms
	 * later on the UI thread, consumes the purchase and starts a sync.
	 */
	private void handlePersonalWorkout() {

        GenTask gen = new GenTask(getActivity(), false);
        gen.execute();
        new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						mainActivity.refreshWorkouts(false);
					}
				});
			}
		}).start();
        
        // Consuming the purchase lets the store sell this sku again.
        consumeItem();
        mainActivity.startSyncTask();

	}


	/**
	 * Builds the purchase callback. A failure is only logged, a purchase of another sku is
	 * ignored, and a match either runs the personal workout flow or inserts the workouts for the
	 * sku.
	 */
	private void setUpListener() {
		mListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase info) {
				if (result.isFailure()) {
					Logging.debug("FP_BILLING",
							"Purchase failed. " + result.getMessage());
					return;
				} else {
					if (info.getSku().equals(getArguments().getString("sku"))) {

						if (getArguments().getString("sku")
								.equals(SKU_PERSONAL_WORKOUT)) {
							handlePersonalWorkout();
						} else {
							// The non-cancelable dialog is shown first; the background thread
							// waits 150 ms and then runs the insert on the UI thread, so the
							// dialog is on screen during the database work.
							final ProgressDialog mDialog = new ProgressDialog(
									getActivity(),
									R.style.ThemeTransparentProgressDialog);
							mDialog.setCancelable(false);
							mDialog.setIndeterminate(true);
							mDialog.show();
							new Thread(new Runnable() {

								public void run() {

									try {
										Thread.sleep(150);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									getActivity().runOnUiThread(
											new Runnable() {

												public void run() {
													insertSkuWorkout(getArguments()
															.getString("sku"));

													mainActivity
															.refreshWorkouts(false);

													mDialog.dismiss();
												}
											});
								}

							}).start();

							// Updates the in-memory extras list at this fragment's position so the
							// list shows the item as bought.
							mainActivity
									.getExtrasItems().get(position)
									.setHasPurchase(true);
							Toast.makeText(mainActivity,
									getString(R.string.PurchaseThank),
									Toast.LENGTH_LONG).show();



							myAdapter.close();

							// The button is disabled so the bought item cannot be bought a second
							// time from this page.
							buy.setEnabled(false);
							buy.setText("  "
									+ getString(R.string.PURCHASED)
									+ "  ");
						}

						// Runs after both branches, including the personal workout branch, which
						// does no close of its own here.
						myAdapter.open();

					}

				}
			}
		};
	}

	/**
	 * Runs after onCreateView, so for the personal workout sku this click listener replaces the
	 * one set by setUpInterface.
	 */
	@Override
	public void onResume() {
		if (getArguments().getString("sku")
				.equals(SKU_PERSONAL_WORKOUT)) {
			buy.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// When the questionnaire is answered, the click installs a listener that
					// launches the purchase flow on later clicks; otherwise a dialog explains the
					// missing answers and its OK button opens the questionnaire.
					if (Preferences.getBoolean("PW_ALL_ANSWERED", false)) {
						buy.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								mHelper.launchPurchaseFlow(mainActivity,
										getArguments().getString("sku"), 1111,
										mListener, "fp_purchase_token");
							}
						});
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setMessage(
								getString(R.string.PWQuestionsNotAnswered))
								.setCancelable(true)
								.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener(){
							   public void onClick(DialogInterface dialog, int id) {

								   PersonalWorkout personalWorkout = PersonalWorkout.newInstance(false);
								   mainActivity.pushFragments("4", personalWorkout, true, true, "PersonalWorkout", getString(R.string.Generator));
							   }
						   });
						AlertDialog dialog = builder.create();
						dialog.show();
						mStyleHelper.updateDialogUiTheme(dialog);
					}
				}
			});
		}
		super.onResume();
	}
	

	/**
	 * Queries the inventory and then consumes the purchase of this fragment's sku; both steps are
	 * asynchronous, and failures are only logged.
	 */
	private void consumeItem() {
		mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
			
			public void onQueryInventoryFinished(IabResult result,
					org.onepf.oms.appstore.googleUtils.Inventory inventory) {
				if (result.isFailure()) {
					Logging.debug("FPIAP", "Query failed");
				} else {
					mHelper.consumeAsync(inventory.getPurchase(getArguments()
							.getString("sku")), new IabHelper.OnConsumeFinishedListener() {
										
										public void onConsumeFinished(Purchase purchase,
												IabResult result) {
											if (result.isFailure()) {
												Logging.debug("FPIAP", "Consuming item has failed!");
											}
										}
									});
				}
			}
		});
	}
	
	/**
	 * Billing results go to mHelper first; only a result it did not handle, for the personal
	 * workout sku and with RESULT_OK, reaches the superclass. mHelper must be non-null here, which
	 * holds between onCreateView and onDestroy.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logging.debug("HUAWEI_TEST", "Buy OAR request code: " + requestCode
				+ "; result code: " + resultCode);
		// Pass the activity result to the billing helper for processing
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the billing helper
			if (getArguments().getString("sku").equals(SKU_PERSONAL_WORKOUT)
					&& resultCode == Activity.RESULT_OK) {
				Logging.debug("FP_BILLING", "mHelper passed the result to Activity");
				super.onActivityResult(requestCode, resultCode, data);
			
			}
		}
	}

	/**
	 * Completes a purchase the same way the purchase listener does once the sku matches: the
	 * generator flow for the personal workout, otherwise the delayed insert, list flag, thank-you
	 * toast and disabled button.
	 */
	private void handleHuaweiBuyResult() {
		if (getArguments().getString("sku")
				.equals(SKU_PERSONAL_WORKOUT)) {
			handlePersonalWorkout();
		} else {
			final ProgressDialog mDialog = new ProgressDialog(
					getActivity(),
					R.style.ThemeTransparentProgressDialog);
			mDialog.setCancelable(false);
			mDialog.setIndeterminate(true);
			mDialog.show();
			new Thread(new Runnable() {

				public void run() {

					try {
						Thread.sleep(150);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					getActivity().runOnUiThread(
							new Runnable() {

								public void run() {
									insertSkuWorkout(getArguments()
											.getString("sku"));

									mainActivity
											.refreshWorkouts(false);

									mDialog.dismiss();
								}
							});
				}

			}).start();

			mainActivity
					.getExtrasItems().get(position)
					.setHasPurchase(true);
			Toast.makeText(mainActivity,
					getString(R.string.PurchaseThank),
					Toast.LENGTH_LONG).show();



			myAdapter.close();

			buy.setEnabled(false);
			buy.setText("  "
					+ getString(R.string.PURCHASED)
					+ "  ");
		}

		myAdapter.open();

	}

	/**
	 * Fills the views from the arguments and installs the buy button's click handler: restore when
	 * hasPurchase is set, purchase otherwise, and for the pro entry a handler that replaces both.
	 */
	private void setUpInterface() {

		// If decoding the full-size resource runs out of memory, the fallback decodes it again
		// with less memory per image.
		try {
			icon.setImageResource(getArguments().getInt("icon"));
		} catch (OutOfMemoryError e) {
			// decode a downsampled RGB_565 bitmap instead
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = true;
			options.inScaled = true;
			// A sample size of 2 halves each side, so a 1000x800 resource decodes to 500x400, a
			// quarter of the pixels; RGB_565 also uses 2 bytes per pixel instead of the 4 of
			// ARGB_8888.
			options.inSampleSize = 2;
			icon.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), getArguments()
							.getInt("icon"), options));
		}

		try {
			image.setImageResource(getArguments().getInt("image"));
		} catch (OutOfMemoryError e) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = true;
			options.inScaled = true;
			options.inSampleSize = 2;
			image.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), getArguments()
							.getInt("image"), options));
		}


		if (getArguments().getString("sku")
				.equals(SKU_PERSONAL_WORKOUT)) {
			title.setText(getString(R.string.personalworkoutExtraName));
		}
		else {
			title.setText(getArguments().getString("title"));
		}

		desc.setText(getArguments().getString("desc"));

		// For example, percent 25 shows "-25%"; 0 removes the label from the layout.
		if (percent != 0)
			perc.setText("-" + percent + "%");
		else
			perc.setVisibility(View.GONE);



		// A purchased extra is restored instead of bought again: its workouts are reinserted,
		// unless one with the same title already exists.
		if (getArguments().getBoolean("hasPurchase")) {
			buy.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					final ProgressDialog mDialog = new ProgressDialog(
							getActivity(),
							R.style.ThemeTransparentProgressDialog);
					mDialog.setCancelable(false);
					mDialog.setIndeterminate(true);
					mDialog.show();
					new Thread(new Runnable() {

						public void run() {

							try {
								Thread.sleep(150);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							getActivity().runOnUiThread(
									new Runnable() {

										public void run() {

											// Walks all workouts and compares the third column
											// with the title argument; the first match stops the
											// restore.
											myAdapter.open();
											Cursor cur = myAdapter
													.getAllWorkouts();
											cur.moveToFirst();
											while (!cur.isAfterLast()) {
												if (cur.getString(2).equals(
														getArguments()
																.getString(
																		"title"))) {
													// On a duplicate the method returns with the adapter
													// still open; the dialog's OK button closes it,
													// while dismissing the dialog another way leaves it
													// open.
													AlertDialog.Builder builder = new AlertDialog.Builder(
															getActivity());
													builder.setMessage(
															getString(R.string.WorkoutExists))
															.setCancelable(true)
															.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener(){
																   public void onClick(DialogInterface dialog, int id) {

																	   myAdapter.close();
																   }
															   });
													AlertDialog dialog = builder.create();
													dialog.show();
													mStyleHelper
															.updateDialogUiTheme(dialog);

													mDialog.dismiss();

													return;
												}
												cur.moveToNext();

											}

											// No duplicate was found, so the workouts for the sku
											// are inserted and the list is refreshed.
											myAdapter.close();

											insertSkuWorkout(getArguments()
													.getString("sku"));

											mainActivity
													.refreshWorkouts(false);

											Toast.makeText(
													mainActivity,
													getString(R.string.ExtrasRestored),
													Toast.LENGTH_LONG)
													.show();



											mDialog.dismiss();

										}
									});
						}

					}).start();

				}
			});

		} else {
			// For an unpurchased item the click starts the store purchase; its result arrives in
			// mListener.
			buy.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					mHelper.launchPurchaseFlow(mainActivity,
							getArguments().getString("sku"), 1111, mListener,
							"fp_purchase_token");

				}
			});

		}
		
		// For the pro entry this handler replaces whichever listener was set above, and the note
		// is hidden.
		if (getArguments().getString("sku").equals("SKU_PRO_VERSION")) {
			note.setVisibility(View.GONE);
			buy.setOnClickListener(new View.OnClickListener() {


				public void onClick(View v) {
					
					if (proSubActive) {
						String activeSub = mSubHelper.getActiveSubscription();
						String jsonString = "";
						long timeOfPurchase = 0;

						// The purchase data comes from the active subscription, or else from
						// std_pro_subscription and then pro_sync_subscription; with none of these,
						// the JSON stays empty and the purchase time stays 0.
						if (!activeSub.equals("none")) { //get it from active sub
							jsonString = proSubInventory.getPurchase(activeSub).getOriginalJson();
							timeOfPurchase = proSubInventory.getPurchase(activeSub).getPurchaseTime();
						}
						else {
							//get it from any other sub
							if (proSubInventory.hasPurchase("std_pro_subscription")) {
								jsonString = proSubInventory.getPurchase("std_pro_subscription").getOriginalJson();
								timeOfPurchase = proSubInventory.getPurchase("std_pro_subscription").getPurchaseTime();
							}
							else if (proSubInventory.hasPurchase("pro_sync_subscription")) {
								jsonString = proSubInventory.getPurchase("pro_sync_subscription").getOriginalJson();
								timeOfPurchase = proSubInventory.getPurchase("pro_sync_subscription").getPurchaseTime();
							}
						}
						// Stores the purchase JSON in the form returned by
						// MainActivity.encodePassword, as are both dates written below.
						Preferences.putString("ORIGINAL_JSON", MainActivity.encodePassword(jsonString));

						Date now = new Date();

						// Starting from the purchase time, the loop below adds whole subscription
						// periods. With a 3-month period and now 7 months after purchase, it steps
						// to +3, +6 and +9 months and stops at +9, the first point after now. The
						// loop ends only when getMonthsForSku returns a positive value.
						Date purchaseDate = new Date(timeOfPurchase);
						Calendar cal = Calendar.getInstance();
						cal.setTime(purchaseDate);

						// advance by subscription periods until the date lies in the future
						while (now.compareTo(cal.getTime()) >= 0) {
							cal.add(Calendar.MONTH, mSubHelper.getMonthsForSku(activeSub));
						}

						// The end date is written in UTC with syncDateFormat, since the time zone
						// was set in onCreateView.
						Logging.debug("FP_SUB_TEST", "Valid until set to " + syncDateFormat.format(cal.getTime()));

						Preferences.putString("SUB_ORIGIN", "android");
						Preferences.putString("SUBSCRIPTION_VALID_UNTIL",
								MainActivity.encodePassword(syncDateFormat.format(cal.getTime())));

						// Going back one period and 10 minutes from the end gives the start of the
						// current period; in the example above, 6 months after purchase, minus 10
						// minutes.
						cal.add(Calendar.MINUTE, -10);
						cal.add(Calendar.MONTH, -mSubHelper.getMonthsForSku(activeSub));
						Preferences.putString("SUBSCRIPTION_PURCHASED_AT",
								MainActivity.encodePassword(syncDateFormat.format(cal.getTime())));

						// Holding this subscription also triggers a recalculation by GeneratorMath
						// before the restart.
						if (proSubInventory.hasPurchase("std_pro_subscription3")) {
							GeneratorMath math = new GeneratorMath(getActivity());
							math.calculateStateAndNextDate();
						}
						
						// restart the app through the splash screen
						Intent mStartActivity = new Intent(getActivity(), SplashActivity.class);
						// FLAG_CANCEL_CURRENT cancels any pending intent already made with this
						// request code before the new one is created.
						int mPendingIntentId = 332458;
						PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity(), mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
						AlarmManager mgr = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
						// Schedules the splash activity 100 ms from now and then ends the process,
						// so the app starts again and reads the newly stored subscription values.
						mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
						System.exit(0);
						}
					
					else {
						// Without an active subscription the click opens the pro dialog instead.
						mainActivity.showProDialog(0);
					}
				}
			});
		}

	}



	


	private void doConnect() {
		if (MainActivity.getVersionId() != 0)
			MainActivity.getVersionId();
		// Builds the billing helper from the store keys map with the given verify mode and store
		// search strategy; setup runs asynchronously and only changes the button label.
		OpenIabHelper.Options options = new OpenIabHelper.Options.Builder()
				.addStoreKeys(SKUHelper.STORE_KEYS_MAP) .setVerifyMode(0)
				.setStoreSearchStrategy(2).build();
		mHelper = new OpenIabHelper(mainActivity, options);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isFailure()) {
					Logging.debug("IAP Billing",
							"In-app billing failed:" + result);
					return;
				} else {
					Logging.debug("IAP Billing", "In-app billing setup OK");
					// The pro entry keeps the label chosen in onCreateView; every other entry
					// shows its price.
					if (!getArguments().getString("sku").equals(
							"SKU_PRO_VERSION")) {
						buy.setText("  "
								+ getArguments().getString("price")
								+ "  ");
					}
					

					// Runs after the price label, so for an already purchased extra the restore
					// label wins.
					if (getArguments().getBoolean("hasPurchase")) {
						buy.setText(" "
								+ getString(R.string.RestoreExtras)
								+ " ");
					}

				}
			}
		});
	}

	/**
	 * Inserts the workouts that belong to a sku. A package sku checks, for each of its workouts,
	 * whether one with that localized name already exists (third cursor column), inserts only the
	 * missing ones and flags fixed extras list indices as purchased. A single-workout sku inserts
	 * without checking, and an unknown sku does nothing.
	 */
	private void insertSkuWorkout(String sku) {

		if (sku.equals("fat_burner_package")) {

			myAdapter.open();

			Cursor cur = myAdapter.getAllWorkouts();

			// One flag per package workout; each pass rewinds the same cursor and sets its flag
			// when a matching name is found.
			boolean flag1 = false, flag2 = false, flag3 = false;

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				if (cur.getString(2).equals(
						getResources().getString(R.string.weightlossExtraName))) {
					flag1 = true;

				}
				cur.moveToNext();

			}
			if (!flag1) {
				mIAPHelper.insertFatLossWorkout();
			}

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				if (cur.getString(2)
						.equals(getResources().getString(R.string.femaleFatBurnerGymExtraName))) {
					flag2 = true;

				}
				cur.moveToNext();

			}
			if (!flag2) {
				mIAPHelper.insertFatBurnerFunWorkout();
			}

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				if (cur.getString(2).equals(
						getResources().getString(
								R.string.weightlosshomeExtraShortName))) {
					flag3 = true;

				}
				cur.moveToNext();

			}
			if (!flag3) {
				mIAPHelper.insertByeByeFatWorkout();
			}

			myAdapter.close();


			// Fixed positions in the extras list for the workouts in this package; they must match
			// the order of that list.
			mainActivity.getExtrasItems().get(14).setHasPurchase(true);
			mainActivity.getExtrasItems().get(8).setHasPurchase(true);
			mainActivity.getExtrasItems().get(9).setHasPurchase(true);

		}

		else if (sku.equals("home_workout_package")) {

			myAdapter.open();

			Cursor cur = myAdapter.getAllWorkouts();

			boolean flag1 = false, flag2 = false, flag3 = false;

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				if (cur.getString(2)
						.equals(getResources().getString(R.string.three_daysplithomeExtraName))) {
					flag1 = true;

				}
				cur.moveToNext();

			}
			if (!flag1) {
				mIAPHelper.insert3daysplithome();
			}

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				if (cur.getString(2)
						.equals(getResources().getString(R.string.four_daysplithomeExtraName))) {
					flag2 = true;

				}
				cur.moveToNext();

			}
			if (!flag2) {
				mIAPHelper.insert4DaySplitHome();
			}

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				if (cur.getString(2)
						.equals(getResources().getString(R.string.weightlosshomeExtraShortName))) {
					flag3 = true;

				}
				cur.moveToNext();

			}
			if (!flag3) {
				mIAPHelper.insertByeByeFatWorkout();
			}


			mainActivity.getExtrasItems().get(10).setHasPurchase(true);
			mainActivity.getExtrasItems().get(12).setHasPurchase(true);
			mainActivity.getExtrasItems().get(8).setHasPurchase(true);

			myAdapter.close();

		}

		else if (sku.equals("gym_workout_package")) {

			myAdapter.open();

			Cursor cur = myAdapter.getAllWorkouts();

			boolean flag1 = false, flag2 = false, flag3 = false, flag4 = false;

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				if (cur.getString(2).equals(
						getResources().getString(R.string.three_daysplitExtraName))) {
					flag1 = true;

				}
				cur.moveToNext();

			}
			if (!flag1) {
				mIAPHelper.insert3daysplitgym();
			}

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				if (cur.getString(2).equals(
						getResources().getString(R.string.workout1ExtraShortName))) {
					flag2 = true;

				}
				cur.moveToNext();

			}
			if (!flag2) {
				mIAPHelper.insert4DaySplitGym();
			}

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				if (cur.getString(2).equals(
						getResources().getString(R.string.beachbodyExtraName))) {
					flag3 = true;

				}
				cur.moveToNext();

			}
			if (!flag3) {
				mIAPHelper.insertBeachBodyWorkout();
			}

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				if (cur.getString(2).equals(
						getResources().getString(R.string.hstworkoutExtraName))) {
					flag4 = true;

				}
				cur.moveToNext();

			}
			if (!flag4) {
				mIAPHelper.insertHSTworkout();
			}

			myAdapter.close();


			mainActivity.getExtrasItems().get(11).setHasPurchase(true);
			mainActivity.getExtrasItems().get(13).setHasPurchase(true);
			mainActivity.getExtrasItems().get(16).setHasPurchase(true);
			mainActivity.getExtrasItems().get(15).setHasPurchase(true);

		}

		else if (sku.equals("routine_package")) {

			myAdapter.open();

			Cursor cur = myAdapter.getAllWorkouts();

			boolean flag1 = false, flag2 = false, flag3 = false, flag4 = false, flag5 = false, flag6 = false;

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				if (cur.getString(2).equals(
						getResources().getString(R.string.routine1ExtraName))) {
					flag1 = true;

				}
				cur.moveToNext();

			}
			if (!flag1) {
				mIAPHelper.insertSixPackRoutine();
			}

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				if (cur.getString(2).equals(
						getResources().getString(R.string.routine2ExtraName))) {
					flag2 = true;

				}
				cur.moveToNext();

			}
			if (!flag2) {
				mIAPHelper.insertPowerArmsRoutine();
			}

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				if (cur.getString(2).equals(
						getResources().getString(R.string.RoutineShouldersExtraName))) {
					flag3 = true;

				}
				cur.moveToNext();

			}
			if (!flag3) {
				mIAPHelper.insertRoutineShoulders();
			}

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				if (cur.getString(2).equals(
						getResources().getString(R.string.RoutineChestExtraName))) {
					flag4 = true;

				}
				cur.moveToNext();

			}
			if (!flag4) {
				mIAPHelper.insertRoutineChest();
			}

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				if (cur.getString(2).equals(
						getResources().getString(R.string.RoutineBackExtraName))) {
					flag5 = true;

				}
				cur.moveToNext();

			}
			if (!flag5) {
				mIAPHelper.insertRoutineBack();
			}

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				if (cur.getString(2).equals(
						getResources().getString(R.string.RoutineLegsExtraName))) {
					flag6 = true;

				}
				cur.moveToNext();

			}
			if (!flag6) {
				mIAPHelper.insertRoutineLegs();
			}

			myAdapter.close();

			
			mainActivity.getExtrasItems().get(17).setHasPurchase(true);
			mainActivity.getExtrasItems().get(18).setHasPurchase(true);
			mainActivity.getExtrasItems().get(19).setHasPurchase(true);
			mainActivity.getExtrasItems().get(20).setHasPurchase(true);
			mainActivity.getExtrasItems().get(21).setHasPurchase(true);
			mainActivity.getExtrasItems().get(22).setHasPurchase(true);

		}

		else if (sku.equals("fat_burner_fun")) {

			// Single-workout skus insert unconditionally, so a repeated purchase inserts the
			// workout again.
			mIAPHelper.insertFatBurnerFunWorkout();

		}

		else if (sku.equals("bb_belly_fat")) {

			mIAPHelper.insertByeByeFatWorkout();

		}

		else if (sku.equals("three_daysplithomeextra")) {

			mIAPHelper.insert3daysplithome();

		}

		else if (sku.equals("three_daysplitextra")) {

			mIAPHelper.insert3daysplitgym();

		}

		else if (sku.equals("four_daysplithomeextra")) {

			mIAPHelper.insert4DaySplitHome();

		}

		else if (sku.equals("workout1extra")) {

			mIAPHelper.insert4DaySplitGym();

		}

		else if (sku.equals("weightlossextra")) {

			mIAPHelper.insertFatLossWorkout();

		}

		else if (sku.equals("hstworkoutextra")) {

			mIAPHelper.insertHSTworkout();

		}

		else if (sku.equals("beachbodyextra")) {

			mIAPHelper.insertBeachBodyWorkout();

		}

		else if (sku.equals("routine1extra")) {

			mIAPHelper.insertSixPackRoutine();

		}

		else if (sku.equals("routine2extra")) {

			mIAPHelper.insertPowerArmsRoutine();

		}

		else if (sku.equals("routineshouldersextra")
				|| sku.equals("routineshouldersextra1")) {

			// Both shoulder skus insert the same workout.
			mIAPHelper.insertRoutineShoulders();

		}

		else if (sku.equals("routinechestextra")) {

			mIAPHelper.insertRoutineChest();

		}

		else if (sku.equals("routinebackextra")) {

			mIAPHelper.insertRoutineBack();

		}

		else if (sku.equals("routinelegsextra")) {

			mIAPHelper.insertRoutineLegs();

		}

	}

	/**
	 * Releases the billing helper and nulls it, so no later callback in this class can use a
	 * disposed helper.
	 */
	@Override
	public void onDestroy() {
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}

		// Clears the questionnaire flag, so the personal workout button asks for the answers again
		// the next time this page opens.
		Preferences.putBoolean("PW_ALL_ANSWERED", false);
		super.onDestroy();
	}


}
