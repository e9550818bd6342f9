/*
 * Implements the SDK's AdListener interface directly, not AbstractAdListener. It declares the
 * error, load, click and impression callbacks and holds a final reference to the studio ad object.
 */
package media.video.music.slideshow.effect.ads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

class FaceBookNativeAdForMyStudio$2
        implements AdListener {

    final FaceBookNativeAdForMyStudio studio;

    FaceBookNativeAdForMyStudio$2(FaceBookNativeAdForMyStudio facebook_ad) {
        studio = facebook_ad;
    }

    public void onError(Ad ad, AdError adError) {
    }

    public void onAdLoaded(Ad ad) {
    }

    public void onAdClicked(Ad ad) {
    }

    public void onLoggingImpression(Ad ad) {
    }
}
