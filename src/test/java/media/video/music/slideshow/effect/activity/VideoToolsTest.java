/*
 * Robolectric tests for the video tools that run on real media. The ffmpeg and ffprobe helpers
 * from VideoEncoderTest make and measure the files, and hostKnows registers each file's length,
 * size and a frame with Robolectric's player and metadata shadows. The usual path is: an entry
 * activity opened by a VIEW or SEND Intent starts TrimActivity or the multi-trim screen, which the
 * test opens with open(). createSurface then fires surfaceCreated so the player prepares, and the
 * test picks a range and clicks export. It follows the started Intent to ShareActivity, clicks
 * save, and waits in waitForFile until the output exists and Tools.transcodeIdle is set. Durations
 * and frames of the outputs are then checked with ffprobe and ffmpeg. Shared static state includes
 * VideoEditorApplication.trimClipList, the shadow registries and Tools.transcodeIdle.
 */
package media.video.music.slideshow.effect.activity;

import static hl.productor.fxlib.VideoEncoderTest.duration;
import static hl.productor.fxlib.VideoEncoderTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.fx.StoragePaths;

import org.dradelor.videoeditor.database.MediaClipTrim;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.stagex.danmaku.player.AbsMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The video tools as another app or the home screen opens them: a video handed over by Intent goes
 * through its entry screen to the trim screen, whose export runs through the share screen (or the
 * reverse export screen) into the output folder; the multi-trim screens join their spans.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {

    /**
     * Holds the generated videos and extracted frames. JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The system media store, as the device's scanner fills it. */
    public static class MediaStoreProvider extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns are fixed whatever projection is asked for. ContentValues.get returns
            // null for a missing key, so a column not put into a row comes out null.
            String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATE_MODIFIED,
                    MediaStore.Audio.Media.DURATION};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int i = 0; i < rows.size(); i++) {
                ContentValues row = rows.get(i);
                // The first row inserted gets _ID 1, matching the Uri that insert returned for it
                // (the list size after the add, 1).
                cursor.addRow(new Object[]{i + 1, row.get(columns[1]), row.get(columns[2]), row.get(columns[3]),
                        row.get(columns[4])});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Context context;
    private File video;

    /** A 6-second 480x360 video with sound and a key frame every second; its frames count up. */
    @Before
    public void makeVideo() throws Exception {
        context = RuntimeEnvironment.getApplication();
        video = new File(folder.getRoot(), "holiday.mp4");
        // testsrc draws 480x360 frames at 25 fps for 6 s, and sine adds a 440 Hz tone. With -g 25
        // a key frame falls every 25 frames, one per second. -shortest ends the file at the
        // shorter stream.
        run("ffmpeg", "-nostdin", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=480x360:rate=25:duration=6",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=6", "-c:v", "libx264", "-g", "25",
                "-b:v", "2M", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", video.getPath());
        assertTrue(video.length() > 0);
        // Robolectric's player and retriever do not read the file itself, so its length, size and
        // a frame are registered for its path.
        hostKnows(video, 6000, 480, 360);
    }

    /** The host's player and decoder know the file: its length, size and middle frame. */
    private static void hostKnows(File file, int ms, int width, int height) {
        DataSource source = DataSource.toDataSource(file.getPath());
        // The registered info only applies when the app passes this exact path string as its data
        // source. MediaInfo(ms, 0) gives the length with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(ms, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        // Frame times are in microseconds, so for 6000 ms the frame sits at 6000 × 1000 / 2 =
        // 3,000,000 µs, the middle. The frame is a blank bitmap of the video's size.
        ShadowMediaMetadataRetriever.addFrame(source, ms * 1000L / 2, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start and resume. The idle after it lets any posted startActivity
        // run before the caller reads getNextStartedActivity.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The device creates the visible preview surface; the screen's player prepares on it. */
    private static void createSurface(Activity screen) {
        SurfaceView surface = (SurfaceView) screen.findViewById(R.id.player_surface_def);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        // The FakeSurfaceHolder never calls back by itself, so each registered callback is invoked
        // directly. The list is copied first, so a callback that adds or removes callbacks does
        // not break the iteration.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // Advances the main looper's clock by 200 ms and runs everything that falls due, such as a
        // delayed prepare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Sets the range through the screen's duration dialog. */
    private static void pickRange(Activity screen, float start, float end) {
        screen.findViewById(R.id.bt_duration_selection).performClick();
        // The values are written as String.valueOf(float), for example "1.0" and "4.0". The 1f–4f
        // range elsewhere shows as "00:01.0", so they are read as seconds.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(String.valueOf(start));
        ((EditText) dialog.findViewById(R.id.dialog_edit_end)).setText(String.valueOf(end));
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        idle();
    }

    private Intent viewIntent(File file, String type) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type);
    }

    /** The share screen the tool opened: "save to My Studio" runs the export; waits for the file. */
    private static File saveAndWait(Intent shareIntent, String path) throws Exception {
        assertEquals(ShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        // The assert above fails first if the tool opened any screen other than ShareActivity.
        ShareActivity share = open(ShareActivity.class, shareIntent);
        share.findViewById(R.id.btn_save_to_my_studio).performClick();
        return waitForFile(path);
    }

    private static File waitForFile(String path) throws Exception {
        File out = new File(path);
        // Waits up to 600 × 50 ms = 30 s. The file must exist and transcodeIdle must be true,
        // because the file can appear before the transcode has finished writing it.
        for (int i = 0; i < 600 && !(out.isFile() && Tools_idle()); i++) {
            Thread.sleep(50);
            idle();
        }
        idle();
        assertTrue(path, out.isFile());
        return out;
    }

    private static boolean Tools_idle() {
        return com.xvideostudio.videoeditor.activity.Tools.transcodeIdle;
    }

    private static String bundlePath(Intent shareIntent) {
        // The output path travels inside the "trim_bundle" bundle extra, under "outputPath".
        return shareIntent.getBundleExtra("trim_bundle").getString("outputPath");
    }

    @Test
    public void aViewedVideoOpensTheTrimScreenAndItsRangeIsWrittenToTheOutputFolder() throws Exception {
        Intent view = viewIntent(video, "video/mp4");
        List<String> handlers = new ArrayList<String>();
        // queryIntentActivities resolves against the app's manifest, so this checks that the entry
        // screen is registered for VIEW of video/mp4.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(view, 0)) {
            handlers.add(info.activityInfo.name);
        }
        assertTrue(handlers.toString(), handlers.contains(TrimFastViewActivity.class.getName()));

        TrimFastViewActivity entry = open(TrimFastViewActivity.class, view);
        Intent trimIntent = shadowOf(entry).getNextStartedActivity();
        assertEquals(TrimActivity.class.getName(), trimIntent.getComponent().getClassName());
        assertEquals("trim", trimIntent.getStringExtra("editor_type"));
        assertEquals(video.getPath(), trimIntent.getStringExtra("path"));
        // The entry screen only forwards the video. It starts TrimActivity with editor_type "trim"
        // and the file path, then finishes itself.
        assertTrue(entry.isFinishing());

        TrimActivity trim = open(TrimActivity.class, trimIntent);
        createSurface(trim);
        // Picks 1 s to 4 s. tx_trim_1 then shows the start as "00:01.0".
        pickRange(trim, 1f, 4f);
        assertEquals("00:01.0", ((TextView) trim.findViewById(R.id.tx_trim_1)).getText().toString());
        shadowOf(trim).clickMenuItem(R.id.action_video_export);
        // keep the chosen part
        Dialog keep = ShadowDialog.getLatestDialog();
        ((RadioGroup) keep.findViewById(R.id.rg_group)).check(R.id.rb_0);
        Intent shareIntent = shadowOf(trim).getNextStartedActivity();

        String path = bundlePath(shareIntent);
        // Canonical paths are compared so that the output's folder matches getVideoDir(3) even
        // through links or relative parts.
        assertEquals(new File(StoragePaths.getVideoDir(3)).getCanonicalPath(),
                new File(path).getParentFile().getCanonicalPath());
        File out = saveAndWait(shareIntent, path);
        // The range 1–4 s gives 3 s. The 0.15 s tolerance allows for cutting on the one-per-second
        // key frames.
        assertEquals(3.0f, duration(out.getPath()), 0.15f);
    }

    @Test
    public void compressWritesASmallerFileAtTheChosenSize() throws Exception {
        TrimCompressViewActivity entry = open(TrimCompressViewActivity.class, viewIntent(video, "video/mp4"));
        Intent trimIntent = shadowOf(entry).getNextStartedActivity();
        assertEquals(TrimActivity.class.getName(), trimIntent.getComponent().getClassName());
        assertEquals("compress", trimIntent.getStringExtra("editor_type"));

        TrimActivity trim = open(TrimActivity.class, trimIntent);
        createSurface(trim);
        shadowOf(trim).clickMenuItem(R.id.action_video_export);
        Dialog sizes = ShadowDialog.getLatestDialog();
        RadioGroup options = (RadioGroup) sizes.findViewById(R.id.compress_radio_group);
        // a 480-line video is offered 240P and 320P
        assertEquals(2, options.getChildCount());
        options.check(0);
        Intent shareIntent = shadowOf(trim).getNextStartedActivity();
        // The first option puts 320x240 into the share bundle. Later checks see the same size in
        // the file, a smaller file, and the full 6 s, since no range was picked.
        assertEquals(320, shareIntent.getBundleExtra("trim_bundle").getInt("compressWidth"));
        assertEquals(240, shareIntent.getBundleExtra("trim_bundle").getInt("compressHeight"));

        File out = saveAndWait(shareIntent, bundlePath(shareIntent));
        assertTrue(out.length() + " < " + video.length(), out.length() < video.length());
        // csv=p=0 makes ffprobe print the bare "width,height" line, such as "320,240".
        assertTrue(run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height",
                "-of", "csv=p=0", out.getPath()).trim().equals("320,240"));
        assertEquals(6.0f, duration(out.getPath()), 0.15f);
    }

    @Test
    public void aVideoSentFromAnotherAppOpensCompressAndSend() throws Exception {
        // A SEND Intent carries the video as EXTRA_STREAM, not as data. The entry screen must turn
        // that Uri back into the file's path.
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
        List<String> handlers = new ArrayList<String>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(send, 0)) {
            handlers.add(info.activityInfo.name);
        }
        assertTrue(handlers.toString(), handlers.contains(TrimCompressSendActivity.class.getName()));

        TrimCompressSendActivity entry = open(TrimCompressSendActivity.class, send);
        Intent trimIntent = shadowOf(entry).getNextStartedActivity();
        assertEquals(TrimActivity.class.getName(), trimIntent.getComponent().getClassName());
        assertEquals("compress_send", trimIntent.getStringExtra("editor_type"));
        assertEquals(video.getPath(), trimIntent.getStringExtra("path"));
    }

    @Test
    public void theTrimScreenWithoutAVideoCloses() throws Exception {
        Intent intent = new Intent(context, TrimActivity.class);
        intent.putExtra("editor_type", "trim");
        // With an empty playlist and no path extra, the trim screen finishes during setup.
        intent.putExtra("playlist", new ArrayList<String>());
        assertTrue(open(TrimActivity.class, intent).isFinishing());
    }

    @Test
    public void mp3WritesTheSoundThatTheMp3ListShows() throws Exception {
        // The provider is registered under the "media" authority, the one MediaStore Uris use, so
        // the app's audio queries reach it.
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // as the file picker opens the tool for one video
        Intent intent = new Intent(context, TrimActivity.class);
        ArrayList<String> playlist = new ArrayList<String>();
        playlist.add(video.getPath());
        intent.putExtra("editor_type", "mp3");
        intent.putExtra("selected", 0);
        intent.putExtra("playlist", playlist);
        intent.putExtra("name", video.getName());
        intent.putExtra("path", video.getPath());
        // These extras mirror what the file picker sends for a single video: its index in the
        // playlist, its name and path, and trimaudio 1.
        intent.putExtra("trimaudio", 1);
        TrimActivity trim = open(TrimActivity.class, intent);
        createSurface(trim);
        shadowOf(trim).clickMenuItem(R.id.action_video_export);

        Intent shareIntent = shadowOf(trim).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        ShareActivity share = open(ShareActivity.class, shareIntent);
        File musicDir = new File(StoragePaths.getMusicDir(3));
        File mp3 = null;
        // Polls up to 30 s until the music folder holds exactly one .mp3 and the transcode is
        // idle. A second file in the folder would keep the wait going until it fails.
        for (int i = 0; i < 600 && mp3 == null; i++) {
            File[] files = musicDir.listFiles();
            if (files != null && files.length == 1 && files[0].getName().endsWith(".mp3") && Tools_idle()) {
                mp3 = files[0];
            }
            Thread.sleep(50);
            idle();
        }
        assertNotNull("no mp3 in " + musicDir, mp3);
        assertTrue(run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name", "-of", "csv=p=0",
                mp3.getPath()).trim().equals("mp3"));
        // No range was picked, so the mp3 spans the whole 6 s video, within 0.2 s.
        assertEquals(6.0f, duration(mp3.getPath()), 0.2f);

        // the device's scanner records it
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, mp3.getPath());
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, mp3.getName());
        // DATE_MODIFIED is in seconds, so File.lastModified(), which is in milliseconds, is
        // divided by 1000.
        row.put(MediaStore.Audio.Media.DATE_MODIFIED, mp3.lastModified() / 1000);
        row.put(MediaStore.Audio.Media.DURATION, 6000);
        store.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);

        // back from the share screen of an mp3: the mp3 list
        share.onBackPressed();
        Intent listIntent = shadowOf(share).getNextStartedActivity();
        assertEquals(MyNewMp3Activity.class.getName(), listIntent.getComponent().getClassName());
        MyNewMp3Activity list = open(MyNewMp3Activity.class, listIntent);
        ListView listView = (ListView) list.findViewById(R.id.draftbox_listview);
        assertEquals(1, listView.getAdapter().getCount());
        // The row's title is the file name without its extension, so for example "song.mp3" shows
        // as "song".
        String title = mp3.getName().substring(0, mp3.getName().lastIndexOf('.'));
        View rowView = listView.getAdapter().getView(0, null, listView);
        assertEquals(title, ((TextView) rowView.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void reverseWritesTheVideoBackwardsAtTheSameLength() throws Exception {
        TrimReverseViewActivity entry = open(TrimReverseViewActivity.class, viewIntent(video, "video/mp4"));
        Intent trimIntent = shadowOf(entry).getNextStartedActivity();
        assertEquals(TrimActivity.class.getName(), trimIntent.getComponent().getClassName());
        assertEquals("video_reverse", trimIntent.getStringExtra("editor_type"));

        TrimActivity trim = open(TrimActivity.class, trimIntent);
        createSurface(trim);
        shadowOf(trim).clickMenuItem(R.id.action_video_export);
        Intent shareIntent = shadowOf(trim).getNextStartedActivity();
        // The reverse export carries editType 6 in the share bundle.
        assertEquals(6, shareIntent.getBundleExtra("trim_bundle").getInt("editType"));

        ShareActivity share = open(ShareActivity.class, shareIntent);
        share.findViewById(R.id.btn_save_to_my_studio).performClick();
        idle();
        // For a reverse, saving does not write the file; it starts FullScreenExportToolsActivity,
        // which is followed here.
        Intent exportIntent = shadowOf(share).getNextStartedActivity();
        assertEquals(FullScreenExportToolsActivity.class.getName(), exportIntent.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<FullScreenExportToolsActivity> export =
                Robolectric.buildActivity(FullScreenExportToolsActivity.class, exportIntent).setup();
        // The export screen is given window focus before the wait for the file, and the test
        // relies on that to start the export.
        export.windowFocusChanged(true);
        File out = waitForFile(bundlePath(shareIntent));
        assertEquals(6.0f, duration(out.getPath()), 0.15f);
        // the output opens on the source's last frame, not on its first
        byte[] first = frame(out.getPath(), "0");
        // At 25 fps the source's last frame is at 5.96 s. The output's first frame must be more
        // than four times closer to that frame than to the source's first frame.
        assertTrue(difference(first, frame(video.getPath(), "5.96")) * 4 < difference(first, frame(video.getPath(), "0")));
    }

    @Test
    public void reversingMoreThan180SecondsAsksForProAndExportsNothing() throws Exception {
        File longVideo = new File(folder.getRoot(), "long.mp4");
        // This makes a 181 s clip at 5 fps and 160x120, one key frame per second, which is just
        // over the 180 s limit the test name gives.
        run("ffmpeg", "-nostdin", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=5:duration=181",
                "-c:v", "libx264", "-g", "5", "-pix_fmt", "yuv420p", longVideo.getPath());
        hostKnows(longVideo, 181000, 160, 120);
        TrimReverseViewActivity entry = open(TrimReverseViewActivity.class, viewIntent(longVideo, "video/mp4"));
        TrimActivity trim = open(TrimActivity.class, shadowOf(entry).getNextStartedActivity());
        createSurface(trim);
        shadowOf(trim).clickMenuItem(R.id.action_video_export);

        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertTrue(texts(offer.getWindow().getDecorView())
                .contains(context.getString(R.string.reverse_gt120s_buypro_title)));
        assertEquals(context.getString(R.string.setting_purchase),
                ((TextView) offer.findViewById(R.id.bt_dialog_ok)).getText().toString());
        // Only the purchase offer appears; no export or share screen is started.
        assertNull(shadowOf(trim).getNextStartedActivity());
    }

    static String texts(View view) {
        // Collects every TextView's text depth-first, one line each. Buttons are TextViews, so
        // their labels are included.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.append(texts(group.getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** The frame at the time, 32x24 grey. */
    private byte[] frame(String path, String at) throws Exception {
        // System.nanoTime() gives each extracted frame its own name within the test's folder.
        File raw = new File(folder.getRoot(), "frame" + System.nanoTime() + ".gray");
        // -ss before -i seeks the input. scale=32:24 with gray pixels gives 32 × 24 = 768 bytes,
        // one per pixel.
        run("ffmpeg", "-nostdin", "-y", "-v", "error", "-ss", at, "-i", path, "-frames:v", "1", "-vf", "scale=32:24",
                "-f", "rawvideo", "-pix_fmt", "gray", raw.getPath());
        return java.nio.file.Files.readAllBytes(raw.toPath());
    }

    private static long difference(byte[] a, byte[] b) {
        assertEquals(32 * 24, a.length);
        assertEquals(a.length, b.length);
        long sum = 0;
        for (int i = 0; i < a.length; i++) {
            // & 0xff reads each byte as 0–255; without it, a pixel of 200 would read as -56. The
            // largest possible sum, 768 × 255 = 195840, fits easily.
            sum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
        }
        return sum;
    }

    @Test
    public void twoSpansPickedInTheMultiTrimScreensAreJoinedIntoOneFile() throws Exception {
        TrimMultiSelectClipActivity select = pickTwoSpans();
        shadowOf(select).clickMenuItem(R.id.action_preview);
        Intent previewIntent = shadowOf(select).getNextStartedActivity();
        assertEquals(TrimMultiClipPreviewActivity.class.getName(), previewIntent.getComponent().getClassName());

        TrimMultiClipPreviewActivity preview = open(TrimMultiClipPreviewActivity.class, previewIntent);
        // The spans 0–1 s and 3–5 s add up to 1 + 2 = 3 s, shown in tx_bar_2 and expected as the
        // joined file's length.
        assertEquals("00:03.0", ((TextView) preview.findViewById(R.id.tx_bar_2)).getText().toString());
        createSurface(preview);
        shadowOf(preview).clickMenuItem(R.id.action_trim_multi_export);
        Intent shareIntent = shadowOf(preview).getNextStartedActivity();
        File out = saveAndWait(shareIntent, bundlePath(shareIntent));
        assertEquals(3.0f, duration(out.getPath()), 0.15f);
    }

    /** Opens the multi-trim on the video and picks two spans in it, 0-1 s and 3-5 s. */
    private TrimMultiSelectClipActivity pickTwoSpans() throws Exception {
        TrimMultiViewActivity entry = open(TrimMultiViewActivity.class, viewIntent(video, "video/mp4"));
        Intent selectIntent = shadowOf(entry).getNextStartedActivity();
        assertEquals(TrimMultiSelectClipActivity.class.getName(), selectIntent.getComponent().getClassName());

        TrimMultiSelectClipActivity select = open(TrimMultiSelectClipActivity.class, selectIntent);
        createSurface(select);
        // Each range is added as a span by the next button that follows it, so this order builds
        // the two spans in turn.
        pickRange(select, 0f, 1f);
        select.findViewById(R.id.btn_next_editor_choose).performClick();
        pickRange(select, 3f, 5f);
        select.findViewById(R.id.btn_next_editor_choose).performClick();
        idle();
        return select;
    }

    /** The multi-trim spans the preview plays, as start and end pairs in ms. */
    private static ArrayList<MediaClipTrim> spans(int... ms) {
        ArrayList<MediaClipTrim> spans = new ArrayList<MediaClipTrim>();
        // Takes the values in start and end pairs, so the count must be even. For example,
        // spans(0, 1000, 3000, 5000) gives spans of 1000 ms and 2000 ms.
        for (int i = 0; i < ms.length; i += 2) {
            MediaClipTrim span = new MediaClipTrim();
            span.startTime = ms[i];
            span.endTime = ms[i + 1];
            span.duration = ms[i + 1] - ms[i];
            spans.add(span);
        }
        return spans;
    }

    @Test
    public void theMultiTrimPreviewWithoutAVideoCloses() throws Exception {
        // The static span list is set, but with no playlist the preview finishes during setup.
        VideoEditorApplication.trimClipList = spans(0, 1000);
        Intent intent = new Intent(context, TrimMultiClipPreviewActivity.class);
        assertTrue(open(TrimMultiClipPreviewActivity.class, intent).isFinishing());
    }

    @Test
    public void theFirstSpansDeleteButtonTakesItOutOfTheMultiTrim() throws Exception {
        TrimMultiSelectClipActivity select = pickTwoSpans();
        GridView grid = (GridView) select.findViewById(R.id.clipgridview);
        // Deleting the first cell's span (0–1 s) leaves 3–5 s, so the preview's total becomes 2 s.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.clip_del).performClick();
        shadowOf(select).clickMenuItem(R.id.action_preview);

        TrimMultiClipPreviewActivity preview = open(TrimMultiClipPreviewActivity.class, shadowOf(select).getNextStartedActivity());
        assertEquals("00:02.0", ((TextView) preview.findViewById(R.id.tx_bar_2)).getText().toString());
    }

    @Test
    public void theMultiTrimPreviewMovesToTheNextSpanOnTheScreensThreadOnly() throws Exception {
        VideoEditorApplication.trimClipList = spans(0, 1000, 3000, 5000);
        Intent intent = new Intent(context, TrimMultiClipPreviewActivity.class);
        intent.putStringArrayListExtra("playlist", new ArrayList<String>(Arrays.asList(video.getPath())));
        TrimMultiClipPreviewActivity preview = open(TrimMultiClipPreviewActivity.class, intent);
        createSurface(preview);
        AbsMediaPlayer player = ReflectionHelpers.getField(preview, "mediaPlayer");
        // the first span ends while the screen's thread is busy (a seek, export or back): the
        // timer leaves the span and the player to that thread
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        Thread.sleep(300);
        // The index is still 0 because the timer only posts the move. The idle below runs it,
        // giving index 1 and a seek to at least 3000 ms, the start of the second span.
        assertEquals(0, (int) ReflectionHelpers.<Integer>getField(preview, "clipIndex"));
        idle();
        assertEquals(1, (int) ReflectionHelpers.<Integer>getField(preview, "clipIndex"));
        assertTrue(player.getCurrentPosition() >= 3000);
        preview.onBackPressed();
    }

    @Test
    public void aFileThatIsNotAVideoIsRefused() throws Exception {
        File notes = new File(folder.getRoot(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("not a video".getBytes("UTF-8"));
        }
        TrimFastViewActivity entry = open(TrimFastViewActivity.class, viewIntent(notes, "video/*"));
        // no tool opens; the compress app is offered instead
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The next Intent is a VIEW with no component, so it goes to whichever app resolves it and
        // not to one of the tools. The toast shows unregnizeformat.
        assertNull(next.getComponent());
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content);
        assertEquals(context.getString(R.string.unregnizeformat), toast.getText().toString());
    }
}
