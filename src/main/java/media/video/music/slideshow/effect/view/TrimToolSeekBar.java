/*
 * Maps video fractions to x positions on an inner bar inset one thumb width from each padded edge,
 * and uses that one mapping both for drawing and for touch hit tests. A background thread fills
 * the shared frame array and posts a redraw after each frame; release() interrupts it and recycles
 * the bitmaps. The span and the playing mark are set from outside by setTrimRange and setProgress
 * and changed from inside by touches, which report back through the listener.
 */
package media.video.music.slideshow.effect.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The trim bar: a strip of the video's frames with two thumbs marking the kept span (fractions
 * 0..1 of the video) and, while playing, a mark at the playing position (0..1 of the span).
 * Dragging a thumb reports the span with the thumb (0 start, 1 end; -1 when the touch took
 * neither); dragging inside the span seeks.
 */
public class TrimToolSeekBar extends View {

    public interface SeekBarListener {
        void onSeekProgress(TrimToolSeekBar seekBar, float progress);

        void onTrimChanged(TrimToolSeekBar seekBar, float minValue, float maxValue, int thumb, MotionEvent event);
    }

    private static final int FRAME_COUNT = 8;

    private final Paint shadePaint = new Paint();
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * 12dp. The bar is inset by this on both sides so that thumbs drawn outside the span stay
     * inside the view.
     */
    private final float thumbWidth;
    private final Bitmap[] frames = new Bitmap[FRAME_COUNT];
    private SeekBarListener listener;
    private String videoPath;
    private Thread frameLoader;
    private float minValue = 0f;
    private float maxValue = 1f;
    private float progress;
    private boolean triming = true;
    /**
     * 0 is the start thumb, 1 the end thumb, -1 none. It is chosen on ACTION_DOWN and reset after
     * ACTION_UP or ACTION_CANCEL is reported.
     */
    private int pressedThumb = -1;

    public TrimToolSeekBar(Context context) {
        this(context, null);
    }

    public TrimToolSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = 12 * getResources().getDisplayMetrics().density;
        shadePaint.setColor(0x99000000);
        thumbPaint.setColor(0xFFFC5730);
        progressPaint.setColor(0xFFFFFFFF);
        progressPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setSeekBarListener(SeekBarListener listener) {
        this.listener = listener;
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    /** Once the video's length is known, its frames are read in the background and drawn when in. */
    public void initDuration(final int durationMs, final Handler handler) {
        // Frames load once per view, until release() clears the loader, and only with a path and a
        // positive length.
        if (videoPath == null || durationMs <= 0 || frameLoader != null) {
            return;
        }
        final String path = videoPath;
        frameLoader = new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    for (int i = 0; i < FRAME_COUNT && !Thread.currentThread().isInterrupted(); i++) {
                        // Frame i is taken i/8 of the way in, in microseconds: a 4000 ms video
                        // gives 0, 500000 ... 3500000, so the last slot is never the very end. The
                        // long cast keeps the product from overflowing an int for videos past
                        // about 35 minutes.
                        long timeUs = (long) durationMs * 1000L * i / FRAME_COUNT;
                        frames[i] = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        // invalidate belongs on the UI thread, so each frame posts it through the
                        // caller's handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                invalidate();
                            }
                        });
                    }
                } catch (RuntimeException e) {
                    // A file the retriever cannot read leaves the strip empty.
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        frameLoader.start();
    }

    /** The span in ms of a video of the given length. */
    public void setTrimRange(int startMs, int endMs, int durationMs) {
        if (durationMs > 0) {
            // Both ends are clamped to 0..1 and the end to no less than the start: start 2000, end
            // 1000 of 4000 gives 0.5 and 0.5.
            minValue = Math.max(0f, Math.min(1f, (float) startMs / durationMs));
            maxValue = Math.max(minValue, Math.min(1f, (float) endMs / durationMs));
            invalidate();
        }
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    /** Playing position as a fraction 0..1 of the span. */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    /** True while the span is being edited (no playing mark), false while it plays. */
    public void setTriming(boolean triming) {
        this.triming = triming;
        invalidate();
    }

    public void release() {
        if (frameLoader != null) {
            frameLoader.interrupt();
            frameLoader = null;
        }
        for (int i = 0; i < FRAME_COUNT; i++) {
            if (frames[i] != null) {
                frames[i].recycle();
                frames[i] = null;
            }
        }
    }

    private float barLeft() {
        return getPaddingLeft() + thumbWidth;
    }

    private float barWidth() {
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbWidth);
    }

    private float toX(float value) {
        return barLeft() + value * barWidth();
    }

    private float toValue(float x) {
        // Inverse of toX, clamped so drags past either end pin at 0 or 1. Example: no padding,
        // thumb 24 and width 424 give a 376 px bar from x 24, and x 212 maps to 0.5.
        return Math.max(0f, Math.min(1f, (x - barLeft()) / barWidth()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start thumb is drawn from toX(minValue)-thumbWidth to toX(minValue), so its
                // hit zone centres on the thumb and reaches a thumb width either side. The start
                // thumb is tested first and wins where a narrow span makes the zones overlap.
                if (Math.abs(x - (toX(minValue) - thumbWidth / 2)) <= thumbWidth) {
                    pressedThumb = 0;
                } else if (Math.abs(x - (toX(maxValue) + thumbWidth / 2)) <= thumbWidth) {
                    pressedThumb = 1;
                } else {
                    pressedThumb = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == 0) {
                    // Each thumb stops at the other, so the start never passes the end.
                    minValue = Math.min(toValue(x), maxValue);
                } else if (pressedThumb == 1) {
                    maxValue = Math.max(toValue(x), minValue);
                } else if (x >= toX(minValue) && x <= toX(maxValue) && maxValue > minValue) {
                    progress = (toValue(x) - minValue) / (maxValue - minValue);
                    if (listener != null) {
                        listener.onSeekProgress(this, progress);
                    }
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                return true;
        }
        if (listener != null) {
            listener.onTrimChanged(this, minValue, maxValue, pressedThumb, event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Reset after the listener call, so the up event still reports the released thumb.
            pressedThumb = -1;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        float frameWidth = barWidth() / FRAME_COUNT;
        for (int i = 0; i < FRAME_COUNT; i++) {
            Bitmap frame = frames[i];
            if (frame != null && !frame.isRecycled()) {
                RectF dst = new RectF(barLeft() + i * frameWidth, top, barLeft() + (i + 1) * frameWidth, bottom);
                canvas.drawBitmap(frame, new Rect(0, 0, frame.getWidth(), frame.getHeight()), dst, framePaint);
            }
        }
        float min = toX(minValue);
        float max = toX(maxValue);
        canvas.drawRect(barLeft(), top, min, bottom, shadePaint);
        canvas.drawRect(max, top, barLeft() + barWidth(), bottom, shadePaint);
        canvas.drawRect(min - thumbWidth, top, min, bottom, thumbPaint);
        canvas.drawRect(max, top, max + thumbWidth, bottom, thumbPaint);
        if (!triming) {
            // A span from x 100 to 300 with progress 0.25 puts the mark at x 150.
            float mark = min + (max - min) * progress;
            canvas.drawLine(mark, top, mark, bottom, progressPaint);
        }
    }
}
