/*
 * Lazily created singleton whose only content of its own is the placement words passed to the base
 * class.
 */
package media.video.music.slideshow.effect.ads;

/**
 * Singleton for the studio draft-list Baidu native ad (see BaseBaiduNativeAd).
 */
public class BaiduAdMyDraft extends BaseBaiduNativeAd {
    private static BaiduAdMyDraft sInstance;

    public static BaiduAdMyDraft getInstance() {
        if (sInstance == null) {
            sInstance = new BaiduAdMyDraft();
        }
        return sInstance;
    }

    private BaiduAdMyDraft() {
        // The base logs these words on init, giving "baidu my draft ad init".
        super("my draft");
    }
}
