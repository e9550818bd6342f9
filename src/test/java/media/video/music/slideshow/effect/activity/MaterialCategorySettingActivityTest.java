/*
 * Robolectric tests for the material store and its manage pages. Each test writes download records
 * through StorageChecker on the rule's app, then opens the store, a manage page or the sticker
 * settings page and reads their list adapters. record() writes both a file on disk and a record
 * with state 3. page() flushes the main looper before looking up a fragment. waitForCount() polls,
 * because the lists fill after setup returns. storeStickers() also checks that rows 0 and 1 are
 * ids 301 and 302, so downloadedMark() rows map to fixed ids.
 */
package media.video.music.slideshow.effect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import media.video.music.slideshow.effect.materialdownload.MaterialServerRule;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.manager.StorageChecker;
import media.video.music.slideshow.effect.material.GiphySettingFragment;
import media.video.music.slideshow.effect.material.MaterialMusicFragment;
import media.video.music.slideshow.effect.material.MaterialStickerFragment3;
import media.video.music.slideshow.effect.material.MaterialStickerFragment4;
import media.video.music.slideshow.effect.materialdownload.ServiceUtils;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperAbsListview;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Managing downloaded materials: with two stickers and one music recorded, the manage pages list
 * them; deleting a sticker there removes its record, and the store lists it as downloadable again
 * while the other sticker stays downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialCategorySettingActivityTest {

    /**
     * Every Intent and StorageChecker in these tests is built on this rule's app, so the records
     * written in record() and the activities under test share one application.
     */
    @Rule
    public MaterialServerRule online = new MaterialServerRule();

    /**
     * Set through reflection before each test, so a test does not depend on the value an earlier
     * test left in this static field.
     */
    @Before
    public void freshStart() {
        // A fresh start of the online.app: the store loads the recorded downloads on its first list.
        ReflectionHelpers.setStaticField(ServiceUtils.class, "initState", 0);
    }

    @Test
    public void theManagePagesListTheDownloadsAndADeletedStickerIsDownloadableAgain() throws Exception {
        // Stickers are recorded with type 1 and the music with type 7. For example, id 301 gets a
        // folder "301material" holding an empty "square.png", and a record named
        // "301material.zip".
        record(301, "Square", 1, "square.png");
        record(302, "Star", 1, "star.png");
        record(201, "Sine Tune", 7, "tune.mp3");

        // The store shows both stickers downloaded.
        ListAdapter store = storeStickers();
        // Row 0 is id 301 and row 1 is id 302, as storeStickers checks; a visible download-state
        // icon marks a row as already downloaded.
        assertEquals(View.VISIBLE, downloadedMark(store, 0));
        assertEquals(View.VISIBLE, downloadedMark(store, 1));

        // Category index 1 shows MaterialMusicFragment, and index 5 below shows
        // MaterialStickerFragment4; page() fails with an AssertionError if the expected fragment
        // is absent.
        FragmentActivity music = openManagePage(1);
        ListView musicList = (ListView) page(music, MaterialMusicFragment.class).getView()
                .findViewById(R.id.listview_material_setting);
        waitForCount(musicList, 1);
        assertEquals("Sine Tune", ((Material) musicList.getAdapter().getItem(0)).getMaterial_name());

        FragmentActivity stickers = openManagePage(5);
        SuperAbsListview<?> grid = (SuperAbsListview<?>) page(stickers, MaterialStickerFragment4.class).getView()
                .findViewById(R.id.listview_material_setting);
        AbsListView list = grid.getList();
        waitForCount(list, 2);
        ListAdapter managed = list.getAdapter();
        // The manage page lists Star (302) before Square (301), the reverse of both the recording
        // order and the store's order.
        assertEquals("Star", ((Material) managed.getItem(0)).getMaterial_name());
        assertEquals("Square", ((Material) managed.getItem(1)).getMaterial_name());

        // Builds the cell for row 1, which is Square (id 301), with a throwaway parent; its remove
        // button opens a confirmation dialog rather than deleting at once.
        View cell = managed.getView(1, null, new FrameLayout(stickers));
        cell.findViewById(R.id.btn_remove_emoji_setting_item).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(stickers.getString(R.string.material_store_sticker_remove_confirm),
                ((TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
        // Confirming drops the row from the adapter immediately, from 2 to 1. The stored record
        // disappears later, so the loop below polls up to 100 times at 20 ms, about 2 seconds.
        confirm.findViewById(R.id.bt_dialog_ok).performClick();
        assertEquals(1, managed.getCount());
        for (int i = 0; i < 100 && new StorageChecker(online.app).getSiteInfo(301) != null; i++) {
            Thread.sleep(20);
        }
        assertNull(new StorageChecker(online.app).getSiteInfo(301));
        assertNotNull(new StorageChecker(online.app).getSiteInfo(302));

        // Back in the store, the deleted sticker can be downloaded again; the other stays downloaded.
        store = storeStickers();
        // The store keeps the same row order, so row 0 is still 301 (now not downloaded) and row 1
        // is still 302.
        assertEquals(View.GONE, downloadedMark(store, 0));
        assertEquals(View.VISIBLE, downloadedMark(store, 1));
    }

    @Test
    public void theStickerManagePageListsADownloadAndATapOpensItsDetail() throws Exception {
        record(301, "Square", 1, "square.png");
        // Opened with no extras; the grid is found directly on the activity, not through a
        // fragment lookup.
        EmojiSettingActivity page = Robolectric.buildActivity(EmojiSettingActivity.class).setup().get();
        AbsListView grid = (AbsListView) page.findViewById(R.id.listview_material_setting);
        waitForCount(grid, 1);

        // Clicks position 0 with a null view and id 0; the started Intent carries the Material
        // under the "material" extra, and its id must match the record.
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(MaterialStickerDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(301, ((Material) detail.getSerializableExtra("material")).getId());
    }

    @Test
    public void afterARotationTheGifHistoryOpenedFromTheGifToolStillOffersToAddAGif() throws Exception {
        // A GIF record with state 3 and giphy id 501; unlike record(), no file is written for it.
        SiteInfoBean gif = new SiteInfoBean();
        gif.materialID = "501";
        gif.materialGiphyId = "501";
        gif.state = 3;
        new StorageChecker(online.app).insert(gif);
        Intent intent = new Intent(online.app, MaterialCategorySettingActivity.class);
        // Category index 4 with category_type 1 must show GiphySettingFragment.
        intent.putExtra("categoryIndex", 4);
        intent.putExtra("category_type", 1);
        ActivityController<MaterialCategorySettingActivity> controller =
                Robolectric.buildActivity(MaterialCategorySettingActivity.class, intent).setup();
        // recreate() replaces the activity, so get() afterwards returns the rebuilt instance. Its
        // fragment must still list the record and show the add-GIF operation layout.
        controller.recreate();
        FragmentActivity history = controller.get();
        SuperAbsListview<?> grid = (SuperAbsListview<?>) page(history, GiphySettingFragment.class).getView()
                .findViewById(R.id.listview_material_setting);
        waitForCount(grid.getList(), 1);
        View cell = grid.getList().getAdapter().getView(0, null, new FrameLayout(history));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.layout_giphy_operate).getVisibility());
    }

    /** A finished download of the online.app's server, as the download service records it. */
    private void record(int id, String name, int type, String file) throws Exception {
        File folder = new File(StoragePaths.getMaterialDir(), id + "material");
        // Checking isDirectory first lets an existing folder be reused; if mkdirs fails, the test
        // fails here.
        assertTrue(folder.isDirectory() || folder.mkdirs());
        // Opening and closing the stream at once leaves an empty file with the given name.
        new FileOutputStream(new File(folder, file)).close();
        SiteInfoBean bean = new SiteInfoBean();
        bean.materialID = "" + id;
        bean.materialName = name;
        bean.materialType = type;
        // The record points at the material directory itself, and the file name is the id followed
        // by "material.zip".
        bean.sFilePath = StoragePaths.getMaterialDir();
        bean.sFileName = id + "material.zip";
        bean.state = 3;
        new StorageChecker(online.app).insert(bean);
    }

    private ListAdapter storeStickers() throws InterruptedException {
        Intent intent = new Intent(online.app, MaterialCategoryActivity.class);
        intent.putExtra("categoryIndex", 5);
        intent.putExtra("categoryTitle", "Stickers");
        // Opens the store on category 5 with the title "Stickers" and waits for exactly two rows.
        MaterialCategoryActivity store = Robolectric.buildActivity(MaterialCategoryActivity.class, intent).setup().get();
        SuperAbsListview<?> grid = (SuperAbsListview<?>) page(store, MaterialStickerFragment3.class).getView()
                .findViewById(R.id.lv_emoji_list_material);
        AbsListView list = grid.getList();
        waitForCount(list, 2);
        assertEquals(301, ((Material) list.getAdapter().getItem(0)).getId());
        assertEquals(302, ((Material) list.getAdapter().getItem(1)).getId());
        return list.getAdapter();
    }

    private static int downloadedMark(ListAdapter list, int row) {
        // Passing a null convertView makes the adapter build a new cell, so it reflects the
        // adapter's current data.
        View cell = list.getView(row, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        return cell.findViewById(R.id.iv_download_state_material_item).getVisibility();
    }

    private FragmentActivity openManagePage(int categoryIndex) {
        Intent intent = new Intent(online.app, MaterialCategorySettingActivity.class);
        intent.putExtra("categoryIndex", categoryIndex);
        return Robolectric.buildActivity(MaterialCategorySettingActivity.class, intent).setup().get();
    }

    private static <T extends Fragment> T page(FragmentActivity host, Class<T> type) {
        // Idling the main looper first lets pending fragment transactions run before the fragment
        // list is searched; the first fragment of the requested type is returned.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static void waitForCount(AbsListView list, int count) throws InterruptedException {
        // Polls at most 100 times with a 50 ms sleep, about 5 seconds, idling the main looper each
        // round so posted list updates run. The final check needs the exact count, so extra rows
        // also fail; if no adapter is ever set, getCount throws a NullPointerException.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() < count); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, list.getAdapter().getCount());
    }
}
