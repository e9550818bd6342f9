/*
 * Loads a batch of native ads for the exit-from-home screen through MntLib and fills the exit ad
 * views from the first ad in that batch. getInstance lazily creates the shared instance and two
 * static image display options that fillAds reuses. initAds fixes the ad unit ID on its first
 * usable value and requests 3 ads with 320x200 creatives. On success the listener sets the loaded
 * flag and calls the one-argument initAds inherited from BaseExitHomeAds; on an empty batch or an
 * error it clears the flag and calls ExitAdHandle.initAd(). fillAds does nothing until a batch has
 * been stored in mBatNativeAd.
 */
package media.video.music.slideshow.effect.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mnt.Ad;
import com.mnt.AdError;
import com.mnt.IAdListener;
import com.mnt.MntAdType;
import com.mnt.MntBuild;
import com.mnt.MntLib;
import com.mnt.MntNative;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.handle.ExitAdHandle;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.ImageLoaderUtil;

public class BatMobiAdExitHome extends BaseExitHomeAds {
    private static final String TAG = "ExitHome";
    public static final String ID_NORMAL = "YOUR_BATMOBI_EXIT_NORMAL_ID";
    public static final String ID_LITE = "YOUR_BATMOBI_EXIT_LITE_ID";
    private String mBatMobiID = "";
    private MntNative mBatNativeAd;
    private Context mContext;
    private static BatMobiAdExitHome mBatMobiAdExitHome;
    /**
     * Cover image options use the exit_empty_photo drawable as placeholder; they are built once
     * and shared by every fillAds call.
     */
    private static DisplayImageOptions mOptions;
    /**
     * Icon options cache in memory and on disk and decode as RGB_565, which takes two bytes per
     * pixel instead of the four of ARGB_8888.
     */
    private static DisplayImageOptions mIconOptions;

    /**
     * Create and get BatMobiAdExitHome instance
     */
    public static BatMobiAdExitHome getInstance() {
        if (mBatMobiAdExitHome == null) {
            mBatMobiAdExitHome = new BatMobiAdExitHome();
        }
        if (null == mOptions) {
            mOptions = ImageLoaderUtil.createDisplayOptions(R.drawable.exit_empty_photo, true, true, true);
        }
        if (null == mIconOptions) {
            mIconOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }
        return mBatMobiAdExitHome;
    }

    /**
     * init BatMobi ad
     *
     * @param context
     * @param adID
     */
    public void initAds(Context context, String adID) {
        try {
            mContext = context;
            String tempId = "";
            if (VideoEditorApplication.isNormalVersion()) {
                tempId = ID_NORMAL;
            } else if (VideoEditorApplication.isLiteVersion()) {
                tempId = ID_LITE;
            }

            LogUtil.info("video_show_ad_log", "batMobi退出广告初始化并加载物料");

            // The ID is resolved only while mBatMobiID is still empty, so later adID arguments are
            // ignored. Example: a first call with adID "" in the normal build stores ID_NORMAL,
            // and a later call with a non-empty adID still loads ID_NORMAL. If the build is
            // neither normal nor lite and adID is empty, the ID stays "" and is resolved again on
            // the next call.
            mBatMobiID = mBatMobiID.equals("") ? getAdId(adID, tempId) : mBatMobiID;
            LogUtil.debug(TAG, adID + "== batMobiExit init = " + mBatMobiID);
            //Loading an Native Ad
            MntLib.load(new MntBuild.Builder(context, "" + mBatMobiID, MntAdType.NATIVE.getType(),
                    new IAdListener() {
                        @Override
                        public void onAdLoadFinish(Object adData) {
                            // A null result or one that is not an MntNative is ignored: the loaded
                            // flag is left as it was and no fallback is started.
                            if (adData != null && adData instanceof MntNative) {
                                mBatNativeAd = (MntNative) adData;
                                if (null != mBatNativeAd && mBatNativeAd.getAds().size() > 0) {
                                    // The flag is set before the inherited initAds runs, so that
                                    // code already sees this source as loaded.
                                    setIsLoaded(true);
                                    initAds(mContext);
                                    MobclickAgent.onEvent(mContext, "ADS_EXIT_INIT_BATMOBI_SUCCESS", DeviceUtil.getLanguage());
                                    LogUtil.debug(TAG, "BatMobi onAdLoadFinish:" + mBatNativeAd.getAds().size());
                                } else {
                                    setIsLoaded(false);
                                    LogUtil.debug(TAG, "BatMobi onAdLoadFinish:mBatNativeAd为空或为0");
                                    ExitAdHandle.getInstance().initAd();
                                    MobclickAgent.onEvent(mContext, "ADS_EXIT_INIT_BATMOBI_FAILED_ZERO");
                                }
                            }
                        }

                        @Override
                        public void onAdError(AdError error) {
                            setIsLoaded(false);
                            LogUtil.debug(TAG, "BatMobi onAdError:" + error.getMsg());
                            MobclickAgent.onEvent(mContext, "ADS_EXIT_INIT_BATMOBI_FAILED", error.getMsg() + "=(" + DeviceUtil.getLanguage() + ")");
                            // The error path and the empty-batch path both end in
                            // ExitAdHandle.initAd(), so any failed load here is followed by
                            // whatever loading that handle does next.
                            ExitAdHandle.getInstance().initAd();
                        }

                        @Override
                        public void onAdShowed() {
                        }

                        @Override
                        public void onAdClosed() {
                        }

                        @Override
                        public void onAdClicked() {
                            MobclickAgent.onEvent(mContext, "ADS_EXIT_ONCLICK_BATMOBI_SUCCESS", DeviceUtil.getLanguage());
                        }
                    }).setAdsNum(3).setCreatives("320x200").build());
        } catch (Exception e) {
            // An exception during setup is only printed; the loaded flag keeps its previous value
            // and no fallback is started.
            e.printStackTrace();
        }
    }

    /**
     * Prefers the remotely supplied ID and falls back to the build default when it is null or
     * empty. Example: (null, ID_LITE) returns ID_LITE, while ("x", ID_LITE) returns "x".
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

    @Override
    protected void fillAds(ImageView mCoverImageView, ImageView mIconImageView, TextView mDescTextView, TextView mNameTextView, Button mCallToActionButton, LinearLayout mMediaView, LinearLayout adView) {
        if (mBatNativeAd != null) {
            // Only the first ad of the batch is displayed.
            Ad mdata = mBatNativeAd.getAds().get(0);
            VideoEditorApplication.getInstance().displayImage(mdata.getCreatives("320x200").get(0), mCoverImageView, mOptions);
            VideoEditorApplication.getInstance().displayImage(mdata.getIcon(), mIconImageView, mIconOptions);
            // The title comes from AdUtil.showAdNametitle, given the ad name, the "BM" tag and the
            // resolved unit ID.
            mNameTextView.setText(AdUtil.showAdNametitle(mContext, mdata.getName(), "BM", "" + mBatMobiID));
            mDescTextView.setText(mdata.getDescription());
            // App type 2 labels the button "Install"; any other type labels it "Check".
            mCallToActionButton.setText(mdata.getAppType() == 2 ? "Install" : "Check");
            // Registers the whole adView container with the SDK for the displayed ad.
            mBatNativeAd.registerView(adView, mdata);
        }
    }
}
