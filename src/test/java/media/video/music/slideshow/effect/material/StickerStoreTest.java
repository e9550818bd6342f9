/*
 * Robolectric tests run the store's sticker page, MaterialStickerFragment3 in a bare
 * FragmentActivity, against the local server from MaterialServerRule. openStickerPage shows the
 * page, waits for its list and stores the host in hostActivity. openDetail needs that field to
 * catch the activity Intent that a card tap records, and builds the detail activity from that
 * Intent, so it must come after openStickerPage. A download runs when runStartedService gives the
 * queued Intent to FileDownloaderService. waitForState then polls the StorageChecker record until
 * its state matches.
 */
package media.video.music.slideshow.effect.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import media.video.music.slideshow.effect.materialdownload.MaterialServerRule;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.MaterialStickerDetailActivity;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.manager.StorageChecker;
import media.video.music.slideshow.effect.materialdownload.FileDownloaderService;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperHeaderGridview;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The store's sticker page (page 5 of the store, hosted here by a plain activity until the store's
 * pager builds) against the material server stand-in: it lists the server's stickers, a card opens
 * the sticker's detail page, whose download button fetches, unpacks and records the sticker; a Pro
 * sticker is refused to a user without Pro; with the server stopped the page shows the network
 * message.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerStoreTest {

    /**
     * A new rule for each test; its server is stopped in the failure tests, and its app holds the
     * queued service Intents.
     */
    @Rule
    public MaterialServerRule online = new MaterialServerRule();

    @Test
    public void aListedStickerOpensItsPageAndDownloadsUnpackedAndRecorded() throws Exception {
        // The helper fails unless the served list yields exactly 2 rows.
        ListAdapter list = openStickerPage(2);
        Material square = (Material) list.getItem(0);
        assertEquals("Square", square.getMaterial_name());
        // The expected icon address begins with the running server's own URL.
        assertEquals(online.server.getUrl() + "/res/sticker/1_Shapes/301_Square/icon.png", square.getMaterial_icon());

        MaterialStickerDetailActivity detail = openDetail(list, 0);
        detail.findViewById(R.id.btn_download_material_item).performClick();
        // Idling after the click runs whatever it posted to the main looper before the queued
        // service Intent is taken.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        // Waits until the stored record for material 301 reports state 3 before the files and
        // records are checked.
        waitForState(301, 3);

        // The unpacked files are expected in a folder named from the id plus "material" under the
        // material directory.
        File folder = new File(StoragePaths.getMaterialDir(), "301material");
        assertTrue(new File(folder, "square.png").isFile());
        // Exactly one type-1 material, id 301, is recorded, so the download was recorded once.
        List<Material> stickers = new StorageChecker(online.app).getMaterialsByType(1);
        assertEquals(1, stickers.size());
        assertEquals(301, stickers.get(0).getId());
        // The page shows the sticker as downloaded: the download button goes away.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_download_material_item).getVisibility());
    }

    @Test
    public void aProStickerIsRefusedWithoutPro() throws Exception {
        ListAdapter list = openStickerPage(2);
        Material star = (Material) list.getItem(1);
        assertEquals("Star", star.getMaterial_name());
        assertEquals(1, star.getIs_pro());

        MaterialStickerDetailActivity detail = openDetail(list, 1);
        // The dialog shown before the click is kept so the check below can tell a new dialog from
        // an earlier one.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.btn_download_material_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The unlock dialog shows instead, and no download starts.
        android.app.Dialog unlock = ShadowDialog.getLatestDialog();
        assertNotNull(unlock);
        assertTrue(unlock != before);
        assertTrue(unlock.isShowing());
        // None of the three traces of a download appear: no queued service Intent, no "302" entry
        // in the application's task list, no site record for 302.
        assertNull(shadowOf(online.app).getNextStartedService());
        assertNull(VideoEditorApplication.getInstance().getTaskList().get("302"));
        assertNull(new StorageChecker(online.app).getSiteInfo(302));
    }

    @Test
    public void withTheServerStoppedThePageShowsTheNetworkMessage() throws Exception {
        // Stopped before the page is built, so the very first list request fails.
        online.server.stop();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        MaterialStickerFragment3 page = new MaterialStickerFragment3(host.get(), 0, false, 0);
        showPage(host.get(), page);
        // Waits for any toast, up to 100 tries of 50 ms.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        assertEquals(online.app.getString(R.string.network_bad),
                ((TextView) toast.getView().findViewById(R.id.tv_toast_content)).getText().toString());
        // Besides the toast, the page shows its no-data panel.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.rl_nodata_material).getVisibility());
    }

    @Test
    public void aFailedLoadMoreEndsTheFooterSpinnerAndTheNextScrollAsksAgain() throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        MaterialStickerFragment3 page = new MaterialStickerFragment3(host.get(), 0, false, 0);
        showPage(host.get(), page);
        SuperHeaderGridview grid = (SuperHeaderGridview) page.getView().findViewById(R.id.lv_emoji_list_material);
        // Polls by hand rather than through openStickerPage, because this test needs the page
        // itself to call onLoadMore.
        for (int i = 0; i < 100 && (grid.getList().getAdapter() == null || grid.getList().getAdapter().getCount() < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server is stopped only after the first page has loaded, so only the page-2 request
        // fails.
        online.server.stop();
        // A full first page of 50 scrolled to its end asks for page 2, which the server does not answer.
        page.onLoadMore(50, 1, 49);
        // Read after the onLoadMore call, while the spinner is expected to be showing.
        View spinner = grid.getChildAt(1);
        for (int i = 0; i < 100 && spinner.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, spinner.getVisibility());
        // A second call with the same arguments must show the spinner again, so the failure must
        // leave a new request possible.
        page.onLoadMore(50, 1, 49);
        assertEquals(View.VISIBLE, spinner.getVisibility());
    }

    /** The sticker page, shown and visible, once its list holds the expected count. */
    private ListAdapter openStickerPage(int count) throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        MaterialStickerFragment3 page = new MaterialStickerFragment3(host.get(), 0, false, 0);
        showPage(host.get(), page);
        SuperHeaderGridview grid = (SuperHeaderGridview) page.getView().findViewById(R.id.lv_emoji_list_material);
        // Up to 100 tries of 50 ms, until the adapter exists and holds count rows.
        for (int i = 0; i < 100 && (grid.getList().getAdapter() == null || grid.getList().getAdapter().getCount() < count); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, grid.getList().getAdapter().getCount());
        // Stored for openDetail, which reads the started activity from this host.
        hostActivity = host.get();
        return grid.getList().getAdapter();
    }

    /**
     * Null until openStickerPage sets it; openDetail does not work before that.
     */
    private FragmentActivity hostActivity;

    /**
     * Adds the page synchronously, marks it visible as a pager would, then drains what that posted
     * to the main looper.
     */
    private static void showPage(FragmentActivity host, MaterialStickerFragment3 page) {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.setUserVisibleHint(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the card of a row and opens the detail page that the tap asks for. */
    private MaterialStickerDetailActivity openDetail(ListAdapter list, int row) {
        View cell = list.getView(row, null, new FrameLayout(hostActivity));
        cell.findViewById(R.id.fl_material_material_item).performClick();
        // Takes the next activity Intent recorded for the host, which must name the detail
        // activity.
        Intent intent = shadowOf(hostActivity).getNextStartedActivity();
        assertEquals(MaterialStickerDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail activity is built and set up from the captured Intent, so it gets whatever
        // extras the card tap put in it.
        return Robolectric.buildActivity(MaterialStickerDetailActivity.class, intent).setup().get();
    }

    /** Hands the Intent that the download started to the service, as the system would. */
    private void runStartedService() {
        Intent intent = shadowOf(online.app).getNextStartedService();
        assertNotNull(intent);
        // No flags and start id 1, as the system would pass for a first start.
        Robolectric.buildService(FileDownloaderService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Polls every 100 ms, up to 100 times (about 10 s), with a new StorageChecker each time. On a
     * match it drains the looper once more so UI updates posted with the final state run before
     * the caller asserts. If no try matches, it throws an AssertionError naming the id and the
     * state.
     */
    private void waitForState(int materialId, int state) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            SiteInfoBean recorded = new StorageChecker(online.app).getSiteInfo(materialId);
            if (recorded != null && recorded.state == state) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("download of " + materialId + " did not reach state " + state);
    }
}
