/*
 * Places effects and voice takes on FxTimelineView and VoiceTimelineView inside a focused activity
 * window, over a MediaDatabase with one image clip loaded as a 10,000 ms project. show() must run
 * first in every test, as it also creates db. The effect test moves the cursor with
 * setTimelineByMsec and checks how addEntity clips each new entity. The voice test goes through
 * createSoundAtCursor, loadFramesFirst, extendRecordClip and finishRecord and checks their return
 * codes. The selection test draws into a Canvas and finds the selection lines among the
 * ShadowCanvas rects.
 */
package media.video.music.slideshow.effect.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import media.video.music.slideshow.effect.model.FxEntity;

/**
 * The timelines of the voice-over and effect screens place what is added at the cursor, within
 * the room left before the next entry and the end of a 10 s project.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTimelineViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Created once per test; show() later moves it through start, resume, visible and window
     * focus.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
    private MediaDatabase db;

    /** Shows the strip in a focused window, as the screens do, over a one-picture project. */
    private <T extends BaseTimelineView> T show(T timeline) throws Exception {
        FrameLayout root = new FrameLayout(controller.get());
        root.addView(timeline, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        controller.get().setContentView(root);
        controller.start().resume().visible().windowFocusChanged(true);
        File picture = folder.newFile("a.png");
        // A real 64×48 PNG is written so addClip gets a file it can decode.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        db = new MediaDatabase(folder.getRoot().getPath(), "p");
        db.addClip(picture.getPath(), "image", true);
        timeline.loadDatabase(db, 10000);
        return timeline;
    }

    private static FxEntity effect(int durationMsec) {
        FxEntity e = new FxEntity();
        e.duration = durationMsec;
        return e;
    }

    @Test
    public void anEffectStartsAtTheCursorAndStopsAtTheNextOneOrTheEnd() throws Exception {
        FxTimelineView timeline = show(new FxTimelineView(controller.get()));

        timeline.setTimelineByMsec(6000);
        FxEntity later = effect(2000);
        assertTrue(timeline.addEntity(later));
        // Within 30 ms, because the cursor may not land exactly on 6000.
        assertEquals(6000, later.gVideoStartTime, 30);
        assertEquals(later.gVideoStartTime + 2000, later.gVideoEndTime);
        // startTime holds the same start in seconds.
        assertEquals(later.gVideoStartTime / 1000f, later.startTime, 0.001f);

        // A 3 s effect at 4.5 s is cut where the next one begins.
        timeline.setTimelineByMsec(4500);
        FxEntity earlier = effect(3000);
        assertTrue(timeline.addEntity(earlier));
        // 4500 + 3000 would run to 7500, past the later effect's start near 6000, so the end is
        // cut there.
        assertEquals(later.gVideoStartTime, earlier.gVideoEndTime);

        // A 3 s effect at 9 s is cut at the end of the project.
        timeline.setTimelineByMsec(9000);
        FxEntity last = effect(3000);
        assertTrue(timeline.addEntity(last));
        // 9000 + 3000 would reach 12,000, so it is cut to the project's 10,000.
        assertEquals(10000, last.gVideoEndTime);

        // Less than minClipMsec before the end: refused, and the list is as it was.
        timeline.setTimelineByMsec(10000 - BaseTimelineView.minClipMsec / 2);
        assertFalse(timeline.addEntity(effect(1000)));
        // Still three effects, so the refused one was not added.
        assertEquals(3, db.getFxU3DEntityList().size());
        // 5000 lies in the earlier effect's 4500–6000 span, and createFrameBitmap is expected to
        // return that entity.
        assertEquals(earlier, timeline.createFrameBitmap(5000));
    }

    @Test
    public void aVoiceTakeShorterThanASecondIsDroppedAndALongerOneKeepsItsLength() throws Exception {
        VoiceTimelineView timeline = show(new VoiceTimelineView(controller.get()));
        File shortTake = folder.newFile("short.m4a");
        File take = folder.newFile("take.m4a");
        // The durations, 800 and 1500 ms, are registered under the Uri form of each path for the
        // view to find.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(timeline.getContext(),
                android.net.Uri.parse(shortTake.getPath())), new ShadowMediaPlayer.MediaInfo(800, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(timeline.getContext(),
                android.net.Uri.parse(take.getPath())), new ShadowMediaPlayer.MediaInfo(1500, 0));

        timeline.setTimelineByMsec(2000);
        assertNotNull(timeline.createSoundAtCursor(null, true, true));
        timeline.loadFramesFirst();
        assertEquals(2, timeline.extendRecordClip(800));
        // After an 800 ms recording, finishRecord returns 1; the take is dropped and its file
        // deleted.
        assertEquals(1, timeline.finishRecord(timeline.getContext(), shortTake.getPath(), 800));
        assertTrue(db.getVoiceList().isEmpty());
        assertFalse(shortTake.exists());

        timeline.setTimelineByMsec(2000);
        SoundEntity kept = timeline.createSoundAtCursor(null, true, true);
        timeline.loadFramesFirst();
        timeline.extendRecordClip(1500);
        // A 1500 ms take returns 2 and is kept with that length and its file.
        assertEquals(2, timeline.finishRecord(timeline.getContext(), take.getPath(), 1500));
        assertEquals(1, db.getVoiceList().size());
        assertEquals(take.getPath(), kept.path);
        assertEquals(1500, kept.duration);
        assertEquals(kept.gVideoStartTime + 1500, kept.gVideoEndTime);
        assertTrue(take.exists());
    }

    @Test
    public void theSelectionLinesRunAlongTheSelectedVoiceTakeNotTheLastOne() throws Exception {
        VoiceTimelineView timeline = show(new VoiceTimelineView(controller.get()));
        // The first take is placed at 1000 with length 2000, ending at 3000; the second runs
        // 5000–6000.
        SoundEntity first = SoundEntity.createSoundEntity("", "", 0, 1000, 2000, 2000, false, 50);
        first.gVideoEndTime = 3000;
        SoundEntity second = SoundEntity.createSoundEntity("", "", 0, 5000, 1000, 1000, false, 50);
        second.gVideoEndTime = 6000;
        db.addVoiceEntity(first);
        db.addVoiceEntity(second);
        timeline.setTimelineByMsec(0);
        // The selected take, not the last one added, decides where the lines go.
        timeline.setCurSoundEntity(first);

        Canvas canvas = new Canvas();
        timeline.draw(canvas);

        // At 40 px a second, the first take runs from 40 px to 120 px right of the centre bar.
        ShadowCanvas drawn = shadowOf(canvas);
        int lines = 0;
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent rect = drawn.getDrawnRect(i);
            // Rects exactly one pixel high are counted as selection lines.
            if (rect.bottom - rect.top == 1) {
                // With the cursor at 0, 1000 ms × 40 px/s gives 40 px and 3000 ms gives 120 px
                // right of centre.
                assertEquals(timeline.getWidth() / 2 + 40, rect.left, 0.5f);
                assertEquals(timeline.getWidth() / 2 + 120, rect.right, 0.5f);
                lines++;
            }
        }
        // Exactly two lines, both along the first take.
        assertEquals(2, lines);
    }
}
