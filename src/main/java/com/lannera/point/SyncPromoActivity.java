package com.lannera.point;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import androidx.fragment.app.FragmentActivity;

import com.lannera.point.util.LocaleHelper;
import com.lannera.point.util.Logging;
import com.lannera.point.util.Preferences;
import com.lannera.point.util.Price;
import com.lannera.point.util.StyleHelper;
import com.lannera.point.util.SubscriptionHelper;
import com.fp.inappbilling.util.Inventory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Promotes the Pro subscription. Depending on how it is started, the button either asks the caller
 * to show login/registration, refreshes an already active subscription, or offers to buy one.
 */
public class SyncPromoActivity extends FragmentActivity {



    private String price; // current price
    private String where; // where were we called from
    private String sku; // subscription sku

    private Inventory proSubInventory; // subscription inventory
 
    private boolean isActive;

   
    private boolean showLoginRegister; // are we supposed to display "register/login" button
    private boolean showCreateAccount; // are we supposed to display "create account" text

    /**
     * Set true by start() before the activity exists and cleared in onDestroy, so it is also true
     * while the activity is still launching.
     */
    private static boolean visible;

	private final String STD_PRO_SUBSCRIPTION = "std_pro_subscription";
	private final String PRO_SYNC_SUBSCRIPTION = "pro_sync_subscription3"; 
	private final String PRO_SYNC_OLD_SUBSCRIPTION = "pro_sync_subscription";
    
    SimpleDateFormat syncDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public static final int RESULT_REFRESH = 3; // signals to the caller that the active subscription was refreshed
    public static final int RESULT_LAUNCH_LOGIN = 4; // if launched from Settings -- this holds result code, which triggers the show of login dialog
       
    public static boolean isVisible() {
		return visible;
	}

