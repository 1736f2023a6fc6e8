// Stand-in for the Wearable data layer's DataMap (see Wearable): typed values under keys.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the Wearable DataMap, this stub reads back only booleans and string lists.
 */
public class DataMap {

	private final Map<String, Object> values = new HashMap<String, Object>();

	public void putBoolean(String key, boolean value) {
		values.put(key, value);
	}

	public void putLong(String key, long value) {
		values.put(key, value);
	}

	public void putFloat(String key, float value) {
		values.put(key, value);
	}

	public void putString(String key, String value) {
		values.put(key, value);
	}

	public void putStringArrayList(String key, ArrayList<String> value) {
		values.put(key, new ArrayList<String>(value));
	}

	public boolean getBoolean(String key) {
		return Boolean.TRUE.equals(values.get(key));
	}

	@SuppressWarnings("unchecked")
	public ArrayList<String> getStringArrayList(String key) {
		return (ArrayList<String>) values.get(key);
	}
}
