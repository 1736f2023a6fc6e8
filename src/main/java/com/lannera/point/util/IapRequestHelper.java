/*
 * Loads the in-app product list, opens purchase screens, reads ownership and subscription records
 * and consumes consumable purchases, all through the IAP client. initIap must run first: it stores
 * the activity in ctx, which later callbacks use for strings, toasts and casts, and it sets
 * syncDateFormat to UTC. The product list is built by a chain of asynchronous tasks. The
 * non-consumable query fills purchaseStatus and inserts rows through fillExtras. Its success
 * starts the consumable query, whose success sorts the rows and refreshes the adapter.
 * getSubscriptionStatus reads subscription records, updates SubscriptionHelper and MainActivity,
 * and clears settingUp when its task finishes.
 */
package com.lannera.point.util;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.lannera.point.Extras;
import com.lannera.point.ListViewItem;
import com.lannera.point.MainActivity;
import com.lannera.point.R;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Status;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the helper holds one set of state per process: the last activity
 * passed to initIap, the two purchase-state maps, the shared date format and the settingUp and
 * currency values. Each IAP call returns a Task whose result arrives later in a listener. No
 * method here hands service data straight back to its caller. getSubscriptionInfo's returned list
 * only gains entries as its callback runs.
 */
public class IapRequestHelper {

    /**
     * Product IDs sent to the IAP service and also used as the sku of list rows. They are all
     * lowercase, so the toLowerCase(Locale.ENGLISH) calls in fillExtras leave them unchanged. That
     * keeps the equals checks in fillExtras and sortExtras matching, since both compare against
     * these exact strings. An ID with capital letters would stop those checks from matching. These
     * six are package-visible; the IDs below are private.
     */
    static final String SKU_FatBurnerPackage = "fat_burner_package";
    static final String SKU_GymWorkoutPackage = "gym_workout_package";
    static final String SKU_HomeWorkoutPackage = "home_workout_package";
    static final String SKU_RoutinePackage = "routine_package";
    static final String SKU_FatBurnerFun = "fat_burner_fun";
    static final String SKU_ByeByeBellyFat = "bb_belly_fat";


    /**
     * Individual plan IDs. Each is queried with the non-consumable request in
     * queryProductInfoNonConsumable and given a constant insert index in fillExtras. Several also
     * count toward a package discount: for example the two home split IDs together with the
     * ByeByeBellyFat ID form the divisor of HomePercent.
     */
    private static final String SKU_3daysSplitHome = "three_daysplithomeextra";

    private static final String SKU_3daysSplit = "three_daysplitextra";

    private static final String SKU_4daysSplitHome = "four_daysplithomeextra";

    private static final String SKU_4daysSplit = "workout1extra";

    private static final String SKU_UltimateFatBurner = "weightlossextra";

    private static final String SKU_ClassicHSTPlan = "hstworkoutextra";

    private static final String SKU_BeachBody = "beachbodyextra";

    private static final String SKU_SixPack = "routine1extra";

    private static final String SKU_PowerArms = "routine2extra";

    private static final String SKU_MuscleShoulders = "routineshouldersextra1";

    private static final String SKU_MuscleChest = "routinechestextra";

    private static final String SKU_WideBack = "routinebackextra";

    private static final String SKU_StrongLegs = "routinelegsextra";

    /**
     * The only consumable product ID, queried by queryProductInfoConsumable. fillExtras returns as
     * soon as it meets this ID, and consumePersonalWorkout consumes each owned record that carries
     * it.
     */
    private static final String SKU_PERSONAL_WORKOUT = "personal_workout";



    /** Tag for logging */
    private static final String TAG = "IapRequestHelper";
    /**
     * Activity stored by initIap and read by later callbacks. fillExtras takes strings from it,
     * getBuyIntentSubscription shows its toast on it, getSkuDetails passes it to the consumable
     * query, and restoreLocalSubValues casts it to MainActivity. It stays null until initIap runs,
     * so those paths need initIap first.
     */
    private static Context ctx;

    /**
     * Maps product ID to purchaseState; fillExtras treats a stored 0 as purchased.
     * getPurchaseStatus and consumePersonalWorkout each clear it when called and refill it when
     * their own task succeeds. Its contents therefore depend on the order of those calls and their
     * results. For a product with several records, the record read last wins.
     */
    private static final HashMap<String, Integer> purchaseStatus = new HashMap<>();
    /**
     * Maps purchaseState to product ID for valid subscription records. getSubscriptionStatus fills
     * it and getSubPurchaseStatuses hands it out. Because the state is the key, two valid records
     * with the same state keep only the product ID read last.
     */
    private static final HashMap<Integer, String> subscriptionPurchaseStatus = new HashMap<>();

    /**
     * Shared format for expiration logs and for the stored subscription times. initIap sets it to
     * UTC, so anything formatted before that call uses the device's default zone.
     * restoreLocalSubValues both formats and parses with it, which keeps the stored round trip in
     * one zone.
     */
    static SimpleDateFormat syncDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Raised by initIap and lowered only in getSubscriptionStatus's listeners. It is public, so
     * other classes can read whether that setup pass is still running.
     */
    public static boolean settingUp;
    /**
     * Currency of the last product handled by getSubscriptionInfo's callback. It stays null until
     * that callback runs; getCurrency returns it.
     */
    public static String currency;

    /**
     * Subscription product IDs. getBuyIntentSubscription picks one by code: 11111, 33333 and 66666
     * map to the 3, 6 and 12 constants. getSubscriptionInfo queries all three, and
     * getSubscriptionStatus turns them into month counts of 3, 6 and 12.
     */
    public static final String NEW_STD_PRO_SUBSCRIPTION_3 = "std_expert_subscription_new_31";
    public static final String NEW_STD_PRO_SUBSCRIPTION_6 = "std_expert_subscription_new_6";
    public static final String NEW_STD_PRO_SUBSCRIPTION_12 = "std_expert_subscription_new_121";


    /**
     * Creates a <code>PurchaseIntentReq</code> related to the request for a purchase which gets an <code>PurchaseIntentResult</code>
     * @param pt It specifies the priceType of the <code>ProductSkuDetails</code> of the product, which can be consumable, subscription or nonconsumable.
     * @param sku It is the id of the product for which you want to receive the <code>ProductSkuDetails</code>
     * @return the <code>PurchaseIntentReq</code>
     */
    public static PurchaseIntentReq createGetBuyIntentReq(int pt, String sku) {
        // Builds only the request object; nothing is sent here. Both buy methods pass the result
        // straight to createPurchaseIntent. getBuyIntentSubscription always supplies type 2, while
        // getBuyIntent passes the caller's value through.
        PurchaseIntentReq req = new PurchaseIntentReq();
        // Set the product ID.
        // Obtain the product ID from the product list configured in AppGallery Connect or contact the operation administrator to obtain the product ID.
        req.setProductId(sku);

        //Set the product type. The value can be:
        //(0: consumable; 1: no-consumable; 2: subscription)
        req.setPriceType(pt);

        return req;
    }

    /**
     * Creates a <code>OwnedPurchasesReq</code> related to the request for making the query related to the nonconsumable purchases and the subscriptions.
     * <code>OwnedPurchasesReq</code> request is used in the <code>obtainOwnedPurchases</code> call.
     * @param pt It specifies the priceType of the <code>ProductSkuDetails</code> of the product.
     * @return the <code>OwnedPurchasesReq</code>
     */
    public static OwnedPurchasesReq createGetPurchaseReq(int pt) {
        // Used for obtainOwnedPurchaseRecord by getPurchaseStatus, with the caller's type, and by
        // getSubscriptionStatus, with type 2. getPurchase and consumePersonalWorkout build the
        // same request inline instead.
        OwnedPurchasesReq req = new OwnedPurchasesReq();

        //Set the product type. The value can be:
        //(0: consumable; 1: no-consumable; 2: subscription)
        req.setPriceType(pt);

        return req;
    }

    /**
     *
     * Creates a <code>ProductInfoReq</code> related to the request for making the query related to the product info <code>ProductInfoResult</code>
     * for making the query related product detail <code>ProductSkuDetails</code>.
     * @param pt It specifies the priceType of the <code>ProductSkuDetails</code> of the product.
     * @param productList The list of the product IDs.
     * @return the <code>ProductInfoReq</code>
     */
    public static ProductInfoReq createGetSkuDetailReq(int pt, ArrayList<String> productList) {
        // Used by getSkuDetails and getSubscriptionInfo. The caller's list goes to setProductIds
        // as given; this method neither filters nor reorders it.
        ProductInfoReq req = new ProductInfoReq();
        // Set the product type. The value can be:
        // (0: consumable; 1: no-consumable; 2: subscription)
        req.setPriceType(pt);
        // Add the  IDs of products for which you want to obtain details.
        // Obtain the product IDs from the product list on the operations.
        req.setProductIds(productList);

        return req;
    }

    /**
     * Initializes the helper and checks whether billing is supported.
     * @param activity Activity
     */

