package com.fp.inappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/** Test code only: the Play account holds the subscriptions a test gives it. */
public class PlayTestAccount {

	public static void subscribe(String sku, long purchaseTime) throws JSONException {
		IabHelper.ownedPurchases.add(new Purchase(new JSONObject().put("productId", sku)
				.put("orderId", "GPA.TEST-" + sku).put("purchaseTime", purchaseTime).toString()));
	}

	public static void clear() {
		IabHelper.ownedPurchases.clear();
	}
}
