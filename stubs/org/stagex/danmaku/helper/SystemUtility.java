// Stand-in for the native player's helper class (org.stagex.danmaku): time labels, price text and
// the video file checks the app calls, in plain Java.
package org.stagex.danmaku.helper;

import java.text.DecimalFormat;
import java.util.Locale;

public class SystemUtility {

    /** Extensions (lower case, no dot) of the video files the tools open. */
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "3g2", "m4v", "mov", "avi", "mkv",
            "flv", "f4v", "hlv", "wmv", "asf", "mpg", "mpeg", "ts", "mts", "m2ts", "vob", "webm", "rm",
            "rmvb", "m3u8"};

    /** Milliseconds as "mm:ss.t", e.g. 75300 gives "01:15.3". */
    public static String getTimeMinSecFormt(int msec) {
        if (msec < 0) {
            msec = 0;
        }
        int sec = msec / 1000;
        return String.format(Locale.US, "%02d:%02d.%d", sec / 60, sec % 60, (msec % 1000) / 100);
    }

    /** Milliseconds as "mm:ss", the part below a second dropped. */
    public static String getTimeMinSecNoMilliFormt(int msec) {
        return minSec(Math.max(msec, 0) / 1000);
    }

    /** Milliseconds as "mm:ss", rounded to the nearest second. */
    public static String getTimeMinSecMsFormtRound(int msec) {
        return minSec((Math.max(msec, 0) + 500) / 1000);
    }

    /** Milliseconds as "mm:ss", the part below a second dropped. */
    public static String getMinSecFormtTime(int msec) {
        return getTimeMinSecNoMilliFormt(msec);
    }

    /** Milliseconds as "m:ss", e.g. 90000 gives "1:30". */
    public static String formatMsecToMinuteAndMsec(int msec) {
        int sec = Math.max(msec, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", sec / 60, sec % 60);
    }

    public static String formatDoublePrice(double price, String pattern) {
        return new DecimalFormat(pattern).format(price);
    }

    /** True for a video file extension, given without the dot. */
    public static boolean isSupVideoFormat(String ext) {
        if (ext == null) {
            return false;
        }
        ext = ext.toLowerCase(Locale.US);
        for (String e : VIDEO_EXTENSIONS) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /** True for a file name (or path) that ends in a video extension. */
    public static boolean isSupVideoFormatPont(String name) {
        if (name == null || name.lastIndexOf('.') < 0) {
            return false;
        }
        return isSupVideoFormat(name.substring(name.lastIndexOf('.') + 1));
    }

    /**
     * True when the probe of the file (Tools.getVideoRealWidthHeight) found a video picture to
     * decode: width and height above 0.
     */
    public static boolean isSupportVideoEnFormat(String path, int[] info) {
        return path != null && info != null && info.length > 1 && info[0] > 0 && info[1] > 0;
    }

    private static String minSec(int sec) {
        return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
    }
}
