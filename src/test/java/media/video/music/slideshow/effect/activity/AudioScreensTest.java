/*
 * Opens the editor's music, voice-over and effect screens under Robolectric with the extras the
 * editor sends, drives them through their pickers and popups, and reads back the project each
 * returns when the tick is tapped. Each test builds a three-picture project with threeClips, opens
 * a screen with open, which makes the three audio services bindable and flushes the main looper,
 * then relays picker results back with receiveResult. Real MP3 tones come from an external ffmpeg
 * process, and each file's duration is registered with ShadowMediaPlayer, which needs media info
 * for every data source it plays. The static helpers are public or package-wide so other screen
 * tests reuse them. The last tests cover the effect store's network answers, the Pro limit on
 * effects and the shared volume manager.
 */
package media.video.music.slideshow.effect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dradelor.videoeditor.database.ConfigServer;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.RecyclerViewHorizontalAdapter;
import media.video.music.slideshow.effect.fx.FxStore;
import media.video.music.slideshow.effect.fx.FxVolumeManager;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.materialdownload.MaterialServerRule;
import media.video.music.slideshow.effect.model.EffectItem;
import media.video.music.slideshow.effect.model.FxEntity;
import media.video.music.slideshow.effect.model.VolumeEntity;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.service.FxSoundService;
import media.video.music.slideshow.effect.service.VoiceClipService;
import media.video.music.slideshow.effect.tool.FxTimelineView;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.MusicTimelineView;
import media.video.music.slideshow.effect.tool.SettingsUtil;

