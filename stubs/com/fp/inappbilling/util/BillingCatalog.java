// Stand-in for the store's product catalog behind both billing clients (Play billing and OpenIAB):
// reads billing-catalog.json from the class path, one SKU details object per product.
package com.fp.inappbilling.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class BillingCatalog {

	private static Map<String, String> details;

	private BillingCatalog() {
	}

	/** The SKU details JSON of each product, by SKU. */
	public static synchronized Map<String, String> getDetails() throws IOException, JSONException {
		if (details == null) {
			InputStream in = BillingCatalog.class.getClassLoader().getResourceAsStream("billing-catalog.json");
			if (in == null) {
				throw new IOException("billing-catalog.json is not on the class path");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			JSONArray products = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < products.length(); i++) {
				JSONObject product = products.getJSONObject(i);
				map.put(product.getString("productId"), product.toString());
			}
			details = map;
		}
		return details;
	}
}
