/*
 * Checks the first-run flow of LogoActivity against AppSettings.shouldShowFuncGuide. On the first
 * start the logo waits, starts FuncGuideActivity and clears the flag; later starts only close the
 * logo. It also moves the guide's ViewPager to its last page, taps the start button there and
 * expects the guide to finish. A last test shows that leaving the logo before its delay starts
 * nothing and keeps the flag set. Timed steps run only when a test advances the main looper's
 * clock with idleFor.
 */
package media.video.music.slideshow.effect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;

/** The first-run logo and function guide. */
@RunWith(RobolectricTestRunner.class)
public class FuncGuideTest {

    @Test
    public void guideIsShownOnceAndItsFlagStored() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // A fresh app state has the flag set, and the rest of this test depends on that starting
        // point.
        assertTrue(AppSettings.shouldShowFuncGuide(logo));
        // Advancing two seconds of looper time runs the logo's delayed step; without it nothing
        // would have been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent started = shadowOf(logo).getNextStartedActivity();
        assertEquals(FuncGuideActivity.class.getName(), started.getComponent().getClassName());
        // The flag is already cleared at this point, which is what makes the second start below
        // skip the guide.
        assertFalse(AppSettings.shouldShowFuncGuide(logo));
        assertTrue(logo.isFinishing());

        // The next start shows the logo only and closes it.
        LogoActivity again = Robolectric.buildActivity(LogoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }

    @Test
    public void lastGuidePageShowsStartWhichClosesTheGuide() {
        FuncGuideActivity guide = Robolectric.buildActivity(FuncGuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.func_guide_viewpager);
        assertEquals(3, pager.getAdapter().getCount());

        // Passing false jumps straight to the page without smooth scrolling, so a single idle is
        // enough to settle the layout.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View lastPage = null;
        // A ViewPager keeps neighbouring pages as children too, so every child is checked and only
        // the one whose start button is visible counts as the last page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.func_guide_start);
            if (button.getVisibility() == View.VISIBLE) {
                lastPage = pager.getChildAt(i);
            }
        }
        assertTrue("start button faded in on the last page", lastPage != null);
        lastPage.findViewById(R.id.func_guide_start).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void leavingTheLogoBeforeItsDelayShowsNoGuideLater() {
        ActivityController<LogoActivity> controller = Robolectric.buildActivity(LogoActivity.class).setup();
        LogoActivity logo = controller.get();
        logo.onBackPressed();
        controller.pause().stop().destroy();
        // The same two seconds as in the first test pass only after the logo was destroyed, so any
        // delayed step still queued would run now.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        assertNull(shadowOf(logo).getNextStartedActivity());
        // The flag stays set, so the guide is still owed on the next start.
        assertTrue(AppSettings.shouldShowFuncGuide(logo));
    }
}
