/*
 * Posts one task to the given handler that asks each placement handle, in a fixed order, to try
 * its current ad channel. A handle whose load fails later moves on by calling initAd itself, so
 * this task only starts each walk.
 */
package media.video.music.slideshow.effect.ads;

import android.content.Context;
import android.os.Handler;

import media.video.music.slideshow.effect.ads.handle.ExitAdHandle;
import media.video.music.slideshow.effect.ads.handle.IncentiveAdHandle;
import media.video.music.slideshow.effect.ads.handle.MaterialStoreAdHandle;
import media.video.music.slideshow.effect.ads.handle.MaterialStoreIncentiveAdHandle;
import media.video.music.slideshow.effect.ads.handle.MaterialStoreListAdHandle;
import media.video.music.slideshow.effect.ads.handle.MyStudioAdHandle;
import media.video.music.slideshow.effect.ads.handle.StickerAdHandle;

/**
 * Starts every ad placement once per process: the first screen that is ready sets is_ads_init and
 * calls initAllAds, which starts each placement's channel walk on the caller's handler.
 */
public class AdsInitUtil {
    /**
     * Nothing in this class sets or reads it, and initAllAds does not check it, so preventing a
     * second start is up to the callers.
     */
    public static boolean is_ads_init = false;

    public static void initAllAds(Context context, Handler handler) {
        // Posting defers the work until the handler's looper runs the task, so initAllAds returns
        // at once.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each call only tries the handle's channel at its current index; an index already
                // past the end of its list makes the call do nothing.
                ExitAdHandle.getInstance().initAd();
                MaterialStoreAdHandle.getInstance().initAd();
                MaterialStoreListAdHandle.getInstance().initAd();
                MaterialStoreIncentiveAdHandle.getInstance().initAd();
                IncentiveAdHandle.getInstance().initAd();
                MyStudioAdHandle.getInstance().initAd();
                StickerAdHandle.getInstance().initAd();
            }
        });
    }
}
