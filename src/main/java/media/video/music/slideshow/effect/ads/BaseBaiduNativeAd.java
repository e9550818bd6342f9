/*
 * Shared state for the Baidu placements. Each subclass passes its log words, and initAds records
 * the context and takes the unit id from the first argument that MathUtil.isInteger accepts. The
 * loaded flag changes only through setIsLoaded.
 */
package media.video.music.slideshow.effect.ads;

import android.content.Context;

import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.MathUtil;

/**
 * A Baidu native ad placement. It keeps the unit id; the Baidu SDK is not part of this build, so no
 * ad is loaded and isLoaded stays false, as in BaiduAdExitHome.
 */
public abstract class BaseBaiduNativeAd {
    private final String mPlacement;
    private Context mContext;
    /**
     * Zero stands for no id yet; once set it is kept for the life of the singleton.
     */
    private int mBaiduID = 0;
    private boolean isLoaded = false;

    /**
     * @param placement the placement's words in the init log line
     */
    protected BaseBaiduNativeAd(String placement) {
        mPlacement = placement;
    }

    /**
     * The online id is used when it is an integer; 0 means unresolved, so a later call tries again.
     */
    public void initAds(Context context, String paramStringAdOnlineID) {
        // The context is replaced on every call, even when the id is already fixed.
        mContext = context;
        LogUtil.info("video_show_ad_log", "baidu " + mPlacement + " ad init");
        // For example, "12345" sets the id to 12345, and a later "678" then changes nothing; a
        // string that isInteger rejects leaves 0 for the next call.
        if (mBaiduID == 0 && MathUtil.isInteger(paramStringAdOnlineID)) {
            mBaiduID = Integer.valueOf(paramStringAdOnlineID);
        }
        LogUtil.debug(getClass().getSimpleName(), paramStringAdOnlineID + "== baidu init = " + mBaiduID);
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }
}
