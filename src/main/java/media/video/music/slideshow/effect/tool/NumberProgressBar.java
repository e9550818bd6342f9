/*
 * Clamps an integer progress to 0..MAX and draws three pieces from left to right: the reached bar,
 * the percentage label and the unreached bar. The label's width, plus a gap on each side, is taken
 * out of the track before scaling. That way the bar and the label never overlap, and the label
 * still fits inside the view at 100.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar of progress 0..100 with its percentage written at the end of the reached part
 * (while the text visibility is 1; 0 hides it).
 */
public class NumberProgressBar extends View {

    private static final int MAX = 100;

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barHeight;
    private final float textOffset;
    private int progress;
    private boolean showText = true;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barHeight = 2f * density;
        textOffset = 3f * density;
        reachedPaint.setColor(0xFFFC5730);
        unreachedPaint.setColor(0xFFCCCCCC);
        textPaint.setColor(0xFFFC5730);
        textPaint.setTextSize(10f * density);
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped: -5 becomes 0 and 150 becomes 100.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** 1 shows the percentage, 0 hides it. */
    public void setProgressTextVisibility(int visibility) {
        // Any value other than 1 hides the label, not only 0.
        showText = visibility == 1;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for whichever is taller, the bar or one line of text, plus padding.
        int height = (int) Math.ceil(Math.max(barHeight, textPaint.descent() - textPaint.ascent()))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float cy = getHeight() / 2f;
        String text = progress + "%";
        float textWidth = showText ? textPaint.measureText(text) + 2 * textOffset : 0;
        // Example: with left 0, right 300, a 40-pixel label slot and progress 50, the reached part
        // ends at 130. The label is drawn from 133 and the unreached part runs from 170 to 300. At
        // 100 the unreached part shrinks to nothing.
        float reachedEnd = left + (right - left - textWidth) * progress / MAX;
        canvas.drawRect(left, cy - barHeight / 2, reachedEnd, cy + barHeight / 2, reachedPaint);
        if (showText) {
            // Shifts the baseline so that the middle of the text, not its baseline, sits on the
            // bar's centre line.
            float y = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, reachedEnd + textOffset, y, textPaint);
        }
        canvas.drawRect(reachedEnd + textWidth, cy - barHeight / 2, right, cy + barHeight / 2, unreachedPaint);
    }
}
