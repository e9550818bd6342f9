/*
 * Receives callbacks for a big image requested by PowerImageLoader and writes one log line for
 * each of the four stages. Nothing is retried and no other load follows, so the loaded bitmap is
 * left with the image loader and a failure ends the chain.
 */
package media.video.music.slideshow.effect.ads;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import media.video.music.slideshow.effect.tool.LogUtil;

class PowerBigImageListener implements ImageLoadingListener {
    /**
     * Kept for reference; none of the callbacks read it.
     */
    final PowerImageLoader loader;

    PowerBigImageListener(final PowerImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onLoadingStarted(final String imageUri, final View view) {
        LogUtil.info("video_show_ad_log",  "baidu=power广告大图预加载开始");
    }

    @Override
    public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
        LogUtil.info("video_show_ad_log",  "baidu=power广告大图预加载结束");
    }

    @Override
    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedBitmap) {
        LogUtil.info("video_show_ad_log",  "baidu=power广告大图预加载成功");
    }

    @Override
    public void onLoadingCancelled(final String imageUri, final View view) {
        LogUtil.info("video_show_ad_log",  "baidu=power广告大图预加载取消");
    }

}
