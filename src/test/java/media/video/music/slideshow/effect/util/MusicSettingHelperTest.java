/*
 * Opens MusicSettingHelper on a real activity for a tone made by ffmpeg, with a MediaPlayer that
 * the Robolectric shadow reports as 2000 ms long, and presses the panel's OK button. The result
 * listener copies the code and the Intent into fields, and a code of -1 means no result came back.
 * The tests read the sound entity from the intent's item extra and the history kept by a
 * MusicDataManager. Views are looked up by searching every root view that the shadow window
 * manager holds.
 */
package media.video.music.slideshow.effect.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.manager.MusicDataManager;
import media.video.music.slideshow.effect.model.MusicInfo;

/**
 * The music range panel the music picker opens for a chosen track: confirming hands the track
 * back as a sound with the range set on it and keeps it in the music history.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicSettingHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Stays -1 until the listener fires; the refusal test expects it unchanged.
     */
    private int code = -1;
    private Intent result;
    private MusicSettingHelper panel;

    private File tone(String name, String... codec) throws Exception {
        File out = new File(folder.getRoot(), name);
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi",
                "-i", "sine=frequency=440", "-t", "2"));
        cmd.addAll(Arrays.asList(codec));
        cmd.add(out.getPath());
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return out;
    }

    /** Opens the panel for the file on a player prepared as the picker prepares it (2 s long). */
    private Activity open(File file, MusicDataManager history) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The shadow player looks up the path's media info when the path is set as its data
        // source, so 2000 ms with no preparation delay is registered first.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(file.getPath());
        player.prepare();
        MusicInfo info = new MusicInfo();
        info.path = file.getPath();
        info.name = file.getName();
        // The listener ignores the type argument and keeps only the code and the data.
        panel = new MusicSettingHelper(activity, player,
                new MusicSettingHelper.ResultListener() {
                    @Override
                    public void onResult(int type, int c, Intent data) {
                        code = c;
                        result = data;
                    }
                }, history);
        panel.setMusic(info);
        panel.show();
        return activity;
    }

    /** The panel is added straight to the activity's window manager. */
    private static View findInWindows(Activity activity, int id) {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        // Searches each window root in turn and returns the first match. null means the panel is
        // in no window, as after a dismiss.
        for (View root : wm.getViews()) {
            View v = root.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void confirmingALocalTrackHandsBackTheSoundWithItsRangeAndKeepsItInHistory() throws Exception {
        File mp3 = tone("tone.mp3", "-c:a", "libmp3lame");
        MusicDataManager history = new MusicDataManager(RuntimeEnvironment.getApplication());
        Activity activity = open(mp3, history);

        View ok = findInWindows(activity, R.id.bt_dialog_ok);
        assertNotNull(ok);
        // performClick runs the click handler at once, so the result and the history are set by
        // the next line.
        ok.performClick();

        // Code 2 is the result this panel reports for a confirmed track.
        assertEquals(2, code);
        SoundEntity sound = (SoundEntity) result.getSerializableExtra("item");
        assertEquals(mp3.getPath(), sound.path);
        // The range is left untouched, so it starts at 0 and ends at the full 2000 ms the shadow
        // player reports.
        assertEquals(0, sound.start_time);
        assertEquals(2000, sound.end_time);
        assertEquals(2000, sound.duration);
        List<MusicInfo> kept = history.getHistoryList(0, 50);
        assertEquals(1, kept.size());
        assertEquals(mp3.getPath(), kept.get(0).path);
        // The history entry keeps the duration as well as the path.
        assertEquals(2000, kept.get(0).duration);
    }

    @Test
    public void aBackPressAfterConfirmingLeavesTheConfirmedTrack() throws Exception {
        File mp3 = tone("tone.mp3", "-c:a", "libmp3lame");
        Activity activity = open(mp3, new MusicDataManager(RuntimeEnvironment.getApplication()));

        findInWindows(activity, R.id.bt_dialog_ok).performClick();
        // The music screen's back key, as MusicActivityNew.onBackPressed handles it.
        if (panel.isShowing()) {
            panel.dismiss();
        }

        assertEquals(2, code);
        // The OK button is gone from every window, so the panel is detached, while the code is
        // still 2.
        assertNull(findInWindows(activity, R.id.bt_dialog_ok));
    }

    @Test
    public void aTrackThatIsNeitherMp3NorAacIsRefused() throws Exception {
        File wav = tone("tone.wav");
        MusicDataManager history = new MusicDataManager(RuntimeEnvironment.getApplication());
        Activity activity = open(wav, history);

        findInWindows(activity, R.id.bt_dialog_ok).performClick();
        // Idles the main looper so that posted work, such as showing the toast, has run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(-1, code);
        // The toast has a custom view, so its text is read from tv_toast_content.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content);
        assertEquals(activity.getString(R.string.unsupport_audio_format), toast.getText().toString());
        // A refused track is not added to the history.
        assertTrue(history.getHistoryList(0, 50).isEmpty());
    }
}
