/*
 * Supplies the share placement's tag, flavour ids, event prefix and batch size, and exposes one
 * lazily created instance. Because it keeps the base's empty onLoadFailed, a failure here starts
 * no other channel.
 */
package media.video.music.slideshow.effect.ads;

/**
 * Singleton that loads up to 5 BatMobi native ads for the share screen (see BaseBatMobiNativeAd).
 * An empty batch or an error only clears the loaded flag.
 */
public class BatMobiForShare extends BaseBatMobiNativeAd {
    private static final String TAG = "ShareAd";
    public static final String ID_NORMAL = "YOUR_BATMOBI_SHARE_NORMAL_ID";
    public static final String ID_LITE = "YOUR_BATMOBI_SHARE_LITE_ID";
    private static BatMobiForShare sInstance;

    /**
     * The constructor is public, so instances besides the shared one can be created; each keeps
     * its own batch and id.
     */
    public BatMobiForShare() {
        // Event names start with ADS_SHARE, for example ADS_SHARE_ONCLICK_BATMOBI.
        super(TAG, ID_NORMAL, ID_LITE, "ADS_SHARE", 5);
    }

    public static BatMobiForShare getInstance() {
        if (sInstance == null) {
            sInstance = new BatMobiForShare();
        }
        return sInstance;
    }
}
