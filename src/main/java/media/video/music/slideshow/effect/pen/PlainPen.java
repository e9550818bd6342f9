/*
 * Pen with no extra effect, using BasePen's paint as is: dithered, anti-aliased, with round joins
 * and caps. It adds only a toString that lists painter, drawn flag, size and style.
 */
package media.video.music.slideshow.effect.pen;

import android.graphics.Paint;

import media.video.music.slideshow.effect.drawing.Sketch;

public class PlainPen extends BasePen implements Sketch {

    public PlainPen(int strokeSize, int color, Paint.Style style) {
        super(strokeSize, color, style);
    }

    @Override
    public String toString() {
        String state = "";
        state += "\tplainPen: ";
        state += "\tshap: " + renderer;
        state += "\thasDraw: " + isFinished();
        state += "\tsize: " + strokeSize;
        state += "\tstyle:" + style;

        return state;
    }

}
