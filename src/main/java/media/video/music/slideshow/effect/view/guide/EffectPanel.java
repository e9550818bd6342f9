/*
 * Holds the guide as two parallel lists, tips and single-mode flags, plus the index of the page on
 * screen. Every page change runs through showPage. It removes the previous PopTipsView, measures
 * the page's targets into its TipItems and adds a new full-size view, handed this panel, on top of
 * the parent. hide() only takes the view away and keeps the index, while dismiss() also resets it
 * to -1.
 */
package media.video.music.slideshow.effect.view.guide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.view.tips.PopTipsView;

/**
 * A guide over a screen: pages of tips, each page shown by a PopTipsView that dims the screen,
 * leaves each tip's target clear and puts the tip's bubble beside it. A page shows its tips all at
 * once, or one after another in single mode. Back steps to the page before.
 */
public class EffectPanel {

    /** Paints the clear area of a tip into the mask: every opaque pixel stays undimmed. */
    public interface TipDrawer {
        void draw(Bitmap mask, TipItem item);
    }

    /** Clears a circle centred on the target that passes through its corners. */
    public static final TipDrawer CIRCLE = new TipDrawer() {
        @Override
        public void draw(Bitmap mask, TipItem item) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Half the diagonal reaches the corners: a 60 by 80 target gets radius 50.
            float radius = (float) Math.hypot(item.rect.width(), item.rect.height()) / 2f;
            new Canvas(mask).drawCircle(item.rect.centerX(), item.rect.centerY(), radius, paint);
        }
    };

    /** Clears the target's own rectangle. */
    public static final TipDrawer RECT = new TipDrawer() {
        @Override
        public void draw(Bitmap mask, TipItem item) {
            new Canvas(mask).drawRect(item.rect, new Paint());
        }
    };

    /**
     * One tip: the view it points at, its bubble layout (with tv_pop_btn_tips and rl_ok_pop_tips),
     * its text and its placement type (1 to 11, see PopTipsView). The rects are in the panel's
     * parent and are measured when the tip is shown.
     */
    public static class TipItem {
        public final View target;
        public final int type;
        public final int layoutId;
        public final int textRes;
        public View.OnClickListener listener;
        public TipDrawer drawer = CIRCLE;
        /**
         * Target bounds inside the parent, set by onTipGenerating and left as they are when target
         * is null.
         */
        public final RectF rect = new RectF();
        public final RectF position = new RectF();
        public float parentRight;
        public float parentBottom;

        public TipItem(View target, int type, int layoutId, int textRes) {
            this.target = target;
            this.type = type;
            this.layoutId = layoutId;
            this.textRes = textRes;
        }
    }

    private final ViewGroup parent;
    private final int maskColor;
    /**
     * Indices match singleModes; addPage and removeSelected change both lists together.
     */
    private final List<List<TipItem>> pages = new ArrayList<List<TipItem>>();
    private final List<Boolean> singleModes = new ArrayList<Boolean>();
    /**
     * -1 before show() and after dismiss(); hasNextTip and removeSelected read it.
     */
    private int page = -1;
    private PopTipsView tipsView;

    public EffectPanel(ViewGroup parent, int maskColor) {
        this.parent = parent;
        this.maskColor = maskColor;
    }

    public void addPage(List<TipItem> tips, boolean singleMode) {
        pages.add(tips);
        singleModes.add(singleMode);
    }

    public void show() {
        if (!pages.isEmpty()) {
            showPage(0);
        }
    }

    private void showPage(int index) {
        hide();
        page = index;
        // Needs page set first, since it measures pages.get(page); the view is then built from
        // fresh rects.
        onTipGenerating();
        tipsView = new PopTipsView(parent.getContext(), this, maskColor, pages.get(page), singleModes.get(page));
        parent.addView(tipsView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isShowing() {
        return tipsView != null;
    }

    /**
     * A page follows, or the single-mode page on screen has tips to step through (its view closes
     * the panel after its last one).
     */
    public boolean hasNextTip() {
        // Example: on the last of three pages, this is true only if that page is single mode with
        // two or more tips.
        return page >= 0 && (page + 1 < pages.size()
                || (singleModes.get(page) && pages.get(page).size() > 1));
    }

    public void showNextTip() {
        if (page + 1 < pages.size()) {
            showPage(page + 1);
        } else if (tipsView != null) {
            // On the last page the view on screen is refreshed instead.
            tipsView.refresh();
        }
    }

    public boolean canGoBack() {
        return page > 0;
    }

    public void goBack() {
        if (canGoBack()) {
            showPage(page - 1);
        } else {
            // Going back on the first page ends the guide.
            dismiss();
        }
    }

    /** Takes the page on screen out of the guide and shows the one after it, if any. */
    public void removeSelected() {
        if (page < 0) {
            return;
        }
        // The list closes the gap, so the same index now holds the following page; removing the
        // last page ends the guide.
        pages.remove(page);
        singleModes.remove(page);
        if (page < pages.size()) {
            showPage(page);
        } else {
            dismiss();
        }
    }

    /** Takes the tips off the screen. */
    public void hide() {
        if (tipsView != null) {
            parent.removeView(tipsView);
            tipsView = null;
        }
    }

    /** Ends the guide. */
    public void dismiss() {
        hide();
        page = -1;
    }

    /**
     * Measures each tip of the page on screen against its target, as the view builds its mask.
     */
    public void onTipGenerating() {
        int[] origin = new int[2];
        int[] at = new int[2];
        parent.getLocationInWindow(origin);
        // Every tip gets the parent's current size, even one with no target.
        for (TipItem tip : pages.get(page)) {
            tip.parentRight = parent.getWidth();
            tip.parentBottom = parent.getHeight();
            if (tip.target != null) {
                tip.target.getLocationInWindow(at);
                // Window coordinates less the parent's give the place inside the parent: a target
                // at 300,500 with the parent at 0,200 gives 300,300. A target not yet laid out
                // measures 0 by 0.
                float left = at[0] - origin[0];
                float top = at[1] - origin[1];
                tip.rect.set(left, top, left + tip.target.getWidth(), top + tip.target.getHeight());
            }
        }
    }
}
