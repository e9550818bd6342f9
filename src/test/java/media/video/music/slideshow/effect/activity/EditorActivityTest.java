/*
 * Robolectric tests that open EditorActivity from several entry Intents (a picker project, a
 * shared image, a third-party edit action) and check playback, a text-tool round trip, draft
 * saving, export, theme application and the watermark. The helpers write small PNGs to the cache,
 * read private fields by reflection, register binders for three playback services, set up the
 * activity and drain the main looper. The preview's GL renderer has no thread here, so surface()
 * and frames() drive its callbacks by hand. Work that finishes off the main thread is awaited by
 * bounded polling with real sleeps, often with looper idles in between.
 */
package media.video.music.slideshow.effect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import hl.productor.engine.VideoPlayer;
import hl.productor.fxlib.FxNode;
import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.adapter.ThemeFilterAdapter;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.materialdownload.MaterialServerRule;
import media.video.music.slideshow.effect.model.EffectItem;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.service.FxSoundService;
import media.video.music.slideshow.effect.service.VoiceClipService;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.draft.DraftBoxEntity;
import org.dradelor.videoeditor.draft.DraftBoxManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The editor opened by the picker and by a share from another app: playback, a tool round trip, the draft. */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    /**
     * Only the server-theme test uses this rule directly, through its app field, to reach the
     * store screen's theme list.
     */
    @Rule
    public MaterialServerRule online = new MaterialServerRule();

    /**
     * Writes a 64x48 ARGB bitmap as a quality-100 PNG under the given name in the app cache and
     * returns its path. A name used again overwrites the earlier file.
     */
    static String png(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /**
     * Walks from the runtime class up through each superclass and returns the first declared field
     * with that name, so a subclass field hides a superclass field of the same name.
     * NoSuchFieldException is thrown only after Object has been searched. Primitive fields come
     * back boxed, which is why callers cast maxValue to Float and hasU3dEffect to Boolean.
     */
    static Object field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The picker's Intent for two photos (EditorChooseActivityTab's "next"). */
    static Intent pickerIntent() throws Exception {
        MediaDatabase project = new MediaDatabase();
        // Each addClip is asserted to return 0 before the project is attached.
        assertEquals(0, project.addClip(png("a.png")));
        assertEquals(0, project.addClip(png("b.png")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class);
        intent.putExtra("load_type", "image/video");
        intent.putExtra("serializableImgData", project);
        // This flag is passed as the string "false", not as a boolean extra.
        intent.putExtra("isone_clip", "false");
        intent.putExtra("is_from_editor_choose", true);
        return intent;
    }

    /**
     * Creates the service through Robolectric and calls onBind itself to get a binder. It then
     * registers that binder with the shadow application, so a later bindService for this component
     * is answered with it.
     */
    static void bindable(Class<? extends Service> type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    static ActivityController<EditorActivity> start(Intent intent) {
        // The user granted storage at the splash screen (without it the editor hands over to it).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The host hands each bound playback service's binder to the editor, as a phone would.
        bindable(AudioClipService.class);
        // All three registrations must come before the activity is built, so that binds made
        // during setup find a binder.
        bindable(VoiceClipService.class);
        bindable(FxSoundService.class);
        // setup() runs create, start, postCreate, resume and visible; window focus is then
        // delivered as a separate step.
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent)
                .setup().windowFocusChanged(true);
        // Runs tasks the editor posted to the main looper during startup, so tests see its settled
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Used by tests that never move the activity through later lifecycle steps.
     */
    static EditorActivity open(Intent intent) {
        return start(intent).get();
    }

    /** The Intent as another screen gets it: its extras copied across, as between processes. */
    static Intent parcelled(Intent intent) {
        // Writing and reading through a Parcel serializes the Serializable extras, so the receiver
        // gets its own MediaDatabase rather than the sender's object.
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            // The parcel is recycled in finally, so it goes back to the pool even when reading
            // fails.
            parcel.recycle();
        }
    }

    /** The preview's GL surface comes up, as the GLSurfaceView's thread would bring it. */
    static VideoPlayer surface(EditorActivity editor) throws Exception {
        // The editor's player is read from its private field, and the renderer callbacks are
        // called with null GL arguments and a 320x240 size.
        VideoPlayer player = (VideoPlayer) field(editor, "player");
        player.getRenderer().onSurfaceCreated(null, null);
        player.getRenderer().onSurfaceChanged(null, 320, 240);
        return player;
    }

    /** Draws a frame, waits 100 ms and draws the next; returns the render time then. */
    static float frames(VideoPlayer player) throws Exception {
        // The 100 ms real sleep between draws means a playing player's render time advances by
        // about 0.1 s. Callers accept anything above 0.05 s as playing and an unchanged value as
        // paused.
        player.getRenderer().onDrawFrame(null);
        Thread.sleep(100);
        player.getRenderer().onDrawFrame(null);
        return player.getRenderTime();
    }

    @Test
    public void pickedPhotosPlayPauseAndOpenATool() throws Exception {
        ActivityController<EditorActivity> controller = start(pickerIntent());
        EditorActivity editor = controller.get();
        // The picker's two photos become the editor's two clips.
        assertEquals(2, ((MediaDatabase) field(editor, "mediaDatabase")).getClipArray().size());

        // The project plays as the editor opens.
        VideoPlayer player = surface(editor);
        assertTrue(player.isPlaying());
        float played = frames(player);
        // 0.05 s is half the 100 ms gap in frames(), leaving slack for timing.
        assertTrue(played > 0.05f);

        // A tap on the preview pauses: the render time holds and the play button shows.
        editor.findViewById(R.id.fm_editor).performClick();
        View play = editor.findViewById(R.id.bt_video_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        played = player.getRenderTime();
        // The delta is 0: while paused, the render time must not move at all across the two draws.
        assertEquals(played, frames(player), 0f);

        // The play button plays on from there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        play.performClick();
        assertTrue(player.isPlaying());
        // Playing resumes from the paused time, so it must pass that time by more than half the
        // frame gap.
        assertTrue(frames(player) > played + 0.05f);
        // The preview is paused again so that the render time is fixed before the tool opens and
        // can be compared with the extra.
        editor.findViewById(R.id.fm_editor).performClick();
        played = player.getRenderTime();

        // The toolbox's text item starts its screen with the project and the render time.
        AdapterView<?> tools = (AdapterView<?>) editor.findViewById(R.id.ln_editor_advance);
        // Item position 1 with id 1 and no view.
        tools.performItemClick(null, 1, 1);
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(ConfigTextActivity.class.getName(), started.getComponent().getClassName());
        MediaDatabase handed = (MediaDatabase) started.getSerializableExtra("serializableImgData");
        assertEquals(2, handed.getClipArray().size());
        // The render time is handed over as a float extra; -1 is the default, so a missing extra
        // fails the check.
        assertEquals(played, started.getFloatExtra("editorRenderTime", -1f), 0.001f);

        // The text screen adds a text and hands the project back; the editor shows it and plays it.
        controller.pause().stop();
        // The text screen gets a parcelled copy, so it edits its own project and not the editor's
        // object.
        ConfigTextActivity text = Robolectric.buildActivity(ConfigTextActivity.class, parcelled(started))
                .setup().windowFocusChanged(true).get();
        ConfigTextActivityTest.idle();
        ConfigTextActivityTest.addText(text, "Hello");
        shadowOf(text).clickMenuItem(R.id.action_next_tick);
        ConfigTextActivityTest.result(text);
        // restart, then the result, then resume follows the order Android uses, where
        // onActivityResult comes before onResume.
        controller.restart();
        // The result Intent is parcelled too, so the editor receives a new MediaDatabase; the
        // assertSame checks below then confirm that it passes this object on.
        shadowOf(editor).receiveResult(started, shadowOf(text).getResultCode(), parcelled(shadowOf(text).getResultIntent()));
        controller.resume().windowFocusChanged(true);
        // 500 ms of looper time lets the editor's posted reload work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        MediaDatabase shown = (MediaDatabase) field(editor, "mediaDatabase");
        assertEquals(1, shown.getTextList().size());
        assertEquals("Hello", shown.getTextList().get(0).title);
        // The preview and the clip strip under it draw the handed-back project.
        assertSame(shown, field(field(editor, "previewController"), "mediaDatabase"));
        assertSame(shown, field(editor.findViewById(R.id.editor_seekbar), "mediaDatabase"));
        // The player is read from the field again and its surface brought up, so the checks apply
        // to whichever player the editor holds after resuming.
        player = surface(editor);
        assertTrue(player.isPlaying());
        assertTrue(frames(player) > 0.05f);
    }

    @Test
    public void theTotalTimeAndSeekBarFollowTheProjectsLength() throws Exception {
        Intent picked = pickerIntent();
        MediaDatabase project = (MediaDatabase) picked.getSerializableExtra("serializableImgData");
        // Two clips of 4000 each make the 8-second total shown as "00:08" and the seek bar's
        // maxValue of 8.
        project.getClip(0).duration = 4000;
        project.getClip(1).duration = 4000;
        EditorActivity editor = open(picked);
        TextView total = editor.findViewById(R.id.tx_bar_2);
        assertEquals("00:08", total.getText().toString());
        assertEquals(8f, (Float) field(editor.findViewById(R.id.editor_seekbar), "maxValue"), 0.01f);

        // The duration tab's bar set to 3 seconds a photo and let go.
        editor.findViewById(R.id.toolbox_preset_time).performClick();
        SeekBar bar = editor.findViewById(R.id.seekbar_duration_bottom);
        bar.setProgress(29);
        // setProgress does not call onStopTrackingTouch, and the new duration is applied on
        // release, so the listener is called directly.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        // Two photos at 3 seconds each give 6: "00:06" and a maxValue of 6.
        assertEquals("00:06", total.getText().toString());
        assertEquals(6f, (Float) field(editor.findViewById(R.id.editor_seekbar), "maxValue"), 0.01f);
    }

    /** The one listed draft's project as its file holds it, or null. */
    static MediaDatabase listedDraft() {
        // Returns null unless getDrafts(0, 10) lists exactly one draft, so a second, duplicate
        // draft makes any wait fail. The draft is reloaded from its file path, so the result
        // reflects what was written and not an object in memory.
        DraftBoxManager drafts = VideoEditorApplication.getInstance().getDraftBoxManager();
        List<DraftBoxEntity> listed = drafts.getDrafts(0, 10);
        if (listed.size() != 1) {
            return null;
        }
        DraftBoxEntity loaded = drafts.loadDraft(listed.get(0).filePath);
        return loaded == null ? null : loaded.getMediaDatabase();
    }

    static MediaDatabase waitForDraftOf(int clips) throws Exception {
        // Polls every 20 ms for up to 5 s of wall time until the listed draft has the given clip
        // count. It returns the last read even on timeout, possibly null or with the wrong count,
        // so callers must assert on it. No looper idle happens here, so only saves completed off
        // the main thread can be seen.
        long end = System.currentTimeMillis() + 5000;
        MediaDatabase draft = listedDraft();
        while ((draft == null || draft.getClipArray().size() != clips) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            draft = listedDraft();
        }
        return draft;
    }

    @Test
    public void backSavesADraft() throws Exception {
        DraftBoxManager drafts = VideoEditorApplication.getInstance().getDraftBoxManager();
        // The draft box must start empty for the count checks below to hold.
        assertEquals(0, drafts.getDraftCount());
        EditorActivity editor = open(pickerIntent());
        // The new project is listed as a draft on entry.
        assertNotNull(waitForDraftOf(2));

        // A change made in the editor is in the draft once back is pressed, in the same draft.
        MediaDatabase project = (MediaDatabase) field(editor, "mediaDatabase");
        // The clip is added straight to the editor's live project, standing in for an edit made in
        // the editor.
        assertEquals(0, project.addClip(png("c.png")));
        editor.onBackPressed();
        MediaDatabase saved = waitForDraftOf(3);
        assertNotNull(saved);
        assertEquals(project.getClip(2).path, saved.getClip(2).path);
        // The count stays at 1: back rewrites the entry draft instead of adding a second one.
        assertEquals(1, drafts.getDraftCount());
        // Back leads to the picker with the project.
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(EditorChooseActivityTab.class.getName(), started.getComponent().getClassName());
        assertEquals(3, ((MediaDatabase) started.getSerializableExtra("serializableImgData")).getClipArray().size());
    }

    @Test
    public void aSharedImageOpensAsAOneClipProject() throws Exception {
        String path = png("shared.png");
        // An ACTION_SEND with an image type and a file Uri in EXTRA_STREAM, aimed directly at the
        // editor.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setClass(RuntimeEnvironment.getApplication(), EditorActivity.class);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        EditorActivity editor = open(send);
        MediaDatabase project = (MediaDatabase) field(editor, "mediaDatabase");
        assertNotNull(project);
        assertEquals(1, project.getClipArray().size());
        // The clip's path must equal the file's path, taken from the Uri.
        assertEquals(path, project.getClip(0).path);
    }

    @Test
    public void theMenusExportOpensTheShareScreenWithTheProject() throws Exception {
        EditorActivity editor = open(pickerIntent());
        surface(editor);
        // The export item is enabled two seconds after the editor opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Clicking the item through the shadow invokes the editor's menu handling as a tap would.
        shadowOf(editor).clickMenuItem(R.id.action_export);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, ((MediaDatabase) started.getSerializableExtra("serializableImgData")).getClipArray().size());
        // The export type is passed as the string "4", and this checks it as that string.
        assertEquals("4", started.getStringExtra("exporttype"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aThirdPartyEditOpensItsFileAndBackHandsTheCancelBack() throws Exception {
        // One prefix builds the incoming action, the extra keys inside the data bundle, and the
        // result action.
        String prefix = "com.kingvideostudio.videoslideshowwithmusic.param.";
        String path = png("vault.png");
        android.os.Bundle data = new android.os.Bundle();
        // The calling app's package; the result Intent must be addressed to it.
        data.putString(prefix + "package_name", "com.thinkyeah.galleryvault");
        data.putStringArrayList(prefix + "input_files_path", new java.util.ArrayList<String>(java.util.Arrays.asList(path)));
        Intent edit = new Intent(prefix + "action.THIRD_PART_EDIT");
        edit.setClass(RuntimeEnvironment.getApplication(), EditorActivity.class);
        // The parameters travel in a Bundle nested under the prefixed "data" key, not as top-level
        // extras.
        edit.putExtra(prefix + "data", data);
        EditorActivity editor = open(edit);
        MediaDatabase project = (MediaDatabase) field(editor, "mediaDatabase");
        assertEquals(1, project.getClipArray().size());
        assertEquals(path, project.getClip(0).path);

        editor.onBackPressed();
        Intent back = shadowOf(editor).getNextStartedActivity();
        assertEquals(prefix + "action.THIRD_PART_EDIT_RESULT", back.getAction());
        assertEquals("com.thinkyeah.galleryvault", back.getPackage());
        // A result code of 0 reports the cancel; -1 is only the default if the extra is absent.
        assertEquals(0, back.getIntExtra(prefix + "reback_result_code", -1));
        assertTrue(editor.isFinishing());
        // Back also clears the application's stored third-party parameters.
        assertEquals(null, VideoEditorApplication.getInstance().thirdPartParams);
    }

    @Test
    public void aThemeTappedInTheThemeListIsAppliedToTheProject() throws Exception {
        EditorActivity editor = open(pickerIntent());
        surface(editor);
        AdapterView<?> themes = (AdapterView<?>) editor.findViewById(R.id.ln_editor_theme);
        // Its music is the built-in track that the app copied to the music folder at start.
        String music = StoragePaths.getMusicDir() + "music_new_york_love.aac";
        assertTrue(new File(music).isFile());
        // Gives ShadowMediaPlayer a 4000 ms duration and no preparation delay for this file, so
        // preparing the theme music succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(4000, 0));
        // The built-in theme after "none".
        View row = themes.getAdapter().getView(1, null, themes);
        themes.performItemClick(row, 1, 1);
        MediaDatabase project = (MediaDatabase) field(editor, "mediaDatabase");
        // Up to 250 rounds of 20 ms (about 5 s), idling the looper each round, until both the
        // theme and its sound are set.
        for (int i = 0; i < 250 && (project.getFxThemeU3DEntity() == null || project.getSoundList().isEmpty()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, project.getFxThemeU3DEntity().fxThemeId);
        assertEquals(music, project.getSoundList().get(0).path);
        assertTrue(project.getSoundList().get(0).isTheme);
    }

    @Test
    public void theBuiltInElegantThemeTappedInTheThemeListIsAppliedToTheProject() throws Exception {
        EditorActivity editor = open(pickerIntent());
        surface(editor);
        AdapterView<?> themes = (AdapterView<?>) editor.findViewById(R.id.ln_editor_theme);
        // Elegant (60011) ends the list; its folder is the one shipped with the app.
        int last = themes.getAdapter().getCount() - 1;
        themes.performItemClick(themes.getAdapter().getView(last, null, themes), last, last);
        MediaDatabase project = (MediaDatabase) field(editor, "mediaDatabase");
        // Sleeps only, with no looper idle, for up to about 5 s.
        for (int i = 0; i < 250 && project.getFxThemeU3DEntity() == null; i++) {
            Thread.sleep(20);
        }
        assertEquals(60011, project.getFxThemeU3DEntity().fxThemeId);
    }

    @Test
    public void theElegantThemesRetypedTitleIsOnTheExportsTrackOverTheFirstClip() throws Exception {
        EditorActivity editor = open(pickerIntent());
        surface(editor);
        AdapterView<?> themes = (AdapterView<?>) editor.findViewById(R.id.ln_editor_theme);
        int last = themes.getAdapter().getCount() - 1;
        themes.performItemClick(themes.getAdapter().getView(last, null, themes), last, last);
        // Waits up to about 5 s for the editor's hasU3dEffect flag, which shows the first tap's
        // theme has been applied.
        for (int i = 0; i < 250 && !(Boolean) field(editor, "hasU3dEffect"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Elegant tapped again (not a double tap) opens its title dialog; the title is typed there.
        Thread.sleep(600);
        themes.performItemClick(themes.getAdapter().getView(last, null, themes), last, last);
        // The newest dialog is the one the second tap opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_theme_title)).setText("Our trip");
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        // Two seconds of looper time, after which the export item is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(editor).clickMenuItem(R.id.action_export);
        shadowOf(Looper.getMainLooper()).idle();
        // The exported project is read from the Intent the editor started, not from the editor's
        // field.
        MediaDatabase project = (MediaDatabase) shadowOf(editor).getNextStartedActivity().getSerializableExtra("serializableImgData");
        String title = project.getFxThemeU3DEntity().u3dThemeEffectArr.get(0).textPath;
        // The title's image path is the assertion message, so a failure shows which file is
        // missing.
        assertTrue(title, new File(title).isFile());

        // The export lays the project: the title's image over the first clip only.
        FxManager.setScreenSize(320, 240);
        VideoPlayer player = new VideoPlayer(editor, new Handler(Looper.getMainLooper()));
        EditorEngine engine = new EditorEngine(editor, player, null);
        engine.setMediaDatabase(project);
        // Running the export lays the project onto the player's track, which is then inspected
        // through its private canvasNodes list.
        engine.startExport(false, 0);
        List<?> nodes = (List<?>) field(player.getTrack(), "canvasNodes");
        assertEquals(1, nodes.size());
        FxNode node = (FxNode) nodes.get(0);
        assertEquals(title, field(node.getConfig(), "stickerPath"));
        float firstEnd = engine.getClip(0).gVideoClipEndTime;
        // The node is active over [0, firstEnd): on at 0 and just before the first clip ends, off
        // at its end.
        assertTrue(node.isActiveAt(0f) && node.isActiveAt(firstEnd - 0.1f) && !node.isActiveAt(firstEnd));
    }

    @Test
    public void aServerThemeSeenInTheStoreIsDownloadedFromTheThemeListAndApplied() throws Exception {
        // The store screen for category 0 fetches the theme list from the rule's server. The loop
        // waits up to 100 rounds of 50 ms for that list to be saved in settings.
        Intent store = new Intent(online.app, MaterialCategoryActivity.class).putExtra("categoryIndex", 0);
        Robolectric.buildActivity(MaterialCategoryActivity.class, store).setup();
        for (int i = 0; i < 100 && SettingsUtil.getThemeListJson(online.app).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        EditorActivity editor = open(pickerIntent());
        surface(editor);
        AdapterView<?> themes = (AdapterView<?>) editor.findViewById(R.id.ln_editor_theme);
        // After "none" comes the server's Plain (401), not downloaded: its icon downloads it.
        View row = themes.getAdapter().getView(1, null, themes);
        // The row's EffectItem is reached through its ViewHolder's nameView tag.
        assertEquals(401, ((EffectItem) ((ThemeFilterAdapter.ViewHolder) row.getTag()).nameView.getTag()).id);
        // Earlier started services are cleared so that the service runStartedService picks up is
        // the download started by the icon.
        shadowOf(online.app).clearStartedServices();
        row.findViewById(R.id.itemImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StoreScreensTest.runStartedService();
        // Blocks until item 401 reaches state 3.
        StoreScreensTest.waitForState(401, 3);

        // The row is built again so that it reflects the item's state after the download.
        row = themes.getAdapter().getView(1, null, themes);
        themes.performItemClick(row, 1, 1);
        MediaDatabase project = (MediaDatabase) field(editor, "mediaDatabase");
        for (int i = 0; i < 250 && project.getFxThemeU3DEntity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(401, project.getFxThemeU3DEntity().fxThemeId);
    }

    @Test
    public void theWatermarkStaysWhenTheUnlockShareFails() throws Exception {
        EditorActivity editor = open(pickerIntent());
        surface(editor);
        View watermark = editor.findViewById(R.id.bt_watermark);
        assertEquals(View.VISIBLE, watermark.getVisibility());
        watermark.performClick();
        // The unlock dialog's share: the share stand-in reports an error, so nothing unlocks.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The stored setting stays false, and the button below stays visible.
        assertTrue(!media.video.music.slideshow.effect.AppSettings.isWatermarkRemoved(editor));
        assertEquals(View.VISIBLE, watermark.getVisibility());
    }
}
