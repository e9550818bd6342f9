/*
 * Binds the exit-home ad to two networks. The private constructor gives the base class the default
 * names and the string ADS_EXIT_INIT. initBatMobi starts BatMobiAdExitHome with the channel's ad
 * id, and onChannel starts BaiduAdExitHome. getInstance builds the one instance on first use.
 */
package media.video.music.slideshow.effect.ads.handle;

import android.content.Context;

import media.video.music.slideshow.effect.ads.AdConfig;
import media.video.music.slideshow.effect.ads.BaiduAdExitHome;
import media.video.music.slideshow.effect.ads.BatMobiAdExitHome;

/**
 * Walks the ad channels of the exit-home ad (see ChannelAdHandle); without a list from the ad config, the
 * AdConfig.EXITAPP_ADS names are used.
 */
public class ExitAdHandle extends ChannelAdHandle {
    private static ExitAdHandle sInstance;

    private ExitAdHandle() {
        super(AdConfig.EXITAPP_ADS, "ADS_EXIT_INIT");
    }

    public static ExitAdHandle getInstance() {
        if (sInstance == null) {
            sInstance = new ExitAdHandle();
        }
        return sInstance;
    }

    @Override
    protected void initBatMobi(Context context, String adId) {
        BatMobiAdExitHome.getInstance().initAds(context, adId);
    }

    @Override
    protected void onChannel(Context context, String adName, String adId) {
        // adName is never read, so every channel passed to onChannel loads the Baidu exit ad with
        // the given id.
        BaiduAdExitHome.getInstance().initAds(context, adId);
    }
}
