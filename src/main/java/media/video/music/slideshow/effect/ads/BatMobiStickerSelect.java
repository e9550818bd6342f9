/*
 * Supplies the sticker placement's tag, flavour ids, event prefix and batch size, and exposes one
 * lazily created instance. On failure it re-enters the sticker handle's channel walk.
 */
package media.video.music.slideshow.effect.ads;

import media.video.music.slideshow.effect.ads.handle.StickerAdHandle;

/**
 * Singleton that loads up to 5 BatMobi native ads for the sticker screen (see BaseBatMobiNativeAd).
 * An empty batch or an error hands over to StickerAdHandle for the next channel.
 */
public class BatMobiStickerSelect extends BaseBatMobiNativeAd {
    private static final String TAG = "StickerAd";
    public static final String ID_NORMAL = "YOUR_BATMOBI_STICKER_NORMAL_ID";
    public static final String ID_LITE = "YOUR_BATMOBI_STICKER_LITE_ID";
    private static BatMobiStickerSelect sInstance;

    public BatMobiStickerSelect() {
        // Event names start with ADS_STICKER, for example ADS_STICKER_INIT_BATMOBI_SUCCESS.
        super(TAG, ID_NORMAL, ID_LITE, "ADS_STICKER", 5);
    }

    public static BatMobiStickerSelect getInstance() {
        if (sInstance == null) {
            sInstance = new BatMobiStickerSelect();
        }
        return sInstance;
    }

    @Override
    protected void onLoadFailed() {
        StickerAdHandle.getInstance().initAd();
    }
}
