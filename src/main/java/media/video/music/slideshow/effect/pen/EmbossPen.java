/*
 * Pen with a raised, embossed look. It attaches an EmbossMaskFilter to the inherited paint, with
 * light direction (1,1,1), ambient 0.4, specular 6 and blur radius 3.5, and describes its state in
 * toString.
 */
package media.video.music.slideshow.effect.pen;

import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;

public class EmbossPen extends BasePen {

    private MaskFilter embossFilter;

    public EmbossPen(int strokeSize, int color, Paint.Style style) {
        super(strokeSize, color, style);
        embossFilter = new EmbossMaskFilter(new float[] {1, 1, 1}, 0.4f, 6, 3.5f);
        paint.setMaskFilter(embossFilter);
    }

    @Override
    public String toString() {
        String state = "";
        state += "\tEmboss: ";
        state += "\tshap: " + renderer;
        state += "\thasDraw: " + isFinished();

        state += "\tsize: " + strokeSize;
        state += "\tstyle:" + style;

        return state;
    }

}
