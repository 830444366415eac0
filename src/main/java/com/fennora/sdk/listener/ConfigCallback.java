/*
 * Reports only a pass or fail flag, with no reason attached.
 */
package com.fennora.sdk.listener;

/**
 * Result of a config load.
 */
public interface ConfigCallback {
    void onResult(boolean success);
}
