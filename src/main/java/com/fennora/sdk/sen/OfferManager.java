/*
 * Fetches offers for each placement on background threads, wraps them as SmartOffer objects whose
 * cache state comes from DataBaseStorage, and keeps them in availableOffers, readyOffers and
 * playIconOffers. Downloads of videos, zip packages, play icon and coin H5 files, end cards and
 * covers go through the HtmlDownloader, DownloadManager, ZipDownloader and LeadVideoDownloader
 * singletons. Their callbacks verify the MD5, unzip where needed, write a CachedOffer status row
 * and call offerEventListener, which updates matching SmartOffers and may promote play icon offers
 * and build their view. loadAll calls init first, which sets the activity that the later loads,
 * checks and clicks use. Network changes either restart video caching on wifi or pause the
 * downloaders.
 */
package com.fennora.sdk.sen;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.fennora.sdk.AnalyticsHelper;
import com.fennora.sdk.cover.CoverPreloadTask;
import com.fennora.sdk.retry.DefaultRetryPolicy;
import com.fennora.sdk.retry.DownloadListener;
import com.fennora.sdk.retry.DownloadManager;
import com.fennora.sdk.retry.DownloadTask;
import com.fennora.sdk.retry.HtmlDownloader;
import com.fennora.sdk.retry.LeadVideoDownloader;
import com.fennora.sdk.retry.ZipDownloader;
import com.fennora.sdk.environment.EnvironmentInfo;
import com.fennora.sdk.environment.NetworkStateReceiver;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.events.EventAnalyzeData;
import com.fennora.sdk.listener.AdWallListener;
import com.fennora.sdk.listener.PlayIconAdListener;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.model.AdTypeConfig;
import com.fennora.sdk.model.CacheStatus;
import com.fennora.sdk.model.CachedOffer;
import com.fennora.sdk.model.CountdownInfo;
import com.fennora.sdk.offer.OfferBean;
import com.fennora.sdk.offer.OfferTheme;
import com.fennora.sdk.offer.SmartOffer;
import com.fennora.sdk.utils.CommonUtils;
import com.fennora.sdk.utils.ErrorBuilder;
import com.fennora.sdk.utils.EventTracker;
import com.fennora.sdk.utils.Md5Utils;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.sdk.utils.ZipUtils;
import com.fennora.websdk.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Loads offers for placements and caches their resources (videos, play icons,
 * end cards, covers and coin H5 packages).
 **/
public class OfferManager implements NetworkStateReceiver.NetworkListener {
    /**
     * The thread used for managing the offer.
     */
    private HandlerThread workThread = null;
    /**
     * The play icon offer per placement whose video is ready. PlayIconLoadTask and
     * onResourceCached put into it, and clickPlayIcon reads and removes it. It is static but the
     * constructor replaces it, so a new OfferManager empties it for every user of the field.
     */
    public static HashMap<String, SmartOffer> playIconOffers;
    /**
     * The play icon offer on screen per placement, put at display.
     */
    public static HashMap<String, SmartOffer> displayedOffers = new HashMap<>();

    /**
     * checkPlayIconAvailable reports a play icon as available only when this is true; while it is
     * false that check builds the view instead and reports fail code 5.
     */
    public boolean offersLoaded = false;
    /**
     * The last non-empty or empty list returned by OfferLoadTask's request; it is overwritten on
     * every run.
     */
    private List<OfferBean> offerList = null;
    /**
     * Passed on to the offer wall when it is opened.
     */
    private String userId;
    /**
     * Set by init and used as the Context for every instance method and load task; the load and
     * click methods rely on init having run first.
     */
    private Activity activity;
    /**
     * Backed by workThread's looper. The load tasks call removeCallbacks(this) on it, which drops
     * any pending posting of the same task object.
     */
    private Handler workHandler;
    /**
     * The download listeners call this with the campaign id, so the id is compared against each
     * SmartOffer's name. Every placement list is searched, and only the first match in each list
     * is updated.
     */
    public OfferEventListener offerEventListener = new OfferEventListener() {
        // Runs on the download callback thread, so it changes SmartOffer objects shared with the
        // load tasks and the availability checks.
        @Override
        public void onResourceCached(String campaignId, CachedOffer cachedResource, boolean isSuc) {
            // Every placement list is scanned because the same campaign may have been loaded for
            // several placements, including the "INIT" list.
            for (Iterator<String> it = availableOffers.keySet()
                    .iterator(); it.hasNext(); ) {
                String placementId = it.next();
                ArrayList<SmartOffer> smartOfferList = availableOffers.get(placementId);
                int j = 0;
                while (smartOfferList != null && j < smartOfferList.size()) {

                    // SmartOffer names are set from the campaign id in wrapOffers, which is what
                    // makes this match work.
                    if (TextUtils.equals(smartOfferList.get(j).getName(), campaignId)) {
                        // A failed MD5 or unzip still counts as cached in the callback's sense, so
                        // the offer is marked UNZIP_FAIL rather than NOT_AVAILABLE.
                        smartOfferList.get(j)
                                .setState(isSuc ? SmartOffer.State.AVAILABLE
                                        : SmartOffer.State.UNZIP_FAIL);
                        smartOfferList.get(j).setCacheResource(cachedResource);

                        // Only offer type 4 in a real placement is promoted here; offers in the
                        // "INIT" list stay in availableOffers alone.
                        if (!TextUtils.equals(placementId, "INIT") && smartOfferList.get(j).getOffer()
                                .getOfferType() == 4) {//带有playicon的offer

                            readyOffers.put(placementId, smartOfferList.get(j));
                            playIconOffers.put(placementId, smartOfferList.get(j));
                            OfferBean offer = smartOfferList.get(j).getOffer();
                            // fillPlayIconInfo copies the placement's play icon H5 url, md5 and
                            // version onto the bean, so the check below tests the H5 configured
                            // for this placement.
                            offer = fillPlayIconInfo(placementId, offer);
                            // The view is built only when the SmartOffer reports itself cached,
                            // the H5 file exists with the saved md5, and the static playIconReady
                            // gate is open. Unlike checkPlayIconAvailable, this path does not
                            // close the gate.
                            if (smartOfferList.get(j).isCached() && isPlayIconH5Cached(activity,
                                    offer.getPlayicon_h5(),
                                    offer.getPlayicon_md5(), offer.getPlayicon_version())
                                    && playIconReady) {

                                AdSdkManager.getInstance().createPlayIconView(placementId, smartOfferList.get(j));

                                if (playIconListener != null) {
                                }
                            }

                        }
                        // Stops after the first match in this placement's list; later duplicates
                        // of the campaign in the same list keep their old state.
                        break;
                    }
                    j++;
                }
            }

        }

        // Called for downloads that failed without being cancelled; the matched offer becomes
        // NOT_AVAILABLE and keeps the record with download status 1.
        @Override
        public void onResourceFailed(String campaignId, CachedOffer cachedResource) {
            // Walks every placement the same way as onResourceCached and updates only the first
            // match in each list.
            for (Iterator<String> localIterator = availableOffers.keySet()
                    .iterator(); localIterator.hasNext(); ) {
                String placementId = localIterator.next();
                ArrayList<SmartOffer> smartOfferList = availableOffers.get(placementId);
                int i = 0;
                while (smartOfferList != null && i < smartOfferList.size()) {

                    if (TextUtils.equals(smartOfferList.get(i).getName(), campaignId)) {
                        smartOfferList.get(i).setState(SmartOffer.State.NOT_AVAILABLE);
                        smartOfferList.get(i).setCacheResource(cachedResource);
                        break;
                    }
                    i++;
                }
            }

        }


    };


    /**
     * The play icon offer used when a play icon is clicked.
     */
    SmartOffer currentOffer = new SmartOffer(0);

    /**
     * The available SmartOffer objects per placement. Load tasks put into it while downloader
     * threads walk it, so it is a concurrent map.
     */
    public ConcurrentHashMap<String, ArrayList<SmartOffer>> availableOffers;
    /**
     * IGE offers per placement: offer type 3 whose index (the IGE video type) is 1, collected by
     * OfferLoadTask only when the placement's wall type is "5".
     */
    public HashMap<String, ArrayList<SmartOffer>> wallOffers;

    /**
     * The SmartOffer objects per placement that are ready to be shown.
     */
    public HashMap<String, SmartOffer> readyOffers;
    //rewarded video listener
    private RewardedAdListener rewardedListener;
    //offer wall listener
    private AdWallListener adWallListener;
    //play icon listener
    private PlayIconAdListener playIconListener;
    /**
     * Created and registered once in init; it calls onNetworkChanged on connectivity broadcasts.
     */
    private NetworkStateReceiver networkReceiver;
    //ad click url
    private String clickUrl;

    //click urls by campaign id
    public HashMap<String, String> clickUrlsByCampaign;

    /**
     * Static gate for creating the play icon view. PlayIconLoadTask opens it when an offer
     * arrives; checkPlayIconAvailable closes it after it builds the view itself.
     */
    public static boolean playIconReady = true;

    /**
     * Placement whose offers the play icon download callbacks re-prepare. OfferLoadTask's
     * constructor sets it; it starts as "INIT".
     */
    private static String currentPlacement = "INIT";

    public HashMap<String, Boolean> placementFlags;

    /**
     * The three downloader fields hold the singletons only so onNetworkChanged can pause them; the
     * static methods fetch the same singletons directly.
     */
    private HtmlDownloader htmlDownloader;
    private DownloadManager videoDownloader;
    private ZipDownloader zipDownloader;



    /**
     * OfferManager constructor
     */
    public OfferManager() {

        // Assigning the static map here means constructing another OfferManager discards every
        // play icon offer already held.
        playIconOffers = new HashMap<String, SmartOffer>();
        availableOffers = new ConcurrentHashMap<>();
        wallOffers = new HashMap<>();
        readyOffers = new HashMap<>();
        placementFlags = new HashMap<>();
        clickUrlsByCampaign = new HashMap<>();

        // The thread must be started before getLooper, otherwise the Handler would have no looper
        // to bind to.
        workThread = new HandlerThread("OfferManager");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());

