/*
 * Callbacks a host implements to follow a play icon placement, each keyed by placement id;
 * availability changes and display failures add an SENError, and clicks add the ad id.
 */
package com.fennora.sdk.listener;

import com.fennora.sdk.model.SENError;

/**
 * Play Icon Ad Callback Interface
 */
public interface PlayIconAdListener {
    void onPlayIconAdDisplayed(String placementId);

    void onPlayIconAdHided(String placementId);

    void onPlayIconAdAvailabilityChanged(String placementId, boolean available, SENError code);

    void onPlayIconAdDisplayFailed(String placementId, SENError code);

    void onPlayIconAdClicked(String placementId, String adId);
}
