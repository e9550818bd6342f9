/*
 * Square image view. The width that the first measure pass resolves becomes both sides for the
 * real measure, and the listener receives the width and height from that first pass.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {

    private MeasureListener measureListener;

    public void setOnMeasureListener(MeasureListener measureListener) {
        this.measureListener = measureListener;
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        int childWidthSize = width;
        // remeasure with exactly width
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // Reusing the exact width spec for height is what makes the view square.
        heightMeasureSpec = widthMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (measureListener != null) {
            measureListener.onMeasured(width, height);
        }
    }

    public interface MeasureListener {
        public void onMeasured(int width, int height);

    }

}
