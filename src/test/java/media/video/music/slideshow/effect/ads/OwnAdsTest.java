/*
 * Runs a local HTTP server that answers the app-info request and points ConfigServer at it through
 * a system property. It then launches the home activity so that the app fetches its own ads, and
 * polls the main looper until the application's share list fills. Finally it checks the home list
 * and the share result adapter built from the same application. The property is cleared and the
 * server stopped in finally, so later tests in the same JVM see neither.
 */
package media.video.music.slideshow.effect.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.dradelor.videoeditor.database.ConfigServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.MainActivity;
import media.video.music.slideshow.effect.adapter.ShareResultAdapter;
import media.video.music.slideshow.effect.bean.AdAppInfo;

@RunWith(RobolectricTestRunner.class)
public class OwnAdsTest {

    /** The home screen asks the server for the app's own ads once; the share result page lists them. */
    @Test
    public void homeScreenLoadsTheOwnAdsThatTheShareResultPageLists() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // property is set.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/shuffleClient/getAppInfo.htm", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // retCode 1 with one home entry and one share entry; the length passed to
                // sendResponseHeaders must equal the bytes written.
                byte[] body = ("{\"retCode\":1,\"homeAppList\":[{\"package_name\":\"com.example.home\"}],"
                        + "\"shareAppList\":[{\"package_name\":\"com.example.share\",\"app_name\":\"Share app\"}]}")
                        .getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        System.setProperty(ConfigServer.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // The flag is static, so it is reset here to let ad setup run in this test even if an
            // earlier test in the same JVM set it.
            AdsInitUtil.is_ads_init = false;
            Robolectric.buildActivity(MainActivity.class).setup();
            VideoEditorApplication app = VideoEditorApplication.getInstance();
            // The response arrives asynchronously, so this waits at most 200 × 25 ms, about 5 s,
            // idling the main looper each round so results posted to it are handled; if the list
            // never fills, the assertions below fail.
            for (int i = 0; i < 200 && app.shareAdList.isEmpty(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("com.example.home", app.homeAdApps.get(0).getPackage_name());
            ShareResultAdapter adapter = new ShareResultAdapter(app, null);
            // A count of 2 for one share app: the server's single app sits at position 1, after
            // one other entry at position 0.
            assertEquals(2, adapter.getCount());
            assertEquals("Share app", ((AdAppInfo) adapter.getItem(1)).getApp_name());
        } finally {
            System.clearProperty(ConfigServer.SERVER_PROPERTY);
            server.stop(0);
        }
    }
}
