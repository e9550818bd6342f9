// Stand-in for Facebook Audience Network (com.facebook.ads): a full-screen ad; loading it always
// ends in the no-fill error, so there is never one to show.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        if (!destroyed) {
            NoFill.report(this, listener);
        }
    }

    /** Nothing is ever loaded, so nothing is shown. */
    public boolean show() {
        return false;
    }

    @Override
    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
