/*
 * Drives the media picker screen end to end under Robolectric, from the Intents other screens send
 * it to the Intent or result it hands on. A fake provider registered under the "media" authority
 * stands in for the device's media store. Helpers write real PNG files, or MP4 files made by
 * ffmpeg, into a temporary folder and insert a matching row for each. The pick helper waits for
 * the picker's background loading, opens the single album and taps cells by path. Each test then
 * presses the toolbar's next item and reads the started Intent, or the activity result, to check
 * the project that was built.
 */
package media.video.music.slideshow.effect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.tool.GifMenuPopup;
import media.video.music.slideshow.effect.tool.ImageDetailInfo;

@RunWith(RobolectricTestRunner.class)
public class EditorChooseActivityTabTest {

    /** The device's media store: rows inserted per table, answered with the asked columns. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Parallel lists: entry i of tables is the table URI of row i in rows, so both must only
         * ever grow together through insert.
         */
        private final List<Uri> tables = new ArrayList<Uri>();
        private final List<ContentValues> rows = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            tables.add(uri);
            rows.add(values);
            // The returned URI ends in the 1-based position of the row, e.g. the third insert
            // anywhere gives ".../3".
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                            String sortOrder) {
            // Selection and its arguments are ignored, so every row of the asked table is
            // returned; a projected column the row never set comes back as null.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Newest first, as the sort order asks.
            for (int i = rows.size() - 1; i >= 0; i--) {
                // A row is only returned for the exact table it was inserted under, which keeps
                // image rows out of video queries and the reverse.
                if (tables.get(i).equals(uri)) {
                    Object[] row = new Object[projection.length];
                    for (int c = 0; c < projection.length; c++) {
                        row[c] = rows.get(i).get(projection[c]);
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        /** MediaStore.scanFile, which the system calls for a file:// capture output: the file becomes an image row. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, arg);
            Bundle out = new Bundle();
            // The new row's URI goes back under EXTRA_STREAM, and the row carries only the file
            // path, without a date, MIME type or bucket.
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MediaStoreProvider mediaStore;

    @Before
    public void setUp() {
        // The authority "media" is the one MediaStore URIs use, so the picker's resolver queries
        // on those tables reach this provider.
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Reset before every test so each test sees the same starting value for this static field.
        MainActivity.pendingExportTag = "";
    }

    /**
     * Inserts one row for an existing file and returns its absolute path, which is what the
     * picker's cells and the project's clips are compared against.
     */
    private String place(Uri table, File file, long modified, int duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, modified);
        // A positive duration marks a video row; zero marks a PNG image row with no DURATION
        // column at all.
        values.put(MediaStore.MediaColumns.MIME_TYPE, duration > 0 ? "video/mp4" : "image/png");
        // Every row shares one bucket, so the picker always shows exactly one album, named
        // "Camera".
        values.put("bucket_id", "1");
        values.put("bucket_display_name", "Camera");
        if (duration > 0) {
            values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        }
        mediaStore.insert(table, values);
        return file.getAbsolutePath();
    }

    private String image(String name, long modified) throws Exception {
        File file = folder.newFile(name);
        // A blank 64x48 picture is written so the file decodes as a real PNG.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        return place(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, modified, 0);
    }

    private String video(String name, long modified) throws Exception {
        File file = new File(folder.getRoot(), name);
        // Needs ffmpeg on the PATH: it renders a 1 s, 160x120, 10 fps test pattern, and the row
        // records 1000 ms to match.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=size=160x120:rate=10", "-t", "1", "-pix_fmt", "yuv420p", file.getPath())
                .inheritIO().start();
        // A nonzero exit from ffmpeg fails the test here rather than later inside the picker.
        assertEquals(0, p.waitFor());
        return place(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, modified, 1000);
    }

    /** Runs the main looper until the condition holds; the picker loads on other threads. */
    private void waitFor(Condition condition) throws Exception {
        // At most 500 rounds of 20 ms, about 10 s, each running posted main-thread work before
        // checking again.
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Reached on timeout as well, so a condition that never holds fails the test instead of
        // hanging it.
        assertTrue(condition.holds());
    }

    private interface Condition {
        boolean holds();
    }

    /** Opens the first album of the list and taps its files with these paths, in this order. */
    private void pick(final Activity picker, String... paths) throws Exception {
        final ListView albums = (ListView) picker.findViewById(R.id.editor_list);
        waitFor(new Condition() {
            public boolean holds() {
                // The list wraps its adapter with header support, so the album count is read from
                // the wrapped adapter.
                return albums.getAdapter() != null
                        && ((HeaderViewListAdapter) albums.getAdapter()).getWrappedAdapter().getCount() > 0;
            }
        });
        // Exactly one album is expected, because place gives every row the same bucket.
        assertEquals(1, ((HeaderViewListAdapter) albums.getAdapter()).getWrappedAdapter().getCount());
        albums.performItemClick(null, 0, 0);
        final GridView grid = (GridView) picker.findViewById(R.id.gv_choose_detail);
        waitFor(new Condition() {
            public boolean holds() {
                return grid.getVisibility() == View.VISIBLE;
            }
        });
        Adapter cells = grid.getAdapter();
        // Paths are tapped in the order given, and the tests rely on that order becoming the clip
        // order.
        for (String path : paths) {
            boolean found = false;
            for (int p = 0; p < cells.getCount() && !found; p++) {
                Object cell = cells.getItem(p);
                // Only ImageDetailInfo cells are matched; any other kind of cell in the grid is
                // skipped.
                if (cell instanceof ImageDetailInfo && path.equals(((ImageDetailInfo) cell).path)) {
                    grid.performItemClick(null, p, p);
                    found = true;
                }
            }
            // The message is the missing path, so a failure names the file that was not offered.
            assertTrue(path, found);
        }
    }

    private static Intent homeVideoEdit() {
        // The home screen's "video edit" item (HomeCenterAdapter.doVideoEdit).
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), EditorChooseActivityTab.class);
        intent.putExtra("type", "input");
        intent.putExtra("load_type", "image/video");
        intent.putExtra("bottom_show", "true");
        // These four extras select the image-and-video mode that builds a new editor project;
        // other tests start from this Intent and overwrite single extras.
        intent.putExtra("editortype", "editor_video");
        return intent;
    }

    @Test
    public void videoEditPicksTwoImagesAndAVideoIntoANewProject() throws Exception {
        // Modification times 3000, 2000 and 1000 put a, b and c in that order, newest first, so
        // the taps follow the grid order.
        String first = image("a.png", 3000);
        String second = video("b.mp4", 2000);
        String third = image("c.png", 1000);

        EditorChooseActivityTab picker = Robolectric.buildActivity(EditorChooseActivityTab.class, homeVideoEdit())
                .setup().get();
        pick(picker, first, second, third);
        // The counter shows how many files were tapped: two images and one video give "3".
        assertEquals("3", ((TextView) picker.findViewById(R.id.tv_choose_count)).getText().toString());

        shadowOf(picker).clickMenuItem(R.id.action_next_tick);

        Intent started = shadowOf(picker).getNextStartedActivity();
        assertEquals("media.video.music.slideshow.effect.activity.EditorActivity",
                started.getComponent().getClassName());
        MediaDatabase project = (MediaDatabase) started.getSerializableExtra("serializableImgData");
        // The project keeps the tap order: image, video, image.
        assertEquals(3, project.getClipArray().size());
        assertEquals(first, project.getClip(0).path);
        assertEquals(second, project.getClip(1).path);
        assertEquals(third, project.getClip(2).path);
        // The video clip's duration comes from the 1000 ms in its row, allowed to be off by 100
        // ms.
        assertEquals(1000, project.getClip(1).duration, 100);
        assertEquals("image/video", started.getStringExtra("load_type"));
        // The picker closes itself once it has handed the project on.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void photoSlideshowListsOnlyPhotosAndAnAlbumKeepsItsCountOnceOpened() throws Exception {
        image("a.png", 3000);
        video("b.mp4", 2000);
        image("c.png", 1000);
        // The home screen's "photo slideshow" item (HomeCenterAdapter.doVideoSlideShow).
        Intent intent = homeVideoEdit();
        // The "image" load type limits the album to pictures, so the video row is not counted.
        intent.putExtra("load_type", "image");
        intent.putExtra("editortype", "editor_photo");
        EditorChooseActivityTab picker = Robolectric.buildActivity(EditorChooseActivityTab.class, intent)
                .setup().get();
        // No paths: only opens the album, so the list is hidden and the grid shown before back is
        // pressed.
        pick(picker);
        picker.onBackPressed();

        ListView albums = (ListView) picker.findViewById(R.id.editor_list);
        assertEquals(View.VISIBLE, albums.getVisibility());
        Adapter list = ((HeaderViewListAdapter) albums.getAdapter()).getWrappedAdapter();
        View row = list.getView(0, null, albums);
        assertEquals("Camera", ((TextView) row.findViewById(R.id.adapter_edit_label)).getText().toString());
        // Two images in the bucket; the video is left out of the count even after the album was
        // opened and closed.
        assertEquals("2", ((TextView) row.findViewById(R.id.adapter_edit_label_count)).getText().toString());
    }

    @Test
    public void gifAndMp3EntriesHandThePickedVideoOn() throws Exception {
        String clip = video("b.mp4", 2000);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        GifMenuPopup gifMenu = new GifMenuPopup(home);
        // The GIF menu's button sends the Intent the picker is then built from, so the test does
        // not write those extras itself.
        gifMenu.getContentView().findViewById(R.id.btn_music_new).performClick();
        Intent gifIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(EditorChooseActivityTab.class.getName(), gifIntent.getComponent().getClassName());

        EditorChooseActivityTab picker = Robolectric.buildActivity(EditorChooseActivityTab.class, gifIntent)
                .setup().get();
        pick(picker, clip);
        shadowOf(picker).clickMenuItem(R.id.action_next_tick);
        Intent gifTrim = shadowOf(picker).getNextStartedActivity();
        assertEquals("media.video.music.slideshow.effect.activity.GifTrimActivity",
                gifTrim.getComponent().getClassName());
        // The GIF flow goes to the trim screen with a one-clip project and the "gif_video" editor
        // type.
        assertEquals("gif_video", gifTrim.getStringExtra("editortype"));
        MediaDatabase project = (MediaDatabase) gifTrim.getSerializableExtra("serializableImgData");
        assertEquals(1, project.getClipArray().size());
        assertEquals(clip, project.getClip(0).path);

        // Mp3MenuPopup's "video to MP3" item.
        Intent mp3Intent = new Intent(home, EditorChooseActivityTab.class);
        mp3Intent.putExtra("type", "input");
        mp3Intent.putExtra("load_type", "video");
        mp3Intent.putExtra("bottom_show", "false");
        mp3Intent.putExtra("editortype", "mp3");
        picker = Robolectric.buildActivity(EditorChooseActivityTab.class, mp3Intent).setup().get();
        pick(picker, clip);
        shadowOf(picker).clickMenuItem(R.id.action_next_tick);
        Intent trim = shadowOf(picker).getNextStartedActivity();
        assertEquals("media.video.music.slideshow.effect.activity.TrimActivity",
                trim.getComponent().getClassName());
        // This screen reads the key "editor_type", not "editortype", and receives the file path
        // directly instead of a project.
        assertEquals("mp3", trim.getStringExtra("editor_type"));
        assertEquals(clip, trim.getStringExtra("path"));
    }

    @Test
    public void useNowFromTheStoreCarriesTheThemeIntoTheEditor() throws Exception {
        String picture = image("a.png", 1000);
        // MaterialThemeAdapter's "use now" outside the editor.
        Intent intent = homeVideoEdit();
        // A theme id set on the picker's Intent must reach the editor unchanged.
        intent.putExtra("apply_new_theme_id", 7);
        EditorChooseActivityTab picker = Robolectric.buildActivity(EditorChooseActivityTab.class, intent)
                .setup().get();
        pick(picker, picture);
        shadowOf(picker).clickMenuItem(R.id.action_next_tick);

        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(7, editor.getIntExtra("apply_new_theme_id", 0));
        // With a single clip picked, the editor Intent carries "isone_clip" as the string "true".
        assertEquals("true", editor.getStringExtra("isone_clip"));
    }

    @Test
    public void nextWithNothingPickedSaysSoAndStartsNothing() throws Exception {
        image("a.png", 1000);
        EditorChooseActivityTab picker = Robolectric.buildActivity(EditorChooseActivityTab.class, homeVideoEdit())
                .setup().get();

        shadowOf(picker).clickMenuItem(R.id.action_next_tick);

        // With nothing picked, next starts nothing and leaves the picker open.
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertFalse(picker.isFinishing());
        // The toast uses a custom view, so its text is read from that view's text field.
        TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content);
        assertEquals(picker.getString(R.string.no_add_video_trim_clip_toast), message.getText().toString());
    }

    @Test
    public void addClipsFromTheEditorHandsTheProjectBack() throws Exception {
        String kept = image("a.png", 2000);
        String added = image("b.png", 1000);
        MediaDatabase project = new MediaDatabase();
        // The test expects 0 from addClip when the image is added.
        assertEquals(0, project.addClip(kept, "image/video", true));
        MediaClip closing = new MediaClip(kept, null);
        // A final clip flagged isAppendClip stands for the project's closing clip, which must stay
        // last.
        closing.isAppendClip = true;
        project.getClipArray().add(closing);

        Intent intent = homeVideoEdit();
        // Output mode with isEditorAddClip sends the project back as a result instead of starting
        // the editor.
        intent.putExtra("type", "output");
        intent.putExtra("isEditorAddClip", true);
        intent.putExtra("serializableImgData", project);
        ActivityController<EditorChooseActivityTab> controller =
                Robolectric.buildActivity(EditorChooseActivityTab.class, intent).setup();
        EditorChooseActivityTab picker = controller.get();
        pick(picker, added);
        shadowOf(picker).clickMenuItem(R.id.action_next_tick);

        assertNull(shadowOf(picker).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        MediaDatabase returned = (MediaDatabase) result.getSerializableExtra("serializableImgData");
        // The new clip goes before the project's closing clip.
        assertEquals(3, returned.getClipArray().size());
        assertEquals(kept, returned.getClip(0).path);
        // The picked clip lands at index 1, between the kept clip and the closing clip, giving
        // three clips.
        assertEquals(added, returned.getClip(1).path);
        assertTrue(returned.getClip(2).isAppendClip);
        // The default passed is true, so this only passes if the extra is present and false.
        assertFalse(result.getBooleanExtra("isEditorToChooseToEditor", true));
    }

    @Test
    public void aFilePickedInAnotherAppJoinsTheProject() throws Exception {
        image("a.png", 1000);
        // A file with no media store row, so it can only reach the project through the other app's
        // answer.
        File other = folder.newFile("other.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", other);
        EditorChooseActivityTab picker = Robolectric.buildActivity(EditorChooseActivityTab.class, homeVideoEdit())
                .setup().get();
        final ListView albums = (ListView) picker.findViewById(R.id.editor_list);
        waitFor(new Condition() {
            public boolean holds() {
                return albums.getAdapter() != null
                        && ((HeaderViewListAdapter) albums.getAdapter()).getWrappedAdapter().getCount() > 0;
            }
        });
        // The manual search button asks another app for content with ACTION_GET_CONTENT and waits
        // for its result.
        picker.findViewById(R.id.ln_choose_manual_search).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        shadowOf(picker).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        shadowOf(picker).clickMenuItem(R.id.action_next_tick);

        MediaDatabase project = (MediaDatabase) shadowOf(picker).getNextStartedActivity()
                .getSerializableExtra("serializableImgData");
        assertEquals(1, project.getClipArray().size());
        // Only the file from the other app is in the project; a.png was listed in the album but
        // never tapped.
        assertEquals(other.getAbsolutePath(), project.getClip(0).path);
    }
}
