/*
 * Runs the editor and each of its side screens as separate activities, passing the editor's Intent
 * to the screen and the screen's result back to the editor as Android would. The editor is paused
 * and stopped while a screen runs, then restarted, given the result and resumed, with the main
 * looper idled after each step. Both Intents go through EditorActivityTest.parcelled, so the side
 * screen works on its own copy of the project. Private fields are read by reflection to check that
 * the editor's own project, its preview and its clip strip all show a change. The tests cover clip
 * reordering and deletion, adding a blank coloured clip, the settings screen's mode and
 * background, and the full-screen preview playing.
 */
package media.video.music.slideshow.effect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import hl.productor.engine.VideoPlayer;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.paintviews.ColorPickerSeekBar;
import media.video.music.slideshow.effect.tool.MSeekbarNew;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The editor's side screens, opened from the editor with the Intents it sends and handing their
 * results back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorSideScreensTest {

    /**
     * Walks the class chain from the object's own class upward, returning the first field declared
     * with this name; NoSuchFieldException is thrown only when no class in the chain has it.
     */
    private static Object field(Object target, String name) throws Exception {
        Class<?> c = target.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static void idle() {
        // Runs main-looper work due within the next 100 ms, such as posted layout and preview
        // updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    private static String names(MediaDatabase db) {
        StringBuilder b = new StringBuilder();
        for (MediaClip clip : db.getClipArray()) {
            b.append(new File(clip.path).getName().charAt(0));
        }
        return b.toString();
    }

    /** The editor steps back behind the screen it sent the Intent to, as it does on a phone. */
    private static <T extends Activity> T start(ActivityController<EditorActivity> editor, Class<T> type, Intent intent) {
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Pause then stop, the order a phone uses when another screen covers the editor.
        editor.pause().stop();
        // Window focus is given because some screens only finish their setup once focused.
        T activity = Robolectric.buildActivity(type, EditorActivityTest.parcelled(intent)).setup().windowFocusChanged(true).get();
        idle();
        return activity;
    }

    /**
     * The screen's result goes back to the editor as the answer to the Intent it sent. Both Intents
     * cross as between processes, so the screen edits a copy of the editor's project.
     */
    private static void handBack(ActivityController<EditorActivity> editor, Intent sent, Activity screen) {
        // A screen that has not finished has no result to hand back yet.
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        // Restart, result, then resume: the order in which a phone delivers a result to the
        // waiting screen.
        editor.restart();
        shadowOf(editor.get()).receiveResult(sent, shadowOf(screen).getResultCode(),
                result == null ? null : EditorActivityTest.parcelled(result));
        editor.resume().windowFocusChanged(true);
        idle();
    }

    /** The project the editor's preview plays. */
    private static MediaDatabase previewed(EditorActivity editor) throws Exception {
        // The preview holds its own project reference, so it is read separately from the editor's.
        return (MediaDatabase) field(field(editor, "previewController"), "mediaDatabase");
    }

    @Test
    public void clipEditMovesTheSecondClipFirstAndDeletesOneAndTheEditorShowsTheNewOrder() throws Exception {
        Intent picked = EditorActivityTest.pickerIntent();
        MediaDatabase three = (MediaDatabase) picked.getSerializableExtra("serializableImgData");
        // Adds c to the project the picker hands over, making a, b and c before the editor starts.
        assertEquals(0, three.addClip(EditorActivityTest.png("c.png")));
        ActivityController<EditorActivity> controller = EditorActivityTest.start(picked);
        EditorActivity editor = controller.get();

        ((AdapterView<?>) editor.findViewById(R.id.ln_editor_advance)).performItemClick(null, 0, 0);
        Intent sent = shadowOf(editor).getNextStartedActivity();
        EditorClipActivity clipEdit = start(controller, EditorClipActivity.class, sent);

        GridView grid = (GridView) clipEdit.findViewById(R.id.clipgridview);
        View first = grid.getChildAt(0);
        View second = grid.getChildAt(1);
        touch(grid, MotionEvent.ACTION_DOWN, second.getLeft() + 5, second.getBottom() - 20);
        // Long-press past the timeout, drag from the second cell onto the first, then release,
        // making the order b, a, c.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        touch(grid, MotionEvent.ACTION_MOVE, first.getLeft() + 5, first.getBottom() - 20);
        touch(grid, MotionEvent.ACTION_UP, first.getLeft() + 5, first.getBottom() - 20);
        idle();
        // After the drag, c sits in the cell at position 2, so deleting it leaves b and a.
        grid.getChildAt(2).findViewById(R.id.clip_del).performClick();
        shadowOf(clipEdit).clickMenuItem(R.id.action_next_tick);
        handBack(controller, sent, clipEdit);

        MediaDatabase project = (MediaDatabase) field(editor, "mediaDatabase");
        // The editor's project, its preview's and the clip strip's are each checked, since the
        // result must replace all three.
        assertEquals("ba", names(project));
        assertEquals("ba", names(previewed(editor)));
        // The clip strip under the preview draws the new project.
        MSeekbarNew strip = (MSeekbarNew) editor.findViewById(R.id.editor_seekbar);
        assertEquals("ba", names((MediaDatabase) field(strip, "mediaDatabase")));
    }

    @Test
    public void aBlankClipInAChosenColourIsAddedAsAnImageFile() throws Exception {
        // External storage is reported as mounted before the paint screen saves its picture file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<EditorActivity> controller = EditorActivityTest.start(EditorActivityTest.pickerIntent());
        EditorActivity editor = controller.get();

        // Toolbox item 10: add a clip, then the blank one.
        ((AdapterView<?>) editor.findViewById(R.id.ln_editor_advance)).performItemClick(null, 10, 10);
        ShadowDialog.getLatestDialog().findViewById(R.id.rv_add_blank_clips_editor).performClick();
        Intent sent = shadowOf(editor).getNextStartedActivity();
        PaintNewClipActivity paint = start(controller, PaintNewClipActivity.class, sent);

        // Progress 300 lies between blue and green: r 0, g 44, b 211.
        ColorPickerSeekBar colours = (ColorPickerSeekBar) paint.findViewById(R.id.cpsb_color_picker_seekbar);
        colours.setProgress(300);
        // Called directly, as the end of a drag would, so the chosen colour is applied.
        colours.onStopTrackingTouch(colours);
        shadowOf(paint).clickMenuItem(R.id.action_next_tick);
        // The save finishes after next is pressed, so the loop sleeps and idles for up to 5 s
        // until the screen closes.
        long end = System.currentTimeMillis() + 5000;
        while (!paint.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        // The colour the pad held when it was saved.
        assertEquals(Color.rgb(0, 44, 211), field(paint, "backgroundColor"));
        handBack(controller, sent, paint);

        MediaDatabase project = (MediaDatabase) field(editor, "mediaDatabase");
        // The two clips from the picker plus the blank one make three; the blank clip is last.
        assertEquals(3, project.getClipArray().size());
        MediaClip blank = project.getClip(2);
        assertTrue(blank.path.endsWith(".png"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the image bounds are decoded, enough to show the saved file is a real picture.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(blank.path, size);
        assertTrue(size.outWidth > 0 && size.outHeight > 0);
        assertEquals(3, previewed(editor).getClipArray().size());

        // The next blank clip starts from the colour chosen last.
        PaintNewClipActivity again = start(controller, PaintNewClipActivity.class, sent);
        assertEquals(300, ((ColorPickerSeekBar) again.findViewById(R.id.cpsb_color_picker_seekbar)).getProgress());
    }

    @Test
    public void settingsChangesTheModeAndTheEditorsProjectCarriesIt() throws Exception {
        ActivityController<EditorActivity> controller = EditorActivityTest.start(EditorActivityTest.pickerIntent());
        EditorActivity editor = controller.get();
        shadowOf(editor).clickMenuItem(R.id.action_settings);
        Intent sent = shadowOf(editor).getNextStartedActivity();
        EditorSettingsActivity settings = start(controller, EditorSettingsActivity.class, sent);

        // The square mode item sets the project's videoMode to 1.
        settings.findViewById(R.id.ll_settings_square_mode).performClick();
        // Back, not next, hands the settings result to the editor.
        settings.onBackPressed();
        handBack(controller, sent, settings);

        assertEquals(1, ((MediaDatabase) field(editor, "mediaDatabase")).videoMode);
        assertEquals(1, previewed(editor).videoMode);
    }

    @Test
    public void settingsChangesTheBackgroundAndTheEditorsProjectCarriesIt() throws Exception {
        ActivityController<EditorActivity> controller = EditorActivityTest.start(EditorActivityTest.pickerIntent());
        EditorActivity editor = controller.get();
        shadowOf(editor).clickMenuItem(R.id.action_settings);
        Intent sent = shadowOf(editor).getNextStartedActivity();
        EditorSettingsActivity settings = start(controller, EditorSettingsActivity.class, sent);

        // The grid's second colour (type 5).
        GridView colours = (GridView) settings.findViewById(R.id.gv_bg_color_select);
        // Clicking the second cell of the colour grid sets background_color on the project.
        colours.performItemClick(colours.getChildAt(1), 1, 1);
        settings.onBackPressed();
        handBack(controller, sent, settings);

        assertEquals(5, ((MediaDatabase) field(editor, "mediaDatabase")).background_color);
    }

    @Test
    public void thePreviewOpensAndPlays() throws Exception {
        ActivityController<EditorActivity> controller = EditorActivityTest.start(EditorActivityTest.pickerIntent());
        EditorActivity editor = controller.get();
        editor.findViewById(R.id.bt_video_fullscreen).performClick();
        Intent sent = shadowOf(editor).getNextStartedActivity();
        EditorPreviewActivity preview = start(controller, EditorPreviewActivity.class, sent);
        // A full second of idling lets the preview's setup and any automatic start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        VideoPlayer player = (VideoPlayer) field(preview, "glPlayer");
        assertNotNull(player);
        // No GL surface exists in the test, so the renderer callbacks are called by hand with null
        // GL objects and a 320x240 size.
        player.getRenderer().onSurfaceCreated(null, null);
        player.getRenderer().onSurfaceChanged(null, 320, 240);
        // Play is pressed only if playback has not already started, so the press never toggles it
        // off.
        if (!player.isPlaying()) {
            preview.findViewById(R.id.bt_video_play).performClick();
        }
        player.getRenderer().onDrawFrame(null);
        // Real time passes between the two frames so the second frame can advance the render time.
        Thread.sleep(100);
        player.getRenderer().onDrawFrame(null);
        assertTrue(player.isPlaying());
        // More than 0.05 s of render time shows frames advanced, not just that the player was
        // flagged as playing.
        assertTrue(player.getRenderTime() > 0.05f);
    }
}
