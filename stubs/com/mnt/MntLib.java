// Stand-in for the BatMobi SDK (com.mnt): there is no ad network here, so every request ends in
// IAdListener.onAdError("no fill"), posted on the main looper as the SDK would.
package com.mnt;

import android.os.Handler;
import android.os.Looper;

public class MntLib {
    public static void load(final MntBuild build) {
        if (build == null || build.listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                build.listener.onAdError(new AdError("no fill"));
            }
        });
    }
}
