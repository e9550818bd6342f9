/*
 * Sets its face from the shared RobotoTypefaces cache when created, so all medium views reuse one
 * loaded Typeface.
 */
package media.video.music.slideshow.effect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in Roboto Medium (assets/font/Roboto-Medium.ttf).
 */
public class RobotoMediumTextView extends TextView {

    public RobotoMediumTextView(Context context) {
        this(context, null);
    }

    public RobotoMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview, which keeps the default face.
        if (!isInEditMode()) {
            setTypeface(RobotoTypefaces.get(context, "font/Roboto-Medium.ttf"));
        }
    }
}
