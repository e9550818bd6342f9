/*
 * Exercises helpers from the util package under Robolectric. The tests cover zipping a folder and
 * unzipping it back, and unzip skipping entries that climb out of the target. They also check day
 * differences between date strings, click debouncing per view, and the comparators that order
 * camera sizes and music clips. Files are created under the TemporaryFolder rule, which JUnit sets
 * up fresh and deletes around each test.
 */
package media.video.music.slideshow.effect.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import media.video.music.slideshow.effect.model.MusicClip;

@RunWith(RobolectricTestRunner.class)
public class UtilJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates missing parent folders first, so nested names such as sub/b.txt can be written; text
     * is stored as UTF-8 to match read.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void zippedFolderUnzipsToTheSameFiles() throws Exception {
        File logs = tmp.newFolder("logs");
        write(new File(logs, "a.txt"), "first");
        write(new File(logs, "sub/b.txt"), "second");
        File zip = new File(tmp.getRoot(), "logs.zip");

        // The expected paths under out/logs show that the archive keeps the zipped folder's own
        // name as its top entry, so unzipping recreates logs inside out.
        ZipUtil.zipFolder(logs.getPath(), zip.getPath());
        File out = tmp.newFolder("out");
        ZipUtil.unzip(zip.getPath(), out.getPath(), true);

        assertEquals("first", read(new File(out, "logs/a.txt")));
        assertEquals("second", read(new File(out, "logs/sub/b.txt")));
    }

    @Test
    public void unzipSkipsEntriesThatLeaveTheTarget() throws Exception {
        File zip = new File(tmp.getRoot(), "material.zip");
        // The archive is built by hand to hold an entry name starting with ../, which resolved
        // against the material folder points one level up, into the temporary root where the last
        // assertion looks.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("../escaped.txt"));
            z.write(1);
            z.putNextEntry(new ZipEntry("config.json"));
            z.write(2);
        }
        File target = tmp.newFolder("material");

        ZipUtil.unzip(zip.getPath(), target.getPath(), false);

        assertTrue(new File(target, "config.json").exists());
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
    }

    @Test
    public void dateDiffCountsWholeDaysAndZeroForABadDate() {
        // 25 to 28 January is three whole days; an unparseable first date gives 0 instead of
        // throwing.
        assertEquals(3, TimeUtil.dateDiff("2016-01-25", "2016-01-28", "yyyy-MM-dd"));
        assertEquals(0, TimeUtil.dateDiff("not a date", "2016-01-25", "yyyy-MM-dd"));
    }

    @Test
    public void aSecondClickInsideTheWindowIsTooFast() throws Exception {
        View button = new View(RuntimeEnvironment.getApplication());
        TimeUtil clicks = TimeUtil.getInstance();

        // The first call reports false, and the second, 5 ms later and far inside the 60000
        // window, counts as too fast; a click on another view does not.
        assertFalse(clicks.isFastDoubleClick(button, 60000));
        Thread.sleep(5);
        assertTrue(clicks.isFastDoubleClick(button, 60000));
        assertFalse(clicks.isFastDoubleClick(new View(RuntimeEnvironment.getApplication()), 60000));
    }

    @Test
    public void cameraSizesSortLargestFirstWithOrderMinusOne() {
        // Robolectric's shadow camera lets Camera.open succeed without hardware, and the inner
        // Size class needs a Camera instance, hence camera.new Size.
        Camera camera = Camera.open();
        List<Camera.Size> sizes = new ArrayList<>(Arrays.asList(
                camera.new Size(640, 480), camera.new Size(1280, 720), camera.new Size(640, 720)));

        // With -1 the largest size comes first: 1280x720, then 640x720, then 640x480, the two
        // 640-wide sizes being told apart by height.
        Collections.sort(sizes, new CameraSizeComparator(-1));

        assertEquals(1280, sizes.get(0).width);
        assertEquals(720, sizes.get(1).height);
        assertEquals(480, sizes.get(2).height);
        camera.release();
    }

    @Test
    public void musicClipsSortByStartThenEndAndMinusOneReverses() {
        MusicClip late = clip(2.0f, 3.0f);
        MusicClip shortFirst = clip(1.0f, 1.5f);
        MusicClip longFirst = clip(1.0f, 2.5f);
        List<MusicClip> clips = new ArrayList<>(Arrays.asList(late, longFirst, shortFirst));

        // Equal starts fall back to end times, so shortFirst (1.0 to 1.5) precedes longFirst (1.0
        // to 2.5), both before late at 2.0; -1 reverses everything, ties included.
        Collections.sort(clips, new ClipTimeComparator());
        assertArrayEquals(new Object[] {shortFirst, longFirst, late}, clips.toArray());

        Collections.sort(clips, new ClipTimeComparator(-1));
        assertArrayEquals(new Object[] {late, longFirst, shortFirst}, clips.toArray());
    }

    /**
     * Sets only the two timeline fields the comparator test depends on; other MusicClip fields
     * keep their defaults.
     */
    private static MusicClip clip(float start, float end) {
        MusicClip clip = new MusicClip();
        clip.gVideoStartTime = start;
        clip.gVideoEndTime = end;
        return clip;
    }

    @Test
    public void isIntegerTakesSignedDigitsOnly() {
        assertTrue(MathUtil.isInteger("-12"));
        assertFalse(MathUtil.isInteger("1.5"));
        assertFalse(MathUtil.isInteger(""));
    }
}
