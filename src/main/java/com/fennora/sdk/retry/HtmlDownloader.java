/*
 * Singleton download queue with its own worker thread named HtmlDownloader, so page and image
 * fetches run beside the other queues.
 */
package com.fennora.sdk.retry;

/**
 * Download queue for pages and images: play-icon and coin pages, endcards, covers, the player page; works as DownloadManager.
 */
public class HtmlDownloader extends DownloadManager {
    private static HtmlDownloader instance;

    private HtmlDownloader() {
        super("HtmlDownloader");
    }

    public static synchronized HtmlDownloader getInstance() {
        if (instance == null) {
            instance = new HtmlDownloader();
        }
        return instance;
    }
}
