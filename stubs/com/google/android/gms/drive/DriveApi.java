// Stand-in for Google Drive's DriveApi (play-services-drive is not served); Drive.DriveApi works on a local folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public interface DriveApi {

	PendingResult<Status> requestSync(GoogleApiClient client);

	DriveFolder getAppFolder(GoogleApiClient client);

	PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client);

	interface DriveContentsResult extends Result {
		DriveContents getDriveContents();
	}

	interface MetadataBufferResult extends Result {
		MetadataBuffer getMetadataBuffer();
	}
}
