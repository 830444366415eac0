/*
 * A RecyclerView adapter that shows a list of SmartOffer rows, with an optional header view placed
 * at adapter position 0. The constructor builds three rounded backgrounds from the theme colors,
 * plus two image-loading option sets. bindItem fills each row in several steps: it shifts the
 * position past the header, loads icons (a valid local cover file wins over the remote URL),
 * formats the reward amount with k/M/B/T/Z suffixes and colors the texts. It then attaches click
 * listeners that report one of three click types to OnItemClickListener. Subclasses supply the row
 * layout through getItemLayoutId, and shownIds collects what has been bound so far.
 */
package com.fennora.sdk.sen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fennora.sdk.R;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.model.CacheStatus;
import com.fennora.sdk.model.CountdownInfo;
import com.fennora.sdk.offer.OfferBean;
import com.fennora.sdk.offer.OfferTheme;
import com.fennora.sdk.offer.SmartOffer;
import com.fennora.sdk.utils.CommonUtils;
import com.fennora.sdk.utils.DensityUtils;
import com.fennora.websdk.utils.StorageUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public abstract class OfferListAdapter extends
		RecyclerView.Adapter {

	/**
	 * Click-type codes handed to OnItemClickListener: the icon, the central click area and the
	 * amount container respectively.
	 */
	private final String clickTypeIcon = "1";
	private final String clickTypeAction = "2";
	private final String clickTypeAdd = "3";

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<SmartOffer> offers = new ArrayList<SmartOffer>();

	private View headerView;

	private OfferTheme wallConfig;
	private CountdownInfo listConfig;// 货币模式

	private OnItemClickListener clickListener;

	/**
	 * Each background is built once in the constructor, and the same instance is set on every row
	 * that uses it.
	 */
	GradientDrawable normalBackground = null;
	GradientDrawable highlightBackground = null;
	GradientDrawable grayBackground = null;

	/**
	 * Taken from the config's wall type; "5" adds a "+" to the first amount text written in
	 * bindItem, and stays "1" when no config is given.
	 */
	private String currencyMode = "1";// 货币模式

	public abstract int getItemLayoutId();

	ImageLoader imageLoader;
	private DisplayImageOptions iconOptions;
	
	private DisplayImageOptions plainOptions;

	/**
	 * Offer ids of bound rows, plus the string of position 0 when the header binds; as a set it
	 * counts a rebound row only once.
	 */
	private HashSet<String> shownIds = new HashSet<String>();

	/**
	 * Local cover paths already recorded, so each path is written to DataBaseStorage at most once
	 * per adapter instance.
	 */
	HashMap<String, Object> cachedIcons = new HashMap<String, Object>();

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because createItemViewHolder only returns ItemViewHolder or its
		// HeaderViewHolder subclass.
		bindItem((ItemViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createItemViewHolder(viewGroup, viewType);
	}

	/**
	 * @param context
	 * @param theme
	 *            数据主题数据
	 * @param config
	 *            数据集合的规则数据
	 */
	public OfferListAdapter(Context context, OfferTheme theme,
			CountdownInfo config) {
		this.context = context;
		this.wallConfig = theme;
		this.listConfig = config;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();

		normalBackground = new GradientDrawable();
		normalBackground.setShape(GradientDrawable.RECTANGLE);
		normalBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		// 4dp corners; the other two backgrounds use the same shape, gradient type and radius.
		normalBackground.setCornerRadius(DensityUtils.dpToPx(4L));
		if (config != null) {
			currencyMode = config.getWallType();
		}
		// Each background falls back to a fixed color when there is no theme or the theme value
		// is not a "#RRGGBB" or "#AARRGGBB" color that parseColor reads.
		if (theme != null) {
			if (isHexColor(theme.getOfferBackColor())) {
				normalBackground
						.setColor(Color.parseColor(theme.getOfferBackColor()));
			} else {
				normalBackground.setColor(Color
						.parseColor("#F6FCFF"));
			}
		} else {
			normalBackground.setColor(Color
					.parseColor("#F6FCFF"));
		}

		highlightBackground = new GradientDrawable();
		highlightBackground.setShape(GradientDrawable.RECTANGLE);
		highlightBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		highlightBackground.setCornerRadius(DensityUtils.dpToPx(4L));
		if (theme != null) {
			if (isHexColor(theme.getOfferTitleColor())) {
				highlightBackground.setColor(Color
						.parseColor(theme.getOfferTitleColor()));
			} else {
				highlightBackground.setColor(Color
						.parseColor("#ffff9600"));
			}
		} else {
			highlightBackground.setColor(Color
					.parseColor("#ffff9600"));
		}

		grayBackground = new GradientDrawable();
		grayBackground.setShape(GradientDrawable.RECTANGLE);
		grayBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		grayBackground.setCornerRadius(DensityUtils.dpToPx(4L));
		if (theme != null) {
			if (isHexColor(theme.getUnavailableButtonColor())) {
				grayBackground
						.setColor(Color.parseColor(theme.getUnavailableButtonColor()));
			} else {
				grayBackground.setColor(Color
						.parseColor("#666666"));
			}
		} else {
			grayBackground.setColor(Color
					.parseColor("#666666"));
		}

		// Memory and disk cached, decoded as RGB_565 (no alpha), with 8dp rounded corners; used
		// for the offer icon and the currency icons.
		iconOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.mipmap.san_wall_loading)
				.displayer(new RoundedBitmapDisplayer(DensityUtils.dpToPx(8L)))
				.build();
		
		// Same caching and placeholder without rounding, used only for the tips icon.
		plainOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.mipmap.san_wall_loading)
				.build();
	}

	/**
	 * True for "#" and six or eight hex digits, the forms parseColor reads.
	 */
	public boolean isHexColor(String value) {
		// Null or empty gives false; "#FF9600" and "#FFFF9600" pass, while "FF9600" or "#FFF"
		// fail.
		if (!TextUtils.isEmpty(value) && value.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")) {
			return true;
		} else {
			return false;
		}
	}

	public void setHeaderView(View header) {
		headerView = header;
		// An insertion at 0 is notified on every call, so all offer rows shift down by one adapter
		// position.
		notifyItemInserted(0);
	}

	public View getHeaderView() {
		return headerView;
	}

	public void setOffers(ArrayList<SmartOffer> offers) {
		// A null list becomes an empty one so getItemCount and bindItem never see null; the given
		// list is kept by reference and no change is notified here.
		if (offers != null) {
			this.offers = offers;
		} else {
			this.offers = new ArrayList<SmartOffer>();
		}
	}

	/**
	 * Returns the adapter position of the first offer that is ready and not yet paused, and marks
	 * it paused so the next call moves on; returns -1 when none qualifies. Example: with a header
	 * and offers[1] the first match, it returns 2.
	 */
	public int claimNextPending() {
		int pendingIndex = -1;
		if (offers != null) {
			for (int i = 0; i < offers.size(); i++) {
				if (offers.get(i).isReady() && !offers.get(i).isPaused()) {
					if (headerView != null) {
						pendingIndex = i + 1;
					} else {
						pendingIndex = i;
					}
					offers.get(i).setPaused(true);
					break;
				}
			}
		}
		return pendingIndex;
	}

	@Override
	public int getItemViewType(int position) {
		// 0 marks the header row and 1 marks every offer row; without a header all positions are
		// type 1.
		if (headerView != null) {
			if (position == 0) {
				return 0;
			} else {
				return 1;
			}
		} else {
			return 1;
		}
	}

	public ItemViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
		ItemViewHolder holder;
		// The header check guards against a type 0 arriving after the header was dropped.
		if (viewType == 0 && headerView != null) {
			holder = new HeaderViewHolder(headerView);
		} else {
			// Inflating with a null parent means the row root's XML layout params are not applied
			// against the RecyclerView.
			View view = inflater.inflate(getItemLayoutId(), null);
			holder = new ItemViewHolder(view);
		}
		return holder;
	}

	public void bindItem(final ItemViewHolder holder, final int adapterPosition) {
		int position = adapterPosition;
		// The header is not filled; only position 0 is recorded in shownIds.
		if (getItemViewType(position) == 0) {
			shownIds.add("" + position);
		} else {
			if (headerView != null) {
				// Turns the adapter position into an offers index, e.g. adapter position 3 with a
				// header reads offers[2].
				position--;
			}
			// Cover files live under the "local_cover" files directory, named by the offer's wall
			// icon name.
			String wallIconPath = StorageUtils.getFilesPath(context,
					"local_cover")
					+ File.separator + offers.get(position).getOffer().getWallIconName();
			OfferBean entity = offers.get(position).getOffer();
			if (CommonUtils.isValidImageFile(wallIconPath)) {
				imageLoader.displayImage("file://" + wallIconPath,
						holder.iconView, iconOptions);
				CacheStatus cacheStatus = new CacheStatus();
				cacheStatus.setCoverPath(wallIconPath);
				cacheStatus.setUpdateTime("" + System.currentTimeMillis());
				// The CacheStatus stamped with the current time is stored only the first time a
				// path is seen.
				if (!cachedIcons.containsKey(wallIconPath)) {
					cachedIcons.put(wallIconPath, cacheStatus);
					DataBaseStorage.getInstance(context)
							.insertOrUpdateCacheStatus(cacheStatus, 2);
				}
			} else {
				imageLoader.displayImage(entity.getWallIcon(), holder.iconView,
						iconOptions);
			}
			
			imageLoader.displayImage(entity.getIconUrl(), holder.tipsIconView,
					plainOptions);
			
			// String concatenation shows a null title or tip as the text "null".
			holder.titleView.setText("" + entity.getWallTitle());
			holder.tipsView.setText("" + entity.getWallTips());
			if (wallConfig != null && TextUtils.equals(currencyMode, "5")) {
				holder.amountText.setText("+" + entity.getAdCurrencyAmount());
				holder.amountTextCopy.setText("+" + entity.getAdCurrencyAmount());
			} else {
				holder.amountText.setText("" + entity.getAdCurrencyAmount());
				holder.amountTextCopy.setText("" + entity.getAdCurrencyAmount());
			}
			
			// A ready offer gets the gray amount background and is reported to the listener as
			// participated.
			boolean participated = offers.get(position).isReady();
			// Listeners are attached only if one is set when the row binds; the position they
			// carry is the offers index, not the adapter position.
			if(clickListener != null) {
				holder.iconView.setOnClickListener(new ItemClickListener(position, offers.get(position),clickTypeIcon, holder.amountIcon, participated));
				holder.clickArea.setOnClickListener(new ItemClickListener(position, offers.get(position),clickTypeAction, holder.amountIcon, participated));
				holder.amountContainer.setOnClickListener(new ItemClickListener(position, offers.get(position),clickTypeAdd, holder.amountIcon, participated));
			}
			
			if (participated) {
				holder.amountContainer.setBackground(grayBackground);
			} else {
				holder.amountContainer.setBackground(highlightBackground);
			}
			// Theme colors go through applyTextColor, so invalid values leave the layout's colors
			// in place.
			if (wallConfig != null) {
				imageLoader.displayImage(wallConfig.getCurrencyIconUrl(), holder.amountIcon, iconOptions);
				imageLoader.displayImage(wallConfig.getCurrencyIconUrl(), holder.amountIconCopy, iconOptions);
				
				applyTextColor(holder.titleView, wallConfig.getSubtitleBackgroundColor());
				applyTextColor(holder.tipsView, wallConfig.getOfferDescriptionColor());
				applyTextColor(holder.amountText, wallConfig.getButtonTextColor());
				applyTextColor(holder.amountTextCopy, wallConfig.getButtonTextColor());
			}
			
			
            // 格式化货币显示
			String amount = entity.getAdCurrencyAmount();
			// The amount must be numeric text, since Float.parseFloat throws on anything else.
			// Values of 1000 or more are divided down and given two decimals plus a suffix: "2500"
			// gives "2.50k" and "1500000" gives "1.50M".
			if(amount != null & !TextUtils.isEmpty(amount)) {
                float tempAmount = Float.parseFloat(amount);
                String symbol = "";
                float result = Float.parseFloat(amount);
                if (result >= 1000.0 && result < 1000000.0) {
                    result = (float) (result / 1000.0);
                    tempAmount = result;
                    symbol = "k";
                } else if (result >= 1000000.0 && result < 1000000000.0) {
                    result = (float) (result / 1000000.0);
                    tempAmount = result;
                    symbol = "M";
                } else if (result >= 1000000000.0 && result < 1000000000000.0) {
                    result = (float) (result / 1000000000.0);
                    tempAmount = result;
                    symbol = "B";
                } else if (result >= 1000000000000.0 && result < 1000000000000000.0) {
                    result = (float) (result / 1000000000000.0);
                    tempAmount = result;
                    symbol = "T";
                } else if (result >= 1000000000000000.0) {
                    result = (float) (result / 1000000000000000.0);
                    tempAmount = result;
                    symbol = "Z";
                }
                // Below 1000 no suffix is set and the original text is kept as is, e.g. "12.5".
                if(!TextUtils.isEmpty(symbol)) {
                    amount = new DecimalFormat("0.00").format(tempAmount) + symbol;
                }
            }
			// This final text replaces what was set above; "+" is prefixed only when the SDK
			// config has an offer config with showPlus, and both add buttons are hidden in every
			// branch.
			if (AdSdkManager.getInstance().getConfig() != null) {
				if(AdSdkManager.getInstance().getConfig().getOfferConfig() != null) {
					if(AdSdkManager.getInstance().getConfig().getOfferConfig().isShowPlus()) {
						holder.amountText.setText("+" + amount);
						holder.amountTextCopy.setText("+" + amount);
						holder.addButton.setVisibility(View.GONE);
						holder.addButtonCopy.setVisibility(View.GONE);
					} else {
						holder.amountText.setText("" + amount);
						holder.amountTextCopy.setText("" + amount);
						holder.addButton.setVisibility(View.GONE);
						holder.addButtonCopy.setVisibility(View.GONE);
					}
				} else {
					holder.amountText.setText("" + amount);
					holder.amountTextCopy.setText("" + amount);
					holder.addButton.setVisibility(View.GONE);
					holder.addButtonCopy.setVisibility(View.GONE);
				}
			} else {
				holder.amountText.setText("" + amount);
				holder.amountTextCopy.setText("" + amount);
				holder.addButton.setVisibility(View.GONE);
				holder.addButtonCopy.setVisibility(View.GONE);
			}
			
			// The item background is the shared normalBackground drawn as the info container's
			// image.
			holder.infoContainer.setImageDrawable(normalBackground);
			// Only rows that fully bind reach this line, so getShownCount counts distinct offer
			// ids plus the header entry.
			shownIds.add(entity.getOfferid());
		}
	}

	public int getShownCount() {
		if (shownIds != null) {
			return shownIds.size();
		} else {
			return 0;
		}
	}

	@Override
	public long getItemId(int position) {
		// The id equals the adapter position, so it changes for every row when a header is added.
		return position;
	}

	@Override
	public int getItemCount() {
		// One extra slot for the header when set.
		return headerView != null ? offers.size() + 1 : offers.size();
	}

	/**
	 * Looks up the row ids inside the header view, and those absent from it are null; the header
	 * is never filled beyond recording in shownIds.
	 */
	class HeaderViewHolder extends ItemViewHolder {

		public HeaderViewHolder(View view) {
			super(view);
		}

	}

	/**
	 * The views are found once per holder; the layout from getItemLayoutId must contain every id
	 * that bindItem uses, since bindItem does no null checks.
	 */
	class ItemViewHolder extends RecyclerView.ViewHolder {
		public WebView webView;

		public ImageView iconView;
		public ImageView tipsIconView;
		public View amountContainer, amountContainerCopy;
		public ImageView addButton, amountIcon, addButtonCopy, amountIconCopy;
		public TextView titleView, tipsView, amountText, amountTextCopy;
		public ImageView infoContainer;
		public View clickArea;

		public ItemViewHolder(View view) {
			super(view);
			iconView = (ImageView) view.findViewById(R.id.ivIcon);
			tipsIconView = (ImageView) view.findViewById(R.id.ivTips);
			
			titleView = (TextView) view.findViewById(R.id.tvTitle);
			tipsView = (TextView) view.findViewById(R.id.tvTips);
			
			amountContainer = view.findViewById(R.id.viewAmountContainer);
			amountContainerCopy = view.findViewById(R.id.viewAmountContainerCopy);
			webView = (WebView) view.findViewById(R.id.webView);
			addButton = (ImageView) view.findViewById(R.id.ivAdd);
			amountIcon = (ImageView) view.findViewById(R.id.ivAmount);
			amountText = (TextView) view.findViewById(R.id.tvAmount);

			addButtonCopy = (ImageView) view.findViewById(R.id.ivAddCopy);
			amountIconCopy = (ImageView) view.findViewById(R.id.ivAmountCopy);
			amountTextCopy = (TextView) view.findViewById(R.id.tvAmountCopy);
			
			infoContainer = (ImageView) view.findViewById(R.id.viewInfoContainer);
			clickArea = view.findViewById(R.id.viewClickCenterArea);
		}

	}

	public interface OnItemClickListener {
		/**
		 * Receives the clicked view, the offers index, the offer, one of the three click-type
		 * codes, the currency icon view and whether the offer was ready at bind time.
		 */
		public void onItemClick(View view, int position, SmartOffer offer, String clickType, ImageView image, boolean isParticipate);
	}
	
	/**
	 * Holds the values captured at bind time, but reads the adapter's listener field when the
	 * click happens.
	 */
	private class ItemClickListener implements View.OnClickListener {
		private int position;
		private SmartOffer offer;
		private String clickType;
		private ImageView icon;
		private boolean participated;
		
		public ItemClickListener(int position, SmartOffer offer, String clickType, ImageView icon, boolean participated) {
			this.position = position;
			this.offer = offer;
			this.clickType = clickType;
			this.icon = icon;
			this.participated = participated;
		}

		@Override
		public void onClick(View view) {
			clickListener.onItemClick(view, position, offer, clickType, icon, participated);
		}
	}

	/**
	 * Must be set before rows bind; rows bound earlier get no click listeners until they are bound
	 * again.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * Colors other than "#RRGGBB" or "#AARRGGBB" are ignored and the view keeps its current text color.
	 */
	private void applyTextColor(TextView textView, String hex) {
		if (isValidColor(hex)) {
			if (textView != null) {
				textView.setTextColor(Color.parseColor(hex));
			}
		}
	}

	/**
	 * Uses the same "#RRGGBB" / "#AARRGGBB" test as the backgrounds.
	 */
	private boolean isValidColor(String hex) {
		return isHexColor(hex);
	}

}
