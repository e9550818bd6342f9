/*
 * Abstract freehand pen that builds a smoothed path from touch points. moveTo starts a fresh path,
 * lineTo adds quadratic segments once the point has moved far enough, and setEnd finishes with a
 * straight line. drawTo copies the last point into the shared PenPoint and hands drawing to a
 * ShapePainter, which defaults to a CurveShape built around this pen. Subclasses adjust the
 * inherited paint after this constructor runs.
 */
package media.video.music.slideshow.effect.pen;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import media.video.music.slideshow.effect.shape.CurveShape;
import media.video.music.slideshow.effect.drawing.ShapeData;
import media.video.music.slideshow.effect.drawing.ShapePainter;
import media.video.music.slideshow.effect.drawing.Sketch;

public abstract class BasePen implements ShapeData, Sketch {

    /**
     * The last accepted point. It is the reference for the movement threshold and the control
     * point of the next curve.
     */
    private float lastX = 0f;
    private float lastY = 0f;
    private Path path = null;
    protected Paint paint = null;
    private boolean drawn = false;
    /**
     * Shared with the painter through getBounds; it carries the stroke's start (x, y) and its last
     * point.
     */
    protected PenPoint point = null;
    protected ShapePainter renderer = null;

    protected int strokeSize;
    protected Paint.Style style;

    protected BasePen(int strokeSize, int color, Paint.Style style) {
        initPaint(strokeSize, color, style);
        this.point = new PenPoint();
        // The CurveShape gets this pen so it can read the path and point through ShapeData.
        this.renderer = new CurveShape(this);
        this.path = new Path();
    }

    private void storeLastPoint(float x, float y) {
        point.x = x;
        point.y = y;
    }

    @Override
    public void drawTo(Canvas canvas) {
        if (canvas != null) {
            // The last point is copied just before drawing so the painter sees the current
            // endpoint.
            point.lastX = this.lastX;
            point.lastY = this.lastY;
            renderer.draw(canvas, paint);
        }
    }

    @Override
    public void moveTo(float x, float y) {
        storeLastPoint(x, y);
        path.reset();
        path.moveTo(x, y);
        setLastPoint(x, y);
    }

    @Override
    public void lineTo(float x, float y) {
        // With the last point at (10,10), a move to (12,13) has dx 2 and dy 3, so it is ignored. A
        // move to (15,10) has dx 5, so it is accepted.
        if (isFarEnough(x, y)) {
            addQuadCurve(x, y);
            setLastPoint(x, y);
            drawn = true;
        }
    }

    @Override
    public void setEnd(float x, float y) {
        path.lineTo(x, y);
    }

    /**
     * Stays false until at least one lineTo passes the threshold, so a tap alone does not count as
     * drawn.
     */
    @Override
    public boolean isFinished() {
        return drawn;
    }

    private void setLastPoint(float x, float y) {
        this.lastX = x;
        this.lastY = y;
    }

    private boolean isFarEnough(float currentX, float currentY) {
        float dx = Math.abs(currentX - lastX);
        float dy = Math.abs(currentY - lastY);
        return ((dx >= 4.0f) || (dy >= 4.0f));
    }

    /**
     * The curve uses the last point as control and ends at the midpoint. For example, last (0,0)
     * and new (10,20) ends the curve at (5,10).
     */
    private void addQuadCurve(float x, float y) {
        path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
    }

    @Override
    public Path getPath() {
        return path;
    }

    @Override
    public PenPoint getBounds() {
        return point;
    }

    @Override
    public void setPainter(ShapePainter painter) {
        this.renderer = painter;
    }

    /**
     * Also records strokeSize and style, which subclasses print in toString.
     */
    protected void initPaint(int strokeSize, int color, Paint.Style style) {
        paint = new Paint();
        paint.setStrokeWidth(strokeSize);
        paint.setColor(color);
        this.strokeSize = strokeSize;
        this.style = style;
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(style);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

}
