/*
 * Wraps one Google Mobile Ads interstitial for a caller that wants a single close callback.
 * preload stores the unit id and starts a load, show displays the ad only if it has loaded and
 * then preloads the next one, and onResume reports the close once the user comes back from the
 * shown ad. Each path where no ad appears (interstitials disabled, empty id, ad not loaded yet)
 * calls the close listener at once. The listener must therefore be set before preload or show, or
 * those immediate callbacks are lost.
 */
package com.norverex.app;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterManager {
    private Context context;
    private String admobUnitId = "";
    private InterstitialAd admobInterstitialAd;
    private AdmobInterstitialCloseListener admobInterstitialCloseListener;
    /**
     * Set when show puts an ad on screen; onResume clears it, so the close is reported once per
     * shown ad.
     */
    private boolean isAdmobShowed = false;
    private boolean isEnableInterstitial = true;


    public AdmobInterManager(Context context) {
        this.context = context;
    }

    public void setAdmobInterstitialCloseListener(AdmobInterstitialCloseListener admobInterstitialCloseListener) {
        this.admobInterstitialCloseListener = admobInterstitialCloseListener;
    }

    public void setEnableInterstitial(boolean enableInterstitial) {
        isEnableInterstitial = enableInterstitial;
    }

    public AdmobInterManager preload(final String admobId) {
        this.admobUnitId = admobId;
        if (TextUtils.isEmpty(admobUnitId)) {
            onAdClose();
        } else {
            if (isEnableInterstitial) {
                admobInterstitialAd = new InterstitialAd(context);
                admobInterstitialAd.setAdUnitId(admobUnitId);
                admobInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }
        return this;
    }


    /**
     * Returns true only when an ad was shown; on false the close listener has already been called,
     * so the caller should not also run its next step itself.
     */
    public boolean show() {
        if (!isEnableInterstitial) {
            onAdClose();
            return false;
        }
        if (admobInterstitialAd == null || !admobInterstitialAd.isLoaded()) {
            onAdClose();
            return false;
        } else {
            admobInterstitialAd.show();
            isAdmobShowed = true;
            // Reloads with the same id so the next show() has a fresh ad; the shown instance is
            // replaced by the new one.
            preload(admobUnitId);
            return true;
        }
    }

    public void onResume() {
        if (isAdmobShowed) {
            isAdmobShowed = false;
            onAdClose();
        }
    }

    private void onAdClose() {
        if (admobInterstitialCloseListener != null) {
            admobInterstitialCloseListener.onAdmobInterstitialClose();
        }
    }

    public interface AdmobInterstitialCloseListener {
        void onAdmobInterstitialClose();
    }

    public void releaseListener() {
        try {
            if (admobInterstitialAd != null) {
                admobInterstitialAd.setAdListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
