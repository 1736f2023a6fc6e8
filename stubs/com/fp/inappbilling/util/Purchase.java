// Stand-in for the Play in-app billing helper's Purchase: an owned product as the store reports it.
package com.fp.inappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	private final String sku;
	private final String orderId;
	private final long purchaseTime;
	private final String originalJson;

	/** Only test code of this package makes one: the stand-in itself answers unpaid. */
	Purchase(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		sku = object.getString("productId");
		orderId = object.optString("orderId");
		purchaseTime = object.optLong("purchaseTime");
		originalJson = json;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getOriginalJson() {
		return originalJson;
	}
}
