/*
 * Slide bar whose stops come from SlideBarAdapter. stopX spaces them evenly across the width, and
 * onDraw draws a line through them with each stop's drawable and label. onTouchEvent snaps the
 * selection to the stop nearest the finger and reports it to the listener only when the finger
 * lifts. setPosition changes the selection without telling the listener.
 */
package media.video.music.slideshow.effect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of evenly spaced stops, each drawn with its adapter drawable and label; a touch selects
 * the nearest stop, whose drawable is then shown in its selected state.
 */
public class GBSlideBar extends View {

    public interface SlideBarAdapter {
        int getCount();

        String getLabel(int index);

        StateListDrawable getDrawable(int index);

        int getLevel(int index);
    }

    /** Told of the stop a touch ends on. */
    public interface OnGbSlideBarListener {
        void onPositionSelected(int position);
    }

    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    private static final int[] STATE_NORMAL = {};

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SlideBarAdapter adapter;
    private int position;
    private OnGbSlideBarListener listener;

    public GBSlideBar(Context context) {
        this(context, null);
    }

    public GBSlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(0xFF999999);
        linePaint.setStrokeWidth(2 * density);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    public void setAdapter(SlideBarAdapter adapter) {
        this.adapter = adapter;
        // A new adapter always starts at the first stop.
        position = 0;
        invalidate();
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    public void setOnGbSlideBarListener(OnGbSlideBarListener listener) {
        this.listener = listener;
    }

    public int getCurrentPosition() {
        return position;
    }

    private float stopX(int index) {
        int count = adapter.getCount();
        // The ends are inset by a quarter of the height, more than the drawable's half size of a
        // sixth, so the end drawables are not cut off at the sides.
        float left = getPaddingLeft() + getHeight() / 4f;
        float right = getWidth() - getPaddingRight() - getHeight() / 4f;
        // Example: width 400, height 120, no padding and 5 stops give left 30 and right 370, with
        // stops at 30, 115, 200, 285 and 370. A single stop sits in the middle.
        return count <= 1 ? (left + right) / 2f : left + (right - left) * index / (count - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int count = adapter.getCount();
        float cy = getHeight() / 3f;
        canvas.drawLine(stopX(0), cy, stopX(count - 1), cy, linePaint);
        // Each drawable is a square a third of the height tall, centred on the line a third of the
        // way down; labels sit on the bottom edge.
        int half = (int) (getHeight() / 6f);
        for (int i = 0; i < count; i++) {
            float x = stopX(i);
            StateListDrawable d = adapter.getDrawable(i);
            // The state is set on every frame, so only the current stop shows as selected.
            d.setState(i == position ? STATE_SELECTED : STATE_NORMAL);
            d.setBounds((int) x - half, (int) cy - half, (int) x + half, (int) cy + half);
            d.draw(canvas);
            canvas.drawText(adapter.getLabel(i), x, getHeight() - textPaint.descent(), textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_UP) {
            int nearest = 0;
            for (int i = 1; i < adapter.getCount(); i++) {
                // Strict less-than keeps the lower stop on a tie.
                if (Math.abs(stopX(i) - event.getX()) < Math.abs(stopX(nearest) - event.getX())) {
                    nearest = i;
                }
            }
            if (nearest != position) {
                position = nearest;
                invalidate();
            }
            // Down and move only update the highlight; the choice is reported on up.
            if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                listener.onPositionSelected(position);
            }
        }
        // Returning true after a down keeps the following moves and the up coming here.
        return true;
    }
}
