/*
 * Is the Android application object: onCreate stores the instance and context statically, fills
 * the package, version, locale, screen and storage facts through initAppState, creates the app's
 * folders, copies built-in music, theme and sound-effect files from the assets, sets up the image
 * loader and starts a font scan. The rest of the app reads this state through static fields and
 * many alias methods that return the same value. Every licence answer comes from isPro, which
 * reads the purchase recorded in AppSettings. The download controller, draft helpers and
 * background colour list are built lazily on first request and then shared.
 */
package media.video.music.slideshow.effect;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontScanCallBack;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.fxlib.FxConfig;

import media.video.music.slideshow.effect.activity.ConfigTextActivity;
import media.video.music.slideshow.effect.common.FileUtils;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.fx.FxStore;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.materialdownload.DownloadController;
import media.video.music.slideshow.effect.bean.AdAppInfo;
import media.video.music.slideshow.effect.materialdownload.MaterialDownloadListener;
import media.video.music.slideshow.effect.model.ClipInfo;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.ImageLoaderUtil;

import org.dradelor.videoeditor.database.DraftNameHelper;
import org.dradelor.videoeditor.database.MyFontEntity;
import org.dradelor.videoeditor.database.VideoItem;
import org.dradelor.videoeditor.draft.DraftBoxManager;
import org.stagex.danmaku.helper.SystemUtility;

/**
 * The application: app-wide state, the app's folders, settings and image loader set up at start,
 * the open screens, and the licence state the app has recorded (unpaid until a purchase is
 * recorded).
 */
public class VideoEditorApplication extends Application {
    /**
     * Set first in onCreate; static helpers that read it, such as isPro, getPreferences,
     * getFontMap and initStaticConfig, need onCreate to have run.
     */
    public static VideoEditorApplication instance;
    public static Context appContext;

    // ----- app and device facts, filled by onCreate -----
    public static String appPackage = "media.video.music.slideshow.effect";
    /**
     * Starts as the constant above; initAppState overwrites this and the other three package names
     * with the real one, so they can differ from it only before onCreate.
     */
    public static String appPackageName = appPackage;
    public static String packageName = appPackage;
    public static String pkgName = appPackage;
    public static int versionCode;
    public static int appVerCode;
    public static int materialApiVersionCode;
    public static String versionName = "";
    public static String appVersion = "";
    public static String materialApiVersionName = "";
    /** The locale as "language-country", e.g. "en-US", under the names its readers use. */
    public static String language = "";
    public static String lang = "";
    public static String languageCode = "";
    public static String languageTag = "";
    public static String appLanguage = "";
    public static String materialApiLanguage = "";
    public static String currentLanguage = "";
    public static String systemLanguage = "";
    public static String localeCode = "";
    public static String localeString;
    public static String langCountry = "";
    public static String langCode = "";
    /**
     * The short side of the display, measured once in initAppState, while screenHeight holds the
     * long side; neither changes on rotation, which getScreenWidth relies on.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int startScreenWidth;
    public static int startScreenHeight;
    public static int displayHeight;
    public static int widthOverride;
    public static int defaultVideoWidth = 1280;
    public static int defaultVideoHeight = 720;
    public static int[] encodeSize;
    /**
     * True when StoragePaths reports different roots for storage 1 and 2; isSecondStorage requires
     * it, so a saved storage choice counts for nothing on a device with one root.
     */
    public static boolean hasTwoStorages;
    public static boolean hasTwoSdCards;
    public static boolean secondaryStorageEnabled;
    public static boolean showSavePathSetting = true;

    // ----- store and web addresses -----
    public static String marketUrlPrefix = "https://play.google.com/store/";
    public static String marketUrlBase = marketUrlPrefix;
    public static String googlePlayUrlPrefix = "https://play.google.com/store/apps/details?id=";
    /**
     * Built from the constant package name when the class loads; initAppState rebuilds it and the
     * seven store fields after it from the real package name.
     */
    public static String googlePlayUrl = googlePlayUrlPrefix + appPackage;
    public static String defaultDownloadUrl = googlePlayUrl;
    public static String storeUrl = googlePlayUrl;
    public static String appStoreUrl = googlePlayUrl;
    public static String normalVersionUrl = googlePlayUrl;
    public static String downloadFallbackUrl = googlePlayUrl;
    public static String fallbackAdUrl = googlePlayUrl;
    public static String fallbackAppUrl = googlePlayUrl;
    /** The material server's interface address from its last answer, and whether it is a CDN. */
    public static String interfaceUrl = "";
    public static String stickerInterfaceUrl = "";
    public static String fxInterfaceUrl = "";
    public static boolean isCloudFront;
    public static boolean useCloudFront;
    public static boolean stickerUsesCloudFront;
    public static boolean fxUsesCloudFront;

