/*
 * Builds its layout in code: a FrameLayout with the player WebView at the bottom, a hidden
 * CountDownView close control at the top right, and later an end card WebView inserted between
 * them. startVideoPage packs the offer and ids into an Intent. onCreate unpacks them, loads either
 * the offer's own page or the player page, and arms a no-start timeout. The page then calls back
 * through the subclass's bridge: showAdViews, startCloseCountdown, toggleCloseButton,
 * setRewardReached, showEndcard and the report methods. The reward and close reports are each sent
 * at most once, guarded by flags.
 */
package com.fennora.sdk.sen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.fennora.sdk.model.ClickInfo;
import com.fennora.sdk.offer.OfferBean;
import com.fennora.sdk.sen.video.VideoContainerLandActivity;
import com.fennora.sdk.sen.video.VideoContainerPortActivity;
import com.fennora.sdk.sen.video.VideoJsInterfaceBase;
import com.fennora.sdk.sen.video.VideoPlayerConfig;
import com.fennora.sdk.utils.DensityUtils;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.activity.BaseActivity;
import com.fennora.websdk.utils.StorageUtils;
import com.fennora.websdk.view.CountDownView;

import org.json.JSONObject;

import java.io.File;

/**
 * Full-screen WebView that plays a rewarded video (through the config's player page) or shows an
 * interactive (type 1) page. The page talks to the bridge from createVideoBridge() under
 * getBridgeName(); the bridge drives the close ring, the reward, the endcard and the close report.
 */
public abstract class WebViewContainerActivity extends BaseActivity {
    private static final String TAG = "WebViewContainer";

    /**
     * Copied from the intent and the offer in onCreate; protected so subclasses can read them.
     */
    protected String placementId, unit, amount, campaignId, clickUrl, appstoreUrl, impressionUrl, offerId,
            sessionId, oldSessionId, videoUrl;
    protected int showType, videoType, ifShowEndcard;
    /**
     * Milliseconds from the intent's clickTime to onCreate; without that extra it equals the
     * current time in ms.
     */
    protected long loadLatency;

    private OfferBean offerBean;
    private FrameLayout rootView;
    private WebView webView;
    private WebView endcardWebView;
    private EndCardBridge endCardBridge;
    private CountDownView closeView;
    /**
     * Stays false until toggleCloseButton(false) runs; while false, the close control and Back do
     * nothing.
     */
    private boolean closeAllowed = false;
    /**
     * -1 means no progress has arrived yet; the first startCloseCountdown stores its seconds here
     * as the total.
     */
    private int playTotal = -1;
    /**
     * Seconds left at the latest progress; together with playTotal it gives the watched time.
     */
    private int playLeft;
    private boolean rewardReached = false;
    /**
     * Each report flag limits its report to one per screen.
     */
    private boolean rewardReported = false;
    private boolean closeReported = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Lets the user leave when the page never starts within the config's no-ad timeout.
    private final Runnable noStartTimeout = new Runnable() {
        @Override
        public void run() {
            toggleCloseButton(false);
        }
    };

    /**
     * Created once in onCreate and attached to the player WebView under getBridgeName().
     */
    public abstract VideoJsInterfaceBase createVideoBridge();

    public abstract String getBridgeName();

    /**
     * Sent to the player page as the playMode query parameter.
     */
    public abstract int getPlayMode();

    /**
     * Opens the portrait container when offer.getOriType() is 1, else the landscape one. url is
     * the video (file or online); mode (-1 show, 0 IGE online fallback) is not needed by the
     * container.
     */
    public static void startVideoPage(Activity activity, String placementId, String url, OfferBean offer, String currencyIconUrl,
                                      int pointX, int pointY, int videoType, int showType, int mode, long clickTime) {
        // oriType 1 picks the portrait subclass; any other value picks the landscape one.
        Intent intent = new Intent(activity, offer.getOriType() == 1 ? VideoContainerPortActivity.class : VideoContainerLandActivity.class);
        intent.putExtra("placementId", placementId);
        intent.putExtra("url", url);
        intent.putExtra("offerBean", offer);
        intent.putExtra("video_type", videoType);
        intent.putExtra("showType", showType);
        // clickTime lets onCreate measure the load latency.
        intent.putExtra("clickTime", clickTime);
        activity.startActivity(intent);
    }

