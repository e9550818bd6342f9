/*
 * Answers a launcher's request to create a home-screen shortcut, then closes at once without
 * showing any UI. onCreate calls createShortcut. For the shortcut-creation action, it builds a
 * result intent with the app name, an icon chosen by build variant and a launch intent, and
 * returns it with RESULT_OK. Any other action returns RESULT_CANCELED. Both outcomes log an
 * analytics event and end the activity.
 */
package media.video.music.slideshow.effect.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;

public class CreateShortcutActivity extends BaseActivity {

    private Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The icon resource and the analytics calls below use this activity as their context.
        appContext = this;
        createShortcut();
    }

    public void createShortcut() {
        String action = getIntent().getAction();
        if (action.equals("android.intent.action.CREATE_SHORTCUT")) {
            Intent shortcutIntent = new Intent();
            // False asks the launcher not to add a second copy of a shortcut it already has.
            shortcutIntent.putExtra("duplicate", false);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    getString(R.string.app_name));

            int iconResId = R.mipmap.ic_launcher;
            // The icon comes from the first check that matches, in order: the default-icon flag
            // keeps ic_launcher, then beta, pro and lite. If none match, the default stays. For
            // example, a build reporting both beta and pro gets the beta icon.
            if(VideoEditorApplication.useDefaultLauncherIcon()) {
                // no-op
            } else if (VideoEditorApplication.isBetaVersion()) { // Beta版本判断
                iconResId = R.mipmap.ic_launcher_beta;
            } else if (VideoEditorApplication.isProVersion()) { //Pro 版本的图标
                iconResId = R.mipmap.ic_launcher_pro;
            }else if (VideoEditorApplication.isLiteVersion())
            {
                iconResId = R.mipmap.ic_launcher_lite;
            }
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(appContext, iconResId));

            // The shortcut starts the splash activity through a MAIN action with the LAUNCHER
            // category.
            Intent intent = new Intent(getApplicationContext(), com.norverex.app.SplashAdActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            setResult(RESULT_OK, shortcutIntent);
            MobclickAgent.onEvent(appContext, "CREATE_SHORTCUT_ACTIVITY_ADD");
        } else {
            setResult(RESULT_CANCELED);
            MobclickAgent.onEvent(appContext, "CREATE_SHORTCUT_ACTIVITY_CANCEL");
        }
        // Reached on both branches, so the activity closes right after its result is set.
        VideoEditorApplication.finishActivity(this);
    }

    @Override
    public void onBackPressed() {
        VideoEditorApplication.finishActivity(this);
    }

}
