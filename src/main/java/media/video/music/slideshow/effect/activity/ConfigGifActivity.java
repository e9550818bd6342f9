/*
 * Lets the user place GIF and image stickers on the slideshow and edit them while the project
 * previews. Stickers are listed on a GifTimelineView and can be moved, scaled and rotated on a
 * FreePuzzleView overlay, and a VideoPlayer with an EditorEngine renders the result. onCreate
 * reads the MediaDatabase from the intent, takes out appended intro/outro clips and keeps a deep
 * copy of the GIF sticker list. The player and engine are built on the first window focus; after
 * that, handler message 8 prepares the clips and message 34 pushes sticker changes to the engine.
 * Three bound services play music, voice and sound effects in step with the render time.
 * exitActivity puts the removed clips back, reverts the stickers unless saving, and returns the
 * database with result code 7.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.engine.VideoPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.effects.GifParser;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.model.MediaClip2;
import media.video.music.slideshow.effect.emoji.EmojiPanel;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.common.FileUtils;
import media.video.music.slideshow.effect.common.StringCheckUtil;
import media.video.music.slideshow.effect.common.UriUtils;
import media.video.music.slideshow.effect.gif.GifInfo;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.videoinfo.BitmapFilter;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.service.FxSoundService;
import media.video.music.slideshow.effect.service.VoiceClipService;
import media.video.music.slideshow.effect.tool.FreePuzzleView;
import media.video.music.slideshow.effect.tool.GifTimelineView;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.PuzzleToken;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.tool.TipPopup;
import media.video.music.slideshow.effect.tool.TimedToast;
import com.yalantis.ucrop.UCrop;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.SerializationUtil;
import media.video.music.slideshow.effect.util.StatisticsUtil;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Receives timeline callbacks (scrolling, touch-down, seek, thumb trimming) as the
 * GifTimelineView's listener, and overlay callbacks through an anonymous FreePuzzleView listener
 * set up in initViews. Sticker times exist twice: as float seconds (startTime/endTime) and as int
 * milliseconds (gVideoStartTime/gVideoEndTime). Several handlers copy one form into the other
 * before use, so both must be updated together when either changes.
 */
public class ConfigGifActivity extends BaseActivity implements GifTimelineView.TimelineListener {
    /**
     * Screen size is taken from the display metrics in onCreate. The width is also used as the
     * default GL size and as the height of the square preview container.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Static, so it outlives the activity instance. When it is non-empty on onResume, its path is
     * added as an online GIF sticker and the field is reset to "". onDestroy sets it to null,
     * which TextUtils.isEmpty also treats as empty.
     */
    public static String onlineGifPath = "";
    /**
     * GL view size in pixels, read from the intent in onCreate. Both values default to the screen
     * width, so missing extras give a square view. They size the player view, scale the default
     * sticker box and are stored on each sticker as the view size it was edited at.
     */
    private static int glWidth = 0;
    private static int glHeight = 0;
    public static boolean firstOpen = true;
    private VideoPlayer player;
    private EditorEngine editorEngine;
    private Handler mainHandler;
    private EmojiPanel emojiPanel;
    private ConfigGifActivity activity;
    private File cropOutputFile;
    private Uri captureUri;
    private Uri cropOutputUri;
    private FxStickerEntity currentSticker;
    private PuzzleToken currentToken;
    private FreePuzzleView freePuzzleView;
    private boolean restarted;
    private Button durationButton;
    private MediaClip leadingClip;
    private MediaClip trailingClip;
    private boolean centerInitialized;
    private Handler timelineHandler;
    private Toolbar toolbar;
    /**
     * Render time (seconds) at which the current move-path recording begins. onMoveDragModeChanged
     * may advance it to the end of the last path segment that is kept.
     */
    private float dragStartTime;
    /**
     * Sticker end time before a recording stretched it to the project end. onCellUp restores it
     * when the recording ends before it.
     */
    private float dragOriginalEnd;
    /**
     * True while a move path is being recorded during playback. onCellMove then appends segments
     * instead of editing keyframes.
     */
    private boolean isDraggingMove;
    /**
     * Set after a tap on the overlay switches to another sticker. Once set, onCellClick skips its
     * first, size-dependent refreshStickerPosition call.
     */
    private boolean stickerTouched;
    private WindowManager windowManager;
    private MediaDatabase mediaDatabase;
    private FrameLayout stickerPreviewContainer;
    private Button previewButton;
    private TextView lengthText;
    private TextView seekText;
    private GifTimelineView timelineView;
    private ImageButton addStickerButton;
    private ImageButton deleteStickerButton;
    /**
     * Project length in ms, derived from the engine's media state after the player is built. While
     * it is 0, seekToPosition does nothing.
     */
    private int totalDurationMs;
    /**
     * Snapshot of the GIF stickers taken before any edit. exitActivity(false) writes it back to
     * discard the changes.
     */
    private ArrayList<FxStickerEntity> gifStickers;
    private RelativeLayout playerContainer;
    private FrameLayout commonPreviewContainer;
    private final String logTag;
    private AudioClipService audioService;
    private VoiceClipService voiceService;
    private FxSoundService fxSoundService;
    /**
     * Clip index seen by the last progress message, or -1 before any. A change in it triggers the
     * video/image switch handling in PlayerHandler case 3.
     */
    int currentClipIndex;
    /**
     * Guard that stops a nested message 34 from calling refreshStickers again while an update is
     * already running.
     */
    private boolean updatingStickers;
    private String tempDirPath;
    private String userStickerDirPath;
    private String cropOutputPath;
    private MaterialEventListener materialListener;
    /**
     * Project length in seconds from the engine. addStickerMethod and the add button fall back to
     * the database total when it is still 0.
     */
    float totalDuration;
    private int popupDelayMs;
    /**
     * Start position handed over by the editor, in seconds. It is reset to 0 when a leading
     * appended clip is removed, clamped when the clip index is out of range, and nudged by 1 ms in
     * findStickerEntityForRenderTime.
     */
    private float editorRenderTime;
    private int editorClipIndex;
    private boolean firstStickerLookup;
    private boolean windowFocused;
    /**
     * Length in ms of the removed leading appended clip, or 0. It is added to the player's time
     * before that time is passed to the audio services.
     */
    private int leadingClipDuration;
    /**
     * Set by any sticker change. When true, onBackPressed asks whether to save instead of leaving
     * at once.
     */
    private boolean stickerDirty;
    /**
     * Cropped image path received before the player existed. onWindowFocusChanged adds it as a
     * sticker once the player has been built.
     */
    private String pendingStickerPath;
    /**
     * Holds a pending path when no emoji panel existed to receive it; it is cleared when the panel
     * takes the path directly.
     */
    private String deferredStickerPath;
    private boolean popupShown;
    private FxMoveDragEntity currentDragEntity;
    /**
     * Segments recorded during the current move drag. It is null outside a recording and created
     * in onMoveDragModeChanged.
     */
    private List<FxMoveDragEntity> dragEntities;
    /**
     * Whether playback was running at onPause, so onResume can restart it.
     */
    boolean resumeWasPlaying;
    private ServiceConnection audioConnection;
    private ServiceConnection voiceConnection;
    private ServiceConnection fxConnection;
    int lastSeekIndex;
    /**
     * Set after the first focus has built the player. Handler message 8 prepares clips only once
     * this is true.
     */
    private boolean playerReady;
    boolean firstFocus;
    private InputStream cachedStream;
    private int initialStickerWidth;
    private int initialStickerHeight;
    /**
     * Start and end, in seconds, of the sticker about to be added. They are computed in
     * addStickerMethod or the add button and read by addSticker.
     */
    private float stickerStartTime;
    private float stickerEndTime;
    private boolean imageAdded;
    /**
     * On-screen position of the GL view, captured after the player view is laid out and passed to
     * addGifSticker. It stays -1 until then.
     */
    float glViewX;
    float glViewY;
    private String pendingImagePath;
    private boolean seekUpdateAllowed;
    private Dialog activeDialog;

