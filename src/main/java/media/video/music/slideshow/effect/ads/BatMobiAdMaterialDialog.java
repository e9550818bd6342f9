/*
 * Manages a shared batch of up to 5 native ads for the material-store incentive dialog. initAds
 * fixes the unit ID once, keeps the request builder so the same request can be reissued, and on
 * success records the batch size in ad_number and preloads each ad's icon and then its 320x200
 * creative. getNextNativeAd hands the ads out in list order, counting ad_number down and reloading
 * through the stored builder once the batch is used up. A click sets click flags here and in
 * VideoEditorApplication, saves the package of the last ad handed out, and starts AdsService on
 * older Android versions. A failed or empty load clears the loaded flag and calls
 * MaterialStoreIncentiveAdHandle.initAd().
 */
package media.video.music.slideshow.effect.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;

import com.mnt.Ad;
import com.mnt.AdError;
import com.mnt.IAdListener;
import com.mnt.MntAdType;
import com.mnt.MntBuild;
import com.mnt.MntLib;
import com.mnt.MntNative;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.xvideostudio.videoeditor.activity.Tools;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.handle.MaterialStoreIncentiveAdHandle;
import media.video.music.slideshow.effect.service.AdsService;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DeviceUtil;

public class BatMobiAdMaterialDialog {
    private static final String TAG = "MaterialDialog";
    public String mBatMobiID = "";
    public static final String ID_NORMAL = "YOUR_BATMOBI_MATERIAL_DIALOG_NORMAL_ID";
    public static final String ID_LITE = "YOUR_BATMOBI_MATERIAL_DIALOG_LITE_ID";
    private Context mContext;
    private static BatMobiAdMaterialDialog mBatMobiAdMaterialDialog;
    /**
     * True between a successful load and the moment the last ad of the batch is handed out;
     * written by the listener and by getNextNativeAd.
     */
    private boolean isLoaded = false;

    /**
     * Number of ads in the current batch not yet returned by getNextNativeAd; reset to the batch
     * size on each successful load.
     */
    private int ad_number = 0;
    public MntNative mBatNativeAd;

    /**
     * The ad most recently returned by getNextNativeAd; onAdClicked reads its package name.
     */
    private Ad mAd;
    /**
     * Kept so getNextNativeAd can issue the same request again with build(); it is null until
     * initAds has run.
     */
    private MntBuild.Builder mBatMobiBuilder;
    /**
     * Set to true on a click; this class never sets it back to false.
     */
    public boolean isOnClicked = false;

    /**
     * 获取BatMobi素材激励广告管理对象实例
     */
    public static BatMobiAdMaterialDialog getInstance() {
        if (mBatMobiAdMaterialDialog == null) {
            mBatMobiAdMaterialDialog = new BatMobiAdMaterialDialog();
        }
        return mBatMobiAdMaterialDialog;
    }

