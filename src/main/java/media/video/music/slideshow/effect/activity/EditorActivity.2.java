package media.video.music.slideshow.effect.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import hl.productor.engine.VideoPlayer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.ExportState;
import media.video.music.slideshow.effect.PreviewController;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.ThemeFilterAdapter;
import media.video.music.slideshow.effect.adapter.BgSelectAdapter;
import media.video.music.slideshow.effect.bean.ExportNotifyBean;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.fx.BadgeNotifier;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.materialdownload.DownloadListener;
import media.video.music.slideshow.effect.materialdownload.ServiceUtils;
import media.video.music.slideshow.effect.model.ClipInfo;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.service.FxSoundService;
import media.video.music.slideshow.effect.service.VoiceClipService;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.MSeekbarNew;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.ExportCrashUtil;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.view.HorizontalListView;
import media.video.music.slideshow.effect.view.VerticalProgressBar;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener {

    public static int screenWidth;
    public static int screenHeight;

    public static Context appContext;
    public static int[] musicIconIds = {R.drawable.icon_music_local,
            R.drawable.icon_effect_none};
    public static int[] musicNameIds = {R.string.music_preload_loacal,
            R.string.effectnone};
    public static Intent resultIntent = null;
    public static int videoWidth = 0;
    public static int videoHeight = 0;
    /**
     * Static, so it is shared across instances. The reload paths set it back to true after each
     * use.
     */
    public static boolean autoPlay = true;
    private int currentPositionMs;
    private RelativeLayout playerContainer;
    private RelativeLayout controlsLayout;
    private MSeekbarNew progressSeekBar;
    private TextView curTimeText;
    private TextView totalTimeText;
    private Button playButton;
    private boolean exported;
    private HorizontalListView themeList;
    private ThemeFilterAdapter themeAdapter;
    private boolean pendingPlayResume;
    private boolean seeking;
    private ThemeFilterAdapter musicAdapter;
    private RelativeLayout.LayoutParams markerLayoutParams;
    private LoadingDialog loadingDialog;
    private int contestId;
    private boolean hasVideoClip;
    int glWidth;
    int glHeight;
    private final String logTag;
    private AudioClipService audioClipService;
    private VoiceClipService voiceClipService;
    private FxSoundService fxSoundService;
    private int tabIndex;
    private VideoPlayer player;
    private int musicSetValue;
    public boolean soundMuteUpdating;
    private boolean firstLoad;
    private float editorTime;
    private int selectedMaterialIndex;
    private String[] musicClickEvents;
    private String[] advanceClickEvents;
    private PreviewController previewController;
    private boolean previewReady;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    private int exportQuality;
    private int exportIndex;
    private String lastState;
    private PowerManager.WakeLock wakeLock;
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
    private boolean autoPlayEnabled;
    private int dragStartX;
    private int clickCount;
    private UMShareListener shareListener;
    private float clipStartMarker;
    private float clipEndMarker;
    float touchStartX;
    float editorTime2;
    int exportState;
    float pendingSeek2;
    private boolean dragging;
    private int dragOffset;
    final Handler uiHandler2;
    boolean editorReady;
    private boolean pendingAdd;
    private boolean playRequested;
    private boolean pendingDelete;
    private int menuIndex;
    private float volumeLevel;
    private ServiceConnection audioConnection;
    private ServiceConnection voiceConnection;
    private ServiceConnection fxConnection;
    private final int stateNone;
    private final int stateFirst;
    private final int stateSecond;
    private BroadcastReceiver adInstallReceiver;
    int exportFrames;
    int exportTotal;
    int lastViewHeight;
    int exportPercent;
    int exportCount;
    int currentClipType;
    private boolean layoutMeasured;
    private boolean pendingSeek;
    Dialog exportDialog;
    SeekBar exportProgress;
    TextView exportProgressText;
    boolean exportFinished;
    boolean isExportDialogShown;
    private Handler exportHandler;
    boolean hasU3dEffect;
    boolean effectApplied;
    private View.OnClickListener clickListener;
    private long touchDownTime;
    private long touchUpTime;
    private View.OnTouchListener itemTouchListener;
    private BgSelectAdapter effectListener;
    private Dialog exitDialog;
    private RadioGroup rotateGroup;
    private int batchClipCount;
    private int appendedClipDuration;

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
        this.editorTime = 0.0f;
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
                AppSettings.markWatermarkRemoved(EditorActivity.appContext);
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
        this.pendingSeek2 = 0.0f;
        this.dragging = false;
        this.dragOffset = 0;
        // Main-thread state machine for preview, seeking, reloading and export, keyed by
        // message.what. Every message is dropped while either the player or the preview controller
        // is null, so nothing here runs before both exist or after the player is released.
        this.uiHandler2 = new Handler() {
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
                            ArrayList<ClipInfo> clipList = previewController.getTimeline().getClipList();
                            // Both the old and the new index are bounds-checked, because the clip
                            // list can shrink between ticks. The try block covers a list that
                            // changes while being read.
                            if (curClipIndex >= 0 && clipList != null && clipList.size() - 1 >= curClipIndex && tmp >= 0
                                    && clipList.size() - 1 >= tmp) {
                                try {
                                    ClipInfo clipCur = clipList.get(curClipIndex);
                                    ClipInfo clipCur1 = clipList.get(tmp);
                                    // Moving from a video clip to an image clip stops the decoder
                                    // and drops its file path, so the last video frame is not
                                    // drawn over the image.
                                    if (null != clipCur && null != clipCur1 && MediaType.Video == clipCur.type && MediaType.Image == clipCur1.type) {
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
                        ArrayList<ClipInfo> clipList3 = previewController.getTimeline().getClipList();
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
                                ClipInfo clipCur = clipList3.get(curClipIndex);
                                ClipInfo clipCur1 = clipList3.get(clipIndex4);
                                LogUtil.info("EDITORACTIVITY", "cur_clip_index:" + curClipIndex + ",index:" + clipIndex4 + "clipCur.type=" + clipCur.type.toString());
                                // State 2 freezes the current frame for the length of the drag.
                                // Any other state releases the hold 200 ms later. The player is
                                // re-checked for null inside the delayed task because it can be
                                // released in the meantime.
                                if (data2.getInt("state") == 2) {
                                    player.setFrameHold(true);
                                } else {
                                    uiHandler2.postDelayed(new Runnable() {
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
                                if (curClipIndex != clipIndex4 && clipCur.type == MediaType.Video && clipCur1.type == MediaType.Image) {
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
                                    if (clipCur1.type == MediaType.Video) {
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
                        ArrayList<ClipInfo> clipList4 = previewController.getTimeline().getClipList();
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
                        ClipInfo selectedClip = clipList4.get(curClipIndex);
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
                        uiHandler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 6;
                                message.obj = Integer.valueOf(previewController.clipIndexAt(curTimeSec));
                                message.arg1 = 1;
                                uiHandler2.sendMessage(message);
                            }
                        }, 200);
                        return;
                    case 9:
                        if (!layoutMeasured || exported) {
                            return;
                        }
                        if (loadingDialog == null) {
                            loadingDialog = LoadingDialog.create(EditorActivity.this);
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
                        uiHandler2.sendEmptyMessage(8);
                        return;
                    case 11:
                        LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_TRANS_EFFECT");
                        uiHandler2.sendEmptyMessage(8);
                        return;
                    case 18:
                        // Suppresses auto-play for the single reload that follows.
                        autoPlay = false;
                        LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_INSERT_OLD_CLIP");
                        uiHandler2.sendEmptyMessage(8);
                        return;
                    case 19:
                        LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_HIDE_RECORD_UI");
                        uiHandler2.sendEmptyMessage(8);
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
                        uiHandler2.sendEmptyMessage(21);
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
                                    ExportState.startClipExport(VideoEditorApplication.getInstance(), StoragePaths.getExportDir(), StoragePaths.getCacheDir(), 100, projectName);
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
                                        ExportState.exportPath = StoragePaths.getExportDir()
                                                + StoragePaths.buildFilePath(
                                                EditorActivity.this, ".mp4", projectName);
                                        // A successful copy sends 1, which opens the share screen
                                        // and ends export mode. Any other result sends 2, which
                                        // this handler does nothing with.
                                        if (FileUtil.copyFile(path, ExportState.exportPath,
                                                gifExportHandler)) {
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
                        FxManager.setOutputSize(videoWidth, videoHeight);
                        exportFinished = true;
                        uiHandler2.sendEmptyMessage(24);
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
                            uiHandler2.sendEmptyMessage(8);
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
                                    .onVideoExported(ExportState.exportPath,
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
                            ArrayList<ClipInfo> clipList = previewController.getTimeline().getClipList();

                            LogUtil.info("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);

                            if (null != clipList && 0 != clipList.size()) {
                                ClipInfo clipCur1 = clipList.get(tmp_cur_clip_index);
                                // Image clips need no seek. For video, a seek happens only when
                                // the clip is trimmed or a seek is pending, and the target must be
                                // more than 0.1 s into the file unless a seek is pending.
                                if (clipCur1.type != MediaType.Image) {
                                    // Same project-to-file mapping as the drag seek. With the clip
                                    // at 5.0 s, 1.2 s trimmed and the playhead at 7.5 s,
                                    // local_time is 3.7 s.
                                    float local_time = curTimeSec - clipCur1.gVideoClipStartTime + clipCur1.trimStartTime;
                                    LogUtil.info("Seek", "prepared: fx_play_cur_time:" + curTimeSec
                                            + " clipCur1.gVideoClipStartTime:" + clipCur1.gVideoClipStartTime + " clipCur1.trimStartTime:" + clipCur1.trimStartTime);
                                    LogUtil.info("Seek", "prepared: local_time:" + local_time + " needSeekVideo:" + needSeekVideo);
                                    if (clipCur1.trimStartTime > 0 || needSeekVideo) {
                                        if (local_time > 0.1 || needSeekVideo) {
                                            // The seek and the render resume are posted with zero
                                            // delay so they run after this message finishes. Both
                                            // re-check the player because it may be released
                                            // first.
                                            uiHandler2.postDelayed(new Runnable() {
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
                                    uiHandler2.postDelayed(new Runnable() {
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
                            ArrayList<ClipInfo> clipList = previewController.getTimeline().getClipList();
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
                        uiHandler2.sendEmptyMessage(8);
                        if (state.equals("play")) {
                            uiHandler2.post(new Runnable() {
                                @Override
                                public void run() {
                                    // "play" resumes from the saved position in pendingSeek2 with
                                    // the sound services detached. "exit" rewinds to 0 and resets
                                    // the video path.
                                    player.setMode(1);
                                    player.setPlayTime(pendingSeek2);
                                    player.startRender();
                                    unbindAllServices();
                                }
                            });
                        } else if (state.equals("exit")) {
                            uiHandler2.post(new Runnable() {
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
                        uiHandler2.sendEmptyMessage(8);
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
                                    loadingDialog = LoadingDialog.create(EditorActivity.this);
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
                                uiHandler2.sendMessage(msg);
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
                                uiHandler2.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Message message = new Message();
                                        message.what = 6;
                                        message.obj = Integer.valueOf(previewController.clipIndexAt(curTimeSec));
                                        message.arg1 = 1;
                                        uiHandler2.sendMessage(message);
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
                    AppSettings.markWatermarkRemoved(context);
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
                                TimedToast.showRes(R.string.download_sd_full_fail, -1, 0);
                            } else {
                                if (!NetworkUtil.isNetworkConnected(appContext)) {
                                    TimedToast.showRes(R.string.network_bad, -1, 0);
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

}
