/*
 * Receives a broadcast, checks that the ':servicebadges' and ':servicebadgesprot' processes are
 * alive, restarts whichever is missing, and then asks VideoEditorApplication to close UADActivity.
 * Each probe and restart is reported as an event and appended to bgDaemon.txt. The action strings
 * and event names identify this receiver rather than BadgesTaskReceiver, which runs the same
 * check. The class also declares a handler that opens UADActivity from a message.
 */
package media.video.music.slideshow.effect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.UADActivity;
import media.video.music.slideshow.effect.materialdownload.ServiceUtils;
import media.video.music.slideshow.effect.service.BadgesService;
import media.video.music.slideshow.effect.service.BadgesServiceProt;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.FileWriterUtil;

public class UmengReportReceiver extends BroadcastReceiver {

    private final String tag = "UmengReportReceiver";

    /**
     * Overwritten on each onReceive before checkServices reads it.
     */
    Context context = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.info(tag, "UmengReportReceiver onReceive is called!");
        this.context = context;
        checkServices();
    }

    private void checkServices() {
        // Uses the same two-process order as the other daemon check: the main badge process first,
        // then ':servicebadgesprot'. Each missing process is started with an action string naming
        // this receiver.
        String processName = context.getPackageName() + ":servicebadges";
        boolean isAlive = ServiceUtils.isProcessRunning(context, processName);
        if (isAlive) {
            MobclickAgent.onEvent(context, "BGS_UMENG_REPORTER_BGS_ALIVE");
            FileWriterUtil.getInstance().writeToSharePath("bgDaemon.txt", "UmengReportReceiver onReceive---> servicebadges is alive");
        } else {
            MobclickAgent.onEvent(context, "BGS_UMENG_REPORTER_BGS_NO_ALIVE");
            Intent it = new Intent(context, BadgesService.class);
            it.setAction("com.examplevendor.photomovieapp.receiver.UmengReportReceiver.servicebadges");
            context.startService(it);

            FileWriterUtil.getInstance().writeToSharePath("bgDaemon.txt", "UmengReportReceiver onReceive---> servicebadges is not alive and restart");
        }

        processName = context.getPackageName() + ":servicebadgesprot";
        isAlive = ServiceUtils.isProcessRunning(context, processName);
        if (isAlive) {
            MobclickAgent.onEvent(context, "BGS_UMENG_REPORTER_BGSPROT_ALIVE");
            FileWriterUtil.getInstance().writeToSharePath("bgDaemon.txt", "UmengReportReceiver onReceive---> servicebadgesprot is alive");
        } else {
            MobclickAgent.onEvent(context, "BGS_UMENG_REPORTER_BGSPROT_NO_ALIVE");
            Intent it = new Intent(context, BadgesServiceProt.class);
            it.setAction("com.examplevendor.photomovieapp.receiver.UmengReportReceiver.servicebadgesprot");
            context.startService(it);

            FileWriterUtil.getInstance().writeToSharePath("bgDaemon.txt", "UmengReportReceiver onReceive---> servicebadgesprot is not alive and restart");
        }

        // Runs after both checks whatever their outcome, and uses the application instance rather
        // than the broadcast context.
        VideoEditorApplication.closeActivity(VideoEditorApplication.getInstance(), "UADActivity");
    }

    private final ReportHandler handler = new ReportHandler(context);

    /**
     * Opens UADActivity when a message arrives, holding the context only weakly so that a pending
     * message does not keep the context alive. If the context has been collected, the message is
     * dropped.
     */
    private static class ReportHandler extends Handler {
        private WeakReference<Context> contextRef;
        public ReportHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message message) {
            Context context = contextRef.get();
            if (context != null) {
                Intent intentAd = new Intent(context, UADActivity.class);
                // NEW_TASK is required because a non-activity context starts the activity, and
                // NO_HISTORY removes the activity from the stack once the user leaves it.
                intentAd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentAd.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intentAd);
            }
        }
    }

    private final Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                }
            });
            thread.start();
        }
    };
}
