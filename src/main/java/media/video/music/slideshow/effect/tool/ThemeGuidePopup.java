/*
 * A full-screen PopupWindow that shows the pop_theme_title_guide layout and is closed by tapping
 * its rl_ok_pop_tips area, because touches outside it are set not to dismiss it. All configuration
 * happens in the constructor, right after the layout is inflated and installed.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import media.video.music.slideshow.effect.R;

/**
 * 主题标题引导的popup
 */
public class ThemeGuidePopup extends PopupWindow {
    private Context context;
    private View contentView;
    private final  RelativeLayout okTipsLayout;

    public ThemeGuidePopup(Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(this.context).inflate(R.layout.pop_theme_title_guide, null);
        setContentView(contentView);
        okTipsLayout = (RelativeLayout) contentView.findViewById(media.video.music.slideshow.effect.R.id.rl_ok_pop_tips);
        okTipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check skips dismiss when the popup is already closed.
                if(isShowing()){
                    dismiss();
                }
            }
        });

        //PopupWindow配置
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        setTouchable(true);
        // 设置点击弹出窗口外部不消失
        setOutsideTouchable(false);
        // The window and its content view are made focusable, so the popup takes input focus while
        // it is shown.
        setFocusable(true);
        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
        // With clipping disabled, the window may extend past the screen edges.
        setClippingEnabled(false);
        // A BitmapDrawable without a bitmap gives the window a background that draws nothing.
        setBackgroundDrawable(new BitmapDrawable(context.getResources(),(Bitmap)null));

    }
}
