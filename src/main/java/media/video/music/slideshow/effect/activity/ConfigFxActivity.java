/*
 * Lets the user place, time and position effect entities on a slideshow timeline while previewing
 * them live. The MediaDatabase arrives serialized in the launching intent, and a deep copy of its
 * effect list is kept so that cancelling can restore it. finishEditing hands the database back
 * through setResult. Most control passes through PlaybackHandler: the VideoPlayer and EditorEngine
 * post playback-time updates to it, and the activity posts refresh requests that make the engine
 * re-render one effect or all of them. The player is built only on first window focus, and effect
 * sounds play through a bound FxSoundService that is kept at the player's render time.
 */
package media.video.music.slideshow.effect.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.engine.VideoPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.RecyclerViewHorizontalAdapter;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.fx.FxStore;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.materialdownload.MaterialDownloadListener;
import media.video.music.slideshow.effect.util.StorageUtil;
import media.video.music.slideshow.effect.model.EffectItem;
import media.video.music.slideshow.effect.model.FxEntity;
import media.video.music.slideshow.effect.model.FxSoundEntity;
import media.video.music.slideshow.effect.model.MediaClip2;
import media.video.music.slideshow.effect.service.FxSoundService;
import media.video.music.slideshow.effect.tool.FreePuzzleView;
import media.video.music.slideshow.effect.tool.FxTimelineView;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.PuzzleToken;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.tool.TipPopup;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.util.SerializationUtil;
import media.video.music.slideshow.effect.util.StatisticsUtil;
import media.video.music.slideshow.effect.util.UpgradeDialogs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Listens to three sources at once: the volume SeekBar, material download progress (registered in
 * onResume as the application's active download listener), and the FxTimelineView's scroll, touch
 * and handle-slide callbacks.
 */
public class ConfigFxActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, MaterialDownloadListener, FxTimelineView.TimelineListener {
    private final String logTag = "ConfigFxActivity";
    /**
     * Static state shared with other classes; reset to 0 on almost every user action, and set to
     * the selected entity's id on first focus when that entity has fxType 2.
     */
    public static int fxPlayFlag = 0;
    /**
     * Static flag cleared while the timeline is scrubbed or touched and set again when a token is
     * shown; other drawing code can read it.
     */
    public static boolean fxTokenVisible = false;
    /**
     * Static preview size in pixels. It starts from the intent extras, may be replaced by addFx
     * when the first entity is added, and every position conversion in refreshFreeCellMatrix
     * scales against it.
     */
    public static int glViewWidth = 0;
    public static int glViewHeight = 0;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Size of the player view actually laid out, stored by rebuildPlayer; it is returned to the
     * caller in finishEditing and is the default size onCreate uses when the intent carries none.
     */
    private static int glViewWidthConfig;
    private static int glViewHeightConfig;
    public static boolean shouldRestore = true;
    /**
     * Set by onPause only if the player was playing, so onResume restarts playback only in that
     * case.
     */
    boolean resumeAfterPause = false;
    int touchStartX = 0;
    int touchStartY = 0;
    int lastX = 0;
    int lastY = 0;
    float lastScale = 0.0f;
    private float lastRotate = 0.0f;
    /**
     * Clip index seen on the previous time update; -1 means none yet, so the first update only
     * records an index and clears no frame.
     */
    int lastClipIndex = -1;
    int lastIndex = -1;
    private int popupItemSize = 45;
    private int popupItemMargin = 10;
    private int editState = 0;
    private FrameLayout previewFrame;
    private Button previewButton;
    private Button muteButton;
    private LinearLayout volumeLayout;
    private SeekBar volumeSeekBar;
    private TextView tvVideoVolume;
    private TextView tvMusicVolume;
    private ImageButton addMusicButton;
    private ImageButton delMusicButton;
    private ImageButton cancelMusicButton;
    private TextView tvLength;
    private TextView tvSeekTime;
    private FxTimelineView timelineView;
    private RelativeLayout glViewLayout;
    private FrameLayout previewContainer;
    private VideoPlayer videoPlayer;
    private EditorEngine editorEngine;
    private FxSoundService soundService = null;
    private Handler playbackHandler;
    private PuzzleToken selectedToken;
    private FreePuzzleView freePuzzleView;
    /**
     * When the sound service connects it gets the database's current sound list before playback
     * starts and is then tied to the player, so sounds follow the render time. The reference is
     * nulled on disconnect so resumeSoundPlayback binds again.
     */
    private ServiceConnection soundConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            soundService = null;
            LogUtil.info(logTag, "onServiceDisconnected=============断开绑定============");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.info(logTag, "onServiceConnected =============绑定成功============");
            FxSoundService.FxSoundBinder binder = (FxSoundService.FxSoundBinder) service;
            soundService = binder.getService();
            if (soundService != null) {
                soundService.setSoundList(mediaDatabase.getFxSoundEntityList());
                LogUtil.info(logTag, "onServiceConnected====>" + timelineView.getMsecForTimeline());
                soundService.startPlay();
                soundService.setPlayer(ConfigFxActivity.this.videoPlayer);
            }
        }
    };
    // Popup
    private Button preciseTimeButton;
    private PopupWindow popupWindow;
    private Button popupOkButton;
    private LinearLayout fxPopupLayout;
    private RecyclerViewHorizontalAdapter fxAdapter;
    private RecyclerView fxRecyclerView;
    ArrayList<String> fxPathList = new ArrayList<String>();
    private boolean materialsLoaded = false;

    private Handler timelineHandler;
    private boolean seeking = false;

    // Data
    private MediaDatabase mediaDatabase;
    /**
     * Deep copy of the effect list taken in onCreate; finishEditing(false) puts it back so all
     * edits made in this screen are discarded.
     */
    private ArrayList<FxEntity> u3dEntityCache;
    private Context context;
    // Fx
    private FxEntity curFx;
    /**
     * Clip index and render time (seconds) where the preview starts; both come from the intent and
     * are overwritten by addFx before a player rebuild so the new player opens at the new entity.
     */
    private int clipIndex = 0;
    private float renderTime = 0.0f;
    /**
     * Entity scale captured at touch start or drag start; a pinch multiplies it by the gesture's
     * cumulative factor, e.g. base 1.2 and factor 1.5 give 1.8, so scaling is relative to the
     * start of the gesture and not compounded per event.
     */
    private float fxScaleBase;
    /**
     * Set when the puzzle view had no center yet; the first onInitCell callback moves the cell to
     * the entity's stored offset once and clears it.
     */
    private boolean initCenterPending;
    private String loadType;

    private boolean initialized = true;
    private boolean playerReady = false;
    boolean firstFocus = true;
    public boolean updatingMatrix = false;
    /**
     * Guards the popup list: clicks are ignored while an add or replace is running.
     */
    private boolean busy;         // 是否忙于数据更新
    private boolean restarted;
    /**
     * True while the preview plays only the current entity; time updates then stop playback at the
     * entity's end, and most buttons ignore clicks.
     */
    private boolean fxBusy = false; // 是否忙于在预览区操作
    private boolean windowFocused = false;
    /**
     * Any change that would be lost; onBackPressed asks whether to save only when this is set.
     */
    private Boolean contentChanged = false;
    private boolean precisePopupShown = false;
    private boolean tipShown = false;
    private int durationMsec;      // 视频的长度
    private boolean optionsEnabled = true;
    /**
     * Drag-recording state: start and end times captured when move-drag mode begins, the flag for
     * an active recording, the newest segment and the segments recorded so far; all are cleared
     * when the recording closes.
     */
    private float dragStartTime;
    private float dragEndTime;
    private boolean dragging;
    private boolean fxMoved;
    private FxMoveDragEntity dragEntity = null;
    private List<FxMoveDragEntity> dragEntities = null;
    // Updates the download state of the material list items
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3: {
                    SiteInfoBean item = (SiteInfoBean) msg.getData().getSerializable("item");
                    if (item != null) {
                        if (fxAdapter != null) {
                            fxAdapter.notifyDataSetChanged();
                        }
                        // Checks whether the remaining bytes fit: a 10 MB file with 4 MB already
                        // downloaded needs 6 MB free; if not, the storage-full toast is shown
                        // instead of the network one.
                        if (StorageUtil.getAvailableSize() < item.fileSize - item.downloadLength) {
                            TimedToast.show(R.string.download_sd_full_fail, -1, 0);
                            break;
                        }
                        if (!NetworkUtil.isNetworkConnected(context)) {
                            TimedToast.show(R.string.network_bad, -1, 0);
                        }
                    }
                    break;
                }
                case 4: {
                    // On completion the progress and download icons are hidden and the list is
                    // rebuilt, so the material now appears among the local ones with its saved
                    // path.
                    int materialId = msg.getData().getInt("materialID");
                    if (fxRecyclerView != null) {
                        ProgressBar progressBar = (ProgressBar) fxRecyclerView.findViewWithTag("pb" + materialId);
                        if (progressBar != null && progressBar.getVisibility() != View.GONE) {
                            progressBar.setVisibility(View.GONE);
                        }
                        ImageView downloadIcon = (ImageView) fxRecyclerView.findViewWithTag("iv_down" + materialId);
                        if (downloadIcon != null && downloadIcon.getVisibility() != View.GONE) {
                            downloadIcon.setVisibility(View.GONE);
                        }
                    }
                    if (fxAdapter != null) {
                        if (curFx != null) {
                            fxAdapter.setSelectedId(curFx.fxId);
                        }
                        fxAdapter.setItems(loadFxMaterials());
                    }
                    break;
                }
                case 5: {
                    int materialId = msg.getData().getInt("materialID");
                    int process = msg.getData().getInt("process");
                    // A progress of 0 is skipped so an item shows no progress bar before any data
                    // arrives.
                    if (fxRecyclerView != null && process != 0) {
                        ProgressBar progressBar = (ProgressBar) fxRecyclerView.findViewWithTag("pb" + materialId);
                        if (progressBar != null) {
                            if (progressBar.getVisibility() != View.VISIBLE) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            progressBar.setMax(100);
                            progressBar.setProgress(process);
                        }
                        ImageView downloadIcon = (ImageView) fxRecyclerView.findViewWithTag("iv_down" + materialId);
                        if (downloadIcon != null && downloadIcon.getVisibility() != View.GONE) {
                            downloadIcon.setVisibility(View.GONE);
                        }
                        TextView processView = (TextView) fxRecyclerView.findViewWithTag("tv_process" + materialId);
                        if (processView != null) {
                            if (processView.getVisibility() != View.VISIBLE) {
                                processView.setVisibility(View.VISIBLE);
                            }
                            processView.setText(process + "%");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    private LoadingDialog progressDialog;
    private FxEntity pendingFx = null;
    private int pendingIndex = 0;
    private Toolbar toolbar;
    private int popupMaxItems = 25;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_fx);
        LogUtil.info(logTag, "fxdbg onCreate===>");
        context = this;
        Intent intent = getIntent();
        // 接收上一个页面的传递的序列化对象
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        loadType = intent.getStringExtra("load_type");
        glViewWidth = intent.getIntExtra("glWidthEditor", glViewWidthConfig);
        glViewHeight = intent.getIntExtra("glHeightEditor", glViewHeightConfig);
        renderTime = intent.getFloatExtra("editorRenderTime", 0);
        clipIndex = intent.getIntExtra("editorClipIndex", 0);
        // Deep-copied, not referenced, because entities in the live list are mutated in place
        // while editing and cancel must restore the earlier values.
        u3dEntityCache = new ArrayList<FxEntity>();
        if (mediaDatabase.getFxU3DEntityList() != null) {
            u3dEntityCache.addAll(SerializationUtil.deepCopyList(mediaDatabase.getFxU3DEntityList()));
        }

        // Screen size is stored before initViews, which makes the preview frame a square with the
        // screen width.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // Setup views.
        initViews();
        // Created after initViews but before first focus, where it is handed to the timeline view.
        initTimelineHandler();

        popupDelayTime = getResources().getInteger(R.integer.popup_delay_time);
        Tools.init();
    }

    private void initTimelineHandler() {
        // Handler the timeline view posts to; message 10 only redraws the timeline on the main
        // thread. It also carries the delayed precise-time tip.
        timelineHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        timelineView.invalidate();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Leaving without changes skips the dialog and discards, which restores the cached list;
        // with changes the user picks save or discard.
        if (contentChanged) {
            showExitDialog();
        } else {
            finishEditing(false);
        }
    }

    private void showExitDialog() {
        // The first listener saves and returns, the second discards; the key listener only
        // dismisses the dialog, leaving the user on this screen.
        DialogUtils.showDialog(this, "", getString(R.string.save_operation), false, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishEditing(true);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishEditing(false);
            }
        }, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dialog.dismiss();
                return false;
            }
        }, true);
    }

    private void initViews() {
        // Finds the views and wires listeners; the preview frame is given a height equal to the
        // screen width so it is square.
        LinearLayout.LayoutParams params;
        // Common
        previewFrame = (FrameLayout) findViewById(R.id.conf_preview_container);
        previewButton = (Button) findViewById(R.id.conf_btn_preview);
        muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
        muteButton.setVisibility(View.INVISIBLE);
        tvLength = (TextView) findViewById(R.id.conf_text_length);

        volumeLayout = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
        tvVideoVolume = (TextView) findViewById(R.id.conf_volume_video);
        tvVideoVolume.setText("0%");
        tvMusicVolume = (TextView) findViewById(R.id.conf_volume_music);
        volumeSeekBar = (SeekBar) findViewById(R.id.conf_volume_seek);
        tvSeekTime = (TextView) findViewById(R.id.conf_text_seek);
        timelineView = (FxTimelineView) findViewById(R.id.conf_timeline_view);
        addMusicButton = (ImageButton) findViewById(R.id.conf_add_music);
        delMusicButton = (ImageButton) findViewById(R.id.conf_del_music);
        cancelMusicButton = (ImageButton) findViewById(R.id.conf_cancel_music);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
        previewFrame.setLayoutParams(params);

        glViewLayout = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
        previewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);

        ControlClickListener ccl = new ControlClickListener();
        //toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor_fx));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        previewFrame.setOnClickListener(ccl);
        previewButton.setOnClickListener(ccl);
        addMusicButton.setOnClickListener(ccl);
        delMusicButton.setOnClickListener(ccl);
        cancelMusicButton.setOnClickListener(ccl);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        muteButton.setOnClickListener(ccl);

        // Add, volume and delete start disabled; first-focus setup enables volume and delete, and
        // updateFxControls enables add once a player exists.
        addMusicButton.setEnabled(false);
        volumeSeekBar.setEnabled(false);
        delMusicButton.setEnabled(false);

        // EventHandler
        playbackHandler = new PlaybackHandler();
        timelineView.setOnTimelineListener(this);

        tvSeekTime.setText("" + SystemUtility.getTimeMinSecFormt(0));

        // Precise Time Button
        preciseTimeButton = (Button) findViewById(R.id.bt_duration_selection);
        // The precise-time dialog is refused while a single-entity preview is playing.
        preciseTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fxBusy) {
                    showDurationDialog();
                }
            }
        });
        // 字幕移动控件
        freePuzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_conf_fx);
        // Gestures on the movable effect cells. Type 1 events move a cell, type 3 events scale or
        // rotate it; both write the new values into curFx and ask the engine to re-render.
        freePuzzleView.setOnCellDataListener(new FreePuzzleView.OnCellDataListener() {
            @Override
            public void onCellMove(int type, Matrix matrix, float x, float y, float sx, float ry, float rz, float[] temp, float cx, float cy, float rotate_rest, double rotate_angle, float rotationChange, boolean flipHorizontal) {
                switch (type) {
                    case 1: {
                        if (curFx == null) {
                            // With nothing selected, the entity under the timeline cursor is
                            // taken; if none is there the move is dropped.
                            curFx = timelineView.createFrameBitmap((int) (videoPlayer.getRenderTime() * 1000));
                            LogUtil.info("fxdbg3", "curFx is null 找不到字幕");
                            if (curFx == null) {
                                break;
                            }
                        }
                        // While recording a drag, each move adds a segment from the previous
                        // segment's end to the current render time at the finger position. Start
                        // 2.0 s, moves at 2.3 and 2.6 s give segments 2.0–2.3 and 2.3–2.6.
                        if (dragging) {
                            int last = dragEntities.size();
                            if (last == 0) {
                                dragEntity = new FxMoveDragEntity(dragStartTime, videoPlayer.getRenderTime(), cx, cy);
                                dragEntities.add(dragEntity);
                            } else {
                                float endTime = videoPlayer.getRenderTime();
                                if (endTime > 0.0f) {
                                    dragEntity = new FxMoveDragEntity(dragEntities.get(--last).endTime, endTime, cx, cy);
                                    dragEntities.add(dragEntity);
                                    // Segments go into the entity's own list immediately only if
                                    // it already had some; an empty list gets the whole recording
                                    // when the drag closes.
                                    if (curFx.moveDragList.size() > 0) {
                                        curFx.moveDragList.add(dragEntity);
                                    }
                                }
                            }
                        } else {
                            // Without recording, the segment that covers the current time gets the
                            // new position: before the first segment the first one, after the last
                            // the last, otherwise the one whose range holds the time.
                            int last = curFx.moveDragList.size();
                            if (last > 0) {
                                float startTime = videoPlayer.getRenderTime();
                                FxMoveDragEntity first = curFx.moveDragList.get(0);
                                if (startTime <= first.startTime) {
                                    first.posX = cx;
                                    first.posY = cy;
                                } else {
                                    FxMoveDragEntity end = curFx.moveDragList.get(--last);
                                    if (startTime >= end.endTime) {
                                        end.posX = cx;
                                        end.posY = cy;
                                    } else {
                                        for (FxMoveDragEntity entity : curFx.moveDragList) {
                                            if (startTime >= entity.startTime && startTime < entity.endTime) {
                                                entity.posX = cx;
                                                entity.posY = cy;
                                            } else if (entity.startTime > startTime) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Matrix and center go to the entity before message 49, which re-renders
                        // this entity only.
                        matrix.getValues(curFx.matrix_value);
                        curFx.offset_x = (int) cx;
                        curFx.offset_y = (int) cy;
                        Message msg = new Message();
                        msg.what = 49;
                        playbackHandler.sendMessage(msg);
                        break;
                    }
                    case 3:
                        // Scale and rotation also record the cell's rotation and its size from the
                        // selected token, used for later placement and hit tests.
                        if (curFx != null) {
                            if (freePuzzleView.getTokenList() != null) {
                                PuzzleToken token = freePuzzleView.getTokenList().getSelectedToken();
                                if (token != null) {
                                    curFx.rotate_init = token.rotation;
                                    PointF center_anchor = token.getCellSize(matrix);
                                    curFx.cellWidth = center_anchor.x;
                                    curFx.cellHeight = center_anchor.y;
                                }
                            }
                            // 得到字幕缩放大小
                            curFx.fxScale = fxScaleBase * sx;
                            LogUtil.info("", "CENTER_ROTATE scale_sx: " + sx + " | subtitleScale2: " + curFx.fxScale + " | curFx.cellWidth:" + curFx.cellWidth);
                            matrix.getValues(curFx.matrix_value);
                            LogUtil.info("fxdbg1", "curFx.cellWidth:" + curFx.cellWidth);
                            if (type == 3) {
                                LogUtil.info("Text", "rotationChange:" + rotate_rest);
                                curFx.rotate_rest = rotate_rest;
                            }
                            // Message 48 re-renders every effect, not just the selected one.
                            Message msg = new Message();
                            msg.what = 48;
                            playbackHandler.sendMessage(msg);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCellUp(int type, Matrix matrix, float x, float y, float sx, float cx, float cy, boolean isDown, boolean isTouchBorder) {
                // Any release marks content changed; scale/rotate releases (type 3) need no
                // further work here.
                contentChanged = true;
                if (curFx != null && type != 3) {
                    // Closing a recording: one last segment runs from the previous end to now,
                    // stretched to at least 0.5 s after the entity start, e.g. start 3.0 s and
                    // release at 3.2 s give an end of 3.5 s.
                    if (dragging) {
                        dragging = false;
                        freePuzzleView.refreshCells();
                        timelineView.setIsDragSelect(false);
                        if (videoPlayer.isPlaying()) {
                            videoPlayer.pause();
                        }
                        if (dragEntities != null && dragEntities.size() > 0) {
                            float endTime = videoPlayer.getRenderTime();
                            if (endTime > 0.0f) {
                                dragEntity = new FxMoveDragEntity(0.0f, endTime, cx, cy);
                                dragEntity.startTime = dragEntities.get(dragEntities.size() - 1).endTime;
                                if (dragEntity.endTime - curFx.startTime < 0.5f) {
                                    dragEntity.endTime = curFx.startTime + 0.5f;
                                }
                                dragEntities.add(dragEntity);
                            } else {
                                dragEntity = dragEntities.get(dragEntities.size() - 1);
                            }
                            // The entity ends at whichever is later, the last segment's end or the
                            // end saved when drag mode began.
                            if (dragEntity.endTime >= dragEndTime) {
                                curFx.endTime = dragEntity.endTime;
                            } else {
                                curFx.endTime = dragEndTime;
                            }
                            curFx.gVideoEndTime = (int) (curFx.endTime * 1000);
                            if (curFx.moveDragList.size() > 0) {
                                curFx.moveDragList.add(dragEntity);
                            } else {
                                curFx.moveDragList.addAll(dragEntities);
                            }
                        } else {
                            curFx.endTime = dragEndTime;
                            curFx.gVideoEndTime = (int) (curFx.endTime * 1000);
                        }
                        dragEntities = null;
                        dragEntity = null;
                        // After 100 ms the cursor is put 1 ms before the new end so the entity is
                        // still shown, and the token's visible range is updated to match.
                        playbackHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                float timeSeconds = curFx.endTime - 0.001f;
                                seekToTime(timeSeconds);
                                timelineView.setTimelineAndNotify((int) (timeSeconds * 1000), false);
                                tvSeekTime.setText(SystemUtility.getTimeMinSecFormt((int) (timeSeconds * 1000)));
                                PuzzleToken token = freePuzzleView.getTokenList().getSelectedToken();
                                if (token != null) {
                                    // 字幕出现的时间范围改变
                                    token.setTimeRange(curFx.gVideoStartTime, curFx.gVideoEndTime);
                                }
                                refreshFreeCellMatrix(false);
                            }
                        }, 100);
                    } else {
                        // Same segment lookup as in onCellMove, so a plain move edits the position
                        // of the segment now on screen.
                        int last = curFx.moveDragList.size();
                        if (last > 0) {
                            float startTime = videoPlayer.getRenderTime();
                            FxMoveDragEntity first = curFx.moveDragList.get(0);
                            if (startTime <= first.startTime) {
                                first.posX = cx;
                                first.posY = cy;
                            } else {
                                FxMoveDragEntity end = curFx.moveDragList.get(--last);
                                if (startTime >= end.endTime) {
                                    end.posX = cx;
                                    end.posY = cy;
                                } else {
                                    for (FxMoveDragEntity entity : curFx.moveDragList) {
                                        if (startTime >= entity.startTime && startTime < entity.endTime) {
                                            entity.posX = cx;
                                            entity.posY = cy;
                                        } else if (entity.startTime > startTime) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    curFx.offset_x = (int) cx;
                    curFx.offset_y = (int) cy;
                    matrix.getValues(curFx.matrix_value);
                    // While the finger is still down no refresh is sent; the move handler already
                    // sent one.
                    if (!isDown) {
                        Message msg = new Message();
                        msg.what = 49;
                        playbackHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onMoveDragModeChanged(boolean isMove) {
                if (curFx != null && videoPlayer != null && editorEngine != null) {
                    fxScaleBase = curFx.fxScale;
                    if (isMove) {
                        dragEntities = new ArrayList<FxMoveDragEntity>();
                        dragStartTime = videoPlayer.getRenderTime();
                        dragEndTime = curFx.endTime;
                        if (curFx.moveDragList.size() > 0) {
                            List<FxMoveDragEntity> list = new ArrayList<FxMoveDragEntity>();
                            for (FxMoveDragEntity entity : curFx.moveDragList) {
                                if (entity.startTime <= dragStartTime) {
                                    list.add(entity);
                                } else if (entity.endTime > dragStartTime) {
                                    break;
                                }
                            }
                            if (list.size() > 0) {
                                dragStartTime = list.get(list.size() - 1).endTime;
                            } else {
                                // No segment kept: the entity's base offset is reset to the
                                // token's current center.
                                if (freePuzzleView.getTokenList() != null && freePuzzleView.getTokenList().getSelectedToken() != null) {
                                    PointF center = freePuzzleView.getTokenList().getSelectedToken().getCenter();
                                    curFx.offset_x = center.x;
                                    curFx.offset_y = center.y;
                                }
                            }
                            curFx.moveDragList = list;
                        }
                        // The end is pushed to the end of the timeline so the entity stays visible
                        // while playback records the path; playback is started here.
                        curFx.endTime = editorEngine.getTimeline().getTotalDuration() - 0.01f;
                        Message msg = new Message();
                        msg.what = 49;
                        playbackHandler.sendMessage(msg);
                        if (!videoPlayer.isPlaying()) {
                            videoPlayer.play();
                        }
                        dragging = true;
                    }
                }
            }

            @Override
            public void onTouchStart() {
                if (curFx != null) {
                    fxScaleBase = curFx.fxScale;
                    lastOffsetX = curFx.offset_x;
                    lastOffsetY = curFx.offset_y;
                }
            }

            @Override
            public void onTouchEnd() {
                if (dragging) {

                }
            }

            @Override
            public void onCellClick(float cx, float cy) {
                if (curFx != null && videoPlayer != null && freePuzzleView.getTokenList() != null) {
                    float currentTime = videoPlayer.getRenderTime();
                    PuzzleToken currentToken = freePuzzleView.getTokenList().findTokenAtPoint(3, curFx.id, (int) (currentTime * 1000), cx, cy);
                    if (currentToken != null) {
                        if (curFx.id != currentToken.id) {
                            curFx.fxIsFadeShow = 0;
                            curFx = timelineView.findEntityById(currentToken.id);
                            if (curFx != null) {
                                curFx.fxIsFadeShow = 1;
                                timelineView.setCurFxU3DEntity(curFx);
                                freePuzzleView.getTokenList().selectToken(3, curFx.id);
                                // 有新字幕被选中
                                if (!fxMoved) {
                                    // An entity last edited at another preview size is first
                                    // mapped to the current size.
                                    if (curFx.fxModifyViewWidth != ConfigFxActivity.glViewWidth || curFx.fxModifyViewHeight != ConfigFxActivity.glViewHeight) {
                                        // 字幕偏移点转换
                                        refreshFreeCellMatrix(false);
                                    }
                                }
                                refreshFreeCellMatrix(true);
                                fxMoved = true;
                                freePuzzleView.setIsDrawShow(true);
                                // Updates the entity's sort position in the database for the newly
                                // selected entity.
                                mediaDatabase.updateFxSort(curFx);
                            }
                        }
                    }
                }
            }

            @Override
            public void onDragPointSelected(boolean isTouch) {
                timelineView.setIsDragSelect(isTouch);
                if (isTouch) {
                    MobclickAgent.onEvent(context, "CLICK_TOUCH_EVENT_TEXT_DRAG_POINT");
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int index = item.getItemId();
        // The toolbar's up arrow goes through the same save-or-discard check as Back; the tick
        // saves directly.
        if (index == android.R.id.home) {
            onBackPressed();
        } else if (index == R.id.action_next_tick) {
            finishEditing(true);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The tick is hidden while the effect popup is open; showFxPopup clears this flag 400 ms
        // after opening and the popup's dismiss sets it again.
        if (optionsEnabled) {
            menu.findItem(R.id.action_next_tick).setVisible(true);
        } else {
            menu.findItem(R.id.action_next_tick).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        windowFocused = false;
        MobclickAgent.onPause(this);
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            resumeAfterPause = true;
            videoPlayer.pause();
            videoPlayer.suspendRender();
            pauseSoundPlayback();
        } else {
            resumeAfterPause = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        VideoEditorApplication.getInstance().currentActivity = this;
        VideoEditorApplication.getInstance().activeDownloadListener = this;
        if (resumeAfterPause) {
            resumeAfterPause = false;
            // Resumes playback 800 ms later rather than at once, together with the effect sounds.
            playbackHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoPlayer.play();
                    resumeSoundPlayback();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }
        if (videoPlayer != null) {
            videoPlayer.setRenderActive(true);
        }
        // The material list is rebuilt in case downloads finished while the screen was away.
        reloadFxMaterials();
    }

    private void seekToTimeline(float timeSeconds) {
        // Realigns the video decoder with the render time after a state change. The clip is chosen
        // from the argument, while the seek offset comes from the player's render time.
        if (videoPlayer == null || editorEngine == null) {
            return;
        }

        int mEditorClipIndex = editorEngine.getClipIndex(timeSeconds);
        ArrayList<MediaClip2> mediaClips = editorEngine.getTimeline().getClipList();
        if (mediaClips == null) {
            return;
        }

        LogUtil.info("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + mEditorClipIndex);
        final MediaClip2 mediaClip = mediaClips.get(mEditorClipIndex);
        if (mediaClip.type != MediaType.Image) {
            // Source time is render time minus clip start plus trim: render 12.5 s, clip start 10
            // s, trim 1 s give 3.5 s, sent as 3510 ms. Offsets of 0.1 s or less are not sought.
            final float seekSeconds = videoPlayer.getRenderTime() - mediaClip.gVideoClipStartTime + mediaClip.trimStartTime;
            LogUtil.info("ConfigFxActivity", "prepared===" + videoPlayer.getRenderTime() + "===" + mediaClip.gVideoClipStartTime + "===" + mediaClip.trimStartTime);
            if (seekSeconds > 0.1) {
                playbackHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.info("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                        videoPlayer.seekVideo((int) (seekSeconds * 1000) + 10);
                    }
                }, 0);
            }
            // Both steps are posted, so they run after the current message finishes.
            playbackHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (videoPlayer != null) {
                        videoPlayer.refreshVideoFrame();
                    }
                }
            }, 0);
        }
    }

    private void seekVideoToFrame(int seekMsec) {
        // Scrubbing moves the still frame only when paused and after the duration is known.
        if (videoPlayer == null || editorEngine == null || videoPlayer.isPlaying() || durationMsec == 0) {
            return;
        }
        // The very end is pulled back 1 ms so the clip lookup still finds the last clip: a 30000
        // ms timeline seeks to 29.999 s.
        float timeSeconds = seekMsec == durationMsec ? ((seekMsec - 1) / 1000.f) : seekMsec / 1000.f;
        videoPlayer.setRenderTime(timeSeconds);
        if (videoPlayer.getPlayState() != -1) {
            videoPlayer.setPlayState(-1);
        }
        ArrayList<MediaClip2> mediaClips = editorEngine.getTimeline().getClipList();
        if (mediaClips == null) {
            return;
        }
        int index = editorEngine.getClipIndex(timeSeconds);
        MediaClip2 mediaClip2 = mediaClips.get(index);
        // Only video clips need a decoder seek; image clips are drawn from the render time alone.
        if (mediaClip2.type == MediaType.Video) {
            final float seekSeconds = timeSeconds - mediaClip2.gVideoClipStartTime + mediaClip2.trimStartTime;
            if (seekSeconds >= 0.0f) {
                videoPlayer.seekVideo((int) (seekSeconds * 1000));
            }
        }
    }

    /**
     * Set the display to timeRenderTime
     */
    private int seekToTime(float timeSeconds) {
        // Moves the render position and returns the clip index found there, 0 if no player exists.
        // For a video clip that starts at 8.0 s with a 1500 ms trim, 10.25 s seeks the decoder to
        // 1500 + 2250 = 3750 ms.
        int index = 0;
        if (videoPlayer == null) {
            return index;
        }
        videoPlayer.setRenderTime(timeSeconds);
        index = editorEngine.getClipIndex(timeSeconds);
        MediaClip mediaClip = mediaDatabase.getClip(index);
        if (mediaClip != null && mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
            float startTime = editorEngine.getClipStartTime(index);
            videoPlayer.seekVideo(mediaClip.getTrimStartTime() + (int) ((timeSeconds - startTime) * 1000));
        }
        return index;
    }

    @Override
    public void onEntitySelected(FxEntity curU3dEntity) {
        // Refreshes the panel controls for the current selection.
        updateFxControls(curFx, false);
    }

    /**
     * Timeline
     */
    @Override
    public void onTimelineScrolled(float timeSeconds) {
        // Scrubbing hides the tokens and marks the player as seeking until onTimelineStopped
        // clears it 200 ms after release.
        fxTokenVisible = false;
        int timelineMsec = timelineView.timelineToMsec(timeSeconds);
        LogUtil.info("ConfigFxActivity", "================>" + timelineMsec);
        tvSeekTime.setText("" + SystemUtility.getTimeMinSecFormt(timelineMsec));
        if (videoPlayer != null) {
            videoPlayer.setSeeking(true);
        }
        seekVideoToFrame(timelineMsec);
    }

    @Override
    public void onTimelineTouched(FxTimelineView timelineView) {
        if (videoPlayer == null || editorEngine == null) {
            return;
        }
        totalDuration = editorEngine.getTimeline().getTotalDuration();
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
            fxBusy = false;
            if (soundService != null) {
                soundService.pausePlay();
            }
            previewButton.setVisibility(View.VISIBLE);
        }
        if (preciseTimeButton.getVisibility() != View.GONE) {
            preciseTimeButton.setVisibility(View.GONE);
        }
        if (freePuzzleView != null) {
            fxTokenVisible = false;
            freePuzzleView.setIsDrawShowAll(false);
        }
    }

    @Override
    public void onTimelineStopped(boolean touchFxEntity, float timeSeconds) {
        LogUtil.info("fxdbg2", "onTouchTimelineUp:" + touchFxEntity);
        if (touchFxEntity) {
            // 查找选中的字幕
            curFx = mediaDatabase.findFxCell(timeSeconds);
            // 找到了字幕
            if (curFx != null && curFx.fxType == 2) {
                curFx.startTime = curFx.gVideoStartTime / 1000.0f;
                curFx.endTime = curFx.gVideoEndTime / 1000.0f;
                float time;
                if (timeSeconds >= (curFx.startTime + curFx.endTime) / 2.0f) {
                    time = curFx.endTime - 0.001f;
                } else {
                    time = curFx.startTime + 0.001f;
                }
                seekToTime(time);
                timelineView.setTimelineAndNotify((int) (time * 1000), false);
                tvSeekTime.setText(SystemUtility.getTimeMinSecFormt((int) (time * 1000)));
                selectedToken = freePuzzleView.getTokenList().findTokenByTime(3, (int) (timeSeconds * 1000));
            }
        } else {
            selectedToken = null;
            if (videoPlayer != null) {
                timeSeconds = videoPlayer.getRenderTime();
                curFx = mediaDatabase.findFxCell(timeSeconds);
                seekToTime(timeSeconds);
            }
        }
        // Only fxType 2 entities have a movable token to show and select.
        if (curFx != null && curFx.fxType == 2) {
            freePuzzleView.setVisibility(View.VISIBLE);
            freePuzzleView.getTokenList().selectToken(3, curFx.id);
            fxTokenVisible = true;
            freePuzzleView.setIsDrawShow(true);
            if (selectedToken != null) {
                selectedToken = freePuzzleView.getTokenList().getSelectedToken();
                if (selectedToken != null) {
                    // 字幕偏移点转换
                    refreshFreeCellMatrix(false);
                }
            }
            Message msg = new Message();
            msg.what = 49;
            playbackHandler.sendMessage(msg);
            mediaDatabase.updateFxSort(curFx);
        }
        fxBusy = false;
        updateFxControls(curFx, true);
        fxPlayFlag = 0;
        // The sound seek and the seeking flag are left for 200 ms, so the player has settled on
        // the new position first.
        playbackHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (soundService != null) {
                    soundService.seekTo((int) (videoPlayer.getRenderTime() * 1000), videoPlayer.isPlaying());
                }
                videoPlayer.setSeeking(false);
            }
        }, 200);
    }

    @Override
    public void onSlideEntity(int which, FxEntity curU3dEntity) {
        float timeSeconds;
        if (which == 0) {
            if (curU3dEntity.fxType == 3 && selectedToken != null) {
                // 设置字幕在视频中出现的范围
                selectedToken.setTimeRange(curU3dEntity.gVideoStartTime, curU3dEntity.gVideoEndTime);
            }
            timeSeconds = curU3dEntity.gVideoStartTime / 1000.0f;
            tvSeekTime.setText(SystemUtility.getTimeMinSecFormt((int) (timeSeconds * 1000)));
        } else {
            if (curU3dEntity.fxType == 3 && selectedToken != null) {
                // 设置字幕在出现的范围
                selectedToken.setTimeRange(curU3dEntity.gVideoStartTime, curU3dEntity.gVideoEndTime);
            }
            timeSeconds = curU3dEntity.gVideoEndTime / 1000.0f;
            curU3dEntity.endTime = timeSeconds + 1;
            tvSeekTime.setText(SystemUtility.getTimeMinSecFormt(curU3dEntity.gVideoEndTime));
            if (timeSeconds >= totalDuration) {
                timeSeconds = totalDuration - 0.001f;
            }
        }
        contentChanged = true;
        fxTokenVisible = true;
        Message msg = new Message();
        msg.what = 49;
        seekToTime(timeSeconds);
    }

    @Override
    public void onSlideEnded(int which, FxEntity fxEntity) {
        if (videoPlayer == null || editorEngine == null) {
            return;
        }
        float timeSeconds;
        if (which == 0) {
            int index = seekToTime(fxEntity.gVideoStartTime / 1000.0f);
            MediaClip2 mainClip = editorEngine.getClip(index);
            // For the first entity on a video clip, the start is taken from the decoder's actual
            // position mapped back to timeline time. Example: clip start 10 s and trim 2 s give
            // 8 * 1000 + position. The start is kept at least 500 ms before the end, and
            // anything at or below 20 ms becomes 0.
            if (mainClip != null && mainClip.type == MediaType.Video && mediaDatabase.getFxU3DEntityList().indexOf(fxEntity) == 0) {
                int curPlayingTime = MediaPin.getVideoPosition();
                LogUtil.info("Music", "ConfigMusicActivity onTouchThumbUp curPlayingTime:" + curPlayingTime + " render_time:" + videoPlayer.getRenderTime() * 1000);
                curPlayingTime = (int) ((mainClip.gVideoClipStartTime - mainClip.trimStartTime) * 1000) + curPlayingTime;
                LogUtil.info("Music", "ConfigMusicActivity onTouchThumbUp render_time:" + curPlayingTime);
                if (curPlayingTime >= fxEntity.gVideoEndTime) {
                    curPlayingTime = fxEntity.gVideoEndTime - 500;
                }
                if (curPlayingTime <= 20) {
                    curPlayingTime = 0;
                }
                videoPlayer.setRenderTime(curPlayingTime / 1000.0f);
                fxEntity.gVideoStartTime = curPlayingTime;
                seekToTime(curPlayingTime / 1000.0f);
            }
            if (fxEntity.fxType == 3 && selectedToken != null) {
                // 设置字幕在视频中出现的范围
                selectedToken.setTimeRange(fxEntity.gVideoStartTime, fxEntity.gVideoEndTime);
            }
            timeSeconds = fxEntity.startTime = fxEntity.gVideoStartTime / 1000.0f;
            if (fxEntity.u3dFxSoundArr.size() > 0) {
                for (FxSoundEntity tmpSound : fxEntity.u3dFxSoundArr) {
                    tmpSound.gVideoStartTime = fxEntity.gVideoStartTime + tmpSound.fxStartTime;
                    if (!tmpSound.isLoop) {
                        tmpSound.gVideoEndTime = tmpSound.gVideoStartTime + (tmpSound.end_time - tmpSound.start_time);
                        if (tmpSound.gVideoEndTime > fxEntity.gVideoEndTime) {
                            tmpSound.gVideoEndTime = fxEntity.gVideoEndTime;
                        }
                    }
                }
            }
        } else {
            // An end within 10 ms of the timeline end is set to exactly 10 ms before it.
            if (fxEntity.gVideoEndTime >= (totalDuration * 1000) - 10) {
                fxEntity.gVideoEndTime = (int) (editorEngine.getTimeline().getTotalDuration() * 1000 - 10);
            }
            fxEntity.endTime = fxEntity.gVideoEndTime / 1000.0f;
            if (fxEntity.fxType == 3) {
                if (selectedToken != null) {
                    // 设置字幕在出现的范围
                    selectedToken.setTimeRange(fxEntity.gVideoStartTime, fxEntity.gVideoEndTime);
                }
                freePuzzleView.getTokenList().selectToken(3, fxEntity.id);
            }
            timeSeconds = fxEntity.endTime - 0.001f;
            seekToTime(timeSeconds);
            // On the end handle, looping sounds end with the entity and others are only shortened,
            // never lengthened.
            if (fxEntity.u3dFxSoundArr.size() > 0) {
                for (FxSoundEntity tmpSound : fxEntity.u3dFxSoundArr) {
                    if (tmpSound.isLoop) {
                        tmpSound.gVideoEndTime = fxEntity.gVideoEndTime;
                    } else {
                        if (!tmpSound.isLoop && tmpSound.gVideoEndTime > fxEntity.gVideoEndTime) {
                            tmpSound.gVideoEndTime = fxEntity.gVideoEndTime;
                        }
                    }
                }
            }
        }
        if (fxEntity != null && fxEntity.fxType == 2) {
            freePuzzleView.setVisibility(View.VISIBLE);
            freePuzzleView.getTokenList().selectToken(3, fxEntity.id);
            fxTokenVisible = true;
            freePuzzleView.setIsDrawShow(true);
        }
        // The timeline, the panel and the time label are all moved to the new edge.
        timelineView.setTimelineAndNotify((int) (timeSeconds * 1000), false);
        fxBusy = false;
        Message msg = new Message();
        msg.what = 49;
        playbackHandler.sendMessage(msg);
        updateFxControls(fxEntity, false);
        timelineView.setTimelineByMsec((int) (timeSeconds * 1000));
        tvSeekTime.setText(SystemUtility.getTimeMinSecFormt((int) (timeSeconds * 1000)));
        fxPlayFlag = 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.info(logTag, "fxdbg onSaveInstanceState===>");
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.info(logTag, "fxdbg onActivityResult>> resultCode:" + resultCode);
        switch (resultCode) {
            case 10:
                if (!fxBusy) {
                    busy = true;
                    List<FxEntity> u3dList = mediaDatabase.getFxU3DEntityList();
                    int maxNum = VideoEditorApplication.isPro() ? 20 : 10;
                    if (u3dList != null && u3dList.size() >= maxNum) {
                        if (VideoEditorApplication.isPro()) {
                            MobclickAgent.onEvent(context, "FX_NUM_LIMIT_20");
                            TimedToast.show(R.string.fx_num_limit_pro, -1, 1);
                        } else if (VideoEditorApplication.isChineseVersion()) {
                            MobclickAgent.onEvent(context, "FX_NUM_LIMIT_10_CN");
                            TimedToast.show(R.string.fx_num_limit, -1, 1);
                        } else {
                            MobclickAgent.onEvent(context, "FX_NUM_LIMIT_10");
                            UpgradeDialogs.showBuyProDialog(context, -1000001);
                        }
                        busy = false;
                        break;
                    }

                    // The material folder is the download path plus the material id followed by
                    // "material", with a trailing separator as addFx expects.
                    int new_material_id = data.getIntExtra("apply_new_material_id", 0);
                    SiteInfoBean fxMaterial = VideoEditorApplication.getInstance().getDownloadController().storage.getSiteInfo(new_material_id);
                    String folderPath = fxMaterial.sFilePath + File.separator + fxMaterial.materialID + "material" + File.separator;
                    curFx = mediaDatabase.findFxCell(videoPlayer.getRenderTime());
                    removeCurrentFx();
                    addFx(new_material_id, folderPath);
                    busy = false;
                }
                break;
            default:
                break;
        }
    }

    public void addFx(int fxId, String fxPath) {
        // Builds an entity at the render time and lets FxManager fill in its config. A zero
        // duration means nothing could be loaded and nothing is added; if the timeline has no
        // room, a toast is shown and the occupied ranges are sent as an analytics record.
        if (videoPlayer == null) {
            busy = false;
            return;
        }
        fxBusy = false;
        float renderTimeSeconds = videoPlayer.getRenderTime();
        boolean needReload = false;
        FxEntity tmpFxEntity = new FxEntity();
        tmpFxEntity.fxId = fxId;
        tmpFxEntity.u3dFxPath = fxPath;
        tmpFxEntity.startTime = renderTimeSeconds;
        FxManager.applyFxSoundConfig(context, tmpFxEntity);
        if (tmpFxEntity.duration != 0) {
            timelineView.setMediaDatabase(mediaDatabase);
            timelineView.setTimelineByMsec((int) (videoPlayer.getRenderTime() * 1000));
            if (timelineView.addEntity(tmpFxEntity)) {
                FxConfig.isSynced = true;
                if (mediaDatabase.getFxU3DEntityList().size() == 1) {
                    // Fit the preview to the screen width with a 1:1, 4:3 or 16:9 height
                    float videoAspect = (float) glViewWidth / glViewHeight;
                    int newWidth = ConfigFxActivity.screenWidth;
                    int newHeight;
                    if (videoAspect <= 1.1111111111111112) {
                        newHeight = newWidth;
                    } else if (videoAspect <= 1.5555555555555556) {
                        newHeight = (int) (newWidth * 3.0 / 4.0);
                    } else {
                        newHeight = (int) (newWidth * 9.0 / 16.0);
                    }
                    if (newWidth != glViewWidth || newHeight != glViewHeight) {
                        // Clip zoom is cleared when the width rounded down to a multiple of 16
                        // changes, the height moves by 125 px or more, or either size is square;
                        // smaller changes keep the zoom.
                        if (glViewWidth - glViewWidth % 16 != newWidth - newWidth % 16
                                || glViewHeight != newHeight && Math.abs(glViewHeight - newHeight) >= 125
                                || newWidth == newHeight || glViewWidth == glViewHeight) {
                            mediaDatabase.clearClipZoomValue();
                        }
                        glViewWidth = newWidth;
                        glViewHeight = newHeight;
                        needReload = true;
                    }
                }
                if (tmpFxEntity.fxType == 2) {
                    fxBusy = true;
                    fxTokenVisible = false;
                    tmpFxEntity.fxIsFadeShow = 0;
                    // Gravity placement uses a 3x3 grid numbered row by row, 1 top-left to 9
                    // bottom-right, keeping the cell inside the view: in 1080x607 a 200x100 cell
                    // at 9 is centered at 980,557.
                    if (tmpFxEntity.fxInitIsGravity == 1) {
                        switch (tmpFxEntity.fxInitGravity) {
                            case 1:
                                tmpFxEntity.offset_x = tmpFxEntity.cellWidth / 2.0f;
                                tmpFxEntity.offset_y = tmpFxEntity.cellHeight / 2.0f;
                                break;
                            case 2:
                                tmpFxEntity.offset_x = glViewWidth / 2.0f;
                                tmpFxEntity.offset_y = tmpFxEntity.cellHeight / 2.0f;
                                break;
                            case 3:
                                tmpFxEntity.offset_x = glViewWidth - tmpFxEntity.cellWidth / 2.0f;
                                tmpFxEntity.offset_y = tmpFxEntity.cellHeight / 2.0f;
                                break;
                            case 4:
                                tmpFxEntity.offset_x = tmpFxEntity.cellWidth / 2.0f;
                                tmpFxEntity.offset_y = glViewHeight / 2.0f;
                                break;
                            case 5:
                                tmpFxEntity.offset_x = glViewWidth / 2.0f;
                                tmpFxEntity.offset_y = glViewHeight / 2.0f;
                                break;
                            case 6:
                                tmpFxEntity.offset_x = glViewWidth - tmpFxEntity.cellWidth / 2.0f;
                                tmpFxEntity.offset_y = glViewHeight / 2.0f;
                                break;
                            case 7:
                                tmpFxEntity.offset_x = tmpFxEntity.cellWidth / 2.0f;
                                tmpFxEntity.offset_y = glViewHeight - tmpFxEntity.cellHeight / 2.0f;
                                break;
                            case 8:
                                tmpFxEntity.offset_x = glViewWidth / 2.0f;
                                tmpFxEntity.offset_y = glViewHeight - tmpFxEntity.cellHeight / 2.0f;
                                break;
                            case 9:
                                tmpFxEntity.offset_x = glViewWidth - tmpFxEntity.cellWidth / 2.0f;
                                tmpFxEntity.offset_y = glViewHeight - tmpFxEntity.cellHeight / 2.0f;
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Without gravity the entity goes where the last one was; the first time
                        // at the view center, otherwise the last offset clamped inside the view.
                        if (lastOffsetX == 0 && lastOffsetY == 0) {
                            lastOffsetX = glViewWidth / 2;
                            lastOffsetY = glViewHeight / 2;
                        } else {
                            if (lastOffsetX < 0) {
                                lastOffsetX = 0;
                            }
                            if (lastOffsetY < 0) {
                                lastOffsetY = 0;
                            }
                            if (lastOffsetX > glViewWidth) {
                                lastOffsetX = glViewWidth;
                            }
                            if (lastOffsetY > glViewHeight) {
                                lastOffsetY = glViewHeight;
                            }
                        }
                        tmpFxEntity.offset_x = lastOffsetX;
                        tmpFxEntity.offset_y = lastOffsetY;
                    }
                }
                curFx = tmpFxEntity;
                if (soundService != null) {
                    soundService.setSoundList(mediaDatabase.getFxSoundEntityList());
                }
                // fxType 1 entities start a preview of themselves right away; fxType 2 ones were
                // flagged the same way above.
                if (curFx.fxType == 1) {
                    fxBusy = true;
                }
                // A changed preview size needs a new player at the entity start; if no preview is
                // pending, the decoder seek and cursor update are posted to run after the rebuild.
                if (needReload) {
                    // Build player and seek to pre-render-time
                    renderTime = tmpFxEntity.startTime;
                    clipIndex = editorEngine.getClipIndex(tmpFxEntity.startTime);
                    rebuildPlayer();
                    if (!fxBusy) {
                        playbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                MediaClip mediaClipTmp = mediaDatabase.getClip(clipIndex);
                                if (mediaClipTmp != null && mediaClipTmp.mediaType == VideoEditData.VIDEO_TYPE) {
                                    float startTime = editorEngine.getClipStartTime(clipIndex);
                                    videoPlayer.seekVideo(mediaClipTmp.getTrimStartTime() + (int) ((renderTime - startTime) * 1000));
                                }
                                timelineView.setTimelineAndNotify((int) (renderTime * 1000), false);
                                if (curFx == null) {
                                    curFx = timelineView.selectEntityAtCursor(false);
                                }
                                updateFxControls(curFx, true);
                            }
                        });
                    }
                } else {
                    // Message 50 re-renders on a worker thread behind a progress dialog and starts
                    // the preview afterwards if fxBusy.
                    Message msg = new Message();
                    msg.what = 50;
                    playbackHandler.sendMessage(msg);

                    if (curFx == null) {
                        curFx = timelineView.getCurFxU3DEntity();
                    }
                    updateFxControls(curFx, true);
                }
                // Movable entities get a hidden token sized to the effect, tagged with its id and
                // time range; onInitCell copies the token's first matrix and center back into the
                // entity and refreshes again.
                if (tmpFxEntity.fxType == 2) {
                    fxBusy = true;
                    fxTokenVisible = false;
                    tmpFxEntity.fxIsFadeShow = 0;
                    freePuzzleView.setVisibility(View.GONE);
                    freePuzzleView.setIsDrawShow(false);
                    freePuzzleView.setTokenList("FreePuzzleViewFxTextEntity");
                    int[] temp = new int[]{0, 0, tmpFxEntity.fx_width, tmpFxEntity.fx_height};
                    LogUtil.info("fxdbg", "fxU3DEntity.startTime : " + tmpFxEntity.startTime + " | " + tmpFxEntity.endTime + " | fxU3DEntity.text_width:" + tmpFxEntity.fx_width + " | fxU3DEntity.text_height:" + tmpFxEntity.fx_height);
                    LogUtil.info("fxdbg", "glViewWidth:" + glViewWidth + " | glViewHeight:" + glViewHeight);
                    final PuzzleToken token = freePuzzleView.addToken("s", temp, 3, 2, tmpFxEntity.offset_x, tmpFxEntity.offset_y);
                    freePuzzleView.setOnTokenSelectListener(new FreePuzzleView.TokenSelectListener() {
                        @Override
                        public void onTokenSelected(PuzzleToken token) {
                            ConfigFxActivity.this.onTokenSelected(token);
                        }
                    });
                    freePuzzleView.refreshCells();
                    timelineView.dragSelect = false;
                    token.setTimeRange(tmpFxEntity.gVideoStartTime, tmpFxEntity.gVideoEndTime);
                    token.setId(tmpFxEntity.id);
                    token.setFreeTextCellListener(new PuzzleToken.FreeTextCellListener() {
                        @Override
                        public void onInitCell(float[] matrixValue, Matrix canvasMatrix) {
                            if (curFx != null) {
                                contentChanged = true;
                                // One-time correction when the puzzle view had no center: the cell
                                // is moved to the entity's stored offset before its matrix is
                                // read.
                                if (initCenterPending && (int) token.getCenter().y != curFx.offset_y) {
                                    initCenterPending = false;
                                    LogUtil.debug("fxdbg2", "OnInitCell centerY:" + token.getCenter().y + "  | textPosY:" + curFx.offset_y);
                                    freePuzzleView.setCellCenter((int) curFx.offset_x, (int) curFx.offset_y);
                                }
                                token.getMatrix().getValues(curFx.matrix_value);
                                PointF pf = token.getCenter();
                                curFx.offset_x = pf.x;
                                curFx.offset_y = pf.y;
                                if (mediaDatabase.getFxU3DEntityList().size() <= 1) {
                                    FxConfig.isSynced = true;
                                }
                                Message msg = new Message();
                                msg.what = 50;
                                playbackHandler.sendMessage(msg);
                                LogUtil.info("fxdbg", "cur myView.getRenderTime() : " + videoPlayer.getRenderTime());
                            }
                        }
                    });
                }
                tvSeekTime.setText(SystemUtility.getTimeMinSecFormt(tmpFxEntity.gVideoStartTime));
                busy = false;
                contentChanged = true;
            } else {
                TimedToast.show(R.string.timeline_not_space);
                String record = "dura=" + durationMsec + " - cur=" + timelineView.getMsecForTimeline() + "{";
                for (int i = 0; i < mediaDatabase.getFxU3DEntityList().size(); i++) {
                    FxEntity item = mediaDatabase.getFxU3DEntityList().get(i);
                    record += "g0=" + item.gVideoStartTime + "-g1=" + item.gVideoEndTime + " | ";
                }
                record += "}";
                System.out.println("====" + record);
                MobclickAgent.onEvent(context, "CONFIG_FX_NO_SPACE_NEW", record);
            }
        }
    }

    /**
     * User operation complete
     */
    private void finishEditing(boolean confirm) {
        // Cancel restores the cached effect list; confirm calls the database's upCameraClipAudio.
        // Either way the player is released and the sound service unbound before the database is
        // returned with result code 6.
        if (!confirm) {
            if (u3dEntityCache != null) {
                mediaDatabase.setFxU3DEntityList(u3dEntityCache);
            }
        } else {
            mediaDatabase.upCameraClipAudio();
        }
        if (videoPlayer != null) {
            videoPlayer.stopVideo();
            videoPlayer.release();
        }
        glViewLayout.removeAllViews();
        unbindSoundService();
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        intent.putExtra("isConfigTextEditor", true);
        intent.putExtra("isConfigStickerEditor", true);
        intent.putExtra("isConfigDrawEditor", true);
        intent.putExtra("glWidthConfig", glViewWidthConfig);
        intent.putExtra("glHeightConfig", glViewHeightConfig);
        setResult(6, intent);
        finish();
    }

    private void removeCurrentFx() {
        // Removes the selected entity from the puzzle view, the timeline and the engine (message
        // 51), then reselects whatever lies at the render time.
        if (curFx != null) {
            if (curFx.fxType == 2) {
                if (freePuzzleView.getTokenList() != null) {
                    PuzzleToken freeCell = freePuzzleView.getTokenList().getSelectedToken();
                    if (freeCell != null) {
                        freePuzzleView.getTokenList().removeToken(freeCell);
                        freePuzzleView.setIsDrawShowAll(false);
                    }
                }
            }
            timelineView.removeEntity(curFx);
            Message msg = new Message();
            msg.what = 51;
            msg.obj = curFx.id;
            playbackHandler.sendMessage(msg);
            // Effect resources are unloaded only when no remaining entity uses the same fxId,
            // since entities share them.
            boolean needUnloadLibrary = true;
            if (mediaDatabase.getFxU3DEntityList().size() > 0) {
                for (FxEntity fxEntity : mediaDatabase.getFxU3DEntityList()) {
                    if (fxEntity.fxId == curFx.fxId) {
                        needUnloadLibrary = false;
                        break;
                    }
                }
            }
            if (needUnloadLibrary) {
                // Release FxLib
                FxManager.clearSubtitleFxFromU3dPath(curFx.u3dFxPath);
            }
            //finally we get next fxU3DEntity
            curFx = mediaDatabase.findFxCell(videoPlayer.getRenderTime());
            if (soundService != null) {
                soundService.setSoundList(mediaDatabase.getFxSoundEntityList());
            }
            timelineView.setCurFxU3DEntity(curFx);
            updateFxControls(curFx, true);
            if (curFx != null && curFx.fxType == 2 && freePuzzleView.getTokenList() != null) {
                freePuzzleView.getTokenList().selectToken(3, curFx.id);
                fxTokenVisible = true;
                freePuzzleView.setIsDrawShow(true);
                // 字幕偏移点转换
                refreshFreeCellMatrix(false);
            }
            // Flags the engine's effect config as synced after the list changed.
            FxConfig.isSynced = true;
        }
    }

    private void togglePlayState(boolean isPlaying) {
        // The argument is the current state: true pauses and selects the entity at the cursor,
        // false starts playback of the whole timeline.
        if (isPlaying) {
            pauseSoundPlayback();
            videoPlayer.pause();
            previewButton.setVisibility(View.VISIBLE);
            curFx = timelineView.selectEntityAtCursor(true);
            updateFxControls(curFx, false);
        } else {
            previewButton.setVisibility(View.GONE);
            preciseTimeButton.setVisibility(View.GONE);
            timelineView.initClipData();
            videoPlayer.play();
            if (videoPlayer.getPlayState() != -1) {
                videoPlayer.setPlayState(-1);
            }
            resumeSoundPlayback();
        }
    }

    /**
     * Every message is ignored until both the player and the engine exist, so early posts from
     * rebuildPlayer are only handled after both are built.
     */
    private class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (videoPlayer == null || editorEngine == null) {
                return;
            }
            switch (msg.what) {
                case 0: {
                    // In single-entity preview the cursor jumps back to the entity start; after
                    // 250 ms it is checked again because the player can still move it.
                    if (fxBusy && curFx != null) {
                        fxBusy = false;
                        pauseSoundPlayback();
                        seekToTime(curFx.startTime);
                        final int startMsec = (int) (curFx.startTime * 1000);
                        timelineView.setTimelineAndNotify(startMsec, true);
                        tvSeekTime.setText(SystemUtility.getTimeMinSecFormt(startMsec));
                        busy = false;
                        playbackHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (timelineView.getMsecForTimeline() != startMsec) {
                                    timelineView.setTimelineAndNotify(startMsec, false);
                                    updateFxControls(curFx, false);
                                }
                            }
                        }, 250);
                        break;
                    }
                    // A drag recording still open at this point is closed with the entity lasting
                    // to the end of the timeline, and the user is told the recording stopped.
                    if (dragging) {
                        dragging = false;
                        freePuzzleView.setVisibility(View.GONE);
                        if (curFx.moveDragList.size() > 0) {
                            if (dragEntity != null && !curFx.moveDragList.contains(dragEntity)) {
                                curFx.moveDragList.add(dragEntity);
                            }
                        } else {
                            curFx.moveDragList.addAll(dragEntities);
                        }
                        curFx.endTime = editorEngine.getTimeline().getTotalDuration() - 0.01f;
                        curFx.gVideoEndTime = (int) (curFx.endTime * 1000);
                        freePuzzleView.finishDrag();
                        PuzzleToken token = freePuzzleView.getTokenList().getSelectedToken();
                        if (token != null) {
                            token.setTimeRange(curFx.gVideoStartTime, curFx.gVideoEndTime);
                        }
                        TimedToast.show(R.string.move_drag_video_play_stop);
                        dragEntities = null;
                        dragEntity = null;
                    }
                    // Otherwise playback is reset to the start, the entity at 0 is selected and
                    // the sound service is sought to 0.
                    fxBusy = false;
                    videoPlayer.resetPlayback();
                    previewButton.setVisibility(View.VISIBLE);
                    freePuzzleView.setVisibility(View.VISIBLE);
                    curFx = timelineView.createFrameBitmap(0);
                    if (curFx != null && curFx.fxType == 3) {
                        freePuzzleView.getTokenList().selectToken(3, curFx.id);
                        refreshFreeCellMatrix(true);
                        fxTokenVisible = true;
                        freePuzzleView.setIsDrawShow(true);
                    } else {
                        freePuzzleView.setIsDrawShowAll(false);
                    }
                    timelineView.dragSelect = false;
                    timelineView.setCurFxU3DEntity(curFx);
                    updateFxControls(curFx, true);
                    if (soundService != null) {
                        soundService.seekTo(0, false);
                    }
                    break;
                }
                case 3: {
                    // Time update from the player in seconds. A time 1 ms short of the total is
                    // rounded up, e.g. total 12.0 s gives 11999 ms, shown as 12000.
                    Bundle bundle = msg.getData();
                    float timeRenderTime = bundle.getFloat("cur_time");
                    float totalDuration = bundle.getFloat("total_time");
                    int curTime = (int) (timeRenderTime * 1000);
                    if (curTime == ((int) (totalDuration * 1000)) - 1) {
                        curTime = (int) (totalDuration * 1000);
                    }
                    if (soundService != null) {
                        soundService.updatePosition(curTime);
                    }
                    LogUtil.info("ConfigFxActivity", "FX_STATE_PLAY_UPDATE_CURRENT_TIME=======>" + timeRenderTime + "--->" + curTime);
                    tvSeekTime.setText("" + SystemUtility.getTimeMinSecFormt(curTime));
                    // At time 0 sound stops if not playing and the cursor, label and selection are
                    // reset.
                    if (timeRenderTime == 0.0f) {
                        if (!videoPlayer.isPlaying() && soundService != null) {
                            soundService.stopPlay();
                        }
                        if (!fxBusy || curFx == null) {
                            timelineView.setTimelineAndNotify(0, false);
                            tvSeekTime.setText(SystemUtility.getTimeMinSecFormt(0));
                            FxEntity fxEntity = timelineView.selectEntityAtCursor(true);
                            updateFxControls(fxEntity, false);
                            seekToTimeline(timeRenderTime);
                        }
                    } else {
                        if (videoPlayer.isPlaying()) {
                            timelineView.setTimelineAndNotify(curTime, false);
                            if (fxBusy && curFx != null) {
                                // When fxBusy, never change curFx when playing
                                if (timeRenderTime >= curFx.endTime || timeRenderTime >= totalDuration - 0.1f) {
                                    fxBusy = false;
                                    videoPlayer.pause();
                                    pauseSoundPlayback();
                                    seekToTime(curFx.startTime);
                                    timelineView.setTimelineAndNotify((int) (curFx.startTime * 1000), true);
                                    if (curFx.fxType == 2) {
                                        freePuzzleView.setVisibility(View.VISIBLE);
                                        freePuzzleView.setIsDrawShow(true);
                                        fxTokenVisible = true;
                                        curFx.fxIsFadeShow = 1;
                                    }
                                    busy = false;
                                }
                            } else {
                                FxEntity fxEntity = timelineView.selectEntityAtCursor(false);
                                updateFxControls(fxEntity, false);
                            }
                        }
                    }
                    // Update last playing clip index
                    if (!fxBusy) {
                        int nextClipIndex = Integer.valueOf(editorEngine.getClipIndex(timeRenderTime));
                        if (lastClipIndex != nextClipIndex) {
                            ArrayList<MediaClip2> mediaClips = editorEngine.getTimeline().getClipList();
                            if (lastClipIndex >= 0 && mediaClips.size() - 1 >= lastClipIndex && nextClipIndex >= 0 && mediaClips.size() - 1 >= nextClipIndex) {
                                MediaClip2 lastMediaClip = mediaClips.get(lastClipIndex);
                                MediaClip2 currentMediaClip = mediaClips.get(nextClipIndex);
                                if (lastMediaClip.type == MediaType.Video && currentMediaClip.type == MediaType.Image) {
                                    videoPlayer.stopVideo();
                                    videoPlayer.clearVideoFrame();
                                } else if (lastMediaClip.type == MediaType.Image && currentMediaClip.type == MediaType.Image) {
                                    videoPlayer.clearVideoFrame();
                                }
                            }
                            lastClipIndex = nextClipIndex;
                        }
                    }
                    break;
                }
                case 8:
                    // Sent by rebuildPlayer; only acted on after first focus has set playerReady,
                    // then the engine loads the database and playback state becomes 1.
                    if (playerReady) {
                        editorEngine.setMediaDatabase(mediaDatabase);
                        editorEngine.initPlayback(true, 0);
                        videoPlayer.setPlayState(1);
                        busy = false;
                        if (fxBusy) {
                            playbackHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    videoPlayer.play();
                                    resumeSoundPlayback();
                                }
                            });
                        }
                    }
                    break;
                // Realigns the decoder; the boolean in the message is read but not used.
                case 26:
                    msg.getData().getBoolean("state");
                    seekToTimeline(videoPlayer.getRenderTime());
                    break;
                // 48 re-renders all effects, 49 only the current one; updatingMatrix skips a
                // request that arrives while one is running.
                case 48:
                    if (!updatingMatrix && editorEngine != null) {
                        updatingMatrix = true;
                        editorEngine.refreshAllFx(mediaDatabase);
                        updatingMatrix = false;
                        busy = false;
                    }
                    break;
                case 49:
                    if (!updatingMatrix && editorEngine != null) {
                        updatingMatrix = true;
                        if (curFx == null) {
                            editorEngine.refreshAllFx(mediaDatabase);
                        } else {
                            editorEngine.refreshFx(mediaDatabase, curFx.id, false);
                        }
                        updatingMatrix = false;
                        busy = false;
                    }
                    break;
                case 50:
                    if (progressDialog == null) {
                        progressDialog = LoadingDialog.showProgress(ConfigFxActivity.this);
                    }
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    // The engine refresh runs off the main thread; resuming playback and
                    // dismissing the dialog are posted back to the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (curFx == null) {
                                editorEngine.refreshAllFx(mediaDatabase);
                            } else {
                                editorEngine.refreshFx(mediaDatabase, curFx.id, false);
                            }
                            busy = false;
                            if (fxBusy) {
                                playbackHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        videoPlayer.play();
                                        resumeSoundPlayback();
                                    }
                                });
                            }
                            dismissFxDialog();
                        }
                    }).start();
                    break;
                case 51: {
                    // The id travels in obj because curFx has already been replaced by the time
                    // this runs.
                    int fxEntityId = (Integer) msg.obj;
                    editorEngine.refreshFx(mediaDatabase, fxEntityId, true);
                    updatingMatrix = false;
                    break;
                }
                default:
                    break;
            }
        }
    }

    private class ControlClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // A tap on the preview only pauses; while paused it does nothing. After pausing, a
                // movable entity under the cursor gets its token shown and aligned.
                case R.id.conf_preview_container:
                    if (!fxBusy && videoPlayer != null) {
                        fxTokenVisible = true;
                        fxPlayFlag = 0;
                        if (videoPlayer.isPlaying()) {
                            togglePlayState(true);
                            curFx = timelineView.selectEntityAtCursor(true);
                            updateFxControls(curFx, false);
                            if (curFx != null && curFx.fxType == 2) {
                                freePuzzleView.setVisibility(View.VISIBLE);
                                freePuzzleView.getTokenList().selectToken(3, curFx.id);
                                // 字幕偏移点转换
                                refreshFreeCellMatrix(true);
                                freePuzzleView.setIsDrawShow(true);
                                mediaDatabase.updateFxSort(curFx);
                            }
                        }
                    }
                    break;
                case R.id.conf_btn_preview:
                    if (!fxBusy && videoPlayer != null) {
                        fxTokenVisible = false;
                        fxPlayFlag = 0;
                        // Play hides the tokens; if the timeline is still fast-scrolling, play
                        // waits 500 ms after stopping it.
                        if (!videoPlayer.isPlaying()) {
                            freePuzzleView.setVisibility(View.GONE);
                            freePuzzleView.setIsDrawShowAll(false);
                            if (timelineView.getFastScrollMovingState()) {
                                timelineView.setFastScrollMoving(false);
                                playbackHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        togglePlayState(false);
                                    }
                                }, 500);
                            } else {
                                togglePlayState(false);
                            }
                        }
                    }
                    break;
                case R.id.bt_video_sound_mute:
                    if (videoPlayer != null) {
                        // The button is disabled for one second to absorb repeated taps.
                        muteButton.setEnabled(false);
                        muteButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                muteButton.setEnabled(true);
                            }
                        }, 1000);
                        if (videoPlayer.isPlaying()) {
                            togglePlayState(true);
                        }
                    }
                    break;
                case R.id.conf_del_music:
                    // Deleting while playing is refused with a toast, since the selection follows
                    // the cursor.
                    if (!fxBusy && videoPlayer != null) {
                        if (videoPlayer.isPlaying()) {
                            TimedToast.show(R.string.voice_info1);
                        } else {
                            contentChanged = true;
                            fxPlayFlag = 0;
                            removeCurrentFx();
                        }
                    }
                    break;
                case R.id.conf_add_music:
                    // Adding checks the entity limit (20 for pro, else 10) and free timeline space
                    // at the cursor before opening the effect popup.
                    if (!fxBusy && videoPlayer != null && editorEngine != null) {
                        MobclickAgent.onEvent(ConfigFxActivity.this, "CLICK_FX_ADD_FX_U3D");
                        List<FxEntity> u3dList = mediaDatabase.getFxU3DEntityList();
                        int maxNum = VideoEditorApplication.isPro() ? 20 : 10;
                        if (u3dList != null && u3dList.size() >= maxNum) {
                            if (VideoEditorApplication.isPro()) {
                                MobclickAgent.onEvent(context, "FX_NUM_LIMIT_20");
                                TimedToast.show(R.string.fx_num_limit_pro, -1, 1);
                            } else if (VideoEditorApplication.isChineseVersion()) {
                                MobclickAgent.onEvent(context, "FX_NUM_LIMIT_10_CN");
                                TimedToast.show(R.string.fx_num_limit, -1, 1);
                            } else {
                                MobclickAgent.onEvent(context, "FX_NUM_LIMIT_10");
                                UpgradeDialogs.showBuyProDialog(context, -1000001);
                            }
                            break;
                        }
                        if (!mediaDatabase.requestFxU3DSpace(timelineView.getMsecForTimeline(), timelineView.getDurationMsec())) {
                            TimedToast.show(R.string.timeline_not_space);
                            MobclickAgent.onEvent(ConfigFxActivity.this, "CLICK_FX_ADD_FX_U3D_NO_SPACE");
                            break;
                        }
                        videoPlayer.pause();
                        showFxPopup(v);
                        fxPlayFlag = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private synchronized void resumeSoundPlayback() {
        // Without a bound service this binds one, and the connection starts playback when it
        // arrives.
        if (soundService != null) {
            soundService.startPlay();
            soundService.setPlayer(videoPlayer);
            soundService.seekTo((int) (videoPlayer.getRenderTime() * 1000), videoPlayer.isPlaying());
        } else {
            bindSoundService();
        }
    }

    /**
     * Pause sound playback.
     */
    private synchronized void pauseSoundPlayback() {
        // Does nothing until the service is bound.
        if (soundService != null) {
            soundService.pausePlay();
        }
    }

    @Override
    public void onDestroy() {
        if (timelineView != null) {
            timelineView.recycleBitmaps();
        }
        if (freePuzzleView != null) {
            freePuzzleView.release();
        }
        fxTokenVisible = false;
        fxPlayFlag = 0;
        super.onDestroy();
    }

    private void bindSoundService() {
        // Binding is skipped when a service is already held.
        if (soundService == null) {
            Intent intent = new Intent(this, FxSoundService.class);
            bindService(intent, soundConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindSoundService() {
        // The reference is cleared before unbinding; any exception from unbinding is only printed.
        try {
            if (soundService != null) {
                soundService.stopPlay();
                soundService = null;
                unbindService(soundConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        // Rendering is stopped; with autosave on, the GL surface is cleared too.
        super.onStop();
        LogUtil.info(logTag, "ConfigMusicActivity stopped");
        if (videoPlayer != null) {
            videoPlayer.setRenderActive(false);
            if (FxConfig.autoSave) {
                if (videoPlayer.getView() != null) {
                    HLRenderThread.clearSurface();
                }
            }
        }
    }

    /**
     * Precise time input
     */
    private void showDurationDialog() {
        // The dialog returns start and end in ms in the clicked view's tag. New times are clamped
        // against neighbours in list order: previous end 5000, next start 9000 and input
        // 4000–10000 give 5000–9000.
        if (videoPlayer == null || editorEngine == null || curFx == null) {
            return;
        }

        if (videoPlayer.isPlaying()) {
            TimedToast.show(R.string.voice_info1);
            return;
        }

        View.OnClickListener alertDialogListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean needToUpdateTimeline = false;
                FxEntity prevFxEntity_, nextFxEntity_;
                int[] result = (int[]) v.getTag();
                // The first branch runs only when both values changed; if just one changed, one of
                // the two later branches handles it.
                if (result[1] != curFx.gVideoEndTime && result[0] != curFx.gVideoStartTime) {
                    // 获取传入字幕在字幕列表中的位置
                    int listPosition = mediaDatabase.getFxU3DEntityList().indexOf(curFx);
                    // 如果只有一个字幕或者是最后一个字幕时
                    if (mediaDatabase.getFxU3DEntityList().size() == 1 || listPosition == (mediaDatabase.getFxU3DEntityList().size() - 1)) {
                        // 重新定位字幕的结束时间
                        curFx.gVideoEndTime = result[1];
                    } else {
                        curFx.gVideoEndTime = result[1];
                        nextFxEntity_ = mediaDatabase.getFxU3DEntityList().get(listPosition + 1);
                        if (curFx.gVideoEndTime > nextFxEntity_.gVideoStartTime) {
                            curFx.gVideoEndTime = nextFxEntity_.gVideoStartTime;
                        }
                    }
                    // 如果传入的字幕列表中只有一条字幕或者是第一条字幕
                    if (mediaDatabase.getFxU3DEntityList().size() == 1 || listPosition == 0) {
                        // 重新定位字幕的开始时间
                        curFx.gVideoStartTime = result[0];
                    } else {
                        prevFxEntity_ = mediaDatabase.getFxU3DEntityList().get(listPosition - 1);
                        curFx.gVideoStartTime = result[0];
                        if (curFx.gVideoStartTime < prevFxEntity_.gVideoEndTime) {
                            curFx.gVideoStartTime = prevFxEntity_.gVideoEndTime;
                        }
                    }
                    curFx.startTime = curFx.gVideoStartTime / 1000.0f;
                    curFx.endTime = curFx.gVideoEndTime / 1000.0f;
                    // 配乐
                    if (curFx.u3dFxSoundArr.size() > 0) {
                        // Sounds are re-anchored to the new range: a looping sound spans to the
                        // entity end, others keep their length and are cut at it.
                        for (FxSoundEntity fxSoundEntity : curFx.u3dFxSoundArr) {
                            fxSoundEntity.gVideoStartTime = curFx.gVideoStartTime + fxSoundEntity.fxStartTime;
                            if (fxSoundEntity.isLoop) {
                                fxSoundEntity.gVideoEndTime = curFx.gVideoEndTime;
                            } else {
                                fxSoundEntity.gVideoEndTime = fxSoundEntity.gVideoStartTime + (fxSoundEntity.end_time - fxSoundEntity.start_time);
                                if (fxSoundEntity.gVideoEndTime > curFx.gVideoEndTime) {
                                    fxSoundEntity.gVideoEndTime = curFx.gVideoEndTime;
                                }
                            }
                        }
                    }
                    timelineView.setTimelineAndNotify(curFx.gVideoStartTime, true);
                    needToUpdateTimeline = true;
                } else if (result[1] != curFx.gVideoEndTime) { // 只修改结束时间
                    int listPosition = mediaDatabase.getFxU3DEntityList().indexOf(curFx);
                    if (mediaDatabase.getFxU3DEntityList().size() == 1 || listPosition == (mediaDatabase.getFxU3DEntityList().size() - 1)) {
                        curFx.gVideoEndTime = result[1];
                    } else {
                        curFx.gVideoEndTime = result[1];
                        nextFxEntity_ = mediaDatabase.getFxU3DEntityList().get(listPosition + 1);
                        if (curFx.gVideoEndTime > nextFxEntity_.gVideoStartTime) {
                            curFx.gVideoEndTime = nextFxEntity_.gVideoStartTime;
                        }
                    }
                    curFx.endTime = curFx.gVideoEndTime / 1000.0f;
                    // 配乐
                    if (curFx.u3dFxSoundArr.size() > 0) {
                        for (FxSoundEntity fxSoundEntity : curFx.u3dFxSoundArr) {
                            if (fxSoundEntity.isLoop) {
                                fxSoundEntity.gVideoEndTime = curFx.gVideoEndTime;
                            } else {
                                if (!fxSoundEntity.isLoop && fxSoundEntity.gVideoEndTime > curFx.gVideoEndTime) {
                                    fxSoundEntity.gVideoEndTime = curFx.gVideoEndTime;
                                }
                            }
                        }
                    }
                    timelineView.setTimelineAndNotify(curFx.gVideoEndTime, true);
                    needToUpdateTimeline = true;
                } else if (result[0] != curFx.gVideoStartTime) { // 只修改开始时间
                    int listPosition = mediaDatabase.getFxU3DEntityList().indexOf(curFx);
                    if (mediaDatabase.getFxU3DEntityList().size() == 1 || listPosition == 0) {
                        curFx.gVideoStartTime = result[0];
                    } else {
                        curFx.gVideoStartTime = result[0];
                        prevFxEntity_ = mediaDatabase.getFxU3DEntityList().get(listPosition - 1);
                        if (curFx.gVideoStartTime < prevFxEntity_.gVideoEndTime) {
                            curFx.gVideoStartTime = prevFxEntity_.gVideoEndTime;
                        }
                    }
                    curFx.startTime = curFx.gVideoStartTime / 1000.0f;
                    // 配乐
                    if (curFx.u3dFxSoundArr.size() > 0) {
                        for (FxSoundEntity fxSoundEntity : curFx.u3dFxSoundArr) {
                            fxSoundEntity.gVideoStartTime = curFx.gVideoStartTime + fxSoundEntity.fxStartTime;
                            if (!fxSoundEntity.isLoop) {
                                fxSoundEntity.gVideoEndTime = fxSoundEntity.gVideoStartTime + (fxSoundEntity.end_time - fxSoundEntity.start_time);
                                if (fxSoundEntity.gVideoEndTime > curFx.gVideoEndTime) {
                                    fxSoundEntity.gVideoEndTime = curFx.gVideoEndTime;
                                }
                            }
                        }
                    }
                    timelineView.setTimelineAndNotify(curFx.gVideoStartTime, true);
                    needToUpdateTimeline = true;
                }

                // Message 48 re-renders all effects; the change is also logged as an analytics
                // event.
                if (needToUpdateTimeline) {
                    StatisticsUtil.onEventObject("使用FastSetting", new JSONObject());
                    Message msg = new Message();
                    msg.what = 48;
                    playbackHandler.sendMessage(msg);
                }
            }
        };
        int renderedTime = (int) (videoPlayer.getRenderTime() * 1000);
        int duration = (int) (editorEngine.getTimeline().getTotalDuration() * 1000);
        // The dialog gets the total length, the render time, the entity range with the end clamped
        // to the length, and 10 as its last argument.
        DialogUtils.showDurationInput(this, alertDialogListener, null, duration, renderedTime, curFx.gVideoStartTime, curFx.gVideoEndTime > duration ? duration : curFx.gVideoEndTime, 10);
    }

    /**
     * Show List Popup
     */
    private void showFxPopup(View view) {
        // Refused while playing. The dismiss listener sets popupWindow to null, so each opening
        // inflates a new popup and a new adapter.
        if (videoPlayer == null || editorEngine == null) {
            return;
        }
        if (videoPlayer.isPlaying()) {
            TimedToast.show(R.string.voice_info1);
            return;
        }
        previewButton.setVisibility(View.GONE);
        tvLength.setVisibility(View.GONE);
        tvSeekTime.setVisibility(View.GONE);
        if (popupWindow == null) {
            LayoutInflater inflater =
                    (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout popupscroll = (LinearLayout) inflater.inflate(R.layout.popwindow_config_fx, null);
            popupOkButton = (Button) popupscroll.findViewById(R.id.btn_config_text_ok);
            MobclickAgent.onEvent(context, "CLICK_CONFIGTEXT_FONT_SET_PRECISE_TIME");
            int height = getResources().getDimensionPixelSize(R.dimen.pop_config_fx_height);
            popupWindow = new PopupWindow(popupscroll, ViewGroup.LayoutParams.MATCH_PARENT, height);
            // Setup popup views
            initFxPopupViews(popupscroll);
            // Setup popup settings
            popupWindow.setAnimationStyle(R.style.sticker_popup_animation);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            ColorDrawable dw = new ColorDrawable(0x00000000);
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Dismissing restores the hidden labels and the tick, offers the precise-time tip, and
        // shows the volume row if an entity is selected.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
                previewButton.setVisibility(View.VISIBLE);
                tvLength.setVisibility(View.VISIBLE);
                tvSeekTime.setVisibility(View.VISIBLE);
                busy = false;
                showTipsIfNeeded();
                optionsEnabled = true;
                invalidateOptionsMenu();
                if (curFx != null) {
                    volumeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        showFxPopupList();
        // Options and the volume row are hidden 400 ms after opening.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                optionsEnabled = false;
                invalidateOptionsMenu();
                volumeLayout.setVisibility(View.GONE);
            }
        }, 400);
    }

    private List<EffectItem> loadFxMaterials() {
        // Builds two lists kept index-aligned: adapter items and fxPathList, so a list position
        // picks its path directly. Order: the "none" item, downloaded materials of type 10, two
        // built-in effects, then catalog entries from settings not yet downloaded.
        List<EffectItem> inflists = new ArrayList<EffectItem>();
        this.fxPathList = new ArrayList<String>();
        // 添加 none 选项
        EffectItem noneItem = new EffectItem();
        noneItem.iconRes = FxStore.getIntInfo(0, 1);
        noneItem.name = getResources().getString(FxStore.getIntInfo(0, 2).intValue());
        inflists.add(noneItem);
        this.fxPathList.add(FxStore.getStringInfo(0, 6));
        List<EffectItem> displayinflist = new ArrayList<EffectItem>();
        List<Material> downloadMaterial = VideoEditorApplication.getInstance().getDownloadController().storage.getMaterialsByType(10);
        Map<Integer, EffectItem> displayinfMap = new HashMap<Integer, EffectItem>();
        List<Material> downloadMaterialTmp = new ArrayList<Material>();
        int listsize = downloadMaterial.size();
        EffectItem displayinf = null;
        Material material = null;
        if (listsize > 0) {
            for (int i = 0; i < listsize; i++) {
                material = downloadMaterial.get(i);
                displayinf = new EffectItem();
                displayinf.id = material.getId();
                displayinf.musicId = material.getMusic_id();
                displayinf.iconRes = 0;
                displayinf.path = material.getSave_path();
                // A trailing separator is added so file names can be appended directly to the
                // path.
                if (!displayinf.path.endsWith(File.separator)) {
                    displayinf.path += File.separator;
                }
                displayinf.name = material.getMaterial_name();
                displayinf.verCode = material.getVer_code();
                displayinflist.add(displayinf);
                displayinfMap.put(displayinf.id, displayinf);
                LogUtil.debug("DownMaterial", "material: " + material.getMaterial_name() + " | inf.verCode: " + displayinf.verCode);
            }
        }

        if (listsize > 0) {
            for (EffectItem item : displayinflist) {
                inflists.add(item);
                this.fxPathList.add(item.path);
            }
            displayinflist.clear();
        }
        // 内置素材
        for (int i = 0; i < 2; ++i) {
            EffectItem inf = new EffectItem();
            int id = FxStore.getFxIdAt(i + 1);
            inf.id = id;
            inf.iconRes = FxStore.getIntInfo(id, 1);
            inf.name = getResources().getString(FxStore.getIntInfo(id, 2).intValue());
            String path = FxStore.getStringInfo(id, 6);
            int dataCode = FxStore.getIntInfo(id, 5);

            // A built-in effect whose data state is 1 counts as present (0) once its sound.json
            // exists on disk.
            if (dataCode == 1 && FileUtil.isFileExist(path + "sound.json")) {
                dataCode = 0;
            }
            inf.sortOrder = 0;
            inf.downloadState = dataCode;
            inf.path = path;
            inflists.add(inf);
            this.fxPathList.add(path);

        }
        // 添加下载素材
        String fullPic = SettingsUtil.getFxMaterialJson(context);
        if (!TextUtils.isEmpty(fullPic)) {
            try {
                JSONArray jsonarray = new JSONArray(fullPic);
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject item = jsonarray.getJSONObject(i);
                    int material_id = item.getInt("id");
                    EffectItem inf = null;
                    if (displayinfMap.containsKey(material_id)) {
                        inf = displayinfMap.get(material_id);
                    } else {
                        inf = new EffectItem();
                        inf.id = material_id;
                        inf.musicId = item.getInt("music_id");
                        inf.iconRes = 0;
                        inf.path = item.getString("material_icon");
                        inf.name = item.getString("material_name");
                        inf.verCode = item.getInt("ver_code");
                        inf.downloadState = 1;
                        inf.downloadFlag = 1;
                    }
                    // Items still to download get a Material attached so the adapter can start the
                    // download.
                    if (inf.downloadState == 1) {
                        Material tmpMaterial = new Material();
                        tmpMaterial.setId(inf.id);
                        tmpMaterial.setMaterial_name(inf.name);
                        tmpMaterial.setMaterial_icon(inf.path);
                        //material_type = 10 是特效
                        tmpMaterial.setMaterial_type(10);
                        tmpMaterial.setMusic_id(inf.musicId);
                        downloadMaterialTmp.add(tmpMaterial);
                        inf.setMaterial(tmpMaterial);
                    }
                    // Catalog ids already downloaded are not added again, so each material appears
                    // only once.
                    if (!displayinfMap.containsKey(inf.id)) {
                        inflists.add(inf);
                        this.fxPathList.add(inf.path);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return inflists;
    }

    private void initFxPopupViews(LinearLayout linearLayout) {
        // A horizontal two-row grid; the adapter gets the freshly built items and the extra
        // arguments true and 7.
        fxPopupLayout = (LinearLayout) linearLayout.findViewById(R.id.layout_config_fx_effect);
        fxRecyclerView = (RecyclerView) linearLayout.findViewById(R.id.rv_effect);
        fxRecyclerView.setLayoutManager(
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        fxAdapter = new RecyclerViewHorizontalAdapter(context, loadFxMaterials(), true, 7);
        fxRecyclerView.setAdapter(fxAdapter);
    }

    private void showFxPopupList() {
        // Reloads only if the list is empty. Selects the current entity's path position, or
        // position 1 with no entity; indexOf gives -1 for a path not in the list.
        fxPopupLayout.setVisibility(View.VISIBLE);
        if (fxPathList == null || fxAdapter.getItemCount() == 0) {
            List<EffectItem> items = loadFxMaterials();
            fxAdapter.replaceItems(items);
        }
        if (curFx != null && curFx.u3dFxPath != null) {
            fxAdapter.setSelectedPosition(fxPathList.indexOf(curFx.u3dFxPath));
        } else {
            fxAdapter.setSelectedPosition(1);
        }
        busy = false;
        fxAdapter.setOnItemClickListener(new RecyclerViewHorizontalAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                VideoEditorApplication.getInstance();
                if (VideoEditorApplication.isDoubleClick()) {
                    return;
                }
                if (fxBusy) {
                    fxBusy = false;
                    videoPlayer.pause();
                    pauseSoundPlayback();
                    if (curFx != null) {
                        seekToTime(curFx.startTime);
                        timelineView.setTimelineAndNotify((int) (curFx.startTime * 1000), true);
                    }
                    busy = false;
                }
                if (position >= fxPathList.size() || videoPlayer == null || busy) {
                    return;
                }
                tipShown = true;
                busy = true;
                materialsLoaded = false;
                Object tag = ((RecyclerViewHorizontalAdapter.ItemViewHolder) view.getTag()).titleView.getTag();
                if (tag == null) {
                    busy = false;
                    return;
                }
                EffectItem cfg = (EffectItem) tag;
                int fxIndex = cfg.id;
                if (cfg.downloadState == 1) {
                    busy = false;
                    return;
                }
                if (FxStore.getIntInfo(fxIndex, 1).intValue() != 0) {
                    MobclickAgent.onEvent(context, FxStore.getStringInfo(fxIndex, 3));
                } else {
                    MobclickAgent.onEvent(context, "CLICK_3DFXSOUND_" + cfg.id);
                }
                // Tapping the item already applied replays its preview, seeking to the entity
                // start first if the cursor is more than 0.15 s away.
                if (position == fxAdapter.getSelectedPosition() && curFx != null && curFx.fxId == fxIndex) {
                    busy = false;
                    if (Math.abs(videoPlayer.getRenderTime() - curFx.startTime) > 0.15f) {
                        seekToTime(curFx.startTime);
                    }
                    fxBusy = true;
                    videoPlayer.play();
                    resumeSoundPlayback();
                    return;
                }
                contentChanged = true;
                fxAdapter.setSelectedPosition(position);
                if (position < fxPathList.size()) {
                    // Any other item replaces the entity at the cursor: the old one is removed,
                    // then a new one is built from the path at the same list position.
                    curFx = mediaDatabase.findFxCell(videoPlayer.getRenderTime());
                    LogUtil.info("ConfigFxActivity", "curFx1:" + String.valueOf(curFx));
                    removeCurrentFx();
                    LogUtil.info("ConfigFxActivity", "curFx2:" + String.valueOf(curFx));
                    String fxPath = fxPathList.get(position);
                    addFx(fxIndex, fxPath);
                    LogUtil.info("ConfigFxActivity", "curFx3:" + String.valueOf(curFx));
                }
                busy = false;
            }
        });
        popupOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                busy = false;
                // OK only dismisses the popup; changes were already applied per tap.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    public void reloadFxMaterials() {
        // The list is built on a worker thread and handed to the adapter on the main thread, with
        // the current entity reselected.
        new Thread() {
            @Override
            public void run() {
                if (materialsLoaded) {
                    final List<EffectItem> updateList = loadFxMaterials();
                    playbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fxAdapter == null || fxRecyclerView == null) {
                                return;
                            }
                            fxAdapter.replaceItems(updateList);
                            if (curFx == null || curFx.u3dFxPath == null) {
                                fxAdapter.setSelectedPosition(1);
                            } else {
                                fxAdapter.setSelectedPosition(fxPathList.indexOf(curFx.u3dFxPath));
                            }
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void onStart(Object object) {
        SiteInfoBean bean = (SiteInfoBean) object;
        if (bean != null) {
            int process = bean.getProgress() / 10;
            Message msg = downloadHandler.obtainMessage();
            msg.getData().putInt("materialID", Integer.parseInt(bean.materialID));
            msg.getData().putInt("process", process);
            msg.what = 5;
            downloadHandler.sendMessage(msg);
        }
    }

    @Override
    public synchronized void onError(Exception e, String errorMsg, Object object) {
        SiteInfoBean bean = (SiteInfoBean) object;
        if (bean != null) {
            bean.state = 6;
            Bundle bundle = new Bundle();
            bundle.putString("msg", errorMsg);
            bundle.putSerializable("item", bean);
            Message msg = Message.obtain();
            msg.setData(bundle);
            msg.what = 3;
            downloadHandler.sendMessage(msg);
        }
    }

    @Override
    public void onFinish(Object object) {
        SiteInfoBean bean = (SiteInfoBean) object;
        String sFileName = bean.sFileName;
        String filePath = bean.sFilePath + File.separator + sFileName;
        String sizeFilePath = filePath + ".size";
        bean.downloadLength = 0;
        Bundle bundle = new Bundle();
        bundle.putInt("materialID", Integer.parseInt(bean.materialID));
        Message msg = Message.obtain();
        msg.setData(bundle);
        msg.what = 4;
        downloadHandler.sendMessage(msg);
    }

    /**
     * Update panel controls to specific U3D entity.
     */
    private void updateFxControls(FxEntity fxEntity, boolean forceUpdate) {
        // Shows the controls for an entity (delete, precise time, volume if it has sounds) or the
        // add button when null, and always makes the argument the current selection. Nothing
        // changes while no player exists.
        if (videoPlayer == null) {
            return;
        }
        if (fxEntity != null) {
            fxEntity.fxIsFadeShow = 1;
            if (addMusicButton.getVisibility() != View.GONE) {
                addMusicButton.setVisibility(View.GONE);
            }
            if (delMusicButton.getVisibility() != View.VISIBLE) {
                delMusicButton.setVisibility(View.VISIBLE);
            }
            if (preciseTimeButton.getVisibility() != View.VISIBLE) {
                preciseTimeButton.setVisibility(View.VISIBLE);
            }
            if (!tipShown) {
                showTipsIfNeeded();
            }
            if (fxEntity.u3dFxSoundArr.size() > 0) {
                if (forceUpdate || volumeLayout.getVisibility() != View.VISIBLE || !fxEntity.equals(curFx)) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        volumeLayout.setVisibility(View.GONE);
                    } else {
                        volumeLayout.setVisibility(View.VISIBLE);
                    }
                    // The seek bar holds the video share, the inverse of the first sound's volume:
                    // volume 0.3 gives music 30%, seek bar 70 and video 70%.
                    int progress = (int) (fxEntity.u3dFxSoundArr.get(0).volume * 100);
                    volumeSeekBar.setProgress(100 - progress);
                    tvMusicVolume.setText(progress + "%");
                    tvVideoVolume.setText((100 - progress) + "%");
                }
            } else {
                if (volumeLayout.getVisibility() != View.GONE) {
                    volumeLayout.setVisibility(View.GONE);
                }
            }
        } else {
            addMusicButton.setVisibility(View.VISIBLE);
            delMusicButton.setVisibility(View.GONE);
            volumeLayout.setVisibility(View.GONE);
            preciseTimeButton.setVisibility(View.GONE);
        }
        curFx = fxEntity;
        if (!addMusicButton.isEnabled()) {
            addMusicButton.setEnabled(true);
        }
    }

    /**
     * Center of the last touched or restored movable entity, in preview pixels; addFx places new
     * entities here.
     */
    private float lastOffsetX = 0;
    private float lastOffsetY = 0;
    private int popupDelayTime;
    private void rebuildPlayer() {
        // Replaces the player: the old view is removed and released, FxManager is reset and a new
        // player and engine are built at glViewWidth x glViewHeight. Message 8 loads the database
        // once playerReady is set.
        if (mediaDatabase == null) {
            return;
        }

        if (videoPlayer != null) {
            glViewLayout.removeView(videoPlayer.getView());
            videoPlayer.release();
            videoPlayer = null;
        }
        FxManager.init();
        editorEngine = null;
        videoPlayer = new VideoPlayer(this, playbackHandler);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(glViewWidth, glViewHeight);
        videoPlayer.getView().setLayoutParams(params);
        FxManager.setScreenSize(glViewWidth, glViewHeight);
        videoPlayer.getView().setVisibility(View.VISIBLE);
        glViewLayout.removeAllViews();
        glViewLayout.addView(videoPlayer.getView());
        glViewLayout.setVisibility(View.VISIBLE);
        freePuzzleView.setVisibility(View.GONE);
        previewContainer.setLayoutParams(new FrameLayout.LayoutParams(glViewWidth, glViewHeight, Gravity.CENTER));
        LogUtil.info("OpenGL", "changeGlViewSizeDynamic width:" + glViewWidth + " height:" + glViewHeight);
        // Before layout the view reports 0, so the requested size is stored instead.
        glViewWidthConfig = videoPlayer.getView().getWidth() == 0 ? glViewWidth : videoPlayer.getView().getWidth();
        glViewHeightConfig = videoPlayer.getView().getHeight() == 0 ? glViewHeight : videoPlayer.getView().getHeight();
        if (editorEngine == null) {
            fxTokenVisible = true;
            videoPlayer.setRenderTime(renderTime);
            // Playback starts at the stored render time and clip.
            videoPlayer.setClipRange(clipIndex, clipIndex + 1);
            editorEngine = new EditorEngine(this, videoPlayer, playbackHandler);
            Message msg = new Message();
            msg.what = 8;
            playbackHandler.sendMessage(msg);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Setup runs only on the first focus, once the window is laid out.
        windowFocused = true;
        if (firstFocus) {
            // Reset this flag
            firstFocus = false;

            curFx = mediaDatabase.findFxCell(renderTime);
            if (curFx != null && curFx.fxType == 2) {
                curFx.fxIsFadeShow = 1;
                fxPlayFlag = curFx.id;
            }

            rebuildPlayer();

            playerReady = true;
            // Posted so it runs after message 8 has loaded the engine: loads the timeline with the
            // duration, enables controls, seeks the decoder to the start position and creates the
            // tokens.
            playbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (editorEngine != null && editorEngine.getTimeline() != null) {
                        float timelineDuration = editorEngine.getTimeline().getTotalDuration();
                        LogUtil.info("ConfigFxActivity", "视频片段的总时间：" + timelineDuration);
                        // 视频的时间长度
                        durationMsec = (int) (timelineDuration * 1000);
                        timelineView.loadDatabase(mediaDatabase, durationMsec);
                        timelineView.setMEventHandler(timelineHandler);
                        tvLength.setText("" + SystemUtility.getTimeMinSecFormt((int) (timelineDuration * 1000)));
                        LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + timelineDuration);
                    }
                    volumeSeekBar.setEnabled(true);
                    delMusicButton.setEnabled(true);
                    MediaClip mediaClip = mediaDatabase.getClip(clipIndex);
                    if (mediaClip != null && mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                        float startTime = editorEngine.getClipStartTime(clipIndex);
                        videoPlayer.seekVideo(mediaClip.getTrimStartTime() + (int) ((renderTime - startTime) * 1000));
                    }
                    timelineView.setTimelineAndNotify((int) (renderTime * 1000), false);
                    tvSeekTime.setText(SystemUtility.getTimeMinSecFormt((int) (renderTime * 1000)));
                    initFreePuzzleTokens();
                }
            });
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // 100 is pulled back to 99, so the music share never reaches 0. Music volume is 100 minus
        // progress: progress 30 gives music 70% and volume 0.7.
        if (progress == 100) {
            progress--;
            volumeSeekBar.setProgress(progress);
        }
        int musicVolume = 100 - progress;
        tvVideoVolume.setText(progress + "%");
        tvMusicVolume.setText(musicVolume + "%");

        // With adjustCurrentSoundOnly set, only user moves change the entity's sound volumes;
        // otherwise programmatic changes do too.
        if (FxConfig.adjustCurrentSoundOnly) {
            if (fromUser && curFx != null) {
                for (FxSoundEntity fxSoundEntity : curFx.u3dFxSoundArr) {
                    fxSoundEntity.volume = (float) musicVolume / 100;
                }
            }
        } else {
            if (curFx != null) {
                for (FxSoundEntity fxSoundEntity : curFx.u3dFxSoundArr) {
                    fxSoundEntity.volume = (float) musicVolume / 100;
                }
            }
        }
        if (soundService != null) {
            soundService.setVolume(((float) musicVolume) / 100.f, ((float) musicVolume) / 100.f);
        }
        // Reaching 0 by hand warns that the video is muted and flags the database's volume as
        // adjusted.
        if (fromUser) {
            if (progress == 0) {
                TimedToast.show(R.string.video_mute_tip);
            }
            mediaDatabase.isVideosMuteAdjustVolume = true;
        }
        Message message = new Message();
        message.what = 48;
        playbackHandler.sendMessage(message);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Freepuzzleview
     */
    private float totalDuration = 0.0f;

    private void initFreePuzzleTokens() {
        // Without a center yet, the view takes the static fallback center and onInitCell later
        // corrects the cell position once.
        if (freePuzzleView.centerX == 0 && freePuzzleView.centerY == 0) {
            LogUtil.debug("fxdbg2", "initTextFreePuzzleView centerX:" + freePuzzleView.centerX + "  | centerY:" + freePuzzleView.centerY);
            LogUtil.debug("fxdbg2", "initTextFreePuzzleView centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            freePuzzleView.setCellCenter(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            initCenterPending = true;
        }
        if (mediaDatabase.getFxU3DEntityList().size() > 0) {
            FxConfig.isSynced = true;
            freePuzzleView.setTokenList("FreePuzzleViewFxTextEntity");
            freePuzzleView.setVisibility(View.VISIBLE);
            for (FxEntity fxEntity : mediaDatabase.getFxU3DEntityList()) {
                // Each entity with a saved matrix, except fxType 1, gets a non-editable token with
                // its time range, rotation and matrix, so it redraws where it was left.
                if (fxEntity.fxType != 1 && fxEntity.matrix_value != null) {
                    PuzzleToken token;
                    int[] temp = new int[]{0, 0, fxEntity.fx_width, fxEntity.fx_height};
                    token = freePuzzleView.addToken("s", temp, 3, 1, fxEntity.offset_x, fxEntity.offset_y);
                    freePuzzleView.setOnTokenSelectListener(new FreePuzzleView.TokenSelectListener() {
                        @Override
                        public void onTokenSelected(PuzzleToken token) {
                            ConfigFxActivity.this.onTokenSelected(token);
                        }
                    });
                    lastOffsetX = fxEntity.offset_x;
                    lastOffsetY = fxEntity.offset_y;
                    token.setId(fxEntity.id);
                    // 设置字幕出现与消失时间
                    token.setTimeRange((int) (fxEntity.startTime * 1000), (int) (fxEntity.endTime * 1000));
                    token.setFreeTextCellListener(new PuzzleToken.FreeTextCellListener() {
                        @Override
                        public void onInitCell(float[] matrixValue, Matrix canvasMatrix) {

                        }
                    });
                    freePuzzleView.setResetLayout(false);
                    freePuzzleView.setBorder(temp);
                    token.setEditable(false);
                    token.setTimeRange((int) (fxEntity.startTime * 1000), (int) (fxEntity.endTime * 1000));
                    if (fxEntity.rotate_init != 0) {
                        token.rotation = fxEntity.rotate_init;
                        token.isDefaultRotation = false;
                    }
                    Matrix canvasMatrix = new Matrix();
                    canvasMatrix.setValues(fxEntity.matrix_value);
                    token.setMatrix(canvasMatrix);
                }
            }
            final float currentTime = videoPlayer.getRenderTime();
            // 重置字幕状态
            if (curFx != null && curFx.fxType == 2) {
                curFx.fxIsFadeShow = 1;
                fxTokenVisible = true;
                freePuzzleView.getTokenList().selectToken(3, curFx.id);
                playbackHandler.postDelayed(new Thread() {
                    @Override
                    public void run() {
                        if (curFx == null) {
                            curFx = mediaDatabase.findFxCell(currentTime);
                        }
                        if (curFx != null) {
                            freePuzzleView.setVisibility(View.VISIBLE);
                            freePuzzleView.setIsDrawShow(true);
                            boolean isRefreshTextToolBar;
                            if (curFx.fxModifyViewWidth == glViewWidth && curFx.fxModifyViewHeight == glViewHeight) {
                                isRefreshTextToolBar = false;
                            } else {
                                isRefreshTextToolBar = true;
                            }
                            if (isRefreshTextToolBar) {
                                Message msg = new Message();
                                msg.what = 48;
                                playbackHandler.sendMessage(msg);
                            }
                            if (curFx.fxModifyViewWidth != glViewWidth || curFx.fxModifyViewHeight != glViewHeight) {
                                refreshFreeCellMatrix(false);
                            }
                            refreshFreeCellMatrix(false);
                            if (isRefreshTextToolBar) {
                                playbackHandler.postDelayed(new Thread() {
                                    @Override
                                    public void run() {
                                        onTimelineStopped(false, currentTime);
                                    }
                                }, 500);
                            }
                        }
                    }
                }, 250);
                lastOffsetX = curFx.offset_x;
                lastOffsetY = curFx.offset_y;
            }
        }
        updateFxControls(curFx, false);
    }

    /**
     * @param changeMsg whether to send a refresh message after the offsets of curFx have been updated
     */
    private void refreshFreeCellMatrix(boolean changeMsg) {
        // Maps positions from the preview size at which the entity was last edited to the current
        // one. Edited at 720x720, now 1080x607: scale = min(1.5, 0.843) = 0.843 and center 360,360
        // becomes 540,303.5.
        PuzzleToken token = freePuzzleView.getTokenList().getSelectedToken();
        if (token == null || curFx == null) {
            return;
        }
        float fxModifyViewWidth = curFx.fxModifyViewWidth == 0 ? glViewWidth : curFx.fxModifyViewWidth;
        float fxModifyViewHeight = curFx.fxModifyViewHeight == 0 ? glViewHeight : curFx.fxModifyViewHeight;
        float scale = Math.min((glViewWidth / fxModifyViewWidth), (glViewHeight / fxModifyViewHeight));
        // 当前时间
        float currentTime = videoPlayer.getRenderTime();

        for (FxEntity fxEntity : mediaDatabase.getFxU3DEntityList()) {
            fxEntity.fxIsFadeShow = 0;
            // Other entities visible now that have a recorded path are moved to their current
            // segment's position too.
            if (fxEntity.id != curFx.id && fxEntity.moveDragList.size() != 0 && currentTime >= fxEntity.startTime && currentTime < fxEntity.endTime) {
                freePuzzleView.getTokenList().selectToken(3, fxEntity.id);
                float centerX = fxEntity.offset_x;
                float centerY = fxEntity.offset_y;
                if (fxEntity.moveDragList.size() > 0) {
                    FxMoveDragEntity currentDrag = findMoveDragAt(fxEntity, currentTime);
                    if (currentDrag != null) {
                        centerX = currentDrag.posX;
                        centerY = currentDrag.posY;
                    }
                }
                float fitCenterX = centerX * glViewWidth / fxModifyViewWidth;
                float fitCenterY = centerY * glViewHeight / fxModifyViewHeight;
                PointF currentFxCenter = token.getCenter();
                if ((int) currentFxCenter.x != (int) fitCenterX || (int) currentFxCenter.y != (int) fitCenterY) {
                    freePuzzleView.setCellCenter(fitCenterX, fitCenterY);
                }
            }
        }
        curFx.fxIsFadeShow = 1;
        freePuzzleView.getTokenList().selectToken(3, curFx.id);
        float centerX = curFx.offset_x;
        float centerY = curFx.offset_y;

        FxMoveDragEntity currentDrag = null;
        if (curFx.moveDragList.size() > 0) {
            currentDrag = findMoveDragAt(curFx, currentTime);
            if (currentDrag != null) {
                centerX = currentDrag.posX;
                centerY = currentDrag.posY;
            }
        }
        // 当前字幕中心点
        float fitCenterX = centerX * glViewWidth / fxModifyViewWidth;
        float fitCenterY = glViewHeight * centerY / fxModifyViewHeight;
        PointF currentFxCenter = token.getCenter();
        boolean needSendMsgUpdateDrawBox = false;
        if ((int) currentFxCenter.x != (int) fitCenterX || (int) currentFxCenter.y != (int) fitCenterY) {
            freePuzzleView.setCellCenter(fitCenterX, fitCenterY);
            needSendMsgUpdateDrawBox = true;
        }
        if (scale != 1) {
            freePuzzleView.scaleCell(scale, scale, 0);
            needSendMsgUpdateDrawBox = true;
        }
        // After a move or scale the entity records the new preview size and scale; its matrix is
        // saved only when no path segment supplied the position.
        if (needSendMsgUpdateDrawBox) {
            if (curFx.fxModifyViewWidth != glViewWidth || curFx.fxModifyViewHeight != glViewHeight) {
                curFx.fxScale *= scale;
                curFx.fxModifyViewWidth = glViewWidth;
                curFx.fxModifyViewHeight = glViewHeight;
            }
            if (currentDrag == null) {
                token.getMatrix().getValues(curFx.matrix_value);
            }
        }
        if (changeMsg) {
            LogUtil.info("SubtitleByStyle", "setFreeCellMatrix() curFx.fxIsFadeShow:" + curFx.fxIsFadeShow);
            Message msg = new Message();
            msg.what = 48;
            playbackHandler.sendMessage(msg);
        }
    }

    /**
     * Token selection callback
     */
    public void onTokenSelected(PuzzleToken token) {
    }

    /**
     * Finds the move-drag segment of the entity at the given render time.
     */
    private FxMoveDragEntity findMoveDragAt(FxEntity entity, float renderTime) {
        // Picks the path segment for a time: before the first segment the first, at or after the
        // last end the last, otherwise the first segment whose range from the previous end to its
        // own end holds the time. With 1–2, 2–3.5 and 3.5–5 s, 3.6 s gives the third.
        if (entity != null) {
            int last = entity.moveDragList.size();
            if (last > 0) {
                FxMoveDragEntity first = entity.moveDragList.get(0);
                if (renderTime <= first.startTime) {
                    return first;
                } else {
                    float nextTime = first.startTime;
                    FxMoveDragEntity last_ = entity.moveDragList.get(--last);
                    if (renderTime >= last_.endTime) {
                        return last_;
                    } else {
                        for (FxMoveDragEntity item : entity.moveDragList) {
                            if (renderTime >= nextTime && renderTime < item.endTime) {
                                return item;
                            }
                            nextTime = item.endTime;
                        }
                    }
                }
            }
        }
        return null;
    }

    private void dismissFxDialog() {
        // Posted to the main thread because it is called from the worker thread of message 50; a
        // finishing activity keeps its dialog.
        playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ConfigFxActivity.this != null && !ConfigFxActivity.this.isFinishing()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Shows the precise-time tip once
    private void showTipsIfNeeded() {
        // The tip appears after the configured delay, and only if the window still has focus and
        // the activity is not finishing.
        if (!precisePopupShown) {
            precisePopupShown = true;
            if (SettingsUtil.isPreciseTimeTipEnabled(this)) {
                int delay = getResources().getInteger(R.integer.popup_delay_time);
                timelineHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && windowFocused) {
                            TipPopup.showTip(ConfigFxActivity.this, preciseTimeButton, R.string.set_precise_time, 0, 5, 3, null);
                        }
                    }
                }, delay);
            }
        }
    }

}
