// Stand-in for the AdMob SDK (com.google.android.gms.ads): callbacks of an interstitial request.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
