/*
 * Robolectric tests for the settings screen. Each test launches home through StartTest, opens
 * settings by tapping the home settings entry (openSettings), and picks a value in the row's
 * dialog (choose). It then checks the stored value through SettingsUtil or LanguageUtils, the
 * screen text, or the activities started. Some tests also reuse StartTest and EditorActivityTest
 * helpers to reopen home or open the editor after a change.
 */
package media.video.music.slideshow.effect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import hl.productor.fxlib.FxConfig;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.tool.LanguageUtils;
import media.video.music.slideshow.effect.tool.SettingsUtil;

/** The settings screen, reached from the home screen's settings entry. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** Taps the home screen's settings entry and opens the screen it starts. */
    private static ActivityController<SettingActivity> openSettings(MainActivity main) {
        // Clearing first makes getNextStartedActivity return the Intent from this tap, not one
        // started earlier during launch.
        shadowOf(main).clearNextStartedActivities();
        assertTrue(main.findViewById(R.id.action_item_setting).performClick());
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        // The screen is built from the Intent the tap produced, and the controller is returned so
        // a caller can drive its lifecycle.
        return Robolectric.buildActivity(SettingActivity.class, started).setup();
    }

    private static void choose(int radioId) {
        // Uses the most recently shown dialog; it must be showing before the click and dismissed
        // after, so one choice closes it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((RadioButton) dialog.findViewById(radioId)).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exportQualityIsStoredAndShown() {
        SettingActivity activity = openSettings(StartTest.launch()).get();
        assertTrue(activity.findViewById(R.id.ln_setting_editor).performClick());
        // Option rb_2 is stored as export quality 2 (the 0 is the default passed to the getter)
        // and shows the HD subtitle.
        choose(R.id.rb_2);

        assertEquals(2, SettingsUtil.getExportQuality(activity, 0));
        assertEquals(activity.getString(R.string.export_mode_hd),
                ((TextView) activity.findViewById(R.id.tv_setting_quality_subtitle)).getText().toString());
    }

    /** The language row is offered on a device whose language is neither Chinese nor English. */
    @Test
    @Config(qualifiers = "fr-rFR")
    public void languageChoiceIsStoredAndRecreatesTheScreens() {
        // The home activity is kept so the test can check that it finishes and restarts.
        MainActivity main = StartTest.launch();
        SettingActivity activity = openSettings(main).get();
        View languageRow = activity.findViewById(R.id.ln_setting_language);
        assertEquals(View.VISIBLE, languageRow.getVisibility());

        assertTrue(languageRow.performClick());
        // Option rb_1 stores language id 1 and switches the locale to "en". Idling the looper lets
        // the posted broadcast and its receivers run.
        choose(R.id.rb_1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, LanguageUtils.getLanguageId(activity));
        assertEquals("en", activity.getResources().getConfiguration().locale.getLanguage());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, because others may have been sent before it.
        assertEquals("SETTING_LANGUAGE_BROADER", sent.get(sent.size() - 1).getAction());
        // The settings screen hears its own broadcast and closes; the home screen closes and
        // starts itself again in the new language.
        assertTrue(activity.isFinishing());
        assertTrue(main.isFinishing());
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Masking isolates CLEAR_TOP, since the Intent may carry other flags.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /** The home started again after a language change shows its own page, whose items work. */
    @Test
    @Config(qualifiers = "fr-rFR")
    public void theRestartedHomeListsItsItemsAfterALanguageChange() {
        MainActivity main = StartTest.launch();
        SettingActivity activity = openSettings(main).get();
        assertTrue(activity.findViewById(R.id.ln_setting_language).performClick());
        choose(R.id.rb_1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(main).getNextStartedActivity();
        // The new home is built from the Intent the old one started. Window focus and two seconds
        // of idle time let delayed work run before the items are read.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, home).setup();
        again.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        MainActivity restarted = again.get();

        // English labels are expected even though the device is configured for French, because
        // English was just chosen.
        assertEquals(Arrays.asList("Video edit", "Photo slideshow", "Camera", "My Studio"),
                StartTest.homeItems(restarted).subList(0, 4));
        ViewGroup grid = StartTest.homeGrid(restarted);
        shadowOf(restarted).clearNextStartedActivities();
        // The clicks go 0, 1, 3, then 2: the camera item asks for the camera permission instead of
        // starting an activity.
        grid.getChildAt(0).findViewById(R.id.ll_action_item).performClick();
        assertEquals(EditorChooseActivityTab.class.getName(),
                shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
        grid.getChildAt(1).findViewById(R.id.ll_action_item).performClick();
        assertEquals("editor_photo", shadowOf(restarted).getNextStartedActivity().getStringExtra("editortype"));
        grid.getChildAt(3).findViewById(R.id.ll_action_item).performClick();
        assertEquals(MyStudioActivity.class.getName(),
                shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
        grid.getChildAt(2).findViewById(R.id.ll_action_item).performClick();
        assertEquals(android.Manifest.permission.CAMERA,
                shadowOf(restarted).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void wifiOnlySwitchSurvivesARestart() {
        MainActivity main = StartTest.launch();
        ActivityController<SettingActivity> controller = openSettings(main);
        SwitchButton wifi = (SwitchButton) controller.get().findViewById(R.id.bt_setting_wifi_switch);
        // The switch starts off and one click turns it on. Destroying the screen before reopening
        // means the checked state must come from storage.
        assertFalse(wifi.isChecked());
        wifi.performClick();
        controller.pause().stop().destroy();

        SettingActivity again = openSettings(main).get();
        assertTrue(((SwitchButton) again.findViewById(R.id.bt_setting_wifi_switch)).isChecked());
        assertTrue(SettingsUtil.isWifiSwitchOn(again));
    }

    @Test
    public void videoBackgroundChoiceIsGivenToNewProjectsAfterARestart() throws Exception {
        SettingActivity activity = openSettings(StartTest.launch()).get();
        assertTrue(activity.findViewById(R.id.ln_setting_video_background).performClick());
        // Option rb_0 leads to background_color 1 in a new project's MediaDatabase.
        choose(R.id.rb_0);

        // The next start: a new process holds the engine's defaults, then the application starts.
        FxConfig.retryCount = 3;
        ((VideoEditorApplication) RuntimeEnvironment.getApplication()).onCreate();
        // The editor is opened the way EditorActivityTest does it, and its mediaDatabase field is
        // read by name.
        EditorActivity editor = EditorActivityTest.open(EditorActivityTest.pickerIntent());
        assertEquals(1, ((MediaDatabase) EditorActivityTest.field(editor, "mediaDatabase")).background_color);
    }

    @Test
    public void videoBackgroundListsBlurAndPreselectsItByDefault() {
        SettingActivity activity = openSettings(StartTest.launch()).get();
        assertTrue(activity.findViewById(R.id.ln_setting_video_background).performClick());

        // With nothing chosen yet, rb_2 is the blur option and is preselected.
        RadioButton blur = (RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rb_2);
        assertTrue(blur.isShown());
        assertTrue(blur.isChecked());
        assertEquals(activity.getString(R.string.setting_video_background_gause), blur.getText().toString());
    }

    @Test
    public void helpAndTermsRowsOpenTheirScreens() {
        SettingActivity activity = openSettings(StartTest.launch()).get();
        activity.findViewById(R.id.ln_setting_help).performClick();
        assertEquals(SettingHelpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        View terms = activity.findViewById(R.id.ln_setting_terms_privacy);
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at point (1,1) with the same timestamp reach the row through its touch
        // handling instead of a direct click call.
        terms.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        terms.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(SettingTermsPrivacyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A build whose manifest names no channel still opens the screen. */
    @Test
    public void theScreenOpensWithoutAChannelInTheManifest() throws Exception {
        MainActivity main = StartTest.launch();
        // Removes the channel key from the package meta-data that Robolectric serves, before the
        // settings screen is opened.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName())
                .applicationInfo.metaData.remove("UMENG_CHANNEL");
        SettingActivity activity = openSettings(main).get();
        assertTrue(activity.findViewById(R.id.ln_setting_help).isShown());
    }
}
