/*
 * Decides once per evening whether to remind the user about an unfinished login streak, and if so
 * posts one notification. It checks three values stored through SettingsUtil: whether the reminder
 * is off, the streak day and the last login date. It also compares that date with today's date
 * string. Only when every check passes does it build a PendingIntent back to MainActivity, create
 * the channel on Android 8 and later, post under a fixed ID and log an analytics event with
 * MobclickAgent.
 */
package media.video.music.slideshow.effect.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.activity.MainActivity;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.util.TimeUtil;

/**
 * The evening task of the daily login rewards, run by BusinessTimeTaskReceiver at most once a day.
 * While a login streak is open (day 1 or 2 stored), today's login is still missing and the user has
 * not turned the reminder off, it posts a notification that opens MainActivity with the action
 * "continuous_login_rewards_push", which MainActivity.checkLoginRewards counts as a login from the
 * push.
 */
public class BusinessTaskManager {
    private final String tag = "BusinessTaskManager";

    /**
     * Serves as both the PendingIntent request code and the notification ID, so a later reminder
     * replaces an earlier one instead of stacking beside it.
     */
    static final int NOTIFICATION_ID = 1003;
    /**
     * The channel ID used on Android 8 and later; creating a channel with an ID that already
     * exists leaves that channel in place.
     */
    static final String CHANNEL_ID = "login_rewards";

    public void execute(Context context, Intent intent) {
        // The default is false, so with nothing stored the reminder stays on.
        if (SettingsUtil.isLoginRewardsPushClosed(context, false)) {
            return;
        }
        // Returns -1 when no streak is stored, and the day check below treats it like any other
        // day outside 1..2.
        int day = SettingsUtil.getLoginRewardsDay(context, -1);
        String today = TimeUtil.formatCurrentTime("yyyy-MM-dd");
        // Example: with day 2 stored and yesterday's date stored, today differs and the reminder
        // is posted; with day 3, or with today's date already stored, nothing happens. The dates
        // compare as yyyy-MM-dd strings, so the stored date must use the same pattern.
        if ((day != 1 && day != 2) || today.equals(SettingsUtil.getLoginRewardsDate(context, ""))) {
            return;
        }
        LogUtil.info(tag, "login rewards reminder, day:" + day);

        Intent open = new Intent(context, MainActivity.class);
        open.setAction("continuous_login_rewards_push");
        // NEW_TASK is needed to start an activity from a context that is not an activity;
        // CLEAR_TOP brings an existing MainActivity forward instead of stacking another.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code and refreshes its
        // intent; FLAG_IMMUTABLE keeps the receiving side from changing that intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; on earlier versions the builder's channel
        // ID is ignored.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.login_rewards_notify_title),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.login_rewards_notify_title))
                .setContentText(context.getString(R.string.login_rewards_notify_tip))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Tapping the notification removes it, because of auto cancel, and opens MainActivity with
        // the action set above.
        manager.notify(NOTIFICATION_ID, builder.build());
        MobclickAgent.onEvent(context, "CONTINUOUS_LOGIN_REWARDS_PUSH_SHOW");
    }
}
