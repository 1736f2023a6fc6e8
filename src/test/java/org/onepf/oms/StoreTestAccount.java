package org.onepf.oms;

import org.json.JSONException;
import org.onepf.oms.appstore.googleUtils.Purchase;

/** Test code only: the OpenIAB store account owns what a test gives it. */
public class StoreTestAccount {

	public static void own(String sku) throws JSONException {
		OpenIabHelper.ownedPurchases.add(new Purchase("{\"productId\":\"" + sku + "\"}"));
	}

	public static void clear() {
		OpenIabHelper.ownedPurchases.clear();
	}
}
