/*
 * Requests a second ad data set from the server, caches the raw JSON through AppSettings, and then
 * broadcasts that it has finished. The request is built like AdMySelfControl's but uses a
 * different action path. AdMySelfControl starts this request after its own response has been
 * handled. One lazily created instance is used.
 */
package media.video.music.slideshow.effect.ads;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.videomaker.editor.VsCommunity.Api.VSApiInterFace;
import com.videomaker.editor.VsCommunity.Api.VSCommunityRequest;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.bean.MySelfAdsRequestParam;
import media.video.music.slideshow.effect.bean.PowerAdResponse;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.RandomIdUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.FileUtil;

public class AdPowerControl {

    private static final String TAG = "AdPowerControl";

    private static AdPowerControl mAdPowerControl;

    public static AdPowerControl getInstace() {
        if (mAdPowerControl == null) {
            mAdPowerControl = new AdPowerControl();
        }
        return mAdPowerControl;
    }

    /**
     * Fills the same request fields as the own-ads request but with the locker video action path.
     * The callback is registered before the request is sent.
     */
    public void getRequestData(final Context mContext) {
        MySelfAdsRequestParam param = new MySelfAdsRequestParam();
        param.setActionId("/content/locker/video.htm");
        param.setPkgName(DeviceUtil.getPackageName(mContext));
        param.setUmengChannel(FileUtil.getMetaData(mContext, "UMENG_CHANNEL", "GOOGLEPLAY"));
        param.setOsType("1");
        param.setAppVerName(DeviceUtil.getVersionName(VideoEditorApplication.appContext));
        param.setAppVerCode(DeviceUtil.getVersionCode(VideoEditorApplication.appContext));
        param.setLang(VideoEditorApplication.language);
        param.setRequesId(RandomIdUtil.generateId());
        VSCommunityRequest vsCommunityRequest = VSCommunityRequest.getInstance();
        vsCommunityRequest.putParam(param, mContext, new VSApiInterFace() {
            @Override
            public void VideoShowActionApiCallBake(final String actionId, int status, final String values) {
                LogUtil.info(TAG, status + "=====" + values);
                if (status == 1) { //1 成功
                    LogUtil.debug(TAG, values);
                    Gson gson = new Gson();
                    // Parsing makes Gson throw on a malformed body, and that happens before
                    // anything is stored or broadcast.
                    PowerAdResponse data = gson.fromJson(values.toString(), PowerAdResponse.class);
                    // The raw string, not the parsed object, is what gets saved.
                    AppSettings.setPowerAdResponse(mContext, values);
                } else {
                    // On failure, an empty string overwrites any response saved earlier.
                    AppSettings.setPowerAdResponse(mContext, "");
                }
                // Broadcast on both outcomes, so receivers read AppSettings to tell success from
                // failure.
                Intent intent = new Intent("com.ad.power.action");
                mContext.sendBroadcast(intent);
            }

        });
        vsCommunityRequest.sendRequest("/content/locker/video.htm");
    }
}
