/*
 * Downloads one file through the system DownloadManager and reports its state to a
 * KsyunFileDownloadStatus callback. A single shared instance keeps the id of the latest enqueued
 * download, its callback and the DownloadManager. It also registers one receiver for
 * download-complete broadcasts on the application context. When that broadcast arrives,
 * checkStatus queries the stored id and reports progress and status. If the destination path
 * already exists, nothing is downloaded and success is reported at once.
 */
package com.melsatix.ad.sdk.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * 插件包下载管理器
 */

public class KsyunFileDownloader {

    private static KsyunFileDownloader instance = new KsyunFileDownloader();
    private static final String TAG = KsyunFileDownloader.class.getSimpleName();
    /**
     * Overwritten by every enqueue, so the receiver only ever checks the most recent download.
     */
    private long downloadId;
    private DownloadManager downloadManager;
    private KsyunFileDownloadStatus downloadStatus;
    /**
     * Application context the receiver was registered on. It is null until the first enqueue gets
     * past registration, and it keeps the receiver from being registered more than once per
     * context.
     */
    private Context receiverContext;

    private KsyunFileDownloader() {

    }

    /**
     * @return 返回实例
     */
    public static KsyunFileDownloader getInstance() {
        return instance;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
             // Ignores which download the broadcast names and always queries the last stored id
             // with the last stored callback.
             checkStatus(downloadId, downloadStatus);
        }
    };

    /**
     * 下载插件包
     * @param context 上下文
     * @param downloadPluginUrl 下载地址
     * @param downloadPluginFileName 下载文件名
     * @param downloadPluginDestPath 保存目录
     * @param ksyunFileDownloadStatus  回调
     */
    public void downloadPlugin(Context context, String downloadPluginUrl,String downloadPluginFileName,
                               String downloadPluginDestPath, KsyunFileDownloadStatus ksyunFileDownloadStatus){
        Log.d(TAG, "downloadPluginUrl: " + downloadPluginUrl);
        Log.d(TAG, "downloadPluginDestPath: " + downloadPluginDestPath);
        Log.d(TAG, "downloadPluginFileName: " + downloadPluginFileName);
        File destDirFile = new File(downloadPluginDestPath);
        // Any existing file or directory at the path counts as done; its size and content are not
        // checked.
        if (destDirFile.exists())
        {
            Log.d(TAG, downloadPluginFileName + "已存在");
            ksyunFileDownloadStatus.onDownloadSuccessful();
            return;
        }
        try {

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadPluginUrl));
            request.setAllowedOverRoaming(false);

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);

            request.setDestinationUri(Uri.fromFile(destDirFile));
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The id and the callback are set only if enqueue returns, so an exception here leaves
            // the previous id and callback in place.
            downloadId = downloadManager.enqueue(request);

            downloadStatus = ksyunFileDownloadStatus;
            // One receiver for the app, however many downloads are asked for.
            Context appContext = context.getApplicationContext();
            // Compares references: later calls return the same application context object, so the
            // receiver is registered once rather than once per download.
            if (receiverContext != appContext) {
                appContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                receiverContext = appContext;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in parsing the URL, enqueueing or registering is reported to the
            // callback as a failed download rather than thrown.
            ksyunFileDownloadStatus.onDownloadFailed();
        }
    }




    private void checkStatus(long downloadId, KsyunFileDownloadStatus ksyunFileDownloadStatus) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        // With no row for the id nothing is reported, and the cursor is still closed below.
        if (c.moveToFirst()) {
            long downedSize = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long totalSize = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

            if(totalSize != 0)
            {
                // Multiplies before dividing so integer division does not round small fractions
                // down to zero: 512 of 2048 bytes gives 51200 / 2048 = 25. The zero check above
                // skips the report instead of dividing by zero.
                ksyunFileDownloadStatus.downloadProgress((int) (downedSize * 100 / totalSize));
            }

            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            Log.i(TAG, " checkStatus status = " + status);
            // Statuses other than these five produce no status callback.
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    ksyunFileDownloadStatus.onDownloadPause();
                    break;
                case DownloadManager.STATUS_PENDING:
                    ksyunFileDownloadStatus.onDownloadPending();
                    break;
                case DownloadManager.STATUS_RUNNING:
                    ksyunFileDownloadStatus.onDownloadRunning();
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    ksyunFileDownloadStatus.onDownloadSuccessful();
                    break;
                case DownloadManager.STATUS_FAILED:
                    ksyunFileDownloadStatus.onDownloadFailed();
                    break;
            }


        }
        c.close();
    }
}
