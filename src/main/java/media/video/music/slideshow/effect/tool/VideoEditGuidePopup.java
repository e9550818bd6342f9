/*
 * A full-screen guide PopupWindow that shows one image, loaded from imagePath, in a square
 * ImageView a quarter of the display wide. The constructor inflates the layout in initView,
 * installs it, configures the window, and finally binds a click on the whole layout that closes
 * the popup. Touches outside the window also dismiss it.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.imagecache.ImageLoader;

/**
 * 视频编辑引导框
 */

public class VideoEditGuidePopup extends PopupWindow {
    private Context context;
    private View contentView;
    private String imagePath;

    public VideoEditGuidePopup(Context context,String imagePth) {
        super(context);
        this.context = context;
        this.imagePath = imagePth;
        // initView creates contentView, so it must run before setContentView and bindDismissClick,
        // which both use that field.
        initView();
        setContentView(contentView);
         //PopupWindow配置
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        setTouchable(true);
        // 设置弹出窗口可以点击外部消失
        setOutsideTouchable(true);
        setFocusable(true);
        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
        setClippingEnabled(false);

        setBackgroundDrawable(new BitmapDrawable(context.getResources(),(Bitmap)null));
        bindDismissClick();
    }

    //填充数据等初始化view
    private void initView(){
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_video_edit_guide,null);

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        ImageView imgView = (ImageView) contentView.findViewById(media.video.music.slideshow.effect.R.id.img_video_edit_icon);
        ViewGroup.LayoutParams params = imgView.getLayoutParams();
         //修正图片大小
        int width = display.getWidth() / 4 - 7;
        params.width = display.getWidth() / 4 - 7;
        params.height = width;
        // The image is loaded through the shared ImageLoader instance, and the size set above
        // takes effect through setLayoutParams.
        ImageLoader.getInstance(context).displayGridImage(imagePath, imgView, "hsview", true);
        imgView.setLayoutParams(params);
    }

    //绑定Layout的大布局点击事件
    private void bindDismissClick(){
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check skips dismiss when the popup is already closed.
                if(isShowing()){
                    dismiss();
                }
            }
        });
    }
}
