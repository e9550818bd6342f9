/*
 * Builds one broadcast carrying the count, the package name and, when the app has a launcher
 * activity, that activity's class name, and sends it to whichever launcher listens for the action.
 * Clearing is a count of zero.
 */
package media.video.music.slideshow.effect.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Puts a number on the app's launcher icon through the launchers' badge broadcast.
 */
public class BadgeIconUtil {
    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void setBadgeCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Null when the app has no launch intent; the class-name extra is then left out.
        ComponentName component = launch == null ? null : launch.getComponent();
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        if (component != null) {
            intent.putExtra("badge_count_class_name", component.getClassName());
        }
        // The broadcast has no result: if no launcher handles the action, nothing happens and no
        // error is raised.
        context.sendBroadcast(intent);
    }

    public static void clearBadge(Context context) {
        setBadgeCount(context, 0);
    }
}
