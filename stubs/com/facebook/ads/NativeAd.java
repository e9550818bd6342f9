// Stand-in for Facebook Audience Network (com.facebook.ads): a native ad; loading it always ends in
// the no-fill error, so its texts and images stay empty.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private final Context context;
    private final String placementId;
    private AdListener listener;
    private boolean destroyed;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        if (!destroyed) {
            NoFill.report(this, listener);
        }
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    /**
     * Registers nothing here, so the views get no click or impression tracking; the SDK makes the
     * registered views open the ad when clicked.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    @Override
    public void destroy() {
        destroyed = true;
        listener = null;
    }

    /** Shows nothing when there is no image, as no ad is ever loaded here. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    /** An ad image (icon or cover). */
    public static class Image {
    }
}
