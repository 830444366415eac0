/*
 * Callbacks that the game page raises through the bridge, one method per event, with reportPlay
 * carrying its timings and states as passed in.
 */
package com.fennora.websdk.callback;

/**
 * What the game page reports through the "ige" bridge, passed on to the ad side.
 */
public interface JsCallback {
    void reportPlay(long connectTime, long clickOffset, String leadReady, String playState, String playDuration);

    void onConnectFailed();

    void onDisconnected();

    void onQuit();

    void onProgress();

    void onTrailEnd();
}
