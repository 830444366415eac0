/*
 * Runs a playable ad session: launch packs the offer and its display options into an Intent and
 * starts a portrait or landscape subclass, and onCreate either hands off to an online video page
 * or builds the play screen around a WebView that runs a local HTML client. Native code drives
 * that client by loading javascript: URLs such as init, start, stopTrail and getIgeData, and the
 * page answers through a JsBridge object that is given this activity. An optional lead video can
 * play first; it is then replaced by the WebView with a circular reveal or a slide. Two countdown
 * views run the paid timer, and when it ends the reward is reported and an HTML or native end card
 * may be shown. Shared flags (paidFlag, interruptFlag, isPaused, backAllowed, errorReported)
 * decide which close, report and dialog path runs, and most close paths report the close, refresh
 * offers on a background thread and finish.
 */
package com.fennora.websdk.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennora.sdk.AnalyticsHelper;
import com.fennora.sdk.R;
import com.fennora.sdk.cover.CoverPreloadTask;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.events.ErrorData;
import com.fennora.sdk.environment.EnvironmentInfo;
import com.fennora.sdk.model.ClickInfo;
import com.fennora.sdk.model.CacheStatus;
import com.fennora.sdk.model.CommentBean;
import com.fennora.sdk.model.CountdownInfo;
import com.fennora.sdk.offer.OfferBean;
import com.fennora.sdk.sen.AdDialogHelper;
import com.fennora.sdk.sen.AdSdkManager;
import com.fennora.sdk.sen.AdUtils;
import com.fennora.sdk.sen.CircleImageView;
import com.fennora.sdk.sen.EndCardBridge;
import com.fennora.sdk.sen.OfferManager;
import com.fennora.sdk.sen.WebViewContainerActivity;
import com.fennora.sdk.sen.view.WebHelper;
import com.fennora.sdk.utils.AppStateUtils;
import com.fennora.sdk.utils.CommonUtils;
import com.fennora.sdk.utils.DensityUtils;
import com.fennora.sdk.utils.EventTracker;
import com.fennora.sdk.utils.Md5Utils;
import com.fennora.sdk.utils.PingUtil;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.sdk.utils.SignalReporter;
import com.fennora.websdk.JsBridge;
import com.fennora.websdk.PrefsHelper;
import com.fennora.websdk.WebSdkConstants;
import com.fennora.websdk.WebSdkManager;
import com.fennora.websdk.callback.JsCallback;
import com.fennora.websdk.utils.StorageUtils;
import com.fennora.websdk.view.AdProtoView;
import com.fennora.websdk.view.CircleZoomAnimHelper;
import com.fennora.websdk.view.CountDownView;
import com.fennora.websdk.view.IGECountDownView;
import com.fennora.websdk.view.RectAnimHelper;
import com.fennora.websdk.view.TipView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebviewActivity extends BaseActivity {
    /**
     * Only a starting value: initWebView overwrites it with the index.html inside the app files
     * "h5" folder before it loads the page.
     */
    private static String h5Url = "file:///android_asset/index.html";
    /**
     * In seconds. initWebSdk and startNoAdTimer replace it from the offer config when the config
     * is ready; because it is static, the last value carries over to later sessions.
     */
    protected static int noAdTimeout = 15;
    /**
     * jsCallback, offerBean and showType are static and are written by launch before the activity
     * starts, so every instance sees the values of the most recent launch. onCreate re-reads
     * offerBean from the Intent, but showType is never put in the Intent and comes only from this
     * static field.
     */
    private static JsCallback jsCallback;
    private static OfferBean offerBean;
    private static int showType;
    /**
     * Static and set from the "video_type" extra in onCreate, defaulting to 1; it is passed
     * unchanged into every tracking and notify call.
     */
    private static int videoType;
    /**
     * Maps an offer id to the last jump URL recorded for it; getJumpUrl writes an entry every time
     * it is called, so the stored value can still be empty if it is read before the URL listener
     * has fired.
     */
    public static HashMap<String, String> offerJumpUrls = new HashMap<>();
    public TelephonyManager telephonyManager;
    public SignalStrengthListener signalListener;
    /**
     * Starts as the offer's lead video flag; 1 or 2 means a lead video plays before the WebView is
     * shown. onCreate sets it to 0 when the local file fails its MD5 check, while reports keep
     * sending the offer's original flag. Only 1 ties the countdown start and the cost correction
     * to video progress.
     */
    public int leadVideoFlag;
    String leadVideoPath;
    String appKey;
    TextView loadingTextView;
    LinearLayout loadingLayout;
    public boolean leadVideoReady;
    long videoPlayStartTime;
    long videoPrepareTime;
    /**
     * Both in milliseconds and refreshed by progressRunnable while the lead video plays; the cost
     * calculations subtract the whole seconds of lastVideoPosition from the countdown cost.
     */
    int lastVideoPosition;
    int videoDuration;
    String jumpUrl;
    String senResParams;
    /**
     * Countdown cost captured by showInterruptEndCard before it ends the countdown; the close
     * button reports this value instead of a live reading once the session is interrupted.
     */
    int costAtInterrupt;
    WebView webView;
    private ImageView endCardStar4;
    private JsBridge jsBridge;
    private View endCardContainer;
    private View endCardStarContainer;
    private ImageView endCardCover;
    private ImageView endCardIcon;
    private TextView endCardTitle;
    private TextView endCardScore;
    private Button endCardDownloadBtn;
    private ImageView endCardStar0;
    private ImageView endCardStar1;
    private ImageView endCardStar2;
    private ImageView endCardStar3;
    WebView endCardWebView;
    private EndCardBridge endCardBridge;
    private TipView tipView;
    private RelativeLayout webViewContainer;
    private ImageView tipCloseButton;
    private RelativeLayout igeContainer;
    private LinearLayout addViewContainer;
    private int transBgColor;
    private int transProgColor;
    private int loadTextColor;
    private int loadFrameColor;
    /**
     * Weak reference used by the tracking calls in onCreate and the countdown ticks; onTick stops
     * early when it has been cleared.
     */
    private WeakReference<WebviewActivity> activityRef;
    private String campaignId;
    private String offerId;
    private String sessionId;
    private String oldSessionId;
    private String amount;
    private String unit;
    private String amountUrl;
    private String privacyUrl;
    VideoView videoView;
    AdProtoView adProtoView;
    CountDownView countDownView;
    IGECountDownView igeCountDownView;
    View maskView;
    View iconLayout;
    View videoMaskView;
    LinearLayout videoLayout;
    CircleImageView gameIconView;
    ProgressBar loadingBar;
    Timer progressTimer;
    private final String logTag = "WebviewActivity";
    private boolean isPaused = false;
    private boolean trailEnd = false;
    private String pkgName = "";
    /**
     * Taken from the "orientation" extra: 0 is treated as landscape and 1 as portrait by
     * adjustLayoutMargins, and startWebSdk sends 2 for 0 and 1 for anything else.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private int orientationFrom = 1;
    private String channel = "";
    private String instantDuration = "";
    boolean webPageFinished;
    boolean initFlag;
    boolean endCardPageFinished;
    private String gameName = "";
    private String gameInfo = "";
    private String gameScore = "";
    private float gameStars = 0;
    private String iconUrl = "";
    private String coverUrl = "";
    protected int transType = 0;
    protected String wallDownloads = "";
    private String clickUrl = "";
    private String appstoreUrl = "";
    private String placementId = "";
    private String downloadText = "Download";
    /**
     * Seconds the paid countdown runs before the reward is granted; startCountDownViews multiplies
     * it by 1000 for CountDownView.
     */
    private int paidCountTime = 60;
    /**
     * Total session length in seconds, parsed from the "instantduration" extra; together with
     * paidCountTime it sets how long the top download countdown runs.
     */
    private int instantDurationSec = 3 * 60;
    private String endDownBtnText = "";
    private String endDownBtnBgColor = "";
    private String endDownBtnTextColor = "";
    private String endDownBtnEdgeColor = "";
    private String endShopPic = "";
    private String endCardUrl = "";
    private String endCardId = "";
    private String endCardMd5 = "";
    private String igeAddParams = "";
    private String onlineUrl = "";
    private String amountIcon = "";
    private int pointX = 0;
    private int pointY = 0;
    private String gaid = "";
    private String webviewVersion = "";
    private String userAgent = "";
    /**
     * Fractions of the paid countdown at which an extra click is tracked. onCreate fills them from
     * config and sorts them ascending, and onTick removes each node as it fires, so each fires at
     * most once.
     */
    private ArrayList<Double> progressNodes = new ArrayList<>();
    /**
     * paidFlag becomes true when the paid countdown finishes without an interruption;
     * interruptFlag is set by showInterruptEndCard and blocks both the reward in onFinish and
     * every step of closeWithReport.
     */
    private boolean paidFlag = false;
    private boolean interruptFlag = false;
    public boolean videoFinished = false;
    /**
     * Connection results kept here so that progressRunnable can forward them to the bridge once
     * the lead video ends; only the first true flag, in the order success, fail, disconnect, is
     * forwarded.
     */
    public boolean connectSuccess = false;
    public boolean connectFail = false;
    public boolean disconnected = false;
    public String connectFailMsg = "";
    public String disconnectMsg = "";
    private CountDownTimer noAdTimer = null;
    /**
     * While false the back key is consumed in dispatchKeyEvent. showOopsPage sets it to true once,
     * which also keeps its dialog from being shown a second time.
     */
    private boolean backAllowed = false;
    CoverPreloadTask coverLoadTask = null;
    CoverPreloadTask iconLoadTask = null;
    protected String localCoverPath = "";
    protected String localIconPath = "";
    private long endCardShowTime = 0;
    private long preloadStartTime = 0;
    private long firstInteractionTime;
    private String finalJumpUrl = "";
    private long clickOffset = 0;
    private long clickTime = 0;
    /**
     * Set by showEndCard when no local HTML end card exists; reportEndCardShow turns it into the
     * pair "1","0" or "0","1".
     */
    private boolean trailDone = false;
    /**
     * Marks that the trail was ended by pressing close on an end card; reportEndCardShow then
     * reports trail end as false and passes 0 instead of 1 as the last flag it sends.
     */
    private boolean trailEndFromEndCard = false;
    boolean videoPrepared = false;
    /**
     * "-1" until the lead video finishes, when onVideoFinished sets "0"; playDuration holds the
     * milliseconds between starting the player and its prepare callback.
     */
    public String playState = "-1";
    public String playDuration = "-1";
    /**
     * True once an end card has been shown, either through an interruption or after the reward;
     * the close button then closes the session instead of ending the trail.
     */
    private boolean interruptedEndCard = false;
    /**
     * Length in milliseconds of the reveal and slide animations that replace the lead video with
     * the WebView.
     */
    int animDuration = 600;

    public boolean isTrailDone() {
        return trailDone;
    }

    public void setTrailDone(boolean trailDone) {
        this.trailDone = trailDone;
    }

    /**
     * Reads offerBean from the static field, so a later launch that replaces it changes which
     * offer id the URL is recorded under.
     */
    public String getJumpUrl() {
        offerJumpUrls.put(offerBean.getOfferid(), finalJumpUrl);
        return finalJumpUrl;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The Intent extras are read in this order because instantDurationSec, leadVideoFlag and
        // the session ids are used by everything that follows.
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // offerBean must be present; its lead video flag is read on the next lines, before any
        // null check.
        offerBean = (OfferBean) getIntent().getSerializableExtra("offerBean");
        videoFinished = false;
        leadVideoFlag = offerBean.getIge_leadvideo_flag();
        pkgName = getIntent().getStringExtra("pkgName");
        orientation = getIntent().getIntExtra("orientation", 0);
        orientationFrom = getIntent().getIntExtra("orientationFrom", 0);
        channel = getIntent().getStringExtra("channel");
        gameName = getIntent().getStringExtra("gameName");
        gameInfo = getIntent().getStringExtra("gameInfo");
        gameScore = getIntent().getStringExtra("gameScore");
        iconUrl = getIntent().getStringExtra("iconUrl");
        coverUrl = getIntent().getStringExtra("coverUrl");
        transType = getIntent().getIntExtra("transType", 0);
        wallDownloads = getIntent().getStringExtra("wallDownloads");
        clickUrl = getIntent().getStringExtra("clickUrl");
        appstoreUrl = getIntent().getStringExtra("appstore_url");
        placementId = getIntent().getStringExtra("placementId");
        downloadText = getIntent().getStringExtra("gameDownStr");
        paidCountTime = getIntent().getIntExtra("paidCountTime", 60); // in sec
        endDownBtnText = getIntent().getStringExtra("key_enddownbtntext");
        endDownBtnBgColor = getIntent().getStringExtra("key_enddownbtnbgcolor");
        endShopPic = getIntent().getStringExtra("key_endshoppic");
        endDownBtnTextColor = getIntent().getStringExtra("key_enddownbtntextcolor");
        endDownBtnEdgeColor = getIntent().getStringExtra("key_enddownbtnedgecolor");
        endCardUrl = getIntent().getStringExtra("key_endcardurl");
        endCardId = getIntent().getStringExtra("key_endcardid");
        endCardMd5 = getIntent().getStringExtra("key_endcardmd5");
        igeAddParams = getIntent().getStringExtra("ige_add_params");
        onlineUrl = getIntent().getStringExtra("onlineUrl");
        amountIcon = getIntent().getStringExtra("amountIcon");
        pointX = getIntent().getIntExtra("pointx", 0);
        pointY = getIntent().getIntExtra("pointy", 0);
        videoType = getIntent().getIntExtra("video_type", 1);
        campaignId = getIntent().getStringExtra("campaignid");
        offerId = getIntent().getStringExtra("offerid");
        sessionId = getIntent().getStringExtra("sessionid");
        oldSessionId = getIntent().getStringExtra("old_sessionid");
        amount = getIntent().getStringExtra("amount");
        unit = getIntent().getStringExtra("unit");
        amountUrl = getIntent().getStringExtra("amountUrl");
        privacyUrl = getIntent().getStringExtra("privacyUrl");
        instantDuration = getIntent().getStringExtra("instantduration");
        // The "instantduration" extra must be a decimal integer string such as "180"; a null or
        // non-numeric value makes parseInt throw and onCreate fails.
        instantDurationSec = Integer.parseInt(instantDuration);
        gaid = getIntent().getStringExtra("gaid");
        webviewVersion = getIntent().getStringExtra("webviewVersion");
        userAgent = getIntent().getStringExtra("userAgent");
        clickTime = getIntent().getLongExtra("clickTime", 0);

        activityRef = new WeakReference<>(this);
        // AdUtils.getUuid gets the static showType, which launch set before the activity started.
        appKey = AdUtils.getUuid(this, showType);
        AdUtils.putInt(this, "leadvideo_flag", offerBean.getIge_leadvideo_flag());
        SenLogger.d("WebviewActivity", "WebHelper.jsPreload: " + WebHelper.h5Loaded);
        // When the H5 client was not preloaded, the session leaves here: startOnlineVideo either
        // moves to the online video page and finishes, or shows the oops dialog. setContentView is
        // not called on that path.
        if (!WebHelper.h5Loaded) {
            startOnlineVideo();
        } else {
            // A preloaded WebView from WebHelper is reused: the bridge is pointed at this activity
            // and callback, initWebSdk sends the configuration, and goPage is called right away
            // because no onPageFinished will arrive for a page that is already loaded.
            if (WebHelper.getWebView() != null) {
                WebHelper.clientInfo.setClick_offer(System.currentTimeMillis());
                WebHelper.clientInfo.setView_appear(System.currentTimeMillis());
                webView = WebHelper.getWebView();
                jsBridge = WebHelper.getJsBridge();
                if (jsBridge != null) {
                    jsBridge.setActivity(this);
                    jsBridge.setListener(jsCallback);
                    SenLogger.e("WebviewActivity", "ige  mJsCall != null ");
                }
                initWebSdk();
                webView.loadUrl("javascript:dalveFen.goPage()");
                SenLogger.e("ige_sdk", "  0 start ige time ==  " + System.currentTimeMillis());
            }


            // The requested orientation and the layout are set only after the WebSDK calls above,
            // so the preloaded page starts its work before the views are inflated.
            setRequestedOrientation(orientation);
            //   orientation  0 horizontal   1  vertical
            try {
                setContentView(R.layout.layout_play);
            } catch (Exception e) {
            }
            webViewContainer = (RelativeLayout) findViewById(R.id.RelativeLayout_webView);
            tipView = (TipView) findViewById(R.id.tip_view);
            tipCloseButton = (ImageView) findViewById(R.id.tip_view_close);
            // The close button on the comment tip reports the close and fades the tip container
            // out.
            tipCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.getInstance(WebviewActivity.this).trackCommentCloseds(placementId, offerId, "3", offerBean.getCreativeid(), videoType);
                    hideTipView();
                }
            });
            // A lead video is used only when its local file, located by OfferManager with type 5,
            // matches the offer's MD5; otherwise the flag drops to 0 and the session starts
            // directly on the WebView.
            if (leadVideoFlag == 1 || leadVideoFlag == 2) {
                leadVideoPath = OfferManager.getOfferPath(this, offerBean, 5);
                leadVideoReady = Md5Utils.verifyMd5(leadVideoPath, offerBean.getIge_leadvideo_md5());
                if (!leadVideoReady) {
                    leadVideoFlag = 0;
                }
            }
            igeContainer = (RelativeLayout) findViewById(R.id.rl_ige_container);

            addViewContainer = (LinearLayout) findViewById(R.id.ll_addView);

            // Starts the no-ad timeout before the WebView is attached, so a page that never
            // signals readiness still triggers stopTrail and getIgeData.
            startNoAdTimer();
            SenLogger.e(logTag, "onCreate  WebHelper.getWebView() =" + WebHelper.getWebView());
            // Reuse path: the layout's own WebView is hidden and the preloaded one is placed in
            // addViewContainer, invisible while a lead video plays. It is added only when it has
            // no parent, because a View that already has a parent cannot be added to another.
            if (WebHelper.getWebView() != null) {
                webView = WebHelper.getWebView();
                final WebView layoutWebView = (WebView) findViewById(R.id.wv_play);
                layoutWebView.setVisibility(View.GONE);
                if (leadVideoFlag == 1 || leadVideoFlag == 2) {
                    webView.setVisibility(View.INVISIBLE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                }
                addViewContainer.removeAllViews();
                ViewParent parentView = webView.getParent();
                SenLogger.e(logTag, "onCreate  parentView =" + parentView);
                if (parentView == null) {
                    addViewContainer.addView(webView);
                }
            } else {
                // Fresh path: the layout's WebView is set up and loads the local page; initWebSdk
                // will run from onPageFinished.
                WebHelper.clientInfo.setCreate_webview(System.currentTimeMillis());
                webView = (WebView) findViewById(R.id.wv_play);
                if (leadVideoFlag == 1 || leadVideoFlag == 2) {
                    webView.setVisibility(View.INVISIBLE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                }
                SenLogger.e(logTag, "ige  mWebView tag =" + webView.getTag());
                initWebView();
            }
            // Starts the cover and icon downloads early so that initEndCardPage can use the local
            // copies later.
            loadCoverImages();
            adProtoView = (AdProtoView) findViewById(R.id.ige_topLeft);
            adProtoView.setPrivacyUrl(privacyUrl, orientation);
            countDownView = (CountDownView) findViewById(R.id.ige_topRight);
            igeCountDownView = (IGECountDownView) findViewById(R.id.ige_topCenter);
            // The download button on the top countdown reports a click with the literal "2" and
            // the current cost.
            igeCountDownView.setOnDownloadClickListener(new IGECountDownView.OnDownloadClickListener() {
                @Override
                public void onClickDownload(View view) {

                    AdSdkManager.getInstance().notifyRewardedAdClicked("", placementId, campaignId, offerId, clickUrl, appstoreUrl, videoType, "2", getJumpUrl(), "3", true, showType, sessionId, oldSessionId, isTrailEnd(), "" + getCurrentCost(), buildReportBean());
                }
            });

            // The nodes are sorted so that onTick only ever has to compare the first one.
            if (AdSdkManager.getInstance().isConfigReady() && AdSdkManager.getInstance().getConfig().getOfferConfig().getClickNodes() != null) {
                progressNodes.addAll(AdSdkManager.getInstance().getConfig().getOfferConfig().getClickNodes());
                Collections.sort(progressNodes);
            }

            // Close button handler with three paths: after a reward or an interruption it either
            // closes an end card that is already shown or ends the trail; before that it either
            // closes at once or pauses everything behind a return dialog.
            countDownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestIgeExp();
                    // The tip container is hidden first in both branches of this path.
                    if (paidFlag || interruptFlag) {
                        webViewContainer.setVisibility(View.GONE);
                        // An end card is already showing, so this close ends the session; the cost
                        // is the value captured at interruption or the live countdown value.
                        if (interruptedEndCard) {
                            int costValue = 0;
                            if (interruptFlag) {
                                costValue = costAtInterrupt;
                            } else {
                                if (countDownView != null) {
                                    costValue = countDownView.getCurrentCostValue();
                                }
                            }
                            // finish() only schedules the teardown, so the reports below still run
                            // in this call.
                            finish();
                            EventTracker.getInstance(WebviewActivity.this).trackOfferBonus(placementId,
                                    AdUtils.getUuid(WebviewActivity.this, showType), offerId, "3", amount, sessionId, videoType);

                            // Example with leadVideoFlag 1: cost 40 and lastVideoPosition 15500 ms
                            // give 15500 % 60000 / 1000 = 15 and a reported cost of 25. Positions
                            // past one minute wrap, so 75000 ms also subtracts 15.
                            if (leadVideoFlag == 1) {
                                int lastPosition = lastVideoPosition >= 0 ? lastVideoPosition : videoDuration;
                                costValue = costValue - (lastPosition % 60000) / 1000;
                            }
                            AdSdkManager.getInstance().notifyRewardedAdClosed(placementId, campaignId, "" + costValue, offerId, amount, sessionId,
                                    oldSessionId, "3", paidFlag, backAllowed, true, showType, videoType, null, senResParams, "" + offerBean.getIge_leadvideo_flag(), playState, leadVideoReady ? "0" : "-1", "-1");

                            closeWithReport(false);
                            reportOffersAsync();
                            overridePendingTransition(0, 0);
                        } else {
                            // No end card yet: the flag records that the trail was ended from
                            // here, the page is told that the trail ended, and the trailEnd state
                            // is cleared. The value read from countDownView on the next lines is
                            // not used.
                            trailEndFromEndCard = true;

                            AdSdkManager.getInstance().notifyRewardedAdEnded(placementId);
                            if (countDownView != null) {
                                countDownView.getCurrentCostValue();
                            }
                            jsBridge.trailEnd("trailEnd from endcard");
                            setTrailEnd(false);
                        }
                    } else {
                        // Closes at once only while the top countdown is hidden and the session is
                        // not driven by a lead video with flag 1. paidFlag is always false on this
                        // branch, so the reward report is skipped.
                        if (igeCountDownView.getVisibility() != View.VISIBLE && leadVideoFlag != 1) {
                            int currentCostValue = 0;
                            if (countDownView != null) {
                                currentCostValue = countDownView.getCurrentCostValue();
                            }
                            if (paidFlag) {
                                EventTracker.getInstance(WebviewActivity.this).trackOfferBonus(placementId,
                                        AdUtils.getUuid(WebviewActivity.this, showType), offerId, "3", amount, sessionId, videoType);
                            }
                            if (leadVideoFlag == 1) {
                                int lastPosition = lastVideoPosition >= 0 ? lastVideoPosition : videoDuration;
                                currentCostValue = currentCostValue - (lastPosition % 60000) / 1000;
                            }
                            AdSdkManager.getInstance().notifyRewardedAdClosed(placementId, campaignId, "" + currentCostValue, offerId, amount, sessionId,
                                    oldSessionId, "3", paidFlag, backAllowed, true, showType, videoType, null, senResParams, "" + offerBean.getIge_leadvideo_flag(), playState, leadVideoReady ? "0" : "-1", "-1");
                            AdSdkManager.getInstance().notifyRewardedAdEnded(placementId);
                            onAdClosed();
                            reportOffersAsync();
                            finish();
                            overridePendingTransition(0, 0);
                        } else {
                            // Otherwise everything pauses, the end card WebView is hidden, a close
                            // without reward is tracked and the return dialog is shown;
                            // onDismissed resumes the session.
                            pauseVideo();
                            pauseAll();
                            if (endCardWebView != null) {
                                endCardWebView.setVisibility(View.INVISIBLE);
                            }

                            int currentValue = 0;
                            if (countDownView != null) {
                                currentValue = countDownView.getCurrentCostValue();
                            }

                            AdSdkManager.getInstance().trackCloseNoBonus(placementId, appKey, offerId, campaignId,
                                    sessionId, currentValue, videoType, "" + offerBean.getIge_leadvideo_flag(), playState, leadVideoReady ? "0" : "-1", "-1");
                            AdDialogHelper.showReturnDialog(WebviewActivity.this, showType, gameName, gameStars, iconUrl, clickUrl, placementId,
                                    campaignId, amount, unit, new AdDialogHelper.DialogCallback() {
                                        @Override
                                        public void onShown() {

                                        }

                                        @Override
                                        public void onYesClicked() {

                                        }

                                        // Quitting from the return dialog closes without an end
                                        // card and returns the reward through setResult only if
                                        // the paid countdown had already finished.
                                        @Override
                                        public void onQuitted(Object... args) {
                                            isPaused = false;

                                            closeWithReport(false);

                                            if (paidFlag) {
                                                EventTracker.getInstance(WebviewActivity.this).trackOfferBonus(placementId,
                                                        AdUtils.getUuid(WebviewActivity.this, showType), offerId, "3", amount, sessionId, videoType);
                                                // Result extras for the caller; the keys are spelled
                                                // as the receiving side reads them.
                                                Intent resultIntent = new Intent();
                                                resultIntent.putExtra("campaignid", campaignId);
                                                resultIntent.putExtra("ammount", amount);
                                                resultIntent.putExtra("unity", unit);
                                                resultIntent.putExtra("icon", amountUrl);
                                                setResult(Activity.RESULT_OK, resultIntent);
                                            } else {
                                                EventTracker.getInstance(WebviewActivity.this).trackOfferNoBonus(placementId,
                                                        AdUtils.getUuid(WebviewActivity.this, showType), offerId, "3", videoType, sessionId);
                                            }

                                            int onBackCost = 0;
                                            if (countDownView != null) {
                                                onBackCost = countDownView.getCurrentCostValue();
                                            }

                                            if (leadVideoFlag == 1) {
                                                int lastPosition = lastVideoPosition >= 0 ? lastVideoPosition : videoDuration;
                                                onBackCost = onBackCost - (lastPosition % 60000) / 1000;
                                            }

                                            AdSdkManager.getInstance().notifyRewardedAdClosed(placementId, campaignId, "" + onBackCost, offerId, amount, sessionId,
                                                    oldSessionId, "3", paidFlag, backAllowed, true, showType, videoType, null, senResParams, "" + offerBean.getIge_leadvideo_flag(), playState, leadVideoReady ? "0" : "-1", "-1");

                                            onAdClosed();

                                            reportOffersAsync();
                                            finish();
                                            overridePendingTransition(0, 0);
                                        }

                                        @Override
                                        public void onDownloadClicked(View view) {
                                            // The dialog's download button reports a click with
                                            // the literal "5".
                                            AdSdkManager.getInstance().notifyRewardedAdClicked("", placementId, campaignId, offerId, clickUrl, appstoreUrl, videoType, "5", getJumpUrl(), "3", true, showType, sessionId, oldSessionId, isTrailEnd(), "" + getCurrentCost(), buildReportBean());
                                        }

                                        @Override
                                        public void onDismissed() {
                                            resumeAll();
                                        }
                                    });
                        }
                    }
                }
            });
            // Views of the loading screen and of the lead video are bound here; the branch below
            // chooses which mask covers the screen while loading.
            loadingTextView = (TextView) findViewById(R.id.loadingText);
            loadingLayout = (LinearLayout) findViewById(R.id.loadingLinearLayout);
            iconLayout = findViewById(R.id.icon_layout);
            gameIconView = (CircleImageView) findViewById(R.id.game_icon);
            maskView = findViewById(R.id.mask);
            videoLayout = (LinearLayout) findViewById(R.id.sdk_layout_video);
            videoMaskView = findViewById(R.id.mask_video);
            videoView = (VideoView) findViewById(R.id.mask_video_view);

            // With a lead video the video mask replaces the plain mask, and prepareVideo starts
            // playback right away.
            if (leadVideoFlag == 1 || leadVideoFlag == 2) {
                maskView.setVisibility(View.GONE);
                videoMaskView.setVisibility(View.VISIBLE);
                prepareVideo(leadVideoReady, leadVideoPath);
            } else {
                videoMaskView.setVisibility(View.GONE);
                maskView.setVisibility(View.VISIBLE);
            }
            loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
            // preloadStartTime is the base for every preload_time reported later; clickOffset is
            // clickTime minus PingUtil.getPingTime().
            preloadStartTime = System.currentTimeMillis();
            clickOffset = clickTime - PingUtil.getPingTime();

            hideNavigationBar();
            initEndCardViews();
            adjustLayoutMargins(orientation);
            loadImage(iconUrl, gameIconView);
            // For trans types 0 and 1 the loading screen takes its colours from the Intent: the
            // frame is a rounded rectangle with a 9 dp radius, and the progress bar is a frame
            // layer with a ScaleDrawable on top that grows its fill from the left as the progress
            // level rises.
            if (transType == 0 || transType == 1) {
                transBgColor = getIntent().getIntExtra("transBgColor", 0);
                transProgColor = getIntent().getIntExtra("transProgColor", 0);
                loadFrameColor = getIntent().getIntExtra("load_frame_color_value", 0);
                loadTextColor = getIntent().getIntExtra("load_text_color_value", 0);
                loadingTextView.setTextColor(loadTextColor);
                maskView.setBackgroundColor(transBgColor);
                videoMaskView.setBackgroundColor(transBgColor);
                iconLayout.setVisibility(View.VISIBLE);
                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                gd.setGradientType(GradientDrawable.RECTANGLE);
                gd.setCornerRadius(DensityUtils.dpToPx(9L));
                gd.setColor(loadFrameColor);
                loadingLayout.setBackground(gd);

                ScaleDrawable scaleDrawable = new ScaleDrawable(makeRoundDrawable(transProgColor, DensityUtils.dpToPx(9L)), Gravity.LEFT, 1f, 0);
                Drawable[] drawables = new Drawable[]{makeRoundDrawable(loadFrameColor, DensityUtils.dpToPx(9L)), scaleDrawable};
                LayerDrawable ld = new LayerDrawable(drawables);
                loadingBar.setProgressDrawable(ld);
            }
            // Starts the bar at 3 so the fill is visible at once; startProgressTimer then moves it
            // towards 91.
            loadingBar.setProgress(3);
            startProgressTimer();
            // Tracks the initial click with the literal "6" and asks AdSdkManager to resolve the
            // click URL; when the listener fires, the resolved jump URL is stored in finalJumpUrl
            // and saved through AdUtils.
            EventTracker.getInstance(activityRef.get()).trackClicks(placementId, AdUtils.getUuid(activityRef.get(), showType), offerId, EnvironmentInfo.getNetworkState(activityRef.get()), "3", videoType, sessionId, "6");
            AdSdkManager.getInstance().loadWebViewUrl(activityRef.get(), clickUrl, appstoreUrl, pkgName, "6", true, showType, videoType, sessionId, oldSessionId, new AdSdkManager.UrlActionListener() {
                @Override
                public void onAction(String jumpUrl, String finalUrl) {
                    finalJumpUrl = jumpUrl;
                    AdUtils.saveClickUrl(WebviewActivity.this, finalJumpUrl);
                    SenLogger.d("WebviewActivity", "preload finalJumpUrl=" + finalJumpUrl);
                }
            });
            // Signal strength is listened to from here on; onPause stops it with LISTEN_NONE and
            // onResume starts it again.
            telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            signalListener = new SignalStrengthListener();
            telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }

    /**
     * The radius argument is used as pixels; the callers pass DensityUtils.dpToPx(9L).
     */
    private Drawable makeRoundDrawable(int color, int radiusDp) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(color);
        gd.setCornerRadius(radiusDp);
        return gd;
    }

    private List<CommentBean> getCommentList() {
        return offerBean.getCommentBeanArrayList();
    }


    /**
     * Runs on a new thread. It uses the SDK's current activity when it is still alive and this one
     * otherwise, both as the context and for reading the stored offers, and passes them with this
     * placement to prepareOffers.
     */
    private void reportOffersAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdSdkManager.getInstance().offerManager.prepareOffers(AdSdkManager.getInstance(), AdSdkManager.getInstance().currentActivity != null && !AdSdkManager.getInstance().currentActivity.isFinishing() ? AdSdkManager.getInstance().currentActivity : WebviewActivity.this, DataBaseStorage.getInstance(AdSdkManager.getInstance().currentActivity != null && !AdSdkManager.getInstance().currentActivity.isFinishing() ? AdSdkManager.getInstance().currentActivity : WebviewActivity.this).getAllOffers(1), placementId, false, AdSdkManager.getInstance().offerManager.offerEventListener);
            }
        }).start();
    }

    /**
     * Sends the first message to the page: an apiMap that names the "ige" bridge function for each
     * event, the no-ad timeout in milliseconds and the session id. Example: a timeout of 15
     * becomes "timeout": 15000. Nothing is sent when webView is null.
     */
    public void initWebSdk() {

        try {
            JSONObject apiMap = new JSONObject();
            apiMap.put("connectFail", "ige.onConnectFail");
            apiMap.put("connectSuccess", "ige.onConnectSuccess");
            apiMap.put("disconnect", "ige.disconnect");
            apiMap.put("progress", "ige.progress");
            apiMap.put("quit", "ige.quit");
            apiMap.put("trailEnd", "ige.trailEnd");

            apiMap.put("doEvent", "ige.doEvent");
            apiMap.put("doLog", "ige.doLog");
            apiMap.put("reportIgeData", "ige.reportIgeData");
            apiMap.put("reportIgeExp", "ige.reportIgeExp");

            apiMap.put("startCallback", "ige.startCallback");
            apiMap.put("initCallback", "ige.initCallback");

            JSONObject builder = new JSONObject();
            builder.put("apiMap", apiMap);
            JSONObject app = new JSONObject();
            // Refreshes the static timeout from config so that the page and the native no-ad timer
            // use the same value.
            if (AdSdkManager.getInstance().isConfigReady()) {
                noAdTimeout = AdSdkManager.getInstance().getConfig().getOfferConfig().getNoAdTimeout();
            }
            app.put("timeout", noAdTimeout * 1000);
            builder.put("app", app);
            builder.put("sessionId", sessionId + "");
            SenLogger.d(WebSdkConstants.TAG, "init befor:");

            if (webView != null) {
                // The JSON is escaped before it is put inside the single-quoted JS string, so
                // quotes in the data cannot end the literal.
                String script = "javascript:dalveFen.init('" + escapeJsString(builder.toString()) + "')";
                SenLogger.d(WebSdkConstants.TAG, "init called:");
                long initBegin = System.currentTimeMillis();
                SenLogger.e(WebSdkConstants.TAG, "  ige  init_begin  time   = " + initBegin);
                WebHelper.clientInfo.setInit_websdk_begin(initBegin);
                webView.loadUrl(script);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Second message to the page, sent on the UI thread: package, orientation, channel, session
     * length, optional vmId, session id and a deviceInfo object. onInitWebSdkEnd calls this after
     * the page reports that init is done.
     */
    public void startWebSdk() {
        if (webView != null) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject builder = new JSONObject();
                        builder.put("pkgname", pkgName);
                        // Orientation 0 is sent as 2 and any other value as 1; for example a
                        // landscape session with orientation 0 sends 2.
                        builder.put("orientation", orientation == 0 ? 2 : 1);
                        builder.put("channel", channel);
                        builder.put("instantDuration", instantDuration);
                        if (!TextUtils.isEmpty(WebSdkManager.getUrl()))
                            builder.put("vmId", WebSdkManager.getUrl());
                        builder.put("sessionId", sessionId + "");
                        JSONObject deviceInfo = new JSONObject();
                        deviceInfo.put("brand", Build.BRAND + "");
                        deviceInfo.put("model", Build.MODEL + "");
                        deviceInfo.put("osVersion", Build.VERSION.RELEASE);
                        deviceInfo.put("webviewVersion", webviewVersion);
                        deviceInfo.put("userAgent", userAgent);
                        // SUPPORTED_ABIS only exists from API 21, so older devices send an empty
                        // chipset string.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            deviceInfo.put("chipset", new JSONArray(Build.SUPPORTED_ABIS));
                        } else {
                            deviceInfo.put("chipset", "");
                        }
                        deviceInfo.put("resolution", AnalyticsHelper.getInstance().getValue("w") + "*" + AnalyticsHelper.getInstance().getValue("h"));
                        deviceInfo.put("networktype", EnvironmentInfo.getNetworkType(mContext));
                        deviceInfo.put("aid", AnalyticsHelper.getInstance().getValue("aid") + "");
                        deviceInfo.put("gaid", gaid + "");
                        builder.put("deviceInfo", deviceInfo);
                        //ige_add_params
                        try {
                            // ige_add_params must be a JSON object with an integer "ige_log"; if
                            // parsing or getInt fails, both reportLog and igeAddParams are left
                            // out, because they are put only after getInt succeeds. The log value
                            // is also stored through AdUtils under "ige_log".
                            JSONObject add_params = new JSONObject(igeAddParams);
                            int ige_log = add_params.getInt("ige_log");
                            builder.put("reportLog", ige_log);
                            AdUtils.putInt(WebviewActivity.this, "ige_log", ige_log);
                            builder.put("igeAddParams", add_params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String script = "javascript:dalveFen.start('" + escapeJsString(builder.toString()) + "')";
                        if (webView != null) {
                            WebHelper.clientInfo.setStart_websdk_begin(System.currentTimeMillis());
                            webView.loadUrl(script);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Fades the comment tip container in over 500 ms; the listener is cleared so that a hide
     * listener left from an earlier fade cannot set it back to GONE.
     */
    private void showTipView() {
        webViewContainer.setVisibility(View.VISIBLE);
        webViewContainer.animate().alpha(1.0f).setDuration(500).setListener(null);
    }

    /**
     * Always posts to the UI thread because it is also called from dialog callbacks and
     * closeWithReport; the container becomes GONE only after the 500 ms fade out ends.
     */
    private void hideTipView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webViewContainer.animate().alpha(0.0f)
                        .setDuration(500)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                SenLogger.d("WebviewActivity", "onAnimationEnd");
                                webViewContainer.setVisibility(View.GONE);
                            }
                        });
            }
        });


    }

    public void showCommentDelayed() {
        scheduleCommentTip();
    }

    /**
     * Both calls pass through setVoiceMuted: mute sends the volume string "0.0" and unmute sends
     * "1.0".
     */
    public void muteVideo() {
        setVoiceMuted(0.0f);
    }

    public void unmuteVideo() {
        setVoiceMuted(1.0f);
    }

    /**
     * Starts the lead video only when it is not already playing and the session is not paused.
     */
    public void playVideo() {
        if (!videoView.isPlaying() && !isPaused) {
            videoView.start();

        }
    }

    /**
     * Only for leadVideoFlag 1 and a video that has not finished; when the seek completes, the
     * listener set in setupVideoPlayer restarts playback and the progress polling.
     */
    public void seekToLastPosition() {
        try {
            if (videoView != null && !videoFinished) {
                if (leadVideoFlag == 1) {
                    videoView.seekTo((lastVideoPosition));
                }
            }
        } catch (Exception e) {

        }

    }

    public void pauseVideo() {
        try {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Stops playback only when the video is playing; a paused video is left as it is.
     */
    public void stopVideo() {
        try {
            if (videoView.isPlaying()) {
                videoView.pause();
                videoView.stopPlayback();
            }
        } catch (Exception e) {

        }

    }

    /**
     * The delay, show time and switch time come from the comment config as strings, so the config
     * must be ready and hold numeric values or parsing throws. The delay is in milliseconds
     * because it goes straight to postDelayed.
     */
    private void scheduleCommentTip() {
        long comDelayTime = Long.parseLong(AdSdkManager.getInstance().getConfig().getOfferConfig().getCommentConfig().getCom_delay_time());

        SenLogger.e(logTag, "com_delay_time: " + comDelayTime);
        webViewContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When the comments appear, the WebView is made visible unless a flag 1 lead video
                // is still in control.
                if ((leadVideoFlag != 1) || leadVideoFlag == 2) {
                    if (webView != null) {
                        webView.setVisibility(View.VISIBLE);
                    }
                }
                final int showTime = Integer.parseInt(AdSdkManager.getInstance().getConfig().getOfferConfig().getCommentConfig().getCom_show_time());
                int showInterval = Integer.parseInt(AdSdkManager.getInstance().getConfig().getOfferConfig().getCommentConfig().getCom_switch_time());
                SenLogger.e(logTag, "com_show_time: " + showTime + " com_switch_time: " + showInterval);
                tipView.setCom_show_time(showTime);
                tipView.setCom_switch_time(showInterval);
                List<CommentBean> tipList = getCommentList();
                // Comments are shown only when the list is not empty and its first entry has
                // com_if_show "1"; after TipView reports the end of playback, the container is
                // hidden showTime milliseconds later.
                if (tipList != null && tipList.size() > 0) {
                    String com_if_show = tipList.get(0).getCom_if_show();
                    SenLogger.e(logTag, "com_if_show: " + com_if_show);
                    if (com_if_show.equals("1")) {
                        tipView.setTipList(tipList, new TipView.PlayCommentListener() {
                            @Override
                            public void onPlayEnd() {
                                SenLogger.e(logTag, "onPlayEnd callback");
                                tipView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideTipView();
                                    }
                                }, showTime);
                            }
                        });
                        showTipView();
                    }
                }
            }
        }, comDelayTime);


    }

    /**
     * Both branches load stopTrail on the UI thread; when the activity is already finishing, the
     * check is repeated inside the runnable, so nothing is sent once it has finished.
     */
    public void stopTrail() {
        if (webView != null) {
            if (!isFinishing()) {
                try {
                    this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (webView != null) {
                                webView.loadUrl("javascript:dalveFen.stopTrail()");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (webView != null && !isFinishing()) {
                                webView.loadUrl("javascript:dalveFen.stopTrail()");
                            }
                        } catch (NullPointerException e) {
                        }
                    }
                });
            }
        }
    }

    /**
     * The float is put into the script as text, for example toggleVideoVoiceMuted('0.0').
     */
    public void setVoiceMuted(final float volume) {
        if (webView != null) {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        String script = "javascript:dalveFen.toggleVideoVoiceMuted('" + volume + "')";
                        if (webView != null) {
                            webView.loadUrl(script);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * CountDownView 开始倒计时
     */
    public void startCountDownViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (countDownView == null || isFinishing()) {
                    return;
                }
                countDownView.setVisibility(View.INVISIBLE);
                if ((leadVideoFlag == 1 || leadVideoFlag == 2)) {
                    adProtoView.setVisibility(View.INVISIBLE);
                    igeCountDownView.setVisibility(View.INVISIBLE);
                } else {
                    adProtoView.setVisibility(View.VISIBLE);
                    igeCountDownView.setVisibility(View.VISIBLE);
                }
                // The top countdown is given the session length minus the paid time in
                // milliseconds; for example 180 s and 60 s give 120000.
                igeCountDownView.setParams((instantDurationSec - paidCountTime) * 1000, clickUrl, gameName,
                        gameScore, iconUrl, downloadText);

                igeCountDownView.startCountDown(instantDurationSec);

                // Marks when the countdown views started.
                endCardShowTime = System.currentTimeMillis();
                // For offer type 4 the close button appears only after the placement's delay in
                // seconds, using a Timer that cancels itself after one run; the delay is 0 when
                // the placement has no countdown info.
                if (offerBean.getOfferType() == 4) {
                    CountdownInfo countdownInfo = AdSdkManager.getInstance().getPlacement(placementId);
                    int delaySeconds = 0;
                    if (countdownInfo != null) {
                        delaySeconds = countdownInfo.getDelaySeconds();
                    }
                    Timer t = new Timer();
                    t.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    countDownView.setVisibility(View.VISIBLE);
                                }
                            });
                            // 取消timer
                            this.cancel();
                        }
                    }, delaySeconds * 1000);
                } else {
                    // For other offer types the close button is shown at once, except with
                    // leadVideoFlag 2.
                    if (leadVideoFlag == 2) {
                        countDownView.setVisibility(View.INVISIBLE);
                    } else {
                        countDownView.setVisibility(View.VISIBLE);
                    }
                }
                SenLogger.v("ListenersWrapper", "paidCountTime: " + paidCountTime);
                // The paid countdown runs paidCountTime seconds. When it finishes without an
                // interruption, the reward is granted (reported unless showType is 2), and if the
                // trail has already ended the session closes with an end card.
                countDownView.setDuration(paidCountTime * 1000, new CountDownView.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        SenLogger.v("ListenersWrapper", "Paid notify from count down finish() IGE");
                        endCardWebView.setVisibility(View.VISIBLE);
                        if (!interruptFlag) {
                            paidFlag = true;
                            if (showType != 2) {
                                AdSdkManager.getInstance().notifyRewardedAdRewarded(placementId, amount, unit, campaignId, offerId, sessionId, oldSessionId, true, showType, videoType, "" + offerBean.getIge_leadvideo_flag(), playState, leadVideoReady ? "0" : "-1", "-1");
                            }
                            if (isTrailEnd()) {
                                SenLogger.v(logTag, "Paid notify from count down finish() IGE  isTrailEnd " + isTrailEnd());
                                closeWithReport(true);
                            } else {
                                SenLogger.v(logTag, "Paid notify from count down finish() IGE  no isTrailEnd " + isTrailEnd());
                            }
                        }
                    }

                    @Override
                    public void onTick(int currentTime, int totalTime) {
                        try {
                            // Fires at most one progress node per tick: when the elapsed fraction
                            // reaches the first node, that node is removed and a click is tracked
                            // and loaded with the node as its source. Example: nodes [0.25, 0.5]
                            // with totalTime 60000 fire 0.25 when currentTime reaches 15000.
                            if ((progressNodes == null) || progressNodes.size() <= 0 || totalTime == 0) {
                                return;
                            }
                            double node = progressNodes.get(0);
                            if (node <= currentTime * 1.0 / totalTime) {
                                //获取click url
                                SenLogger.d(logTag, " dbg URL=node=" + node + "   " + (currentTime / totalTime));
                                progressNodes.remove(0);
                                if (activityRef == null || activityRef.get() == null) {
                                    return;
                                }
                                EventTracker.getInstance(activityRef.get()).trackClicks(placementId, AdUtils.getUuid(activityRef.get(), showType),
                                        offerId, EnvironmentInfo.getNetworkState(activityRef.get()), "3", videoType, sessionId, "" + node);
                                AdSdkManager.getInstance().loadWebViewUrl(activityRef.get(), clickUrl, appstoreUrl, pkgName, "" + node, true, showType, videoType, sessionId, oldSessionId, null);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
            }
        });
    }

    /**
     * Rounds a score string to "4", "4.5" or "5". An empty or null string counts as 4. Examples:
     * "4.7" and "4.5" give "5", "4.2" gives "4.5", "3" gives "4", and "NaN" fails every comparison
     * and gives "4". A non-numeric string makes parseFloat throw.
     */
    private static String formatStarScore(String sc) {
        float score = 4;

        if (!TextUtils.isEmpty(sc)) {
            score = Float.parseFloat(sc);
        }

        if ((score >= 4.5 && score <= 5.0) || score >= 5.0) {
            return "5";
        } else if (score >= 4.0 && score <= 4.5) {
            return "4.5";
        } else if (score < 4.0) {
            return "4";
        } else {
            return "4";
        }
    }

    /**
     * Does nothing when AdSdkManager disallows ads. Otherwise it tracks the "start" event of the
     * lead video, passing whether the local file passed its check, and sets up the player.
     */
    private void prepareVideo(boolean offline, String path) {
        try {
            if (!AdSdkManager.getInstance().isAdAllowed(this)) {
                return;
            }
            String appKey = AdUtils.getUuid(WebviewActivity.this, showType);
            AdSdkManager.getInstance().trackFirstFrame(this, offerBean, placementId, appKey, "igeguide", 12, "start", "", offline);
            setupVideoPlayer(videoView, path, offline);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stretches the VideoView over its RelativeLayout parent and adds a hidden MediaController,
     * then starts playback right after setting the URI; playback begins once the player has
     * prepared.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupVideoPlayer(final VideoView videoView, String path, final boolean offline) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoView.setLayoutParams(layoutParams);
        SenLogger.d("ListenersWrapper", "path " + path + " offline:" + offline);
        MediaController mediaController = new MediaController(this);
        mediaController.setVisibility(View.INVISIBLE);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(path));
        // onPrepared can be called more than once for the same view, so this flag limits
        // first-frame tracking, the countdown start and the progress polling to the first call.
        videoPrepared = false;
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                if (leadVideoFlag == 1) {
                    // The seek listener is the resume path for flag 1: seekToLastPosition seeks,
                    // and when the seek completes a paused session restarts the video, clears
                    // isPaused and polls progress again.
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            if (isPaused) {
                                videoView.start();
                                isPaused = false;
                                if (uiHandler != null && progressRunnable != null) {
                                    uiHandler.post(progressRunnable);
                                }
                            }
                        }
                    });
                }

                if (!videoPrepared) {
                    videoPrepared = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // playDuration is the delay from start() to the first prepare callback
                            // in milliseconds; for example 250 when prepare arrives 250 ms after
                            // videoPrepareTime.
                            long videoPlayStartTime = System.currentTimeMillis();
                            playDuration = (videoPlayStartTime - videoPrepareTime) + "";
                            WebviewActivity.this.videoPlayStartTime = videoPlayStartTime;
                            String appKey = AdUtils.getUuid(WebviewActivity.this, showType);
                            AdSdkManager.getInstance().trackFirstFrame(WebviewActivity.this, offerBean, placementId, appKey, "igeguide", 12, "started", "" + (videoPlayStartTime - videoPrepareTime), offline);
                        }
                    });
                    // With flag 1 the countdowns start only when the video is ready, and
                    // progressRunnable starts polling the video position.
                    if (leadVideoFlag == 1) {
                        startCountDownViews();
                        videoView.post(progressRunnable);
                    }
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            // The view background becomes transparent once the first video frame
                            // renders.
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                videoView.setBackgroundColor(Color.TRANSPARENT);
                            }
                            return true;
                        }
                    });
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i("ListenersWrapper", "播放完毕");
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i("ListenersWrapper", "播放失败");
                return false;
            }
        });
        // Recorded just before start() so that the prepare callback can measure how long
        // preparation took.
        videoPrepareTime = System.currentTimeMillis();
        videoView.requestFocus();
        videoView.start();
    }

    /**
     * Marks the video finished, tells the page through videoPlay, then hands the screen to the
     * WebView through endVideoPlay.
     */
    public void onVideoFinished() {
        playState = "0";
        notifyVideoPlay();
        videoFinished = true;
        endVideoPlay();
    }

    /**
     * Created while the activity is constructed, so it posts to the main thread's looper.
     */
    private Handler uiHandler = new Handler();
    /**
     * Polls the video every 300 ms. When fewer than 800 ms remain, for example position 14300 of
     * 15000, it finishes the video and forwards any buffered connection result to the bridge.
     * While isPaused is true it does not repost itself, so the seek completion listener must start
     * it again.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isPaused) {
                videoDuration = videoView.getDuration();
                lastVideoPosition = videoView.getCurrentPosition();
                int remainTime = videoDuration - lastVideoPosition;
                if (remainTime < 800) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onVideoFinished();
                            if (jsBridge != null) {
                                if (connectSuccess) {
                                    jsBridge.onConnectSuccess("igeFlag=" + 1);
                                } else if (connectFail) {
                                    jsBridge.onConnectFail(connectFailMsg);
                                } else if (disconnected) {
                                    jsBridge.disconnect(disconnectMsg);
                                }
                            }
                            uiHandler.removeCallbacks(progressRunnable);
                        }
                    });
                } else {
                    uiHandler.postDelayed(progressRunnable, 300);
                }
            }
        }
    };

    /**
     * Sets up the layout's own WebView: JavaScript, DOM storage and file access are enabled,
     * caching is turned off, and media may autoplay. The bridge is registered as "ige" before the
     * local page loads.
     */
    private void initWebView() {

        WebSettings webSettings = webView.getSettings();
        //  开启javascript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 关闭webview中缓存
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath()); // 设置缓存路径
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true); //开启缓存
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        jsBridge = new JsBridge(this, jsCallback);

        webView.addJavascriptInterface(jsBridge, "ige");
        // onPageFinished can fire several times; webPageFinished ensures that initWebSdk runs only
        // after the first load.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the local client pages get the "ige" bridge: an outside page is not loaded.
                if (url.startsWith("file:")) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!webPageFinished) {
                    webPageFinished = true;
                    long h5_end = System.currentTimeMillis();
                    SenLogger.e(WebSdkConstants.TAG, "  ige  setLoad_h5_end  time   = " + h5_end);
                    WebHelper.clientInfo.setLoad_h5_end(h5_end);
                    initWebSdk();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // The API 23 error callback is turned into the older four-argument form, so both error
            // callbacks reach the same handler.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        });

        // The page is loaded from the app files folder returned by StorageUtils for "h5", not from
        // the APK assets.
        h5Url = "file:///" + StorageUtils.getFilesPath(this, "h5") + File.separator + "index.html";
        long h5_begin = System.currentTimeMillis();

        WebHelper.clientInfo.setLoad_h5_begin(h5_begin);
        webView.loadUrl(h5Url);

        // The visibility is set again after loadUrl, which keeps the page hidden behind a flag 1
        // or 2 lead video.
        if ((leadVideoFlag == 1)||leadVideoFlag == 2) {
            webView.setVisibility(View.INVISIBLE);
        } else {
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts async downloads of the cover and icon and records the local paths where the files are
     * expected; initEndCardPage and loadImage check those paths later. Empty URLs are skipped and
     * their paths stay empty.
     */
    private void loadCoverImages() {
        if (!TextUtils.isEmpty(coverUrl)) {
            coverLoadTask = new CoverPreloadTask(this, coverUrl);
            coverLoadTask.execute();
            localCoverPath = StorageUtils.getFilesPath(this, "local_cover") + File.separator + CoverPreloadTask.getUrlName(coverUrl);
        }

        if (!TextUtils.isEmpty(iconUrl)) {
            iconLoadTask = new CoverPreloadTask(this, iconUrl);
            iconLoadTask.execute();
            localIconPath = StorageUtils.getFilesPath(this, "local_cover") + File.separator + CoverPreloadTask.getUrlName(iconUrl);
        }
    }

    /**
     * Fits the game container to a 16:9 area. The screen is first treated as portrait (height =
     * long side), and the spare length is height minus width times 16/9. Example: 1080x2340 gives
     * 2340 - 1920 = 420, so the margins are 210 on each side.
     */
    public void adjustLayoutMargins(int layoutOrientation) {
        int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
        int heightPixels = Resources.getSystem().getDisplayMetrics().heightPixels;
        int width = 0;
        int height = 0;
        if (widthPixels > heightPixels) {
            height = widthPixels;
            width = heightPixels;
        } else {
            height = heightPixels;
            width = widthPixels;
        }
        int seize_heigh = (int) (height - width * (1.77777778f));
        int seize_width = (int) (height - width * (1.77777778f));
        int margin_por = seize_heigh / 2;
        int margin_land = seize_width / 2;
        // For a long side of exactly 2076 or 2030 the margin is the full spare length instead of
        // half; for example 1080x2076 gives 156 instead of 78.
        if (height == 2076) {
            margin_por = (int) (height - 1.77777778f * width);
            margin_land = (int) (height - width * (1.77777778f));
        } else if (height == 2030) {
            margin_por = (int) (height - 1.77777778f * width);
            margin_land = (int) (height - width * (1.77777778f));
        }

        // The posted runnable only logs the measured sizes of the container and WebView after
        // layout.
        webView.post(new Runnable() {
            @Override
            public void run() {
                int containerWidth = igeContainer.getWidth();
                int containerHeight = igeContainer.getHeight();
                if (webView != null) {
                    int webWidth = webView.getWidth();
                    int webHeight = webView.getHeight();
                    SenLogger.e("dbg", "  mRlContainer width1 =   " + containerWidth + " , mRlContainer =  " + containerHeight);
                    SenLogger.e("dbg", "  mWebView width1 =   " + webWidth + " , height1 =  " + webHeight);
                }
            }
        });
        SenLogger.e("dbg", "  with  " + width + " heigh  " + height + "\n  margin_land  " + margin_land + "  margin_por " + margin_por);
        // Margins are applied only when the spare length is positive; a 1080x1920 screen gives 0
        // and the layout is left as it is. Portrait uses top and bottom margins, landscape uses
        // left and right ones.
        if (margin_por > 0 && margin_land > 0 && widthPixels > 0 && heightPixels > 0) {
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) igeContainer.getLayoutParams();
            RelativeLayout.LayoutParams ADproParams = (RelativeLayout.LayoutParams) adProtoView.getLayoutParams();
            RelativeLayout.LayoutParams countDownTOpParams = (RelativeLayout.LayoutParams) igeCountDownView.getLayoutParams();
            RelativeLayout.LayoutParams countDowntParams = (RelativeLayout.LayoutParams) countDownView.getLayoutParams();
            if (layoutOrientation == 1) {  // portrait
                containerParams.setMargins(0, margin_por, 0, margin_por);
                igeContainer.setLayoutParams(containerParams);
            } else if (layoutOrientation == 0) {// Landscape
                containerParams.setMargins(margin_land, 0, margin_land, 0);
                igeContainer.setLayoutParams(containerParams);
            }
        } else {
            SenLogger.e("dbg", " 超出移动边距 ");
        }
    }

    /**
     * Stops listening for signal strength, pauses the video and countdown, and tracks an app
     * switch only when the app left the foreground or the screen is locked; pausedByHome tells
     * resumeAll to track the return.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (telephonyManager != null) telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        pauseVideo();
        pauseAll();
        if (!AppStateUtils.isAppOnForeground(this) || AppStateUtils.isScreenLocked(this)) {
            pausedByHome = true;
            AdSdkManager.getInstance().trackAppSwitch(true, System.currentTimeMillis(), sessionId);
        }
    }

    /**
     * isPaused is set only when a WebView exists; it stops progressRunnable from polling and tells
     * the seek listener to restart playback later.
     */
    private void pauseAll() {
        try {
            if (webView != null) {
                isPaused = true;
            }
            unmuteVideo();

            if (countDownView != null) {
                countDownView.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean pausedByHome;

    /**
     * Hides the navigation bar again whenever the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideNavigationBar();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        SenLogger.d(logTag, "onConfigurationChanged()");
        super.onConfigurationChanged(configuration);
        try {
            hideNavigationBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens for signal strength again and resumes the session, which pauses itself in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (telephonyManager != null) telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        resumeAll();

    }

    /**
     * For flag 1, isPaused is cleared by the seek listener after seekToLastPosition; for flag 0 it
     * is cleared here. While a dialog is showing, the mute state, countdown and navigation bar are
     * left as they are, because the dialog's own callbacks handle them.
     */
    private void resumeAll() {
        try {
            if (isPaused) {
                if (pausedByHome) {
                    AdSdkManager.getInstance().trackAppSwitch(false, System.currentTimeMillis(), sessionId);
                }
                seekToLastPosition();
                if (webView != null) {
                }
                if (leadVideoFlag == 0) {
                    isPaused = false;
                }
            }

            if (!AdDialogHelper.isShowing()) {
                // Audio stays on while a lead video is still playing; in every other case the page
                // video is muted.
                if ((leadVideoFlag == 1 || leadVideoFlag == 2) && !videoFinished) {
                    unmuteVideo();
                } else {
                    this.muteVideo();
                }

                if (countDownView != null) {
                    countDownView.resume();
                }
                hideNavigationBar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isTrailEnd() {
        return trailEnd;
    }

    public void setTrailEnd(boolean trailEnd) {
        this.trailEnd = trailEnd;
    }

    /**
     * Cancels the image downloads, destroys the WebViews, stops both timers and clears every
     * queued message on uiHandler, so nothing posted there runs after the activity is gone.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        SenLogger.e(logTag, "onDestroy");
        if (coverLoadTask != null) {
            coverLoadTask.cancel(true);
        }
        if (iconLoadTask != null) {
            iconLoadTask.cancel(true);
        }
        destroyWebViews();
        if (countDownView != null) {
            countDownView.cancel();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacks(progressRunnable);
            uiHandler.removeCallbacksAndMessages(null);
        }
        isPaused = false;
    }

    /**
     * Keeps the value URL-encoded for the reports; an empty or null value becomes "sen_res=",
     * which is stored as "sen_res%3D".
     */
    public void setSenRes(String senRes) {
        try {
            senResParams = URLEncoder.encode(TextUtils.isEmpty(senRes) ? "sen_res=" : senRes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The URL is kept for the close and timeout reports of the oops flow; the WebView is then
     * removed from its container.
     */
    public void setFinalUrl(String url) {
        jumpUrl = url;
        showOopsPage();
        removeWebViews();
    }

    public void onStartWebSdkEnd(String called) {
        WebHelper.clientInfo.setStart_websdk_end(System.currentTimeMillis());
        WebHelper.clientInfo.setStart_websdk_called(called);
    }

    /**
     * Records when the page acknowledged init, then sends start; the start message therefore
     * always comes after this acknowledgement.
     */
    public void onInitWebSdkEnd(String called) {
        WebHelper.clientInfo.setInit_websdk_end(System.currentTimeMillis());
        WebHelper.clientInfo.setInit_websdk_called(called);
        startWebSdk();
    }

    /**
     * Only detaches the views in addViewContainer on the UI thread; the WebView itself is not
     * destroyed here.
     */
    private void removeWebViews() {
        if (webView != null) {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        addViewContainer.removeAllViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The main WebView is destroyed only when it is the layout's own wv_play; a preloaded
     * WebHelper WebView is only detached from the container. The end card WebView is always
     * destroyed.
     */
    private void destroyWebViews() {
        if (addViewContainer != null && webView != null) {
            addViewContainer.removeAllViews();
            if (webView.getId() == R.id.wv_play) {
                if (webView != null) {
                    webView.clearCache(false);
                    try {
                        webView.destroy();
                        webView = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    webView = null;
                }
            }

        }
        // 销毁endcard的webview
        if (endCardWebView != null) {
            endCardWebView.clearCache(false);
            try {
                endCardWebView.destroy();
                endCardWebView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            endCardWebView = null;
        }
    }

    /**
     * The back key is consumed until backAllowed is set by the oops flow; other keys pass through
     * unchanged.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (backAllowed) {
                return super.dispatchKeyEvent(event);
            } else {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Stores the callback, offer and showType in static fields, copies the param map into Intent
     * extras and starts the portrait subclass when orientation is ORIENTATION_PORTRAIT, otherwise
     * the landscape one. The map must hold Integer values for paidCountTime, showType, pointx,
     * pointy and video_type and a Long for clickTime; a missing or mistyped value throws on
     * unboxing.
     */
    public static void launch(Activity activity, String pkgName, int orientationFrom, OfferBean bean,
                              int orientation,
                              String channel, String instantDuration, JsCallback jsCallback, Map<String, Object> param) {
        WebviewActivity.jsCallback = jsCallback;
        WebviewActivity.offerBean = bean;
        String gameName = (String) param.get("gameName");
        String gameScore = (String) param.get("gameScore");
        String iconUrl = (String) param.get("iconUrl");
        String coverUrl = (String) param.get("coverUrl");
        String clickUrl = (String) param.get("clickUrl");
        String appstoreUrl = (String) param.get("appstore_url");
        String placementId = (String) param.get("placementId");
        String downloadText = (String) param.get("gameDownStr");
        String wallDownloads = (String) param.get("wallDownloads");
        int paidCountTime = (int) param.get("paidCountTime");
        String campaignid = (String) param.get("campaignid");
        String offerid = (String) param.get("offerid");
        String sessionid = (String) param.get("sessionid");
        String oldSessionid = (String) param.get("old_sessionid");
        String amount = (String) param.get("amount");
        String unit = (String) param.get("unit");
        String amountUrl = (String) param.get("amountUrl");
        String privacyUrl = (String) param.get("privacyUrl");
        String gaid = (String) param.get("gaid");
        String webviewVersion = (String) param.get("webviewVersion");
        // The user agent comes from the map when the key is present, even if its value is null,
        // and from AdUtils otherwise.
        String userAgent = (String) (param.containsKey("userAgent") ? param.get("userAgent") : AdUtils.getUserAgent(activity));
        long clickTime = (long) param.get("clickTime");
        showType = (int) param.get("showType");
        SenLogger.e("webviewACt", "pkgName=" + pkgName);
        Intent intent = new Intent(activity, orientation == Configuration.ORIENTATION_PORTRAIT ? IGEWebviewPortraitActivity.class : IGEWebviewLandActivity.class);
        intent.putExtra("offerBean", WebviewActivity.offerBean);
        intent.putExtra("pkgName", pkgName);
        intent.putExtra("orientation", orientation);
        intent.putExtra("orientationFrom", orientationFrom);
        intent.putExtra("channel", channel);
        intent.putExtra("instantduration", instantDuration);
        intent.putExtra("gameName", gameName);
        intent.putExtra("gameInfo", (String) param.get("gameInfo"));
        intent.putExtra("iconUrl", iconUrl);
        intent.putExtra("coverUrl", coverUrl);
        // The score is stored already rounded, so onCreate and initEndCardViews only ever see "4",
        // "4.5" or "5".
        intent.putExtra("gameScore", formatStarScore(gameScore));
        intent.putExtra("gameDownStr", downloadText);
        intent.putExtra("wallDownloads", wallDownloads);
        intent.putExtra("clickUrl", clickUrl);
        intent.putExtra("appstore_url", appstoreUrl);
        intent.putExtra("placementId", placementId);
        intent.putExtra("paidCountTime", paidCountTime);
        intent.putExtra("campaignid", campaignid);
        intent.putExtra("offerid", offerid);
        intent.putExtra("sessionid", sessionid);
        intent.putExtra("old_sessionid", oldSessionid);
        intent.putExtra("amount", amount);
        intent.putExtra("unit", unit);
        intent.putExtra("amountUrl", amountUrl);
        intent.putExtra("privacyUrl", privacyUrl);
        intent.putExtra("gaid", gaid);
        intent.putExtra("webviewVersion", webviewVersion);
        intent.putExtra("userAgent", userAgent);

        String key_enddownbtntext = (String) param.get("key_enddownbtntext");
        String key_enddownbtnbgcolor = (String) param.get("key_enddownbtnbgcolor");
        String key_endshoppic = (String) param.get("key_endshoppic");
        String key_enddownbtntextcolor = (String) param.get("key_enddownbtntextcolor");
        String key_enddownbtnedgecolor = (String) param.get("key_enddownbtnedgecolor");
        String key_endcardurl = (String) param.get("key_endcardurl");
        String key_endcardid = (String) param.get("key_endcardid");
        String key_endcardmd5 = (String) param.get("key_endcardmd5");
        String ige_add_params = (String) param.get("ige_add_params");
        intent.putExtra("key_enddownbtntext", key_enddownbtntext);
        intent.putExtra("key_enddownbtnbgcolor", key_enddownbtnbgcolor);
        intent.putExtra("key_endshoppic", key_endshoppic);
        intent.putExtra("key_enddownbtntextcolor", key_enddownbtntextcolor);
        intent.putExtra("key_enddownbtnedgecolor", key_enddownbtnedgecolor);
        intent.putExtra("key_endcardurl", key_endcardurl);
        intent.putExtra("key_endcardid", key_endcardid);
        intent.putExtra("key_endcardmd5", key_endcardmd5);
        intent.putExtra("ige_add_params", ige_add_params);

        String onlineUrl = (String) param.get("onlineUrl");
        String amountIcon = (String) param.get("amountIcon");
        int pointx = (int) param.get("pointx");
        int pointy = (int) param.get("pointy");
        int video_type = (int) param.get("video_type");
        intent.putExtra("onlineUrl", onlineUrl);
        intent.putExtra("amountIcon", amountIcon);
        intent.putExtra("pointx", pointx);
        intent.putExtra("pointy", pointy);
        intent.putExtra("video_type", video_type);

        intent.putExtra("clickTime", clickTime);

        // Loading screen colours default to the values below and are replaced by the offer config
        // when it is ready; Color.parseColor throws on a string that is not a colour.
        int transType = 0;
        String transBgColor = "#FFCD00";
        String transProgColor = "#FA0460";
        String loadTextColor = "#FFFFFF";
        String loadFrameColor = "#FFFFFF";
        if (AdSdkManager.getInstance().isConfigReady()) {
            transType = AdSdkManager.getInstance().getConfig().getOfferConfig().getTransType();
            transBgColor = AdSdkManager.getInstance().getConfig().getOfferConfig().getTransBgColor();
            transProgColor = AdSdkManager.getInstance().getConfig().getOfferConfig().getTransProgColor();
            loadTextColor = AdSdkManager.getInstance().getConfig().getOfferConfig().getLoadTextColor();
            loadFrameColor = AdSdkManager.getInstance().getConfig().getOfferConfig().getLoadFrameColor();
        }
        int transBgColorValue = Color.parseColor(transBgColor);
        int transProgColorValue = Color.parseColor(transProgColor);
        int loadTextColorValue = Color.parseColor(loadTextColor);
        int loadFrameColorValue = Color.parseColor(loadFrameColor);
        intent.putExtra("transType", transType);
        intent.putExtra("transBgColor", transBgColorValue);
        intent.putExtra("transProgColor", transProgColorValue);
        intent.putExtra("load_text_color_value", loadTextColorValue);
        intent.putExtra("load_frame_color_value", loadFrameColorValue);
        activity.startActivity(intent);

    }

    /**
     * Works only before the reward: it marks the session as interrupted, reports the end card,
     * stores the current cost, stops the countdown and swaps the game WebView for the end card
     * WebView. Exceptions inside are swallowed.
     */
    public void showInterruptEndCard() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        requestIgeExp();
                        if (!paidFlag) {
                            interruptedEndCard = true;
                            interruptFlag = true;
                            paidFlag = false;
                            reportEndCardShow();
                            if (countDownView != null) {
                                costAtInterrupt = countDownView.getCurrentCostValue();
                                countDownView.end();
                                countDownView.cancel();
                            }
                            if (igeCountDownView != null) {
                                igeCountDownView.setVisibility(View.INVISIBLE);
                                webView.setVisibility(View.INVISIBLE);
                                endCardWebView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (NullPointerException e) {
        }
    }

    /**
     * Does nothing after an interruption. Otherwise, on the UI thread, it hides the tip, stops the
     * trail, sends quit to the bridge and pauses the countdown. After a reward with showEndCard
     * true it shows the end card when the offer has if_show_endcard 1, or else reports a click
     * with the literal "8" and finishes.
     */
    public void closeWithReport(final boolean showEndCard) {
        if (!interruptFlag) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!showEndCard && endCardWebView != null) {
                        endCardWebView.setVisibility(View.INVISIBLE);
                    }
                    hideTipView();
                    stopTrail();
                    if (jsBridge != null) {
                        jsBridge.quit("");
                    }
                    if (countDownView != null) {
                        countDownView.pause();
                    }
                    if (showEndCard && paidFlag) {
                        if (countDownView != null) {
                            countDownView.setVisibility(View.INVISIBLE);
                        }
                        if (offerBean != null && offerBean.getIf_show_endcard() == 1) {
                            showEndCard(false);
                        } else {
                            AdSdkManager.getInstance().notifyRewardedAdClicked("", placementId, campaignId, offerId, clickUrl, appstoreUrl, videoType, "8", getJumpUrl(), "3", true, showType, sessionId, oldSessionId, isTrailEnd(), "" + getCurrentCost(), buildReportBean());
                            finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * Packs the cost, lead video readiness ("0" ready, "-1" not), the offer's original lead video
     * flag and the play state for click reports.
     */
    public ClickInfo buildReportBean() {
        ClickInfo reportBean = new ClickInfo();
        reportBean.setCost("" + getCurrentCost());
        reportBean.setExtraFlag("-1");
        reportBean.setLeadVideoReady(leadVideoReady ? "0" : "-1");
        reportBean.setLeadVideoFlag("" + offerBean.getIge_leadvideo_flag());
        reportBean.setPlayState(playState);
        return reportBean;
    }

    /**
     * Returns 0 without a countdown view. With leadVideoFlag 1 it subtracts the whole seconds of
     * the video position within the minute: 30 with position 9800 gives 30 - 9 = 21.
     */
    public int getCurrentCost() {
        int cost = 0;
        if (countDownView != null) {
            int currentCostValue = countDownView.getCurrentCostValue();
            if (leadVideoFlag == 1) {
                int lastPosition = lastVideoPosition >= 0 ? lastVideoPosition : videoDuration;
                cost = currentCostValue - (lastPosition % 60000) / 1000;
            } else {
                cost = currentCostValue;
            }
        }
        return cost;
    }

    /**
     * With isInit true it only prepares the HTML end card off screen. With isInit false after a
     * reward it shows the end card: the HTML one when the local file exists, the native container
     * otherwise. The close button returns after the configured delay, which is 1 s when the config
     * is missing.
     */
    public void showEndCard(final boolean isInit) {
        if (isInit && endCardWebView != null) {
            endCardWebView.setVisibility(View.INVISIBLE);
        }
        if (!isInit && paidFlag) {
            igeCountDownView.setVisibility(View.INVISIBLE);
            adProtoView.setVisibility(View.VISIBLE);
            interruptedEndCard = true;
            reportEndCardShow();
            int closeDelay = AdSdkManager.getInstance() != null && AdSdkManager.getInstance().getConfig() != null
                    && AdSdkManager.getInstance().getConfig().getOfferConfig() != null
                    ? AdSdkManager.getInstance().getConfig().getOfferConfig().getEndCardCloseDelay() : 1;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countDownView.setVisibility(View.VISIBLE);
                        }
                    });
                    this.cancel();
                }
            }, closeDelay * 1000);
        }
        // The local end card lives at <files>/localEndcard/<id>/data/<id>.html, for example
        // .../localEndcard/abc/data/abc.html for id "abc".
        final String endCardPath = StorageUtils.getFilesPath(this, "localEndcard") + "/" + endCardId + "/data/" + endCardId + ".html";
        File file = new File(endCardPath);
        if (file != null && file.exists()) {
            SenLogger.d("ListenersWrapper", "  endcard exists ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (countDownView != null && !isInit) {
                        countDownView.pause();
                    }
                    if (webView != null && endCardWebView != null && isInit) {
                        if (leadVideoFlag != 1 && leadVideoFlag != 2) {
                            webView.setVisibility(View.VISIBLE);
                        } else {
                            webView.setVisibility(View.VISIBLE);
                        }
                        SenLogger.d("WebviewActivity", "  endcard show and isInit " + isInit);
                        // The bridge is created with the jump URL known at this moment, so a later
                        // URL does not reach it.
                        endCardBridge = new EndCardBridge(WebviewActivity.this, clickUrl, appstoreUrl, placementId, campaignId,
                                offerId, getJumpUrl(), "3", true, showType, videoType, sessionId, oldSessionId, isTrailEnd());
                        endCardWebView.addJavascriptInterface(endCardBridge, "EndcardJsInterface");
                        endCardWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                SenLogger.d("WebviewActi", "overriding loading = " + url);
                                view.loadUrl(url);
                                return true;
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                SenLogger.d("WebviewActi", "onPageFinished url = " + url);
                                // endCardPageFinished limits initEndCardPage to the first page
                                // load.
                                if (!endCardPageFinished) {
                                    endCardPageFinished = true;
                                    initEndCardPage();
                                }
                            }
                        });
                        endCardWebView.loadUrl("file://" + endCardPath);
                    } else if (webView != null && endCardWebView != null && paidFlag) {
                        SenLogger.d("ListenersWrapper", "show EndCard ");
                        endCardWebView.setVisibility(View.VISIBLE);
                        videoLayout.setVisibility(View.INVISIBLE);
                        webViewContainer.setVisibility(View.INVISIBLE);
                        addViewContainer.setVisibility(View.INVISIBLE);
                        webView.setVisibility(View.INVISIBLE);
                        if (countDownView != null) {
                            countDownView.cancel();
                        }
                    }
                    hideNavigationBar();
                }
            });
        } else {
            // Without an HTML end card the native container fades in over 1.5 s, but only once,
            // after a reward and when it is not already visible.
            setTrailDone(true);
            if (endCardContainer.getVisibility() != View.VISIBLE && !isInit && paidFlag) {
                if (countDownView != null && !isInit) {
                    countDownView.pause();
                }
                loadImage(coverUrl, endCardCover);
                loadImage(iconUrl, endCardIcon);
                AnimationSet animationSet = new AnimationSet(true);
                Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(1500);
                animationSet.addAnimation(alphaAnimation);
                endCardContainer.setVisibility(View.VISIBLE);
                endCardContainer.startAnimation(animationSet);
            }
        }
    }

    /**
     * Gives the bridge its trail end state (false when the trail ended from the end card) and
     * reports the render with the trail state, flag, video type and lead video fields.
     */
    private void reportEndCardShow() {
        int fromEndCard = 0;
        if (endCardBridge != null) {
            endCardBridge.setTrailEnd(trailEndFromEndCard ? false : isTrailEnd());
        }
        AdSdkManager.getInstance().trackEndcardRender(placementId, appKey, offerId, campaignId, sessionId, isTrailDone() ? "1" : "0",
                isTrailDone() ? "0" : "1", !trailEndFromEndCard ? 1 : fromEndCard, videoType, "" + offerBean.getIge_leadvideo_flag(),
                playState, leadVideoReady ? "0" : "-1", "-1");
    }

    /**
     * Sends the end card data to the page's init function as escaped JSON. Icon and cover use the
     * local files only when they are valid images and their preload task succeeded, and the remote
     * URLs otherwise; a cta_pic of "null" in any case is sent as empty.
     */
    public void initEndCardPage() {
        if (endCardWebView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject builder = new JSONObject();
                        JSONObject ad = new JSONObject();
                        ad.put("cta_text", "" + endDownBtnText);
                        ad.put("cta_text_col", "" + endDownBtnTextColor);
                        ad.put("cta_back_col", "" + endDownBtnBgColor);
                        ad.put("cta_edge_col", "" + endDownBtnEdgeColor);
                        if (!TextUtils.isEmpty(endShopPic) && !TextUtils.equals(endShopPic.toLowerCase(), "null")) {
                            ad.put("cta_pic", "" + endShopPic);
                        } else {
                            ad.put("cta_pic", "");
                        }
                        if (CommonUtils.isValidImageFile(localIconPath) && iconLoadTask.isSuccess()) {
                            ad.put("icon", "file:///" + localIconPath);
                        } else {
                            ad.put("icon", iconUrl);
                        }
                        if (CommonUtils.isValidImageFile(localCoverPath) && coverLoadTask.isSuccess()) {
                            ad.put("cover", "file:///" + localCoverPath);
                        } else {
                            ad.put("cover", coverUrl);
                        }
                        ad.put("title", gameName != null ? gameName.replace("'", "s%0") : "");
                        ad.put("star", gameScore);
                        ad.put("desc", gameInfo != null ? gameInfo.replace("'", "s%0") : "");
                        ad.put("downloads", "" + wallDownloads);
                        builder.put("ad", ad);
                        String script = "javascript:init('" + escapeJsString(builder.toString()) + "')";
                        SenLogger.d("WebviewAct", "start:" + script);
                        endCardWebView.loadUrl(script);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Binds the native end card, starts it hidden, wires its cover and button to click reports
     * with the literal "3", sets the stars from the score, and prepares the HTML end card WebView
     * with the same settings as the main one.
     */
    private void initEndCardViews() {
        endCardWebView = (WebView) findViewById(R.id.wv_endcard);
        endCardContainer = findViewById(R.id.sdk_rl_endcard_container);
        endCardStarContainer = findViewById(R.id.sdk_endcard_ll_starcontainer);
        endCardContainer.setVisibility(View.INVISIBLE);
        endCardCover = (ImageView) findViewById(R.id.sdk_endcard_iv_cover);
        SenLogger.e(logTag, "iv_conver tag =" + endCardCover.getTag());
        endCardIcon = (ImageView) findViewById(R.id.sdk_endcard_iv_icon);
        endCardTitle = (TextView) findViewById(R.id.sdk_endcard_tv_title);
        endCardScore = (TextView) findViewById(R.id.sdk_endcard_tv_score);
        endCardDownloadBtn = (Button) findViewById(R.id.sdk_endcard_btn_download);
        endCardStar0 = (ImageView) findViewById(R.id.sdk_endcard_iv_start0);
        endCardStar1 = (ImageView) findViewById(R.id.sdk_endcard_iv_start1);
        endCardStar2 = (ImageView) findViewById(R.id.sdk_endcard_iv_start2);
        endCardStar3 = (ImageView) findViewById(R.id.sdk_endcard_iv_start3);
        endCardStar4 = (ImageView) findViewById(R.id.sdk_endcard_iv_start4);
        loadImage(iconUrl, endCardIcon);
        loadImage(coverUrl, endCardCover);
        endCardTitle.setText("" + gameName);
        endCardScore.setText("" + gameScore);
        endCardCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdSdkManager.getInstance().notifyRewardedAdClicked("", placementId, campaignId, offerId, clickUrl, appstoreUrl, videoType, "3", getJumpUrl(), "3", true, showType, sessionId, oldSessionId, isTrailEnd(), "" + getCurrentCost(), buildReportBean());
            }
        });
        endCardDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdSdkManager.getInstance().notifyRewardedAdClicked("", placementId, campaignId, offerId, clickUrl, appstoreUrl, videoType, "3", getJumpUrl(), "3", true, showType, sessionId, oldSessionId, isTrailEnd(), "" + getCurrentCost(), buildReportBean());
            }
        });
        // gameScore is already rounded by launch: "5" shows five full stars, "4.5" four full and
        // one half, and anything else four full with the fifth hidden. A score that cannot be
        // parsed counts as 0 and also shows four stars.
        gameStars = 0;
        try {
            gameStars = Float.parseFloat(gameScore);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (gameStars >= 5.0f) {
            endCardStar0.setImageResource(R.drawable.sdk_star_full);
            endCardStar1.setImageResource(R.drawable.sdk_star_full);
            endCardStar2.setImageResource(R.drawable.sdk_star_full);
            endCardStar3.setImageResource(R.drawable.sdk_star_full);
            endCardStar4.setImageResource(R.drawable.sdk_star_full);
            endCardStar4.setVisibility(View.VISIBLE);
        } else if (gameStars >= 4.5) {
            endCardStar0.setImageResource(R.drawable.sdk_star_full);
            endCardStar1.setImageResource(R.drawable.sdk_star_full);
            endCardStar2.setImageResource(R.drawable.sdk_star_full);
            endCardStar3.setImageResource(R.drawable.sdk_star_full);
            endCardStar4.setImageResource(R.drawable.sdk_star_half);
            endCardStar4.setVisibility(View.VISIBLE);
        } else {
            endCardStar0.setImageResource(R.drawable.sdk_star_full);
            endCardStar1.setImageResource(R.drawable.sdk_star_full);
            endCardStar2.setImageResource(R.drawable.sdk_star_full);
            endCardStar3.setImageResource(R.drawable.sdk_star_full);
            endCardStar4.setImageResource(R.drawable.sdk_star_empty);
            endCardStar4.setVisibility(View.INVISIBLE);
        }
        // When orientation is not 0, the cover is made as tall as the screen is wide.
        if (orientation != 0) {
            ViewGroup.LayoutParams coverParams = endCardCover.getLayoutParams();
            coverParams.height = mContext.getResources().getDisplayMetrics().widthPixels;
            endCardCover.setLayoutParams(coverParams);
        }
        WebSettings webSettings = endCardWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            endCardWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    /**
     * After 100 ms it adds 1 every 50 ms while progress is at most 90 and stops at 91; from 3 that
     * takes 88 steps, the last one at about 4450 ms. showLoadingEndAnim later sets it to 100.
     */
    private void startProgressTimer() {
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (loadingBar.getProgress() < 100) {
                    if (loadingBar.getProgress() <= 90) {
                        int progress = loadingBar.getProgress() + 1;
                        loadingBar.setProgress(progress);
                    } else {
                        progressTimer.cancel();
                    }
                } else {
                    progressTimer.cancel();
                }
            }
        }, 100, 50);
    }

    /**
     * Created only once per activity. The "Impression" preference is set to 0 at start and 1 when
     * the timer expires; expiry also stops the trail and video and asks the page for its data.
     * hideLoadingView, endVideoPlay, startOnlineVideo and cancelNoAdTimer cancel it.
     */
    public void startNoAdTimer() {
        SenLogger.d("IGEJsInterface", "init NoAdTimer");
        PrefsHelper.putInt(this, "Impression", 0);
        if (noAdTimer == null) {
            if (AdSdkManager.getInstance().isConfigReady()) {
                noAdTimeout = AdSdkManager.getInstance().getConfig().getOfferConfig().getNoAdTimeout();
            }
            SenLogger.d("IGEJsInterface", "init NoAdTimer countdown=" + noAdTimeout);
            noAdTimer = new CountDownTimer(noAdTimeout * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    SenLogger.d("IGEJsInterface", "init NoAdTimer onFinish");
                    stopTrail();
                    PrefsHelper.putInt(WebviewActivity.this, "Impression", 1);
                    stopVideo();
                    requestIgeData();
                }
            };
            noAdTimer.start();
        }
    }

    /**
     * Asks the page for its data on the UI thread; nothing is sent when there is no WebView.
     */
    public void requestIgeData() {
        if (webView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SenLogger.d(WebSdkConstants.TAG, "IGEJsInterface" + "javascript:dalveFen.getIgeData()");
                    webView.loadUrl("javascript:dalveFen.getIgeData()");
                }
            });
        }
    }

    /**
     * Asks the page for its experience data before any close or end card path, when a WebView
     * exists.
     */
    public void requestIgeExp() {
        if (webView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SenLogger.d("ListenersWrapper", "getIgeExp" + "javascript:dalveFen.getIgeExp()");
                    webView.loadUrl("javascript:dalveFen.getIgeExp()");
                }
            });
        }
    }

    public void notifyVideoPlay() {
        if (webView != null && !isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SenLogger.d(WebSdkConstants.TAG, "videoPlay" + "javascript:dalveFen.videoPlay()");
                    webView.loadUrl("javascript:dalveFen.videoPlay()");
                }
            });
        }
    }

    /**
     * With an online URL the session moves to the video page and this activity finishes without an
     * animation; the no-ad timer is cancelled first if it exists. Without one the oops dialog is
     * shown instead.
     */
    public void startOnlineVideo() {
        if (!TextUtils.isEmpty(onlineUrl)) {
            if (noAdTimer != null) {
                noAdTimer.cancel();
                SenLogger.e(logTag, "noAdTimer != null  to Viideo ");
            }
            removeWebViews();
            WebViewContainerActivity.startVideoPage(this, placementId, onlineUrl, offerBean, amountIcon, pointX, pointY, orientationFrom, showType, 0, clickTime);
            SenLogger.e(logTag, "onlineUrl != null  to Viideo ");
            finish();
            overridePendingTransition(0, 0);
        } else {
            showOopsPage();
            SenLogger.e(logTag, "onlineUrl == null  to oops ");
        }
    }

    /**
     * Runs once, because backAllowed is set at the start of the guarded block. It hides the video,
     * loading mask, WebView and end card, pauses the countdown and shows the oops dialog. Quitting
     * reports the close with jumpUrl, tries the timeout interrupt report and finishes.
     */
    public void showOopsPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (videoLayout != null) {
                        videoLayout.setVisibility(View.INVISIBLE);
                    } else {
                        videoLayout = (LinearLayout) findViewById(R.id.sdk_layout_video);
                        if (videoLayout != null) {
                            videoLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception e) {
                }
                if (!backAllowed) {
                    requestIgeExp();
                    backAllowed = true;
                    hideLoadingView();
                    if (webView != null) {
                        webView.setVisibility(View.GONE);
                        hideTipView();
                    }
                    if (endCardWebView != null) {
                        endCardWebView.setVisibility(View.INVISIBLE);
                    }
                    if (countDownView != null) {
                        countDownView.pause();
                    }
                    AdDialogHelper.showOopsDialog(WebviewActivity.this, iconUrl, gameStars, gameName, new AdDialogHelper.DialogCallback() {
                        @Override
                        public void onShown() {

                        }

                        @Override
                        public void onYesClicked() {

                        }

                        @Override
                        public void onQuitted(Object... args) {
                            isPaused = false;
                            int costValue = 0;
                            if (countDownView != null) {
                                costValue = countDownView.getCurrentCostValue();
                            }
                            closeWithReport(false);
                            reportTimeoutInterrupt();
                            if (leadVideoFlag == 1) {
                                int lastPosition = lastVideoPosition >= 0 ? lastVideoPosition : videoDuration;
                                costValue = costValue - (lastPosition % 60000) / 1000;
                            }
                            AdSdkManager.getInstance().notifyRewardedAdClosed(placementId, campaignId, "" + costValue, offerId, amount, sessionId,
                                    oldSessionId, "3", paidFlag, backAllowed, true, showType, videoType, jumpUrl, senResParams, "" + offerBean.getIge_leadvideo_flag(), playState, leadVideoReady ? "0" : "-1", "-1");
                            onAdClosed();
                            reportOffersAsync();
                            finish();
                            overridePendingTransition(0, 0);
                        }

                        @Override
                        public void onDownloadClicked(View view) {
                            AdSdkManager.getInstance().notifyRewardedAdClicked("", placementId, campaignId, offerId, clickUrl, appstoreUrl, videoType, "4", getJumpUrl(), "3", true, showType, sessionId, oldSessionId, isTrailEnd(), "" + getCurrentCost(), buildReportBean());
                        }

                        @Override
                        public void onDismissed() {

                        }
                    });
                }
            }
        });
    }

    /**
     * The click time minus PingUtil.getPingTime(), computed once in onCreate and sent with every
     * error report.
     */
    public long getClickOffset() {
        return clickOffset;
    }

    /**
     * Its value makes reportDisconnect measure preload time up to this moment instead of up to the
     * disconnect.
     */
    public void markReadyTime() {
        firstInteractionTime = System.currentTimeMillis();
    }

    /**
     * Only the first of reportPreloadError, reportDisconnect and reportTimeoutInterrupt that sets
     * errorReported writes a report; this one sends type "2" with the preload time and the
     * URL-encoded error fields.
     */
    public void reportPreloadError(String error) {
        if (!errorReported) {
            errorReported = true;
            long preloadTime = System.currentTimeMillis() - preloadStartTime;
            long currentTimeMillis = System.currentTimeMillis();
            SenLogger.d("interrupt", " OnError preload_time  " + preloadTime);
            JSONObject jsonObject = encodeParams(error);
            EventTracker.getInstance(this).trackInterrupts(placementId, AdUtils.getUuid(this, showType), offerId, "3", sessionId, "2", preloadTime, currentTimeMillis, videoType,
                    EnvironmentInfo.getNetworkState(this));
            StringBuffer stringBuffer = new StringBuffer();
            // Joins the ping result values with a trailing comma each, for example "a,b," for two
            // results.
            for (Map.Entry<String, String> entry : PingUtil.pingResults.entrySet()) {
                stringBuffer.append(entry.getValue());
                stringBuffer.append(",");
            }

            String domainStr = stringBuffer.toString();
            ErrorData errorData = new ErrorData(campaignId, placementId, currentTimeMillis, "3", "2", jsonObject.toString(),
                    "" + AdSdkManager.getInstance().getIgeType(), sessionId, offerId, oldSessionId, preloadTime, 0, videoType, leadVideoReady ? 0 : 1, PingUtil.getSenPing(), PingUtil.getPingStatus(), clickOffset, PrefsHelper.getString(this, "android_debug_", ""),
                    domainStr, WebHelper.clientInfo, "" + offerBean.getIge_leadvideo_flag(), appKey, (WebHelper.h5Loaded ? "1" : "0"), "" + offerBean.getIge_leadvideo_flag(), leadVideoReady ? "0" : "-1", playState, playDuration, senResParams);
            AdSdkManager.getInstance().saveErrorData(placementId, errorData, true, showType, videoType);
        }
    }

    long preloadTime = 0;
    long broadcastTime = 0;

    /**
     * Unlike the other two reports it always runs, and it still sets errorReported so later
     * reports are skipped. Preload time ends at firstInteractionTime when it is set, and
     * broadcastTime is the current countdown cost.
     */
    public void reportDisconnect(final String error) {

        errorReported = true;

        if (firstInteractionTime > 0) {
            preloadTime = firstInteractionTime - preloadStartTime;
        } else {
            preloadTime = System.currentTimeMillis() - preloadStartTime;
        }
        if (countDownView != null) {
            broadcastTime = countDownView.getCurrentCostValue();
        } else {
            broadcastTime = 0;
        }

        final long reportTime = System.currentTimeMillis();
        EventTracker.getInstance(this).trackBroadcastTime(placementId, AdUtils.getUuid(this, showType), offerId, EnvironmentInfo.getNetworkState(this), "3", videoType, sessionId, broadcastTime, paidFlag ? 1 : 0);
        SenLogger.d("ListenersWrapper", " Disconnect preload_time  " + preloadTime + "  broadcast_time  " + broadcastTime);
        EventTracker.getInstance(this).trackInterrupts(placementId, AdUtils.getUuid(this, showType), offerId, "3", sessionId, "3", preloadTime, reportTime, videoType,
                EnvironmentInfo.getNetworkState(this));
        final JSONObject jsonObject = encodeParams(error);
        StringBuffer stringBuffer = new StringBuffer();
        for (Map.Entry<String, String> entry : PingUtil.pingResults.entrySet()) {
            stringBuffer.append(entry.getValue());
            stringBuffer.append(",");
        }

        final String domainStr = stringBuffer.toString();
        if (webView != null) {
            // With a WebView the error is saved after 1 s and filled with a default sen_res value
            // if none has arrived. The runnable reads preloadTime and broadcastTime when it runs,
            // so a second call within that second changes what the first one saves.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(senResParams)) {
                        try {
                            senResParams = URLEncoder.encode("sen_res=get_exp_timeout", "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    ErrorData errorData = new ErrorData(campaignId, placementId, reportTime, "3", "3", jsonObject.toString(),
                            "" + AdSdkManager.getInstance().getIgeType(), sessionId, offerId, oldSessionId, preloadTime, broadcastTime, videoType, leadVideoReady ? 0 : 1, PingUtil.getSenPing(), PingUtil.getPingStatus(), clickOffset, PrefsHelper.getString(WebviewActivity.this, "android_debug_", ""),
                            domainStr, WebHelper.clientInfo, "" + offerBean.getIge_leadvideo_flag(), appKey, (WebHelper.h5Loaded ? "1" : "0"), "" + offerBean.getIge_leadvideo_flag(), leadVideoReady ? "0" : "-1", playState, playDuration, senResParams);
                    AdSdkManager.getInstance().saveErrorData(placementId, errorData, true, showType, videoType);
                }
            }, 1 * 1000);

        } else {
            ErrorData errorData = new ErrorData(campaignId, placementId, reportTime, "3", "3", jsonObject.toString(),
                    "" + AdSdkManager.getInstance().getIgeType(), sessionId, offerId, oldSessionId, preloadTime, broadcastTime, videoType, leadVideoReady ? 0 : 1, PingUtil.getSenPing(), PingUtil.getPingStatus(), clickOffset, PrefsHelper.getString(this, "android_debug_", ""),
                    domainStr, WebHelper.clientInfo, "" + offerBean.getIge_leadvideo_flag(), appKey, (WebHelper.h5Loaded ? "1" : "0"), "" + offerBean.getIge_leadvideo_flag(), leadVideoReady ? "0" : "-1", playState, playDuration, senResParams);
            AdSdkManager.getInstance().saveErrorData(placementId, errorData, true, showType, videoType);
        }
    }

    /**
     * Sends type "1" with a preload time measured up to now. jumpUrl is read as a JSON object; any
     * other string gives an empty params object.
     */
    public void reportTimeoutInterrupt() {
        if (!errorReported) {
            errorReported = true;
            long preloadTime = System.currentTimeMillis() - preloadStartTime;
            long currentTimeMillis = System.currentTimeMillis();
            SenLogger.d("interrupt", " notifyInterruptByTimeout  preload_time  " + preloadTime);
            EventTracker.getInstance(this).trackInterrupts(placementId, AdUtils.getUuid(this, showType), offerId, "3", sessionId, "1", preloadTime, currentTimeMillis, videoType,
                    EnvironmentInfo.getNetworkState(this));
            StringBuffer stringBuffer = new StringBuffer();
            for (Map.Entry<String, String> entry : PingUtil.pingResults.entrySet()) {
                stringBuffer.append(entry.getValue());
                stringBuffer.append(",");
            }
            JSONObject jsonObject = encodeParams(jumpUrl);
            String domainStr = stringBuffer.toString();
            ErrorData errorData = new ErrorData(campaignId, placementId, currentTimeMillis, "3", "1", jsonObject.toString(),
                    "" + AdSdkManager.getInstance().getIgeType(), sessionId, offerId, oldSessionId, preloadTime, 0, videoType, leadVideoReady ? 0 : 1, PingUtil.getSenPing(), PingUtil.getPingStatus(), clickOffset, PrefsHelper.getString(this, "android_debug_", ""),
                    domainStr, WebHelper.clientInfo, "" + offerBean.getIge_leadvideo_flag(), appKey, (WebHelper.h5Loaded ? "1" : "0"), "" + offerBean.getIge_leadvideo_flag(), leadVideoReady ? "0" : "-1", playState, playDuration, senResParams);
            AdSdkManager.getInstance().saveErrorData(placementId, errorData, true, showType, videoType);
        }
    }

    /**
     * Parses a JSON object and URL-encodes each value as text. Example: {"msg":"a b"} becomes
     * {"msg":"a+b"}. Empty, null or invalid input gives an empty object.
     */
    private JSONObject encodeParams(String params) {
        JSONObject encoded = new JSONObject();
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject source = new JSONObject(params);
                Iterator<String> keys = source.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = source.getString(key);
                    try {
                        encoded.put(key, URLEncoder.encode(value, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return encoded;
    }

    boolean errorReported = false;

    public void cancelNoAdTimer() {
        if (noAdTimer != null) {
            noAdTimer.cancel();
        }
    }

    /**
     * Acts only while the loading mask is visible: it cancels the no-ad timer, plays the loading
     * end animation and hides the mask, so later calls do nothing.
     */
    public void hideLoadingView() {
        if (maskView != null && maskView.getVisibility() == View.VISIBLE) {
            if (noAdTimer != null) {
                noAdTimer.cancel();
            }
            // 加载完成后播放圆点放大动画
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  showLoadingEndAnim();
                                  if (maskView != null) {
                                      maskView.setVisibility(View.GONE);
                                  }
                              }
                          }
            );
        }
    }

    /**
     * Mutes the page video. The remaining steps run only while the video layout is visible, so the
     * WebView is brought in and the "end" event tracked once; videoLayout must already be bound by
     * onCreate.
     */
    public void endVideoPlay() {
        muteVideo();
        if (videoLayout.getVisibility() == View.VISIBLE) {
            if (noAdTimer != null) {
                noAdTimer.cancel();
            }
            String appKey = AdUtils.getUuid(WebviewActivity.this, showType);
            showWebView();
            long curtime = System.currentTimeMillis();
            AdSdkManager.getInstance().trackFirstFrame(this, offerBean, placementId, appKey, "igeguide", 12, "end", "", leadVideoReady);
        }
    }

    /**
     * An ige_switch_scene of "1" slides the WebView in from the right; any other value reveals it
     * in a circle.
     */
    private void showWebView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoLayout == null || webView == null) {
                    return;
                }
                if ("1".equals(offerBean.getIge_switch_scene())) {
                    slideInView(webView);
                } else {
                    revealView(webView);
                }
            }
        });
    }

    /**
     * The circle grows from the screen centre to half the long side, for example a radius of 1170
     * on 1080x2340. Below API 21 only the visibility changes, and the video stop and after-video
     * steps are not run here.
     */
    private void revealView(View child) {
        child.setVisibility(View.VISIBLE);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        int longSide = Math.max(height, width);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator anim = ViewAnimationUtils.createCircularReveal(
                    child, width / 2, height / 2, 0, longSide / 2);
            anim.setDuration(animDuration);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    WebviewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopVideo();
                            notifyVideoPlay();
                            showViewsAfterVideo();
                            try {
                                if (videoLayout != null)
                                    videoLayout.setVisibility(View.GONE);
                            } catch (NullPointerException e) {

                            }
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // The anticipate interpolator makes the circle shrink slightly before it grows.
            anim.setInterpolator(new AnticipateInterpolator(0.5f));
            Log.i("ListenersWrapper", "动画开始");
            anim.start();
        }
    }

    /**
     * Moves the view from one screen width to the right back to its place over animDuration;
     * fillAfter keeps it at the end position.
     */
    public void slideInView(View view) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        view.setVisibility(View.VISIBLE);
        Animation animation = new TranslateAnimation(width, 0, 0, 0);
        animation.setDuration(animDuration);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                WebviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopVideo();
                        notifyVideoPlay();
                        showViewsAfterVideo();
                        try {
                            if (videoLayout != null)
                                videoLayout.setVisibility(View.GONE);
                        } catch (NullPointerException e) {

                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.setAnimation(animation);
        view.startAnimation(animation);
    }

    /**
     * Shows the game and its overlays after the lead video, then shows the privacy view and close
     * button again 1500 ms later unless the activity is finishing.
     */
    public void showViewsAfterVideo() {
        webView.setVisibility(View.VISIBLE);
        igeCountDownView.setVisibility(View.VISIBLE);
        adProtoView.setVisibility(View.VISIBLE);
        if (countDownView != null) {
            countDownView.setVisibility(View.VISIBLE);
            countDownView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adProtoView != null && countDownView != null && !isFinishing()) {
                        adProtoView.setVisibility(View.VISIBLE);
                        countDownView.setVisibility(View.VISIBLE);
                    }
                }
            }, 1500);
        }
    }

    /**
     * Fills the bar to 100 and plays a circle zoom for trans type 0, or a rectangle animation that
     * also takes the orientation for any other type; both use the background colour and the
     * duration from AdUtils.
     */
    private void showLoadingEndAnim() {
        if (transType == 0) {
            if (loadingBar != null) {
                loadingBar.setProgress(100);
            }
            new CircleZoomAnimHelper.Builder(this)
                    .setInterpolator(new AccelerateInterpolator())
                    .setDimAlpha(255)
                    .setDimColor(transBgColor)
                    .setDuration(AdUtils.getAnimDuration(this))
                    .setZoom(false)
                    .create();
        } else {
            if (loadingBar != null) {
                loadingBar.setProgress(100);
            }
            new RectAnimHelper.Builder(this)
                    .setInterpolator(new AccelerateInterpolator())
                    .setOrientation(orientation)
                    .setDimAlpha(255)
                    .setDimColor(transBgColor)
                    .setDuration(AdUtils.getAnimDuration(this))
                    .setZoom(false)
                    .create();
        }
    }

    /**
     * Shows the local copy from the cover folder when it is a valid image and records its use in
     * the cache status table; otherwise it loads the remote URL through ImageLoader. An empty URL
     * leaves the view unchanged.
     */
    protected void loadImage(String imageUrl, ImageView imageView) {
        if (!TextUtils.isEmpty(imageUrl)) {
            String localPath = StorageUtils.getFilesPath(mContext, "local_cover") + File.separator + CoverPreloadTask.getUrlName(imageUrl);

            if (CommonUtils.isValidImageFile(localPath)) {
                ImageLoader.getInstance().displayImage("file://" + localPath, imageView);
                CacheStatus cacheStatus = new CacheStatus();
                cacheStatus.setCoverPath(localPath);
                cacheStatus.setUpdateTime(System.currentTimeMillis() + "");
                DataBaseStorage.getInstance(mContext).insertOrUpdateCacheStatus(cacheStatus, 2);
            } else {
                ImageLoader.getInstance().displayImage(imageUrl, imageView);
            }
        }

    }

    /**
     * Turns each signal strength update into a dBm value, stores it under "ss" and calls
     * SignalReporter; errors are swallowed.
     */
    private class SignalStrengthListener extends PhoneStateListener {

        @Override
        public void onSignalStrengthChanged(int asu) {
            super.onSignalStrengthChanged(asu);

        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            try {
                int level = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    level = signalStrength.getLevel();
                }
                int cdmaDbm = signalStrength.getCdmaDbm();
                int evdoDbm = signalStrength.getEvdoDbm();
                int gsmSignalStrength = signalStrength.getGsmSignalStrength();
                // 99 is the GSM value for an unknown strength, so the value is read again through
                // the getGsmSignalBar method by reflection, keeping 99 if that call fails.
                if (gsmSignalStrength == 99) {
                    Class signalClass = signalStrength.getClass();
                    try {
                        Method method = signalClass.getMethod("getGsmSignalBar");
                        method.setAccessible(true);
                        gsmSignalStrength = (int) method.invoke(signalStrength);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                int signal = 0;
                // GSM strength in ASU becomes dBm as 2 * ASU - 113; for example 20 gives -73.
                signal = gsmSignalStrength * 2 - 113;
                PrefsHelper.putInt(WebviewActivity.this, "ss", signal);
                SignalReporter.report(WebviewActivity.this);
            } catch (Exception e) {
            }
        }
    }

}
