// Stand-in for Facebook Audience Network (com.facebook.ads): the ad object handed to listener callbacks.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
