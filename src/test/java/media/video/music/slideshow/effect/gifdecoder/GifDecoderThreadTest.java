package media.video.music.slideshow.effect.gifdecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The GIF decoder against GIFs that ffmpeg writes and decodes itself. */
@RunWith(RobolectricTestRunner.class)
public class GifDecoderThreadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static class Result implements GifParseListener {
        final CountDownLatch done = new CountDownLatch(1);
        final List<Integer> indexes = new ArrayList<>();
        boolean status;

        @Override
        public void parseOk(boolean parseStatus, int frameIndex) {
            indexes.add(frameIndex);
            if (!parseStatus || frameIndex == -1) {
                status = parseStatus;
                done.countDown();
            }
        }
    }

    private Result decode(GifDecoderThread[] holder, InputStream in) throws Exception {
        Result result = new Result();
        holder[0] = new GifDecoderThread(in, result);
        holder[0].start();
        assertTrue(result.done.await(30, TimeUnit.SECONDS));
        return result;
    }

    private void run(String... cmd) throws Exception {
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    @Test
    public void decodesEveryFrameWithItsDelayAndPixels() throws Exception {
        File gif = new File(folder.getRoot(), "anim.gif");
        File rgb = new File(folder.getRoot(), "anim.rgb");
        // 5 frames of 200 ms; ffmpeg writes later frames as changed rectangles over the first
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=5", "-t", "1", gif.getPath());
        run("ffmpeg", "-v", "error", "-i", gif.getPath(), "-f", "rawvideo", "-pix_fmt", "rgb24", rgb.getPath());
        byte[] expected = Files.readAllBytes(rgb.toPath());

        GifDecoderThread[] decoder = new GifDecoderThread[1];
        Result result = decode(decoder, new FileInputStream(gif));
        assertTrue(result.status);
        assertEquals(5, decoder[0].getFrameCount());
        assertEquals(Integer.valueOf(1), result.indexes.get(0));
        assertEquals(Integer.valueOf(-1), result.indexes.get(result.indexes.size() - 1));
        for (int f = 0; f < 5; f++) {
            assertEquals(200, decoder[0].getFrameDelay(f));
            Bitmap bitmap = decoder[0].getFrame(f).bitmap;
            assertEquals(64, bitmap.getWidth());
            assertEquals(48, bitmap.getHeight());
            int[] pixels = new int[64 * 48];
            bitmap.getPixels(pixels, 0, 64, 0, 0, 64, 48);
            for (int i = 0; i < pixels.length; i++) {
                int at = (f * pixels.length + i) * 3;
                int want = (expected[at] & 0xFF) << 16 | (expected[at + 1] & 0xFF) << 8 | (expected[at + 2] & 0xFF);
                assertEquals("frame " + f + " pixel " + i, want, pixels[i] & 0xFFFFFF);
            }
        }
    }

    @Test
    public void notAGifFailsTheParse() throws Exception {
        GifDecoderThread[] decoder = new GifDecoderThread[1];
        Result result = decode(decoder, new ByteArrayInputStream("PNG and more".getBytes()));
        assertFalse(result.status);
        assertEquals(0, decoder[0].getFrameCount());
    }
}
