/*
 * Loads a batch of Mnt native ads for a share dialog through one shared instance, and hands them
 * out one at a time. initAds works out the placement id, builds a request for ten NATIVE ads with
 * a 320x200 creative, and starts the load. The listener stores the batch, counts its ads and sets
 * the loaded flag, then preloads each ad's icon followed by its large image. When an error or an
 * empty batch comes back, it calls IncentiveAdHandle.initAd instead. getNextNativeAd walks the
 * batch in order and reloads with the saved builder once the batch is used up, so initAds must run
 * first.
 */
package media.video.music.slideshow.effect.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mnt.Ad;
import com.mnt.AdError;
import com.mnt.IAdListener;
import com.mnt.MntAdType;
import com.mnt.MntBuild;
import com.mnt.MntLib;
import com.mnt.MntNative;
import com.umeng.analytics.MobclickAgent;
import com.xvideostudio.videoeditor.activity.Tools;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.handle.IncentiveAdHandle;
import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.service.AdsService;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DeviceUtil;

/**
 * Callers reach this through getInstance, so its fields are shared by every caller.
 */
public class BatMobiNativeAdShareDialog {
    /**
     * BatMobi广告初始化相关
     */
    public MntNative mBatNativeAd;

    /**
     * Kept after initAds so getNextNativeAd can send the same request again.
     */
    private MntBuild.Builder mBatMobiBuilder;
    /**
     * Empty means not yet resolved; once initAds sets it, later calls keep the first id even if
     * they pass a different one.
     */
    public String mBatMobiID = "";
    /**
     * Ad most recently returned by getNextNativeAd; onAdClicked reads its package name.
     */
    private Ad mAd;
    private Context mContext;
    private boolean isLoaded = false;
    private static BatMobiNativeAdShareDialog mBatMobiAdMaterialList = null;
    private static final String TAG = "ShareDialog";
    public static final String ID_LITE = "BATMOBI_LITE_PLACEMENT_ID";
    public static final String ID_NORMAL = "BATMOBI_NORMAL_PLACEMENT_ID";
    /**
     * Number of ads in the current batch not yet handed out; getNextNativeAd derives the list
     * index from it.
     */
    private int ad_number = 0; // 广告数
    /**
     * Set to true on a click and not reset anywhere in this class.
     */
    public boolean isOnClicked = false;

    /**
     * Created lazily on the first call, with no locking.
     */
    public static BatMobiNativeAdShareDialog getInstance() {
        if (mBatMobiAdMaterialList == null) {
            mBatMobiAdMaterialList = new BatMobiNativeAdShareDialog();
        }
        return mBatMobiAdMaterialList;
    }

