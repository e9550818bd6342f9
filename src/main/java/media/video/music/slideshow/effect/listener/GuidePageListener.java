/*
 * Keeps a home-style page indicator in step with a guide ViewPager and logs one analytics event
 * for each page selected. Scrolling moves the indicator by page index and offset. Selection sends
 * an event named after the page number, counted from 1.
 */
package media.video.music.slideshow.effect.listener;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.material.FuncGuideFragment;
import media.video.music.slideshow.effect.view.CustomIndicatorHome;

public class GuidePageListener implements ViewPager.OnPageChangeListener{

    private CustomIndicatorHome indicator;

    private Context context;
    private FuncGuideFragment guideController;


    public GuidePageListener(FuncGuideFragment guideController,Context context , CustomIndicatorHome indicator){
        this.context = context;
        this.guideController = guideController;
        this.indicator = indicator;
    }
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // Passing the scroll fraction lets the indicator follow the drag instead of jumping when
        // the page settles.
        indicator.moveIndicator(arg0, arg1);
    }

    @Override
    public void onPageSelected(int pos) {
        // Position 0 is logged as "GUIDE_PAGE_1".
        MobclickAgent.onEvent(context, "GUIDE_PAGE_" + (pos+ 1));
    }
}
