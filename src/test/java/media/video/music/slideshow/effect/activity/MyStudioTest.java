/*
 * Runs the My Studio screen end to end with real files. setUp writes two mp4 exports with ffmpeg,
 * records them through the application's export bookkeeping, and saves a one-picture project as a
 * draft. Each test opens the activity and waits for the worker-thread loads by polling and idling
 * the main looper. It then clicks rows, picks popup menu items through the private popupMenu field
 * of the adapter or fragment, and confirms dialogs. Finally it checks the list rows, the stored
 * records and the files on disk. tearDown ends the activity's lifecycle after each test.
 */
package media.video.music.slideshow.effect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoItem;
import org.dradelor.videoeditor.draft.DraftBoxEntity;
import org.dradelor.videoeditor.draft.DraftBoxManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.material.MyStudioFragment;
import media.video.music.slideshow.effect.material.ShotsFragment;

/**
 * My Studio from the home item's Intent: the exported videos of the app's table in the first tab
 * (play, rename, delete, batch delete) and the saved drafts in the second (open, copy).
 */
@RunWith(RobolectricTestRunner.class)
public class MyStudioTest {

    private VideoEditorApplication app;
    /**
     * older is recorded first with a file time a minute back and newer after it; the list shows
     * newest first, so party (newer) is row 0 and trip (older) row 1.
     */
    private File older;
    private File newer;
    /**
     * The draft read back after setUp saved the project; tests compare file paths and the shown
     * picture path with it.
     */
    private DraftBoxEntity draft;
    /**
     * Kept so tearDown can end the lifecycle; stays null in a test that opens no studio.
     */
    private ActivityController<MyStudioActivity> controller;
    private MyStudioActivity studio;

    private static void idle() {
        // Runs main-looper tasks due within the next 300 ms of the paused clock, such as posted
        // list updates and dialog dismissals.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The lists load on worker threads and hand their rows to the main thread. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times with a 50 ms sleep, about 5 seconds of real time, idling the
        // looper each round so rows posted from worker threads get applied.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A one-second mp4, as an export writes it. */
    private static File video(File dir, String name) throws Exception {
        File file = new File(dir, name);
        // Needs an ffmpeg binary on the PATH; the lavfi color source makes a 64x48 blue clip of 1
        // second in yuv420p, and the container follows the .mp4 name. -nostdin keeps it off the
        // test's input, and inheritIO shows its errors.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-f", "lavfi", "-i",
                "color=c=blue:s=64x48:d=1", "-pix_fmt", "yuv420p", file.getPath()).inheritIO().start();
        // A non-zero exit means no video was written, so setUp fails here.
        assertEquals(0, ffmpeg.waitFor());
        return file;
    }

