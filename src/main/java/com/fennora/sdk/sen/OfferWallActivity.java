/*
 * Shows the offer wall for the placement named by the "placementId" extra, as a vertical list, a
 * 3- or 5-column grid, or, for wall type "5", a looping video pager placed as a header above a
 * list. onCreate reads the placement and its theme from AdSdkManager and builds the views and
 * adapters. Every onResume rebuilds the offer lists from the manager's offerManager and, 500 ms
 * later, credits the next pending offer by adding its amount to the "CurrencyAmount" preference
 * and playing a coin animation. The animation is either a local H5 page driven through
 * CoinJsInterface or a plain view animation. Click handlers store clickedOffer, currentAd, clickX
 * and clickY, and the reward handlers and sendRewardToPage read them later. Scroll and click
 * counters build up until the close button reports them in one "appwallevent" and finishes the
 * activity.
 */
package com.fennora.sdk.sen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.fennora.sdk.AnalyticsHelper;
import com.fennora.sdk.R;
import com.fennora.sdk.cover.CoverPreloadTask;
import com.fennora.sdk.events.EventAnalyzeData;
import com.fennora.sdk.model.AdTypeConfig;
import com.fennora.sdk.model.CountdownInfo;
import com.fennora.sdk.offer.OfferBean;
import com.fennora.sdk.offer.OfferTheme;
import com.fennora.sdk.offer.SmartOffer;
import com.fennora.sdk.sen.view.PagerRecyclerView;
import com.fennora.sdk.sen.view.RunTextView;
import com.fennora.sdk.sen.videob.config.VideoConfig;
import com.fennora.sdk.sen.videob.config.VideoSdk;
import com.fennora.sdk.sen.videob.event.VideoEventListener;
import com.fennora.sdk.sen.videob.listener.PlayerListener;
import com.fennora.sdk.sen.videob.player.VideoPlayer;
import com.fennora.sdk.sen.videob.source.VideoSource;
import com.fennora.sdk.sen.videob.stats.VideoStats;
import com.fennora.sdk.sen.videob.widget.callback.VideoCallback;
import com.fennora.sdk.utils.DensityUtils;
import com.fennora.sdk.utils.ErrorBuilder;
import com.fennora.sdk.utils.EventTracker;
import com.fennora.sdk.utils.CommonUtils;
import com.fennora.sdk.utils.LoadMoreScrollListener;
import com.fennora.sdk.utils.PingUtil;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.PrefsHelper;
import com.fennora.websdk.WebSdkConstants;
import com.fennora.websdk.activity.BaseActivity;
import com.fennora.websdk.activity.WebviewActivity;
import com.fennora.websdk.utils.StorageUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract wall screen. startOfferWall below starts OfferWallPortActivity or OfferWallLandActivity
 * for it. The back key is swallowed in dispatchKeyEvent, so the delayed close button is the only
 * way out this class provides.
 */
public abstract class OfferWallActivity extends BaseActivity {


    /**
     * Built only for wall type "5" in setupOfferList and null otherwise, so every use checks for
     * null first.
     */
    private PagerRecyclerView pagerView;
    /**
     * Started in onCreate only when the theme has a currency icon URL; coinIconPath names the file
     * under "local_cover" that the icon is then looked up at.
     */
    CoverPreloadTask coverTask;
    /**
     * Loaded from R.anim.sen_scale and played on the corner counter when the coin page reports
     * "first".
     */
    Animation coinAnimation;

    private ImageView rootImage;
    private ImageView closeButton;
    private TextView titleText;
    private TextView tipsText;
    private ImageView tipBackground;
    private View headView;

    private RecyclerView offerList;
    private int animationType;
    /**
     * 1 when the wall type is "3" or "1", otherwise 0. It picks the divider and grid spacing,
     * shifts the coin animation start point and is passed to SmartOffer.show and
     * notifyAdWallOpened.
     */
    private int placementStyleCode = 1;
    private int itemStyle;
    /**
     * Stays 3 when no placement is found; otherwise it comes from the placement, and 0 shows the
     * close button at once.
     */
    private int closeDelaySeconds = 3;
    private DisplayImageOptions displayOptions;
    /**
     * Click listeners check that this still resolves before calling show or the trackers with it.
     */
    private WeakReference<OfferWallActivity> activityRef;
    private boolean landscape;
    private final String logTag = "OfferWallActivity";
    ImageLoader imageLoader;
    private ImageView coinImage;
    private OfferTheme placementConfig = null;
    /**
     * First-screen clicks since the list last came to rest; onScrollStateChanged reports it and
     * sets it back to 0, and it is kept across recreation through the saved state.
     */
    private int firstClickTotal = 0;
    /**
     * visibleCount, lastVisiblePos and firstVisiblePos are filled by recordVisibleItems once the
     * list has first been laid out.
     */
    private int visibleCount = 0;
    private int lastVisiblePos = 0;
    private int firstVisiblePos = 0;
    private int spareCountA = 0;
    private int spareCountB = 0;
    /**
     * Gestures in which the list moved both ways, plus one for each time scrolling stops; sent as
     * "slidecount" on close.
     */
    private int slideCount = 0;
    private int upSlideCount = 0;
    private int downSlideCount = 0;
    private int moreSlideCount = 0;
    /**
     * List clicks only; restored from "clickTotalNum" on recreation and sent as "clicknum" on
     * close.
     */
    private int clickCount = 0;
    /**
     * Counted like firstClickTotal, but never reset, so the close event gets the total for the
     * whole visit.
     */
    private int clickFirstNum = 0;
    private int viewedCount = 0;
    private long stayTime = 0L;
    /**
     * canCountUp and canCountDown make each direction count once per gesture; both go back to true
     * when scrolling stops.
     */
    private boolean canCountUp = true;
    private boolean canCountDown = true;
    private boolean spareFlagA = false;

    private LoadMoreScrollListener scrollWatcher;
    /**
     * Replaced by syncPlacementState on each resume when the lookup succeeds; the reward handlers
     * read its animation type at credit time.
     */
    private CountdownInfo placement;
    private LinearLayout coinContainer;
    private long startTime;
    private String placementId = "";
    private String placementStyle = "1";
    /**
     * The offer behind clickedOffer; the reward handlers add its currency amount to the stored
     * total.
     */
    OfferBean currentAd;
    private boolean spareFlagB = false;
    private VideoListAdapter videoAdapter;
    private OfferListAdapter offerAdapter;
    WebSettings webSettings;
    String coinUrl;
    private RunTextView coinCounter;
    private WebView coinWebView;
    /**
     * Stays empty when the theme has no icon URL, in which case the file checks fail and the icon
     * is loaded from a URL instead.
     */
    String coinIconPath = "";
    /**
     * igeOffers, normalOffers and videoOffers are filled by refreshOffers. normalOffers and
     * videoOffers are rebuilt on each call; igeOffers is only appended to.
     */
    private ArrayList<SmartOffer> igeOffers = new ArrayList<>();
    private ArrayList<SmartOffer> normalOffers = new ArrayList<>();
    private ArrayList<SmartOffer> videoOffers = new ArrayList<>();
    /**
     * Stored total just before the latest credit; the counter runs from here to the new stored
     * total.
     */
    int coinAmount;
    /**
     * Placement animation type, with 2 lowered to 0 below Lollipop. 1 plays the coin page in the
     * row's own WebView, 2 plays it in the shared addCoinWebView and shows the corner counter, and
     * any other value uses playComboAnimation.
     */
    private int coinMode = 0;
    /**
     * clickX and clickY hold the tapped offer icon's top-left corner in screen pixels;
     * sendRewardToPage turns them into screen percentages.
     */
    int clickX;
    int clickY;
    private SmartOffer clickedOffer;
    /**
     * Set by every click and cleared by resumeVideoPlayback, which re-binds the pager video only
     * when it is set.
     */
    private boolean resumeVideoPending;
    private String uuid;
    /**
     * Measured in a posted runnable after each scroll, so a comparison uses the height from an
     * earlier frame, 0 before the first one.
     */
    private int pagerHeight;
    /**
     * Running sum of dy, so it is the list's distance from where it started, in pixels.
     */
    private int scrollOffset = 0;
    /**
     * Start page of the pager. Pages map to offers by position % videoOffers.size(), so 1000 with
     * 3 offers starts on offer index 1.
     */
    private int pagerPosition = 0;
    /**
     * True after scrolling past the pager has paused its video; going back above the pager's
     * height clears it and restarts playback.
     */
    private boolean pagerScrolledAway = false;


