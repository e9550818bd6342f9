/*
 * Builds the home tab: it inflates the layout, puts a HomeCenterAdapter into the pager, and sizes
 * the page indicator from the adapter's count. A scroll listener moves the indicator as the pages
 * slide. On each resume the adapter is asked to initialise again. The fragment serves as the
 * adapter's listener but acts on none of its callbacks except to log a selected package.
 */
package media.video.music.slideshow.effect.material;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.activity.BaseActivityFragment;
import media.video.music.slideshow.effect.adapter.HomeCenterAdapter;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.view.CustomIndicatorHome;

/**
 * The home page of MainActivity's pager: the HomeCenterAdapter grid of home items in a pager, with
 * one dot per page of the grid.
 */
public class HomeFragment extends BaseActivityFragment implements HomeCenterAdapter.AdActionListener {
    /**
     * The log tag used by onPackageSelected.
     */
    private final String tag = "HomeFragment";

    private ViewPager homePager;
    private CustomIndicatorHome indicator;
    private HomeCenterAdapter homeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        homePager = (ViewPager) rootView.findViewById(R.id.vp_home_center);
        indicator = (CustomIndicatorHome) rootView.findViewById(R.id.home_center_indicator);

        // The fragment passes itself as the adapter's AdActionListener, so the adapter's callbacks
        // land in the overrides below.
        homeAdapter = new HomeCenterAdapter(getActivity(), this, true);
        homePager.setAdapter(homeAdapter);
        // The count is read once here, so the indicator does not follow later changes to the
        // adapter's size.
        int pageCount = homeAdapter.getItemCount();
        indicator.setCount(pageCount);
        // With one page or none there is nothing to page through, so the dots are hidden.
        indicator.setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);
        homePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The fractional offset lets the dot slide with a drag instead of jumping when the
                // page settles.
                indicator.moveIndicator(position, positionOffset);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // homeAdapter is only set in onCreateView, so a resume before the view exists is skipped.
        if (homeAdapter != null) {
            homeAdapter.initInterOnResume();
        }
    }

    /**
     * The callbacks from here on are required by the base class and the listener interface. They
     * do nothing on this page, apart from logging.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * The home page shows no banner ad, so there is nothing to release.
     */
    public void releaseBanner() {
    }

    @Override
    public void onPackageSelected(String pkgName) {
        LogUtil.info(tag, "onPackageSelected " + pkgName);
    }

    @Override
    public void setNewBadgeVisible(boolean isVisible) {
    }

    @Override
    public void setLoadingVisible(boolean isVisible) {
    }
}
