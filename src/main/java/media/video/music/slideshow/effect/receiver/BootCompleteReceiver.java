/*
 * Reacts to system broadcasts such as boot completion and user unlock by making sure BadgesService
 * is running, and starts it if it is not. Every received action is logged to bgDaemon.txt and
 * counted as a generic event. Boot and user-present actions also get their own events, both on
 * arrival and according to whether a restart was needed, while any other action gets only the
 * generic ones.
 */
package media.video.music.slideshow.effect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.service.BadgesService;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.FileWriterUtil;

public class BootCompleteReceiver extends BroadcastReceiver {
	private final String tag = "BootCompleteReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        FileWriterUtil.getInstance().writeToSharePath("bgDaemon.txt", "BootCompleteReceiver onReceived~ " + intent.getAction());
        MobclickAgent.onEvent(context, "BGS_RECEIVE_SYS_BROADCAST");
        // Calling equalsIgnoreCase on the constant tolerates a null action, which then matches
        // neither branch.
        if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
            MobclickAgent.onEvent(context, "BGS_RECEIVE_SYS_BROADCAST_BOOT_COMPLETED");
        } else if (Intent.ACTION_USER_PRESENT.equalsIgnoreCase(intent.getAction())) {
            MobclickAgent.onEvent(context, "BGS_RECEIVE_SYS_BROADCAST_USER_PRESENT");
        }

        Context mContext = context;
        // The check goes by service class name rather than process name, so it covers only
        // BadgesService.
        boolean isWork = VideoEditorApplication.isServiceRunning(mContext, BadgesService.class.getName());
        if (!isWork) {
            Intent it = new Intent(context, BadgesService.class);
            // The incoming action is passed through, so the started service receives the same
            // action string that woke this receiver, for example ACTION_BOOT_COMPLETED after a
            // reboot.
            it.setAction(intent.getAction());
            context.startService(it);
            MobclickAgent.onEvent(context, "BGS_RESTART_BADGE_SERVICE");
            if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
                MobclickAgent.onEvent(context, "BGS_RECEIVE_SYS_BROADCAST_BOOT_COMPLETED_RESTART");
            } else if (Intent.ACTION_USER_PRESENT.equalsIgnoreCase(intent.getAction())) {
                MobclickAgent.onEvent(context, "BGS_RECEIVE_SYS_BROADCAST_USER_PRESENT_RESTART");
            }

            LogUtil.info(tag, "BootCompleteReceiver ---> BadgesService is starting！");
            FileWriterUtil.getInstance().writeToSharePath("bgDaemon.txt", "BootCompleteReceiver ---> BadgesService is starting！" + intent.getAction());
        } else {
            // When the service is already running, nothing is started and only the not-restarted
            // events and log lines are written.
            MobclickAgent.onEvent(context, "BGS_NOT_RESTART_BADGE_SERVICE");
            if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
                MobclickAgent.onEvent(context, "BGS_RECEIVE_SYS_BROADCAST_BOOT_COMPLETED_NOT_RESTART");
            } else if (Intent.ACTION_USER_PRESENT.equalsIgnoreCase(intent.getAction())) {
                MobclickAgent.onEvent(context, "BGS_RECEIVE_SYS_BROADCAST_USER_PRESENT_NOT_RESTART");
            }

            LogUtil.info(tag, "BootCompleteReceiver ---> BadgesService has started！");
            FileWriterUtil.getInstance().writeToSharePath("bgDaemon.txt", "BootCompleteReceiver ---> BadgesService has started！" + intent.getAction());
        }
    }
}
