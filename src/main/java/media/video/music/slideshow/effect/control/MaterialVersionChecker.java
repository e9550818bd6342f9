/*
 * Requests material version data from the server in one of two ways. fetchMaterialVersion makes
 * its own HTTP GET on a new thread. fetchMaterialVersionSdk builds a ThemeRequestParam and sends
 * it through the VSCommunityRequest singleton. When the context is null or NetworkUtil reports no
 * connection, both methods do nothing and never call the callback. On success both pass the raw
 * response text.
 */
package media.video.music.slideshow.effect.control;

import android.content.Context;

import com.videomaker.editor.VsCommunity.Api.VSApiInterFace;
import com.videomaker.editor.VsCommunity.Api.VSCommunityRequest;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.bean.ThemeRequestParam;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.util.UrlEncodeUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

public class MaterialVersionChecker {

    /**
     * Connection timeout in milliseconds, read only by fetchMaterialVersion; the SDK path does not
     * use it.
     */
    public static int connectTimeout = 5000;

    /**
     * Public static counters that any class can read or change; each starts at 0, and nothing in
     * this class updates them.
     */
    public static int materialVersion = 0;
    public static int themeVersion = 0;
    public static int musicVersion = 0;
    public static int soundVersion = 0;
    public static int fxVersion = 0;
    public static int subtitleVersion = 0;
    public static int stickerVersion = 0;
    public static int musicCategoryVersion = 0;
    public static int musicTagVersion = 0;

    /**
     * Asks for materialType 1, whereas fetchMaterialVersionSdk asks for materialType 0. The
     * version name passes through UrlEncodeUtil.doubleEncode before it goes into the query string.
     */
    public static void fetchMaterialVersion(final Context context, final AppConfigFetcher.ResponseCallback callback) {
        if (context != null) {
            if (NetworkUtil.isNetworkConnected(context)) {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String path = ConfigServer.getMaterialUrl(true) + "getMaterialVer" +
                                    "&lang=" + VideoEditorApplication.language + "&osTpye=1" + "&materialType=1" +
                                    "&pkgName=" + VideoEditorApplication.packageName + "&versionName=" + UrlEncodeUtil.doubleEncode(VideoEditorApplication.versionName);

                            HttpClient httpClient = new DefaultHttpClient();
                            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout);
                            HttpResponse response = httpClient.execute(new HttpGet(path));
                            // A non-200 status, a missing entity, a ret other than 1, or any
                            // exception (including a body that is not JSON) each end in onFailed.
                            // The callback runs on the worker thread.
                            if (response.getStatusLine().getStatusCode() == 200) {

                                HttpEntity entity = response.getEntity();
                                if (entity != null) {
                                    final String strResult = EntityUtils.toString(entity);
                                    JSONObject object = new JSONObject(strResult);
                                    int ret = object.getInt("ret");
                                    if (ret == 1) {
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
                        }
                    }
                });
                t.start();
            }
        }
    }


    /**
     * Builds and sends the request on the caller's thread; when the callback fires depends on
     * VSCommunityRequest. The action id string appears three times and must stay identical in all
     * three places, because the reply is matched against it.
     */
    public static void fetchMaterialVersionSdk(final Context context, final AppConfigFetcher.ResponseCallback callback) {
        if (context != null && NetworkUtil.isNetworkConnected(context)) {
                try {
                    ThemeRequestParam param = new ThemeRequestParam();
                    param.setStartId(0);
                    param.setActionId("/materialClient/getMaterialVer.htm");
                    param.setLang(VideoEditorApplication.language);
                    param.setMaterialType("0");
                    param.setOsType("1");
                    param.setPkgName(VideoEditorApplication.packageName);
                    param.setVersionCode(VideoEditorApplication.versionCode+"");
                    param.setVersionName(VideoEditorApplication.versionName);
                    VSCommunityRequest request = VSCommunityRequest.getInstance();
                    request.putParam(param, context, new VSApiInterFace() {
                        @Override
                        public void VideoShowActionApiCallBake(String actionID, int msgID, String msg) {
                            LogUtil.debug("MaterialUpdateControl", String.format("actionID = %d and msg = %s", msgID, msg));
                            // Success requires a reply for this action with msgID 1, and msg is
                            // forwarded unchanged as the response text. A reply carrying any other
                            // action id also reaches onFailed.
                            if (actionID.equals("/materialClient/getMaterialVer.htm") && msgID == 1) {
                                callback.onSuccess(msg);
                            } else {
                                callback.onFailed("获取更新失败");
                            }
                        }
                    });
                    request.sendRequest("/materialClient/getMaterialVer.htm");
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("获取更新失败");
                }
            }
    }
}
