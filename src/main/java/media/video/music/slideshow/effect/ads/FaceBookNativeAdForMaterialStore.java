/*
 * Shared holder of native ad state for the material store, with one instance created lazily by
 * getInstace. Ad images go through the shared Universal Image Loader with mImageLoadingListener.
 * Each decoded bitmap is stored by URI in a table that getAdsBitmap exposes, and a failed load is
 * started again. getCount reports the queued ads, and callers set and read the loaded flag.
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

import media.video.music.slideshow.effect.tool.LogUtil;

public class FaceBookNativeAdForMaterialStore {

    private static final String TAG = "MaterialStore";

    private static FaceBookNativeAdForMaterialStore sFaceBookNativeAdForMaterialStore;
    private final String PLACEMENT_ID_LABS = "YOUR_FACEBOOK_PLACEMENT_ID";
    private final String PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_PLACEMENT_ID";
    private final String PLACEMENT_ID_LITE = "YOUR_FACEBOOK_PLACEMENT_ID";
    private final int AD_NUMBER = 3;
    private Context mContext;
    private Deque<NativeAd> mNativeAds = new ArrayDeque<NativeAd>();
    private ImageSize mImageSize;

    public String mPalcementId = "";

    private boolean isLoaded = false;
    private boolean isLoading = true;

    /**
     * Bitmaps keyed by image URI. Hashtable methods are synchronized, so loader callbacks and
     * readers do not corrupt the table. getAdsBitmap hands out this table itself.
     */
    private Hashtable<String, Bitmap> mAdsBitmap = new Hashtable<String, Bitmap>();

    private SimpleImageLoadingListener mImageLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Null results are skipped, so the table holds only decoded bitmaps. Loading the same
            // URI again replaces the earlier entry.
            if (loadedImage != null) {
                mAdsBitmap.put(imageUri, loadedImage);
                LogUtil.debug(TAG, " facebook ads size" + mAdsBitmap.size());
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason
                failReason) {
            LogUtil.debug(TAG, " facebook ads fail" + failReason);
            // Starts a new load of the same URI with the same size and listener. Each failure
            // therefore triggers another attempt, until a load completes or is cancelled;
            // cancellation falls to the base listener.
            ImageLoader.getInstance().loadImage(imageUri, mImageSize,
                    mImageLoadingListener);
        }
    };

    public static FaceBookNativeAdForMaterialStore getInstace() {
        if (sFaceBookNativeAdForMaterialStore == null) {
            sFaceBookNativeAdForMaterialStore = new FaceBookNativeAdForMaterialStore();
        }
        return sFaceBookNativeAdForMaterialStore;
    }

    /**
     * Size of the ad queue, which starts empty.
     */
    public int getCount() {
        return mNativeAds.size();
    }

    /**
     * Returns the live table, so callers see bitmaps added later.
     */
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
     * Falls back to default_id when ad_id is null or empty. For example, (null, "x") gives "x".
     */
    private String getAdId(String ad_id, String default_id) {
        return ad_id == null || ad_id.equals("") ? default_id : ad_id;
    }
}
