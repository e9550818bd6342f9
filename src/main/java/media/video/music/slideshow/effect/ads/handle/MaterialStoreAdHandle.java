/*
 * Binds the material store ads to their networks. The private constructor passes the default names
 * and ADS_MATERIAL_STORE_INIT to the base class. initBatMobi starts BatMobiMaterialStore, and
 * onChannel starts BaiduAdMaterialStore. isAdSuccess lets a caller ask whether any placement is
 * ready. getInstance creates the one instance on first use.
 */
package media.video.music.slideshow.effect.ads.handle;

import android.content.Context;

import media.video.music.slideshow.effect.ads.AdConfig;
import media.video.music.slideshow.effect.ads.BaiduAdMaterialStore;
import media.video.music.slideshow.effect.ads.BatMobiMaterialStore;
import media.video.music.slideshow.effect.ads.FaceBookNativeAdForMaterialStore;

/**
 * Walks the ad channels of the material store ads (see ChannelAdHandle); without a list from the ad config, the
 * AdConfig.MATERIAL_ADS names are used.
 */
public class MaterialStoreAdHandle extends ChannelAdHandle {
    private static MaterialStoreAdHandle sInstance;

    private MaterialStoreAdHandle() {
        super(AdConfig.MATERIAL_ADS, "ADS_MATERIAL_STORE_INIT");
    }

    public static MaterialStoreAdHandle getInstance() {
        if (sInstance == null) {
            sInstance = new MaterialStoreAdHandle();
        }
        return sInstance;
    }

    @Override
    protected void initBatMobi(Context context, String adId) {
        BatMobiMaterialStore.getInstance().initAds(context, adId);
    }

    @Override
    protected void onChannel(Context context, String adName, String adId) {
        // adName is not checked, so any channel name routed here loads the Baidu store ad with the
        // given id.
        BaiduAdMaterialStore.getInstance().initAds(context, adId);
    }

    /**
     * True when a placement of this handle holds a loaded ad.
     */
    public boolean isAdSuccess() {
        // The checks run left to right and stop at the first placement that reports loaded. The
        // Facebook placement is only read here, because this class starts just BatMobi and Baidu.
        return BatMobiMaterialStore.getInstance().isLoaded() || BaiduAdMaterialStore.getInstance().isLoaded()
                || FaceBookNativeAdForMaterialStore.getInstace().isLoaded();
    }
}
