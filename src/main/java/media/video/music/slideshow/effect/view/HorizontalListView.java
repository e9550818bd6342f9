/*
 * An AdapterView that keeps one child per adapter item. populate rebuilds the children whenever
 * the adapter is set or changes, onMeasure sums their widths into contentWidth, and onLayout
 * places them in a row shifted left by scrollOffset. Drags and flings from the GestureDetector go
 * through scrollToOffset, which clamps to 0..maxOffset and slides the children without a new
 * layout; computeScroll steps a running fling. A tap maps to the child under it, whose index is
 * its adapter position.
 */
package media.video.music.slideshow.effect.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out left to right, one row of the adapter's views at their measured widths, scrolled
 * and flung sideways by touch; a tap on an item reports it to the item click listener. The lists
 * it shows are short (themes, filters, clips), so every item has its view.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels scrolled from the start, kept within 0..maxOffset.
     */
    private int scrollOffset;
    /**
     * Sum of the children's measured widths, updated by each onMeasure.
     */
    private int contentWidth;
    private final Scroller scroller;
    private final GestureDetector gestures;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Both notifications rebuild every child.
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current one, so moving the finger left
                // gives a positive distance and a larger offset.
                scrollToOffset(scrollOffset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a rightward fling shows earlier items; the
                // scroller is bounded to 0..maxOffset horizontally.
                scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxOffset(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int x = (int) e.getX();
                int y = (int) e.getY();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                        // The child index equals the adapter position, since each item has exactly
                        // one child, in order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // The old adapter's views are dropped rather than reused, and scrolling starts over.
        removeAllViewsInLayout();
        scrollOffset = 0;
        populate();
    }

    private void populate() {
        // Each item's current view is handed back as its convertView, so adapters keep their holders.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Views are matched by index, so the view at index i comes back as convertView for
                // item i; extra items get null.
                View child = adapter.getView(i, i < old.length ? old[i] : null, this);
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    // The default is natural width and full height.
                    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, lp, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children may be at most as tall as the inner height.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.AT_MOST);
        contentWidth = 0;
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // A fixed width is kept as set; WRAP_CONTENT and MATCH_PARENT both get the child's
            // natural width, since the row has no fixed width to fill.
            int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : childHeightSpec;
            child.measure(widthSpec, heightSpec);
            contentWidth += child.getMeasuredWidth();
            tallest = Math.max(tallest, child.getMeasuredHeight());
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Without an exact height, the view shrinks to the tallest child plus padding.
            setMeasuredDimension(getMeasuredWidth(), resolveSize(tallest + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Clamped again because the content or the view may have shrunk since the last scroll.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset()));
        int x = getPaddingLeft() - scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
            x += w;
        }
    }

    private int maxOffset() {
        // Example: 1000 pixels of content in a 400 pixel inner width allows 600 of scrolling;
        // content narrower than the view allows none.
        return Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private void scrollToOffset(int offset) {
        int clamped = Math.max(0, Math.min(offset, maxOffset()));
        // Going from offset 0 to 50 gives dx -50, which moves every child 50 pixels left.
        int dx = scrollOffset - clamped;
        if (dx != 0) {
            scrollOffset = clamped;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetLeftAndRight(dx);
            }
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each animation frame moves to the scroller's position and asks for another frame
            // until the fling ends.
            scrollToOffset(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event reaches the detector, even those passed on to children, so it sees the down
        // that starts a drag.
        gestures.onTouchEvent(ev);
        // A move is taken from the children only when there is something to scroll.
        return ev.getAction() == MotionEvent.ACTION_MOVE && maxOffset() > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls so that the item at position starts at the left edge. */
    @Override
    public void setSelection(int position) {
        // Positions outside the children do nothing. scrollToOffset clamps, so the last items may
        // stop short of the left edge.
        if (position >= 0 && position < getChildCount()) {
            int offset = 0;
            for (int i = 0; i < position; i++) {
                offset += getChildAt(i).getMeasuredWidth();
            }
            scrollToOffset(offset);
        }
    }
}
