/*
 * Wraps a list or grid built by the subclass in a pull-to-refresh layout inside a frame, with a
 * bottom-centred progress bar on top. The scroll listener set in the constructor reads
 * loadMoreListener, threshold and loadingMore. setupMoreListener fills the first two, and the show
 * and hide methods flip loadingMore. A caller therefore gets one onLoadMore per load and must call
 * a hide method when the items arrive, or no further request is made.
 */
package media.video.music.slideshow.effect.util.superlistviewandgridview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

/**
 * A list or grid inside a pull-to-refresh layout, with a small progress at the bottom while more
 * items load. Scrolled to within the threshold of the end, it asks its load-more listener once,
 * until the caller shows or hides the progress again.
 */
public abstract class SuperAbsListview<T extends AbsListView> extends FrameLayout {

    private final SwipeRefreshLayout swipeToRefresh;
    private final T list;
    private final ProgressBar moreProgress;
    private OnLoadMoreListener loadMoreListener;
    /**
     * The default of 1 asks only once the very last item is on screen; setupMoreListener replaces
     * it.
     */
    private int threshold = 1;
    /**
     * Set by the scroll listener before it calls out and by showMoreProgress; only the hide
     * methods clear it.
     */
    private boolean loadingMore;

    public SuperAbsListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeToRefresh = new SwipeRefreshLayout(context);
        // Pull-to-refresh stays off until setRefreshListener enables it.
        swipeToRefresh.setEnabled(false);
        list = createList(context);
        // Gives the list the platform list id, so a lookup by android.R.id.list finds it.
        list.setId(android.R.id.list);
        swipeToRefresh.addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeToRefresh, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        moreProgress = new ProgressBar(context);
        moreProgress.setVisibility(View.GONE);
        // Added after the refresh layout, so the frame draws the progress over the list.
        addView(moreProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // One past the index of the last visible item.
                int lastVisible = firstVisibleItem + visibleItemCount;
                // Empty lists, and layouts with nothing visible yet, never trigger. Example at
                // threshold 1: 20 items, first visible 15 and 5 visible give lastVisible 20, and
                // 20 - 20 = 0 < 1, so it asks with last visible position 19. With first visible 14
                // the gap is 1 and nothing happens.
                if (loadMoreListener != null && !loadingMore && totalItemCount > 0 && visibleItemCount > 0
                        && totalItemCount - lastVisible < threshold) {
                    // Set before the call, so scroll callbacks that arrive while the listener runs
                    // do not ask again.
                    loadingMore = true;
                    ListAdapter adapter = list.getAdapter();
                    // The count comes from the adapter, not from totalItemCount; a null adapter
                    // gives 0.
                    loadMoreListener.onLoadMore(adapter == null ? 0 : adapter.getCount(), threshold, lastVisible - 1);
                }
            }
        });
    }

    /**
     * Called from this class's constructor, before the subclass's own field initialisers have run.
     */
    protected abstract T createList(Context context);

    public T getList() {
        return list;
    }

    public SwipeRefreshLayout getSwipeToRefresh() {
        return swipeToRefresh;
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        // Setting a listener also turns pull-to-refresh on; passing null leaves it enabled.
        swipeToRefresh.setEnabled(true);
        swipeToRefresh.setOnRefreshListener(listener);
    }

    public void setProgressColors(int... colors) {
        swipeToRefresh.setColorSchemeColors(colors);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    /** Asks the listener for more once the last visible item is fewer than threshold from the end. */
    public void setupMoreListener(OnLoadMoreListener listener, int threshold) {
        loadMoreListener = listener;
        this.threshold = threshold;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener, int threshold) {
        setupMoreListener(listener, threshold);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener, int threshold) {
        setupMoreListener(listener, threshold);
    }

    public void showMoreProgress() {
        // Marks a load as running, so a scroll to the end while the progress shows asks for
        // nothing.
        loadingMore = true;
        moreProgress.setVisibility(View.VISIBLE);
    }

    /** Ends a load: the next scroll to the end asks for more again. */
    public void hideMoreProgress() {
        loadingMore = false;
        moreProgress.setVisibility(View.GONE);
    }

    public void showLoadingMore() {
        showMoreProgress();
    }

    public void hideLoadingMore() {
        hideMoreProgress();
    }

    public void showLoadMoreProgress() {
        showMoreProgress();
    }

    public void hideLoadMoreProgress() {
        hideMoreProgress();
    }
}
