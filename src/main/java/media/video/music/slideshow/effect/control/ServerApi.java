/*
 * Wraps the app's server calls in three groups. Advert lists are fetched by GET on new threads.
 * Reports and queries are posted through HttpUtil on the caller's thread. Plain GETs fetch a
 * caller-given URL. Every path reads the body with readStream, which yields null when there is no
 * stream or reading fails, and the callback then gets the text, a parsed value or a failure
 * message. Server URLs start from ConfigServer base URLs, and the advert and device-report URLs
 * also carry ConfigServer.token when it is non-empty.
 */
package media.video.music.slideshow.effect.control;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.bean.HomeAdvViewBean;
import media.video.music.slideshow.effect.net.HttpUtil;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.StatisticsUtil;
import media.video.music.slideshow.effect.util.UrlEncodeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

public class ServerApi {

    /**
     * Ten seconds, applied as the connect timeout of every HttpURLConnection opened in this class.
     */
    private static int connectTimeoutMillis = 10 * 1000;
    static String timeoutMillis = "";
    static ServerApi instance = new ServerApi();

    /**
     * Sends page and item unchanged. Success delivers a List of HomeAdvViewBean from parseAdverts,
     * and that list is empty when the server's ret is not 1. The callback runs on the worker
     * thread.
     */
    public static void loadHomeAdverts(final int page, final int item, final AppConfigFetcher.ResponseCallback callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String path = ConfigServer.getAdsUrl() + "homeTopAdvert";
                try {
                    String wipeoffAd = VideoEditorApplication.isAdRemoved ? "1" : "0";

                    // The resolution is sent as width*height, for example 1080*1920, and the
                    // version name is double-encoded through UrlEncodeUtil. If building this
                    // string throws, the path keeps only the base and the endpoint, and the
                    // request is still sent.
                    path = path + "&page=" + page + "&item=" + item + "&osType=1" + "&lang=" + VideoEditorApplication.language + "&versionCode=" + VideoEditorApplication.versionCode
                            + "&versionName=" + UrlEncodeUtil.doubleEncode(VideoEditorApplication.versionName) + "&pkgname=" + VideoEditorApplication.packageName
                            + "&screenResolution=" + VideoEditorApplication.screenWidth + "*" + VideoEditorApplication.screenHeight
                            + "&wipeoffAd=" + wipeoffAd;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The token is appended only when it is non-empty, using the single-argument
                // URLEncoder.encode, which encodes with the platform default charset.
                if (ConfigServer.token != null && ConfigServer.token.length() > 0) {
                    path = path + "&access_token=" + URLEncoder.encode(ConfigServer.token);
                }
                try {
                    URL url = new URL(path);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(connectTimeoutMillis);
                    conn.setRequestMethod("GET");
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        // A parse error inside parseAdverts is caught below and reported with the
                        // exception's message, which can be null.
                        callback.onSuccess(parseAdverts(inputStream));
                    } else {
                        callback.onFailed("网络请求失败");
                    }
                } catch (Exception e) {
                    callback.onFailed(e.getMessage());
                }
            }
        });
        t.start();
    }

    /**
     * Makes the same request and does the same parsing as loadHomeAdverts, but against the
     * materialTopAdvert endpoint.
     */
    public static void loadMaterialAdverts(final int page, final int item, final AppConfigFetcher.ResponseCallback callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String path = ConfigServer.getAdsUrl() + "materialTopAdvert";
                try {
                    String wipeoffAd = VideoEditorApplication.isAdRemoved ? "1" : "0";

                    path = path + "&page=" + page + "&item=" + item + "&osType=1" + "&lang=" + VideoEditorApplication.language + "&versionCode=" + VideoEditorApplication.versionCode
                            + "&versionName=" + UrlEncodeUtil.doubleEncode(VideoEditorApplication.versionName) + "&pkgname=" + VideoEditorApplication.packageName
                            + "&screenResolution=" + VideoEditorApplication.screenWidth + "*" + VideoEditorApplication.screenHeight
                            + "&wipeoffAd=" + wipeoffAd;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ConfigServer.token != null && ConfigServer.token.length() > 0) {
                    path = path + "&access_token=" + URLEncoder.encode(ConfigServer.token);
                }
                try {
                    URL url = new URL(path);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(connectTimeoutMillis);
                    conn.setRequestMethod("GET");
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        callback.onSuccess(parseAdverts(inputStream));
                    } else {
                        callback.onFailed("网络请求失败");
                    }
                } catch (Exception e) {
                    callback.onFailed(e.getMessage());
                }
            }
        });
        t.start();
    }

    /**
     * Expects a JSON object with an integer ret and, when ret is 1, an advertlist array. Each
     * entry must have id, name, type, advert_activity, advert_url and pic_url. A missing key
     * throws, so one bad entry fails the whole list instead of being skipped.
     */
    private static List<HomeAdvViewBean> parseAdverts(InputStream inputStream) throws Exception {
        List<HomeAdvViewBean> beans = new ArrayList<>();
        String conent = readStream(inputStream);
        JSONObject jsonAll = new JSONObject(conent);
        int ret = jsonAll.getInt("ret");
        if (ret == 1) {
            JSONArray advertList = jsonAll.getJSONArray("advertlist");
            for (int index = 0; index < advertList.length(); index++) {
                HomeAdvViewBean item = new HomeAdvViewBean();
                JSONObject json = advertList.getJSONObject(index);
                item.id = json.getInt("id");
                item.name = json.getString("name");
                item.type = json.getInt("type");
                item.advert_activity = json.getString("advert_activity");
                item.advert_url = json.getString("advert_url");
                item.pic_url = json.getString("pic_url");
                beans.add(item);
            }
        }
        return beans;
    }

    /**
     * Decodes the stream as UTF-8 and appends a newline after every line, so any non-empty body
     * ends with one and an empty body gives an empty string. Returns null for a null stream or
     * when reading throws, and callers treat null as a failed request.
     */
    private static String readStream(InputStream in) {
        String req = null;
        if (in != null) {
            try {
                StringBuilder sb = new StringBuilder();
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));

                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                req = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return req;
    }

    /**
     * Blocks on HttpUtil.postAdsRequest in the caller's thread. Success passes the raw response
     * text, and a null read result reports failure.
     */
    public static void reportDevice(String data, final AppConfigFetcher.ResponseCallback callback) {
        String path = ConfigServer.getAdsUrl() + "reportDevice";
        LogUtil.info("cxs", "path=" + path);
        if (ConfigServer.token != null && ConfigServer.token.length() > 0) {
            path = path + "&access_token=" + URLEncoder.encode(ConfigServer.token);
        }

        InputStream is = HttpUtil.postAdsRequest(path, data);
        String responseStr = readStream(is);
        if (responseStr != null) {
            callback.onSuccess(responseStr);
        } else {
            callback.onFailed("Http request fail");
        }
    }

    /**
     * unlockerType 2 reads is_lite_unlocker and any other type reads is_unlocker. onSuccess
     * receives a Boolean that is true only when that field equals 1. A null response, non-JSON
     * text or a missing field all fall through to onFailed.
     */
    public static void queryUnlockerTime(String data, int unlockerType, final AppConfigFetcher.ResponseCallback callback) {
        boolean is_unlocker = false;
        try {
            String path = ConfigServer.getAdsUrl() + "queryUnlockerTime&unlockerType=" + unlockerType;
            LogUtil.info("xxw", "reqUnlockerTime url=" + path);
            InputStream is = HttpUtil.postAdsRequest(path, data);
            String responseStr = readStream(is);
            if (responseStr != null) {
                JSONObject object = new JSONObject(responseStr);
                if (unlockerType == 2) {
                    is_unlocker = object.getInt("is_lite_unlocker") == 1;
                } else {
                    is_unlocker = object.getInt("is_unlocker") == 1;
                }
                callback.onSuccess(is_unlocker);
                // Returning here keeps the closing onFailed from running after a success.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        callback.onFailed("Http request fail");
    }

    /**
     * type chooses the endpoint: 5 and 6 are themes, 4 sound, 7 music, 10 fx and 8 subtitles on
     * the zone server, while 1 is stickers on the ads server. Theme and music downloads also log
     * an analytics event with the name before the request is sent.
     */
    public static void reportDownloadSuccess(int type, String name, String data, final AppConfigFetcher.ResponseCallback callback) {
        String path = "";
        switch (type) {
            case 5:
            case 6:
                /* 上报主题下载成功的请求 */
                path = ConfigServer.getZoneUrl(true) + "/themeClient/downloadSuccess.htm";
                JSONObject jsonObject1 = new JSONObject();
                try {
                    jsonObject1.put("主题", name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("下载主题", jsonObject1);
                break;
            case 4:
                path = ConfigServer.getZoneUrl(true) + "/soundClient/downloadSuccess.htm";
                break;
            case 7:
                path = ConfigServer.getZoneUrl(true) + "/musicClient/downloadSuccess.htm";
                JSONObject jsonObject3 = new JSONObject();
                try {
                    jsonObject3.put("音乐名称", name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击下载音乐", jsonObject3);
                break;
            case 10:
                path = ConfigServer.getZoneUrl(true) + "/fxClient/downloadSuccess.htm";
                break;
            case 1:
                path = ConfigServer.getAdsUrl() + "downMaterialSuccess" + "&downType=sticker";
                break;
            case 8:
                path = ConfigServer.getZoneUrl(true) + "/subtitleClient/downloadSuccess.htm";
                break;
        }

        LogUtil.info("cxs", "path=" + path);

        // Only type 1 posts to the ads server. Every other value goes through postZoneRequest,
        // including unlisted types, which leave the path empty.
        InputStream is = null;
        if (type == 1) {
            is = HttpUtil.postAdsRequest(path, data);
        } else {
            is = HttpUtil.postZoneRequest(path, data);
        }

        String responseStr = readStream(is);
        if (responseStr != null) {
            callback.onSuccess(responseStr);
        } else {
            callback.onFailed("Http request fail");
        }
    }

    /**
     * Posts data to the theme downMaterialReport endpoint on the zone server, on the caller's
     * thread, and reports either the raw text or a failure.
     */
    public static void reportMaterialDownload(String data, final AppConfigFetcher.ResponseCallback callback) {
        String path = "";
        path = ConfigServer.getZoneUrl(true) + "/themeClient/downMaterialReport.htm";
        InputStream is = HttpUtil.postZoneRequest(path, data);
        String responseStr = readStream(is);
        if (responseStr != null) {
            callback.onSuccess(responseStr);
        } else {
            callback.onFailed("Http request fail");
        }
    }

    /**
     * pathName is appended directly to the zone base URL, so it should begin with a slash, like
     * the endpoints above. Returns the response text, or null when there was no stream or reading
     * failed.
     */
    public static String requestZoneText(String pathName, String data) {
        String path = "";
        path = ConfigServer.getZoneUrl(true) + pathName;
        LogUtil.info("cxs", "path=" + path);
        InputStream is = HttpUtil.postZoneRequest(path, data);
        String responseStr = readStream(is);
        return responseStr;
    }

    /**
     * Callback form of requestZoneText, with the same URL building and blocking post.
     */
    public static void requestZone(String pathName, String data, final AppConfigFetcher.ResponseCallback callback) {
        String path = "";
        path = ConfigServer.getZoneUrl(true) + pathName;
        LogUtil.info("cxs", "path=" + path);
        InputStream is = HttpUtil.postZoneRequest(path, data);
        String responseStr = readStream(is);
        if (responseStr != null) {
            callback.onSuccess(responseStr);
        } else {
            callback.onFailed("Http request fail");
        }
    }

    /**
     * GETs the given URL on a new thread and passes the body text to onSuccess. A non-200 status
     * or an unreadable body reports failure, and a thrown exception reports its message.
     */
    public static void fetchGiphyUrl(final String url, final AppConfigFetcher.ResponseCallback callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug("MaterialGiphyFragment", "URL==" + url);
                try {
                    URL u = new URL(url);
                    final HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                    conn.setConnectTimeout(connectTimeoutMillis);
                    conn.setRequestMethod("GET");
                    String body = null;
                    // The && keeps readStream from running on a non-200 response, and a null body
                    // from a failed read counts as failure.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK
                            && (body = readStream(conn.getInputStream())) != null) {
                        callback.onSuccess(body);
                    } else {
                        callback.onFailed("网络请求失败");
                    }
                } catch (Exception e) {
                    callback.onFailed(e.getMessage());
                }
            }
        });
        t.start();
    }

    /**
     * Performs the same GET and callback handling as fetchGiphyUrl.
     */
    public static void fetchGiphyContent(final String url, final AppConfigFetcher.ResponseCallback callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug("MaterialGiphyFragment", "URL==" + url);
                try {
                    URL u = new URL(url);
                    final HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                    conn.setConnectTimeout(connectTimeoutMillis);
                    conn.setRequestMethod("GET");
                    String body = null;
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK
                            && (body = readStream(conn.getInputStream())) != null) {
                        callback.onSuccess(body);
                    } else {
                        callback.onFailed("网络请求失败");
                    }
                } catch (Exception e) {
                    callback.onFailed(e.getMessage());
                }
            }
        });
        t.start();
    }
}
