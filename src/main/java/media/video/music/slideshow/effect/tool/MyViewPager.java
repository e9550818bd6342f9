/*
 * View pager whose touch paging and scrollTo positioning can each be switched off. With canScroll
 * false, the pager neither intercepts nor handles touches, so they reach its children.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

    private boolean canScroll = true;
    private boolean scrollToEnabled = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;

    }

    public void setScrollTo(boolean enable) {
        this.scrollToEnabled = enable;
    }

    /**
     * When disabled, every scrollTo call is dropped, so the pager's scroll offset stays where it
     * is.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (scrollToEnabled) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canScroll) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canScroll) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }


}
