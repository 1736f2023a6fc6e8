// Stand-in for the Wearable data layer of Play services (com.google.android.gms.wearable), which
// needs the Play services app and a paired watch. The data layer lives in this process: it keeps
// the data items it is given and reports no connected watch unless a test connects one.
package com.google.android.gms.wearable;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Wearable {

	static final Map<String, DataItem> dataItems = new LinkedHashMap<String, DataItem>();
	static final List<Node> connectedNodes = new ArrayList<Node>();

	public static DataClient getDataClient(Context context) {
		return new DataClient();
	}

	public static NodeClient getNodeClient(Context context) {
		return new NodeClient();
	}
}