    /**
     * Same container for an interactive (type 1) offer: the page at url is loaded itself.
     */
    public static void startIvePage(Activity activity, String placementId, String url, OfferBean offer, String currencyIconUrl,
                                    int pointX, int pointY, int videoType, int showType, long clickTime) {
        // Differs from startVideoPage only in the mode. Loading url as the page itself depends on
        // the offer having offer type 1, which onCreate checks.
        startVideoPage(activity, placementId, url, offer, currencyIconUrl, pointX, pointY, videoType, showType, -1, clickTime);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        offerBean = (OfferBean) intent.getSerializableExtra("offerBean");
        placementId = intent.getStringExtra("placementId");
        // Read with a default, so a missing url gives "" rather than null.
        videoUrl = intent.getExtras().getString("url", "");
        // Video type 1 and show type 0 are used when the extras are missing.
        videoType = intent.getIntExtra("video_type", 1);
        showType = intent.getIntExtra("showType", 0);
        loadLatency = System.currentTimeMillis() - intent.getLongExtra("clickTime", 0);
        // The offer fields are copied once here, and the later reports use these copies.
        unit = offerBean.getAdCurrencyUnit();
        amount = offerBean.getAdCurrencyAmount();
        campaignId = offerBean.getCampaignid();
        clickUrl = offerBean.getAdClickUrl();
        appstoreUrl = offerBean.getAppstore_url();
        impressionUrl = offerBean.getAdImpressionUrl();
        offerId = offerBean.getOfferid();
        sessionId = offerBean.getNewSessionId();
        oldSessionId = offerBean.getReq_id();
        ifShowEndcard = offerBean.getIf_show_endcard();

        rootView = new FrameLayout(this);
        // Added first, so the player sits at the bottom and the close control added after it draws
        // on top.
        webView = new WebView(this);
        initWebView(webView);
        rootView.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        closeView = new CountDownView(this);
        closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // INVISIBLE keeps its place in the layout until the page signals the start through
        // showAdViews or toggleCloseButton.
        closeView.setVisibility(View.INVISIBLE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseClicked();
            }
        });
        int size = DensityUtils.dpToPx(36L);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
        // Margins are a third of the control size on every side, e.g. 36 px for a 108 px control.
        closeParams.setMargins(size / 3, size / 3, size / 3, size / 3);
        rootView.addView(closeView, closeParams);
        setContentView(rootView);
        hideNavigationBar();

        // Added before loadUrl so the page finds the bridge as soon as its scripts run.
        webView.addJavascriptInterface(createVideoBridge(), getBridgeName());
        // Offer type 1 loads videoUrl as the page itself. Any other type loads the player page
        // with playMode and the video URL, e.g. "?playMode=1&url=" followed by the encoded URL.
        // Uri.encode escapes & and / so they stay inside the one parameter.
        String pageUrl = offerBean.getOfferType() == 1 ? videoUrl : getPlayerPage() + "?playMode=" + getPlayMode() + "&url=" + Uri.encode(videoUrl);
        SenLogger.d(TAG, "load " + pageUrl);
        webView.loadUrl(pageUrl);

        // 8 seconds when no config is loaded; otherwise the config's no-ad timeout in seconds,
        // turned into milliseconds below.
        int timeout = 8;
        if (AdSdkManager.getInstance().getConfig() != null) {
            timeout = AdSdkManager.getInstance().getConfig().getOfferConfig().getNoAdTimeout();
        }
        // If the page has not called stopCountdown by then, noStartTimeout unlocks closing so the
        // user is not stuck.
        handler.postDelayed(noStartTimeout, timeout * 1000L);
    }

    /**
     * The player page fetched by AdSdkManager.downloadVideo, else the config's player_url online.
     */
    private String getPlayerPage() {
        // The cached copy is checked first, so a downloaded page wins over the online one.
        File local = new File(StorageUtils.getFilesPath(this, "localVideo") + "/tempSAN-H5.html");
        if (local.exists()) {
            return "file://" + local.getAbsolutePath();
        }
        VideoPlayerConfig player = AdSdkManager.getInstance().getConfig() != null
                ? AdSdkManager.getInstance().getConfig().getOfferConfig().getPlayerConfig() : null;
        // "" when there is no config or no player config.
        return player != null ? player.url : "";
    }

    private void initWebView(WebView view) {
        WebSettings webSettings = view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up, http content may load inside https pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets the page start the video without a tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens in this same WebView instead of an external app; returning true
                // skips the default handling.
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void onCloseClicked() {
        // Ignored while closing is locked; otherwise the close is reported once before finishing.
        if (closeAllowed) {
            reportCloseClick();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close control, so it cannot leave while closing is locked.
        onCloseClicked();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page and the close ring are paused together with the activity and resumed together
        // in onResume.
        webView.onPause();
        closeView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        closeView.resume();
    }

    @Override
    protected void onDestroy() {
        // The pending timeout is removed so it cannot touch views after destroy.
        handler.removeCallbacks(noStartTimeout);
        closeView.cancel();
        webView.destroy();
        if (endcardWebView != null) {
            endcardWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * The video started: the close ring shows (closing stays locked until the end).
     */
    public void showAdViews() {
        // Bridge calls arrive off the UI thread, so the view change is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Stops the no-start timeout.
     */
    public void stopCountdown() {
        handler.removeCallbacks(noStartTimeout);
    }

    /**
     * Called with the seconds left on each progress; the first call starts the ring over them.
     */
    public void startCloseCountdown(final int secondsLeft) {
        // Stored on every call, but only the first also sets the total and starts the ring. For
        // example, calls with 30, 29 and 20 give a total of 30 and 10 seconds watched.
        playLeft = secondsLeft;
        if (playTotal < 0) {
            playTotal = secondsLeft;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The ring runs on its own timer for the first value's duration; later
                    // progress does not adjust it.
                    closeView.setDuration(secondsLeft * 1000, null);
                }
            });
        }
    }

    /**
     * locked true keeps the close control from closing; false allows it.
     */
    public void toggleCloseButton(boolean locked) {
        closeAllowed = !locked;
        // Every call also shows the close control, including the timeout's unlock.
        showAdViews();
    }

    /**
     * Reaching the reward reports it once.
     */
    public void setRewardReached(boolean reached) {
        // The flag follows the latest value, but a reward report that was already sent is never
        // repeated.
        rewardReached = reached;
        if (reached && !rewardReported) {
            rewardReported = true;
            AdSdkManager.getInstance().notifyRewardedAdRewarded(placementId, amount, unit, campaignId, offerId, sessionId,
                    oldSessionId, false, showType, videoType, "", "", "", "");
        }
    }

    /**
     * isInit true loads the endcard page hidden; false shows it, or finishes when there is none.
     */
    public void showEndcard(final boolean isInit) {
        final String endCardId = offerBean.getEndcardId();
        // The page lives at localEndcard/<id>/data/<id>.html. The id and path are computed on the
        // calling thread, while the views are only touched on the UI thread.
        final String endCardPath = StorageUtils.getFilesPath(this, "localEndcard") + "/" + endCardId + "/data/" + endCardId + ".html";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isInit) {
                    // Built at most once and only when the cached page exists; without it, the
                    // later showEndcard(false) finishes the screen instead.
                    if (endcardWebView == null && new File(endCardPath).exists()) {
                        endcardWebView = new WebView(WebViewContainerActivity.this);
                        initWebView(endcardWebView);
                        endcardWebView.setVisibility(View.INVISIBLE);
                        // The bridge gets the reward state at this moment; setTrailEnd refreshes
                        // it when the page is shown.
                        endCardBridge = new EndCardBridge(WebViewContainerActivity.this, clickUrl, appstoreUrl, placementId, campaignId,
                                offerId, getAdSessionId(), "2", false, showType, videoType, sessionId, oldSessionId, rewardReached);
                        endcardWebView.addJavascriptInterface(endCardBridge, "EndcardJsInterface");
                        endcardWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                // init runs after each page load finishes and fills the page with
                                // the offer's data.
                                initEndcardPage(view);
                            }
                        });
                        // Index 1 places it above the player and below the close control, so the
                        // close control stays reachable over the end card.
                        rootView.addView(endcardWebView, 1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        endcardWebView.loadUrl("file://" + endCardPath);
                    }
                } else if (endcardWebView != null) {
                    // Refreshed first so a click on the end card reports the reward state as of
                    // showing.
                    endCardBridge.setTrailEnd(rewardReached);
                    endcardWebView.setVisibility(View.VISIBLE);
                    // The player is hidden, not destroyed; onDestroy releases both WebViews.
                    webView.setVisibility(View.INVISIBLE);
                } else {
                    // With no end card, the close is reported and the screen leaves at once.
                    reportCloseClick();
                    finish();
                }
            }
        });
    }

    private void initEndcardPage(WebView view) {
        try {
            JSONObject ad = new JSONObject();
            // Every value is turned into text with "" +, so a missing field arrives as the string
            // "null" rather than JSON null.
            ad.put("cta_text", "" + offerBean.getEndDownBtnText());
            ad.put("cta_text_col", "" + offerBean.getEndDownBtnTextColor());
            ad.put("cta_back_col", "" + offerBean.getEndDownBtnBgColor());
            ad.put("cta_edge_col", "" + offerBean.getEndDownBtnEdgeColor());
            ad.put("cta_pic", "" + offerBean.getEndShopPic());
            ad.put("icon", "" + offerBean.getWallIcon());
            ad.put("cover", "" + offerBean.getWallCover());
            ad.put("title", "" + offerBean.getWallTitle());
            ad.put("star", "" + offerBean.getWallRate());
            ad.put("desc", "" + offerBean.getEndcardDes());
            ad.put("downloads", "" + offerBean.getWallDownloads());
            JSONObject builder = new JSONObject();
            builder.put("ad", ad);
            // The payload {"ad": {...}} is serialised and then quoted as a JavaScript string
            // literal, so the page's init() receives JSON text to parse, not an object.
            view.loadUrl("javascript:init(" + JSONObject.quote(builder.toString()) + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The page failed: the no-start timeout is no longer needed (reportFinish closes).
     */
    public void onAdFinished() {
        stopCountdown();
    }

    /**
     * Closes after a failure: the game hears closed, no viewed report is sent.
     */
    public void reportFinish() {
        // failed true marks this close as following a failure.
        reportClose(true);
        finish();
    }

    /**
     * Close report (once); the caller finishes.
     */
    public void reportCloseClick() {
        reportClose(false);
    }

    /**
     * The lock plus the flag let only the first close path report: close control, Back,
     * reportFinish or the missing end card. Each later path is a no-op.
     */
    private synchronized void reportClose(boolean failed) {
        if (closeReported) {
            return;
        }
        closeReported = true;
        // The cost is the seconds watched at this moment, and rewardReached tells the manager
        // whether the reward was reached before closing.
        AdSdkManager.getInstance().notifyRewardedAdClosed(placementId, campaignId, "" + getCostValue(), offerId, amount, sessionId,
                oldSessionId, "2", rewardReached, failed, false, showType, videoType, clickUrl, "", "", "", "", "");
    }

    /**
     * No click URL is resolved ahead for this screen: "" resolves it on click.
     */
    public String getAdSessionId() {
        return "";
    }

    /**
     * Seconds watched, from the page's progress.
     */
    public int getCostValue() {
        // 0 before any progress; e.g. a total of 30 with 12 left gives 18.
        return playTotal < 0 ? 0 : playTotal - playLeft;
    }

    public ClickInfo buildAdInfo() {
        // Carries the watched seconds as cost and the offer's lead video flag, with a fixed "-1"
        // for the extra flag, lead video ready and play state.
        ClickInfo clickInfo = new ClickInfo();
        clickInfo.setCost("" + getCostValue());
        clickInfo.setExtraFlag("-1");
        clickInfo.setLeadVideoReady("-1");
        clickInfo.setLeadVideoFlag("" + offerBean.getIge_leadvideo_flag());
        clickInfo.setPlayState("-1");
        return clickInfo;
    }
}
