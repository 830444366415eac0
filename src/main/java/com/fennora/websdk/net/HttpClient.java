/*
 * Performs one blocking HTTP exchange and returns the response body as a UTF-8 string. Any status
 * other than 200 becomes an IOException, as does a network failure. The finally block disconnects
 * the connection on every path.
 */
package com.fennora.websdk.net;

import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.WebSdkConstants;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous request on HttpURLConnection (so the JVM's proxy settings apply). The JSON body is
 * sent as it is; the raw response text is returned for the caller to decode.
 */
public class HttpClient {
    private static final int TIMEOUT = 15 * 1000;

    public static String request(String url, String method, JSONObject body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setUseCaches(false);
            // A body passed with GET is dropped without notice; for any other method it goes out
            // as UTF-8 JSON before the status is read.
            if (body != null && !"GET".equals(method)) {
                byte[] data = body.toString().getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            // Reading the status sends the request; a 204, or any redirect that is not followed,
            // is treated as a failure just like a 500.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the response headers name.
            String result = bytes.toString("UTF-8");
            SenLogger.d(WebSdkConstants.TAG, "request " + url + " -> " + result.length() + " chars");
            return result;
        } finally {
            conn.disconnect();
        }
    }
}
