/*
 * Shares one index and two flags across calls. mAdListIndex only moves forward in initAd or
 * changes through setAdListIndex, so a caller sets it to 0 before a round from the top. isAdInit
 * is true from OnDeCacheData until the list runs out, and isOver then turns true until setOver
 * clears it. Each later initAd call tries the next channel.
 */
package media.video.music.slideshow.effect.ads.handle;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.AdConfig;
import media.video.music.slideshow.effect.ads.AdItem;
import media.video.music.slideshow.effect.ads.AppSntAdPower;
import media.video.music.slideshow.effect.ads.BaiDuPowerNativeAd;
import media.video.music.slideshow.effect.ads.BatMobiPowerNativeAd;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.AdStateUtil;

/**
 * Walks the ad channels of the charging screen, one network a call. A round starts with
 * OnDeCacheData(); it is over once every channel has been tried. The lock-screen list from the ad
 * config is used, or its incentive list when ads are allowed (as BaiDuPowerNativeAd picks its
 * incentive unit); without a list the AdConfig.POWER_ADS names are used.
 */
public class PowerAdHandle {
    private static PowerAdHandle sInstance;
    private List<AdItem> mLockAdChannel;
    private List<AdItem> mLockIncentiveAdChannel;
    private int mAdListIndex = 0;
    private boolean isAdInit = false;
    private boolean isOver = false;
    /**
     * This is read once when the singleton is built, so VideoEditorApplication.appContext must
     * already be set by the first getInstance call.
     */
    private Context mContext = VideoEditorApplication.appContext;

    private PowerAdHandle() {
    }

    public static PowerAdHandle getInstance() {
        if (sInstance == null) {
            sInstance = new PowerAdHandle();
        }
        return sInstance;
    }

    public void setLockAdChannel(List<AdItem> lockAdChannel) {
        mLockAdChannel = lockAdChannel;
    }

    public void setLockIncentiveAdChannel(List<AdItem> lockIncentiveAdChannel) {
        mLockIncentiveAdChannel = lockIncentiveAdChannel;
    }

    private List<AdItem> getAdChannel() {
        // The list is chosen on every call, so if isAdAllowed changes mid-round the index carries
        // over into the other list. For example, index 3 ends the round at once on a list of
        // three.
        List<AdItem> channel = AdStateUtil.isAdAllowed(mContext) ? mLockIncentiveAdChannel : mLockAdChannel;
        // A null or empty list falls back to POWER_ADS. Each fallback item carries an empty ad id,
        // which the network class receives unchanged.
        if (channel == null || channel.size() == 0) {
            channel = new ArrayList<>();
            for (int i = 0; i < AdConfig.POWER_ADS.length; i++) {
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.POWER_ADS[i]);
                adItem.setAd_id("");
                channel.add(adItem);
            }
        }
        return channel;
    }

    public void setAdListIndex(int adListIndex) {
        mAdListIndex = adListIndex;
    }

    public boolean isAdInit() {
        return isAdInit;
    }

    public boolean isOver() {
        return isOver;
    }

    public void setOver(boolean over) {
        isOver = over;
    }

    /**
     * Starts a round from the current index.
     */
    public void OnDeCacheData() {
        isAdInit = true;
        initAd();
    }

    /**
     * Tries the channel at the current index and advances it; past the end the round is over.
     */
    public void initAd() {
        List<AdItem> channel = getAdChannel();
        // Past the end, the round closes. With three channels, the fourth call (index 3) lands
        // here.
        if (mAdListIndex >= channel.size()) {
            isAdInit = false;
            isOver = true;
            return;
        }
        AdItem item = channel.get(mAdListIndex);
        String adName = item.getName();
        // The event is sent before the name is checked, so names that match no network are counted
        // too.
        MobclickAgent.onEvent(mContext, "ADS_POWER_INIT", adName);
        LogUtil.info("video_show_ad_log", "PowerAdHandle: index=" + mAdListIndex + " channel=" + adName);
        // The index moves before the network starts, so a callback that calls initAd again from
        // inside initAds goes on to the next channel instead of repeating this one.
        mAdListIndex++;
        if (adName.equals(AdConfig.AD_BAIDU)) {
            BaiDuPowerNativeAd.getInstance().initAds(mContext, item.getAd_id());
        } else if (adName.equals(AdConfig.AD_APPSNT)) {
            AppSntAdPower.getInstance().initAds(mContext, item.getAd_id());
        } else if (adName.equals(AdConfig.AD_BATMOBI)) {
            BatMobiPowerNativeAd.getInstance().initAds(mContext, item.getAd_id());
        } else {
            // An unknown name is skipped by recursing at once. adName must not be null, since
            // equals is called on it.
            initAd();
        }
    }
}
