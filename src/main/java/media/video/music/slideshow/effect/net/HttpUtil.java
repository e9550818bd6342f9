/*
 * Sends a POST with a JSON body and returns the response stream when the status is 200, or null on
 * any failure or any other status. Failures are logged, not thrown.
 */
package media.video.music.slideshow.effect.net;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import media.video.music.slideshow.effect.tool.LogUtil;

/**
 * POSTs a request body (the JSON the callers build) to the app's servers and hands back the
 * answer's stream, or null when the request fails or the answer is not 200.
 */
public class HttpUtil {

    /**
     * Applies to both connecting and each read.
     */
    private static final int TIMEOUT_MILLIS = 10 * 1000;

    /**
     * Behaves the same as postAdsRequest: both go through post.
     */
    public static InputStream postZoneRequest(String path, String data) {
        return post(path, data);
    }

    public static InputStream postAdsRequest(String path, String data) {
        return post(path, data);
    }

    private static InputStream post(String path, String data) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // A null body is sent as empty, encoded as UTF-8 to match the Content-Type header.
            out.write((data == null ? "" : data).getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The connection is left open behind the returned stream, and closing it is up to
                // the caller.
                return conn.getInputStream();
            }
            LogUtil.error("HttpUtil", "post " + path + " answered " + conn.getResponseCode());
        } catch (Exception e) {
            LogUtil.error("HttpUtil", "post " + path + " failed: " + e.getMessage());
        }
        return null;
    }
}
