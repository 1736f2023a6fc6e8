// Stand-in for OpenIAB's googleUtils.SkuDetails: one product of the catalog with its JSON.
package org.onepf.oms.appstore.googleUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

	private final String sku;
	private final String price;
	private final String json;

	public SkuDetails(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		sku = object.getString("productId");
		price = object.getString("price");
		this.json = json;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public String getJson() {
		return json;
	}
}
