// Stand-in for Google Drive's MetadataBuffer (play-services-drive is not served): a listing's entries.
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetadataBuffer implements Iterable<Metadata> {

	private final List<Metadata> entries = new ArrayList<Metadata>();

	void add(Metadata metadata) {
		entries.add(metadata);
	}

	public Iterator<Metadata> iterator() {
		return entries.iterator();
	}

	public void release() {
		entries.clear();
	}
}
