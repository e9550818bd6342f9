/*
 * Static helpers in two groups. The readers take a file path: image size comes from a bounds-only
 * decode, rotation from the EXIF orientation tag, and video size, rotation and duration from one
 * MediaMetadataRetriever pass that the other video getters pick from. The bitmap helpers return a
 * new bitmap, or the source itself when there is nothing to do. They recycle the source only when
 * asked and only when a different bitmap comes back; adjustBitmap always makes a new one. Failures
 * give defaults instead of exceptions.
 */
package media.video.music.slideshow.effect.videoinfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

/**
 * Picture and video facts read through Android (image bounds and EXIF rotation,
 * MediaMetadataRetriever), and the bitmap turns, scales and colour adjustments the thumbnails
 * need. Durations are in ms; a video fact that cannot be read is -1 (sizes 0).
 */
public class BitmapFilter {

    /** {width, height} of an image file, 0 when it cannot be read. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so no pixels are allocated and decodeFile returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A failed decode leaves negative sizes, which max turns into 0.
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /** {width, height, rotation in degrees} of an image file. */
    public static int[] readImageInfo(String path) {
        // Decodes the header and reads EXIF separately, so the file is opened twice.
        int[] size = getImageSize(path);
        return new int[]{size[0], size[1], readRotation(path)};
    }

    /** Clockwise rotation from the image's EXIF orientation, 0 when it has none. */
    public static int readRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Flipped and transposed orientations also fall to 0, so mirrored images are not
            // turned.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            // A missing or unreadable file lands here too.
            return 0;
        }
    }

    public static void applyRotation(int degrees, ImageView view) {
        // Turns the view, not its pixels; the bitmap it shows is unchanged.
        view.setRotation(degrees);
    }

    /** The bitmap turned clockwise by degrees; the source is recycled when asked and a new one made. */
    public static Bitmap rotateBitmap(int degrees, Bitmap source, boolean recycle) {
        // Multiples of 360, including 0 and -720, return the very same bitmap and never recycle
        // it.
        if (source == null || degrees % 360 == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The last argument asks for filtered, smoother sampling. At 90 or 270 degrees the
        // result's width and height are the source's swapped.
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // createBitmap can hand back the source itself, and it must not be recycled then.
        if (recycle && rotated != source) {
            source.recycle();
        }
        return rotated;
    }

    /** The bitmap made factor times smaller on each side (a factor below 2 keeps its size). */
    public static Bitmap scaleBitmap(Bitmap source, int factor, boolean recycle) {
        if (source == null || factor < 2) {
            return source;
        }
        // Integer division floors each side and max keeps at least one pixel. For example, 101x50
        // at factor 3 gives 33x16, and 2x2 at factor 4 gives 1x1.
        Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(source.getWidth() / factor, 1),
                Math.max(source.getHeight() / factor, 1), true);
        if (recycle && scaled != source) {
            source.recycle();
        }
        return scaled;
    }

    /**
     * A copy drawn through a colour matrix: brightness and contrast as factors (1 keeps them),
     * saturation 0 grey to 1 unchanged, hue turned by degrees.
     */
    public static Bitmap adjustBitmap(Bitmap source, float brightness, float contrast, float saturation,
                                      int hueDegrees, boolean recycle) {
        if (source == null) {
            return null;
        }
        ColorMatrix matrix = new ColorMatrix();
        // Applied first. Its matrix replaces the identity, and the hue and level steps are chained
        // after it.
        matrix.setSaturation(saturation);
        if (hueDegrees != 0) {
            double radians = Math.toRadians(hueDegrees);
            float cos = (float) Math.cos(radians);
            float sin = (float) Math.sin(radians);
            // Rotation about the grey axis: a + b + c is 1, so greys stay grey. At 120 degrees cos
            // is -0.5 and sin about 0.866, giving a = 0, b = 0 and c = 1. The new red then takes
            // the old blue, green takes red, and blue takes green.
            float a = cos + (1f - cos) / 3f;
            float b = (1f - cos) / 3f - sin / (float) Math.sqrt(3);
            float c = (1f - cos) / 3f + sin / (float) Math.sqrt(3);
            ColorMatrix hue = new ColorMatrix(new float[]{
                    a, b, c, 0, 0,
                    c, a, b, 0, 0,
                    b, c, a, 0, 0,
                    0, 0, 0, 1, 0});
            matrix.postConcat(hue);
        }
        // Each colour channel becomes value * brightness * contrast + 128 * (1 - contrast). With
        // brightness 1 and contrast 1.5 the offset is -64, so 128 stays 128 and 200 becomes 236;
        // with contrast 1, brightness only scales. Results outside 0..255 are clamped by the
        // filter.
        float scale = brightness * contrast;
        float offset = 128f * (1f - contrast);
        matrix.postConcat(new ColorMatrix(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0}));
        // Always a new ARGB_8888 bitmap, so the result is never the source.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        // The result is a separate bitmap, so the source can be recycled whenever the caller asks.
        if (recycle) {
            source.recycle();
        }
        return result;
    }

    /** {width, height} of a video as shown (turned sides swapped), 0 when unreadable. */
    public static int[] getVideoSize(String path) {
        // Only the first two values of the video info.
        int[] info = getVideoInfo(path);
        return new int[]{info[0], info[1]};
    }

    public static int getVideoDuration(String path) {
        // Index 3 holds the duration, which is -1 when it cannot be read.
        return getVideoInfo(path)[3];
    }

    public static int getDuration(String path) {
        return getVideoDuration(path);
    }

    /**
     * {width, height, rotation, duration ms}, the layout of Tools.getVideoRealWidthHeight's first
     * four values; sizes 0 and duration -1 when Android cannot read the file.
     */
    public static int[] getVideoInfo(String path) {
        // These defaults are returned whole when setDataSource or a read throws: sizes 0, rotation
        // 0, duration -1.
        int[] info = {0, 0, 0, -1};
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
            int height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
            int rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0);
            // Example: a 1920x1080 recording tagged 90 gives {1080, 1920, 90, duration}.
            boolean turned = rotation == 90 || rotation == 270;
            info[0] = turned ? height : width;
            info[1] = turned ? width : height;
            info[2] = rotation;
            info[3] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), -1);
        } catch (Exception e) {
            // unreadable: the defaults stand
        } finally {
            try {
                // Released in every case so the native retriever is freed; a failing release is
                // ignored.
                retriever.release();
            } catch (Exception e) {
                // already released
            }
        }
        return info;
    }

    private static int parse(String value, int fallback) {
        try {
            // Surrounding whitespace is trimmed. Null or non-numeric text gives the fallback, so
            // "abc" with fallback -1 gives -1.
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
