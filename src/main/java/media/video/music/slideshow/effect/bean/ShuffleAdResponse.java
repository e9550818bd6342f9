/*
 * Holds placement settings that Gson reads from stored text. Its two lock lists have the
 * List<AdItem> type that PowerAdHandle's setLockAdChannel and setLockIncentiveAdChannel take.
 */
package media.video.music.slideshow.effect.bean;

import com.google.gson.Gson;

import java.util.List;

import media.video.music.slideshow.effect.ads.AdItem;

/**
 * The ad server's placement config (stored as JSON): whether the exit ad comes first, and the ad
 * channels of the charging lock screen.
 */
public class ShuffleAdResponse {

    private int exitappChooseStatus;
    private List<AdItem> lockAdList;
    private List<AdItem> lockIncentiveAdList;

    /** The stored config, or null when it is not JSON of this form. */
    public static ShuffleAdResponse parseShuffleInfo(String json) {
        // Every Exception is caught, not only Gson's. A key missing from the text does not fail:
        // its field stays 0 or null.
        try {
            return new Gson().fromJson(json, ShuffleAdResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    public int getExitappChooseStatus() {
        return exitappChooseStatus;
    }

    public List<AdItem> getLockAdList() {
        return lockAdList;
    }

    public List<AdItem> getLockIncentiveAdList() {
        return lockIncentiveAdList;
    }
}
