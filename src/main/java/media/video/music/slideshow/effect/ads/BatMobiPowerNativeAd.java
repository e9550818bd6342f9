/*
 * Supplies the charging-screen placement's settings with a batch size of 1, exposes one lazily
 * created instance, and keeps a click callback. On failure it re-enters PowerAdHandle's channel
 * walk.
 */
package media.video.music.slideshow.effect.ads;

import media.video.music.slideshow.effect.ads.handle.PowerAdHandle;
import media.video.music.slideshow.effect.listener.GuideCallback;

/**
 * Singleton that loads one BatMobi native ad for the charging screen (see BaseBatMobiNativeAd).
 * An empty batch or an error hands over to PowerAdHandle for the next channel.
 */
public class BatMobiPowerNativeAd extends BaseBatMobiNativeAd {
    private static final String TAG = "PowerAd";
    public static final String ID_NORMAL = "YOUR_BATMOBI_POWER_NORMAL_ID";
    public static final String ID_LITE = "YOUR_BATMOBI_POWER_LITE_ID";
    private static BatMobiPowerNativeAd sInstance;

    /**
     * Kept on the shared instance, so each setListener call replaces the previous callback.
     */
    private GuideCallback mPowerAdclick;

    public void setListener(GuideCallback powerAdClick) {
        mPowerAdclick = powerAdClick;
    }

    public BatMobiPowerNativeAd() {
        // With a batch of 1, every getNextNativeAd that returns the ad also starts the next load
        // at once.
        super(TAG, ID_NORMAL, ID_LITE, "ADS_POWER", 1);
    }

    public static BatMobiPowerNativeAd getInstance() {
        if (sInstance == null) {
            sInstance = new BatMobiPowerNativeAd();
        }
        return sInstance;
    }

    @Override
    protected void onLoadFailed() {
        PowerAdHandle.getInstance().initAd();
    }
}
