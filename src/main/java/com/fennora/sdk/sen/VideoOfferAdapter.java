package com.fennora.sdk.sen;

import android.content.Context;

import com.fennora.sdk.R;
import com.fennora.sdk.model.CountdownInfo;
import com.fennora.sdk.offer.OfferTheme;

/**
 * List row under the video pager header (style "5").
 */
public class VideoOfferAdapter extends OfferListAdapter {

	public VideoOfferAdapter(Context context, OfferTheme theme, CountdownInfo config) {
		super(context, theme, config);
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.item_offer_video;
	}
}
