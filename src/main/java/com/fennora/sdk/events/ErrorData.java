/*
 * An immutable record of one ad interrupt report, filled entirely through the constructor.
 * toJsonObj maps each field to the matching errors-table column name from
 * DataBaseStorage.ErrorEntry. The client-info timings are added only when an IgeClientInfo was
 * given.
 */
package com.fennora.sdk.events;

import android.content.Context;

import com.fennora.sdk.events.DataBaseStorage.ErrorEntry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One interrupt (error) report of an ad, stored in the errors table and uploaded to /v2/interrupt.
 */
public class ErrorData {
    /**
     * Every field is set once in the constructor and never changed afterwards.
     */
    private String campaignid;
    private String placementId;
    /**
     * Milliseconds value written to JSON as a number, not as text.
     */
    private long timeStamp;
    private String adType;
    private String reason;
    private String ige_data;
    private String user;
    private String sessionid;
    private String offerid;
    private String oldSessionid;
    /**
     * Long and int fields default to nothing special: whatever the caller passes, including 0, is
     * reported as is.
     */
    private long preload_time;
    private long broadcast_time;
    private int video_type;
    private int is_ol;
    /**
     * Written to JSON as a boolean, not as text.
     */
    private boolean dnsResult;
    private String dnsIPAddress;
    private long d_value_time;
    private String web_sdk_version;
    /**
     * Held as text, unlike the other time fields, and reported as given.
     */
    private String pingSucessTime;
    /**
     * Optional; when null, the eleven client-info keys are left out of the JSON.
     */
    private IgeClientInfo igeClientInfo;
    private String addJson;
    private String uuid;
    private String if_js_pl;
    private String leadvideo_flag;
    private String lead_is_ol;
    private String leadvideo_result;
    private String first_frame;
    private String ige_exp;

    /**
     * Twenty-eight positional arguments, many of them String, so two swapped strings still compile
     * and report under the wrong columns; keep callers in this exact order.
     */
    public ErrorData(String campaignid, String placementId, long timeStamp, String adType, String reason,
            String ige_data, String user, String sessionid, String offerid, String oldSessionid,
            long preload_time, long broadcast_time, int video_type, int is_ol, boolean dnsResult,
            String dnsIPAddress, long d_value_time, String web_sdk_version, String pingSucessTime,
            IgeClientInfo igeClientInfo, String addJson, String uuid, String if_js_pl, String leadvideo_flag,
            String lead_is_ol, String leadvideo_result, String first_frame, String ige_exp) {
        this.campaignid = campaignid;
        this.placementId = placementId;
        this.timeStamp = timeStamp;
        this.adType = adType;
        this.reason = reason;
        this.ige_data = ige_data;
        this.user = user;
        this.sessionid = sessionid;
        this.offerid = offerid;
        this.oldSessionid = oldSessionid;
        this.preload_time = preload_time;
        this.broadcast_time = broadcast_time;
        this.video_type = video_type;
        this.is_ol = is_ol;
        this.dnsResult = dnsResult;
        this.dnsIPAddress = dnsIPAddress;
        this.d_value_time = d_value_time;
        this.web_sdk_version = web_sdk_version;
        this.pingSucessTime = pingSucessTime;
        this.igeClientInfo = igeClientInfo;
        this.addJson = addJson;
        this.uuid = uuid;
        this.if_js_pl = if_js_pl;
        this.leadvideo_flag = leadvideo_flag;
        this.lead_is_ol = lead_is_ol;
        this.leadvideo_result = leadvideo_result;
        this.first_frame = first_frame;
        this.ige_exp = ige_exp;
    }

    /**
     * Getters return the fields exactly as given, so a null stays null.
     */
    public String getCampaignid() {
        return campaignid;
    }

