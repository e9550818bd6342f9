/*
 * A Dialog that resizes its window to the screen width minus a margin on each side whenever
 * content is set, and halves that width on tablets. Each setContentView overload first lets the
 * superclass install the content and then calls fitWidth, which delegates to fitWidthHalfOnTablet.
 * fitWidthWithMarginDp does the same sizing with a margin given by the caller in dp.
 */
package media.video.music.slideshow.effect.tool;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.util.DeviceUtil;

/**
 * 默认宽度为全屏减去左右边距的dialog, 在平板上宽度再减半
 */
public class FullWidthDialog extends Dialog {
    public FullWidthDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Running after super.setContentView means every content change re-applies the width.
        fitWidth(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        fitWidth(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        fitWidth(this);
    }

    public void fitWidth(Dialog dialog) {
        fitWidthHalfOnTablet(dialog, true);
    }

    /**
     * The width is widthPixels minus twice dialog_margin_size, e.g. 1080 px with a 32 px margin
     * gives 1016, or 508 on a tablet when isAlertDialog is true; only the window's width attribute
     * is changed.
     */
    public void fitWidthHalfOnTablet(Dialog dialog, boolean isAlertDialog) {
        Context context = dialog.getContext();
        Resources resources = context.getResources();
        int width = resources.getDisplayMetrics().widthPixels - 2 * resources.getDimensionPixelSize(R.dimen.dialog_margin_size);
        if (DeviceUtil.isTablet(context) && isAlertDialog) {
            width /= 2;
        }
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = width;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Same sizing as fitWidthHalfOnTablet, but the margin comes from marginDp converted to pixels
     * by DensityUtil.dpToPx and is subtracted once per side.
     */
    public void fitWidthWithMarginDp(Dialog dialog, boolean isAlertDialog, int marginDp) {
        Context context = dialog.getContext();
        int marginPx = DensityUtil.dpToPx(context, marginDp);
        int width = context.getResources().getDisplayMetrics().widthPixels - 2 * marginPx;
        if (DeviceUtil.isTablet(context) && isAlertDialog) {
            width /= 2;
        }
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = width;
        dialog.getWindow().setAttributes(lp);
    }
}
