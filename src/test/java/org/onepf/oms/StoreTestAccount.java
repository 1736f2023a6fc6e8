package org.onepf.oms;

import org.json.JSONException;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Purchase;

import java.lang.reflect.Field;

/** Test code only: the OpenIAB store account owns what a test gives it, and pays when a test says so. */
public class StoreTestAccount {

	public static void own(String sku) throws JSONException {
		OpenIabHelper.ownedPurchases.add(new Purchase("{\"productId\":\"" + sku + "\"}"));
	}

	/** The store answers the purchase flow that screen's listener (its field of that name) waits on: paid. */
	public static void pay(Object screen, String listenerField, String sku) throws Exception {
		own(sku);
		Field field = screen.getClass().getDeclaredField(listenerField);
		field.setAccessible(true);
		((IabHelper.OnIabPurchaseFinishedListener) field.get(screen)).onIabPurchaseFinished(
				new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Purchase successful."),
				new Purchase("{\"productId\":\"" + sku + "\"}"));
	}

	public static void clear() {
		OpenIabHelper.ownedPurchases.clear();
	}
}
