package media.video.music.slideshow.effect.manager;

import android.content.Context;

/**
 * The text styles the user has opened (material_text_style_history).
 */
public class MaterialDao2 extends MaterialRecordStore {

    public MaterialDao2(Context context) {
        super(context, "material_text_style_history");
    }
}
