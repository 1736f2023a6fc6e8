// Stand-in for the Wearable data layer's DataClient (see Wearable): putDataItem keeps the item
// under its path, replacing the one before it.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DataClient {

	public Task<DataItem> putDataItem(PutDataRequest request) {
		DataItem item = new DataItem(request.getUri(), request.dataMap);
		synchronized (Wearable.dataItems) {
			Wearable.dataItems.put(request.getUri().getPath(), item);
		}
		return Tasks.forResult(item);
	}
}
