/*
 * DownloadManager reads getTimeout() for each attempt and calls retry() after each failure.
 */
package com.fennora.sdk.retry;

/**
 * Timeout and retry rule of one download.
 */
public interface RetryPolicy {
    int getTimeout();

    /**
     * Called before a new attempt; throws RetryException when no attempt is left.
     */
    void retry();
}
