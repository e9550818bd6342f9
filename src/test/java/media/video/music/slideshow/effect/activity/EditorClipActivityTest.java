/*
 * Drives the clip board screen on its own under Robolectric, giving it the Intent the editor sends
 * and reading the project it returns. Projects are built from small real PNG files in a temporary
 * folder, and clips are told apart by the first letter of each file name. Tests reorder the board
 * with long-press drags, delete cells, rotate pictures, set durations, trim and speed up a video,
 * and add a blank clip through the paint screen's result. The editor expects the
 * RESULT_EDITOR_CLIP code after next, nothing after back, and a newly started editor when the
 * screen was opened from the share screen.
 */
package media.video.music.slideshow.effect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import media.video.music.slideshow.effect.R;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorClipActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MediaDatabase project(String... names) throws Exception {
        // Project rooted in the temporary folder, named "p".
        MediaDatabase db = new MediaDatabase(folder.getRoot().getPath(), "p");
        for (String name : names) {
            File picture = folder.newFile(name);
            // Each picture is a real 32x32 PNG, so a decode of the clip's file succeeds.
            ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", picture);
            // The test expects 0 from addClip for each picture added as an "image" clip.
            assertEquals(0, db.addClip(picture.getPath(), "image", true));
        }
        return db;
    }

    /** The Intent the editor's clip-edit item sends (request 10). */
    private EditorClipActivity open(MediaDatabase db, int clipIndex) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorClipActivity.class);
        Bundle bundle = new Bundle();
        // The project travels as a serializable in a Bundle merged into the Intent, beside the
        // render time, the clip to start on and a 320x240 preview size.
        bundle.putSerializable("serializableImgData", db);
        intent.putExtra("editorRenderTime", 0f);
        intent.putExtra("editorClipIndex", clipIndex);
        intent.putExtra("glWidthEditor", 320);
        intent.putExtra("glHeightEditor", 240);
        intent.putExtra("load_type", "image/video");
        intent.putExtra("startType", "tab_pro_edit");
        intent.putExtras(bundle);
        EditorClipActivity activity = Robolectric.buildActivity(EditorClipActivity.class, intent).setup().get();
        // Runs work the screen posted during setup, such as laying out the board, before the test
        // reads its cells.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // One-pointer event whose down and event time are the same moment; it is recycled once the
        // view has handled it.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    private static String names(MediaDatabase db) {
        StringBuilder b = new StringBuilder();
        for (MediaClip clip : db.getClipArray()) {
            // Only the first letter of each file name is kept, e.g. a.png, b.png, c.png give
            // "abc", so file names in a project must start with different letters.
            b.append(new File(clip.path).getName().charAt(0));
        }
        return b.toString();
    }

    private static MediaDatabase handedBack(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        // After next the screen finishes with the custom RESULT_EDITOR_CLIP code, not RESULT_OK.
        assertEquals(EditorClipActivity.RESULT_EDITOR_CLIP, shadow.getResultCode());
        return (MediaDatabase) shadow.getResultIntent().getSerializableExtra("serializableImgData");
    }

    @Test
    public void theSecondClipDraggedFirstAndOneDeletedGoBackToTheEditor() throws Exception {
        EditorClipActivity activity = open(project("a.png", "b.png", "c.png"), 0);
        GridView grid = (GridView) activity.findViewById(R.id.clipgridview);
        // Three clips and the add cell.
        assertEquals(4, grid.getCount());

        View first = grid.getChildAt(0);
        View second = grid.getChildAt(1);
        // Pressing near the lower left of the second cell, then holding past the long-press
        // timeout with 200 ms to spare, starts the drag.
        touch(grid, MotionEvent.ACTION_DOWN, second.getLeft() + 5, second.getBottom() - 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        // Moving onto the first cell and releasing there swaps the order to b, a, c.
        touch(grid, MotionEvent.ACTION_MOVE, first.getLeft() + 5, first.getBottom() - 20);
        touch(grid, MotionEvent.ACTION_UP, first.getLeft() + 5, first.getBottom() - 20);
        shadowOf(Looper.getMainLooper()).idle();

        // After the drag, the cell at position 2 holds c, so this delete leaves b and a.
        grid.getChildAt(2).findViewById(R.id.clip_del).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.action_next_tick);

        MediaDatabase result = handedBack(activity);
        assertEquals("ba", names(result));
        // Indices are renumbered to the new order rather than kept from the original clips.
        assertEquals(0, result.getClip(0).index);
        assertEquals(1, result.getClip(1).index);
    }

    @Test
    public void backLeavesTheEditorsProjectAsItWas() throws Exception {
        EditorClipActivity activity = open(project("a.png", "b.png"), 0);
        ((GridView) activity.findViewById(R.id.clipgridview)).getChildAt(1).findViewById(R.id.clip_del).performClick();
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Back discards the deletion: RESULT_CANCELED and no result Intent, so the editor keeps
        // its own project.
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void openedAfterTheShareScreenRanOutOfSpaceItHandsTheProjectToANewEditor() throws Exception {
        // ShareActivity's low-space button: no result is waited for, and the share screen closes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorClipActivity.class);
        intent.putExtra("serializableImgData", project("a.png", "b.png"));
        // Here the render time is passed as a double and no preview size is given.
        intent.putExtra("editorRenderTime", 0.0d);
        intent.putExtra("editorClipIndex", 0);
        intent.putExtra("load_type", "image/video");
        // This flag makes back start a new editor with the edited project instead of returning a
        // result.
        intent.putExtra("isShareActivityto", true);
        EditorClipActivity activity = Robolectric.buildActivity(EditorClipActivity.class, intent).setup().get();
        ((GridView) activity.findViewById(R.id.clipgridview)).getChildAt(1).findViewById(R.id.clip_del).performClick();
        activity.onBackPressed();

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals("media.video.music.slideshow.effect.activity.EditorActivity", editor.getComponent().getClassName());
        assertEquals("image/video", editor.getStringExtra("load_type"));
        // b was deleted, so the new editor receives only a.
        assertEquals("a", names((MediaDatabase) editor.getSerializableExtra("serializableImgData")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPictureIsRotatedAndGivenADuration() throws Exception {
        // Opened on clip 1, so the rotate and duration tools act on b.
        EditorClipActivity activity = open(project("a.png", "b.png"), 1);
        activity.findViewById(R.id.bt_clip_rotate).performClick();
        // Two presses give 180 degrees, 90 per press.
        activity.findViewById(R.id.bt_clip_rotate).performClick();
        ((SeekBar) activity.findViewById(R.id.sb_clip_duration)).setProgress(24);
        shadowOf(activity).clickMenuItem(R.id.action_next_tick);

        MediaDatabase result = handedBack(activity);
        MediaClip edited = result.getClip(1);
        assertEquals(180, edited.video_rotate);
        assertTrue(edited.rotate_changed);
        // The duration is stored in milliseconds on the clip.
        assertEquals(2500, edited.duration);
        // Untouched clip, and the rotation rules out the editor's quick export.
        assertEquals(0, result.getClip(0).video_rotate);
        assertEquals(MediaClip.IMAGE_DEFAULT_DURATION, result.getClip(0).duration);
        assertTrue(result.isEditorClip);
    }

    @Test
    public void aVideoIsTrimmedAndSpedUpAndATooShortSpanIsRefused() throws Exception {
        MediaDatabase db = project("a.png");
        // The file v.mp4 is never created; the clip is only described by its type and a 10000 ms
        // duration.
        MediaClip video = new MediaClip(new File(folder.getRoot(), "v.mp4").getPath(), null);
        video.mediaType = VideoEditData.VIDEO_TYPE;
        video.duration = 10000;
        db.getClipArray().add(video);
        // Renumbers the clips after the direct list append so the video gets index 1.
        db.updateIndex();
        EditorClipActivity activity = open(db, 0);

        // The video is picked on the board; its tools replace the picture's.
        GridView grid = (GridView) activity.findViewById(R.id.clipgridview);
        // Selecting the video on the board swaps the duration tools for the trim tools.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_clip_duration).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_clip_trim).getVisibility());

        View trim = activity.findViewById(R.id.tb_clip_trim);
        // Thumb width is 12 dp in pixels; the bar's usable span is the view width minus one thumb
        // at each end.
        float thumb = 12 * activity.getResources().getDisplayMetrics().density;
        float barWidth = trim.getWidth() - 2 * thumb;
        float y = trim.getHeight() / 2f;
        // The start thumb to 20%, the end thumb to 70%.
        touch(trim, MotionEvent.ACTION_DOWN, thumb / 2, y);
        touch(trim, MotionEvent.ACTION_MOVE, thumb + 0.2f * barWidth, y);
        touch(trim, MotionEvent.ACTION_UP, thumb + 0.2f * barWidth, y);
        // Half a thumb from the right edge grabs the end thumb, which is then moved to 70%.
        touch(trim, MotionEvent.ACTION_DOWN, trim.getWidth() - thumb / 2, y);
        touch(trim, MotionEvent.ACTION_MOVE, thumb + 0.7f * barWidth, y);
        touch(trim, MotionEvent.ACTION_UP, thumb + 0.7f * barWidth, y);
        // 0.2 × 10000 = 2000 and 0.7 × 10000 = 7000 ms, allowed 60 ms for rounding to whole
        // pixels.
        assertEquals(2000, video.startTime, 60);
        assertEquals(7000, video.endTime, 60);
        int start = video.startTime;
        int end = video.endTime;

        // An end dragged onto the start leaves less than the shortest clip: refused.
        touch(trim, MotionEvent.ACTION_DOWN, thumb + 0.7f * barWidth + thumb / 2, y);
        touch(trim, MotionEvent.ACTION_MOVE, thumb + 0.2f * barWidth, y);
        touch(trim, MotionEvent.ACTION_UP, thumb + 0.2f * barWidth, y);
        assertEquals(start, video.startTime);
        assertEquals(end, video.endTime);
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content);
        assertEquals(activity.getString(R.string.video_trim_clip_duration_toast), toast.getText().toString());

        // The last stop of the speed bar is 4x (rate code 4).
        View speed = activity.findViewById(R.id.gb_clip_speed);
        // A tap one pixel from the right end of the speed bar selects its last stop.
        touch(speed, MotionEvent.ACTION_DOWN, speed.getWidth() - 1, speed.getHeight() / 2f);
        touch(speed, MotionEvent.ACTION_UP, speed.getWidth() - 1, speed.getHeight() / 2f);
        shadowOf(activity).clickMenuItem(R.id.action_next_tick);

        MediaClip edited = handedBack(activity).getClip(1);
        assertEquals(start, edited.startTime);
        assertEquals(end, edited.endTime);
        // The clip's duration is the trimmed span, e.g. 7000 − 2000 = 5000 ms.
        assertEquals(end - start, edited.getClipDuration());
        assertEquals(4, edited.ffVideoRate);
    }

    @Test
    public void theAddCellOpensABlankClipWithTheProjectAndItsResultJoinsTheBoard() throws Exception {
        EditorClipActivity activity = open(project("a.png", "b.png"), 0);
        GridView grid = (GridView) activity.findViewById(R.id.clipgridview);
        // Position 2 is the add cell, after the two clips, and opens a dialog of ways to add a
        // clip.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.rv_add_blank_clips_editor).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("media.video.music.slideshow.effect.activity.PaintNewClipActivity",
                started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isAddClip", false));
        MediaDatabase handed = (MediaDatabase) started.getSerializableExtra("serializableImgData");
        // Only the project's clips go: the board's add cell stays behind.
        assertEquals("ab", names(handed));

        // The paint screen adds its picture and hands the project back with result 1.
        MediaDatabase painted = project("x.png");
        // Builds the paint screen's answer: the handed clips first, then the new picture x,
        // renumbered.
        painted.getClipArray().addAll(0, handed.getClipArray());
        painted.updateIndex();
        Intent data = new Intent();
        data.putExtra("serializableImgData", painted);
        // Result code 1 is the one the screen takes as an added clip.
        shadowOf(activity).receiveResult(started, 1, data);
        shadowOf(Looper.getMainLooper()).idle();
        // Two clips, the new x and the add cell make four cells.
        assertEquals(4, grid.getCount());

        shadowOf(activity).clickMenuItem(R.id.action_next_tick);
        assertEquals("abx", names(handedBack(activity)));
    }
}
