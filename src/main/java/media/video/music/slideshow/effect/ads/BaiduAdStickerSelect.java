/*
 * Singleton for the sticker screen that holds a context and a loaded flag. initAds records the
 * context and logs, and setIsLoaded lets callers change the flag.
 */
package media.video.music.slideshow.effect.ads;

import android.content.Context;

import media.video.music.slideshow.effect.tool.LogUtil;

/**
 * Singleton for the sticker-screen Baidu native ad. The Baidu SDK is not part of this build, so no
 * ad is loaded and isLoaded stays false, as in BaiduAdExitHome.
 */
public class BaiduAdStickerSelect {
    private static BaiduAdStickerSelect sInstance;

    private Context mContext;
    private boolean isLoaded = false;

    public static BaiduAdStickerSelect getInstance() {
        if (sInstance == null) {
            sInstance = new BaiduAdStickerSelect();
        }
        return sInstance;
    }

    private BaiduAdStickerSelect() {
    }

    public void initAds(Context context) {
        // Each call replaces the stored context; unlike BaseBaiduNativeAd, this class keeps no
        // unit id.
        mContext = context;
        LogUtil.info("video_show_ad_log", "baidu sticker ad init");
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * The only way the flag changes; this class never sets it on its own.
     */
    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }
}
