// Stand-in for the MobPower SDK (com.mobpower.appwall.api): an app wall. There is no ad network
// here, so showing it opens nothing.
package com.mobpower.appwall.api;

import android.content.Context;

public class AppwallAd {
    private final Context context;
    private final String appId;

    public AppwallAd(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public void show() {
    }
}
