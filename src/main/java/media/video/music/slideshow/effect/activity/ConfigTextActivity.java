package media.video.music.slideshow.effect.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import hl.productor.engine.VideoPlayer;
import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.FontAdapter;
import media.video.music.slideshow.effect.adapter.RecyclerViewHorizontalAdapter;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.materialdownload.MaterialDownloadListener;
import media.video.music.slideshow.effect.materialdownload.ServiceUtils;
import media.video.music.slideshow.effect.paintviews.ColorPickerOvalView;
import media.video.music.slideshow.effect.paintviews.ColorPickerSeekBar;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.service.FxSoundService;
import media.video.music.slideshow.effect.service.VoiceClipService;
import media.video.music.slideshow.effect.tool.FreePuzzleView;
import media.video.music.slideshow.effect.tool.TextTimelineView;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.tool.PuzzleToken;
import media.video.music.slideshow.effect.tool.MeipaiHelper;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.util.SerializationUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.Menu;
import android.view.MenuItem;
import com.xvideostudio.videoeditor.activity.Tools;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.TimeUtil;
import org.stagex.danmaku.helper.SystemUtility;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.widget.RadioGroup;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType;
import media.video.music.slideshow.effect.model.MediaClip2;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.service.FxBgExportService;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.PermissionUtils;
import android.app.Service;
import android.view.Gravity;
import hl.productor.fxlib.MediaPin;
import media.video.music.slideshow.effect.fx.FxManager;
import org.dradelor.videoeditor.database.VideoEditData;
import android.text.TextUtils;
import common.text.util.TextBoundsMeasurer;
import media.video.music.slideshow.effect.fx.TextStyleConfig;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import hl.productor.fxlib.HLRenderThread;
import java.io.File;
import media.video.music.slideshow.effect.model.EffectItem;
import media.video.music.slideshow.effect.common.BitmapUtils;
import media.video.music.slideshow.effect.util.StatisticsUtil;
import org.json.JSONObject;
import android.support.v7.widget.StaggeredGridLayoutManager;
import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.gsonentity.Material;
import android.graphics.Typeface;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontScanCallBack;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;
import java.util.LinkedHashMap;
import media.video.music.slideshow.effect.tool.TipPopup;
import media.video.music.slideshow.effect.util.MathUtil;
import media.video.music.slideshow.effect.util.Md5Util;
import org.dradelor.videoeditor.database.MyFontEntity;
import hl.productor.fxlib.FxRenderer;
import media.video.music.slideshow.effect.bean.MediaClipBean;

/**
 *编辑时间行上添加的字幕的page页
 *
 * 制作添加字幕界面
 *
 * 视频文字编辑界面
 *
 * Edits text overlays and keeps the text entities in MediaDatabase, the tokens in FreePuzzleView
 * and the timeline in step.
 *
 * Screen for adding and styling text overlays: an effect grid, a font grid, a color picker and
 * style buttons, with changes pushed to the render handler.
 */
