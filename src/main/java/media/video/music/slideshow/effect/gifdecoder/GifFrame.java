/*
 * Pairs a decoded frame's bitmap with its display time; GifView posts the next frame after delay
 * ms.
 */
package media.video.music.slideshow.effect.gifdecoder;

import android.graphics.Bitmap;

/**
 * One decoded GIF frame: the whole picture as shown at that moment, and how long it stays, in ms.
 */
public class GifFrame {

    public Bitmap bitmap;
    public int delay;

    public GifFrame(Bitmap bitmap, int delay) {
        this.bitmap = bitmap;
        this.delay = delay;
    }
}
