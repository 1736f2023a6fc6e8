/*
 * Shows a subscription offer screen with three plans (one, three and six months), a paged carousel
 * of seven feature cards that advances by itself, and buy, cancel and video buttons. Callers open
 * it through start, which also sets the static visible flag and the carousel start page that
 * onCreate reads. onCreate themes the window, binds the views, fills in prices and discounts,
 * wires the clicks, and posts a delayed runnable that starts the carousel. Tapping a plan sets the
 * selected index, and the buy button turns it into a result code. onPurchase or onBackPressed then
 * returns that code with the caller's "where" extra and closes the screen.
 */
package com.lannera.point;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewpager.widget.ViewPager;

import com.lannera.point.util.LocaleHelper;
import com.lannera.point.util.Logging;
import com.lannera.point.util.Price;
import com.lannera.point.util.StyleHelper;
import com.lannera.point.util.SubscriptionHelper;
import com.lannera.point.view.SyncPromoFeatureFragment;
import com.fp.inappbilling.util.Inventory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

public class NewPromoActivity extends FragmentActivity {
    /**
     * Formatter for year-month-day and time-of-day text, using the device's default locale.
     */
    SimpleDateFormat syncDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private boolean isActive;
    private LinearLayout sub1, sub2, sub3;
    private TextView sub1_1, sub1_2, sub1_3, sub1_4, sub2_1, sub2_2, sub2_3, sub2_4, sub3_1, sub3_2, sub3_3, sub3_4, cancel;
    private TextView percent1, percent2, percent3, header;
    private Button buy, video;
    private int selected;
    private String sku;
    private String where;
    private ArrayList<TextView> group1 = new ArrayList<>(), group2 = new ArrayList<>(), group3 = new ArrayList<>();
    private Inventory proSubInventory;
    private ViewPager features;
    private FeatureAdapter adapter;
    /**
     * Page the carousel moves to next. It is static and shared by both runnables and the
     * page-change listener.
     */
    private static int loopPage;
    private final Handler handle = new Handler(), startHandler = new Handler();
    int setPosition = 0;
    /**
     * Set true in start and false in onDestroy, so isVisible reports whether a screen opened
     * through start is still alive.
     */
    private static boolean visible;
    /**
     * Carousel page passed to start. onCreate reads it to pick the first page shown.
     */
    private static int pagerPosition;
    StyleHelper mStyleHelper;

    /**
     * startActivityForResult returns before the new activity's onCreate runs on the main thread,
     * so pagerPosition is assigned in time even though it is set after the call.
     */
    public static void start(Activity a, String where, int code, int pos) {
        Intent i = new Intent(a, NewPromoActivity.class);
        i.putExtra("where", where);
        a.startActivityForResult(i, code);
        visible = true;
        Logging.debug("TEST", "Passed position " + pos);
        pagerPosition = pos;
    }