    /**
     * Only sets field defaults and builds the three ServiceConnections. The work directory paths
     * are fixed here, once per instance.
     */
    public ConfigGifActivity() {
        logTag = "ConfigGifActivity";
        audioService = null;
        voiceService = null;
        fxSoundService = null;
        currentClipIndex = -1;
        updatingStickers = false;
        // Temporary and user-sticker folders under the work directory. Crop outputs are written to
        // the user-sticker folder.
        tempDirPath = StoragePaths.getWorkDir() + File.separator + "Temp" + File.separator;
        userStickerDirPath = StoragePaths.getWorkDir() + File.separator + "UserSticker" + File.separator;
        cropOutputPath = "";
        materialListener = new MaterialEventListener();
        totalDuration = 0.0F;
        popupDelayMs = 0;
        editorRenderTime = 0.0F;
        editorClipIndex = 0;
        firstStickerLookup = true;
        windowFocused = false;
        leadingClipDuration = 0;
        stickerDirty = false;
        pendingStickerPath = null;
        deferredStickerPath = null;
        popupShown = false;
        currentDragEntity = null;
        dragEntities = null;
        resumeWasPlaying = false;
        // On connect, loads the project music and sound list into the audio service, starts it and
        // attaches the player so the service can follow playback. The connection is bound through
        // bindAudioService.
        audioConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                ConfigGifActivity.this.audioService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ConfigGifActivity.this.audioService = ((AudioClipService.LocalBinder) binder).getService();
                if (ConfigGifActivity.this.audioService != null) {
                    ConfigGifActivity.this.audioService.initMusic(ConfigGifActivity.this.mediaDatabase.f_music,
                            ConfigGifActivity.this.mediaDatabase.f_music);
                    ConfigGifActivity.this.audioService.setSoundList(ConfigGifActivity.this.mediaDatabase.getSoundList());
                    ConfigGifActivity.this.audioService.startPlay();
                    ConfigGifActivity.this.audioService.setPlayer(ConfigGifActivity.this.player);
                }
            }
        };
        // The voice service is loaded with the voice list and then positioned before it starts
        // playing.
        voiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                ConfigGifActivity.this.voiceService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ConfigGifActivity.this.voiceService = ((VoiceClipService.LocalBinder) binder).getService();
                if (ConfigGifActivity.this.voiceService != null) {
                    ConfigGifActivity.this.voiceService.initMusic(ConfigGifActivity.this.mediaDatabase.f_music,
                            ConfigGifActivity.this.mediaDatabase.f_music);
                    ConfigGifActivity.this.voiceService.setVoiceList(ConfigGifActivity.this.mediaDatabase.getVoiceList());
                    // Seeks to the player's render time in ms plus leadingClipDuration, because
                    // the leading appended clip was taken out of the clip array. Example: render
                    // time 3.2 s with a 2000 ms intro gives 5200. The second argument passes
                    // whether the player is running.
                    ConfigGifActivity.this.voiceService.seekTo(
                            (int) (ConfigGifActivity.this.player.getRenderTime() * 1000.0F)
                                    + ConfigGifActivity.this.leadingClipDuration,
                            ConfigGifActivity.this.player.isPlaying());
                    ConfigGifActivity.this.voiceService.startPlay();
                    ConfigGifActivity.this.voiceService.setPlayer(ConfigGifActivity.this.player);
                }
            }
        };
        // The sound-effect connection loads the effect list and syncs to the render time before
        // starting playback.
        fxConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                ConfigGifActivity.this.fxSoundService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ConfigGifActivity.this.fxSoundService = ((FxSoundService.LocalBinder) binder).getService();
                if (ConfigGifActivity.this.fxSoundService != null) {
                    ConfigGifActivity.this.fxSoundService.setFxSoundList(
                            ConfigGifActivity.this.mediaDatabase.getFxSoundEntityList());
                    // Only this connection checks the player before reading its render time;
                    // without a player the service starts from its own position.
                    if (ConfigGifActivity.this.player != null) {
                        ConfigGifActivity.this.fxSoundService.syncTime(
                                (int) (ConfigGifActivity.this.player.getRenderTime() * 1000.0F));
                    }
                    ConfigGifActivity.this.fxSoundService.startPlay();
                    ConfigGifActivity.this.fxSoundService.setPlayer(ConfigGifActivity.this.player);
                }
            }
        };
        lastSeekIndex = -1;
        playerReady = false;
        firstFocus = true;
        cachedStream = null;
        initialStickerWidth = 0;
        initialStickerHeight = 0;
        stickerStartTime = 0.0F;
        stickerEndTime = 0.0F;
        imageAdded = false;
        glViewX = -1.0F;
        glViewY = -1.0F;
        pendingImagePath = null;
        seekUpdateAllowed = true;
        activeDialog = null;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps a reference to this instance for callbacks that need the activity as a Context.
        activity = this;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        setContentView(media.video.music.slideshow.effect.R.layout.activity_conf_gif);
        // Window manager obtained through the WINDOW_SERVICE name.
        windowManager = (WindowManager) getSystemService("window");
        Intent intent = getIntent();
        // The project arrives as a serialized MediaDatabase. Every later step uses this instance
        // and returns it in exitActivity.
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        glWidth = intent.getIntExtra("glWidthEditor", screenWidth);
        glHeight = intent.getIntExtra("glHeightEditor", screenWidth);
        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0.0F);
        editorClipIndex = intent.getIntExtra("editorClipIndex", 0);
        ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
        // Appended intro/outro clips are taken out while editing and restored on exit
        trailingClip = clipArray.get(clipArray.size() - 1);
        // The last clip is kept aside only when it is flagged as appended; otherwise trailingClip
        // is cleared so exitActivity adds nothing back.
        if (trailingClip.isAppendClip) {
            clipArray.remove(clipArray.size() - 1);
        } else {
            trailingClip = null;
        }
        // Runs after the trailing clip was removed, so index 0 is the first clip still in the
        // array.
        leadingClip = clipArray.get(0);
        if (leadingClip.isAppendClip) {
            clipArray.remove(0);
            // With the intro removed, the editor's render time is dropped and the screen starts at
            // 0. The intro length is kept for the audio-service offsets.
            editorRenderTime = 0.0F;
            leadingClipDuration = leadingClip.duration;
        } else {
            leadingClip = null;
        }
        // Clamps an index past the end to the last clip. The start then becomes 100 ms before the
        // project end, in seconds; for example a 12000 ms total gives 11.9 s.
        if (editorClipIndex >= clipArray.size()) {
            editorClipIndex = clipArray.size() - 1;
            editorRenderTime = (mediaDatabase.getTotalDuration() - 100) / 1000.0F;
        }
        LogUtil.debug("Sticker", "onCreate editorRenderTime:" + editorRenderTime + " | editorClipIndex:" + editorClipIndex);
        // Keep a copy of the original stickers so that a discarded edit can be restored
        // gifStickers is assigned before any edit. It stays an empty list when the database
        // has no GIF sticker list, and exitActivity(false) writes it back.
        ConfigGifActivity.this.gifStickers = new ArrayList<>();
        // A null database or null sticker list leaves the snapshot empty.
        if (ConfigGifActivity.this.mediaDatabase != null
                && ConfigGifActivity.this.mediaDatabase.getGifStickerList() != null) {
            ConfigGifActivity.this.gifStickers.addAll(
                    SerializationUtil.deepCopyList(ConfigGifActivity.this.mediaDatabase.getGifStickerList()));
        }
        // Views come first, because initViews creates mainHandler and the timeline listener that
        // the player setup in onWindowFocusChanged relies on.
        initViews();
        initTimelineHandler();
        // Stored here, but showPreciseTimeTip reads the same resource again on its own.
        popupDelayMs = getResources().getInteger(media.video.music.slideshow.effect.R.integer.popup_delay_time);
    }

    /**
     * Runs on the main thread. The handler is given to the timeline in changeGlViewSizeDynamic;
     * message 10 redraws the timeline, and showPreciseTimeTip posts its delayed tip here.
     */
    private void initTimelineHandler() {
        timelineHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 10:
                        ConfigGifActivity.this.timelineView.invalidate();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Finds the views and wires the click, timeline and overlay listeners, and creates
     * mainHandler. The player itself is created later, on first focus, so callbacks that use it
     * are guarded or only fire after playback exists.
     */
    private void initViews() {
        stickerPreviewContainer = (FrameLayout) findViewById(
                media.video.music.slideshow.effect.R.id.fl_preview_container_conf_sticker);
        // MATCH_PARENT width and a height equal to the screen width make the preview area square.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, screenWidth);
        stickerPreviewContainer.setLayoutParams(params);
        previewButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.btn_preview_conf_sticker);
        lengthText = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tv_length_conf_sticker);
        seekText = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tv_seek_conf_sticker);
        timelineView = (GifTimelineView) findViewById(
                media.video.music.slideshow.effect.R.id.timeline_view_conf_sticker);
        addStickerButton = (ImageButton) findViewById(
                media.video.music.slideshow.effect.R.id.ib_add_sticker_conf_sticker);
        deleteStickerButton = (ImageButton) findViewById(
                media.video.music.slideshow.effect.R.id.ib_del_sticker_conf_sticker);
        playerContainer = (RelativeLayout) findViewById(
                media.video.music.slideshow.effect.R.id.rl_fx_openglview_conf_sticker);
        commonPreviewContainer = (FrameLayout) findViewById(
                media.video.music.slideshow.effect.R.id.fl_preview_container_common);
        ViewClickListener clickListener = new ViewClickListener();
        toolbar = (Toolbar) findViewById(media.video.music.slideshow.effect.R.id.toolbar);
        toolbar.setTitle(getResources().getText(media.video.music.slideshow.effect.R.string.editor_gif));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(media.video.music.slideshow.effect.R.drawable.ic_cross_white);
        stickerPreviewContainer.setOnClickListener(clickListener);
        previewButton.setOnClickListener(clickListener);
        deleteStickerButton.setOnClickListener(clickListener);
        addStickerButton.setOnClickListener(clickListener);
        // Both buttons start disabled. updateStickerControls enables the add button, and the post
        // in changeGlViewSizeDynamic enables the delete button once the engine is ready.
        addStickerButton.setEnabled(false);
        deleteStickerButton.setEnabled(false);
        // PlayerHandler receives the player's and engine's messages and the internal message 34.
        // It must exist before changeGlViewSizeDynamic passes it to the VideoPlayer.
        mainHandler = new PlayerHandler();
        timelineView.setOnTimelineListener(this);
        seekText.setText("" + SystemUtility.getTimeMinSecFormt(0));
        freePuzzleView = (FreePuzzleView) findViewById(media.video.music.slideshow.effect.R.id.freepuzzleview_sticker);
        // Overlay gesture callbacks. They write position, size, rotation and move paths into
        // currentSticker and send message 34 so the engine re-renders.
        freePuzzleView.setOnCellDataListener(new FreePuzzleView.OnCellDataListener() {
            @Override
            public void onCellMove(int mode, Matrix matrix, float translateX, float translateY, float scaleX,
                    float scaleY, float rotateDegrees, float[] points, float posX, float posY, float rotationChange,
                    double cosDegree, float extra, boolean flag) {
                LogUtil.info("Sticker",
                        "freePuzzleView_sticker.OnCellDateListener mode:" + mode + " translate_dx:" + translateX
                        + " translate_dy:" + translateY + " scale_sx:" + scaleX + " scale_sy:" + scaleY
                        + " rotate_degrees:" + rotateDegrees + " centerX:" + posX + " centerY:" + posY
                        + " rotationChange:" + rotationChange + " cosDegree:" + cosDegree);
                // With no selection, looks up a sticker at 10 ms past the render time, so a time
                // exactly on a sticker's start still falls inside it. Nothing happens if no
                // sticker is found.
                if (ConfigGifActivity.this.currentSticker == null) {
                    ConfigGifActivity.this.currentSticker = ConfigGifActivity.this.findStickerEntityForRenderTime(
                            ConfigGifActivity.this.player.getRenderTime() + 0.01F);
                    if (ConfigGifActivity.this.currentSticker == null) {
                        return;
                    }
                }
                if (ConfigGifActivity.this.player != null) {
                    // Mode 1 updates the position (and the move path); mode 3 updates size and
                    // rotation. Other modes are ignored.
                    switch (mode) {
                        case 1:
                            {
                                if (ConfigGifActivity.this.isDraggingMove) {
                                    // Recording a move path: append a segment ending at the current render time
                                    int size = ConfigGifActivity.this.dragEntities.size();
                                    // The first segment spans from dragStartTime to now. Each
                                    // later one starts where the previous ended. Example:
                                    // recording starts at 2.0 s, then callbacks at 2.1 s and 2.3 s
                                    // give segments [2.0,2.1] and [2.1,2.3].
                                    if (size == 0) {
                                        ConfigGifActivity.this.currentDragEntity = new FxMoveDragEntity(
                                                ConfigGifActivity.this.dragStartTime,
                                                ConfigGifActivity.this.player.getRenderTime(), posX, posY);
                                        ConfigGifActivity.this.dragEntities.add(ConfigGifActivity.this.currentDragEntity);
                                    } else {
                                        float renderTime = ConfigGifActivity.this.player.getRenderTime();
                                        if (renderTime > 0.0F) {
                                            ConfigGifActivity.this.currentDragEntity = new FxMoveDragEntity(
                                                    ConfigGifActivity.this.dragEntities.get(--size).endTime,
                                                    renderTime, posX, posY);
                                            ConfigGifActivity.this.dragEntities.add(ConfigGifActivity.this.currentDragEntity);
                                            // Segments are copied into the sticker only if it
                                            // already had a path. Otherwise onCellUp or the
                                            // end-of-playback handler adds the whole recorded list
                                            // at once.
                                            if (ConfigGifActivity.this.currentSticker.moveDragList.size() > 0) {
                                                ConfigGifActivity.this.currentSticker.moveDragList.add(
                                                        ConfigGifActivity.this.currentDragEntity);
                                            }
                                        }
                                    }
                                } else {
                                    // Outside a recording, an existing path is edited instead: a
                                    // time at or before the first start moves the first keyframe,
                                    // a time at or after the last end moves the last, and
                                    // otherwise the segment containing the time is moved.
                                    int size = ConfigGifActivity.this.currentSticker.moveDragList.size();
                                    if (size > 0) {
                                        float renderTime = ConfigGifActivity.this.player.getRenderTime();
                                        FxMoveDragEntity entity = ConfigGifActivity.this.currentSticker.moveDragList.get(0);
                                        if (renderTime <= entity.startTime) {
                                            entity.posX = posX;
                                            entity.posY = posY;
                                        } else {
                                            List<FxMoveDragEntity> moveDragList = ConfigGifActivity.this.currentSticker.moveDragList;
                                            size--;
                                            FxMoveDragEntity lastEntity = moveDragList.get(size);
                                            if (!(renderTime >= lastEntity.endTime)) {
                                                for (FxMoveDragEntity dragEntity : ConfigGifActivity.this.currentSticker.moveDragList) {
                                                    if (renderTime >= dragEntity.startTime && renderTime < dragEntity.endTime) {
                                                        dragEntity.posX = posX;
                                                        dragEntity.posY = posY;
                                                        continue;
                                                    }
                                                    // The segments are in time order, so the loop stops
                                                    // at the first segment that starts after the render
                                                    // time.
                                                    if (dragEntity.startTime > renderTime) {
                                                        break;
                                                    }
                                                }
                                            } else {
                                                lastEntity.posX = posX;
                                                lastEntity.posY = posY;
                                            }
                                        }
                                    }
                                }
                                // The static position and matrix are updated as well, so a sticker
                                // without a path follows the finger too.
                                ConfigGifActivity.this.currentSticker.stickerPosX = posX;
                                ConfigGifActivity.this.currentSticker.stickerPosY = posY;
                                matrix.getValues(ConfigGifActivity.this.currentSticker.matrix_value);
                                Message message = new Message();
                                message.what = 34;
                                ConfigGifActivity.this.mainHandler.sendMessage(message);
                                break;
                            }
                        case 3:
                            {
                                // Size is the baseline size times the gesture scale. Example:
                                // baseline 100×80 with scale 1.5 gives 150×120. onCellUp makes the
                                // result the new baseline.
                                ConfigGifActivity.this.currentSticker.stickerWidth =
                                        ConfigGifActivity.this.currentSticker.stickerInitWidth * scaleX;
                                ConfigGifActivity.this.currentSticker.stickerHeight =
                                        ConfigGifActivity.this.currentSticker.stickerInitHeight * scaleY;
                                if (ConfigGifActivity.this.freePuzzleView.getTokenList() != null) {
                                    PuzzleToken token = ConfigGifActivity.this.freePuzzleView.getTokenList().getCurrentToken();
                                    if (token != null) {
                                        ConfigGifActivity.this.currentSticker.rotate_init = token.rotation;
                                    }
                                }
                                if (mode == 3) {
                                    LogUtil.info("Sticker", "rotationChange-1:" + rotationChange);
                                    float rotation;
                                    // Converts the overlay's rotation change into the stored
                                    // angle: a change of -30 is stored as 30 and a change of 30 as
                                    // 330, so the stored value runs the opposite way within
                                    // 0..360.
                                    if (rotationChange < 0.0F) {
                                        rotation = -rotationChange;
                                    } else {
                                        rotation = 360.0F - rotationChange;
                                    }
                                    LogUtil.info("Sticker", "rotationChange-2:" + rotation);
                                    ConfigGifActivity.this.currentSticker.stickerRotation = rotation;
                                }
                                LogUtil.info("Sticker",
                                        "freePuzzleView_sticker.OnCellDateListener oldRotation:"
                                        + ConfigGifActivity.this.currentSticker.stickerInitRotation + " curRot:"
                                        + ConfigGifActivity.this.currentSticker.stickerRotation + " changeRot:"
                                        + rotateDegrees);
                                matrix.getValues(ConfigGifActivity.this.currentSticker.matrix_value);
                                // Scale and rotation are written to the database on every move
                                // event. Position changes are written only in onCellUp.
                                ConfigGifActivity.this.mediaDatabase.updateGifStickerEntity(ConfigGifActivity.this.currentSticker);
                                Message message = new Message();
                                message.what = 34;
                                ConfigGifActivity.this.mainHandler.sendMessage(message);
                                break;
                            }
                        default:
                            break;
                    }
                }
            }

            // Finishes a gesture. It either closes a move-path recording or commits the final
            // position, then resets the size and rotation baselines.
            @Override
            public void onCellUp(int mode, Matrix matrix, float translateX, float translateY, float scale,
                    float posX, float posY, boolean skipRefresh, boolean flag) {
                ConfigGifActivity.this.stickerDirty = true;
                if (ConfigGifActivity.this.currentSticker == null) {
                    ConfigGifActivity.this.currentSticker = ConfigGifActivity.this.findStickerEntityForRenderTime(
                            ConfigGifActivity.this.player.getRenderTime() + 0.01F);
                    if (ConfigGifActivity.this.currentSticker == null) {
                        return;
                    }
                }
                // Mode 3 (scale/rotate) skips the position logic and only updates the baselines at
                // the end.
                if (mode != 3) {
                    if (ConfigGifActivity.this.isDraggingMove) {
                        // Finish recording the move path and extend the sticker to its end
                        ConfigGifActivity.this.isDraggingMove = false;
                        ConfigGifActivity.this.timelineView.setIsDragSelect(false);
                        // Recording relies on playback, so playback is paused when the finger
                        // lifts.
                        if (ConfigGifActivity.this.player.isPlaying()) {
                            ConfigGifActivity.this.player.pause();
                        }
                        if (ConfigGifActivity.this.dragEntities != null && ConfigGifActivity.this.dragEntities.size() > 0) {
                            float renderTime = ConfigGifActivity.this.player.getRenderTime();
                            if (renderTime > 0.0F) {
                                // The closing segment runs from the last recorded end to now.
                                ConfigGifActivity.this.currentDragEntity = new FxMoveDragEntity(0.0F, renderTime, posX, posY);
                                ConfigGifActivity.this.currentDragEntity.startTime = ConfigGifActivity.this.dragEntities.get(
                                        ConfigGifActivity.this.dragEntities.size() - 1).endTime;
                                // The closing segment lasts at least 0.5 s after the sticker
                                // start. Example: sticker start 3.0 s and release at 3.2 s push
                                // the segment end to 3.5 s.
                                if (ConfigGifActivity.this.currentDragEntity.endTime
                                        - ConfigGifActivity.this.currentSticker.startTime < 0.5F) {
                                    ConfigGifActivity.this.currentDragEntity.endTime =
                                            ConfigGifActivity.this.currentSticker.startTime + 0.5F;
                                }
                                ConfigGifActivity.this.dragEntities.add(ConfigGifActivity.this.currentDragEntity);
                            } else {
                                ConfigGifActivity.this.currentDragEntity = ConfigGifActivity.this.dragEntities.get(
                                        ConfigGifActivity.this.dragEntities.size() - 1);
                            }
                            // The sticker ends at whichever is later: the recorded path or its end
                            // before recording. Example: original end 6.0 s and path end 4.5 s
                            // keep 6.0 s.
                            if (ConfigGifActivity.this.currentDragEntity.endTime >= ConfigGifActivity.this.dragOriginalEnd) {
                                ConfigGifActivity.this.currentSticker.endTime = ConfigGifActivity.this.currentDragEntity.endTime;
                            } else {
                                ConfigGifActivity.this.currentSticker.endTime = ConfigGifActivity.this.dragOriginalEnd;
                            }
                            ConfigGifActivity.this.currentSticker.gVideoEndTime =
                                    (int) (ConfigGifActivity.this.currentSticker.endTime * 1000.0F);
                            if (ConfigGifActivity.this.currentSticker.moveDragList.size() > 0) {
                                ConfigGifActivity.this.currentSticker.moveDragList.add(ConfigGifActivity.this.currentDragEntity);
                            } else {
                                ConfigGifActivity.this.currentSticker.moveDragList.addAll(ConfigGifActivity.this.dragEntities);
                            }
                        } else {
                            // No segments were recorded, so the end that onMoveDragModeChanged
                            // stretched to the project end is put back.
                            ConfigGifActivity.this.currentSticker.endTime = ConfigGifActivity.this.dragOriginalEnd;
                            ConfigGifActivity.this.currentSticker.gVideoEndTime =
                                    (int) (ConfigGifActivity.this.currentSticker.endTime * 1000.0F);
                        }
                        ConfigGifActivity.this.freePuzzleView.refreshView();
                        ConfigGifActivity.this.dragEntities = null;
                        ConfigGifActivity.this.currentDragEntity = null;
                        // After 100 ms, seeks to 1 ms before the new end so the sticker is still
                        // visible. The timeline, time label and token time range then follow it.
                        ConfigGifActivity.this.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                float time = ConfigGifActivity.this.currentSticker.endTime - 0.001F;
                                ConfigGifActivity.this.seekToTime(time);
                                ConfigGifActivity.this.timelineView.scrollToTime((int) (time * 1000.0F), false);
                                ConfigGifActivity.this.seekText.setText(SystemUtility.getTimeMinSecFormt((int) (time * 1000.0F)));
                                PuzzleToken token = ConfigGifActivity.this.freePuzzleView.getTokenList().getCurrentToken();
                                if (token != null) {
                                    token.setTimeRange(ConfigGifActivity.this.currentSticker.gVideoStartTime,
                                            ConfigGifActivity.this.currentSticker.gVideoEndTime);
                                }
                                ConfigGifActivity.this.refreshStickerPosition(false);
                            }
                        }, 100L);
                    } else {
                        // Same keyframe edit as in onCellMove, applied to the final finger
                        // position.
                        int size = ConfigGifActivity.this.currentSticker.moveDragList.size();
                        if (size > 0) {
                            float renderTime = ConfigGifActivity.this.player.getRenderTime();
                            FxMoveDragEntity entity = ConfigGifActivity.this.currentSticker.moveDragList.get(0);
                            if (renderTime <= entity.startTime) {
                                entity.posX = posX;
                                entity.posY = posY;
                            } else {
                                List<FxMoveDragEntity> moveDragList = ConfigGifActivity.this.currentSticker.moveDragList;
                                size--;
                                FxMoveDragEntity lastEntity = moveDragList.get(size);
                                if (!(renderTime >= lastEntity.endTime)) {
                                    for (FxMoveDragEntity dragEntity : ConfigGifActivity.this.currentSticker.moveDragList) {
                                        if (renderTime >= dragEntity.startTime && renderTime < dragEntity.endTime) {
                                            dragEntity.posX = posX;
                                            dragEntity.posY = posY;
                                            continue;
                                        }
                                        if (dragEntity.startTime > renderTime) {
                                            break;
                                        }
                                    }
                                } else {
                                    lastEntity.posX = posX;
                                    lastEntity.posY = posY;
                                }
                            }
                        }
                    }
                    ConfigGifActivity.this.currentSticker.stickerPosX = posX;
                    ConfigGifActivity.this.currentSticker.stickerPosY = posY;
                    matrix.getValues(ConfigGifActivity.this.currentSticker.matrix_value);
                    ConfigGifActivity.this.mediaDatabase.updateGifStickerEntity(ConfigGifActivity.this.currentSticker);
                    // Callers may ask for no re-render; the position is still stored in the
                    // database.
                    if (!skipRefresh) {
                        Message message = new Message();
                        message.what = 34;
                        ConfigGifActivity.this.mainHandler.sendMessage(message);
                    }
                }
                // The new size and rotation become the baseline that the next scale gesture
                // multiplies. Example: width 150 after a 1.5× pinch, then a 2× pinch gives 300.
                ConfigGifActivity.this.currentSticker.stickerInitWidth = ConfigGifActivity.this.currentSticker.stickerWidth;
                ConfigGifActivity.this.currentSticker.stickerInitHeight = ConfigGifActivity.this.currentSticker.stickerHeight;
                ConfigGifActivity.this.currentSticker.stickerInitRotation = ConfigGifActivity.this.currentSticker.stickerRotation;
            }

            @Override
            public void onMoveDragModeChanged(boolean start) {
                // Needs a selected sticker, a player and an engine. A stop request (start ==
                // false) does nothing here; recording is closed in onCellUp or when playback ends.
                if (start && (ConfigGifActivity.this.currentSticker != null && ConfigGifActivity.this.player != null
                        && ConfigGifActivity.this.editorEngine != null)) {
                    // Start recording a move path from the current render time
                    ConfigGifActivity.this.dragEntities = new ArrayList<>();
                    ConfigGifActivity.this.dragStartTime = ConfigGifActivity.this.player.getRenderTime();
                    ConfigGifActivity.this.dragOriginalEnd = ConfigGifActivity.this.currentSticker.endTime;
                    // Keeps the path segments that start at or before the recording start and
                    // drops the rest. The loop stops at the first later segment whose end lies
                    // past that start.
                    if (ConfigGifActivity.this.currentSticker.moveDragList.size() > 0) {
                        List<FxMoveDragEntity> keptList = new ArrayList<>();
                        for (FxMoveDragEntity entity : ConfigGifActivity.this.currentSticker.moveDragList) {
                            if (entity.startTime <= ConfigGifActivity.this.dragStartTime) {
                                keptList.add(entity);
                                continue;
                            }
                            if (entity.endTime > ConfigGifActivity.this.dragStartTime) {
                                break;
                            }
                        }
                        if (keptList.size() > 0) {
                            // Recording continues from the end of the last kept segment. Example:
                            // segments [1,2], [2,3], [3,4] and a start at 2.5 s keep the first two
                            // and move dragStartTime to 3.0 s.
                            ConfigGifActivity.this.dragStartTime = keptList.get(keptList.size() - 1).endTime;
                        } else if (ConfigGifActivity.this.freePuzzleView.getTokenList() != null
                                && ConfigGifActivity.this.freePuzzleView.getTokenList().getCurrentToken() != null) {
                            PointF center = ConfigGifActivity.this.freePuzzleView.getTokenList().getCurrentToken().getCenterPoint();
                            ConfigGifActivity.this.currentSticker.stickerPosX = center.x;
                            ConfigGifActivity.this.currentSticker.stickerPosY = center.y;
                        }
                        ConfigGifActivity.this.currentSticker.moveDragList = keptList;
                    }
                    // Stretches the sticker to 10 ms before the project end so it stays visible
                    // while playback records. The end before this is in dragOriginalEnd.
                    ConfigGifActivity.this.currentSticker.endTime =
                            ConfigGifActivity.this.editorEngine.getMediaState().getTotalDuration() - 0.01F;
                    Message message = new Message();
                    message.what = 34;
                    ConfigGifActivity.this.mainHandler.sendMessage(message);
                    if (!ConfigGifActivity.this.player.isPlaying()) {
                        ConfigGifActivity.this.player.play();
                    }
                    ConfigGifActivity.this.isDraggingMove = true;
                }
            }

            @Override
            public void onTouchStart() {}

            @Override
            public void onTouchEnd() {}

            // Switches the selection to the type-4 token under the tap, if it belongs to another
            // sticker, and brings that sticker forward in the draw order.
            @Override
            public void onCellClick(float x, float y) {
                if (ConfigGifActivity.this.currentSticker != null && ConfigGifActivity.this.player != null
                        && ConfigGifActivity.this.freePuzzleView.getTokenList() != null) {
                    float renderTime = ConfigGifActivity.this.player.getRenderTime();
                    // The search uses the current sticker id, the render time in ms and the tap
                    // point.
                    PuzzleToken token = ConfigGifActivity.this.freePuzzleView.getTokenList()
                            .findTokenAtPoint(4, ConfigGifActivity.this.currentSticker.id, (int) (renderTime * 1000.0F), x, y);
                    if (token != null && ConfigGifActivity.this.currentSticker.id != token.id) {
                        // The entity is looked up through the timeline by the token's id.
                        ConfigGifActivity.this.currentSticker = ConfigGifActivity.this.timelineView.findStickerAtSeconds(token.id);
                        if (ConfigGifActivity.this.currentSticker != null) {
                            ConfigGifActivity.this.timelineView.setCurStickerEntity(ConfigGifActivity.this.currentSticker);
                            ConfigGifActivity.this.freePuzzleView.getTokenList().selectToken(4,
                                    ConfigGifActivity.this.currentSticker.id);
                            // Before the first such switch, a sticker saved at a different GL size
                            // is first repositioned with a rescale.
                            if (!ConfigGifActivity.this.stickerTouched
                                    && (ConfigGifActivity.this.currentSticker.stickerModifyViewWidth != ConfigGifActivity.glWidth
                                    || ConfigGifActivity.this.currentSticker.stickerModifyViewHeight != ConfigGifActivity.glHeight)) {
                                ConfigGifActivity.this.refreshStickerPosition(false);
                            }
                            ConfigGifActivity.this.refreshStickerPosition(false);
                            ConfigGifActivity.this.stickerTouched = true;
                            ConfigGifActivity.this.freePuzzleView.setIsDrawShow(true);
                            // Moves the chosen sticker in the database's sticker order.
                            ConfigGifActivity.this.mediaDatabase.updateGifStickerSort(ConfigGifActivity.this.currentSticker);
                        }
                    }
                }
            }

            @Override
            public void onDragPointSelected(boolean selected) {
                // Mirrors the overlay's drag-point selection on the timeline and logs an analytics
                // event when a point is selected.
                ConfigGifActivity.this.timelineView.setIsDragSelect(selected);
                if (selected) {
                    MobclickAgent.onEvent(ConfigGifActivity.this.activity, "CLICK_TOUCH_EVENT_STICKER_DRAG_POINT");
                }
            }
        });
        durationButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.bt_duration_selection);
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exact start/end input; showPreciseTimeDialog ignores the request
                // during playback or with no selection.
                ConfigGifActivity.this.showPreciseTimeDialog();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(media.video.music.slideshow.effect.R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        // Up/close goes through onBackPressed, so unsaved changes still prompt. The tick saves and
        // leaves.
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == media.video.music.slideshow.effect.R.id.action_next_tick) {
            exitActivity(true);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Remembers whether playback was running, then pauses the player, its rendering and all three
     * services. A paused player is left as it is.
     */
    @Override
    protected void onPause() {
        super.onPause();
        windowFocused = false;
        MobclickAgent.onPause(this);
        if (player != null && player.isPlaying()) {
            resumeWasPlaying = true;
            player.pause();
            player.suspendRender();
            pauseAllServices();
        } else {
            resumeWasPlaying = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    /**
     * Rendering is re-enabled first. Playback restarts after 800 ms if it ran at pause time, and a
     * GIF chosen online while away is added at the current render time.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (player != null) {
            player.setRenderEnabled(true);
        }
        if (resumeWasPlaying) {
            resumeWasPlaying = false;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfigGifActivity.this.player.play();
                    ConfigGifActivity.this.resumeAudioPlayback();
                    ConfigGifActivity.this.previewButton.setVisibility(8);
                }
            }, 800L);
        }
        // addStickerMethod does nothing until the player exists, so a path seen before the first
        // focus is cleared without being added.
        if (!TextUtils.isEmpty(onlineGifPath)) {
            addStickerMethod(0, "UserAddOnlineGif", onlineGifPath, 0);
            onlineGifPath = "";
        }
    }

    /**
     * Starts each service that is already bound; otherwise binds it, and its connection callback
     * starts playback once connected.
     */
    private synchronized void resumeAudioPlayback() {
        if (audioService != null) {
            audioService.startPlay();
        } else {
            bindAudioService();
        }
        if (voiceService != null) {
            voiceService.startPlay();
        } else {
            bindVoiceService();
        }
        if (fxSoundService != null) {
            fxSoundService.startPlay();
        } else {
            bindFxSoundService();
        }
    }

    /**
     * Called when a clip is ready or playback returns to 0. For a non-image clip, it seeks the
     * source video to the matching position and starts it.
     */
    private void onVideoPrepared(float time) {
        if (player != null && editorEngine != null) {
            int clipIndex = editorEngine.getClipIndexByTime(time);
            ArrayList<MediaClip2> list = editorEngine.getMediaState().getClipList();
            if (list != null) {
                LogUtil.info("ClearVideoPath",
                        "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + clipIndex);
                MediaClip2 clip = list.get(clipIndex);
                if (clip.type != MediaType.Image) {
                    // Position inside the source file = render time − clip start on the timeline +
                    // trim start. Example: render 5.0 s, clip start 4.0 s, trim 1.5 s gives 2.5 s,
                    // sought as 2510 ms.
                    float seekTime = player.getRenderTime() - clip.gVideoClipStartTime + clip.trimStartTime;
                    LogUtil.info("ConfigGifActivity",
                            "prepared===" + player.getRenderTime() + "===" + clip.gVideoClipStartTime + "==="
                            + clip.trimStartTime);
                    // Offsets of 0.1 s or less skip the seek and play from where the decoder is.
                    if (seekTime > 0.1) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.info("Seek",
                                        "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                ConfigGifActivity.this.player.seekVideo((int) (seekTime * 1000.0F) + 10);
                            }
                        }, 0L);
                    }
                    // Both posts have zero delay on the same handler, so the seek runs before
                    // startVideo.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ConfigGifActivity.this.player != null) {
                                ConfigGifActivity.this.player.startVideo();
                            }
                        }
                    }, 0L);
                }
            }
        }
    }

    /**
     * Dragging the timeline converts the scroll position to ms, updates the label and seeks the
     * paused player. Play state -1 is set once so later progress messages don't move the timeline
     * back.
     */
    @Override
    public void onTimelineChanged(int position) {
        int msec = timelineView.timelineToMsec((float) position);
        LogUtil.info("ConfigGifActivity", "================>" + msec);
        seekText.setText(SystemUtility.getTimeMinSecFormt(msec));
        player.setSeekMoving(true);
        seekToPosition(msec);
        if (player.getPlayState() != -1) {
            player.setPlayState(-1);
        }
    }

    @Override
    public void onStickerSelected(FxStickerEntity entity) {}

    /**
     * Touching the timeline stops playback and all services. Outlines are hidden and the duration
     * button is removed until a sticker is selected again.
     */
    @Override
    public void onTouchDown(GifTimelineView view) {
        if (player != null && player.isPlaying()) {
            player.pause();
            if (voiceService != null) {
                voiceService.pausePlay();
            }
            if (audioService != null) {
                audioService.pausePlay();
            }
            if (fxSoundService != null) {
                fxSoundService.pausePlay();
            }
            previewButton.setVisibility(0);
            freePuzzleView.setVisibility(0);
        }
        if (freePuzzleView != null) {
            freePuzzleView.setIsDrawShowAll(false);
        }
        durationButton.setVisibility(8);
    }

    /**
     * Called when the timeline touch ends. A touch on a sticker selects it and seeks to its nearer
     * edge; otherwise the sticker at the render time is selected. The audio services are
     * repositioned 200 ms later.
     */
    @Override
    public void onSeek(boolean onSticker, float time) {
        LogUtil.info("xxw2", "onTouchTimelineUp:" + onSticker);
        if (player != null) {
            if (onSticker) {
                currentSticker = findStickerEntityForRenderTime(time);
                if (currentSticker != null) {
                    // Rebuilds the float times from the ms values, which the timeline may have
                    // changed.
                    currentSticker.startTime = currentSticker.gVideoStartTime / 1000.0F;
                    currentSticker.endTime = currentSticker.gVideoEndTime / 1000.0F;
                    // Snap to the nearer edge of the touched sticker
                    float seekTime;
                    // Example: sticker 2.0–6.0 s has midpoint 4.0 s. A touch at 4.5 s seeks to
                    // 5.999 s and one at 3.0 s to 2.001 s; the 1 ms inset keeps the seek inside
                    // the sticker.
                    if (time >= (currentSticker.startTime + currentSticker.endTime) / 2.0F) {
                        seekTime = currentSticker.endTime - 0.001F;
                    } else {
                        seekTime = currentSticker.startTime + 0.001F;
                    }
                    seekToTime(seekTime);
                    this.timelineView.scrollToTime((int) (seekTime * 1000.0F), false);
                    seekText.setText(SystemUtility.getTimeMinSecFormt((int) (seekTime * 1000.0F)));
                    currentToken = freePuzzleView.getTokenList().findTokenByTime(4, (int) (time * 1000.0F));
                }
            } else {
                currentToken = null;
                float renderTime = player.getRenderTime();
                currentSticker = this.timelineView.findStickerAtSeconds(renderTime);
            }
            if (currentSticker != null) {
                freePuzzleView.getTokenList().selectToken(4, currentSticker.id);
                refreshStickerPosition(false);
                freePuzzleView.setIsDrawShow(true);
                Message message = new Message();
                message.what = 34;
                mainHandler.sendMessage(message);
                mediaDatabase.updateGifStickerSort(currentSticker);
            }
            updateStickerControls(currentSticker);
            // The delay lets the seek settle before the services follow the new render time.
            // Seek-moving is then cleared.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ConfigGifActivity.this.audioService != null) {
                        ConfigGifActivity.this.audioService.seekTo(
                                (int) (ConfigGifActivity.this.player.getRenderTime() * 1000.0F),
                                ConfigGifActivity.this.player.isPlaying());
                    }
                    if (ConfigGifActivity.this.voiceService != null) {
                        ConfigGifActivity.this.voiceService.seekTo(
                                (int) (ConfigGifActivity.this.player.getRenderTime() * 1000.0F),
                                ConfigGifActivity.this.player.isPlaying());
                    }
                    if (ConfigGifActivity.this.fxSoundService != null) {
                        ConfigGifActivity.this.fxSoundService.seekTo(
                                (int) (ConfigGifActivity.this.player.getRenderTime() * 1000.0F),
                                ConfigGifActivity.this.player.isPlaying());
                    }
                    ConfigGifActivity.this.player.setSeekMoving(false);
                }
            }, 200L);
        }
    }

    /**
     * Returns the sticker for a time in seconds. The first call goes through selectStickerAt;
     * later calls ask the timeline's createFrameBitmap with the time in ms. Either may return
     * null.
     */
    private FxStickerEntity findStickerEntityForRenderTime(float time) {
        LogUtil.info("ConfigGifActivity", "====>findStickerEntityForRenderTime");
        FxStickerEntity entity;
        if (firstStickerLookup) {
            firstStickerLookup = false;
            entity = timelineView.selectStickerAt(true, time);
            // Nudge the render time off a sticker's end so the sticker itself is picked
            if (entity != null && editorRenderTime == entity.endTime) {
                // If the start equals the sticker's end, it is moved 1 ms forward when there is
                // room and 1 ms back at the project end; the player's render time is updated to
                // match.
                if (editorRenderTime < totalDuration) {
                    editorRenderTime += 0.001F;
                    player.setRenderTime(editorRenderTime);
                    LogUtil.info("ConfigGifActivity", "editorRenderTime=" + editorRenderTime);
                    entity = timelineView.findStickerNear((int) (editorRenderTime * 1000.0F));
                } else {
                    editorRenderTime -= 0.001F;
                    LogUtil.info("ConfigGifActivity", "editorRenderTime=" + editorRenderTime);
                    player.setRenderTime(editorRenderTime);
                }
            }
        } else {
            entity = timelineView.createFrameBitmap((int) (time * 1000.0F));
        }
        return entity;
    }

    /**
     * Live update while a trim thumb is dragged. Thumb type 0 moves the start and any other type
     * moves the end: the token range and label take the ms value and the player seeks there.
     */
    @Override
    public void onStickerTrimming(int thumbType, FxStickerEntity entity) {
        float time;
        if (thumbType == 0) {
            if (currentToken != null) {
                currentToken.setTimeRange(entity.gVideoStartTime, entity.gVideoEndTime);
            }
            seekText.setText(SystemUtility.getTimeMinSecFormt(entity.gVideoStartTime));
            time = entity.gVideoStartTime / 1000.0F;
            // The float start is set one second before the thumb and the end one second after.
            // onStickerTrimmed resets both from the ms values when the thumb is released.
            entity.startTime = time - 1.0F;
        } else {
            if (currentToken != null) {
                currentToken.setTimeRange(entity.gVideoStartTime, entity.gVideoEndTime);
            }
            seekText.setText(SystemUtility.getTimeMinSecFormt(entity.gVideoEndTime));
            time = entity.gVideoEndTime / 1000.0F;
            entity.endTime = time + 1.0F;
        }
        mainHandler.sendEmptyMessage(34);
        seekToTime(time);
    }

    /**
     * Commits a released trim thumb. It syncs the float and ms times, positions the player and
     * timeline at the moved edge, and marks the project changed.
     */
    @Override
    public void onStickerTrimmed(int thumbType, FxStickerEntity entity) {
        float startTime;
        if (thumbType == 0) {
            int clipIndex = seekToTime(entity.gVideoStartTime / 1000.0F);
            MediaClip2 clip = editorEngine.getClip(clipIndex);
            // On a video clip the start is taken from the decoder's real position, so the sticker
            // lines up with the frame actually shown.
            if (clip != null && clip.type == MediaType.Video) {
                int curPlayingTime = MediaPin.getVideoPosition();
                LogUtil.info("Sticker",
                        "ConfigStickerActivity onTouchThumbUp curPlayingTime:" + curPlayingTime + " render_time:"
                        + player.getRenderTime() * 1000.0F);
                // Timeline ms = (clip start − trim start) × 1000 + decoder position. Example: clip
                // at 4.0 s trimmed by 1.0 s with the decoder at 2600 ms gives 5600.
                int renderTime = (int) ((clip.gVideoClipStartTime - clip.trimStartTime) * 1000.0F) + curPlayingTime;
                LogUtil.info("Sticker", "ConfigStickerActivity onTouchThumbUp render_time:" + renderTime);
                // Keeps the start at least 500 ms before the end and snaps values of 20 ms or less
                // to 0.
                if (renderTime >= entity.gVideoEndTime) {
                    renderTime = entity.gVideoEndTime - 500;
                }
                if (renderTime <= 20) {
                    renderTime = 0;
                }
                seekToTime(renderTime / 1000.0F);
                entity.gVideoStartTime = renderTime;
            }
            if (currentToken != null) {
                currentToken.setTimeRange(entity.gVideoStartTime, entity.gVideoEndTime);
            }
            entity.startTime = entity.gVideoStartTime / 1000.0F;
            freePuzzleView.getTokenList().selectToken(4, entity.id);
            startTime = entity.startTime;
        } else {
            // A sticker with a move path may not end within the last 100 ms of the project.
            // Example: a 10 s project caps its end at 9900 ms.
            if (entity.moveDragList.size() > 0 && editorEngine != null
                    && entity.gVideoEndTime >= editorEngine.getMediaState().getTotalDuration() * 1000.0F - 100.0F) {
                entity.gVideoEndTime = (int) (editorEngine.getMediaState().getTotalDuration() * 1000.0F - 100.0F);
            }
            if (currentToken != null) {
                currentToken.setTimeRange(entity.gVideoStartTime, entity.gVideoEndTime);
            }
            entity.endTime = entity.gVideoEndTime / 1000.0F;
            freePuzzleView.getTokenList().selectToken(4, entity.id);
            // Seeks 1 ms before the new end so the sticker is still drawn.
            startTime = entity.endTime - 0.001F;
            seekToTime(startTime);
        }
        timelineView.scrollToTime((int) (startTime * 1000.0F), false);
        seekText.setText(SystemUtility.getTimeMinSecFormt((int) (startTime * 1000.0F)));
        updateStickerControls(entity);
        PuzzleToken token = freePuzzleView.getTokenList().getCurrentToken();
        if (token != null) {
            token.setTimeRange(entity.gVideoStartTime, entity.gVideoEndTime);
        }
        if (entity.moveDragList.size() > 0) {
            refreshStickerPosition(false);
        }
        // After 50 ms, shows the overlay outline only if the render time lies in the current
        // token's [start, end) range.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ConfigGifActivity.this.player != null && token != null) {
                    int renderMsec = (int) (ConfigGifActivity.this.player.getRenderTime() * 1000.0F);
                    if (renderMsec >= token.startTime && renderMsec < token.endTime) {
                        ConfigGifActivity.this.freePuzzleView.setIsDrawShow(true);
                    } else {
                        ConfigGifActivity.this.freePuzzleView.setIsDrawShow(false);
                    }
                }
            }
        }, 50L);
        stickerDirty = true;
        Message message = new Message();
        message.what = 34;
        mainHandler.sendMessage(message);
    }

    @Override
    public void onBackPressed() {
        if (stickerDirty) {
            showSaveDialog();
        } else {
            exitActivity(false);
        }
    }

    /**
     * true pauses: it shows controls, pauses player and services, and selects the sticker at the
     * render time. false plays: it hides overlays, binds or starts the services and restarts the
     * player.
     */
    private void switchPlayState(boolean pause) {
        if (pause) {
            previewButton.setVisibility(0);
            freePuzzleView.setVisibility(0);
            player.pause();
            pauseAllServices();
            float renderTime = player.getRenderTime();
            currentSticker = this.timelineView.selectStickerAt(true, renderTime);
            if (currentSticker != null) {
                freePuzzleView.getTokenList().selectToken(4, currentSticker.id);
                refreshStickerPosition(true);
                freePuzzleView.setIsDrawShow(true);
                mediaDatabase.updateGifStickerSort(currentSticker);
            }
            updateStickerControls(currentSticker);
        } else {
            previewButton.setVisibility(8);
            freePuzzleView.setVisibility(8);
            freePuzzleView.setIsDrawShowAll(false);
            durationButton.setVisibility(8);
            bindAllServices();
            player.play();
            // Play state -1 is set when playback starts.
            this.timelineView.initClipData();
            if (player.getPlayState() != -1) {
                player.setPlayState(-1);
            }
        }
    }

    /**
     * The first button saves and leaves, the second leaves without saving. Any key dismisses the
     * dialog.
     */
    private void showSaveDialog() {
        DialogUtils.showDialog(this, "",
                getString(media.video.music.slideshow.effect.R.string.save_operation), false, false,
                new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigGifActivity.this.exitActivity(true);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigGifActivity.this.exitActivity(false);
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
     * Order matters: the sticker list is reverted first, then the removed intro/outro clips go
     * back to the front and end, so the editor gets its full clip layout. Player and services are
     * then released before the result is sent.
     */
    private void exitActivity(boolean save) {
        if (!save) {
            mediaDatabase.setGifStickerList(gifStickers);
        }
        // Index 0 and the current size put the clips back exactly where onCreate took them from.
        if (leadingClip != null) {
            mediaDatabase.getClipArray().add(0, leadingClip);
        }
        if (trailingClip != null) {
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), trailingClip);
        }
        if (player != null) {
            player.stopVideo();
            player.release();
        }
        playerContainer.removeAllViews();
        unbindAllServices();
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        intent.putExtra("glWidthConfig", glWidth);
        intent.putExtra("glHeightConfig", glHeight);
        intent.putExtra("isConfigTextEditor", true);
        // isConfigGifEditor carries the save choice; the other three flags are set to true
        // whichever way the activity ends.
        intent.putExtra("isConfigGifEditor", save);
        intent.putExtra("isConfigStickerEditor", true);
        intent.putExtra("isConfigDrawEditor", true);
        // Result code 7 with the updated database goes back to the caller.
        setResult(7, intent);
        finish();
    }

    /**
     * Frees the timeline bitmaps and overlay resources. The static online GIF path is cleared so
     * the next instance does not add it.
     */
    @Override
    public void onDestroy() {
        if (timelineView != null) {
            timelineView.recycleBitmaps();
        }
        if (freePuzzleView != null) {
            freePuzzleView.release();
        }
        onlineGifPath = null;
        super.onDestroy();
    }

    /**
     * Starts and attaches an already bound service; otherwise binds with BIND_AUTO_CREATE (flag
     * 1), and audioConnection completes the setup.
     */
    private synchronized void bindAudioService() {
        if (audioService != null) {
            audioService.startPlay();
            audioService.setPlayer(player);
        } else {
            bindService(new Intent(activity, AudioClipService.class), audioConnection, 1);
        }
    }

    private synchronized void bindVoiceService() {
        if (voiceService != null) {
            voiceService.startPlay();
            voiceService.setPlayer(player);
        } else {
            bindService(new Intent(activity, VoiceClipService.class), voiceConnection, 1);
        }
    }

    private synchronized void bindFxSoundService() {
        if (fxSoundService != null) {
            fxSoundService.startPlay();
            fxSoundService.setPlayer(player);
        } else {
            bindService(new Intent(this, FxSoundService.class), fxConnection, 1);
        }
    }

    /**
     * Stops playback and unbinds the audio service. An exception from unbindService is only
     * logged; the field is cleared only after a successful unbind.
     */
    private synchronized void unbindAudioService() {
        try {
            if (audioService != null) {
                audioService.stopPlay();
                unbindService(audioConnection);
                audioService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void unbindVoiceService() {
        try {
            if (voiceService != null) {
                voiceService.stopPlay();
                unbindService(voiceConnection);
                voiceService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void unbindFxSoundService() {
        try {
            if (fxSoundService != null) {
                fxSoundService.stopPlay();
                unbindService(fxConnection);
                fxSoundService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds or restarts all three audio services in a fixed order.
     */
    private synchronized void bindAllServices() {
        bindAudioService();
        bindVoiceService();
        bindFxSoundService();
    }

    private synchronized void unbindAllServices() {
        unbindAudioService();
        unbindVoiceService();
        unbindFxSoundService();
    }

    /**
     * Pauses only the services that are bound; nothing is unbound here.
     */
    private synchronized void pauseAllServices() {
        if (audioService != null) {
            audioService.pausePlay();
        }
        if (voiceService != null) {
            voiceService.pausePlay();
        }
        if (fxSoundService != null) {
            fxSoundService.pausePlay();
        }
    }

    /**
     * Moves the paused player to a timeline position in ms. It does nothing during playback or
     * before the project length is known.
     */
    private void seekToPosition(int msec) {
        if (!player.isPlaying() && totalDurationMs != 0) {
            // A position equal to the total is pulled back 1 ms so it stays in the last clip.
            // Example: total 8000 ms gives 7.999 s.
            float time = (msec == totalDurationMs ? msec - 1 : msec) / 1000.0F;
            player.setRenderTime(time);
            ArrayList<MediaClip2> list = editorEngine.getMediaState().getClipList();
            if (list != null) {
                MediaClip2 clip = list.get(editorEngine.getClipIndexByTime(time));
                if (clip.type == MediaType.Video) {
                    // Source position = trim start + (time − clip start). Negative results, which
                    // fall before the source's trim, are not sought.
                    float offset = time - clip.gVideoClipStartTime;
                    float videoTime = clip.trimStartTime + offset;
                    if (videoTime >= 0.0F) {
                        player.seekVideo((int) (videoTime * 1000.0F));
                    }
                }
            }
        }
    }

    /**
     * With a sticker, shows the duration button and the one-time tip; without one, hides the
     * button. The add button is enabled here the first time.
     */
    private void updateStickerControls(FxStickerEntity entity) {
        if (entity != null) {
            durationButton.setVisibility(0);
            showPreciseTimeTip();
        } else {
            durationButton.setVisibility(8);
        }
        if (!addStickerButton.isEnabled()) {
            addStickerButton.setEnabled(true);
        }
    }

    /**
     * Builds a new VideoPlayer and EditorEngine sized to glWidth×glHeight. editorEngine is set to
     * null just before, so the engine branch below runs on every call.
     */
    private void changeGlViewSizeDynamic() {
        if (player != null) {
            playerContainer.removeView(player.getView());
            player.release();
            player = null;
        }
        // Effect state is reset and given the GL size before the engine is created.
        FxManager.init();
        editorEngine = null;
        player = new VideoPlayer(this, mainHandler);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(glWidth, glHeight);
        player.getView().setLayoutParams(params);
        FxManager.setScreenSize(glWidth, glHeight);
        player.getView().setVisibility(0);
        playerContainer.removeAllViews();
        playerContainer.addView(player.getView());
        playerContainer.setVisibility(0);
        freePuzzleView.setVisibility(0);
        commonPreviewContainer.setLayoutParams(new FrameLayout.LayoutParams(glWidth, glHeight, 17));
        LogUtil.info("StickerActivity", "StickerActivity: 1:" + commonPreviewContainer.getWidth() + "-"
                + commonPreviewContainer.getHeight());
        LogUtil.info("StickerActivity", "StickerActivity: 2:" + playerContainer.getWidth() + "-" + playerContainer.getHeight());
        LogUtil.info("StickerActivity", "StickerActivity: 3:" + freePuzzleView.getWidth() + "-" + freePuzzleView.getHeight());
        LogUtil.info("OpenGL", "changeGlViewSizeDynamic width:" + glWidth + " height:" + glHeight);
        if (editorEngine == null) {
            // Render time and clip range are set before the engine is created, so the first render
            // starts at the editor's position.
            player.setRenderTime(editorRenderTime);
            player.setClipRange(editorClipIndex, editorClipIndex + 1);
            editorEngine = new EditorEngine(this, player, mainHandler);
            // Message 8 is queued before the runnable below, and the handler runs them in order,
            // so prepareClips finishes before the runnable reads the total duration. playerReady
            // is set by the caller before either runs.
            Message message = new Message();
            message.what = 8;
            mainHandler.sendMessage(message);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ConfigGifActivity.this.editorEngine.getMediaState() != null) {
                        ConfigGifActivity.this.totalDuration =
                                ConfigGifActivity.this.editorEngine.getMediaState().getTotalDuration();
                        ConfigGifActivity.this.totalDurationMs = (int) (ConfigGifActivity.this.totalDuration * 1000.0F);
                        ConfigGifActivity.this.timelineView.loadDatabase(ConfigGifActivity.this.mediaDatabase,
                                ConfigGifActivity.this.totalDurationMs);
                        ConfigGifActivity.this.timelineView.setMEventHandler(ConfigGifActivity.this.timelineHandler);
                        ConfigGifActivity.this.lengthText.setText(""
                                + SystemUtility.getTimeMinSecFormt((int) (ConfigGifActivity.this.totalDuration * 1000.0F)));
                        LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE",
                                "changeGlViewSizeDynamic--->" + ConfigGifActivity.this.totalDuration);
                    }
                    // Enables delete and records the view's position for new stickers once the
                    // layout is done.
                    ConfigGifActivity.this.deleteStickerButton.setEnabled(true);
                    ConfigGifActivity.this.glViewX = ConfigGifActivity.this.player.getView().getX();
                    ConfigGifActivity.this.glViewY = ConfigGifActivity.this.player.getView().getY();
                }
            });
        }
    }

    /**
     * The player is built on the first focus only, when the layout has real sizes. The posted work
     * then restores the editor's position and rebuilds the sticker tokens.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        windowFocused = true;
        if (firstFocus) {
            firstFocus = false;
            changeGlViewSizeDynamic();
            playerReady = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MediaClip clip = ConfigGifActivity.this.mediaDatabase.getClip(ConfigGifActivity.this.editorClipIndex);
                    if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
                        // Seeks the source video to trim start + (editor time − clip start) in ms.
                        // Example: trim 1000 ms, editor time 6.5 s, clip start 5.0 s gives 2500.
                        float clipStart = ConfigGifActivity.this.editorEngine.getClipStartTime(
                                ConfigGifActivity.this.editorClipIndex);
                        ConfigGifActivity.this.player.seekVideo(clip.getTrimStartTime()
                                + (int) ((ConfigGifActivity.this.editorRenderTime - clipStart) * 1000.0F));
                    }
                    ConfigGifActivity.this.timelineView.scrollToTime(
                            (int) (ConfigGifActivity.this.editorRenderTime * 1000.0F), false);
                    ConfigGifActivity.this.seekText.setText(SystemUtility.getTimeMinSecFormt(
                            (int) (ConfigGifActivity.this.editorRenderTime * 1000.0F)));
                    ConfigGifActivity.this.initStickerFreePuzzleView();
                    // A crop result that arrived before the player existed is added 800 ms later.
                    // If no emoji panel exists yet, the path is kept in deferredStickerPath.
                    if (ConfigGifActivity.this.pendingStickerPath != null) {
                        ConfigGifActivity.this.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ConfigGifActivity.this.addStickerMethod(0, "UserAddLocalGif",
                                        ConfigGifActivity.this.pendingStickerPath, 0);
                                ConfigGifActivity.this.imageAdded = true;
                                if (ConfigGifActivity.this.emojiPanel != null) {
                                    ConfigGifActivity.this.emojiPanel.addUserSticker(
                                            ConfigGifActivity.this.pendingStickerPath, 3);
                                    ConfigGifActivity.this.deferredStickerPath = null;
                                } else {
                                    ConfigGifActivity.this.deferredStickerPath = ConfigGifActivity.this.pendingStickerPath;
                                }
                                ConfigGifActivity.this.pendingStickerPath = null;
                            }
                        }, 800L);
                    }
                }
            });
        }
    }

    /**
     * Moves the player to a time in seconds and, for a video clip, seeks the source to the
     * matching frame. Returns the clip index, or 0 when there is no player.
     */
    private int seekToTime(float time) {
        int clipIndex;
        if (player == null) {
            clipIndex = 0;
        } else {
            player.setRenderTime(time);
            clipIndex = editorEngine.getClipIndexByTime(time);
            MediaClip clip = mediaDatabase.getClip(clipIndex);
            if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
                float clipStart = editorEngine.getClipStartTime(clipIndex);
                // Source ms = trim start + (time − clip start) × 1000. Example: trim 500 ms, time
                // 7.2 s, clip start 6.0 s gives 1700.
                player.seekVideo(clip.getTrimStartTime() + (int) ((time - clipStart) * 1000.0F));
            }
        }
        return clipIndex;
    }

    /**
     * Computes a time span for a new sticker at the render time and adds it if at least 0.5 s
     * fits. A GIF gets its own length (short ones repeated); anything else gets 2 s.
     */
    private void addStickerMethod(int resId, String type, String path, int size) {
        if (player != null && mediaDatabase != null) {
            GifInfo gifInfo;
            float duration;
            // Only a ".gif" path that parses with a positive duration uses the GIF length.
            if (resId == 0 && path != null && FileUtil.getFileExtension(path).toLowerCase().equals("gif")
                    && (gifInfo = GifParser.parse(path)) != null && gifInfo.durationMs > 0) {
                duration = gifInfo.durationMs / 1000.0F;
                // Short GIFs get whole loops adding up to at least half a second
                if (!(duration >= 1.0F)) {
                    float loops;
                    // Starts at two loops and adds one loop at a time until the total reaches 0.5
                    // s. Example: a 0.2 s GIF gives 0.4, then 0.6 s; a 0.8 s GIF gets 1.6 s.
                    for (loops = 2.0F * duration; loops < 0.5F; loops += duration) {}
                    duration = loops;
                }
                // In debug builds, a toast shows the GIF length and the time actually used.
                if (Tools.isDebug(VideoEditorApplication.getInstance())) {
                    TimedToast.show(
                            "Gif duration:" + gifInfo.durationMs / 1000.0F + " | Add time:" + duration, 1, 3000);
                }
            } else {
                duration = 2.0F;
            }
            stickerStartTime = player.getRenderTime();
            if (totalDuration == 0.0F) {
                totalDuration = mediaDatabase.getTotalDuration();
            }
            // A project no longer than the duration ends the sticker at the project end. Otherwise
            // the end is start + duration, clamped to the end. Example: 10 s project, start 9.7 s
            // gives end 10 s, only 0.3 s, so it is refused below.
            if (totalDuration <= duration) {
                stickerEndTime = totalDuration;
            } else {
                stickerEndTime = duration + stickerStartTime;
                if (stickerEndTime > totalDuration) {
                    stickerEndTime = totalDuration;
                }
            }
            LogUtil.info("FreeCell", " stickerStartTime=" + stickerStartTime + " | stickerEndTime=" + stickerEndTime);
            if (stickerEndTime - stickerStartTime < 0.5F) {
                TimedToast.show(media.video.music.slideshow.effect.R.string.timeline_not_space);
                MobclickAgent.onEvent(this, "CONFIG_STICKER_NO_SPACE_NEW_1",
                        "stickerStartTime:" + stickerStartTime + " stickerEndTime:" + stickerEndTime + " totalDuration:"
                        + totalDuration + " listSize:" + mediaDatabase.getGifStickerList().size()
                        + " editorRenderTime:" + editorRenderTime);
            } else {
                // The first sticker sets up the overlay's token list under this name before any
                // token is added.
                if (mediaDatabase.getGifStickerList().size() == 0) {
                    freePuzzleView.setTokenList("FreePuzzleViewFxGifStickerEntity");
                }
                // Before the overlay has a center, the token is moved to the static fallback
                // center and the flag asks onInitCell to correct the position.
                if (freePuzzleView.centerX == 0 && freePuzzleView.centerY == 0) {
                    LogUtil.debug("xxw2", "addStickerMethod centerX:" + freePuzzleView.centerX + "  | centerY:"
                            + freePuzzleView.centerY);
                    LogUtil.debug("xxw2", "addStickerMethod centerTmpX:" + FreePuzzleView.centerTmpX
                            + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
                    freePuzzleView.moveTokenTo(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
                    centerInitialized = true;
                }
                addSticker(resId, type, path, size);
            }
        }
    }

    /**
     * Creates an overlay token and a database entity for one sticker, links them by id and time
     * range, and selects it on the timeline. Returns false without a resource or path, or if the
     * database returns no entity.
     */
    private boolean addSticker(int resId, String type, String path, int size) {
        boolean added;
        if (resId <= 0 && path == null) {
            added = false;
        } else {
            currentSticker = null;
            freePuzzleView.setVisibility(0);
            freePuzzleView.setIsDrawShow(true);
            // Box in overlay pixels as {left, top, width, height}, with left and top at 0.
            int[] border = new int[4];
            border[0] = 0;
            border[1] = 0;
            // A positive size gives a square box of that size; addStickerMethod passes screenWidth
            // for a drawn sticker.
            if (size > 0) {
                border[2] = size;
                border[3] = border[2];
            } else {
                float scale = 1.0F;
                float aspect = 1.0F;
                if (path != null) {
                    int[] imageSize = BitmapFilter.getImageSize(path);
                    float widthScale = imageSize[0] / 200.0F;
                    // Width is 128 px per 720 px of GL width, times the image width divided by 200
                    // and never below 1; height follows the image aspect ratio. Example: a 400×300
                    // image on a 1080 px view gives 384×288.
                    scale = widthScale < 1.0F ? 1.0F : widthScale;
                    aspect = imageSize[1] * 1.0F / imageSize[0];
                }
                border[2] = (int) (scale * 128.0F * glWidth / 720.0F);
                border[3] = (int) (aspect * border[2]);
            }
            PuzzleToken token = freePuzzleView.addToken("s", border, 4);
            RectF bounds = token.getBounds();
            // The entity starts at the center of the GL view, with the token's bounds as its size
            // and the GL view size stored alongside.
            currentSticker = mediaDatabase.addGifSticker(path, resId, type, stickerStartTime, stickerEndTime, glWidth / 2,
                    glHeight / 2, bounds.right - bounds.left, bounds.bottom - bounds.top, 0, border, glViewX, glViewY,
                    glWidth, glHeight);
            if (currentSticker == null) {
                added = false;
            } else {
                freePuzzleView.setOnTokenDeleteListener(new FreePuzzleView.OnTokenDeleteListener() {
                    @Override
                    public void onTokenDelete(PuzzleToken deletedToken) {
                        ConfigGifActivity.this.onDeleteToken(deletedToken);
                    }
                });
                freePuzzleView.refreshView();
                timelineView.dragSelect = false;
                // The ms times are set from the planned span so the token and the timeline use the
                // same range.
                currentSticker.gVideoStartTime = (int) (stickerStartTime * 1000.0F);
                currentSticker.gVideoEndTime = (int) (stickerEndTime * 1000.0F);
                token.setTimeRange(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
                token.setId(currentSticker.id);
                token.setOnInitCellListener(new PuzzleToken.OnInitCellListener() {
                    @Override
                    public void onInitCell(float[] points, Matrix matrix) {
                        // Runs when the token is first laid out. It stores the token's matrix and
                        // center in the sticker and re-renders.
                        if (ConfigGifActivity.this.currentSticker != null) {
                            ConfigGifActivity.this.stickerDirty = true;
                            ConfigGifActivity.this.currentSticker.change_x = 0.0F;
                            ConfigGifActivity.this.currentSticker.change_y = 0.0F;
                            // If the token was placed at the fallback center and its y doesn't
                            // match the stored position, it is moved back once and the flag is
                            // cleared.
                            if (ConfigGifActivity.this.centerInitialized
                                    && (int) token.getCenterPoint().y != ConfigGifActivity.this.currentSticker.stickerPosY) {
                                ConfigGifActivity.this.centerInitialized = false;
                                LogUtil.debug("xxw2",
                                        "OnInitCell centerY:" + token.getCenterPoint().y + "  | stickerPosY:"
                                        + ConfigGifActivity.this.currentSticker.stickerPosY);
                                ConfigGifActivity.this.freePuzzleView.moveTokenTo(
                                        (float) (int) ConfigGifActivity.this.currentSticker.stickerPosX,
                                        (float) (int) ConfigGifActivity.this.currentSticker.stickerPosY);
                            }
                            token.getMatrix().getValues(ConfigGifActivity.this.currentSticker.matrix_value);
                            PointF center = token.getCenterPoint();
                            ConfigGifActivity.this.currentSticker.stickerPosX = center.x;
                            ConfigGifActivity.this.currentSticker.stickerPosY = center.y;
                            // With at most one GIF sticker, FxConfig.isSynced is set before the
                            // re-render.
                            if (ConfigGifActivity.this.mediaDatabase.getGifStickerList().size() <= 1) {
                                FxConfig.isSynced = true;
                            }
                            Message message = new Message();
                            message.what = 34;
                            ConfigGifActivity.this.mainHandler.sendMessage(message);
                        }
                    }
                });
                // If the timeline rejects the new sticker, a no-space toast is shown, but the
                // method still returns true and the entity stays in the database.
                if (timelineView.selectSticker(currentSticker)) {
                    updateStickerControls(currentSticker);
                } else {
                    TimedToast.show(media.video.music.slideshow.effect.R.string.timeline_not_space);
                    MobclickAgent.onEvent(this, "CONFIG_STICKER_NO_SPACE_NEW_2",
                            "stickerStartTime" + stickerStartTime + "stickerEndTime" + stickerEndTime);
                }
                added = true;
            }
        }
        return added;
    }

    /**
     * Rebuilds one non-editable overlay token per stored sticker, restoring its box, time range,
     * rotation and matrix, then selects the sticker at the render time.
     */
    private void initStickerFreePuzzleView() {
        if (freePuzzleView.centerX == 0 && freePuzzleView.centerY == 0) {
            LogUtil.debug("xxw2", "initStickerFreePuzzleView centerX:" + freePuzzleView.centerX + "  | centerY:"
                    + freePuzzleView.centerY);
            LogUtil.debug("xxw2", "initStickerFreePuzzleView centerTmpX:" + FreePuzzleView.centerTmpX
                    + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            freePuzzleView.moveTokenTo(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            centerInitialized = true;
        }
        if (mediaDatabase.getGifStickerList().size() > 0) {
            FxConfig.isSynced = true;
            freePuzzleView.setTokenList("FreePuzzleViewFxGifStickerEntity");
            // Recreate a token for every stored sticker
            for (FxStickerEntity entity : mediaDatabase.getGifStickerList()) {
                // A box with a non-zero offset is reset to start at 0,0.
                if (entity.border[0] != 0 || entity.border[1] != 0) {
                    entity.border[0] = 0;
                    entity.border[1] = 0;
                    entity.border[2] -= entity.border[0];
                    entity.border[3] -= entity.border[1];
                }
                PuzzleToken token = freePuzzleView.addToken("s", entity.border, 4);
                freePuzzleView.setOnTokenDeleteListener(new FreePuzzleView.OnTokenDeleteListener() {
                    @Override
                    public void onTokenDelete(PuzzleToken deletedToken) {
                        ConfigGifActivity.this.onDeleteToken(deletedToken);
                    }
                });
                token.setTimeRange((int) (entity.startTime * 1000.0F), (int) (entity.endTime * 1000.0F));
                token.setOnInitCellListener(new PuzzleToken.OnInitCellListener() {
                    @Override
                    public void onInitCell(float[] points, Matrix matrix) {}
                });
                // Layout reset is turned off and the border set so the saved matrix below decides
                // placement.
                freePuzzleView.setResetLayout(false);
                freePuzzleView.setBorder(entity.border);
                token.setEditable(false);
                token.setId(entity.id);
                // A stored rotation replaces the token's default rotation.
                if (entity.rotate_init != 0.0F) {
                    token.rotation = entity.rotate_init;
                    token.isDefaultRotation = false;
                }
                Matrix matrix = new Matrix();
                matrix.setValues(entity.matrix_value);
                token.setMatrix(matrix);
            }
            currentSticker = findStickerEntityForRenderTime(player.getRenderTime());
            if (currentSticker != null) {
                freePuzzleView.getTokenList().selectToken(4, currentSticker.id);
                // After 50 ms the overlay is shown and the selected sticker is repositioned for
                // the current GL size.
                mainHandler.postDelayed(new Thread() {
                    @Override
                    public void run() {
                        ConfigGifActivity.this.freePuzzleView.setVisibility(0);
                        ConfigGifActivity.this.freePuzzleView.setIsDrawShow(true);
                        if (ConfigGifActivity.this.currentSticker.stickerModifyViewWidth != ConfigGifActivity.glWidth
                                || ConfigGifActivity.this.currentSticker.stickerModifyViewHeight != ConfigGifActivity.glHeight) {
                            ConfigGifActivity.this.refreshStickerPosition(false);
                        }
                        ConfigGifActivity.this.refreshStickerPosition(false);
                    }
                }, 50L);
            }
        }
        // Runs even with no stickers, so the controls match whether a sticker is selected.
        updateStickerControls(currentSticker);
    }

    /**
     * Moves the selected token to the sticker's position (or its path keyframe at the render
     * time), scaled from the view size the sticker was saved at to the current GL size. true also
     * asks the engine to re-render.
     */
    private void refreshStickerPosition(boolean refresh) {
        PuzzleToken token = freePuzzleView.getTokenList().getCurrentToken();
        if (token != null && currentSticker != null) {
            // Rescale positions saved for another GL view size
            float viewWidth;
            if (currentSticker.stickerModifyViewWidth == 0.0F) {
                viewWidth = glWidth;
            } else {
                viewWidth = currentSticker.stickerModifyViewWidth;
            }
            float viewHeight;
            if (currentSticker.stickerModifyViewHeight == 0.0F) {
                viewHeight = glHeight;
            } else {
                viewHeight = currentSticker.stickerModifyViewHeight;
            }
            // Scale = the smaller of the width and height ratios. Example: saved at 720×720 and
            // shown at 1080×1080 gives 1.5, so (360,200) moves to (540,300). A stored size of 0
            // counts as the current size, giving a ratio of 1.
            float min = Math.min(glWidth / viewWidth, glHeight / viewHeight);
            float renderTime = player.getRenderTime();
            // Other stickers with a move path that are visible now are each selected in turn and
            // moved to their keyframe, before the current sticker is selected again.
            for (FxStickerEntity entity : mediaDatabase.getGifStickerList()) {
                if (entity.id != currentSticker.id && entity.moveDragList.size() != 0 && renderTime >= entity.startTime
                        && renderTime < entity.endTime) {
                    freePuzzleView.getTokenList().selectToken(4, entity.id);
                    float stickerPosX = entity.stickerPosX;
                    float stickerPosY = entity.stickerPosY;
                    if (entity.moveDragList.size() > 0) {
                        FxMoveDragEntity dragEntity = findMoveDragEntity(entity, renderTime);
                        if (dragEntity != null) {
                            stickerPosX = dragEntity.posX;
                            stickerPosY = dragEntity.posY;
                        }
                    }
                    float targetX = stickerPosX * glWidth / viewWidth;
                    float targetY = stickerPosY * glHeight / viewHeight;
                    PointF center = token.getCenterPoint();
                    if ((int) center.x == (int) targetX && (int) center.y == (int) targetY) {
                        continue;
                    }
                    freePuzzleView.moveTokenTo(targetX, targetY);
                }
            }
            freePuzzleView.getTokenList().selectToken(4, currentSticker.id);
            float stickerPosX = currentSticker.stickerPosX;
            float stickerPosY = currentSticker.stickerPosY;
            FxMoveDragEntity dragEntity = null;
            if (currentSticker.moveDragList.size() > 0) {
                dragEntity = findMoveDragEntity(currentSticker, renderTime);
                if (dragEntity != null) {
                    stickerPosX = dragEntity.posX;
                    stickerPosY = dragEntity.posY;
                }
            }
            float targetX = stickerPosX * glWidth / viewWidth;
            float targetY = glHeight * stickerPosY / viewHeight;
            PointF center = token.getCenterPoint();
            int changed = 0;
            if ((int) center.x != (int) targetX || (int) center.y != (int) targetY) {
                freePuzzleView.moveTokenTo(targetX, targetY);
                changed = 1;
            }
            // Any scale other than 1 is applied to the token.
            if (min != 1.0F) {
                freePuzzleView.scaleToken(min, min, 0.0F);
                changed = 1;
            }
            if (changed != 0) {
                // The new size and GL view size are stored so the same rescale is not applied
                // again.
                if (currentSticker.stickerModifyViewWidth != glWidth || currentSticker.stickerModifyViewHeight != glHeight) {
                    currentSticker.stickerWidth = currentSticker.stickerWidth * min;
                    currentSticker.stickerHeight = currentSticker.stickerHeight * min;
                    currentSticker.stickerModifyViewWidth = glWidth;
                    currentSticker.stickerModifyViewHeight = glHeight;
                }
                // The matrix is stored only when the position came from the static position, not
                // from a path keyframe.
                if (dragEntity == null) {
                    token.getMatrix().getValues(currentSticker.matrix_value);
                }
            }
            if (refresh) {
                Message message = new Message();
                message.what = 34;
                mainHandler.sendMessage(message);
            }
        }
    }

    /**
     * Posted to the main handler because the overlay may call this during its own processing. Only
     * type-4 tokens delete a sticker.
     */
    public void onDeleteToken(PuzzleToken token) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (token.type) {
                    case 4:
                        if (ConfigGifActivity.this.freePuzzleView != null) {
                            ConfigGifActivity.this.deleteSticker(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Removes the current sticker from the database and its token from the overlay (unless already
     * removed), then selects whatever sticker is at the render time.
     */
    private void deleteSticker(boolean tokenRemoved) {
        if (player != null && currentSticker != null) {
            mediaDatabase.deleteGifSticker(currentSticker);
            currentSticker = null;
            stickerDirty = true;
            if (!tokenRemoved && freePuzzleView.getTokenList() != null) {
                PuzzleToken token = freePuzzleView.getTokenList().getCurrentToken();
                if (token != null) {
                    freePuzzleView.getTokenList().removeToken(token);
                    freePuzzleView.setIsDrawShowAll(false);
                }
            }
            currentSticker = timelineView.findStickerAtSeconds(player.getRenderTime());
            timelineView.setCurStickerEntity(currentSticker);
            updateStickerControls(currentSticker);
            if (currentSticker != null && freePuzzleView.getTokenList() != null) {
                freePuzzleView.getTokenList().selectToken(4, currentSticker.id);
                freePuzzleView.setIsDrawShow(true);
                refreshStickerPosition(false);
            }
            Message message = new Message();
            message.what = 34;
            mainHandler.sendMessage(message);
        }
    }

    /**
     * Builds the file URI uCrop writes to: "sticker" + timestamp + the source file's extension
     * (png if unknown) in the user-sticker folder. Returns null when external storage is not
     * mounted.
     */
    private Uri createCropOutputUri(Uri uri) {
        Uri outputUri;
        if (Environment.getExternalStorageState().equals("mounted")) {
            File file = new File(userStickerDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            // The path is taken from the URI, or from the content resolver when that fails, only
            // to learn the extension.
            String filePath = UriUtils.uriToPath(uri);
            String extension = FileUtils.getFileExtension(StringCheckUtil.isEmpty(filePath)
                    ? UriUtils.getPathFromContentUri(activity, uri) : filePath);
            if (StringCheckUtil.isEmpty(extension)) {
                extension = "png";
            }
            LogUtil.error("test", "========ext=" + extension);
            String fileName = "sticker" + timestamp + "." + extension;
            cropOutputPath = userStickerDirPath + fileName;
            cropOutputFile = new File(cropOutputPath);
            LogUtil.error("test", "========protraitFile=" + cropOutputFile);
            cropOutputUri = Uri.fromFile(cropOutputFile);
            outputUri = cropOutputUri;
        } else {
            outputUri = null;
        }
        return outputUri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtil.info("ConfigGifActivity", "onActivityResult===========" + requestCode);
        // -1 is RESULT_OK. Each request code below maps to one picker or editor started for a
        // result.
        if (resultCode == -1) {
            switch (requestCode) {
                // Request 15 is sent by the add button to the material category screen. The GIF
                // path comes from the "gif_path" extra, or else from the returned data URI.
                case 15:
                    if (intent != null) {
                        String gifPath = intent.getStringExtra("gif_path");
                        addStickerMethod(0, "UserAddOnlineGif",
                                TextUtils.isEmpty(gifPath)
                                ? FileUtil.getPathFromUri(this, intent.getData()) : gifPath, 0);
                    }
                    break;
                case 21:
                    // captureUri is not set anywhere shown here, so this branch only crops when
                    // some other path has set it.
                    if (captureUri != null) {
                        startCrop(captureUri);
                    }
                    break;
                case 22:
                    if (intent != null && intent.getData() != null) {
                        String path = FileUtil.getPathFromUri(activity, intent.getData());
                        if (!StringCheckUtil.isEmpty(path)) {
                            // Picked GIFs are added directly only when their width is between 1
                            // and 512 px; wider ones, or ones whose width reads as 0, are refused.
                            // Other images go through cropping first.
                            if (path.toLowerCase().endsWith(".gif")) {
                                int[] imageSize = BitmapFilter.getImageSize(path);
                                if (imageSize[0] != 0 && imageSize[0] <= 512) {
                                    addStickerMethod(0, "UserAddLocalGif", path, 0);
                                    break;
                                }
                                TimedToast.show(media.video.music.slideshow.effect.R.string.import_gif_width_limit);
                                break;
                            }
                            pendingImagePath = path;
                            startCrop(intent.getData());
                        }
                    }
                    break;
                case 23:
                    if (intent != null && intent.getData() != null) {
                        String path = UriUtils.uriToPath(intent.getData());
                        if (StringCheckUtil.isEmpty(path)) {
                            path = UriUtils.getPathFromContentUri(activity, intent.getData());
                        }
                        if (!StringCheckUtil.isEmpty(path)) {
                            addStickerMethod(0, "UserAddLocalGif", path, 0);
                        }
                    }
                    break;
                case 24:
                    if (intent != null) {
                        // Finds the applied material among downloaded type-1 materials and stores
                        // its position plus four as the emoji panel's last tab, then reloads the
                        // panel's tabs.
                        int materialId = intent.getIntExtra("apply_new_material_id", 0);
                        List<Material> list = VideoEditorApplication.getInstance().getDownloadController().storage
                                .getMaterialsByType(1);
                        for (int index = 0; index < list.size(); index++) {
                            if (list.get(index).getId() == materialId) {
                                SharedPreferences.Editor editor = getSharedPreferences("emoji_preferences", 0).edit();
                                index += 4;
                                editor.putInt("last_tab", index).commit();
                                break;
                            }
                        }
                        if (emojiPanel != null && materialId != 0) {
                            emojiPanel.reloadMaterialTabs();
                        }
                    }
                    break;
                case 51:
                    if (intent != null) {
                        imageAdded = true;
                        // Request 51 comes from DrawStickerActivity. Passing screenWidth makes the
                        // drawn sticker a square box of screen width.
                        addStickerMethod(0, "UserAddLocalGif", intent.getStringExtra("draw_sticker_path"), screenWidth);
                        if (emojiPanel != null) {
                            emojiPanel.addUserSticker(intent.getStringExtra("draw_sticker_path"), 3);
                        }
                    }
                    break;
                // Request 69 carries the uCrop result; result code 96 below carries its error.
                case 69:
                    handleCropResult(intent);
                    break;
                default:
                    break;
            }
        } else if (resultCode == 96) {
            handleCropError(intent);
        }
    }

    /**
     * Stops rendering while hidden; onResume turns it back on. With autoSave set, the GL surface
     * is also cleared.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogUtil.info("ConfigGifActivity", "ConfigStickerActivity stopped");
        if (player != null) {
            player.setRenderEnabled(false);
            if (true == FxConfig.autoSave && player.getView() != null) {
                HLRenderThread.clearSurface();
            }
        }
    }

    /**
     * Lets the user type exact start/end times for the selected sticker while paused. The dialog
     * is given the project length, current time and current range in ms.
     */
    private void showPreciseTimeDialog() {
        if (player != null && editorEngine != null && currentSticker != null) {
            if (player.isPlaying()) {
                TimedToast.show(media.video.music.slideshow.effect.R.string.voice_info1);
            } else {
                // The ms fields are refreshed from the float times so the dialog starts from the
                // range currently in use.
                currentSticker.gVideoStartTime = (int) (currentSticker.startTime * 1000.0F);
                currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000.0F);
                View.OnClickListener confirmListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int[] tag = (int[]) view.getTag();
                        int changed;
                        // The dialog returns {start, end} in the button's tag. Start and end are
                        // compared separately with the current values; a changed end is stored 1
                        // ms later than entered.
                        if (tag[0] != ConfigGifActivity.this.currentSticker.gVideoStartTime
                                && tag[1] != ConfigGifActivity.this.currentSticker.gVideoEndTime) {
                            ConfigGifActivity.this.currentSticker.gVideoStartTime = tag[0];
                            ConfigGifActivity.this.currentSticker.startTime =
                                    ConfigGifActivity.this.currentSticker.gVideoStartTime / 1000.0F;
                            ConfigGifActivity.this.currentSticker.gVideoEndTime = tag[1];
                            ConfigGifActivity.this.currentSticker.endTime =
                                    ConfigGifActivity.this.currentSticker.gVideoEndTime / 1000.0F;
                            ConfigGifActivity.this.timelineView.scrollToTime(
                                    ConfigGifActivity.this.currentSticker.gVideoStartTime + 1, true);
                            changed = 1;
                        } else if (tag[0] != ConfigGifActivity.this.currentSticker.gVideoStartTime) {
                            ConfigGifActivity.this.currentSticker.gVideoStartTime = tag[0];
                            ConfigGifActivity.this.currentSticker.startTime =
                                    ConfigGifActivity.this.currentSticker.gVideoStartTime / 1000.0F;
                            ConfigGifActivity.this.timelineView.scrollToTime(
                                    ConfigGifActivity.this.currentSticker.gVideoStartTime + 1, true);
                            changed = 1;
                        } else if (tag[1] != ConfigGifActivity.this.currentSticker.gVideoEndTime) {
                            ConfigGifActivity.this.currentSticker.gVideoEndTime = tag[1] + 1;
                            ConfigGifActivity.this.currentSticker.endTime =
                                    ConfigGifActivity.this.currentSticker.gVideoEndTime / 1000.0F;
                            ConfigGifActivity.this.timelineView.scrollToTime(
                                    ConfigGifActivity.this.currentSticker.gVideoEndTime - 1, true);
                            changed = 1;
                        } else {
                            changed = 0;
                        }
                        // A change marks the project dirty, updates the token's range, repositions
                        // the sticker and re-renders.
                        if (changed != 0) {
                            StatisticsUtil.onEvent("\u4f7f\u7528FastSetting", new JSONObject());
                            ConfigGifActivity.this.stickerDirty = true;
                            PuzzleToken token = ConfigGifActivity.this.freePuzzleView.getTokenList().getCurrentToken();
                            if (token != null) {
                                token.setTimeRange(ConfigGifActivity.this.currentSticker.gVideoStartTime,
                                        ConfigGifActivity.this.currentSticker.gVideoEndTime);
                                ConfigGifActivity.this.refreshStickerPosition(false);
                            }
                            Message message = new Message();
                            message.what = 34;
                            ConfigGifActivity.this.mainHandler.sendMessage(message);
                        }
                    }
                };
                int renderMsec = (int) (player.getRenderTime() * 1000.0F);
                DialogUtils.showDurationInput(activity, confirmListener, null,
                        (int) (editorEngine.getMediaState().getTotalDuration() * 1000.0F), renderMsec,
                        currentSticker.gVideoStartTime, currentSticker.gVideoEndTime, 14);
            }
        }
    }

    /**
     * Returns the path keyframe for a time: the first one at or before its start, the last one at
     * or after the last end, otherwise the segment covering [previous end, end). Example: segments
     * [1,2] and [2,3] give the first for 0.5 s and the second for 2.5 s. Returns null for a null
     * entity or empty path.
     */
    private FxMoveDragEntity findMoveDragEntity(FxStickerEntity entity, float time) {
        if (entity != null) {
            int size = entity.moveDragList.size();
            if (size > 0) {
                FxMoveDragEntity dragEntity = entity.moveDragList.get(0);
                if (time <= dragEntity.startTime) {
                    return dragEntity;
                }
                float startTime = dragEntity.startTime;
                List<FxMoveDragEntity> moveDragList = entity.moveDragList;
                size--;
                dragEntity = moveDragList.get(size);
                if (!(time >= dragEntity.endTime)) {
                    Iterator<FxMoveDragEntity> iterator = entity.moveDragList.iterator();
                    while (iterator.hasNext()) {
                        dragEntity = iterator.next();
                        if (time >= startTime && time < dragEntity.endTime) {
                            return dragEntity;
                        }
                        startTime = dragEntity.endTime;
                    }
                    return null;
                }
                return dragEntity;
            }
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.info(null,
                "onRequestPermissionsResult requestCode:" + requestCode + " permissions:"
                + LogUtil.joinObjects(permissions) + " grantResults:" + LogUtil.joinInts(grantResults));
        switch (requestCode) {
            case 2:
                // A grant (0) for request 2 shows the take-picture tip; anything else shows the
                // camera-refused tip.
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    TimedToast.show(media.video.music.slideshow.effect.R.string.user_permit_permission_take_picture_tip);
                    break;
                }
                TimedToast.show(media.video.music.slideshow.effect.R.string.user_refuse_permission_camera_tip);
                break;
            default:
                break;
        }
    }

    /**
     * Crops to a lossless PNG written at the URI from createCropOutputUri. The result comes back
     * through onActivityResult.
     */
    private void startCrop(Uri uri) {
        UCrop crop = UCrop.of(uri, createCropOutputUri(uri));
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        crop.withOptions(options);
        crop.start(activity);
    }

    private void handleCropResult(Intent intent) {
        Uri uri = UCrop.getOutput(intent);
        if (uri != null) {
            // Only a file URI is accepted; the sticker is then read from cropOutputPath, not from
            // the URI. Without a player, the path waits in pendingStickerPath for the first focus.
            if (uri.getScheme().equals("file")) {
                if (player != null) {
                    addStickerMethod(0, "UserAddLocalGif", cropOutputPath, 0);
                    imageAdded = true;
                    if (emojiPanel != null) {
                        emojiPanel.addUserSticker(cropOutputPath, 3);
                    }
                } else {
                    pendingStickerPath = cropOutputPath;
                }
            } else {
                TimedToast.show(media.video.music.slideshow.effect.R.string.toast_unexpected_error);
            }
        } else {
            TimedToast.show(media.video.music.slideshow.effect.R.string.toast_cannot_retrieve_cropped_image);
        }
    }

    private void handleCropError(Intent intent) {
        Throwable error = UCrop.getError(intent);
        if (error != null) {
            LogUtil.error("ConfigGifActivity", "handleCropError: ", error);
            TimedToast.show(error.getMessage());
        } else {
            TimedToast.show(media.video.music.slideshow.effect.R.string.toast_unexpected_error);
        }
    }

    /**
     * The tip is considered only once per activity, and only if settings allow it. It appears
     * after the configured delay if the window still has focus and the activity is not finishing.
     */
    private void showPreciseTimeTip() {
        if (!popupShown) {
            popupShown = true;
            if (SettingsUtil.shouldShowPreciseTimeTip(this)) {
                int delay = getResources().getInteger(media.video.music.slideshow.effect.R.integer.popup_delay_time);
                timelineHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ConfigGifActivity.this.isFinishing() && ConfigGifActivity.this.windowFocused) {
                            TipPopup.showTip(ConfigGifActivity.this, ConfigGifActivity.this.durationButton,
                                    media.video.music.slideshow.effect.R.string.set_precise_time, 0, 5, 3, null);
                        }
                    }
                }, delay);
            }
        }
    }

    /**
     * Types 1 to 4 reload the emoji panel's stickers when the panel exists. Type 5 opens the
     * drawing screen, whose result returns as request 51.
     */
    private class MaterialEventListener implements MessageListener {
        @Override
        public void onMessage(BusMessage message) {
            int type = message.getType();
            if (type == 1) {
                if (ConfigGifActivity.this.emojiPanel != null) {
                    ConfigGifActivity.this.emojiPanel.refreshStickers();
                }
            } else if (type == 2) {
                if (ConfigGifActivity.this.emojiPanel != null) {
                    ConfigGifActivity.this.emojiPanel.refreshStickers();
                }
            } else if (type == 3) {
                if (ConfigGifActivity.this.emojiPanel != null) {
                    ConfigGifActivity.this.emojiPanel.refreshStickers();
                }
            } else if (type == 4) {
                if (ConfigGifActivity.this.emojiPanel != null) {
                    ConfigGifActivity.this.emojiPanel.refreshStickers();
                }
            } else if (type == 5) {
                Intent intent = new Intent(ConfigGifActivity.this.activity, DrawStickerActivity.class);
                ConfigGifActivity.this.startActivityForResult(intent, 51);
            }
        }
    }

    /**
     * Handles the preview area (pause), the play button (resume) and the add button (choose a
     * GIF).
     */
    private class ViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case media.video.music.slideshow.effect.R.id.fl_preview_container_conf_sticker:
                    if (ConfigGifActivity.this.player != null && ConfigGifActivity.this.player.isPlaying()) {
                        ConfigGifActivity.this.switchPlayState(true);
                    }
                    break;
                case media.video.music.slideshow.effect.R.id.btn_preview_conf_sticker:
                    if (ConfigGifActivity.this.player != null && !ConfigGifActivity.this.player.isPlaying()) {
                        // If the timeline is still fast-scrolling, it is stopped and playback
                        // starts 500 ms later.
                        if (ConfigGifActivity.this.timelineView.getFastScrollMovingState()) {
                            ConfigGifActivity.this.timelineView.setFastScrollMoving(false);
                            ConfigGifActivity.this.mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ConfigGifActivity.this.switchPlayState(false);
                                }
                            }, 500L);
                            break;
                        }
                        ConfigGifActivity.this.switchPlayState(false);
                    }
                    break;
                case media.video.music.slideshow.effect.R.id.ib_add_sticker_conf_sticker:
                    if (ConfigGifActivity.this.player != null) {
                        // The database must find room for a sticker at the timeline's position and
                        // length. At most 4 stickers may already be at the current time; a fifth
                        // blocks the add.
                        if (!ConfigGifActivity.this.mediaDatabase.requestMultipleSpace(
                                ConfigGifActivity.this.timelineView.getMsecForTimeline(),
                                ConfigGifActivity.this.timelineView.getDurationMsec())) {
                            TimedToast.show(media.video.music.slideshow.effect.R.string.timeline_not_space);
                            break;
                        }
                        if (ConfigGifActivity.this.timelineView.countStickersAt(
                                (int) (ConfigGifActivity.this.player.getRenderTime() * 1000.0F)) >= 5) {
                            TimedToast.show(media.video.music.slideshow.effect.R.string.sticker_count_limit_info);
                            break;
                        }
                        ConfigGifActivity.this.stickerStartTime = ConfigGifActivity.this.player.getRenderTime();
                        if (ConfigGifActivity.this.totalDuration == 0.0F) {
                            ConfigGifActivity.this.totalDuration = ConfigGifActivity.this.mediaDatabase.getTotalDuration();
                        }
                        // Same span check as addStickerMethod with the 2 s default, so no picker
                        // opens when less than 0.5 s is free.
                        if (ConfigGifActivity.this.totalDuration <= 2.0F) {
                            ConfigGifActivity.this.stickerEndTime = ConfigGifActivity.this.totalDuration;
                        } else {
                            ConfigGifActivity.this.stickerEndTime = ConfigGifActivity.this.stickerStartTime + 2.0F;
                            if (ConfigGifActivity.this.stickerEndTime > ConfigGifActivity.this.totalDuration) {
                                ConfigGifActivity.this.stickerEndTime = ConfigGifActivity.this.totalDuration;
                            }
                        }
                        LogUtil.info("FreeCell",
                                " stickerStartTime=" + ConfigGifActivity.this.stickerStartTime + " | stickerEndTime="
                                + ConfigGifActivity.this.stickerEndTime);
                        if (ConfigGifActivity.this.stickerEndTime - ConfigGifActivity.this.stickerStartTime < 0.5F) {
                            TimedToast.show(media.video.music.slideshow.effect.R.string.timeline_not_space);
                            MobclickAgent.onEvent(ConfigGifActivity.this, "CONFIG_STICKER_NO_SPACE_NEW_1",
                                    "stickerStartTime:" + ConfigGifActivity.this.stickerStartTime + " stickerEndTime:"
                                    + ConfigGifActivity.this.stickerEndTime + " totalDuration:"
                                    + ConfigGifActivity.this.totalDuration + " listSize:"
                                    + ConfigGifActivity.this.mediaDatabase.getGifStickerList().size()
                                    + " editorRenderTime:" + ConfigGifActivity.this.editorRenderTime);
                            break;
                        }
                        // Playback is paused and the preview button shown before the picker opens,
                        // so the sticker is added at a fixed time when the result returns.
                        ConfigGifActivity.this.player.pause();
                        MobclickAgent.onEvent(ConfigGifActivity.this.activity, "GIF_CLICK_ADD_GIPHY_CHOOSE");
                        Bundle bundle = new Bundle();
                        bundle.putInt("categoryIndex", 4);
                        bundle.putString("categoryTitle", ConfigGifActivity.this.activity.getString(
                                media.video.music.slideshow.effect.R.string.config_text_toolbox_gip));
                        bundle.putInt("category_type", 1);
                        ActivityLauncher.startMaterialCategoryForResult(ConfigGifActivity.this.activity, bundle, 15);
                        ConfigGifActivity.this.previewButton.setVisibility(0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the player's and engine's messages and the internal re-render request 34. All
     * messages are ignored until both the player and the engine exist.
     */
    private class PlayerHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            if (ConfigGifActivity.this.player != null && ConfigGifActivity.this.editorEngine != null) {
                switch (message.what) {
                    case 0:
                        {
                            // Playback reached the end
                            if (ConfigGifActivity.this.isDraggingMove) {
                                // A recording that reaches the end is closed: the recorded
                                // segments are attached and the sticker is stretched to 10 ms
                                // before the end.
                                ConfigGifActivity.this.isDraggingMove = false;
                                ConfigGifActivity.this.freePuzzleView.setVisibility(8);
                                if (ConfigGifActivity.this.currentSticker.moveDragList.size() > 0) {
                                    if (ConfigGifActivity.this.currentDragEntity != null
                                            && !ConfigGifActivity.this.currentSticker.moveDragList.contains(ConfigGifActivity.this.currentDragEntity)) {
                                        ConfigGifActivity.this.currentSticker.moveDragList.add(
                                                ConfigGifActivity.this.currentDragEntity);
                                    }
                                } else {
                                    ConfigGifActivity.this.currentSticker.moveDragList.addAll(
                                            ConfigGifActivity.this.dragEntities);
                                }
                                ConfigGifActivity.this.currentSticker.endTime =
                                        ConfigGifActivity.this.editorEngine.getMediaState().getTotalDuration() - 0.01F;
                                ConfigGifActivity.this.currentSticker.gVideoEndTime =
                                        (int) (ConfigGifActivity.this.currentSticker.endTime * 1000.0F);
                                ConfigGifActivity.this.freePuzzleView.cancelMoveDrag();
                                PuzzleToken token = ConfigGifActivity.this.freePuzzleView.getTokenList().getCurrentToken();
                                if (token != null) {
                                    token.setTimeRange(ConfigGifActivity.this.currentSticker.gVideoStartTime,
                                            ConfigGifActivity.this.currentSticker.gVideoEndTime);
                                }
                                TimedToast.show(media.video.music.slideshow.effect.R.string.move_drag_video_play_stop);
                                ConfigGifActivity.this.dragEntities = null;
                                ConfigGifActivity.this.currentDragEntity = null;
                            }
                            // The services and player are rewound to 0, and the sticker nearest 0
                            // becomes the selection.
                            if (ConfigGifActivity.this.audioService != null) {
                                ConfigGifActivity.this.audioService.seekTo(0, false);
                            }
                            if (ConfigGifActivity.this.voiceService != null) {
                                ConfigGifActivity.this.voiceService.seekTo(0, false);
                            }
                            if (ConfigGifActivity.this.fxSoundService != null) {
                                ConfigGifActivity.this.fxSoundService.seekTo(0, false);
                            }
                            ConfigGifActivity.this.player.resetToStart();
                            ConfigGifActivity.this.freePuzzleView.setVisibility(0);
                            ConfigGifActivity.this.currentSticker = ConfigGifActivity.this.timelineView.findStickerNear(0);
                            if (ConfigGifActivity.this.currentSticker != null) {
                                ConfigGifActivity.this.freePuzzleView.getTokenList().selectToken(4,
                                        ConfigGifActivity.this.currentSticker.id);
                                ConfigGifActivity.this.refreshStickerPosition(true);
                                ConfigGifActivity.this.freePuzzleView.setIsDrawShow(true);
                            } else {
                                ConfigGifActivity.this.freePuzzleView.setIsDrawShowAll(false);
                            }
                            ConfigGifActivity.this.timelineView.dragSelect = false;
                            ConfigGifActivity.this.timelineView.setCurStickerEntity(ConfigGifActivity.this.currentSticker);
                            ConfigGifActivity.this.updateStickerControls(ConfigGifActivity.this.currentSticker);
                            break;
                        }
                    case 3:
                        {
                            // Playback progress update
                            Bundle data = message.getData();
                            float curTime = data.getFloat("cur_time");
                            float totalTime = data.getFloat("total_time");
                            // A time 1 ms short of the total is shown as the total. Example: total
                            // 8.0 s, progress 7.999 s → 7999 ms → 8000 ms.
                            int curMsec = (int) (curTime * 1000.0F);
                            if (curMsec == (int) (totalTime * 1000.0F) - 1) {
                                curMsec = (int) (totalTime * 1000.0F);
                            }
                            int msecForTimeline = ConfigGifActivity.this.timelineView.getMsecForTimeline();
                            // The services are synced to the timeline's ms plus the intro length,
                            // since the intro is not part of this clip list.
                            if (ConfigGifActivity.this.audioService != null) {
                                ConfigGifActivity.this.audioService.syncTime(
                                        ConfigGifActivity.this.leadingClipDuration + msecForTimeline);
                                ConfigGifActivity.this.audioService.syncProgress(ConfigGifActivity.this.editorEngine,
                                        ConfigGifActivity.this.leadingClipDuration + curMsec);
                            }
                            if (ConfigGifActivity.this.voiceService != null) {
                                ConfigGifActivity.this.voiceService.syncTime(
                                        ConfigGifActivity.this.leadingClipDuration + msecForTimeline);
                            }
                            if (ConfigGifActivity.this.fxSoundService != null) {
                                ConfigGifActivity.this.fxSoundService.syncTime(
                                        msecForTimeline + ConfigGifActivity.this.leadingClipDuration);
                            }
                            ConfigGifActivity.this.seekText.setText("" + SystemUtility.getTimeMinSecFormt(curMsec));
                            LogUtil.info("ConfigGifActivity", "================>" + curTime + "--->" + curMsec);
                            // Time 0 means playback was reset or the first clip was prepared.
                            // Services are stopped if idle, the UI returns to 0 and the video is
                            // prepared.
                            if (curTime == 0.0F) {
                                if (!ConfigGifActivity.this.player.isPlaying()) {
                                    if (ConfigGifActivity.this.voiceService != null) {
                                        ConfigGifActivity.this.voiceService.stopPlay();
                                    }
                                    if (ConfigGifActivity.this.audioService != null) {
                                        ConfigGifActivity.this.audioService.stopPlay();
                                    }
                                    if (ConfigGifActivity.this.fxSoundService != null) {
                                        ConfigGifActivity.this.fxSoundService.stopPlay();
                                    }
                                }
                                ConfigGifActivity.this.timelineView.scrollToTime(0, false);
                                ConfigGifActivity.this.seekText.setText(SystemUtility.getTimeMinSecFormt(0));
                                if (ConfigGifActivity.this.player.isPlaying()) {
                                    ConfigGifActivity.this.previewButton.setVisibility(8);
                                } else {
                                    ConfigGifActivity.this.previewButton.setVisibility(0);
                                }
                                ConfigGifActivity.this.onVideoPrepared(curTime);
                            } else if (ConfigGifActivity.this.player.isPlaying()) {
                                // While recording, once the time comes within 0.25 s of the
                                // sticker end, the ms end is set to the current time.
                                if (ConfigGifActivity.this.isDraggingMove && ConfigGifActivity.this.currentSticker != null
                                        && (0.25F + curTime) * 1000.0F > ConfigGifActivity.this.currentSticker.gVideoEndTime) {
                                    ConfigGifActivity.this.currentSticker.gVideoEndTime = (int) (curTime * 1000.0F);
                                }
                                ConfigGifActivity.this.timelineView.scrollToTime(curMsec, false);
                                ConfigGifActivity.this.seekText.setText("" + SystemUtility.getTimeMinSecFormt(curMsec));
                            }
                            // When the clip index changes, a switch from video to image stops the
                            // decoder and redraws the frame; a switch between two images only
                            // redraws.
                            int clipIndex = Integer.valueOf(ConfigGifActivity.this.editorEngine.getClipIndexByTime(curTime));
                            if (ConfigGifActivity.this.currentClipIndex != clipIndex) {
                                ArrayList<MediaClip2> list = ConfigGifActivity.this.editorEngine.getMediaState()
                                        .getClipList();
                                if (list != null) {
                                    if (ConfigGifActivity.this.currentClipIndex >= 0
                                            && list.size() - 1 >= ConfigGifActivity.this.currentClipIndex
                                            && clipIndex >= 0 && list.size() - 1 >= clipIndex) {
                                        MediaClip2 previousClip = list.get(ConfigGifActivity.this.currentClipIndex);
                                        MediaClip2 nextClip = list.get(clipIndex);
                                        if (previousClip.type == MediaType.Video && nextClip.type == MediaType.Image) {
                                            ConfigGifActivity.this.player.stopVideo();
                                            ConfigGifActivity.this.player.refreshFrame();
                                        } else if (previousClip.type == MediaType.Image && nextClip.type == MediaType.Image) {
                                            ConfigGifActivity.this.player.refreshFrame();
                                        }
                                    }
                                    ConfigGifActivity.this.currentClipIndex = clipIndex;
                                }
                            }
                            break;
                        }
                    case 8:
                        // Prepares the clips only once the first focus has built the player, then
                        // sets play state 1.
                        if (ConfigGifActivity.this.playerReady) {
                            ConfigGifActivity.this.editorEngine.setMediaDatabase(ConfigGifActivity.this.mediaDatabase);
                            ConfigGifActivity.this.editorEngine.prepareClips(true, 0);
                            ConfigGifActivity.this.player.setPlayState(1);
                        }
                        break;
                    case 26:
                        {
                            // Handles the video-ready message by seeking and starting the source
                            // at the current render time.
                            message.getData().getBoolean("state");
                            ConfigGifActivity.this.onVideoPrepared(ConfigGifActivity.this.player.getRenderTime());
                            break;
                        }
                    case 34:
                        // Push the changed stickers to the engine
                        if (!ConfigGifActivity.this.updatingStickers && ConfigGifActivity.this.editorEngine != null) {
                            ConfigGifActivity.this.updatingStickers = true;
                            ConfigGifActivity.this.editorEngine.refreshStickers(ConfigGifActivity.this.mediaDatabase);
                            ConfigGifActivity.this.updatingStickers = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
