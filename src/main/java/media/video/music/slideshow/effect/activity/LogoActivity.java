/*
 * Shows a splash screen and, after a fixed delay, either opens the feature guide or simply closes.
 * scheduleNextScreen creates a main-thread Handler and posts message 1 or 0 with the delay, chosen
 * from AppSettings.shouldShowFuncGuide. handleMessage performs the chosen exit. onDestroy clears
 * any pending message so the exit cannot run after the activity is gone.
 */
package media.video.music.slideshow.effect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;

public class LogoActivity extends BaseActivity {
    private ImageView logoImage;
    private Handler handler;
    /**
     * The delay, in milliseconds, before the splash leaves: two seconds.
     */
    private final long splashDelayMillis = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_logo);
        logoImage = (ImageView) this.findViewById(media.video.music.slideshow.effect.R.id.iv_logo_image);
        if (DeviceUtil.getLocaleTag(this).equals("zh-CN")) {
        }
        this.scheduleNextScreen();
    }

    private void scheduleNextScreen() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1: {
                        // The guide flag is cleared before the guide starts, so later launches
                        // take the message 0 branch and only finish.
                        AppSettings.setShowFuncGuide(LogoActivity.this, Boolean.valueOf(false));
                        Intent intent = new Intent(LogoActivity.this, FuncGuideActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_alpha_in_guide, R.anim.anim_alpha_out);
                        finish();
                    }
                    break;
                    case 0: {
                        // The activity finishes without starting anything, and the fade pair
                        // overrides the finish animation.
                        finish();
                        overridePendingTransition(R.anim.anim_alpha_in_guide, R.anim.anim_alpha_out);
                    }
                    break;
                }
            }
        };
        LogUtil.info(null, "LogoActivity time info 11111");
        if (AppSettings.shouldShowFuncGuide(this)) {
            handler.sendEmptyMessageDelayed(1, splashDelayMillis);
        } else {
            handler.sendEmptyMessageDelayed(0, splashDelayMillis);
        }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending message, so leaving within the two seconds stops both
        // the guide launch and the delayed finish.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
