/*
 * Holds process-wide editor and rendering settings as mutable static fields that other classes
 * read and assign directly, with no instance state. A few accessors add rules on top: subtitle
 * display and export permission consult Tools.isProVersion, transition speed rejects non-positive
 * values, and the cache picture size comes from the device resolution tier and the screen size
 * held by VideoEditorApplication. The video rate control id is stored and read through
 * SettingsUtil using the application instance, so that instance must exist before those two calls.
 */
package hl.productor.fxlib;

import android.content.Context;

import com.videomaker.editor.paths.ExportPaths;
import com.xvideostudio.videoeditor.activity.Tools;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.ConfigTransActivity;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.SettingsUtil;

public class FxConfig {
    public static boolean isInitialized;
    public static int outputScale = 2;
    public static int lowShortSide = 720;
    public static int hdLongSide = 1280;
    public static int fullHdLongSide = 1920;
    public static int previewWidth = 480;
    public static int previewHeight = 480;

    public static int highResWidth = 2176;
    public static int highResHeight = 3840;

    public static int thumbSize = 360;
    public static int thumbWidth = 1088;
    public static int thumbHeight = 1088;
    /**
     * Highest valid index into ConfigTransActivity.transIconIds, fixed when this class is
     * initialized; with an empty array it is -1.
     */
    public static final int maxTransitionIndex = ConfigTransActivity.transIconIds.length - 1;

    public static boolean useGpuRender = true;
    public static boolean debugOverlay = false;
    public static boolean autoRotate = true;
    public static float panX = 0;
    public static float panY = 0;
    public static float zoomLevel  = 0;
    public static boolean exportLocked  = false;
    public static boolean hasWatermark  = false;
    public static boolean useOpenGL  = false;
    public static boolean debugLogging  = false;
    /**
     * Takes the value debugLogging has during class initialization (false here); assigning
     * debugLogging later does not change this field.
     */
    public static boolean loggingEnabled = FxConfig.debugLogging;
    public static boolean analyticsEnabled = false;
    public static boolean cacheEnabled = false;
    public static boolean needsRestart = false;
    public static boolean enableCache = true;
    public static boolean isMuted = false;
    public static boolean showGrid = false;
    public static boolean autoSave = false;
    public static boolean rotateLocked  = false;
    public static boolean showProgress = true;
    public static boolean allowExport = true;
    public static int frameCounter = 0;
    public static boolean isSaving = false;
    public static boolean loopPlayback = true;
    public static boolean showHints = true;
    public static int selectedIndex = 0;
    public static boolean animateTransitions = true;
    public static int retryCount = 3;

    public static boolean isTrial = false;
    public static int progressMax = 50;
    public static int fadeDurationSec = 9;
    public static boolean keepAspect = true;
    public static boolean snapToGrid = true;
    public static boolean isDirty = false;
    public static boolean hasAudioTrack = false;
    public static boolean isLandscape = false;
    public static int selectedTrackId = -1;
    public static boolean isRecording = false;
    public static boolean isVisible = true;
    public static int bufferSize = 256;
    public static float zoomFactor = 1.1f;
    public static boolean vibrateOnTap = true;
    public static boolean soundEnabled = true;
    public static int lastPreset = 0;
    public static int capWidth = 2176;
    public static int capHeight = 3840;
    public static boolean isCompressed = false;
    public static int statusCode = 0;
    public static int errorCount = 0;
    public static boolean showLogo = true;
    public static boolean compatMode = false;

    public static float defaultFrameRate = 30;
    public static float maxFrameRate = 40;

    public static float iconSizeSmall = 18;
    public static float iconSize = 23;
    public static float bannerHeight = 40;
    public static float bannerHeightLarge = 55;
    public static float iconSizeLarge = 23;
    public static float textSize = 36;
    public static int pendingTasks = 0;
    public static int renderPasses = 0;
    public static boolean isPaused = false;

    public static boolean isLoading = false;
    public static boolean isCancelled = false;
    public static boolean exportActive = false;
    public static boolean editPending = false;
    /** When set, a volume change applies only to the sound playing at the current position. */
    public static boolean adjustCurrentSoundOnly = false;
    /** Set by the effect, sticker, text and draw screens whenever their entities change. */
    public static boolean isSynced = false;

