/*
 * Draws a round progress indicator from three paints set up in the constructor: a filled wedge for
 * the progress, a ring over it, and either the percentage text or the pieImage drawable in the
 * centre. setProgress and setShowImage only store a value and invalidate, so each change is
 * painted on the next draw pass.
 */
package media.video.music.slideshow.effect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import media.video.music.slideshow.effect.R;

/**
 * A download's progress (0..100) as a pie filling clockwise from the top inside a ring, with the
 * percentage in the middle, or the view's image there while it is set to show it.
 */
public class ProgressPieView extends View {

    /**
     * Full scale: progress is kept in 0..MAX, and the sweep is 360 degrees times progress over
     * MAX.
     */
    private static final int MAX = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private Drawable image;
    private boolean showImage;
    private int progress;

    public ProgressPieView(Context context) {
        this(context, null);
    }

    public ProgressPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2f * density);
        ringPaint.setColor(0xFFFFFFFF);
        piePaint.setColor(0xFFFC5730);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11f * density);
        if (attrs != null) {
            android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressPieView);
            image = a.getDrawable(R.styleable.ProgressPieView_pieImage);
            // The image is shown by default only when the layout supplied one; setShowImage can
            // turn it off again to show the text instead.
            showImage = image != null;
            a.recycle();
        }
    }

    public void setProgress(int progress) {
        // Clamped, so 150 is stored as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by the full stroke width so the ring, which is stroked on both sides of its path,
        // stays inside the padded bounds.
        float inset = ringPaint.getStrokeWidth();
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // The sweep starts at -90 degrees, the top; with useCenter true the arc is a wedge, e.g.
        // progress 25 sweeps 90 degrees to the three o'clock point.
        canvas.drawArc(oval, -90f, 360f * progress / MAX, true, piePaint);
        canvas.drawOval(oval, ringPaint);
        if (showImage && image != null) {
            image.setBounds((int) oval.left, (int) oval.top, (int) oval.right, (int) oval.bottom);
            image.draw(canvas);
        } else {
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down until the text sits centred on the oval's middle.
            float y = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(progress + "%", oval.centerX(), y, textPaint);
        }
    }
}
