package com.fennora.sdk.cover;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fennora.sdk.utils.SenLogger;
import com.fennora.sdk.utils.CommonUtils;
import com.fennora.websdk.download.FileDownloader;
import com.fennora.websdk.utils.StorageUtils;

import java.io.File;

/**
 * Fetches a cover into "local_cover" unless a valid copy exists; success stays false if anything
 * throws.
 */
public class CoverPreloadTask extends AsyncTask<Void, Void, Void> {
    private final String tag = "CoverPreloadTask";
    private Context context;
    String url = "";
    private boolean success;

    public CoverPreloadTask(Context context,String url) {
        this.url = url;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            String localDir = StorageUtils.getFilesPath(context, "local_cover");
            // The name keeps its leading slash: "h/a/b.png" gives "/b.png".
            String localPath = localDir + File.separator + getUrlName(url);
            if(CommonUtils.isValidImageFile(localPath)) {
                success = true;
                SenLogger.d(tag, "no need to load cover or icon=" + url);
            }else {
                if(!TextUtils.isEmpty(localPath)) {
                    // 本地文件不完整，删除后重新下载
                    SenLogger.d(tag, "no need to load cover or icon is not completed=" + url);
                    // Removes a partial file so the download starts fresh.
                    new File(localPath).delete();
                }
                FileDownloader downloader = new FileDownloader();
                success = downloader.download(url, localDir, getUrlName(url));
                SenLogger.i(tag, "cover pre download file = " + url + " result=" + success);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * 截取url中最后一个/及其之后的内容作为文件名
     * @param url
     * @return
     */
    public static String getUrlName(String url) {
        String fileName = "";
        try {
            // Without a slash, substring(-1) throws and "" is returned; a null url ends the same
            // way.
            fileName = url.substring(url.lastIndexOf("/"));
            SenLogger.i("getUrlName", "file name = " + fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }
}
