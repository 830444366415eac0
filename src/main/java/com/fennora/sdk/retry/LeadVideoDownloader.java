/*
 * Singleton download queue with a separate worker thread, LeadVideoDownloader, whose fetches run
 * in parallel with the other queues.
 */
package com.fennora.sdk.retry;

/**
 * Download queue for lead videos of game offers; works as DownloadManager.
 */
public class LeadVideoDownloader extends DownloadManager {
    private static LeadVideoDownloader instance;

    private LeadVideoDownloader() {
        super("LeadVideoDownloader");
    }

    public static synchronized LeadVideoDownloader getInstance() {
        if (instance == null) {
            instance = new LeadVideoDownloader();
        }
        return instance;
    }
}
