/*
 * Robolectric tests of EditorEngine turning a MediaDatabase into a playable timeline. One test
 * shows a sound entity reaching the timeline's music list through updateSound. The other shows two
 * pictures with a filter and a transition becoming timed clips plus a VideoTrack of render nodes.
 * The player's FxRenderer then draws that track and advances its render time only while playing.
 * setMediaDatabase comes before updateSound or prepareClips. The renderer gets onSurfaceCreated
 * and onSurfaceChanged before any onDrawFrame. writePng makes real PNG files so the database reads
 * pictures from disk.
 */
package media.video.music.slideshow.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import hl.productor.engine.VideoPlayer;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.VideoTrack;
import hl.productor.fxlib.effects.RawFilter;
import hl.productor.fxlib.effects.SCurveFilter;
import media.video.music.slideshow.effect.model.MediaClip2;

@RunWith(RobolectricTestRunner.class)
public class EditorEngineTest {

    /**
     * Writes a blank 64×48 ARGB picture as a PNG at full quality and returns its path; the tests
     * expect addClip to return 0 for such a file.
     */
    static String writePng(File dir, String name) throws Exception {
        File f = new File(dir, name);
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    @Test
    public void musicChosenForTheProjectReachesTheTimelineOnTheSoundUpdate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaDatabase db = new MediaDatabase();
        assertEquals(0, db.addClip(writePng(context.getCacheDir(), "a.png")));
        Handler handler = new Handler(Looper.getMainLooper());
        EditorEngine engine = new EditorEngine(context, new VideoPlayer(context, handler), handler);
        engine.setMediaDatabase(db);

        SoundEntity music = new SoundEntity();
        music.path = "/sdcard/music/song.mp3";
        music.duration = 4000;
        music.end_time = 4000;
        // The music's video end is set to the project's full length so it covers the whole
        // timeline.
        music.gVideoEndTime = db.getTotalDuration();
        db.addSoundEntity(music);
        // The timeline is checked only after updateSound, the call that carries the database's
        // sound list into the engine's timeline.
        engine.updateSound(db);
        assertEquals(1, engine.getTimeline().getMusicList().size());
        assertEquals(music.path, engine.getTimeline().getMusicList().get(0).srcPath);
    }

    @Test
    public void twoImagesWithFilterAndTransitionIntoTheSecondMakeATimelineThatPlays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaDatabase db = new MediaDatabase();
        assertEquals(0, db.addClip(writePng(context.getCacheDir(), "a.png")));
        assertEquals(0, db.addClip(writePng(context.getCacheDir(), "b.png")));
        db.getClip(0).fxFilterEntity.filterId = 17;       // tone curve
        db.getClip(1).fxTransEntityNew.transId = 2010;    // dissolve, from res/raw
        db.getClip(1).fxTransEntityNew.duration = 1.0f;

        Handler handler = new Handler(Looper.getMainLooper());
        VideoPlayer player = new VideoPlayer(context, handler);
        EditorEngine engine = new EditorEngine(context, player, handler);
        engine.setMediaDatabase(db);
        // prepareClips fills both the timeline's clip list and the player's track read below.
        engine.prepareClips(false, 0);

        ArrayList<MediaClip2> clips = engine.getTimeline().getClipList();
        // getClipDuration is in milliseconds while timeline times are in seconds, hence the
        // division.
        float first = db.getClip(0).getClipDuration() / 1000f;
        float second = db.getClip(1).getClipDuration() / 1000f;
        // Clip 2's transition opens clip 2: it mixes clip 1 into clip 2, then clip 2 plays on.
        assertEquals(2, clips.size());
        assertEquals(0f, clips.get(0).gVideoClipStartTime, 0.001f);
        assertEquals(first, clips.get(0).gVideoClipEndTime, 0.001f);
        assertEquals(first, clips.get(1).gVideoClipStartTime, 0.001f);
        assertEquals(first, clips.get(1).gVideoEffectStartTime, 0.001f);
        // With 2 s per picture, clip 2 starts at 2, its transition runs from 2 to 3, and it ends
        // at 5: the 1 s transition adds to the length rather than overlapping clip 1.
        assertEquals(first + 1.0f, clips.get(1).gVideoEffectEndTime, 0.001f);
        assertEquals(first + 1.0f + second, clips.get(1).gVideoClipEndTime, 0.001f);
        assertEquals(db.getTotalDuration() / 1000f, engine.getTimeline().getTotalDuration(), 0.001f);
        // The timeline total must equal both the database's total and the sum of the two clips
        // plus the transition.
        assertEquals(first + 1.0f + second, engine.getTimeline().getTotalDuration(), 0.001f);
        // Half a second either side of the boundary picks the clip whose span holds that time.
        assertEquals(0, engine.getClipIndex(first - 0.5f));
        assertEquals(1, engine.getClipIndex(first + 0.5f));

        VideoTrack track = player.getTrack();
        // Three nodes in order: the transition, which links clip 1 to clip 2, then clip 1's
        // tone-curve filter, then a node with no config.
        assertEquals(3, track.getNodeCount());
        assertTrue(track.getNode(0).getConfig() instanceof RawFilter);
        assertSame(clips.get(0), track.getNode(0).getClip());
        assertSame(clips.get(1), track.getNode(0).getNextClip());
        // The transition node is active only inside its window, from first to first + 1 s.
        assertTrue(track.getNode(0).isActiveAt(first + 0.5f));
        assertFalse(track.getNode(0).isActiveAt(first - 0.5f));
        assertTrue(track.getNode(1).getConfig() instanceof SCurveFilter);
        assertNull(track.getNode(2).getConfig());

        FxRenderer renderer = player.getRenderer();
        // The renderer is driven by hand with null GL arguments; the 320×240 surface size is set
        // before the first draw.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 240);
        player.play();
        renderer.onDrawFrame(null);
        // A real 100 ms sleep between frames lets play time advance; the check allows half of
        // that, 0.05 s.
        Thread.sleep(100);
        renderer.onDrawFrame(null);
        float played = player.getRenderTime();
        assertTrue(played > 0.05f);

        // After pause, another frame must leave the render time exactly where it was, hence the
        // zero tolerance below.
        player.pause();
        Thread.sleep(50);
        renderer.onDrawFrame(null);
        assertEquals(played, player.getRenderTime(), 0f);
    }
}