    public static boolean isVisible() {
        return visible;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme has to be chosen before super.onCreate and setContentView, because views
        // inflated later take their styling from it.
        mStyleHelper = new StyleHelper(this);
        if (mStyleHelper.isDarkTheme())
            setTheme(R.style.AppThemeDark);
        super.onCreate(savedInstanceState);
        LocaleHelper.onCreate(this, Locale.getDefault().getLanguage());
        // The window background is made transparent and the window is stretched to full size. The
        // layout's own background colours, set below, are what the user sees.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.new_sync_promo);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Portrait is locked only on versions before O. From O on, the requested orientation is
        // left alone.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        adapter = new FeatureAdapter(getSupportFragmentManager());
        PercentRelativeLayout mainView = findViewById(R.id.prlPromoMain);
        mainView.setBackgroundColor(mStyleHelper.getPromoMainBackgroundColor());
        // Plan prices are read later through SubscriptionHelper, one call per plan index: 2 for
        // one month, 3 for three months, 4 for six months.
        proSubInventory = SubscriptionHelper.getInstance(this).getProInventory();
        isActive = SubscriptionHelper.getInstance(this).isActive();
        where = getIntent().getStringExtra("where");
        header = findViewById(R.id.tvPromoHeader);
        header.setTextColor(mStyleHelper.getPrimaryTextColor());
        sub1 = findViewById(R.id.llPromoSub1);
        sub2 = findViewById(R.id.llPromoSub2);
        sub3 = findViewById(R.id.llPromoSub3);
        sub1_1 = findViewById(R.id.tvPromoSub1_1);
        sub1_2 = findViewById(R.id.tvPromoSub1_2);
        sub1_3 = findViewById(R.id.tvPromoSub1_3);
        sub1_4 = findViewById(R.id.tvPromoSub1_4);
        sub2_1 = findViewById(R.id.tvPromoSub2_1);
        sub2_2 = findViewById(R.id.tvPromoSub2_2);
        sub2_3 = findViewById(R.id.tvPromoSub2_3);
        sub2_4 = findViewById(R.id.tvPromoSub2_4);
        sub3_1 = findViewById(R.id.tvPromoSub3_1);
        sub3_2 = findViewById(R.id.tvPromoSub3_2);
        sub3_3 = findViewById(R.id.tvPromoSub3_3);
        sub3_4 = findViewById(R.id.tvPromoSub3_4);
        group1.add(sub1_1);
        group1.add(sub1_2);
        group1.add(sub1_3);
        group1.add(sub1_4);
        group2.add(sub2_1);
        group2.add(sub2_2);
        group2.add(sub2_3);
        group2.add(sub2_4);
        group3.add(sub3_1);
        group3.add(sub3_2);
        group3.add(sub3_3);
        group3.add(sub3_4);
        // These loops give all twelve plan texts the plain text colour. setUpSubInfo then
        // recolours the default plan orange.
        for (TextView tv : group1)
            tv.setTextColor(mStyleHelper.getPrimaryTextColor());
        for (TextView tv : group2)
            tv.setTextColor(mStyleHelper.getPrimaryTextColor());
        for (TextView tv : group3)
            tv.setTextColor(mStyleHelper.getPrimaryTextColor());
        percent1 = findViewById(R.id.tvPromoPercent1);
        percent2 = findViewById(R.id.tvPromoPercent2);
        percent3 = findViewById(R.id.tvPromoPercent3);
        features = findViewById(R.id.vpPromo);
        buy = findViewById(R.id.bPromoBuy);
        buy.setTextColor(getResources().getColorStateList(R.color.selector_buy_promo));
        cancel = findViewById(R.id.bPromoCancel);
        video = findViewById(R.id.bPromoVideo);
        // The video button is hidden when either MainActivity check holds, so its listener can't
        // fire then.
        if (MainActivity.checkIfHuawei() || MainActivity.getVersionId() == 1)
            video.setVisibility(View.GONE);
        if (mStyleHelper.isDarkTheme()) {

            cancel.setTextColor(mStyleHelper.getPrimaryTextColor());
            video.setTextColor(mStyleHelper.getPrimaryTextColor());
        }
        // The order matters here. setUpSubInfo needs the percent views and groups bound above. The
        // listeners need selected to be initialised before any tap.
        setUpSubInfo();
        registerSubClick();
        registerButtonClick();
        features.setAdapter(adapter);
        CircleIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(features);
        if (mStyleHelper.isDarkTheme()) {
            header.setBackgroundColor(mStyleHelper.getPromoMainBackgroundColor());
            features.setBackgroundColor(mStyleHelper.getPromoMainBackgroundColor());
            indicator.setBackgroundColor(mStyleHelper.getPromoMainBackgroundColor());
            mainView.setBackgroundColor(mStyleHelper.getMainBackgroundColor());
        }else {
            header.setBackgroundColor(mStyleHelper.getMainBackgroundColor());
            features.setBackgroundColor(mStyleHelper.getMainBackgroundColor());
            indicator.setBackgroundColor(mStyleHelper.getMainBackgroundColor());
            mainView.setBackgroundColor(mStyleHelper.getPromoMainBackgroundColor());
        }
        // The auto-scroll starts from the page passed to start. setCurrentItem shows it at once,
        // and the first runnable runs 100 ms later.
        loopPage = pagerPosition;
        setUpManualSwipe();
        features.setCurrentItem(pagerPosition);
        handle.postDelayed(ViewPagerVisibleScrollOnStart, 100);
    }

