// Stand-in for OpenIAB's OpenIabHelper: no appstore is installed here, so it answers unpaid.
// Setup succeeds with no connected appstore, queries give the catalog's details and the account's
// purchases (none), purchase flows fail; results reach their listeners on the main thread.
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fp.inappbilling.util.BillingCatalog;

import org.json.JSONException;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OpenIabHelper {

	public static final int SETUP_RESULT_NOT_STARTED = -1;
	public static final int SETUP_RESULT_SUCCESSFUL = 0;
	public static final int SETUP_DISPOSED = 2;
	public static final int SETUP_IN_PROGRESS = 3;

	/** The purchases of the store account. The stand-in never adds one; test code of this package may. */
	static final List<Purchase> ownedPurchases = new ArrayList<Purchase>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int setupState = SETUP_RESULT_NOT_STARTED;

	/** The store keys and verify settings would check the appstores' signatures; no appstore signs anything here. */
	public static class Options {

		public static class Builder {

			public Builder addStoreKeys(Map<String, String> keys) {
				return this;
			}

			public Builder setVerifyMode(int mode) {
				return this;
			}

			public Builder setStoreSearchStrategy(int strategy) {
				return this;
			}

			public Options build() {
				return new Options();
			}
		}
	}

	public OpenIabHelper(Context context, Options options) {
	}

	/** No appstore is installed on this device. */
	public String getConnectedAppstoreName() {
		return null;
	}

	public int getSetupState() {
		return setupState;
	}

	public void startSetup(final IabHelper.OnIabSetupFinishedListener listener) {
		setupState = SETUP_IN_PROGRESS;
		deliver(new Runnable() {
			public void run() {
				setupState = SETUP_RESULT_SUCCESSFUL;
				listener.onIabSetupFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener) {
		queryInventoryAsync(true, null, listener);
	}

	/** The account's purchases and, when querySkuDetails, the catalog details of them and of moreSkus. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final IabHelper.QueryInventoryFinishedListener listener) {
		deliver(new Runnable() {
			public void run() {
				Inventory inventory = new Inventory();
				List<String> skus = new ArrayList<String>();
				for (Purchase purchase : ownedPurchases) {
					inventory.addPurchase(purchase);
					skus.add(purchase.getSku());
				}
				if (moreSkus != null) {
					skus.addAll(moreSkus);
				}
				if (querySkuDetails) {
					try {
						Map<String, String> catalog = BillingCatalog.getDetails();
						for (String sku : skus) {
							if (catalog.containsKey(sku)) {
								inventory.addSkuDetails(new SkuDetails(catalog.get(sku)));
							}
						}
					} catch (IOException | JSONException e) {
						listener.onQueryInventoryFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
								"Error refreshing inventory (querying prices of items): " + e), null);
						return;
					}
				}
				listener.onQueryInventoryFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	/** No appstore to pay in: the flow fails at once. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
		listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
				"No appstore connected, cannot buy " + sku), null);
	}

	/** Uses up an owned product, so the account no longer holds it. */
	public void consumeAsync(final Purchase purchase, final IabHelper.OnConsumeFinishedListener listener) {
		deliver(new Runnable() {
			public void run() {
				if (purchase != null && ownedPurchases.remove(purchase)) {
					listener.onConsumeFinished(purchase, new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK,
							"Successful consume of sku " + purchase.getSku()));
				} else {
					listener.onConsumeFinished(purchase, new IabResult(IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED,
							"Item not owned"));
				}
			}
		});
	}

	/** No purchase flow was ever started, so no result is billing's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		setupState = SETUP_DISPOSED;
	}

	/** Results reach listeners on the main thread, and none after dispose. */
	private void deliver(final Runnable result) {
		handler.post(new Runnable() {
			public void run() {
				if (setupState != SETUP_DISPOSED) {
					result.run();
				}
			}
		});
	}
}
