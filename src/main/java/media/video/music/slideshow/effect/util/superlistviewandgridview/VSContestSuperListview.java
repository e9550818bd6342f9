/*
 * SuperListview whose ListView, built in createList, checks canScroll on every touch; setCanScroll
 * turns dragging off or on.
 */
package media.video.music.slideshow.effect.util.superlistviewandgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A SuperListview whose scrolling can be switched off (while the store home shows no list yet).
 */
public class VSContestSuperListview extends SuperListview {

    public VSContestSuperListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createList(Context context) {
        return new ListView(context) {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                // With scrolling off, only ACTION_MOVE is refused, so down and up still reach the
                // list and taps still select items.
                return (canScroll || ev.getAction() != MotionEvent.ACTION_MOVE) && super.onTouchEvent(ev);
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // With scrolling off, the list never takes events away from its item views.
                return canScroll && super.onInterceptTouchEvent(ev);
            }
        };
    }

    /**
     * Its initialiser runs after the super constructor has built the list; the list reads it only
     * when touched, and by then it is true.
     */
    private boolean canScroll = true;

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
