/*
 * Robolectric checks of application start-up and small helpers. The application instance and its
 * work, video and material folders must exist with no code here creating them. Settings must start
 * at fresh defaults and read back what was written. StoragePaths must number an output name once
 * the file exists. DialogUtils' confirm and duration dialogs must call back only on acceptable
 * input.
 */
package media.video.music.slideshow.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.util.DialogUtils;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void applicationStartsAndCreatesTheAppFolders() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof VideoEditorApplication);
        assertEquals(RuntimeEnvironment.getApplication(), VideoEditorApplication.getInstance());
        assertTrue(new File(StoragePaths.getWorkDir()).isDirectory());
        assertTrue(new File(StoragePaths.getVideoDir(3)).isDirectory());
        assertTrue(new File(StoragePaths.getMaterialDir()).isDirectory());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), VideoEditorApplication.appPackage);
    }

    @Test
    public void settingsRoundTripAndLicenceStartsLocked() {
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        // A fresh settings store per test gives theme version 0 and first launch true, so the
        // writes below do not carry into other tests.
        assertEquals(0, AppSettings.getThemeVersion(app));
        AppSettings.setThemeVersion(app, 7);
        assertEquals(7, AppSettings.getThemeVersion(app));
        assertTrue(AppSettings.isFirstLaunch(app));
        AppSettings.setFirstLaunch(app, false);
        assertFalse(AppSettings.isFirstLaunch(app));
        assertFalse(VideoEditorApplication.isPro());
        assertFalse(VideoEditorApplication.isAdFree());
        assertFalse(AppSettings.isProUnlocked(app));
    }

    @Test
    public void outputNameGetsANumberWhenTheFileExists() throws Exception {
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        // The source's own extension is dropped for the one passed in, and with no clip.mp4 yet in
        // the getVideoDir(3) folder the bare name comes back.
        assertEquals("clip.mp4", StoragePaths.getFileName(app, ".mp4", "/sdcard/clip.mov", 0));
        // createNewFile returning true shows the name was free; with the file now present the next
        // call must add _1 before the extension.
        assertTrue(new File(StoragePaths.getVideoDir(3) + "clip.mp4").createNewFile());
        assertEquals("clip_1.mp4", StoragePaths.getFileName(app, ".mp4", "/sdcard/clip.mov", 0));
    }

    @Test
    public void confirmDialogOpensAndAnswersOk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener record the click, since captured locals
        // must be effectively final.
        final boolean[] clicked = {false};
        DialogUtils.showConfirmDialog(activity, "Title", "Delete it?", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = true;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Pressing OK must both run the listener and close the dialog.
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        assertTrue(clicked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void durationInputRefusesAnEmptyRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[][] result = {null};
        // The listener receives the chosen range as an int[] of start and end in milliseconds on
        // the view's tag; the asserts show the start field begins at 1000 ms.
        DialogUtils.showDurationInput(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result[0] = (int[]) v.getTag();
            }
        }, null, 10000, 0, 1000, 4000, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.dialog_edit_end)).setText("0.5");
        // An end of 0.5 s lies before the 1 s start, so OK leaves the listener uncalled and the
        // dialog open.
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        assertEquals(null, result[0]);
        assertTrue(dialog.isShowing());
        ((android.widget.EditText) dialog.findViewById(R.id.dialog_edit_end)).setText("3");
        // The end field is read in seconds: 3 becomes 3000 ms, and the unchanged start stays 1000
        // ms.
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        assertEquals(1000, result[0][0]);
        assertEquals(3000, result[0][1]);
    }
}
