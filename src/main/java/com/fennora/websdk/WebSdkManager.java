/*
 * Holds process-wide static state for the downloaded H5 resources and gates opening the web
 * activity on it. init stores the url, the context and the caller's callback, then starts a
 * WebResourceUpdater whose result sets the ready flag. isReady and openWebview depend on that
 * stored state.
 */
package com.fennora.websdk;

import android.app.Activity;
import android.content.Context;

import com.fennora.sdk.offer.OfferBean;
import com.fennora.websdk.activity.WebviewActivity;
import com.fennora.websdk.callback.JsCallback;
import com.fennora.websdk.callback.SdkCallback;
import com.fennora.websdk.task.WebResourceUpdater;
import com.fennora.websdk.utils.StorageUtils;

import java.io.File;
import java.util.Map;

public class WebSdkManager {
    private static String url;
    private static Context appContext;
    private static SdkCallback callback;
    private static boolean ready = false;

    public static String getUrl() {
        return url;
    }

    public static void setReady(boolean ready) {
        WebSdkManager.ready = ready;
    }

    /**
     * Call this before isReady. Until appContext is set, isReady returns the stored flag without
     * checking the files.
     */
    public static void init(Context context, String url, final SdkCallback cb) {
        WebSdkManager.url = url;
        appContext = context;
        callback = cb;
        new WebResourceUpdater(context, url, new SdkCallback() {
            @Override
            public void onSuccess() {
                WebSdkManager.setReady(true);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFail() {
                WebSdkManager.setReady(false);
                try {
                    if (appContext != null) {
                        String storagePath = StorageUtils.getFilesPath(appContext, "h5");
                        File localFile = new File(storagePath, "index.html");
                        if (localFile.exists()) {
                            WebSdkManager.setReady(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onFail();
                }
            }
        }).execute();
    }

    /**
     * When a context is known, this recomputes the flag from whether the index.html file exists,
     * overriding what the updater callbacks set.
     */
    public static boolean isReady() {
        // 检测一下资源下载情况
        if (appContext != null) {
            String storagePath = StorageUtils.getFilesPath(appContext, "h5");
            File localFile = new File(storagePath, "index.html");
            if (localFile.exists()) {
                WebSdkManager.setReady(true);
            } else {
                WebSdkManager.setReady(false);
            }
        }
        return ready;
    }

    public static void openWebview(Activity ctx, String url, int id, OfferBean offerBean, int res, String versionName, String ua, JsCallback listener, Map<String, Object> config) {
        // Reads the field directly, not isReady(), so it relies on the last computed value. When
        // that value is false, nothing is launched and no callback is made.
        if (ready) WebviewActivity.launch(ctx, url, id, offerBean, res, versionName, ua, listener, config);
    }
}
