/*
 * Singleton that owns at most one Facebook interstitial at a time. Each loadAds call destroys the
 * previous ad, clears the static flag and starts a new load. Its listener sets the flag on success
 * and clears it on error or dismissal. The request code of the latest call is kept for the error
 * log.
 */
package media.video.music.slideshow.effect.ads;

import android.content.Context;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;

import media.video.music.slideshow.effect.tool.LogUtil;

/**
 * Loads the Facebook interstitial that the share screen may show after an export. requestCode
 * tells who asked: 0 the home screen, 1 the share screen.
 */
public class InterstitialAdUtil {
    private static final String TAG = "InterstitialAd";
    private static final String PLACEMENT_ID = "YOUR_FACEBOOK_PLACEMENT_ID";
    private static InterstitialAdUtil sInstance;
    /**
     * Static, so isLoaded can be read without an instance; it reflects only the most recent load.
     */
    private static boolean isLoaded = false;

    private final Context mContext;
    private InterstitialAd mInterstitialAd;
    private int mRequestCode;

    private InterstitialAdUtil(Context context) {
        // Prefers the application context, so the singleton holds no activity, and falls back to
        // the given context when there is none.
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; contexts passed later are ignored.
     */
    public static InterstitialAdUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InterstitialAdUtil(context);
        }
        return sInstance;
    }

    public static boolean isLoaded() {
        return isLoaded;
    }

    public void loadAds(int requestCode) {
        mRequestCode = requestCode;
        if (mInterstitialAd != null) {
            // The old ad is destroyed before it is replaced, so only the newest interstitial
            // remains.
            mInterstitialAd.destroy();
        }
        // Cleared before the new load starts, so a caller never sees the previous ad's success
        // while the next one is loading.
        isLoaded = false;
        mInterstitialAd = new InterstitialAd(mContext, PLACEMENT_ID);
        mInterstitialAd.setAdListener(new AbstractAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                isLoaded = true;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                isLoaded = false;
                // Uses the request code of the latest loadAds call, which may differ from the one
                // that started this load.
                LogUtil.debug(TAG, "request " + mRequestCode + " failed: " + adError);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Clears the flag once the ad has been closed; another loadAds call is needed
                // before the flag can be set again.
                isLoaded = false;
            }
        });
        mInterstitialAd.loadAd();
    }
}
