// Stand-in for Google Drive's DriveContents (play-services-drive is not served): new contents are
// kept in memory until a file is created from them; opened contents read the local file.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {

	private final InputStream input;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	DriveContents(InputStream input) {
		this.input = input;
	}

	public OutputStream getOutputStream() {
		return output;
	}

	public InputStream getInputStream() {
		return input;
	}

	byte[] getWrittenBytes() {
		return output.toByteArray();
	}

	/** Closes the contents without saving anything. */
	public void discard(GoogleApiClient client) {
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
			}
		}
	}
}
