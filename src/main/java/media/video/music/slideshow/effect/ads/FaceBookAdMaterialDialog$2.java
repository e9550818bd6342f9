/*
 * Image-loader listener used when an icon is preloaded. Each ending of the icon load (failure,
 * completion or cancellation) logs a message and then starts the large-image load through the
 * dialog's loadImage, using the URL given at construction. The start callback only logs.
 */
package media.video.music.slideshow.effect.ads;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import media.video.music.slideshow.effect.tool.LogUtil;

class FaceBookAdMaterialDialog$2 implements ImageLoadingListener {

    final FaceBookAdMaterialDialog dialog;
    /**
     * Large-image URL to load once the icon load ends. It is separate from the imageUri the
     * callbacks receive, which belongs to the icon.
     */
    final String imageUrl;

    FaceBookAdMaterialDialog$2(final FaceBookAdMaterialDialog facebook_ad, final String image_url) {
        dialog = facebook_ad;
        imageUrl = image_url;
    }


    @Override
    public void onLoadingStarted(String imageUri, View view) {
        LogUtil.info("video_show_ad_log", "facebook素材激励广告icon预加载开始");
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        LogUtil.info("video_show_ad_log", "facebook素材激励广告icon预加载结束");
        // A failed icon load still moves on to the large image, so an icon error does not block
        // the second load.
        dialog.loadImage(imageUrl);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        LogUtil.info("video_show_ad_log", "facebook素材激励广告icon预加载成功");
        dialog.loadImage(imageUrl);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        LogUtil.info("video_show_ad_log", "facebook素材激励广告icon预加载失败");
        dialog.loadImage(imageUrl);
    }
}