    public String getPlacementId() {
        return placementId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getAdType() {
        return adType;
    }

    public String getReason() {
        return reason;
    }

    public String getIge_data() {
        return ige_data;
    }

    public String getUser() {
        return user;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getOfferid() {
        return offerid;
    }

    public String getOldSessionid() {
        return oldSessionid;
    }

    public long getPreload_time() {
        return preload_time;
    }

    public long getBroadcast_time() {
        return broadcast_time;
    }

    public int getVideo_type() {
        return video_type;
    }

    public int getIs_ol() {
        return is_ol;
    }

    public boolean getDnsResult() {
        return dnsResult;
    }

    public String getDnsIPAddress() {
        return dnsIPAddress;
    }

    public long getD_value_time() {
        return d_value_time;
    }

    public String getWeb_sdk_version() {
        return web_sdk_version;
    }

    public String getPingSucessTime() {
        return pingSucessTime;
    }

    public IgeClientInfo getIgeClientInfo() {
        return igeClientInfo;
    }

    public String getAddJson() {
        return addJson;
    }

    public String getUuid() {
        return uuid;
    }

    public String getIf_js_pl() {
        return if_js_pl;
    }

    public String getLeadvideo_flag() {
        return leadvideo_flag;
    }

    public String getLead_is_ol() {
        return lead_is_ol;
    }

    public String getLeadvideo_result() {
        return leadvideo_result;
    }

    public String getFirst_frame() {
        return first_frame;
    }

    public String getIge_exp() {
        return ige_exp;
    }

    /**
     * The report as the server receives it: one key per errors-table column (client-info columns only
     * when client info is present).
     */
    public JSONObject toJsonObj(Context context) {
        // JSONObject.put with a null value removes the key instead of storing null, so every null
        // string field is simply absent from the report.
        JSONObject obj = new JSONObject();
        try {
            // Each key is the errors-table column constant, so the report's key set follows the
            // table's column names.
            obj.put(ErrorEntry.COLUMN_NAME_COMPAIGN_ID, campaignid);
            obj.put(ErrorEntry.COLUMN_NAME_PLACEMENT_ID, placementId);
            obj.put(ErrorEntry.COLUMN_NAME_TIMESTAMP, timeStamp);
            obj.put(ErrorEntry.COLUMN_NAME_ADTYPE, adType);
            obj.put(ErrorEntry.COLUMN_NAME_REASON, reason);
            obj.put(ErrorEntry.COLUMN_NAME_IGE_DATA, ige_data);
            obj.put(ErrorEntry.COLUMN_NAME_USER, user);
            obj.put(ErrorEntry.COLUMN_NAME_SESSION_ID, sessionid);
            obj.put(ErrorEntry.COLUMN_NAME_OFFERID, offerid);
            obj.put(ErrorEntry.COLUMN_NAME_OLD_SESSION_ID, oldSessionid);
            obj.put(ErrorEntry.COLUMN_NAME_PERLOADTIME, preload_time);
            obj.put(ErrorEntry.COLUMN_NAME_BROADCASTTIME, broadcast_time);
            obj.put(ErrorEntry.COLUMN_NAME_VIDEO_TYPE, video_type);
            obj.put(ErrorEntry.COLUMN_NAME_IS_OL, is_ol);
            obj.put(ErrorEntry.COLUMN_NAME_DNS_RESULT, dnsResult);
            obj.put(ErrorEntry.COLUMN_NAME_DNS_IP, dnsIPAddress);
            obj.put(ErrorEntry.COLUMN_NAME_DNS_VALUE_TIME, d_value_time);
            obj.put(ErrorEntry.COLUMN_NAME_WEB_SDK_VERSION, web_sdk_version);
            obj.put(ErrorEntry.COLUMN_NAME_PINGSUCESSTIME, pingSucessTime);
            obj.put(ErrorEntry.COLUMN_NAME_WEB_SDK_ADDJSON, addJson);
            obj.put(ErrorEntry.COLUMN_NAME_WEB_SDK_UUID, uuid);
            obj.put(ErrorEntry.COLUMN_NAME_WEB_SDK_IF_JS_PL, if_js_pl);
            obj.put(ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_FLAG, leadvideo_flag);
            obj.put(ErrorEntry.COLUMN_NAME_WEB_SDK_LEAD_IS_OL, lead_is_ol);
            obj.put(ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_RESULT, leadvideo_result);
            obj.put(ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_FIRST_FRAME, first_frame);
            obj.put(ErrorEntry.COLUMN_NAME_IGE_EXP, ige_exp);
            // Each getter's value goes under its matching column; unset times read 0 and unset
            // answers are dropped as null.
            if (igeClientInfo != null) {
                obj.put(ErrorEntry.COLUMN_NAME_WEB_SDK_CLK_T, igeClientInfo.getClick_offer());
                obj.put(ErrorEntry.COLUMN_NAME_WEB_SDK_CRT_W_T, igeClientInfo.getCreate_webview());
                obj.put(ErrorEntry.COLUMN_NAME_WEB_SDK_LH5_BT, igeClientInfo.getLoad_h5_begin());
                obj.put(ErrorEntry.COLUMN_NAME_WEB_SDK_LH5_ET, igeClientInfo.getLoad_h5_end());
                obj.put(ErrorEntry.COLUMN_NAME_WEB_SDK_INIT_W_BT, igeClientInfo.getInit_websdk_begin());
                obj.put(ErrorEntry.COLUMN_NAME_WEB_SINIT_W_ET, igeClientInfo.getInit_websdk_end());
                obj.put(ErrorEntry.COLUMN_NAME_WEB_SDK_INIT_W_FLAG, igeClientInfo.getInit_websdk_called());
                obj.put(ErrorEntry.COLUMN_NAME_WEB_SDK_START_BT, igeClientInfo.getStart_websdk_begin());
                obj.put(ErrorEntry.COLUMN_NAME_WEB_START_ET, igeClientInfo.getStart_websdk_end());
                obj.put(ErrorEntry.COLUMN_NAME_WEB_SDK_START_FLAG, igeClientInfo.getStart_websdk_called());
                obj.put(ErrorEntry.COLUMN_NAME_WEB_SDK_VIEW_APPEAR_T, igeClientInfo.getView_appear());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
