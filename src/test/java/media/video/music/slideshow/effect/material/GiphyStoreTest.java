/*
 * Robolectric tests drive the store's GIF page against the local server that the
 * MaterialServerRule field provides. Each test first builds the page with pageListingTwoGifs, then
 * works a list cell, the search box or the load-more hook. Work that the page does off the main
 * thread is awaited by polling loops that sleep and then drain the main looper, so posted
 * callbacks run before each re-check. Each loop stops after a set number of tries and leaves the
 * failure to the assertion that follows. Downloads finish only when the captured service Intent is
 * handed to FileDownloaderService by hand.
 */
package media.video.music.slideshow.effect.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;

import media.video.music.slideshow.effect.materialdownload.MaterialServerRule;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.gsonentity.GiphyList;
import media.video.music.slideshow.effect.materialdownload.FileDownloaderService;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperHeaderGridview;

import org.dradelor.videoeditor.database.ConfigServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The store's GIF page (page 4, opened from the GIF tool with category type 1; hosted here by a
 * plain activity until the store's pager builds): its search address comes from ConfigServer, so
 * it lists the stand-in's GIFs; a GIF downloads into the online.app's GIF folder, and tapping it then hands
 * its path back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class GiphyStoreTest {


    /**
     * JUnit builds a new rule for each test; the tests use its server (to stop it) and its app (to
     * read queued service Intents).
     */
    @Rule
    public MaterialServerRule online = new MaterialServerRule();

    /** Shows the GIF page in a plain host and returns it once its list holds the stand-in's 2 GIFs. */
    private GiphyFragment pageListingTwoGifs() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GiphyFragment page = new GiphyFragment(host, 1, false, new android.os.Handler());
        // commitNow attaches the fragment before it returns, so page.getView() below is already
        // inflated.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // No pager is present to call setUserVisibleHint here, so the helper calls it the way a
        // pager does when it selects the page.
        page.setUserVisibleHint(true);
        SuperHeaderGridview grid = (SuperHeaderGridview) page.getView().findViewById(R.id.lv_theme_list_material);
        // Polls up to 100 times, 50 ms apart (about 5 s), until the adapter exists and holds two
        // rows; idling the looper after each sleep runs whatever the background load posted back.
        for (int i = 0; i < 100 && (grid.getList().getAdapter() == null || grid.getList().getAdapter().getCount() < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here if the polling ran out; an adapter that is still null shows up as a
        // NullPointerException instead.
        assertEquals(2, grid.getList().getAdapter().getCount());
        return page;
    }

    @Test
    public void aListedGifDownloadsAndIsHandedBack() throws Exception {
        GiphyFragment page = pageListingTwoGifs();
        FragmentActivity host = page.getActivity();
        ListAdapter list = ((SuperHeaderGridview) page.getView().findViewById(R.id.lv_theme_list_material)).getList().getAdapter();

        // A null convertView makes the adapter inflate a new cell bound to row 0; the new
        // FrameLayout is the parent ViewGroup that getView takes.
        View cell = list.getView(0, null, new FrameLayout(host));
        cell.findViewById(R.id.btn_download_material_item).performClick();
        Intent started = null;
        // getNextStartedService removes the Intent from Robolectric's queue, so the first non-null
        // one is kept and ends the loop; at most 100 tries of 20 ms.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(online.app).getNextStartedService();
        }
        assertNotNull(started);
        // Robolectric only records startService calls, so the service is created and given the
        // Intent by hand: no flags, start id 1.
        Robolectric.buildService(FileDownloaderService.class, started).create().startCommand(0, 1);
        File gif = new File(StoragePaths.getGiphyDir(), "501.gif");
        // Compares only the byte length against the served fixture, and does not idle the looper,
        // up to 100 tries of 50 ms.
        for (int i = 0; i < 100 && !(gif.isFile() && gif.length() == new File("stubs/materials/giphy/501_Red_Heart.gif").length()); i++) {
            Thread.sleep(50);
        }
        assertEquals(new File("stubs/materials/giphy/501_Red_Heart.gif").length(), gif.length());

        // With the file in place, a tap on the cell's state icon is what hands the GIF back to the
        // host.
        cell.findViewById(R.id.iv_download_state_material_item).performClick();
        assertTrue(host.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(host).getResultCode());
        // Both paths go through File.getPath, which normalizes separators before the comparison.
        assertEquals(gif.getPath(), new File(shadowOf(host).getResultIntent().getStringExtra("gif_path")).getPath());
    }

    @Test
    public void aSearchListsTheMatchingGifAloneAndANameOfNoneSaysSo() throws Exception {
        GiphyFragment page = pageListingTwoGifs();
        FragmentActivity host = page.getActivity();
        ListAdapter list = ((SuperHeaderGridview) page.getView().findViewById(R.id.lv_theme_list_material)).getList().getAdapter();
        EditText search = (EditText) page.getView().findViewById(R.id.edt_toolbar_search);

        // onEditorAction with IME_ACTION_SEARCH reaches the field's editor-action listener, the
        // same way the keyboard's search key does.
        search.setText("wave");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // list is the adapter captured before the search, so its count changes only if the search
        // refills that same adapter; up to 200 tries of 50 ms.
        for (int i = 0; i < 200 && list.getCount() != 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getCount());
        assertEquals("502", ((GiphyList) list.getItem(0)).getId());

        // A term that matches nothing; the loop waits until a toast has appeared and the latest
        // dialog is no longer showing.
        search.setText("green");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        for (int i = 0; i < 200 && (ShadowToast.shownToastCount() == 0 || ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The toast carries a custom view, so its text is read from tv_toast_content.
        assertEquals(host.getString(R.string.giphy_noresult), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString());
        // A search with no result leaves the earlier single result listed; it does not clear the
        // list.
        assertEquals(1, list.getCount());
        assertEquals("502", ((GiphyList) list.getItem(0)).getId());
    }

    @Test
    public void aFailedLoadMoreEndsTheFooterSpinnerAndTheNextScrollAsksAgain() throws Exception {
        GiphyFragment page = pageListingTwoGifs();
        // The grid's child at index 1 is the view these assertions treat as the footer spinner.
        View spinner = ((SuperHeaderGridview) page.getView().findViewById(R.id.lv_theme_list_material)).getChildAt(1);
        // Stopping the server after the first page has loaded makes the next page request fail.
        online.server.stop();
        // A full first page of 25 scrolled to its end asks for page 2, which the server does not answer.
        page.onLoadMore(25, 1, 24);
        for (int i = 0; i < 100 && spinner.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, spinner.getVisibility());
        // The same call made again must show the spinner, so the failed request must leave a new
        // load possible.
        page.onLoadMore(25, 1, 24);
        assertEquals(View.VISIBLE, spinner.getVisibility());
    }

    @Test
    public void aGifListedWithoutASizeStillDownloads() throws Exception {
        GiphyFragment page = pageListingTwoGifs();
        FragmentActivity host = page.getActivity();
        ListAdapter list = ((SuperHeaderGridview) page.getView().findViewById(R.id.lv_theme_list_material)).getList().getAdapter();
        // ReflectionHelpers writes the private size field of row 0's downsized image directly,
        // setting it to null.
        ReflectionHelpers.setField(((GiphyList) list.getItem(0)).getImages().getDownsized(), "size", null);

        list.getView(0, null, new FrameLayout(host)).findViewById(R.id.btn_download_material_item).performClick();
        Intent started = null;
        // Only the start of the download service is checked: the missing size must not stop the
        // click from queuing it.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(online.app).getNextStartedService();
        }
        assertNotNull(started);
    }
}
