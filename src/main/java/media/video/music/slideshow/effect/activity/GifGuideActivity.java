/*
 * Steps through a locale-dependent number of GIF guide pages using previous, next, start and close
 * buttons. The isFirst extra sets the pacing: on first launch the close button is hidden and each
 * navigation button is re-enabled only after 3000 ms; otherwise the delay is 0. onClick moves
 * currentPage and toggles the buttons, and onPageSelected keeps currentPage in step with the
 * pager. Start or close finishes the activity.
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
import android.widget.Button;
import android.widget.ImageView;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.material.GifGuideFragment;
import media.video.music.slideshow.effect.tool.MyViewPager;
import media.video.music.slideshow.effect.util.DeviceUtil;

public class GifGuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private MyViewPager viewPager;
    private ImageView previousButton;
    private ImageView nextButton;
    private Button startButton, closeButton;

    private int pageCount;
    /**
     * Index of the visible page; onClick changes it and onPageSelected re-syncs it.
     */
    private int currentPage;
    /**
     * Wait before a disabled navigation button is re-enabled; it becomes 0 when this is not the
     * first launch.
     */
    private int delayMillis = 3000;

    private boolean firstLaunch = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_guide);

        // The launching intent must carry an extras bundle; the flag defaults to false when the
        // key is absent.
        firstLaunch = getIntent().getExtras().getBoolean("isFirst");

        initViews();

        if (firstLaunch) {
            closeButton.setVisibility(View.GONE);
        } else {
            delayMillis = 0;
        }

        // With one page the start button appears at once. Next has nowhere to go, because
        // onClick's bound check fails when pageCount - 1 is 0.
        if (pageCount == 1) {
            startButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.GONE);
        }

        // The guide starts on page 0, so previous is hidden and next stays locked until
        // delayMillis has passed.
        previousButton.setVisibility(View.INVISIBLE);
        nextButton.setEnabled(false);
        nextButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                nextButton.setEnabled(true);
            }
        }, delayMillis);
    }

    private void initViews() {
        viewPager = (MyViewPager) findViewById(R.id.func_guide_viewpager);
        // Page changes come from the buttons, which call setCurrentItem directly.
        viewPager.setCanScroll(false);
        previousButton = (ImageView) findViewById(R.id.bt_previous);
        nextButton = (ImageView) findViewById(R.id.bt_next);
        startButton = (Button) findViewById(R.id.bt_start);
        closeButton = (Button) findViewById(R.id.bt_close);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        pageCount = GifGuideFragment.getPageCount(DeviceUtil.getLocaleTag(this));
        viewPager.setAdapter(new GifGuideAdapter(this, getSupportFragmentManager(), pageCount));
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    public class GifGuideAdapter extends FragmentStatePagerAdapter {

        private Context context;
        int count;

        public GifGuideAdapter(Context context, FragmentManager fm, int count) {
            super(fm);
            this.context = context;
            this.count = count;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built from its index; count comes from the locale lookup in initViews.
            return GifGuideFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return count;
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

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_previous) {
            if (currentPage > 0) {
                currentPage--;
                // Passing false jumps to the page without a scroll animation.
                viewPager.setCurrentItem(currentPage, false);
                // Previous is locked after each step back; it is then either hidden at page 0 or
                // re-enabled after delayMillis.
                previousButton.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);

                if (currentPage <= 0) {
                    previousButton.setVisibility(View.INVISIBLE);
                } else {
                    previousButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            previousButton.setEnabled(true);
                        }
                    }, delayMillis);
                }
            }
        } else if (id == R.id.bt_next) {
            // The bound check keeps currentPage within 0..pageCount-1, so taps on the last page do
            // nothing.
            if (currentPage < pageCount - 1) {
                currentPage++;
                viewPager.setCurrentItem(currentPage, false);
                previousButton.setEnabled(true);
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setEnabled(false);
                // Reaching the last page swaps both arrows for the start button. For example, with
                // 3 pages the second tap on next moves from 1 to 2 and shows start.
                if (currentPage >= pageCount - 1) {
                    nextButton.setVisibility(View.INVISIBLE);
                    previousButton.setVisibility(View.INVISIBLE);
                    startButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nextButton.setEnabled(true);
                        }
                    }, delayMillis);
                }
            }
        } else if (id == R.id.bt_start || id == R.id.bt_close) {
            finish();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Keeps currentPage equal to the pager's page when the selection changes by any route other
     * than onClick.
     */
    @Override
    public void onPageSelected(int arg0) {
        this.currentPage = arg0;
    }
}
