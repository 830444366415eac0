/*
 * Keeps OfferListAdapter's behaviour and only swaps the item layout returned by getItemLayoutId
 * for the grid cell.
 */
package com.fennora.sdk.sen;

import android.content.Context;

import com.fennora.sdk.R;
import com.fennora.sdk.model.CountdownInfo;
import com.fennora.sdk.offer.OfferTheme;

/**
 * Grid cell (styles "3" and "4").
 */
public class GridOfferAdapter extends OfferListAdapter {

	public GridOfferAdapter(Context context, OfferTheme theme, CountdownInfo config) {
		super(context, theme, config);
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.item_offer_grid;
	}
}
