/*
 * Stores the last orientation and turns each direct child through RotateImageView.rotateView.
 * updateOrientation chooses between snapping and turning from the recycle flag and the caller's
 * animating flag.
 */
package media.video.music.slideshow.effect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import media.video.music.slideshow.effect.util.ScreenOrientation;

/**
 * A group whose children turn to stay upright as the device turns. In a list (recycle on, the
 * default) a reused row snaps to the orientation and animates only when asked.
 */
public class RotateViewGroup extends FrameLayout {

    /**
     * The last orientation applied; updateOrientation compares against it to skip a turn when
     * recycle is off.
     */
    private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;
    private boolean recycle = true;

    public RotateViewGroup(Context context) {
        super(context);
    }

    public RotateViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecycle(boolean recycle) {
        this.recycle = recycle;
    }

    /** Turns the children to the orientation at once. */
    public void setOrientation(ScreenOrientation orientation) {
        this.orientation = orientation;
        for (int i = 0; i < getChildCount(); i++) {
            RotateImageView.rotateView(getChildAt(i), orientation, false);
        }
    }

    /**
     * Like setOrientation, but animates when asked; only the children present now are turned.
     */
    public void rotateChildren(ScreenOrientation orientation, boolean animate) {
        this.orientation = orientation;
        for (int i = 0; i < getChildCount(); i++) {
            RotateImageView.rotateView(getChildAt(i), orientation, animate);
        }
    }

    /**
     * From a list adapter binding a row: a recycled row may show another item's angle, so it
     * snaps unless the adapter is animating a turn.
     */
    public void updateOrientation(ScreenOrientation orientation, int layoutMode, boolean animating) {
        // E.g. with recycle on and animating false it always snaps; with recycle off, a row
        // already at that orientation is left alone unless animating.
        if (recycle && !animating) {
            setOrientation(orientation);
        } else if (this.orientation != orientation || animating) {
            rotateChildren(orientation, animating);
        }
    }
}
