/*
 * Holds one blank test; trim() also treats tabs and line breaks as blank.
 */
package media.video.music.slideshow.effect.common;

public class StringCheckUtil {
    /** True for null, "" and a string of blanks only. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
