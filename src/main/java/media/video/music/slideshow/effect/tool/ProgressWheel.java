/*
 * Draws a faint full ring with a quarter-circle arc on top of it. Each onDraw then moves the arc
 * on by DEGREES_PER_FRAME and asks for the next frame itself. The wheel therefore keeps turning
 * with no timer for as long as it is drawn and visible.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading spinner: an arc that turns round a faint ring for as long as the wheel is shown.
 */
public class ProgressWheel extends View {

    private static final float DEGREES_PER_FRAME = 6f;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float angle;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = 3f * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(0x33FFFFFF);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(0xFFFC5730);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = barPaint.getStrokeWidth();
        // Takes the largest square inside the padding, less one stroke width on each side, so the
        // stroke is not cut off at the edges.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - 2 * inset;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        bounds.set(left, top, left + size, top + size);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Canvas angles run clockwise from three o'clock, so angle - 90 starts the arc at twelve
        // o'clock when angle is 0.
        canvas.drawArc(bounds, angle - 90, 90, false, barPaint);
        // The next frame is requested only while this view's own visibility is VISIBLE. Once it is
        // hidden the loop stops, and it starts again with the next draw.
        if (getVisibility() == VISIBLE) {
            angle = (angle + DEGREES_PER_FRAME) % 360;
            postInvalidateOnAnimation();
        }
    }
}
