/*
 * Immutable holder of one URL; VideoPlayer treats a null or empty URL as nothing to play.
 */
package com.fennora.sdk.sen.videob.source;

/**
 * What to play: a "file://" path or an http(s) URL.
 */
public class VideoSource {

    private final String url;

    public VideoSource(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
