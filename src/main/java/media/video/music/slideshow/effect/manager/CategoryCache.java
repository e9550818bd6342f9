/*
 * Same saveCategory and getOldCode behaviour as CategoryListener, only against the music_category
 * table.
 */
package media.video.music.slideshow.effect.manager;

import android.content.Context;

/**
 * The music categories' versions when last opened (music_category).
 */
public class CategoryCache extends CategoryListener {

    public CategoryCache(Context context) {
        super(context, "music_category");
    }
}