/**
 * The editor's audio tools, each opened by the Intent the editor sends (toolbox music, voice-over
 * and effects) with a three-picture project, and the project they hand back (result 6).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioScreensTest {

    /**
     * Gives each test a fresh directory for its generated tones and store folders, removed after
     * the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Its app field is the application context that the store tests build their Intents against.
     */
    @Rule
    public MaterialServerRule online = new MaterialServerRule();

    /**
     * Writes three 64x48 PNG pictures named clip0 to clip2 into the cache directory, overwriting
     * earlier ones, and adds each to a new project; ConfigTextActivityTest keeps its own
     * two-picture version of this.
     */
    public static MediaDatabase threeClips() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaDatabase db = new MediaDatabase();
        for (int i = 0; i < 3; i++) {
            File f = new File(context.getCacheDir(), "clip" + i + ".png");
            Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Each addClip call must return 0; any other result stops the project setup here,
            // before a screen is opened.
            assertEquals(0, db.addClip(f.getPath()));
        }
        return db;
    }

    /** The extras EditorActivity puts on the Intent of the music, voice-over and effect tools. */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen, MediaDatabase db) {
        // The services are registered before setup() so that any bind the screen makes while
        // starting gets a binder back instead of nothing.
        bindable(AudioClipService.class);
        bindable(VoiceClipService.class);
        bindable(FxSoundService.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // The project plus video and voice shares of 50, a render time of 0 s, the first clip and
        // a 320x240 preview; the keys must match what the screens read.
        intent.putExtra("serializableImgData", db);
        intent.putExtra("musicset_video", 50);
        intent.putExtra("musicset_voice", 50);
        intent.putExtra("editorRenderTime", 0f);
        intent.putExtra("editorClipIndex", 0);
        intent.putExtra("glWidthEditor", 320);
        intent.putExtra("glHeightEditor", 240);
        // setup() runs the activity through create, start, post-create, resume and visible in one
        // call.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // The screens build their player and engine when the window first gets focus.
        controller.windowFocusChanged(true);
        // Flushes what the focus change posted, so the returned screen has its player and engine
        // ready.
        idle();
        return controller;
    }

    /** The host starts no service on bindService: the screens get the service's own binder, as on a phone. */
    static void bindable(Class<? extends Service> type) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, type);
        // The service is created and asked for its binder directly; it is never started, so only
        // what onCreate and onBind do takes effect.
        IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
        // From now on a bindService with an Intent equal to this one connects with this component
        // name and binder.
        app().setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(context, type), binder);
    }

    static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    static void idle() {
        // The main looper is paused in these tests; idleFor moves its clock 500 ms ahead and runs
        // every task due in that span, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The tick: the screen finishes with result 6 and the project. */
    public static MediaDatabase keep(Activity activity) {
        // Runs onOptionsItemSelected with the tick item, as tapping the action bar button would.
        shadowOf(activity).clickMenuItem(R.id.action_next_tick);
        assertTrue(activity.isFinishing());
        assertEquals(6, shadowOf(activity).getResultCode());
        // The project comes back under the same extra key it was sent with.
        MediaDatabase back = (MediaDatabase) shadowOf(activity).getResultIntent()
                .getSerializableExtra("serializableImgData");
        assertNotNull(back);
        return back;
    }

    private File tone(File dir, String name) throws Exception {
        File out = new File(dir, name);
        // A 440 Hz sine from ffmpeg's lavfi source, cut to 2 s and encoded with libmp3lame; -y
        // overwrites an old file and -v error keeps the log to errors. ffmpeg must be on the PATH.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi",
                "-i", "sine=frequency=440", "-t", "2", "-c:a", "libmp3lame", out.getPath()));
        // inheritIO puts ffmpeg's errors in the test output; a non-zero exit code fails the test
        // before the file is used.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return out;
    }

    /** The music range panel is added straight to the picker's window manager. */
    static View findInWindows(Activity activity, int id) {
        // The shadow window manager lists every root view added to it, so views of panels that are
        // not part of the activity's own layout can be searched.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        // Roots are searched in the order the manager lists them, and the first match wins; null
        // means no window holds the id.
        for (View root : wm.getViews()) {
            View v = root.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void aLocalTrackPickedInTheMusicPickerLandsInTheSoundListWithItsRange() throws Exception {
        // The tone is 2000 ms long with no preparation delay; without this entry the shadow player
        // would have no media info for the file.
        File mp3 = tone(folder.getRoot(), "tone.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        ConfigMusicActivity music = open(ConfigMusicActivity.class, threeClips()).get();

        music.findViewById(R.id.conf_add_music).performClick();
        // The add button starts the picker for a result; this captured request supplies both the
        // Intent the picker is built from and the request the result is routed to.
        ShadowActivity.IntentForResult pickerRequest = shadowOf(music).getNextStartedActivityForResult();
        assertEquals(MusicActivityNew.class.getName(), pickerRequest.intent.getComponent().getClassName());

        ActivityController<MusicActivityNew> pickerController =
                Robolectric.buildActivity(MusicActivityNew.class, pickerRequest.intent).setup();
        MusicActivityNew picker = pickerController.get();
        idle();
        // The local tab's page lists local music and opens another app to choose a file.
        picker.findViewById(R.id.music_nav_local).performClick();
        // Page index 1 of the ViewPager is taken as the local tab's page once its tab button has
        // been tapped.
        View localPage = ((ViewPager) picker.findViewById(R.id.viewPager)).getChildAt(1);
        localPage.findViewById(R.id.ll_OpenOtherApp_music).performClick();
        ShadowActivity.IntentForResult filePick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, filePick.intent.getAction());
        // Stands in for the other app returning RESULT_OK with a file Uri of the tone.
        shadowOf(picker).receiveResult(filePick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(mp3)));
        // Back from the other app, the picker hands the file to its range panel.
        pickerController.pause().resume();
        idle();
        // The OK button lives in the range panel's window, so it is found through findInWindows
        // and not through picker.findViewById.
        findInWindows(picker, R.id.bt_dialog_ok).performClick();
        assertTrue(picker.isFinishing());

        // The picker's own result code and Intent are relayed to the music screen under the
        // original request.
        shadowOf(music).receiveResult(pickerRequest.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        idle();
        // The new music runs from the cursor (0 s); confirming at 1.5 s ends it there.
        MusicTimelineView timeline = music.findViewById(R.id.conf_timeline_view);
        // Moves the cursor to 1500 ms, where confirming ends the new music.
        timeline.seekTimeline(1500, false);
        music.findViewById(R.id.conf_confirm_music).performClick();
        idle();

        List<SoundEntity> sounds = keep(music).getSoundList();
        assertEquals(1, sounds.size());
        SoundEntity sound = sounds.get(0);
        assertEquals(mp3.getPath(), sound.path);
        // start_time and end_time are the range inside the track, here the whole 2 s tone; the
        // gVideo times are where it plays in the video.
        assertEquals(0, sound.start_time);
        assertEquals(2000, sound.end_time);
        assertEquals(0, sound.gVideoStartTime);
        // The end may differ from the 1500 ms seek target by up to 50 ms.
        assertEquals(1500, sound.gVideoEndTime, 50);
    }

    @Test
    public void afterARotationTheMusicPickersLocalTabStillOpensAnotherAppToChooseAFile() throws Exception {
        // The picker is started with a bare Intent, without the music screen's extras.
        ActivityController<MusicActivityNew> pickerController = Robolectric.buildActivity(MusicActivityNew.class,
                new Intent(RuntimeEnvironment.getApplication(), MusicActivityNew.class)).setup();
        idle();
        // recreate() destroys the activity and builds a new one from its saved state, as a
        // rotation does, so get() must be called again afterwards to reach the new instance.
        pickerController.recreate();
        MusicActivityNew picker = pickerController.get();
        idle();
        picker.findViewById(R.id.music_nav_local).performClick();
        View localPage = ((ViewPager) picker.findViewById(R.id.viewPager)).getChildAt(1);
        localPage.findViewById(R.id.ll_OpenOtherApp_music).performClick();
        ShadowActivity.IntentForResult filePick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, filePick.intent.getAction());
    }

    @Test
    public void aVoiceOverRecordedForASpanLandsInTheVoiceListAsAFile() throws Exception {
        // The permission is granted up front so the recorder starts without a permission request,
        // and storage is mounted for the take's file.
        app().grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every take the recorder leaves reads back as 1.5 s long.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1500, 0);
            }
        });
        ConfigVoiceActivity voice = open(ConfigVoiceActivity.class, threeClips()).get();

        View record = voice.findViewById(R.id.conf_add_music);
        // The first tap on the same button starts recording and the second stops it.
        record.performClick();
        // The recording thread grows the take every 100 ms.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        record.performClick();
        idle();

        List<SoundEntity> voices = keep(voice).getVoiceList();
        assertEquals(1, voices.size());
        SoundEntity take = voices.get(0);
        File voiceDir = voice.getExternalFilesDir("Voice");
        // The take is written under the app's external Voice folder as an .m4a file.
        assertEquals(voiceDir.getPath(), new File(take.path).getParent());
        assertTrue(take.path.endsWith(".m4a"));
        assertEquals(0, take.gVideoStartTime);
        // Both 1500 values come from the provider's duration, not from the 1.2 s the test slept.
        assertEquals(1500, take.gVideoEndTime);
        assertEquals(1500, take.duration);
    }

    /** A project with a voice-over and no music: the voice-over's video share. */
    private int videoShareAfterMute(Class<? extends Activity> screen) throws Exception {
        File mp3 = tone(folder.getRoot(), "voice.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaDatabase db = threeClips();
        SoundEntity voice = SoundEntity.createSoundEntity("voice", mp3.getPath(), 0, 0, 2000, 2000, false, 50);
        // The voice-over is set to cover 0 to 2000 ms of the video.
        voice.gVideoEndTime = 2000;
        db.addVoiceEntity(voice);
        Activity activity = open(screen, db).get();

        activity.findViewById(R.id.bt_video_sound_mute).performClick();
        idle();
        // musicset_video on the voice-over entry is the video's share under it, which must be 0
        // after mute.
        return keep(activity).getVoiceList().get(0).musicset_video;
    }

    @Test
    public void muteOnTheVoiceOverScreenMutesTheVideoUnderAVoiceOverWithNoMusic() throws Exception {
        // Both screens go through the same helper, so the two tests differ only in the screen
        // class.
        assertEquals(0, videoShareAfterMute(ConfigVoiceActivity.class));
    }

    @Test
    public void muteOnTheMusicScreenMutesTheVideoUnderAVoiceOverWithNoMusic() throws Exception {
        assertEquals(0, videoShareAfterMute(ConfigMusicActivity.class));
    }

    @Test
    public void aDownloadedSoundPickedInTheAudioPickerLandsInTheVoiceList() throws Exception {
        // A sound (type 4) the store has downloaded: its record and its file in its folder.
        File beep = tone(folder.newFolder("77material"), "beep.mp3");
        // The duration is registered under the Uri form of the path, a different data source key
        // from the plain path used for the local track.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(beep.getPath())), new ShadowMediaPlayer.MediaInfo(2000, 0));
        SiteInfoBean bean = new SiteInfoBean();
        bean.materialID = "77";
        bean.sFilePath = folder.getRoot().getPath();
        bean.materialName = "Beep";
        bean.materialType = 4;
        // State 3 is the value the server effect test below waits for once a download has
        // finished.
        bean.state = 3;
        // Inserted in the download controller's storage before the voice screen opens, so the
        // picker finds it when it loads.
        VideoEditorApplication.getInstance().getDownloadController().storage.insert(bean);
        ConfigVoiceActivity voice = open(ConfigVoiceActivity.class, threeClips()).get();

        voice.findViewById(R.id.conf_add_audio).performClick();
        ShadowActivity.IntentForResult request = shadowOf(voice).getNextStartedActivityForResult();
        assertEquals(AudioPickerActivity.class.getName(), request.intent.getComponent().getClassName());
        AudioPickerActivity picker = Robolectric.buildActivity(AudioPickerActivity.class, request.intent).setup().get();
        ListView list = picker.findViewById(R.id.audio_picker_listview);
        // The list can fill after setup returns; this polls up to 50 times, sleeping 20 ms and
        // idling each time, about one second at most.
        for (int i = 0; i < 50 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        // getView builds the one row without any layout, which is enough to tap its add button.
        list.getAdapter().getView(0, null, list).findViewById(R.id.bt_add).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(voice).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        idle();

        List<SoundEntity> voices = keep(voice).getVoiceList();
        assertEquals(1, voices.size());
        assertEquals(beep.getPath(), voices.get(0).path);
        assertEquals(0, voices.get(0).gVideoStartTime);
        assertEquals(2000, voices.get(0).gVideoEndTime);
    }

    @Test
    public void aSoundEffectAddedAtATimeLandsInTheEffectList() throws Exception {
        // The first built-in effect, its files copied where the store keeps them at the app's start.
        int effectId = FxStore.getFxIdAt(1);
        // sound.mp3 in the folder getStringInfo gives for this effect must already exist when the
        // test starts.
        File beep = new File(FxStore.getStringInfo(effectId, 6), "sound.mp3");
        assertTrue(beep.isFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(beep.getPath())), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ConfigFxActivity fx = open(ConfigFxActivity.class, threeClips()).get();

        FxTimelineView timeline = fx.findViewById(R.id.conf_timeline_view);
        // Puts the cursor at 1000 ms, where the effect is to start.
        timeline.setTimelineAndNotify(1000, true);
        idle();
        fx.findViewById(R.id.conf_add_music).performClick();
        idle();
        // The add button shows a PopupWindow; getLatestPopupWindow returns the last one shown.
        PopupWindow list = app().getLatestPopupWindow();
        assertNotNull(list);
        RecyclerView effects = list.getContentView().findViewById(R.id.rv_effect);
        // Position 0 is "none"; with nothing downloaded the built-in effects follow.
        effects.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        // The OK button in the popup confirms the chosen effect.
        list.getContentView().findViewById(R.id.btn_config_text_ok).performClick();
        idle();

        List<FxEntity> added = keep(fx).getFxU3DEntityList();
        assertEquals(1, added.size());
        FxEntity effect = added.get(0);
        assertEquals(effectId, effect.fxId);
        assertEquals(1000, effect.gVideoStartTime, 50);
        // The end is the start plus the registered 2000 ms of the effect's sound.
        assertEquals(effect.gVideoStartTime + 2000, effect.gVideoEndTime);
        assertEquals(1, effect.u3dFxSoundArr.size());
        assertEquals(beep.getPath(), effect.u3dFxSoundArr.get(0).path);
    }

    @Test
    public void aServerEffectSeenInTheStoreIsDownloadedFromTheEffectListAndAdded() throws Exception {
        Intent store = new Intent(online.app, MaterialFxActivity.class).putExtra("category_type", 1);
        Robolectric.buildActivity(MaterialFxActivity.class, store).setup();
        // Opening the store loads the effect list from the server; this waits up to 100 times 50
        // ms until the list has been saved in settings, where the effect popup reads it.
        for (int i = 0; i < 100 && SettingsUtil.getFxMaterialJson(online.app).isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        ConfigFxActivity fx = open(ConfigFxActivity.class, threeClips()).get();
        fx.findViewById(R.id.conf_add_music).performClick();
        idle();
        RecyclerView effects = app().getLatestPopupWindow().getContentView().findViewById(R.id.rv_effect);
        // "none", the two built-in effects, then the server's Whoosh (601), not downloaded.
        assertEquals(4, effects.getAdapter().getItemCount());
        effects.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();
        // Runs the download service the tap started, then waits until material 601 reaches state
        // 3.
        StoreScreensTest.runStartedService();
        StoreScreensTest.waitForState(601, 3);
        idle();
        // Downloaded, it comes right after "none", from its folder in the effects folder.
        RecyclerViewHorizontalAdapter.ItemViewHolder row =
                (RecyclerViewHorizontalAdapter.ItemViewHolder) effects.findViewHolderForAdapterPosition(1);
        // The tag's path ends with a separator, so appending the file name gives the sound's full
        // path.
        String whoosh = ((EffectItem) row.titleView.getTag()).path + "sound.mp3";
        assertEquals(new File(StoragePaths.getFxDownloadDir(), "601material/sound.mp3"), new File(whoosh));
        // The downloaded sound is given 500 ms so the player knows its length when the effect is
        // added.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(whoosh)), new ShadowMediaPlayer.MediaInfo(500, 0));
        // A single tap on the downloaded row adds the effect; no OK tap follows in this test.
        row.itemView.performClick();
        idle();

        List<FxEntity> added = keep(fx).getFxU3DEntityList();
        assertEquals(1, added.size());
        assertEquals(601, added.get(0).fxId);
        assertEquals(whoosh, added.get(0).u3dFxSoundArr.get(0).path);
    }

    @Test
    public void theEffectStoreClosesItsLoadingWhenTheServerAnswersWithNoList() throws Exception {
        // Port 0 lets the system choose a free port, read back through getAddress.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Every path is answered with 200 and an HTML body instead of an effect list.
                byte[] body = "<html>Service busy</html>".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        busy.start();
        // The app's server address is pointed at this local server for the store screen opened
        // below.
        System.setProperty(ConfigServer.SERVER_PROPERTY, "http://127.0.0.1:" + busy.getAddress().getPort());
        try {
            Intent store = new Intent(online.app, MaterialFxActivity.class).putExtra("category_type", 1);
            Robolectric.buildActivity(MaterialFxActivity.class, store).setup();
            // The latest dialog right after setup is the store's loading dialog.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof LoadingDialog);
            // Waits up to 100 times 50 ms for the dialog to close on the HTML answer.
            for (int i = 0; i < 100 && loading.isShowing(); i++) {
                Thread.sleep(50);
                idle();
            }
            assertFalse(loading.isShowing());
        } finally {
            // stop(0) closes the server without waiting for exchanges in progress.
            busy.stop(0);
        }
    }

    /** Effects from 2 s on: at the cursor (0 s) there is room, and the add button shows. */
    private static MediaDatabase withEffects(int count) throws Exception {
        MediaDatabase db = threeClips();
        for (int i = 0; i < count; i++) {
            FxEntity e = new FxEntity();
            e.fxId = FxStore.getFxIdAt(1);
            // Each effect is 100 ms long and starts 200 ms after the one before: for nine, 2000 to
            // 2100 ms up to 3600 to 3700 ms, so none covers the cursor at 0 s.
            e.gVideoStartTime = 2000 + i * 200;
            e.gVideoEndTime = 2000 + i * 200 + 100;
            // startTime and endTime hold the same times in seconds, 2.0 and 2.1 for the first.
            e.startTime = e.gVideoStartTime / 1000f;
            e.endTime = e.gVideoEndTime / 1000f;
            db.addFxU3DEntity(e);
        }
        return db;
    }

    /**
     * Searches the view tree depth first for a TextView whose text equals the given string
     * exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aNonProUserGetsTheProOfferInsteadOfAnEleventhEffect() throws Exception {
        // Nine effects: the list of effects opens.
        ConfigFxActivity nine = open(ConfigFxActivity.class, withEffects(9)).get();
        nine.findViewById(R.id.conf_add_music).performClick();
        idle();
        PopupWindow list = app().getLatestPopupWindow();
        assertNotNull(list);
        assertNotNull(list.getContentView().findViewById(R.id.rv_effect));

        // Ten: the user is offered Pro, and no list opens.
        ConfigFxActivity ten = open(ConfigFxActivity.class, withEffects(10)).get();
        ten.findViewById(R.id.conf_add_music).performClick();
        idle();
        // The latest popup is still the one from the nine-effect screen, so no new list was shown.
        assertSame(list, app().getLatestPopupWindow());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(offer);
        assertTrue(offer.isShowing());
        assertTrue(shows(offer.getWindow().getDecorView(), ten.getString(R.string.buy_pro_tip_content_new)));
        // The ten effects are handed back unchanged.
        assertEquals(10, keep(ten).getFxU3DEntityList().size());
    }

    @Test
    public void clearingAllVolumeRangesAlsoDropsTheEffectTrackRange() {
        // A range added for all tracks (type 1) at volume 30 leaves the video 70 under the effects.
        FxVolumeManager volumes = FxVolumeManager.getInstance();
        VolumeEntity range = new VolumeEntity();
        range.volume = 30;
        volumes.addEntity(range, 1);
        // With the range at volume 30, the video comes out at 70, that is 100 minus 30.
        assertEquals(70, volumes.getVideoVolume(1000, 4, 100));
        volumes.clearAll();
        // After clearAll the same call gives the full 100 again and no ranges remain.
        assertEquals(100, volumes.getVideoVolume(1000, 4, 100));
        assertEquals(0, volumes.getTotalCount());
    }
}