public class ConfigTextActivity extends BaseActivity implements MaterialDownloadListener,
        TextTimelineView.TimelineListener {

    /**
     * Static, filled from the display metrics in onCreate; used as the default preview size, as
     * the bounds in the export space estimate and as the caps in calculateGlViewSize.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Set in onCreate, which turns it on only when the locale tag starts with "ar-" or "fa-".
     */
    public static boolean isRtl = false;// 是否启用RTL
    public static boolean isPreviewContainerTapped = false;
    /**
     * Static preview width, taken from the "glWidthEditor" extra with the screen width as default
     * and replaced by calculateGlViewSize in the GIF modes; it is also copied into every result
     * and export intent.
     */
    public static int glViewWidth = 0;
    /** Preview height. */
    public static int glHeight = 0;
    public static boolean isEditable = true;
    private TextTimelineView timelineView;
    private ImageButton addTextButton, deleteTextButton;
    private int currentTextId;
    /**
     * Deep copy of the database's text list taken in onCreate; returnToEditor(false) puts it back
     * into the database, which is how discarding undoes every text edit made here.
     */
    private ArrayList<TextEntity> textEntities;
    private RelativeLayout textLayout;
    private FrameLayout commonPreviewContainer;
    /**
     * Preview player; null until setupPlayer runs on first focus, so many handlers return early
     * when it is missing.
     */
    private VideoPlayer player;

    //视频服务控制器
    private EditorEngine editorController;
    /**
     * A PlaybackHandler created in initViews; the player posts progress here and every text change
     * requests a re-render through it.
     */
    private Handler handler;
    /** Activity对象 */
    private ConfigTextActivity activityContext;
    /**
     * Token picked on timeline touch-up; the edge-drag callbacks copy the text's millisecond range
     * into it.
     */
    private PuzzleToken currentToken;
    private FreePuzzleView puzzleView;
    private Button textSetButton;
    private Button bottomButton;
    private LinearLayout fontLayout;
    private List<String> fontNames;

    // === 字幕 View ===
    private RecyclerView fontRecyclerView;
    private FontAdapter fontAdapter;
    //编辑器类型字符串
    private String editorType;
    private int clipIndexValue;
    /**
     * Render time where motion-path recording starts, or the end of the last keyframe kept from an
     * earlier recording; the first new keyframe begins here.
     */
    private float dragStartTime;
    /**
     * Text end time saved when recording starts; on release the text ends at whichever is later,
     * this or the last recorded keyframe.
     */
    private float originalEndTime;
    /**
     * True while a long press records a motion path during playback; move events then append
     * keyframes instead of editing existing ones.
     */
    private boolean isMoveDragging;
    /**
     * Set after a tap on the preview switches the selection to another text's token.
     */
    private boolean hasSelectedText;
    /**
     * subtitleScale captured at touch start; scale gestures multiply this snapshot by the gesture
     * factor, so repeated move events do not compound.
     */
    private float lastSubtitleScale;
    /** 当前编辑的 text的实体类 */
    private TextEntity currentText;
    private boolean isEditing;
    private PopupWindow popupWindow;
    private ImageView popupImageView;
    /**
     * Appended clip removed from the start of the clip array in onCreate, or null when the first
     * clip is not an appended one; returnToEditor puts it back at index 0.
     */
    private MediaClip firstClip;
    /**
     * Appended clip removed from the end in onCreate, or null; returnToEditor appends it again.
     */
    private MediaClip lastClip;
    /**
     * Handles message 10 by invalidating the timeline; it is handed to the timeline in setupPlayer
     * and also delays the precise-time tip.
     */
    private Handler delayHandler;
    private Toolbar toolbar;
    /**
     * Set true once the font scan reports success; the 250 ms fallback in loadLocalFonts checks it
     * to decide whether to draw the basic list.
     */
    private boolean isColorMode;
    /**
     * Set when the 250 ms fallback has drawn the font list before the scan finished.
     */
    private boolean fontScanTimedOut;
    /**
     * Set when the puzzle view had no centre and a temporary centre was applied; the next token
     * init moves the token back to the stored offset once and clears it.
     */
    private boolean needsCenterAdjust;
    private Button closeButton;
    private LinearLayout materialLayout;
    /**
     * Effect grid (rv_effect); the download handler finds progress bars, icons and percent labels
     * inside it by tag plus material id.
     */
    private RecyclerView fontListView;
    /**
     * Adapter of the effect grid; its positions match subtitleU3dPaths index for index because
     * both come from buildEffectList.
     */
    private RecyclerViewHorizontalAdapter subtitleAdapter;
    private LinearLayout colorLayout;
    private ColorPickerSeekBar colorSeekBar;
    private ColorPickerOvalView colorOvalView;
    private DisplayMetrics displayMetrics;
    private RelativeLayout styleLayout;
    // 设置字体的样式和对齐方式
    private ImageView boldButton, italicButton, shadowButton, alignLeftButton,
            alignCenterButton, alignRightButton;
    private ImageView outlineButton;
    private ImageView alignButton;
    private ImageView sizeButton;
    private SeekBar alphaSeekBar;
    private TextView alphaText;
    List<String> fontList;               // 原始字体列表
    /**
     * After loadLocalFonts this is the same list object as fontPaths, so indexOfFontPath searches
     * what refreshFontList builds here.
     */
    List<String> effectNameList;         // 构建（fontRecyclerView 项目）

    //素材编辑
    private MediaDatabase mediaDatabase;
    private FrameLayout containerLayout;
    private Button playButton;
    private TextView lengthTextView;
    private TextView timeText;
    private final String tag;
    private AudioClipService audioClipService;

    //服务组件
    private VoiceClipService voiceClipService;
    private FxSoundService fxSoundService;
    /**
     * Clip index seen at the last progress message, -1 before the first; a change between messages
     * marks a clip boundary that may need a video stop or frame refresh.
     */
    int pendingIndex;
    /**
     * Guard for message 13 so a refresh requested while another is running is dropped instead of
     * nested.
     */
    private boolean isHandlingState;
    /**
     * Project length in seconds, filled from the engine after setupPlayer; new text ranges and
     * effect durations are capped to it.
     */
    float totalDuration;
    /**
     * Holds a color value: copyTextValue loads the text's color into it and the color seek bar
     * writes the picked color here before it is applied.
     */
    private int rotation;
    private String fontType;
    /**
     * Position for the next added text; (0, 0) tells addText to use the preview centre, other
     * values are clamped into the preview.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Effect path copied from the last selected text; with selectedTextId it decides whether
     * addText copies that text or creates a fresh one.
     */
    private String subtitlePath;
    private int selectedTextId;
    /**
     * Default 50; copied only from plain texts (effectMode 0); addText raises it to 100 for short
     * text on screens whose short side is at least 1080 px.
     */
    private float textSize;//Text size
    /**
     * Holds 50; addText compares textSize with it to detect the untouched default, and
     * initTextLayers passes it as the width limit when measuring text.
     */
    private float maxTextWidth;
    /**
     * Analytics labels looked up with a numeric font id as index when a built-in font is picked.
     */
    private String[] fontTypeNames;
    private int popupDelayTime;

    // === 特效字幕 State ===
    private int selectedFontIndex;
    /**
     * Start position in seconds from the editor; set to 0 when an intro clip is removed and nudged
     * by 1 ms in findTextAtTime when it sits exactly on a text's end.
     */
    private float editorRenderTime;
    private int startClipIndex;
    /**
     * True only until the first findTextAtTime call, which uses the timeline's current entity
     * instead of a time lookup.
     */
    private boolean isSeeking;
    private int tabIndex;
    private boolean isResumed;
    /**
     * Left edge where the popup tab indicator now sits; the next slide animation starts from here.
     */
    private int sliderOffset;
    /**
     * Any text change sets it; back then asks whether to save instead of returning directly.
     */
    private Boolean hasChanges;

    //播放预览时间偏移
    private int timeOffset;

    /** 保存所有生成字幕路径的集合 */
    List<String> subtitlePaths;
    /**
     * applyNewMaterial acts only while this is true; a click in the effect grid sets it false.
     */
    private boolean fromUserClick;
    /**
     * Set by onActivityResult so the following onResume skips its font refresh, since the result
     * handler reloads fonts itself.
     */
    private boolean needsInit;
    /**
     * Makes showPreciseTimeHint run once per screen.
     */
    private boolean popupShown;
    /**
     * Set when a text is entered through the add dialog; until then updateTextControls offers the
     * precise-time tip.
     */
    private boolean isTitleChanged;
    /**
     * Shows or hides the tick menu item; the popup clears it 400 ms after opening and restores it
     * on dismiss.
     */
    private boolean canGoNext;
    /**
     * True while a styled text plays from its start as a preview; progress message 3 stops it near
     * the text's end and message 0 returns to its start.
     */
    private boolean isPreviewing;
    /**
     * Set when the background export service connects, cleared when it disconnects.
     */
    Messenger messenger;
    private String exportName;
    private int exportOrdinal;
    int exportTag;
    private String outgoingEditorType;
    private String editorLabel;
    /**
     * Closing or latest keyframe of the recording in progress; null outside a recording.
     */
    private FxMoveDragEntity currentMoveDrag;
    /**
     * Keyframes recorded by the current long-press drag; null outside a recording, which
     * onCellMove relies on to tell the two modes apart.
     */
    private List<FxMoveDragEntity> moveDragEntities;
    private ServiceConnection exportServiceConnection;
    private MeipaiHelper.ShareCallback shareCallback;
    /**
     * Records that onPause stopped a playing preview, so onResume restarts playback 800 ms later.
     */
    boolean isDragging;
    /**
     * Effect paths rebuilt with every buildEffectList call; index i is the path of effect grid
     * item i, so indexOf turns a text's path into a grid position.
     */
    ArrayList<String> subtitleU3dPaths;
    private ServiceConnection audioConnection;
    private ServiceConnection voiceConnection;
    private ServiceConnection fxConnection;
    int fontIndex;
    int currentPosition;
    float currentTime;
    int lastSeekFrame;
    /**
     * Set after the first-focus setup; message 8 loads the database into the engine only when it
     * is set.
     */
    private boolean isLoadPending;
    boolean isFirstFocus;
    /**
     * Range in seconds used by the next addText call; filled from the playhead or copied from a
     * text being replaced.
     */
    private float startTime;
    private float endTime;
    private int defaultValue;
    private int minValue;
    private int midValue;
    /**
     * Style values carried into the next addText call; copyTextValue fills them from the selected
     * text.
     */
    private boolean bold;
    private boolean isShadow;
    private boolean isSkew;
    private int textAlpha;
    /**
     * Alignment passed to addText; copyTextValue keeps 0 unless the text's alignment differs from
     * its initial one.
     */
    private int styleVariant;
    /**
     * Set when "more_font" opens the font store, so the next scan result refreshes the list even
     * without new fonts.
     */
    private boolean fontListNeedsRefresh;

    // === Material Download State ===
    private Handler materialHandler;

    int isXclick;

    /** 预览View的宽 */
    public static int currentIndex = 0;
    private Button confirmButton;

    List<String> itemList;
    List<String> valueList;
    int selectedPosition;
	private static int maxWidth;
	private static int maxHeight;
	private Button toolButton;
	private boolean isPlaying;


    private final static String TAG = "ConfigTextActivity";
	/**
	 * Font id or font key for the next added text and the highlighted font grid cell; numeric ids
	 * and keys share one field.
	 */
	private String fontPath;
	int previewWidth;
	int previewHeight;
	float previewScale;

	/**
	 * Static flag set while a text is focused for editing and cleared when playback resumes, the
	 * timeline is touched or the screen closes.
	 */
	public static boolean isEditorOpen = false;
	/**
	 * Project length in ms, set after the engine loads; seekToFrame treats 0 as not yet loaded and
	 * steps back 1 ms from exactly this value.
	 */
	private int selectedIndex;
	private Button topButton;
	float renderScale;
    private Button doneButton;
    boolean isEditMode;
    private int styleIndex;
    public static boolean isActive = true;
    private Button actionButton;
    /**
     * Bar under the popup's four tabs, one quarter of the screen wide.
     */
    private ImageView navIndicator;
    private RecyclerView effectRecyclerView;
    private RecyclerViewHorizontalAdapter effectAdapter;
    /**
     * Same list object as effectNameList after loadLocalFonts; indexOfFontPath searches it for the
     * selected font.
     */
    List<String> fontPaths;
    private boolean effectTabInitialized;

    /**
     * Shares the value 13 with FLAG_UPDATE_TEXTSTYLE and the literal 13s, all reaching the guarded
     * refresh branch of PlaybackHandler.
     */
    private static final int RENDER_TEXT = 13;

    /**
     * Compared with resultCode, not requestCode, in onActivityResult.
     */
    private static final int SELECT_APPLY_NEW_MATERIAL = 11;
    private static final int SELECT_APPLY_NEW_FONT = 12;

    public static boolean isFirstEnter = true;
    private int gridSize;

    private Button button;
	/**
	 * 改变了文本的样式：居左，居中，居右，倾斜等
	 */
	private static final int FLAG_UPDATE_TEXTSTYLE = 13;

	private Button styleButton;
	int currentIndex_play;
    int editIndex;
    float seekTime;

    /**
     * Sets starting state and builds the service connections and download handler up front, so the
     * bind calls later can pass them directly.
     */
    public ConfigTextActivity() {
        tag = "ConfigTextActivity";
        audioClipService = null;
        voiceClipService = null;
        fxSoundService = null;
        pendingIndex = -1;
        isHandlingState = false;
        totalDuration = 0.0F;
        rotation = -1;
        fontType = "9";
        offsetX = 0.0F;
        offsetY = 0.0F;
        subtitlePath = null;
        selectedTextId = -1;
        textSize = 50.0F;
        maxTextWidth = 50.0F;
        fontTypeNames = new String[]{"AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY", "HELVETICA_NEUE_LT_PRO_BD",
                "UN_FINISHED", "FUTURA_MD_BT", "DIDOT", "BIRTH_OF_A_HERO", "HELVETICA_INSERAT_LT"};
        popupDelayTime = 0;
        selectedFontIndex = 500;
        editorRenderTime = 0.0F;
        startClipIndex = 0;
        // The first findTextAtTime call reads the timeline's current entity instead of searching
        // by time.
        isSeeking = true;
        tabIndex = 0;
        isResumed = false;
        sliderOffset = 0;
        hasChanges = false;
        timeOffset = 0;
        subtitlePaths = new ArrayList<>();
        fromUserClick = false;
        needsInit = false;
        popupShown = false;
        isTitleChanged = false;
        canGoNext = true;
        isPreviewing = false;
        messenger = null;
        exportName = "";
        exportOrdinal = 0;
        exportTag = 0;
        outgoingEditorType = "";
        editorLabel = "";
        currentMoveDrag = null;
        moveDragEntities = null;
        // Keeps the export service's Messenger while bound; startExport binds through this
        // connection.
        exportServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                messenger = new Messenger(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                messenger = null;
            }
        };
        // On a failed share, shows a tip dialog whose button does nothing further.
        shareCallback = new MeipaiHelper.ShareCallback() {
            @Override
            public void onShareFailed() {
                DialogUtils.showTips(activityContext,
                        getString(R.string.editor_text_dialog_title),
                        getString(R.string.share_wei_xin_friend_maseege),
                        true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        };
        isDragging = false;
        subtitleU3dPaths = new ArrayList<>();
        // On connect the audio service gets the music config, the sound list and the player and
        // starts playing, so binding alone starts audio.
        audioConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                audioClipService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                audioClipService = ((AudioClipService.LocalBinder) binder).getService();
                if (audioClipService != null) {
                    // The same music setting is passed as both arguments.
                    audioClipService.setMusicConfig(mediaDatabase.f_music, mediaDatabase.f_music);
                    audioClipService.setSoundList(mediaDatabase.getSoundList());
                    audioClipService.startPlay();
                    audioClipService.setPlayer(player);
                }
            }
        };
        // Voice service connection; unlike audio, it is first seeked to the player's position
        // before playing.
        voiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                voiceClipService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                voiceClipService = ((VoiceClipService.LocalBinder) binder).getService();
                if (voiceClipService != null) {
                    voiceClipService.setMusicConfig(mediaDatabase.f_music, mediaDatabase.f_music);
                    voiceClipService.setVoiceList(mediaDatabase.getVoiceList());
                    // Render time in ms plus the intro offset, e.g. 3.2 s with a 2000 ms intro
                    // gives 5200, to match service time that includes the intro.
                    voiceClipService.seekTo((int) (player.getRenderTime() * 1000.0F) + timeOffset,
                            player.isPlaying());
                    voiceClipService.startPlay();
                    voiceClipService.setPlayer(player);
                }
            }
        };
        // Sound-effect connection; it seeks without the intro offset and skips the seek when the
        // player is still null.
        fxConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                fxSoundService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                fxSoundService = ((FxSoundService.LocalBinder) binder).getService();
                if (fxSoundService != null) {
                    fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
                    if (player != null) {
                        fxSoundService.seekTo((int) (player.getRenderTime() * 1000.0F));
                    }
                    fxSoundService.startPlay();
                    fxSoundService.setPlayer(player);
                }
            }
        };
        fontIndex = 0;
        currentPosition = 0;
        currentTime = 0.0F;
        lastSeekFrame = -1;
        isLoadPending = false;
        isFirstFocus = true;
        startTime = 0.0F;
        endTime = 0.0F;
        defaultValue = 45;
        minValue = 10;
        midValue = 25;
        bold = false;
        isShadow = false;
        isSkew = false;
        textAlpha = 255;
        styleVariant = 0;
        fontListNeedsRefresh = false;
        materialHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Failure: refresh the grid; if free external storage is smaller than what is
                    // left to fetch (fileSize 5,000,000 with 1,000,000 done needs 4,000,000),
                    // report a full disk and skip the network check.
                    case 3: // 下载失败
                        {
                            SiteInfoBean siteInfo = (SiteInfoBean) msg.getData().getSerializable("item");
                            if (siteInfo != null) {
                                if (subtitleAdapter != null) {
                                    subtitleAdapter.notifyDataSetChanged();
                                }
                                if (ServiceUtils.getAvailableExternalBytes()
                                        < siteInfo.fileSize - siteInfo.downloadLength) {
                                    TimedToast.show(R.string.download_sd_full_fail, -1, 0);
                                    break;
                                }
                                if (!NetworkUtil.isNetworkAvailable(activityContext)) {
                                    TimedToast.show(R.string.network_bad, -1, 0);
                                }
                            }
                            break;
                        }
                    // Finish: hide the item's progress bar and download icon, found by "pb" and
                    // "iv_down" tags plus the id, then rebuild the list keeping the current text's
                    // effect selected.
                    case 4: // 下载完成
                        {
                            int materialId = msg.getData().getInt("materialID");
                            if (fontListView != null) {
                                ProgressBar progressBar = (ProgressBar) fontListView.findViewWithTag("pb" + materialId);
                                if (progressBar != null && progressBar.getVisibility() != View.GONE) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                ImageView downloadIcon = (ImageView) fontListView.findViewWithTag("iv_down" + materialId);
                                if (downloadIcon != null && downloadIcon.getVisibility() != View.GONE) {
                                    downloadIcon.setVisibility(View.GONE);
                                }
                            }
                            if (subtitleAdapter != null) {
                                if (currentText != null) {
                                    subtitleAdapter.setSelectedId(currentText.subtitleU3dId);
                                }
                                subtitleAdapter.replaceItems(buildEffectList());
                            }
                            break;
                        }
                    // Progress: a value of 0 is ignored; otherwise the bar (max 100) and the
                    // percent label are shown and the download icon hidden.
                    case 5: // 下载进度
                        {
                            int materialId = msg.getData().getInt("materialID");
                            int progress = msg.getData().getInt("process");
                            if (fontListView != null && progress != 0) {
                                ProgressBar progressBar = (ProgressBar) fontListView.findViewWithTag("pb" + materialId);
                                if (progressBar != null) {
                                    if (progressBar.getVisibility() != View.VISIBLE) {
                                        progressBar.setVisibility(View.VISIBLE);
                                    }
                                    progressBar.setMax(100);
                                    progressBar.setProgress(progress);
                                }
                                ImageView downloadIcon = (ImageView) fontListView.findViewWithTag("iv_down" + materialId);
                                if (downloadIcon != null && downloadIcon.getVisibility() != View.GONE) {
                                    downloadIcon.setVisibility(View.GONE);
                                }
                                TextView processText = (TextView) fontListView.findViewWithTag("tv_process" + materialId);
                                if (processText != null) {
                                    if (processText.getVisibility() != View.VISIBLE) {
                                        processText.setVisibility(View.VISIBLE);
                                    }
                                    processText.setText(progress + "%");
                                }
                            }
                            break;
                        }
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Reads the project and preview size from the intent, sets appended clips aside, copies the
     * text list and builds the views; the player waits for window focus.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityContext = this;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        isRtl = false;
        VideoEditorApplication.languageTag = DeviceUtil.getLocaleTag(activityContext);
        // Arabic and Persian locale tags switch on right-to-left layout.
        if (VideoEditorApplication.languageTag.startsWith("ar-") || VideoEditorApplication.languageTag.startsWith("fa-")) {
            isRtl = true;
        }
        setContentView(R.layout.activity_conf_text);
        Intent intent = this.getIntent();
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");

        glViewWidth = intent.getIntExtra("glWidthEditor", screenWidth);
        glHeight = intent.getIntExtra("glHeightEditor", screenHeight);
        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0);
        startClipIndex = intent.getIntExtra("editorClipIndex", 0);
        editorType = intent.getStringExtra("editor_type");

        // Assumes at least one clip; an appended last clip is taken out and kept, otherwise
        // lastClip becomes null so returnToEditor adds nothing.
        ArrayList<MediaClip> mediaClips = mediaDatabase.getClipArray();
        lastClip = mediaClips.get(mediaClips.size() - 1);//获得最后一个clip
        if (lastClip.isAppendClip) {
            mediaClips.remove(mediaClips.size() - 1);
        } else lastClip = null;
        // An appended first clip is taken out too; the render start resets to 0 and timeOffset
        // remembers its length so audio positions still include it.
        firstClip = mediaClips.get(0);
        if (firstClip.isAppendClip) {
            mediaClips.remove(0);
            editorRenderTime = 0;
            // 重新设置起始时间
            timeOffset = firstClip.duration;
        } else firstClip = null;

        // If the requested clip no longer exists, e.g. it was the removed outro, start at the last
        // clip 100 ms before the end: a 30000 ms project gives 29.9 s.
        if (startClipIndex >= mediaClips.size()) {
            startClipIndex = mediaClips.size() - 1;
            editorRenderTime = (mediaDatabase.getTotalDuration() - 100) / 1000.0f;
        }
		// 复制视频编辑界面的字幕数据
        textEntities = new ArrayList<>();
        if (mediaDatabase.getTextList() != null) {
            // Deep copy so restoring on discard does not bring back objects this screen has
            // edited.
            textEntities.addAll(SerializationUtil.deepCopyList(mediaDatabase.getTextList()));
        }

        // initViews must run first because it creates the PlaybackHandler the later setup and the
        // player rely on.
        initViews();
        initButtons();
        initFontList();
        initInvalidateHandler();
        popupDelayTime = getResources().getInteger(R.integer.popup_delay_time);
    }

    /**
     * Message 10 from the timeline redraws it on the main thread.
     */
    private void initInvalidateHandler() {
        delayHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10: //延遲更新
                    timelineView.invalidate();
                    break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * For the GIF video flow the screen returns directly with result 2; the GIF photo flow
     * discards changes; other flows ask to save only when something changed.
     */
    @Override
    public void onBackPressed() {
        if(editorType != null && editorType.equals("gif_video_activity")){
            if(player != null){
                // The player is released and stopped before the views holding it are removed.
                player.release();//释放渲染器
                player.stopVideo();//关闭临时编辑时的资源
            }
            textLayout.removeAllViews();
            unbindAllServices();
            // This intent only carries result data for setResult; it is not started.
            Intent intent = new Intent(this, GifTrimActivity.class);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.putExtra("glWidthConfig", glViewWidth);
            intent.putExtra("glHeightConfig", glHeight);
            intent.putExtra("isConfigTextEditor",false);
            intent.putExtra("isConfigStickerEditor",true);
            intent.putExtra("isConfigDrawEditor",true);
            setResult(2, intent);
            isPreviewContainerTapped = false;
            finish();

            return;
        }

        if(editorType != null && editorType.equals("gif_photo_activity")){
            returnToEditor(false);
        }
        else if (hasChanges) {
            showSaveDialog();
        } else {
            returnToEditor(false);
        }
    }

    /**
     * Confirm keeps the edits (returnToEditor(true)), cancel restores the copy; any key on the
     * dialog just dismisses it.
     */
    private void showSaveDialog() {
        DialogUtils.showDialog(this, "", getString(R.string.save_operation), false, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        returnToEditor(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        returnToEditor(false);
                    }
                }, new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                }, true);
    }

    /**
     * Wires the add-font tip, the precise-time dialog and the style popup buttons.
     */
    private void initButtons() {
        Button addFontButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.bt_add_font);
        addFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontTipDialog();
            }
        });

        bottomButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.bt_duration_selection);
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeSettingDialog();
            }
        });

        textSetButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.bt_text_set);

        textSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfigPopup(v);
                MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SET");
            }
        });
    }

    /**
     * Font names from the application map, reversed; refreshFontList appends them after "9" and
     * the scanned fonts.
     */
    public void initFontList() {
        fontList = new ArrayList<>();

        for (String fontName: VideoEditorApplication.getFontMap().keySet()){
            fontList.add(fontName);
        }
        Collections.reverse(fontList);

    }

    /**
     * Finds the views, sets up the toolbar and the gesture listener on the text layer; the player
     * is built later in setupPlayer.
     */
    private void initViews() {
        containerLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.fl_preview_container_conf_text);
        // The preview container is as tall as the screen is wide, a square area.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
        containerLayout.setLayoutParams(lp);
        playButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.btn_preview_conf_text);

        lengthTextView = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tv_length_conf_text);
        timeText = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tv_seek_conf_text);
        timelineView = (TextTimelineView) findViewById(media.video.music.slideshow.effect.R.id.timeline_view_conf_text);
        addTextButton = (ImageButton) findViewById(media.video.music.slideshow.effect.R.id.ib_add_text_conf_text);
        deleteTextButton = (ImageButton) findViewById(media.video.music.slideshow.effect.R.id.ib_del_text_conf_text);
        textLayout = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.rl_fx_openglview_conf_text);
        commonPreviewContainer = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.fl_preview_container_common);

        // Set listener
        PreviewAddClickListener listener = new PreviewAddClickListener();
        toolbar = (Toolbar) findViewById(media.video.music.slideshow.effect.R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.toolbox_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);
        containerLayout.setOnClickListener(listener);
        playButton.setOnClickListener(listener);
        deleteTextButton.setOnClickListener(listener);
        addTextButton.setOnClickListener(listener);
        // Both buttons start disabled; setupPlayer's posted runnable enables delete and
        // updateTextControls enables add.
        deleteTextButton.setEnabled(false);
        addTextButton.setEnabled(false);

        // Must exist before setupPlayer hands it to the new VideoPlayer and EditorEngine.
        handler = new PlaybackHandler();
        timelineView.setOnTimelineListener(this);

        timeText.setText("" + SystemUtility.getTimeMinSecFormt(0));

        puzzleView = (FreePuzzleView) findViewById(media.video.music.slideshow.effect.R.id.freepuzzleview_conf_text);
        puzzleView.setOnCellDataListener(new FreePuzzleView.OnCellDataListener() {
            // Type 1 moves the text and type 3 scales and rotates it; both save the token matrix
            // into the entity and send message 13.
            @Override
            public void onCellMove(int type, Matrix matrix, float dx, float dy, float scale_sx, float scale_sy, float rotation, float[] degrees, float posX, float posY, float rotate_rest, double radians, float touchX, boolean isTouching) {
                switch (type) {
                    case 1:
                        // A move with no selection adopts the text under the playhead; with none
                        // there the gesture is ignored.
                        if (currentText == null) {
                            currentText = findTextAtTime(player.getRenderTime());
                            LogUtil.info("xxw3", "findText is null \u627e\u4e0d\u5230\u5b57\u5e55");
                            if (currentText == null) return;
                        }
                        // Recording: the first keyframe spans dragStartTime to now, later ones
                        // start at the previous keyframe's end; nothing is added at render time 0.
                        if (isMoveDragging) {
                            int size = moveDragEntities.size();
                            if (size == 0) {
                                currentMoveDrag = new FxMoveDragEntity(dragStartTime, player.getRenderTime(), posX, posY);
                                moveDragEntities.add(currentMoveDrag);
                            } else {
                                float playTime = player.getRenderTime();
                                if (playTime > 0) {
                                    currentMoveDrag = new FxMoveDragEntity(moveDragEntities.get(--size).endTime, playTime, posX, posY);
                                    moveDragEntities.add(currentMoveDrag);
                                    // Keyframes go straight into the text only when it already had
                                    // a path; otherwise the recorded list is attached whole on
                                    // release.
                                    if (currentText.moveDragList.size() > 0) {
                                        currentText.moveDragList.add(currentMoveDrag);
                                    }
                                }
                            }
                        } else {
                            int size = currentText.moveDragList.size();
                            if (size > 0) {
                                float playTime = player.getRenderTime();
                                FxMoveDragEntity fxMoveDragEntity = currentText.moveDragList.get(0);
                                if (playTime <= fxMoveDragEntity.startTime) {
                                    fxMoveDragEntity.posX = posX;
                                    fxMoveDragEntity.posY = posY;
                                } else if (playTime >= currentText.moveDragList.get(--size).endTime) {
                                    currentText.moveDragList.get(size).posX = posX;
                                    currentText.moveDragList.get(size).posY = posY;
                                } else {
                                    for (FxMoveDragEntity entity : currentText.moveDragList) {
                                        if (playTime >= entity.startTime && playTime < entity.endTime) {
                                            entity.posX = posX;
                                            entity.posY = posY;
                                        } else if (entity.startTime > playTime) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // Matrix and position are saved before the re-render request so the engine
                        // draws the new placement.
                        matrix.getValues(currentText.matrix_value);
                        currentText.offset_x = (int) posX;
                        currentText.offset_y = (int) posY;

                        Message msg2 = new Message();
                        msg2.obj = currentText.effectMode;
                        msg2.what = 13;
                        handler.sendMessage(msg2);
                        break;
                    // Scale and rotate: store rotation and cell size from the selected token, then
                    // scale, size and rotation change.
                    case 3:
                        if (currentText != null) {
                            if (puzzleView.getTokenList() != null) {
                                PuzzleToken token = puzzleView.getTokenList().getSelectedToken();
                                if (null != token) {
                                    currentText.rotate_init = token.rotation;
                                    PointF pointF = token.getCellSize(matrix);
                                    currentText.cellWidth = pointF.x;
                                    currentText.cellHeight = pointF.y;
                                }
                            }

                            currentText.scale_sx = scale_sx;
                            currentText.scale_sy = scale_sy;

                            if (currentText.effectMode == 1) {
                                // Relative to the scale captured at touch start, e.g. 0.8 × 1.25 =
                                // 1.0.
                                currentText.subtitleScale = lastSubtitleScale * scale_sx;
                                LogUtil.info("", "CENTER_ROTATE scale_sx: " + scale_sx + " | subtitleScale2: " + currentText.subtitleScale + " | findText.cellWidth:" + currentText.cellWidth);
                            }
                            if (scale_sx > 0) {
                                // Text size is recomputed from the base size rather than the
                                // current one, avoiding compounding across move events.
                                currentText.size = Tools.scaleSize(textSize, currentText.scale_sx);
                            }
                            matrix.getValues(currentText.matrix_value);
                            if (type == 3) {
                                LogUtil.info("Text", "rotate_init: " + currentText.rotate_init + " | rotationChange:" + rotate_rest);
                                currentText.rotate_rest = rotate_rest;
                            }

                            Message msg3 = new Message();
                            msg3.obj = currentText.effectMode;
                            msg3.what = 13;
                            handler.sendMessage(msg3);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCellUp(int type, Matrix matrix, float scaleX, float scaleY, float rotation, float touchX, float touchY, boolean showRect, boolean refreshView) {
                // A touch on the text that changed nothing is a tap on it.
                if (type == 1 && !refreshView) onCellClick();
                // Set on every release, taps included.
                hasChanges = true;
                if (currentText == null) return;
                if (type == 3) {
                    LogUtil.info("Text", "onUpDateChanged rotate_init: " + currentText.rotate_init + " | rotationChange:" + currentText.rotate_rest);
                } else {
                    // Ends a recording: stop the drag state and playback, add a closing keyframe,
                    // then set the end time.
                    if (isMoveDragging) {
                        isMoveDragging = false;
                        puzzleView.resetState();
                        timelineView.setIsDragSelect(false);
                        if (player.isPlaying()) {
                            player.pause();
                        }
                        if (moveDragEntities != null && moveDragEntities.size() > 0) {
                            float playTime = player.getRenderTime();
                            if (playTime > 0) {
                                // Closing keyframe from the last recorded end to now at the
                                // release point, lasting until at least 0.5 s after the text
                                // start.
                                currentMoveDrag = new FxMoveDragEntity(0, playTime, touchX, touchY);
                                currentMoveDrag.startTime = moveDragEntities.get(moveDragEntities.size() - 1).endTime;
                                if (currentMoveDrag.endTime - currentText.startTime < 0.5f) {
                                    currentMoveDrag.endTime = currentText.startTime + 0.5f;
                                }
                                moveDragEntities.add(currentMoveDrag);
                            } else {
                                currentMoveDrag = moveDragEntities.get(moveDragEntities.size() - 1);
                            }
                            // The text ends at the later of the closing keyframe and the saved
                            // end: 6.2 against 4.0 gives 6.2, 3.0 against 4.0 gives 4.0.
                            if (currentMoveDrag.endTime >= originalEndTime) {
                                currentText.endTime = currentMoveDrag.endTime;
                            } else {
                                currentText.endTime = originalEndTime;
                            }
                            // The millisecond fields mirror the seconds and feed the token and
                            // timeline ranges.
                            currentText.gVideoEndTime = (int) (currentText.endTime * 1000);
                            if (currentText.moveDragList.size() > 0) {
                                currentText.moveDragList.add(currentMoveDrag);
                            } else {
                                currentText.moveDragList.addAll(moveDragEntities);
                            }
                        } else {
                            currentText.endTime = originalEndTime;
                            currentText.gVideoEndTime = (int) (currentText.endTime * 1000);
                        }
                        moveDragEntities = null;
                        currentMoveDrag = null;
                        // After 100 ms show the frame 1 ms before the new end, where the last
                        // keyframe applies, and sync the token range and positions.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                float endTime = currentText.endTime - 0.001f;
                                seekToTime(endTime);
                                timelineView.seekTo((int) (endTime * 1000), false);
                                timeText.setText(SystemUtility.getTimeMinSecFormt((int) (endTime * 1000)));
                                PuzzleToken token = puzzleView.getTokenList().getSelectedToken();
                                if (null != token) {
                                    token.setTimeRange(currentText.gVideoStartTime, currentText.gVideoEndTime);
                                }
                                updateCellMatrix(false);
                            }
                        }, 100L);
                    } else {
                        // A plain move release updates the keyframe that applies now, with the
                        // same rules as during the move.
                        int size = currentText.moveDragList.size();
                        if (size > 0) {
                            float playTime = player.getRenderTime();
                            FxMoveDragEntity fxMoveDragEntity = currentText.moveDragList.get(0);
                            if (playTime <= fxMoveDragEntity.startTime) {
                                fxMoveDragEntity.posX = touchX;
                                fxMoveDragEntity.posY = touchY;
                            } else if (playTime >= currentText.moveDragList.get(--size).endTime) {
                                currentText.moveDragList.get(size).posX = touchX;
                                currentText.moveDragList.get(size).posY = touchY;
                            } else {
                                for (FxMoveDragEntity entity : currentText.moveDragList) {
                                    if (playTime >= entity.startTime && playTime < entity.endTime) {
                                        entity.posX = touchX;
                                        entity.posY = touchY;
                                    } else if (entity.startTime > playTime) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    currentText.offset_x = (int) touchX;
                    currentText.offset_y = (int) touchY;
                    matrix.getValues(currentText.matrix_value);
                    // Without the frame drawn, message 25 re-renders even if a guarded 13 is
                    // running.
                    if (!showRect) {
                        Message msg2 = new Message();
                        msg2.obj = currentText.effectMode;
                        msg2.what = 25;
                        handler.sendMessage(msg2);
                    }
                }
            }

            // Long press starts recording: keep keyframes starting at or before now, continue from
            // the last kept end, stretch the text to 10 ms before the project end and start
            // playback.
            @Override
            public void onMoveDragModeChanged(boolean longClickEnable) {
                if (currentText == null || player == null || editorController == null) {
                    return;
                }
                // Only plain texts feed textSize, which scale gestures use as their base.
                if (currentText.effectMode == 0) {
                    textSize = currentText.size;
                }
                lastSubtitleScale = currentText.subtitleScale;
                if (longClickEnable) {
                    moveDragEntities = new ArrayList<>();
                    dragStartTime = player.getRenderTime();
                    originalEndTime = currentText.endTime;
                    if (currentText.moveDragList.size() > 0) {
                        List<FxMoveDragEntity> temp = new ArrayList<>();
                        for (FxMoveDragEntity entity : currentText.moveDragList) {
                            if (entity.startTime <= dragStartTime) {
                                temp.add(entity);
                            } else if (entity.endTime > dragStartTime) {
                                break;
                            }
                        }
                        // With earlier keyframes kept, recording resumes at the last one's end;
                        // without any, the text's offset becomes the token centre.
                        if (temp.size() > 0) {
                            dragStartTime = temp.get(temp.size() - 1).endTime;
                        } else if (puzzleView.getTokenList() != null && puzzleView.getTokenList().getSelectedToken() != null) {
                            PointF pointF = puzzleView.getTokenList().getSelectedToken().getCenter();
                            currentText.offset_x = pointF.x;
                            currentText.offset_y = pointF.y;
                        }
                        currentText.moveDragList = temp;
                    }
                    // The text must cover the rest of the timeline so its token stays visible
                    // while playback records the path.
                    currentText.endTime = editorController.getTimeline().getTotalDuration() - 0.010f;
                    Message msg2 = new Message();
                    msg2.obj = currentText.effectMode;
                    msg2.what = 13;
                    handler.sendMessage(msg2);
                    if (!player.isPlaying()) {
                        player.play();
                    }
                    isMoveDragging = true;
                }
            }

            // Snapshot scale and style at touch start so move events scale relative to it.
            @Override
            public void onTouchStart() {
                if (currentText != null) {
                    lastSubtitleScale = currentText.subtitleScale;
                    copyTextValue(currentText);
                }
            }

            @Override
            public void onTouchEnd() {
            }

            // Called from onCellUp on a plain tap; the title dialog is not offered while a path is
            // recording.
            public void onCellClick() {
                if (!isMoveDragging) {
                    showEditTextDialog();
                }
            }

            // A tap on another text's token at the current time switches selection: the old text
            // loses its fade flag, the new one is focused, repositioned and moved to the front of
            // the sort.
            @Override
            public void onCellClick(float dx, float dy) {
                if (currentText == null || player == null || puzzleView.getTokenList() == null) {
                    return;
                }
                float currentTime = player.getRenderTime();
                PuzzleToken findedToken = puzzleView.getTokenList().findTokenAtPoint(0, currentText.TextId, (int) (currentTime * 1000), dx, dy);
                if (findedToken != null) {
                    if (currentText.TextId != findedToken.id) {
                        currentText.subtitleIsFadeShow = 0;
                        currentText = timelineView.findEntityById(findedToken.id);
                        if (currentText != null) {
                            currentText.subtitleIsFadeShow = 1;
                            timelineView.setCurTextEntity(currentText);
                            puzzleView.getTokenList().selectToken(0, currentText.TextId);
                            // On the first switch, a text saved at another view size is
                            // repositioned before the regular update.
                            if (!hasSelectedText && (currentText.textModifyViewWidth != currentIndex || currentText.textModifyViewHeight != glHeight)) {
                                updateCellMatrix(false);
                            }
                            updateCellMatrix(currentText.effectMode == 1);
                            hasSelectedText = true;
                            puzzleView.setIsDrawShow(true);

                            // Moves the tapped text to the front of the draw order.
                            mediaDatabase.updateTextSort(currentText);
                            copyTextValue(currentText);
                        }
                    }
                }
            }

            // Passes drag-point selection to the timeline so it follows the drag.
            @Override
            public void onDragPointSelected(boolean dragSelect) {
                timelineView.setIsDragSelect(dragSelect);
                if (dragSelect) {
                    MobclickAgent.onEvent(activityContext, "CLICK_TOUCH_EVENT_TEXT_DRAG_POINT");
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_config_editor_activity,
                menu);
        return true;
    }

    /**
     * Home acts as back; the tick either starts the GIF export flow, ignoring a second tap within
     * 1000 ms, or saves and returns to the editor.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retValue = true;
        int item_id = item.getItemId();
        if (item_id == android.R.id.home) {
            onBackPressed();
        } else if (item_id == media.video.music.slideshow.effect.R.id.action_next_tick) {
            if ((editorType != null && editorType
                    .equals("gif_video_activity")) || (editorType != null && editorType
                    .equals("gif_photo_activity"))) {
                if (!TimeUtil.getInstance().isFastDoubleClick(item.getActionView(), 1000L)) {
                    removeUnusedSubtitleFiles(true);
                }
            } else {//Go back to editor
                returnToEditor(true);
            }
        } else {
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

	/**
	 * Deletes generated subtitle files on a worker thread and then asks for a GIF quality, which
	 * starts the export checks.
	 */
	private void removeUnusedSubtitleFiles(boolean isAllRemove) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (String fileName : subtitlePaths) {
						boolean needRemove = true;
						// With isAllRemove, files still used by a styled text (effectMode 1) in
						// the database are kept; the rest are deleted from the subtitle folder.
						if (isAllRemove) {
							List<TextEntity> textList = mediaDatabase
									.getTextList();
							for (TextEntity textEntity : textList) {
								if (textEntity.effectMode == 1) {
									if (textEntity.subtitleTextPath
											.equals(fileName)) {
										needRemove = false;
										break;
									}
								}
							}
						}
						if (needRemove) {
							FileUtil.deleteFile(StoragePaths
									.getSubtitleFolder() + fileName);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		// Each of the three options stops and releases the preview, stores 1, 2 or 3 in
		// clipIndexValue as the export quality and starts the checks with save choice 1.
		RadioGroup.OnCheckedChangeListener qualityListener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (player != null) {
					player.stop();
					player.release();
					textLayout.removeAllViews();
				}
				switch (checkedId) {
				case media.video.music.slideshow.effect.R.id.rb_0:
					clipIndexValue = 1;
					MobclickAgent.onEvent(activityContext, "EXPORT_GIF_CLICK",
							"" + clipIndexValue);
					prepareExport(1, (ResolveInfo) null);
					break;
				case media.video.music.slideshow.effect.R.id.rb_1:
					clipIndexValue = 2;
					MobclickAgent.onEvent(activityContext, "EXPORT_GIF_CLICK",
							"" + clipIndexValue);
					prepareExport(1, (ResolveInfo) null);
					break;
				case media.video.music.slideshow.effect.R.id.rb_2:
					clipIndexValue = 3;
					MobclickAgent.onEvent(activityContext, "EXPORT_GIF_CLICK",
							"" + clipIndexValue);
					prepareExport(1, (ResolveInfo) null);
					break;
				default:
					break;
				}
			}
		};
		String[] stringArray = activityContext.getResources().getStringArray(
				R.array.gif_quality);
		DialogUtils.showSingleChoiceDialog(this,
				getResources().getString(R.string.select_gif_resolution),
				stringArray, -1, qualityListener);
	}

	/**
	 * Runs before each GIF export; once the size fields are settled it passes the same save choice
	 * and share target to checkExportPreconditions.
	 */
	private void prepareExport(final int saveChoice, final ResolveInfo at) {
		// If both values are still 0, they are seeded from lowShortSide and hdLongSide. After this,
		// lowShortSide equals statusCode and hdLongSide equals errorCount either way.
		if (FxConfig.statusCode == 0 && FxConfig.errorCount == 0) {
			FxConfig.statusCode = FxConfig.lowShortSide;
			FxConfig.errorCount = FxConfig.hdLongSide;
		}
		FxConfig.lowShortSide = FxConfig.statusCode;
		FxConfig.hdLongSide = FxConfig.errorCount;
		checkExportPreconditions(saveChoice, at);
	}

	/**
	 * Valid when the database exists and has at least one "image/video" clip; a toast is shown on
	 * failure only when asked.
	 */
	private boolean isExportMediaDataValid(boolean showToast) {
		LogUtil.info("ConfigTextActivity", "isExportMediaDataValid is called~ showToast："
				+ showToast + " mMediaDB:" + mediaDatabase);
		boolean valid = mediaDatabase != null
				&& mediaDatabase.getClipsSize("image/video") > 0;
		if (!valid && showToast) {
			TimedToast.show(R.string.toast_unexpected_error);
		}
		return valid;
	}

	/**
	 * Estimates the export size and compares it with free space; on shortage it explains and
	 * returns false, or switches storage when the other one fits.
	 */
	private boolean isEnoughSpace2() {
		LogUtil.info("ConfigTextActivity", "isEnoughSpace() is called~");
		int orgMaxWidth = Math.max(screenWidth, screenHeight);
		int orgMaxHeight = Math.min(screenWidth, screenHeight);
		// Fits the preview ratio inside the screen's long and short sides: screen 1920×1080 with a
		// 1080×1080 preview keeps 1080×1080.
		if (glViewWidth * 1.0f / glHeight <= orgMaxWidth * 1.0f / orgMaxHeight) {
			orgMaxWidth = glViewWidth * orgMaxHeight / glHeight;
		} else {
			orgMaxHeight = glHeight * orgMaxWidth / glViewWidth;
		}

		float mScaleValue = 0.0f;
		// A separate engine built only to read the total duration in seconds for the estimate.
		EditorEngine editorEngine = new EditorEngine(activityContext, null,
				null);
		editorEngine.setDatabase(mediaDatabase);
		mScaleValue = editorEngine.getModel().getTotalDuration();
		if (mScaleValue == 0.0f) {
			mScaleValue = editorEngine.getModel().getTotalDuration();
		}

		// The chosen quality decides the export size computed next.
		VideoPlayer.setExportQuality(clipIndexValue);
		int[] widthAndheight = VideoPlayer.computeExportSize(
				editorEngine.getModel(), orgMaxWidth, orgMaxHeight);
		int w = widthAndheight[0];
		int h = widthAndheight[1];

		int clipCount = mediaDatabase.getClipArray().size();
		// estimated export size in KB
		long filesize = ((long) (w * h * mScaleValue * 3.2) + (long) (mScaleValue * 40960.0F)) / 1024L;
		// Storage selector 2 for the SD card, 1 otherwise; the other value is tried when space
		// runs out.
		int cacheStorageSaveState = VideoEditorApplication.isSdCardStorage() ? 2
				: 1;
		long lSize = Tools.getAvailableSize(cacheStorageSaveState);
		Tools.checkExportSize(lSize, filesize, w, h, 0L);
		// Without the application flag set, a dialog offers a return to the clip editor; with it
		// set, the other storage is checked.
		if (filesize > lSize) {
			if (!VideoEditorApplication.isPreviewContainerTapped) {
				String siezInfo = getResources().getString(
						R.string.share_no_enough_space)
						+ getResources().getString(R.string.noenough_space_ex_need)
						+ " "
						+ FileUtil.formatSize(filesize << 10, 1073741824L)
						+ ". "
						+ getResources().getString(
								R.string.noenough_space_ex_cur)
						+ " "
						+ FileUtil.formatSize(lSize << 10, 1073741824L)
						+ ". "
						+ getResources().getString(
								R.string.share_please_free_your);
				MobclickAgent.onEvent(activityContext, "NOT_ENOUGHSPACE_EX",
						"clipCount:" + clipCount + " model:" + Build.MODEL
								+ ":" + siezInfo);
				View.OnClickListener onClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(activityContext,
								"NOT_ENOUGHSPACE_CLICK_GO_TO_CLIP_EDIT");
						// Opens the clip editor at time 0 with the database and current preview
						// size, then finishes this screen.
						Intent intentEditor = new Intent(activityContext,
								EditorClipActivity.class);
						double editorRenderTime = 0;

						Bundle bundle = new Bundle();
						bundle.putSerializable("serializableImgData",
								mediaDatabase);
						intentEditor.putExtra("editorRenderTime",
								editorRenderTime);
						intentEditor.putExtra("editorClipIndex", 0);
						intentEditor.putExtra("glWidthEditor",
								ConfigTextActivity.glViewWidth);
						intentEditor.putExtra("glHeightEditor",
								ConfigTextActivity.glHeight);
						intentEditor.putExtra("load_type", "image/video");
						intentEditor.putExtra("isShareActivityto", true);
						intentEditor.putExtras(bundle);
						startActivity(intentEditor);
						finish();
					}
				};
				DialogUtils.showSdCardNotEnough(activityContext, siezInfo, onClickListener);
				LogUtil.info("ConfigTextActivity", "siezInfo:" + siezInfo);
				return false;
			} else {
				long lgNextSize = 0;
				int tipResId;
				int storageType;
				if (cacheStorageSaveState == 1) {
					lgNextSize = Tools.getAvailableSize(2);
					tipResId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
					storageType = 1;
				} else {
					lgNextSize = Tools.getAvailableSize(1);
					tipResId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
					storageType = 0;
				}
				// If the other storage fits, storage and paths switch, a tip shows and the method
				// goes on to return true.
				if (filesize < lgNextSize) {
					showExportErrorAndRelease(activityContext, tipResId,
							storageType);
				} else {
					String siezInfo = "Have two sd card~"
							+ getResources().getString(R.string.noenough_space_ex)
							+ ", "
							+ getResources().getString(
									R.string.noenough_space_ex_need)
							+ " "
							+ FileUtil.formatSize(filesize << 10, 1073741824L)
							+ ", "
							+ getResources().getString(
									R.string.noenough_space_ex_cur)
							+ " "
							+ FileUtil.formatSize(lgNextSize << 10, 1073741824L);
					MobclickAgent.onEvent(activityContext,
							"NOT_ENOUGHSPACE_EX", "clipCount:" + clipCount
									+ " model:" + Build.MODEL + ":" + siezInfo);
					TimedToast.show(siezInfo, -1, 6000);
					LogUtil.info("ConfigTextActivity", "siezInfo:" + siezInfo);
					return false;
				}
			}
		}
		LogUtil.info("ConfigTextActivity", "isEnoughSpace() is end~");
		return true;
	}

	/**
	 * Switches to the second storage when storageType is 1, rebuilds the application paths and
	 * shows the tip for 6 s.
	 */
	public static void showExportErrorAndRelease(Context context,
			int tipResId, int storageType) {
		VideoEditorApplication.setSecondStorage(storageType == 1);
		VideoEditorApplication.getInstance().initPaths();
		TimedToast.show(tipResId, -1, 6000);
	}

	/**
	 * Checks data and space, adjusts the encoder and decoder flags from the project and its clips,
	 * then starts the export.
	 */
	private void checkExportPreconditions(final int saveChoice,
			final ResolveInfo at) {
		LogUtil.info("ConfigTextActivity", "checkFloatPermission is called~");
		// Invalid project data finishes the screen without exporting.
		if (!isExportMediaDataValid(true)) {
			finish();
		} else {
			FxConfig.loggingEnabled = FxConfig.debugLogging;
			LogUtil.info("ConfigTextActivity",
					"exportInFullScreenExportActivity isSWEncodeMode:"
							+ mediaDatabase.isSWEncodeMode
							+ " video_hw_encode_enable:"
							+ FxConfig.debugLogging);
			FxConfig.needsRestart = FxConfig.cacheEnabled;
			LogUtil.info("ConfigTextActivity",
					"exportInFullScreenExportActivity isSWDecodeMode:"
							+ mediaDatabase.isSWDecodeMode
							+ " video_hw_decode_enable:"
							+ FxConfig.cacheEnabled);

			if (!isEnoughSpace2()) {
				LogUtil.info("ConfigTextActivity", "Export Video Space Is Not Enough~");
				return;
			} else {
				LogUtil.info("ConfigTextActivity", "Export Video Space Is Enough~");
			}

			// First attempt moves -1 to 0; a later attempt still at 0 first switches rate control
			// to mode 2, and the next one forces software decode and encode.
			if (mediaDatabase.isDraftExportSuccessful == -1) {
				mediaDatabase.isDraftExportSuccessful = 0;
			} else if (mediaDatabase.isDraftExportSuccessful == 0) {
				if (FxConfig.getVideoRateControlId() != 2) {
					LogUtil.info("ConfigTextActivity", "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
					FxConfig.setVideoRateControlId(2);
				} else {
					mediaDatabase.isSWDecodeMode = true;
					mediaDatabase.isSWEncodeMode = true;
				}
			}

			// Software modes turn the related config flags off.
			if (mediaDatabase.isSWDecodeMode) {
				FxConfig.cacheEnabled = false;
			}

			if (mediaDatabase.isSWEncodeMode) {
				FxConfig.debugLogging = false;
			} else {
				ArrayList<MediaClip> tmp_clip_list = mediaDatabase
						.getClipArray();
				// hardware coding needs at least one clip of 176x144 or larger
				boolean minHWSupport = false;
				if (tmp_clip_list != null) {
					for (int i = 0; i < tmp_clip_list.size(); i++) {
						MediaClip tmp_mClip = tmp_clip_list.get(i);
						LogUtil.info("ConfigTextActivity",
								"exportInFullScreenExportActivity cacheImagePath:"
										+ tmp_mClip.cacheImagePath);
						int w = 0, h = 0;
						// Cached images are measured by their cached picture size, other clips by
						// their real size.
						if (tmp_mClip.cacheImagePath != null) {
							w = Math.max(tmp_mClip.getCachePictrueRealWidth(),
									tmp_mClip.getCachePictrueRealHeight());
							h = Math.min(tmp_mClip.getCachePictrueRealWidth(),
									tmp_mClip.getCachePictrueRealHeight());
						} else {
							w = Math.max(tmp_mClip.getWidthReal(),
									tmp_mClip.getHeightReal());
							h = Math.min(tmp_mClip.getWidthReal(),
									tmp_mClip.getHeightReal());
						}
						final int hwMinWidth = 176;
						final int hwMinHeight = 144;
						int swMinWidth2 = Math.max(hwMinWidth, hwMinHeight);
						int swMinHeight2 = Math.min(hwMinWidth, hwMinHeight);
						LogUtil.info("ConfigTextActivity",
								"exportInFullScreenExportActivity mediaWH["
										+ w + "," + h + "], supportWH["
										+ swMinWidth2 + "," + swMinHeight2
										+ "]");
						if (w >= swMinWidth2 && h >= swMinHeight2) {
							minHWSupport = true;
							break;
						}
					}
				}
				LogUtil.info("ConfigTextActivity",
						"exportInFullScreenExportActivity minHWSupport:"
								+ minHWSupport);
				// With no clip large enough both hardware flags are turned off.
				if (!minHWSupport) {
					FxConfig.debugLogging = false;
					FxConfig.cacheEnabled = false;
				}
			}
			// On API 23 and later the progress path is turned off, so the full-screen export is
			// used.
			if (DeviceUtil.getSdkVersion() >= 23) {
				FxConfig.showProgress = false;
			}
			if (!FxConfig.showProgress) {
				startExport(saveChoice, at);
			} else {
				FxConfig.isFirstRun = true;
				int video_export_background = SettingsUtil.getVideoExportBackground(
						activityContext, 0);
				LogUtil.info("ConfigTextActivity",
						"checkFloatPermission video_export_background:"
								+ video_export_background
								+ " video_hw_encode_enable:"
								+ FxConfig.debugLogging);
				// When the background setting is not 1 and debugLogging is off, export starts only
				// with overlay permission or on API 23 and later; otherwise no export starts here.
				if (video_export_background != 1
						&& !FxConfig.debugLogging) {
					if (PermissionUtils.hasOverlayPermission(this)) {
						startExport(saveChoice, at);
					} else if (DeviceUtil.getSdkVersion() >= 23) {
						startExport(saveChoice, at);
					}
				} else {
					startExport(saveChoice, at);
				}
			}
		}
	}

	/**
	 * Sends the project to the full-screen export screen or binds the background export service,
	 * depending on showProgress, the background setting and debugLogging.
	 */
	private void startExport(int saveChoice, ResolveInfo at) {
		LogUtil.info("ConfigTextActivity", "exportInFullScreenExportActivity showExportDialog---77777");
		if (FxConfig.isLoading) {
			float mTotalDuration = mediaDatabase.getTotalDuration() / 1000f;
		}
		// Full-screen export; this screen finishes once it is launched.
		if (!FxConfig.showProgress) {
			Intent intent = new Intent(this, FullScreenExportActivity.class);
			intent.putExtra("serializableImgData", mediaDatabase);
			intent.putExtra("glViewWidth", glViewWidth);
			intent.putExtra("glViewHeight", glHeight);
			intent.putExtra("exportvideoquality", clipIndexValue);
			intent.putExtra("name", exportName);
			intent.putExtra("ordinal", exportOrdinal);
			intent.putExtra("gif_video_activity", editorType);
			intent.putExtra("gif_photo_activity", editorType);
			intent.putExtra("shareChannel", saveChoice);
			intent.putExtra("tag", exportTag);
			if (at != null) {
				intent.putExtra("paramResolveInfo", at);
			}
			this.startActivity(intent);
			this.finish();
		} else {
			int video_export_background = SettingsUtil.getVideoExportBackground(
					activityContext, 0);
			// Background export: the service gets the same extras and this activity as host, and
			// is bound through exportServiceConnection.
			if (video_export_background == 0 && !FxConfig.debugLogging) {
				Intent intent = new Intent(ConfigTextActivity.this,
						FxBgExportService.class);
				intent.putExtra("serializableImgData", mediaDatabase);
				intent.putExtra("glViewWidth", glViewWidth);
				intent.putExtra("glViewHeight", glHeight);
				intent.putExtra("exportvideoquality", clipIndexValue);
				intent.putExtra("shareChannel", saveChoice);
				intent.putExtra("editorType", outgoingEditorType);
				intent.putExtra("name", exportName);
				intent.putExtra("ordinal", exportOrdinal);
				intent.putExtra("gif_video_activity", "gif_video_activity");
				intent.putExtra("gif_photo_activity", "gif_photo_activity");
				intent.putExtra("tag", exportTag);
				if (at != null) {
					intent.putExtra("paramResolveInfo", at);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				FxBgExportService.hostActivity = ConfigTextActivity.this;
				bindService(intent, exportServiceConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				// The setting moves from 0 to 1 before the full-screen export opens; save choice 5
				// keeps this screen open.
				if (video_export_background == 0) {
					SettingsUtil.setVideoExportBackground(this, 1);
				}
				Intent intent = new Intent(ConfigTextActivity.this,
						FullScreenExportActivity.class);
				intent.putExtra("serializableImgData", mediaDatabase);
				intent.putExtra("glViewWidth", glViewWidth);
				intent.putExtra("glViewHeight", glHeight);
				intent.putExtra("exportvideoquality", clipIndexValue);
				intent.putExtra("shareChannel", saveChoice);
				intent.putExtra("name", exportName);
				intent.putExtra("gif_video_activity", "gif_video_activity");
				intent.putExtra("gif_photo_activity", "gif_photo_activity");
				intent.putExtra("ordinal", exportOrdinal);
				intent.putExtra("editorType", outgoingEditorType);
				intent.putExtra("tag", exportTag);
				if (at != null) {
					intent.putExtra("paramResolveInfo", at);
				}
				startActivity(intent);

				if (saveChoice != 5) {
					this.finish();
				}
			}
		}
	}

	/**
	 * The tick item follows canGoNext, which the style popup clears while shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (canGoNext) {
			menu.findItem(media.video.music.slideshow.effect.R.id.action_next_tick).setVisible(true);
		} else {
			menu.findItem(media.video.music.slideshow.effect.R.id.action_next_tick).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Pauses a playing preview and its services and remembers that it did, so onResume can restart
	 * it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
		MobclickAgent.onPause(this);

		if (player != null && player.isPlaying()) {
			isDragging = true;
			player.pause();

			// Redraws the current frame so the paused preview is not blank.
			player.refreshFrame();
			pauseAllServices();
		} else {
			isDragging = false;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		isPlaying = true;
	}

	/**
	 * Registers this screen for download callbacks, enables preview, restarts playback paused by
	 * onPause and refreshes fonts unless a result handler already did.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		VideoEditorApplication.getInstance().activeDownloadListener = this;
		if (player != null) {
			player.setPreviewEnabled(true);
		}

		if (isDragging) {
			isDragging = false;

			// The 800 ms delay lets the player surface return before play and service resume.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					player.play();
					releaseServices();
					playButton.setVisibility(View.GONE);
				}
			}, 800L);

		}

		if (!needsInit) {
			refreshFontList2();
		}
		needsInit = false;
	}

	/**
	 * Resumes each bound service or binds it; binding starts playback through the connection
	 * callbacks.
	 */
	private synchronized void releaseServices() {

		if (audioClipService != null) {
			audioClipService.play();
		} else {
			bindAudioService();
		}
		if (voiceClipService != null) {
			voiceClipService.play();
		} else {
			bindVoiceService();
		}
		if (fxSoundService != null) {
			fxSoundService.play();
		} else {
			bindFxService();
		}
	}

	/**
	 * For a non-image clip at the given time, seeks the decoder to the matching source position
	 * and redraws; image clips need nothing.
	 */
	private void onVideoPrepared(float nextPos) {
		if (player != null && editorController != null) {
			int tmp_cur_clip_index = 0;
			ArrayList<MediaClip2> tmpMediaClips2 = null;

			tmp_cur_clip_index = editorController.getClipIndex(nextPos);
			tmpMediaClips2 = editorController.getModel().getClipList();
			if (tmpMediaClips2 != null) {

				LogUtil.info(
						"ClearVideoPath",
						"EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
								+ tmp_cur_clip_index);
				final MediaClip2 curClip = tmpMediaClips2
						.get(tmp_cur_clip_index);
				if (curClip.type != MediaType.Image) {
					// Offset into the source: render time − clip start + trim start, e.g. 12.0 −
					// 10.0 + 1.5 = 3.5 s.
					final float seekSeconds = player.getRenderTime()
							- curClip.gVideoClipStartTime + curClip.trimStartTime;
					LogUtil.info("ConfigTextActivity",
							"prepared===" + player.getRenderTime() + "==="
									+ curClip.gVideoClipStartTime + "==="
									+ curClip.trimStartTime + " previewStatus "
									+ isPreviewing);

					// Only offsets above 0.1 s are seeked, to 3510 ms in the example, and not
					// during a style preview.
					if (seekSeconds > 0.1 && !isPreviewing) {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								LogUtil.info(
										"Seek",
										"seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
								player.seekTo((int) ((seekSeconds) * 1000) + 10);
							}
						}, 0L);
					}

					// Posted so the redraw runs after the seek request.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (player != null)
								player.refreshFrame();
						}
					}, 0L);

				}
			}
		}
	}

	/**
	 * Timeline scroll callback: converts the scroll position to ms, updates the label and seeks
	 * the preview while paused.
	 */
	@Override
	public void onPositionChanged(float streamPosition) {
		isPreviewContainerTapped = false;
		float msectime = timelineView
				.timelineToMsecF(streamPosition);

		LogUtil.info("ConfigTextActivity", "================>" + msectime + " | "
				+ (int) msectime + " | " + player.getRenderTime()
				+ " previewStatus:" + isPreviewing);
		timeText.setText(SystemUtility.getTimeMinSecFormt((int) msectime));
		// Marks the player as seeking before the frame seek.
		player.setSeeking(true);
		seekToFrame((int) msectime);
		LogUtil.info("ConfigTextActivity", "================>" + player.getRenderTime());
	}

	/**
	 * 根据选中的文本显示或隐藏时间调节按钮
	 */
	private void updateTextControls(TextEntity text) {
		// Focusing a text marks it for fade display and shows its style and timing buttons; the
		// precise-time tip is offered until the first text is entered.
		if (text != null) {
			text.subtitleIsFadeShow = 1;
			textSetButton.setVisibility(View.VISIBLE);

			bottomButton.setVisibility(View.VISIBLE);

			if (!isTitleChanged) {

				showPreciseTimeHint();
			}
		}else{
			textSetButton.setVisibility(View.GONE);
			bottomButton.setVisibility(View.GONE);
		}
		 

		// Add stays disabled until the first call here after loading.
		if (!addTextButton.isEnabled()) {
			addTextButton.setEnabled(true);
		}

	}

	/**
	 * Skipped while playing or before the length is known (selectedIndex 0).
	 */
	private void seekToFrame(int timeInMs) {
		if (player.isPlaying() || selectedIndex == 0) {
			return;
		}
		// Exactly the project end steps back 1 ms, e.g. 30000 → 29.999 s, so the clip lookup finds
		// the last clip.
		float time = (timeInMs == selectedIndex ? timeInMs - 1 : timeInMs)
				/ 1000.0F;
		player.setRenderTime(time);
		ArrayList<MediaClip2> clips = editorController.getModel().getClipList();
		if (clips == null)
			return;
		int clipIndex = editorController.getClipIndex(time);
		MediaClip2 clip = clips.get(clipIndex);

		// Video clips also seek the decoder to time − clip start + trim start, when that is not
		// negative.
		if (clip.type == MediaType.Video) {
			float seekTime = time - clip.gVideoClipStartTime
					+ clip.trimStartTime;
			if (seekTime >= 0) {
				player.seekTo((int) (seekTime * 1000));
			}
		}

	}

	/**
	 * 重建预览播放器并加载时间轴数据
	 */
	private void setupPlayer() {

		// GIF modes recompute the preview size from the clips before building the player.
		if ((editorType != null && editorType.equalsIgnoreCase("gif_photo_activity"))||(editorType != null && editorType.equalsIgnoreCase("gif_video_activity")))
		{
 
			int[] p = calculateGlViewSize();
			int glIndex = p[0];
			glViewWidth = p[1];
			glHeight = p[2];
 
		}

 
		// An old player is taken out of the layout and released before the new one.
		if (this.player != null) {
 
			textLayout.removeView(this.player.getView());
 
			this.player.release();
			this.player = null;
		}

		// The fx environment is reset and the engine dropped because the new engine must bind to
		// the new player.
		FxManager.resetEnvir();
		editorController = null;
 
		// Built with the PlaybackHandler, so its progress and prepared messages reach this screen.
		this.player = new VideoPlayer(this, handler);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				glViewWidth, glHeight);
		this.player.getView().setLayoutParams(layoutParams);
 
 
		// Render size equals the preview view size, matching the token coordinates used by
		// FreePuzzleView.
		FxManager.setScreenSize(glViewWidth, glHeight);

		this.player.getView().setVisibility(View.VISIBLE);
		textLayout.removeAllViews();
		textLayout.addView(this.player.getView());
		textLayout.setVisibility(View.VISIBLE);
 
		puzzleView.setVisibility(View.VISIBLE);
		commonPreviewContainer.setLayoutParams(new FrameLayout.LayoutParams(
				glViewWidth, glHeight, Gravity.CENTER));

		if (editorController == null) {
				
				player.setRenderTime(editorRenderTime);
			
			// Starts at the editor's time, limited to the start clip until the database is loaded.
			player.setClipRange(startClipIndex, startClipIndex + 1);
			editorController = new EditorEngine(this, player, handler);
 
			// Message 8 is queued now but runs after onWindowFocusChanged has set isLoadPending,
			// so the database load does happen.
			Message msg = new Message();
			msg.what = 8;
			handler.sendMessage(msg);
 
			// Posted to run after the engine exists: reads the length, loads the timeline, fills
			// the length label and enables delete.
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (editorController.getModel() != null) {
						totalDuration = editorController.getModel()
								.getTotalDuration();
						selectedIndex = (int) (totalDuration * 1000.0f);
						timelineView.loadDatabase(mediaDatabase, selectedIndex);
						timelineView.setMEventHandler(delayHandler);
						lengthTextView
								.setText(""
										+ SystemUtility
												.getTimeMinSecFormt((int) (totalDuration * 1000.0f)));
						LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE",
								"changeGlViewSizeDynamic--->" + totalDuration);
					}

					deleteTextButton.setEnabled(true);
				}
			});

		}

	}

	/**
	 * Builds the player on the first focus, when the window is laid out; every focus change sets
	 * isResumed for the tip check.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		isResumed = true;
		if (isFirstFocus) {
			isFirstFocus = false;
			// The two fields take the preview height and width.
			fontIndex = glHeight;
			currentPosition = glViewWidth;

			// A styled text at the start time is marked for fade display and opens the editor
			// state.
			currentText = mediaDatabase.findTextByTime(editorRenderTime);
			if (currentText != null && currentText.effectMode == 1) {
				currentText.subtitleIsFadeShow = 1;
				isEditorOpen = true;
			}

			setupPlayer();

			// Posted after setup: seeks the video source to trim start + (start time − clip start)
			// in ms, e.g. 2000 + (7.5 − 5.0)·1000 = 4500, then syncs timeline and label and builds
			// the tokens.
			handler.post(new Runnable() {
				@Override
				public void run() {
					MediaClip mClip = mediaDatabase.getClip(startClipIndex);
					if (mClip != null
							&& mClip.mediaType == VideoEditData.VIDEO_TYPE) {
						float renderTime = editorController
								.getClipStartTime(startClipIndex);
						int seekTime = mClip.getTrimStartTime()
								+ (int) ((editorRenderTime - renderTime) * 1000);
						player.seekTo(seekTime);
					}

					timelineView.seekTo((int) (editorRenderTime * 1000), false);
					timeText.setText(SystemUtility
							.getTimeMinSecFormt((int) (editorRenderTime * 1000)));
					initTextLayers();
				}
			});

			isLoadPending = true;
 

		}
 
	}

	@Override
	public void onEntitySelected(TextEntity text) {
		
		
	}

	
	
	/**
	 * 触摸时间轴时暂停播放
	 */
	@Override
	public void onTimelineTouched(TextTimelineView focusedTimeBar) {
		
		if (player != null && player.isPlaying()) {
			player.pause();
			player.setPlayMode(-1);
 
			if (voiceClipService != null) {
				voiceClipService.pausePlayback();
			}
			if (audioClipService != null) {
				audioClipService.stopPlayback();
			}
			if (fxSoundService != null) {
				fxSoundService.pausePlayback();
			}
			
			playButton.setVisibility(View.VISIBLE);
			puzzleView.setVisibility(View.VISIBLE);
		}

		if (puzzleView != null) {
			isEditorOpen = false;
			puzzleView.setIsDrawShowAll(false);
		}
		textSetButton.setVisibility(View.GONE);
		bottomButton.setVisibility(View.GONE);

	}

 

	@Override
	public void onSeek(boolean touchUp, float time) {
		LogUtil.info("xxw2", "onTouchTimelineUp:" + touchUp);
		if (touchUp) {

			currentText = findTextAtTime(time);
 
			if (currentText != null) {
				// Seconds are restored from the millisecond fields, undoing the one-second
				// widening set during edge drags.
				currentText.startTime = currentText.gVideoStartTime / 1000f;
				currentText.endTime = currentText.gVideoEndTime / 1000f;
				
				float seekTime;
				// Nearer end: for 2.0–6.0 s, a touch at 4.5 s (midpoint 4.0) goes to 5.999 s and
				// 3.0 s goes to 2.001 s.
				if (time >= (currentText.startTime + currentText.endTime) / 2) {
					seekTime = currentText.endTime - 0.001f;
				} else {
					seekTime = currentText.startTime + 0.001f;
				}
				seekToTime(seekTime);
				timelineView.seekTo((int) (seekTime * 1000f), false);
				timeText.setText(SystemUtility
						.getTimeMinSecFormt((int) (seekTime * 1000f)));

				// Token covering the touch time, used by the edge-drag callbacks.
				currentToken = puzzleView.getTokenList().findTokenAtTime(0,
						(int) (time * 1000));
			}

		} else {
			currentToken = null;
			if (player != null) {
				float cTime = player.getRenderTime();
			 
				currentText = timelineView.findEntityAtSeconds(cTime);

			}
		}

		if (currentText != null) {
			updateTextControls(currentText);
			puzzleView.getTokenList().setFocus(0, currentText.TextId);
			isEditorOpen = true;
			puzzleView.setIsDrawShow(true);

			// A text without a saved matrix needs a new token; one with a matrix just moves its
			// token.
			if (currentText.matrix_value == null) {
				initTextToken();
			} else {
				currentToken = puzzleView.getTokenList().getSelectedToken();
				if (currentToken != null)
					updateCellMatrix(false);

			}

			Message msg2 = new Message();
			msg2.obj = currentText.effectMode;
			msg2.what = 13;
			handler.sendMessage(msg2);

			// Brings the focused text to the front of the draw order.
			mediaDatabase.updateTextSort(currentText);
		}

		// Repeats the control update to cover the case where no text was found.
		updateTextControls(currentText);
		// After 200 ms the audio services are synced to the player position and play state.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (audioClipService != null) {
					audioClipService.syncPlayback(
							(int) (player.getRenderTime() * 1000), player.isPlaying());
				}
				if (voiceClipService != null) {
					voiceClipService.syncPlayback(
							(int) (player.getRenderTime() * 1000),
							player.isPlaying());
				}
				if (fxSoundService != null) {
					fxSoundService.syncPlayback(
							(int) (player.getRenderTime() * 1000),
							player.isPlaying());
				}
				player.setPreviewMode(false);
			}
		}, 200);
	}

	/**
	 * @Description: 根据时间找到 匹配的实体
	 * @param renderTime
	 * @return TextEntity
	 */
	private TextEntity findTextAtTime(float renderTime) {
		// The first call takes the timeline's current entity and, if the start time lands exactly
		// on its end, moves the render time 1 ms forward (or back at the project end); later calls
		// search by ms.
		TextEntity curText = null;
		final String TAG = "ConfigTextActivity";
		LogUtil.info(TAG, "====>findTextEntityForRenderTime");
		if (isSeeking) {
			isSeeking = false;
			curText = timelineView.getEntityAtCurrentTime(true);
			if (curText != null && editorRenderTime == curText.endTime) {
				if (editorRenderTime < totalDuration) {
					editorRenderTime += 0.001f;
					player.setRenderTime(editorRenderTime);
					LogUtil.info(TAG, "editorRenderTime=" + editorRenderTime);
					curText = timelineView
							.findEntityAtTime((int) (editorRenderTime * 1000));
				} else {
					editorRenderTime -= 0.001f;
					LogUtil.info(TAG, "editorRenderTime=" + editorRenderTime);
					player.setRenderTime(editorRenderTime);
				}
			}
		} else {
			curText = timelineView.findEntityAtTime((int) (renderTime * 1000));
		}

		return curText;
	}

	/**
	 * 拖动文本时间轴的左右边缘时触发
	 */
	@Override
	public void onEntityEdgeMoved(int direction, TextEntity text) {
		float time = 0;
		if (direction == 0) { // 左边缘调节
			if (currentToken != null) {
				currentToken.setTimeRange(text.gVideoStartTime,
						text.gVideoEndTime);
			}
			time = text.gVideoStartTime / 1000f;
			text.startTime = time - 1;
			timeText.setText(SystemUtility
					.getTimeMinSecFormt(text.gVideoStartTime));
		} else { // 右边缘调节
			if (currentToken != null) {
				currentToken.setTimeRange(text.gVideoStartTime,
						text.gVideoEndTime);
			}
			time = text.gVideoEndTime / 1000f;
			text.endTime = time + 1;
			timeText.setText(SystemUtility
					.getTimeMinSecFormt(text.gVideoEndTime));

			// The right edge never seeks past 1 ms before the project end.
			if (time >= totalDuration) {
				time = totalDuration - 0.001f;
			}
		}
		isEditorOpen = true;
		Message msg2 = new Message();
		msg2.obj = text.effectMode;
		msg2.what = 13;
		seekToTime(time); // 跳转到节点指定的渲染时间
	}

	/**
	 * 文本时间轴的左右边缘调节结束、抬起时触发
	 */
	@Override
	public void onEntityEdgeReleased(int direction, TextEntity text) {
		float time = 0;
		if (player == null) {
			return;
		}
		if (direction == 0) { // 文本调节左边缘

			int clipIndex = seekToTime(text.gVideoStartTime / 1000f);
			// On a video clip the start is taken from the decoder position mapped back to project
			// time.
			MediaClip2 clip = editorController.getClipAt(clipIndex);
			if (clip != null && clip.type == MediaType.Video) {
				int position = MediaPin.getVideoPosition();
				LogUtil.info("Text",
						"ConfigTextActivity onTouchThumbUp curPlayingTime:"
								+ position + " render_time:" + player.getRenderTime()
								* 1000.0F);
				// This turns the decoder position back into project time: (global clip start −
				// trim start) converted to ms, plus the decoder position in ms.
				int renderMs = (int) ((clip.gVideoClipStartTime - clip.trimStartTime) * 1000) + position;

				LogUtil.info("Text", "ConfigTextActivity onTouchThumbUp render_time:"
						+ renderMs);
				// The start stays 500 ms before the end, and values of 20 ms or less snap to 0;
				// e.g. clip start 4.0 s, trim 1.0 s, decoder 3600 ms gives 6600 ms.
				if (renderMs >= text.gVideoEndTime) {
					renderMs = text.gVideoEndTime - 500;
				}
				if (renderMs <= 20) {
					renderMs = 0;
				}
				seekToTime(renderMs / 1000f);
				text.gVideoStartTime = renderMs;

			}

			if (currentToken != null) {
				currentToken.setTimeRange(text.gVideoStartTime,
						text.gVideoEndTime);
			}

			text.startTime = text.gVideoStartTime / 1000f;
			puzzleView.getTokenList().setFocus(0, text.TextId);

			time = text.startTime;

		} else { // 文本调节右边缘

			// Texts with a motion path end no later than 100 ms before the project end.
			if (text.moveDragList.size() > 0 && editorController != null) {
				if (text.gVideoEndTime >= editorController.getModel()
						.getTotalDuration() * 1000.0F - 100.0F) {
					text.gVideoEndTime = (int) (editorController.getModel()
							.getTotalDuration() * 1000.0F - 100.0F);
				}
			}

			if (currentToken != null) {
				currentToken.setTimeRange(text.gVideoStartTime,
						text.gVideoEndTime);
			}
			text.endTime = text.gVideoEndTime / 1000f;
			puzzleView.getTokenList().setFocus(0, text.TextId);

			time = text.endTime - 0.001f;
			seekToTime(time);
		}

		timelineView.seekTo((int) (time * 1000), false);
		timeText.setText(SystemUtility.getTimeMinSecFormt((int) (time * 1000)));

		updateTextControls(text);
		final PuzzleToken token = puzzleView.getTokenList().getSelectedToken();
		if (token != null)
			token.setTimeRange(text.gVideoStartTime, text.gVideoEndTime);

		if (text.moveDragList.size() > 0) {
			updateCellMatrix(false);
		}
		// 50 ms later the frame is shown only if the playhead lies inside the token's range.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (player != null && token != null) {
					int renderMs = (int) (player.getRenderTime() * 1000);
					if (renderMs >= token.startTime && renderMs < token.endTime) {
						isEditorOpen = true;
						puzzleView.setIsDrawShow(true);
					} else {
						puzzleView.setIsDrawShow(false);
					}
				}
			}
		}, 50);

		hasChanges = true;
		Message msg2 = new Message();
		msg2.obj = text.effectMode;
		msg2.what = 13;
		handler.sendMessage(msg2);
	}

	/**
	 * Entering edit mode pauses and focuses the text at the playhead; leaving hides the overlay,
	 * binds the services and resumes playback with play mode -1.
	 */
	private void setTextEditMode(boolean enable) {
		if (enable) {
			playButton.setVisibility(View.VISIBLE);
			puzzleView.setVisibility(View.VISIBLE);

			player.pause();
			pauseAllServices();

			currentText =  timelineView.getEntityAtCurrentTime(true);
			updateTextControls(currentText);
			if (currentText != null) {
				puzzleView.getTokenList().setFocus(0, currentText.TextId);
				updateCellMatrix(true);
				puzzleView.setIsDrawShow(true);
				mediaDatabase.updateTextSort(currentText);
			}
		} else {
			playButton.setVisibility(View.GONE);
			
			
			puzzleView.setVisibility(View.GONE);
		 
			puzzleView.setIsDrawShowAll(false);
			textSetButton.setVisibility(View.GONE);
			bottomButton.setVisibility(View.GONE);
			 

			bindAllServices();
			player.play();
			if (player.getPlayMode() != -1)
				player.setPlayMode(-1);
			
			timelineView.clearCurTextEntity();
		}
	}

	/**
	 * Deletes generated files on a worker thread, puts the set-aside clips back and returns the
	 * database with result 8; needDeleteIds true keeps the edits.
	 */
	private void returnToEditor(final boolean needDeleteIds) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					for (String subtitle : subtitlePaths) {

						boolean flag = true;
						// When saving, files used by a styled text are kept; when discarding,
						// every listed file is deleted.
						if (needDeleteIds) {
							for (TextEntity textEntity : mediaDatabase.getTextList()) {
								if (textEntity.effectMode == 1) {
									if (textEntity.subtitleTextPath
											.equals(subtitle)) {
										flag = false;
									}
								}
							}
						}
						if (flag) {
							FileUtil.deleteFile(StoragePaths.getSubtitleFolder()
									+ subtitle);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

		if (!needDeleteIds) {
			// Discarding puts the copy from onCreate back into the database.
			mediaDatabase.setTextList(textEntities);
		}
		// Intro and outro clips return to their original places before the database leaves.
		if (firstClip != null) {
			mediaDatabase.getClipArray().add(0, firstClip);
		}
		if (lastClip != null) {
			mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), lastClip);
		}
		if (player != null) {
 
			player.stop();
			player.release();
		}
		textLayout.removeAllViews();
		unbindAllServices();
		Intent intent = new Intent(ConfigTextActivity.this, EditorActivity.class);
		intent.putExtra("serializableImgData", mediaDatabase);
		intent.putExtra("glWidthConfig", glViewWidth);
		intent.putExtra("glHeightConfig", glHeight);
		intent.putExtra("isConfigTextEditor", needDeleteIds);
		intent.putExtra("isConfigStickerEditor", true);
		intent.putExtra("isConfigDrawEditor", true);
		setResult(8, intent);
		isEditorOpen = false;
		ConfigTextActivity.this.finish();
	}

	/**
	 * Frees timeline bitmaps and puzzle view resources.
	 */
	@Override
	public void onDestroy() {
		
		if(timelineView!=null)
		  timelineView.recycleBitmaps();
		if (puzzleView != null) {
			puzzleView.release();
		}
		isEditorOpen = false;

		super.onDestroy();
	}

 

	/**
	 * A bound audio service pauses and re-attaches the player; an unbound one is bound and starts
	 * through audioConnection.
	 */
	private synchronized void bindAudioService() {
		if (audioClipService != null) {
			audioClipService.pausePlayback();
			audioClipService.attachPlayer(player);
		} else {
			Intent intent = new Intent(activityContext, AudioClipService.class);
			bindService(intent, audioConnection, Service.BIND_AUTO_CREATE);
		}
	}

	private synchronized void bindVoiceService() {
		if (voiceClipService != null) {
			voiceClipService.resumePlayback();
			voiceClipService.attachPlayer(player);
		} else {
			Intent voiceServiceIntent = new Intent(activityContext, VoiceClipService.class);
			bindService(voiceServiceIntent, voiceConnection, Service.BIND_AUTO_CREATE);
		}
	}

	private synchronized void bindFxService() {
		if (fxSoundService != null) {
			fxSoundService.resumePlayback();
			fxSoundService.attachPlayer(player);
		} else {
			Intent intent3 = new Intent(this, FxSoundService.class);
			bindService(intent3, fxConnection, Service.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Each unbind releases or stops the service first and nulls the field; a failing unbind is
	 * only printed.
	 */
	private synchronized void unbindAudioService() {
		try {
			if (audioClipService != null) {
				audioClipService.releaseService();
				unbindService(audioConnection);
				audioClipService = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void unbindVoiceService() {
		try {
			if (voiceClipService != null) {
				voiceClipService.stopPlayback();
				unbindService(voiceConnection);
				voiceClipService = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void unbindFxService() {
		try {
			if (fxSoundService != null) {
				fxSoundService.stopPlayback();
				unbindService(fxConnection);
				fxSoundService = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void bindAllServices() {
		bindAudioService();
		bindVoiceService();
		bindFxService();
	}

	private synchronized void unbindAllServices() {
		unbindAudioService();
		unbindVoiceService();
		unbindFxService();
	}

	/**
	 * Audio is stopped while voice and sound effects are paused.
	 */
	private synchronized void pauseAllServices() {
		if (audioClipService != null) {
			audioClipService.stopPlayback();
		}

		if (voiceClipService != null) {
			voiceClipService.pausePlayback();
		}

		if (fxSoundService != null) {
			fxSoundService.pausePlayback();
		}
	}

	/**
	 * 为当前文本创建新的 token 并监听其矩阵变化
	 */
	private void initTextToken() {
		
		 
		// Posted so the token is built on the main thread after the current message; the 9-value
		// matrix array is filled on the token's first init.
		handler.post(new Thread() {

			@Override
			public void run() {

				currentText.matrix_value = new float[9];
				final PuzzleToken token = puzzleView.addToken(
						currentText.title, currentText.border, 0,
						currentText.effectMode, currentText.offset_x,
						currentText.offset_y);
				puzzleView.setTokenSelectListener(new FreePuzzleView.TokenSelectListener() {

					@Override
					public void onTokenSelected(PuzzleToken previousToken) {
						confirmDeleteText(previousToken);
					}

				});
				// Stores the line count the token measured.
				currentText.hightLines = token.lineCount;
				token.setTextSize(currentText.size);
				token.setTextColor(currentText.color);
				token.setFont(null, currentText.font_type);
				token.setTimeRange((int) (currentText.startTime * 1000),
						(int) (currentText.endTime * 1000));
				puzzleView.setVisibility(View.VISIBLE);
				token.setActive(false);
				token.setId(currentText.TextId);
				token.setCellListener(new PuzzleToken.FreeTextCellListener() {

					@Override
					public void onInitCell(float[] val, Matrix matrix) {
						// On first init: move the token back to the stored offset if a temporary
						// centre was used, save its matrix and centre into the text and re-render.
						if (currentText != null) {
							if (needsCenterAdjust
									&& (int) token.getCenter().y != currentText.offset_y) {
								needsCenterAdjust = false;
								LogUtil.debug("xxw2",
										"OnInitCell centerY:"
												+ token.getCenter().y
												+ "  | textPosY:"
												+ currentText.offset_y);
								puzzleView.moveTo((float) (int) currentText.offset_x,
										(float) (int) currentText.offset_y);
							}
							token.getMatrix().getValues(
									currentText.matrix_value);

							PointF temp = token.getCenter();
							currentText.offset_x = temp.x;
							currentText.offset_y = temp.y;
							Message msg = new Message();
							msg.obj = currentText.effectMode;
							msg.what = 13;
							handler.sendMessage(msg);
						}
					}

				});
			}

		});
	}

	/**
	 * Sets the render time and seeks video sources; returns the clip index, or 0 without a player.
	 */
	private int seekToTime(float time) {
		if (player == null)
			return 0;
		int index = 0;
		player.setRenderTime(time);
		index = editorController.getClipIndex(time);

		MediaClip clip = mediaDatabase.getClip(index);
		if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
			float renderTime = editorController.getClipStartTime(index);
			LogUtil.info("seekVideo", "renderTime:" + time + "  previewStatus:"
					+ isPreviewing);
			// Source position = trim start + (time − clip start) in ms, e.g. 500 + (12.25 −
			// 10.0)·1000 = 2750.
			player.seekTo(clip.getTrimStartTime()
					+ (int) ((time - renderTime) * 1000));
		}
		return index;
	}

    private void initTextLayers() {
        // Before layout the puzzle view has no centre, so the temporary one is used and corrected
        // on the first token init.
        if (puzzleView.centerX == 0 && puzzleView.centerY == 0) {
            LogUtil.debug("xxw2","initTextFreePuzzleView centerX:"+puzzleView.centerX+"  | centerY:"+puzzleView.centerY);
            LogUtil.debug("xxw2","initTextFreePuzzleView centerTmpX:"+FreePuzzleView.centerTmpX+"  | centerTmpY:"+FreePuzzleView.centerTmpY);
            puzzleView.setCenter(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            needsCenterAdjust = true;
        }
        // Builds a token for each existing text with a saved matrix, then focuses the text under
        // the playhead.
        if (mediaDatabase.getTextList().size() > 0) {
            // 编辑已有数据
            FxConfig.isSynced = true;
            puzzleView.setTokenList("FreePuzzleViewFxTextEntity");


            for (TextEntity text : mediaDatabase.getTextList()) {
                if (text.matrix_value != null) {
                    // Borders with a non-zero origin are remeasured into {0, 0, width, height}.
                    if (text.border[0] != 0 || text.border[1] != 0) {
                        int[] txtWAndH = TextBoundsMeasurer.measureText(text.title, (int) maxTextWidth, text.font_type);
                        text.setBorder(new int[]{0, 0, txtWAndH[0], txtWAndH[1]});
                    }

                    PuzzleToken cell = puzzleView.addToken(text.title, text.border, 0, text.effectMode, text.offset_x, text.offset_y);
                    puzzleView.setOnTokenSelectListener(new FreePuzzleView.TokenSelectListener() {
                        @Override
                        public void onTokenSelected(PuzzleToken cell) {
                            confirmDeleteText(cell);
                        }
                    });
                    cell.setId(text.TextId);
                    cell.setTimeRange(((int) (text.startTime * 1000)), ((int) (text.endTime * 1000)));
                    cell.setCellListener(new PuzzleToken.FreeTextCellListener() {
                        @Override
                        public void onInitCell(float[] src, Matrix dst) {
                        }
                    });
                    puzzleView.setResetLayout(false);
                    puzzleView.setBorder(text.border);
                    cell.setActive(false);
                    cell.setTextSize(text.freeTextSize);
                    cell.setTextColor(text.color);
                    cell.setFont(null, text.font_type);
                    cell.setTimeRange(((int) (text.startTime * 1000)), ((int) (text.endTime * 1000)));
                    if (text.rotate_init != 0) {
                        cell.rotation = text.rotate_init;
                        cell.isDefaultRotation = false;
                    }

                    // The saved matrix restores placement, scale and rotation.
                    Matrix mat = new Matrix();
                    mat.setValues(text.matrix_value);
                    cell.setMatrix(mat);

                    // Texts with a sort value feed the next-add style; the current text overwrites
                    // it below.
                    if (text.sort > -1) {
                        copyTextValue(text);
                    }
                }
            }
            float playTime = player.getRenderTime();
            currentText = findTextAtTime(playTime);
            if (currentText != null) {
                currentText.subtitleIsFadeShow = 1;
                isEditorOpen = true;
                // Without a matrix a token is built; with one, 250 ms later the token is shown and
                // repositioned.
                if (currentText.matrix_value == null) {
                    puzzleView.setIsDrawShow(true);
                    initTextToken();
                } else {
                    puzzleView.getTokenList().selectToken(0, currentText.TextId);
                    handler.postDelayed(new Thread() {
                        @Override
                        public void run() {
                            puzzleView.setVisibility(View.VISIBLE);
                            puzzleView.setIsDrawShow(true);
                            boolean needWaitTextRender = false;
                            if ((currentText.textModifyViewWidth != glViewWidth)
                                    || (currentText.textModifyViewHeight != glHeight)) {
                                needWaitTextRender = true;
                            }
                            // A styled text saved at another preview size is re-rendered first and
                            // onSeek runs again 500 ms later.
                            if (needWaitTextRender && currentText.effectMode == 1) {
                                Message message3 = new Message();
                                message3.obj = currentText.effectMode;
                                message3.what = 13;
                                handler.sendMessage(message3);
                            }
                            if ((currentText.textModifyViewWidth != glViewWidth)
                                    || (currentText.textModifyViewHeight != glHeight)) {
                                updateCellMatrix(false);
                            }
                            updateCellMatrix(false);
                            if (needWaitTextRender && currentText.effectMode == 1) {
                                handler.postDelayed(new Thread() {
                                    @Override
                                    public void run() {
                                        onSeek(false, playTime);
                                    }
                                }, 500);
                            }
                        }
                    }, 250);
                }
                copyTextValue(currentText);
            }
        }
        updateTextControls(currentText);
    }

    /**
     * 更新所有冲突文字，并更新当前双指选中文字
     */
    private void updateCellMatrix(boolean updateShowText) {
        // Saved view size falls back to the current one; the ratio rescales positions, e.g.
        // 720×720 to 1080×1080 gives 1.5 and (360, 200) becomes (540, 300).
        PuzzleToken token = puzzleView.getTokenList().getSelectedToken();
        if (token != null && currentText != null) {
            float textModifyViewWidth = currentText.textModifyViewWidth == 0 ? glViewWidth : currentText.textModifyViewWidth;
            float textModifyViewHeight = currentText.textModifyViewHeight == 0 ? glHeight : currentText.textModifyViewHeight;
            float ratioX = glViewWidth / textModifyViewWidth;
            float ratioY = glHeight / textModifyViewHeight;
            float minRatio = Math.min(ratioX, ratioY);
            float playTime = player.getRenderTime();
            // Other visible texts with motion paths are moved to their keyframe positions; all
            // lose the fade flag first.
            for (TextEntity textEntity : mediaDatabase.getTextList()) {
                textEntity.subtitleIsFadeShow = 0;
                if (textEntity.id == currentText.id) {
                    continue;
                }
                if (textEntity.moveDragList.size() == 0) {
                    continue;
                }
                if (playTime < textEntity.startTime || playTime >= textEntity.endTime) {
                    continue;
                }
                puzzleView.getTokenList().selectToken(0, textEntity.TextId);
                float textPosX = textEntity.offset_x;
                float textPosY = textEntity.offset_y;
                if (textEntity.moveDragList.size() > 0) {
                    FxMoveDragEntity moveDragEntity = findMoveDragEntity(textEntity, playTime);
                    if (moveDragEntity != null) {
                        textPosX = moveDragEntity.posX;
                        textPosY = moveDragEntity.posY;
                    }
                }

                float posX = textPosX * glViewWidth / textModifyViewWidth;
                float posY = textPosY * glHeight / textModifyViewHeight;
                PointF tokenPos = token.getCenterPoint();
                if ((((int) tokenPos.x) != ((int) posX)) || (((int) tokenPos.y) != ((int) posY))) {
                    puzzleView.setCenter(posX, posY);
                }
            }

            // The current text is placed last and keeps the fade flag.
            currentText.subtitleIsFadeShow = 1;
            puzzleView.getTokenList().selectToken(0, currentText.TextId);
            float viewPosX = currentText.offset_x;
            float viewPosY = currentText.offset_y;
            FxMoveDragEntity viewMoveDragEntity = null;
            if (currentText.moveDragList.size() > 0) {
                viewMoveDragEntity = findMoveDragEntity(currentText, playTime);
                if (viewMoveDragEntity != null) {
                    viewPosX = viewMoveDragEntity.posX;
                    viewPosY = viewMoveDragEntity.posY;
                }
            }
            float posX = viewPosX * glViewWidth / textModifyViewWidth;
            float posY = viewPosY * glHeight / textModifyViewHeight;
            PointF tokenPos = token.getCenterPoint();
            boolean hasChanged = false;
            if ((((int) tokenPos.x) != ((int) posX)) || (((int) tokenPos.y) != ((int) posY))) {
                hasChanged = true;
                puzzleView.setCenter(posX, posY);
            }
            // Any ratio other than 1 scales the token.
            if (minRatio != 1) {
                puzzleView.scale(minRatio, minRatio, 0f);
                hasChanged = true;
            }
            // Size and subtitle scale are multiplied once and the new view size stored, so the
            // next call finds ratio 1.
            if (hasChanged) {
                if ((currentText.textModifyViewWidth != glViewWidth)
                        || (currentText.textModifyViewHeight != glHeight)) {
                    currentText.size = currentText.size * minRatio;
                    if (currentText.effectMode == 1) {
                        currentText.subtitleScale = currentText.subtitleScale * minRatio;
                    }
                    currentText.textModifyViewWidth = glViewWidth;
                    currentText.textModifyViewHeight = glHeight;
                }
                // The matrix is saved only when no keyframe applies, leaving path positions to the
                // keyframes.
                if (viewMoveDragEntity == null) {
                    token.getMatrix().getValues(currentText.matrix_value);
                }
            }

            if (updateShowText) {
                LogUtil.info("SubtitleByStyle", "setFreeCellMatrix() findText.subtitleIsFadeShow:"+currentText.subtitleIsFadeShow);
                Message message = new Message();
                message.obj = currentText.effectMode;
                message.what = 13;
                handler.sendMessage(message);
            }
        }
    }

    // Returns the drag keyframe that applies at the given play time.
    private FxMoveDragEntity findMoveDragEntity(TextEntity textEntity,float playTime){
        // Before the first start gives the first, at or after the last end the last, else the
        // first whose end is past the time: [0,1),[1,3),[3,4] with 2 s gives the second.
        if ((textEntity == null ))
            return null;
        int count = textEntity.moveDragList.size();
        if (count > 0) {
            FxMoveDragEntity moveDragEntity = textEntity.moveDragList.get(0);
            if (playTime <= moveDragEntity.startTime) {
                return moveDragEntity;
            }
            float preEndTime = moveDragEntity.startTime;
            moveDragEntity = textEntity.moveDragList.get(count-1);
            if (playTime >= moveDragEntity.endTime) {
                return moveDragEntity;
            }
            for (FxMoveDragEntity tmpEntity : textEntity.moveDragList) {
                if ((playTime >= preEndTime) && (playTime < tmpEntity.endTime)) {
                    return tmpEntity;
                }
                preEndTime = tmpEntity.endTime;
            }
        }
        return null;
    }

    /**
     * Adds a text for the given range: a new entity, or a copy of the selected styled text when
     * isApplyAll and a path and a selected text are known.
     */
    private boolean addText(boolean isApplyAll, int subtitleU3dId, String subtitle3Path, String content) {
        copyTextValue(currentText);
        // Position (0, 0) means centre; other values are clamped into the preview.
        if (offsetX == 0f && offsetY == 0f) {
            offsetX = glViewWidth / 2;
            offsetY = glHeight / 2;
        } else {
            if (offsetX < 0f) {
                offsetX = 0f;
            }
            if (offsetY < 0f) {
                offsetY = 0f;
            }
            if (offsetX > glViewWidth) {
                offsetX = glViewWidth;
            }
            if (offsetY > glHeight) {
                offsetY = glHeight;
            }
        }

        currentText = null;

        puzzleView.setVisibility(View.VISIBLE);
        puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
        isEditorOpen = false;
        puzzleView.setIsDrawShow(true);


        // Text of at most 10 bytes on screens at least 1080 px wide starts at size 100 instead of
        // the default.
        if (Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080 && textSize == maxTextWidth) {
            if (content != null && content.getBytes().length <= 10) {
                textSize = 100f;
            }
        }
        // The assignment inside the condition sets currentText to the selected entity when one is
        // found.
        if (isApplyAll == false || TextUtils.isEmpty(subtitlePath)
                || ((currentText = timelineView.findEntityById(selectedTextId)) == null)
                ) {
            // A given effect path, or a remembered one when applying to all, makes the new text
            // styled (type 1).
            int type = 0;
            String tmpU3dPath = null;
            if (!TextUtils.isEmpty(subtitle3Path)){
                type = 1;
                tmpU3dPath = subtitle3Path;
            } else if (isApplyAll && !TextUtils.isEmpty(subtitlePath)) {
                type = 1;
                tmpU3dPath = subtitlePath;
                if (subtitleAdapter != null && subtitleU3dPaths != null && subtitleU3dPaths.size() > 0) {
                    subtitleAdapter.setSelectedPosition(subtitleU3dPaths.indexOf(subtitlePath));
                }
            }
            currentText = mediaDatabase.addText(type,content, textSize, rotation, offsetX, offsetY, 0.0f, startTime, endTime, fontPath, (player.getRenderView().getX()), (player.getRenderView().getY()), glViewWidth, glHeight, bold, isSkew, isShadow, styleIndex, styleVariant);
            // A null result from the database means the text was refused.
            if (currentText == null) {
                TimedToast.show(R.string.editor_text_info2, -1, 0);
                return false;
            }
            if (type == 1){

                currentText.subtitleU3dPath = tmpU3dPath;
                currentText.subtitleU3dId = subtitleU3dId;
                FxManager.applySubtitleConfig(currentText, glViewWidth, glHeight);

                subtitlePaths.add(currentText.subtitleTextPath);
                // Styled texts take the effect's length, capped at the project: start 3.0 with 4.0
                // s in a 6.0 s project ends at 6.0.
                if (currentText.subtitleDuration != (endTime - startTime)) {
                    if (this.totalDuration <= currentText.subtitleDuration) {
                        endTime = this.totalDuration;
                    } else {
                        endTime = startTime + currentText.subtitleDuration;
                        if (endTime > this.totalDuration) {
                            endTime = this.totalDuration;
                        }
                    }
                    currentText.endTime = endTime;
                }
                currentText.subtitleIsFadeShow = 0;
                // Positions 1–9 place the cell against preview edges, e.g. position 3 with width
                // 1080 and cell 400 gives x = 880.
                if (isApplyAll || currentText.subtitleInitIsGravity == 1) {
                    switch (currentText.subtitleInitGravity) {
                        case 1:
                            // 上左
                            currentText.offset_x = currentText.cellWidth / 2.0F;
                            currentText.offset_y = currentText.cellHeight / 2.0F;
                            break;
                        case 2:
                            // 上中
                            currentText.offset_x = glViewWidth / 2.0F;
                            currentText.offset_y = currentText.cellHeight / 2.0F;
                            break;
                        case 3:
                            // 上右
                            currentText.offset_x = glViewWidth - currentText.cellWidth / 2.0F;
                            currentText.offset_y = currentText.cellHeight / 2.0F;
                            break;
                        case 4:
                            // 中左
                            currentText.offset_x = currentText.cellWidth / 2.0F;
                            currentText.offset_y = glHeight / 2.0F;
                            break;
                        case 5:
                            // 中
                            currentText.offset_x = glViewWidth / 2.0F;
                            currentText.offset_y = glHeight / 2.0F;
                            break;
                        case 6:
                            // 中右
                            currentText.offset_x = glViewWidth - currentText.cellWidth / 2.0F;
                            currentText.offset_y = glHeight / 2.0F;
                            break;
                        case 7:
                            // 下左
                            currentText.offset_x = currentText.cellWidth / 2.0F;
                            currentText.offset_y = glHeight - currentText.cellHeight / 2.0F;
                            break;
                        case 8:
                            // 下中
                            currentText.offset_x = glViewWidth / 2.0F;
                            currentText.offset_y = glHeight - currentText.cellHeight / 2.0F;
                            break;
                        case 9:
                            // 下右
                            currentText.offset_x = glViewWidth - currentText.cellWidth / 2.0F;
                            currentText.offset_y = glHeight - currentText.cellHeight / 2.0F;
                            break;
                    }
                }

            }
            // The border is the measured text box, anchored at 0, 0.
            int[] border = new int[]{0, 0, currentText.text_width, currentText.text_height};
            LogUtil.info("xxw","findText.startTime : "+currentText.startTime+" | "+currentText.endTime+" | findText.text_width:"+currentText.text_width+" | findText.text_height:"+currentText.text_height);
            LogUtil.info("xxw","glViewWidth:"+glViewWidth+" | glViewHeight:"+glHeight);
            PuzzleToken cell = puzzleView.addToken(content, border, 0, type, currentText.offset_x, currentText.offset_y);
            puzzleView.setOnTokenSelectListener(new FreePuzzleView.TokenSelectListener() {
                @Override
                public void onTokenSelected(PuzzleToken cell) {
                    confirmDeleteText(cell);
                }
            });
            currentText.hightLines = cell.lineCount;

            currentText.setBorder(border);
            currentText.freeTextSize = currentText.size;
            cell.setTextSize(currentText.size);
            cell.setTextColor(currentText.color);
            cell.setFont(null, currentText.font_type);
            puzzleView.refreshTokens();
            timelineView.dragSelect = false;
            // The millisecond fields feed the token and timeline range.
            currentText.gVideoStartTime = (int) (startTime * 1000);
            currentText.gVideoEndTime = (int) (endTime * 1000);
            cell.setTimeRange(currentText.gVideoStartTime, currentText.gVideoEndTime);
            cell.setId(currentText.TextId);
            // On first init: save matrix and centre and re-render; as the only text, a plain one
            // seeks to its start after 250 ms when the playhead lies outside it.
            cell.setCellListener(new PuzzleToken.FreeTextCellListener() {
                @Override
                public void onInitCell(float[] src, Matrix dst) {
                    // 获取最新的矩阵
                    if (currentText != null) {
                        hasChanges = true;
                        if (needsCenterAdjust && ((int) cell.getCenterPoint().y != currentText.offset_y)) {
                            needsCenterAdjust = false;
                            LogUtil.debug("xxw2","OnInitCell centerY:"+cell.getCenterPoint().y+"  | textPosY:"+currentText.offset_y);
                            puzzleView.setCenter((float) ((int) currentText.offset_x), (float) ((int) currentText.offset_y));
                        }
                        cell.getMatrix().getValues(currentText.matrix_value);
                        PointF pF = cell.getCenterPoint();
                        currentText.offset_x = pF.x;
                        currentText.offset_y = pF.y;

                        if (mediaDatabase.getTextList().size() <= 1) {
                            FxConfig.isSynced = true;
                            if (!isApplyAll && currentText.effectMode != 1) {
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (player != null) {
                                            if ((player.getRenderTime() >= currentText.startTime) && (player.getRenderTime() < currentText.endTime)) {
                                                return;
                                            }
                                            seekToTime(currentText.startTime);
                                        }
                                    }
                                }, 250);
                            }
                        }
                        isPreviewing = true;
                        Message message = new Message();
                        message.obj = currentText.effectMode;
                        message.what = 13;
                        handler.sendMessage(message);
                        LogUtil.info("xxw","cur myView.getRenderTime() : "+player.getRenderTime());
                        copyTextValue(currentText);
                    }
                }
            });
        } else {
            // Apply the selected subtitle style to a copy of the chosen entity
            currentText = (TextEntity) SerializationUtil.deepCopy(currentText);
            // The copy gets new ids from textCount and sort from textSort; both counters increase
            // once it is stored.
            currentText.TextId = mediaDatabase.textCount;
            currentText.sort = mediaDatabase.textSort;
            currentText.id = String.valueOf(mediaDatabase.textCount);
            currentText.title = content;
            currentText.startTime = startTime;
            currentText.endTime = endTime;
            if (currentText.subtitleDuration != (endTime - startTime)) {
                if (this.totalDuration <= currentText.subtitleDuration) {
                    endTime = this.totalDuration;
                } else {
                    endTime = startTime + currentText.subtitleDuration;
                    if (endTime > this.totalDuration) {
                        endTime = this.totalDuration;
                    }
                }
                currentText.endTime = endTime;
            }
            // The copy's bitmap is rendered again for the new title.
            BitmapUtils.renderSubtitleBitmap(currentText, glViewWidth);
            subtitlePaths.add(currentText.subtitleTextPath);
            currentText.subtitleIsFadeShow = 1;
            mediaDatabase.textCount++;
            mediaDatabase.textSort++;
            mediaDatabase.getTextList().add(currentText);
            mediaDatabase.updateText(currentText);
            PuzzleToken cell = puzzleView.addToken(currentText.title, currentText.border, 0, currentText.effectMode, currentText.offset_x, currentText.offset_y);
            puzzleView.setOnTokenSelectListener(new FreePuzzleView.TokenSelectListener() {
                @Override
                public void onTokenSelected(PuzzleToken cell) {
                    confirmDeleteText(cell);
                }
            });
            cell.setId(currentText.TextId);
            cell.setTimeRange(((int) (currentText.startTime * 1000)), ((int) (currentText.endTime * 1000)));
            puzzleView.setBorder(currentText.border);
            cell.setActive(false);
            cell.setTextSize(currentText.freeTextSize);
            cell.setTextColor(currentText.color);
            cell.setFont(null, currentText.font_type);
            cell.setTimeRange(((int) (currentText.startTime * 1000)), ((int) (currentText.endTime * 1000)));
            if (currentText.rotate_init != 0) {
                cell.rotation = currentText.rotate_init;
                cell.isDefaultRotation = false;
            }

            Matrix mat = new Matrix();
            mat.setValues(currentText.matrix_value);
            cell.setMatrix(mat);
            cell.setCellListener(new PuzzleToken.FreeTextCellListener() {
                @Override
                public void onInitCell(float[] src, Matrix dst) {
                    Message message = new Message();
                    message.obj = currentText.effectMode;
                    message.what = 13;
                    handler.sendMessage(message);
                    LogUtil.info("xxw","cur myView.getRenderTime() : "+player.getRenderTime());
                    copyTextValue(currentText);
                }
            });
            if (subtitleAdapter != null && subtitleU3dPaths != null && subtitleU3dPaths.size() > 0) {
                subtitleAdapter.setSelectedPosition(subtitleU3dPaths.indexOf(currentText.subtitleU3dPath));
            }
        }
        // A new plain text moves the playhead into its range when it lies outside.
        if (!isApplyAll && currentText.effectMode != 1) {
            if ((timelineView.getMsecForTimeline() < currentText.gVideoStartTime) || (timelineView.getMsecForTimeline() >= currentText.gVideoEndTime)) {
                seekToTime(startTime);
                timelineView.setTimelineByMsec((int) (startTime * 1000));
            }
        }
        // The timeline must accept the entity; otherwise the no-space toast shows.
        if (this.timelineView.selectNewTextEntity(currentText)) {
            updateTextControls(currentText);
            if (currentText != null && doneButton != null)
                showConfigPopup(doneButton);
        } else {
            TimedToast.show(R.string.timeline_not_space);
            MobclickAgent.onEvent(this, "CONFIG_TEXT_NO_SPACE_NEW_2", "textStartTime" + startTime + "textEndTime" + endTime);
        }
        return true;
    }

    /**
     * Adds a text at the playhead lasting 2 s, capped at the project end; projects of at most 2 s
     * use their full length as end.
     */
    private void addTextAtPlayhead(String content) {
        if (player == null || mediaDatabase == null) {
            return;
        }
        startTime = player.getRenderTime();
        if ((this.totalDuration == 0)) {
            this.totalDuration = mediaDatabase.getTotalDuration();
        }

        if (totalDuration <= 2) {
            endTime = this.totalDuration;
        } else {
            endTime = startTime + 2f;
            if (endTime > this.totalDuration) {
                endTime = this.totalDuration;
            }
        }
        LogUtil.info("FreeCell", " textStartTime=" + startTime + " | textEndTime=" + endTime);

        // Ranges under 0.5 s are refused, e.g. start 9.7 s in a 10 s project.
        if ((endTime - startTime) < 0.5f) {
            MobclickAgent.onEvent(this, "CONFIG_TEXT_NO_SPACE_NEW_1", "textStartTime:" + startTime + " textEndTime:" + endTime + " totalDuration:" + totalDuration + " listSize:" + mediaDatabase.getTextList().size() + " editorRenderTime:" + editorRenderTime);
            TimedToast.show(R.string.timeline_not_space);
            return;
        } else {
            if (mediaDatabase.getTextList().size() == 0) {
                puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
            }
            if (puzzleView.centerX == 0 && puzzleView.centerY == 0) {
                LogUtil.debug("xxw2","addTextMethod centerX:"+puzzleView.centerX+"  | centerY:"+puzzleView.centerY);
                LogUtil.debug("xxw2","addtextMethod centerTmpX:"+FreePuzzleView.centerTmpX+"  | centerTmpY:"+FreePuzzleView.centerTmpY);
                puzzleView.setCenter(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
                needsCenterAdjust = true;
            }

            addText(true, 0, "", content);
        }
    }

    /**
     * Shows dialog to add a new text at the current playhead position.
     */
    public void showAddTextDialog() {
        // OK is disabled while it works so a double tap cannot add twice; empty text re-enables
        // it.
        final Dialog dialog = DialogUtils.showInputDialogNoTouchCancel(activityContext, null, null);
        final EditText editText = (EditText) dialog.findViewById(media.video.music.slideshow.effect.R.id.dialog_edit);
        final Button okButton = (Button) dialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okButton.setEnabled(false);
                String text = editText.getText().toString();
                if (text == null || text.equals("")) {
                    TimedToast.show(R.string.editor_text_info2, -1, 0);
                    okButton.setEnabled(true);
                    return;
                }
                isTitleChanged = true;
                dialog.dismiss();
                addTextAtPlayhead(text);
            }
        });
        Button cancelButton = (Button) dialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_cancel);
        cancelButton.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Shows dialog to edit the title of the current text.
     */
    public void showEditTextDialog() {
        // Without a focused text the one under the playhead is used; with none the dialog does not
        // open.
        if (currentText == null) {
            currentText = timelineView.findEntityAtSeconds(player.getRenderTime());
            if (currentText == null)
                return;
        }
        final Dialog dialog = DialogUtils.showInputDialogNoTouchCancel(activityContext, null, null);
        final EditText editText = (EditText) dialog.findViewById(media.video.music.slideshow.effect.R.id.dialog_edit);
        if (currentText.title == null) {
            currentText.title = "";
        }
        editText.setText(currentText.title);
        editText.setSelection(currentText.title.length());
        Button okButton = (Button) dialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (player == null)
                    return;
                String text = editText.getText().toString();
                if (text == null || text.equals("")) {
                    TimedToast.show(R.string.editor_text_info2, -1, 0);
                    return;
                }
                if (currentText == null) {
                    currentText = timelineView.findEntityAtSeconds(player.getRenderTime());
                    if (currentText == null)
                        return;
                }
                // The token is rebuilt only when the title actually changed.
                if (!text.equals(currentText.title)) {
                    updateTitle(text);
                }
            }
        });
        Button cancelButton = (Button) dialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_cancel);
        cancelButton.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Writes the new title and rebuilds the token with the old size and rotation.
     */
    public void updateTitle(String newTitle) {
        if (currentText == null || player == null)
            return;
        currentText.title = newTitle;
        float oldSize = currentText.size;
        mediaDatabase.updateText(currentText);
        // Styled texts get a new bitmap and a box sized from subtitle size × scale + 1, e.g. 200 ×
        // 1.5 gives 301.
        if (currentText.effectMode == 1) {
            BitmapUtils.renderSubtitleBitmap(currentText, glViewWidth);
            subtitlePaths.add(currentText.subtitleTextPath);
            lastSubtitleScale = currentText.subtitleScale;
            currentText.text_width = Math.round(currentText.subtitleWidth * currentText.subtitleScale) + 1;
            currentText.text_height = Math.round(currentText.subtitleHeight * currentText.subtitleScale) + 1;
            currentText.subtitleIsFadeShow = 1;
        }
        currentText.setBorder(new int[]{0, 0, currentText.text_width, currentText.text_height});
        PuzzleToken token = null;
        float oldRotation = 0.0f;
        if (puzzleView != null && puzzleView.getTokenList() != null) {
            token = puzzleView.getTokenList().getCurrentToken();
            float rotationAngle = currentText.rotate_rest;
            if (rotationAngle != 0.0f && token != null) {
                oldRotation = token.rotation;
            }
            // The old token is removed before the replacement is added.
            if (token != null) {
                puzzleView.getTokenList().removeToken(token);
            }
            token = puzzleView.addToken(currentText.title, currentText.border, 0, currentText.effectMode, currentText.offset_x, currentText.offset_y);
            puzzleView.setTokenSelectListener(new FreePuzzleView.TokenSelectListener() {
                @Override
                public void onTokenSelected(PuzzleToken pToken) {
                    confirmDeleteText(pToken);
                }
            });
            token.setTimeRange((int) (currentText.startTime * 1000.0f), (int) (currentText.endTime * 1000.0f));
            puzzleView.setResetLayout(false);
            puzzleView.setBorder(currentText.border);
            token.setTextSize(oldSize);
            token.setTextColor(currentText.color);
            token.setFont(null, currentText.font_type);
            token.setId(currentText.TextId);
            final PuzzleToken newToken = token;
            final float initialRotation = oldRotation;
            token.setCellListener(new PuzzleToken.FreeTextCellListener() {
                // On first init: move to the keyframe or stored offset, reset scale to 1 with the
                // earlier rotation, then save matrix and cell size and re-render.
                @Override
                public void onInitCell(float[] values, Matrix m) {
                    if (currentText != null) {
                        float rotateInit = newToken.rotation;
                        currentText.rotate_init = rotateInit;
                        float offset_x = currentText.offset_x;
                        float offset_y = currentText.offset_y;
                        float currentTime = player.getRenderTime();
                        if (currentText.moveDragList.size() > 0) {
                            FxMoveDragEntity entity = findMoveDragEntity(currentText, currentTime);
                            if (entity != null) {
                                offset_x = entity.posX;
                                offset_y = entity.posY;
                            }
                        }
                        puzzleView.moveTo(offset_x, offset_y);
                        puzzleView.scale(1.0f, 1.0f, initialRotation);
                        currentText.scale_sx = 1.0f;
                        currentText.scale_sy = 1.0f;
                        Matrix matrix = newToken.getMatrix();
                        matrix.getValues(currentText.matrix_value);
                        PointF size = newToken.getCellSize();
                        LogUtil.info("FreeCell", "cellW:" + size.x + "| cellH:" + size.y);
                        currentText.cellWidth = size.x;
                        currentText.cellHeight = size.y;
                        currentText.size = oldSize;
                        Message msg = new Message();
                        msg.obj = currentText.effectMode;
                        msg.what = 13;
                        handler.sendMessage(msg);
                        copyTextValue(currentText);
                    }
                }
            });
        }
    }

    /**
     * Confirming removes the current text, posted to the main thread; only tokens of type 0 are
     * handled.
     */
    public void confirmDeleteText(final PuzzleToken token) {
        DialogUtils.showConfirm(activityContext, getString(R.string.delete_subtitle_tips), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (token.type) {
                            case 0:
                                if (puzzleView != null) {
                                    removeCurrentText(false, true);
                                }
                                break;
                        }
                    }
                });
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Deletes the current text, removes its token, focuses the text under the playhead and
     * re-renders with the removed text's mode.
     */
    private void removeCurrentText(boolean clearAll, boolean refreshFx) {
        if (currentText == null || player == null)
            return;
        int effectMode = currentText.effectMode;
        mediaDatabase.deleteText(currentText);
        currentText = null;
        hasChanges = true;
        if (!clearAll && puzzleView != null) {
            puzzleView.lastRotation = 0.0f;
            if (puzzleView.getTokenList() != null) {
                PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                if (token != null) {
                    puzzleView.getTokenList().removeToken(token);
                    puzzleView.setIsDrawShowAll(false);
                }
            }
        }
        currentText = timelineView.findEntityAtSeconds(player.getRenderTime());
        timelineView.setCurTextEntity(currentText);
        updateTextControls(currentText);
        if (currentText != null && puzzleView.getTokenList() != null) {
            puzzleView.getTokenList().selectToken(0, currentText.TextId);
            isEditorOpen = true;
            puzzleView.setIsDrawShow(true);
            updateCellMatrix(false);
            copyTextValue(currentText);
        }
        FxConfig.isSynced = true;
        if (refreshFx) {
            Message msg = new Message();
            msg.obj = effectMode;
            msg.what = 13;
            handler.sendMessage(msg);
        }
    }

    /**
     * Returns -1 when the path or list is missing or no entry matches.
     */
    public int indexOfFontPath(String fontPath) {
        if (fontPath != null && fontPaths != null) {
            for (int i = 0; i < fontPaths.size(); i++) {
                if (fontPaths.get(i).equals(fontPath)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Rescans fonts while the list has fewer than 100 entries and refreshes the effect grid once
     * it is set up.
     */
    public void refreshFontList2() {
        if (fontPaths != null && fontPaths.size() < 100) {
            loadLocalFonts();
        }
        if (effectTabInitialized) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (effectAdapter != null && effectRecyclerView != null) {
                        List<EffectItem> items = buildEffectList();
                        effectAdapter.replaceItems(items);
                        if (currentText != null && currentText.subtitleU3dPath != null) {
                            int index = subtitleU3dPaths.indexOf(currentText.subtitleU3dPath);
                            effectAdapter.setSelectedPosition(index);
                        } else {
                            effectAdapter.setSelectedPosition(1);
                        }
                    }
                }
            });
        }
    }

    /**
     * The confirm button opens a chooser over the font directory; a missing handler is only
     * printed.
     */
    public void showFontTipDialog() {
        String hintText = getString(R.string.add);
        final Dialog dialog = DialogUtils.showCancelableTips(this, getString(R.string.add_font_tip_title),
                getString(R.string.add_font_tip_content), true, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            Uri uri = Uri.fromFile(new File(StoragePaths.getFontDirectory()));
                            intent.setDataAndType(uri, "*/*");
                            startActivity(Intent.createChooser(intent, getString(R.string.choose_other_font_localapp)));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                null);
        Button hintButton = (Button) dialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
        hintButton.setText(hintText);
        Button cancelButton = (Button) dialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_cancel);
        cancelButton.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Stops the player and clears the render surface when autoSave is on.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogUtil.info("ConfigTextActivity", "ConfigTextActivity stopped");
        if (player != null) {
            player.setActive(false);
            if (true == FxConfig.autoSave) {
                if (player.getRenderView() != null) {
                    HLRenderThread.clearSurface();
                }
            }
        }
    }

    /**
     * Opens the exact-time dialog for the focused text; not allowed while playing.
     */
    private void showTimeSettingDialog() {
        if (player == null || editorController == null || currentText == null)
            return;
        if (player.isPlaying()) {
            TimedToast.show(R.string.voice_info1);
            return;
        }
        currentText.gVideoStartTime = (int) (currentText.startTime * 1000.0f);
        currentText.gVideoEndTime = (int) (currentText.endTime * 1000.0f);
        View.OnClickListener fastListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChanged = false;
                int[] startEndTime = (int[]) view.getTag();
                // Changing both ends or just the start seeks 1 ms after the start; changing the
                // end stores it 1 ms later, e.g. 5000 becomes 5001 and the seek goes to 5000.
                if (startEndTime[0] != currentText.gVideoStartTime && startEndTime[1] != currentText.gVideoEndTime) {
                    currentText.gVideoStartTime = startEndTime[0];
                    currentText.startTime = currentText.gVideoStartTime / 1000.0f;
                    currentText.gVideoEndTime = startEndTime[1];
                    currentText.endTime = currentText.gVideoEndTime / 1000.0f;
                    timelineView.seekTo(currentText.gVideoStartTime + 1, true);
                    isChanged = true;
                } else if (startEndTime[0] != currentText.gVideoStartTime) {
                    currentText.gVideoStartTime = startEndTime[0];
                    currentText.startTime = currentText.gVideoStartTime / 1000.0f;
                    timelineView.seekTo(currentText.gVideoStartTime + 1, true);
                    isChanged = true;
                } else if (startEndTime[1] != currentText.gVideoEndTime) {
                    currentText.gVideoEndTime = startEndTime[1] + 1;
                    currentText.endTime = currentText.gVideoEndTime / 1000.0f;
                    timelineView.seekTo(currentText.gVideoEndTime - 1, true);
                    isChanged = true;
                }
                if (isChanged) {
                    StatisticsUtil.onEventObject("使用FastSetting", new JSONObject());
                    hasChanges = true;
                    PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                    if (token != null) {
                        token.setTimeRange(currentText.gVideoStartTime, currentText.gVideoEndTime);
                    }
                    Message msg = new Message();
                    msg.obj = currentText.effectMode;
                    msg.what = 13;
                    handler.sendMessage(msg);
                }
            }
        };
        int currentTime = (int) (player.getRenderTime() * 1000.0f);
        int totalDuration = (int) (editorController.getTimeline().getTotalDuration() * 1000.0f);
        int startTime = currentText.gVideoStartTime;
        // The end passed to the dialog is capped at the project length.
        int endTime = currentText.gVideoEndTime > totalDuration ? totalDuration : currentText.gVideoEndTime;
        DialogUtils.showDurationInput(activityContext, fastListener, null, totalDuration, currentTime, startTime, endTime, 8);
    }

    /**
     * Shows the style popup; it is built once and reused until dismissed, since dismissing nulls
     * it.
     */
    private void showConfigPopup(View anchorView) {
        if (player == null || editorController == null || currentText == null)
            return;
        if (player.isPlaying())
            return;
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.popwindow_config_text, null);
            final RadioGroup radioGroup = (RadioGroup) layout.findViewById(media.video.music.slideshow.effect.R.id.toolbox_group_config_text);
            closeButton = (Button) layout.findViewById(media.video.music.slideshow.effect.R.id.btn_config_text_ok);
            navIndicator = (ImageView) layout.findViewById(media.video.music.slideshow.effect.R.id.editor_nav_indicator);
            int itemWidth = getResources().getDisplayMetrics().widthPixels / 4;
            LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(itemWidth,
                    getResources().getDimensionPixelSize(R.dimen.slider_height));
            navIndicator.setLayoutParams(indicatorParams);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case media.video.music.slideshow.effect.R.id.toolbox_effect:
                            moveIndicator(0);
                            showTab(0, true);
                            MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SET_PRECISE_TIME");
                            break;
                        case media.video.music.slideshow.effect.R.id.toolbox_color:
                            moveIndicator(1);
                            showTab(1, true);
                            MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SET_COLOR");
                            break;
                        case media.video.music.slideshow.effect.R.id.toolbox_font:
                            moveIndicator(2);
                            showTab(2, true);
                            MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SET_DEFAULT_FONT");
                            break;
                        case media.video.music.slideshow.effect.R.id.toolbox_setting:
                            moveIndicator(3);
                            showTab(3, true);
                            MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING");
                            break;
                    }
                }

                // The indicator slides from its previous left edge to the chosen tab's left edge.
                private void moveIndicator(int index) {
                    TranslateAnimation anim = new TranslateAnimation(sliderOffset, radioGroup.getChildAt(index).getLeft(), 0f, 0f);
                    anim.setInterpolator(new AccelerateDecelerateInterpolator());
                    anim.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
                    anim.setFillAfter(true);
                    navIndicator.startAnimation(anim);
                    sliderOffset = radioGroup.getChildAt(index).getLeft();
                }
            });
            int popupHeight = getResources().getDimensionPixelSize(R.dimen.pop_config_text_height);
            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight);
            // On dismiss the popup is dropped, the tip offered and the tick item restored.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                    showPreciseTimeHint();
                    canGoNext = true;
                    invalidateOptionsMenu();
                }
            });
            setupFontPanel(layout);
            setupEffectPanel(layout);
            setupColorPanel(layout);
            setupStylePanel(layout);
            popupWindow.setAnimationStyle(R.style.sticker_popup_animation);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            ColorDrawable bgDrawable = new ColorDrawable(Color.TRANSPARENT);
            popupWindow.setBackgroundDrawable(bgDrawable);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        showTab(0, true);
        // The tick hides 400 ms after opening.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                canGoNext = false;
                invalidateOptionsMenu();
            }
        }, 400);
    }


    /**
     * Order: default style, downloaded type-8 materials, then 23 built-in styles; with two
     * downloads the built-in styles start at position 3.
     */
    private List<EffectItem> buildEffectList() {
        List<EffectItem> effectItems = new ArrayList<>();
        subtitleU3dPaths = new ArrayList<>();

        EffectItem textEffect = new EffectItem();
        textEffect.iconRes = TextStyleConfig.getInt(0, 1);
        textEffect.name = getResources().getString(TextStyleConfig.getInt(0, 2));
        effectItems.add(textEffect);
        // subtitleU3dPaths grows with the items, so both lists share positions.
        subtitleU3dPaths.add(TextStyleConfig.getString(0, 6));
        List<Material> TextTypematerials = VideoEditorApplication.getInstance().getDownloadController().storage.getMaterialsByType(8);
        int size = TextTypematerials.size();
        for(int i=0;i<size;i++){
            Material dbMaterial = TextTypematerials.get(i);
            EffectItem effectItem = new EffectItem();
            effectItem.id = dbMaterial.getId();
            effectItem.iconRes = 0;
            effectItem.path = dbMaterial.getSave_path();
            // Paths end with a separator so later path joins work.
            if (!effectItem.path.endsWith(File.separator)) {
                effectItem.path = effectItem.path + File.separator;
            }
            effectItem.name = dbMaterial.getMaterial_name();
            effectItems.add(effectItem);
            subtitleU3dPaths.add(effectItem.path);
        }



        ArrayList<Material> materials = new ArrayList<>();
        for(int i=0;i<23;i++){
            EffectItem effectItem = new EffectItem();
            effectItem.id = TextStyleConfig.getId(i + 1);
            effectItem.iconRes = TextStyleConfig.getInt(effectItem.id, 1);
            effectItem.name = getResources().getString(TextStyleConfig.getInt(effectItem.id, 2));
            String subtitleU3DPath = TextStyleConfig.getString(effectItem.id, 6);
            int state = TextStyleConfig.getInt(effectItem.id, 5);
            // Built-in styles still needing download (state 1 without config.json) get a Material
            // and are refreshed as a group.
            if (state == 1 && FileUtil.fileExists(subtitleU3DPath + "config.json")) {// 如果已下载,则开放使用
                state = 0;
            }
            if (state == 1) {
                Material material = new Material();
                material.setId(effectItem.id);
                material.setMaterial_name(effectItem.name);
                material.setMaterial_type(11);
                material.music_id = effectItem.musicId;
                materials.add(material);
                effectItem.setMaterial(material);
            }
            effectItem.downloadState = 0;
            effectItem.downloadFlag = state;
            effectItem.path = subtitleU3DPath;
            effectItems.add(effectItem);
            subtitleU3dPaths.add(subtitleU3DPath);
        }
        ServiceUtils.refreshMaterialStates(activityContext, materials);
        return effectItems;
    }

    /**
     * Material and font results both set needsInit so onResume skips its refresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.info(TAG, "ykp onActivityResult>> resultCode:" + resultCode);
        switch (resultCode) {
            case SELECT_APPLY_NEW_MATERIAL:
                if (player != null && data != null) {
                    needsInit = true;
                    int materialId = data.getIntExtra("apply_new_material_id", 0);
                    applyNewMaterial(materialId);
                }
                break;
            case SELECT_APPLY_NEW_FONT:
                if (player != null && data != null) {
                    needsInit = true;
                    String font_name = data.getStringExtra("apply_new_material_id");
                    applyNewFont(font_name);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the current text with the new material's style, keeping title, position, range and
     * style.
     */
    private void applyNewMaterial(final int materialId) {
        new Thread() {
            @Override
            public void run() {
                if (fromUserClick) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (subtitleAdapter == null || fontListView == null) {
                                return;
                            }

                            final List<EffectItem> effectItems = buildEffectList();
                            subtitleAdapter.replaceItems(effectItems);
                            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getDownloadController().storage.getSiteInfo(materialId);
                            // Path of the downloaded material, used to select its grid cell.
                            String materialPath = siteInfoBean.sFilePath + File.separator + siteInfoBean.materialID + "material" + File.separator;
                            hasChanges = true;
                            if (materialPath != null) {
                                subtitleAdapter.setSelectedPosition(subtitleU3dPaths.indexOf(materialPath));
                            } else {
                                subtitleAdapter.setSelectedPosition(1);
                            }
                            if (currentText != null) {
                                hasChanges = true;
                                String mTitle = currentText.title;
                                offsetX = currentText.offset_x;
                                offsetY = currentText.offset_y;
                                startTime = currentText.startTime;
                                endTime = currentText.endTime;
                                bold = currentText.isBold;
                                isShadow = currentText.isShadow;
                                isSkew = currentText.isSkew;
                                if (currentText.subtitleTextAlign != currentText.subtitleTextAlignInit) {
                                    styleVariant = currentText.subtitleTextAlign;
                                }else{
                                    styleVariant = 0;
                                }

                                LogUtil.info("ykp" , " loadTextStyleEffectOnActivityResult textAlign: " + styleVariant);
                                styleIndex = currentText.textAlpha;
                                removeCurrentText(false, true);
                                addText(false, materialId, materialPath, mTitle);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Reloads fonts while the list has fewer than 100 entries, then 500 ms later applies the font
     * and highlights it.
     */
    private void applyNewFont(final String fontType) {
        if (effectNameList != null && effectNameList.size()<100) {
            loadLocalFonts();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fontAdapter == null || fontRecyclerView == null) {
                        return;
                    }
                    hasChanges = true;
                    if (currentText != null && fontType != currentText.font_type) {
                        currentText.font_type = fontType;
                        updateTitle(currentText.title);
                        int index = indexOfFontPath(fontType);
                        fontAdapter.setSelectedPosition(index);
                    }
                }
            }, 500);
        }
    }

    /**
     * While the popup shows, dragging previews the color; on release it is saved and applied, with
     * a new bitmap for styled texts.
     */
    private void setupColorPanel(LinearLayout alphaBar) {
        colorLayout = (LinearLayout) alphaBar.findViewById(R.id.layout_config_text_color);
        colorSeekBar = (ColorPickerSeekBar) alphaBar.findViewById(R.id.cpsb_color_picker_seekbar);
        colorOvalView = (ColorPickerOvalView) alphaBar.findViewById(R.id.color_panel);
        colorSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {

            @Override
            public void onStopTracking(SeekBar seekBar) {
                AppSettings.saveColorProgress(activityContext, colorSeekBar.getProgress());
                if (currentText != null && currentText.color != rotation) {
                    currentText.color = rotation;
                    if (puzzleView.getTokenList() != null
                            && puzzleView.getTokenList().getSelectedToken() != null) {
                        puzzleView.getTokenList().getSelectedToken().setTextColor(currentText.color);
                        puzzleView.postInvalidate();
                    }
                    if (currentText.effectMode == 1) {
                        BitmapUtils.renderSubtitleBitmap(currentText, currentIndex);
                        subtitlePaths.add(currentText.subtitleTextPath);
                    }
                    Message msg = new Message();
                    msg.obj = currentText.effectMode;
                    msg.what = RENDER_TEXT;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onStartTracking(SeekBar seekBar) {

            }

            @Override
            public void onColorChanged(SeekBar seekBar, int colorValue, boolean fromUser) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    rotation = colorValue;
                    colorOvalView.setColor(colorValue);
                }
            }

        });

        int progress = AppSettings.loadColorProgress(activityContext);
        colorSeekBar.setProgress(progress);
        if (currentText != null) {
            colorOvalView.setColor(currentText.color);
        }
    }

    /**
     * Two-row horizontal font grid; with gridSize 0 and width 1080 the cell width is 1080·10/8 −
     * 30 = 1320.
     */
    private void setupFontPanel(LinearLayout pop_layout) {
        fontLayout = (LinearLayout) pop_layout.findViewById(R.id.layout_config_text_my_font);
        fontRecyclerView = (RecyclerView) pop_layout.findViewById(R.id.rv_effect_text_font);
        fontRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int layoutWidth = displayMetrics.widthPixels * 10 / (gridSize + 8);
        fontAdapter = new FontAdapter(activityContext, layoutWidth - 30, popupWindow);
        fontRecyclerView.setAdapter(fontAdapter);
    }

    /**
     * The effect grid is filled from buildEffectList, keeping subtitleU3dPaths in step.
     */
    private void setupEffectPanel(LinearLayout effect_layout) {
        materialLayout = (LinearLayout) effect_layout.findViewById(R.id.layout_config_text_effect);
        fontListView = (RecyclerView) effect_layout.findViewById(R.id.rv_effect);

        fontListView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        final List<EffectItem> effectItems = buildEffectList();
        subtitleAdapter = new RecyclerViewHorizontalAdapter(activityContext, effectItems, true, 6);
        fontListView.setAdapter(subtitleAdapter);
    }

    /**
     * Alpha runs 0–255 and the label shows a percent, e.g. 128 gives 50%.
     */
    private void setupStylePanel(LinearLayout alphaBar) {
        styleLayout = (RelativeLayout) alphaBar.findViewById(R.id.layout_config_setting_text);
        boldButton = (ImageView) alphaBar.findViewById(R.id.iv_text_bold);
        italicButton = (ImageView) alphaBar.findViewById(R.id.iv_text_skew);
        shadowButton = (ImageView) alphaBar.findViewById(R.id.iv_text_shadow);
        alignLeftButton = (ImageView) alphaBar.findViewById(R.id.iv_text_align_left);
        alignCenterButton = (ImageView) alphaBar.findViewById(R.id.iv_text_align_center);
        alignRightButton = (ImageView) alphaBar.findViewById(R.id.iv_text_align_right);
        alphaSeekBar = (SeekBar) alphaBar.findViewById(R.id.seekbar_text_alpha);
        alphaText = (TextView) alphaBar.findViewById(R.id.tv_text_alpha);

        boldButton.setOnClickListener(new StyleButtonClickListener());
        italicButton.setOnClickListener(new StyleButtonClickListener());
        shadowButton.setOnClickListener(new StyleButtonClickListener());
        alignLeftButton.setOnClickListener(new StyleButtonClickListener());
        alignCenterButton.setOnClickListener(new StyleButtonClickListener());
        alignRightButton.setOnClickListener(new StyleButtonClickListener());

        alphaSeekBar.setMax(255);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The alpha is applied on release, not while dragging.
                if (currentText != null && currentText.textAlpha != styleIndex) {
                    currentText.textAlpha = styleIndex;
                    if (currentText.effectMode == 1) {
                        BitmapUtils.renderSubtitleBitmap(currentText, currentIndex);
                        subtitlePaths.add(currentText.subtitleTextPath);
                    }
                    Message msg = new Message();
                    msg.obj = currentText.effectMode;
                    msg.what = RENDER_TEXT;
                    handler.sendMessage(msg);
                    MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING_OPACITY");
                    copyTextValue(currentText);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                styleIndex = progress;
                alphaText.setText(Math.round((progress / (float) 255) * 100) + "%");
            }
        });
    }

    /**
     * Style 1, 2 and 3 highlight left, centre and right; 0 highlights none.
     */
    private void updateAlignIcons(boolean init, int style) {
        switch (style) {
            case 0:
                alignLeftButton.setImageDrawable(getResources().getDrawable(media.video.music.slideshow.effect.R.drawable.subtitle_btn_left));
                alignCenterButton.setImageDrawable(getResources().getDrawable(media.video.music.slideshow.effect.R.drawable.subtitle_btn_center));
                alignRightButton.setImageDrawable(getResources().getDrawable(media.video.music.slideshow.effect.R.drawable.subtitle_btn_right));
                break;
            case 1:
                alignLeftButton.setImageDrawable(getResources().getDrawable(media.video.music.slideshow.effect.R.drawable.subtitle_btn_left_press));
                alignRightButton.setImageDrawable(getResources().getDrawable(media.video.music.slideshow.effect.R.drawable.subtitle_btn_right));
                alignCenterButton.setImageDrawable(getResources().getDrawable(media.video.music.slideshow.effect.R.drawable.subtitle_btn_center));
                break;
            case 2:
                alignLeftButton.setImageDrawable(getResources().getDrawable(media.video.music.slideshow.effect.R.drawable.subtitle_btn_left));
                alignCenterButton.setImageDrawable(getResources().getDrawable(media.video.music.slideshow.effect.R.drawable.subtitle_btn_center_press));
                alignRightButton.setImageDrawable(getResources().getDrawable(media.video.music.slideshow.effect.R.drawable.subtitle_btn_right));
                break;
            case 3:
                alignLeftButton.setImageDrawable(getResources().getDrawable(media.video.music.slideshow.effect.R.drawable.subtitle_btn_left));
                alignRightButton.setImageDrawable(getResources().getDrawable(media.video.music.slideshow.effect.R.drawable.subtitle_btn_right_press));
                alignCenterButton.setImageDrawable(getResources().getDrawable(media.video.music.slideshow.effect.R.drawable.subtitle_btn_center));
                break;
        }
    }

    /**
     * 进度 CALLBACK 事件
     */
    @Override
    public void onStart(Object objInfo) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) objInfo;
        if (siteInfoBean != null) {
            int progress = siteInfoBean.getProgress() / 10;
            Message handlerMessage = materialHandler.obtainMessage();
            handlerMessage.getData().putInt("materialID", Integer.parseInt(siteInfoBean.materialID));
            handlerMessage.getData().putInt("process", progress);
            handlerMessage.what = 5;
            materialHandler.sendMessage(handlerMessage);
        }
    }

    /**
     * 错误 CALLBACK 事件
     */
    @Override
    public synchronized void onError(Exception error, String msg, Object objInfo) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) objInfo;
        if (siteInfoBean != null) {
            siteInfoBean.state = 6;

            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            bundle.putSerializable("item", siteInfoBean);
            Message message = Message.obtain();
            message.setData(bundle);
            message.what = 3;

            materialHandler.sendMessage(message);
        }
    }

    /**
     * 完成 CALLBACK 事件
     */
    @Override
    public void onFinish(Object objInfo) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) objInfo;
        siteInfoBean.downloadLength = 0;

        Bundle bundle = new Bundle();
        bundle.putInt("materialID", Integer.parseInt(siteInfoBean.materialID));
        Message message = Message.obtain();
        message.setData(bundle);
        message.what = 4;

        materialHandler.sendMessage(message);
    }

    /**
     * Show one of the editor tabs
     */
    private void showTab(int index, boolean isForce){
        this.tabIndex = index;
        switch (index) {
            case 0:  // FX tab
                if (isForce){
                    MobclickAgent.onEvent(activityContext, "SELECT_SUBTITLE_EFFECT_TAB");

                    materialLayout.setVisibility(View.VISIBLE);
                    colorLayout.setVisibility(View.GONE);
                    fontLayout.setVisibility(View.GONE);
                    styleLayout.setVisibility(View.GONE);

                    // The grid is rebuilt when the paths are missing or the adapter is empty.
                    if(subtitleU3dPaths == null || subtitleAdapter.getItemCount() == 0){
                        List<EffectItem> loadedItems = buildEffectList();
                        subtitleAdapter.replaceItems(loadedItems);
                    }

                    //先设置选中项
                    if(currentText != null && currentText.subtitleU3dPath != null){
                        subtitleAdapter.setSelectedPosition(subtitleU3dPaths.indexOf(currentText.subtitleU3dPath));
                    }else {
                        subtitleAdapter.setSelectedPosition(1);
                    }

                    subtitleAdapter.setOnItemClickListener(new RecyclerViewHorizontalAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            if(isPreviewing) {
                                isPreviewing = false;

                                if(player.isPlaying()){
                                    player.pause();
                                    pauseAllServices();
                                }
                            }

                            if (position < subtitleU3dPaths.size() && player != null) {
                                fromUserClick = false;

                                RecyclerViewHorizontalAdapter.ItemViewHolder itemViewHolder =
                                        (RecyclerViewHorizontalAdapter.ItemViewHolder) v.getTag();
                                Object tag = itemViewHolder.titleView.getTag();
                                if (tag != null) {
                                    EffectItem effectItem = (EffectItem) tag;
                                    int id = effectItem.id;

                                    if(effectItem.status != 1) {
                                        //统计
                                        if (TextStyleConfig.getInt(id, 1) != 0) {
                                            MobclickAgent.onEvent(activityContext, TextStyleConfig.getString(id, 3));
                                        } else {
                                            MobclickAgent.onEvent(activityContext, "CLICK_3DSUBTITLE_" + effectItem.id);
                                        }

                                        // Picking the style the text already uses plays it from
                                        // its start as a preview.
                                        if (currentText != null && currentText.effectMode == 1 && currentText.subtitleU3dId == id) {
                                            isPreviewing = true;

                                            seekToTime(currentText.startTime);
                                            player.play();
                                            releaseServices();
                                            puzzleView.setVisibility(View.GONE);
                                            puzzleView.setIsDrawShow(false);

                                            timelineView.seekTo((int) (currentText.startTime * 1000), true);
                                        } else {
                                            // Another style replaces the text: copy its state,
                                            // delete it and add a new one with the chosen path.
                                            hasChanges = true;
                                            subtitleAdapter.setSelectedPosition(position);

                                            // 安全索引：确保 position 在 ids 数组范围内
                                            if (position < subtitleU3dPaths.size()) {
                                                String filepath = subtitleU3dPaths.get(position);
                                                if (currentText != null) {
                                                    String text = currentText.title;
                                                    offsetX = currentText.offset_x;
                                                    offsetY = currentText.offset_y;
                                                    startTime = currentText.startTime;
                                                    endTime = currentText.endTime;
                                                    bold = currentText.isBold;
                                                    isShadow = currentText.isShadow;
                                                    isSkew = currentText.isSkew;
                                                    if ((currentText.subtitleTextAlign != currentText.subtitleTextAlignInit)){
                                                        styleVariant = currentText.subtitleTextAlign;
                                                    } else {
                                                        styleVariant = 0;
                                                    }
                                                    LogUtil.info("xxw","adapter_effectClickListener textAlign: "+ styleVariant);
                                                    styleIndex = currentText.textAlpha;

                                                    removeCurrentText(false, true);
                                                    seekToTime(startTime);
                                                    timelineView.seekTo((int) (startTime * 1000), true);

                                                    addText(false, id, filepath, text);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });

                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
                break;

            case 1:  // Color tab
                if (isForce){
                    colorLayout.setVisibility(View.VISIBLE);
                    materialLayout.setVisibility(View.GONE);
                    fontLayout.setVisibility(View.GONE);
                    styleLayout.setVisibility(View.GONE);

                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
                break;

            case 2:  // Font tab
                if (isForce){
                    colorLayout.setVisibility(View.GONE);
                    materialLayout.setVisibility(View.GONE);
                    fontLayout.setVisibility(View.VISIBLE);
                    styleLayout.setVisibility(View.GONE);

                    // Fonts are loaded only when the list is missing or empty, and not in the lite
                    // version.
                    if (effectNameList == null || fontAdapter.getItemCount() == 0) {
                        if (VideoEditorApplication.isLiteVersion()){
                            break;
                        }

                        loadLocalFonts();

                        fontAdapter.setListener(new FontAdapter.OnFontClickListener() {
                            @Override
                            public void onFontClick(int position, String fontPath) {
                                // "more_font" opens the font category for result 12, handled as
                                // SELECT_APPLY_NEW_FONT.
                                if (fontPath.equals("more_font")) {
                                    fontListNeedsRefresh = true;

                                    Bundle bundle = new Bundle();
                                    int hostCategoryIndex = 7;
                                    bundle.putInt("categoryIndex", hostCategoryIndex);
                                    bundle.putString("categoryTitle",
                                            activityContext.getString(R.string.material_category_font));
                                    bundle.putInt("category_type",1);
                                    ActivityLauncher.startMaterialCategoryForResult(activityContext,
                                            bundle, 12);
                                } else {
                                    // Numeric ids within the label table get their own analytics
                                    // label; others share "OTHER".
                                    if(MathUtil.isInteger(fontPath)){
                                        fontAdapter.setSelectedPosition(position);
                                        ConfigTextActivity.this.fontPath = fontPath;
                                        if(position < fontTypeNames.length){
                                            MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_TYPE_" + fontTypeNames[Integer.valueOf(fontPath)]);
                                        }else {
                                            MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");
                                        }

                                        if(currentText != null && fontPath != currentText.font_type){
                                            currentText.font_type = fontPath;
                                            updateTitle(currentText.title);
                                        }
                                    }else {
                                        fontAdapter.setSelectedPosition(position);
                                        ConfigTextActivity.this.fontPath = fontPath;
                                        MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");

                                        if(currentText != null && fontPath != currentText.font_type){
                                            currentText.font_type = fontPath;
                                            updateTitle(currentText.title);
                                        }
                                    }
                                }
                            }
                        });
                    }

                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
                break;

            // Style tab
            case 3:
                colorLayout.setVisibility(View.GONE);
                materialLayout.setVisibility(View.GONE);
                fontLayout.setVisibility(View.GONE);
                styleLayout.setVisibility(View.VISIBLE); // Show the style layout

                // Set the initial state of buttons based on the current text's properties
                if (currentText != null) {
                    if (currentText.isBold) {
                        boldButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold_press));
                    } else {
                        boldButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold));
                    }

                    if (currentText.isSkew) {
                        italicButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic_press));
                    } else {
                        italicButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic));
                    }

                    if (currentText.isShadow) {
                        shadowButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow_press));
                    } else {
                        shadowButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow));
                    }

                    updateAlignIcons((currentText.effectMode == 1),currentText.subtitleTextAlign);

                    alphaSeekBar.setProgress(currentText.textAlpha);
                    alphaText.setText(Math.round(currentText.textAlpha / 255f * 100) + "%");
                } else {
                    boldButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold));
                    italicButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic));
                    shadowButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow));
                    onSeek(false, 0);
                    alphaSeekBar.setProgress(0);
                    alphaText.setText("0%");
                }

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Scans local fonts in the background and redraws the list; the 250 ms fallback shows the
     * basic list if the scan has not succeeded by then.
     */
    private void loadLocalFonts() {
        isColorMode = false;
        fontScanTimedOut = false;
        effectNameList = new ArrayList<>();
        fontPaths = effectNameList;

        FontCenter.getInstance().getLocalFontList(new FontScanCallBack() {
            @Override
            public void onSuccess(List<Font> resultList) {
                if (resultList != null) {
                    isColorMode = true;
                    boolean needRefresh = addLocalFonts(resultList);
                    // 请求了更多字体、发现新字体、或超时刷新尚未执行时才刷新列表
                    if (fontListNeedsRefresh || needRefresh || !fontScanTimedOut) {
                        refreshFontList();
                    }
                    fontListNeedsRefresh = false;
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // 扫描失败：仍然显示已有字体列表
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fontAdapter != null && fontRecyclerView != null) {
                            fontAdapter.updateFonts(effectNameList);
                            fontAdapter.setSelectedPosition(
                                    indexOfFontPath(fontPath));
                        }
                    }
                });
            }
        });

        // 扫描在 250ms 内未完成时先显示基础字体列表
        if (!fontListNeedsRefresh) {
            // The fallback is skipped when a store return is waiting for the full scan.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isColorMode) {
                        fontScanTimedOut = true;
                        refreshFontList();
                    }
                }
            }, 250);
        }
    }

    /**
     * Adds the fonts of the font SDK's local list that localFonts lacks, keyed by the MD5 of their
     * local path; true when one was added. The text screen's scan and the application's start use it.
     */
    public static boolean addLocalFonts(List<Font> resultList) {
        // needRefresh is set when a typeface is requested; the map may be filled later by the
        // callback.
        boolean needRefresh = false;
        if (VideoEditorApplication.localFonts == null) {
            VideoEditorApplication.localFonts = new LinkedHashMap<>();
        }

        for (int i = 0; i < resultList.size(); i++) {
            final String fontPath = resultList.get(i).getFontLocalPath();
            final String fontKey = Md5Util.md5(fontPath);

            if (!VideoEditorApplication.localFonts.containsKey(fontKey)) {
                String fontName = resultList.get(i).getFontName();
                try {
                    final String finalFontName = fontName;
                    // On failure the default typeface is stored, keeping the font in the list.
                    resultList.get(i).getTypeface(new FontTypefaceCallBack() {
                        @Override
                        public void onSuccess(String s, Typeface typeface) {
                            MyFontEntity myFontEntity = new MyFontEntity(
                                    typeface, finalFontName);
                            VideoEditorApplication.localFonts.put(fontKey, myFontEntity);
                        }

                        @Override
                        public void onFailure(FailureInfo failureInfo) {
                            MyFontEntity myFontEntity = new MyFontEntity(
                                    Typeface.DEFAULT, finalFontName);
                            VideoEditorApplication.localFonts.put(fontKey, myFontEntity);
                        }
                    });
                    needRefresh = true;
                } catch (Exception e) {
                    MyFontEntity myFontEntity = new MyFontEntity(
                            Typeface.DEFAULT, fontName);
                    VideoEditorApplication.localFonts.put(fontKey, myFontEntity);
                    e.printStackTrace();
                    needRefresh = true;
                }
            }
        }
        return needRefresh;
    }

    /**
     * effectNameList is cleared and rebuilt here on every call. The order
     * built below is "more_font", then "9", then scanned font keys newest first, then fontList
     * without its "9". For example, fontList ["0","9","3"] plus scanned key K gives
     * ["more_font","9",K,"0","3"].
     */
    private void refreshFontList() {
        fontNames = new ArrayList<>();
        if (VideoEditorApplication.localFonts != null) {
            for (String fontKey : VideoEditorApplication.localFonts.keySet()) {
                fontNames.add(fontKey);
            }
            Collections.reverse(fontNames);
        }

        effectNameList.clear();
        effectNameList.add("more_font");
        effectNameList.add("9");
        effectNameList.addAll(fontNames);
        for (int i = 0; i < fontList.size(); i++) {
            if (!fontList.get(i).equals("9")) {
                effectNameList.add(fontList.get(i));
            }
        }

        // The adapter update is posted to the handler so it runs on the main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fontAdapter != null && fontRecyclerView != null) {
                    fontAdapter.updateFonts(effectNameList);
                    fontAdapter.setSelectedPosition(
                            indexOfFontPath(fontPath));
                }
            }
        });
    }

    /**
     * 显示精准时间提示（延迟显示，只显示一次）
     */
    private void showPreciseTimeHint() {
        // Shown at most once per screen, after a delay, only when the setting allows and the
        // screen is still resumed.
        if (popupShown) {
            return;
        }
        popupShown = true;

        if (SettingsUtil.shouldShowPreciseTimeTip(this)) {
            int delayTime = getResources().getInteger(R.integer.popup_delay_time);
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && isResumed) {
                        TipPopup.showTip(ConfigTextActivity.this, bottomButton,
                                R.string.set_precise_time, 0, 5, 3, null);
                    }
                }
            }, delayTime);
        }
    }

    /**
     * Copies a text's position, font, color and style into the next-add fields; size only from
     * plain texts, alignment only when changed from its initial value.
     */
    private void copyTextValue(TextEntity fxTextEntity) {
        if (fxTextEntity == null)
            return;

        offsetX = fxTextEntity.offset_x;
        offsetY = fxTextEntity.offset_y;
        fontPath = fxTextEntity.font_type;
        rotation = fxTextEntity.color;

        if (fxTextEntity.effectMode == 0) {
            textSize = fxTextEntity.size;
        }

        this.subtitlePath = fxTextEntity.subtitleU3dPath;
        this.selectedTextId = fxTextEntity.TextId;

        this.bold = fxTextEntity.isBold;
        this.isSkew = fxTextEntity.isSkew;
        this.isShadow = fxTextEntity.isShadow;
        this.styleIndex = fxTextEntity.textAlpha;
        if ((fxTextEntity.subtitleTextAlign != fxTextEntity.subtitleTextAlignInit)){
            styleVariant = fxTextEntity.subtitleTextAlign;
        } else {
            styleVariant = 0;
        }
        LogUtil.info("xxw"," copyTextValue textAlign: "+ styleVariant);
    }

	/**
	 * Works out the preview size from the clips of the project.
	 *
	 * @return clip type, width and height
	 */
	private int[] calculateGlViewSize() {
		// Falls back to the default width and preview height when there is no database or clip
		// list.
		int[] result;
		if (mediaDatabase == null) {
			result = new int[]{0, currentIndex, glHeight};
		} else {
			ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
			if (clipArray == null) {
				result = new int[]{0, currentIndex, glHeight};
			} else {
				int width = currentIndex;
				int height = glHeight;
				Object[] clipType = mediaDatabase.getClipType();
				int type = (Integer) clipType[0];
				ArrayList clipBeans = (ArrayList) clipType[1];
				int videoMode = mediaDatabase.videoMode;
				// Without a video mode, or with a theme lacking size 3, the mode comes from the
				// clip type.
				if (videoMode == -1 || mediaDatabase.getFxThemeU3DEntity() != null
						&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
						&& !mediaDatabase.getIsThemeSupportSize(3)) {
					switch (type) {
					case 0:
						videoMode = 0;
						break;
					case 1:
						videoMode = 0;
						break;
					case 2:
						videoMode = 2;
						break;
					case 3:
						videoMode = 1;
						break;
					default:
						break;
					}
				}
				if (mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
					mediaDatabase.videoMode = videoMode;
				}
				System.out.println("videoMode:" + mediaDatabase.videoMode);
				clipArray.size();
				switch (videoMode) {
				// Mode 0: screen-wide, height from the widest landscape clip, at least 9:16;
				// 1440×1080 gives 810 and 2560×1080 gives 455 raised to 607.
				case 0: {
					if (type == 2) {
						width = screenWidth;
						height = screenWidth * 9 / 16;
						break;
					}
					FxConfig.enableCache = true;
					width = screenWidth;
					int size = clipBeans.size();
					if (size == 0) {
						break;
					}
					float maxRatio = 0.0F;
					int maxIndex = 0;
					for (int i = 0; i < size; i++) {
						MediaClipBean bean = (MediaClipBean) clipBeans.get(i);
						if (bean.width != 0 && bean.orientationType == 0) {
							float ratio = bean.width * 1.0F / bean.height;
							if (ratio > maxRatio) {
								maxRatio = ratio;
								maxIndex = i;
							}
						}
					}
					MediaClipBean bean = (MediaClipBean) clipBeans.get(maxIndex);
					if (0.0F == 0.0F) {
						float ratio = bean.width * 1.0F / bean.height;
						currentIndex_play = -1;
					} else if (0.0F != maxRatio) {
						float ratio = bean.width * 1.0F / bean.height;
						currentIndex_play = -1;
					}
					if (bean.width != 0) {
						height = bean.height * width / bean.width;
					}
					if ((float) height / width < 0.5625) {
						height = screenWidth * 9 / 16;
					}
					break;
				}
				// Mode 1 is a square the width of the screen.
				case 1:
					height = screenWidth;
					FxConfig.enableCache = false;
					FxConfig.debugOverlay = true;
					width = height;
					break;
				// Mode 2: screen-wide height, width from the widest clip, e.g. 1080×1920 gives
				// 607.
				case 2: {
					FxConfig.enableCache = true;
					height = screenWidth;
					int size = clipBeans.size();
					if (size == 0) {
						break;
					}
					float maxRatio = 0.0F;
					int maxIndex = 0;
					for (int i = 0; i < size; i++) {
						MediaClipBean bean = (MediaClipBean) clipBeans.get(i);
						if (bean.height != 0) {
							float ratio = bean.width * 1.0F / bean.height;
							if (ratio > maxRatio) {
								maxRatio = ratio;
								maxIndex = i;
							}
						}
					}
					MediaClipBean bean = (MediaClipBean) clipBeans.get(maxIndex);
					if (0.0F == 0.0F) {
						float ratio = bean.width * 1.0F / bean.height;
						currentIndex_play = -1;
					} else if (0.0F != maxRatio) {
						float ratio = bean.width * 1.0F / bean.height;
						currentIndex_play = -1;
					}
					width = bean.width == 0 ? width : bean.width * height / bean.height;
					break;
				}
				default:
					break;
				}
				// Capped to the screen.
				if (width > screenWidth) {
					width = screenWidth;
				}
				if (height > screenHeight) {
					height = screenHeight;
				}
				// Themes snap to square, 4:3 or 16:9 by ratio thresholds, e.g. 1080×810 (ratio
				// 1.33) stays 4:3.
				if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
					float ratio = (float) width / height;
					width = screenWidth;
					if (ratio <= 1.1111111111111112) {
						if (mediaDatabase.getIsThemeSupportSize(3)) {
							FxConfig.debugOverlay = true;
							height = width;
						} else {
							height = (int) (width * 3.0 / 4.0);
							FxConfig.debugOverlay = true;
						}
					} else if (ratio <= 1.5555555555555556) {
						height = (int) (width * 3.0 / 4.0);
						FxConfig.debugOverlay = true;
					} else {
						height = (int) (width * 9.0 / 16.0);
						FxConfig.debugOverlay = true;
					}
				} else if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1
						&& mediaDatabase.titleEntity != null && mediaDatabase.titleEntity.foldSize > 0) {
					float ratio = (float) width / height;
					width = screenWidth;
					if (mediaDatabase.titleEntity.foldSize == 1 && width != height) {
						FxConfig.debugOverlay = true;
						height = width;
					} else if (ratio <= 1.1111111111111112) {
						FxConfig.debugOverlay = true;
						height = width;
					} else if (ratio <= 1.5555555555555556) {
						height = (int) (width * 3.0 / 4.0);
						FxConfig.debugOverlay = true;
						if (!new File(mediaDatabase.titleEntity.themeFilePath + "4").isDirectory()) {
							height = width;
						}
					} else {
						height = (int) (width * 9.0 / 16.0);
						FxConfig.debugOverlay = true;
						if (!new File(mediaDatabase.titleEntity.themeFilePath + "16").isDirectory()) {
							height = width;
						}
					}
				} else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
					float ratio = (float) width / height;
					height = screenWidth;
					if (ratio <= 1.1111111111111112) {
						FxConfig.debugOverlay = true;
						width = height;
					} else if (ratio <= 1.5555555555555556) {
						FxConfig.debugOverlay = true;
						width = height;
						height = (int) (height * 3.0 / 4.0);
					} else {
						FxConfig.debugOverlay = true;
						width = height;
						height = (int) (height * 9.0 / 16.0);
					}
				}
				System.out.println("after videoMode:" + mediaDatabase.videoMode);
				result = new int[]{type, width, height};
			}
		}
		return result;
	}

	/**
	 * Unbinds the export service and clears the exporting flag.
	 */
	public void unbindExportService() {
		if (exportServiceConnection != null) {
			unbindService(exportServiceConnection);
		}
		FxRenderer.exporting = false;
	}

	/**
	 * Ignores double clicks; toggles bold, italic or shadow through updateTitle, or sets alignment
	 * 1, 2 or 3 and re-renders.
	 */
	private class StyleButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			VideoEditorApplication.getInstance();
			if (VideoEditorApplication.isDoubleClick()) {
				return;
			}
			switch (v.getId()) {
			case media.video.music.slideshow.effect.R.id.iv_text_shadow:
				if (currentText != null) {
					MobclickAgent.onEvent(activityContext,
							"CLICK_CONFIGTEXT_FONT_SETTING_SHADOW");
					if (currentText.isShadow) {
						currentText.isShadow = false;
					} else {
						currentText.isShadow = true;
					}

					updateTitle(currentText.title);
					if (currentText.isShadow) {
						shadowButton
								.setImageDrawable(getResources()
										.getDrawable(
												R.drawable.subtitle_btn_shadow_press));
					} else {
						shadowButton.setImageDrawable(getResources()
								.getDrawable(R.drawable.subtitle_btn_shadow));
					}
				}
				break;
			case media.video.music.slideshow.effect.R.id.iv_text_bold:
				if (currentText != null) {
					MobclickAgent.onEvent(activityContext,
							"CLICK_CONFIGTEXT_FONT_SETTING_BOLD");
					if (currentText.isBold) {
						currentText.isBold = false;
					} else {
						currentText.isBold = true;
					}

					updateTitle(currentText.title);
					if (currentText.isBold) {
						boldButton
								.setImageDrawable(getResources()
										.getDrawable(
												R.drawable.subtitle_btn_bold_press));
					} else {
						boldButton.setImageDrawable(getResources().getDrawable(
								R.drawable.subtitle_btn_bold));
					}
				}
				break;
			case media.video.music.slideshow.effect.R.id.iv_text_skew:
				if (currentText != null) {
					MobclickAgent.onEvent(activityContext,
							"CLICK_CONFIGTEXT_FONT_SETTING_ITALIC");
					if (currentText.isSkew) {
						currentText.isSkew = false;
					} else {
						currentText.isSkew = true;
					}

					updateTitle(currentText.title);
					if (currentText.isSkew) {
						italicButton
								.setImageDrawable(getResources()
										.getDrawable(
												R.drawable.subtitle_btn_italic_press));
					} else {
						italicButton.setImageDrawable(getResources()
								.getDrawable(R.drawable.subtitle_btn_italic));
					}
				}
				break;
			/**
			 * 排版的方式  目前为左对齐，右对齐，居中排版
			 */
			case media.video.music.slideshow.effect.R.id.iv_text_align_left:
				// Alignment changes render a new bitmap for styled texts before the re-render
				// request.
				if (currentText != null
						&& currentText.subtitleTextAlign != 1) {
					MobclickAgent.onEvent(activityContext,
							"CLICK_CONFIGTEXT_FONT_SETTING_LEFT");
					currentText.subtitleTextAlign = 1;
					/**
					 * 生成结构	更新图片的操作
					 */
					if (currentText.effectMode == 1) {
						BitmapUtils.renderSubtitleBitmap(currentText,
								currentIndex);
						subtitlePaths
								.add(currentText.subtitleTextPath);
					}
					Message message = new Message();
					message.obj = currentText.effectMode;
					message.what = FLAG_UPDATE_TEXTSTYLE;
					handler.sendMessage(message);
					updateAlignIcons(currentText.effectMode == 1, currentText.subtitleTextAlign);
					copyTextValue(currentText);
				}
				break;
			case media.video.music.slideshow.effect.R.id.iv_text_align_center:
				if (currentText != null
						&& currentText.subtitleTextAlign != 2) {
					MobclickAgent.onEvent(activityContext,
							"CLICK_CONFIGTEXT_FONT_SETTING_MIDDLE");
					currentText.subtitleTextAlign = 2;
					if (currentText.effectMode == 1) {
						BitmapUtils.renderSubtitleBitmap(currentText,
								currentIndex);
						subtitlePaths
								.add(currentText.subtitleTextPath);
					}
					Message message = new Message();
					message.obj = currentText.effectMode;
					message.what = FLAG_UPDATE_TEXTSTYLE;
					handler.sendMessage(message);
					updateAlignIcons(currentText.effectMode == 1, currentText.subtitleTextAlign);
					copyTextValue(currentText);
				}
				break;
			case media.video.music.slideshow.effect.R.id.iv_text_align_right:
				if (currentText != null
						&& currentText.subtitleTextAlign != 3) {
					MobclickAgent.onEvent(activityContext,
							"CLICK_CONFIGTEXT_FONT_SETTING_RGHT");
					currentText.subtitleTextAlign = 3;
					if (currentText.effectMode == 1) {
						BitmapUtils.renderSubtitleBitmap(currentText,
								currentIndex);
						subtitlePaths
								.add(currentText.subtitleTextPath);
					}
					Message message = new Message();
					message.obj = currentText.effectMode;
					message.what = FLAG_UPDATE_TEXTSTYLE;
					handler.sendMessage(message);
					updateAlignIcons(currentText.effectMode == 1, currentText.subtitleTextAlign);
					copyTextValue(currentText);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Preview tap while playing enters edit mode; play resumes after 500 ms if the timeline was
	 * fast-scrolling; add checks space and the limit before the dialog.
	 */
	private class PreviewAddClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case media.video.music.slideshow.effect.R.id.fl_preview_container_conf_text:
				if(player != null){
					isEditorOpen = true;
					if(player.isPlaying()){
					   setTextEditMode(true);
					}
				}
				break;
			case media.video.music.slideshow.effect.R.id.btn_preview_conf_text:
				if (player != null) {
					isEditorOpen = false;
					if (!player.isPlaying()) {
						if (timelineView.getFastScrollMovingState()) {
							timelineView.setFastScrollMoving(false);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									setTextEditMode(false);
								}
							}, 500);
						} else {
							setTextEditMode(false);
						}
					}
				}
				break;
			case media.video.music.slideshow.effect.R.id.ib_add_text_conf_text:
				if (player != null) {
					addTextButton.setEnabled(false);
					if(player.isPlaying()){
						addTextButton.setEnabled(true);
					}
					// The database must have room for the text at the current time.
					boolean ret = mediaDatabase.requestMultipleSpace(timelineView.getMsecForTimeline(), timelineView.getDurationMsec());
					if (!ret) {  // has no space to add text!
						TimedToast.show(R.string.timeline_not_space);
						addTextButton.setEnabled(true);
						return;
					}
					
					int textCount = timelineView.getTextCountAtTime((int)(player.getRenderTime() * 1000));
					// At most five texts may overlap one time.
					if(textCount >= 5){
						// has more than 5 texts at the same time
						TimedToast.show(R.string.text_count_limit_info);
						addTextButton.setEnabled(true);
						MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SHOW_TOAST");
						return;
					}
					
					if(textCount + 1 == 2){
						MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SAMETIME_2");
					}else if(textCount + 1 == 3){
						MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SAMETIME_3");
					}else if(textCount + 1 == 4){
						MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SAMETIME_4");
					}else if(textCount + 1 == 5){
						MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SAMETIME_5");
					}
					player.pause();
					showAddTextDialog();
					addTextButton.setEnabled(true);
					playButton.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}

    /**
     * Handles player and edit messages: 0 reset, 3 progress, 8 load, 13 and 25 re-render, 26
     * prepared.
     */
    private class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages are ignored until the player and engine exist.
            if(player != null && editorController != null) {
                switch(msg.what) {
                    case 0:
                        // Ending a style preview returns to the text's start and syncs the
                        // timeline 250 ms later.
                        if(isPreviewing && currentText != null) {
                            isPreviewing = false;
                            pauseAllServices();

                            seekToTime(currentText.startTime);
                            final int msec = (int)(currentText.startTime * 1000);
                            timelineView.seekTo(msec, true);
                            timeText.setText(SystemUtility.getTimeMinSecFormt(msec));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(timelineView.getMsecForTimeline() != msec) {
                                        timelineView.seekTo(msec, false);
                                        updateTextControls(currentText);
                                    }
                                }
                            }, 250);

                        } else {
                            // Playback ending a recording attaches its keyframes and extends the
                            // text to 10 ms before the project end.
                            if(isMoveDragging) {
                                isMoveDragging = false;
                                puzzleView.setVisibility(View.GONE);
                                if(currentText.moveDragList.size() > 0) {
                                    if(currentMoveDrag != null && !currentText.moveDragList.contains(currentMoveDrag)) {
                                        currentText.moveDragList.add(currentMoveDrag);
                                    }
                                } else {
                                    currentText.moveDragList.addAll(moveDragEntities);
                                }
                                currentText.endTime = (editorController.getTimeline().getTotalDuration() - 0.01f);
                                currentText.gVideoEndTime = (int)(currentText.endTime * 1000);
                                puzzleView.finishDrag();
                                PuzzleToken tempToken = puzzleView.getTokenList().getCurrentToken();
                                if(tempToken != null) {
                                    tempToken.setTimeRange(currentText.gVideoStartTime, currentText.gVideoEndTime);
                                }
                                TimedToast.show(R.string.move_drag_video_play_stop);
                                moveDragEntities = null;
                                currentMoveDrag = null;
                            }
                            if (audioClipService != null) {
                                audioClipService.seekTo(0, false);
                            }
                            if (voiceClipService != null) {
                                voiceClipService.seekTo(0, false);
                            }
                            if(fxSoundService != null) {
                                fxSoundService.seekTo(0, false);
                            }
                            // Returns everything to time 0 and focuses the first text.
                            isPreviewing = false;
                            player.resetPlayback();
                            puzzleView.setVisibility(View.VISIBLE);
                            currentText = timelineView.findEntityAtTime(0);
                            if(currentText != null) {
                                puzzleView.getTokenList().selectToken(0, currentText.TextId);
                                updateCellMatrix(true);
                                isEditorOpen = true;
                                puzzleView.setIsDrawShow(true);
                            } else {
                                puzzleView.setIsDrawShowAll(false);
                            }
                            timelineView.dragSelect = false;
                            timelineView.setCurTextEntity(currentText);
                            updateTextControls(currentText);
                        }
                        break;
                    case 3:
                        Bundle bl = msg.getData();
                        float ms = bl.getFloat("cur_time");
                        float t = bl.getFloat("total_time");
                        int msecPro = (int)(ms * 1000);
                        // A time 1 ms short of the total, e.g. 11999 against 12000, is shown as
                        // the total.
                        if(msecPro == (int)(t * 1000) - 1) {
                            msecPro = (int)(t * 1000);
                        }
                        int timelineMsc = timelineView.getMsecForTimeline();
                        if(null != audioClipService) {
                            // Services get the timeline position plus the intro offset.
                            audioClipService.setCurrentTime(timeOffset+timelineMsc);

                            audioClipService.syncWithEngine(editorController, timeOffset+msecPro);
                        }
                        if(null != voiceClipService) {
                            voiceClipService.setCurrentTime(timeOffset+timelineMsc);
                        }
                        if(null != fxSoundService) {
                            fxSoundService.setCurrentTime(timelineMsc+timeOffset);
                        }
                        timeText.setText(SystemUtility.getTimeMinSecFormt(msecPro) + "");

                        LogUtil.info("ConfigTextActivity", "================>" +  ms + "--->" + msecPro);
                        // At time 0, paused services stay paused and the prepared logic runs.
                        if(ms == 0) {
                            if(!player.isPlaying()) {
                                if (voiceClipService != null) {
                                    voiceClipService.pausePlayback();
                                }

                                if (null != audioClipService) {
                                    audioClipService.pausePlayback();
                                }
                                if(fxSoundService != null) {
                                    fxSoundService.pausePlayback();
                                }
                            }
                            timelineView.seekTo(0, false);
                            timeText.setText(SystemUtility.getTimeMinSecFormt(0)+"");
                            if(player.isPlaying()) {
                                playButton.setVisibility(View.GONE);
                            } else {
                                playButton.setVisibility(View.VISIBLE);
                            }

                            onVideoPrepared(ms);
                        } else if(player.isPlaying()) {
                            // A preview stops 100 ms before the text's end and returns to its
                            // start.
                            if(isPreviewing && currentText != null && ms * 1000 >= currentText.gVideoEndTime - 100) {
                                isPreviewing = false;
                                player.pause();
                                pauseAllServices();
                                isEditorOpen = true;
                                currentText.subtitleIsFadeShow = 1;
                                seekToTime(currentText.startTime);
                                timelineView.seekTo((int)(currentText.startTime * 1000), false);
                                System.out.println(currentText.startTime + " ================>SubtitleByStyle");
                                System.out.println(player.getRenderTime() + " ================>SubtitleByStyle");
                                puzzleView.setVisibility(View.VISIBLE);
                                puzzleView.setIsDrawShow(true);
                                timeText.setText(SystemUtility.getTimeMinSecFormt((int)(currentText.startTime * 1000)) + "");
                                updateTextControls(currentText);
                            } else {
                                // During a recording the end is pushed forward as playback nears
                                // it within 250 ms.
                                if(isMoveDragging && currentText != null && (ms + 0.25f) * 1000 > currentText.gVideoEndTime) {
                                    currentText.gVideoEndTime = (int)(ms * 1000);
                                }
                                timelineView.seekTo(msecPro, false);
                                timeText.setText(SystemUtility.getTimeMinSecFormt(msecPro) + "");
                            }
                        }
                        if (!isPreviewing) {
                            // Crossing from video to image stops the video; image to image only
                            // redraws.
                            int state = editorController.getClipIndex(ms);
                            if (pendingIndex != state) {
                                ArrayList<MediaClip2> clipList = editorController.getTimeline().getClipList();
                                if (clipList != null) {
                                    if (pendingIndex >= 0 && clipList.size() - 1 >= pendingIndex
                                            && state >= 0 && clipList.size() - 1 >= state) { // 保证下标在设置的范围内
                                        MediaClip2 clipPre = clipList.get(pendingIndex);
                                        MediaClip2 clipNext = clipList.get(state);
                                        if (clipPre.type == MediaType.Video &&
                                                clipNext.type == MediaType.Image) {
                                            player.stopVideo();
                                            player.refreshFrame();
                                        } else if (clipPre.type == MediaType.Image &&
                                                clipNext.type == MediaType.Image) { //图片的切换
                                            player.refreshFrame();
                                        }
                                    }
                                    //update index
                                    pendingIndex = state;
                                }
                            }
                        }
                        break;
                    case 26:
                    {
                        msg.getData().getBoolean("state");
                        onVideoPrepared(player.getRenderTime());
                        break;
                    }
                    // Loads the database once isLoadPending is set and starts play state 1.
                    case 8:
                        if(isLoadPending){
                            editorController.setMediaDatabase(mediaDatabase);
                            editorController.refresh(true, 0);
                            player.setPlayState(1);
                        }
                        break;
                    // Styled texts (obj 1) refresh every fx and stop a running preview; others
                    // refresh only stickers.
                    case 13:
                        if(!isHandlingState && editorController != null) {
                            isHandlingState = true;
                            if(((Integer)msg.obj).intValue() == 1) {
                                editorController.refreshAllFx(mediaDatabase);
                                if(isPreviewing) {
                                    player.stop();
                                    releaseServices();
                                    puzzleView.setVisibility(View.GONE);
                                    puzzleView.setIsDrawShow(false);
                                }
                            } else {
                                editorController.refreshStickers(mediaDatabase);
                            }
                            isHandlingState = false;
                        }
                        break;
                    // Same refresh without the guard and without stopping a preview.
                    case 25: {
                        if(editorController != null) {
                            isHandlingState = true;
                            if(((Integer)msg.obj).intValue() == 1) {
                                editorController.refreshAllFx(mediaDatabase);
                            } else {
                                editorController.refreshStickers(mediaDatabase);
                            }
                            isHandlingState = false;
                        }
                        break;
                    }
                }
            }
        }
    }

}
