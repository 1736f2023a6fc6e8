// Stand-in for Google Drive's Metadata (play-services-drive is not served): read from the local file.
package com.google.android.gms.drive;

import java.io.File;
import java.util.Date;

public class Metadata {

	private final File file;

	Metadata(File file) {
		this.file = file;
	}

	public DriveId getDriveId() {
		return new DriveId(file);
	}

	public Date getModifiedDate() {
		return new Date(file.lastModified());
	}
}
