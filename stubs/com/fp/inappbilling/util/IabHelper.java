// Stand-in for the Play in-app billing helper (IabHelper): no Play store here, so it answers unpaid.
// Setup succeeds, queries give the catalog's details and the account's purchases (none), and every
// purchase flow fails.
package com.fp.inappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;

	/** The purchases of the store account. The stand-in never adds one; test code of this package may. */
	static final List<Purchase> ownedPurchases = new ArrayList<Purchase>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/** The key would check the store's signatures; no store signs anything here. */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/** Connects to the billing service; the listener hears of it on the main thread. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
				}
			}
		});
	}

	/** The account's purchases and, when querySkuDetails, the catalog details of them and of moreSkus. */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		Inventory inventory = new Inventory();
		for (Purchase purchase : ownedPurchases) {
			inventory.addPurchase(purchase);
		}
		if (querySkuDetails) {
			List<String> skus = new ArrayList<String>();
			for (Purchase purchase : ownedPurchases) {
				skus.add(purchase.getSku());
			}
			if (moreSkus != null) {
				skus.addAll(moreSkus);
			}
			try {
				Map<String, String> catalog = BillingCatalog.getDetails();
				for (String sku : skus) {
					if (catalog.containsKey(sku)) {
						inventory.addSkuDetails(new SkuDetails(catalog.get(sku)));
					}
				}
			} catch (IOException | JSONException e) {
				throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory (querying prices of items): " + e);
			}
		}
		return inventory;
	}

	/** No store to pay in: the flow fails at once. */
	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (listener != null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing unavailable, cannot buy " + sku), null);
		}
	}

	/** No purchase flow was ever started, so no result is billing's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
