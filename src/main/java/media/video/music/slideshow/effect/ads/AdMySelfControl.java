/*
 * Fetches the app's own ad list from a server, drops apps that are already installed, and stores
 * the rest on the application object in a home list and a share list. One lazily created instance
 * holds the request flag and two clicked-package strings. getRequestData builds the request and
 * sends it. The response callback parses the JSON with Gson, fills the lists, preloads flagged
 * icons through onPreloadImage and sends a broadcast. Only after that does it start the
 * AdPowerControl request, so the two requests run one after the other.
 */
package media.video.music.slideshow.effect.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.videomaker.editor.VsCommunity.Api.VSApiInterFace;
import com.videomaker.editor.VsCommunity.Api.VSCommunityRequest;
import com.xvideostudio.videoeditor.activity.Tools;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.bean.MySelfAdResponse;
import media.video.music.slideshow.effect.bean.MySelfAdsRequestParam;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.RandomIdUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.FileUtil;

public class AdMySelfControl {

    private static final String TAG = "AdMySelfControl";

    /**
     * Created on the first getInstace call and returned by every later call.
     */
    private static AdMySelfControl sAdMySelfControl;

    public boolean mIsRequestFailed = false;

    /**
     * Both click package strings start empty and change only through their setters.
     */
    private String mShareClickPackageName = "";
    private String mHoemClickPackageName = "";

    public static AdMySelfControl getInstace() {
        if (sAdMySelfControl == null) {
            sAdMySelfControl = new AdMySelfControl();
        }
        return sAdMySelfControl;
    }

