/*
 * Starts a big-image load through the app's shared image loader with no target size and a new
 * MaterialBigImageListener, which logs each stage.
 */
package media.video.music.slideshow.effect.ads;

import media.video.music.slideshow.effect.VideoEditorApplication;

class MaterialImageLoader {
    final BaiDuAdMaterialDialog dialog;

    MaterialImageLoader(final BaiDuAdMaterialDialog dialog) {
        this.dialog = dialog;
    }

    final void loadImage(final String imageUrl) {

        VideoEditorApplication.getImageLoader().loadImage(imageUrl, (com.nostra13.universalimageloader.core.assist.ImageSize) null, new MaterialBigImageListener(this));
    }

}
