/*
 * Binds the share dialog's incentive ad to two networks. The private constructor hands the base
 * class the default names and ADS_INCENTIVE_SHARE_INIT. initBatMobi starts
 * BatMobiNativeAdShareDialog with the channel's id, and onChannel starts BaiDuNativeAdShareDialog.
 * getInstance makes the single instance on first use and returns that same one after.
 */
package media.video.music.slideshow.effect.ads.handle;

import android.content.Context;

import media.video.music.slideshow.effect.ads.AdConfig;
import media.video.music.slideshow.effect.ads.BaiDuNativeAdShareDialog;
import media.video.music.slideshow.effect.ads.BatMobiNativeAdShareDialog;

/**
 * Walks the ad channels of the incentive ad of the share dialog (see ChannelAdHandle); without a list from the ad config, the
 * AdConfig.INCENTIVE_CHANNEL_ADS names are used.
 */
public class IncentiveAdHandle extends ChannelAdHandle {
    private static IncentiveAdHandle sInstance;

    private IncentiveAdHandle() {
        super(AdConfig.INCENTIVE_CHANNEL_ADS, "ADS_INCENTIVE_SHARE_INIT");
    }

    public static IncentiveAdHandle getInstance() {
        if (sInstance == null) {
            sInstance = new IncentiveAdHandle();
        }
        return sInstance;
    }

    @Override
    protected void initBatMobi(Context context, String adId) {
        BatMobiNativeAdShareDialog.getInstance().initAds(context, adId);
    }

    @Override
    protected void onChannel(Context context, String adName, String adId) {
        // adName goes unread here, so whatever channel reaches onChannel loads the Baidu
        // share-dialog ad with its id.
        BaiDuNativeAdShareDialog.getInstance().initAds(context, adId);
    }
}
