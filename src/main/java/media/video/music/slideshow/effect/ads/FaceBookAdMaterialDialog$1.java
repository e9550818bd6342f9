/*
 * Facebook SDK ad listener for the material dialog ad object; it keeps a final reference to that
 * object and overrides no callbacks.
 */
package media.video.music.slideshow.effect.ads;

class FaceBookAdMaterialDialog$1 extends
        com.facebook.ads
                .AbstractAdListener {

    final FaceBookAdMaterialDialog dialog;

    FaceBookAdMaterialDialog$1(FaceBookAdMaterialDialog
                                       facebook_ad) {
        dialog = facebook_ad;
    }
}
