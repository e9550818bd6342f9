/*
 * AbstractAdListener subclass that keeps a final reference to the share ad object.
 */
package media.video.music.slideshow.effect.ads;

class FaceBookNativeAdForShare$1
        extends com.facebook.ads.AbstractAdListener {

    final FaceBookNativeAdForShare share;

    FaceBookNativeAdForShare$1(FaceBookNativeAdForShare facebook_ad) {
        share = facebook_ad;
    }
}
