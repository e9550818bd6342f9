/*
 * Shared holder of native ad state for material-list screens, reached through the lazily created
 * instance from getInstace. initNativeAd stores the Context and settles the placement id once.
 * registerAds takes a container view and one of the TYPE_ codes, and callers set and read the
 * loaded flag.
 */
package media.video.music.slideshow.effect.ads;

import android.content.Context;
import android.view.View;

import com.facebook.ads.NativeAd;

import java.util.List;

import media.video.music.slideshow.effect.tool.LogUtil;

public class FaceBookNativeAdForMaterialList {

    private final static String TAG = "materialList";

    /**
     * Material kind codes from 0 to 4, passed as the type argument of registerAds.
     */
    public static final int TYPE_THEME = 0;
    public static final int TYPE_MUSIC = 1;
    public static final int TYPE_STICKER = 2;
    public static final int TYPE_SOUND_EFFECT = 3;
    public static final int TYPE_FONT = 4;

    private static FaceBookNativeAdForMaterialList mFaceBookNativeAd;

    public final String PLACEMENT_ID_LABS = "YOUR_FACEBOOK_PLACEMENT_ID";
    public final String PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_PLACEMENT_ID";
    public final String PLACEMENT_ID_LITE = "YOUR_FACEBOOK_PLACEMENT_ID";
    private final int AD_NUMBER = 2;
    private List<NativeAd> nativeAds;
    private Context mContext;
    private int ad_number = 0;
    public String mPalcementId = "";
    private boolean isLoaded = false;

    /**
     * Creates the instance on first use, so every caller shares one set of fields.
     */
    public static FaceBookNativeAdForMaterialList getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookNativeAdForMaterialList();
        }
        return mFaceBookNativeAd;
    }

    public void initNativeAd(Context context, int palcement_id_version, String
            facebookMaterialListPlacementId) {
        mContext = context;
        LogUtil.info("video_show_ad_log", "facebook素材列表广告初始化并加载物料");
        // The id is resolved only while mPalcementId is empty, so a non-empty id from an earlier
        // call is kept. A null or empty argument yields the default.
        mPalcementId = mPalcementId.equals("") ?
                getAdId(facebookMaterialListPlacementId, "YOUR_FACEBOOK_PLACEMENT_ID") : mPalcementId;
    }

    public void registerAds(final View container, final int type) {
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * Returns default_id for a null or empty ad_id, testing null first so equals is never called
     * on null.
     */
    private String getAdId(String ad_id, String default_id) {
        return ad_id == null || ad_id.equals("") ? default_id : ad_id;
    }
}
