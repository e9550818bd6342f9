/*
 * Draws a white ring that fits its bounds. Alpha and colour filter are passed on to the paint.
 */
package media.video.music.slideshow.effect.paintviews;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A white ring of the given stroke width inside its bounds: marks the chosen colour's circle.
 */
public class IndicatorDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int strokeWidth;

    public IndicatorDrawable(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The stroke is centred on the circle's path, so half the width is taken off to keep the
        // ring's outer edge inside the bounds. For example, 40x40 bounds with stroke 4 give radius
        // 18, so the ring covers 16 to 20 from the centre.
        float radius = Math.min(b.width(), b.height()) / 2f - strokeWidth / 2f;
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Only the ring is painted and the rest stays clear, so the drawable is never opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
