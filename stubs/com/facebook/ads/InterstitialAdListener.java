// Stand-in for Facebook Audience Network (com.facebook.ads): an AdListener that also hears an
// interstitial being shown and dismissed.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
