/*
 * Singleton that keeps the charging-screen unit id, a context and a click callback. initAds may be
 * called many times, but only the first non-null id is kept; setListener replaces the callback on
 * the shared instance.
 */
package media.video.music.slideshow.effect.ads;

import android.content.Context;

import media.video.music.slideshow.effect.listener.GuideCallback;
import media.video.music.slideshow.effect.tool.LogUtil;

/**
 * Singleton for the charging-screen AppSnt ad. Like BaiDuPowerNativeAd it keeps the unit id and the
 * screen's callback; the AppSnt SDK is not part of this build, so no ad is loaded.
 */
public class AppSntAdPower {
    private static final String TAG = "PowerAd";
    private static AppSntAdPower sInstance;

    private Context mContext;
    private String mAdId = "";
    private boolean isLoaded = false;
    private GuideCallback mPowerAdclick;

    private AppSntAdPower() {
    }

    public static AppSntAdPower getInstance() {
        if (sInstance == null) {
            sInstance = new AppSntAdPower();
        }
        return sInstance;
    }

    public void initAds(Context context, String adOnLineID) {
        mContext = context;
        // The id is taken only while it is still empty: a null argument leaves it empty for a
        // later call, and once set, other ids are ignored.
        if (mAdId.equals("") && adOnLineID != null) {
            mAdId = adOnLineID;
        }
        LogUtil.debug(TAG, "appsnt id=" + mAdId);
    }

    public void setListener(GuideCallback powerAdClick) {
        mPowerAdclick = powerAdClick;
    }

    /**
     * Nothing in this class sets the flag, so it reports the false it starts with.
     */
    public boolean isLoaded() {
        return isLoaded;
    }
}