        htmlDownloader = HtmlDownloader.getInstance();
        videoDownloader = DownloadManager.getInstance();
        zipDownloader = ZipDownloader.getInstance();

    }
    /**
     * Only placements whose type is "3" are changed; for others the bean is returned untouched.
     * The bean is changed in place and the same object is returned.
     */
    public OfferBean fillPlayIconInfo(String placementId, OfferBean offerBean) {

        CountdownInfo countdownInfo = AdSdkManager.getInstance().getPlacement(placementId);
        if (countdownInfo != null && TextUtils.equals(countdownInfo.getPlacementType(), "3")) {
            String playiconH5 = countdownInfo.getPlayIconH5();
            String playiconMd5 = countdownInfo.getPlayIconMd5();
            String playicon_version = countdownInfo.getPlayIconVersion();
            String playiconObj = countdownInfo.getPlayIconObj();
            offerBean.setPlayicon_h5(playiconH5);
            offerBean.setPlayicon_md5(playiconMd5);
            offerBean.setPlayicon_version(playicon_version);
            offerBean.setPlayiconObj(playiconObj);
            // A local path is recorded only when an activity is known and the H5 url is set.
            if (!TextUtils.isEmpty(playiconH5) && activity != null)
            {
                // getPlayIconH5Path returns an empty string when the name would resolve outside
                // the H5 cache directory, in which case no local path is set.
                String localH5Path = getPlayIconH5Path(activity, playiconH5);

                if (!TextUtils.isEmpty(localH5Path)) {
                    offerBean.setPlayicon_h5_localPath(localH5Path);
                }
            }

        }
        return offerBean;
    }

    /**
     * add listener
     *
     * @param rewardedListener
     */
    public void setRewardedListener(RewardedAdListener rewardedListener) {
        this.rewardedListener = rewardedListener;
    }

    public void setAdWallListener(AdWallListener listener) {
        this.adWallListener = listener;

    }

    public void setPlayIconListener(PlayIconAdListener playIconListener) {
        this.playIconListener = playIconListener;
    }

    /**
     * init broadcastReceiver listener network Changed
     *
     * @param activity
     * @param userId
     */
    public synchronized void init(Activity activity, String placementId,
                                  String userId) {
        this.userId = userId;
        this.activity = activity;
        // Repeated init calls register the receiver only once. It is registered on the application
        // context, so it is tied to the application rather than the activity.
        if (networkReceiver == null) {
            networkReceiver = new NetworkStateReceiver(this.activity, this);
            this.activity.getApplicationContext().registerReceiver(networkReceiver, new IntentFilter(
                    "android.net.conn.CONNECTIVITY_CHANGE"));
        }

    }

    /**
     * <pre>
     * Initial load of offers
     * </pre>
     *
     */
    public synchronized void loadAll(Activity activity, String placementId, String userId) {
        // init stores the activity and user id that InitLoadTask reads from the fields once it
        // runs.
        init(activity, placementId, userId);
        EnvironmentInfo.getNetworkType(this.activity);
        // When offline nothing is loaded and nothing is queued for later; onNetworkChanged only
        // restarts video caching, not this initial load.
        if (AdUtils.isNetworkAvailable(this.activity) == false) {

        } else {

            // Each call starts a fresh thread, so two quick calls run two InitLoadTasks side by
            // side.
            new Thread(new InitLoadTask()).start();
        }

    }

    /**
     * Offline calls do nothing and report nothing to the listeners. Each online call starts its
     * own thread.
     */
    public void loadOffers(String placementId) {
        if (AdUtils.isNetworkAvailable(this.activity)) {
            new Thread(new OfferLoadTask(placementId)).start();
        }

    }

    /**
     * Loads a single rewarded offer; offline calls are silently dropped.
     */
    public void loadBestOffer(String placementId) {
        if (AdUtils.isNetworkAvailable(this.activity)) {
            new Thread(new BestOfferLoadTask(placementId)).start();
        }

    }

    /**
     * Loads a single play icon offer; offline calls are silently dropped.
     */
    public void loadPlayIcon(String placementId) {
        if (AdUtils.isNetworkAvailable(this.activity)) {
            new Thread(new PlayIconLoadTask(placementId)).start();
        }

    }


    /**
     * Show offer closable reward video.
     *
     * @param placementId
     */
    public synchronized void showRewarded(String placementId) {

        // rewardedListener must have been set, since both branches call it without a null check.
        if (!AdUtils.isNetworkAvailable(activity)) {
            rewardedListener.onRewardedAdShowFailed(placementId, ErrorBuilder.networkUnavailable("Rewarded Video"));
        } else if (readyOffers != null && readyOffers.get(placementId) != null) {

            // The theme's currency icon url is passed to the player as mediaUrl; without a theme
            // an empty string is passed.
            OfferTheme theme = AdSdkManager.getInstance().getOfferTheme(placementId);
            String mediaUrl = "";
            if (theme != null) {
                mediaUrl = theme.getCurrencyIconUrl();
            }

            // The ready offer is shown and then removed, so each loaded offer can be shown once; a
            // new load is needed before the next show. With no ready offer nothing happens and no
            // listener is told.
            readyOffers.get(placementId).show(activity, placementId, false, mediaUrl,
                    0, 0, -1, 0);
            readyOffers.remove(placementId);

            rewardedListener.onRewardedAdAvailabilityChanged(placementId, false,
                    ErrorBuilder.buildShownOnceError(" The Placement Has the show once ."));


        }

    }


    /**
     * open offer wall
     */
    public void openOfferWall(String type, String style, String tabOrder) {

        // Opens the wall with the activity and user id that init stored.
        OfferWallActivity.startOfferWall(activity, type, userId, style, tabOrder);
    }


    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    /**
     * Each click gets a new random session id, stored on the offer so the click event, the web
     * view load and later play icon events share it.
     */
    public void clickOffer(Activity activity, final String placement_id, String adType, final OfferBean offer) {
        String newSessionId = UUID.randomUUID().toString();

        offer.setNewSessionId(newSessionId);

        // Cleared before the asynchronous resolve so a stale url from an earlier click is not
        // used; the callback below fills it in when the url is resolved.
        clickUrl = "";
        //click upload
        EventTracker.getInstance(activity).trackClicks(placement_id, adType, offer.getOfferid(), EnvironmentInfo.getNetworkState(activity), "4", -1, newSessionId, "6");

        // loadWebViewUrl resolves the click url in the background and reports through onAction.
        AdSdkManager.getInstance().loadWebViewUrl(activity, offer.getAdClickUrl(),
                offer.getAppstore_url(), offer.getPkg_name(), "-1",
                false, 2, -1, offer.getNewSessionId(), offer.getReq_id(), new AdSdkManager.UrlActionListener() {

                    @Override
                    public void onAction(String resolvedUrl, String extra) {

                        // The resolved url is also kept per campaign id, which clickPlayIcon later
                        // reads for play icon type "1".
                        clickUrl = resolvedUrl;
                        clickUrlsByCampaign.put(offer.getCampaignid(), resolvedUrl);
                    }
                });

    }




    /**
     * Two paths: a fresh click on the placement's play icon offer, or a repeat click that replays
     * the last clicked offer kept in currentOffer. Offline clicks do nothing.
     */
    public void clickPlayIcon(String placementId, String adType) {


        if (AdUtils.isNetworkAvailable(activity)) {
            // Map lookup uses the static playIconOffers, which PlayIconLoadTask and
            // onResourceCached fill.
            if (playIconOffers != null && playIconOffers.get(placementId) != null) {

                SmartOffer playIcon = playIconOffers.get(placementId);

                // Copying the bean into currentOffer keeps it for later clicks after the placement
                // is removed from playIconOffers below.
                currentOffer.setOffer(playIcon.getOffer());
                String playicon_type = playIcon.getOffer().getPlayicon_type();
                int click_type;
                // Play icon type "1" is reported with click flag 0, every other type (including
                // null) with 1; the same flag goes to reportClick and trackIbClick.
                if ("1".equals(playicon_type))
                {
                    click_type = 0;
                } else
                {
                    click_type = 1;
                }
                reportClick(placementId, playIconOffers.get(placementId).getOffer().getOfferid(), playIconOffers.get(placementId).getOffer().getCampaignid(), click_type);
                OfferTheme theme = AdSdkManager.getInstance().getOfferTheme(placementId);

                String mediaUrl = "";
                if (theme != null) {
                    mediaUrl = theme.getCurrencyIconUrl();
                }


                // Type "1" hands the click to AdSdkManager with the url resolved by clickOffer for
                // this campaign, or an empty string if none was resolved; other types play the
                // offer itself with mode 2.
                if ("1".equals(playicon_type)) {
                    String adClickUrl = currentOffer.getOffer().getAdClickUrl();

                    String resolvedClickUrl = clickUrlsByCampaign.containsKey(currentOffer.getOffer()
                            .getCampaignid()) ? clickUrlsByCampaign.get(currentOffer.getOffer()
                            .getCampaignid()) : "";

                    //click upload
                    EventTracker.getInstance(activity).trackIbClick(placementId, AdUtils.getUuid(activity, 2), currentOffer.getOffer().getNewSessionId(), click_type);

                    AdSdkManager.getInstance().notifyRewardedAdClicked(playicon_type, placementId,
                            currentOffer.getOffer().getCampaignid(), currentOffer.getOffer().getOfferid(), adClickUrl,
                            currentOffer.getOffer().getAppstore_url(), -1, "7",
                            resolvedClickUrl, "4",
                            false, 2, currentOffer.getOffer().getNewSessionId(), currentOffer.getOffer().getReq_id(), false, "", null);

                } else {


                    //click upload
                    EventTracker.getInstance(activity).trackIbClick(placementId, AdUtils.getUuid(activity, 2), currentOffer.getOffer().getNewSessionId(), click_type);

                    playIconOffers.get(placementId).show(activity, placementId, false, mediaUrl,
                            0, 0, -1, 2);



                }
                // playIconListener must be set. The offer is removed after the click, so the next
                // click on this placement takes the replay branch until a new play icon loads.
                playIconListener.onPlayIconAdClicked(placementId, playIconOffers.get(placementId).getOffer().getCampaignid());

                playIconOffers.remove(placementId);

                playIconListener.onPlayIconAdAvailabilityChanged(placementId, false,
                        ErrorBuilder.buildShownOnceError(" The Placement Has the show once ."));
            }
            else {

                // currentOffer starts as a SmartOffer with no bean, so before any first click this
                // branch does nothing.
                if (currentOffer != null
                        && currentOffer.getOffer() != null) {
                    String adClickUrl = currentOffer.getOffer().getAdClickUrl();


                    // Repeat clicks always report flag 0, whatever the play icon type.
                    reportClick(placementId, currentOffer.getOffer().getOfferid(), currentOffer.getOffer().getCampaignid(), 0);

                    String playicon_type = currentOffer.getOffer().getPlayicon_type();


                    //click upload
                    EventTracker.getInstance(activity).trackIbClick(placementId, AdUtils.getUuid(activity, 2), currentOffer.getOffer().getNewSessionId(), 0);

                    // Both replay branches pass true where the first click passes false. Type "1"
                    // uses the per-campaign resolved url, other types the url saved by AdUtils.
                    if ("1".equals(playicon_type)) {

                        String resolvedClickUrl = clickUrlsByCampaign.containsKey(currentOffer.getOffer()
                                .getCampaignid()) ? clickUrlsByCampaign.get(currentOffer.getOffer()
                                .getCampaignid()) : "";
                        AdSdkManager.getInstance().notifyRewardedAdClicked(playicon_type, placementId,
                                currentOffer.getOffer().getCampaignid(), currentOffer.getOffer().getOfferid(), adClickUrl,
                                currentOffer.getOffer().getAppstore_url(), -1, "7",
                                resolvedClickUrl, "4",
                                true, 2, currentOffer.getOffer().getNewSessionId(), currentOffer.getOffer().getReq_id(), false, "", null);
                    } else {
                        AdSdkManager.getInstance().notifyRewardedAdClicked(playicon_type, placementId,
                                currentOffer.getOffer().getCampaignid(), currentOffer.getOffer().getOfferid(), adClickUrl,
                                currentOffer.getOffer().getAppstore_url(), -1, "7",
                                AdUtils.getSavedClickUrl(activity),
                                "4", true, 2, currentOffer.getOffer().getNewSessionId(), currentOffer.getOffer().getReq_id(), false, "", null);
                    }
                    playIconListener.onPlayIconAdClicked(placementId, currentOffer.getOffer().getCampaignid());


                }
            }

        }
    }
    /**
     * Builds an "ibclick" event from a fresh AnalyticsHelper parameter object plus uuid,
     * placement, offer, campaign and flag, and stores it through AdSdkManager with type 4.
     */
    private void reportClick(String placementId, String offerId, String campaignId, int flag)
    {

        try {

            JSONObject sessionInfo = AnalyticsHelper.getInstance().newParamsJson();
            String uuid = AdUtils.getUuid(activity, 2);
            sessionInfo.put("uuid", uuid);
            sessionInfo.put("placement_id", placementId);
            sessionInfo.put("offer_id", offerId);
            sessionInfo.put("campaign_id", campaignId);
            sessionInfo.put("flag", flag);

            AdSdkManager.getInstance().saveEventData(placementId, new EventAnalyzeData("ibclick", 4, sessionInfo));
        } catch (Exception ex) {
            ex.printStackTrace();
        }



    }





    /**
     * <pre>
     * The following static methods are most related to download
     * cache operations.
     * </pre>
     *
     */

    protected static void cacheOfferResources(Context context,
                                              Map<String, ArrayList<SmartOffer>> availableOffers,
                                              OfferEventListener offerEventListener) {

        // Queues only play icon (type 4) resources. Offers of type 3, with no resource url,
        // already cached, or whose url a downloader already tracks are skipped before
        // cacheOfferPlayIcon, which itself ignores other types.
        Iterator<ArrayList<SmartOffer>> it = availableOffers.values().iterator();

        while (it.hasNext()) {

            ArrayList<SmartOffer> smartOffers = it.next();

            if (smartOffers != null && smartOffers.size() > 0) {
                for (int i = 0; i < smartOffers.size(); i++) {
                    SmartOffer item = smartOffers.get(i);
                    // Null entries and offers without a bean are skipped, so one bad entry does
                    // not stop the rest of the list.
                    if (item == null || item.getOffer() == null) {
                        continue;
                    }

                    OfferBean offer = item.getOffer();

                    if (offer == null) {
                        continue;
                    }

                    if (offer.getOfferType() == 3) {
                        continue;
                    }

                    if (TextUtils.isEmpty(offer.getResourceUrl())) {
                        continue;
                    }

                    // isOfferCached checks the stored record's version, MD5, status and file, so a
                    // stale or broken cache is downloaded again.
                    if (isOfferCached(item.getOffer(),
                            item.getCacheResource())) {
                        continue;
                    }

                    // A url the downloader already reports on is left alone, which keeps the same
                    // resource from being queued twice.
                    if (needsDownload(offer)) {
                        continue;
                    }

                    cacheOfferPlayIcon(context, offer, offerEventListener);
                }
            }

        }

    }


    /**
     * Downloads a play icon video to localPlayIconVideo/<creative>_<campaign>_<version>/video.mp4
     * at HIGH priority through ZipDownloader. Only http urls are taken; spaces become "_" here,
     * while downloadOffer turns them into %20.
     */
    private static void cacheOfferPlayIcon(final Context context, final OfferBean offer,
                                           final OfferEventListener offerEventListener) {
        if (offer.getOfferType() == 4) {

            if (TextUtils.isEmpty(offer.getResourceUrl()) || !offer.getResourceUrl().startsWith("http")) {
                return;
            }
            Uri sourceUri = Uri.parse(offer.getResourceUrl().replace(" ", "_"));
            String localpath = getOfferPath(context, offer, offer.getOfferType());

            // An empty path means getOfferPath found no directory or the ids would leave the cache
            // directory, so nothing is queued.
            if (TextUtils.isEmpty(localpath)) {
                return;
            }

            final Uri destinationUri = Uri.parse(localpath);

            if (sourceUri != null) {

                DownloadTask downloadTask = new DownloadTask(sourceUri).setRetryPolicy(new DefaultRetryPolicy())
                        .setData(offer).setDestinationUri(destinationUri)
                        .setPriority(DownloadTask.DownloadPriority.HIGH)
                        .setDownloadListener(new DownloadListener() {

                            @Override
                            public void onComplete(DownloadTask task) {

                                //更新资源状态 事件上传
                                OfferBean offerBean = (OfferBean) task.getData();
                                // The task data is the OfferBean set below; without it the
                                // callback cannot build a record and returns.
                                if (offerBean == null) {

                                    return;
                                }
                                String filePath = task.getDestinationUri().toString();
                                boolean isSuc = true;
                                // A mismatching file is deleted right away so a later
                                // isOfferCached check cannot accept it.
                                boolean md5ok = Md5Utils.verifyMd5(filePath, offerBean.getMdfive());
                                if (md5ok) {

                                    isSuc = true;
                                } else {

                                    StorageUtils.deleteFile(filePath);
                                    isSuc = false;
                                }

                                // The result depends on the file name: a zip is unzipped only
                                // after a good MD5, an .mp4 counts as fine, any other name fails.
                                // Example: an .mp4 with a wrong MD5 leaves isSuc true but md5ok
                                // false, so the record below gets status 4 and the listener gets
                                // false.
                                if (task.getDestinationUri().toString().endsWith(".zip") && md5ok) {


                                    File zipFile = new File(task.getDestinationUri().toString());

                                    if (zipFile != null) {
                                        isSuc = ZipUtils.unzip(zipFile, null);
                                        if (!isSuc) {
                                            StorageUtils.deleteFile(filePath);
                                        }
                                    } else {
                                        isSuc = false;
                                    }

                                } else if (task.getDestinationUri().toString().endsWith(".mp4")) {
                                    isSuc = true;
                                } else {
                                    isSuc = false;
                                }


                                // Status 0 marks a usable cache and 4 a verify or unzip failure;
                                // both are written so wrapOffers and isOfferCached see the result.
                                CachedOffer cache = buildCacheRecord(context, offerBean);
                                if (md5ok && isSuc) {
                                    cache.setStatusDownload(0);
                                    DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cache, 0);
                                } else {

                                    cache.setStatusDownload(4);
                                    DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cache, 4);
                                }

                                if (offerEventListener != null) {

                                    // Updates every SmartOffer with this campaign id; for type 4
                                    // this may promote the offer and build the play icon view.
                                    offerEventListener.onResourceCached(offerBean.getCampaignid(), cache, isSuc && md5ok);
                                }

                                // Re-runs prepareOffers for the current placement on a new thread
                                // with all stored offers of kind 2, so the rest within the size
                                // budget get queued. changePlacement is false, so DownloadManager
                                // tasks are not cancelled.
                                if (!TextUtils.isEmpty(currentPlacement)) {
                                    new Thread(new Runnable() {
                                        public void run() {
                                            prepareOffers(AdSdkManager.getInstance(), context, DataBaseStorage.getInstance(context).getAllOffers(2),
                                                    currentPlacement, false, offerEventListener);
                                        }

                                    }).start();
                                }
                            }

                            @Override
                            public void onFailed(DownloadTask task, int statusCode, String errorMessage) {
                                // A cancelled download only loses its partial file: no record is
                                // written and no listener is called.
                                if (statusCode == DownloadManager.ERROR_CANCELLED) {

                                    StorageUtils.deleteFile(task.getDestinationUri().toString());
                                } else {
                                    OfferBean offerBean = (OfferBean) task.getData();
                                    if (offerBean == null) {
                                        return;
                                    }

                                    // Other failures store status 1, tell the listener, delete the
                                    // partial file and re-prepare the current placement just as a
                                    // completion does.
                                    CachedOffer cache = buildCacheRecord(context, offerBean);
                                    cache.setStatusDownload(1);
                                    DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cache, 1);

                                    if (offerEventListener != null) {
                                        offerEventListener.onResourceFailed(offerBean.getCampaignid(), cache);
                                    }
                                    SenLogger.e("OfferManager", " playicon failed " + offerBean.getCampaignid());
                                    StorageUtils.deleteFile(task.getDestinationUri().toString());
                                    if (!TextUtils.isEmpty(currentPlacement)) {
                                        new Thread(new Runnable() {
                                            public void run() {
                                                prepareOffers(AdSdkManager.getInstance(), context, DataBaseStorage.getInstance(context).getAllOffers(2),
                                                        currentPlacement, false, offerEventListener);
                                            }

                                        }).start();
                                    }
                                }
                            }

                            @Override
                            public void onProgress(DownloadTask task,
                                                   long length, long currentSize,
                                                   int status) {
                                if (status < 3 || status > 98) {
                                    try {
                                        task.getSourceUri().toString();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }

                        });


                ZipDownloader.getInstance().enqueue(downloadTask);
            }

        }

    }


    /**
     * Downloads offer resources that are not cached yet.
     *
     * @param availableOffers
     */
    public static void cacheVideos(Context context,
                                   Map<String, ArrayList<SmartOffer>> availableOffers,
                                   OfferEventListener offerEventListener) {
        // Offline calls return before any queueing. Callers pass either a one-placement map from
        // prepareOffers or the whole availableOffers map.
        EnvironmentInfo.getNetworkType(context);
        if (AdUtils.isNetworkAvailable(context) == false) {

            return;
        }
        Iterator<ArrayList<SmartOffer>> it = availableOffers.values().iterator();
        while (it.hasNext()) {

            ArrayList<SmartOffer> smartOffers = it.next();

            if (smartOffers != null && smartOffers.size() > 0) {
                for (int i = 0; i < smartOffers.size(); i++) {
                    SmartOffer item = smartOffers.get(i);
                    if (item == null || item.getOffer() == null) {
                        continue;
                    }

                    OfferBean offer = item.getOffer();
                    if (offer == null) {
                        continue;
                    }

                    // IGE offers of video type 1 are downloaded from their offline url, the rest
                    // from their resource url; an offer missing the url it needs is skipped.
                    if (offer.getIgeVideoType() == 1) {

                        if (TextUtils.isEmpty(offer.getIgeOfflineUrl())) {
                            continue;
                        }

                    } else if (TextUtils.isEmpty(offer.getResourceUrl())) {
                        continue;
                    }

                    //already cache
                    if (isOfferCached(item.getOffer(),
                            item.getCacheResource())) {
                        continue;
                    }

                    if (needsDownload(offer)) {
                        continue;
                    }

                    // downloadOffer picks the source, the path and the downloader from the offer
                    // type.
                    downloadOffer(context, offer, offerEventListener);
                }
            }

        }
    }

    protected static void cacheLeadVideos(Context context,
                                          List<OfferBean> offerList) {
        // Lead videos have their own downloader and skip check; offline calls return without
        // queueing.
        EnvironmentInfo.getNetworkType(context);
        if (AdUtils.isNetworkAvailable(context) == false) {

            return;
        }
        Iterator<OfferBean> it = offerList.iterator();
        while (it.hasNext()) {

            OfferBean offer = it.next();
            String video_url = offer.getIge_leadvideo_offline_url();
            if (video_url == null || TextUtils.isEmpty(video_url)) {
                continue;
            }

            // Type 5 builds the lead video path, whose last folder part is taken from the video
            // url's file name.
            String leadVideoPath = getOfferPath(context, offer, 5);

            // An existing file whose MD5 matches counts as cached, with no database lookup.
            if (Md5Utils.verifyMd5(leadVideoPath, offer.getIge_leadvideo_md5())) {
                continue;
            }

            if (needsLeadVideoDownload(offer)) {
                continue;
            }

            downloadLeadVideo(context, offer);
        }
    }

    protected static void cacheEndcards(Context context,
                                        List<OfferBean> offerList) {
        EnvironmentInfo.getNetworkType(context);
        if (AdUtils.isNetworkAvailable(context) == false) {

            return;
        }

        // Offers are keyed by end card id, so several offers sharing one card cause one download;
        // the last offer with that id in the list supplies url and md5.
        Map<String, OfferBean> offerCards = new HashMap<>();

        Iterator<OfferBean> it = offerList.iterator();

        while (it.hasNext()) {

            OfferBean offer = it.next();
            offerCards.put(offer.getEndcardId(), offer);

        }

        ArrayList<String> endcardIds = new ArrayList<>(offerCards.keySet());
        Iterator<String> it1 = endcardIds.iterator();
        while (it1.hasNext()) {
            String endcardId = it1.next();
            OfferBean offer = offerCards.get(endcardId);
            if (offer == null) {
                continue;
            }
            String md5 = offer.getEndcardMd5();
            // Cards without an id or md5 are skipped, including a null key that the HashMap
            // accepted above.
            if (TextUtils.isEmpty(endcardId) || TextUtils.isEmpty(md5)) {
                continue;
            }
            // The tracked status is looked up in HtmlDownloader, the same downloader
            // downloadEndcard uses.
            long cacheStatus = HtmlDownloader.getInstance().getStatus(offer.getEndcardUrl());

            if (cacheStatus != DownloadManager.STATUS_NONE) {
                continue;
            }
            String localPath = getEndcardPath(context, endcardId);
            if (TextUtils.isEmpty(localPath)) {
                continue;
            }
            File file = new File(localPath);
            // A card is cached when its zip exists and the md5 saved for this id equals the
            // offer's. Otherwise an existing zip and its unzipped folder are removed first.
            // Example: .../localEndcard/E1/data.zip also removes .../localEndcard/E1/data.
            if (file != null
                    && file.exists()
                    && TextUtils.equals(md5, AdUtils.getEndcardMd5(context, endcardId))) {//md5 equal
                continue;
            } else//cache but md5 not equal
            {
                if (file.exists()) {
                    StorageUtils.deleteFile(localPath);

                    StorageUtils.deleteDirectory(localPath.replace(".zip", ""));
                }
            }
            downloadEndcard(context, offer);

        }


    }

    protected static void cacheCovers(Context context,
                                      List<OfferBean> offerList) {
        // Unlike the video and end card methods, this does not check the network first.
        Iterator<OfferBean> it = offerList.iterator();

        while (it.hasNext()) {

            OfferBean offer = it.next();

            if (offer == null) {
                continue;
            }

            String icon = "";
            // IGE offers of video type 1 use their video cover, all others their wall icon;
            // getCoverPath and downloadCover make the same choice so the paths agree.
            if (offer.getOfferType() == 3 && offer.getIgeVideoType() == 1) {//IGE
                icon = offer.getIgeVideoCoverUrl();
            } else {
                icon = offer.getWallIcon();
            }
            if (TextUtils.isEmpty(icon)) {
                continue;
            }

            long cacheStatus = HtmlDownloader.getInstance().getStatus(icon);

            if (cacheStatus != DownloadManager.STATUS_NONE) {
                continue;
            }

            // An empty path from getCoverPath gives a File that does not exist, and downloadCover
            // then returns on the same empty path.
            String localPath = getCoverPath(context, offer);

            File file = new File(localPath);
            if (file != null && file.exists()) {//cache
                continue;
            }

            downloadCover(context, offer);

        }

    }

    /**
     * Each H5 download's completion decides on a fresh record of its own offer, since the video
     * may be cached only after this call.
     */
    protected static void cachePlayIcons(Context context, String placementId, List<OfferBean> offerList) {
        Iterator<OfferBean> it = offerList.iterator();
        while (it.hasNext()) {

            OfferBean offer = it.next();

            if (offer == null) {
                continue;
            }
            // Both the H5 url and its md5 are needed, since completion verifies against the md5.
            String playiconh5 = offer.getPlayicon_h5();
            String playicon_md5 = offer.getPlayicon_md5();
            if (TextUtils.isEmpty(playiconh5) || TextUtils.isEmpty(playicon_md5)) {
                continue;
            }

            long cacheStatus = HtmlDownloader.getInstance().getStatus(offer.getPlayicon_h5());

            if (cacheStatus != DownloadManager.STATUS_NONE) {
                continue;
            }


            String localpath = getPlayIconH5Path(context, offer.getPlayicon_h5());
            File file = new File(localpath);

            // The md5 saved on completion is keyed by play icon version, so a new version with a
            // new md5 forces a fresh download even if the file name is the same.
            if (file != null && file.exists()
                    && TextUtils.equals(playicon_md5, AdUtils.getPlayIconMd5(context, offer.getPlayicon_version()))) {
                continue;
            }

            downloadPlayIconH5(context, placementId, offer);

        }
    }

    protected static void cacheCoinH5(Context context, AdTypeConfig item, String url, String md5) {

        // Without a url or md5 there is nothing to verify, so nothing is queued.
        if (url == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) {

            return;
        }

        // The tracked status is read from ZipDownloader, while downloadCoinH5 queues on
        // HtmlDownloader.
        long cacheStatus = ZipDownloader.getInstance().getStatus(url);

        if (cacheStatus != DownloadManager.STATUS_NONE) {
            return;
        }
        String localPath = getCoinH5Path(context, url);
        File file = new File(localPath);

        // A file is taken as cached when it exists and the md5 saved under this config's type id
        // equals the given md5; otherwise the package is downloaded.
        if (file != null && file.exists() && TextUtils.equals(md5, AdUtils.getCoinH5Md5(context, "" + item.getTypeId()))) {
        } else {

            downloadCoinH5(context, item, url, md5);
        }

    }

    /**
     * True only when a record exists, its version equals the offer's, the cached file verifies
     * against the offer's MD5, the status is 0 and the file exists. For type 1 the unzipped
     * data/index.html beside the zip must exist too. Example: .../localZip/C_K_V/data.zip also
     * needs .../localZip/C_K_V/data/index.html. A version mismatch falls through to the final
     * false.
     */
    private static boolean isOfferCached(OfferBean offer, CachedOffer cacheOffer) {

        if (cacheOffer != null) {


            if (!TextUtils.equals(offer.getVersion(), cacheOffer.getVersion())) {
            } else //same version
            {


                String cachePath = cacheOffer.getCachePath();
                String md5 = offer.getMdfive();

                File file;
                if (Md5Utils.verifyMd5(cachePath, md5)) {

                    if (cacheOffer.getStatusDownload() == 0) {
                        file = new File(cacheOffer.getCachePath());

                        if (file != null && file.exists()) {
                            if (offer.getOfferType() == 1) {
                                File indexFile = new File(file.getParentFile().getAbsolutePath() + "/data/index" +
                                        ".html");

                                if (indexFile != null && indexFile.exists()) {
                                    return true;
                                } else {
                                    return false;
                                }
                            } else {
                                return true;
                            }

                        } else {

                            return false;
                        }

                    } else {

                        return false;
                    }

                } else {

                    return false;
                }

            }
        } else {

            return false;
        }

        return false;
    }

    // true when the responsible downloader does not report status 64 for the offer's resource
    private static boolean needsDownload(OfferBean offer) {
        long status;
        // Types 1 and 2 and IGE offers use DownloadManager; an IGE video type of 1 selects the
        // offline url. Any type other than 1 to 4 reports no status, so it is never skipped here.
        if (offer.getOfferType() == 1 || offer.getOfferType() == 2
                || (offer.getOfferType() == 3 && offer.getIgeVideoType() == 1)) {
            if (offer.getIgeVideoType() == 1) {
                status = DownloadManager.getInstance().getStatus(offer.getIgeOfflineUrl());
            } else {
                status = DownloadManager.getInstance().getStatus(offer.getResourceUrl());
            }
        } else if (offer.getOfferType() == 4) {
            // play icon offers go through the zip downloader
            status = ZipDownloader.getInstance().getStatus(offer.getResourceUrl());
        } else {
            status = DownloadManager.STATUS_NONE;
        }

        return status != DownloadManager.STATUS_NONE;
    }

    /**
     * Lead videos are tracked by LeadVideoDownloader under their offline url, which is the url
     * downloadLeadVideo queues.
     */
    private static boolean needsLeadVideoDownload(OfferBean offer) {
        long status = LeadVideoDownloader.getInstance().getStatus(offer.getIge_leadvideo_offline_url());

        return status != DownloadManager.STATUS_NONE;
    }


    /**
     * Only types 1, 2, 4 and IGE offers of video type 1 get a source; for any other offer
     * sourceUri stays null and nothing is queued.
     */
    protected static void downloadOffer(final Context context, OfferBean offer,
                                        OfferEventListener offerEventListener) {
        Uri sourceUri = null;

        if (offer.getOfferType() == 1 || offer.getOfferType() == 2 || offer.getOfferType() == 4 || (offer.getOfferType() == 3 && offer.getIgeVideoType() == 1)) {
            String resourceUrl = "";
            if (offer.getIgeVideoType() == 1) {

                resourceUrl = offer.getIgeOfflineUrl();
            } else {

                resourceUrl = offer.getResourceUrl();
            }

            // Only http(s) urls are queued; other schemes and empty urls are dropped.
            if (TextUtils.isEmpty(resourceUrl) || !resourceUrl.startsWith("http")) {
                return;
            }

            resourceUrl = resourceUrl.replaceAll(" ", "%20");

            sourceUri = Uri.parse(resourceUrl);
        }


        // The path depends on the offer type: data.zip for type 1, video.mp4 for 2, 3 and 4, and
        // an empty string for other types.
        String localpath = getOfferPath(context, offer, offer.getOfferType());

        if (TextUtils.isEmpty(localpath)) {
            return;
        }

        final Uri destinationUri = Uri.parse(localpath);

        if (sourceUri != null) {

            DownloadTask downloadTask = buildDownloadTask(context, sourceUri,
                    destinationUri, offer,
                    offerEventListener);


            // Type 4 goes to ZipDownloader, matching the status lookup in needsDownload;
            // everything else goes to DownloadManager.
            if (offer.getOfferType() == 4) {
                ZipDownloader.getInstance().enqueue(downloadTask);
            } else {
                DownloadManager.getInstance().enqueue(downloadTask);
            }

        }

    }


    /**
     * Builds a NORMAL priority task whose callbacks follow cacheOfferPlayIcon's, except that no
     * re-prepare follows and a cancelled failure leaves the partial file in place.
     */
    private static DownloadTask buildDownloadTask(final Context context, Uri sourceUri, Uri destinationUri,
                                                  OfferBean offer, final OfferEventListener offerEventListener) {

        return new DownloadTask(sourceUri).setRetryPolicy(new DefaultRetryPolicy())
                .setData(offer).setDestinationUri(destinationUri)
                .setPriority(DownloadTask.DownloadPriority.NORMAL)
                .setDownloadListener(new DownloadListener() {

                    @Override
                    public void onComplete(DownloadTask task) {

                        //更新资源状态 事件上传
                        OfferBean offerBean = (OfferBean) task.getData();
                        if (offerBean == null) {

                            return;
                        }
                        String filePath = task.getDestinationUri().toString();
                        boolean isSuc = true;
                        String md5 = offerBean.getMdfive();
                        // A failed MD5 deletes the file at once; the status written below still
                        // follows md5Ok and isSuc.
                        boolean md5Ok = Md5Utils.verifyMd5(filePath, md5);
                        if (!md5Ok) {

                            StorageUtils.deleteFile(filePath);
                        }
                        // A zip is unzipped only after a good MD5; an .mp4 counts as fine; any
                        // other file name fails. Example: data.zip verified and unzipped gives
                        // status 0 and true to the listener.
                        if (task.getDestinationUri().toString().endsWith(".zip") && md5Ok) {


                            File zipFile = new File(task.getDestinationUri().toString());

                            if (zipFile != null) {
                                isSuc = ZipUtils.unzip(zipFile, null);
                                if (!isSuc) {
                                    StorageUtils.deleteFile(filePath);
                                }
                            } else {
                                isSuc = false;
                            }


                        } else if (task.getDestinationUri().toString().endsWith(".mp4")) {
                            isSuc = true;
                        } else {
                            isSuc = false;
                        }
                        // The record is rebuilt from the offer, so its paths and version match
                        // what isOfferCached later compares.
                        CachedOffer cache = buildCacheRecord(context, offerBean);

                        if (md5Ok && isSuc) {
                            cache.setStatusDownload(0);
                            DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cache, 0);
                        } else {

                            cache.setStatusDownload(4);
                            DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cache, 4);
                        }

                        if (offerEventListener != null) {
                            offerEventListener.onResourceCached(offerBean.getCampaignid(), cache, isSuc && md5Ok);
                        }


                    }

                    @Override
                    public void onFailed(DownloadTask task, int statusCode, String errorMessage) {
                        // Cancelled tasks, such as those dropped by prepareOffers when the
                        // placement changes, write nothing and keep their SmartOffer state.
                        if (statusCode != DownloadManager.ERROR_CANCELLED) {
                            OfferBean offerBean = (OfferBean) task.getData();
                            if (offerBean == null) {
                                return;
                            }

                            CachedOffer cache = buildCacheRecord(context, offerBean);
                            cache.setStatusDownload(1);
                            DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cache, 1);
                            if (offerEventListener != null) {
                                offerEventListener.onResourceFailed(offerBean.getCampaignid(), cache);
                            }


                        }
                    }


                    @Override
                    public void onProgress(DownloadTask task,
                                           long length, long currentSize,
                                           int status) {
                        if (status < 3 || status > 98) {
                            try {

                                task.getSourceUri().toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }

                });

    }

    /**
     * prepare offer resources to Store.
     *
     * @param offerList
     */
    public static void prepareOffers(AdSdkManager adSdkManager, Context context, List<OfferBean> offerList,
                                     String placementId, boolean changePlacement, OfferEventListener offerEventListener) {

        // Offers are taken in list order until their summed app sizes pass the budget of offer
        // cache size plus reserved size, with defaults "30" and "0". Example: sizes 12, 10 and 9
        // against 30 add up to 12, 22, then 31, so only the first two are queued. Both config
        // values must parse as numbers or parseDouble throws.
        ArrayList<OfferBean> offerBeanList = new ArrayList<>();
        if (offerList == null || offerList.size() == 0) {

            return;
        }
        String dataStr = "30";
        if (adSdkManager.getConfig() != null && adSdkManager.getConfig().getOfferConfig() != null) {
            dataStr = adSdkManager.getConfig().getOfferConfig().getOfferCacheSize();
        }

        String wifiDataStr = "0";
        if (adSdkManager.getConfig() != null && adSdkManager.getConfig().getOfferConfig() != null) {
            wifiDataStr = adSdkManager.getConfig().getOfferConfig().getReservedCacheSize();
        }

        Double totalDownloadSize = CommonUtils.addDouble(Double.parseDouble(dataStr), Double.parseDouble(wifiDataStr));
        double downloadCurrentSize = 0;

        Iterator<OfferBean> it = offerList.iterator();

        while (it.hasNext()) {

            OfferBean offer = it.next();
            // The "INIT" placement bypasses the budget and takes every offer.
            if (TextUtils.equals(placementId, "INIT")) {
                offerBeanList.add(offer);
            } else {
                // An empty app size counts as 0, so such offers never use up the budget.
                downloadCurrentSize = CommonUtils.addDouble(downloadCurrentSize, Double.parseDouble(TextUtils.isEmpty(offer.getApp_size()) ? "0" : offer.getApp_size()));
                if (CommonUtils.compareDouble(downloadCurrentSize, totalDownloadSize) > 0) {
                    break;
                } else {
                    offerBeanList.add(offer);
                }

            }
        }
        // "INIT" also skips the cancel below, so the first caching does not stop downloads already
        // running.
        if (TextUtils.equals(placementId, "INIT"))
        {
            List<SmartOffer> smartOffers = wrapOffers(context, offerBeanList);
            HashMap<String, ArrayList<SmartOffer>> availableOffersTemp = new HashMap<>();
            availableOffersTemp.put(placementId, (ArrayList<SmartOffer>) smartOffers);
            cacheVideos(context, availableOffersTemp, offerEventListener);
            return;
        }

        // A placement change cancels all DownloadManager tasks so the new placement's videos get
        // the bandwidth; ZipDownloader, HtmlDownloader and LeadVideoDownloader tasks keep running.
        if (changePlacement) {


            DownloadManager.getInstance().cancelAll();
        }
        Iterator<OfferBean> it1 = offerBeanList.iterator();

        while (it1.hasNext()) {

            OfferBean offer = it1.next();

        }

        // The wrapped offers go only into a temporary map; the SmartOffers held in availableOffers
        // are updated later by the listener, which matches by campaign id.
        List<SmartOffer> smartOffers = wrapOffers(context, offerBeanList);
        HashMap<String, ArrayList<SmartOffer>> availableOffersTemp = new HashMap<>();
        availableOffersTemp.put(placementId, (ArrayList<SmartOffer>) smartOffers);
        cacheVideos(context, availableOffersTemp, offerEventListener);


    }

    /**
     * map offerBean->SmartOffer
     *
     * @param context
     * @param offerList
     * @return
     */
    public static List<SmartOffer> wrapOffers(Context context, List<OfferBean> offerList) {
        // Each offer gets its stored cache record, its campaign id as name (used for listener and
        // ready lookups), the IGE video type as index, and AVAILABLE or NOT_AVAILABLE from
        // isOfferCached. A null list gives an empty list.
        List<SmartOffer> smartOffers = new ArrayList<>();
        for (int i = 0; offerList != null && i < offerList.size(); i++) {

            OfferBean offerBean = offerList.get(i);

            SmartOffer smartOffer = new SmartOffer(AdSdkManager.getInstance()
                    .getCacheDays());
            // One database lookup per offer, so this call runs on the load threads rather than the
            // main thread.
            CachedOffer cacheOffer = DataBaseStorage.getInstance(context).getCacheResouceByOffer(offerBean);
            smartOffer.name = offerBean.getCampaignid();
            smartOffer.setIndex(offerBean.getIgeVideoType());

            smartOffer.setOffer(offerBean);
            smartOffer.setCacheResource(cacheOffer);
            smartOffer.setState(isOfferCached(smartOffer.getOffer(),
                    smartOffer.getCacheResource())
                    ? SmartOffer.State.AVAILABLE
                    : SmartOffer.State.NOT_AVAILABLE);

            smartOffers.add(smartOffer);
        }

        return smartOffers;
    }


    /**
     * Reports and returns whether a rewarded offer is ready for the placement.
     *
     * @param placementId
     * @return
     */
    public boolean isRewardedAvailable(String placementId, Context context, int sdkCount) {
        // Returns true only while a ready offer exists and the time stored by the load task is
        // still in the future. That time is the load time plus the refresh interval in seconds
        // times 1000. Example: interval 600 and load at T give T+600000 ms; a check at T+300000
        // returns true, one at T+700000 returns false and reports "3". No ready offer reports "2".
        boolean result = false;//other 0
        String uuid = AdUtils.getUuid(context, 0);
        if (readyOffers != null && readyOffers.get(placementId) != null) {

            // frequency of show
            long nextShowTime = AdSdkManager.getInstance()
                    .getLastShowTime(placementId);

            if (nextShowTime < System.currentTimeMillis()) {
                AdSdkManager.getInstance().trackPlacementEvent(placementId, uuid, "isavailable", 16, "0", "3", sdkCount);
            } else {
                AdSdkManager.getInstance().trackPlacementEvent(placementId, uuid, "isavailable", 16, "1", "0", sdkCount);
                result = true;
            }

        } else {

            AdSdkManager.getInstance().trackPlacementEvent(placementId, uuid, "isavailable", 16, "0", "2", sdkCount);
        }

        return result;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own code: no map 5,
     * no ready offer 2, no bean 1, expired 4, no H5 url 5, H5 not cached 3, video not cached 2,
     * offers not loaded 5. Fail events are sent only with a uuid; the success event is sent either
     * way.
     */
    public boolean checkPlayIconAvailable(String placementId, String uuid, int sdkCount) {
        if (readyOffers == null) {

            if (!TextUtils.isEmpty(uuid)) {

                EventTracker.getInstance(activity).trackIbImpFail(placementId, uuid, 5);

                AdSdkManager.getInstance().trackPlacementEvent(placementId, uuid, "isavailable", 16, "0", "5", sdkCount);

            }
            return false;
        }

        if (readyOffers.get(placementId) == null) {

            if (!TextUtils.isEmpty(uuid)) {

                EventTracker.getInstance(activity).trackIbImpFail(placementId, uuid, 2);
                AdSdkManager.getInstance().trackPlacementEvent(placementId, uuid, "isavailable", 16, "0", "2", sdkCount);


            }
            return false;
        }


        // A ready offer without a bean fails with code 1 and falls through to the false at the
        // end.
        if (readyOffers.get(placementId).getOffer() == null) {

            if (!TextUtils.isEmpty(uuid)) {

                EventTracker.getInstance(activity).trackIbImpFail(placementId, uuid, 1);


                AdSdkManager.getInstance().trackPlacementEvent(placementId, uuid, "isavailable", 16, "0", "1", sdkCount);
            }
        } else {

            long nextShowTime = AdSdkManager.getInstance()
                    .getLastShowTime(placementId);


            // Stored times in the past mean the load is stale, reported as code 4.
            if (nextShowTime < System.currentTimeMillis()) {


                if (!TextUtils.isEmpty(uuid)) {

                    EventTracker.getInstance(activity).trackIbImpFail(placementId, uuid, 4);
                    AdSdkManager.getInstance().trackPlacementEvent(placementId, uuid, "isavailable", 16, "0", "4", sdkCount);
                }

            } else {


                String playicon_url = readyOffers.get(placementId).getOffer().getPlayicon_h5();
                if (TextUtils.isEmpty(playicon_url)) {

                    if (!TextUtils.isEmpty(uuid)) {

                        EventTracker.getInstance(activity).trackIbImpFail(placementId, uuid, 5);

                        AdSdkManager.getInstance().trackPlacementEvent(placementId, uuid, "isavailable", 16, "0", "5", sdkCount);

                    }
                } else {
                    // check play icon H5 cached
                    OfferBean offer = readyOffers.get(placementId).getOffer();


                    if (offer != null && !isPlayIconH5Cached(activity, offer.getPlayicon_h5(),
                            offer.getPlayicon_md5(), offer.getPlayicon_version())) {


                        if (!TextUtils.isEmpty(uuid)) {

                            EventTracker.getInstance(activity).trackIbImpFail(placementId, uuid, 3);
                            AdSdkManager.getInstance().trackPlacementEvent(placementId, uuid, "isavailable", 16, "0", "3", sdkCount);
                        }
                    } else if (offer != null && !readyOffers.get(placementId).isCached()
                            && offer != null && !isPlayIconVideoCached(activity, offer.getCampaignid(), offer.getCreativeid(), offer.getVersion())) {

                        if (!TextUtils.isEmpty(uuid)) {

                            EventTracker.getInstance(activity).trackIbImpFail(placementId, uuid, 2);
                            AdSdkManager.getInstance().trackPlacementEvent(placementId, uuid, "isavailable", 16, "0", "2", sdkCount);

                        }
                    } else if (offersLoaded != true) {

                        // The view is built at most once until PlayIconLoadTask opens
                        // playIconReady again; the call still returns false with code 5.
                        if (playIconReady) {
                            playIconReady = false;
                            AdSdkManager.getInstance().createPlayIconView(placementId, readyOffers.get(placementId));
                        }

                        if (!TextUtils.isEmpty(uuid)) {

                            EventTracker.getInstance(activity).trackIbImpFail(placementId, uuid, 5);
                            AdSdkManager.getInstance().trackPlacementEvent(placementId, uuid, "isavailable", 16, "0", "5", sdkCount);

                        }
                    } else {

                        AdSdkManager.getInstance().trackPlacementEvent(placementId, uuid, "isavailable", 16, "1", "0", sdkCount);

                        return true;
                    }

                }
            }
        }

        return false;
    }


    /**
     * @param placementId
     * @param uuid
     * @return
     */
    public boolean checkWallAvailable(String placementId, String uuid, int sdkCount) {


        // A placement needs a theme before offers are checked; a missing theme map or theme both
        // report code 1.
        if (AdSdkManager.getInstance().placementThemes == null) {

            if (!TextUtils.isEmpty(uuid)) {

                EventTracker.getInstance(activity).trackAppwallShowFail(placementId, uuid, 1);

                AdSdkManager.getInstance().trackPlacementEvent(placementId, uuid, "isavailable", 16, "0", "1", sdkCount);


            }
            return false;
        }

        if (AdSdkManager.getInstance().placementThemes.get(placementId) == null) {

            if (!TextUtils.isEmpty(uuid)) {

                EventTracker.getInstance(activity).trackAppwallShowFail(placementId, uuid, 1);

                AdSdkManager.getInstance().trackPlacementEvent(placementId, uuid, "isavailable", 16, "0", "1", sdkCount);


            }
            return false;

        }


        // An empty or missing offer list reports code 2, which takes precedence over the time
        // check.
        if (availableOffers == null || availableOffers.get(placementId) == null || availableOffers
                .get(placementId).size() <= 0) {
            if (!TextUtils.isEmpty(uuid)) {

                EventTracker.getInstance(activity).trackAppwallShowFail(placementId, uuid, 2);
                AdSdkManager.getInstance().trackPlacementEvent(placementId, uuid, "isavailable", 16, "0", "2", sdkCount);


            }
            return false;
        } else {

            long nextShowTime = AdSdkManager.getInstance()
                    .getLastShowTime(placementId);


            // Same time rule as the other checks: the wall is available only before the refresh
            // expiry set by the last load, otherwise code 3.
            if (nextShowTime < System.currentTimeMillis()) {


                if (!TextUtils.isEmpty(uuid)) {

                    EventTracker.getInstance(activity).trackAppwallShowFail(placementId, uuid, 3);
                    AdSdkManager.getInstance().trackPlacementEvent(placementId, uuid, "isavailable", 16, "0", "3", sdkCount);


                }

            } else {


                AdSdkManager.getInstance().trackPlacementEvent(placementId, uuid, "isavailable", 16, "1", "0", sdkCount);

                return true;
            }
        }


        return false;
    }


    /**
     * Resumes caching on wifi, pauses all downloads otherwise.
     */
    @Override
    public void onNetworkChanged(boolean isConnected) {
        // On wifi every placement's videos, including "INIT", are queued again through
        // cacheVideos. Any other connected type or a disconnect pauses HtmlDownloader,
        // ZipDownloader and DownloadManager; LeadVideoDownloader is not paused here.
        if (isConnected == true) {

            String type = EnvironmentInfo.getNetworkType(activity);

            if (TextUtils.equals(type, "wifi")) {
                cacheVideos(activity, availableOffers, offerEventListener);
            } else {
                htmlDownloader.pauseAll();
                zipDownloader.pauseAll();
                videoDownloader.pauseAll();
            }
        } else {
            htmlDownloader.pauseAll();
            zipDownloader.pauseAll();
            videoDownloader.pauseAll();
        }

    }

    /**
     * Maps the type to the file under the offer's cache directory: 1 gives data.zip; 2, 3, 4 and 5
     * give video.mp4. An unknown type or an empty directory gives an empty string, which callers
     * treat as "do not download".
     */
    public static String getOfferPath(Context context, OfferBean offer, int creativeType) {
        String localCachePath = "";
        String cacheDir = getOfferCacheDir(context, offer, creativeType);
        if (TextUtils.isEmpty(cacheDir)) {
            return localCachePath;
        }
        if (creativeType == 2) {
            localCachePath = cacheDir + "/video.mp4";
        } else if (creativeType == 3) {
            localCachePath = cacheDir
                    + "/video.mp4";
        } else if (creativeType == 1) {
            localCachePath = cacheDir
                    + "/data.zip";
        } else if (creativeType == 4) {
            localCachePath = cacheDir
                    + "/video.mp4";
        } else if (creativeType == 5) {//Head video
            localCachePath = cacheDir
                    + "/video.mp4";
        }
        return localCachePath;
    }

    /**
     * Each type has its own base folder, and the offer folder is
     * <creativeId>_<campaignId>_<version>. Example: type 2 gives
     * localVideo/<creative>_<campaign>_<version>, so a new version gets a new folder.
     */
    private static String getOfferCacheDir(Context context, OfferBean offer, int creativeType) {

        String localCachePath = "";
        String parentDir = "";
        if (creativeType == 2) {
            parentDir = StorageUtils.getFilesPath(context,
                    "localVideo");
            localCachePath = parentDir + "/" + offer.getCreativeid() + "_"
                    + offer.getCampaignid() + "_" + offer.getVersion();
        } else if (creativeType == 3) {
            parentDir = StorageUtils.getFilesPath(context,
                    "localIGEVideo");
            localCachePath = parentDir + "/" + offer.getCreativeid() + "_"
                    + offer.getCampaignid() + "_" + offer.getVersion();
        } else if (creativeType == 5) {//Head video
            parentDir = StorageUtils.getFilesPath(context,
                    "localIGEHeadVideo");
            localCachePath = parentDir + "/" + offer.getCreativeid() + "_"
                    + offer.getCampaignid() + "_" + offer.getVersion();
            String lead_video_url = offer.getIge_leadvideo_offline_url();
            // Without a lead video url the folder keeps the plain name, still checked against the
            // base folder.
            if (lead_video_url == null || TextUtils.isEmpty(lead_video_url)) {
                return isInsideDir(parentDir, localCachePath) ? localCachePath : "";
            }
            // The name part runs from after the url's last slash to the first ".mp4". Example:
            // ".../x/abc123.mp4" appends "_abc123". The url must contain ".mp4" after its last
            // slash, or substring throws.
            int startIndex = lead_video_url.lastIndexOf("/") + 1;
            int endIndex = lead_video_url.indexOf(".mp4");

            String video_name_md5 = lead_video_url.substring(startIndex, endIndex);
            localCachePath = localCachePath + "_" + video_name_md5;
        } else if (creativeType == 1) {
            parentDir = StorageUtils.getFilesPath(context,
                    "localZip");
            localCachePath = parentDir + "/" + offer.getCreativeid() + "_"
                    + offer.getCampaignid() + "_" + offer.getVersion();
        } else if (creativeType == 4) {
            parentDir = StorageUtils.getFilesPath(context,
                    "localPlayIconVideo");
            localCachePath = parentDir + "/" + offer.getCreativeid() + "_"
                    + offer.getCampaignid() + "_" + offer.getVersion();
        }

        // Ids that would resolve outside the base folder, for example through "..", give an empty
        // path.
        if (!TextUtils.isEmpty(localCachePath) && !isInsideDir(parentDir, localCachePath)) {
            return "";
        }
        return localCachePath;
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. The separator
     * is added so a sibling such as /a/bc is not taken as inside /a/b. The base folder itself
     * counts as outside, and any IOException gives false.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * The file name from the url is appended directly to the folder path, the same way
     * isPlayIconH5Cached builds it, so the two agree; a name outside the folder gives an empty
     * string.
     */
    public static String getPlayIconH5Path(Context context, String h5Url) {
        String cacheDir = StorageUtils.getFilesPath(context,
                "localPlayIconH5");
        String fileName = CoverPreloadTask.getUrlName(h5Url);
        String localPath = cacheDir + fileName;

        return isInsideDir(cacheDir, localPath) ? localPath : "";
    }

    /**
     * Built like the play icon H5 path but in its own folder; an empty result stops
     * downloadCoinH5.
     */
    private static String getCoinH5Path(Context context, String url) {
        String cacheDir = StorageUtils.getFilesPath(context,
                "localCoinH5");
        String fileName = CoverPreloadTask.getUrlName(url);
        String localPath = cacheDir + fileName;

        return isInsideDir(cacheDir, localPath) ? localPath : "";
    }


    /**
     * All three values are required. The file must exist, and the md5 saved for this version,
     * which downloadPlayIconH5 writes only after a good check, must equal the given one.
     */
    public boolean isPlayIconH5Cached(Context context, String h5Url, String h5Md5, String h5Version) {
        File file = null;
        if (TextUtils.isEmpty(h5Url) || TextUtils.isEmpty(h5Md5) || TextUtils.isEmpty(h5Version)) {

            return false;
        }
        String localPath = StorageUtils.getFilesPath(context,
                "localPlayIconH5");
        String fileName = CoverPreloadTask.getUrlName(h5Url);
        localPath = localPath + fileName;

        file = new File(localPath);

        return (file != null && file.exists() && TextUtils.equals(h5Md5, AdUtils.getPlayIconMd5(context, h5Version)));
    }

    /**
     * Builds the same path as getOfferPath for type 4 and checks only that the file exists, not
     * its MD5 or database status.
     */
    public static boolean isPlayIconVideoCached(Context context, String campaignId, String creativeId, String version) {

        File file = null;
        if (TextUtils.isEmpty(campaignId) || TextUtils.isEmpty(creativeId) || TextUtils.isEmpty(version)) {

            return false;
        }
        String playIconVideoDir = StorageUtils.getFilesPath(context, "localPlayIconVideo");

        playIconVideoDir += "/" + creativeId + "_" + campaignId + "_" + version;

        String playIconVideoPath = playIconVideoDir + "/video.mp4";

        file = new File(playIconVideoPath);

        return (file != null && file.exists());
    }


    /**
     * Each card gets its own folder, which lets cacheEndcards remove the unzipped data folder
     * beside the zip.
     */
    private static String getEndcardPath(Context context, String endcardId) {
        String cacheDir = StorageUtils.getFilesPath(context,
                "localEndcard");
        String localPath = cacheDir + "/" + endcardId + "/data.zip";
        return isInsideDir(cacheDir, localPath) ? localPath : "";
    }

    /**
     * The icon choice must stay in step with cacheCovers and downloadCover, or the existence check
     * and the download would use different files.
     */
    private static String getCoverPath(Context context, OfferBean offer) {
        String icon = "";
        if (offer.getOfferType() == 3 && offer.getIgeVideoType() == 1) {//IGE
            icon = offer.getIgeVideoCoverUrl();
        } else {
            icon = offer.getWallIcon();
        }
        String cacheDir = StorageUtils.getFilesPath(context,
                "local_cover");
        String fileName = CoverPreloadTask.getUrlName(icon);
        String localPath = cacheDir + File.separator + fileName;
        return isInsideDir(cacheDir, localPath) ? localPath : "";
    }

    /**
     * Downloads the play icon H5 at HIGH priority through HtmlDownloader. A failure deletes the
     * partial file without touching the database or the maps.
     */
    private static void downloadPlayIconH5(final Context context, final String placementId, OfferBean offer) {
        String h5Url = offer.getPlayicon_h5();

        Uri sourceUri = Uri.parse(h5Url);
        if (sourceUri != null) {

            String localPath = getPlayIconH5Path(context, h5Url);
            if (TextUtils.isEmpty(localPath)) {
                return;
            }

            final Uri destinationUri = Uri.parse(localPath);


            if (destinationUri != null) {


                DownloadTask downloadTask = new DownloadTask(sourceUri)
                        .setRetryPolicy(new DefaultRetryPolicy()).setData(offer).setDestinationUri(destinationUri).setPriority(DownloadTask.DownloadPriority.HIGH)
                        .setDownloadListener(new DownloadListener() {


                            @Override
                            public void onFailed(DownloadTask task, int statusCode, String errorMessage) {

                                OfferBean offerBean = (OfferBean) task.getData();

                                if (offerBean == null) {
                                    return;
                                }
                                StorageUtils.deleteFile(task.getDestinationUri().toString());

                            }

                            @Override
                            public void onProgress(DownloadTask task, long totalSize, long completedSize, int currentProgress) {

                                if (currentProgress < 3 || currentProgress > 98) {
                                    try {

                                        task.getSourceUri().toString();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }


                            }

                            @Override
                            public void onComplete(DownloadTask task) {

                                OfferBean offerBean = (OfferBean) task.getData();

                                if (offerBean == null) {
                                    return;
                                }

                                String filePath = task.getDestinationUri().toString();
                                // The play icon md5 is the checksum here, not the offer's resource
                                // MD5.
                                boolean md5ok = Md5Utils.verifyMd5(filePath, offerBean.getPlayicon_md5());
                                if (!md5ok) {

                                    StorageUtils.deleteFile(filePath);
                                }

                                if (md5ok) {

                                    // Saving the md5 under the version is what makes
                                    // cachePlayIcons and isPlayIconH5Cached treat the file as
                                    // cached afterwards.
                                    AdUtils.savePlayIconMd5(context, offerBean.getPlayicon_version(), offerBean.getPlayicon_md5());

                                    // The view is built only when the video file is also present;
                                    // otherwise the video path builds it later through
                                    // onResourceCached.
                                    if (OfferManager.isPlayIconVideoCached(context, offerBean.getCampaignid(), offerBean.getCreativeid(), offerBean.getVersion())
                                            ) {//video ready

                                        ArrayList<OfferBean> offerBeans = new ArrayList<>();
                                        offerBeans.add(offerBean);

                                        // Re-wrapped so the check and the view get the current database
                                        // record. playIconReady is read here but not cleared.
                                        List<SmartOffer> tempSmartOffers = OfferManager.wrapOffers(context, offerBeans);
                                        SmartOffer handledSmartOffer = tempSmartOffers.get(0);
                                        if (handledSmartOffer.isCached() && playIconReady) {

                                            AdSdkManager.getInstance().createPlayIconView(placementId, handledSmartOffer);
                                        }


                                    }
                                }
                            }

                        });

                HtmlDownloader.getInstance().enqueue(downloadTask);
            }
        }
    }

    /**
     * Downloads a coin H5 package at HIGH priority through HtmlDownloader, carrying the
     * AdTypeConfig as task data so completion can read its md5 and type id.
     */
    private static void downloadCoinH5(final Context context, final AdTypeConfig item, String url, final String md5) {
        Uri sourceUri = Uri.parse(url);
        if (sourceUri != null) {

            String localPath = getCoinH5Path(context, url);
            if (TextUtils.isEmpty(localPath)) {
                return;
            }

            final Uri destinationUri = Uri.parse(localPath);

            if (destinationUri != null) {

                DownloadTask downloadTask = new DownloadTask(sourceUri)
                        .setRetryPolicy(new DefaultRetryPolicy()).setData(item).setDestinationUri(destinationUri).setPriority(DownloadTask.DownloadPriority.HIGH)
                        .setDownloadListener(new DownloadListener() {

                            @Override
                            public void onFailed(DownloadTask task, int statusCode, String errorMessage) {
                                AdTypeConfig item = (AdTypeConfig) task.getData();
                                if (item == null) {
                                    return;
                                }
                                StorageUtils.deleteFile(task.getDestinationUri().toString());
                            }

                            @Override
                            public void onProgress(DownloadTask task, long totalSize, long completedSize, int currentProgress) {
                                if (currentProgress < 3 || currentProgress > 98) {
                                    try {
                                        task.getSourceUri().toString();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onComplete(DownloadTask task) {
                                AdTypeConfig item = (AdTypeConfig) task.getData();

                                if (item == null) {
                                    return;
                                }


                                String filePath = task.getDestinationUri().toString();
                                boolean isSuc = true;
                                // The md5 is read from the config object on completion rather than
                                // from the md5 argument; the callers pass the same config's md5.
                                boolean md5ok = Md5Utils.verifyMd5(filePath, item.getCoinH5Md5());
                                if (!md5ok) {

                                    StorageUtils.deleteFile(filePath);
                                }
                                //解压 zip包
                                if (task.getDestinationUri().toString().endsWith(".zip") && md5ok) {
                                    File zipFile = new File(task.getDestinationUri().toString());

                                    if (zipFile != null) {
                                        isSuc = ZipUtils.unzip(zipFile, null);
                                        if (!isSuc) {
                                            StorageUtils.deleteFile(filePath);
                                        }
                                    } else {
                                        isSuc = false;
                                    }


                                }

                                // The md5 is saved under the type id whenever the file verifies,
                                // whether or not the unzip succeeded.
                                if (md5ok) {

                                    AdUtils.saveCoinH5Md5(context, "" + item.getTypeId(), item.getCoinH5Md5());


                                }


                            }
                        });

                HtmlDownloader.getInstance().enqueue(downloadTask);
            }
        }
    }


    /**
     * Returns without queueing when the lead video path is empty or the file is already present;
     * cacheLeadVideos has already skipped verified files.
     */
    private static void downloadLeadVideo(final Context context, final OfferBean offer) {
        String leadVideoUrl = offer.getIge_leadvideo_offline_url();

        Uri sourceUri = Uri.parse(leadVideoUrl);
        if (sourceUri != null) {

            String leadVideoPath = getOfferPath(context, offer, 5);

            File file = null;
            try {
                file = new File(leadVideoPath);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(leadVideoPath) || (file != null && file.exists())) {
                return;
            }

            final Uri destinationUri = Uri.parse(leadVideoPath);
            if (destinationUri != null) {

                DownloadTask downloadTask = new DownloadTask(sourceUri)
                        .setRetryPolicy(new DefaultRetryPolicy()).setData(offer).setDestinationUri(destinationUri).setPriority(DownloadTask.DownloadPriority.HIGH)
                        .setDownloadListener(new DownloadListener() {

                            @Override
                            public void onComplete(DownloadTask task) {

                                //更新资源状态 事件上传
                                OfferBean offerBean = (OfferBean) task.getData();
                                if (offerBean == null) {

                                    return;
                                }
                                String filePath = task.getDestinationUri().toString();
                                boolean md5ok = Md5Utils.verifyMd5(filePath, offerBean.getIge_leadvideo_md5());


                                // One record holds both the main and lead video statuses, and both
                                // fields are set to the same value.
                                CachedOffer cache = buildCacheRecord(context, offerBean);

                                //md5 is ok
                                if (md5ok) {
                                    cache.setStatusDownloadLeadVideo(0);
                                    cache.setStatusDownload(0);
                                    DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cache, 0);
                                } else {
                                    cache.setStatusDownload(4);
                                    cache.setStatusDownloadLeadVideo(4);

                                    DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cache, 4);
                                    StorageUtils.deleteFile(filePath);
                                }


                                boolean isSuc = true;
                                // The unzip result is not written anywhere; the status stored
                                // above depends only on the MD5.
                                if (task.getDestinationUri().toString().endsWith(".zip") && md5ok) {


                                    File zipFile = new File(task.getDestinationUri().toString());

                                    if (zipFile != null) {
                                        isSuc = ZipUtils.unzip(zipFile, null);
                                        if (!isSuc) {
                                            StorageUtils.deleteFile(filePath);
                                        }
                                    } else {
                                        isSuc = false;
                                    }
                                }


                            }

                            @Override
                            public void onFailed(DownloadTask task, int statusCode, String errorMessage) {
                                OfferBean offerBean = (OfferBean) task.getData();


                                // Every failure, cancellations included, stores status 1 and
                                // deletes the partial file.
                                if (offerBean != null) {
                                    CachedOffer cache = buildCacheRecord(context, offerBean);
                                    cache.setStatusDownload(1);
                                    cache.setStatusDownloadLeadVideo(1);
                                    DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cache, 1);
                                    StorageUtils.deleteFile(task.getDestinationUri().toString());
                                }

                            }

                            @Override
                            public void onProgress(DownloadTask task, long totalSize, long completedSize, int currentProgress) {
                                if (currentProgress < 3 || currentProgress > 98) {
                                    try {

                                        task.getSourceUri().toString();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                        });


                LeadVideoDownloader.getInstance().enqueue(downloadTask);

            }
        }
    }


    /**
     * Downloads an end card zip at HIGH priority through HtmlDownloader. An existing zip returns
     * early; cacheEndcards deletes stale ones before calling this.
     */
    private static void downloadEndcard(final Context context, OfferBean offer) {
        final String endcardId = offer.getEndcardId();
        offer.getEndcardMd5();

        Uri sourceUri = Uri.parse(offer.getEndcardUrl());
        if (sourceUri != null) {
            final String localPath = getEndcardPath(context, endcardId);
            File file = null;
            try {
                file = new File(localPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty path means the end card id would leave the card folder.
            if (TextUtils.isEmpty(localPath) || (file != null && file.exists())) {
                return;
            }

            final Uri destinationUri = Uri.parse(localPath);

            if (destinationUri != null) {

                DownloadTask downloadTask = new DownloadTask(sourceUri)
                        .setRetryPolicy(new DefaultRetryPolicy()).setData(offer).setDestinationUri(destinationUri).setPriority(DownloadTask.DownloadPriority.HIGH)
                        .setDownloadListener(new DownloadListener() {

                            @Override
                            public void onComplete(DownloadTask task) {

                                //更新资源状态 事件上传
                                OfferBean offerBean = (OfferBean) task.getData();
                                if (offerBean == null) {

                                    return;
                                }
                                String filePath = task.getDestinationUri().toString();
                                String md5 = offerBean.getEndcardMd5();
                                boolean md5ok = Md5Utils.verifyMd5(filePath, md5);
                                if (!md5ok) {

                                    StorageUtils.deleteFile(filePath);
                                }
                                // isSuc starts false, so only a zip that verifies and unzips
                                // records its md5; any other file name never counts as cached.
                                boolean isSuc = false;
                                if (task.getDestinationUri().toString().endsWith(".zip") && md5ok) {


                                    File zipFile = new File(task.getDestinationUri().toString());

                                    if (zipFile != null) {
                                        isSuc = ZipUtils.unzip(zipFile, null);
                                        if (!isSuc) {
                                            StorageUtils.deleteFile(filePath);
                                        }
                                    } else {
                                        isSuc = false;
                                    }

                                }

                                // The saved md5 is what cacheEndcards compares on the next run.
                                if (md5ok && isSuc) {
                                    AdUtils.saveEndcardMd5(context, endcardId, md5);
                                }
                            }

                            @Override
                            public void onFailed(DownloadTask task, int statusCode, String errorMessage) {
                                OfferBean offerBean = (OfferBean) task.getData();

                                if (offerBean == null) {
                                    return;
                                }
                                // A failed download removes its partial file so the existence
                                // check in cacheEndcards does not accept it.
                                StorageUtils.deleteFile(task.getDestinationUri().toString());

                            }

                            @Override
                            public void onProgress(DownloadTask task, long totalSize, long completedSize, int currentProgress) {
                                if (currentProgress < 3 || currentProgress > 98) {
                                    try {

                                        task.getSourceUri().toString();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        });


                HtmlDownloader.getInstance().enqueue(downloadTask);

            }
        }
    }

    /**
     * Downloads a cover at HIGH priority through HtmlDownloader. Its completion records the path
     * and times but checks no MD5.
     */
    private static void downloadCover(final Context context, OfferBean offer) {
        String icon = "";
        if (offer.getOfferType() == 3 && offer.getIgeVideoType() == 1) {//IGE
            icon = offer.getIgeVideoCoverUrl();
        } else {
            icon = offer.getWallIcon();
        }
        Uri sourceUri = Uri.parse(icon);
        if (sourceUri != null) {
            String coverPath = getCoverPath(context, offer);
            if (TextUtils.isEmpty(coverPath)) {
                return;
            }
            final Uri destinationUri = Uri.parse(coverPath);
            if (destinationUri != null) {
                DownloadTask downloadTask = new DownloadTask(sourceUri)
                        .setRetryPolicy(new DefaultRetryPolicy()).setData(offer).setDestinationUri(destinationUri).setPriority(DownloadTask.DownloadPriority.HIGH)
                        .setDownloadListener(new DownloadListener() {

                            @Override
                            public void onFailed(DownloadTask task, int statusCode, String errorMessage) {
                                OfferBean offerBean = (OfferBean) task.getData();

                                if (offerBean == null) {
                                    return;
                                }
                                StorageUtils.deleteFile(task.getDestinationUri().toString());

                            }

                            @Override
                            public void onProgress(DownloadTask task, long totalSize, long completedSize, int currentProgress) {
                                if (currentProgress < 3 || currentProgress > 98) {
                                    try {
                                        task.getSourceUri().toString();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                            @Override
                            public void onComplete(DownloadTask task) {
                                // The cover row gets the path plus identical create and update
                                // times in milliseconds, stored with kind 1.
                                String localPath = task.getDestinationUri().toString();
                                CacheStatus cacheStatus = new CacheStatus();
                                cacheStatus.setCoverPath(localPath);
                                cacheStatus.setCreateTime("" + System.currentTimeMillis());
                                cacheStatus.setUpdateTime("" + System.currentTimeMillis());
                                DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheStatus, 1);
                            }
                        });

                HtmlDownloader.getInstance().enqueue(downloadTask);
            }
        }
    }

    /**
     * The source url comes from the resource url for types 1, 2 and 4 and from the offline url for
     * type 3; other types get none. The lead video path is always computed, which is the path
     * cacheLeadVideos also checks.
     */
    private static CachedOffer buildCacheRecord(Context context,
                                                OfferBean offer) {
        CachedOffer cache = new CachedOffer();
        if (offer.getOfferType() == 2 || offer.getOfferType() == 1 || offer.getOfferType() == 4) {
            cache.setSrcUrl(offer.getResourceUrl());
        } else if (offer.getOfferType() == 3) {//IGE
            cache.setSrcUrl(offer.getIgeOfflineUrl());
        }
        // The update time is taken when the record is built, that is when the download callback
        // runs.
        cache.setStampUpdate(System.currentTimeMillis());
        cache
                .setCachePath(getOfferPath(context, offer,
                        offer.getOfferType()));
        cache.setVersion(offer.getVersion());

        cache.setCampaignid(offer.getCampaignid());
        cache.setCreativeid(offer.getCreativeid());
        cache.setOfferType(offer.getOfferType());
        cache.setApp_size(TextUtils.isEmpty(offer.getApp_size()) ? "0" : offer.getApp_size());
        cache.setIge_leadvideo_filesize(offer.getIge_leadvideo_filesize());
        cache.setLeadVideoPath(getOfferPath(context, offer, 5));

        return cache;
    }


    /**
     * Runs on its own thread from loadAll. It queues coin H5 packages for the app wall animations,
     * then fetches the initial offers, stores them, and caches their videos and lead videos under
     * "INIT".
     */
    class InitLoadTask implements Runnable {
        public InitLoadTask() {

        }

        @Override
        public void run() {
            DataBaseStorage.getInstance(activity).getCacheCoverBeans();

            // The SDK config must be loaded before this runs, since getConfig is used without a
            // null check.
            ArrayList<AdTypeConfig> adTypeConfigList = AdSdkManager.getInstance().getConfig().getAppWallAnimations();

            if (adTypeConfigList != null) {


                for (int i = 0; i < adTypeConfigList.size(); i++) {
                    AdTypeConfig adTypeConfig = adTypeConfigList.get(i);

                    String coinH5Url = adTypeConfig.getCoinH5Url();
                    String coinH5Md5 = adTypeConfig.getCoinH5Md5();


                    cacheCoinH5(activity, adTypeConfig, coinH5Url, coinH5Md5);


                }

            }


            // With no offers returned nothing more happens and no listener is told.
            final List<OfferBean> offerBeanList = AdSdkManager.getInstance().getAdOffers(activity, null);

            if (offerBeanList != null && offerBeanList.size() > 0) {


                workHandler.removeCallbacks(this);



                // Offers are stored before wrapping, so each wrapped SmartOffer can find its
                // cached record.
                DataBaseStorage.getInstance(activity)
                        .initOffers(offerBeanList, null);

                List<SmartOffer> smartOffers = wrapOffers(activity, offerBeanList);
                // "INIT" offers are matched by the listener but, as onResourceCached skips them,
                // never promoted to ready.
                availableOffers.put("INIT", (ArrayList<SmartOffer>) smartOffers);



                // The whole availableOffers map is passed, so videos of placements loaded earlier
                // are queued again if not cached or tracked.
                cacheVideos(activity, availableOffers, offerEventListener);
                cacheLeadVideos(activity, offerBeanList);


            }
        }
    }


    /**
     * Loads the offer list for a wall placement, marks it available, and caches coin H5s, covers,
     * end cards, lead videos and, within the size budget, videos.
     */
    class OfferLoadTask implements Runnable {
        private String placementId;

        public OfferLoadTask(String placementId) {
            this.placementId = placementId;
            // Set when the task is created, on the calling thread, so the play icon callbacks
            // re-prepare this placement even before the request returns.
            currentPlacement = placementId;
        }

        @Override
        public void run() {
            AdSdkManager adSdkManager = AdSdkManager.getInstance();
            long beginTime = System.currentTimeMillis();
            offerList = adSdkManager.requestAdOffers(activity, placementId, null);
            if (offerList != null && offerList.size() > 0) {


                workHandler.removeCallbacks(this);
                // The stored value is an expiry, not a show time: now plus the refresh interval in
                // seconds. Example: an interval of 300 stores now + 300000 ms, which the
                // availability checks compare with the clock.
                long expiryTime = System.currentTimeMillis()
                        + adSdkManager.getConfig().getOfferConfig().getRefreshInterval() * 1000;
                adSdkManager.setLastShowTime(placementId,
                        expiryTime);
                // The database is refreshed before wrapping, so wrapOffers reads the current cache
                // records.
                DataBaseStorage.getInstance(activity)
                        .refreshAvailableOffers(offerList, null);
                DataBaseStorage.getInstance(activity).insertOrUpdateAllCampaignIds(offerList);

                List<SmartOffer> smartOffers = wrapOffers(activity, offerList);

                // Replaces the placement's earlier list, so the listener now updates these new
                // SmartOffer objects.
                availableOffers.put(placementId,
                        (ArrayList<SmartOffer>) smartOffers);


                CountdownInfo placement = AdSdkManager.getInstance()
                        .getPlacement(placementId);

                String wallType = "1";
                if (placement != null) {
                    wallType = placement.getWallType();
                }

                ArrayList<SmartOffer> smartOffersIGE = new ArrayList<>();
                smartOffersIGE.clear();
                if (smartOffers != null && smartOffers.size() > 0) {
                    for (int i = 0; i < smartOffers.size(); i++) {
                        // The index holds the IGE video type that wrapOffers copied from the
                        // offer.
                        int videoType = smartOffers.get(i).getIndex();

                        if (smartOffers.get(i).getOffer().getOfferType() == 3
                                && videoType == 1
                                && TextUtils.equals(wallType, "5")) {
                            smartOffersIGE.add(smartOffers.get(i));
                        }
                    }
                    // wallOffers is replaced only when at least one IGE offer qualifies; otherwise
                    // an earlier entry for the placement stays.
                    if (smartOffersIGE.size() >= 1) {
                        wallOffers.put(placementId, smartOffersIGE);

                    }
                }


                // The wall is reported available as soon as offers arrive, before any resource is
                // cached.
                if (adWallListener != null) {
                    adWallListener.onAdWallAvailabilityChanged(placementId, true, null);
                }
                if (!adSdkManager.isAdAllowed(activity) && adSdkManager.getConfig() != null && adSdkManager.getConfig().getOfferConfig() != null) {
                    adSdkManager.getAdConfigByType(adSdkManager.getConfig().getOfferConfig().getAdType());
                }


                ArrayList<AdTypeConfig> adTypeConfigList = AdSdkManager.getInstance().getConfig().getAppWallAnimations();
                if (adTypeConfigList != null) {
                    for (AdTypeConfig adTypeConfig : adTypeConfigList) {

                        String coinH5Url = adTypeConfig.getCoinH5Url();
                        String coinH5Md5 = adTypeConfig.getCoinH5Md5();


                        cacheCoinH5(activity, adTypeConfig, coinH5Url, coinH5Md5);


                    }
                }

                cacheCovers(activity, offerList);
                cacheEndcards(activity, offerList);
                cacheLeadVideos(activity, offerList);
                // Passing true cancels all DownloadManager tasks before this placement's videos
                // are queued.
                prepareOffers(adSdkManager, activity, offerList, placementId, true, offerEventListener);

            } else {
                // An empty or failed request reports no fill for the placement.
                if (adWallListener != null) {
                    adWallListener.onAdWallAvailabilityChanged(placementId, false, ErrorBuilder.buildNoFillError(placementId));
                }
            }

        }

    }


    /**
     * Loads one rewarded offer (request kind 2), queues its cover, end card and video, and makes
     * it the placement's ready offer.
     */
    class BestOfferLoadTask implements Runnable {
        private String placementId;

        public BestOfferLoadTask(String placementId) {
            this.placementId = placementId;
        }

        @Override
        public void run() {
            AdSdkManager adSdkManager = AdSdkManager.getInstance();
            OfferBean tempOffer = adSdkManager.requestOffer(activity, placementId, 2, null);
            // The old ready offer is removed before checking the result, so a failed request
            // leaves the placement without one.
            readyOffers.remove(placementId);
            if (tempOffer != null) {


                ArrayList<OfferBean> tempOfferList = new ArrayList<OfferBean>();
                tempOfferList.add(tempOffer);
                DataBaseStorage.getInstance(activity).refreshAvailableBestOffer(tempOfferList, null);
                DataBaseStorage.getInstance(activity).insertOrUpdateAllCampaignIds(tempOfferList);


                cacheCovers(activity, tempOfferList);
                cacheEndcards(activity, tempOfferList);
                // changePlacement is false, so running video downloads of other placements
                // continue.
                prepareOffers(adSdkManager, activity, tempOfferList, placementId, false, offerEventListener);
                long expiryTime = System.currentTimeMillis()
                        + adSdkManager.getConfig().getOfferConfig().getRefreshInterval() * 1000;
                adSdkManager.setLastShowTime(placementId,
                        expiryTime);

                // The SmartOffer already in availableOffers is preferred because the download
                // listener updates those objects. The loop does not break, so with duplicates the
                // last match wins; a list without a match leaves the placement without a ready
                // offer.
                ArrayList<SmartOffer> tempOfferArray = availableOffers.get(placementId);
                if (tempOfferArray != null && tempOfferArray.size() > 0) {

                    for (int i = 0; i < tempOfferArray.size(); i++) {

                        if (TextUtils.equals(tempOfferArray.get(i).getName(), tempOffer.getCampaignid())) {
                            readyOffers.put(placementId, tempOfferArray.get(i));
                        }
                    }
                } else {

                    // With no list for the placement a new SmartOffer is wrapped; it is not put
                    // into availableOffers, so the download listener will not find it.
                    ArrayList<OfferBean> tempBeans = new ArrayList<>();
                    tempBeans.add(tempOffer);
                    ArrayList<SmartOffer> smartOffers = (ArrayList<SmartOffer>) wrapOffers(activity, tempBeans);
                    if (smartOffers != null && smartOffers.size() > 0) {


                        readyOffers.put(placementId, smartOffers.get(0));
                    }
                }

                // The listener hears only about success; a missing offer is not reported here.
                if (readyOffers.get(placementId) != null) {

                    workHandler.removeCallbacks(this);
                    if (rewardedListener != null) {
                        rewardedListener.onRewardedAdAvailabilityChanged(placementId, true, null);
                    }
                }


            }
        }
    }

    /**
     * Loads one play icon offer (request kind 3), fills in its placement's H5 details, queues
     * cover, end card and H5, and promotes it once its video is cached.
     */
    class PlayIconLoadTask implements Runnable {
        private String placementId;

        public PlayIconLoadTask(String placementId) {
            this.placementId = placementId;
        }

        @Override
        public void run() {

            AdSdkManager adSdkManager = AdSdkManager.getInstance();
            OfferBean tempOffer = adSdkManager.requestOffer(activity, placementId, 3, null);

            // As with rewarded offers, the old ready offer is removed first, so a failed request
            // leaves none.
            readyOffers.remove(placementId);
            if (tempOffer != null) {
                // Reopens the view gate for the new offer, so each new play icon can build its
                // view once.
                playIconReady = true;

                ArrayList<OfferBean> tempOfferList = new ArrayList<>();
                tempOfferList.add(tempOffer);
                DataBaseStorage.getInstance(activity).refreshAvailablePlayIcon(tempOfferList, null);


                DataBaseStorage.getInstance(activity).insertOrUpdateAllCampaignIds(tempOfferList);

                ArrayList<OfferBean> tempOfferListFill = new ArrayList<OfferBean>();
                // The H5 fields must be filled before the H5 check and cachePlayIcons below, which
                // read them from the bean.
                tempOffer = fillPlayIconInfo(placementId, tempOffer);
                tempOfferListFill.add(tempOffer);
                cacheCovers(activity, tempOfferListFill);
                cacheEndcards(activity, tempOfferListFill);


                if (!isPlayIconH5Cached(activity, tempOffer.getPlayicon_h5(), tempOffer.getPlayicon_md5(), tempOffer.getPlayicon_version())) {


                    cachePlayIcons(activity, placementId, tempOfferListFill);
                }


                long expiryTime = System.currentTimeMillis()
                        + adSdkManager.getConfig().getOfferConfig().getRefreshInterval() * 1000;
                adSdkManager.setLastShowTime(placementId,
                        expiryTime);

                // The single wrapped offer replaces the placement's list, so the listener's later
                // updates land on this SmartOffer.
                List<SmartOffer> smartOffers = wrapOffers(activity, tempOfferListFill);
                SmartOffer model = smartOffers.get(0);
                availableOffers.put(placementId, (ArrayList<SmartOffer>) smartOffers);
                // Promotion needs both the cached SmartOffer and the video file; the view also
                // needs the H5 file and the open gate.
                if (model.isCached() && isPlayIconVideoCached(activity, tempOffer.getCampaignid(), tempOffer.getCreativeid(), tempOffer.getVersion())
                        ) {//video ready

                    readyOffers.put(placementId, model);
                    playIconOffers.put(placementId, model);


                    // check play icon h5
                    if (isPlayIconH5Cached(activity, model.getOffer().getPlayicon_h5(),
                            model.getOffer().getPlayicon_md5(),
                            model.getOffer().getPlayicon_version())
                            && playIconReady
                            ) {
                        adSdkManager.createPlayIconView(placementId, model);

                    }

                } else {
                    // play icon video missing: restart the downloads and cache it
                    ZipDownloader.getInstance().cancelAll();
                    // Every queued ZipDownloader and DownloadManager task is cancelled, and then
                    // only play icon resources across all placements are queued again;
                    // onResourceCached promotes this offer when its video completes.
                    DownloadManager.getInstance().cancelAll();


                    cacheOfferResources(activity, availableOffers, offerEventListener);
                }


            }
        }


    }

}
