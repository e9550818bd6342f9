/*
 * Binds the material detail dialog's incentive ad to its networks. The private constructor gives
 * the base class the default names and ADS_INCENTIVE_MATERIAL_INIT. initBatMobi starts
 * BatMobiAdMaterialDialog, and onChannel starts BaiDuAdMaterialDialog. isAdSuccess reports whether
 * any of the three dialog placements holds an ad. The single instance comes from getInstance,
 * built on the first call.
 */
package media.video.music.slideshow.effect.ads.handle;

import android.content.Context;

import media.video.music.slideshow.effect.ads.AdConfig;
import media.video.music.slideshow.effect.ads.BaiDuAdMaterialDialog;
import media.video.music.slideshow.effect.ads.BatMobiAdMaterialDialog;
import media.video.music.slideshow.effect.ads.FaceBookAdMaterialDialog;

/**
 * Walks the ad channels of the incentive ad of the material detail dialog (see ChannelAdHandle); without a list from the ad config, the
 * AdConfig.INCENTIVE_MATERIAL_ADS names are used.
 */
public class MaterialStoreIncentiveAdHandle extends ChannelAdHandle {
    private static MaterialStoreIncentiveAdHandle sInstance;

    private MaterialStoreIncentiveAdHandle() {
        super(AdConfig.INCENTIVE_MATERIAL_ADS, "ADS_INCENTIVE_MATERIAL_INIT");
    }

    public static MaterialStoreIncentiveAdHandle getInstance() {
        if (sInstance == null) {
            sInstance = new MaterialStoreIncentiveAdHandle();
        }
        return sInstance;
    }

    @Override
    protected void initBatMobi(Context context, String adId) {
        BatMobiAdMaterialDialog.getInstance().initAds(context, adId);
    }

    @Override
    protected void onChannel(Context context, String adName, String adId) {
        // The channel name is ignored, so every channel sent here loads the Baidu dialog ad with
        // its id.
        BaiDuAdMaterialDialog.getInstance().initAds(context, adId);
    }

    /**
     * True when a placement of this handle holds a loaded ad.
     */
    public boolean isAdSuccess() {
        // The checks stop at the first placement found loaded. FaceBookAdMaterialDialog is only
        // queried, since neither hook of this class starts it.
        return BatMobiAdMaterialDialog.getInstance().isLoaded() || BaiDuAdMaterialDialog.getInstance().isLoaded()
                || FaceBookAdMaterialDialog.getInstace().isLoaded();
    }
}
