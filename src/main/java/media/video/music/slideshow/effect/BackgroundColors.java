/*
 * Holds the editor's background colours and the export event names, both indexed by background
 * type, so a type t of 4 or more takes colorResIds[t - 4].
 */
package media.video.music.slideshow.effect;

/**
 * The editor's background choices: types 1 to 3 are the fixed ones of the settings' radio buttons,
 * types 4 and up the colours below, in this order.
 */
public class BackgroundColors {

    public static final int[] colorResIds = {
            R.color.bg_color_white, R.color.bg_color_grey, R.color.bg_color_red, R.color.bg_color_orange,
            R.color.bg_color_yellow, R.color.bg_color_green, R.color.bg_color_blue, R.color.bg_color_purple};

    /** The analytics event of an export with background type t, at t - 1. */
    public static final String[] colorEventNames = new String[3 + colorResIds.length];

    static {
        // With eight colours the array holds 11 names, from EXPORT_BACKGROUND_COLOR_1 to _11, and
        // type 5 reads index 4.
        for (int i = 0; i < colorEventNames.length; i++) {
            colorEventNames[i] = "EXPORT_BACKGROUND_COLOR_" + (i + 1);
        }
    }
}