    /**
     * The handler is used only to post debug toasts from the callback. mContext supplies analytics
     * events, request metadata and the final broadcast.
     */
    public void getRequestData(final Context mContext, final Handler parammyHandler) {
        MobclickAgent.onEvent(mContext, "ADS_MY_SELF_REQUEST_DATA");
        MySelfAdsRequestParam param = new MySelfAdsRequestParam();
        param.setActionId("/shuffleClient/getAppInfo.htm");
        param.setPkgName(DeviceUtil.getPackageName(mContext));
        // Passes GOOGLEPLAY as the fallback value for the UMENG_CHANNEL metadata lookup.
        param.setUmengChannel(FileUtil.getMetaData(mContext, "UMENG_CHANNEL", "GOOGLEPLAY"));
        param.setOsType("1");
        param.setAppVerName(DeviceUtil.getVersionName(VideoEditorApplication.appContext));
        param.setAppVerCode(DeviceUtil.getVersionCode(VideoEditorApplication.appContext));
        param.setLang(VideoEditorApplication.language);
        // Each call gets a fresh random request id.
        param.setRequesId(RandomIdUtil.generateId());
        VSCommunityRequest vsCommunityRequest = VSCommunityRequest.getInstance();
        // The callback is registered before sendRequest, and both use the same action path that
        // was given to setActionId.
        vsCommunityRequest.putParam(param, mContext, new VSApiInterFace() {
            @Override
            public void VideoShowActionApiCallBake(final String actionId, int status, final String values) {
                if (status == 1) { //1 成功
                    LogUtil.info(AdConfig.AD_TAG, "获取自己广告加载成功");
                    MobclickAgent.onEvent(mContext, "ADS_MY_SELF_REQUEST_DATA_SUCCESS");

                    // A debug-only toast, posted through the given handler so that it runs on that
                    // handler's thread rather than the callback's.
                    if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                        parammyHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                TimedToast.show("自己广告加载成功");
                            }
                        });
                    }
                    Gson gson = new Gson();
                    // The checks below skip a list that comes back null. The size() >= 0 test
                    // always holds, so an empty list simply runs no loop iterations.
                    MySelfAdResponse data = gson.fromJson(values.toString(), MySelfAdResponse.class);
                    if (data.getHomeAppList() != null && data.getHomeAppList().size() >= 0) {
                        LogUtil.info(AdConfig.AD_TAG, "首页自己广告过滤是否以安装开始 = " + data.getHomeAppList().size());
                        // Entries whose package is installed are dropped, and the rest are
                        // appended to homeAdApps in server order without clearing it first. For
                        // example, three entries with one installed add two, and a second call
                        // adds to whatever the first one left.
                        for (int i = 0; i < data.getHomeAppList().size(); i++) {
                            if (!VideoEditorApplication.isAppInstalled(VideoEditorApplication.getInstance(), data.getHomeAppList().get(i).getPackage_name())) {
                                VideoEditorApplication.getInstance().homeAdApps.add(data.getHomeAppList().get(i));
                                // Only entries with is_preload equal to 1 have their icon fetched
                                // now. The others are kept without preloading.
                                if (data.getHomeAppList().get(i).getIs_preload() == 1) {
                                    LogUtil.info(AdConfig.AD_TAG, "首页自己广告图片预加载package_name =" + data.getHomeAppList().get(i).getPackage_name());
                                    onPreloadImage("home", data.getHomeAppList().get(i).getIcon_url());
                                }
                            }
                        }
                        LogUtil.info(AdConfig.AD_TAG, "首页自己广告过滤是否以安装结束 = " + VideoEditorApplication.getInstance().homeAdApps.size());
                    }
                    if (data.getShareAppList() != null && data.getShareAppList().size() >= 0) {
                        LogUtil.info(AdConfig.AD_TAG, "结果页自己广告过滤是否以安装开始 = " + data.getShareAppList().size());
                        // Applies the same filter and preload as the home list, but feeds
                        // shareAdList and tags preloads as share.
                        for (int i = 0; i < data.getShareAppList().size(); i++) {
                            if (!VideoEditorApplication.isAppInstalled(VideoEditorApplication.getInstance(), data.getShareAppList().get(i).getPackage_name())) {
                                VideoEditorApplication.getInstance().shareAdList.add(data.getShareAppList().get(i));
                                if (data.getShareAppList().get(i).getIs_preload() == 1) {
                                    LogUtil.info(AdConfig.AD_TAG, "结果页自己广告图片预加载package_name =" + data.getShareAppList().get(i).getPackage_name());
                                    onPreloadImage("share", data.getShareAppList().get(i).getIcon_url());
                                }
                            }
                        }
                        LogUtil.info(AdConfig.AD_TAG, "结果页自己广告过滤是否以安装结束 = " + VideoEditorApplication.getInstance().shareAdList.size());
                    }
                } else {
                    LogUtil.info(AdConfig.AD_TAG, "获取自己广告加载失败");
                    MobclickAgent.onEvent(mContext, "ADS_MY_SELF_REQUEST_DATA_FAILD");

                    if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                        parammyHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                TimedToast.show("自己广告加载失败");
                            }
                        });
                    }
                }
                // Sent after both outcomes, so receivers learn that the request finished but must
                // read the lists to see whether anything arrived.
                Intent intent = new Intent("media.video.music.slideshow.effect.intent_broadcast_ad");
                mContext.sendBroadcast(intent);

                // Set after either outcome, just before the AdPowerControl request starts below.
                mIsRequestFailed = true;

                //获取服务器刷的广告数据
                AdPowerControl.getInstace().getRequestData(mContext);
            }
        });
        vsCommunityRequest.sendRequest("/shuffleClient/getAppInfo.htm");
    }

    /**
     * Preloads one icon into the application's image loader with no target view. The listener only
     * logs, using home wording when tyge is home and share wording for any other value, so a
     * failed load has no further effect.
     */
    private void onPreloadImage(final String tyge, String url) {
        //启动异步请求下载图片
        VideoEditorApplication.getInstance().loadImage(url, null,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        if (tyge.equals("home")) {
                            LogUtil.info(AdConfig.AD_TAG, "获取首页自己广告图片预加载开始");
                        } else {
                            LogUtil.info(AdConfig.AD_TAG, "获取结果页自己广告图片预加载开始");
                        }
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        if (tyge.equals("home")) {
                            LogUtil.info(AdConfig.AD_TAG, "获取首页自己广告图片预加载结束");
                        } else {
                            LogUtil.info(AdConfig.AD_TAG, "获取结果页自己广告图片预加载结束");
                        }
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (tyge.equals("home")) {
                            LogUtil.info(AdConfig.AD_TAG, "获取首页自己广告图片预加载成功");
                        } else {
                            LogUtil.info(AdConfig.AD_TAG, "获取结果页自己广告图片预加载成功");
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        if (tyge.equals("home")) {
                            LogUtil.info(AdConfig.AD_TAG, "获取首页自己广告图片预加载取消");
                        } else {
                            LogUtil.info(AdConfig.AD_TAG, "获取结果页自己广告图片预加载取消");
                        }
                    }
                });
    }

    /**
     * These getter and setter pairs hold whatever package name was last set for share and for
     * home. Nothing in this class reads them.
     */
    public String getShareClickPackageName() {
        return mShareClickPackageName;
    }

    public void setShareClickPackageName(String packageName) {
        this.mShareClickPackageName = packageName;
    }

    public String getHoemClickPackageName() {
        return mHoemClickPackageName;
    }

    public void setHoemClickPackageName(String packageName) {
        this.mHoemClickPackageName = packageName;
    }
}
