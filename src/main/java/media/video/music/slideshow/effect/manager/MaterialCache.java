/*
 * Inherits saveMaterial and getMaterialById from MaterialRecordStore, pointed at the
 * material_theme_history table instead.
 */
package media.video.music.slideshow.effect.manager;

import android.content.Context;

/**
 * The themes the user has opened (material_theme_history).
 */
public class MaterialCache extends MaterialRecordStore {

    public MaterialCache(Context context) {
        super(context, "material_theme_history");
    }
}
