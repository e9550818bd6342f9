/*
 * Sets its face from the shared RobotoTypefaces cache when created, so all light views reuse one
 * loaded Typeface.
 */
package media.video.music.slideshow.effect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in Roboto Light (assets/font/Roboto-Light.ttf).
 */
public class RobotoLightTextView extends TextView {

    public RobotoLightTextView(Context context) {
        this(context, null);
    }

    public RobotoLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview, which keeps the default face.
        if (!isInEditMode()) {
            setTypeface(RobotoTypefaces.get(context, "font/Roboto-Light.ttf"));
        }
    }
}
