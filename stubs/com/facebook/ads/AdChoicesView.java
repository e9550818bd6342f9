// Stand-in for Facebook Audience Network (com.facebook.ads): the "AdChoices" badge placed beside a
// native ad; here an empty view.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdChoicesView extends LinearLayout {
    /**
     * nativeAd and expandable are ignored, unlike Audience Network, whose view shows the ad's
     * AdChoices icon.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
