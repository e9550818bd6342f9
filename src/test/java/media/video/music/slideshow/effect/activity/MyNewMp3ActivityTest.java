/*
 * Checks the MP3 list screen against a fake media store. A content provider registered under the
 * "media" authority answers every query with the rows a test added, so the screen sees nothing
 * else. Each test adds rows first, then opens the activity through the full lifecycle. It then
 * reads the list's visibility, its row count and the first row's title, or the empty note's
 * visibility. Rows outside the tool's music folder and rows with zero duration are expected to be
 * left out.
 */
package media.video.music.slideshow.effect.activity;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.fx.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The MP3 list shows the sound files the video-to-MP3 tool left in its folder, newest first. */
@RunWith(RobolectricTestRunner.class)
public class MyNewMp3ActivityTest {

    /** The system media store, as the device's scanner fills it. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Rows in the column order of the cursor built in query: id, path, display name, modified
         * time, duration; add fills them.
         */
        final List<Object[]> rows = new ArrayList<Object[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection, arguments and sort order are ignored, so any filtering and ordering the
            // screen shows comes from the screen's own code. Each call builds a fresh cursor from
            // rows, so only rows added before the activity queries are seen.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.DURATION});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        void add(String path, long modified, long duration) {
            // The id is the 1-based insert position and the display name is the last path segment,
            // e.g. ".../holiday_0.mp3" gives "holiday_0.mp3"; the screen is expected to show it
            // without ".mp3".
            rows.add(new Object[]{rows.size() + 1, path, new File(path).getName(), modified, duration});
        }
    }

    private MediaStoreProvider store;

    @Before
    public void setUp() {
        // MediaStore's audio uris use the "media" authority, so the activity's queries reach this
        // instance; every test gets a fresh provider with no rows.
        store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    private MyNewMp3Activity open() {
        // setup() runs create, start, resume and makes the activity visible; the tests read the
        // list right after, so the rows must be loaded during these steps.
        return Robolectric.buildActivity(MyNewMp3Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyNewMp3Activity.class)).setup().get();
    }

    @Test
    public void listsTheToolsSoundFilesOnly() {
        // Rows under this folder count as the tool's; the song under /sdcard/Music lies outside
        // it.
        String mp3Dir = StoragePaths.getMusicDir(3);
        store.add(mp3Dir + "holiday_0.mp3", 1700000200L, 6000);
        store.add("/sdcard/Music/song.mp3", 1700000100L, 180000);
        // a file the tool is still writing has no length yet
        store.add(mp3Dir + "writing.mp3", 1700000000L, 0);

        MyNewMp3Activity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.draftbox_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_my_studio_null).getVisibility());
        // Of three rows only holiday_0 remains: song.mp3 is outside the folder and writing.mp3 has
        // duration 0.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The title is the display name without its ".mp3" extension.
        assertEquals("holiday_0", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aSoundFileWithNoExtensionIsListedWithTheOthers() {
        String mp3Dir = StoragePaths.getMusicDir(3);
        // A name with no extension still counts; its modified value 1700000300 is larger than
        // 1700000200, so it is expected first.
        store.add(mp3Dir + "holiday_1", 1700000300L, 6000);
        store.add(mp3Dir + "holiday_0.mp3", 1700000200L, 6000);

        MyNewMp3Activity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.draftbox_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("holiday_1", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void anEmptyFolderShowsTheEmptyNote() {
        // The only row lies outside the tool's folder, so the screen has nothing to list.
        store.add("/sdcard/Music/song.mp3", 1700000100L, 180000);

        MyNewMp3Activity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_my_studio_null).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.draftbox_listview).getVisibility());
    }
}
