/*
 * Lazily created singleton with the share-dialog ad's loaded flag and a public click marker that
 * other code sets and clears.
 */
package media.video.music.slideshow.effect.ads;

/**
 * Singleton for the share-dialog incentive native ad, like the FaceBookNativeAdFor* holders: it keeps the loaded
 * flag, which stays false while no Facebook ad is loaded for it.
 */
public class FaceBookNativeAdShareDialog {

    private static FaceBookNativeAdShareDialog mFaceBookNativeAd;

    /**
     * Starts false and changes only through setIsLoaded.
     */
    private boolean isLoaded = false;
    /**
     * Set when the user taps the ad; AppInstallReceiver reads and clears it.
     */
    public boolean isOnClicked = false;

    /**
     * Created by the first getInstace call, so the click marker is shared by every caller.
     */
    public static FaceBookNativeAdShareDialog getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookNativeAdShareDialog();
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
