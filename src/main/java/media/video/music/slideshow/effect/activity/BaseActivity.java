/*
 * Common base for the app's screens. It registers each activity in the app-wide ActivityStack from
 * onCreate until onDestroy, reports page and lifecycle events to Umeng analytics, and keeps a
 * public finished flag. On each resume it notifies the application's state observer and, if the
 * app badge flag is set, clears both the flag and the badge.
 */
package media.video.music.slideshow.effect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.ActivityStack;
import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.util.BadgeIconUtil;
import media.video.music.slideshow.effect.util.StatisticsUtil;

public class BaseActivity extends AppCompatActivity {
    /**
     * Becomes true in finish() and false again in onResume, so it only reflects finishes that go
     * through this class.
     */
    public boolean finished;

    private boolean isHandlingBadge = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().add(this);

        // The event name is built from the runtime class, so each subclass reports under its own
        // simple name.
        MobclickAgent.onEvent(this, "INTO_PAGE_" + getClass().getSimpleName());

        // Requested before any subclass calls setContentView, which window features require.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void startActivity(Intent intent) {

        super.startActivity(intent);

    }

    @Override
    public void finish() {
        super.finish();
        finished = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtil.onResume();
        MobclickAgent.onResume(this);

        finished = false;
        if (VideoEditorApplication.stateObserver != null) {
            VideoEditorApplication.stateObserver.update(null, true);
        }

        if (AppSettings.isBadged(this)) {
            // Guards against re-entry while the badge is being cleared; it is reset at the end of
            // the same block.
            if (!isHandlingBadge) {
                isHandlingBadge = true;
                AppSettings.setBadged(this, false);
                MobclickAgent.onEvent(this, "BGS_BADGED_ONCLICK_APP");
                BadgeIconUtil.clearBadge(this);
                isHandlingBadge = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

}
