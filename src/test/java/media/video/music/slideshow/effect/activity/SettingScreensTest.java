/*
 * Opens the setting sub-screens directly and checks their effects. Help and terms load bundled
 * HTML assets into a web view, and the language list stores and announces a choice. The save path
 * list needs the unlock for its second entry, and the buy screen only opens the store. loadedPage
 * runs posted work, reads the web view's last URL, and checks that the asset opens and contains a
 * body tag.
 */
package media.video.music.slideshow.effect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.tool.LanguageUtils;
import media.video.music.slideshow.effect.tool.SettingsUtil;

/**
 * Each test builds its activities fresh, with stored settings at their defaults, e.g. language id
 * 0 and save path index 0.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    /** The page the activity's web view loaded, after its posted load ran; the asset must exist. */
    private static String loadedPage(android.app.Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the last URL the web view's shadow recorded, after the idle above ran the posted
        // load.
        String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
        String prefix = "file:///android_asset/";
        assertTrue(url, url.startsWith(prefix));
        InputStream in = activity.getAssets().open(url.substring(prefix.length()));
        byte[] page = new byte[4096];
        // A single read of at most 4096 bytes; the "<body>" tag must fall within what this one
        // read returned.
        int n = in.read(page);
        in.close();
        assertTrue(new String(page, 0, n, "UTF-8").contains("<body>"));
        return url;
    }

    @Test
    public void helpAndTermsOpenTheirPages() throws Exception {
        SettingHelpActivity help = Robolectric.buildActivity(SettingHelpActivity.class).setup().get();
        // On the default en-US locale the help page chosen is the en-US one.
        assertEquals("file:///android_asset/help/setting_help_en-US.html", loadedPage(help));

        SettingTermsPrivacyActivity terms = Robolectric.buildActivity(SettingTermsPrivacyActivity.class).setup().get();
        assertEquals("file:///android_asset/help/setting_terms_privacy.html", loadedPage(terms));
    }

    @Test
    public void languageChoiceIsStoredAndAnnounced() {
        SettingLanguageActivity activity = Robolectric.buildActivity(SettingLanguageActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.st_editor_listview);
        assertEquals(0, LanguageUtils.getLanguageId(activity));

        // Tapping position 1 is expected to store language id 1.
        list.performItemClick(null, 1, 1);

        assertEquals(1, LanguageUtils.getLanguageId(activity));
        assertTrue(LanguageUtils.isLanguageFlagSet(activity));
        assertEquals("en", activity.getResources().getConfiguration().locale.getLanguage());
        assertTrue(activity.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("SETTING_LANGUAGE_BROADER", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void savePathSecondStorageNeedsTheUnlock() {
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        SettingPathActivity locked = Robolectric.buildActivity(SettingPathActivity.class).setup().get();
        ListView list = (ListView) locked.findViewById(R.id.st_path_listview);
        // Two save locations are offered.
        assertEquals(2, list.getAdapter().getCount());
        // Without the unlock the second row is greyed out and a tap stores nothing.
        list.performItemClick(null, 1, 1);
        // The default passed is 0, so still reading 0 means the tap stored nothing.
        assertEquals(0, SettingsUtil.getSavePathIndex(app, 0));

        app.unlockPro(0);
        // A fresh screen is opened after the unlock, since the locked one built its rows before
        // it.
        SettingPathActivity unlocked = Robolectric.buildActivity(SettingPathActivity.class).setup().get();
        ListView list2 = (ListView) unlocked.findViewById(R.id.st_path_listview);
        list2.performItemClick(null, 1, 1);
        assertEquals(1, SettingsUtil.getSavePathIndex(app, 0));
    }

    @Test
    public void buyingProOpensTheStoreAndLeavesTheAppUnpaid() {
        BuyVipActivity activity = Robolectric.buildActivity(BuyVipActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.tv_vip_buy).performClick());

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link carries the package name with ".pro" appended.
        assertTrue(store.getDataString(), store.getDataString().contains(activity.getPackageName() + ".pro"));
        // Opening the store leaves all three paid flags false.
        assertFalse(VideoEditorApplication.isPro());
        assertFalse(AppSettings.isProPurchased(activity));
        assertFalse(VideoEditorApplication.unlocked);
    }
}
