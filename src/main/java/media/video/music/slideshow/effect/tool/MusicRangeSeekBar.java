/*
 * Keeps both thumbs and the playing mark as fractions 0..1 and converts them three ways. toScreen
 * gives pixels for drawing, toNormalized turns a touch x back into a fraction, and toValue gives
 * the 0..100 scale handed to callers. On a down event thumbAt picks a thumb. Each later move, up
 * or cancel moves that thumb through the clamping setters and reports to the listener.
 * pressedThumb is shared by touch handling and drawing, and it holds from down until up or cancel.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks a span of a track: two thumbs on a bar from 0 to 100 (per cent of the track), and a
 * playing mark inside the span (progress 0..1 of it). Each touch on a thumb reports the thumb
 * (0 left, 1 right, -1 none), both values and the touch action.
 */
public class MusicRangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(MusicRangeSeekBar<T> bar, int thumb, T minValue, T maxValue, int action);
    }

    public static final int NO_THUMB = -1;
    public static final int MIN_THUMB = 0;
    public static final int MAX_THUMB = 1;

    private static final double ABSOLUTE_MIN = 0d;
    private static final double ABSOLUTE_MAX = 100d;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    /**
     * After any setter, normalizedMin <= normalizedMax still holds, because each setter clamps
     * against the other value.
     */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private float progress;
    private int pressedThumb = NO_THUMB;
    private OnRangeSeekBarChangeListener<T> listener;

    public MusicRangeSeekBar(Context context) {
        this(context, null);
    }

    public MusicRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        linePaint.setColor(0xFF999999);
        linePaint.setStrokeWidth(2 * density);
        rangePaint.setColor(0xFFFC5730);
        rangePaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(0xFFFFFFFF);
        progressPaint.setColor(0xFF2FC6F5);
        progressPaint.setStrokeWidth(2 * density);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /** Left thumb at a fraction 0..1 of the bar; it never passes the right one. */
    public void setNormalizedMinValue(double value) {
        // The right thumb caps the value first, then it is clamped to 0..1. With normalizedMax
        // 0.6, asking for 0.8 gives 0.6 and asking for -0.2 gives 0.
        normalizedMin = Math.max(0d, Math.min(1d, Math.min(value, normalizedMax)));
        invalidate();
    }

    public void setNormalizedMaxValue(double value) {
        normalizedMax = Math.max(0d, Math.min(1d, Math.max(value, normalizedMin)));
        invalidate();
    }

    @SuppressWarnings("unchecked")
    public T getSelectedMinValue() {
        // Returns the fraction times 100, boxed as a Double: 0.25 comes back as 25.0.
        return (T) Double.valueOf(toValue(normalizedMin));
    }

    @SuppressWarnings("unchecked")
    public T getSelectedMaxValue() {
        return (T) Double.valueOf(toValue(normalizedMax));
    }

    /** Playing mark as a fraction 0..1 of the selected span. */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    private static double toValue(double normalized) {
        return ABSOLUTE_MIN + normalized * (ABSOLUTE_MAX - ABSOLUTE_MIN);
    }

    /**
     * Leaves one thumb radius free at each end so a whole thumb fits. With width 400, no padding
     * and radius 20, fraction 0.5 lands at 20 + 0.5 * 360 = 200.
     */
    private float toScreen(double normalized) {
        return (float) (getPaddingLeft() + thumbRadius
                + normalized * (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius));
    }

    private double toNormalized(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        // Before layout, or when padding and thumbs fill the view, there is no usable track and
        // every x maps to 0.
        if (width <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (x - getPaddingLeft() - thumbRadius) / width));
    }

    private int thumbAt(float x) {
        // A touch counts as on a thumb when it is within two radii of the thumb's centre, which is
        // wider than the drawn circle.
        boolean onMin = Math.abs(x - toScreen(normalizedMin)) <= 2 * thumbRadius;
        boolean onMax = Math.abs(x - toScreen(normalizedMax)) <= 2 * thumbRadius;
        if (onMin && onMax) {
            // Thumbs on top of each other: the one with room to move in that direction.
            return x / getWidth() > 0.5f ? MIN_THUMB : MAX_THUMB;
        }
        return onMin ? MIN_THUMB : onMax ? MAX_THUMB : NO_THUMB;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = thumbAt(event.getX());
                if (pressedThumb == NO_THUMB) {
                    // A down event away from both thumbs goes to View's own handling, and the
                    // listener hears nothing of it.
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb == MIN_THUMB) {
                    setNormalizedMinValue(toNormalized(event.getX()));
                } else if (pressedThumb == MAX_THUMB) {
                    setNormalizedMaxValue(toNormalized(event.getX()));
                }
                break;
            // Other actions, such as extra pointers, are consumed without moving a thumb or
            // reporting.
            default:
                return true;
        }
        // Read before the reset below, so the listener still learns which thumb was released on up
        // or cancel.
        int thumb = pressedThumb;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pressedThumb = NO_THUMB;
            setPressed(false);
        }
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, thumb, getSelectedMinValue(), getSelectedMaxValue(), action);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        // Width is whatever the parent offers. Height is one thumb diameter plus padding, resolved
        // against the height spec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float min = toScreen(normalizedMin);
        float max = toScreen(normalizedMax);
        canvas.drawLine(toScreen(0), cy, toScreen(1), cy, linePaint);
        canvas.drawLine(min, cy, max, cy, rangePaint);
        // The mark moves only across the selected span: thumbs at 100 and 300 with progress 0.5
        // put it at 200.
        float mark = min + (max - min) * progress;
        canvas.drawLine(mark, cy - thumbRadius, mark, cy + thumbRadius, progressPaint);
        // The pressed thumb is drawn at full radius and the other at 80 per cent.
        canvas.drawCircle(min, cy, thumbRadius * (pressedThumb == MIN_THUMB ? 1f : 0.8f), thumbPaint);
        canvas.drawCircle(max, cy, thumbRadius * (pressedThumb == MAX_THUMB ? 1f : 0.8f), thumbPaint);
    }
}
