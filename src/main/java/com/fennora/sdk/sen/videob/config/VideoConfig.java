/*
 * One flag shared by the whole process, off by default, that VideoPlayer.setSource reads to decide
 * whether to prepare before a surface exists.
 */
package com.fennora.sdk.sen.videob.config;

/**
 * Player settings shared by every playback.
 */
public class VideoConfig {

    private static boolean preloadEnabled = false;

    /**
     * true lets a source start preparing as soon as it is set; false makes it wait until the
     * player has a view to draw on.
     */
    public static void setPreloadEnabled(boolean enabled) {
        preloadEnabled = enabled;
    }

    public static boolean isPreloadEnabled() {
        return preloadEnabled;
    }
}
