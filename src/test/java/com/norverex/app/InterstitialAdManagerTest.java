/*
 * Drives InterstitialAdManager and AdmobInterManager inside a Robolectric activity and checks the
 * close callback, the loading dialog and the per-unit request counts. Each test counts close calls
 * in a one-element array that the lambda can change. Work that the ads post to the main looper
 * runs only when the looper is idled, so assertions made before idle() see the state right after
 * show().
 */
package com.norverex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {

    /** Facebook, then AdMob, answer no fill: the loading dialog closes once and the caller goes on. */
    @Test
    public void noFillFromBothNetworksClosesTheAdOnceAndCountsEachRequest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] closed = {0};
        InterstitialAdManager manager = new InterstitialAdManager(activity, () -> closed[0]++);
        manager.setEnableFan(true);
        manager.setFanUnitId("fan-splash");
        manager.setEnableAdmob(true);
        manager.setAdmobUnitId("/unit/splash");

        manager.show();
        // getLatestDialog is the loading dialog that show() opened; it is still up because nothing
        // posted has run yet.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(0, closed[0]);

        // idle() runs the posted load attempts and their failures, which must end in exactly one
        // close.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, closed[0]);
        assertFalse(loading.isShowing());
        SharedPreferences counts = activity.getSharedPreferences("inter_sharepref", Context.MODE_PRIVATE);
        // Each network's request adds 1 under count_ plus its unit id, so one show() with both
        // networks on leaves 1 on each key.
        assertEquals(1, counts.getInt("count_fan-splash", 0));
        assertEquals(1, counts.getInt("count_/unit/splash", 0));
    }

    /** AdMob is at its daily cap and Facebook is off: the caller goes on without an ad request. */
    @Test
    public void cappedAdmobWithFacebookOffClosesTheAdOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] closed = {0};
        InterstitialAdManager manager = new InterstitialAdManager(activity, () -> closed[0]++);
        manager.setEnableAdmob(true);
        manager.setAdmobUnitId("/unit/splash");
        manager.setMaxShowCountAdmob(1);
        // One counted show against a cap of 1 puts AdMob at its limit before show() is called.
        manager.countShowAdmob(1);

        manager.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, closed[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** No AdMob ad is loaded here: show() reports the close at once and says nothing was shown. */
    @Test
    public void admobWithoutLoadedAdReportsCloseOnShow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] closed = {0};
        AdmobInterManager manager = new AdmobInterManager(activity);
        manager.setAdmobInterstitialCloseListener(() -> closed[0]++);
        manager.preload("/unit/edit");
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(manager.show());
        assertEquals(1, closed[0]);
        // After the failed show, a resume must not deliver the close again, so the count stays at
        // 1.
        manager.onResume();
        assertEquals(1, closed[0]);
    }
}
