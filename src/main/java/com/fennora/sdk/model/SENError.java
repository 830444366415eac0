/*
 * Error value that pairs an int code with a message and gives JSON and string forms; its fields
 * are set only by the constructor. The constants fall into groups, and the offer wall codes (1 to
 * 4) overlap the play icon codes (1 to 5), so a small code means something only together with the
 * ad type that raised it.
 */
package com.fennora.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SENError {
    /**
     * Offer wall codes, 1 to 4.
     */
    public static final int ERROR_OFFER_WALL_STYLES_RESOURE_NO_AVAILABLE = 1;//资源不可用
    public static final int ERROR_APP_WALL_OFFERS_NO_AVAILABLE = 2;//无侦墙投放offer
    public static final int ERROR_APP_WALL_OFFERS_AD_OUT_OF_VALIDITY = 3;//侦墙过期
    public static final int ERROR_APP_WALL_NO_AVAILABLE_OTHER = 4;

    /**
     * Play icon codes reuse 1 to 5; e.g. 2 is both ERROR_APP_WALL_OFFERS_NO_AVAILABLE and
     * ERROR_PLAYICON_VIDEO_NO_AVAILABLE.
     */
    public static final int ERROR_PLAYICON_OFFERS_NO_AVAILABLE = 1;
    public static final int ERROR_PLAYICON_VIDEO_NO_AVAILABLE = 2;
    public static final int ERROR_PLAYICON_H5_NO_AVAILABLE = 3;
    public static final int ERROR_PLAYICON_OFFERS_AD_OUT_OF_VALIDITY = 4;//侦墙过期
    public static final int ERROR_PLAYICON_NO_AVAILABLE_OTHER = 5;
    /**
     * ListenerDispatcher checks for this code when a rewarded show fails, and then adds reason 1
     * to the logged event.
     */
    public static final int ERROR_REACHED_CAP_LIMIT_PER_PLACEMENT = 524;//Cap Limit per Placement

    public static final int ERROR_INVALID_PLACEMENT = 526; //没有有效的 placement
    public static final int ERROR_NON_EXISTENT_INSTANCE = 527; //不存在的实例
    public static final int ERROR_CODE_NO_ADS_TO_SHOW_INWEB = 528; //无可执行的网页广告

    public static final int ERROR_PLACEMENT_IS_NOT_OPEN = 529; //placement没有打开

    public static final int ERROR_INVALID_PARAMS = 530; //无效的参数
    public static final int ERROR_RESOURE_NO_AVAILABLE = 531; //投递资源不可用
    public static final int ERROR_GETOFFER_FAILED = 532;
    public static final int ERROR_PLACEMENT_INTERVALTIME = 533;//间隔时间小于规定时间
    public static final int ERROR_PLACEMENT_DEMONSTRATED = 534;//已经投放过

    public static final int ERROR_CODE_NO_CONFIGURATION_AVAILABLE = 501;
    public static final int ERROR_CODE_USING_CACHED_CONFIGURATION = 502;
    public static final int ERROR_CODE_KEY_NOT_SET = 505;
    public static final int ERROR_CODE_INVALID_KEY_VALUE = 506;
    public static final int ERROR_CODE_INIT_FAILED = 508;
    public static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;
    public static final int ERROR_CODE_GENERIC = 510;
    public static final int ERROR_NO_INTERNET_CONNECTION = 520;
    public static final int ERROR_AD_OUT_OF_VALIDITY = 525; //AD过期

    private int mErrorCode;
    private String mErrorMsg;

    public SENError(int code, String msg) {
        this.mErrorCode = code;
        // A null message becomes "", so getErrorMessage, toJson and toString never return a null
        // message.
        if (msg == null) {
            msg = "";
        }
        this.mErrorMsg = msg;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMsg;
    }

    /**
     * Keys are the field names; e.g. new SENError(509, null) gives
     * {"mErrorCode":509,"mErrorMsg":""}. A JSONException is printed and the object is returned as
     * filled so far.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mErrorCode", mErrorCode);
            jsonObject.put("mErrorMsg", mErrorMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public String toString() {
        return "mErrorCode:" + mErrorCode + ", mErrorMsg:" + this.mErrorMsg;
    }


}
