/*
 * Shared holder of native ad state for the share screen, created lazily by getInstace. Ad images
 * load through the Universal Image Loader with mImageLoadingListener. Each decoded bitmap goes
 * into a URI-keyed table that getAdsBitmap returns, and each failure starts the same load again.
 * Callers read the queue size through getCount and set and read the loaded flag.
 */
package media.video.music.slideshow.effect.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.facebook.ads.NativeAd;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Hashtable;

import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.tool.LogUtil;

public class FaceBookNativeAdForShare {

    private static final String TAG = "ShareAd";

    private static FaceBookNativeAdForShare mFaceBookNativeAd;

    private String PLACEMENT_ID_LABS;
    private String PLACEMENT_ID_NORMAL;
    private String PLACEMENT_ID_LITE;
    private final int AD_NUMBER = 2;
    private boolean isLoading = true;
    public Material material;
    private ImageSize mImageSize;

    private Deque<NativeAd> mNativeAds = new ArrayDeque<NativeAd>();
    private Context mContext;
    private boolean isLoaded = false;
    /**
     * URI-to-bitmap table filled by the loader callback. Hashtable synchronizes each call, and the
     * same table object is returned to callers.
     */
    private Hashtable<String, Bitmap> mAdsBitmap = new Hashtable<String, Bitmap>();

    public String mPalcementId = "";
    private SimpleImageLoadingListener mImageLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // Only non-null bitmaps are stored. A URI already present is overwritten by the new
            // bitmap.
            if (loadedImage != null) {

                mAdsBitmap.put(imageUri, loadedImage);
                LogUtil.debug("ADSShare", " facebook ads size"
                        + mAdsBitmap.size());
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason
                failReason) {
            LogUtil.debug("ADSShare", " facebook ads fail" + failReason);
            // Reloads the failed URI with the same size and listener, so a URI that keeps failing
            // keeps being requested until a load completes or is cancelled.
            ImageLoader.getInstance().loadImage(imageUri, mImageSize,
                    mImageLoadingListener);
        }
    };

    public static FaceBookNativeAdForShare getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookNativeAdForShare();
        }
        return mFaceBookNativeAd;
    }

    /**
     * Number of ads waiting in the queue. It is 0 until ads are added.
     */
    public int getCount() {
        return mNativeAds.size();
    }

    public Hashtable<String, Bitmap> getAdsBitmap() {
        return mAdsBitmap;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public void initNativeAd(Context context, int palcement_id_version, String placementId) {

    }

    public void onAdsLoaded() {

    }

    /**
     * Gives default_id when ad_id is null or empty. For example, ("", "x") gives "x" and ("id",
     * "x") gives "id".
     */
    private String getAdId(String ad_id, String default_id) {
        return ad_id == null || ad_id.equals("") ? default_id : ad_id;
    }
}
