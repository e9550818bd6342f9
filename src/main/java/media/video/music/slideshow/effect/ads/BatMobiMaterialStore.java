/*
 * Supplies the material-store placement's tag, flavour ids, event prefix and batch size, and
 * exposes one lazily created instance. On failure it re-enters the material store handle's channel
 * walk.
 */
package media.video.music.slideshow.effect.ads;

import media.video.music.slideshow.effect.ads.handle.MaterialStoreAdHandle;

/**
 * Singleton that loads up to 5 BatMobi native ads for the material store (see BaseBatMobiNativeAd).
 * An empty batch or an error hands over to MaterialStoreAdHandle for the next channel.
 */
public class BatMobiMaterialStore extends BaseBatMobiNativeAd {
    private static final String TAG = "MaterialStore";
    public static final String ID_NORMAL = "YOUR_BATMOBI_MATERIAL_STORE_NORMAL_ID";
    public static final String ID_LITE = "YOUR_BATMOBI_MATERIAL_STORE_LITE_ID";
    private static BatMobiMaterialStore sInstance;

    /**
     * Public constructor, so instances besides the shared one can be created; only the shared one
     * is what the handle loads.
     */
    public BatMobiMaterialStore() {
        super(TAG, ID_NORMAL, ID_LITE, "ADS_MATERIAL_STORE", 5);
    }

    public static BatMobiMaterialStore getInstance() {
        if (sInstance == null) {
            sInstance = new BatMobiMaterialStore();
        }
        return sInstance;
    }

    @Override
    protected void onLoadFailed() {
        MaterialStoreAdHandle.getInstance().initAd();
    }
}
