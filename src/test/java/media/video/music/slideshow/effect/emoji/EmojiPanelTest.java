/*
 * Drives an EmojiPanel inside a bare activity and records each emoji click and each
 * permission-dialog result from its listener as text in events. The test taps cells on the pager's
 * grid pages, finding each page by its first item rather than by child index. Steps run in a fixed
 * order: the emoji tab, a user sticker, the add tab, then the recent tab after refreshStickers.
 * The whole recorded sequence is compared at the end.
 */
package media.video.music.slideshow.effect.emoji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiPanelTest {

    /**
     * Each click is stored as res@tabType and each dialog result as add plus its request code, so
     * the final check sees both order and tab.
     */
    private final List<String> events = new ArrayList<String>();

    /**
     * Idles the main looper first so pages the pager has just built are attached, then returns the
     * child grid whose item 0 equals firstItem; it throws if no attached page matches.
     */
    private static GridView page(ViewPager pager, Object firstItem) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            if (grid.getCount() > 0 && firstItem.equals(grid.getItemAtPosition(0))) {
                return grid;
            }
        }
        throw new AssertionError("no page starting with " + firstItem);
    }

    /**
     * Passes position as both position and id, with the child at that index as the view, so the
     * cell must already be laid out at that index.
     */
    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void tappedStickersReachTheScreenAndComeBackAsRecent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmojiPanel panel = new EmojiPanel(activity);
        activity.setContentView(panel);
        panel.setScreenWidth(320);
        panel.setEventListener(new EmojiPanel.EmojiEventListener() {
            @Override
            public void onEmojiClick(String res, int tabType) {
                events.add(res + "@" + tabType);
            }

            @Override
            public void onEmojiLongClick(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onTipsTouch(View v, MotionEvent event) {
            }

            @Override
            public void onPermissionDialogResult(Boolean isConfirmed, int requestCode, int dontShowAgainStatus) {
                events.add("add " + requestCode);
            }
        });
        // The cast assumes the pager is the panel's first child.
        ViewPager pager = (ViewPager) panel.getChildAt(0);

        // The emoji tab opens first; an emoji goes out by name, and its drawable is "emoji" + name.
        assertEquals(1, pager.getCurrentItem());
        tap(page(pager, "smile"), 0);
        assertEquals(R.drawable.emojismile, VideoEditorApplication.getDrawableId("smile"));

        // A sticker the user made lands first on tab 3, which the panel turns to; it is a file.
        panel.addUserSticker("/stickers/cat.png", 3);
        assertEquals(3, pager.getCurrentItem());
        tap(page(pager, "/stickers/cat.png"), 0);

        // The add tab's first cell asks the screen for the camera (request 1).
        pager.setCurrentItem(2);
        // Item 0 of this page is compared with the string resource id, which page receives boxed
        // as an Integer.
        tap(page(pager, R.string.emoji_take_picture), 0);

        // Both stickers are now on the recent tab, newest first.
        panel.refreshStickers();
        pager.setCurrentItem(0);
        GridView recent = page(pager, "/stickers/cat.png");
        // The emoji tapped earlier comes second, stored on this tab as the string t0smile rather
        // than plain smile.
        assertEquals("t0smile", recent.getItemAtPosition(1));

        // Expected order: the emoji reported with tab type 0, the user sticker with tab type 1
        // although it sits on pager page 3, and then camera request 1.
        assertEquals("[smile@0, /stickers/cat.png@1, add 1]", events.toString());
    }
}
