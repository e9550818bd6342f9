/*
 * Checks GifStickerUtil's decoding of a GIF into a DecodeState, using GIF files that ffmpeg makes
 * in a temporary folder and also broken input. load starts decoding on a fresh state with an empty
 * frame list and polls until the decoder marks the state cancelled. The tests then read finished,
 * total, progress and the frame list. Pixel checks compare each decoded frame with ffmpeg's own
 * rgb24 decode of the same file, so partial frames must be composited over earlier ones exactly as
 * ffmpeg does. ffmpeg must be on the PATH.
 */
package media.video.music.slideshow.effect.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import media.video.music.slideshow.effect.decode.DecodeState;
import media.video.music.slideshow.effect.gifdecoder.GifFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A GIF sticker decoded into frames, against GIFs that ffmpeg writes and decodes itself. */
@RunWith(RobolectricTestRunner.class)
public class GifStickerUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void run(String... cmd) throws Exception {
        // inheritIO shows ffmpeg's errors in the test output, and a non-zero exit fails the test
        // before any decoding.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    private DecodeState load(File gif) throws Exception {
        DecodeState state = new DecodeState();
        // frames starts empty so the failure tests can check that nothing was added.
        state.frames = new ArrayList<GifFrame>();
        new GifStickerUtil(RuntimeEnvironment.getApplication(), state).loadGifFromPath(gif.getPath());
        // A 30 s cap, so a decoder that never ends fails the assertion below instead of hanging
        // the test.
        long deadline = System.currentTimeMillis() + 30000;
        // finished, then cancelled, then total are set as the decoder ends
        while (!(state.cancelled && (state.total > 0 || !state.finished)) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue("decoding ended", state.cancelled);
        return state;
    }

    @Test
    public void decodesEveryFrameWithItsDelayAndPixels() throws Exception {
        File gif = new File(folder.getRoot(), "anim.gif");
        File rgb = new File(folder.getRoot(), "anim.rgb");
        // 5 frames of 200 ms; ffmpeg writes later frames as changed rectangles over the first
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=5", "-t", "1", gif.getPath());
        // rgb24 writes three bytes per pixel, frame after frame, with no header, which the index
        // arithmetic below relies on.
        run("ffmpeg", "-v", "error", "-i", gif.getPath(), "-f", "rawvideo", "-pix_fmt", "rgb24", rgb.getPath());
        byte[] expected = Files.readAllBytes(rgb.toPath());

        DecodeState state = load(gif);
        assertTrue(state.finished);
        assertEquals(5, state.total);
        assertEquals(5, state.frames.size());
        // After a full decode progress ends at 1000.
        assertEquals(1000, state.progress);
        for (int f = 0; f < 5; f++) {
            GifFrame frame = state.frames.get(f);
            assertEquals(200, frame.delay);
            Bitmap bitmap = frame.bitmap;
            assertEquals(64, bitmap.getWidth());
            assertEquals(48, bitmap.getHeight());
            int[] pixels = new int[64 * 48];
            bitmap.getPixels(pixels, 0, 64, 0, 0, 64, 48);
            for (int i = 0; i < pixels.length; i++) {
                // Byte offset of pixel i in frame f. For example, frame 1 pixel 0 is at (3072 + 0)
                // * 3 = 9216, where 3072 is 64 * 48.
                int at = (f * pixels.length + i) * 3;
                int want = (expected[at] & 0xFF) << 16 | (expected[at + 1] & 0xFF) << 8 | (expected[at + 2] & 0xFF);
                // The alpha byte is masked off, so only RGB is compared.
                assertEquals("frame " + f + " pixel " + i, want, pixels[i] & 0xFFFFFF);
            }
        }
    }

    @Test
    public void oddWidthFramesLoseOneColumn() throws Exception {
        File gif = new File(folder.getRoot(), "odd.gif");
        // 0.2 s at 10 fps gives 2 frames with an odd width of 33. The decoded bitmaps are 32 wide,
        // one column less, and keep their height.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=33x20:rate=10", "-t", "0.2", gif.getPath());
        DecodeState state = load(gif);
        assertEquals(2, state.frames.size());
        assertEquals(32, state.frames.get(0).bitmap.getWidth());
        assertEquals(20, state.frames.get(0).bitmap.getHeight());
    }

    @Test
    public void notAGifEndsUnfinished() throws Exception {
        File junk = folder.newFile("junk.gif");
        // Plain text bytes that are not a GIF: decoding ends with finished false and no frames.
        Files.write(junk.toPath(), "PNG and more".getBytes());
        DecodeState state = load(junk);
        assertFalse(state.finished);
        assertTrue(state.frames.isEmpty());
    }

    @Test
    public void aMissingFileEndsUnfinished() throws Exception {
        // The file is never created, so opening it fails and the state ends the same way as for
        // junk.
        DecodeState state = load(new File(folder.getRoot(), "none.gif"));
        assertFalse(state.finished);
        assertTrue(state.frames.isEmpty());
    }
}