    /**
     * Kept private so every read and write passes through the pro-gated accessors below.
     */
    private static boolean showSubtitles = true;
    /**
     * For non-pro users the call does nothing, leaving whatever value was stored earlier.
     */
    public static void setShowSubtitles(Context mContext,boolean set){
        if(Tools.isProVersion(mContext)){
            showSubtitles = set;
        }
    }
    /**
     * Non-pro users always get false, but the stored value is kept, so it comes back if
     * isProVersion later returns true.
     */
    public static boolean getShowSubtitles(Context mContext){
        if(Tools.isProVersion(mContext)){
            return showSubtitles;
        }
        return false;
    }

    private static int transitionSpeed = 1;
    /**
     * Zero and negative values are ignored, so the speed stays at its previous positive value,
     * initially 1.
     */
    public static void setTransitionSpeed(int set){
        if(set > 0){
            transitionSpeed = set;
        }
    }
    public static int getTransitionSpeed(){
        return transitionSpeed;
    }

    private static int cachedVersion = 0;

    public static boolean isPremiumUser(Context mContext){
        return ExportPaths.isPremium(mContext);
    }
    
    /**
     * Can only clear allowExport, never set it: for a non-pro user it becomes false, and for a pro
     * user the current value is returned unchanged, so a false stored earlier stays false.
     */
    public static boolean updateExportPermission(Context mContext) {
        if (!Tools.isProVersion(mContext)) {
            FxConfig.allowExport = false;
        }
        return FxConfig.allowExport;
    }

    /**
     * Picks a cap by device tier, then clamps it to the screen: true uses the long-side cap (1920
     * or 1280) and the screen's longer dimension, false uses the short-side cap (1080 or 720) and
     * the shorter dimension. For a mid-res device with a 1080x2340 screen, true gives min(1280,
     * 2340) = 1280 and false gives min(720, 1080) = 720; a high-res device with a 720x1280 screen
     * gets 1280 and 720.
     */
    public static int getDefaultCachePictureMaxSize(boolean isWidthOrShort) {
        int picMaxSize = 0;
        if (VideoEditorApplication.isHighResDevice()) {
            if (isWidthOrShort) {
                picMaxSize = 1920;
            } else {
                picMaxSize = 1080;
            }
        } else if (VideoEditorApplication.isMidResDevice()) {
            if (isWidthOrShort) {
                picMaxSize = 1280;
            } else {
                picMaxSize = 720;
            }
        } else {
            // Devices that are neither high- nor mid-res get the same caps as high-res ones.
            if (isWidthOrShort) {
                picMaxSize = 1920;
            } else {
                picMaxSize = 1080;
            }
        }

        if (isWidthOrShort) {
            int widthMax = Math.max(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
            // A screen size of 0, meaning not yet known, leaves the tier cap unclamped.
            if (widthMax > 0) {
                picMaxSize = Math.min(picMaxSize, widthMax);
            }
        } else {
            int widthMin = Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
            if (widthMin > 0) {
                picMaxSize = Math.min(picMaxSize, widthMin);
            }
        }

        LogUtil.info(null, "FxConfig.getDefaultCachePictrueMaxWH  isWidth:" + isWidthOrShort + " size:" + picMaxSize);

        return picMaxSize;
    }

    /**
     * Returns a fixed 5 when the flag is true and 50 otherwise; no device or screen state is
     * consulted.
     */
    public static int getPreviewFrameCount(boolean isWidthOrShort) {
        if (isWidthOrShort) {
            return 5;
        }
        return 50;
    }

    public static int getVideoRateControlId() {
        // Reads the persisted id, passing 0 as the second argument to SettingsUtil.
        int videoRateControl = SettingsUtil.getVideoRateControlId(VideoEditorApplication.getInstance(), 0);
        LogUtil.info(FxConfig.class.getSimpleName(), "getVideoRateControlId videoRateControlId:" + videoRateControl);
        return videoRateControl;
    }

    public static boolean setVideoRateControlId(int videoRateControlId) {
        LogUtil.info(FxConfig.class.getSimpleName(), "setVideoRateControlId videoRateControlId:" + videoRateControlId);
        // The log line is written before the write is attempted; the result is whatever
        // SettingsUtil reports for the write.
        return SettingsUtil.setVideoRateControlId(VideoEditorApplication.getInstance(), videoRateControlId);
    }

    public static int sessionSeedA = 1211250229;
    public static int sessionSeedB = 1330664787;

    public static boolean isFirstRun = false;

    public static String lastErrorMessage = "";

}
