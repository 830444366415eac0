package com.fennora.websdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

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
    public static String getLanguage2() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取当前国家代码
     */
    public static String getCountry2() {
        return Locale.getDefault().getCountry();
    }

}
