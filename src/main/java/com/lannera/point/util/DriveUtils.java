/*
 * Copies the app's local database file to and from the Drive app folder through blocking
 * GoogleApiClient calls. upload syncs, streams the file at DBAdapter.DATABASE_NAME into new Drive
 * contents with Okio, and creates an fp.db entry in the app folder only when both the copy and the
 * sink close succeed. download syncs, opens the first child of the app folder, reads its modified
 * date and overwrites the same local file, then reports the outcome as a DownloadResult. Both
 * methods wait on each PendingResult with await(), so the client must already be connected and
 * calls must come from a worker thread.
 */
package com.lannera.point.util;

import android.content.Context;

import com.lannera.point.DBAdapter;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class DriveUtils {

    /**
     * Returns true when the whole database was copied into the new contents and the sink closed
     * cleanly. The flag is settled before createFile runs, so it does not reflect the createFile
     * outcome. Each call creates another fp.db file, and this method neither replaces nor deletes
     * earlier copies.
     */
    public static boolean upload(Context context, GoogleApiClient googleApiClient) {
        // Pulls remote changes before touching the app folder; the sync status is not checked, so
        // the upload goes on whatever it returns.
        Drive.DriveApi.requestSync(googleApiClient).await();

        DriveFolder appFolder = Drive.DriveApi.getAppFolder(googleApiClient);

        MetadataChangeSet metadata = new MetadataChangeSet.Builder()
                .setMimeType("*/*")
                .setTitle("fp.db")
                .build();
        // The new contents must end either committed through createFile or released through
        // discard, and the branch after the copy picks one of the two.
        DriveApi.DriveContentsResult contentsResult = Drive.DriveApi.newDriveContents(googleApiClient).await();
        DriveContents driveContents = contentsResult.getDriveContents();

        OutputStream outputStream = driveContents.getOutputStream();
        // The same path that download overwrites.
        File dbFile = context.getDatabasePath(DBAdapter.DATABASE_NAME);

        BufferedSource source = null;
        BufferedSink sink = null;
        boolean success;
        try {
            source = Okio.buffer(Okio.source(dbFile));
            sink = Okio.buffer(Okio.sink(outputStream));

            sink.writeAll(source);
            success = true;
        } catch (IOException e) {
            success = false;
        } finally {
            // The source closes before the sink. A source close error is ignored; the sink's
            // close writes its last buffered bytes, so its error fails the upload.
            try {
                if (source != null) source.close();
            } catch (IOException e) {
            }
            try {
                if (sink != null) sink.close();
            } catch (IOException e) {
                success = false;
            }
        }
        if (success) {
            // createFile commits driveContents into a new file in the app folder; the returned
            // file handle is not used further.
            DriveFolder.DriveFileResult res = appFolder.createFile(googleApiClient, metadata, driveContents).await();
            res.getDriveFile();
        } else {
            // Releases the contents after a failed copy so they are not left open.
            driveContents.discard(googleApiClient);
        }
        return success;
    }

    /**
     * Returns NO_FILE when the app folder is empty, FAIL when the file cannot be opened or the
     * copy or the sink close throws, and SUCCESS otherwise. The local database is overwritten in
     * place, so its old contents are gone as soon as the file sink opens, even if the copy then
     * fails.
     */
    public static DownloadResult download(Context context, GoogleApiClient googleApiClient) {
        Date date = null;
        Drive.DriveApi.requestSync(googleApiClient).await();

        DriveFolder appFolder = Drive.DriveApi.getAppFolder(googleApiClient);
        DriveApi.MetadataBufferResult metadataBufferResult = appFolder.listChildren(googleApiClient).await();
        MetadataBuffer metadataBuffer = metadataBufferResult.getMetadataBuffer();
        Iterator<Metadata> iterator = metadataBuffer.iterator();
        DownloadStatus status = DownloadStatus.SUCCESS;
        // Only the first entry the listing returns is read; any further children are ignored.
        if (iterator.hasNext()) {
            Metadata metadata = iterator.next();
            DriveId driveId = metadata.getDriveId();
            DriveFile fileToRead = driveId.asDriveFile();
            DriveApi.DriveContentsResult contentsResult = fileToRead.open(googleApiClient, DriveFile.MODE_READ_ONLY, null).await();
            if (!contentsResult.getStatus().isSuccess()) {
                // The metadata buffer is released on every exit path, here before the early
                // return.
                metadataBuffer.release();
                return new DownloadResult(DownloadStatus.FAIL, null);
            }
            DriveContents driveContents = contentsResult.getDriveContents();

            //получаем дату
            DriveResource.MetadataResult metadataResult = fileToRead.getMetadata(googleApiClient).await();
            Metadata fileMetadata = metadataResult.getMetadata();
            // The date is read before the copy, so a FAIL from the copy or close still carries a
            // non-null date.
            date = fileMetadata.getModifiedDate();

            InputStream inputStream = driveContents.getInputStream();
            File dbFile = context.getDatabasePath(DBAdapter.DATABASE_NAME);

            BufferedSink sink = null;
            BufferedSource source = null;
            try {
                source = Okio.buffer(Okio.source(inputStream));
                sink = Okio.buffer(Okio.sink(dbFile));
                sink.writeAll(source);

            } catch (IOException e) {
                status = DownloadStatus.FAIL;
            } finally {
                try {
                    if (source != null) source.close();
                } catch (IOException e) {
                }
                try {
                    if (sink != null) sink.close();
                } catch (IOException e) {
                    status = DownloadStatus.FAIL;
                }
            }
            // Read-only contents are closed with discard; nothing is written back to Drive.
            driveContents.discard(googleApiClient);
            metadataBuffer.release();
        } else {
            metadataBuffer.release();
            status = DownloadStatus.NO_FILE;
        }
        return new DownloadResult(status, date);
    }

    /**
     * FAIL covers both an open failure and a copy or close error; only the open failure leaves
     * dateTime null.
     */
    public enum DownloadStatus {
        SUCCESS, FAIL, NO_FILE
    }

    /**
     * Status plus the remote file's modified date; dateTime is null for NO_FILE and when the file
     * could not be opened.
     */
    public static class DownloadResult {
        public final DownloadStatus status;
        public final Date dateTime;

        private DownloadResult(DownloadStatus status, Date dateTime){
            this.status = status;
            this.dateTime = dateTime;
        }

    }

}
