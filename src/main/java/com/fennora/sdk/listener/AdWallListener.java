package com.fennora.sdk.listener;

import com.fennora.sdk.model.SENError;

/**
 * Offer Wall Callback Interface
 */
public interface AdWallListener {
    /**
     * Callback for Offer Wall Status Changes
     *
     * @param placementId      placementId
     * @param available is available
     * @param code     error code
     */
    void onAdWallAvailabilityChanged(String placementId, boolean available, SENError code);

    /**
     * Callback for Offer Wall credits
     *
     * @param credits credits
     * @param totalCredits total credits
     * @param totalCreditsFlag total credits flag
     */
    @Deprecated
    boolean onAdWallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);

    /**
     * Callback for failing to get Offer Wall credits
     *
     * @param code error code
     */
    @Deprecated
    void onGetAdWallAdCreditsFailed(SENError code);

    /**
     * Callback for Offer Wall close
     *
     * @param placementId placementId
     */
    void onAdWallClosed(String placementId);

    /**
     * Callback for Offer Wall open
     *
     * @param placementId placementId
     */
    void onAdWallOpened(String placementId);

    /**
     * Callback for Offer Wall playing failure
     * @param placementId placementId
     * @param code error code
     */
    void onAdWallShowFailed(String placementId, SENError code);
}
