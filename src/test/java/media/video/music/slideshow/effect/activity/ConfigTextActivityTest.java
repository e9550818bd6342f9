/*
 * Opens the text screen under Robolectric with the extras the editor sends for a two-picture
 * project at a render time of 1 s, edits texts through its input dialog, style popup and preview,
 * and checks the project it returns with result 8 when the tick is tapped. Helpers open the
 * screen, add a text, open the popup's colour, style and font lists and lay those lists out at
 * 1080x400 so their rows exist. Style and font tests write style configs and font files, start
 * local servers or set system properties to point the app at them, and clear the properties in
 * finally blocks. Shared state reached through VideoEditorApplication, such as its download state
 * map and localFonts, links these tests with the draft, store and export flows of ExportFlowTest
 * and StoreScreensTest.
 */
package media.video.music.slideshow.effect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.dradelor.videoeditor.database.ConfigServer;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import com.xinmei365.fontsdk.FontCenter;

import materialserver.MaterialServer;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.FontAdapter;
import media.video.music.slideshow.effect.adapter.RecyclerViewHorizontalAdapter;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.fx.TextStyleConfig;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.material.MaterialFontFragment;
import media.video.music.slideshow.effect.material.ShotsFragment;
import media.video.music.slideshow.effect.materialdownload.FileDownloaderService;
import media.video.music.slideshow.effect.model.EffectItem;
import media.video.music.slideshow.effect.paintviews.ColorPickerSeekBar;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.service.FxSoundService;
import media.video.music.slideshow.effect.service.VoiceClipService;
import media.video.music.slideshow.effect.tool.FreePuzzleView;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperListview;

