package media.video.music.slideshow.effect.ads;

import android.content.Context;

import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.MathUtil;

/**
 * Singleton for the studio draft-list Baidu native ad. It keeps the unit id; the Baidu SDK is not part of this
 * build, so no ad is loaded and isLoaded stays false, as in BaiduAdExitHome.
 */
public class BaiduAdMyDraft {
    private static final String TAG = "BaiduAdMyDraft";
    private static BaiduAdMyDraft sInstance;

    private Context mContext;
    private int mBaiduID = 0;
    private boolean isLoaded = false;

    public static BaiduAdMyDraft getInstance() {
        if (sInstance == null) {
            sInstance = new BaiduAdMyDraft();
        }
        return sInstance;
    }

    private BaiduAdMyDraft() {
    }

    /**
     * The online id is used when it is an integer; 0 means unresolved, so a later call tries again.
     */
    public void initAds(Context context, String paramStringAdOnlineID) {
        mContext = context;
        LogUtil.info("video_show_ad_log", "baidu my draft ad init");
        if (mBaiduID == 0 && MathUtil.isInteger(paramStringAdOnlineID)) {
            mBaiduID = Integer.valueOf(paramStringAdOnlineID);
        }
        LogUtil.debug(TAG, paramStringAdOnlineID + "== baidu init = " + mBaiduID);
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }
}