    public static void initIap(Activity activity) {
        // settingUp stays true from here until getSubscriptionStatus is called and its task
        // completes.
        settingUp = true;
        // Every later callback that reads ctx depends on this assignment, so initIap must come
        // before the product and subscription queries.
        ctx = activity;
        // With UTC set here, the stored and logged subscription times no longer depend on the
        // device zone. Before this line the format uses the device's default zone.
        syncDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The environment check is asynchronous; initIap returns before its listeners run and does
        // not wait for the outcome.
        IapRequestHelper.isBillingSupported(activity);
    }

    /**
     * It starts the verification procedure related to our environment.
     * @param activity Activity
     */
    public static void isBillingSupported(Activity activity) {
        Logging.debug("HUAWEI_TEST", "call isBillingSupported");
        Task<IsEnvReadyResult> task = Iap.getIapClient(activity).isEnvReady();
                // Success only logs; all handling of a negative check happens in the failure
                // listener.
                task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
                    @Override
                    public void onSuccess(IsEnvReadyResult result) {
                        // Obtain the execution result.
                        Log.d("HUAWEI_TEST", "Billing supported!");
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d("HUAWEI_TEST", "Billing support check exception!");
                        // Only IapApiException carries a Status. Any other exception is just
                        // logged by its message.
                        if (e instanceof IapApiException) {
                            IapApiException apiException = (IapApiException)e;
                            Status status = apiException.getStatus();
                            int returnCode = apiException.getStatusCode();
                            Log.d("HUAWEI_TEST", returnCode + ", " + apiException.getMessage());
                            // 60050: user not logged in
                            if (status.getStatusCode() == 60050) {
                                // When the not-logged-in status offers a resolution, its screen is
                                // launched from the activity with request code 2001. The outcome
                                // returns to that activity's onActivityResult. A
                                // SendIntentException is caught and ignored, so in that case
                                // nothing is shown.
                                if (status.hasResolution()) {
                                    try {
                                        status.startResolutionForResult(activity, 2001);
                                    } catch (IntentSender.SendIntentException exp) {
                                    }
                                }
                            }
                            // 60054: country or region not supported
                            else if (status.getStatusCode() == 60054) {
                                // Only the unsupported-region code shows a message. Every other
                                // IapApiException code ends after the log line.
                                Toast.makeText(activity, "Country not supported", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Log.d("HUAWEI_TEST", e.getMessage());
                        }
                    }
                });
    }


    /**************************************    GET PRODUCT INFO        ****************************************************/
    /**************************************    GET PRODUCT INFO        ****************************************************/
    /**************************************    GET PRODUCT INFO        ****************************************************/


    /**
     * A call for filling product details for nonconsumable products
     * @param adapter  ArrayAdapter<String> - adapter displays a list of views in the ListView
     * @param context Context for getting the Activity
     */

    public static void queryProductInfoNonConsumable(ArrayAdapter adapter, Context context, ArrayList<ListViewItem> extras) {
        // Price type 1 selects non-consumable products for both the ownership query and the
        // product-info query below.
        int priceType = 1;
        ArrayList<String> skuIds = new ArrayList<>();
        // The purchase-record request starts before the product request and the two run
        // concurrently. fillExtras sees only the states stored by the time the product result
        // arrives; an entry not yet stored leaves its row marked unpurchased.
        getPurchaseStatus(context, priceType);

                Log.d("HUAWEI_TEST", "Quering non consumable products");
                // All nineteen non-consumable IDs go into one request. The order here does not
                // decide the list layout: fillExtras inserts each row at its own index, in
                // whatever order the service returns the products.
                skuIds.add(SKU_FatBurnerPackage);
                skuIds.add(SKU_GymWorkoutPackage);
                skuIds.add(SKU_HomeWorkoutPackage);
                skuIds.add(SKU_RoutinePackage);
                skuIds.add(SKU_FatBurnerFun);
                skuIds.add(SKU_ByeByeBellyFat);
                skuIds.add(SKU_3daysSplitHome);
                skuIds.add(SKU_3daysSplit);
                skuIds.add(SKU_4daysSplitHome);
                skuIds.add(SKU_4daysSplit);
                skuIds.add(SKU_UltimateFatBurner);
                skuIds.add(SKU_ClassicHSTPlan);
                skuIds.add(SKU_BeachBody);
                skuIds.add(SKU_SixPack);
                skuIds.add(SKU_PowerArms);
                skuIds.add(SKU_MuscleShoulders);
                skuIds.add(SKU_MuscleChest);
                skuIds.add(SKU_WideBack);
                skuIds.add(SKU_StrongLegs);

                // Call the query method to obtain details of the configured non-consumable products.
                getSkuDetails(adapter, context, skuIds, priceType, extras);

    }


    /**
     * A call for filling product details for Consumable products
     * @param adapter  ArrayAdapter<String> - adapter displays a list of views in the ListView
     * @param context Context for getting the Activity
     */
    public static void queryProductInfoConsumable(ArrayAdapter adapter, Context context, ArrayList<ListViewItem> extras) {
        // Price type 0 selects consumables. This is the second step of the chain, started from
        // getSkuDetails once the non-consumable result has been filled in. No ownership query is
        // made here, so purchaseStatus keeps the entries from the first step.
        int priceType = 0;
        ArrayList<String> skuIds = new ArrayList<>();


                Log.d("HUAWEI_TEST", "Quering consumable products");

                // Obtain all product IDs of the consumable product.
                skuIds.add(SKU_PERSONAL_WORKOUT);

                // Call the query method to obtain details of the configured consumable product.
                getSkuDetails(adapter, context, skuIds, priceType, extras);

    }



    /**
     * Get Sku details and update the Extras adapter for each skyId
     * @param adapter  ArrayAdapter<String> - adapter displays a list of views in the ListView
     * @param context Context for getting the Activity
     * @param skuIds - A list of the products IDs
     * @param priceType - consumable /nonconsumable
     */

