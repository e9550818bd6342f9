/*
 * Lazily created singleton whose only content of its own is the placement words passed to the
 * shared base class.
 */
package media.video.music.slideshow.effect.ads;

/**
 * Singleton for the material-list Baidu native ad (see BaseBaiduNativeAd).
 */
public class BaiduAdMaterialList extends BaseBaiduNativeAd {
    private static BaiduAdMaterialList sInstance;

    public static BaiduAdMaterialList getInstance() {
        if (sInstance == null) {
            sInstance = new BaiduAdMaterialList();
        }
        return sInstance;
    }

    private BaiduAdMaterialList() {
        // The base puts these words into its init log line, giving "baidu material list ad init".
        super("material list");
    }
}
