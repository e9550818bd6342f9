package media.video.music.slideshow.effect.activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.io.Serializable;

import hl.productor.fxlib.FxConfig;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.AdsInitUtil;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.materialdownload.DownloadListener2;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.model.BackgroundColor;
import media.video.music.slideshow.effect.ExportState;
import media.video.music.slideshow.effect.tool.MSeekbarNew;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.PermissionUtils;
import media.video.music.slideshow.effect.util.SystemRuntimeInfo;
import media.video.music.slideshow.effect.util.AdStateUtil;
import org.dradelor.videoeditor.database.FxTitleEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.draft.DraftBoxEntity;

/**
 * 视频编辑
 */
public class EditorActivity extends BaseActivity implements
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        DownloadListener2 {

    public static int[] labelResIds = new int[]{R.string.music_preload_loacal,
            R.string.effectnone};

    public static Context appContext;
    public static Intent pendingIntent = null;
    public static EditorActivity instance;
    private boolean clipDeleted;

    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;

    private MSeekbarNew progressSeekBar;
    private Button watermarkButton;
    private View menuView;


    private Handler uiHandler;
    private int contestId;
    private int applyThemeId;
    private String projectName;
    private int ordinal;
    private String loadType;
    private boolean fromEditorChoose;

    public static int videoWidth = 0;
    public static int videoHeight = 0;

    private PowerManager.WakeLock wakeLock;

    private boolean initialized;


    private String lastState;

    float touchOffset;
    SeekBar seekBar;


    /**
     * Bus message types 6 through 9 all refresh the theme panel, and other types are ignored.
     */
    private class EditorEventListener implements MessageListener {
        @Override
        public void onMessage(BusMessage message) {
            switch (message.getType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    refreshThemePanel();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VideoEditorApplication.getInstance().handler = null;

        // Without storage permission, the intent is parked in pendingIntent and the splash screen
        // takes over. Returning here leaves instance and initialized untouched.
        if (!PermissionUtils.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            pendingIntent = getIntent();
            startActivity(new Intent(EditorActivity.this, SplashActivity.class));
            finish();
            return;
        }

        LogUtil.info("TimeTag", "EditorActivity.onCreate begin");
        instance = this;
        VideoEditorApplication.getInstance().prepareEditor();
        VideoEditorApplication.getInstance().initialize();
        VideoEditorApplication.getInstance();
        VideoEditorApplication.loadSettings();
        SystemRuntimeInfo.logMemory("EditorActivity onCreate before:");

        initialized = true;

        uiHandler = new Handler();

        FxTitleEntity.getFxTitleEntityInstance().resetState();

        VideoEditorApplication.getInstance().getDraftBoxHandler().reset();
        boolean draftLoaded = false;
        // A draft entity wins over serializableImgData, because the extra at 154 is read only
        // while mediaDatabase is still null.
        if (getIntent() != null) {
            Serializable seri = getIntent().getSerializableExtra("draftboxentity");
            if (seri != null) {
                DraftBoxEntity draftboxentity = (DraftBoxEntity) seri;
                if (draftboxentity != null) {
                    VideoEditorApplication.getInstance().getDraftBoxHandler().setDraftBoxEntity(draftboxentity);
                    mediaDatabase = draftboxentity.getMediaDatabase();
                    draftLoaded = true;
                }
            }
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "videoshow");
        }
        Tools.init();
        appContext = EditorActivity.this;
        String one_Clip = getIntent().getStringExtra("isone_clip");
        LogUtil.info("cxs", "one_clip=" + one_Clip);
        // lastState stays null unless isone_clip is non-empty.
        if (!TextUtils.isEmpty(one_Clip)) {
            lastState = one_Clip;
        }
        contestId = getIntent().getIntExtra("contest_id", 0);
        applyThemeId = getIntent().getIntExtra("apply_new_theme_id", 0);
        projectName = getIntent().getStringExtra("name");
        ordinal = getIntent().getIntExtra("ordinal", 0);
        if (mediaDatabase == null) {
            mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra(
                    "serializableImgData");
        }
        // A non-empty load_type stored in the project overrides the load_type intent extra.
        if (mediaDatabase != null && !TextUtils.isEmpty(mediaDatabase.load_type)) {
            loadType = mediaDatabase.load_type;
        } else {
            loadType = getIntent().getStringExtra("load_type");
        }
        fromEditorChoose = getIntent().getBooleanExtra("is_from_editor_choose", false);
        clipDeleted = getIntent().getBooleanExtra("isClipDel", false);

        // handleIntent returning false ends onCreate before any layout is set.
        if (mediaDatabase == null) {
            if (!handleIntent()) {
                return;
            }
            // The static flag is set before initAllAds, so ads are started at most once per
            // process.
            if (!AdsInitUtil.is_ads_init) {
                AdsInitUtil.is_ads_init = true;
                AdsInitUtil.initAllAds(appContext, uiHandler);
            }
        }

        // The layout is chosen by the product of width and height, so 480x800 and 800x480 both
        // match 384000.
        if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight == 480 * 800) {
            setContentView(R.layout.editor_activity_new_800x480);
        } else if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight == 320 * 480) {
            setContentView(R.layout.editor_activity_new_480x320);
        } else {
            setContentView(R.layout.editor_activity_new);
        }

        // The background mode is kept in FxConfig.retryCount. A project with no database starts in
        // mode 2 with opaque black 0xFF000000. A stored background_color of 0 is treated as unset
        // and becomes mode 2.
        if (null == mediaDatabase) {
            FxConfig.retryCount = 2;
            FxConfig.selectedTrackId = 0XFF000000;
        } else {
            // When coming from the editor chooser, the project takes the current global mode
            // rather than the other way round.
            if (fromEditorChoose) {
                mediaDatabase.background_color = FxConfig.retryCount;
            } else {
                if (mediaDatabase.background_color == 0) {
                    mediaDatabase.background_color = 2;
                    FxConfig.retryCount = 2;
                } else {
                    FxConfig.retryCount = mediaDatabase.background_color;
                }
            }

            // Mode 1 uses color -1, and modes 2 and 3 use opaque black, with isVisible set only
            // for mode 3. From mode 4 up, the mode maps to getBackgroundColors() at index mode -
            // 4, so mode 5 reads entry 1.
            if (FxConfig.retryCount == 1) {
                FxConfig.selectedTrackId = -1;
                FxConfig.isVisible = false;
            } else if (FxConfig.retryCount == 2) {
                FxConfig.selectedTrackId = 0XFF000000;
                FxConfig.isVisible = false;
            } else if (FxConfig.retryCount == 3) {
                FxConfig.selectedTrackId = 0XFF000000;
                FxConfig.isVisible = true;
            } else {
                FxConfig.selectedTrackId = getResources().getColor(
                        ((BackgroundColor) VideoEditorApplication.getInstance().getBackgroundColors()
                                .get(FxConfig.retryCount - 4)).index);
                FxConfig.isVisible = false;
            }
        }

        if (applyThemeId > 0) {
            applyThemeMusic(applyThemeId);
        }

        initEditor();

        showSelectClipsPopup();

        // Makes sure the working directory exists. The mkdirs result is not checked.
        String workPath = StoragePaths.getDirectory(3);
        File workPathFile = new File(workPath);
        if (!workPathFile.exists()) {
            workPathFile.mkdirs();
        }
        // The seek bar gets the clip list before the first clip is made current.
        if (mediaDatabase != null) {
            progressSeekBar.setList(mediaDatabase);
            mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }
        // These statics are shared across instances, so they are reset on every create.
        videoWidth = 0;
        videoHeight = 0;

        SystemRuntimeInfo.logMemory("EditorActivity onCreate after:");

        // Panel 0 is shown last and is the only one made visible.
        showPanel(2, false);
        showPanel(1, false);
        showPanel(3, false);
        showPanel(0, true);
        // When ads are allowed, renderPasses 0 sets isLoading and keeps the watermark button. Any
        // other value hides the button, and only 1 also sets isPaused.
        if (AdStateUtil.isAdAllowed(appContext)) {
            if (FxConfig.renderPasses == 0) {
                FxConfig.isLoading = true;
            } else if (FxConfig.renderPasses == 1) {
                FxConfig.isPaused = true;
                watermarkButton.setVisibility(View.GONE);
            } else {
                watermarkButton.setVisibility(View.GONE);
            }
        } else {
            FxConfig.isPaused = false;
            FxConfig.isLoading = false;
            watermarkButton.setVisibility(View.GONE);
        }
        ExportState.reset();
        // Projects opened from a draft are not saved again on entry.
        if (!draftLoaded) {
            if (mediaDatabase != null) {
                saveDatabaseAsync();
            }
        }
        LogUtil.info("TimeTag", "EditorActivity.onCreate end");
        menuView = findViewById(media.video.music.slideshow.effect.R.id.menuView);
    }

}
