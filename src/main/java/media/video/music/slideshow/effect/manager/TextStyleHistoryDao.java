package media.video.music.slideshow.effect.manager;

import android.content.Context;

/**
 * The text styles the user has opened (material_text_style_history).
 */
public class TextStyleHistoryDao extends MaterialRecordStore {

    public TextStyleHistoryDao(Context context) {
        super(context, "material_text_style_history");
    }
}
