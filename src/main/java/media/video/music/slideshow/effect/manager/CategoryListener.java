/*
 * Stores one row per category id through SettingsTable's saveVersion and findVersion. Saving
 * replaces the row, so only the latest version seen is kept for each id.
 */
package media.video.music.slideshow.effect.manager;

import android.content.Context;

import media.video.music.slideshow.effect.gsonentity.MaterialCategory;

/**
 * The version of each store category when the user last opened it, so a category the server has
 * changed since is marked: sound_category for sounds; its subclasses keep the other kinds.
 */
public class CategoryListener extends SettingsTable {

    public CategoryListener(Context context) {
        this(context, "sound_category");
    }

    /**
     * Lets subclasses run the same logic on their own table.
     */
    protected CategoryListener(Context context, String table) {
        super(context, table);
    }

    /** Records the category's current version as seen. */
    public void saveCategory(MaterialCategory category) {
        saveVersion(category.getId(), category.getVer_code());
    }

    /** The version recorded for the category, or 0 when it was never opened. */
    public int getOldCode(int id) {
        Integer code = findVersion(id);
        // A failed query also yields 0, since findVersion returns null in that case.
        return code == null ? 0 : code;
    }
}