    /**
     * Confirm dialog for the video button. OK closes the screen with result 1212, and Cancel only
     * dismisses the dialog.
     */
    public void showMessageDialog(String message) {
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(message).setCancelable(true).setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                onPurchase(1212);

            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).create();
        // The dialog must be shown before getButton, because an AlertDialog's buttons are not
        // created until then.
        dialog.show();
        mStyleHelper.updateDialogUiTheme(dialog);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.custom_orange_fp));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.custom_orange_fp));
    }

    /**
     * Sets the default selection to the three-month plan (selected = 1, sub2 framed and orange,
     * only its discount badge visible). It also fills the four text views of each plan: count,
     * period word, total price, and per-month price.
     */
    private void setUpSubInfo() {
        selected = 1;
        sub2.setBackground(getResources().getDrawable(R.drawable.promo_button_frame));
        for (TextView tv : group2)
            tv.setTextColor(mStyleHelper.getOrangeColor());
        sub1.setBackground(null);
        for (TextView tv : group1)
            tv.setTextColor(mStyleHelper.getPrimaryTextColor());
        sub3.setBackground(null);
        for (TextView tv : group3)
            tv.setTextColor(mStyleHelper.getPrimaryTextColor());
        percent1.setVisibility(View.GONE);
        percent2.setVisibility(View.VISIBLE);
        percent3.setVisibility(View.GONE);
        // Fallback values if a price string can't be parsed: 3.0 for both prices and "$" as
        // currency. Each parse failure is only logged.
        double mainSubPrice = 3.0, price2 = 3.0;
        String currency = "$";
        try {
            // The one-month price is the basis for every discount. Example: a one-month price of
            // 4.99 parsed from plan index 2.
            mainSubPrice = Price.parsePrice(SubscriptionHelper.getInstance(this).getPriceForSub(2)).getValue();
        }catch (Exception e) {
            Logging.debug("FP_SUB_TEST", "Error on parsing the price");
        }
        mStyleHelper.stylePromoTextView(group1.get(0), "1 ", 0);
        // The first character of the localized period string is dropped and the rest trimmed,
        // because the count is shown on its own in the text view before it.
        mStyleHelper.stylePromoTextView(group1.get(1), getString(R.string.oneMonth).substring(1).trim(), 1);
        mStyleHelper.stylePromoTextView(group1.get(2), SubscriptionHelper.getInstance(this).getPriceForSub(2), 2);
        mStyleHelper.stylePromoTextView(group1.get(3), SubscriptionHelper.getInstance(this).getPriceForSub(2) + "/" + getString(R.string.Month), 3);
        percent1.setVisibility(View.GONE);
        try {
            // The three-month total is divided by 3 to get a monthly figure. Example: 11.99 / 3 =
            // 3.9967, shown through formatToDoubleDecimal as "4.00" followed by the currency.
            price2 = Price.parsePrice(SubscriptionHelper.getInstance(this).getPriceForSub(3)).getValue()/3;
            currency = Price.parsePrice(SubscriptionHelper.getInstance(this).getPriceForSub(3)).getCurrency();
        }catch (Exception e) {
            Logging.debug("FP_SUB_TEST", "Error on parsing the price");
        }
        String priceText = formatToDoubleDecimal((float)price2) + currency;
        mStyleHelper.stylePromoTextView(group2.get(0), "3 ", 0);
        mStyleHelper.stylePromoTextView(group2.get(1), getString(R.string.threeMonth).substring(1).trim(), 1);
        mStyleHelper.stylePromoTextView(group2.get(2), SubscriptionHelper.getInstance(this).getPriceForSub(3), 2);
        mStyleHelper.stylePromoTextView(group2.get(3), priceText + "/" + getString(R.string.Month), 3);
        // Discount = 100 - monthly/base * 100, cut to an int. Example: 100 - 3.9967 / 4.99 * 100 =
        // 19.9, shown as "- 19%".
        percent2.setText("- " + (int) (100 - (price2 / mainSubPrice) * 100) + "%");
        try {
            // The same steps for the six-month plan, with its total divided by 6. price2 and
            // currency are reused from the three-month step.
            price2 = Price.parsePrice(SubscriptionHelper.getInstance(this).getPriceForSub(4)).getValue()/6;
            currency = Price.parsePrice(SubscriptionHelper.getInstance(this).getPriceForSub(4)).getCurrency();
        }catch (Exception e) {
            Logging.debug("FP_SUB_TEST", "Error on parsing the price");
        }
        String priceText2 = formatToDoubleDecimal((float)price2) + currency;
        mStyleHelper.stylePromoTextView(group3.get(0), "6 ", 0);
        mStyleHelper.stylePromoTextView(group3.get(1), getString(R.string.sixMonth).substring(1).trim(), 1);
        mStyleHelper.stylePromoTextView(group3.get(2), SubscriptionHelper.getInstance(this).getPriceForSub(4), 2);
        mStyleHelper.stylePromoTextView(group3.get(3), priceText2 + "/" + getString(R.string.Month), 3);
        percent3.setText("- " + (int) (100 - (price2 / mainSubPrice) * 100) + "%");
    }

    /**
     * Whole numbers print without decimals (3.0 gives "3"). Anything else prints with exactly two
     * decimals and a dot (3.5 gives "3.50"). The English locale keeps the separator a dot whatever
     * the device language.
     */
    private String formatToDoubleDecimal(float value) {
        int val = (int) value;
        if (value == val) {
            return String.valueOf(val);
        } else {
            return String.format(Locale.ENGLISH,"%.02f", value);
        }
    }

    /**
     * The three listeners each set selected (0, 1 or 2) and frame and colour their own plan
     * orange. They reset the other two to the plain colour. Only the three-month badge shows when
     * that plan is picked, only the six-month badge when six months is picked, and none for one
     * month.
     */
    private void registerSubClick() {
        sub1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = 0;
                sub1.setBackground(getResources().getDrawable(R.drawable.promo_button_frame));
                for (TextView tv : group1)
                    tv.setTextColor(mStyleHelper.getOrangeColor());
                sub2.setBackground(null);
                for (TextView tv : group2)
                    tv.setTextColor(mStyleHelper.getPrimaryTextColor());
                sub3.setBackground(null);
                for (TextView tv : group3)
                    tv.setTextColor(mStyleHelper.getPrimaryTextColor());
                percent1.setVisibility(View.GONE);
                percent2.setVisibility(View.GONE);
                percent3.setVisibility(View.GONE);
            }
        });
        sub2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = 1;
                sub2.setBackground(getResources().getDrawable(R.drawable.promo_button_frame));
                for (TextView tv : group2)
                    tv.setTextColor(mStyleHelper.getOrangeColor());
                sub1.setBackground(null);
                for (TextView tv : group1)
                    tv.setTextColor(mStyleHelper.getPrimaryTextColor());
                sub3.setBackground(null);
                for (TextView tv : group3)
                    tv.setTextColor(mStyleHelper.getPrimaryTextColor());
                percent1.setVisibility(View.GONE);
                percent2.setVisibility(View.VISIBLE);
                percent3.setVisibility(View.GONE);
            }
        });
        sub3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = 2;
                sub3.setBackground(getResources().getDrawable(R.drawable.promo_button_frame));
                for (TextView tv : group3)
                    tv.setTextColor(mStyleHelper.getOrangeColor());
                for (TextView tv : group2)
                    tv.setTextColor(mStyleHelper.getPrimaryTextColor());
                sub2.setBackground(null);
                sub1.setBackground(null);
                for (TextView tv : group1)
                    tv.setTextColor(mStyleHelper.getPrimaryTextColor());
                percent1.setVisibility(View.GONE);
                percent2.setVisibility(View.GONE);
                percent3.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Codes returned through setResult: 11111, 33333 or 66666 for the chosen plan, 0 for cancel,
     * and 1212 from the video dialog's OK.
     */
    private void registerButtonClick() {
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selected holds only 0, 1 or 2, as set by setUpSubInfo and the plan listeners.
                switch (selected) {
                    case 0:
                        //One month selected
                        onPurchase(11111);
                        break;
                    case 1:
                        //Three months selected
                        onPurchase(33333);
                        break;
                    case 2:
                        //Six months selected
                        onPurchase(66666);
                    default:
                        break;
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns the same code 0 that a back press returns.
                onPurchase(0);
            }
        });
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageDialog(getString(R.string.ProVersionFreeMessage));

            }
        });
    }

    /**
     * A ViewPager smooth scroll passes through the settling state whether it comes from the user
     * or from setCurrentItem(..., true). So this listener also moves loopPage forward after each
     * automatic step.
     */
    private void setUpManualSwipe() {
        features.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
                setPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A manual swipe restarts the auto-scroll from the page after the current one
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    // Pending runnables are cleared first, so a manual swipe never leaves two
                    // auto-scroll chains running on the handler.
                    handle.removeCallbacksAndMessages(null);
                    Logging.debug("TEST", "Incrementing looperPos in scroll setting");
                    // Targets the page after the one being settled on. Example: settling on page 6
                    // sets loopPage to 7, and the next run wraps that to 0.
                    loopPage = features.getCurrentItem() + 1;
                    handle.postDelayed(ViewPagerVisibleScroll, 5000);
                }

            }
        });
    }

    /**
     * Recurring step that shows loopPage with a smooth scroll and reposts itself every 5 seconds.
     * It does not move loopPage itself; the settling listener does that.
     */
    Runnable ViewPagerVisibleScroll = new Runnable() {

        @Override
        public void run() {
            // Valid pages are 0 to getCount() - 1, which is 0 to 6. Any higher value restarts the
            // carousel at page 0.
            if (loopPage <= adapter.getCount() - 1) {
                features.setCurrentItem(loopPage, true);
                handle.postDelayed(ViewPagerVisibleScroll, 5000);
            } else {
                loopPage = 0;
                features.setCurrentItem(loopPage, true);
                handle.postDelayed(ViewPagerVisibleScroll, 5000);
            }
        }
    };

    /**
     * One-off first step, posted 100 ms after onCreate. It shows the start page, hands over to
     * ViewPagerVisibleScroll after 5 seconds, and steps loopPage on by one itself.
     */
    Runnable ViewPagerVisibleScrollOnStart = new Runnable() {

        @Override
        public void run() {
            if (loopPage <= adapter.getCount() - 1) {
                features.setCurrentItem(loopPage, true);
                handle.postDelayed(ViewPagerVisibleScroll, 5000);
                loopPage = loopPage + 1;
            } else {
                loopPage = 0;
                features.setCurrentItem(loopPage, true);
                handle.postDelayed(ViewPagerVisibleScroll, 5000);
                loopPage = loopPage + 1;
            }
        }
    };

    private String formatDouble(float value) {
        int val = (int) value;
        if (value == val) {
            return String.valueOf(val);
        } else {
            String ret = String.format(Locale.ENGLISH, "%.03f", value);
            while(ret.endsWith("0")) {
                ret = ret.substring(0, ret.lastIndexOf("0"));
            }
            if (ret.endsWith(".")) {
                ret = ret.substring(0, ret.indexOf("."));
            }
            return ret;
        }
    }

    /**
     * Every exit through a button ends here. The caller gets the code as the result and the
     * original "where" extra back in the data Intent, and the screen closes.
     */
    private void onPurchase(int value) {
        Intent in = new Intent();
        in.putExtra("where", where);
        setResult(value, in);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent in = new Intent();
        in.putExtra("where", where);
        // Back navigation returns code 0 with the "where" extra, the same as cancel. setResult has
        // to come before super.onBackPressed finishes the activity.
        setResult(0, in);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending carousel runnables, so none of them runs against the views of a
        // destroyed screen. It also clears the visibility flag.
        handle.removeCallbacksAndMessages(null);
        visible = false;
    }

    /**
     * Supplies the carousel's feature cards. Each position maps to a fixed icon and string pair.
     */
    public class FeatureAdapter extends FragmentStatePagerAdapter {

        public FeatureAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            return setUpPromoFragment(position);
        }

        /**
         * Positions 0 to 6 each have their own card. Any other position gets a fallback card with
         * the error string.
         */
        private SyncPromoFeatureFragment setUpPromoFragment(int position) {
            switch (position) {
                case 0: {
                    return new SyncPromoFeatureFragment(R.drawable.icon_dumbbell_promo, R.string.GetProVersionAlert14);
                }
                case 1: {
                    return new SyncPromoFeatureFragment(R.drawable.icon_lock, R.string.subscriptionPromoString2);
                }
                case 2: {
                    return new SyncPromoFeatureFragment(R.drawable.icon_website, R.string.subscriptionPromoString8);
                }
                case 3: {
                    return new SyncPromoFeatureFragment(R.drawable.icon_refresh, R.string.subscriptionPromoString4);
                }
                case 4: {
                    return new SyncPromoFeatureFragment(R.drawable.icon_save_data, R.string.subscriptionPromoString3);
                }
                case 5: {
                    return new SyncPromoFeatureFragment(R.drawable.icon_share_rpomo, R.string.subscriptionPromoString6);
                }
                case 6: {
                    return new SyncPromoFeatureFragment(R.drawable.icon_contact, R.string.subscriptionPromoString7);
                }
                default: {
                    return new SyncPromoFeatureFragment(R.drawable.icon_refresh, R.string.Error);
                }
            }
        }

        @Override
        public int getCount() {
            // Seven pages. This count sets the wrap point that both runnables check.
            return 7;
        }
    }

}
