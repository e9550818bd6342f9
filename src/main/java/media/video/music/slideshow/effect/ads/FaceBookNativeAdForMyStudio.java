/*
 * Shared holder of native ad state for the studio list, created lazily by getInstace. initNativeAd
 * stores the Context and settles the placement id once. Callers also keep two flags here: a boxed
 * first-show flag and a primitive loaded flag.
 */
package media.video.music.slideshow.effect.ads;

import android.content.Context;

import com.facebook.ads.NativeAd;

import java.util.List;

import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.tool.LogUtil;

public class FaceBookNativeAdForMyStudio {

    private static final String TAG = "MyStudioAd";

    private static FaceBookNativeAdForMyStudio mFaceBookNativeAd;

    private final String PLACEMENT_ID_LABS = "YOUR_FACEBOOK_PLACEMENT_ID";
    private final String PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_PLACEMENT_ID";
    private final String PLACEMENT_ID_LITE = "YOUR_FACEBOOK_PLACEMENT_ID";
    private final int AD_NUMBER = 4;
    private Context mContext;
    private List<NativeAd> nativeAds;
    private int ad_number = 0;
    public Material material;
    /**
     * Boxed Boolean that starts at true. It can also hold null if a caller passes null to
     * setFirstShowAd.
     */
    private Boolean isFirstShowAd = true;
    /**
     * Primitive field, so it reads false until setIsLoaded is called.
     */
    private boolean isLoaded;
    public String mPalcementId = "";

    public static FaceBookNativeAdForMyStudio getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookNativeAdForMyStudio();
        }
        return mFaceBookNativeAd;
    }

    public void initNativeAd(Context context, int placementId, String facebookMyStudioPlacementId
    ) {
        LogUtil.debug(TAG, "facebook Native ads manager init");
        mContext = context;
        LogUtil.info("video_show_ad_log", "facebook工作室列表广告初始化并加载物料");
        // Resolved only while mPalcementId is empty, so the first non-empty id sticks. A null or
        // empty argument gives the default.
        mPalcementId = mPalcementId.equals("") ?
                getAdId(facebookMyStudioPlacementId, "YOUR_FACEBOOK_PLACEMENT_ID") : mPalcementId;
    }

    /**
     * Returns the value it was given, so a caller can set the flag and test it in one expression.
     */
    public Boolean setFirstShowAd(Boolean isFirstShowAd) {
        this.isFirstShowAd = isFirstShowAd;
        return isFirstShowAd;
    }

    public Boolean getFirstShowAd() {
        return this.isFirstShowAd;
    }

    public boolean isLoaded() {
        return this.isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * Returns default_id when ad_id is null or empty, checking null before calling equals.
     */
    private String getAdId(String ad_id, String default_id) {
        return ad_id == null || ad_id.equals("") ? default_id : ad_id;
    }
}
