/*
 * Checks that previews play, using Robolectric's ShadowMediaPlayer, whose simulated position
 * advances with the looper clock instead of decoding files. The MP3 test puts an empty file in the
 * music dir and registers a six-second length and a row in the fake MediaStore provider for it. It
 * then taps the row in MyNewMp3Activity and reads the dialog's time label and seek bar. The video
 * test renders a real clip with ffmpeg, registers its length, size and one frame, fires the
 * surface callbacks by hand and presses play on TrimActivity.
 */
package media.video.music.slideshow.effect.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import hl.productor.fxlib.VideoEncoderTest;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.fx.StoragePaths;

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
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** Audio and video previews play: an MP3 from the MP3 list in its dialog, a video on the trim screen. */
@RunWith(RobolectricTestRunner.class)
public class MediaPreviewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Advances the main looper's clock; with 0 it only runs what is already due.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void aTappedMp3PlaysInTheDialogUntilPaused() throws Exception {
        File mp3 = new File(StoragePaths.getMusicDir(3), "holiday_0.mp3");
        mp3.getParentFile().mkdirs();
        mp3.createNewFile();
        // Registers a 6000 ms length and no preparation delay for this path, which the player
        // shadow needs before it accepts the data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(6000, 0));
        MyNewMp3ActivityTest.MediaStoreProvider store =
                Robolectric.setupContentProvider(MyNewMp3ActivityTest.MediaStoreProvider.class, "media");
        // The row's 6000 matches the registered length.
        store.add(mp3.getPath(), 1700000200L, 6000);
        MyNewMp3Activity screen = Robolectric.buildActivity(MyNewMp3Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyNewMp3Activity.class)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.draftbox_listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_my_studo).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView at = (TextView) dialog.findViewById(R.id.tv_start);
        // 2100 ms into the 6000 ms file, the label reads 0:02 and the bar reads 2100 / 6000 = 35
        // percent, within 2.
        idleFor(2100);
        assertEquals("0:02", at.getText().toString());
        assertEquals(35f, ((SeekBar) dialog.findViewById(R.id.progressbar)).getProgress(), 2f);
        // The play button pauses here, and 2 s more leave the label at 0:02, so the position has
        // stopped.
        dialog.findViewById(R.id.bt_play).performClick();
        idleFor(2000);
        assertEquals("0:02", at.getText().toString());
    }

    @Test
    public void theTrimScreenPlaysTheVideoFromThePlayButton() throws Exception {
        File video = new File(folder.getRoot(), "clip.mp4");
        VideoEncoderTest.run("ffmpeg", "-nostdin", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=size=320x240:rate=25:duration=3", "-c:v", "libx264", "-pix_fmt", "yuv420p", video.getPath());
        DataSource source = DataSource.toDataSource(video.getPath());
        // The player shadow gets the 3000 ms length; the retriever shadow gets the size, the
        // length and one frame at 1500000 microseconds, 1.5 s into the clip.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addFrame(source, 1500000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        ArrayList<String> playlist = new ArrayList<String>();
        playlist.add(video.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimActivity.class)
                .putExtra("editor_type", "trim").putExtra("selected", 0).putExtra("playlist", playlist)
                .putExtra("name", video.getName()).putExtra("path", video.getPath());
        TrimActivity trim = Robolectric.buildActivity(TrimActivity.class, intent).setup().get();
        SurfaceView surface = (SurfaceView) trim.findViewById(R.id.player_surface_def);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        // Calls surfaceCreated on each registered callback, iterating a copy of the list so a
        // callback that changes the list can't disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // the screen starts the prepared player, then stops at the start on its first position report
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of a 50 ms real sleep plus an idle let work posted from other threads
            // reach the main looper.
            Thread.sleep(50);
            idleFor(0);
        }
        TextView at = (TextView) trim.findViewById(R.id.tv_touch_tip);
        // After that first position report the label reads zero.
        assertEquals("00:00.0", at.getText().toString());

        trim.findViewById(R.id.img_video).performClick();
        // 1200 ms of looper time after play moves the label to 00:01.2; the extra real sleep and
        // idle let the last position update land.
        idleFor(1200);
        Thread.sleep(200);
        idleFor(0);
        assertEquals("00:01.2", at.getText().toString());
    }
}
