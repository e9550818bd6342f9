/*
 * Runs a swipeable feature walkthrough and reports usage through MobclickAgent events; the locale
 * decides how many pages it has. onCreate stamps both timers, builds the pager and indicator in
 * initViews, then attaches the stay-time listener. The adapter stores the page-2 fragment in the
 * shared field so that the listener can start its animation when that page is selected. Each page
 * change logs how long the page just left was shown, and onStop logs the total time since
 * creation; both durations are sorted into 3-second buckets.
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

import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.listener.GuidePageListener;
import media.video.music.slideshow.effect.material.FuncGuideFragment;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.view.CustomIndicatorHome;

public class FuncGuideActivity extends  BaseActivity {

    private ViewPager pager;
    private CustomIndicatorHome indicator;
    /**
     * Set by the adapter when it builds page 2 and null until then, which is why onPageSelected
     * checks it before animating.
     */
    private FuncGuideFragment fragment;
    /**
     * Page shown before the latest selection; it is read only when landing on page 1, to tell
     * which neighbour was left.
     */
    private int lastPosition = 0;
    /**
     * Time the current page became visible; reset on every selection.
     */
    private long lastTime = 0;
    /**
     * Creation time. It is never reset, so every onStop measures from onCreate.
     */
    private long startTime = 0;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_func_guide);
        lastTime = System.currentTimeMillis();
        startTime = System.currentTimeMillis();
        initViews();

        // Runs after initViews because the pager must already exist; this listener is added
        // alongside the one set there.
        setupPageListener();
    }

    private void setupPageListener() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.info("FuncGuideFragmentss", "onPageSelected=" + position);
                long currentTime = System.currentTimeMillis();

                // Logs the page just left, assuming moves between adjacent pages: landing on 0 or
                // 2 means page 1 was left, and landing on 1 means page 0 or page 2 was left,
                // depending on lastPosition. For example, moving from 0 to 1 after 4.5 s logs the
                // first page in the 3–6 s bucket.
                if (position == 0) {
                    logPageStay(1, lastTime, currentTime);
                } else if (position == 1) {
                    if (lastPosition == 0) {
                        logPageStay(0, lastTime, currentTime);
                    } else {
                        logPageStay(2, lastTime, currentTime);
                    }
                } else if (position == 2) {
                    logPageStay(1, lastTime, currentTime);
                }

                // Both fields are updated only after logging, because the branch above reads their
                // old values.
                lastPosition = position;
                lastTime = currentTime;


                // If page 2 has not been instantiated, fragment is still null and the animation is
                // skipped.
                if (position == 2 && fragment != null) {
                    fragment.startAnimation();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initViews() {
        indicator = (CustomIndicatorHome) findViewById(R.id.func_guide_indicator);
        pager = (ViewPager) findViewById(R.id.func_guide_viewpager);
        // The page count comes from the locale; the indicator and the adapter share it, so there
        // is one dot per page.
        int count = FuncGuideFragment.getPageCount(DeviceUtil.getLocaleTag(this));
        indicator.setCount(count);
        pager.setAdapter(new FuncGuideAdapter(this, getSupportFragmentManager(), count));
        pager.setOnPageChangeListener(new GuidePageListener(fragment, this, indicator));
        // With one page or none there is nothing to navigate, so the indicator is hidden.
        if (count <= 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
            pager.setCurrentItem(0);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Measured from onCreate, so a later stop after resuming reports the cumulative time
        // again.
        long time = System.currentTimeMillis() - startTime;

        // Upper bounds are inclusive: exactly 3000 ms falls in the 0–3 s event.
        if (time <= 3000) {
            MobclickAgent.onEvent(this, "WALKTHROUGH_STAY_0S_3S");
        } else if (time <= 6000) {
            MobclickAgent.onEvent(this, "WALKTHROUGH_STAY_3S_6S");
        } else if (time <= 9000) {
            MobclickAgent.onEvent(this, "WALKTHROUGH_STAY_6S_9S");
        } else {
            MobclickAgent.onEvent(this, "WALKTHROUGH_STAY_9S_MORE");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so that the zoom animations replace the default exit transition.
        overridePendingTransition(R.anim.anim_zoom_in, R.anim.anim_zoom_out);
    }

    /**
     * position is the zero-based page that was left; values outside 0–2 log nothing. The startTime
     * parameter shadows the field of the same name. Each branch recomputes getStayBucket, which
     * gives the same bucket for the same arguments.
     */
    private void logPageStay(int position, long startTime, long endTime) {
        if (position == 0) {
            if (getStayBucket(startTime, endTime) == 0) {
                MobclickAgent.onEvent(this, "WALKTHROUGH_ONE_STAY_0S_3S");
            } else if (getStayBucket(startTime, endTime) == 1) {
                MobclickAgent.onEvent(this, "WALKTHROUGH_ONE_STAY_3S_6S");
            } else if (getStayBucket(startTime, endTime) == 2) {
                MobclickAgent.onEvent(this, "WALKTHROUGH_ONE_STAY_6S_9S");
            } else {
                MobclickAgent.onEvent(this, "WALKTHROUGH_ONE_STAY_9S_MORE");
            }
        } else if (position == 1) {
            if (getStayBucket(startTime, endTime) == 0) {
                MobclickAgent.onEvent(this, "WALKTHROUGH_TWO_STAY_0S_3S");
            } else if (getStayBucket(startTime, endTime) == 1) {
                MobclickAgent.onEvent(this, "WALKTHROUGH_TWO_STAY_3S_6S");
            } else if (getStayBucket(startTime, endTime) == 2) {
                MobclickAgent.onEvent(this, "WALKTHROUGH_TWO_STAY_6S_9S");
            } else {
                MobclickAgent.onEvent(this, "WALKTHROUGH_TWO_STAY_9S_MORE");
            }
        } else if (position == 2) {
            if (getStayBucket(startTime, endTime) == 0) {
                MobclickAgent.onEvent(this, "WALKTHROUGH_THREE_STAY_0S_3S");
            } else if (getStayBucket(startTime, endTime) == 1) {
                MobclickAgent.onEvent(this, "WALKTHROUGH_THREE_STAY_3S_6S");
            } else if (getStayBucket(startTime, endTime) == 2) {
                MobclickAgent.onEvent(this, "WALKTHROUGH_THREE_STAY_6S_9S");
            } else {
                MobclickAgent.onEvent(this, "WALKTHROUGH_THREE_STAY_9S_MORE");
            }
        }
    }

    /**
     * Maps the elapsed milliseconds (time2 - time1) to 0 when ≤3000, 1 when ≤6000, 2 when ≤9000
     * and 3 above that; for example, 7200 ms gives 2. A negative difference lands in bucket 0.
     */
    private int getStayBucket(long time1, long time2) {
        int bucket = 0;
        if ((time2 - time1) <= 3000) {
            bucket = 0;
        } else if ((time2 - time1) <= 6000) {
            bucket = 1;
        } else if ((time2 - time1) <= 9000) {
            bucket = 2;
        } else {
            bucket = 3;
        }
        return bucket;
    }

    /**
     * Builds pages on demand through FuncGuideFragment.newInstance; count fixes how many pages the
     * pager offers.
     */
    public class FuncGuideAdapter extends FragmentStatePagerAdapter {

        private Context context;
        int count;

        public FuncGuideAdapter(Context context, FragmentManager fm, int count) {
            super(fm);
            this.context = context;
            this.count = count;
        }

        @Override
        public Fragment getItem(int position) {
            // Page 2's fragment is recorded in the activity field so onPageSelected can animate
            // it. Whenever the state adapter recreates that page, the new instance replaces the
            // reference.
            if(position == 2){
                fragment = FuncGuideFragment.newInstance(position);
                return fragment;
            }else{
                return FuncGuideFragment.newInstance(position);
            }

        }

        @Override
        public int getCount() {
            return count;
        }

        /**
         * Both overrides only delegate to FragmentStatePagerAdapter, which removes fragments for
         * pages that leave the window and keeps their saved state.
         */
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
