// Stand-in for the Wearable data layer's DataItem (see Wearable): a stored path and its data.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {

	private final Uri uri;
	final DataMap dataMap;

	DataItem(Uri uri, DataMap dataMap) {
		this.uri = uri;
		this.dataMap = dataMap;
	}

	public Uri getUri() {
		return uri;
	}

	@Override
	public String toString() {
		return "DataItem{" + uri + "}";
	}
}
