/*
 * Receives image-loader callbacks for a big image requested by MaterialImageLoader and only writes
 * a log line for each stage: start, failure, success and cancellation. It never retries or chains
 * another load, so a failed image is logged and dropped.
 */
package media.video.music.slideshow.effect.ads;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import media.video.music.slideshow.effect.tool.LogUtil;

class MaterialBigImageListener implements ImageLoadingListener {
    /**
     * Kept for reference; no callback reads it.
     */
    final MaterialImageLoader loader;

    MaterialBigImageListener(final MaterialImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onLoadingStarted(final String imageUri, final View view) {
        LogUtil.info("video_show_ad_log",  "baidu素材激励广告大图预加载开始");
    }

    @Override
    public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
        LogUtil.info("video_show_ad_log",  "baidu素材激励广告大图预加载失败");
    }

    @Override
    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedBitmap) {
        LogUtil.info("video_show_ad_log",  "baidu素材激励广告大图预加载成功");
    }

    @Override
    public void onLoadingCancelled(final String imageUri, final View view) {
        LogUtil.info("video_show_ad_log",  "baidu素材激励广告大图预加载取消");
    }

}
