/*
 * Drives the app's start under Robolectric: launch() sends the launcher Intent through the splash
 * into MainActivity, and homeGrid and homeItems read the cells on the home pager's first page,
 * which the tests then click. Each test checks one start path: the home labels and the Intent each
 * cell sends, the first-run logo and guide, the shortcut answer, double back to exit, the
 * login-rewards reminder, the update offer from a local config server and the ad-free purchase
 * check. The tests share static state in the app and the JVM: MainActivity.homeFragment,
 * VideoEditorApplication.isAdFree, the billing helper, a system property and the security manager.
 * Each test puts back whatever it changes, either before it launches or in a finally block.
 */
package media.video.music.slideshow.effect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norverex.app.SplashAdActivity;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.dradelor.videoeditor.database.ConfigServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import materialserver.MaterialServer;
import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;

/** The start: launcher splash, home screen and its items, first-run guide, shortcut and exit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the launcher activity as the home screen does and follows it to MainActivity. */
    static MainActivity launch() {
        // A phone with its shared storage mounted, starting the app in a new process (the app
        // keeps its home page in a static field).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clearing it makes every launch build a fresh home page rather than reuse one left by an
        // earlier launch, which matters because the ad-free test launches twice.
        MainActivity.homeFragment = null;
        // The Intent has the same shape as a launcher's: MAIN with the LAUNCHER category and an
        // explicit component made of the package and the splash class.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("media.video.music.slideshow.effect", SplashAdActivity.class.getName());
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class, launcher).setup().get();
        // Runs 5 s of virtual time on the main looper so that delayed work the splash posts,
        // including its start of the next screen, has run; if nothing had started by then, next
        // would be null and the following line would throw.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // MainActivity is built from the exact Intent the splash sent, so any extras the splash
        // put on it reach the home screen as they would on a device.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Window focus is signalled by hand because setup() does not do it. The 2 s idle that
        // follows runs what the screen posts on setup and on gaining focus.
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        return controller.get();
    }

    /**
     * The grid lives in the first child page of the vp_home_center pager, so it can only be read
     * after launch() has laid that page out.
     */
    static ViewGroup homeGrid(MainActivity main) {
        ViewPager homePager = (ViewPager) main.findViewById(R.id.vp_home_center);
        return (ViewGroup) homePager.getChildAt(0).findViewById(R.id.home_gridlayout);
    }

    /**
     * Collects labels in grid order from each cell's grid_tv, including cells whose action item is
     * hidden, unlike the printout in StartApp.
     */
    static List<String> homeItems(MainActivity main) {
        List<String> items = new ArrayList<String>();
        ViewGroup grid = homeGrid(main);
        for (int i = 0; i < grid.getChildCount(); i++) {
            items.add(((TextView) grid.getChildAt(i).findViewById(R.id.grid_tv)).getText().toString());
        }
        return items;
    }

    @Test
    public void launcherReachesTheHomeScreen() {
        MainActivity main = launch();
        List<String> items = homeItems(main);
        assertEquals("Video edit", items.get(0));
        assertEquals("Photo slideshow", items.get(1));
        assertEquals("Camera", items.get(2));
        assertEquals("My Studio", items.get(3));
    }

    @Test
    public void homeItemsStartTheirScreensWithTheirExtras() {
        MainActivity main = launch();
        shadowOf(main).getNextStartedActivity(); // the first-run logo
        ViewGroup grid = homeGrid(main);

        // Every click is followed by a call to getNextStartedActivity, which takes that Intent off
        // the queue, so each check sees only what its own click sent. Cell 0 is video edit.
        grid.getChildAt(0).findViewById(R.id.ll_action_item).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditorChooseActivityTab.class.getName(), edit.getComponent().getClassName());
        assertEquals("input", edit.getStringExtra("type"));
        assertEquals("image/video", edit.getStringExtra("load_type"));
        assertEquals("editor_video", edit.getStringExtra("editortype"));

        // Cell 1 opens the same chooser, but loads images only and uses the photo editor type.
        grid.getChildAt(1).findViewById(R.id.ll_action_item).performClick();
        Intent slideshow = shadowOf(main).getNextStartedActivity();
        assertEquals(EditorChooseActivityTab.class.getName(), slideshow.getComponent().getClassName());
        assertEquals("image", slideshow.getStringExtra("load_type"));
        assertEquals("editor_photo", slideshow.getStringExtra("editortype"));

        // Cell 3 opens My Studio. Cell 2, the camera, is checked last because it goes through the
        // permission steps.
        grid.getChildAt(3).findViewById(R.id.ll_action_item).performClick();
        assertEquals(MyStudioActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Without the camera permission the camera item asks for it; granted, it opens the camera
        // when the phone has one, and says so when it has none.
        grid.getChildAt(2).findViewById(R.id.ll_action_item).performClick();
        assertEquals(android.Manifest.permission.CAMERA,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Drops any start still queued, so the null check below is about the permission result
        // alone.
        shadowOf(main).getNextStartedActivity();
        // Robolectric does not answer permission requests, so the grant is delivered by hand:
        // request code 1 with result 0, which is PERMISSION_GRANTED. No camera is registered yet,
        // so nothing starts and the no-camera toast shows.
        main.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.CAMERA}, new int[]{0});
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.camera_util_no_camera_tip), ((TextView) ShadowToast.getLatestToast()
                .getView().findViewById(R.id.tv_toast_content)).getText().toString());
        // Registering a back-facing camera with ShadowCamera makes the phone report one, so the
        // same grant now starts CameraActivity.
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        main.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.CAMERA}, new int[]{0});
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());

        main.findViewById(R.id.action_item_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The help item in the toolbar leads to BuyVipActivity.
        main.findViewById(R.id.action_item_help_new).performClick();
        assertEquals(BuyVipActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstStartShowsTheGuideOnce() {
        MainActivity main = launch();
        // On a first start MainActivity starts LogoActivity. Running that screen for 2 s makes it
        // start FuncGuideActivity, and after that AppSettings no longer asks for the guide.
        Intent logo = shadowOf(main).getNextStartedActivity();
        assertEquals(LogoActivity.class.getName(), logo.getComponent().getClassName());
        LogoActivity logoActivity = Robolectric.buildActivity(LogoActivity.class, logo).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(FuncGuideActivity.class.getName(),
                shadowOf(logoActivity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppSettings.shouldShowFuncGuide(main));

        // A second MainActivity, built without the launcher Intent and with the same stored
        // settings, must start either nothing or something other than LogoActivity; this is how
        // "once" is checked.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent started = shadowOf(second).getNextStartedActivity();
        assertTrue(started == null || !LogoActivity.class.getName().equals(started.getComponent().getClassName()));
    }

    @Test
    public void shortcutRequestIsAnsweredWithTheLauncherIntent() {
        // ACTION_CREATE_SHORTCUT is answered with RESULT_OK and an Intent that carries the app
        // name, an icon resource and a launcher Intent for the splash. Any other action, such as
        // VIEW below, gets RESULT_CANCELED.
        Intent request = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        CreateShortcutActivity activity = Robolectric.buildActivity(CreateShortcutActivity.class, request).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(activity.getString(R.string.app_name), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertNotNull(result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
        Intent target = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SplashAdActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, target.getAction());
        assertTrue(target.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(activity.isFinishing());

        CreateShortcutActivity other = Robolectric.buildActivity(CreateShortcutActivity.class,
                new Intent(Intent.ACTION_VIEW)).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    /**
     * SecurityManager is deprecated for removal in current JDKs; the annotation silences only that
     * warning.
     */
    @SuppressWarnings("removal")
    @Test
    public void backTwiceLeavesTheApp() {
        // The stored ad config puts the exit ad first; the ad stand-ins load none, so the toast
        // path runs.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, 0).edit()
                .putString("shuffle_ad_info", "{\"exitappChooseStatus\":1}").commit();
        MainActivity main = launch();
        // The first back press only shows the exit toast; the second one reaches System.exit.
        main.onBackPressed();
        TextView toastText = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content);
        assertEquals(main.getString(R.string.app_exit_toast_tips), toastText.getText().toString());

        // The test must not let System.exit end the JVM, so this manager records the status and
        // throws instead. Its empty checkPermission lets every other check pass.
        SecurityManager previous = System.getSecurityManager();
        // -1 marks that exit was never reached; checkExit overwrites it with the status it is
        // given.
        final int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            main.onBackPressed();
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally so that later tests do not run under this manager.
            System.setSecurityManager(previous);
        }
        // 0 proves exit was called with status 0, not just that something threw.
        assertEquals(0, exitStatus[0]);
    }

    @Test
    public void loginRewardsReminderOnlyWhileTodaysLoginIsMissing() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.app.NotificationManager notifications =
                (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Stores day 1 with today's date as the last login, in the same yyyy-MM-dd form as the
        // older date set below. With that, BusinessTaskManager posts no notification.
        media.video.music.slideshow.effect.tool.SettingsUtil.setLoginRewardsDay(app, 1);
        media.video.music.slideshow.effect.tool.SettingsUtil.setLoginRewardsDate(app,
                media.video.music.slideshow.effect.util.TimeUtil.formatCurrentTime("yyyy-MM-dd"));
        new media.video.music.slideshow.effect.receiver.BusinessTaskManager().execute(app, new Intent());
        assertEquals(0, shadowOf(notifications).size());

        // With a past login date it posts one reminder, and its content intent opens MainActivity
        // with the continuous_login_rewards_push action.
        media.video.music.slideshow.effect.tool.SettingsUtil.setLoginRewardsDate(app, "2016-01-25");
        new media.video.music.slideshow.effect.receiver.BusinessTaskManager().execute(app, new Intent());
        assertEquals(1, shadowOf(notifications).size());
        // The notification's PendingIntent is unwrapped through its shadow to get the Intent it
        // was built from.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("continuous_login_rewards_push", open.getAction());
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedAtStart() throws Exception {
        // The temp folder holds the app.properties that the server serves, announcing version code
        // 2, name 2.0 and the info text that the dialog must show.
        File folder = Files.createTempDirectory("appcfg").toFile();
        FileWriter writer = new FileWriter(new File(folder, "app.properties"));
        writer.write("version_code=2\nversion_name=2.0\nversion_info=Faster export.\n");
        writer.close();
        MaterialServer server = new MaterialServer(folder, 0);
        server.start();
        // The app reads the config server address from this property, so the launch below asks the
        // local server.
        System.setProperty(ConfigServer.SERVER_PROPERTY, server.getUrl());
        try {
            MainActivity main = launch();
            android.content.SharedPreferences update = main.getSharedPreferences("update_info", 0);
            // The check finishes on another thread, so the test polls up to 200 x 25 ms = 5 s for
            // need_update to be written. It then idles the looper so the update dialog gets shown.
            for (int i = 0; i < 200 && !update.contains("need_update"); i++) {
                Thread.sleep(25);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(update.getBoolean("need_update", false));
            assertEquals(2, update.getInt("version_code", 0));
            // The download address is the server URL followed by /download/app.apk.
            assertEquals(server.getUrl() + "/download/app.apk", update.getString("app_down_url", null));
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Faster export.",
                    ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        } finally {
            // Cleared and stopped in finally so that a failed assertion does not leave later
            // launches asking this server.
            System.clearProperty(ConfigServer.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void theAdFreePurchaseIsCheckedThroughBillingAtStart() {
        try {
            // With no purchase recorded, the first launch leaves isAdFree false.
            // setPurchasedForTest then records the ad-removal product, and the second launch's
            // billing check finds it.
            launch();
            assertFalse(VideoEditorApplication.isAdFree);
            com.videomaker.editor.billing.google.BillingHelper.setPurchasedForTest("android.xvideostdio.billing.wipeoffad");
            launch();
            assertTrue(VideoEditorApplication.isAdFree);
        } finally {
            // isAdFree is static and the billing helper is a shared instance, so both are reset
            // for the tests that follow.
            VideoEditorApplication.isAdFree = false;
            com.videomaker.editor.billing.google.BillingHelper.getInstance().release();
        }
    }
}
