/*
 * Callbacks for a plugin download: progress updates, plus one call for each state the download
 * enters.
 */
package com.melsatix.ad.sdk.util;

/**
 * What KsyunFileDownloader reports of a plugin download; the caller hands it in.
 */
public interface KsyunFileDownloadStatus {

    void downloadProgress(int progress);

    void onDownloadPause();

    void onDownloadPending();

    void onDownloadRunning();

    void onDownloadSuccessful();

    void onDownloadFailed();
}