/**
 * The text screen, opened by the Intent the editor sends (toolbox item 1) with a two-clip project
 * at 1 s, and the project it hands back.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTextActivityTest {

    /**
     * Writes clip0 and clip1 into the cache directory, the same names AudioScreensTest uses, and
     * adds each; each addClip must return 0.
     */
    static MediaDatabase twoClips() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaDatabase db = new MediaDatabase();
        for (int i = 0; i < 2; i++) {
            File f = new File(context.getCacheDir(), "clip" + i + ".png");
            Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            assertEquals(0, db.addClip(f.getPath()));
        }
        return db;
    }

    /** The extras EditorActivity puts on the Intent of toolbox item 1, at a render time of 1 s. */
    static ConfigTextActivity open(MediaDatabase db) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigTextActivity.class);
        intent.putExtra("serializableImgData", db);
        // A render time of 1.0 s is why every added text starts at 1000 ms.
        intent.putExtra("editorRenderTime", 1.0f);
        intent.putExtra("editorClipIndex", 0);
        intent.putExtra("glWidthEditor", 320);
        intent.putExtra("glHeightEditor", 240);
        intent.putExtra("editor_type", "editor_video_activity");
        // The focus change follows setup as in AudioScreensTest.open, then the looper is flushed.
        ConfigTextActivity activity = Robolectric.buildActivity(ConfigTextActivity.class, intent)
                .setup().windowFocusChanged(true).get();
        idle();
        return activity;
    }

    static void idle() {
        // Advances the paused main looper 600 ms and runs every task due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Taps add, types the text and taps OK; returns the input dialog. */
    static Dialog addText(ConfigTextActivity activity, String text) {
        activity.findViewById(R.id.ib_add_text_conf_text).performClick();
        idle();
        // The latest dialog after tapping add is the text input.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(text);
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        idle();
        return dialog;
    }

    static MediaDatabase result(ConfigTextActivity activity) {
        assertTrue(activity.isFinishing());
        // The text screen hands back result 8, unlike the audio tools' 6.
        assertEquals(8, shadowOf(activity).getResultCode());
        MediaDatabase back = (MediaDatabase) shadowOf(activity).getResultIntent()
                .getSerializableExtra("serializableImgData");
        assertNotNull(back);
        // Both clips must come back, so the text edits leave the clip list as sent.
        assertEquals(2, back.getClipArray().size());
        return back;
    }

    /** Opens the text's style popup and picks red from its colour bar; returns the popup's content. */
    static View pickRed(ConfigTextActivity activity) {
        activity.findViewById(R.id.bt_text_set).performClick();
        idle();
        // popupWindow is a private field of the activity read by reflection; the name must match
        // that field.
        PopupWindow popup = ReflectionHelpers.getField(activity, "popupWindow");
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        // Switches the popup to its colour tab before the colour bar is used.
        content.findViewById(R.id.toolbox_color).performClick();
        ColorPickerSeekBar colors = content.findViewById(R.id.cpsb_color_picker_seekbar);
        // Progress 1024 is the position the tests take as red; setProgress makes no touch events,
        // so the end of a drag is called by hand.
        colors.setProgress(1024);
        colors.onStopTrackingTouch(colors);
        return content;
    }

    @Test
    public void aTextAddedAtOneSecondWithAColourAndAFontIsHandedBack() throws Exception {
        ConfigTextActivity activity = open(twoClips());
        addText(activity, "Hello");

        // The style popup: red from the colour bar, then the font second in the font list.
        View content = pickRed(activity);
        content.findViewById(R.id.toolbox_font).performClick();
        idle();
        RecyclerView fonts = content.findViewById(R.id.rv_effect_text_font);
        // Without measure and layout the RecyclerView has no rows, and
        // findViewHolderForAdapterPosition returns null.
        fonts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        fonts.layout(0, 0, 1080, 400);
        // The tap goes to the itemType view inside the row, not the row itself.
        fonts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemType).performClick();
        idle();
        content.findViewById(R.id.btn_config_text_ok).performClick();
        idle();

        shadowOf(activity).clickMenuItem(R.id.action_next_tick);
        MediaDatabase back = result(activity);
        assertEquals(1, back.getTextList().size());
        TextEntity text = back.getTextList().get(0);
        assertEquals("Hello", text.title);
        assertEquals(1.0f, text.startTime, 0.001f);
        assertEquals(1000, text.gVideoStartTime);
        assertEquals(0xFFFF0000, text.color);
        // The second font in the list is stored on the text as the key "9".
        assertEquals("9", text.font_type);
    }

    /** The colour the preview draws the selected text in. */
    static int previewColour(ConfigTextActivity activity) {
        // The preview is drawn onto a 320x240 bitmap; the shadow canvas records each drawText, and
        // event 0 is the first text drawn with its paint.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        ((FreePuzzleView) activity.findViewById(R.id.freepuzzleview_conf_text)).draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(0).paint.getColor();
    }

    @Test
    public void newTextsAreWhiteUntilRedIsPicked() throws Exception {
        ConfigTextActivity activity = open(twoClips());
        addText(activity, "One");
        // Each new text starts white, whatever the texts before it were given.
        assertEquals(0xFFFFFFFF, previewColour(activity));
        addText(activity, "Two");
        assertEquals(0xFFFFFFFF, previewColour(activity));
        addText(activity, "Three");
        pickRed(activity).findViewById(R.id.btn_config_text_ok).performClick();
        idle();
        // Red from the style popup applies to the third text, the one selected.
        assertEquals(0xFFFF0000, previewColour(activity));

        // The export draws each text's image in the colour it is handed.
        shadowOf(activity).clickMenuItem(R.id.action_next_tick);
        MediaDatabase back = result(activity);
        // The first two texts keep white in the project handed back.
        assertEquals(0xFFFFFFFF, back.getTextList().get(0).color);
        assertEquals(0xFFFFFFFF, back.getTextList().get(1).color);
        assertEquals(0xFFFF0000, back.getTextList().get(2).color);
    }

    @Test
    public void anEmptyTextIsRefusedAndTheInputStaysOpen() throws Exception {
        ConfigTextActivity activity = open(twoClips());
        // An empty string is typed before OK.
        Dialog dialog = addText(activity, "");

        // The input stays open, the toast shows the message for an empty text, and OK stays usable
        // for another try.
        assertTrue(dialog.isShowing());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content);
        assertEquals(activity.getString(R.string.editor_text_info2), toast.getText().toString());
        assertTrue(dialog.findViewById(R.id.bt_dialog_ok).isEnabled());
        shadowOf(activity).clickMenuItem(R.id.action_next_tick);
        // Nothing was added, so the project comes back with no texts.
        assertEquals(0, result(activity).getTextList().size());
    }

    @Test
    public void backAfterAChangeAsksAndNoDropsIt() throws Exception {
        ConfigTextActivity activity = open(twoClips());
        addText(activity, "Hello");

        // With a change made, back shows a question instead of finishing.
        activity.onBackPressed();
        idle();
        assertTrue(!activity.isFinishing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Cancel is the "no" that drops the change; result then requires the screen to be
        // finishing with no texts.
        ask.findViewById(R.id.bt_dialog_cancel).performClick();
        idle();
        assertEquals(0, result(activity).getTextList().size());
    }

    /**
     * Sends one single-pointer event with equal down and event times at view coordinates, then
     * recycles it.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void aTextDraggedOnThePreviewIsHandedBackWhereItWasLeft() throws Exception {
        ConfigTextActivity activity = open(twoClips());
        // Long enough for a box the finger takes hold of away from its corner handles.
        addText(activity, "A text long enough to take hold of on the preview");
        FreePuzzleView puzzle = activity.findViewById(R.id.freepuzzleview_conf_text);
        // The centre of the current text's box, in the preview's coordinates.
        PointF center = puzzle.getTokenList().getCurrentToken().getCenter();
        touch(puzzle, MotionEvent.ACTION_DOWN, center.x, center.y);
        // Two moves: first 20 and 10 pixels, then 30 and 15 pixels from the centre where the
        // finger went down.
        touch(puzzle, MotionEvent.ACTION_MOVE, center.x + 20, center.y + 10);
        touch(puzzle, MotionEvent.ACTION_MOVE, center.x + 30, center.y + 15);
        touch(puzzle, MotionEvent.ACTION_UP, center.x + 30, center.y + 15);
        idle();

        shadowOf(activity).clickMenuItem(R.id.action_next_tick);
        TextEntity text = result(activity).getTextList().get(0);
        // The stored offset is where the box was left: a centre at (100, 50) would be handed back
        // as about (130, 65), within 1 pixel.
        assertEquals(center.x + 30, text.offset_x, 1f);
        assertEquals(center.y + 15, text.offset_y, 1f);
    }

    @Test
    public void aTextsStartAndEndAreSetFromItsTimeButton() throws Exception {
        ConfigTextActivity activity = open(twoClips());
        addText(activity, "Hello");
        // The time button opens a dialog with a start field and an end field, both in seconds.
        activity.findViewById(R.id.bt_duration_selection).performClick();
        Dialog times = ShadowDialog.getLatestDialog();
        ((EditText) times.findViewById(R.id.dialog_edit)).setText("0.5");
        ((EditText) times.findViewById(R.id.dialog_edit_end)).setText("1.5");
        times.findViewById(R.id.bt_dialog_ok).performClick();
        idle();

        shadowOf(activity).clickMenuItem(R.id.action_next_tick);
        TextEntity text = result(activity).getTextList().get(0);
        // "0.5" becomes 500 ms and "1.5" 1500 ms in the video times, while endTime keeps the 1.5
        // in seconds.
        assertEquals(500, text.gVideoStartTime);
        assertEquals(1500, text.gVideoEndTime);
        assertEquals(1.5f, text.endTime, 0.001f);
    }

    /** Opens the style list of the text's style popup and lays it out. */
    static RecyclerView styles(ConfigTextActivity activity) {
        // Opens the popup's style tab and lays out its list so rows can be tapped by position.
        activity.findViewById(R.id.bt_text_set).performClick();
        idle();
        View content = ((PopupWindow) ReflectionHelpers.getField(activity, "popupWindow")).getContentView();
        content.findViewById(R.id.toolbox_effect).performClick();
        idle();
        RecyclerView styles = content.findViewById(R.id.rv_effect);
        styles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        styles.layout(0, 0, 1080, 400);
        return styles;
    }

    @Test
    public void aTextGivenADownloadedStyleIsHandedBackInThatStyle() throws Exception {
        // Choosing a style plays it, with the project's sound.
        AudioScreensTest.bindable(AudioClipService.class);
        AudioScreensTest.bindable(VoiceClipService.class);
        AudioScreensTest.bindable(FxSoundService.class);
        // The first built-in style, downloaded: its folder holds its config.
        File style = new File(TextStyleConfig.getString(TextStyleConfig.getId(1), 6));
        assertTrue(style.mkdirs());
        // A config with a duration of 3000 and a size of 200 by 80 is the file the tap finds in
        // the folder.
        Files.write(new File(style, "config.json").toPath(),
                "{\"duration\":3000,\"width\":200,\"height\":80}".getBytes(StandardCharsets.UTF_8));
        ConfigTextActivity activity = open(twoClips());
        addText(activity, "Hello");
        // After the plain text come the built-in styles.
        styles(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();

        shadowOf(activity).clickMenuItem(R.id.action_next_tick);
        TextEntity text = result(activity).getTextList().get(0);
        assertEquals("Hello", text.title);
        // effectMode goes from 0 for plain text to 1, with the chosen style's id.
        assertEquals(1, text.effectMode);
        assertEquals(TextStyleConfig.getId(1), text.subtitleU3dId);
        // Giving the text a style keeps its start at 1 s.
        assertEquals(1.0f, text.startTime, 0.001f);
    }

    @Test
    public void aStyleNotDownloadedYetIsFetchedFromTheServerAndAppliedOnceUnpacked() throws Exception {
        // Serves the material files under stubs/materials; the app is pointed at its getUrl.
        MaterialServer server = new MaterialServer(new File("stubs/materials"), 0);
        server.start();
        System.setProperty(ConfigServer.SERVER_PROPERTY, server.getUrl());
        try {
            // Choosing a style plays it, with the project's sound.
            AudioScreensTest.bindable(AudioClipService.class);
            AudioScreensTest.bindable(VoiceClipService.class);
            AudioScreensTest.bindable(FxSoundService.class);
            // A connected Wi-Fi network is made active; newInstance takes no type name, so "WIFI"
            // is set by reflection.
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
            // Storage is mounted and given block counts so any free-space check before a download
            // sees room.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
            ConfigTextActivity activity = open(twoClips());
            addText(activity, "Hello");
            RecyclerView styles = styles(activity);
            styles.findViewHolderForAdapterPosition(1).itemView.performClick();
            idle();

            // The download service is started for the style, from the server's subtitle downloads.
            Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull(download);
            SiteInfoBean task = (SiteInfoBean) download.getSerializableExtra("download_bean");
            assertEquals("" + TextStyleConfig.getId(1), task.materialID);
            assertTrue(task.zipUrl, task.zipUrl.contains("/subtitleClient/downloadMaterial.htm?"));
            // Until the download ends the text stays plain, effectMode 0.
            assertEquals(0, ((TextEntity) ReflectionHelpers.getField(activity, "currentText")).effectMode);
            // Run as the system would, it fetches and unpacks the style; the list then offers it.
            Robolectric.buildService(FileDownloaderService.class, download).create().startCommand(0, 1);
            EffectItem item = null;
            // Polls up to 100 times 100 ms until the row's item has downloadFlag 0, laying the
            // list out again each time so the row is rebound.
            for (int i = 0; i < 100 && (item == null || item.downloadFlag != 0); i++) {
                Thread.sleep(100);
                idle();
                styles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
                styles.layout(0, 0, 1080, 400);
                item = (EffectItem) ((RecyclerViewHorizontalAdapter.ItemViewHolder)
                        styles.findViewHolderForAdapterPosition(1)).titleView.getTag();
            }
            // The second tap, on the downloaded style, applies it.
            styles.findViewHolderForAdapterPosition(1).itemView.performClick();
            idle();
            shadowOf(activity).clickMenuItem(R.id.action_next_tick);
            TextEntity text = result(activity).getTextList().get(0);
            assertEquals(1, text.effectMode);
            assertEquals(TextStyleConfig.getId(1), text.subtitleU3dId);
        } finally {
            // The property is cleared so later tests reach the default server.
            System.clearProperty(ConfigServer.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void aStyleWhoseDownloadEndedWhileTheListShowedIsAppliedAtTheFirstTap() throws Exception {
        AudioScreensTest.bindable(AudioClipService.class);
        AudioScreensTest.bindable(VoiceClipService.class);
        AudioScreensTest.bindable(FxSoundService.class);
        ConfigTextActivity activity = open(twoClips());
        addText(activity, "Hello");
        RecyclerView styles = styles(activity);
        // The first built-in style's download, not started from this screen, ends: its folder
        // holds its config and the application marks it finished.
        int id = TextStyleConfig.getId(1);
        File style = new File(TextStyleConfig.getString(id, 6));
        assertTrue(style.mkdirs());
        Files.write(new File(style, "config.json").toPath(),
                "{\"duration\":3000,\"width\":200,\"height\":80}".getBytes(StandardCharsets.UTF_8));
        VideoEditorApplication.getInstance().getStateMap().put("" + id, 3);
        // The colours tab, then the styles tab again, which redraws the list.
        View content = ((PopupWindow) ReflectionHelpers.getField(activity, "popupWindow")).getContentView();
        content.findViewById(R.id.toolbox_color).performClick();
        content.findViewById(R.id.toolbox_effect).performClick();
        idle();
        // The tab switch rebinds the list, so it is laid out again before tapping.
        layOut(styles);
        // One tap is enough here, unlike the earlier test where the first tap started a download.
        styles.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();

        shadowOf(activity).clickMenuItem(R.id.action_next_tick);
        TextEntity text = result(activity).getTextList().get(0);
        assertEquals(1, text.effectMode);
        assertEquals(id, text.subtitleU3dId);
    }

    @Test
    public void theStyleListGivenNoStylesShowsNoRows() throws Exception {
        ConfigTextActivity activity = open(twoClips());
        addText(activity, "Hello");
        RecyclerView styles = styles(activity);
        ((RecyclerViewHorizontalAdapter) styles.getAdapter()).replaceItems(new ArrayList<EffectItem>());
        idle();
        assertEquals(0, styles.getChildCount());
    }

    @Test
    public void aTextDeletedByItsCornerIsGone() throws Exception {
        ConfigTextActivity activity = open(twoClips());
        addText(activity, "Hello");
        FreePuzzleView puzzle = activity.findViewById(R.id.freepuzzleview_conf_text);
        // corners is a private method read by reflection; its first x and y pair is the corner
        // tapped here to delete the text.
        float[] corners = ReflectionHelpers.callInstanceMethod(puzzle.getTokenList().getCurrentToken(), "corners");
        touch(puzzle, MotionEvent.ACTION_DOWN, corners[0], corners[1]);
        touch(puzzle, MotionEvent.ACTION_UP, corners[0], corners[1]);
        idle();
        // Deleting asks first; OK confirms it.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.bt_dialog_ok).performClick();
        idle();

        shadowOf(activity).clickMenuItem(R.id.action_next_tick);
        assertEquals(0, result(activity).getTextList().size());
    }

    /**
     * Lays a list out at exactly 1080x400 pixels so its rows get view holders.
     */
    static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
    }

    /** Opens the font list of the text's style popup and lays it out. */
    static RecyclerView fonts(ConfigTextActivity activity) {
        activity.findViewById(R.id.bt_text_set).performClick();
        idle();
        View content = ((PopupWindow) ReflectionHelpers.getField(activity, "popupWindow")).getContentView();
        content.findViewById(R.id.toolbox_font).performClick();
        idle();
        RecyclerView fonts = content.findViewById(R.id.rv_effect_text_font);
        layOut(fonts);
        return fonts;
    }

    static String label(RecyclerView fonts, int position) {
        // Reads the label of the row at the given position; the list must have been laid out.
        return ((TextView) fonts.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.itemType)).getText().toString();
    }

    /**
     * Opens the fonts page from the text's font list, downloads there the one font of the font
     * SDK's server (a folder) and takes it back to the text; returns the font list.
     */
    static RecyclerView downloadFromTheFontsPage(ConfigTextActivity activity) throws Exception {
        // The font server is a folder in the cache holding one font copied from the assets; the
        // fontsdk.dir property points the font SDK at it.
        File server = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fontserver");
        assertTrue(server.mkdirs());
        Files.copy(new File("src/main/assets/font/Roboto-Bold.ttf").toPath(), new File(server, "Serverfont.ttf").toPath());
        System.setProperty("fontsdk.dir", server.getPath());
        try {
            RecyclerView fonts = fonts(activity);
            // Row 0 of the font list holds the button that opens the fonts page.
            fonts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_add_more_font).performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            MaterialCategoryActivity store = Robolectric.buildActivity(MaterialCategoryActivity.class, opened).setup().get();
            idle();
            MaterialFontFragment page = null;
            // Takes the fonts page among the store's fragments; with several it keeps the last
            // found.
            for (Fragment f : store.getSupportFragmentManager().getFragments()) {
                if (f instanceof MaterialFontFragment) {
                    page = (MaterialFontFragment) f;
                }
            }
            SuperListview list = page.getView().findViewById(R.id.list_material);
            // Builds the first row with a detached FrameLayout as parent, without laying the list
            // out.
            View row = list.getList().getAdapter().getView(0, null, new FrameLayout(store));
            assertEquals("Serverfont", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

            // Downloaded, the row offers the font to the text screen.
            View download = row.findViewById(R.id.btn_download_material_item);
            download.performClick();
            // Polls up to 100 times 20 ms until the download button hides, which marks the
            // download as done.
            for (int i = 0; i < 100 && download.getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(20);
                idle();
            }
            // The state icon of a downloaded row gives the font back and finishes the store.
            row.findViewById(R.id.iv_download_state_material_item).performClick();
            assertTrue(store.isFinishing());
            // The store's result is relayed to the text screen under the Intent that opened it.
            shadowOf(activity).receiveResult(opened, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
            idle();
            // Laid out again so the row for the new font exists.
            layOut(fonts);
            return fonts;
        } finally {
            // Cleared in finally so the font SDK's folder does not carry over to other tests.
            System.clearProperty("fontsdk.dir");
        }
    }

    @Test
    public void aFontDownloadedFromTheFontsPageIsOfferedInTheFontListAndGivenToTheText() throws Exception {
        ConfigTextActivity activity = open(twoClips());
        addText(activity, "Hello");
        RecyclerView fonts = downloadFromTheFontsPage(activity);
        // Newest first, after "more" and the first built-in font.
        assertEquals("Serverfont", label(fonts, 2));

        shadowOf(activity).clickMenuItem(R.id.action_next_tick);
        TextEntity text = result(activity).getTextList().get(0);
        // font_type is the key under which localFonts holds the downloaded font.
        assertEquals("Serverfont", VideoEditorApplication.localFonts.get(text.font_type).fontName);
    }

    @Test
    public void aDraftsTextInADownloadedFontIsExportedInItAfterARestart() throws Exception {
        // Two texts, the second given the font downloaded from the fonts page, kept as a draft.
        ConfigTextActivity activity = open(twoClips());
        addText(activity, "Hello");
        addText(activity, "Hello");
        // The font is given to the current text, the second one added.
        downloadFromTheFontsPage(activity);
        shadowOf(activity).clickMenuItem(R.id.action_next_tick);
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        // createDraft must succeed for the draft list below to show the project.
        assertTrue(app.getDraftBoxManager().createDraft(result(activity), false));

        // The next start; the draft exported from My Studio's drafts tab, the text screen not opened.
        VideoEditorApplication.localFonts = null;
        app.onCreate();
        // The studio screen is opened with REQUEST_CODE 1; its ShotsFragment holds the drafts
        // list.
        MyStudioActivity studio = Robolectric.buildActivity(MyStudioActivity.class,
                new Intent(app, MyStudioActivity.class).putExtra("REQUEST_CODE", 1)).setup().get();
        ListView drafts = null;
        for (Fragment f : studio.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShotsFragment) {
                drafts = f.getView().findViewById(R.id.draftbox_listview);
            }
        }
        // Polls up to 100 times 50 ms for the drafts, laying the list out each time since rows
        // only appear after layout.
        for (int i = 0; i < 100 && drafts.getChildCount() == 0; i++) {
            Thread.sleep(50);
            idle();
            layOut(drafts);
        }
        // The first draft's share button starts an activity whose Intent carries the draft's
        // project.
        drafts.getChildAt(0).findViewById(R.id.rl_share).performClick();
        MediaDatabase draft = (MediaDatabase) shadowOf(studio).getNextStartedActivity().getSerializableExtra("serializableImgData");
        FullScreenExportActivity export = Robolectric.buildActivity(FullScreenExportActivity.class,
                ExportFlowTest.chooseFastExport(draft)).setup().windowFocusChanged(true).get();
        // runExport must return a result, which it does not when no export comes back.
        assertNotNull(ExportFlowTest.runExport(export, null, 120));

        // The export drew both texts' images, the second in the downloaded font, the first as before.
        assertEquals(2, new File(StoragePaths.getSubtitleFolder()).list().length);
        // The first text's font resolves to Typeface.DEFAULT, while the second's is built from the
        // downloaded file, whose name the shadow typeface keeps as its family name.
        assertSame(Typeface.DEFAULT, VideoEditorApplication.getTypeface(draft.getTextList().get(0).font_type));
        Typeface font = VideoEditorApplication.getTypeface(draft.getTextList().get(1).font_type);
        assertEquals("Serverfont.ttf", shadowOf(font).getFontDescription().getFamilyName());
    }

    @Test
    public void aTextGivenADownloadedFontIsDrawnInThatFont() throws Exception {
        // A font the font SDK has downloaded.
        assertTrue(FontCenter.getLocalFontFolder().mkdirs());
        Files.copy(new File("src/main/assets/font/Roboto-Light.ttf").toPath(),
                new File(FontCenter.getLocalFontFolder(), "Localfont.ttf").toPath());
        ConfigTextActivity activity = open(twoClips());
        addText(activity, "Hello");
        RecyclerView fonts = fonts(activity);
        // The local font shows at position 2, after "more" and the first built-in font.
        assertEquals("Localfont", label(fonts, 2));
        fonts.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.itemType).performClick();
        idle();

        // The preview draws the text from that font's file.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        ((FreePuzzleView) activity.findViewById(R.id.freepuzzleview_conf_text)).draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        assertEquals("Hello", drawn.getDrawnTextEvent(0).text);
        // The shadow typeface keeps the font file's name as its family name.
        ShadowTypeface typeface = shadowOf(drawn.getDrawnTextEvent(0).paint.getTypeface());
        assertEquals("Localfont.ttf", typeface.getFontDescription().getFamilyName());
    }

    @Test
    public void theFontListGivenNoFontsShowsNoRows() throws Exception {
        ConfigTextActivity activity = open(twoClips());
        addText(activity, "Hello");
        RecyclerView fonts = fonts(activity);
        ((FontAdapter) fonts.getAdapter()).updateFonts(new ArrayList<String>());
        idle();
        assertEquals(0, fonts.getChildCount());
    }
}
