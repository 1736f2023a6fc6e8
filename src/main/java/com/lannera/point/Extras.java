/*
 * Builds a store screen that lists purchasable workout extras and discount packages, with their
 * prices and ownership taken from an in-app billing helper. When the view is created, the code
 * checks connectivity. If the item list shared through the main activity is empty, doConnect
 * starts billing setup and setUpListener prepares the inventory callback. In either case
 * MyListAdapter binds the ListView to that shared list. When setup succeeds, a fixed SKU list is
 * queried, and the inventory callback rebuilds the shared list in this order: pro entry,
 * separators, packages with computed discount percentages, then single extras; after that it
 * notifies the adapter. Tapping an enabled row opens a detail fragment for that entry, and the
 * billing helper is disposed on pause, stop and destroy.
 */
package com.lannera.point;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannera.point.util.Logging;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;

/**
 * Fragment that owns the store list UI and the billing helper. The list content itself lives in
 * the main activity's extras list, so it survives this fragment being recreated, and a non-empty
 * list skips the billing round trip entirely.
 */
@SuppressWarnings("ALL")
public class Extras extends BaseFragment  {

	/**
	 * List view whose adapter wraps the main activity's extras list; hidden whenever the
	 * no-connection container is shown.
	 */
	private ListView extras;
	/**
	 * Content area hidden while billing setup runs and shown again when the query finishes or
	 * fails.
	 */
	private LinearLayout mainLayout;
	/**
	 * Progress area shown by doConnect and hidden once the inventory callback or an error path
	 * restores the main layout.
	 */
	private FrameLayout progressLayout;
	private ProgressBar extraProgress;
	/**
	 * Shown in place of the list when there is no network, billing setup fails, or too few entries
	 * were built.
	 */
	private RelativeLayout noConnContainer;
	/**
	 * Retry control; its click handler repeats the connectivity check and the load sequence from
	 * onCreateView.
	 */
	private View refresh;
	/**
	 * Recreated by each doConnect call and disposed and set to null by onPause, onStop and
	 * onDestroy, so every use must allow for null.
	 */
	private OpenIabHelper mHelper;
	/**
	 * Inventory callback assigned by setUpListener; doConnect passes it to the inventory query
	 * only after setup completes, so it must be set by then.
	 */
	private IabHelper.QueryInventoryFinishedListener mListener;
	/**
	 * SKUs sent with the inventory query; a new list is made for each view and refilled on every
	 * successful setup.
	 */
	private List<String> skuList;
	/**
	 * Static so that refreshAdapter can reach it without an instance; populateListView replaces it
	 * each time it runs.
	 */
	private static ArrayAdapter<ListViewItem> adapter;

	/**
	 * The mixed-case IDs below are lowercased with Locale.ENGLISH both when queried and when
	 * looked up in the inventory, so both sides match whatever the device locale is.
	 */
	private final String SKU_TEST_DEFAULT = "android.test.purchased";
	private final String SKU_TEST01 = "test01";
	private final String SKU_TEST02 = "test02";

	//PACK BY BODY-PART CAT.
	private final String SKU_FatBurnerPackage = "fat_burner_package";
	private final String SKU_GymWorkoutPackage = "gym_workout_package";
	private final String SKU_HomeWorkoutPackage = "home_workout_package";
	private final String SKU_RoutinePackage = "routine_package";

	//WEIGHT LOSS GROUP
	private final String SKU_ByeByeBellyFat = "bb_belly_fat";
	private final String SKU_FatBurnerFun = "fat_burner_fun";
	private final String SKU_3daysSplitHome = "three_daysplithomeExtra";
	private final String SKU_3daysSplit = "three_daysplitExtra";
	private final String SKU_4daysSplitHome = "four_daysplithomeExtra";
	private final String SKU_4daysSplit = "workout1Extra";
	private final String SKU_UltimateFatBurner = "weightlossExtra";
	private final String SKU_ClassicHSTPlan = "hstworkoutExtra";
	private final String SKU_BeachBody = "beachbodyExtra";

	//ROUTINE GROUP
	private final String SKU_SixPack = "routine1Extra";
	private final String SKU_PowerArms = "routine2Extra";
	private final String SKU_MuscleShoulders = "RoutineShouldersExtra";
	private final String SKU_MuscleChest = "RoutineChestExtra";
	private final String SKU_WideBack = "RoutineBackExtra";
	private final String SKU_StrongLegs = "RoutineLegsExtra";

	//PERSONAL TRAINER WORKOUT
	private final String SKU_PERSONAL_WORKOUT = "personal_workout";

	/**
	 * Android recreates fragments through a public no-argument constructor, so this one must stay.
	 */
	public Extras() {
	}

	/**
	 * Inflates the layout, wires the retry button, and runs the first load. Billing is contacted
	 * only when online and the shared list is empty; otherwise the cached entries are simply
	 * rebound to a fresh adapter.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.extras, container, false);

		mainLayout = v.findViewById(R.id.llExtrasMainLayout);
		progressLayout = v.findViewById(R.id.flExtrasProgressLaoyut);
		extraProgress = v.findViewById(R.id.pbExtrasProgress);
		// A fresh SKU list per view; doConnect's setup callback fills it before querying.
		skuList = new ArrayList<>();
		extras = v.findViewById(R.id.lvExtras);
		noConnContainer = v.findViewById(R.id.rlExtrasNoConnectionContainer);
		refresh = v.findViewById(R.id.bExtrasRefresh);
		
		// Retry flow: a modal spinner is shown, a worker thread waits briefly, then the same
		// online check and load steps as below run on the UI thread before the spinner is
		// dismissed.
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ProgressDialog mDialog = new ProgressDialog(getActivity(),
						R.style.ThemeTransparentProgressDialog);
				// Not cancelable, so the user cannot tap again until the UI-thread step below
				// dismisses it.
				mDialog.setCancelable(false);
				mDialog.setIndeterminate(true);
				mDialog.show();
				// A short 150 ms pause on a background thread lets the spinner appear before the
				// UI-thread work starts.
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(150);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Views may only be changed on the main thread, so the check and the list
						// rebuild are posted back to it.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isOnline()) {
									extras.setVisibility(View.VISIBLE);
									noConnContainer.setVisibility(View.GONE);

									// A non-empty list means an earlier query already built the
									// entries, so billing is not contacted again.
									if (mainActivity.getExtrasItems().isEmpty()) {
										doConnect();
										setUpListener();
										populateExtrasWithItems();
									}

									// Runs in both cases so that the list view is bound to the
									// current contents of the shared list.
									populateListView();
									registerClickCallback();
								} else {
									extras.setVisibility(View.GONE);
									noConnContainer.setVisibility(View.VISIBLE);
								}
								mDialog.dismiss();
							}
						});
					}
				}).start();
			}
		});

		// Initial load; it follows the same branches as the retry handler, with extra guards
		// around preparing the listener.
		if (isOnline()) {
			extras.setVisibility(View.VISIBLE);
			noConnContainer.setVisibility(View.GONE);

			// Only an empty shared list triggers billing setup; doConnect must come before
			// setUpListener, because setup finishes through a callback that reads mListener later.
			if (mainActivity.getExtrasItems().isEmpty()) {
				doConnect();
                try {
                    // If the fragment is no longer attached, the list is swapped for the
                    // no-connection container instead of preparing the listener.
                    if (isAdded()) {
                        setUpListener();
                    } else {
                        extras.setVisibility(View.GONE);
						noConnContainer.setVisibility(v.VISIBLE);
                    }
				} catch (IllegalStateException e) {
                    extras.setVisibility(View.GONE);
                    noConnContainer.setVisibility(v.VISIBLE);

					e.printStackTrace();
				}
				populateExtrasWithItems();
			}

			// The adapter is bound even while the list is still empty; the inventory callback
			// later fills the same list and notifies this adapter.
			populateListView();
			registerClickCallback();
		} else {
			extras.setVisibility(View.GONE);
			noConnContainer.setVisibility(View.VISIBLE);
		}

		return v;
	}

	/**
	 * Reaches the static adapter, which populateListView assigns, so it must not run before any
	 * Extras view has populated its list.
	 */
	public static void refreshAdapter(){
		adapter.notifyDataSetChanged();
	}

