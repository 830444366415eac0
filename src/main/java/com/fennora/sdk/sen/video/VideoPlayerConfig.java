/*
 * Plain data holder with public fields and no logic; each field starts at its Java default.
 */
package com.fennora.sdk.sen.video;

/**
 * The config's "player" object: the page that plays a video ad.
 */
public class VideoPlayerConfig {
    public String md5;
    public String url;
    public String key;
    public int version;
    public long size;
}
