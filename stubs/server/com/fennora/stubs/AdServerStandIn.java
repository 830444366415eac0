// Stand-in for the SDK's ad server and its static hosts (an ad service is not rebuilt here).
// A small in-process HTTP server on a loopback port; the code's host names reach it through the
// JVM's http.proxyHost/http.proxyPort, which start() sets. It serves the config, offers, themes and
// static files from the plain data files in stubs/data (folders named like a zip are zipped on the
// fly; "${md5:path}" in a JSON file becomes the md5 of the file served at that path), decrypts the
// bodies it is posted and keeps them so that a test or run can read what it received.
package com.fennora.stubs;

import com.fennora.sdk.sen.CipherHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AdServerStandIn {
    /** One request as received: host, path, query and the (decrypted) body. */
    public static class Request {
        public final String method, host, path, query, body;

        Request(String method, String host, String path, String query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String toString() {
            return method + " " + host + path + (body == null || body.isEmpty() ? "" : " " + body);
        }
    }

    private static final Pattern MD5 = Pattern.compile("\\$\\{md5:([^}]+)\\}");
    private final File data;
    private final Map<String, String> replies = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private HttpServer server;

    public AdServerStandIn() {
        this(new File(System.getProperty("stubs.data", "stubs/data")));
    }

    public AdServerStandIn(File data) {
        this.data = data;
    }

    public AdServerStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        return this;
    }

    /** Stops answering: later requests fail as with a server that is down. */
    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Answers path (e.g. "/v4/getoffer") with this JSON instead of the data file, until cleared with null. */
    public synchronized void reply(String path, String json) {
        if (json == null) {
            replies.remove(path);
        } else {
            replies.put(path, json);
        }
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The requests received on a path, e.g. "/bonus". */
    public synchronized List<Request> received(String path) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The bytes served at a static path, e.g. "/v/101.mp4" (a folder named "x.zip" is zipped). */
    public byte[] file(String path) throws IOException {
        File f = new File(data, "cdn" + path);
        if (f.isDirectory() && path.endsWith(".zip")) {
            return zip(f);
        }
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    public String md5(String path) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(file(path))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IOException("no file " + path, e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            String path = uri.getRawPath().replaceAll("/{2,}", "/");
            String query = uri.getRawQuery();
            String raw = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String body = raw;
            if ("POST".equals(ex.getRequestMethod()) && !path.equals("/sync_data")) {
                String plain = CipherHelper.decrypt(raw);
                body = plain != null ? plain : raw;
            } else if (path.equals("/sync_data")) {
                body = URLDecoder.decode(raw, "UTF-8");
            }
            synchronized (this) {
                requests.add(new Request(ex.getRequestMethod(), host, path, query, body));
            }
            answer(ex, host, path, body);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private void answer(HttpExchange ex, String host, String path, String body) throws Exception {
        String json;
        synchronized (this) {
            json = replies.get(path);
        }
        if (path.contains("/config/") && path.endsWith(".json")) {
            sendText(ex, CipherHelper.encrypt(json != null ? json : dataJson("config.json")));
        } else if (path.equals("/igedist3")) {
            sendText(ex, CipherHelper.encrypt(json != null ? json : dataJson("igedist3.json")));
        } else if (json != null) {
            sendText(ex, json);
        } else if (path.equals("/initoffer") || path.equals("/wallcreative")) {
            sendText(ex, dataJson(path.substring(1) + ".json"));
        } else if (path.equals("/v4/getoffer")) {
            String pid = new JSONObject(body).optString("placement_id");
            File offers = new File(data, "getoffer-" + pid + ".json");
            sendText(ex, offers.isFile() ? dataJson(offers.getName()) : "{\"state\":\"1\",\"data\":[]}");
        } else if (path.equals("/sync_data")) {
            sendText(ex, "{\"code\":0}");
        } else if (path.equals("/click")) {
            ex.getResponseHeaders().add("Location", "market://details?id=" + param(ex.getRequestURI().getRawQuery(), "pkg", "com.example.game"));
            send(ex, 302, "text/plain", new byte[0]);
        } else if ("POST".equals(ex.getRequestMethod()) || path.equals("/imp") || path.equals("/ping")) {
            sendText(ex, "{\"code\":1}");
        } else {
            byte[] file = file(path);
            if (file == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, type(path), file);
            }
        }
    }

    /** The data file's text as it is served: its "${md5:path}" placeholders filled in. */
    public String dataJson(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
        Matcher m = MD5.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, md5(m.group(1)));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String param(String query, String name, String fallback) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return fallback;
    }

    private static String type(String path) {
        if (path.endsWith(".html")) return "text/html";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".mp4")) return "video/mp4";
        if (path.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    /** Zips a folder with fixed entry times, so the same files always give the same md5. */
    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, dir, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            ZipEntry entry = new ZipEntry(prefix + f.getName() + (f.isDirectory() ? "/" : ""));
            entry.setTime(0L);
            zip.putNextEntry(entry);
            if (f.isFile()) {
                zip.write(Files.readAllBytes(f.toPath()));
            }
            zip.closeEntry();
            if (f.isDirectory()) {
                addToZip(zip, f, prefix + f.getName() + "/");
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendText(HttpExchange ex, String text) throws IOException {
        send(ex, 200, "application/json", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
