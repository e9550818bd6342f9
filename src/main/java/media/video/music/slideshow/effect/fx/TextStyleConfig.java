/*
 * Maps a text style id and a field number to a value by switching on the field and then testing
 * whether the id is 0. Every id from 1 up is treated alike except in its event name and folder, so
 * an id past COUNT still gets the built-in values. getId is the identity, so a list index and an
 * id are the same number.
 */
package media.video.music.slideshow.effect.fx;

import java.io.File;

import media.video.music.slideshow.effect.R;

/**
 * The text styles the text screen lists before and after the downloaded ones: id 0 is plain text,
 * ids 1 to COUNT the built-in subtitle styles (getId gives the id of the n-th). whichValue picks
 * the field: 1 the icon drawable, 2 the name string, 3 the click event name, 5 the lock state (1
 * for every built-in style, the caller unlocks one whose config.json exists) and 6 the style's
 * folder, which holds the config.json that FxManager.applySubtitleConfig reads ("" for plain
 * text). Other fields give 0 or "".
 */
public class TextStyleConfig {

    public static final int COUNT = 23;

    public static int getId(int index) {
        return index;
    }

    public static int getInt(int id, int whichValue) {
        switch (whichValue) {
            case 1:
                return id == 0 ? R.drawable.icon__subtitle_effect_none : R.drawable.icon_subtitle_style;
            case 2:
                return id == 0 ? R.string.text_style_plain : R.string.text_style;
            case 5:
                // Plain text (id 0) is never locked.
                return id == 0 ? 0 : 1;
            default:
                return 0;
        }
    }

    public static String getString(int id, int whichValue) {
        switch (whichValue) {
            case 3:
                // For example, id 7 gives CLICK_SUBTITLE_STYLE_7.
                return id == 0 ? "CLICK_SUBTITLE_STYLE_NONE" : "CLICK_SUBTITLE_STYLE_" + id;
            case 6:
                // Where the material download of the style unpacks it: <dir>/<id>material/.
                return id == 0 ? "" : StoragePaths.getSubtitleDownloadDir() + File.separator + id + "material"
                        + File.separator;
            default:
                return "";
        }
    }
}
