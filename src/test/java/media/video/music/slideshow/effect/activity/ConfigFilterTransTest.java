/*
 * Robolectric tests for the filter and transition screens. Each test builds a three-picture
 * project, launches ConfigFilterActivity or ConfigTransActivity with the editor's extras, and
 * drives list taps and popup choices. It then presses the tick menu item and checks the
 * MediaDatabase read back from the result Intent. The helpers share only the main looper, which
 * idle advances, so the order is always open, then drawFrame on the filter screen, then the taps,
 * then keep. One transition test also loads the returned project into an EditorEngine to check the
 * timeline and the player's track nodes.
 */
package media.video.music.slideshow.effect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import hl.productor.engine.VideoPlayer;
import hl.productor.fxlib.FxNode;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.HLGraphicsView;
import hl.productor.fxlib.VideoTrack;
import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.model.MediaClip2;

/**
 * The filter and transition screens, opened by the Intent the editor sends (toolbox items 6 and
 * 7) with a three-clip project, and the project they hand back.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigFilterTransTest {

    /**
     * Writes three 64x48 PNGs named clip0 to clip2 into the cache folder and adds each to a new
     * project. Every addClip call must return 0, and the project must end with exactly three
     * clips. The file names are fixed, so each test overwrites the previous test's files.
     */
    static MediaDatabase threeClips() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaDatabase db = new MediaDatabase();
        for (int i = 0; i < 3; i++) {
            File f = new File(context.getCacheDir(), "clip" + i + ".png");
            Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            assertEquals(0, db.addClip(f.getPath()));
        }
        assertEquals(3, db.getClipArray().size());
        return db;
    }

    /**
     * The extras EditorActivity puts on the Intent of toolbox items 6 and 7: the render time and
     * the clip under it (here the clip's start; picture clips without transitions follow on).
     */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, MediaDatabase db, int clipIndex) {
        // Sums the durations of the clips before clipIndex. For example, a first clip of 2000 ms
        // and clipIndex 1 give startMs 2000, sent as 2.0 in editorRenderTime.
        int startMs = 0;
        for (int i = 0; i < clipIndex; i++) {
            startMs += db.getClip(i).getClipDuration();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("serializableImgData", db);
        intent.putExtra("editorRenderTime", startMs / 1000f);
        intent.putExtra("editorClipIndex", clipIndex);
        intent.putExtra("glWidthEditor", 320);
        intent.putExtra("glHeightEditor", 240);
        // setup() takes the activity through create, start, resume and visible. Window focus is
        // then given, so that anything the screen does on gaining focus has run before the test
        // acts.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controller.windowFocusChanged(true);
        idle();
        return controller;
    }

    /**
     * Draws one preview frame, as the render thread does on a device once the surface exists:
     * the engine then reports the play time, and the screen follows the clip under it.
     */
    static void drawFrame(Activity activity) {
        // The graphics view is found by walking the decor view's tree, not by id.
        HLGraphicsView view = findGraphicsView(activity.getWindow().getDecorView());
        assertNotNull(view);
        FxRenderer renderer = (FxRenderer) view.getRenderer();
        // The renderer's callbacks are called in the order a GL surface delivers them: created,
        // then changed, then draw. The null GL arguments are accepted here, and the size matches
        // the 320x240 sent in the extras.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 240);
        renderer.onDrawFrame(null);
        idle();
    }

    /**
     * Depth-first search in child order that returns the first HLGraphicsView found, or null when
     * the tree holds none.
     */
    static HLGraphicsView findGraphicsView(View view) {
        if (view instanceof HLGraphicsView) {
            return (HLGraphicsView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                HLGraphicsView found = findGraphicsView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void idle() {
        // The paused main looper's clock moves forward half a second, which runs every task posted
        // or delayed within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void tapItem(Activity activity, int listId, int position) {
        AdapterView<?> list = activity.findViewById(listId);
        // The click has no row view, and its id equals its position. It reaches the list's
        // item-click listener just as a real tap would.
        list.performItemClick(null, position, position);
        idle();
    }

    static void chooseInPopup(Activity activity, int buttonId, int optionId) {
        activity.findViewById(buttonId).performClick();
        // The button must have shown a Dialog. The latest one shown is taken to be its popup.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(popup);
        popup.findViewById(optionId).performClick();
        idle();
    }

    static MediaDatabase keep(Activity activity) {
        // The tick item must finish the screen with result code 11. The project must come back
        // under the same extra key it was sent with, still holding three clips.
        shadowOf(activity).clickMenuItem(R.id.action_next_tick);
        assertTrue(activity.isFinishing());
        assertEquals(11, shadowOf(activity).getResultCode());
        MediaDatabase back = (MediaDatabase) shadowOf(activity).getResultIntent()
                .getSerializableExtra("serializableImgData");
        assertNotNull(back);
        assertEquals(3, back.getClipArray().size());
        return back;
    }

    @Test
    public void aFilterChosenForClipTwoIsCarriedByClipTwoOnly() throws Exception {
        // The screen is opened on the second clip, and a frame is drawn so the screen has a play
        // time and a current clip before list position 5 is tapped.
        ConfigFilterActivity activity = open(ConfigFilterActivity.class, threeClips(), 1).get();
        drawFrame(activity);
        tapItem(activity, R.id.hlv_fx, 5);

        MediaDatabase back = keep(activity);
        // Position 5 of the filter list maps to a filter id. The test uses -1 to mean "no filter",
        // so the mapped id must differ from -1.
        int sepia = FxManager.mapThemeToFxId(5);
        assertNotEquals(-1, sepia);
        assertEquals(-1, back.getClip(0).fxFilterEntity.filterId);
        assertEquals(sepia, back.getClip(1).fxFilterEntity.filterId);
        assertEquals(-1, back.getClip(2).fxFilterEntity.filterId);
    }

    @Test
    public void applyToAllSetsEveryClipAndNoneThenClearsOneClip() throws Exception {
        ConfigFilterActivity activity = open(ConfigFilterActivity.class, threeClips(), 1).get();
        drawFrame(activity);
        tapItem(activity, R.id.hlv_fx, 5);
        // The opera_current_values option spreads the current filter to every clip. Tapping
        // position 0 afterwards changes only clip 2.
        chooseInPopup(activity, R.id.bt_autofx_editor_activity, R.id.opera_current_values);
        // The shared filter keeps its place in the list, so "none" is a new choice for clip 2.
        tapItem(activity, R.id.hlv_fx, 0);

        MediaDatabase back = keep(activity);
        int sepia = FxManager.mapThemeToFxId(5);
        assertEquals(sepia, back.getClip(0).fxFilterEntity.filterId);
        // Besides the filter id, each entity keeps the list position it was chosen from.
        assertEquals(5, back.getClip(0).fxFilterEntity.index);
        assertEquals(-1, back.getClip(1).fxFilterEntity.filterId);
        assertEquals(sepia, back.getClip(2).fxFilterEntity.filterId);
    }

    @Test
    public void autoFiltersGoToAClipSavedWithoutAFilterAndSpanEachClip() throws Exception {
        // Clips of 2, 4 and 3 s; clip 2 comes from a project saved before clips kept a filter.
        MediaDatabase db = threeClips();
        // Setting the duration fields directly gives a timeline of 0–2 s, 2–6 s and 6–9 s.
        db.getClip(0).duration = 2000;
        db.getClip(1).duration = 4000;
        db.getClip(2).duration = 3000;
        // With its entity nulled, clip 2 can only carry times in the result if the auto choice
        // creates an entity for it.
        db.getClip(1).fxFilterEntity = null;
        ConfigFilterActivity activity = open(ConfigFilterActivity.class, db, 1).get();
        drawFrame(activity);
        chooseInPopup(activity, R.id.bt_autofx_editor_activity, R.id.opera_auto_values);

        MediaDatabase back = keep(activity);
        // Starts are running sums in seconds: 0, then 0+2, then 2+4. Each end is its start plus
        // the clip's duration, giving 2, 6 and 9.
        int[] starts = {0, 2, 6};
        int[] ends = {2, 6, 9};
        for (int i = 0; i < 3; i++) {
            assertEquals(starts[i], back.getClip(i).fxFilterEntity.startTime, 0f);
            assertEquals(ends[i], back.getClip(i).fxFilterEntity.endTime, 0f);
        }
    }

    @Test
    public void aTransitionChosenForAllIsCarriedByTheClipsAndTheEngineTimeline() throws Exception {
        ConfigTransActivity activity = open(ConfigTransActivity.class, threeClips(), 1).get();
        // Grid position 1 selects the second clip, and transition list position 1 then picks the
        // transition for it.
        tapItem(activity, R.id.clipgridview, 1);
        tapItem(activity, R.id.hlv_trans, 1);
        chooseInPopup(activity, R.id.bt_autotr_editor_activity, R.id.opera_current_values);

        MediaDatabase back = keep(activity);
        // Transition type 1 is pinned to id 2010, and every returned clip must carry that id.
        int fade = FxManager.mapFxTypeToId(1);
        assertEquals(2010, fade);
        for (MediaClip clip : back.getClipArray()) {
            assertEquals(fade, clip.fxTransEntityNew.transId);
        }

        Context context = RuntimeEnvironment.getApplication();
        Handler handler = new Handler(Looper.getMainLooper());
        // The engine is built off-screen, with a player whose handler posts to the main looper.
        VideoPlayer player = new VideoPlayer(context, handler);
        EditorEngine engine = new EditorEngine(context, player, handler);
        engine.setMediaDatabase(back);
        // The returned project is turned into the engine's timeline, which must list all three
        // clips, each marked as having the chosen effect.
        engine.prepareClips(false, 0);
        ArrayList<MediaClip2> clips = engine.getTimeline().getClipList();
        assertEquals(3, clips.size());
        for (MediaClip2 clip : clips) {
            assertTrue(clip.hasEffect);
            assertEquals(fade, clip.effectID);
        }
        // Each clip's transition opens it, mixing the clip before into it (the first clip's from
        // nothing), and adds its time to the clip.
        VideoTrack track = player.getTrack();
        int transitions = 0;
        for (int i = 0; i < track.getNodeCount(); i++) {
            FxNode node = track.getNode(i);
            // A node is counted as a transition when its config is the very object FxManager.getFx
            // returns for the fade id. This relies on getFx handing back the same instance for the
            // same id.
            if (node.getConfig() == FxManager.getFx(context, fade)) {
                MediaClip2 clip = clips.get(transitions);
                assertSame(clip, node.getNextClip());
                // The first transition has no clip to mix from, so its outgoing clip is null.
                // Every later transition mixes from the clip before it.
                assertSame(transitions == 0 ? null : clips.get(transitions - 1), node.getClip());
                assertEquals(clip.gVideoClipStartTime, node.getStart(), 0.001f);
                // A clip's end equals its start plus its transition time plus its own duration.
                // For example, start 0, transition 1, duration 3 gives end 4.
                assertEquals(clip.gVideoClipStartTime + clip.effectDuration + clip.duration,
                        clip.gVideoClipEndTime, 0.001f);
                transitions++;
            }
        }
        assertEquals(3, transitions);
        // The project's total in milliseconds, divided by 1000, must match the timeline's total in
        // seconds.
        assertEquals(back.getTotalDuration() / 1000f, engine.getTimeline().getTotalDuration(), 0.001f);
    }

    @Test
    public void randomGivesEveryClipADifferentTransition() throws Exception {
        ConfigTransActivity activity = open(ConfigTransActivity.class, threeClips(), 1).get();
        // On the transition screen, opera_auto_values assigns a random transition to each clip.
        chooseInPopup(activity, R.id.bt_autotr_editor_activity, R.id.opera_auto_values);

        Set<Integer> chosen = new HashSet<>();
        for (MediaClip clip : keep(activity).getClipArray()) {
            // Index 0 would mean no transition, so every index must be above 0, and each stored id
            // must match the mapping of its index.
            assertTrue(clip.fxTransEntityNew.index > 0);
            assertEquals(FxManager.mapFxTypeToId(clip.fxTransEntityNew.index), clip.fxTransEntityNew.transId);
            chosen.add(clip.fxTransEntityNew.index);
        }
        // Three distinct indices show that no two clips were given the same transition.
        assertEquals(3, chosen.size());
    }

    @Test
    public void theFirstClipTakesNoTransition() throws Exception {
        // The screen is opened on the first clip. Even after transition 1 is tapped, that clip
        // comes back with transId -1.
        ConfigTransActivity activity = open(ConfigTransActivity.class, threeClips(), 0).get();
        tapItem(activity, R.id.hlv_trans, 1);

        MediaDatabase back = keep(activity);
        assertEquals(-1, back.getClip(0).fxTransEntityNew.transId);
    }
}
