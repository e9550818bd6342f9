/*
 * Supplies the My Studio placement's tag, flavour ids, event prefix and batch size, and exposes
 * one lazily created instance. On failure it re-enters the My Studio handle's channel walk.
 */
package media.video.music.slideshow.effect.ads;

import media.video.music.slideshow.effect.ads.handle.MyStudioAdHandle;

/**
 * Singleton that loads up to 5 BatMobi native ads for My Studio (see BaseBatMobiNativeAd).
 * An empty batch or an error hands over to MyStudioAdHandle for the next channel.
 */
public class BatMobiMyStudio extends BaseBatMobiNativeAd {
    private static final String TAG = "MyStudioAd";
    public static final String ID_NORMAL = "YOUR_BATMOBI_MY_STUDIO_NORMAL_ID";
    public static final String ID_LITE = "YOUR_BATMOBI_MY_STUDIO_LITE_ID";
    private static BatMobiMyStudio sInstance;

    public BatMobiMyStudio() {
        // Event names start with ADS_MY_STUDIO, for example ADS_MY_STUDIO_INIT_BATMOBI_FAILED.
        super(TAG, ID_NORMAL, ID_LITE, "ADS_MY_STUDIO", 5);
    }

    public static BatMobiMyStudio getInstance() {
        if (sInstance == null) {
            sInstance = new BatMobiMyStudio();
        }
        return sInstance;
    }

    @Override
    protected void onLoadFailed() {
        MyStudioAdHandle.getInstance().initAd();
    }
}