	/**
	 * True only when an active network exists and is connected or connecting; no active network
	 * gives null and so false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mainActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Replaces any earlier billing helper, shows the progress area, and starts setup. On success
	 * the callback sets the price-bracket flag, fills skuList and starts the inventory query that
	 * mListener answers. On setup failure or a SecurityException the main layout returns with the
	 * no-connection container in place of the list.
	 */
	private void doConnect() {

        try {
			mainLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);

			System.out.println("FP_IAP: init the IAB setup options");
			// Store keys come from SKUHelper.STORE_KEYS_MAP; the verify mode and store search
			// strategy are passed as fixed values.
			OpenIabHelper.Options options = new OpenIabHelper.Options.Builder()
					.addStoreKeys(SKUHelper.STORE_KEYS_MAP)
					.setVerifyMode(0)
					.setStoreSearchStrategy(2)
					.build();

			// Disposes the previous helper before replacing it, so only one helper holds a store
			// connection.
			if (mHelper != null) {
				mHelper.dispose();
			}
			mHelper = new OpenIabHelper(mainActivity, options);

			// Before setup, a helper with no connected store already sets the bracket flag to
			// true; the setup callback sets it again from the final store name.
			if (mHelper.getConnectedAppstoreName() == null) {
				MainActivity.setSqBrackets(true);
			}

			Logging.debug("FP_IAP: ", "starting IabHelper setup");
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					// The whole SKU list and query run only on success; the else branch restores
					// the main layout with the error view.
					if (!result.isFailure()) {

						Logging.debug("IAP Billing", "In-app billing setup OK");

						//IF THE APP ISNT CONNECTED TO AN APPSTORE MAKE SURE THAT PRICES' BRACKETS ARE DISPLAYED
						if (mHelper.getConnectedAppstoreName() == null) {
							// No connected store gives true and a named store gives false, so the
							// flag always matches the result of the latest setup.
							MainActivity.setSqBrackets(true);
						} else {
							MainActivity.setSqBrackets(false);
						}

						// Clearing first keeps repeated setups, for example after a retry, from
						// sending duplicate SKUs.
						if (!skuList.isEmpty()) {
							skuList.clear();
						}

                        // The test SKU is queried first; 22 SKUs are sent in all, and the same
                        // lowercased IDs are later used with getSkuDetails and hasPurchase.
                        skuList.add(SKU_TEST_DEFAULT);
						skuList.add(SKU_FatBurnerPackage.toLowerCase(Locale.ENGLISH));
						skuList.add(SKU_GymWorkoutPackage.toLowerCase(Locale.ENGLISH));
						skuList.add(SKU_HomeWorkoutPackage.toLowerCase(Locale.ENGLISH));
						skuList.add(SKU_RoutinePackage.toLowerCase(Locale.ENGLISH));

						skuList.add(SKU_ByeByeBellyFat.toLowerCase(Locale.ENGLISH));
						skuList.add(SKU_FatBurnerFun.toLowerCase(Locale.ENGLISH));
						skuList.add(SKU_3daysSplitHome.toLowerCase(Locale.ENGLISH));
						skuList.add(SKU_3daysSplit.toLowerCase(Locale.ENGLISH));
						skuList.add(SKU_4daysSplitHome.toLowerCase(Locale.ENGLISH));
						skuList.add(SKU_4daysSplit.toLowerCase(Locale.ENGLISH));
						skuList.add(SKU_UltimateFatBurner.toLowerCase(Locale.ENGLISH));
						skuList.add(SKU_ClassicHSTPlan.toLowerCase(Locale.ENGLISH));
						skuList.add(SKU_BeachBody.toLowerCase(Locale.ENGLISH));

						skuList.add(SKU_SixPack.toLowerCase(Locale.ENGLISH));
						skuList.add(SKU_PowerArms.toLowerCase(Locale.ENGLISH));
						skuList.add(SKU_MuscleShoulders.toLowerCase(Locale.ENGLISH));
						skuList.add(SKU_MuscleChest.toLowerCase(Locale.ENGLISH));
						skuList.add(SKU_WideBack.toLowerCase(Locale.ENGLISH));
						skuList.add(SKU_StrongLegs.toLowerCase(Locale.ENGLISH));

						skuList.add(SKU_PERSONAL_WORKOUT.toLowerCase(Locale.ENGLISH));

						// The first argument asks for SKU details as well as purchases, which the
						// callback needs for getSkuDetails, prices and the discount ratios.
						mHelper.queryInventoryAsync(true, skuList, mListener);
					} else {
						//PRINT OUT AN ERROR MESSAGE
						Logging.debug("IAP Billing", "In-app billing failed:" + result);

						//DISPLAY AN ERROR MESSAGE
						mainLayout.setVisibility(View.VISIBLE);
						// Hides the spinner while keeping the list hidden, so the user sees the
						// no-connection container and can retry.
						progressLayout.setVisibility(View.GONE);
						extras.setVisibility(View.GONE);
						noConnContainer.setVisibility(View.VISIBLE);

					}
				}
			});
		} catch (SecurityException e) {
			// A SecurityException from helper creation or setup leads to the same error view as a
			// failed setup.
			e.printStackTrace();
			mainLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			extras.setVisibility(View.GONE);
			noConnContainer.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Disposes the billing connection as soon as the fragment pauses and clears the field, so
	 * later callbacks and lifecycle methods see null.
	 */
	@Override
	public void onPause() {
		// dispose of the query connection
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}

		super.onPause();
	}

	/**
	 * Same disposal as onPause; in the normal lifecycle onPause has already cleared the helper, so
	 * this block runs only if it was not cleared there.
	 */
	@Override
	public void onStop() {
		// dispose of the query connection
		if (mHelper != null) {
			mHelper.dispose();
			System.out.println("Trying to dispose of helper");
			System.out.println(mHelper.getSetupState() == 2);
			mHelper = null;
		}
		super.onStop();
	}

	/**
	 * Last chance to release the helper; the null check makes repeated disposal across lifecycle
	 * methods harmless.
	 */
	@Override
	public void onDestroy() {
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		super.onDestroy();
	}

	/**
	 * Rows are looked up by adapter position directly in the shared list, so the adapter order
	 * must match the list order. Separators and rows from position 23 on never reach this handler
	 * because isEnabled rejects them.
	 */
	private void registerClickCallback() {

		extras.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

				ExtraDetailView extraDetailView = ExtraDetailView.newInstance(
						mainActivity.getExtrasItems().get(position).getSku(),
						mainActivity.getExtrasItems().get(position).getText(),
						mainActivity.getExtrasItems().get(position).getInfo(),
						mainActivity.getExtrasItems().get(position).getIconId1(),
						mainActivity.getExtrasItems().get(position).getImageId(),
						mainActivity.getExtrasItems().get(position).getPrice(),
						mainActivity.getExtrasItems().get(position).getHasPurchase(),
						position,
						mainActivity.getExtrasItems().get(position).getPercent());

				// Pushes the detail fragment with the given tab key and tag; the position is
				// passed along too, so the detail view can refer back to the same shared entry.
				mainActivity.pushFragments("4", extraDetailView, true, true, "ExtraDetailView", "");

			}
		});
	}

	/**
	 * Builds the inventory callback that turns the query result into list entries. On success it
	 * clears the shared list, then adds, in order, the pro entry, a package separator, up to four
	 * packages, an extras separator, the personal trainer entry, and the single extras. Each entry
	 * sits in its own NullPointerException guard, so a SKU missing from the inventory drops only
	 * that entry.
	 */
	private void setUpListener() {

		mListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result,
												 Inventory inventory) {

			/*
			 * result.isSuccess() will be true if inventory is returned correctly
			 * Else will be false
			 */

				if (result.isFailure()) {
					// A failed query only logs; the spinner stays visible and the list is left as
					// it was.
					Logging.debug("FitnessPoint IAPQuery", "Query has failed with result" + result.getResponse() + ": " + result.getMessage());
				} else {

					Logging.debug("IAP Query", "Query successfull!");

					// The list is rebuilt from scratch on each successful query, so old entries
					// are removed before adding.
					if (!mainActivity.getExtrasItems().isEmpty()) {
						mainActivity.getExtrasItems().clear();
					}

					//IF THIS FRAGMENT IS ADDED TO ITS ACTIVITY
					if (isAdded()) {
						// getString needs an attached fragment, which the surrounding isAdded
						// check ensures; the pro entry's description joins five bullet lines.
						try {
							//THE STANDARD DESCRIPTION
							String proDescription = "- " +
									getString(R.string.GetProVersionAlert14) +
									"\n- " +
									getString(R.string.subscriptionPromoString2) +
									"\n- " +
									getString(R.string.subscriptionPromoString3) +
									"\n- " +
									getString(R.string.subscriptionPromoString4) +
									"\n- " +
									getString(R.string.subscriptionPromoString7);

								// The pro entry uses a fixed SKU label and price text and is never
								// marked purchased here.
								mainActivity.getExtrasItems().add(new ListViewItem("SKU_PRO_VERSION",
										getString(R.string.expert1ExtraShortName),
										proDescription,
										R.drawable.icon_expert, R.drawable.image_expert, "5555", false, 0, false));
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

						//CREATE THE LISTVIEW SEPARATOR
						mainActivity.getExtrasItems().add(new ListViewItem("", getString(R.string.ExtraWorkoutsPackageTitle), "", R.drawable.icon_pro_extra,
								R.drawable.splash_pro, "5555", false, 0, true));

						// Prices default to 0, so any price whose lookup fails stays 0 in the
						// discount math below.
						float fatBurnerPackagePrice = 0.0f;
						float gymWorkoutPackagePrice = 0.0f;
						float homeWorkoutPackagePrice = 0.0f;
						float routinePackagePrice = 0.0f;
						float ultimateFatBurnerPrice = 0.0f; //weight loss extra
						float byebyeBellyFatPrice = 0.0f; //weight loss home extra
						float fatBurnerFunPrice = 0.0f; //femaleWLroutine
						float threeDayPlanHomePrice = 0.0f; //3Days hom
						float threeDayPlanPrice = 0.0f; //3Days gym
						float fourDayPlanHomePrice = 0.0f; //4Days hom
						float fourDayPlanPrice = 0.0f;
						float classicHstPlanPrice = 0.0f;
						float beachBodyPrice = 0.0f;
						float sixPackPrice = 0.0f;
						float powerArmsPrice = 0.0f;
						float shoulderDayPrice = 0.0f;
						float chestDayPrice = 0.0f;
						float wideBackPrice = 0.0f;
						float strongLegsPrice = 0.0f;

						//QUERY THE PRODUCTS FOR THEIR PRICE
						//AFTER THE FIRST FAILURE ALL REMAINING PRICES STAY 0
						try {
							//FAT-BURNER PACKAGE
							String fatBurnerPackageJson = inventory.getSkuDetails(SKU_FatBurnerPackage.toLowerCase(Locale.ENGLISH)).getJson();
							// price_amount_micros goes through integer division by 10000 and then
							// float division by 100, for example 1990000 becomes 199 and then
							// 1.99.
							fatBurnerPackagePrice = new JSONObject(fatBurnerPackageJson).getInt("price_amount_micros") / 10000 / 100.0f;
							//HOME WORKOUT PACKAGE
							String homeWorkoutPackageJson = inventory.getSkuDetails(SKU_HomeWorkoutPackage.toLowerCase(Locale.ENGLISH)).getJson();
							homeWorkoutPackagePrice = new JSONObject(homeWorkoutPackageJson).getInt("price_amount_micros") / 10000 / 100.0f;
							//GYM WORKOUT PACKAGE
							String gymWorkoutPackageJson = inventory.getSkuDetails(SKU_GymWorkoutPackage.toLowerCase(Locale.ENGLISH)).getJson();
							gymWorkoutPackagePrice = new JSONObject(gymWorkoutPackageJson).getInt("price_amount_micros") / 10000 / 100.0f;
							//BODY ROUTINE PACKAGE
							String routinePackageJson = inventory.getSkuDetails(SKU_RoutinePackage.toLowerCase(Locale.ENGLISH)).getJson();
							routinePackagePrice = new JSONObject(routinePackageJson).getInt("price_amount_micros") / 10000 / 100.0f;

							//WEIGHTLOSS EXTRA
							String ultimateFatBurnerJson = inventory.getSkuDetails(SKU_UltimateFatBurner.toLowerCase(Locale.ENGLISH)).getJson();
							ultimateFatBurnerPrice = new JSONObject(ultimateFatBurnerJson).getInt("price_amount_micros") / 10000 / 100.0f;
							//FEMALE FAT BURNING ROUTINE
							String fatBurnerFunJson = inventory.getSkuDetails(SKU_FatBurnerFun.toLowerCase(Locale.ENGLISH)).getJson();
							fatBurnerFunPrice = new JSONObject(fatBurnerFunJson).getInt("price_amount_micros") / 10000 / 100.0f;
							//BYE BYE BELLY-FAT
							String byebyeBellyFatJson = inventory.getSkuDetails(SKU_ByeByeBellyFat.toLowerCase(Locale.ENGLISH)).getJson();
							byebyeBellyFatPrice = new JSONObject(byebyeBellyFatJson).getInt("price_amount_micros") / 10000 / 100.0f;
							//3DAYS SPLIT HOME
							String threeDayPlanHomeJson = inventory.getSkuDetails(SKU_3daysSplitHome.toLowerCase(Locale.ENGLISH)).getJson();
							threeDayPlanHomePrice = new JSONObject(threeDayPlanHomeJson).getInt("price_amount_micros") / 10000 / 100.0f;
							//4DAYS SPLIT HOME
							String fourDayPlanHomeJson = inventory.getSkuDetails(SKU_4daysSplitHome.toLowerCase(Locale.ENGLISH)).getJson();
							fourDayPlanHomePrice = new JSONObject(fourDayPlanHomeJson).getInt("price_amount_micros") / 10000 / 100.0f;

							//3DAYS SPLIT GYM
							String threeDayPlanJson = inventory.getSkuDetails(SKU_3daysSplit.toLowerCase(Locale.ENGLISH)).getJson();
							threeDayPlanPrice = new JSONObject(threeDayPlanJson).getInt("price_amount_micros") / 10000 / 100.0f;
							//4DAYS SPLIT GYM
							String fourDayPlanJson = inventory.getSkuDetails(SKU_4daysSplit.toLowerCase(Locale.ENGLISH)).getJson();
							fourDayPlanPrice = new JSONObject(fourDayPlanJson).getInt("price_amount_micros") / 10000 / 100.0f;
							//BEACHBODY
							String beachBodyJson = inventory.getSkuDetails(SKU_BeachBody.toLowerCase(Locale.ENGLISH)).getJson();
							beachBodyPrice = new JSONObject(beachBodyJson).getInt("price_amount_micros") / 10000 / 100.0f;
							//ClASSIC HYPERTROPHY
							String classicHstPlanJson = inventory.getSkuDetails(SKU_ClassicHSTPlan.toLowerCase(Locale.ENGLISH)).getJson();
							classicHstPlanPrice = new JSONObject(classicHstPlanJson).getInt("price_amount_micros") / 10000 / 100.0f;
							//SIXPACK
							String sixPackJson = inventory.getSkuDetails(SKU_SixPack.toLowerCase(Locale.ENGLISH)).getJson();
							sixPackPrice = new JSONObject(sixPackJson).getInt("price_amount_micros") / 10000 / 100.0f;
							//POWERARMS
							String powerArmsJson = inventory.getSkuDetails(SKU_PowerArms.toLowerCase(Locale.ENGLISH)).getJson();
							powerArmsPrice = new JSONObject(powerArmsJson).getInt("price_amount_micros") / 10000 / 100.0f;
							//Boulder Shoulders
							String boulderJson = inventory.getSkuDetails(SKU_MuscleShoulders.toLowerCase(Locale.ENGLISH)).getJson();
							shoulderDayPrice = new JSONObject(boulderJson).getInt("price_amount_micros") / 10000 / 100.0f;
							//Great Chest
							String chestJson = inventory.getSkuDetails(SKU_MuscleChest.toLowerCase(Locale.ENGLISH)).getJson();
							chestDayPrice = new JSONObject(chestJson).getInt("price_amount_micros") / 10000 / 100.0f;
							//Wide Back
							String backJson = inventory.getSkuDetails(SKU_WideBack.toLowerCase(Locale.ENGLISH)).getJson();
							wideBackPrice = new JSONObject(backJson).getInt("price_amount_micros") / 10000 / 100.0f;
							//Strong Legs
							String legJson = inventory.getSkuDetails(SKU_StrongLegs.toLowerCase(Locale.ENGLISH)).getJson();
							strongLegsPrice = new JSONObject(legJson).getInt("price_amount_micros") / 10000 / 100.0f;
						} catch (NullPointerException | JSONException e) {
							e.printStackTrace();
						}

						//THE FINAL PACKAGE PERCENTAGE
						int percentageFatBurnerPack;
						// Each package discount is 100 minus the package price as a whole
						// percentage of the sum of its single items' prices.
						int percentageHomeWorkoutPack;
						int percentageGymWorkoutPack;
						int percentageRoutinePack;

						// Example: package 4.99 against 2.99 + 2.99 + 1.99 = 7.97 gives 4.99 /
						// 7.97 = 0.626; times 100 gives 62.6, truncated to 62, so the percent is
						// 100 - 62 = 38 and the row shows "- 38%".
						try {
							//PRICE CORRECTION FOR SHOP 1
							if (MainActivity.getShopId() == 1) {

								// Under shop ID 1 only the four package prices are divided by 100
								// before the ratios; single-item prices are used as read.
								fatBurnerPackagePrice = fatBurnerPackagePrice / 100;
								homeWorkoutPackagePrice = homeWorkoutPackagePrice / 100;
								gymWorkoutPackagePrice = gymWorkoutPackagePrice / 100;
								routinePackagePrice = routinePackagePrice / 100;
							}

							//WEIGHT-LOSS-PACK
							percentageFatBurnerPack = 100 - (int) (100 * (fatBurnerPackagePrice / (ultimateFatBurnerPrice +
									fatBurnerFunPrice + byebyeBellyFatPrice)));

							//Home-Pack
							percentageHomeWorkoutPack = 100 - (int) (100 * (homeWorkoutPackagePrice / (threeDayPlanHomePrice +
									fourDayPlanHomePrice + byebyeBellyFatPrice)));

							//Gym-Pack
							percentageGymWorkoutPack = 100 - (int) (100 * (gymWorkoutPackagePrice / (threeDayPlanPrice +
									fourDayPlanPrice + beachBodyPrice + classicHstPlanPrice)));

							//Routine-Pack
							percentageRoutinePack = 100 - (int) (100 * (routinePackagePrice / (sixPackPrice +
									powerArmsPrice + shoulderDayPrice + chestDayPrice + wideBackPrice + strongLegsPrice)));
						} catch (NullPointerException e) {
							e.printStackTrace();
							// On failure every package percent falls back to 0, which getView
							// treats as no discount and hides the label.
							percentageRoutinePack = 0;
							percentageHomeWorkoutPack = 0;
							percentageGymWorkoutPack = 0;
							percentageFatBurnerPack = 0;
						}

						// Copies of the package percents, assigned inside each package block
						// before use.
						int packageFatBurnerPercent;
						int packageHomeWorkoutsPercent;
						int packageGymWorkoutPercent;
						int packageRoutinePercent;

						//ITEMS THAT ARE OWNED THROUGH A PURCHASED PACKAGE
						boolean hasByeByeBellyFat = false;
						// Set when a package containing the item was bought, so the item's entry
						// shows as owned without its own inventory check.
						boolean hasFatBurnerFun = false;
						boolean hasUltimateFatBurner = false;
						boolean has3DaysWorkouts = false;
						boolean has4DaysWorkouts = false;
						boolean hasHstExtra = false;
						boolean hasBeachBody = false;
						boolean has3DaysWorkoutsHome = false;
						boolean has4DaysWorkoutsHome = false;
						boolean hasSixPackRoutine = false;
						boolean hasPowerArms = false;
						boolean hasBoulders = false;
						boolean hasChestDay = false;
						boolean hasWideBack = false;
						boolean hasStrongLegs = false;

						//A VARIABLE FOR THE PRODUCTS TO ADD TO THE LISTVIEW
						boolean currentItem;

						//PACKAGES GROUP
						if (!mainActivity.getPassedPackageName().equals("com.underground.fitness.point")) {
							// Fat-burner package: the ownership check, description and entry are
							// guarded together, so a missing SKU leaves out only this package.
							try {
								packageFatBurnerPercent = percentageFatBurnerPack;
								currentItem = inventory.hasPurchase(SKU_FatBurnerPackage.toLowerCase(Locale.ENGLISH));

								//BECAUSE THE USER PURCHASED THE PACKAGE, ALL EXTRAITEMS ARE BOUGHT TOO
								if (currentItem) {
									// Owning this package marks its three weight-loss items as
									// owned for their single entries further down.
									hasByeByeBellyFat = true;
									hasFatBurnerFun = true;
									hasUltimateFatBurner = true;
								}

								//IF IS NOT A FITNESSPOINT BUILD THEN ADD THE ITEMS TO THE LISTVIEW

								String fatPackageDescription = "- " + getString(R.string.weightlossExtraName) +
										"\n- " +
										getString(R.string.femaleFatBurnerGymExtraName) +
										"\n- " +
										getString(R.string.weightlosshomeExtraShortName);

								// The description template receives the item count, the percent
								// with a "%" sign, and the bulleted list; the count 3 matches the
								// three lines listed.
								String fatPackageDescriptionComplete =
										String.format(getResources().getString(R.string.packageExtraDescription),
												3, packageFatBurnerPercent + "%", fatPackageDescription);

								// getSkuDetails returns null for an unknown SKU, which throws
								// before add runs, so no partial entry is added.
								mainActivity.getExtrasItems().add(
										new ListViewItem(SKU_FatBurnerPackage.toLowerCase(Locale.ENGLISH),
												getResources().getString(R.string.packagefatExtraShortName),
												fatPackageDescriptionComplete,
												R.drawable.icon_sale,
												R.drawable.image_sale,
												inventory.getSkuDetails(SKU_FatBurnerPackage.toLowerCase(Locale.ENGLISH)).getPrice(),
												currentItem, packageFatBurnerPercent, false));
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						}

						//GYM WORKOUT PACKAGE ADDED TO ITEM LIST
						if (!mainActivity.getPassedPackageName().equals("com.underground.fitness.point")) {
							try {
								// Gym package: the same pattern, with four items in the
								// description and in the discount ratio.
								packageGymWorkoutPercent = percentageGymWorkoutPack;
								currentItem = inventory.hasPurchase(SKU_GymWorkoutPackage.toLowerCase(Locale.ENGLISH));

								//BECAUSE THE USER PURCHASED THE PACKAGE, ALL EXTRAITEMS ARE BOUGHT TOO
								if (currentItem) {
									//USE THEM TO DISPLAY WHAT CONTENT IS IN THE PACKAGE
									has3DaysWorkouts = true;
									// These flags decide the owned state of the gym extras added
									// later in the list.
									has4DaysWorkouts = true;
									hasHstExtra = true;
									hasBeachBody = true;
								}

								String gymPackageDescription = "- " + getString(R.string.three_daysplitExtraName) +
										"\n- " +
										getString(R.string.workout1ExtraShortName) +
										"\n- " +
										getString(R.string.beachbodyExtraShortName) +
										"\n- " +
										getString(R.string.hstworkoutExtraShortName);

								String gymDescriptionComplete =
										String.format(getResources().getString(R.string.packageExtraDescription),
												4, packageGymWorkoutPercent + "%", gymPackageDescription);

								// The displayed price is the store's formatted price string, not
								// the parsed float used for the percentage.
								mainActivity.getExtrasItems().add(
										new ListViewItem(SKU_GymWorkoutPackage.toLowerCase(Locale.ENGLISH),
												getResources().getString(R.string.packagegymExtraShortName),
												gymDescriptionComplete,
												R.drawable.icon_sale,
												R.drawable.image_sale,
												inventory.getSkuDetails(SKU_GymWorkoutPackage.toLowerCase(Locale.ENGLISH)).getPrice(),
												currentItem, packageGymWorkoutPercent, false));
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						}


						//HOME WORKOUT PACKAGE ADDED TO ITEM LIST
						if (!mainActivity.getPassedPackageName().equals("com.underground.fitness.point")) {
							try {
								// Home package: three items; bye-bye belly fat also appears in the
								// fat-burner package, so owning either package marks it as owned.
								packageHomeWorkoutsPercent = percentageHomeWorkoutPack;
								currentItem = inventory.hasPurchase(SKU_HomeWorkoutPackage.toLowerCase(Locale.ENGLISH));

								//BECAUSE THE USER PURCHASED THE PACKAGE, ALL EXTRAITEMS ARE BOUGHT TOO
								if (currentItem) {
									//USE THEM TO DISPLAY WHAT CONTENT IS IN THE PACKAGE
									has3DaysWorkoutsHome = true;
									// Ownership from this package carries over to the home split
									// entries and the belly-fat entry below.
									has4DaysWorkoutsHome = true;
									hasByeByeBellyFat = true;
								}

								String homeWorkoutDescription =
										"- " + getString(R.string.three_daysplithomeExtraShortName) +
										"\n- " +
										getString(R.string.four_daysplithomeExtraShortName) +
										"\n- " +
										getString(R.string.weightlosshomeExtraShortName);

								String homeDescriptionComplete =
										String.format(getResources().getString(R.string.packageExtraDescription),
												3, packageHomeWorkoutsPercent + "%", homeWorkoutDescription);

								mainActivity.getExtrasItems().add(
										new ListViewItem(SKU_HomeWorkoutPackage.toLowerCase(Locale.ENGLISH),
												getResources().getString(R.string.packagehomeExtraShortName),
												homeDescriptionComplete,
												R.drawable.icon_sale,
												R.drawable.image_sale,
												inventory.getSkuDetails(SKU_HomeWorkoutPackage.toLowerCase(Locale.ENGLISH)).getPrice(),
												currentItem, packageHomeWorkoutsPercent, false));
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						}


						//ROUTINE PACKAGES ADDED TO ITEM LIST
						if (!mainActivity.getPassedPackageName().equals("com.underground.fitness.point")) {
							try {
								// Routine package: six items, matching the six routine prices
								// summed in its discount ratio.
								packageRoutinePercent = percentageRoutinePack;
								currentItem = inventory.hasPurchase(SKU_RoutinePackage.toLowerCase(Locale.ENGLISH));

								//BECAUSE THE USER PURCHASED THE PACKAGE, ALL EXTRAITEMS ARE BOUGHT TOO
								if (currentItem) {
									//USE THEM TO DISPLAY WHAT CONTENT IS IN THE PACKAGE
									hasSixPackRoutine = true;
									// Marks all six routines as owned so their single entries skip
									// the inventory check.
									hasPowerArms = true;
									hasBoulders = true;
									hasChestDay = true;
									hasWideBack = true;
									hasStrongLegs = true;
								}

								String routinePackageDescription =
										"- " + getString(R.string.routine1ExtraName) +
										"\n- " +
										getString(R.string.routine2ExtraName) +
										"\n- " +
										getString(R.string.RoutineShouldersExtraName) +
										"\n- " +
										getString(R.string.RoutineChestExtraName) +
										"\n- " +
										getString(R.string.RoutineBackExtraName) +
										"\n- " +
										getString(R.string.RoutineLegsExtraName);

								String routineDescriptionComplete =
										String.format(getResources().getString(R.string.packageExtraDescription),
												6, packageRoutinePercent + "%", routinePackageDescription);

								mainActivity.getExtrasItems().add(
										new ListViewItem(SKU_RoutinePackage.toLowerCase(Locale.ENGLISH),
												getResources().getString(R.string.packageroutineExtraShortName),
												routineDescriptionComplete,
												R.drawable.icon_sale,
												R.drawable.image_sale,
												inventory.getSkuDetails(SKU_RoutinePackage.toLowerCase(Locale.ENGLISH)).getPrice(),
												currentItem, packageRoutinePercent, false));
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						}

						//========================================================================
						//PACKAGES GROUP

						//CREATE THE SEPARATOR
						mainActivity.getExtrasItems().add(new ListViewItem("", getString(R.string.ExtraWorkoutsTitle), "", R.drawable.icon_pro_extra,
								R.drawable.splash_pro, "5555", false, 0, true));

						//========================================================================
						//PERSONAL TRAINER
						try {
							// The personal trainer entry is always added as not owned with no
							// percent; only its price comes from the inventory, and a missing SKU
							// drops it.
							mainActivity.getExtrasItems().add(new ListViewItem(SKU_PERSONAL_WORKOUT, getString(R.string.personalworkoutExtraShortName),
									getString(R.string.personalworkoutExtraDescription), R.drawable.icon_personal_trainer,
									R.drawable.image_personal_trainer, inventory.getSkuDetails(SKU_PERSONAL_WORKOUT.toLowerCase(Locale.ENGLISH)).getPrice(),
									false, 0, false));
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

						//GROUP - WEIGHT LOSS
						try {

							// Defaults to not owned; it is set below only when the entry is
							// actually built.
							boolean hasTheItem = false;

							// This single extra, like most below, is added only when the passed
							// package name differs from the hard-coded one.
							if (!mainActivity.getPassedPackageName().equals("com.underground.fitness.point")) {

								//EXTRA 2-BYE BYE BELLY FAT
								String itemDescription = getResources().getString(R.string.weightlosshomeExtraDescription);

								String itemDescription2 =
										getResources().getString(R.string.WBlockTarget) +
												": " +
												getResources().getString(R.string.WBlockTargetFatBurn);

								String itemDescription3 = getResources().getString(R.string.WBlockTargetGroup) +
										": " +
										getResources().getString(R.string.WBlockMale);

								String itemDescription4 = getResources().getString(R.string.WBlockLevel)
										+ ": "
										+ getResources().getString(R.string.Beginner)
										+ ", "
										+ getResources().getString(R.string.Advanced);

								String itemDescription6 = getResources().getString(R.string.WBlockPlace)
										+ ": "
										+ getResources().getString(R.string.WBlockHome);

								String itemDescription7 = getResources().getString(R.string.fitnessMachines)
										+ ": "
										+ getResources().getString(R.string.dumbbell);

								// The workout-count template is filled with 24 for this extra; the
								// gym weight-loss extra below uses 19.
								String itemDescription5 = getResources().getString(R.string.WBlockType)
										+ ": "
										+ String.format(getResources().getString(R.string.WBlockTypeWorkout),
										24);

								// Description first, a blank line, then one attribute per line:
								// target, group, level, place, equipment, workout count.
								String additionalItemInfo =
										itemDescription + "\n\n" +
												itemDescription2 + "\n" +
												itemDescription3 + "\n" +
												itemDescription4 + "\n" +
												itemDescription6 + "\n" +
												itemDescription7 + "\n" +
												itemDescription5;

								// Ownership through a package wins; otherwise the inventory's own
								// purchase record decides.
								if (!hasByeByeBellyFat) {
									hasTheItem = inventory.hasPurchase(SKU_ByeByeBellyFat.toLowerCase(Locale.ENGLISH));
								} else {
									hasTheItem = hasByeByeBellyFat;
								}

								mainActivity.getExtrasItems().add(new ListViewItem(SKU_ByeByeBellyFat.toLowerCase(Locale.ENGLISH),
										getResources().getString(R.string.weightlosshomeExtraShortName),
										additionalItemInfo, R.drawable.icon_weightlosshome,
										R.drawable.image_weightlosshome, inventory.getSkuDetails(SKU_ByeByeBellyFat.toLowerCase(Locale.ENGLISH)).getPrice(),
										hasTheItem, 0, false));
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}


						//EXTRA 1 - WEIGHT LOSS
						if (!mainActivity.getPassedPackageName().equals("com.underground.fitness.point")) {

							try {
								// Female fat-burner extra; its owned state comes from the
								// fat-burner package flag or its own purchase.
								boolean hasTheItem = false;

								String itemDescription = getResources().getString(R.string.weightlossgymExtraDescription);

								String itemDescription2 =
										getResources().getString(R.string.WBlockTarget) +
												": " +
												getResources().getString(R.string.WBlockTargetFatBurn);

								String itemDescription3 = getResources().getString(R.string.WBlockTargetGroup)
										+ ": "
										+ getResources().getString(R.string.WBlockMale);

								String itemDescription4 = getResources().getString(R.string.WBlockLevel)
										+ ": "
										+ getResources().getString(R.string.Beginner)
										+ ", "
										+ getResources().getString(R.string.Advanced);

								String itemDescription6 = getResources().getString(R.string.WBlockPlace)
										+ ": "
										+ getResources().getString(R.string.WBlockGym);

								String itemDescription7 = getResources().getString(R.string.fitnessMachines)
										+ ": "
										+ getResources().getString(R.string.WBlockFitnessMachines);

								String itemDescription5 = getResources().getString(R.string.WBlockType)
										+ ": "
										+ String.format(getResources().getString(R.string.WBlockTypeWorkout),
										19);

								String additionalItemInfo =
										itemDescription + "\n\n" +
												itemDescription2 + "\n" +
												itemDescription3 + "\n" +
												itemDescription4 + "\n" +
												itemDescription6 + "\n" +
												itemDescription7 + "\n" +
												itemDescription5;

								if (!hasFatBurnerFun) {
									hasTheItem = inventory.hasPurchase(SKU_FatBurnerFun.toLowerCase(Locale.ENGLISH));
								} else {
									hasTheItem = hasFatBurnerFun;
								}

								mainActivity.getExtrasItems().add(new ListViewItem(SKU_FatBurnerFun.toLowerCase(Locale.ENGLISH),
										getResources().getString(R.string.femaleFatBurnerGymExtraName),
										additionalItemInfo, R.drawable.icon_weightlossgym,
										R.drawable.image_weightlossgym, inventory.getSkuDetails(SKU_FatBurnerFun.toLowerCase(Locale.ENGLISH)).getPrice(),
										hasTheItem, 0, false));
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						}

						//EXTRA 3-HOME WORKOUTS
						if (!mainActivity.getPassedPackageName().equals("com.underground.fitness.point")) {
							try {
								// Titles and descriptions for this and later extras are looked up
								// by resource name at runtime, in the main activity's package.
								boolean hasExtra = false;

								if (!has3DaysWorkoutsHome) {
									hasExtra = inventory.hasPurchase(SKU_3daysSplitHome.toLowerCase(Locale.ENGLISH));
								} else {
									hasExtra = has3DaysWorkoutsHome;
								}

								mainActivity.getExtrasItems().add(new ListViewItem(SKU_3daysSplitHome.toLowerCase(Locale.ENGLISH),
										getResources().getString(getResources().getIdentifier("three_daysplithomeExtraName", "string",
												mainActivity.getPackageName())),
										getResources().getString(getResources().getIdentifier("three_daysplithomeExtraDescription", "string",
												mainActivity.getPackageName())),
										R.drawable.icon_three_daysplithome,
										R.drawable.image_three_daysplithomeextra, inventory.getSkuDetails(SKU_3daysSplitHome.toLowerCase(Locale.ENGLISH)).getPrice(),
										hasExtra, 0, false));
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						}

						//EXTRA 4-GYM WORKOUTS
						try {
							// The 3-day gym split has no package-name gate, so it is added for
							// every build as long as the SKU is in the inventory.
							boolean hasExtra = false;

							if (!has3DaysWorkouts) {
								hasExtra = inventory.hasPurchase(SKU_3daysSplit.toLowerCase(Locale.ENGLISH));
							} else {
								hasExtra = has3DaysWorkouts;
							}

							mainActivity.getExtrasItems().add(new ListViewItem(SKU_3daysSplit.toLowerCase(Locale.ENGLISH),
									getResources().getString(getResources().getIdentifier("three_daysplitExtraName", "string",
											mainActivity.getPackageName())),
									getResources().getString(getResources().getIdentifier("three_daysplitExtraDescription", "string",
											mainActivity.getPackageName())),
									R.drawable.icon_three_daysplitextra,
									R.drawable.image_three_daysplitextra, inventory.getSkuDetails(SKU_3daysSplit.toLowerCase(Locale.ENGLISH)).getPrice(),
									hasExtra, 0, false));
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

						//EXTRA 5-HOME WORKOUTS
						try {
							// The 4-day home split also has no package-name gate.
							boolean hasExtra = false;

							if (!has4DaysWorkoutsHome) {
								hasExtra = inventory.hasPurchase(SKU_4daysSplitHome.toLowerCase(Locale.ENGLISH));
							} else {
								hasExtra = has4DaysWorkoutsHome;
							}

							mainActivity.getExtrasItems().add(new ListViewItem(SKU_4daysSplitHome.toLowerCase(Locale.ENGLISH),
									getResources().getString(getResources().getIdentifier("four_daysplithomeExtraName", "string",
											mainActivity.getPackageName())),
									getResources().getString(getResources().getIdentifier("four_daysplithomeExtraDescription", "string",
											mainActivity.getPackageName())),
									R.drawable.icon_four_daysplithomeextra,
									R.drawable.image_four_daysplithomeextra, inventory.getSkuDetails(SKU_4daysSplitHome.toLowerCase(Locale.ENGLISH)).getPrice(),
									hasExtra, 0, false));
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

						//EXTRA 6-GYM WORKOUTS
						//THE REMAINING ITEMS ARE SKIPPED FOR THE FITNESSPOINT BUILD WITH VERSION 0 AND SHOP 1
						if (!mainActivity.getPassedPackageName().equals("com.underground.fitness.point") ||
								MainActivity.getVersionId() != 0 ||
								MainActivity.getShopId() != 1) {

							// This whole block, up to the legs routine, is skipped only when the
							// package name matches, the version ID is 0 and the shop ID is 1
							// together; any single difference includes it.
							try {
								boolean hasExtra = false;

								if (!has4DaysWorkouts) {
									hasExtra = inventory.hasPurchase(SKU_4daysSplit.toLowerCase(Locale.ENGLISH));
								} else {
									hasExtra = has4DaysWorkouts;
								}

								mainActivity.getExtrasItems().add(new ListViewItem(SKU_4daysSplit.toLowerCase(Locale.ENGLISH),
										getResources().getString(getResources().getIdentifier("workout1ExtraName", "string",
												mainActivity.getPackageName())),
										getResources().getString(getResources().getIdentifier("workout1ExtraDescription", "string",
												mainActivity.getPackageName())),
										R.drawable.icon_workout1extra,
										R.drawable.image_workout1extra, inventory.getSkuDetails(SKU_4daysSplit.toLowerCase(Locale.ENGLISH)).getPrice(),
										hasExtra, 0, false));
							} catch (NullPointerException e) {
								e.printStackTrace();
							}

							//EXTRA 7-WEIGHT LOSS
							if (!mainActivity.getPassedPackageName().equals("com.underground.fitness.point")) {
								// Inside the block, the weight-loss, HST, beach-body, six-pack and
								// power-arms extras keep their own package-name gate.
								try {
									boolean hasExtra = false;

									if (!hasUltimateFatBurner) {
										hasExtra = inventory.hasPurchase(SKU_UltimateFatBurner.toLowerCase(Locale.ENGLISH));
									} else {
										hasExtra = hasUltimateFatBurner;
									}

									mainActivity.getExtrasItems().add(new ListViewItem(SKU_UltimateFatBurner.toLowerCase(Locale.ENGLISH),
											getResources().getString(getResources().getIdentifier("weightlossExtraName", "string",
													mainActivity.getPackageName())),
											getResources().getString(getResources().getIdentifier("weightlossExtraDescription", "string",
													mainActivity.getPackageName())),
											R.drawable.icon_weightlossextra,
											R.drawable.image_weightlossextra, inventory.getSkuDetails(SKU_UltimateFatBurner.toLowerCase(Locale.ENGLISH)).getPrice(),
											hasExtra, 0, false));
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
							}

							//EXTRA 8-HST WORKOUT
							if (!mainActivity.getPassedPackageName().equals("com.underground.fitness.point")) {
								try {
									boolean hasExtra = false;

									if (!hasHstExtra) {
										hasExtra = inventory.hasPurchase(SKU_ClassicHSTPlan.toLowerCase(Locale.ENGLISH));
									} else {
										hasExtra = hasHstExtra;
									}

									mainActivity.getExtrasItems().add(new ListViewItem(SKU_ClassicHSTPlan.toLowerCase(Locale.ENGLISH),
											getResources().getString(getResources().getIdentifier("hstworkoutExtraName", "string",
													mainActivity.getPackageName())),
											getResources().getString(getResources().getIdentifier("hstworkoutExtraDescription", "string",
													mainActivity.getPackageName())),
											R.drawable.icon_hstworkoutextra,
											R.drawable.image_hstworkoutextra, inventory.getSkuDetails(SKU_ClassicHSTPlan.toLowerCase(Locale.ENGLISH)).getPrice(),
											hasExtra, 0, false));
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
							}

							//EXTRA 9-BEACHBODY
							if (!mainActivity.getPassedPackageName().equals("com.underground.fitness.point")) {
								try {
									boolean hasExtra = false;

									if (!hasBeachBody) {
										hasExtra = inventory.hasPurchase(SKU_BeachBody.toLowerCase(Locale.ENGLISH));
									} else {
										hasExtra = hasBeachBody;
									}

									mainActivity.getExtrasItems().add(new ListViewItem(SKU_BeachBody.toLowerCase(Locale.ENGLISH),
											getResources().getString(getResources().getIdentifier("beachbodyExtraName", "string",
													mainActivity.getPackageName())),
											getResources().getString(getResources().getIdentifier("beachbodyExtraDescription", "string",
													mainActivity.getPackageName())),
											R.drawable.icon_beachbodyextra,
											R.drawable.image_beachbodyextra, inventory.getSkuDetails(SKU_BeachBody.toLowerCase(Locale.ENGLISH)).getPrice(),
											hasExtra, 0, false));
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
							}

							//GROUP - ROUTINES
							//EXTRA 10-SIXPACK
							if (!mainActivity.getPassedPackageName().equals("com.underground.fitness.point")) {
								try {
									boolean hasExtra = false;

									if (!hasSixPackRoutine) {
										hasExtra = inventory.hasPurchase(SKU_SixPack.toLowerCase(Locale.ENGLISH));
									} else {
										hasExtra = hasSixPackRoutine;
									}

									mainActivity.getExtrasItems().add(new ListViewItem(SKU_SixPack.toLowerCase(Locale.ENGLISH),
											getResources().getString(getResources().getIdentifier("routine1ExtraName", "string",
													mainActivity.getPackageName())),
											getResources().getString(getResources().getIdentifier("routine1ExtraDescription", "string",
													mainActivity.getPackageName())),
											R.drawable.icon_routine1extra,
											R.drawable.image_routine1extra, inventory.getSkuDetails(SKU_SixPack.toLowerCase(Locale.ENGLISH)).getPrice(),
											hasExtra, 0, false));
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
							}

							//EXTRA 11-POWERARMS
							if (!mainActivity.getPassedPackageName().equals("com.underground.fitness.point")) {
								try {
									boolean hasExtra = false;

									if (!hasPowerArms) {
										hasExtra = inventory.hasPurchase(SKU_PowerArms.toLowerCase(Locale.ENGLISH));
									} else {
										hasExtra = hasPowerArms;
									}

									mainActivity.getExtrasItems().add(new ListViewItem(SKU_PowerArms.toLowerCase(Locale.ENGLISH),
											getResources().getString(getResources().getIdentifier("routine2ExtraName", "string",
													mainActivity.getPackageName())),
											getResources().getString(getResources().getIdentifier("routine2ExtraDescription", "string",
													mainActivity.getPackageName())),
											R.drawable.icon_routine2extra,
											R.drawable.image_routine2extra, inventory.getSkuDetails(SKU_PowerArms.toLowerCase(Locale.ENGLISH)).getPrice(),
											hasExtra, 0, false));
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
							}

							//EXTRA 12-SHOULDERS
							try {
								// The shoulders, chest, back and legs routines have no
								// package-name gate of their own and depend only on the enclosing
								// condition.
								boolean hasExtra = false;

								if (!hasBoulders) {
									hasExtra = inventory.hasPurchase(SKU_MuscleShoulders.toLowerCase(Locale.ENGLISH));
								} else {
									hasExtra = hasBoulders;
								}

								mainActivity.getExtrasItems().add(new ListViewItem(SKU_MuscleShoulders.toLowerCase(Locale.ENGLISH),
										getResources().getString(getResources().getIdentifier("RoutineShouldersExtraName", "string",
												mainActivity.getPackageName())),
										getResources().getString(getResources().getIdentifier("RoutineShouldersExtraDescription", "string",
												mainActivity.getPackageName())),
										R.drawable.icon_routineshouldersextra,
										R.drawable.image_routineshouldersextra, inventory.getSkuDetails(SKU_MuscleShoulders.toLowerCase(Locale.ENGLISH)).getPrice(),
										hasExtra, 0, false));
							} catch (NullPointerException e) {
								e.printStackTrace();
							}

							//EXTRA -13- ROUTINE
							try {
								boolean hasExtra = false;

								if (!hasChestDay) {
									hasExtra = inventory.hasPurchase(SKU_MuscleChest.toLowerCase(Locale.ENGLISH));
								} else {
									hasExtra = hasChestDay;
								}

								mainActivity.getExtrasItems().add(new ListViewItem(SKU_MuscleChest.toLowerCase(Locale.ENGLISH),
										getResources().getString(getResources().getIdentifier("RoutineChestExtraName", "string",
												mainActivity.getPackageName())),
										getResources().getString(getResources().getIdentifier("RoutineChestExtraDescription", "string",
												mainActivity.getPackageName())),
										R.drawable.icon_routinechestextra,
										R.drawable.image_routinechestextra, inventory.getSkuDetails(SKU_MuscleChest.toLowerCase(Locale.ENGLISH)).getPrice(),
										hasExtra, 0, false));
							} catch (NullPointerException e) {
								e.printStackTrace();
							}

							//EXTRA -14-
							try {
								boolean hasExtra = false;

								if (!hasWideBack) {
									hasExtra = inventory.hasPurchase(SKU_WideBack.toLowerCase(Locale.ENGLISH));
								} else {
									hasExtra = hasWideBack;
								}

								mainActivity.getExtrasItems().add(new ListViewItem(SKU_WideBack.toLowerCase(Locale.ENGLISH),
										getResources().getString(getResources().getIdentifier("RoutineBackExtraName", "string",
												mainActivity.getPackageName())),
										getResources().getString(getResources().getIdentifier("RoutineBackExtraDescription", "string",
												mainActivity.getPackageName())),
										R.drawable.icon_routinebackextra,
										R.drawable.image_routinebackextra, inventory.getSkuDetails(SKU_WideBack.toLowerCase(Locale.ENGLISH)).getPrice(),
										hasExtra, 0, false));
							} catch (NullPointerException e) {
								e.printStackTrace();
							}

							//EXTRA -15-
							try {
								boolean hasExtra = false;

								if (!hasStrongLegs) {
									hasExtra = inventory.hasPurchase(SKU_StrongLegs.toLowerCase(Locale.ENGLISH));
								} else {
									hasExtra = hasStrongLegs;
								}

								mainActivity.getExtrasItems().add(new ListViewItem(SKU_StrongLegs.toLowerCase(Locale.ENGLISH),
										getResources().getString(getResources().getIdentifier("RoutineLegsExtraName", "string",
												mainActivity.getPackageName())),
										getResources().getString(getResources().getIdentifier("RoutineLegsExtraDescription", "string",
												mainActivity.getPackageName())),
										R.drawable.icon_routinelegsextra,
										R.drawable.image_routinelegsextra, inventory.getSkuDetails(SKU_StrongLegs.toLowerCase(Locale.ENGLISH)).getPrice(),
										hasExtra, 0, false));
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						}

						//END-ADD NEW ITEMS

						adapter.notifyDataSetChanged();

						// WE ARE SETTING DOWN THE VISIBILITY OF THE PROGRESS BAR AND SETTING UP THE MAIN LAYOUT.
						mainLayout.setVisibility(View.VISIBLE);
						// The spinner is replaced by the main layout whether or not enough entries
						// were built.
						progressLayout.setVisibility(View.GONE);
						// Fewer than five entries means most product lookups failed, so the list
						// is emptied and the no-connection view is shown instead; the next load
						// then runs billing again because the list is empty.
						if (mainActivity.getExtrasItems().size() < 5) {
							mainActivity.getExtrasItems().clear();
							extras.setVisibility(View.GONE);
							noConnContainer.setVisibility(View.VISIBLE);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		};
	}

	/**
	 * Creates a new adapter over the shared list, stores it in the static field for
	 * refreshAdapter, and binds it to the list view.
	 */
	private void populateListView() {
		// Assigns the same new adapter to both the local variable and the static field.
		ArrayAdapter<ListViewItem> adapter = Extras.adapter = new MyListAdapter();
		
		extras.setAdapter(adapter);

        Extras.adapter.notifyDataSetChanged();
	}

	private void populateExtrasWithItems() {}

	/**
	 * Array adapter backed directly by the main activity's extras list, so changes to that list
	 * appear after notifyDataSetChanged.
	 */
	class MyListAdapter extends ArrayAdapter<ListViewItem> {

		public MyListAdapter() {
			super(getActivity(), R.layout.extraslistitem, mainActivity.getExtrasItems());
		}

		/**
		 * Inflates a fresh row for every call instead of reusing the passed view; separators get
		 * the subheader layout, products get the item layout.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {

			// Rows at position 23 and later are returned as GONE views, so at most 23 entries are
			// ever visible; their layout follows the separator flag of the entry at index 22.
			if (position >= 23) {
				boolean isSeparator = mainActivity.getExtrasItems().get(22).getisBoolSep();

				int layout = R.layout.extraslistitem;

				if (isSeparator) {
					layout = R.layout.subheader_list_item;
				}

				// Inflate a hidden view for positions past the shown items.
				View listItemView = getActivity().getLayoutInflater().inflate(layout, parent, false);
				listItemView.setVisibility(View.GONE);

				return listItemView;
			}

			// Find the item to work with.
			ListViewItem currentItem = mainActivity.getExtrasItems().get(position);

			int layout = R.layout.extraslistitem;

			if (currentItem.getisBoolSep()) {
				layout = R.layout.subheader_list_item;
			}
			
			// Inflate a new view for the item.
			View listItemView = getActivity().getLayoutInflater().inflate(layout, parent, false);

			// The style helper supplies the row background; separators override it with
			// transparency just below.
			listItemView.setBackgroundResource(mStyleHelper.getListItemBackgroundResource());

			if (currentItem.getisBoolSep()) {
				listItemView.setBackgroundColor(Color.TRANSPARENT);
				
				// Find the textview
				TextView header = listItemView.findViewById(R.id.text);

				// Headers use text size 18; product rows use 17 for both name and percent.
				mStyleHelper.setTextViewStyle(header, 18, 0);

				header.setText(currentItem.getText());

			} else {

				// Find the imageview
				ImageView imageView = listItemView.findViewById(R.id.ivExtrasViewIcon);

				// Find the textview
				TextView itemTextView = listItemView.findViewById(R.id.tvExtrasViewItemText);

				mStyleHelper.setTextViewStyle(itemTextView, 17, 0);
				itemTextView.setTextColor(mStyleHelper.getPrimaryTextColor());

				// Find the textview
				TextView itemPercent = listItemView.findViewById(R.id.tvExtrasViewItemPercent);

				mStyleHelper.setTextViewStyle(itemPercent, 17, 0);

				itemTextView.setText(currentItem.getText());
				imageView.setImageResource(currentItem.getIconId1());

				// A percent of 0 hides the label; 38, for example, is shown as "- 38%".
				if (currentItem.getPercent() != 0) {
					itemPercent.setVisibility(View.VISIBLE);
					itemPercent.setText("- " + currentItem.getPercent() + "%");
				} else {
					itemPercent.setVisibility(View.GONE);
				}

			}

			return listItemView;		
		}

		/**
		 * Separator rows and rows at position 23 or later are disabled, so the click handler only
		 * sees product entries.
		 */
		@Override
		public boolean isEnabled(int position) {


			if (position >= 23)
				return false;

			return !mainActivity.getExtrasItems().get(position).getisBoolSep();
		}
	}

	
}
