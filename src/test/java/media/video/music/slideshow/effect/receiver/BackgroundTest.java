/*
 * Runs the app's background receivers and services under Robolectric, with a MaterialServer for
 * the tests that need server answers. startServer writes app.properties into a temporary folder
 * with the wanted badge_status and a badge_interval_time of 6, starts a server there and points
 * ConfigServer at it. stopServer clears the property and stops whatever server a test started.
 * waitFor polls a condition because the server replies arrive on other threads. Tests that need no
 * server set AppSettings values or shared singletons directly.
 */
package media.video.music.slideshow.effect.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import materialserver.MaterialServer;
import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.DiscoverActivity;
import media.video.music.slideshow.effect.activity.MainActivity;
import media.video.music.slideshow.effect.activity.PowerContScreenStatusAdActivity;
import media.video.music.slideshow.effect.activity.PowerSettingActivity;
import media.video.music.slideshow.effect.ads.AdMySelfControl;
import media.video.music.slideshow.effect.ads.AdsInitUtil;
import media.video.music.slideshow.effect.bean.AdAppInfo;
import media.video.music.slideshow.effect.bean.PowerAdResponse;
import media.video.music.slideshow.effect.service.BadgesService;

import org.dradelor.videoeditor.database.ConfigServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The background jobs: the boot broadcast starts the badge service, which asks the badge server
 * (the material server stand-in) and sets the badge task; the task marks the app icon when the server
 * says so; screen-off while charging opens the charging screen unless its setting is off; an
 * install of the app's own advertised app is taken off its list and unlocks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MaterialServer server;

    /**
     * badgeStatus becomes the server's badge_status; the interval of 6 is expected back as six
     * hours in milliseconds.
     */
    private void startServer(int badgeStatus) throws Exception {
        File folder = Files.createTempDirectory("badge").toFile();
        FileWriter writer = new FileWriter(new File(folder, "app.properties"));
        writer.write("badge_status=" + badgeStatus + "\nbadge_interval_time=6\n");
        writer.close();
        server = new MaterialServer(folder, 0);
        server.start();
        System.setProperty(ConfigServer.SERVER_PROPERTY, server.getUrl());
    }

    @After
    public void stopServer() {
        // The property is cleared first and the server stopped only if one was started, as some
        // tests start none.
        System.clearProperty(ConfigServer.SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Checks every 50 ms until the condition holds or ten seconds pass; the final call
        // asserts, so a timeout fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    @Test
    public void bootStartsTheBadgeServiceWhichAsksTheServerAndSetsTheTask() throws Exception {
        startServer(0);
        // The boot broadcast is only delivered when the main looper idles.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BadgesService.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_BOOT_COMPLETED, started.getAction());

        // startCommand sets the task timestamp before returning, but the interval arrives from the
        // server later, hence waitFor; 6 × 60 × 60 × 1000 is 21,600,000 ms.
        Robolectric.buildService(BadgesService.class, started).create().startCommand(0, 1);
        assertTrue(AppSettings.getBadgeTaskTimestamp(app) > 0);
        waitFor(() -> AppSettings.getBadgeFirstInterval(app) == 6 * 60 * 60 * 1000L);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        boolean taskSet = false;
        // Looks through every scheduled alarm for one whose PendingIntent targets
        // BadgesTaskReceiver.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            taskSet |= fired.getComponent().getClassName().equals(BadgesTaskReceiver.class.getName());
        }
        assertTrue(taskSet);
    }

    @Test
    public void badgeTaskMarksTheIconWhenTheServerSaysSo() throws Exception {
        startServer(1);
        // The timestamp and the first-check flag are preset before onReceive, as the boot path
        // would have left them.
        AppSettings.setBadgeTaskTimestamp(app, System.currentTimeMillis());
        AppSettings.setBadgeFirstCheck(app, false);

        new BadgesTaskReceiver().onReceive(app, new Intent());
        waitFor(() -> AppSettings.isBadgeShown(app));
        // With badge_status 1 the icon is marked, and the repeat interval is again the file's six
        // hours.
        assertEquals(6 * 60 * 60 * 1000L, AppSettings.getBadgeRepeatInterval(app));
    }

    @Test
    public void screenOffWhileChargingOpensTheChargingScreenUnlessTurnedOff() {
        AppSettings.setFastChargeOn(app, true);
        // Sent sticky so a receiver registered later still gets the charging status and level 57.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57));
        // The service is created but not started, which the test relies on for its screen-off
        // handling; it is destroyed at the end.
        ServiceController<BadgesService> service = Robolectric.buildService(BadgesService.class).create();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent charging = shadowOf(app).getNextStartedActivity();
        assertEquals(PowerContScreenStatusAdActivity.class.getName(), charging.getComponent().getClassName());
        // The level from the sticky broadcast reaches the charging screen as the "current" extra.
        assertEquals(57, charging.getIntExtra("current", 0));
        PowerContScreenStatusAdActivity screen = Robolectric.buildActivity(PowerContScreenStatusAdActivity.class, charging).setup().get();
        // A later battery broadcast with level 58 must update the open screen's text to "58%".
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 58));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("58%", ((TextView) screen.findViewById(R.id.tv_pcsse_battery)).getText().toString());

        screen.findViewById(R.id.iv_pcssa_setting).performClick();
        Intent setting = shadowOf(screen).getNextStartedActivity();
        PowerSettingActivity settings = Robolectric.buildActivity(PowerSettingActivity.class, setting).setup().get();
        // This click is what the test relies on to turn the charging screen off, since the next
        // screen-off must start nothing.
        settings.findViewById(R.id.bt_setting_hardware_acceleration).performClick();
        // Cleared so only an activity started by the second screen-off could be seen.
        shadowOf(app).clearNextStartedActivities();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        service.destroy();
    }

    @Test
    public void theStartStoresTheServersChargingVideoWhichTheChargingScreenShowsAndOpens() throws Exception {
        // The stubs/materials folder holds the charging video this test expects.
        server = new MaterialServer(new File("stubs/materials"), 0);
        server.start();
        System.setProperty(ConfigServer.SERVER_PROPERTY, server.getUrl());
        // The static is_ads_init flag is cleared before MainActivity starts, as the test needs the
        // start's ad setup to run.
        AdsInitUtil.is_ads_init = false;
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> {
            // The main looper is idled inside the condition so main-thread posts can finish
            // between checks.
            shadowOf(Looper.getMainLooper()).idle();
            return !AppSettings.getPowerAdInfo(app).isEmpty();
        });
        String video = server.getUrl() + "/res/locker/701_Charging_Tips/video.mp4";
        PowerAdResponse stored = new Gson().fromJson(AppSettings.getPowerAdInfo(app), PowerAdResponse.class);
        assertEquals(video, stored.getVideolist().get(0).getSource_url());

        // Built without an Intent, the screen reads only the stored power ad info; the card must
        // show that video's title and open it in DiscoverActivity.
        PowerContScreenStatusAdActivity screen = Robolectric.buildActivity(PowerContScreenStatusAdActivity.class).setup().get();
        View card = screen.findViewById(R.id.la_power_ad_la);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Charging Tips", ((TextView) screen.findViewById(R.id.tv_power_context_title)).getText().toString());
        card.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(DiscoverActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(video, opened.getStringExtra("url"));
    }

    @Test
    public void installOfTheAppsOwnAdIsTakenOffItsListAndUnlocksNothing() {
        // Only package_name is set, which is all the install receiver is expected to match on.
        AdAppInfo game = new Gson().fromJson("{\"package_name\":\"com.example.game\"}", AdAppInfo.class);
        VideoEditorApplication.getInstance().homeAdApps.add(game);
        AdMySelfControl.getInstace().setHoemClickPackageName("com.example.game");

        AppInstallReceiver receiver = new AppInstallReceiver();
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        // An install of an unrelated package leaves the list untouched.
        assertEquals(1, VideoEditorApplication.getInstance().homeAdApps.size());

        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        assertTrue(VideoEditorApplication.getInstance().homeAdApps.isEmpty());
        boolean announced = false;
        // Searches every broadcast sent for the install announcement that carries this package.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            announced |= "com.myself.ad.ACTION_INSTALL".equals(sent.getAction())
                    && "com.example.game".equals(sent.getStringExtra("packageName"));
        }
        assertTrue(announced);
        // The install must set neither the pro unlock nor the ad_reward preference.
        assertFalse(AppSettings.isProUnlocked(app));
        assertFalse(app.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE).getBoolean("ad_reward", false));
    }
}
