/*
 * Listens to an icon load for the power ad and, whenever it finishes, fails or is cancelled, asks
 * PowerImageLoader to fetch the stored big-image URL. So every icon load that ends is followed by
 * exactly one big-image request.
 */
package media.video.music.slideshow.effect.ads;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import media.video.music.slideshow.effect.tool.LogUtil;

class PowerIconListener implements ImageLoadingListener {
    final PowerImageLoader loader;
    /**
     * Target of the follow-up load, set at construction and distinct from the imageUri passed to
     * each callback.
     */
    final String imageUrl;

    PowerIconListener(final PowerImageLoader loader, final String imageUrl) {
        this.loader = loader;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onLoadingStarted(final String imageUri, final View view) {
        // Start is only logged; the big-image request is made from the three ending callbacks.
        LogUtil.info("video_show_ad_log",  "baidu=power广告icon预加载开始");
    }

    @Override
    public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
        LogUtil.info("video_show_ad_log",  "baidu=power广告icon预加载结束");
        final String url = imageUrl;
        loader.loadImage(url);

    }

    @Override
    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedBitmap) {
        LogUtil.info("video_show_ad_log",  "baidu=power广告icon预加载成功");
        final String url = imageUrl;
        loader.loadImage(url);
    }

    @Override
    public void onLoadingCancelled(final String imageUri, final View view) {
        LogUtil.info("video_show_ad_log",  "baidu=power广告icon预加载取消");
        final String url = imageUrl;
        loader.loadImage(url);
    }

}
