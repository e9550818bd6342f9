/*
 * Inherits saveCategory and getOldCode unchanged from CategoryListener; only the table name passed
 * up differs.
 */
package media.video.music.slideshow.effect.manager;

import android.content.Context;

/**
 * The effect categories' versions when last opened (fx_category).
 */
public class CategoryClickListener extends CategoryListener {

    public CategoryClickListener(Context context) {
        super(context, "fx_category");
    }
}
