/*
 * Runs the GIF maker end to end under Robolectric. The home screen's GIF menu opens
 * EditorChooseActivityTab, and the picked video opens GifTrimActivity, where drags on its
 * TrimToolSeekBar keep a span. The text, sticker and draw buttons then hand the project to their
 * editors. The helpers chain in order: gifMenuFromHome feeds pickVideo, which feeds twoSecondSpan,
 * each returning the next screen's Intent or activity so a test can enter at any step. A fake
 * provider under the media authority holds the row that video() inserts, and one test runs the
 * full export and measures the written GIF's length.
 */
package media.video.music.slideshow.effect.activity;

import static hl.productor.fxlib.VideoEncoderTest.duration;
import static hl.productor.fxlib.VideoEncoderTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.tool.GifMenuPopup;
import media.video.music.slideshow.effect.tool.ImageDetailInfo;
import media.video.music.slideshow.effect.view.TrimToolSeekBar;

/**
 * The GIF maker as the home GIF menu starts it: the picked video, a span kept on the trim bar, the
 * text editor in GIF mode and the export.
 */
@RunWith(RobolectricTestRunner.class)
public class GifTrimActivityTest {

    /**
     * Holds the generated video and pictures; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private EditorChooseActivityTabTest.MediaStoreProvider mediaStore;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registered under the media authority, the fake provider answers the picker's MediaStore
        // queries, so the picker sees only rows inserted through it.
        mediaStore = Robolectric.setupContentProvider(EditorChooseActivityTabTest.MediaStoreProvider.class, "media");
        // Clears the static field so no value from an earlier test in the same JVM is left in it.
        MainActivity.homeFragment = null;
    }

    /** A four-second 160x120 video in the device's Camera album. */
    private String video() throws Exception {
        File file = new File(folder.getRoot(), "clip.mp4");
        // Renders a generated test pattern, 160x120 at 10 frames per second for 4 s. -nostdin
        // keeps ffmpeg from reading the test's input, and -y overwrites a file left at the same
        // path.
        run("ffmpeg", "-nostdin", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-t", "4", "-pix_fmt", "yuv420p", file.getPath());
        assertTrue(file.isFile());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, 1000L);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        // The bucket id and name put the video in a single Camera album, which pickVideo opens at
        // position 0.
        values.put("bucket_id", "1");
        values.put("bucket_display_name", "Camera");
        // 4000 ms matches the -t 4 of the render, so the row and the file agree on the length the
        // trim bar divides.
        values.put(MediaStore.Video.VideoColumns.DURATION, 4000);
        mediaStore.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    private interface Condition {
        boolean holds();
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about 10 s of real time, and runs main-looper tasks
     * between checks. The final assert turns a timeout into a test failure rather than a hang.
     */
    private static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.holds());
    }

