/*
 * Fetches the app-start configuration from the ads server on a new thread and reports the outcome
 * through ResponseCallback. The request URL is built from the ads base URL, fixed OS and language
 * parameters, a channel read through FileUtil and the package name. A 200 response whose JSON has
 * ret equal to 1 goes to onSuccess as raw text, and every other outcome goes to onFailed.
 */
package media.video.music.slideshow.effect.control;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.FileUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

public class AppConfigFetcher {

    static int bufferSize = 2048;
    static int bufferOffset = 0;
    static byte[] buffer = new byte[bufferSize];
    static int bufferLength = -1;

    /**
     * Connection timeout in milliseconds for the HttpClient; because it is public and static, a
     * change applies to every later requestStartConfig call.
     */
    public static int connectTimeout = 5000;

    /**
     * Returns at once, and the callback runs on the new thread rather than the caller's, so any UI
     * work in it has to be posted to the main thread. The context is used only to look up the
     * channel.
     */
    public static void requestStartConfig(final Context context, final ResponseCallback callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                String packageName = VideoEditorApplication.packageName;
                // GOOGLEPLAY is the fallback passed along with the UMENG_CHANNEL key.
                String channel = FileUtil.getMetaDataValue(context, "UMENG_CHANNEL", "GOOGLEPLAY");

                String url = ConfigServer.getAdsUrl() + "getAppStartCfg" +
                        "&osTpye=" + "1" +   //安卓
                        "&lang=" + VideoEditorApplication.language +  //系统语言
                        "&channelNo=";
                try {
                    HttpClient httpClient = null;
                    httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout);
                    // The channel and package name are appended only here, so the URL ends with
                    // channelNo=<channel>&packageName=<package>.
                    HttpResponse response = httpClient.execute(new HttpGet(url + channel + "&packageName=" + packageName));
                    if (response.getStatusLine().getStatusCode() == 200) {

                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            final String strResult = EntityUtils.toString(entity);
                            JSONObject object = new JSONObject(strResult);
                            // getInt throws if ret is missing or not numeric, and the catch below
                            // turns that into onFailed.
                            int ret = object.getInt("ret");
                            if (ret == 1) {
                                // The caller gets the whole response text, not the parsed object,
                                // and has to parse it again. If onSuccess itself throws, the catch
                                // also calls onFailed, so one request can reach both methods.
                                callback.onSuccess(strResult);
                            } else {
                                callback.onFailed("获取失败,没有更新......");
                            }
                        } else {
                            callback.onFailed("连接服务器失败......");
                        }
                    } else {
                        callback.onFailed("连接服务器失败......");
                    }
                } catch (Exception e) {
                    LogUtil.info("cxs", "e" + e.getMessage());
                    callback.onFailed("连接服务器失败......");
                } finally {
                    if (null != inputStream) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        inputStream = null;
                    }
                    if (null != byteArrayOutputStream) {
                        try {
                            byteArrayOutputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        byteArrayOutputStream = null;
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Result sink shared with MaterialVersionChecker and ServerApi; onSuccess takes an Object
     * because, depending on the request, callers receive a String, a List of adverts or a Boolean.
     */
    public interface ResponseCallback {
        void onSuccess(Object successData);

        void onFailed(String errorCode);
    }
}
