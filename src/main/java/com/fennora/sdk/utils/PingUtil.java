package com.fennora.sdk.utils;

import android.content.Context;
import android.net.Uri;

import com.fennora.sdk.model.OfferConfig;
import com.fennora.sdk.net.HttpHelper;
import com.fennora.sdk.sen.AdSdkManager;
import com.fennora.websdk.PrefsHelper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pings the config's d_url hosts (an HTTP GET, ping_cout times each) on a worker thread. Keeps one
 * result text per host ("host:answered/tries:average ms") and saves the time of the last success
 * in the "ige_sdk" preferences under pingTag.
 */
public class PingUtil {
    public static final Map<String, String> pingResults = new ConcurrentHashMap<>();
    public static final String pingTag = "pst";
    private static volatile boolean senPing = false;
    private static volatile String answeredHostAddress = "";
    private static volatile long pingTime = 0L;

    public static void pingHosts(Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread() {
            public void run() {
                ping(appContext);
            }
        }.start();
    }

    private static void ping(Context context) {
        OfferConfig config = AdSdkManager.getInstance().getConfig() != null ? AdSdkManager.getInstance().getConfig().getOfferConfig() : null;
        ArrayList<String> urls = config != null ? config.getDUrls() : null;
        if (urls == null || urls.isEmpty()) {
            return;
        }
        int tries = Math.max(1, config.getPingCount());
        boolean anySuccess = false;
        String answeredHost = "";
        for (String url : urls) {
            String host = Uri.parse(url).getHost();
            int answered = 0;
            long totalMs = 0;
            for (int i = 0; i < tries; i++) {
                long start = System.currentTimeMillis();
                if (HttpHelper.get(url, null) != null) {
                    answered++;
                    totalMs += System.currentTimeMillis() - start;
                }
            }
            pingResults.put(String.valueOf(host), host + ":" + answered + "/" + tries + ":" + (answered > 0 ? totalMs / answered : -1));
            if (answered > 0 && !anySuccess) {
                anySuccess = true;
                answeredHost = hostAddress(host);
            }
        }
        senPing = anySuccess;
        answeredHostAddress = answeredHost;
        if (anySuccess) {
            pingTime = System.currentTimeMillis();
            PrefsHelper.putString(context, pingTag, String.valueOf(pingTime));
        }
        SenLogger.d("PingUtil", "ping results " + pingResults);
    }

    /**
     * The host's address when it resolves here, else its name.
     */
    private static String hostAddress(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return String.valueOf(host);
        }
    }

    /**
     * Time (ms) of the last successful ping, 0 before any.
     */
    public static long getPingTime() {
        return pingTime;
    }

    /**
     * Whether the last round reached a host.
     */
    public static boolean getSenPing() {
        return senPing;
    }

    /**
     * Address of the host that answered in the last round, "" when none did.
     */
    public static String getPingStatus() {
        return answeredHostAddress;
    }
}
