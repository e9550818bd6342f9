/*
 * Eraser stroke that implements Sketch directly rather than extending BasePen. It builds its path
 * the same way: a reset on moveTo, a 4-pixel movement threshold, and midpoint quadratic curves.
 * Unlike BasePen, it draws the path itself with a DST_OUT paint, which clears the destination
 * wherever the stroke covers it.
 */
package media.video.music.slideshow.effect.pen;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import media.video.music.slideshow.effect.drawing.Sketch;

public class EraserPen implements Sketch {

    private Path path;
    private Paint paint;
    private boolean drawn;// 点击屏幕后移动手指才算有操作
    private int size = 0;
    private float lastX = 0f;
    private float lastY = 0f;

    public EraserPen(int strokeSize) {

        path = new Path();
        paint = new Paint();
        drawn = false;
        paint.setStrokeWidth(strokeSize);
        this.size= strokeSize;
        initPaint();
    }

    private void initPaint() {
        // Under DST_OUT only the source alpha matters, since destination × (1 − source alpha) is
        // kept; the black colour itself never shows.
        paint.setColor(Color.BLACK);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Square caps, unlike the round caps BasePen uses.
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    public void drawTo(Canvas canvas) {
        if (canvas != null) {
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void moveTo(float x, float y) {
        // Resetting drops the previous stroke, so each touch-down erases along a new path only.
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    @Override
    public void lineTo(float x, float y) {
        if (isFarEnough(x, y)) {
            addQuadCurve(x, y);
            lastX = x;
            lastY = y;
            drawn = true;
        }
    }

    @Override
    public void setEnd(float x, float y) {
        path.lineTo(x, y);
    }

    @Override
    public boolean isFinished() {
        return drawn;
    }

    /**
     * The threshold is either axis at 4 pixels or more. For example, from (0,0) a move to (3,3) is
     * ignored and a move to (4,0) is accepted.
     */
    private boolean isFarEnough(float currentX, float currentY) {
        float dx = Math.abs(currentX - lastX);
        float dy = Math.abs(currentY - lastY);
        return ((dx >= 4.0f) || (dy >= 4.0f));
    }

    private void addQuadCurve(float x, float y) {
        path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
    }
    @Override
    public String toString()
    {
        return "eraser："+" size is"+size;
    }

}