    private static String picture(File dir, String name) throws Exception {
        File file = new File(dir, name);
        // A new BufferedImage is zero-filled, so this writes an all-black 40x30 PNG, enough to
        // serve as a project clip.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = VideoEditorApplication.getInstance();
        // The folder exports are written to.
        File dir = new File(StoragePaths.getPath(1));
        // Creates the export folder so ffmpeg and ImageIO can write into it; nothing changes if it
        // already exists.
        dir.mkdirs();
        // Two exports recorded as the export screen records them, the second one later.
        older = video(dir, "trip.mp4");
        older.setLastModified(System.currentTimeMillis() - 60000);
        app.saveExportedVideo(older.getPath(), false, 0);
        // The short pause makes the second record's save strictly later than the first's.
        Thread.sleep(5);
        newer = video(dir, "party.mp4");
        app.saveExportedVideo(newer.getPath(), false, 0);
        // A project the editor saved as a draft.
        MediaDatabase project = new MediaDatabase(dir.getPath(), "project");
        // addClip answers 0 for the accepted picture; later tests expect this picture as clip 0 of
        // the draft's project.
        assertEquals(0, project.addClip(picture(dir, "one.png"), "image", true));
        DraftBoxManager drafts = app.getDraftBoxManager();
        assertTrue(drafts.createDraft(project, false));
        drafts.clearCurrentDraft();
        // Reads the first of up to ten saved drafts; setUp saved only one.
        draft = drafts.getDrafts(0, 10).get(0);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Steps the activity down in lifecycle order so nothing it started outlives the test.
            controller.pause().stop().destroy();
        }
    }

    /** The Intent of the home screen's My Studio item. */
    private void openStudio() throws InterruptedException {
        // Carries the extras the home screen's My Studio item sends.
        Intent intent = new Intent(app, MyStudioActivity.class);
        intent.putExtra("type", "input");
        intent.putExtra("load_type", "image/video");
        intent.putExtra("bottom_show", "true");
        intent.putExtra("editortype", "editor");
        openStudio(intent);
    }

    private void openStudio(Intent intent) throws InterruptedException {
        // setup() takes the activity to resumed, and idle then runs what it posted while starting.
        controller = Robolectric.buildActivity(MyStudioActivity.class, intent).setup();
        studio = controller.get();
        idle();
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Returns the first attached fragment of the asked type, so the tab must have been shown;
        // otherwise it fails with the type's name.
        for (Fragment f : studio.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private ListView videoList() {
        return (ListView) fragment(MyStudioFragment.class).getView().findViewById(R.id.draftbox_listview);
    }

    private ListView draftList() {
        return (ListView) fragment(ShotsFragment.class).getView().findViewById(R.id.draftbox_listview);
    }

    private static int rows(ListView list) {
        // Counts data rows only: the adapter count includes footer views, e.g. 2 videos plus 1
        // footer gives 3 - 1 = 2. A list with no adapter yet counts 0, so waitFor can poll before
        // loading ends.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int position) {
        // ListView creates its child views only in layout, so the list is measured and laid out at
        // 1080x1920 before a child is asked for; getChildAt is relative to the first visible
        // position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static Object adapterOf(ListView list) {
        // The list's footer makes its adapter a HeaderViewListAdapter; the wrapped adapter is the
        // one holding popupMenu for video rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Opens a row's "more" menu and picks one of its items; owner holds the popup it shows. */
    private static void pickMore(ListView list, int position, Object owner, int itemId) throws Exception {
        // The click makes the owner build its popup and store it in popupMenu, so the field is
        // read only after it.
        row(list, position).findViewById(R.id.rl_more_menu).performClick();
        Field field = owner.getClass().getDeclaredField("popupMenu");
        field.setAccessible(true);
        PopupMenu menu = (PopupMenu) field.get(owner);
        // The menu's listener answers false (not consumed), as the screen's code returns.
        menu.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Taps OK on the most recent dialog; tests call it right after the action that shows a
        // confirmation.
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        idle();
    }

    private List<VideoItem> storedVideos() {
        // Reads up to ten export records in their stored order.
        return app.getDraftNameHelper().getVideos(0, 10);
    }

    @Test
    public void videosAndDraftsAreListedInTheirTabsAndAVideoPlaysAndShares() throws Exception {
        openStudio();
        final ListView videos = videoList();
        // Both records are loaded once the list has two rows.
        waitFor(() -> rows(videos) == 2);
        assertEquals("party", ((TextView) row(videos, 0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("trip", ((TextView) row(videos, 1).findViewById(R.id.tv_title)).getText().toString());

        // Switching to the drafts tab attaches ShotsFragment, which draftList needs.
        studio.findViewById(R.id.studio_nav_draft).performClick();
        idle();
        final ListView drafts = draftList();
        waitFor(() -> rows(drafts) == 1);
        // The adapter's items are the DraftBoxEntity objects themselves, compared by filePath.
        assertEquals(draft.filePath, ((DraftBoxEntity) drafts.getAdapter().getItem(0)).filePath);

        // The play icon opens the video in a player.
        row(videos, 1).findViewById(R.id.iv_state_icon).performClick();
        // getNextStartedActivity pops the oldest unread Intent, so each click's Intent is read
        // before the next click.
        Intent play = shadowOf(studio).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("file://" + older.getPath(), play.getDataString());
        assertEquals("video/*", play.getType());

        // Share hands the file to the share screen.
        row(videos, 0).findViewById(R.id.rl_share).performClick();
        Intent share = shadowOf(studio).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(newer.getPath(), share.getStringExtra("path"));
        // Video rows pass exporttype "3"; draft rows pass "4".
        assertEquals("3", share.getStringExtra("exporttype"));
    }

    @Test
    public void aVideosThumbnailOpensItInAPlayer() throws Exception {
        openStudio();
        final ListView videos = videoList();
        waitFor(() -> rows(videos) == 2);
        // The thumbnail starts the same view Intent as the play icon.
        row(videos, 1).findViewById(R.id.iv_thumb).performClick();
        Intent play = shadowOf(studio).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("file://" + older.getPath(), play.getDataString());
    }

    @Test
    public void renameChangesTheRowAndTheFileName() throws Exception {
        openStudio();
        final ListView videos = videoList();
        waitFor(() -> rows(videos) == 2);
        // Row 1 is trip.mp4; item 2 of its menu renames it.
        pickMore(videos, 1, adapterOf(videos), 2);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dialog_edit)).setText("holiday");
        input.findViewById(R.id.bt_dialog_ok).performClick();
        idle();

        // The new name keeps the old extension and folder.
        File renamed = new File(older.getParentFile(), "holiday.mp4");
        assertTrue(renamed.exists());
        assertFalse(older.exists());
        assertEquals("holiday", ((TextView) row(videos, 1).findViewById(R.id.tv_title)).getText().toString());
        // The renamed record stays at position 1, so rename updates it in place rather than adding
        // a record.
        VideoItem stored = storedVideos().get(1);
        assertEquals(renamed.getPath(), stored.filePath);
        assertEquals("holiday", stored.videoName);
    }

    @Test
    public void deleteRemovesTheFileAndTheRow() throws Exception {
        openStudio();
        final ListView videos = videoList();
        waitFor(() -> rows(videos) == 2);
        // Item 1 deletes; row 0 is party.mp4, the newer export.
        pickMore(videos, 0, adapterOf(videos), 1);
        confirm();

        assertFalse(newer.exists());
        assertTrue(older.exists());
        // The row count is checked without waiting, so the row is gone once the confirm's posted
        // work has run.
        assertEquals(1, rows(videos));
        List<VideoItem> stored = storedVideos();
        assertEquals(1, stored.size());
        assertEquals(older.getPath(), stored.get(0).filePath);
    }

    @Test
    public void batchDeleteRemovesTheChosenVideos() throws Exception {
        // beach.mp4 is recorded last and so lists first: beach, party, trip.
        File third = video(older.getParentFile(), "beach.mp4");
        app.saveExportedVideo(third.getPath(), false, 0);
        openStudio();
        final ListView videos = videoList();
        waitFor(() -> rows(videos) == 3);

        // A long press starts the choice with its row; a tap adds another.
        View first = row(videos, 0);
        // Calls the list's long-press listener with row 0, as a long press would.
        videos.getOnItemLongClickListener().onItemLongClick(videos, first, 0, 0);
        idle();
        View last = row(videos, 2);
        // Row 2 is trip.mp4, so the choice is now beach and trip, leaving party.
        videos.performItemClick(last, 2, 0);
        // The screen turns to its batch mode and offers the delete action.
        final Toolbar toolbar = (Toolbar) studio.findViewById(R.id.toolbar);
        final String batchTitle = studio.getString(R.string.mystudio_batch_delete);
        // The toolbar title turning to the batch delete text shows batch mode took effect; it is
        // polled because it may arrive later.
        waitFor(() -> batchTitle.contentEquals(toolbar.getTitle()));
        // The screen's delete action reaches the list through the app's message bus.
        shadowOf(studio).clickMenuItem(R.id.action_batch_delte);
        // The confirmation shows only after that message is handled, so it is polled for.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        confirm();

        assertFalse(third.exists());
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(1, rows(videos));
        List<VideoItem> stored = storedVideos();
        assertEquals(1, stored.size());
        assertEquals(newer.getPath(), stored.get(0).filePath);
    }

    @Test
    public void theDraftExportsAndOpensInTheEditorWithItsProject() throws Exception {
        // The share screen, back from a draft's project, opens the studio on its drafts tab.
        openStudio(new Intent(app, MyStudioActivity.class).putExtra("REQUEST_CODE", 1));
        // Page 1 is the drafts tab, and its radio button must be checked to match.
        assertEquals(1, ((ViewPager) studio.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(((RadioButton) studio.findViewById(R.id.studio_nav_draft)).isChecked());
        final ListView drafts = draftList();
        waitFor(() -> rows(drafts) == 1);

        row(drafts, 0).findViewById(R.id.rl_share).performClick();
        // The draft's project travels as a serializable extra with exporttype "4".
        Intent export = shadowOf(studio).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), export.getComponent().getClassName());
        assertEquals("4", export.getStringExtra("exporttype"));
        MediaDatabase exported = (MediaDatabase) export.getSerializableExtra("serializableImgData");
        // The project's first clip is the picture the draft shows.
        assertEquals(draft.showPicPath, exported.getClip(0).path);

        row(drafts, 0).findViewById(R.id.iv_state_icon).performClick();
        Intent editor = shadowOf(studio).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        DraftBoxEntity opened = (DraftBoxEntity) editor.getSerializableExtra("draftboxentity");
        assertEquals(draft.filePath, opened.filePath);
        assertEquals(draft.showPicPath, opened.getMediaDatabase().getClip(0).path);
        // The project handed to the editor is marked as a draft.
        assertTrue(opened.getMediaDatabase().isDraft);
        // Opening a draft in the editor also finishes the studio.
        assertTrue(studio.isFinishing());
    }

    @Test
    public void copyingTheDraftListsTwoDrafts() throws Exception {
        openStudio();
        studio.findViewById(R.id.studio_nav_draft).performClick();
        final ListView drafts = draftList();
        waitFor(() -> rows(drafts) == 1);

        // For drafts the popup is held by the fragment, not the adapter; item 1 copies.
        pickMore(drafts, 0, fragment(ShotsFragment.class), 1);

        // The copy appears without a wait, ahead of the original.
        assertEquals(2, rows(drafts));
        DraftBoxEntity copy = (DraftBoxEntity) drafts.getAdapter().getItem(0);
        // The copy's name is the original's with "(1)" appended, e.g. "abc" becomes "abc(1)".
        assertEquals(draft.drafName + "(1)", copy.drafName);
        List<DraftBoxEntity> stored = app.getDraftBoxManager().getDrafts(0, 10);
        assertEquals(2, stored.size());
        DraftBoxEntity loaded = app.getDraftBoxManager().loadDraft(copy.filePath);
        assertEquals(draft.showPicPath, loaded.getMediaDatabase().getClip(0).path);
        // The copy is saved under its own file while holding the same project.
        assertFalse(copy.filePath.equals(draft.filePath));
    }

    @Test
    public void deletingTheDraftRemovesItsRowAndItsFile() throws Exception {
        openStudio();
        studio.findViewById(R.id.studio_nav_draft).performClick();
        final ListView drafts = draftList();
        waitFor(() -> rows(drafts) == 1);

        // Item 2 of a draft's menu deletes it.
        pickMore(drafts, 0, fragment(ShotsFragment.class), 2);
        confirm();

        assertEquals(0, rows(drafts));
        // The row goes at once, but the stored count is polled because the removal finishes later.
        waitFor(() -> app.getDraftBoxManager().getDraftCount() == 0);
        assertFalse(new File(draft.filePath).exists());
    }

    @Test
    public void sharePickerHandsBackTheChosenVideo() throws Exception {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
        // The manifest must route a video GET_CONTENT request to the picker.
        assertEquals(SelectVideoByShareActivity.class.getName(),
                app.getPackageManager().resolveActivity(pick, 0).activityInfo.name);
        // setClass pins the component while the action and type stay.
        pick.setClass(app, SelectVideoByShareActivity.class);
        SelectVideoByShareActivity picker = Robolectric.buildActivity(SelectVideoByShareActivity.class, pick).setup().get();
        idle();
        ListView list = (ListView) picker.findViewById(R.id.export_listview);
        // The picker lists both exports; its count is compared directly, with no footer
        // subtracted.
        assertEquals(2, list.getAdapter().getCount());

        // Row 1 is trip.mp4, the older export.
        row(list, 1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The chosen file comes back as a file uri in the result data.
        assertEquals("file://" + older.getPath(), shadowOf(picker).getResultIntent().getDataString());
        assertTrue(picker.isFinishing());
    }
}
