// Stand-in for Google Drive's DriveFile (play-services-drive is not served): one file of the local app folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class DriveFile implements DriveResource {

	public static final int MODE_READ_ONLY = 268435456;

	private final File file;

	DriveFile(File file) {
		this.file = file;
	}

	public interface DownloadProgressListener {
		void onProgress(long bytesDownloaded, long bytesExpected);
	}

	/** Opens the file for reading (the only mode asked for). */
	public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode,
			DownloadProgressListener listener) {
		// Mode and listener are ignored and the contents always read the local file, unlike Drive,
		// where MODE_WRITE_ONLY opens contents for writing.
		DriveContents opened = null;
		Status status = Status.RESULT_SUCCESS;
		try {
			opened = new DriveContents(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			status = new Status(CommonStatusCodes.INTERNAL_ERROR, e.toString());
		}
		final DriveContents contents = opened;
		final Status result = status;
		return PendingResults.immediatePendingResult(new DriveApi.DriveContentsResult() {
			public Status getStatus() {
				return result;
			}

			public DriveContents getDriveContents() {
				return contents;
			}
		});
	}

	public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
		final Metadata metadata = new Metadata(file);
		return PendingResults.immediatePendingResult(new MetadataResult() {
			public Status getStatus() {
				return Status.RESULT_SUCCESS;
			}

			public Metadata getMetadata() {
				return metadata;
			}
		});
	}
}
