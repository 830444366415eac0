package com.fennora.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.fennora.sdk.AnalyticsHelper;
import com.fennora.sdk.net.ApiUrls;
import com.fennora.sdk.net.HttpHelper;
import com.fennora.sdk.sen.CipherHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Sends the installed package list once (install/whole), then the changes AppInstallReceiver
 * recorded (install/incremental). Runs on a worker thread.
 */
public class PackageUploader {
    private static final String PREFS_NAME = "sen_packages";

    public static void uploadInstalledPackages(final Context context) {
        new Thread() {
            public void run() {
                upload(context);
            }
        }.start();
    }

    private static synchronized void upload(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            JSONObject body = AnalyticsHelper.getInstance().newParamsJson();
            String url;
            JSONArray added = readList(sp, "added");
            JSONArray removed = readList(sp, "removed");
            if (!sp.getBoolean("whole_sent", false)) {
                JSONArray packages = new JSONArray();
                List<PackageInfo> installed = context.getPackageManager().getInstalledPackages(0);
                for (PackageInfo info : installed) {
                    packages.put(info.packageName);
                }
                body.put("packages", packages);
                url = ApiUrls.getInstallWholeUrl();
            } else if (added.length() > 0 || removed.length() > 0) {
                body.put("added", added);
                body.put("removed", removed);
                url = ApiUrls.getInstallIncrementalUrl();
            } else {
                return;
            }
            String result = HttpHelper.post(url, CipherHelper.encrypt(body.toString()), null);
            if (!TextUtils.isEmpty(result)) {
                sp.edit().putBoolean("whole_sent", true).remove("added").remove("removed").apply();
            }
        } catch (Exception e) {
            SenLogger.e("PackageUploader", "upload failed", e);
        }
    }

    private static JSONArray readList(SharedPreferences sp, String key) {
        try {
            return new JSONArray(sp.getString(key, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
