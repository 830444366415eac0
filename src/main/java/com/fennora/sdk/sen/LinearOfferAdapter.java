/*
 * Keeps OfferListAdapter's behaviour and only swaps the item layout returned by getItemLayoutId
 * for the linear row.
 */
package com.fennora.sdk.sen;

import android.content.Context;

import com.fennora.sdk.R;
import com.fennora.sdk.model.CountdownInfo;
import com.fennora.sdk.offer.OfferTheme;

/**
 * Vertical list row (styles "1" and "2").
 */
public class LinearOfferAdapter extends OfferListAdapter {

	public LinearOfferAdapter(Context context, OfferTheme theme, CountdownInfo config) {
		super(context, theme, config);
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.item_offer_linear;
	}
}
