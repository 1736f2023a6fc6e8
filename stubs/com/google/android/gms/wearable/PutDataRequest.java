// Stand-in for the Wearable data layer's PutDataRequest (see Wearable): what putDataItem stores.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest {

	private final Uri uri;
	final DataMap dataMap;

	PutDataRequest(String path, DataMap dataMap) {
		this.uri = new Uri.Builder().scheme("wear").authority("local").path(path).build();
		this.dataMap = dataMap;
	}

	public Uri getUri() {
		return uri;
	}

	/** Items here are always delivered at once. */
	public PutDataRequest setUrgent() {
		return this;
	}
}
