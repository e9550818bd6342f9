/*
 * Pager adapter whose pages are plain Views that get reused: destroyItem hands a removed page to a
 * ViewRecycler under its position and view type, and instantiateItem asks the recycler for a
 * matching scrap view before calling the subclass's createPageView. Subclasses implement
 * createPageView and may override the view-type methods.
 */
package media.video.music.slideshow.effect.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * An extension of PagerAdapter intended to recycle its page views.
 */
public abstract class RecycledPagerAdapter extends PagerAdapter {
    private final ViewRecycler recycler;

    public RecycledPagerAdapter() {
        this(new ViewRecycler());
    }

    RecycledPagerAdapter(ViewRecycler recycler) {
        this.recycler = recycler;
        // getViewTypeCount runs inside this constructor, before any subclass field is initialized,
        // so an override must not depend on such fields.
        recycler.setViewTypeCount(getViewTypeCount());
    }

    @Override
    public void notifyDataSetChanged() {
        recycler.scrapActiveViews();
        super.notifyDataSetChanged();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        int viewType = getItemViewType(position);
        // A view type of -1 keeps the position out of recycling, so createPageView gets a null
        // convertView and must build a new view.
        View recycledView = viewType != -1 ? recycler.getScrapView(position, viewType) : null;
        View pageView = createPageView(position, recycledView, container);
        container.addView(pageView);

        return pageView;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View pageView = (View) object;
        container.removeView(pageView);

        int viewType = getItemViewType(position);
        if (viewType != -1) {
            recycler.addScrapView(pageView, position, viewType);
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public abstract View createPageView(int position, View convertView, ViewGroup container);
}
