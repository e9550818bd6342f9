/*
 * A subclass supplies a log tag, a default unit id for each app flavour, a Umeng event prefix and
 * a batch size. initAds resolves the id, builds an SDK request with a listener, keeps the builder
 * and loads. The listener stores the returned batch and counts its ads. getNextNativeAd counts
 * down through the batch and reloads with the kept builder when the count reaches zero, so it
 * returns null until a load has finished after initAds.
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
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;

/**
 * Loads a batch of BatMobi native ads for one placement and hands them out one by one through
 * getNextNativeAd, like BatMobiAdMaterialList. A placement names its tag, default ids, event prefix
 * and batch size; an empty batch or an error clears the loaded flag and calls onLoadFailed.
 */
public abstract class BaseBatMobiNativeAd {
    /**
     * Empty until the first initAds call; after that, initAds keeps this value whatever id it is
     * passed.
     */
    public String mBatMobiID = "";
    /**
     * The batch from the latest load callback that delivered an MntNative, even an empty one.
     */
    public MntNative mBatNativeAd;
    private Context mContext;
    private boolean isLoaded = false;
    /**
     * Ads of the current batch not yet handed out. A successful load sets it to the batch size,
     * and getNextNativeAd counts it down.
     */
    private int ad_number = 0;
    /**
     * Kept so that getNextNativeAd can reload with the same id, listener and settings.
     */
    private MntBuild.Builder mBatMobiBuilder;

    private final String mTag;
    private final String mIdNormal;
    private final String mIdLite;
    /**
     * Prefix of the event names; for example "ADS_SHARE" gives "ADS_SHARE_INIT_BATMOBI_SUCCESS".
     */
    private final String mEvent;
    /**
     * Maximum number of ads asked for on each load, passed to setAdsNum.
     */
    private final int mAdsNum;

    protected BaseBatMobiNativeAd(String tag, String idNormal, String idLite, String event, int adsNum) {
        mTag = tag;
        mIdNormal = idNormal;
        mIdLite = idLite;
        mEvent = event;
        mAdsNum = adsNum;
    }

    /**
     * After an empty batch or an error, once the event is sent; by default nothing more happens.
     */
    protected void onLoadFailed() {
    }

    public void initAds(Context context, String adID) {
        try {
            mContext = context;
            String tempId = "";
            // The normal flavour is checked first; if neither flavour flag is set, the fallback id
            // stays empty.
            if (VideoEditorApplication.isNormalVersion()) {
                tempId = mIdNormal;
            } else if (VideoEditorApplication.isLiteVersion()) {
                tempId = mIdLite;
            }
            // Resolved on the first call only, as in the other BatMobi placements.
            mBatMobiID = mBatMobiID.equals("") ? getAdId(adID, tempId) : mBatMobiID;
            LogUtil.debug(mTag, adID + "== BatMobi init = " + mBatMobiID);
            // Each call replaces the kept builder with one bound to this call's context. The
            // listener reads the mContext field when a callback arrives.
            mBatMobiBuilder = new MntBuild.Builder(context, "" + mBatMobiID, MntAdType.NATIVE.getType(),
                    new IAdListener() {
                        @Override
                        public void onAdLoadFinish(Object adData) {
                            // A result of any other type is ignored, so the previous batch, count
                            // and flag stay as they were.
                            if (adData != null && adData instanceof MntNative) {
                                mBatNativeAd = (MntNative) adData;
                                // Example: a batch of 3 sets the count to 3, so the next three
                                // getNextNativeAd calls return the ads at indexes 0, 1 and 2.
                                if (mBatNativeAd.getAds().size() > 0) {
                                    ad_number = mBatNativeAd.getAds().size();
                                    setIsLoaded(true);
                                    MobclickAgent.onEvent(mContext, mEvent + "_INIT_BATMOBI_SUCCESS", DeviceUtil.getLanguage());
                                } else {
                                    setIsLoaded(false);
                                    MobclickAgent.onEvent(mContext, mEvent + "_INIT_BATMOBI_FAILED_ZERO");
                                    onLoadFailed();
                                }
                            }
                        }

                        @Override
                        public void onAdError(AdError error) {
                            setIsLoaded(false);
                            LogUtil.debug(mTag, "BatMobi onAdError:" + error.getMsg());
                            MobclickAgent.onEvent(mContext, mEvent + "_INIT_BATMOBI_FAILED", error.getMsg() + "=(" + DeviceUtil.getLanguage() + ")");
                            // Subclasses override this hook to send their placement's handle on to
                            // the next channel.
                            onLoadFailed();
                        }

                        @Override
                        public void onAdShowed() {
                        }

                        @Override
                        public void onAdClosed() {
                        }

                        @Override
                        public void onAdClicked() {
                            MobclickAgent.onEvent(mContext, mEvent + "_ONCLICK_BATMOBI", DeviceUtil.getLanguage());
                        }
                    }).setAdsNum(mAdsNum).setCreatives("320x200");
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
        // The index counts from the front: with 3 ads and a count of 3, the count drops to 2 and
        // the index is 3 - 2 - 1 = 0; the third call reaches index 2.
        if (ad_number > 0 && mBatNativeAd != null && mBatNativeAd.getAds().size() > 0) {
            ad_number--;
            ad = mBatNativeAd.getAds().get(mBatNativeAd.getAds().size() - ad_number - 1);
        }
        // True right after the last ad is handed out, and on every later call while none is left,
        // so each such call starts another load.
        if (ad_number == 0 && mBatNativeAd != null) {
            setIsLoaded(false);
            // Reusing the kept builder makes the reload ask for the same id and batch size, with
            // the same listener.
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

    /**
     * A null or empty remote id falls back to the flavour default; any other remote id wins over
     * it.
     */
    private String getAdId(String adIdRemoteString, String adId) {
        return null == adIdRemoteString || adIdRemoteString.equals("") ? adId : adIdRemoteString;
    }
}
