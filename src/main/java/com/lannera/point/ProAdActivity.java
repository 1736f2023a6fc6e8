/*
 * Shows a full-window promotion with a fixed list of feature rows and one button, and reports back
 * to the caller through an activity result. start launches it for a result and raises a static
 * visible flag, which onDestroy lowers. onCreate reads the price, the inventory and the active
 * state from SubscriptionHelper. When a subscription is already active, the button writes the
 * purchase record and a computed validity window to Preferences and returns RESULT_REFRESH;
 * otherwise it returns RESULT_OK. Every result, including the cancel from back, carries back the
 * "where" extra the activity was started with.
 */
package com.lannera.point;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lannera.point.util.GeneratorMath;
import com.lannera.point.util.LocaleHelper;
import com.lannera.point.util.Logging;
import com.lannera.point.util.Preferences;
import com.lannera.point.util.Price;
import com.lannera.point.util.StyleHelper;
import com.lannera.point.util.SubscriptionHelper;
import com.fp.inappbilling.util.Inventory;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ProAdActivity extends FragmentActivity {

    /**
     * Result code sent when the button is pressed while a subscription is active, after the stored
     * subscription dates have been rewritten.
     */
    public static final int RESULT_REFRESH = 3;

    public static final int RESULT_LAUNCH_LOGIN = 4;
    /**
     * Static, so isVisible covers any instance launched through start; it is set before the
     * activity is created and cleared only in onDestroy.
     */
    private static boolean visible;

    /**
     * Rows in display order; ProFeaturesAdapter reads this list directly, so adding an entry adds
     * a row.
     */
    private static final List<FeatureItem> FEATURE_ITEMS = Arrays.asList(
            new FeatureItem(R.string.premium1ExtraDescription2, R.drawable.icon_expert),
            new FeatureItem(R.string.GetProVersionAlert01, R.drawable.icon_tab_exercises),
            new FeatureItem(R.string.GetProVersionAlert02, R.drawable.icon_graph_dark),
            new FeatureItem(R.string.GetProVersionAlert03, R.drawable.icon_timer_settings),
            new FeatureItem(R.string.GetProVersionAlert04, R.drawable.icon_auto_timer),
            new FeatureItem(R.string.GetProVersionAlert06, R.drawable.icon_lock),
            new FeatureItem(R.string.subscriptionPromoString33, R.drawable.icon_save_data),
            new FeatureItem(R.string.subscriptionPromoString4, R.drawable.icon_restore_data),
            new FeatureItem(R.string.GetProVersionAlert08, R.drawable.tab_body_tracker),
            new FeatureItem(R.string.GetProVersionAlert10, R.drawable.icon_no_ads)
    );
    StyleHelper mStyleHelper;
    private String where;
    private String price;
    private Inventory proSubInventory;
    /**
     * Checked first; the old product id is consulted only when this one has no purchase.
     */
    private final String STD_PRO_SUBSCRIPTION = "std_pro_subscription3";
    private final String STD_PRO_OLD_SUBSCRIPTION = "std_pro_subscription";
    private boolean isActive;

    public static boolean isVisible() {
        return visible;
    }

    public static void start(Activity context, String where, int requestCode) {
        Intent intent = new Intent(context, ProAdActivity.class);
        intent.putExtra("where", where);
        context.startActivityForResult(intent, requestCode);
        visible = true;
    }

    /**
     * Formats the stored validity dates; onCreate switches it to UTC, so the written timestamps do
     * not depend on the device zone.
     */
    SimpleDateFormat syncDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleHelper.onCreate(this, Locale.getDefault().getLanguage());

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_pro_ad);
        // Together with the transparent background, this lets the dialog-style layout cover the
        // whole window.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        syncDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        where = getIntent().getStringExtra("where");

        price = SubscriptionHelper.getInstance(this).getPrice();

        proSubInventory = SubscriptionHelper.getInstance(this).getProInventory();
        isActive = SubscriptionHelper.getInstance(this).isActive();

        ((ListView) findViewById(R.id.feature_list)).setAdapter(new ProFeaturesAdapter(getLayoutInflater()));
        Button badge = findViewById(R.id.google_play_badge);
        mStyleHelper = new StyleHelper(this);
        // Fallback values used when Price.parsePrice throws on the price string; they only reach
        // setUpBuyButton.
        double priceValue = 14.99;
        String currency = "$";
        try {
            priceValue = Price.parsePrice(price).getValue();
            currency = Price.parsePrice(price).getCurrency();
        } catch (Exception ignored) {

        }
        Logging.debug("TEST", priceValue + ";" + currency);
        // An active subscriber sees a refresh label instead of a price.
        if (isActive) {
            badge.setText(getString(R.string.Refresh));
        } else {
            mStyleHelper.setUpBuyButton(badge, price, priceValue, currency, false);
        }
        badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("where", where);
                if (isActive) {


                    // The purchase JSON and time come from the current product, else from the old
                    // one, else they are empty and 0.
                    String originalJson;
                    long purchaseTime;

                    if (proSubInventory.hasPurchase(STD_PRO_SUBSCRIPTION)) {
                        originalJson = proSubInventory.getPurchase(STD_PRO_SUBSCRIPTION).getOriginalJson();
                        purchaseTime = proSubInventory.getPurchase(STD_PRO_SUBSCRIPTION).getPurchaseTime();
                    } else if (proSubInventory.hasPurchase(STD_PRO_OLD_SUBSCRIPTION)) {
                        originalJson = proSubInventory.getPurchase(STD_PRO_OLD_SUBSCRIPTION).getOriginalJson();
                        purchaseTime = proSubInventory.getPurchase(STD_PRO_OLD_SUBSCRIPTION).getPurchaseTime();
                    } else {
                        originalJson = "";
                        purchaseTime = 0;
                    }
                    Preferences.putString("ORIGINAL_JSON", MainActivity.encodePassword(originalJson));
                    // Example with getMonths() of 1: purchased Jan 15 and now Mar 20, the loop
                    // moves to Feb 15, Mar 15 and Apr 15, then stops. Valid-until is Apr 15, and
                    // purchased-at becomes Mar 15 minus 10 minutes. With no purchase, stepping
                    // starts at the epoch.
                    Date current = new Date();
                    Date purchase = new Date(purchaseTime);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(purchase);
                    // Step forward by whole subscription periods until the end date lies in the future
                    while (current.compareTo(cal.getTime()) >= 0) {
                        cal.add(Calendar.MONTH, SubscriptionHelper.getInstance(ProAdActivity.this).getMonths());
                    }
                    Logging.debug("FP_SUB_TEST", "Valid until set to " + syncDateFormat.format(cal.getTime()));
                    Preferences.putString("SUBSCRIPTION_VALID_UNTIL", MainActivity.encodePassword(syncDateFormat.format(cal.getTime())));
                    // Purchased-at is derived from the end date, one period back and 10 minutes
                    // earlier, not from purchaseTime itself.
                    cal.add(Calendar.MINUTE, -10);
                    cal.add(Calendar.MONTH, -SubscriptionHelper.getInstance(ProAdActivity.this).getMonths());
                    Preferences.putString("SUBSCRIPTION_PURCHASED_AT", MainActivity.encodePassword(syncDateFormat.format(cal.getTime())));

                    // Only a purchase of the current product triggers the GeneratorMath
                    // recalculation; an old-product purchase only gets the dates.
                    if (proSubInventory.hasPurchase(STD_PRO_SUBSCRIPTION)) {

                        new GeneratorMath(ProAdActivity.this).calculateStateAndNextDate();

                    }

                    setResult(RESULT_REFRESH, intent);
                } else {
                    setResult(RESULT_OK, intent);
                }
                // Both branches set the result before finishing, so the caller receives it in
                // onActivityResult.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag that start set.
        visible = false;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("where", where);
        // Back returns RESULT_CANCELED with the same "where" extra; it is set before super so the
        // result is in place when the activity finishes.
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    private static class ProFeaturesAdapter extends BaseAdapter {
// ------------------------------ FIELDS ------------------------------

        private final LayoutInflater mInflater;

// --------------------------- CONSTRUCTORS ---------------------------

        private ProFeaturesAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

// --------------------- Interface Adapter ---------------------

        @Override
        public int getCount() {
            return FEATURE_ITEMS.size();
        }

        @Override
        public FeatureItem getItem(int position) {
            return FEATURE_ITEMS.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position serves as the id because the list is fixed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row inflates a new view and binds the icon and text resource ids of the
            // FEATURE_ITEMS entry at that position.
            convertView = mInflater.inflate(R.layout.pro_feature_list_item, parent, false);
            ImageView icon = convertView.findViewById(R.id.icon);
            TextView text = convertView.findViewById(R.id.text);
            FeatureItem item = getItem(position);
            icon.setImageResource(item.iconId);
            text.setText(item.textId);
            return convertView;
        }
    }

    /**
     * Pair of resource ids for one feature row: a string for the text and a drawable for the icon.
     */
    private static class FeatureItem {
// ------------------------------ FIELDS ------------------------------

        public final int textId;

        public final int iconId;

// --------------------------- CONSTRUCTORS ---------------------------

        private FeatureItem(int textId, int iconId) {
            this.textId = textId;
            this.iconId = iconId;
        }
    }
}
