/*
 * Reports whether the H5 client update succeeded or failed.
 */
package com.fennora.websdk.callback;

/**
 * Result of the H5 client update started by WebSdkManager.init.
 */
public interface SdkCallback {
    void onSuccess();

    void onFail();
}
