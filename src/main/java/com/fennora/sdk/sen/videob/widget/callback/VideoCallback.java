package com.fennora.sdk.sen.videob.widget.callback;

/**
 * Callback of a video view; a screen may hold one. It carries no callbacks.
 */
public interface VideoCallback {
}
