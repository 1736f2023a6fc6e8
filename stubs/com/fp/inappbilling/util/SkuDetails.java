// Stand-in for the Play in-app billing helper's SkuDetails: one product of the catalog.
package com.fp.inappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

	private final String sku;
	private final String price;

	SkuDetails(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		sku = object.getString("productId");
		price = object.getString("price");
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
