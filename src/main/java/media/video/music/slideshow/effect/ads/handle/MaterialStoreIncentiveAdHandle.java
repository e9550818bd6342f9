package media.video.music.slideshow.effect.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.AdConfig;
import media.video.music.slideshow.effect.ads.AdItem;
import media.video.music.slideshow.effect.ads.BaiDuAdMaterialDialog;
import media.video.music.slideshow.effect.ads.BatMobiAdMaterialDialog;
import media.video.music.slideshow.effect.ads.FaceBookAdMaterialDialog;
import media.video.music.slideshow.effect.tool.LogUtil;

/**
 * Walks the ad channels of the incentive ad of the material detail dialog, one network a call, like StickerAdHandle: each placement that
 * loads nothing calls initAd() again and the next channel is tried.
 */
public class MaterialStoreIncentiveAdHandle {
    private static MaterialStoreIncentiveAdHandle sInstance;
    private List<AdItem> mAdChannel;
    private int mAdListIndex = 0;
    private Context mContext = VideoEditorApplication.appContext;

    private MaterialStoreIncentiveAdHandle() {
    }

    public static MaterialStoreIncentiveAdHandle getInstance() {
        if (sInstance == null) {
            sInstance = new MaterialStoreIncentiveAdHandle();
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
     * Without a list from the ad config, the AdConfig.INCENTIVE_MATERIAL_ADS names are used, each with an empty id.
     */
    public List<AdItem> getAdChannel() {
        if (mAdChannel == null || mAdChannel.size() == 0) {
            mAdChannel = new ArrayList<>();
            for (int i = 0; i < AdConfig.INCENTIVE_MATERIAL_ADS.length; i++) {
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.INCENTIVE_MATERIAL_ADS[i]);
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
            MobclickAgent.onEvent(mContext, "ADS_INCENTIVE_MATERIAL_INIT", adName);
            LogUtil.info("video_show_ad_log", "MaterialStoreIncentiveAdHandle: index=" + getAdListIndex() + " channel=" + adName);
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (adName.equals(AdConfig.AD_BATMOBI) || adName.equals(AdConfig.AD_FACEBOOK)) {
                        BatMobiAdMaterialDialog.getInstance().initAds(mContext, getAdChannelId());
                    }
                    setAdListIndex(getAdListIndex() + 1);
                }
            });
            // Runs on every accepted call, on the caller's thread, whatever the channel name.
            BaiDuAdMaterialDialog.getInstance().initAds(mContext, getAdChannelId());
        }
    }

    /**
     * True when a placement of this handle holds a loaded ad.
     */
    public boolean isAdSuccess() {
        return BatMobiAdMaterialDialog.getInstance().isLoaded() || BaiDuAdMaterialDialog.getInstance().isLoaded()
                || FaceBookAdMaterialDialog.getInstace().isLoaded();
    }
}
