/*
 * Pen that softens stroke edges: after BasePen builds the paint, it attaches a NORMAL blur mask
 * filter with radius 8. toString reports type, painter, drawn flag, size and style.
 */
package media.video.music.slideshow.effect.pen;

import android.graphics.BlurMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;

public class BlurPen extends BasePen {

    private MaskFilter blurFilter;

    public BlurPen(int strokeSize, int color, Paint.Style style) {
        super(strokeSize, color, style);
        blurFilter = new BlurMaskFilter(8.0f, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(blurFilter);
    }

    @Override
    public String toString() {
        String state = "";
        state += "type:" + "blurPen: ";
        state += "\tshap: " + renderer;
        state += "\thasDraw: " + isFinished();

        state += "\tsize: " + strokeSize;
        state += "\tstyle:" + style;

        return state;
    }

}
