/*
 * Opens one video with MediaMetadataRetriever and hands out its frames in order. loadFromFile
 * reads the size, rotation, duration and frame rate from the metadata. Each nextFrame fetches the
 * frame nearest the next time, advances that time by one frame, then scales and packs the bitmap
 * into the caller's buffer. All state is static, so the trim setters on any instance act for all
 * of them.
 */
package hl.productor.fxlib;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.nio.ByteBuffer;

import media.video.music.slideshow.effect.tool.LogUtil;

/**
 * The software path for export: frames of one video file are taken in turn, one per source frame
 * time, scaled to the decode size and written into the caller's buffer as RGB565 (alignment 0) or
 * packed RGB888. The file is open for the whole process, so the load and its size are static.
 */
public class VideoProvider {
    static MediaMetadataRetriever retriever = null;
    static int width = 0;
    static int height = 0;
    static int rotation = 0;
    static float fps = 25.0f;
    static float durationSec = 0;
    static float startSec = 0;
    static float endSec = 0;
    static float nextTimeSec = 0;

    public static void loadFromFile(String path) {
        // Releases any earlier file first, so only one retriever is held at a time.
        AbortEncoding();
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
            height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
            rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0);
            durationSec = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0) / 1000f;
            int frames = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT), 0);
            // 300 frames in 12.5 s gives 24 fps; if either value is missing, the rate is 25.
            fps = (frames > 0 && durationSec > 0) ? frames / durationSec : 25.0f;
        } catch (Exception e) {
            LogUtil.error("VideoProvider", "loadFromFile " + path + ": " + e);
            // On failure retriever is null, so nextFrame returns {0, -1}.
            retriever = null;
        }
        startSec = 0;
        endSec = durationSec;
        nextTimeSec = 0;
    }

    static int parse(String value, int fallback) {
        try {
            // Null or non-numeric metadata, such as an absent frame count, yields the fallback.
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static void AbortEncoding() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            retriever = null;
        }
    }

    public static float getFPS() {
        return fps;
    }

    public void SetStartTime(float sec) {
        startSec = sec;
        // Moving the start also rewinds the read position to it.
        nextTimeSec = sec;
    }

    public void SetEndTime(float sec) {
        endSec = sec;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getVideoRotation() {
        return rotation;
    }

    /**
     * Returns {1, time in ms} with the frame in buf, or {0, last time in ms} at the end of the
     * file or the trim end, and {0, -1} when there is nothing loaded. The decode size follows
     * MediaPin's: the width rounded down to 8 (alignment 1) or 4, halved while it does not fit buf.
     */
    public int[] nextFrame(ByteBuffer buf, int alignment) {
        if (retriever == null) {
            return new int[]{0, -1};
        }
        if (nextTimeSec > endSec) {
            // Past the trim end, the reported time is that end, and at least 1 ms.
            return new int[]{0, Math.max(1, (int) (endSec * 1000))};
        }
        int bpp = alignment == 1 ? 3 : 2;
        // A width of 1270 becomes 1264 for alignment 1 and 1268 for alignment 0.
        int w = alignment == 1 ? width / 8 * 8 : width / 4 * 4;
        int h = height;
        // 1920x1080 RGB888 needs 6,220,800 bytes. A 4 MB buffer therefore gets 960x540, which is
        // 1,555,200 bytes.
        while (w * h * bpp > buf.capacity() - 128) {
            w /= 2;
            h /= 2;
        }
        float t = nextTimeSec;
        // The time advances before the fetch, so a frame that fails to decode is skipped, not
        // retried.
        nextTimeSec += 1.0f / fps;
        Bitmap frame = retriever.getFrameAtTime((long) (t * 1000000), MediaMetadataRetriever.OPTION_CLOSEST);
        if (frame == null || w <= 0 || h <= 0) {
            // A missing frame returns 0 with its own time.
            return new int[]{0, Math.max(1, (int) (t * 1000))};
        }
        Bitmap scaled = Bitmap.createScaledBitmap(frame, w, h, true);
        int[] pixels = new int[w * h];
        scaled.getPixels(pixels, 0, w, 0, 0, w, h);
        buf.clear();
        for (int p : pixels) {
            int r = (p >> 16) & 0xff;
            int g = (p >> 8) & 0xff;
            int b = p & 0xff;
            if (bpp == 3) {
                buf.put((byte) r).put((byte) g).put((byte) b);
            } else {
                // Keeps the top 5, 6 and 5 bits of red, green and blue, so white packs to 0xFFFF.
                buf.putShort((short) (((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3)));
            }
        }
        buf.position(0);
        return new int[]{1, Math.max(1, (int) (t * 1000))};
    }
}
