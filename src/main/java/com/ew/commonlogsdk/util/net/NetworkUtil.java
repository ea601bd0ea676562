/*
 * Sends a RequestConfig over HttpURLConnection and reads the reply; exceptions reach the caller.
 */
package com.ew.commonlogsdk.util.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class NetworkUtil {

    private static final int TIMEOUT_MS = 15000;

    private NetworkUtil() {
    }

    public static HttpResponse request(RequestConfig config) throws Exception {
        String url = config.getUrl();
        if (config.getUrlParams() != null && !config.getUrlParams().isEmpty()) {
            url = url + "?" + config.getUrlParams();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(config.getMethod().name());
            if (config.getContentType() != null) {
                conn.setRequestProperty("Content-Type", config.getContentType());
            }
            for (Map.Entry<String, String> header : config.getHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (config.getMethod() == RequestMethod.POST) {
                conn.setDoOutput(true);
                byte[] body = config.getBody() == null ? new byte[0] : config.getBody().getBytes(StandardCharsets.UTF_8);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new HttpResponse(code, read(in), conn.getContentType());
        } finally {
            conn.disconnect();
        }
    }

    /**
     * True when the url answers with any HTTP status within the timeout.
     */
    public static boolean checkConnection(String url, int timeoutMs) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.getResponseCode();
            conn.disconnect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = stream.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
