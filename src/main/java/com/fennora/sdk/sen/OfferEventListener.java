/*
 * Implementations get the CachedOffer entry along with the campaign id in both outcomes, so they
 * can act on the entry without looking it up.
 */
package com.fennora.sdk.sen;

import com.fennora.sdk.model.CachedOffer;

/**
 * Told when an offer's resource download ends; campaignId names the offer.
 */
public interface OfferEventListener {
    /**
     * ok is false when the file failed its md5 check or could not be unpacked.
     */
    void onResourceCached(String campaignId, CachedOffer cachedOffer, boolean ok);

    void onResourceFailed(String campaignId, CachedOffer cachedOffer);
}
