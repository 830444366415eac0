/*
 * Callbacks a download queue makes for one task: progress as bytes arrive, then completion or
 * failure; a paused task gets neither.
 */
package com.fennora.sdk.retry;

/**
 * Result of one DownloadTask, called on the downloader's thread.
 */
public interface DownloadListener {
    void onComplete(DownloadTask task);

    /**
     * statusCode is the HTTP status, DownloadManager.ERROR_UNKNOWN for a failed transfer, or
     * DownloadManager.ERROR_CANCELLED (1008) after cancelAll.
     */
    void onFailed(DownloadTask task, int statusCode, String msg);

    void onProgress(DownloadTask task, long total, long done, int percent);
}
