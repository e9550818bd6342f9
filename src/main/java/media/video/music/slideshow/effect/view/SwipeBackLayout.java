/*
 * Intercepts a rightward horizontal drag from its children and shifts every child by the finger's
 * distance with translationX. On release it either slides them off by the full width and calls the
 * listener, or puts them back at 0. downX and downY are shared between interception and
 * onTouchEvent. Once dragging is set, this layout takes the rest of the gesture.
 */
package media.video.music.slideshow.effect.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A layout whose content follows a finger swiping to the right; let go past a third of the width
 * and the listener is told to leave, else the content slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    public interface SwipeBackListener {
        void onSwipeBack();
    }

    /** Leaves by finishing the activity. */
    public static class SwipeFinishListener implements SwipeBackListener {
        private final Activity activity;

        public SwipeFinishListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onSwipeBack() {
            activity.finish();
        }
    }

    private final int touchSlop;
    private SwipeBackListener listener;
    private float downX;
    private float downY;
    private boolean dragging;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeBackListener(SwipeBackListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // E.g. with a slop of 16, moving 20 right and 5 down starts a drag; leftward or
                // mostly vertical moves never do, so the children keep them.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamped at 0 so the content never moves left of its place; worked out from the stored
        // downX before the switch.
        float dx = Math.max(0, event.getX() - downX);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down event, so the start point is set here.
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveContent(dx);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // E.g. on a 900-wide layout the threshold is 300: release at 350 leaves, at 200
                // slides back; without a listener it always slides back.
                if (dx > getWidth() / 3f && listener != null) {
                    moveContent(getWidth());
                    listener.onSwipeBack();
                } else {
                    moveContent(0);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveContent(float x) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(x);
        }
    }
}
