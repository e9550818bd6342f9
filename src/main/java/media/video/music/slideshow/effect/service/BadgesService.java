/*
 * Does badge and report upkeep each time it is started. onCreate registers one receiver for screen
 * and package broadcasts. onStartCommand either seeds the badge task on the first start, recording
 * when it did, or runs the badge check, and then re-arms two inexact repeating RTC alarms.
 * onDestroy unregisters the receiver. Repeated starts are expected; apart from the badge work,
 * each one only pushes the alarms' first firing an hour and a day out from that start.
 */
package media.video.music.slideshow.effect.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.fx.BadgeTaskManager;
import media.video.music.slideshow.effect.receiver.BadgesTaskReceiver;
import media.video.music.slideshow.effect.receiver.ScreenStatisReceiver;
import media.video.music.slideshow.effect.receiver.UmengReportReceiver;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.FileWriterUtil;

/**
 * The keep-alive background service (process ":servicebadges") that MainActivity,
 * BootCompleteReceiver and the task receivers start. It registers ScreenStatisReceiver, as screen
 * broadcasts reach only receivers registered at run time. Its first start asks the badge server for
 * the first interval and stamps the badge task; later starts run the badge check. Every start sets
 * the hourly alarm that wakes BadgesTaskReceiver, which checks the badge again, and the daily one
 * that wakes UmengReportReceiver; both restart the two services when their processes are gone.
 */
public class BadgesService extends Service {
    private static final String TAG = "BadgesService";

    /**
     * Kept so that onDestroy can unregister the same instance that was registered for both
     * filters.
     */
    private ScreenStatisReceiver screenReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        screenReceiver = new ScreenStatisReceiver();
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenFilter);
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // PACKAGE_ADDED broadcasts carry a package: URI, and a filter without a data scheme would
        // not match them.
        packageFilter.addDataScheme("package");
        registerReceiver(screenReceiver, packageFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts this sticky service after killing it.
        String action = intent == null ? null : intent.getAction();
        LogUtil.info(TAG, "BadgesService started by " + action);
        FileWriterUtil.getInstance().writeToSharePath("bgDaemon.txt", "BadgesService onStartCommand---> " + action);

        BadgeTaskManager taskManager = new BadgeTaskManager();
        // A zero timestamp marks the first start; stamping it right afterwards sends every later
        // start down the badge-check branch.
        if (AppSettings.getBadgeTaskTimestamp(this) == 0) {
            taskManager.checkFirstTime(this);
            AppSettings.setBadgeTaskTimestamp(this, System.currentTimeMillis());
        } else if (AppSettings.isBadgeTaskEnabled(this)) {
            taskManager.checkBadge(this, intent);
        }

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Request codes 0 and 1 and two different receivers keep the two PendingIntents apart.
        // FLAG_UPDATE_CURRENT reuses the existing PendingIntent on each start, so arming the alarm
        // again replaces the earlier schedule instead of adding a second one.
        PendingIntent task = PendingIntent.getBroadcast(this, 0,
                new Intent(this, BadgesTaskReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC does not wake the device, and inexact repeats let the system batch firings; the
        // first check comes about an hour after this start.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, task);
        PendingIntent report = PendingIntent.getBroadcast(this, 1,
                new Intent(this, UmengReportReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, report);
        // START_STICKY asks the system to recreate the service after killing it, which is why the
        // intent above can be null.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // One unregister call removes both filters registered for this receiver.
        unregisterReceiver(screenReceiver);
        FileWriterUtil.getInstance().writeToSharePath("bgDaemon.txt", "BadgesService onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
