/*
 * Lazily created exit holder whose fillAds leaves every view as the layout inflates it. If it were
 * marked loaded, show would present only the layout's defaults and the exit button.
 */
package media.video.music.slideshow.effect.ads;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Exit-screen holder for a Facebook native ad, like the FaceBookNativeAdFor* holders: no Facebook
 * ad is loaded for it, so isLoaded stays false and MainActivity moves on to Baidu and BatMobi.
 */
public class FacebookAdExitHome extends BaseExitHomeAds {
    private static FacebookAdExitHome sFacebookAdExitHome;

    public static FacebookAdExitHome getInstance() {
        if (sFacebookAdExitHome == null) {
            sFacebookAdExitHome = new FacebookAdExitHome();
        }
        return sFacebookAdExitHome;
    }

    /**
     * Private, so getInstance is the only way to obtain the holder.
     */
    private FacebookAdExitHome() {
    }

    /**
     * Empty body: the cover, icon, texts, button and containers keep whatever dialog_exit_home_ad
     * defines.
     */
    @Override
    protected void fillAds(ImageView mainImage, ImageView iconView, TextView titleTextView,
                           TextView contentTextView, Button actionBtn, LinearLayout mediaLayout,
                           LinearLayout adLayout) {
    }
}