    public static void getSkuDetails(ArrayAdapter adapter, Context context, ArrayList<String> skuIds, int priceType, ArrayList<ListViewItem> extras) {
        // Shared by both product queries; priceType decides what follows a successful fill. Type 1
        // continues with the consumable query, and type 0 finishes by sorting and refreshing the
        // UI. Any other value fills the extras and stops there. context must be an Activity
        // because of the cast below.
        Logging.debug("HUAWEI_TEST", "query product");
        ProductInfoReq req = createGetSkuDetailReq(priceType, skuIds);

        Task<ProductInfoResult> task = Iap.getIapClient((Activity)context).obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                Log.d("HUAWEI_TEST","Got iap items from server successfully");
                // A null result or a null product list ends the chain here, so neither the
                // consumable step nor the adapter refresh runs.
                if (result == null) {
                    Log.d("HUAWEI_TEST", "Result is null");
                    return;
                }
                // Obtain the product information returned by AppGallery Connect.

                if (result.getProductInfoList() != null) {
                    // fillExtras inserts into the caller's extras list before the next step
                    // starts, and the consumable pass later inserts into that same list.
                    Log.d("HUAWEI_TEST","Result sku list not null, printing with list size " + result.getProductInfoList().size());
                    // Fill the extras with the details of each product.
                    fillExtras(extras, result.getProductInfoList());
                    if(priceType == 1) {
                        // Passes the static ctx rather than this call's context, so the second
                        // query runs against the activity stored by initIap.
                        queryProductInfoConsumable(adapter, ctx, extras);
                    }
                    else if(priceType == 0) {
                        Logging.debug("HUAWEI_TEST", "Querie consumable succes, final step of setting the UI, refreshing adapter");
                        // sortExtras builds a reordered copy and publishes it through
                        // MainActivity.setExtraItems. Its return value is discarded here, so the
                        // extras list held by this method keeps its unsorted order.
                        sortExtras(extras);
                        // The adapter is notified after sorting and Extras then refreshes its own
                        // adapter; both happen only on the consumable pass.
                        adapter.notifyDataSetChanged();
                        Extras.refreshAdapter();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failures are only logged. A failed non-consumable query therefore also skips the
                // consumable query and the adapter refresh.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException)e;
                    int returnCode = apiException.getStatusCode();
                    Log.d("HUAWEI_TEST","getSkuDetail, returnCode: " + returnCode);
                    if (returnCode == 60050) {
                        Log.d("HUAWEI_TEST", "you are not logged in");
                    } else {
                        Log.d("HUAWEI_TEST", "Other error scenario with code: " + returnCode);
                    }
                } else {
                    Log.d("HUAWEI_TEST", "Some external error");
                    Log.d("HUAWEI_TEST", e.getMessage());
                }
            }
        });
    }


    /**********************************  ******    GET PRODUCTS WITH INTENT        ****************************************************/
    /**********************************  ******    GET PRODUCTS WITH INTENT        ****************************************************/
    /**********************************  ******    GET PRODUCTS WITH INTENT        ****************************************************/
    /**
     * Creates a <code>PurchaseIntentReq</code> related to the request for a purchase which gets an <code>PurchaseIntentResult</code>
     * @param activity The Activity is given as param because it is used in the <code>getBuyIntent</code> call,
     *                 It is used in the related callbacks <code>onSuccess</code> and <code>onFailure</code>
     * @param sku It is the id of the product for which you want to receive the <code>ProductSkuDetails</code>
     * @param priceType It specifies the priceType of the <code>ProductSkuDetails</code> of the product, which
     *                  can be consumable, subscription or nonconsumable.
     */
    public static void getBuyIntent(Activity activity, String sku, int priceType) {
        // Starts a purchase for any product ID with the caller's price type.
        // getBuyIntentSubscription does the same with the type set to 2.
        Logging.debug("HUAWEI_TEST", "call getBuyIntent");

        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(createGetBuyIntentReq(priceType, sku));
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                Logging.debug("HUAWEI_TEST", "getBuyIntent, onSuccess");
                // A null result or a null status ends after a log line: no screen opens and the
                // caller is not told.
                if (result == null) {
                    Logging.debug("HUAWEI_TEST", "result is null");
                    return;
                }

                // Obtain the payment result.
                Status status = result.getStatus();
                if (status == null) {
                    Logging.debug("HUAWEI_TEST", "status is null");
                    return;
                }

                Logging.debug("HUAWEI_TEST", "Starting resolution for result");

                // The payment screen's outcome returns to the activity's onActivityResult under
                // request code 4002. That code tells it apart from the 6661 used by the
                // subscription flow.
                try {
                    // Open the in-app purchase screen returned by IAP for users to make payments.
                    status.startResolutionForResult(activity, 4002);
                } catch (IntentSender.SendIntentException exception) {
                    exception.printStackTrace();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failures are only logged with their status code; the user gets no message from
                // here.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException)e;
                    int returnCode = apiException.getStatusCode();
                    Logging.debug("HUAWEI_TEST", "getBuyIntent, returnCode: " + returnCode);
                } else {
                    Logging.debug("HUAWEI_TEST", e.getMessage());
                }
            }
        });
    }



    /**
     * Creates a <code>PurchaseIntentReq</code> related to the request for a purchase which gets an <code>PurchaseIntentResult</code>
     * @param activity The Activity is given as param because it is used in the <code>getBuyIntent</code> call,
     *                 It is used in the related callbacks <code>onSuccess</code> and <code>onFailure</code>
     *  @param sub The sub code 11111, 33333 or 66666
     */
    public static void getBuyIntentSubscription(Activity activity, int sub) {
        // Subscriptions use price type 2. The switch maps the caller's code to a product ID: 11111
        // gives the 3 constant, 33333 the 6 and 66666 the 12.
        int priceType = 2;
        String sku = "";
        switch(sub){
            case 33333: {
                sku = NEW_STD_PRO_SUBSCRIPTION_6;
                break;
            }
            case 66666: {
                sku = NEW_STD_PRO_SUBSCRIPTION_12;
                break;
            }
            case 11111: {
                sku = NEW_STD_PRO_SUBSCRIPTION_3;
                break;
            }
            default: {
                // An unknown code shows the toast on the static ctx but does not return. Execution
                // still reaches the request below, with sku left at its initial value.
                Toast.makeText(ctx, "Error on processing the purchase", Toast.LENGTH_LONG).show();
            }
        }

        Logging.debug("HUAWEI_TEST", "call getBuyIntent");

        // The request matches getBuyIntent's except for the constant type and the request code
        // used below.
        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(createGetBuyIntentReq(priceType, sku));
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                Logging.debug("HUAWEI_TEST", "getBuyIntent, onSuccess");
                if (result == null) {
                    Logging.debug("HUAWEI_TEST", "result is null");
                    return;
                }

                // Obtain the payment result.
                Status status = result.getStatus();
                if (status == null) {
                    Logging.debug("HUAWEI_TEST", "status is null");
                    return;
                }

                Logging.debug("HUAWEI_TEST", "Starting resolution for result");
                // Request code 6661 separates this purchase result from getBuyIntent's 4002 in the
                // activity's onActivityResult.
                try {
                    // Open the in-app purchase screen returned by HMS Core for users to make payments.
                    status.startResolutionForResult(activity, 6661);
                } catch (IntentSender.SendIntentException exception) {
                    exception.printStackTrace();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException)e;
                    int returnCode = apiException.getStatusCode();
                    Logging.debug("HUAWEI_TEST", "getBuyIntent, returnCode: " + returnCode);
                } else {
                    Logging.debug("HUAWEI_TEST", e.getMessage());
                }
            }
        });
    }




    /***************************    GET PURCHASE       ******************************************/

    public static void getPurchase(Context context, int priceType) {
        // Reads owned purchases of the given type with obtainOwnedPurchases, then consumes each
        // record returned. The consume calls run independently and their outcomes are not
        // collected.
        Logging.debug("HUAWEI_TEST", "call getPurchase");
        OwnedPurchasesReq req = new OwnedPurchasesReq();

        req.setPriceType(priceType);

        // Call the obtainOwnedPurchases API from IAP to obtain owned purchases.
        Task<OwnedPurchasesResult> task = Iap.getIapClient((Activity)context).obtainOwnedPurchases(req);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result == null) {
                    Logging.debug("HUAWEI_TEST", "result is null");
                    return;
                }
                Logging.debug("HUAWEI_TEST", "getPurchases, success");

                if (result.getInAppPurchaseDataList() != null) {
                    List<String> inAppPurchaseDataList = result.getInAppPurchaseDataList();
                    // Signatures are read by the same index as the data list, so the loop relies
                    // on both lists having the same length and order.
                    List<String> signatures = result.getInAppSignature();

                    // Consume each product.
                    Logging.debug("HUAWEI_TEST", "Printing purchase data");
                    for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
                        Logging.debug("HUAWEI_TEST", inAppPurchaseDataList.get(i));
                        // Each record is consumed without checking its product ID. If a type has
                        // several products, all of their records are consumed.
                        consumePurchase(context, inAppPurchaseDataList.get(i), signatures.get(i));
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException)e;
                    int returnCode = apiException.getStatusCode();
                    Logging.debug("HUAWEI_TEST", "getPurchase failed, returnCode: " + returnCode);
                } else {
                    Logging.debug("HUAWEI_TEST", e.getMessage());
                }
            }
        });
    }


    /**
     * Consumes the purchase described by the given purchase data.
     * @param context Activity getting  in getPurchase method
     * @param inAppPurchaseData String getting from <code>OwnedPurchasesResult</code> with <code> getInAppPurchaseDataList()</code>
     * @param signature The signature of the purchase data
     */
    public static void consumePurchase(Context context, String inAppPurchaseData,String signature) {
        // Parses the purchase JSON into InAppPurchaseData to obtain the token that
        // consumeOwnedPurchase needs.
        Logging.debug("HUAWEI_TEST", "call consumePurchase");
        String purchaseToken ="";
        // A JSONException is swallowed, which leaves purchaseToken at its initial value; the
        // consume request is still sent with it.
        try {
            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
            purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
        }catch (JSONException e) {}
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        // context must be an Activity for this cast. getPurchase and consumePersonalWorkout pass
        // on the context they were given.
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient((Activity)context).consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                // Consume success.
                Logging.debug("HUAWEI_TEST", "consumePurchase success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Every failure shows the exception message as a toast. A failure that is not an
                // IapApiException also shows a second "External error" toast.
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                    Logging.debug("HUAWEI_TEST","consumePurchase fail,returnCode: " + returnCode);
                }
                else{
                    Log.e("IapRequestHelper",e.getMessage());
                    Toast.makeText(context, "External error", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }



    /***************************    FILL THE EXTRAS       ******************************************/
    /**
     * Fills the extras list with the items for the returned products and sets the discount percentages of the packages.
     * @param extraItems
     *       An array of items/extra IapItem to be filled
     * @param skuDetails
     *        The object which holds the data related to the details of the items
     */

    public static void fillExtras(ArrayList<ListViewItem> extraItems, List<ProductInfo> skuDetails){
        // Inserts one ListViewItem per returned product at a constant index, then sets the
        // discount percent of the four package rows. Each price starts at 0 and is set only when
        // its product appears in skuDetails, so a missing product adds 0 to the sums below.
        float UFBprice = 0, FBFprice = 0, BBprice = 0, FBpackagePrice = 0;
        float ThreedaysHomePrice = 0 , FourdaysHomePrice = 0, HomePackagePrice = 0, GymPackagePrice = 0, ThreedaysPrice = 0 , Fourdays1Price = 0, ClassicBuildPrice = 0,  BeachBodyPrice = 0;
        float sixPackagePrice = 0 , powerArmsPrice = 0, shouldersPrice = 0, chestPrice = 0, backPrice = 0, legsPrice = 0, routinePackagePrice = 0;

        // Padding runs only when more than one product came back. The consumable pass returns a
        // single product and inserts into the list left by the non-consumable pass.
        if(skuDetails.size() > 1){
            MainActivity.ensureListSize(extraItems, 23);
        }
        Log.i("H_TEST","Starting filling extras with result list size " + skuDetails.size());
        // Each branch calls ArrayList.add(index, item), which shifts later rows right and throws
        // IndexOutOfBoundsException when the index exceeds the size. The list must therefore
        // already be long enough. Final positions depend on the order in which products arrive;
        // sortExtras later moves the gym and routine package rows back to indices 4 and 5.
        for(int i =0 ; i< skuDetails.size(); i++) {
            ProductInfo skuDetail = skuDetails.get(i);

            if(skuDetail.getProductId().equals(SKU_PERSONAL_WORKOUT)){
                // The personal workout inserts two heading rows at 1 and 6 and its product row at
                // 7. Any exception here, such as a null ctx or an index beyond the size, is
                // swallowed. The return then leaves the method at once, so no package percent is
                // computed on this pass and any products after this one are skipped.
                try {
                    extraItems.add(1, new ListViewItem("", ctx.getString(R.string.ExtraWorkoutsPackageTitle),"", R.drawable.icon_pro_extra, R.drawable.splash_pro, "5555", false, 0, true));
                    extraItems.add(6, new ListViewItem("", ctx.getString(R.string.ExtraWorkoutsTitle),"", R.drawable.icon_pro_extra, R.drawable.splash_pro, "5555", false, 0, true));
                    extraItems.add(7, new ListViewItem(SKU_PERSONAL_WORKOUT, ctx.getString(R.string.personalworkoutExtraShortName), ctx.getString(R.string.personalworkoutExtraDescription), R.drawable.icon_personal_trainer, R.drawable.image_personal_trainer, skuDetail.getPrice(), false, 0, false));
                }catch(Exception ecx){}
                return;
            }
            else if (skuDetail.getProductId().equals(SKU_FatBurnerPackage)){
                try {
                    String extraDescription = "- "+ ctx.getString(R.string.weightlossExtraName)+"\n"+"- "+ctx.getString(R.string.femaleFatBurnerGymExtraName)+"\n"+"- "+ctx.getString(R.string.weightlosshomeExtraShortName);
                    // The package template receives the number of bundled plans (3 here), the text
                    // "0%" and the bulleted plan names built on the line above.
                    extraDescription = String.format(ctx.getResources().getString(R.string.packageExtraDescription), 3, "0%", extraDescription);
                    boolean isPurchased = false;
                    // Unboxing a missing map entry throws NullPointerException, which this inner
                    // catch turns into isPurchased staying false. Only a stored state of 0 marks
                    // the row purchased. Every branch below repeats the same pattern.
                    try {
                        isPurchased = purchaseStatus.get(IapRequestHelper.SKU_FatBurnerPackage) == 0;
                    }catch (Exception ex){}
                    extraItems.add(2, new ListViewItem(SKU_FatBurnerPackage.toLowerCase(Locale.ENGLISH), ctx.getResources().getString(R.string.packagefatExtraShortName), extraDescription, R.drawable.icon_sale, R.drawable.image_sale, skuDetail.getPrice(), isPurchased, 0, false));
                    // micros to price, truncated to two decimals
                    FBpackagePrice = skuDetail.getMicrosPrice() / 10000L / 100.0F;
                }
                catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
            else if (skuDetail.getProductId().equals(SKU_HomeWorkoutPackage)){
                try {
                    String extraDescription = "- "+ ctx.getString(R.string.three_daysplithomeExtraShortName)+"\n"+"- "+ctx.getString(R.string.four_daysplithomeExtraShortName)+"\n"+"- "+ctx.getString(R.string.weightlosshomeExtraShortName);
                    extraDescription = String.format(ctx.getResources().getString(R.string.packageExtraDescription), 3, "0%", extraDescription);
                    boolean isPurchased = false;
                    try {
                        isPurchased = purchaseStatus.get(IapRequestHelper.SKU_HomeWorkoutPackage) == 0;
                    }catch (Exception ex){}
                    extraItems.add(3,new ListViewItem(SKU_HomeWorkoutPackage.toLowerCase(Locale.ENGLISH), ctx.getResources().getString(R.string.packagehomeExtraShortName), extraDescription, R.drawable.icon_sale, R.drawable.image_sale, skuDetail.getPrice(),isPurchased, 0, false));
                    // Same conversion as the fat burner package. For example, 4,990,000 micros
                    // becomes 499 after the long division by 10000 and 4.99 after the float
                    // division. 4,995,000 also gives 4.99, because the long division drops the
                    // remainder.
                    HomePackagePrice = skuDetail.getMicrosPrice() / 10000L / 100.0F;
                }
                catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
            else if (skuDetail.getProductId().equals(SKU_GymWorkoutPackage)){
                try {
                    String extraDescription = "- "+ ctx.getString(R.string.three_daysplitExtraName)+"\n"+"- "+ctx.getString(R.string.workout1ExtraShortName)+"\n"+"- "+ctx.getString(R.string.beachbodyExtraShortName)+"\n"+"- "+ctx.getString(R.string.hstworkoutExtraShortName);
                    // The gym package lists four plans, so its template gets 4; the routine
                    // package below lists six and gets 6.
                    extraDescription = String.format(ctx.getResources().getString(R.string.packageExtraDescription), 4, "0%", extraDescription);
                    boolean isPurchased = false;
                    try {
                        isPurchased = purchaseStatus.get(IapRequestHelper.SKU_GymWorkoutPackage) == 0;
                    }catch (Exception ex){}
                    extraItems.add(4,new ListViewItem(SKU_GymWorkoutPackage.toLowerCase(Locale.ENGLISH), ctx.getResources().getString(R.string.packagegymExtraShortName), extraDescription, R.drawable.icon_sale, R.drawable.image_sale, skuDetail.getPrice(),isPurchased, 0, false));
                    Logging.debug("TEST", "Gym Package is being added, iap list size is " + extraItems.size());
                    GymPackagePrice = skuDetail.getMicrosPrice() / 10000L / 100.0F;
                }
                catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
            else if (skuDetail.getProductId().equals(SKU_RoutinePackage)){
                try {
                    String extraDescription = "- "+ ctx.getString(R.string.routine1ExtraName)+"\n"+"- "+ctx.getString(R.string.routine2ExtraName)+"\n"+"- "+ctx.getString(R.string.RoutineShouldersExtraName)+"\n"+"- "+ctx.getString(R.string.RoutineChestExtraName)+"\n"+"- "+ctx.getString(R.string.RoutineBackExtraName)+"\n"+"- "+ctx.getString(R.string.RoutineLegsExtraName);
                    extraDescription = String.format(ctx.getResources().getString(R.string.packageExtraDescription), 6, "0%", extraDescription);
                    boolean isPurchased = false;
                    try {
                        isPurchased = purchaseStatus.get(IapRequestHelper.SKU_RoutinePackage) == 0;
                    }catch (Exception ex){}
                    extraItems.add(5,new ListViewItem(SKU_RoutinePackage.toLowerCase(Locale.ENGLISH), ctx.getResources().getString(R.string.packageroutineExtraShortName), extraDescription, R.drawable.icon_sale, R.drawable.image_sale, skuDetail.getPrice(),isPurchased, 0, false));
                    Logging.debug("TEST", "Routine Package is being added, iap list size is " + extraItems.size());

                    routinePackagePrice = skuDetail.getMicrosPrice() / 10000L / 100.0F;
                }
                catch (NullPointerException e){
                    e.printStackTrace();
                }
            }

            // This starts a new if rather than continuing the package chain. Product IDs are
            // distinct, so a product still matches at most one branch across both chains.
            if(skuDetail.getProductId().equals(SKU_FatBurnerFun)){
                try {
                    String extraDescription = ctx.getResources().getString(R.string.weightlossgymExtraDescription);
                    String target = ctx.getResources().getString(R.string.WBlockTarget) + ": " + ctx.getResources().getString(R.string.WBlockTargetFatBurn);
                    String targetGroup = ctx.getResources().getString(R.string.WBlockTargetGroup) + ": " + ctx.getResources().getString(R.string.WBlockMale);
                    String level = ctx.getResources().getString(R.string.WBlockLevel) + ": " + ctx.getResources().getString(R.string.Beginner) + ", " + ctx.getResources().getString(R.string.Advanced);
                    String place = ctx.getResources().getString(R.string.WBlockPlace) + ": " + ctx.getResources().getString(R.string.WBlockGym);
                    String fitnessMachine = ctx.getResources().getString(R.string.fitnessMachines) + ": " + ctx.getResources().getString(R.string.WBlockFitnessMachines);
                    String blockType = ctx.getResources().getString(R.string.WBlockType) + ": " + String.format(ctx.getResources().getString(R.string.WBlockTypeWorkout), 19);
                    // The plan description is the base text, then a blank line, then six labelled
                    // lines: target, target group, level, place, equipment and block type. The
                    // block type line has the workout count 19 filled into its template.
                    extraDescription += "\n\n";
                    extraDescription += target;
                    extraDescription += "\n";
                    extraDescription += targetGroup;
                    extraDescription += "\n";
                    extraDescription += level;
                    extraDescription += "\n";
                    extraDescription += place;
                    extraDescription += "\n";
                    extraDescription += fitnessMachine;
                    extraDescription += "\n";
                    extraDescription += blockType;
                    boolean isPurchased = false;
                    try {
                        isPurchased = purchaseStatus.get(IapRequestHelper.SKU_FatBurnerFun) == 0;
                    }catch (Exception ex){}
                    extraItems.add(9,new ListViewItem( SKU_FatBurnerFun.toLowerCase(Locale.ENGLISH), ctx.getResources().getString(R.string.femaleFatBurnerGymExtraName), extraDescription, R.drawable.icon_weightlossgym, R.drawable.image_weightlossgym, skuDetail.getPrice(),isPurchased, 0, false));
                    FBFprice = skuDetail.getMicrosPrice() / 10000L / 100.0F;
                }
                catch (NullPointerException e){
                    e.printStackTrace();
                }
            } else if(skuDetail.getProductId().equals(SKU_ByeByeBellyFat)){
                try {
                    String extraDescription = ctx.getResources().getString(R.string.weightlosshomeExtraDescription);
                    String target = ctx.getResources().getString(R.string.WBlockTarget) + ": " + ctx.getResources().getString(R.string.WBlockTargetFatBurn);
                    String targetGroup = ctx.getResources().getString(R.string.WBlockTargetGroup) + ": " + ctx.getResources().getString(R.string.WBlockMale);
                    String level = ctx.getResources().getString(R.string.WBlockLevel) + ": " + ctx.getResources().getString(R.string.Beginner) + ", " + ctx.getResources().getString(R.string.Advanced);
                    String place = ctx.getResources().getString(R.string.WBlockPlace) + ": " + ctx.getResources().getString(R.string.WBlockHome);
                    String fitnessMachine = ctx.getResources().getString(R.string.fitnessMachines) + ": " + ctx.getResources().getString(R.string.dumbbell);
                    // Same layout as the branch above, with the home place, dumbbell equipment and
                    // a workout count of 24.
                    String blockType = ctx.getResources().getString(R.string.WBlockType) + ": " + String.format(ctx.getResources().getString(R.string.WBlockTypeWorkout), 24);
                    extraDescription += "\n\n";
                    extraDescription += target;
                    extraDescription += "\n";
                    extraDescription += targetGroup;
                    extraDescription += "\n";
                    extraDescription += level;
                    extraDescription += "\n";
                    extraDescription += place;
                    extraDescription += "\n";
                    extraDescription += fitnessMachine;
                    extraDescription += "\n";
                    extraDescription += blockType;
                    boolean isPurchased = false;
                    try {
                        isPurchased = purchaseStatus.get(IapRequestHelper.SKU_ByeByeBellyFat) == 0;
                    }catch (Exception ex){}
                    extraItems.add(10,new ListViewItem(SKU_ByeByeBellyFat.toLowerCase(Locale.ENGLISH), ctx.getResources().getString(R.string.weightlosshomeExtraShortName), extraDescription, R.drawable.icon_weightlosshome, R.drawable.image_weightlosshome, skuDetail.getPrice(),isPurchased, 0, false));
                    BBprice = skuDetail.getMicrosPrice() / 10000L / 100.0F;
                }
                catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
            else if(skuDetail.getProductId().equals(SKU_3daysSplitHome)){
                try {
                    // From here on each plan row takes its name and description straight from
                    // resources, at indices 11 to 23 in the same order as the private ID
                    // constants.
                    boolean isPurchased = false;
                    try {
                        isPurchased = purchaseStatus.get(IapRequestHelper.SKU_3daysSplitHome)== 0;
                    }catch (Exception ex){}
                    extraItems.add(11,new ListViewItem(SKU_3daysSplitHome.toLowerCase(Locale.ENGLISH), ctx.getResources().getString(R.string.three_daysplithomeExtraName), ctx.getResources().getString(R.string.three_daysplithomeExtraDescription), R.drawable.icon_three_daysplithome, R.drawable.image_three_daysplithomeextra, skuDetail.getPrice(),isPurchased, 0, false));
                    ThreedaysHomePrice = skuDetail.getMicrosPrice() / 10000L / 100.0F;
                }
                catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
            else if(skuDetail.getProductId().equals(SKU_3daysSplit)){
                try {
                    boolean isPurchased = false;
                    try {
                        isPurchased = purchaseStatus.get(IapRequestHelper.SKU_3daysSplit)== 0;
                    }catch (Exception ex){}
                    extraItems.add(12,new ListViewItem(SKU_3daysSplit.toLowerCase(Locale.ENGLISH), ctx.getResources().getString(R.string.three_daysplitExtraName), ctx.getResources().getString(R.string.three_daysplitExtraDescription), R.drawable.icon_three_daysplitextra, R.drawable.image_three_daysplitextra, skuDetail.getPrice(),isPurchased, 0, false));
                    ThreedaysPrice = skuDetail.getMicrosPrice() / 10000L / 100.0F;
                }
                catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
            else if(skuDetail.getProductId().equals(SKU_4daysSplitHome)){
                try {
                    boolean isPurchased = false;
                    try {
                        isPurchased = purchaseStatus.get(IapRequestHelper.SKU_4daysSplitHome)== 0;
                    }catch (Exception ex){}
                    extraItems.add(13,new ListViewItem(SKU_4daysSplitHome.toLowerCase(Locale.ENGLISH), ctx.getResources().getString(R.string.four_daysplithomeExtraName), ctx.getResources().getString(R.string.four_daysplithomeExtraDescription), R.drawable.icon_four_daysplithomeextra, R.drawable.image_four_daysplithomeextra, skuDetail.getPrice(),isPurchased, 0, false));
                    FourdaysHomePrice = skuDetail.getMicrosPrice() / 10000L / 100.0F;
                }
                catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
            else if(skuDetail.getProductId().equals(SKU_4daysSplit)){
                try {
                    boolean isPurchased = false;
                    try {
                        isPurchased = purchaseStatus.get(IapRequestHelper.SKU_4daysSplit)== 0;
                    }catch (Exception ex){}
                    extraItems.add(14,new ListViewItem(SKU_4daysSplit.toLowerCase(Locale.ENGLISH), ctx.getResources().getString(R.string.workout1ExtraName), ctx.getResources().getString(R.string.workout1WorkoutDescription), R.drawable.icon_workout1extra, R.drawable.image_workout1extra, skuDetail.getPrice(),isPurchased, 0, false));
                    Fourdays1Price = skuDetail.getMicrosPrice() / 10000L / 100.0F;
                }
                catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
            else if(skuDetail.getProductId().equals(SKU_UltimateFatBurner)){
                try {
                    boolean isPurchased = false;
                    try {
                        isPurchased = purchaseStatus.get(IapRequestHelper.SKU_UltimateFatBurner)== 0;
                    }catch (Exception ex){}
                    extraItems.add(15,new ListViewItem(SKU_UltimateFatBurner.toLowerCase(Locale.ENGLISH), ctx.getResources().getString(R.string.weightlossExtraName), ctx.getResources().getString(R.string.weightlossExtraDescription), R.drawable.icon_weightlossextra, R.drawable.image_weightlossextra, skuDetail.getPrice(),isPurchased, 0, false));
                    UFBprice = skuDetail.getMicrosPrice() / 10000L / 100.0F;
                }
                catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
            else if(skuDetail.getProductId().equals(SKU_ClassicHSTPlan)){
                try {
                    boolean isPurchased = false;
                    try {
                        isPurchased = purchaseStatus.get(IapRequestHelper.SKU_ClassicHSTPlan)== 0;
                    }catch (Exception ex){}
                    extraItems.add(16,new ListViewItem(SKU_ClassicHSTPlan.toLowerCase(Locale.ENGLISH), ctx.getResources().getString(R.string.hstworkoutExtraName), ctx.getResources().getString(R.string.hstworkoutExtraDescription), R.drawable.icon_hstworkoutextra, R.drawable.image_hstworkoutextra, skuDetail.getPrice(),isPurchased, 0, false));
                    ClassicBuildPrice = skuDetail.getMicrosPrice() / 10000L / 100.0F;
                }
                catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
            else if(skuDetail.getProductId().equals(SKU_BeachBody)){
                try {
                    boolean isPurchased = false;
                    try {
                        isPurchased = purchaseStatus.get(IapRequestHelper.SKU_BeachBody)== 0;
                    }catch (Exception ex){}
                    extraItems.add(17,new ListViewItem(SKU_BeachBody.toLowerCase(Locale.ENGLISH), ctx.getResources().getString(R.string.beachbodyExtraName), ctx.getResources().getString(R.string.beachbodyExtraDescription), R.drawable.icon_beachbodyextra, R.drawable.image_beachbodyextra, skuDetail.getPrice(),isPurchased, 0, false));
                    BeachBodyPrice = skuDetail.getMicrosPrice() / 10000L / 100.0F;
                }
                catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
            else if(skuDetail.getProductId().equals(SKU_SixPack)){
                try {
                    boolean isPurchased = false;
                    try {
                        isPurchased = purchaseStatus.get(IapRequestHelper.SKU_SixPack)== 0;
                    }catch (Exception ex){}
                    extraItems.add(18,new ListViewItem(SKU_SixPack.toLowerCase(Locale.ENGLISH), ctx.getResources().getString(R.string.routine1ExtraName), ctx.getResources().getString(R.string.routine1ExtraDescription), R.drawable.icon_routine1extra, R.drawable.image_routine1extra, skuDetail.getPrice(),isPurchased, 0, false));
                    sixPackagePrice = skuDetail.getMicrosPrice() / 10000L / 100.0F;
                }
                catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
            else if(skuDetail.getProductId().equals(SKU_PowerArms)){
                try {
                    boolean isPurchased = false;
                    try {
                        isPurchased = purchaseStatus.get(IapRequestHelper.SKU_PowerArms)== 0;
                    }catch (Exception ex){}
                    extraItems.add(19,new ListViewItem(SKU_PowerArms.toLowerCase(Locale.ENGLISH), ctx.getResources().getString(R.string.routine2ExtraName), ctx.getResources().getString(R.string.routine2ExtraDescription), R.drawable.icon_routine2extra, R.drawable.image_routine2extra, skuDetail.getPrice(),isPurchased, 0, false));
                    powerArmsPrice = skuDetail.getMicrosPrice() / 10000L / 100.0F;
                }
                catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
            else if(skuDetail.getProductId().equals(SKU_MuscleShoulders)){
                try {
                    boolean isPurchased = false;
                    try {
                        isPurchased = purchaseStatus.get(IapRequestHelper.SKU_MuscleShoulders)== 0;
                    }catch (Exception ex){}
                    extraItems.add(20,new ListViewItem(SKU_MuscleShoulders.toLowerCase(Locale.ENGLISH), ctx.getResources().getString(R.string.RoutineShouldersExtraName), ctx.getResources().getString(R.string.RoutineShouldersExtraDescription), R.drawable.icon_routineshouldersextra, R.drawable.image_routineshouldersextra, skuDetail.getPrice(),isPurchased, 0, false));
                    shouldersPrice = skuDetail.getMicrosPrice() / 10000L / 100.0F;
                }
                catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
            else if(skuDetail.getProductId().equals(SKU_MuscleChest)){
                try {
                    boolean isPurchased = false;
                    try {
                        isPurchased = purchaseStatus.get(IapRequestHelper.SKU_MuscleChest)== 0;
                    }catch (Exception ex){}
                    extraItems.add(21,new ListViewItem(SKU_MuscleChest.toLowerCase(Locale.ENGLISH), ctx.getResources().getString(R.string.RoutineChestExtraName), ctx.getResources().getString(R.string.RoutineChestExtraDescription), R.drawable.icon_routinechestextra, R.drawable.image_routinechestextra, skuDetail.getPrice(),isPurchased, 0, false));
                    chestPrice = skuDetail.getMicrosPrice() / 10000L / 100.0F;
                }
                catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
            else if(skuDetail.getProductId().equals(SKU_WideBack)){
                try {
                    boolean isPurchased = false;
                    try {
                        isPurchased = purchaseStatus.get(IapRequestHelper.SKU_WideBack)== 0;
                    }catch (Exception ex){}
                    extraItems.add(22,new ListViewItem(SKU_WideBack.toLowerCase(Locale.ENGLISH), ctx.getResources().getString(R.string.RoutineBackExtraName), ctx.getResources().getString(R.string.RoutineBackExtraDescription), R.drawable.icon_routinebackextra, R.drawable.image_routinebackextra, skuDetail.getPrice(),isPurchased, 0, false));
                    backPrice = skuDetail.getMicrosPrice() / 10000L / 100.0F;
                }
                catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
            else if(skuDetail.getProductId().equals(SKU_StrongLegs)){
                try {
                    boolean isPurchased = false;
                    try {
                        isPurchased = purchaseStatus.get(IapRequestHelper.SKU_StrongLegs)== 0;
                    }catch (Exception ex){}
                    extraItems.add(23,new ListViewItem(SKU_StrongLegs.toLowerCase(Locale.ENGLISH), ctx.getResources().getString(R.string.RoutineLegsExtraName), ctx.getResources().getString(R.string.RoutineLegsExtraDescription), R.drawable.icon_routinelegsextra, R.drawable.image_routinelegsextra, skuDetail.getPrice(),isPurchased, 0, false));
                    legsPrice = skuDetail.getMicrosPrice() / 10000L / 100.0F;
                }
                catch (NullPointerException e){
                    e.printStackTrace();
                }
            }

        }


        try {
            Log.i("HUAWEI_TEST", "F price " + FBpackagePrice);
            Log.i("HUAWEI_TEST", "ufb price " + UFBprice);
            Log.i("HUAWEI_TEST", "fbf price " + FBFprice);
            Log.i("HUAWEI_TEST", "bb price " + BBprice);


            // Each percent is 100 minus the truncated share of the package price in the sum of its
            // parts. Example: a package at 9.99 with parts 4.99, 3.99 and 2.99 (sum 11.97) gives
            // 83.46, truncated to 83, so the percent is 17. If the parts sum to 0, float division
            // gives Infinity, which casts to Integer.MAX_VALUE and yields -2147483547. If the
            // package price is also 0, the result is NaN, which casts to 0 and yields 100.
            int FBpackagePercent = 100 - (int) (FBpackagePrice / (UFBprice + FBFprice + BBprice) * 100.0F);
            // HomePercent reuses BBprice from the ByeByeBellyFat product as its third part, so
            // that product counts toward both the fat burner and the home package.
            int HomePercent = 100 - (int) (HomePackagePrice / (ThreedaysHomePrice + FourdaysHomePrice + BBprice) * 100.0F);
            int GymPercent = 100 - (int) (GymPackagePrice / (ThreedaysPrice + Fourdays1Price + BeachBodyPrice + ClassicBuildPrice) * 100.0F);
            int routinePercent = 100 - (int) (routinePackagePrice / (sixPackagePrice + powerArmsPrice + shouldersPrice + chestPrice + backPrice + legsPrice) * 100.0F);

            // Rows are matched by sku against the package IDs, which works because fillExtras
            // stored the lowercase form of IDs that are already lowercase. A null row makes getSku
            // throw NullPointerException. The outer catch then ends the loop, leaving any later
            // package rows without a percent.
            for (int i = 0; i < extraItems.size(); i++) {
                if (extraItems.get(i).getSku().equals(IapRequestHelper.SKU_FatBurnerPackage)) {
                    extraItems.get(i).setPercent(FBpackagePercent);
                } else if (extraItems.get(i).getSku().equals(IapRequestHelper.SKU_HomeWorkoutPackage)) {
                    extraItems.get(i).setPercent(HomePercent);
                } else if (extraItems.get(i).getSku().equals(IapRequestHelper.SKU_GymWorkoutPackage)) {
                    extraItems.get(i).setPercent(GymPercent);
                }else if (extraItems.get(i).getSku().equals(IapRequestHelper.SKU_RoutinePackage)) {
                    extraItems.get(i).setPercent(routinePercent);
                }
            }
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns a copy of extras without null rows, with the gym package moved to index 4 and the
     * routine package to index 5. The copy is also published through MainActivity.setExtraItems.
     * Assigning it to the parameter does not change the caller's variable, and getSkuDetails
     * ignores the return value.
     */
    private static ArrayList<ListViewItem> sortExtras(ArrayList<ListViewItem> extras){
        Logging.debug("HUAWEI_TEST", "Sorting extras");
        ArrayList<ListViewItem> customList = new ArrayList<>();
        for(int i = 0; i < extras.size(); i++){
            if(extras.get(i)!=null){
                customList.add(extras.get(i));
            }
        }
        // customList holds no nulls after the copy above, so each pass here logs the row's text.
        for(ListViewItem iapItem: customList)
            if(iapItem!=null)
                Logging.debug("HUAWEI_TEST", "Sorted sku: " + iapItem.getText());
            else{
                customList.remove(iapItem);
                Logging.debug("HUAWEI_TEST", "Sorted sku is null");
            }
        // Each package row is removed and then re-inserted at a constant index. add(4, …) needs at
        // least four remaining rows; otherwise ArrayList throws IndexOutOfBoundsException.
        ListViewItem gymItem = null;
        for(ListViewItem iapItem: customList) {
            if(iapItem!=null) {
                if (iapItem.getSku().equals("gym_workout_package")) {
                    gymItem = iapItem;
                    break;
                }
            }
        }
        if(gymItem!=null){
            customList.remove(gymItem);
            customList.add(4, gymItem);
        }

        ListViewItem routineItem = null;
        for(ListViewItem iapItem: customList){
            if (iapItem!=null) {
                if (iapItem.getSku().equals("routine_package")) {
                    routineItem = iapItem;
                    break;
                }
            }
        }
        if(routineItem!=null){
            customList.remove(routineItem);
            customList.add(5, routineItem);
        }
        // Apart from the return value, this is the only way the reordered copy leaves the method.
        MainActivity.setExtraItems(customList);
        Logging.debug("HUAWEI_TEST", "Extras sorted with size " + customList.size());
        extras = customList;
        return extras;
    }

    /**
     * Queries the purchase records of the given price type and stores the purchase state of each product.
     * @param context get the context
     * @param priceType Different type of items, 1 for no-consumable products
     */
    public static void getPurchaseStatus(Context context, int priceType) {
        // Clears purchaseStatus at call time and refills it when the record query succeeds. Until
        // then fillExtras finds no states and marks rows unpurchased. After a failure or a null
        // result the map stays empty.
        Logging.debug("HUAWEI_TEST", "call getPurchase");
        if(!(purchaseStatus.isEmpty())){
            purchaseStatus.clear();
        }

        // Call the obtainOwnedPurchaseRecord API from IAP to obtain the purchase records.
        Task<OwnedPurchasesResult> task = Iap.getIapClient((Activity)context).obtainOwnedPurchaseRecord(createGetPurchaseReq(priceType));
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result == null) {
                    Logging.debug("HUAWEI_TEST", "result is null");
                    return;
                }
                Logging.debug("HUAWEI_TEST", "getPurchases, success");

                if (result.getInAppPurchaseDataList() != null) {
                    List<String> inAppPurchaseDataList = result.getInAppPurchaseDataList();

                    // Store the purchase state of each product.
                    for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
                        try {
                            // Each record is parsed as JSON for productId and purchaseState. A
                            // record that fails to parse is skipped after its stack trace is
                            // printed, and the loop continues with the next one.
                            JSONObject purchase = new JSONObject(inAppPurchaseDataList.get(i));
                            purchaseStatus.put((purchase.getString("productId")),purchase.getInt("purchaseState"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                       Logging.debug("HUAWEI_TEST", inAppPurchaseDataList.get(i));
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException)e;
                    int returnCode = apiException.getStatusCode();
                    Logging.debug("HUAWEI_TEST", "getPurchase failed, returnCode: " + returnCode);
                } else {
                    Logging.debug("HUAWEI_TEST", e.getMessage());
                }
            }
        });
    }




    /**
     * Returns the live map rather than a copy, so callers see later updates from
     * getSubscriptionStatus and can also change it.
     */
    public static HashMap getSubPurchaseStatuses(){
        return subscriptionPurchaseStatus;
    }


    /**
     * Queries the three subscription products. The callback fills prodInfo, currency and a
     * five-entry price list that is passed to SubscriptionHelper.setPrices. The list is returned
     * as soon as the listeners are registered, so it holds only what the callback has added by
     * then. The loop just before the return logs that same state.
     */
    public static ArrayList getSubscriptionInfo(Context context){
        Logging.debug("HUAWEI_TEST","query product");
        ArrayList<ProductInfo> prodInfo = new ArrayList<>();


        int priceType = 2;
        ArrayList<String> skuIds = new ArrayList<>();
        skuIds.add(NEW_STD_PRO_SUBSCRIPTION_3);
        skuIds.add(NEW_STD_PRO_SUBSCRIPTION_6);
        skuIds.add(NEW_STD_PRO_SUBSCRIPTION_12);

        ArrayList<String> prices = new ArrayList<>();
        // prices goes through ensureListSize and then gets constant values at 0 and 1. The
        // callback inserts each subscription price at 2, 3 or 4 by product ID. Each add(index, …)
        // shifts later entries right rather than replacing a slot.
        MainActivity.ensureListSize(prices, 5);

        prices.add(0, "11");
        prices.add(1, "12");



            ProductInfoReq req = createGetSkuDetailReq(priceType, skuIds);

            Task<ProductInfoResult> task = Iap.getIapClient((Activity)context).obtainProductInfo(req);
            task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
                @Override
                public void onSuccess(ProductInfoResult result) {
                    Log.d("HUAWEI_TEST", "Got iap items from server successfully with list size " + result.getProductInfoList().size());
                    if (result == null) {
                        Log.d("HUAWEI_TEST", "Result is null");
                        return;
                    }
                // Obtain the product information returned by AppGallery Connect.

                if (result.getProductInfoList() != null) {
                    Logging.debug("HUAWEI_TEST", "Parsing the product info list");
                    for(int i = 0; i< result.getProductInfoList().size(); i++){
                        prodInfo.add(result.getProductInfoList().get(i));
                        // currency is overwritten for each product, so it ends as the currency of
                        // the last product in the list.
                        currency = result.getProductInfoList().get(i).getCurrency();

                        if(result.getProductInfoList().get(i).getProductId().equals(NEW_STD_PRO_SUBSCRIPTION_3)){

                            prices.add(2, result.getProductInfoList().get(i).getPrice());

                        }else if(result.getProductInfoList().get(i).getProductId().equals(NEW_STD_PRO_SUBSCRIPTION_6)){

                            prices.add(3, result.getProductInfoList().get(i).getPrice());

                        }else if(result.getProductInfoList().get(i).getProductId().equals(NEW_STD_PRO_SUBSCRIPTION_12)){

                            prices.add(4, result.getProductInfoList().get(i).getPrice());
                        }
                        Logging.debug("HUAWEI_TEST", "Adding currency and price " + currency + " " + result.getProductInfoList().get(i).getPrice());

                    }
                    // Null entries are removed before the count check, so only real strings count
                    // toward the five required.
                    for(int i=0; i < prices.size(); i++){
                        if(prices.get(i) == null){
                            prices.remove(i);
                        }
                    }
                    Logging.debug("HUAWEI_TEST", "Pirces size is " + prices.size());
                    // With fewer than five entries, the list is cleared and getSubscriptionInfo is
                    // called again, sending a fresh request. The new call builds its own prodInfo
                    // and prices and its return value is dropped. The list returned by the first
                    // call therefore gets no further entries from the retry.
                    if(prices.size() < 5){
                        Logging.debug("HUAWEI_TEST", "Pirces size is less tahn 5, redo");
                        prices.clear();
                        getSubscriptionInfo(context);
                    }
                    else {
                        // Only a list with at least five strings reaches
                        // SubscriptionHelper.setPrices.
                        SubscriptionHelper subscriptionHelper = SubscriptionHelper.getInstance(context);
                        subscriptionHelper.setPrices(prices);

                        for(String s:prices)
                        Logging.debug("HUAWEI_TEST", "Parsing price in getSubPurchaseStatuses end" + s);
                        for(String s:prices)
                        Logging.debug("HUAWEI_TEST", "Parsing price in getSubPurchaseStatuses end" + s);
                    }


                } else {
                    Logging.debug("HUAWEI_TEST", "Getting product info list from huawei is null");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d("HUAWEI_TEST", "Error in getting sub info");
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                    Log.d("HUAWEI_TEST", "getSkuDetail, returnCode: " + returnCode);
                    if (returnCode == 60050) {
                        Log.d("HUAWEI_TEST", "you are not logged in");
                    } else {
                        Log.d("HUAWEI_TEST", "Other error scenario with code: " + returnCode);
                    }
                } else {
                    Log.d("HUAWEI_TEST", "Some external error");
                    Log.d("HUAWEI_TEST", e.getMessage());
                }
            }
        });


        for(ProductInfo info: prodInfo){
            Logging.debug("HUAWEI_TEST", "Product info at the end" + info.getProductId());
        }
        return prodInfo;
    }




    /**
     * Reads subscription purchase records (type 2) and pushes their state into SubscriptionHelper
     * and MainActivity. The map is cleared at call time and refilled only with valid subscriptions
     * once the task succeeds.
     */
    public static void getSubscriptionStatus(Context context) {
        Logging.debug("HUAWEI_TEST", "call getPurchase");
        if(!(subscriptionPurchaseStatus.isEmpty())){
            subscriptionPurchaseStatus.clear();
        }

        // Call the obtainOwnedPurchaseRecord API from IAP to obtain the subscription records.
        Task<OwnedPurchasesResult> task = Iap.getIapClient((Activity)context).obtainOwnedPurchaseRecord(createGetPurchaseReq(2));
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result == null) {
                    Logging.debug("HUAWEI_TEST", "result is null");
                    return;
                }
                Logging.debug("HUAWEI_TEST", "getPurchases, success");

                if (result.getInAppPurchaseDataList() != null) {
                    List<String> inAppPurchaseDataList = result.getInAppPurchaseDataList();
                    JSONObject purchase;
                    for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
                        try {
                            purchase = new JSONObject(inAppPurchaseDataList.get(i));

                            // This first setMonths runs for every record whose productId can be
                            // read, valid or not. After the loop, the month count belongs to the
                            // last such record with one of the three IDs. The repeat inside the
                            // valid branch sets the same value again for the same record.
                            if((purchase.getString("productId")).equals(IapRequestHelper.NEW_STD_PRO_SUBSCRIPTION_3)){
                                SubscriptionHelper.getInstance(context).setMonths(3);
                            }else if((purchase.getString("productId")).equals(IapRequestHelper.NEW_STD_PRO_SUBSCRIPTION_6)){
                                SubscriptionHelper.getInstance(context).setMonths(6);
                            }else if((purchase.getString("productId")).equals(IapRequestHelper.NEW_STD_PRO_SUBSCRIPTION_12)){
                                SubscriptionHelper.getInstance(context).setMonths(12);
                            }

                            // getBoolean throws JSONException when subIsvalid is absent; the catch
                            // below then skips the rest of that record.
                            if(purchase.getBoolean("subIsvalid")) {
                                Logging.debug("HUAWEI_TEST", "Found valid subscription: " + purchase.getString("productId"));
                                // expirationDate is read as epoch milliseconds and logged through
                                // the shared UTC format.
                                Logging.debug("HUAWEI_TEST", "Valid until is: " + syncDateFormat.format(new Date(purchase.getLong("expirationDate"))));
                                subscriptionPurchaseStatus.put(purchase.getInt("purchaseState"), purchase.getString("productId"));
                                SubscriptionHelper.getInstance(context).setIsActive(true);
                                if((purchase.getString("productId")).equals(IapRequestHelper.NEW_STD_PRO_SUBSCRIPTION_3)){
                                    SubscriptionHelper.getInstance(context).setMonths(3);
                                }else if((purchase.getString("productId")).equals(IapRequestHelper.NEW_STD_PRO_SUBSCRIPTION_6)){
                                    SubscriptionHelper.getInstance(context).setMonths(6);
                                }else if((purchase.getString("productId")).equals(IapRequestHelper.NEW_STD_PRO_SUBSCRIPTION_12)){
                                    SubscriptionHelper.getInstance(context).setMonths(12);
                                }

                                // Version 1 and the hidden ad view are applied only when the
                                // stored ctx is a MainActivity.
                                if(ctx instanceof MainActivity){
                                    MainActivity.setVersionId(1);
                                    ((MainActivity)ctx).setAdViewVisibility(View.GONE);
                                }

                                // Local subscription values are rebuilt from this record only when
                                // the stored ORIGINAL_JSON equals the empty string. Once
                                // restoreLocalSubValues has written it, later valid records no
                                // longer trigger a rebuild.
                                if(Preferences.getString("ORIGINAL_JSON").equals("")){
                                    Logging.debug("HUAWEI_TEST", "JSON not there, trying to restore active sub");
                                    restoreLocalSubValues(purchase);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Logging.debug("HUAWEI_TEST", inAppPurchaseDataList.get(i));
                    }
                    // checkSubscriptionStatus runs once, after all records, and only when the data
                    // list was non-null.
                    SubscriptionHelper.getInstance(context).checkSubscriptionStatus();
                }
                // Cleared after a successful pass; the failure listener clears it too. A null
                // result returns earlier and leaves it set.
                settingUp = false;
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                    Logging.debug("HUAWEI_TEST", "getPurchase failed, returnCode: " + returnCode);
                } else {
                    Logging.debug("HUAWEI_TEST", e.getMessage());
                }
                settingUp = false;
            }
        });
    }

    /**
     * Rebuilds the locally stored subscription values from one purchase record: the encoded JSON,
     * the current period bounds and the type. It then syncs them to SubscriptionHelper and
     * refreshes MainActivity. It uses the static ctx, which must be a MainActivity for the casts
     * at the end.
     */
    public static void restoreLocalSubValues(JSONObject purchase) {
        Logging.debug("HUAWEI_TEST", " Calculating valid_until");

        try {
            // The record is stored through MainActivity.encodePassword, and the values below are
            // read back through decodePassword.
            Preferences.putString("ORIGINAL_JSON", MainActivity.encodePassword(purchase.toString()));
            Date currentDate = new Date();
            Date purchaseTime = new Date(purchase.getLong("purchaseTime"));
            Calendar c = Calendar.getInstance();
            c.setTime(purchaseTime);
            // The mark starts two hours before the purchase time and moves by whole periods.
            // Example: a 3-month product with now 3.5 months after purchase time T. The mark goes
            // T−2h, then T−2h+3mo (still not after now), then T−2h+6mo (after now), and the loop
            // stops. Stepping back leaves T−2h+3mo as the valid-until value. getMonthsForSku must
            // return a positive count, since 0 never moves the mark.
            c.add(Calendar.HOUR, -2);
            // Advance by whole subscription periods past now, then step back one period.
            while (currentDate.compareTo(c.getTime()) >= 0) {
                c.add(Calendar.MONTH, (SubscriptionHelper.getInstance(ctx).getMonthsForSku(purchase.getString("productId"))));
            }
            c.add(Calendar.MONTH, -(SubscriptionHelper.getInstance(ctx).getMonthsForSku(purchase.getString("productId"))));

            Logging.debug("HUAWEI_TEST", "Valid until set to " + syncDateFormat.format(c.getTime()));

            Preferences.putString("SUBSCRIPTION_VALID_UNTIL", MainActivity.encodePassword(syncDateFormat.format(c.getTime())));
            // SUBSCRIPTION_TYPE is stored encoded as well, so readers must decode each of these
            // preferences.
            Preferences.putString("SUBSCRIPTION_TYPE", MainActivity.encodePassword("Premium"));

            // The purchased-at value is the valid-until mark moved back by getMinutesForSku
            // minutes. Because c is reused, this step has to come after valid-until is written.
            c.add(Calendar.MINUTE, -(SubscriptionHelper.getInstance(ctx).getMinutesForSku(purchase.getString("productId"))));
            Preferences.putString("SUBSCRIPTION_PURCHASED_AT", MainActivity.encodePassword(syncDateFormat.format(c.getTime())));
            // Constructed with ctx and run only after all three encoded values have been stored.
            new GeneratorMath(ctx).calculateStateAndNextDate();

            try {
                // Both values are read back, decoded and parsed with the same UTC format, then
                // passed to syncSubscriptionObject together with lastOrderId. A parse or JSON
                // failure skips that sync but not the MainActivity updates at the end.
                Date purchasedAt = syncDateFormat.parse(MainActivity.decodePassword(Preferences.getString("SUBSCRIPTION_PURCHASED_AT")));
                Date validUntil = syncDateFormat.parse(MainActivity.decodePassword(Preferences.getString("SUBSCRIPTION_VALID_UNTIL")));
                SubscriptionHelper.getInstance(ctx).syncSubscriptionObject(purchase.getString("lastOrderId"), syncDateFormat.format(validUntil), syncDateFormat.format(purchasedAt));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        ((MainActivity)ctx).setAdViewVisibility(View.GONE);
        ((MainActivity)ctx).setVersionId(1);
        ((MainActivity)ctx).refreshWorkouts(false);

    }

    /**
     * Returns null until getSubscriptionInfo's callback has handled a product.
     */
    public static String getCurrency() {
        return currency;
    }



    /**
     * Queries owned consumables and writes each record's state into the shared purchaseStatus map,
     * replacing whatever getPurchaseStatus stored. It then consumes each record of the personal
     * workout product.
     */
    public static void consumePersonalWorkout(Context context) {
        Logging.debug("HUAWEI_TEST", "call getPurchase");
        if(!(purchaseStatus.isEmpty())){
            purchaseStatus.clear();
        }
        OwnedPurchasesReq req = new OwnedPurchasesReq();

        // Construct the request body, the value of priceType is 0: consumable.
        req.setPriceType(0);

        // Call the obtainOwnedPurchases API from IAP to obtain owned purchases.
        Task<OwnedPurchasesResult> task = Iap.getIapClient((Activity)context).obtainOwnedPurchases(req);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result == null) {
                    Logging.debug("HUAWEI_TEST", "result is null");
                    return;
                }
                Logging.debug("HUAWEI_TEST", "getPurchases, success");

                if (result.getInAppPurchaseDataList() != null) {
                    List<String> inAppPurchaseDataList = result.getInAppPurchaseDataList();
                    List<String> signatures = result.getInAppSignature();
                    // Consume the personal workout purchases.
                    String signature="";

                    for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
                        try {
                            // Every record's state goes into purchaseStatus whatever its product
                            // ID. Only personal workout records are passed to consumePurchase,
                            // with the signature at the same index.
                            JSONObject purchase = new JSONObject(inAppPurchaseDataList.get(i));
                            purchaseStatus.put((purchase.getString("productId")),purchase.getInt("purchaseState"));

                            if((purchase.getString("productId")).equals(IapRequestHelper.SKU_PERSONAL_WORKOUT)) {
                                signature = signatures.get(i);
                                consumePurchase(context, inAppPurchaseDataList.get(i), signature);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Logging.debug("HUAWEI_TEST", inAppPurchaseDataList.get(i));
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException)e;
                    int returnCode = apiException.getStatusCode();
                    Logging.debug("HUAWEI_TEST", "getPurchase failed, returnCode: " + returnCode);
                } else {
                    Logging.debug("HUAWEI_TEST", e.getMessage());
                }
            }
        });
    }
}
