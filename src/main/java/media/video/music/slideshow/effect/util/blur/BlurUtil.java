package media.video.music.slideshow.effect.util.blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a picture for a background: shrinks it, then runs a box blur of the given radius (in
 * pixels of the shrunk picture) over rows and columns. The source is left as it is.
 */
public class BlurUtil {

    /** Each side of the picture is divided by this before blurring. */
    private static final int SHRINK = 8;

    public static Bitmap blur(Context context, Bitmap source, float radius) {
        int width = Math.max(source.getWidth() / SHRINK, 1);
        int height = Math.max(source.getHeight() / SHRINK, 1);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int r = Math.max(Math.round(radius), 1);
        boxBlur(pixels, width, height, r, 1, width);
        boxBlur(pixels, height, width, r, width, 1);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        if (small != source) {
            small.recycle();
        }
        return blurred;
    }

    /**
     * Averages each pixel with its r neighbours on either side along lines of the given length:
     * step is the distance between neighbours, lineStep between lines.
     */
    private static void boxBlur(int[] pixels, int length, int lines, int r, int step, int lineStep) {
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[base + i * step];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                for (int j = Math.max(i - r, 0); j <= Math.min(i + r, length - 1); j++) {
                    int c = line[j];
                    a += c >>> 24;
                    red += (c >> 16) & 0xFF;
                    green += (c >> 8) & 0xFF;
                    blue += c & 0xFF;
                    n++;
                }
                pixels[base + i * step] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | (blue / n);
            }
        }
    }
}
