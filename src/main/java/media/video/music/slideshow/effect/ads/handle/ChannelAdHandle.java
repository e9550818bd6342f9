/*
 * Each placement handle holds an ordered channel list, taken from setAdChannel or built from its
 * defaults, and an index into it. initAd logs the channel at the index and posts a main-thread
 * step that loads BatMobi for BatMobi or Facebook entries and then advances the index. It then
 * calls onChannel straight away. Placements whose load fails call initAd again, so the walk moves
 * one entry per failure until the list runs out.
 */
package media.video.music.slideshow.effect.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.AdConfig;
import media.video.music.slideshow.effect.ads.AdItem;
import media.video.music.slideshow.effect.tool.LogUtil;

/**
 * Walks the ad channels of one placement, one network a call, like StickerAdHandle: each placement that
 * loads nothing calls initAd() again and the next channel is tried. A handle names its default
 * channels, its event and what it loads.
 */
public abstract class ChannelAdHandle {
    /**
     * Network names used when no channel list is set, tried in array order.
     */
    private final String[] mDefaultAds;
    private final String mInitEvent;
    private List<AdItem> mAdChannel;
    /**
     * Position of the next channel to try. Only setAdListIndex and the posted step change it, and
     * once it reaches the list size initAd does nothing.
     */
    private int mAdListIndex = 0;
    /**
     * Read once when the handle is built; initAd uses it for events, the main looper and both
     * callbacks.
     */
    private Context mContext = VideoEditorApplication.appContext;

    protected ChannelAdHandle(String[] defaultAds, String initEvent) {
        mDefaultAds = defaultAds;
        mInitEvent = initEvent;
    }

    /**
     * Loads the handle's BatMobi placement; runs on the main thread, before the index advances.
     */
    protected abstract void initBatMobi(Context context, String adId);

    /**
     * Runs on every accepted call, on the caller's thread, whatever the channel name.
     */
    protected abstract void onChannel(Context context, String adName, String adId);

    private String getAdChannelName() {
        // No range check here: initAd compares the index with the list size before calling this.
        return getAdChannel().get(getAdListIndex()).getName();
    }

    private String getAdChannelId() {
        // An out-of-range index falls back to the first entry; for example, index 3 on a 3-entry
        // list returns entry 0's id.
        return getAdChannel().get(getAdListIndex() >= getAdChannel().size() ? 0 : getAdListIndex()).getAd_id();
    }

    public int getAdListIndex() {
        return mAdListIndex;
    }

    public void setAdListIndex(int adListIndex) {
        mAdListIndex = adListIndex;
    }

    public void setAdChannel(List<AdItem> adChannel) {
        // Copies the list, so later changes to the caller's list do not affect the walk. The index
        // is not reset.
        mAdChannel = new ArrayList<>(adChannel);
    }

    /**
     * Without a list from the ad config, the handle's default names are used, each with an empty id.
     */
    public List<AdItem> getAdChannel() {
        // An empty list passed to setAdChannel is also replaced by the defaults.
        if (mAdChannel == null || mAdChannel.size() == 0) {
            mAdChannel = new ArrayList<>();
            for (int i = 0; i < mDefaultAds.length; i++) {
                AdItem adItem = new AdItem();
                adItem.setName(mDefaultAds[i]);
                adItem.setAd_id("");
                mAdChannel.add(adItem);
            }
        }
        return mAdChannel;
    }

    /**
     * Tries the channel at the current index; calls past the end of the list do nothing. The index
     * advances on the main thread, after the BatMobi placement has read its id.
     */
    public void initAd() {
        if (getAdListIndex() < getAdChannel().size()) {
            final String adName = getAdChannelName();
            // One event for each accepted call, with the channel name as its value.
            MobclickAgent.onEvent(mContext, mInitEvent, adName);
            LogUtil.info("video_show_ad_log", getClass().getSimpleName() + ": index=" + getAdListIndex() + " channel=" + adName);
            // A new handler on the main looper on every call, so the step runs on the main thread
            // even when initAd is called from another thread.
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // BatMobi and Facebook entries both load the BatMobi placement; any other name
                    // only advances the index here and is left to onChannel.
                    if (adName.equals(AdConfig.AD_BATMOBI) || adName.equals(AdConfig.AD_FACEBOOK)) {
                        // Read inside the step before the increment, so it matches adName unless
                        // the index was changed in between.
                        initBatMobi(mContext, getAdChannelId());
                    }
                    // The index advances only after the load has started, so a later failure
                    // callback that calls initAd picks the following channel.
                    setAdListIndex(getAdListIndex() + 1);
                }
            });
            // Called on the main thread, this runs before the posted step, so the id still belongs
            // to adName's entry.
            onChannel(mContext, adName, getAdChannelId());
        }
    }
}
