/*
 * Declares the view a blank clip is painted on, passing its size straight to PaintPadView.
 */
package media.video.music.slideshow.effect.paintviews;

import android.content.Context;

/**
 * The pad a blank clip is painted on: a PaintPadView whose background fills the whole pad.
 */
public class PaintView extends PaintPadView {

    public PaintView(Context context, int width, int height) {
        super(context, width, height);
    }
}
