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
import media.video.music.slideshow.effect.ads.handle.PowerAdHandle;
import media.video.music.slideshow.effect.listener.GuideCallback;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;

/**
 * Singleton that loads one BatMobi native ad for the charging screen, like BatMobiAdMaterialList.
 * An empty batch or an error hands over to PowerAdHandle for the next channel.
 */
public class BatMobiPowerNativeAd {
    private static final String TAG = "PowerAd";
    public static final String ID_NORMAL = "YOUR_BATMOBI_POWER_NORMAL_ID";
    public static final String ID_LITE = "YOUR_BATMOBI_POWER_LITE_ID";
    private static BatMobiPowerNativeAd sInstance;

    public String mBatMobiID = "";
    public MntNative mBatNativeAd;
    private Context mContext;
    private boolean isLoaded = false;
    private MntBuild.Builder mBatMobiBuilder;

    private GuideCallback mPowerAdclick;

    public void setListener(GuideCallback powerAdClick) {
        mPowerAdclick = powerAdClick;
    }

    public static BatMobiPowerNativeAd getInstance() {
        if (sInstance == null) {
            sInstance = new BatMobiPowerNativeAd();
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
                                    MobclickAgent.onEvent(mContext, "ADS_POWER_INIT_BATMOBI_SUCCESS", DeviceUtil.getLanguage());
                                } else {
                                    setIsLoaded(false);
                                    MobclickAgent.onEvent(mContext, "ADS_POWER_INIT_BATMOBI_FAILED_ZERO");
                                    PowerAdHandle.getInstance().initAd();
                                }
                            }
                        }

                        @Override
                        public void onAdError(AdError error) {
                            setIsLoaded(false);
                            LogUtil.debug(TAG, "BatMobi onAdError:" + error.getMsg());
                            MobclickAgent.onEvent(mContext, "ADS_POWER_INIT_BATMOBI_FAILED", error.getMsg() + "=(" + DeviceUtil.getLanguage() + ")");
                            PowerAdHandle.getInstance().initAd();
                        }

                        @Override
                        public void onAdShowed() {
                        }

                        @Override
                        public void onAdClosed() {
                        }

                        @Override
                        public void onAdClicked() {
                            MobclickAgent.onEvent(mContext, "ADS_POWER_ONCLICK_BATMOBI", DeviceUtil.getLanguage());
                        }
                    }).setAdsNum(1).setCreatives("320x200");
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
