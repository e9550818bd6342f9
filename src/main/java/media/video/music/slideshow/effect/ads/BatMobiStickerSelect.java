package media.video.music.slideshow.effect.ads;

import android.content.Context;

import com.mnt.AdError;
import com.mnt.IAdListener;
import com.mnt.MntAdType;
import com.mnt.MntBuild;
import com.mnt.MntLib;
import com.mnt.MntNative;
import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.handle.StickerAdHandle;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;

/**
 * Singleton that loads up to 5 BatMobi native ads for the sticker screen, like BatMobiAdMaterialList.
 * An empty batch or an error hands over to StickerAdHandle for the next channel.
 */
public class BatMobiStickerSelect {
    private static final String TAG = "StickerAd";
    public static final String ID_NORMAL = "YOUR_BATMOBI_STICKER_NORMAL_ID";
    public static final String ID_LITE = "YOUR_BATMOBI_STICKER_LITE_ID";
    private static BatMobiStickerSelect sInstance;

    public String mBatMobiID = "";
    public MntNative mBatNativeAd;
    private Context mContext;
    private boolean isLoaded = false;
    private MntBuild.Builder mBatMobiBuilder;

    public static BatMobiStickerSelect getInstance() {
        if (sInstance == null) {
            sInstance = new BatMobiStickerSelect();
        }
        return sInstance;
    }

    public void initAds(Context context, String adID) {
        try {
            mContext = context;
            String tempId = "";
            if (VideoEditorApplication.isNormalVersion()) {
                tempId = ID_NORMAL;
            } else if (VideoEditorApplication.isLiteVersion()) {
                tempId = ID_LITE;
            }
            // Resolved on the first call only, as in the other BatMobi placements.
            mBatMobiID = mBatMobiID.equals("") ? getAdId(adID, tempId) : mBatMobiID;
            LogUtil.debug(TAG, adID + "== BatMobi init = " + mBatMobiID);
            mBatMobiBuilder = new MntBuild.Builder(context, "" + mBatMobiID, MntAdType.NATIVE.getType(),
                    new IAdListener() {
                        @Override
                        public void onAdLoadFinish(Object adData) {
                            if (adData != null && adData instanceof MntNative) {
                                mBatNativeAd = (MntNative) adData;
                                if (mBatNativeAd.getAds().size() > 0) {
                                    setIsLoaded(true);
                                    MobclickAgent.onEvent(mContext, "ADS_STICKER_INIT_BATMOBI_SUCCESS", DeviceUtil.getLanguage());
                                } else {
                                    setIsLoaded(false);
                                    MobclickAgent.onEvent(mContext, "ADS_STICKER_INIT_BATMOBI_FAILED_ZERO");
                                    StickerAdHandle.getInstance().initAd();
                                }
                            }
                        }

                        @Override
                        public void onAdError(AdError error) {
                            setIsLoaded(false);
                            LogUtil.debug(TAG, "BatMobi onAdError:" + error.getMsg());
                            MobclickAgent.onEvent(mContext, "ADS_STICKER_INIT_BATMOBI_FAILED", error.getMsg() + "=(" + DeviceUtil.getLanguage() + ")");
                            StickerAdHandle.getInstance().initAd();
                        }

                        @Override
                        public void onAdShowed() {
                        }

                        @Override
                        public void onAdClosed() {
                        }

                        @Override
                        public void onAdClicked() {
                            MobclickAgent.onEvent(mContext, "ADS_STICKER_ONCLICK_BATMOBI", DeviceUtil.getLanguage());
                        }
                    }).setAdsNum(5).setCreatives("320x200");
            MntLib.load(mBatMobiBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    private String getAdId(String adIdRemoteString, String adId) {
        return null == adIdRemoteString || adIdRemoteString.equals("") ? adId : adIdRemoteString;
    }
}