    /** 
     * Start this activity with special parameters for "Login/Register" button display
     * @param parentActivity Activity that launches this activity
     * @param where which activity is it 
     * @param requestCode 
     * @param showLoginRegister whether or not to show "Login/Register" button
     * @param showCreateAccount whether or not to show "Create Account" text 
     */
    public static void start(Activity parentActivity, String where, int requestCode, boolean showLoginRegister, boolean showCreateAccount) {
        Intent intent = new Intent(parentActivity, SyncPromoActivity.class);
        intent.putExtra("where", where);
        intent.putExtra("showLoginRegister", showLoginRegister);
        intent.putExtra("showCreateAccount", showCreateAccount);
        parentActivity.startActivityForResult(intent, requestCode);
        visible = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because window features can't be requested once content
        // has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        LocaleHelper.onCreate(this, Locale.getDefault().getLanguage());

        setContentView(R.layout.activity_sync_promo);
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        showLoginRegister = getIntent().getBooleanExtra("showLoginRegister", false);
        showCreateAccount = getIntent().getBooleanExtra("showCreateAccount", false);
        where = getIntent().getStringExtra("where");
        // Default sku. On refresh it is replaced by PRO_SYNC_OLD_SUBSCRIPTION when the inventory
        // still holds a purchase of that one.
        sku = PRO_SYNC_SUBSCRIPTION;

        // Set up the panel
        final StyleHelper styleHelper = new StyleHelper(this);

        LinearLayout llPromoMain = findViewById(R.id.llPromoActivityMain);
        llPromoMain.setBackgroundColor(styleHelper.getMainBackgroundColor());
 
        TextView createAccountTextView = findViewById(R.id.textView2);
        if (!showCreateAccount) {
            createAccountTextView.setVisibility(View.GONE);
        }

        // In login/register mode no subscription data is loaded, so price and proSubInventory stay
        // null and isActive stays false. The button setup and click handler test showLoginRegister
        // first, so these fields are only read after they were loaded.
        if (!showLoginRegister) {
        	price = SubscriptionHelper.getInstance(this).getPrice();
            proSubInventory = SubscriptionHelper.getInstance(this).getProInventory();
        	isActive = SubscriptionHelper.getInstance(this).isActive();
        }

        ImageView ivPromoImage = findViewById(R.id.ivPromoImage);
        ivPromoImage.setBackgroundColor(styleHelper.getMainBackgroundColor());

        TextView featureText = findViewById(R.id.feature_list);

        // FEATURE_LIST
        SpannableStringBuilder strb = new SpannableStringBuilder();

        // Each bullet is a new mark with its own span: an append moves a span object that strb
        // already holds, so a reused one would leave only the last bullet orange.
        SpannableString bulletMark = new SpannableString("\u25A0");
        bulletMark.setSpan(new ForegroundColorSpan(styleHelper.getOrangeColor()), 0, 1, 0);

        // First row is an expiration warning when called because of expiration
        strb.append(bulletMark);
        // Expiration callers get five rows (warning, then strings 2, 3, 6, 4). Everyone else gets
        // four (2, 3, 4, 5). Both lists end with string 7 below, which has no trailing newline.
        if (where.equals("Expiration") || where.equals("Expiration_Exercises")) {
            strb.append(" " + getString(R.string.GetProVersionAlert14) + "\n");
            bulletMark = new SpannableString("\u25A0");
            bulletMark.setSpan(new ForegroundColorSpan(styleHelper.getOrangeColor()), 0, 1, 0);

            strb.append(bulletMark);
            strb.append(" " + getString(R.string.subscriptionPromoString2) + "\n");
            bulletMark = new SpannableString("\u25A0");
            bulletMark.setSpan(new ForegroundColorSpan(styleHelper.getOrangeColor()), 0, 1, 0);

            strb.append(bulletMark);
            strb.append(" " + getString(R.string.subscriptionPromoString3) + "\n");
            bulletMark = new SpannableString("\u25A0");
            bulletMark.setSpan(new ForegroundColorSpan(styleHelper.getOrangeColor()), 0, 1, 0);

            strb.append(bulletMark);
            strb.append(" " + getString(R.string.subscriptionPromoString6) + "\n");
            bulletMark = new SpannableString("\u25A0");
            bulletMark.setSpan(new ForegroundColorSpan(styleHelper.getOrangeColor()), 0, 1, 0);

            strb.append(bulletMark);
            strb.append(" " + getString(R.string.subscriptionPromoString4) + "\n");
        } else {
            // The bullet for this first row was already appended above the branch.
            strb.append(" " + getString(R.string.subscriptionPromoString2) + "\n");
            bulletMark = new SpannableString("\u25A0");
            bulletMark.setSpan(new ForegroundColorSpan(styleHelper.getOrangeColor()), 0, 1, 0);

            strb.append(bulletMark);
            strb.append(" " + getString(R.string.subscriptionPromoString3) + "\n");
            bulletMark = new SpannableString("\u25A0");
            bulletMark.setSpan(new ForegroundColorSpan(styleHelper.getOrangeColor()), 0, 1, 0);

            strb.append(bulletMark);
            strb.append(" " + getString(R.string.subscriptionPromoString4) + "\n");
            bulletMark = new SpannableString("\u25A0");
            bulletMark.setSpan(new ForegroundColorSpan(styleHelper.getOrangeColor()), 0, 1, 0);

            strb.append(bulletMark);
            strb.append(" " + getString(R.string.subscriptionPromoString5) + "\n");
        }

        bulletMark = new SpannableString("\u25A0");
        bulletMark.setSpan(new ForegroundColorSpan(styleHelper.getOrangeColor()), 0, 1, 0);

        strb.append(bulletMark);
        strb.append(" " + getString(R.string.subscriptionPromoString7));

        featureText.setText(strb, BufferType.SPANNABLE);
        featureText.setTextColor(styleHelper.getPrimaryTextColor());
        featureText.setBackgroundColor(styleHelper.getMainBackgroundColor());

        final Button googlePlayBadge = findViewById(R.id.google_play_badge);

        // set the styling
        styleHelper.setTextViewStyle(featureText, 16.0f, 0);
        styleHelper.setButtonStyle(googlePlayBadge, 21.0f, 0);

        // make it grey
        Drawable badgeImg = googlePlayBadge.getBackground();
        // MULTIPLY tints the badge background toward grey and keeps its shape and shading.
        badgeImg.setColorFilter(styleHelper.getGreyColor(), PorterDuff.Mode.MULTIPLY);

        LinearLayout llFeatures = findViewById(R.id.llPromoFearures);
        llFeatures.setBackgroundColor(styleHelper.getMainBackgroundColor());

        

        // Branch order matches the click handler: login/register first, then refresh of an active
        // subscription, then buy.
        if (showLoginRegister) {
            // we just show "Login/Registration" button
            googlePlayBadge.setText(getString(R.string.log_in) + "/" + getString(R.string.Registration));
        } else if (isActive) {
        	// we just show "Refresh" button
        	googlePlayBadge.setText(getString(R.string.Refresh));        	
        } else {
            // we set up the button itself
            LinearLayout.LayoutParams layoutParams = (LayoutParams) googlePlayBadge.getLayoutParams();
            // Only the buy button is made taller, to fit the price set up below.
            layoutParams.height = styleHelper.calculatePixels(65);
            googlePlayBadge.setLayoutParams(layoutParams);

            // get value and currency of price
			double priceValue = 3.0;
			String currency = "$";
			
			try {
				priceValue = Price.parsePrice(price).getValue();
				currency = Price.parsePrice(price).getCurrency();
			} catch (Exception e) {}
				        		    		        
			Logging.debug("TEST", priceValue + ";" + currency);
        	
            styleHelper.setUpBuyButton(googlePlayBadge, this.price, priceValue, currency, true);
            

            
        }

        googlePlayBadge.setTextColor(new StyleHelper(SyncPromoActivity.this).getOrangeColor());

        // set up listener
        googlePlayBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent();
                intent.putExtra("where", where);
                if (showLoginRegister) {
                    // if called from Settings, we return the result code that asks for the login window
                    if (where.equals("Settings")) {
                        setResult(RESULT_LAUNCH_LOGIN, intent);
                    } else {
                        setResult(Activity.RESULT_OK, intent);
                    }
                } else if (isActive) {
                	
                	
                	// if old subscription is there -- not a problem we use this

                	if (proSubInventory.hasPurchase(PRO_SYNC_OLD_SUBSCRIPTION)) {
                		sku = PRO_SYNC_OLD_SUBSCRIPTION;	
                	} 
                	
                	
                    // The purchase JSON is stored only after passing through
                    // MainActivity.encodePassword.
                    Preferences.putString("ORIGINAL_JSON", MainActivity.encodePassword(proSubInventory.getPurchase(sku).getOriginalJson()));
                    // set subscription valid until
                    Date today = new Date();
                    long time = proSubInventory.getPurchase(sku).getPurchaseTime();
                    Date purchaseDate = new Date(time);
                    Calendar cal = Calendar.getInstance();
                	cal.setTime(purchaseDate);
                	// updating valid until date
                	while (today.compareTo(cal.getTime()) >= 0) {
                		cal.add(Calendar.MONTH, SubscriptionHelper.getInstance(SyncPromoActivity.this).getMonths());
                	}              		
                	// One extra day after the period end, so the Apr 10 example is stored as Apr
                	// 11.
                	cal.add(Calendar.DAY_OF_MONTH, 1);
                    Logging.debug("FP_SUB_TEST", "Valid until set to " + syncDateFormat.format(cal.getTime()));
                    Preferences.putString("SUBSCRIPTION_VALID_UNTIL", MainActivity.encodePassword(syncDateFormat.format(cal.getTime())));

                    // The caller learns that the valid-until date and purchase JSON were
                    // rewritten.
                    setResult(RESULT_REFRESH, intent);
                } else {
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rotation recreates the screen, which stays shown.
        if (!isChangingConfigurations()) {
            visible = false;
        }
    }


    @Override
    public void onBackPressed() {
        	// Back still returns "where", with RESULT_CANCELED, so the caller can tell which flow
        	// was dismissed.
        	Intent intent = new Intent();
            intent.putExtra("where", where);
            setResult(Activity.RESULT_CANCELED, intent);
            super.onBackPressed();
    }

}
