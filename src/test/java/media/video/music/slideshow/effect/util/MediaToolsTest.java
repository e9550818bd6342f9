/*
 * Runs the media jobs in Tools and AudioFormatChecker on small clips that ffmpeg makes in a
 * temporary folder. Results are checked by probing the outputs with the same Tools calls, which
 * return an int array with width, height and duration at indexes 0, 1 and 3. The background jobs
 * report through a Handler on the main looper or through an export listener. Each waiting loop
 * therefore sleeps and then idles the shadow main looper to deliver those reports, with a 60 s
 * cap. Tools.transcodeIdle and the progress dialog are read afterwards to see that the job has
 * ended.
 */
package media.video.music.slideshow.effect.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dradelor.videoeditor.database.SerializeEditData;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The media jobs on small files made here with ffmpeg: probing, trimming and reversing, audio checks. */
@RunWith(RobolectricTestRunner.class)
public class MediaToolsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 160x120 video of 3 s at 10 fps, a key frame every second, with a sine tone. */
    private File makeVideo() throws Exception {
        // -g 10 at 10 fps puts a key frame every 10 frames, at 0, 1 and 2 s, which the key frame
        // check relies on.
        return ffmpeg("clip.mp4", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-f", "lavfi",
                "-i", "sine=frequency=440", "-t", "3", "-g", "10", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                "-c:a", "aac", "-shortest");
    }

    private File ffmpeg(String name, String... args) throws Exception {
        File out = new File(folder.getRoot(), name);
        // -y lets ffmpeg overwrite an existing file, and the output path is always the last
        // argument.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getPath());
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        assertEquals(0, p.waitFor());
        return out;
    }

    @Test
    public void probesVideoSizeDurationAndType() throws Exception {
        String path = makeVideo().getPath();
        int[] info = Tools.getVideoRealWidthHeight(path);
        assertEquals(160, info[0]);
        assertEquals(120, info[1]);
        // Index 3 is the duration in ms, allowed to be 100 ms off.
        assertEquals(3000, info[3], 100);
        // Media type 0 for this video with sound; the mp3 test expects 1 for audio alone.
        assertEquals(0, Tools.getMediaType(path));
        assertFalse(Tools.isUnsupportedFormat(path));
        // key frames at 0, 1 and 2 s: 1300 ms snaps to 1000
        assertEquals(1000, Tools.getKeyFrameTime(path, 1300, Tools.SeekMode.mode_closer), 1);
    }

    @Test
    public void unreadableFileIsUnsupportedAndProbesToZero() throws Exception {
        // A file with a video extension but text inside. Every probe treats it as unreadable, and
        // the width reads as 0.
        File junk = folder.newFile("junk.mp4");
        java.nio.file.Files.write(junk.toPath(), "not a video".getBytes());
        assertTrue(Tools.isUnsupportedFormat(junk.getPath()));
        assertEquals(0, Tools.getVideoRealWidthHeight(junk.getPath())[0]);
        assertFalse(AudioFormatChecker.isSupportedVideo(junk.getPath()));
    }

    @Test
    public void musicCheckAcceptsMp3AndAacOnly() throws Exception {
        File mp3 = ffmpeg("tone.mp3", "-f", "lavfi", "-i", "sine=frequency=440", "-t", "1", "-c:a", "libmp3lame");
        File wav = ffmpeg("tone.wav", "-f", "lavfi", "-i", "sine=frequency=440", "-t", "1");
        assertTrue(AudioFormatChecker.isSupportedVideo(mp3.getPath()));
        // The same checker accepts the mp3 tone and refuses the WAV tone, although both are audio.
        assertFalse(AudioFormatChecker.isSupportedVideo(wav.getPath()));
        assertEquals(1, Tools.getMediaType(mp3.getPath()));
        assertEquals(1000, Tools.getAudioRealDuration(mp3.getPath()), 100);
        // AudioIsValidOrNot returns 1 for the valid mp3.
        assertEquals(1, Tools.AudioIsValidOrNot(mp3.getPath(), folder.getRoot().getPath()));
    }

    @Test
    public void reverseWritesTheAskedRangeAndReportsItDone() throws Exception {
        String input = makeVideo().getPath();
        File out = new File(folder.getRoot(), "reversed.mp4");
        final List<Message> messages = new ArrayList<>();
        // Each message is copied with Message.obtain because the looper recycles the original
        // after handleMessage returns.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Reverses the range from 500 to 2000 ms, so the output should last 1500 ms.
        Tools.startVideoReverse(activity, handler, new ArrayList<>(Arrays.asList(input)), out.getPath(),
                500, 2000, 1, 0, 0, folder.getRoot().getPath(), true);
        long deadline = System.currentTimeMillis() + 60000;
        while (!finished(messages) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Message last = messages.get(messages.size() - 1);
        // The last message must be the done report: what 5 with TRUE as its object.
        assertEquals(5, last.what);
        assertEquals(Boolean.TRUE, last.obj);
        assertTrue(Tools.transcodeIdle);
        int[] info = Tools.getVideoRealWidthHeight(out.getPath());
        assertEquals(160, info[0]);
        assertEquals(1500, info[3], 150);
    }

    /** Runs a trim-screen export as the share screen does and answers the file it reports. */
    private String export(int editType, String input, File out, int startMs, int endMs, int width, int height)
            throws Exception {
        // setup takes the activity all the way to resumed, unlike the bare get in the reverse
        // test.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SerializeEditData data = Tools.createTrimEditData(activity, editType, new ArrayList<>(Arrays.asList(input)),
                out.getPath(), "", startMs, endMs, width, height, 0);
        Tools tool = new Tools(activity, 1, null, data, "");
        assertTrue(tool.canExport);
        tool.startExport(activity);
        final String[] written = new String[1];
        // written[0] stays null until the listener fires. The loop below idles the main looper so
        // that posted callbacks can run.
        tool.setOnExportListener((path, database) -> written[0] = path);
        long deadline = System.currentTimeMillis() + 60000;
        while (written[0] == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The progress dialog must already be closed once the file is reported.
        assertFalse(tool.progressDialog.isShowing());
        return written[0];
    }

    @Test
    public void trimWritesTheAskedRangeAtTheCompressedSize() throws Exception {
        String input = makeVideo().getPath();
        File out = new File(folder.getRoot(), "trim.mp4");
        // Edit type 0 with 80 by 60 keeps 1000 to 2500 ms and scales 160x120 down by half, so the
        // output lasts 1500 ms.
        assertEquals(out.getPath(), export(0, input, out, 1000, 2500, 80, 60));
        int[] info = Tools.getVideoRealWidthHeight(out.getPath());
        assertEquals(80, info[0]);
        assertEquals(60, info[1]);
        assertEquals(1500, info[3], 100);
    }

    @Test
    public void deleteKeepsWhatIsOutsideTheRange() throws Exception {
        String input = makeVideo().getPath();
        File out = new File(folder.getRoot(), "rest.mp4");
        // Edit type 3 removes 1000 to 2000 ms from the 3 s clip, leaving 2000 ms at the original
        // width of 160.
        assertEquals(out.getPath(), export(3, input, out, 1000, 2000, 0, 0));
        int[] info = Tools.getVideoRealWidthHeight(out.getPath());
        assertEquals(160, info[0]);
        assertEquals(2000, info[3], 150);
        assertEquals(86018, info[5]);
    }

    @Test
    public void mp3OutputTakesTheSoundOfTheRangeToTheEnd() throws Exception {
        String input = makeVideo().getPath();
        File out = new File(folder.getRoot(), "sound.mp3");
        // end 0: up to the end of the file
        assertEquals(out.getPath(), export(0, input, out, 1000, 0, 0, 0));
        // The .mp3 output is audio only, media type 1, and lasts 3000 - 1000 = 2000 ms.
        assertEquals(1, Tools.getMediaType(out.getPath()));
        assertEquals(2000, Tools.getAudioRealDuration(out.getPath()), 150);
    }

    /**
     * Stops the wait on any last message other than 5, or on a 5 carrying TRUE. A 5 without TRUE,
     * or no message at all, keeps the loop waiting.
     */
    private static boolean finished(List<Message> messages) {
        return !messages.isEmpty() && (messages.get(messages.size() - 1).what != 5
                || Boolean.TRUE.equals(messages.get(messages.size() - 1).obj));
    }
}
