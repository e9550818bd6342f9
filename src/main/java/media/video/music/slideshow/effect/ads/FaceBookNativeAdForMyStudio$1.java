/*
 * Pairs the studio ad object with a Context captured at construction. Both fields are final and
 * fixed for the object's life.
 */
package media.video.music.slideshow.effect.ads;

import android.content.Context;

class FaceBookNativeAdForMyStudio$1 {

    final FaceBookNativeAdForMyStudio studio;
    final Context mContext;

    FaceBookNativeAdForMyStudio$1(FaceBookNativeAdForMyStudio faceBookNativeAdForMyStudio, Context context) {
        studio = faceBookNativeAdForMyStudio;
        mContext = context;
    }

    public void onAdsLoaded() {
    }
}
