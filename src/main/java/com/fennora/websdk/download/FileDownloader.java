/*
 * Downloads one URL into a file with a blocking HTTP GET, so it belongs off the Android main
 * thread. The response is streamed to disk in 8 KB chunks. The outcome is only a boolean, and
 * errors are only logged.
 */
package com.fennora.websdk.download;

import com.fennora.sdk.utils.SenLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one file with HTTP GET on the calling thread.
 */
public class FileDownloader {
    private static final String TAG = "FileDownloader";
    /**
     * Applies to connecting and to each read, so a transfer that stalls fails after 15 s without
     * data instead of hanging.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Saves url as dir/fileName, creating dir; fileName may start with "/". Returns false, and
     * leaves no partial file, when the answer is not 200 or the transfer fails.
     */
    public boolean download(String url, String dir, String fileName) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The name is resolved under folder, so a leading slash still lands inside dir: dir "a"
        // with name "/b.zip" gives a/b.zip.
        File file = new File(folder, fileName);
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        // Set only once the whole body is written, so a non-200 answer, an exception or a failed
        // close all leave it false and lead to the delete below.
        boolean success = false;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                in = connection.getInputStream();
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                success = true;
            } else {
                SenLogger.e(TAG, "download " + url + " HTTP " + code);
            }
        } catch (Exception e) {
            SenLogger.e(TAG, "download " + url + " " + e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                // An error while closing also counts as a failed download, so the file written so
                // far is deleted.
                success = false;
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (!success) {
            file.delete();
        }
        return success;
    }
}