    /*
     * 初始化
     */
    public void initAds(final Context pContext, String pID) {
        // Any exception thrown while building or loading the request is printed and swallowed, so
        // a failed init leaves the previous state in place.
        try {
            mContext = pContext;
            String layoutId = "";
            // If neither edition check matches, layoutId stays empty and becomes the fallback id.
            if (VideoEditorApplication.isNormalEdition()) {
                layoutId = ID_NORMAL;
            } else if (VideoEditorApplication.isLiteEdition()) {
                layoutId = ID_LITE;
            }
            LogUtil.info("video_show_ad_log", "batMobi去水印激励广告初始化并加载物料");

            // Example: pID null or "" gives layoutId, while pID "123" gives "123"; this only
            // applies while mBatMobiID is still empty.
            mBatMobiID = mBatMobiID.equals("") ? getAdId(pID, layoutId) : mBatMobiID;
            LogUtil.debug(TAG, pID + "== BatMobi init = " + mBatMobiID);
            mBatMobiBuilder = new MntBuild.Builder(
                    pContext, mBatMobiID + "",
                    MntAdType.NATIVE.getType(),
                    new IAdListener() {

                        @Override
                        public void onAdError(AdError adError) {
                            setIsLoaded(false);
                            LogUtil.info("video_show_ad_log", "batMobi去水印激励广告加载失败==" + adError.getMsg());
                            LogUtil.debug(TAG, "BatMobi onAdError:" + adError.getMsg());
                            // The error message is sent with the device language in brackets, e.g.
                            // "msg=(en)".
                            MobclickAgent.onEvent(mContext, "ADS_INCENTIVE_SHARE_INIT_BATMOBI_FAILED", adError.getMsg() + "=(" + DeviceUtil.getLanguage() + ")");
                            // 当前manager加载物料失败，初始化IncentiveAdHandle单例
                            IncentiveAdHandle.getInstance().initAd();
                        }

                        @Override
                        public void onAdClicked() {
                            LogUtil.info("video_show_ad_log", "batMobi去水印激励广告点击");
                            // These flags are raised for other parts of the app to read.
                            isOnClicked = true;
                            VideoEditorApplication.isIncentiveAdClicked = true;
                            // The editor flag is checked first; only one source flag is cleared
                            // and reported per click.
                            if (VideoEditorApplication.isIncentiveAdFromEditor) {
                                VideoEditorApplication.isIncentiveAdFromEditor = false;
                                MobclickAgent.onEvent(mContext, "INCENTIVE_AD_SHARE_CLICK_BATMOBI_IN_EDITORACTIVITY", DeviceUtil.getLanguage());
                            } else if (VideoEditorApplication.isIncentiveAdFromExportDialog) {
                                VideoEditorApplication.isIncentiveAdFromExportDialog = false;
                                MobclickAgent.onEvent(mContext, "INCENTIVE_AD_SHARE_CLICK_BATMOBI_IN_EXPORT_QUALITY_DIALOG", DeviceUtil.getLanguage());
                            }
                            // Depends on mAd having been set by getNextNativeAd before the user
                            // clicks.
                            AppSettings.saveClickedAdPackage(mContext, mAd.getPackageName());
                            // AdsService is started only on API levels below 23 (M).
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                mContext.startService(new Intent(mContext, AdsService.class));
                            }
                        }

                        @Override
                        public void onAdLoadFinish(final Object pAdObject) {
                            // instanceof already rejects null; a result of any other type is
                            // ignored, and neither flag nor fallback changes.
                            if (pAdObject != null && pAdObject instanceof MntNative) {
                                mBatNativeAd = (MntNative) pAdObject;
                                if (mBatNativeAd != null && mBatNativeAd.getAds().size() > 0) {
                                    // Resetting the count to the batch size makes getNextNativeAd
                                    // start again at index 0 of the new batch.
                                    ad_number = mBatNativeAd.getAds().size();
                                    setIsLoaded(true);
                                    LogUtil.debug(TAG, "BatMobi onAdLoadFinish:"
                                            + mBatNativeAd.getAds().size());
                                    LogUtil.info("video_show_ad_log", "batMobi去水印激励广告加载成功");
                                    MobclickAgent.onEvent(mContext, "ADS_INCENTIVE_SHARE_INIT_BATMOBI_SUCCESS", DeviceUtil.getLanguage());
                                    if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                                        TimedToast.show("开始预加载购买去水印pro batmobi激励广告的图片");
                                    }
                                    // 原生广告加载成功后，图片进行预加载
                                    for (int i = 0; i < mBatNativeAd.getAds().size(); i++) { // 预加载所有的图片

                                        // First URL of the "320x200" creative for ad i, captured
                                        // so the icon callbacks can start the large-image load.
                                        final String ImageUrl = (String) ((Ad) mBatNativeAd.getAds().get(i)).getCreatives("320x200").get(0); // 图片链接
                                        // The icon loads first and the large image is chained from
                                        // the failed, complete and cancelled callbacks, so the
                                        // large image is preloaded whatever happens to the icon.
                                        VideoEditorApplication.getInstance().loadImage(((Ad) mBatNativeAd.getAds().get(i)).getIcon(), null, new
                                                ImageLoadingListener() {
                                                    @Override
                                                    public void onLoadingStarted(String s, View view) {
                                                        LogUtil.info("video_show_ad_log", "batmobi去水印激励广告icon预加载开始");
                                                    }

                                                    @Override
                                                    public void onLoadingFailed(String s, View view,
                                                                                FailReason failReason) {
                                                        LogUtil.info("video_show_ad_log", "batmobi去水印激励广告icon预加载结束");
                                                        loadImage(ImageUrl);
                                                    }

                                                    @Override
                                                    public void onLoadingComplete(String s, View view,
                                                                                  Bitmap bitmap) {
                                                        LogUtil.info("video_show_ad_log", "batmobi去水印激励广告icon预加载成功");
                                                        loadImage(ImageUrl);
                                                    }

                                                    @Override
                                                    public void onLoadingCancelled(String s,
                                                                                   View view) {
                                                        LogUtil.info("video_show_ad_log", "batmobi去水印激励广告icon预加载取消");
                                                        loadImage(ImageUrl);
                                                    }
                                                });
                                    }
                                } else {
                                    // A batch with no ads counts as a failure and hands over to
                                    // the fallback handler, like onAdError.
                                    setIsLoaded(false);
                                    LogUtil.info("video_show_ad_log", "batMobi去水印激励获取的物料为零");
                                    LogUtil.debug(TAG, "BatMobi onAdLoadFinish:mBatNativeAd为空或为0");
                                    // 当前manager加载物料失败，初始化IncentiveAdHandle单例
                                    IncentiveAdHandle.getInstance().initAd();
                                    MobclickAgent.onEvent(mContext, "ADS_INCENTIVE_SHARE_INIT_BATMOBI_FAILED_ZERO");
                                }
                            }
                        }

                        @Override
                        public void onAdShowed() {
                        }

                        @Override
                        public void onAdClosed() {
                        }
                    }
            );
            // The creative size must match the "320x200" key read in onAdLoadFinish.
            mBatMobiBuilder.setAdsNum(10).setCreatives("320x200");
            MntLib.load(mBatMobiBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preload only: no target view is passed, and each outcome is just logged.
     */
    private void loadImage(final String pImageUrl) {
        VideoEditorApplication.getInstance().loadImage(pImageUrl, null, new
                ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        LogUtil.info("video_show_ad_log", "batmobi去水印激励广告大图预加载开始");
                    }

                    @Override
                    public void onLoadingFailed(String s, View view,
                                                FailReason failReason) {
                        LogUtil.info("video_show_ad_log", "batmobi去水印激励广告大图预加载结束");
                    }

                    @Override
                    public void onLoadingComplete(String s, View view,
                                                  Bitmap bitmap) {
                        LogUtil.info("video_show_ad_log", "batmobi去水印激励广告大图预加载成功");
                    }

                    @Override
                    public void onLoadingCancelled(String s,
                                                   View view) {
                        LogUtil.info("video_show_ad_log", "batmobi去水印激励广告大图预加载取消");
                    }
                });
    }

    /**
     * Example with 10 ads: the first call drops ad_number to 9 and returns index 10-9-1 = 0, the
     * second returns index 1, and the tenth returns index 9. It then triggers a reload and clears
     * isLoaded, and further calls return null until a new batch arrives. The index assumes the
     * list size has not changed since ad_number was set.
     */
    public Ad getNextNativeAd() {
        if (ad_number > 0) {
            ad_number--;
            // Clearing first means mAd is left null when the inner else branch returns null.
            if (mAd != null) {
                mAd = null;
            }
            if (mBatNativeAd != null && mBatNativeAd.getAds().size() > 0) {
                mAd = (Ad) mBatNativeAd.getAds().get(mBatNativeAd.getAds().size() - ad_number - 1);
                // Handing out the last ad starts fetching the next batch, so one may be ready by
                // the next request.
                if (ad_number == 0) {
                    setIsLoaded(false);
                    if (mBatNativeAd != null) {
                        MntLib.load(mBatMobiBuilder.build());
                    }
                }
                return mAd;
            } else {
                // Reloads only if a batch was delivered before, which also means initAds has
                // created the builder.
                if (mBatNativeAd != null) {
                    MntLib.load(mBatMobiBuilder.build());
                    setIsLoaded(false);
                }
                return null;
            }
        } else {
            // Count exhausted; the same reload runs when a batch has been delivered before.
            if (mBatNativeAd != null) {
                MntLib.load(mBatMobiBuilder.build());
                setIsLoaded(false);
            }
            return null;
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Set by the load callbacks and by getNextNativeAd when the batch runs out or a reload is
     * issued.
     */
    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }


    /**
     * Null or empty pId falls back to pDefaultId; any other value is returned unchanged.
     */
    private String getAdId(String pId, String pDefaultId) {
        if (pId == null || pId.equals("")) {
            return pDefaultId;
        }
        return pId;
    }
}
