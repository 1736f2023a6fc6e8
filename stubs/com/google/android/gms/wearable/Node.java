// Stand-in for the Wearable data layer's Node (see Wearable): a connected watch.
package com.google.android.gms.wearable;

public interface Node {

	String getId();
}
