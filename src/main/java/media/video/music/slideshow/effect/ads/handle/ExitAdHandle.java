package media.video.music.slideshow.effect.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.AdConfig;
import media.video.music.slideshow.effect.ads.AdItem;
import media.video.music.slideshow.effect.ads.BaiduAdExitHome;
import media.video.music.slideshow.effect.ads.BatMobiAdExitHome;
import media.video.music.slideshow.effect.tool.LogUtil;

/**
 * Walks the ad channels of the exit-home ad, one network a call, like StickerAdHandle: each placement that
 * loads nothing calls initAd() again and the next channel is tried.
 */
public class ExitAdHandle {
    private static ExitAdHandle sInstance;
    private List<AdItem> mAdChannel;
    private int mAdListIndex = 0;
    private Context mContext = VideoEditorApplication.appContext;

    private ExitAdHandle() {
    }

    public static ExitAdHandle getInstance() {
        if (sInstance == null) {
            sInstance = new ExitAdHandle();
        }
        return sInstance;
    }

    private String getAdChannelName() {
        return getAdChannel().get(getAdListIndex()).getName();
    }

    private String getAdChannelId() {
        return getAdChannel().get(getAdListIndex() >= getAdChannel().size() ? 0 : getAdListIndex()).getAd_id();
    }

    public int getAdListIndex() {
        return mAdListIndex;
    }

    public void setAdListIndex(int adListIndex) {
        mAdListIndex = adListIndex;
    }

    public void setAdChannel(List<AdItem> adChannel) {
        mAdChannel = new ArrayList<>(adChannel);
    }

    /**
     * Without a list from the ad config, the AdConfig.EXITAPP_ADS names are used, each with an empty id.
     */
    public List<AdItem> getAdChannel() {
        if (mAdChannel == null || mAdChannel.size() == 0) {
            mAdChannel = new ArrayList<>();
            for (int i = 0; i < AdConfig.EXITAPP_ADS.length; i++) {
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.EXITAPP_ADS[i]);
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
            MobclickAgent.onEvent(mContext, "ADS_EXIT_INIT", adName);
            LogUtil.info("video_show_ad_log", "ExitAdHandle: index=" + getAdListIndex() + " channel=" + adName);
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (adName.equals(AdConfig.AD_BATMOBI) || adName.equals(AdConfig.AD_FACEBOOK)) {
                        BatMobiAdExitHome.getInstance().initAds(mContext, getAdChannelId());
                    }
                    setAdListIndex(getAdListIndex() + 1);
                }
            });
            // Runs on every accepted call, on the caller's thread, whatever the channel name.
            BaiduAdExitHome.getInstance().initAds(mContext, getAdChannelId());
        }
    }
}
