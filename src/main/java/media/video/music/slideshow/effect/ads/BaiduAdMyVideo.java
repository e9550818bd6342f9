/*
 * Lazily created singleton whose only content of its own is the placement words passed to the base
 * class.
 */
package media.video.music.slideshow.effect.ads;

/**
 * Singleton for the studio video-list Baidu native ad (see BaseBaiduNativeAd).
 */
public class BaiduAdMyVideo extends BaseBaiduNativeAd {
    private static BaiduAdMyVideo sInstance;

    public static BaiduAdMyVideo getInstance() {
        if (sInstance == null) {
            sInstance = new BaiduAdMyVideo();
        }
        return sInstance;
    }

    private BaiduAdMyVideo() {
        // The base logs these words on init, giving "baidu my video ad init".
        super("my video");
    }
}
