// Stand-in for Google Drive's DriveFolder (play-services-drive is not served): a local folder whose
// files are the Drive files; each created file is a new one, as on Drive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class DriveFolder {

	private final File dir;

	DriveFolder(File dir) {
		this.dir = dir;
	}

	public interface DriveFileResult extends Result {
		DriveFile getDriveFile();
	}

	public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
			DriveContents contents) {
		DriveFile created = null;
		Status status = Status.RESULT_SUCCESS;
		try {
			dir.mkdirs();
			// The file gets a fresh temporary name ending in -title, so each call makes a new
			// file, even for a repeated title; Drive keeps the title as metadata instead.
			File file = File.createTempFile("drive", "-" + changeSet.getTitle(), dir);
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(contents.getWrittenBytes());
			} finally {
				out.close();
			}
			created = new DriveFile(file);
		} catch (IOException e) {
			status = new Status(CommonStatusCodes.INTERNAL_ERROR, e.toString());
		}
		final DriveFile driveFile = created;
		final Status result = status;
		return PendingResults.immediatePendingResult(new DriveFileResult() {
			public Status getStatus() {
				return result;
			}

			public DriveFile getDriveFile() {
				return driveFile;
			}
		});
	}

	/** The folder's files, the newest first. */
	public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client) {
		File[] files = dir.listFiles();
		List<File> children = files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
		// Newest-first order is this stub's own; Drive's listChildren promises no order.
		children.sort(new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		final MetadataBuffer buffer = new MetadataBuffer();
		for (File child : children) {
			buffer.add(new Metadata(child));
		}
		return PendingResults.immediatePendingResult(new DriveApi.MetadataBufferResult() {
			public Status getStatus() {
				return Status.RESULT_SUCCESS;
			}

			public MetadataBuffer getMetadataBuffer() {
				return buffer;
			}
		});
	}
}
