package media.video.music.slideshow.effectlite.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

/**
 * <p>Package: media.video.music.slideshow.effectlite.wxapi</p>
 * <p>Description: 重写wxapi下的WXEntryActivity，继承com.umeng.weixin.callback下的WXCallbackActivity</p>
 */
public class WXEntryActivity extends WXCallbackActivity {
}
