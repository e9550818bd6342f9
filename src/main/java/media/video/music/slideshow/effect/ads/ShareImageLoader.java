/*
 * Starts a big-image load via the app's shared image loader with no target size and a fresh
 * ShareBigImageListener, which just logs each stage.
 */
package media.video.music.slideshow.effect.ads;

import media.video.music.slideshow.effect.VideoEditorApplication;

class ShareImageLoader{
    final BaiDuNativeAdShareDialog dialog;

    ShareImageLoader(final BaiDuNativeAdShareDialog dialog) {
        this.dialog = dialog;
    }

    final void loadImage(final String imageUrl) {
        VideoEditorApplication.getImageLoader().loadImage(imageUrl, (com.nostra13.universalimageloader.core.assist.ImageSize) null, new ShareBigImageListener(this));
    }
	
}
