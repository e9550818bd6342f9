/*
 * Shared holder of native ad state for the material dialog, reached through the lazily created
 * instance that getInstace returns. initNativeAd must run first: it records the Context, derives
 * an image size from the screen width and settles the placement id. loadImage sends one image URL
 * through the application's image loader and only logs the outcome. Callers set and read the
 * loaded flag, and getCount reports how many ads sit in the queue.
 */
package media.video.music.slideshow.effect.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.facebook.ads.NativeAd;

import java.util.ArrayDeque;
import java.util.Deque;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.tool.LogUtil;

public class FaceBookAdMaterialDialog {

    private static final String TAG = "MaterialDialog";

    /**
     * Single shared instance. It is null until the first getInstace call, and after that every
     * caller reads and writes the same fields.
     */
    private static FaceBookAdMaterialDialog mFaceBookNativeAd;
    private final String PLACEMENT_ID_LABS = "";
    private String PLACEMENT_ID_LITE;
    private String PLACEMENT_ID_NORMAL;
    private int AD_NUMBER;
    private Context mContext;
    private boolean isLoading = true;
    public Material material;
    /**
     * Queue of native ads. getCount reports its size, and it starts empty.
     */
    private Deque<NativeAd> mNativeAds = new ArrayDeque<NativeAd>();
    private boolean isLoaded = false;
    public String mPalcementId = "";
    public boolean isOnClicked = false;
    private ImageSize mImageSize;

    public static FaceBookAdMaterialDialog getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookAdMaterialDialog();
        }
        return mFaceBookNativeAd;
    }

    public void initNativeAd(Context context, int palcement_id_version, String
            facebookMaterialDetailPlacementId) {
        LogUtil.debug(TAG, "faceBook.initNativeAd palcement_id_version:" +
                palcement_id_version);
        // The Context has to be stored before the display metrics are read on the next lines,
        // because they come from mContext.
        mContext = context;
        LogUtil.info("video_show_ad_log", "facebook素材激励广告初始化并加载物料");
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        // The image is full screen width by half that width. For example, a screen 1080 px wide
        // gives 1080x540.
        mImageSize = new ImageSize(width, width / 2);
        // The id is settled only while mPalcementId is still empty, so the first non-empty result
        // holds for later calls. A null or empty argument falls back to the default id.
        mPalcementId = mPalcementId.equals("") ?
                getAdId(facebookMaterialDetailPlacementId, "YOUR_FACEBOOK_PLACEMENT_ID") : mPalcementId;
        LogUtil.debug(TAG, "faceBook.initNativeAd mPlacementId:" + mPalcementId);
    }


    public int getCount() {
        return mNativeAds.size();
    }

    public void onAdsLoaded() {

    }

    /**
     * Package-private and called from the icon listener after the icon load ends. null goes in as
     * the loader's second argument, and the listener only logs, so nothing is stored here.
     */
    final void loadImage(final String imageUrl) {
        VideoEditorApplication.getInstance().loadImage(imageUrl, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                LogUtil.info("video_show_ad_log", "facebook素材激励广告大图预加载开始");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason
                    failReason) {
                LogUtil.info("video_show_ad_log", "facebook素材激励广告大图预加载结束");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap
                    loadedImage) {
                LogUtil.info("video_show_ad_log", "facebook素材激励广告大图预加载成功");
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                LogUtil.info("video_show_ad_log", "facebook素材激励广告大图预加载取消");
            }
        });
    }

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public boolean isLoaded() {
        return this.isLoaded;
    }

    /**
     * Returns default_id when ad_id is null or empty. The null test comes first so equals is never
     * called on null. For example, ("", "x") gives "x" and ("a", "x") gives "a".
     */
    private String getAdId(String ad_id, String default_id) {
        return ad_id == null || ad_id.equals("") ? default_id : ad_id;
    }
}
