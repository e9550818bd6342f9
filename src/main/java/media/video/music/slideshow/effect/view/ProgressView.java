/*
 * Holds WaveProgressView, which paints a filled level inside a circle and keeps itself animated.
 * Each setter stores its value and, except setWaveSpeed, invalidates. onDraw clips to the circle,
 * builds a wave path at the current level offset by shift, draws the text over it, then advances
 * shift and posts the next frame.
 */
package media.video.music.slideshow.effect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress views drawn by hand. In a layout the nested view is named
 * {@code media.video.music.slideshow.effect.view.ProgressView$WaveProgressView}.
 */
public final class ProgressView {

    private ProgressView() {
    }

    /**
     * A circle filled with moving waves up to the level current/max, with a text in the middle.
     */
    public static class WaveProgressView extends View {

        private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path clip = new Path();
        private final Path wave = new Path();
        private int current;
        private int max = 1;
        private String text = "";
        private float waveHeight = 20f;
        private float waveWidth = 120f;
        private int speed = 100;
        private float shift;

        public WaveProgressView(Context context) {
            this(context, null);
        }

        public WaveProgressView(Context context, AttributeSet attrs) {
            super(context, attrs);
            wavePaint.setColor(0xFFFC5730);
            circlePaint.setColor(0x33FFFFFF);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(42);
        }

        public void setCurrentProgress(int current, String text) {
            this.current = current;
            this.text = text;
            invalidate();
        }

        public void setMaxProgress(int max) {
            this.max = max;
            invalidate();
        }

        public void setTextStyle(String color, int size) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse; the
            // size is in pixels.
            textPaint.setColor(Color.parseColor(color));
            textPaint.setTextSize(size);
            invalidate();
        }

        public void setWaveColor(String color) {
            wavePaint.setColor(Color.parseColor(color));
            invalidate();
        }

        /** Crest height and length of one wave, in pixels. */
        public void setWaveSize(float height, float width) {
            waveHeight = height;
            waveWidth = width;
            invalidate();
        }

        /** Milliseconds the waves take to move by one pixel in ten. */
        public void setWaveSpeed(int speed) {
            // Kept at least 1 because onDraw divides by it; the new speed takes effect on the next
            // frame.
            this.speed = Math.max(1, speed);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            float radius = Math.min(w, h) / 2f;
            clip.reset();
            clip.addCircle(w / 2f, h / 2f, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clip);
            canvas.drawCircle(w / 2f, h / 2f, radius, circlePaint);
            // Capped at 1, so current above max fills the circle; e.g. current 30 of max 120 gives
            // 0.25, and on a 400-pixel-tall view level is 300.
            float ratio = max <= 0 ? 0 : Math.min(1f, (float) current / max);
            float level = h - h * ratio;
            wave.reset();
            wave.moveTo(-waveWidth + shift, level);
            // Each pass adds one whole wave as two quadratic halves of waveWidth/2, the first
            // bowing up by waveHeight/2 and the second down; starting one wave left of zero and
            // running past w + waveWidth keeps both edges covered whatever shift is.
            for (float x = -waveWidth + shift; x < w + waveWidth; x += waveWidth) {
                wave.rQuadTo(waveWidth / 4, -waveHeight / 2, waveWidth / 2, 0);
                wave.rQuadTo(waveWidth / 4, waveHeight / 2, waveWidth / 2, 0);
            }
            // Closing down to the bottom corners turns the wave line into a filled body below it.
            wave.lineTo(w + waveWidth, h);
            wave.lineTo(-waveWidth, h);
            wave.close();
            canvas.drawPath(wave, wavePaint);
            canvas.restore();
            float y = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, w / 2f, y, textPaint);
            // With speed 100 the waves move 1.6 pixels per frame; the remainder by waveWidth wraps
            // shift, and since the pattern repeats every waveWidth the jump does not show.
            shift = (shift + 10f * 16 / speed) % waveWidth;
            // The loop stops while hidden or at level zero and resumes with the next invalidate,
            // e.g. from setCurrentProgress.
            if (getVisibility() == VISIBLE && ratio > 0) {
                postInvalidateOnAnimation();
            }
        }
    }
}
