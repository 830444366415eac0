/*
 * Classifies the active network into a numeric state and a type name, and reads the carrier name.
 * Both getters call refresh first, which re-queries the connectivity service and rewrites the two
 * static fields together under the class lock.
 */
package com.fennora.sdk.environment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Network facts sent with requests and events. The state is re-read from the connectivity service
 * on every call: 0 none, 1 wifi, 2 mobile, 3 other.
 */
public class EnvironmentInfo {
    /**
     * The last classification; volatile so that readers on other threads see the latest values.
     */
    private static volatile int networkState = 0;
    private static volatile String networkType = "none";

    /**
     * A null context, a missing service or no connected network all give state 0 and "none".
     */
    public static synchronized void refresh(Context context) {
        NetworkInfo info = null;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm != null ? cm.getActiveNetworkInfo() : null;
        }
        if (info == null || !info.isConnected()) {
            networkState = 0;
            networkType = "none";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            networkState = 1;
            networkType = "wifi";
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            networkState = 2;
            networkType = "mobile";
        } else {
            networkState = 3;
            // Any other connected type uses its lower-cased type name, for example "ETHERNET"
            // becomes "ethernet"; a null name becomes "null".
            networkType = String.valueOf(info.getTypeName()).toLowerCase(Locale.US);
        }
    }

    public static int getNetworkState(Context context) {
        refresh(context);
        return networkState;
    }

    /**
     * "wifi", "mobile", "none" or the lower-case name of another network type.
     */
    public static String getNetworkType(Context context) {
        refresh(context);
        return networkType;
    }

    public static String getCarrier(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without a telephony service, or on any error, the carrier is "".
            return tm != null ? tm.getNetworkOperatorName() : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
