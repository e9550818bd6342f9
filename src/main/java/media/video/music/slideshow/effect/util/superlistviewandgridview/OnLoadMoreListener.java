/*
 * Callback that SuperAbsListview calls once per load when scrolling nears the end, passing the
 * adapter count, the threshold and the last visible index.
 */
package media.video.music.slideshow.effect.util.superlistviewandgridview;

/**
 * Told when a super list has been scrolled to within its threshold of the end: with the number of
 * items in the adapter, the threshold, and the position of the last visible item.
 */
public interface OnLoadMoreListener {
    void onLoadMore(int itemCount, int threshold, int lastVisiblePosition);
}
