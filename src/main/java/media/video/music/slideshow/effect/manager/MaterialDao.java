/*
 * Same save and lookup as MaterialRecordStore, against material_music_history instead of
 * fx_history.
 */
package media.video.music.slideshow.effect.manager;

import android.content.Context;

/**
 * The music materials the user has opened (material_music_history).
 */
public class MaterialDao extends MaterialRecordStore {

    public MaterialDao(Context context) {
        super(context, "material_music_history");
    }
}
