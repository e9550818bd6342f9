/*
 * Cells of equal size, three per row. onMeasure splits the width into three and makes every cell
 * as tall as the tallest child; onLayout places the children by index, row by row.
 */
package media.video.music.slideshow.effect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of equal cells, three to a row, filled with the views of its grid adapter.
 */
public class GridLayout extends ViewGroup {

    public interface GridAdapter {
        View getView(int index);

        int getCount();
    }

    private static final int COLUMNS = 3;

    public GridLayout(Context context) {
        super(context);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the cells with the adapter's views, at once. */
    public void setGridAdapter(GridAdapter adapter) {
        // Old cells are dropped first; each adapter view is then added once, in index order.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division drops the remainder, so 100 pixels of content gives cells 33 wide.
        int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
        int cellWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The first pass only finds the tallest natural height at the cell width.
            child.measure(cellWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Rounds up, so 7 children need 3 rows.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY);
        // The second pass forces every child to that row height, so all cells match.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellWidthSpec, cellHeightSpec);
        }
        int height = rows * rowHeight + getPaddingTop() + getPaddingBottom();
        // The width is taken from the spec size whatever its mode.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int x = getPaddingLeft() + (i % COLUMNS) * child.getMeasuredWidth();
            int y = getPaddingTop() + (i / COLUMNS) * child.getMeasuredHeight();
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
