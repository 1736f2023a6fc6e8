// Stand-in for Google Drive's DriveId (play-services-drive is not served): names one local file.
package com.google.android.gms.drive;

import java.io.File;

public class DriveId {

	private final File file;

	DriveId(File file) {
		this.file = file;
	}

	public DriveFile asDriveFile() {
		return new DriveFile(file);
	}
}
