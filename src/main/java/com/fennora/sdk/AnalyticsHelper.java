/*
 * Holds one shared map of request params: device keys filled once when the singleton is built,
 * plus whatever callers add later. Every method synchronizes on the instance, so merges and reads
 * do not interleave. Callers read it as a map copy, as single text values, or as a new JSON
 * object.
 */
package com.fennora.sdk;

import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The common request params: token, gaid, gaidEnable, user_id … as the callers put them, plus the
 * device keys (osv, model, make, w, h, webview_version) filled here.
 */
public class AnalyticsHelper {
    /**
     * Built lazily on the first getInstance, so the device keys reflect the display and build at
     * that moment.
     */
    private static AnalyticsHelper instance;
    private final Map<String, Object> params = new HashMap<>();

    private AnalyticsHelper() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        params.put("osv", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        params.put("make", Build.MANUFACTURER);
        // Width and height are stored as text, for example 1080 becomes "1080".
        params.put("w", String.valueOf(dm.widthPixels));
        params.put("h", String.valueOf(dm.heightPixels));
        params.put("webview_version", getWebViewVersion());
    }

    public static synchronized AnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }

    private static String getWebViewVersion() {
        try {
            // The current WebView package is only queried on API 26 and above; older devices, a
            // missing version name or any error give "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PackageInfo info = WebView.getCurrentWebViewPackage();
                if (info != null && info.versionName != null) {
                    return info.versionName;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Merges into the same map, so a caller's key replaces an earlier value, device keys included;
     * a null map changes nothing.
     */
    public synchronized void putParams(Map<String, Object> map) {
        if (map != null) {
            params.putAll(map);
        }
    }

    public synchronized void putValue(String key, String value) {
        params.put(key, value);
    }

    public synchronized Map<String, Object> getParams() {
        // Returns a copy, so callers cannot change the shared map through it.
        return new HashMap<>(params);
    }

    /**
     * The value as text, "" when absent.
     */
    public synchronized String getValue(String key) {
        Object value = params.get(key);
        // A stored non-null value is converted with String.valueOf, so a stored Integer 3 reads as
        // "3".
        return value != null ? String.valueOf(value) : "";
    }

    /**
     * A fresh JSON copy of the params, for a request body or an event.
     */
    public synchronized JSONObject newParamsJson() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            try {
                // An entry that JSON rejects is skipped, and the remaining entries still go in.
                json.put(entry.getKey(), entry.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
