/*
 * Checks a remote endpoint for a newer web bundle and installs it when the server reports a higher
 * version or the local h5/index.html is missing. The constructor loads the stored version code and
 * name from PrefsHelper, checks whether index.html exists, and passes that to
 * WebSdkManager.setReady before any network work. doInBackground posts those versions, logs
 * timings to EventTracker, downloads and MD5-checks a zip, unzips it, and moves it into the h5
 * directory. It then reports to the SdkCallback. The stored version is overwritten only after the
 * unzip and directory move finish without an exception.
 */
package com.fennora.websdk.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fennora.sdk.AnalyticsHelper;
import com.fennora.sdk.net.ApiUrls;
import com.fennora.sdk.sen.CipherHelper;
import com.fennora.sdk.utils.EventTracker;
import com.fennora.sdk.utils.Md5Utils;
import com.fennora.sdk.utils.PingUtil;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.PrefsHelper;
import com.fennora.websdk.WebSdkManager;
import com.fennora.websdk.callback.SdkCallback;
import com.fennora.websdk.download.FileDownloader;
import com.fennora.websdk.net.HttpClient;
import com.fennora.websdk.utils.StorageUtils;
import com.fennora.websdk.utils.ZipUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网页资源更新器
 */

public class WebResourceUpdater extends AsyncTask<Void, Void, Void> {

    /**
     * Endpoint the version check posts to; the constructor sets it to the site URL, or to
     * ApiUrls.getIgeDistUrl() when that is null or empty.
     */
    String url = "";

    private Context context;
    private SdkCallback callback;

    /**
     * Locally stored bundle version, loaded in the constructor; with nothing saved it stays 0 and
     * "0.0.0", so any positive remote version_code leads to a download.
     */
    private int versionCode = 0;
    String versionName = "0.0.0";

    /**
     * Whether h5/index.html existed at construction time; false forces a download even when the
     * remote version is not newer.
     */
    private boolean indexExists;

    public WebResourceUpdater(Context context, String siteUrl, SdkCallback callback) {

        if (TextUtils.isEmpty(siteUrl)) {
            url = ApiUrls.getIgeDistUrl();
        } else {
            url = siteUrl;
        }

        this.context = context;
        this.callback = callback;

        versionCode = PrefsHelper.getInt(context, "android_debug", 0);
        versionName = PrefsHelper.getString(context, "android_debug_", "0.0.0");

        // getFilesPath picks external app storage when it is ready and otherwise internal storage,
        // the same rule doInBackground uses when it writes the bundle.
        String _index_dir = StorageUtils.getFilesPath(this.context, "h5");
        File index_html = new File(_index_dir, "index.html");
        indexExists = index_html.exists();

        SenLogger.e("ige_sdk", "_exists: " + indexExists);

        // Readiness reflects only the bundle already on disk, before any request is made.
        WebSdkManager.setReady(indexExists);

    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            long begin = System.currentTimeMillis();

            // The request body is the shared analytics parameter set plus the SDK version and the
            // locally stored bundle version code and name.
            JSONObject params = AnalyticsHelper.getInstance().newParamsJson();
            params.put("sdk_version", "1.1.3.4");

            params.put("websdk_version_code", versionCode);
            params.put("websdk_version", versionName);

            String result = HttpClient.request(url, "POST", params);

            // The trace joins every value in PingUtil.pingResults, each followed by a comma; for
            // example, values a and b give "a,b,".
            if (context != null) {
                StringBuffer sb = new StringBuffer();
                Iterator<Map.Entry<String, String>> it = PingUtil.pingResults.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    sb.append(entry.getValue()).append(",");
                }
                String trace = sb.toString();
                long interval = System.currentTimeMillis() - begin;
                EventTracker.getInstance(context).trackApiCost("ige_check", interval, trace);
            }


            // The response goes through CipherHelper.decrypt before parsing; a failure here or in
            // the request falls to the outer catch, which calls onFail.
            String json = CipherHelper.decrypt(result);
            JSONObject jsonObject = new JSONObject(json);

            // optInt and optString return 0 and "" for missing keys, so a response without
            // version_code causes a download only when index.html is absent.
            int version_code = jsonObject.optInt("version_code");
            String version_name = jsonObject.optString("version_name");
            String download_url = jsonObject.optString("url");
            String md5 = jsonObject.optString("md5");

            // Example: stored version 5 and remote 6 downloads; remote 5 with index.html present
            // goes straight to onSuccess; remote 5 with index.html missing still downloads.
            if (version_code > versionCode || !indexExists) {

                if (context != null) {
                    long _begin = System.currentTimeMillis();
                    String _index_dir = StorageUtils.getFilesPath(this.context, "h5");
                    String _cache_dir = StorageUtils.getFilesPath(this.context, "cache");

                    FileDownloader downloader = new FileDownloader();
                    // The zip is written into the cache directory, which is also where it is
                    // unzipped and the directory that is later renamed.
                    downloader.download(download_url, _cache_dir, "ige.zip");//下载到Cache目录

                    String targetZip = _cache_dir + File.separator + "ige.zip";
                    // An MD5 mismatch skips the unzip and the version save; the callback then
                    // depends only on whether an older index.html is still there.
                    boolean checkMd5 = Md5Utils.verifyMd5(targetZip, md5);
                    if (checkMd5) {
                        StringBuffer sb = new StringBuffer();
                        Iterator<Map.Entry<String, String>> it = PingUtil.pingResults.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, String> entry = it.next();
                            sb.append(entry.getValue()).append(",");
                        }
                        String trace = sb.toString();
                        long interval = System.currentTimeMillis() - _begin;
                        EventTracker.getInstance(context).trackApiCost("ige_dist_downSuccess", interval, trace);

                        try {
                            long _before_unzip = System.currentTimeMillis();
                            // Order matters: the old h5 contents are deleted only after the unzip
                            // returns, and then the whole cache directory is renamed to the h5
                            // path.
                            ZipUtils.unzip(targetZip, _cache_dir);//解压到Cache目录
                            StorageUtils.deleteDirectory(_index_dir);

                            File f_cache = new File(_cache_dir);
                            f_cache.renameTo(new File(_index_dir));//重新设置目录到目标

                            if (context != null) {
                                long unzipCost = System.currentTimeMillis() - _before_unzip;
                                EventTracker.getInstance(context).trackApiCost("ige_dist_UnZip", unzipCost, trace);
                            }

                            //保存版本信息
                            PrefsHelper.putInt(context, "android_debug", version_code);
                            PrefsHelper.putString(context, "android_debug_", version_name);
                        } catch (Exception se) {

                            //失败时清空目标目录
                            StorageUtils.deleteDirectory(_index_dir);

                        } finally {
                            // The archive path is removed whether the unzip succeeded or threw, so
                            // a failed unzip does not leave the zip behind.
                            try {
                                File target = new File(targetZip);
                                if (target.exists()) {
                                    target.delete();
                                }
                            } catch (Exception ce) {
                                ce.printStackTrace();
                            }
                        }
                    }

                    //再次尝试判断文件是否存在

                    boolean _exists = new File(_index_dir, "index.html").exists();

                    // Success is judged by index.html existing after the attempt. An old bundle
                    // that survived an MD5 mismatch still reports onSuccess, but a failed unzip
                    // clears h5 and reports onFail.
                    if (callback != null) {
                        if (_exists) {
                            callback.onSuccess();
                        } else {
                            callback.onFail();
                        }
                    }
                }
            } else {

                // No newer version and the index exists: nothing is downloaded and success is
                // reported.
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFail();
            }
            e.printStackTrace();
        }
        return null;
    }
}
