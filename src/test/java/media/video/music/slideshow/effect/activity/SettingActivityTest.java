package media.video.music.slideshow.effect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.tool.LanguageUtils;
import media.video.music.slideshow.effect.tool.SettingsUtil;

/** The settings screen as the home screen's settings entry opens it (ActivityLauncher.startSettingActivity). */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static void choose(int radioId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((RadioButton) dialog.findViewById(radioId)).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exportQualityIsStoredAndShown() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.ln_setting_editor).performClick());
        choose(R.id.rb_2);

        assertEquals(2, SettingsUtil.getExportQuality(activity, 0));
        assertEquals(activity.getString(R.string.export_mode_hd),
                ((TextView) activity.findViewById(R.id.tv_setting_quality_subtitle)).getText().toString());
    }

    /** The language row is offered on a device whose language is neither Chinese nor English. */
    @Test
    @Config(qualifiers = "fr-rFR")
    public void languageChoiceIsStoredAndClosesTheScreensThatListen() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View languageRow = activity.findViewById(R.id.ln_setting_language);
        assertEquals(View.VISIBLE, languageRow.getVisibility());

        assertTrue(languageRow.performClick());
        choose(R.id.rb_1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, LanguageUtils.getLanguageId(activity));
        assertEquals("en", activity.getResources().getConfiguration().locale.getLanguage());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("SETTING_LANGUAGE_BROADER", sent.get(sent.size() - 1).getAction());
        // The screen hears its own broadcast and closes, to be opened again in the new language.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wifiOnlySwitchSurvivesARestart() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SwitchButton wifi = (SwitchButton) controller.get().findViewById(R.id.bt_setting_wifi_switch);
        assertFalse(wifi.isChecked());
        wifi.performClick();
        controller.pause().stop().destroy();

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((SwitchButton) again.findViewById(R.id.bt_setting_wifi_switch)).isChecked());
        assertTrue(SettingsUtil.isWifiSwitchOn(again));
    }

    @Test
    public void helpAndTermsRowsOpenTheirScreens() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.ln_setting_help).performClick();
        assertEquals(SettingHelpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        View terms = activity.findViewById(R.id.ln_setting_terms_privacy);
        long now = android.os.SystemClock.uptimeMillis();
        terms.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        terms.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(SettingTermsPrivacyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
