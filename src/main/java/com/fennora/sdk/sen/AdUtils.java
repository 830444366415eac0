/*
 * Persists small SDK values in one private SharedPreferences file through typed get/put pairs.
 * Each pair builds its key from a fixed prefix plus the id it is scoped by, such as ad type,
 * token, placement, version or endcard id. Every helper goes through getPrefs, so a null context
 * never throws: reads return the caller's default and writes are dropped. Writes use apply(), so a
 * read right after a put in the same process already sees the new value, while the disk write
 * finishes asynchronously. The last campaign id is also kept in a static field that takes
 * precedence over the stored copy.
 */
package com.fennora.sdk.sen;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fennora.sdk.AnalyticsHelper;

import org.json.JSONObject;

import java.util.Map;

/**
 * Values the SDK keeps between runs, in the private "sen_sdk" preferences file. A null context
 * makes reads return the default and writes do nothing (saveLastCampaignId keeps its value in
 * memory then).
 */
public class AdUtils {
    /**
     * Fixed file name shared by every key below; changing it makes all values saved in earlier
     * runs unreadable.
     */
    private static final String PREFS_NAME = "sen_sdk";
    /**
     * Process-wide copy of the last campaign id. Once set, it shadows the stored value, so
     * getLastImpression still answers when the write was dropped for a null context. It is null
     * again in a new process, and then the stored value is read.
     */
    private static String lastCampaignId = null;

