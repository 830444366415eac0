/*
 * Singleton download queue named ZipDownloader; its tasks wait only for each other, not for tasks
 * on the other queues.
 */
package com.fennora.sdk.retry;

/**
 * Download queue for play-icon videos (offer type 4); works as DownloadManager.
 */
public class ZipDownloader extends DownloadManager {
    private static ZipDownloader instance;

    private ZipDownloader() {
        super("ZipDownloader");
    }

    public static synchronized ZipDownloader getInstance() {
        if (instance == null) {
            instance = new ZipDownloader();
        }
        return instance;
    }
}
