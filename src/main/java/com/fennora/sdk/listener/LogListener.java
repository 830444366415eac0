/*
 * Hosts get each error as a tag and message pair.
 */
package com.fennora.sdk.listener;

/**
 * Receives the error logs of the SDK (SenLogger.e).
 */
public interface LogListener {
    void onErrorCallback(String tag, String message);
}
