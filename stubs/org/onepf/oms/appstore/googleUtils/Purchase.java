// Stand-in for OpenIAB's googleUtils.Purchase: an owned product as the store reports it.
package org.onepf.oms.appstore.googleUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	private final String sku;

	public Purchase(String json) throws JSONException {
		sku = new JSONObject(json).getString("productId");
	}

	public String getSku() {
		return sku;
	}
}
