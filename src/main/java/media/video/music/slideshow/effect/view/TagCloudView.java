/*
 * Builds a row-wrapping label group. setTags replaces every child with one TextView per string.
 * onMeasure and onLayout walk the children in that same order with the same wrapping rule. Each
 * label's click hands its list position to the one shared listener. The measured height is only
 * right when layout gets the width that measuring was given.
 */
package media.video.music.slideshow.effect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Tags as small labels that flow left to right and wrap onto new lines; a click on one reports
 * its index.
 */
public class TagCloudView extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(int index);
    }

    /**
     * Pixels between labels in a row and between rows: 6dp, so 12 px at density 2.
     */
    private final int gap;
    private OnTagClickListener listener;

    public TagCloudView(Context context) {
        this(context, null);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (6 * getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    /** One label for each name, on the given background. */
    public void setTags(List<String> tags, int backgroundRes) {
        removeAllViews();
        int padH = (int) (8 * getResources().getDisplayMetrics().density);
        int padV = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tags.size(); i++) {
            // Each click handler keeps its own position; the listener field is read at click time,
            // so a listener set later still applies.
            final int index = i;
            TextView tag = new TextView(getContext());
            tag.setText(tags.get(i));
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tag.setGravity(Gravity.CENTER);
            tag.setSingleLine(true);
            tag.setBackgroundResource(backgroundRes);
            tag.setPadding(padH, padV, padH, padV);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTagClick(index);
                    }
                }
            });
            addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED spec carries no width limit, so all labels stay on one row.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // A wrap needs a label already on the row, so an over-wide label takes a row alone.
            // Example: maxWidth 100, gap 12, labels 50 and 50: x is 62 after the first, 62+50
            // exceeds 100, so the second wraps.
            if (x > 0 && x + w > maxWidth) {
                height += lineHeight + gap;
                x = 0;
                lineHeight = 0;
            }
            x += w + gap;
            // x holds a trailing gap after each label, which is taken off to get the row's right
            // edge.
            widest = Math.max(widest, x - gap);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // Earlier rows were added at each wrap; only the last row's height is still open.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        int width = widest + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + gap;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + gap;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
