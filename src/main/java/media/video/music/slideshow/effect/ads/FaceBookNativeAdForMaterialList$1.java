/*
 * Pairs the material-list ad object with a Context captured at construction. Both are final, and
 * onAdsLoaded runs against them.
 */
package media.video.music.slideshow.effect.ads;

import android.content.Context;

class FaceBookNativeAdForMaterialList$1 {

  final FaceBookNativeAdForMaterialList list;
  final Context mContext;

  FaceBookNativeAdForMaterialList$1(final FaceBookNativeAdForMaterialList facebook_ad, Context context) {
      list = facebook_ad;
     mContext = context;
  }

  public void onAdsLoaded() {
  }
}