    // ----- licence state: recorded by the app, unpaid and locked at start -----
    /** Set by the main screen when the billing service reports the ad-free purchase. */
    public static boolean isAdFree;
    public static boolean isAdRemoved;
    public static boolean unlocked;
    public static boolean billingAvailable;

    // ----- flows in progress -----
    public static String rewardSource = "";
    public static boolean removeWaterPending;
    public static boolean shareAppPending;
    public static boolean materialPending;
    public static boolean appInstallPending;
    public static String adClickSource = "";
    public static boolean adClickHandled;
    public static String incentiveAdSource = "";
    public static boolean incentiveAdRewarded;
    public static String nativeAdSource = "";
    public static String nativeAdEntrance = "";
    public static boolean nativeAdFlag;
    public static boolean nativeAdOpened;
    public static boolean nativeAdShown;
    public static String fxNativeAdSource = "";
    public static String entranceTag = "";
    public static boolean entranceFlag;
    public static boolean isIncentiveAdClicked;
    public static boolean isIncentiveAdFromEditor;
    public static boolean isIncentiveAdFromExportDialog;
    public static boolean isIncentiveClickFromDialog;
    public static int proTipType = 1;
    public static int proPurchaseSource = 1;
    public static int buyProSource = 1;
    public static int buyProDialogType = 1;
    public static int proDialogSource = 1;
    public static int shareInfo = 1;
    public static int unlockDialogMode = 1;
    public static int giftEntryType;
    public static int featuredAppsSwitch;
    public static String mvWallUnitId = "";
    public static String wallUnitId = "";
    public static int exportState;
    public static int exportShareFlag;
    public static int shareEnterMode;
    public static int shareEntryType;
    public static int shareResultFlag;
    public static int shareSource;
    public static int textListButton;
    public static boolean isPreviewContainerTapped;
    public static boolean captureFlag;
    public static boolean freshLaunch = true;
    /** Export in progress flags of the editor and the share screen. */
    public static int exportFlag;
    public static int exportMode;
    /** Flavour flags: the voice-over toggle, automatic and random export are not in this build. */
    public static boolean voiceToggleEnabled;
    public static boolean autoExportMode;
    public static boolean randomExportEnabled;
    public static boolean autoTestMode;
    public static boolean isAutoTest;
    public static Object exportNotifier;
    public static Observer stateObserver;
    public static List<AdAppInfo> clickAdItems = new ArrayList<AdAppInfo>();
    public static List<AdAppInfo> shareAdItems;
    public static ArrayList sharedClipList;
    public static ArrayList trimClipList;
    public static Map<String, Object> fontEntityMap = new HashMap<String, Object>();
    public static Map<String, String> fontFiles = new HashMap<String, String>();
    /** The fonts found on storage for subtitles, by key; filled by the scan at the start and the text screen's. */
    public static Map<String, MyFontEntity> localFonts;
    /** Screens recorded by name, so that another part can close them. */
    public static Map<String, Context> activityMap = new HashMap<String, Context>();

    public int exportType;
    /** The request of another app that opened the editor (its extras); null when none. */
    public Bundle thirdPartParams;
    public Object activeProject;
    public Object cachedObject;
    public Object pendingClips;
    public Object studioData;
    public Object product_status;
    public Object draftSaveBlocker;
    public Activity currentActivity;
    public Handler handler;
    public MaterialDownloadListener downloadListener;
    public MaterialDownloadListener activeDownloadListener;
    public List<media.video.music.slideshow.effect.bean.AdAppInfo> homeAdApps = new ArrayList<media.video.music.slideshow.effect.bean.AdAppInfo>();
    public List homeAdDownloads = new ArrayList();
    /** The own ads of the share result page: one list under both names (ShareResultAdapter reads shareAdItems). */
    public List<media.video.music.slideshow.effect.bean.AdAppInfo> shareAdList = shareAdItems = new ArrayList<media.video.music.slideshow.effect.bean.AdAppInfo>();
    public List shareAdDownloads = new ArrayList();
    /** The material downloads started or loaded, by material id (a GIF's by its GIF id). */
    public Hashtable<String, SiteInfoBean> taskList = new Hashtable<String, SiteInfoBean>();
    /** The stored material downloads, loaded once from the database by ServiceUtils. */
    public Map<String, SiteInfoBean> siteInfoMap;
    private DownloadController downloadController;
    private DraftBoxManager draftBoxManager;
    private DraftNameHelper draftNameHelper;
    private List<ClipInfo> backgroundItems;
    /**
     * Download state per material id, final so that every one of the six getters below hands out
     * this same live map.
     */
    private final Map<String, Integer> materialStates = new HashMap<String, Integer>();
    /**
     * The download ids as one shared list, returned as is by getDownloadIdList.
     */
    private final List<String> downloadIds = new ArrayList<String>();

