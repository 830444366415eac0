/*
 * Lists the callbacks a video page may call, each marked @JavascriptInterface so the WebView
 * exposes it to page script. Every body is empty, so a subclass overrides only the calls it
 * handles.
 */
package com.fennora.sdk.sen.video;

import android.webkit.JavascriptInterface;

public class VideoJsInterfaceBase {
    @JavascriptInterface
    public void onInit(String playMode) {}

    @JavascriptInterface
    public void onStart(String callback) {}

    @JavascriptInterface
    public void onStop() {}

    @JavascriptInterface
    public void onError() {}

    @JavascriptInterface
    public void onProgress(int progress, int remaining) {}

    @JavascriptInterface
    public void doCloseAction() {}

    @JavascriptInterface
    public void doDownloadAction() {}

    @JavascriptInterface
    public void doEvent(String eventJson) {}

    @JavascriptInterface
    public void doLog(String msg) {
    }
}
