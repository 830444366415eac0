/*
 * get, post, postForm and sendReport only choose the method, body and content type, then all
 * funnel into request, which shares one timeout and one error path. Each outcome reaches the
 * caller twice: through the optional AdRequestCallback and through the return value. Any non-2xx
 * status, I/O error or timeout calls onFailure, and the connection is disconnected whenever it was
 * opened.
 */
package com.fennora.sdk.net;

import com.fennora.sdk.sen.AdSdkManager.AdRequestCallback;
import com.fennora.sdk.utils.SenLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Synchronous HTTP on HttpURLConnection (so the JVM proxy settings apply); call it from a worker
 * thread. The response body is returned as it came, null on a failure.
 */
public class HttpHelper {
    private static final String TAG = "HttpHelper";
    /**
     * Milliseconds, applied to connecting and to each read separately, so a slow body can take
     * longer than 15 s overall.
     */
    private static final int TIMEOUT = 15000;

    public static String get(String url, AdRequestCallback callback) {
        return request(url, "GET", null, null, callback);
    }

    public static String post(String url, String body, AdRequestCallback callback) {
        return request(url, "POST", body, "text/plain; charset=utf-8", callback);
    }

    public static String postForm(String url, Map<String, String> form, AdRequestCallback callback) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : form.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Keys and values are URL-encoded and a null value becomes empty; for example,
                // {a="x y", b=null} gives a=x+y&b=, with pairs in the map's iteration order.
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() != null ? entry.getValue() : "", "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request(url, "POST", body.toString(), "application/x-www-form-urlencoded", callback);
    }

    /**
     * Fire-and-forget GET of a tracking URL; the answer is not read.
     */
    public static void sendReport(String url) {
        // Runs the same blocking request with no callback and drops the result, so the caller's
        // thread still waits for the whole exchange.
        request(url, "GET", null, null, null);
    }

    private static String request(String url, String method, String body, String contentType, AdRequestCallback callback) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Only a non-null body turns on output, so an empty string still sends a zero-length
            // body with a Content-Type, while get sends none.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = conn.getResponseCode();
            // Only 2xx counts as success; for example, a 204 reads an empty body and returns "",
            // while a 404 throws "HTTP 404" into the failure path without reading the body.
            if (code < 200 || code >= 300) {
                throw new Exception("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // Copies the stream in 4096-byte chunks until read returns -1, so a body of any length
            // is collected whole before decoding.
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            // Always decoded as UTF-8, whatever charset the response declares.
            String result = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            if (callback != null) {
                callback.onSuccess(result);
            }
            return result;
        } catch (Exception e) {
            SenLogger.d(TAG, method + " failed: " + e);
            if (callback != null) {
                // String.valueOf turns a null exception message into the text "null", so onFailure
                // never receives null.
                callback.onFailure(String.valueOf(e.getMessage()));
            }
            return null;
        } finally {
            // Runs on success and failure alike, releasing the connection whenever it was opened.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
