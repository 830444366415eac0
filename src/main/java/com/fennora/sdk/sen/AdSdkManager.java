/*
 * Runs an Android advertising SDK from one shared instance. It starts the SDK, fetches and caches
 * the server config, checks and shows rewarded video, offer-wall and play-icon placements, and
 * records and uploads analytics events. Start-up goes through initSdkAsync, which reads device
 * identifiers off the main thread, and then startSdk, which checks the app key, hands common
 * parameters to AnalyticsHelper and asks ConfigInitializer for the config; once the config and the
 * web SDK report back, listeners are told and onInitSuccess calls loadAds through OfferManager.
 * Each validate method stores a per-type request id that the matching show method reuses, and
 * triggers the offer load that show later checks for. Network calls run off the UI thread, send
 * JSON bodies encrypted with CipherHelper, and use currentActivity as their Context;
 * configResponse, cachedOffers and placementThemes are filled while holding cacheLock.
 */
package com.fennora.sdk.sen;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.fennora.sdk.AdIdProvider;
import com.fennora.sdk.AnalyticsHelper;
import com.fennora.sdk.AppInstallReceiver;
import com.fennora.sdk.GaidInitializer;
import com.fennora.sdk.R;
import com.fennora.sdk.offer.OfferBean;
import com.fennora.sdk.offer.OfferTheme;
import com.fennora.sdk.offer.SmartOffer;
import com.fennora.sdk.environment.DeviceIds;
import com.fennora.sdk.environment.EnvironmentInfo;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.events.ErrorData;
import com.fennora.sdk.events.EventAnalyzeData;
import com.fennora.sdk.events.IgeClientInfo;
import com.fennora.sdk.events.RewardedVideoEventsManager;
import com.fennora.sdk.events.ThinkingEventData;
import com.fennora.sdk.listener.ListenerDispatcher;
import com.fennora.sdk.listener.AdWallListener;
import com.fennora.sdk.listener.ConfigCallback;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.listener.PlayIconAdListener;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.cover.CoverPreloadTask;
import com.fennora.sdk.retry.DefaultRetryPolicy;
import com.fennora.sdk.retry.DownloadListener;
import com.fennora.sdk.retry.DownloadManager;
import com.fennora.sdk.retry.DownloadTask;
import com.fennora.sdk.retry.HtmlDownloader;
import com.fennora.sdk.model.AdTypeConfig;
import com.fennora.sdk.model.ClickInfo;
import com.fennora.sdk.model.CommentBean;
import com.fennora.sdk.model.PidInfo;
import com.fennora.sdk.model.CountdownInfo;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.model.ValidationResult;
import com.fennora.sdk.net.ApiUrls;
import com.fennora.sdk.net.HttpHelper;
import com.fennora.sdk.net.OfferParser;
import com.fennora.sdk.sen.playicon.PlayIconView;
import com.fennora.sdk.sen.video.VideoPlayerConfig;
import com.fennora.sdk.sen.view.WebHelper;
import com.fennora.sdk.utils.AppStateUtils;
import com.fennora.sdk.utils.AsyncWorker;
import com.fennora.sdk.utils.CodecUtils;
import com.fennora.sdk.utils.CommonUtils;
import com.fennora.sdk.utils.ErrorBuilder;
import com.fennora.sdk.utils.EventTracker;
import com.fennora.sdk.utils.MathUtils;
import com.fennora.sdk.utils.Md5Utils;
import com.fennora.sdk.utils.PingUtil;
import com.fennora.sdk.utils.PackageUploader;
import com.fennora.sdk.utils.PingScheduler;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.sdk.utils.TaskManager;
import com.fennora.websdk.PrefsHelper;
import com.fennora.websdk.WebSdkManager;
import com.fennora.websdk.callback.SdkCallback;
import com.fennora.websdk.utils.DeviceUtils;
import com.fennora.websdk.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide singleton, reached through getInstance. It implements ConfigInitializerListener
 * because startSdk registers it with ConfigInitializer, so a finished config load arrives in
 * onInitSuccess, which then loads ads and forwards the result to the app's listener.
 */
