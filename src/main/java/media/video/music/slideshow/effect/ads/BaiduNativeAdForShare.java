/*
 * Lazily created singleton whose only content of its own is the placement words passed to the
 * shared base class.
 */
package media.video.music.slideshow.effect.ads;

/**
 * Singleton for the share-screen Baidu native ad (see BaseBaiduNativeAd).
 */
public class BaiduNativeAdForShare extends BaseBaiduNativeAd {
    private static BaiduNativeAdForShare sInstance;

    public static BaiduNativeAdForShare getInstance() {
        if (sInstance == null) {
            sInstance = new BaiduNativeAdForShare();
        }
        return sInstance;
    }

    private BaiduNativeAdForShare() {
        // The base puts these words into its init log line, giving "baidu share ad init".
        super("share");
    }
}
