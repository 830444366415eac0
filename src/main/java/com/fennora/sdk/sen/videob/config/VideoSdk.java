/*
 * Keeps one context shared by the whole process, which VideoPlayer.setSource opens data sources
 * with before it tries the bound Activity.
 */
package com.fennora.sdk.sen.videob.config;

import android.content.Context;

/**
 * Holds the application context the player opens its sources with.
 */
public class VideoSdk {

    private static Context appContext;

    public static void init(Context context) {
        if (context != null) {
            // A null argument is ignored, so an earlier value stays. The given context itself is
            // kept only when getApplicationContext returns null.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * Null until init has been called.
     */
    public static Context getContext() {
        return appContext;
    }
}
