package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.List;

/** The tests' side of the Wearable stand-in: connects a watch and reads the queries it was handed. */
public class Watch {

	public static void reset() {
		Wearable.dataItems.clear();
		Wearable.connectedNodes.clear();
	}

	public static void connect(final String id) {
		Wearable.connectedNodes.add(new Node() {
			@Override
			public String getId() {
				return id;
			}
		});
	}

	/** The last settings the watch was sent. */
	public static DataMap settings() {
		return Wearable.dataItems.get("/settings").dataMap;
	}

	/** The queries of every /transfer_ item, under the key "q" that QuerySendHelper uses. */
	public static List<String> queries() {
		List<String> queries = new ArrayList<String>();
		for (DataItem item : Wearable.dataItems.values()) {
			if (item.getUri().getPath().startsWith("/transfer_")) {
				queries.addAll(item.dataMap.getStringArrayList("q"));
			}
		}
		return queries;
	}
}
