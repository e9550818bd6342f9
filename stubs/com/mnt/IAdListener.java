// Stand-in for the BatMobi SDK (com.mnt): the callbacks a native ad request reports through.
package com.mnt;

public interface IAdListener {
    void onAdLoadFinish(Object adData);

    void onAdError(AdError error);

    void onAdShowed();

    void onAdClosed();

    void onAdClicked();
}
