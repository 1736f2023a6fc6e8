package com.lannera.point;

import java.util.HashMap;
import java.util.Map;

/**
 * The public keys of the app stores the store screens connect to, by store name.
 */
public class SKUHelper {

	/** Store name -> its public key (a placeholder, as SubscriptionHelper's). */
	public static final Map<String, String> STORE_KEYS_MAP = new HashMap<String, String>();

	static {
		STORE_KEYS_MAP.put("com.google.play", "YOUR_BASE64_PUBLIC_KEY");
	}
}
