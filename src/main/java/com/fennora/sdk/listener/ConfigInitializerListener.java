/*
 * Init reports success with the config source, failure, or a slow start.
 */
package com.fennora.sdk.listener;

/**
 * SDK init Callback Interface
 */
public interface ConfigInitializerListener {
    void onInitSuccess(boolean isCachedConfig);

    void onInitFailed(String message);

    void onStillInProgressAfter15Secs();
}