    private VideoCallback videoListener = new VideoCallback() {
    };
    /**
     * Posted 500 ms after a resume on a video wall that has video offers; it restores pager
     * playback through resumeVideoPlayback.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            resumeVideoPlayback();
        }
    };
    /**
     * Posted 500 ms after every resume, which gives the list time to be rebuilt and laid out
     * before the pending row is looked up. It credits at most one list offer per message.
     */
    private Handler listRewardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Adapter position of the next offer waiting for credit, or a negative value when
            // there is none.
            int pos = offerAdapter.claimNextPending();
            SenLogger.e("OfferWallActivity", "  pos " + pos);
            if (pos >= 0) {
                // The credit is the claimed offer's, which need not be the last one clicked.
                clickedOffer = normalOffers.get(offerAdapter.getHeaderView() != null ? pos - 1 : pos);
                currentAd = clickedOffer.getOffer();
            }
            // With no claimed position nothing is stored, even if currentAd still holds an offer
            // from an earlier click.
            if (pos >= 0 && currentAd != null) {
                // Scrolling first lets the row be laid out. If findViewHolderForAdapterPosition
                // still returns null, neither the credit nor the animation happens for this claim.
                offerList.scrollToPosition(pos);
                if (pagerView != null) {
                    pagerView.setFocusable(false);
                }
                RecyclerView.ViewHolder holder = offerList.findViewHolderForAdapterPosition(pos);
                if (holder != null) {
                    OfferListAdapter.ItemViewHolder itemHolder = (OfferListAdapter.ItemViewHolder) holder;
                    // Example: a stored "120" and an offer amount of "30" store "150", while
                    // coinAmount keeps 120 as the counter's start value. Integer.parseInt throws
                    // NumberFormatException for text that is not a whole number.
                    String savedAmount = PrefsHelper.getString(OfferWallActivity.this, "CurrencyAmount", "0");
                    coinAmount = Integer.parseInt(savedAmount);
                    int amount = 0;
                    if (currentAd != null) {
                        if (currentAd.getAdCurrencyAmount() != null && !TextUtils.isEmpty(currentAd.getAdCurrencyAmount())) {
                            amount = Integer.parseInt(currentAd.getAdCurrencyAmount());
                        }
                    }
                    amount += Integer.parseInt(savedAmount);
                    PrefsHelper.putString(OfferWallActivity.this, "CurrencyAmount", "" + amount);
                    // Local copy re-read from the current placement, so a theme change picked up
                    // on resume takes effect, with the same Lollipop fallback as onCreate.
                    int coinMode = placement.getAnimationType();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && coinMode == 2) {
                        coinMode = 0;
                    }
                    String coinPath = null;
                    // The coin page file is named after the config's coin H5 URL and placed in the
                    // "localCoinH5" folder; a missing config leaves coinPath null.
                    AdTypeConfig coinConfig = AdSdkManager.getInstance().getAdConfigByType(coinMode);
                    if (coinConfig != null) {
                        coinPath = StorageUtils.getFilesPath(OfferWallActivity.this, "localCoinH5") + CoverPreloadTask.getUrlName(coinConfig.getCoinH5Url());
                    }
                    // The H5 page is used only when its file is already on disk; otherwise, and
                    // for every other mode, the row's amount copy runs playComboAnimation.
                    if (coinPath != null && coinMode == 1 && new File(coinPath).exists()) {
                        loadCoinPage(itemHolder.webView, coinPath, coinMode);
                    } else if (coinPath != null && coinMode == 2 && new File(coinPath).exists()) {
                        loadCoinPage(coinWebView, coinPath, coinMode);
                    } else {
                        playComboAnimation(itemHolder.amountContainerCopy);
                    }
                }
            }
        }
    };
    /**
     * Same crediting as listRewardHandler, but for the video pager header. A pager position of -1
     * means it hasn't settled yet, so the start position (1000) is used instead.
     */
    private Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (videoAdapter != null && pagerView != null) {
                // claimPlayablePosition claims the first earned video offer not yet credited.
                SmartOffer claimed = null;
                // The credited offer is the first ready, unpaused entry of videoOffers, chosen
                // apart from the page position claimed below.
                for (SmartOffer videoOffer : videoOffers) {
                    if (videoOffer.isReady() && !videoOffer.isPaused()) {
                        claimed = videoOffer;
                        break;
                    }
                }
                int pos = videoAdapter.claimPlayablePosition(pagerView.getCurrentPosition() == -1 ? pagerPosition : pagerView.getCurrentPosition());
                SenLogger.e("OfferWallActivity", " igevideo  pos " + pos);
                // When a position is claimed but no offer matched the loop, currentAd keeps the
                // offer of the last click and that offer's amount is credited.
                if (pos >= 0 && claimed != null) {
                    clickedOffer = claimed;
                    currentAd = claimed.getOffer();
                }
                if (pos >= 0 && currentAd != null) {
                    pagerView.scrollToPosition(pos);
                    // Unlike the list handler, the pager stays focusable here.
                    pagerView.setFocusable(true);
                    RecyclerView.ViewHolder holder = pagerView.findViewHolderForAdapterPosition(pos);
                    if (holder != null) {
                        VideoListAdapter.VideoViewHolder videoHolder = (VideoListAdapter.VideoViewHolder) holder;
                        String savedAmount = PrefsHelper.getString(OfferWallActivity.this, "CurrencyAmount", "0");
                        coinAmount = Integer.parseInt(savedAmount);
                        int amount = 0;
                        if (currentAd != null) {
                            // A missing or empty amount credits 0 but still plays the animation.
                            if (currentAd.getAdCurrencyAmount() == null || TextUtils.isEmpty(currentAd.getAdCurrencyAmount())) {
                                amount = 0;
                            } else {
                                amount = Integer.parseInt(currentAd.getAdCurrencyAmount());
                            }
                        }
                        amount += Integer.parseInt(savedAmount);
                        PrefsHelper.putString(OfferWallActivity.this, "CurrencyAmount", "" + amount);
                        int coinMode = placement.getAnimationType();
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && coinMode == 2) {
                            coinMode = 0;
                        }
                        String coinPath = null;
                        AdTypeConfig coinConfig = AdSdkManager.getInstance().getAdConfigByType(coinMode);
                        if (coinConfig != null) {
                            coinPath = StorageUtils.getFilesPath(OfferWallActivity.this, "localCoinH5") + CoverPreloadTask.getUrlName(coinConfig.getCoinH5Url());
                        }
                        if (coinPath != null && coinMode == 1 && new File(coinPath).exists()) {
                            loadCoinPage(videoHolder.webView, coinPath, coinMode);
                        } else if (coinPath != null && coinMode == 2 && new File(coinPath).exists()) {
                            loadCoinPage(coinWebView, coinPath, coinMode);
                        } else {
                            playComboAnimation(videoHolder.amountContainerCopy);
                        }
                    }
                }
            }
        }
    };

    /**
     * Ordering matters: the placement and theme must be loaded before the views are styled, and
     * the adapters exist before onResume first calls refreshOffers.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras come from startOfferWall; an unknown id leaves placement null and the field
        // defaults above in force.
        placementId = getIntent().getStringExtra("placementId");
        uuid = getIntent().getStringExtra("uuid");
        placement = AdSdkManager.getInstance().getPlacement(placementId);
        if (placement != null) {
            placementStyle = placement.getWallType();
            animationType = placement.getAnimationType();
            closeDelaySeconds = placement.getCloseDelaySeconds();
            coinMode = placement.getAnimationType();
            // Note the difference from startOfferWall, which also counts type "5" as portrait;
            // here type "5" gives code 0.
            placementStyleCode = (TextUtils.equals(placementStyle, "3") || TextUtils.equals(placementStyle, "1")) ? 1 : 0;
        }
        setContentView(R.layout.sansdk_layout_offerwall);
        startTime = System.currentTimeMillis();
        // The video player is set up only for video walls; any exception from setup is dropped,
        // and the later player calls sit in their own try blocks.
        if (TextUtils.equals(placementStyle, "5")) {
            try {
                VideoSdk.init(getApplicationContext());
                VideoConfig.setPreloadEnabled(true);
                VideoStats.setConfig(new VideoStats.Config.Builder().setCount(100).build());

            } catch (Exception e) {

            }
        }
        AdUtils.saveUuid(this, 1, uuid);
        // Theme lookup; when it is null, the title, colors and icon keep their layout defaults or
        // fallbacks.
        placementConfig = AdSdkManager.getInstance().getOfferTheme(placementId);
        if (placementConfig != null && placementConfig.getCurrencyIconUrl() != null && !TextUtils.isEmpty(placementConfig.getCurrencyIconUrl())) {
            coverTask = new CoverPreloadTask(this, placementConfig.getCurrencyIconUrl());
            coverTask.execute();
            coinIconPath = StorageUtils.getFilesPath(OfferWallActivity.this, "local_cover") + File.separator + CoverPreloadTask.getUrlName(placementConfig.getCurrencyIconUrl());
        }
        activityRef = new WeakReference<OfferWallActivity>(this);
        rootImage = (ImageView) findViewById(R.id.root_container);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        tipBackground = (ImageView) findViewById(R.id.iv_tipbg);
        titleText = (TextView) findViewById(R.id.tv_title);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        offerList = (RecyclerView) findViewById(R.id.recyclerView);
        // Hidden first, then shown by showCloseButton after the placement's delay.
        closeButton.setVisibility(View.INVISIBLE);
        showCloseButton();
        coinWebView = (WebView) findViewById(R.id.addCoinWebView);
        coinContainer = (LinearLayout) findViewById(R.id.left_upLinearLayout);
        coinCounter = (RunTextView) findViewById(R.id.left_up_icon);
        // Color.parseColor throws IllegalArgumentException for a theme color it can't read;
        // without a theme the counter is white.
        coinCounter.setTextColor(Color.parseColor(placementConfig != null ? placementConfig.getButtonTextColor() : "#FFFFFF"));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && coinMode == 2) {
            coinMode = 0;
        }
        // The corner counter appears only for mode 2 with the coin page already on disk; checking
        // coinConfig first keeps a null coinPath out of new File.
        if (coinMode == 2) {
            AdTypeConfig coinConfig = AdSdkManager.getInstance().getAdConfigByType(coinMode);
            String coinPath = coinConfig != null ? StorageUtils.getFilesPath(this, "localCoinH5") + CoverPreloadTask.getUrlName(coinConfig.getCoinH5Url()) : null;
            if (coinConfig != null && new File(coinPath).exists()) {
                coinContainer.setVisibility(View.VISIBLE);
            }
            titleText.setPadding(0, 0, 0, 0);
        } else {
            coinContainer.setVisibility(View.GONE);
            // The 16 dp top padding is converted to pixels by AdUtils.dipToPx.
            titleText.setPadding(0, (int) AdUtils.dipToPx(16.0F), 0, 0);
        }
        // Local name; it only sets the counter's starting text and leaves the coinAmount field
        // alone.
        String coinAmount = PrefsHelper.getString(this, "CurrencyAmount", "0");
        coinCounter.setText(coinAmount);
        coinAnimation = AnimationUtils.loadAnimation(this, R.anim.sen_scale);
        coinImage = (ImageView) findViewById(R.id.left_up_image);
        // Icons are cached in memory and on disk, decoded as RGB_565, and show the loading image
        // until ready.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.mipmap.san_wall_loading)
                .build();
        imageLoader = ImageLoader.getInstance();
        // When the loader has not been initialized yet, it is initialized here but the coin icon
        // is not displayed during this onCreate.
        if (imageLoader != null && imageLoader.isInited()) {
            SenLogger.d("OfferWallActivity", "coinIcon_path: " + coinIconPath);
            if (CommonUtils.isValidImageFile(coinIconPath)) {
                imageLoader.displayImage("file://" + coinIconPath, coinImage, displayOptions);
            } else {
                // Without a theme a fixed default icon URL is used.
                imageLoader.displayImage(placementConfig != null ? placementConfig.getCurrencyIconUrl() : "http://cdn.example/developer/android/com.example.app/scene/diamond_001.png", coinImage, displayOptions);
            }
        } else {
            initImageLoader(this);
        }
        if (placement != null && placementConfig == null) {
            checkNonEmpty(placementId);
        }
        // Types "1", "2" and "5" get a vertical list with a 6 dp divider for code 0 or 10 dp for
        // code 1.
        if (TextUtils.equals(placementStyle, "1") || TextUtils.equals(placementStyle, "2") || TextUtils.equals(placementStyle, "5")) {
            offerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            DividerItemDecoration divider = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
            if (placementStyleCode == 0) {
                divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.san_offerwall_divider_6dp));
            } else {
                divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.san_offerwall_divider_10dp));
            }
            offerList.addItemDecoration(divider);
        } else if (TextUtils.equals(placementStyle, "3") || TextUtils.equals(placementStyle, "4")) {
            // Type "3" gets 3 columns and type "4" gets 5.
            offerList.setLayoutManager(new GridLayoutManager(this, TextUtils.equals(placementStyle, "3") ? 3 : 5));
            offerList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Each cell is inset on all four sides, so two neighbours are 14 dp apart for
                    // code 0 (type "4") and 8 dp apart for code 1 (type "3").
                    if (placementStyleCode == 0) {
                        outRect.left = DensityUtils.dpToPx(7L);
                        outRect.right = DensityUtils.dpToPx(7L);
                        outRect.top = DensityUtils.dpToPx(7L);
                        outRect.bottom = DensityUtils.dpToPx(7L);
                    } else {
                        outRect.left = DensityUtils.dpToPx(4L);
                        outRect.right = DensityUtils.dpToPx(4L);
                        outRect.top = DensityUtils.dpToPx(4L);
                        outRect.bottom = DensityUtils.dpToPx(4L);
                    }
                }
            });
        }
        bindPlacementViews();
        // Closing removes the placement from the available offers, reports it unavailable with a
        // show-once error and reports the close. It then sends the counters and finishes.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdSdkManager.getInstance().offerManager.availableOffers.remove(placementId);
                AdSdkManager.getInstance().getAdListener().onAdWallAvailabilityChanged(placementId, false, ErrorBuilder.buildShownOnceError(" The Placement Has the show once ."));
                AdSdkManager.getInstance().getAdListener().onAdWallClosed(placementId);

                /*eventTracker*/
                try {
                    EventTracker.getInstance(mContext).trackPidStayTime(placementId, System.currentTimeMillis() - startTime);
                    EventTracker.getInstance(mContext).trackAppwallViewedNum(offerAdapter.getShownCount());
                    EventTracker.getInstance(mContext).trackAppwallClick(placementId, clickCount);
                    // "quitonly" with code 8 is sent only when the user neither clicked nor
                    // scrolled.
                    if (clickCount > 0 || slideCount > 0) {
                    } else {
                        EventTracker.getInstance(mContext).trackAppwallClosedNo(placementId);
                        AdSdkManager.getInstance().trackPlacementEvent(placementId, uuid, "quitonly", 8, null, null, -1);
                    }
                    if (slideCount > 0) {
                        EventTracker.getInstance(mContext).trackAppwallSlide(placementId, slideCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                /*Events Tracking*/
                viewedCount = offerAdapter.getShownCount();
                stayTime = System.currentTimeMillis() - startTime;
                JSONObject extra = AnalyticsHelper.getInstance().newParamsJson();

                try {
                    extra.put("uuid", uuid);
                    extra.put("slidecount", slideCount);
                    extra.put("upslidecount", upSlideCount);
                    extra.put("downslidecount", downSlideCount);
                    extra.put("moreslidecount", moreSlideCount);
                    extra.put("clicknum", clickCount);
                    extra.put("clickfirstnum", clickFirstNum);
                    extra.put("viewednum", viewedCount);
                    extra.put("pid_stay_time", stayTime);
                    extra.put("placement_id", placementId);
                    SenLogger.e("OfferWallActivity", " appwallevent " + extra.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Stored under the placement with event code 10.
                AdSdkManager.getInstance().saveEventData(placementId, new EventAnalyzeData("appwallevent", 10, extra));
                /* events End */
                finish();
            }
        });
        setupOfferList();
        // On recreation the counters and uuid come from the saved bundle, and notifyAdWallOpened
        // is skipped so the open is reported once per visit.
        if (savedInstanceState != null) {
            clickCount = savedInstanceState.getInt("clickTotalNum", 0);
            firstClickTotal = savedInstanceState.getInt("firstClickTotalNum", 0);
            // The saved uuid replaces the one read from the intent.
            uuid = savedInstanceState.getString("uuid");
        } else {
            /*eventTracker*/
            AdSdkManager.getInstance().notifyAdWallOpened(placementId, placementStyleCode, uuid, placementStyle, animationType);
        }
    }

    /**
     * Shows the close button after closeDelaySeconds (3 s gives 3000 ms), or at once when the
     * delay is 0. The timer thread posts the change to the UI thread and then ends its timer. A
     * negative delay makes Timer.schedule throw.
     */
    private void showCloseButton() {
        if (closeDelaySeconds != 0 && closeButton != null) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeButton.setVisibility(View.VISIBLE);
                        }
                    });
                    timer.cancel();
                }
            }, closeDelaySeconds * 1000);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The three values written here are read back in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("clickTotalNum", clickCount);
        outState.putInt("firstClickTotalNum", firstClickTotal);
        outState.putString("uuid", uuid);
    }


    /**
     * Chooses the adapter for the wall type, builds the video pager header for type "5" and
     * attaches the scroll and click listeners. offerAdapter must be set before onResume calls
     * refreshOffers.
     */
    private void setupOfferList() {
        if (TextUtils.equals(placementStyle, "1") || TextUtils.equals(placementStyle, "2") || TextUtils.equals(placementStyle, "5")) {
            // For type "5" this adapter is replaced right below by VideoOfferAdapter.
            offerAdapter = new LinearOfferAdapter(this, placementConfig, placement);

            if (TextUtils.equals(placementStyle, "5")) {
                offerAdapter = new VideoOfferAdapter(this, placementConfig, placement);
                // The header is inflated without a parent; refreshOffers attaches it with
                // setHeaderView only when video offers exist.
                headView = LayoutInflater.from(this).inflate(R.layout.item_offerwall_addheadview, null);
                pagerView = (PagerRecyclerView) headView.findViewById(R.id.pagerecyclerView);
                pagerView.setNestedScrollingEnabled(false);
                pagerView.setFocusableInTouchMode(false);
                pagerView.requestFocus();
                offerList.requestFocus();
                videoAdapter = new VideoListAdapter(this, pagerView, placementConfig);
                pagerView.setPager(true);
                pagerView.setAdapter(videoAdapter);
                pagerPosition = 1000;
                // Posted so the jump to page 1000 happens after the pager has been laid out.
                pagerView.post(new Runnable() {
                    @Override
                    public void run() {
                        pagerView.setCurrentItem(pagerPosition);
                    }
                });
                // Each settled page binds the shared player, moves it into that page's container
                // and loads the offer's offline video. It uses the cached file when there is one,
                // otherwise the URL; an offer without that URL gets no new source.
                pagerView.setPageChangeListener(new PagerRecyclerView.PageChangeListener() {
                    @Override
                    public void onPageSelected(final int position) {
                        try {
                            View view = pagerView.getLayoutManager().findViewByPosition(position);
                            if (view != null && videoOffers.size() > 0) {
                                VideoListAdapter.VideoViewHolder vh = (VideoListAdapter.VideoViewHolder) pagerView.getChildViewHolder(view);
                                // Example: page 1001 with 3 video offers plays offer index 2.
                                SmartOffer smartOffer = videoAdapter.getItem(position % videoOffers.size());
                                VideoPlayer.getInstance().bind(OfferWallActivity.this, 2);
                                VideoPlayer.getInstance().attachView(vh.container);

                                final OfferBean adBean = smartOffer.getOffer();
                                if (!TextUtils.isEmpty(adBean.getIgeOfflineUrl()) && smartOffer.isCached()) {
                                    String path = smartOffer.getCacheResource().getCachePath();
                                    VideoPlayer.getInstance().setSource(new VideoSource("file:///" + path));
                                } else if (!TextUtils.isEmpty(adBean.getIgeOfflineUrl())) {
                                    VideoPlayer.getInstance().setSource(new VideoSource(adBean.getIgeOfflineUrl()));
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                // Pager clicks take the same two paths as list clicks but are reported with
                // position 1 and are not counted in clickCount.
                videoAdapter.setClickListener(new OfferListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int pos, SmartOffer s, String areaName, ImageView adIcon, boolean participated) {
                        if (activityRef != null && activityRef.get() != null) {
                            String uniqueName = "";
                            if (placementConfig != null) {
                                uniqueName = placementConfig.getCurrencyIconUrl();
                            }
                            int[] theXY = new int[2];
                            adIcon.getLocationOnScreen(theXY);
                            clickX = theXY[0];
                            clickY = theXY[1];
                            SenLogger.d("OfferWallActivity", " onItemClick  x1: " + clickX + " y1: " + clickY);
                            int[] res = new int[2];
                            view.getLocationOnScreen(res);
                            int width = view.getWidth();
                            int height = view.getHeight();
                            int eventCode = 0;
                            String jumpUrl = "";
                            clickedOffer = s;
                            currentAd = s.getOffer();
                            // An offer already participated in only records the click (event code
                            // 9). Any other offer opens from the centre of the tapped view (event
                            // code 2). Video-pager clicks do not change clickCount.
                            if (participated) {
                                String offerCampaignId = currentAd.getCampaignid();
                                String offerOfferId = currentAd.getOfferid();
                                String offerAdClickUrl = currentAd.getAdClickUrl();
                                String offerAppstoreUrl = currentAd.getAppstore_url();
                                // The jump URL is whatever WebviewActivity stored for this offer
                                // id, possibly null.
                                jumpUrl = WebviewActivity.offerJumpUrls.get(offerOfferId);
                                String clickId = UUID.randomUUID().toString();
                                String offerReqId = currentAd.getReq_id();
                                AdSdkManager.getInstance().notifyRewardedAdClicked("", placementId, offerCampaignId, offerOfferId, offerAdClickUrl, offerAppstoreUrl, 1, "4", jumpUrl, "3", true, 1, clickId, offerReqId, false, "", null);
                                eventCode = 9;
                            } else {
                                // The offer opens from the centre of the tapped view, in screen
                                // pixels.
                                s.show(activityRef.get(), placementId, true, uniqueName, res[0] + (width / 2), res[1] + (height / 2), placementStyleCode, 1);
                                eventCode = 2;
                            }
                            resumeVideoPending = true;
                            /*events tracking*/
                            JSONObject data = AnalyticsHelper.getInstance().newParamsJson();
                            try {
                                data.put("uuid", uuid);
                                data.put("offer_id", "" + s.getOffer().getOfferid());
                                data.put("campaign_id", "" + s.getOffer().getCampaignid());
                                data.put("placement_id", "" + placementId);
                                // 1-based offer index: page 1000 with 3 offers gives 1000 % 3 + 1
                                // = 2.
                                data.put("item_num", videoOffers.size() > 0 ? pos % videoOffers.size() + 1 : pos);
                                data.put("position", 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AdSdkManager.getInstance().saveEventData(placementId, new EventAnalyzeData("appwallclick", eventCode, data));
                        }
                    }
                });
                VideoPlayer.getInstance().setListener(new PlayerListener() {
                });
                VideoPlayer.getInstance().setEventListener(new VideoEventListener() {
                    @Override
                    public void onEvent(int code, Bundle bundle) {
                        // Each video is muted once the player reports it prepared.
                        if (code == VideoPlayer.EVENT_PREPARED) {
                            SenLogger.e("OfferWallActivity", "eventCode " + code);
                            VideoPlayer.getInstance().setVolume(0);
                        }
                        if (code == VideoPlayer.EVENT_RENDER_START) {
                            SenLogger.e("OfferWallActivity", " start  eventCode " + code);
                        }
                    }
                });
            }

        } else if (TextUtils.equals(placementStyle, "3") || TextUtils.equals(placementStyle, "4")) {
            offerAdapter = new GridOfferAdapter(this, placementConfig, placement);
        }


        offerList.setAdapter(offerAdapter);
        // Measured after the first layout to mark which positions count as first-screen clicks.
        recordVisibleItems(offerList);
        offerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Pager page read by the posted runnables below.
            int currentPosition = 0;

            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The first move in each direction during a gesture is counted once. A gesture
                // that only goes down adds 1 to downSlideCount, and stopping then adds 1 to
                // slideCount. Down then up adds 1 to downSlideCount, then 1 to slideCount on the
                // reversal and 1 more on stopping.
                if (canCountUp && dy < 0) {
                    canCountUp = false;
                    if (canCountDown) {
                        upSlideCount++;
                    } else {
                        slideCount++;
                    }
                } else if (canCountDown && dy > 0) {
                    canCountDown = false;
                    if (canCountUp) {
                        downSlideCount++;
                    } else {
                        slideCount++;
                    }
                }
                scrollOffset += dy;
                // Height is read on the next frame, after the pager has a size.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (pagerView != null) {
                                pagerHeight = pagerView.getHeight();
                            }
                        } catch (Exception e) {

                        }
                    }
                });
                // Past the pager's height the shared video is paused; the flag is set only if the
                // page view was found, so a miss is retried on the next scroll.
                if (scrollOffset > pagerHeight && !pagerScrolledAway) {
                    if (pagerView != null && videoAdapter != null) {
                        try {
                            // The runnable runs after this scroll event, so the lookup just below
                            // uses the page stored by an earlier post.
                            pagerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    currentPosition = pagerView.getCurrentPosition();
                                }
                            });
                            View view = pagerView.getLayoutManager().findViewByPosition(currentPosition);
                            if (view != null && videoOffers.size() > 0) {
                                pagerScrolledAway = true;
                                VideoListAdapter.VideoViewHolder vh = (VideoListAdapter.VideoViewHolder) pagerView.getChildViewHolder(view);
                                SmartOffer smartOffer = videoAdapter.getItem(currentPosition % videoOffers.size());
                                final OfferBean adBean = smartOffer.getOffer();
                                VideoPlayer.getInstance().pause();
                            }
                        } catch (Exception e) {

                        }
                    }
                } else if (scrollOffset < pagerHeight && pagerScrolledAway) {
                    if (pagerView != null && videoAdapter != null) {
                        try {
                            pagerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    currentPosition = pagerView.getCurrentPosition();
                                }
                            });
                            View view = pagerView.getLayoutManager().findViewByPosition(currentPosition);
                            if (view != null && videoOffers.size() > 0) {
                                pagerScrolledAway = false;
                                VideoListAdapter.VideoViewHolder vh = (VideoListAdapter.VideoViewHolder) pagerView.getChildViewHolder(view);
                                SmartOffer smartOffer = videoAdapter.getItem(currentPosition % videoOffers.size());
                                final OfferBean adBean = smartOffer.getOffer();
                                if (!TextUtils.isEmpty(adBean.getIgeOfflineUrl()) && smartOffer.isCached()) {
                                    String path = smartOffer.getCacheResource().getCachePath();
                                    if (VideoPlayer.getInstance().isPlaying()) {
                                        VideoPlayer.getInstance().resume();
                                    } else {
                                        VideoPlayer.getInstance().setSource(new VideoSource("file:///" + path));
                                    }
                                } else if (!TextUtils.isEmpty(adBean.getIgeOfflineUrl())) {
                                    if (VideoPlayer.getInstance().isPlaying()) {
                                        VideoPlayer.getInstance().resume();
                                    } else {
                                        VideoPlayer.getInstance().setSource(new VideoSource(adBean.getIgeOfflineUrl()));
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                super.onScrollStateChanged(view, state);
                // Each stop counts one slide and re-arms both direction flags; first-screen clicks
                // are reported and cleared.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    slideCount++;
                    canCountUp = true;
                    canCountDown = true;
                    if (firstClickTotal > 0) {
                        EventTracker.getInstance(OfferWallActivity.this).trackAppwallFirstClickNum(placementId, firstClickTotal);
                        firstClickTotal = 0;
                    }
                } else if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                    SenLogger.d("OfferWallActivity", " SCROLL_STATE_DRAGGING  ");
                } else if (state == RecyclerView.SCROLL_STATE_SETTLING) {
                    SenLogger.d("OfferWallActivity", " SCROLL_STATE_SETTLING  ");
                }
            }
        });
        // Each load-more callback is counted and sent as "moreslidecount" on close.
        scrollWatcher = new LoadMoreScrollListener(offerList);
        scrollWatcher.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                moreSlideCount++;
            }
        });
        // List clicks count towards clickCount and the first-screen counters, then either report a
        // click for an offer already participated in (code 9) or open it with show (code 2).
        offerAdapter.setOnItemClickListener(new OfferListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, SmartOffer s, String areaName, ImageView adIcon, boolean participated) {
                SenLogger.e(WebSdkConstants.TAG, " click  ige  time   = " + System.currentTimeMillis());
                if (activityRef != null && activityRef.get() != null) {
                    String uniqueName = "";
                    if (placementConfig != null) {
                        uniqueName = placementConfig.getCurrencyIconUrl();
                    }
                    int[] theXY = new int[2];
                    adIcon.getLocationOnScreen(theXY);
                    clickX = theXY[0];
                    clickY = theXY[1];
                    SenLogger.d("OfferWallActivity", " onItemClick  x1: " + clickX + " y1: " + clickY);
                    int[] res = new int[2];
                    view.getLocationOnScreen(res);
                    int width = view.getWidth();
                    int height = view.getHeight();
                    int eventCode = 0;
                    String jumpUrl = "";
                    clickCount++;
                    // Example: the first screen showed positions 0 to 5, so a click on 4 counts
                    // and a click on 7 does not. A lastVisiblePos of 0 turns this off.
                    if (lastVisiblePos > 0 && pos <= lastVisiblePos) {
                        /*Click within the first screen of offers*/
                        firstClickTotal++;
                        clickFirstNum++;
                    }
                    clickedOffer = s;
                    currentAd = s.getOffer();
                    // Set before show opens the offer, so the next resume rebinds the pager video.
                    resumeVideoPending = true;
                    if (participated) {
                        String offerCampaignId = currentAd.getCampaignid();
                        String offerOfferId = currentAd.getOfferid();
                        String offerAdClickUrl = currentAd.getAdClickUrl();
                        String offerAppstoreUrl = currentAd.getAppstore_url();
                        jumpUrl = WebviewActivity.offerJumpUrls.get(offerOfferId);
                        String clickId = UUID.randomUUID().toString();
                        String offerReqId = currentAd.getReq_id();
                        AdSdkManager.getInstance().notifyRewardedAdClicked("", placementId, offerCampaignId, offerOfferId, offerAdClickUrl, offerAppstoreUrl, 1, "4", jumpUrl, "3", true, 1, clickId, offerReqId, false, "", null);
                        eventCode = 9;
                    } else {
                        s.show(activityRef.get(), placementId, true, uniqueName, res[0] + (width / 2), res[1] + (height / 2), placementStyleCode, 1);
                        eventCode = 2;
                    }
                    //Tracking the ClickArea
                    EventTracker.getInstance(activityRef.get()).trackAppwallClickArea(areaName, s.getOffer().getOfferid());
                    /*events tracking*/
                    JSONObject data = AnalyticsHelper.getInstance().newParamsJson();
                    try {
                        data.put("uuid", uuid);
                        data.put("offer_id", "" + s.getOffer().getOfferid());
                        data.put("campaign_id", "" + s.getOffer().getCampaignid());
                        data.put("placement_id", "" + placementId);
                        // Example: pos 3 gives item 5 with a header and 4 without.
                        data.put("item_num", offerAdapter.getHeaderView() != null ? pos + 2 : pos + 1);
                        data.put("position", 2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AdSdkManager.getInstance().saveEventData(placementId, new EventAnalyzeData("appwallclick", eventCode, data));
                }
            }
        });

    }


    /**
     * A finished video is left as it is; any other state is paused while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        boolean isVideo = TextUtils.equals(placementStyle, "5");
        try {
            if (isVideo && VideoPlayer.getInstance() != null && VideoPlayer.getInstance().getState() != VideoPlayer.STATE_PLAYBACK_COMPLETE) {
                VideoPlayer.getInstance().pause();
            }
        } catch (Exception e) {

        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        boolean isVideo = TextUtils.equals(placementStyle, "5");

        try {
            if (isVideo && VideoPlayer.getInstance() != null) {
                // Here bind takes only the activity, while the other calls pass 2 as well.
                VideoPlayer.getInstance().bind(this);
            }
        } catch (Exception e) {

        }

    }

    @Override
    protected void onStop() {
        super.onStop();


    }

    /**
     * Video walls flush the stats and release the shared player; exceptions are dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        boolean isVideo = TextUtils.equals(placementStyle, "5");
        try {
            if (isVideo && VideoPlayer.getInstance() != null) {
                VideoStats.flush();
                VideoPlayer.getInstance().release();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Runs after the next layout pass, so getChildCount gives the rows on the first screen.
     * GridLayoutManager extends LinearLayoutManager, so the first branch handles grids too.
     */
    public void recordVisibleItems(final RecyclerView recyclerView) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                visibleCount = recyclerView.getChildCount();
                // The count is sent once per call, that is once per onCreate.
                EventTracker.getInstance(mContext).trackAppwallFirstNum(placementId, visibleCount);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    lastVisiblePos = linearManager.findLastVisibleItemPosition();
                    firstVisiblePos = linearManager.findFirstVisibleItemPosition();
                } else if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
                    lastVisiblePos = gridManager.findLastVisibleItemPosition();
                    firstVisiblePos = gridManager.findFirstVisibleItemPosition();
                }
            }
        });
    }


    /**
     * Rebuilds the list and video offers from offerManager for this placement and refreshes both
     * adapters.
     */
    private void refreshOffers(boolean videoActivated) {
        if (AdSdkManager.getInstance().offerManager != null && AdSdkManager.getInstance().offerManager.availableOffers != null) {
            ArrayList<SmartOffer> offers = AdSdkManager.getInstance().offerManager.availableOffers.get(placementId);
            ArrayList<SmartOffer> offerIgeVideoSmashes = AdSdkManager.getInstance().offerManager.wallOffers.get(placementId);

            if (offers != null && offers.size() > 0) {
                int days;
                normalOffers = new ArrayList<>();
                // Walks backwards so that remove(i) can't skip entries. An offer stays if it is
                // ready or its stored count under the CappingManager shows key is below
                // getCacheDays. Otherwise it is removed from the manager's own list.
                for (int i = offers.size() - 1; i >= 0; i--) {
                    days = AdUtils.getInt(this, AdActionHelper.buildKey("CappingManager.CURRENT_NUMBER_OF_SHOWS_OFFER", offers.get(i).getName()), 0);
                    if (offers.get(i).isReady() || days < AdSdkManager.getInstance().getCacheDays()) {
                        int materialType = offers.get(i).getIndex();
                        // On video walls, offers of type 3 with index 1 go to igeOffers and are
                        // kept out of the list.
                        if (offers.get(i).getOffer().getOfferType() == 3 && materialType == 1 && TextUtils.equals(placementStyle, "5")) {
                            igeOffers.add(offers.get(i));
                        } else {
                            normalOffers.add(offers.get(i));
                        }
                    } else {
                        offers.remove(i);
                    }
                }
                // Restores the manager's order. Example: [A, B, C] with B dropped is collected as
                // [C, A] and reversed to [A, C].
                Collections.reverse(normalOffers);
                offerAdapter.setOffers(normalOffers);
            }
            if (offerIgeVideoSmashes != null && offerIgeVideoSmashes.size() > 0 && TextUtils.equals(placementStyle, "5")) {
                SenLogger.d("OfferWallActivity", " onresume offerIgeVideoSmashes  size == " + offerIgeVideoSmashes.size());
                videoOffers = new ArrayList<>();
                ArrayList<SmartOffer> currentCachedVideoOffers = new ArrayList<>();
                // Same filter as the list offers, applied to the manager's wall offers.
                for (int i = offerIgeVideoSmashes.size() - 1; i >= 0; i--) {
                    int days = AdUtils.getInt(this, AdActionHelper.buildKey("CappingManager.CURRENT_NUMBER_OF_SHOWS_OFFER", offerIgeVideoSmashes.get(i).getName()), 0);
                    if (offerIgeVideoSmashes.get(i).isReady() || days < AdSdkManager.getInstance().getCacheDays()) {
                        currentCachedVideoOffers.add(offerIgeVideoSmashes.get(i));
                    } else {
                        offerIgeVideoSmashes.remove(i);
                    }
                }
                if (currentCachedVideoOffers != null && currentCachedVideoOffers.size() >= 1) {
                    Collections.reverse(currentCachedVideoOffers);
                    int j = 0;
                    // Cached videos come first and uncached ones after, each keeping their order.
                    // Example: [V1 uncached, V2 cached, V3 cached] becomes [V2, V3, V1].
                    for (j = 0; j < currentCachedVideoOffers.size(); j++) {
                        if (currentCachedVideoOffers.get(j).isCached()) {
                            videoOffers.add(currentCachedVideoOffers.get(j));
                        }
                    }
                    for (j = 0; j < currentCachedVideoOffers.size(); j++) {
                        if (!currentCachedVideoOffers.get(j).isCached()) {
                            videoOffers.add(currentCachedVideoOffers.get(j));
                        }
                    }
                }
                // The pager header is shown only while at least one video offer is left; otherwise
                // it is taken off and the pager gets an empty list.
                if (videoAdapter != null) {
                    if (videoOffers != null && videoOffers.size() >= 1) {
                        offerAdapter.setHeaderView(headView);
                        videoAdapter.setItems(videoOffers);
                    } else {
                        offerAdapter.setHeaderView(null);
                        videoAdapter.setItems(videoOffers);
                    }
                    videoAdapter.notifyDataSetChanged();
                }

            }
        }
        // Runs on every call, also when the manager has no offers for this placement.
        offerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Only video walls react. Portrait re-attaches the player to the current page after layout;
     * landscape sets up the video SDK again and rebinds the player.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
        SenLogger.e("OfferWallActivity", "  newConfig.orientation  == Configuration.ORIENTATION_LANDSCAPE ");
        boolean isVideo = TextUtils.equals(placementStyle, "5");
        if (isVideo) {
            landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                if (pagerView != null) {
                    pagerView.post(new Runnable() {
                        @Override
                        public void run() {
                            VideoListAdapter.VideoViewHolder vh = videoAdapter.getCurrentHolder();
                            if (vh != null) {
                                VideoPlayer.getInstance().attachView(vh.container, false);
                                VideoPlayer.getInstance().bind(OfferWallActivity.this, 2);
                                SenLogger.e("OfferWallActivity", "  newConfig.orientation  == Configuration.ORIENTATION_LANDSCAPE ");
                            }
                        }
                    });
                }
            } else {
                if (getApplicationContext() != null) {
                    VideoSdk.init(getApplicationContext());
                    VideoPlayer.getInstance().bind(OfferWallActivity.this, 2);
                }
            }

        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Styles the title, subtitle and backgrounds from the theme. Without a theme the layout's own
     * look stays.
     */
    private void bindPlacementViews() {
        if (placementConfig != null) {
            applyTextColor(titleText, placementConfig.getOfferTitleColor());
            applyTextColor(tipsText, placementConfig.getSubtitleTextColor());

            // String concatenation turns a null title or subtitle into the text "null".
            titleText.setText("" + placementConfig.getTitle());
            tipsText.setText("" + placementConfig.getSubtitle());

            // A hex color gives a rounded drawable; otherwise an http URL is loaded into the view.
            applyBackground(tipBackground, placementConfig.getSubtitleBackgroundColor(), placementConfig.getSubtitleBackgroundUrl(), null);
            applyBackground(rootImage, placementConfig.getWallBackgroundColor(), placementConfig.getWallBackgroundUrl(), null);

            // When the wall background color is a hex value, a plain color replaces the rounded
            // drawable set just above. Otherwise the wall background URL is loaded.
            if (isHexColor(placementConfig.getWallBackgroundColor())) {
                rootImage.setBackgroundColor(Color.parseColor(placementConfig.getWallBackgroundColor()));
            } else if (isHttpUrl(placementConfig.getWallBackgroundUrl())) {
                ImageLoader.getInstance().displayImage(placementConfig.getWallBackgroundUrl(), rootImage);
            }

        }
    }

    /**
     * Anything not in #RRGGBB or #AARRGGBB form is ignored, so the view keeps its color.
     */
    private void applyTextColor(TextView target, String rawColor) {
        if (!isHexColor(rawColor) || target == null) {
            return;
        }
        target.setTextColor(Color.parseColor(rawColor));
    }

    /**
     * Draws a rectangle with 4 dp corners in fillColor and a 1 px stroke when strokeColor is hex.
     * Both calls here pass null, so no stroke is drawn. A value that is neither hex nor http
     * leaves the view unchanged.
     */
    @SuppressLint("WrongConstant")
    private void applyBackground(ImageView target, String fillColor, String coverUrl, String strokeColor) {
        if (isHexColor(fillColor)) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            drawable.setCornerRadius(DensityUtils.dpToPx(4L));
            drawable.setColor(Color.parseColor(fillColor));
            if (isHexColor(strokeColor)) {
                drawable.setStroke(1, Color.parseColor(strokeColor));
            }
            target.setBackground(drawable);
        } else if (isHttpUrl(coverUrl)) {
            ImageLoader.getInstance().displayImage(coverUrl, target);
        }
    }

    /**
     * True for "#" and six or eight hex digits, the forms Color.parseColor reads.
     */
    private boolean isHexColor(String value) {
        return !TextUtils.isEmpty(value) && value.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
    }

    /**
     * Also true for "https" addresses, since only the prefix is checked.
     */
    private boolean isHttpUrl(String value) {
        return !TextUtils.isEmpty(value) && value.startsWith("http");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed for both key down and key up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * The order matters: the placement and theme are re-read, the lists are rebuilt, and only then
     * are the 500 ms credit messages posted. The video messages are posted only when the rebuild
     * left video offers.
     */
    @Override
    protected void onResume() {
        super.onResume();
        syncPlacementState();
        refreshOffers(true);
        listRewardHandler.sendEmptyMessageDelayed(0, 500);
        if (videoOffers.size() >= 1 && TextUtils.equals(placementStyle, "5")) {
            videoHandler.sendEmptyMessageDelayed(0, 500);
            refreshHandler.sendEmptyMessageDelayed(0, 500);
        }
        PingUtil.pingHosts(this);
    }

    /**
     * Re-reads what an ad shown meanwhile may have changed: the placement, its theme and the coin
     * total of the corner counter. A failed lookup keeps the current value.
     */
    private void syncPlacementState() {
        try {
            CountdownInfo latestPlacement = AdSdkManager.getInstance().getPlacement(placementId);
            if (latestPlacement != null) {
                placement = latestPlacement;
            }
            OfferTheme latestTheme = AdSdkManager.getInstance().getOfferTheme(placementId);
            if (latestTheme != null) {
                placementConfig = latestTheme;
            }
            coinCounter.setText(PrefsHelper.getString(this, "CurrencyAmount", "0"));
        } catch (Exception e) {
            SenLogger.e(logTag, "syncPlacementState " + e.getMessage());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    /**
     * After a click on a video wall, re-selects the current pager page, turns off nested scrolling
     * and focus, and reloads that page's video into its container. Cached files attach with false,
     * URLs without it. The pending flag is cleared in both cases.
     */
    private void resumeVideoPlayback() {
        boolean isVideo = TextUtils.equals(placementStyle, "5");
        try {
            if (isVideo) {
                offerList.setFocusable(true);
                offerList.requestFocus();
                if (resumeVideoPending) {
                    if (pagerView != null && pagerView.getCurrentPosition() >= 0) {
                        pagerView.setCurrentItem(pagerView.getCurrentPosition());
                        pagerView.setNestedScrollingEnabled(false);
                        pagerView.setFocusableInTouchMode(false);
                        pagerView.setFocusable(false);
                        pagerView.setCurrentItem(pagerView.getCurrentPosition());

                        int position = pagerView.getCurrentPosition();
                        SenLogger.e("OfferWallActivity", " onresume  position  =   " + position);
                        View view = pagerView.getLayoutManager().findViewByPosition(position);
                        if (view != null && videoOffers.size() > 0) {
                            VideoListAdapter.VideoViewHolder vh = (VideoListAdapter.VideoViewHolder) pagerView.getChildViewHolder(view);
                            SmartOffer smartOffer = videoAdapter.getItem(position % videoOffers.size());
                            final OfferBean adBean = smartOffer.getOffer();
                            if (!TextUtils.isEmpty(adBean.getIgeOfflineUrl()) && smartOffer.isCached()) {
                                String path = smartOffer.getCacheResource().getCachePath();
                                VideoPlayer.getInstance().bind(OfferWallActivity.this, 2);
                                VideoPlayer.getInstance().attachView(vh.container, false);
                                VideoPlayer.getInstance().setSource(new VideoSource("file:///" + path));
                            } else if (!TextUtils.isEmpty(adBean.getIgeOfflineUrl())) {
                                VideoPlayer.getInstance().bind(OfferWallActivity.this, 2);
                                VideoPlayer.getInstance().attachView(vh.container);
                                VideoPlayer.getInstance().setSource(new VideoSource(adBean.getIgeOfflineUrl()));
                            }
                        }
                    }

                } else {
                    if (VideoPlayer.getInstance() != null && VideoPlayer.getInstance().isPlaying() && videoOffers.size() > 0) {
                    }
                }
                resumeVideoPending = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Types "3", "1" and "5" open the portrait activity and any other value the landscape one. The
     * placement id, user id and uuid are passed as extras, and onCreate reads placementId and uuid
     * back.
     */
    public static void startOfferWall(Context context, String placementId, String userId, String style, String uuid) {
        int type = TextUtils.equals(style, "3") || TextUtils.equals(style, "1") || TextUtils.equals(style, "5") ? 1 : 0;
        if (type == 1) {
            Intent intent = new Intent(context, OfferWallPortActivity.class);
            intent.putExtra("placementId", placementId);
            intent.putExtra("userid", userId);
            intent.putExtra("uuid", uuid);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, OfferWallLandActivity.class);
            intent.putExtra("placementId", placementId);
            intent.putExtra("userid", userId);
            intent.putExtra("uuid", uuid);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void checkNonEmpty(String spotId) {

        if (TextUtils.isEmpty(spotId)) {
        }
    }

    /**
     * Bridge exposed to the coin page as "CoinInterface". Its methods are called on a background
     * thread, so view changes are posted to the views.
     */
    class CoinJsInterface {
        WebView webView;

        public CoinJsInterface(WebView webView) {
            this.webView = webView;
        }

        @JavascriptInterface
        public void onStart() {

        }

        @JavascriptInterface
        public void first() {
        }

        /**
         * "first" runs the counter from coinAmount to the stored total with the scale animation;
         * "last" hides the page's WebView.
         */
        @JavascriptInterface
        public void onFinish(String type) {
            if ("first".equals(type)) {
                coinCounter.post(new Runnable() {
                    @Override
                    public void run() {
                        String savedAmount = PrefsHelper.getString(OfferWallActivity.this, "CurrencyAmount", "0");
                        coinCounter.startAnimation(coinAnimation);
                        coinCounter.runNumber(coinAmount, Integer.parseInt(savedAmount));
                    }
                });
            } else if ("last".equals(type)) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.setVisibility(View.GONE);
                    }
                });
            }
        }

        @JavascriptInterface
        public void onFinish() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Sets up the WebView on its UI thread: JavaScript and file access are on, the background is
     * transparent, and the page loads from the local file. When loading ends, sendRewardToPage
     * passes the reward data to the page.
     */
    public void loadCoinPage(final WebView webView, final String path, final int mode) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.VISIBLE);
                webSettings = webView.getSettings();
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setSupportZoom(false);
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webSettings.setDomStorageEnabled(true);
                String appCachePath = getCacheDir().getAbsolutePath();
                webSettings.setAppCachePath(appCachePath);
                webSettings.setAllowFileAccess(true);
                webSettings.setAppCacheEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    webSettings.setMediaPlaybackRequiresUserGesture(false);
                }
                webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                webView.setVerticalScrollBarEnabled(true);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                webView.addJavascriptInterface(new CoinJsInterface(webView), "CoinInterface");
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Every navigation is loaded in this same WebView.
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        sendRewardToPage(webView, mode);
                    }
                });
                coinUrl = "file://" + path;
                webView.loadUrl(coinUrl);
            }
        });
    }

    /**
     * Builds the JSON for the page's init function: the clicked offer's amount, the theme's button
     * text color, the local coin icon path if that file exists, and for mode 2 a start and end
     * point.
     */
    private void sendRewardToPage(final WebView webView, final int coinMode) {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.setVisibility(View.VISIBLE);
                        JSONObject data = new JSONObject();
                        // A missing or non-numeric amount throws here; the catch below drops it
                        // and init is not called.
                        int coin = Integer.parseInt(clickedOffer.getOffer().getAdCurrencyAmount());
                        data.put("rewardAmount", coin);
                        data.put("rewardTextColor", placementConfig.getButtonTextColor());
                        if (!TextUtils.isEmpty(coinIconPath) && new File(coinIconPath).exists()) {
                            data.put("coinIcon", coinIconPath);
                        }
                        if (coinMode == 2) {
                            // Screen position of the coin icon in the corner
                            int iconX = 0, iconY = 0;
                            int[] iconLocation = new int[2];
                            coinImage.getLocationOnScreen(iconLocation);
                            iconX = iconLocation[0];
                            iconY = iconLocation[1];
                            DisplayMetrics dm = getResources().getDisplayMetrics();
                            int width = dm.widthPixels;
                            int height = dm.heightPixels;
                            SenLogger.d("OfferWallActivity", "width:" + width + " height: " + height);
                            // Positions are sent as percentages of the screen size
                            int[] start = {(int) (((float) clickX / (float) width) * 100), (int) (((float) clickY / (float) height * 100))};
                            if (placementStyleCode == 0) {
                                start[0] = start[0] - 4;
                                start[1] = start[1] - 6;
                            } else {
                                start[1] = start[1] - 4;
                            }
                            int[] to = {(int) (((float) iconX / (float) width) * 100), (int) (((float) iconY / (float) height * 100))};
                            JSONArray fromArray = new JSONArray();
                            fromArray.put(start[0]);
                            fromArray.put(start[1]);
                            JSONArray toArray = new JSONArray();
                            toArray.put(to[0]);
                            toArray.put(to[1]);
                            SenLogger.d("OfferWallActivity", "start:" + fromArray.toString() + " to: " + toArray.toString());
                            data.put("from", fromArray);
                            data.put("to", toArray);
                        }
                        // Escape for the single-quoted JavaScript string literal
                        String call = "javascript:init('" + data.toString().replace("\\", "\\\\").replace("'", "\\'") + "')";
                        if (webView != null) {
                            webView.loadUrl(call);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Shows the view, scales it from 1.0 to 1.2 around its centre over 1000 ms while moving it up
     * by its own height over 800 ms, then hides it again when the set ends.
     */
    public void playComboAnimation(final View view) {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f);
        translateAnimation.setDuration(800);
        translateAnimation.setRepeatCount(0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
        alphaAnimation.setDuration(600);
        alphaAnimation.setRepeatCount(0);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatCount(0);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animationSet);
    }


    /**
     * Fallback setup used only when ImageLoader is not initialized yet. Threads run at priority 3
     * (NORM_PRIORITY 5 minus 2), disk files get MD5 names, and the newest request is loaded first.
     */
    private void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }
}
