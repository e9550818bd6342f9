/*
 * Builds a rounded text bubble in code and shows it in a PopupWindow anchored to a view, returning
 * the window so the caller can dismiss it. Every show variant forwards to the seven-argument
 * showTip, passing a null listener where none is given. A separate one-shot check in its own
 * tip_popup preferences file decides whether the theme guide appears.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small tip bubble next to a button: its text, offset by x/y pixels, below the anchor or, with
 * position 3, above it. A touch outside closes it; the optional listener hears it close.
 */
public final class TipPopup {

    /** Position that puts the tip above its anchor. */
    public static final int ABOVE = 3;

    /**
     * This file is kept apart from the app's settings, so the guide flag survives changes made
     * there.
     */
    private static final String PREFS = "tip_popup";
    private static final String KEY_THEME_GUIDE_SHOWN = "theme_guide_shown";

    private TipPopup() {
    }

    /**
     * The text is a resource id, so the view is built and shown on the caller's thread, and the
     * anchor must already be attached to a window.
     */
    public static PopupWindow showTip(Context context, View anchor, int textRes, int xOffset, int yOffset,
                                      int position, PopupWindow.OnDismissListener listener) {
        TextView text = new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Padding scales with density: at density 2, pad is 20 px at the sides and 10 px above and
        // below.
        int pad = (int) (10 * density);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        text.setTextColor(Color.WHITE);
        text.setText(textRes);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(0xE6FC5730);
        bubble.setCornerRadius(6 * density);
        text.setBackground(bubble);

        PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background lets the rounded corners show, and together with outside touch
        // it lets a tap outside close the window and run the listener.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        popup.setOnDismissListener(listener);
        int y = yOffset;
        if (position == ABOVE) {
            // The text is measured here because the popup has not laid out yet, and its height is
            // needed to lift the bubble.
            text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Anchor height 48, text 30 and yOffset 8 give y = -86, which puts the bubble's bottom
            // 8 px above the anchor's top; in this mode a larger yOffset moves the bubble further
            // up.
            y = -(anchor.getHeight() + text.getMeasuredHeight() + yOffset);
        }
        // In the below case, y is yOffset as given, so a positive value moves the bubble further
        // down from the anchor.
        popup.showAsDropDown(anchor, xOffset, y);
        return popup;
    }

    public static PopupWindow showTip(Context context, View anchor, int textRes, int xOffset, int yOffset,
                                      int position) {
        return showTip(context, anchor, textRes, xOffset, yOffset, position, null);
    }

    public static PopupWindow show(Context context, View anchor, int textRes, int xOffset, int yOffset,
                                   int position, PopupWindow.OnDismissListener listener) {
        return showTip(context, anchor, textRes, xOffset, yOffset, position, listener);
    }

    public static PopupWindow show(Context context, View anchor, int textRes, int xOffset, int yOffset,
                                   int position) {
        return showTip(context, anchor, textRes, xOffset, yOffset, position, null);
    }

    public static PopupWindow showGuide(Context context, View anchor, int textRes, int xOffset, int yOffset,
                                        int position, PopupWindow.OnDismissListener listener) {
        return showTip(context, anchor, textRes, xOffset, yOffset, position, listener);
    }

    public static PopupWindow showTipWithCallback(Context context, View anchor, int textRes, int xOffset,
                                                  int yOffset, int position,
                                                  PopupWindow.OnDismissListener listener) {
        return showTip(context, anchor, textRes, xOffset, yOffset, position, listener);
    }

    /** True the first time only: the theme guide is shown once, and this records that it was. */
    public static boolean shouldShowTip(Context context) {
        // The first call stores true and returns true, and every later call returns false, so
        // asking is what uses up the guide.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_THEME_GUIDE_SHOWN, false)) {
            return false;
        }
        prefs.edit().putBoolean(KEY_THEME_GUIDE_SHOWN, true).apply();
        return true;
    }
}
