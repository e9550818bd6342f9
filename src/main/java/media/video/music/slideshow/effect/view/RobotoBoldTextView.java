/*
 * Sets its face from the shared RobotoTypefaces cache when created, so all bold views reuse one
 * loaded Typeface.
 */
package media.video.music.slideshow.effect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in Roboto Bold (assets/font/Roboto-Bold.ttf).
 */
public class RobotoBoldTextView extends TextView {

    public RobotoBoldTextView(Context context) {
        this(context, null);
    }

    public RobotoBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview, which keeps the default face.
        if (!isInEditMode()) {
            setTypeface(RobotoTypefaces.get(context, "font/Roboto-Bold.ttf"));
        }
    }
}
