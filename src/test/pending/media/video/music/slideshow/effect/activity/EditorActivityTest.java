package media.video.music.slideshow.effect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import hl.productor.engine.VideoPlayer;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Pending until EditorActivity and the engine cycle it closes build. */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    static String png(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    static Object field(EditorActivity editor, String name) throws Exception {
        Field f = EditorActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(editor);
    }

    /** The picker's Intent for two photos (EditorChooseActivityTab's "next"). */
    static Intent pickerIntent() throws Exception {
        MediaDatabase project = new MediaDatabase();
        assertEquals(0, project.addClip(png("a.png")));
        assertEquals(0, project.addClip(png("b.png")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class);
        intent.putExtra("load_type", "image/video");
        intent.putExtra("serializableImgData", project);
        intent.putExtra("isone_clip", "false");
        intent.putExtra("is_from_editor_choose", true);
        return intent;
    }

    static EditorActivity open(Intent intent) {
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent)
                .setup().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void pickedPhotosPlayPauseAndOpenATool() throws Exception {
        EditorActivity editor = open(pickerIntent());
        assertEquals(2, ((MediaDatabase) field(editor, "mediaDatabase")).getClipArray().size());

        // Play advances the render time, pause holds it.
        VideoPlayer player = (VideoPlayer) field(editor, "player");
        player.getRenderer().onSurfaceChanged(null, 320, 240);
        editor.findViewById(R.id.bt_video_play).performClick();
        player.getRenderer().onDrawFrame(null);
        Thread.sleep(100);
        player.getRenderer().onDrawFrame(null);
        float played = player.getRenderTime();
        assertTrue(played > 0.05f);
        editor.togglePlayback(player.isPlaying(), true);
        Thread.sleep(50);
        player.getRenderer().onDrawFrame(null);
        assertEquals(played, player.getRenderTime(), 0f);

        // The toolbox's text item starts its screen with the project and the render time.
        AdapterView<?> tools = (AdapterView<?>) editor.findViewById(R.id.ln_editor_advance);
        tools.performItemClick(null, 1, 1);
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(ConfigTextActivity.class.getName(), started.getComponent().getClassName());
        MediaDatabase handed = (MediaDatabase) started.getSerializableExtra("serializableImgData");
        assertEquals(2, handed.getClipArray().size());
        assertEquals(played, started.getFloatExtra("editorRenderTime", -1f), 0.001f);
    }

    @Test
    public void backSavesADraft() throws Exception {
        EditorActivity editor = open(pickerIntent());
        int before = VideoEditorApplication.getInstance().getDraftBoxManager().getDraftCount();
        editor.onBackPressed();
        long end = System.currentTimeMillis() + 5000;
        while (VideoEditorApplication.getInstance().getDraftBoxManager().getDraftCount() == before
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(before + 1, VideoEditorApplication.getInstance().getDraftBoxManager().getDraftCount());
    }

    @Test
    public void aSharedImageOpensAsAOneClipProject() throws Exception {
        String path = png("shared.png");
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setClass(RuntimeEnvironment.getApplication(), EditorActivity.class);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        EditorActivity editor = open(send);
        MediaDatabase project = (MediaDatabase) field(editor, "mediaDatabase");
        assertNotNull(project);
        assertEquals(1, project.getClipArray().size());
        assertEquals(path, project.getClip(0).path);
    }
}
