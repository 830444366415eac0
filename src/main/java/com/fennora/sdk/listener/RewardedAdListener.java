/*
 * Callbacks a host implements to follow a rewarded placement, each keyed by placement id.
 * Availability changes and show failures carry an SENError, and the reward reports amount and unit
 * as strings, so hosts parse the amount themselves.
 */
package com.fennora.sdk.listener;

import com.fennora.sdk.model.SENError;

/**
 * Rewarded Ad Callback Interface
 */
public interface RewardedAdListener {
    void onRewardedAdStarted(String placementId);

    void onRewardedAdOpened(String placementId);

    void onRewardedAdClosed(String placementId);

    void onRewardedAdEnded(String placementId);

    void onRewardedAdAvailabilityChanged(String placementId, boolean available, SENError code);

    /**
     * @param placementId placementId
     * @param amount      currency amount
     * @param unit        currency unit
     * @param adId        ad id
     */
    void onRewardedAdRewarded(String placementId, String amount, String unit, String adId);

    void onRewardedAdShowFailed(String placementId, SENError code);

    void onRewardedAdClicked(String placementId, String adId);
}
