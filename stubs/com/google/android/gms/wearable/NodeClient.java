// Stand-in for the Wearable data layer's NodeClient (see Wearable): the watches connected now.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class NodeClient {

	public Task<List<Node>> getConnectedNodes() {
		synchronized (Wearable.connectedNodes) {
			return Tasks.forResult((List<Node>) new ArrayList<Node>(Wearable.connectedNodes));
		}
	}
}
