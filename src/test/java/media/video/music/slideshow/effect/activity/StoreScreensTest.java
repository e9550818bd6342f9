/*
 * Robolectric tests that drive the store's screens against the server that MaterialServerRule
 * runs, and against one private HttpServer. Each test builds an activity with Robolectric, finds
 * its list or grid, and waits for the adapter to fill. The wait helpers sleep and then drain the
 * main looper, so that replies from background threads reach the views. A download follows one
 * path: a click starts a service Intent, runStartedService hands it to FileDownloaderService, and
 * waitForState polls until both the StorageChecker record and the application's material state map
 * show the state. Tests share static state: MaterialVersionChecker.themeVersion, the application's
 * state map, the server system property and Robolectric's toast and media player registries.
 */
package media.video.music.slideshow.effect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import media.video.music.slideshow.effect.materialdownload.MaterialServerRule;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.control.MaterialVersionChecker;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.manager.StorageChecker;
import media.video.music.slideshow.effect.material.MaterialMusicCategoryFragment;
import media.video.music.slideshow.effect.material.MaterialThemeFragment;
import media.video.music.slideshow.effect.material.MaterialThemeFragment2;
import media.video.music.slideshow.effect.materialdownload.FileDownloaderService;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperAbsListview;

import org.dradelor.videoeditor.database.ConfigServer;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The store's screens that wait for the engine cycle (MaterialActivity, MaterialCategoryActivity,
 * MaterialMusicActivity reach EditorActivity), against the material server stand-in: the home
 * lists its categories and opens one; the music page lists the server's music and a download puts
 * its file in the material folder and marks it downloaded; a theme downloads and "use now" carries
 * its id on to the picker; with the server stopped, the music categories show the network message.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest {


    /**
     * Supplies online.app as the context for Intents and online.server. The server's URL builds
     * the expected preview address, and stopping it makes every later request in that test fail.
     */
    @Rule
    public MaterialServerRule online = new MaterialServerRule();

    @Test
    public void theHomeListsItsCategoriesAndOpensOne() {
        // setup() runs the activity through create, start and resume. The categories are checked
        // with no wait, so the home fills its adapter during setup.
        MaterialActivity home = Robolectric.buildActivity(MaterialActivity.class).setup().get();
        SuperAbsListview<?> list = (SuperAbsListview<?>) home.findViewById(R.id.superlistview);
        ListAdapter adapter = list.getList().getAdapter();
        // These are the expected row labels in order. Row 0 is the literal "tips" and the rest
        // come from string resources, so reordering the home's rows breaks the loop below.
        String[] names = {"tips", home.getString(R.string.material_category_theme), home.getString(R.string.toolbox_music),
                home.getString(R.string.editor_fx), home.getString(R.string.config_text_toolbox_effect),
                home.getString(R.string.config_text_toolbox_gip), home.getString(R.string.material_category_sticker),
                home.getString(R.string.material_category_audio), home.getString(R.string.material_category_font)};
        assertEquals(names.length, adapter.getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], adapter.getItem(i));
        }

        // Position 2 is the music row, after "tips" at 0 and themes at 1. The started Intent
        // carries categoryIndex 1, the position minus the tips row. performItemClick accepts a
        // null view here.
        list.getList().performItemClick(null, 2, 2);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MaterialCategoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("categoryIndex", -1));
        assertEquals(home.getString(R.string.toolbox_music), opened.getStringExtra("categoryTitle"));
    }

    @Test
    public void aKindWithMoreOnTheServerIsMarkedNewUntilItsCategoryIsOpened() throws Exception {
        // The server holds a theme, and this phone has seen none.
        MaterialVersionChecker.themeVersion = 0;
        // The loop waits up to about 5 s (100 × 50 ms) for themeVersion to leave 0 after
        // StartTest.launch(). If it never changes, the marker check below fails.
        StartTest.launch();
        for (int i = 0; i < 100 && MaterialVersionChecker.themeVersion == 0; i++) {
            Thread.sleep(50);
        }
        MaterialActivity home = Robolectric.buildActivity(MaterialActivity.class).setup().get();
        SuperAbsListview<?> list = (SuperAbsListview<?>) home.findViewById(R.id.superlistview);
        // Asking the adapter for position 1 with a null convertView and a throwaway parent renders
        // a fresh row. Its marker therefore shows the current state, not a recycled view.
        View themes = list.getList().getAdapter().getView(1, null, new FrameLayout(home));
        assertEquals(View.VISIBLE, themes.findViewById(R.id.master_marker).getVisibility());

        // The same row is rendered again after the click. Opening the category is the only step
        // between the two checks, so the click alone must clear the marker.
        list.getList().performItemClick(null, 1, 1);
        themes = list.getList().getAdapter().getView(1, null, new FrameLayout(home));
        assertEquals(View.GONE, themes.findViewById(R.id.master_marker).getVisibility());
    }

    @Test
    public void theMusicPageListsTheServersMusicAndDownloadsOne() throws Exception {
        // These extras are the ones the music category page sends. categoryTitle is only a label,
        // and the list still loads category_type 1 from the server.
        Intent intent = new Intent(online.app, MaterialMusicActivity.class);
        intent.putExtra("category_type", 1);
        intent.putExtra("material_music_tag_from", "materialMusicCategory");
        intent.putExtra("categoryTitle", "Calm");
        MaterialMusicActivity page = Robolectric.buildActivity(MaterialMusicActivity.class, intent).setup().get();
        SuperAbsListview<?> list = (SuperAbsListview<?>) page.findViewById(R.id.lv_music_list_material);
        // The music list loads off the main thread, so the test polls until one item is listed
        // before reading it.
        waitForCount(list, 1);
        Material tune = (Material) list.getList().getAdapter().getItem(0);
        assertEquals("Sine Tune", tune.getMaterial_name());

        View row = list.getList().getAdapter().getView(0, null, new FrameLayout(page));
        // The download click only starts a service Intent. runStartedService runs the service, and
        // waitForState blocks until material 201 reaches state 3 in both places it is recorded.
        row.findViewById(R.id.btn_download_material_item).performClick();
        runStartedService();
        waitForState(201, 3);

        // The file lands in a folder named by the material id plus "material", here
        // 201material/tune.mp3. The state map is keyed by the id as a string, "201".
        assertTrue(new File(new File(StoragePaths.getMaterialStoragePath(), "201material"), "tune.mp3").isFile());
        assertEquals(1, new StorageChecker(online.app).getMaterialsByType(7).size());
        assertEquals(Integer.valueOf(3), VideoEditorApplication.getInstance().getMaterialStateMap().get("201"));
    }

    @Test
    public void aTrackPreviewsFromTheServerAndOnceDownloadedIsHandedBackAsTheProjectsSound() throws Exception {
        // Collects every DataSource that Robolectric's player is asked about. MediaInfo(2000, 0)
        // reports a 2 s track with no preparation delay.
        final List<DataSource> played = new ArrayList<DataSource>();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                played.add(source);
                return new ShadowMediaPlayer.MediaInfo(2000, 0);
            }
        });
        Intent intent = new Intent(online.app, MaterialMusicActivity.class);
        intent.putExtra("category_type", 1);
        intent.putExtra("material_music_tag_from", "materialMusicCategory");
        intent.putExtra("is_show_add_icon", 1);
        MaterialMusicActivity page = Robolectric.buildActivity(MaterialMusicActivity.class, intent).setup().get();
        SuperAbsListview<?> list = (SuperAbsListview<?>) page.findViewById(R.id.lv_music_list_material);
        waitForCount(list, 1);
        // Tapping row 0 previews the track. The expected address is the server URL plus the path
        // for category 1 "Calm" and material 201 "Sine Tune". Only the last recorded source is
        // compared, since earlier prepares may also be recorded.
        list.getList().performItemClick(null, 0, 0);
        assertEquals(DataSource.toDataSource(online.server.getUrl() + "/res/music/1_Calm/201_Sine_Tune/tune.mp3"), played.get(played.size() - 1));
        // The preview dialog is closed before the download so that later clicks go to the list
        // rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_close).performClick();

        list.getList().getAdapter().getView(0, null, new FrameLayout(page)).findViewById(R.id.btn_download_material_item).performClick();
        runStartedService();
        waitForState(201, 3);
        // Once the track is downloaded, its state icon opens a confirm dialog. findInWindows
        // searches the open windows for its OK button.
        list.getList().getAdapter().getView(0, null, new FrameLayout(page)).findViewById(R.id.iv_download_state_material_item).performClick();
        AudioScreensTest.findInWindows(page, R.id.bt_dialog_ok).performClick();

        assertTrue(page.isFinishing());
        assertEquals(1, shadowOf(page).getResultCode());
        SoundEntity sound = (SoundEntity) shadowOf(page).getResultIntent().getSerializableExtra("item");
        // Both sides pass through File.getPath(), so the sound's path is compared in the same
        // normalised form as the expected file.
        assertEquals(new File(new File(StoragePaths.getMaterialStoragePath(), "201material"), "tune.mp3").getPath(), new File(sound.path).getPath());
    }

    @Test
    public void aThemeDownloadsAndUseNowCarriesItsIdOn() throws Exception {
        Intent intent = new Intent(online.app, MaterialCategoryActivity.class);
        intent.putExtra("categoryIndex", 0);
        intent.putExtra("categoryTitle", "Themes");
        MaterialCategoryActivity store = Robolectric.buildActivity(MaterialCategoryActivity.class, intent).setup().get();
        // The loop keeps the last MaterialThemeFragment2 among the activity's fragments.
        // assertNotNull fails if categoryIndex 0 hosts none.
        MaterialThemeFragment2 page = null;
        for (Fragment f : store.getSupportFragmentManager().getFragments()) {
            if (f instanceof MaterialThemeFragment2) {
                page = (MaterialThemeFragment2) f;
            }
        }
        assertNotNull(page);
        SuperAbsListview<?> grid = (SuperAbsListview<?>) page.getView().findViewById(R.id.lv_theme_list_material);
        waitForCount(grid, 1);
        ListAdapter themes = grid.getList().getAdapter();
        assertEquals(401, ((Material) themes.getItem(0)).getId());

        View cell = themes.getView(0, null, new FrameLayout(store));
        cell.findViewById(R.id.btn_download_material_item).performClick();
        // Drains what the download click posted to the main looper before the started service is
        // looked for.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        waitForState(401, 3);
        // A theme unpacks into a directory, 401material, under getThemeDir(), not into a single
        // file.
        assertTrue(new File(StoragePaths.getThemeDir(), "401material").isDirectory());

        cell = themes.getView(0, null, new FrameLayout(store));
        // The icon of a downloaded theme starts EditorChooseActivityTab with the theme's id in
        // apply_new_theme_id.
        cell.findViewById(R.id.iv_download_state_material_item).performClick();
        Intent next = shadowOf(store).getNextStartedActivity();
        assertEquals(EditorChooseActivityTab.class.getName(), next.getComponent().getClassName());
        assertEquals(401, next.getIntExtra("apply_new_theme_id", 0));
    }

    @Test
    public void withTheServerStoppedTheMusicCategoriesShowTheNetworkMessage() throws Exception {
        // The server is stopped before the activity is built, so the first category request fails.
        // The loop sleeps and idles for up to about 5 s until a toast is shown.
        online.server.stop();
        Intent intent = new Intent(online.app, MaterialCategoryActivity.class);
        intent.putExtra("categoryIndex", 1);
        MaterialCategoryActivity store = Robolectric.buildActivity(MaterialCategoryActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        // The toast uses a custom view, so its text is read from tv_toast_content and not from the
        // Toast itself.
        assertEquals(online.app.getString(R.string.network_bad),
                ((TextView) toast.getView().findViewById(R.id.tv_toast_content)).getText().toString());
        MaterialMusicCategoryFragment page = null;
        for (Fragment f : store.getSupportFragmentManager().getFragments()) {
            if (f instanceof MaterialMusicCategoryFragment) {
                page = (MaterialMusicCategoryFragment) f;
            }
        }
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.rl_nodata_material).getVisibility());
    }

    @Test
    public void aFailedLoadMoreOfTextStylesEndsTheFooterSpinnerAndTheNextScrollAsksAgain() throws Exception {
        Intent intent = new Intent(online.app, MaterialCategoryActivity.class);
        intent.putExtra("categoryIndex", 3);
        MaterialCategoryActivity store = Robolectric.buildActivity(MaterialCategoryActivity.class, intent).setup().get();
        MaterialThemeFragment page = textStylePage(store);
        SuperAbsListview<?> grid = (SuperAbsListview<?>) page.getView().findViewById(R.id.lv_theme_list_material);
        waitForCount(grid, 1);
        // The server is stopped only after the first page has loaded, so only the load-more
        // request fails.
        online.server.stop();
        // A full first page of 50 scrolled to its end asks for page 2, which the server does not answer.
        page.onLoadMore(50, 1, 49);
        // Child 1 of the grid view is the footer spinner. The loop waits up to about 5 s for the
        // failed request to hide it.
        View spinner = grid.getChildAt(1);
        for (int i = 0; i < 100 && spinner.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, spinner.getVisibility());
        // The spinner shows again on a second call, so the failure must have cleared the loading
        // state and let a new request go out.
        page.onLoadMore(50, 1, 49);
        assertEquals(View.VISIBLE, spinner.getVisibility());
    }

    @Test
    public void afterARotationADownloadedTextStyleTappedInTheStoreIsStillHandedBackToTheEditor() throws Exception {
        // Seeding key "1" with state 3 makes material 1 count as downloaded, so tapping its icon
        // hands it back and starts no download.
        VideoEditorApplication.getInstance().getMaterialStateMap().put("1", 3);
        Intent intent = new Intent(online.app, MaterialCategoryActivity.class);
        intent.putExtra("categoryIndex", 3);
        intent.putExtra("category_type", 1);
        ActivityController<MaterialCategoryActivity> controller = Robolectric.buildActivity(MaterialCategoryActivity.class, intent).setup();
        // recreate() destroys the activity and builds a new one, as a rotation does.
        // controller.get() afterwards returns the new instance, and the fragment lookup uses it.
        controller.recreate();
        MaterialCategoryActivity store = controller.get();
        MaterialThemeFragment page = textStylePage(store);
        SuperAbsListview<?> grid = (SuperAbsListview<?>) page.getView().findViewById(R.id.lv_theme_list_material);
        waitForCount(grid, 1);
        grid.getList().getAdapter().getView(0, null, new FrameLayout(store)).findViewById(R.id.iv_download_state_material_item).performClick();
        // Result code 11 and apply_new_material_id 1 are what the rebuilt store must still return
        // for a tap on a downloaded style.
        assertEquals(11, shadowOf(store).getResultCode());
        assertEquals(1, shadowOf(store).getResultIntent().getIntExtra("apply_new_material_id", 0));
    }

    @Test
    public void leavingTheMusicCategoriesBeforeTheServerAnswersDoesNotCrash() throws Exception {
        // The latch keeps the handler from answering until the test has destroyed the activity.
        // The handler gives up waiting after 10 s.
        final CountDownLatch left = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back through getAddress() for the
        // server property.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/musicClient/getMusicTypeList.htm", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    left.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // The reply lists one category with id 1 named "Calm", which waitForCategories
                // expects to see listed.
                byte[] body = "{\"retCode\":1,\"nextStartId\":0,\"musicTypelist\":[{\"id\":1,\"name\":\"Calm\"}]}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        slow.start();
        System.setProperty(ConfigServer.SERVER_PROPERTY, "http://127.0.0.1:" + slow.getAddress().getPort());
        try {
            Intent intent = new Intent(online.app, MaterialCategoryActivity.class);
            intent.putExtra("categoryIndex", 1);
            ActivityController<MaterialCategoryActivity> store = Robolectric.buildActivity(MaterialCategoryActivity.class, intent).setup();
            // The adapter is taken before the activity is destroyed, because no fragment can be
            // looked up afterwards.
            ListAdapter categories = musicCategories(store.get());
            // The user leaves before the server answers; the answer is still listed, off screen.
            store.get().finish();
            store.pause().stop().destroy();
            left.countDown();
            assertEquals(1, waitForCategories(categories));
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            slow.stop(0);
        }
    }

    /** The store's text styles page. */
    private static MaterialThemeFragment textStylePage(MaterialCategoryActivity store) {
        // Returns the first MaterialThemeFragment in the activity's fragment list, or null when
        // there is none.
        for (Fragment f : store.getSupportFragmentManager().getFragments()) {
            if (f instanceof MaterialThemeFragment) {
                return (MaterialThemeFragment) f;
            }
        }
        return null;
    }

    /** The cells of the store's music categories page: the tag header row's, then one a category. */
    private static ListAdapter musicCategories(MaterialCategoryActivity store) {
        // The music category page keeps its cells in gv_material_music_category. Returns null when
        // no MaterialMusicCategoryFragment is attached.
        for (Fragment f : store.getSupportFragmentManager().getFragments()) {
            if (f instanceof MaterialMusicCategoryFragment) {
                return ((SuperAbsListview<?>) f.getView().findViewById(R.id.gv_material_music_category)).getList().getAdapter();
            }
        }
        return null;
    }

    /** Waits for the cells to list categories, and gives their count; the header's cells have no item. */
    private static int waitForCategories(ListAdapter cells) throws InterruptedException {
        // Only non-null items are counted, so header cells never count. The loop stops as soon as
        // any category is listed, or after about 5 s. It then returns 0 and lets the caller's
        // assert fail.
        int listed = 0;
        for (int i = 0; i < 100 && listed == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < cells.getCount(); c++) {
                listed += cells.getItem(c) == null ? 0 : 1;
            }
        }
        return listed;
    }

    private static void waitForCount(SuperAbsListview<?> list, int count) throws InterruptedException {
        // The adapter may still be null before the first load, so it is checked on each pass. The
        // wait lasts up to about 5 s (100 × 50 ms).
        for (int i = 0; i < 100 && (list.getList().getAdapter() == null || list.getList().getAdapter().getCount() < count); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The count must be exact, so a list holding more items than expected also fails. A null
        // adapter after the wait throws here.
        assertEquals(count, list.getList().getAdapter().getCount());
    }

    /** Hands the Intent that the download started to the service, as the system would. */
    static void runStartedService() throws InterruptedException {
        Intent intent = null;
        // Robolectric records startService calls instead of running them. The loop polls up to 100
        // × 20 ms for the recorded Intent.
        for (int i = 0; i < 100 && intent == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull(intent);
        // The service is built with the recorded Intent, and startCommand(0, 1) is called with
        // flags 0 and startId 1, as the system would deliver it.
        Robolectric.buildService(FileDownloaderService.class, intent).create().startCommand(0, 1);
    }

    static void waitForState(int materialId, int state) throws InterruptedException {
        // Polls up to about 10 s (100 × 100 ms). Both the stored record and the state map must
        // show the state before the wait ends.
        for (int i = 0; i < 100; i++) {
            SiteInfoBean recorded = new StorageChecker(RuntimeEnvironment.getApplication()).getSiteInfo(materialId);
            // The download thread records the state, then sets it in the app's state map.
            if (recorded != null && recorded.state == state
                    && Integer.valueOf(state).equals(VideoEditorApplication.getInstance().getMaterialStateMap().get("" + materialId))) {
                // The main looper is idled once more after success, so UI updates posted by the
                // download run before the caller renders rows again.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("download of " + materialId + " did not reach state " + state);
    }
}
