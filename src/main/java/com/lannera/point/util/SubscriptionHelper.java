/*
 * Tracks Google Play subscription state through one shared instance: building it starts billing
 * setup, and once setup succeeds the inventory for a fixed list of SKUs is queried. Any owned SKU
 * is turned into validity dates. Those dates, the purchase JSON and the plan type are kept in
 * Preferences, encoded with MainActivity.encodePassword, and a subscription record is written as a
 * journal row through DBAdapter. Callers must pass activity results to handleActivityResult so
 * that the billing helper can run the purchase listener. That listener records a new plan and then
 * restarts the app through SplashActivity. Other screens read isActive, the prices, the month
 * count and the inventory, and can call getSubStatusUpdate to extend a sync object.
 */
package com.lannera.point.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lannera.point.DBAdapter;
import com.lannera.point.MainActivity;
import com.lannera.point.SplashActivity;
import com.fp.inappbilling.util.IabException;
import com.fp.inappbilling.util.IabHelper;
import com.fp.inappbilling.util.IabResult;
import com.fp.inappbilling.util.Inventory;
import com.fp.inappbilling.util.Purchase;
import com.huawei.hms.support.api.entity.pay.ProductDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play Subscription Helper
 */
public class SubscriptionHelper {
    /**
     * Built in setUpListener, which the constructor runs, so it exists before any launch method
     * can be called on the returned instance.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseListener;
    /**
     * Static, so every caller sees the inventory stored last by doConnect, getActiveSubscription
     * or checkActiveSubscriptions; it is null until one of them gets a result.
     */
    public static Inventory proSubInventory;
    /**
     * Filled by getInstance and cleared by destroy.
     */
    public static SubscriptionHelper sHelper = null;
    private Context ctx;
    private IabHelper mHelper;

    private IabHelper.QueryInventoryFinishedListener mListener;
    /**
     * Rebuilt in the same fixed order by doConnect and getActiveSubscription; that order decides
     * which price index belongs to which SKU and which owned SKU wins.
     */
    private List<String> skuList;
    /**
     * Set true when a queried SKU shows a purchase; in this file only setIsActive can set it back
     * to false.
     */
    private boolean isActive;

    private String price = "N/A";
    /**
     * Plan length of the owned SKU, set by checkActiveSubscriptions; it stays 0 if no owned SKU
     * matches a known plan group.
     */
    private int months;
    /**
     * Set at the end of the setup callback on both the success and failure paths, so it signals
     * that setup finished, not that it succeeded.
     */
    boolean setupFinished;

    private String encKey;
    private String refreshKey;
    private String secret;
    private String client;
    /**
     * Prices are appended in skuList order, and only for SKUs whose details came back, so a
     * missing SKU shifts every later index down by one.
     */
    private ArrayList<String> prices;
    private DBAdapter dbAdapter;
    /**
     * Shared by every stored and synced timestamp; the constructor pins it to UTC so that stored
     * strings do not depend on the device zone.
     */
    SimpleDateFormat syncDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    // HUAWEI
    public static ArrayList<ProductDetail> huaweiInventory = new ArrayList<>();
    private String expirationDate;
    private boolean isAutoRenewing;


    /**
     * Fields, the billing helper, the UTC zone and the DB adapter are all prepared before
     * doConnect starts setup, because the setup callback uses them.
     */
    public SubscriptionHelper(Context context) {
        Logging.debug("TEST", "Starting sub helper");

        ctx = context;
        prices = new ArrayList<>();

        encKey = "YOUR_BASE64_PUBLIC_KEY";

        refreshKey = "YOUR_REFRESH_TOKEN";
        secret = "YOUR_CLIENT_SECRET";
        client = "YOUR_CLIENT_ID";

        mHelper = new IabHelper(ctx, encKey);
        skuList = new ArrayList<>();
        syncDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dbAdapter = new DBAdapter(ctx);
        doConnect();
        setUpListener();
    }

