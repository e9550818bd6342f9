/*
 * Runs a screen where drawn stickers are laid over a video preview, then moved, scaled, rotated,
 * given time ranges and optionally animated along a path recorded while the video plays. onCreate
 * takes the project from the intent, removes appended head and tail clips and deep-copies the
 * sticker list as a backup. The first window focus builds the VideoPlayer and EditorEngine, seeks
 * to the incoming time and rebuilds one puzzle token per stored sticker. Gestures from
 * FreePuzzleView and DrawStickerTimelineView write into the current FxStickerEntity and the
 * project, then post UPDATE_STICKER_ENTITY so PlaybackHandler refreshes the engine, while three
 * bound audio services follow the player's position. finishWithResult puts the head and tail clips
 * back, restores the backup when discarding, releases the player and returns the project to
 * EditorActivity.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import hl.productor.engine.VideoPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.model.MediaClip2;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageBus;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.service.FxSoundService;
import media.video.music.slideshow.effect.service.VoiceClipService;
import media.video.music.slideshow.effect.tool.DrawStickerTimelineView;
import media.video.music.slideshow.effect.tool.FreePuzzleView;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.PuzzleToken;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.tool.TipPopup;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.SerializationUtil;
import media.video.music.slideshow.effect.util.StatisticsUtil;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

public class ConfigDrawActivity extends BaseActivity implements DrawStickerTimelineView.TimelineListener {
    private final String TAG = "ConfigDrawActivity";
    /**
     * Size in pixels of the GL preview, read from the intent with the screen size as default; it
     * sizes the player view and overlay container and is the reference size that stored sticker
     * positions are rescaled against.
     */
    private static int glWidth = 0;
    private static int glHeight = 0;
    public static boolean sDrawEnabled = true;
    //窗口相关
    private static int screenWidth;
    private static int screenHeight;

    private ConfigDrawActivity activity;
    private EditorEngine previewController;
    private Handler messageHandler;

    private MediaDatabase mediaDatabase;

    private VideoPlayer player;
    private EventReceiver eventReceiver = new EventReceiver();
    private Toolbar toolbar;

    private FrameLayout previewContainer;
    private ImageButton deleteStickerButton;
    private ImageButton addStickerButton;
    private RelativeLayout glContainer;
    private FrameLayout commonPreviewContainer;

    private TextView lengthText, seekText;
    private Button previewButton;
    private DrawStickerTimelineView timelineView;
    private FreePuzzleView puzzleView;
    private FxStickerEntity currentSticker;
    private PuzzleToken currentTokenCell;

    private AudioClipService audioService = null;
    private VoiceClipService voiceService = null;
    private FxSoundService fxSoundService = null;

    /**
     * Clip index seen by the previous progress message; it starts at -1 so the first progress
     * message only records an index and never restarts video.
     */
    int lastClipIndex = -1;
    /**
     * Guard so a refresh request that arrives while the engine is already refreshing from the
     * project is dropped instead of nested.
     */
    private boolean isUpdatingSticker = false;
    float totalDuration = 0.0f;//视频时长，默认为视频的时长
    private float renderTime = 0.0f;//时间线GlView编辑时间，从EditorActivity传递过来，退出还原操作的起始时间
    private int clipIndex = 0;//编辑片段索引
    private int popupDelayTime = 0;
    /**
     * The first findStickerForTime call selects through the timeline cursor and may nudge the
     * render time; every later call does a plain exclusive time lookup.
     */
    private boolean isFirstLookup = true;
    /**
     * Set after the first focus creates the player; message 8 loads the project into the engine
     * only when this is true.
     */
    private boolean needsInit;
    private boolean hasWindowFocus = false;
    private Handler stickerHandler;
    private int totalDurationMs;
    /**
     * Set by every edit; onBackPressed offers the save dialog only when it is true, otherwise it
     * leaves and discards.
     */
    private Boolean stickerDirty = false;
    private boolean restarted;
    private int headDuration = 0;//头片头尾时长
    private Button durationButton;
    private MediaClip tailClip;
    private MediaClip headClip;
    private boolean guideShown = false;
    private ArrayList<FxStickerEntity> stickerList;
    private boolean stickerFocused;
    /**
     * Set when the overlay center had to be taken from FreePuzzleView's fallback center; the next
     * token init then recenters on the sticker's stored position once and clears it.
     */
    private boolean needsCenterInit;
    /**
     * Makes onWindowFocusChanged build the player on the first gain of focus only.
     */
    private boolean initialFocus = true;
    /**
     * Time range in seconds worked out by addSticker for a new sticker and then read by
     * createSticker.
     */
    private float stickerStartTime = 0.0f;
    private float stickerEndTime = 0.0f;
    private boolean addedFromGallery = false;

    //拖动
    private boolean isDragging;
    private FxMoveDragEntity currentDragEntity = null;//当前拖动实体
    private List<FxMoveDragEntity> dragEntities = null;//拖动集合
    /**
     * Render time at which the next recorded segment starts; when the sticker already has a path
     * it is moved to the end of the last kept segment.
     */
    private float dragStartTime;//拖动开始时间
    /**
     * Sticker end time before recording stretched it to the end of the timeline; the finger lift
     * uses it as the lower bound for the new end.
     */
    private float stickerOriginalEnd;//拖动前原始截止时间
    /**
     * Remembers whether onPause stopped live playback so onResume restarts it only in that case.
     */
    boolean wasPlayingBeforePause = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        setContentView(R.layout.activity_conf_draw);
        //初始化数据
        Intent data = getIntent();
        // The project arrives serialized in the intent; everything below edits this same object
        // and finishWithResult sends it back.
        mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
        glWidth = data.getIntExtra("glWidthEditor", screenWidth);
        glHeight = data.getIntExtra("glHeightEditor", screenHeight);
        renderTime = data.getFloatExtra("editorRenderTime", 0.00f);
        clipIndex = data.getIntExtra("editorClipIndex", 0);

        //去掉头片尾
        ArrayList<MediaClip> clipList = mediaDatabase.getClipArray();
        // The tail is checked before the head so removing it cannot shift index 0; removed clips
        // are held in tailClip and headClip and put back in finishWithResult.
        int tail = clipList.size() - 1;
        tailClip = clipList.get(tail);
        if (tailClip.isAppendClip) {
            clipList.remove(tail);
        } else {
            tailClip = null;
        }
        headClip = clipList.get(0);
        if (headClip.isAppendClip) {
            clipList.remove(0);
            // With a head clip removed, the editing time restarts at 0 and its length goes into
            // headDuration, which is added to the offsets given to the audio and voice services.
            renderTime = 0.000f;
            headDuration = headClip.duration;
        } else {
            headClip = null;
        }

        //片段总长变更
        if (clipIndex >= clipList.size()) {
            clipIndex = clipList.size() - 1;
            renderTime = (mediaDatabase.getTotalDuration() - 100) / 1000.0f;
        }

        //复制贴纸列表
        ConfigDrawActivity.this.stickerList = new ArrayList<>();
        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null)
            ConfigDrawActivity.this.stickerList.addAll(SerializationUtil.deepCopyList(mediaDatabase.getDrawStickerList()));

        initViews();

        initStickerHandler();

        registerEventBus();

        popupDelayTime = getResources().getInteger(R.integer.popup_delay_time);
    }

    private void initStickerHandler() {
        // Handler that redraws the timeline on message 10; createPlayer hands it to the timeline
        // view and showPreciseTimeTip uses it to delay the tip popup.
        stickerHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 10:
                        timelineView.invalidate();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initViews() {
        previewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_conf_draw);
        // The preview container is given a height equal to the screen width, so it is a square as
        // wide as the screen.
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
        previewContainer.setLayoutParams(previewParams);
        previewButton = (Button) findViewById(R.id.btn_preview_conf_draw);
        lengthText = (TextView) findViewById(R.id.tv_length_conf_draw);
        seekText = (TextView) findViewById(R.id.tv_seek_conf_draw);
        timelineView = (DrawStickerTimelineView) findViewById(R.id.timeline_view_conf_draw);
        addStickerButton = (ImageButton) findViewById(R.id.ib_add_sticker_conf_draw);
        deleteStickerButton = (ImageButton) findViewById(R.id.ib_del_sticker_conf_draw);
        glContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_draw);
        commonPreviewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);

        ButtonClickListener listener = new ButtonClickListener();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor_draw));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        previewContainer.setOnClickListener(listener);
        previewButton.setOnClickListener(listener);
        deleteStickerButton.setOnClickListener(listener);
        addStickerButton.setOnClickListener(listener);
        // Both buttons stay disabled until the player exists: delete is enabled by the runnable
        // posted in createPlayer and add by updateStickerControls.
        addStickerButton.setEnabled(false);
        deleteStickerButton.setEnabled(false);


        messageHandler = new PlaybackHandler();

        timelineView.setOnTimelineListener(this);

        seekText.setText("" + SystemUtility.getTimeMinSecFormt(0));

        puzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_draw);

        puzzleView.setOnCellDataListener(new FreePuzzleView.OnCellDataListener() {
            @Override
            public void onCellMove(int actionType, Matrix matrix, float translate_dx, float translate_dy,
                                      float scale_sx, float scale_sy, float rotate_degrees,
                                      float[] matrix_sx, float centerX, float centerY,
                                      float rotationChange, double cosDegree, float deltaTime, boolean isFlip) {
                LogUtil.info("Sticker", "freePuzzleView_sticker.OnCellDateListener mode:" + actionType
                        + " translate_dx:" + translate_dx
                        + " translate_dy:" + translate_dy
                        + " scale_sx:" + scale_sx
                        + " scale_sy:" + scale_sy
                        + " rotate_degrees:" + rotate_degrees
                        + " centerX:" + centerX
                        + " centerY:" + centerY
                        + " rotationChange:" + rotationChange
                        + " cosDegree:" + cosDegree
                );
                // With no sticker selected, the one showing 10 ms after the render time is looked
                // up; the gesture is ignored if there is none.
                if (currentSticker == null) {
                    currentSticker = findStickerForTime(player.getRenderTime() + 0.01f);
                    if (currentSticker == null) {
                        return;
                    }
                }
                if (player != null) {
                    switch (actionType) {
                        // Action 1 moves the sticker and action 3 changes its size and rotation;
                        // other actions are ignored here.
                        case 1:
                            if (!isDragging) {
                                //不是拖拽状态，更新位置
                                int moveDragCount = currentSticker.moveDragList.size();
                                if (moveDragCount > 0) {
                                    float curTime = player.getRenderTime();
                                    FxMoveDragEntity first = currentSticker.moveDragList.get(0);
                                    if (curTime <= first.startTime) {
                                        //小于拖拽开始时间,更新起始位置
                                        first.posX = centerX;
                                        first.posY = centerY;
                                    } else if (curTime >= currentSticker.moveDragList.get(moveDragCount - 1).endTime) {
                                        //大于拖拽结束时间，更新最后的位置
                                        FxMoveDragEntity last = currentSticker.moveDragList.get(moveDragCount - 1);
                                        last.posX = centerX;
                                        last.posY = centerY;
                                    } else {
                                        //使用时间匹配更新拖拽起始结束位置
                                        for (FxMoveDragEntity d : currentSticker.moveDragList) {
                                            if (curTime >= d.startTime && curTime < d.endTime) {
                                                d.posX = centerX;
                                                d.posY = centerY;
                                            } else if (d.startTime > curTime) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                //拖拽过程中
                                int move_count = dragEntities.size();
                                if (move_count == 0) {
                                    currentDragEntity = new FxMoveDragEntity(dragStartTime, player.getRenderTime(), centerX, centerY);
                                    dragEntities.add(currentDragEntity);
                                } else {
                                    float nextStartTime = player.getRenderTime();
                                    if (nextStartTime > 0f) {
                                        float startTime = dragEntities.get(--move_count).endTime;
                                        currentDragEntity = new FxMoveDragEntity(startTime, nextStartTime, centerX, centerY);
                                        dragEntities.add(currentDragEntity);
                                        // If the sticker kept part of an old path, new segments
                                        // are added to it as they are made; with no old path,
                                        // onCellUp copies dragEntities across on lift.
                                        if (currentSticker.moveDragList.size() > 0) {
                                            currentSticker.moveDragList.add(currentDragEntity);
                                        }
                                    }
                                }
                            }
                            currentSticker.stickerPosX = centerX;
                            currentSticker.stickerPosY = centerY;
                            //矩阵更新和预览时间同步
                            matrix.getValues(currentSticker.matrix_value);
                            Message msg = new Message();
                            msg.what = UPDATE_STICKER_ENTITY;
                            messageHandler.sendMessage(msg);
                            break;
                        case 3:
                            // Size is the base size times the gesture's total scale; onCellUp
                            // later makes the result the new base, so each pinch scales from the
                            // size left by the one before.
                            currentSticker.stickerWidth = currentSticker.stickerInitWidth * scale_sx;
                            currentSticker.stickerHeight = currentSticker.stickerInitHeight * scale_sy;
                            if (puzzleView.getTokenList() != null) {
                                PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                                if (token != null)
                                    currentSticker.rotate_init = token.rotation;//缩放中旋转角度数据同步
                            }
                            if (actionType == 3) {
                                LogUtil.info("Sticker", "rotationChange-1:" + rotationChange);
                                float rotation;
                                // The angle change is stored flipped into 0–360: a change of -30
                                // gives 30, a change of 30 gives 330 and a change of 0 gives 360.
                                if (rotationChange < 0) {
                                    rotation = -rotationChange;
                                } else {
                                    rotation = 360 - rotationChange;
                                }
                                LogUtil.info("Sticker", "rotationChange-2:" + rotation);
                                currentSticker.stickerRotation = rotation;
                            }
                            LogUtil.info("Sticker", "freePuzzleView_sticker.OnCellDateListener oldRotation:" + currentSticker.stickerInitRotation
                                    + " curRot:" + currentSticker.stickerRotation + " changeRot:" + rotate_degrees);
                            matrix.getValues(currentSticker.matrix_value);

                            // The size and rotation are written into the project's copy of the
                            // sticker before the engine refresh is posted.
                            mediaDatabase.updateDrawStickerEntity(currentSticker);

                            Message updMsg = new Message();
                            updMsg.what = UPDATE_STICKER_ENTITY;
                            messageHandler.sendMessage(updMsg);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onCellUp(int actionType, Matrix matrix, float dx, float dy,
                                        float scale, float centerX, float centerY, boolean flip, boolean complete) {
                // Any finger lift counts as an edit, even when nothing has changed.
                stickerDirty = true;
                if (currentSticker == null) {
                    currentSticker = findStickerForTime(player.getRenderTime() + 0.01f);
                    if (currentSticker == null) {
                        return;
                    }
                }
                // Action 3 (scale or rotate) was already saved during the move; only other actions
                // save the position here.
                if (actionType != 3) {
                    // The finger lifting ends a recording: playback is paused and the closing
                    // segment and new end time are worked out.
                    if (isDragging) {
                        isDragging = false;
                        timelineView.setIsDragSelect(false);
                        if (player.isPlaying()) {
                            player.pause();
                        }
                        //拖动手势结束
                        if (dragEntities != null && dragEntities.size() > 0) {
                            // The closing segment runs from the last segment's end to the current
                            // time and always ends at least 0.5 s after the sticker starts; e.g.
                            // sticker start 3.0 with lift at 3.2 gives an end of 3.5.
                            float nextStartTime = player.getRenderTime();
                            if (nextStartTime > 0f) {
                                currentDragEntity = new FxMoveDragEntity(0, nextStartTime, centerX, centerY);
                                currentDragEntity.startTime = dragEntities.get(dragEntities.size() - 1).endTime;//拖动终点时间设置
                                //拖动最小时间处理
                                if (currentDragEntity.endTime - currentSticker.startTime < 0.5f) {
                                    currentDragEntity.endTime = currentSticker.startTime + 0.5f;
                                }
                                dragEntities.add(currentDragEntity);
                            } else {
                                currentDragEntity = dragEntities.get(dragEntities.size() - 1);//取最后一个元素
                            }
                            //拖动中总时长 大于 原始贴纸时长 更新贴纸时长到最后一次点击完结
                            if (currentDragEntity.endTime >= stickerOriginalEnd) {
                                currentSticker.endTime = currentDragEntity.endTime;
                            } else {
                                currentSticker.endTime = stickerOriginalEnd;
                            }
                            currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);

                            //保存拖动数据到文本实体
                            if (currentSticker.moveDragList.size() > 0) {
                                currentSticker.moveDragList.add(currentDragEntity);
                            } else {
                                currentSticker.moveDragList.addAll(dragEntities);
                            }
                        } else {
                            currentSticker.endTime = stickerOriginalEnd;
                            currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
                        }

                        puzzleView.resetState();

                        //滞空拖动实体
                        dragEntities = null;
                        currentDragEntity = null;

                        // After 100 ms the preview and timeline go to 1 ms before the sticker's
                        // new end, so the last path position is shown, and the token's time range
                        // is synced; currentSticker is read when the runnable runs, not when it is
                        // posted.
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //刷新预览和时间轴对应 时间
                                float nextStartTime = currentSticker.endTime - 0.001f;
                                seekToTime(nextStartTime);
                                timelineView.seekToTime((int) (nextStartTime * 1000), false);

                                seekText.setText(SystemUtility.getTimeMinSecFormt((int) (nextStartTime * 1000)));

                                PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                                if (token != null) {
                                    token.setTimeRange(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
                                }

                                alignStickerView(false);
                            }
                        }, 100);
                    } else {
                        //更新拖拽起始结束位置
                        int moveDragCount = currentSticker.moveDragList.size();
                        if (moveDragCount > 0) {
                            float curTime = player.getRenderTime();
                            FxMoveDragEntity first = currentSticker.moveDragList.get(0);
                            if (curTime <= first.startTime) {
                                //小于拖拽开始时间
                                first.posX = centerX;
                                first.posY = centerY;
                            } else if (curTime >= currentSticker.moveDragList.get(moveDragCount - 1).endTime) {
                                //大于拖拽结束时间
                                FxMoveDragEntity last = currentSticker.moveDragList.get(moveDragCount - 1);
                                last.posX = centerX;
                                last.posY = centerY;
                            } else {
                                //使用时间匹配更新拖拽起始结束位置
                                for (FxMoveDragEntity d : currentSticker.moveDragList) {
                                    if (curTime >= d.startTime && curTime < d.endTime) {
                                        d.posX = centerX;
                                        d.posY = centerY;
                                    } else if (d.startTime > curTime) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    currentSticker.stickerPosX = centerX;
                    currentSticker.stickerPosY = centerY;
                    //矩阵更新和预览时间同步
                    matrix.getValues(currentSticker.matrix_value);

                    mediaDatabase.updateDrawStickerEntity(currentSticker);
                    // A flip gesture saves to the project but posts no engine refresh.
                    if (!flip) {
                        Message msg = new Message();
                        msg.what = UPDATE_STICKER_ENTITY;
                        messageHandler.sendMessage(msg);
                    }
                }

                // The current size and rotation become the base values that the next scale gesture
                // in onCellMove multiplies.
                currentSticker.stickerInitWidth = currentSticker.stickerWidth;
                currentSticker.stickerInitHeight = currentSticker.stickerHeight;
                currentSticker.stickerInitRotation = currentSticker.stickerRotation;
            }

            @Override
            public void onTouchStart() {
            }

            @Override
            public void onTouchEnd() {

            }

            @Override
            public void onCellClick(float posX, float posY) {
                // A tap selects a different sticker when it hits another sticker's token at the
                // current time; a tap on the already selected one changes nothing.
                if (currentSticker != null && player != null) {
                    if (puzzleView.getTokenList() == null) {
                        return;
                    }
                    float curTime = player.getRenderTime();
                    PuzzleToken token = puzzleView.getTokenList().findTokenAtPoint(2, currentSticker.id, (int) (curTime * 1000), posX, posY);

                    //动态面板是否显示提示
                    if (token != null) {
                        if (currentSticker.id != token.id) {
                            currentSticker = timelineView.findStickerById(token.id);
                            if (currentSticker != null) {
                                timelineView.setCurStickerEntity(currentSticker);
                                puzzleView.getTokenList().selectToken(2, currentSticker.id);
                                // alignStickerView rescales and re-centers the token for the
                                // current GL size using the sticker's stored edit size and any
                                // path position.
                                if (!stickerFocused) {
                                    if (currentSticker.stickerModifyViewWidth != glWidth
                                            || currentSticker.stickerModifyViewHeight != glHeight) {
                                        alignStickerView(false);
                                    }
                                }
                                alignStickerView(false);
                                stickerFocused = true;

                                puzzleView.setIsDrawShow(true);
                                // The chosen sticker is passed to the project's sort update so the
                                // project records it as the last one selected.
                                mediaDatabase.updateDrawStickerSort(currentSticker);
                            }
                        }
                    }
                }
            }

            @Override
            public void onDragPointSelected(boolean isDragSelect) {
                // The timeline is told when the path drag point is held; holding it also logs an
                // analytics event.
                timelineView.setIsDragSelect(isDragSelect);
                if (isDragSelect) {
                    MobclickAgent.onEvent(activity, "CLICK_TOUCH_EVENT_DRAW_DRAG_POINT");
                }
            }

            @Override
            public void onMoveDragModeChanged(boolean isMoveMode) {
                //标识进入拖拽状态
                if (isMoveMode) {
                    if (currentSticker == null || player == null || previewController == null) {
                        return;
                    }

                    dragEntities = new ArrayList<>();
                    //拖拽起始时间
                    dragStartTime = player.getRenderTime();
                    //原始贴纸结束时间
                    stickerOriginalEnd = currentSticker.endTime;

                    // An existing path keeps only segments that start at or before the current
                    // time, and recording carries on from the end of the last one kept. E.g.
                    // segments 1–2, 2–3 and 3–4 with a drag at 2.5 keep the first two and
                    // recording starts at 3.0.
                    if (currentSticker.moveDragList.size() > 0) {
                        List<FxMoveDragEntity> sourceDragList = new ArrayList<>();
                        for (FxMoveDragEntity d : currentSticker.moveDragList) {
                            if (d.startTime <= dragStartTime) {
                                sourceDragList.add(d);
                            } else if (d.endTime > dragStartTime) {
                                break;
                            }
                        }
                        if (sourceDragList.size() > 0) {
                            dragStartTime = sourceDragList.get(sourceDragList.size() - 1).endTime;
                        } else {
                            if (puzzleView.getTokenList() != null && puzzleView.getTokenList().getCurrentToken() != null) {
                                PointF centerPoint = puzzleView.getTokenList().getCurrentToken().getCenter();
                                currentSticker.stickerPosX = centerPoint.x;
                                currentSticker.stickerPosY = centerPoint.y;
                            }
                        }
                        // Segments after the drag time are dropped; the new recording replaces
                        // them.
                        currentSticker.moveDragList = sourceDragList;
                    }

                    // While recording, the sticker is shown to 10 ms before the end of the
                    // timeline; the finger lift or message 0 then sets its real end.
                    currentSticker.endTime = previewController.getTimeline().getTotalDuration() - 0.01f;
                    Message msg = new Message();
                    msg.what = UPDATE_STICKER_ENTITY;
                    messageHandler.sendMessage(msg);

                    //同步状态
                    if (!player.isPlaying()) {
                        player.play();
                    }

                    isDragging = true;
                }
            }
        });

        durationButton = (Button) findViewById(R.id.bt_duration_selection);
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationDialog();
            }
        });
    }

    /**
     * Message code that makes PlaybackHandler refresh the engine from the project; it is posted
     * after each sticker change.
     */
    private static final int UPDATE_STICKER_ENTITY = 34;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The back arrow goes through onBackPressed, so unsaved edits still bring up the
                // save dialog, while the tick saves directly.
                onBackPressed();
                break;
            case R.id.action_next_tick:
                finishWithResult(true);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();

        hasWindowFocus = false;
        MobclickAgent.onPause(this);

        // Live playback is paused, rendering suspended and the audio services paused; the flag
        // tells onResume to restart them.
        if (null != player && player.isPlaying()) {
            wasPlayingBeforePause = true;
            player.pause();
            player.suspendRender();
            pauseAllServices();
        } else {
            wasPlayingBeforePause = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (player != null) {
            player.setActive(true);
        }
        if (wasPlayingBeforePause) {
            wasPlayingBeforePause = false;
            // Playback and the services restart 800 ms after resume, and only if onPause stopped
            // them.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.play();
                    resumeServices();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }
    }

    /**
     * A bound service is restarted and given the player again; an unbound one is bound, and its
     * connection callback starts it once it connects.
     */
    private synchronized void resumeServices() {
        if (audioService != null) {
            audioService.startPlayback();
            audioService.bindPlayer(player);
        } else {
            bindAudioService();
        }
        if (voiceService != null) {
            voiceService.startPlayback();
            voiceService.bindPlayer(player);
        } else {
            bindVoiceService();
        }
        if (fxSoundService != null) {
            fxSoundService.startPlayback();
            fxSoundService.bindPlayer(player);
        } else {
            bindFxSoundService();
        }
    }


    /**
     * For a video clip the position inside the source file is render time minus the clip's start
     * on the timeline plus its trim start. E.g. render 12.5 s, clip start 10.0 s and trim 1.0 s
     * give 3.5 s, so the decoder seeks to 3510 ms. Seeks within the first 0.1 s are skipped,
     * startVideo is queued after any seek, and image clips are left alone.
     */
    private void onVideoPrepared(float curTime) {
        if (null != player && null != previewController) {
            int tmp_cur_clip_index = previewController.getClipIndex(curTime);
            ArrayList<MediaClip2> clipList = previewController.getTimeline().getClipList();
            if (null != clipList) {
                LogUtil.info("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);
                MediaClip2 curClip2 = clipList.get(tmp_cur_clip_index);
                if (MediaType.Image != curClip2.type) {
                    float tmp_end_time = player.getRenderTime() - curClip2.gVideoClipStartTime + curClip2.trimStartTime;
                    LogUtil.info(TAG, "prepared===" + player.getRenderTime() + "===" + curClip2.gVideoClipStartTime
                            + "===" + curClip2.trimStartTime);
                    {
                        if (tmp_end_time > 0.1) {
                            final float start = tmp_end_time;
                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.info("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                    player.seekTo((int) (start * 1000) + 10);
                                }
                            }, 0);
                        }
                    }

                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (player != null) {
                                player.startVideo();
                            }
                        }
                    }, 0);
                }
            }
        }
    }

    @Override
    public void onTimelineChanged(int time) {
        // The timeline scroll value is turned into milliseconds; the seeking flag set here is
        // cleared by the runnable posted in onSeekRequested.
        int renderTime = timelineView.timelineToMsec(time);
        LogUtil.info("ConfigDrawActivity", "================>" + renderTime);
        seekText.setText(SystemUtility.getTimeMinSecFormt(renderTime));

        player.setSeeking(true);//标识GlView绘制拖动中

        //暂停或的播放中都需要seek
        seekToTimelinePosition(renderTime);

        if (player.getPlayMode() != -1)
            player.setPlayMode(-1);
    }

    @Override
    public void onStickerChanged(FxStickerEntity sticker) {
    }

    @Override
    public void onTimelineTouched(DrawStickerTimelineView view) {
        // Touching the timeline during playback pauses the player and all audio services and
        // brings back the preview button and overlay.
        if (player != null && player.isPlaying()) {
            player.pause();
            if (audioService != null) {
                audioService.pausePlayback();
            }
            if (voiceService != null) {
                voiceService.pausePlayback();
            }
            if (fxSoundService != null) {
                fxSoundService.pausePlayback();
            }
            previewButton.setVisibility(View.VISIBLE);
            puzzleView.setVisibility(View.VISIBLE);
        }
        if (puzzleView != null) {
            puzzleView.setIsDrawShowAll(false);
        }
        durationButton.setVisibility(View.GONE);
    }

    @Override
    public void onSeekRequested(boolean ifFinished, float seekTime) {
        LogUtil.info("xxw2", "onTouchTimelineUp:" + ifFinished);
        if (player != null) {
            if (ifFinished) {
                currentSticker = findStickerForTime(seekTime);
                if (currentSticker != null) {
                    // The seconds fields are rebuilt from the millisecond fields so both agree
                    // after any trimming.
                    currentSticker.startTime = currentSticker.gVideoStartTime / 1000.0f;
                    currentSticker.endTime = currentSticker.gVideoEndTime / 1000.0f;
                    //点击时间轴跳转首末帧动效
                    float seekPosition;
                    // A tap snaps to the nearer end of the sticker so its first or last frame is
                    // shown. E.g. a sticker at 4.0–8.0: a tap at 6.5 (past 6.0) goes to 7.999 and
                    // a tap at 5.0 goes to 4.001.
                    if (seekTime >= (currentSticker.startTime + currentSticker.endTime) / 2)
                        seekPosition = currentSticker.endTime - 0.001f;
                    else
                        seekPosition = currentSticker.startTime + 0.001f;
                    seekToTime(seekPosition);
                    timelineView.seekToTime((int) (seekPosition * 1000), false);

                    seekText.setText(SystemUtility.getTimeMinSecFormt((int) (seekPosition * 1000)));

                    currentTokenCell = puzzleView.getTokenList().getTokenAt(2, (int) (seekTime * 1000));
                }
            } else {
                // While scrolling, the sticker at the current render time is picked and no token
                // cell is held for trimming.
                currentTokenCell = null;
                float currentTime = player.getRenderTime();
                currentSticker = timelineView.findStickerAtSeconds(currentTime);
            }

            if (currentSticker != null) {
                puzzleView.getTokenList().selectToken(2, currentSticker.id);
                alignStickerView(false);
                puzzleView.setIsDrawShow(true);
                Message msg = new Message();
                msg.what = UPDATE_STICKER_ENTITY;
                messageHandler.sendMessage(msg);

                mediaDatabase.updateDrawStickerSort(currentSticker);
            }

            updateStickerControls(currentSticker);

            // After 200 ms every audio service is moved to the player's position and play state,
            // and seeking mode ends.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (audioService != null) {
                        audioService.seekTo((int) (player.getRenderTime() * 1000), player.isPlaying());
                    }
                    if (voiceService != null) {
                        voiceService.seekTo((int) (player.getRenderTime() * 1000), player.isPlaying());
                    }
                    if (fxSoundService != null) {
                        fxSoundService.seekTo((int) (player.getRenderTime() * 1000), player.isPlaying());
                    }

                    player.setSeeking(false);// 标识GlView绘制结束
                }
            }, 200);
        }
    }

    /**
     * 根据时间查找贴纸信息
     *
     * @param time 查找时间
     */
    private FxStickerEntity findStickerForTime(float time) {
        LogUtil.info(TAG, "====>findStickerEntityForRenderTime");
        FxStickerEntity sticker = null;
        // On the first lookup, if the editor's incoming time is exactly the sticker's end, it is
        // moved 1 ms forward (or 1 ms back when at the end of the video) and the player is set to
        // it so the lookup does not land on the sticker's edge.
        if (isFirstLookup) {
            isFirstLookup = false;
            sticker = timelineView.selectStickerAtCursor(true);
            if (sticker != null) {
                if (renderTime == sticker.endTime) {
                    if (renderTime < totalDuration) {
                        renderTime += 0.001f;
                        player.setRenderTime(renderTime);
                        LogUtil.info(TAG, "editorRenderTime=" + renderTime);
                        sticker = timelineView.findStickerAtTime((int) (renderTime * 1000));
                    } else {
                        renderTime -= 0.001f;
                        LogUtil.info(TAG, "editorRenderTime=" + renderTime);
                        player.setRenderTime(renderTime);
                    }
                }
            }
        } else {
            // Later lookups use the timeline's exclusive search at the given time in milliseconds.
            sticker = timelineView.findStickerAtTimeExclusive((int) (time * 1000));
        }
        return sticker;
    }

    @Override
    public void onStickerTrimming(int touched, FxStickerEntity sticker) {
        float pos;
        // Touched 0 is the start handle and any other value the end handle; the preview seeks to
        // the handle so the frame under it is shown.
        if (0 == touched) {
            if (currentTokenCell != null) {
                currentTokenCell.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
            }
            seekText.setText(SystemUtility.getTimeMinSecFormt(sticker.gVideoStartTime));
            pos = sticker.gVideoStartTime / 1000.0f;
            // While trimming, the dragged side's seconds field is widened by 1 s past the handle;
            // onStickerTrimmed sets it back from the millisecond field once the handle is
            // released.
            sticker.startTime = pos - 1f;
        } else {
            if (currentTokenCell != null) {
                currentTokenCell.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
            }
            seekText.setText(SystemUtility.getTimeMinSecFormt(sticker.gVideoEndTime));
            pos = sticker.gVideoEndTime / 1000.0f;
            sticker.endTime = pos + 1f;
        }

        messageHandler.sendEmptyMessage(UPDATE_STICKER_ENTITY);
        seekToTime(pos);
    }

    @Override
    public void onStickerTrimmed(int touched, FxStickerEntity sticker) {
        float pos;

        if (0 == touched) {
            // For a video clip the start is rebuilt from the decoder's real position: (clip start
            // − trim start) × 1000 + decoded ms. E.g. clip start 10.0 s, trim 2.0 s and decoded
            // 3500 ms give 11500 ms. The result is kept at least 500 ms before the end and values
            // of 20 ms or less become 0.
            int clipIndex = seekToTime(sticker.gVideoStartTime / 1000f);
            MediaClip2 g1 = previewController.getClipAt(clipIndex);
            if (g1 != null && g1.type == MediaType.Video) {
                int curPlayingTime = MediaPin.getVideoPosition();
                LogUtil.info("DrawSticker", "ConfigDrawActivity onTouchThumbUp curPlayingTime:" + curPlayingTime + " render_time:" + player.getRenderTime() * 1000);
                int curSeek = (int) ((g1.gVideoClipStartTime - g1.trimStartTime) * 1000) + curPlayingTime;
                LogUtil.info("DrawSticker", "ConfigDrawActivity onTouchThumbUp render_time:" + curSeek);
                if (curSeek >= sticker.gVideoEndTime)
                    curSeek = sticker.gVideoEndTime - 500;
                if (curSeek <= 20)
                    curSeek = 0;
                seekToTime(curSeek / 1000f);
                sticker.gVideoStartTime = curSeek;
            }

            if (currentTokenCell != null) {
                currentTokenCell.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
            }
            sticker.startTime = sticker.gVideoStartTime / 1000f;
            puzzleView.getTokenList().selectToken(2, sticker.id);
            pos = sticker.startTime;
        } else {
            // A sticker with a path cannot end within the last 100 ms of the timeline; a later end
            // is pulled back to total × 1000 − 100.
            if (sticker.moveDragList.size() > 0) {
                if (previewController != null && sticker.gVideoEndTime >= previewController.getTimeline()
                        .getTotalDuration() * 1000 - 100)
                    sticker.gVideoEndTime = (int) (previewController.getTimeline().getTotalDuration() * 1000 - 100);
            }
            if (currentTokenCell != null) {
                currentTokenCell.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
            }
            sticker.endTime = sticker.gVideoEndTime / 1000f;
            puzzleView.getTokenList().selectToken(2, sticker.id);
            // The preview goes 1 ms before the new end so the sticker's last visible frame is
            // shown.
            pos = sticker.endTime - 0.001f;
            seekToTime(pos);
        }

        timelineView.seekToTime((int) (pos * 1000), false);
        seekText.setText(SystemUtility.getTimeMinSecFormt((int) (pos * 1000)));
        updateStickerControls(sticker);

        final PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
        if (token != null) {
            token.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
        }

        if (sticker.moveDragList.size() > 0) {
            alignStickerView(false);
        }

        // After 50 ms the overlay is shown only if the player's time falls inside the selected
        // token's range, so a sticker trimmed away from the cursor is hidden.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (player == null || token == null) {
                    return;
                }
                int curRenderTime = (int) (player.getRenderTime() * 1000);
                if (curRenderTime >= token.startTime && curRenderTime < token.endTime) {
                    puzzleView.setIsDrawShow(true);
                } else {
                    puzzleView.setIsDrawShow(false);
                }
            }
        }, 50);

        stickerDirty = true;

        Message msg = new Message();
        msg.what = UPDATE_STICKER_ENTITY;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onBackPressed() {
        if (stickerDirty) {
            showExitDialog();
        } else {
            finishWithResult(false);
        }
    }

    private void showExitDialog() {
        // The first listener saves and leaves, the second discards and leaves, and the key
        // listener only dismisses the dialog.
        DialogUtils.showDialog(this, "",
                getString(R.string.save_operation), false, false
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult(true);
                    }
                }, new View.OnClickListener() {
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

    private void setEditMode(boolean isEditMode) {
        // Edit mode pauses everything, selects the sticker under the timeline cursor and aligns it
        // with an engine refresh; leaving it hides the overlay, rebinds the services and plays.
        if (isEditMode) {
            previewButton.setVisibility(View.VISIBLE);
            puzzleView.setVisibility(View.VISIBLE);

            player.pause();
            pauseAllServices();

            currentSticker = timelineView.selectStickerAtCursor(true);

            if (currentSticker != null) {
                puzzleView.getTokenList().selectToken(2, currentSticker.id);
                alignStickerView(true);
                puzzleView.setIsDrawShow(true);

                mediaDatabase.updateDrawStickerSort(currentSticker);
            }
        } else {
            previewButton.setVisibility(View.GONE);
            puzzleView.setVisibility(View.GONE);
            puzzleView.setIsDrawShowAll(false);
            durationButton.setVisibility(View.GONE);
            bindAllServices();
            player.play();
            timelineView.initClipData();

            if (player.getPlayMode() != -1)
                player.setPlayMode(-1);
        }
    }

    private void finishWithResult(boolean success) {
        // Only on discard is the edited list swapped back for the backup made in onCreate; saving
        // keeps the live edits.
        if (!success) {
            mediaDatabase.setDrawStickerList(stickerList);
        }
        // Head and tail clips go back at the first and last positions so the project returns with
        // the clip layout it arrived with.
        if (headClip != null) {
            mediaDatabase.getClipArray().add(0, headClip);
        }
        if (tailClip != null) {
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), tailClip);
        }
        if (player != null) {
            player.pauseVideo();
            player.release();
        }
        glContainer.removeAllViews();

        unbindAllServices();

        Intent data = new Intent(this, EditorActivity.class);
        data.putExtra("serializableImgData", mediaDatabase);
        data.putExtra("isConfigTextEditor", true);
        data.putExtra("isConfigStickerEditor", true);
        data.putExtra("isConfigDrawEditor", success);
        data.putExtra("glWidthConfig", glWidth);
        data.putExtra("glHeightConfig", glHeight);

        // The project goes back with result code 9; isConfigDrawEditor carries whether the edits
        // were saved.
        setResult(9, data);
        finish();
    }

    @Override
    public void onDestroy() {
        // Timeline bitmaps and overlay resources are freed before the bus listener added in
        // onCreate is removed.
        if (timelineView != null) {
            timelineView.recycleBitmaps();
        }
        if (puzzleView != null) {
            puzzleView.release();
        }
        super.onDestroy();
        unregisterEventBus();
    }

    private synchronized void bindAudioService() {
        if (audioService != null) {
            audioService.startPlayback();
            audioService.bindPlayer(player);
        } else {
            Intent intent = new Intent(activity, AudioClipService.class);
            // Binding is asynchronous; the matching ServiceConnection sets up and starts the
            // service when it connects.
            this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindVoiceService() {
        if (voiceService != null) {
            voiceService.startPlayback();
            voiceService.bindPlayer(player);
        } else {
            Intent intent = new Intent(activity, VoiceClipService.class);
            this.bindService(intent, voiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindFxSoundService() {
        if (fxSoundService != null) {
            fxSoundService.startPlayback();
            fxSoundService.bindPlayer(player);
        } else {
            Intent intent = new Intent(this, FxSoundService.class);
            this.bindService(intent, fxSoundConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void unbindAudioService() {
        // Each service is released before it is unbound, and each unbind has its own try so one
        // failure does not stop unbindAllServices from handling the others.
        try {
            if (audioService != null) {
                audioService.release();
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
                voiceService.release();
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
                fxSoundService.release();
                unbindService(fxSoundConnection);
                fxSoundService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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

    private synchronized void pauseAllServices() {
        if (audioService != null) {
            audioService.pausePlayback();
        }
        if (voiceService != null) {
            voiceService.pausePlayback();
        }
        if (fxSoundService != null) {
            fxSoundService.pausePlayback();
        }
    }

    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            audioService = null;
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            // On connecting, the audio service gets the project's sound list, starts and follows
            // the player.
            audioService = ((AudioClipService.AudioBinder) arg1).getService();
            if (audioService != null) {
                audioService.setSoundList(mediaDatabase.getSoundList());
                audioService.startPlayback();
                audioService.bindPlayer(player);
            }
        }
    };

    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            voiceService = null;
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            voiceService = ((VoiceClipService.VoiceBinder) arg1).getService();
            if (voiceService != null) {
                voiceService.setMusic(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceService.setVoiceList(mediaDatabase.getVoiceList());
                // The voice service starts at the player's time plus the removed head clip's
                // length, the same offset the progress messages apply.
                voiceService.seekTo((int) (player.getRenderTime() * 1000) + headDuration, player.isPlaying());
                voiceService.startPlayback();
                voiceService.bindPlayer(player);
            }
        }
    };

    private ServiceConnection fxSoundConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            fxSoundService = null;
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            fxSoundService = ((FxSoundService.FxSoundBinder) arg1).getService();
            if (fxSoundService != null) {
                fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
                if (player != null) {
                    // The effect sound offset is the player's time in milliseconds, with no
                    // head-clip length added.
                    fxSoundService.setOffset((int) (player.getRenderTime() * 1000));
                }
                fxSoundService.startPlayback();
                fxSoundService.bindPlayer(player);
            }
        }
    };

    private class EventReceiver implements MessageListener {
        @Override
        public void onMessage(BusMessage message) {
            // A bus message of type 5 opens DrawStickerActivity with the GL size; its result comes
            // back to onActivityResult under request code 10.
            if (message.getType() == 5) {
                Intent intent = new Intent(activity, DrawStickerActivity.class);
                intent.putExtra("glWidthEditor", glWidth);
                intent.putExtra("glHeightEditor", glHeight);
                startActivityForResult(intent, 10);

            }
        }
    }

    private void createPlayer() {
        // Any earlier player is detached from the container and released, and the engine is
        // cleared so a new one is built below.
        if (player != null) {
            glContainer.removeView(player.getView());
            player.release();
            player = null;
        }
        FxManager.init();
        previewController = null;

        player = new VideoPlayer(this, messageHandler);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(glWidth, glHeight);
        player.getView().setLayoutParams(layoutParams);
        FxManager.setScreenSize(glWidth, glHeight);
        player.getView().setVisibility(View.VISIBLE);
        glContainer.removeAllViews();
        glContainer.addView(player.getView());
        glContainer.setVisibility(View.VISIBLE);
        puzzleView.setVisibility(View.VISIBLE);

        // The overlay container gets the same size as the player view and is centered, so token
        // coordinates match GL coordinates.
        FrameLayout.LayoutParams commonPreviewParam = new FrameLayout.LayoutParams(glWidth, glHeight, Gravity.CENTER);
        commonPreviewContainer.setLayoutParams(commonPreviewParam);
        if (previewController == null) {
            player.setRenderTime(renderTime);
            // The player starts limited to the incoming clip; message 8 later loads the whole
            // project once needsInit is set.
            player.setClipRange(clipIndex, clipIndex + 1);
            previewController = new EditorEngine(this, player, messageHandler);
            Message msg = new Message();
            msg.what = 8;
            messageHandler.sendMessage(msg);

            // Posted so it runs after the engine exists: it reads the timeline length, loads the
            // sticker timeline and enables delete.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (previewController.getTimeline() != null) {
                        totalDuration = previewController.getTimeline().getTotalDuration();
                        totalDurationMs = (int) (totalDuration * 1000);
                        timelineView.loadDatabase(mediaDatabase, totalDurationMs);
                        timelineView.setMEventHandler(stickerHandler);
                        lengthText.setText("" + SystemUtility.getTimeMinSecFormt((int) (totalDuration * 1000)));
                        LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + totalDuration);
                    }
                    deleteStickerButton.setEnabled(true);
                }
            });
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The focus flag is set on every focus change; showPreciseTimeTip checks it before showing
        // its popup.
        hasWindowFocus = true;

        if (hasFocus && initialFocus) {
            initialFocus = false;
            createPlayer();

            //Seek To RenderTime
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    MediaClip clip = mediaDatabase.getClip(clipIndex);
                    if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
                        float startTime = previewController.getClipStartTime(clipIndex);
                        // For a video clip the decoder is seeked to trim start plus the offset of
                        // the render time into the clip, then the timeline and tokens are brought
                        // in line.
                        player.seekTo(clip.getTrimStartTime() + (int) ((renderTime - startTime) * 1000));
                    }
                    timelineView.seekToTime((int) (renderTime * 1000), false);
                    seekText.setText(SystemUtility.getTimeMinSecFormt((int) (renderTime * 1000)));
                    initTokens();
                }
            });

            // createPlayer has already queued message 8; it runs on this looper after this method
            // returns, so it sees this flag as true.
            needsInit = true;
        }
    }

    private int seekToTime(float time) {
        if (null == player) {
            return 0;
        }
        // Sets the render time and, for a video clip, seeks the decoder; e.g. time 12.5 s in a
        // clip starting at 10.0 s with trim start 1000 ms seeks to 3500 ms. Returns the clip
        // index, or 0 without a player.
        player.setRenderTime(time);
        int clipIndex = previewController.getClipIndex(time);
        MediaClip clip = mediaDatabase.getClip(clipIndex);
        if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
            float startTime = previewController.getClipStartTime(clipIndex);
            player.seekTo(clip.getTrimStartTime() + (int) ((time - startTime) * 1000));
        }
        return clipIndex;
    }

    private void addSticker(int addType, String emoji, String sticker, int width, int height) {
        if (player == null) {
            return;
        }
        if (mediaDatabase == null) {
            return;
        }
        stickerStartTime = player.getRenderTime();

        // If the engine's length is not known yet, the project's total duration is used.
        if (totalDuration == 0) {
            totalDuration = mediaDatabase.getTotalDuration();
        }

        // A new sticker lasts 2 s from the current time, clipped to the video's end; a video of 2
        // s or less gives an end equal to its length. E.g. total 10 s at 9.2 gives 9.2–10.0, and
        // at 9.7 the 0.3 s left is under 0.5 s, so no sticker is added.
        if (totalDuration <= 2f) {
            stickerEndTime = totalDuration;
        } else {
            stickerEndTime = stickerStartTime + 2f;
            if (stickerEndTime > totalDuration) {
                stickerEndTime = totalDuration;
            }
        }

        LogUtil.info("FreeCell", " stickerStartTime=" + stickerStartTime + " | " + "stickerEndTime=" + stickerEndTime);
        if (stickerEndTime - stickerStartTime < 0.5f) {
            TimedToast.show(R.string.timeline_not_space);
            MobclickAgent.onEvent(this, "CONFIG_DRAW_NO_SPACE_NEW_1",
                    "stickerStartTime:" + stickerStartTime
                            + " stickerEndTime:" + stickerEndTime
                            + " totalDuration:" + totalDuration
                            + " listSize:" + mediaDatabase.getDrawStickerList().size()
                            + " editorRenderTime:" + renderTime
            );
        } else {
            // The first sticker in the project sets up the overlay's token list under the key used
            // for drawn stickers.
            if (mediaDatabase.getDrawStickerList().size() == 0) {
                puzzleView.setTokenList("FreePuzzleViewFxDrawStickerEntity");
            }

            //产生控制的容器
            if (0 == puzzleView.centerX && 0 == puzzleView.centerY) {
                LogUtil.debug("xxw2", "addStickerMethod centerX:" + puzzleView.centerX + "  | centerY:" + puzzleView.centerY);
                LogUtil.debug("xxw2", "addStickerMethod centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
                puzzleView.setCenter(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
                needsCenterInit = true;
            }

            createSticker(addType, emoji, sticker, width, height);//->DB

        }
    }

    private boolean createSticker(int addType, String emoji, String sticker, int width, int height) {
        // Returns false when addType is 0 or less and no image path is given; onActivityResult
        // always passes 0, so there a path is needed.
        if (addType <= 0 && sticker == null) {
            return false;
        }
        currentSticker = null;
        puzzleView.setVisibility(View.VISIBLE);
        puzzleView.setIsDrawShow(true);

        int[] default_border = new int[4];
        default_border[0] = 0;
        default_border[1] = 0;
        if (width > 0) {
            default_border[2] = width;
        } else {
            // The default width is 128 px at a 720 px reference width: glWidth 1080 gives 192. A
            // missing height is set equal to the width, making the box square.
            default_border[2] = (int) (128.0f * ((float) glWidth / 720.0f));
        }
        if (height > 0) {
            default_border[3] = height;
        } else {
            default_border[3] = default_border[2];
        }

        final PuzzleToken token = puzzleView.addToken("d", default_border, 2);
        RectF rect = token.getBounds();
        // The sticker is added to the project centered in the GL view, sized to the token's
        // bounds, with the player view's offset and the current GL size stored as its edit size.
        currentSticker = mediaDatabase.addDrawSticker(sticker, addType, emoji, stickerStartTime, stickerEndTime
                , (glWidth / 2), (glHeight / 2)
                , rect.right - rect.left, rect.bottom - rect.top
                , 0, default_border,
                player.getView().getX(), player.getView().getY(), glWidth, glHeight);

        if (currentSticker == null) {
            return false;
        }

        // Selecting a token is routed to onCellTouched.
        puzzleView.setTokenSelectListener(new FreePuzzleView.TokenSelectListener() {
            @Override
            public void onTokenSelected(PuzzleToken tappedCell) {
                ConfigDrawActivity.this.onCellTouched(tappedCell);
            }
        });
        puzzleView.resetState();
        timelineView.dragSelect = false;

        // The millisecond range and id are copied to the token so the overlay shows it only inside
        // the sticker's time range.
        currentSticker.gVideoStartTime = (int) (stickerStartTime * 1000);
        currentSticker.gVideoEndTime = (int) (stickerEndTime * 1000);
        token.setTimeRange(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
        token.setId(currentSticker.id);
        token.setTransformListener(new PuzzleToken.FreeTextCellListener() {
            @Override
            public void onInitCell(float[] previousValues, Matrix after) {
                // When the token first sets up its transform, the sticker gets the token's matrix
                // and center and the engine is refreshed; recentering happens once when
                // needsCenterInit is set.
                if (currentSticker != null) {
                    stickerDirty = true;

                    if (needsCenterInit && (int) token.getCenter().y != currentSticker.stickerPosY) {
                        needsCenterInit = false;
                        LogUtil.debug("xxw2", "OnInitCell centerY:" + token.getCenter().y + "  | stickerPosY:" + currentSticker.stickerPosY);
                        puzzleView.setCenter((float) (int) currentSticker.stickerPosX, (float) (int) currentSticker.stickerPosY);
                    }


                    token.getMatrix().getValues(currentSticker.matrix_value);
                    PointF pp = token.getCenter();
                    currentSticker.stickerPosX = pp.x;
                    currentSticker.stickerPosY = pp.y;

                    if (mediaDatabase.getDrawStickerList().size() <= 1) {
                        FxConfig.isSynced = true;
                    }
                    Message msg = new Message();
                    msg.what = UPDATE_STICKER_ENTITY;
                    messageHandler.sendMessage(msg);
                }
            }
        });

        // On success the duration button appears; if the timeline cannot place the sticker a
        // no-space message is shown, and true is returned either way.
        if (timelineView.selectSticker(currentSticker)) {
            updateStickerControls(currentSticker);
            return true;
        } else {
            TimedToast.show(R.string.timeline_not_space);
            MobclickAgent.onEvent(this, "CONFIG_DRAW_NO_SPACE_NEW_2",
                    "stickerStartTime" + stickerStartTime
                            + "stickerEndTime" + stickerEndTime);
            return true;
        }
    }

    private void updateStickerControls(FxStickerEntity currentSticker) {
        // The precise-duration button shows only while a sticker is selected; the first time it
        // shows also schedules the tip.
        if (currentSticker != null) {
            durationButton.setVisibility(View.VISIBLE);
            showPreciseTimeTip();
        } else {
            durationButton.setVisibility(View.GONE);
        }

        if (!addStickerButton.isEnabled()) {
            addStickerButton.setEnabled(true);
        }
    }

    private void initTokens() {

        if (0 == puzzleView.centerX && 0 == puzzleView.centerY) {
            LogUtil.debug("xxw2", "initStickerFreePuzzleView centerX:" + puzzleView.centerX + "  | centerY:" + puzzleView.centerY);
            LogUtil.debug("xxw2", "initStickerFreePuzzleView centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            puzzleView.setCenter(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            needsCenterInit = true;
        }
        // One token is rebuilt for each stored sticker from its saved border, time range, rotation
        // and matrix; these tokens are not editable.
        if (mediaDatabase.getDrawStickerList().size() > 0) {
            FxConfig.isSynced = true;
            puzzleView.setTokenList("FreePuzzleViewFxDrawStickerEntity");
            for (FxStickerEntity entity : mediaDatabase.getDrawStickerList()) {
                PuzzleToken token = puzzleView.addToken("d", entity.border, 2);
                puzzleView.setTokenSelectListener(new FreePuzzleView.TokenSelectListener() {
                    @Override
                    public void onTokenSelected(PuzzleToken tappedCell) {
                        ConfigDrawActivity.this.onCellTouched(tappedCell);
                    }
                });
                token.setTimeRange((int) (entity.startTime * 1000), (int) (entity.endTime * 1000));
                token.setTransformListener(new PuzzleToken.FreeTextCellListener() {
                    @Override
                    public void onInitCell(float[] previousValues, Matrix after) {

                    }
                });
                puzzleView.setResetLayout(false);
                puzzleView.setBorder(entity.border);
                token.setEditable(false);
                token.setId(entity.id);

                if (entity.rotate_init != 0.0f) {
                    token.rotation = entity.rotate_init;
                    token.isDefaultRotation = false;
                }
                Matrix matrix = new Matrix();
                matrix.setValues(entity.matrix_value);
                token.setMatrix(matrix);//设置矩阵，这里一点要放在最后面才行，一定

            }
            // The sticker at the current time is selected and, after 50 ms, the overlay is shown
            // and aligned to the current view size.
            currentSticker = findStickerForTime(player.getRenderTime());
            if (currentSticker != null) {
                puzzleView.getTokenList().selectToken(2, currentSticker.id);
                messageHandler.postDelayed(new Thread() {
                    @Override
                    public void run() {
                        puzzleView.setVisibility(View.VISIBLE);
                        puzzleView.setIsDrawShow(true);
                        if (currentSticker.stickerModifyViewWidth != glWidth
                                || currentSticker.stickerModifyViewHeight != glHeight) {
                            alignStickerView(false);
                        }
                        alignStickerView(false);
                    }
                }, 50);
            }
        }
        updateStickerControls(currentSticker);
    }

    private void alignStickerView(boolean top) {
        float scale = 0;
        PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
        if (token != null && currentSticker != null) {
            float sw, sh;
            // A stored edit size of 0 means none was recorded, so the current GL size is used and
            // no scaling happens.
            if (0 == currentSticker.stickerModifyViewWidth) {
                sw = glWidth;
            } else {
                sw = currentSticker.stickerModifyViewWidth;
            }

            if (0 == currentSticker.stickerModifyViewHeight) {
                sh = glHeight;
            } else {
                sh = currentSticker.stickerModifyViewHeight;
            }
            // Scale is the smaller ratio between the current GL size and the size the sticker was
            // last edited at; e.g. edited at 720×720 and shown at 1080×1080 gives 1.5.
            scale = Math.min(glWidth / sw, glHeight / sh);
            float curRenderTime = player.getRenderTime();
            // Other stickers with a path that are visible now have their tokens moved to their
            // path position; setCenter acts on the selected token, so each one is selected first.
            for (FxStickerEntity sticker : mediaDatabase.getDrawStickerList()) {
                if (sticker.id == currentSticker.id || sticker.moveDragList.size() == 0)
                    continue;

                if (curRenderTime >= sticker.startTime
                        && curRenderTime < sticker.endTime) {

                    puzzleView.getTokenList().selectToken(2, sticker.id);
                    float sx = sticker.stickerPosX;
                    float sy = sticker.stickerPosY;
                    if (sticker.moveDragList.size() > 0) {
                        FxMoveDragEntity dm = findMoveDragEntity(sticker, curRenderTime);
                        if (dm != null) {
                            sx = dm.posX;
                            sy = dm.posY;
                        }
                    }

                    sx = sx * glWidth / sw;
                    sy = sy * glHeight / sh;

                    PointF temp = token.getCenter();
                    if ((int) (temp.x) == (int) sx && (int) (temp.y) == (int) sy) {
                        continue;
                    } else {
                        puzzleView.setCenter(sx, sy);
                    }
                }
            }
            // The current sticker is selected again so the centering and scaling below apply to
            // its token.
            puzzleView.getTokenList().selectToken(2, currentSticker.id);
            boolean changed = false;
            float sx = currentSticker.stickerPosX;
            float sy = currentSticker.stickerPosY;
            FxMoveDragEntity dm = null;
            // With a path, the current sticker's position comes from the segment in force now;
            // stored coordinates are then scaled from the edit size to the GL size.
            if (currentSticker.moveDragList.size() > 0) {
                dm = findMoveDragEntity(currentSticker, curRenderTime);
                if (dm != null) {
                    sx = dm.posX;
                    sy = dm.posY;
                }
            }
            sx = sx * glWidth / sw;
            sy = sy * glHeight / sh;

            PointF temp = token.getCenter();
            if ((int) (temp.x) != (int) sx || (int) (temp.y) != (int) sy) {
                puzzleView.setCenter(sx, sy);
                changed = true;
            }
            if (scale != 1) {
                puzzleView.scaleTo(scale, scale, 0);
                changed = true;
            }
            // When the token moved or scaled and the edit size differs, the sticker's size is
            // scaled and the current GL size stored, so the same rescale is not applied twice.
            if (changed) {
                if (currentSticker.stickerModifyViewWidth != glWidth
                        || currentSticker.stickerModifyViewHeight != glHeight) {
                    currentSticker.stickerWidth = currentSticker.stickerWidth * scale;
                    currentSticker.stickerHeight = currentSticker.stickerHeight * scale;
                    currentSticker.stickerModifyViewWidth = glWidth;
                    currentSticker.stickerModifyViewHeight = glHeight;
                }
                // The matrix is saved only when no path segment decided the position.
                if (null == dm) {
                    token.getMatrix().getValues(currentSticker.matrix_value);
                }
            }
            if (top) {
                Message msg = new Message();
                msg.what = UPDATE_STICKER_ENTITY;
                messageHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Handled on the next loop pass. A drawing token (type 2) deletes the current sticker.
     */
    public void onCellTouched(PuzzleToken tappedCell) {
        final PuzzleToken tokenRef = tappedCell;

        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (tokenRef.type) {
                    case 2:
                        if (puzzleView == null) {
                            break;
                        }
                        deleteSticker(false);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void deleteSticker(boolean isMute) {
        // Deleting needs the player and a selected sticker; afterwards the sticker under the
        // current time, if any, becomes selected.
        if (player == null || currentSticker == null) {
            return;
        }
        mediaDatabase.deleteDrawSticker(currentSticker);
        currentSticker = null;
        stickerDirty = true;
        // With isMute true only the project entry is removed and the overlay token is left in
        // place.
        if (!isMute) {
            if (puzzleView != null) {
                puzzleView.lastRotation = 0;
                if (puzzleView.getTokenList() != null) {
                    PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                    if (token != null) {
                        puzzleView.getTokenList().removeToken(token);
                        puzzleView.setIsDrawShowAll(false);
                    }
                }
            }
        }
        currentSticker = timelineView.findStickerAtSeconds(player.getRenderTime());
        timelineView.setCurStickerEntity(currentSticker);
        updateStickerControls(currentSticker);

        if (currentSticker != null) {
            if (puzzleView.getTokenList() != null) {
                puzzleView.getTokenList().selectToken(2, currentSticker.id);
                puzzleView.setIsDrawShow(true);
                alignStickerView(false);
            }
        }
        Message msg = new Message();
        msg.what = UPDATE_STICKER_ENTITY;
        messageHandler.sendMessage(msg);
    }

    private void registerEventBus() {
        MessageBus.getInstance().addListener(Integer.valueOf(5), eventReceiver);
    }

    private void unregisterEventBus() {
        MessageBus.getInstance().removeListener(5, eventReceiver);
    }

    private class PlaybackHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Messages are ignored until both the player and the engine exist.
            if (player == null || previewController == null) {
                return;
            }
            switch (msg.what) {
                case 26:
                    msg.getData().getBoolean("state");
                    onVideoPrepared(player.getRenderTime());
                    break;
                // Message 8, queued by createPlayer, loads the whole project into the engine and
                // starts playback set-up.
                case 8:
                    if (needsInit) {
                        previewController.load(mediaDatabase);
                        previewController.initPlayback(true, 0);
                        player.setPlayMode(1);
                    }
                    break;
                case 0:
                    // If a recording is still running when message 0 arrives, it is saved:
                    // segments are added, the sticker is kept on to 10 ms before the end and a
                    // toast is shown.
                    if (isDragging) {
                        isDragging = false;
                        puzzleView.setVisibility(View.GONE);
                        if (currentSticker.moveDragList.size() > 0) {
                            if (currentDragEntity != null && !currentSticker.moveDragList.contains(currentDragEntity)) {
                                currentSticker.moveDragList.add(currentDragEntity);
                            }
                        } else {
                            currentSticker.moveDragList.addAll(dragEntities);
                        }
                        currentSticker.endTime = previewController.getTimeline().getTotalDuration() - 0.01f;
                        currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
                        puzzleView.refreshTokens();
                        puzzleView.refreshTokens();
                        PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                        if (token != null) {
                            token.setTimeRange(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
                        }
                        TimedToast.show(R.string.move_drag_video_play_stop);
                        dragEntities = null;
                        currentDragEntity = null;
                    }

                    // The audio services are moved back to 0 and the player is reset, then the
                    // sticker at time 0 is selected.
                    if (null != audioService) {
                        audioService.reset();
                        audioService.seekTo(0, false);
                    }
                    if (null != voiceService) {
                        voiceService.seekTo(0, false);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.seekTo(0, false);
                    }

                    player.resetPlayback();
                    puzzleView.setVisibility(View.VISIBLE);
                    currentSticker = timelineView.findStickerAtTime(0);
                    if (currentSticker != null) {
                        puzzleView.getTokenList().selectToken(2, currentSticker.id);
                        alignStickerView(true);
                        puzzleView.setIsDrawShow(true);
                    } else {
                        puzzleView.setIsDrawShowAll(false);
                    }
                    timelineView.dragSelect = false;
                    timelineView.setCurStickerEntity(currentSticker);
                    updateStickerControls(currentSticker);
                    break;
                case 3:
                    Bundle data1 = msg.getData();
                    float cur_time = data1.getFloat("cur_time");
                    float total_time = data1.getFloat("total_time");

                    // Times come in seconds and are turned into milliseconds; a position 1 ms
                    // short of the end snaps to the end, e.g. 19999 with a total of 20000 becomes
                    // 20000.
                    int videoCurPos = (int) (cur_time * 1000);
                    int videoEndPos = (int) (total_time * 1000);
                    if (videoCurPos == videoEndPos - 1) {
                        videoCurPos = videoEndPos;
                    }
                    int ms = timelineView.getMsecForTimeline();
                    // Service offsets are the timeline position plus the removed head clip's
                    // length; only the music service is also synced to the engine.
                    if (audioService != null) {
                        audioService.setOffset(headDuration + ms);
                        audioService.syncTo(previewController, headDuration + videoCurPos);
                    }
                    if (voiceService != null) {
                        voiceService.setOffset(headDuration + ms);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.setOffset(ms + headDuration);
                    }

                    seekText.setText("" + SystemUtility.getTimeMinSecFormt(videoCurPos));

                    LogUtil.info(TAG, "================>" + cur_time + "--->" + videoCurPos);
                    // At time 0 the services are released if paused, the timeline goes back to the
                    // start and the video start handling is run again.
                    if (cur_time == 0) {
                        if (!player.isPlaying()) {
                            if (null != voiceService) {
                                voiceService.release();
                            }
                            if (null != audioService) {
                                audioService.release();
                            }
                            if (null != fxSoundService) {
                                fxSoundService.release();
                            }
                        }

                        timelineView.seekToTime(0, false);
                        seekText.setText(SystemUtility.getTimeMinSecFormt(0));
                        if (player.isPlaying()) {
                            previewButton.setVisibility(View.GONE);
                        } else {
                            previewButton.setVisibility(View.VISIBLE);
                        }

                        onVideoPrepared(cur_time);
                    } else if (player.isPlaying()) {
                        // While recording, once the current time is within 250 ms of the sticker's
                        // end, the end is set to the current time; e.g. end 9800 ms at 9.6 s
                        // becomes 9600 ms.
                        if (isDragging && currentSticker != null && (cur_time + 0.25f) * 1000 > currentSticker.gVideoEndTime) {
                            currentSticker.gVideoEndTime = (int) (cur_time * 1000);
                        }
                        timelineView.seekToTime(videoCurPos, false);
                        seekText.setText("" + SystemUtility.getTimeMinSecFormt(videoCurPos));
                    }

                    // On a clip change, going from video to image pauses and restarts video, and
                    // going from image to image restarts it; the index is stored only when the
                    // clip list exists.
                    int tmp_cur_clip_index = Integer.valueOf(previewController.getClipIndex(cur_time));
                    if (lastClipIndex != tmp_cur_clip_index) {
                        ArrayList<MediaClip2> clips = previewController.getTimeline().getClipList();
                        if (null != clips) {
                            if (lastClipIndex >= 0 && clips.size() - 1 >= lastClipIndex) {
                                if (tmp_cur_clip_index >= 0 && clips.size() - 1 >= tmp_cur_clip_index) {
                                    MediaClip2 curClip2 = clips.get(lastClipIndex);
                                    MediaClip2 nextClip2 = clips.get(tmp_cur_clip_index);
                                    if (curClip2.type == MediaType.Video && nextClip2.type == MediaType.Image) {
                                        player.pauseVideo();
                                        player.restartVideo();
                                    } else if (curClip2.type == MediaType.Image && nextClip2.type == MediaType.Image) {
                                        player.restartVideo();
                                    }
                                }
                            }
                            lastClipIndex = tmp_cur_clip_index;
                        }
                    }
                    break;

                case UPDATE_STICKER_ENTITY:
                    if (!isUpdatingSticker && previewController != null
                            ) {
                        isUpdatingSticker = true;
                        previewController.refresh(mediaDatabase);
                        isUpdatingSticker = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }


    private void seekToTimelinePosition(int curRenderTime) {
        if (player.isPlaying()) {
            return;
        }
        // Seeking from the timeline happens only while paused and once the total length is known.
        if (totalDurationMs == 0) {
            return;
        }

        //停在总时长末尾时回退1毫秒
        if (curRenderTime == totalDurationMs) {
            curRenderTime = curRenderTime - 1;
        }

        float curTime = curRenderTime / 1000.0f;
        player.setRenderTime(curTime);
        ArrayList<MediaClip2> clips = previewController.getTimeline().getClipList();
        if (null != clips) {
            MediaClip2 curClip2 = clips.get(previewController.getClipIndex(curTime));
            if (curClip2.type == MediaType.Video) {
                // Position inside the source file is the render time minus the clip's timeline
                // start plus its trim start; negative results are not seeked.
                float curSeek = (curTime - curClip2.gVideoClipStartTime) + curClip2.trimStartTime;
                if (curSeek >= 0) {
                    player.seekTo((int) (curSeek * 1000));
                }
            }
        }
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fl_preview_container_conf_draw:
                    // Tapping the preview while it plays enters edit mode.
                    if (player != null && player.isPlaying()) {
                        setEditMode(true);
                    }
                    break;
                case R.id.btn_preview_conf_draw:
                    if (player != null && !player.isPlaying()) {
                        // If the timeline is still fast-scrolling, that is stopped and playback
                        // resumes 500 ms later.
                        if (timelineView.getFastScrollMovingState()) {
                            timelineView.setFastScrollMoving(false);
                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setEditMode(false);
                                }
                            }, 500);
                        } else {
                            setEditMode(false);
                        }
                    }
                    break;
                case R.id.ib_add_sticker_conf_draw:
                    if (player != null) {
                        // Adding needs free space in the project at the timeline position for the
                        // timeline's duration, and fewer than 5 stickers at the current time.
                        if (!mediaDatabase.requestMultipleSpace(
                                timelineView.getMsecForTimeline(),
                                timelineView.getDurationMsec())) {
                            TimedToast.show(R.string.timeline_not_space);
                            break;
                        } else {
                            int count = timelineView.countStickersAt((int) (player.getRenderTime() * 1000));
                            if (count >= 5) {
                                TimedToast.show(R.string.draw_count_limit_info);
                                break;
                            }
                        }

                        // Playback pauses, a capture flag is set and loading is shown; this button
                        // does not open the drawing screen, which EventReceiver launches when a
                        // type 5 bus message arrives.
                        player.pause();
                        VideoEditorApplication.captureFlag = true;
                        TimedToast.show(getResources().getString(R.string.loading));
                        previewButton.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.info(TAG, "onActivityResult===========");
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10:
                    if (data != null) {
                        addedFromGallery = true;
                        // The drawing's size defaults to the screen width for both sides when the
                        // extras are missing.
                        addSticker(0, "UserAddSticker", data.getStringExtra("draw_sticker_path"),
                                data.getIntExtra("draw_sticker_width", screenWidth), data.getIntExtra("draw_sticker_height", screenWidth));
                        saveRecentEmoji(data.getStringExtra("draw_sticker_path"), 3);
                    }
                    break;
            }
        }
    }

    public void saveRecentEmoji(String filename, int imageId) {
        SharedPreferences sharedPreferences_new = getSharedPreferences("emoji_preferences", MODE_PRIVATE);
        String stringNameEmoji = sharedPreferences_new.getString("user_addsticker_emoji", "");
        String[] nameList;
        // Stored names are comma-separated; fewer than two entries are replaced by three "fixed1"
        // placeholders, e.g. an empty value gives "fixed1,fixed1,filename,fixed1,".
        if (stringNameEmoji == null) {
            nameList = new String[]{"fixed1", "fixed1", "fixed1"};
        } else {
            nameList = stringNameEmoji.split(",");
            if (nameList.length < 2) {
                nameList = new String[]{"fixed1", "fixed1", "fixed1"};
            }
        }
        List<String> nameListSave = Arrays.asList(nameList);
        StringBuilder builderOne = new StringBuilder();
        int position = 0;
        // Entries equal to the new file or empty are skipped, the first two slots are always
        // "fixed1", the new file goes in third, and at most 33 names are kept in all.
        for (String one : nameListSave) {
            if (one.equals(filename) || TextUtils.isEmpty(one))
                continue;
            String name = one;
            if (position < 2)
                name = "fixed1";
            position++;
            if (position >= 34)
                break;
            builderOne.append(name).append(",");
            if (position == 2) {
                builderOne.append(filename).append(",");
                position++;
            }
        }
        String nameAdded = builderOne.toString();
        sharedPreferences_new.edit().putString("user_addsticker_emoji", nameAdded).commit();
    }

    /**
     * Picks the path segment for a time: the first segment before the path starts, the last after
     * it ends, and otherwise the segment whose span runs from the previous segment's end to its
     * own end. E.g. segments 1–2 and 2–3 with time 2.5 give the second.
     */
    private FxMoveDragEntity findMoveDragEntity(FxStickerEntity sticker, float curTime) {
        FxMoveDragEntity move = null;
        if (null != sticker) {
            int moveDragCount = sticker.moveDragList.size();
            if (moveDragCount > 0) {
                move = sticker.moveDragList.get(0);
                float startTime = move.startTime;
                if (curTime <= move.startTime) {
                    //小于拖拽开始时间
                } else if (curTime >= sticker.moveDragList.get(moveDragCount - 1).endTime) {
                    //大于拖拽结束时间
                    move = sticker.moveDragList.get(moveDragCount - 1);
                } else {
                    //按前一段结束时间到本段结束时间的区间查找
                    move = null;
                    for (FxMoveDragEntity d : sticker.moveDragList) {
                        if (curTime >= startTime && curTime < d.endTime) {
                            move = d;
                            break;
                        }
                        startTime = d.endTime;
                    }
                }
            }
        }
        return move;
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.info(TAG, "ConfigDrawActivity stopped");
        if (player != null) {
            // The player is made inactive on stop and, when autoSave is on, the render surface is
            // cleared.
            player.setActive(false);
            if (true == FxConfig.autoSave) {
                if (player.getView() != null) {
                    HLRenderThread.clearSurface();
                }
            }
        }
    }

    private void showDurationDialog() {
        // The dialog needs a selected sticker, the player and the engine, and it opens only while
        // paused.
        if (player == null || previewController == null || currentSticker == null) {
            return;
        }

        if (player.isPlaying()) {
            TimedToast.show(R.string.voice_info1);
            return;
        }

        // The millisecond fields are rebuilt from the seconds fields so the dialog starts from the
        // values in use.
        currentSticker.gVideoStartTime = (int) (currentSticker.startTime * 1000);
        currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] array = (int[]) v.getTag();
                boolean changed;

                // The dialog gives back the chosen start and end in the view's tag. Both changed
                // sets both and seeks to start+1; start only seeks to start+1; end only stores
                // end+1 and seeks to end, e.g. choosing 8000 stores 8001 and seeks to 8000.
                if (array[0] != currentSticker.gVideoStartTime && array[1] != currentSticker.gVideoEndTime) {
                    currentSticker.gVideoStartTime = array[0];
                    currentSticker.startTime = currentSticker.gVideoStartTime / 1000.0f;
                    currentSticker.gVideoEndTime = array[1];
                    currentSticker.endTime = currentSticker.gVideoEndTime / 1000.0f;
                    timelineView.seekToTime(currentSticker.gVideoStartTime + 1, true);
                    changed = true;
                } else if (array[0] != currentSticker.gVideoStartTime) {
                    currentSticker.gVideoStartTime = array[0];
                    currentSticker.startTime = currentSticker.gVideoStartTime / 1000.0f;
                    timelineView.seekToTime(currentSticker.gVideoStartTime + 1, true);
                    changed = true;
                } else if (array[1] != currentSticker.gVideoEndTime) {
                    currentSticker.gVideoEndTime = array[1] + 1;
                    currentSticker.endTime = currentSticker.gVideoEndTime / 1000.0f;
                    timelineView.seekToTime(currentSticker.gVideoEndTime - 1, true);
                    changed = true;
                } else {
                    changed = false;
                }

                if (changed) {
                    // Logs a statistics event for a quick duration change with an empty payload.
                    StatisticsUtil.onEventObject("\u4f7f\u7528FastSetting", new JSONObject());

                    stickerDirty = true;
                    PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                    if (token != null) {
                        token.setTimeRange(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
                        alignStickerView(false);
                    }
                    Message message = new Message();
                    message.what = UPDATE_STICKER_ENTITY;
                    messageHandler.sendMessage(message);
                }
            }
        };

        int renderTime = (int) (player.getRenderTime() * 1000);
        int totalTime = (int) (previewController.getTimeline().getTotalDuration() * 1000);
        // The end handed to the dialog never exceeds the timeline's total length.
        int endTime = currentSticker.gVideoEndTime > totalTime ? totalTime : currentSticker.gVideoEndTime;
        DialogUtils.showDurationInput(activity, click, null,
                totalTime, renderTime, currentSticker.gVideoStartTime, endTime, 11);
    }

    private void showPreciseTimeTip() {
        // Checked once per screen and only if settings allow; the popup, anchored on the duration
        // button, shows only if the screen is still open and focused when the delay ends.
        if (guideShown) return;
        guideShown = true;
        if (!SettingsUtil.shouldShowTip(this)) return;
        int delay = getResources().getInteger(R.integer.popup_delay_time);
        stickerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && hasWindowFocus) {
                    TipPopup.show(activity, durationButton, R.string.set_precise_time,
                            0, 5, 3, null);
                }
            }
        }, delay);
    }
}
