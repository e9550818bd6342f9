/*
 * Adds a pull-down refresh header to a ListView. The header is inflated, measured once and hidden
 * by setting its top padding to minus its own height, then revealed in step with the finger while
 * the list is at its first item. The scroll callbacks record the first visible item and the scroll
 * state, and onTouchEvent uses them to move headState between DONE, PULL_To_REFRESH,
 * RELEASE_To_REFRESH and REFRESHING. Each transition goes through updateHeaderState, which sets
 * padding, visibility, text and the arrow animation. Releasing past the threshold calls the
 * registered OnRefreshListener, and the header stays open until onRefreshComplete returns it to
 * DONE.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import media.video.music.slideshow.effect.R;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener
{
  
  // -- header states
  private final static int PULL_To_REFRESH = 0;
  private final static int RELEASE_To_REFRESH = 1;
  private final static int REFRESHING = 2;
  private final static int DONE = 3;

  // -- common
  private LayoutInflater inflater;
  private int headState;
  /**
   * Set when the header enters RELEASE_To_REFRESH, so that a later return to PULL_To_REFRESH plays
   * the flip-up animation once; it is cleared on that return and when the touch ends.
   */
  private boolean bounceBack;

  // -- header view
  private LinearLayout headView;
  private TextView tipsView;
  private TextView lastUpdatedView;
  private ImageView arrowView;
  private ProgressWheel progressWheel; 
  private RotateAnimation flipUpAnimation;
  private RotateAnimation flipDownAnimation;

  // -- header view dimension
  private int headWidth;
  private int headHeight;
  /**
   * Holds the layout's own top padding, which REFRESHING restores after the header was pushed up
   * by -headHeight.
   */
  private int headPaddingTop;

  // -- touch tracking
  private int touchStartY;
  /**
   * Holds the last reported scroll state; arming a refresh requires SCROLL_STATE_TOUCH_SCROLL.
   */
  private int scrollState;
  private int firstVisibleItem;

  // -- other
  private boolean pulling;

  public PullToRefreshListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  /**
   * Sets up the arrow animations and adds the hidden header view.
   * 
   * @param context
   */
  private void init(Context context) {
    // Both flips pivot on the arrow's centre and last 100 ms, and fillAfter keeps the arrow at the
    // end angle after the animation finishes.
    flipDownAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    flipDownAnimation.setInterpolator(new LinearInterpolator());
    flipDownAnimation.setDuration(100);
    flipDownAnimation.setFillAfter(true);

    flipUpAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    flipUpAnimation.setInterpolator(new LinearInterpolator());
    flipUpAnimation.setDuration(100);
    flipUpAnimation.setFillAfter(true);

    inflater = LayoutInflater.from(context);

    // It is inflated without a parent, so measureView falls back to FILL_PARENT/WRAP_CONTENT
    // params when the view has none.
    headView = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_head, null);

    arrowView = (ImageView) headView.findViewById(media.video.music.slideshow.effect.R.id.head_arrowImageView);
    arrowView.setMinimumWidth(50);
    arrowView.setMinimumHeight(50);

    progressWheel = (ProgressWheel) headView.findViewById(media.video.music.slideshow.effect.R.id.progress_wheel);

    tipsView = (TextView) headView.findViewById(media.video.music.slideshow.effect.R.id.head_tipsTextView);
    lastUpdatedView = (TextView) headView.findViewById(media.video.music.slideshow.effect.R.id.head_lastUpdatedTextView);

    headPaddingTop = headView.getPaddingTop();

    // The header has not been laid out yet, so it is measured by hand to get the height used both
    // as the hidden offset and in the pull threshold.
    measureView(headView);

    headHeight = headView.getMeasuredHeight();
    headWidth = headView.getMeasuredWidth();

    // A top padding of -headHeight pushes the whole header above the list, which hides it while it
    // stays the first list row.
    headView.setPadding(headView.getPaddingLeft(), -1 * headHeight, headView.getPaddingRight(), headView.getPaddingBottom());
    headView.invalidate();

    addHeaderView(headView);

    setOnScrollListener(this);
  }

  /**
   * Hides the header view when requested
   */
  public void setHideHeadViews(boolean hideChildViews){
      // Passing false does nothing; it does not make the header visible again.
      if(hideChildViews && headView!= null){
          headView.setVisibility(View.GONE);
      }
  }
  
  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    this.firstVisibleItem = firstVisibleItem;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    this.scrollState = scrollState;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // A touch only counts as the start of a pull when the header row is the first visible
        // item.
        if ((firstVisibleItem == 0) && !pulling) {
          touchStartY = (int) event.getY();
          pulling = true;
        }
        
        break;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // Ending a touch closes a partial pull and starts a refresh only if the header reached
        // release state; a running refresh or a closed header is left as it is.
        if (headState != REFRESHING && headState != DONE) {
          if (headState == PULL_To_REFRESH) {
            headState = DONE;
            updateHeaderState();
          }

          // The first branch sets DONE, so at most one of these two branches runs per touch.
          if (headState == RELEASE_To_REFRESH) {
            headState = REFRESHING;
            updateHeaderState();
            triggerRefresh();
          }
        }

        pulling = false;
        bounceBack = false;
        break;

      case MotionEvent.ACTION_MOVE:
        int touchMoveY = (int) event.getY();

        // When the list reaches its top during a drag, tracking starts here, so the pull distance
        // counts from this point rather than from ACTION_DOWN.
        if (!pulling && (firstVisibleItem == 0)) {
          pulling = true;
          touchStartY = touchMoveY;
        }

        if (headState != REFRESHING && pulling) {
          if (headState == RELEASE_To_REFRESH) {

            // The threshold is headHeight + 20 px of finger travel. For example, with a 60 px
            // header a pull of 80 px arms the refresh, and dragging back to 1–79 px disarms it.
            if (((touchMoveY - touchStartY) < headHeight + 20) && ((touchMoveY - touchStartY) > 0)) {
              headState = PULL_To_REFRESH;
              updateHeaderState();
            }
            else if ((touchMoveY - touchStartY) <= 0) {
              headState = DONE;
              updateHeaderState();
            }
          }
          else if (headState == PULL_To_REFRESH) {
            // Arming only happens while the list reports SCROLL_STATE_TOUCH_SCROLL.
            if (((touchMoveY - touchStartY) >= headHeight + 20) && (scrollState == SCROLL_STATE_TOUCH_SCROLL)) {
              headState = RELEASE_To_REFRESH;
              bounceBack = true;
              updateHeaderState();
            }
            else if ((touchMoveY - touchStartY) <= 0) {
              headState = DONE;
              updateHeaderState();
            }
          }
          else if (headState == DONE) {
            // Any downward movement from DONE reopens the pull while pulling is set.
            if ((touchMoveY - touchStartY) > 0) {
              headState = PULL_To_REFRESH;
              updateHeaderState();
            }
          }

          if (headState == PULL_To_REFRESH) {
            // The top padding follows the finger as -headHeight + distance, so a 30 px pull on a
            // 60 px header gives -30 and shows half of the header.
            headView.setPadding(headView.getPaddingLeft(), -1 * headHeight + (touchMoveY - touchStartY), headView.getPaddingRight(), headView.getPaddingBottom());
            headView.invalidate();
          }

          if (headState == RELEASE_To_REFRESH) {
            // This is the same offset as above; past the threshold it turns positive, so an 80 px
            // pull on a 60 px header drops the header 20 px below its natural top.
            headView.setPadding(headView.getPaddingLeft(), touchMoveY - touchStartY - headHeight, headView.getPaddingRight(), headView.getPaddingBottom());
            headView.invalidate();
          }
        }
        break;
    }

    boolean handled;
    try {
      // The list still receives every event, so normal scrolling continues; an
      // IndexOutOfBoundsException thrown from it is printed and the event is reported as
      // unhandled.
      handled = super.onTouchEvent(event);
    }
    catch (java.lang.IndexOutOfBoundsException ex) {
      ex.printStackTrace();
      handled = false;
    }
    return handled;
  }

  private void updateHeaderState() {
    switch (headState) {
      case RELEASE_To_REFRESH:
        arrowView.setVisibility(View.VISIBLE);        
        progressWheel.setVisibility(View.GONE);
        tipsView.setVisibility(View.VISIBLE);
        lastUpdatedView.setVisibility(View.VISIBLE);

        // Clearing first makes the flip restart from its start angle.
        arrowView.clearAnimation();
        arrowView.startAnimation(flipDownAnimation);

        tipsView.setText(R.string.pull_to_refresh_release_label);
        break;

      case PULL_To_REFRESH:
        arrowView.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);
        tipsView.setVisibility(View.VISIBLE);
        lastUpdatedView.setVisibility(View.VISIBLE);
        arrowView.clearAnimation();

        // The flip-up only plays when coming back from RELEASE_To_REFRESH; a first entry into
        // PULL_To_REFRESH leaves the arrow unrotated.
        if (bounceBack) {
          bounceBack = false;
          arrowView.clearAnimation();
          arrowView.startAnimation(flipUpAnimation);
        }
        
        tipsView.setText(R.string.pull_to_refresh_pull_label);
        break;

      case REFRESHING:
        // The header is held at its natural position, with the progress wheel shown in place of
        // the arrow.
        headView.setPadding(headView.getPaddingLeft(), headPaddingTop, headView.getPaddingRight(), headView.getPaddingBottom());
        headView.invalidate();
        progressWheel.setVisibility(View.VISIBLE);
        arrowView.clearAnimation();
        arrowView.setVisibility(View.GONE);
        tipsView.setText(R.string.pull_to_refresh_refreshing_label);
        lastUpdatedView.setVisibility(View.GONE);
        break;

      case DONE:
        // The header is hidden again, and the arrow image and label are reset so the next pull
        // starts with the default arrow and pull text.
        headView.setPadding(headView.getPaddingLeft(), -1 * headHeight, headView.getPaddingRight(), headView.getPaddingBottom());
        headView.invalidate();
        
        progressWheel.setVisibility(View.GONE);
        
        arrowView.clearAnimation();
        arrowView.setImageResource(R.drawable.xlistview_arrow);
        
        tipsView.setText(R.string.pull_to_refresh_pull_label);
        tipsView.setVisibility(View.GONE);
        
        lastUpdatedView.setVisibility(View.VISIBLE);
        
        break;
    }
  }

  public interface OnRefreshListener {
    public void onRefresh();
  }

  /**
   * triggerRefresh calls this once per release into REFRESHING and does nothing when it is null.
   */
  public OnRefreshListener refreshListener;

  public void setOnRefreshListener(OnRefreshListener refreshListener) {
    this.refreshListener = refreshListener;
  }

  /**
   * Hides the header again once a refresh has finished, so that later pulls work.
   */
  public void onRefreshComplete() {
    headState = DONE;
    updateHeaderState();
  }

  private void triggerRefresh() {
    if (refreshListener != null) {
      refreshListener.onRefresh();
    }
  }

  /**
   * Measures a parentless view. The width spec comes from getChildMeasureSpec(0, 0, params.width).
   * The height is EXACTLY when the params give a positive height; otherwise it is UNSPECIFIED, so
   * the view takes its content height.
   */
  private void measureView(View child) {
    ViewGroup.LayoutParams params = child.getLayoutParams();

    if (params == null) {
      params = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
    int childHeightSpec;

    int lpHeight = params.height;
    if (lpHeight > 0)
      childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
    else
      childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    child.measure(childWidthSpec, childHeightSpec);
  }

}
