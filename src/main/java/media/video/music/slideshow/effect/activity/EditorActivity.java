package media.video.music.slideshow.effect.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import com.umeng.socialize.UMShareListener;
import hl.productor.engine.VideoPlayer;
import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.adapter.BgSelectAdapter;
import media.video.music.slideshow.effect.adapter.EditAdvanceAdapter;
import media.video.music.slideshow.effect.adapter.ThemeFilterAdapter;
import media.video.music.slideshow.effect.materialdownload.MaterialDownloadListener;
import media.video.music.slideshow.effect.model.FxEntity;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.service.FxSoundService;
import media.video.music.slideshow.effect.service.VoiceClipService;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.MSeekbarNew;
import media.video.music.slideshow.effect.view.HorizontalListView;
import media.video.music.slideshow.effect.view.guide.EffectPanel;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import android.app.Activity;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.ExportState;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.bean.ExportNotifyBean;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.fx.BadgeNotifier;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.materialdownload.ServiceUtils;
import media.video.music.slideshow.effect.model.MediaClip2;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.ExportCrashUtil;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.view.VerticalProgressBar;
import org.stagex.danmaku.helper.SystemUtility;
import com.xvideostudio.videoeditor.activity.Tools;
import java.io.File;
import java.io.Serializable;
import media.video.music.slideshow.effect.ads.AdsInitUtil;
import media.video.music.slideshow.effect.model.BackgroundColor;
import media.video.music.slideshow.effect.util.PermissionUtils;
import media.video.music.slideshow.effect.util.SystemRuntimeInfo;
import media.video.music.slideshow.effect.util.AdStateUtil;
import org.dradelor.videoeditor.database.FxTitleEntity;
import org.dradelor.videoeditor.draft.DraftBoxEntity;
import android.net.Uri;
import com.umeng.message.PushAgent;
import media.video.music.slideshow.effect.model.ThirdPartGalleryLauncher;
import media.video.music.slideshow.effect.model.ThirdPartCompressLauncher;
import android.media.MediaPlayer;
import android.widget.AdapterView;
import media.video.music.slideshow.effect.model.EffectItem;
import media.video.music.slideshow.effect.model.ThemeEntity;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.util.StatisticsUtil;
import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.SoundEntity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;
import java.util.List;
import media.video.music.slideshow.effect.tool.TipPopup;
import media.video.music.slideshow.effect.util.DialogUtils;
import android.view.Menu;
import android.view.MenuItem;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.playback.MessageBus;
import media.video.music.slideshow.effect.tool.FullWidthDialog;
import org.json.JSONArray;
import android.graphics.Color;
import android.os.Build;
import media.video.music.slideshow.effect.fx.FxVolumeManager;
import media.video.music.slideshow.effect.model.FilterEffect;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;
import android.content.IntentFilter;
import android.content.DialogInterface;
import android.view.KeyEvent;
import media.video.music.slideshow.effect.ads.BaiDuNativeAdShareDialog;
import media.video.music.slideshow.effect.bean.MediaClipBean;
import media.video.music.slideshow.effect.tool.DensityUtil;
import android.graphics.drawable.ColorDrawable;
import media.video.music.slideshow.effect.util.MathUtil;
import org.stagex.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.FxTransEntityNew;
import android.widget.EditText;
import java.util.Iterator;
import media.video.music.slideshow.effect.model.TextConfig;
import media.video.music.slideshow.effect.tool.ThemeGuidePopup;
import media.video.music.slideshow.effect.common.BitmapUtils;

