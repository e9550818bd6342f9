/*
 * Horizontal seek bar: a grey track and a theme-colored fill that ends at a thumb bitmap, moved by
 * touch or by setProgress. position is the thumb X in pixels. setProgress maps a value in [0,
 * maxValue] to pixels with valueToPixel, and touch X is mapped back with pixelToValue before
 * SeekbarListener gets it. During a drag, setProgress does not move the thumb. Both mappings use
 * viewWidth from onMeasure, and valueToPixel also divides by maxValue from setMax.
 */
package media.video.music.slideshow.effect.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import media.video.music.slideshow.effect.R;

import org.dradelor.videoeditor.database.MediaDatabase;

public class MSeekbarNew extends View {
    private final Paint paint = new Paint();
    private Bitmap thumbBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.ic_editor_thumb_new);
    private Bitmap thumbPressedBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.ic_editor_thumb_new);
    /**
     * Taken from the bitmap once, at construction; the layout math uses half of it.
     */
    private final float thumbWidth = thumbBitmap.getWidth();
    private final float thumbHalfWidth = 0.5f * thumbWidth;
    private final float thumbHalfHeight = 0.5f * thumbBitmap.getHeight();
    /**
     * Read only in pixelToValue, as the lowest width that still maps to nonzero values.
     */
    private final float edgePadding = thumbHalfWidth;
    private int trackColor = Color.parseColor("#515151");
    private float trackHalfHeight = 1.8f
            * getResources().getDisplayMetrics().density;
    private boolean touchable;
    /**
     * Thumb X in view pixels. Drags keep it in 0 to viewWidth + thumbHalfWidth; a DOWN takes the
     * raw X.
     */
    float position;
    private float maxValue;
    private boolean dragging = false;
    private SeekbarListener listener = null;
    private float indicatorX;
    private MediaDatabase mediaDatabase;
    private int viewWidth = 0;
    /**
     * Built during field setup, before layout; onMeasure replaces both rects.
     */
    private RectF trackRect = new RectF(0,
            (getHeight() >> 1) - trackHalfHeight,
            viewWidth, (getHeight() >> 1) + trackHalfHeight);
    private RectF progressRect = new RectF(0, (getHeight() >> 1) - trackHalfHeight,
            viewWidth, (getHeight() >> 1) + trackHalfHeight);
    private boolean singleBackground;
    private float lastTouchX = 0.0f;
    private Handler handler = new Handler();

    public MSeekbarNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        // The track reaches half a thumb past both edges, matching the largest thumb X of
        // viewWidth + thumbHalfWidth. progressRect starts at 0, and its right edge is reset on
        // each draw.
        trackRect = new RectF(0 - thumbHalfWidth,
                (getMeasuredHeight() >> 1) - trackHalfHeight,
                viewWidth + thumbHalfWidth, (getMeasuredHeight() >> 1) + trackHalfHeight);
        progressRect = new RectF(0, (getMeasuredHeight() >> 1) - trackHalfHeight,
                thumbHalfWidth, (getMeasuredHeight() >> 1) + trackHalfHeight);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制灰色轨道
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(trackColor);
        canvas.drawRect(trackRect, paint);

        //绘制主题色轨道
        if (!singleBackground) {
            // Only zeroes indicatorX; the drawing below does not read it.
            indicatorX = 0;
        }
        drawProgressDuration(position, false, canvas);
    }

    private void drawProgressDuration(float position, boolean empty,
                                      Canvas canvas) {
        // Clamps the parameter only; the position field keeps its value.
        if (position >= viewWidth + thumbHalfWidth) {
            position = viewWidth + thumbHalfWidth;
        }
        progressRect.right = position;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.theme_color));
        // Then the thumb is drawn centered on position. onDraw passes empty as false, so
        // thumbBitmap is drawn.
        canvas.drawRect(progressRect, paint);

        //缩略图
        canvas.drawBitmap((empty ? thumbPressedBitmap : thumbBitmap),
                position - thumbHalfWidth,
                0.5f * getHeight() - thumbHalfHeight,
                paint);
    }

    /**
     * Linear mapping: width 500, max 10 and value 4 give 200 px. With maxValue 0 the float
     * division gives infinity or NaN.
     */
    private float valueToPixel(float value) {
        return viewWidth * value / maxValue;
    }

    /**
     * Clamped to [0, maxValue]: width 500 and max 10 map pixel 250 to 5 and pixel 520 to 10.
     * Returns 0 when the view is no wider than twice edgePadding.
     */
    private float pixelToValue(float pixel) {
        int trackWidth = viewWidth;
        if (trackWidth <= 2.0f * edgePadding) {
            return 0;
        }
        return (float) (maxValue * Math.min(1.0, Math.max(0.0, pixel
                  / trackWidth)));
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so the bar takes no part in the gesture.
        if (!touchable)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press jumps the thumb straight to the finger, with no clamping, and reports
                // onProgressStart.
                position = event.getX();
                if (this.listener != null) {
                    listener.onProgressStart(pixelToValue(position));
                }
                invalidate();
                lastTouchX = position;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                if (event.getX() < 0) {
                    position = 0;
                } else if (event.getX() > viewWidth + thumbHalfWidth) {
                    position = viewWidth + thumbHalfWidth;
                } else {
                    position = event.getX();
                }
                this.invalidate();
                // Reports only after the thumb moves more than 0.1 px from the last reported X,
                // which limits listener calls.
                if (Math.abs(lastTouchX - position) > 0.1f && this.listener != null) {
                    if (this.listener != null) {
                        LogUtil.info("mSeekbar", "mSeekbar " + "gap1:"
                                + (viewWidth - thumbWidth) + " screen_value:"
                                + position);
                        // At the right clamp, viewWidth - 1 is reported instead: width 500 and max
                        // 10 give 9.98, not 10. UP does the same.
                        if (position == viewWidth + thumbHalfWidth) {
                            listener.onProgressChanging(pixelToValue(viewWidth - 1));
                        } else {
                            listener.onProgressChanging(pixelToValue(position));
                        }
                    }
                    lastTouchX = position;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.listener != null) {
                    LogUtil.info("mSeekbar", "mSeekbar " + "gap2:"
                            + (viewWidth - thumbWidth) + " screen_value:"
                            + position);
                    if (position == viewWidth + thumbHalfWidth) {
                        listener.onProgressEnd(pixelToValue(viewWidth - 1));
                    } else {
                        listener.onProgressEnd(pixelToValue(position));
                    }
                }
                // Clearing dragging lets setProgress move the thumb again.
                dragging = false;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    public void setmOnSeekBarChangeListener(SeekbarListener l) {
        this.listener = l;
    }

    /**
     * Ignored while the finger is dragging, so updates cannot pull the thumb away; it still
     * redraws. Values of 0 or less put the thumb at 0.
     */
    public void setProgress(float value) {
        if (!dragging) {
            LogUtil.info("mSeekbar", "setProgress" + " value=" + value);
            if (value <= 0) {
                position = 0;
            } else {
                position = valueToPixel(value);
            }
        }
        invalidate();
    }

    /**
     * Values of 0 or less give 0. onDraw puts this back to 0 whenever singleBackground is off.
     */
    public void setCurrentX(float value) {
        if (value <= 0) {
            indicatorX = 0;
        } else {
            indicatorX = valueToPixel(value);
        }
    }

    public synchronized void setMax(float max) {
        maxValue = max;
    }

    public void setList(MediaDatabase mediaDatabase) {
        this.mediaDatabase = mediaDatabase;
        invalidate();   //更新 屏幕上下文 数据
    }

    /**
     * Turning it off writes mediaDatabase.isExecution, so setList must be called first. The redraw
     * is posted through the handler, not done inline.
     */
    public void setSingleBackGround(boolean isSingleBackGround) {
        singleBackground = isSingleBackGround;
        if (!singleBackground) {
            mediaDatabase.isExecution = true;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                postInvalidate();
            }
        });
    }

    public interface SeekbarListener {
        void onProgressChanging(float value);

        void onProgressStart(float value);

        void onProgressEnd(float value);
    }
}
