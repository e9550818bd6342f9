/*
 * Binds the My Studio ads to their networks. The private constructor passes the default names and
 * ADS_MY_STUDIO_INIT to the base class. initBatMobi starts BatMobiMyStudio directly. onChannel
 * starts no ad: it only records, through a public flag, that the Baidu channel came up.
 * getInstance makes the single instance on first use.
 */
package media.video.music.slideshow.effect.ads.handle;

import android.content.Context;

import media.video.music.slideshow.effect.ads.AdConfig;
import media.video.music.slideshow.effect.ads.BatMobiMyStudio;

/**
 * Walks the ad channels of the My Studio ads (see ChannelAdHandle); without a list from the ad
 * config, the AdConfig.MySTUDIO_ADS names are used.
 */
public class MyStudioAdHandle extends ChannelAdHandle {
    private static MyStudioAdHandle sInstance;
    /**
     * Set once the channel list reaches BAIDU; MyStudioActivity then starts the Baidu draft and
     * video ads itself.
     */
    public boolean mBaiduAdShow = false;

    private MyStudioAdHandle() {
        super(AdConfig.MySTUDIO_ADS, "ADS_MY_STUDIO_INIT");
    }

    public static MyStudioAdHandle getInstance() {
        if (sInstance == null) {
            sInstance = new MyStudioAdHandle();
        }
        return sInstance;
    }

    @Override
    protected void initBatMobi(Context context, String adId) {
        BatMobiMyStudio.getInstance().initAds(context, adId);
    }

    @Override
    protected void onChannel(Context context, String adName, String adId) {
        // Only the Baidu name sets the flag and other names leave it as it is. Nothing in this
        // class clears it, so it stays true for the singleton's life unless a caller resets the
        // field.
        if (adName.equals(AdConfig.AD_BAIDU)) {
            mBaiduAdShow = true;
        }
    }
}
