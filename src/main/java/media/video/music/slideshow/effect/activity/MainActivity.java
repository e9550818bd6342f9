/*
 * Hosts the app's home screen and drives its startup. onCreate fills the static references other
 * code reads, wires the navigation bar and bus listeners, and 500 ms later hands control to
 * startupHandler. That handler runs three gates in order (storage access, the native ffmpeg
 * library, the build channel), and any failure finishes the activity. Only after the gates pass
 * does it create uiHandler, set up storage paths, report the previous export's crash, start the
 * update and material checks and start the badge service. The pager adapter is installed on first
 * window focus. Back presses go through the effect panel, optional exit ads or a two-press exit
 * that ends the process.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.videomaker.editor.billing.google.BillingHelper;
import com.videomaker.editor.paths.ExportPaths;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.engine.VideoPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.AdMySelfControl;
import media.video.music.slideshow.effect.ads.AdTrafficControl;
import media.video.music.slideshow.effect.ads.AdsInitUtil;
import media.video.music.slideshow.effect.ads.BaiduAdExitHome;
import media.video.music.slideshow.effect.ads.BatMobiAdExitHome;
import media.video.music.slideshow.effect.ads.FacebookAdExitHome;
import media.video.music.slideshow.effect.ads.InterstitialAdUtil;
import media.video.music.slideshow.effect.bean.ShuffleAdResponse;
import media.video.music.slideshow.effect.control.AppConfigFetcher;
import media.video.music.slideshow.effect.control.MaterialVersionChecker;
import media.video.music.slideshow.effect.control.ServerApi;
import media.video.music.slideshow.effect.manager.CrashReporter;
import media.video.music.slideshow.effect.material.HomeFragment;
import media.video.music.slideshow.effect.model.ExportCrashInfo;
import media.video.music.slideshow.effect.model.FxSoundClip;
import media.video.music.slideshow.effect.model.MediaClip2;
import media.video.music.slideshow.effect.model.MusicClip;
import media.video.music.slideshow.effect.model.MusicEntity;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageBus;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.receiver.BusinessTimeTaskReceiver;
import media.video.music.slideshow.effect.service.BadgesService;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.tool.DetailInfoHolder;
import media.video.music.slideshow.effect.tool.GifMenuPopup;
import media.video.music.slideshow.effect.tool.LanguageUtils;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.MyViewPager;
import media.video.music.slideshow.effect.tool.NumberProgressBar;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.CameraUtil;
import media.video.music.slideshow.effect.util.DeviceIdUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.ExportCrashUtil;
import media.video.music.slideshow.effect.util.FileHashUtil;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.FileWriterUtil;
import media.video.music.slideshow.effect.util.MemoryClearUtil;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.util.PermissionUtils;
import media.video.music.slideshow.effect.util.SdCardUtil;
import media.video.music.slideshow.effect.util.StatisticsUtil;
import media.video.music.slideshow.effect.util.SystemRuntimeInfo;
import media.video.music.slideshow.effect.util.TimeUtil;
import media.video.music.slideshow.effect.util.ZipUtil;
import media.video.music.slideshow.effect.view.guide.EffectPanel;

import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;
import org.dradelor.videoeditor.database.MediaDatabase;

@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private final String logTag = "MainActivity";

    /**
     * Intent action names built by appending fixed suffixes to VideoEditorApplication.appPackage,
     * so the strings differ per application package; the param name is the auth action plus a
     * further suffix.
     */
    public static final String REQUEST_AUTH_ACTION = VideoEditorApplication.appPackage
            + ".RequestAuth";
    public static final String REQUEST_AUTH_PARAM_ACTION = VideoEditorApplication.appPackage
            + ".RequestAuth.param";
    /**
     * Set to this instance at the very start of onCreate; nearly every helper, analytics call and
     * dialog below uses it, so none of them may run before onCreate.
     */
    public Context activityContext;
    /**
     * Static copy of the newest MainActivity, also set in onCreate; the static reportExportCrash
     * reads it for its fx-sound analytics event, where no instance is at hand.
     */
    public static Context staticContext;

    /**
     * Shared panel that onBackPressed and remove consult; null means no panel exists, and every
     * use here checks for null first.
     */
    public static EffectPanel effectPanel;

    /**
     * X position in pixels where the nav indicator's last translate animation ended;
     * moveIndicatorTo starts each new slide from here and then stores the new target, so the
     * indicator moves from where it sits rather than from zero.
     */
    private int indicatorOffset = 0;
    /**
     * Assigned only by MainPagerAdapter.getItem(0); remove and onBackPressed cast it to
     * HomeFragment without a null check, so those paths need the pager to have built page 0, while
     * onWindowFocusChanged checks it for null.
     */
    static BaseActivityFragment homeFragment;
    private RelativeLayout screenLayout, homeBarLayout;
    private RelativeLayout settingLayout, helpLayout;
    private ImageView settingReadDot;
    private ImageButton homeNavButton, contestNavButton, appStoreNavButton, featuredNavButton;
    private RelativeLayout contestNavLayout;
    private ImageView newContestBadge;
    private ImageView navIndicator;
    private LinearLayout tabLayout, navBarLayout;
    /**
     * Margin parameters of navIndicator captured once in initViews; the width is fixed there, and
     * moveIndicatorTo and onWindowFocusChanged change leftMargin before reapplying the same
     * object.
     */
    private ViewGroup.MarginLayoutParams indicatorLayoutParams;
    private MyViewPager viewPager;
    /**
     * Tab titles from R.array.home_tab_title_new, indexed by selectedTab or by a page number when
     * a tab is shown; the array needs an entry for the highest page selected, index 2 when opened
     * with request code 1.
     */
    private String[] tabTitles;

    private View rootView;
    private PushAgent pushAgent;

    /**
     * One listener object serves both bus types, so unregisterEventListener removes exactly the
     * instance registered in onCreate.
     */
    private MainEventListener eventListener = new MainEventListener();

    private MediaScannerConnection mediaScanner = null;
    /**
     * True from onCreate until the first moveIndicatorTo call; on that first move with request
     * code 1 the indicator's leftMargin is reset to 0 before the slide starts.
     */
    private boolean firstIndicatorMove;
    /**
     * Result of the native-library check at the end of onCreate; it is only stored, while
     * loadFfmpegLibrary makes its own check and decides on the download prompt.
     */
    private boolean soNeedDownload = false;

    /**
     * requestCode comes from the REQUEST_CODE intent extra and picks the opening state: 0 home, 1
     * featured, 3 contest, 4 shows the GIF menu popup, and a missing extra keeps the previous
     * value. indicatorWidth is the screen width divided by the tab count, minus navMargin on both
     * sides.
     */
    private int requestCode = 0, indicatorWidth;
    /**
     * Index of the shown tab in tabTitles, kept in step by the nav click listener and
     * onPageSelected.
     */
    private int selectedTab = 0;
    /**
     * Pixel margin from R.dimen.nav_ndicator_margin, kept on each side of the indicator and added
     * to a tab's left edge to get the indicator's target x.
     */
    private int navMargin = 0;
    /**
     * Cleared in onPause and set true after every window focus change.
     */
    private boolean windowFocused = false;

    private String systemLanguage;
    private String languageCode;

    /**
     * While false, every successful update response that reports a newer version posts the update
     * dialog.
     */
    private boolean updateDialogShown = false;

    /**
     * False only during the first onResume after creation: onResume tests it before setting it
     * true, so INTO_MAINPAGE is counted on returns to this screen, not on its first display.
     */
    private boolean isFirstResume = false;

    /**
     * Runs once per install: the armcheck preference holds the string false until the first call
     * flips it. SDK level and ARM architecture pick one of four events, and SDK below 14 with
     * architecture 6, or SDK 14 or later with any other architecture, counts as compatible. For
     * example, SDK 19 with architecture 7 sends DEVICE_COMPATIBLE_14_7 and nothing more.
     */
    private void reportDeviceCompatibility() {
        SharedPreferences preferences = getSharedPreferences("armcheck",
                Activity.MODE_PRIVATE);
        String checkflag = preferences.getString("checkflag", "false");
        if (checkflag.equalsIgnoreCase("false")) {
            SharedPreferences.Editor editor = preferences.edit();
            // The flag is committed before reporting, so an exception in the DeviceUtil calls
            // below cannot make the check repeat on the next start.
            editor.putString("checkflag", "true");
            editor.commit();
            int ossdk = DeviceUtil.getSdkVersion();
            int armarchid = DeviceUtil.getArmArchVersion();
            boolean isCompatible = true;
            if (ossdk < 14) {
                if (armarchid == 6) {
                    MobclickAgent.onEvent(MainActivity.this,
                            "DEVICE_COMPATIBLE_13_6");
                } else {
                    isCompatible = false;
                    MobclickAgent.onEvent(MainActivity.this,
                            "DEVICE_COMPATIBLE_13_7");
                }
            } else {
                if (armarchid == 6) {
                    isCompatible = false;
                    MobclickAgent.onEvent(MainActivity.this,
                            "DEVICE_COMPATIBLE_14_6");
                } else {
                    MobclickAgent.onEvent(MainActivity.this,
                            "DEVICE_COMPATIBLE_14_7");
                }
            }
            // Only the two incompatible combinations send a second event carrying SDK,
            // architecture, model, CPU name, ABI and manufacturer in one string.
            if (isCompatible == false) {
                MobclickAgent.onEvent(MainActivity.this,
                        "DEVICE_NOT_COMPATIBLE_INFO", "osVersion:" + ossdk
                                + " armArch:" + armarchid + " model:"
                                + DeviceUtil.getDeviceModel() + " cpuName:"
                                + DeviceUtil.getCpuName() + " cpuCommand:"
                                + DeviceUtil.getCpuAbi() + " phoneProductor:"
                                + DeviceUtil.getManufacturer());
            }
        }

    }

    /**
     * handleMessage ignores msg.what, so every message delivered here runs the whole startup
     * chain; onCreate sends one after 500 ms and also passes this handler to the ad initialisers.
     * Runnables posted to it later (the storage toast, the first-launch hook, the draft rebuild)
     * run on the same thread.
     */
    private Handler startupHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // 检查SDCard
            if (!checkSdCardAccess()) {
                finish();
                return;
            }
            // 加载本地库
            if (!loadFfmpegLibrary()) {
                finish();
                return;
            }
            // 检测渠道
            if (!checkUmengChannel()) {
                finish();
                return;
            }

            // The saved language is applied before any further UI or dialog text is produced.
            LanguageUtils.applySavedLanguage(activityContext);

            // uiHandler must exist before checkAppUpdate's callback and the library download post
            // to it, so it is created here on this handler's thread.
            initUiHandler();

            StoragePaths.initDirs();

            // Checked after StoragePaths.initDirs; an unmounted card shows the SD error and
            // finishes instead of continuing.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                TimedToast.show(getResources().getString(
                        R.string.error_sd), -1, 1);
                finish();
            } else {
                // The free-space check runs on a worker thread, and a failure toast is posted back
                // through startupHandler so it appears on that handler's thread; checkStorageSpace
                // may also switch export settings to the other card.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!checkStorageSpace()) {
                            startupHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    TimedToast.show(getResources().getString(R.string.noenough_space_20m_tip), -1, 6000);
                                }
                            });
                        }
                    }
                }).start();

                // First launch only: removes the launcher shortcut, schedules onStartupDelay one
                // second later and then clears the flag. If anything in the try throws before
                // setFirstLaunch, the flag stays set and the next start repeats these steps.
                if (AppSettings.isFirstLaunch(activityContext)) {
                    try {
                        removeLauncherShortcut();
                        startupHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                onStartupDelay();
                            }

                        }, 1000);
                        AppSettings.setFirstLaunch(activityContext,
                                false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The previous export's leftover state is reported and cleared before
                // CrashReporter is registered for this session.
                reportExportCrash();
                CrashReporter.register(MainActivity.this);
                // Request code 4 opens the GIF menu anchored to the bottom, raised by the part of
                // the decor view below the visible frame; with a decor height of 1920 and a
                // visible bottom of 1776 the popup sits 144 px up.
                if (requestCode == 4) {
                    Rect rect = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    int windowHeight = getWindow().getDecorView().getHeight();

                    GifMenuPopup gifmenu = new GifMenuPopup(activityContext);
                    gifmenu.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, windowHeight - rect.bottom);

                }
                // China-channel builds only publish bus type 22 with the text china; other builds
                // call initAdsStub.
                if (VideoEditorApplication.isChinaChannel()) {
                    MessageBus.getInstance().publish(22, "china");
                } else {
                    // 初始化广告
                    initAdsStub();
                }

                // Both checks are asynchronous and deliver their results through callbacks.
                checkAppUpdate();
                checkMaterialVersion();

                // Device and compatibility reports are sent only from the Google Play build
                // variant.
                if (VideoEditorApplication.isGooglePlayVersion()) {
                    reportDevice();
                    reportDeviceCompatibility();
                }

                VideoEditorApplication.trackScreen(
                        MainActivity.this, "MainActivity_V4_VideoShow");

                try {
                    pushAgent = PushAgent.getInstance(activityContext);
                    pushAgent.onAppStart();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The draft index rebuild runs 10 ms later on this handler and happens once,
                // because the flag is cleared after a rebuild.
                startupHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (SettingsUtil.needDraftToJson(activityContext)) {
                            VideoEditorApplication.getInstance().getDraftBoxManager().rebuildDraftIndex();
                            SettingsUtil.setNeedDraftToJson(activityContext, false);
                        }

                    }
                }, 10);

                LogUtil.info("MainActivity", "---manufacturer---:" + Build.MANUFACTURER + "=======time==" + AppSettings.getInstallTime(activityContext));
                // BadgesService is started only when it is not already running, with this class
                // name as the intent action; both branches write a line to bgDaemon.txt and send
                // an analytics event recording which case happened.
                if (!VideoEditorApplication.isServiceRunning(
                        activityContext,
                        BadgesService.class.getName())) {
                    Intent slogoandduibaId2 = new Intent(activityContext,
                            BadgesService.class);

                    slogoandduibaId2.setAction(MainActivity.class.getName());
                    startService(slogoandduibaId2);
                    LogUtil.info("MainActivity", "MainActivity ---> BadgesService is starting...");
                    FileWriterUtil.getInstance().writeToSharePath("bgDaemon.txt",
                            "MainActivity ---> BadgesService is starting...");
                    MobclickAgent.onEvent(activityContext, "BGS_MAINACTIVITY_CALL_BGS_YES");
                } else {
                    LogUtil.info("MainActivity",
                            "MainActivity ---> BadgesService has started！");
                    FileWriterUtil.getInstance().writeToSharePath("bgDaemon.txt",
                            "MainActivity ---> BadgesService has started！");
                    MobclickAgent.onEvent(activityContext, "BGS_MAINACTIVITY_CALL_BGS_NO");
                }
            }
        };
    };

    /**
     * Number of pager pages and nav slots in use; initViews sets it to 1, and both
     * MainPagerAdapter.getCount and the indicator width derive from it.
     */
    private int tabCount = 1;

    private void setTabCount(int count) {
        tabCount = count;
    }

    private int getTabCount() {
        return tabCount;
    }

    /**
     * Listens on bus types 12 and 13 with the shared eventListener; onDestroy removes the same
     * pair.
     */
    private void registerEventListener() {
        MessageBus.getInstance().addListener(
                Integer.valueOf(12), eventListener);
        MessageBus.getInstance().addListener(
                Integer.valueOf(13), eventListener);
    }

    private void unregisterEventListener() {
        MessageBus.getInstance().removeListener(
                12, eventListener);
        MessageBus.getInstance().removeListener(
                13, eventListener);
    }


    /**
     * Builds the device JSON and posts it on a new thread; both callback outcomes are only logged
     * and exceptions are printed, so a failure never reaches the UI.
     */
    private void reportDevice() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String jsonStr = buildDeviceInfo(activityContext);
                    ServerApi.reportDevice(jsonStr,
                            new AppConfigFetcher.ResponseCallback() {

                                @Override
                                public void onSuccess(Object result) {
                                    LogUtil.info("report", "initReportDevice=" + result);

                                }

                                @Override
                                public void onFailed(String errorMsg) {
                                    LogUtil.info("report", "resReportDevice=" + errorMsg);

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Returns a JSON string of OS version, model, app version name and code, Android ID, two
     * device identifiers, locale, osType 1 and a 17-digit client timestamp running from year to
     * milliseconds. Any exception from a getter or put makes it return null instead.
     */
    public static String buildDeviceInfo(Context context) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("osVersion", DeviceUtil.getAndroidVersionName()); // 系统版本
            jsonObject.put("phoneModel", DeviceUtil.getDeviceModel()); // 手机型号
            jsonObject.put("appVersion", DeviceUtil.getVersionName(context));
            jsonObject.put("appVerCode", DeviceUtil.getVersionCode(context)); // App版本Code
            jsonObject.put("osId", DeviceUtil.getAndroidId(context)); // System ID
            jsonObject.put("imei", DeviceUtil.getDeviceId2(context)); // 设备IMEI
            jsonObject.put("uuId", DeviceIdUtil.getDeviceId(context)); // 设备ID
            jsonObject.put("osLang", DeviceUtil.getLocaleTag(context)); // 系统语言
            jsonObject.put("osType", 1);
            jsonObject
                    .put("clientTime",
                            new SimpleDateFormat("yyyyMMddHHmmssSSS")
                                    .format(new Date()));
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    boolean adFlag = true;

    /**
     * Tests the currently selected storage; on failure it flips VideoEditorApplication's
     * second-storage flag and tests the other one, and the flip is kept even if the retry also
     * fails. A first error message containing EACCES picks the permission toast, and any other
     * failure picks the generic SD error.
     */
    private boolean checkSdCardAccess() {
        ArrayList<String> errorList = new ArrayList<String>();
        boolean isCurrPathAccess = SdCardUtil.isSdCardAvailable(errorList);
        if (!isCurrPathAccess) {
            VideoEditorApplication.setSecondStorage(!VideoEditorApplication.isSecondStorage());
            errorList.clear();
            isCurrPathAccess = SdCardUtil.isSdCardAvailable(errorList);
        }
        if (!isCurrPathAccess) {
            if (errorList.size() > 0 && errorList.get(0).contains("EACCES")) {
                TimedToast.show(
                        R.string.sd_permission_invalid, -1,
                        6000);
            } else {
                TimedToast.show(R.string.error_sd,
                        -1, 6000);
            }
        }
        return isCurrPathAccess;
    }

    /**
     * Compares free space on the selected storage (1 primary, 2 secondary) with 20 * 1024 = 20480,
     * which the report text labels KB. With two cards and the current one short, it checks the
     * other: if that also holds 20480 or less it reports and returns false. Otherwise it calls
     * EditorActivity.applyExportConfig with a tip and flag 1 when moving from 1 to 2, or 0 the
     * other way, and returns true. With one card a shortage always returns false.
     */
    private boolean checkStorageSpace() {
        int storagePathType = VideoEditorApplication.isSecondStorage() ? 2 : 1;
        long bytesAvailable = Tools.getAvailableSize(storagePathType);
        if (bytesAvailable < 20 * 1024) {
            boolean isUsingTwoSDCard = VideoEditorApplication.hasTwoSdCards;
            if (isUsingTwoSDCard) { // Have two SD card
                long bytesAvailableOtherStorage;
                int tipStringId;
                int flag;
                if (storagePathType == 1) {
                    storagePathType = 2;
                    tipStringId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    flag = 1;
                } else {
                    storagePathType = 1;
                    tipStringId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    flag = 0;
                }
                bytesAvailableOtherStorage = Tools.getAvailableSize(storagePathType);
                // On the other card exactly 20480 counts as too little, while the selected card
                // passes at 20480.
                if (20 * 1024 >= bytesAvailableOtherStorage) {
                    MobclickAgent.onEvent(activityContext, "NOT_ENOUGHSPACE_BELOW_20M",
                            " model:" + Build.MODEL + ":" + "Have two sd card~" +
                                    getResources().getString(
                                            R.string.noenough_space_ex) +
                                    ", " +
                                    this.getResources().getString(
                                            R.string.noenough_space_ex_need) +
                                    " 20480" +
                                    " KB, " +
                                    this.getResources().getString(
                                            R.string.noenough_space_ex_cur) +
                                    " " + bytesAvailableOtherStorage +
                                    " KB ");
                    return false;
                } else { // two SD card has enough space

                    // Apply export configs
                    EditorActivity.applyExportConfig(MainActivity.this,
                            tipStringId, flag);
                }
            } else { // Only one SD card
                MobclickAgent.onEvent(activityContext, "NOT_ENOUGHSPACE_BELOW_20M",
                        " model:" + Build.MODEL + ":" + "Only one sd card~" +
                                getResources().getString(
                                        R.string.noenough_space_ex) +
                                ", " +
                                this.getResources().getString(
                                        R.string.noenough_space_ex_need) +
                                " 20480" +
                                " KB, " +
                                this.getResources().getString(
                                        R.string.noenough_space_ex_cur) +
                                " " + bytesAvailable + " KB ");
                return false;
            }

        }
        return true;
    }

    /**
     * Loads the ffmpeg native library chosen by CPU name. A name that is null or contains neither
     * ARM nor X86 shows the incompatible toast and returns false. ARM version 6 and x86 use a
     * downloaded library, and any other ARM loads the bundled ffmpeg. A download prompt still
     * returns true, so startup continues while downloadSoLibrary fetches and loads the library.
     * Any Throwable falls back to Tools.reloadLibrary, and only a second failure returns false.
     * Auto-test runs skip all of this.
     */
    private boolean loadFfmpegLibrary() {
        boolean isAutoTest = VideoEditorApplication.isAutoTest;
        if (isAutoTest) {
            return true;
        }
        try {
            String cpuName = DeviceUtil.getCpuName();
            LogUtil.info("MainActivity",
                    "MainActivity.initEnvironment cpuName:" + cpuName);
            if (cpuName != null
                    && (cpuName.toUpperCase().contains("ARM") || cpuName
                            .toUpperCase().contains("X86"))) {
                final SharedPreferences libFime = getSharedPreferences(
                        "so_info", MODE_PRIVATE);
                Boolean is_download = libFime
                        .getBoolean("is_download", false);
                if (cpuName.toUpperCase().contains("ARM")) {
                    if (6 == Tools.getArmVersion()) {
                        LogUtil.info("MainActivity", "loadLibrary "
                                + "ffmpegv6");
                        File file = new File(StoragePaths.getSoPath(1));
                        String soMd5 = null;
                        // The downloaded file is used only if it exists, the so_info is_download
                        // flag is set and the MD5 of the bundled libffmpeg.so still equals the
                        // stored one; a changed bundled library stores its new MD5 and asks for a
                        // fresh download.
                        if (is_download && file.exists()) {
                            soMd5 = FileHashUtil.getFileMd5(getApplicationInfo().dataDir + "/lib/libffmpeg.so");
                            if (AppSettings.getSoMd5(MainActivity.this).equalsIgnoreCase(soMd5)) {
                                try {
                                    MobclickAgent.onEvent(VideoEditorApplication.appContext, "LOAD_LIB_CHECK_V6SO_OK_ARMV6");
                                    // If the downloaded v6 library fails to load, the bundled
                                    // ffmpeg is loaded instead.
                                    System.load(StoragePaths.getSoPath(1));
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    MobclickAgent.onEvent(VideoEditorApplication.appContext, "LOAD_LIB_CHECK_V6SO_OK_ARMV7");
                                    System.loadLibrary("ffmpeg");
                                }
                            } else {
                                AppSettings.setSoMd5(MainActivity.this, soMd5);
                                MobclickAgent.onEvent(VideoEditorApplication.appContext, "LOAD_LIB_CHECK_V6SO_UPDATE");
                                showSoDownloadDialog(1);
                            }
                        } else {
                            // No usable download yet: the bundled library's MD5 is recorded so a
                            // later start can tell whether it changed, then the download prompt is
                            // shown.
                            soMd5 = FileHashUtil.getFileMd5(getApplicationInfo().dataDir + "/lib/libffmpeg.so");
                            AppSettings.setSoMd5(MainActivity.this, soMd5);
                            MobclickAgent.onEvent(VideoEditorApplication.appContext, "LOAD_LIB_CHECK_V6SO_MISS");
                            showSoDownloadDialog(1);
                        }
                    } else {
                        LogUtil.info("MainActivity", "loadLibrary "
                                + "ffmpeg");
                        MobclickAgent.onEvent(VideoEditorApplication.appContext, "LOAD_LIB_CHECK_V6SO_NOTOK_ARMV7");
                        System.loadLibrary("ffmpeg");
                    }
                } else {
                    File file = new File(StoragePaths.getSoPath(2));
                    String soMd5 = null;
                    if (is_download && file.exists()) {
                        soMd5 = FileHashUtil.getFileMd5(getApplicationInfo().dataDir + "/lib/libffmpeg.so");
                        if (AppSettings.getSoMd5(MainActivity.this).equalsIgnoreCase(soMd5)) {
                            MobclickAgent.onEvent(VideoEditorApplication.appContext, "LOAD_LIB_CHECK_X86SO_OK");
                            System.load(StoragePaths.getSoPath(2));
                            LogUtil.info("MainActivity", "is_download为" + is_download);
                        } else {
                            AppSettings.setSoMd5(MainActivity.this, soMd5);
                            MobclickAgent.onEvent(VideoEditorApplication.appContext, "LOAD_LIB_CHECK_X86SO_UPDATE");
                            showSoDownloadDialog(2);
                        }
                    } else {
                        soMd5 = FileHashUtil.getFileMd5(getApplicationInfo().dataDir + "/lib/libffmpeg.so");
                        AppSettings.setSoMd5(MainActivity.this, soMd5);
                        MobclickAgent.onEvent(VideoEditorApplication.appContext, "LOAD_LIB_CHECK_X86SO_MISS");
                        showSoDownloadDialog(2);
                    }
                }
            } else {
                TimedToast.show(
                        R.string.cpunotcompatible, -1,
                        6000);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("device", DeviceUtil.getDeviceModel());
                MobclickAgent.onEvent(activityContext, "SO_NOT_MATCH_EXIT_APP", map.toString());
                return false;
            }
            return true;
        } catch (Throwable e2) {
            LogUtil.info("initEnviroment", "The load problem");
            try {
                MobclickAgent.onEvent(MainActivity.this,
                        "LOAD_LIB_CHECK_TRY_RELOAD");
                Tools.reloadLibrary();
                return true;
            } catch (Throwable mye) {
                MobclickAgent.onEvent(MainActivity.this,
                        "LOAD_LIB_CHECK_DEVICE_NOT_COMPATIBLE");
                TimedToast.show(R.string.cpunotcompatible2,
                        -1, 6000);
                return false;
            }
        }
    }

    /**
     * Reads the UMENG_CHANNEL manifest meta-data and checks it against the build variant, ignoring
     * case. The Google Play build accepts only GOOGLEPLAY and the lite build only VIDEOSHOWLITE.
     * Any other build rejects null, VIDEOSHOWLABS and VIDEOSHOWLITE and accepts everything else. A
     * rejection shows a toast and returns false, which makes startupHandler finish the activity.
     */
    private boolean checkUmengChannel() {
        String channel ;
        if(VideoEditorApplication.isGooglePlayVersion()){
            channel = FileUtil.getMetaData(activityContext,"UMENG_CHANNEL", "GOOGLEPLAY");
            if(channel == null || !channel.equalsIgnoreCase("GOOGLEPLAY")){
                TimedToast.show("Umeng_channel is wrong,please check it!");
                return false;
            }
        } else if(VideoEditorApplication.isLiteVersion()){
            channel = FileUtil.getMetaData(activityContext,"UMENG_CHANNEL", "VIDEOSHOWLITE");
            if(channel == null || !channel.equalsIgnoreCase("VIDEOSHOWLITE")){
                TimedToast.show("Umeng_channel is wrong,please check it!");
                return false;
            }
        }else{//build labs
            channel = FileUtil.getMetaData(activityContext,"UMENG_CHANNEL", "VIDEOSHOWLABS");
            if(channel == null || channel.equalsIgnoreCase("VIDEOSHOWLABS") || channel.equalsIgnoreCase("VIDEOSHOWLITE")){
                TimedToast.show("Umeng_channel is wrong,please check it!");
                return false;
            }
        }
        return true;
    }

    /**
     * Fetches the start config and parses the reply on success: version_name is optional, but
     * app_down_url, version_info and version_code are required, so a missing one throws
     * JSONException and nothing is committed. Results are cached in the update_info preferences,
     * where the settings red dot and showUpdateDialog later read version_code and app_down_url. A
     * failed request only records need_update as false.
     */
    private void checkAppUpdate() {
        AppConfigFetcher.requestStartConfig(MainActivity.this,
                new AppConfigFetcher.ResponseCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        String appVersion = (String) result;
                        LogUtil.info("MainActivity", "initUpdateInfo:" + appVersion);
                        try {
                            JSONObject jsonObject = new JSONObject(appVersion);
                            String version_name = "";
                            if(jsonObject.has("version_name")) {
                                version_name = jsonObject.getString("version_name");
                            }
                            String app_down_url = jsonObject.getString("app_down_url");
                            final String version_info = jsonObject.getString("version_info");
                            int version_code = jsonObject.getInt("version_code");

                            PackageInfo packageInfo = null;
                            packageInfo = getApplicationContext()
                                    .getPackageManager().getPackageInfo(
                                            getPackageName(),
                                            PackageManager.GET_CONFIGURATIONS);


                            SharedPreferences updateInfo = getSharedPreferences(
                                    "update_info", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor upEditor = updateInfo.edit();
                            upEditor.putString("version_name", version_name);
                            upEditor.putString("app_down_url", app_down_url);
                            upEditor.putInt("version_code", version_code);
                            // Example: installed versionCode 100 with server version_code 105 sets
                            // need_update, publishes bus type 23 if SettingsUtil agrees to notify
                            // for 105, and posts the dialog; a server code of 100 or lower sets
                            // need_update false.
                            if (packageInfo.versionCode < version_code) {
                                upEditor.putBoolean("need_update", true);
                               boolean  swt = SettingsUtil.shouldNotifyNewVersion(activityContext, version_code);
                                if(swt){
                                    MessageBus.getInstance().publish(
                                            23,
                                            null);
                                }
                                if (!updateDialogShown) {
                                    // The dialog is posted to uiHandler so it is built on that
                                    // handler's thread rather than on whatever thread runs this
                                    // callback; version_info becomes the dialog body.
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            MobclickAgent
                                                    .onEvent(
                                                            activityContext,
                                                            "UPDATE_WINDOW_SHOW");
                                            showUpdateDialog(version_info);
                                        }
                                    });
                                }
                            } else {
                                upEditor.putBoolean("need_update", false);
                            }
                            upEditor.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (PackageManager.NameNotFoundException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                        SharedPreferences updateInfo = getSharedPreferences(
                                "update_info", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor upEditor = updateInfo.edit();
                        upEditor.putBoolean("need_update", false);
                        upEditor.commit();
                    }
                });
    }

    /**
     * Stores six material version numbers from the JSON reply in MaterialVersionChecker's static
     * fields, in the order shown. A missing key throws after the earlier fields are assigned, so
     * the later ones keep their previous values. A failed request is ignored.
     */
    private void checkMaterialVersion() {
        MaterialVersionChecker.fetchMaterialVersion(activityContext,
                new AppConfigFetcher.ResponseCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) result);
                            MaterialVersionChecker.themeVersion = jsonObject.getInt("themeVer");
                            MaterialVersionChecker.musicVersion = jsonObject.getInt("musicVer");
                            MaterialVersionChecker.fxVersion = jsonObject.getInt("fxVer");
                            MaterialVersionChecker.subtitleVersion = jsonObject.getInt("subtitleVer");
                            MaterialVersionChecker.stickerVersion = jsonObject.getInt("stickerVer");
                            MaterialVersionChecker.soundVersion = jsonObject.getInt("soundVer");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                    }
                });
    }

    /**
     * Static so it can run with any context. Nothing happens for a null context, an ad-free
     * purchase or disabled ads. A set language flag is consumed instead of loading ads, so the
     * call right after a language change skips one load. Otherwise interstitials are loaded for
     * the given request code unless the locale string is zh-CN. onCreate and every onResume call
     * it with request code 0.
     */
    public static void initAdMode(Context context, int requestCode) {
        if (context != null) {
            if (!VideoEditorApplication.isAdFree) {
                if (VideoEditorApplication.isAdEnabled()) {
                    try {
                        if (LanguageUtils.isLanguageFlagSet(context)) {
                            LanguageUtils.setLanguageFlag(context, false);
                        } else if (!DeviceUtil.getLocaleString().equals("zh-CN")) {
                            InterstitialAdUtil.getInstance(context).loadAds(requestCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.info("MainActivity",
                                "MainActivity.initAdMode init failed~");
                    }
                }
            }
        }

    }

    /**
     * A relaunch that reaches this existing instance updates requestCode, keeping the old value
     * when the extra is absent; code 4 shows the GIF popup with the same bottom offset as at
     * startup, and other codes do not change the page here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.info(logTag, "trace onNewIntent()");
        if (intent != null) {
            requestCode = intent.getIntExtra("REQUEST_CODE", requestCode);
            LogUtil.info(logTag, "trace mRequestCode:" + requestCode);
            if (requestCode == 4) {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int windowHeight = getWindow().getDecorView().getHeight();
                new GifMenuPopup(activityContext).showAtLocation(getWindow().getDecorView(),
                        Gravity.BOTTOM, 0, windowHeight - rect.bottom);
            }
        }
    }

    /**
     * Called from onCreate after setContentView and after homeBarLayout is looked up, because near
     * its end it hides that layout. Ad-free status is checked first. Then all nav views are found
     * and listeners attached, and finally the layout is collapsed to a single tab and the
     * indicator width set for it.
     */
    private void initViews() {
        checkAdFreePurchase();
        tabTitles = getResources().getStringArray(
                R.array.home_tab_title_new);

        helpLayout = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.action_item_help_new);
        settingLayout = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.action_item_setting);
        settingReadDot = (ImageView) findViewById(media.video.music.slideshow.effect.R.id.iv_setting_read);

        tabLayout = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.main_tab_lay);

        navBarLayout = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.main_nav_bar);
        homeNavButton = (ImageButton) findViewById(media.video.music.slideshow.effect.R.id.main_nav_home);
        contestNavLayout = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.rl_main_nav_contest);
        newContestBadge = (ImageView) findViewById(media.video.music.slideshow.effect.R.id.iv_new_contest);
        contestNavButton = (ImageButton) findViewById(media.video.music.slideshow.effect.R.id.main_nav_contest);
        featuredNavButton = (ImageButton) findViewById(media.video.music.slideshow.effect.R.id.main_nav_featured);
        appStoreNavButton = (ImageButton) findViewById(media.video.music.slideshow.effect.R.id.main_nav_appstore);

        // Shared by all four nav buttons: marks the clicked button selected, maps its id to
        // selectedTab and a page, and slides the indicator there. The contest button also hides
        // the new-contest badge and clears its stored flag. An unknown id moves to page 0 without
        // changing selectedTab.
        View.OnClickListener navClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton navButton = (ImageButton) v;
                selectNavButton(navButton);
                int page = 0;
                switch (v.getId()) {
                    case media.video.music.slideshow.effect.R.id.main_nav_home:
                        selectedTab = 0;
                        page = 0;
                        break;
                    case media.video.music.slideshow.effect.R.id.main_nav_contest:
                        selectedTab = 1;
                        newContestBadge.setVisibility(View.GONE);
                        SettingsUtil.setNewContestFlag(activityContext, false);
                        page = 1;
                        break;
                    case media.video.music.slideshow.effect.R.id.main_nav_featured:
                        selectedTab = 2;
                        page = 2;
                        break;
                    case media.video.music.slideshow.effect.R.id.main_nav_appstore:
                        selectedTab = 3;
                        page = 3;
                        break;
                }
                moveIndicatorTo(page);
            }
        };
        homeNavButton.setOnClickListener(navClickListener);

        // The contest area around the button acts like the contest button itself, so a tap on
        // either clears the badge and moves to page 1.
        contestNavLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNavButton(contestNavButton);
                selectedTab = 1;
                SettingsUtil.setNewContestFlag(activityContext, false);
                newContestBadge.setVisibility(View.GONE);
                moveIndicatorTo(1);
            }
        });
        contestNavButton.setOnClickListener(navClickListener);
        featuredNavButton.setOnClickListener(navClickListener);
        appStoreNavButton.setOnClickListener(navClickListener);

        navIndicator = (ImageView) findViewById(media.video.music.slideshow.effect.R.id.main_nav_indicator);

        // Tablets get a navigation bar 10% taller than the layout gives.
        if (DeviceUtil.isTablet(this)) {
            LinearLayout.LayoutParams navBarParams = (LinearLayout.LayoutParams) navBarLayout
                    .getLayoutParams();
            navBarParams.height = (int) (navBarParams.height * 1.1f);
            navBarLayout.setLayoutParams(navBarParams);
            LinearLayout.LayoutParams navIndicatorParams = (LinearLayout.LayoutParams) navIndicator
                    .getLayoutParams();
            navBarParams.height = (int) (navBarParams.height * 1.5f);
            navIndicator.setLayoutParams(navIndicatorParams);
        }
        viewPager = (MyViewPager) findViewById(media.video.music.slideshow.effect.R.id.viewPager);
        // Locale tag such as zh-CN; its first two characters serve as the language code, so the
        // tag must be at least two characters long. Both values are also published in
        // VideoEditorApplication statics.
        systemLanguage = DeviceUtil.getLocaleTag(activityContext);
        languageCode = systemLanguage.substring(0, 2);
        LogUtil.info("langCountry", systemLanguage);
        VideoEditorApplication.langCountry = systemLanguage;
        VideoEditorApplication.langCode = languageCode;

        // Preselects the contest or featured button for request codes 3 and 1, except for zh-CN
        // and Arabic, the same exclusion onWindowFocusChanged applies when it picks the first
        // page.
        if (!systemLanguage.equals("zh-CN") && !languageCode.equals("ar")) {
            if (requestCode == 3) {
                selectNavButton(contestNavButton);
            } else if (requestCode == 1) {
                selectNavButton(featuredNavButton);
            }
        }
        // Opens settings; if the red dot was visible it is hidden, and the dot state for the
        // cached server version_code (0 when none is cached) is stored as false.
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activityContext, "MAINACTIVITY_CLICK_SETTING");
                ActivityLauncher.startSettingActivity(activityContext);

                // 更新当前 设置底部的红点状态
                if (settingReadDot.getVisibility() == View.VISIBLE) {
                    settingReadDot.setVisibility(View.GONE);
                    int vCode = activityContext
                            .getSharedPreferences("update_info", 0).getInt(
                                    "version_code", 0);
                    SettingsUtil.setVersionRedDot(activityContext, vCode, false);
                }
            }
        });

        // The pro entry is hidden on pro and China-channel builds; elsewhere a tap counts two
        // events and opens BuyVipActivity.
        if (VideoEditorApplication.isProVersion() || VideoEditorApplication.isChinaChannel()) {
            helpLayout.setVisibility(View.GONE);
        } else {
            helpLayout.setVisibility(View.VISIBLE);
        }
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activityContext, "UBA_HOMEPAGE_CLICK_PROICON"); // 加入统计 -- 主页点击pro图标
                MobclickAgent.onEvent(activityContext, "MAINACTIVITY_CLICK_PRO"); // 加入统计 -- 主页点击pro
                Intent pro = new Intent(
                        activityContext, BuyVipActivity.class);
                startActivity(pro);
            }
        });

        // Collapses the screen to one tab: home bar, contest, featured and tab strip are hidden
        // and tabCount is set to 1 before the width is derived. For a 1080 px screen and navMargin
        // 16 the indicator is 1080 / 1 - 32 = 1048 px wide.
        homeBarLayout.setVisibility(View.GONE);
        contestNavLayout.setVisibility(View.GONE);
        contestNavButton.setVisibility(View.GONE);
        featuredNavButton.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        setTabCount(1);
        indicatorWidth = (int) Tools.getScreenSize(this)[0] / getTabCount()
                - navMargin * 2;
        indicatorLayoutParams = (ViewGroup.MarginLayoutParams) navIndicator
                .getLayoutParams();
        indicatorLayoutParams.width = indicatorWidth;
    }

    /**
     * Clears all four buttons before selecting one, so exactly one nav button is selected
     * afterwards.
     */
    private void selectNavButton(ImageButton selectedButton) {
        homeNavButton.setSelected(false);
        contestNavButton.setSelected(false);
        featuredNavButton.setSelected(false);
        appStoreNavButton.setSelected(false);

        selectedButton.setSelected(true);
    }

    /**
     * Receives the title of the tab just shown by moveIndicatorTo or the first-focus setup; the
     * body does nothing with it.
     */
    public void onShowUpdateInfo(String title) {

    }

    /**
     * 查询去广告内购状态
     */
    private void checkAdFreePurchase() {
        // Marks the app ad-free when the billing helper's purchase query returns the ad-removal
        // product id itself. If it does not and billing is available, an asynchronous refresh
        // starts and the same comparison is repeated when its handler message arrives. It is
        // skipped when the app is already ad-free or the helper is not initialised.
        if (!VideoEditorApplication.isAdFree && BillingHelper.isInitialized()) {
            if (BillingHelper.getInstance().queryPurchase(this, "android.xvideostdio.billing.wipeoffad")
                    .equals("android.xvideostdio.billing.wipeoffad")) {
                VideoEditorApplication.isAdFree = true;
            } else if (VideoEditorApplication.billingAvailable) {
                BillingHelper.getInstance().queryPurchasesAsync(this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (BillingHelper.getInstance()
                                .queryPurchase(MainActivity.this, "android.xvideostdio.billing.wipeoffad")
                                .equals("android.xvideostdio.billing.wipeoffad")) {
                            VideoEditorApplication.isAdFree = true;
                        }
                    }
                }, 4);
            }
        }
    }

    /**
     * Replaces the static uiHandler with a handler on the calling thread's looper; message 0
     * finishes this activity and other messages are ignored. startupHandler calls it, so each
     * startup run installs a new handler bound to the newest activity.
     */
    public void initUiHandler() {
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 0:
                        finish();
                        break;
                }
            }
        };
    }

    /**
     * Null until the startup chain calls initUiHandler; the update dialog and the download
     * progress and result runnables are posted to it.
     */
    public static Handler uiHandler;

    /**
     * Sets how much the window behind a dialog is dimmed, from 0 for none to 1 for fully dark; the
     * download dialog uses 0.7.
     */
    public static void setDialogDimAmount(Dialog dialog, float f) {
        Window window = null;
        WindowManager.LayoutParams lp;
        window = dialog.getWindow();
        lp = window.getAttributes();
        lp.dimAmount = f;
        dialog.getWindow().setAttributes(lp);
    }

	/**
	 * Shows a tip dialog built on the application context with the Transparent style; its OK
	 * button only dismisses it. reportExportCrash calls it after an automatic log upload.
	 */
	public static void showDebugModeTip() {
		LayoutInflater mLayoutInflater = (LayoutInflater) VideoEditorApplication
				.getInstance().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		View debugModeTipDialogView = mLayoutInflater.inflate(
				R.layout.layout_debug_mode_tip, null);
		final Dialog debugModeTipDialog = new Dialog(
				VideoEditorApplication.getInstance(),
				R.style.Transparent);
		debugModeTipDialog.setContentView(debugModeTipDialogView);

		final Button okButton = (Button) debugModeTipDialog
				.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				debugModeTipDialog.dismiss();
			}
		});
		debugModeTipDialog.show();

	}

    /**
     * Hides the effect panel if there is one and releases the home banner; the argument is not
     * used, and homeFragment must already hold a HomeFragment.
     */
    public static void remove(View activityRootView) {
        if (effectPanel != null)
            effectPanel.hide();
		((HomeFragment) homeFragment).releaseBanner();
    }

    /**
     * Set to the newest instance in onCreate.
     */
    public static MainActivity instance;

    /**
     * Created only on the debug-mode crash path of reportExportCrash; the worker threads there
     * check it for null before sending progress messages.
     */
    private static Handler exportLogHandler = null;
    /**
     * The activity the download callbacks check before dismissing the progress dialog.
     */
    private static Activity activeActivity = null;

    public static Uri outputUri = null;

    /**
     * Reads the export state persisted by ExportCrashUtil. Any state other than idle means the
     * previous export did not finish, so the stored crash data is loaded, mapped to an event id,
     * reported and written as crashInfo.txt into the debug log folder, and the state is cleared.
     * With debug logging on, a crash in debug mode then copies media into that folder, zips and
     * uploads it. Without debug mode the logcat helper is stopped, and without a crash the log
     * folder is deleted.
     */
    public static void reportExportCrash() {
        boolean hasExportCrash = false;
        ExportCrashInfo exportCrashInfo = null;
        HashMap<String, String> exportFlagMap = ExportCrashUtil.getInstance()
                .getExportState();
        String export_state_flag = exportFlagMap
                .get("export_state");
        final String debug_log_path = exportFlagMap
                .get("debug_log_path");
        String crash_data_path = exportFlagMap
                .get("crash_data_path");
        final String current_exporting_clip_path = exportFlagMap
                .get("current_exporting_clip_path");
        final String current_exporting_clip_type = exportFlagMap
                .get("current_exporting_clip_type");
        final String crash_progress = exportFlagMap
                .get("exporting_progress");
        String crash_runnnig_on_bg = exportFlagMap
                .get("exporting_running_on_background");
        String isHWEncoding = exportFlagMap
                .get("exporting_with_hwencoding");
        LogUtil.info("ExportCrashUtil", "export_flag:" + export_state_flag);
        // export_state must be present in the map, since equalsIgnoreCase is called on it
        // directly.
        if (!export_state_flag.equalsIgnoreCase("idle")) {
            hasExportCrash = true;
            LogUtil.info("ExportCrashUtil", "debug_log_path:" + debug_log_path);
            LogUtil.info("ExportCrashUtil", "crash_data_path:" + crash_data_path);
            LogUtil.info("ExportCrashUtil", "current_exporting_clip_type:"
                    + current_exporting_clip_type);
            LogUtil.info("ExportCrashUtil", "current_exporting_clip_path:"
                    + current_exporting_clip_path);
            LogUtil.info("ExportCrashUtil", "crash_progress:" + crash_progress);
            LogUtil.info("ExportCrashUtil", "crash_runnnig_on_bg:"
                    + crash_runnnig_on_bg);
            LogUtil.info("ExportCrashUtil", "isHWEncoding:" + isHWEncoding);
            exportCrashInfo = ExportCrashUtil.getInstance().loadCrashData(crash_data_path);
            if (exportCrashInfo != null) {
                String umId = null;

                // Export types 1 to 7 map to event ids; any other type leaves umId null, which
                // skips the whole report while the state is still cleared below.
                switch (exportCrashInfo.exportType) {
                    case 1:
                        umId = "EXPORT_VIDEO_ERROR_OPENGL";
                        break;
                    case 2:
                        umId = "EXPORT_VIDEO_ERROR_OPENGL_FAST";
                        break;
                    case 3:
                        umId = "EXPORT_VIDEO_ERROR_OPENGL_COPY";
                        break;
                    case 4:
                        umId = "EXPORT_VIDEO_ERROR_TOOLS_TRIM";
                        break;
                    case 5:
                        umId = "EXPORT_VIDEO_ERROR_TOOLS_TRIM_MULTI";
                        break;
                    case 6:
                        umId = "EXPORT_VIDEO_ERROR_TOOLS_COMPRESS";
                        break;
                    case 7:
                        umId = "EXPORT_VIDEO_ERROR_TOOLS_MP3";
                        break;
                }

                String logFileInfo = ExportPaths
                        .getDeviceInfo(VideoEditorApplication.getInstance())
                        + "\n\nexportCrashInfo:\ncrashType:" + umId;

                if (umId != null) {
                    LogUtil.info("ExportCrashUtil", "umId:" + umId);
                    HashMap<String, String> umHash = new HashMap<String, String>();
                    String osVer = DeviceUtil.getAndroidVersionName()
                            + "("
                            + DeviceUtil.getSdkVersion()
                            + ")";
                    String appver = DeviceUtil
                            .getVersionName(VideoEditorApplication
                                    .getInstance())
                            + "("
                            + DeviceUtil
                            .getVersionCode(VideoEditorApplication
                                    .getInstance()) + ")";
                    String model = DeviceUtil.getDeviceModel() + "("
                            + DeviceUtil.getManufacturer() + ")";
                    String totalDuration = exportCrashInfo.mediaTotalTime + "";
                    umHash.put("osVer", osVer);
                    umHash.put("appVer", appver);
                    umHash.put("model", model);
                    umHash.put("totalDuration", totalDuration);
                    umHash.put("crashProgress", crash_progress);
                    umHash.put("crash_runnnig_on_bg", crash_runnnig_on_bg);
                    umHash.put("isHWEncoding", isHWEncoding);
                    logFileInfo += "\ncrash_runnnig_on_bg:" + crash_runnnig_on_bg
                            + "\nisHWEncoding:" + isHWEncoding + "\ncrashProgress:"
                            + crash_progress + "\ntotalDuration:" + totalDuration;

                    // Theme id 1 is written as fade and ids of 0 or below as none; other ids use
                    // their stored path, as in u3dThemeInfo{5,path}. A missing theme entity gives
                    // u3dThemeInfo{null}.
                    String u3dThemeInfo = "u3dThemeInfo{";
                    if (exportCrashInfo.fxThemeU3DEntity != null) {
                        int themeId = exportCrashInfo.fxThemeU3DEntity.fxThemeId;
                        String themePath = exportCrashInfo.fxThemeU3DEntity.u3dThemePath;
                        if (themeId == 1) {
                            themePath = "fade";
                        } else {
                            if (themeId <= 0) {
                                themePath = "none";
                            }
                        }
                        u3dThemeInfo += themeId + "," + themePath + "}";
                    } else {
                        u3dThemeInfo += "null}";
                    }
                    logFileInfo += ("\n" + u3dThemeInfo);
                    // Each music clip adds one text line to the log, while only the last clip, as
                    // index:info, is put into umHash; an empty list logs null.
                    if (exportCrashInfo.musicList != null) {
                        int musicListSize = exportCrashInfo.musicList.size();
                        String musicInfo = "";
                        for (int i = 0; i < musicListSize; i++) {
                            MusicClip musicClip = exportCrashInfo.musicList
                                    .get(i);
                            String splitMusicInfo = "path:"
                                    + musicClip.srcPath + ",duration:"
                                    + musicClip.musicDuration + ",trimTime["
                                    + musicClip.trimStartTime + ","
                                    + musicClip.trimEndTime + "],gVideoTime["
                                    + musicClip.gVideoStartTime + ","
                                    + musicClip.gVideoEndTime + "]";
                            if (i == musicListSize - 1) {
                                umHash.put("music",
                                        i + ":" + splitMusicInfo);
                            }
                            musicInfo += ("\n" + i + " : " + splitMusicInfo + " fileSize:"
                                    + FileUtil.formatSize(FileUtil
                                    .getFileSize(musicClip.srcPath),
                                    1024 * 1024 * 1024));
                        }
                        if (musicInfo.length() == 0) {
                            musicInfo = "null";
                        }
                        logFileInfo += ("\nmusic = " + musicInfo);
                    }
                    // Same layout for sound effects; a non-empty list also sends
                    // EXPORT_ERROR_WTTH_FX_SOUND through staticContext.
                    if (exportCrashInfo.fxSoundList != null) {
                        int fxSoundSize = exportCrashInfo.fxSoundList.size();
                        String fxSoundInfo = "";
                        for (int i = 0; i < fxSoundSize; i++) {
                            FxSoundClip fxSoundClip = exportCrashInfo.fxSoundList
                                    .get(i);
                            String splitFxSoundInfo = "path:"
                                    + fxSoundClip.srcPath + ",duration:"
                                    + fxSoundClip.soundDuration + ",trimTime["
                                    + fxSoundClip.trimStartTime + ","
                                    + fxSoundClip.trimEndTime + "],gVideoTime["
                                    + fxSoundClip.gVideoStartTime + ","
                                    + fxSoundClip.gVideoEndTime + "]";
                            if (i == fxSoundSize - 1) {
                                umHash.put("fx_sound",
                                        i + ":" + splitFxSoundInfo);
                            }
                            fxSoundInfo += ("\n" + i + " : " + splitFxSoundInfo + " fileSize:"
                                    + FileUtil.formatSize(FileUtil
                                    .getFileSize(fxSoundClip.srcPath),
                                    1024 * 1024 * 1024));
                        }
                        if (fxSoundInfo.length() == 0) {
                            fxSoundInfo = "null";
                        } else {
                            MobclickAgent.onEvent(staticContext, "EXPORT_ERROR_WTTH_FX_SOUND");
                        }
                        logFileInfo += ("\nfx_sound = " + fxSoundInfo);
                    }
                    // Same layout for voice clips, under the voice key.
                    if (exportCrashInfo.voiceList != null) {
                        int voiceSize = exportCrashInfo.voiceList.size();
                        String voiceInfo = "";
                        for (int i = 0; i < voiceSize; i++) {
                            MusicEntity voiceNow = exportCrashInfo.voiceList
                                    .get(i);
                            String splitVoiceInfo = "path:"
                                    + voiceNow.srcPath + ",duration:"
                                    + voiceNow.voiceDuration + ",trimTime["
                                    + voiceNow.trimStartTime + ","
                                    + voiceNow.trimEndTime + "],gVideoTime["
                                    + voiceNow.gVideoStartTime + ","
                                    + voiceNow.gVideoEndTime + "]";
                            if (i == voiceSize - 1) {
                                umHash.put("voice",
                                        i + ":" + splitVoiceInfo);
                            }

                            voiceInfo += ("\n" + i + ":" + splitVoiceInfo + " fileSize:"
                                    + FileUtil.formatSize(FileUtil
                                    .getFileSize(voiceNow.srcPath),
                                    1024 * 1024 * 1024));
                        }
                        if (voiceInfo.length() == 0) {
                            voiceInfo = "null";
                        }
                        logFileInfo += ("\nvoice = " + voiceInfo);
                    }
                    // Counts clips, treating every non-Image type as video, and logs each with its
                    // cached image path when it has one, otherwise with its source path. Without a
                    // clip list clipsCnt stays null and the log reads clipsCnt:null.
                    String clipsCnt = null;
                    if (exportCrashInfo.mediaClipsList != null) {
                        int mediaClipsSize = exportCrashInfo.mediaClipsList
                                .size();
                        logFileInfo += "\nclipsInfo:";
                        int imageCnt = 0;
                        int videoCnt = 0;
                        for (int i = 0; i < mediaClipsSize; i++) {
                            MediaClip2 mediaClipNow = exportCrashInfo.mediaClipsList
                                    .get(i);
                            if (mediaClipNow.type == MediaType.Image) {
                                imageCnt++;
                            } else {
                                videoCnt++;
                            }
                            String splitClipInfo = "duration:"
                                    + mediaClipNow.duration + ",trimTime["
                                    + mediaClipNow.trimStartTime + ","
                                    + mediaClipNow.trimEndTime + "],gVideoTime["
                                    + mediaClipNow.gVideoClipStartTime + ","
                                    + mediaClipNow.gVideoClipEndTime + "]";
                            if (mediaClipNow.cacheImagePath == null) {
                                logFileInfo += ("\n" + i + ":" + "path:" + mediaClipNow.path + ","
                                        + splitClipInfo + ",fileSize:"
                                        + FileUtil.formatSize(
                                        FileUtil.getFileSize(mediaClipNow.path),
                                        1024 * 1024 * 1024));
                            } else {
                                logFileInfo += ("\n" + i + ":" + "cacheImgPath:"
                                        + mediaClipNow.cacheImagePath + ","
                                        + splitClipInfo + ",fileSize:"
                                        + FileUtil.formatSize(FileUtil
                                        .getFileSize(mediaClipNow.cacheImagePath),
                                        1024 * 1024 * 1024));
                            }
                        }
                        clipsCnt = "imageCnt:" + imageCnt + ",videoCnt:"
                                + videoCnt;
                        umHash.put("clipsCnt", clipsCnt);
                    }
                    logFileInfo += ("\nclipsCnt:" + clipsCnt);
                    // A missing or non-numeric progress string leaves progress at 0, since the
                    // NumberFormatException from parseInt is caught.
                    int progress = 0;
                    try {
                        progress = Integer.parseInt(crash_progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Progress buckets for type 1 are tested in order: exactly 80, then 92 to 93,
                    // then anything else above 80, then 0. The range test must come before the
                    // above-80 test or 92 and 93 would never be counted alone. So 93 counts as
                    // _93_ and 85 as _8099_, while 40 or a negative value adds the exporting clip
                    // to the log instead of an event. Other types only tell 0 from nonzero.
                    if (exportCrashInfo.exportType == 1) {
                        if (progress == 80) {
                            MobclickAgent.onEvent(VideoEditorApplication.getInstance(),
                                    "EXPORT_VIDEO_ERROR_OPENGL_80_NEW");
                        } else if (progress >= 92 && progress <= 93) {
                            MobclickAgent.onEvent(VideoEditorApplication.getInstance(),
                                    "EXPORT_VIDEO_ERROR_OPENGL_93_NEW");
                        } else if (progress > 80) {
                            MobclickAgent.onEvent(VideoEditorApplication.getInstance(),
                                    "EXPORT_VIDEO_ERROR_OPENGL_8099_NEW");
                        } else if (progress == 0) {
                            MobclickAgent.onEvent(VideoEditorApplication.getInstance(),
                                    "EXPORT_VIDEO_ERROR_OPENGL_0_NEW");
                        } else { // report current_exporting_clip_path
                            umHash.put("curClip",
                                    current_exporting_clip_path);
                            logFileInfo += ("\ncurExportingClip:" + current_exporting_clip_path);
                        }
                    } else {
                        if (progress == 0) {
                            MobclickAgent.onEvent(VideoEditorApplication.getInstance(),
                                    "EXPORT_VIDEO_ERROR_NOT_OPENGL_0_NEW");
                        } else {
                            MobclickAgent.onEvent(VideoEditorApplication.getInstance(),
                                    "EXPORT_VIDEO_ERROR_NOT_OPENGL_ABOVE_0_NEW");
                        }
                    }
                    LogUtil.info("ExportCrashUtil", "umHash:" + umHash);
                    // Every reported crash sends its type id with _NEW and the catch-all
                    // EXPORT_VIDEO_ERROR_ALL_NEW; umHash itself only goes into the log line.
                    MobclickAgent.onEvent(VideoEditorApplication.getInstance(), umId
                            + "_NEW");
                    LogUtil.info("ExportCrashUtil", "crashInfo:" + logFileInfo);
                    MobclickAgent.onEvent(VideoEditorApplication.getInstance(),
                            "EXPORT_VIDEO_ERROR_ALL_NEW");

                    // crashInfo.txt is appended straight onto debug_log_path, so that path must
                    // already end with a separator.
                    if (debug_log_path != null) {
                        FileUtil.writeFile(debug_log_path + "crashInfo.txt",
                                logFileInfo, false);
                    }

                }
            }
            // Cleared whenever the state was not idle, even when no event id matched, so each
            // crash is handled once.
            ExportCrashUtil.getInstance().clearExportState();
        }

        if (ExportPaths.isDebugLogEnabled(VideoEditorApplication.getInstance())) {
            if (hasExportCrash) {
                if (VideoEditorApplication.isDebugMode(VideoEditorApplication.getInstance())) {
                    // Created on the thread calling reportExportCrash, which needs a looper; from
                    // startupHandler that is its own thread. Message 4 means the zip is done and
                    // starts the upload with the zip path. Message 8 means the upload finished:
                    // the zip is deleted, a worker thread clears the log folder and stops the
                    // logcat helper, and the tip shows when auto-upload is set. Messages 1 and 3
                    // fall to the default case.
                    exportLogHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 4: // zip finished
                                    LogUtil.info("LogcatHelper", "LogcatHelper.LOGCAT_PROGRESS_ZIP_END");
                                    if (msg.obj != null) {
                                        String zipLogPath = (String) msg.obj;
                                        ExportPaths.uploadLog(exportLogHandler, zipLogPath, crash_progress);
                                    }
                                    break;
                                case 8: // upload finished
                                    LogUtil.info("LogcatHelper", "LogcatHelper.LOGCAT_PROGRESS_UPLOAD_END");
                                    try {
                                        if (msg.obj != null) {
                                            String zipLogPath = (String) msg.obj;
                                            FileUtil.deleteAll(zipLogPath);
                                        }
                                        new Thread(new Runnable() {
                                            public void run() {
                                                FileUtil
                                                        .deleteAll(ExportPaths.getLogDir(VideoEditorApplication
                                                                .getInstance()));
                                                ExportPaths.reset();
                                                ExportPaths.getLogcatHelper(VideoEditorApplication
                                                        .getInstance()).stop();
                                            }
                                        }).start();
                                        if (Tools.isAutoUpload(VideoEditorApplication.getInstance())) {
                                            MainActivity.showDebugModeTip();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    };

                    ExportPaths.getLogcatHelper(VideoEditorApplication
                            .getInstance());
                    if (debug_log_path != null) {
                        // A final copy is needed because the anonymous Runnable can only capture
                        // effectively final locals, and exportCrashInfo is reassigned above.
                        final ExportCrashInfo exportInfoCopy = exportCrashInfo;
                        // copy log files
                        new Thread(new Runnable() {
                            // Copies source files into the log folder before zipping, sharing one
                            // running size across music, voice and the current image, capped at
                            // 10485760 (10 × 1024 × 1024) in getFileSize's units. A file that
                            // would pass the cap is skipped, but later smaller files can still
                            // fit. With 9,000,000 copied, a 2,000,000 file is skipped and a
                            // following 1,000,000 file brings the total to 10,000,000.
                            public void run() {
                                if (exportLogHandler != null) {
                                    exportLogHandler
                                            .sendEmptyMessage(1);
                                }
                                long copyFileSize = 0;
                                //copy music
                                if (exportInfoCopy != null) {
                                    if (exportInfoCopy.musicList != null) {
                                        int musicListSize = exportInfoCopy.musicList
                                                .size();
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        for (int i = 0; i < musicListSize; i++) {
                                            MusicClip musicClip = exportInfoCopy.musicList
                                                    .get(i);
                                            // Each source path is copied at most once per list
                                            // even if several clips use it; the copy's name
                                            // carries the index of the first clip that used it.
                                            if (map.containsKey(musicClip.srcPath)) {
                                                continue;
                                            }
                                            long fileSize = FileUtil.getFileSize(musicClip.srcPath);
                                            LogUtil.info("ExportCrashUtil",
                                                    "music copyFileSize:" + FileUtil.formatSize(copyFileSize, 1024 * 1024 * 1024)
                                                            + " fileSize:" + FileUtil.formatSize(fileSize, 1024 * 1024 * 1024)
                                                            + " allSize:" + FileUtil.formatSize(copyFileSize + fileSize, 1024 * 1024 * 1024));
                                            if (copyFileSize + fileSize > 10485760L) {
                                                continue;
                                            }
                                            copyFileSize += fileSize;
                                            map.put(musicClip.srcPath, i + "");
                                            FileUtil.copyFile(musicClip.srcPath,
                                                    debug_log_path + "music_" + i + "_"
                                                            + FileUtil.getFileName(musicClip.srcPath));
                                        }
                                    }
                                    // Voice files share the music counter, so music copied first
                                    // leaves less room for voice.
                                    if (exportInfoCopy.voiceList != null) {
                                        int voiceListSize = exportInfoCopy.voiceList
                                                .size();
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        for (int i = 0; i < voiceListSize; i++) {
                                            MusicEntity voiceClip = exportInfoCopy.voiceList
                                                    .get(i);
                                            if (map.containsKey(voiceClip.srcPath)) {
                                                continue;
                                            }
                                            long fileSize = FileUtil.getFileSize(voiceClip.srcPath);
                                            LogUtil.info("ExportCrashUtil",
                                                    "voice copyFileSize:" + FileUtil.formatSize(copyFileSize, 1024 * 1024 * 1024)
                                                            + " fileSize:" + FileUtil.formatSize(fileSize, 1024 * 1024 * 1024)
                                                            + " allSize:" + FileUtil.formatSize(copyFileSize + fileSize, 1024 * 1024 * 1024));
                                            if (copyFileSize + fileSize > 10485760L) {
                                                continue;
                                            }
                                            copyFileSize += fileSize;
                                            map.put(voiceClip.srcPath, i + "");
                                            FileUtil
                                                    .copyFile(voiceClip.srcPath,
                                                            debug_log_path
                                                                    + "voice_"
                                                                    + i
                                                                    + "_"
                                                                    + FileUtil
                                                                    .getFileName(voiceClip.srcPath));
                                        }
                                    }
                                }

                                // The clip being exported at the crash is copied as pre_ plus its
                                // name only when its type is clip_image, it has a path and it
                                // still fits under the cap.
                                if (current_exporting_clip_type != null &&
                                        current_exporting_clip_type.equalsIgnoreCase("clip_image")
                                        && current_exporting_clip_path != null) {
                                    boolean fileExist = false;
                                    long fileSize = FileUtil
                                            .getFileSize(current_exporting_clip_path);
                                    LogUtil.info("ExportCrashUtil",
                                            "image copyFileSize:" + FileUtil.formatSize(copyFileSize, 1024 * 1024 * 1024)
                                                    + " fileSize:" + FileUtil.formatSize(fileSize, 1024 * 1024 * 1024)
                                                    + " allSize:" + FileUtil.formatSize(copyFileSize + fileSize, 1024 * 1024 * 1024));
                                    if (copyFileSize + fileSize > 10485760L) {
                                        fileExist = false;
                                    } else {
                                        copyFileSize += fileSize;
                                        fileExist = true;
                                    }
                                    if (fileExist) {
                                        FileUtil
                                                .copyFile(current_exporting_clip_path,
                                                        debug_log_path
                                                                + "pre_"
                                                                + FileUtil
                                                                .getFileName(current_exporting_clip_path));
                                    }
                                }

                                //start compress
                                String zipLogPath = ExportPaths.getZipLogPath(VideoEditorApplication
                                        .getInstance());
                                try {
                                    // Zips only when the folder holds log files; success sends
                                    // message 4 with the zip path, and any exception sends message
                                    // 3.
                                    if (ExportPaths
                                            .hasLogFiles(debug_log_path)) {
                                        ZipUtil.zipFolder(debug_log_path,
                                                zipLogPath);
                                        if (exportLogHandler != null) {
                                            Message message = new Message();
                                            message.what = 4;
                                            message.obj = zipLogPath;
                                            exportLogHandler.sendMessage(message);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (exportLogHandler != null) {
                                        exportLogHandler
                                                .sendEmptyMessage(3);
                                    }
                                }
                            }
                        }).start();
                    }

                } else {
                    // Debug logging without debug mode: a worker thread re-checks the setting,
                    // then resets and stops the logcat helper.
                    try {
                        new Thread(new Runnable() {
                            public void run() {
                                if (ExportPaths.isDebugLogEnabled(
                                        VideoEditorApplication.getInstance())) {
                                    ExportPaths.reset();

                                    ExportPaths.getLogcatHelper(
                                            VideoEditorApplication.getInstance()).stop();
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else {
                // No crash: a worker thread deletes the whole log folder and stops the logcat
                // helper if debug logging is on.
                try {
                    new Thread(new Runnable() {
                        public void run() {
                            FileUtil.deleteAll(ExportPaths.getLogDir(VideoEditorApplication
                                    .getInstance()));
                            if(ExportPaths.isDebugLogEnabled(VideoEditorApplication
                                    .getInstance())){
                                ExportPaths.getLogcatHelper(VideoEditorApplication
                                        .getInstance()).stop();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private boolean exitAdShown;
    /**
     * Time of the back press that showed the exit toast, with 0 meaning none yet; a second press
     * within 2000 ms of it exits.
     */
    long lastBackPressTime = 0;
    /**
     * When true, a toast names which exit-ad provider was shown.
     */
    private boolean debugToast = false;

    /**
     * An open effect panel that can step back does so, and the banner is released once the panel
     * closes; an open panel that cannot step back is removed whole; only with no open panel does
     * back reach the exit flow.
     */
    @Override
    public void onBackPressed() {
        if (effectPanel != null && effectPanel.isShowing() && effectPanel.canGoBack()) {
            effectPanel.goBack();
            if (!effectPanel.isShowing()) {
                ((HomeFragment) homeFragment).releaseBanner();
            }
        } else if (effectPanel != null && effectPanel.isShowing()) {
            remove(null);
        } else {
            handleBackExit();
        }
    }

    /**
     * Exits at once when no shuffle-ad response exists or finished is set. Exit-choose status 1
     * puts ads first: the already-shown, pro, zh-CN, finishing and ad-free cases use the two-press
     * toast. Otherwise the first loaded of the three exit-ad providers is shown in fixed order, or
     * the toast if none has loaded. Any other status goes straight to the two-press rule.
     */
    private void handleBackExit() {
        ShuffleAdResponse shuffleAdResponse = AdTrafficControl
                .getInstace().getmShuffleAdResponse();
        if (shuffleAdResponse == null || finished) {
            exitApp();
            return;
        }

        LogUtil.debug("MainActivity", "shuffleAdResponse.getExitappChooseStatus()"
                        + shuffleAdResponse
                        .getExitappChooseStatus());

        if (shuffleAdResponse
                .getExitappChooseStatus() == 1) { // 选择退出广告优先

            if (exitAdShown || VideoEditorApplication.isProVersion()
                    || DeviceUtil.getLocaleTag(activityContext)
                    .equals("zh-CN") || isFinishing()
                    || VideoEditorApplication.isAdFree) {
                exitWithToast();
                return;
            }


            if (FacebookAdExitHome.getInstance().isLoaded()) { // FB

                if (debugToast) {
                    Toast.makeText(MainActivity.this, "fb",
                            Toast.LENGTH_SHORT).show();
                }
                MobclickAgent
                        .onEvent(
                                activityContext,
                                "SHOW_EXIT_HOME_FACEBOOK_AD");
                FacebookAdExitHome.getInstance().show(
                        activityContext);
            } else if (BaiduAdExitHome.getInstance().isLoaded()) { // 百度
                MobclickAgent.onEvent(activityContext,
                        "ADS_EXIT_SHOW_BAIDU");
                if (debugToast) {
                    Toast.makeText(MainActivity.this, "baidu",
                            Toast.LENGTH_SHORT).show();
                }
                BaiduAdExitHome.getInstance().show(
                        activityContext);

            } else if (BatMobiAdExitHome.getInstance()
                    .isLoaded()) {
                MobclickAgent.onEvent(activityContext,
                        "ADS_EXIT_SHOW_BATMOBI");
                if (debugToast) {
                    Toast.makeText(MainActivity.this, "BatMobi",
                            Toast.LENGTH_SHORT).show();
                }

                BatMobiAdExitHome.getInstance().show(
                        activityContext);
            } else { // 展示toast

                exitWithToast();
            }

        } else { // Toast优先
            // Two-press rule: a press at 10,000 ms stores the time and shows the toast; a press at
            // 11,500 ms is 1,500 ms later and exits; a press at 12,500 ms is too late, so it
            // stores the new time and shows the toast again.
            if (lastBackPressTime > 0
                    && System.currentTimeMillis()
                    - lastBackPressTime <= 2000) {
                VideoEditorApplication.getActivityList().clear();
                SettingsUtil.setMainActivityState(activityContext, "false");
                VideoPlayer.exitRender();
                LogUtil.info("MainActivity", "exitRender");
                System.exit(0);
            } else {
                lastBackPressTime = System
                        .currentTimeMillis();
                TimedToast.show(
                        activityContext.getResources()
                                .getString(
                                        R.string.app_exit_toast_tips),
                        -1,
                        Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Clears the activity list and records the main screen as closed before stopping the renderer,
     * then ends the process with System.exit(0), so onDestroy does not run afterwards.
     */
    private void exitApp() {
        VideoEditorApplication.getActivityList().clear();
        SettingsUtil.setMainActivityState(activityContext, "false");
        VideoPlayer.exitRender();
        LogUtil.info("MainActivity", "exitRender");
        System.exit(0);
    }

    /**
     * The two-press rule used when exit ads are skipped or none has loaded.
     */
    private void exitWithToast() {
        if (lastBackPressTime > 0
                && System.currentTimeMillis()
                - lastBackPressTime <= 2000) {
            VideoEditorApplication.getActivityList().clear();
            SettingsUtil.setMainActivityState(activityContext, "false");
            VideoPlayer.exitRender();
            LogUtil.info("MainActivity", "exitRender");
            System.exit(0);
        } else {
            lastBackPressTime = System
                    .currentTimeMillis();
            TimedToast.show(
                    activityContext.getResources()
                            .getString(
                                    R.string.app_exit_toast_tips),
                    -1,
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Static references and firstFocusPending are set before anything else, because later helpers
     * and the startup chain posted at the end read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activityContext = this;
        staticContext = this;
        instance = this;

        firstFocusPending = true;
        activeActivity = (Activity) activityContext;

        VideoEditorApplication.getInstance().prepare();

        SettingsUtil.setMainActivityState(activityContext, "true");

        // With KILL_BACKGROUND_PROCESSES granted, the periodic memory clear starts now; otherwise
        // an event only records whether the SDK is 23 or higher, and onRequestPermissionsResult
        // code 4 starts the clear once permission arrives.
        if (PermissionUtils.checkPermissionGranted(this,
                android.Manifest.permission.KILL_BACKGROUND_PROCESSES)) {
            MobclickAgent.onEvent(this, "MEMORY_CLEAR_TASK_CAN_INIT");
            MemoryClearUtil.getInstance().startPeriodicClear((Context) this);
        } else {
            if (DeviceUtil.getSdkVersion() >= 23) {
                MobclickAgent.onEvent(this, "MEMORY_CLEAR_TASK_CANNOT_INIT_ABOVE23");
            } else {
                MobclickAgent.onEvent(this, "MEMORY_CLEAR_TASK_CANNOT_INIT_BELOW23");
            }
        }

        // Non-pro builds run the login-rewards check, marked as from a push when the launch action
        // is continuous_login_rewards_push; pro builds only record the first-use date, once, while
        // the stored value is still the 0 default.
        if (!VideoEditorApplication.isProVersion()) {
            Intent loginRewardsIntent = getIntent();
            if (loginRewardsIntent != null && loginRewardsIntent.getAction() != null &&
                    loginRewardsIntent.getAction().equalsIgnoreCase("continuous_login_rewards_push")) {
                checkLoginRewards(true);
            } else {
                checkLoginRewards(false);
            }
        } else {
            String loginRewardsFlag = SettingsUtil.getFirstUseDate(activityContext, "0");
            if (loginRewardsFlag.equals("0")) {
                String currentTime = TimeUtil.formatCurrentTime("yyyy-MM-dd");
                SettingsUtil.setFirstUseDate(activityContext, currentTime);
            }
        }

        VideoEditorApplication.activityMap.put("MainActivity", activityContext);

        LogUtil.info(logTag, "onCreate Load OpenGLES2 lib");

        // The effects library is loaded directly; an UnsatisfiedLinkError here is not caught and
        // would stop onCreate.
        System.loadLibrary("MobileFXV2");

        // 初始化广告模式
        initAdMode(this, 0);

        SystemRuntimeInfo.logMemory(logTag + " onCreate before:");

        // Restores the ad-shown flag that onSaveInstanceState saved under admobFlag.
        if (savedInstanceState != null) {
            MainActivity.isAdmobShown = savedInstanceState.getBoolean("admobFlag");
            LogUtil.info(logTag,"admobFlag=====>" + MainActivity.isAdmobShown);
        }

        // The layout is inflated and the two layouts initViews depends on are looked up first;
        // requestCode is read before initViews, which preselects nav buttons from it.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        setContentView(rootView);
        screenLayout = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.layout_screen);
        homeBarLayout = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.home_bar_layout);
        navMargin = getResources().getDimensionPixelSize(R.dimen.nav_ndicator_margin);
        requestCode = getIntent().getIntExtra("REQUEST_CODE", requestCode);
        firstIndicatorMove = true;

        LogUtil.info("onCreate BeginTime",System.currentTimeMillis() + "");
        initViews();
        registerEventListener();

        Intent intent = getIntent();
        // A launch whose action is set and is not MAIN, with nonzero intent flags and not the
        // rewards push, opens the camera for video capture with request code 2; onActivityResult
        // only passes the result on to super.
        if (intent.getAction() != null
                && !intent.getAction().equalsIgnoreCase(Intent.ACTION_MAIN)) {
            if (intent.getFlags() != 0
                    && !intent.getAction().equalsIgnoreCase(
                    "continuous_login_rewards_push")) {
                Intent videoRecord = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                startActivityForResult(videoRecord, 2);
            }
        }
        // Sends VideoEditorApplication.language as a statistics event keyed by the device id.
        JSONObject statisticeObject = new JSONObject();
        try {
            statisticeObject.put("语言", VideoEditorApplication.language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatisticsUtil.onEvent(DeviceIdUtil.getDeviceId(activityContext),
                statisticeObject);
        // The startup chain runs on startupHandler at least 500 ms after this point, after
        // onCreate has returned.
        startupHandler.sendEmptyMessageDelayed(0, 500);

        // The guide screen is started on top when AppSettings asks for it, while this activity
        // keeps starting underneath.
        if (AppSettings.shouldShowFuncGuide(this)) {
            startActivity(new Intent(this, LogoActivity.class));
        }

        SystemRuntimeInfo.logMemory("MainActivity onCreate after:");

        // Until SettingsUtil marks the library verified, soNeedDownload is recomputed: false for
        // ARM or unknown CPUs. For x86 it is true unless a downloaded library exists, is_download
        // is set and the bundled library's MD5 still matches the stored one.
        if (!SettingsUtil.isSoVerified(getApplicationContext())) {
            String cpuName2 = DeviceUtil.getCpuName();
            if (cpuName2 == null || !cpuName2.toUpperCase().contains("ARM")
                    && !cpuName2.toUpperCase().contains("X86")) {
                soNeedDownload = false;
            }

            final SharedPreferences libFime = getSharedPreferences("so_info", MODE_PRIVATE);
            Boolean is_download = libFime.getBoolean("is_download", false);

            if (cpuName2 != null && cpuName2.toUpperCase().contains("ARM")) {
                soNeedDownload = false;
            } else if (cpuName2 != null && cpuName2.toUpperCase().contains("X86")) {

                File file2 = new File(StoragePaths.getSoPath(2));
                String soMd5 = null;
                if (is_download && file2.exists()) {
                    soMd5 = FileHashUtil.getFileMd5(getApplicationInfo().dataDir+"/lib/libffmpeg.so");
                    if (AppSettings.getSoMd5(this).equalsIgnoreCase(soMd5)) {
                        soNeedDownload = false;
                    } else {
                        soNeedDownload = true;
                    }
                } else {
                    soNeedDownload = true;
                }
            }
        }

        // Ads are initialised once per process: the static flag is set before the calls, so later
        // MainActivity instances skip them, and both initialisers receive startupHandler.
        if (!AdsInitUtil.is_ads_init) { // 初始化广告
            AdsInitUtil.is_ads_init = true;
            AdsInitUtil.initAllAds(activityContext, startupHandler);
            AdMySelfControl.getInstace().getRequestData(activityContext, startupHandler);
        }
        // test code
		if (VideoEditorApplication.isAutoTest) {
			// Auto-test setup: creates the test database folder and the database on demand. Each
			// test_data row holds a raw resource id and a type, 1 for mp4 and otherwise jpg, and
			// is copied into the temp path and added as a clip. The default theme is then added
			// and EditorActivity opens with the serialised database, selected index 0 and the
			// playlist of paths.
			String testMediaDBPath = StoragePaths.getDataPath(3);
			String dbFileName = VideoEditorApplication.getDatabaseName();
			File mediaDbFileDir = new File(testMediaDBPath);
			if (!mediaDbFileDir.exists()) {
				mediaDbFileDir.mkdirs();
			}
            if (mediaDatabase == null) {
                mediaDatabase = new MediaDatabase(testMediaDBPath, dbFileName);
            }
            ArrayList<String> imgPathList = new ArrayList<String>();
            String fileAbsPath = "";
            // { zipped_file_id, image or video }
            int test_data[][] = new int[0][];
            for (int i = 0; i < test_data.length; i++) {
                fileAbsPath = StoragePaths.getTempPath() + "autotest_clip" + i;
                LogUtil.info("trace", "TestinDebug File: " + fileAbsPath);
                if (test_data[i][1] == 1) {
                    fileAbsPath = fileAbsPath + ".mp4";
                } else {
                    fileAbsPath = fileAbsPath + ".jpg";
                }
                try {
                    FileUtil.copyRawFile(activityContext, fileAbsPath,
                            test_data[i][0]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mediaDatabase.addClip(fileAbsPath);
                imgPathList.add(fileAbsPath);
            }
            mediaDatabase.addThemeDefault(false, 0, "image");
            Intent intent_edit = new Intent(activityContext,
                    EditorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("serializableImgData", mediaDatabase);
            intent_edit.putExtras(bundle);
            imgPathList.add(mediaDatabase.getClipArray().get(0).path);
            intent_edit.putExtra("selected", 0);
            intent_edit.putExtra("playlist", imgPathList);
            startActivity(intent_edit);

        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        LogUtil.info(logTag, "====>onRestart");
    }

    /**
     * Bus type 11 opens page 1 and type 12 page 2, both selecting the featured button; every other
     * type, including 13, is ignored.
     */
    private class MainEventListener implements MessageListener {
        @Override
        public void onMessage(BusMessage msg) {
            switch (msg.getType()) {
                case 11:
                    viewPager.setCurrentItem(1);
                    selectNavButton(featuredNavButton);
                    break;
                case 12:
                    viewPager.setCurrentItem(2);
                    selectNavButton(featuredNavButton);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Keeps the nav buttons, selectedTab and the indicator in step with swipes; a position above 3
     * moves the indicator to page 0 without changing the selection.
     */
    @Override
    public void onPageSelected(int position) {
        int page = 0;
        switch (position) {
            case 0:
                selectNavButton(homeNavButton);
                selectedTab = 0;
                page = 0;
                break;
            case 1:
                selectNavButton(contestNavButton);
                selectedTab = 1;
                page = 1;
                break;
            case 2:
                selectNavButton(featuredNavButton);
                selectedTab = 2;
                page = 2;
                break;
            case 3:
                selectNavButton(appStoreNavButton);
                selectedTab = 3;
                page = 3;
                break;
            default:
                break;
        }
        moveIndicatorTo(page);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Shows the page, counts contest and recommend visits, then slides the indicator from
     * indicatorOffset to the left edge of nav child page plus navMargin. fillAfter keeps it at the
     * end, and indicatorOffset stores that position for the next move. Example: offset 16, child
     * left 270 and navMargin 16 give a slide from 16 to 286, and 286 is stored. page must be a
     * valid child index of navBarLayout.
     */
    private void moveIndicatorTo(int page) {
        viewPager.setCurrentItem(page, true);
        if (page == 1) {
            MobclickAgent.onEvent(activityContext,
                    "VSC_CLICK_MAIN_CONTEST_FRAGMENT");
        } else if (page == 2) {
            MobclickAgent.onEvent(activityContext,
                    "VSC_CLICK_MAIN_RECOMMEND_FRAGMENT");
        }
        TranslateAnimation anim = new TranslateAnimation(indicatorOffset,
                navBarLayout.getChildAt(page).getLeft() + navMargin, 0, 0);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
        anim.setFillAfter(true);
        if (firstIndicatorMove && requestCode == 1) {
            indicatorLayoutParams.leftMargin = 0;
            navIndicator.setLayoutParams(indicatorLayoutParams);
        }
        firstIndicatorMove = false;
        navIndicator.startAnimation(anim);
        indicatorOffset = navBarLayout.getChildAt(page).getLeft() + navMargin;
        onShowUpdateInfo(tabTitles[selectedTab]);
    }

    /**
     * Results, including the video capture started in onCreate, are only passed on to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Counts the main-page visit on returns, not on the first resume, unless the locale is zh-CN;
     * reloads ads and registers languageReceiver, which onDestroy unregisters.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.info(logTag, "====>onResume");
        SystemRuntimeInfo.logMemory(logTag + " onResume before:");
        MobclickAgent.onResume(MainActivity.this);
        if (isFirstResume) {
            LogUtil.info(logTag,"isFirstInMainPage");
            if (!VideoEditorApplication.langCountry.equals("zh-CN")) {
                MobclickAgent.onEvent(MainActivity.this, "INTO_MAINPAGE");
            }
        }

        isFirstResume = true;

        // 初始化广告模式
        initAdMode(this, 0);

        IntentFilter filter = new IntentFilter();
        filter.addAction("SETTING_LANGUAGE_BROADER");
        registerReceiver(languageReceiver, filter);

        SystemRuntimeInfo.logMemory(logTag + " onResume after:");
        LogUtil.info("onresume endTime",System.currentTimeMillis() + "");
    }

    @Override
    public void onPause() {
        super.onPause();
        windowFocused = false;
        Log.i(logTag, "=====>onPause");
        MobclickAgent.onPause(this);
        SystemRuntimeInfo.logMemory(logTag + " onPause after:");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.info(logTag, "=====>onStart");
        SystemRuntimeInfo.logMemory(logTag + " onStart after:");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.info(logTag, "=====>onStop");
        SystemRuntimeInfo.logMemory(logTag + " onStop after:");
    }

    /**
     * A language-change broadcast finishes this activity and starts a fresh MainActivity with
     * CLEAR_TOP, so the screen is rebuilt in the new language.
     */
    private BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.info(logTag,"SETTING_LANGUAGE_BROADER=====<<>>");
            MainActivity.this.finish();
            Intent transfer = new Intent();
            transfer.setClass(context, MainActivity.class);
            transfer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            MainActivity.this.startActivity(transfer);
        }
    };

    @Override
    public void finish() {
        super.finish();
        LogUtil.info(logTag, "=====>finish");
    }

    /**
     * Releases in order: statistics, bus listeners, the logcat helper when debug logging is on,
     * the crash reporter, the billing connection and the language receiver; then marks the main
     * screen as closed before calling super.
     */
    @Override
    protected void onDestroy() {
        StatisticsUtil.release();

        unregisterEventListener();
        if (ExportPaths.isDebugLogEnabled(
                MainActivity.this)) {
            ExportPaths.getLogcatHelper(this).release();
        }

        CrashReporter.unregister();

        if (BillingHelper.isInitialized()) {
            BillingHelper.getInstance().release();// 解绑服务
        }
        if (languageReceiver != null) {
            unregisterReceiver(languageReceiver);
        }
        SettingsUtil.setMainActivityState(activityContext, "false");
        LogUtil.info(logTag, "onDestroy()");
        super.onDestroy();
    }

    /**
     * Keeps the static ad-shown flag across recreation; onCreate reads it back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.info(logTag, "onSaveInstanceState===>");
        super.onSaveInstanceState(outState);
        outState.putBoolean("admobFlag", isAdmobShown);
    }

    private static boolean isAdmobShown;

    /**
     * 升级提示弹出框
     */
    public void showUpdateDialog(String versionCode) {
        // Update prompt whose body is the server's version_info text. OK opens app_down_url from
        // update_info, or the default download URL when none is cached. When the store app is
        // installed and the URL has the store prefix, the VIEW intent targets the store's browser
        // activity directly; otherwise the system picks a handler. Cancel only counts the click.
        // Button labels are set after creation, and the cancel label is underlined through
        // Html.fromHtml.
        String title = getString(R.string.tip_app_upgrad_dialog_title);
        String ok = getString(R.string.tip_app_upgrad_dialog_ok);
        String cancel = getString(R.string.tip_app_upgrad_dialog_cancel);
        final Dialog activationDialog = DialogUtils.showVerticalOkTips(this,
                title, versionCode, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(activityContext, "UPDATE_WINDOW_CLICK_UPDATE");
                        String upUrl = activityContext.getSharedPreferences(
                                "update_info", Activity.MODE_PRIVATE)
                                .getString("app_down_url", VideoEditorApplication.defaultDownloadUrl);
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        if (VideoEditorApplication.isGooglePlayInstalled()) {
                            if (upUrl.startsWith(VideoEditorApplication.googlePlayUrlPrefix)) {
                                intent.setClassName("com.android.vending",
                                        "com.android.vending.AssetBrowserActivity");
                            }
                        }
                        Uri content_url = Uri.parse(upUrl);
                        intent.setData(content_url);
                        activityContext.startActivity(intent);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(activityContext, "UPDATE_WINDOW_CLICK_REMINDER_LATER");
                    }
                }, null, true);

        TextView tvActivateOk = (TextView) activationDialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
        tvActivateOk.setText(ok);
        TextView tvActivateCancel = (TextView) activationDialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_cancel);
        tvActivateCancel.setText(Html.fromHtml("<u>" + cancel + "</ul>"));

    }

    /**
     * 购买弹出框
     */
    public void showProDialog() {
        // Pro purchase prompt: the confirm button opens the purchase flow with a fixed
        // percent-encoded referrer string, and the cancel button gets its own colour.
        String pruoseText = getString(R.string.setting_purchase);
        final Dialog activationDialog = DialogUtils.showCancelableTips(this,
                getString(R.string.app_pro_version),
                getString(R.string.buy_pro_tip_content_new),
                true, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        MobclickAgent.onEvent(activityContext, "MAINACTIVITY_CLICK_PRO_BUY");
                        VideoEditorApplication.openProPurchase(activityContext,
                                "utm_source%3Dvideoshow%2520main%2520PRO%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520pro%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520PRO%26utm_campaign%3Dvideoshowapp%2520pro");
                    }
                }, null);

        Button bt_dialog_ok = (Button) activationDialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
        bt_dialog_ok.setText(pruoseText);
        Button btDialogCancel = (Button) activationDialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_cancel);
        btDialogCancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * 首次安装启动待业完成时触发
     */
    public void onStartupDelay(){}

    /**
     * 删除快捷方式
     */
    public void removeLauncherShortcut() {
        // Broadcasts the launcher's uninstall-shortcut action with the app name and a
        // MAIN/LAUNCHER intent for SplashAdActivity, the pair that identifies the shortcut; errors
        // are only printed.
        try {
            Intent shortcut = new Intent(
                    "com.android.launcher.action.UNINSTALL_SHORTCUT");

            // 删除快捷键信息
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    getString(R.string.app_name));
            //删除桌面快捷方式时需要指定Activity的Intent名称
            Intent launchIntent = new Intent();
            launchIntent.setClass(getApplicationContext(), com.norverex.app.SplashAdActivity.class);
            launchIntent.setAction("android.intent.action.MAIN");
            launchIntent.addCategory("android.intent.category.LAUNCHER");

            // 添加一个Intent
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
            sendBroadcast(shortcut);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True from onCreate until the first focus gain, when onWindowFocusChanged does its one-time
     * setup.
     */
    private boolean firstFocusPending;

    /**
     * Each focus change is forwarded to homeFragment. On the first gain the splash cover fades out
     * over 300 ms and is then removed, and the pager adapter is attached. The starting page comes
     * from requestCode (0 home, 3 contest, 1 featured, the last two skipped for zh-CN and Arabic),
     * and the indicator margin is set to that many indicator widths. The page listener is attached
     * last, so these programmatic selections do not reach onPageSelected.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (homeFragment != null) {
            homeFragment.onVisibilityChanged(hasFocus);
        }
        if (firstFocusPending && hasFocus) {
            firstFocusPending = false;
            AlphaAnimation anim = new AlphaAnimation(1, 0);
            anim.setDuration(300);
            screenLayout.setAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    screenLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            anim.startNow();
            viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));

            if (requestCode == 0) {
                viewPager.setCurrentItem(0);
                onShowUpdateInfo(tabTitles[0]);
                moveIndicatorTo(0);
                selectNavButton(homeNavButton);
            } else if (requestCode == 3) {
                if (systemLanguage.equals("zh-CN") || languageCode.equals("ar")) {
                } else {
                    viewPager.setCurrentItem(1);
                    onShowUpdateInfo(tabTitles[1]);
                    selectNavButton(contestNavButton);
                    moveIndicatorTo(1);
                    indicatorLayoutParams.leftMargin = indicatorWidth;
                }
            } else if (requestCode == 1) {
                if (systemLanguage.equals("zh-CN") || languageCode.equals("ar")) {
                } else {
                    viewPager.setCurrentItem(2);
                    onShowUpdateInfo(tabTitles[2]);
                    selectNavButton(featuredNavButton);
                    moveIndicatorTo(2);
                    indicatorLayoutParams.leftMargin = 2 * indicatorWidth;
                }
            }
            navIndicator.setLayoutParams(indicatorLayoutParams);
            viewPager.setOnPageChangeListener(this);
        }
        windowFocused = true;
    }

    Dialog loginRewardsDialog = null;

    /**
     * Drives the consecutive-login reward from a stored day counter (-1 for never, then 1, 2, 3)
     * and the date of the last step. FxConfig.isCancelled is reset first and set true only on
     * day-3 paths while rewards are not closed. On first use the closed flag is set before
     * showLoginRewardsDialog, so that call returns without a dialog. Days 1 and 2 advance one step
     * the next day and do nothing on the same day; any other gap or a missing date resets to day
     * 1.
     */
    public void checkLoginRewards(boolean fromPush) {
        LogUtil.info(null, "checkLoginRewards fromPush:" + fromPush);
        // Day 3 stays active while fewer than 30 days have passed since its stored date: 29 days
        // keeps it active, while 30 or more, or a negative difference, closes the rewards.
        final int LOGIN_REWARDS_EXPIRED_THRESHOLD_DAY = 30;
        int loginRewardsDayValue =  SettingsUtil.getLoginRewardsDay(activityContext, -1);
        String currentTime = TimeUtil.formatCurrentTime("yyyy-MM-dd");
        LogUtil.info(null, "checkLoginRewards " + TimeUtil.dateDiff("2016-01-25", currentTime, "yyyy-MM-dd") + "," + TimeUtil.dateDiff("2016-01-26", currentTime, "yyyy-MM-dd") + "," + TimeUtil.dateDiff("2016-01-27", currentTime, "yyyy-MM-dd"));
        LogUtil.info(null, "checkLoginRewards counter:" + loginRewardsDayValue);
        FxConfig.isCancelled = false;
        if (fromPush) {
            MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH");
        }
        if (loginRewardsDayValue == -1) {
            SettingsUtil.setLoginRewardsClosed(this, true);
            MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_FIRST_DAY_FIRST_TIME_CLOSE_GET_PRO");
            LogUtil.info(null, "MainActivity.checkLoginRewards CONTINUOUS_LOGIN_REWARDS_CLOSE_GET_PRO");
            showLoginRewardsDialog(this, 1, fromPush);
            SettingsUtil.setLoginRewardsDay(this, 1);
            SettingsUtil.setLoginRewardsDate(this, currentTime);
            MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_FIRST_DAY_FIRST_TIME");
            if (fromPush) {
                MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_1");
            }
            SettingsUtil.setFirstUseDate(activityContext, currentTime);
        } else if (loginRewardsDayValue == 1) {
            long differ = 0;
            String firstLoginDay = SettingsUtil.getLoginRewardsDate(this, "");
            if (firstLoginDay == null || firstLoginDay.length() == 0) {
                showLoginRewardsDialog(this, 1, fromPush);
                SettingsUtil.setLoginRewardsDay(this, 1);
                SettingsUtil.setLoginRewardsDate(this, currentTime);
            } else {
                // differ is the day count TimeUtil.dateDiff gives from the stored date to today; 0
                // is the same day and exactly 1 counts as the next consecutive day.
                differ = TimeUtil.dateDiff(firstLoginDay, currentTime, "yyyy-MM-dd");
                if (differ == 0) {
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_FIRST_DAY_NOT_FIRST_TIME");
                } else if (differ == 1) {
                    showLoginRewardsDialog(this, 2, fromPush);
                    SettingsUtil.setLoginRewardsDay(this, 2);
                    SettingsUtil.setLoginRewardsDate(this, currentTime);
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_SECOND_DAY_FIRST_TIME");
                    if (fromPush) {
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_2_CONTINUOUS");
                    }
                } else if (differ > 1 || differ < 0) {
                    showLoginRewardsDialog(this, 1, fromPush);
                    SettingsUtil.setLoginRewardsDay(this, 1);
                    SettingsUtil.setLoginRewardsDate(this, currentTime);
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_SECOND_DAY_NOT_CONTINUOUS_AND_RESET_FIRST_DAY");
                    if (fromPush) {
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_2_NOT_CONTINUOUS");
                    }
                }
            }
        } else if (loginRewardsDayValue == 2) {
            long differ = 0;
            String firstLoginDay = SettingsUtil.getLoginRewardsDate(this, "");
            if (firstLoginDay == null || firstLoginDay.length() == 0) {
                showLoginRewardsDialog(this, 1, fromPush);
                SettingsUtil.setLoginRewardsDay(this, 1);
                SettingsUtil.setLoginRewardsDate(this, currentTime);
            } else {
                differ = TimeUtil.dateDiff(firstLoginDay, currentTime, "yyyy-MM-dd");
                if (differ == 0) {
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_SECOND_DAY_NOT_FIRST_TIME");
                } else if (differ == 1) {
                    // Reaching day 3 unlocks the feature for this run only while rewards are not
                    // closed; the counter and date advance either way.
                    boolean isFromNotification = SettingsUtil.isLoginRewardsClosed(this, false);
                    if (!isFromNotification) {
                        FxConfig.isCancelled = true;
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_FIRST_TIME_GET_PRO");
                        LogUtil.info(null, "MainActivity.checkLoginRewards CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_FIRST_TIME_GET_PRO");
                    } else {
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_FIRST_TIME_CANNOT_GET_PRO");
                        LogUtil.info(null, "MainActivity.checkLoginRewards CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_FIRST_TIME_CANNOT_GET_PRO");
                    }
                    showLoginRewardsDialog(this, 3, fromPush);
                    SettingsUtil.setLoginRewardsDay(this, 3);
                    SettingsUtil.setLoginRewardsDate(this, currentTime);
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_FIRST_TIME");
                    SettingsUtil.setLoginRewardsDate(this, currentTime);
                    if (fromPush) {
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_3_CONTINUOUS");
                    }
                } else if (differ > 1 || differ < 0) {
                    showLoginRewardsDialog(this, 1, fromPush);
                    SettingsUtil.setLoginRewardsDay(this, 1);
                    SettingsUtil.setLoginRewardsDate(this, currentTime);
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_NOT_CONTINUOUS_AND_RESET_FIRST_DAY");
                    if (fromPush) {
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_3_NOT_CONTINUOUS");
                    }
                }
            }
        } else if (loginRewardsDayValue == 3) {
            // Day 3 with no stored date only stores today, so the 30-day window starts from now.
            long differ = 0;
            String firstLoginDay = SettingsUtil.getLoginRewardsDate(this, "");
            if (firstLoginDay == null || firstLoginDay.length() == 0) {
                SettingsUtil.setLoginRewardsDate(this, currentTime);
            } else {
                differ = TimeUtil.dateDiff(firstLoginDay, currentTime, "yyyy-MM-dd");
                if (differ < 0 || differ >= LOGIN_REWARDS_EXPIRED_THRESHOLD_DAY) {
                    SettingsUtil.setLoginRewardsClosed(this, true);
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_DEACTIVE_CLOSE_GET_PRO");
                    showLoginRewardsDialog(this, 255, fromPush);
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_DEACTIVE");
                    if (fromPush) {
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_HAS_GETTEN_PROFUNC_DEACTIVE");
                    }
                } else {
                    boolean isFromNotification = SettingsUtil.isLoginRewardsClosed(this, false);
                    if (!isFromNotification) {
                        FxConfig.isCancelled = true;
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_ACTIVE");
                        LogUtil.info(null, "MainActivity.checkLoginRewards CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_ACTIVE");
                    } else {
                        LogUtil.info(null, "MainActivity.checkLoginRewards CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_ACTIVE_CLOSE");
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_ACTIVE_CLOSE");
                    }
                }
            }
        }
    }

    /**
     * -1 means no expired-dialog choice; the expired dialog (day 255) starts at 0, and the radio
     * group then sets 0 for the yes button or 1 for any other.
     */
    int loginRewardsExpiredIndex = -1;
    /**
     * -1 leaves push settings untouched on OK; 0 and 1 come from the stored push setting on day 2
     * from a push, or from the close-push checkbox.
     */
    int loginRewardsClosePushState = -1;

    /**
     * 连续登录奖励弹出框，day 为 1/2/3 或过期 255
     */
    public void showLoginRewardsDialog(final Context context, int day, boolean fromPush) {
        // Returns without a dialog when rewards are closed. Otherwise each day case fills the text
        // slots with empty strings, resource strings or null and passes them to DialogUtils in a
        // fixed order, and the click listener handles the pro tip and the OK button.
        if (SettingsUtil.isLoginRewardsClosed(this, false)) {
            LogUtil.info(null, "MainActivity.showDialogLoginRewards return");
        } else {
            loginRewardsExpiredIndex = -1;
            View.OnClickListener loginRewardsClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case media.video.music.slideshow.effect.R.id.tv_login_rewards_purchase_pro_tip:
                            if (loginRewardsDialog != null) {
                                loginRewardsDialog.dismiss();
                            }
                            loginRewardsDialog = null;
                            showProDialog();
                            break;
                        case media.video.music.slideshow.effect.R.id.bt_login_rewards_ok:
                            if (loginRewardsDialog != null) {
                                loginRewardsDialog.dismiss();
                            }
                            loginRewardsDialog = null;
                            LogUtil.info(null,
                                    "showDialogLoginRewards login_rewards_expired_checked_index:"
                                    + loginRewardsExpiredIndex + " login_rewards_close_push_state:" + loginRewardsClosePushState);
                            // An expired-dialog choice alone decides what OK does and returns
                            // before the push handling: 0 restarts the streak at day 1 from today
                            // with a toast, and 1 opens the pro prompt.
                            if (loginRewardsExpiredIndex != -1) {
                                switch (loginRewardsExpiredIndex) {
                                    case 0: {
                                        TimedToast.show(String.format(context.getString(R.string.login_rewards_expired_again),
                                                "2"), 80, 6000);
                                        String currentTime = TimeUtil.formatCurrentTime("yyyy-MM-dd");
                                        SettingsUtil.setLoginRewardsDay(context, 1);
                                        SettingsUtil.setLoginRewardsDate(context, currentTime);
                                        return;
                                    }
                                    case 1:
                                        showProDialog();
                                        return;
                                    default:
                                        return;
                                }
                            }
                            // Otherwise the push choice is stored; closing pushes while the push
                            // type is 2 also cancels the alarm whose PendingIntent matches this
                            // one, for BusinessTimeTaskReceiver with request code 0.
                            if (loginRewardsClosePushState != -1) {
                                switch (loginRewardsClosePushState) {
                                    case 0:
                                        SettingsUtil.setLoginRewardsPushClosed(context, false);
                                        break;
                                    case 1:
                                        SettingsUtil.setLoginRewardsPushClosed(context, true);
                                        if (SettingsUtil.getLoginRewardsPushType(context) == 2) {
                                            Intent intent = new Intent(MainActivity.this,
                                                    BusinessTimeTaskReceiver.class);
                                            PendingIntent broadcast = PendingIntent.getBroadcast(MainActivity.this,
                                                    0, intent, 0);
                                            ((AlarmManager) getSystemService(Context.ALARM_SERVICE))
                                                    .cancel(broadcast);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            String closePushText;
            String firstDayText;
            String secondDayText;
            String thirdDayText;
            String expiredChoiceText;
            String tipText;
            String congratulationsText;
            switch (day) {
                case 1:
                    congratulationsText = "";
                    secondDayText = "";
                    firstDayText = "";
                    closePushText = "";
                    thirdDayText = null;
                    expiredChoiceText = null;
                    tipText = null;
                    break;
                case 2:
                    thirdDayText = "";
                    secondDayText = "";
                    firstDayText = "";
                    // From a push on day 2 the close-push state is preloaded from the stored
                    // setting, so pressing OK without touching the checkbox stores the same value
                    // again.
                    if (fromPush) {
                        if (SettingsUtil.isLoginRewardsPushClosed(context, false)) {
                            loginRewardsClosePushState = 1;
                            closePushText = null;
                        } else {
                            loginRewardsClosePushState = 0;
                            closePushText = null;
                        }
                    } else {
                        closePushText = "";
                    }
                    expiredChoiceText = null;
                    tipText = null;
                    congratulationsText = null;
                    break;
                case 3:
                    congratulationsText = context.getString(R.string.login_rewards_congratulations_tip);
                    tipText = getString(R.string.login_rewards_unlock_successful_tip);
                    thirdDayText = "";
                    secondDayText = "";
                    firstDayText = "";
                    closePushText = "";
                    expiredChoiceText = null;
                    break;
                case 255:
                    congratulationsText = "";
                    tipText = context.getString(R.string.login_rewards_expired_tip);
                    expiredChoiceText = "";
                    thirdDayText = "";
                    closePushText = "";
                    loginRewardsExpiredIndex = 0;
                    firstDayText = null;
                    secondDayText = null;
                    break;
                default:
                    closePushText = null;
                    firstDayText = null;
                    secondDayText = null;
                    thirdDayText = null;
                    expiredChoiceText = null;
                    tipText = null;
                    congratulationsText = null;
                    break;
            }
            // The dialog must contain the expired radio group and the close-push checkbox, since
            // both are looked up and given listeners without null checks.
            loginRewardsDialog = DialogUtils.showLoginRewardsDialog(context, null, congratulationsText, tipText,
                    expiredChoiceText, thirdDayText, secondDayText, firstDayText, closePushText, null,
                    loginRewardsClickListener);
            ((RadioGroup) loginRewardsDialog.findViewById(media.video.music.slideshow.effect.R.id.rg_login_rewards_expired))
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            if (media.video.music.slideshow.effect.R.id.rb_login_rewards_expired_yes == checkedId) {
                                loginRewardsExpiredIndex = 0;
                            } else {
                                loginRewardsExpiredIndex = 1;
                            }
                        }
                    });
            ((CheckBox) loginRewardsDialog.findViewById(media.video.music.slideshow.effect.R.id.cb_login_rewards_close_push))
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                            if (isChecked) {
                                loginRewardsClosePushState = 1;
                            } else {
                                loginRewardsClosePushState = 0;
                            }
                        }
                    });
        }
    }

    /**
     * Code 1 is the camera: a grant (0 is PERMISSION_GRANTED) with a camera present starts
     * CameraActivity with its explicit action, no camera shows a tip, and a denial or empty result
     * shows the refusal tip. Code 4 starts the periodic memory clear that onCreate could not
     * start.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.info(null,
                "onRequestPermissionsResult requestCode:" + requestCode + " permissions:"
                + LogUtil.joinObjects(permissions) + " grantResults:" + LogUtil.joinInts(grantResults));
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    Intent intent = new Intent(this, CameraActivity.class);
                    intent.setAction("com.kingvideostudio.videoslideshowwithmusic.intent.action.CAMERA");
                    if (CameraUtil.isCameraAvailable(this)) {
                        startActivity(intent);
                        break;
                    }
                    TimedToast.show(R.string.camera_util_no_camera_tip);
                    break;
                }
                TimedToast.show(R.string.user_refuse_permission_camera_tip);
                break;
            case 4:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    MemoryClearUtil.getInstance().startPeriodicClear((Context) this);
                }
                break;
            default:
                break;
        }
    }

    private MediaDatabase mediaDatabase = null;

    /**
     * Disconnects mediaScanner once a scan completes; the connect callback only logs.
     */
    MediaScannerConnection.MediaScannerConnectionClient scanClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            mediaScanner.disconnect();
            LogUtil.debug("tag", "onScanCompleted");
        }

        @Override
        public void onMediaScannerConnected() {
            LogUtil.debug("tag", "onMediaScannerConnected");
        }
    };

    /**
     * Prompts to download the missing ffmpeg library for libType 1 (ARM v6) or any other value
     * (x86), after sending an analytics event. Confirming starts the download when the network is
     * up and otherwise shows a network toast; cancelling finishes the activity.
     */
    private void showSoDownloadDialog(final int libType) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("device", DeviceUtil.getDeviceModel());
        map.put("type", (libType == 1) ? "v6" : "x86");
        if (libType == 1) {
            MobclickAgent.onEvent(activityContext, "SO_NOT_FOUND_CAN_NOT_INTO_APP_V6", map.toString());
        } else {
            MobclickAgent.onEvent(activityContext, "SO_NOT_FOUND_CAN_NOT_INTO_APP", map.toString());
        }
        DialogUtils.showCancelableTips(
                activityContext,
                getString(R.string.editor_text_dialog_title),
                getString(R.string.download_so_tips), true, true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isNetworkError = !NetworkUtil.isNetworkAvailable(activityContext);
                        if (!isNetworkError) {
                            downloadSoLibrary(libType);
                        } else {
                            TimedToast.show(getResources().getString(
                                    R.string.network_bad), -1,
                                    Toast.LENGTH_SHORT);
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    private NumberProgressBar npb;
    /**
     * Latest download percent, written by the download thread; each posted progress runnable reads
     * it when it runs, so it may show a later value than the one current when it was posted.
     */
    private int progress;

    /**
     * Shows a dimmed, untitled progress dialog and downloads on a worker thread, returning early
     * if external storage is not mounted. The library streams from ConfigServer's URL for libType
     * into the app-private file libffmpegv6.so or libffmpegx86.so in 1 KB chunks. Progress is the
     * bytes so far over the total times 100, so 1,048,576 of 3,145,728 gives 33. Success loads the
     * library and sets is_download, so loadFfmpegLibrary takes the MD5 path next time. Any
     * exception reopens the prompt.
     */
    private void downloadSoLibrary(final int libType) {
        View dialog_view = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_download_so, null);
        final Dialog mDownloadDialog = new Dialog(MainActivity.this,
                R.style.Transparent);
        mDownloadDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDownloadDialog.getWindow().setBackgroundDrawable(
                new BitmapDrawable());
        mDownloadDialog.setContentView(dialog_view);

        setDialogDimAmount(mDownloadDialog, 0.7f);
        npb = (NumberProgressBar) mDownloadDialog.findViewById(media.video.music.slideshow.effect.R.id.npb_download_so);
        mDownloadDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        return;
                    }
                    int type = libType;
                    String apkUrl = ConfigServer
                            .getSoDownloadUrl(type);
                    URL url = new URL(apkUrl);
                    HttpURLConnection c = (HttpURLConnection) url
                            .openConnection();
                    c.connect();
                    final int file_size = c.getContentLength();
                    InputStream is = c.getInputStream();

                    String soFileName = (libType == 1) ? "libffmpegv6.so"
                            : "libffmpegx86.so";
                    FileOutputStream fos = VideoEditorApplication
                            .getInstance().openFileOutput(soFileName, Context.MODE_PRIVATE);
                    int len;
                    byte[] buf = new byte[1024];
                    int current_length = 0;
                    while ((len = is.read(buf)) != -1) {
                        current_length += len;
                        progress = (int) (((float) current_length / (float) file_size) * 100);
                        uiHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                npb.setProgressTextVisibility(1);
                                npb.setProgress(progress);
                            }
                        });
                        fos.write(buf, 0, len);
                    }
                    uiHandler.post(new Runnable() { // 更新ui
                        @Override
                        public void run() {
                            // Dismissed only while the dialog is showing and the tracked activity
                            // is not finishing; an exception from dismiss is printed.
                            if (mDownloadDialog != null &&
                                    mDownloadDialog.isShowing() &&
                                    activeActivity != null && !activeActivity.isFinishing()) {
                                try {
                                    mDownloadDialog.dismiss();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                            TimedToast
                                    .show(getResources()
                                            .getString(
                                                    R.string.download_so_success),
                                            -1,
                                            Toast.LENGTH_SHORT);
                            // A v6 library that fails to load falls back to the bundled ffmpeg,
                            // and a second failure is only printed.
                            if (libType == 1) {
                                try {
                                    System.load(StoragePaths
                                            .getSoPath(libType));
                                } catch (Throwable e) {
                                    e.printStackTrace();

                                    MobclickAgent
                                            .onEvent(
                                                    VideoEditorApplication.appContext,
                                                    "LOAD_LIB_FFMPEGV6_ERROR",
                                                    "MainActivity");
                                    try {
                                        System.loadLibrary("ffmpeg");
                                    } catch (Throwable e3) {
                                        e3.printStackTrace();
                                    }
                                }
                            } else {
                                System.load(StoragePaths.getSoPath(libType));
                            }
                            SharedPreferences preferences = getSharedPreferences(
                                    "so_info", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("is_download", true);
                            editor.commit();
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("device", DeviceUtil.getDeviceModel());
                            map.put("type", (libType == 1) ? "v6" : "x86");
                            if (libType == 1) {
                                MobclickAgent.onEvent(activityContext,
                                        "SO_DOWNLOAD_SUCCESS_INTO_APP_V6",
                                        map.toString());
                            } else {
                                MobclickAgent.onEvent(activityContext,
                                        "SO_DOWNLOAD_SUCCESS_INTO_APP",
                                        map.toString());
                            }
                        }
                    });
                    fos.flush();
                    fos.close();
                    is.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDownloadDialog != null && mDownloadDialog.isShowing() &&
                                    activeActivity != null && !activeActivity.isFinishing()) {
                                mDownloadDialog.dismiss();
                            }
                            TimedToast
                                    .show(getResources()
                                            .getString(
                                                    R.string.download_fail_try_again),
                                            -1,
                                            Toast.LENGTH_SHORT);
                            showSoDownloadDialog(libType);
                        }
                    });
                }

            }
        }).start();
    }

    public static List<DetailInfoHolder> importClipList = new ArrayList<DetailInfoHolder>();
    public static List<DetailInfoHolder> importedClipList = new ArrayList<DetailInfoHolder>();
    public static List<DetailInfoHolder> imageClipList = new ArrayList<DetailInfoHolder>();


    public static String pendingExportTag = "";

    public static boolean sdCardEnabled = true;

    /**
     * Called from the startup chain for non-China channels; the body is empty.
     */
    private void initAdsStub() {
    }

    /**
     * Builds pages on demand. Only index 0 produces a fragment: a new HomeFragment stored in the
     * static homeFragment. The count is tabCount, which is 1 after initViews. Because a state
     * adapter may call getItem again after discarding a page, homeFragment always refers to the
     * most recently built HomeFragment.
     */
    class MainPagerAdapter extends FragmentStatePagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            BaseActivityFragment fragment = null;
            switch (index) {
                case 0:
                    homeFragment = new HomeFragment();
                    fragment = homeFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return getTabCount();
        }

    }

}
