package com.fennora.sdk.sen.videob.listener;

/**
 * Listener a screen hands to the player. The player reports its events through
 * VideoEventListener; this one carries no callbacks.
 */
public interface PlayerListener {
}
