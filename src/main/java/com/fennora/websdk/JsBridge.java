/*
 * Receives calls from the page's JavaScript and turns them into actions on the hosting
 * WebviewActivity and into events for an optional JsCallback listener. The three connection
 * callbacks (success, fail, disconnect) post to the UI thread, set the activity's connection
 * flags, and adjust video playback according to leadVideoFlag. Each then runs its full end-of-flow
 * handling only once the lead video has finished, or at once when leadVideoFlag is 0. The other
 * entry points forward the page's data or signals to the activity or the listener directly on the
 * calling thread.
 */
package com.fennora.websdk;

import android.webkit.JavascriptInterface;

import com.fennora.websdk.activity.WebviewActivity;
import com.fennora.websdk.callback.JsCallback;

public class JsBridge {
    /**
     * Optional. Every use is null-checked, so the bridge works with only an activity set.
     */
    private JsCallback listener;
    private WebviewActivity activity;

    public void setActivity(WebviewActivity activity) {
        this.activity = activity;
    }

    public void setListener(JsCallback listener) {
        this.listener = listener;
    }

    public JsBridge(WebviewActivity activity, JsCallback listener) {
        this.listener = listener;
        this.activity = activity;
    }

    public JsBridge() {
    }

    @JavascriptInterface
    public void doEvent(String type) {
    }

    @JavascriptInterface
    public void doLog(String msg) {
    }

    @JavascriptInterface
    public void onConnectSuccess(final String msg) {
        if (activity == null) return;
        // JavaScript interface methods are called on a WebView background thread, so activity
        // views and state are touched inside this posted Runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With leadVideoFlag 2, the activity's video-finished handling runs first, before
                // the connection flags change.
                if (activity.leadVideoFlag == 2) {
                    activity.onVideoFinished();
                }
                // After each of the three connection callbacks, exactly one of connectSuccess,
                // connectFail and disconnected is true.
                activity.connectSuccess = true;
                activity.disconnected = false;
                activity.connectFail = false;
                activity.cancelNoAdTimer();
                // Only flag 1 unmutes. Flags 0 and 2 stay muted.
                if (activity.leadVideoFlag == 1) {
                    activity.unmuteVideo();
                } else {
                    activity.muteVideo();
                }
                // 记录连接时间，随播放数据一起上报
                if (listener != null && !"igeFlag=1".equals(msg))
                    connectTime = System.currentTimeMillis();
                // Otherwise only the flags and the audio change here. For example, with flag 1 and
                // the video still playing, the steps below are skipped.
                if (activity != null && (activity.videoFinished || activity.leadVideoFlag == 0)) {
                    if (listener != null) {
                        clickOffset = activity.getClickOffset();
                        // The third argument is "0" when the lead video was ready, else "-1".
                        // connectTime keeps its earlier value, initially 0, when it was not
                        // refreshed just above.
                        listener.reportPlay(connectTime, clickOffset, activity.leadVideoReady ? "0" : "-1", activity.playState, activity.playDuration);
                    }
                    activity.hideLoadingView();
                    // Flag 1 gets no countdown.
                    if (activity.leadVideoFlag != 1) activity.startCountDownViews();
                    activity.muteVideo();
                    activity.showEndCard(true);
                    activity.markReadyTime();
                    if (activity.leadVideoFlag == 0) {
                        activity.notifyVideoPlay();
                        activity.showViewsAfterVideo();
                    }
                    activity.showCommentDelayed();
                }
            }
        });
    }

    @JavascriptInterface
    public void onConnectFail(final String msg) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For flag 2, a failure marks the video as finished, so the failure branch below
                // always runs for that flag.
                if (activity.leadVideoFlag == 2) {
                    activity.videoFinished = true;
                }
                activity.disconnected = false;
                activity.connectSuccess = false;
                activity.connectFail = true;
                activity.connectFailMsg = msg;
                activity.cancelNoAdTimer();
                // For flag 2, videoFinished is already true here, so the video is always stopped.
                if (activity.leadVideoFlag == 1 || activity.leadVideoFlag == 2) {
                    if (activity.videoFinished) activity.stopVideo();
                    else activity.playVideo();
                }
                if (activity != null && (activity.videoFinished || activity.leadVideoFlag == 0)) {
                    activity.reportPreloadError(msg);
                    // Flag 1 reaches this point only after its video has finished, and gets the
                    // oops page instead of the online video.
                    if (activity.leadVideoFlag == 0 || activity.leadVideoFlag == 2) {
                        activity.startOnlineVideo();
                    } else {
                        activity.showOopsPage();
                    }
                    // Failure and disconnect close with false. trailEnd closes with true.
                    activity.closeWithReport(false);
                }
                // Uses the same condition as the block above, so the listener hears about the
                // failure only when that flow ran.
                if (listener != null && (activity.videoFinished || activity.leadVideoFlag == 0)) {
                    listener.onConnectFailed();
                }
            }
        });
    }

    @JavascriptInterface
    public void disconnect(final String msg) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.leadVideoFlag == 2) {
                    activity.videoFinished = true;
                }
                activity.disconnected = true;
                activity.connectFail = false;
                activity.connectSuccess = false;
                activity.disconnectMsg = msg;

                if (activity.leadVideoFlag == 1 || activity.leadVideoFlag == 2) {
                    if (activity.videoFinished) activity.stopVideo();
                    else activity.playVideo();
                }

                // Unlike a connect failure, a disconnect always shows the oops page and has no
                // online-video fallback.
                if (activity != null && (activity.videoFinished || activity.leadVideoFlag == 0)) {
                    activity.showOopsPage();
                    activity.reportDisconnect(msg);
                    activity.closeWithReport(false);
                    if (listener != null) listener.onDisconnected();
                }
            }
        });
    }

    @JavascriptInterface
    public void quit(String msg) {
        // The message is not used.
        if (listener != null) listener.onQuit();
    }

    @JavascriptInterface
    public void reportIgeData(String input) {
        // Runs on the JavaScript thread and is not posted to the UI thread.
        if (activity != null) activity.setFinalUrl(input);
    }

    @JavascriptInterface
    public void reportIgeExp(String msg) {
        if (activity != null) activity.setSenRes(msg);
    }

    @JavascriptInterface
    public void progress(float dura) {
        // The reported duration is dropped. The listener gets only the signal.
        if (listener != null) listener.onProgress();
    }

    @JavascriptInterface
    public void startCallback(String data) {
        if (activity != null) activity.onStartWebSdkEnd(data);
    }

    @JavascriptInterface
    public void initCallback(String data) {
        if (activity != null) activity.onInitWebSdkEnd(data);
    }

    @JavascriptInterface
    public void trailEnd(String msg) {
        // Also runs on the JavaScript thread. It shows the interrupt end card and closes the
        // activity with a report.
        if (activity != null) {
            activity.setTrailEnd(true);
            activity.showInterruptEndCard();
            activity.closeWithReport(true);
        }
        if (listener != null) {
            listener.onTrailEnd();
        }
    }


    /**
     * Set only by onConnectSuccess, and kept across calls.
     */
    private long connectTime;
    /**
     * Refreshed from the activity right before each play report.
     */
    private long clickOffset;
}
