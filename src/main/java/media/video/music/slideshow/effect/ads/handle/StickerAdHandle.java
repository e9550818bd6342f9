/*
 * Picks which ad channel to set up for the sticker editing screen by walking channel entries with
 * a shared index. When no list is set, channel names come from AdConfig.APPSTICKER_ADS. Each
 * initAd call logs an analytics event, posts channel setup to the main thread and advances the
 * index there, so later calls try later channels.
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
import media.video.music.slideshow.effect.ads.BaiduAdStickerSelect;
import media.video.music.slideshow.effect.ads.BatMobiStickerSelect;
import media.video.music.slideshow.effect.tool.LogUtil;

/**
 * Loads the ads shown on the sticker editing screen.
 *
 */
public class StickerAdHandle {
    private static StickerAdHandle mMaterialStoreAdHandle;
    private List<AdItem> mAdChannel;
    /**
     * Position of the next channel to try, which also indexes APPSTICKER_ADS when no list is set.
     * Only initAd's posted task advances it.
     */
    private int mAdListIndex = 0;
    private Context mContext =  VideoEditorApplication.appContext;

    private StickerAdHandle(){}

    public static StickerAdHandle getInstance() {
        if (mMaterialStoreAdHandle == null) {
            mMaterialStoreAdHandle = new StickerAdHandle();
        }
        return mMaterialStoreAdHandle;
    }

    private String getAdChannelName(){
        return getAdChannel().get(getAdListIndex()).getName();
    }

    private String getAdChannelId(){
        // An index past the end falls back to entry 0, so index 3 on a 3-item list reads item 0.
        return getAdChannel().get(getAdListIndex() >= getAdChannel().size() ? 0:getAdListIndex()).getAd_id();
    }

    public int getAdListIndex() {
        return mAdListIndex;
    }

    public void setAdListIndex(int adListIndex) {
        mAdListIndex = adListIndex;
    }

    public void setAdChannel(List<AdItem> adChannel) {
        this.mAdChannel = upData(adChannel);
    }

    public List<AdItem> getAdChannel(){
        // A list with fewer than two entries gets one default entry appended in place for each
        // AdConfig.EXITAPP_ADS name, each with an empty id.
        if(mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1){
            if (mAdChannel == null) {
                mAdChannel = new ArrayList<>();
            }
            for(int i = 0; i < AdConfig.EXITAPP_ADS.length; i++){
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.EXITAPP_ADS[i]);
                adItem.setAd_id("");
                mAdChannel.add(adItem);
            }
        }

        return mAdChannel;
    }

    public void initAd(){
        // Runs only while a channel remains: the index must fall inside APPSTICKER_ADS when no
        // list is set, and otherwise inside the list.
        if(mAdChannel == null || getAdListIndex() < mAdChannel.size()) {
            String adName = null;
            if (mAdChannel == null) {
                if (getAdListIndex() >= AdConfig.APPSTICKER_ADS.length){
                    return;
                }
                adName = AdConfig.APPSTICKER_ADS[getAdListIndex()];
            } else {
                adName = getAdChannelName();
            }
            MobclickAgent.onEvent(mContext, "ADS_STICKER_INIT", "初始化广告为 ：" + adName);
            LogUtil.info("video_show_ad_log", "获取sticker编辑界面广告物料：次数=" + getAdListIndex() + "广告渠道为=" + adName);

            final String finalAdName = adName;
            // The index is bumped inside the posted task, so two calls made before it runs read
            // the same index. The getAdChannelId call in the task can also fill a null list with
            // defaults.
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (finalAdName.equals("BATMOBI") || finalAdName.equals("FACEBOOK")) {
                        BatMobiStickerSelect.getInstance().initAds(mContext, getAdChannelId());
                    }
                    setAdListIndex(getAdListIndex() + 1);
                }
            });
            BaiduAdStickerSelect.getInstance().initAds(mContext);
        }
    }

    /**
     * If the first two entries share a name, the second is dropped and the first is appended at
     * the end, so [A, A, B] becomes [A, B, A]. The argument is changed in place and must not be
     * null, and a new list holding the result is returned.
     */
    private List<AdItem>  upData(List<AdItem> adChannel){
        AdItem headerAd = null;
        for(int i = 0; i < adChannel.size(); i++){
            if(i == 0) {
                headerAd = adChannel.get(0);
            }else if(i == 1){
                if(adChannel.get(1).getName().equals(headerAd.getName())){
                    adChannel.remove(1);
                    adChannel.add(headerAd);
                }
            }
        }
        List<AdItem> tempChannel = new ArrayList<>();
        tempChannel.addAll(adChannel);
        return tempChannel;
    }
}
