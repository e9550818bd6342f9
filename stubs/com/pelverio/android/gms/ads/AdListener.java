// Stand-in for the AdMob SDK (com.pelverio.android.gms.ads): callbacks of an interstitial request.
package com.pelverio.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
