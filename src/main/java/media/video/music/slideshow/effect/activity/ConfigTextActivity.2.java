package media.video.music.slideshow.effect.activity;

import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.engine.VideoPlayer;
import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.materialdownload.DownloadListener2;
import media.video.music.slideshow.effect.tool.FreePuzzleView;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.PuzzleToken;
import media.video.music.slideshow.effect.tool.TextTimelineView;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.TimeUtil;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

/**
 * 制作添加字幕界面
 */
public class ConfigTextActivity extends BaseActivity implements
        DownloadListener2, TextTimelineView.TextTimelineListener {
    public static boolean isEditable = true;

    private VideoPlayer player;
    private EditorEngine editorController;
    private FrameLayout containerLayout;
    private Handler handler;
    private Button playButton;

    int isXclick;

    private TextView lengthTextView;
    private TextView timeText;
    private TextTimelineView timelineView;

    private ImageButton addTextButton;
    private ImageButton deleteTextButton;
    private RelativeLayout textLayout;
    private FrameLayout commonPreviewContainer;
    private Toolbar toolbar;
    private FreePuzzleView puzzleView;

    private TextEntity currentText = null;//current text entity
    private MediaDatabase mediaDatabase = null;//the project object

    public static int currentIndex = 0;
    public static int glHeight = 0;
    private static int screenWidth;

    private ConfigTextActivity activityContext;
    private final String actionKey;
    private Boolean hasChanges;
    private boolean hasSelectedText;


    float currentTime;
    private String editorType;

    private boolean isMoveDragging;
    private float dragStartTime;
    private float originalEndTime;
    private FxMoveDragEntity currentMoveDrag;
    private List<FxMoveDragEntity> moveDragEntities;
    private Button confirmButton;
    private float textSize;//Text size
    private float lastSubtitleScale;

    List<String> itemList;
    List<String> valueList;
    int selectedPosition;

    private void initViews() {
        // The preview container is as tall as the screen is wide, so the preview area is square.
        containerLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.fl_preview_container_conf_text);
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
        getSupportActionBar().a(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);
        containerLayout.setOnClickListener(listener);
        playButton.setOnClickListener(listener);
        deleteTextButton.setOnClickListener(listener);
        addTextButton.setOnClickListener(listener);
        deleteTextButton.setEnabled(false);
        addTextButton.setEnabled(false);

        handler = new PlaybackHandler();
        timelineView.setOnTimelineListener(this);

        timeText.setText("" + SystemUtility.getTimeMinSecFormt(0));

        puzzleView = (FreePuzzleView) findViewById(media.video.music.slideshow.effect.R.id.freepuzzleview_conf_text);
        // Type 1 is a move and type 3 is a scale or rotate. Both copy the gesture's matrix into
        // the current text and post message 13 with its effect mode.
        puzzleView.setCellChangeListener(new FreePuzzleView.CellChangeListener() {
            @Override
            public void onCellChanged(int type, Matrix matrix, float dx, float dy, float scale_sx, float scale_sy, float rotation, float[] degrees, float posX, float posY, float rotate_rest, double radians, float touchX, boolean isTouching) {
                switch (type) {
                    case 1:
                        // If no text is selected, use the text shown at the playhead. If there is
                        // none, ignore the gesture.
                        if (currentText == null) {
                            currentText = findTextAtTime(player.getCurrentTime());
                            LogUtil.info("xxw3", "findText is null \u627e\u4e0d\u5230\u5b57\u5e55");
                            if (currentText == null) return;
                        }
                        // While a long-press drag is recording, each move adds a keyframe. The
                        // first starts at dragStartTime and each later one starts where the
                        // previous ended, so the segments have no gaps.
                        if (isMoveDragging) {
                            int size = moveDragEntities.size();
                            if (size == 0) {
                                currentMoveDrag = new FxMoveDragEntity(dragStartTime, player.getCurrentTime(), posX, posY);
                                moveDragEntities.add(currentMoveDrag);
                            } else {
                                float playTime = player.getCurrentTime();
                                // No segment is added at a playhead of 0.
                                if (playTime > 0) {
                                    currentMoveDrag = new FxMoveDragEntity(moveDragEntities.get(--size).endTime, playTime, posX, posY);
                                    moveDragEntities.add(currentMoveDrag);
                                    // If the text already had keyframes, segments are appended
                                    // live here. Otherwise the whole recorded list is copied in
                                    // when the drag ends.
                                    if (currentText.moveDragList.size() > 0) {
                                        currentText.moveDragList.add(currentMoveDrag);
                                    }
                                }
                            }
                        } else {
                            // Not recording: move the keyframe that covers the playhead. Before
                            // the first segment the first one moves, and after the last segment
                            // the last one moves.
                            int size = currentText.moveDragList.size();
                            if (size > 0) {
                                float playTime = player.getCurrentTime();
                                FxMoveDragEntity fxMoveDragEntity = currentText.moveDragList.get(0);
                                if (playTime <= fxMoveDragEntity.startTime) {
                                    fxMoveDragEntity.posX = posX;
                                    fxMoveDragEntity.posY = posY;
                                } else if (playTime >= currentText.moveDragList.get(--size).endTime) {
                                    currentText.moveDragList.get(size).posX = posX;
                                    currentText.moveDragList.get(size).posY = posY;
                                } else {
                                    // This assumes moveDragList is sorted by startTime. The loop
                                    // stops at the first segment starting after the playhead.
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

                        matrix.getValues(currentText.matrix_value);
                        // Offsets are truncated to whole pixels.
                        currentText.offset_x = (int) posX;
                        currentText.offset_y = (int) posY;

                        Message msg2 = new Message();
                        msg2.obj = currentText.effectMode;
                        msg2.what = 13;
                        handler.sendMessage(msg2);
                        break;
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
                                // The scale is relative to the value captured at touch-down or
                                // long press. For example, 1.2 × a gesture scale of 1.5 gives 1.8.
                                currentText.subtitleScale = lastSubtitleScale * scale_sx;
                                LogUtil.info("", "CENTER_ROTATE scale_sx: " + scale_sx + " | subtitleScale2: " + currentText.subtitleScale + " | findText.cellWidth:" + currentText.cellWidth);
                            }
                            // The font size is rescaled from textSize only for a positive scale.
                            // textSize is captured on long press, and only in effect mode 0.
                            if (scale_sx > 0) {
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
            public void onUpDateChanged(int type, Matrix matrix, float scaleX, float scaleY, float rotation, float touchX, float touchY, boolean showRect, boolean refreshView) {
                // This marks the project changed even when no text is selected.
                hasChanges = true;
                if (currentText == null) return;
                if (type == 3) {
                    LogUtil.info("Text", "onUpDateChanged rotate_init: " + currentText.rotate_init + " | rotationChange:" + currentText.rotate_rest);
                } else {
                    // The finger is lifted after a long-press drag, so stop recording and pause
                    // playback.
                    if (isMoveDragging) {
                        isMoveDragging = false;
                        puzzleView.resetMoveDrag();
                        timelineView.setIsDragSelect(false);
                        if (player.isPlaying()) {
                            player.pause();
                        }
                        if (moveDragEntities != null && moveDragEntities.size() > 0) {
                            float playTime = player.getCurrentTime();
                            if (playTime > 0) {
                                // The closing segment runs from the last segment's end to the
                                // playhead, at the release point.
                                currentMoveDrag = new FxMoveDragEntity(0, playTime, touchX, touchY);
                                currentMoveDrag.startTime = moveDragEntities.get(moveDragEntities.size() - 1).endTime;
                                // A closing segment ends at least 0.5 s after the text start. For
                                // example, a start of 2.0 and a playhead of 2.3 give an end of
                                // 2.5.
                                if (currentMoveDrag.endTime - currentText.startTime < 0.5f) {
                                    currentMoveDrag.endTime = currentText.startTime + 0.5f;
                                }
                                moveDragEntities.add(currentMoveDrag);
                            } else {
                                // At a playhead of 0, the last recorded segment closes the drag.
                                currentMoveDrag = moveDragEntities.get(moveDragEntities.size() - 1);
                            }
                            // The drag can extend the text's end time, but never shorten it below
                            // the end time from before the long press.
                            if (currentMoveDrag.endTime >= originalEndTime) {
                                currentText.endTime = currentMoveDrag.endTime;
                            } else {
                                currentText.endTime = originalEndTime;
                            }
                            // The end time is also kept in milliseconds. For example, 3.25 s gives
                            // 3250.
                            currentText.gVideoEndTime = (int) (currentText.endTime * 1000);
                            // Existing keyframes already got each segment live, so only the
                            // closing one is added. An empty list takes the whole recording.
                            if (currentText.moveDragList.size() > 0) {
                                currentText.moveDragList.add(currentMoveDrag);
                            } else {
                                currentText.moveDragList.addAll(moveDragEntities);
                            }
                        } else {
                            currentText.endTime = originalEndTime;
                            currentText.gVideoEndTime = (int) (currentText.endTime * 1000);
                        }
                        // moveDragEntities stays null outside a drag.
                        moveDragEntities = null;
                        currentMoveDrag = null;
                        // After 100 ms, show the last frame of the text: 1 ms before its end, so
                        // it is still visible. For example, 5.0 s seeks to 4.999 s, which is 4999
                        // ms. currentText is read when this runs, not when it is posted.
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
                        // This follows the same keyframe rule as a plain move in onCellChanged,
                        // using the touch point.
                        int size = currentText.moveDragList.size();
                        if (size > 0) {
                            float playTime = player.getCurrentTime();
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
                    // Message 25 is posted only when showRect is false.
                    if (!showRect) {
                        Message msg2 = new Message();
                        msg2.obj = currentText.effectMode;
                        msg2.what = 25;
                        handler.sendMessage(msg2);
                    }
                }
            }

            @Override
            public void onLongPress(boolean longClickEnable) {
                if (currentText == null || player == null || editorController == null) {
                    return;
                }
                // This captures the base values that the scale gestures multiply from.
                if (currentText.effectMode == 0) {
                    textSize = currentText.size;
                }
                lastSubtitleScale = currentText.subtitleScale;
                if (longClickEnable) {
                    // Start recording a move path from the current playhead.
                    moveDragEntities = new ArrayList<>();
                    dragStartTime = player.getCurrentTime();
                    originalEndTime = currentText.endTime;
                    // Keep only keyframes that start at or before the drag start. The new path
                    // continues from the last kept segment's end.
                    if (currentText.moveDragList.size() > 0) {
                        List<FxMoveDragEntity> temp = new ArrayList<>();
                        for (FxMoveDragEntity entity : currentText.moveDragList) {
                            if (entity.startTime <= dragStartTime) {
                                temp.add(entity);
                            } else if (entity.endTime > dragStartTime) {
                                break;
                            }
                        }
                        if (temp.size() > 0) {
                            dragStartTime = temp.get(temp.size() - 1).endTime;
                        } else if (puzzleView.getTokenList() != null && puzzleView.getTokenList().getSelectedToken() != null) {
                            PointF pointF = puzzleView.getTokenList().getSelectedToken().getPosition();
                            currentText.offset_x = pointF.x;
                            currentText.offset_y = pointF.y;
                        }
                        // Later keyframes are dropped, and the drag records over them.
                        currentText.moveDragList = temp;
                    }
                    // While recording, the text lasts until 10 ms before the timeline end, so it
                    // stays visible as playback runs. originalEndTime is restored or extended on
                    // release.
                    currentText.endTime = editorController.getTimeline().getDuration() - 0.010f;
                    Message msg2 = new Message();
                    msg2.obj = currentText.effectMode;
                    msg2.what = 13;
                    handler.sendMessage(msg2);
                    // Recording needs the playhead moving, because segment times come from it.
                    if (!player.isPlaying()) {
                        player.play();
                    }
                    isMoveDragging = true;
                }
            }

            @Override
            public void onTouchDown() {
                if (currentText != null) {
                    lastSubtitleScale = currentText.subtitleScale;
                    // Snapshot the text before the gesture changes it.
                    copyTextValue(currentText);
                }
            }

            @Override
            public void onCellClick() {
                // A tap during a drag does not open the text editor.
                if (!isMoveDragging) {
                    showEditTextDialog();
                }
            }

            @Override
            public void onTouchAt(float dx, float dy) {
                if (currentText == null || player == null || puzzleView.getTokenList() == null) {
                    return;
                }
                float currentTime = player.getCurrentTime();
                // Hit-test tokens visible at the playhead in milliseconds, starting from the
                // current text's id.
                PuzzleToken findedToken = puzzleView.getTokenList().findTokenAt(0, currentText.TextId, (int) (currentTime * 1000), dx, dy);
                if (findedToken != null) {
                    if (currentText.TextId != findedToken.id) {
                        // Switching texts moves the fade-show flag from the old text to the new
                        // one.
                        currentText.subtitleIsFadeShow = 0;
                        currentText = timelineView.findEntityById(findedToken.id);
                        if (currentText != null) {
                            currentText.subtitleIsFadeShow = 1;
                            timelineView.setCurTextEntity(currentText);
                            puzzleView.getTokenList().selectToken(0, currentText.TextId);
                            // On the first selection, rebuild the cell matrix if the text was laid
                            // out for a view size other than currentIndex × glHeight.
                            if (!hasSelectedText && (currentText.textModifyViewWidth != currentIndex || currentText.textModifyViewHeight != glHeight)) {
                                updateCellMatrix(false);
                            }
                            updateCellMatrix(currentText.effectMode == 1);
                            hasSelectedText = true;
                            puzzleView.setIsDrawShow(true);

                            // The selected text is re-sorted in the project.
                            mediaDatabase.updateTextSort(currentText);
                            copyTextValue(currentText);
                        }
                    }
                }
            }

            @Override
            public void onDragSelect(boolean dragSelect) {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retValue = true;
        int item_id = item.getItemId();
        if (item_id == android.R.id.home) {
            onBackPressed();
        } else if (item_id == media.video.music.slideshow.effect.R.id.action_next_tick) {
            // Only the two GIF editor types take this path. Taps within 1000 ms of the last are
            // ignored.
            if ((editorType != null && editorType
                    .equals("gif_video_activity")) || (editorType != null && editorType
                    .equals("gif_photo_activity"))) {
                if (!TimeUtil.getInstance().isFastDoubleClick(item.getActionView(), 1000L)) {
                    removeUnusedSubtitleFiles(true);
                }
            } else {//Go back to editor
                // Every other editor type returns to the editor.
                returnToEditor(true);
            }
        } else {
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    /**
     * 显示保存对话框
     */
    private void showSaveDialog() {
        getString(R.string.save_operation);
        String title = getString(R.string.save_operation);
        DialogUtils.showMoreCutTips(ConfigTextActivity.this, "", title, false, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoEditorApplication.handleSaveOperation(ConfigTextActivity.this);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // Any key dismisses the dialog. Returning false still lets the key be
                        // handled elsewhere.
                        dialog.dismiss();
                        return false;
                    }
                }, true);
    }
}