    private static void idle() {
        // Advances the main looper's clock by 600 ms and runs whatever falls due, the pause each
        // test leaves after a click or a new screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Home opened with REQUEST_CODE 4 shows the GIF menu; "GIF from a video" opens the picker. */
    private static Intent gifMenuFromHome() {
        Context app = RuntimeEnvironment.getApplication();
        Intent home = new Intent(app, MainActivity.class);
        home.putExtra("REQUEST_CODE", 4);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, home).setup();
        // Gives the activity window focus before idling, as a window shown on a device would have.
        controller.windowFocusChanged(true);
        idle();
        MainActivity main = controller.get();
        // The popup is looked up through the application shadow, not the activity's, and must be a
        // GifMenuPopup that is already showing.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu instanceof GifMenuPopup);
        assertTrue(menu.isShowing());
        // Drains every Intent started so far, so the next getNextStartedActivity after the menu
        // tap returns the picker and not an earlier one.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the home screen started on its own (the first-run guide)
        }
        menu.getContentView().findViewById(R.id.btn_music_new).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(EditorChooseActivityTab.class.getName(), picker.getComponent().getClassName());
        return picker;
    }

    /** Picks the video in the picker's first album and taps next: the GIF maker's Intent. */
    private static Intent pickVideo(Intent pickerIntent, String path) throws Exception {
        EditorChooseActivityTab picker = Robolectric.buildActivity(EditorChooseActivityTab.class, pickerIntent)
                .setup().get();
        // The album list may fill only after setup returns, so it is polled. Its adapter is a
        // HeaderViewListAdapter, and the wrapped adapter is counted so that header rows can't make
        // an empty list look filled.
        final ListView albums = (ListView) picker.findViewById(R.id.editor_list);
        waitFor(new Condition() {
            public boolean holds() {
                return albums.getAdapter() != null
                        && ((HeaderViewListAdapter) albums.getAdapter()).getWrappedAdapter().getCount() > 0;
            }
        });
        // Opens the first album, the Camera album holding the video, then waits for the grid of
        // its files to become visible.
        albums.performItemClick(null, 0, 0);
        final GridView grid = (GridView) picker.findViewById(R.id.gv_choose_detail);
        waitFor(new Condition() {
            public boolean holds() {
                return grid.getVisibility() == View.VISIBLE;
            }
        });
        Adapter cells = grid.getAdapter();
        // Cells are matched by path and type, and only an ImageDetailInfo whose path is the
        // video's gets clicked.
        for (int p = 0; p < cells.getCount(); p++) {
            Object cell = cells.getItem(p);
            if (cell instanceof ImageDetailInfo && path.equals(((ImageDetailInfo) cell).path)) {
                grid.performItemClick(null, p, p);
            }
        }
        // The next tick on the picker's menu starts GifTrimActivity with the selection.
        shadowOf(picker).clickMenuItem(R.id.action_next_tick);
        Intent gif = shadowOf(picker).getNextStartedActivity();
        assertEquals(GifTrimActivity.class.getName(), gif.getComponent().getClassName());
        return gif;
    }

    /** Drags a thumb of the trim bar (laid out 1000 px wide) from one fraction to another. */
    private static void dragThumb(TrimToolSeekBar bar, boolean start, float from, float to) {
        // Measures and lays out the bar at 1000x100 px so that touch x values map to known
        // fractions; a bar never laid out would have no width to divide.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 100);
        // At Robolectric's default density of 1, the thumb is 12 px and the track between the two
        // thumb margins is 976 px.
        float thumb = 12 * bar.getResources().getDisplayMetrics().density;
        float width = 1000 - 2 * thumb;
        // For the start thumb going from 0 to 0.25, down = 12 + 0 - 6 = 6 and up = 12 + 244 = 256.
        // For the end thumb going from 1 to 0.75, down = 12 + 976 + 6 = 994 and up = 12 + 732 =
        // 744. The half-thumb shift presses outside the value point: to the left for the start
        // thumb, to the right for the end thumb.
        float down = thumb + from * width + (start ? -thumb / 2 : thumb / 2);
        float up = thumb + to * width;
        long t = SystemClock.uptimeMillis();
        // Down, move and up go straight to onTouchEvent 10 ms apart, as one complete drag along y
        // 50, the middle of the 100 px bar.
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, down, 50, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, up, 50, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, up, 50, 0));
    }

    /** The GIF maker with the span from 1 s to 3 s of the four-second video kept. */
    private GifTrimActivity twoSecondSpan(Intent gifIntent) {
        GifTrimActivity gif = Robolectric.buildActivity(GifTrimActivity.class, gifIntent).setup().get();
        TrimToolSeekBar bar = (TrimToolSeekBar) gif.findViewById(R.id.tb_gif_trim);
        // Of the four-second video, 0.25 is 1 s and 0.75 is 3 s, the span that the label and later
        // assertions expect.
        dragThumb(bar, true, 0f, 0.25f);
        dragThumb(bar, false, 1f, 0.75f);
        return gif;
    }

    private static MediaClip onlyClip(MediaDatabase project) {
        // Fails unless the project holds exactly one clip, so the returned clip is the picked
        // video.
        assertEquals(1, project.getClipArray().size());
        return project.getClip(0);
    }

    @Test
    public void aTwoSecondSpanWithATextExportsATwoSecondGif() throws Exception {
        String path = video();
        GifTrimActivity gif = twoSecondSpan(pickVideo(gifMenuFromHome(), path));
        // The label shows both ends of the kept span as minutes, seconds and tenths.
        assertEquals("00:01.0 - 00:03.0",
                ((TextView) gif.findViewById(R.id.tv_gif_trim_time)).getText().toString());

        gif.findViewById(R.id.bt_gif_text).performClick();
        Intent textIntent = shadowOf(gif).getNextStartedActivity();
        assertEquals(ConfigTextActivity.class.getName(), textIntent.getComponent().getClassName());
        // The text editor is told it works on a GIF made from a video.
        assertEquals("gif_video_activity", textIntent.getStringExtra("editor_type"));
        MediaClip clip = onlyClip((MediaDatabase) textIntent.getSerializableExtra("serializableImgData"));
        assertEquals(path, clip.path);
        // 2000 ms is the 1 s to 3 s span; the 30 ms of slack covers rounding of the dragged
        // positions.
        assertEquals(2000, clip.getClipDuration(), 30);

        // Setup, then window focus, then an idle let the editor lay out before its add button is
        // tapped.
        ConfigTextActivity text = Robolectric.buildActivity(ConfigTextActivity.class, textIntent)
                .setup().windowFocusChanged(true).get();
        idle();
        text.findViewById(R.id.ib_add_text_conf_text).performClick();
        idle();
        // The latest dialog is the text input that the add button opened.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dialog_edit)).setText("Hello GIF");
        input.findViewById(R.id.bt_dialog_ok).performClick();
        idle();
        // The tick asks for the GIF size in a dialog before anything is started.
        shadowOf(text).clickMenuItem(R.id.action_next_tick);
        idle();
        // the GIF size: the smallest
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_0).performClick();
        idle();
        // Choosing a size starts the export screen with the project, which now carries the typed
        // text.
        Intent exportIntent = shadowOf(text).getNextStartedActivity();
        assertEquals(FullScreenExportActivity.class.getName(), exportIntent.getComponent().getClassName());
        // The export Intent carries the GIF marker with the marker string itself as the key.
        assertEquals("gif_video_activity", exportIntent.getStringExtra("gif_video_activity"));
        MediaDatabase project = (MediaDatabase) exportIntent.getSerializableExtra("serializableImgData");
        assertEquals("Hello GIF", project.getTextList().get(0).title);

        ActivityController<FullScreenExportActivity> controller =
                Robolectric.buildActivity(FullScreenExportActivity.class, exportIntent).setup();
        controller.windowFocusChanged(true);
        Intent result = null;
        // The loop sleeps in real time as well as idling the looper, for up to 120 s, until the
        // export screen starts its next activity; a null result means the time ran out.
        long end = System.currentTimeMillis() + 120000;
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            result = shadowOf(controller.get()).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull("the export did not end", result);
        assertEquals(ShareResultActivity.class.getName(), result.getComponent().getClassName());
        String exported = result.getStringExtra("path");
        assertTrue(exported, new File(exported).isFile());
        // The written GIF must last about 2 s, the length of the kept span, within 0.3 s.
        float seconds = duration(exported);
        assertEquals(2.0f, seconds, 0.3f);
    }

    @Test
    public void theTextEditorsBackHandsTheProjectBackWithTheEditorsAllowedAndTheTickExportsIt()
            throws Exception {
        String path = video();
        // Builds the picker Intent by hand instead of going through the home menu, with the extras
        // that select a video for the GIF maker.
        Intent pickerIntent = new Intent(RuntimeEnvironment.getApplication(), EditorChooseActivityTab.class);
        pickerIntent.putExtra("type", "input");
        pickerIntent.putExtra("load_type", "video");
        pickerIntent.putExtra("bottom_show", "false");
        pickerIntent.putExtra("editortype", "gif_video");
        GifTrimActivity gif = twoSecondSpan(pickVideo(pickerIntent, path));

        // a span under the shortest clip is refused and the kept one stays
        TrimToolSeekBar bar = (TrimToolSeekBar) gif.findViewById(R.id.tb_gif_trim);
        // Drags the end thumb to 0.26, which would leave 0.25 to 0.26, or 0.04 s of the 4 s video.
        // The bar refuses this with the toast, and its max stays at 0.75.
        dragThumb(bar, false, 0.75f, 0.26f);
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content);
        assertEquals(gif.getString(R.string.video_trim_clip_duration_toast), toast.getText().toString());
        assertEquals(0.75f, bar.getMaxValue(), 0.01f);

        gif.findViewById(R.id.bt_gif_sticker).performClick();
        // The sticker Intent is only checked here, which also consumes it, so the next started
        // Intent read is the text editor's.
        Intent sticker = shadowOf(gif).getNextStartedActivity();
        assertEquals(ConfigStickerActivity.class.getName(), sticker.getComponent().getClassName());
        gif.findViewById(R.id.bt_gif_text).performClick();
        Intent textIntent = shadowOf(gif).getNextStartedActivity();
        ConfigTextActivity text = Robolectric.buildActivity(ConfigTextActivity.class, textIntent)
                .setup().windowFocusChanged(true).get();
        idle();
        // Back in the text editor ends it with result code 2 and the project in the result Intent,
        // which receiveResult hands to the GIF maker as a returning result.
        text.onBackPressed();
        assertEquals(2, shadowOf(text).getResultCode());
        shadowOf(gif).receiveResult(textIntent, 2, shadowOf(text).getResultIntent());

        // After that result the text button is disabled, while sticker and draw stay enabled.
        assertFalse(gif.findViewById(R.id.bt_gif_text).isEnabled());
        assertTrue(gif.findViewById(R.id.bt_gif_sticker).isEnabled());
        assertTrue(gif.findViewById(R.id.bt_gif_draw).isEnabled());

        shadowOf(gif).clickMenuItem(R.id.action_next_tick);
        // Choosing rb_2 in the size dialog becomes export quality 3; the photo test shows rb_1
        // becoming 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_2).performClick();
        Intent export = shadowOf(gif).getNextStartedActivity();
        assertEquals(FullScreenExportActivity.class.getName(), export.getComponent().getClassName());
        assertEquals(3, export.getIntExtra("exportvideoquality", 0));
        assertEquals("gif_video_activity", export.getStringExtra("gif_video_activity"));
        MediaClip clip = onlyClip((MediaDatabase) export.getSerializableExtra("serializableImgData"));
        // The exported clip keeps the span as its start and end times in ms: 1000 and 3000, each
        // within 30 ms.
        assertEquals(1000, clip.startTime, 30);
        assertEquals(3000, clip.endTime, 30);
        // The GIF maker finishes itself once the export has started.
        assertTrue(gif.isFinishing());
    }

    @Test
    public void aGifFromPhotosKeepsThemAllAndExportsThemAsAGif() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MediaDatabase picked = new MediaDatabase();
        for (String name : new String[]{"a.png", "b.png"}) {
            File file = folder.newFile(name);
            // Each photo is a real 64x48 PNG file. addClip must return 0 for each, so both end up
            // in the project.
            android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            assertEquals(0, picked.addClip(file.getPath(), "image", true));
        }
        // what the picker sends for "GIF from photos"
        Intent intent = new Intent(app, GifTrimActivity.class);
        intent.putExtra("load_type", "image");
        intent.putExtra("editortype", "gif_photo");
        intent.putExtra("serializableImgData", picked);
        GifTrimActivity gif = Robolectric.buildActivity(GifTrimActivity.class, intent).setup().get();
        // For photos the trim row is hidden, since there is no span to keep.
        assertEquals(View.GONE, gif.findViewById(R.id.ll_gif_trim).getVisibility());

        gif.findViewById(R.id.bt_gif_draw).performClick();
        Intent draw = shadowOf(gif).getNextStartedActivity();
        assertEquals(ConfigDrawActivity.class.getName(), draw.getComponent().getClassName());
        // The draw editor is told it works on a GIF made from photos.
        assertEquals("gif_photo_activity", draw.getStringExtra("editor_type"));

        shadowOf(gif).clickMenuItem(R.id.action_next_tick);
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_1).performClick();
        Intent export = shadowOf(gif).getNextStartedActivity();
        assertEquals(FullScreenExportActivity.class.getName(), export.getComponent().getClassName());
        assertEquals("gif_photo_activity", export.getStringExtra("gif_photo_activity"));
        assertEquals(2, export.getIntExtra("exportvideoquality", 0));
        MediaDatabase project = (MediaDatabase) export.getSerializableExtra("serializableImgData");
        // Both photos reach the export and none is dropped.
        assertEquals(2, project.getClipArray().size());
    }
}
