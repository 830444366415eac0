package com.fennora.sdk.sen.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennora.sdk.events.IgeClientInfo;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.JsBridge;
import com.fennora.websdk.WebSdkConstants;

/**
 * The shared WebView that holds the H5 game client between ads. It is built once (after the client
 * update) with the "ige" bridge; WebviewActivity takes it over when an IGE ad is shown. h5Loaded
 * tells whether its page finished loading without a load error.
 */
public class WebHelper {
    public static boolean h5Loaded = false;
    public static IgeClientInfo clientInfo = new IgeClientInfo();
    private static WebView webView;
    private static JsBridge jsBridge;

    public static WebView getWebView() {
        return webView;
    }

    public static JsBridge getJsBridge() {
        return jsBridge;
    }

    public static void createWebView(Activity activity) {
        clientInfo.setCreate_webview(System.currentTimeMillis());
        WebView view = new WebView(activity);
        // full size once WebviewActivity adds it to its container
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings webSettings = view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        jsBridge = new JsBridge();
        view.addJavascriptInterface(jsBridge, "ige");
        view.setWebViewClient(new WebViewClient() {
            private boolean loadError;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the local client pages get the "ige" bridge: an outside page is not loaded.
                if (url.startsWith("file:")) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadError = false;
                clientInfo.setLoad_h5_begin(System.currentTimeMillis());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Main-frame errors only (the newer callback forwards those here).
                loadError = true;
                SenLogger.e(WebSdkConstants.TAG, "h5 load error " + errorCode + " " + description + " " + failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                clientInfo.setLoad_h5_end(System.currentTimeMillis());
                h5Loaded = !loadError;
                SenLogger.d(WebSdkConstants.TAG, "h5 page finished " + url + " loaded=" + h5Loaded);
            }
        });
        webView = view;
    }
}
