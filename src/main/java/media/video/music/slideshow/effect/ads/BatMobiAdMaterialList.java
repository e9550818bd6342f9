/*
 * Manages a shared batch of up to 10 native ads for the material-store list, loaded through
 * MntLib. initAds fixes the unit ID once, keeps the request builder, and on success stores the
 * batch and its size in ad_number. Callers take ads one at a time from getNextNativeAd, which
 * walks the batch in order and reissues the stored request when it runs out. A failed or empty
 * load clears the loaded flag and calls MaterialStoreListAdHandle.initAd(); clicks are only logged
 * and counted.
 */
package media.video.music.slideshow.effect.ads;

import android.content.Context;

import com.mnt.Ad;
import com.mnt.AdError;
import com.mnt.IAdListener;
import com.mnt.MntAdType;
import com.mnt.MntBuild;
import com.mnt.MntLib;
import com.mnt.MntNative;
import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.handle.MaterialStoreListAdHandle;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;

public class BatMobiAdMaterialList {
    private static final String TAG = "materialList";
    public String mBatMobiID = "";
    public static final String ID_NORMAL = "YOUR_BATMOBI_MATERIAL_LIST_NORMAL_ID";
    public static final String ID_LITE = "YOUR_BATMOBI_MATERIAL_LIST_LITE_ID";
    private Context mContext;
    private static BatMobiAdMaterialList mBatMobiAdMaterialList;
    private boolean isLoaded = false;

    /**
     * Ads in the current batch not yet handed out; set to the batch size on each successful load
     * and counted down by getNextNativeAd.
     */
    private int ad_number = 0;
    public MntNative mBatNativeAd;
    /**
     * The ad most recently returned by getNextNativeAd.
     */
    private Ad mAd;
    /**
     * Reused to issue the same request again; it is null until initAds has run.
     */
    private MntBuild.Builder mBatMobiBuilder;

    /**
     * 获取BatMobi素材列表广告管理对象实例
     */
    public static BatMobiAdMaterialList getInstance() {
        if (mBatMobiAdMaterialList == null) {
            mBatMobiAdMaterialList = new BatMobiAdMaterialList();
        }
        return mBatMobiAdMaterialList;
    }

    /**
     * 初始化广告
     */
    public void initAds(Context context, String adID) {
        try {
            this.mContext = context;
            String tempId = "";
            if (VideoEditorApplication.isNormalVersion()) {
                tempId = ID_NORMAL;
            } else if (VideoEditorApplication.isLiteVersion()) {
                tempId = ID_LITE;
            }

            LogUtil.info("video_show_ad_log", "batMobi素材列表广告初始化并加载物料");

            // The ID is taken only while mBatMobiID is empty, so once it is set, later adID values
            // have no effect.
            mBatMobiID = mBatMobiID.equals("") ? getAdId(adID, tempId) : mBatMobiID;
            LogUtil.debug(TAG, adID + "== BatMobi init = " + mBatMobiID);
            //Loading an Native Ad
            mBatMobiBuilder = new MntBuild.Builder(context, "" + mBatMobiID, MntAdType.NATIVE.getType(),
                    new IAdListener() {
                        @Override
                        public void onAdLoadFinish(Object adData) {
                            if (adData != null && adData instanceof MntNative) {
                                mBatNativeAd = (MntNative) adData;
                                if (null != mBatNativeAd && mBatNativeAd.getAds().size() > 0) {
                                    // Each successful load, including one triggered from
                                    // getNextNativeAd, restarts the countdown at the new batch
                                    // size.
                                    ad_number = mBatNativeAd.getAds().size();
                                    setIsLoaded(true);
                                    LogUtil.debug(TAG, "BatMobi onAdLoadFinish:" + mBatNativeAd.getAds().size());
                                    LogUtil.info("video_show_ad_log", "batMobi素材列表加载成功");
                                    MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_INIT_BATMOBI_SUCCESS", DeviceUtil.getLanguage());
                                } else {
                                    setIsLoaded(false);
                                    LogUtil.info("video_show_ad_log", "batMobi素材列表获取的物料为零");
                                    LogUtil.debug(TAG, "BatMobi onAdLoadFinish:mBatNativeAd为空或为0");
                                    MaterialStoreListAdHandle.getInstance().initAd();
                                    MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_INIT_BATMOBI_FAILED_ZERO");
                                }
                            }
                        }

                        @Override
                        public void onAdError(AdError error) {
                            setIsLoaded(false);
                            LogUtil.info("video_show_ad_log", "batMobi素材列表广告加载失败==" + error.getMsg());
                            LogUtil.debug(TAG, "BatMobi onAdError:" + error.getMsg());
                            MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_INIT_BATMOBI_FAILED", error.getMsg() + "=(" + DeviceUtil.getLanguage() + ")");
                            // Both the error and the empty-batch paths hand over to
                            // MaterialStoreListAdHandle.initAd().
                            MaterialStoreListAdHandle.getInstance().initAd();
                        }

                        @Override
                        public void onAdShowed() {
                        }

                        @Override
                        public void onAdClosed() {
                        }

                        @Override
                        public void onAdClicked() {
                            LogUtil.info("video_show_ad_log", "batMobi素材列表广告点击");
                            MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_ONCLICK_BATMOBI", DeviceUtil.getLanguage());
                        }
                    }).setAdsNum(10).setCreatives("320x200");
            MntLib.load(mBatMobiBuilder.build());
        } catch (Exception e) {
            // A setup exception is only printed; the loaded flag and any earlier batch stay as
            // they were.
            e.printStackTrace();
        }
    }

    /**
     * Hands out the ads in list order. With a batch of 10, the first call turns ad_number from 10
     * to 9 and returns index 10 - 9 - 1 = 0; the tenth call returns index 9, clears the loaded
     * flag and starts a reload. Later calls return null and each starts another reload until a new
     * batch arrives.
     */
    public Ad getNextNativeAd() {
        Ad ad = null;
        if (ad_number > 0) {
            ad_number--;
            if (mAd != null) {
                mAd = null;
            }
            if (null != mBatNativeAd && mBatNativeAd.getAds().size() > 0) {
                mAd = mBatNativeAd.getAds().get(mBatNativeAd.getAds().size() - ad_number - 1);
                if (ad_number == 0) {
                    setIsLoaded(false);
                    if (null != mBatNativeAd) {
                        MntLib.load(mBatMobiBuilder.build());
                    }
                }
                ad = mAd;
            } else {
                if (null != mBatNativeAd) {
                    MntLib.load(mBatMobiBuilder.build());
                    setIsLoaded(false);
                }
            }
        } else {
            // With no ads left, a reload is started only if a batch was stored earlier, since the
            // stored builder may not exist before initAds has run.
            if (null != mBatNativeAd) {
                MntLib.load(mBatMobiBuilder.build());
                setIsLoaded(false);
            }
        }
        return ad;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * Prefers the remote ID and uses the build default when it is null or empty. Example: ("y",
     * ID_LITE) returns "y".
     */
    private String getAdId(String adIdRemoteString, String adId) {
        String strResult;
        if (null == adIdRemoteString || adIdRemoteString.equals("")) {
            //默认的广告ID
            strResult = adId;
        } else {
            strResult = adIdRemoteString;
        }
        return strResult;
    }
}
