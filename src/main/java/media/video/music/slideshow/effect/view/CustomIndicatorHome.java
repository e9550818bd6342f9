/*
 * Page indicator. setCount fixes the number of dots and the measured width. onScrolled or
 * moveIndicator, fed with the pager's position and offset, moves the current dot, which is drawn
 * over the row.
 */
package media.video.music.slideshow.effect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots for a pager; the white dot slides between them as the pages scroll.
 */
public class CustomIndicatorHome extends View {

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int count;
    /**
     * Page position plus fraction; 1.5, for example, is halfway between the second and third dots.
     */
    private float offset;

    public CustomIndicatorHome(Context context) {
        this(context, null);
    }

    public CustomIndicatorHome(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes in dp, turned into pixels by the screen density.
        radius = 3.5f * density;
        spacing = 16f * density;
        dotPaint.setColor(0x66FFFFFF);
        currentPaint.setColor(Color.WHITE);
    }

    public void setCount(int count) {
        this.count = count;
        // The width depends on count, so the view is measured again.
        requestLayout();
        invalidate();
    }

    /** Places the current dot at page position plus the fraction scrolled towards the next. */
    public void onScrolled(int position, float positionOffset) {
        offset = position + positionOffset;
        invalidate();
    }

    public void moveIndicator(int position, float positionOffset) {
        onScrolled(position, positionOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot gets one spacing of width; the height fits one dot.
        int width = (int) Math.ceil(count * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centre of the first dot, with the row centred in the full width. Example: 3 dots at
        // density 2 give spacing 32; in a 96 pixel view start is 16 and the dots sit at 16, 48 and
        // 80, and offset 1.5 puts the current dot at 64.
        float start = (getWidth() - count * spacing) / 2f + spacing / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + i * spacing, cy, radius, dotPaint);
        }
        if (count > 0) {
            canvas.drawCircle(start + offset * spacing, cy, radius, currentPaint);
        }
    }
}
