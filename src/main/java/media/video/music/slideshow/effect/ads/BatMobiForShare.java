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
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;

/**
 * Singleton that loads up to 5 BatMobi native ads for the share screen and hands them out one by one through
 * getNextNativeAd, like BatMobiAdMaterialList.
 * An empty batch or an error only clears the loaded flag.
 */
public class BatMobiForShare {
    private static final String TAG = "ShareAd";
    public static final String ID_NORMAL = "YOUR_BATMOBI_SHARE_NORMAL_ID";
    public static final String ID_LITE = "YOUR_BATMOBI_SHARE_LITE_ID";
    private static BatMobiForShare sInstance;

    public String mBatMobiID = "";
    public MntNative mBatNativeAd;
    private Context mContext;
    private boolean isLoaded = false;
    private int ad_number = 0;
    /**
     * Kept so that getNextNativeAd can reload with the same id, listener and settings.
     */
    private MntBuild.Builder mBatMobiBuilder;

    public static BatMobiForShare getInstance() {
        if (sInstance == null) {
            sInstance = new BatMobiForShare();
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
                                    ad_number = mBatNativeAd.getAds().size();
                                    setIsLoaded(true);
                                    MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT_BATMOBI_SUCCESS", DeviceUtil.getLanguage());
                                } else {
                                    setIsLoaded(false);
                                    MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT_BATMOBI_FAILED_ZERO");
                                }
                            }
                        }

                        @Override
                        public void onAdError(AdError error) {
                            setIsLoaded(false);
                            LogUtil.debug(TAG, "BatMobi onAdError:" + error.getMsg());
                            MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT_BATMOBI_FAILED", error.getMsg() + "=(" + DeviceUtil.getLanguage() + ")");
                        }

                        @Override
                        public void onAdShowed() {
                        }

                        @Override
                        public void onAdClosed() {
                        }

                        @Override
                        public void onAdClicked() {
                            MobclickAgent.onEvent(mContext, "ADS_SHARE_ONCLICK_BATMOBI", DeviceUtil.getLanguage());
                        }
                    }).setAdsNum(5).setCreatives("320x200");
            MntLib.load(mBatMobiBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ads in list order, null when none is left; handing out the last one starts a reload.
     */
    public Ad getNextNativeAd() {
        Ad ad = null;
        if (ad_number > 0 && mBatNativeAd != null && mBatNativeAd.getAds().size() > 0) {
            ad_number--;
            ad = mBatNativeAd.getAds().get(mBatNativeAd.getAds().size() - ad_number - 1);
        }
        if (ad_number == 0 && mBatNativeAd != null) {
            setIsLoaded(false);
            MntLib.load(mBatMobiBuilder.build());
        }
        return ad;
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
