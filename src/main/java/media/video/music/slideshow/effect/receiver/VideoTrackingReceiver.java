/*
 * Handles the install-referrer broadcast. In the lite build, a referrer that starts with the lite
 * source tag, in plain or URL-encoded form, unlocks pro through the application object.
 */
package media.video.music.slideshow.effect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.tool.LogUtil;

public class VideoTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.info("GAV3", "[dev]com.android.vending.INSTALL_REFERRER");
        if (VideoEditorApplication.isLiteVersion()) {
            String referrer = intent.getStringExtra("referrer");
            // A missing referrer extra yields null and ends processing. Any referrer that is
            // present is logged as an event before the prefix test.
            if (referrer != null) {
                MobclickAgent.onEvent(context, "LITE_UNLOCK_PRO_TIME_INSTALL_REFERRER_BEFOR", referrer);
                // Both forms are checked because the extra may arrive URL-encoded, where '='
                // becomes '%3D' and '&' becomes '%26'.
                if (referrer.startsWith("utm_source=lite&") || referrer.startsWith("utm_source%3Dlite%26")) {
                    MobclickAgent.onEvent(context, "LITE_UNLOCK_PRO_TIME_INSTALL_REFERRER");
                    VideoEditorApplication mApplication = (VideoEditorApplication)context.getApplicationContext();
                    mApplication.unlockPro(0);
                }
            }
        }
    }
}