    /**
     * 初始化广告
     */
    public void initAds(Context context, String adID) {
        try {
            this.mContext = context;
            String tempId = "";
            if (VideoEditorApplication.isNormalVersion()) {
                tempId = ID_NORMAL;
            } else if (VideoEditorApplication.isLiteVersion()) {
                tempId = ID_LITE;
            }

            LogUtil.info("video_show_ad_log", "batmobi素材激励广告初始化并加载物料");

            // As in the other loaders, the ID is resolved only while mBatMobiID is empty, so only
            // the first call that yields a non-empty ID decides it. Example: a lite build with
            // adID "" stores ID_LITE for all later calls.
            mBatMobiID = mBatMobiID.equals("") ? getAdId(adID, tempId) : mBatMobiID;
            LogUtil.debug(TAG, adID + "== BatMobi init = " + mBatMobiID);
            //Loading an Native Ad
            mBatMobiBuilder = new MntBuild.Builder(context, "" + mBatMobiID, MntAdType.NATIVE.getType(),
                    new IAdListener() {
                        @Override
                        public void onAdLoadFinish(Object adData) {
                            if (adData != null && adData instanceof MntNative) {
                                mBatNativeAd = (MntNative) adData;
                                if (null != mBatNativeAd && mBatNativeAd.getAds().size() > 0) {
                                    // Restarts the countdown for every new batch, including
                                    // batches loaded by getNextNativeAd's reload.
                                    ad_number = mBatNativeAd.getAds().size();
                                    setIsLoaded(true);
                                    LogUtil.info("video_show_ad_log", "BatMobi 素材激励广告加载成功");
                                    LogUtil.debug(TAG, "BatMobi onAdLoadFinish:" + mBatNativeAd.getAds().size());
                                    MobclickAgent.onEvent(mContext, "ADS_INCENTIVE_MATERIAL_INIT_BATMOBI_SUCCESS", DeviceUtil.getLanguage());

                                    // In debug mode a toast announces that image preloading is
                                    // starting.
                                    if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                                        String log = "开始预加载购买素材pro batmobi激励广告的图片";
                                        TimedToast.show(log);
                                    }
                                    // 先预加载icon，结束后再预加载大图
                                    for (int i = 0; i < mBatNativeAd.getAds().size(); i++) {
                                        // Captured as final so each icon listener can start the
                                        // matching creative load for its own ad.
                                        final String imageUrl = mBatNativeAd.getAds().get(i).getCreatives("320x200").get(0);
                                        VideoEditorApplication.getInstance().displayImageWithListener(mBatNativeAd.getAds().get(i).getIcon(), null, new ImageLoadingListener() {
                                            @Override
                                            public void onLoadingStarted(String imageUri, View view) {
                                                LogUtil.info("video_show_ad_log", "batmobi素材激励广告icon预加载开始");
                                            }

                                            // Failure, completion and cancellation all call
                                            // loadImage, so each ad's creative is fetched after
                                            // its icon whatever the icon's outcome.
                                            @Override
                                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                LogUtil.info("video_show_ad_log", "batmobi素材激励广告icon预加载结束");
                                                loadImage(imageUrl);
                                            }

                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                LogUtil.info("video_show_ad_log", "batmobi素材激励广告icon预加载成功");
                                                loadImage(imageUrl);
                                            }

                                            @Override
                                            public void onLoadingCancelled(String imageUri, View view) {
                                                LogUtil.info("video_show_ad_log", "batmobi素材激励广告icon预加载取消");
                                                loadImage(imageUrl);
                                            }
                                        });
                                    }
                                } else {
                                    setIsLoaded(false);
                                    LogUtil.info("video_show_ad_log", "BatMobi onAdLoadFinish:mBatNativeAd为空或为0");
                                    LogUtil.debug(TAG, "BatMobi onAdLoadFinish:mBatNativeAd为空或为0");
                                    MobclickAgent.onEvent(mContext, "ADS_INCENTIVE_MATERIAL_INIT_BATMOBI_FAILED_ZERO");
                                    // The empty-batch path and the error path both hand over to
                                    // MaterialStoreIncentiveAdHandle.initAd().
                                    MaterialStoreIncentiveAdHandle.getInstance().initAd();
                                }
                            }
                        }

                        @Override
                        public void onAdError(AdError error) {
                            setIsLoaded(false);
                            LogUtil.info("video_show_ad_log", "BatMobi 素材激励广告加载失败");
                            LogUtil.debug(TAG, "BatMobi onAdError:" + error.getMsg());
                            MobclickAgent.onEvent(mContext, "ADS_INCENTIVE_MATERIAL_INIT_BATMOBI_FAILED", error.getMsg() + "=(" + DeviceUtil.getLanguage() + ")");
                            MaterialStoreIncentiveAdHandle.getInstance().initAd();
                        }

                        @Override
                        public void onAdShowed() {
                        }

                        @Override
                        public void onAdClosed() {
                        }

                        @Override
                        public void onAdClicked() {
                            LogUtil.info("video_show_ad_log", "batmobi素材激励广告点击");
                            isOnClicked = true;
                            VideoEditorApplication.isIncentiveAdClicked = true;

                            // Saves the package of mAd, the ad most recently handed out by
                            // getNextNativeAd, as the clicked ad's package.
                            AppSettings.saveClickedAdPackage(mContext, mAd.getPackageName());

                            // The flag on VideoEditorApplication chooses which analytics event
                            // records the click: one for clicks from the dialog, another for all
                            // other clicks.
                            if (VideoEditorApplication.isIncentiveClickFromDialog) {
                                MobclickAgent.onEvent(mContext, "INCENTIVE_AD_MATERIAL_CLICK_BATMOBI", DeviceUtil.getLanguage());
                            } else {
                                MobclickAgent.onEvent(mContext, "INCENTIVE_AD_MATERIAL_VIEW_CLICK_BATMOBI", DeviceUtil.getLanguage());
                            }
                            // Below API level 23 (Android 6.0) a click also starts AdsService; on
                            // 23 and above no service is started here.
                            if (Build.VERSION.SDK_INT < 23) {
                                mContext.startService(new Intent(mContext, AdsService.class));
                            }
                        }
                    }).setAdsNum(5).setCreatives("320x200");
            // The builder is kept in a field, so a reload only needs another build() and load.
            MntLib.load(mBatMobiBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second preload stage, for the large creative; its listener only logs the outcome.
     */
    private void loadImage(final String imageUrl) {
        VideoEditorApplication.getInstance().displayImageWithListener(imageUrl, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                LogUtil.info("video_show_ad_log", "batmobi素材激励广告大图预加载开始");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                LogUtil.info("video_show_ad_log", "batmobi素材激励广告大图预加载结束");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                LogUtil.info("video_show_ad_log", "batmobi素材激励广告大图预加载成功");
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                LogUtil.info("video_show_ad_log", "batmobi素材激励广告大图预加载取消");
            }
        });
    }

    /**
     * Returns the ads of the batch in list order and null when none is left. With a batch of 5,
     * ad_number goes 5 to 4 on the first call and the index is 5 - 4 - 1 = 0; the fifth call drops
     * it to 0, returns index 4, clears the loaded flag and starts a reload. While ad_number stays
     * 0, each further call returns null and starts another reload, until onAdLoadFinish sets a new
     * count.
     */
    public Ad getNextNativeAd() {
        Ad ad = null;
        if (ad_number > 0) {
            ad_number--;
            if (mAd != null) {
                // Clears the previous ad first, so mAd is null when no ad is returned in this
                // branch.
                mAd = null;
            }
            if (null != mBatNativeAd && mBatNativeAd.getAds().size() > 0) {
                mAd = mBatNativeAd.getAds().get(mBatNativeAd.getAds().size() - ad_number - 1);
                if (ad_number == 0) {
                    setIsLoaded(false);
                    if (null != mBatNativeAd) {
                        MntLib.load(mBatMobiBuilder.build());
                    }
                }
                ad = mAd;
            } else {
                if (null != mBatNativeAd) {
                    MntLib.load(mBatMobiBuilder.build());
                    setIsLoaded(false);
                }
            }
        } else {
            // No ads left: returns null. If no batch has ever been stored, nothing is reloaded,
            // because the stored builder may not exist yet.
            if (null != mBatNativeAd) {
                MntLib.load(mBatMobiBuilder.build());
                setIsLoaded(false);
            }
        }

        return ad;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * Prefers the remote ID and uses the build default when it is null or empty. Example: ("",
     * ID_NORMAL) returns ID_NORMAL.
     */
    private String getAdId(String adIdRemoteString, String adId) {
        String strResult;
        if (null == adIdRemoteString || adIdRemoteString.equals("")) {
            //默认的广告ID
            strResult = adId;
        } else {
            strResult = adIdRemoteString;
        }
        return strResult;
    }
}
