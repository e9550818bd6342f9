package media.video.music.slideshow.effect.control;

import java.util.Locale;

/**
 * Tells the device's media files apart.
 */
public class MediaQuery {

    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mkv", ".mov", ".avi", ".webm", ".m4v",
            ".flv", ".wmv", ".ts", ".mpg", ".mpeg"};

    /** By the file name's extension (case ignored): the video files the app can load. */
    public static boolean isVideo(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.US);
        for (String ext : VIDEO_EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }
}
