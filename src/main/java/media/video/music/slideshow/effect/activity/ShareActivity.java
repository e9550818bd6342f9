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
import hl.productor.view.MyView;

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

/**
 * 分享页
 */
public class ShareActivity extends BaseActivity implements VSApiInterFace {
    public static ShareActivity instance = null;
    private Context context;
    public static boolean enableAds = false;
    public static boolean finishRequested = false;
    public static boolean facebookAuthPending = false;
    static Dialog adDialog = null;// 广告加载弹出对话框

    private ImageLoader thumbnailLoader;// 缩略图

    private ImageView musicIcon;

    private PackageManager packageManager;
    private String language;
    private LayoutInflater layoutInflater;
    private View rootView;
    private ImageView thumbnailView;
    private ImageView videoPlayIcon;
    private ProgressWheel loadingWheel;
    private int screenWidth;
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
    private LinearLayout shareExtraLayout, shareVideoRootLayout;
    private RelativeLayout saveToStudioButton;
    private RelativeLayout saveToStudioLayout;
    private RelativeLayout uploadYoutubeLayout;
    private TextView infoText;
    private ScrollView scrollView;
    private ScrollView videoPathScrollView;
    private Handler handler = new Handler();
    private String audioPath = "";// 音乐路径
    private int ordinal = 0;
    private String videoLength;// 当前视频时长
    int tag = 0;
    boolean flagDone = false;
    private int exportMode2 = 0;
    String outputPath;// 视频输出路径
    private Toolbar toolbar;// 主工具栏
    private TextView mTitleView;
    private View mDividerView;// 底部布局 含mTitleView 和 loadingWheel
    private LinearLayout overseasBarTop;
    private LinearLayout overseasBarBottom;
    private LinearLayout chineseBarTop;
    private LinearLayout chineseBarBottom;
    private DisplayMetrics displayMetrics;
    private MediaDatabase mediaDatabase;
    private String editorType = "";
    private int editType = -1;
    private String outputFormat = "";
    private String outputName = "";
    private MediaScannerConnection scannerConnection = null;
    private File tempFile = null;
    private String tempPath = null;
    private WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
    private int glViewWidth;
    private int glViewHeight;
    private boolean canOutput1080 = false;
    private List<AdAppInfo> adAppInfoList = new ArrayList<>();// 广告信息列表
    private List<AdAppInfo> adAppInfoBackup = new ArrayList<>();
    private long mLastClickTime;
    private boolean exporting = false;
    private float exportVideoTotalTime = 0f;
    private int shareChannel = 0;
    private int durationLimit = 0;
    private boolean exportDone = false;
    Messenger messenger = null;
    private boolean mShowShareDialog = false;
    private boolean dialogShowing = false;
    private MessageListener busListener = new MessageListener() {
        @Override
        public void onMessage(BusMessage message) {
            LogUtil.debug("myIMsgListener", "ok");
        }
    };
    private String[] fontNames = new String[] {
            "AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY", "HELVETICA_NEUE_LT_PRO_BD",
             "UN_FINISHED", "FUTURA_MD_BT", "DIDOT", "BIRTH_OF_A_HERO", "AA_HELVETICA"
    };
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
    Tools exportTool;
    private Handler adHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LogUtil.info("ADS", "ShareActivity enableAds:" + enableAds);
                    if (enableAds) {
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
    private BroadcastReceiver adInstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.debug("test", "Shareactity has reached ");
            if (intent.getAction().equals("ad_install_watermark")) {
                AppSettings.setWatermarkRemoved(context);
                handleWatermarkRemoval();
                if (!AppSettings.isExportQualityUnlocked(context)) {
                    MobclickAgent
                            .onEvent(context, "INCENTIVE_AD_AGAIN_REMOVE_WATER_EXPORT_QUALITY_DIALOG");
                }
            }
        }
    };
    Dialog exportDialog = null;
    boolean backgroundExport = false;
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
    Dialog confirmDialog = null;
    boolean pendingShare = false;
    ResolveInfo mSelectedResolveInfo = null;
    int exportStatus = 0;
    /** 整合友盟 */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            MobclickAgent.onEvent(context, "WEIXIN_CIRCLE_SHARE_SUCCESS_IN_SHAREACTIVITY");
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
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            messenger = new Messenger(arg1);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            messenger = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.error("ShareActivity", "ShareActivity.onCreate() is called~  savedInstanceState:" + savedInstanceState);

        super.onCreate(savedInstanceState);
        thumbnailLoader = new ImageLoader(this);
        FxRenderer.exporting = false;
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDividerView = layoutInflater.inflate(media.video.music.slideshow.effect.R.layout.listview_footer, null);
        mTitleView = (TextView) mDividerView.findViewById(media.video.music.slideshow.effect.R.id.listview_foot_more);
        loadingWheel = (ProgressWheel) mDividerView.findViewById(media.video.music.slideshow.effect.R.id.progress_wheel);
        displayMetrics = new DisplayMetrics();
        displayMetrics = getResources().getDisplayMetrics();
        rootView = layoutInflater.inflate(media.video.music.slideshow.effect.R.layout.share_activity, null);// 分享页主容器
        setContentView(rootView);
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra(
                "serializableImgData");

        // 屏幕宽高
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        Intent intent = getIntent();
        glViewWidth = intent.getIntExtra("glViewWidth", screenWidth);
        glViewHeight = intent.getIntExtra("glViewHeight", screenHeight);
        tag = intent.getIntExtra("tag", 1);
        if (tag == 3) {
            int[] xy = computeVideoSize();
            glViewWidth = xy[1];
            glViewHeight = xy[2];
        }
        videoLength = intent.getStringExtra("videoLength");
        exportVideoTotalTime = intent.getFloatExtra("exportVideoTotalTime", 0f);
        // 如果传递过来的项目总时长为0则进行一次计算
        if (exportVideoTotalTime == 0f && mediaDatabase != null) {
            exportVideoTotalTime = mediaDatabase.getClipsTotalDuration() / 1000f;
        }
        shareChannel = intent.getIntExtra("shareChannel", 0);
        canOutput1080 = intent.getBooleanExtra("isClip1080p", false);// 视频片段是否是1080P
        Tools.init();
        this.context = this;
        instance = this;
        FxBgExportService.isExporting = false;
        finishRequested = false;
        packageManager = getPackageManager();
        if (VideoEditorApplication.exportState != 0) {
            finish();
        } else {
            language = DeviceUtil.getLocaleTag(context);
            String exporttype = getIntent().getStringExtra("exporttype");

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
            if (VideoEditorApplication.freshLaunch) {
                mShowShareDialog = false;
                VideoEditorApplication.freshLaunch = false;
            } else {
                mShowShareDialog = true;
            }
            initViews();
            loadIntentData();

            MessageBus.getInstance().addListener(Integer.valueOf(10), busListener);
            if (!VideoEditorApplication.languageCode.equals("zh-CN")) {
                MobclickAgent.onEvent(context, "INTO_SHAREPAGE");
            }
            VideoEditorApplication.resetSession();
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
        clearTrimActivities();
        super.finish();
        instance = null;
    }

    // 关闭剪切相关的页面
    public void clearTrimActivities() {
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
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ad_install_watermark");
        registerReceiver(adInstallReceiver, intentFilter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.error("ShareActivity",
                "ShareActivity.onNewIntent() is called~  intent:" + intent);
        super.onNewIntent(intent);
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
                            + " MyView.beginOutPut:" + MyView.beginOutPut);
            if (exporting && (!MyView.beginOutPut)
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
                ExportState.current = null;
                LogUtil.info("ShareActivity", "ShareActivity.onResume() --- 4-2");
            } else {
                if (backgroundExport) {
                    backgroundExport = false;
                }
                LogUtil.info("ShareActivity", "ShareActivity.onResume() --- 5");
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
        sendMessageToService2(0);
    }

    @Override
    protected void onDestroy() {
        LogUtil.info("ShareActivity", "ShareActivity.onDestroy() is called~");

        if (exportTool != null) {
            exportTool.stopExport();
            exportTool.releasePreview();
            exportTool.releaseResources();
            if (exportTool.progressDialog != null
                    && exportTool.progressDialog.isShowing()) {
                exportTool.progressDialog.dismiss();
            }
        }
        try {
            unregisterReceiver(adInstallReceiver);
        } catch (Exception ep) {
            ep.printStackTrace();
        }
        super.onDestroy();
        MessageBus.getInstance().removeListener(10, busListener);
        FxBgExportService.exportCallback = null;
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
            VideoEditorApplication.getInstance().getDraftManager()
                    .deleteDraftBoxAfterExport();
            showFiveStarDialog();
        }
    }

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
}
