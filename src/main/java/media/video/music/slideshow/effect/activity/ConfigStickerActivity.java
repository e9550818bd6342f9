/*
 * Hosts the sticker editor over a playing preview of a slideshow project. onCreate reads the
 * project from the intent, removes any appended head and tail clips and keeps a deep copy of the
 * sticker list so a cancel can restore it. The first window focus builds the VideoPlayer and
 * EditorEngine, loads the timeline view and creates one PuzzleToken in FreePuzzleView for each
 * existing sticker. Drags, trims, taps and recorded motion change the current FxStickerEntity and
 * then post message 34, which makes UiHandler refresh the engine from the media database. The
 * three sound services follow the player's time, and finishWithResult puts the removed clips back
 * and returns the project to EditorActivity with result code 7.
 */
package media.video.music.slideshow.effect.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.effects.StickerEffect;
import hl.productor.engine.VideoPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.decode.DecodeState;
import media.video.music.slideshow.effect.emoji.EmojiPanel;
import media.video.music.slideshow.effect.model.MediaClip2;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.playback.MessageBus;
import media.video.music.slideshow.effect.gifdecoder.GifView;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.common.FileUtils;
import media.video.music.slideshow.effect.common.StringCheckUtil;
import media.video.music.slideshow.effect.common.UriUtils;
import media.video.music.slideshow.effect.videoinfo.BitmapFilter;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.service.FxSoundService;
import media.video.music.slideshow.effect.service.VoiceClipService;
import media.video.music.slideshow.effect.tool.FreePuzzleView;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.PuzzleToken;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.tool.StickerTimelineView;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.tool.TipPopup;
import com.yalantis.ucrop.UCrop;
import media.video.music.slideshow.effect.util.CameraUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.PermissionUtils;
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
 * 贴纸编辑界面，包括添加贴纸、设置贴纸位置、贴纸持续时长等
 */
