// Stand-in for the BatMobi SDK (com.mnt): a loaded batch of native ads and its click tracking.
package com.mnt;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MntNative {
    private final List<Ad> ads = new ArrayList<Ad>();

    public List<Ad> getAds() {
        return ads;
    }

    public void registerView(View view, Ad ad) {
    }
}
