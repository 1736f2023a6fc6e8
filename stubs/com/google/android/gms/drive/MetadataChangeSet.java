// Stand-in for Google Drive's MetadataChangeSet (play-services-drive is not served): a new file's title and type.
package com.google.android.gms.drive;

public class MetadataChangeSet {

	private final String title;

	MetadataChangeSet(String title) {
		this.title = title;
	}

	String getTitle() {
		return title;
	}

	public static class Builder {

		private String title = "";

		/** A local file has no MIME type to keep. */
		public Builder setMimeType(String mimeType) {
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public MetadataChangeSet build() {
			return new MetadataChangeSet(title);
		}
	}
}
