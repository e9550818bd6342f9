/*
 * Handles a broadcast by first making sure the two badge service processes are running and then,
 * when the badge task is configured, handing the intent to BadgeTaskManager. The service check
 * runs on every broadcast, before and independent of the badge settings, so a disabled badge task
 * still restarts processes that have died. Each probe and each restart is reported as a
 * MobclickAgent event and appended to bgDaemon.txt.
 */
package media.video.music.slideshow.effect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.fx.BadgeTaskManager;
import media.video.music.slideshow.effect.materialdownload.ServiceUtils;
import media.video.music.slideshow.effect.service.BadgesService;
import media.video.music.slideshow.effect.service.BadgesServiceProt;
import media.video.music.slideshow.effect.util.FileWriterUtil;

public class BadgesTaskReceiver extends BroadcastReceiver {
    /**
     * Set at the start of each onReceive so checkServices can use it; it holds the context of the
     * latest broadcast.
     */
    Context context;

    private final String tag = "BadgesTaskReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        checkServices();

        // Both conditions must hold: a zero timestamp counts as no task scheduled, even when the
        // enabled flag is set.
        if (AppSettings.getBadgeTaskTimestamp(context) != 0 && AppSettings.isBadgeTaskEnabled(context)) {
            BadgeTaskManager taskManager = new BadgeTaskManager();
            taskManager.checkBadge(context, intent);
        }
    }

    /**
     * Probes ':servicebadges' and then ':servicebadgesprot' by process name. A process found
     * missing is started through its service class, with an action naming this receiver so the
     * service can tell what restarted it.
     */
    private void checkServices() {
        String processName = context.getPackageName() + ":servicebadges";
        boolean isAlive = ServiceUtils.isProcessRunning(context, processName);
        if (isAlive) {
            MobclickAgent.onEvent(context, "BGS_BADGESTASKRECEIVER_BGS_ALIVE");
            FileWriterUtil.getInstance().writeToSharePath("bgDaemon.txt", "BadgesTaskReceiver onReceive---> servicebadges is alive");
        } else {
            MobclickAgent.onEvent(context, "BGS_BADGESTASKRECEIVER_BGS_NO_ALIVE");
            Intent it = new Intent(context, BadgesService.class);
            it.setAction("com.examplevendor.photomovieapp.receiver.BadgesTaskReceiver.servicebadges");
            context.startService(it);

            FileWriterUtil.getInstance().writeToSharePath("bgDaemon.txt", "BadgesTaskReceiver onReceive---> servicebadges is not alive and restart");
        }

        processName = context.getPackageName() + ":servicebadgesprot";
        isAlive = ServiceUtils.isProcessRunning(context, processName);
        if (isAlive) {
            MobclickAgent.onEvent(context, "BGS_BADGESTASKRECEIVER_BGSPROT_ALIVE");
            FileWriterUtil.getInstance().writeToSharePath("bgDaemon.txt", "BadgesTaskReceiver onReceive---> servicebadgesprot is alive");
        } else {
            MobclickAgent.onEvent(context, "BGS_BADGESTASKRECEIVER_BGSPROT_NO_ALIVE");
            Intent it = new Intent(context, BadgesServiceProt.class);
            it.setAction("com.examplevendor.photomovieapp.receiver.BadgesTaskReceiver.servicebadgesprot");
            context.startService(it);

            FileWriterUtil.getInstance().writeToSharePath("bgDaemon.txt", "BadgesTaskReceiver onReceive---> servicebadgesprot is not alive and restart");
        }
    }
}
