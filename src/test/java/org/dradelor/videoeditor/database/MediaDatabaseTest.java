/*
 * Exercises MediaDatabase directly. It covers addClip's result codes and the sizes and lengths it
 * reads from pictures and ffmpeg-made videos, and where new clips land relative to a closing theme
 * clip. It also checks how total duration adds up trims and transitions, how sounds are ordered
 * and where new music fits, and how text stacking decides which text is found at a time.
 */
package org.dradelor.videoeditor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaDatabaseTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A black PNG of the given size, so width and height can be checked after addClip reads them.
     */
    private String picture(String name, int width, int height) throws Exception {
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    @Test
    public void addClipReadsPicturesAndRefusesWhatItCannotTake() throws Exception {
        MediaDatabase db = new MediaDatabase(folder.getRoot().getPath(), "p");
        String wide = picture("a.png", 64, 32);

        assertEquals(0, db.addClip(wide, "image", true));
        MediaClip clip = db.getClip(0);
        assertEquals(VideoEditData.IMAGE_TYPE, clip.mediaType);
        assertEquals(64, clip.video_w_real);
        assertEquals(32, clip.video_h_real);
        assertEquals(MediaClip.IMAGE_DEFAULT_DURATION, clip.duration);

        // Codes the test expects: 5 when a picture is added as video, 2 for a missing file and 3
        // for an empty file; only the first, successful call leaves a clip.
        assertEquals(5, db.addClip(wide, "video", true));
        assertEquals(2, db.addClip(new File(folder.getRoot(), "missing.png").getPath(), "image", true));
        File text = folder.newFile("notes.txt");
        new FileOutputStream(text).close();
        assertEquals(3, db.addClip(text.getPath(), "image/video", true));
        assertEquals(1, db.getClipArray().size());
    }

    private String video(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        // Requires ffmpeg on the PATH; makes a 2 second 160x120 clip.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=size=160x120:rate=10", "-t", "2", "-pix_fmt", "yuv420p", file.getPath())
                .inheritIO().start();
        assertEquals(0, p.waitFor());
        return file.getAbsolutePath();
    }

    @Test
    public void addClipProbesAVideosSizeAndLength() throws Exception {
        MediaDatabase db = new MediaDatabase();
        String clip = video("clip.mp4");

        assertEquals(5, db.addClip(clip, "image", true));
        assertEquals(0, db.addClip(clip, "video", true));
        MediaClip added = db.getClip(0);
        assertEquals(VideoEditData.VIDEO_TYPE, added.mediaType);
        assertEquals(160, added.getWidthReal());
        assertEquals(120, added.getHeightReal());
        // The probed length may differ a little from the requested 2 seconds, so 100 ms of slack
        // is allowed.
        assertTrue(Math.abs(added.duration - 2000) <= 100);
        assertEquals(added.duration, db.getTotalDuration());
        assertEquals(1, ((Integer) db.getClipType()[0]).intValue());
    }

    @Test
    public void newClipsGoBeforeAClosingThemeClipAndAreNumbered() throws Exception {
        MediaDatabase db = new MediaDatabase();
        db.addClip(picture("a.png", 10, 10), "image", true);
        MediaClip closing = new MediaClip("tail.png", null);
        closing.isAppendClip = true;
        // Appended straight to the list, without addClip, so the closing clip sits last.
        db.getClipArray().add(closing);

        db.addClip(picture("b.png", 10, 10), "image", true);

        // addClip put b before the closing clip, at position 1, and renumbered the index fields to
        // match positions.
        assertSame(closing, db.getClip(2));
        assertEquals(1, db.getClip(1).index);
        assertEquals(2, db.getClip(2).index);
    }

    @Test
    public void totalDurationSumsClipsTrimsAndPictureTransitions() {
        MediaDatabase db = new MediaDatabase();
        MediaClip picture = new MediaClip("a.png", null);
        picture.duration = 3000;
        picture.fxTransEntityNew.transId = 2;
        picture.fxTransEntityNew.duration = 1.5f;
        MediaClip trimmed = new MediaClip("b.mp4", null);
        trimmed.mediaType = VideoEditData.VIDEO_TYPE;
        trimmed.duration = 10000;
        trimmed.startTime = 2000;
        trimmed.endTime = 6000;
        MediaClip untrimmed = new MediaClip("c.mp4", null);
        untrimmed.mediaType = VideoEditData.VIDEO_TYPE;
        untrimmed.duration = 5000;
        db.getClipArray().add(picture);
        db.getClipArray().add(trimmed);
        db.getClipArray().add(untrimmed);

        // The trimmed video counts endTime minus startTime, 6000 - 2000 = 4000, not its 10000
        // duration; with 3000 and the untrimmed 5000 that gives 12000.
        assertEquals(3000 + 4000 + 5000, db.getClipsTotalDuration());
        // The picture's 1.5 s transition counts as 1500 ms, so the total is 12000 + 1500 = 13500.
        assertEquals(1500, db.getTotalTransDuration());
        assertEquals(13500, db.getTotalDuration());

        db.getClipArray().remove(1);
        // Removing the trimmed video takes away 4000, leaving 3000 + 5000 + 1500 = 9500; the
        // picture's transition still counts.
        assertEquals(9500, db.getTotalDuration());
    }

    @Test
    public void soundsStayInStartOrderAndSpaceIsFoundBetweenThem() {
        MediaDatabase db = new MediaDatabase();
        SoundEntity late = SoundEntity.createSoundEntity("b", "b.mp3", 0, 5000, 1000, 1000, false, 50);
        late.gVideoEndTime = 8000;
        SoundEntity early = SoundEntity.createSoundEntity("a", "a.mp3", 0, 0, 1000, 1000, false, 50);
        early.gVideoEndTime = 2000;
        // late is added first, yet the list is expected in start order afterwards.
        db.addSoundEntity(late);
        db.addSoundEntity(early);

        assertSame(early, db.getSoundList().get(0));
        assertSame(late, db.getSoundList().get(1));
        // 1000 falls inside early, which ends at 2000, and 3000 lies in the gap before late's
        // 5000. 4700 leaves 300 ms before late and 9800 only 200 ms before the 10000 end, and both
        // are refused.
        assertFalse(db.requestMusicSpace(1000, 10000));
        assertTrue(db.requestMusicSpace(3000, 10000));
        assertFalse(db.requestMusicSpace(4700, 10000));
        assertFalse(db.requestMusicSpace(9800, 10000));
    }

    @Test
    public void selectedTextComesOnTopAndIsFoundByTime() {
        MediaDatabase db = new MediaDatabase();
        TextEntity under = text(db, 0f, 4f);
        TextEntity over = text(db, 1f, 3f);
        assertSame(over, db.findTextByTime(2f));

        // The selected text moves to the end of the list and on top, so it wins at 2 s where both
        // texts overlap.
        db.updateTextSort(under);
        assertSame(under, db.findTextByTime(2f));
        assertSame(under, db.getTextList().get(1));
        assertNull(db.findTextByTime(5f));

        db.deleteText(under);
        assertSame(over, db.findTextByTime(2f));
    }

    private static TextEntity text(MediaDatabase db, float start, float end) {
        TextEntity text = new TextEntity();
        // Takes the next id and sort from the database's counters, so each later text is stacked
        // above earlier ones.
        text.TextId = db.textCount++;
        text.sort = db.textSort++;
        text.startTime = start;
        text.endTime = end;
        db.updateText(text);
        return text;
    }
}