    /**
     * Returns null for a null context; every helper below checks for that instead of throwing.
     */
    static SharedPreferences getPrefs(Context context) {
        return context != null ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) : null;
    }

    static String getString(Context context, String key, String def) {
        SharedPreferences sp = getPrefs(context);
        return sp != null ? sp.getString(key, def) : def;
    }

    static void putString(Context context, String key, String value) {
        SharedPreferences sp = getPrefs(context);
        // The write is skipped silently when there is no context; apply() returns before the value
        // reaches disk.
        if (sp != null) sp.edit().putString(key, value).apply();
    }

    static long getLong(Context context, String key, long def) {
        SharedPreferences sp = getPrefs(context);
        return sp != null ? sp.getLong(key, def) : def;
    }

    static void putLong(Context context, String key, long value) {
        SharedPreferences sp = getPrefs(context);
        if (sp != null) sp.edit().putLong(key, value).apply();
    }

    /**
     * The int and boolean helpers are public so code outside this package can use the same file;
     * the String and long ones stay package-private.
     */
    public static int getInt(Context context, String key, int def) {
        SharedPreferences sp = getPrefs(context);
        return sp != null ? sp.getInt(key, def) : def;
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences sp = getPrefs(context);
        if (sp != null) sp.edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        SharedPreferences sp = getPrefs(context);
        return sp != null ? sp.getBoolean(key, def) : def;
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = getPrefs(context);
        if (sp != null) sp.edit().putBoolean(key, value).apply();
    }

    // -------request ids, per ad type: 0 rewarded, 1 wall, 2 play icon-------

    public static String getUuid(Context context, int adType) {
        // The key is "uuid_" plus the ad type number, e.g. "uuid_1" for the wall; "" means no id
        // has been saved yet.
        return getString(context, "uuid_" + adType, "");
    }

    public static void saveUuid(Context context, int adType, String uuid) {
        putString(context, "uuid_" + adType, uuid);
    }

    // -------config-------

    public static String getConfig(Context context, String token) {
        // One config per token under "config_<token>"; "" when none was saved.
        return getString(context, "config_" + token, "");
    }

    public static void saveConfig(Context context, String token, String json) {
        putString(context, "config_" + token, json);
    }

    /**
     * 0 when no expiry time was ever saved for this token.
     */
    public static long getConfigExpireTime(Context context, String token) {
        return getLong(context, "config_expire_" + token, 0L);
    }

    public static void saveConfigExpireTime(Context context, String token, long time) {
        putLong(context, "config_expire_" + token, time);
    }

    public static void saveOfferThemes(Context context, String token, String json) {
        putString(context, "offer_themes_" + token, json);
    }

    public static String getOfferThemes(Context context, String token) {
        return getString(context, "offer_themes_" + token, "");
    }

    public static boolean isFirstConfigLoad(Context context) {
        // Defaults to true, so it stays true until markFirstConfigLoaded writes false; a null
        // context makes it report true every time.
        return getBoolean(context, "first_config_load", true);
    }

    public static void markFirstConfigLoaded(Context context) {
        putBoolean(context, "first_config_load", false);
    }

    public static void saveCommonParams(Context context, Map<String, Object> params) {
        // A null map leaves the saved params untouched instead of clearing them; the map is
        // serialised through JSONObject, so its values are stored as JSON values.
        if (params != null) {
            putString(context, "common_params", new JSONObject(params).toString());
        }
    }

    public static JSONObject loadCommonParams(Context context) {
        try {
            // Never returns null: an empty save reads as "{}", and text that fails to parse falls
            // back to an empty object.
            return new JSONObject(getString(context, "common_params", "{}"));
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public static boolean isLimitAdTracking(Context context) {
        // false by default, so tracking counts as not limited until saveLimitAdTracking(true) is
        // stored.
        return getBoolean(context, "limit_ad_tracking", false);
    }

    public static void saveLimitAdTracking(Context context, boolean limit) {
        putBoolean(context, "limit_ad_tracking", limit);
    }

    public static boolean isNetworkAvailable(Context context) {
        // Reports false with no context, no connectivity service or no active network; otherwise
        // it reports whether the active network is connected.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    // -------pacing-------

    /**
     * The time of the placement's last answered offer request; the prepare interval counts from it.
     */
    public static void saveRequestTime(Context context, String placementId, long time) {
        // One timestamp per placement under "request_time_<placementId>".
        putLong(context, "request_time_" + placementId, time);
    }

    public static long getRequestTime(Context context, String placementId) {
        // 0 when the placement never had an answered request.
        return getLong(context, "request_time_" + placementId, 0L);
    }

    /**
     * The campaign shown since the last answered offer request, sent as last_impression.
     */
    public static void saveLastCampaignId(Context context, String campaignId) {
        // Set in memory before the write, so the value survives even if putString drops it for a
        // null context.
        lastCampaignId = campaignId;
        putString(context, "last_impression", campaignId);
    }

    public static Object getLastImpression(Context context) {
        // Prefers the in-memory id, then the stored one, then ""; the result is a String typed as
        // Object.
        return lastCampaignId != null ? lastCampaignId : getString(context, "last_impression", "");
    }

    public static Object getExtraParam(Context context) {
        return getString(context, "", "");
    }

    /**
     * 0 not started, -1 failed, 1 ready.
     */
    public static int getIgeInitStatus(Context context) {
        // The status is stored persistently, so a value saved in an earlier run is read back on
        // the next start until it is overwritten.
        return getInt(context, "ige_init_status", 0);
    }

    public static void saveIgeInitStatus(Context context, int status) {
        putInt(context, "ige_init_status", status);
    }

    // -------md5 of cached files-------

    public static String getPlayIconMd5(Context context, String version) {
        // Keyed by version so each version keeps its own checksum; "" means no checksum is saved.
        return getString(context, "playicon_md5_" + version, "");
    }

    public static void savePlayIconMd5(Context context, String version, String md5) {
        putString(context, "playicon_md5_" + version, md5);
    }

    public static String getEndcardMd5(Context context, String endcardId) {
        // Same scheme per endcard id, under "endcard_md5_<id>".
        return getString(context, "endcard_md5_" + endcardId, "");
    }

    public static void saveEndcardMd5(Context context, String endcardId, String md5) {
        putString(context, "endcard_md5_" + endcardId, md5);
    }

    public static String getCoinH5Md5(Context context, String typeId) {
        // Same scheme per type id, under "coin_md5_<id>".
        return getString(context, "coin_md5_" + typeId, "");
    }

    public static void saveCoinH5Md5(Context context, String typeId, String md5) {
        putString(context, "coin_md5_" + typeId, md5);
    }

    // -------misc-------

    public static void saveClickUrl(Context context, String url) {
        putString(context, "click_url", url);
    }

    public static String getSavedClickUrl(Context context) {
        return getString(context, "click_url", "");
    }

    public static void saveFgeCode(Context context, int code) {
        putInt(context, "fge_code", code);
    }

    public static void saveUserAgent(Context context, String userAgent) {
        putString(context, "user_agent", userAgent);
    }

    public static String getUserAgent(Context context) {
        return getString(context, "user_agent", "");
    }

    public static void saveDownloadColors(Context context, String textColor, String buttonColor) {
        // Written as two separate apply() calls; getColors reads the keys back in the same order.
        putString(context, "download_text_col", textColor);
        putString(context, "download_btn_col", buttonColor);
    }

    /**
     * {text colour, button colour}, "" when unset.
     */
    public static String[] getColors(Context context) {
        return new String[]{getString(context, "download_text_col", ""), getString(context, "download_btn_col", "")};
    }

    public static void savePopUpTexts(Context context, String wordsUp, String wordsDown, String text, String buttonUp, String buttonDown) {
        // The five texts go under pop_up_0 to pop_up_4 in parameter order, which getPopUpTexts
        // relies on by looping over the same indices.
        putString(context, "pop_up_0", wordsUp);
        putString(context, "pop_up_1", wordsDown);
        putString(context, "pop_up_2", text);
        putString(context, "pop_up_3", buttonUp);
        putString(context, "pop_up_4", buttonDown);
    }

    /**
     * {words up, words down, text, button up, button down}, "" when unset.
     */
    public static String[] getPopUpTexts(Context context) {
        // The array length decides how many keys are read, so it must stay equal to the five
        // written by savePopUpTexts.
        String[] texts = new String[5];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = getString(context, "pop_up_" + i, "");
        }
        return texts;
    }

    public static void saveUnavailablePopUpTexts(Context context, String wordsUp, String wordsDown, String text) {
        putString(context, "unavailable_pop_up_0", wordsUp);
        putString(context, "unavailable_pop_up_1", wordsDown);
        putString(context, "unavailable_pop_up_2", text);
    }

    /**
     * {words up, words down, text}, "" when unset.
     */
    public static String[] getUnavailablePopUpTexts(Context context) {
        // Three keys, matching saveUnavailablePopUpTexts.
        String[] texts = new String[3];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = getString(context, "unavailable_pop_up_" + i, "");
        }
        return texts;
    }

    public static float dipToPx(float dp) {
        // Uses the system display density, so no context is needed. For example, 36 dp at density
        // 2.0 gives 72 px; the result is not rounded.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getAnimDuration(Context context) {
        // 600 when no value is stored or there is no context; nothing in this class writes
        // "anim_duration".
        return getInt(context, "anim_duration", 600);
    }

    /**
     * Base payload of a logged event: the common request params plus the ad unit.
     */
    public static JSONObject buildEventData(boolean rewarded) {
        // Starts from the analytics helper's fresh params object and adds ad_unit:
        // "rewarded_video" for true, "offerwall" for false. A failing put is only printed, so the
        // params are still returned, just without ad_unit.
        JSONObject data = AnalyticsHelper.getInstance().newParamsJson();
        try {
            data.put("ad_unit", rewarded ? "rewarded_video" : "offerwall");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
