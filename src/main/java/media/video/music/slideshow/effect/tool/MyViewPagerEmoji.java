/*
 * View pager that, on its last page, refuses touches that move left of where the press began, so a
 * swipe cannot drag past the final page. Both touch methods record downX on press and share it. A
 * leftward move or release on the last page returns false without reaching the pager. Other
 * gestures and other pages are handled normally.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPagerEmoji extends ViewPager {

    private boolean touchEnabled = true;
    float downX;

    public MyViewPagerEmoji(Context context) {
        super(context);
    }

    public MyViewPagerEmoji(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean bResult = false;
        if (touchEnabled) {
            // The guard applies only on the last page; getAdapter() must be set before touches
            // arrive.
            if (getCurrentItem() == (getAdapter().getCount() - 1)) {
                switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                // A rightward or zero move falls through to default and is passed on to the pager.
                case MotionEvent.ACTION_UP:
                    if ((ev.getX() - downX) < 0) {
                        return bResult;
                    }
                default:
                    break;
                }
            }
            // An exception from the pager's own touch handling is printed, and the event is
            // reported as not handled.
            try {
                bResult = super.onTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bResult;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean bResult = false;
        if (touchEnabled) {
            if (getCurrentItem() == (getAdapter().getCount() - 1)) {
                switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    if ((ev.getX() - downX) < 0) {
                        return bResult;
                    }
                default:
                    break;
                }
            }
            bResult = super.onInterceptTouchEvent(ev);
        }
        return bResult;
    }

}
