/*
 * Requests a big image from the app's shared image loader without a target size, and attaches a
 * new PowerBigImageListener that only logs the outcome.
 */
package media.video.music.slideshow.effect.ads;

import media.video.music.slideshow.effect.VideoEditorApplication;

class PowerImageLoader {
    final BaiDuPowerNativeAd ad;

    PowerImageLoader(final BaiDuPowerNativeAd ad) {
        this.ad = ad;
    }

    final void loadImage(final String imageUrl) {
        VideoEditorApplication.getImageLoader().loadImage(imageUrl, (com.nostra13.universalimageloader.core.assist.ImageSize) null, new PowerBigImageListener(this));
    }
}