public class AdSdkManager implements ConfigInitializerListener {
    /**
     * Created lazily by the synchronized getInstance and kept for the life of the process.
     */
    private static AdSdkManager instance;
    /**
     * Taken by fetchConfig, getOfferMap, getAdOffers, requestAdOffers and requestOffer. Because
     * network requests run while it is held, one slow request delays the others.
     */
    private final Object cacheLock = new Object();
    /**
     * The last Activity passed to initSdkAsync, startSdk or resumePlayIcon. It is the Context for
     * preferences, tracking, database access and UI-thread posting almost everywhere, and it is
     * null until one of those calls runs.
     */
    public Activity currentActivity;
    /**
     * Created in the constructor through createAdManagers, so it is non-null from the start; it
     * holds the loaded offers and the placementFlags, playIconOffers and displayedOffers state
     * used by the play-icon code.
     */
    public OfferManager offerManager;
    /**
     * One dispatcher receives every callback: rewarded, offer wall, play icon and init. It is also
     * handed to offerManager, so both classes report through the same app listeners.
     */
    public ListenerDispatcher adListener;
    /**
     * Assigned on the UI thread by createPlayIconView. displayPlayIconAd fails with a
     * null-argument error while it is still null.
     */
    private PlayIconView playIconView;
    /**
     * The Activity the current play icon was shown in. playIconTicker needs it to log the valid
     * impression.
     */
    private Activity playIconActivity;
    /**
     * Null until fetchConfig stores a parsed config. isConfigReady, getPlacement and most request
     * builders read it.
     */
    private OfferParser configResponse = null;
    /**
     * Maps placement id to wall theme. It is filled once by getOfferMap and is not fetched again
     * while it is non-null.
     */
    public HashMap<String, OfferTheme> placementThemes = null;
    /**
     * Per-placement times that showAdWall compares against the current time. A placement with no
     * entry reads as 0.
     */
    private HashMap<String, Long> lastShowTimes = new HashMap<>();
    /**
     * Holds the last non-empty offer list from requestAdOffers or getAdOffers; an empty or failed
     * response leaves the previous list in place.
     */
    private List<OfferBean> cachedOffers = null;
    /**
     * Set only after validateAppKey accepts the key in startSdk. It is also the cache key for the
     * stored config and offer themes.
     */
    private String appKey = null;
    private String userId = null;
    /**
     * Id of the latest show call. It reuses the id the matching validate call stored (type 0
     * rewarded, 1 wall, 2 play icon), or a new "UUID_millis" string when none is stored.
     */
    private String currentRequestId;
    /**
     * Placement of the play icon on screen. The ticker uses it to log the valid impression against
     * the right offer.
     */
    private String currentPlacementId;
    /**
     * Started after a successful config callback. Any previous scheduler is stopped first, so only
     * one runs at a time.
     */
    private PingScheduler pollTimer;
    /**
     * Read from AdUtils in startSdk and changed by setLimitAdTracking. When true, the
     * installed-package upload and the device report after a config fetch are skipped.
     */
    private boolean limitAdTracking = false;
    /**
     * Registered on the Application only on the config-loaded start-up path. Only the started and
     * stopped callbacks do work: they record foreground and background switches as tracked events.
     */
    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStarted(final Activity activity) {
            try {
                // Only acts after a stop has flagged the app as backgrounded. The flag is cleared
                // before the thread starts, so the thread reports false unless a later stop has
                // set it again.
                if (wentToBackground) {
                    wentToBackground = false;
                    // Tracking runs on a new thread so that the database write and the upload
                    // scheduling in saveEventData stay off the main thread.
                    new Thread() {
                        public void run() {
                            EventTracker.getInstance(activity).trackBackgroundStatus(wentToBackground);
                            trackAppSwitch(wentToBackground, System.currentTimeMillis(), "");
                            SenLogger.i("SanObject", "程序从后台唤醒");
                        }
                    }.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                SenLogger.i("SanObject", " error " + e.toString());
            }
        }

        @Override
        public void onActivityStopped(final Activity activity) {
            try {
                // A stopped activity counts as going to the background only if the app is no
                // longer in the foreground or the screen is locked. Moving between the app's own
                // activities therefore leaves the flag alone.
                if (!AppStateUtils.isAppOnForeground(activity) || AppStateUtils.isScreenLocked(activity)) {
                    wentToBackground = true;
                    new Thread() {
                        public void run() {
                            EventTracker.getInstance(activity).trackBackgroundStatus(wentToBackground);
                            trackAppSwitch(wentToBackground, System.currentTimeMillis(), "");
                            SenLogger.i("SanObject", "程序进入后台");
                        }
                    }.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                SenLogger.i("SanObject", " error " + e.toString());
            }
        }


        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }
    };
    /**
     * Shared between the two lifecycle callbacks. onActivityStopped sets it and onActivityStarted
     * clears it.
     */
    private boolean wentToBackground = false;
    /**
     * Counts offer requests for the whole process. Only the request that brings it to 1 sends the
     * server DAU event.
     */
    private int sessionStartCount = 0;
    /**
     * True when the last config came back with status "1". The startSdk callback takes its full
     * start-up path only when this is true.
     */
    private boolean configLoaded = false;
    /**
     * Static and overwritten by each parseOfferList response. uploadTgaEventsAsync attaches it to
     * events whose key or property equals "error".
     */
    private static String serverValue = "";
    /**
     * Starts false. The compareAndSet in startRewardedVideoEvents lets only the first caller start
     * RewardedVideoEventsManager.
     */
    private AtomicBoolean rewardEventStarted;
    /**
     * Starts true. The first startSdk call flips it to false and runs the one-time set-up; every
     * later call takes the reset branch instead.
     */
    private AtomicBoolean initStarted;
    /**
     * Filled on the UI thread by displayPlayIconAd. Width is always the longer side of the
     * display, so the values are in landscape terms whatever the orientation.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Play-icon size and position in screen pixels, derived from the caller's size and offset
     * scaled by the reference size.
     */
    private int playIconWidth = 0;
    private int playIconHeight = 0;
    private int playIconX = 0;
    private int playIconY = 0;
    /**
     * Reference canvas used when the caller passes no positive pWidth and pHeight. Offsets and
     * sizes are treated as fractions of 1080 by 1920.
     */
    private float designWidth = 1080;
    private float designHeight = 1920;
    /**
     * Zero means no play icon is timed. hidePlayIconAd then reports a stay time of 0 instead of a
     * time measured from the epoch.
     */
    private long playIconStartTime = 0L;
    /**
     * Milliseconds the play icon must stay visible before the valid impression is logged. It comes
     * from the config's valid-impression duration, or 2000 when the config is not ready.
     */
    long playIconDuration = 0L;
    boolean playIconVisibleFlag = false;
    /**
     * Runs every 500 ms on mainHandler while playIconStopped is false. Elapsed time counts only
     * ticks, so time spent hidden through showOrHidePlayIcon does not count toward the valid
     * impression.
     */
    private Runnable playIconTicker = new Runnable() {
        @Override
        public void run() {
            try {
                // Each tick adds 500 ms before the check. The counter only takes multiples of 500,
                // so exactly one tick falls in the window [duration, duration + 500): with a
                // duration of 2000 it fires at 2000, and with 2300 it fires at 2500.
                playIconElapsed += 500;

                SenLogger.e("SanObject", " showPlayIconTime " + playIconElapsed);
                // All of these must be present because the impression is logged against the offer
                // stored in displayedOffers for the current placement and request.
                if (playIconElapsed >= playIconDuration && playIconElapsed < playIconDuration + 500 && playIconActivity != null && !TextUtils.isEmpty(currentRequestId) && !TextUtils.isEmpty(currentPlacementId)
                        && offerManager != null && OfferManager.displayedOffers != null && OfferManager.displayedOffers.get(currentPlacementId) != null) {
                    EventTracker.getInstance(playIconActivity).trackValidImp(currentPlacementId, currentRequestId, OfferManager.displayedOffers.get(currentPlacementId).getOffer().getOfferid(), OfferManager.displayedOffers.get(currentPlacementId).getOffer().getCampaignid());
                    trackOfferEvent(currentPlacementId, currentRequestId, OfferManager.displayedOffers.get(currentPlacementId).getOffer(), "valid_imp", 5);
                }
                // The ticker reschedules itself. Setting playIconStopped, or removing the callback
                // in hidePlayIconAd, ends the chain.
                if (playIconStopped == false) {
                    mainHandler.postDelayed(this, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * A no-argument Handler binds to the Looper of the thread that first builds the singleton, so
     * that thread must have one. Ticker posts and flip-animation steps run on that thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * Set when the play icon is hidden or removed, so the ticker stops rescheduling.
     * showOrHidePlayIcon clears it and posts the ticker again when the icon is shown.
     */
    private boolean playIconStopped = false;
    private long playIconElapsed = 0L;
    /**
     * Cancelled in hidePlayIconAd when both are non-null.
     */
    private AnimatorSet showAnimatorSet;
    private AnimatorSet hideAnimatorSet;
    /**
     * Tilt in degrees for the flip animation's final swing. It defaults to 20 and is replaced by
     * the rotation passed to displayPlayIconAd.
     */
    private int playIconRotation = 20;
    /**
     * Re-armed at the start of each hidePlayIconAd call and cleared at the first hide
     * notification, so one call reports onPlayIconAdHided at most once even if several containers
     * match.
     */
    private boolean playIconHideNotified = true;

    /**
     * Wires the listeners before anything else can run. The two flags start in opposite states:
     * the rewarded-event start has not happened yet, and the one-time init is still pending.
     */
    private AdSdkManager() {
        createAdManagers();
        rewardEventStarted = new AtomicBoolean();
        initStarted = new AtomicBoolean(true);
    }

    /**
     * Synchronized so that concurrent first calls share a single instance, and with it a single
     * listener dispatcher and OfferManager.
     */
    public static synchronized AdSdkManager getInstance() {
        if (instance == null) {
            instance = new AdSdkManager();
        }

        return instance;
    }

    protected ListenerDispatcher getAdListener() {
        return this.adListener;
    }

    /**
     * Configures the Universal Image Loader singleton: LIFO order so the newest request is served
     * first, a disk cache capped at 50 MB (52,428,800 bytes), and MD5-derived cache file names.
     * startSdk calls it once, on its one-time path.
     */
    private void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Reads the key from the manifest meta-data of the host application. Without meta-data the
     * bundle is null, the exception is swallowed by the Throwable catch, and the empty initial
     * value is returned.
     */
    private String readApiKey(Context context) {
        String apiKey = "";
        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            apiKey = bundle.getString("com.dalvefen.android.API_KEY");
            // the key itself is not written to the log
            SenLogger.d("SanObject", "com.dalvefen.android.API_KEY=" + (TextUtils.isEmpty(apiKey) ? apiKey : "***"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return apiKey;
    }

    /**
     * Device-identifier lookups can block, so they run in doInBackground. onPostExecute runs on
     * the UI thread and hands the results to startSdk, which needs that thread to build a WebView.
     */
    public synchronized void initSdkAsync(final Activity activity, final String appKey) {
        if (activity == null) {
            return;
        }
        currentActivity = activity;

        new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... params) {
                return getDeviceInfo(activity);
            }

            @Override
            protected void onPostExecute(String[] result) {
                String gaid, gaidEnable, androidId;
                gaid = gaidEnable = androidId = "";
                // A null or wrong-sized array leaves all three values empty, and startSdk still
                // runs with them.
                if (result != null && result.length == 4) {
                    // getDeviceInfo fills four slots. Index 0 becomes the gaid, index 1 the enable
                    // flag and index 3 the Android id; index 2 is not passed on.
                    gaid = result[0];
                    gaidEnable = result[1];
                    androidId = result[3];

                }
                startSdk(activity, gaid, gaidEnable, androidId, appKey);
            }
        }.execute();
    }

    /**
     * Static, so the package add/remove receiver is shared by every instance and registered at
     * most once per process.
     */
    private static AppInstallReceiver installReceiver;

    private static void registerInstallReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package-added and package-removed broadcasts carry a package: data URI, so the filter
        // needs this scheme or it would not match them.
        filter.addDataScheme("package");
        // Registered once, on the application context, whichever activity starts the SDK.
        if (installReceiver == null) {
            installReceiver = new AppInstallReceiver();
            context.getApplicationContext().registerReceiver(installReceiver, filter);
        }
    }

    /**
     * The activity and key are refreshed on every call, but config loading and web SDK start-up
     * happen only on the first call, guarded by initStarted. A null activity returns before any
     * state changes.
     */
    public synchronized void startSdk(Activity activity, String gaid, String gaidEnable, String adIdExtra, String apiKey) {
        if (activity == null) {
            return;
        }
        // Updated on every call so that dispatcher callbacks use the newest Activity.
        adListener.setContext(activity);
        registerInstallReceiver(activity);
        // A key passed in as null or empty is replaced by the manifest meta-data value.
        if (apiKey == null || TextUtils.isEmpty(apiKey)) {
            apiKey = readApiKey(activity);
        }
        this.currentActivity = activity;
        if (!TextUtils.isEmpty(this.userId)) {
            AnalyticsHelper.getInstance().putValue("user_id", this.userId);
        }
        // Read before the one-time path, because the config callback checks it when deciding
        // whether to upload the installed-package list.
        this.limitAdTracking = AdUtils.isLimitAdTracking(this.currentActivity);
        // Runs on every call, including repeat calls that skip the one-time set-up.
        if (offerManager != null) {
            offerManager.init(activity, apiKey, getUserId());
        }

        // compareAndSet(true, false) succeeds only once, so the WebView, config load, web SDK
        // start and lifecycle registration happen once per process.
        if (initStarted != null && initStarted.compareAndSet(true, false)) {
            new GaidInitializer(activity, gaid, gaidEnable);

            initImageLoader(activity);
            if (activity != null) {
                currentActivity = activity;
                startRewardedVideoEvents(activity);
                Map<String, java.lang.Object> map = new HashMap<>();
                try {
                    // Building a WebView must happen on the UI thread, which holds when startSdk
                    // is reached from initSdkAsync. The default user agent string is stored in
                    // AdUtils and added to the common parameters.
                    WebView webView = new WebView(currentActivity);
                    String user = webView.getSettings().getUserAgentString();
                    AdUtils.saveUserAgent(currentActivity, user);
                    map.put("", user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The key must be 30 to 40 characters and pass matchesAlphanumeric. If it fails,
                // appKey stays unset and no config load starts, so no init callback reaches the
                // app.
                ValidationResult licenseCheckResult = validateAppKey(apiKey);
                if (licenseCheckResult.isValid()) {
                    this.appKey = apiKey;
                    map.put("token", apiKey);
                    map.put("gaidEnable", gaidEnable);
                    map.put("gaid", gaid);
                    map.put("", adIdExtra);
                    // These values join the shared analytics parameters and are also persisted.
                    // requestOffersFromServer reloads the persisted copy when the in-memory
                    // parameters lack a token.
                    AnalyticsHelper.getInstance().putParams(map);
                    AdUtils.saveCommonParams(currentActivity, AnalyticsHelper.getInstance().getParams());
                    // Registering this instance first means the ConfigInitializer listeners
                    // include it, so notifyInitListeners ends up calling onInitSuccess here, which
                    // loads ads.
                    ConfigInitializer.getInstance().addListener(this);
                    ConfigInitializer.getInstance().init(activity, apiKey, "", new ConfigCallback() {
                        @Override
                        public void onResult(boolean success) {
                            // The iterator is captured once and used up by the single
                            // notifyInitListeners call on whichever path runs, so each listener is
                            // notified once per callback.
                            final Iterator listeners = ConfigInitializer.getInstance().getListeners().iterator();
                            // If the config did not load with status "1", listeners are notified
                            // at once. The scheduler, jobs, web SDK and lifecycle callbacks are
                            // not started.
                            if (!AdSdkManager.this.isConfigLoaded()) {
                                notifyInitListeners(listeners, " T_switch_type  config  itLisntener.hasNext ing  onInitSuccess ");
                            } else {
                                // Stops any scheduler left from an earlier callback before a new
                                // one starts, so only one polls at a time.
                                if (pollTimer != null) {
                                    pollTimer.stop();
                                    pollTimer = null;
                                }
                                pollTimer = new PingScheduler(currentActivity);
                                pollTimer.start();
                                EventTracker.getInstance(currentActivity);
                                // The installed-package upload is skipped when the user has
                                // limited ad tracking.
                                if (!AdSdkManager.this.limitAdTracking) {
                                    PackageUploader.uploadInstalledPackages(currentActivity.getApplicationContext());
                                }
                                JobStarter.getInstance(currentActivity.getApplicationContext()).start();
                                final long startTime = System.currentTimeMillis();
                                AdUtils.getIgeInitStatus(currentActivity);
                                final long igeStartTime = System.currentTimeMillis();
                                // On this path listeners are notified only after the web SDK
                                // reports success or failure, so app init callbacks wait for it.
                                WebSdkManager.init(currentActivity, null, new SdkCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // Stores 1 on success and -1 on failure. getIgeType and
                                        // the offer requests later read this status.
                                        AdUtils.saveIgeInitStatus(currentActivity, 1);
                                        notifyInitListeners(listeners, "ige dist  onSuccess  --- config  itLisntener.hasNext ing  onInitSuccess  ");
                                        if (currentActivity != null) {
                                            long igeCost = System.currentTimeMillis() - startTime;
                                            EventTracker.getInstance(currentActivity).trackApiCost("", igeCost, "");
                                        }
                                        currentActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                String webUrl = "file:///" + StorageUtils.getFilesPath(currentActivity, "") + File.separator + "index.html#/";
                                                if (WebHelper.getWebView() == null || TextUtils.isEmpty(webUrl)) {
                                                    WebHelper.createWebView(currentActivity);
                                                    if (WebHelper.getWebView() != null && !TextUtils.isEmpty(webUrl)) {
                                                        WebHelper.getWebView().loadUrl(webUrl);
                                                    }
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFail() {
                                        AdUtils.saveIgeInitStatus(currentActivity, -1);
                                        notifyInitListeners(listeners, " ige dist  onFailed  --- config  itLisntener.hasNext ing  onInitSuccess ");
                                        if (currentActivity != null) {
                                            long igeCost = System.currentTimeMillis() - startTime;
                                            EventTracker.getInstance(currentActivity).trackApiCost("ige_init_fail", igeCost, "");
                                        }
                                    }
                                });
                                // The foreground and background tracking starts only on the
                                // config-loaded path.
                                currentActivity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
                            }

                        }

                    });
                }
            }
        } else {
            // Repeat calls reset play-icon state: all shown-placement flags are cleared, so
            // validatePlayIconAd works again, and any running ticker is stopped.
            if (offerManager != null && offerManager.placementFlags != null) {
                offerManager.placementFlags.clear();
            }
            if (mainHandler != null && playIconTicker != null) {
                mainHandler.removeCallbacks(playIconTicker);
            }
        }
    }

    /**
     * Each listener receives ConfigInitializer's own isInitSucceeded value rather than the success
     * flag of the config callback.
     */
    private void notifyInitListeners(Iterator<ConfigInitializerListener> listeners, String msg) {
        ConfigInitializerListener l;
        while (listeners.hasNext()) {
            l = listeners.next();
            l.onInitSuccess(ConfigInitializer.getInstance().isInitSucceeded());
        }
    }

    /**
     * Starts the rewarded-video event manager at most once, on the application context so it does
     * not hold the Activity.
     */
    private void startRewardedVideoEvents(Activity activity) {
        if (rewardEventStarted != null && rewardEventStarted.compareAndSet(false, true)) {
            RewardedVideoEventsManager.getInstance().start(activity.getApplicationContext());
        }
    }

    /**
     * Builds the dispatcher first, then hands the same instance to OfferManager for all three ad
     * types, so OfferManager's reports reach the listeners set through this class.
     */
    private void createAdManagers() {
        this.adListener = new ListenerDispatcher();
        this.offerManager = new OfferManager();
        this.offerManager.setRewardedListener(this.adListener);
        this.offerManager.setAdWallListener(this.adListener);
        this.offerManager.setPlayIconListener(this.adListener);
    }

    /**
     * Also makes the resumed Activity current. Any Throwable from the view is swallowed so that
     * the host's lifecycle method never fails here.
     */
    public void resumePlayIcon(Activity activity) {
        try {
            currentActivity = activity;
            if (playIconView != null) {
                SenLogger.d("SanObject", " onResume. videoPlay() ");
                playIconView.videoPlay();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Pauses the play-icon video but does not change currentActivity.
     */
    public void pausePlayIcon(Activity activity) {
        try {
            if (playIconView != null) {
                SenLogger.d("SanObject", " onResume.videoPause()");
                playIconView.videoPause();
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Makes a fresh request id and stores it under type 0, so the next showRewardedAd reuses it.
     * When the config is not ready, only the preload event is logged and no listener is told.
     */
    public void validateRewardedAd(String placementId) {
        String requestId = UUID.randomUUID().toString() + '_' + System.currentTimeMillis();
        if (currentActivity != null)
            AdUtils.saveUuid(currentActivity, 0, requestId);
        EventTracker.getInstance(currentActivity).trackPreload(placementId);

        // Checks run in order. getPlacement returns null for unknown or capped placements, which
        // gives the invalid-placement error; otherwise the rewarded interval since the last offer
        // response must have passed before loadBestOffer runs.
        if (isConfigReady()) {
            CountdownInfo placementSettings = this.getPlacement(placementId);
            if (placementSettings != null && placementSettings.isEnabled()) {
                if (isIntervalElapsed(placementId, 2)) {
                    offerManager.loadBestOffer(placementId);
                } else {
                    if (adListener != null) {
                        adListener.onRewardedAdAvailabilityChanged(placementId, false, ErrorBuilder.buildGeneralError("validRewardedAd Failed : The Placement interval is not up ."));
                    }
                }
            } else {
                if (adListener != null) {
                    adListener.onRewardedAdAvailabilityChanged(placementId, false, ErrorBuilder.buildInvalidPlacementError("validRewardedAd Failed : Placement is Not Valid"));
                }
            }
        }

    }


    /**
     * Works like validateRewardedAd but uses request-id type 2 and the play-icon interval. It
     * first refuses while the placement is flagged as already shown.
     */
    public void validatePlayIconAd(String placementId) {
        String requestId = UUID.randomUUID().toString() + '_' + System.currentTimeMillis();
        if (currentActivity != null)
            AdUtils.saveUuid(currentActivity, 2, requestId);
        EventTracker.getInstance(currentActivity).trackPreload(placementId);
        if (isConfigReady()) {
            CountdownInfo placementSettings = this.getPlacement(placementId);
            if (placementSettings != null && placementSettings.isEnabled()) {
                // The flag is set when displayPlayIconAd puts the icon on screen. It is removed by
                // hidePlayIconAd or by a repeat startSdk call; until then a new preparation fails
                // with an in-show error.
                if (offerManager != null && offerManager.placementFlags != null && offerManager.placementFlags.get(placementId) != null && offerManager.placementFlags.get(placementId)) {
                    SenLogger.e("SanObject", "validPlayIconOffer Failed :PlayIconAd can't preparePlayIconAd in show  or  PlayIconAd didn't close");
                    if (adListener != null) {
                        adListener.onPlayIconAdDisplayFailed(placementId, ErrorBuilder.buildInShowError("PlayIconAd can't preparePlayIconAd in show or  PlayIconAd didn't close"));
                    }
                } else {
                    if (isIntervalElapsed(placementId, 3)) {
                        offerManager.loadPlayIcon(placementId);
                    } else {
                        if (adListener != null) {
                            adListener.onPlayIconAdAvailabilityChanged(placementId, false, ErrorBuilder.buildGeneralError("validPlayIconOffer Failed : The Placement interval is not up ."));
                        }
                    }
                }
            } else {
                if (adListener != null) {
                    adListener.onPlayIconAdAvailabilityChanged(placementId, false, ErrorBuilder.buildInvalidPlacementError("validPlayIconAd Failed : Placement is Not Valid"));
                }
            }
        }
    }

    /**
     * Uses request-id type 1 and the offer-wall interval. Theme loading, below, runs whether or
     * not the interval has passed.
     */
    public void validateAdWallOffers(String placementId) {
        String requestId = UUID.randomUUID().toString() + '_' + System.currentTimeMillis();
        if (currentActivity != null)
            AdUtils.saveUuid(currentActivity, 1, requestId);
        EventTracker.getInstance(currentActivity).trackPreload(placementId);
        if (isConfigReady()) {
            CountdownInfo placementSettings = this.getPlacement(placementId);
            if (placementSettings != null && placementSettings.isEnabled()) {
                if (isIntervalElapsed(placementId, 1)) {
                    offerManager.loadOffers(placementId);
                } else {
                    if (adListener != null) {
                        adListener.onAdWallAvailabilityChanged(placementId, false, ErrorBuilder.buildGeneralError("validOffers Failed : The Placement interval is not up ."));
                    }
                }
                // wall themes not cached yet: load them in the background
                if (placementThemes == null || !placementThemes.containsKey(placementId)) {
                    new Thread() {
                        @Override
                        public void run() {
                            preloadVideos(configResponse.getPlacements());
                        }
                    }.start();

                }
            } else {
                if (adListener != null) {
                    adListener.onAdWallAvailabilityChanged(placementId, false, ErrorBuilder.buildInvalidPlacementError("validOffers Failed : Placement is Not Valid."));
                }
            }
        }

    }


    /**
     * Compares whole seconds since the placement's saved request time (saved by parseAdOffers on a
     * state "1" response) with the interval for adType. Example: last request 19.9 s ago with a 20
     * s wall interval gives 19 < 20, so it returns false. The validate callers run it only when
     * isConfigReady is true, so they always take the config branch.
     */
    private boolean isIntervalElapsed(String placementId, int adType) {
        long now = System.currentTimeMillis();
        long lastImpTime = AdUtils.getRequestTime(currentActivity, placementId);
        long durationElapsed = (now - lastImpTime) / 1000;
        // Stays at 10 for an unknown adType.
        int intervalNeeded = 10;
        if (AdSdkManager.getInstance().getConfig() != null && AdSdkManager.getInstance().getConfig().getOfferConfig() != null) {
            // Type 1 is the offer wall, 2 rewarded, 3 play icon and 4 the config default.
            if (adType == 1)
                intervalNeeded = AdSdkManager.getInstance().getConfig().getOfferConfig().getAdWallInterval();
            else if (adType == 2)
                intervalNeeded = AdSdkManager.getInstance().getConfig().getOfferConfig().getRewardedInterval();
            else if (adType == 3)
                intervalNeeded = AdSdkManager.getInstance().getConfig().getOfferConfig().getPlayIconInterval();
            else if (adType == 4)
                intervalNeeded = AdSdkManager.getInstance().getConfig().getOfferConfig().getDefaultInterval();
        } else {
            // Without an offer config the fixed values apply: 20 s for the wall, 5 s for rewarded
            // and 60 s for the play icon.
            if (adType == 1)
                intervalNeeded = 20;
            else if (adType == 2)
                intervalNeeded = 5;
            else if (adType == 3)
                intervalNeeded = 60;
        }

        if (durationElapsed < intervalNeeded) {
            return false;
        }

        return true;
    }

    /**
     * Does nothing until a config is present. onInitSuccess calls it, so offers load as soon as
     * start-up reports back.
     */
    public void loadAds() {
        if (isConfigReady()) {
            this.offerManager.loadAll(currentActivity, this.getAppKey(), this.getUserId());
        }

    }


    /**
     * Reuses the id from validateRewardedAd when one is stored, and saves it back so later events
     * share it. The checks, in order, are: config ready, offer available, placement valid and not
     * capped; only then is the show recorded for capping and the ad shown.
     */
    public void showRewardedAd(String placementId) {
        String msg = new StringBuilder()
                .append("showRewardedAd(")
                .append(placementId)
                .append(")").toString();
        // Type 0 is the rewarded slot in AdUtils' request-id store.
        String uuid = AdUtils.getUuid(currentActivity, 0);
        if (uuid == null || TextUtils.isEmpty(uuid)) {
            this.currentRequestId = UUID.randomUUID().toString() + '_' + System.currentTimeMillis();
        } else {
            this.currentRequestId = uuid;
        }
        EventTracker.getInstance(currentActivity).trackShow(placementId, currentRequestId);
        if (currentActivity != null)
            AdUtils.saveUuid(currentActivity, 0, currentRequestId);
        try {
            if (!isConfigReady()) {
                this.adListener.onRewardedAdShowFailed(placementId, ErrorBuilder.buildAdUnitError("showOffer can't be called before the Config initialization completed successfully", "Rewarded Video"));
            } else if (this.offerManager != null && !this.offerManager.isRewardedAvailable(placementId, currentActivity, 0)) {
                this.adListener.onRewardedAdShowFailed(placementId, ErrorBuilder.buildNotAvailableError("Rewarde Video"));
            } else {
                CountdownInfo placementObj = this.getPlacement(placementId);
                if (placementObj != null && placementObj.isEnabled()) {
                    // Recording the show before it starts counts it toward the placement's cap
                    // even if the playback itself fails later.
                    AdActionHelper.recordPlacementShow(currentActivity, placementId);
                    this.offerManager.showRewarded(placementId);
                } else {
                    this.adListener.onRewardedAdShowFailed(placementId, ErrorBuilder.buildInvalidPlacementError("showOffer can't be called caused by invalid placement"));
                }
            }
        } catch (Exception e) {
            this.adListener.onRewardedAdShowFailed(placementId, ErrorBuilder.buildAdUnitError("showOffer can't be called before the Rewarded Video ad unit initialization completed successfully", "Rewarded Video"));
        }
    }

    /**
     * Requested play-icon size and offset, after the style adjustment and before scaling to the
     * screen.
     */
    int iconWidth;
    int iconHeight;
    int iconOffsetX;
    int iconOffsetY;

    public void displayPlayIconAd(final Activity activity, final String placementId, final FrameLayout rootContainer, final int widthPix, final int heightPix, final int offsetX, final int offsetY, final int rotation, final int pWidth, final int pHeight) {
        playIconRotation = rotation;
        String msg = new StringBuilder()
                .append("displayPlayIconAd(")
                .append(placementId)
                .append(")").toString();
        // Type 2 is the play-icon slot, matching validatePlayIconAd.
        String uuid = AdUtils.getUuid(currentActivity, 2);
        if (uuid == null || TextUtils.isEmpty(uuid)) {
            this.currentRequestId = UUID.randomUUID().toString() + '_' + System.currentTimeMillis();
        } else {
            this.currentRequestId = uuid;
        }
        EventTracker.getInstance(currentActivity).trackShow(placementId, currentRequestId);
        if (activity == null) {
            EventTracker.getInstance(currentActivity).trackIbImpFail(placementId, currentRequestId, 5);
            this.adListener.onPlayIconAdDisplayFailed(placementId, ErrorBuilder.buildNullArgumentError("displayPlayIconAd activityContext should NOT be NULL"));
        } else if (rootContainer == null) {
            EventTracker.getInstance(currentActivity).trackIbImpFail(placementId, currentRequestId, 5);
            this.adListener.onPlayIconAdDisplayFailed(placementId, ErrorBuilder.buildNullArgumentError("displayPlayIconAd rootContainer should NOT be NULL"));
        } else if (playIconView == null) {
            EventTracker.getInstance(currentActivity).trackIbImpFail(placementId, currentRequestId, 5);
            this.adListener.onPlayIconAdDisplayFailed(placementId, ErrorBuilder.buildNullArgumentError("displayPlayIconAd activityContext should NOT be NULL"));
        } else {
            final CountdownInfo placementObj = this.getPlacement(placementId);
            if (placementObj != null && placementObj.isEnabled()) {
                // Passes type 0 to OfferManager's check, the same type the public
                // checkPlayIconAvailable is normally given.
                if (!this.offerManager.checkPlayIconAvailable(placementId, currentRequestId, 0)) {
                    this.adListener.onPlayIconAdDisplayFailed(placementId, ErrorBuilder.buildNotAvailableError(" Play Icon "));
                } else {
                    try {
                        currentPlacementId = placementId;
                        playIconActivity = activity;
                        // The start time is reset, and any container already tagged with this
                        // placement is removed with isClosed false, so the app gets no hide
                        // callback. Both steps go through runOnUiThread, so the removal runs
                        // before the new container is added.
                        offerManager.offersLoaded = false;
                        setPlayIconStartTime(0);
                        hidePlayIconAd(placementId, activity, rootContainer, false);
                        SenLogger.d("SanObject", "Play_icon_style_type()" + placementObj.getStyleType());
                        // Style 0 reserves part of the height: heightPix 350 gives an icon height
                        // of 300 (350 × 6 / 7).
                        if (placementObj.getStyleType() == 0) {
                            iconWidth = widthPix;
                            iconHeight = (int) (heightPix * 6.0f / 7.0f);
                        } else {
                            iconWidth = widthPix;
                            iconHeight = heightPix;
                        }
                        iconOffsetX = offsetX;
                        iconOffsetY = offsetY;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the system display metrics, not the activity window. For a
                                // 1080 × 2340 portrait screen, screenWidth becomes 2340 and
                                // screenHeight 1080.
                                DisplayMetrics metric = Resources.getSystem().getDisplayMetrics();
                                int width = metric.widthPixels;  // 屏幕宽度（像素）
                                int height = metric.heightPixels;
                                if (width > height) {
                                    screenWidth = width;
                                    screenHeight = height;
                                } else {
                                    screenWidth = height;
                                    screenHeight = width;
                                }
                                SenLogger.d("SanObject", "" + offsetX + "" + offsetY + "  widthPix " + widthPix + " heightPix  " + heightPix + " rotation " + rotation + " pwidth  " + pWidth + "  pheight " + pHeight);
                                // Sizes and offsets become fractions of the caller's reference
                                // size (or 1080 by 1920), rounded to two places. The width
                                // fraction scales screenHeight to give playIconHeight and the
                                // height fraction scales screenWidth to give playIconWidth; the
                                // offsets pair the same way. Example: iconWidth 216 over pWidth
                                // 1080 is 0.2, times screenHeight 1080 gives playIconHeight 216.
                                if (pWidth > 0 && pHeight > 0) {
                                    double iconHeightProportion = MathUtils.round((float) iconHeight / pHeight, 2);
                                    double iconWidthProportion = MathUtils.round((float) iconWidth / pWidth, 2);
                                    double iconXProportion = MathUtils.round((float) iconOffsetX / pWidth, 2);
                                    double iconYProportion = MathUtils.round((float) iconOffsetY / pHeight, 2);
                                    playIconHeight = (int) (iconWidthProportion * screenHeight);
                                    playIconWidth = (int) (iconHeightProportion * screenWidth);
                                    playIconY = (int) (screenHeight * iconXProportion);
                                    playIconX = (int) (screenWidth * iconYProportion);
                                } else {
                                    double iconHeightProportion = MathUtils.round(iconHeight / designHeight, 2);
                                    double iconWidthProportion = MathUtils.round(iconWidth / designWidth, 2);
                                    double iconXProportion = MathUtils.round(iconOffsetX / designWidth, 2);
                                    double iconYProportion = MathUtils.round(iconOffsetY / designHeight, 2);
                                    playIconHeight = (int) (iconWidthProportion * screenHeight);
                                    playIconWidth = (int) (iconHeightProportion * screenWidth);
                                    playIconY = (int) (screenHeight * iconXProportion);
                                    playIconX = (int) (screenWidth * iconYProportion);
                                }
                                FrameLayout layout = new FrameLayout(activity);
                                // Every value must be positive, so a zero offset on either axis
                                // leaves the icon off screen. The tracking and listener calls
                                // below still run.
                                if (playIconHeight > 0 && playIconWidth > 0 && playIconX > 0 && playIconY > 0) {
                                    // The square container is as wide as the icon's diagonal, so
                                    // the icon can rotate without clipping. Example: sides 216 and
                                    // 468 give sqrt(265680), cut to 515; the view, 216 wide and
                                    // 468 tall, gets margins 48 top and 174 left (23 + 25 and 149
                                    // + 25) inside a 565-pixel container.
                                    int bgSize = (int) Math.sqrt(playIconHeight * playIconHeight + playIconWidth * playIconWidth);
                                    int backgroundTop = playIconX - (bgSize - playIconWidth) / 2;
                                    int backgroundLeft = playIconY - (bgSize - playIconHeight) / 2;
                                    int playIconTop = (bgSize - playIconWidth) / 2;
                                    int playIconLeft = (bgSize - playIconHeight) / 2;
                                    LayoutParams params_playicon = new LayoutParams(playIconHeight, playIconWidth);
                                    params_playicon.topMargin = playIconTop + 25;
                                    params_playicon.leftMargin = playIconLeft + 25;
                                    playIconView.setLayoutParams(params_playicon);
                                    LayoutParams params_background = new LayoutParams(playIconHeight, playIconWidth);
                                    params_background.topMargin = playIconTop + 25;
                                    params_background.leftMargin = playIconLeft + 25;

                                    ImageView imageView = new ImageView(activity);
                                    imageView.setBackgroundResource(R.mipmap.san_playicon_bg);
                                    imageView.setLayoutParams(params_background);

                                    // hidePlayIconAd finds the container by its placement tag and
                                    // destroys the child whose tag equals the stored type-2
                                    // request id, which is this view's tag.
                                    playIconView.setTag(currentRequestId);
                                    imageView.setTag("");

                                    layout.setTag(placementId);
                                    LayoutParams params_layout = new LayoutParams(bgSize + 50, bgSize + 50);
                                    params_layout.topMargin = backgroundTop;
                                    params_layout.leftMargin = backgroundLeft;
                                    layout.setLayoutParams(params_layout);

                                    // Turning off clipping on the container and the root lets the
                                    // rotation and flip animations draw beyond the layout bounds.
                                    layout.setClipChildren(false);
                                    layout.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                                    layout.setFocusable(true);
                                    layout.setFocusableInTouchMode(true);
                                    layout.requestFocus();
                                    rootContainer.addView(layout);
                                    rootContainer.setClipChildren(false);

                                    layout.addView(imageView, params_background);
                                    layout.addView(playIconView, params_playicon);
                                    int displayType = placementObj.getDisplayType();
                                    playIconView.setVisibility(View.VISIBLE);
                                    // Below API 21 neither display nor any animation is started;
                                    // the view is only resized.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        // Display type 1 shows the view rotated and animated, 2
                                        // runs the flip sequence, and any other value shows it
                                        // rotated without animation.
                                        if (displayType == 1) {
                                            playIconView.display(rotation);
                                            playIconView.startAnimate();
                                        } else if (displayType == 2) {
                                            animatePlayIconFlip(playIconView);

                                        } else {
                                            playIconView.display(rotation);
                                        }
                                    }
                                    playIconView.resize(playIconHeight);
                                }
                                // Runs even when the icon was not added above. It assumes the
                                // placement still has an entry in playIconOffers.
                                trackOfferEvent(placementId, currentRequestId, offerManager.playIconOffers.get(placementId).getOffer(), "ibimp", 3);
                                // Restarts the valid-impression count from zero for this display.
                                playIconStopped = false;
                                playIconElapsed = 0L;
                                if (mainHandler != null && playIconTicker != null) {
                                    mainHandler.postDelayed(playIconTicker, 500);
                                }
                                // Read after the ticker is posted, but the first tick comes 500 ms
                                // later, so it sees the new duration.
                                playIconDuration = isConfigReady() ? AdSdkManager.getInstance().getConfig().getOfferConfig().getValidImpDuration() : 2000L;

                                setPlayIconStartTime(System.currentTimeMillis());

                                saveLastCampaignId(currentActivity, offerManager.playIconOffers.get(placementId).getOffer().getCampaignid());
                                EventTracker.getInstance(currentActivity).trackIbImp(placementId, currentRequestId);
                                SmartOffer offerObj = offerManager.playIconOffers.get(placementId);

                                offerObj.getOffer().setPlayicon_h5("");
                                AdActionHelper.recordPlacementShow(currentActivity, placementId);
                                adListener.onPlayIconAdDisplayed(placementId);
                                // The placement is reported unavailable right after display, so
                                // the app must validate again before showing another.
                                adListener.onPlayIconAdAvailabilityChanged(placementId, false, ErrorBuilder.buildShownOnceError(" The Placement Has the show once ."));
                                // Both maps are cleared first, so only one play icon is tracked as
                                // shown at a time. The shown flag blocks validatePlayIconAd for
                                // this placement until hidePlayIconAd removes it.
                                OfferManager.displayedOffers.clear();
                                OfferManager.displayedOffers.put(placementId, offerObj);
                                offerManager.placementFlags.clear();
                                offerManager.placementFlags.put(placementId, true);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // Reached for unknown placements and also for capped ones, since getPlacement
                // returns null for both.
                this.adListener.onPlayIconAdDisplayFailed(placementId, ErrorBuilder.buildInvalidPlacementError("displayPlayIconAd can't be called caused by invalid placement "));
                EventTracker.getInstance(currentActivity).trackIbImpFail(placementId, currentRequestId, 5);
            }
        }
    }

    /**
     * Changes the visibility of the placement's container without removing it. Hiding stops the
     * ticker so that hidden time does not count toward the valid impression; showing posts the
     * ticker again.
     */
    public void showOrHidePlayIcon(final String placementId, Activity activity, final FrameLayout rootContainer, final boolean hide) {
        try {
            if (activity == null) {
                SenLogger.e("SanObject", "playiconViewShowOrHide Failed : activity is NULL");
                return;
            }
            if (placementId == null) {
                SenLogger.e("SanObject", "playiconViewShowOrHide Failed : placementId is NULL");
                return;
            }
            if (rootContainer == null) {
                SenLogger.e("SanObject", "playiconViewShowOrHide Failed : rootContainer is NULL");
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Walks children from the end so that the search runs newest first over the
                    // root container.
                    int rootContainerChildCount = rootContainer.getChildCount();
                    for (int i = rootContainerChildCount - 1; i >= 0; i--) {
                        if (TextUtils.equals((String) rootContainer.getChildAt(i).getTag(), placementId)) {
                            FrameLayout layout = (FrameLayout) rootContainer.getChildAt(i);
                            // Acts only on a container that still has children; an empty one is
                            // left as it is.
                            if (layout.getChildCount() - 1 >= 0) {
                                if (hide && !playIconStopped) {
                                    playIconStopped = true;
                                    layout.setVisibility(View.GONE);
                                } else {
                                    if (playIconStopped && mainHandler != null && playIconTicker != null) {
                                        playIconStopped = false;
                                        mainHandler.postDelayed(playIconTicker, 500);
                                    }
                                    layout.setVisibility(View.VISIBLE);
                                }
                            }

                        }
                    }
                }


            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A worker thread posts ten steps 100 ms apart that set rotationY from -270 to -360 degrees,
     * about one second in all. At -360 a swing pivoting on the bottom-right corner runs four 150
     * ms passes alternating direction, then an ObjectAnimator moves the rotation property to
     * -playIconRotation.
     */
    private void animatePlayIconFlip(final PlayIconView playIcon) {
        final int[] n = new int[1];
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 27; i <= 36; i++) {

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    n[0] = -i * 10;

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playIcon.setRotationY(n[0]);
                            if (n[0] == -360) {
                                RotateAnimation animation = new RotateAnimation(0.0f, -playIconRotation,
                                        RotateAnimation.RELATIVE_TO_SELF, 1.0f,
                                        RotateAnimation.RELATIVE_TO_SELF, 1.0f);
                                animation.setDuration(150);
                                animation.setRepeatMode(RotateAnimation.REVERSE);
                                animation.setRepeatCount(3);
                                animation.setFillAfter(true);
                                playIcon.startAnimation(animation);
                                ObjectAnimator animator = ObjectAnimator.ofFloat(playIcon, "rotation", -playIconRotation);
                                animator.setDuration(150);
                                animator.start();
                            }
                        }

                    });
                }

            }
        }).start();
    }

    /**
     * Builds the view on the UI thread. runOnUiThread runs at once when called on the UI thread,
     * so there the new view is returned; from another thread the work is queued and the return
     * value is the previous view or null.
     */
    public PlayIconView createPlayIconView(final String placementId, final SmartOffer smartOffer) {
        try {
            // Marks the play icon not ready before loading begins, so OfferManager does not report
            // it ready until loading finishes.
            OfferManager.playIconReady = false;
            final String uuid = AdUtils.getUuid(currentActivity, 2);
            if (currentActivity != null) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final PlayIconView playIconView = new PlayIconView(currentActivity);
                        // Turns on hardware acceleration for the activity window, which the play
                        // icon's video content needs to render.
                        currentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                        playIconView.loadH5Controller(placementId, uuid, smartOffer);
                        AdSdkManager.this.playIconView = playIconView;
                    }

                });


            }
        } catch (Exception e) {
        }

        return playIconView;
    }


    /**
     * Forwards to OfferManager's click handling for the play icon.
     */
    public void setPlacementData(String placementId, String placementData) {
        offerManager.clickPlayIcon(placementId, placementData);
    }


    public long getPlayIconStartTime() {
        return playIconStartTime;
    }

    public void setPlayIconStartTime(long playIconStartTime) {

        this.playIconStartTime = playIconStartTime;
    }

    /**
     * Removes every container tagged with the placement, stops the ticker and clears the shown
     * flag, so validatePlayIconAd can work again. Only when isClosed is true does the app get a
     * hide callback and stay-time events; displayPlayIconAd passes false when it clears an old
     * icon.
     */
    public void hidePlayIconAd(final String placementId, final Activity activity, final FrameLayout rootContainer, final boolean isClosed) {

        // Cleared at once on the calling thread, before the UI-thread removal has run.
        this.playIconVisibleFlag = false;
        if (activity != null && rootContainer != null) {
            try {
                playIconHideNotified = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int rootContainerChildCount = rootContainer.getChildCount();
                        for (int i = rootContainerChildCount - 1; i >= 0; i--) {
                            if (TextUtils.equals((String) rootContainer.getChildAt(i).getTag(), placementId)) {
                                playIconStopped = true;
                                if (mainHandler != null && playIconTicker != null) {
                                    mainHandler.removeCallbacks(playIconTicker);
                                }
                                if (offerManager != null && offerManager.placementFlags != null) {
                                    offerManager.placementFlags.remove(placementId);
                                }
                                // Both sets must exist for either to be cancelled.
                                if (showAnimatorSet != null && hideAnimatorSet != null) {
                                    showAnimatorSet.cancel();
                                    hideAnimatorSet.cancel();
                                }
                                FrameLayout layout = (FrameLayout) rootContainer.getChildAt(i);
                                int childCount = layout.getChildCount();
                                // Every child is removed. The one tagged with the type-2 request
                                // id is treated as the PlayIconView and is destroyed first, which
                                // releases its content.
                                for (int j = childCount - 1; j >= 0; j--) {
                                    if (TextUtils.equals((String) layout.getChildAt(j).getTag(), AdUtils.getUuid(activity, 2))) {
                                        PlayIconView playIcon = (PlayIconView) layout.getChildAt(j);
                                        playIcon.onDestroy();
                                        playIcon.setBackgroundResource(0);
                                        playIcon.removeAllViews();
                                    }
                                    layout.removeViewAt(j);
                                }
                                if (isClosed && playIconHideNotified) {
                                    playIconHideNotified = false;
                                    adListener.onPlayIconAdHided(placementId);
                                    // Stay time is now minus the display start: started at 10,000
                                    // ms and closed at 25,000 ms gives 15,000. A start time of 0
                                    // reports 0.
                                    EventTracker.getInstance(currentActivity).trackPlayiconStayTime(placementId, AdUtils.getUuid(currentActivity, 2), getPlayIconStartTime() != 0L ? System.currentTimeMillis() - getPlayIconStartTime() : 0L);
                                    // Offer and campaign ids come from displayedOffers when an
                                    // entry exists, otherwise an empty string is sent.
                                    trackPlayIconStay(placementId, AdUtils.getUuid(currentActivity, 2), playIconView != null && offerManager != null && OfferManager.displayedOffers != null
                                                    && OfferManager.displayedOffers.get(placementId) != null ? OfferManager.displayedOffers.get(placementId).getOffer().getOfferid() : "",
                                            playIconView != null && offerManager != null && OfferManager.displayedOffers != null
                                                    && OfferManager.displayedOffers.get(placementId) != null ? OfferManager.displayedOffers.get(placementId).getOffer().getCampaignid() : "", getPlayIconStartTime() != 0L ? System.currentTimeMillis() - getPlayIconStartTime() : 0L);
                                    SenLogger.d("SanObject", " offerbean " +
                                            ((offerManager != null && OfferManager.displayedOffers != null && OfferManager.displayedOffers.get(placementId) != null) ? OfferManager.displayedOffers.get(placementId).getOffer().getCampaignid() : ""
                                            ) + "   hidePlayIconAd  : hideFlag == " + isClosed + " uuid " + AdUtils.getUuid(currentActivity, 2)
                                            + " stay_time " + (getPlayIconStartTime() != 0L ? System.currentTimeMillis() - getPlayIconStartTime() : 0L));

                                }
                                // The container is removed last, after its children, and the index
                                // stays valid because the loop runs backwards.
                                rootContainer.removeViewAt(i);
                            }
                        }
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Each check method turns any Throwable, such as a missing activity or state, into false.
     */
    public boolean checkRewardedAvailable(String placementId, int type) {
        boolean result = false;
        try {
            result = this.offerManager.isRewardedAvailable(placementId, this.currentActivity, type);
        } catch (Throwable e) {
        }

        return result;
    }

    public boolean checkPlayIconAvailable(String placementId, int type) {
        boolean result = false;
        try {
            // Availability is checked against the stored type-2 request id, so it refers to the
            // last validatePlayIconAd call.
            String uuid = AdUtils.getUuid(currentActivity, 2);
            result = this.offerManager.checkPlayIconAvailable(placementId, uuid, type);
        } catch (Throwable e) {

        }

        return result;
    }

    public boolean checkAdWallAvailable(String placementId, int type) {
        boolean result = false;
        try {
            String uuid = AdUtils.getUuid(currentActivity, 1);
            result = this.offerManager.checkWallAvailable(placementId, uuid, type);
        } catch (Throwable e) {
        }

        return result;
    }

    public void setRewardedAdListener(RewardedAdListener listener) {
        adListener.setRewardedAdListener(listener);
    }


    public void setPlayIconAdListener(PlayIconAdListener listener) {
        adListener.setPlayIconAdListener(listener);
    }

    /**
     * A null listener is ignored, so an existing one cannot be cleared this way.
     */
    public void setConfigInitializerListener(ConfigInitializerListener mConfigInitializerListener) {
        if (mConfigInitializerListener != null)
            adListener.setConfigInitializerListener(mConfigInitializerListener);
    }

    /**
     * True whenever any config object with an offer config is stored, including a cached one or
     * one whose status is not "1". isConfigLoaded reflects the status instead.
     */
    public boolean isConfigReady() {
        return this.configResponse != null && this.configResponse.getOfferConfig() != null;
    }

    public boolean isConfigLoaded() {
        return this.configLoaded;
    }

    public void setConfigLoaded(boolean configLoaded) {
        this.configLoaded = configLoaded;
    }

    public boolean isAdAllowed(Context context) {
        return ConfigInitializer.getInstance().isAdAllowed(context);
    }

    /**
     * Returns 0 unless the web SDK is ready. Otherwise the stored status is clamped at 0, so a
     * stored -1 failure reads as 0 and a success reads as 1.
     */
    public int getIgeType() {
        return WebSdkManager.isReady() ? Math.max(AdUtils.getIgeInitStatus(currentActivity), 0) : 0;
    }

    /**
     * Returns the first placement whose id matches. It also returns null when buildCapMessage
     * reports a count or pace cap, so callers treat capped placements as invalid.
     */
    public CountdownInfo getPlacement(String placementId) {
        if (this.configResponse != null && this.configResponse.getPlacements() != null) {
            CountdownInfo placement = null;

            for (int i = 0; i < this.configResponse.getPlacements().size(); ++i) {
                if (this.configResponse.getPlacements().get(i) != null && TextUtils.equals(this.configResponse.getPlacements().get(i).getPlacementId(), placementId)) {
                    placement = this.configResponse.getPlacements().get(i);
                    break;
                }
            }

            if (placement == null) {
                return null;
            } else {
                placement.isCapped();
                AdActionHelper.CapStatus capStatus = AdActionHelper.getPlacementCapStatus(this.currentActivity, placement);
                String msg = this.buildCapMessage(placement.getPlacementId(), capStatus);
                if (!TextUtils.isEmpty(msg)) {
                    placement = null;
                }

                return placement;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the first animation config whose type id matches, or null when there is none or no
     * config.
     */
    public AdTypeConfig getAdConfigByType(int configType) {
        if (this.configResponse != null && this.configResponse.getAppWallAnimations() != null) {
            for (int i = 0; i < this.configResponse.getAppWallAnimations().size(); ++i) {
                if (this.configResponse.getAppWallAnimations().get(i) != null && this.configResponse.getAppWallAnimations().get(i).getTypeId() == configType) {
                    return this.configResponse.getAppWallAnimations().get(i);
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Reuses the id stored by validateAdWallOffers, under type 1. The checks, in order, are:
     * config ready, wall available, the stored show time not yet passed, and the placement valid.
     * Only then does OfferManager open the wall with the placement's wall type.
     */
    public void showAdWall(String placementId) {
        final String msg = new StringBuilder()
                .append("showAdWall(")
                .append(placementId)
                .append(")").toString();

        try {
            String uuid = AdUtils.getUuid(currentActivity, 1);
            if (uuid == null || TextUtils.isEmpty(uuid)) {
                this.currentRequestId = UUID.randomUUID().toString() + '_' + System.currentTimeMillis();
            } else {
                this.currentRequestId = uuid;
            }
            if (currentActivity != null)
                AdUtils.saveUuid(currentActivity, 1, currentRequestId);
            EventTracker.getInstance(currentActivity).trackShow(placementId, currentRequestId);

            if (!isConfigReady()) {
                EventTracker.getInstance(currentActivity).trackAppwallShowFail(placementId, currentRequestId, 4);
                adListener.onAdWallShowFailed(placementId, ErrorBuilder.buildAdUnitError("showAdWall can't be called before the Offerwall ad unit initialization completed successfully", "Offerwall"));
            } else if (this.offerManager != null && !this.offerManager.checkWallAvailable(placementId, currentRequestId, 0)) {
                this.adListener.onAdWallShowFailed(placementId, ErrorBuilder.buildNotAvailableError(""));
            } else if (AdSdkManager.getInstance().getLastShowTime(placementId) < System.currentTimeMillis()) {
                this.adListener.onAdWallShowFailed(placementId, ErrorBuilder.buildAdUnitError("showAdWall can't be called over timer out", "Offerwall"));
                EventTracker.getInstance(currentActivity).trackAppwallShowFail(placementId, currentRequestId, 4);
            } else {
                CountdownInfo placementObj = this.getPlacement(placementId);
                if (placementObj != null && placementObj.isEnabled()) {
                    this.offerManager.openOfferWall(placementId, placementObj.getWallType(), currentRequestId);
                } else {
                    adListener.onAdWallShowFailed(placementId, ErrorBuilder.buildAdUnitError("Placement is not valid, please make sure you are using the right placements, using the default placement..", "Offerwall"));
                    EventTracker.getInstance(currentActivity).trackAppwallShowFail(placementId, currentRequestId, 4);
                }
            }
        } catch (Exception e) {
            this.adListener.onAdWallShowFailed(placementId, ErrorBuilder.buildAdUnitError("showAdWall can't be called before the Offerwall ad unit initialization completed successfully", "Offerwall"));
        }
    }

    /**
     * Builds on a fresh copy of the common parameters. Flag and reason are added only when flag is
     * non-null, and code only when it is not -1, so -1 means "no code".
     */
    public void trackPlacementEvent(String placementId, String uuid, String event, int type, String flag, String reason, int code) {
        try {
            JSONObject message = AnalyticsHelper.getInstance().newParamsJson();
            message.put("uuid", uuid);
            message.put("placement_id", placementId);
            if (flag != null) {
                message.put("flag", flag);
                message.put("reason", reason);
                if (code != -1) {
                    message.put("code", code);
                }
            }
            saveEventData(placementId, new EventAnalyzeData(event, type, message));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the stay time with event type 7. saveEventData then starts an upload of everything
     * stored.
     */
    public void trackPlayIconStay(String placementId, String uuid, String offerId, String campaignId, long playIconStay) {
        try {
            JSONObject pl = AnalyticsHelper.getInstance().newParamsJson();
            pl.put("uuid", uuid);
            pl.put("placement_id", placementId);
            pl.put("offer_id", offerId);
            pl.put("campaign_id", campaignId);
            pl.put("playicon_stay_time", playIconStay);
            saveEventData(placementId, new EventAnalyzeData("playiconstay", 7, pl));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logged without a placement. A session id is added only when non-empty.
     */
    public void trackAppSwitch(boolean flag, long broadcastTime, String sessionId) {
        try {
            JSONObject message = AnalyticsHelper.getInstance().newParamsJson();
            message.put("flag", flag);
            message.put("event_time", broadcastTime);
            if (!TextUtils.isEmpty(sessionId)) {
                message.put("session_id", sessionId);
            }
            saveEventData(null, new EventAnalyzeData("switchback", 9, message));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a rewarded close without reward, with type 14. The leadvideo fields are copied as
     * given.
     */
    public void trackCloseNoBonus(String placementId, String uuid, String offerId, String campaignId, String session_id, long broadcastTime, int videoType, String flag, String at_option, String islocal, String extra) {
        try {
            JSONObject message = AnalyticsHelper.getInstance().newParamsJson();
            message.put("placement_id", placementId);
            message.put("uuid", uuid);
            message.put("offer_id", offerId);
            message.put("campaign_id", campaignId);
            if (!TextUtils.isEmpty(session_id)) {
                message.put("session_id", session_id);
            }
            message.put("broadcast_time", broadcastTime);
            message.put("video_type", videoType);
            message.put("leadvideo_flag", flag);
            message.put("lead_is_ol", islocal);
            message.put("leadvideo_result", at_option);
            message.put("", extra);
            saveEventData(null, new EventAnalyzeData("closenobonus", 14, message));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The render result goes under "reason" only when endcardOl is non-empty. The event is stored
     * with type 15.
     */
    public void trackEndcardRender(String placementId, String uuid, String offerId, String campaignId, String session_id, String endcardMd5, String endcardOl, int is_end, int videoType, String flag, String result, String islocal, String extra) {
        try {
            JSONObject message = AnalyticsHelper.getInstance().newParamsJson();
            message.put("placement_id", placementId);
            message.put("uuid", uuid);
            message.put("offer_id", offerId);
            message.put("campaign_id", campaignId);
            if (!TextUtils.isEmpty(session_id)) {
                message.put("session_id", session_id);
            }
            message.put("", endcardMd5);
            if (!TextUtils.isEmpty(endcardOl)) {
                message.put("reason", endcardOl);
            }
            message.put("is_end", is_end);
            message.put("video_type", videoType);
            message.put("leadvideo_flag", flag);
            message.put("lead_is_ol", islocal);
            message.put("leadvideo_result", result);
            message.put("", extra);
            saveEventData(null, new EventAnalyzeData("endcardrender", 15, message));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Offer and campaign ids are added only when an offer is given, so placement-level events can
     * pass null.
     */
    public void trackOfferEvent(String placementId, String uuid, OfferBean offerBean, String event, int type) {
        try {
            JSONObject message = AnalyticsHelper.getInstance().newParamsJson();
            message.put("uuid", uuid);
            message.put("placement_id", placementId);
            if (offerBean != null) {
                message.put("offer_id", offerBean.getOfferid());
                message.put("campaign_id", offerBean.getCampaignid());
            }
            saveEventData(placementId, new EventAnalyzeData(event, type, message));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * lead_is_ol is "0" for an online load and "-1" otherwise. A null offerBean throws inside the
     * try, and the event is dropped.
     */
    public void trackFirstFrame(Context context, OfferBean offerBean, String placementId, String uuid, String event, int type, String pic_local, String firstFrame, boolean isOnline) {
        try {
            JSONObject message = AnalyticsHelper.getInstance().newParamsJson();
            message.put("uuid", uuid);
            message.put("placement_id", placementId);
            message.put("session_id", offerBean.getNewSessionId());
            message.put("reqid", offerBean.getReq_id());
            message.put("flag", pic_local);
            message.put("first_frame", firstFrame);
            message.put("currentTime", "" + System.currentTimeMillis());   // long 型 毫秒
            String is_online = "-1";
            if (isOnline == true) {
                is_online = "0";
            }
            message.put("", is_online);
            message.put("lead_is_ol", is_online);
            message.put("leadvideo_flag", offerBean.getIge_leadvideo_flag());
            message.put("offer_id", offerBean.getOfferid());
            message.put("campaign_id", offerBean.getCampaignid());
            saveEventData(placementId, new EventAnalyzeData(event, type, message));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Joins the ping result values, each followed by a comma: results "12" and "30" give "12,30,".
     * WebHelper's client timing fields are added only when it has collected them.
     */
    public void trackClientInfoEvent(Context context, OfferBean offerBean, String placementId, String uuid, String event, int type) {
        StringBuffer datas = new StringBuffer();
        Iterator<Map.Entry<String, String>> it = PingUtil.pingResults.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            datas.append(entry.getValue());
            datas.append(",");
        }
        String pingTime = datas.toString();
        try {
            JSONObject message = AnalyticsHelper.getInstance().newParamsJson();
            message.put("uuid", uuid);
            message.put("placement_id", placementId);
            message.put("session_id", offerBean.getNewSessionId());
            message.put("reqid", offerBean.getReq_id());
            message.put("ss", PrefsHelper.getInt(context, "ss", 0));
            message.put(PingUtil.pingTag, pingTime);
            if (WebHelper.clientInfo != null) {
                IgeClientInfo igeClientInfo = WebHelper.clientInfo;
                message.put("", igeClientInfo.getClick_offer());
                message.put("view_appear_t", igeClientInfo.getView_appear());
                message.put("", igeClientInfo.getCreate_webview());
                message.put("", igeClientInfo.getLoad_h5_begin());
                message.put("", igeClientInfo.getLoad_h5_end());
                message.put("", igeClientInfo.getInit_websdk_begin());
                message.put("init_w_et", igeClientInfo.getInit_websdk_end());
                message.put("init_w_flag", igeClientInfo.getInit_websdk_called());
                message.put("start_bt", igeClientInfo.getStart_websdk_begin());
                message.put("start_et", igeClientInfo.getStart_websdk_end());
                message.put("start_flag", igeClientInfo.getStart_websdk_called());
            }
            saveEventData(placementId, new EventAnalyzeData(event, type, message));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setAdWallListener(AdWallListener listener) {
        this.adListener.setAdWallListener(listener);
    }

    /**
     * Returns without network when a config is already stored. Otherwise it asks the server only
     * after the cached expiry time, and falls back to the stored JSON when the server gives
     * nothing valid. Expiry is now plus the config's cache hours, so 6 hours gives 21,600,000 ms.
     */
    public OfferParser fetchConfig(Context context, String requestType, AdRequestCallback mRequestListener) {
        synchronized (cacheLock) {
            OfferParser configResult;
            if (this.configResponse != null) {
                configResult = new OfferParser(this.configResponse);
            } else {
                configResult = null;
                long expireTime = AdUtils.getConfigExpireTime(context, AnalyticsHelper.getInstance().getValue("token"));
                if (System.currentTimeMillis() > expireTime) {
                    configResult = requestConfig(context, requestType, mRequestListener);
                    // A config whose status is not "1" is still used below, but configLoaded goes
                    // false, so start-up takes the short path and the config is not saved.
                    if (configResult != null && configResult.getOfferConfig() != null && !TextUtils.equals(configResult.getOfferConfig().getStatus(), "1")) {
                        setConfigLoaded(false);
                    } else if (configResult != null) {
                        setConfigLoaded(true);
                        // The new-user event is logged once, the first time any config loads on
                        // this install; the DAU event is logged on every fetch that reaches here.
                        if (AdUtils.isFirstConfigLoad(currentActivity)) {
                            EventTracker.getInstance(currentActivity).trackNewUser();
                            AdUtils.markFirstConfigLoaded(currentActivity);
                        }

                        EventTracker.getInstance(currentActivity).trackDau();
                        // Only a status "1" config is persisted, and its expiry is pushed forward,
                        // so later fetches within that window skip the network.
                        if (configResult != null && configResult.getOfferConfig() != null && TextUtils.equals(configResult.getOfferConfig().getStatus(), "1")) {
                            AdUtils.saveConfig(context, appKey, configResult.toString());
                            AdUtils.saveConfigExpireTime(context, appKey, System.currentTimeMillis() + configResult.getOfferConfig().getCacheHours() * 60L * 60L * 1000L);
                        }

                        // The device report needs tracking not limited, the config's report switch
                        // on, and status "1".
                        if (!isLimitAdTracking() && configResult != null && configResult.getOfferConfig() != null && configResult.getOfferConfig().isDeviceReportEnabled() && TextUtils.equals(configResult.getOfferConfig().getStatus(), "1")) {
                            reportDeviceInfo(context, requestType);
                        }
                    }
                }

                // Also covers the case where the network was skipped because the cached config had
                // not expired. configLoaded then follows the cached copy's status.
                if (configResult == null || !configResult.isValid()) {
                    configResult = loadCachedConfig(context, appKey, requestType);
                    setConfigLoaded(configResult != null && configResult.getOfferConfig() != null && TextUtils.equals(configResult.getOfferConfig().getStatus(), "1"));
                }

                if (configResult != null) {
                    // Stored only when non-null, so a failed fetch with no cache leaves the field
                    // null and the next call tries again.
                    this.configResponse = configResult;
                    downloadVideo(configResult.getOfferConfig().getPlayerConfig());
                    checkFgeVersion(context, requestType, configResult.getOfferConfig().getFgeVersionPattern());
                }
                // Set on every pass through this branch, whether the config came from the server,
                // from the cache, or not at all.
                RewardedVideoEventsManager.getInstance().setHasServerResponse(true);
            }

            return configResult;
        }
    }

    /**
     * Used only when the stored config belongs to the current app key. A parse failure wipes the
     * stored copy so that it is not parsed again.
     */
    private OfferParser loadCachedConfig(Context context, String token, String requestType) {
        OfferParser parsingResponse = null;
        String resultJsonString = AdUtils.getConfig(context, token);
        if (!TextUtils.isEmpty(resultJsonString)) {
            if (TextUtils.equals(this.getAppKey(), token)) {
                try {
                    parsingResponse = new OfferParser(context, token, requestType, resultJsonString);
                } catch (Exception e) {
                    AdUtils.saveConfig(context, token, "");
                    e.printStackTrace();
                    parsingResponse = null;
                }

                ErrorBuilder.buildConfigError(token, requestType);
            }
        }

        return parsingResponse;
    }

    /**
     * Fetches themes for the given placements once. It falls back to the stored copy, then keeps
     * the map for good. Themes with the same placement id overwrite one another, the last one
     * winning.
     */
    public HashMap<String, OfferTheme> getOfferMap(ArrayList<String> placementIds) {
        HashMap<String, OfferTheme> localOffers = null;
        synchronized (this.cacheLock) {
            if (this.placementThemes != null) {
                localOffers = this.placementThemes;
            } else {
                List<OfferTheme> offerList = this.requestPlacementOffers(this.currentActivity, placementIds, null);
                if (offerList == null) {
                    offerList = this.loadCachedOffers(this.currentActivity, this.appKey);
                }

                if (offerList != null) {
                    localOffers = new HashMap<>();
                    for (OfferTheme theme : offerList) {
                        localOffers.put(theme.getPlacementId(), theme);
                    }

                    this.placementThemes = localOffers;
                }
            }

            return localOffers;
        }
    }

    public OfferTheme getOfferTheme(String placementId) {
        return this.placementThemes != null ? this.placementThemes.get(placementId) : null;
    }

    /**
     * Reads the themes stored by parseOfferConfig, only for the current app key. A parse exception
     * clears the stored copy.
     */
    private List<OfferTheme> loadCachedOffers(Context context, String token) {
        List<OfferTheme> configList = null;
        String cachedJsonString = AdUtils.getOfferThemes(context, token);
        if (!TextUtils.isEmpty(cachedJsonString) && TextUtils.equals(this.getAppKey(), token)) {
            try {
                configList = this.parseOfferConfig(cachedJsonString);
            } catch (Exception e) {
                AdUtils.saveOfferThemes(context, token, "");
                e.printStackTrace();
            }
        }

        return configList;
    }

    /**
     * Returns the cached list itself, not a copy, and requests the server only when the cache is
     * empty. configResponse must already be set, because its cache days are passed to the request.
     */
    public List<OfferBean> getAdOffers(Context context, AdRequestCallback mRequestListener) {
        synchronized (this.cacheLock) {
            List<OfferBean> listCopy;
            if (this.cachedOffers != null && this.cachedOffers.size() > 0) {
                listCopy = this.cachedOffers;
            } else {
                // The cache-days value is passed as the impType of requestOffersFromServer, which
                // forwards it to buildCappedCampaigns.
                List<OfferBean> newOfferList = requestOffersFromServer(context, this.configResponse.getOfferConfig().getCacheDays(), mRequestListener);
                if (newOfferList != null && newOfferList.size() > 0) {
                    this.cachedOffers = newOfferList;
                }
                listCopy = this.cachedOffers;
            }

            return listCopy;
        }
    }

    /**
     * Replaces cachedOffers only with a non-empty result, but returns the raw result, which can be
     * null or empty.
     */
    protected List<OfferBean> requestAdOffers(Context context, String placementId, AdRequestCallback mRequestListener) {
        synchronized (this.cacheLock) {
            List<OfferBean> offerList = this.requestPlacementAds(context, placementId, mRequestListener);
            if (offerList != null && offerList.size() > 0) {
                this.cachedOffers = offerList;
            }

            return offerList;
        }
    }

    /**
     * Runs under cacheLock, so single-offer requests for different placements are made one at a
     * time.
     */
    protected OfferBean requestOffer(Context context, String placementId, int impType, AdRequestCallback mRequestListener) {
        synchronized (this.cacheLock) {
            return this.requestOfferForPlacement(context, placementId, impType, mRequestListener);
        }
    }

    /**
     * Builds a GET query from the common parameters, device data and app version, and decrypts the
     * response with CipherHelper. It returns null with no network, on an empty "data" field, on an
     * invalid parse or on any exception. Timing is logged as pullConfig_Suc or pullConfig_Fail.
     */
    private OfferParser requestConfig(Context context, String requestType, AdRequestCallback mRequestListener) {
        OfferParser configParsed = null;
        if (!AdUtils.isNetworkAvailable(context)) {
            return configParsed;
        } else {
            try {
                String configUrl = ApiUrls.getConfigUrl(context.getPackageName(), "1.1.3.4");
                StringBuffer paramBuffer = new StringBuffer();
                paramBuffer.append(configUrl).append("?token=" + AnalyticsHelper.getInstance().getValue("token")).append("&pkg_name=" + context.getPackageName()).append("" + AnalyticsHelper.getInstance().getValue(""))
                        .append("&gaid=" + AnalyticsHelper.getInstance().getValue("gaid")).append("" + DeviceUtils.getDeviceParams(context))
                        .append("&country=" + DeviceUtils.getCountry()).append("&language=" + DeviceUtils.getLanguage()).append("&sdk_san_version=1.1.3.4").append("&app_version=" + DeviceUtils.getAppVersionName(context, context.getPackageName())).append("&platform=Android");

                long startPost = System.currentTimeMillis();
                String response = HttpHelper.get(paramBuffer.toString(), mRequestListener);
                long postDuration = System.currentTimeMillis() - startPost;
                if (response == null) {
                    EventTracker.getInstance(context).trackApiCost("pullConfig_Fail", postDuration, "");
                    configParsed = null;
                } else {
                    EventTracker.getInstance(context).trackApiCost("pullConfig_Suc", postDuration, "");
                    String decodedResult = CipherHelper.decrypt(response);
                    JSONObject responseJson = new JSONObject(decodedResult);
                    String data = responseJson.optString("data", null);
                    if (TextUtils.isEmpty(data)) {
                        configParsed = null;
                    } else {
                        configParsed = new OfferParser(context, getAppKey(), requestType, decodedResult);
                        if (!configParsed.isValid()) {
                            configParsed = null;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return configParsed;
    }

    /**
     * Static, so it takes its parameters from AnalyticsHelper or, when they lack a token, from the
     * copy startSdk persisted. The body adds the capped-campaign lists and an is_open_app flag
     * from the stored "triggerJob" preference.
     */
    protected static List<OfferBean> requestOffersFromServer(Context context, int impType, AdRequestCallback mRequestListener) {
        List<OfferBean> smartOfferList = null;
        if (!AdUtils.isNetworkAvailable(context)) {
            return smartOfferList;
        } else {
            try {
                JSONObject param = AnalyticsHelper.getInstance().newParamsJson();
                if (!param.has("token")) {
                    param = AdUtils.loadCommonParams(context);
                }
                param.put("", AdUtils.isLimitAdTracking(context));
                JSONObject campaignIds = buildCappedCampaigns(context, impType);
                Iterator<String> keys = campaignIds.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    param.put(key, campaignIds.get(key));
                }
                if (AdUtils.getBoolean(context, "triggerJob", false) == true) {
                    param.put("is_open_app", 1);
                } else {
                    param.put("is_open_app", 0);
                }
                String encrypted = CipherHelper.encrypt(param.toString());
                long startPost = System.currentTimeMillis();
                String response = HttpHelper.post(ApiUrls.getInitOfferUrl(), encrypted, mRequestListener);
                long postDuration = System.currentTimeMillis() - startPost;
                if (TextUtils.isEmpty(response)) {
                    EventTracker.getInstance(context).trackApiCost("initOffer_Fail", postDuration, "");
                } else {
                    EventTracker.getInstance(context).trackApiCost("initOffer_Suc", postDuration, "");
                }
                // Runs even for an empty response, in which case parseOfferList returns null.
                smartOfferList = parseOfferList(response);
            } catch (Exception e) {
                e.printStackTrace();
                smartOfferList = null;
            }

            return smartOfferList;
        }
    }

    /**
     * Joins the placement ids, each followed by a comma: ids "a" and "b" give "a,b,". The response
     * is parsed as wall themes, and a successful parse also stores the raw JSON.
     */
    private List<OfferTheme> requestPlacementOffers(Context context, ArrayList<String> placementIds, AdRequestCallback mRequestListener) {
        List<OfferTheme> placementOfferList = null;
        if (!AdUtils.isNetworkAvailable(context)) {
            return placementOfferList;
        } else {
            try {
                JSONObject params = AnalyticsHelper.getInstance().newParamsJson();
                params.put("", AdUtils.isLimitAdTracking(context));
                StringBuilder sb = new StringBuilder();
                for (String id : placementIds) {
                    sb.append(id).append(",");
                }

                params.put("placement_id", sb.toString());
                String encrypted = CipherHelper.encrypt(params.toString());
                String response = HttpHelper.post(ApiUrls.getWallCreativeUrl(), encrypted, mRequestListener);
                placementOfferList = parseOfferConfig(response);
            } catch (Exception ex) {
                ex.printStackTrace();
                placementOfferList = null;
            }

            return placementOfferList;
        }
    }

    /**
     * Requests wall offers for one placement, with the type-1 request id and the capped-campaign
     * lists. configResponse must hold an offer config; if not, the exception is caught and null is
     * returned. The result also updates the session count, the sleep info and the database's
     * available-offer set.
     */
    private List<OfferBean> requestPlacementAds(Context context, String placementId, AdRequestCallback mRequestListener) {
        List<OfferBean> offers = null;
        if (AdUtils.isNetworkAvailable(context)) {
            try {
                JSONObject params = AnalyticsHelper.getInstance().newParamsJson();
                params.put("", AdUtils.isLimitAdTracking(context));
                params.put("placement_id", "" + placementId);
                params.put("", "" + AdUtils.getExtraParam(context));
                params.put("uuid", AdUtils.getUuid(currentActivity, 1));
                JSONObject campaignIds = buildCappedCampaigns(context, configResponse.getOfferConfig().getCacheDays());
                Iterator<String> keys = campaignIds.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, campaignIds.get(key));
                }
                int igeSdkInitStatus = AdUtils.getIgeInitStatus(context);
                EnvironmentInfo.refresh(context);
                boolean isWebSdkInited = WebSdkManager.isReady();
                // Status 0 gives block code 1 and -1 gives -1. Any other status gives 2 when the
                // web SDK is not ready. Otherwise it stays -2, and the code is left out of the
                // request because only values of -1 and above are sent.
                int igeBlockCode = -2;
                if (igeSdkInitStatus == 0) {
                    igeBlockCode = 1;
                } else if (igeSdkInitStatus == -1) {
                    igeBlockCode = -1;
                } else if (!isWebSdkInited) {
                    igeBlockCode = 2;
                }
                params.put("last_impression", "");
                // Negative statuses are sent as 0, and the status is 0 whenever the web SDK is not
                // ready.
                int reportedStatus = igeSdkInitStatus <= -1 ? 0 : igeSdkInitStatus;
                params.put("", !WebSdkManager.isReady() ? 0 : reportedStatus);
                CountdownInfo placementObj = this.getPlacement(placementId);
                if (placementObj != null) {
                    params.put("wall_type", placementObj.getWallType());
                }
                params.put("carrier", EnvironmentInfo.getNetworkState(context));
                if (igeBlockCode >= -1) {
                    params.put("ige_block_code", igeBlockCode);
                }
                String encryptedContent = CipherHelper.encrypt(params.toString());
                long startPost = System.currentTimeMillis();
                String result = HttpHelper.post(ApiUrls.getOfferUrlSecondary(), encryptedContent, mRequestListener);
                long postDuration = System.currentTimeMillis() - startPost;
                incrementSessionCount(context);
                offers = this.parseAdOffers(context, placementId, result);
                boolean apiCostTracking;
                // Timing events are sent when the config allows it, and by default when no config
                // is present.
                if ((getInstance() != null) && (getInstance().getConfig() != null) && (getInstance().getConfig().getOfferConfig() != null)) {
                    apiCostTracking = getInstance().getConfig().getOfferConfig().isApiCostTrackingEnabled();
                } else {
                    apiCostTracking = true;
                }
                if (TextUtils.isEmpty(result)) {
                    if (apiCostTracking) {
                        EventTracker.getInstance(context).trackAppwallFail(placementId, postDuration);
                    }
                } else {
                    if (apiCostTracking) {
                        EventTracker.getInstance(context).trackAppwallSuccess(placementId, postDuration);
                    }
                }
                parsePidInfo(placementId, result);
                // Runs even when offers is null, so the database is given whatever this request
                // produced.
                DataBaseStorage.getInstance(currentActivity).refreshAvailableOffers(offers, null);
                return offers;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return offers;
    }

    /**
     * Sent on its own thread after a status "1" config fetch. The chipset list is
     * Build.SUPPORTED_ABIS on API 21 and later, and empty before that.
     */
    private void reportDeviceInfo(final Context context, final String requestType) {
        Thread thread = new Thread() {
            public void run() {
                try {
                    JSONObject deviceObj = AnalyticsHelper.getInstance().newParamsJson();
                    deviceObj.put("", AdUtils.isLimitAdTracking(context));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        deviceObj.put("chipset", new JSONArray(Build.SUPPORTED_ABIS));
                    } else {
                        deviceObj.put("chipset", "");
                    }
                    String encryptedContent = CipherHelper.encrypt(deviceObj.toString());
                    HttpHelper.post(ApiUrls.getDeviceUrl(), encryptedContent, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        thread.start();

    }

    /**
     * Applies the config-supplied regex to the stored value in userAgent, then takes the first run
     * of digits and dots from that match. If the pattern matched "Fge/2.3.1", buildVersion would
     * be "2.3.1". The version and a codec-support flag are added to the common parameters and
     * persisted before the report is sent.
     */
    private void checkFgeVersion(final Context context, final String requestType, final String matchStr) {

        Thread thread = new Thread() {
            public void run() {
                try {
                    long startTime = System.currentTimeMillis();
                    JSONObject deviceObj = AnalyticsHelper.getInstance().newParamsJson();
                    deviceObj.put("", AdUtils.isLimitAdTracking(context));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        deviceObj.put("chipset", new JSONArray(Build.SUPPORTED_ABIS));
                    } else {
                        deviceObj.put("chipset", "");
                    }
                    String userAgent = AnalyticsHelper.getInstance().getValue("");
                    String fgeVersion = "";
                    String buildVersion = "";
                    Pattern pattern;
                    Matcher matcher;
                    if (!TextUtils.isEmpty(userAgent)) {
                        pattern = Pattern.compile(matchStr);
                        matcher = pattern.matcher(userAgent);
                        if (matcher.find()) {
                            fgeVersion = matcher.group(0);
                            pattern = Pattern.compile("([0-9.]+)");
                            matcher = pattern.matcher(fgeVersion);
                            if (matcher.find()) {
                                buildVersion = matcher.group(0);
                            }
                        }

                    }
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("", buildVersion);
                    map.put("", CodecUtils.isSupported() ? 1 : 0);
                    AnalyticsHelper.getInstance().putParams(map);
                    AdUtils.saveCommonParams(context, AnalyticsHelper.getInstance().getParams());

                    deviceObj.put("", buildVersion);
                    deviceObj.put("", CodecUtils.isSupported() ? 1 : 0);
                    deviceObj.put("platform", "Android");
                    deviceObj.put("", DeviceUtils.getDeviceParams(context));
                    String encryptedContent = CipherHelper.encrypt(deviceObj.toString());
                    String result = HttpHelper.post(ApiUrls.getCheckFgeUrl(), encryptedContent, null);
                    // The server's result code is stored with AdUtils.saveFgeCode; an empty or
                    // unparsable response stores -1.
                    int code = parseResultCode(result);
                    StringBuffer traceBuffer = new StringBuffer();
                    for (Map.Entry<String, String> entry : PingUtil.pingResults.entrySet()) {
                        traceBuffer.append(entry.getValue());
                        traceBuffer.append(",");
                    }
                    String result_trace = traceBuffer.toString();

                    // The whole check, including the request, is logged as checkfge along with the
                    // joined ping results.
                    long timeDifference = System.currentTimeMillis() - startTime;
                    EventTracker.getInstance(context).trackApiCost("checkfge", timeDifference, result_trace);
                    AdUtils.saveFgeCode(context, code);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        thread.start();
    }


    /**
     * Runs only if the network is up when called; otherwise the reward report is dropped, not
     * queued. video_type is sent only for the values 0 and 1.
     */
    private void sendBonusEvent(final Activity activity, final String placementId, final String currencyAmount, final String currencyUnit, final String campaignId, final String offerId, final String sessionId, final String reqId, final boolean addIgeStatus, final int uuidType, final int videoType, final AdRequestCallback mRequestListener, final String leadFlag, final String leadResult, final String leadIsOnline, final String leadExtra) {
        if (AdUtils.isNetworkAvailable(activity)) {
            Thread thread = new Thread() {
                public void run() {
                    try {
                        JSONObject message = AnalyticsHelper.getInstance().newParamsJson();
                        message.put("", AdUtils.isLimitAdTracking(activity));
                        message.put("placement_id", "" + placementId);
                        message.put("currency_amount", "" + currencyAmount);
                        message.put("currency_unit", "" + currencyUnit);
                        message.put("campaignid", "" + campaignId);
                        message.put("offerid", "" + offerId);
                        message.put("session_id", "" + sessionId);
                        message.put("reqid", "" + reqId);
                        message.put("uuid", AdUtils.getUuid(activity, uuidType));
                        if (videoType == 1 || videoType == 0) {
                            message.put("video_type", videoType);
                        }
                        if (addIgeStatus) {
                            message.put("", AdUtils.getIgeInitStatus(activity));
                        }
                        message.put("connection_type", EnvironmentInfo.getNetworkState(activity));
                        message.put("leadvideo_flag", leadFlag);
                        message.put("lead_is_ol", leadIsOnline);
                        message.put("leadvideo_result", leadResult);
                        message.put("", leadExtra);
                        String encrypted = CipherHelper.encrypt(message.toString());
                        HttpHelper.post(ApiUrls.getBonusUrl(), encrypted, null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Needs a non-empty report URL with a query part. The extra fields are merged into that query,
     * encrypted by buildSignedUrl and sent with HttpHelper.sendReport on a worker thread.
     */
    private void postAdEvent(final Context context, final String placementId, final String uuid, final String reportUrl, final long dnsValue, final boolean isCache, final boolean addLeadInfo, final int uuidType, final int videoType,
                             final String extra1, final String extra2, final boolean isUsedWebSDK, final String extra3, final long dnsDuration, final String leadFlag, final String leadResult, final String leadExtra) {
        if (AdUtils.isNetworkAvailable(context) && !TextUtils.isEmpty(reportUrl) && reportUrl.contains("?")) {

            Thread thread = new Thread() {
                public void run() {
                    try {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("", dnsValue);
                        map.put("", isCache ? 1 : 0);
                        map.put("", extra1);
                        map.put("", extra2);
                        map.put("uuid", AdUtils.getUuid(context, uuidType));
                        map.put("", isUsedWebSDK);
                        map.put("", extra3);
                        map.put("", dnsDuration);
                        map.put("", "" + AdUtils.getInt(context, "leadvideo_flag", 0));
                        map.put("", WebHelper.h5Loaded ? "1" : "0");
                        if (addLeadInfo) {
                            map.put("", leadResult);
                            map.put("", leadFlag);
                            map.put("", leadExtra);
                        }
                        String debugV = PrefsHelper.getString(context, "android_debug_", "");
                        map.put("", debugV);
                        SenLogger.e("SanObject", "  dnsValueTime  " + dnsDuration);
                        if (videoType == 1 || videoType == 0) {
                            map.put("", videoType);
                        }
                        if (addLeadInfo) {
                            map.put("", AdUtils.getIgeInitStatus(context));
                        }
                        map.put("", EnvironmentInfo.getNetworkState(context));
                        HttpHelper.sendReport(buildSignedUrl(reportUrl, map));

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Reports an offer-wall render to the server on a worker thread. The local render event is
     * logged only when the activity is non-null and the network is up.
     */
    private void reportAppwallRendered(final Activity activity, final String placementId, final int orientation, final String deliveryId, final String contentType, final int animation, final AdRequestCallback mRequestListener) {

        if ((activity != null) && AdUtils.isNetworkAvailable(activity)) {
            Thread thread = new Thread() {
                public void run() {
                    try {
                        JSONObject message = AnalyticsHelper.getInstance().newParamsJson();
                        message.put("", AdUtils.isLimitAdTracking(activity));
                        message.put("placement_id", "" + placementId);
                        message.put("is_shown", true);
                        message.put("orientation", orientation);
                        message.put("uuid", deliveryId);
                        message.put("appwall_type", contentType);
                        message.put("animation", animation);
                        String encrypted = CipherHelper.encrypt(message.toString());
                        HttpHelper.post(ApiUrls.getRenderedUrl(), encrypted, null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            thread.start();
            EventTracker.getInstance(activity).trackAppwallRender(placementId, deliveryId, contentType, animation);
        }

    }

    /**
     * Loads a signed click URL in a hidden WebView and follows its redirects. When the chain
     * reaches a store link or a non-http scheme, or fails, the listener receives the final target;
     * if openTarget is true that target is opened with ACTION_VIEW. clickInfo must be non-null,
     * which notifyRewardedAdClicked guarantees.
     */
    private void openOfferUrl(final String clickType, final Activity activity, String baseUrl, String tag, String flag, final boolean openTarget,
                              String placementType, boolean addIgeStatus, int uuidType, int videoType, String extra1, String extra2,
                              boolean isPaid, String broadcastTime, ClickInfo clickInfo) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("flag", flag);
            map.put("", extra1);
            map.put("", extra2);
            map.put("uuid", AdUtils.getUuid(activity, uuidType));
            if (videoType == 1 || videoType == 0) {
                map.put("", videoType);
            }
            if (addIgeStatus) {
                map.put("", AdUtils.getIgeInitStatus(activity));
            }
            if (!TextUtils.isEmpty(broadcastTime)) {
                map.put("broadcast_time", broadcastTime);
            }
            // The paid flag is sent as 1 only for placement types "2" and "3" when isPaid is true;
            // every other case sends 0.
            if (!TextUtils.equals(placementType, "3") && !TextUtils.equals(placementType, "2")) {
                map.put("", 0);
            } else if (isPaid) {
                map.put("", 1);
            } else {
                map.put("", 0);
            }

            map.put("", EnvironmentInfo.getNetworkState(activity));
            map.put("", clickInfo.getSource());
            map.put("", clickInfo.getDownY());
            map.put("", clickInfo.getDownX());
            map.put("", clickInfo.getUpX());
            String url = buildSignedUrl(baseUrl, map);
            loadWebViewUrl(activity, url, tag, new UrlActionListener() {
                public void onAction(String url, String desturl) {

                    // The listener's second argument is the fallback tag. An intercepted URL that
                    // is itself a store link replaces it, so an intercepted non-store scheme falls
                    // back to the tag URL.
                    if (openTarget) {
                        if (CommonUtils.isStoreLink(url)) {
                            desturl = url;
                        }
                        // clickType "1" keeps the final URL in OfferManager, and "0" saves it in
                        // preferences. Other values keep it nowhere.
                        if ("1".equals(clickType)) {
                            AdSdkManager.getInstance().offerManager.setClickUrl(desturl);
                        } else if ("0".equals(clickType)) {
                            AdUtils.saveClickUrl(currentActivity, desturl);
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(desturl));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Store links are pinned to the Play Store app, so another market app
                        // cannot handle the intent.
                        if (CommonUtils.isStoreLink(desturl)) {
                            intent.setPackage("com.android.vending");
                        }
                        activity.startActivity(intent);
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Copies every key=value pair of the query into a JSON object and skips parts without a value.
     * The params entries then overwrite keys with the same name. The result is encrypted, line
     * breaks are removed, and it is appended as the single sanval parameter after the first split
     * part. Any exception yields an empty URL.
     */
    private String buildSignedUrl(String url, Map<String, Object> params) {
        String reportUrl;
        try {
            JSONObject signObj = new JSONObject();
            String[] baseUrlItems = url.split("");
            if ((baseUrlItems != null) && (baseUrlItems.length > 1)) {
                String[] queryParamsItems = baseUrlItems[1].split("&");
                // Returns an empty URL when the query splits into no parts.
                if ((queryParamsItems == null) || (queryParamsItems.length <= 0)) {
                    return "";
                }

                for (int i = 0; i < queryParamsItems.length; i++) {
                    if (!TextUtils.isEmpty(queryParamsItems[i])) {
                        if (queryParamsItems[i].contains("=")) {
                            String[] queryKeyValues = queryParamsItems[i].split("=");
                            if ((queryKeyValues != null) && (queryKeyValues.length > 1)) {
                                signObj.put(queryKeyValues[0], queryKeyValues[1]);
                            }
                        }
                    }
                }
            }

            if (params != null) {
                for (String key : params.keySet()) {
                    signObj.put(key, params.get(key));
                }

            }

            String accessCode = CipherHelper.encrypt(signObj.toString()).replace("\r\n", "");
            reportUrl = baseUrlItems[0] + "?sanval=" + accessCode;
        } catch (Exception ex) {
            ex.printStackTrace();
            reportUrl = "";
        }

        return reportUrl;
    }


    /**
     * Reports a viewed rewarded offer to the server on a worker thread, only when the network is
     * up. video_type is sent only for the values 0 and 1.
     */
    private void reportOfferViewed(final Activity activity, final String placementId, final String campaignId, final String broadcastTime, final String offerId, final String sessionId, final String reqId, final boolean isBonus, final boolean addIgeStatus, final int uuidType, final int videoType, final String reserved, final String extra, final String leadFlag, final String leadResult, final String leadIsOnline, final String leadExtra) {
        if (AdUtils.isNetworkAvailable(activity)) {
            Thread thread = new Thread() {
                public void run() {
                    try {
                        JSONObject message = AnalyticsHelper.getInstance().newParamsJson();
                        message.put("", AdUtils.isLimitAdTracking(activity));
                        message.put("placement_id", "" + placementId);
                        message.put("campaignid", "" + campaignId);
                        message.put("broadcast_time", "" + broadcastTime);
                        message.put("offerid", "" + offerId);
                        message.put("session_id", "" + sessionId);
                        message.put("reqid", "" + reqId);
                        message.put("is_bonus", isBonus);
                        message.put("", extra);
                        message.put("uuid", AdUtils.getUuid(activity, uuidType));
                        if (videoType == 1 || videoType == 0) {
                            message.put("video_type", videoType);
                        }
                        if (addIgeStatus) {
                            message.put("", AdUtils.getIgeInitStatus(activity));
                        }
                        message.put("connection_type", EnvironmentInfo.getNetworkState(activity));
                        message.put("leadvideo_flag", leadFlag);
                        message.put("lead_is_ol", leadIsOnline);
                        message.put("leadvideo_result", leadResult);
                        message.put("", leadExtra);
                        String encrypted = CipherHelper.encrypt(message.toString());
                        HttpHelper.post(ApiUrls.getViewedUrl(), encrypted, null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            thread.start();
        }
    }


    /**
     * Uploads every stored error in one request and clears the store only when the server's
     * response is non-empty. Nothing is sent when the store is empty.
     */
    private void uploadErrors(final Activity activity, final boolean isOnline, final int uuidType, final int videoType) {
        if (AdUtils.isNetworkAvailable(activity)) {
            Thread thread2 = new Thread() {
                public void run() {
                    try {
                        JSONObject message = AnalyticsHelper.getInstance().newParamsJson();
                        message.put("", AdUtils.isLimitAdTracking(activity));
                        JSONArray errors = new JSONArray();
                        ArrayList<ErrorData> localErrorList = DataBaseStorage.getInstance(activity).loadErrors();
                        if ((localErrorList != null) && (localErrorList.size() > 0)) {
                            for (ErrorData errorData : localErrorList) {
                                JSONObject errdata_obj = errorData.toJsonObj(currentActivity);
                                // Embedded error info is parsed as JSON. On failure a small object
                                // holds the raw text, and the result is attached only if it has
                                // more than one key.
                                String errorInfo = errdata_obj.optString("", "");
                                if (!TextUtils.isEmpty(errorInfo)) {
                                    JSONObject errInfo = new JSONObject();
                                    try {
                                        errInfo = new JSONObject(errorInfo);
                                    } catch (Exception ex) {
                                        if (errInfo != null) {
                                            errInfo.put("SenErrorInfo", Uri.encode("JsonException", "utf-8"));
                                            errInfo.put("", errorInfo);
                                        }
                                    }
                                    if (errInfo.length() > 1) {
                                        errdata_obj.put("", errInfo);
                                    }
                                }

                                if (isOnline) {
                                    errdata_obj.put("", AdUtils.getIgeInitStatus(activity));
                                }
                                errdata_obj.put("connection_type", EnvironmentInfo.getNetworkState(activity));
                                errors.put(errdata_obj);
                            }

                            message.put("interrupt", errors);
                            String encrypted = CipherHelper.encrypt(message.toString());
                            String result = HttpHelper.post(ApiUrls.getInterruptUrl(), encrypted, null);
                            if (!TextUtils.isEmpty(result)) {
                                DataBaseStorage.getInstance(activity).clearErrors();
                            }

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            thread2.start();
        }
    }

    /**
     * Runs only with network and a config present, since the app id falls back to the config's app
     * id. Stored events are cleared, as many as were sent, only when the response code is 0; a
     * null or unparsable response throws inside the try and keeps them.
     */
    private void uploadTgaEventsAsync(final Activity activity) {
        if (AdUtils.isNetworkAvailable(activity) && isConfigReady()) {
            TaskManager.execute(activity, new AsyncWorker() {
                @Override
                public Object doInBackground(Object[] arg0) {
                    String result = null;
                    try {
                        JSONArray events = new JSONArray();
                        ArrayList<ThinkingEventData> localEventList = DataBaseStorage.getInstance(activity).loadTgaEvent();
                        if ((localEventList != null) && (localEventList.size() > 0)) {
                            for (ThinkingEventData tgaData : localEventList) {
                                JSONObject tga_obj = tgaData.toJsonObj();
                                String getKey = tga_obj.optString("");
                                String getPro = tga_obj.optJSONObject("properties").optString("");
                                if (TextUtils.equals(getKey, "error")) {
                                    tga_obj.put("", AdSdkManager.getServerValue());
                                }

                                if (TextUtils.equals(getPro, "error")) {
                                    tga_obj.put("", AdSdkManager.getServerValue());
                                }

                                events.put(tga_obj);
                            }
                            Map<String, String> map = new HashMap<String, String>();
                            String appId = PrefsHelper.getString(currentActivity, "", "");
                            map.put("appid", TextUtils.isEmpty(appId) ? getInstance().getConfig().getOfferConfig().getAppId() : appId);
                            map.put("data_list", events.toString());
                            result = HttpHelper.postForm(ApiUrls.getSyncDataUrl(), map, null);
                            JSONObject responseObj = new JSONObject(result);
                            if (responseObj.optInt("code", -1) == 0) {
                                DataBaseStorage.getInstance(activity).clearTgaEvent(localEventList.size());
                            }
                        } else {
                            result = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }


            });
        }
    }


    /**
     * saveEventData calls it after every saved event. Each run sends everything currently stored
     * and passes the number sent to clearEventAnylizes when the response is non-empty.
     */
    private void uploadEventAnalyzes(final Activity activity) {
        if (AdUtils.isNetworkAvailable(activity)) {
            TaskManager.execute(activity, new AsyncWorker() {
                @Override
                public Object doInBackground(Object[] arg0) {
                    String result = null;
                    try {
                        JSONArray message = new JSONArray();
                        ArrayList<EventAnalyzeData> localEventList = DataBaseStorage.getInstance(activity).loadEventAnylizes();
                        if ((localEventList != null) && (localEventList.size() > 0)) {
                            for (EventAnalyzeData eventAnalyzeData : localEventList) {
                                message.put(eventAnalyzeData.toJsonObj());
                            }
                            String encrypted = CipherHelper.encrypt(message.toString());
                            result = HttpHelper.post(ApiUrls.getEventUrl(), encrypted, null);
                            if (!TextUtils.isEmpty(result)) {
                                DataBaseStorage.getInstance(activity).clearEventAnylizes(localEventList.size());
                            }
                        } else {
                            result = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            });
        }
    }

    /**
     * @param impType 2  rewarded    3  play_icon
     */
    private OfferBean requestOfferForPlacement(Context context, String placementId, int impType, AdRequestCallback requestCallback) {
        // Returns the first offer of the response. impType 2 sends the rewarded request id and 3
        // the play-icon id. With no network it returns null without a callback; an empty response
        // tells the listener of no fill for the play icon (placement type "3") or for rewarded
        // (any other type).
        OfferBean offerBean = null;
        if (AdUtils.isNetworkAvailable(context)) {
            try {

                JSONObject params = AnalyticsHelper.getInstance().newParamsJson();
                params.put("", AdUtils.isLimitAdTracking(context));
                params.put("placement_id", placementId);
                if (impType == 2) {
                    params.put("uuid", AdUtils.getUuid(currentActivity, 0));
                } else if (impType == 3) {
                    params.put("uuid", AdUtils.getUuid(currentActivity, 2));
                }
                // configResponse must hold an offer config here; if it does not, the exception is
                // caught and null is returned without a callback.
                JSONObject campaignIds = buildCappedCampaigns(context, configResponse.getOfferConfig().getCacheDays());
                Iterator<String> keys = campaignIds.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, campaignIds.get(key));
                }
                int igeSdkInitStatus = AdUtils.getIgeInitStatus(context);
                EnvironmentInfo.refresh(context);
                boolean isWebSdkInited = WebSdkManager.isReady();
                int igeBlockCode = -2;
                if (igeSdkInitStatus == 0) {
                    igeBlockCode = 1;
                } else if (igeSdkInitStatus == -1) {
                    igeBlockCode = -1;
                } else if (!isWebSdkInited) {
                    igeBlockCode = 2;
                }
                // Unlike requestPlacementAds, the stored last impression is sent rather than an
                // empty value.
                params.put("last_impression", AdUtils.getLastImpression(context));
                int reportedStatus = igeSdkInitStatus <= -1 ? 0 : igeSdkInitStatus;
                params.put("", !WebSdkManager.isReady() ? 0 : reportedStatus);
                CountdownInfo placementObj = this.getPlacement(placementId);
                if (placementObj != null) {
                    params.put("wall_type", placementObj.getWallType());
                }
                params.put("carrier", EnvironmentInfo.getNetworkState(context));
                if (igeBlockCode >= -1) {
                    params.put("ige_block_code", igeBlockCode);
                }
                String encryptedContent = CipherHelper.encrypt(params.toString());
                long startPost = System.currentTimeMillis();
                String result = HttpHelper.post(ApiUrls.getOfferUrl(), encryptedContent, requestCallback);
                long postDuration = System.currentTimeMillis() - startPost;

                incrementSessionCount(context);
                ArrayList<OfferBean> tmpOffers = this.parseAdOffers(context, placementId, result);
                boolean apiCostTracking;
                if ((getInstance() != null) && (getInstance().getConfig() != null) && (getInstance().getConfig().getOfferConfig() != null)) {
                    apiCostTracking = getInstance().getConfig().getOfferConfig().isApiCostTrackingEnabled();
                } else {
                    apiCostTracking = true;
                }
                // Timing events depend on impType: 2 logs rewarded success or failure, 3 logs
                // play-icon success or failure, and other types log none.
                if (TextUtils.isEmpty(result)) {
                    if (apiCostTracking && impType == 2) {
                        EventTracker.getInstance(context).trackRewardedFail(placementId, postDuration);
                    } else if (apiCostTracking && impType == 3) {
                        EventTracker.getInstance(context).trackPlayiconFail(placementId, postDuration);
                    }
                } else {
                    if (apiCostTracking && impType == 2) {
                        EventTracker.getInstance(context).trackRewardedSuccess(placementId, postDuration);
                    } else if (apiCostTracking && impType == 3) {
                        EventTracker.getInstance(context).trackPlayiconSuccess(placementId, postDuration);
                    }
                }
                parsePidInfo(placementId, result);
                if (tmpOffers != null && tmpOffers.size() > 0) {
                    offerBean = tmpOffers.get(0);
                    String placementType = "";
                    for (CountdownInfo placementSettings : this.configResponse.getPlacements()) {
                        if (TextUtils.equals(placementSettings.getPlacementId(), placementId)) {
                            placementType = placementSettings.getPlacementType();
                            break;
                        }
                    }
                    if (TextUtils.equals(placementType, "3")) {
                    }
                    // Host pings start only after a successful fill, for trackClientInfoEvent and
                    // checkFgeVersion to report later.
                    PingUtil.pingHosts(currentActivity);
                    return offerBean;
                }

                String placementType = "";
                for (CountdownInfo placementSettings : this.configResponse.getPlacements()) {
                    if (TextUtils.equals(placementSettings.getPlacementId(), placementId)) {
                        placementType = placementSettings.getPlacementType();
                        break;
                    }
                }
                if (TextUtils.equals(placementType, "3")) {
                    this.adListener.onPlayIconAdAvailabilityChanged(placementId, false, ErrorBuilder.buildNoFillError(placementId));
                    return null;
                }
                this.adListener.onRewardedAdAvailabilityChanged(placementId, false, ErrorBuilder.buildNoFillError(placementId));
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return offerBean;
    }

    /**
     * The counter only goes up, so only the first offer request in the process sends the server
     * DAU event.
     */
    private void incrementSessionCount(Context context) {
        ++this.sessionStartCount;
        if (this.sessionStartCount == 1) {
            EventTracker.getInstance(context).trackServerDau();
        }

    }

    public static String getServerValue() {
        return serverValue;
    }

    public static void setServerValue(String value) {
        serverValue = value;
    }

    /**
     * Puts type-4 offers first, up to the config's exempt limit, and drops the rest of that type;
     * other offers follow in response order. With a limit of 2 and types [1, 4, 4, 4, 3] the
     * result is [4, 4, 1, 3]. A missing config or a non-numeric resource_type makes the whole
     * result null.
     */
    private static ArrayList<OfferBean> parseOfferList(String responseData) {
        ArrayList<OfferBean> offerBeans;

        try {
            if (TextUtils.isEmpty(responseData)) {
                offerBeans = null;
            } else {
                JSONObject response = new JSONObject(responseData);
                setServerValue(response.optString("", ""));
                JSONArray offerList = response.optJSONArray("data");
                if (offerList == null) {
                    offerBeans = null;
                } else {
                    ArrayList<OfferBean> secondOffersList = new ArrayList<>();
                    offerBeans = new ArrayList<>();

                    for (int i = 0; i < offerList.length(); ++i) {
                        JSONObject dataObj = offerList.optJSONObject(i);
                        // optLong gives 0 for a missing id, so campaignId is "0" rather than
                        // empty.
                        String campaignId = "" + dataObj.optLong("campaignid");
                        String offerUrl = dataObj.optString("resource_offurl");
                        String offerIdVersion = dataObj.optString("resource_offveision");
                        String offerIdMd5 = dataObj.optString("resource_offmd5");
                        String offerIdLocalPath = dataObj.optString("creativeid");
                        String offerIdDataSize = dataObj.optString("resource_filesize", "0");
                        int offerIdRequestProtocolType = Integer.parseInt(dataObj.optString("resource_type", "-1"));
                        OfferBean offerBean = new OfferBean(campaignId, offerUrl, offerIdVersion, offerIdMd5, offerIdRequestProtocolType, "", offerIdLocalPath);
                        offerBean.setApp_size(offerIdDataSize);
                        // Type-3 offers also carry the lead-video download details.
                        if (offerIdRequestProtocolType == 3) {
                            String ige_leadvideo_offline_url = dataObj.optString("ige_leadvideo_offline_url");
                            String ige_leadvideo_filesize = dataObj.optString("ige_leadvideo_filesize");
                            String ige_leadvideo_md5 = dataObj.optString("ige_leadvideo_md5");
                            offerBean.setIge_leadvideo_offline_url(ige_leadvideo_offline_url);
                            offerBean.setIge_leadvideo_filesize(ige_leadvideo_filesize);
                            offerBean.setIge_leadvideo_md5(ige_leadvideo_md5);
                        }
                        int exemptOfferLimit = getInstance().getConfig().getOfferConfig().getExemptOfferLimit();
                        if (offerIdRequestProtocolType == 4 && offerBeans.size() < exemptOfferLimit) {
                            offerBeans.add(offerBean);
                        } else {
                            if (offerIdRequestProtocolType != 4) {
                                secondOffersList.add(offerBean);
                            }
                        }
                    }

                    offerBeans.addAll(secondOffersList);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            offerBeans = null;
        }

        return offerBeans;
    }

    /**
     * Builds an offer only for entries that have both resource_creative and offer_creative, and
     * silently skips the others. A state of "1" also logs preload success, clears the last
     * campaign id and saves the request time that isIntervalElapsed reads.
     */
    public ArrayList<OfferBean> parseAdOffers(Context context, String placementId, String responseData) {
        ArrayList<OfferBean> offerBeans;

        try {
            if (TextUtils.isEmpty(responseData)) {
                offerBeans = null;
            } else {
                JSONObject response = new JSONObject(responseData);
                String stateStatus = response.optString("state");
                JSONArray offerArray = response.optJSONArray("data");
                if (offerArray == null) {
                    offerBeans = null;
                } else {
                    offerBeans = new ArrayList<>();

                    for (int i = 0; i < offerArray.length(); ++i) {
                        JSONObject offerObj = offerArray.optJSONObject(i);
                        String pkgName = offerObj.optString("pkg_name");
                        JSONObject comments = offerObj.optJSONObject("comments");
                        ArrayList<CommentBean> mComments = new ArrayList<>();
                        if (comments != null) {
                            String com_if_show = comments.optString("");
                            JSONArray com_arr = comments.optJSONArray("");
                            if (com_arr != null && com_arr.length() > 0) {
                                for (int j = 0; j < com_arr.length(); j++) {
                                    JSONObject com_obj = com_arr.optJSONObject(j);
                                    String com_name = com_obj.optString("");
                                    String com_talk = com_obj.optString("");
                                    CommentBean mCom = new CommentBean();
                                    mCom.setCom_if_show(com_if_show);
                                    mCom.setCom_name(com_name);
                                    mCom.setCom_talk(com_talk);
                                    mComments.add(mCom);
                                }
                            }
                        }
                        String campaignId = "" + offerObj.optLong("campaignid");
                        String offerId = "" + offerObj.optLong("offerid");
                        String appstore_url = offerObj.optString("appstore_url");
                        String country = offerObj.optString("country", "");
                        String currency_amount = offerObj.optString("currency_amount", "");
                        String currency_unit = offerObj.optString("currency_unit", "");

                        int if_show_endcard = offerObj.optInt("if_show_endcard", 1);

                        JSONObject creative = offerObj.optJSONObject("resource_creative");
                        if (creative != null) {
                            String appVideoOnlineUrl = creative.optString("resource_onurl", "");
                            String appVideosize = creative.optString("resource_filesize", "0");
                            String icon_url = creative.optString("resource_icon", "");
                            String offerIdRequestString = creative.optString("resource_offurl", "");
                            String offerIdVersion = creative.optString("resource_offveision", "");
                            String offerIdMd5 = creative.optString("resource_offmd5", "");
                            creative.optString("index_page", "");
                            String orient = creative.optString("resource_orientation", "1");
                            String adPkg = creative.optString("ige_pkgname", "");
                            int playTime = creative.optInt("resource_playback_time", 60);
                            int longPlayTime = creative.optInt("resource_long_play_time", 180);
                            boolean isCurrencyByEnd = creative.optBoolean("last_stage_reward", true);
                            String offerIdLocalPath = creative.optString("creativeid");
                            // A non-numeric resource_type or ige_video_type throws, and the whole
                            // parse returns null.
                            int offerIdRequestProtocolType = Integer.parseInt(creative.optString("resource_type", "1"));
                            int ige_video_type = Integer.parseInt(creative.optString("ige_video_type", "0"));
                            String ige_landscape_online_url = creative.optString("ige_landscape_online_url", "");
                            String ige_landscape_offline_url = creative.optString("ige_landscape_offline_url", "");
                            String ige_landscape_video_cover_url = creative.optString("ige_landscape_video_cover_url", "");

                            int leadvideo_flag = creative.optInt("ige_leadvideo_flag", 0);
                            String ige_switch_scene = creative.optString("ige_leadvideo_switch_scene");
                            String ige_average_playtime = creative.optString("ige_savelist_average_playtime");

                            String ige_leadvideo_online_url = creative.optString("ige_leadvideo_online_url");
                            String ige_leadvideo_offline_url = creative.optString("ige_leadvideo_offline_url");
                            String ige_small_cover = creative.optString("ige_leadvideo_small_cover");
                            String ige_leadvideo_filesize = creative.optString("ige_leadvideo_filesize");
                            String ige_leadvideo_md5 = creative.optString("ige_leadvideo_md5");

                            JSONObject offer_creative = offerObj.optJSONObject("offer_creative");
                            if (offer_creative != null) {
                                String WallIcon = offer_creative.optString("icon", "");
                                String WallTitle = offer_creative.optString("title", "");
                                String WallCover = offer_creative.optString("cover", "");
                                String WallTip = offer_creative.optString("offer_creative_des", "");
                                String WallUrl = offer_creative.optString("clickUrl", "");
                                String session_id = offer_creative.optString("session_id", "");
                                String impression_url = offer_creative.optString("impression_url", "");
                                String WallRate = offer_creative.optString("rate", "");
                                String WallDownload = offer_creative.optString("downloads", "");
                                String endcard_des = offer_creative.optString("des", "");

                                String endcardUrl = "";
                                String EndcardDownBtnText = "";
                                String EndcardDownBtnBgdColor = "";
                                String EndcardDownBtnTextColor = "";
                                String EndcardShopPic = "";
                                String EndcardDownBtnEdgColor = "";
                                String EndcardId = "";
                                String EndcardMd5 = "";
                                JSONObject endcard = offerObj.optJSONObject("endcard");
                                if (endcard != null) {

                                    EndcardDownBtnText = endcard.optString("");
                                    EndcardDownBtnBgdColor = endcard.optString("cta_back_col");
                                    EndcardDownBtnTextColor = endcard.optString("cta_text_col");
                                    EndcardDownBtnEdgColor = endcard.optString("cta_edge_col");
                                    EndcardShopPic = endcard.optString("");
                                    EndcardId = endcard.optString("template_id");
                                    EndcardMd5 = endcard.optString("template_md5");
                                    try {
                                        // The endcard zip URL is the config's base URL plus the
                                        // template id and ".zip", so template id 17 gives base +
                                        // "17.zip". Without a config the URL is empty.
                                        endcardUrl = configResponse.getOfferConfig().getEndcardBaseUrl() + EndcardId + ".zip";
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                        endcardUrl = "";
                                    }

                                }
                                String PlayIconType = "";
                                String PlayIconUrl = "";
                                String AppName = "";
                                JSONObject playicon = offerObj.optJSONObject("playicon");
                                if (playicon != null) {
                                    PlayIconUrl = playicon.optString("video");
                                    AppName = playicon.optString("appname");
                                    PlayIconType = String.valueOf(playicon.optInt("playicon_type"));
                                }
                                String ige_add_params = "{}";
                                JSONObject ige_add_params_obj = offerObj.optJSONObject("ige_add_params");
                                if (ige_add_params_obj != null) {

                                    ige_add_params = ige_add_params_obj.toString();
                                }
                                OfferBean offerBean = new OfferBean(campaignId, offerIdRequestString, offerIdVersion, offerIdMd5, offerIdRequestProtocolType, appVideoOnlineUrl, offerIdLocalPath);

                                // Values other than 0 and 1 fall back to 1.
                                if (if_show_endcard == 0 || if_show_endcard == 1) {
                                    offerBean.setIf_show_endcard(if_show_endcard);
                                } else {
                                    offerBean.setIf_show_endcard(1);
                                }

                                offerBean.setApp_size(appVideosize);
                                offerBean.setPlayicon_type(PlayIconType);
                                offerBean.setPkg_name(pkgName);
                                offerBean.setIconUrl(icon_url);
                                offerBean.setOfferid(offerId);
                                offerBean.setAppstore_url(appstore_url);
                                offerBean.setAdPkg(adPkg);
                                offerBean.setAdClickUrl(WallUrl);
                                offerBean.setAdCountry(country);
                                offerBean.setAdCurrencyAmount(currency_amount);
                                offerBean.setAdCurrencyUnit(currency_unit);
                                offerBean.setAdImpressionUrl(impression_url);
                                offerBean.setPaidCountTime(playTime);
                                offerBean.setCommentBeanArrayList(mComments);
                                // A long play time of 0 becomes 180. Reward by timeout is on only
                                // when the playback time is positive.
                                if (longPlayTime == 0) {
                                    offerBean.setTrailTime(180);
                                } else {
                                    offerBean.setTrailTime(longPlayTime);
                                }
                                offerBean.setIveIsRewardedByLastState(isCurrencyByEnd);
                                offerBean.setIveIsRewardedByTimeOut(playTime > 0);
                                offerBean.setIvePaidCount(playTime);
                                offerBean.setEndDownBtnText(EndcardDownBtnText);
                                offerBean.setEndDownBtnBgColor(EndcardDownBtnBgdColor);
                                offerBean.setEndDownBtnTextColor(EndcardDownBtnTextColor);
                                offerBean.setEndShopPic(EndcardShopPic);
                                offerBean.setEndDownBtnEdgeColor(EndcardDownBtnEdgColor);
                                offerBean.setEndcardId(EndcardId);
                                offerBean.setEndcardUrl(endcardUrl);
                                offerBean.setEndcardMd5(EndcardMd5);

                                offerBean.setReq_id(session_id);
                                offerBean.setIgeAddParams(ige_add_params);
                                offerBean.setIgeVideoType(ige_video_type);
                                offerBean.setIgeOfflineUrl(ige_landscape_offline_url);
                                offerBean.setIgeOnlineUrl(ige_landscape_online_url);
                                offerBean.setIgeVideoCoverUrl(ige_landscape_video_cover_url);
                                // A non-numeric orientation keeps the offer's default orientation.
                                try {
                                    offerBean.setOri(Integer.parseInt(orient));
                                } catch (Exception el) {
                                    el.printStackTrace();
                                }
                                offerBean.setWallIcon(WallIcon);
                                if (!TextUtils.isEmpty(WallIcon)) {
                                    offerBean.setWallIconName(CoverPreloadTask.getUrlName(WallIcon));
                                }
                                offerBean.setWallTitle(WallTitle);
                                offerBean.setEndcardDes(endcard_des);
                                offerBean.setWallTips(WallTip);
                                offerBean.setWallRate(WallRate);
                                offerBean.setWallDownloads(WallDownload);
                                offerBean.setWallCover(WallCover);

                                offerBean.setPlayicon_video(PlayIconUrl);
                                offerBean.setAppname(AppName);
                                if (context != null && !TextUtils.isEmpty(offerIdLocalPath) && !TextUtils.isEmpty(campaignId) && !TextUtils.isEmpty(offerIdVersion)) {
                                    offerBean.setPlayicon_video_localPath(StorageUtils.getFilesPath(context, "localPlayIconVideo") + "/" + offerIdLocalPath + '_' + campaignId + '_' + offerIdVersion + "/video.mp4");
                                }
                                offerBean.setIge_leadvideo_flag(leadvideo_flag);
                                offerBean.setIge_switch_scene(ige_switch_scene);
                                offerBean.setIge_average_playtime(ige_average_playtime);
                                offerBean.setIge_leadvideo_online_url(ige_leadvideo_online_url);
                                offerBean.setIge_leadvideo_offline_url(ige_leadvideo_offline_url);
                                offerBean.setIge_small_cover(ige_small_cover);
                                offerBean.setIge_leadvideo_filesize(ige_leadvideo_filesize);
                                offerBean.setIge_leadvideo_md5(ige_leadvideo_md5);

                                offerBeans.add(offerBean);
                            }
                        }
                    }

                    if (TextUtils.equals(stateStatus, "1")) {
                        EventTracker.getInstance(currentActivity).trackPreloadSuccess(placementId, offerBeans.size());
                        AdUtils.saveLastCampaignId(context, "");
                        AdUtils.saveRequestTime(context, placementId, System.currentTimeMillis());
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            offerBeans = null;
        }

        return offerBeans;
    }

    /**
     * sleepUntil is now plus pid_sleep_time in milliseconds, so 30000 means 30 s from now. It is
     * passed to AdActionHelper only when is_frequency is true, but the PidInfo is returned either
     * way.
     */
    public PidInfo parsePidInfo(String placementId, String responseData) {
        PidInfo pidInfo = null;

        try {
            if (!TextUtils.isEmpty(responseData)) {
                JSONObject offerObj = new JSONObject(responseData).optJSONObject("pidinfo");
                if (offerObj != null) {
                    boolean isFrequency = offerObj.optBoolean("is_frequency", false);
                    int sleepTime = offerObj.optInt("pid_sleep_time", 0);
                    PidInfo info = new PidInfo();
                    info.isFrequency = isFrequency;
                    info.sleepUntil = sleepTime + System.currentTimeMillis();
                    if (info.isFrequency) {
                        AdActionHelper.setPlacementSleepUntil(currentActivity, placementId, info.sleepUntil);
                    }
                    pidInfo = info;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return pidInfo;
    }

    /**
     * Accepts only a response with state "1" and a data array. The raw response is then stored
     * under appKey so that loadCachedOffers can rebuild the themes later.
     */
    private ArrayList<OfferTheme> parseOfferConfig(String responseData) {
        ArrayList<OfferTheme> smartOfferList = null;

        try {
            if (!TextUtils.isEmpty(responseData)) {
                JSONObject response = new JSONObject(responseData);
                JSONArray dataArray = response.optJSONArray("data");
                if (dataArray != null && response.has("state") && TextUtils.equals(response.optString("state", ""), "1")) {
                    AdUtils.saveOfferThemes(currentActivity, appKey, responseData);
                    ArrayList<OfferTheme> themes = new ArrayList<>();
                    for (int i = 0; i < dataArray.length(); ++i) {
                        JSONObject dataObj = dataArray.optJSONObject(i);
                        OfferTheme theme = new OfferTheme();
                        theme.setOfferEdgeColor(dataObj.optString("offer_back_edge"));
                        theme.setOfferBackColor(dataObj.optString("offer_back_col"));
                        theme.setSubtitleBackgroundUrl(dataObj.optString("subtitle_back_pic"));
                        theme.setWallBackgroundUrl(dataObj.optString("appwall_back_pic"));
                        theme.setOfferTitleColor(dataObj.optString("offer_title_col"));
                        theme.setOverallFont(dataObj.optString("overall_font"));
                        theme.setPlacementId(dataObj.optString("placement_id"));
                        theme.setTitleFont(dataObj.optString("title_font"));
                        theme.setSubtitleTextColor(dataObj.optString("subtitle_col"));
                        theme.setSubtitle(dataObj.optString("subtitle_text"));
                        theme.setSubtitleBackgroundColor(dataObj.optString("subtitle_back_col"));
                        theme.setWallBackgroundColor(dataObj.optString("appwall_back_col"));
                        theme.setOfferDescriptionColor(dataObj.optString("offer_des_col"));
                        theme.setButtonBackgroundColor(dataObj.optString("button_back_col"));
                        theme.setTitle(dataObj.optString("title_text"));
                        theme.setButtonBackgroundUrl(dataObj.optString("button_back_pic"));
                        theme.setButtonTextColor(dataObj.optString("btn_text_col"));
                        theme.setButtonEdgeColor(dataObj.optString("button_back_edg"));
                        theme.setOfferBackgroundUrl(dataObj.optString("offer_back_pic"));
                        theme.setCurrencyIconUrl(dataObj.optString("currency_icon"));
                        theme.setUnavailableButtonColor(dataObj.optString("button_unavail_color"));
                        themes.add(theme);
                    }
                    smartOfferList = themes;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return smartOfferList;
    }


    /**
     * Returns -1 for an empty or unparsable response.
     */
    public int parseResultCode(String responseData) {
        int code = -1;

        try {
            if (!TextUtils.isEmpty(responseData)) {
                code = new JSONObject(responseData).optInt("", -1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return code;
    }


    /**
     * Static so that code without the instance can store the campaign id; the display path stores
     * the shown play icon's campaign here.
     */
    public static void saveLastCampaignId(Context context, String campaignId) {
        AdUtils.saveLastCampaignId(context, campaignId);
    }

    /**
     * Sends three lists to the server: cached creative ids, errored creative ids, and campaigns
     * capped by count. Empty ids are skipped and capped campaigns appear once each. The callers
     * here pass the config's cache days as impType.
     */
    private static JSONObject buildCappedCampaigns(Context context, int impType) {
        JSONObject result = new JSONObject();
        JSONArray campaignIdA = new JSONArray();
        JSONArray creativeIdA = new JSONArray();
        JSONArray errorIdA = new JSONArray();
        ArrayList<String> uniqueCampaigns = new ArrayList<>();
        uniqueCampaigns.clear();
        try {
            for (String creativeId : DataBaseStorage.getInstance(context).getCachedCreativeIds()) {
                if (!TextUtils.isEmpty(creativeId)) {
                    creativeIdA.put(creativeId);
                }
            }

            for (String errorId : DataBaseStorage.getInstance(context).getErrorCreativeIds()) {
                if (!TextUtils.isEmpty(errorId)) {
                    errorIdA.put(errorId);
                }
            }

            for (String campaignId : DataBaseStorage.getInstance(context).getAllCampaignIds()) {
                if (AdActionHelper.getCampaignCapStatus(context, campaignId, impType) == AdActionHelper.CapStatus.CAPPED_PER_COUNT && !TextUtils.isEmpty(campaignId)
                        && !uniqueCampaigns.contains(campaignId)) {
                    uniqueCampaigns.add(campaignId);
                    campaignIdA.put(campaignId);
                }
            }
            result.put("campaignid_limit", campaignIdA);
            result.put("creativeid_cache", creativeIdA);
            result.put("creativeid_error", errorIdA);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Clearing sets the listener to null in the dispatcher, which setRewardedAdListener allows but
     * setConfigInitializerListener refuses.
     */
    public void clearRewardedListener() {
        this.adListener.setRewardedAdListener(null);
    }

    public void clearAdWallListener() {
        this.adListener.setAdWallListener(null);
    }


    /**
     * The id reaches the analytics parameters at once only when an activity is known; otherwise
     * startSdk adds it on its next run.
     */
    public synchronized void setUserId(String userId) {
        this.userId = userId;
        if (currentActivity != null) {
            AnalyticsHelper.getInstance().putValue("user_id", userId);
        }
    }


    public synchronized String getAppKey() {
        return this.appKey;
    }

    public synchronized String getUserId() {
        return this.userId;
    }


    /**
     * Blocks on the advertising-id lookup, so initSdkAsync calls it off the UI thread. It returns
     * [gaid, "yes" or empty, device id, Android id]; an exception empties only the Android id, and
     * anything read before it is kept.
     */
    public synchronized String[] getDeviceInfo(Context context) {
        boolean gaidEnable = false;
        String[] result = new String[4];
        String gaid = "";
        String deviceId = "";
        String androidID;
        try {
            AdIdProvider.AdInfo adInfoResult = AdIdProvider.getAdInfo(context);
            if (adInfoResult != null) {
                gaid = adInfoResult.getId();
                gaidEnable = adInfoResult.isEnabled();
            }
            deviceId = DeviceIds.getDeviceId(context);
            androidID = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            androidID = "";
        }

        result[0] = gaid;
        result[1] = gaidEnable ? "yes" : "";
        result[2] = deviceId;
        result[3] = androidID;
        return result;
    }


    /**
     * A null key gives error 506. Otherwise the length must be 30 to 40 inclusive, so 32
     * characters passes, and a key in range must also pass matchesAlphanumeric.
     */
    private ValidationResult validateAppKey(String appKey) {
        ValidationResult validationResult = new ValidationResult();
        if (appKey != null) {
            if (isLengthInRange(appKey, 30, 40)) {
                if (!matchesAlphanumeric(appKey)) {
                    validationResult.invalidate(ErrorBuilder.buildInvalidParamError("appKey", (Object) appKey, "should contain only english characters and numbers"));
                }
            } else {
                validationResult.invalidate(ErrorBuilder.buildInvalidParamError("appKey", (Object) appKey, "length should be between 5-10 characters"));
            }
        } else {
            validationResult.invalidate(new SENError(506, "Init Fail - appKey is missing"));
        }

        return validationResult;
    }

    private boolean isLengthInRange(String string, int lengthMin, int lengthMax) {
        return string != null && string.length() >= lengthMin && string.length() <= lengthMax;
    }

    private boolean matchesAlphanumeric(String string) {
        return string != null && string.matches("");
    }

    public void updateBackgroundState(Context context, boolean isInBackground) {
        if (offerManager != null) {
        }
    }

    /**
     * Returns null for no status or for any status other than the two cap kinds. getPlacement
     * treats any non-empty message as capped.
     */
    String buildCapMessage(String placementId, AdActionHelper.CapStatus capStatus) {
        String errMsg = null;
        if (capStatus != null) {
            switch (capStatus) {
                case CAPPED_PER_COUNT:
                    errMsg = "Placement " + placementId + " has reached its capping limit";
                    break;
                case CAPPED_PER_PACE:
                    errMsg = "Placement " + placementId + " has reached its limit as defined per pace";
                    break;
                default:
                    break;
            }
        }
        return errMsg;
    }

    /**
     * Collects the placements of type "2" and loads their wall themes through getOfferMap, which
     * may request the server while holding cacheLock.
     */
    public void preloadVideos(ArrayList<CountdownInfo> placementList) {
        if (placementList != null && placementList.size() > 0) {
            ArrayList<String> placements = new ArrayList<String>();
            for (CountdownInfo nextPlacement : placementList) {
                if (TextUtils.equals(nextPlacement.getPlacementType(), "2")) {
                    placements.add(nextPlacement.getPlacementId());
                }
            }
            if (placements.size() > 0) {
                getOfferMap(placements);
            }
        }
    }

    /**
     * Downloads the config's player URL into a temporary file under localVideo at high priority
     * with retries, and renames it when the download completes. Failures and progress are ignored.
     */
    public void downloadVideo(VideoPlayerConfig config) {
        if (config != null && !TextUtils.isEmpty(config.url)) {
            Uri videoFileUrl = Uri.parse(config.url);
            final String tempHtmlFilePath = StorageUtils.getFilesPath(currentActivity, "localVideo") + "/tempSAN-H5.html";
            Uri fileUri = Uri.parse(tempHtmlFilePath);

            DownloadTask task = new DownloadTask(videoFileUrl)
                    .setRetryPolicy(new DefaultRetryPolicy())
                    .setData(config)
                    .setDestinationUri(fileUri)
                    .setPriority(DownloadTask.DownloadPriority.HIGH)
                    .setDownloadListener(new DownloadListener() {
                        @Override
                        public void onComplete(DownloadTask task) {
                            File from = new File(tempHtmlFilePath);
                            File to = new File(tempHtmlFilePath.replace("tempSAN-H5.html", ""));
                            from.renameTo(to);
                        }

                        @Override
                        public void onFailed(DownloadTask task, int errorCode, String errorMessage) {

                        }

                        @Override
                        public void onProgress(DownloadTask task, long total, long finished, int percentage) {

                        }
                    });
            HtmlDownloader.getInstance().enqueue(task);

        }
    }


    /**
     * 下载playicon 视频
     *
     * @param placementList
     */
    public void downloadPlayIconAssets(ArrayList<CountdownInfo> placementList) {
        // Handles only play-icon placements (type "3") that have both a URL and an MD5.
        // placementList must be non-null.
        for (final CountdownInfo nextPlacement : placementList) {
            if (nextPlacement == null || !TextUtils.equals(nextPlacement.getPlacementType(), "3"))
                continue;
            String videoUrl = nextPlacement.getPlayIconH5();
            String videoMd5 = nextPlacement.getPlayIconMd5();
            // Skips anything HtmlDownloader already knows about, so the same URL is not queued
            // twice.
            if (TextUtils.isEmpty(videoUrl) || TextUtils.isEmpty(videoMd5) || HtmlDownloader.getInstance().getStatus(nextPlacement.getPlayIconH5()) != DownloadManager.STATUS_NONE)
                continue;
            String localPath = OfferManager.getPlayIconH5Path(currentActivity, nextPlacement.getPlayIconH5());
            File localFile = new File(localPath);
            // already downloaded and the stored md5 still matches
            if (localFile != null && localFile.exists() && TextUtils.equals(videoMd5, AdUtils.getPlayIconMd5(currentActivity, nextPlacement.getPlayIconVersion())))
                continue;
            Uri uri = Uri.parse(videoUrl);
            if (uri == null)
                break;
            Uri filesPathUri = Uri.parse(localPath);
            if (filesPathUri == null)
                break;
            DownloadTask task = new DownloadTask(uri)
                    .setRetryPolicy(new DefaultRetryPolicy())
                    .setData(nextPlacement)
                    .setDestinationUri(filesPathUri)
                    .setPriority(DownloadTask.DownloadPriority.HIGH)
                    .setDownloadListener(new DownloadListener() {
                        @Override
                        public void onComplete(DownloadTask task) {
                            CountdownInfo placement = (CountdownInfo) task.getData();
                            if (placement != null) {
                                String totalDownLoadPath = task.getDestinationUri().toString();
                                // A file whose MD5 does not match is deleted. On a match the MD5
                                // is stored against the placement's version, which lets the exists
                                // check above skip the download next time.
                                boolean md5Matches = Md5Utils.verifyMd5(totalDownLoadPath, placement.getPlayIconMd5());
                                if (!md5Matches) {
                                    StorageUtils.deleteFile(totalDownLoadPath);
                                }
                                if (md5Matches) {
                                    AdUtils.savePlayIconMd5(currentActivity, nextPlacement.getPlayIconVersion(), nextPlacement.getPlayIconMd5());
                                }
                            }
                        }

                        @Override
                        public void onFailed(DownloadTask task, int errorCode, String errorMessage) {
                            // A failed download deletes the partial file, so a later call starts
                            // clean.
                            if ((CountdownInfo) task.getData() != null) {
                                StorageUtils.deleteFile(task.getDestinationUri().toString());
                            }

                        }

                        @Override
                        public void onProgress(DownloadTask task, long total, long finished, int percentage) {
                            if (percentage < 3 || percentage > 98) {
                                try {
                                    task.getSourceUri().toString();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    });
            HtmlDownloader.getInstance().enqueue(task);
        }
    }


    /**
     * Returns the stored config object itself, which is null before the first fetch.
     */
    public OfferParser getConfig() {
        return this.configResponse;
    }


    /**
     * Loads ads before telling the app, so offer loading has started by the time the app's init
     * callback runs.
     */
    @Override
    public void onInitSuccess(boolean isSuccess) {
        try {
            loadAds();
            if (adListener != null) {
                adListener.onInitSuccess(isSuccess);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks all three ad types unavailable before forwarding the failure reason.
     */
    @Override
    public void onInitFailed(String description) {
        try {
            SenLogger.e("SanObject", "onInitFailed(reason:" + description + ")");
            if (adListener != null) {
                notifyAdsUnavailable(true);

                adListener.onInitFailed(description);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStillInProgressAfter15Secs() {
        try {
            if (adListener != null) {
                adListener.onStillInProgressAfter15Secs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call uses a null placement and a null error, meaning all placements of that type.
     */
    private void notifyAdsUnavailable(boolean WasCapDefined) {
        try {
            adListener.onRewardedAdAvailabilityChanged(null, false, null);
            adListener.onAdWallAvailabilityChanged(null, false, null);
            adListener.onPlayIconAdAvailabilityChanged(null, false, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The app callback comes first; the server bonus report then goes out on its own thread.
     */
    public void notifyRewardedAdRewarded(String placementId, String currencyAmount, String currencyUnit, String campaignId, String offerId, String sessionId, String reqId, boolean addIgeStatus, int uuidType,
                                         int videoType, String leadFlag, String leadResult, String leadIsOnline, String leadExtra) {
        try {
            adListener.onRewardedAdRewarded(placementId, currencyAmount, currencyUnit, campaignId);
            sendBonusEvent(currentActivity, placementId, currencyAmount, currencyUnit, campaignId, offerId, sessionId, reqId, addIgeStatus, uuidType, videoType, null, leadFlag, leadResult, leadIsOnline, leadExtra);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The app always gets the close. When isFailed is false the broadcast time is tracked and a
     * viewed report is sent; a non-numeric broadcastTime throws, and the viewed report is skipped.
     */
    public void notifyRewardedAdClosed(String placementId, String campaignId, String broadcastTime, String offerId, String appName, String sessionId, String reqId, String flag, boolean isBonus, boolean isFailed, boolean addIgeStatus, int uuidType, int videoType, String clickUrl, String extra, String leadFlag, String leadResult, String leadIsOnline, String leadExtra) {
        try {
            adListener.onRewardedAdClosed(placementId);

            if (!isFailed) {
                EventTracker.getInstance(currentActivity).trackBroadcastTime(placementId, AdUtils.getUuid(currentActivity, uuidType), offerId, EnvironmentInfo.getNetworkState(currentActivity), flag, videoType, sessionId, Long.parseLong(broadcastTime), isBonus ? 1 : 0);
                reportOfferViewed(currentActivity, placementId, campaignId, broadcastTime, offerId, sessionId, reqId, isBonus, addIgeStatus, uuidType, videoType, "", extra, leadFlag, leadResult, leadIsOnline, leadExtra);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the impression locally with the stored request id for uuidType, then sends the server
     * report through postAdEvent.
     */
    public void trackRewardedImpression(String placementId, String uuid, String offerId, String reportUrl, String campaignId, long dnsValue, boolean isCache, boolean addLeadInfo, int uuidType, int videoType, String extra1, String extra2, boolean isUsedWebSDK, String extra3, long dnsTime, String leadFlag, String leadResult, String leadExtra) {
        try {
            EventTracker.getInstance(currentActivity).trackImpressions(placementId, AdUtils.getUuid(currentActivity, uuidType), offerId, campaignId, dnsValue, extra1, videoType, EnvironmentInfo.getNetworkState(currentActivity));
            postAdEvent(currentActivity, placementId, uuid, reportUrl, dnsValue, isCache, addLeadInfo, uuidType, videoType, extra1, extra2, isUsedWebSDK, extra3, dnsTime, leadFlag, leadResult, leadExtra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyRewardedAdEnded(String placementId) {
        try {
            adListener.onRewardedAdEnded(placementId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a store URL the click URL is followed until it resolves, and the result is opened.
     * With one, the click is still reported through the hidden WebView but not opened, and the
     * store URL (or the fallback if it is not a store link) is opened at once.
     */
    public void notifyRewardedAdClicked(String clickType, String placementId, String adId, String campaignId, String url, String fallbackUrl, int videoType, String flag, String storeUrl, String placementType, boolean addIgeStatus, int uuidType, String extra1, String extra2, boolean isPaid, String broadcastTime, ClickInfo urlBean) {
        try {
            ClickInfo clickInfo;
            // A missing ClickInfo is replaced by an empty source and -1 coordinates, so
            // openOfferUrl always has values to send.
            if (urlBean == null) {
                clickInfo = new ClickInfo();
                clickInfo.setSource("");
                clickInfo.setUpY("-1");
                clickInfo.setUpX("-1");
                clickInfo.setDownX("-1");
                clickInfo.setDownY("-1");
            } else {
                clickInfo = urlBean;
            }
            EventTracker.getInstance(currentActivity).trackClicks(placementId, AdUtils.getUuid(currentActivity, uuidType), campaignId, EnvironmentInfo.getNetworkState(currentActivity), placementType, videoType, extra1, flag);
            adListener.onRewardedAdClicked(placementId, adId);
            if (TextUtils.isEmpty(storeUrl)) {
                openOfferUrl(clickType, currentActivity, url, fallbackUrl, flag, true, placementType, addIgeStatus, uuidType, videoType, extra1, extra2, isPaid, broadcastTime, clickInfo);
            } else {
                openOfferUrl(clickType, currentActivity, url, fallbackUrl, flag, false, placementType, addIgeStatus, uuidType, videoType, extra1, extra2, isPaid, broadcastTime, clickInfo);
                //判断是否是应用商店
                String desturl = CommonUtils.isStoreLink(storeUrl) ? storeUrl : fallbackUrl;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(desturl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (CommonUtils.isStoreLink(desturl)) {
                    intent.setPackage("com.android.vending");
                }
                currentActivity.startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyRewardedAdStarted(String placementId) {
        try {
            adListener.onRewardedAdStarted(placementId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The load status is handed to the dispatcher before the opened callback, so the app's handler
     * sees the updated placement state.
     */
    public void notifyRewardedAdOpened(String placementId, int loadStatus) {
        try {
            adListener.setPlacement(loadStatus);
            adListener.onRewardedAdOpened(placementId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the error, then starts an upload of all stored errors.
     */
    public void saveErrorData(String placementId, ErrorData errorData, boolean isOnline, int uuidType, int videoType) {
        try {
            DataBaseStorage.getInstance(currentActivity).saveError(errorData);
            uploadErrors(currentActivity, isOnline, uuidType, videoType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Every saved event also starts an upload attempt, so events leave soon after they are
     * recorded when the network is up.
     */
    public void saveEventData(String placementId, EventAnalyzeData eventAnalyzeData) {
        try {
            DataBaseStorage.getInstance(currentActivity).saveEventAnylize(eventAnalyzeData);
            uploadEventAnalyzes(currentActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadTgaEvents() {
        try {
            uploadTgaEventsAsync(currentActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Counts the open toward the placement's cap before telling the app and reporting the render.
     */
    public void notifyAdWallOpened(String placementId, int orientation, String uuid, String wallType, int animation) {
        try {
            AdActionHelper.recordPlacementShow(currentActivity, placementId);
            adListener.onAdWallOpened(placementId);
            reportAppwallRendered(currentActivity, placementId, orientation, uuid, wallType, animation, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns 99 until an offer config is present.
     */
    public int getCacheDays() {
        return this.configResponse != null && this.configResponse.getOfferConfig() != null ? this.configResponse.getOfferConfig().getCacheDays() : 99;
    }

    /**
     * Requires a config; calling it earlier throws a NullPointerException.
     */
    public String getConfigVersion() {
        return this.configResponse.getOfferConfig().getVersion();
    }


    /**
     * A placement never set reads as 0.
     */
    public long getLastShowTime(String placementId) {
        return this.lastShowTimes.containsKey(placementId) ? this.lastShowTimes.get(placementId).longValue() : 0L;
    }

    public void setLastShowTime(String placementId, long showTime) {
        this.lastShowTimes.put(placementId, showTime);
    }


    /**
     * Signs the extra fields into the URL, then loads it through the other overload with the same
     * listener.
     */
    public void loadWebViewUrl(Activity activity, String baseUrl, String tag, String reserved, String flag,
                               boolean addIgeStatus, int uuidType, int videoType, String extra1, String extra2, UrlActionListener listener) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("flag", flag);
        map.put("", extra1);
        map.put("", extra2);
        if (videoType == 1 || videoType == 0) {
            map.put("", videoType);
        }
        map.put("uuid", AdUtils.getUuid(activity, uuidType));
        if (addIgeStatus) {
            map.put("", AdUtils.getIgeInitStatus(activity));
        }
        map.put("", EnvironmentInfo.getNetworkState(activity));

        String url = buildSignedUrl(baseUrl, map);

        loadWebViewUrl(activity, url, tag, listener);

    }

    /**
     * Loads the URL in a WebView that is never attached to the screen, with JavaScript on, on the
     * UI thread. pendingUrl, loadingWebView and pageLoadPending are shared fields, so the most
     * recently started page is the one a retry reloads.
     */
    public void loadWebViewUrl(final Activity activity, final String initialUrl, final String tag, final UrlActionListener listener) {

        activity.runOnUiThread(new Runnable() {
            public void run() {
                final WebView webView = new WebView(activity);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        return shouldOverrideUrlLoading(view, request.getUrl().toString());
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        //加载需要截获的url页面
                        pageLoadPending = false;
                        webPageHandler.removeMessages(1);
                        webPageHandler.removeCallbacksAndMessages(null);
                        // Store links and any scheme other than http or https are handed to the
                        // listener and stop loading. Plain web redirects keep loading in the
                        // WebView.
                        if (CommonUtils.isStoreLink(url) || (!url.startsWith("http://") && !url.startsWith("https://"))) {
                            if (listener != null)
                                listener.onAction(url, tag);
                            return true;
                        } else {
                            return false;
                        }
                    }


                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // Each page start records the view and URL and schedules message 1 one
                        // second later; webPageHandler reloads the URL then if pageLoadPending is
                        // still true.
                        loadingWebView = view;
                        pendingUrl = url;
                        webPageHandler.sendEmptyMessageDelayed(1, 1000);
                        super.onPageStarted(view, url, favicon);
                    }


                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        // A failure on a non-store URL sends the tag for both arguments, so the
                        // caller falls back to the tag URL.
                        if (!CommonUtils.isStoreLink(failingUrl)) {
                            if (listener != null)
                                listener.onAction(tag, tag);
                        }
                    }

                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        // On API 23 and later only main-frame failures are passed on, so a failing
                        // image or script does not trigger the fallback.
                        if (request.isForMainFrame()) {
                            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                        }
                    }

                });
                webView.loadUrl(initialUrl);
            }
        });
    }

    /**
     * Updates the field and also persists the value when an activity is known.
     */
    public void setLimitAdTracking(boolean limitAdTracking) {
        this.limitAdTracking = limitAdTracking;
        if (currentActivity != null) {
            AdUtils.saveLimitAdTracking(currentActivity, limitAdTracking);
        }
    }

    public boolean isLimitAdTracking() {
        return limitAdTracking;
    }

    /**
     * Marks every offer whose name equals offerId as ready and unpaused, in both the available
     * list and the wall list of the placement. A placement missing from either map is skipped for
     * that map.
     */
    public void markEarned(String placementId, String offerId) {
        ArrayList<SmartOffer> offers = offerManager.availableOffers.get(placementId);
        ArrayList<SmartOffer> igeOffers = offerManager.wallOffers.get(placementId);
        if (offers != null) {
            for (SmartOffer offer : offers) {
                if (TextUtils.equals(offerId, offer.getName())) {
                    offer.setReady(true);
                    offer.setPaused(false);
                    SenLogger.d("SanObject", "smashes  setEarned = " + offer.getName());
                }
            }
        }
        if (igeOffers != null) {
            for (SmartOffer offer : igeOffers) {
                if (TextUtils.equals(offerId, offer.getName())) {
                    offer.setReady(true);
                    offer.setPaused(false);
                    SenLogger.d("SanObject", " igeSmashes setEarned = " + offer.getName());
                }
            }
        }
    }

    /**
     * Receives the URL that stopped the redirect chain and the caller's tag, which serves as the
     * fallback target.
     */
    public interface UrlActionListener {
        void onAction(String url, String tag);
    }

    String pendingUrl;
    WebView loadingWebView;
    /**
     * Built with the looper of the thread that created the singleton. Message 1 reloads the
     * pending URL once if it is still pending, and both branches then drop all queued messages.
     */
    Handler webPageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (loadingWebView != null && pendingUrl != null && pageLoadPending == true) {
                        loadingWebView.post(new Runnable() {
                            public void run() {
                                pageLoadPending = false;
                                loadingWebView.loadUrl(pendingUrl);
                                webPageHandler.removeMessages(1);
                                webPageHandler.removeCallbacksAndMessages(null);
                            }
                        });
                        break;
                    }
                    webPageHandler.removeMessages(1);
                    webPageHandler.removeCallbacksAndMessages(null);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Starts true. It is cleared by an intercepted navigation or by the one retry reload.
     */
    boolean pageLoadPending = true;

    /**
     * Passed through to HttpHelper by the request methods; several internal calls pass null
     * instead.
     */
    public interface AdRequestCallback {

        void onSuccess(String content);

        void onFailure(String errorMessage);
    }

}