    /**
     * The context from the first call is kept for the instance's life, and later calls ignore
     * their argument; the launch methods cast it to Activity, so purchases fail with a
     * ClassCastException unless the first caller was an Activity.
     */
    public static SubscriptionHelper getInstance(Context context) {
        if (sHelper == null) {
            sHelper = new SubscriptionHelper(context);
        }

        return sHelper;
    }

    /**
     * Only drops the cached reference; the next getInstance builds a new helper and runs setup
     * again.
     */
    public static void destroy() {
        sHelper = null;
    }

    public boolean isSetUp() {
        return setupFinished;
    }

    public int getMonths() {
        return months;
    }

    public void setMonths(int months) {
        this.months = months;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Indexes into prices, so index 0 is the first SKU that returned details. Any index out of
     * range, including every index before setup has filled the list, yields "1".
     */
    public String getPriceForSub(int result) {
        try {
            return prices.get(result);
        } catch (IndexOutOfBoundsException ex) {
            return "1";
        }
    }

    public void setPrices(ArrayList<String> prices) {
        this.prices = prices;
    }

    public void setIsActive(boolean valid) {
        isActive = valid;
    }

    public boolean isActive() {
        return isActive;
    }

    public Inventory getProInventory() {
        return proSubInventory;
    }
    // HUAWEI
    public ArrayList<ProductDetail> getHuaweiInventory() {
        return huaweiInventory;
    }

    /**
     * Returns whether the billing helper consumed the result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Deprecated
    public void launchPurchaseFlow() {
        // PREVENT_SYNC stays set until createSubscriptionStatus clears it after a purchase is
        // recorded.
        Preferences.putBoolean("PREVENT_SYNC", true);
        mHelper.launchSubscriptionPurchaseFlow((Activity)ctx, "pro_sync_subscription3", 6661,
                mPurchaseListener, "fp_purchase_token");
    }

    // NEW SUB OPTION
    public void launchPurchaseFlowForResult(int result) {
        // Set before the switch, so an unknown result value still leaves PREVENT_SYNC set.
        Preferences.putBoolean("PREVENT_SYNC", true);
        Logging.debug("TEST", "Launching purchase flow with result: " + result);
        // 11111, 33333 and 66666 select the 1-, 3- and 6-month SKUs; any other value only shows an
        // error toast and starts no flow.
        switch (result) {
            case 11111:
                mHelper.launchSubscriptionPurchaseFlow((Activity)ctx, "pro_expert_subscription_new_1", 6661,
                        mPurchaseListener, "fp_purchase_token");
                break;
            case 33333:
                mHelper.launchSubscriptionPurchaseFlow((Activity)ctx, "pro_expert_subscription_new_3", 6661,
                        mPurchaseListener, "fp_purchase_token");
                break;
            case 66666:
                mHelper.launchSubscriptionPurchaseFlow((Activity)ctx, "pro_expert_subscription_new_6", 6661,
                        mPurchaseListener, "fp_purchase_token");
                break;
            default:
                Toast.makeText(ctx, "Error on processing the purchase", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Setup is asynchronous. The callback rebuilds skuList, queries the inventory with details,
     * and hands it to checkActiveSubscriptions. Exceptions are caught there, so setupFinished and
     * checkSubscriptionStatus still run afterwards.
     */
    private void doConnect() {
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            // Holds this callback's query result; the static proSubInventory receives the same
            // reference.
            Inventory inventory = null;
            @Override
            public void onIabSetupFinished(IabResult result) {
                if(result.isFailure()) {
                    System.out.println("Sub Helper in-app billing failed:" + result);
                } else {
                    System.out.println("Sub Helper in-app billing setup OK");

                    // Clearing first stops a repeated setup from duplicating SKUs, which would
                    // also add duplicate prices.
                    if(!skuList.isEmpty()) {
                        skuList.clear();
                    }

                    skuList.add("pro_sync_subscription");
                    skuList.add("pro_sync_subscription3");
                    skuList.add("pro_expert_subscription_new_1");
                    skuList.add("pro_expert_subscription_new_3");
                    skuList.add("pro_expert_subscription_new_6");


                    // A null inventory reaches checkActiveSubscriptions and surfaces as the
                    // NullPointerException caught below, so no prices or dates are stored.
                    try {
                        // Grab the inventory for subscriptions
                        proSubInventory = inventory = mHelper.queryInventory(true, skuList);
                        checkActiveSubscriptions(inventory);
                    } catch (IabException ex) {
                        ex.printStackTrace();
                    } catch (NullPointerException nex) {
                        nex.printStackTrace();
                    }
                }

                setupFinished = true;
                Logging.debug("TEST", "Helper connection finished");
                checkSubscriptionStatus();
            }
        });
    }

    /**
     * Re-queries the inventory and returns the last SKU in list order that shows a purchase, or
     * "none". For example, if pro_sync_subscription and pro_expert_subscription_new_3 are both
     * owned, the latter is returned. A non-null result also replaces proSubInventory, and query
     * errors are printed and give "none".
     */
    public String getActiveSubscription() {

        if(!skuList.isEmpty()) {
            skuList.clear();
        }

        skuList.add("pro_sync_subscription");
        skuList.add("pro_sync_subscription3");
        skuList.add("pro_expert_subscription_new_1");
        skuList.add("pro_expert_subscription_new_3");
        skuList.add("pro_expert_subscription_new_6");

        String activeSub = "none";

        try {
            // Grab the inventory for subscriptions
            Inventory newInv = mHelper.queryInventory(true, skuList);

            if(newInv != null) {
                for (int i = 0; i < skuList.size(); i++) {
                    if (newInv.hasPurchase(skuList.get(i))) {
                        activeSub = skuList.get(i);
                        isActive = true;
                    }
                }

                proSubInventory = newInv;
            }
        } catch (IabException ex) {
            ex.printStackTrace();
        } catch (NullPointerException nex) {
            nex.printStackTrace();
        }

        return activeSub;
    }

    /**
     * Groups SKUs by plan length, including std_ SKUs that are not queried here; any unknown SKU
     * counts as 1 month. sku must not be null, because equals is called on it.
     */
    public int getMonthsForSku(String sku) {
        if (sku.equals("pro_sync_subscription3") || sku.equals("std_pro_subscription3") ||
                sku.equals("pro_expert_subscription_new_3") || sku.equals("std_expert_subscription_new_3") ||
                sku.equals("std_expert_subscription_new_31")) {
            return 3;
        } else if (sku.equals("pro_sync_subscription") || sku.equals("std_pro_subscription") ||
                sku.equals("pro_expert_subscription_new_1")) {
            return 1;
        } else if (sku.equals("pro_expert_subscription_new_6") ||
                sku.equals("std_expert_subscription_new_6")) {
            return 6;
        } else if (sku.equals("std_expert_subscription_new_12") ||
                sku.equals("std_expert_subscription_new_121")) {
            return 12;
        } else {
            return 1;
        }
    }

    /**
     * Same groups as getMonthsForSku, giving 10, 5, 15 and 60 minutes, or 1 for an unknown SKU;
     * getSubStatusUpdate adds these minutes on top of the months.
     */
    public int getMinutesForSku(String sku) {
        if (sku.equals("pro_sync_subscription3") || sku.equals("std_pro_subscription3") ||
                sku.equals("pro_expert_subscription_new_3") || sku.equals("std_expert_subscription_new_3") ||
                sku.equals("std_expert_subscription_new_31")) {
            return 10;
        } else if (sku.equals("pro_sync_subscription") || sku.equals("std_pro_subscription") ||
                sku.equals("pro_expert_subscription_new_1")) {
            return 5;
        } else if (sku.equals("pro_expert_subscription_new_6") ||
                sku.equals("std_expert_subscription_new_6")) {
            return 15;
        } else if (sku.equals("std_expert_subscription_new_12") ||
                sku.equals("std_expert_subscription_new_121")) {
            return 60;
        } else {
            return 1;
        }
    }

    /**
     * Walks skuList in order, collecting prices and recording state for each owned SKU. Because
     * the loop does not stop at the first match, a later owned SKU overwrites the months and
     * Preferences and writes another journal row.
     */
    private void checkActiveSubscriptions(Inventory result) {

        for (int i = 0; i < skuList.size(); i++) {
            if(result.hasDetails(skuList.get(i))) {
                prices.add(result.getSkuDetails(skuList.get(i)).getPrice());
                Logging.debug("SUB_TEST", "Adding price "
                        + result.getSkuDetails(skuList.get(i)).getPrice() + " for sku " + skuList.get(i));
            }

            if (result.hasPurchase(skuList.get(i))) {
                // Version id 1 is set only when the helper was created with MainActivity as its
                // context.
                if (ctx instanceof MainActivity) {
                    MainActivity act = (MainActivity)ctx;
                    MainActivity.setVersionId(1);
                }
                String skuActiveSub = skuList.get(i);
                // Uses the same groups as getMonthsForSku, but an unknown SKU leaves months
                // unchanged instead of using 1.
                if (skuActiveSub.equals("pro_sync_subscription3") || skuActiveSub.equals("std_pro_subscription3") ||
                        skuActiveSub.equals("pro_expert_subscription_new_3") || skuActiveSub.equals("std_expert_subscription_new_3") ||
                        skuActiveSub.equals("std_expert_subscription_new_31")) {
                    setMonths(3);
                } else if (skuActiveSub.equals("pro_sync_subscription") || skuActiveSub.equals("std_pro_subscription") ||
                        skuActiveSub.equals("pro_expert_subscription_new_1")) {
                    setMonths(1);
                } else if (skuActiveSub.equals("pro_expert_subscription_new_6") ||
                        skuActiveSub.equals("std_expert_subscription_new_6")) {
                    setMonths(6);
                } else if (skuActiveSub.equals("std_expert_subscription_new_12") ||
                        skuActiveSub.equals("std_expert_subscription_new_121")) {
                    setMonths(12);
                }

                Logging.debug("FP_SUB_TEST", "Subscription active");
                Logging.debug("FP_SUB_TEST", "SUb info: " + result.getPurchase(skuList.get(i)).getOriginalJson());
                isActive = true;
                proSubInventory = result;

                Preferences.putString("ORIGINAL_JSON", MainActivity.encodePassword(result.getPurchase(skuList.get(i)).getOriginalJson()));
                Date now = new Date();
                Date purchasedDate = new Date(result.getPurchase(skuList.get(i)).getPurchaseTime());
                Calendar cal = Calendar.getInstance();
                cal.setTime(purchasedDate);

                // Steps forward one period at a time until the date is strictly after now.
                // Example: a 3-month SKU bought at the start of month M, with now in mid M+7,
                // steps to M+3, M+6 and M+9 and stops, so it is valid until M+9. A purchase time
                // in the future skips the loop.
                while (now.compareTo(cal.getTime()) >= 0) {
                    cal.add(Calendar.MONTH, getMonthsForSku(skuList.get(i)));
                }

                Logging.debug("FP_SUB_TEST", "Valid until set to " + syncDateFormat.format(cal.getTime()));

                Preferences.putString("SUB_ORIGIN", "android");
                Preferences.putString("SUBSCRIPTION_VALID_UNTIL", MainActivity.encodePassword(syncDateFormat.format(cal.getTime())));
                Preferences.putString("SUBSCRIPTION_TYPE", MainActivity.encodePassword("Premium"));
                Preferences.putString("SUB_ORIGIN", "android");
                // Stepping back one period gives the start of the current period, M+6 in the
                // example above.
                cal.add(Calendar.MONTH, -getMonthsForSku(skuList.get(i)));
                Preferences.putString("SUBSCRIPTION_PURCHASED_AT", MainActivity.encodePassword(syncDateFormat.format(cal.getTime())));
                Logging.debug("FP_SUB_TEST", "Subscription purchase_at set to " + syncDateFormat.format(cal.getTime()));

                // The journal row reads the dates back from Preferences and decodes them, so it
                // carries exactly what was just stored.
                syncSubscriptionObject(result.getPurchase(skuActiveSub).getOrderId(),
                        MainActivity.decodePassword(Preferences.getString("SUBSCRIPTION_VALID_UNTIL")),
                        MainActivity.decodePassword(Preferences.getString("SUBSCRIPTION_PURCHASED_AT")));
            } else {
                Logging.debug("FP_SUB_TEST", skuList.get(i) + " not active");
            }
        }
    }

    /**
     * Google activity wins regardless of date. Otherwise the result is true only when subDate is
     * now or later and SUB_ORIGIN is not "android". For example, with isActive false and subDate
     * tomorrow, an "android" origin gives false and any other origin gives true. location only
     * appears in the log.
     */
    public boolean validateSubscription(String location, Date now, Date subDate) {
        boolean result = false;

        boolean fromAndroid = Preferences.getString("SUB_ORIGIN").equals("android");

        boolean s = false;
        if(subDate.compareTo(now) >= 0) {
            s= true;
        }
        Logging.debug("TEST_NEW_SUB_CHECK", "Validating subscription in " + location + ". Origin is " +
                "android: " + fromAndroid + ", valid_until is greater than today: " + s + ", Google sub is acitve: " + isActive());

        if((subDate.compareTo(now) >= 0) && isActive()) {
            result = true;
            Logging.debug("TEST_NEW_SUB_CHECK", "Sub valid and active on google");
        } else if (isActive()) {
            result = true;
            Logging.debug("TEST_NEW_SUB_CHECK", "Sub active on google");
        } else if ((subDate.compareTo(now) >= 0) && !isActive() && !fromAndroid) {
            result = true;
            Logging.debug("TEST_NEW_SUB_CHECK", "Sub valid and not active on google");
        } else {
            result = false;
            Logging.debug("TEST_NEW_SUB_CHECK", "Sub invalid and inactive on google");
        }

        return result;
    }

    public void checkSubscriptionStatus() {
        // Returns early when purchase JSON is already stored; otherwise it only logs and does not
        // query billing.
        if (!Preferences.getString("ORIGINAL_JSON").equals("")) {
            return;
        } else {
            Logging.debug("FP_SUB_TEST", "JSON is not there");
        }
    }

    /**
     * getActiveSubscription refreshes proSubInventory first, so a non-null return is the fresh
     * inventory.
     */
    public Inventory getSubStatus() {

        if(!getActiveSubscription().equals("none")) {
            Logging.debug("FP_SUB", "Active sub found");
            return proSubInventory;
        } else {
            return null;
        }
    }

    /**
     * With an active SKU, object must hold valid_until in the sync format; a missing key or a
     * parse error aborts before the journal row is written. Example: a 3-month SKU with incoming
     * valid_until T gives a new expiry of T plus 3 months plus 10 minutes.
     */
    public void getSubStatusUpdate(JSONObject object) {
        try {
            String curActiveSub = getActiveSubscription();

            if (curActiveSub != null) {
                if (!curActiveSub.equals("none")) {
                    Date validUntil = syncDateFormat.parse(object.getString("valid_until"));
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(validUntil);
                    calendar.add(Calendar.MONTH, getMonthsForSku(curActiveSub));
                    calendar.add(Calendar.MINUTE, getMinutesForSku(curActiveSub));

                    Date newExpirationDate = calendar.getTime();

                    // When stored purchase JSON and a valid-until both exist, the object takes the
                    // stored dates, and the computed extension is applied only in the else branch.
                    if (!Preferences.getString("ORIGINAL_JSON").equals("") &&
                            !Preferences.getString("SUBSCRIPTION_VALID_UNTIL").equals("")) {

                        object.put("valid_until",
                                MainActivity.decodePassword(Preferences.getString("SUBSCRIPTION_VALID_UNTIL")));
                        object.put("purchase_id", proSubInventory.getPurchase(curActiveSub).getOrderId());
                        // This branch also needs valid_from in the incoming object; without it a
                        // JSONException skips the journal row.
                        validUntil = syncDateFormat.parse(object.getString("valid_from"));
                        object.put("valid_from",
                                MainActivity.decodePassword(Preferences.getString("SUBSCRIPTION_PURCHASED_AT")));
                    } else {
                        object.put("valid_until", syncDateFormat.format(newExpirationDate));
                        Logging.debug("TEST", "Sync runtime sub check shows an active sub. Extending the sub to " + syncDateFormat.format(newExpirationDate));
                        object.put("purchase_id", proSubInventory.getPurchase(curActiveSub).getOrderId());
                        Preferences.putString("SUBSCRIPTION_VALID_UNTIL", MainActivity.encodePassword(syncDateFormat.format(newExpirationDate)));
                        Preferences.putString("SUBSCRIPTION_TYPE", MainActivity.encodePassword("Premium"));
                        // Removing the months again gives valid_from as T plus the SKU's minutes,
                        // so 10 minutes after the old expiry in the 3-month example.
                        calendar.add(Calendar.MONTH, -getMonthsForSku(curActiveSub));
                        Date purchasedDate = calendar.getTime();
                        Preferences.putString("SUBSCRIPTION_PURCHASED_AT", MainActivity.encodePassword(syncDateFormat.format(purchasedDate)));
                        object.put("valid_from", syncDateFormat.format(purchasedDate));
                    }
                }
            }

            JSONObject journalEntryObject = new JSONObject();
            journalEntryObject.put("type", "subscription");
            journalEntryObject.put("object", object);

            // Fallback key for the journal row when object has no purchase_id, for example when no
            // subscription is active.
            String purchaseId = "abcd";

            try {
                purchaseId = object.getString("purchase_id");
            } catch (JSONException e) {}

            // The adapter is opened and closed around each single insert.
            dbAdapter.open();
            dbAdapter.insertJournalRow(journalEntryObject.toString(), purchaseId);
            dbAdapter.close();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a premium record whose id and purchase_id are both the order id, and whose valid_from
     * and purchased_at are the purchase date. It is wrapped in a journal entry of type
     * subscription and keyed by purchaseId.
     */
    public void syncSubscriptionObject(String purchaseId, String validUntil, String purchase_date) {
        JSONObject journalEntryObject = new JSONObject();
        JSONObject object = new JSONObject();

        try {
            object.put("id", purchaseId);
            object.put("purchase_id", purchaseId);
            object.put("type", "premium");
            object.put("purchased_at", purchase_date);
            object.put("platform_source", "android");
            object.put("valid_from", purchase_date);
            object.put("valid_until", validUntil);
            object.put("period", "month");
            object.put("enabled", true);
            object.put("updated_at", purchase_date);
            // The later put replaces the earlier one, so updated_at holds the current UTC time.
            object.put("updated_at", syncDateFormat.format(new Date()));

            journalEntryObject.put("type", "subscription");
            journalEntryObject.put("object", object);

            dbAdapter.open();
            dbAdapter.insertJournalRow(journalEntryObject.toString(), purchaseId);
            dbAdapter.close();
        } catch (JSONException e) {
            // On a JSON error only a log line is written, and no journal row is stored.
            Logging.debug("FP_SUB_SYNC", "Error compiling the sub object");
        }
    }

    private void setUpListener() {
        mListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                // Failures are only printed; a successful result is not used.
                if (result.isFailure()) {
                    System.out.println("Query has failed");
                }
            }
        };

        mPurchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                // Re-queries before looking at the result, so proSubInventory is fresh for the
                // code below, and pro_ is "none" when nothing is owned.
                String pro_ = getActiveSubscription();
                if (result.isFailure()) {
                    // A failed flow may still leave an active subscription on the account
                    if (!pro_.equals("none")) {

                        // The purchase time is formatted in UTC here and parsed back by
                        // createSubscriptionStatus.
                        Log.d("SUB_TEST", "Original Json from google play: " + proSubInventory.getPurchase(pro_).getOriginalJson().toString());
                        Date purchasedDate = new Date(proSubInventory.getPurchase(pro_).getPurchaseTime());
                        String purchaseD = syncDateFormat.format(purchasedDate);
                        String purchaseI = proSubInventory.getPurchase(pro_).getOrderId().toString();
                        createSubscriptionStatus(pro_, purchaseI, purchaseD, false, proSubInventory.getPurchase(pro_).getOriginalJson().toString());
                    }

                    Logging.debug("SUB_ERROR", result.toString());
                    Toast.makeText(ctx, "Purchase has not been accomplished.", Toast.LENGTH_LONG).show();
                }
                else if (info.getSku().equals(pro_)) {
                    Logging.debug("SUB_RESULT", info.getOriginalJson().toString());
                    Logging.debug("SUB_TEST", "Finishing sub purchase with sku: " + info.getSku());
                    Logging.debug("SUB_TEST", "Original Json from google play: " + info.getOriginalJson().toString());
                    Date purchasedDate = new Date(info.getPurchaseTime());
                    String purchaseD = syncDateFormat.format(purchasedDate);
                    String purchaseI = info.getOrderId();
                    createSubscriptionStatus(pro_, purchaseI, purchaseD, false, info.getOriginalJson().toString());
                }
            }
        };
    }

    /**
     * purchased_date must be in the sync format. valid_until is the purchase date plus the SKU's
     * months, with no extra minutes; a 6-month SKU bought at the start of month M runs until the
     * start of M+6. It then stores the state, writes the journal row, and restarts the app.
     */
    public void createSubscriptionStatus(String sku, String purchaseId, String purchased_date, boolean isHuawei, String json) {
        try {
            Calendar calendar;
            Date parsedPurchaseDate = syncDateFormat.parse(purchased_date);
            calendar = Calendar.getInstance();
            calendar.setTime(parsedPurchaseDate);

            calendar.add(Calendar.MONTH, getMonthsForSku(sku));

            String valid_until = syncDateFormat.format(calendar.getTime());

            Preferences.putString("SUBSCRIPTION_VALID_UNTIL", MainActivity.encodePassword(valid_until));
            Preferences.putString("SUBSCRIPTION_PURCHASED_AT", MainActivity.encodePassword(purchased_date));

            Preferences.putString("ORIGINAL_JSON", MainActivity.encodePassword(json));

            Preferences.putString("SUBSCRIPTION_TYPE", MainActivity.encodePassword("Premium"));
            Preferences.putString("SUB_ORIGIN", "android");

            Preferences.putBoolean("REMOVE_TRIAL", true);

            Logging.debug("SUB_TEST", "Purchased at in ShPref is: " +
                    MainActivity.decodePassword(Preferences.getString("SUBSCRIPTION_PURCHASED_AT")));

            Logging.debug("SUB_TEST", "Sub valid_until encoded: " +
                    Preferences.getString("SUBSCRIPTION_VALID_UNTIL"));

            Logging.debug("SUB_TEST", "Sub valid_until decoded: " +
                    MainActivity.decodePassword(Preferences.getString("SUBSCRIPTION_VALID_UNTIL")));

            syncSubscriptionObject(purchaseId, valid_until, purchased_date);

            // Cleared only after the journal row has been written.
            Preferences.putBoolean("PREVENT_SYNC", false);
            WearCommunicationHelper.getInstance(ctx).sendSettings();

            // Restart the app through the splash screen
            Intent mStartActivity = new Intent(ctx, SplashActivity.class);
            int mPendingIntentId = 332458;
            PendingIntent mPendingIntent = PendingIntent.getActivity(ctx, mPendingIntentId, mStartActivity,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            // The alarm fires 100 ms later and has to be scheduled before System.exit ends the
            // process, so a caller never regains control after a successful call.
            mgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 100, mPendingIntent);
            System.exit(0);
        } catch (ParseException e) {
            // If parsing fails, nothing is stored and the app is not restarted.
            Logging.debug("FB_SUB_SYNC", "Error parsing purchase date");
        }
    }

    /**
     * Codes 0 and 1 map to the older sync SKUs, and any other code returns "none".
     */
    public String getSkuForResult (int resultCode) {
        String productId = "none";
        switch(resultCode) {
            case 0:
                productId = "pro_sync_subscription";
                break;
            case 1:
                productId = "pro_sync_subscription3";
                break;
        }

        return productId;
    }
}
