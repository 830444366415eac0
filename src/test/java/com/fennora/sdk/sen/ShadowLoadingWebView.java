/*
 * Records every WebView that is asked to load a URL, in order, in a static list. All tests share
 * the list, so a test clears it before it needs a fresh count.
 */
package com.fennora.sdk.sen;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every WebView that is asked to load a URL, so that a test can play the part of a web view
 * the code never puts on screen (the one AdSdkManager.loadWebViewUrl resolves a click URL in).
 */
@Implements(WebView.class)
public class ShadowLoadingWebView extends ShadowWebView {
    static final List<WebView> loading = new CopyOnWriteArrayList<>();

    @RealObject
    private WebView real;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // Calling super keeps ShadowWebView's record of the last loaded URL, which the tests read
        // through shadowOf.
        super.loadUrl(url);
        // The real view is added, not the shadow, so tests can reach its client directly. A view
        // that loads twice appears twice.
        loading.add(real);
    }
}
