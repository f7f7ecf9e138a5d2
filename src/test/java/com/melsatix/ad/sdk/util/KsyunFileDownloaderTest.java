/*
 * Checks how the downloader reports DownloadManager outcomes. A shadow replaces Robolectric's
 * DownloadManager query so that the size columns can also be read through getInt. Each test starts
 * a download, sets the final status and byte counts on the newest enqueued request, sends the
 * completion broadcast, and compares the callbacks, recorded as strings in the order they came. A
 * destination file that already exists means success is reported without enqueuing anything.
 */
package com.melsatix.ad.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KsyunFileDownloaderTest.AndroidCursorDownloadManager.class)
public class KsyunFileDownloaderTest {

    /**
     * Robolectric's DownloadManager cursor answers getInt for the status alone; Android's answers
     * it for the sizes too. This one does, from Robolectric's own rows.
     */
    @Implements(DownloadManager.class)
    public static class AndroidCursorDownloadManager extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // Rows come from Robolectric's own bookkeeping, so the status and sizes a test sets on
            // a request's shadow reach this copy.
            Cursor rows = super.query(query);
            // MatrixCursor stores plain objects and converts them when read, so getInt and getLong
            // both work on every column. Only these three columns exist, so getColumnIndex gives
            // -1 for any other column.
            MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_STATUS,
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
            while (rows.moveToNext()) {
                cursor.addRow(new Object[] {rows.getInt(rows.getColumnIndex(DownloadManager.COLUMN_STATUS)),
                        rows.getLong(rows.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)),
                        rows.getLong(rows.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))});
            }
            // The source cursor is closed once its rows are copied; the returned copy holds all
            // the rows it needs.
            rows.close();
            return cursor;
        }
    }

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per test method, so every test starts with an empty list.
     */
    private final List<String> reported = new ArrayList<>();

    private final KsyunFileDownloadStatus recorder = new KsyunFileDownloadStatus() {
        @Override
        public void downloadProgress(int progress) {
            // Progress is recorded as text such as "25%", so one list comparison checks both the
            // values and their order against the other events.
            reported.add(progress + "%");
        }

        @Override
        public void onDownloadPause() {
            reported.add("paused");
        }

        @Override
        public void onDownloadPending() {
            reported.add("pending");
        }

        @Override
        public void onDownloadRunning() {
            reported.add("running");
        }

        @Override
        public void onDownloadSuccessful() {
            reported.add("successful");
        }

        @Override
        public void onDownloadFailed() {
            reported.add("failed");
        }
    };

    /**
     * Shadow of the DownloadManager that the application context hands out; the tests read its
     * enqueued requests from it.
     */
    private final ShadowDownloadManager manager = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));

    private void download(String dest) {
        KsyunFileDownloader.getInstance().downloadPlugin(context, "http://localhost/plugin.apk", "plugin.apk", dest, recorder);
    }

    /**
     * Starts a download, lets the DownloadManager end it with the status and bytes, and returns
     * what the downloader reported once the completion broadcast came.
     */
    private List<String> download(int status, long bytesSoFar, long totalSize) {
        download(new File(context.getCacheDir(), "plugins/plugin.apk").getPath());
        // Robolectric's DownloadManager numbers its requests from 0.
        DownloadManager.Request request = manager.getRequest(manager.getRequestCount() - 1);
        // These values are what the query shadow copies into its cursor, so they are what the
        // downloader reads after the broadcast.
        shadowOf(request).setStatus(status);
        shadowOf(request).setBytesSoFar(bytesSoFar);
        shadowOf(request).setTotalSize(totalSize);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Broadcast receivers run on the main looper, so the broadcast reaches them only once it
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
        return reported;
    }

    @Test
    public void completedDownloadReportsFullProgressAndSuccess() {
        // 2048 of 2048 bytes gives 100%, reported before success.
        assertEquals(List.of("100%", "successful"), download(DownloadManager.STATUS_SUCCESSFUL, 2048, 2048));
    }

    @Test
    public void failedDownloadReportsFailure() {
        // 512 of 2048 bytes is 512 * 100 / 2048 = 25%; progress is still reported before the
        // failure.
        assertEquals(List.of("25%", "failed"), download(DownloadManager.STATUS_FAILED, 512, 2048));
    }

    @Test
    public void fileAlreadyThereReportsSuccessOnceAndDownloadsNothing() throws Exception {
        File dest = new File(context.getCacheDir(), "plugin.apk");
        // The file must not exist beforehand, or the test would not show that the downloader found
        // it there.
        assertTrue(dest.createNewFile());

        download(dest.getPath());
        // Lets any posted callbacks run, so a second success or a late event would show up in the
        // list.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("successful"), reported);
        // Zero requests means nothing was enqueued with the DownloadManager.
        assertEquals(0, manager.getRequestCount());
    }
}