/**
 * Serves as its own touch, seek-bar and download listener, so callbacks of all three kinds arrive
 * on this one instance.
 *
 * 视频编辑
 *
 * Editor screen holding the preview player and the toolbox. Each tool hands the serialized
 * MediaDatabase to its own screen through startActivityForResult.
 *
 * Editor screen: preview player, a four-tab toolbox (theme, preset time, preset music, edit), a
 * seek bar and overlay buttons. Almost every handler returns early while player is null.
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
		MaterialDownloadListener {

	// Refreshes the editor when a message of type 6 to 9 arrives
	private class EditorMessageListener implements MessageListener {
		@Override
		public void onMessage(BusMessage message) {
			// Any type outside 6 to 9 is dropped by the default branch, so a new message type
			// needs its own case here to reach the editor.
			switch (message.getType()) {
				case 6:
				case 7:
				case 8:
				case 9:
					// The listener is an inner class, so it reaches the enclosing activity through
					// EditorActivity.this and keeps that activity referenced for as long as the
					// listener itself is reachable.
					EditorActivity.this.refreshThemePanel();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Static fields are shared by every instance of this activity and outlive any one of them, so
	 * whichever instance writes last overwrites the value the others see.
	 */
	public static int glViewWidth;
	public static int glViewHeight;
	/**
	 * These statics are shared by every instance; appContext is used to build the tool intents and
	 * the add-clip dialog.
	 */
	public static Context appContext;
	public static EditorActivity instance;
	/**
	 * Filled lazily by getTransparencyBitmap and shared by all instances.
	 */
	public static Bitmap cachedBitmap = null;
	/**
	 * Parallel to labelResIds, two entries each; index i of both arrays describes the same item.
	 */
	public static int[] iconResIds = new int[] { R.drawable.icon_music_local, R.drawable.icon_effect_none };
	public static int[] labelResIds = new int[] { R.string.music_preload_loacal, R.string.effectnone };
	/**
	 * Two entries, matching the length of iconResIds and labelResIds.
	 */
	public static String[] emptyNames = new String[] { "", "" };
	/**
	 * Ten entries, so valid indexes run from 0 to 9; index 0 holds the no-transition name.
	 */
	public static String[] transitionNames = { "OUTPUT_TRANS_NONE", "OUTPUT_TRANS_CLOCK", "OUTPUT_TRANS_IRIS_INOUT",
			"OUTPUT_TRANS_DISSOLUTION", "OUTPUT_TRANS_SHUTTERS", "OUTPUT_TRANS_DISSOLVE", "OUTPUT_TRANS_REDUCE",
			"OUTPUT_TRANS_RIGHT", "OUTPUT_TRANS_WHITE", "OUTPUT_TRANS_BLACK" };
	/**
	 * Parallel to toolbarTextIds: both hold eleven entries, and entry i of one pairs with entry i
	 * of the other, so a tool is added or removed at the same position in both.
	 */
	public static int[] toolbarIconIds = new int[] { R.drawable.ic_proeditor_clipedit, R.drawable.ic_proeditor_subtitle,
			R.drawable.ic_proeditor_effects, R.drawable.ic_proeditor_gif, R.drawable.ic_proeditor_multimusic,
			R.drawable.ic_proeditor_sticker, R.drawable.ic_proeditor_transition, R.drawable.ic_proeditor_fliter,
			R.drawable.ic_proeditor_sound, R.drawable.ic_proeditor_draw, R.drawable.ic_proeditor_addclip };
	/**
	 * Must keep the same length and order as toolbarIconIds.
	 */
	public static int[] toolbarTextIds = new int[] { R.string.toolbox_clip_edit, R.string.toolbox_text, R.string.editor_fx,
			R.string.editor_gif, R.string.toolbox_multi_music, R.string.editor_sticker, R.string.editor_title_trans, R.string.toolbox_fx,
			R.string.toolbox_sound, R.string.editor_draw, R.string.editor_addclip };
	/**
	 * Null until assigned, so readers must handle the null case.
	 */
	public static Intent pendingIntent = null;
	/**
	 * Shared static preview size, overwritten on each changeGlViewSize call.
	 */
	public static int videoWidth = 0;
	public static int videoHeight = 0;
	/**
	 * Starts true and, being static, keeps whatever value the last instance gave it.
	 */
	public static boolean autoPlay = true;
	private int soundIndex;
	private RelativeLayout topBar;
	private RadioGroup rgGroup;
	private ImageView tbIndicator;
	private RelativeLayout durationContainer;
	private LinearLayout moveLayout;
	private RelativeLayout controlLayout;
	private SeekBar bottomDurationSeekBar;
	private RelativeLayout controlbarLayout;
	private LinearLayout addMusicLayout;

	/**
	 * 底部Layout 播放进度条的进度，加载的音乐名称， 及添加音乐
	 */
	private LinearLayout soundInfoLayout;
	private RelativeLayout soundInfoContainer;
	private TextView musicNameView;
	private TextView musicDuration;
	private HorizontalListView clipList;
	private EditAdvanceAdapter effectAdapter;
	private HorizontalListView musicList;
	private ThemeFilterAdapter musicAdapter;
	private String loadType;
	private boolean isPaused;
	private RelativeLayout controlParent;
	private MSeekbarNew rightSectionSeekBar;
	private TextView curTimeTextView;
	private TextView totalTimeTextView;
	private Button playButton;// 底层大播放按钮
	private Button addMusicButton;
	private Button deleteButton;
	private Button addClipButton;
	private boolean exported;
	private boolean isBusy;
	private Handler handler;
	private boolean needReset;
	private HorizontalListView advanceList;
	private EditAdvanceAdapter advanceAdapter;
	private Button watermarkButton;
	private boolean isBarScroll;
	private boolean hasBeenScroll;
	private HorizontalListView themeList;
    private ThemeFilterAdapter themeAdapter;
	private RelativeLayout.LayoutParams markerLayoutParams;
	private RelativeLayout playerContainer;
	private LinearLayout musicSettingLayout;
	private TextView selectDuration;
	private Toolbar toolbar;
	private EffectPanel effectPanel;
	private View menuView;
	private EditorMessageListener messageListener;
	private PopupWindow popupWindow;
	private LinearLayout textSettingLayout;
	private TextView tvStart;
	private TextView tvEnd;
	private SeekBar textSeekBar;
	private LoadingDialog loadingDialog;
	private int contestId;
	private RadioButton tvEdit;
	private RadioButton tvAddmusic;
	private RadioButton tvTwirl;
	private RadioButton tvSound;
	private boolean exportFinished;
	private long lastClickTime;
	private boolean isExportDialogShown;
	private int beginMarkerPos;
	private int endMarkerPos;
	private int exportQuality;
	private int exportIndex;

    /**
     * Set from the display metrics in initEditor. The preview area's height reuses screenWidth, so
     * the preview is square.
     */
    public static int screenWidth;
    public static int screenHeight;
	/**
	 * Blank final: set once during construction and never reassigned afterwards.
	 */
	private final String logTag;
	private AudioClipService mAudioClipService;
	private VoiceClipService mVoiceClipService;
	private FxSoundService mFxSoundService;
	private int toolIndex;
	private VideoPlayer videoPlayer;
	private int playState;
	public boolean isPlaying;
	private boolean needAutoPlay;
	private float playPosition;
	private int musicIndex;
	private String[] advanceClickEvents;
	private String[] musicClickEvents;
	private EditorEngine mEditorEngine;
	private boolean isFirst;
	private MediaDatabase project;
	private MediaClip currentClip;
	private int clipIndex;
	private int clipCount;
	private String projectPath;
	private PowerManager.WakeLock wakeLock;
	private float startTime;
	private float endTime;
	private float totalDuration;
	private int seekPosition;
	private boolean autoPlayEnabled;
	private boolean isMuted;
	private boolean isLooping;
	private String sourceName;
	private int fromType;
	private boolean hasMusic;
	private boolean hasSound;
	private FxEntity fxEntity;
	private int selectedTransition;
	Dialog exportDialog;
	private boolean isSeeking;
	private int seekProgress;
	private boolean isMenuShown;
	private boolean isPreviewing;
	private boolean isEditing;
	private boolean isClipChanged;
	private int previewWidth;
	private int previewHeight;
	private UMShareListener shareListener;
	private float downX;
	private float downY;
	float touchX;
	float touchY;
	int touchIndex;
	float touchScale;
	private boolean isTouching;
	private int touchMode;


    private Handler uiHandler;
	boolean isRendering;
	private boolean isServiceBound;
	private boolean isVoiceBound;
	private boolean isFxSoundBound;
	private int renderTime;
	private float volumeScale;
	private ServiceConnection audioConnection;
	private ServiceConnection voiceConnection;
	private ServiceConnection fxSoundConnection;
	/**
	 * These three are blank finals, like logTag, so each must be assigned exactly
	 * once in every constructor or the class does not compile.
	 */
	private final int stateNone;
	private final int stateFirst;
	private final int stateSecond;
	private BroadcastReceiver adInstallReceiver;
	int exportState;
	int exportWidth;
	int exportHeight;
	int exportDuration;
    SeekBar exportProgress;
	int exportCount;
	private boolean isExporting;
	private boolean isCancelled;
	Dialog volumeDialog;
	SeekBar volumeSeekBar;
	TextView volumeText;
	boolean volumeChanged;
	boolean soundChanged;
	private Handler exportHandler;
	boolean isVoiceMode;
	boolean isFxMode;
	private View.OnClickListener toolClickListener;
	private long playStartTime;
	private long playEndTime;
	private View.OnTouchListener seekTouchListener;
	private BgSelectAdapter effectListener;
	private Dialog ratioDialog;
	private RadioGroup ratioGroup;
	private int ratioIndex;
	private int selectedRatio;
    public static int[] musicIconIds = {R.drawable.icon_music_local,
            R.drawable.icon_effect_none};
    public static int[] musicNameIds = {R.string.music_preload_loacal,
            R.string.effectnone};
    public static Intent resultIntent = null;
    private int currentPositionMs;
    private RelativeLayout controlsLayout;
    private MSeekbarNew progressSeekBar;
    private TextView curTimeText;
    private TextView totalTimeText;
    private boolean pendingPlayResume;
    private boolean seeking;
    private boolean hasVideoClip;

    /**
     * Sent to every sub-screen as glWidthEditor and glHeightEditor.
     */
    int glWidth;
    int glHeight;
    private AudioClipService audioClipService;
    private VoiceClipService voiceClipService;
    private FxSoundService fxSoundService;
    private int tabIndex;
    private VideoPlayer player;
    private int musicSetValue;
    public boolean soundMuteUpdating;
    private boolean firstLoad;
    private float markerPxPerStep;
    private int selectedMaterialIndex;
    private EditorEngine previewController;
    private boolean previewReady;

    // 数据库相关变量
    private MediaDatabase mediaDatabase;
    private String lastState;
    private float curTimeSec;
    private float lastSeekTime;
    private float durationSeconds;
    private int curClipIndex;
    private boolean needSeekVideo;
    private boolean initialized;
    private boolean fromEditorChoose;
    private String projectName;
    private int ordinal;
    private boolean dialogShowable;
    private boolean fullscreenMode;
    private BadgeNotifier effectItem;
    private int clipPosition;
    Dialog dialog;
    private boolean isHandlingBadgeUnused;
    private int currentPanel;
    private boolean adShown;
    private boolean clipDeleted;
    private boolean clipAdded;
    private int dragStartX;
    private int clickCount;
    private float clipStartMarker;
    private float clipEndMarker;
    float touchStartX;
    float editorTime2;
    float resumePlayTime;
    private boolean dragging;
    private int dragOffset;
    final Handler messageHandler;
    boolean editorReady;
    private boolean pendingAdd;
    private boolean playRequested;
    private boolean pendingDelete;
    private int menuIndex;
    private float volumeLevel;
    private ServiceConnection fxConnection;
    int exportFrames;
    int exportTotal;

    int lastViewHeight;// 上一次预览大小
    int exportPercent;
    int currentClipType;
    private boolean layoutMeasured;
    private boolean pendingSeek;
    TextView exportProgressText;
    boolean hasU3dEffect;
    boolean effectApplied;
    private View.OnClickListener clickListener;
    private long touchDownTime;
    private long touchUpTime;
    private View.OnTouchListener itemTouchListener;
    private Dialog exitDialog;
    private RadioGroup rotateGroup;
    private int batchClipCount;
    private int appendedClipDuration;
    private int applyThemeId;

    float touchOffset;
    SeekBar seekBar;

    public static int currentTab;
    public static int currentMode;

    private int editorMode;
    private Button applyButton;
    private TextView textStartLabel;
    private TextView musicVolumeText;

    int selectedIndex;
    float touchDownX;
    float touchDownY;
    private boolean forceRebuild;
    int lastProgress;
    int lastStartTime;
    int lastEndTime;
    boolean autoPlayPending;

    private int lastRequestCode;
    float editorRenderTime;

    private int savedIndex;
    private RadioGroup modeGroup;
    private ImageView navIndicator;
    private RelativeLayout floatContainer;
    private LinearLayout toolboxContainer;
    private ThemeFilterAdapter clipAdapter;
    private Button muteButton;
    private Button cornerButton;
    private RadioButton firstTabButton;
    private RadioButton presetTimeRadio;
    private RadioButton presetMusicRadio;
    private RadioButton editRadio;
    /**
     * Start X of the next indicator slide. It is updated to the target tab's left edge after each
     * slide starts.
     */
    private int lastIndicatorX;
    /**
     * Tag of the last toolbox tab: 0 theme, 1 preset time, 2 preset music, 3 edit, and -1 after a
     * preset-time tap was reverted for videos.
     */
    private int chooserMode;
    private boolean needRestartAfterCompressxx;
    int startPosition;
    int endPosition;
    boolean firstPlay;
    boolean loadCompleted;
    public static Intent lastIntent = null;
    private int pendingPanel;
    private TextView musicNameText;
    private TextView musicDurationText;
    private EditorEventListener eventListener;
    private boolean resumeAfterPause;

    public static int editorState;
    public static int editorType;
    public static int[] musicSourceTitles = {media.video.music.slideshow.effect.R.string.music_preload_loacal,
            media.video.music.slideshow.effect.R.string.effectnone};
    public static boolean firstEnter = true;

    int currentPosition;
    float currentProgress;

	private int spareInt;
	private boolean destroyRequested;
	
	private boolean fromChooser;
	private boolean pendingResumePlay;
    private boolean draftTipShown;

    private int layoutRetries;
    int pendingVideoIndex;

	/**
	 * Per-clip length in tenths of a second. 101 marks the seek bar maximum.
	 */
	private int batchDurationPercent;

	private int batchType;

	/**
	 * Per-clip length in milliseconds that the batch setting applies to each non-video clip.
	 */
	private int batchClipDuration;

	private int totalTransDuration;

	float playTime;
    float touchStartY;

	int touchDelta;

	boolean pendingRefresh;
    private RelativeLayout musicEditorLayout;
    private TextView selectDurationText;
    int currentIndex;
    boolean effectChanged;

    public EditorActivity() {
        this.logTag = "EditorActivity";
        this.audioClipService = null;
        this.voiceClipService = null;
        this.fxSoundService = null;
        this.tabIndex = 0;
        this.player = null;
        this.musicSetValue = 0;
        this.soundMuteUpdating = false;
        this.firstLoad = true;
        this.markerPxPerStep = 0.0f;
        this.selectedMaterialIndex = -1;
        this.musicClickEvents = new String[] {
                "CLICK_EDITOR_SCREEN_MUSIC_LOCAL",
                "CLICK_EDITOR_SCREEN_MUSIC_NONE",
                "CLICK_EDITOR_SCREEN_MUSIC_HOLIDAY",
                "CLICK_EDITOR_SCREEN_MUSIC_SMILE",
                "CLICK_EDITOR_SCREEN_MUSIC_HAPPY",
                "CLICK_EDITOR_SCREEN_MUSIC_REMEMBER",
                "CLICK_EDITOR_SCREEN_MUSIC_PARTY",
                "CLICK_EDITOR_SCREEN_MUSIC_LOVE"
        };
        this.advanceClickEvents = new String[] {
                "CLICK_ADVACNE_EDIT",
                "CLICK_ADVACNE_TEXT",
                "CLICK_ADVACNE_FX_SOUND",
                "CLICK_ADVACNE_GIF",
                "CLICK_ADVACNE_MUSIC",
                "CLICK_ADVACNE_STICKER",
                "CLICK_ADVACNE_TRANS",
                "CLICK_ADVACNE_FX_FILTER",
                "CLICK_ADVACNE_VOICE",
                "CLICK_ADVACNE_DRAW",
                "CLICK_ADVACNE_ADDCLIP"
        };
        this.previewController = null;
        this.previewReady = false;
        this.mediaDatabase = null;
        this.currentClip = null;
        this.exportQuality = 0;
        this.exportIndex = 0;
        this.lastState = "false";
        this.wakeLock = null;
        this.curTimeSec = 0.0f;
        this.lastSeekTime = 0.0f;
        this.durationSeconds = 0.0f;
        // -1 means no clip tracked yet. Several messages resolve it from the player's time before
        // indexing.
        this.curClipIndex = -1;
        this.needSeekVideo = false;
        this.initialized = false;
        this.fromEditorChoose = false;
        this.projectName = "";
        this.ordinal = 0;
        this.dialogShowable = false;
        this.fullscreenMode = false;
        this.effectItem = null;
        this.clipPosition = 0;
        this.dialog = null;
        this.isHandlingBadgeUnused = false;
        this.currentPanel = -1;
        this.adShown = false;
        this.clipDeleted = false;
        this.clipAdded = false;
        this.autoPlayEnabled = true;
        this.dragStartX = 0;
        this.clickCount = 0;

        // A successful share marks the watermark as removed, clears the paused and loading flags
        // and refreshes the watermark. An error only logs and shows a toast. Cancel does nothing.
        this.shareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                MobclickAgent.onEvent(EditorActivity.appContext,
                        "WEIXIN_CIRCLE_SHARE_SUCCESS_IN_EDITORACTIVITY");
                AppSettings.setWatermarkRemoved(EditorActivity.appContext);
                FxConfig.isPaused = false;
                FxConfig.isLoading = false;
                updateWatermarkState();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                MobclickAgent.onEvent(EditorActivity.appContext,
                        "WEIXIN_CIRCLE_SHARE_FAIL_IN_EDITORACTIVITY");
                TimedToast.show("分享失败", 0);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
            }
        };
        this.clipStartMarker = 0.0f;
        this.clipEndMarker = 0.0f;
        this.touchStartX = 0.0f;
        this.editorTime2 = 0.0f;
        this.exportState = 0;
        this.resumePlayTime = 0.0f;
        this.dragging = false;
        this.dragOffset = 0;
        // Main-thread state machine for preview, seeking, reloading and export, keyed by
        // message.what. Every message is dropped while either the player or the preview controller
        // is null, so nothing here runs before both exist or after the player is released.
        this.messageHandler = new Handler() {
            final int delayMs = 50;

            @Override
            public void handleMessage(Message message) {
                if (player == null || previewController == null) {
                    return;
                }
                switch (message.what) {
                    case 0:
                        // While the user is dragging, the end-of-playback reset is ignored so it
                        // does not fight the drag position.
                        if (seeking) {
                            return;
                        }
                        startPlayback();
                        curTimeSec = 0.0f;
                        curClipIndex = -1;
                        selectClip(0, true);
                        progressSeekBar.setProgress(0.0f);
                        if (audioClipService != null) {
                            audioClipService.seekAndPlay(0, false);
                        }
                        if (voiceClipService != null) {
                            voiceClipService.seekAndPlay(0, false);
                        }
                        if (fxSoundService != null) {
                            fxSoundService.seekAndPlay(0, false);
                        }
                        // pendingDelete is consumed once. It rewinds the player to 0 and seeks the
                        // current clip to its trim start instead of pausing.
                        if (pendingDelete) {
                            pendingDelete = false;
                            player.setPlayTime(0.0f);
                            player.seekTo(currentClip.getTrimStartTime());
                            return;
                        }
                        player.pausePlayback();
                        return;
                    case 3:
                        if (seeking) {
                            return;
                        }
                        Bundle data = message.getData();
                        curTimeSec = data.getFloat("cur_time");
                        durationSeconds = data.getFloat("total_time");
                        // Sound services are synced to the player's own clock in milliseconds
                        // rather than to the cur_time from the bundle.
                        currentPositionMs = (int) (player.getPlayTime() * 1000.0f);
                        if (audioClipService != null) {
                            audioClipService.seekTo(currentPositionMs);
                            audioClipService.syncWithEngine(previewController, currentPositionMs);
                        }
                        if (voiceClipService != null) {
                            voiceClipService.seekTo(currentPositionMs);
                        }
                        if (fxSoundService != null) {
                            fxSoundService.seekTo(currentPositionMs);
                        }
                        // Within the last 50 ms the label shows the total instead of the current
                        // time, so playback finishes on the full duration. For a 12.000 s project
                        // at 11.970 s the gap is 30 ms, so the total is shown.
                        if ((durationSeconds - curTimeSec) * 1000.0f < 50.0f) {
                            curTimeText.setText(SystemUtility
                                    .getTimeMinSecNoMilliFormt((int) (durationSeconds * 1000.0f)));
                        } else {
                            curTimeText.setText(SystemUtility
                                    .getTimeMinSecNoMilliFormt((int) (curTimeSec * 1000.0f)));
                        }
                        progressSeekBar.setMax(durationSeconds);
                        progressSeekBar.setProgress(curTimeSec);
                        // Refreshing is turned off on every tick. A change of clip index is
                        // handled once, when it happens.
                        int tmp = previewController.clipIndexAt(curTimeSec);
                        previewController.setRefreshEnabled(false);
                        if (curClipIndex != tmp) {
                            LogUtil.info("ClearVideoPath", "EditorActivity.EditorActivityStatesEntity." +
                                    "FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:"
                                    + curClipIndex + "index:" + tmp + "fx_play_cur_time:" + curTimeSec);
                            ArrayList<MediaClip2> clipList = previewController.getTimeline().getClipList();
                            // Both the old and the new index are bounds-checked, because the clip
                            // list can shrink between ticks. The try block covers a list that
                            // changes while being read.
                            if (curClipIndex >= 0 && clipList != null && clipList.size() - 1 >= curClipIndex && tmp >= 0
                                    && clipList.size() - 1 >= tmp) {
                                try {
                                    MediaClip2 clipCur = clipList.get(curClipIndex);
                                    MediaClip2 newClip = clipList.get(tmp);
                                    // Moving from a video clip to an image clip stops the decoder
                                    // and drops its file path, so the last video frame is not
                                    // drawn over the image.
                                    if (null != clipCur && null != newClip && MediaType.Video == clipCur.type && MediaType.Image == newClip.type) {
                                        player.stopVideo();
                                        player.resetVideoFilePath();
                                    }
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }
                            }
                            curClipIndex = tmp;
                        }
                        LogUtil.info("handler", "index:" + tmp);
                        return;
                    case 4:
                        durationSeconds = (Float) message.obj;
                        curTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt(0));
                        totalTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (durationSeconds * 1000.0f)));
                        progressSeekBar.setMax(durationSeconds);
                        return;
                    case 5:
                        Bundle data2 = message.getData();
                        player.setMode(-1);
                        curTimeSec = (Float) message.obj;
                        int duration = (int) (durationSeconds * 1000.0f);
                        int time = (int) (curTimeSec * 1000.0f);
                        // Integer division of the two millisecond values snaps a drag that lands
                        // in roughly the first 2% of the project back to zero. For a 10000 ms
                        // project, 150 ms gives 66 and snaps, while 250 ms gives 40 and keeps the
                        // position. A time of 0 is excluded so the division never divides by zero.
                        if (time != 0 && duration / time >= 50) {
                            curTimeSec = 0.0f;
                        }
                        // Same 50 ms end-snap for the label as in the time-update message,
                        // computed here on the already-truncated millisecond values.
                        if (duration - time < 50) {
                            curTimeText.setText(SystemUtility
                                    .getTimeMinSecNoMilliFormt((int) (durationSeconds * 1000.0f)));
                        } else {
                            curTimeText.setText(SystemUtility
                                    .getTimeMinSecNoMilliFormt((int) (curTimeSec * 1000.0f)));
                        }
                        player.getPlayTime();
                        player.setPlayTime(curTimeSec);
                        applyServiceState(-1);
                        int clipIndex4 = Integer.valueOf(previewController.clipIndexAt(curTimeSec)).intValue();
                        ArrayList<MediaClip2> clipList3 = previewController.getTimeline().getClipList();
                        if (clipList3 != null) {
                            // -1 means no clip has been tracked yet, so the clip is resolved from
                            // the player's own time before it is used as a list index.
                            if (curClipIndex < 0) {
                                curClipIndex = previewController.clipIndexAt(player.getPlayTime());
                            }
                            int size = clipList3.size();
                            // Both indexes must be inside the clip list. When either is out of
                            // range the message ends here and seeking is left as it was, because
                            // seeking is only cleared at the end of this branch.
                            if (!(curClipIndex >= size || clipIndex4 >= size)) {
                                MediaClip2 clipCur = clipList3.get(curClipIndex);
                                MediaClip2 targetClip = clipList3.get(clipIndex4);
                                LogUtil.info("EDITORACTIVITY", "cur_clip_index:" + curClipIndex + ",index:" + clipIndex4 + "clipCur.type=" + clipCur.type.toString());
                                // State 2 freezes the current frame for the length of the drag.
                                // Any other state releases the hold 200 ms later. The player is
                                // re-checked for null inside the delayed task because it can be
                                // released in the meantime.
                                if (data2.getInt("state") == 2) {
                                    player.setFrameHold(true);
                                } else {
                                    messageHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (player != null) {
                                                player.setFrameHold(false);
                                            }
                                        }
                                    }, 200);
                                }
                                // Dragging within the same video clip while no video is playing
                                // only marks a pending seek. The video-prepared message performs
                                // it later, and seeking stays set on this return.
                                if (!MediaPin.videoPlaying && curClipIndex == clipIndex4 && data2.getInt("state") == 2) {
                                    needSeekVideo = true;
                                    return;
                                }
                                // Leaving a video clip for an image clip stops the decoder.
                                // Staying in a video clip seeks the file to the mapped position.
                                if (curClipIndex != clipIndex4 && clipCur.type == MediaType.Video && targetClip.type == MediaType.Image) {
                                    player.stopVideo();
                                    player.resetVideoFilePath();
                                } else if (curClipIndex == clipIndex4 && clipCur.type == MediaType.Video) {
                                    // Maps project time to a position in the source file: time
                                    // since the clip starts on the timeline, plus the trimmed-off
                                    // head. At 7.5 s, for a clip placed at 5.0 s with 1.2 s
                                    // trimmed, this gives 3.7 s, sent as 3700 ms.
                                    float seekTime = curTimeSec - clipCur.gVideoClipStartTime + clipCur.trimStartTime;
                                    LogUtil.info("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + seekTime);
                                    player.seekTo((int) (seekTime * 1000.0f));
                                }
                                // On a clip change the static video is stopped. A video target
                                // resets its file path and marks a pending seek for when it is
                                // prepared; an image target clears the video surface.
                                if (curClipIndex != clipIndex4) {
                                    LogUtil.info("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:" + curClipIndex + " index" + clipIndex4);
                                    MediaPin.stopVideoStatic();
                                    if (targetClip.type == MediaType.Video) {
                                        needSeekVideo = true;
                                        LogUtil.info("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                        player.resetVideoFilePath();
                                    } else {
                                        player.clearVideo();
                                    }
                                    curClipIndex = clipIndex4;
                                    selectClip(clipIndex4, true);
                                }
                                // Resumes rendering once after a drag that interrupted playback.
                                // The sound services are rebound only if more than 0.1 s remains,
                                // so playback that ends at the tail does not restart audio.
                                if (pendingPlayResume) {
                                    pendingPlayResume = false;
                                    player.startRender();
                                    player.resumeRender();
                                    if (curTimeSec < durationSeconds - 0.1f) {
                                        bindAllServices();
                                    }
                                }
                                seeking = false;
                                return;
                            }
                            return;
                        }
                        return;
                    case 6:
                        int what = message.arg1;
                        int clipIndex5 = (Integer) message.obj;
                        ArrayList<MediaClip2> clipList4 = previewController.getTimeline().getClipList();
                        // An empty or missing clip list ignores the click. An index past the end
                        // wraps to the first clip.
                        if (clipList4 == null || clipList4.size() <= 0) {
                            return;
                        }
                        if (clipIndex5 >= clipList4.size()) {
                            clipIndex5 = 0;
                        }
                        LogUtil.info("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:" + curClipIndex + " index:" + clipIndex5 + " auto:" + what);
                        boolean noNeedUpdate = curClipIndex == clipIndex5;
                        curClipIndex = clipIndex5;
                        MediaClip2 selectedClip = clipList4.get(curClipIndex);
                        // arg1 0 is a user click: it switches the player mode, resets the video
                        // path when the clip changes, and jumps play time to the clip's start.
                        // arg1 1 is an automatic reselect after a reload and keeps the current
                        // time.
                        if (what == 0) {
                            player.setMode(1);
                        }
                        if (selectedClip.type == MediaType.Video) {
                            if (what == 0) {
                                needSeekVideo = true;
                                LogUtil.info("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
                                if (!noNeedUpdate) {
                                    player.resetVideoFilePath();
                                }
                            }
                            float trimStart = selectedClip.trimStartTime;
                            if (trimStart == 0) {
                                player.seekTo((int) (selectedClip.gVideoClipStartTime));
                            } else {
                                // Same project-to-file mapping, in seconds, then converted to
                                // milliseconds for seekTo.
                                float new_time_float = curTimeSec - selectedClip.gVideoClipStartTime + trimStart;
                                int seekTime = (int) (1000 * new_time_float);
                                player.seekTo(seekTime);
                            }
                        } else {
                            player.stopVideo();
                            if (what == 0) {
                                player.resetVideoFilePath();
                            }
                            player.clearVideo();
                        }
                        if (what == 0) {
                            player.setPlayTime(previewController.getClipTime(clipIndex5));
                        }
                        curTimeSec = player.getPlayTime();
                        // Automatic reselects pass true to selectClip and user clicks pass false.
                        // This overwrites the earlier same-clip value of noNeedUpdate.
                        if (what == 1) {
                            noNeedUpdate = true;
                        } else {
                            noNeedUpdate = false;
                        }
                        selectClip(clipIndex5, noNeedUpdate);
                        previewController.setUpdating(true);
                        refreshFilterSelection(curClipIndex);
                        return;
                    case 7:
                        Bundle data3 = message.getData();
                        int position = data3.getInt("position");
                        data3.getString("path");
                        previewController.seekToClip(position, true);
                        refreshViewSize();
                        return;
                    case 8:
                        // Reloads are skipped until the layout has been measured and after the
                        // activity has handed off to the share screen.
                        if (!layoutMeasured || exported) {
                            return;
                        }
                        // The watermark sticker is removed before the project is loaded into the
                        // preview controller and the clips are rebuilt.
                        mediaDatabase.deleteWaterMarkSticker("WaterMark");
                        previewController.loadProject(mediaDatabase);
                        previewController.rebuildClips(true, 0);
                        LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", String.format("!isExporting=%s,canAutoPlay=%s,!myView.isPlaying()=%s",
                                Boolean.toString(!isExportDialogShown), Boolean.toString(autoPlay), Boolean.toString(!player.isPlaying()))
                                + "@" + Boolean.toString(!isExportDialogShown && autoPlay && !player.isPlaying()));
                        // Equivalent to: no export dialog, autoPlay set and not playing.
                        // togglePlayback therefore receives false for the playing flag here.
                        if (!(isExportDialogShown || !autoPlay || player.isPlaying())) {
                            togglePlayback(player.isPlaying(), true);
                        }
                        // autoPlay is static and is restored after every reload, so a suppression
                        // such as the insert-old-clip message affects exactly one reload.
                        autoPlay = true;
                        // 200 ms after the rebuild, the clip under the playhead is reselected as
                        // an automatic change (arg1 1), which keeps the current time.
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 6;
                                message.obj = Integer.valueOf(previewController.clipIndexAt(curTimeSec));
                                message.arg1 = 1;
                                messageHandler.sendMessage(message);
                            }
                        }, 200);
                        return;
                    case 9:
                        if (!layoutMeasured || exported) {
                            return;
                        }
                        if (loadingDialog == null) {
                            loadingDialog = LoadingDialog.showProgress(EditorActivity.this);
                        }
                        showLoadingDialog();
                        // Rebuild and save run off the main thread behind the loading dialog.
                        // fullscreenMode is cleared only when that work ends.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                pauseServices();
                                mediaDatabase.deleteWaterMarkSticker("WaterMark");
                                previewController.loadProject(mediaDatabase);
                                previewController.rebuildClipsAndSave(true, 0, true);
                                fullscreenMode = false;
                            }
                        }).start();
                        return;
                    case 10:
                        LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_FILTER_EFFECT");
                        // The filter, transition, hide-record and theme messages all go through
                        // the same full reload in message 8.
                        messageHandler.sendEmptyMessage(8);
                        return;
                    case 11:
                        LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_TRANS_EFFECT");
                        messageHandler.sendEmptyMessage(8);
                        return;
                    case 18:
                        // Suppresses auto-play for the single reload that follows.
                        autoPlay = false;
                        LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_INSERT_OLD_CLIP");
                        messageHandler.sendEmptyMessage(8);
                        return;
                    case 19:
                        LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_HIDE_RECORD_UI");
                        messageHandler.sendEmptyMessage(8);
                        return;
                    case 20:
                        LogUtil.info("showExportDialog", "showExportDialog---22222");
                        exportFinished = false;
                        isExportDialogShown = true;
                        // Export starts by detaching the sound services and stopping playback. The
                        // work continues in a separate message so the pause is handled first.
                        unbindAllServices();
                        if (player.isPlaying()) {
                            togglePlayback(player.isPlaying(), true);
                        }
                        messageHandler.sendEmptyMessage(21);
                        return;
                    case 21:
                        LogUtil.info("showExportDialog", "showExportDialog---11111");
                        // Export type 4 skips the progress dialog. It releases the player and
                        // passes the project and its measurements to ShareActivity, which finishes
                        // this screen.
                        if (ExportState.getExportType() != 4) {
                            showExportDialog();
                        }
                        if (ExportState.getExportType() == 4) {
                            if (player != null) {
                                player.setOverlayVisible(false);
                                player.release();
                                playerContainer.removeView(player.getView());
                                // The render surface is cleared only in autoSave mode and only
                                // while the player view still exists.
                                if (true == FxConfig.autoSave) {
                                    if (null != player.getView()) {
                                        HLRenderThread.clearSurface();
                                    }
                                }
                                player = null;
                            }
                            // Setting exported stops later reload messages 8 and 9 from rebuilding
                            // a released player.
                            exported = true;
                            Intent intent = new Intent(EditorActivity.this, ShareActivity.class);
                            intent.putExtra("serializableImgData", mediaDatabase);
                            intent.putExtra("glViewWidth", glWidth);
                            intent.putExtra("glViewHeight", glHeight);
                            intent.putExtra("exportvideoquality", exportQuality);
                            intent.putExtra("exporttype", "4");
                            intent.putExtra("videoLength", SystemUtility
                                    .getTimeMinSecFormt((int) (durationSeconds * 1000.0f)));
                            intent.putExtra("exportVideoTotalTime", durationSeconds);
                            intent.putExtra("tag", 2);
                            intent.putExtra("contest_id", contestId);
                            intent.putExtra("isClip1080p", hasVideoClip);
                            intent.putExtra("name", projectName);
                            intent.putExtra("ordinal", ordinal);
                            VideoEditorApplication.exportFlag = 0;
                            EditorActivity.this.startActivity(intent);
                            EditorActivity.this.finish();
                        } else if (ExportState.getExportType() == 0) {
                            // Types 0 and 3 pause the preview and run the export on a worker
                            // thread. Progress arrives later as message 22.
                            if (player != null) {
                                player.pause();
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ExportCrashUtil.getInstance().startExportFromProject(player.getProjectData(), 2);
                                    ExportState.startClipExport(VideoEditorApplication.getInstance(), StoragePaths.getExportDir(3), StoragePaths.getTempDir(), 100, projectName);
                                }
                            }).start();
                        } else if (ExportState.getExportType() == 3) {
                            if (player != null) {
                                player.pause();
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ExportCrashUtil.getInstance().startExportFromProject(player.getProjectData(), 1);
                                    player.exportVideo(exportQuality, player.getView().getWidth(), player.getView().getHeight());
                                }
                            }).start();
                        } else if (ExportState.getExportType() == 2) {
                            // Type 2 copies the first clip's file into the export directory
                            // instead of encoding. The copy reports progress to this handler with
                            // what 0.
                            MediaClip clp = mediaDatabase.getClipArray().get(0);
                            if (clp != null) {
                                Handler gifExportHandler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        switch (msg.what) {
                                            case 0:
                                                Bundle b = msg.getData();
                                                exportProgress
                                                        .setProgress((int) (b.getLong("progress") * 100 / b.getLong("total")));
                                                exportProgress.setMax(100);
                                                break;
                                            case 1:
                                                Intent intent = new Intent();
                                                intent.setClass(appContext, ShareActivity.class);
                                                intent.putExtra("path", ExportState.exportPath);
                                                intent.putExtra("exporttype", "2");
                                                intent.putExtra("date", mediaDatabase);
                                                intent.putExtra("isDraft", true);
                                                intent.putExtra("enableads", true);
                                                intent.putExtra("export2share", false);
                                                intent.putExtra("tag", 1);
                                                intent.putExtra("contest_id", contestId);
                                                intent.putExtra("isClip1080p", hasVideoClip);
                                                intent.putExtra("name", projectName);
                                                intent.putExtra("ordinal", ordinal);
                                                VideoEditorApplication.exportFlag = 0;
                                                if (true == FxConfig.autoSave) {
                                                    player.getView().setVisibility(View.INVISIBLE);
                                                }
                                                player.release();
                                                appContext.startActivity(intent);
                                                VideoPlayer.isExportMode = false;
                                                VideoPlayer.isShareMode = false;
                                                FxConfig.exportActive = false;
                                                LogUtil.info("EditorActivity", "Set MyView.outPutMode----2 = " + VideoPlayer.isExportMode);
                                                isExportDialogShown = false;
                                                ExportCrashUtil.getInstance().clearExportState();
                                                if (null != exportDialog) {
                                                    if (exportDialog.isShowing()) {
                                                        exportDialog.dismiss();
                                                    }
                                                }
                                                exportDialog = null;
                                                ((Activity) appContext).finish();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };
                                final String path = clp.path;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ExportCrashUtil.getInstance().startExportFromProject(player.getProjectData(), 3);
                                        ExportState.exportPath = StoragePaths.getExportDir(3)
                                                + StoragePaths.getOutputFileName(
                                                EditorActivity.this, ".mp4", projectName);
                                        // A successful copy sends 1, which opens the share screen
                                        // and ends export mode. Any other result sends 2, which
                                        // this handler does nothing with.
                                        if (FileUtil.copyFile(path, ExportState.exportPath
                                                )) {
                                            gifExportHandler.sendEmptyMessage(1);
                                        } else {
                                            gifExportHandler.sendEmptyMessage(2);
                                        }
                                    }
                                }).start();
                            }
                        }
                        return;
                    case 22:
                        // Progress is applied only while the export dialog is shown. Late updates
                        // after the dialog closes are dropped.
                        if (isExportDialogShown) {
                            Bundle bdExport2 = message.getData();
                            exportState = bdExport2.getInt("state");
                            int v = bdExport2.getInt("progress");

                            // The progress value is stored as a string through ExportCrashUtil
                            // each time it changes.
                            ExportCrashUtil.getInstance().saveExportProgress(v + "");
                            if (exportProgress != null && exportProgressText != null) {
                                exportProgress.setProgress(v);
                                exportProgressText.setText(getResources().getString(R.string.export_output_title) + String.format("   %d/100", v));
                            }
                            // State 1 replaces the percentage text with the muxing tip. State 0
                            // keeps the percentage.
                            if (1 == exportState) {
                                exportProgressText.setText(R.string.export_output_muxer_tip);
                            } else if (exportState == 0) {
                            }
                            // In autoSave mode the same progress is mirrored into a notification.
                            // The notifier is created on first use and reused afterwards.
                            if (true == FxConfig.autoSave) {
                                ExportNotifyBean itemN = new ExportNotifyBean();
                                itemN.title = getResources().getString(R.string.app_name);
                                itemN.progress = v;
                                itemN.speedStr = "";
                                itemN.exportInfo = "";
                                if (1 == exportState) {
                                    exportProgressText.setText(R.string.export_output_muxer_tip);
                                    itemN.tip = getString(R.string.export_output_muxer_tip);
                                } else if (exportState == 0) {
                                    itemN.tip = getString(R.string.export_output_title);
                                }
                                if (null == effectItem) {
                                    effectItem = new BadgeNotifier(EditorActivity.this);
                                }
                                effectItem.update(itemN, false);
                            }
                        }
                        return;
                    case 23:
                        // Export is ended and the output size is restored to the preview size.
                        // exportFinished set to true makes message 24 delete the output and reload
                        // the preview instead of opening the share screen.
                        VideoPlayer.isExportMode = false;
                        VideoPlayer.isShareMode = false;
                        FxConfig.exportActive = false;
                        LogUtil.info("EditorActivity", "Set MyView.outPutMode----4 = " + VideoPlayer.isExportMode);

                        isExportDialogShown = false;
                        curTimeSec = 0.0f;
                        if (null != exportDialog) {
                            if (exportDialog.isShowing()) {
                                exportDialog.dismiss();
                            }
                        }
                        exportDialog = null;

                        if (true == FxConfig.autoSave) {
                            if (effectItem != null) {
                                effectItem.update(null, true);
                            }
                        }
                        FxManager.setScreenSize(videoWidth, videoHeight);
                        exportFinished = true;
                        messageHandler.sendEmptyMessage(24);
                        return;

                    case 24:
                        // Export flags, saved export state and the encoder buffer are cleared on
                        // both outcomes before the branch.
                        VideoPlayer.isExportMode = false;
                        VideoPlayer.isShareMode = false;
                        FxConfig.exportActive = false;
                        LogUtil.info("EditorActivity", "Set MyView.outPutMode----5 = " + VideoPlayer.isExportMode);
                        isExportDialogShown = false;
                        ExportCrashUtil.getInstance().clearExportState();
                        VideoEncoder.ReleaseEncodingBuffer();

                        LogUtil.info("showExportDialog", "showExportDialog---00000");
                        if (null != exportDialog) {
                            if (exportDialog.isShowing()) {
                                LogUtil.info("showExportDialog", "showExportDialog---aaaaa");
                                exportDialog.dismiss();
                            }
                        }
                        exportDialog = null;

                        // Discard path: the output file is deleted, time is reset to 0 and the
                        // project is reloaded for preview.
                        if (exportFinished) {
                            curTimeSec = 0;
                            player.pausePlayback();
                            FileUtil.deleteFile(ExportState.exportPath);
                            exportFinished = false;
                            LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");
                            messageHandler.sendEmptyMessage(8);
                        } else {
                            // Completion path: a 100% notification pointing to ShareActivity is
                            // posted in autoSave mode, the export is registered, and the share
                            // screen is opened with the output path.
                            if (true == FxConfig.autoSave) {

                                if (effectItem != null) {
                                    ExportNotifyBean itemN = new ExportNotifyBean();
                                    itemN.title = getResources().getString(R.string.app_name);
                                    itemN.progress = 100;
                                    itemN.speedStr = "";
                                    itemN.exportInfo = "";
                                    itemN.tip = getResources().getString(R.string.export_output_complete);
                                    itemN.clsName = "activity.ShareActivity";
                                    effectItem.update(itemN, false);
                                }
                            }
                            // Report export speed details for slow exports
                            if (VideoPlayer.playRate > 5.0f && FxConfig.isPremiumUser(appContext)) {
                                final Map<String, String> values = new HashMap<String, String>(16);
                                String appver = DeviceUtil.getVersionName(appContext);
                                values.put("appver", appver);
                                values.put("rate", "1-" + VideoPlayer.playRate);
                                values.put("passtime", "" + VideoPlayer.passTime);
                                values.put("outwh", VideoPlayer.outWidth + "*" + VideoPlayer.outHeight);
                                values.put("phonewh", EditorActivity.screenWidth + "*" + EditorActivity.screenHeight);
                                values.put("os:", "" + DeviceUtil.getSdkInt());
                                values.put("cpuname", DeviceUtil.getCpuName());
                                values.put("cpunum",
                                        "" + DeviceUtil.getCpuCoreCount());
                                values.put("cpufreq", DeviceUtil.getMaxCpuFreqFormatted());
                                values.put("model", DeviceUtil.getDeviceModel());
                                MobclickAgent.onEvent(EditorActivity.appContext, "EXPORT_VIDEO_SPEED_INFO", values.toString());
                            }
                            // The export counts as coming from a clip only when a project name was
                            // set.
                            boolean isfromClip = !TextUtils.isEmpty(projectName);
                            VideoEditorApplication.getInstance()
                                    .saveExportedVideo(ExportState.exportPath,
                                            isfromClip, ordinal);

                            Intent intent = new Intent();

                            intent.setClass(appContext, ShareActivity.class);

                            intent.putExtra("path", ExportState.exportPath);
                            intent.putExtra("exporttype", "3");
                            intent.putExtra("serializableImgData", mediaDatabase);
                            intent.putExtra("tag", 1);
                            intent.putExtra("isDraft", true);
                            intent.putExtra("enableads", true);
                            intent.putExtra("export2share", true);
                            intent.putExtra("contest_id", contestId);
                            intent.putExtra("isClip1080p", hasVideoClip);
                            intent.putExtra("name", projectName);
                            intent.putExtra("ordinal", ordinal);
                            VideoEditorApplication.exportFlag = 0;

                            appContext.startActivity(intent);
                            ((Activity) appContext).finish();
                            // The player is hidden in autoSave mode and released after the share
                            // screen has been started. The export path is cleared last so nothing
                            // above sees null.
                            if (true == FxConfig.autoSave) {
                                player.getView().setVisibility(View.INVISIBLE);
                            }
                            player.release();

                            ExportState.exportPath = null;
                        }
                        return;

                    case 25:
                        previewController.refreshProject(mediaDatabase);
                        return;
                    case 26:
                        if (!seeking) {
                            Bundle preparedData = message.getData();
                            boolean videoReady = preparedData.getBoolean("state");
                            // A prepared event is ignored when no seek is pending, the playhead
                            // has not moved since the last one, and the reported state is false.
                            // This stops repeated prepare events from re-seeking.
                            if (!needSeekVideo && lastSeekTime == curTimeSec && !videoReady) {
                                LogUtil.info("Seek", "prepared: break; fx_play_cur_time:" + curTimeSec);
                                return;
                            }
                            lastSeekTime = curTimeSec;
                            int tmp_cur_clip_index = previewController.clipIndexAt(player.getPlayTime());
                            ArrayList<MediaClip2> clipList = previewController.getTimeline().getClipList();

                            LogUtil.info("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);

                            if (null != clipList && 0 != clipList.size()) {
                                MediaClip2 playingClip = clipList.get(tmp_cur_clip_index);
                                // Image clips need no seek. For video, a seek happens only when
                                // the clip is trimmed or a seek is pending, and the target must be
                                // more than 0.1 s into the file unless a seek is pending.
                                if (playingClip.type != MediaType.Image) {
                                    // Same project-to-file mapping as the drag seek. With the clip
                                    // at 5.0 s, 1.2 s trimmed and the playhead at 7.5 s,
                                    // local_time is 3.7 s.
                                    float local_time = curTimeSec - playingClip.gVideoClipStartTime + playingClip.trimStartTime;
                                    LogUtil.info("Seek", "prepared: fx_play_cur_time:" + curTimeSec
                                            + " playingClip.gVideoClipStartTime:" + playingClip.gVideoClipStartTime + " playingClip.trimStartTime:" + playingClip.trimStartTime);
                                    LogUtil.info("Seek", "prepared: local_time:" + local_time + " needSeekVideo:" + needSeekVideo);
                                    if (playingClip.trimStartTime > 0 || needSeekVideo) {
                                        if (local_time > 0.1 || needSeekVideo) {
                                            // The seek and the render resume are posted with zero
                                            // delay so they run after this message finishes. Both
                                            // re-check the player because it may be released
                                            // first.
                                            messageHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LogUtil.info("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                                    if (null != player) {
                                                        // 10 ms is added to the converted position, so 3.7 s
                                                        // is sent as 3710 ms.
                                                        player.seekTo((int) (local_time * 1000) + 10);
                                                    }
                                                }
                                            }, 0);
                                        }
                                        // The pending seek is consumed here even when local_time
                                        // is too small to seek.
                                        needSeekVideo = false;
                                    }
                                    messageHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (null != player) {
                                                player.resumeRender();
                                            }
                                        }
                                    }, 0);
                                }
                            }
                        }
                        return;
                    case 27:
                        if (!seeking) {
                            if (curClipIndex < 0) {
                                curClipIndex = previewController.clipIndexAt(player.getPlayTime());
                            }
                            Bundle seekData = message.getData();
                            int seek_complete = seekData.getInt("cur_time_seek_complete");
                            ArrayList<MediaClip2> clipList = previewController.getTimeline().getClipList();
                            if (null != clipList && 0 != clipList.size()) {
                                // A stale index past the end of the list is re-resolved from the
                                // player's time before it is used.
                                if (curClipIndex >= clipList.size()) {
                                    curClipIndex = previewController.clipIndexAt(player.getPlayTime());
                                }
                                float tmp_trim_time = clipList.get(curClipIndex).trimStartTime;
                                // Converts a seek result in file milliseconds back to project
                                // seconds, the inverse of the seek mapping. With the clip at 4.0
                                // s, 1.0 s trimmed and seek_complete 2500, this gives 4.0 + 2.5 -
                                // 1.0 = 5.5 s.
                                float new_time_float = previewController.getClipOffset(curClipIndex) + ((float) seek_complete / 1000 - tmp_trim_time);
                                LogUtil.info("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + seek_complete + " trimStartTime=" + tmp_trim_time + " new_time_float=" + new_time_float);
                            }
                        }

                        return;
                    case 29:
                        LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_VIDEO_TRIM_OK");
                        Bundle initTrimBundle = message.getData();
                        String state = initTrimBundle.getString("state");
                        // The reload message is queued first, so the play and exit tasks posted
                        // below run after the rebuild.
                        messageHandler.sendEmptyMessage(8);
                        if (state.equals("play")) {
                            messageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // "play" resumes from the saved position in resumePlayTime with
                                    // the sound services detached. "exit" rewinds to 0 and resets
                                    // the video path.
                                    player.setMode(1);
                                    player.setPlayTime(resumePlayTime);
                                    player.startRender();
                                    unbindAllServices();
                                }
                            });
                        } else if (state.equals("exit")) {
                            messageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    player.resetVideoFilePath();
                                    player.setMode(-1);
                                    player.setPlayTime(0);
                                }
                            });
                        }

                        return;
                    case 30:
                        Bundle trimData = message.getData();
                        int trim_start_time = trimData.getInt("trim_start_time");
                        int trim_end_time = trimData.getInt("trim_end_time");
                        int trim_select_thumb = trimData.getInt("trim_select_thumb");
                        // Trim handle updates stop playback and show the play button before the
                        // frame seek.
                        if (null != player && player.isPlaying()) {
                            player.stopRender();
                            player.stopVideo();
                            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            playButton.setVisibility(View.VISIBLE);
                        }
                        LogUtil.info("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO trim_select_thumb=" + trim_select_thumb);
                        // Thumb 0 previews the trim start and thumb 1 the trim end. Both times are
                        // passed to seekTo unchanged.
                        if (trim_select_thumb == 0) {
                            LogUtil.info("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + trim_start_time);
                            player.seekTo(trim_start_time);
                        } else if (trim_select_thumb == 1) {
                            LogUtil.info("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + trim_end_time);
                            player.seekTo(trim_end_time);
                        }
                        return;
                    case 37:
                        saveDatabaseAsync();
                        return;
                    case 38:
                        handlePlayState(10);
                        return;
                    case 40:
                        // One-shot: only acts when a seek was armed, and disarms it.
                        if (pendingSeek) {
                            int clip_offset = message.arg1;
                            float playTime;
                            if (clip_offset >= 0) {
                                // A non-negative arg1 is an absolute offset in milliseconds, so
                                // 2500 becomes 2.5 s. A negative arg1 falls back to the start of
                                // the current clip.
                                playTime = (float) clip_offset / 1000;
                            } else {
                                playTime = previewController.getClipOffset(curClipIndex);
                            }
                            player.setPlayTime(playTime);

                            pendingSeek = false;
                        }
                        return;
                    case 41:
                        handlePlayState(12);
                        return;
                    case 42:
                        LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_THEME_EFFECT");
                        messageHandler.sendEmptyMessage(8);
                        return;
                    case 44:

                        // soundMuteUpdating guards against re-entry. Videos are unmuted and the
                        // music is reapplied synchronously.
                        if (!soundMuteUpdating && previewController != null) {
                            soundMuteUpdating = true;
                            mediaDatabase.isVideosMute = false;
                            previewController.applyMusic(mediaDatabase);
                            soundMuteUpdating = false;
                        }
                        return;
                    case 45:

                        changeGlViewSize(true);
                        return;
                    case 46:
                    case 47:
                        // fullscreenMode is used as a busy flag, so a second request while one is
                        // running is ignored. 47 applies music on a worker thread behind the
                        // loading dialog. 46 applies the background synchronously, then finishes
                        // through message 54 with mode 8.
                        if (!fullscreenMode && previewController != null) {
                            fullscreenMode = true;
                            if (message.what == 47) {
                                if (loadingDialog == null) {
                                    loadingDialog = LoadingDialog.showProgress(EditorActivity.this);
                                }
                                showLoadingDialog();

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        previewController.applyMusicAsync(mediaDatabase);
                                        fullscreenMode = false;
                                    }
                                }).start();
                            } else {
                                previewController.applyBackground(mediaDatabase);
                                Message msg = new Message();
                                msg.what = 54;
                                msg.obj = 8;
                                messageHandler.sendMessage(msg);
                            }
                        }
                        return;
                    case 54:
                        int filter_mode = (Integer) message.obj;
                        switch (filter_mode) {
                            case 10:
                            case 0:
                            case 8:
                                // Modes 10, 0 and 8 finish a reload. Mode 8 did not show the
                                // loading dialog, so it does not hide it. Other modes fall through
                                // to default and do nothing.
                                if (filter_mode != 8) {
                                    hideLoadingDialog();
                                }
                                checkU3dEffect();
                                if (!isExportDialogShown && true == autoPlay && !player.isPlaying()) {
                                    togglePlayback(player.isPlaying(), true);
                                }
                                autoPlay = true;
                                messageHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Message message = new Message();
                                        message.what = 6;
                                        message.obj = Integer.valueOf(previewController.clipIndexAt(curTimeSec));
                                        message.arg1 = 1;
                                        messageHandler.sendMessage(message);
                                    }
                                }, 200);
                                fullscreenMode = false;
                                break;
                        }
                    default:
                        return;
                }
            }
        };

        this.editorReady = false;
        this.pendingAdd = false;
        this.playRequested = false;
        this.pendingDelete = false;
        this.menuIndex = 0;
        this.volumeLevel = 0.0F;
        // On connect the service gets the project's sounds and is seeked to the player's time in
        // milliseconds before it starts. With no player the seek is skipped but the service still
        // starts. Disconnect clears the field, so callers must null-check it.
        this.audioConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                EditorActivity.this.audioClipService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                EditorActivity.this.audioClipService = ((AudioClipService.AudioBinder) service).getService();
                if (EditorActivity.this.audioClipService != null) {
                    EditorActivity.this.audioClipService.setSounds(EditorActivity.this.mediaDatabase.getSoundList());
                    if (EditorActivity.this.player != null) {
                        EditorActivity.this.audioClipService.seekTo((int) (EditorActivity.this.player.getPlayTime() * 1000.0F));
                    }
                    EditorActivity.this.audioClipService.attachPlayer(EditorActivity.this.player);
                    EditorActivity.this.audioClipService.start();
                }
            }
        };

        // Voice service binding follows the same order as the audio service: load data, seek to
        // the player's time, attach, start.
        this.voiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                EditorActivity.this.voiceClipService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                EditorActivity.this.voiceClipService = ((VoiceClipService.VoiceBinder) service).getService();
                if (EditorActivity.this.voiceClipService != null) {
                    EditorActivity.this.voiceClipService.setMusicPaths(EditorActivity.this.mediaDatabase.f_music, EditorActivity.this.mediaDatabase.f_music);
                    EditorActivity.this.voiceClipService.setVoices(EditorActivity.this.mediaDatabase.getVoiceList());
                    if (EditorActivity.this.player != null) {
                        EditorActivity.this.voiceClipService.seekTo((int) (EditorActivity.this.player.getPlayTime() * 1000.0F));
                    }
                    EditorActivity.this.voiceClipService.attachPlayer(EditorActivity.this.player);
                    EditorActivity.this.voiceClipService.start();
                }
            }
        };

        // Sound-effect service binding follows the same order: load the effect list, seek to the
        // player's time, attach, start.
        this.fxConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                EditorActivity.this.fxSoundService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                EditorActivity.this.fxSoundService = ((FxSoundService.FxSoundBinder) service).getService();
                if (EditorActivity.this.fxSoundService != null) {
                    EditorActivity.this.fxSoundService.setFxSounds(EditorActivity.this.mediaDatabase.getFxSoundEntityList());
                    if (EditorActivity.this.player != null) {
                        EditorActivity.this.fxSoundService.seekTo((int) (EditorActivity.this.player.getPlayTime() * 1000.0F));
                    }
                    EditorActivity.this.fxSoundService.attachPlayer(EditorActivity.this.player);
                    EditorActivity.this.fxSoundService.start();
                }
            }
        };
        // Three fixed state markers: -1 none, 0 first, 1 second.
        this.stateNone = -1;
        this.stateFirst = 0;
        this.stateSecond = 1;

        // The install broadcast marks the watermark as removed and refreshes it. The extra
        // analytics event fires only if the flag still reads as not removed right after marking.
        this.adInstallReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.debug("test", "Shareactity has reached ");
                if (intent.getAction().equals(
                        "ad_install_watermark")) {
                    AppSettings.setWatermarkRemoved(context);
                    updateWatermarkState();
                    if (!AppSettings.isWatermarkRemoved(context)) {
                        MobclickAgent.onEvent(context,
                                "INCENTIVE_AD_AGAIN_REMOVE_WATER_EDITORACTIVITY");
                    }
                }

            }
        };

        this.exportFrames = 0;
        this.exportTotal = 0;
        this.lastViewHeight = 0;
        this.exportPercent = 0;
        this.exportCount = 0;
        this.currentClipType = -1;
        this.layoutMeasured = false;
        this.pendingSeek = false;
        this.exportDialog = null;
        this.exportProgress = null;
        this.exportProgressText = null;
        this.exportFinished = false;
        this.isExportDialogShown = false;

        // Material download updates. 3 is a size or network problem, 5 is progress, 4 is
        // completion. Item views are found by tags built from the material id.
        this.exportHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int materialId = -1;
                switch (msg.what) {
                    case 3:
                        Bundle bundle3 = msg.getData();
                        SiteInfoBean item3 = (SiteInfoBean) bundle3
                                .getSerializable("item");
                        if (item3 != null) {
                            if (themeAdapter != null)
                                themeAdapter.notifyDataSetChanged();
                            // Stops when free external space is below the bytes still to fetch. A
                            // 20 MB item with 5 MB already downloaded needs 15 MB free. The
                            // network warning is only checked when space is sufficient.
                            if ((ServiceUtils.getAvailableExternalBytes()) < (item3.fileSize - item3.downloadLength)) {
                                TimedToast.show(R.string.download_sd_full_fail, -1, 0);
                            } else {
                                if (!NetworkUtil.isNetworkConnected(appContext)) {
                                    TimedToast.show(R.string.network_bad, -1, 0);
                                }
                            }
                        }
                        break;

                    case 5:
                        Bundle b = msg.getData();
                        materialId = b.getInt("materialID");
                        int process5 = b.getInt("process");
                        // A progress of 0 is ignored. Other values show the progress bar and
                        // percentage and hide the download icon.
                        if (themeList != null && process5 != 0) {
                            final VerticalProgressBar pb = (VerticalProgressBar) themeList
                                    .findViewWithTag("pb" + materialId);
                            if (pb != null) {
                                if (pb.getVisibility() != View.VISIBLE) {
                                    pb.setVisibility(View.VISIBLE);
                                }
                                pb.setMax(100);
                                pb.setProgress(process5);
                            }
                            ImageView iv_download = (ImageView) themeList.findViewWithTag("iv_down" + materialId);
                            if (iv_download != null && iv_download.getVisibility() != View.GONE) {
                                iv_download.setVisibility(View.GONE);
                            }
                            final TextView textView = (TextView) themeList
                                    .findViewWithTag("tv_process" + materialId);
                            if (textView != null) {
                                if (textView.getVisibility() != View.VISIBLE) {
                                    textView.setVisibility(View.VISIBLE);
                                }
                                textView.setText(process5 + "%");
                            }
                        }
                        break;
                    case 4:
                        materialId = msg.getData().getInt("materialID");
                        if (themeAdapter != null) {
                            themeAdapter.notifyDataSetChanged();
                        }
                        // On completion the list is refreshed and the progress bar and download
                        // icon are hidden.
                        if (themeList != null) {

                            VerticalProgressBar pb = (VerticalProgressBar) themeList
                                    .findViewWithTag("pb" + materialId);
                            if (null != pb && View.GONE != pb.getVisibility()) {
                                pb.setVisibility(View.GONE);
                            }
                            ImageView iv_download = (ImageView) themeList.findViewWithTag("iv_down" + materialId);
                            if (iv_download != null && iv_download.getVisibility() != View.GONE) {
                                iv_download.setVisibility(View.GONE);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        this.hasU3dEffect = false;
        this.effectApplied = false;
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };
        this.touchDownTime = 0;
        this.touchUpTime = 0;
        // A press held longer than 1000 ms between ACTION_DOWN and ACTION_UP opens the toolbox
        // item named by the view's tag, which must parse as an int. Returning false lets normal
        // click handling continue.
        this.itemTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case 0:
                        EditorActivity.this.touchDownTime = System.currentTimeMillis();
                        break;
                    case 1:
                        EditorActivity.this.touchUpTime = System.currentTimeMillis();
                        if (EditorActivity.this.touchUpTime - EditorActivity.this.touchDownTime > 1000L) {
                            int tag = Integer.parseInt(v.getTag().toString());
                            EditorActivity.this.openToolboxItem(null, v, tag, 0L);
                        }
                        break;
                }
                return false;
            }
        };

        this.effectListener = null;
        this.exitDialog = null;
        this.rotateGroup = null;
        this.batchClipCount = 0;
        this.appendedClipDuration = 0;
    }

    /**
     * Bus messages of types 6 to 9 refresh the theme panel. All other types are ignored.
     */
    private class EditorEventListener implements MessageListener {
        @Override
        public void onMessage(BusMessage message) {
            switch (message.getType()) {
                case 9:
                case 8:
                case 7:
                case 6:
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
        if (!PermissionUtils.checkPermissionGranted(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            pendingIntent = getIntent();
            startActivity(new Intent(EditorActivity.this, com.norverex.app.SplashAdActivity.class));
            finish();
            return;
        }

        LogUtil.info("TimeTag", "EditorActivity.onCreate begin");
        instance = this;
        VideoEditorApplication.getInstance().prepare();
        VideoEditorApplication.getInstance().initGlobalParams();
        VideoEditorApplication.getInstance();
        VideoEditorApplication.initStaticConfig();
        SystemRuntimeInfo.logMemory("EditorActivity onCreate before:");

        initialized = true;

        uiHandler = new Handler();

        FxTitleEntity.getFxTitleEntityInstance().resetState();

        VideoEditorApplication.getInstance().getDraftBoxManager().clearCurrentDraft();
        boolean draftLoaded = false;
        // A draft entity wins over serializableImgData, because the extra at 154 is read only
        // while mediaDatabase is still null.
        if (getIntent() != null) {
            Serializable seri = getIntent().getSerializableExtra("draftboxentity");
            if (seri != null) {
                DraftBoxEntity draftboxentity = (DraftBoxEntity) seri;
                if (draftboxentity != null) {
                    VideoEditorApplication.getInstance().getDraftBoxManager().setCurrentDraft(draftboxentity);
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
                        VideoEditorApplication.getInstance().getBackgroundColors()
                                .get(FxConfig.retryCount - 4).index);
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

	protected boolean handleIntent() {
		PushAgent.getInstance(this).onAppStart();
		Intent intent = getIntent();
		loadType = "image/video";
		int resultCode = 1;
		String resultMsg = "video export ok";
		if (intent.getIntExtra("fileScanOpenType", 0) == 1) {
			mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra(
					"momentImages");
			applyThemeBackground(mediaDatabase.getFxThemeU3DEntity());
			return true;
		}
		String action = intent.getAction();
		if (null == action) {
			return exitEditor();
		} else if (action
				.equals("com.kingvideostudio.videoslideshowwithmusic.param.action.THIRD_PART_EDIT")) {
			MobclickAgent.onEvent(appContext, "THIRD_PART_EDIT_ACTION");
			try {
                Bundle mExtra = intent.getBundleExtra("com.kingvideostudio.videoslideshowwithmusic.param.data");
                if (mExtra == null) {
                    return exitEditor();
                }
                mExtra.getString("com.kingvideostudio.videoslideshowwithmusic.param.back_result_action");
                String rebackName = mExtra.getString("com.kingvideostudio.videoslideshowwithmusic.param.package_name");
                ArrayList<String> mInputFilePaths = mExtra.getStringArrayList("com.kingvideostudio.videoslideshowwithmusic.param.input_files_path");
                String outputPath = mExtra.getString("com.kingvideostudio.videoslideshowwithmusic.param.output_dir_path");
                String outputFileName = mExtra.getString("com.kingvideostudio.videoslideshowwithmusic.param.output_file_name");
                String tempPath = mExtra.getString("com.kingvideostudio.videoslideshowwithmusic.param.temp_dir_path");
                mExtra.getBundle("com.kingvideostudio.videoslideshowwithmusic.param.reback_extra_bundle");
                if (rebackName != null && rebackName.equalsIgnoreCase("com.thinkyeah.galleryvault")) {
                    MobclickAgent.onEvent(appContext, "GALLERYVAULT_THIRD_PART_EDIT_ACTION");
                }
                if (mInputFilePaths == null || (mInputFilePaths != null && mInputFilePaths.size() == 0)) {
                    return exitEditor();
                }
                if (outputPath == null) {
                    outputPath = StoragePaths.getOutputDir(3);
                }
                else
                {
                    String newOutPutPath = FileUtil.resolveDirPath(outputPath);
                    if (newOutPutPath != null && !newOutPutPath.equalsIgnoreCase(outputPath)) {
                        mExtra.putString("com.kingvideostudio.videoslideshowwithmusic.param.output_dir_path", newOutPutPath);
                    }
                    outputPath = newOutPutPath;
                }
                FileUtil.makeDirs(outputPath);
                if (tempPath == null) {
                    tempPath = StoragePaths.getTempDir();
                }
                FileUtil.makeDirs(tempPath);
                mediaDatabase = new MediaDatabase(outputPath,tempPath);

                VideoEditorApplication.getInstance().thirdPartParams = mExtra;

                loadType = "image/video";
                for (String clip_path : mInputFilePaths) {
                    LogUtil.debug("EditorActivity", "inputPath:" + clip_path);
                    //判断导入的视频是否存在
                    if (clip_path != null
                            && FileUtil.isFileExist(clip_path)) {
                        //判断导入的视频格式是否是支持的格式
                        if(Tools.isUnsupportedFormat(clip_path)) {
                            TimedToast.show(R.string.unregnizeformat);
                            if (ThirdPartCompressLauncher.isCompressInstalled(appContext)) {
                                if (mInputFilePaths.size()>1) {
                                    MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY_MULTI");
                                }else{
                                    MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                                }
                                //直接打开《视频压缩大师》APP
                                Intent mIntent = new Intent();
                                mIntent.setPackage("com.videomaker.editor.videocompress");
                                startActivity(mIntent);
                                finish();
                            } else {
                                //弹窗安装《视频压缩大师》
                                if (mInputFilePaths.size()>1) {
                                    MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY_MULTI");
                                }else{
                                    MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                                }
                                VideoEditorApplication.getInstance().openUrl(appContext, "https://goo.gl/uWPD21");
                            }
                            return false;
                        }
                        if (FxConfig.lastPreset == 0) {
                            ((VideoEditorApplication) getApplicationContext())
                                    .initGlobalParams();
                        }

                        if (FileUtil.checkFile(appContext, clip_path, false)) {
                            return exitEditor();
                        }

                        // addClip returns 0 on success, otherwise an error code
                        int result = mediaDatabase.addClip(clip_path,loadType, true);
                        switch (result) {
                            case 0:
                                break;
                            case 1://视频文件太大
                                TimedToast.show(R.string.too_big_video);
                                resultCode = -2;
                                resultMsg = "video export error, video is too big";
                                break;
                            case 2:
                                TimedToast.show(R.string.unregnizeformat);
                                resultCode = -4;
                                resultMsg = "video export error,unsupported video format";
                                //后先通过继续导入其他内容
                                MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                break;
                            case 3:
                                TimedToast.show(R.string.unregnizeformat);
                                resultCode = -4;
                                resultMsg = "video export error,unsupported video format";
                                //后先通过继续导入其他内容
                                MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                break;
                            case 4:
                                resultCode = -4;
                                resultMsg = "video export error,unsupported video format";
                                TimedToast.show(R.string.exceed_cliplimit, -1, 1);
                                break;
                            case 5:
                                TimedToast.show(R.string.add_video_format, -1, 1);
                                resultCode = -4;
                                resultMsg = "video export error,unsupported video format";
                                break;
                            case 6:
                                TimedToast.show(R.string.too_big_video);
                                resultCode = -2;
                                resultMsg = "video export error, video is too big";
                                break;
                            default:
                                break;
                        }
                    }

                }
                if (resultCode != 1) {
                    ThirdPartGalleryLauncher.returnToThirdPartApp(this, outputPath + File.separator + outputFileName, resultCode, resultMsg);
                    finish();
                    ThirdPartGalleryLauncher.clearThirdPartResult(appContext);
                }
                if (mediaDatabase.getClipArray().size() > 0)
                {
                    return true;
                }
                else
                {
                    return exitEditor();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

		}
		else if (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE) || action.equals(Intent.ACTION_EDIT))
				{
			// 获取发送行为  
			if (action.equals(Intent.ACTION_SEND)) {
				MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_ACTION_SEND_ALL");
			}else{
				MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_ACTION_EDIT");
			}
			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.containsKey(Intent.EXTRA_STREAM)) {
				try {
					// 发布的视频流  
					ArrayList<Uri> filelist = new ArrayList<Uri>(); 
					//发布多个视频流
					if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
						MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_ACTION_SEND_MULTIPLE");
						filelist = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
					}else{						
						MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_ACTION_SEND");
						Uri mVideoUri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM); 
						//发布单个视频流
						if(mVideoUri != null){
							filelist.add(mVideoUri);
						}
					}
					
					if (filelist == null || (filelist != null && filelist.size() == 0)) {
						return exitEditor();
					}  
					// 输入视频的绝对路径  
					String inputPath = "";
					String outputPath = StoragePaths.getOutputDir(3);
					String tempPath = StoragePaths.getTempDir();						
		    		File outputFile = new File(outputPath);
		    		if (!outputFile.exists()) {
		    			outputFile.mkdirs();
		    		}
	                
	                mediaDatabase = new MediaDatabase(outputPath,tempPath);
	                
					for (Uri inintent : filelist) {
						
						inputPath = FileUtil.getPathFromStreamUri(appContext, inintent);
						LogUtil.debug("EditorActivity", "sendPath-->" + inputPath);
						if (inputPath == null) {

							LogUtil.error("EditorActivity",
							"intent.getDataString is null!222");
							if (inintent.toString().contains("file://")) {
									inputPath = inintent.getPath();
							}
							if (inputPath == null) {
								continue;
							}
						}
						//判断导入的视频格式是否是支持的格式
						if(Tools.isUnsupportedFormat(inputPath)) {
							TimedToast.show(R.string.unregnizeformat);
							if (ThirdPartCompressLauncher.isCompressInstalled(appContext)) {
								if (filelist.size()>1) {
									MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY_MULTI");
								}else{
									MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
								}
								//直接打开《视频压缩大师》APP
								Intent mIntent = new Intent(intent);
								mIntent.setComponent(null);
								mIntent.setPackage("com.videomaker.editor.videocompress");
								startActivity(mIntent);
								finish();
							} else {
								//弹窗安装《视频压缩大师》
								if (filelist.size()>1) {
									MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY_MULTI");
								}else{
									MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
								}
								VideoEditorApplication.getInstance().openUrl(appContext, "https://goo.gl/uWPD21");
							}
							return false;
						}
						
						if (FileUtil.checkFile(appContext, inputPath, false)) {
							return exitEditor();
						}
						// 添加本地视频剪辑  
						if (FxConfig.lastPreset == 0) {
							((VideoEditorApplication) getApplicationContext())
							.initGlobalParams();
						}
						int result = mediaDatabase.addClip(inputPath, loadType, true);
                        switch (result) {
                            case 1://视频文件太大
                                TimedToast.show(R.string.too_big_video);
                                break;
                            case 2:
                                TimedToast.show(R.string.unregnizeformat);
                                //后先通过继续导入其他内容
                                MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                break;
                            case 3:
                                TimedToast.show(R.string.unregnizeformat);
                                //后先通过继续导入其他内容
                                MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                break;
                            case 4:
                                TimedToast.show(R.string.exceed_cliplimit, -1, 1);
                                break;
                            case 5:
                                if ("image".equals(loadType)) {
                                    TimedToast.show(R.string.add_video_format, -1, 1);
                                } else if ("video".equals(loadType)) {
                                    TimedToast.show(R.string.add_video_format, -1, 1);
                                }
                                break;
                            case 6:
                                showFourKUpgradeDialog();
                                return false;
                            default:
                                break;
                        }
					}

					if (mediaDatabase.getClipArray().size() > 0)
					{
		    			return true;
					}
					else
					{
		    			return exitEditor();
					}
				} catch (Exception e) {
					LogUtil.error("EditorActivity", e.toString());
				}
			} else {
				if(bundle == null || !bundle.containsKey(Intent.EXTRA_TEXT)) {
					if(intent.getData() != null) {
						Uri clipuri = intent.getData();
						if(clipuri.getPath() != null) {
							String inputPath = FileUtil.getPathFromUri(appContext, clipuri);
							if(inputPath == null) {
								return exitEditor();
							}
							String outputPath = StoragePaths.getOutputDir(3);
							String tempPath = StoragePaths.getTempDir();						
				    		File outputFile = new File(outputPath);
				    		if (!outputFile.exists()) {
				    			outputFile.mkdirs();
				    		}		                
			                mediaDatabase = new MediaDatabase(outputPath,tempPath);
				    		if (FileUtil.checkFile(appContext, inputPath, false)) {
				    			return exitEditor();
				    		}
							// 添加本地视频剪辑  
							if (FxConfig.lastPreset == 0) {
								((VideoEditorApplication) getApplicationContext())
								.initGlobalParams();
							}
							
							int result = mediaDatabase.addClip(inputPath,loadType, true);
							switch (result) {
							case 0:
								return true;
							case 1://视频文件太大
								TimedToast.show(R.string.too_big_video);
								return exitEditor();
							case 2:
								TimedToast.show(R.string.unregnizeformat);
								MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
								return exitEditor();
							case 3:
								TimedToast.show(R.string.unregnizeformat);
								MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
								return exitEditor();
							case 4:
								TimedToast.show(R.string.exceed_cliplimit, -1, 1);
								return exitEditor();
							case 5:
								if ("image".equals(loadType)) {
									TimedToast.show(R.string.add_video_format, -1, 1);
								} else if ("video".equals(loadType)) {
									TimedToast.show(R.string.add_video_format, -1, 1);
								}
								return exitEditor();
							case 6:
								showFourKUpgradeDialog();
								return false;
							default:
								break;
							}
						}
					}
				}
				TimedToast.show(getResources().getString(R.string.unvailable_video), -1, 1);
				return exitEditor();
			}

		} 
		else if(action.equals(Intent.ACTION_VIEW))
		{	

			Uri clipuri = intent.getData();

			if(clipuri == null) {
				return exitEditor();
			}
			MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_ACTION_VIEW");
			
			String inputPath = FileUtil.getPathFromUri(appContext, clipuri);
			if(inputPath == null) {
				LogUtil.error("EditorActivity",
				"intent.getDataString is null!222");
				if (inputPath == null && clipuri.toString().contains("file://")) {
					inputPath = clipuri.getPath();
				}
				if(inputPath == null) {
					return exitEditor();
				}
			}
			//判断导入的视频格式是否是支持的格式
			if(Tools.isUnsupportedFormat(inputPath)) {
				TimedToast.show(R.string.unregnizeformat);
				if (ThirdPartCompressLauncher.isCompressInstalled(appContext)) {
					MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
					//直接打开《视频压缩大师》APP
					Intent mIntent = new Intent(intent);
					mIntent.setComponent(null);
					mIntent.setPackage("com.videomaker.editor.videocompress");
					startActivity(mIntent);
					finish();
				} else {
					//弹窗安装《视频压缩大师》
					MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
					VideoEditorApplication.getInstance().openUrl(appContext, "https://goo.gl/uWPD21");
				}
				return false;
			}
            String outputPath = StoragePaths.getOutputDir(3);
            String tempPath = StoragePaths.getTempDir();
            File outputFile = new File(outputPath);
            if (!outputFile.exists()) {
                outputFile.mkdirs();
            }

            mediaDatabase = new MediaDatabase(outputPath,tempPath);

			if (FileUtil.checkFile(appContext, inputPath, false)) {
				return exitEditor();
			}
			// 添加本地视频剪辑  
			if (FxConfig.lastPreset == 0) {
				((VideoEditorApplication) getApplicationContext())
				.initGlobalParams();
			}
			
			int result = mediaDatabase.addClip(inputPath,loadType, true);
			switch (result) {
			case 0:
                return true;
			case 1://视频文件太大
				TimedToast.show(R.string.too_big_video);
				return exitEditor();
			case 2:
				TimedToast.show(R.string.unregnizeformat);
				MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
				return exitEditor();
			case 3:
				TimedToast.show(R.string.unregnizeformat);
				MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
				return exitEditor();
			case 4:
				TimedToast.show(R.string.exceed_cliplimit, -1, 1);
				return exitEditor();
			case 5:
				if ("image".equals(loadType)) {
					TimedToast.show(R.string.add_video_format,-1, 1);
				}
				else if ("video".equals(loadType)) {
					TimedToast.show(R.string.add_video_format,-1, 1);
				}
				return exitEditor();
			case 6:
				showFourKUpgradeDialog();
				return false;
			default:
				break;
			}
		}
		TimedToast.show(getResources().getString(R.string.unvailable_video), -1, 1);
		return exitEditor();
	}

	private boolean exitEditor() {
		VideoEditorApplication.closeActivity(this);
		return false;
	}

    /**
     * A single seek bar sets the split between video sound and music.
     */
    private void bindVolumeControls() {
        musicSettingLayout = (LinearLayout)
                findViewById(media.video.music.slideshow.effect.R.id.conf_ln_seek_volume);
        textStartLabel = (TextView)
                findViewById(media.video.music.slideshow.effect.R.id.conf_volume_video);
        musicVolumeText = (TextView)
                findViewById(media.video.music.slideshow.effect.R.id.conf_volume_music);
        textSeekBar = (SeekBar)
                findViewById(media.video.music.slideshow.effect.R.id.conf_volume_seek);
        textSeekBar
                .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        JSONObject json = new JSONObject();
                        try {
                            // The logged value is the music share at the end of the drag.
                            json.put("百分百", dragStartX + "%");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        StatisticsUtil.onEventObject("调节音乐下的音量百分比", json);
                        MobclickAgent.onEvent(EditorActivity.this,
                                "EDITOR_SCREEN_VOLUME_SEEKBAR_SET");
                        // The database is saved once per drag, when the touch ends, not on every
                        // progress step.
                        saveDatabaseAsync();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // The bar holds the video share of the mix and dragStartX the music share,
                        // so the two always add to 100. Progress 30 shows 30% video and 70% music.
                        dragStartX = 100 - progress;
                        // A full 100 is pushed back to 99, which calls this listener again with
                        // 99. The music share therefore never drops below 1%.
                        if (progress == 100) {
                            textSeekBar.setProgress(progress - 1);
                        } else {

                            textStartLabel.setText(progress + "%");

                            musicVolumeText.setText((dragStartX) + "%");

                            // only the sound playing at the current position takes the new value
                            if (FxConfig.adjustCurrentSoundOnly) {
                                ArrayList<SoundEntity> musicList = mediaDatabase
                                        .getSoundList();
                                if (musicList != null && player != null) {
                                    for (int i = 0, size = musicList.size(); i < size; i++) {
                                        SoundEntity music = musicList.get(i);
                                        // Player time is in seconds and the sound bounds are in
                                        // milliseconds. 2.5 s becomes 2500 and matches a sound
                                        // spanning 2000..4000.
                                        int ctime = (int) (player.getCurrentTime() * 1000);
                                        if (music != null
                                                && music.gVideoStartTime <= ctime
                                                && music.gVideoEndTime >= ctime) {
                                            // musicset_video stores the video share. The music
                                            // share is always read back as 100 minus this value.
                                            music.musicset_video = progress;
                                            // Only the first sound covering the current time is
                                            // changed.
                                            break;
                                        }
                                    }
                                }
                            } else {
                                ArrayList<SoundEntity> musicList = mediaDatabase
                                        .getSoundList();
                                if (musicList != null) {
                                    for (int i = 0, size = musicList.size(); i < size; i++) {
                                        SoundEntity music = musicList.get(i);
                                        if (music != null) {
                                            music.musicset_video = progress;
                                        }
                                    }
                                }
                                ArrayList<SoundEntity> musicList2 = mediaDatabase
                                        .getVoiceList();
                                if (musicList2 != null) {
                                    for (int i = 0, size = musicList2.size(); i < size; i++) {
                                        SoundEntity music = musicList2.get(i);
                                        if (music != null) {
                                            music.musicset_video = progress;
                                        }
                                    }
                                }
                            }
                            if (audioClipService != null) {
                                // The clip service takes the music share as a 0..1 gain for both
                                // channels. 70 gives 0.7.
                                audioClipService.setVolume(
                                        (float) (dragStartX) / 100f,
                                        (float) (dragStartX) / 100f);
                            }
                            // The mute tip only shows when the user drags to zero, not when
                            // progress is set in code.
                            if (fromUser == true && progress == 0) {
                                MobclickAgent.onEvent(EditorActivity.this,
                                        "EDITOR_SCREEN_VOLUME_SEEKBAR_SET_TO_ZERO");
                                TimedToast.show(media.video.music.slideshow.effect.R.string.video_mute_tip);
                            }
                            Message msg = new Message();
                            msg.what = 44;
                            messageHandler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * A null sound hides the volume panel. Otherwise the panel shows the sound's video share and
     * the remaining music share.
     */
    private void showMusicVolume(SoundEntity music) {
        if (music != null) {
            musicSettingLayout.setVisibility(View.VISIBLE);
            textSeekBar.setProgress(music.musicset_video);
            textStartLabel.setText(music.musicset_video + "%");
            musicVolumeText.setText((100 - music.musicset_video) + "%");
        } else {
            musicSettingLayout.setVisibility(View.GONE);
        }
    }

    private void onThemeItemClick(AdapterView<?> parent, View view,
                                  final int position, long id) {
        // Clicks are ignored until the player and the preview controller exist, and while the
        // application reports busy.
        if (player == null || previewController == null) return;

        if (VideoEditorApplication.getInstance().isDoubleClick()) {
            return;
        }

        // In fullscreen mode clicks only advance clickCount. The click that finds it above 2
        // clears the flag, and the click after that is handled normally.
        if (fullscreenMode) {
            if (clickCount > 2) {
                fullscreenMode = false;
            }
            clickCount++;
        } else {
            clickCount = 0;
            autoPlayPending = true;
            if (firstLoad) {
                firstLoad = false;
            }
            ThemeFilterAdapter.ViewHolder holder = (ThemeFilterAdapter.ViewHolder) view
                    .getTag();
            EffectItem item;
            // The effect item is carried in the name view's tag. A row without one is ignored.
            Object object = holder.nameView.getTag();
            if (object != null) {
                item = (EffectItem) object;
            } else {
                return;
            }
            final int fxId = item.id;

            // Items with status 1 are not applied.
            if (item.status == 1) {
                return;
            }
            if (FxManager.getThemeDisplayInteger(fxId, 1).intValue() != 0) {
                MobclickAgent.onEvent(EditorActivity.this,
                        FxManager.getThemeDisplayString(fxId, 3));
            } else {
                MobclickAgent.onEvent(EditorActivity.this,
                        "CLICK_EDITOR_SCREEN_3DTHEME_" + item.id);
            }
            JSONObject json = new JSONObject();
            try {
                json.put("主题", item.name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatisticsUtil.onEventObject("使用主题", json);
            if (!firstLoad) {
                // Picking the theme already in use does not reload it. In edit mode, playback is
                // paused and the title editor opens. Otherwise a paused preview is started.
                if (mediaDatabase.getFxThemeU3DEntity() != null
                        && mediaDatabase.getFxThemeU3DEntity().fxThemeId == fxId) {
                    if (hasU3dEffect) {
                        if (player.isPlaying()) {
                            togglePlayback(player.isPlaying(), true);
                        }
                        editThemeTitle();
                    } else {
                        if (!player.isPlaying()) {
                            togglePlayback(player.isPlaying(), true);
                        }
                    }
                    return;
                }
            }

            // The edit mode is left and the new id is marked selected before loading starts, so
            // the list shows the choice while the thread works.
            hasU3dEffect = false;
            themeAdapter.setEditMode(hasU3dEffect);
            themeAdapter.setSelectedId(fxId);

            // The progress dialog is created once and reused on later clicks.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.showProgress(this);
            }
            showLoadingDialog();
            // Theme loading, the music rebuild and the draft save run on a worker thread. Results
            // reach the UI only through messageHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The old title is dropped before the new theme is initialized.
                    mediaDatabase.titleEntity = null;
                    ThemeEntity themeEntity = FxManager.buildThemeEntity(fxId, position);
                    boolean fromImagePreview = (loadType != null && loadType
                            .equals("image"));
                    mediaDatabase.initThemeU3D(themeEntity, true,
                            fromImagePreview, true);
                    // Position 1 gets no theme background.
                    applyThemeBackground(position == 1 ? null : themeEntity);
                    mediaDatabase.setThemeU3dEntity(themeEntity);
                    ArrayList<SoundEntity> musics = mediaDatabase
                            .getSoundList();
                    // Theme music replaces the sound list only in two cases: the list is empty, or
                    // it holds just an earlier theme track. The new theme must also have a music
                    // config. Music the user picked is kept.
                    if ((musics == null
                            || (musics.size() == 0) || ((musics.size() == 1 && musics
                            .get(0).isTheme)))
                            && themeEntity != null
                            && !TextUtils.isEmpty(themeEntity.musicConfig)) {
                        try {
                            // The mix defaults to 50. It carries over from the previous first
                            // track unless that was camera audio. It is forced to 0 when videos
                            // are muted outside sound areas.
                            int soundMusicValue = 50;
                            if (musics != null) {
                                if (musics.size() >= 1
                                        && !musics.get(0).isCamera) {
                                    soundMusicValue = musics.get(0).musicset_video;
                                }
                                musics.clear();
                                mediaDatabase.upCameraClipAudio();
                            }
                            if (mediaDatabase.isVideosMuteExceptSoundArea) {
                                soundMusicValue = 0;
                            }
                            // The theme track spans the whole project, from 0 to the total
                            // duration.
                            int endTime = mediaDatabase.getTotalDuration();
                            // musicConfig comes in two forms. One is a JSON object whose path is
                            // relative to u3dThemePath and which carries localized names. The
                            // other is a key into the application's theme music map.
                            if (themeEntity.musicConfig.startsWith("{")
                                    && themeEntity.musicConfig.endsWith("}")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(
                                            themeEntity.musicConfig);
                                    String path = themeEntity.u3dThemePath
                                            + jsonObject.getString("path");
                                    File musicFile = new File(path);
                                    if (musicFile.exists()) {
                                        String selKey = DeviceUtil
                                                .getLocaleString();
                                        String defKey = DeviceUtil
                                                .getLanguage();
                                        String musicName = "";
                                        // The name is looked up by locale key, then language key,
                                        // then "en". If none is present it stays empty.
                                        if (!jsonObject.isNull(selKey)) {
                                            musicName = jsonObject
                                                    .getString(selKey);
                                        } else if (!jsonObject.isNull(defKey)) {
                                            musicName = jsonObject
                                                    .getString(defKey);
                                        } else if (!jsonObject.isNull("en")) {
                                            musicName = jsonObject.getString("en");
                                        }
                                        int videoTime = 0;
                                        try {
                                            // MediaPlayer.create returns null when it cannot
                                            // prepare the file. The failing getDuration call then
                                            // lands in the catch, which retries with an explicit
                                            // setDataSource and prepare.
                                            MediaPlayer mp = MediaPlayer
                                                    .create(appContext,
                                                            Uri.parse(path));
                                            videoTime = mp.getDuration();
                                            mp.release();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            try {
                                                MediaPlayer mp = new MediaPlayer();
                                                mp.setDataSource(path);
                                                mp.prepare();
                                                videoTime = mp.getDuration();
                                                mp.release();
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                        // If both attempts fail, the duration stays 0 and no track
                                        // is added.
                                        if (videoTime > 0) {
                                            mediaDatabase.addClipAudio(musicName,
                                                    path, 0, videoTime, videoTime,
                                                    true, 0, endTime, false, true);
                                            // The list was emptied above, so the track just added
                                            // is at index 0.
                                            mediaDatabase.getSoundList().get(0).musicset_video = soundMusicValue;
                                            if (audioClipService != null)
                                                audioClipService.setSoundList(mediaDatabase.getSoundList());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                String themeJson = themeEntity.musicConfig;
                                Map themeMap = (Map) VideoEditorApplication
                                        .getMusicConfigMap().get(themeJson);
                                if (themeMap != null) {
                                    String path = StoragePaths.getMusicDir()
                                            + (String) themeMap.get("fileName");
                                    File musicFile = new File(path);
                                    if (musicFile.exists()) {
                                        // The duration is stored as a string. A value that cannot
                                        // be parsed throws into the outer catch, and no music is
                                        // added.
                                        int videoTime = Integer.valueOf((String) themeMap
                                                .get("duration"));
                                        mediaDatabase.addClipAudio((String) themeMap.get("musicName"), path, 0,
                                                videoTime, videoTime, true, 0,
                                                endTime, false, true);

                                        mediaDatabase.getSoundList().get(0).musicset_video = soundMusicValue;
                                        if (audioClipService != null)
                                            audioClipService.setSoundList(mediaDatabase.getSoundList());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The new theme brings no music here. A lone earlier theme track is
                        // removed. A single user track is stretched to the new total duration.
                        // Otherwise camera clip audio is added.
                        if (musics != null && musics.size() > 0) {
                            if (musics.size() == 1 && musics.get(0).isTheme) {
                                mediaDatabase.getSoundList().clear();
                            } else if (musics.size() == 1
                                    && !musics.get(0).isCamera) {
                                mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase
                                        .getTotalDuration();
                            } else {
                                mediaDatabase.addCameraClipAudio();
                            }
                        }
                    }
                    int oldw = videoWidth;
                    int oldh = videoHeight;
                    int[] viewSize = computeViewSize();
                    int w = viewSize[1];

                    int h = viewSize[2];

                    // If the computed view size equals the current video size, the running player
                    // is reused. It is stopped, rewound and restarted at clip 0's trim start.
                    // Otherwise forceRebuild is flagged and the rebuild is left to the handler.
                    if ((videoWidth == w && videoHeight == h)) {
                        if (player.isPlaying()) {
                            player.pause();
                            player.stop();
                            pauseServices();
                        }
                        playRequested = true;
                        player.setCurrentTime(0f);
                        if (mediaDatabase != null
                                && mediaDatabase.getClipArray().size() > 0) {
                            player.setTrimStartTime(mediaDatabase.getClip(0)
                                    .getTrimStartTime());
                        }
                        // The UI is updated through the handler because this runs off the main
                        // thread.
                        messageHandler.sendEmptyMessage(47);
                        // The draft is saved in both branches, after the UI message is queued.
                        VideoEditorApplication.getInstance().getDraftBoxManager()
                                .updateDraft(mediaDatabase);
                    } else {
                        forceRebuild = true;
                        messageHandler.sendEmptyMessage(45);
                        VideoEditorApplication.getInstance().getDraftBoxManager()
                                .updateDraft(mediaDatabase);
                    }
                }
            }).start();
        }
    }

    private void onMusicItemClick(AdapterView<?> parent, View view,
                                  int position, long id) {
        if (player == null || previewController == null) return;

        // The analytics event is indexed by position, so musicClickEvents must cover every adapter
        // row.
        MobclickAgent.onEvent(EditorActivity.this,
                musicClickEvents[position]);
        // Position 0 opens the music picker for result 12. The current database travels as a
        // serializable extra.
        if (position == 0) {
            if (!SettingsUtil.isMusicEntranceClicked(appContext)) {
                SettingsUtil.setMusicEntranceClicked(appContext,
                        true);
                musicAdapter.notifyDataSetChanged();
            }

            exported = true;
            autoPlay = false;

            // The volume panel is hidden while another track is being chosen.
            showMusicVolume(null);

            Intent choosemusic = new Intent(appContext,
                    MusicActivityNew.class);
            choosemusic.putExtra("REQUEST_CODE",
                    12);
            choosemusic.putExtra("RESULT_CODE",
                    12);
            choosemusic.putExtra("serializableImgData",
                    mediaDatabase);
            startActivityForResult(choosemusic,
                    12);
        } else {
            musicAdapter.setSelectedPosition(position);
            String fileName = emptyNames[position];

		/* 清楚掉之前存在的基本音乐 */
            if (mediaDatabase.getSoundList() != null) {
                mediaDatabase.getSoundList().clear();
                mediaDatabase.upCameraClipAudio();
            }

            // An empty file name adds no track, so the pick only clears the music.
            if (!"".equals(fileName)) {
                String musicPath = StoragePaths.getMusicDir()
                        + fileName;
                MediaPlayer mp = MediaPlayer.create(
                        EditorActivity.this,
                        Uri.parse(musicPath));
                // create returns null when the file cannot be prepared. In that case nothing is
                // added.
                if (mp != null) {
                    // A mix of 0 counts as unset and becomes 50.
                    if (musicSetValue == 0) {
                        musicSetValue = 50;
                    }
                    SoundEntity entity = SoundEntity
                            .createSoundEntity(
                                    fileName,
                                    musicPath,
                                    0,
                                    0,
                                    mp.getDuration(),
                                    mp.getDuration(),
                                    true,
                                    musicSetValue);
                    mp.release();
                    entity.gVideoStartTime = 0;
                    // The track spans the whole timeline. 12.5 s becomes 12500 ms.
                    entity.gVideoEndTime = (int) (previewController
                            .getTimeline().getTotalDuration() * 1000);
                    // The adapter position is kept on the entity.
                    entity.index = position;
                    mediaDatabase
                            .addSoundEntity(entity);
                }
            }

            // The controller and the clip service get the new list before playback restarts.
            if (previewController != null) {
                previewController.updateDatabase(mediaDatabase);
            }
            if (audioClipService != null) {
                audioClipService.setSoundList(mediaDatabase.getSoundList());
            }
            // The volume panel follows the first sound, or hides when there is none.
            if (mediaDatabase.getSoundList() != null
                    && mediaDatabase.getSoundList().size() > 0) {
                showMusicVolume(mediaDatabase.getSoundList()
                        .get(0));
            } else {
                showMusicVolume(null);
            }
            // Playback is stopped before rewinding, so the restart begins at time 0 from the first
            // clip's trim start.
            if (player.isPlaying()) {
                player.pause();
                player.stop();
                pauseServices();
            }

            player.setCurrentTime(0f);
            // Needs at least one clip in the database.
            player.setTrimStartTime(mediaDatabase.getClip(0)
                    .getTrimStartTime());
            playRequested = true;
            togglePlayback(player.isPlaying(), false);

            saveDatabaseAsync();
        }
    }

    /**
     * Handles a toolbox tap: it records analytics, marks the item selected and opens the matching
     * sub-screen with the current project, playhead and GL size.
     */
    private void openToolboxItem(AdapterView<?> parent, View view,
                                 int position, long id) {
        // Every tool reads the render time from player and maps it to a clip through
        // previewController, so nothing opens until both exist.
        if (player == null || previewController == null) {
            return;
        }
        // While this flag is set, clicks are only counted; it clears itself after a few of them
        if (fullscreenMode) {
            // Entering the flag with clickCount at 0, clicks see 0, 1, 2 and 3 and all return; the
            // fourth also clears the flag, so the fifth click opens a tool. clickCount is only
            // reset on the non-flagged path.
            if (clickCount > 2) {
                fullscreenMode = false;
            }
            clickCount++;
            return;
        } else {
            clickCount = 0;
        }

        // advanceClickEvents is indexed by toolbox position, so it needs an entry for every
        // position the adapter can report.
        MobclickAgent.onEvent(this, advanceClickEvents[position]);

        // Set before the case runs, so the add-clip item is marked selected even if its dialog is
        // not shown.
        effectAdapter.setSelectedPosition(position);

        // Only object.put throws JSONException here; if it does, the launch for that case is
        // skipped along with the statistics event on the last line of the block.
        try {
            JSONObject object = new JSONObject();
            Intent intent;
            // Positions 0 to 10 map to tools; any other position launches nothing.
            switch (position) {
                case 0:
                    object.put("功能", "片段编辑");
                    // autoPlay is static, so clearing it affects every reader of the field, not
                    // just this instance. Every launching case sets both flags before starting the
                    // sub-screen.
                    exported = true;
                    autoPlay = false;
                    intent = new Intent(appContext, EditorClipActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    // Render time is read once and used both as the extra and to find the clip
                    // index, so the two always describe the same frame.
                    float time = player.getRenderTime();
                    intent.putExtra("editorRenderTime", time);
                    int clipIndex = previewController.getClipIndexByTime(time);
                    intent.putExtra("editorClipIndex", clipIndex);
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtra("load_type", loadType);
                    intent.putExtra("startType", "tab_pro_edit");
                    intent.putExtras(bundle);
                    // Request codes: 10 for clip edit, transitions and filters; 2 for text, FX,
                    // GIF, music, sticker, voice and draw; 4 and 5 for the two add-clip choices.
                    // Results are told apart only by these numbers.
                    this.startActivityForResult(intent, 10);
                    break;
                case 1:
                    object.put("功能", "字幕");
                    MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_TEXT");
                    LogUtil.info("cxs", "toolbox_text");
                    if (SettingsUtil.isTextToolNew(appContext)) {
                        SettingsUtil.setTextToolNew(appContext, false);
                    }

                    exported = true;
                    autoPlay = false;
                    intent = new Intent(appContext, ConfigTextActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("serializableImgData", mediaDatabase);
                    float renderTime2 = player.getRenderTime();
                    intent.putExtra("editorRenderTime", renderTime2);
                    int clickIndex2 = previewController.getClipIndexByTime(renderTime2);
                    intent.putExtra("editorClipIndex", clickIndex2);
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtra("editor_type", "editor_video_activity");
                    intent.putExtras(mBundle);
                    this.startActivityForResult(intent, 2);
                    break;
                case 2:
                    object.put("功能", "特效");
                    MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_FX_SOUND");
                    exported = true;
                    autoPlay = false;
                    LogUtil.info("EditorActivity", "entry FX activity");
                    intent = new Intent(appContext, ConfigFxActivity.class);

                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("serializableImgData", mediaDatabase);
                    // The FX, music and voice screens all receive 50 for both the video and voice
                    // settings.
                    intent.putExtra("musicset_video", 50);
                    intent.putExtra("musicset_voice", 50);
                    float renderTime3 = player.getRenderTime();
                    intent.putExtra("editorRenderTime", renderTime3);
                    int clickIndex3 = previewController.getClipIndexByTime(renderTime3);
                    intent.putExtra("editorClipIndex", clickIndex3);
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtras(bundle2);
                    this.startActivityForResult(intent, 2);
                    // Only the FX and voice cases change the player state after launching.
                    if (null != player) {
                        player.setState(1);
                    }
                    break;
                case 3:
                    object.put("功能", "GIF");
                    MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_GIF");
                    exported = true;
                    autoPlay = false;
                    LogUtil.info("cxs", "toolbox_gif");
                    intent = new Intent(appContext, ConfigGifActivity.class);
                    Bundle mBundle2 = new Bundle();
                    mBundle2.putSerializable("serializableImgData", mediaDatabase);
                    float renderTime5 = player.getRenderTime();
                    intent.putExtra("editorRenderTime", renderTime5);
                    int clickIndex5 = previewController.getClipIndexByTime(renderTime5);
                    intent.putExtra("editorClipIndex", clickIndex5);
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtras(mBundle2);

                    this.startActivityForResult(intent, 2);
                    break;
                case 4:
                    object.put("功能", "配乐");
                    MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_BG_MUSIC");
                    exported = true;
                    autoPlay = false;
                    LogUtil.info("cxs", "toolbox_music");
                    intent = new Intent(appContext, ConfigMusicActivity.class);
                    Bundle musicBundle = new Bundle();
                    musicBundle.putSerializable("serializableImgData", mediaDatabase);
                    intent.putExtra("load_type", loadType);
                    intent.putExtra("musicset_video", 50);
                    intent.putExtra("musicset_voice", 50);
                    float renderTime6 = player.getRenderTime();
                    intent.putExtra("editorRenderTime", renderTime6);
                    int clickIndex6 = previewController.getClipIndexByTime(renderTime6);
                    intent.putExtra("editorClipIndex", clickIndex6);
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtras(musicBundle);
                    this.startActivityForResult(intent, 2);
                    break;

                case 5:
                    object.put("功能", "表情");
                    MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_STICKER");
                    exported = true;
                    autoPlay = false;
                    LogUtil.info("cxs", "toolbox_sticker");
                    intent = new Intent(appContext, ConfigStickerActivity.class);

                    Bundle mBundle5 = new Bundle();
                    mBundle5.putSerializable("serializableImgData", mediaDatabase);
                    float renderTime8 = player.getRenderTime();
                    intent.putExtra("editorRenderTime", renderTime8);
                    int clickIndex8 = previewController.getClipIndexByTime(renderTime8);
                    intent.putExtra("editorClipIndex", clickIndex8);
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtras(mBundle5);

                    this.startActivityForResult(intent, 2);
                    break;

                case 6:
                    object.put("功能", "转场");
                    exported = true;
                    autoPlay = false;
                    intent = new Intent(appContext, ConfigTransActivity.class);

                    Bundle bundle6 = new Bundle();
                    bundle6.putSerializable("serializableImgData", mediaDatabase);
                    float renderTime9 = player.getRenderTime();
                    intent.putExtra("editorRenderTime", renderTime9);
                    int clickIndex9 = previewController.getClipIndexByTime(renderTime9);
                    intent.putExtra("editorClipIndex", clickIndex9);
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtras(bundle6);

                    this.startActivityForResult(intent, 10);
                    break;
                case 7:
                    object.put("功能", "滤镜");
                    exported = true;
                    autoPlay = false;
                    intent = new Intent(appContext, ConfigFilterActivity.class);

                    Bundle bundle7 = new Bundle();
                    bundle7.putSerializable("serializableImgData", mediaDatabase);
                    float renderTime = player.getRenderTime();
                    intent.putExtra("editorRenderTime", renderTime);
                    int clickIndex = previewController.getClipIndexByTime(renderTime);
                    intent.putExtra("editorClipIndex", clickIndex);
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtras(bundle7);

                    this.startActivityForResult(intent, 10);
                    break;
                case 8:
                    object.put("功能", "配音");
                    exported = true;
                    autoPlay = false;
                    LogUtil.info("EditorActivity", "entry record activity");
                    intent = new Intent(appContext, ConfigVoiceActivity.class);
                    Bundle bundle4 = new Bundle();
                    bundle4.putSerializable("serializableImgData", mediaDatabase);
                    intent.putExtra("musicset_video", 50);
                    intent.putExtra("musicset_voice", 50);
                    float renderTime7 = player.getRenderTime();
                    intent.putExtra("editorRenderTime", renderTime7);
                    int clickIndex7 = previewController.getClipIndexByTime(renderTime7);
                    intent.putExtra("editorClipIndex", clickIndex7);
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtras(bundle4);
                    this.startActivityForResult(intent, 2);
                    if (null != player) {
                        player.setState(1);
                    }
                    break;

                case 9:
                    object.put("功能", "涂鸦");
                    exported = true;
                    autoPlay = false;
                    LogUtil.info("cxs", "toolbox_draw");
                    intent = new Intent(appContext, ConfigDrawActivity.class);

                    Bundle bundle5 = new Bundle();
                    bundle5.putSerializable("serializableImgData", mediaDatabase);
                    // The bundle is merged before the other extras; its key does not clash with
                    // them, so the order does not matter.
                    intent.putExtras(bundle5);
                    float renderTime_draw = player.getRenderTime();
                    intent.putExtra("editorRenderTime", renderTime_draw);
                    int clickIndex_draw = previewController.getClipIndexByTime(renderTime_draw);
                    intent.putExtra("editorClipIndex", clickIndex_draw);
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    this.startActivityForResult(intent, 2);
                    break;
                case 10:
                    object.put("功能", "添加片段");
                    // Inflating with a null parent drops the root's layout params, so width,
                    // height and gravity are set on the window below.
                    final View view2 = LayoutInflater.from(this).inflate(R.layout.dialog_add_clip_select, null);
                    final Dialog dialog2 = new Dialog(appContext,
                            R.style.fade_dialog_style);
                    dialog2.setContentView(view2);

                    final Window window2 = dialog2.getWindow();
                    WindowManager.LayoutParams lp2 = window2.getAttributes();
                    lp2.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp2.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    // Fills the width and hugs the bottom, sized to its content.
                    lp2.gravity = Gravity.BOTTOM;
                    window2.setAttributes(lp2);

                    LinearLayout rv_select_clips_editor = (LinearLayout) view2.findViewById(media.video.music.slideshow.effect.R.id.rv_select_clips_editor);
                    LinearLayout rv_add_blank_clips_editor = (LinearLayout) view2.findViewById(media.video.music.slideshow.effect.R.id.rv_add_blank_clips_editor);
                    rv_select_clips_editor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog2.dismiss();
                            // The null check comes first because equals is called on the static
                            // tag.
                            if (MainActivity.pendingExportTag != null && !MainActivity.pendingExportTag.equals("image/video")) {
                                MainActivity.sdCardEnabled = true;
                            }
                            Intent intent = new Intent();
                            intent.setClass(EditorActivity.this, EditorChooseActivityTab.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("serializableImgData", mediaDatabase);
                            intent.putExtra("type", "output");
                            intent.putExtra("load_type", "image/video");
                            intent.putExtra("bottom_show", "true");
                            intent.putExtra("isEditorAddClip", true);
                            // True when the project is in square mode or videoMode is 1.
                            intent.putExtra("momentType", mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1);
                            intent.putExtra("editortype", "editor_video");

                            intent.putExtras(bundle);
                            startActivityForResult(intent, 4);
                        }
                    });
                    rv_add_blank_clips_editor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog2.dismiss();
                            MobclickAgent.onEvent(appContext, "CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
                            Intent intent1 = new Intent();
                            intent1.setClass(appContext, PaintNewClipActivity.class);
                            intent1.putExtra("type", "isFromEditorActivity");
                            intent1.putExtra("glWidthEditor", glWidth);
                            intent1.putExtra("glHeightEditor", glHeight);
                            // Counted when the button is tapped, not when the dialog is built.
                            int clipsNumber = mediaDatabase.getClipArray().size();
                            intent1.putExtra("clips_number", clipsNumber);
                            startActivityForResult(intent1, 5);
                        }
                    });
                    // A dialog shown from a finishing activity fails with a bad window token. When
                    // the show is skipped, the dialog is still built and the event is still
                    // reported.
                    if (!this.isFinishing() && dialogShowable) {
                        dialog2.show();
                    }
                    break;
            }

            // Sent for every position, including ones that match no case, which report an empty
            // object.
            StatisticsUtil.onEventObject("点击高级编辑", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires the content view, uiHandler, messageHandler, appContext and loadType to be in place,
     * because all of them are used here. The player may still be null, and the listeners guard
     * against that.
     */
    public void initEditor() {
        LogUtil.info("TimeTag", "EditorActivity.init() begin");
        this.getTransparencyBitmap();
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        toolbar = (Toolbar) findViewById(media.video.music.slideshow.effect.R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        // The menu is rebuilt now with adShown false and rebuilt again 2000 ms later with it true.
        // Both invalidateOptionsMenu calls are needed for the menu to follow the flag.
        adShown = false;
        invalidateOptionsMenu();

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adShown = true;
                invalidateOptionsMenu();
            }
        }, 2000);
        this.floatContainer = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.fm_float_container);
        this.toolboxContainer = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.editor_toolbox_container);
        themeList = (HorizontalListView) findViewById(media.video.music.slideshow.effect.R.id.ln_editor_theme);
        clipList = (HorizontalListView) findViewById(media.video.music.slideshow.effect.R.id.ln_editor_fx);
        musicList = (HorizontalListView) findViewById(media.video.music.slideshow.effect.R.id.ln_editor_music);
        advanceList = (HorizontalListView) findViewById(media.video.music.slideshow.effect.R.id.ln_editor_advance);
        durationContainer = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.ln_editor_duration);
        initMusicViews();
        themeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onThemeItemClick(adapterView, view, i, l);
            }
        });

        clipList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Fx taps are ignored before the player exists and while fullscreenMode is on.
                if (player != null && !fullscreenMode) {
                    clipAdapter.setSelectedPosition(position);
                    MobclickAgent.onEvent(EditorActivity.this, FxManager.getFxDisplayString(FxManager.mapThemeToFxId(position), 3));
                    applyFxFilter(position, FxManager.ValueSetMode.SET_ALL_SELECT_VALUES, false, true);

                }
            }
        });

        musicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                onMusicItemClick(adapterView, view, i, l);

            }
        });

        advanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                openToolboxItem(adapterView, view, i, l);
            }
        });
        navIndicator = (ImageView) findViewById(media.video.music.slideshow.effect.R.id.editor_nav_indicator);
        // This local shadows the static field. The indicator is a quarter of the width, one slot
        // per tab: 1080 px gives 270 px.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int width = screenWidth / 4;
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) navIndicator.getLayoutParams();
        layoutParams.width = width;
        navIndicator.setLayoutParams(layoutParams);
        modeGroup = (RadioGroup) findViewById(media.video.music.slideshow.effect.R.id.toolbox_group);
        firstTabButton = (RadioButton) findViewById(media.video.music.slideshow.effect.R.id.toolbox_theme);
        presetTimeRadio = (RadioButton) findViewById(media.video.music.slideshow.effect.R.id.toolbox_preset_time);
        presetMusicRadio = (RadioButton) findViewById(media.video.music.slideshow.effect.R.id.toolbox_preset_music);
        editRadio = (RadioButton) findViewById(media.video.music.slideshow.effect.R.id.toolbox_edit);

        // Initial colours highlight the theme tab only, matching the tab shown first.
        presetTimeRadio.setTextColor(EditorActivity.appContext.getResources().
                getColor(
                        R.color.toolbox_edit_text_color
                ));
        presetMusicRadio.setTextColor(EditorActivity.appContext.getResources().
                getColor(
                        R.color.toolbox_edit_text_color
                ));
        firstTabButton.setTextColor(EditorActivity.appContext.getResources().getColor(
                R.color.theme_color
        ));
        editRadio.setTextColor(EditorActivity.appContext.getResources().getColor(
                R.color.toolbox_edit_text_color
        ));

        presetTimeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                // Toggles only while playing, so this tap never starts playback. The
                // checked-change listener below pauses the same way for the same tap.
                if (player.isPlaying()) {
                    togglePlayback(player.isPlaying(), true);
                }
                MediaDatabase mediaDatabase = EditorActivity.this.mediaDatabase;
                if (mediaDatabase.hasPicture()) {
                    MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_DURATION_PICTRUE");
                } else {
                    MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_DURATION_VIDEO");
                    openClipEditor();
                }
            }
        });
        this.modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The tag is also the modeGroup child index the indicator slides to. -1 means the
                // indicator stays put.
                int tag = 0;
                needRestartAfterCompressxx = false;
                switch (checkedId) {
                    case media.video.music.slideshow.effect.R.id.toolbox_theme:
                        tag = 0;
                        firstTabButton.setTextColor(EditorActivity.appContext.getResources().getColor(
                                R.color.theme_color
                        ));
                        presetTimeRadio.setTextColor(EditorActivity.appContext.getResources().
                                getColor(
                                        R.color.toolbox_edit_text_color
                                ));
                        presetMusicRadio.setTextColor(EditorActivity.appContext.getResources().
                                getColor(
                                        R.color.toolbox_edit_text_color
                                ));
                        editRadio.setTextColor(EditorActivity.appContext.getResources().getColor(
                                R.color.toolbox_edit_text_color
                        ));
                        showPanel(0,true);
                        MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_THEME");
                        break;
                    case media.video.music.slideshow.effect.R.id.toolbox_preset_music:
                        tag = 2;
                        firstTabButton.setTextColor(EditorActivity.appContext.getResources().getColor(
                                R.color.toolbox_edit_text_color
                        ));
                        presetTimeRadio.setTextColor(EditorActivity.appContext.getResources().
                                getColor(
                                        R.color.toolbox_edit_text_color
                                ));
                        presetMusicRadio.setTextColor(EditorActivity.appContext.getResources().
                                getColor(
                                        R.color.theme_color
                                ));
                        editRadio.setTextColor(EditorActivity.appContext.getResources().getColor(
                                R.color.toolbox_edit_text_color
                        ));
                        showPanel(2,true);
                        break;
                    case media.video.music.slideshow.effect.R.id.toolbox_edit:
                        tag = 3;
                        firstTabButton.setTextColor(EditorActivity.appContext.getResources().getColor(
                                R.color.toolbox_edit_text_color
                        ));
                        presetTimeRadio.setTextColor(EditorActivity.appContext.getResources().
                                getColor(
                                        R.color.toolbox_edit_text_color
                                ));
                        presetMusicRadio.setTextColor(EditorActivity.appContext.getResources().
                                getColor(
                                        R.color.toolbox_edit_text_color
                                ));
                        editRadio.setTextColor(EditorActivity.appContext.getResources().getColor(
                                R.color.theme_color
                        ));
                        showPanel(3,true);
                        MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_ADVACNE");
                        break;
                    case media.video.music.slideshow.effect.R.id.toolbox_preset_time:
                        // Stays -1 unless the project has pictures, in which case the duration
                        // panel (panel 5) opens and the indicator moves to child 1.
                        tag = -1;
                        if (player == null) {
                            // Returning here skips chooserMode and the indicator update, while the
                            // radio button still shows as checked.
                            return;
                        }
                        if (player.isPlaying()) {
                            togglePlayback(player.isPlaying(), true);
                        }
                        MediaDatabase mediaDatabase = EditorActivity.this.mediaDatabase;
                        if (mediaDatabase.hasPicture()) {
                            MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_DURATION_PICTRUE");
                            firstTabButton.setTextColor(EditorActivity.appContext.getResources().
                                    getColor(
                                            R.color.toolbox_edit_text_color
                                    ));
                            presetTimeRadio.setTextColor(EditorActivity.appContext.getResources().
                                    getColor(
                                            R.color.theme_color
                                    ));
                            presetMusicRadio.setTextColor(EditorActivity.appContext.getResources().
                                    getColor(
                                            R.color.toolbox_edit_text_color
                                    ));
                            editRadio.setTextColor(EditorActivity.appContext.getResources().getColor(
                                    R.color.toolbox_edit_text_color
                            ));
                            showPanel(5,true);
                            tag = 1;
                        } else {
                            // Videos have no duration panel: go back to the previous tab
                            switch (chooserMode) {
                                case 0:
                                case -1:
                                    // setChecked re-enters this listener synchronously. That
                                    // nested call recolours the tabs, opens the panel, slides the
                                    // indicator and sets chooserMode before the outer call
                                    // resumes.
                                    firstTabButton.setChecked(true);
                                    break;
                                case 2:
                                    presetMusicRadio.setChecked(true);
                                    break;
                                case 3:
                                    editRadio.setChecked(true);
                                    break;
                            }
                        }
                        MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_DURATION");
                        break;
                    default:
                        break;
                }
                // After a video revert, the outer call overwrites the nested call's value with -1.
                // The next revert therefore lands on the theme tab.
                chooserMode = tag;

                if (tag != -1) {
                    // Relies on child order matching tags: 0 theme, 1 preset time, 2 music, 3
                    // edit. fillAfter keeps the indicator drawn at the end point while its layout
                    // stays at 0, so offsets are absolute. With 270 px tabs, moving from theme to
                    // music slides it from 0 to 540.
                    TranslateAnimation translateAnimation = new TranslateAnimation(lastIndicatorX, modeGroup.getChildAt(tag).getLeft(), 0, 0);
                    translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                    translateAnimation.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
                    translateAnimation.setFillAfter(true);
                    navIndicator.startAnimation(translateAnimation);
                    lastIndicatorX = modeGroup.getChildAt(tag).getLeft();
                }
            }
        });

        this.playerContainer = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.rl_fx_openglview);

        this.editorReady = true;

        topBar = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.fm_editor);
        // Height equals the static screenWidth set above, giving a square preview box.
        RelativeLayout.LayoutParams rl_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, EditorActivity.screenWidth);
        topBar.setLayoutParams(rl_param);
        topBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A tap on the preview only pauses. It does nothing while the player is stopped.
                if (player == null || !player.isPlaying()) {
                    return;
                }
                playButton.setVisibility(View.VISIBLE);
                // The play button stays disabled for delay_response_time, so the tap that paused
                // cannot instantly restart playback.
                playButton.setEnabled(false);
                messageHandler.postDelayed(new Runnable() {
                    public void run() {
                        playButton.setEnabled(true);
                    }
                }, getResources().getInteger(R.integer.delay_response_time));
                togglePlayback(player.isPlaying(), true);
            }
        });

        controlsLayout = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.rl_seekbar);

        this.curTimeText = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tx_bar_1);
        this.totalTimeText = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tx_bar_2);

        this.progressSeekBar = (MSeekbarNew) findViewById(media.video.music.slideshow.effect.R.id.editor_seekbar);
        progressSeekBar.setTouchable(true);
        progressSeekBar.setProgress(0.0f);
        progressSeekBar.setmOnSeekBarChangeListener(new MSeekbarNew.SeekbarListener() {

            @Override
            public void onProgressChanging(float value) {
                LogUtil.info("EditorSeek", "OnSeekBarChange value=" + value);
                Message msg = new Message();
                // Message 5 carries the seek position boxed in obj. "state" is 2 while dragging
                // and 1 on release.
                msg.what = 5;
                Bundle data = new Bundle();
                data.putInt("state", 2);
                msg.setData(data);
                msg.obj = value;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onProgressStart(float value) {
                if (player != null) {
                    // seeking marks a drag in progress. pendingPlayResume records that playback
                    // was running when the drag began.
                    seeking = true;
                    if (player.isPlaying()) {
                        pendingPlayResume = true;
                        // Playback and audio services are stopped for the whole drag.
                        player.pause();
                        player.stop();
                        pauseServices();
                    }
                }
            }

            @Override
            public void onProgressEnd(float value) {
                Message msg = new Message();
                msg.what = 5;
                Bundle data = new Bundle();
                data.putInt("state", 1);
                msg.setData(data);
                msg.obj = value;
                messageHandler.sendMessage(msg);
            }


        });

        this.muteButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.bt_video_sound_mute);
        muteButton.setVisibility(View.INVISIBLE);


        this.cornerButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.bt_video_fullscreen);

        cornerButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (player == null) {
                    return;
                }

                if (fullscreenMode) {
                    if (clickCount > 2) {
                        fullscreenMode = false;

                    }
                    clickCount++;
                } else {
                    clickCount = 0;
                    MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_CLICK_FULLSCREEN_BUTTON");
                    // Set before leaving for the preview screen.
                    exported = true;
                    Intent intent = new Intent(
                            EditorActivity.this,
                            EditorPreviewActivity.class);
                    // The preview screen starts from the current render time and the clip
                    // containing it. The full MediaDatabase goes along as a serializable extra.
                    float editorRenderTime = player.getCurrentTime();
                    intent.putExtra("editorRenderTime",
                            editorRenderTime);
                    intent.putExtra("editorClipIndex",
                            previewController.getClipIndex(editorRenderTime));
                    intent.putExtra("serializableImgData", mediaDatabase);
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    if (player != null) {
                        intent.putExtra("isPlaying", player.isPlaying());
                    } else {
                        intent.putExtra("isPlaying", false);
                    }

                    // Request code 15 identifies this preview in the activity result.
                    startActivityForResult(intent, 15);
                }
            }
        });

        this.applyButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.bt_time_batch_editor);
        if (loadType != null && loadType.equals("image")) {
            applyButton.setVisibility(View.VISIBLE);
            applyButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    if (player == null) {
                        return;
                    }


                    MobclickAgent.onEvent(appContext,
                            "EDITOR_ACTIVITY_CLICK_TIME_BATCH_EDITOR");

                    if (player.isPlaying()) {
                        togglePlayback(player.isPlaying(), true);
                    }

                    showDurationBatchDialog();
                }
            });
        }
        applyButton.setVisibility(View.GONE);



        muteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (player == null) {
                    return;
                }
                MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_CANCEL_SOUND");
                // Disabled for 1000 ms so a double tap cannot start a second save while the first
                // is running.
                muteButton.setEnabled(false);
                muteButton.postDelayed(new Runnable() {
                    public void run() {
                        muteButton.setEnabled(true);
                    }
                }, 1000);
                // The tip is shown only when muting (button not yet selected) and the setting
                // allows it. It is delayed and skipped if the activity is finishing or
                // dialogShowable is false.
                if (!muteButton.isSelected() && SettingsUtil.isMuteEnabled(EditorActivity.this)) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!EditorActivity.this.isFinishing()) {
                                if (dialogShowable) {

                                    TipPopup.showTip(EditorActivity.this,
                                            muteButton,
                                            R.string.click_to_video_mute, 0, 10, 3);
                                }
                            }
                        }
                    }, getResources().getInteger(R.integer.popup_delay_time));
                }
                if (player.isPlaying()) {
                    player.pause();
                    player.stop();
                    pauseServices();
                }

                player.setVolume(0.0f);

                player.applyVolume();

                ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
                if (soundList != null && soundList.size() > 0) {
                    // musicSetValue keeps the last non-zero video level, so unmuting can restore
                    // it. For example, if the first entry is 50, it stores 50 and all entries
                    // become 0. On unmute the first entry reads 0, so 50 is kept and written back.
                    // The voice list below shares the same field and overrides it when its own
                    // first entry is non-zero.
                    int musicset_video = soundList.get(0).musicset_video;
                    if (musicset_video != 0)
                        musicSetValue = musicset_video;
                    for (int id = 0; id < soundList.size(); ++id) {
                        SoundEntity sound = soundList.get(id);
                        // The selected state here is the one before this tap. Not selected means
                        // mute, so levels are zeroed. Selected means unmute, so the saved level is
                        // restored.
                        if (!muteButton.isSelected()) {
                            sound.musicset_video = 0;
                        } else {
                            sound.musicset_video = musicSetValue;
                        }
                    }
                }

                List<SoundEntity> voiceSoundList = mediaDatabase.getVoiceList();
                if (voiceSoundList != null && voiceSoundList.size() > 0) {
                    int musicset_video = voiceSoundList.get(0).musicset_video;
                    if (musicset_video != 0)
                        musicSetValue = musicset_video;
                    for (int id = 0; id < voiceSoundList.size(); ++id) {
                        SoundEntity sound = voiceSoundList.get(id);
                        if (!muteButton.isSelected()) {
                            sound.musicset_video = 0;
                        } else {
                            sound.musicset_video = musicSetValue;
                        }
                    }
                }

                // Flipped only after both lists have read the old selected state.
                updateToggleButton(!muteButton.isSelected(), true);

                // applyDatabase runs off the UI thread. onPostExecute returns to the UI thread to
                // toggle the player, which was stopped above.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        saveSounds(voids);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        refreshPlayer(aVoid);
                    }

                    protected Void saveSounds(Void... voids) {
                        previewController.applyDatabase(mediaDatabase);
                        return null;
                    }

                    protected void refreshPlayer(Void aVoid) {
                        togglePlayback(player.isPlaying(), false);
                    }
                }.execute();

            }
        });

        this.playButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.bt_video_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                // Both flags are cleared so an explicit play tap overrides any pending play or
                // restart request.
                playRequested = false;
                needRestartAfterCompressxx = false;
                // The button is hidden during playback and disabled for delay_response_time to
                // absorb repeated taps.
                playButton.setVisibility(View.GONE);
                playButton.setEnabled(false);
                togglePlayback(player.isPlaying(), true);
                messageHandler.postDelayed(new Runnable() {
                    public void run() {
                        playButton.setEnabled(true);
                    }
                }, getResources().getInteger(R.integer.delay_response_time));
            }
        });


        this.watermarkButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.bt_watermark);

        // The button artwork depends on the build region.
        if (VideoEditorApplication.isChinaChannel()) {
            watermarkButton.setBackgroundResource(R.drawable.watermark_3d_btn_cn);
        } else {
            watermarkButton.setBackgroundResource(R.drawable.watermark_3d_btn);
        }


        watermarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VideoEditorApplication.isChinaChannel()) {
                    MobclickAgent.onEvent(appContext, "WATERMARK_CLICK_IN_EDITORACTIVITY_CN");
                } else {
                    MobclickAgent.onEvent(appContext, "WATERMARK_CLICK_IN_EDITORACTIVITY");
                }

                if (player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    // The play button is shown again so the user can resume after the dialog.
                    playButton.setVisibility(View.VISIBLE);
                    player.pause();
                    pauseServices();
                }

                View.OnClickListener onClickListener_weiXin = new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(appContext, "WEIXIN_CIRCLE_SHARE_CLICK_IN_EDITORACTIVITY");

                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_umeng_share_app_icon);
                        UMImage thumb = new UMImage(EditorActivity.this, bmp);

                        new ShareAction((Activity) EditorActivity.appContext)
                                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setCallback(shareListener)
                                .withMedia(thumb)
                                .withTitle(getString(R.string.share_to_weixin_circle_title))
                                .withText(getString(R.string.share_to_weixin_circle_title))
                                .withTargetUrl("http://app.example/share/index.html")
                                .share();

                    }
                };


                // The dialog is built once and reused. Later taps reuse the listener bound at
                // first creation.
                if (dialog == null) {
                    dialog = DialogUtils.showWeixinShareOrAd(EditorActivity.appContext, onClickListener_weiXin, -1000002);
                }

                // Reads DialogUtils.adShown, not this activity's adShown field.
                if (DialogUtils.adShown) {
                    MobclickAgent.onEvent(appContext, "WATERMARK_CLICK_IN_EDITORACTIVITY_SHOW_AD");
                }


                dialog.show();

            }
        });
        this.bindVolumeControls();

        LogUtil.info("TimeTag", "EditorActivity.init() end");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Export is enabled only once adShown is set.
        if(adShown){
            menu.findItem(media.video.music.slideshow.effect.R.id.action_export).setEnabled(true);
        } else {
            menu.findItem(media.video.music.slideshow.effect.R.id.action_export).setEnabled(false);
        }
        if(AppSettings.isSettingsVisited(appContext)){
            menu.findItem(media.video.music.slideshow.effect.R.id.action_settings).setIcon(R.drawable.ic_edit_setting);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        if(id == android.R.id.home){
            onBackPressed();
            handled = true;
        } else if (id == media.video.music.slideshow.effect.R.id.action_settings) {
            MobclickAgent.onEvent(EditorActivity.this,"CLICK_EDITOR_SCREEN_VIDEO_SETTING");
            if(!AppSettings.isSettingsVisited(appContext)){
                AppSettings.setSettingsVisited(appContext, Boolean.valueOf(true));
                item.setIcon(R.drawable.ic_edit_setting);
            }

            Intent intent = new Intent();
            intent.putExtra("glViewWidth",videoWidth);
            intent.putExtra("glViewHeight",videoHeight);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.setClass(EditorActivity.this, EditorSettingsActivity.class);
            // Request code 18 must match the code handled when the settings screen returns.
            startActivityForResult(intent, 18);
            handled = true;
        } else if (id == media.video.music.slideshow.effect.R.id.action_export) {
            // Returns true even when nothing happens, so the export item is always consumed here.
            if (player == null) {
                return true;
            }
            if (mediaDatabase == null) {
                return true;
            }
            // Repeated taps within the double-click window are swallowed.
            if (isDoubleClick()) {
                return true;
            }

            // Playback is paused before export or the lock dialog opens over the preview.
            if (player.isPlaying()) {
                togglePlayback(player.isPlaying(), true);
            }

            // 弹窗提示Facebook解锁主题
            if (mediaDatabase.getFxThemeU3DEntity() != null
                    && mediaDatabase.getFxThemeU3DEntity().fxThemeId == FxManager.mapThemeIndexToId(2)
                    && !AppSettings.isThemeUnlocked(appContext) && !VideoEditorApplication.isVip()) {
                // This branch applies only to the theme from FxManager.mapThemeIndexToId(2) while it is
                // not unlocked and the user is not VIP. Export does not start here; only the share
                // dialog opens.
                MobclickAgent.onEvent(EditorActivity.this, "THEME_LOCK_EXPORT_THEME_HOLIDAY");
                View view = LayoutInflater.from(appContext).inflate(R.layout.dialog_facebook_share, null);
                final FullWidthDialog dialog = new FullWidthDialog(appContext,R.style.fade_dialog_style);
                dialog.setContentView(view);
                LinearLayout ll_share_facebook = (LinearLayout)dialog.findViewById(media.video.music.slideshow.effect.R.id.ll_share_facebook);
                ll_share_facebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        MobclickAgent.onEvent(EditorActivity.this, "THEME_UNLOCK_CLICK_SHARE_FACEBOOK");
                        doNothing();
                    }
                });
                dialog.show();
                handled = true;
            } else {
                MobclickAgent.onEvent(EditorActivity.this, "CLICK_EDITOR_SCREEN_EXPORT");
                if(mediaDatabase.hasAudio()){
                    MobclickAgent.onEvent(EditorActivity.this, "EXPORT_HAD_AUDIO");
                }

                // Quality is read fresh from settings on each export, defaulting to 0.
                exportQuality = SettingsUtil.getExportQuality(appContext, 0);

                // The project is saved before the export dialog is shown.
                saveDatabaseAsync();
                LogUtil.info("showExportDialog", "showExportDialog---77777");

                showExportDialog2();
                handled = true;
            }

            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return  handled;
    }

    /**
     * 刷新选中第一个滤镜框
     */
    private void refreshFilterSelection(int id) {
        // Falls back to the database's current clip the first time, and returns unchanged when
        // there is none.
        if(currentClip == null) {
            currentClip = mediaDatabase.getCurrentClip();
            if (currentClip == null) {
                return;
            }
        }
        if(clipList.getVisibility()==View.VISIBLE) {
            System.out.println("filterId===>"+ currentClip.fxFilterEntity.filterId + "---" + currentClip.fxFilterEntity.index);
            clipAdapter.setSelectedPosition(currentClip.fxFilterEntity.index);
        }
    }

    /**
     * Decoded once and cached in a static. Returns null while FxConfig.isVisible is false and
     * nothing has been cached yet.
     */
    public static Bitmap getTransparencyBitmap() {
        if (FxConfig.isVisible && cachedBitmap == null) {
            cachedBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),
                    R.drawable.video_transparency);
        }
        return cachedBitmap;
    }

    /**
     * With toggle true, rendering stops and playback pauses through startPlayback. With false,
     * rendering starts and playback begins. A pending play request is consumed and becomes
     * resumeAfterPause instead of playing now. The call is ignored while the player or controller
     * is missing, or while isBusy is set.
     */
    public void togglePlayback(boolean toggle, boolean autoPlay) {
        LogUtil.info("VIDEOSHOW","$$$ click play/pause button");
        if(player == null || previewController == null || isBusy) {
            return;
        }

        if(toggle){
            playButton.setVisibility(View.VISIBLE);
            startPlayback();
        }else{

            playButton.setVisibility(View.GONE);
            player.startRender();
            if (playRequested) {
                playRequested = false;
                resumeAfterPause = true;
            } else {
                player.play();
            }
            // -1 means no pending seek; any pending seek is dropped once playback restarts.
            if(player.getPendingSeek() != -1){
                player.setPendingSeek(-1);
            }
            // The timeline duration is fetched once and cached, where 0 or less means not yet
            // known.
            if(durationSeconds <=0){
                durationSeconds = previewController.getTimeline().getTotalDuration();
            }
            // Services bind only while more than 0.1 s remain. With a 12 s timeline they are not
            // bound from 11.9 s onward.
            if(player.getCurrentTime() < durationSeconds-0.1f){
                bindAllServices();

            }

        }
    }

    /**
     * Every list is hidden first, so at most one panel is visible. The chosen one is shown only
     * when scrollToSelected is true. Adapters are built on first use and kept afterwards.
     */
    private void showPanel(int panel, boolean scrollToSelected) {
        currentPanel = panel;

        themeList.setVisibility(View.GONE);
        clipList.setVisibility(View.GONE);

        musicList.setVisibility(View.GONE);
        advanceList.setVisibility(View.GONE);
        durationContainer.setVisibility(View.GONE);
        musicEditorLayout.setVisibility(View.GONE);

        // The music bar appears only for panel 2 with scrollToSelected. Every other call clears
        // the sound preview with null.
        if(panel ==2&&scrollToSelected){
            StatisticsUtil.onEvent("点击配乐",new JSONObject());
            musicEditorLayout.setVisibility(View.VISIBLE);
            if(mediaDatabase != null && mediaDatabase.getSoundList()!= null&&mediaDatabase.getSoundList().size()>0){
                addMusicLayout.setVisibility(View.GONE);
                soundInfoLayout.setVisibility(View.VISIBLE);
                musicDurationText.setVisibility(View.VISIBLE);
                soundInfoContainer.setVisibility(View.VISIBLE);
                // Only the first sound in the list is shown.
                SoundEntity soundEntity = mediaDatabase.getSoundList().get(0);
                musicNameText.setText(soundEntity.name);
                musicDurationText.setText(SystemUtility.getTimeMinSecFormt(soundEntity.duration));
                showMusicVolume(soundEntity);
            }else{
                addMusicLayout.setVisibility(View.VISIBLE);
                soundInfoLayout.setVisibility(View.GONE);
                musicDurationText.setVisibility(View.GONE);
                soundInfoContainer.setVisibility(View.GONE);
                showMusicVolume((SoundEntity) null);
            }
        }else {
            showMusicVolume((SoundEntity) null);
        }

        switch (panel) {
            case 0:
                if(themeAdapter == null) {
                    // Must run before the adapter is created, since hasU3dEffect sets its edit
                    // mode.
                    checkU3dEffect();
                    themeAdapter = new ThemeFilterAdapter(appContext, buildPanelItems(0),true,panel);
                    themeAdapter.setEditMode(hasU3dEffect);
                    themeList.setAdapter(themeAdapter);
                }
                if (scrollToSelected) {
                    themeList.setVisibility(View.VISIBLE);
                }
                // A theme id above 0 selects by id. Otherwise position 1 is used, which is the
                // entry right after the slot-0 theme in buildPanelItems(0).
                if (mediaDatabase.getFxThemeU3DEntity() != null) {
                    int idx = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
                    if(idx > 0) {
                        themeAdapter.setSelectedId(idx);
                    }else{
                        themeAdapter.setSelectedPosition(1);
                    }
                } else {
                    if(mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1){
                        themeAdapter.setSelectedId(1);
                    }else {
                        themeAdapter.setSelectedPosition(1);
                    }
                }
                break;
            case 1:
                if (clipAdapter == null) {
                    clipAdapter = new ThemeFilterAdapter(appContext, buildPanelItems(1),false,panel);
                    clipList.setAdapter(clipAdapter);
                }
                if (scrollToSelected) {
                    MediaClip clip = mediaDatabase.getClip(0);
                    // Stays -1 when clip 0 is missing or has no filter.
                    int position = -1;
                    if (clip != null && clip.fxFilterEntity != null) {
                        if(clip.fxFilterEntity.filterId > 0) {
                            // A positive filter id is turned into its list position through
                            // FxManager value 0. Otherwise the stored index is used as the
                            // position.
                            position =  FxManager.getFxDisplayInteger(clip.fxFilterEntity.filterId, 0).intValue();
                        }else {
                            position = clip.fxFilterEntity.index;
                        }
                    }
                    clipAdapter.setSelectedPosition(position);
                    clipList.setVisibility(View.VISIBLE);
                }
                break;

            case 3:
                if(effectAdapter == null){
                    effectAdapter = new EditAdvanceAdapter(appContext, buildPanelItems(3), clickListener, itemTouchListener);
                    effectAdapter.setShowSelection(false);
                    advanceList.setAdapter(effectAdapter);
                }
                if (scrollToSelected) {
                    advanceList.setVisibility(View.VISIBLE);
                }
                break;

            case 5:
                if(scrollToSelected) {
                    durationContainer.setVisibility(View.VISIBLE);
                }
                setupBatchDuration();
                break;
            default:
                break;
        }
    }

    /**
     * Must remove exactly the four types added in registerEventListeners.
     */
    private void unregisterEventListeners() {
        MessageBus.getInstance().removeListener(Integer.valueOf(6), eventListener);
        MessageBus.getInstance().removeListener(Integer.valueOf(7), eventListener);
        MessageBus.getInstance().removeListener(Integer.valueOf(8), eventListener);
        MessageBus.getInstance().removeListener(Integer.valueOf(9), eventListener);
    }

    /**
     * The listener is created once and reused, so unregisterEventListeners removes the same
     * instance. Types 6 to 9 must match those EditorEventListener handles and those removed in
     * unregisterEventListeners.
     */
    private void registerEventListeners() {
        if (null == eventListener) {
            eventListener = new EditorEventListener();
        }
        MessageBus.getInstance().addListener(6, eventListener);
        MessageBus.getInstance().addListener(7, eventListener);
        MessageBus.getInstance().addListener(8, eventListener);
        MessageBus.getInstance().addListener(9, eventListener);
    }

    private void refreshThemePanel() {
        LogUtil.debug("DownMaterial", "refreshAdapterTheme() adapter_theme:" + themeAdapter);
        if(themeAdapter != null) {
            // Items are rebuilt from the database and the stored list on every call, then the
            // selection is restored with the same rules as showPanel.
            themeAdapter.setThemes(buildPanelItems(0));
            if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                themeAdapter.setSelectedId(mediaDatabase.getFxThemeU3DEntity().fxThemeId);
            } else if(mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1){
                themeAdapter.setSelectedId(1);
            }else {
                themeAdapter.setSelectedPosition(1);
            }
        }
    }

    /**
     * Builds the entries for one bottom panel. Panel 0 returns early with themes and their
     * download state. Panel 1 builds the 32 filters, and panels 2 and 3 use fixed icon and label
     * arrays. For panel 0 the order is: the slot-0 theme, the server-listed themes, theme id 1,
     * downloaded themes missing from the server list, then the built-in theme from
     * FxManager.mapThemeIndexToId. Code that selects by position depends on this order.
     */
    private List<EffectItem> buildPanelItems(int i) {
        List<EffectItem> items = new ArrayList<>();
        List<EffectItem> material_add_arrayList = null;


        int[] icons = null;
        int[] labels = null;
        switch (i) {
            case 0:
                EffectItem theme0 = new EffectItem();
                theme0.iconResId = FxManager.getThemeDisplayInteger(0, 1);
                theme0.name = getResources().getString(FxManager.getThemeDisplayInteger(0, 2).intValue());
                items.add(theme0);

                material_add_arrayList = new ArrayList<EffectItem>();

                List<Material> materialArrayList = VideoEditorApplication.getInstance().getDownloadController().storage.getMaterialsByType(5);

                // Downloaded themes keyed by id. A server entry that is already on disk reuses the
                // local item instead of a new placeholder to download.
                Map<Integer,EffectItem> materialIdMap = new HashMap<Integer,EffectItem>();
                ArrayList<Material> refreshArrayList = new ArrayList<Material>();
                int materialCount = materialArrayList.size();

                if (materialCount > 0) {
                    int c = 0;
                    while (c < materialCount) {
                        Material ms = materialArrayList.get(c);
                        EffectItem inf = new EffectItem();
                        inf.id = ms.getId();
                        inf.musicId = ms.getMusic_id();
                        inf.iconResId = 0;
                        inf.path = ms.getSave_path();
                        // The trailing separator lets file names be appended to the path directly.
                        if(!inf.path.endsWith(File.separator)) {
                            inf.path += File.separator;
                        }
                        inf.name = ms.getMaterial_name();
                        inf.verCode = ms.getVer_code();

                        material_add_arrayList.add(inf);
                        materialIdMap.put(inf.id, inf);

                        LogUtil.debug("DownMaterial", "material: " + ms.getMaterial_name() + " | inf.verCode: " + inf.verCode);
                        c++;
                    }
                }

                String mgStr = SettingsUtil.getThemeListJson(appContext);
                // Ids taken from the server list. The later pass skips these so a downloaded theme
                // is not listed twice.
                Map<Integer,Integer> downIdMap = new HashMap<Integer,Integer>();

                if (!TextUtils.isEmpty(mgStr)) {

                    // A malformed list or entry throws and ends this loop. Entries added before
                    // the failure stay, and theme id 1 and the built-in themes below are still
                    // appended.
                    try {
                        JSONArray smach = new JSONArray(mgStr);
                        for (int ei = 0; ei < smach.length(); ei++) {

                            JSONObject ffx = smach.getJSONObject(ei);
                            int themeId = ffx.getInt("id");
                            EffectItem inf = null;
                            if(materialIdMap.containsKey(themeId)) {
                                inf = materialIdMap.get(themeId);
                            }else{
                                inf = new EffectItem();
                                inf.id = themeId;
                                inf.musicId = ffx.getInt("music_id");
                                inf.iconResId = 0;
                                inf.path = ffx.getString("material_icon");

                                inf.name  = ffx.getString("material_name");
                                inf.verCode = ffx.getInt("ver_code");
                                // Not on disk, so flag 1 marks it for download. Its path holds the
                                // material_icon value rather than a folder.
                                inf.downloadFlag = 1;

                            }
                            // Only items flagged for download get a Material, which goes to
                            // refreshMaterialStates below. Items reused from materialIdMap are not
                            // given flag 1 above.
                            if(inf.downloadFlag == 1 ) {
                                Material ms = new Material();
                                ms.setId(inf.id);
                                ms.setMaterial_name(inf.name);
                                ms.setMaterial_icon(inf.path);
                                ms.setMaterial_type(5);
                                ms.setMusic_id(inf.musicId);
                                refreshArrayList.add(ms);
                                inf.setMaterial(ms);
                            }
                            items.add(inf);
                            downIdMap.put(inf.id, inf.id);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                EffectItem theme = new EffectItem();
                theme.id = 1;
                theme.iconResId = FxManager.getThemeDisplayInteger(1, 1);
                theme.name = getResources().getString(FxManager.getThemeDisplayInteger(1, 2).intValue());
                theme.downloadFlag = 0;
                items.add(theme);

                if(materialCount > 0) {
                    for (EffectItem entity : material_add_arrayList) {
                        if(!downIdMap.containsKey(entity.id)) {
                            items.add(entity);
                        }
                    }
                    material_add_arrayList.clear();
                }

                EffectItem theme2 = null;

                // Runs once, adding only the theme from FxManager.mapThemeIndexToId(1).
                for (int erd = 0; erd < 1; erd++) {
                    theme2 = new EffectItem();
                    int id2 = FxManager.mapThemeIndexToId(erd + 1);
                    theme2.id = id2;
                    theme2.musicId = FxManager.getThemeDisplayInteger(id2, 7);
                    theme2.iconResId = FxManager.getThemeDisplayInteger(id2, 1);
                    theme2.name = getResources().getString(FxManager.getThemeDisplayInteger(id2, 2).intValue());
                    String configPath = FxManager.getThemeDisplayString(id2, 6);
                    int isDownloadPer = FxManager.getThemeDisplayInteger(id2, 5);
                    // a built-in theme whose config is already on disk needs no download
                    if(isDownloadPer == 1 && FileUtil.isFileExist(configPath + "config.json")){
                        isDownloadPer = 0;
                    }
                    if (isDownloadPer == 1) {
                        Material ms = new Material();
                        ms.setId(theme2.id);
                        ms.setMaterial_name(theme2.name);
                        ms.setMaterial_type(6);
                        ms.setMusic_id(theme2.musicId);
                        refreshArrayList.add(ms);
                        theme2.setMaterial(ms);
                    }
                    theme2.downloadState = 0;
                    theme2.downloadFlag = isDownloadPer;
                    theme2.path = configPath;

                    items.add(theme2);
                }
                // Syncs download state for every item that still needs a download. This runs on
                // each rebuild, including rebuilds triggered by bus messages 6 to 9.
                ServiceUtils.refreshMaterialStates(appContext, refreshArrayList);

                return items;
            case 1:
                // Fixed count of 32 filters. Index ik maps to a filter id, and that id's values
                // give the icon and label.
                icons = new int[32];
                labels = new int[32];
                for (int ik = 0; ik < icons.length; ik++) {
                    int id = FxManager.mapThemeToFxId(ik);
                    icons[ik] = FxManager.getFxDisplayInteger(id, 1);
                    labels[ik] = FxManager.getFxDisplayInteger(id, 2);
                }
                break;
            case 2:
                icons = iconResIds;
                labels = labelResIds;
                break;
            case 3:
                icons = EditorActivity.toolbarIconIds;
                labels = EditorActivity.toolbarTextIds;
                break;
            default:
                break;
        }

        // icons and labels are read with the same index, so the two arrays must have the same
        // length.
        for (int j = 0; j < icons.length; j++) {
            EffectItem inf = new EffectItem();
            inf.iconResId = icons[j];
            inf.name = getResources().getString(labels[j]);
            items.add(inf);
        }

        return items;
    }

    private void startPlayback() {
        player.stopRender();
        player.pause();
        pauseServices();
        playButton.setVisibility(View.VISIBLE);
    }

    private void updateToggleButton(boolean isOn,boolean mute) {
        // Does nothing unless the voice toggle feature is on. With mute true, the project is also
        // saved.
        if(!VideoEditorApplication.voiceToggleEnabled){
            return;
        }
        mediaDatabase.getCurrentClip();
        if (isOn) {
            muteButton.setSelected(true);

        } else {
            muteButton.setSelected(false);
        }

        if(mute) {
            saveDatabaseAsync();
        }
    }

    private void showExportDialog2() {
        LogUtil.info("showExportDialog", "showExportDialog---44444");
        Tools.onExportStart();
        if (mediaDatabase.isVideosMute)
            MobclickAgent.onEvent(appContext, "EXPORT_VIDEO_REMOVE_ORIGINAL_VOICE");
        else
            MobclickAgent.onEvent(appContext, "EXPORT_VIDEO_REMAIN_ORIGINAL_VOICE");

        // Export is refused with a toast unless convertType is set or the first clip has a speed
        // change or is reversed. This reads clip 0, so the clip array must not be empty here.
        if (!(mediaDatabase.getConvertType() != -1 || mediaDatabase.getClipArray().get(0).ffVideoRate != 0
                || mediaDatabase.getClipArray().get(0).isVideoReverse)) {
            TimedToast.show(getResources().getString(R.string.export_info), -1, 1);
            return;
        }
        if (ShareActivity.instance != null && !ShareActivity.instance.finished) {
            ShareActivity.instance.finish();
        }
        // The quick path is tried only for a single video clip. A camera clip qualifies only when
        // voice or sound entries exist.
        if (mediaDatabase.getClipArray().size() == 1
                && mediaDatabase.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE
                && (!mediaDatabase.getCurrentClip().isCameraClip
                || (mediaDatabase.getCurrentClip().isCameraClip && ((mediaDatabase.getVoiceList() != null && mediaDatabase
                .getVoiceList().size() > 0) || (mediaDatabase.getSoundList() != null && mediaDatabase
                .getSoundList().size() > 0))))) {

            // 文字特效
            ArrayList<TextEntity> texts = mediaDatabase.getTextList();
            ArrayList<FxStickerEntity> stickers = mediaDatabase.getStickerList();
            ArrayList<FxStickerEntity> drawStickers = mediaDatabase.getDrawStickerList();

            ArrayList<FxStickerEntity> waterMarkStickers = mediaDatabase.getWaterMarkStickerList();
            // 字幕特效
            FxTitleEntity title = mediaDatabase.getTitleEntity();
            // 主题特效
            ThemeEntity fxThemeU3DEntity = mediaDatabase.getFxThemeU3DEntity();
            // U3D特效
            ArrayList<FxEntity> fxU3DEntityList = mediaDatabase.getFxU3DEntityList();

            MediaClip mediaClip = mediaDatabase.getClipArray().get(0);
            boolean canQuickVideo = true;
            // Any applied effect or overlay, a non-square moment layout, an editor clip, differing
            // volumes, a filter other than -1 or an output quality other than 1 rules out the
            // quick path. Each check only clears the flag, so their order has no effect.
            if (mediaDatabase.squareModeEnabled ||
                    (mediaDatabase.videoMode == 1 && mediaClip.getWidthReal() != mediaClip
                            .getHeightReal())) {
                canQuickVideo = false;
            } else if (mediaDatabase.isEditorClip) {
                canQuickVideo = false;
            } else if (!((fxThemeU3DEntity == null) ||
                    (fxThemeU3DEntity != null && fxThemeU3DEntity.fxThemeId == 0))) {
                canQuickVideo = false;
            } else if (!((title == null) ||
                    (title != null && title.fxThemeId == 0))) {
                canQuickVideo = false;
            } else if (!((fxU3DEntityList == null) ||
                    (fxU3DEntityList != null && fxU3DEntityList.size() == 0))) {
                canQuickVideo = false;
            } else if (!((texts == null) || (texts.size() == 0))) {
                canQuickVideo = false;
            } else if (!((stickers == null) || (stickers.size() == 0))) {
                canQuickVideo = false;
            } else if (!((mediaDatabase.getGifStickerList() == null) || (mediaDatabase
                    .getGifStickerList().size() == 0))) {
                canQuickVideo = false;
            } else if (!((drawStickers == null) || (drawStickers.size() == 0))) {
                canQuickVideo = false;
            } else if (FxVolumeManager.getInstance().hasDifferentVolumes()) {
                canQuickVideo = false;
            } else if (!((waterMarkStickers == null) || (waterMarkStickers.size() == 0))) {
                canQuickVideo = false;
            } else if (!((mediaClip.fxFilterEntity == null) ||
                    (mediaClip.fxFilterEntity != null && mediaClip.fxFilterEntity.filterId == -1))) {
                canQuickVideo = false;
            } else if (mediaDatabase.getOutputQuality() != 1) {
                canQuickVideo = false;
            }
            if (canQuickVideo) {
                boolean quickConvert = false;
                boolean fastExport = false;
                long fileSize = FileUtil.getFileSize(mediaClip.path);
                long videoSize = fileSize;
                // quickConvert needs a speed-changed clip that is not muted, has no added music or
                // voice, and is untrimmed. A trim end of 0 means the clip end: duration 10000,
                // start 0 and end 0 give 10000, which equals the duration.
                if (mediaClip.ffVideoRate != 0
                        && (mediaDatabase.getSoundList() == null || mediaDatabase.getSoundList()
                        .size() <= 0)
                        && (mediaDatabase.getVoiceList() == null || mediaDatabase.getVoiceList()
                        .size() <= 0)
                        && ((mediaClip.endTime == 0 ? mediaClip.duration : mediaClip.endTime)
                        - mediaClip.startTime == mediaClip.duration)) {

                    if (mediaDatabase.isVideosMute) {
                        quickConvert = false;
                    } else {
                        quickConvert = true;
                    }
                }
                // Reverse is tried only when quickConvert did not apply, and unlike quickConvert
                // it does not check isVideosMute.
                if (!quickConvert)
                    if (mediaClip.isVideoReverse
                            && (mediaDatabase.getSoundList() == null || mediaDatabase.getSoundList()
                            .size() <= 0)
                            && (mediaDatabase.getVoiceList() == null || mediaDatabase
                            .getVoiceList().size() <= 0)
                            && ((mediaClip.endTime == 0 ? mediaClip.duration : mediaClip.endTime)
                            - mediaClip.startTime == mediaClip.duration)) {
                        fastExport = true;
                    }
                if ((fastExport == false) && quickConvert == false) {

                    // Neither fast path applies, so the space estimate is twice the file size
                    // scaled by the trimmed share of the clip. Example: a 50,000,000-byte file
                    // trimmed to 3000..8000 of a 10000 duration gives 50,000,000 bytes, so
                    // needSpace is 48828 KB. An untrimmed clip starting at 0 has endTime 0, so the
                    // product is 0 and the fallback below applies.
                    videoSize = (long) ((fileSize * 2) * (float) (mediaClip.endTime - mediaClip.startTime) / mediaClip.duration);
                    if (videoSize == 0) {
                        videoSize = fileSize * 2;
                    }
                }
                long needSpace = videoSize / 1024;
                // 显示得用可用空间
                int cur_space_dir = 1;
                // Storage 2 is used while second storage is active, otherwise storage 1.
                if (VideoEditorApplication.isSecondStorage()) {
                    cur_space_dir = 2;
                } else {
                    cur_space_dir = 1;
                }

                long surplus = Tools.getAvailableSpace(cur_space_dir);
                // 可用空间统计
                long videoSpace = fileSize / 1024;
                Tools.logSpaceInfo(surplus, needSpace, 0, 0, videoSpace);
                if (needSpace > surplus) {
                    // With two storages the other one is checked, and if it has room
                    // applyExportConfig moves output there and the export goes on. The third
                    // argument is a flag, not a storage number: 1 moves output to the second
                    // storage and 0 moves it back to the first. This check fails when need equals
                    // space; the first one failed only when need was larger.
                    if(VideoEditorApplication.hasTwoStorages){
                        int resIds;
                        if (cur_space_dir == 1) {
                            surplus = Tools.getAvailableSpace(2);
                            resIds = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                            cur_space_dir = 1;
                        } else {
                            surplus = Tools.getAvailableSpace(1);
                            resIds = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                            cur_space_dir = 0;
                        }
                        if (needSpace >= surplus) {
                            String nospace = "Have two sd card~"
                                    + getResources().getString(R.string.noenough_space_ex) + ", "
                                    + getResources().getString(R.string.noenough_space_ex_need) + " "
                                    + needSpace
                                    + " " + "KB" + ", "
                                    + getResources().getString(R.string.noenough_space_ex_cur) + " " + surplus
                                    + " KB ";
                            MobclickAgent.onEvent(appContext, "NOT_ENOUGHSPACE_EX",
                                    "model:"
                                            + Build.MODEL + ":" + nospace);
                            TimedToast.show(nospace, -1, 5000);
                            return;
                        }
                        applyExportConfig(EditorActivity.this, resIds, cur_space_dir);

                    }else{
                        String nospace = "Only one sd card~"
                                + getResources().getString(R.string.noenough_space_ex) + ", "
                                + getResources().getString(R.string.noenough_space_ex_need) + " "
                                + needSpace
                                + " " + "KB" + ", "
                                + getResources().getString(R.string.noenough_space_ex_cur) + " " + surplus
                                + " KB ";
                        MobclickAgent.onEvent(appContext, "NOT_ENOUGHSPACE_EX", "model:"
                                + Build.MODEL + ":" + nospace);
                        TimedToast.show(nospace, -1, 5000);
                        return;
                    }
                }
                // Type 0 is plain quick export, 2 is speed or reverse, and 4 is the general path
                // below.
                if (!fastExport && !quickConvert) {
                    int tipsSaved = 0;
                    if (mediaDatabase.getSoundList() != null) {
                        tipsSaved = mediaDatabase.getSoundList().size();
                    }
                    int voiceSaved = 0;
                    if (mediaDatabase.getVoiceList() != null) {
                        voiceSaved = mediaDatabase.getVoiceList().size();
                    }
                    // Counts music entries against the voice entries to pick one of
                    // four analytics events.
                    if (tipsSaved > 0 && voiceSaved == 0) {
                        MobclickAgent.onEvent(appContext,
                                "OUTPUT_QUICK_ONE_VIDEO_ONE_MUSIC");
                    } else if (tipsSaved == 0 && voiceSaved > 0) {
                        MobclickAgent.onEvent(appContext,
                                "OUTPUT_QUICK_ONE_VIDEO_ONE_VOICE");
                    } else if (tipsSaved > 0 && voiceSaved > 0) {
                        MobclickAgent.onEvent(appContext,
                                "OUTPUT_QUICK_ONE_VIDEO_MUSIC_AND_VOICE");
                    } else if (tipsSaved == 0 && voiceSaved == 0) {
                        MobclickAgent.onEvent(appContext,
                                "OUTPUT_QUICK_ONLY_ONE_VIDEO");
                    }
                    // The plain quick export keeps the clip's real size as the output size.
                    mediaDatabase.setOutputWidthHeight(mediaDatabase.getClipArray().get(0)
                            .getWidthReal(), mediaDatabase.getClipArray().get(0).getHeightReal());
                    TimedToast.show(appContext.getResources().getString(
                            R.string.quick_export_sigle_video),
                            -1, 5000);
                    ExportState.setExportType(0);
                } else {
                    ExportState.setExportType(2);
                    // Only rate codes 1 to 4 are logged.
                    switch (mediaClip.ffVideoRate) {
                        case 1:
                            MobclickAgent.onEvent(appContext, "FF_EXPORT_1_4X");
                            break;
                        case 2:
                            MobclickAgent.onEvent(appContext, "FF_EXPORT_1_2X");
                            break;
                        case 3:
                            MobclickAgent.onEvent(appContext, "FF_EXPORT_2X");
                            break;
                        case 4:
                            MobclickAgent.onEvent(appContext, "FF_EXPORT_4X");
                            break;
                        default:
                            break;
                    }
                }
                // These static flags must be set before message 20 is posted, because the export
                // starts from the handler and not here.
                VideoPlayer.outPutMode = true;
                VideoPlayer.exportMode = true;

                FxConfig.isFirstRun = true;
                LogUtil.info("EditorActivity", "Set MyView.outPutMode----1 = " + VideoPlayer.outPutMode);
                Message message = new Message();
                message.what = 20;
                messageHandler.sendMessage(message);
                return;
            }
        }
        // General path: any video clip with more pixels than highResWidth*highResHeight blocks the
        // export. Only the first such clip is reported before the loop stops.
        ExportState.setExportType(4);
        boolean beyondMax = false;
        ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();

        for (MediaClip mediaClip1 : clipArray) {
            if (mediaClip1.mediaType == VideoEditData.VIDEO_TYPE
                    && mediaClip1.getHeightReal() * mediaClip1.getWidthReal() > FxConfig.highResHeight
                    * FxConfig.highResWidth) {
                beyondMax = true;
                HashMap<String, String> map = new HashMap<>();
                map.put("videowh", mediaClip1.getWidthReal() + "*"
                        + mediaClip1.getHeightReal());
                map.put("rotation", mediaClip1.getVideoRotation() + "");
                map.put("maxwh", FxConfig.highResWidth + "*"
                        + FxConfig.highResHeight);
                map.put("appver", DeviceUtil.getVersionName(appContext));
                map.put("os:", DeviceUtil.getAndroidVersionName());
                map.put("cpuname", DeviceUtil.getCpuName());
                map.put("model", DeviceUtil.getDeviceModel());
                map.put("androidid", DeviceUtil.getAndroidId(appContext));
                MobclickAgent.onEvent(appContext, "TOO_BIG_VIDEO_EXPORT", map);
                break;
            }
        }
        if (beyondMax) {
            TimedToast.show(
                    getResources().getString(R.string.too_big_video),
                    -1, 1);
            return;
        }
        // Quality goes to the player before the export message is posted.
        player.setExportQuality(exportQuality);
        // 为了延时调用，发送handle消息
        LogUtil.info("EditorActivity", "showExportDialog---33333");
        Message message = new Message();
        message.what = 20;
        messageHandler.sendMessage(message);
    }

    /**
     * Type 1 selects the second storage and any other value the first. The output directory is
     * then refreshed so the next export writes to the new location.
     */
    public static void applyExportConfig(Context context, int resIds, int type) {
        VideoEditorApplication.setSecondStorage((type == 1));
        VideoEditorApplication.getInstance().initPaths();
        TimedToast.show(resIds, -1, 6000);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
    }

    private void handlePlayState(int newState) {
        if (null != previewController) {
            previewController.setPlayState(newState);
        }

        if (null != player) {
            player.setPlayState(newState);
        }

        // The new state is passed to each non-null target first, but the state handling needs
        // clip, player and controller all present.
        if (currentClip != null && null != player && null != previewController) {
            switch (newState) {
                case 4:
                    controlsLayout.setVisibility(View.VISIBLE);

                    // Auto-play runs only after layout is measured and while no add is pending.
                    // autoPlay is reset to true after every state 4, so setting it to false
                    // suppresses just one auto-start.
                    if (autoPlay && !pendingAdd && layoutMeasured) {
                        if (!player.isPlaying()) {
                            player.play();
                            player.setPlayTime(0);
                            togglePlayback(false, false);
                            togglePlayback(player.isPlaying(), false);
                        }
                    }
                    autoPlay = true;
                    break;
            }
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // A third-party caller gets a cancel result and the activity finishes; no draft is saved
        // on this path.
        if (VideoEditorApplication.getInstance().thirdPartParams != null) {
            ThirdPartGalleryLauncher.returnToThirdPartApp(EditorActivity.this, null, 0, "video export cancel");
            EditorActivity.this.finish();
            ThirdPartGalleryLauncher.clearThirdPartResult(appContext);
        } else {
            if (!isFinishing() && mediaDatabase != null) {
                // The draft is saved off the UI thread with the force flag, so leaving does not
                // wait for the write.
                new Thread() {

                    @Override
                    public void run() {
                        // 强制保存数据
                        VideoEditorApplication.getInstance().getDraftBoxManager().syncDraft(mediaDatabase, true);
                    }
                }.start();
                if (MainActivity.pendingExportTag != null && !MainActivity.pendingExportTag.equals("image/video")) {
                    MainActivity.sdCardEnabled = true;
                }
                Intent intent = new Intent();
                intent.setClass(this, EditorChooseActivityTab.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("serializableImgData",mediaDatabase);
                intent.putExtra("type", "output");
                intent.putExtra("load_type", "image/video");
                intent.putExtra("bottom_show", "true");
                // Moment type is true for square mode or videoMode 1, the same layouts that rule
                // out quick export.
                intent.putExtra("momentType", mediaDatabase.squareModeEnabled ||
                        mediaDatabase.videoMode == 1);
                intent.putExtra("editortype", "editor_video");
                intent.putExtras(bundle);
                startActivityForResult(intent, 4);
            } else if (mediaDatabase == null && !isFinishing()) {
                VideoEditorApplication.finishActivity(this);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 应用特效滤镜
     */
    public void applyFxFilter(int index, FxManager.ValueSetMode setMode, boolean isAll, boolean isThemeApply) {
        if (setMode == FxManager.ValueSetMode.SET_ONE_SELECT_VALUES) {

            FilterEffect effect = new FilterEffect();
            effect.index = index;
            effect.startTime = 0;
            // An end time of 1E10 makes the filter cover the whole clip.
            effect.endTime = 1E10F;
            effect.filterId = FxManager.mapThemeToFxId(index);
            effect.isTheme = isAll;
            // Falls back to the database's current clip. If there is none, the method returns
            // before setmFilterMode and before the player reset.
            if (currentClip == null) {
                currentClip = mediaDatabase.getCurrentClip();
                if (currentClip == null) {
                    return;
                }
            }
            currentClip.setFxFilter(effect);
            // Suppresses the next auto-play in handlePlayState, so the filter change does not
            // restart playback by itself.
            autoPlay = false;
            mediaDatabase.setFX_CURRENT_VALUES(effect.filterId);
        } else if (setMode == FxManager.ValueSetMode.SET_ALL_AUTO_VALUES) {

                // One value per clip, sized by the clip count at this moment.
                int[] values = FxManager.generateFxSequence(mediaDatabase.getClipArray()
                        .size(), FxManager.AutoMode.FX_AUTO, isAll);

                for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                    MediaClip mediaClip = mediaDatabase.getClipArray().get(i);
                    // For a global, non-theme apply, clips that already have a filter (index above
                    // -1) keep it. Only unfiltered clips get an auto value.
                    if (isAll && !isThemeApply) {
                        if (mediaClip.fxFilterEntity == null || mediaClip.fxFilterEntity.index <= -1) {
                            LogUtil.debug("autoValues by FX", values[i] + "");
                            FilterEffect effect = new FilterEffect();
                            effect.index = values[i];
                            // The start is the summed duration of earlier clips, divided by 1000
                            // with integer division: earlier clips of 4000 and 2500 give 6.
                            effect.startTime = sumClipDurations(i) / 1000;
                            effect.endTime = effect.startTime + mediaDatabase.getCurrentClip().duration / 1000;
                            effect.filterId = FxManager.mapThemeToFxId(values[i]);
                            effect.isTheme = isAll;
                            mediaClip.setFxFilter(effect);
                        }
                    }else {
                        LogUtil.debug("autoValues by FX", values[i] + "");
                        FilterEffect effect = new FilterEffect();
                        effect.index = values[i];
                        effect.startTime = sumClipDurations(i) / 1000;
                        effect.endTime = effect.startTime + mediaDatabase.getCurrentClip().duration / 1000;
                        effect.filterId = FxManager.mapThemeToFxId(values[i]);
                        effect.isTheme = isAll;
                        mediaClip.setFxFilter(effect);
                    }
                }

        } else if (setMode == FxManager.ValueSetMode.SET_ALL_SELECT_VALUES) {

            FilterEffect effect = new FilterEffect();
            effect.index = index;
            effect.startTime = 0;
            effect.endTime = 1E10F;
            effect.isTheme = isAll;
            // For a global apply the index is used directly as the filter id instead of going
            // through getFilterId. One FilterEffect instance goes to every clip.
            if(isAll){
                effect.filterId = index;
            } else {
                effect.filterId = FxManager.mapThemeToFxId(index);
            }
            ArrayList<MediaClip> clipList = mediaDatabase.getClipArray();
            if (clipList != null) {
                for (int i = 0; i < clipList.size(); i++) {
                    MediaClip mediaClip = mediaDatabase.getClipArray().get(i);
                    if (isAll && !isThemeApply) {
                        if (mediaClip.fxFilterEntity == null || mediaClip.fxFilterEntity.index <= -1) {
                            mediaClip.setFxFilter(effect);
                        }
                    }else {
                        mediaClip.setFxFilter(effect);
                    }
                }
            }
        } else if (setMode == FxManager.ValueSetMode.SET_ALL_NULL) {
            FilterEffect effect = new FilterEffect();
            effect.index = 0;
            effect.filterId = FxManager.mapThemeToFxId(0);
            effect.startTime = 0;
            effect.endTime = 1E10F;
            effect.isTheme = isAll;
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                MediaClip mediaClip = mediaDatabase.getClipArray().get(i);
                mediaClip.setFxFilter(effect);
            }
            // Every clip now has index 0, and the current value is set to -1.
            mediaDatabase.setFX_CURRENT_VALUES(-1);
        }
        // Runs in every mode, including modes that ignore index.
        mediaDatabase.setmFilterMode(index);
        // Only a per-clip change restarts the preview: playback stops, the player seeks to the
        // first clip's trim start, playRequested is set, message 10 is posted and the database is
        // saved. getClip(0) needs at least one clip.
        if (!isAll) {
            if (player.isPlaying()) {
                player.pause();
                player.resetPlayer();
                pauseServices();
            }
            player.setPlayTime(0);
            player.seekTo(mediaDatabase.getClip(0).getTrimStartTime());
            playRequested = true;
            Message message = messageHandler.obtainMessage(10);
            messageHandler.sendMessage(message);
            saveDatabaseAsync();
        }
    }

    /**
     * Sum of the durations of the clips before lastClipIndex, so 0 for the first clip.
     */
    private int sumClipDurations(int lastClipIndex) {
        int time = 0;
        if (lastClipIndex != 0) {
            for (int i = 0; i < lastClipIndex; i++) {
                time += mediaDatabase.getClip(i).duration;
            }
        }
        return time;
    }

    private void applyThemeBackground(ThemeEntity theme) {
        if (theme == null) {
            //主题取消时，原生视频背景
            if (!FxConfig.isVisible) {
                mediaDatabase.background_color = 2;
                FxConfig.retryCount = 2;
                FxConfig.selectedTrackId = Color.BLACK;
                SettingsUtil.saveBackgroundColorType(appContext, FxConfig.retryCount);
            }
        } else {
            if (!FxConfig.isVisible) {
                // The background code is 1 for white and 2 for black. Code 3 is black with
                // isVisible set, only while vibrateOnTap is on, otherwise it falls back to 2.
                // Codes 4 and above index the background color list at code minus 4, so 5 reads
                // entry 1.
                int restribute = theme.backgroundColor;
                mediaDatabase.background_color = restribute;
                FxConfig.retryCount = restribute;
                // Cleared first so that only code 3 can leave isVisible true.
                FxConfig.isVisible = false;

                if (FxConfig.retryCount == 1) {
                    FxConfig.selectedTrackId = Color.WHITE;
                } else if (FxConfig.retryCount == 2) {
                    FxConfig.selectedTrackId = Color.BLACK;
                } else if (FxConfig.retryCount == 3) {
                    FxConfig.selectedTrackId = Color.BLACK;
                    FxConfig.isVisible = true;
                    if (!FxConfig.vibrateOnTap) {
                        FxConfig.retryCount = 2;
                        FxConfig.selectedTrackId = Color.BLACK;
                        FxConfig.isVisible = false;
                    }
                } else {
                    FxConfig.isVisible = false;
                    FxConfig.selectedTrackId = getResources().getColor(
                            VideoEditorApplication.getInstance().getBackgroundColors()
                                    .get(FxConfig.retryCount - 4).index);
                }
                SettingsUtil.saveBackgroundColorType(appContext, FxConfig.retryCount);

            } else {
                // While isVisible is set the theme's color is ignored, and only the fallback to
                // black applies when vibrateOnTap is off.
                if (!FxConfig.vibrateOnTap) {
                    FxConfig.retryCount = 2;
                    FxConfig.selectedTrackId = Color.BLACK;
                    FxConfig.isVisible = false;
                }
            }
        }
    }

    /**
     * Applies the theme at themeIndex to the project and sets its sounds. Does nothing when
     * mediaDatabase is null. Any failure while adding theme music is only logged, so the project
     * may be left with no music.
     */
    private void applyThemeMusic(int themeIndex) {
        int duration = 0;
        if (mediaDatabase != null) {
            mediaDatabase.titleEntity = null;
            ThemeEntity mode = FxManager
                    .buildThemeEntity(themeIndex,
                            0);

            boolean img = false;
            // Only the exact load type "image" sets the image flag; a null or other value leaves
            // it false.
            if (loadType != null && loadType.equals("image")) {
                img = true;
            }
            mediaDatabase.initThemeU3D(mode, true,
                    img,
                    false);

            applyThemeBackground(mode);

            mediaDatabase.setThemeU3dEntity(mode);
            ArrayList<SoundEntity> sounds = mediaDatabase
                    .getSoundList();
            // Only a lone theme sound (or no sound at all) is replaced by the theme's own music
            if ((sounds != null && sounds.size() != 0 && (sounds
                    .size() != 1 || !sounds.get(0).isTheme))
                    || mode == null
                    || TextUtils.isEmpty(mode.musicConfig)) {
                // This branch keeps the existing sounds. A lone theme sound is dropped because the
                // new theme brings no music. A single non-camera track is stretched to the full
                // video length. Any other mix falls back to camera clip audio.
                if (sounds != null && sounds.size() > 0) {
                    if (sounds.size() == 1
                            && sounds.get(0).isTheme) {
                        mediaDatabase
                                .getSoundList().clear();
                    } else if (sounds.size() == 1
                            && !sounds.get(0).isCamera) {
                        mediaDatabase.getSoundList().get(0).gVideoEndTime =
                                mediaDatabase
                                        .getTotalDuration();
                    } else {
                        mediaDatabase
                                .addCameraClipAudio();
                    }
                }
            } else {
                try {
                    int effectendtime;
                    int video_volume;
                    if (sounds != null) {
                        // The old video volume is taken from the first sound unless that sound is
                        // a camera track. With no sounds, or a camera track first, it is 50.
                        video_volume = sounds.size() >= 1
                                && !sounds.get(0).isCamera
                                ? sounds.get(0).musicset_video
                                : 50;
                        // Old sounds are cleared before the theme music is added, so the new clip
                        // is the only added music entry.
                        sounds.clear();
                        mediaDatabase
                                .upCameraClipAudio();
                    } else {
                        video_volume = 50;
                    }

                    // Muted videos override any volume carried over from the old sound.
                    if (mediaDatabase.isVideosMuteExceptSoundArea) {
                        video_volume = 0;
                    }
                    effectendtime = mediaDatabase
                            .getTotalDuration();

                    // The music config is either a JSON description inside the theme folder
                    // or a key into the preloaded music table
                    if (mode.musicConfig
                            .startsWith("{")
                            && mode.musicConfig
                            .endsWith("}")) {
                        try {
                            JSONObject musicJson = new JSONObject(
                                    mode.musicConfig);
                            // The JSON "path" value is appended directly to the theme folder path
                            // with no separator added.
                            String musicPath = mode.u3dThemePath
                                    + musicJson.getString("path");
                            File file = new File(musicPath);
                            if (file.exists()) {
                                String languageCode = DeviceUtil.getLocaleString();
                                String languageCode2 = DeviceUtil.getLanguage();
                                String musicName = "";

                                // Name lookup order is full locale code, then language code, then
                                // "en". If none match, the name stays empty.
                                if (!musicJson.isNull(languageCode)) {

                                    musicName = musicJson.getString(languageCode);
                                } else if (!musicJson.isNull(languageCode2)) {

                                    musicName = musicJson.getString(languageCode2);
                                } else if (!musicJson.isNull("en")) {

                                    musicName = musicJson.getString("en");
                                }
                                // MediaPlayer.create returns null when it cannot open the file.
                                // The resulting exception falls through to a second attempt with
                                // an explicitly prepared player.
                                try {
                                    MediaPlayer player = MediaPlayer
                                            .create(appContext, Uri.parse(musicPath));
                                    duration = player.getDuration();
                                    player.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    try {
                                        MediaPlayer player = new MediaPlayer();
                                        player.setDataSource(musicPath);
                                        player.prepare();
                                        duration = player.getDuration();
                                        player.release();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                // If both probes fail, duration stays 0 and no theme music is
                                // added.
                                if (duration > 0) {

                                    mediaDatabase
                                            .addClipAudio(
                                                    musicName,
                                                    musicPath, 0,
                                                    duration,
                                                    duration,
                                                    true,
                                                    0,
                                                    effectendtime,
                                                    false, true);
                                    // The saved video volume is applied to the first sound entry.
                                    mediaDatabase.getSoundList()
                                            .get(0).musicset_video = video_volume;
                                    if (audioClipService != null) {
                                        audioClipService
                                                .updateSounds(mediaDatabase
                                                        .getSoundList());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Map<String, String> infoItem = VideoEditorApplication
                                .getMusicConfigMap().get(
                                        mode.musicConfig);
                        if (infoItem != null) {

                            String path = StoragePaths
                                    .getMusicDir()
                                    + infoItem.get("fileName");

                            File file = new File(path);
                            if (file.exists()) {

                                // A missing or non-numeric "duration" throws here and is caught by
                                // the outer handler, so no music is added.
                                int musicDuration = Integer.valueOf(infoItem
                                        .get("duration"));

                                mediaDatabase
                                        .addClipAudio(
                                                infoItem.get("musicName"),
                                                path,
                                                0,
                                                musicDuration,
                                                musicDuration,
                                                true,
                                                0,
                                                effectendtime,
                                                false, true);
                                mediaDatabase.getSoundList().get(0).musicset_video = video_volume;

                                if (audioClipService != null) {
                                    audioClipService
                                            .updateSounds(mediaDatabase
                                                    .getSoundList());
                                }
                            }
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void loadTheme(final int themeIndex) {

        // The theme is reloaded on first load, when no theme is set, or when a different theme is
        // chosen. Otherwise the current theme is kept.
        if (firstLoad
                || mediaDatabase.getFxThemeU3DEntity() == null
                || mediaDatabase.getFxThemeU3DEntity().fxThemeId != themeIndex) {

        } else {
            // Same theme selected again: just resume playback
            if (player != null && !player.isPlaying()) {
                // Only reached while paused, so isPlaying() here is always false.
                togglePlayback(player.isPlaying(), true);
            }
            return;

        }

        // The loading dialog is created once and reused on later theme changes.
        themeAdapter.setSelectedId(themeIndex);
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.showProgress(this);
        }
        loadingDialog.show();

        // Theme and music setup run off the UI thread. UI work is handed back through messageHandler
        // messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                applyThemeMusic(themeIndex);
                if (player != null) {
                    int changedViewWidth = videoWidth;
                    int changeToHeight = videoHeight;
                    // Indices 1 and 2 of the returned array are read as width and height; index 0
                    // is not used here.
                    int[] screenNewSize = computeViewSize();
                    int newWidth = screenNewSize[1];
                    int newHeight = screenNewSize[2];
                    if (videoWidth != newWidth
                            || videoHeight != newHeight) {
                        // The view size changed, so the flag is set before message 45 is posted.
                        // Message 45 rather than 47 is the size-change path.
                        forceRebuild = true;
                        messageHandler
                                .sendEmptyMessage(45);
                        VideoEditorApplication.getInstance().getDraftBoxManager().updateDraft(mediaDatabase);
                    } else {
                        // Playback is stopped and its buffer reset before the seek, so the new
                        // theme starts from a clean state.
                        if (player.isPlaying()) {
                            player.pause();
                            player.resetBuffer();
                            pauseServices();
                        }

                        // Set before the seek so playback resumes once the seek completes and
                        // message 47 is handled.
                        playRequested = true;
                        player.setRenderTime(0.0F);
                        // Restart from the trim start of the first clip. This assumes the project
                        // has at least one clip.
                        player.seekTo(mediaDatabase
                                .getClip(0).getTrimStartTime());
                        messageHandler.sendEmptyMessage(47);
                        VideoEditorApplication.getInstance().getDraftBoxManager().updateDraft(mediaDatabase);
                    }
                }
            }
        }).start();

    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.info("EditorActivity", "onActivityResult===========");
		adShown = false;
		this.invalidateOptionsMenu();
		
		// The options menu is rebuilt with adShown false right away and rebuilt again with it true
		// 2000 ms later. Each returning screen restarts this cycle.
		uiHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				adShown = true;
				invalidateOptionsMenu();
			}
		}, 2000);
		
		switch (requestCode) {
		case 2:
			// Request 2 only acts on result codes 2, 6, 7, 8 and 9. Any other code leaves the
			// current project as it is.
			if (resultCode != 2 && resultCode != 6 && resultCode != 7
					&& resultCode != 8 && resultCode != 9) {
				break;
			}
			autoPlay = true;
			FxConfig.editPending = false;
			mediaDatabase = (MediaDatabase) data
					.getSerializableExtra("serializableImgData");
			if (mediaDatabase.getClipArray().size() > 0) {
				// This reset block appears in several branches. Zeroing the static videoWidth and
				// videoHeight makes the auto-play branch in onResume skip until both are set
				// again.
				currentClipType = -1;
				editorReady = true;
				exported = false;
				videoWidth = 0;
				videoHeight = 0;
				mediaDatabase.setCurrentClip(0);
				currentClip = mediaDatabase.getCurrentClip();
				mediaDatabase.isExecution = true;
				progressSeekBar.setList(mediaDatabase);
				// The seek bar works in seconds and getTotalDuration in milliseconds, so 12500 ms
				// gives a max of 12.5.
				progressSeekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
				saveDatabaseAsync();
			}
			break;
		case 3:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					int filterMode = extras.getInt("filtermode");
					mediaDatabase.setmFilterMode(filterMode);
					if (mediaDatabase != null) {
						for (MediaClip clip : mediaDatabase.getClipArray()) {
							if (clip.mediaType == 0) {
								clip.setFilterMode(filterMode);
							}
						}
					}
					TimedToast.show(R.string.editor_fx_info, -1, 1);
				}
			}
			break;
		case 4: {
			if (data != null) {
				LogUtil.info("cxs", "选取图片返回");

				// The old timeline length in ms is taken before mediaDatabase is replaced.
				// durationSeconds wins when positive, so 8.2 s gives 8200. Otherwise the old
				// project total is used, and it stays 0 if there is no project.
				int nDuration = 0;
				if (durationSeconds > 0) {
					nDuration = (int) (durationSeconds * 1000);
				} else {
					if (mediaDatabase != null) {
						nDuration = mediaDatabase.getTotalDuration();
					}
				}
				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				fromChooser = data.getBooleanExtra("isEditorToChooseToEditor", false);
				LogUtil.info("cxs", "list size = " + mediaDatabase.getClipArray().size());
				if(fromChooser && !mediaDatabase.hasPicture() && chooserMode==1){
					selectFirstTab();
				}
				// lastState holds the text "true" or "false". It is switched to "false" once the
				// project has more than one clip.
				if (lastState.equals("true")
						&& mediaDatabase.getClipArray().size() > 1) {
					lastState = "false";
				}
				if (EditorChooseActivityTab.themeEnabled) {
					if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
						boolean isPicture = false;
						if (loadType != null && loadType.equals("image")) {
							isPicture = true;
						}
						mediaDatabase.initThemeU3D(mediaDatabase.getFxThemeU3DEntity(), false, isPicture,false);
					}

				}
				if (mediaDatabase.getClipArray().size() > 0) {
					// nDurationBak is the new total. When there was no old length, old and new are
					// treated as equal.
					int nDurationBak = mediaDatabase.getTotalDuration();
					if (nDuration == 0) {
						nDuration = nDurationBak;
					}

					if (EditorChooseActivityTab.themeEnabled) {
						loadType = "image/video";
						mediaDatabase.load_type = loadType;
						applyButton.setVisibility(View.GONE);
						if (mediaDatabase.getFxThemeU3DEntity() != null
								&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
								&& mediaDatabase.getSoundList() != null
								&& mediaDatabase.getSoundList().size() == 1
								&& !mediaDatabase.getSoundList().get(0).isCamera
								&& mediaDatabase.getSoundList().get(0).isTheme) {
							// A single theme sound is stretched to the new total only if it
							// already ended within 150 ms of the old length. With an old length of
							// 10000, an end of 9900 passes (9900 >= 9850) and is moved to
							// nDurationBak. An end of 6000 is left alone.
							int tempDuration = mediaDatabase.getSoundList().get(0).gVideoEndTime;
							if (tempDuration >= (nDuration - 150))
								mediaDatabase.getSoundList().get(0).gVideoEndTime = nDurationBak;
						}
					}
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					progressSeekBar.setMax(nDurationBak / 1000.0f);
					saveDatabaseAsync();
				}

			}
		}
			break;
		case 5: {
			if (data != null) {
				LogUtil.info("cxs", "手绘图片返回");

				int nDuration = 0;
				if (durationSeconds > 0) {
					nDuration = (int) (durationSeconds * 1000);
				} else {
					if (mediaDatabase != null) {
						nDuration = mediaDatabase.getTotalDuration();
					}
				}
				MediaDatabase list = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				LogUtil.info("cxs", "list size = " + list.getClipArray().size());
				MediaClip clipInfo = null;
				// This reads the last clip without checking the size first, so the project must
				// have at least one clip here. A trailing clip flagged isAppendClip is taken off,
				// the new clips are added, and it is put back so it stays last.
				clipInfo = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
				if(clipInfo.isAppendClip){
					mediaDatabase.getClipArray().remove(mediaDatabase.getClipArray().size() - 1);
				}else{
					clipInfo = null;
				}
				// Only path and clipType are carried over from the returned list. Each clip is
				// rebuilt through addClip.
				for(int i=0; i<list.getClipArray().size();i++){
					mediaDatabase.addClip(list.getClip(i).path,
							list.getClip(i).clipType);
				}
				if(clipInfo != null)
					mediaDatabase.getClipArray().add(clipInfo);

				if (lastState.equals("true")
						&& mediaDatabase.getClipArray().size() > 1) {
					lastState = "false";
				}
				if (EditorChooseActivityTab.themeEnabled) {
					if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
						boolean isPicture = false;
						if (loadType != null && loadType.equals("image")) {
							isPicture = true;
						}
						mediaDatabase.initThemeU3D(mediaDatabase.getFxThemeU3DEntity(), false, isPicture,false);
					}

				}
				if (mediaDatabase.getClipArray().size() > 0) {
					
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					int nDurationBak = mediaDatabase.getTotalDuration();
					if (nDuration == 0) {
						nDuration = nDurationBak;
					}
					progressSeekBar.setList(mediaDatabase);
					progressSeekBar.setMax(nDurationBak / 1000.0f);

					if (EditorChooseActivityTab.themeEnabled) {
						if (mediaDatabase.getFxThemeU3DEntity() != null
								&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
								&& mediaDatabase.getSoundList() != null
								&& mediaDatabase.getSoundList().size() == 1
								&& !mediaDatabase.getSoundList().get(0).isCamera
								&& mediaDatabase.getSoundList().get(0).isTheme) {
							int tempDuration = mediaDatabase.getSoundList().get(0).gVideoEndTime;
							if (tempDuration >= (nDuration - 150))
								mediaDatabase.getSoundList().get(0).gVideoEndTime = nDurationBak;
						}
					}
					saveDatabaseAsync();
				}
			}
			break;
		}
		case 10:
			if (data != null) {
				int nDuration = 0;
				if (durationSeconds > 0) {
					nDuration = (int) (durationSeconds * 1000);
				} else {
					if (mediaDatabase != null) {
						nDuration = mediaDatabase.getTotalDuration();
					}
				}
				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				if(mediaDatabase != null){
					LogUtil.info("EditorActivity", "FILE_RESULT_EDITOR_CLIP list size = "+mediaDatabase.getClipArray().size());
					if (lastState.equals("true")&& mediaDatabase.getClipArray().size() > 1) {
						lastState = "false";
					}
					if (mediaDatabase.getClipArray().size() > 0) {
						
						autoPlay = true;
						currentClipType = -1;
						editorReady = true;
						exported = false;
						videoWidth = 0;
						videoHeight = 0;
						mediaDatabase.setCurrentClip(0);
						currentClip = mediaDatabase.getCurrentClip();
						mediaDatabase.isExecution = true;
						progressSeekBar.setList(mediaDatabase);
						int nDurationBak = mediaDatabase.getTotalDuration();
						if (nDuration == 0) {
							nDuration = nDurationBak;
						}
						progressSeekBar.setMax(nDurationBak / 1000.0f);
						if(fromChooser && !mediaDatabase.hasPicture() && chooserMode==1){
							selectFirstTab();
						}
						if(mediaDatabase.getFxThemeU3DEntity() != null 
								&& mediaDatabase.getFxThemeU3DEntity().fxThemeId>0 && 
								mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size()==1 &&
								!mediaDatabase.getSoundList().get(0).isCamera&& mediaDatabase.getSoundList().get(0).isTheme){
							int tempDuration = mediaDatabase.getSoundList().get(0).gVideoEndTime;
							if(tempDuration >= (nDuration - 150))
								mediaDatabase.getSoundList().get(0).gVideoEndTime = nDurationBak;
						}
						saveDatabaseAsync();
					}
				}
			}
			break;
		case 11:
			if (resultCode == 11) {
				autoPlay = true;
				mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
				
				// The returned project is saved even when it has no clips. A non-empty one is
				// saved again after the reset.
				saveDatabaseAsync();
				if(mediaDatabase.getClipArray().size()>0){
					currentClipType = -1;
					editorReady = true;
					exported = false;
					videoWidth = 0;
					videoHeight = 0;
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					progressSeekBar.setMax(mediaDatabase.getTotalDuration()/1000.0f);
					saveDatabaseAsync();
				}
			}
			break;

		// 选择要切取音乐的返回音乐设置
		case 12: {
			// isVideosMuteFlag decides what request 12 returns. When true, the result is only a
			// mute setting for the project. When false, it is a chosen SoundEntity in "item".
			boolean videosMute = false;
			SoundEntity info = null;
			if (data != null) {
				if (data.getBooleanExtra("isVideosMuteFlag", false)) {
					mediaDatabase = (MediaDatabase) data
							.getSerializableExtra("serializableImgData");
					videosMute = data.getBooleanExtra("isVideosMute", false);
					mediaDatabase.isVideosMute = videosMute;
				}

			}

			if (data != null) {
				if (!data.getBooleanExtra("isVideosMuteFlag", false)) {
					info = (SoundEntity) data
							.getSerializableExtra("item");
					mediaDatabase = (MediaDatabase) data
							.getSerializableExtra("serializableImgData");
				}

			} else if (resultCode == 0
					&& data == null) {

				// With no data and result code 0, the sound is taken from the static
				// MusicActivityNew.selectedSound. That field is cleared so the same sound is used
				// only once.
				if (MusicActivityNew.selectedSound != null) {
					info = MusicActivityNew.selectedSound;
					MusicActivityNew.selectedSound = null;
				}
			}

			if (mediaDatabase != null
					&& info != null) {
				if (mediaDatabase.getSoundList() != null) {

					// Any earlier sounds are dropped before the new one is added, so the project
					// keeps one background sound. upCameraClipAudio runs after the clear.
					mediaDatabase.getSoundList().clear();
					mediaDatabase.upCameraClipAudio();
				}

				// The new sound covers the whole timeline, from 0 to the project total in ms.
				info.gVideoStartTime = 0;
				info.gVideoEndTime = mediaDatabase
						.getTotalDuration();
				// When the total is 0, the end falls back to the timeline's duration
				// (seconds times 1000). Failing that it uses durationSeconds, and if that is not
				// positive the end stays 0.
				if (info.gVideoEndTime == 0) {
					if(previewController != null && previewController.getTimeline()!=null){
						int ndur = (int) (previewController.getTimeline().getTotalDuration()*1000);
						info.gVideoEndTime = ndur;
					}else{
						if (durationSeconds > 0) {
							info.gVideoEndTime = (int) (durationSeconds * 1000);
						}
					}
				}
				mediaDatabase.addSoundEntity(info);
			}

			if (mediaDatabase != null
					&& mediaDatabase.getClipArray().size() > 0) {
				
				autoPlay = true;
				currentClipType = -1;
				editorReady = true;
				exported = false;
				videoWidth = 0;
				videoHeight = 0;
				mediaDatabase.setCurrentClip(0);
				currentClip = mediaDatabase.getCurrentClip();
				mediaDatabase.isExecution = true;
				progressSeekBar.setList(mediaDatabase);
				progressSeekBar.setMax(mediaDatabase
						.getTotalDuration() / 1000.0f);
				saveDatabaseAsync();
			}

			// Only the first sound in the list drives playback and the music name and duration
			// shown. An empty or missing list clears it with null.
			if (mediaDatabase != null
					&& mediaDatabase.getSoundList() != null
					&& mediaDatabase.getSoundList().size() > 0) {
				showMusicVolume(mediaDatabase
						.getSoundList().get(0));
			} else {
				showMusicVolume(null);
			}

			if (mediaDatabase != null
					&& mediaDatabase.getSoundList() != null
					&& mediaDatabase.getSoundList().size() > 0) {
				addMusicLayout.setVisibility(View.GONE);
				soundInfoLayout
						.setVisibility(View.VISIBLE);
				musicDurationText
						.setVisibility(View.VISIBLE);
				soundInfoContainer
						.setVisibility(View.VISIBLE);
				SoundEntity soundTmp = mediaDatabase
						.getSoundList().get(0);
				musicNameText.setText(soundTmp.name);
				musicDurationText.setText(SystemUtility
						.getTimeMinSecFormt(soundTmp.duration));
			} else {
				addMusicLayout.setVisibility(View.VISIBLE);
				soundInfoLayout.setVisibility(View.GONE);
				musicDurationText
						.setVisibility(View.GONE);
				soundInfoContainer
						.setVisibility(View.GONE);
			}
			// Message 44 is sent only after the project, the sound and the layout are all updated.
			Message message = new Message();
			message.what = 44;
			messageHandler.sendMessage(message);
			break;
		}

		case 13:
			if(data != null && data.getBooleanExtra("is_complete_setting_video", false)){
				videoWidth = 0;
				videoHeight = 0;
				editorReady = true;
				forceRebuild = true;
				mediaDatabase.background_color = FxConfig.retryCount;
				mediaDatabase.setCurrentClip(0);
				// Mode 1 maps to -1, which as an ARGB int is 0xFFFFFFFF. Modes 2 and 3 both map to
				// opaque black, and other modes leave the color unchanged.
				if(FxConfig.retryCount == 1){
					FxConfig.selectedTrackId = -1;
				}else if(FxConfig.retryCount == 2){
					FxConfig.selectedTrackId = 0xFF000000;
				}else if(FxConfig.retryCount == 3){
					FxConfig.selectedTrackId = 0xFF000000;
				}
				FxConfig.debugOverlay = true;
				saveDatabaseAsync();
				break;
			}
			// When settings were not completed, the global background mode is copied back from the
			// project so the two agree.
			forceRebuild = false;
			FxConfig.retryCount = mediaDatabase.background_color;
			break;

		case 14:
			if (data != null) {
				loadTheme(data.getIntExtra("apply_new_theme_id", 0));
			}
			exported = false;
			break;

		case 15:
			if (resultCode == 15) {
				autoPlay = true;
				mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
				
				if(mediaDatabase.getClipArray().size()>0){
					currentClipType = -1;
					editorReady = true;
					exported = false;
					videoWidth = 0;
					videoHeight = 0;
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					progressSeekBar.setMax(mediaDatabase.getTotalDuration()/1000.0f);
				}
			}
			break;

		case 16:
			// "exportend" defaults to true, so a result that carries data without that extra also
			// finishes this activity. Only null data or an explicit false refreshes the view.
			if (data != null && data.getBooleanExtra("exportend", true)) {
				EditorActivity.this.finish();
				break;
			}
			refreshViewSize();
			break;

		case 18:
			if (data != null) {
				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				
				editorReady = true;
				exported = false;
				videoWidth = 0;
				videoHeight = 0;
				forceRebuild = true;
				mediaDatabase.setCurrentClip(0);
				FxConfig.debugOverlay = true;
				saveDatabaseAsync();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * If the service is already connected, it is restarted and given the current player instead of
	 * being bound again. The same pattern holds for the voice and fx services.
	 */
	private synchronized void bindAudioClipService() {
		if(audioClipService != null){
			audioClipService.start();
			audioClipService.setPlayer(player);
		}else{
			bindService(new Intent(this, AudioClipService.class),
				audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private synchronized void bindVoiceClipService() {
		if(voiceClipService != null){
			voiceClipService.start();
			voiceClipService.setPlayer(player);
		}else{
			bindService(new Intent(this, VoiceClipService.class),
				voiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private synchronized void bindFxSoundService() {
		if(fxSoundService != null){
			fxSoundService.start();
			fxSoundService.setPlayer(player);
		}else{
			bindService(new Intent(this, FxSoundService.class), fxConnection,
				Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * The reference is cleared before unbindService, so a later bind call goes through bindService
	 * even if the unbind throws. Exceptions are only logged so teardown of the other services
	 * continues.
	 */
	private synchronized void unbindAudioClipService() {
		if(audioClipService != null){
			try {
				audioClipService.stop();
				audioClipService = null;
				unbindService(audioConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void unbindVoiceClipService() {
		if(voiceClipService != null){
			try {
				voiceClipService.stop();
				voiceClipService = null;
				unbindService(voiceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void unbindFxSoundService() {
		if(fxSoundService != null){
			try {
				fxSoundService.stop();
				fxSoundService = null;
				unbindService(fxConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * All service methods lock on the activity. Nested calls such as this one re-enter the same
	 * lock.
	 */
	private synchronized void bindAllServices() {
		bindAudioClipService();
		bindVoiceClipService();
		bindFxSoundService();
	}

	private synchronized void unbindAllServices() {
		unbindAudioClipService();
		unbindVoiceClipService();
		unbindFxSoundService();
	}

	private synchronized void pauseServices() {
		if(audioClipService!= null){
			audioClipService.pause();
		}
		if(voiceClipService!= null){
			voiceClipService.pause();
		}
		if(fxSoundService!= null){
			fxSoundService.pause();
		}
	}

	// state 0 starts the sound services, state 1 pauses them
	private synchronized void applyServiceState(int state) {
		// Every bound service first gets the player's position (seconds to ms, so 3.25 s gives
		// 3250) and its playing state. This means player must be non-null whenever a service is
		// bound.
		if (audioClipService != null) {
			audioClipService.syncPosition(
					(int) (player.getCurrentTime() * 1000),
					player.isPlaying());
		}
		if (voiceClipService != null) {
			voiceClipService.syncPosition(
					(int) (player.getCurrentTime() * 1000),
					player.isPlaying());
		}
		if (fxSoundService != null) {
			fxSoundService.syncPosition(
					(int) (player.getCurrentTime() * 1000),
					player.isPlaying());
		}
		switch (state) {
		case 0:
			bindAllServices();
			break;
		case 1:
			pauseServices();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.info("VIDEOEDIT", "EditorActivity onPause");
		dialogShowable = false;
		isPaused = true;
		SystemRuntimeInfo.logMemory("EditorActivity onPause before:");
		MobclickAgent.onPause(this);
		// While the export dialog is up, onPause stops here. The player keeps its state and the
		// wake lock stays held.
		if (isExportDialogShown) {
			return;
		}

		if (exported) {
			if(player != null){
				startPlayback();
				playerContainer.removeView(player
						.getView());
				player.release();
				player = null;//关闭视频播放器的时候，同步进行空指针处理，方便后面各个函数判空处理
			}
			playButton.setVisibility(View.GONE);
		} else {
			// previewReady records whether playback was running at pause time. It is false when
			// the player is absent or idle.
			if (player != null && player.isPlaying()) {
				previewReady = true;
				player.pause();
				player.stopRender();
				pauseServices();
			} else {
				previewReady = false;
			}
		}
		
		try {
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (player != null) {
			player.setActive(false);

			// The player is only marked inactive on an ordinary pause. It is released only when
			// the activity is finishing or destruction was requested.
			if(isFinishing()||destroyRequested){
				player.release();
			}
		}

		SystemRuntimeInfo.logMemory("EditorActivity onPause after:");
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ad_install_watermark");

		registerReceiver(adInstallReceiver, intentFilter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		FxConfig.isFirstRun = false;
		fullscreenMode = false;
		
		VideoEditorApplication.getInstance().currentActivity = this;

		LogUtil.info("TimeTag", "EditorActivity.onResume begin");
		LogUtil.info("EditorActivity", "onResume=====");
		SystemRuntimeInfo.logMemory("EditorActivity onResume before:");
		MobclickAgent.onResume(this);
		if (!isExportDialogShown) {
			if (wakeLock != null) {
				wakeLock.acquire();
			}

			// Auto-resume needs a known video size, no finished export, no pending resume, themes
			// disabled and no visible export dialog.
			if (videoWidth != 0 && videoHeight != 0 && !exported
					&& !pendingResumePlay && !EditorChooseActivityTab.themeEnabled
					&& (exportDialog == null || !exportDialog.isShowing())) {
				// If the controller was dropped while the player was kept, it is rebuilt over the
				// full clip range, 0 to clip count minus one.
				if(previewController == null && player != null)//如果之前释放了播放器的资源
				{
					player.setClipRange(0,mediaDatabase.getClipArray().size()-1);
					
			        previewController = new EditorEngine(this,player,messageHandler);
				}
				// A visible dialog turns auto-play off, so playback does not start behind it.
				if(dialog != null && dialog.isShowing()){
					autoPlay = false;
				}else{
					autoPlay = true;
				}
				if (!isExportDialogShown && autoPlay && !player.isPlaying()) {
					togglePlayback(player.isPlaying(), true);
				}
			}
			if(player != null)
				player.setActive(true);
			
			// A pending resume forces playback once. The flag is cleared even when there is no
			// player.
			if (pendingResumePlay) {
				if(player != null){
					if (!(player.isPlaying())) {
						togglePlayback(player.isPlaying(), true);
					}
				}
				pendingResumePlay = false;
			}	
		
			
			SystemRuntimeInfo.logMemory("EditorActivity onResume after:");
			LogUtil.info("TimeTag", "EditorActivity.onResume end");
		}
	}

    //消除水印
    private void updateWatermarkState() {
        // Once the watermark is removed, the button is hidden and any dialog is dismissed and
        // dropped. The success toast appears only once, tracked by a settings flag.
        if (AppSettings.isWatermarkRemoved(appContext)) {
            //消除水印按钮消失
            watermarkButton.setVisibility(View.GONE);
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
            if (!AppSettings.isWatermarkTipShown(appContext)) {
                TimedToast.show(getString(R.string.remove_watermark_success));
                AppSettings.setWatermarkTipShown(appContext, true);
            }
        }
    }

    @Override
    public void onStop() {
        LogUtil.info("TimeTag", "EditorActivity.onStop begin");
        super.onStop();
        // While the export dialog is shown, playback and bound services are left untouched.
        if (isExportDialogShown) {
        } else {
            if (player != null) {
                player.setPlaying(false);
                // The surface is cleared only with autoSave on and an existing view.
                if (true == FxConfig.autoSave && player.getView() != null)
                    HLRenderThread.clearSurface();
            }

            SystemRuntimeInfo.logMemory("EditorActivity onStop before:");
            LogUtil.info("VIDEOEDIT", "EditorActivity onStop");
            unbindAllServices();
            LogUtil.info("ClearVideoPath", "EditorActivity.onStop");
            SystemRuntimeInfo.logMemory("EditorActivity onStop after:");
            LogUtil.info("TimeTag", "EditorActivity.onStop end");
        }
    }

    // 1秒内的重复点击视为连击
    public boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    // 返回 {片段类型, 预览宽, 预览高}
    private int[] computeViewSize() {
        if (mediaDatabase == null) {
            return new int[]{0,videoWidth, videoHeight};
        }
        ArrayList<MediaClip> arrayList = mediaDatabase.getClipArray();
        if (arrayList == null) {
            return new int[]{0, videoWidth, videoHeight};
        }
        int myViewWidth = videoWidth;
        int myViewHeight = videoHeight;
        Object[] objs = mediaDatabase.getClipType();
        int totalClipType = (Integer) objs[0];
        ArrayList<MediaClipBean> clips = (ArrayList<MediaClipBean>) objs[1];
        hasVideoClip = (Boolean) objs[2];
        int localVideoMode = mediaDatabase.videoMode;
        // Mode -1, or a theme above id 1 without size 3 support, derives the mode from clip type:
        // 0 and 1 give 0, 2 gives 2, 3 gives 1. Other types leave the mode as it is.
        if (localVideoMode == -1 || mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
                && !mediaDatabase.getIsThemeSupportSize(3)) {
            switch (totalClipType) {
                case 0:
                    localVideoMode = 0;
                    break;
                case 1:
                    localVideoMode = 0;
                    break;
                case 2:
                    localVideoMode = 2;
                    break;
                case 3:
                    localVideoMode = 1;
                    break;
            }
        }
        // The derived mode is stored only when no theme with a positive id is set. Otherwise it is
        // used just for this calculation.
        if (mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0)
            mediaDatabase.videoMode = localVideoMode;
        int size = arrayList.size();
        System.out.println("videoMode:" + mediaDatabase.videoMode);

        switch (localVideoMode) {
            case 1:
                myViewHeight = screenWidth;
                FxConfig.enableCache = false;
                FxConfig.debugOverlay = true;
                myViewWidth = screenWidth;
                break;
            case 0:
                // Clip type 2 in mode 0 is fixed at 16:9 of screen width, so 1080 becomes
                // 1080x607.
                if (totalClipType == 2) {
                    myViewHeight = screenWidth * 9 / 16;
                    myViewWidth = screenWidth;
                    break;
                }
                FxConfig.enableCache = true;
                // The width starts from exportTotal, the container width captured on first focus.
                // If that has not run yet, it is 0.
                myViewWidth = exportTotal;
                int theClipIndex = 0;
                size = clips.size();
                if (size == 0)
                    break;
                float p = 0;
                // 取宽高比最大的片段
                for (int i = 0; i < size; i++) {
                    MediaClipBean clip = clips.get(i);
                    if (clip.width == 0) {
                        continue;
                    }

                    if (clip.orientationType != 0)
                        continue;

                    float tmpP = clip.width * 1.0f / clip.height;
                    if (tmpP > p) {
                        p = tmpP;
                        theClipIndex = i;
                    }
                }
                MediaClipBean clip = clips.get(theClipIndex);
                if (0. == 0.) {
                    p = clip.width * 1.0f / clip.height;
                    currentClipType = -1;
                } else if (0. != p) {
                    currentClipType = -1;
                }


                // The height follows the chosen clip's aspect. For example, width 1080 with a
                // 1920x1080 clip gives 607.
                if (clip.width != 0) {
                    myViewHeight = myViewWidth * clip.height / clip.width;
                }
                // Anything flatter than 16:9 (ratio below 0.5625) is reset to 16:9 of the screen
                // width.
                if ((float) myViewHeight / myViewWidth < 0.5625) {
                    myViewHeight = screenWidth * 9 / 16;
                }
                break;
            case 2:
                FxConfig.enableCache = true;
                // Mode 2 starts from the container height and takes the width from the widest
                // clip.
                myViewHeight = exportFrames;
                theClipIndex = 0;
                size = clips.size();
                if (size == 0)
                    break;
                p = 0;
                for (int i = 0; i < size; i++) {
                    MediaClipBean item = clips.get(i);
                    if (item.height == 0) {
                        continue;
                    }
                    float tmpP = item.width * 1.0f / item.height;
                    if (tmpP > p) {
                        p = tmpP;
                        theClipIndex = i;
                    }
                }
                clip = clips.get(theClipIndex);
                if (0. == 0.) {
                    p = clip.width * 1.0f / clip.height;
                    currentClipType = -1;
                } else if (0. != p) {
                    currentClipType = -1;
                }
                if (clip.width != 0) {
                    // For example, height 1000 with a 1080x1920 clip gives width 562.
                    myViewWidth = myViewHeight * clip.width / clip.height;
                }

                break;
        }
        // Clamp to the screen before the theme and ratio adjustments below.
        if (myViewWidth > screenWidth)
            myViewWidth = screenWidth;
        if (myViewHeight > screenHeight) {
            myViewHeight = screenHeight;
        }

        //模板
        if (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            float p = myViewWidth * 1.0f / myViewHeight;
            myViewWidth = screenWidth;
            if (p <= 10.0 / 9) {
                if (mediaDatabase.getIsThemeSupportSize(3)) {
                    myViewHeight = myViewWidth;
                    FxConfig.debugOverlay = true;
                } else {
                    myViewHeight = (int) (myViewWidth * 3.0 / 4);
                    FxConfig.debugOverlay = true;
                }
            } else if (p <= 14.0 / 9) {
                myViewHeight = (int) (myViewWidth * 3.0 / 4);
                FxConfig.debugOverlay = true;
            } else {
                myViewHeight = (int) (myViewWidth * 9.0 / 16);
                FxConfig.debugOverlay = true;
            }
        }
        //非正方形
        else if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1 && mediaDatabase.titleEntity != null && mediaDatabase.titleEntity.foldSize > 0) {
            float p = myViewWidth * 1.0f / myViewHeight;
            myViewWidth = screenWidth;
            //只有1:1
            if (mediaDatabase.titleEntity.foldSize == 1 && myViewWidth != myViewHeight) {
                myViewHeight = myViewWidth;
                FxConfig.debugOverlay = true;
            }
            else if (p <= 10.0 / 9) {
                myViewHeight = myViewWidth;
                FxConfig.debugOverlay = true;
            } else if (p <= 14.0 / 9) {
                myViewHeight = (int) (myViewWidth * 3.0 / 4);
                FxConfig.debugOverlay = true;
                // The suffix is appended directly to themeFilePath, with no separator.
                String dirString = mediaDatabase.titleEntity.themeFilePath + "4";
                File dir = new File(dirString);
                if (!dir.isDirectory()) {//对应比例的模板目录不存在
                    myViewHeight = myViewWidth;
                }
            } else {
                myViewHeight = (int) (myViewWidth * 9.0 / 16);
                FxConfig.debugOverlay = true;
                String dirString = mediaDatabase.titleEntity.themeFilePath + "16";
                File dir = new File(dirString);
                if (!dir.isDirectory()) {//对应比例的模板目录不存在
                    myViewHeight = myViewWidth;
                }
            }
        }
        //U3D特效
        else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
            float p = myViewWidth * 1.0f / myViewHeight;
            myViewHeight = screenWidth;//先设为1：1
            if (p <= 10.0 / 9) {
                myViewWidth = myViewHeight;
                FxConfig.debugOverlay = true;
            } else if (p <= 14.0 / 9) {
                myViewWidth = myViewHeight;
                FxConfig.debugOverlay = true;
                myViewHeight = (int) (myViewHeight * 3.0 / 4);
            } else {
                myViewWidth = myViewHeight;
                FxConfig.debugOverlay = true;
                myViewHeight = (int) (myViewHeight * 9.0 / 16);
            }
        }
        System.out.println("after videoMode:" + mediaDatabase.videoMode);

        int[] result={totalClipType,myViewWidth,myViewHeight};
        return result;
    }

    private void refreshViewSize() {
        changeGlViewSize(false);
    }

    /**
     * Recomputes the preview size into the static videoWidth/videoHeight. The player is rebuilt
     * only when forced, when the clip type changed, or when none exists. Otherwise only
     * previewController is dropped, so a new EditorEngine is still created below. isInit selects
     * message 9 instead of 8.
     */
    private void changeGlViewSize(boolean isInit) {
        int[] size = computeViewSize();
        int totalClipType = size[0];
        videoWidth=size[1];
        videoHeight=size[2];

        if (currentClipType == totalClipType) {
            MediaPin.clearVideoState();
        }


        if (true != forceRebuild
                && currentClipType == totalClipType
                && null != player) {
            previewController = null;
        } else {

            forceRebuild = false;
            // The old player's view is detached and the player released before a new VideoPlayer
            // is built, so the container never holds two GL views.
            if (player != null) {
                startPlayback();
                playerContainer.removeView(player.getView());
                player.release();
                player = null;
            }
            LogUtil.info("ClearVideoPath", "EditorActivity.changeGlViewSizeDynamic");
            FxManager.init();
            previewController = null;
            player = new VideoPlayer(this, messageHandler);
            LogUtil.info("EditorActivity", "changeGlViewSizeDynamic myViewWidth2:" + videoWidth + " myViewHeight2:" + videoHeight);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
            player.getView().setLayoutParams(lp);
            FxManager.setScreenSize(videoWidth, videoHeight);
            player.getView().setVisibility(View.VISIBLE);

            // The corner button is repositioned only on screens of at least 640*600 pixels. Both
            // margins are measured from screenWidth.
            if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight < 640 * 600) {
            } else {
                RelativeLayout.LayoutParams cornerBtnParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(appContext, 28), DensityUtil.dpToPx(appContext, 28));
                cornerBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                cornerBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                cornerBtnParams.setMargins((screenWidth - videoWidth) / 2 + DensityUtil.dpToPx(appContext, 7f), 0, 0, (screenWidth - videoHeight) / 2
                        + DensityUtil.dpToPx(appContext, 6f));
                cornerButton.setLayoutParams(cornerBtnParams);
            }

            //去水印按钮
            if (AdStateUtil.isBackgroundAdAllowed(appContext)) {
                RelativeLayout.LayoutParams params;
                if (VideoEditorApplication.isLiteVersion()) {
                    params=new RelativeLayout.LayoutParams(DensityUtil.dpToPx(appContext, 51), DensityUtil.dpToPx(appContext, 28));
                } else {
                    params=new RelativeLayout.LayoutParams(DensityUtil.dpToPx(appContext, 92), DensityUtil.dpToPx(appContext, 38));
                }
                // On exactly 320x480 screens the watermark button goes top right instead of bottom
                // right.
                if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight == 320 * 480) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.setMargins(0,
                            (screenWidth - videoHeight) / 2 + DensityUtil.dpToPx(appContext, 6f),
                            (screenWidth - videoWidth) / 2 + DensityUtil.dpToPx(appContext, 7f), 0);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.setMargins(
                            0,
                            0,
                            (screenWidth - videoWidth) / 2
                                    + DensityUtil.dpToPx(appContext, 7f), (screenWidth - videoHeight) / 2
                                    + DensityUtil.dpToPx(appContext, 6f));
                }
                watermarkButton.setLayoutParams(params);
                watermarkButton.setVisibility(View.VISIBLE);
            }

            // Zoom values are cleared only when a previous size exists (exportPercent holds the
            // last width), the size changed, and either the width crossed a 16-pixel step, the
            // height moved by at least 125, the new size is square, or the old one was. For
            // example, 1080 to 1072 wide gives 1072 both times, so the zoom is kept unless another
            // condition holds.
            if (0 != exportPercent && null != mediaDatabase
                    && //检测视频大小是否改变
                    (exportPercent != videoWidth || lastViewHeight != videoHeight)
                    &&
                    (exportPercent - exportPercent % 16 != videoWidth - videoWidth % 16 || lastViewHeight != videoHeight
                            && Math.abs(lastViewHeight - videoHeight) >= 125
                            || (videoWidth == videoHeight)//从非等比到等比
                            || exportPercent == lastViewHeight
                    )) {
                mediaDatabase.clearClipZoomValue();
            }

            // The player view becomes the only child. Both bottom bars are raised afterwards so
            // they stay above it.
            playerContainer.removeAllViews();
            playerContainer.addView(player.getView());

            floatContainer.bringToFront();
            toolboxContainer.bringToFront();

            currentClipType = totalClipType;
        }
        LogUtil.info("OpenGL", "changeGlViewSizeDynamic width:" + this.videoWidth
                + " height:" + this.videoHeight);
        // Remember this size for the change test on the next call.
        exportPercent = videoWidth;
        lastViewHeight = videoHeight;

        // A view not yet laid out reports 0, so the computed size is used instead.
        this.glWidth = player.getView().getWidth() == 0 ? videoWidth : player.getView().getWidth();
        this.glHeight = player.getView().getHeight() == 0 ? videoHeight : player.getView().getHeight();
        if (null == previewController) {
            // The range spans every clip. An empty list gives 0 to -1.
            player.setClipRange(0, mediaDatabase.getClipArray().size() - 1);
            previewController = new EditorEngine(
                    EditorActivity.this, player, messageHandler);
            LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            Message msg = new Message();
            msg.what = isInit ? 9 : 8;
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.info("TimeTag", "onWindowFocusChanged begin");
        LogUtil.info("EditorActivity", "onWindowFocusChanged==============" + hasFocus);
        dialogShowable = true;
        if (hasFocus) {
            // This runs once, on the first focus after setup. The container size is saved as
            // exportTotal/exportFrames before videoWidth/videoHeight are replaced by the player
            // view size.
            if (editorReady == true) {
                editorReady = false;
                videoWidth = playerContainer.getWidth();
                videoHeight = playerContainer.getHeight();
                exportFrames = videoHeight;
                exportTotal = videoWidth;
                if (player != null) {
                    videoWidth = player.getView().getWidth();
                    videoHeight = player.getView().getHeight();
                }
                layoutMeasured = true;
                LogUtil.info("EditorActivity", "onWindowFocusChanged glOriginWidth:" + exportTotal + " glOriginHeight:" + exportFrames);

                // Themes above id 1 take the isInit path, which sends message 9.
                if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
                    changeGlViewSize(true);
                } else {
                    changeGlViewSize(false);
                }
                // 自动播放，播放结束后自动导出
                if (VideoEditorApplication.autoExportMode) {
                    pendingVideoIndex = 0;
                    if (mediaDatabase.getClipArray().size() > 0) {
                        selectClip(0, false);
                        progressSeekBar.setMax((float) mediaDatabase.getTotalDuration() / 1000);
                    }
                    // Auto export starts playback after 3 s, then waits the total duration (in ms,
                    // given the /1000 for the seek bar) plus 5 s before pausing and opening export
                    // at quality 1. For a 20000 ms project the dialog opens at about 28 s.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (player.isPlaying() != true) {
                                togglePlayback(player.isPlaying(), true);

                            }
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //主动暂停
                                    if (player.isPlaying()) {
                                        togglePlayback(player.isPlaying(), true);
                                    }

                                    exportQuality = 1;
                                    LogUtil.info("showExportDialog", "showExportDialog---99999");
                                    showExportDialog();
                                }
                            }, mediaDatabase.getTotalDuration() + 5000);
                        }
                    }, 3000);
                }
                // Created and registered only once across focus changes.
                if (eventListener == null) {
                    eventListener = new EditorEventListener();
                    registerEventListeners();
                }
                if (clipDeleted) {
                    clipDeleted = false;
                    DialogUtils.showKeyTips(appContext,
                            getString(R.string.draftbox_is_null_tip_revert), new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    dialog.dismiss();
                                    return false;
                                }
                            });
                }
            }
            else if (EditorChooseActivityTab.needRefresh) {
                EditorChooseActivityTab.needRefresh = false;
                mediaDatabase.addCameraClipAudio();
                refreshViewSize();
            }
            // Cleared on every focus gain, even when the first branch ran.
            EditorChooseActivityTab.needRefresh=false;

            LogUtil.info("TimeTag", "onWindowFocusChanged end");

            if (themeList != null && themeList.getVisibility() == View.VISIBLE) {
                themeAdapter.setEditMode(hasU3dEffect);
                // The popup appears at most once, 300 ms after focus, guarded by draftTipShown.
                if (hasU3dEffect && autoPlayPending) {
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (draftTipShown)
                                return;
                            draftTipShown = true;
                            showPopupWindow();
                        }
                    }, 300);
                }
                themeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.info("TimeTag", "EditorActivity.onDestroy begin");
        // 解绑所有服务
        unbindAllServices();

        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MediaPin.releasePlayer();

        // 释放bitmap
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        hideLoadingDialog();
        super.onDestroy();

        LogUtil.info("ClearVideoPath", "EditorActivity.onDestroy");
        // Video state is kept when the export state is 4.
        if (ExportState.getState() != 4) {
            MediaPin.clearVideoState();
        }
        LogUtil.info("TimeTag", "EditorActivity.onDestroy end");

        unregisterEventListeners();
        // unregisterReceiver throws if the receiver was never registered. That is caught here so
        // onDestroy finishes.
        try {
            unregisterReceiver(adInstallReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ads are preloaded only while loading, already loaded, watermark not removed, ad mode not
        // 1 and not in lite mode.
        if (FxConfig.isLoading && BaiDuNativeAdShareDialog.getInstance().isLoaded()
                && !AppSettings.isWatermarkRemoved(appContext)
                && SettingsUtil.getShareAdMode(appContext) != 1 && !VideoEditorApplication.isLiteVersion()) {
            MobclickAgent.onEvent(appContext, "ADS_INCENTIVE_EDITOR_INIT_BAIDU");
            BaiDuNativeAdShareDialog.getInstance().initAds(appContext, null);
        }

    }

	private void showSelectClipsPopup() {

		LinearLayout layout = (LinearLayout) LayoutInflater.from(appContext).inflate(R.layout.popup_select_clips_editor, null);

		RelativeLayout rl_paint_clips_editor = (RelativeLayout) layout.findViewById(media.video.music.slideshow.effect.R.id.rl_paint_clips_editor);
		RelativeLayout rl_select_clips_editor = (RelativeLayout) layout.findViewById(media.video.music.slideshow.effect.R.id.rl_select_clips_editor);

		int width = getResources().getDimensionPixelSize(R.dimen.select_clips_popup_width);
		int height = getResources().getDimensionPixelSize(R.dimen.select_clips_popup_height);

		popupWindow = new PopupWindow (layout, width, height, true);
		popupWindow.setAnimationStyle(R.style.select_clips_menu_animation);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so outside touches can dismiss the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));

		View.OnClickListener myOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case media.video.music.slideshow.effect.R.id.rl_paint_clips_editor:
						MobclickAgent.onEvent(appContext, "CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
						Intent intent=new Intent();
						intent.setClass(appContext, PaintNewClipActivity.class);
						intent.putExtra("type", "isFromEditorActivity");
						intent.putExtra("glWidthEditor", glWidth);
						intent.putExtra("glHeightEditor", glHeight);
						intent.putExtra("clips_number", mediaDatabase.getClipArray().size());

						startActivityForResult(intent, 5);
						break;
					case media.video.music.slideshow.effect.R.id.rl_select_clips_editor:
						// Any load type other than image/video is flagged as changed, because the
						// chooser is always opened with image/video.
						if (MainActivity.pendingExportTag!=null&&!MainActivity.pendingExportTag.equals("image/video")) {
							MainActivity.sdCardEnabled = true;
						}
						Intent selectClipsIntent=new Intent();
						selectClipsIntent.setClass(EditorActivity.this, EditorChooseActivityTab.class);

						Bundle bundle = new Bundle();
						bundle.putSerializable("serializableImgData", mediaDatabase);
						selectClipsIntent.putExtra("type", "output");
						selectClipsIntent.putExtra("load_type", "image/video");
						selectClipsIntent.putExtra("bottom_show", "true");
						selectClipsIntent.putExtra("momentType", mediaDatabase.squareModeEnabled ||(mediaDatabase.videoMode == 1));
						selectClipsIntent.putExtra("editortype", "editor_video");
						selectClipsIntent.putExtras(bundle);

						startActivityForResult(selectClipsIntent, 4);
					default:
						break;
				}
				// Every click in the popup closes it, whichever row was tapped.
				popupWindow.dismiss();
			}
		};

		rl_paint_clips_editor.setOnClickListener(myOnClickListener);
		rl_select_clips_editor.setOnClickListener(myOnClickListener);
	}

	public void selectClip(int clip, boolean manual) {

		// Only the upper bound is checked. If the database returns no clip for the index, clip 0
		// is selected instead.
		if (mediaDatabase != null && clip < mediaDatabase.getClipArray().size()) {
			mediaDatabase.setCurrentClip(clip);
			currentClip = mediaDatabase.getCurrentClip();
			if (currentClip == null) {
				mediaDatabase.setCurrentClip(0);
				currentClip = mediaDatabase.getCurrentClip();
			}

			// State is applied here only for programmatic selection. A manual selection leaves it
			// to the caller.
			if (!manual) {
				applyServiceState(-1);
			}
			mediaDatabase.isExecution = true;
		}
	}

	private void toggleExport() {
		if (destroyRequested) {
			// exportState 1 aborts the muxer transcode. exportState 0 aborts the encoder, and the
			// branch depends on FxConfig.debugLogging. Any other state only marks the export
			// finished and clears the saved export state.
			if (1 == exportState) {
				VideoMuxer.nativeAbortTranscodingRunningInfo();
			} else if(exportState==0){
				if (!FxConfig.debugLogging) {
					LogUtil.debug("JNIMsg", "VideoEncoder.AbortEncode called");
					VideoEncoder.AbortEncode();
				} else {
					LogUtil.debug("JNIMsg", "hw VideoEncoder.AbortEncode called");
					VideoPlayer.encodeFrameIsNotEnded = false;
					LogUtil.debug("EditorActivity", "Set encodeFrameIsNotEnded----1 = " + VideoPlayer.encodeFrameIsNotEnded);
					if(FxConfig.isMuted) VideoMuxer.nativeAbortTranscodingRunningInfo();
				}
			}
			exportFinished = true;
			MobclickAgent.onEvent(appContext, "OUTPUT_STOP_EXPORTING");

			if (true == FxConfig.autoSave) {
				HLRenderThread.clearSurface();
				VideoPlayer.exitRender();
			}

			ExportCrashUtil.getInstance().clearExportState();
			// Output and preview flags are reset and the progress dialog is dismissed only when
			// ExportState reports 2. In every other state the dialog stays until something else
			// closes it.
			if (ExportState.getState() == 2) {
				VideoPlayer.outPutMode = false;
				VideoPlayer.exportPreviewMode = false;
				FxConfig.isFirstRun = false;
				LogUtil.debug("EditorActivity", "Set MyView.outPutMode----2 = " + VideoPlayer.outPutMode);
				isExportDialogShown = false;
				if (exportDialog != null && exportDialog.isShowing())
					exportDialog.dismiss();
				exportDialog = null;
			}
		} else {
			// 两秒内再次点击才会停止导出
			TimedToast.show(appContext.getResources().getString(R.string.stop_exporting_video_tip), -1, 1);

			// First press only arms the stop: this thread keeps destroyRequested true for 2000 ms,
			// and a second press inside that window takes the abort branch above. A press after
			// the window just shows the tip again and re-arms it.
			Thread thread = new Thread () {
				@Override
				public void run () {
					destroyRequested = true;
					try {
						sleep(2000);
						destroyRequested = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			};
			thread.start();
		}
	}

	private void showExportDialog() {

		// Returns if the dialog is already showing, so repeated calls never stack two progress
		// dialogs.
		if (exportDialog != null && exportDialog.isShowing()) {
			return;
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_export, null);
		exportDialog = null;
		exportDialog = new FullWidthDialog(this, R.style.fade_dialog_style);
		exportDialog.setContentView(view);

		exportProgress = (SeekBar) view.findViewById(media.video.music.slideshow.effect.R.id.progressBar1);
		exportProgress.setClickable(false);
		exportProgress.setEnabled(false);
		exportDialog.setCanceledOnTouchOutside(false);
		exportProgress.setFocusableInTouchMode(false);
		exportProgressText = (TextView) view.findViewById(media.video.music.slideshow.effect.R.id.textView1);

		// Progress is a 0 to 100 percentage, and the bar is display-only.
		exportProgress.setMax(100);
		exportProgress.setProgress(0);
		Button bt_ok = (Button) view.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toggleExport();
			}
		});

		exportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				// Reacts only to the first release of Back, so a held key cannot count as the
				// confirming second press. Returning false leaves the event unconsumed.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && (event.getAction() == KeyEvent.ACTION_UP)) {
					toggleExport();
				}
				return false;
			}
		});
		// Not cancelable, so the dialog can only close through the export flow.
		exportDialog.setCancelable(false);
		exportDialog.show();
	}

	public void saveDatabaseAsync() {
		new Thread() {
			public void run() {
				VideoEditorApplication.getInstance().getDraftBoxManager().updateDraft(mediaDatabase);
			}
		}.start();
	}

	private void showDurationBatchDialog(){
		if (player == null || previewController == null || mediaDatabase == null)
			return;

		View view = LayoutInflater.from(appContext).inflate(R.layout.dialog_duration_batch_editor, null);
		final Dialog dialog = new FullWidthDialog(appContext, R.style.fade_dialog_style);
		dialog.setContentView(view);

		batchType = mediaDatabase.durationBatchType;
		totalTransDuration = mediaDatabase.getTotalTransDuration();
		int clipCount = mediaDatabase.getClipArray().size();
		// Start and end append clips have fixed lengths and are not changed by the batch edit.
		int fixDuration = 0;// 首尾片段的时长是固定的，不需要修改
		int beginDuration = 0;
		int endDuration=0;

		// Reads the first and last clip unconditionally, so the clip array must not be empty. With
		// a single append clip it is both first and last and is subtracted twice.
		MediaClip beginClip = mediaDatabase.getClipArray().get(0);
		if (beginClip.isAppendClip) {
			beginDuration = beginClip.duration;
			fixDuration = fixDuration + beginDuration;
			clipCount--;
		}

		MediaClip endClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size()-1);
		if (endClip.isAppendClip) {
			endDuration = endClip.duration;
			fixDuration = fixDuration + endDuration;
			clipCount--;
		}

		final String videoText = appContext.getString(R.string.duration_batch_video_char) + ": ";
		final String clipText = " " + appContext.getString(R.string.duration_batch_clip_char);
		final int totalDuration = mediaDatabase.getTotalDuration();
		// Append clips at either end keep their own length and are left out of the count. For
		// example, 20000 total, 2000 of transitions and 3000 fixed over 5 clips gives round(15000
		// / 5) = 3000 ms per clip.
		batchClipDuration = Math.round((float) (totalDuration - totalTransDuration - fixDuration) / clipCount);

		final TextView title = (TextView) dialog.findViewById(media.video.music.slideshow.effect.R.id.tv_dialog_duration_title);
		title.setText(videoText + SystemUtility.getTimeMinSecFormt(totalDuration) + " / "
				+ MathUtil.formatOneDecimal(batchClipDuration / 1000f) + "s" + clipText);

		final SeekBar seekBar = (SeekBar) dialog.findViewById(media.video.music.slideshow.effect.R.id.seekbar_duration_batch);
		final RadioGroup group = (RadioGroup) dialog.findViewById(media.video.music.slideshow.effect.R.id.rg_group);
		final int fixTotalDuration = beginDuration + endDuration;//固定时长
		final int editableClipCount = clipCount;
		switch (mediaDatabase.durationBatchType) {
			case 0:
				group.check(media.video.music.slideshow.effect.R.id.rb_0);
				break;
			case 1:
				group.check(media.video.music.slideshow.effect.R.id.rb_1);
				break;
			default:
				break;
		}

		RadioGroup.OnCheckedChangeListener radioChange = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case media.video.music.slideshow.effect.R.id.rb_0: {
						batchType = 0;
						// Switching back to custom keeps the last per-clip value and recomputes
						// the total from it.
						int toDuration = editableClipCount * batchClipDuration + totalTransDuration+fixTotalDuration;
						title.setText(videoText
								+ SystemUtility.getTimeMinSecFormt(toDuration)
								+ " / "
								+ MathUtil.formatOneDecimal(batchClipDuration / 1000f)
								+ "s"
								+ clipText);
						seekBar.setProgress((int) (batchClipDuration / 1000f * 10));
						break;
					}
					case media.video.music.slideshow.effect.R.id.rb_1: {
						batchType = 1;
						// Fixed 15 s mode splits whatever remains after transitions and the fixed
						// end clips. For example, 15000 - 12000 - 0 over 5 clips gives 600 ms.
						// Because that is under 1000 ms while transitions exist, it falls back to
						// 15000 / 5 = 3000 ms, which ignores transitions.
						batchClipDuration = (15000 - totalTransDuration - fixTotalDuration) / editableClipCount;
						if (totalTransDuration > 0 && batchClipDuration < 1000) {
							batchClipDuration = 15000 / editableClipCount;
						}
						int toDuration = 15000;
						title.setText(videoText
								+ SystemUtility.getTimeMinSecFormt(toDuration)
								+ " / "
								+ MathUtil.formatOneDecimal(batchClipDuration / 1000f)
								+ "s"
								+ clipText);
						seekBar.setProgress((int) (batchClipDuration / 1000f * 10));
						break;
					}
					default:
						break;
				}
			}

		};

		seekBar.setMax(100);
		seekBar.setProgress((int) (batchClipDuration / 1000f * 10));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Dragging the bar means a custom length, so the fixed 15 s choice is cleared.
				group.check(media.video.music.slideshow.effect.R.id.rb_0);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Seek bar units are tenths of a second, and max 100 means 10 s. Progress 0 is
				// raised to 1, so a clip is never shorter than 100 ms. For example, progress 25
				// gives 2500 ms.
				batchDurationPercent = progress == 0 ? 1 : progress;
				batchClipDuration = batchDurationPercent * 1000 / 10;
				int toDuration = editableClipCount * batchClipDuration + totalTransDuration + fixTotalDuration;
				title.setText(videoText
						+ SystemUtility.getTimeMinSecFormt(toDuration)
						+ " / "
						+ MathUtil.formatOneDecimal(batchClipDuration / 1000f)
						+ "s"
						+ clipText);
			}
		});

		group.setOnCheckedChangeListener(radioChange);

		Button btnOk = (Button) dialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean fornewVideoTag = false;
				int gToDuration = 15000;
				if (batchType == 0) {// 自定义批量时长
					gToDuration = editableClipCount * batchClipDuration + totalTransDuration + fixTotalDuration;
					MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
				} else {// 总时长固定为15秒
					// Repeats the 15 s calculation from the radio handler. When the fallback
					// fires, fornewVideoTag makes applyBatchDuration replace every image clip's
					// transition with the default one.
					batchClipDuration = (15000 - totalTransDuration - fixTotalDuration) / editableClipCount;
					if (totalTransDuration > 0 && batchClipDuration < 1000) {
						batchClipDuration = 15000 / editableClipCount;
						fornewVideoTag = true;
					}
					MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
				}
				applyBatchDuration(batchClipDuration, gToDuration, batchType, fornewVideoTag);
				mediaDatabase.durationBatchType = batchType;

				dialog.dismiss();
			}
		});

		Button btnCancel = (Button) dialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void openClipEditor(){
		if (player == null || previewController == null) {
			return;
		}

		// Request code 10 marks the return from the clip editor. The current render time and its
		// clip index let that screen open at the same position.
		exported = true;

		autoPlay = false;
		Intent intent = new Intent(appContext, EditorClipActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("serializableImgData", mediaDatabase);
		float currentPlayTime=player.getRenderTime();
		intent.putExtra("editorRenderTime",currentPlayTime);
		int clipIndex = previewController.getClipIndexByTime(currentPlayTime);
		intent.putExtra("editorClipIndex",clipIndex);
		intent.putExtra("glWidthEditor", glWidth);
		intent.putExtra("glHeightEditor", glHeight);
		intent.putExtra("load_type", loadType);
		intent.putExtra("startType", "tab_duration");
		intent.putExtras(bundle);

		startActivityForResult(intent, 10);//10是从剪辑片段页面过来
	}

	private void applyBatchDuration(int toduration, int gVideoEndTime, int durationBatchType, boolean isEditFornew) {
		if (previewController == null || player == null){
			return;
		}

		// Timeline seconds are converted to milliseconds so they compare with gVideoEndTime below.
		int renderTime = (int) (previewController.getTimeline().getTotalDuration() * 1000);
		if (renderTime == 0) {
			mediaDatabase.getTotalDuration();
		}
		ArrayList<MediaClip> mediaList = mediaDatabase.getClipArray();

		if (mediaList != null) {
			FxTransEntityNew default_trans = null;

			if (isEditFornew) {
				default_trans = new FxTransEntityNew();
				int gTransId = FxManager.mapFxTypeToId(0);
				default_trans.index = 0;
				default_trans.transId = gTransId;
				mediaDatabase.setTR_CURRENT_VALUES(gTransId);

			}

			// Only image clips that are not append clips get the new length. Videos keep their
			// trimmed length. With isEditFornew, every changed clip shares the same default_trans
			// instance.
			for (MediaClip mClip : mediaList) {
				if (!mClip.isAppendClip) {
					if (mClip.mediaType == VideoEditData.IMAGE_TYPE) {
						// 仅对图片片段调整时长
						mClip.duration = toduration;
						mClip.durationTmp = 0;
						mediaDatabase.isUpDurtion = true;

						if (isEditFornew) {
							mClip.fxTransEntityNew = default_trans;
						}
					}
				}

			}
		}

		if (mediaDatabase.getFxThemeU3DEntity() != null) {
			if (mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0 && mediaDatabase.getSoundList() != null) {

				List<SoundEntity> soundList = mediaDatabase.getSoundList();
				// A single theme track, not a camera track, is stretched to the new end only if it
				// already reached within 150 ms of the old render end. A shorter track keeps its
				// end time.
				if (soundList.size() == 1) {
					if (!soundList.get(0).isCamera && soundList.get(0).isTheme) {
						int videoEndTime = soundList.get(0).gVideoEndTime;
						if (videoEndTime >= renderTime - 150) {
							soundList.get(0).gVideoEndTime = gVideoEndTime;
						}
					}
				}

			}
		}

		// Playback restarts from time 0 at the first clip's trim start before the refresh message
		// goes out.
		autoPlay = false;
		player.setRenderTime(0.0F);
		player.seekTo(mediaDatabase.getClip(0).getTrimStartTime());
		LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "updateBathDuration");
		Message u3dMsg = new Message();
		u3dMsg.what = 8;
		messageHandler.sendMessage(u3dMsg);

		// The draft is written on a background thread, so the UI is not blocked by the save.
		saveDatabaseAsync();

	}

	/**
	 * 提示用户购买pro以导出4k视频
	 */
	public void showFourKUpgradeDialog() {
		MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
		String buyText =  getString(R.string.setting_purchase);
		// This local shadows the exportDialog field, so showing the upgrade prompt never replaces
		// or dismisses the export progress dialog.
		final Dialog exportDialog = DialogUtils.showDialog(EditorActivity.this, getString(R.string.choose_4k_buypro_title),
				getString(R.string.choose_4k_buypro_content), true, false, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
						VideoEditorApplication.openProPurchase(appContext, "utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner");
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						VideoEditorApplication.cancelPurchase(EditorActivity.this);
					}
				}, new DialogInterface.OnKeyListener() {
					// Any key event on the prompt, not just Back, cancels the purchase flow.
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						VideoEditorApplication.cancelPurchase(EditorActivity.this);
						return false;
					}
				}, false);
		((Button) exportDialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok)).setText(buyText);
		((Button) exportDialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_cancel)).setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
	}

	@Override
	public void onStart(final Object item) {
		SiteInfoBean bean = (SiteInfoBean) item;
		if (bean != null) {
			int intProgress = bean.getProgress();
			// Download progress is sent to the handler scaled down by 10. materialID must be
			// numeric, or parseInt throws before anything is sent.
			int num = intProgress / 10;
			Message message = exportHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("materialID", Integer.parseInt(bean.materialID));
			bundle.putInt("process", num);
			message.setData(bundle);
			message.what = 5;
			exportHandler.sendMessage(message);
		}
	}

	@Override
	public synchronized void onError(Exception ex, String msg, Object item) {
		SiteInfoBean bean = (SiteInfoBean) item;

		if (bean != null) {
			// The bean is marked with state 6 before it is handed to the handler as message 3.
			bean.state = 6;

			Bundle bundle = new Bundle();
			bundle.putString("msg", msg);
			bundle.putSerializable("item", bean);
			Message message = Message.obtain();
			message.setData(bundle);
			message.what = 3;
			exportHandler.sendMessage(message);
		}
	}

	@Override
	public void onFinish(final Object item) {
		// Unlike the start and error callbacks, the item is used without a null check.
		SiteInfoBean bean = (SiteInfoBean) item;

		String sFileName = bean.sFileName;
		String sFilePath = bean.sFilePath;
		String localFile = sFilePath + File.separator + sFileName;
		String sizeFileName = localFile + ".size";

		// The download length is reset before message 4 tells the handler the material is
		// finished.
		bean.downloadLength = 0;
		Bundle bundle = new Bundle();
		bundle.putInt("materialID", Integer.parseInt(bean.materialID));
		Message message = Message.obtain();
		message.setData(bundle);
		message.what = 4;
		exportHandler.sendMessage(message);

	}

    private void hideLoadingDialog() {
        try {
            // Skipped while the activity is finishing. Any exception from dismiss is printed and
            // ignored.
            if (this != null && !this.isFinishing()) {
                if (loadingDialog != null && this.loadingDialog.isShowing()) {
                    this.loadingDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoadingDialog() {
        try {
            if (this != null && !this.isFinishing()) {
                if (loadingDialog != null && !this.loadingDialog.isShowing()) {
                    this.loadingDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the theme (id above 1) has at least one effect of type 3 or 4, the types
     * editThemeTitle treats as title and tail. The scan stops at the first match.
     */
    public boolean checkU3dEffect() {
        this.hasU3dEffect = false;
        if (this.mediaDatabase.getFxThemeU3DEntity() != null) {
            if (this.mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
                Iterator iterator = this.mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr.iterator();
                while (iterator.hasNext()) {
                    TextConfig effect = (TextConfig) iterator.next();
                    if (effect.type == 3) {
                        this.hasU3dEffect = true;
                    } else if (effect.type == 4) {
                        this.hasU3dEffect = true;
                    }
                    if (this.hasU3dEffect) {
                        break;
                    }
                }
            }
        }
        return this.hasU3dEffect;
    }

    private void initMusicViews() {
        this.musicEditorLayout = (RelativeLayout) this.findViewById(media.video.music.slideshow.effect.R.id.ln_editor_music_new);
        this.addMusicLayout = (LinearLayout) this.findViewById(media.video.music.slideshow.effect.R.id.ln_click_add_music);
        this.soundInfoLayout = (LinearLayout) this.findViewById(media.video.music.slideshow.effect.R.id
                .ln_click_replace_music);
        this.soundInfoContainer = (RelativeLayout) this.findViewById(media.video.music.slideshow.effect.R.id
                .rl_delete_music);
        this.musicNameText = (TextView) this.findViewById(media.video.music.slideshow.effect.R.id.tv_music_name);
        this.musicDurationText = (TextView) this.findViewById(media.video.music.slideshow.effect.R.id.tv_music_duration);
        android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case media.video.music.slideshow.effect.R.id.ln_click_add_music:
                        openMusicPicker();
                        break;
                    case media.video.music.slideshow.effect.R.id.ln_click_replace_music:
                        openMusicPicker();
                        break;
                    case media.video.music.slideshow.effect.R.id.rl_delete_music:
                        JSONObject e = new JSONObject();
                        StatisticsUtil.onEventObject("点击删除已添加配乐", e);
                        // Nothing happens, including the view updates, unless both the preview
                        // engine and the player exist.
                        if (EditorActivity.this.previewController != null && player != null) {
                            // Playback is paused first so the sound list is not changed during
                            // play.
                            if (player.isPlaying()) {
                                togglePlayback(player.isPlaying(), true);
                            }

                            if (EditorActivity.this.mediaDatabase.getSoundList() != null) {
                                // Only the first sound is removed. Clip audio is then recomputed
                                // and the new database handed to the preview.
                                EditorActivity.this.mediaDatabase.getSoundList().remove(0);
                                EditorActivity.this.mediaDatabase.upCameraClipAudio();
                                previewController.updateMediaDatabase(EditorActivity.this.mediaDatabase);
                            }

                            addMusicLayout.setVisibility(View.VISIBLE);
                            soundInfoLayout.setVisibility(View.GONE);
                            musicDurationText.setVisibility(View.GONE);
                            soundInfoContainer.setVisibility(View.GONE);
                            if (musicSettingLayout.getVisibility() == View.VISIBLE) {
                                musicSettingLayout.setVisibility(View.GONE);
                            }

                            // The layout switches back to the "add music" state before the change
                            // is saved.
                            saveDatabaseAsync();
                        }
                        break;
                    default:
                        break;
                }

            }
        };
        this.addMusicLayout.setOnClickListener(listener);
        this.soundInfoLayout.setOnClickListener(listener);
        this.soundInfoContainer.setOnClickListener(listener);
    }

    private void openMusicPicker() {
        JSONObject param = new JSONObject();
        StatisticsUtil.onEventObject("点击添加配乐", param);
        MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_MUSIC");
        // autoPlay is static, so turning it off here affects every instance until it is set again.
        this.exported = true;
        autoPlay = false;
        this.showMusicVolume((SoundEntity) null);
        Intent intent = new Intent(appContext, MusicActivityNew.class);
        // Request code 12 is also what identifies this result when it comes back.
        intent.putExtra("REQUEST_CODE", 12);
        intent.putExtra("RESULT_CODE", 12);
        intent.putExtra("serializableImgData", mediaDatabase);
        startActivityForResult(intent, 12);
    }

    /**
     * Only runs with a player, a theme and at least one of the two markers at 0 or above.
     */
    private void editThemeTitle() {
        if (this.player != null && mediaDatabase.getFxThemeU3DEntity() != null && (clipStartMarker >= 0.0F || clipEndMarker >= 0.0F)) {
            if (player.isPlaying()) {
                this.startPlayback();
            }
            TextConfig startEffect = null;
            TextConfig endEffect = null;
            // If several effects share a type, the last one in the list is used.
            for (TextConfig effect : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
                if (effect.type == 3) {
                    startEffect = effect;
                } else if (effect.type == 4) {
                    endEffect = effect;
                }
            }
            // Flags are captured when the dialog opens. The listener compares against these, not
            // the live values.
            final boolean startFlag = mediaDatabase.getFxThemeU3DEntity().clipStartFlag;
            final TextConfig titleEffect = startEffect;
            final boolean endFlag = mediaDatabase.getFxThemeU3DEntity().clipEndFlag;
            final TextConfig tailEffect = endEffect;
            android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    // Tag layout: [0] title text, [1] tail text, [2] start flag, [3] end flag. An
                    // index is read only when its effect exists.
                    Object[] values = (Object[]) view.getTag();
                    boolean flagChanged = false;
                    boolean titleChanged = false;
                    String titleStr;
                    if (titleEffect != null) {
                        boolean startChecked = ((Boolean) values[2]).booleanValue();
                        if (startFlag != startChecked) {
                            flagChanged = true;
                            mediaDatabase.getFxThemeU3DEntity().clipStartFlag = startChecked;
                        }

                        titleStr = values[0].toString();
                        // The title bitmap is re-rendered only when the text really changed.
                        if (!titleStr.equals(titleEffect.textTitle)) {
                            titleChanged = true;
                            titleEffect.textTitle = titleStr;
                            BitmapUtils.renderTextTitle(mediaDatabase.getFxThemeU3DEntity().u3dThemePath, titleEffect);
                            mediaDatabase.themeTitle = titleStr;
                        }
                    }

                    if (tailEffect != null) {
                        boolean endChecked = ((Boolean) values[3]).booleanValue();
                        if (endFlag != endChecked) {
                            flagChanged = true;
                            mediaDatabase.getFxThemeU3DEntity().clipEndFlag = endChecked;
                        }

                        titleStr = values[1].toString();
                        if (!titleStr.equals(tailEffect.textTitle)) {
                            titleChanged = true;
                            tailEffect.textTitle = titleStr;
                            BitmapUtils.renderTextTitle(mediaDatabase.getFxThemeU3DEntity().u3dThemePath, tailEffect);
                            mediaDatabase.themeTail = titleStr;
                        }
                    }

                    if (titleChanged || flagChanged) {
                        // Clip titles are rebuilt only on a flag change. The text change is passed
                        // along so the rebuild knows about it.
                        if (flagChanged) {
                            mediaDatabase.initThemeU3DClipTitle(mediaDatabase.getFxThemeU3DEntity(), titleChanged);
                        }
                        // Restarts the preview from time 0 at the first clip's trim start, so the
                        // changed title is shown from the beginning.
                        playRequested = true;
                        player.setRenderTime(0.0F);
                        player.seekTo(EditorActivity.this.mediaDatabase.getClip(0).getTrimStartTime());
                        messageHandler.sendEmptyMessage(47);
                        MobclickAgent.onEvent(EditorActivity.appContext, "THEME_TITLE_CHANGED");
                    }

                }
            };
            String titleV = null;
            String titleE = null;
            // A field stays null, not empty, when the effect is missing or has no positive width
            // ratio. A present effect with no text gets "".
            if (startEffect != null && startEffect.textWhRatio > 0.0F) {
                titleV = startEffect.textTitle != null ? startEffect.textTitle : "";
            }

            if (endEffect != null && endEffect.textWhRatio > 0.0F) {
                titleE = endEffect.textTitle != null ? endEffect.textTitle : "";
            }

            MobclickAgent.onEvent(appContext, "CLICK_THEME_TITLE");
            media.video.music.slideshow.effect.util.DialogUtils.showThemeTitleInput(appContext, listener, null, titleV,
                    titleE, startFlag, endFlag);
        }
    }

    public void showPopupWindow() {
        if (TipPopup.shouldShowTip(appContext)) {
            // Playback is paused before the guide popup covers the screen.
            if (this.player != null && this.player.isPlaying()) {
                this.togglePlayback(this.player.isPlaying(), true);
            }

            (new ThemeGuidePopup(appContext)).showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public void remove(View v) {
        if (effectPanel != null) {
            effectPanel.removeSelected();
        }
    }

    /**
     * Splits the project into time that the batch duration rescales (non-video clips) and time
     * that stays fixed (transitions, append clips at either end, video clips), then places the
     * duration marker and seek bar for the current per-clip length.
     */
    private void setupBatchDuration() {
        if (player != null && previewController != null && mediaDatabase != null) {
            this.batchType = mediaDatabase.durationBatchType;
            this.totalTransDuration = mediaDatabase.getTotalTransDuration();
            int mediaClipCount = mediaDatabase.getClipArray().size();
            int appendDuration = 0;
            int hasAppendClip = 0;
            int startIndex = 0;
            int appendDurationEnd = 0;
            // An append clip at the head is left out of the loop by starting at index 1. Its
            // length is kept in appendDuration.
            MediaClip firstClip = mediaDatabase.getClipArray().get(0);
            if (firstClip.isAppendClip) {
                startIndex = 1;
                hasAppendClip = 1;
                appendDuration = firstClip.duration;
                --mediaClipCount;
            }

            // An append clip at the tail only shortens the loop count, so the loop stops before
            // it.
            MediaClip lastClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
            if (lastClip.isAppendClip) {
                appendDurationEnd = lastClip.duration;
                --mediaClipCount;
            }

            if (hasAppendClip == 0) {
                startIndex = 0;
            }

            int videoClipCount = 0;
            int total = 0;

            for (int index = startIndex; index < mediaClipCount + startIndex; ++index) {
                MediaClip clip = mediaDatabase.getClipArray().get(index);
                // Video clips (mediaType 0) count with their trimmed span when the trim is
                // strictly between 0 and the full duration. Otherwise they count with their whole
                // duration.
                if (clip.mediaType == 0) {
                    int fsTimeLen = clip.getTrimEndTime() - clip.getTrimStartTime();
                    if (fsTimeLen > 0 && fsTimeLen < clip.duration) {
                        total += fsTimeLen;
                    } else {
                        total += clip.duration;
                    }

                    ++videoClipCount;
                }
            }

            // Only non-video clips take the batch duration; video clips keep their own length.
            this.batchClipCount = mediaClipCount - videoClipCount;
            // Everything the batch setting does not change apart from transitions: both append
            // clips plus all video time.
            this.appendedClipDuration = appendDuration + appendDurationEnd + total;
            int totalDuration = mediaDatabase.getTotalDuration();
            int currentTime = (int) (previewController.getPlayer().getRenderTime() * 1000.0F);
            // Spreads the remaining time over the non-video clips. Example: 20000 total, 2000
            // transitions, 6000 fixed, 4 clips gives 3000 ms each. With no non-video clips the
            // float quotient is infinite or NaN, and Math.round turns it into Integer.MAX_VALUE or
            // 0.
            this.batchClipDuration = Math.round((float) (totalDuration - this.totalTransDuration - this
                    .appendedClipDuration) / (float) this.batchClipCount);
            // Sizes are given for a 1080 px wide screen and scaled with integer division. On 720
            // px the marker is 79 x 50 with a 64 px left offset.
            int moveLPWidth = 119 * screenWidth / 1080;
            int moveLPHeight = 76 * screenWidth / 1080;
            int moveLPTopMargin = 30 * screenWidth / 1080;
            final int topLeftMargin = 96 * screenWidth / 1080;
            // The integer product is truncated before the float cast. On 720 px this is 524, so
            // markerPxPerStep is 5.24 px per seek step.
            float maxLeftMarkerMargin = (float) (786 * screenWidth / 1080);
            this.markerLayoutParams = new RelativeLayout.LayoutParams(moveLPWidth, moveLPHeight);
            this.markerLayoutParams.topMargin = moveLPTopMargin;
            this.moveLayout = (LinearLayout) this.findViewById(media.video.music.slideshow.effect.R.id.move_layout);
            this.selectDurationText = (TextView) this.findViewById(media.video.music.slideshow.effect.R.id.select_duration_textview);
            this.selectDurationText.setText(MathUtil.formatOneDecimal((float) this.batchClipDuration / 1000.0F) + "s");
            this.markerPxPerStep = maxLeftMarkerMargin / 100.0F;
            // Progress is in tenths of a second, so 2500 ms gives 25. It is capped at 100, which
            // is 10 s.
            int progress = (int) ((float) this.batchClipDuration / 1000.0F * 10.0F);
            if (progress >= 100) {
                progress = 100;
            }

            this.markerLayoutParams.leftMargin = (int) ((float) progress * this.markerPxPerStep) + topLeftMargin;
            this.moveLayout.setLayoutParams(this.markerLayoutParams);
            this.bottomDurationSeekBar = (SeekBar) this.findViewById(media.video.music.slideshow.effect.R.id.seekbar_duration_bottom);
            TextView seek2SelectText = (TextView) this.findViewById(media.video.music.slideshow.effect.R.id.seek_text_2);
            this.bottomDurationSeekBar.setMax(100);
            this.bottomDurationSeekBar.setProgress(progress);
            this.bottomDurationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                // Step p up to 99 maps to (p + 1) tenths of a second, from 100 ms at 0 to 10000 ms
                // at 99. Step 100 stores 101 as a marker for "at the maximum". It keeps 10000 ms
                // and leaves the marker where it was.
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    progressSeekBar.setProgress(0.0F);
                    if (progress <= 99) {
                        batchDurationPercent = progress + 1;
                        batchClipDuration = batchDurationPercent * 1000 / 10;
                        // Preview of the full length: scaled clips plus transitions plus fixed
                        // time. Nothing is applied until the drag ends.
                        int totalTimex = batchClipCount * batchClipDuration + totalTransDuration + appendedClipDuration;
                        totalTimeText.setText(SystemUtility.getTimeMinSecFormt(totalTimex));
                        markerLayoutParams.leftMargin = (int) ((float) progress * markerPxPerStep) + topLeftMargin;
                        moveLayout.setLayoutParams(markerLayoutParams);
                        selectDurationText.setText(MathUtil.formatOneDecimal((float) batchClipDuration / 1000.0F) + "s");
                    } else {
                        batchDurationPercent = 101;
                        batchClipDuration = 10000;
                        int totalTime = batchClipCount * batchClipDuration + totalTransDuration + appendedClipDuration;
                        totalTimeText.setText(SystemUtility.getTimeMinSecFormt(totalTime));
                        selectDurationText.setText(MathUtil.formatOneDecimal((float) batchClipDuration / 1000.0F) + "s");
                    }

                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    JSONObject param2 = new JSONObject();

                    try {
                        param2.put("时长", MathUtil.formatOneDecimal((float) batchClipDuration / 1000.0F) + "s");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    StatisticsUtil.onEventObject("确认时长", param2);
                    boolean bNotFit = false;
                    int totalTime;
                    // Type 0 uses the chosen per-clip length. Any other type aims for a fixed 15 s
                    // total.
                    if (batchType == 0) {
                        // At the maximum, 10 s is applied first, and then the dialog opens so a
                        // longer length can be typed.
                        if (batchDurationPercent >= 101) {
                            batchDurationPercent = 100;
                            int totalTime1 = batchDurationPercent * 1000 / 10 * batchClipCount + totalTransDuration + appendedClipDuration;
                            applyBatchDuration(batchClipDuration, totalTime1, batchType, false);
                            mediaDatabase.durationBatchType = batchType;
                            showDurationDialog();
                            return;
                        }

                        totalTime = batchClipCount * batchClipDuration + totalTransDuration + appendedClipDuration;
                        MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                    } else {
                        // Example: 15000 total, 4000 transitions, 8000 fixed, 5 clips gives 600
                        // ms. That is under 1000 with transitions present, so each clip gets 15000
                        // / 5 = 3000 ms and the result is flagged as not fitting.
                        totalTime = 15000;
                        batchClipDuration = (totalTime - totalTransDuration - appendedClipDuration) / batchClipCount;
                        if (totalTransDuration > 0 && batchClipDuration < 1000) {
                            batchClipDuration = totalTime / batchClipCount;
                            bNotFit = true;
                        }

                        MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
                    }

                    applyBatchDuration(batchClipDuration, totalTime, batchType, bNotFit);
                    mediaDatabase.durationBatchType = batchType;
                }
            });
        }
    }

    /**
     * Lets the per-clip length be typed in seconds, beyond the seek bar's 10 s limit.
     */
    protected void showDurationDialog() {
        final Dialog dialog = DialogUtils.showDurationSetting(this, null, null);
        final EditText editText = (EditText) dialog.findViewById(media.video.music.slideshow.effect.R.id
                .dialog_edit);
        final ImageView subView = (ImageView) dialog.findViewById(media.video.music.slideshow.effect.R.id.iv_minus);
        final ImageView addView = (ImageView) dialog.findViewById(media.video.music.slideshow.effect.R.id.iv_plus);
        Button confirm = (Button) dialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
        // Starts out as the seek bar maximum. It is replaced only when a valid value is confirmed.
        this.batchDurationPercent = 100;
        confirm.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                float duration = 10.0F;
                // An empty field or a lone "." falls back to 10 s.
                if (!TextUtils.isEmpty(editText.getText().toString()) && !editText.getText().toString().trim().equals(".")) {
                    duration = Float.parseFloat(editText.getText().toString());
                }

                LogUtil.error("EditorActivity", "onClick duration为" + duration);
                // Accepted range is 0.1 s to 3600 s inclusive. Anything outside shows a tip and
                // keeps the dialog open.
                if (!(duration > 3600.0F) && !(duration < 0.1F)) {
                    // Truncates to tenths: 2.57 s becomes 25, which is 2500 ms.
                    batchDurationPercent = (int) (duration * 10.0F);
                    batchClipDuration = batchDurationPercent * 1000 / 10;
                    int totalTime = batchClipCount * batchClipDuration + totalTransDuration + appendedClipDuration;
                    applyBatchDuration(batchClipDuration, totalTime, batchType, false);
                    mediaDatabase.durationBatchType = batchType;
                    totalTimeText.setText(SystemUtility.getTimeMinSecFormt(totalTime));
                    selectDurationText.setText(MathUtil.formatOneDecimal((float) batchClipDuration / 1000.0F) + "s");
                    // Only values the seek bar can show move it. 101 maps to step 100, so longer
                    // lengths leave the bar where it was.
                    if (batchDurationPercent <= 101) {
                        bottomDurationSeekBar.setProgress(batchDurationPercent - 1);
                    }

                    dialog.dismiss();
                } else {
                    TimedToast.show(media.video.music.slideshow.effect.R.string
                            .dialog_duration_more_setting_tip);
                }

            }
        });
        subView.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                Float setDuration = 10.0F;
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    setDuration = Float.parseFloat(editText.getText().toString());
                }

                // Only steps down from 1.2 or more, so the result stays at or above about 0.2 and
                // inside the accepted minimum.
                if (setDuration >= 1.2F) {
                    setDuration = setDuration - 1.0F;
                    editText.setText(String.valueOf(setDuration));
                }

            }
        });
        addView.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                Float setDuration = 10.0F;
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    setDuration = Float.parseFloat(editText.getText().toString());
                }

                // No upper bound here. Confirm rejects anything over 3600.
                setDuration = setDuration + 1.0F;
                editText.setText(String.valueOf(setDuration));
            }
        });
    }

    private void selectFirstTab() {
        this.autoPlayEnabled = true;
        this.chooserMode = 0;
        this.firstTabButton.setTextColor(appContext.getResources().getColor(media.video.music.slideshow.effect.R.color.theme_color));
        this.presetTimeRadio.setTextColor(appContext.getResources().getColor(media.video.music.slideshow.effect.R.color
                .toolbox_edit_text_color));
        this.presetMusicRadio.setTextColor(appContext.getResources().getColor(media.video.music.slideshow.effect.R.color
                .toolbox_edit_text_color));
        this.editRadio.setTextColor(appContext.getResources().getColor(media.video.music.slideshow.effect.R.color
                .toolbox_edit_text_color));
        this.showPanel(0, true);
        this.firstTabButton.setChecked(true);
        // Slides the indicator from where the last tab animation left it to the first tab.
        // fillAfter keeps it there.
        TranslateAnimation navAnimation = new TranslateAnimation((float) this.lastIndicatorX, (float) this.modeGroup.getChildAt
                (0).getLeft(), 0.0F, 0.0F);
        navAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        navAnimation.setDuration((long) this.getResources().getInteger(media.video.music.slideshow.effect.R.integer
                .slider_anim_duration));
        navAnimation.setFillAfter(true);
        this.navIndicator.startAnimation(navAnimation);
        // Stored after the animation is built so the next tab animation starts from this tab.
        this.lastIndicatorX = this.modeGroup.getChildAt(0).getLeft();
    }

    private void doNothing() {
    }
}
