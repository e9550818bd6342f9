/*
 * Maps a ScreenOrientation to a rotation angle and applies it to a view, either at once or through
 * its ViewPropertyAnimator; RotateViewGroup reuses these static helpers for its children.
 */
package media.video.music.slideshow.effect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import media.video.music.slideshow.effect.util.ScreenOrientation;

/**
 * A camera button whose icon turns to stay upright as the device turns.
 */
public class RotateImageView extends ImageView {

    /**
     * Animation length in milliseconds.
     */
    static final int ROTATE_DURATION = 300;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns the icon against the device's orientation, animated or at once. */
    public void rotateTo(ScreenOrientation orientation, boolean animate) {
        rotateView(this, orientation, animate);
    }

    /**
     * E.g. LANDSCAPE gives 90 and LANDSCAPE_REVERSE -90; any other value, PORTRAIT included, gives
     * 0.
     */
    static float angleFor(ScreenOrientation orientation) {
        switch (orientation) {
            case LANDSCAPE:
                return 90f;
            case PORTRAIT_REVERSE:
                return 180f;
            case LANDSCAPE_REVERSE:
                return -90f;
            default:
                return 0f;
        }
    }

    static void rotateView(android.view.View view, ScreenOrientation orientation, boolean animate) {
        float angle = angleFor(orientation);
        // Cancelling first stops a running turn, which would otherwise keep updating the rotation
        // and overwrite the new angle.
        view.animate().cancel();
        if (animate) {
            view.animate().rotation(angle).setDuration(ROTATE_DURATION).start();
        } else {
            view.setRotation(angle);
        }
    }
}
