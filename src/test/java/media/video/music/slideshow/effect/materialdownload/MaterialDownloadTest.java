/*
 * Runs the material store's listing and download paths end to end against a local MaterialServer
 * that the rule field starts afresh for each test. The listing test parses the server's JSON with
 * Gson into the category and material entities. The download tests build a SiteInfoBean and either
 * hand it to DownloadUtils or run SiteFileFetch directly, then read the outcome back through
 * StorageChecker. Robolectric only records a started service, so runStartedService must follow
 * prepareDownload for any fetch to happen. The update check answers through a callback, so that
 * test waits on a latch.
 */
package media.video.music.slideshow.effect.materialdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import media.video.music.slideshow.effect.control.AppConfigFetcher;
import media.video.music.slideshow.effect.control.ServerApi;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.gsonentity.MaterialCategory;
import media.video.music.slideshow.effect.gsonentity.MaterialResult;
import media.video.music.slideshow.effect.gsonentity.MaterialSoundsCategoryResult;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.manager.StorageChecker;

import org.dradelor.videoeditor.database.ConfigServer;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The store's material jobs against the material server stand-in on a loopback port: a category
 * and its materials are listed through ServerApi, a material is downloaded through DownloadUtils,
 * FileDownloaderService and SiteFileFetch, unpacked into the material folder and recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialDownloadTest {

    /**
     * before() runs ahead of every test, so the server and app fields, and the system property
     * that points ConfigServer at the server, are ready before any test body reads them.
     */
    @Rule
    public MaterialServerRule online = new MaterialServerRule();

    @Test
    public void soundCategoriesAndTheirMaterialsAreListedFromTheServer() throws Exception {
        // The test treats retCode 1 as success and only then decodes the same text into
        // MaterialSoundsCategoryResult.
        String categories = ServerApi.requestZoneText("/soundClient/getSoundTypeList.htm?", "{\"startId\":0}");
        assertEquals(1, new JSONObject(categories).getInt("retCode"));
        List<MaterialCategory> list = new Gson().fromJson(categories, MaterialSoundsCategoryResult.class).getSoundTypelist();
        assertEquals(1, list.size());
        assertEquals("Alerts", list.get(0).getName());

        // The category id comes from the first reply, so this request only targets the right
        // category if the listing round trip worked.
        String sounds = ServerApi.requestZoneText("/soundClient/getSounds.htm?",
                "{\"typeId\":" + list.get(0).getId() + ",\"startId\":0}");
        MaterialResult result = new Gson().fromJson(sounds, MaterialResult.class);
        assertEquals(2, result.getMateriallist().size());
        Material beep = result.getMateriallist().get(0);
        assertEquals(101, beep.getId());
        assertEquals("Beep", beep.getMaterial_name());
        assertEquals(4, beep.getMaterial_type());
        // The expected resource URL is built from the live server URL because the port changes on
        // every run.
        assertEquals(online.server.getUrl() + "/res/", result.getResource_url());
        assertTrue(beep.getFile_size() > 0);
    }

    @Test
    public void aSoundIsDownloadedUnpackedAndRecorded() throws Exception {
        SiteInfoBean bean = soundBean(101);
        // The test treats answer[1] of "0" as the download being accepted; at this point only the
        // service Intent is queued and nothing is fetched.
        String[] answer = DownloadUtils.prepareDownload(bean, online.app);
        assertEquals("0", answer[1]);

        runStartedService();
        // Polls the stored record until its state is 3, which the test takes as downloaded and
        // recorded.
        waitForState(bean.materialID, 3);

        File folder = new File(StoragePaths.getMaterialDir(), "101material");
        assertTrue(new File(folder, "beep.mp3").isFile());
        // The archive must be gone after unpacking, leaving only the extracted folder.
        assertFalse(new File(StoragePaths.getMaterialDir(), "101material.zip").exists());

        List<Material> sounds = new StorageChecker(online.app).getMaterialsByType(4);
        assertEquals(1, sounds.size());
        assertEquals(101, sounds.get(0).getId());
        // The recorded audio path must point into the unpacked folder, not at the archive.
        assertEquals(new File(folder, "beep.mp3").getPath(), sounds.get(0).getAudioPath());
    }

    @Test
    public void aMaterialTheServerLacksEndsAsAFailedDownload() throws Exception {
        // The server's stubs hold no material 999, so its fetch fails.
        SiteInfoBean bean = soundBean(999);
        final CountDownLatch failed = new CountDownLatch(1);
        bean.listener = new MaterialDownloadListener() {
            @Override
            public void onError(Exception exception, String msg, Object target) {
                failed.countDown();
            }

            @Override
            public void onStart(Object target) {
            }

            @Override
            public void onFinish(Object target) {
            }
        };
        // SiteFileFetch runs on the test thread without DownloadUtils or the service, so only the
        // fetch's own error path is exercised.
        new SiteFileFetch(bean).run();
        assertTrue(failed.await(5, TimeUnit.SECONDS));
        // State 6 is what the failed bean is left in; the next checks show nothing was unpacked or
        // recorded.
        assertEquals(6, bean.state);
        assertFalse(new File(StoragePaths.getMaterialDir(), "999material").exists());
        assertTrue(new StorageChecker(online.app).getMaterialsByType(4).isEmpty());
    }

    @Test
    public void theUpdateCheckReadsTheServersVersion() throws Exception {
        final String[] answer = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        // onFailed also counts down so a failure ends the wait at once; answer[0] then stays null
        // and assertNotNull reports it.
        AppConfigFetcher.requestStartConfig(online.app, new AppConfigFetcher.ResponseCallback() {
            @Override
            public void onSuccess(Object successData) {
                answer[0] = (String) successData;
                done.countDown();
            }

            @Override
            public void onFailed(String errorCode) {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNotNull(answer[0]);
        JSONObject config = new JSONObject(answer[0]);
        assertEquals(1, config.getInt("version_code"));
        // The download URL must come from the same server, which shows the config was read from
        // it.
        assertTrue(config.getString("app_down_url").startsWith(online.server.getUrl()));
    }

    /** The download a store row starts for a sound, as MaterialAudioAdapter builds it. */
    private SiteInfoBean soundBean(int id) {
        // getZoneUrl(false) resolves through the system property the rule set, so this URL reaches
        // the local server.
        String url = ConfigServer.getZoneUrl(false) + "/soundClient/downloadMaterial.htm?"
                + "osType=1&materialId=" + id + "&verCode=0&newVerCode=1";
        // The id string becomes the bean's materialID, which waitForState parses back to an int to
        // look up the record.
        return new SiteInfoBean(0, "", url, StoragePaths.getMaterialDir(), "" + id, 0, "Sound " + id, "", "" + id,
                0, 4, 0, 1, 0.0, "", "", "", 1, "", 0, "[]", 1, 0, "", "", 1, null, null, null, "");
    }

    /** Hands the Intent that DownloadUtils started to the service, as the system would. */
    private void runStartedService() {
        // getNextStartedService gives null when nothing was started, and assertNotNull turns that
        // into a clear failure.
        Intent intent = shadowOf(online.app).getNextStartedService();
        assertNotNull(intent);
        // create() then startCommand(0, 1) stand for onCreate and onStartCommand with flags 0 and
        // start id 1.
        Robolectric.buildService(FileDownloaderService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Tries 100 times at 100 ms, about ten seconds, with a fresh StorageChecker on each pass; a
     * null record just means it is not saved yet.
     */
    private void waitForState(String materialId, int state) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            SiteInfoBean recorded = new StorageChecker(online.app).getSiteInfo(Integer.parseInt(materialId));
            if (recorded != null && recorded.state == state) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("download of " + materialId + " did not reach state " + state);
    }
}
