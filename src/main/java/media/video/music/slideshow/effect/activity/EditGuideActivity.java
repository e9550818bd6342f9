/*
 * Shows a swipeable guide whose page count comes from GuideFragment.getCount for the device's
 * locale tag. GuidePagerAdapter creates a GuideFragment per page and keeps the page 2 fragment in
 * guideFragment, so the activity can call hideCloseButton on it when that page is selected. Scroll
 * progress goes to the CustomIndicatorHome dots, which are hidden when there is at most one page
 * and once page 3 is selected.
 */
package media.video.music.slideshow.effect.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.material.GuideFragment;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.view.CustomIndicatorHome;

public class EditGuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager pager;
	private CustomIndicatorHome indicator;
	private GuideFragment guideFragment;
	private GuidePagerAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_guide);
		initViews();
	}

	private void initViews() {
		indicator = (CustomIndicatorHome) findViewById(media.video.music.slideshow.effect.R.id.guide_indicator);
		// The same locale-dependent count sizes both the indicator and the adapter, so the dots
		// match the pages.
		int countGuide = GuideFragment.getCount(DeviceUtil.getLocaleTag(this));
		indicator.setCount(countGuide);
		pager = (ViewPager) findViewById(media.video.music.slideshow.effect.R.id.guide_viewpager);
		pagerAdapter = new GuidePagerAdapter(this, getSupportFragmentManager(), countGuide);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		// With one page or none there is nothing to page through, so the indicator is hidden.
		if (countGuide <= 1) {
			indicator.setVisibility(View.GONE);
		} else {
			indicator.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Passes the fractional scroll position so the indicator can follow the swipe
		// continuously.
		indicator.onScrolled(position, positionOffset);
	}

	@Override
	public void onPageSelected(int position) {
		if (position == 3) {
			indicator.setVisibility(View.INVISIBLE);
		}
		// guideFragment stays null until the adapter has created page 2, so the null check avoids
		// calling into a missing fragment.
		if (position == 2 && guideFragment != null) {
			guideFragment.hideCloseButton();
		}
	}

	/**
	 * Inner class so that getItem can store the page 2 fragment in the activity's guideFragment
	 * field.
	 */
	class GuidePagerAdapter extends FragmentStatePagerAdapter {
		private Context context;
		int pageCount;

		public GuidePagerAdapter(Context context, FragmentManager fm, int pageCount) {
			super(fm);
			this.context = context;
			this.pageCount = pageCount;
		}

		@Override
		public Fragment getItem(int position) {
			// The reference is replaced each time page 2 is recreated, so the activity always
			// holds the latest instance.
			if (position == 2) {
				guideFragment = GuideFragment.newInstance(position);
				return guideFragment;
			} else {
				return GuideFragment.newInstance(position);
			}
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}
}
