/*
 * Drives the sticker, GIF and doodle screens under Robolectric, starting each from a three-clip
 * project that threeClips writes as real PNG files. open() builds a screen with the editor's
 * extras and idles it through focus; keep() presses the tick and returns the project from the
 * result Intent. Each test adds one item the way a user would, through the emoji panel, the
 * gallery or camera followed by the crop screen, the GIF store, or the drawing pad. Every activity
 * the screen starts for a result is answered by hand with receiveResult. The tests then check the
 * item's list, path and times in the returned project, and steps done on other threads are awaited
 * by polling with sleep and idle.
 */
package media.video.music.slideshow.effect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.HLGraphicsView;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.emoji.EmojiPanel;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.paintviews.PaintPadView;
import media.video.music.slideshow.effect.tool.FreePuzzleView;
import media.video.music.slideshow.effect.tool.StickerTimelineView;

/**
 * The sticker, GIF and doodle screens, opened by the Intent the editor sends (toolbox items 5, 3
 * and 9) with a three-clip project at 1.0 s, and the project they hand back.
 */
@RunWith(RobolectricTestRunner.class)
public class StickersTest {

    static MediaDatabase threeClips() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaDatabase db = new MediaDatabase();
        for (int i = 0; i < 3; i++) {
            // Each clip is a real 64 x 48 PNG in the cache folder, and addClip is given its path;
            // every call must return 0.
            File f = new File(context.getCacheDir(), "clip" + i + ".png");
            Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            assertEquals(0, db.addClip(f.getPath()));
        }
        return db;
    }

    /** The extras EditorActivity puts on the Intent of its sticker, GIF and doodle items. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, MediaDatabase db) {
        // Pictures made here (crops, doodles) go to the phone's storage, which is there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("serializableImgData", db);
        // The render time is in seconds, and 1.0 is why new items in these tests start at 1000 ms.
        intent.putExtra("editorRenderTime", 1.0f);
        intent.putExtra("editorClipIndex", 0);
        // A 320 x 320 preview puts a new sticker's centre at 160,160.
        intent.putExtra("glWidthEditor", 320);
        intent.putExtra("glHeightEditor", 320);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Idling before and after the focus signal runs the work posted by setup and by focus gain
        // before a test touches the screen.
        idle();
        controller.windowFocusChanged(true);
        idle();
        return controller;
    }

    static void idle() {
        // Runs every main-looper post due within the next 500 ms of virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now with meta state 0, so each event stands alone with
        // no history; recycle returns it to the pool after dispatch.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Keeps the edit with the tick, as the user does, and returns the project handed back. */
    static MediaDatabase keep(Activity activity, int resultCode) {
        // The tick is clicked through the options menu. The expected result code depends on the
        // screen: 7 for stickers and GIFs, and 9 for doodles.
        shadowOf(activity).clickMenuItem(R.id.action_next_tick);
        assertTrue(activity.isFinishing());
        assertEquals(resultCode, shadowOf(activity).getResultCode());
        MediaDatabase back = (MediaDatabase) shadowOf(activity).getResultIntent()
                .getSerializableExtra("serializableImgData");
        // Whatever was added, the project must come back with its three clips.
        assertEquals(3, back.getClipArray().size());
        return back;
    }

    @Test
    public void aStickerPlacedAtATimeMovedAndTimedLandsInTheStickerList() throws Exception {
        ConfigStickerActivity activity = open(ConfigStickerActivity.class, threeClips()).get();
        activity.findViewById(R.id.ib_add_sticker_conf_sticker).performClick();
        idle();

        // The panel opens on its emoji page; the first emoji there is the one tapped.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        EmojiPanel panel = (EmojiPanel) ((ViewGroup) popup.getContentView()).getChildAt(0);
        ViewPager pager = (ViewPager) panel.getChildAt(0);
        idle();
        GridView emojis = null;
        // Pages are searched for the grid whose first item is "smile", since which pager child
        // holds the emoji page depends on the pages laid out.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            if (grid.getCount() > 0 && "smile".equals(grid.getItemAtPosition(0))) {
                emojis = grid;
            }
        }
        assertNotNull(emojis);
        // performItemClick with the first child at position 0 runs the grid's item listener, the
        // same path a tap takes.
        emojis.performItemClick(emojis.getChildAt(0), 0, 0);
        idle();
        assertFalse(popup.isShowing());

        // It stands in the middle of the 320 x 320 preview; a drag moves it 40 right, 20 down.
        FreePuzzleView puzzle = activity.findViewById(R.id.freepuzzleview_sticker);
        // From the centre, two moves of 20,10 each (160 to 180 to 200, and 160 to 170 to 180) add
        // up to the drag. The saved position, 200,180, is the last touch point.
        touch(puzzle, MotionEvent.ACTION_DOWN, 160, 160);
        touch(puzzle, MotionEvent.ACTION_MOVE, 180, 170);
        touch(puzzle, MotionEvent.ACTION_MOVE, 200, 180);
        touch(puzzle, MotionEvent.ACTION_UP, 200, 180);
        idle();

        // It runs two seconds from where the editor stood.
        StickerTimelineView timeline = activity.findViewById(R.id.timeline_view_conf_sticker);
        FxStickerEntity placed = timeline.getMediaDatabase().getStickerList().get(0);
        // The start of 1000 ms is the render time of 1.0 s, and the end is 1000 + 2000 = 3000.
        assertEquals(1000, placed.gVideoStartTime);
        assertEquals(3000, placed.gVideoEndTime);

        // The duration button sets its time: from 0.5 s to 4 s.
        activity.findViewById(R.id.bt_duration_selection).performClick();
        Dialog times = ShadowDialog.getLatestDialog();
        ((EditText) times.findViewById(R.id.dialog_edit)).setText("0.5");
        ((EditText) times.findViewById(R.id.dialog_edit_end)).setText("4.0");
        times.findViewById(R.id.bt_dialog_ok).performClick();
        idle();

        List<FxStickerEntity> stickers = keep(activity, 7).getStickerList();
        assertEquals(1, stickers.size());
        FxStickerEntity sticker = stickers.get(0);
        assertEquals("smile", sticker.resName);
        assertEquals(R.drawable.emojismile, sticker.resId);
        assertEquals(500, sticker.gVideoStartTime);
        assertEquals(4000, sticker.gVideoEndTime);
        // Positions are floats, so they are compared within half a pixel.
        assertEquals(200f, sticker.stickerPosX, 0.5f);
        assertEquals(180f, sticker.stickerPosY, 0.5f);
    }

    @Test
    public void leavingWithoutSavingGivesBackTheStickersAsTheyWere() throws Exception {
        ConfigStickerActivity activity = open(ConfigStickerActivity.class, threeClips()).get();
        activity.findViewById(R.id.ib_add_sticker_conf_sticker).performClick();
        idle();
        // The emoji is picked through onEmojiClick directly, which skips the panel search done in
        // the first test.
        activity.onEmojiClick("smile", 0);
        idle();

        // Back asks whether to save; "no" puts back the list the screen was opened with.
        activity.onBackPressed();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The cancel button is the "no" answer. The result still carries a project, and its
        // sticker list is empty, as it was when the screen opened.
        dialog.findViewById(R.id.bt_dialog_cancel).performClick();
        idle();
        assertTrue(activity.isFinishing());
        MediaDatabase back = (MediaDatabase) shadowOf(activity).getResultIntent()
                .getSerializableExtra("serializableImgData");
        assertEquals(0, back.getStickerList().size());
    }

    /** Opens the sticker panel from the add button and turns to its add page (take, pick, GIF, draw). */
    static GridView addPage(ConfigStickerActivity activity) {
        activity.findViewById(R.id.ib_add_sticker_conf_sticker).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewPager pager = (ViewPager) ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(0);
        // Page 2 is the add page. Setting it makes the pager build that page, and its grid is then
        // found by its first item, the take-picture string id.
        pager.setCurrentItem(2);
        idle();
        GridView add = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            // This grid's items are string ids, so a boxed Integer is compared with equals.
            if (grid.getCount() > 0 && Integer.valueOf(R.string.emoji_take_picture).equals(grid.getItemAtPosition(0))) {
                add = grid;
            }
        }
        assertNotNull(add);
        return add;
    }

    @Test
    public void aPhotoFromTheGalleryIsCroppedAndLandsAsASticker() throws Exception {
        ConfigStickerActivity activity = open(ConfigStickerActivity.class, threeClips()).get();
        // The panel's add page: its second cell picks a photo (request 22).
        GridView add = addPage(activity);
        add.performItemClick(add.getChildAt(1), 1, 1);
        idle();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(22, gallery.requestCode);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A 120 x 80 picture is used so that cropped() can recognise it by width when it reaches
        // the crop screen.
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The gallery answers with the file Uri as the data of the result Intent.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();

        Uri out = cropped(activity);

        List<FxStickerEntity> stickers = keep(activity, 7).getStickerList();
        assertEquals(1, stickers.size());
        // The paths are compared as Files, so different spellings of the same path from the Uri
        // and from the entity still match.
        assertEquals(new File(out.getPath()), new File(stickers.get(0).path));
        assertEquals(1000, stickers.get(0).gVideoStartTime);
        assertEquals(3000, stickers.get(0).gVideoEndTime);
    }

    @Test
    public void aPhotoFromTheCameraAppIsCroppedAndLandsAsASticker() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The camera feature and permission are set up front so that the take-picture cell goes
        // straight to the camera app.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The host's media store stands in for the phone's, which the system asks about file:// capture outputs.
        Robolectric.setupContentProvider(EditorChooseActivityTabTest.MediaStoreProvider.class, "media");
        ConfigStickerActivity activity = open(ConfigStickerActivity.class, threeClips()).get();
        // The panel's add page: its first cell takes a picture with the camera app (request 21).
        GridView add = addPage(activity);
        add.performItemClick(add.getChildAt(0), 0, 0);
        idle();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(21, camera.requestCode);
        // The system hands the camera app the photo's row in the media store; it writes the row's file.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output address is row 1 of the external images table, which is the row made for this
        // capture.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), photo);
        // The DATA column of that row names the file the camera app writes to, so the test writes
        // the 120 x 80 picture there.
        Cursor row = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        assertTrue(row.moveToFirst());
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", new File(row.getString(0)));
        // The camera answers with no data, because the photo is already at the output address.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();

        Uri out = cropped(activity);

        List<FxStickerEntity> stickers = keep(activity, 7).getStickerList();
        assertEquals(1, stickers.size());
        assertEquals(new File(out.getPath()), new File(stickers.get(0).path));
    }

    /** A two-frame GIF of 600 ms a frame, as the store leaves it in the app's GIF folder. */
    /**
     * The photo went to the crop screen (its 120-pixel-wide picture), which writes the cut picture
     * where it is told and hands it back; that picture's address.
     */
    static Uri cropped(Activity activity) throws Exception {
        // The crop screen must be the next activity started for a result.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri taken = crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        // The input is checked by its width of 120, which is the photo both tests wrote.
        assertEquals(120, ImageIO.read(new File(taken.getPath())).getWidth());
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // An 80 x 80 picture is written at the output address before the OK result, because the
        // screen receives only that address back.
        ImageIO.write(new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB), "png", new File(out.getPath()));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        idle();
        return out;
    }

    static File gifInGiphyFolder(String name) throws Exception {
        // The folder may not exist yet, and mkdirs returning false because it already exists is
        // ignored.
        File dir = new File(StoragePaths.getGiphyDir());
        dir.mkdirs();
        File gif = new File(dir, name + ".gif");
        // The JDK's built-in GIF writer is used to write the frames as one sequence.
        ImageWriter writer = ImageIO.getImageWritersBySuffix("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(gif)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < 2; i++) {
                BufferedImage frame = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
                IIOMetadata meta = writer.getDefaultImageMetadata(
                        ImageTypeSpecifier.createFromRenderedImage(frame), null);
                String format = meta.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                // Each frame gets a GraphicControlExtension. In GIF, delayTime is in hundredths of
                // a second, so 60 means 600 ms per frame.
                IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                control.setAttribute("delayTime", "60");
                control.setAttribute("transparentColorIndex", "0");
                root.appendChild(control);
                // setFromTree merges the extended native tree back into the frame's metadata
                // before the frame is written.
                meta.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(frame, null, meta), null);
            }
            writer.endWriteSequence();
        }
        return gif;
    }

    @Test
    public void aGifFromTheGifFolderLandsInTheGifStickerListForItsLength() throws Exception {
        File gif = gifInGiphyFolder("12345");
        ConfigGifActivity activity = open(ConfigGifActivity.class, threeClips()).get();

        // Add opens the store on its GIF page; the GIF picked there comes back by its path.
        activity.findViewById(R.id.ib_add_sticker_conf_sticker).performClick();
        idle();
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MaterialCategoryActivity.class.getName(), store.intent.getComponent().getClassName());
        // Add opens the store at category index 4 with request 15, and the answer carries the
        // GIF's path in gif_path.
        assertEquals(4, store.intent.getIntExtra("categoryIndex", -1));
        assertEquals(15, store.requestCode);
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK,
                new Intent().putExtra("gif_path", gif.getPath()));
        idle();

        List<FxStickerEntity> gifs = keep(activity, 7).getGifStickerList();
        assertEquals(1, gifs.size());
        assertEquals(gif.getPath(), gifs.get(0).path);
        // It is shown for its own length: two frames of 600 ms.
        assertEquals(1000, gifs.get(0).gVideoStartTime);
        // The end is the 1000 ms start plus two frames of 600 ms: 1000 + 1200 = 2200.
        assertEquals(2200, gifs.get(0).gVideoEndTime);
    }

    @Test
    public void aDoodleOfTwoStrokesIsSavedAsAPngAndLandsInTheDrawStickerList() throws Exception {
        ConfigDrawActivity activity = open(ConfigDrawActivity.class, threeClips()).get();
        activity.findViewById(R.id.ib_add_sticker_conf_draw).performClick();
        // The add press sets captureFlag, which asks the renderer to save its next frame.
        assertTrue(VideoEditorApplication.captureFlag);

        // The preview's next frame is captured as the doodle's background, and the screen hears
        // of it on the bus (message 5, delivered from another thread).
        HLGraphicsView preview = (HLGraphicsView) ((ViewGroup) activity.findViewById(R.id.rl_fx_openglview_conf_draw)).getChildAt(0);
        FxRenderer renderer = (FxRenderer) preview.getRenderer();
        // The renderer's surface callbacks are driven by hand with null GL and a 320 x 320
        // surface. The single draw saves the frame to the capture path and clears the flag.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 320);
        renderer.onDrawFrame(null);
        assertFalse(VideoEditorApplication.captureFlag);
        assertTrue(new File(StoragePaths.getCaptureVideoSaveFilePath()).length() > 0);
        ShadowActivity.IntentForResult draw = null;
        // The bus message comes from another thread, so the test polls up to 50 x 20 ms = 1 s,
        // idling each time, until the draw screen is started with request 10.
        for (int i = 0; i < 50 && draw == null; i++) {
            Thread.sleep(20);
            idle();
            draw = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull(draw);
        assertEquals(DrawStickerActivity.class.getName(), draw.intent.getComponent().getClassName());
        assertEquals(10, draw.requestCode);

        DrawStickerActivity pad = Robolectric.buildActivity(DrawStickerActivity.class, draw.intent).setup().get();
        idle();
        PaintPadView paint = (PaintPadView) ((ViewGroup) pad.findViewById(R.id.paintViewLayout_drawsticker)).getChildAt(0);
        // Two strokes: a line from 10,20 through 60,20 to 90,20, and a second from 10,80 through
        // 50,60 to 90,40.
        touch(paint, MotionEvent.ACTION_DOWN, 10, 20);
        touch(paint, MotionEvent.ACTION_MOVE, 60, 20);
        touch(paint, MotionEvent.ACTION_UP, 90, 20);
        touch(paint, MotionEvent.ACTION_DOWN, 10, 80);
        touch(paint, MotionEvent.ACTION_MOVE, 50, 60);
        touch(paint, MotionEvent.ACTION_UP, 90, 40);
        shadowOf(pad).clickMenuItem(R.id.action_next_tick);
        // Saving the PNG ends off the main looper, so the test polls the same way until the pad
        // finishes.
        for (int i = 0; i < 50 && !pad.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(pad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        Intent drawn = shadowOf(pad).getResultIntent();
        String png = drawn.getStringExtra("draw_sticker_path");
        assertTrue(png.endsWith(".png"));
        assertTrue(new File(png).length() > 0);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(png, bounds);
        // Only the bounds are decoded, and the saved picture's width must equal the
        // draw_sticker_width the pad reports.
        assertEquals(drawn.getIntExtra("draw_sticker_width", 0), bounds.outWidth);
        // What was saved is the pad's picture: both strokes over the cleared background.
        String record = shadowOf(paint.getSnapShoot()).getDescription();
        assertTrue(record, record.contains("Point(10.0,20.0,MOVE_TO)"));
        assertTrue(record, record.contains("Point(10.0,80.0,MOVE_TO)"));

        // The pad's result Intent is given to the doodle screen as its answer to request 10.
        shadowOf(activity).receiveResult(draw.intent, Activity.RESULT_OK, drawn);
        idle();
        List<FxStickerEntity> doodles = keep(activity, 9).getDrawStickerList();
        assertEquals(1, doodles.size());
        assertEquals(png, doodles.get(0).path);
        assertEquals(1000, doodles.get(0).gVideoStartTime);
    }
}
