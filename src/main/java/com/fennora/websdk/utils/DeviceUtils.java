/*
 * Stateless static helpers that read app, OS, locale and screen details from Android APIs. They
 * return the details as plain strings, either one value at a time or joined into a URL-encoded
 * query fragment.
 */
package com.fennora.websdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

/**
 * 设备信息获取类
 */
public class DeviceUtils {

    private static volatile Map<String, String> versionCache = null;

    /**
     * 获取指定包名应用的版本名称
     */
    public static String getAppVersionName(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        String versionName = "";
        // A package that is not installed throws NameNotFoundException, which is caught so the
        // method returns "". PackageInfo.versionName itself may be null when the package declares
        // no version name.
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            if (packageInfo == null) {
                versionName = "";
            } else {
                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取操作系统版本号
     */
    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取当前语言
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取当前国家代码
     */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * 设备参数, as a query fragment: "&osv=…&model=…&make=…&w=…&h=…"
     */
    public static String getDeviceParams(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        StringBuilder sb = new StringBuilder();
        try {
            // String.valueOf turns a null Build field into "null" instead of throwing, and
            // URLEncoder keeps spaces and symbols in model names inside one parameter. Width and
            // height are raw pixels. The leading "&" means the fragment follows existing
            // parameters rather than starting a query.
            sb.append("&osv=").append(URLEncoder.encode(String.valueOf(Build.VERSION.RELEASE), "UTF-8"))
                    .append("&model=").append(URLEncoder.encode(String.valueOf(Build.MODEL), "UTF-8"))
                    .append("&make=").append(URLEncoder.encode(String.valueOf(Build.MANUFACTURER), "UTF-8"))
                    .append("&w=").append(dm.widthPixels)
                    .append("&h=").append(dm.heightPixels);
        } catch (Exception e) {
            // If encoding throws, whatever was appended before the failure is returned.
            e.printStackTrace();
        }
        return sb.toString();
    }

}
