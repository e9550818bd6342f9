/*
 * Lazily created singleton whose only content of its own is the placement words passed to the
 * shared base class.
 */
package media.video.music.slideshow.effect.ads;

/**
 * Singleton for the material-store Baidu native ad (see BaseBaiduNativeAd).
 */
public class BaiduAdMaterialStore extends BaseBaiduNativeAd {
    private static BaiduAdMaterialStore sInstance;

    public static BaiduAdMaterialStore getInstance() {
        if (sInstance == null) {
            sInstance = new BaiduAdMaterialStore();
        }
        return sInstance;
    }

    private BaiduAdMaterialStore() {
        // The base puts these words into its init log line, giving "baidu material store ad init".
        super("material store");
    }
}
