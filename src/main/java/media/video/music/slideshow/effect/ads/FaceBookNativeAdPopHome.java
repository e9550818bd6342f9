/*
 * Lazily created singleton holding the home pop-up ad's loaded flag, which changes only through
 * setIsLoaded.
 */
package media.video.music.slideshow.effect.ads;

/**
 * Singleton for the home-screen pop-up native ad, like the FaceBookNativeAdFor* holders: it keeps the loaded
 * flag, which stays false while no Facebook ad is loaded for it.
 */
public class FaceBookNativeAdPopHome {

    /**
     * Created by the first getInstace call and shared afterwards.
     */
    private static FaceBookNativeAdPopHome mFaceBookNativeAd;

    /**
     * Starts false; this class never changes it except through setIsLoaded.
     */
    private boolean isLoaded = false;

    public static FaceBookNativeAdPopHome getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookNativeAdPopHome();
        }
        return mFaceBookNativeAd;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }
}
