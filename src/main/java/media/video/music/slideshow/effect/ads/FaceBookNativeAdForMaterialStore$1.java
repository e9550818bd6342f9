/*
 * Keeps a final reference to the material-store ad object, set once by the constructor.
 */
package media.video.music.slideshow.effect.ads;

class FaceBookNativeAdForMaterialStore$1 {

    final FaceBookNativeAdForMaterialStore store;

    FaceBookNativeAdForMaterialStore$1(FaceBookNativeAdForMaterialStore faceBookNativeAdForMaterialStore) {
        store = faceBookNativeAdForMaterialStore;
    }
}
