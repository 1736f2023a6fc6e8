// Stand-in for Google Drive's DriveResource (play-services-drive is not served): a file's metadata lookup.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface DriveResource {

	PendingResult<MetadataResult> getMetadata(GoogleApiClient client);

	interface MetadataResult extends Result {
		Metadata getMetadata();
	}
}