public class ConfigStickerActivity extends BaseActivity implements EmojiPanel.EmojiEventListener,
        StickerTimelineView.TimelineListener {
    /**
     * Screen size in pixels, filled in onCreate. The width sets the square height of the preview
     * container and the size of the emoji popup and the long-press preview.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Size of the GL preview, read from the intent in onCreate. It is the reference size for
     * sticker borders, for where a new sticker is centred and for rescaling sticker positions in
     * applyStickerTransform.
     */
    private static int glWidth = 0;
    private static int glHeight = 0;
    public static boolean popupTipsEnabled = true;
    /**
     * Created in initPreviewPlayer on the first window focus, so the handlers that can run before
     * that null-check it.
     */
    private VideoPlayer videoPlayer;
    /**
     * Wraps videoPlayer and supplies the timeline, clip indices and clip start times; UiHandler
     * ignores every message while this or videoPlayer is null.
     */
    private EditorEngine timelinePlayer;
    private Handler uiHandler;
    private PopupWindow emojiPopup;
    private EmojiPanel emojiView;
    private ConfigStickerActivity activity;
    private String tempFileName;
    private File tempFile;
    private File protraitFile;
    private Uri tempUri;
    private Uri outputUri;
    /**
     * The sticker that gestures, trims and deletes act on. Several handlers refill it by looking
     * up the sticker at the playhead when it is null.
     */
    private FxStickerEntity currentSticker = null;
    private PuzzleToken activeToken;
    private FreePuzzleView freePuzzleView;
    private boolean isRestarted = false;
    private Button durationButton;
    private WindowManager.LayoutParams tipsLayoutParams;
    private WindowManager windowManager;
    /**
     * Set when FreePuzzleView has no centre yet and was moved to its static fallback centre; the
     * first onInitCell of a new token reads it and clears it once it has corrected the token's
     * position.
     */
    private boolean isInitCell;
    /**
     * The appended clips that onCreate removes from the clip array; finishWithResult reinserts
     * them. Each is null when the project had no such clip.
     */
    private MediaClip headClip;
    private MediaClip tailClip;
    private Handler eventHandler;
    private Toolbar toolbar;
    /**
     * Used while motion is recorded: the start is the time the first new segment begins and the
     * end is the sticker's end before recording, which onCellUp restores when the recording ends
     * earlier.
     */
    private float stickerStartTimeBackup;
    private float stickerEndTimeBackup;
    /**
     * True between enabling move-drag mode and the end of that recording, either on touch up in
     * onCellUp or at the end of playback in UiHandler.
     */
    private boolean isMoveDragging = false;
    private boolean isTokenSwitched;
    private View tipsView;
    private MediaDatabase mediaDatabase;
    private FrameLayout stickerPreviewContainer;
    private Button previewButton;
    private TextView lengthText;
    private TextView seekText;
    private StickerTimelineView timelineView;
    private ImageButton addStickerButton;
    private ImageButton deleteStickerButton;
    private int totalRenderTime;
    /**
     * Deep copy of the incoming sticker list; finishWithResult(false) puts it back into the
     * database so edits are dropped.
     */
    private ArrayList<FxStickerEntity> stickerList;
    private RelativeLayout glViewContainer;
    private FrameLayout commonPreviewContainer;
    private final String logTag = "ConfigStickerActivity";
    private AudioClipService audioService = null;
    private VoiceClipService voiceService = null;
    private FxSoundService fxSoundService = null;
    /**
     * Clip index seen on the previous progress message, -1 before the first; a change triggers the
     * decoder handling for clip boundaries in UiHandler.
     */
    int lastClipIndex = -1;
    /**
     * Guards the refresh for message 34 so it does not start again while the engine is refreshing.
     */
    private boolean isSeeking = false;
    private String tempDir = StoragePaths.getWorkDir() + File.separator + "Temp" + File.separator;
    private String userStickerDir = StoragePaths.getWorkDir() + File.separator + "UserSticker" + File.separator;
    /**
     * Destination of the current crop, set in createSaveUri and read in handleCropResult.
     */
    private String captureFilePath = "";
    private ServiceEventReceiver serviceEventListener = new ServiceEventReceiver();
    /**
     * Timeline length in seconds, taken from the engine once the timeline is loaded; sticker
     * placement falls back to the database total while it is still zero.
     */
    float totalDuration = 0;
    private int popupDelayTime = 0;
    /**
     * Playhead position in seconds passed in by the editor. onCreate zeroes it when a head clip is
     * removed and moves it to the last clip when the clip index is out of range.
     */
    private float editorRenderTime = 0;
    private int editorClipIndex = 0;
    private boolean isFirstFocus = true;
    private boolean isResumed = false;
    /**
     * Length in milliseconds of the removed head clip, 0 when there is none. It is added to player
     * times sent to the audio and voice services so they stay aligned with the full project.
     */
    private int headClipDuration = 0;
    /**
     * Set by any sticker edit; onBackPressed then asks whether to save instead of leaving at once.
     */
    private boolean isStickerChanged = false;
    /**
     * Path of a cropped sticker that arrived before the player existed; onWindowFocusChanged adds
     * it once the player is ready.
     */
    private String pendingStickerPath = null;
    /**
     * Path of a user sticker to add to the emoji panel when the panel does not exist yet;
     * showEmojiPopup adds it on creation.
     */
    private String pendingEmojiPath = null;
    private boolean isDurationTipShown = false;
    /**
     * Read by onPrepareOptionsMenu: false hides the confirm action while the emoji popup is open.
     */
    private boolean isOptionsMenuEnabled = true;
    /**
     * Recording state: the segment most recently created and the segments collected since
     * move-drag mode began. Both are null when nothing is being recorded.
     */
    private FxMoveDragEntity currentMoveDrag = null;
    private List<FxMoveDragEntity> moveDragList = null;
    /**
     * Set when onPause had to pause a playing preview, so onResume knows to start playback again.
     */
    boolean isPausedByUser = false;
    float touchDownX = 0;
    private float previousX = 0;
    int selectedIndex = -1;
    /**
     * Set right after initPreviewPlayer; message 8, posted inside that method, loads the database
     * into the engine only when this is true.
     */
    private boolean isPrepared = false;
    /**
     * Makes the first window focus build the player; later focus changes skip it.
     */
    boolean needsPlayerInit = true;
    /**
     * Stream feeding the GIF shown in the long-press preview; removeTipsView closes it.
     */
    private InputStream gifInputStream = null;
    private int lastTouchX = 0;
    private int lastTouchY = 0;
    /**
     * Time range in seconds for the next sticker. The add button handler and addStickerAt compute
     * it, and addStickerInternal reads it.
     */
    private float stickerStartTime = 0;
    private float stickerEndTime = 0;
    private boolean isStickerAdded = false;
    /**
     * Position of the player view inside its container, -1 until the post in initPreviewPlayer
     * reads it; passed to addSticker with each new sticker.
     */
    float centerX = -1;
    float centerY = -1;
    private String cropSourcePath = null;
    private boolean needRefresh = true;

    /**
     * On connection the music service gets the project music and sound list, starts playing and is
     * tied to the player; a disconnect clears the field so resumeServices binds it again.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = ((AudioClipService.AudioBinder) service).getService();
            if (audioService != null) {
                // The same music value is passed for both arguments.
                audioService.setMusic(mediaDatabase.f_music, mediaDatabase.f_music);
                audioService.setSoundList(mediaDatabase.getSoundList());
                audioService.play();
                audioService.setPlayer(videoPlayer);
            }
        }
    };

    /**
     * Same pattern for the voice service, which is also moved to the player's current time before
     * it plays.
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceService = ((VoiceClipService.VoiceBinder) service).getService();
            if (voiceService != null) {
                voiceService.setMusic(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceService.setVoiceList(mediaDatabase.getVoiceList());
                // Player time in seconds becomes milliseconds and gains headClipDuration because
                // the service works on the project that still includes the head clip; for example
                // 3.2 s with a 2000 ms head clip seeks to 5200.
                voiceService.seek((int) (videoPlayer.getRenderTime() * 1000) + headClipDuration, videoPlayer.isPlaying());
                voiceService.play();
                voiceService.setPlayer(videoPlayer);
            }
        }
    };

    /**
     * Same pattern for the sound effect service; it is synced to the player time, without the head
     * offset, when the player already exists.
     */
    private ServiceConnection fxSoundConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            fxSoundService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            fxSoundService = ((FxSoundService.FxSoundBinder) service).getService();
            if (fxSoundService != null) {
                fxSoundService.setSoundList(mediaDatabase.getFxSoundEntityList());
                if (videoPlayer != null) {
                    fxSoundService.syncTime((int) (videoPlayer.getRenderTime() * 1000));
                }
                fxSoundService.play();
                fxSoundService.setPlayer(videoPlayer);
            }
        }
    };

    /**
     * Reads the project and preview settings from the intent, strips the appended clips and backs
     * up the stickers before the views are built. The player itself is created later, in
     * onWindowFocusChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Static fields, so every instance sees the latest values.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        setContentView(R.layout.activity_conf_sticker);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        glWidth = intent.getIntExtra("glWidthEditor", screenWidth);
        // Both sizes default to the screen width, a square preview matching the square container
        // set in findViews.
        glHeight = intent.getIntExtra("glHeightEditor", screenWidth);
        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0.0f);
        editorClipIndex = intent.getIntExtra("editorClipIndex", 0);
        // This is the database's own list, so the removals below change the project until
        // finishWithResult puts the clips back.
        ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
        // 去掉首尾追加的片段，退出时再加回
        tailClip = clipArray.get(clipArray.size() - 1);
        // The tail is checked and removed first so that index 0 is still the head when it is
        // examined next.
        if (tailClip.isAppendClip) {
            clipArray.remove(clipArray.size() - 1);
        } else {
            tailClip = null;
        }
        headClip = clipArray.get(0);
        if (headClip.isAppendClip) {
            clipArray.remove(0);
            // The incoming playhead is dropped and the preview starts at 0 because the removed
            // head clip shifts every later time.
            editorRenderTime = 0.0f;
            headClipDuration = headClip.duration;
        } else {
            headClip = null;
        }
        // An index past the remaining clips is moved to the last clip, with the playhead 100 ms
        // before the end; a total of 12000 ms gives 11.9 s.
        if (editorClipIndex >= clipArray.size()) {
            editorClipIndex = clipArray.size() - 1;
            editorRenderTime = (mediaDatabase.getTotalDuration() - 100) / 1000.0f;
        }
        LogUtil.d("Sticker", "onCreate editorRenderTime:" + editorRenderTime + " | editorClipIndex:" + editorClipIndex);
        // 备份原贴纸列表，取消修改时用于还原
        stickerList = new ArrayList<>();
        // A deep copy, so later changes to the live sticker objects do not reach the backup.
        if (mediaDatabase != null && mediaDatabase.getStickerList() != null) {
            stickerList.addAll(SerializationUtil.deepCopyList(mediaDatabase.getStickerList()));
        }
        findViews();
        initViews();
        registerEventListeners();
        // Read here but not used elsewhere; showPopupTips reads the same resource itself.
        popupDelayTime = getResources().getInteger(R.integer.popup_delay_time);
    }

    /**
     * Creates the handler that the timeline view is given in initPreviewPlayer; message 10 redraws
     * the timeline and showPopupTips posts its delayed tip on it.
     */
    private void initViews() {
        eventHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 刷新视图
                    case 10:
                        timelineView.invalidate();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Looks up the views, makes the preview container a square of screen width, sets up the
     * toolbar and wires the click, timeline and FreePuzzleView callbacks. The add and delete
     * buttons start disabled and are enabled once the player is running.
     */
    private void findViews() {
        stickerPreviewContainer = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.fl_preview_container_conf_sticker);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
        stickerPreviewContainer.setLayoutParams(params);
        previewButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.btn_preview_conf_sticker);
        lengthText = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tv_length_conf_sticker);
        seekText = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tv_seek_conf_sticker);
        timelineView = (StickerTimelineView) findViewById(media.video.music.slideshow.effect.R.id.timeline_view_conf_sticker);
        addStickerButton = (ImageButton) findViewById(media.video.music.slideshow.effect.R.id.ib_add_sticker_conf_sticker);
        deleteStickerButton = (ImageButton) findViewById(media.video.music.slideshow.effect.R.id.ib_del_sticker_conf_sticker);
        glViewContainer = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.rl_fx_openglview_conf_sticker);
        commonPreviewContainer = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.fl_preview_container_common);
        TipsClickListener clickListener = new TipsClickListener();
        toolbar = (Toolbar) findViewById(media.video.music.slideshow.effect.R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor_sticker));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);
        // One TipsClickListener serves the preview area, play button, delete button and add
        // button, and switches on the view id.
        stickerPreviewContainer.setOnClickListener(clickListener);
        previewButton.setOnClickListener(clickListener);
        deleteStickerButton.setOnClickListener(clickListener);
        addStickerButton.setOnClickListener(clickListener);
        addStickerButton.setEnabled(false);
        deleteStickerButton.setEnabled(false);
        uiHandler = new UiHandler();
        timelineView.setOnTimelineListener(this);
        seekText.setText("" + SystemUtility.getTimeMinSecFormt(0));
        freePuzzleView = (FreePuzzleView) findViewById(media.video.music.slideshow.effect.R.id.freepuzzleview_sticker);
        // These callbacks turn gestures on sticker tokens into changes of the current sticker,
        // then post message 34 so the engine renders them.
        freePuzzleView.setOnCellDataListener(new FreePuzzleView.OnCellDataListener() {
            @Override
            public void onCellMove(int mode, Matrix matrix, float translateDx, float translateDy, float scaleSx,
                    float scaleSy, float rotateDegrees, float[] centers, float posX, float posY, float rotationChange,
                    double cosDegree, float totalScale, boolean isUp) {
                LogUtil.i("Sticker",
                        "freePuzzleView_sticker.OnCellDateListener mode:" + mode + " translate_dx:" + translateDx
                        + " translate_dy:" + translateDy + " scale_sx:" + scaleSx + " scale_sy:" + scaleSy
                        + " rotate_degrees:" + rotateDegrees + " centerX:" + posX + " centerY:" + posY
                        + " rotationChange:" + rotationChange + " cosDegree:" + cosDegree);
                // With no current sticker, the sticker at a point 0.01 s later is used, so a
                // sticker whose range starts exactly at the playhead still counts; without one the
                // gesture is ignored.
                if (currentSticker == null) {
                    currentSticker = findStickerAtTime(videoPlayer.getRenderTime() + 0.01f);
                    if (currentSticker == null) {
                        return;
                    }
                }
                if (videoPlayer != null) {
                    // Mode 1 carries a new position in posX/posY; mode 3 carries scale factors and
                    // a rotation change.
                    switch (mode) {
                        case 1: {
                            // While recording, each move event adds a segment from the previous
                            // segment's end to the current play time at the new position. With a
                            // start of 2.0 and events at 2.3 and 2.5, the segments are 2.0–2.3 and
                            // 2.3–2.5.
                            if (isMoveDragging) {
                                int size = moveDragList.size();
                                if (size == 0) {
                                    currentMoveDrag = new FxMoveDragEntity(stickerStartTimeBackup,
                                            videoPlayer.getRenderTime(), posX, posY);
                                    moveDragList.add(currentMoveDrag);
                                } else {
                                    float renderTime = videoPlayer.getRenderTime();
                                    // A render time of 0 makes no segment, since it cannot follow
                                    // an earlier one.
                                    if (renderTime > 0.0f) {
                                        currentMoveDrag = new FxMoveDragEntity(moveDragList.get(size - 1).endTime,
                                                renderTime, posX, posY);
                                        moveDragList.add(currentMoveDrag);
                                        // New segments go straight into the sticker only when it
                                        // already had segments; otherwise onCellUp or the end of
                                        // playback copies the whole list.
                                        if (currentSticker.moveDragList.size() > 0) {
                                            currentSticker.moveDragList.add(currentMoveDrag);
                                        }
                                    }
                                }
                            } else {
                                int size = currentSticker.moveDragList.size();
                                if (size > 0) {
                                    float renderTime = videoPlayer.getRenderTime();
                                    FxMoveDragEntity first = currentSticker.moveDragList.get(0);
                                    if (renderTime <= first.startTime) {
                                        first.posX = posX;
                                        first.posY = posY;
                                    } else {
                                        FxMoveDragEntity last = currentSticker.moveDragList.get(size - 1);
                                        if (renderTime >= last.endTime) {
                                            last.posX = posX;
                                            last.posY = posY;
                                        } else {
                                            for (FxMoveDragEntity moveDrag : currentSticker.moveDragList) {
                                                if (renderTime >= moveDrag.startTime && renderTime < moveDrag.endTime) {
                                                    moveDrag.posX = posX;
                                                    moveDrag.posY = posY;
                                                    continue;
                                                }
                                                if (moveDrag.startTime > renderTime) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            currentSticker.stickerPosX = posX;
                            currentSticker.stickerPosY = posY;
                            // The token's matrix is saved so the same placement can be rebuilt
                            // later in initStickerTokens.
                            matrix.getValues(currentSticker.matrix_value);
                            Message message = new Message();
                            message.what = 34;
                            uiHandler.sendMessage(message);
                            break;
                        }
                        case 3: {
                            // Sizes are the size at gesture start times the factor, for example
                            // 100×80 with 1.5 and 1.5 giving 150×120; onCellUp then makes the new
                            // size the start size.
                            currentSticker.stickerWidth = currentSticker.stickerInitWidth * scaleSx;
                            currentSticker.stickerHeight = currentSticker.stickerInitHeight * scaleSy;
                            if (freePuzzleView.getTokenList() != null) {
                                PuzzleToken token = freePuzzleView.getTokenList().getFocusToken();
                                if (token != null) {
                                    // The focused token's rotation is saved as the initial
                                    // rotation that initStickerTokens puts back on the token.
                                    currentSticker.rotate_init = token.rotation;
                                }
                            }
                            if (mode == 3) {
                                LogUtil.i("Sticker", "rotationChange-1:" + rotationChange);
                                float rotation;
                                // The gesture change becomes a positive angle: −30 gives 30 and 30
                                // gives 330.
                                if (rotationChange < 0.0f) {
                                    rotation = -rotationChange;
                                } else {
                                    rotation = 360.0f - rotationChange;
                                }
                                LogUtil.i("Sticker", "rotationChange-2:" + rotation);
                                currentSticker.stickerRotation = rotation;
                            }
                            LogUtil.i("Sticker",
                                    "freePuzzleView_sticker.OnCellDateListener oldRotation:"
                                    + currentSticker.stickerInitRotation + " curRot:"
                                    + currentSticker.stickerRotation + " changeRot:" + rotateDegrees);
                            matrix.getValues(currentSticker.matrix_value);
                            mediaDatabase.updateStickerEntity(currentSticker);
                            Message message = new Message();
                            message.what = 34;
                            uiHandler.sendMessage(message);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }

            // Called when the finger lifts. It ends a motion recording or writes the final
            // position into the segment at the playhead, and it makes the current size and
            // rotation the base for the next scale or rotate gesture.
            @Override
            public void onCellUp(int mode, Matrix matrix, float translateDx, float translateDy, float scale,
                    float posX, float posY, boolean skipRefresh, boolean isChanged) {
                isStickerChanged = true;
                if (currentSticker == null) {
                    currentSticker = findStickerAtTime(videoPlayer.getRenderTime() + 0.01f);
                    if (currentSticker == null) {
                        return;
                    }
                }
                // Only position changes are handled here; for mode 3 only the size and rotation
                // bases at the end are updated.
                if (mode != 3) {
                    if (isMoveDragging) {
                        isMoveDragging = false;
                        timelineView.setIsDragSelect(false);
                        // Recording ends: playback stops so the last segment ends at a fixed time.
                        if (videoPlayer.isPlaying()) {
                            videoPlayer.pause();
                        }
                        if (moveDragList != null && moveDragList.size() > 0) {
                            float renderTime = videoPlayer.getRenderTime();
                            if (renderTime > 0.0f) {
                                // The final segment runs from the last segment's end to now and
                                // lasts at least until 0.5 s after the sticker start; with a start
                                // of 4.0 and now at 4.2 it ends at 4.5.
                                currentMoveDrag = new FxMoveDragEntity(0.0f, renderTime, posX, posY);
                                currentMoveDrag.startTime = moveDragList.get(moveDragList.size() - 1).endTime;
                                if (currentMoveDrag.endTime - currentSticker.startTime < 0.5f) {
                                    currentMoveDrag.endTime = currentSticker.startTime + 0.5f;
                                }
                                moveDragList.add(currentMoveDrag);
                            } else {
                                currentMoveDrag = moveDragList.get(moveDragList.size() - 1);
                            }
                            // The sticker ends at the later of the last recorded segment and the
                            // end it had before recording.
                            if (currentMoveDrag.endTime >= stickerEndTimeBackup) {
                                currentSticker.endTime = currentMoveDrag.endTime;
                            } else {
                                currentSticker.endTime = stickerEndTimeBackup;
                            }
                            currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
                            // With existing segments only the final one is appended, because the
                            // move handler already added the others; otherwise the whole recorded
                            // list is copied.
                            if (currentSticker.moveDragList.size() > 0) {
                                currentSticker.moveDragList.add(currentMoveDrag);
                            } else {
                                currentSticker.moveDragList.addAll(moveDragList);
                            }
                        } else {
                            currentSticker.endTime = stickerEndTimeBackup;
                            currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
                        }
                        freePuzzleView.resetState();
                        moveDragList = null;
                        currentMoveDrag = null;
                        // After 100 ms the preview moves to 1 ms before the new end, the focused
                        // token takes the new range and the tokens are repositioned for that time.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                float seekToTime = currentSticker.endTime - 0.001f;
                                seekTo(seekToTime);
                                timelineView.seekToTime((int) (seekToTime * 1000), false);
                                seekText.setText(SystemUtility.getTimeMinSecFormt((int) (seekToTime * 1000)));
                                PuzzleToken token = freePuzzleView.getTokenList().getFocusToken();
                                if (token != null) {
                                    token.setTimeRange(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
                                }
                                applyStickerTransform(false);
                            }
                        }, 100);
                    } else {
                        // Same segment search as in onCellMove, applied to the position where the
                        // finger lifted.
                        int size = currentSticker.moveDragList.size();
                        if (size > 0) {
                            float renderTime = videoPlayer.getRenderTime();
                            FxMoveDragEntity first = currentSticker.moveDragList.get(0);
                            if (renderTime <= first.startTime) {
                                first.posX = posX;
                                first.posY = posY;
                            } else {
                                FxMoveDragEntity last = currentSticker.moveDragList.get(size - 1);
                                if (renderTime >= last.endTime) {
                                    last.posX = posX;
                                    last.posY = posY;
                                } else {
                                    for (FxMoveDragEntity moveDrag : currentSticker.moveDragList) {
                                        if (renderTime >= moveDrag.startTime && renderTime < moveDrag.endTime) {
                                            moveDrag.posX = posX;
                                            moveDrag.posY = posY;
                                            continue;
                                        }
                                        if (moveDrag.startTime > renderTime) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    currentSticker.stickerPosX = posX;
                    currentSticker.stickerPosY = posY;
                    matrix.getValues(currentSticker.matrix_value);
                    mediaDatabase.updateStickerEntity(currentSticker);
                    // A caller can suppress the refresh.
                    if (!skipRefresh) {
                        Message message = new Message();
                        message.what = 34;
                        uiHandler.sendMessage(message);
                    }
                }
                // The next scale or rotate gesture then starts from what the sticker looks like
                // now.
                currentSticker.stickerInitWidth = currentSticker.stickerWidth;
                currentSticker.stickerInitHeight = currentSticker.stickerHeight;
                currentSticker.stickerInitRotation = currentSticker.stickerRotation;
            }

            // Starts a motion recording for the current sticker and starts playback so the
            // finger's path can be sampled against time. It needs the sticker, the player and the
            // engine.
            @Override
            public void onMoveDragModeChanged(boolean enabled) {
                if (enabled && (currentSticker != null && videoPlayer != null && timelinePlayer != null)) {
                    moveDragList = new ArrayList<>();
                    stickerStartTimeBackup = videoPlayer.getRenderTime();
                    stickerEndTimeBackup = currentSticker.endTime;
                    // Segments starting at or before the playhead are kept, and the first later
                    // segment ends the scan, so recording replaces everything after now. Kept
                    // segments make recording continue from the last kept end; with none kept, the
                    // sticker's position becomes the token centre.
                    if (currentSticker.moveDragList.size() > 0) {
                        List<FxMoveDragEntity> keptList = new ArrayList<>();
                        for (FxMoveDragEntity moveDrag : currentSticker.moveDragList) {
                            if (moveDrag.startTime <= stickerStartTimeBackup) {
                                keptList.add(moveDrag);
                                continue;
                            }
                            if (moveDrag.endTime > stickerStartTimeBackup) {
                                break;
                            }
                        }
                        if (keptList.size() > 0) {
                            stickerStartTimeBackup = keptList.get(keptList.size() - 1).endTime;
                        } else if (freePuzzleView.getTokenList() != null
                                && freePuzzleView.getTokenList().getFocusToken() != null) {
                            PointF center = freePuzzleView.getTokenList().getFocusToken().getCenter();
                            currentSticker.stickerPosX = center.x;
                            currentSticker.stickerPosY = center.y;
                        }
                        currentSticker.moveDragList = keptList;
                    }
                    // The sticker is stretched to 0.01 s before the timeline end so it stays
                    // visible for the whole recording; onCellUp or the end of playback sets the
                    // real end.
                    currentSticker.endTime = timelinePlayer.getTimeline().getTotalDuration() - 0.01f;
                    Message message = new Message();
                    message.what = 34;
                    uiHandler.sendMessage(message);
                    if (!videoPlayer.isPlaying()) {
                        videoPlayer.play();
                    }
                    isMoveDragging = true;
                }
            }

            @Override
            public void onTouchStart() {
            }

            @Override
            public void onTouchEnd() {
            }

            // A tap picks the token under the finger that is visible at the playhead; when it
            // belongs to another sticker, that sticker becomes current, is focused on the timeline
            // and in the overlay, is placed for the current size and time, and is raised with
            // updateStickerSort.
            @Override
            public void onCellClick(float x, float y) {
                if (currentSticker != null && videoPlayer != null && freePuzzleView.getTokenList() != null) {
                    float renderTime = videoPlayer.getRenderTime();
                    PuzzleToken token = freePuzzleView.getTokenList()
                            .findTokenAtPoint(1, currentSticker.id, (int) (renderTime * 1000), x, y);
                    if (token != null && currentSticker.id != token.id) {
                        currentSticker = timelineView.findStickerById(token.id);
                        if (currentSticker != null) {
                            timelineView.setCurStickerEntity(currentSticker);
                            freePuzzleView.getTokenList().setFocus(1, currentSticker.id);
                            if (!isTokenSwitched && (currentSticker.stickerModifyViewWidth != glWidth
                                    || currentSticker.stickerModifyViewHeight != glHeight)) {
                                applyStickerTransform(false);
                            }
                            applyStickerTransform(false);
                            isTokenSwitched = true;
                            freePuzzleView.setIsDrawShow(true);
                            mediaDatabase.updateStickerSort(currentSticker);
                        }
                    }
                }
            }

            // Mirrors drag-point selection to the timeline view and sends an analytics event when
            // a point is selected.
            @Override
            public void onDragPointSelected(boolean selected) {
                timelineView.setIsDragSelect(selected);
                if (selected) {
                    MobclickAgent.onEvent(activity, "CLICK_TOUCH_EVENT_STICKER_DRAG_POINT");
                }
            }
        });
        durationButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.bt_duration_selection);
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDurationSelection();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    /**
     * Home goes through onBackPressed, so unsaved edits bring up the save dialog; the confirm
     * action keeps the edits.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == media.video.music.slideshow.effect.R.id.action_next_tick) {
            finishWithResult(true);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * The confirm action is hidden while the emoji popup is open, because showEmojiPopup clears
     * isOptionsMenuEnabled and the popup's dismiss sets it again.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isOptionsMenuEnabled) {
            menu.findItem(media.video.music.slideshow.effect.R.id.action_next_tick).setVisible(true);
        } else {
            menu.findItem(media.video.music.slideshow.effect.R.id.action_next_tick).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A playing preview is paused, its rendering suspended and the sound services paused, and
     * isPausedByUser records that onResume should resume it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        MobclickAgent.onPause(this);
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            isPausedByUser = true;
            videoPlayer.pause();
            videoPlayer.suspendRender();
            pauseServices();
        } else {
            isPausedByUser = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isRestarted = true;
    }

    /**
     * Rendering is turned back on first, since onStop turned it off; a preview that onPause
     * interrupted restarts after 800 ms, along with the sound services.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (videoPlayer != null) {
            videoPlayer.setRenderEnabled(true);
        }
        if (isPausedByUser) {
            isPausedByUser = false;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoPlayer.play();
                    resumeServices();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }
    }

    /**
     * A service that is still connected resumes playing; otherwise it is bound again and starts
     * playing in its onServiceConnected.
     */
    private synchronized void resumeServices() {
        if (audioService != null) {
            audioService.play();
        } else {
            bindAudioService();
        }

        if (voiceService != null) {
            voiceService.play();
        } else {
            bindVoiceService();
        }

        if (fxSoundService != null) {
            fxSoundService.play();
        } else {
            bindFxSoundService();
        }
    }

    /**
     * When the clip at the given time is a video, the decoder is moved to the matching position in
     * the source and started. The position is the player time minus the clip's timeline start plus
     * its trim start: 5.0 s in a clip starting at 3.0 s trimmed by 1.5 s gives 3.5 s, seeked as
     * 3510 ms.
     */
    private void syncPreparedPlayback(float renderTime) {
        if (videoPlayer != null && timelinePlayer != null) {
            int tmp_cur_clip_index = timelinePlayer.getClipIndex(renderTime);
            ArrayList<MediaClip2> clip_list = timelinePlayer.getTimeline().getClipList();
            if (clip_list != null) {
                LogUtil.i("ClearVideoPath",
                        "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                                + tmp_cur_clip_index);
                MediaClip2 mcp = clip_list.get(tmp_cur_clip_index);
                if (mcp.type != MediaType.Image) {
                    final float wantedTime = videoPlayer.getRenderTime()
                            - mcp.gVideoClipStartTime + mcp.trimStartTime;
                    LogUtil.i(
                            "ConfigStickerActivity",
                            "prepared===" + videoPlayer.getRenderTime() + "==="
                                    + mcp.gVideoClipStartTime + "==="
                                    + mcp.trimStartTime);
                    // Positions within 0.1 s of the source start are not seeked.
                    if (wantedTime > 0.1) {
                        // Both steps are posted, so they run after the current message, seek first
                        // and start second.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.i(
                                        "Seek",
                                        "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                videoPlayer.seekVideo((int) (wantedTime * 1000) + 10);
                            }
                        }, 0);
                    }
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (videoPlayer != null) {
                                videoPlayer.startVideo();
                            }
                        }
                    }, 0);
                }
            }
        }
    }

    /**
     * Moves the preview to a timeline time in milliseconds, only while paused and after the total
     * is known. For video clips the decoder goes to the trim start plus the offset into the clip.
     */
    private void seekPlayers(int timelineTime) {
        if (!videoPlayer.isPlaying() && totalRenderTime != 0) {
            // The exact end becomes 1 ms earlier so it still maps into the last clip; with a total
            // of 10000, 10000 becomes 9.999 s.
            float operationTime = (timelineTime == totalRenderTime ? timelineTime - 1 : timelineTime) / 1000.0f;
            videoPlayer.setRenderTime(operationTime);
            ArrayList<MediaClip2> clip_list = timelinePlayer.getTimeline().getClipList();
            if (clip_list != null) {
                MediaClip2 mediaClip = clip_list.get(timelinePlayer.getClipIndex(operationTime));
                if (mediaClip.type == MediaType.Video) {
                    float clipTime = operationTime - mediaClip.gVideoClipStartTime;
                    float wantedTime = mediaClip.trimStartTime + clipTime;
                    if (wantedTime >= 0) {
                        videoPlayer.seekVideo((int) (wantedTime * 1000));
                    }
                }
            }
        }
    }

    /**
     * Called while the timeline scrolls: the seek label and preview follow, and the seeking flag
     * stays set until onSeekRequested clears it 200 ms after the finger lifts.
     */
    @Override
    public void onTimelineChanged(int timelineMsec) {
        int timelineTime = timelineView.timelineToMsec((float) timelineMsec);
        LogUtil.i(logTag, "================>" + timelineTime);
        seekText.setText(SystemUtility.getTimeMinSecFormt(timelineTime));
        videoPlayer.setSeeking(true);
        seekPlayers(timelineTime);

        // Render state −1 is set again whenever the player reports a different state.
        if (videoPlayer.getRenderState() != -1) {
            videoPlayer.setRenderState(-1);
        }
    }

    @Override
    public void onStickerSelected(FxStickerEntity stickerEntity) {
    }

    /**
     * Touching the timeline pauses the preview and its sound, shows the play button and the
     * overlay, and hides token outlines and the duration button until the scroll ends.
     */
    @Override
    public void onTimelineTouched(StickerTimelineView theTimelineView) {
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
            if (voiceService != null) {
                voiceService.pause();
            }
            if (audioService != null) {
                audioService.pause();
            }
            if (fxSoundService != null) {
                fxSoundService.pause();
            }
            previewButton.setVisibility(View.VISIBLE);
            freePuzzleView.setVisibility(View.VISIBLE);
        }
        if (freePuzzleView != null) {
            freePuzzleView.setIsDrawShowAll(false);
        }
        durationButton.setVisibility(View.GONE);
    }

    /**
     * Called when the finger leaves the timeline. A tap selects the sticker at the tapped time and
     * snaps the playhead 1 ms inside its nearer edge; a scroll selects whatever sticker is at the
     * new playhead. The sticker is then focused, placed and refreshed, and after 200 ms the sound
     * services move to the new time.
     */
    @Override
    public void onSeekRequested(final boolean selectByTap, float upRenderTime) {
        LogUtil.i("xxw2", "onTouchTimelineUp:" + selectByTap + " upRenderTime:" + upRenderTime);

        if (videoPlayer != null) {

            if (selectByTap) {
                currentSticker = findStickerAtTime(upRenderTime);
                if (currentSticker != null) {
                    float seekToTime;
                    // The second fields are rebuilt from the millisecond fields, which are the
                    // ones the timeline trims.
                    currentSticker.startTime = ((float) currentSticker.gVideoStartTime) / 1000f;
                    currentSticker.endTime = ((float) currentSticker.gVideoEndTime) / 1000f;

                    // For a sticker from 2.0 to 6.0 s, a tap at 5.0 is past the middle 4.0, so the
                    // playhead goes to 5.999; a tap at 3.0 goes to 2.001.
                    if (upRenderTime >= (currentSticker.startTime + currentSticker.endTime) / 2) {
                        seekToTime = currentSticker.endTime - 0.001f;
                    } else {
                        seekToTime = currentSticker.startTime + 0.001f;
                    }

                    seekTo(seekToTime);
                    timelineView.seekToTime((int) (seekToTime * 1000), false);
                    seekText.setText(SystemUtility.getTimeMinSecFormt((int) (seekToTime * 1000)));

                    activeToken = freePuzzleView.getTokenList().findTokenAtTime(1, (int) (upRenderTime * 1000));
                }
            } else {
                activeToken = null;
                float renderTime = videoPlayer.getRenderTime();
                currentSticker = timelineView.findStickerAtSecond(renderTime);
            }

            if (currentSticker != null) {
                freePuzzleView.getTokenList().setFocus(1, currentSticker.id);
                applyStickerTransform(false);

                freePuzzleView.setIsDrawShow(true);

                Message message = new Message();
                message.what = 34;
                uiHandler.sendMessage(message);

                mediaDatabase.updateStickerSort(currentSticker);
            }

            updateDurationButton(currentSticker);

            // After 200 ms each sound service moves to the player time and keeps playing only if
            // the player is playing; then seeking ends.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (audioService != null) {
                        audioService.seek((int) (videoPlayer.getRenderTime() * 1000), videoPlayer.isPlaying());
                    }
                    if (voiceService != null) {
                        voiceService.seek((int) (videoPlayer.getRenderTime() * 1000), videoPlayer.isPlaying());
                    }
                    if (fxSoundService != null) {
                        fxSoundService.seek((int) (videoPlayer.getRenderTime() * 1000), videoPlayer.isPlaying());
                    }
                    videoPlayer.setSeeking(false);
                }
            }, 200);
        }
    }

    /**
     * On the first call the timeline selects the sticker at the time. When the editor's start time
     * equals that sticker's end exactly, the playhead moves 1 ms forward, or 1 ms back at the end
     * of the project, so it no longer sits on the edge. Later calls use a different lookup by
     * milliseconds.
     */
    private FxStickerEntity findStickerAtTime(float renderTime) {
        LogUtil.i(logTag, "====>findStickerEntityForRenderTime");
        FxStickerEntity stickerEntity;
        if (isFirstFocus) {
            isFirstFocus = false;
            stickerEntity = timelineView.selectStickerAtSecond(true, renderTime);
            if (stickerEntity != null && editorRenderTime == stickerEntity.endTime) {
                if (editorRenderTime < totalDuration) {
                    editorRenderTime += 0.001f;
                    videoPlayer.setRenderTime(editorRenderTime);
                    LogUtil.i(logTag, "editorRenderTime=" + editorRenderTime);
                    stickerEntity = timelineView.findStickerAtTime((int) (editorRenderTime * 1000));
                } else {
                    editorRenderTime -= 0.001f;
                    LogUtil.i(logTag, "editorRenderTime=" + editorRenderTime);
                    videoPlayer.setRenderTime(editorRenderTime);
                }
            }
        } else {
            stickerEntity = timelineView.createFrameBitmap((int) (renderTime * 1000));
        }
        return stickerEntity;
    }

    /**
     * Called while a trim handle moves: mode 0 is the start handle and any other mode the end
     * handle. The active token's range, the seek label and the preview follow the handle.
     */
    @Override
    public void onTrimChanged(int trimMode, FxStickerEntity sticker) {
        float seekToTime;
        if (trimMode == 0) {
            if (activeToken != null) {
                activeToken.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
            }
            seekText.setText(SystemUtility.getTimeMinSecFormt(sticker.gVideoStartTime));

            seekToTime = sticker.gVideoStartTime / 1000f;
            sticker.startTime = seekToTime - 1;
        } else {
            if (activeToken != null) {
                activeToken.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
            }
            seekText.setText(SystemUtility.getTimeMinSecFormt(sticker.gVideoEndTime));
            seekToTime = sticker.gVideoEndTime / 1000f;
            sticker.endTime = seekToTime + 1;
        }
        uiHandler.sendEmptyMessage(34);
        seekTo(seekToTime);
    }

    /**
     * Called when a trim handle is released. It fixes the sticker's time range, moves the playhead
     * to the trimmed edge, syncs the focused token's range and, after 50 ms, shows or hides the
     * overlay depending on whether the playhead is inside that range.
     */
    @Override
    public void onTrimFinished(int trimMode, FxStickerEntity sticker) {
        float seekToTime;
        if (trimMode == 0) {
            int clipIndex = seekTo(sticker.gVideoStartTime / 1000f);
            MediaClip2 mediaClip2 = timelinePlayer.getClip(clipIndex);
            if (mediaClip2 != null && mediaClip2.type == MediaType.Video) {
                // For a video clip the decoder may land somewhere other than the requested time,
                // so the start comes from its real position: a clip at 3.0 s trimmed by 1.0 s with
                // the decoder at 2500 ms gives 4500 ms.
                int curPlayingTime = MediaPin.getVideoPosition();
                LogUtil.i("Sticker", "ConfigStickerActivity onTouchThumbUp curPlayingTime:" + curPlayingTime
                        + " render_time:" + videoPlayer.getRenderTime() * 1000);
                int render_time = (int) ((mediaClip2.gVideoClipStartTime - mediaClip2.trimStartTime) * 1000) + curPlayingTime;
                LogUtil.i("Sticker", "ConfigStickerActivity onTouchThumbUp render_time:" + render_time);

                // The start stays at least 500 ms before the end, and anything at or below 20 ms
                // becomes 0.
                if (render_time >= sticker.gVideoEndTime) {
                    render_time = sticker.gVideoEndTime - 500;
                }
                if (render_time <= 20) {
                    render_time = 0;
                }
                seekTo(render_time / 1000f);
                sticker.gVideoStartTime = render_time;
            }
            if (activeToken != null) {
                activeToken.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
            }
            sticker.startTime = ((float) sticker.gVideoStartTime) / 1000f;
            freePuzzleView.getTokenList().setFocus(1, sticker.id);
            seekToTime = sticker.startTime;
        } else {
            // A sticker with recorded motion ends at least 100 ms before the end of the timeline.
            if (sticker.moveDragList.size() > 0 && timelinePlayer != null
                    && sticker.gVideoEndTime >= timelinePlayer.getTimeline().getTotalDuration() * 1000 - 100) {
                sticker.gVideoEndTime = (int) (timelinePlayer.getTimeline().getTotalDuration() * 1000 - 100);
            }
            if (activeToken != null) {
                activeToken.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
            }
            sticker.endTime = ((float) sticker.gVideoEndTime) / 1000f;
            freePuzzleView.getTokenList().setFocus(1, sticker.id);

            seekToTime = sticker.endTime - 0.001f;
            seekTo(seekToTime);
        }
        timelineView.seekToTime((int) (seekToTime * 1000), false);
        seekText.setText(SystemUtility.getTimeMinSecFormt((int) (seekToTime * 1000)));

        updateDurationButton(sticker);
        final PuzzleToken token = freePuzzleView.getTokenList().getFocusToken();
        if (token != null) {
            token.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
        }

        // Moving the playhead can change which motion segment is active, so the token is placed
        // again.
        if (sticker.moveDragList.size() > 0) {
            applyStickerTransform(false);
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check runs 50 ms later, after the seek has been applied to the player.
                if (videoPlayer != null && token != null) {
                    int nowRenderTime = (int) (videoPlayer.getRenderTime() * 1000);
                    if (nowRenderTime >= token.startTime && nowRenderTime < token.endTime) {
                        freePuzzleView.setIsDrawShow(true);
                    } else {
                        freePuzzleView.setIsDrawShow(false);
                    }
                }
            }
        }, 50);

        isStickerChanged = true;

        Message message = new Message();
        message.what = 34;
        uiHandler.sendMessage(message);
    }

    /**
     * Leaves without a dialog when nothing changed; otherwise the save dialog decides whether
     * edits are kept.
     */
    @Override
    public void onBackPressed() {
        if (isStickerChanged) {
            showSaveDialog();
        } else {
            finishWithResult(false);
        }
    }

    /**
     * true pauses the preview and enters editing: the sticker at the playhead is selected, focused
     * and placed. false hides the editing overlay, binds or resumes the sound services and starts
     * playback.
     */
    private void setPlayState(boolean isPlay) {
        if (isPlay) {
            previewButton.setVisibility(View.VISIBLE);
            freePuzzleView.setVisibility(View.VISIBLE);
            videoPlayer.pause();
            pauseServices();

            float renderTime = videoPlayer.getRenderTime();
            currentSticker = timelineView.selectStickerAtSecond(true, renderTime);
            if (currentSticker != null) {
                freePuzzleView.getTokenList().setFocus(1, currentSticker.id);
                applyStickerTransform(true);
                freePuzzleView.setIsDrawShow(true);
                mediaDatabase.updateStickerSort(currentSticker);
            }
            updateDurationButton(currentSticker);
        } else {
            previewButton.setVisibility(View.GONE);
            freePuzzleView.setVisibility(View.GONE);
            freePuzzleView.setIsDrawShowAll(false);
            durationButton.setVisibility(View.GONE);
            bindAllServices();
            videoPlayer.play();
            timelineView.initClipData();
            // Playback resets the render state to −1, the same reset onTimelineChanged does.
            if (videoPlayer.getRenderState() != -1) {
                videoPlayer.setRenderState(-1);
            }
        }
    }

    /**
     * The confirm button keeps the edits and the cancel button discards them; a key press on the
     * dialog only dismisses it.
     */
    private void showSaveDialog() {
        DialogUtils.showDialog(
                this,
                "",
                getString(R.string.save_operation),
                false,
                false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult(true);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult(false);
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
     * 返回上一个Activity界面
     * @param isStickerEdit 是否保留贴纸修改
     */
    private void finishWithResult(boolean isStickerEdit) {
        // The removed head and tail clips are put back first, so EditorActivity gets the full clip
        // list.
        if (!isStickerEdit) { //取消修改重新设置
            mediaDatabase.setStickerList(stickerList);
        }
        if (headClip != null) {
            mediaDatabase.getClipArray().add(0, headClip);
        }
        if (tailClip != null) {
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), tailClip);
        }

        // The player and sound services are released here because the activity is finishing.
        if (videoPlayer != null) {
            videoPlayer.stopVideo();
            videoPlayer.release();
        }
        glViewContainer.removeAllViews();

        unbindAllServices();
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        intent.putExtra("glWidthConfig", glWidth);
        intent.putExtra("glHeightConfig", glHeight);
        intent.putExtra("isConfigTextEditor", true);
        intent.putExtra("isConfigStickerEditor", isStickerEdit);
        intent.putExtra("isConfigDrawEditor", true);
        // Result code 7 carries the project, the GL size and flags; only isConfigStickerEditor
        // depends on whether edits were kept.
        setResult(7, intent);
        finish();
    }

    /**
     * Frees the timeline bitmaps and the overlay, then stops listening on the message bus.
     */
    @Override
    public void onDestroy() {
        if (timelineView != null) {
            timelineView.recycleBitmaps();
        }
        if (freePuzzleView != null) {
            freePuzzleView.release();
        }
        super.onDestroy();
        unregisterEventListeners();
    }

    /**
     * A connected service is restarted and tied to the current player; otherwise binding is
     * asynchronous and onServiceConnected does the setup.
     */
    private synchronized void bindAudioService() {
        if (audioService != null) {
            audioService.play();
            audioService.setPlayer(videoPlayer);
        } else {
            bindService(new Intent(activity, AudioClipService.class), audioConnection, BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindVoiceService() {
        if (voiceService != null) {
            voiceService.play();
            voiceService.setPlayer(videoPlayer);
        } else {
            bindService(new Intent(activity, VoiceClipService.class), voiceConnection, BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindFxSoundService() {
        if (fxSoundService != null) {
            fxSoundService.play();
            fxSoundService.setPlayer(videoPlayer);
        } else {
            bindService(new Intent(this, FxSoundService.class), fxSoundConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Stops and unbinds the service and clears the field; an exception from unbinding, such as for
     * a connection that is not registered, is logged and ignored.
     */
    private synchronized void unbindAudioService() {
        try {
            if (audioService != null) {
                audioService.stop();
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
                voiceService.stop();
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
                fxSoundService.stop();
                unbindService(fxSoundConnection);
                fxSoundService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds or resumes all three sound services together.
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

    private synchronized void pauseServices() {
        if (audioService != null) {
            audioService.pause();
        }

        if (voiceService != null) {
            voiceService.pause();
        }

        if (fxSoundService != null) {
            fxSoundService.pause();
        }
    }

    /**
     * The duration button is shown with a sticker and hidden without one. The first call enables
     * the add button, which findViews disabled.
     */
    private void updateDurationButton(FxStickerEntity stickerEntity) {
        if (stickerEntity != null) {
            durationButton.setVisibility(View.VISIBLE);
            showPopupTips();
        } else {
            durationButton.setVisibility(View.GONE);
        }

        if (!addStickerButton.isEnabled()) {
            addStickerButton.setEnabled(true);
        }
    }

    /**
     * Builds a new VideoPlayer sized to the GL preview, puts it in its container, sizes the
     * overlay to match and creates the EditorEngine for it. The timeline is loaded in a posted
     * step because it exists only after message 8 has been handled.
     */
    private void initPreviewPlayer() {
        if (videoPlayer != null) {
            glViewContainer.removeView(videoPlayer.getView());
            videoPlayer.release();
            videoPlayer = null;
        }

        // FxManager is initialised and given the preview size before the engine is created.
        FxManager.init();

        timelinePlayer = null;
        // The player reports playback events to uiHandler, which drives the whole UiHandler
        // switch.
        videoPlayer = new VideoPlayer(this, uiHandler);

        RelativeLayout.LayoutParams glPreviewLayoutParams = new RelativeLayout.LayoutParams(glWidth, glHeight);
        videoPlayer.getView().setLayoutParams(glPreviewLayoutParams);
        FxManager.setScreenSize(glWidth, glHeight);

        videoPlayer.getView().setVisibility(View.VISIBLE);
        glViewContainer.removeAllViews();
        glViewContainer.addView(videoPlayer.getView());
        glViewContainer.setVisibility(View.VISIBLE);
        freePuzzleView.setVisibility(View.VISIBLE);

        commonPreviewContainer.setLayoutParams(new FrameLayout.LayoutParams(glWidth, glHeight, Gravity.CENTER));
        LogUtil.i("StickerActivity", "StickerActivity: 1:" +
                commonPreviewContainer.getWidth() + "-" + commonPreviewContainer.getHeight());
        LogUtil.i("StickerActivity", "StickerActivity: 2:" +
                glViewContainer.getWidth() + "-" + glViewContainer.getHeight());
        LogUtil.i("StickerActivity", "StickerActivity: 3:" +
                freePuzzleView.getWidth() + "-" + freePuzzleView.getHeight());
        LogUtil.i("OpenGL", "changeGlViewSizeDynamic width:" + glWidth + " height:" + glHeight);

        if (timelinePlayer == null) {
            // The player starts at the editor's playhead with the editor's clip as its range.
            videoPlayer.setRenderTime(editorRenderTime);
            videoPlayer.setClipRange(editorClipIndex, editorClipIndex + 1);
            timelinePlayer = new EditorEngine(this, videoPlayer, uiHandler);
            Message message = new Message();
            message.what = 8;

            //创建时间线并开始编辑
            uiHandler.sendMessage(message);
            // Posted after message 8, so the engine has the database: the timeline gets the total
            // length in milliseconds, the delete button is enabled and the view's origin is
            // recorded for new stickers.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (timelinePlayer.getTimeline() != null) {
                        totalDuration = timelinePlayer.getTimeline().getTotalDuration();
                        totalRenderTime = (int) (totalDuration * 1000);
                        timelineView.loadDatabase(mediaDatabase, totalRenderTime);
                        timelineView.setMEventHandler(eventHandler);
                        lengthText.setText("" + SystemUtility.getTimeMinSecFormt((int) (totalDuration * 1000)));
                        LogUtil.i("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + totalDuration);
                    }

                    deleteStickerButton.setEnabled(true);
                    centerX = videoPlayer.getView().getX();
                    centerY = videoPlayer.getView().getY();
                }
            });
        }
    }

    /**
     * The first focus change builds the player and then, in a posted step, moves it to the
     * editor's playhead, creates tokens for the existing stickers and adds any sticker that was
     * cropped before the player existed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Marks the activity as visible for the delayed duration tip.
        isResumed = true;
        if (needsPlayerInit) {
            needsPlayerInit = false;
            initPreviewPlayer();
            // Set before message 8 is handled, since that message was only queued inside
            // initPreviewPlayer.
            isPrepared = true;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    MediaClip mediaClip = mediaDatabase.getClip(editorClipIndex);
                    // For a video clip, the decoder goes to the trim start plus the offset of the
                    // playhead into the clip.
                    if (mediaClip != null && mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                        float startTime = timelinePlayer.getClipStartTime(editorClipIndex);
                        videoPlayer.seekVideo(mediaClip.getTrimStartTime()
                                + (int) ((editorRenderTime - startTime) * 1000));
                    }
                    timelineView.seekToTime((int) (editorRenderTime * 1000), false);
                    seekText.setText(SystemUtility.getTimeMinSecFormt((int) (editorRenderTime * 1000)));
                    initStickerTokens();

                    if (pendingStickerPath != null) {
                        // The parked sticker is added 800 ms later; if the emoji panel does not
                        // exist yet its path waits in pendingEmojiPath.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addStickerAt(0, "UserAddSticker", pendingStickerPath, 0);

                                isStickerAdded = true;
                                if (emojiView != null) {
                                    emojiView.addUserSticker(pendingStickerPath, 3);
                                    pendingEmojiPath = null;
                                } else {
                                    pendingEmojiPath = pendingStickerPath;
                                }

                                pendingStickerPath = null;//清空等待添加的贴纸路径
                            }
                        }, 800);
                    }
                }
            });
        }
    }

    /**
     * Sets the player to a time in seconds and returns the clip index there. For a video clip the
     * decoder goes to the trim start plus the offset in milliseconds: 7.25 s in a clip starting at
     * 5.0 s with 2000 ms trimmed gives 4250. Without a player nothing moves and 0 is returned.
     */
    private int seekTo(float time) {
        int clipIndex;
        if (videoPlayer == null) {
            clipIndex = 0;
        } else {
            videoPlayer.setRenderTime(time);
            clipIndex = timelinePlayer.getClipIndex(time);
            MediaClip mediaClip = mediaDatabase.getClip(clipIndex);
            if (mediaClip != null && mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                float startTime = timelinePlayer.getClipStartTime(clipIndex);
                videoPlayer.seekVideo(mediaClip.getTrimStartTime() + (int) ((time - startTime) * 1000));
            }
        }
        return clipIndex;
    }

    private void showEmojiPopup(View parent) {
        // The popup is built on first use and after each dismiss, because dismissing releases the
        // panel and clears the field.
        if (emojiPopup == null) {
            RelativeLayout emojiContainer = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.layout_sticker_popupwindow, null);
            emojiView = new EmojiPanel(this);
            emojiContainer.addView(emojiView);
            emojiView.setEventListener(this);
            emojiView.setScreenWidth(screenWidth);
            // Height is half the screen width plus the tab bar height.
            int phoneHeight = screenWidth / 2 + getResources().getDimensionPixelSize(R.dimen.emoji_tab_height);
            emojiPopup = new PopupWindow(emojiContainer, RelativeLayout.LayoutParams.MATCH_PARENT, phoneHeight);

            emojiPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (emojiView != null) {
                        emojiView.release();
                    }
                    emojiPopup = null;
                    isOptionsMenuEnabled = true;
                    invalidateOptionsMenu();
                }
            });
            // A user sticker that arrived before the panel existed is added to it now.
            if (pendingEmojiPath != null) {
                emojiView.addUserSticker(pendingEmojiPath, 3);
                pendingEmojiPath = null;
            }
        }

        emojiPopup.setAnimationStyle(R.style.sticker_popup_animation);
        // 可以让PopupWindow点击后消失
        emojiPopup.setFocusable(true);
        // 点击popup范围之外时消失
        emojiPopup.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        emojiPopup.setBackgroundDrawable(dw);

        emojiPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // After 400 ms the confirm action is hidden until the popup is dismissed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isOptionsMenuEnabled = false;
                invalidateOptionsMenu();
            }
        }, 400);
    }

    /**
     * Shows a preview of an emoji panel item in its own window at the given position. The window
     * takes no touches or focus, so the finger stays on the panel, which forwards its events to
     * onTipsTouch.
     */
    private void showPopupPreview(Map<String, Object> map, int ivLeft, int ivTop) {
        // 0: 资源图片, 1: 文件图片, 2: gif
        int displayMode = 1;
        // Any earlier preview is removed first.
        removeTipsView();

        tipsLayoutParams = new WindowManager.LayoutParams();
        tipsLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        tipsLayoutParams.x = ivLeft;
        tipsLayoutParams.y = ivTop;

        int width = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizew);
        int height = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizeh);
        tipsLayoutParams.width = width;
        tipsLayoutParams.height = height;
        tipsLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        tipsLayoutParams.format = PixelFormat.TRANSLUCENT;
        tipsLayoutParams.windowAnimations = 0;

        tipsView = LayoutInflater.from(this).inflate(R.layout.popup_sticker_tips, null);
        ImageView popTv = (ImageView) tipsView.findViewById(media.video.music.slideshow.effect.R.id.popup_sticker_view);
        GifView gifImageView = (GifView) tipsView.findViewById(media.video.music.slideshow.effect.R.id.popup_sticker_gif_view);
        int defSize = getResources().getDimensionPixelSize(R.dimen.pop_sticker_size);
        gifImageView.setDisplaySize(defSize, defSize);
        gifImageView.setGifImageType(GifView.GifDecodeMode.COVER);

        int tabType = (Integer) map.get("type");
        String res = (String) map.get("emoji");
        try {
            // Tab 0 and any tab other than 1 and 2 use a drawable; tab 1 is a file path, shown as
            // a GIF when its extension is gif. Tab 2 uses a drawable for names starting with "t0",
            // after removing that prefix, and otherwise a file.
            if (tabType == 0) {
                displayMode = 0;
            } else if (tabType == 1) {
                // 获取文件扩展名
                if ("gif".equalsIgnoreCase(res.substring(res.lastIndexOf(".") + 1))) {
                    gifInputStream = new FileInputStream(res);
                    displayMode = 2;
                }
            } else if (tabType != 2) {
                displayMode = 0;
            } else if ("t0".equals(res.substring(0, 2))) {
                res = res.substring(2);
                displayMode = 0;
            } else if ("gif".equalsIgnoreCase(res.substring(res.lastIndexOf(".") + 1))) {
                gifInputStream = new FileInputStream(res);
                displayMode = 2;
            }

            if (displayMode < 2) {
                popTv.setVisibility(View.VISIBLE);
                gifImageView.setVisibility(View.GONE);
                if (displayMode == 0) {
                    // The drawable is found by the name "emoji" plus the item name.
                    popTv.setImageResource(getEmojiResId("emoji" + res));
                } else {
                    popTv.setImageBitmap(BitmapFactory.decodeFile(res));
                }
            } else {
                popTv.setVisibility(View.GONE);
                gifImageView.setVisibility(View.VISIBLE);
                gifInputStream = new FileInputStream(res);
                gifImageView.setGifImage(gifInputStream);
            }
        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        }
        // The window is added even when loading the image failed.
        windowManager.addView(tipsView, tipsLayoutParams);
    }

    /**
     * Looks up a drawable by name in the app package; getIdentifier returns 0 when there is none.
     */
    private int getEmojiResId(String res) {
        return getResources().getIdentifier(res, "drawable", getApplicationContext().getPackageName());
    }

    /**
     * Removes the preview window and closes the GIF stream behind it.
     */
    private void removeTipsView() {
        if (tipsView != null) {
            windowManager.removeView(tipsView);
            tipsView = null;
        }
        if (gifInputStream != null) {
            try {
                gifInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the preview window by the finger's movement since the last event.
     */
    private void moveTipsView(int xOffset, int yOffset) {
        if (tipsView != null) {
            tipsLayoutParams.alpha = 1.0f;
            tipsLayoutParams.x += xOffset;
            tipsLayoutParams.y += yOffset;
            windowManager.updateViewLayout(tipsView, tipsLayoutParams);
        }
    }

    /**
     * Dismisses the emoji popup and then acts on the source the user picked: 1 is the camera,
     * which needs the camera permission and requests it with code 2 when missing; 2 picks an
     * image, 3 picks a GIF and 4 sets the capture flag.
     */
    @Override
    public void onPermissionDialogResult(Boolean isConfirmed, int requestCode, int dontShowAgainStatus) {
        if (emojiPopup != null && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
        }
        if (isConfirmed) {
            if (requestCode == 1) {
                if (PermissionUtils.checkPermissionGranted(this, Manifest.permission.CAMERA)) {
                    if (CameraUtil.isCameraAvailable(activity)) {
                        startCamera();
                    } else {
                        TimedToast.show(R.string.camera_util_no_camera_tip);
                    }
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 2);
                }
                MobclickAgent.onEvent(activity, "STICKER_CLICK_TAKE_PICTURE");
            } else if (requestCode == 2) {
                pickImage();
                MobclickAgent.onEvent(activity, "STICKER_CLICK_SELECT_PICTURE");
            } else if (requestCode == 3) {
                pickGif();
                MobclickAgent.onEvent(activity, "STICKER_CLICK_SELECT_GIF");
            } else if (requestCode == 4) {
                MobclickAgent.onEvent(activity, "STICKER_CLICK_DRAW_PICTURE");
                VideoEditorApplication.captureFlag = true;
                TimedToast.show(getResources().getString(R.string.loading));
            }
        }
    }

    /**
     * A long press opens the preview; moving drags it with the finger using raw screen
     * coordinates, and lifting or cancelling removes it.
     */
    @Override
    public void onTipsTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = (int) event.getRawX();
                lastTouchY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                LogUtil.i(logTag, "ACTION_UP");
                removeTipsView();
                break;
            case MotionEvent.ACTION_MOVE:
                moveTipsView((int) event.getRawX() - lastTouchX, (int) event.getRawY() - lastTouchY);
                lastTouchX = (int) event.getRawX();
                lastTouchY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_CANCEL:
                LogUtil.i(logTag, "ACTION_CANCEL");
                removeTipsView();
                break;
            default:
                break;
        }
    }

    /**
     * Posted so the popup is dismissed and the sticker added outside the panel's own click
     * handling. Clicks are ignored while a long-press preview is on screen.
     */
    @Override
    public void onEmojiClick(final String res, final int tabType) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (tipsView != null) { //若Tips预览正在显示
                    return;
                }
                if (emojiPopup != null && emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                }

                // Tab 0 items are drawable names. Tab 1 items are file paths whose last path
                // segment, without its extension, names the sticker. Tab 2 items starting with
                // "t0" are drawable names after that prefix, and the rest are file paths.
                if (tabType == 0) {
                    addStickerAt(VideoEditorApplication.getDrawableId(res), res, null, 0);
                    MobclickAgent.onEvent(activity, "EMOJI_CLICK_" + res.toUpperCase());
                } else if (tabType == 1) {
                    String[] splitRes = res.split("/");
                    String stickerName = splitRes[splitRes.length - 1];

                    if (stickerName.contains(".") && stickerName.indexOf(".") > -1) {
                        stickerName = stickerName.substring(0, stickerName.indexOf("."));
                        LogUtil.d("sticker_name", stickerName);

                        MobclickAgent.onEvent(activity, "X_CLICK_STICKER_" + stickerName);
                    }
                    addStickerAt(0, stickerName, res, 0);
                } else if (tabType == 2) {
                    LogUtil.d("res.substring(0, 2)", res.substring(0, 2));
                    LogUtil.d("res.substring(2)", res.substring(2));
                    if (res.substring(0, 2).equals("t0")) {
                        String emojiName = res.substring(2);
                        addStickerAt(VideoEditorApplication.getDrawableId(emojiName), emojiName, null, 0);

                        MobclickAgent.onEvent(activity, "EMOJI_CLICK_" + emojiName.toUpperCase());
                    } else {
                        String[] splitRes = res.split("/");
                        String stickerName = splitRes[splitRes.length - 1];
                        if (stickerName.contains(".") && stickerName.indexOf(".") > -1) {
                            stickerName = stickerName.substring(0, stickerName.indexOf("."));
                            LogUtil.d("sticker_name", stickerName);

                            MobclickAgent.onEvent(activity, "X_CLICK_STICKER_" + stickerName);
                        }
                        addStickerAt(0, stickerName, res, 0);
                    }
                }
            }
        });
    }

    @Override
    public void onEmojiLongClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.i(logTag, "onLong===>" + position);
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) view.getTag(view.getId());
        ImageView iv = (ImageView) view.findViewById(media.video.music.slideshow.effect.R.id.iv_emoji_item);
        int[] loc = new int[2];
        iv.getLocationInWindow(loc);
        int emojiPopupH = screenWidth * 3 / 5 + getResources().getDimensionPixelSize(R.dimen.emoji_tab_height);
        int offsetY = screenHeight - emojiPopupH;
        int popUpW = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizew);
        int popupHeight = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizeh);
        LogUtil.i(logTag, "1-locs===>" + loc[0] + "===" + loc[1] + "---" + iv.getWidth() + "--" + popUpW);
        int ivLeft = loc[0] - popUpW / 2;

        showPopupPreview(map, iv.getWidth() / 2 + ivLeft, loc[1] - popupHeight + offsetY);
    }

    /**
     * Works out the time range of a new sticker and adds it when at least 0.5 s fits. A GIF file
     * lasts as long as its animation, and any other sticker lasts 2 s.
     */
    private void addStickerAt(int resid, String res, String imagepath, int width) {
        if (videoPlayer != null && mediaDatabase != null) {
            DecodeState decodeState;
            float stickerDuration;
            if (resid == 0 && imagepath != null && FileUtil.getExtension(imagepath).toLowerCase().equals("gif")
                    && (decodeState = StickerEffect.loadGifEntry(imagepath)) != null && decodeState.progress > 0) {
                // The decoded GIF length is in milliseconds.
                stickerDuration = decodeState.progress / 1000f;
                // gif动画不足1秒时，按循环次数延长贴纸时长
                if (!(stickerDuration >= 1.0f)) {
                    // Short GIFs are played at least twice and then extended by whole loops until
                    // they reach 0.5 s: 0.2 s gives 0.4 then 0.6, and 0.8 s gives 1.6.
                    float loopDuration = 2.0f * stickerDuration;
                    while (loopDuration < 0.5f) {
                        loopDuration += stickerDuration;
                    }
                    stickerDuration = loopDuration;
                }

                if (Tools.isDebug(VideoEditorApplication.getInstance())) {
                    TimedToast.show("Gif duration:" + decodeState.progress / 1000f + " | Add time:" + stickerDuration, 1, 3000);
                }
            } else {
                stickerDuration = 2.0f;
            }
            stickerStartTime = videoPlayer.getRenderTime();
            if (totalDuration == 0) {
                totalDuration = mediaDatabase.getTotalDuration();
            }
            // A project no longer than the sticker puts the end at the project end with the start
            // left at the playhead; otherwise the end is start plus length, cut at the project
            // end. With a total of 10 s and the playhead at 9.7 s the range is 0.3 s, too short.
            if (totalDuration <= stickerDuration) {
                stickerEndTime = totalDuration;
            } else {
                stickerEndTime = stickerDuration + stickerStartTime;
                if (stickerEndTime > totalDuration) {
                    stickerEndTime = totalDuration;
                }
            }

            LogUtil.i("FreeCell", " stickerStartTime=" + stickerStartTime
                    + " | stickerEndTime=" + stickerEndTime);
            if (stickerEndTime - stickerStartTime < 0.5f) {
                TimedToast.show(R.string.timeline_not_space);
                MobclickAgent.onEvent(this, "CONFIG_STICKER_NO_SPACE_NEW_1", "stickerStartTime:" + stickerStartTime
                        + " stickerEndTime:" + stickerEndTime
                        + " totalDuration:" + totalDuration + " listSize:" + mediaDatabase.getStickerList().size()
                        + " editorRenderTime:" + editorRenderTime);
            } else {
                // The first sticker of the project sets up the overlay's token list.
                if (mediaDatabase.getStickerList().size() == 0) {
                    freePuzzleView.setTokenList("FreePuzzleViewFxStickerEntity");
                }

                // A view that has no centre yet is moved to the static fallback centre, and
                // isInitCell tells the new token's onInitCell to correct its position.
                if (freePuzzleView.centerX == 0 && freePuzzleView.centerY == 0) {
                    LogUtil.d("xxw2", "addStickerMethod centerX:" +
                            freePuzzleView.centerX + "  | centerY:" + freePuzzleView.centerY);
                    LogUtil.d("xxw2", "addStickerMethod centerTmpX:" +
                            FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
                    freePuzzleView.moveTo(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
                    isInitCell = true;
                }

                addStickerInternal(resid, res, imagepath, width);
            }
        }
    }

    /**
     * Creates the overlay token and the FxStickerEntity for a drawable or image file, links them
     * by id and time range, and selects the new sticker on the timeline. It returns false when
     * there is neither a drawable nor a path, or when the database adds no sticker.
     */
    private boolean addStickerInternal(int resid, String res, String imagePath, int width) {
        if (resid <= 0 && imagePath == null) {
            return false;
        }
        currentSticker = null;
        freePuzzleView.setVisibility(View.VISIBLE);
        freePuzzleView.setIsDrawShow(true);

        int[] stickerBorder = new int[4];
        stickerBorder[0] = 0;
        stickerBorder[1] = 0;
        // A given width makes a square border.
        if (width > 0) {
            stickerBorder[2] = width;
            stickerBorder[3] = stickerBorder[2];
        } else {
            // Images get a scale of width/200, at least 1, and their own aspect ratio; the width
            // is then 128 × scale × glWidth/720. A 400×300 image in a 720 preview gives 256×192,
            // and a drawable in a 1080 preview gives 192×192.
            float sricon = 1;
            float sribcon = 1;
            if (imagePath != null) {
                int[] bitmapXY = BitmapFilter.getImageSize(imagePath);
                float widthScale = bitmapXY[0] / 200f;
                sricon = widthScale < 1f ? 1f : widthScale;
                sribcon = bitmapXY[1] * 1.0f / bitmapXY[0];
            }
            stickerBorder[2] = (int) (sricon * 128f * glWidth / 720f);
            stickerBorder[3] = (int) (sribcon * stickerBorder[2]);
        }

        final PuzzleToken token = freePuzzleView.addToken("s", stickerBorder, 1);
        RectF rect = token.getBounds();
        // The sticker starts at the centre of the preview, takes its size from the token bounds
        // and records the preview size it was made for.
        currentSticker = mediaDatabase.addSticker(imagePath,
                resid, res, stickerStartTime, stickerEndTime,
                glWidth / 2, glHeight / 2,
                rect.right - rect.left, rect.bottom - rect.top,
                0,
                stickerBorder, centerX, centerY, glWidth, glHeight);

        if (currentSticker == null) {
            return false;
        }
        freePuzzleView.setTokenSelectListener(new FreePuzzleView.TokenSelectListener() {
            @Override
            public void onTokenSelected(PuzzleToken selected) {
                ConfigStickerActivity.this.onTokenSelected(selected);
            }
        });
        freePuzzleView.resetState();
        timelineView.dragSelect = false;
        // The timeline and tokens use integer milliseconds, while the sticker also keeps seconds.
        currentSticker.gVideoStartTime = (int) (stickerStartTime * 1000);
        currentSticker.gVideoEndTime = (int) (stickerEndTime * 1000);
        token.setTimeRange(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
        token.setId(currentSticker.id);
        token.setCellListener(new PuzzleToken.FreeTextCellListener() {
            @Override
            public void onInitCell(float[] values, Matrix matrix) {
                if (currentSticker != null) {
                    isStickerChanged = true;
                    currentSticker.change_x = 0.0f;
                    currentSticker.change_y = 0.0f;
                    if (isInitCell && (int) token.getCenter().y != currentSticker.stickerPosY) {
                        isInitCell = false;
                        LogUtil.d("xxw2", "OnInitCell centerY:" +
                                token.getCenter().y + "  | stickerPosY:" + currentSticker.stickerPosY);
                        freePuzzleView.moveTo((float) (int) currentSticker.stickerPosX, (float) (int) currentSticker.stickerPosY);
                    }
                    token.getMatrix().getValues(currentSticker.matrix_value);

                    PointF c = token.getCenter();
                    currentSticker.stickerPosX = c.x;
                    currentSticker.stickerPosY = c.y;
                    // The synced flag is set only while this is the first or only sticker.
                    if (mediaDatabase.getStickerList().size() <= 1) {
                        FxConfig.isSynced = true;
                    }
                    Message message = new Message();
                    message.what = 34;
                    uiHandler.sendMessage(message);
                }
            }
        });

        //设置时间线并更新duration按钮状态
        if (timelineView.selectSticker(currentSticker)) {
            // When the timeline cannot fit the sticker a no-space toast is shown, yet the method
            // still reports success.
            updateDurationButton(currentSticker);
        } else {
            TimedToast.show(R.string.timeline_not_space);
            MobclickAgent.onEvent(this, "CONFIG_STICKER_NO_SPACE_NEW_2", "stickerStartTime" + stickerStartTime + "stickerEndTime" + stickerEndTime);
        }
        return true;
    }

    /**
     * 开始切换进入此页面时初始化已有的贴纸，主要是生成token及其对应属性
     */
    private void initStickerTokens() {
        // Without a centre the overlay is first moved to the static fallback centre, like
        // addStickerAt.
        if (freePuzzleView.centerX == 0 && freePuzzleView.centerY == 0) {
            LogUtil.d("xxw2", "initStickerFreePuzzleView centerX:" +
                    freePuzzleView.centerX + "  | centerY:" + freePuzzleView.centerY);
            LogUtil.d("xxw2", "initStickerFreePuzzleView centerTmpX:" +
                    FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            freePuzzleView.moveTo(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            isInitCell = true;
        }

        // One token is rebuilt for each stored sticker, with its border, time range in
        // milliseconds, rotation and saved matrix; each starts inactive.
        if (mediaDatabase.getStickerList().size() > 0) {
            FxConfig.isSynced = true;
            freePuzzleView.setTokenList("FreePuzzleViewFxStickerEntity");

            for (FxStickerEntity stickerEntity : mediaDatabase.getStickerList()) {
                // Borders are made to start at the origin.
                if (stickerEntity.border[0] != 0 || stickerEntity.border[1] != 0) {
                    stickerEntity.border[0] = 0;
                    stickerEntity.border[1] = 0;
                    stickerEntity.border[2] -= stickerEntity.border[0];
                    stickerEntity.border[3] -= stickerEntity.border[1];
                }
                PuzzleToken token = freePuzzleView.addToken("s", stickerEntity.border, 1);

                freePuzzleView.setTokenSelectListener(new FreePuzzleView.TokenSelectListener() {
                    @Override
                    public void onTokenSelected(PuzzleToken selected) {
                        ConfigStickerActivity.this.onTokenSelected(selected);
                    }
                });

                token.setTimeRange((int) (stickerEntity.startTime * 1000), (int) (stickerEntity.endTime * 1000));
                token.setCellListener(new PuzzleToken.FreeTextCellListener() {
                    @Override
                    public void onInitCell(float[] values, Matrix matrix) {
                    }
                });
                freePuzzleView.setResetLayout(false);
                freePuzzleView.setBorder(stickerEntity.border);
                token.setActive(false);
                token.setId(stickerEntity.id);
                if (stickerEntity.rotate_init != 0) {
                    token.rotation = stickerEntity.rotate_init;
                    token.isDefaultRotation = false;
                }
                Matrix matrix = new Matrix();
                matrix.setValues(stickerEntity.matrix_value);
                token.setMatrix(matrix);
            }

            // The sticker at the playhead becomes current; after 50 ms the overlay is shown and
            // its token placed for the current preview size.
            currentSticker = findStickerAtTime(videoPlayer.getRenderTime());

            if (currentSticker != null) {
                freePuzzleView.getTokenList().setFocus(1, currentSticker.id);
                uiHandler.postDelayed(new Thread() {
                    @Override
                    public void run() {
                        freePuzzleView.setVisibility(View.VISIBLE);
                        freePuzzleView.setIsDrawShow(true);
                        if (currentSticker.stickerModifyViewWidth != glWidth
                                || currentSticker.stickerModifyViewHeight != glHeight) {
                            applyStickerTransform(false);
                        }
                        applyStickerTransform(false);
                    }
                }, 50);
            }
        }
        updateDurationButton(currentSticker);
    }

    /**
     * 按当前预览尺寸及时间同步token位置与缩放
     */
    private void applyStickerTransform(boolean byTimeline) {
        // Places the focused token for the current sticker at the current preview size and time.
        // Positions are stored for the preview size when the sticker was last edited, so they are
        // scaled by glWidth and glHeight over that size: a sticker at (360, 200) edited at 720×720
        // goes to (540, 300) at 1080×1080, and the token is scaled by min(1.5, 1.5) = 1.5.
        PuzzleToken token = freePuzzleView.getTokenList().getFocusToken();
        if (token != null && currentSticker != null) {
            float baseWidth;
            // A stored size of 0 counts as the current preview size.
            if (currentSticker.stickerModifyViewWidth == 0) {
                baseWidth = glWidth;
            } else {
                baseWidth = currentSticker.stickerModifyViewWidth;
            }
            float baseHeight;
            if (currentSticker.stickerModifyViewHeight == 0) {
                baseHeight = glHeight;
            } else {
                baseHeight = currentSticker.stickerModifyViewHeight;
            }
            float ratio = Math.min(glWidth / baseWidth, glHeight / baseHeight);
            float curTime = videoPlayer.getRenderTime();

            // Other stickers with recorded motion that are visible now are focused one at a time
            // so that moveTo puts their tokens at the segment for the current time; the focus then
            // returns to the current sticker.
            for (FxStickerEntity stickerEntity : mediaDatabase.getStickerList()) {
                if (stickerEntity.id != currentSticker.id && stickerEntity.moveDragList.size() != 0
                        && curTime >= stickerEntity.startTime && curTime < stickerEntity.endTime) { //在持续时间之内
                    freePuzzleView.getTokenList().setFocus(1, stickerEntity.id);

                    float posX = stickerEntity.stickerPosX;
                    float posY = stickerEntity.stickerPosY;
                    if (stickerEntity.moveDragList.size() > 0) {
                        FxMoveDragEntity md = findMoveDragAt(stickerEntity, curTime);
                        if (md != null) {
                            posX = md.posX;
                            posY = md.posY;
                        }
                    }
                    posX = posX * glWidth / baseWidth;
                    posY = posY * glHeight / baseHeight;
                    PointF source = token.getCenter();
                    if ((int) source.x == (int) posX && (int) source.y == (int) posY) {
                        continue;
                    }
                    freePuzzleView.moveTo(posX, posY);
                }
            }
            freePuzzleView.getTokenList().setFocus(1, currentSticker.id);

            float posX = currentSticker.stickerPosX;
            float posY = currentSticker.stickerPosY;
            FxMoveDragEntity curMoveDrag = null;
            // A sticker with motion is placed at the segment for the current time rather than at
            // its base position.
            if (currentSticker.moveDragList.size() > 0) {
                curMoveDrag = findMoveDragAt(currentSticker, curTime);
                if (curMoveDrag != null) {
                    posX = curMoveDrag.posX;
                    posY = curMoveDrag.posY;
                }
            }
            posX = posX * glWidth / baseWidth;
            posY = glHeight * posY / baseHeight;
            PointF to = token.getCenter();
            boolean changed = false;
            if ((int) to.x != (int) posX || (int) to.y != (int) posY) {
                freePuzzleView.moveTo(posX, posY);
                changed = true;
            }

            if (ratio != 1) {
                freePuzzleView.scale(ratio, ratio, 0.0f);
                changed = true;
            }

            // After a move or scale the sticker's size is multiplied by the ratio and its
            // reference size becomes the current preview size, so calling again gives a ratio of
            // 1.
            if (changed) {
                if (currentSticker.stickerModifyViewWidth != glWidth
                        || currentSticker.stickerModifyViewHeight != glHeight) {
                    currentSticker.stickerWidth = currentSticker.stickerWidth * ratio;
                    currentSticker.stickerHeight = currentSticker.stickerHeight * ratio;

                    currentSticker.stickerModifyViewWidth = glWidth;
                    currentSticker.stickerModifyViewHeight = glHeight;
                }

                // The matrix is saved only for stickers without a motion segment at this time.
                if (curMoveDrag == null) {
                    token.getMatrix().getValues(currentSticker.matrix_value);
                }
            }

            if (byTimeline) {
                Message message = new Message();
                message.what = 34;
                uiHandler.sendMessage(message);
            }
        }
    }

    /**
     * Posted to the UI thread; a token event in mode 1 deletes the current sticker.
     */
    public void onTokenSelected(final PuzzleToken token) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (token.mode) {
                    case 1:
                        if (freePuzzleView != null) {
                            deleteCurrentSticker(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 删除当前贴纸
     */
    private void deleteCurrentSticker(boolean isDelByGL) {
        // Removes the current sticker from the database and, unless the render side reported the
        // deletion, its focused token. The sticker at the playhead, if any, then becomes current
        // and is focused and placed.
        if (videoPlayer != null && currentSticker != null) {
            mediaDatabase.deleteSticker(currentSticker);
            currentSticker = null;
            isStickerChanged = true;
            if (!isDelByGL && freePuzzleView != null) {
                freePuzzleView.lastRotation = 0;
                if (freePuzzleView.getTokenList() != null) {
                    PuzzleToken token = freePuzzleView.getTokenList().getFocusToken();
                    if (token != null) {
                        freePuzzleView.getTokenList().removeToken(token);
                        freePuzzleView.setIsDrawShowAll(false);
                    }
                }
            }

            currentSticker = timelineView.findStickerAtSecond(videoPlayer.getRenderTime());
            timelineView.setCurStickerEntity(currentSticker);
            updateDurationButton(currentSticker);

            if (currentSticker != null && freePuzzleView.getTokenList() != null) {
                freePuzzleView.getTokenList().setFocus(1, currentSticker.id);
                freePuzzleView.setIsDrawShow(true);
                applyStickerTransform(false);
            }

            Message message = new Message();
            message.what = 34;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * The camera writes to the file from createCaptureUri, and request 21 sends the result to
     * cropping.
     */
    private void startCamera() {
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        it.putExtra(MediaStore.EXTRA_OUTPUT, createCaptureUri());
        startActivityForResult(it, 21);
    }

    /**
     * Returns a file URI for a single temp.png in the temp folder, creating the folder if needed,
     * and stores it in tempUri for the camera result. With no mounted external storage it shows a
     * toast and returns null.
     */
    private Uri createCaptureUri() {
        Uri captureUri;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(tempDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            tempFileName = tempDir + "temp.png";
            tempFile = new File(tempFileName);
            outputUri = Uri.fromFile(tempFile);
            tempUri = outputUri;
            captureUri = outputUri;
        } else {
            TimedToast.show(getResources().getString(R.string.unvailable_sd), -1, 1);
            captureUri = null;
        }
        return captureUri;
    }

    /**
     * Image and GIF picking share request 22; onActivityResult tells them apart by the file
     * extension.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_other_sticker_localapp)), 22);
    }

    private void pickGif() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/gif");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_other_sticker_localapp)), 22);
    }

    /**
     * Builds the crop destination in the user sticker folder, named "sticker" plus a timestamp
     * down to seconds plus the source file's extension, with png when none is found. The path is
     * kept in captureFilePath for handleCropResult.
     */
    private Uri createSaveUri(Uri sourceUri) {
        Uri saveUri;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(userStickerDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            String tempName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

            String photoPath = UriUtils.uriToPath(sourceUri);
            String extendName = FileUtils.getFileExtension(StringCheckUtil.isEmpty(photoPath)
                    ? UriUtils.getPathFromContentUri(activity, sourceUri) : photoPath);
            if (StringCheckUtil.isEmpty(extendName)) {
                extendName = "png";
            }

            LogUtil.e("test", "========ext=" + extendName);
            String fileName = "sticker" + tempName + "." + extendName;
            captureFilePath = userStickerDir + fileName;
            protraitFile = new File(captureFilePath);
            LogUtil.e("test", "========protraitFile=" + protraitFile);

            outputUri = Uri.fromFile(protraitFile);
            saveUri = outputUri;
        } else {
            saveUri = null;
        }
        return saveUri;
    }

    /**
     * Event types 1 to 5 go to serviceEventListener; onDestroy removes the same five.
     */
    private void registerEventListeners() {
        MessageBus.getInstance().addListener(Integer.valueOf(1), serviceEventListener);
        MessageBus.getInstance().addListener(Integer.valueOf(2), serviceEventListener);
        MessageBus.getInstance().addListener(Integer.valueOf(3), serviceEventListener);
        MessageBus.getInstance().addListener(Integer.valueOf(4), serviceEventListener);
        MessageBus.getInstance().addListener(Integer.valueOf(5), serviceEventListener);
    }

    private void unregisterEventListeners() {
        MessageBus.getInstance().removeListener(1, serviceEventListener);
        MessageBus.getInstance().removeListener(2, serviceEventListener);
        MessageBus.getInstance().removeListener(3, serviceEventListener);
        MessageBus.getInstance().removeListener(4, serviceEventListener);
        MessageBus.getInstance().removeListener(5, serviceEventListener);
    }

    /**
     * Routes results by request code: 21 camera, 22 picked image or GIF, 23 picked image path, 24
     * downloaded material, 51 drawn sticker and 69 crop result. Result code 96 carries a crop
     * error.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(logTag, "onActivityResult===========");
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 21:
                    if (tempUri != null) {
                        startCrop(tempUri);
                    }
                    break;
                case 22:
                    if (data != null && data.getData() != null) {
                        String filePath = FileUtil.getPath(activity, data.getData());
                        if (!StringCheckUtil.isEmpty(filePath)) {
                            // GIFs skip cropping and are accepted only when their width is known
                            // and at most 512 pixels.
                            if (filePath.toLowerCase().endsWith(".gif")) {
                                int[] bitmapXY = BitmapFilter.getImageSize(filePath);
                                if (bitmapXY[0] != 0 && bitmapXY[0] <= 512) {
                                    addStickerAt(0, "UserAddSticker", filePath, 0);
                                    break;
                                }
                                TimedToast.show(R.string.import_gif_width_limit);
                                break;
                            }
                            // Other images are cropped first.
                            cropSourcePath = filePath;
                            startCrop(data.getData());
                        }
                    }
                    break;
                case 23:
                    if (data != null && data.getData() != null) {
                        String imgPath = UriUtils.uriToPath(data.getData());
                        if (StringCheckUtil.isEmpty(imgPath)) {
                            imgPath = UriUtils.getPathFromContentUri(activity, data.getData());
                        }
                        if (!StringCheckUtil.isEmpty(imgPath)) {
                            addStickerAt(0, "UserAddSticker", imgPath, 0);
                        }
                    }
                    break;
                case 24:
                    if (data != null) {
                        int materialId = data.getIntExtra("apply_new_material_id", 0);
                        // When the applied material is in the downloaded list, its index plus 4 is
                        // saved as "last_tab" and the emoji panel reloads its tabs.
                        List<Material> materials = VideoEditorApplication.getInstance().getDownloadController().storage.getMaterialsByType(1);
                        for (int i = 0; i < materials.size(); i++) {
                            if (materials.get(i).getId() == materialId) {
                                SharedPreferences.Editor editor = getSharedPreferences("emoji_preferences", 0).edit();
                                i += 4;
                                editor.putInt("last_tab", i).commit();
                                break;
                            }
                        }
                        if (emojiView != null && materialId != 0) {
                            emojiView.reloadMaterialTabs();
                        }
                    }
                    break;
                case 51:
                    if (data != null) {
                        isStickerAdded = true;
                        // A drawn sticker is added with the screen width as its square border and
                        // also listed in the emoji panel.
                        addStickerAt(0, "UserAddSticker", data.getStringExtra("draw_sticker_path"), screenWidth);
                        if (emojiView != null) {
                            emojiView.addUserSticker(data.getStringExtra("draw_sticker_path"), 3);
                        }
                    }
                    break;
                case 69:
                    handleCropResult(data);
                    break;
                default:
                    break;
            }
        } else if (resultCode == 96) {
            handleCropError(data);
        }
    }

    /**
     * Stops rendering while the activity is hidden; onResume turns it back on. The surface is also
     * cleared when autoSave is on.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogUtil.i(logTag, "ConfigStickerActivity stopped");
        if (videoPlayer != null) {
            videoPlayer.setRenderEnabled(false);
            if (FxConfig.autoSave == true && videoPlayer.getView() != null) {
                HLRenderThread.clearSurface();
            }
        }
    }

    /**
     * Opens a dialog for exact start and end times. It needs a sticker and the engine and refuses
     * while playing. The dialog gets the total and current time in milliseconds and the sticker's
     * range, with the end cut at the total.
     */
    private void showDurationSelection() {
        if (videoPlayer == null || timelinePlayer == null || currentSticker == null) {
            return;
        }

        if (videoPlayer.isPlaying()) {
            TimedToast.show(R.string.voice_info1);
            return;
        }

        currentSticker.gVideoStartTime = (int) (currentSticker.startTime * 1000);
        currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
        View.OnClickListener selectedListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view's tag holds the chosen start and end in milliseconds. When both differ
                // both are applied. When only the start differs it is applied. When only the end
                // differs it is stored 1 ms later and the timeline goes 1 ms before it.
                int[] trimArray = (int[]) view.getTag();
                boolean required = true;
                if (trimArray[0] != currentSticker.gVideoStartTime
                        && trimArray[1] != currentSticker.gVideoEndTime) {
                    currentSticker.gVideoStartTime = trimArray[0];
                    currentSticker.startTime = currentSticker.gVideoStartTime / 1000f;

                    currentSticker.gVideoEndTime = trimArray[1];
                    currentSticker.endTime = currentSticker.gVideoEndTime / 1000f;
                    timelineView.seekToTime(currentSticker.gVideoStartTime + 1, true);
                } else if (trimArray[0] != currentSticker.gVideoStartTime) {
                    currentSticker.gVideoStartTime = trimArray[0];
                    currentSticker.startTime = currentSticker.gVideoStartTime / 1000f;
                    timelineView.seekToTime(currentSticker.gVideoStartTime + 1, true);
                } else if (trimArray[1] != currentSticker.gVideoEndTime) {
                    currentSticker.gVideoEndTime = trimArray[1] + 1;
                    currentSticker.endTime = currentSticker.gVideoEndTime / 1000f;
                    timelineView.seekToTime(currentSticker.gVideoEndTime - 1, true);
                } else {
                    required = false;
                }

                // A changed range marks the edit, updates the focused token's range and placement
                // and refreshes the engine.
                if (required) {
                    StatisticsUtil.onEvent("使用FastSetting", new JSONObject());
                    isStickerChanged = true;

                    PuzzleToken token = freePuzzleView.getTokenList().getFocusToken();
                    if (token != null) {
                        token.setTimeRange(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
                        applyStickerTransform(false);
                    }

                    Message message = new Message();
                    message.what = 34;
                    uiHandler.sendMessage(message);
                }
            }
        };
        int currentMSec = (int) (videoPlayer.getRenderTime() * 1000);
        int totalMSec = (int) (timelinePlayer.getTimeline().getTotalDuration() * 1000);
        DialogUtils.showDurationInput(activity, selectedListener, null, totalMSec, currentMSec,
                currentSticker.gVideoStartTime,
                currentSticker.gVideoEndTime > totalMSec ? totalMSec : currentSticker.gVideoEndTime,
                9);
    }

    /**
     * 查找贴纸在指定时间所处的移动拖拽段
     */
    private FxMoveDragEntity findMoveDragAt(FxStickerEntity sticker, float time) {
        // Returns the motion segment for a time: the first one at or before its start, the last
        // one at or after its end, otherwise the segment whose span, from the previous segment's
        // end to its own end, contains the time. With segments 2–3 and 3–5, time 4 gives the
        // second. A sticker without segments gives null.
        if (sticker != null) {
            int size = sticker.moveDragList.size();
            if (size > 0) {
                FxMoveDragEntity moveDrag = sticker.moveDragList.get(0);
                if (time <= moveDrag.startTime) {
                    return moveDrag;
                }
                float startTime = moveDrag.startTime;
                moveDrag = sticker.moveDragList.get(size - 1);
                if (time >= moveDrag.endTime) {
                    return moveDrag;
                }
                for (FxMoveDragEntity item : sticker.moveDragList) {
                    if (time >= startTime && time < item.endTime) {
                        return item;
                    }
                    startTime = item.endTime;
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Request 2 comes from onPermissionDialogResult asking for the camera; a first result of 0
     * (granted) shows a tip to try again, anything else a refusal toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.i(null, "onRequestPermissionsResult requestCode:" + requestCode + " permissions:"
                + LogUtil.joinObjects(permissions) + " grantResults:" + LogUtil.joinInts(grantResults));
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    TimedToast.show(R.string.user_permit_permission_take_picture_tip);
                    break;
                }
                TimedToast.show(R.string.user_refuse_permission_camera_tip);
                break;
            default:
                break;
        }
    }

    /**
     * Starts cropping into the file from createSaveUri with lossless PNG output; the result comes
     * back through onActivityResult.
     */
    private void startCrop(Uri sourceUri) {
        UCrop uCrop = UCrop.of(sourceUri, createSaveUri(sourceUri));

        UCrop.Options uCropOptions = new UCrop.Options();
        uCropOptions.setCompressionFormat(Bitmap.CompressFormat.PNG);
        uCropOptions.setCompressionQuality(100);

        uCrop.withOptions(uCropOptions);
        uCrop.start(activity);
    }

    /**
     * A file URI from the crop adds the sticker at once when the player exists and lists it in the
     * emoji panel; before that the path is parked until onWindowFocusChanged adds it. Other URIs
     * and a missing output show error toasts.
     */
    private void handleCropResult(Intent result) {
        Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            if (resultUri.getScheme().equals("file")) {
                if (videoPlayer != null) {
                    addStickerAt(0, "UserAddSticker", captureFilePath, 0);
                    isStickerAdded = true;
                    if (emojiView != null) {
                        emojiView.addUserSticker(captureFilePath, 3);
                    }
                } else {
                    pendingStickerPath = captureFilePath;
                }
            } else {
                TimedToast.show(R.string.toast_unexpected_error);
            }
        } else {
            TimedToast.show(R.string.toast_cannot_retrieve_cropped_image);
        }
    }

    /**
     * Shows the crop error's message, or a generic error when none was given.
     */
    private void handleCropError(Intent result) {
        Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            LogUtil.e(logTag, "handleCropError: ", cropError);
            TimedToast.show(cropError.getMessage());
        } else {
            TimedToast.show(R.string.toast_unexpected_error);
        }
    }

    /**
     * Runs once per activity: when the settings allow it, the duration tip appears after the
     * configured delay and only if the activity is still resumed and not finishing.
     */
    private void showPopupTips() {
        if (!isDurationTipShown) {
            isDurationTipShown = true;
            if (SettingsUtil.shouldShowDurationTip(this)) {
                int delay = getResources().getInteger(R.integer.popup_delay_time);
                eventHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && isResumed) {
                            TipPopup.showTip(ConfigStickerActivity.this, durationButton,
                                    R.string.set_precise_time, 0, 5, 3, null);
                        }
                    }
                }, delay);
            }
        }
    }

    /**
     * Bus events 1 to 4 reload the emoji panel's stickers when it exists; event 5 opens the
     * drawing screen, whose result arrives as request 51.
     */
    private class ServiceEventReceiver implements MessageListener {
        @Override
        public void onMessage(BusMessage event) {
            int eventId = event.getType();
            if (eventId == 1) {
                if (emojiView != null) {
                    emojiView.refreshStickers();
                }
            } else if (eventId == 2) {
                if (emojiView != null) {
                    emojiView.refreshStickers();
                }
            } else if (eventId == 3) {
                if (emojiView != null) {
                    emojiView.refreshStickers();
                }
            } else if (eventId == 4) {
                if (emojiView != null) {
                    emojiView.refreshStickers();
                }
            } else if (eventId == 5) {
                Intent intent = new Intent(activity, DrawStickerActivity.class);
                startActivityForResult(intent, 51);
            }
        }
    }

    private class TipsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The preview area pauses a playing preview. The play button starts playback, waiting
            // 500 ms when the timeline is still in a fast scroll. The add button checks space, the
            // per-time limit and the 0.5 s rule before it pauses and toggles the emoji popup.
            switch (v.getId()) {
                case media.video.music.slideshow.effect.R.id.fl_preview_container_conf_sticker:
                    if (videoPlayer != null && videoPlayer.isPlaying()) {
                        setPlayState(true);
                    }
                    break;
                case media.video.music.slideshow.effect.R.id.btn_preview_conf_sticker:
                    if (videoPlayer != null && !videoPlayer.isPlaying()) {
                        if (timelineView.getFastScrollMovingState()) {
                            timelineView.setFastScrollMoving(false);
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setPlayState(false);
                                }
                            }, 500);
                            return;
                        }
                        setPlayState(false);
                    }
                    break;
                case media.video.music.slideshow.effect.R.id.ib_add_sticker_conf_sticker:
                    if (videoPlayer != null) {
                        // The database must have room for a sticker at the timeline position and
                        // duration.
                        if (!mediaDatabase.requestMultipleSpace(timelineView.getMsecForTimeline(), timelineView.getDurationMsec())) {
                            TimedToast.show(R.string.timeline_not_space);
                            return;
                        }

                        // 已有5个贴纸时不能再添加
                        if (timelineView.countStickersAt((int) (videoPlayer.getRenderTime() * 1000)) >= 5) {
                            TimedToast.show(R.string.sticker_count_limit_info);
                            return;
                        }

                        stickerStartTime = videoPlayer.getRenderTime();
                        if (totalDuration == 0) {
                            totalDuration = mediaDatabase.getTotalDuration();
                        }
                        // Same range rule as addStickerAt with its 2 s length, checked here so the
                        // popup does not open when a sticker cannot fit.
                        if (totalDuration <= 2.0f) {
                            stickerEndTime = totalDuration;
                        } else {
                            stickerEndTime = stickerStartTime + 2.0f;
                            if (stickerEndTime > totalDuration) {
                                stickerEndTime = totalDuration;
                            }
                        }

                        LogUtil.i("FreeCell", " stickerStartTime=" + stickerStartTime
                                + " | stickerEndTime=" + stickerEndTime);
                        if (stickerEndTime - stickerStartTime < 0.5f) {
                            TimedToast.show(R.string.timeline_not_space);
                            MobclickAgent.onEvent(ConfigStickerActivity.this, "CONFIG_STICKER_NO_SPACE_NEW_1", "stickerStartTime:" + stickerStartTime
                                    + " stickerEndTime:" + stickerEndTime
                                    + " totalDuration:" + totalDuration + " listSize:" + mediaDatabase.getStickerList().size()
                                    + " editorRenderTime:" + editorRenderTime);
                            return;
                        }

                        videoPlayer.pause();
                        if (emojiPopup != null && emojiPopup.isShowing()) { //若此刻贴纸菜单已显示,则关闭
                            emojiPopup.dismiss();
                        } else {
                            showEmojiPopup(v);
                        }

                        previewButton.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives the player's events and the activity's own messages, and does nothing until both
     * the player and the engine exist. Message 0 ends playback, 3 reports progress, 8 loads the
     * project, 26 restarts decoding and 34 refreshes the stickers.
     */
    private class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (videoPlayer == null || timelinePlayer == null) {
                return;
            }

            switch (msg.what) {
                // 播放结束
                case 0:
                    //移动拖拽相关处理
                    if (isMoveDragging) {
                        // Playback reached the end during a recording: the collected segments go
                        // into the sticker as in onCellUp, the sticker lasts until 0.01 s before
                        // the end, the focused token takes that range and recording stops.
                        isMoveDragging = false;

                        freePuzzleView.setVisibility(View.GONE);

                        if (currentSticker.moveDragList.size() > 0) {
                            if (currentMoveDrag != null && !currentSticker.moveDragList.contains(currentMoveDrag)) {
                                currentSticker.moveDragList.add(currentMoveDrag);
                            }
                        } else {
                            currentSticker.moveDragList.addAll(moveDragList);
                        }

                        currentSticker.endTime = timelinePlayer.getTimeline().getTotalDuration() - 0.01f;
                        currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
                        freePuzzleView.stopMoveDrag();
                        PuzzleToken token = freePuzzleView.getTokenList().getFocusToken();
                        if (token != null) {
                            token.setTimeRange(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
                        }
                        TimedToast.show(R.string.move_drag_video_play_stop);
                        moveDragList = null;
                        currentMoveDrag = null;
                    }

                    // The sound services go back to the start without playing, and the preview
                    // stops.
                    if (audioService != null) {
                        audioService.seek(0, false);
                    }

                    if (voiceService != null) {
                        voiceService.seek(0, false);
                    }

                    if (fxSoundService != null) {
                        fxSoundService.seek(0, false);
                    }

                    videoPlayer.stop();
                    freePuzzleView.setVisibility(View.VISIBLE);
                    // The sticker at time 0, if any, is selected and placed; otherwise all token
                    // outlines are hidden.
                    currentSticker = timelineView.findStickerAtTime(0);
                    if (currentSticker != null) {
                        freePuzzleView.getTokenList().setFocus(1, currentSticker.id);
                        applyStickerTransform(true);
                        freePuzzleView.setIsDrawShow(true);
                    } else {
                        freePuzzleView.setIsDrawShowAll(false);
                    }
                    timelineView.dragSelect = false;
                    timelineView.setCurStickerEntity(currentSticker);
                    updateDurationButton(currentSticker);
                    break;

                // 播放进度更新
                case 3: {
                    // Times arrive in seconds; a current time 1 ms short of the total shows as the
                    // total.
                    Bundle b = msg.getData();
                    float curTime = b.getFloat("cur_time");
                    float duration = b.getFloat("total_time");
                    int intCurTime = (int) (curTime * 1000);
                    if (intCurTime == (int) (duration * 1000) - 1) {
                        intCurTime = (int) (duration * 1000);
                    }
                    // Sound services follow the timeline view's position plus the head clip
                    // length; the music service also gets the engine and the current time.
                    int curTimlineMsec = timelineView.getMsecForTimeline();
                    if (audioService != null) {
                        audioService.syncTime(headClipDuration + curTimlineMsec);
                        audioService.update(timelinePlayer, headClipDuration + intCurTime);
                    }

                    if (voiceService != null) {
                        voiceService.syncTime(headClipDuration + curTimlineMsec);
                    }

                    if (fxSoundService != null) {
                        fxSoundService.syncTime(curTimlineMsec + headClipDuration);
                    }

                    seekText.setText("" + SystemUtility.getTimeMinSecFormt(intCurTime));
                    LogUtil.i("ConfigStickerActivity", "================>" + curTime + "--->" + intCurTime);

                    // At time 0 the timeline and label reset, the sound services stop if the
                    // preview is not playing, the play button reflects the play state and the
                    // decoder is restarted for the first clip.
                    if (curTime == 0) {
                        if (!videoPlayer.isPlaying()) {
                            if (voiceService != null) {
                                voiceService.stop();
                            }
                            if (audioService != null) {
                                audioService.stop();
                            }
                            if (fxSoundService != null) {
                                fxSoundService.stop();
                            }
                        }
                        timelineView.seekToTime(0, false);
                        seekText.setText(SystemUtility.getTimeMinSecFormt(0));
                        if (videoPlayer.isPlaying()) {
                            previewButton.setVisibility(View.GONE);
                        } else {
                            previewButton.setVisibility(View.VISIBLE);
                        }
                        syncPreparedPlayback(curTime);
                    } else if (videoPlayer.isPlaying()) {
                        // During recording the sticker's end in milliseconds is set to the current
                        // time whenever it is less than 0.25 s ahead of it: with an end of 8000
                        // and the current time at 7.8 s, 8050 > 8000 gives 7800.
                        if (isMoveDragging && currentSticker != null
                                && (0.25f + curTime) * 1000 > currentSticker.gVideoEndTime) {
                            currentSticker.gVideoEndTime = (int) (curTime * 1000);
                        }
                        timelineView.seekToTime(intCurTime, false);
                        seekText.setText("" + SystemUtility.getTimeMinSecFormt(intCurTime));
                    }
                    int currentClipIndex = Integer.valueOf(timelinePlayer.getClipIndex(curTime));
                    // Only on a change of clip, and only when both indices are valid; moving from
                    // a video to an image stops the decoder and clears the frame, and two images
                    // in a row only clear the frame.
                    if (lastClipIndex != currentClipIndex) {
                        ArrayList<MediaClip2> clip_list = timelinePlayer.getTimeline().getClipList();
                        if (clip_list != null) {
                            if (lastClipIndex >= 0 && clip_list.size() - 1 >= lastClipIndex
                                    && currentClipIndex >= 0 && clip_list.size() - 1 >= currentClipIndex) {
                                MediaClip2 preMc = clip_list.get(lastClipIndex);
                                MediaClip2 curMc = clip_list.get(currentClipIndex);
                                if (preMc.type == MediaType.Video && curMc.type == MediaType.Image) {
                                    //防止video->image过渡时黑屏,重启解码器
                                    videoPlayer.stopVideo();
                                    videoPlayer.clearVideoFrame();
                                } else if (preMc.type == MediaType.Image && curMc.type == MediaType.Image) {
                                    videoPlayer.clearVideoFrame();
                                }
                            }
                            lastClipIndex = currentClipIndex;
                        }
                    }
                    break;
                }

                // 重置媒体数据
                case 8:
                    // Sent from initPreviewPlayer: loads the project into the engine, resets it
                    // and sets render state 1.
                    if (isPrepared) {
                        timelinePlayer.setMediaDatabase(mediaDatabase);
                        timelinePlayer.reset(true, 0);
                        videoPlayer.setRenderState(1);
                    }
                    break;

                case 26:
                    msg.getData().getBoolean("state");
                    // Restarts decoding for the clip at the player's current time.
                    syncPreparedPlayback(videoPlayer.getRenderTime());
                    break;

                // 刷新贴纸数据
                case 34:
                    // The engine rebuilds its sticker effects from the database; isSeeking blocks
                    // a nested refresh.
                    if (!isSeeking && timelinePlayer != null) {
                        isSeeking = true;
                        timelinePlayer.refresh(mediaDatabase);
                        isSeeking = false;
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
