/*
 * Process-wide singleton for ad traffic settings. getmShuffleAdResponse parses the stored shuffle
 * info text on demand and caches the parsed result, while setMaterialTime records an interval on
 * the shared instance.
 */
package media.video.music.slideshow.effect.ads;

import android.text.TextUtils;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.bean.ShuffleAdResponse;

/**
 * Holds the ad traffic settings: the shuffle ad config stored by the app (read once, on first
 * use) and the material ad interval set from the debug settings.
 */
public class AdTrafficControl {
    /**
     * Created by the first getInstace call and then shared for the life of the process.
     */
    private static AdTrafficControl sInstance;
    private ShuffleAdResponse mShuffleAdResponse;
    private int mMaterialTime = 0;

    private AdTrafficControl() {
    }

    public static AdTrafficControl getInstace() {
        if (sInstance == null) {
            sInstance = new AdTrafficControl();
        }
        return sInstance;
    }

    /**
     * The stored shuffle ad config, or null while none is stored.
     */
    public ShuffleAdResponse getmShuffleAdResponse() {
        // Only a parsed result is cached, so while nothing is stored every call reads the settings
        // again and returns null.
        if (mShuffleAdResponse == null) {
            String info = AppSettings.getShuffleAdInfo(VideoEditorApplication.appContext);
            // A null or empty string skips parsing, so the cached field stays null.
            if (!TextUtils.isEmpty(info)) {
                mShuffleAdResponse = ShuffleAdResponse.parseShuffleInfo(info);
            }
        }
        return mShuffleAdResponse;
    }

    public void setMaterialTime(int materialTime) {
        mMaterialTime = materialTime;
    }
}
