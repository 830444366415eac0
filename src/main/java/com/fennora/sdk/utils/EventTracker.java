/*
 * Builds analytics events for ad placements and app lifecycle, saves each one locally, and calls
 * AdSdkManager's uploadTgaEvents once enough events have built up. Each track method starts from
 * buildCommonProperties, which gathers device, app and user fields. It then adds its own keys and
 * passes the result to trackEvent. On a new thread, trackEvent wraps the properties in an envelope
 * with id, ip, type, pst and UTC time. It saves the event through DataBaseStorage and counts it in
 * an in-memory batch until the batch reaches flushThreshold. Shared state is the singleton, the
 * last Context given to getInstance, and currentUuid, which appwall rendering sets and later
 * appwall events read.
 */
package com.fennora.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.fennora.sdk.AnalyticsHelper;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.events.ThinkingEventData;
import com.fennora.sdk.environment.EnvironmentInfo;
import com.fennora.sdk.environment.UuidProvider;
import com.fennora.sdk.sen.AdSdkManager;
import com.fennora.websdk.PrefsHelper;
import com.fennora.websdk.utils.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker {
    /**
     * Single shared instance, created lazily by getInstance while holding the class lock.
     */
    private static EventTracker sInstance = null;
    /**
     * Tag passed to SenLogger for the ip debug line in buildCommonProperties.
     */
    private static String logTag = "ThinkingUtil";
    /**
     * Context used by every track method. getInstance overwrites it on each call, so events use
     * the Context from the latest call even after the instance exists.
     */
    private static Context sContext = null;
    /**
     * Appwall id set by trackAppwallRender and read as the uuid of later appwall events that take
     * no uuid argument. It starts as an empty string, so those events send an empty uuid until a
     * render has been tracked.
     */
    private String currentUuid = "";
    /**
     * Counts events since the last upload call and is guarded by the instance lock in trackEvent.
     * If the constructor throws before creating it, it stays null, and trackEvent then saves
     * events without ever calling the upload.
     */
    private LinkedQueue eventBatch = null;
    /**
     * Batch size that triggers an upload. With 2, the first event brings the size to 1 and
     * returns. The second brings it to 2, calls uploadTgaEvents and clears the batch.
     */
    private int flushThreshold = 2;

    private EventTracker(Context context) {
        // The context argument is not read here; sContext comes from getInstance. Besides creating
        // the batch, the constructor calls uploadTgaEvents once at creation. An exception from
        // either step is printed and the instance is still returned.
        try {
            eventBatch = new LinkedQueue();
            AdSdkManager.getInstance().uploadTgaEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized EventTracker getInstance(Context context) {
        // Assigned before the null check, so every caller replaces the Context that the existing
        // instance uses.
        sContext = context;
        // The method is synchronized on the class, so two first calls made at the same time cannot
        // build two instances.
        if (sInstance == null) {
            sInstance = new EventTracker(context);
        }
        return sInstance;
    }

    public void trackEvent(final Context context, final String eventName, final JSONObject properties) {

        // Returns at once; the envelope, save and batch work happen on a new thread started for
        // this call.
        try {
            // Each call starts its own thread, so saves from several calls can run in parallel and
            // finish in any order, not necessarily the order of the calls.
            new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject disProperties = new JSONObject();

                        // Id, ip and the stored pst value go into the envelope, not into the
                        // caller's properties. The ip falls back to "error" when AdSdkManager has
                        // no server value, and pst defaults to "0" when nothing is stored.
                        disProperties.put("#distinct_id", UuidProvider.getTgaUuid(context));
                        disProperties.put("#ip", TextUtils.isEmpty(AdSdkManager.getServerValue()) ? "error" : AdSdkManager.getServerValue());
                        disProperties.put("#type", "track");
                        String pstValue = PrefsHelper.getString(context, PingUtil.pingTag, "0");
                        disProperties.put("#pst", pstValue);
                        // The current time in UTC as yyyy-MM-dd HH:mm:ss.SSS, or an empty string
                        // if formatting threw.
                        disProperties.put("#time", formatUtcTime());
                        disProperties.put("properties", properties);

                        // The event name and envelope are bundled into one ThinkingEventData,
                        // which is both saved and counted in the batch.
                        ThinkingEventData thinkingEventData = new ThinkingEventData(eventName, disProperties);
                        DataBaseStorage dataBaseStorage = DataBaseStorage.getInstance(context);
                        // The event is saved before it is counted, so it is stored even when the
                        // batch is null or still below the threshold.
                        dataBaseStorage.saveTgaEvent(thinkingEventData);

                        // The queued event only counts toward flushThreshold. In this class
                        // nothing reads queued events back; only enqueue, isEmpty, size and clear
                        // are used. The threads of several calls take their turns on the batch.
                        synchronized (EventTracker.this) {
                            if (eventBatch != null) {
                                eventBatch.enqueue(thinkingEventData);
                            }
                            // Returns without uploading until the batch holds flushThreshold
                            // events. Because enqueue and check happen under one lock and a full
                            // batch is cleared, the size never goes past the threshold.
                            if (eventBatch == null || eventBatch.isEmpty() || eventBatch.size() < flushThreshold) {
                                return;
                            }
                            // The upload call runs while the lock is held, so other trackEvent
                            // threads wait at the synchronized block until it returns.
                            AdSdkManager.getInstance().uploadTgaEvents();

                            // Clearing restarts the count, so the next upload call comes only
                            // after another flushThreshold events.
                            eventBatch.clear();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            // Only errors from creating or starting the thread reach this catch. A JSONException
            // inside run is caught there instead.
            e.printStackTrace();
        }
    }

    public JSONObject buildCommonProperties(Context context) {
        // A new object is built on every call, so each event gets its own copy to add keys to. An
        // exception stops the filling and the partly filled object is still returned, so callers
        // always get a non-null object.
        JSONObject commonProperties = new JSONObject();
        try {

            SenLogger.d(logTag, " ip  ipaddress ==  " + AdSdkManager.getServerValue());
            // Values are read from AnalyticsHelper's key store at call time. aid appears twice, as
            // aid and as #device_id.
            commonProperties.put("token", AnalyticsHelper.getInstance().getValue("token"));
            commonProperties.put("gaid", AnalyticsHelper.getInstance().getValue("gaid"));
            commonProperties.put("aid", AnalyticsHelper.getInstance().getValue("aid"));
            commonProperties.put("#os", "Android");
            commonProperties.put("#os_version", AnalyticsHelper.getInstance().getValue("osv"));
            commonProperties.put("#device_model", AnalyticsHelper.getInstance().getValue("model"));
            commonProperties.put("#manufacturer", AnalyticsHelper.getInstance().getValue("make"));
            commonProperties.put("#device_id", AnalyticsHelper.getInstance().getValue("aid"));
            commonProperties.put("#screen_width", AnalyticsHelper.getInstance().getValue("w"));
            commonProperties.put("#screen_height", AnalyticsHelper.getInstance().getValue("h"));
            // The app version is looked up from the package name and sent under both #app_version
            // and app_version.
            commonProperties.put("#app_version", DeviceUtils.getAppVersionName(context, context.getPackageName()));
            commonProperties.put("#lib", "Android");
            commonProperties.put("#lib_version", "sen_version_1.1.3.4");
            commonProperties.put("#network_type", EnvironmentInfo.getNetworkType(context));
            commonProperties.put("#carrier", EnvironmentInfo.getCarrier(context));
            commonProperties.put("platform", "Android");
            commonProperties.put("pkg_name", context.getPackageName());
            commonProperties.put("app_version", DeviceUtils.getAppVersionName(context, context.getPackageName()));
            commonProperties.put("sen_version", "1.1.3.4");
            // Same "error" fallback as the #ip field in trackEvent when AdSdkManager has no server
            // value.
            commonProperties.put("ip", TextUtils.isEmpty(AdSdkManager.getServerValue()) ? "error" : AdSdkManager.getServerValue());

            //如果没有获取到user_id，就用uuid,并保存进去
            String user_id = AdSdkManager.getInstance().getUserId();
            // Writing the cached uuid back to AdSdkManager and AnalyticsHelper means later calls
            // find a user id and skip this branch.
            if (TextUtils.isEmpty(user_id)) {
                user_id = UuidProvider.getCachedUuid(context);
                AdSdkManager.getInstance().setUserId(user_id);
                AnalyticsHelper.getInstance().putValue("user_id", "" + user_id);

            }
            commonProperties.put("user_id", user_id);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return commonProperties;
    }

    //dnu事件
    public void trackNewUser() {
        try {
            // Common properties are built on the caller's thread; only the save and batch work
            // move to trackEvent's thread.
            JSONObject properties = buildCommonProperties(sContext);
            trackEvent(sContext, "dnu", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //dau事件
    public void trackDau() {
        try {
            // Same flow as trackNewUser, with only the event name differing.
            JSONObject properties = buildCommonProperties(sContext);
            trackEvent(sContext, "dau", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //服务器dau事件
    public void trackServerDau() {
        try {
            // Same flow again; only the event name separates this from the client-side dau event.
            JSONObject properties = buildCommonProperties(sContext);
            trackEvent(sContext, "server_dau", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the properties on a new thread instead of the caller's, and trackEvent then starts a
     * second thread for the save, so each call uses two threads.
     */
    public void trackPreload(final String pid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject properties = buildCommonProperties(sContext);
                try {
                    properties.put("pid", pid);
                    trackEvent(sContext, "preload", properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    public void trackShow(String pid, String uuid) {
        // Unlike trackPreload, the properties are built on the calling thread, and only the save
        // runs in the background.
        JSONObject properties = buildCommonProperties(sContext);
        try {
            properties.put("pid", pid);
            properties.put("uuid", uuid);
            trackEvent(sContext, "show", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //预加载成功
    public void trackPreloadSuccess(String pid, int offer_num) {
        JSONObject properties = buildCommonProperties(sContext);
        try {
            properties.put("pid", pid);
            // offer_num is put as a JSON number.
            properties.put("offer_num", offer_num);
            trackEvent(sContext, "preload_suc", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //获取appwall广告成功
    public void trackAppwallSuccess(String pid, long response_time) {
        // This method and the five get_* success and failure methods below share one shape: pid
        // plus response_time, passed through unchanged, with only the event name differing.
        JSONObject properties = buildCommonProperties(sContext);
        try {
            properties.put("pid", pid);
            properties.put("response_time", response_time);
            trackEvent(sContext, "get_appwall_suc", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //获取appwall广告失败
    public void trackAppwallFail(String pid, long response_time) {
        JSONObject properties = buildCommonProperties(sContext);
        try {
            properties.put("pid", pid);
            properties.put("response_time", response_time);
            trackEvent(sContext, "get_appwall_fail", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //获取视频广告成功
    public void trackRewardedSuccess(String pid, long response_time) {
        JSONObject properties = buildCommonProperties(sContext);
        try {
            properties.put("pid", pid);
            properties.put("response_time", response_time);
            trackEvent(sContext, "get_rewarded_suc", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //获取视频广告失败
    public void trackRewardedFail(String pid, long response_time) {
        JSONObject properties = buildCommonProperties(sContext);
        try {
            properties.put("pid", pid);
            properties.put("response_time", response_time);
            trackEvent(sContext, "get_rewarded_fail", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //获取playicon广告成功
    public void trackPlayiconSuccess(String pid, long response_time) {
        JSONObject properties = buildCommonProperties(sContext);
        try {
            properties.put("pid", pid);
            properties.put("response_time", response_time);
            trackEvent(sContext, "get_playicon_suc", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //获取playicon广告失败
    public void trackPlayiconFail(String pid, long response_time) {
        JSONObject properties = buildCommonProperties(sContext);
        try {
            properties.put("pid", pid);
            properties.put("response_time", response_time);
            trackEvent(sContext, "get_playicon_fail", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //playicon页面停留时间
    public void trackPlayiconStayTime(String pid, String uuid, long stay_time) {
        // Takes uuid as an argument and neither reads nor changes currentUuid.
        JSONObject properties = buildCommonProperties(sContext);
        try {
            properties.put("uuid", uuid);
            properties.put("pid", pid);
            properties.put("stay_time", stay_time);
            trackEvent(sContext, "playicon_stay_time", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * appwall渲染
     *
     * @param pid
     * @param uuid
     * @param appwall_type appwall 广告样式
     * @param animation    是否有动画，0无,1有
     */
    public void trackAppwallRender(String pid, String uuid, String appwall_type, int animation) {
        // Stored before the event is sent, so later first_num, slide, first-click, close, click,
        // click-area, viewed-count and stay-time events carry this render's uuid. A newer render
        // replaces it.
        currentUuid = uuid;
        JSONObject properties = buildCommonProperties(sContext);
        try {
            properties.put("uuid", uuid);
            properties.put("pid", pid);
            properties.put("appwall_type", appwall_type);
            properties.put("animation", animation);
            trackEvent(sContext, "appwall_render", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //appwall显示失败
    public void trackAppwallShowFail(String pid, String uuid, int code) {
        // Uses the uuid argument, not currentUuid, so a failed show does not change the uuid that
        // later appwall events send.
        JSONObject properties = buildCommonProperties(sContext);
        try {
            properties.put("uuid", uuid);
            properties.put("code", code);
            properties.put("pid", pid);
            trackEvent(sContext, "appwall_show_fail", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //appwall打开需要上滑的次数
    public void trackAppwallFirstNum(String pid, int first_num) {
        JSONObject properties = buildCommonProperties(sContext);
        try {
            // currentUuid is read at call time; it is the empty string if no render has been
            // tracked yet.
            properties.put("uuid", currentUuid);
            properties.put("pid", pid);
            properties.put("first_num", first_num);
            trackEvent(sContext, "appwall_first_num", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //appwall打开需要滑动的次数
    public void trackAppwallSlide(String pid, int slideNum) {
        JSONObject properties = buildCommonProperties(sContext);
        try {
            // Like the other currentUuid readers, this reports against whichever render was
            // tracked last, even if that render belongs to another pid.
            properties.put("uuid", currentUuid);
            properties.put("pid", pid);
            properties.put("slideNum", slideNum);
            trackEvent(sContext, "appwall_slide", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //appwall打开后，第一次点开广告点击的资源 自然排序
    public void trackAppwallFirstClickNum(String pid, int offer_num) {
        JSONObject properties = buildCommonProperties(sContext);
        try {
            properties.put("uuid", currentUuid);
            properties.put("pid", pid);
            properties.put("offer_num", offer_num);
            trackEvent(sContext, "appwall_firstclick_num", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //appwall未点击直接关闭
    public void trackAppwallClosedNo(String pid) {
        JSONObject properties = buildCommonProperties(sContext);
        try {
            // Sends only uuid and pid beyond the common fields.
            properties.put("uuid", currentUuid);
            properties.put("pid", pid);
            trackEvent(sContext, "appwall_closed_no", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 在appwall 页面点击任何offer都算点击，点击次数
     *
     * @param pid
     * @param click_num
     */
    public void trackAppwallClick(String pid, int click_num) {
        JSONObject properties = buildCommonProperties(sContext);
        try {
            // Uses currentUuid and a caller-supplied count.
            properties.put("uuid", currentUuid);
            properties.put("click_num", click_num);
            properties.put("pid", pid);
            trackEvent(sContext, "appwall_click", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //在appwall页面，点击广告资源总次数
    public void trackAppwallClickEvent(String pid, String uuid, String session_id) {
        // Unlike trackAppwallClick, this takes uuid and session_id from the caller and sends no
        // click count.
        JSONObject properties = buildCommonProperties(sContext);
        try {
            properties.put("uuid", uuid);
            properties.put("pid", pid);
            properties.put("session_id", session_id);
            trackEvent(sContext, "appwallclick", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //appwall 点击区域
    public void trackAppwallClickArea(String area_type, String offer_id) {
        JSONObject properties = buildCommonProperties(sContext);
        try {
            // Sends no pid. sen_version is put again over the value from buildCommonProperties.
            properties.put("uuid", currentUuid);
            properties.put("area_type", area_type);
            properties.put("offerid", offer_id);
            properties.put("sen_version", "1.1.3.4");
            trackEvent(sContext, "appwall_click_area", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * appwall 关闭时查看的资源总数
     *
     * @param view_num
     */
    public void trackAppwallViewedNum(int view_num) {
        JSONObject properties = buildCommonProperties(sContext);
        try {
            properties.put("uuid", currentUuid);
            // Sends only uuid and the view count beyond the common fields, with no pid.
            properties.put("viewd_num", view_num);
            trackEvent(sContext, "appwall_viewd_num", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * appwall 总停留时长
     *
     * @param pid
     * @param stay_time
     */
    public void trackPidStayTime(String pid, long stay_time) {
        JSONObject properties = buildCommonProperties(sContext);
        try {
            // Uses currentUuid, so the stay time is tied to the latest appwall render.
            properties.put("uuid", currentUuid);
            properties.put("stay_time", stay_time);
            properties.put("pid", pid);
            trackEvent(sContext, "pid_stay_time", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //ibimp  开始播放
    public void trackIbImp(String pid, String uuid) {
        JSONObject properties = buildCommonProperties(sContext);
        try {
            // Takes uuid from the caller rather than from currentUuid.
            properties.put("uuid", uuid);
            properties.put("pid", pid);
            trackEvent(sContext, "ibimp", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //ibimp  失败
    public void trackIbImpFail(final String pid, final String uuid, final int code) {
        // Like trackPreload, builds the properties on a new thread, and trackEvent then starts
        // another.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject properties = buildCommonProperties(sContext);
                    properties.put("uuid", uuid);
                    properties.put("code", code);
                    properties.put("pid", pid);
                    trackEvent(sContext, "ibimp_fail", properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public void trackIbClick(String pid, String uuid, String session_id, int flag) {
        // Here flag is an int, whereas trackClicks sends flag as a String.
        JSONObject properties = buildCommonProperties(sContext);
        try {
            properties.put("uuid", uuid);
            properties.put("session_id", session_id);
            properties.put("flag", flag);
            properties.put("pid", pid);
            trackEvent(sContext, "ibclick", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //impression 展示上报
    public void trackImpressions(String pid, String uuid, String offerid, String creative_type, long preload_time, String session_id, int videoType, int connectionType) {
        JSONObject properties = buildCommonProperties(sContext);
        try {
            properties.put("uuid", uuid);
            properties.put("pid", pid);
            properties.put("offerid", offerid);
            // video_type is added only for 0 or 1; any other value, such as -1, leaves the key out
            // of the event.
            if (videoType == 1 || videoType == 0) {
                properties.put("video_type", videoType);
            }
            properties.put("creative_type", creative_type);
            properties.put("preload_time", preload_time);
            properties.put("session_id", session_id);
            // connection_type is always sent, even when video_type was left out.
            properties.put("connection_type", connectionType);
            trackEvent(sContext, "impressions", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //interrupts 中断上报
    public void trackInterrupts(String pid, String uuid, String offerid, String creative_type, String session_id, String reason, long preload_time, long time_stamp, int videoType, int connectionType) {
        JSONObject properties = buildCommonProperties(sContext);
        try {
            properties.put("uuid", uuid);
            properties.put("pid", pid);
            properties.put("offerid", offerid);
            // Same video_type rule as trackImpressions; time_stamp and preload_time are passed
            // through unchanged.
            if (videoType == 1 || videoType == 0) {
                properties.put("video_type", videoType);
            }
            properties.put("creative_type", creative_type);
            properties.put("preload_time", preload_time);
            properties.put("time_stamp", time_stamp);
            properties.put("reason", reason);
            properties.put("session_id", session_id);
            properties.put("connection_type", connectionType);
            trackEvent(sContext, "interuppts", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //offer_bonus 发放金币成功
    public void trackOfferBonus(String pid, String uuid, String offerid, String creative_type, String currenyc_amount, String session_id, int videoType) {
        JSONObject properties = buildCommonProperties(sContext);
        try {
            properties.put("uuid", uuid);
            properties.put("pid", pid);
            properties.put("offerid", offerid);
            if (videoType == 1 || videoType == 0) {
                properties.put("video_type", videoType);
            }
            properties.put("creative_type", creative_type);
            // The amount is sent as the caller's string, not as a number.
            properties.put("currenyc_amount", currenyc_amount);
            properties.put("session_id", session_id);
            trackEvent(sContext, "offer_bonus", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //offer_bonus 发放金币失败
    public void trackOfferNoBonus(String pid, String uuid, String offerid, String creative_type, int videoType, String session_id) {
        try {
            // The only method that calls buildCommonProperties inside its try. Since
            // buildCommonProperties catches its own exceptions, the behaviour matches the other
            // methods.
            JSONObject properties = buildCommonProperties(sContext);
            properties.put("uuid", uuid);
            properties.put("pid", pid);
            properties.put("offerid", offerid);
            if (videoType == 1 || videoType == 0) {
                properties.put("video_type", videoType);
            }
            properties.put("creative_type", creative_type);
            properties.put("session_id", session_id);
            trackEvent(sContext, "offer_no_bouns", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //broadcast_time 上报
    public void trackBroadcastTime(String pid, String uuid, String offerid, int connectionType, String creative_type, int videoType, String session_id, long broadcast_time, int is_bouns) {

        JSONObject properties = buildCommonProperties(sContext);
        try {
            properties.put("uuid", uuid);
            properties.put("pid", pid);
            properties.put("offerid", offerid);
            properties.put("creative_type", creative_type);
            // Same 0-or-1 rule for video_type as the other impression-style events.
            if (videoType == 1 || videoType == 0) {
                properties.put("video_type", videoType);
            }
            properties.put("broadcast_time", broadcast_time);
            properties.put("connection_type", connectionType);
            properties.put("session_id", session_id);
            // is_bouns is passed through as the caller's int.
            properties.put("is_bouns", is_bouns);
            trackEvent(sContext, "broadcast_time", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //clicks 上报
    public void trackClicks(String pid, String uuid, String offerid, int connectionType, String creative_type, int videoType, String session_id, String flag) {
        JSONObject properties = buildCommonProperties(sContext);
        try {
            properties.put("uuid", uuid);
            properties.put("pid", pid);
            properties.put("offerid", offerid);
            properties.put("creative_type", creative_type);
            if (videoType == 1 || videoType == 0) {
                properties.put("video_type", videoType);
            }
            properties.put("connection_type", connectionType);
            properties.put("session_id", session_id);
            // Here flag is a String, whereas trackIbClick sends an int flag.
            properties.put("flag", flag);
            trackEvent(sContext, "clicks", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //comment_closed 上报
    public void trackCommentCloseds(String pid, String offerid, String creative_type, String creative_id, int videoType) {
        // Sends no uuid or session_id, unlike the other creative events.
        JSONObject properties = buildCommonProperties(sContext);
        try {
            properties.put("pid", pid);
            properties.put("offerid", offerid);
            properties.put("creative_type", creative_type);
            if (videoType == 1 || videoType == 0) {
                properties.put("video_type", videoType);
            }
            properties.put("creative_id", creative_id);
            trackEvent(sContext, "comment_closeds", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //user_background_status 上报。
    public void trackBackgroundStatus(boolean is_background) {
        JSONObject properties = buildCommonProperties(sContext);
        try {
            // is_background is put as a JSON boolean.
            properties.put("is_background", is_background);
            trackEvent(sContext, "user_background_status", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //有效展示上报
    public void trackValidImp(String pid, String uuid, String offerid, String campaign_id) {
        JSONObject properties = buildCommonProperties(sContext);
        try {
            properties.put("uuid", uuid);
            properties.put("pid", pid);
            properties.put("offerid", offerid);
            properties.put("campaign_id", campaign_id);
            trackEvent(sContext, "valid_imp", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //api_cost 记录
    public void trackApiCost(String action, long cost, String extra) {
        JSONObject properties = buildCommonProperties(sContext);
        try {
            // gaid and aid are already in the common properties; putting them again replaces them
            // with values read from AnalyticsHelper at this moment.
            properties.put("gaid", AnalyticsHelper.getInstance().getValue("gaid"));
            properties.put("aid", AnalyticsHelper.getInstance().getValue("aid"));
            properties.put("action", action);
            properties.put("cost", cost);
            properties.put("extra", extra);
            trackEvent(sContext, "api_cost", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取UTC时间
    private String formatUtcTime() {
        // Stays empty if formatting throws, and that empty string is then sent as #time.
        String current_time_str = "";
        try {
            // A new formatter is created on each call, so the threads started by trackEvent never
            // share one; SimpleDateFormat is not thread-safe.
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            // Setting UTC makes the string the UTC wall clock whatever the device zone: at 15:30
            // local time in UTC+2, it reads 13:30:00.000.
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            current_time_str = utcFormat.format(new Date());
            SimpleDateFormat dateFormatUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date dateUTC = dateFormatUTC.parse(current_time_str);
            dateFormatUTC.setTimeZone(TimeZone.getDefault());
            dateFormatUTC.format(dateUTC.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return current_time_str;
    }

}
