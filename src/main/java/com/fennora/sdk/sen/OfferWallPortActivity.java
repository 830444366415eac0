package com.fennora.sdk.sen;

/**
 * Offer wall in portrait (styles "1", "3" and "5"); the orientation is fixed in the manifest.
 */
public class OfferWallPortActivity extends OfferWallActivity {
}
