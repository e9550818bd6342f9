/*
 * Tests the export and share flow of the share screen under Robolectric, using real media made
 * with ffmpeg and checked with ffprobe. Each export test builds a two-picture project with a music
 * track and clicks through the share screen's quality dialog to get the export intent. It then
 * runs that intent in the full-screen export activity or in FxBgExportService. In both cases it
 * idles the main looper in a wall-clock loop until a next screen is started, then checks the
 * written file, the My Studio record, the notification, the share intents or the crash state. The
 * default uncaught-exception handler is process-wide state: it is saved per instance and restored
 * after every test, because the failing-export test replaces it.
 */
package media.video.music.slideshow.effect.activity;

import static hl.productor.fxlib.VideoEncoderTest.duration;
import static hl.productor.fxlib.VideoEncoderTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.GridView;
import android.widget.TextView;

import hl.productor.fxlib.VideoEncoder;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.model.ExportCrashInfo;
import media.video.music.slideshow.effect.service.FxBgExportService;
import media.video.music.slideshow.effect.tool.GridMenuItem;
import media.video.music.slideshow.effect.util.ExportCrashUtil;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoItem;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Export and share as the share screen starts them: the quality chooser, the full-screen export
 * that draws the timeline into the encoder, the My Studio record, the result screen and its share
 * targets, and the crash record a failed export leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportFlowTest {

    /**
     * Captured when the test instance is built, before any test swaps the handler, so
     * restoreHandler can put back whatever the JVM had.
     */
    Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        // Runs after every test, whether it passed or failed, so the handler installed by the
        // crash test never catches exceptions from later tests.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    /**
     * Writes a 64x48 ARGB_8888 bitmap filled with one colour as a PNG named name in dir,
     * overwriting any file already there, and returns its path for addClip.
     */
    static String png(File dir, String name, int color) throws Exception {
        File f = new File(dir, name);
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        // The stream is closed before the path is returned, so the file is complete when a project
        // reads it.
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /** The project, its music a three-second tone. */
    private static MediaDatabase projectWithTone(Context context) throws Exception {
        // The lavfi sine source produces a 440 Hz, three-second tone, and -y overwrites the
        // music.mp3 left by earlier tests. The file shares its name with the MP3 of the
        // More-on-audio test, so each test regenerates it.
        File tone = new File(context.getCacheDir(), "music.mp3");
        run("ffmpeg", "-nostdin", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=3",
                tone.getPath());
        MediaDatabase db = project(context, tone.getPath());
        return db;
    }

    /** Two pictures and music over the whole video. */
    static MediaDatabase project(Context context, String musicPath) throws Exception {
        // The clips and the music all live in the app's cache dir, so the projects of different
        // tests reuse the same file names.
        MediaDatabase db = new MediaDatabase();
        // Each addClip must return 0; any other value fails setup here instead of surfacing later
        // as an export error.
        assertEquals(0, db.addClip(png(context.getCacheDir(), "one.png", 0xFFFF0000)));
        assertEquals(0, db.addClip(png(context.getCacheDir(), "two.png", 0xFF0000FF)));
        SoundEntity music = SoundEntity.createSoundEntity("music", musicPath, 0, 0, 3000, 3000, true, 50);
        // Must follow both addClip calls, because getTotalDuration is measured from the clips.
        // Setting the end time to that total makes the music span the whole video.
        music.gVideoEndTime = db.getTotalDuration();
        db.addSoundEntity(music);
        return db;
    }

    /**
     * The share screen as the editor opens it, "save to My Studio", the fast (480p) quality: the
     * full-screen export screen it starts.
     */
    static Intent chooseFastExport(MediaDatabase db) {
        // Extras as the editor sends them. The 640x480 view is 4:3, which is why the fast export
        // is later expected at 480 lines with a width in the 600s.
        Intent editor = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        editor.putExtra("serializableImgData", db);
        editor.putExtra("glViewWidth", 640);
        editor.putExtra("glViewHeight", 480);
        editor.putExtra("exporttype", "4");
        // Seconds as a float, for example a total of 6000 ms becomes 6.0f. The crash test compares
        // the saved media time against this same division.
        editor.putExtra("exportVideoTotalTime", db.getTotalDuration() / 1000f);
        editor.putExtra("tag", 2);
        editor.putExtra("name", "");
        // setup runs create, start and resume, so the save button is laid out and clickable.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, editor).setup().get();
        share.findViewById(R.id.btn_save_to_my_studio).performClick();
        // The latest dialog is the quality chooser opened by the click just before.
        Dialog quality = ShadowDialog.getLatestDialog();
        quality.findViewById(R.id.ll_fast_mode).performClick();
        // Idling runs the work the click posted, including starting the export screen, before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent export = shadowOf(share).getNextStartedActivity();
        assertEquals(FullScreenExportActivity.class.getName(), export.getComponent().getClassName());
        // Fast mode must arrive as quality 1 and channel 1. Tests that need another channel
        // overwrite the extra on the returned intent.
        assertEquals(1, export.getIntExtra("exportvideoquality", 0));
        assertEquals(1, export.getIntExtra("shareChannel", 0));
        return export;
    }

    /** Runs the main looper until the export screen starts its next screen or time runs out. */
    static Intent runExport(FullScreenExportActivity export, CountDownLatch failed, long seconds)
            throws Exception {
        // The export runs off the main thread, so the deadline is wall-clock time, not looper
        // time. Each round idles the looper so callbacks posted by the export run, then checks for
        // a started screen.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(export).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // With a latch, a round waits up to 50 ms for a failure before sleeping 20 ms. On
            // failure the looper is idled once more so the failure path's posted work lands before
            // the caller asserts, and null is returned. A timeout also yields null, so callers
            // tell the two apart by the latch or error they hold.
            if (failed != null && failed.await(50, TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idle();
                return null;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void fastExportWritesTheMp4WithItsMusicRecordsItAndOpensTheResult() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaDatabase db = projectWithTone(context);
        Intent exportIntent = chooseFastExport(db);

        ActivityController<FullScreenExportActivity> controller =
                Robolectric.buildActivity(FullScreenExportActivity.class, exportIntent).setup();
        // Delivers window focus as a device would once the screen is shown; setup does not do this
        // itself.
        controller.windowFocusChanged(true);
        // Two minutes is the limit for the real encode; a null result means no next screen was
        // started in that time.
        Intent result = runExport(controller.get(), null, 120);

        assertNotNull("the export did not end", result);
        assertEquals(ShareResultActivity.class.getName(), result.getComponent().getClassName());
        String path = result.getStringExtra("path");
        // The file must sit in the export dir for key 3 and carry the .mp4 extension.
        assertTrue(path, path.startsWith(StoragePaths.getExportDir(3)) && path.endsWith(".mp4"));
        assertTrue(new File(path).isFile());
        float seconds = duration(path);
        // The encoded length must be within 0.1 s of the project length in seconds.
        assertEquals(db.getTotalDuration() / 1000f, seconds, 0.1f);
        String streams = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height",
                "-of", "csv=p=0", path);
        assertTrue(streams, streams.contains("audio"));
        // fast export of a 4:3 project: 480 lines
        assertTrue(streams, streams.matches("(?s).*video,6[0-9][0-9],480.*"));
        // A finished export returns the crash state to idle; the crash test shows it stays
        // "exporting" when the encode dies.
        assertEquals("idle", ExportCrashUtil.getInstance().getExportState().get("export_state"));

        // Reads the first page of up to ten studio videos. Exactly one entry means the export was
        // recorded once, under the same path the result screen got.
        List<VideoItem> studio = VideoEditorApplication.getInstance().getDraftNameHelper().getVideos(0, 10);
        assertEquals(1, studio.size());
        assertEquals(path, studio.get(0).filePath);
    }

    @Test
    public void anExportForTheShareScreenHandsItTheWrittenFile() throws Exception {
        Intent exportIntent = chooseFastExport(projectWithTone(RuntimeEnvironment.getApplication()));
        // Overriding channel 1 with 0 sends the finished file back to the share screen instead of
        // the result screen.
        exportIntent.putExtra("shareChannel", 0);
        ActivityController<FullScreenExportActivity> controller =
                Robolectric.buildActivity(FullScreenExportActivity.class, exportIntent).setup();
        controller.windowFocusChanged(true);
        Intent result = runExport(controller.get(), null, 120);

        assertNotNull("the export did not end", result);
        assertEquals(ShareActivity.class.getName(), result.getComponent().getClassName());
        String path = result.getStringExtra("path");
        assertNotNull(path);
        assertTrue(path, new File(path).isFile());
    }

    @Test
    public void theEditorsExportItemOpensTheShareScreenWhere1080AsksForPro() throws Exception {
        EditorActivity editor = EditorActivityTest.open(EditorActivityTest.pickerIntent());
        shadowOf(editor).clickMenuItem(R.id.action_export);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("4", started.getStringExtra("exporttype"));
        // The started intent carries the editor's project; its two clips show the whole database
        // was passed.
        assertEquals(2, ((MediaDatabase) started.getSerializableExtra("serializableImgData")).getClipArray().size());

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started).setup().get();
        share.findViewById(R.id.btn_save_to_my_studio).performClick();
        // Choosing 1080p without pro must stop at the pro prompt.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_1080HD_mode_pro).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The prompt is found by its text anywhere in the dialog's view tree, because no single
        // view id is checked.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(share.getString(R.string.buy_pro_tip_content_new)));
        // No screen is started, so no export begins for 1080p without pro.
        assertNull(shadowOf(share).getNextStartedActivity());
    }

    /**
     * Runs the export in intent in FxBgExportService, sent to the background as the share screen
     * stops, and gives the screen it opens when it ends.
     */
    private static Intent backgroundExport(Intent intent) throws Exception {
        // Keeps every extra of the export intent and only retargets it at the service.
        intent.setClass(RuntimeEnvironment.getApplication(), FxBgExportService.class);
        // The static host screen is set before create, so the service finds it as soon as it runs.
        FxBgExportService.hostActivity = Robolectric.buildActivity(ShareActivity.class, new Intent()).setup().get();
        ServiceController<FxBgExportService> controller = Robolectric.buildService(FxBgExportService.class, intent).create();
        // The service is only created and bound, never started through onStartCommand. The message
        // with what 0 sent through its binder is what drives the export here.
        new Messenger(controller.get().onBind(intent)).send(Message.obtain(null, 0));
        long end = System.currentTimeMillis() + 120000;
        Intent next = null;
        // Screens are looked for on the application, since the service starts them from its
        // context rather than from an activity.
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull("the background export did not end", next);
        return next;
    }

    @Test
    public void aBackgroundExportNotifiesItsProgressAndOpensTheResult() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaDatabase db = projectWithTone(context);
        Intent intent = chooseFastExport(db);
        // the share screen stops (Home): the export goes on in the background, in the notification
        Intent result = backgroundExport(intent);
        assertEquals(ShareResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(new File(result.getStringExtra("path")).isFile());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The finished export leaves notification id 1, and tapping it opens My Studio.
        Notification done = shadowOf(manager).getNotification(1);
        assertNotNull(done);
        Intent tap = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(MyStudioActivity.class.getName(), tap.getComponent().getClassName());
        // The static flag must be cleared at the end, or a later background export would see one
        // still running.
        assertFalse(FxBgExportService.exportStarted);
    }

    @Test
    public void aBackgroundGifExportHandsTheResultTheWrittenGif() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = chooseFastExport(projectWithTone(context));
        // as the GIF maker's text screen starts it
        intent.putExtra("gif_video_activity", "gif_video_activity");
        intent.putExtra("gif_photo_activity", "gif_photo_activity");
        Intent result = backgroundExport(intent);
        String path = result.getStringExtra("path");
        assertTrue(path, path.endsWith(".gif") && new File(path).isFile());
    }

    @Test
    public void aBackgroundExportForWhatsAppSendsTheFileThenShowsTheResultWhoseBackOpensTheEditor()
            throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaDatabase db = projectWithTone(context);
        Intent intent = chooseFastExport(db);
        // Channel 9 sends the finished file to the intermediate background screen instead of
        // straight to the result screen.
        intent.putExtra("shareChannel", 9);
        Intent next = backgroundExport(intent);
        assertEquals(ShareBackgroundActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<ShareBackgroundActivity> background =
                Robolectric.buildActivity(ShareBackgroundActivity.class, next).setup();
        // Setting up the background screen is enough for it to fire ACTION_SEND at the target
        // package, with the file's Uri as the stream.
        Intent sent = shadowOf(background.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        String path = next.getStringExtra("path");
        assertEquals(Uri.fromFile(new File(path)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // back from WhatsApp: the result screen, whose back returns to the editor with the project
        background.pause().stop().restart();
        Intent resultIntent = shadowOf(background.get()).getNextStartedActivity();
        assertEquals(ShareResultActivity.class.getName(), resultIntent.getComponent().getClassName());
        ShareResultActivity result = Robolectric.buildActivity(ShareResultActivity.class, resultIntent).setup().get();
        // Back from the result screen reopens the editor with the same two-clip project.
        result.onBackPressed();
        Intent editor = shadowOf(result).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(2, ((MediaDatabase) editor.getSerializableExtra("serializableImgData")).getClipArray().size());
    }

    @Test
    public void aShareTargetSendsTheFileToItsAppOrSaysItIsMissing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A one-second 64x48 clip is enough to share; its content is never checked.
        File video = new File(context.getCacheDir(), "shared.mp4");
        run("ffmpeg", "-nostdin", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=64x48:d=1",
                video.getPath());
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "com.whatsapp.ContactPicker";
        whatsapp.activityInfo.applicationInfo = new ApplicationInfo();
        whatsapp.activityInfo.applicationInfo.packageName = "com.whatsapp";
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/*");
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(send, whatsapp);

        Intent intent = new Intent(context, ShareResultActivity.class);
        intent.putExtra("path", video.getPath());
        intent.putExtra("shareChannel", 1);
        ShareResultActivity screen = Robolectric.buildActivity(ShareResultActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.bt_share_result_instagram).performClick();
        // The toast uses a custom layout, so its text is read from tv_toast_content. The exact
        // English string assumes the default locale.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content);
        assertEquals("Instagram is not installed.", toast.getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.bt_share_result_whatsapp).performClick();
        // The sent intent names the registered package through its component, so the screen
        // resolved the app before sending.
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getComponent().getPackageName());
        assertEquals(Uri.fromFile(video), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // the share screen of an exported file asks to fetch a missing app
        Intent exported = new Intent(context, ShareActivity.class);
        exported.putExtra("path", video.getPath());
        exported.putExtra("exporttype", "4");
        // export2share opens the share screen for a file that already exists. A missing app there
        // brings up a dialog with share_info6 instead of starting a screen.
        exported.putExtra("export2share", true);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, exported).setup().get();
        share.findViewById(R.id.to_instagram).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(context.getString(R.string.share_info6)));
        assertNull(shadowOf(share).getNextStartedActivity());
    }

    /**
     * Two fake components; their class names double as the titles expected in the More grid.
     */
    static final ComponentName[] MORE_APPS = {new ComponentName("com.example.mail", "com.example.mail.Compose"),
            new ComponentName("com.example.chat", "com.example.chat.Send")};

    /** The result screen of the file with "More" tapped, each of MORE_APPS taking ACTION_SEND of its type. */
    static ShareResultActivity tapMore(File file, String... types) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // types[i] belongs to MORE_APPS[i], so types needs at least as many entries as MORE_APPS
        // or the loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < MORE_APPS.length; i++) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            // The default category lets the fake activities match resolution that requires it, as
            // implicit ACTION_SEND does.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType(types[i]);
            // addActivityIfNotPresent lets this helper run in several tests without registering a
            // component twice.
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(MORE_APPS[i]);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(MORE_APPS[i], filter);
        }
        Intent intent = new Intent(context, ShareResultActivity.class);
        intent.putExtra("path", file.getPath());
        // No shareChannel extra is given, so the screen gets the intent's default.
        ShareResultActivity screen = Robolectric.buildActivity(ShareResultActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.bt_share_result_more).performClick();
        return screen;
    }

    @Test
    public void moreListsTheOtherAppsThatTakeAVideoAndSendsTheFileToTheOneTapped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File video = new File(context.getCacheDir(), "shared.mp4");
        run("ffmpeg", "-nostdin", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=64x48:d=1",
                video.getPath());
        ShareResultActivity screen = tapMore(video, "video/*", "video/*");

        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            titles.add(((GridMenuItem) grid.getAdapter().getItem(i)).title.toString());
        }
        // Grid order is not fixed, so the index of the tapped app is looked up by title.
        int chat = titles.indexOf("com.example.chat.Send");
        assertTrue(titles.toString(), chat >= 0 && titles.contains("com.example.mail.Compose"));
        // The position is passed as both position and id; the grid's listener uses them to pick
        // the component.
        grid.performItemClick(null, chat, chat);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(MORE_APPS[1], sent.getComponent());
        assertEquals(Uri.fromFile(video), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void moreOnAnMp3ListsTheAppsThatTakeAudioAndSendsTheMp3() throws Exception {
        File mp3 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "music.mp3");
        run("ffmpeg", "-nostdin", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=d=1", mp3.getPath());
        ShareResultActivity screen = tapMore(mp3, "audio/*", "video/*");

        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("com.example.mail.Compose", ((GridMenuItem) grid.getAdapter().getItem(0)).title.toString());
        grid.performItemClick(null, 0, 0);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(MORE_APPS[0], sent.getComponent());
        assertEquals("audio/*", sent.getType());
        assertEquals(Uri.fromFile(mp3), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Collects the text of every TextView under view in depth-first order, one per line. A
     * TextView's own children are not visited, and views that are neither a TextView nor a
     * ViewGroup add nothing.
     */
    static String texts(android.view.View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.append(texts(group.getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void aFailedExportLeavesTheCrashRecordForTheNextStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A file that has the MP3 name but contains plain text bytes, so decoding the music fails
        // during export.
        File broken = new File(context.getCacheDir(), "broken.mp3");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a sound".getBytes("UTF-8"));
        }
        MediaDatabase db = project(context, broken.getPath());
        Intent exportIntent = chooseFastExport(db);

        final CountDownLatch failed = new CountDownLatch(1);
        final AtomicReference<Throwable> error = new AtomicReference<>();
        // The encoder fails on another thread, so its uncaught exception is caught here. It is
        // stored and the latch is released, which lets runExport stop early; restoreHandler undoes
        // this after the test.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                error.set(e);
                failed.countDown();
            }
        });
        ActivityController<FullScreenExportActivity> controller =
                Robolectric.buildActivity(FullScreenExportActivity.class, exportIntent).setup();
        controller.windowFocusChanged(true);
        // The result is null both on failure and on timeout, so error is checked next to tell them
        // apart.
        Intent next = runExport(controller.get(), failed, 120);

        assertNull(next);
        assertNotNull("the export did not fail", error.get());
        // The failure must come from the encoder, recognised by the prefix of its message.
        assertTrue(error.get().getMessage(), error.get().getMessage().startsWith("VideoEncoder"));
        // what MainActivity.reportExportCrash reads on the next start
        HashMap<String, String> state = ExportCrashUtil.getInstance().getExportState();
        // The state is left as "exporting", which is how the next start sees that the export never
        // finished.
        assertEquals("exporting", state.get("export_state"));
        // The saved record is found through the path stored in the state map.
        ExportCrashInfo info = ExportCrashUtil.getInstance().loadCrashData(state.get("crash_data_path"));
        assertNotNull(info);
        assertEquals(1, info.exportType);
        // The stored time is in seconds and must match the project length within 0.01 s.
        assertEquals(db.getTotalDuration() / 1000f, info.mediaTotalTime, 0.01f);
        // A failed export must not add anything to My Studio.
        assertEquals(0, VideoEditorApplication.getInstance().getDraftNameHelper().getVideoCount());
        // The failure must not leave the encoder's aborted flag set, or later exports would be
        // affected.
        assertFalse(VideoEncoder.isAborted());
    }
}
