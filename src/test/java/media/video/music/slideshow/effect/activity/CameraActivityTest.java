/*
 * Robolectric tests drive CameraActivity through its buttons and check the MediaDatabase or result
 * Intent it produces. A @Before registers one back camera, and open/previewRuns bring the screen
 * to a running preview. recorderWrites then runs an external ffmpeg process to fill the recorder's
 * output file, and recordClip finds the new clip by comparing the camera folder before and after.
 * SlowCamera replaces Camera.open and takePicture with a latched open and a delayed picture,
 * sharing one static latch. Calls must keep this order: grant permissions, open, start recording,
 * recorderWrites, advance the clock, stop, then press bt_ok.
 */
package media.video.music.slideshow.effect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.google.common.util.concurrent.Uninterruptibles;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.service.CaptureAudioService;

/** The camera: a filtered clip recorded into the camera folder, handed to the editor or to the picker. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * Registers camera id 0 as back-facing and mounted at 90 degrees, and declares the camera
     * feature through both shadow package-manager calls, so the screen has one camera to open. The
     * test that switches cameras adds id 1 itself.
     */
    @Before
    public void aPhoneWithABackCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        FeatureInfo feature = new FeatureInfo();
        feature.name = PackageManager.FEATURE_CAMERA;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(feature);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    /**
     * Opens the screen from its Intent. The host draws no GL frame, so the test hands on the
     * camera texture that the preview's renderer makes on its first frame, then waits for the
     * camera to open on the screen's start-up thread.
     */
    private static CameraActivity open(Intent intent) throws Exception {
        // setup() returns the controller already created, started, resumed and visible. The
        // overload below does the rest and is reused after a restart.
        return open(Robolectric.buildActivity(CameraActivity.class, intent).setup());
    }

    private static CameraActivity open(ActivityController<CameraActivity> controller) throws Exception {
        // The texture is handed in through a static setter before window focus and before the
        // wait, so it is in place when previewRuns starts polling.
        CameraActivity.setPreviewTexture(new SurfaceTexture(0));
        controller.windowFocusChanged(true);
        return previewRuns(controller.get());
    }

    /**
     * Polls previewStarted, which is set off the main thread, then checks that a video size was
     * chosen. It returns the same activity so callers can chain a click.
     */
    private static CameraActivity previewRuns(CameraActivity camera) throws Exception {
        // 200 tries of 25 ms put a ceiling of about 5 seconds on the wait; the loop ends as soon
        // as the flag is seen.
        for (int i = 0; i < 200 && !camera.previewStarted; i++) {
            Thread.sleep(25);
        }
        // Runs whatever the start-up work posted to the main looper before the asserts read the
        // screen's state.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.previewStarted);
        assertNotNull(camera.videoSize);
        return camera;
    }

    /** A device camera that takes a moment to open (while opening holds) and to deliver a picture. */
    @Implements(Camera.class)
    public static class SlowCamera extends ShadowCamera {
        /**
         * A count of zero lets open pass at once, so the first open in a test is never held. A
         * test assigns a latch of count 1 to hold the next open until it counts down.
         */
        static CountDownLatch opening = new CountDownLatch(0);

        @Implementation
        protected static Camera open(int cameraId) {
            // Blocks the thread that opens the camera, ignoring interrupts, until the latch
            // reaches zero, then falls through to the normal shadow open.
            Uninterruptibles.awaitUninterruptibly(opening);
            return ShadowCamera.open(cameraId);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The picture arrives 500 ms later on the main looper, and only if the camera was not
            // released meanwhile. This lets a test leave the screen between the press and the
            // picture; the tests' one-second idles cover the delay.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!isReleased()) {
                    super.takePicture(shutter, raw, jpeg);
                }
            }, 500);
        }
    }

    /** The device's recorder writes its clip into the file the screen gave it. */
    private static void recorderWrites(CameraActivity camera) throws Exception {
        // Reads the private mediaRecorder field by reflection, because the shadow recorder keeps
        // the output path the screen set.
        MediaRecorder recorder = ReflectionHelpers.getField(camera, "mediaRecorder");
        String output = shadowOf(recorder).getOutputPath();
        // Writes a 1-second 176x144, 10 fps MPEG-4 test pattern as 3GP at that path, overwriting
        // any file there. This needs ffmpeg on the host's PATH, and a non-zero exit fails the
        // test.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=size=176x144:rate=10", "-t", "1", "-c:v", "mpeg4", "-f", "3gp", output)
                .inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    /** Record, the recorder's file, stop: the clip the screen keeps, in the camera folder. */
    private static File recordClip(CameraActivity camera) throws Exception {
        // A snapshot of the folder taken first means the new clip is found by difference, even
        // when earlier clips or photos are already there.
        List<File> before = clipsInCameraFolder();
        camera.findViewById(R.id.bt_toggle).performClick();
        recorderWrites(camera);
        // One second of main-looper time between start and stop makes the clip's duration come out
        // near 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        camera.findViewById(R.id.bt_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<File> after = clipsInCameraFolder();
        after.removeAll(before);
        assertEquals(1, after.size());
        // The name must be VideoShow_ followed by 17 digits and .3gp; the name itself is the
        // failure message.
        assertTrue(after.get(0).getName(), after.get(0).getName().matches("VideoShow_\\d{17}\\.3gp"));
        return after.get(0);
    }

    /**
     * Copies into an ArrayList because the list from Arrays.asList is fixed-size, and callers call
     * removeAll and remove on the result.
     */
    private static List<File> clipsInCameraFolder() {
        File[] files = new File(StoragePaths.getCameraDir()).listFiles();
        // listFiles gives null when the folder is absent, so this turns that case into an
        // assertion failure rather than a NullPointerException.
        assertNotNull(files);
        return new ArrayList<File>(Arrays.asList(files));
    }

    /**
     * Opens the filter popup and clicks row index, passing it as both position and id. It then
     * dismisses the popup so it does not stay over the screen for the next clicks.
     */
    private static void pickFilter(CameraActivity camera, int index) {
        camera.findViewById(R.id.bt_filter).performClick();
        AdapterView<?> filters = (AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list_fx);
        filters.performItemClick(null, index, index);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
    }

    /**
     * Stricter than clipsInCameraFolder: the folder must hold exactly one file, so it is used only
     * where a single clip is recorded and no photo is taken.
     */
    private static File onlyClipInCameraFolder() {
        File[] files = new File(StoragePaths.getCameraDir()).listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches("VideoShow_\\d{17}\\.3gp"));
        return files[0];
    }

    @Test
    public void homeItemRecordsAFilteredClipAndOpensItInTheEditor() throws Exception {
        MainActivity main = StartTest.launch();
        shadowOf(main).getNextStartedActivity(); // the first-run logo
        ViewGroup home = StartTest.homeGrid(main);

        // Without the camera permission the home item asks for it and opens nothing.
        home.getChildAt(2).findViewById(R.id.ll_action_item).performClick();
        // Only the first requested permission is checked; it must be the camera permission.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main).getNextStartedActivity(); // the system's permission dialog
        // Nothing besides the permission dialog was started, so the first click opened no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.getChildAt(2).findViewById(R.id.ll_action_item).performClick();
        Intent cameraIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
        // Opened with this action, the screen starts the editor when finished; the picker's Intent
        // carries no action and gets a result instead.
        assertEquals("media.video.music.slideshow.effect.intent.action.CAMERA", cameraIntent.getAction());
        // The home item's Intent is used as it was sent, so the screen runs as it would from home.
        CameraActivity camera = open(cameraIntent);

        // A filter picked from the toolbox.
        pickFilter(camera, 2);

        // Recording needs the microphone: the screen asks for it, and once granted it records.
        camera.findViewById(R.id.bt_toggle).performClick();
        // Only the camera permission is granted so far, so the shutter click asks for the
        // microphone.
        ShadowActivity.PermissionsRequest request = shadowOf(camera).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The shadow only records the request, so the test delivers the grant itself; after this
        // call the recorder is running with an output path to write to.
        camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        recorderWrites(camera);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        camera.findViewById(R.id.bt_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This test takes no photos, so the single file in the folder is the clip just recorded.
        File clip = onlyClipInCameraFolder();

        camera.findViewById(R.id.bt_ok).performClick();
        Intent editor = shadowOf(camera).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        MediaDatabase project = (MediaDatabase) editor.getSerializableExtra("serializableImgData");
        assertEquals(1, project.getClipArray().size());
        MediaClip shot = project.getClip(0);
        assertEquals(clip.getAbsolutePath(), shot.path);
        assertTrue(shot.isCameraClip);
        // Compared as doubles with a delta of 200, so any duration from 800 to 1200 ms passes
        // around the one second of clock time.
        assertEquals(1000, shot.duration, 200);
        assertEquals(2, shot.fxFilterEntity.index);
        // The filter id is derived from the picked row through FxManager.mapThemeToFxId, so row 2
        // must give both index 2 and that id.
        assertEquals(FxManager.mapThemeToFxId(2), shot.fxFilterEntity.filterId);
        assertEquals("editor_video", editor.getStringExtra("editor_type"));
        // bt_ok both starts the editor and finishes the camera screen.
        assertTrue(camera.isFinishing());
    }

    @Test
    public void twoPhotosAndAClipReachTheEditorEachWithItsFilter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front, so no request interrupts the shutter or
        // recording.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CameraActivity camera = open(new Intent("media.video.music.slideshow.effect.intent.action.CAMERA")
                .setClass(app, CameraActivity.class));

        // In photo mode the shutter takes a picture, each with the filter picked before it.
        camera.findViewById(R.id.bt_capture_mode_photo).performClick();
        // Each mode switch and shot is followed by a second of looper time, so the delayed work
        // finishes before the next click.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Filter 1 is picked before the first photo and filter 2 before the second; the editor
        // must get indices 1 and 2 in shot order.
        pickFilter(camera, 1);
        camera.findViewById(R.id.bt_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        pickFilter(camera, 2);
        camera.findViewById(R.id.bt_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // tv_count_tips shows how many takes are held; two photos give "2" and enable bt_ok.
        assertEquals("2", ((TextView) camera.findViewById(R.id.tv_count_tips)).getText().toString());
        assertTrue(camera.findViewById(R.id.bt_ok).isEnabled());

        // Back in video mode the shutter records.
        camera.findViewById(R.id.bt_capture_mode_video).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        pickFilter(camera, 3);
        File clip = recordClip(camera);
        // The photos share the camera folder with clips. recordClip's snapshot already held them,
        // so it still found one new file, and removing the clip leaves the two photos.
        List<File> photos = clipsInCameraFolder();
        photos.remove(clip);
        assertEquals(2, photos.size());

        camera.findViewById(R.id.bt_ok).performClick();
        MediaDatabase project = (MediaDatabase) shadowOf(camera).getNextStartedActivity()
                .getSerializableExtra("serializableImgData");
        assertEquals(3, project.getClipArray().size());
        // Takes reach the editor in shot order: photos 0 and 1 with filters 1 and 2, then the clip
        // with filter 3.
        for (int i = 0; i < 2; i++) {
            MediaClip photo = project.getClip(i);
            assertTrue(photo.path, photo.path.matches(".*/VideoShow_\\d{17}\\.jpg"));
            assertTrue(photos.contains(new File(photo.path)));
            assertEquals(VideoEditData.IMAGE_TYPE, photo.mediaType);
            assertEquals(i + 1, photo.fxFilterEntity.index);
        }
        assertEquals(clip.getAbsolutePath(), project.getClip(2).path);
        assertEquals(VideoEditData.VIDEO_TYPE, project.getClip(2).mediaType);
        assertEquals(3, project.getClip(2).fxFilterEntity.index);
    }

    @Test
    @Config(shadows = SlowCamera.class)
    public void photoShutterWaitsForTheCameraToOpenAndWorksAgainAfterHomeInMidPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A second camera with default info gives bt_switch_shoot a camera to switch to.
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class,
                new Intent("media.video.music.slideshow.effect.intent.action.CAMERA").setClass(app, CameraActivity.class)).setup();
        CameraActivity camera = open(controller);
        camera.findViewById(R.id.bt_capture_mode_photo).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        TextView count = camera.findViewById(R.id.tv_count_tips);

        // Right after the switch the other camera is still opening: the shutter takes nothing; once open, one.
        SlowCamera.opening = new CountDownLatch(1);
        camera.findViewById(R.id.bt_switch_shoot).performClick();
        // This press comes while the other camera is still held in open, so it must add nothing:
        // after the one later shot the count is "1", not "2".
        camera.findViewById(R.id.bt_toggle).performClick();
        SlowCamera.opening.countDown();
        // countDown releases the held open, and previewRuns waits for the preview before the press
        // that is counted.
        previewRuns(camera).findViewById(R.id.bt_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("1", count.getText().toString());

        // Home before the picture comes, and back: the shutter takes a photo again.
        camera.findViewById(R.id.bt_toggle).performClick();
        controller.pause().stop();
        // restart and resume bring the same activity back, and open hands in a fresh texture and
        // waits for the preview again; the count view fetched earlier stays valid.
        open(controller.restart().resume()).findViewById(R.id.bt_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("2", count.getText().toString());
        camera.findViewById(R.id.bt_ok).performClick();
        MediaDatabase project = (MediaDatabase) shadowOf(camera).getNextStartedActivity()
                .getSerializableExtra("serializableImgData");
        assertEquals(2, project.getClipArray().size());
        assertTrue(project.getClip(1).path, project.getClip(1).path.matches(".*/VideoShow_\\d{17}\\.jpg"));
    }

    @Test
    public void pickerGetsTheRecordedClipsBackWithResult11090AndGivesEachItsFilter() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        // The picker is started with the extras it reads; its menu item then starts the camera
        // screen.
        Intent input = new Intent(RuntimeEnvironment.getApplication(), EditorChooseActivityTab.class);
        input.putExtra("type", "input");
        input.putExtra("load_type", "image/video");
        input.putExtra("bottom_show", "true");
        input.putExtra("editortype", "editor_video");
        EditorChooseActivityTab picker = Robolectric.buildActivity(EditorChooseActivityTab.class, input).setup().get();
        shadowOf(picker).clickMenuItem(R.id.action_choose_camera);
        Intent forResult = shadowOf(picker).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), forResult.getComponent().getClassName());
        // No action on this Intent, unlike the home item's, so the finished camera returns a
        // result instead of starting the editor.
        assertNull(forResult.getAction());

        CameraActivity camera = open(forResult);
        pickFilter(camera, 2);
        File clip = recordClip(camera);
        pickFilter(camera, 4);
        File second = recordClip(camera);
        camera.findViewById(R.id.bt_ok).performClick();

        // The result carries the paths under capture_data_path in recording order, and under
        // capture_data_filter the filter index for each path: 2 for the first.
        assertEquals(11090, shadowOf(camera).getResultCode());
        Intent data = shadowOf(camera).getResultIntent();
        ArrayList<String> paths = data.getStringArrayListExtra("capture_data_path");
        assertEquals(2, paths.size());
        assertEquals(clip.getAbsolutePath(), paths.get(0));
        assertEquals(2, (int) data.getIntegerArrayListExtra("capture_data_filter").get(0));
        // No activity was started, so the editor is reached only through the picker.
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertTrue(camera.isFinishing());

        // The picker takes the clips into its project, each with its filter, and hands them on to the editor.
        shadowOf(picker).receiveResult(forResult, 11090, data);
        shadowOf(picker).clickMenuItem(R.id.action_next_tick);
        Intent editor = shadowOf(picker).getNextStartedActivity();
        MediaDatabase project = (MediaDatabase) editor.getSerializableExtra("serializableImgData");
        assertEquals(clip.getAbsolutePath(), project.getClip(0).path);
        assertTrue(project.getClip(0).isCameraClip);
        assertEquals(2, project.getClip(0).fxFilterEntity.index);
        assertEquals(FxManager.mapThemeToFxId(2), project.getClip(0).fxFilterEntity.filterId);
        assertEquals(second.getAbsolutePath(), project.getClip(1).path);
        assertEquals(4, project.getClip(1).fxFilterEntity.index);
    }

    @Test
    public void musicPickedForTheCameraPlaysWhileRecordingAndLiesUnderTheClip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A real service instance is built, and its binder is registered so that a bindService
        // call for CaptureAudioService connects to this object.
        CaptureAudioService player = Robolectric.buildService(CaptureAudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CaptureAudioService.class), player.onBind(null));
        CameraActivity camera = open(new Intent("media.video.music.slideshow.effect.intent.action.CAMERA")
                .setClass(app, CameraActivity.class));

        // The music picker hands back the track with its range.
        camera.findViewById(R.id.bt_music).performClick();
        // The music picker was started for a result, so the test answers that request below.
        ShadowActivity.IntentForResult musicPicker = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MusicActivityNew.class.getName(), musicPicker.intent.getComponent().getClassName());
        File song = new File(app.getFilesDir(), "song.m4a");
        // A 4-second 440 Hz sine is generated into the app's files folder as the track.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=4", song.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        // ShadowMediaPlayer needs media info for the data source before it can prepare it: 4000 ms
        // long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        // The 1000 passed here comes back as the sound's start_time under the clip.
        SoundEntity track = SoundEntity.createSoundEntity("song", song.getPath(), 1000, 0, 4000, 4000, false, 50);
        // The track is returned with result code 12 under the "item" extra, as the music picker
        // answers.
        shadowOf(camera).receiveResult(musicPicker.intent, 12, new Intent().putExtra("item", track));

        // Recording starts once the music service is bound and ready, and the music plays with it.
        camera.findViewById(R.id.bt_toggle).performClick();
        // The service's static isPlaying flag is polled while idling the main looper each pass, so
        // binding and preparation posted there can run. There are up to 200 passes of 10 ms.
        for (int i = 0; i < 200 && !CaptureAudioService.isPlaying; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(CaptureAudioService.isPlaying);
        MediaRecorder recorder = ReflectionHelpers.getField(camera, "mediaRecorder");
        // The recorder is already recording once the music plays, so recording starts together
        // with playback.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        recorderWrites(camera);
        camera.findViewById(R.id.bt_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping the recording also stops the music.
        assertFalse(CaptureAudioService.isPlaying);
        File clip = onlyClipInCameraFolder();

        camera.findViewById(R.id.bt_ok).performClick();
        MediaDatabase project = (MediaDatabase) shadowOf(camera).getNextStartedActivity()
                .getSerializableExtra("serializableImgData");
        assertEquals(clip.getAbsolutePath(), project.getClip(0).path);
        assertEquals(1, project.getSoundList().size());
        SoundEntity under = project.getSoundList().get(0);
        assertEquals(song.getPath(), under.path);
        assertTrue(under.isCamera);
        // The sound lies under the clip from 0 to the clip's duration and keeps the track's start
        // time.
        assertEquals(1000, under.start_time);
        assertEquals(0, under.gVideoStartTime);
        assertEquals(project.getClip(0).getClipDuration(), under.gVideoEndTime);
    }

    @Test
    public void aClipDeletedFromTheClipListLeavesTheOthersWithTheirOwnFilters() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CameraActivity camera = open(new Intent("media.video.music.slideshow.effect.intent.action.CAMERA")
                .setClass(app, CameraActivity.class));
        pickFilter(camera, 1);
        recordClip(camera);
        pickFilter(camera, 3);
        File second = recordClip(camera);
        pickFilter(camera, 5);
        File third = recordClip(camera);

        // The clips tab lists the three takes; the first is deleted.
        camera.findViewById(R.id.bt_clip).performClick();
        // The clips popup lists the takes in recording order, so row 0 is the first take, with
        // filter 1.
        AdapterView<?> clips = (AdapterView<?>) shadowOf(app).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list_clips);
        assertEquals(3, clips.getAdapter().getCount());
        // Builds row 0 from the adapter and clicks its delete button; the count drops to "2".
        clips.getAdapter().getView(0, null, clips).findViewById(R.id.clip_del).performClick();
        assertEquals("2", ((TextView) camera.findViewById(R.id.tv_count_tips)).getText().toString());
        shadowOf(app).getLatestPopupWindow().dismiss();

        camera.findViewById(R.id.bt_ok).performClick();
        MediaDatabase project = (MediaDatabase) shadowOf(camera).getNextStartedActivity()
                .getSerializableExtra("serializableImgData");
        // The remaining takes keep filters 3 and 5, so filters stay with their clips rather than
        // with positions in the list.
        assertEquals(2, project.getClipArray().size());
        assertEquals(second.getAbsolutePath(), project.getClip(0).path);
        assertEquals(3, project.getClip(0).fxFilterEntity.index);
        assertEquals(third.getAbsolutePath(), project.getClip(1).path);
        assertEquals(5, project.getClip(1).fxFilterEntity.index);
    }

    @Test
    public void theResolutionChosenInTheListRecordsTheClipsAndStaysForTheCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent("media.video.music.slideshow.effect.intent.action.CAMERA").setClass(app, CameraActivity.class);
        CameraActivity camera = open(intent);

        camera.findViewById(R.id.bt_more).performClick();
        // The size list is looked up in the activity's own views, not in a popup.
        ListView sizes = (ListView) camera.findViewById(R.id.dpi_listview);
        // The last row is chosen, and at least two sizes must be offered.
        int last = sizes.getAdapter().getCount() - 1;
        assertTrue(last > 0);
        String chosen = (String) sizes.getAdapter().getItem(last);
        // Rows read as width, multiplication sign, height, so the split gives width then height.
        String[] sides = chosen.split("×");
        sizes.performItemClick(null, last, last);

        // Starting a recording configures the recorder, whose size must match the chosen row.
        camera.findViewById(R.id.bt_toggle).performClick();
        MediaRecorder recorder = ReflectionHelpers.getField(camera, "mediaRecorder");
        assertEquals(Integer.parseInt(sides[0]), shadowOf(recorder).getVideoWidth());
        assertEquals(Integer.parseInt(sides[1]), shadowOf(recorder).getVideoHeight());
        camera.findViewById(R.id.bt_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The back arrow leaves the screen once the clip is stopped.
        camera.findViewById(R.id.bt_back_arrow).performClick();

        // A new screen opened from the same Intent starts with the chosen size, so the choice
        // outlives the activity that made it.
        CameraActivity again = open(intent);
        assertEquals(Integer.parseInt(sides[0]), again.videoSize.getWidth());
        assertEquals(Integer.parseInt(sides[1]), again.videoSize.getHeight());
    }
}
