/*
 * AbstractAdListener subclass bound to the material-list ad object. It overrides no SDK callback,
 * so each event gets the base behavior.
 */
package media.video.music.slideshow.effect.ads;

class FaceBookNativeAdForMaterialList$2 extends
        com.facebook.ads
                .AbstractAdListener {

    final FaceBookNativeAdForMaterialList list;

    FaceBookNativeAdForMaterialList$2(final FaceBookNativeAdForMaterialList facebook_ad) {
        list = facebook_ad;
    }
}
