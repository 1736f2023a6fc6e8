package com.lannera.point;

import android.app.backup.BackupManager;
import android.content.Context;

/**
 * Wraps BackupManager so that a device without it fails in checkAvailable(), which callers catch.
 */
public class WrapperbackupManager {

	static {
		try {
			Class.forName("android.app.backup.BackupManager");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private final BackupManager wrappedInstance;

	/** Loading this class runs the check above. */
	public static void checkAvailable() {
	}

	public WrapperbackupManager(Context context) {
		wrappedInstance = new BackupManager(context);
	}

	/** Asks for a backup of the app's data. */
	public void dataChanged() {
		wrappedInstance.dataChanged();
	}
}
