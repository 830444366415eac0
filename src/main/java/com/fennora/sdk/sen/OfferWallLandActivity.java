package com.fennora.sdk.sen;

/**
 * Offer wall in landscape (styles "2" and "4"); the orientation is fixed in the manifest.
 */
public class OfferWallLandActivity extends OfferWallActivity {
}