    /**
     * Filled once by getMusicConfigMap; null means the JSON has not been read yet.
     */
    private static Map<String, Map<String, String>> musicConfigMap;
    /**
     * Typefaces by the string passed to getTypeface; misses are stored too, as the default
     * typeface.
     */
    private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    @Override
    public void onCreate() {
        super.onCreate();
        // instance must be set before initAppState, because isPro, which it calls last, answers
        // false while instance is null.
        instance = this;
        appContext = getApplicationContext();
        initAppState();
        // Reads the setting with 3 as its default and hands it to FxConfig before any export can
        // start.
        FxConfig.retryCount = SettingsUtil.getVideoBackground(this, 3);
        // Folders first, then the built-in copies; music is copied only when not yet recorded as
        // copied for this version.
        initDirectories(true, true, true, true, true);
        ImageLoaderUtil.initImageLoader(this, "imageloader");
        // The font scan answers asynchronously: found fonts go to ConfigTextActivity, and a
        // failure is dropped, leaving the local font list as it was.
        FontCenter.getInstance().getLocalFontList(new FontScanCallBack() {
            @Override
            public void onSuccess(List<Font> fonts) {
                ConfigTextActivity.addLocalFonts(fonts);
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    /**
     * Null until onCreate has run.
     */
    public static VideoEditorApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    /** Reads the package, version, locale, screen and storage facts into the static fields. */
    public void initAppState() {
        // A chained assignment, so all four names hold the same package name string.
        appPackage = appPackageName = packageName = pkgName = getPackageName();
        // If the package cannot be found, the version fields keep their earlier values, 0 and ""
        // on the first call.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = appVerCode = materialApiVersionCode = info.versionCode;
            // A null versionName becomes "", so readers of these three fields never get null from
            // here.
            versionName = appVersion = materialApiVersionName = info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Rebuilt here because the real package name can differ from the constant used when the
        // class loaded.
        googlePlayUrl = defaultDownloadUrl = storeUrl = appStoreUrl = normalVersionUrl = downloadFallbackUrl
                = fallbackAdUrl = fallbackAppUrl = googlePlayUrlPrefix + appPackage;
        initLanguage();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // min and max make the fields independent of orientation: a 1080 by 2340 display gives
        // screenWidth 1080 and screenHeight 2340 whether the app starts in portrait or landscape.
        screenWidth = startScreenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = startScreenHeight = displayHeight = Math.max(dm.widthPixels, dm.heightPixels);
        // When both roots are equal, all three flags are false.
        hasTwoStorages = hasTwoSdCards = secondaryStorageEnabled = !StoragePaths.getRootPath(2).equals(StoragePaths.getRootPath(1));
        // Runs last, after onCreate has set instance, so the recorded purchase is what gets read.
        unlocked = isPro();
    }

    /**
     * Repeats the whole start-up read, including locale and screen measures.
     */
    public void initGlobalParams() {
        initAppState();
    }

    public void initStaticParams() {
        initAppState();
    }

    public static void initStaticConfig() {
        // Needs onCreate to have set instance.
        instance.initAppState();
    }

    public void initLanguage() {
        // Cleared here and in clearCachedPaths; nothing in this class sets it again.
        localeString = null;
        String tag = DeviceUtil.getLocaleTag(this);
        // All ten locale names get the same tag, so isInternational, which reads systemLanguage,
        // answers from it; only langCode comes from DeviceUtil.getLanguage.
        language = lang = languageCode = languageTag = appLanguage = materialApiLanguage = currentLanguage = systemLanguage
                = localeCode = langCountry = tag;
        langCode = DeviceUtil.getLanguage();
    }

    /** Creates the app's folders again, for example after the storage setting changed. */
    public void initPaths() {
        StoragePaths.initDirs();
    }

    public void clearCachedPaths() {
        localeString = null;
    }

    public void initDirectories(boolean music, boolean theme, boolean fx, boolean sticker, boolean font) {
        StoragePaths.initDirs();
        loadBuiltinResources(music, theme, fx, sticker, font);
    }

    public void prepare() {
        initAppState();
    }

    public static String getDatabaseName() {
        return "media_database";
    }

    public static String getProjectDir() {
        return getProjectFolderName();
    }

    /**
     * Every call makes a new name from the current time in milliseconds, as "project_<ms>/" with a
     * trailing slash, so a caller must keep the value it used; getProjectDir and getSaveDirPath
     * also return a fresh one each time.
     */
    public static String getProjectFolderName() {
        return "project_" + System.currentTimeMillis() + "/";
    }

    public static String getSaveDirPath() {
        return getProjectFolderName();
    }

    // ----- settings -----

    public static SharedPreferences getPreferences() {
        // The private preferences file named by AppSettings.PREFS_NAME; needs instance to be set.
        return instance.getSharedPreferences(AppSettings.PREFS_NAME, MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPrefs() {
        return getPreferences();
    }

    public static SharedPreferences getGuidePreferences() {
        // A separate private file from the main settings.
        return instance.getSharedPreferences("user_guide", MODE_PRIVATE);
    }

    public static boolean isDebugMode(Context context) {
        return SettingsUtil.isDebugLogEnabled(context);
    }

    /** Whether the second storage is chosen for output, as the settings record it. */
    public static boolean isSecondStorage() {
        // Index 0, the first storage, is the default when nothing is saved; with one storage root
        // the answer is false even if 1 was saved.
        return hasTwoStorages && SettingsUtil.getSavePathIndex(instance, 0) == 1;
    }

    public static void setSecondStorage(boolean second) {
        // true saves index 1 and false saves index 0.
        SettingsUtil.setSavePathIndex(instance, second ? 1 : 0);
    }

    public static boolean isSecondStorageSelected() {
        return isSecondStorage();
    }

    public static boolean isSdCardStorage() {
        return isSecondStorage();
    }

    public static boolean isSdCardPreferred() {
        return isSecondStorage();
    }

    // ----- licence predicates: they answer from the purchase the app has recorded -----

    public static boolean isPro() {
        // Every licence method below ends here: false before onCreate sets instance, otherwise
        // what AppSettings has recorded.
        return instance != null && AppSettings.isProPurchased(instance);
    }

    public static boolean isProUser() {
        return isPro();
    }

    public static boolean isProVersion() {
        return isPro();
    }

    public static boolean isProActive() {
        return isPro();
    }

    public static boolean isPurchasedUser() {
        return isPro();
    }

    public static boolean isFullVersion() {
        return isPro();
    }

    public static boolean isVipUnlocked() {
        return isPro();
    }

    public static boolean isFullHdOutput() {
        return isPro();
    }

    /** The small watermark is for the paid version. */
    public static boolean isSmallWatermark() {
        return isPro();
    }

    public static boolean isAdFree() {
        // Java keeps fields and methods apart, so the static flag isAdFree and this method can
        // share a name; either the flag or a recorded purchase makes the answer true.
        return isAdFree || isPro();
    }

    public static boolean isAdsRemoved() {
        return isAdFree();
    }

    public static boolean isNoAdVersion() {
        return isAdFree();
    }

    public static boolean isAdEnabled() {
        // The inverse of isAdFree: ads count as on only when neither the flag nor a purchase is
        // set.
        return !isAdFree();
    }

    /** Records a pro unlock that the app has been told of (an install referrer of the lite version). */
    public void unlockPro(int source) {
        // Persists the purchase first, so isPro answers true after a restart too, then sets the
        // in-memory flag.
        AppSettings.setProPurchased(this, true);
        unlocked = true;
    }

    /** Opens the store page of the paid version; the purchase is made there. */
    public static void openProPurchase(Context context, String utmSource) {
        // Builds the store details link for the package name with ".pro" appended and passes
        // utmSource as the referrer parameter.
        openMarketUrl(context, googlePlayUrlPrefix + appPackage + ".pro&referrer=" + utmSource);
    }

    public static void openProPurchasePage(Context context, String utmSource) {
        openProPurchase(context, utmSource);
    }

    public static void openPurchase(Context context, String utmSource) {
        openProPurchase(context, utmSource);
    }

    public static void openProMarket(Context context, String utmSource) {
        openProPurchase(context, utmSource);
    }

    // ----- build flavour: the normal Google Play build -----

    public static boolean isProBuild() {
        // The flavour methods below return fixed answers for this build, so callers branching on
        // them always take the normal branch.
        return false;
    }

    public static boolean isVipBuild() {
        return false;
    }

    public static boolean isLiteVersion() {
        return false;
    }

    public static boolean isLiteEdition() {
        return false;
    }

    public static boolean isLabsVersion() {
        return false;
    }

    public static boolean isBetaVersion() {
        return false;
    }

    public static boolean isInternalBuild() {
        return false;
    }

    public static boolean isChinaChannel() {
        return false;
    }

    public static boolean isChineseVersion() {
        return false;
    }

    public static boolean isNormalVersion() {
        return true;
    }

    public static boolean isNormalEdition() {
        return true;
    }

    public static boolean isFreeVersion() {
        // Unlike its neighbours, this one is not fixed: it follows the recorded purchase.
        return !isPro();
    }

    public static boolean isGooglePlayVersion() {
        return true;
    }

    public static boolean isGooglePlayBuild() {
        return true;
    }

    public static boolean isInternational() {
        // Reads the tag set by initLanguage: "zh-CN" gives false and "en-US" gives true; before
        // initLanguage the field is "" and the answer is true.
        return !systemLanguage.startsWith("zh");
    }

    public static boolean isOverseas() {
        return isInternational();
    }

    public static boolean isAdsDisabled() {
        return false;
    }

    public static boolean isIncentiveAdDisabled() {
        return false;
    }

    public static boolean isExtraItemHidden() {
        return false;
    }

    public static boolean isRateEnabled() {
        return true;
    }

    public static boolean isUserGuideMode() {
        return false;
    }

    public static boolean shouldShowRedDotOnStore() {
        return false;
    }

    public static boolean useDefaultLauncherIcon() {
        return true;
    }

    public static boolean isHighEndDevice() {
        // Four or more cores, as DeviceUtil counts them.
        return DeviceUtil.getCpuCoreCount() >= 4;
    }

    public static boolean isHighResDevice() {
        // Uses the short side from initAppState, so a 1080 by 2340 screen counts as high
        // resolution in either orientation.
        return screenWidth >= 1080;
    }

    public static boolean isMidResDevice() {
        // 720 up to 1079; a width of 1080 belongs to isHighResDevice, and 540 to neither.
        return screenWidth >= 720 && screenWidth < 1080;
    }

    // ----- installed apps and links -----

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            // getPackageInfo throws NameNotFoundException for a package it cannot find, which is
            // turned into false.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the service of that class name is running, as the system's running services list it. */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list; each entry is matched on its service's full
        // class name.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isGooglePlayInstalled() {
        return isAppInstalled(instance, "com.android.vending");
    }

    public static boolean isGooglePlayAvailable() {
        return isGooglePlayInstalled();
    }

    public static boolean isPlayStoreAvailable() {
        return isGooglePlayInstalled();
    }

    public static boolean hasGooglePlay() {
        return isGooglePlayInstalled();
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-activity context such as the application needs
        // FLAG_ACTIVITY_NEW_TASK or the platform throws; an activity context starts it in its own
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // Any failure, such as no app that can view the link, is printed and dropped, so the
            // caller gets no signal.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens a store link in the Play Store app when it is there, else in the browser. */
    public static void openMarketUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Pinning the Play Store package opens the link in the store app; without that app the
        // intent stays open to any viewer.
        if (isGooglePlayInstalled()) {
            intent.setPackage("com.android.vending");
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // If the pinned store app cannot take the link, openUrl tries again without a package
            // so a browser can open it; openUrl drops a second failure.
            openUrl(context, url);
        }
    }

    // ----- open screens -----

    public static List<Activity> getActivityList() {
        return ActivityStack.getInstance().activities;
    }

    public static void recordActivity(Activity activity, String name) {
        // A second screen recorded under the same name replaces the first, so only the later one
        // can be closed by name.
        activityMap.put(name, activity);
    }

    /** Finishes the screen recorded under name. */
    public static void closeActivity(Context context, String name) {
        // Removing before finishing means a second call with the same name does nothing; a name
        // recorded with a non-activity context is dropped without finishing anything.
        Context c = activityMap.remove(name);
        if (c instanceof Activity) {
            ((Activity) c).finish();
        }
    }

    public static void closeActivity(Activity activity) {
        activity.finish();
    }

    public static void exitActivity(Activity activity) {
        activity.finish();
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }

    public static void handleBack(Activity activity) {
        activity.finish();
    }

    public static void handleBackKey(Activity activity) {
        activity.finish();
    }

    public static void onActivityBackPressed(Activity activity) {
        activity.finish();
    }

    public static void onBackKeyPressed(Activity activity) {
        activity.finish();
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // A null activity counts as destroyed, so callers need no separate null check.
        return activity == null || activity.isDestroyed();
    }

    public static boolean isActivityFinished(Activity activity) {
        // Stricter than isActivityDestroyed: a screen that is only finishing also counts.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    private static long lastClickTime;

    /** True for a second tap within half a second of the previous one. */
    public static boolean isDoubleClick() {
        // lastClickTime is updated on every call: taps at 1000, 1400 and 1950 ms give false, true
        // (400 ms apart), false (550 ms apart). It is one counter for the whole app, so taps on
        // different views are measured against each other.
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    /** The exit ad would show here; with no ad to show, the screen just closes. */
    public static void showExitAd(Activity activity) {
        activity.finish();
    }

    public static void onStudioOpened() {
        // Nothing in this class sets freshLaunch back to true, so after this it stays false for
        // the rest of the process.
        freshLaunch = false;
    }

    public static void resetSession() {
        // Does what onStudioOpened does, and also sets the export state back to 0.
        freshLaunch = false;
        exportState = 0;
    }

    public void resetData() {
        exportState = 0;
        trimClipList = null;
    }

    public void resetStaticData() {
        sharedClipList = null;
    }

    public static void trackScreen(Activity activity, String name) {
        recordActivity(activity, name);
    }

    public void showSaveProjectFailedToast() {
        // Uses the application context, so it needs no open screen, but like any toast it must be
        // shown from a thread with a looper.
        Toast.makeText(this, R.string.draft_save_failed, Toast.LENGTH_SHORT).show();
    }

    // ----- screen size -----

    /**
     * The screen width: the short side in portrait, the long side otherwise. The sides are the ones
     * initAppState measured at start, so an activity's field initialisers, which run before the
     * activity has a window, can ask too.
     */
    public static int getScreenWidth(Context context, boolean portrait) {
        // Portrait gives the short side and landscape the long one: with 1080 by 2340,
        // getScreenWidth(context, false) is 2340; context is not read.
        return portrait ? screenWidth : screenHeight;
    }

    public static int getScreenHeight(Context context, boolean portrait) {
        return portrait ? screenHeight : screenWidth;
    }

    public static int getDisplayWidth(Context context, boolean portrait) {
        return getScreenWidth(context, portrait);
    }

    public static int getScreenSize(Context context, boolean portrait) {
        return getScreenWidth(context, portrait);
    }

    /** The screen's pixel count. */
    public static int getStyleFlag(Context context, boolean portrait) {
        // The product is the same in either orientation, e.g. 1080 × 2340 = 2527200.
        return getScreenWidth(context, portrait) * getScreenHeight(context, portrait);
    }

    // ----- images and fonts -----

    public static ImageLoader getImageLoader() {
        // The same ImageLoader singleton that onCreate configured through ImageLoaderUtil.
        return ImageLoader.getInstance();
    }

    public static ImageLoader getComponent() {
        return ImageLoader.getInstance();
    }

    public void loadImage(String url, ImageView view, ImageLoadingListener listener) {
        // With no view there is nothing to display into, so the image is only loaded and passed to
        // the listener.
        if (view == null) {
            ImageLoader.getInstance().loadImage(url, listener);
        } else {
            ImageLoader.getInstance().displayImage(url, view, listener);
        }
    }

    public static void displayImage(String url, ImageView view, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, view, options);
    }

    public static void displayImage(String url, ImageView view, DisplayImageOptions options, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, view, options, listener);
    }

    public void displayImageWithListener(String url, ImageView view, ImageLoadingListener listener) {
        loadImage(url, view, listener);
    }

    /** The drawable of the built-in emoji sticker with the given name ("emoji" + name), or 0. */
    public static int getDrawableId(String name) {
        // FileUtil reduces the name to its base and "emoji" is put before it, e.g. base "smile"
        // looks up emojismile; getIdentifier returns 0 when no drawable has that name.
        String base = FileUtil.getNameWithoutExtension(FileUtil.getFileName(name));
        return instance.getResources().getIdentifier("emoji" + base, "drawable", instance.getPackageName());
    }

    /** The fonts in the assets' font folder, by name. */
    public static Map<String, String> getFontMap() {
        // Builds a new map from the asset listing on every call, keyed by file name without
        // extension, with the asset path under font/ as value.
        Map<String, String> fonts = new HashMap<String, String>();
        try {
            String[] files = instance.getAssets().list("font");
            if (files != null) {
                for (String f : files) {
                    // Two files that differ only by extension share a key, and the later one
                    // listed wins.
                    fonts.put(FileUtil.getNameWithoutExtension(f), "font/" + f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fonts;
    }

    public static String getFontName(String font) {
        // Downloaded fonts answer with their stored name; anything else falls back to the base of
        // the file name.
        if (localFonts != null && localFonts.containsKey(font)) return localFonts.get(font).fontName;
        return FileUtil.getNameWithoutExtension(FileUtil.getFileName(font));
    }

    /** The typeface of a downloaded font (by its key in localFonts), of one in the assets or on storage, or the default one. */
    public static Typeface getTypeface(String font) {
        if (font == null) return Typeface.DEFAULT;
        // localFonts is checked before the cache, and its typefaces are never cached here, so a
        // change to localFonts shows at once.
        if (localFonts != null && localFonts.containsKey(font)) return localFonts.get(font).typeface;
        Typeface tf = typefaces.get(font);
        if (tf != null) return tf;
        try {
            // Assets are tried before treating the string as a file path, so an asset name wins
            // over a file of the same name.
            String asset = getFontMap().get(font);
            if (asset != null) {
                tf = Typeface.createFromAsset(instance.getAssets(), asset);
            } else if (new File(font).exists()) {
                tf = Typeface.createFromFile(font);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tf == null) tf = Typeface.DEFAULT;
        // Misses are cached as the default typeface too, so a font file that appears later is not
        // picked up under the same key.
        typefaces.put(font, tf);
        return tf;
    }

    // ----- built-in music -----

    /**
     * The built-in music, from assets/music/music_config.json: a JSON object whose keys are file
     * names and whose values hold fileName, musicName, artist, songId, duration, isShow and lang.
     */
    public static synchronized Map<String, Map<String, String>> getMusicConfigMap() {
        // The synchronized null check means the JSON is parsed at most once; the map exists before
        // parsing, so after a failure the entries read so far stay and later calls return them
        // without reading again.
        if (musicConfigMap == null) {
            musicConfigMap = new HashMap<String, Map<String, String>>();
            try {
                InputStream in = instance.getAssets().open("music/music_config.json");
                JSONObject json = new JSONObject(FileUtils.readStream(in));
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    JSONObject item = json.getJSONObject(key);
                    Map<String, String> values = new HashMap<String, String>();
                    for (Iterator<String> f = item.keys(); f.hasNext(); ) {
                        String name = f.next();
                        // getString turns numbers and booleans into text, so values such as
                        // duration and isShow arrive as strings.
                        values.put(name, item.getString(name));
                    }
                    musicConfigMap.put(key, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return musicConfigMap;
    }

    public static Map getMusicInfoMap() {
        return getMusicConfigMap();
    }

    /**
     * Copies the built-in music from the assets to the music folder, once per app version (again
     * once either the settings' or the music list's copied flag is cleared), and the
     * built-in theme's folder (assets/theme/<id>material/) to where FxManager reads it, and the
     * built-in sound effects' folders (assets/fx/<id>material/) to where FxStore names them.
     */
    public void loadBuiltinResources(boolean music, boolean theme, boolean fx, boolean sticker, boolean font) {
        // Copies unless both flags are set, the music flag for this versionCode and the resource
        // flag for this versionName; an update that changes either one copies again.
        if (music && !(SettingsUtil.isMusicCopied(this, versionCode) && SettingsUtil.isResourceCopied(this, versionName))) {
            String dir = StoragePaths.getMusicDirPath();
            FileUtil.makeDirs(dir);
            boolean copied = true;
            for (Map<String, String> item : getMusicConfigMap().values()) {
                // &= does not short-circuit, so every file is tried even after one fails, and any
                // failure leaves copied false.
                copied &= copyAsset("music/" + item.get("fileName"), dir + item.get("fileName"));
            }
            // The flags are set only when every file was copied, so a partial copy is tried again
            // at the next start.
            if (copied) {
                SettingsUtil.setMusicCopied(this, true, versionCode);
                SettingsUtil.setResourceCopied(this, true, versionName);
            }
        }
        if (theme) {
            // Only the built-in theme at index 1 is copied, from its assets folder to the folder
            // FxManager names for it.
            int id = FxManager.mapThemeIndexToId(1);
            copyAssetFolder("theme/" + id + "material", FxManager.getThemeDisplayString(id, 6));
        }
        if (fx) {
            // The sound effects at positions 1 and 2 are copied, each from its own assets folder
            // named by its id.
            for (int i = 1; i <= 2; i++) {
                int id = FxStore.getFxIdAt(i);
                copyAssetFolder("fx/" + id + "material", FxStore.getStringInfo(id, 6));
            }
        }
    }

    /** Copies the files of an assets folder into dir. */
    private void copyAssetFolder(String folder, String dir) {
        // The folder is made even when listing the assets fails afterwards.
        FileUtil.makeDirs(dir);
        try {
            for (String name : getAssets().list(folder)) {
                // dir is joined to each name with no separator, so it must already end in one.
                copyAsset(folder + "/" + name, dir + name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Copies one asset file to path; false if that failed. */
    private boolean copyAsset(String asset, String path) {
        try {
            // A file already at path is overwritten.
            InputStream in = getAssets().open(asset);
            OutputStream out = new FileOutputStream(path);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            in.close();
            out.close();
            // true only when every byte was written and both streams closed; any exception prints
            // and gives false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void copyAssetFiles(boolean music, boolean theme, boolean fx, boolean sticker, boolean font) {
        loadBuiltinResources(music, theme, fx, sticker, font);
    }

    // ----- material download states -----

    /** Download state per material id. */
    public Map<String, Integer> getDownloadStateMap() {
        // Every state getter below returns this one live map, so all callers read and change the
        // same per-material state.
        return materialStates;
    }

    public Map<String, Integer> getDownloadStates() {
        return materialStates;
    }

    public Map<String, Integer> getMaterialMap() {
        return materialStates;
    }

    public Map<String, Integer> getMaterialStateMap() {
        return materialStates;
    }

    public Map<String, Integer> getMaterialStates() {
        return materialStates;
    }

    public Map<String, Integer> getStateMap() {
        return materialStates;
    }

    public List<String> getDownloadIdList() {
        return downloadIds;
    }

    // ----- material downloads -----

    public Hashtable<String, SiteInfoBean> getTaskList() {
        return taskList;
    }

    public Hashtable<String, SiteInfoBean> getDownloadTaskMap() {
        return taskList;
    }

    /** The download controller and its store of downloads (filedownlog). */
    public synchronized DownloadController getDownloadController() {
        // Created on the first call and kept; synchronized so two threads cannot create two
        // controllers.
        if (downloadController == null) {
            downloadController = new DownloadController(this);
        }
        return downloadController;
    }

    // ----- drafts and My Studio -----

    /** The drafts, and the draft of the project being edited. */
    public synchronized DraftBoxManager getDraftBoxManager() {
        // Lazy and synchronized like the download controller, so every caller shares one manager.
        if (draftBoxManager == null) {
            draftBoxManager = new DraftBoxManager(this);
        }
        return draftBoxManager;
    }

    /** The exported videos listed in My Studio (myvideo_prj). */
    public synchronized DraftNameHelper getDraftNameHelper() {
        // Created once on first use and then shared.
        if (draftNameHelper == null) {
            draftNameHelper = new DraftNameHelper(this);
        }
        return draftNameHelper;
    }

    /**
     * Records an exported video in My Studio: its file, size, duration and time; showName marks a
     * video named after its project, ordinal its number among the project's exports.
     */
    public void saveExportedVideo(String path, boolean showName, int ordinal) {
        // A null path records nothing.
        if (path == null) return;
        File file = new File(path);
        VideoItem video = new VideoItem();
        video.filePath = path;
        // formatSize is given 1024 × 1024 as divisor, so the size reads in megabytes with "M"
        // after it.
        video.fileSize = FileUtil.formatSize(file.length(), 1024 * 1024) + "M";
        video.videoName = file.getName();
        video.newName = FileUtil.getNameWithoutExtension(file.getName());
        video.showTime = System.currentTimeMillis();
        try {
            // Index 3 of the array from Tools becomes a minutes-and-seconds string; if that read
            // fails, the video is still recorded, without a duration.
            video.videoDuration = SystemUtility.getMinSecFormtTime(Tools.getVideoRealWidthHeight(path)[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored as 1 or 0 for the database.
        video.isShowName = showName ? 1 : 0;
        video.ordinal = ordinal;
        getDraftNameHelper().insertVideo(video);
    }

    // ----- background colours of the editor's settings -----

    /**
     * The colour choices after the three fixed backgrounds: item i is background type i + 4, with
     * its colour resource in index and count, its red, green and blue in scale, offsetX and
     * offsetY, and the chosen one marked enabled.
     */
    public synchronized List<ClipInfo> getBackgroundColors() {
        // Built once and reused, so the enabled marks set by setSelectedBackground stay from one
        // call to the next.
        if (backgroundItems == null) {
            backgroundItems = new ArrayList<ClipInfo>();
            for (int i = 0; i < BackgroundColors.colorResIds.length; i++) {
                ClipInfo item = new ClipInfo();
                // Position i holds type i + 4, the mapping that getBackgroundItem reverses.
                item.type = i + 4;
                item.index = BackgroundColors.colorResIds[i];
                // index and count both hold the colour resource id.
                item.count = item.index;
                int color = getResources().getColor(item.index);
                // The packed colour is split by shifts: 0xFF336699 gives scale 0x33 (51), offsetX
                // 0x66 (102) and offsetY 0x99 (153); the alpha byte is dropped.
                item.scale = (color >> 16) & 0xFF;
                item.offsetX = (color >> 8) & 0xFF;
                item.offsetY = color & 0xFF;
                backgroundItems.add(item);
            }
        }
        return backgroundItems;
    }

    /** Marks the colour of background type (4 and up) as chosen; other types mark none. */
    public void setSelectedBackground(int type) {
        for (ClipInfo item : getBackgroundColors()) {
            // Every item is written, so the earlier choice is cleared; a type below 4 or past the
            // last colour leaves none enabled.
            item.enabled = item.type == type;
        }
    }

    /** The colour of background type (4 and up), or null for another type. */
    public ClipInfo getBackgroundItem(int type) {
        List<ClipInfo> items = getBackgroundColors();
        // Type 4 gives the first item and type 3 gives null; a type past the last colour also
        // gives null rather than throwing.
        return type >= 4 && type - 4 < items.size() ? items.get(type - 4) : null;
    }

    // ----- purchase -----

    /** The editor's 4K purchase prompt was declined: the purchase is made in the store, nothing is pending here. */
    public static void cancelPurchase(Activity activity) {
    }

    /** The paid version is installed only as another app; this one answers from its recorded purchase. */
    public static boolean isVip() {
        // The same answer as isPro.
        return isPro();
    }

    public boolean isGalleryVaultSupported() {
        // Whether one particular other app is installed, by its package name.
        return isAppInstalled(this, "com.thinkyeah.galleryvault");
    }
}
