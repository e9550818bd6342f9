/*
 * Binds the material list ads to their networks. The private constructor hands the base class the
 * default names and ADS_MATERIAL_LIST_INIT. initBatMobi starts BatMobiAdMaterialList, and
 * onChannel starts BaiduAdMaterialList. isAdSuccess reports whether any of the three list
 * placements is ready. getInstance builds the only instance on its first call.
 */
package media.video.music.slideshow.effect.ads.handle;

import android.content.Context;

import media.video.music.slideshow.effect.ads.AdConfig;
import media.video.music.slideshow.effect.ads.BaiduAdMaterialList;
import media.video.music.slideshow.effect.ads.BatMobiAdMaterialList;
import media.video.music.slideshow.effect.ads.FaceBookNativeAdForMaterialList;

/**
 * Walks the ad channels of the material list ads (see ChannelAdHandle); without a list from the ad config, the
 * AdConfig.MATERIAL_LIST_ADS names are used.
 */
public class MaterialStoreListAdHandle extends ChannelAdHandle {
    private static MaterialStoreListAdHandle sInstance;

    private MaterialStoreListAdHandle() {
        super(AdConfig.MATERIAL_LIST_ADS, "ADS_MATERIAL_LIST_INIT");
    }

    public static MaterialStoreListAdHandle getInstance() {
        if (sInstance == null) {
            sInstance = new MaterialStoreListAdHandle();
        }
        return sInstance;
    }

    @Override
    protected void initBatMobi(Context context, String adId) {
        BatMobiAdMaterialList.getInstance().initAds(context, adId);
    }

    @Override
    protected void onChannel(Context context, String adName, String adId) {
        // adName is unused, so any channel that arrives here loads the Baidu list ad with the
        // given id.
        BaiduAdMaterialList.getInstance().initAds(context, adId);
    }

    /**
     * True when a placement of this handle holds a loaded ad.
     */
    public boolean isAdSuccess() {
        // The checks are short-circuit, so later placements are skipped once one reports loaded.
        // The Facebook list placement is read here but not started by this class.
        return BatMobiAdMaterialList.getInstance().isLoaded() || BaiduAdMaterialList.getInstance().isLoaded()
                || FaceBookNativeAdForMaterialList.getInstace().isLoaded();
    }
}
