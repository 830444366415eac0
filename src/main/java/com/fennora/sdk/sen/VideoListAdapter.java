/*
 * Shows offers in a paged RecyclerView that appears endless: getItemCount reports
 * Integer.MAX_VALUE whenever the list is non-empty, and bindHolder maps each adapter position back
 * to an offer with position modulo the list size. The constructor computes a fixed card width and
 * builds three themed backgrounds plus two image-loading option sets, which every bind reuses.
 * Binding formats the reward amount with a k/M/B/T/Z suffix, loads images through the Universal
 * Image Loader singleton, records each locally cached cover path once in a map and the database,
 * and clears the embedded container of every card that is not the pager's current page. Clicks on
 * the card and on the album area go to the registered listener with a type string.
 */
package com.fennora.sdk.sen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fennora.sdk.R;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.model.CacheStatus;
import com.fennora.sdk.offer.OfferBean;
import com.fennora.sdk.offer.OfferTheme;
import com.fennora.sdk.offer.SmartOffer;
import com.fennora.sdk.sen.videob.ScreenUtils;
import com.fennora.sdk.sen.view.PagerRecyclerView;
import com.fennora.sdk.utils.CommonUtils;
import com.fennora.sdk.utils.DensityUtils;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.utils.StorageUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {
    private final String logTag = "ListAdapter";
    /**
     * Null until setItems is called; getItemCount and getItem handle null, and because the count
     * is 0 for a null or empty list, RecyclerView never asks bindHolder to bind from one.
     */
    ArrayList<SmartOffer> items;
    private Context context;
    private PagerRecyclerView recyclerView;
    /**
     * When null at bind time, bindHolder attaches no click listeners to the card or album area.
     */
    private OfferListAdapter.OnItemClickListener listener;
    private int screenHeight;
    private ImageLoader imageLoader;
    /**
     * Compared with the bound position to hide the cover and play icon; -1 matches no adapter
     * position, so every card shows them.
     */
    private int playPosition = -1;
    /**
     * Screen Y coordinate of the list, captured once by the first global layout callback in
     * initDrawables.
     */
    private int listTopOnScreen;
    private GradientDrawable tagBackground;
    private GradientDrawable grayTagBackground;
    private GradientDrawable topRoundedBackground;
    private DisplayImageOptions roundedImageOptions;
    private DisplayImageOptions imageOptions;
    private boolean paused = false;
    // 类型常量
    private final String typeOne = "1";
    private final String typeTwo = "2";
    private final String typeThree = "3";
    private final String typeFour = "4";
    private final String typeFive = "5";

    /**
     * Keyed by absolute cover path, so each cached cover is written to the database at most once
     * for the life of this adapter.
     */
    HashMap<String, Object> cacheStatusMap = new HashMap<>();
    OfferTheme config;
    /**
     * Screen width minus 20dp on each side, e.g. a 1080px screen at density 3 gives 1080 - 2 * 60
     * = 960px.
     */
    private int itemWidth;

    public VideoListAdapter(Context context, PagerRecyclerView recyclerView,OfferTheme theme) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.config = theme;
        itemWidth = ScreenUtils.getScreenWidth(context) - 2 * ScreenUtils.dpToPx(context, 20.0F);
        // Runs after config is assigned, so theme colours are visible to initDrawables.
        initDrawables();
    }

    @SuppressWarnings("rawtypes")
    public void setItems(ArrayList<SmartOffer> offers) {
        if (offers != null) {
            this.items = offers;
        } else {
            items = new ArrayList();
        }
    }

    private void initDrawables() {
        screenHeight = ScreenUtils.getScreenHeight(recyclerView.getContext());
        imageLoader = ImageLoader.getInstance();
        // The listener removes itself after its first callback, so later moves of the list are not
        // tracked.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                recyclerView.getLocationOnScreen(location);
                listTopOnScreen = location[1];
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        tagBackground = new GradientDrawable();
        tagBackground.setShape(GradientDrawable.RECTANGLE);
        tagBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        tagBackground.setCornerRadius(DensityUtils.dpToPx(4L));
        if (config != null) {
            // A theme colour is used only if it is "#RRGGBB" or "#AARRGGBB"; otherwise the
            // built-in default applies.
            tagBackground.setColor(isHexColorString(config.getButtonBackgroundColor())?Color.parseColor(config.getButtonBackgroundColor()):Color.parseColor("#ffff9600"));
        } else  {
            tagBackground.setColor(Color.parseColor("#ffff9600"));
        }

        grayTagBackground = new GradientDrawable();
        grayTagBackground.setShape(GradientDrawable.RECTANGLE);
        grayTagBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        grayTagBackground.setCornerRadius(DensityUtils.dpToPx(4L));
        if (config != null) {
            grayTagBackground.setColor(isHexColorString(config.getUnavailableButtonColor())?Color.parseColor(config.getUnavailableButtonColor()):Color.parseColor("#666666"));
        } else  {
            grayTagBackground.setColor(Color.parseColor("#666666"));
        }

        topRoundedBackground = new GradientDrawable();
        topRoundedBackground.setShape(GradientDrawable.RECTANGLE);
        topRoundedBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the two top corners are rounded by 4dp.
        topRoundedBackground.setCornerRadii(new float[]{DensityUtils.dpToPx(4L), DensityUtils.dpToPx(4L), DensityUtils.dpToPx(4L),DensityUtils.dpToPx(4L), 0, 0, 0, 0});
        if (config != null) {
            topRoundedBackground.setColor(isHexColorString(config.getOfferBackColor())?Color.parseColor(config.getOfferBackColor()):Color.parseColor("#F6FCFF"));
        } else  {
            topRoundedBackground.setColor(Color.parseColor("#F6FCFF"));
        }

        // RGB_565 drops the alpha channel and uses half the memory of ARGB_8888; the displayer
        // rounds loaded bitmaps by 8dp, and both option sets cache in memory and on disk.
        roundedImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.mipmap.san_wall_loading)
                .displayer(new RoundedBitmapDisplayer(DensityUtils.dpToPx(8L))).build();

        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.mipmap.san_wall_loading)
                .build();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public VideoViewHolder createHolder(ViewGroup parent, int viewType) {
        // The viewType is ignored; every card uses the same layout.
        return new VideoViewHolder(View.inflate(context, R.layout.item_video, null));
    }

    VideoViewHolder currentHolder;

    public void bindHolder(VideoViewHolder holder, final int position) {
        applyItemWidth(holder);
        // Modulo maps the huge virtual position back into the list, e.g. 5 offers and position 12
        // give offer 2; the list is non-empty here because the count is otherwise 0.
        final SmartOffer item = getItem(position % items.size());
        final OfferBean offer = item.getOffer();
        // The last holder bound, which is not necessarily the visible page; getCurrentHolder looks
        // the page up by pager position instead.
        currentHolder = holder;
        String absPath = StorageUtils.getFilesPath(context, "local_cover") + File.separator + offer.getWallIconName();
        // Reads the same offer as item, so this equals item.isReady().
        final boolean participated = items.get(position % items.size()).isReady();

        // Offers that are ready get the unavailable-button tag; all others get the button-colour tag.
        if (participated) {
            holder.amountContainer.setBackground(grayTagBackground);
        } else {
            holder.amountContainer.setBackground(tagBackground);
        }

        String amount = offer.getAdCurrencyAmount();

        if (amount != null && !TextUtils.isEmpty(amount)) {
            // A non-numeric amount makes parseFloat throw NumberFormatException; amounts below
            // 1000 keep their original text.
            float number = Float.parseFloat(amount);
            String unit = "";

            // Example: "150000" falls in the thousands range, number becomes 150.0 and amount
            // becomes "150.00k"; "999" matches no range and is shown unchanged.
            if (Float.parseFloat(amount) >= 1e3 && Float.parseFloat(amount) < 1e6) {
                // For thousands
                number /= 1e3;
                unit = "k";
            } else if (Float.parseFloat(amount) >= 1e6 && Float.parseFloat(amount) < 1e9) {
                // For millions
                number /= 1e6;
                unit = "M";
            } else if (Float.parseFloat(amount) >= 1e9 && Float.parseFloat(amount) < 1e12) {
                // For billions
                number /= 1e9;
                unit = "B";
            } else if (Float.parseFloat(amount) >= 1e12 && Float.parseFloat(amount) < 1e15) {
                // For trillions
                number /= 1e12;
                unit = "T";
            } else if (Float.parseFloat(amount) >= 1e15) {
                // For quadrillions
                number /= 1e15;
                unit = "Z";
            }

            // With no unit the original string is kept, including whatever decimals it had.
            if (!TextUtils.isEmpty(unit)) {
                // Keep two decimal places for the number part, e.g., 150.00k
                DecimalFormat formatter = new DecimalFormat("0.00");
                amount = formatter.format(number) + unit;
            }
        }
        // The plus prefix needs both the SDK config and its offer config to exist and isShowPlus
        // to be true; every other case shows the amount without it.
        if (AdSdkManager.getInstance().getConfig() != null && AdSdkManager.getInstance().getConfig().getOfferConfig() != null) {
            if (AdSdkManager.getInstance().getConfig().getOfferConfig().isShowPlus()) {
                holder.amountText.setText("+" + amount);
                holder.amountTextCopy.setText("+" + amount);
            } else {
                holder.amountText.setText("" + amount);
                holder.amountTextCopy.setText("" + amount);
            }
        } else {
            holder.amountText.setText("" + amount);
            holder.amountTextCopy.setText("" + amount);
        }

        //设置头像
        if (CommonUtils.isValidImageFile(absPath)) {
            imageLoader.displayImage("file://" + absPath, holder.icon, roundedImageOptions);
            // A status with the current time is built on every bind, but only the first one for a
            // given path is stored and written.
            CacheStatus status = new CacheStatus();
            status.setCoverPath(absPath);
            status.setUpdateTime("" + System.currentTimeMillis());
            if (!cacheStatusMap.containsKey(absPath)) {
                cacheStatusMap.put(absPath, status);
                DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(status, 2);
            }
        } else {
            imageLoader.displayImage(offer.getWallIcon(), holder.icon, roundedImageOptions);
        }
        imageLoader.displayImage(offer.getIgeVideoCoverUrl(), holder.albumImage, roundedImageOptions);
        imageLoader.displayImage(offer.getIconUrl(), holder.tipsIcon, imageOptions);

        // Without a theme, currency icons are not loaded and all text colours, including the grey
        // tips colour, stay as the layout defines them.
        if (config != null) {
            imageLoader.displayImage(config.getCurrencyIconUrl(), holder.amountIcon, roundedImageOptions);
            imageLoader.displayImage(config.getCurrencyIconUrl(), holder.amountIconCopy, roundedImageOptions);
            setTextColorIfValid(holder.titleText, config.getOfferTitleColor());
            setTextColorIfValid(holder.tipsText, "#A6A6A9");
            setTextColorIfValid(holder.amountText, config.getButtonTextColor());
            setTextColorIfValid(holder.amountTextCopy, config.getButtonTextColor());
        }

        holder.titleText.setText("" + offer.getWallTitle());
        holder.tipsText.setText("" + offer.getWallTips());

        holder.topLayout.setBackground(topRoundedBackground);

        // Only the pager's current page keeps its container children; any other page has views
        // left by earlier use of this holder removed.
        if (recyclerView.getCurrentPosition() == position) {
            if (!item.isCached()) {
                SenLogger.e("OfferWallActivity", " isMediationAvailable == false  " + position);
            }
            SenLogger.e("OfferWallActivity"," == positon  " + position);
        } else {
            holder.container.removeAllViews();
            SenLogger.e("OfferWallActivity"," != positon  " + position);
        }
        // Cover and play icon are hidden together only for the card at playPosition.
        holder.albumImage.setVisibility((playPosition == position) ? View.GONE : View.VISIBLE);
        holder.playIcon.setVisibility((playPosition == position) ? View.GONE : View.VISIBLE);
        if (listener != null) {
            // The card reports type "4" and the album area type "5"; each listener captures the
            // position, offer and participated flag at bind time.
            holder.card.setOnClickListener(new ItemClickListener(position, item, typeFour, holder.amountIcon, participated));
            holder.albumLayout.setOnClickListener(new ItemClickListener(position, item, typeFive, holder.amountIcon, participated));
        }

    }

    /**
     * Forces the card box to itemWidth on every bind, whatever width the layout gives it.
     */
    private void applyItemWidth(VideoViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.box.getLayoutParams();

// 设置新的宽度
        layoutParams.width = itemWidth;

// 应用新的布局参数
        holder.box.setLayoutParams(layoutParams);
    }

    /**
     * Finds the first offer that is ready and not paused, marks it paused, and returns
     * fromPosition unchanged rather than that offer's index; returns -1 when items is null or no
     * such offer remains. Example: offers [not ready, ready] return fromPosition once and pause
     * the second, and the next call returns -1.
     */
    public int claimPlayablePosition(int fromPosition) {
        int index = -1;
        if (items == null) return index;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isReady() && !items.get(i).isPaused()) {
                SenLogger.e("offerwall", fromPosition + "  mPlayPosition " + playPosition);
                index = fromPosition;
                items.get(i).setPaused(true);
                return index;
            }
        }
        return index;
    }

    /**
     * No bounds check; callers pass an index already inside the list, as bindHolder does with
     * modulo.
     */
    public SmartOffer getItem(int i) {
        if (items == null) return null;
        return items.get(i);
    }

    @Override
    public int getItemCount() {
        // A non-empty list reports Integer.MAX_VALUE so the pager can scroll on and wrap through
        // the offers.
        return (items == null || items.size() == 0) ? 0 : Integer.MAX_VALUE;
    }

    /**
     * Returns null when the pager has no current page or no attached holder shows that position.
     */
    public VideoViewHolder getCurrentHolder() {
        if (recyclerView.getCurrentPosition() < 0) {
            return null;
        }
        return getHolderAt(recyclerView.getCurrentPosition());
    }

    /**
     * Looks every view up by id once per inflation; the casts rely on the layout's view types.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout box;
        public View albumLayout;
        public WebView webView;
        public ImageView icon;
        public ImageView tipsIcon;
        public ImageView addIcon;
        public TextView amountText;
        public TextView amountTextCopy;
        public ImageView addIconCopy;
        public ImageView amountIcon;
        public ImageView amountIconCopy;
        public TextView titleText;
        public TextView tipsText;
        public View amountContainer;
        public View amountContainerCopy;
        public View card;
        public FrameLayout container;
        public ImageView albumImage;
        public ImageView playIcon;
        public RelativeLayout topLayout;

        public VideoViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.ivIcon);
            topLayout = (RelativeLayout) itemView.findViewById(R.id.item_rl_top);
            amountContainer = itemView.findViewById(R.id.viewAmountContainer);
            amountContainerCopy = itemView.findViewById(R.id.viewAmountContainerCopy);
            webView = itemView.findViewById(R.id.webView);
            tipsIcon = itemView.findViewById(R.id.ivTips);
            addIcon = itemView.findViewById(R.id.ivAdd);
            amountIcon = itemView.findViewById(R.id.ivAmount);
            amountText = itemView.findViewById(R.id.tvAmount);
            addIconCopy = itemView.findViewById(R.id.ivAddCopy);
            amountIconCopy = itemView.findViewById(R.id.ivAmountCopy);
            amountTextCopy = itemView.findViewById(R.id.tvAmountCopy);
            card = itemView.findViewById(R.id.card);
            container = (FrameLayout) itemView.findViewById(R.id.layoutContainer);
            box = (RelativeLayout) itemView.findViewById(R.id.layBox);
            albumLayout = itemView.findViewById(R.id.album_layout);
            albumImage = (ImageView) itemView.findViewById(R.id.albumImage);
            playIcon = (ImageView) itemView.findViewById(R.id.playIcon);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            tipsText = itemView.findViewById(R.id.tvTips);
        }
    }

    /**
     * Leaves the text colour unchanged when the string is not "#RRGGBB" or "#AARRGGBB".
     */
    private void setTextColorIfValid(TextView textView, String colorString) {
        // A null TextView is also left alone.
        if (isValidHexColor(colorString) && textView != null) {
            textView.setTextColor(Color.parseColor(colorString));
        }
    }

    private boolean isValidHexColor(String colorString) {
        return isHexColorString(colorString);
    }

    public boolean isHexColorString(String hex) {
        // Accepts "#" followed by exactly 6 or 8 hex digits, e.g. "#FF9600" passes while "#F96"
        // and "ff9600" fail; Color.parseColor reads the 8-digit form as AARRGGBB.
        return !TextUtils.isEmpty(hex) && hex.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
    }


    private VideoViewHolder getHolderAt(int position) {
        VideoViewHolder holder = null;
        // Returns null when no attached view currently holds that adapter position.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null) {
            if (viewHolder instanceof VideoViewHolder) {
                holder = (VideoViewHolder) viewHolder;
            }
        }
        return holder;
    }

    public void setClickListener(OfferListAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Carries the values captured at bind time so each click reports the offer the card showed
     * when it was bound.
     */
    private class ItemClickListener implements View.OnClickListener {

        private int position;
        private SmartOffer item;
        private String type;
        private ImageView imageView;
        private boolean participated;

        public ItemClickListener(int position, SmartOffer item, String type, ImageView imageView, boolean participated) {
            this.position = position;
            this.item = item;
            this.type = type;
            this.imageView = imageView;
            this.participated = participated;
        }

        @Override
        public void onClick(View view) {
            // Reads the adapter's listener field at click time, not the one present at bind time.
            listener.onItemClick(view, position, item, type,imageView,participated);
        }
    }
}
