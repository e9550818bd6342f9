/*
 * Shows the finished or pending video, lets the user pick a share target, and starts whatever
 * export that target needs. When a file already exists (exportCount 1 or 4), each button sends it
 * straight to the target app with an ACTION_SEND intent; otherwise the click goes to
 * dispatchShare, which settles an export quality and calls startExport, which checks the project,
 * the free storage and the codec fallbacks before showExportDialog launches
 * FullScreenExportActivity or binds FxBgExportService. Trim-style edits (editType 0, and editType
 * 1) instead export in-process through Tools in quickExport or shareVideo and act on the finished
 * file from the export listener. Much state is static and shared with other screens: the FxConfig
 * size and codec flags, the instance pointers of this and related activities, and
 * VideoEditorApplication's export and third-party fields. onCreate must set language and run
 * initViews before loadIntentData, which fills in the views and may start an export at once.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.videomaker.editor.VsCommunity.Api.VSApiInterFace;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.fxlib.FxRenderer;
import hl.productor.engine.VideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.ExportState;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.BaiDuNativeAdShareDialog;
import media.video.music.slideshow.effect.bean.AdAppInfo;
import media.video.music.slideshow.effect.control.MediaScanner;
import media.video.music.slideshow.effect.imagecache.ImageLoader;
import media.video.music.slideshow.effect.model.ThirdPartGalleryLauncher;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageBus;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.service.FxBgExportService;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.MeipaiHelper;
import media.video.music.slideshow.effect.tool.ProgressWheel;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import org.dradelor.videoeditor.database.MediaDatabase;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import media.video.music.slideshow.effect.R;
import org.dradelor.videoeditor.database.SerializeEditData;
import android.view.Gravity;
import media.video.music.slideshow.effect.tool.GridMenuItem;
import media.video.music.slideshow.effect.tool.GridDialog;
import media.video.music.slideshow.effect.tool.ShareActivityItemHandler;
import media.video.music.slideshow.effect.util.StatisticsUtil;
import org.json.JSONException;
import org.json.JSONObject;
import android.view.MenuItem;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaPin;
import java.util.Iterator;
import java.util.Random;
import media.video.music.slideshow.effect.ads.InterstitialAdUtil;
import media.video.music.slideshow.effect.util.TimeUtil;
import media.video.music.slideshow.effect.util.FileUtil;
import org.stagex.danmaku.helper.SystemUtility;
import android.content.ContentResolver;
import android.database.Cursor;
import android.widget.Button;
import android.widget.Toast;
import media.video.music.slideshow.effect.util.PermissionUtils;
import org.dradelor.videoeditor.database.MediaClip;
import media.video.music.slideshow.effect.BackgroundColors;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.fx.FxStore;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.model.TextConfig;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;
import hl.productor.engine.VideoPlayer;
import media.video.music.slideshow.effect.ads.BatMobiNativeAdShareDialog;
import media.video.music.slideshow.effect.ads.FaceBookNativeAdShareDialog;
import media.video.music.slideshow.effect.tool.DensityUtil;
import media.video.music.slideshow.effect.util.AdStateUtil;
import android.os.Build;
import java.util.Map;
import media.video.music.slideshow.effect.bean.MediaClipBean;
import media.video.music.slideshow.effect.util.MathUtil;
import media.video.music.slideshow.effect.view.RobotoBoldTextView;

/**
 * 分享页
 *
 * Runs an export through Tools and, once the file is written, either returns it to a third-party
 * caller, records it, or hands it to the share target chosen by a channel number.
 *
 * Screen that offers the finished video or audio file to other apps. Each target button either
 * hands the existing file at outputPath straight to that app or, when the file is not ready for
 * direct sharing, passes a per-target code to dispatchShare.
 *
 * 分享视频页面
 *
 * Screen that starts a video export and handles back navigation once it is done. Export settings
 * are passed on through Intent extras. The hardware/software codec choice lives in static FxConfig
 * flags, so it carries over to whatever screen or service runs the export.
 *
 * 负责视频的编码输出，弹出分享,文件存储或删除菜单
 *
 * 输出分享页面
 */
@SuppressWarnings("deprecation")
public class ShareActivity extends BaseActivity implements VSApiInterFace {
    /**
     * Static handle used by the "more" buttons to reach packageManager and to build their dialog.
     * It must be set before those buttons are clicked.
     */
    public static ShareActivity instance = null;
    /**
     * Set to this in onCreate, only after the first setup steps, and read by nearly every
     * listener, helper call and analytics event in this class; code that ran before that
     * assignment would see null.
     */
    private Context context;
    /**
     * Read only by adHandler's message 0: when true and the message carries a Context, ad mode is
     * set up once with mode 1 and the flag is cleared, so a second message does nothing more for
     * ads.
     */
    public static boolean enableAds = false;
    /**
     * Static, so the value outlives this activity instance and is seen by every instance.
     */
    public static boolean finishRequested = false;
    public static boolean exportFinished = false;
    public static boolean facebookAuthPending = false;
    /**
     * adHandler's message 0 cancels this dialog if it is showing and then clears the static
     * reference, so a later message sees null and skips it.
     */
    static Dialog adDialog = null;// 广告加载弹出对话框

    /**
     * Created as the first step of onCreate; loadIntentData uses it to load the first clip's
     * picture into thumbnailView when the screen is not showing an already exported file.
     */
    private ImageLoader thumbnailLoader;// 缩略图

    /**
     * Shown instead of playIcon when showOutputPath finds an .mp3 output, and hidden again for any
     * other file type.
     */
    private ImageView musicIcon;

    /**
     * Set in onCreate and reached by the "more" buttons through the static instance;
     * queryShareTargets reads it directly, so neither may run before onCreate has assigned it.
     */
    private PackageManager packageManager;
    /**
     * Locale tag from DeviceUtil, set only when onCreate does not finish early. loadIntentData and
     * the rating dialog's OK button compare it with "zh-CN", so both need it set first or they
     * throw a NullPointerException.
     */
    private String language;
    private LayoutInflater layoutInflater;
    // 活动主界面
    private View rootView;
    /**
     * Receives the preview picture: a frame of the exported file, the first clip's image, or the
     * bitmap from quickExport's finished file. A null thumbnail from ThumbnailUtils leaves
     * whatever picture was already there.
     */
    private ImageView thumbnailView;
    private ImageView videoPlayIcon;
    private ProgressWheel loadingWheel;

    private int screenWidth; // 屏幕宽度
    /**
     * screenWidth and screenHeight come from the default display in onCreate, before
     * computeVideoSize runs; that method both sizes the output from the width and clamps against
     * both values.
     */
    private int screenHeight;
    private RelativeLayout shareVideoLayout, shareVideoPlayLayout;
    private FrameLayout
            youtubeLayout,
            shareMoreLayout,
            weixinLayout,
            weiboLayout,
            youkuLayout,
            meipaiLayout,
            whatsAppLayout,
            facebookMessengerLayout,
            lineLayout,
            smsLayout,
            facebookLayout,
            instagramLayout,
            emailLayout,
            miscLayout,
            moreCnLayout;
    /**
     * shareExtraLayout and saveToStudioLayout are shown alternately: initViews and
     * prepareExportFiles always make exactly one of the two visible, according to exportCount.
     */
    private LinearLayout shareExtraLayout, shareVideoRootLayout;
    private RelativeLayout saveToStudioButton;
    private RelativeLayout saveToStudioLayout;
    /**
     * Hidden on every onResume that runs its body, which is whenever the low-space dialog flag is
     * not set.
     */
    private RelativeLayout uploadYoutubeLayout;
    /**
     * 视频时长与大小信息
     */
    private TextView infoText;
    /**
     * Hidden by setupExportOptions when a third-party caller is present, so only the export-mode
     * chooser remains visible.
     */
    private ScrollView scrollView;
    private ScrollView videoPathScrollView;
    /**
     * Built during field initialization, so it binds to the Looper of the thread that creates the
     * activity; posted runnables run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * loadIntentData replaces the initial empty string with the "name" extra, which can be null;
     * the callers wrap it in TextUtils.isEmpty, which treats null as empty, and forward it to the
     * export screens under "name".
     */
    private String audioPath = "";// 音乐路径
    /**
     * Copied from the "ordinal" extra with default 0 and passed unchanged to saveExportedVideo and
     * to every export intent; nothing in this class computes with it.
     */
    private int ordinal = 0;
    private String videoLength;// 当前视频时长
    /**
     * Launch tag from the intent, default 1. Only tag 3 makes onCreate replace the GL view size
     * with the size computed from the project's clips.
     */
    int tag = 0;
    /**
     * 判断是否是从草稿箱进入的编辑
     */
    boolean flagDone = false;

    /**
     * 导出画质模式
     */
    private int exportQuality = 0; // 标明输出的是快速，高清还是1080p模式: 1为快速模式，2为高清模式，3为1080p模式
    String outputPath;// 视频输出路径
    private Toolbar toolbar;// 主工具栏
    private TextView mTitleView;
    private View mDividerView;// 底部布局 含mTitleView 和 loadingWheel
    /**
     * loadIntentData shows either the two overseas bars or the two Chinese bars and hides the
     * other pair, so exactly one pair is visible after it runs.
     */
    private LinearLayout overseasBarTop;
    private LinearLayout overseasBarBottom;
    private LinearLayout chineseBarTop;
    private LinearLayout chineseBarBottom;
    private DisplayMetrics displayMetrics;
    /**
     * 编辑工程数据
     */
    private MediaDatabase mediaDatabase;
    /**
     * A missing extra becomes the empty string, so the equals calls made on it elsewhere never see
     * null; it is forwarded unchanged to the result screen and the export screens.
     */
    private String editorType = ""; // 编辑模式
    /**
     * -1 means no export is run: both export methods then only hide the export layout.
     */
    private int editType = -1, exportMode;
    /**
     * 分享文件的类型
     */
    private String outputFormat = "";
    private String outputName = "";
    private MediaScannerConnection scannerConnection = null;
    private File tempFile = null;
    private String tempPath = null;
    private WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
    /**
     * Both default to the screen size when the extras are absent and are overwritten from
     * computeVideoSize for tag 3. They go to every export intent, the watermark sticker placement
     * and the storage estimate in isEnoughSpace.
     */
    private int glViewWidth;
    private int glViewHeight;
    /**
     * Starts from the "isClip1080p" extra; computeVideoSize, which runs for tag 3, overwrites it
     * from the project's clip analysis. dispatchShare reads it when deciding whether mode 3 can
     * really export at 1080p.
     */
    private boolean canOutput1080 = false;
    private List<AdAppInfo> adAppInfoList = new ArrayList<>();// 广告信息列表
    private List<AdAppInfo> adAppInfoBackup = new ArrayList<>();
    /**
     * Time of the last accepted click in milliseconds. It starts at 0, so the first click always
     * produces a large gap and is accepted by isRapidClick.
     */
    private long mLastClickTime;
    /**
     * 是否已跳转分享或开始导出
     */
    private boolean exporting = false;
    /**
     * Seconds. The extra value is kept unless it is 0, in which case the project's clip total in
     * milliseconds is divided by 1000f, so 12500 becomes 12.5.
     */
    private float exportVideoTotalTime = 0f;
    /**
     * Channel from the launching intent, default 0, which onResume forwards to
     * ShareResultActivity. shareVideo's parameter of the same name hides this field inside that
     * method.
     */
    private int shareChannel = 0;
    /**
     * Nothing in this class assigns it after initialization, so it stays 0 and the third-party
     * chooser's check against 15 always sets exporting.
     */
    private int durationLimit = 0;
    private boolean exportDone = false;

    /**
     * Messenger communication with the bound service
     */
    Messenger messenger = null;
    /**
     * onCreate sets it false while the application's freshLaunch flag is set, consuming that flag,
     * and true otherwise; showExportMenu only offers the ad-bearing dialogs while it is true.
     */
    private boolean mShowShareDialog = false;// 是否显示分享的Dialog
    /**
     * Set just before the low-space dialog appears. While it is true, onResume skips all of its
     * work, including analytics and the move to the result screen; no code in this class sets it
     * back to false.
     */
    private boolean dialogShowing = false;
    /**
     * Registered under message type 10 in onCreate and removed in onDestroy; its only effect is a
     * debug log line.
     */
    private MessageListener busListener = new MessageListener() {
        @Override
        public void onMessage(BusMessage message) {
            LogUtil.debug("myIMsgListener", "ok");
        }
    };

