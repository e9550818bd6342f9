/*
 * Handles one intent at a time on IntentService's worker thread and keeps no state between
 * intents. onHandleIntent reads two int extras, builds one outgoing Intent for the chosen case and
 * starts it.
 */
package media.video.music.slideshow.effect.umengpush;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import media.video.music.slideshow.effect.tool.LogUtil;

/**
 * Receives the click and dismiss intents of the push notifications that MyPushIntentService
 * posts. A dismiss (uActionType 0) is reported through PushStatus. A click opens what the
 * message's uCustomType names: 0 the app (its launcher), 1 the material list, 2 the "browserUrl"
 * in a browser, 3 the "activity" class; the push extras travel along so the screen can tell it came
 * from a push. Without a URL or an activity name the app is opened.
 */
public class MyOpenNotificationService extends IntentService {
    private static final String TAG = "MyOpenNotificationService";
    private static final String MATERIAL_LIST = "media.video.music.slideshow.effect.activity.MaterialCategoryActivity";

    public MyOpenNotificationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can deliver a null intent when the service is restarted, so there is
        // nothing to read.
        if (intent == null) {
            return;
        }
        // A missing uActionType reads as 0, so an intent without that extra is handled as a
        // dismiss.
        if (intent.getIntExtra("uActionType", 0) == 0) {
            PushStatus.trackDismissedMessage(this, intent);
            return;
        }
        Intent open;
        // A missing uCustomType reads as 0, and any value other than 1 to 3 falls to the default
        // branch.
        switch (intent.getIntExtra("uCustomType", 0)) {
            case 1:
                // setClassName with this context uses this app's package, so the target class must
                // belong to this app.
                open = new Intent().setClassName(this, MATERIAL_LIST);
                break;
            case 2: {
                String url = intent.getStringExtra("browserUrl");
                if (TextUtils.isEmpty(url)) {
                    // getLaunchIntentForPackage can return null when there is no launcher
                    // activity; that case is handled below.
                    open = getPackageManager().getLaunchIntentForPackage(getPackageName());
                } else {
                    open = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                break;
            }
            case 3: {
                String activity = intent.getStringExtra("activity");
                if (TextUtils.isEmpty(activity)) {
                    open = getPackageManager().getLaunchIntentForPackage(getPackageName());
                } else {
                    // The extra must be a fully qualified class name of an activity in this app.
                    open = new Intent().setClassName(this, activity);
                }
                break;
            }
            default:
                open = getPackageManager().getLaunchIntentForPackage(getPackageName());
                break;
        }
        if (open == null) {
            return;
        }
        // Copies every extra of the incoming intent, including uActionType and uCustomType, onto
        // the outgoing one.
        open.putExtras(intent);
        // Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Throws, for example, when no app handles the browser URL or the named activity is
            // not registered; the failure is logged and the click is dropped.
            startActivity(open);
        } catch (Exception e) {
            LogUtil.warn(TAG, e.getMessage());
        }
    }
}
