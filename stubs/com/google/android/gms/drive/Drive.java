// Stand-in for Google Drive's Drive entry point (play-services-drive is not served): its DriveApi
// keeps the app folder as a local folder, drive_app_folder in the app's files directory.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.io.File;

public final class Drive {

	public static final DriveApi DriveApi = new DriveApi() {

		/** The local folder is always in step with itself. */
		public PendingResult<Status> requestSync(GoogleApiClient client) {
			return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
		}

		public DriveFolder getAppFolder(GoogleApiClient client) {
			return new DriveFolder(new File(client.getContext().getFilesDir(), "drive_app_folder"));
		}

		public PendingResult<DriveApi.DriveContentsResult> newDriveContents(GoogleApiClient client) {
			final DriveContents contents = new DriveContents(null);
			return PendingResults.immediatePendingResult(new DriveApi.DriveContentsResult() {
				public Status getStatus() {
					return Status.RESULT_SUCCESS;
				}

				public DriveContents getDriveContents() {
					return contents;
				}
			});
		}
	};

	private Drive() {
	}
}