    /**
     * The order matters: a text entity's numeric font_type is used as an index into this array.
     */
    private String[] fontNames = new String[] {
            "AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY", "HELVETICA_NEUE_LT_PRO_BD",
             "UN_FINISHED", "FUTURA_MD_BT", "DIDOT", "BIRTH_OF_A_HERO", "AA_HELVETICA"
    };
    /**
     * Store page opened through openUriDialog when findShareActivity finds no activity for the
     * package. The other URL fields below are used the same way for their buttons.
     */
    String instagramUrl = VideoEditorApplication.marketUrlBase
            + "apps/details?id=com.instagram.android";
    String youtubeUrl = VideoEditorApplication.marketUrlBase
            + "apps/details?id=com.pelverio.android.youtube";
    String facebookUrl = VideoEditorApplication.marketUrlBase
            + "apps/details?id=com.facebook.katana";
    String whatsAppUrl = VideoEditorApplication.marketUrlBase
            + "apps/details?id=com.whatsapp";
    String lineUrl = VideoEditorApplication.marketUrlBase
            + "apps/details?id=jp.naver.line.android";
    String weixinUrl = "http://weixin.qq.com/";
    String youkuUrl = "http://mobile.youku.com/index/wireless";
    String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
    String meipaiUrl = "http://u.meitu.com/eu2e6rh";
    /**
     * Created by shareVideo or quickExport inside a posted runnable, so it is null until that
     * runnable has run. onDestroy stops the export and releases its preview and resources only
     * when it exists.
     */
    Tools exportTool;
    /**
     * Created at field initialization and so bound to the creating thread's Looper. Message 0 runs
     * the ad setup and closes adDialog; onCreate also posts the delayed auto-test click through
     * this handler.
     */
    private Handler adHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LogUtil.info("ADS", "ShareActivity enableAds:" + enableAds);
                    if (enableAds) {
                        // msg.obj is cast to Context; a null object skips the ad setup but the
                        // flag is still cleared below.
                        Context tempContext = (Context) msg.obj;
                        if (tempContext != null) {
                            MainActivity.initAdMode(tempContext, 1);
                        }
                        enableAds = false;
                    }
                    if (adDialog != null && adDialog.isShowing()) {
                        adDialog.cancel();
                        adDialog = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Registered in onStart and unregistered in onDestroy. Its action marks the watermark as
     * removed and runs handleWatermarkRemoval, which closes the export-type dialog and shows the
     * one-time notice.
     */
    private BroadcastReceiver adInstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.debug("test", "Shareactity has reached ");
            // Only this action is added to the filter in onStart, so every delivered intent passes
            // this check.
            if (intent.getAction().equals("ad_install_watermark")) {
                AppSettings.setWatermarkRemoved(context);
                handleWatermarkRemoval();
                // The follow-up event is only sent while the export quality is still locked, so
                // users who already unlocked it are not counted again.
                if (!AppSettings.isExportQualityUnlocked(context)) {
                    MobclickAgent
                            .onEvent(context, "INCENTIVE_AD_AGAIN_REMOVE_WATER_EXPORT_QUALITY_DIALOG");
                }
            }
        }
    };
    /**
     * The background-or-foreground prompt built in startExport on systems below API 23. onResume
     * treats it as still in use while it is showing and then does not move on to the result
     * screen.
     */
    Dialog exportDialog = null;
    /**
     * Set when the user picks background export and is sent to the settings screen; the next
     * onResume clears it instead of forwarding to the result screen, so coming back from settings
     * is not taken as a finished share.
     */
    boolean backgroundExport = false;
    /**
     * Used by the Meipai button and shareVideo's channel 16. Only failure is handled, with a tips
     * dialog whose button listener does nothing further.
     */
    private MeipaiHelper.ShareCallback shareCallback = new MeipaiHelper.ShareCallback() {
        @Override
        public void onShareFailed() {
            DialogUtils
                    .showTips(context,
                            getString(media.video.music.slideshow.effect.R.string.editor_text_dialog_title),
                            getString(media.video.music.slideshow.effect.R.string.share_wei_xin_friend_maseege), true,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                }
                            });
        }
    };
    /**
     * The export-type dialog from showExportMenu, possibly the ad variant. The fast and HD choices
     * and handleWatermarkRemoval dismiss it and set it to null, which makes the next
     * showExportMenu build a new one.
     */
    Dialog confirmDialog = null;
    boolean pendingShare = false;
    /**
     * Target passed to the last showExportMenu call; the menu's listener uses its own captured
     * copy of the same value.
     */
    ResolveInfo mSelectedResolveInfo = null;

    /**
     * These hold the mode and target from the last showExportMenu call, for use once the export is
     * under way.
     */
    int exportStatus = 0;
    /** 整合友盟 */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            MobclickAgent.onEvent(context, "WEIXIN_CIRCLE_SHARE_SUCCESS_IN_SHAREACTIVITY");
            // A successful share to the circle is treated as earning watermark removal, so the
            // same notice as the broadcast path appears.
            AppSettings.setWatermarkRemoved(context);
            handleWatermarkRemoval();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            MobclickAgent.onEvent(context, "WEIXIN_CIRCLE_SHARE_FAIL_IN_SHAREACTIVITY");
            TimedToast.show("分享失败", 0);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    /**
     * messenger is null until the bind completes and again after a disconnect.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            // Wraps the service binder so sendMessageToService2 can post Message objects to the
            // bound export service; until the bind completes it stays null and nothing is sent.
            messenger = new Messenger(arg1);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            messenger = null;
        }
    };
	/**
	 * 输出类型，为 1 或 4 时直接分享已导出的文件
	 */
	int exportCount = 0;
	private  FrameLayout moreLayout;
	private FrameLayout frameLayout;
	/**
	 * Static copy of whether the interstitial ad had loaded when loadIntentData ran; false
	 * whenever the launching intent did not ask for ads.
	 */
	public static boolean adLoaded = false;
    static Dialog dialog = null;
    /**
     * When true, the Facebook button shows a one-time tip before sharing; the tip's button then
     * continues to shareToFacebook.
     */
    public static boolean sharePending = false;
    private FrameLayout weixinFriendLayout;
    private ImageView playIcon;
    int counter = 0;
	static Dialog shareDialog = null;
    int state = 0;
    // 浮动窗口相关的
    private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    private FrameLayout contentLayout;
    String wechatUrl = "http://weixin.qq.com/";
    boolean shareFlag = false;

    /**
     * Cached renderer duration for isEnoughSpace; 0.0f means not yet read, and the first non-zero
     * value is kept for the life of this instance.
     */
    private float spaceFactor = 0.0f;
	private FrameLayout previewLayout;
	boolean shareHandled = false;
	boolean paused = false;
	int shareCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: the content view must exist before initViews, the display size
        // before computeVideoSize, and language before loadIntentData. An early finish skips all
        // of the view setup.
        LogUtil.error("ShareActivity", "ShareActivity.onCreate() is called~  savedInstanceState:" + savedInstanceState);

        super.onCreate(savedInstanceState);
        // Created before the views so loadIntentData can use it for the first clip's image.
        thumbnailLoader = new ImageLoader(this);
        // Clears the static flag that sendMessageToService2 checks; the next onStop sets it again
        // through message 0.
        FxRenderer.exporting = false;
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDividerView = layoutInflater.inflate(media.video.music.slideshow.effect.R.layout.listview_footer, null);
        mTitleView = (TextView) mDividerView.findViewById(media.video.music.slideshow.effect.R.id.listview_foot_more);
        loadingWheel = (ProgressWheel) mDividerView.findViewById(media.video.music.slideshow.effect.R.id.progress_wheel);
        displayMetrics = new DisplayMetrics();
        displayMetrics = getResources().getDisplayMetrics();
        rootView = layoutInflater.inflate(media.video.music.slideshow.effect.R.layout.share_activity, null);// 分享页主容器
        // The content view is the stored rootView, which initViews searches directly for the play
        // and music views.
        setContentView(rootView);
        // Null when the caller sent no project; computeVideoSize, the total-time fallback and
        // isExportMediaValid check for that, and startExport finishes the activity in that case.
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra(
                "serializableImgData");

        // 屏幕宽高
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        Intent intent = getIntent();
        // The defaults use the display size read just above, so those lines must stay first.
        glViewWidth = intent.getIntExtra("glViewWidth", screenWidth);
        glViewHeight = intent.getIntExtra("glViewHeight", screenHeight);
        // Only tag 3 recomputes the GL size. For example, in video mode 0 a project whose widest
        // landscape clip is 1920x1080, on a 1080-wide screen, becomes 1080x607.
        tag = intent.getIntExtra("tag", 1);
        if (tag == 3) {
            // Element 0 of the result, the clip size type, is dropped; elements 1 and 2 are the
            // width and height.
            int[] xy = computeVideoSize();
            glViewWidth = xy[1];
            glViewHeight = xy[2];
        }
        videoLength = intent.getStringExtra("videoLength");
        exportVideoTotalTime = intent.getFloatExtra("exportVideoTotalTime", 0f);
        // 如果传递过来的项目总时长为0则进行一次计算
        if (exportVideoTotalTime == 0f && mediaDatabase != null) {
            // getClipsTotalDuration is divided by 1000f, so 65000 becomes 65.0 seconds.
            exportVideoTotalTime = mediaDatabase.getClipsTotalDuration() / 1000f;
        }
        shareChannel = intent.getIntExtra("shareChannel", 0);
        canOutput1080 = intent.getBooleanExtra("isClip1080p", false);// 视频片段是否是1080P
        Tools.init();
        this.context = this;
        // instance is published here and cleared in finish, so static users such as the more
        // buttons only reach it between those two points.
        instance = this;
        // Reset so onBackPressed does not treat an earlier screen's background export as still
        // running.
        FxBgExportService.exportStarted = false;
        // Cleared on every create; onBackPressed sets it again when it closes this screen for a
        // trim-type edit.
        finishRequested = false;
        packageManager = getPackageManager();
        // A nonzero application export state finishes this activity at once, before language,
        // initViews and loadIntentData run.
        if (VideoEditorApplication.exportState != 0) {
            finish();
        } else {
            language = DeviceUtil.getLocaleTag(context);
            String exporttype = getIntent().getStringExtra("exporttype");

            // Parsed with Integer.valueOf, so the extra must be a decimal string; without it
            // editType stays -1 and both export methods only hide their row.
            if (exporttype != null)
                editType = Integer.valueOf(exporttype);
            editorType = getIntent().getStringExtra("editorType");
            if (editorType == null) {
                editorType = "";
            }
            outputFormat = getIntent().getStringExtra("editor_type");
            if (outputFormat == null) {
                outputFormat = "";
            }
            // freshLaunch is consumed once: the page that finds it set clears it and skips the ad
            // dialogs, and later pages show them.
            if (VideoEditorApplication.freshLaunch) {
                mShowShareDialog = false;
                VideoEditorApplication.freshLaunch = false;
            } else {
                mShowShareDialog = true;
            }
            // initViews must run before loadIntentData, which sets visibility and images on the
            // views it finds.
            initViews();
            loadIntentData();

            // Messages of type 10 on the bus reach busListener until onDestroy removes it.
            MessageBus.getInstance().addListener(Integer.valueOf(10), busListener);
            // The page-entry event is sent only when the application language code is not "zh-CN".
            if (!VideoEditorApplication.languageCode.equals("zh-CN")) {
                MobclickAgent.onEvent(context, "INTO_SHAREPAGE");
            }
            VideoEditorApplication.resetSession();
            // Auto-test mode simulates a save-to-studio click 200 ms after creation, posted
            // through adHandler so it runs after onCreate returns.
            if (VideoEditorApplication.autoTestMode) {
                adHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MobclickAgent.onEvent(ShareActivity.this, "AUTOTEST_CLICK_SHARE_PAGE_SAVE_TO_MYSTUDIO");
                        dispatchShare(1, null);
                    }
                }, 200L);
            }
        }
    }

    @Override
    public void finish() {
        // Trim screens are closed before super.finish, and instance is cleared afterwards.
        // onBackPressed's trim-type path calls super.finish directly and so bypasses this cleanup.
        clearTrimActivities();
        super.finish();
        instance = null;
    }

    // 关闭剪切相关的页面
    public void clearTrimActivities() {
        // Only editType 1 with a non-empty outputFormat closes anything. "multi_trim" closes the
        // two multi-clip trim screens, "video_reverse" closes none, and every other format closes
        // TrimActivity. Each static instance is cleared even when its screen was already finished.
        if (editType == 1
                && !TextUtils.isEmpty(outputFormat)) {
            if (outputFormat.equals("multi_trim")) {
                if (TrimMultiSelectClipActivity.instance != null) {
                    if (!TrimMultiSelectClipActivity.instance.finished) {
                        TrimMultiSelectClipActivity.instance.finish();
                    }

                    TrimMultiSelectClipActivity.instance = null;
                }

                if (TrimMultiClipPreviewActivity.instance != null) {
                    if (!TrimMultiClipPreviewActivity.instance.finished) {
                        TrimMultiClipPreviewActivity.instance.finish();
                    }

                    TrimMultiClipPreviewActivity.instance = null;
                }
            } else if (!outputFormat.equals("video_reverse")) {
                if (TrimActivity.instance != null) {
                    if (!TrimActivity.instance.finished) {
                        TrimActivity.instance.finish();
                    }

                    TrimActivity.instance = null;
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The watermark action is the only one in the filter, so the receiver hears nothing else.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ad_install_watermark");
        registerReceiver(adInstallReceiver, intentFilter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.error("ShareActivity",
                "ShareActivity.onNewIntent() is called~  intent:" + intent);
        super.onNewIntent(intent);
        // Replacing the stored intent means later reads such as "trim_bundle", "date" and the
        // share extras come from the new intent.
        setIntent(intent);
    }

    @Override
    protected void onRestart() {
        LogUtil.info("ShareActivity", "ShareActivity.onRestart() is called~");
        super.onRestart();
    }

    @Override
    public void onResume() {
        LogUtil.info("ShareActivity", "ShareActivity.onResume() is called~");
        super.onResume();
        // The whole body is skipped while the low-space dialog flag is set, including the
        // analytics resume call.
        if (!dialogShowing) {
            MobclickAgent.onResume(this);
            LogUtil.info("ShareActivity", "ShareActivity.onResume() --- 1");
            MainActivity.reportExportCrash();
            LogUtil.info("ShareActivity", "ShareActivity.onResume() --- 2");
            LogUtil.info("ShareActivity", "ShareActivity.onResume() --- 3");
            uploadYoutubeLayout.setVisibility(View.GONE);
            LogUtil.info("ShareActivity", "ShareActivity.onResume() --- 4");
            LogUtil.info("ShareActivity",
                    "ShareActivity.onResume() is_click_to_share:" + exporting
                            + " MyView.beginOutPut:" + VideoPlayer.isPreviewContainerTapped);
            // Coming back after a share or export was started: if no preview tap is pending, no
            // export prompt is showing and background export was not chosen, control passes to
            // ShareResultActivity with the current path, types and project, and this screen
            // closes.
            if (exporting && (!VideoPlayer.isPreviewContainerTapped)
                    && (exportDialog == null || !exportDialog.isShowing())
                    && !backgroundExport) {
                LogUtil.info("ShareActivity", "ShareActivity.onResume() --- 4-1");
                exporting = false;
                Intent intent = new Intent();
                intent.setClass(context,
                        ShareResultActivity.class);
                intent.putExtra("shareChannel", shareChannel);
                intent.putExtra("export2share", true);
                intent.putExtra("path", outputPath);
                intent.putExtra("exporttype", editType);
                intent.putExtra("editorType", editorType);
                intent.putExtra("trimOrCompress", true);
                intent.putExtra("date", mediaDatabase);
                context.startActivity(intent);
                finish();
                // The saved export state is cleared after the hand-off so a later screen does not
                // pick it up.
                ExportState.current = null;
                LogUtil.info("ShareActivity", "ShareActivity.onResume() --- 4-2");
            } else {
                // A background-export choice is consumed by one resume; if exporting is still set,
                // the following resume forwards to the result screen.
                if (backgroundExport) {
                    backgroundExport = false;
                }
                LogUtil.info("ShareActivity", "ShareActivity.onResume() --- 5");
                // Picks up a watermark removal recorded while this screen was in the background.
                handleWatermarkRemoval();
                LogUtil.info("ShareActivity", "ShareActivity.onResume() end~");
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.info("ShareActivity",
                "ShareActivity.onWindowFocusChanged() is called~ hasFocus:"
                        + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Message 1 only goes out while FxRenderer.exporting is set and a service is bound.
            sendMessageToService2(1);
        }
    }

    @Override
    public void onPause() {
        LogUtil.error("ShareActivity", "ShareActivity.onPause() is called~");
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        LogUtil.error("ShareActivity", "ShareActivity.onStop() is called~");
        super.onStop();
        // Message 0 sets FxRenderer.exporting before sending, so leaving the screen marks
        // background exporting even when no service is bound.
        sendMessageToService2(0);
    }

    @Override
    protected void onDestroy() {
        LogUtil.info("ShareActivity", "ShareActivity.onDestroy() is called~");

        // The in-process export is stopped before its preview and resources are released, and its
        // progress dialog is dismissed while this window still exists.
        if (exportTool != null) {
            exportTool.stopExport();
            exportTool.releasePreview();
            exportTool.releaseResources();
            if (exportTool.progressDialog != null
                    && exportTool.progressDialog.isShowing()) {
                exportTool.progressDialog.dismiss();
            }
        }
        // An exception from unregistering, such as for a receiver that onStart never registered,
        // is printed and ignored.
        try {
            unregisterReceiver(adInstallReceiver);
        } catch (Exception ep) {
            ep.printStackTrace();
        }
        super.onDestroy();
        MessageBus.getInstance().removeListener(10, busListener);
        // Drops the service's reference to this activity, which showExportDialog set when it bound
        // the background export service.
        FxBgExportService.hostActivity = null;
        // The next share ad is preloaded only for non-pro users whose ad already loaded, whose
        // watermark is not removed, whose ad mode is not 1, and only on non-internal builds.
        if (!VideoEditorApplication.isProUser()
                && BaiDuNativeAdShareDialog.getInstance().isLoaded()
                && !AppSettings.isWatermarkRemoved(context)
                && SettingsUtil.getShareAdMode(context) != 1
                && !VideoEditorApplication.isInternalBuild()) {
            MobclickAgent.onEvent(this, "ADS_INCENTIVE_SHARE_INIT_DES_BAIDU");
            // 后台缓存加载下一个的广告
            BaiDuNativeAdShareDialog.getInstance().initAds(context, null);
        }
    }

    /**
     * Finishes quickExport's flow. An active third-party project gets the file back with code 1
     * and this screen closes; otherwise the file is scanned, the current draft is deleted and the
     * rating dialog may appear.
     */
    private void handleExportSuccess() {
        MobclickAgent.onEvent(this, "EXPORT_VIDEO_SUCCESS");
        LogUtil.info("ShareActivity", "EXPORT_VIDEO_SUCCESS---2");
        MobclickAgent.onEvent(this,
                "EXPORT_VIDEO_SUCCESS_NEW_OPENGL_QUICK_EXPORT");
        LogUtil.info("ShareActivity",
                "EXPORT_VIDEO_SUCCESS_NEW_OPENGL QUICK_EXPORT");
        if (VideoEditorApplication.getInstance().activeProject != null) {
            ThirdPartGalleryLauncher.returnToThirdPartApp(this, outputPath, 1,
                    "video export ok");
            finish();
            ThirdPartGalleryLauncher.clearThirdPartResult(context);
        } else {
            new MediaScanner(context, new File(outputPath));
            MainActivity.sdCardEnabled = true;
            VideoEditorApplication.getInstance().getDraftBoxManager()
                    .deleteCurrentDraft();
            showFiveStarDialog();
        }
    }

    /**
     * The show event is sent whether or not the dialog appears; SettingsUtil decides that. Cancel
     * only logs, while OK stores rate state -1 and opens a store page.
     */
    private void showFiveStarDialog() {
        MobclickAgent.onEvent(context,
                "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG");
        if (SettingsUtil.shouldShowRateDialog(this)) {
            DialogUtils.showRateDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(ShareActivity.this,
                            "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_CANCEL");
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsUtil.setRateDialogState(ShareActivity.this, -1);
                    MobclickAgent.onEvent(ShareActivity.this,
                            "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_OK");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    if (language.equals("zh-CN")) {
                        intent.setData(Uri.parse("market://details?id="
                                + VideoEditorApplication.getInstance()
                                .getApplicationContext().getPackageName()));
                    } else {
                        if (VideoEditorApplication.isOverseas()) {
                            intent.setClassName("com.android.vending",
                                    "com.android.vending.AssetBrowserActivity");
                            intent.setData(Uri
                                    .parse(VideoEditorApplication.appStoreUrl));
                        } else {
                            intent.setData(Uri.parse("market://details?id="
                                    + VideoEditorApplication.getInstance()
                                    .getApplicationContext()
                                    .getPackageName()));
                        }
                    }
                    // 没有可处理的应用市场时改用网页地址
                    if (intent.resolveActivity(getPackageManager()) == null) {
                        intent.setData(Uri
                                .parse(VideoEditorApplication.appStoreUrl));
                    }
                    startActivity(intent);
                }
            });
        }
    }

	/**
	 * Channels 3, 4, 5, 6, 7 and 11 read resolveInfo.activityInfo, so resolveInfo must be non-null
	 * for them; channels 2, 8 and 9 use fixed components instead.
	 */
	private void shareVideo(final int shareChannel, final SerializeEditData data, final ResolveInfo resolveInfo,
	                        final int newEditType, final String oldPath) {

		 // Looked up before the branch because editType -1 only hides this row and starts nothing.
		 LinearLayout exLayout = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.ln_share_ex);
		 // The field editType, not newEditType, decides whether to export; newEditType and oldPath
		 // are only forwarded to ShareResultActivity on channel 1.
		 if (editType != -1) {
			 // Export starts from a posted runnable, so it begins after the current message on the
			 // handler's thread has finished.
			 handler.post(new Runnable() {
				 @Override
				 public void run() {

					 // editType is the field here, and data is the trim data built by
					 // shareTrimmedVideo.
					 exportTool = new Tools(ShareActivity.this, editType, null, data, editorType);
					 // When canExport is false, a failure toast is shown and the activity
					 // finishes; the listener below is attached in both cases.
					 if (exportTool.canExport) {
						 Tools.onExportStart();
						 exportTool.startExport(ShareActivity.this);
					 } else {
						 TimedToast.show(context
								 .getResources().getString(R.string.export_output_faild), -1, 1);
						 finish();
					 }

					 exportTool.setOnExportListener(new Tools.OnExportListener() {
						 @Override
						 public void onExportFinished(String filePath, MediaDatabase exe) {
							 // reportExportSuccess sends its summary only when outputFormat is
							 // non-empty.
							 reportExportSuccess();
							 MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS");
							 LogUtil.info("ShareActivity", "EXPORT_VIDEO_SUCCESS---3");
							 MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
							 LogUtil.info("ShareActivity", "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS");
							 // Finishes the editor and clears the static reference so that editor
							 // instance is no longer held.
							 if (EditorActivity.instance != null) {
								 EditorActivity.instance.finish();
								 EditorActivity.instance = null;
							 }
							 // outputPath must be updated before the third-party check, which
							 // hands this new path back to the caller.
							 outputPath = filePath;
							 // A pending third-party request takes priority: the file goes back to
							 // the caller, this activity finishes, the request is cleared, and no
							 // recording or sharing happens.
							 if (VideoEditorApplication.getInstance().thirdPartParams != null) {
								 // Result code 1 and the message go back to the third-party caller
								 // together with the new path.
								 ThirdPartGalleryLauncher.returnToThirdPartApp(ShareActivity.this, outputPath, 1,
										 "video export ok");
								 ShareActivity.this.finish();
								 ThirdPartGalleryLauncher.clearThirdPartResult(context);
								 return;
							 }
							 // The second argument is true only when audioPath is non-empty; null
							 // is not possible here because the field starts as "".
							 VideoEditorApplication.getInstance().saveExportedVideo(outputPath, !TextUtils.isEmpty(audioPath), ordinal);
							 // exportCount 1 marks the file as exported: showOutputPath then fills
							 // in its path and size, and later button clicks share the file
							 // directly instead of exporting again.
							 exportCount = 1;
							 showOutputPath();
							 // The scanner is created for its side effect of registering the file;
							 // no reference is kept.
							 new MediaScanner(context, new File(outputPath));
							 MainActivity.sdCardEnabled = true;
							 exportDone = true;
							 // Clears the saved export data because this export has completed.
							 ExportState.exportData = null;
							 // check share channel
							 if (shareChannel == 1) {
								 // Channel 1 is save to studio: the result screen gets the file,
								 // the project and the trim details, and this screen closes.
								 Intent intent = new Intent();
								 intent.setClass(context, ShareResultActivity.class);
								 intent.putExtra("shareChannel", shareChannel);
								 intent.putExtra("export2share", true);
								 intent.putExtra("trimOrCompress", true);
								 intent.putExtra("path", outputPath);
								 intent.putExtra("exporttype", editType);
								 intent.putExtra("editorType", editorType);
								 intent.putExtra("editTypeNew", newEditType);
								 intent.putExtra("oldPath", oldPath);
								 intent.putExtra("date", exe);
								 context.startActivity(intent);
								 ShareActivity.this.finish();
							 } else if (shareChannel == 15) {
								 // nothing further to do for this channel
							 } else {
								 if (shareChannel == 2) {// share to weixin
									 // A null path skips the share with no message.
									 if (outputPath != null) {
										 Intent intent = new Intent();
										 ComponentName comp = new ComponentName("com.tencent.mm",
												 "com.tencent.mm.ui.tools.ShareImgUI");
										 intent.setComponent(comp);
										 intent.setAction("android.intent.action.SEND");
										 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
											 intent.setType("audio/*");
										 } else {
											 intent.setType("video/*");
										 }
										 File file = new File(outputPath);
										 // If the exported path is missing or is not a regular
										 // file, nothing is started and no message is shown.
										 if (file != null && file.exists() && file.isFile()) {
											 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
												 intent.setType("audio/*");
											 } else {
												 intent.setType("video/*");
											 }
											 intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
											 startActivity(intent);
										 }
									 }
								 } else if (shareChannel == 16) {
									 // The helper's client handles this activity's intent before
									 // the share, the same order the direct Meipai button uses.
									 MeipaiHelper.getInstance().client.handleIntent(getIntent(), null);
									 MeipaiHelper.share(ShareActivity.this, shareCallback, outputPath);
								 } else if (shareChannel == 3) {
									 if (outputPath != null) {
										 // Channel 3 is the Youku button's code; it addresses the
										 // exact activity that button resolved, so resolveInfo
										 // cannot be null here.
										 ActivityInfo activity = resolveInfo.activityInfo;
										 ComponentName name = new ComponentName(activity.applicationInfo.packageName,
												 activity.name);
										 Intent intent = new Intent(Intent.ACTION_SEND);
										 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
											 intent.setType("audio/*");
										 } else {
											 intent.setType("video/*");
										 }
										 intent.setComponent(name);
										 File file = new File(outputPath);
										 if (file != null && file.exists() && file.isFile()) {
											 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
												 intent.setType("audio/*");
											 } else {
												 intent.setType("video/*");
											 }
											 intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
											 startActivity(intent);
										 }
									 }
								 } else if (shareChannel == 4) {
									 // Channel 4 is the Weibo button's code and applies the same
									 // existence check as channel 3.
									 if (outputPath != null) {
										 Intent intent = new Intent();
										 ActivityInfo activity = resolveInfo.activityInfo;
										 ComponentName name = new ComponentName(activity.applicationInfo.packageName,
												 activity.name);
										 intent.setComponent(name);
										 intent.setAction("android.intent.action.SEND");
										 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
											 intent.setType("audio/*");
										 } else {
											 intent.setType("video/*");
										 }
										 File file = new File(outputPath);

										 if (file != null && file.exists() && file.isFile()) {
											 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
												 intent.setType("audio/*");
											 } else {
												 intent.setType("video/*");
											 }
											 intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
											 startActivity(intent);
										 }
									 }
								 } else if (shareChannel == 5) {
									 if (outputPath != null) {
										 // Unlike channels 2 to 4, the file is not checked for
										 // existence.
										 Uri uri = Uri.fromFile(new File(outputPath));
										 // Channel 5 is the Instagram button's code.
										 ActivityInfo activity = resolveInfo.activityInfo;
										 ComponentName name = new ComponentName(activity.applicationInfo.packageName,
												 activity.name);
										 Intent intent = new Intent(Intent.ACTION_SEND);
										 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
											 intent.setType("audio/*");
										 } else {
											 intent.setType("video/*");
										 }
										 intent.setComponent(name);
										 intent.putExtra(Intent.EXTRA_TITLE, "Title");
										 intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
										 intent.putExtra(Intent.EXTRA_TEXT, "#videoshowapp made with @videoshowapp");
										 intent.putExtra(Intent.EXTRA_STREAM, uri);
										 startActivity(intent);
									 }
								 } else if (shareChannel == 6) {// share to youtube
									 // Channel 6 registers the file with MediaStore and shares the
									 // resulting content URI instead of a file URI.
									 Uri uri = null;
									 ContentValues values = new ContentValues(4);
									 long current = System.currentTimeMillis();
									 // DATE_ADDED is stored in seconds; integer division drops the
									 // remainder, e.g. 12345 ms gives 12.
									 values.put(MediaStore.Video.Media.DATE_ADDED, Long.valueOf(current / 1000));
									 // The MediaStore MIME type is fixed at video/mp4 even for mp3
									 // output; only the intent type follows outputFormat.
									 values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
									 LogUtil.info("cxs", "share path = " + outputPath);
									 values.put(MediaStore.Video.Media.DATA, outputPath);
									 // insert returns the new row's content URI, or null when no
									 // row could be added.
									 uri = context.getContentResolver().insert(
											 MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
									 // With no URI from the insert, an existing entry is looked up
									 // by path; if that also yields null, an error toast and a
									 // failure event are sent and sharing stops.
									 if (uri == null) {
										 String videoUri = ShareActivity.getVideoUriByPath(context, outputPath);
										 if (videoUri != null) {
											 uri = Uri.parse(videoUri);
										 } else {
											 TimedToast.show(context
													 .getResources().getString(R.string.share_info_error), -1, 1);
											 MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
											 return;
										 }
									 }
									 // The resolved activity from the YouTube button is the
									 // target, as with the other resolved channels.
									 ActivityInfo activity = resolveInfo.activityInfo;
									 ComponentName name = new ComponentName(activity.applicationInfo.packageName,
											 activity.name);
									 Intent intent = new Intent(Intent.ACTION_SEND);
									 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
										 intent.setType("audio/*");
									 } else {
										 intent.setType("video/*");
									 }
									 intent.setComponent(name);
									 intent.putExtra(Intent.EXTRA_TITLE, "Title");
									 intent.putExtra(Intent.EXTRA_SUBJECT,
											 "Created by Video Maker:https://play.google.com/store/apps/details?id=media.video.music.slideshow.effect");
									 intent.putExtra(Intent.EXTRA_TEXT, "#videoshowapp made with @videoshowapp");
									 intent.putExtra(Intent.EXTRA_STREAM, uri);
									 startActivity(intent);
								 } else if (shareChannel == 7) {// default share target
									 // From this channel on, outputPath is not null-checked; new
									 // File(null) would throw a NullPointerException.
									 Uri uri = Uri.fromFile(new File(outputPath));
									 // Only the package name compared here goes through the
									 // MediaStore route below; every other target gets the file
									 // URI sent straight to its component.
									 if (!resolveInfo.activityInfo.packageName.equals("com.pelverio.android.youtube")) {
										 LogUtil.debug("shareDefault", "packageName" + resolveInfo.activityInfo.packageName
												 + "name" + resolveInfo.activityInfo.name);

										 Intent shareIntent = new Intent(Intent.ACTION_SEND);
										 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
											 shareIntent.setType("audio/*");
										 } else {
											 shareIntent.setType("video/*");
										 }
										 shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
										 shareIntent.putExtra(Intent.EXTRA_TEXT, "#videoshowapp made with @videoshowapp");
										 shareIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
												 resolveInfo.activityInfo.name));
										 startActivity(shareIntent);
									 } else {
										 // share to youtube by contentProvider
										 Uri uri2 = null;
										 // Same MediaStore route as channel 6, used when the
										 // picked target is the excluded YouTube package name.
										 ContentValues values = new ContentValues(4);
										 long current = System.currentTimeMillis();
										 values.put(MediaStore.Video.Media.DATE_ADDED, Long.valueOf(current / 1000));
										 values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
										 LogUtil.info("cxs", "share path = " + outputPath);
										 values.put(MediaStore.Video.Media.DATA, outputPath);
										 uri2 = context.getContentResolver().insert(
												 MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

										 if (uri2 == null) {
											 String videoUri = ShareActivity.getVideoUriByPath(context, outputPath);
											 if (videoUri != null) {
												 uri2 = Uri.parse(videoUri);
											 } else {
												 TimedToast.show(context
														 .getResources().getString(R.string.share_info_error), -1, 1);
												 MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
												 return;
											 }
										 }
										 ActivityInfo activity = resolveInfo.activityInfo;
										 ComponentName name = new ComponentName(activity.applicationInfo.packageName,
												 activity.name);
										 Intent intent = new Intent(Intent.ACTION_SEND);
										 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
											 intent.setType("audio/*");
										 } else {
											 intent.setType("video/*");
										 }
										 intent.setComponent(name);
										 intent.putExtra(Intent.EXTRA_TITLE, "Title");
										 intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
										 intent.putExtra(Intent.EXTRA_TEXT, "#videoshowapp made with @videoshowapp");
										 intent.putExtra(Intent.EXTRA_STREAM, uri2);
										 startActivity(intent);
									 }
								 } else if (shareChannel == 8) {// line
									 // Channel 8 comes from the Line button and always targets the
									 // fixed chat-picker component; the passed ResolveInfo is not
									 // read.
									 Uri uri = null;
									 uri = Uri.fromFile(new File(outputPath));
									 ComponentName comp = new ComponentName("jp.naver.line.android",
											 "jp.naver.line.android.activity.selectchat.SelectChatActivity");
									 Intent intent = new Intent(Intent.ACTION_SEND);
									 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
										 intent.setType("audio/*");
									 } else {
										 intent.setType("video/*");
									 }
									 intent.setComponent(comp);
									 intent.putExtra(Intent.EXTRA_TITLE, "Title");
									 intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
									 intent.putExtra(Intent.EXTRA_TEXT, "#videoshowapp made with @videoshowapp");
									 intent.putExtra(Intent.EXTRA_STREAM, uri);
									 startActivity(intent);
								 } else if (shareChannel == 9) {// whatsapp
									 // Channel 9 comes from the WhatsApp button, which passes
									 // null, and targets the fixed contact-picker component.
									 Uri uri = null;
									 uri = Uri.fromFile(new File(outputPath));

									 ComponentName comp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
									 Intent intent = new Intent(Intent.ACTION_SEND);
									 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
										 intent.setType("audio/*");
									 } else {
										 intent.setType("video/*");
									 }

									 intent.setComponent(comp);
									 intent.putExtra(Intent.EXTRA_TITLE, "Title");
									 intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
									 intent.putExtra(Intent.EXTRA_TEXT, "#videoshowapp made with @videoshowapp");
									 intent.putExtra(Intent.EXTRA_STREAM, uri);
									 startActivity(intent);
								 } else if (shareChannel == 10) {// SMS
									 // Channel 10 comes from the SMS button; the file name becomes
									 // the subject, as in the direct SMS branch.
									 Uri uri = null;
									 File file = new File(outputPath);
									 // The keys "subject" and "body" are plain strings, not Intent
									 // constants; the body text comes from a string resource.
									 Intent sendIntent = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
									 sendIntent.putExtra("subject", file.getName());

									 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
										 sendIntent.setType("audio/*");
									 } else {
										 sendIntent.setType("video/*");
									 }

									 sendIntent
											 .putExtra(
													 "body",
													 context
															 .getResources()
															 .getString(
																	 R.string.send_to_friend_sms));

									 uri = Uri.fromFile(file);
									 sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
									 startActivity(sendIntent);// 启动短信发送界面

								 } else if (shareChannel == 11) {
									 // Channel 11 comes from shareToFacebook together with the
									 // Facebook activity it resolved.
									 Uri uri = null;
									 File file = new File(outputPath);
									 uri = Uri.fromFile(file);

									 ActivityInfo activity = resolveInfo.activityInfo;
									 ComponentName name = new ComponentName(activity.applicationInfo.packageName,
											 activity.name);
									 Intent intent = new Intent(Intent.ACTION_SEND);
									 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
										 intent.setType("audio/*");
									 } else {
										 intent.setType("video/*");
									 }
									 intent.setComponent(name);
									 intent.putExtra(Intent.EXTRA_TEXT, "#videoshowapp made with @videoshowapp");
									 intent.putExtra(Intent.EXTRA_STREAM, uri);
									 startActivity(intent);
								 } else if (shareChannel == 14) {
									 buildFileUri();
								 } else if (shareChannel == 13) {
									 // Channel 13 comes from the email button.
									 Uri uri = null;
									 File file = new File(outputPath);
									 // Same extras as channel 10, but without a preset data URI
									 // and without a fixed component, so the system resolves the
									 // receiver.
									 Intent sendIntent = new Intent(Intent.ACTION_SEND);
									 sendIntent.putExtra("subject", file.getName());
									 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
										 sendIntent.setType("audio/*");
									 } else {
										 sendIntent.setType("video/*");
									 }

									 sendIntent
											 .putExtra(
													 "body",
													 context
															 .getResources()
															 .getString(
																	 R.string.send_to_friend_sms));

									 uri = Uri.fromFile(file);
									 sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
									 startActivity(sendIntent);

								 }
							 }

						 }
					 });
				 }
			 });
		 } else {
			 exLayout.setVisibility(View.GONE);
		 }
	 }

	/**
	 * Same export flow as shareVideo, but the edit data comes from the launching intent under
	 * "date", and the result is shown here rather than shared.
	 */
	protected void quickExport() {
		 // Found before the branch so editType -1 can hide it, as in shareVideo.
		 LinearLayout exLayout = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.ln_share_ex);
		  if (editType != -1) {
			 handler.post(new Runnable() {
				 @Override
				 public void run() {
					 // The edit data is read inside the posted runnable, so an intent replaced by
					 // onNewIntent before it runs decides what is exported.
					 SerializeEditData data = (SerializeEditData) getIntent()
							 .getSerializableExtra("date");
					 exportTool = new Tools(ShareActivity.this,	editType, null, data, editorType);
					 if (exportTool.canExport) {
						 Tools.onExportStart();
						 exportTool.startExport(ShareActivity.this);
					 } else {
						 TimedToast.show(context
								 .getResources().getString(R.string.export_output_faild), -1, 1);
						 finish();
					 }

					 exportTool.setOnExportListener(new Tools.OnExportListener() {
						 @Override
						 public void onExportFinished(String filePath, final MediaDatabase exe) {
							 // createVideoThumbnail can return null; the current image is then
							 // left as it is.
							 Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
							 if(bitmap!=null){
								 thumbnailView.setImageBitmap(bitmap);
							 }
							 reportExportSuccess();
							 MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS");
							 LogUtil.info("ShareActivity", "EXPORT_VIDEO_SUCCESS---4");
							 MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
							 LogUtil.info("ShareActivity", "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS QUICK EXPORT");
							 if (EditorActivity.instance != null) {
								 EditorActivity.instance.finish();
								 EditorActivity.instance = null;
							 }
							 // Stored before the third-party check so the caller receives the new
							 // file.
							 outputPath = filePath;
							 // As in shareVideo, a third-party request ends the flow before
							 // scanning, draft saving and showing the result.
							 if (VideoEditorApplication.getInstance().thirdPartParams != null) {
								 ThirdPartGalleryLauncher.returnToThirdPartApp(ShareActivity.this, outputPath, 1,
										 "video export ok");
								 ShareActivity.this.finish();
								 ThirdPartGalleryLauncher.clearThirdPartResult(context);
								 return;
							 }
							 // exportCount 1 must be set before showOutputPath, which only fills
							 // in the path and size for counts 1 and 4.
							 exportCount = 1;
							 showOutputPath();
							 new MediaScanner(context, new File(outputPath));
							 MainActivity.sdCardEnabled = true;
							 // Unlike shareVideo, the finished project is saved as a draft and the
							 // video is not passed to addExportedVideo.
							 if(exe != null){
								 // isComplete is set only for non-draft projects; a draft keeps
								 // its existing value.
								 if(!exe.isDraft){
									 exe.isComplete=true;
								 }
								 // The save runs off the handler thread; exe is changed before
								 // start(), and Thread.start() guarantees the new thread sees that
								 // change.
								 new Thread(){
									 @Override
									 public void run() {
										 VideoEditorApplication.getInstance().getDraftBoxManager().updateDraft(exe);
									 }
								 }.start();

							 }
							 // The last step scans the file, deletes the current draft and offers
							 // the rating dialog, or returns the file to a third-party caller when
							 // an active project is set.
							 handleExportSuccess();

						 }
					 });
				 }
			 });
		  } else {
			  exLayout.setVisibility(View.GONE);
		  }
	 }


	/**
	 * Does nothing unless the watermark is recorded as removed; then it closes any confirmation
	 * dialog and shows a one-time notice.
	 */
	private void handleWatermarkRemoval() {
		if (!AppSettings.isWatermarkRemoved(context)) {
			return;
		}

		if (confirmDialog != null) {
			if (confirmDialog.isShowing()) {
				confirmDialog.dismiss();
			}
			// Dropping the reference after dismissing means a later call will not touch the old
			// dialog again.
			confirmDialog = null;
		}
		// The flag is persisted right after the toast, so the notice appears at most once across
		// calls while the stored setting stays set.
		if (!AppSettings.isWatermarkNoticeShown(context)) {
			TimedToast.show(getString(R.string.remove_watermark_success));
			AppSettings.setWatermarkNoticeShown(context, true);
		}
	}

    /**
     * Looks up the share screen's views and attaches a click handler to every share target.
     * rootView must already be set, because the play and music views are looked up through it
     * rather than through the activity.
     */
    public void initViews() {
        // Installing the toolbar as the action bar routes its home button to
        // onOptionsItemSelected, which treats it as back.
        toolbar = (Toolbar) findViewById(media.video.music.slideshow.effect.R.id.toolbar);
        toolbar.setTitle(getResources().getText(media.video.music.slideshow.effect.R.string.share));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        scrollView = (ScrollView) findViewById(media.video.music.slideshow.effect.R.id.scrollView1);

        // setupExportOptions reads toolbar and scrollView, so both must be looked up before this
        // call; it runs while exportCount is still 0.
        setupExportOptions();

        toolbar.setNavigationIcon(media.video.music.slideshow.effect.R.drawable.ic_back_white);

        infoText = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tv_video_time_size);

        shareExtraLayout = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.ln_share_ex);
        saveToStudioLayout = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.ll_btn_save_to_my_studio);
        // saveToStudioButton is the clickable row inside saveToStudioLayout; it is the layout's
        // visibility that initViews and prepareExportFiles switch.
        saveToStudioButton = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.btn_save_to_my_studio);
        // The click is ignored while VideoEditorApplication.isDoubleClick() is true. Otherwise it goes
        // through dispatchShare with code 1 and no target activity.
        saveToStudioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // prepare is called on every click, before the double-click check decides whether
                // anything else happens.
                VideoEditorApplication.getInstance().prepare();
                if (!VideoEditorApplication.isDoubleClick()) {
                    MobclickAgent.onEvent(ShareActivity.this, "CLICK_SHARE_PAGE_SAVE_TO_MYSTUDIO");
                    dispatchShare(1, null);
                }
            }
        });
        uploadYoutubeLayout = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.rl_upload_youtube);
        videoPathScrollView = (ScrollView) findViewById(media.video.music.slideshow.effect.R.id.scroll_view_video_path);
        playIcon = (ImageView) findViewById(media.video.music.slideshow.effect.R.id.bt_share_pre);
        // Uses rootView, not findViewById, so a null rootView fails here with a
        // NullPointerException.
        musicIcon = (ImageView) rootView.findViewById(media.video.music.slideshow.effect.R.id.bt_share_music_play);
        shareVideoPlayLayout = (RelativeLayout) rootView.findViewById(media.video.music.slideshow.effect.R.id.share_video_play_img);
        shareVideoPlayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Only file type 0 is opened as video. Every other value from Tools.getFileType is
                // opened as audio.
                int type = Tools.getFileType(outputPath);
                String fileType_ = "video/*";
                if (type == 0) {
                    fileType_ = "video/*";
                }else {
                    fileType_ = "audio/*";
                }
                intent.setDataAndType(Uri.parse("file://" + outputPath), fileType_);
                context.startActivity(intent);
            }
        });
        // In direct mode (1 or 4) the save-to-studio row is hidden and the extra share row is
        // shown. Every other mode shows the reverse.
        if (1 == exportCount || 4 == exportCount) {
            saveToStudioLayout.setVisibility(View.GONE);
            shareExtraLayout.setVisibility(View.VISIBLE);
        } else {
            // Called from onCreate, this branch is the one taken because exportCount is still 0;
            // prepareExportFiles swaps the rows later for a file that was already exported.
            shareExtraLayout.setVisibility(View.GONE);
            saveToStudioLayout.setVisibility(View.VISIBLE);
        }
        // The overseas and Chinese button grids are looked up here; loadIntentData chooses which
        // pair is visible.
        overseasBarTop = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.share_to_grid1);
        overseasBarBottom = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.share_to_grid2);


        chineseBarTop = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.share_to_grid3);
        chineseBarBottom = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.share_to_grid4);

        weixinLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_weixin);
        weixinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every share button first records an analytics event whose object names the
                // chosen platform. A JSONException only prints a stack trace, and the event is
                // still sent.
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "微信");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);

                // A null result means the app has no matching share activity. The user is then
                // offered the download page instead.
                ResolveInfo shareActivity = findShareActivity(context, "com.tencent.mm");
                if (shareActivity == null) {
                    openUriDialog(weixinUrl);
                } else {
                    // The platform event is sent only when the app was found.
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIXIN");
                    if (1 == exportCount || 4 == exportCount) {
                        // A null outputPath ignores the click and leaves exporting as it was.
                        if (outputPath != null) {
                            // exporting is set before the intent starts so that the next onResume,
                            // on return from the target app, forwards to the result screen.
                            exporting = true;
                            Intent intent = new Intent();
                            // Targets a fixed activity by name rather than the one found by
                            // findShareActivity. The lookup only decides whether the app counts as
                            // installed.
                            intent.setComponent(new ComponentName("com.tencent.mm",
                                "com.tencent.mm.ui.tools.ShareImgUI"));
                            intent.setAction(Intent.ACTION_SEND);
                            if (outputFormat != null
                                && outputFormat.equalsIgnoreCase("mp3")) {
                                intent.setType("audio/*");
                            } else {
                                intent.setType("video/*");
                            }
                            File f = new File(outputPath);
                            // The intent is started only when outputPath names an existing regular
                            // file. If the file is missing or is a directory, the click does
                            // nothing beyond setting exporting.
                            if (f != null && f.exists() && f.isFile()) {
                                if (outputFormat != null
                                    && outputFormat.equalsIgnoreCase("mp3")) {
                                    intent.setType("audio/*");
                                } else {
                                    intent.setType("video/*");
                                }
                                Uri u = Uri.fromFile(f);
                                intent.putExtra(Intent.EXTRA_STREAM, u);
                                startActivity(intent);
                            }
                        }
                    } else {
                        // Not in direct mode, so the share is handed to dispatchShare with code 2.
                        // No resolved activity is passed for this target.
                        dispatchShare(2, null);
                    }
                }
            }
        });

        meipaiLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_meipai);
        meipaiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "美拍");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);

                // There are three outcomes: app missing opens the download link, app too old shows
                // the version dialog, and a supported app shares. Each outcome sends its own
                // analytics event.
                if (MeipaiHelper.isAppInstalled(ShareActivity.this)) {
                    if (MeipaiHelper.isVersionSupported(ShareActivity.this)) {

                        MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MEIPAI");
                        if (1 == exportCount || 4 == exportCount) {
                            if (outputPath != null) {
                                // As with the other direct buttons, exporting makes the next
                                // resume move on to the result screen.
                                exporting = true;
                                // The helper's callback is given this activity's intent before the
                                // share starts. Keep this call ahead of startShare.
                                MeipaiHelper.getInstance().callback.handle(getIntent(), null);
                                MeipaiHelper.startShare(ShareActivity.this, shareCallback, outputPath);
                            }
                        } else {
                            // Code 16 identifies this target in dispatchShare.
                            dispatchShare(16, null);
                        }

                    } else {
                        MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MEIPAI_VERSION_DODE");
                        showMeiPaiVersionDialog(meipaiUrl);
                    }
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MEIPAI_NOT_INSTALL");
                    openUriDialog(meipaiUrl);
                }
            }
        });

        weixinFriendLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_weixin_friend);
        weixinFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "微信朋友圈");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);

                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIXIN_FRIEND");
                // This button only shows a dialog. It has no direct-share path and never calls
                // dispatchShare.
                DialogUtils.showWeixinFriendShare(ShareActivity.this);
            }
        });

        youkuLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_youku);
        youkuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "优酷");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);

                // findShareActivity matches on a substring of the package or class name, so any
                // activity whose name contains this package string counts as found.
                ResolveInfo shareActivity = findShareActivity(context, "com.youku.phone");
                if (shareActivity == null) {
                    openUriDialog(youkuUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_YOUKU");
                    if (1 == exportCount || 4 == exportCount) {
                        if (outputPath != null) {
                            exporting = true;
                            ActivityInfo info = shareActivity.activityInfo;
                            // The intent is addressed to the exact package and class that
                            // findShareActivity returned, so no chooser is involved.
                            ComponentName cn = new ComponentName(info.applicationInfo.packageName, info.name);
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            if (outputFormat != null
                                && outputFormat.equalsIgnoreCase("mp3")) {
                                intent.setType("audio/*");
                            } else {
                                intent.setType("video/*");
                            }
                            intent.setComponent(cn);
                            File f = new File(outputPath);
                            if (f != null && f.exists() && f.isFile()) {
                                if (outputFormat != null
                                    && outputFormat.equalsIgnoreCase("mp3")) {
                                    intent.setType("audio/*");
                                } else {
                                    intent.setType("video/*");
                                }
                                Uri u = Uri.fromFile(f);
                                intent.putExtra(Intent.EXTRA_STREAM, u);
                                startActivity(intent);
                            }
                        }
                    } else {
                        // Youku, Weibo, Instagram, YouTube and Line pass the resolved activity to
                        // dispatchShare along with their code, so it can address the same
                        // component later.
                        dispatchShare(3, shareActivity);
                    }
                }
            }
        });

        weiboLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_weibo);
        weiboLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "微博");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);

                // Same install check as the Youku button, with weiboUrl as the fallback page.
                ResolveInfo shareActivity = findShareActivity(context, "com.sina.weibo");
                if (shareActivity == null) {
                    openUriDialog(weiboUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIBO");
                    if (1 == exportCount || 4 == exportCount) {
                        if (outputPath != null) {
                            exporting = true;
                            Intent intent = new Intent();
                            // Unlike the Weixin branch, the component is the activity that
                            // findShareActivity resolved.
                            ComponentName cn = new ComponentName(shareActivity.activityInfo.applicationInfo.packageName,
                                shareActivity.activityInfo.name);
                            intent.setComponent(cn);
                            intent.setAction(Intent.ACTION_SEND);
                            if (outputFormat != null
                                && outputFormat.equalsIgnoreCase("mp3")) {
                                intent.setType("audio/*");
                            } else {
                                intent.setType("video/*");
                            }
                            File f = new File(outputPath);
                            if (f != null && f.exists() && f.isFile()) {
                                if (outputFormat != null
                                    && outputFormat.equalsIgnoreCase("mp3")) {
                                    intent.setType("audio/*");
                                } else {
                                    intent.setType("video/*");
                                }
                                Uri u = Uri.fromFile(f);
                                intent.putExtra(Intent.EXTRA_STREAM, u);

                                startActivity(intent);
                            }
                        }
                    } else {
                        dispatchShare(4, shareActivity);
                    }
                }

            }
        });

        instagramLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_instagram);
        instagramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "instagram");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);

                ResolveInfo shareActivity = findShareActivity(context, "com.instagram.android");
                if (shareActivity == null) {
                    openUriDialog(instagramUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_INSTAGRAM");
                    if (1 == exportCount || 4 == exportCount) {
                        if (outputPath != null) {
                            exporting = true;
                            // Unlike the Weixin, Youku and Weibo branches, there is no
                            // file-existence check before starting.
                            Uri uri = Uri.fromFile(new File(outputPath));
                            ActivityInfo info = shareActivity.activityInfo;
                            ComponentName cn = new ComponentName(info.applicationInfo.packageName, info.name);
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            if (outputFormat != null
                                && outputFormat.equalsIgnoreCase("mp3")) {
                                shareIntent.setType("audio/*");
                            } else {
                                shareIntent.setType("video/*");
                            }
                            shareIntent.setComponent(cn);
                            shareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "#clipmakerapp made with @clipmakerapp");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(shareIntent);
                        }
                    } else {
                        // Code 5 identifies this target in dispatchShare.
                        dispatchShare(5, shareActivity);
                    }

                }
            }
        });

        youtubeLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_youtube);
        youtubeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "youtube");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);

                ResolveInfo shareActivity = findShareActivity(context, "com.pelverio.android.youtube");
                if (shareActivity == null) {
                    openUriDialog(youtubeUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_YOUTUBE");
                    if (1 == exportCount || 4 == exportCount) {
                        // Unlike the other direct buttons, this branch shares a MediaStore content
                        // URI rather than a file URI, and exporting is set before outputPath is
                        // read.
                        exporting = true;
                        // Register the file in the media store to get a content uri for it
                        ContentValues content = new ContentValues(4);
                        // DATE_ADDED is stored in seconds, so the milliseconds value is divided by
                        // 1000. For example, 12,345,678 ms becomes 12,345 s.
                        content.put(MediaStore.Video.VideoColumns.DATE_ADDED,
                            System.currentTimeMillis() / 1000);
                        content.put(
                            MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                        LogUtil.info("dev", "share path = " + outputPath);
                        content.put(MediaStore.Video.Media.DATA,
                            outputPath);
                        // insert adds a video row pointing at outputPath; null means no row was
                        // added, and the lookup below then tries an existing one.
                        Uri uri = context.getContentResolver().insert(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            content);
                        if (uri == null) {
                            String pathkey = getVideoUriByPath(context,
                                outputPath);
                            // Neither the insert nor the lookup produced a URI. The user sees an
                            // error toast, a failure event is logged, and no share intent is
                            // started.
                            if (pathkey == null) {
                                TimedToast.show(context.getResources()
                                        .getString(media.video.music.slideshow.effect.R.string.share_info_error),
                                    -1, 1);
                                MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                                return;
                            } else {
                                uri = Uri.parse(pathkey);
                            }
                        }
                        // The intent is addressed to the activity found for the package checked
                        // above.
                        ActivityInfo activityInfo = shareActivity.activityInfo;
                        ComponentName cn = new ComponentName(
                            activityInfo.applicationInfo.packageName,
                            activityInfo.name);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        if (outputFormat != null
                            && outputFormat.equalsIgnoreCase("mp3")) {
                            shareIntent.setType("audio/*");
                        } else {
                            shareIntent.setType("video/*");
                        }
                        shareIntent.setComponent(cn);
                        shareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                        shareIntent.putExtra(
                            Intent.EXTRA_SUBJECT,
                            "Created by "
                                + "Video Maker"
                                +
                                ":https://play.google.com/store/apps/details?id=com.example.photomovie");
                        shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "#clipmakerapp made with @clipmakerapp");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(shareIntent);
                    } else {
                        // Code 6 identifies this target in dispatchShare.
                        dispatchShare(6, shareActivity);
                    }
                }
            }
        });

        facebookMessengerLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_facebook_messenger);
        facebookMessengerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "facebook_messenger");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);

                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_FB_MESSENGER");
                // Messenger has no install check here. Direct mode goes straight to
                // shareToMessenger, and every other mode goes to dispatchShare with code 14.
                if (1 == exportCount || 4 == exportCount) {
                    exporting = true;
                    // shareToMessenger does its own install check and falls back to a store page
                    // when the app is missing.
                    shareToMessenger();
                } else {
                    dispatchShare(14, null);
                }
            }
        });

        facebookLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_facebook);
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "facebook");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);

                // The tip appears only once, and only while sharePending is set. The flag is saved
                // before the tip is shown, so dismissing the tip does not bring it back. On that
                // click the tip takes the place of shareToFacebook.
                if (sharePending && !SettingsUtil.isFacebookTipShown(ShareActivity.this)) {
                    SettingsUtil.setFacebookTipShown(ShareActivity.this, true);
                    showFacebookTip();
                } else {
                    // Without a pending share, or once the tip has been shown, the click goes
                    // straight to the share.
                    shareToFacebook();
                }
            }
        });

        moreLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_more);
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "更多");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);
                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_OTHERS");

                // Builds a grid of every app returned by queryShareTargets. An empty list gives an
                // empty dialog.
                List<ResolveInfo> apps = queryShareTargets();

                ArrayList<GridMenuItem> itemMenuList = new ArrayList<GridMenuItem>();
                GridMenuItem itemMenu = null;
                // Menu items are added in the same order as apps. ShareActivityItemHandler
                // receives the same list, so each grid position lines up with its ResolveInfo.
                // Filtering or reordering one list without the other would send the share to the
                // wrong app.
                for (ResolveInfo appInfo : apps) {
                    itemMenu = new GridMenuItem();
                    // No resource id is given, because icon and title are set directly from the
                    // package manager.
                    itemMenu.resourceId = -1;
                    // instance is the same object as this activity while it is alive; it is set in
                    // onCreate and cleared in finish.
                    itemMenu.icon = appInfo.loadIcon(instance.packageManager);
                    itemMenu.title = appInfo.loadLabel(instance.packageManager);
                    itemMenuList.add(itemMenu);
                }

                // The handler receives the same apps list that produced the grid items, which
                // keeps positions aligned.
                GridDialog dialog = new GridDialog(instance, itemMenuList,
                    new ShareActivityItemHandler(instance, apps));

                dialog.show();
            }
        });

        moreCnLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_more_cn);
        moreCnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same grid as the button above. Unlike the other buttons, this one sends only the
                // Umeng event and no StatisticsUtil event.
                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_OTHERS");

                List<ResolveInfo> apps = queryShareTargets();

                ArrayList<GridMenuItem> itemMenuList = new ArrayList<GridMenuItem>();
                GridMenuItem itemMenu = null;
                for (ResolveInfo appInfo : apps) {
                    itemMenu = new GridMenuItem();
                    itemMenu.resourceId = -1;
                    itemMenu.icon = appInfo.loadIcon(instance.packageManager);
                    itemMenu.title = appInfo.loadLabel(instance.packageManager);
                    itemMenuList.add(itemMenu);
                }

                GridDialog dialog = new GridDialog(instance, itemMenuList,
                    new ShareActivityItemHandler(instance, apps));

                dialog.show();
            }
        });

        lineLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_line);
        lineLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "line");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);

                ResolveInfo shareActivity = findShareActivity(context, "jp.naver.line.android");
                if (shareActivity == null) {
                    openUriDialog(lineUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_LINE");
                    if (1 == exportCount || 4 == exportCount) {
                        if (outputPath != null) {
                            exporting = true;
                            Uri uri = Uri.fromFile(new File(outputPath));
                            ActivityInfo info = shareActivity.activityInfo;
                            // Addressed to a fixed chat-picker activity in the Line package. The
                            // activity that findShareActivity resolved is read into info but not
                            // used for the component.
                            ComponentName cn = new ComponentName(
                                "jp.naver.line.android",
                                "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            if (outputFormat != null
                                && outputFormat.equalsIgnoreCase("mp3")) {
                                shareIntent.setType("audio/*");
                            } else {
                                shareIntent.setType("video/*");
                            }
                            shareIntent.setComponent(cn);
                            shareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            shareIntent.putExtra(Intent.EXTRA_TEXT,
                                "#clipmakerapp made with @clipmakerapp");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(shareIntent);
                        }
                    } else {
                        // Code 8 carries the resolved activity, but shareVideo's channel 8 targets
                        // its fixed component anyway.
                        dispatchShare(8, shareActivity);
                    }

                }
            }
        });

        whatsAppLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_whatApp);
        whatsAppLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "whatApp");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);

                ResolveInfo shareActivity = findShareActivity(context, "com.whatsapp");
                if (shareActivity == null) {
                    openUriDialog(whatsAppUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WHATSAPP");

                    if (1 == exportCount || 4 == exportCount) {
                        if (outputPath != null) {
                            exporting = true;
                            Uri uri = Uri.fromFile(new File(outputPath));
                            // Addressed to a fixed contact-picker activity in the WhatsApp
                            // package. The lookup above only decides whether the app is installed.
                            ComponentName cn = new ComponentName("com.whatsapp",
                                "com.whatsapp.ContactPicker");
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            if (outputFormat != null
                                && outputFormat.equalsIgnoreCase("mp3")) {
                                shareIntent.setType("audio/*");
                            } else {
                                shareIntent.setType("video/*");
                            }
                            shareIntent.setComponent(cn);
                            shareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            shareIntent.putExtra(Intent.EXTRA_TEXT,
                                "#clipmakerapp made with @clipmakerapp");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(shareIntent);
                        }
                    } else {
                        // Code 9 is passed without a resolved activity, even though one was found.
                        dispatchShare(9, null);
                    }
                }
            }
        });

        smsLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_SMS);
        smsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "SMS");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);


                // SMS and email skip the install check, because the system resolves these intents.
                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_SMS");
                if (1 == exportCount || 4 == exportCount) {
                    if (outputPath != null) {
                        exporting = true;
                        File f = new File(outputPath);
                        // The "smsto:" data URI and the plain "subject" and "body" extra keys are
                        // passed as they stand. The file name becomes the subject.
                        Intent smsI = new Intent("android.intent.action.SEND",
                            Uri.parse("smsto:"));
                        smsI.putExtra("subject", f.getName());
                        if (outputFormat != null
                            && outputFormat.equalsIgnoreCase("mp3")) {
                            smsI.setType("audio/*");
                        } else {
                            smsI.setType("video/*");
                        }
                        smsI.putExtra("body", context.getResources().getString(media.video.music.slideshow.effect.R.string.send_to_friend_sms));
                        smsI.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                        startActivity(smsI);
                    }
                } else {
                    dispatchShare(10, null);
                }
            }
        });

        emailLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_email);
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "email");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);

                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_EMAIL");
                if (1 == exportCount || 4 == exportCount) {
                    if (outputPath != null) {
                        exporting = true;
                        File f = new File(outputPath);

                        // No component or recipient is set, so the system decides which app
                        // handles the send.
                        Intent emailI = new Intent(Intent.ACTION_SEND);
                        emailI.putExtra("subject", f.getName());
                        if (outputFormat != null
                            && outputFormat.equalsIgnoreCase("mp3")) {
                            emailI.setType("audio/*");
                        } else {
                            emailI.setType("video/*");
                        }
                        emailI.putExtra("body", context.getResources().getString(media.video.music.slideshow.effect.R.string.send_to_friend_sms));
                        emailI.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                        startActivity(emailI);
                    }
                } else {
                    dispatchShare(13, null);
                }
            }
        });

        shareVideoRootLayout = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.share_video_root_lay);
        shareVideoLayout = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.share_video_lay);
        thumbnailView = (ImageView) findViewById(media.video.music.slideshow.effect.R.id.share_video_frame);
        // Element 0 of Tools.getScreenSize is truncated to int before the 5/7 scaling.
        int windowW = (int) Tools.getScreenSize(this)[0];
        // The preview is sized to 5/7 of the first value from Tools.getScreenSize, using integer
        // arithmetic. Multiplying before dividing keeps precision: 1080 * 5 / 7 = 771, whereas
        // (1080 / 7) * 5 = 770.
        windowW = windowW * 5 / 7;
        LinearLayout.LayoutParams menuParamsLand = new LinearLayout.LayoutParams(
            windowW,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        menuParamsLand.gravity = Gravity.CENTER;
        int marginTop = getResources().getDimensionPixelSize(
            media.video.music.slideshow.effect.R.dimen.share_act_margintop);
        menuParamsLand.topMargin = marginTop;
        // A square layout whose side is that same scaled width.
        LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(
            windowW,
            windowW);
        menuParams.gravity = Gravity.CENTER;

    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true when the home item is handled here, otherwise whatever the superclass
		// returns.
		boolean retValue = true;
		// The action bar home button behaves like the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else {
			retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}

	private void buildFileUri() {
		Uri.parse("file://" + this.outputPath);
	}

	/**
	 * 修剪分享
	 */
	private void shareTrimmedVideo(int shareChannel ,ResolveInfo info) {
		// The intent must carry "trim_bundle"; every value below is read from it.
		Bundle bundle = this.getIntent().getBundleExtra("trim_bundle");
		// Missing keys fall back to 0 or null, with editType defaulting to 0; a missing bundle
		// itself makes this first read throw.
		int editType = bundle.getInt("editType", 0);
		ArrayList<String> inputPathList = bundle.getStringArrayList("inputPathList");
		String outFilePath = bundle.getString("outputPath");
		String editTypeName = bundle.getString("outputPath2");
		int startTime = bundle.getInt("startTime");
		int endTime = bundle.getInt("endTime");
		int compressWidth = bundle.getInt("compressWidth");
		int compressHeight = bundle.getInt("compressHeight");
		int newVideoExportType = bundle.getInt("editTypeNew");
		String newFileName = bundle.getString("oldPath");
		// newVideoExportType and newFileName only reach ShareResultActivity through shareVideo's
		// channel 1 branch.
		shareVideo(shareChannel, Tools.createTrimEditData(this, editType, inputPathList, outFilePath, editTypeName, startTime, endTime, compressWidth, compressHeight,0), info, newVideoExportType, newFileName);
	}

	private void loadIntentData() {

		// Path of an already exported file when the caller has one, and null otherwise;
		// showOutputPath and the direct-share branches skip a null path.
		outputPath = this.getIntent().getStringExtra("path");
		this.audioPath = this.getIntent().getStringExtra("name");
		this.ordinal = this.getIntent().getIntExtra("ordinal", 0);
		LogUtil.info(null, "视频路径--->" + this.outputPath);
		// isDraft marks entry from the draft box; onBackPressed reads the resulting flagDone.
		flagDone = getIntent().getBooleanExtra("isDraft", false);
		// This local is stored in the static field below. It stays false unless the intent asks
		// for ads.
		boolean adLoaded = false;
		if (this.getIntent().getBooleanExtra("enableads", false)) {
			// getInstance is called before isLoaded is read, so the ad utility exists at that
			// point.
			InterstitialAdUtil.getInstance(context);
			adLoaded = InterstitialAdUtil.isLoaded();
		}
		ShareActivity.adLoaded = adLoaded;
		Boolean isTrimmed = this.getIntent().getBooleanExtra("trimOnlyAudio", false);
		// Edit type 0, and edit type 1 with only the audio trimmed, export at once. exportMode is
		// set to 1 after quickExport returns.
		if (this.editType == 0 || (this.editType == 1 && isTrimmed)) {
			this.quickExport();
			// quickExport only posts its work to the handler, so the application export mode is
			// already 1 when the export begins.
			VideoEditorApplication.exportMode = 1;
		} else if (this.editType == 3||this.editType == 2||this.editType ==4) {

			// export2share marks entry from a finished export whose file already exists.
			boolean shareEnter = getIntent().getBooleanExtra("export2share", false);
			// exportCount is still 0 here, so this first call changes nothing; prepareExportFiles
			// calls it again after setting the count to 4.
			showOutputPath();

			// Export files are prepared only for edit type 2 or when entered from an export. Only
			// edit type 2 records the video, and a non-empty audio path is passed as a flag.
			if (this.editType == 2||shareEnter) {
				try {
					// prepareExportFiles must come first: it sets exportCount to 4, which the
					// thumbnail choice at the end of this method tests.
					prepareExportFiles();
					// Statistics are sent only on this path, built from the project in the "date"
					// extra.
					reportExportAnalytics();
					if (this.editType == 2) {
						VideoEditorApplication.getInstance().saveExportedVideo(this.outputPath, !TextUtils.isEmpty(this.audioPath), this.ordinal);
					}
					// The MediaPin state is cleared on a separate thread, and this method does not
					// wait for it.
					new Thread(new Runnable() {
						@Override
						public void run() {
							MediaPin.clearVideoState();
						}
					}).start();

				} catch (Exception ex) {
					// Any exception in these steps is printed, and the language and thumbnail
					// steps below still run.
					ex.printStackTrace();
				}
			}
		}

		// language must be set before this method runs. Only an exact "zh-CN" shows the Chinese
		// bars; every other value shows the overseas ones.
		if (language.equals("zh-CN")) {
			overseasBarTop.setVisibility(View.GONE);
			overseasBarBottom.setVisibility(View.GONE);

			chineseBarTop.setVisibility(View.VISIBLE);
			chineseBarBottom.setVisibility(View.VISIBLE);
		} else {
			overseasBarTop.setVisibility(View.VISIBLE);
			overseasBarBottom.setVisibility(View.VISIBLE);

			chineseBarTop.setVisibility(View.GONE);
			chineseBarBottom.setVisibility(View.GONE);
		}
		// Files that are already exported get a frame taken from the file. Otherwise the first
		// clip of the project is shown, so the clip array must not be empty.
		if (1 == this.exportCount || 4 == this.exportCount) {
			// Kind 1 asks for the mini thumbnail. A null bitmap leaves the view unchanged.
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(this.outputPath, 1);
			if (bitmap != null) {
				thumbnailView.setImageBitmap(bitmap);
			}
		} else if (this.mediaDatabase != null) {
			this.thumbnailLoader.displayImage(this.mediaDatabase.getClipArray().get(0).path, this.thumbnailView, "hsview_big");
		}
	}

	private void showOutputPath() {
		LogUtil.info(null, "ShareActivity outputVide path:" + this.outputPath);
		// Only already exported files fill in the path and info, and a null path skips all of it.
		if (1 == this.exportCount || 4 == this.exportCount) {
			if (this.outputPath != null) {
				((TextView)findViewById(media.video.music.slideshow.effect.R.id.tv_video_path)).setText(
						getResources().getString(R.string.file_path)
						+ this.outputPath);
				// The info line becomes visible only when a path is known.
				infoText.setVisibility(View.VISIBLE);
				String duration = null;
				// The suffix check is case-sensitive. MP3 files take their duration from the
				// "exportduration" extra, while videos use element 3 of the array read from the
				// file.
				if (this.outputPath.endsWith(".mp3")) {
					// MP3 output shows the music icon and the music background instead of a video
					// frame.
					playIcon.setBackgroundResource(R.drawable.bg_music_play_red);
					thumbnailView.setBackgroundResource(R.drawable.bg_music_mp3);

					musicIcon.setVisibility(View.VISIBLE);
					playIcon.setVisibility(View.GONE);

					// The second argument is 1024 * 1024 * 1024 = 1073741824, which still fits in
					// an int.
					duration = SystemUtility.getTimeMinSecFormt(getIntent().getIntExtra("exportduration", 0)) + "(" + FileUtil.formatSize(FileUtil.getFileSize(this.outputPath), 1024 * 1024 * 1024) + " )";
				} else {
					playIcon.setBackgroundResource(R.drawable.my_studio_play_icon);

					musicIcon.setVisibility(View.GONE);
					playIcon.setVisibility(View.VISIBLE);
					// Element 3 of getVideoRealWidthHeight is handed to the formatter as the
					// duration; the size uses the same 1024 * 1024 * 1024 divisor as the MP3
					// branch.
					duration = SystemUtility.getTimeMinSecFormt(Tools.getVideoRealWidthHeight(this.outputPath)[3]) + "(" 
							+ FileUtil.formatSize(FileUtil.getFileSize(this.outputPath), 1024 * 1024 * 1024) + " )";
				}
				infoText.setText(duration);

				// The scanner is created for its side effect only; no reference is kept.
				new MediaScanner(context, new File(this.outputPath));
				MainActivity.sdCardEnabled = true;
				// The pending export tag is cleared once the path has been shown.
				MainActivity.pendingExportTag = "";
			}
		}
	}


	/**
	 * 匹配对应SNS平台
	 * 
	 * @param info
	 */
	public void shareToTarget(ResolveInfo info) {
		// Analytics are logged before sharing. Any Throwable, including a failed startActivity, is
		// printed and swallowed.
		try {


			// The excluded YouTube package name gets its own event, the other listed packages each
			// get one, and any other package sends none.
			if (!info.activityInfo.packageName.equals("com.pelverio.android.youtube")) {
				if (info.activityInfo.packageName.equals("com.instagram.android")) {
					MobclickAgent.onEvent(this, "SHARE_VIA_MORE_INSTAGRAM");
				} else if (info.activityInfo.packageName.equals("com.facebook.katana")) {
					MobclickAgent.onEvent(this, "SHARE_VIA_MORE_FACEBOOK");
				} else if (info.activityInfo.packageName.equals("com.snapchat.android")) {
					MobclickAgent.onEvent(this, "SHARE_VIA_MORE_SNAPCHAT");
				} else if (info.activityInfo.packageName.equals("com.whatsapp")) {
					MobclickAgent.onEvent(this, "SHARE_VIA_MORE_WHATSAPP");
				} else if (info.activityInfo.packageName.equals("jp.naver.line.android")) {
					MobclickAgent.onEvent(this, "SHARE_VIA_MORE_LINE");
				} else if (info.activityInfo.packageName.equals("com.tencent.mm")) {
					MobclickAgent.onEvent(this, "SHARE_VIA_MORE_WEIXIN");
				} else if (info.activityInfo.packageName.equals("com.tencent.mobileqq")) {
					MobclickAgent.onEvent(this, "SHARE_VIA_MORE_QQ");
				} else if (info.activityInfo.packageName.equals("com.youku.phone") || info.activityInfo.packageName.equals("com.youku.tv")) {
					MobclickAgent.onEvent(this, "SHARE_VIA_MORE_YOUKU");
				}
			} else {
				MobclickAgent.onEvent(this, "SHARE_VIA_MORE_YOUTOBE");
			}

			// Export types 1 and 4 mean a finished file already exists and is shared as is. Any
			// other type must export first through channel 7.
			if (1 == this.exportCount || 4 == this.exportCount) {
				// A null outputPath makes new File throw a NullPointerException, which the outer
				// catch prints and ignores.
				Uri uri = Uri.fromFile(new File(this.outputPath));
				this.exporting = true;
				if (!info.activityInfo.packageName.equals("com.pelverio.android.youtube")) {
					LogUtil.debug("shareDefault", "packageName" + info.activityInfo.packageName + "name" + info.activityInfo.name);
					Intent intent = new Intent("android.intent.action.SEND");
					if (this.outputFormat != null && this.outputFormat.equalsIgnoreCase("mp3")) {
						intent.setType("audio/*");
					} else {
						intent.setType("video/*");
					}
					intent.putExtra("android.intent.extra.STREAM", uri);
					intent.putExtra("android.intent.extra.TEXT", "#videoshowapp made with @videoshowapp");
					// The component comes from activityInfo.packageName and name, so the intent
					// reaches exactly the picked entry.
					intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
					startActivity(intent);
				} else {
					// The excluded YouTube package gets a MediaStore content URI instead of a file
					// URI.
					ContentValues content = new ContentValues(4);
					// DATE_ADDED is stored in seconds, so the millisecond clock is divided by
					// 1000. For example, 1500 ms becomes 1.
					content.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
					content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
					LogUtil.info("cxs", "share path = " + this.outputPath);
					content.put(MediaStore.Video.Media.DATA, this.outputPath);
					// insert returns null when no row is added; the lookup below then tries an
					// existing row with the same path.
					Uri uri1 = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
					// The insert returns null on failure, so the row is then looked up by path. If
					// both fail, a toast is shown and the share is dropped, but exporting has
					// already been set to true at line 285.
					if (uri1 == null) { // 当插入失败的时候，可再次尝试获取uri
						String videoUri = getVideoUriByPath(ShareActivity.this.context, outputPath);
						if (videoUri == null) {
							TimedToast.show(context.getResources().getString(R.string.share_info_error), -1, 1);
							MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
							return;
						} else {
							uri1 = Uri.parse(videoUri);
						}
					}
					ActivityInfo activity = info.activityInfo;
					// The component package comes from applicationInfo, while the non-YouTube
					// branch takes it from activityInfo.
					ComponentName comp = new ComponentName(activity.applicationInfo.packageName, activity.name);
					Intent intent = new Intent("android.intent.action.SEND");

					if (this.outputFormat != null && this.outputFormat.equalsIgnoreCase("mp3")) {
						intent.setType("audio/*");
					} else {
						intent.setType("video/*");
					}
					intent.setComponent(comp);
					intent.putExtra("android.intent.extra.TITLE", "Title");
					intent.putExtra("android.intent.extra.SUBJECT", "Subject");
					intent.putExtra("android.intent.extra.TEXT", "#videoshowapp made with @videoshowapp");
					intent.putExtra("android.intent.extra.STREAM", uri1);
					startActivity(intent);
				}

			} else {
				// Channel 7 carries this ResolveInfo through the export, and shareVideo's channel
				// 7 later shares to the same target.
				dispatchShare(7, info);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查看安装SNS平台
	 * 
	 * @return
	 */
	private List<ResolveInfo> queryShareTargets() {
		// Same action and type as findShareActivity, but with MATCH_DEFAULT_ONLY, so only
		// activities that accept implicit intents are listed.
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("video/*");
		// This intent is used only to match installed apps and is never started.
		intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File("")));
		// The result keeps the order returned by the package manager, which becomes the order of
		// the grid.
		List<ResolveInfo> quertMatchActivity = this.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		ArrayList<ResolveInfo> list2 = new ArrayList<ResolveInfo>();
		Iterator<ResolveInfo> iter = quertMatchActivity.iterator();
		for (int i = 0; i < quertMatchActivity.size() && iter.hasNext(); i++) {
			ResolveInfo r = iter.next();
			// The excluded package and this app's own package are kept out of the target list.
			if (r.activityInfo.packageName.equals("com.pelverio.android.youtube") || r.activityInfo.packageName.equals(VideoEditorApplication.appPackageName)) {
				continue;
			}
			if (quertMatchActivity.get(i).activityInfo.packageName.equals(r.activityInfo.packageName)) {
				list2.add(r);
			}
		}


		return list2;
	}

	/**
	 * 分享至Facebook
	 */
	private void showFacebookTip() {
		// The tip's only button continues to shareToFacebook, so the share still happens after the
		// tip.
		DialogUtils.showTips(context, getString(R.string.abc_action_bar_home_description), getString(R.string.facebook_copyright_tip), true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToFacebook();
			}
		});
	}

	private void shareToFacebook() {
		// Same substring match as the other buttons, against the Facebook package.
		ResolveInfo intentFacebook = findShareActivity(context, "com.facebook.katana");
		// If the Facebook app is not found, the store page is opened instead of sharing.
		if (intentFacebook == null) {
			openUriDialog(facebookUrl);
			return;
		}
		MobclickAgent.onEvent(this, "SHARE_VIA_FB");
		// Direct mode shares the existing file to the resolved activity with a file URI; other
		// modes export first.
		if (1 == this.exportCount || 4 == this.exportCount) {
			// With a null path nothing happens and exporting stays unchanged.
			if (this.outputPath != null) {

				this.exporting = true;

				Uri uri2 = Uri.fromFile(new File(this.outputPath));

				ActivityInfo activity = intentFacebook.activityInfo;
				ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

				Intent intent = new Intent("android.intent.action.SEND");
				if (this.outputFormat != null && this.outputFormat.equalsIgnoreCase("mp3")) {
					intent.setType("audio/*");
				} else {
					intent.setType("video/*");
				}
				intent.setComponent(name);
				intent.putExtra("android.intent.extra.TEXT", "#videoshowapp made with @videoshowapp");
				intent.putExtra("android.intent.extra.STREAM", uri2);
				startActivity(intent);
			}
		} else {
			// Types other than 1 and 4 must export first through channel 11.
			dispatchShare(11, intentFacebook);
		}
	}

	private void dispatchShare(int shareChannel , ResolveInfo info) {
		// Every editType except 1 picks an export quality and exports the whole project; editType
		// 1 reuses the trim data from the intent instead.
		if (this.editType != 1) {

			// statusCode and errorCount hold the saved default export size, and a pair of zeros
			// means nothing is saved yet. The first call copies lowShortSide and hdLongSide into
			// them. Line 442 copies them back, so a 1080 override from an earlier call is undone
			// before each export.
			if (FxConfig.statusCode == 0 && FxConfig.errorCount == 0) {
				FxConfig.statusCode = FxConfig.lowShortSide;
				FxConfig.errorCount = FxConfig.hdLongSide;
			}

			// The stored setting is read with default 0, and 0 leads to the export menu below.
			this.exportQuality = SettingsUtil.getExportQuality(context,0);
			/**
			 * 随机导出
			 */
			if (VideoEditorApplication.randomExportEnabled) {
				// The random pick is seeded with the current time and replaces the stored quality
				// setting with mode 1 or 2 at even odds.
				Random random = new Random(TimeUtil.nowMillis());
				boolean isRouteA = random.nextBoolean();
				if (isRouteA) {
					this.exportQuality = 1;
				} else {
					this.exportQuality = 2;
				}
			}
			// Mode 0 starts no export here; chooseExportTarget is left to pick the target.
			if (this.exportQuality == 0) {
				chooseExportTarget(shareChannel , info);

			} else {

				// Channel 15 starts an export without setting exporting.
				if(shareChannel !=15){
					this.exporting = true;
				}
				FxConfig.lowShortSide = FxConfig.statusCode ;
				FxConfig.hdLongSide = FxConfig.errorCount;
				
				if (this.exportQuality == 2) {
					/**
					 * 原画
					 */
					MobclickAgent.onEvent(context, "OUTPUT_AUTO_KEEP_QUALITY");
				} else if (this.exportQuality == 1) {
					/**
					 * 快速压缩
					 */
					MobclickAgent.onEvent(context, "OUTPUT_AUTO_COMPRESS_QUALITY");
				} else if (this.exportQuality == 3) {
					/**
					 * 原画1080
					 */
					boolean canOutput1080P = false;
					// 1080p needs all four checks to pass. For example, a 1080x2340 screen gives a
					// short side of 1080 and passes, while 720x1280 gives 720 and falls back to
					// mode 2.
					if ( FxConfig.showLogo && this.canOutput1080 
							&& Math.min(VideoEditorApplication.screenWidth,VideoEditorApplication.screenHeight) >= 1080
							&& VideoEditorApplication.isFullHdOutput()) {
						canOutput1080P = true;
					}
					if (canOutput1080P) {

						// This override lasts only until the next call to this method, which
						// restores the saved size first.
						FxConfig.lowShortSide = 1080 ;
						FxConfig.hdLongSide = 1920;
						MobclickAgent.onEvent(context, "OUTPUT_AUTO_1080P_QUALITY");
					} else {
						// Without full 1080p support, mode 3 is downgraded to 2 and reported as
						// keep-quality.
						this.exportQuality = 2;
						MobclickAgent.onEvent(context, "OUTPUT_AUTO_KEEP_QUALITY");
					}
				}

				// exportQuality is now 1, 2 or 3, and startExport reads the FxConfig sizes set
				// above.
				this.startExport(shareChannel ,info);

			}
		} else {
			// For edit type 1, channel 0 does nothing. Any other channel goes either to the
			// reverse export screen or to the trim share path.
			if (shareChannel != 0) {
				if (this.editType == 1 && !TextUtils.isEmpty(this.outputFormat) && this.outputFormat.equals("video_reverse")) {
					// The trim bundle and the optional target are forwarded so the reverse export
					// screen can finish the share.
					Bundle trim_bundle = this.getIntent().getBundleExtra("trim_bundle");
					Intent intent = new Intent();
					intent.setClass(context, FullScreenExportToolsActivity.class);
					intent.putExtra("editor_type", this.outputFormat);
					intent.putExtra("exporttype", "1");
					intent.putExtra("exportduration", 0);
					intent.putExtra("tag", 2);
					intent.putExtra("enableads", true);
					intent.putExtra("export2share", true);
					intent.putExtra("shareChannel", shareChannel);
					intent.putExtra("trim_bundle", trim_bundle);
					if (info != null) {
						intent.putExtra("paramResolveInfo", info);
					}
					startActivity(intent);
					// This screen closes once the reverse export screen has been started.
					this.finish();
				} else {
					// Other trim formats export in-process through shareVideo with the data
					// rebuilt from the trim bundle.
					this.shareTrimmedVideo(shareChannel,info);
				}
			}
		}
	}


	/**
	 * The file at outputPath is already exported: the screen shares it as it is (exportCount 4),
	 * offers the extra share row instead of saving to My Studio, and shows the file's path and size.
	 */
	private void prepareExportFiles() {
		// 4, not 1, marks a file that arrived already exported; both values count as direct mode
		// everywhere in this class.
		exportCount = 4;
		saveToStudioLayout.setVisibility(View.GONE);
		shareExtraLayout.setVisibility(View.VISIBLE);
		showOutputPath();
	}

	/**
	 * Sends the exported file to Facebook Messenger, or offers its store page when it is not
	 * installed.
	 */
	private void shareToMessenger() {
		ResolveInfo info = findShareActivity(context, "com.facebook.orca");
		if (info == null) {
			openUriDialog(VideoEditorApplication.marketUrlBase + "apps/details?id=com.facebook.orca");
			return;
		}
		// shareToTarget covers both direct mode and the export-first path, using channel 7 for the
		// latter.
		shareToTarget(info);
	}

	/**
	 * Writes the whole project to the draft box asynchronously; startExport uses it to store the
	 * export marker and the forced software codec flags.
	 */
	public void saveClipDatabase() {
		new Thread() {
			@Override
			public void run() {
				// The draft is saved on a new thread, and the caller does not wait for it to
				// finish.
				VideoEditorApplication.getInstance().getDraftBoxManager().updateDraft(ShareActivity.this.mediaDatabase);
			}
		}.start();
	}

    private void startExport(final int sharechannel, final ResolveInfo shareTargetInfo) {
        LogUtil.info("ShareActivity", "checkFloatPermission is called~");
        // Without a project or without image or video clips, the activity finishes;
        // isExportMediaValid has already shown the toast.
        if (!isExportMediaValid(true)) {
            finish();
            return;
        }

        // isSWEncodeMode是否强制软件编码
        FxConfig.loggingEnabled = FxConfig.debugLogging;// 保存硬件编码设置，以便恢复
        LogUtil.info("ShareActivity", "exportInFullScreenExportActivity isSWEncodeMode:" + mediaDatabase.isSWEncodeMode + " video_hw_encode_enable:" + FxConfig.debugLogging);
        // needsRestart keeps the hardware decode flag the same way, so choosing background export
        // can restore both flags.
        FxConfig.needsRestart = FxConfig.cacheEnabled;
        LogUtil.info("ShareActivity", "exportInFullScreenExportActivity isSWDecodeMode:" + mediaDatabase.isSWDecodeMode + " video_hw_decode_enable:" + FxConfig.cacheEnabled);
        // Space is checked before any codec fallback; a false result leaves this screen open with
        // a dialog or toast from isEnoughSpace.
        if (isEnoughSpace() == false) {
            LogUtil.info("ShareActivity", "Export Video Space Is Not Enough~");
            return;
        }
        LogUtil.info("ShareActivity", "Export Video Space Is Enough~");
        // The feature statistics go out on a separate thread so the export is not held up by them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                addExportVideoInfoToUmeng();
            }
        }).start();
        // The draft marker has three states here. -1 means no attempt is pending, so it becomes 0
        // and is saved before exporting. Finding 0 again on the next call means the earlier
        // attempt never reset it, which triggers one step of fallback.
        if (mediaDatabase.isDraftExportSuccessful == -1) {
            mediaDatabase.isDraftExportSuccessful = 0;
            // The marker is written before exporting, so an attempt that never resets it leaves 0
            // stored for the next call to find.
            saveClipDatabase();
        } else if (mediaDatabase.isDraftExportSuccessful == 0) {
            // 上次导出未成功，先改用CBR码率，再改用软件编解码方式导出
            if (FxConfig.getVideoRateControlId() != 2) {
                LogUtil.info("ShareActivity", "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                MobclickAgent.onEvent(context, "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                // CBR rate control is tried first; only a second unfinished export with CBR
                // already on switches the project to software codecs and saves that.
                FxConfig.setVideoRateControlId(2);
            } else {
                mediaDatabase.isSWDecodeMode = true;// 是强制软件解码模式
                mediaDatabase.isSWEncodeMode = true;// 是强制软件编码模式
                saveClipDatabase();
            }
        }
        // The forced software modes saved in the draft take precedence over the resolution check
        // below.
        if (mediaDatabase.isSWDecodeMode) {
            FxConfig.cacheEnabled = false;// 软件解码
        }
        if (mediaDatabase.isSWEncodeMode) {
            FxConfig.debugLogging = false;// 软件编码
        } else {
            // Hardware codecs stay on if at least one clip reaches 176x144 in either orientation.
            // Sides are compared long to long and short to short. A 144x176 portrait clip gives
            // long 176 and short 144 and passes. A 200x100 clip has short side 100 and fails. A
            // null or empty clip list leaves this false, so both codecs switch to software.
            boolean minHWSupport = false;
            ArrayList<MediaClip> fileList = mediaDatabase.getClipArray();
            if (fileList != null) {
                int count = fileList.size();
                for (int i = 0; i < count; ++i) {
                    MediaClip clip = fileList.get(i);
                    LogUtil.info("ShareActivity", "exportInFullScreenExportActivity cacheImagePath:" + clip.cacheImagePath);
                    int mediaWidth = 0, mediaHeight = 0;
                    // When a cached picture exists, its size is checked instead of the clip's own
                    // size.
                    if (clip.cacheImagePath != null) {
                        // Long and short sides are compared separately, so a clip counts
                        // regardless of orientation.
                        mediaWidth = Math.max(clip.getCachePictrueRealWidth(), clip.getCachePictrueRealHeight());
                        mediaHeight = Math.min(clip.getCachePictrueRealWidth(), clip.getCachePictrueRealHeight());
                    } else {
                        mediaWidth = Math.max(clip.getWidthReal(), clip.getHeightReal());
                        mediaHeight = Math.min(clip.getWidthReal(), clip.getHeightReal());
                    }
                    // 判断素材分辨率是否达到硬件编码支持的最小分辨率176*144
                    int videoSupportImageWidth = 176;
                    int videoSupportImageHeight = 144;
                    int supportWidth = Math.max(videoSupportImageWidth, videoSupportImageHeight);
                    int supportHeight = Math.min(videoSupportImageWidth, videoSupportImageHeight);
                    LogUtil.info("ShareActivity", "exportInFullScreenExportActivity mediaWH[" + mediaWidth + "," + mediaHeight + "], supportWH[" + supportWidth + "," + supportHeight + "]");
                    if(mediaWidth >= supportWidth && mediaHeight >= supportHeight) {
                        minHWSupport = true;
                        break;
                    }
                }
            }
            LogUtil.info("ShareActivity", "exportInFullScreenExportActivity minHWSupport:" + minHWSupport);
            if (!minHWSupport) {
                FxConfig.debugLogging = false;// 软件编码
                FxConfig.cacheEnabled = false; //软件解码
            }
        }

        // On API 23 and above, the overlay and background-export branch below is never taken.
        // showExportDialog then always sends the export to FullScreenExportActivity.
        if(DeviceUtil.getSdkVersion() >= 23){
            FxConfig.showProgress = false;
        }
        if (FxConfig.showProgress) {
            FxConfig.isFirstRun = true;
            final int videoExportBackground = SettingsUtil.getVideoExportBackground(context, 0);
            LogUtil.info("ShareActivity", "checkFloatPermission video_export_background:" + videoExportBackground + " video_hw_encode_enable:" + FxConfig.debugLogging);
            // The prompt is only shown for software encoding when the stored choice is not 1.
            // Hardware encoding, or an earlier foreground choice, goes straight to
            // showExportDialog.
            if (videoExportBackground != 1 && !FxConfig.debugLogging) {
                // With overlay permission the export goes ahead without asking.
                if (PermissionUtils.hasOverlayPermission(this) == true) {
                    showExportDialog(sharechannel, shareTargetInfo);
                } else {
                    // 没有悬浮窗权限时，让用户选择去设置后台导出或前台导出
                    if (DeviceUtil.getSdkVersion() < 23) {
                        exportDialog = DialogUtils.showVerticalTips(this, "", getString(R.string.export_dialog_msg), false,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MobclickAgent.onEvent(ShareActivity.this, "OUTPUT_BACKGROUND");
                                        backgroundExport = true;
                                        // Choosing background export restores the saved codec
                                        // flags. It also turns a pending 0 marker back into -1, so
                                        // leaving for settings is not counted as a failed export
                                        // and does not trigger fallback next time.
                                        FxConfig.debugLogging = FxConfig.loggingEnabled;
                                        FxConfig.cacheEnabled = FxConfig.needsRestart;
                                        if (mediaDatabase != null && mediaDatabase.isDraftExportSuccessful == 0) {
                                            mediaDatabase.isDraftExportSuccessful = -1;
                                            saveClipDatabase();
                                        }
                                        // The settings screen is opened for this app's package; no
                                        // export is started from here.
                                        PermissionUtils.openAppSettings(ShareActivity.this, getPackageName());
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MobclickAgent.onEvent(ShareActivity.this, "OUTPUT_FOREGROUND");
                                        // Saving 1 here makes later exports skip this prompt,
                                        // since the check above only prompts when the value is not
                                        // 1.
                                        SettingsUtil.setVideoExportBackground(ShareActivity.this, 1);
                                        SettingsUtil.setExportFlag(ShareActivity.this, -1);
                                        showExportDialog(sharechannel, shareTargetInfo);
                                    }
                                });
                        // The buttons are relabelled after the dialog is built and before it is
                        // shown.
                        Button Ok = (Button) exportDialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
                        Ok.setText(R.string.export_dialog_ok);
                        Button cancel = (Button) exportDialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_cancel);
                        cancel.setText(R.string.export_dialog_cancel);
                        exportDialog.show();
                    }else{
                        showExportDialog(sharechannel, shareTargetInfo);
                    }
                }
            } else {
                showExportDialog(sharechannel, shareTargetInfo);
            }
        } else {
            showExportDialog(sharechannel, shareTargetInfo);
        }
    }

    /**
     * Returns true only if the database exists and holds at least one clip counted by
     * getClipsSize("image/video"). Otherwise it reports a separate event for the null case and the
     * empty case.
     */
    private boolean isExportMediaValid(boolean showToast) {
        LogUtil.info("ShareActivity", "isExportMediaDataValid is called~ showToast：" + showToast + " mMediaDB:" + mediaDatabase);
        boolean isMediaValid = false;
        if (mediaDatabase != null && mediaDatabase.getClipsSize("image/video") > 0) {
            isMediaValid = true;
        } else {
            if (showToast) {
                TimedToast.show(R.string.toast_unexpected_error);
            }
            if (mediaDatabase == null) {
                MobclickAgent.onEvent(this, "EXPORT_MEDIADB_INVALID_IS_NULL");
            } else {
                MobclickAgent.onEvent(this, "EXPORT_MEDIADB_INVALID_SIZE_IS_ZERO");
            }
            isMediaValid = false;
        }

        return isMediaValid;
    }

    /**
     * Reports the codec combination and watermark state, then routes the export. The events read
     * the FxConfig flags as left by startExport, so this must be called after those are set.
     */
    private void showExportDialog(int sharechannel, ResolveInfo shareTargetInfo) {
        LogUtil.info("ShareActivity", "exportInFullScreenExportActivity showExportDialog---77777");
        // 统计导出时使用的硬件/软件编解码方式
        if (DeviceUtil.getSdkVersion() >= 18) {
            // debugLogging stands for hardware encoding and cacheEnabled for hardware decoding, as
            // set in startExport; the four events cover every combination.
            if (FxConfig.debugLogging) {
                if (FxConfig.cacheEnabled) {
                    MobclickAgent.onEvent(context, "EXPORT_ABOVE_OS18_HWEN_HWDE");
                } else {
                    MobclickAgent.onEvent(context, "EXPORT_ABOVE_OS18_HWEN_SWDE");
                }
            } else {
                if (FxConfig.cacheEnabled) {
                    MobclickAgent.onEvent(context, "EXPORT_ABOVE_OS18_SWEN_HWDE");
                } else {
                    MobclickAgent.onEvent(context, "EXPORT_ABOVE_OS18_SWEN_SWDE");
                }
            }
        } else {
            if (FxConfig.debugLogging) {
                if (FxConfig.cacheEnabled) {
                    MobclickAgent.onEvent(context, "EXPORT_BELOW_OS18_HWEN_HWDE");
                } else {
                    MobclickAgent.onEvent(context, "EXPORT_BELOW_OS18_HWEN_SWDE");
                }
            } else {
                if (FxConfig.cacheEnabled) {
                    MobclickAgent.onEvent(context, "EXPORT_BELOW_OS18_SWEN_HWDE");
                } else {
                    MobclickAgent.onEvent(context, "EXPORT_BELOW_OS18_SWEN_SWDE");
                }
            }
        }

        // isLoading is set in showExportMenu when ads are allowed and renderPasses is 0; the
        // sticker is added to the project before the project is sent on.
        if(FxConfig.isLoading) {
            // Divides the total by 1000, for example 12500 becomes 12.5.
            float duration = mediaDatabase.getTotalDuration()/1000.0f;

            MobclickAgent.onEvent(context, "EXPORT_NOT_PRO_VERSION_WITH_GLOBAL_WATERMARK");
            // The duration in seconds is passed as the maxAlpha argument, which
            // addWatermarkSticker forwards unchanged to the sticker.
            addWatermarkSticker(duration, glViewWidth, glViewHeight);
        }

        if (FxConfig.isPaused) {
            MobclickAgent.onEvent(context, "EXPORT_NOT_PRO_VERSION_WITH_THEME_WATERMARK");
        }

        if (!FxConfig.isPaused && !VideoEditorApplication.isProVersion()) {
            MobclickAgent.onEvent(context, "EXPORT_NOT_PRO_VERSION_WITH_NO_WATERMARK");
        }

        if (!FxConfig.isPaused && !FxConfig.isLoading && !VideoEditorApplication.isProVersion()) {
            MobclickAgent.onEvent(context, "EXPORT_NOT_PRO_VERSION_WITH_NO_WATERMARK_GLOBAL_AND_THEME");
        }
        if (VideoEditorApplication.isProVersion()) {
            MobclickAgent.onEvent(context, "EXPORT_PRO_VERSION_WITH_NO_WATERMARK");
        }

        // The three launch paths below send the same extras, so keep their keys in step.
        // editorType is only sent by the last two.
        if (!FxConfig.showProgress) {
            if (FxConfig.debugLogging) {
                MobclickAgent.onEvent(context, "EXPORT_HW_ENCODE_BACKGROUND");
            } else {
                MobclickAgent.onEvent(context, "EXPORT_SW_ENCODE_FOREGROUND");
            }
            // Without the progress flag, which startExport always clears on API 23 and above, the
            // export runs in FullScreenExportActivity and this screen closes.
            Intent exportIntent = new Intent(ShareActivity.this, FullScreenExportActivity.class);
            exportIntent.putExtra("serializableImgData", mediaDatabase);
            exportIntent.putExtra("glViewWidth", glViewWidth);
            exportIntent.putExtra("glViewHeight", glViewHeight);
            exportIntent.putExtra("exportvideoquality", exportQuality);
            exportIntent.putExtra("name", audioPath);
            exportIntent.putExtra("ordinal", ordinal);
            exportIntent.putExtra("shareChannel", sharechannel);
            // The "tag" extra carries exportCount, not this activity's launch tag field.
            exportIntent.putExtra("tag", exportCount);
            if (shareTargetInfo != null) {
                exportIntent.putExtra("paramResolveInfo", shareTargetInfo);
            }
            startActivity(exportIntent);
            finish();
        } else {
            final int videoExportBackground = SettingsUtil.getVideoExportBackground(context, 0);
            // If no choice was stored (0) and hardware encoding is on, foreground is saved as the
            // choice for later exports.
            if (videoExportBackground != 0 || FxConfig.debugLogging) {// 已设置前台导出或使用硬件编码时，全屏前台导出
                if (videoExportBackground == 0) {
                    SettingsUtil.setVideoExportBackground(ShareActivity.this, 1);
                }
                if (FxConfig.debugLogging) {
                    MobclickAgent.onEvent(context, "EXPORT_HW_ENCODE_BACKGROUND");
                } else {
                    MobclickAgent.onEvent(context, "EXPORT_SW_ENCODE_FOREGROUND");
                }
                Intent exportIntent = new Intent(ShareActivity.this, FullScreenExportActivity.class);
                exportIntent.putExtra("serializableImgData", mediaDatabase);
                exportIntent.putExtra("glViewWidth", glViewWidth);
                exportIntent.putExtra("glViewHeight", glViewHeight);
                exportIntent.putExtra("exportvideoquality", exportQuality);
                exportIntent.putExtra("shareChannel", sharechannel);
                exportIntent.putExtra("name", audioPath);
                exportIntent.putExtra("ordinal", ordinal);
                exportIntent.putExtra("editorType", editorType);
                exportIntent.putExtra("tag", exportCount);
                if (shareTargetInfo != null) {
                    exportIntent.putExtra("paramResolveInfo", shareTargetInfo);
                }
                startActivity(exportIntent);
                // With share channel 15 this activity stays open after launching the export.
                if (sharechannel != 15) {
                    finish();
                }
            } else {// 软件编码且未设置前台导出时，绑定后台导出服务
                // The background path binds FxBgExportService instead of starting it; messenger is
                // filled in once onServiceConnected runs.
                Intent startIntent = new Intent(ShareActivity.this, FxBgExportService.class);
                startIntent.putExtra("serializableImgData", mediaDatabase);
                startIntent.putExtra("glViewWidth", glViewWidth);
                startIntent.putExtra("glViewHeight", glViewHeight);
                startIntent.putExtra("exportvideoquality", exportQuality);
                startIntent.putExtra("shareChannel", sharechannel);
                startIntent.putExtra("editorType", editorType);
                startIntent.putExtra("name", audioPath);
                startIntent.putExtra("ordinal", ordinal);
                startIntent.putExtra("tag", exportCount);
                if (shareTargetInfo != null) {
                    startIntent.putExtra("paramResolveInfo", shareTargetInfo);
                }
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The service can reach this activity through hostActivity until onDestroy clears
                // it.
                FxBgExportService.hostActivity = this;
                // BIND_AUTO_CREATE creates the service if it is not already running.
                bindService(startIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                MobclickAgent.onEvent(context, "EXPORT_SW_ENCODE_BACKGROUND");
            }
        }
    }

    public static ResolveInfo findShareActivity(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        PackageManager packageManager = context.getPackageManager();
        // Flags 0 include activities without the default category, unlike queryShareTargets.
        List localList = packageManager.queryIntentActivities(intent, 0);

        for (Iterator localIterator = localList.iterator(); localIterator.hasNext(); ) {
            ResolveInfo resolveInfo = (ResolveInfo) localIterator.next();
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if ((activityInfo.packageName.contains(packageName)) || (activityInfo.name.contains(packageName))) {
                return resolveInfo;
            }
        }
        return null;
    }

    /**
     * Looks up the MediaStore video whose DATA matches the path and returns the external video URI
     * followed by "/" and its id, or null when no row matches. Any exception, such as a null
     * cursor, shows an error toast, sends the failure event and yields null.
     */
    public static String getVideoUriByPath(Context context, String videoPath) {
        String videoUriStr = null;

        ContentResolver cr = context.getContentResolver();
        try {
            // The external video collection is both the query target and the base of the returned
            // URI.
            Uri uriTarget = MediaStore.Video.Media.getContentUri("external");
            String[] projection = new String[]{MediaStore.Video.Media._ID};
            // The path is used as a LIKE pattern with no wildcards added. It matches the whole
            // path, except that any '%' or '_' in the path acts as a wildcard.
            Cursor cursor = cr.query(uriTarget, projection, MediaStore.Video.Media.DATA + " LIKE ?", new String[]{videoPath}, null);
            long videoId = -1;
            // moveToFirst runs before the count check; a column is only read when the count is
            // non-zero.
            cursor.moveToFirst();
            final int column_index = cursor.getColumnIndex(projection[0]);
            LogUtil.debug("cxs", "columnIndex=" + column_index);
            // No row leaves the result null. With id 42 the result is the external video content
            // URI followed by "/42".
            if (cursor.getCount() != 0) {
                // The id is read from the first row; with several matching rows the others are
                // ignored.
                videoId = cursor.getLong(column_index);
                cursor.close();
                if (videoId != -1)
                    videoUriStr = uriTarget.toString() + "/" + videoId;
                else
                    videoUriStr = null;
                LogUtil.info("cxs", "videoUriStr=" + videoUriStr);
            }
        } catch (Exception e) {
            TimedToast.show(context.getResources().getString(R.string.share_info_error), -1, Toast.LENGTH_LONG);
            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
        }
        return videoUriStr;
    }

    /**
     * Shows a tips dialog; its button opens uri in a viewer app only when one resolves.
     */
    public void openUriDialog(final String uri) {
        DialogUtils.showTips(context, getString(R.string.editor_text_dialog_title), getString(R.string.share_info6), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent YouTubeUri = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // The intent is only started if some app can handle it, which avoids
                // ActivityNotFoundException.
                if (YouTubeUri.resolveActivity(getPackageManager()) != null) {
                    startActivity(YouTubeUri);
                }
            }
        });
    }

    /**
     * Shows a fixed message whose button listener does nothing.
     */
    public void showMeiPaiVersionDialog(final String versionCode) {
        DialogUtils.showTips(context, getString(R.string.editor_text_dialog_title), getString(R.string.share_mei_pai_versioncode), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Branches are checked in priority order. First, a third-party caller gets control back. Next,
     * a running background export is only notified and the screen stays open. Otherwise, the next
     * screen depends on exportCount, the output type and editType.
     */
    @Override
    public void onBackPressed() {
        LogUtil.info("ShareActivity", "ShareActivity.onBackPressed() is called~ FxBgExportService.isExportingVideos:" + FxBgExportService.exportStarted);
        // A non-null application handler means a third-party caller is waiting; it gets result
        // code 0, no path and a cancel message.
        if (VideoEditorApplication.getInstance().handler != null) {
            ThirdPartGalleryLauncher.returnToThirdPartApp(this, null,0,"video export cancel");
            finish();
            // The result is returned to the third-party app first and only cleared afterwards.
            ThirdPartGalleryLauncher.clearThirdPartResult(this.context);
        } else {
            if(FxBgExportService.exportStarted) { // 正在后台导出时通知导出服务
                // The activity is not finished here, so the background export keeps going.
                sendMessageToService2(0x2);
            }else{
                // Entry from the draft box asks the studio screen to restart when it next appears.
                if(flagDone)
                {
                    MyStudioActivity.pendingRestart = true;
                }
                // exportCount 3 or 4 returns to the studio screen before the other checks run.
                if ((exportCount == 3) || (exportCount == 4))
                {
                    // finishActivity is handed this activity; for counts 3 and 4 nothing else in
                    // this branch runs.
                    VideoEditorApplication.finishActivity(this);
                }
				else if(outputPath != null && outputPath.endsWith(".mp3"))
				{
					// An .mp3 output goes to the MP3 list screen instead of the studio.
					Intent intent = new Intent(this, MyNewMp3Activity.class);
                    startActivity(intent);
                    finish();
				}
				else
				{
                    // Any existing studio screen is closed and its static instance cleared before
                    // a new one is started below.
                    if (MyStudioActivity.instance != null) {
                        MyStudioActivity.instance.finish();
                        MyStudioActivity.instance = null;
                    }
                    // With editType 1 and an output format set, this screen closes without opening
                    // MyStudioActivity. It sets the static flag and drops the static instance
                    // reference.
                    if (editType == 1 && !TextUtils.isEmpty(outputFormat)) {
                        // This path sets finishRequested and calls super.finish directly, so
                        // clearTrimActivities in this class's finish does not run.
                        finishRequested = true;
                        super.finish();
                        instance = null;
                    } else {
                        Intent intent = new Intent(context, MyStudioActivity.class);
                        // REQUEST_CODE is 0 for editType 2. Every other type shows "draft saved"
                        // and sends 1.
                        if (editType == 2)
                            intent.putExtra("REQUEST_CODE", 0);
                        else {
                            TimedToast.show(R.string.draft_saved, -1, Toast.LENGTH_SHORT);
                            intent.putExtra("REQUEST_CODE", 1);
                        }
                        startActivity(intent);
                        finish();
                    }
				}
                LogUtil.info("cxs", "onBackPressed2");
            }
        }
    }

	/**
	 * Sends the export statistics: Umeng events per used feature, plus two JSON summaries to
	 * StatisticsUtil.
	 */
	private void reportExportAnalytics() {
		 // The project arrives as a serialized extra under "date". Without it no export statistics
		 // are sent.
		 MediaDatabase database= (MediaDatabase)getIntent().getSerializableExtra("date");
		 // Every event and both summaries depend on this project; a JSONException stops the first
		 // summary, but the duration summary and the background color event still run.
		 if (database != null) {
			 JSONObject object = new JSONObject();
			 try {
				 ArrayList<MediaClip> mediaClips1 = database.getClipArray();
				 // Counts a project made of exactly one clip whose current clip is a video.
				 if (mediaClips1.size() == 1 && database.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE) {
					 MobclickAgent.onEvent(context, "OUTPUT_ONE_VIDEO_EDIT");
				 }
				 
				 if (database.getFxThemeU3DEntity() != null) {
					 object.put("是否使用主题", "是");
					 MobclickAgent.onEvent(context, "OUTPUT_3DTHEME_USED");
					 int fxId = database.getFxThemeU3DEntity().fxThemeId;
					 // A nonzero slot 1 means the event and name come from FxManager's tables.
					 // Zero means the event is built from the id and the name comes from the
					 // material DAO.
					 if (FxManager.getThemeDisplayInteger(fxId, 1) != 0) {
						 MobclickAgent.onEvent(context, FxManager.getThemeDisplayString(fxId, 4));
						 object.put("主题", getString(FxManager.getThemeDisplayInteger(fxId, 2)));
					 } else {
						 MobclickAgent.onEvent(context, "OUTPUT_3DTHEME_" + fxId);
						 object.put("主题", 
								 VideoEditorApplication.getInstance().getDownloadController().storage.getSiteInfo(fxId).materialName);
					 }
					 
					 // Prologue and epilogue removal is checked only for theme ids above 1. An
					 // event fires when the theme has that title config but its start or end flag
					 // is false.
					 if (database.getFxThemeU3DEntity().fxThemeId > 1) {
						 TextConfig prologueCfg = null,  epilogueCfg = null;
						 for (TextConfig cfg : database.getFxThemeU3DEntity().u3dThemeEffectArr) {
							 if (cfg.type == 3) {
								 prologueCfg = cfg;
							 } else if (cfg.type == 4) {
								 epilogueCfg = cfg;
							 }
							 // Stop once both types are found. Before that, a later config of the
							 // same type replaces an earlier one.
							 if (prologueCfg != null && epilogueCfg != null) {
								 break;
							 }
						 }
						 
						 if (database.getFxThemeU3DEntity().clipStartFlag == false) {
							 
							 if (prologueCfg != null) {
								 MobclickAgent.onEvent(context, "THEME_TITLE_REMOVE_PROLOGUE");
							 }
						 }

						 if (database.getFxThemeU3DEntity().clipEndFlag == false) {
							 
							 if (epilogueCfg != null) {
								 MobclickAgent.onEvent(context, "THEME_TITLE_REMOVE_EPILOGUE");
							 }
						 }
					 }
				 } else {
					 object.put("是否使用主题", "否");
				 }
				 // Per-clip flags filled by the loop below: filters, transitions, reverse playback
				 // and whether all image clips share one duration.
				 boolean hasFilter = false;
				 boolean hasThemeFilter = false;
				 boolean hasTrans = false;
				 boolean hasVideoReverseMode = false;
				 boolean isAllImage = true;
				 int photoTime = 0;
				if (database.getClipArray() != null && database.getClipArray().size() > 0) {
					 ArrayList<MediaClip> mediaClips = database.getClipArray();
					 for (int i = 0; i < mediaClips.size(); i++) {
						 MediaClip mediaClip =  mediaClips.get(i);
						 // The filter id is mapped through FxManager slot 0 before the range
						 // check, while the event name comes from slot 4 of the original id.
						 int filterId  = FxManager.getFxDisplayInteger(mediaClip.fxFilterEntity.filterId , 0);
						 // Only filter values 1 to 31 count as a filter; 0 means none, so those
						 // clips send no filter event.
						 if (filterId < 32 && filterId > 0) {
							 MobclickAgent.onEvent(context, FxManager.getFxDisplayString(mediaClip.fxFilterEntity.filterId , 4));
							 hasFilter = true;
							 // The flag is set when a counted filter is not a theme filter, which
							 // is what EXPORT_FILTER_THEME_EXCLUDED reports.
							 if (!hasThemeFilter) {
								 if (!mediaClip.fxFilterEntity.isTheme) {
									 hasThemeFilter = true;
								 }
							 }
						 }
						 // Transition ids are mapped to an index into
						 // EditorActivity.transitionNames, which also supplies the event names.
						 int transId = FxManager.getTransitionIndex(mediaClip.fxTransEntityNew.transId);
						 // Index 0 is the no-transition slot, so only 1 to length-1 count. The
						 // same slot 0 is reported below when no clip has a transition.
						 if (transId < EditorActivity.transitionNames.length  && transId > 0) {
							 MobclickAgent.onEvent(context, EditorActivity.transitionNames[transId]);
							 hasTrans = true;
						 }
						 if (mediaClip.mediaType == VideoEditData.IMAGE_TYPE) {
							 // photoTime is taken only from clip 0, and only if it is an image.
							 // isAllImage stays true unless a later image differs from it: image
							 // durations 3000, 3000, 4000 give false. Video clips never clear it.
							 if (i == 0) {
								 photoTime = mediaClip.duration;
							 } else {
								 if (photoTime != mediaClip.duration) {
									 isAllImage = false;
								 }
							 }
						 } else {
							 if (mediaClip.isVideoReverse) {
								 if (!hasVideoReverseMode) {
									 hasVideoReverseMode = true;
								 }
							 
								 // Duration buckets are reported only for reversed video clips, in
								 // milliseconds and inclusive at the top: 45000 gives 31S_60S. A
								 // zero or negative duration reports nothing.
								 if (mediaClip.duration > 0 && mediaClip.duration <= 30 * 1000) {
									 MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_1S_30S");
								 } else if (mediaClip.duration > 30 * 1000 && mediaClip.duration <= 60 * 1000) {
									 MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_31S_60S");
								 } else if (mediaClip.duration > 60 * 1000 && mediaClip.duration <= 90 * 1000) {
									 MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_61S_90S");
								 } else if (mediaClip.duration > 90 * 1000 && mediaClip.duration <= 120 * 1000) {
									 MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_91S_120S");
								 } else if (mediaClip.duration > 120 * 1000 && mediaClip.duration <= 180 * 1000) {
									 MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_121S_180S");
								 } else if (mediaClip.duration > 180 * 1000) {
									 MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_ABOVE_180S");
								 }
								 
							 }
						 }
					 }
					 if (hasThemeFilter) {
						 MobclickAgent.onEvent(context, "EXPORT_FILTER_THEME_EXCLUDED");
					 }
					 if (hasVideoReverseMode) {
						 MobclickAgent.onEvent(context, "OUTPUT_VIDEO_WITH_REVERSE");
					 }
					 if (isAllImage) {
						 object.put("时长", photoTime);
					 }
					
					 if(!hasFilter) {
						 object.put("是否使用滤镜", "否");
						 // With no filter on any clip, the event of the filter at index 0 is sent
						 // as the "no filter" event.
						 MobclickAgent.onEvent(context, FxManager.getFxDisplayString(FxManager.mapThemeToFxId(0), 4));
					 } else {
						 object.put("是否使用滤镜", "是");
						 MobclickAgent.onEvent(context, "OUTPUT_VIDEO_WITH_FILTER");
					 }
					 
					 if(!hasTrans) {
						 object.put("是否使用转场", "否");
						 MobclickAgent.onEvent(context, EditorActivity.transitionNames[0]);
					 } else {
						 object.put("是否使用转场", "是");
						 MobclickAgent.onEvent(context, "OUTPUT_VIDEO_WITH_TRANS");
					 }
					 
				 }
				 
					
				 // The sound list holds the music tracks; voice recordings are read separately
				 // below.
				 final ArrayList<SoundEntity> soundList = database
							.getSoundList();
					if (soundList != null && soundList.size() > 0) {
						MobclickAgent.onEvent(context, "OUTPUT_MUSIC_USED");
						// Only the first sound's path is reported under "Music".
						reportTextLengthEvent(soundList.get(0).local_path, "Music");
						// This static flag is true only after an export with at least one sound,
						// and false otherwise. It outlives this activity instance.
						facebookAuthPending = true;
						for(int i = 0; i < soundList.size(); i++) {
							// Fires once per sound, so several tracks send the inside or outside
							// event several times.
							if(!soundList.get(i).getLocal_path().contains(StoragePaths.getMusicDir())) {
								MobclickAgent.onEvent(context, "OUTPUT_MUSIC_HAS_OUTSIDE_MUSIC");
							} else {
								MobclickAgent.onEvent(context, "OUTPUT_MUSIC_HAS_INSIDE_MUSIC");
							}
						}
					
					} else {
						facebookAuthPending = false;
				     }
					// True only if every clip is an image. An empty clip list leaves it true.
					boolean isSlideShow = true;
					// The scan stops at the first clip that is not an image.
					for (MediaClip mediaClip : database.getClipArray()) {
						if (isSlideShow) {
							if (mediaClip.mediaType == VideoEditData.IMAGE_TYPE) {
								
							} else {
								isSlideShow = false;
							}
						}
						
						if (!isSlideShow) {
							break;
						}
					}
					// The voice list size becomes the recording count in the summary.
					boolean hasRecord = false;
					int recordCounts = 0;
					if (database.getVoiceList() != null 
							&& database.getVoiceList().size() > 0) {
						recordCounts = database
								.getVoiceList().size();
						hasRecord = true;
					}
				
					boolean hasText = false;
					
                    String fontStyle = "0";
                    // The first operand is always true, so only the text list decides.
                    if ("0".equals("0")
								&& database.getTextList() != null
								&& database.getTextList().size() > 0) {
							// font_type is stored one-based in the event name: font_type "2" gives
							// OUTPUT_FONT_TYPE_3. With no text the event is OUTPUT_FONT_TYPE_0.
							fontStyle = String.valueOf(Integer.valueOf(database
									.getTextList().get(0).font_type) + 1);
							hasText = true;
                      }
					
					// Each text flag below fires its event at most once per export, on the first
					// text entity that has the property.
					boolean hasSubTitleEffect = false;
					boolean hasSubTextBold = false, hasSubTextShadow = false;
					boolean hasSubTextSkew = false, hasSubTextAlpha = false;
					boolean isLeftTextAlign = false, isMiddleTextAlign = false;
					boolean isRightTextAlign = false;
					if (database.getTextList() != null && database.getTextList().size() > 0) {
						for (TextEntity textEntity : database.getTextList()) {
							if (!hasSubTitleEffect) {
								if (!TextUtils.isEmpty(textEntity.subtitleU3dPath)) {
									hasSubTitleEffect = true;
									LogUtil.info("111111", "hasSubTitleEffect");
								}
							}
							if (!hasSubTextBold) {
								if (textEntity.isBold) {
									MobclickAgent.onEvent(context, "OUTPUT_FONT_SETTING_BOLD");
									hasSubTextBold = true;
								}
							}
							
							if (!hasSubTextShadow) {
								if (textEntity.isShadow) {
									MobclickAgent.onEvent(context, "OUTPUT_FONT_SETTING_SHADOW");
									hasSubTextShadow = true;
								}
							}
							
							if (!hasSubTextSkew) {
								if (textEntity.isSkew) {
									MobclickAgent.onEvent(context, "OUTPUT_FONT_SETTING_ITALIC");
									hasSubTextSkew = true;
								}
							}
							
							if (!hasSubTextAlpha) {
								// 255 is full opacity, so any other value sends the opacity event
								// once.
								if (textEntity.textAlpha != 255) {
									MobclickAgent.onEvent(context, "OUTPUT_FONT_SETTING_OPACITY_NOT_100");
									hasSubTextAlpha = true;
								}
							}
							
							if (!isLeftTextAlign) {
								// Alignment events fire only when the alignment was changed from
								// its initial value. 1, 2 and 3 send the left, middle and right
								// events. Each fires at most once per export.
								if (textEntity.subtitleTextAlign != textEntity.subtitleTextAlignInit
										&& textEntity.subtitleTextAlign ==1) {
									MobclickAgent.onEvent(context, "OUTPUT_FONT_SETTING_LEFT");
									isLeftTextAlign = true;
								}
							}
							
							if (!isMiddleTextAlign) {
								if (textEntity.subtitleTextAlign != textEntity.subtitleTextAlignInit
										&& textEntity.subtitleTextAlign ==2) {
									isMiddleTextAlign = true;
									MobclickAgent.onEvent(context, "OUTPUT_FONT_SETTING_MIDDLE");
								}
							}
							
							if (!isRightTextAlign) {
								if (textEntity.subtitleTextAlign != textEntity.subtitleTextAlignInit
										&& textEntity.subtitleTextAlign ==3) {
									isRightTextAlign = true;
									MobclickAgent.onEvent(context, "OUTPUT_FONT_SETTING_RIGHT");
								}
							}
						}
					}
					
					
					// Any 3D effect entity counts; the per-effect events and the count go out
					// below.
					boolean hasSoundLine = false;
					if (database
							.getFxU3DEntityList() != null
							&& database.getFxU3DEntityList().size() > 0) {
						hasSoundLine = true;
					}
			
					String sFxSound = "";
					if (hasSoundLine) {
						for (int i = 0; i < database
								.getFxU3DEntityList().size(); i++) {
							int soundId = database
									.getFxU3DEntityList().get(i).fxId;

							// A zero slot 1 value builds the event name from the effect id.
							if (FxStore.getIntInfo(soundId, 1) == 0) {
								sFxSound = "OUTPUT_3DFXSOUND_" + soundId;
								MobclickAgent.onEvent(context, sFxSound);
								VideoEditorApplication.getInstance().getDownloadController().storage
										.getSiteInfo(soundId);
							} else {
								MobclickAgent.onEvent(context, FxStore.getStringInfo(soundId, 4));
							}
						}
						// The effect count goes with the event as its value.
						if (database
								.getFxU3DEntityList().size() > 10) {
							MobclickAgent.onEvent(context, "OUTPUT_3DFXSOUND_GT_10", ""+ database
									.getFxU3DEntityList().size());
						}
					}
					
          // Draw stickers only affect the JSON summary, together with their count.
          if (database.getDrawStickerList() != null && database.getDrawStickerList().size() > 0) {
			   object.put("是否使用涂鸦", "是");
			   object.put("使用涂鸦数",  database.getDrawStickerList().size());
		   	} else {
	         object.put("是否使用涂鸦", "否");
	   	    }
					// GIF stickers are split by resource name into online and local ones; only
					// online ones are counted.
					boolean useGiphyGif = false;
					boolean useLocalGif = false;
					int onlineGifCount = 0;
					 
					if (database.getGifStickerList() != null && database.getGifStickerList().size() > 0) {
						for (FxStickerEntity enty :  database.getGifStickerList()) {
							// Stickers without a resource name are neither online nor local GIFs.
							if (enty.resName == null) {
								continue;
							}
							if (enty.resName.equals("UserAddOnlineGif")) {
								useGiphyGif = true;
								onlineGifCount++;
							} else if (enty.resName.equals("UserAddLocalGif")) {
								useLocalGif = true;
							}
							 
						}
					    if (useGiphyGif) {
							MobclickAgent.onEvent(context, "OUTPUT_GIF_GIPHY_USED");
							object.put("是否使用来自GIPHY的GIF", "是");
							// Online GIF counts are bucketed: 7 gives GT_5_LE_10, 11 gives GT_10.
							if (onlineGifCount > 10) {
								MobclickAgent.onEvent(context, "OUTPUT_GIF_GIPHY_USED_GT_10");
							} else if (onlineGifCount > 5 && onlineGifCount <= 10) {
								MobclickAgent.onEvent(context, "OUTPUT_GIF_GIPHY_USED_GT_5_LE_10");
							} else {
								MobclickAgent.onEvent(context, "OUTPUT_GIF_GIPHY_USED_LE_5");
							}
						} else {
							object.put("是否使用来自GIPHY的GIF", "否");
						}
					    if (useLocalGif) {
							object.put("是否使用来自本地的GIF", "是");
							MobclickAgent.onEvent(context, "OUTPUT_GIF_LOCAL_USED");
						} else {
							object.put("是否使用来自本地的GIF", "否");
						}
					}
					if (hasSoundLine) {
						object.put("是否使用特效", "是");
					    MobclickAgent.onEvent(context, "OUTPUT_3DFXSOUND_USED", ""+ database
								.getFxU3DEntityList().size());
					} else {
						object.put("是否使用特效", "否");
					}
					if (hasSubTitleEffect) {
						MobclickAgent.onEvent(context, "OUTPUT_SUBTITLE_EFFECT_USED");
						object.put("是否使用字幕特效", "是");
					} else {
						object.put("是否使用字幕特效", "否");
					}
					if (hasRecord) {
						MobclickAgent.onEvent(context, "OUTPUT_VOICE_USED");
						object.put("是否使用录音", "是");
						object.put("使用录音个数", recordCounts);
					} else {
						object.put("是否使用录音", "否");
					}
					
					if (hasText) {
						MobclickAgent.onEvent(context, "OUTPUT_SUBTITLE_USED");
						object.put("是否使用字幕", "是");
					} else {
						object.put("是否使用字幕", "否");
					}
					
					if (isSlideShow) {
						object.put("Slideshow导出(只有图片片段)", "是");
						MobclickAgent.onEvent(context, "OUTPUT_PHOTO_MOVIE_ONLY");
					} else {
						object.put("Slideshow导出(只有图片片段)", "否");
					}
					
					
					
					 // fontStyle stays "0" unless the project has text, so a text-free export
					 // reports OUTPUT_FONT_TYPE_0.
					 String valueTypeOfFont = "OUTPUT_FONT_TYPE_" + fontStyle;
					 MobclickAgent.onEvent(context, valueTypeOfFont);
					 
					 // The millisecond total drives both the duration events here and the separate
					 // JSON buckets below; for example 45000 falls in 30S_60S.
					 int totalDuration = database.getTotalDuration();
					 // Total duration is in milliseconds, inclusive at the top: 30000 gives
					 // 10S_30S.
					 if (totalDuration <= 10 * 1000) {
						 MobclickAgent.onEvent(context, "OUTPUT_DURATION_UNDER_10S");
					 } else if (totalDuration > 10 * 1000 && totalDuration <= 30 * 1000) {
						 MobclickAgent.onEvent(context, "OUTPUT_DURATION_10S_30S");
					 } else if (totalDuration > 30 * 1000 && totalDuration <= 60 * 1000) {
						 MobclickAgent.onEvent(context, "OUTPUT_DURATION_30S_60S");
					 } else if (totalDuration > 60 * 1000 && totalDuration <= 120 * 1000) {
						 MobclickAgent.onEvent(context, "OUTPUT_DURATION_60S_2MIN");
					 } else if (totalDuration > 120 * 1000 && totalDuration <= 180 * 1000) {
						 MobclickAgent.onEvent(context, "OUTPUT_DURATION_2MIN_3MIN");
					 } else if (totalDuration > 180 * 1000 && totalDuration <= 300 * 1000) {
						 MobclickAgent.onEvent(context, "OUTPUT_DURATION_3MIN_5MIN");
					 } else {
						 MobclickAgent.onEvent(context, "OUTPUT_DURATION_5MIN_BEYOND");
					 }
					 
					if (soundList != null && soundList.size() > 0) {
						// Any exception here is caught so the clip events and export summary that
						// follow still run.
						try {
						// A single track is "single" only if it starts within 150 ms of the video
						// start and ends within 150 ms of the end. With total 60000, start 100 and
						// end 59900, 59900 >= 59850 gives OUTPUT_MUSIC_SINGLE; otherwise it counts
						// as MULTI_1.
						if (soundList.size() == 1) {
							SoundEntity startSound =  soundList.get(0);
							if (startSound.gVideoStartTime > 150) {
								MobclickAgent.onEvent(context, "OUTPUT_MUSIC_MULTI_1");
							} else {
								int totalDurationNew = totalDuration - 150;
								if (startSound.gVideoEndTime >= totalDurationNew) {
									MobclickAgent.onEvent(context, "OUTPUT_MUSIC_SINGLE");
								} else {
									MobclickAgent.onEvent(context, "OUTPUT_MUSIC_MULTI_1");
								}
							}
						} else if (soundList.size() == 2) {
							MobclickAgent.onEvent(context, "OUTPUT_MUSIC_MULTI_2");
						} else if (soundList.size()== 3) {
							MobclickAgent.onEvent(context, "OUTPUT_MUSIC_MULTI_3");
						} else if (soundList.size() >= 4) {
							MobclickAgent.onEvent(context, "OUTPUT_MUSIC_MULTI_4_MORE");
						}
						} catch (Exception  e) {
							e.printStackTrace();
						}
					}
					
					
					 // Each clip's path length band is reported once per clip.
					 for (MediaClip clip : database.getClipArray()) {
						 // Only mediaType 0 is reported as Video; every other type is reported as
						 // Image.
						 if (clip.mediaType == 0) {
							 reportTextLengthEvent(clip.path, "Video");
						 } else {
							 reportTextLengthEvent(clip.path, "Image");
						 }
					 }
					
					 // FxManager's static screen size decides the square-mode event.
					 if (FxManager.screenWidth == FxManager.screenHeight) {
						 MobclickAgent.onEvent(context, "OUTPUT_VIDEO_MODE_SIZE_1_1");
					 }
					 // Modes 1, 2 and 3 map to fast, HD and 1080P export. Any other value adds no
					 // export key.
					 if (exportQuality == 1) {
							object.put("导出方式", "快速导出");
					 }else if (exportQuality == 2) {
						    object.put("导出方式", "高清导出");
					 }else if(exportQuality == 3){
						    object.put("导出方式", "1080P导出");
					 }
					 
					 // Sent only if no JSONException was thrown above, since the catch skips this
					 // line.
					 StatisticsUtil.onEventObject("导出视频成功", object);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			 
			 // Built independently of the first summary, so it is sent even when that one failed.
			 JSONObject compositionObject = new JSONObject();
				try {
					int totalDuration = database.getTotalDuration();
					// These buckets split 3 to 5 minutes in two, unlike the events above. A JSON
					// failure earlier still lets this object be sent.
					if (totalDuration <= 10 * 1000) {
						 compositionObject.put("小于等于10s", "是");
					 } else if (totalDuration > 10 * 1000 && totalDuration <= 30 * 1000) {
						 compositionObject.put("11s-30s", "是");
					 } else if (totalDuration > 30 * 1000 && totalDuration <= 60 * 1000) {
						 compositionObject.put("31s-60s", "是");
					 } else if (totalDuration > 60 * 1000 && totalDuration <= 120 * 1000) {
						 compositionObject.put("61s-2min", "是");
					 } else if (totalDuration > 120 * 1000 && totalDuration <= 180 * 1000) {
						 compositionObject.put("2min-3min", "是");
					 } else if (totalDuration > 180 * 1000 && totalDuration <= 240 * 1000) {
						 compositionObject.put("3min-4min", "是");
					 } else if (totalDuration > 240 * 1000 && totalDuration <= 300 * 1000) {
						 compositionObject.put("4min-5min", "是");
					 } else if (totalDuration > 300 * 1000) {
						 compositionObject.put("大于5min", "是");
					 }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatisticsUtil.onEventObject("导出成功的视频时长", compositionObject);
				// background_color is one-based into colorEventNames: 3 reads index 2. Zero
				// reports no color.
				if (database.background_color > 0) {
					MobclickAgent.onEvent(context, BackgroundColors.colorEventNames[database.background_color - 1]);
				}
		 }
	}

    /**
     * A null value counts as length 0, but type must not be null. Ninety characters of type
     * "Music" report MUSIC_BETWEEN_50_100. Types other than Video, Image and Music get no prefix,
     * for example BELOW_50.
     */
    private void reportTextLengthEvent(String value, String type) {
        String tag = "Below_50";
        int length = value == null ? 0 : value.length();
        // Bands are half-open: exactly 50 falls in BETWEEN_50_100 and exactly 256 in BEYOND_256.
        if (length < 50) {
            tag = "Below_50";
        } else if (length >= 50 && length < 100) {
            tag = "Between_50_100";
        } else if (length >= 100 && length < 200) {
            tag = "Between_100_200";
        } else if (length >= 200 && length < 256) {
            tag = "Between_200_256";
        } else {
            tag = "Beyond_256";
        }
        if (type.equalsIgnoreCase("Video") || type.equalsIgnoreCase("Image")) {
            tag = "VideoImage_" + tag;
        } else if (type.equalsIgnoreCase("Music")) {
            tag = "Music_" + tag;
        }
        // Upper-casing comes last, so "VideoImage_Below_50" is sent as VIDEOIMAGE_BELOW_50.
        tag = tag.toUpperCase();
        MobclickAgent.onEvent(context, tag);
    }

    /**
     * Required by VSApiInterFace, and the results are ignored here.
     */
    @Override
    public void VideoShowActionApiCallBake(String type, int status, String msg) {
    }

    /**
     * Only forwards to showExportMenu; mode is the share channel from dispatchShare.
     */
    private void chooseExportTarget(final int mode,
                                    final ResolveInfo info) {
        showExportMenu(mode, info);
    }

    private void showExportMenu(final int mode,
                                final ResolveInfo info) {
        // Stored for later use; the dialog listener uses its own captured mode and info.
        mSelectedResolveInfo = info;
        exportStatus = mode;
        // This is only a warning and never blocks the export. It shows one toast for the first
        // video clip (mediaType 0) whose pixel count reaches the device value, and only when that
        // value is between 384000 (640*600) and 921600 (1280*720).
        if (VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight >= 640 * 600
                && VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight < 1280 * 720) {
            // Only video clips (mediaType 0) are compared; image clips never trigger the warning.
            for (MediaClip clip : mediaDatabase.getClipArray()) {
                if (clip.mediaType == 0) {
                    if (clip.video_w_real * clip.video_h_real >= VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight) {

                        MobclickAgent.onEvent(context, "EXPORT_SELECT_SHOW_DEFINITION_TOAST");

                        TimedToast.show(R.string.export_video_resolution_limit);
                        break;

                    }
                }
            }

        } else if (VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight == 1280 * 720) {
            // At exactly 921600 the test becomes strict: a clip must exceed 1280*720 pixels.
            for (MediaClip clip : mediaDatabase.getClipArray()) {
                if (clip.mediaType == 0) {
                    if (clip.video_w_real * clip.video_h_real > 1280 * 720) {
                        MobclickAgent.onEvent(context, "EXPORT_SELECT_SHOW_DEFINITION_TOAST");

                        TimedToast.show(R.string.export_video_resolution_limit);
                        break;

                    }
                }

            }

        }
        // One listener serves all the quality buttons of the dialog.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.info("ShareActivity", "export btn onClick is called~ MyView.beginOutPut:" + VideoPlayer.isPreviewContainerTapped);
                // Taps are ignored while the preview container is tapped, as well as when they
                // come within 1000 ms of the last accepted tap.
                if (!isRapidClick() && !VideoPlayer.isPreviewContainerTapped) {
                    // Mode 15 leaves the exporting flag as it is. Every other mode marks an export
                    // as started before the quality is even known.
                    if (mode != 15)
                        exporting = true;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // If the view id matches no case, exportQuality keeps its value from the
                        // previous pick.
                        switch (v.getId()) {
                            case media.video.music.slideshow.effect.R.id.ll_fast_mode: {
                                jsonObject.put("方式", "快速导出");
                                LogUtil.info("ShareActivity", "mode_fast export btn onClick is called~");

                                MobclickAgent.onEvent(context, "OUTPUT_CLICK_COMPRESS_QUALITY");

                                SettingsUtil.setExportQuality(context, 0);
                                // The stored setting is one lower than the mode: fast stores 0 and
                                // sets mode 1.
                                exportQuality = 1;
                                // Fast and HD dismiss the dialog and drop it, so the next
                                // showExportMenu builds a new one. The 1080 case keeps it open, so
                                // the upgrade dialog can appear on top of it.
                                if (confirmDialog != null && confirmDialog.isShowing()) {
                                    confirmDialog.dismiss();
                                    confirmDialog = null;
                                }
                                break;
                            }

                            case media.video.music.slideshow.effect.R.id.ll_HD_mode: {
                                jsonObject.put("方式", "高清导出");
                                LogUtil.info("ShareActivity", "mode_hd export btn onClick is called~");

                                MobclickAgent.onEvent(context, "OUTPUT_CLICK_KEEP_QUALITY");

                                SettingsUtil.setExportQuality(context, 1);
                                exportQuality = 2;
                                if (confirmDialog != null && confirmDialog.isShowing()) {
                                    confirmDialog.dismiss();
                                    confirmDialog = null;
                                }
                                break;
                            }

                            case media.video.music.slideshow.effect.R.id.ll_1080HD_mode_pro:
                            case media.video.music.slideshow.effect.R.id.ll_1080HD_mode: {
                                jsonObject.put("方式", "1080高清导出");
                                LogUtil.info("ShareActivity", "mode_1080p_pro export btn onClick is called~");

                                MobclickAgent.onEvent(context, "OUTPUT_CLICK_1080P_QUALITY");
                                SettingsUtil.setExportQuality(context, 2);
                                exportQuality = 3;
                                MobclickAgent.onEvent(context, "OUTPUT_CLICK_1080P_QUALITY_PRO");
                                break;
                            }
                        }
                        // The click summary is sent after the switch, with the chosen method or an
                        // empty object.
                        StatisticsUtil.onEventObject("点击选择导出", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A non-pro user who picks 1080p gets the upgrade dialog and has exporting
                    // cleared again. The method returns before FxConfig is changed or startExport
                    // runs.
                    if (exportQuality == 3) {
                        if (!VideoEditorApplication.isProUser()) {
                            showProUpgradeDialog();

                            exporting = false;
                            return;
                        }
                        //pro 直接1080P,此处将FxConfig的值改为1080
                        FxConfig.lowShortSide = 1080;
                        FxConfig.hdLongSide = 1920;
                    } else {
                        //恢复
                        if (FxConfig.statusCode != 0 && FxConfig.errorCount != 0) {
                            FxConfig.lowShortSide = FxConfig.statusCode;
                            FxConfig.hdLongSide = FxConfig.errorCount;
                        }
                    }
                    // mode, the share channel, carries through startExport to the export screen,
                    // and info becomes its target.
                    startExport(mode, info);
                }
            }
        };
        String[] exportTypes;
        // Both branches give the same list, so the dialog always offers 1080 pro, fast and HD in
        // that order.
        if (FxConfig.showLogo
                && canOutput1080
                && Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080
                && !VideoEditorApplication.isPro()) {
            exportTypes = new String[]{"1080_pro", "fast", "hd"};
        } else {
            exportTypes = new String[]{"1080_pro", "fast", "hd"};
        }
        Boolean addIntreAd = false;

        // Ad flags are set before the dialog is chosen. Without ad permission both flags are
        // cleared. Otherwise renderPasses 0 sets isLoading, 1 sets isPaused, and any other value
        // leaves both as they are.
        if (!AdStateUtil.isAdAllowed(context)) {
            FxConfig.isPaused = false;
            FxConfig.isLoading = false;
        } else {
            if (FxConfig.renderPasses == 0) {
                FxConfig.isLoading = true;
            } else if (FxConfig.renderPasses == 1) {
                FxConfig.isPaused = true;
            }
        }
        // The ad dialogs are reused while confirmDialog is non-null, but the plain export dialog
        // is rebuilt on every call.
        if (mShowShareDialog && AdStateUtil.isAdAllowed(context)) {
            if (VideoEditorApplication.isPro()) {
                // Pro users get the ad dialog with an extra WeChat Moments share button.
                View.OnClickListener weixinCircleListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "WEIXIN_CIRCLE_SHARE_CLICK_IN_SHAREACTIVITY");
                        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_umeng_share_app_icon);
                        UMImage image = new UMImage(ShareActivity.this, thumb);
                        // The share action posts the app icon with a title, text and target URL to
                        // the WeChat circle through the Umeng share library; umShareListener
                        // handles the outcome.
                        new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setCallback(umShareListener)//回调监听器
                                .withMedia(image)
                                .withTitle(getString(R.string.share_to_weixin_circle_title))
                                .withText(getString(R.string.share_to_weixin_circle_title))
                                .withTargetUrl("https://play.google.com/store/apps/details?id=com.example.app")
                                .share();
                    }
                };
                // The ad dialog is built once and reused while confirmDialog is set.
                if (confirmDialog == null) {
                    confirmDialog = DialogUtils.showExportTypeWithAd(this, exportTypes, listener, weixinCircleListener);
                }
                confirmDialog.show();
            } else {
                // The ad dialog is used only when at least one native ad provider has an ad
                // loaded.
                if (BaiDuNativeAdShareDialog.getInstance().isLoaded()
                        || FaceBookNativeAdShareDialog.getInstace().isLoaded()
                        || BatMobiNativeAdShareDialog.getInstance().isLoaded()) {
                    if (confirmDialog == null) {
                        confirmDialog = DialogUtils.showExportTypeWithAd(this, exportTypes, listener, null);
                    }
                    confirmDialog.show();
                } else {
                    // Without a loaded ad, a new plain dialog replaces whatever confirmDialog
                    // held.
                    confirmDialog = DialogUtils.showExportType(this, exportTypes, listener);
                }
            }
        } else {
            confirmDialog = DialogUtils.showExportType(this, exportTypes, listener);
        }
    }

    public boolean isRapidClick() {
        long clickTime = System.currentTimeMillis();
        long timeD = clickTime - mLastClickTime;
        // Only clicks more than 0 and less than 1000 ms after the last accepted click count as
        // rapid, and a rapid click does not move mLastClickTime. Clicks at 5000, 5600 and 6100 ms
        // give false, true, false, because the third is measured from 5000. A zero or negative
        // gap, as when the clock goes back, is accepted.
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        mLastClickTime = clickTime;
        return false;
    }


    /**
     * Shows the pro purchase prompt used when a non-pro user picks 1080p; the buy button opens the
     * purchase flow with a tracking string.
     */
    public void showProUpgradeDialog() {
        MobclickAgent.onEvent(context, "EDITOR_EXPORT_1080P_CLICK_PRO_SHOW");
        String buttonText = getString(R.string.setting_purchase);
        Dialog proDialog = DialogUtils.showCancelableTips(this, getString(R.string.app_pro_version), getString(R.string.buy_pro_tip_content_new), true, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "EDITOR_EXPORT_1080P_CLICK_PRO_BUY");
                VideoEditorApplication.openProPurchase(context, "utm_source%3Deditorexport1080p%26utm_medium%3Dbanner");

            }
        }, null);
        // The tips dialog layout must contain these button ids, or the calls below throw.
        Button okBt = (Button) proDialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
        okBt.setText(buttonText);
        Button cancelBt = (Button) proDialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_cancel);
        cancelBt.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));

    }

    void sendMessageToService2(int what) {
        LogUtil.info("ShareActivity", "sendMessageToService() is called~ msg.swhat:" + what);
        if (what == 0) {
            FxRenderer.exporting = true;
        }
        LogUtil.info("ShareActivity", "sendMessageToService() is called~ FxRender.bkExporting:" + FxRenderer.exporting);
        // Message 0 first sets FxRenderer.exporting, so it is always sent. Message 2 is sent
        // whether or not an export is running, and any other value only while exporting. When no
        // service is bound, nothing is sent and nothing is reported.
        if ((2 == what || FxRenderer.exporting) && messenger != null) {

            // Message.obtain takes a pooled message with what set and both int arguments 0.
            Message msg2 = Message.obtain(null, what, 0, 0);
            try {
                messenger.send(msg2);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * mServiceConnection is assigned at declaration and never cleared, so this check always passes
     * and unbindService is always called.
     */
    public void unbindShareService() {
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
        // Clearing the flag means later messages other than 2 are not sent.
        FxRenderer.exporting = false;
    }

    /**
     * Offers to delete the current draft after a successful hide; deleting clears it and closes
     * this screen.
     */
    public void showDeleteDraftDialog(final Context context2) {
        DialogUtils.showTipsWithButtons(context2, null, context2.getString(R.string.galleryvault_delete_draft_tip),
                context2.getString(R.string.delete), "", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The editor state is cleared before the activity closes, so the draft is
                        // not offered again.
                        VideoEditorApplication.getInstance().getDraftBoxManager().clearCurrentDraft();
                        finish();
                    }
                }, null, null, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // This is the result of the gallery hide request. The application handler is cleared
            // whatever the result code.
            case 1000:
                LogUtil.info("ShareActivity", "Hide resultCode:" + resultCode);
                VideoEditorApplication.getInstance().handler = null;
                if (resultCode == Activity.RESULT_OK) {
                    LogUtil.info("ShareActivity", "Hide successfully");
                    // Only after a successful hide is the output path added. The user is then
                    // asked about deleting the draft if one exists, and otherwise the activity
                    // finishes.
                    ThirdPartGalleryLauncher.addToGalleryVault(this, outputPath);
                    //隐藏成功后，删除草稿箱
                    if (VideoEditorApplication.getInstance().getDraftBoxManager().getCurrentDraft() != null)
                        showDeleteDraftDialog(ShareActivity.this);
                    else
                        finish();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    LogUtil.info("ShareActivity", "Hiding is Cancelled.");
                } else if (resultCode == 2) {
                    LogUtil.info("ShareActivity", "Hiding is failed.");
                    // 获取错误代码
                    if (data != null) {
                        // -1 means the result carried no error code.
                        int errorCode = data.getIntExtra("com.thinkyeah.galleryvault.extra.ERROR_CODE", -1);
                        LogUtil.info("ShareActivity", "Error Code:" + errorCode);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Add watermark by self-draw;
     */
    private void addWatermarkSticker(float maxAlpha, int videoW, int videoH) {
        // Positions are sticker centres, so half the crop size is subtracted from the edge.
        if (VideoEditorApplication.isPro()) {
            int bottomRightMarginByDp = 7;
            int verticalMarginByDp = 6;
            // The pro watermark has a fixed size of 51x28 dp, whatever the video size.
            int[] crop = {0, 0, DensityUtil.dpToPx(context, 51f), DensityUtil.dpToPx(context, 28f)};
            // For videoW 1080 with a 21 px margin and a 153 px crop width, posx is 1080 - 0 - 21 -
            // 76 = 983.
            int posx = videoW
                    - (videoW - videoW) / 2
                    - DensityUtil.dpToPx(context, bottomRightMarginByDp)
                    - crop[2] / 2;
            // When the device value is 153600 (640*240), the watermark goes at the top. Otherwise
            // it goes at the bottom.
            if (VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight == 640 * 240) {
                int posy = (videoH - videoH) / 2
                        + DensityUtil.dpToPx(context, verticalMarginByDp)
                        + crop[3] / 2;
                mediaDatabase.addWaterMarkSticker("", R.drawable.watermark_3d_cn,
                        "WaterMark", 0f, maxAlpha, posx, posy,
                        crop[2], crop[3],
                        0, crop, 0f, 0f, videoW, videoH);
            } else {
                // Bottom placement mirrors the horizontal one: videoH minus the margin minus half
                // the watermark height.
                int posy = videoH
                        - (videoH - videoH) / 2
                        - DensityUtil.dpToPx(context, verticalMarginByDp)
                        - crop[3] / 2;
                mediaDatabase.addWaterMarkSticker("", R.drawable.watermark_3d_cn,
                        "WaterMark", 0f, maxAlpha, posx, posy,
                        crop[2], crop[3],
                        0, crop, 0f, 0f, videoW, videoH);
            }
        } else {
            int bottomRightMarginByDp = 3;
            int verticalMarginByDp = 3;
            int logoX;
            int[] crop = new int[4];
            crop[0] = 0;
            crop[1] = 0;
            crop[2] = 150;
            // resolution is the device value compared with 640*240 to decide whether the logo goes
            // at the top.
            int resolution = VideoEditorApplication.getScreenWidth(context, true)
                    * VideoEditorApplication.screenHeight;
            // Logo height to width, about 0.295.
            float ratio = 52 * 1f / 176;
            // logo width by aspect ratio: narrower for width >= height
            if (videoW / videoH < 1 && (videoW / videoH >= 1 || videoW / videoH <= 1 || videoW / videoH - 1 <= 1 - videoW / videoH)) {
                if (videoW / videoH != 1 && (videoW / videoH >= 1 || videoW / videoH <= 1 || videoW / videoH - 1 >= 1 - videoW / videoH)
                        && (videoW / videoH >= 1 || videoW / videoH <= 1 || videoW / videoH - 1 <= 1 - videoW / videoH)) {
                    if (videoW / videoH != 1 && (videoW / videoH >= 1 || videoW / videoH <= 1 || videoW / videoH - 1 >= 1 - videoW / videoH)
                            && (videoW / videoH >= 1 || videoW / videoH <= 0 || videoW / videoH + 0 <= 1 - videoW / videoH)) {
                        if (videoW / videoH != 0 && (videoW / videoH <= 0 || videoW / videoH >= 1 || videoW / videoH + 0 >= 1 - videoW / videoH)
                                && (videoW / videoH >= 0 || videoW / videoH <= 0 || videoW / videoH + 0 <= 0 - videoW / videoH)) {
                            if (videoW / videoH <= 0 || videoW / videoH > 0 && videoW / videoH < 0 && videoW / videoH + 0 < 0 - videoW / videoH) {
                                crop[2] = 150;
                            }
                        } else {
                            // A taller-than-wide video, whose integer ratio videoW / videoH is 0,
                            // ends here with 150.
                            crop[2] = 150;
                        }
                    } else {
                        crop[2] = 120;
                    }
                } else {
                    crop[2] = 100;
                }
            } else {
                // Reached whenever the integer ratio videoW / videoH is 1 or more, that is for
                // square and wide videos.
                crop[2] = 100;
            }

            // The base width is given for a 720-pixel-wide video and scaled to this one. For
            // example, 100 at videoW 1080 gives 150, and crop[3] then becomes (int)(0.295*150) =
            // 44.
            crop[2] = crop[2] * videoW / 720;
            crop[3] = (int) (ratio * crop[2]);
            int logoY;
            if (resolution == 640 * 240) {
                logoY = (videoH - videoH) / 2 + DensityUtil.dpToPx(context, 10f) + crop[3] / 2;
                logoX = videoW - crop[2] / 2 - DensityUtil.dpToPx(context, 3f);
                // The non-pro sticker is laid out against glViewWidth and glViewHeight;
                // showExportDialog passes those same values as videoW and videoH.
                mediaDatabase.addWaterMarkSticker("", R.drawable.watermark_3d,
                        "WaterMark", 0f, maxAlpha, logoX, logoY,
                        crop[2], crop[3],
                        0, crop, 0f, 0f, glViewWidth, glViewHeight);
            } else {
                // Each edge subtracts half the logo plus 3 dp; for a 1080x607 video, a 150x44 logo
                // and a 9 px margin the centre is 1080-75-9 = 996 by 607-22-9 = 576.
                logoY = videoH - crop[3] / 2 - DensityUtil.dpToPx(context, verticalMarginByDp);
                logoX = videoW - crop[2] / 2 - DensityUtil.dpToPx(context, verticalMarginByDp);
                mediaDatabase.addWaterMarkSticker("", R.drawable.watermark_3d,
                        "WaterMark", 0f, maxAlpha, logoX, logoY,
                        crop[2], crop[3],
                        0, crop, 0f, 0f, glViewWidth, glViewHeight);
            }
        }
    }

    /**
     * Returns {videoSizeType, width, height}. With no database or no clip array it returns type 0
     * and the GL view size without touching canOutput1080. Otherwise canOutput1080 is refreshed
     * from getClipType() as a side effect.
     */
    private int[] computeVideoSize() {
        // 获得原始视频尺寸大小
        int videoWidth = glViewWidth;
        int videoHeight = glViewHeight;
        if (mediaDatabase == null) {
            return new int[]{0, videoWidth, videoHeight};
        }
        ArrayList<MediaClip> list = mediaDatabase.getClipArray();
        if (list == null) {
            return new int[]{0, videoWidth, videoHeight};
        }
        // getClipType() is read positionally: [0] the size type, [1] the MediaClipBean list, [2]
        // whether 1080 output is possible.
        Object[] objmax = mediaDatabase.getClipType();
        int videoSizeType = (Integer) objmax[0];
        ArrayList<MediaClipBean> clipList = (ArrayList<MediaClipBean>) objmax[1];
        canOutput1080 = (Boolean) objmax[2];
        // videoMode -1 means adaptive; other values are used as set unless the theme rule below
        // overrides them.
        int videoModeType = mediaDatabase.videoMode;

        // Adaptive mode, or a theme with id above 1 that lacks size 3 support, derives the mode
        // from the clip size type. Types 0 and 1 map to mode 0, 2 maps to 2, 3 maps to 1, and any
        // other type keeps the current mode.
        if (videoModeType == -1 ||
                (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
                        && !mediaDatabase.getIsThemeSupportSize(3))) {
            // 自适应模式：按片段尺寸类型选择输出模式
            switch (videoSizeType) {
                case 0:
                    videoModeType = 0;
                    break;
                case 1:
                    videoModeType = 0;
                    break;
                case 2:
                    videoModeType = 2;
                    break;
                case 3:
                    videoModeType = 1;
                    break;
                default:
                    break;
            }
        }
        // The derived mode is stored back only when there is no theme or its id is 0 or less. With
        // a theme, the switch below still uses the local mode, so it can differ from
        // mediaDatabase.videoMode.
        if (mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
            mediaDatabase.videoMode = videoModeType;
        }
        System.out.println("videoMode:" + mediaDatabase.videoMode);

        float max = 0.0f;
        int maxPosition = 0;
        MediaClipBean clip;
        switch (videoModeType) {
            case 0:
                if (videoSizeType == 2) {
                    // Size type 2 gives a fixed 16:9 frame at the screen width, for example
                    // 1080x607.
                    videoWidth = screenWidth;
                    videoHeight = (screenWidth * 9) / 16;
                } else {
                    // enableCache is a static FxConfig flag, so this setting is seen by the export
                    // that follows.
                    FxConfig.enableCache = true;
                    videoWidth = screenWidth;
                    if (clipList.size() == 0) {
                        break;
                    }
                    max = 0;
                    maxPosition = 0;
                    // Picks the widest landscape clip (orientationType 0). If none qualifies,
                    // index 0 is used.
                    for (int i = 0; i < clipList.size(); i++) {
                        clip = clipList.get(i);
                        if (clip.width != 0) {
                            if (clip.orientationType == 0) {
                                float rate = clip.width * 1.0f / clip.height;
                                if (rate > max) {
                                    max = rate;
                                    maxPosition = i;
                                }
                            }
                        }
                    }
                    clip = clipList.get(maxPosition);
                    if (clip.width != 0) {
                        // Example: screenWidth 1080 and clip 1920x1080 give height 1080*1080/1920
                        // = 607. If the clip width is 0, the height stays at glViewHeight.
                        videoHeight = (videoWidth * clip.height) / clip.width;
                    }
                    float model_scale = videoHeight * 1.0f / videoWidth;
                    // Anything wider than 16:9 is clamped to 16:9. Example: a 2400x1000 clip gives
                    // 450/1080 = 0.42, so the height becomes 607.
                    if (model_scale < (9.0f / 16.0f)) {
                        videoHeight = (screenWidth * 9) / 16;
                    }
                }
                break;
            case 2:
                FxConfig.enableCache = true;
                // The height is fixed to the screen width and the width follows the widest clip.
                // Example: 1080 and 1920x1080 give 1920, which the clamp below then cuts to
                // screenWidth.
                videoHeight = screenWidth;
                if (clipList.size() == 0) {
                    break;
                }
                max = 0;
                maxPosition = 0;
                for (int i = 0; i < clipList.size(); i++) {
                    clip = clipList.get(i);
                    if (clip.height != 0) {
                        float rate = clip.width * 1.0f / clip.height;
                        if (rate > max) {
                            max = rate;
                            maxPosition = i;
                        }
                    }
                }
                clip = clipList.get(maxPosition);
                if (clip.width != 0) {
                    videoWidth = (videoHeight * clip.width) / clip.height;
                }
                break;
            // Square output at the screen width, with the cache disabled.
            case 1:
                videoHeight = screenWidth;
                FxConfig.enableCache = false;
                // debugOverlay is a static FxConfig flag that every reshaping branch below also
                // sets.
                FxConfig.debugOverlay = true;
                videoWidth = videoHeight;
                break;
            default:
                break;
        }

        // Clamps to the screen so no later branch starts from a size larger than the display.
        if (videoWidth > screenWidth) {
            videoWidth = screenWidth;
        }
        if (videoHeight > screenHeight) {
            videoHeight = screenHeight;
        }

        // The ratio is taken before the width is reset to the screen width. Up to 10/9 gives
        // square, or a height of 3/4 of the width when size 3 is unsupported. Up to 14/9 gives 3/4
        // of the width, and wider gives 9/16 of the width. Example: 1080 wide gives 810 or 607.
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            // Example: a 1080x1350 frame has ratio 0.8, within 10/9, so it becomes 1080x1080 when
            // the theme supports size 3 and 1080x810 otherwise.
            float ratio = videoWidth * 1.0f / videoHeight;
            videoWidth = screenWidth;

            if (ratio <= 10.0 / 9.0) {
                if (mediaDatabase.getIsThemeSupportSize(3)) {
                    FxConfig.debugOverlay = true;
                    videoHeight = videoWidth;
                } else { //按 3:4 输出
                    videoHeight = (int) ((3.0 * videoWidth) / 4.0);
                    FxConfig.debugOverlay = true;
                }
            } else if (ratio <= 14.0 / 9.0) {
                videoHeight = (int) ((3.0 * videoWidth) / 4.0);
                FxConfig.debugOverlay = true;
            } else {
                //按 9 : 16 输出
                videoHeight = (int) ((9.0 * videoWidth) / 16.0);
                FxConfig.debugOverlay = true;
            }
        } else if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1
                && mediaDatabase.titleEntity != null && mediaDatabase.titleEntity.foldSize > 0) {
            // This title-fold branch applies only outside square mode and video mode 1.
            float ratio = videoWidth * 1.0f / videoHeight;
            videoWidth = screenWidth;
            // Fold size 1 forces square. Because videoWidth was just set to screenWidth, this
            // compares the screen width with the clamped height.
            if (mediaDatabase.titleEntity.foldSize == 1 && videoWidth != videoHeight) {
                FxConfig.debugOverlay = true;
                videoHeight = videoWidth;
            } else if (ratio <= 10.0 / 9.0) {
                // 1:1输出
                FxConfig.debugOverlay = true;
                videoHeight = videoWidth;
            } else if (ratio <= 14.0 / 9.0) {
                //按 3 : 4 输出
                videoHeight = (int) ((3.0 * videoWidth) / 4.0);
                FxConfig.debugOverlay = true;
                // Falls back to square when the theme has no directory for this shape. The path is
                // themeFilePath with "4" or "16" appended.
                File newdirectory = new File(mediaDatabase.titleEntity.themeFilePath + "4");
                // A missing "4" directory falls back to square output instead of 3:4.
                if (!newdirectory.isDirectory()) {
                    videoHeight = videoWidth;
                }
            } else {
                //按 9 : 16 输出
                videoHeight = (int) ((9.0 * videoWidth) / 16.0);
                FxConfig.debugOverlay = true;
                File newdirectory = new File(mediaDatabase.titleEntity.themeFilePath + "16");
                if (!newdirectory.isDirectory()) {
                    videoHeight = videoWidth;
                }
            }
        } else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
            // Example: 1080x607 has ratio 1.78, above 14/9, so it stays 1080x607; a 1080x900
            // frame, ratio 1.2, becomes 1080x810.
            float ratio = videoWidth * 1.0f / videoHeight;
            // Both sides start at the screen width. The height is then scaled by the same 10/9 and
            // 14/9 buckets.
            videoWidth = videoHeight = screenWidth;
            if (ratio <= 10.0 / 9.0) {
                // 1:1输出
                FxConfig.debugOverlay = true;
            } else if (ratio <= 14.0 / 9.0) {
                //按 3 : 4 输出
                FxConfig.debugOverlay = true;
                videoHeight = (int) ((3.0 * videoHeight) / 4.0);
            } else {
                //按 9 : 16 输出
                FxConfig.debugOverlay = true;
                videoHeight = (int) ((9.0 * videoHeight) / 16.0);
            }
        }

        System.out.println("after videoMode:" + mediaDatabase.videoMode);
        return new int[]{videoSizeType, videoWidth, videoHeight};
    }

    /**
     * 检查导出所需的存储空间是否足够<br>
     * 不够时提示用户，或在另一个存储空间足够时切换过去<br>
     *
     * @return 空间足够时返回true
     */
    private boolean isEnoughSpace() {
        LogUtil.info("ShareActivity", "isEnoughSpace() is called~");
        int videoWidth, videoHeight;
        int max, min;
        //
        max = Math.max(screenWidth, screenHeight);
        min = Math.min(screenWidth, screenHeight);
        // Fits the GL view aspect into the screen's long side by short side. Example: screen
        // 1080x1920 and GL view 720x1280 give ratio 0.5625, which is within 1.78, so the width is
        // 720*1080/1280 = 607 and the height is 1080.
        if (glViewWidth * 1.0f / glViewHeight <= max * 1.0f / min) {
            videoWidth = (glViewWidth * min) / glViewHeight;
            videoHeight = min;
        } else {
            videoWidth = max;
            // Example of this branch: a 2000x500 GL view on a 1080x1920 screen has ratio 4, above
            // 1.78, giving 1920x480.
            videoHeight = (glViewHeight * max) / glViewWidth;
        }

        // A temporary EditorEngine is built only to obtain a renderer for the duration and the
        // export size.
        media.video.music.slideshow.effect.EditorEngine engine = new media.video.music.slideshow.effect.EditorEngine(this.context,
                null, null);
        engine.setMediaDatabase(mediaDatabase);
        // Zero means not yet computed. The renderer duration is read once and kept in the field,
        // so later calls reuse the first value even if the clips change.
        if (spaceFactor == 0.0f) {
            spaceFactor = engine.getRenderer().getTotalDuration();
        }
        // The export mode is applied before computeExportSize is called with this renderer.
        VideoPlayer.setExportMode(exportQuality);
        int[] videosize = VideoPlayer.computeExportSize(engine.getRenderer(),
                videoWidth, videoHeight);
        videoWidth = videosize[0];
        videoHeight = videosize[1];
        // 计算需要的空间是否够大
        long clipNum = 0;
        // The clip count is only used in the low-space event.
        clipNum = (mediaDatabase.getClipArray().size());
        // The estimate is in units of 1024 bytes, and the free space is compared in the same unit.
        // Both are shifted left by 10 only for display. Example: 1080x1920 with spaceFactor 10
        // gives 66,355,200 + 409,600 = 66,764,800, divided by 1024 that is 65,200.
        long estimate = (long) (videoWidth * videoHeight * spaceFactor * 3.2) + (long) (40960 * spaceFactor);
        estimate = estimate / 1024;
        int storageType;
        if (VideoEditorApplication.isSecondStorage()) {
            storageType = 2;
        } else {
            storageType = 1;
        }
        // Free space is queried on the storage currently in use: 2 in U-disk mode, otherwise 1.
        long free = Tools.getFreeSpace(storageType);

        // The figures are recorded whether or not the export goes ahead.
        Tools.recordSpaceInfo(free, estimate, videoWidth, videoHeight, 0);
        if (estimate > free) {
            if (!VideoEditorApplication.hasTwoStorages) {
                // The message converts both figures back to bytes with << 10 before formatting
                // them.
                String siezInfo = getResources().getString(R.string.share_no_enough_space) +
                        getResources().getString(R.string.noenough_space_ex_need)
                        + " "
                        + FileUtil.formatSize(estimate << 10,
                        1024 * 1024 * 1024) + ". " +
                        getResources().getString(R.string.noenough_space_ex_cur) +
                        " " +
                        FileUtil.formatSize(
                                free << 10,
                                1024 * 1024 * 1024) + ". " +
                        getResources().getString(R.string.share_please_free_your);
                MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX", "clipCount:" + clipNum + " model:" + Build.MODEL
                        + ":" +
                        siezInfo);
                // Reopens the clip editor at clip 0 and render time 0 with the current database
                // and GL size, then finishes this activity.
                View.OnClickListener listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_CLICK_GO_TO_CLIP_EDIT");
                        Intent intent = new Intent(context, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        intent.putExtra("editorRenderTime", 0.0d);
                        intent.putExtra("editorClipIndex", 0);
                        intent.putExtra("glWidthEditor", glViewWidth);
                        intent.putExtra("glHeightEditor", glViewHeight);
                        intent.putExtra("load_type", "image/video");
                        intent.putExtra("isShareActivityto", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                };
                // Marks the low-space dialog as shown before displaying it.
                dialogShowing = true;
                DialogUtils.showSdCardNotEnough(context, siezInfo, listener);
                LogUtil.info("ShareActivity", "siezInfo:" + siezInfo);
                return false;
            } else {
                int unable;
                long unableFree = 0;
                // Checks the storage that is not currently in use. changed is 1 when moving to the
                // U disk (storage type 2) and 0 when moving back, matching handleLowSpace's
                // editMode.
                if (storageType == 1) {
                    unable = 2;
                    unableFree = Tools.getFreeSpace(unable);
                } else {
                    unable = 1;
                    unableFree = Tools.getFreeSpace(unable);
                }
                int changed;
                if (estimate < unableFree) {
                    int id = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    changed = 1;
                    if (storageType != 1) {
                        id = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                        changed = 0;
                    }
                    // When the other storage has room, this switches storage and falls through to
                    // the final return true, so the export proceeds on the new storage instead of
                    // stopping.
                    handleLowSpace(this.context, id, changed);
                } else {
                    // Neither storage has room: a long toast gives the needed and available space,
                    // and the export stops.
                    String info = "Have two sd card~" +
                            getResources().getString(R.string.noenough_space_ex)
                            + ", " +
                            getResources().getString(R.string.noenough_space_ex_need) + " "
                            + FileUtil.formatSize(estimate << 10, 1024 * 1024 * 1024)
                            + ", " +
                            getResources().getString(R.string.noenough_space_ex_cur) + " "
                            + FileUtil.formatSize(unableFree << 10, 1024 * 1024 * 1024);
                    MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX", "clipCount:" + clipNum + " model:" + Build.MODEL
                            + ":" +
                            info);
                    TimedToast.show(info, -1, 6000);
                    LogUtil.info("ShareActivity", "siezInfo:" + info);
                    return false;
                }
            }
        }
        LogUtil.info("ShareActivity", "isEnoughSpace() is end~");
        return true;
    }

    /**
     * editMode 1 turns U-disk mode on, and any other value turns it off. The storage path is
     * refreshed before the toast so later paths use the new storage.
     */
    public static void handleLowSpace(Context context, int msg, int editMode) {
        // editMode 1 selects the second storage; initPaths must follow so the paths point at the
        // new storage before the export uses them.
        VideoEditorApplication.setSecondStorage(editMode == 1 ? true : false);
        VideoEditorApplication.getInstance().initPaths();

        TimedToast.show(msg,
                -1, 6000);
    }

    private void addExportVideoInfoToUmeng() {
        LogUtil.info("ShareActivity", "addExportVideoInfoToUmeng() is called~");
        // With no database, no context or no clips, nothing at all is reported, including
        // stickers, text and music.
        if (mediaDatabase == null || context == null) {
            return;
        }
        ArrayList<MediaClip> list = mediaDatabase.getClipArray();
        if (list == null || list.size() == 0) {
            return;
        }
        int i = 0;
        int list_size = list.size();
        boolean hasRecord = false;
        for (i = 0; i < list_size; i++) {
            MediaClip mediaClip = list.get(i);
            // Any positive lastRotation counts as rotated and sends one event per rotated clip.
            if (mediaClip.lastRotation > 0) {
                // 有视频旋转
                MobclickAgent.onEvent(context, "OUTPUT_VIDEO_ROTATE");
            }
            if (mediaClip.ffVideoRate > 0) {
                // Only speed codes 1 to 4 are reported. Other positive values send no event.
                switch (mediaClip.ffVideoRate) {
                    case 1:
                        MobclickAgent.onEvent(context, "FF_EXPORT_1_4X");
                        break;
                    case 2:
                        MobclickAgent.onEvent(context, "FF_EXPORT_1_2X");
                        break;
                    case 3:
                        MobclickAgent.onEvent(context, "FF_EXPORT_2X");
                        break;
                    case 4:
                        MobclickAgent.onEvent(context, "FF_EXPORT_4X");
                        break;
                }
            }
            // The transition name is reported only when the index falls inside outputTransNames.
            if (mediaClip.fxTransEntityNew.index >= 0 &&
                    mediaClip.fxTransEntityNew.index < ConfigTransActivity.outputTransNames.length) {
                LogUtil.info("ShareActivity",
                        "OUTPUT_TRANS_3D_INDEX:" + mediaClip.fxTransEntityNew.index + " "
                                + ConfigTransActivity.outputTransNames[mediaClip.fxTransEntityNew.index]);
                MobclickAgent.onEvent(context, ConfigTransActivity.outputTransNames[mediaClip.fxTransEntityNew.index]);
            }
            // A clip of type 1 is counted once, and the event is sent after the loop.
            if (mediaClip.clipType == 1 && !hasRecord) {
                hasRecord = true;
            }
        }
        if (hasRecord) {
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_NEW_CLIP");
        }

        // Every sticker sends its own name event, so repeated stickers are counted repeatedly.
        ArrayList<FxStickerEntity> arrayList = mediaDatabase.getStickerList();
        if (arrayList != null && arrayList.size() != 0) {
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_WITH_STICKER");
            for (FxStickerEntity fxStickerEntity : arrayList) {
                String stickerName = fxStickerEntity.resName;
                // Five-character names are reported upper-cased as emoji. Any other name,
                // including null, is appended as it stands.
                if ((stickerName != null) && stickerName.length() == 5) {
                    MobclickAgent.onEvent(context, "EMOJI_OUTPUT_" + stickerName.toUpperCase());
                } else {
                    MobclickAgent.onEvent(context, "X_OUTPUT_STICKER" + stickerName);
                }
                if (fxStickerEntity.moveDragList.size() > 0) {
                    // Sticker里的视频拖拽点
                    MobclickAgent.onEvent(context, "OUTPUT_VIDEO_STICKER_DRAG_POINT");
                }
            }
        }
        ArrayList<FxStickerEntity> arrayWaterMask = mediaDatabase.getWaterMarkStickerList();
        if (arrayWaterMask != null && arrayWaterMask.size() != 0) {
            // 水印模式
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_WATERMARK");
        }

        ArrayList<FxStickerEntity> arrayDrawStick = mediaDatabase.getDrawStickerList();
        if (arrayDrawStick != null && arrayDrawStick.size() != 0) {
            // 自定义涂鸦模式
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DRAWSTICKER");
            for (FxStickerEntity fxStickerEntity : arrayDrawStick) {
                if (fxStickerEntity.moveDragList.size() > 0) {
                    // 涂鸦里的视频拖拽点
                    MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DRAW_DRAG_POINT");
                }
            }
        }

        ArrayList<TextEntity> arrayTextList = mediaDatabase.getTextList();
        if (arrayTextList != null && arrayTextList.size() != 0) {
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_TEXT");
            for (TextEntity textEntity : arrayTextList) {
                String string_font_type = textEntity.font_type;
                // A numeric font type below fontNames.length is reported by name. Anything else is
                // reported as OTHER.
                if (MathUtil.isInteger(string_font_type) &&
                        Integer.valueOf(string_font_type) < fontNames.length) {
                    MobclickAgent.onEvent(context,
                            "OUTPUT_VIDEO_FONT_TYPE_" + fontNames[Integer.valueOf(string_font_type)]);
                } else {
                    MobclickAgent.onEvent(context, "OUTPUT_VIDEO_FONT_TYPE_OTHER");
                }
                if (textEntity.moveDragList.size() > 0) {
                    // 文字里的视频拖拽点
                    MobclickAgent.onEvent(context, "OUTPUT_VIDEO_TEXT_DRAG_POINT");
                }
            }
        }
        ArrayList<SoundEntity> soundEntityVoiceList = mediaDatabase.getVoiceList();
        if (soundEntityVoiceList != null && soundEntityVoiceList.size() > 0) {
            // voice
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_VOICE");
        }
        ArrayList<SoundEntity> soundEntityMusicList = mediaDatabase.getSoundList();
        if (soundEntityMusicList != null && soundEntityMusicList.size() > 0) {
            // music
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_MUSIC");
            for (String musicItem : VideoEditorApplication.getMusicConfigMap().keySet()) {
                Map map = (Map) VideoEditorApplication.getMusicConfigMap().get(musicItem);
                if (map != null) {
                    // Only the first music entry's path is matched. The first built-in file name
                    // found in it is reported, then the loop stops.
                    String pathInfo = soundEntityMusicList.get(0).path.toUpperCase();
                    if (pathInfo != null && pathInfo.contains(((String) map.get("fileName")).toUpperCase())) {
                        MobclickAgent.onEvent(context,
                                "EXPORT_INSIDE_" + FileUtil.removeExtension(((String) map.get("fileName")).toUpperCase()));
                        break;
                    }
                }
            }
        }
        // Square mode is reported when the flag is set or the video mode is 1; everything else
        // counts as adaptive.
        if (mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1) {
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_MODE_SQUARE");
        } else {
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_MODE_SMART");// 自适应
        }
        // Background colors 1 to 3 each have an event; 0 and other values send none.
        if (mediaDatabase.background_color == 1) {
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_BACKGROUND_COLOR_WHITE");
        } else if (mediaDatabase.background_color == 2) {
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_BACKGROUND_COLOR_BLACK");
        } else if (mediaDatabase.background_color == 3) {
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_BACKGROUND_COLOR_GAUSE");
        }
        if (mediaDatabase.getFxThemeU3DEntity() != null) {
            // 有3D主题
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_WITH_3DTHEME");
        }
        // This fires whenever the list exists, even if it is empty.
        if (mediaDatabase.getFxSoundEntityList() != null) {
            MobclickAgent.onEvent(context, "OUTPUT_FX_SOUND");
        }
        LogUtil.info("ShareActivity", "addExportVideoInfoToUmeng() is end~");
    }

    private void reportExportSuccess() {
        // Nothing is sent when outputFormat is empty, so editorType "compress_send" counts only
        // together with a non-empty format. An unmatched format sends the event with empty
        // parameters.
        if (!outputFormat.equals("")) {
            JSONObject params = new JSONObject();
            try {
                // The first matching format wins; "compress" and editorType "compress_send" share
                // one key.
                if (this.outputFormat.equals("trim")) {
                    params.put("快速剪切导出成功", "是");
                } else if (this.outputFormat.equals("mp3")) {
                    params.put("视频转MP3导出成功", "是");
                } else if (this.outputFormat.equals("compress") || this.editorType
                        .equals("compress_send")) {
                    params.put("视频压缩导出成功", "是");
                } else if (this.outputFormat.equals("multi_trim")) {
                    params.put("多段剪切导出成功", "是");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatisticsUtil.onEventObject("视频导出成功", params);
        }
    }

	/**
	 * Picks between two layouts. With GalleryVault export info present, the export-mode chooser is
	 * shown and the scroll view is hidden. Otherwise only the "hide video" row is shown or hidden.
	 */
	private void setupExportOptions() {
		// A set thirdPartParams marks a run for a third-party caller; the title and the mode
		// chooser replace the share grid.
		if (VideoEditorApplication.getInstance().thirdPartParams != null) {
			toolbar.setTitle(getResources().getText(R.string.export_video_mode_chooser_title_tips).toString());
			((RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.rl_export_mode_galleryvault)).setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			View.OnClickListener o = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.info("ShareActivity","export btn onClick is called~ MyView.beginOutPut:" +VideoPlayer.isPreviewContainerTapped);
					// Rapid repeat clicks are ignored, as are clicks while the preview container
					// is tapped, so no export starts twice.
					if (isRapidClick()||VideoPlayer.isPreviewContainerTapped) {
						return;
					}
					// The exporting flag is set before the mode is known. Every path that returns
					// early has to clear it again.
					if(durationLimit!=15){
						exporting = true;
					}
					JSONObject object=new JSONObject();
					try {
						// Button-to-mode mapping: fast stores quality 0 and mode 1, HD stores
						// quality 1 and mode 2, 1080p stores quality 2 and mode 3.
						switch (v.getId())
						{
							case media.video.music.slideshow.effect.R.id.ll_fast_mode_galleryvault:
								object.put("方式","快速导出");
								LogUtil.info("ShareActivity", "mode_fast export btn onClick is called~");
								MobclickAgent.onEvent(context, "OUTPUT_CLICK_COMPRESS_QUALITY");
								SettingsUtil.setExportQuality(context, 0);
								exportQuality = 1;
								// Fast and HD close any open confirm dialog and drop the
								// reference, so a later isShowing check sees null.
								if (confirmDialog != null && confirmDialog.isShowing()) {
									confirmDialog.dismiss();
									confirmDialog = null;
								}
								break;
							case media.video.music.slideshow.effect.R.id.ll_HD_mode_galleryvault:
								object.put("方式","高清导出");
								LogUtil.info("ShareActivity", "mode_hd export btn onClick is called~");
								MobclickAgent.onEvent(context, "OUTPUT_CLICK_KEEP_QUALITY");
								SettingsUtil.setExportQuality(context, 1);
								exportQuality = 2;
								if (confirmDialog != null && confirmDialog.isShowing()) {
									confirmDialog.dismiss();
									confirmDialog = null;
								}
								break;
							case media.video.music.slideshow.effect.R.id.ll_1080HD_mode_pro:
							case media.video.music.slideshow.effect.R.id.ll_1080HD_mode_galleryvault:
								object.put("方式","1080高清导出");
								LogUtil.info("ShareActivity", "mode_1080p_pro export btn onClick is called~");
								MobclickAgent.onEvent(context, "OUTPUT_CLICK_1080P_QUALITY");
								SettingsUtil.setExportQuality(context, 2);
								exportQuality = 3;
								MobclickAgent.onEvent(context, "OUTPUT_CLICK_1080P_QUALITY_PRO");
								break;
							default:
								break;
						}
						// If a put throws, the rest of that case is skipped. The export below
						// still runs, using whatever exportQuality held before.
						StatisticsUtil.onEventObject("点击选择导出", object);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 1080p export is only available in the pro version
					if (exportQuality == 3) {
						// Only the pro version gets the 1080x1920 output size. Other versions see
						// the upgrade dialog, and no export starts.
						if (VideoEditorApplication.isProVersion()) {
							hl.productor.fxlib.FxConfig.lowShortSide=1080;
							hl.productor.fxlib.FxConfig.hdLongSide=1920;
						} else {
							showProUpgradeDialog();
							exporting = false;
							return ;
						}
					} else {
						// The FxConfig sizes are static and persist between clicks. When either
						// field is zero, the previous sizes stay in force, including 1080/1920
						// from an earlier pro export.
						if(hl.productor.fxlib.FxConfig.statusCode!=0&&hl.productor.fxlib.FxConfig.errorCount!=0){
							hl.productor.fxlib.FxConfig.lowShortSide=hl.productor.fxlib.FxConfig.statusCode;
							hl.productor.fxlib.FxConfig.hdLongSide=hl.productor.fxlib.FxConfig.errorCount;
						}
					}
					// The chooser always exports with channel 1 and no target.
					startExport(1, null);
				}
			};
			((LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.ll_fast_mode_galleryvault)).setOnClickListener(o);
			((LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.ll_HD_mode_galleryvault)).setOnClickListener(o);
		} else {
			// Without a third-party caller, only the hide-video row depends on the state here.
			RelativeLayout layout = (RelativeLayout)findViewById(media.video.music.slideshow.effect.R.id.rl_galleryvault_hide_video);
			RelativeLayout horizontalLine = (RelativeLayout)findViewById(media.video.music.slideshow.effect.R.id.rl_extesions_line);
			// The hide-video row appears only after export count 1 or 4, when GalleryVault is
			// supported and editType is not 1. The export listener is cleared first.
			if ((1 == exportCount  || 4 == exportCount ) && VideoEditorApplication.getInstance().isGalleryVaultSupported() && editType != 1) {
				VideoEditorApplication.getInstance().handler = null;
				layout.setVisibility(View.VISIBLE);
				horizontalLine.setVisibility(View.VISIBLE);
				((RobotoBoldTextView)findViewById(media.video.music.slideshow.effect.R.id.rtv_galleryvault_hide_video)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks run in order: not installed leads to the install tip, an outdated
						// install leads to the update tip, and hiding only runs when the output
						// file exists.
						if (ThirdPartGalleryLauncher.isGalleryVaultInstalled(context)){
							if(ThirdPartGalleryLauncher.isGalleryVaultUnsupported(context)){
								MobclickAgent.onEvent(context, "GALLERYVAULT_SHARE_CLICK_HIDE_UPDATE");
								DialogUtils.showGalleryInstallTip(context, R.string.galleryvault_hide_encrypt_title, R.string.galleryvault_update_gv_tip, R.string.galleryvault_update_uppercase, "https://goo.gl/DX6kI1" ,new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										MobclickAgent.onEvent(context, "GALLERYVAULT_SHARE_CLICK_UPDATE");
									}
								});
							}else {
								// FileUtil.isFileExist guards the hand-off, so a deleted output
								// only shows a toast.
								if(FileUtil.isFileExist(outputPath)){
									MobclickAgent.onEvent(context, "GALLERYVAULT_SHARE_CLICK_HIDE");
									ThirdPartGalleryLauncher.saveVideoToGalleryVault(ShareActivity.this,outputPath);
								}else {
									TimedToast.show(R.string.galleryvault_video_not_exist_tip);
								}
							}
						}else{
							MobclickAgent.onEvent(context, "GALLERYVAULT_SHARE_CLICK_HIDE_INSTALL");
							DialogUtils.showGalleryInstallTip(context, R.string.galleryvault_hide_encrypt_title, R.string.galleryvault_install_gv_tip, R.string.galleryvault_install_uppercase, "https://goo.gl/xibIPp" ,new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									MobclickAgent.onEvent(context, "GALLERYVAULT_SHARE_CLICK_INSTALL");
								}
							});

						}
					}
				});
			} else {
				layout.setVisibility(View.GONE);
				horizontalLine.setVisibility(View.GONE);
			}
		}
	}
}
