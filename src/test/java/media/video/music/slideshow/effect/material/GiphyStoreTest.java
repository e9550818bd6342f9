package media.video.music.slideshow.effect.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import java.io.File;

import materialserver.MaterialServer;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.materialdownload.FileDownloaderService;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperHeaderGridview;

import org.dradelor.videoeditor.database.ConfigServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The store's GIF page (page 4, opened from the GIF tool with category type 1; hosted here by a
 * plain activity until the store's pager builds): its search address comes from ConfigServer, so
 * it lists the stand-in's GIFs; a GIF downloads into the app's GIF folder, and tapping it then hands
 * its path back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class GiphyStoreTest {


    private MaterialServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        server = new MaterialServer(new File("stubs/materials"), 0);
        server.start();
        System.setProperty(ConfigServer.SERVER_PROPERTY, server.getUrl());
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    @After
    public void stopServer() {
        System.clearProperty(ConfigServer.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void aListedGifDownloadsAndIsHandedBack() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GiphyFragment page = new GiphyFragment(host, 1, false, new android.os.Handler());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.setUserVisibleHint(true);
        SuperHeaderGridview grid = (SuperHeaderGridview) page.getView().findViewById(R.id.lv_theme_list_material);
        for (int i = 0; i < 100 && (grid.getList().getAdapter() == null || grid.getList().getAdapter().getCount() < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListAdapter list = grid.getList().getAdapter();
        assertEquals(2, list.getCount());

        View cell = list.getView(0, null, new FrameLayout(host));
        cell.findViewById(R.id.btn_download_material_item).performClick();
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        Robolectric.buildService(FileDownloaderService.class, started).create().startCommand(0, 1);
        File gif = new File(StoragePaths.getGiphyDir(), "501.gif");
        for (int i = 0; i < 100 && !(gif.isFile() && gif.length() == new File("stubs/materials/giphy/501_Red_Heart.gif").length()); i++) {
            Thread.sleep(50);
        }
        assertEquals(new File("stubs/materials/giphy/501_Red_Heart.gif").length(), gif.length());

        cell.findViewById(R.id.iv_download_state_material_item).performClick();
        assertTrue(host.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals(gif.getPath(), new File(shadowOf(host).getResultIntent().getStringExtra("gif_path")).getPath());
    }
}
