/*
 * Prepares and removes the per-test setting that the download code checks. It starts a
 * MaterialServer that serves stubs/materials and publishes its URL through
 * ConfigServer.SERVER_PROPERTY. It then fakes mounted storage with free space and an active Wi-Fi
 * connection. after() clears the property before stopping the server, so later code does not reach
 * a closed port.
 */
package media.video.music.slideshow.effect.materialdownload;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

import materialserver.MaterialServer;
import org.dradelor.videoeditor.database.ConfigServer;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * For each test: the material server stand-in on a free loopback port with the app pointed at it,
 * storage mounted with room, and the phone on Wi-Fi (with the names a device gives its network).
 */
public class MaterialServerRule extends ExternalResource {

    public MaterialServer server;
    public Application app;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the server take any free port; getUrl() then reports the one it chose.
        server = new MaterialServer(new File("stubs/materials"), 0);
        server.start();
        System.setProperty(ConfigServer.SERVER_PROPERTY, server.getUrl());
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both the external and the data directory get 1000 blocks, all free and available, so any
        // free-space check on either one passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance leaves the type name unset, so mTypeName is written by reflection to "WIFI"
        // for code that compares the network's name.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    @Override
    protected void after() {
        System.clearProperty(ConfigServer.SERVER_PROPERTY);
        server.stop();
    }
}
