/*
 * Holds one download's settings for a DownloadManager queue, plus the two stop flags the queue
 * sets; the setters return this, so a task can be built in one chain before enqueue.
 */
package com.fennora.sdk.retry;

import android.net.Uri;

/**
 * One file to fetch: source URL, destination file path (Uri.toString() is the path), priority,
 * retry rule, listener and caller data.
 */
public class DownloadTask {

    public enum DownloadPriority {
        HIGH,
        NORMAL
    }

    /**
     * Must be set, like the destination: download() and fetch() call toString() on both.
     */
    private final Uri sourceUri;
    private Uri destinationUri;
    private RetryPolicy retryPolicy;
    /**
     * Caller data carried with the task; DownloadManager never reads it.
     */
    private Object data;
    /**
     * NORMAL unless set, so such a task queues behind all HIGH ones.
     */
    private DownloadPriority priority = DownloadPriority.NORMAL;
    private DownloadListener downloadListener;

    /**
     * Set by pauseAll / cancelAll while the task is queued or running.
     */
    volatile boolean paused;
    /**
     * Both flags are volatile because pauseAll and cancelAll write them on the caller's thread
     * while the worker polls them between reads.
     */
    volatile boolean cancelled;

    public DownloadTask(Uri source) {
        this.sourceUri = source;
    }

    public DownloadTask setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadTask setData(Object data) {
        this.data = data;
        return this;
    }

    public DownloadTask setDestinationUri(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    public DownloadTask setPriority(DownloadPriority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadTask setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        return this;
    }

    public Object getData() {
        return data;
    }

    public Uri getDestinationUri() {
        return destinationUri;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public DownloadPriority getPriority() {
        return priority;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }
}
