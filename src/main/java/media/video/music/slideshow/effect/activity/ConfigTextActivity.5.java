package media.video.music.slideshow.effect.activity;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.List;

import common.text.util.TextBoundsMeasurer;
import hl.productor.fxlib.FxConfig;
import hl.productor.engine.VideoPlayer;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.RecyclerViewHorizontalAdapter;
import media.video.music.slideshow.effect.fx.TextStyleConfig;
import media.video.music.slideshow.effect.materialdownload.DownloadListener2;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.tool.FreePuzzleView;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.PuzzleToken;
import media.video.music.slideshow.effect.tool.TextTimelineView;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.SerializationUtil;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

/**
 * Edits text overlays and keeps the text entities in MediaDatabase, the tokens in FreePuzzleView
 * and the timeline in step.
 */
public class ConfigTextActivity extends BaseActivity
        implements DownloadListener2, TextTimelineView.TextTimelineListener {
    public static boolean isEditorOpen = false;
    /**
     * These are the size of the render view that positions are scaled against. Each text keeps the
     * size it was last laid out in.
     */
    public static int glViewWidth = 0;
    public static int glHeight = 0;
    private TextTimelineView timelineView;
    private ImageButton addTextButton;
    private ImageButton deleteTextButton;
    private RelativeLayout textLayout;
    private VideoPlayer player;
    private Handler handler;
    private FreePuzzleView puzzleView;
    private Button doneButton;
    private LinearLayout fontLayout;
    private TextEntity currentText;
    private boolean needsCenterAdjust;
    private RecyclerViewHorizontalAdapter subtitleAdapter;
    List<String> fontList;
    List<String> effectNameList;
    private MediaDatabase mediaDatabase;
    private final String actionKey;
    int pendingIndex;
    float totalDuration;
    private int rotation;
    private String fontPath;
    private float offsetX;
    private float offsetY;
    private String subtitlePath;
    private int selectedIndex2;
    private float textSize;
    private float maxTextWidth;
    private float editorRenderTime;
    private Boolean hasChanges;
    List<String> subtitlePaths;
    private boolean isPreviewing;
    boolean isEditMode;
    ArrayList<String> subtitleU3dPaths;
    int fontIndex;
    float currentTime;
    private float startTime;
    private float endTime;
    private boolean bold;
    private boolean isShadow;
    private boolean isSkew;
    private int styleIndex;
    private int styleVariant;

    private void initTextLayers() {
        // A centre of (0, 0) counts as unset. The saved centre is used instead, and the flag makes
        // the first cell change recentre the token.
        if (puzzleView.centerX == 0 && puzzleView.centerY == 0) {
            LogUtil.debug("xxw2","initTextFreePuzzleView centerX:"+puzzleView.centerX+"  | centerY:"+puzzleView.centerY);
            LogUtil.debug("xxw2","initTextFreePuzzleView centerTmpX:"+FreePuzzleView.centerTmpX+"  | centerTmpY:"+FreePuzzleView.centerTmpY);
            puzzleView.setCenter(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            needsCenterAdjust = true;
        }
        if (mediaDatabase.getTextList().size() > 0) {
            // 编辑已有数据
            FxConfig.isSynced = true;
            puzzleView.setTokenList("FreePuzzleViewFxTextEntity");


            // Texts without matrix_value get no token here.
            for (TextEntity text : mediaDatabase.getTextList()) {
                if (text.matrix_value != null) {
                    // A border that does not start at (0, 0) is replaced by one anchored there,
                    // using the measured text width and height.
                    if (text.border[0] != 0 || text.border[1] != 0) {
                        int[] txtWAndH = TextBoundsMeasurer.measureText(text.title, maxTextWidth, text.font_type);
                        text.setBorder(new int[]{0, 0, txtWAndH[0], txtWAndH[1]});
                    }

                    PuzzleToken cell = puzzleView.addToken(text.title, text.border, 0, text.effectMode, text.offset_x, text.offset_y);
                    puzzleView.setOnTokenSelectListener(new FreePuzzleView.TokenSelectListener() {
                        @Override
                        public void onTokenSelected(PuzzleToken cell) {
                            confirmDeleteText(cell);
                        }
                    });
                    cell.setTokenId(text.TextId);
                    // Seconds are converted to milliseconds by truncation, so 1.2345 s becomes
                    // 1234 ms.
                    cell.setTimeRange(((int) (text.startTime * 1000)), ((int) (text.endTime * 1000)));
                    cell.setCellListener(new PuzzleToken.FreeTextCellListener() {
                        @Override
                        public void onCellChanged(float[] src, Matrix dst) {
                        }
                    });
                    puzzleView.setResetLayout(false);
                    puzzleView.setBorder(text.border);
                    cell.setSelected(false);
                    cell.setTextSize(text.freeTextSize);
                    cell.setTextColor(text.color);
                    cell.setFont(null, text.font_type);
                    cell.setTimeRange(((int) (text.startTime * 1000)), ((int) (text.endTime * 1000)));
                    if (text.rotate_init != 0) {
                        cell.initRotation = text.rotate_init;
                        cell.resetRotation = false;
                    }

                    Matrix mat = new Matrix();
                    mat.setValues(text.matrix_value);
                    cell.setMatrix(mat);

                    if (text.sort > -1) {
                        copyTextValue(text);
                    }
                }
            }
            // playTime is captured once, so the seek 500 ms later returns to the time at which the
            // editor opened.
            float playTime = player.getRenderTime();
            currentText = findTextAtTime(playTime);
            if (currentText != null) {
                currentText.subtitleIsFadeShow = 1;
                isEditorOpen = true;
                // A text without a matrix gets a new token instead of a selected one.
                if (currentText.matrix_value == null) {
                    puzzleView.setIsDrawShow(true);
                    initTextToken();
                } else {
                    puzzleView.getTokenList().selectToken(0, currentText.TextId);
                    // The Thread is never started. The handler only calls its run() after 250 ms
                    // on its own looper.
                    handler.postDelayed(new Thread() {
                        @Override
                        public void run() {
                            puzzleView.setVisibility(View.VISIBLE);
                            puzzleView.setIsDrawShow(true);
                            boolean needWaitTextRender = false;
                            // needWaitTextRender is true when the text was laid out in a view of a
                            // different size than the current one.
                            if ((currentText.textModifyViewWidth != glViewWidth)
                                    || (currentText.textModifyViewHeight != glHeight)) {
                                needWaitTextRender = true;
                            }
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
        // This also runs when no text was found, with currentText null.
        updateTextControls(currentText);
    }

    /**
     * 更新所有冲突文字，并更新当前双指选中文字
     */
    private void updateCellMatrix(boolean updateShowText) {
        PuzzleToken token = puzzleView.getTokenList().getSelectedToken();
        if (token != null && currentText != null) {
            // A stored size of zero counts as the current view size, so the ratio becomes 1 and
            // nothing is rescaled.
            float textModifyViewWidth = currentText.textModifyViewWidth == 0 ? glViewWidth : currentText.textModifyViewWidth;
            float textModifyViewHeight = currentText.textModifyViewHeight == 0 ? glHeight : currentText.textModifyViewHeight;
            // textModifyViewWidth is a float, so these are float divisions. A text placed in a
            // 720x1280 view, now shown in 1080x1920, gives 1.5 on both axes. At 1080x1280 the
            // ratios are 1.5 and 1.0, and minRatio is 1.0.
            float ratioX = glViewWidth / textModifyViewWidth;
            float ratioY = glHeight / textModifyViewHeight;
            float minRatio = Math.min(ratioX, ratioY);
            float playTime = player.getRenderTime();
            // The fade flag is cleared on every text, and only the current text gets it back after
            // the loop.
            for (TextEntity textEntity : mediaDatabase.getTextList()) {
                textEntity.subtitleIsFadeShow = 0;
                if (textEntity.id == currentText.id) {
                    continue;
                }
                // Only other texts that have drag keyframes and are active at playTime get
                // repositioned.
                if (textEntity.moveDragList.size() == 0) {
                    continue;
                }
                if (playTime < textEntity.startTime || playTime >= textEntity.endTime) {
                    continue;
                }
                // selectToken changes which token setCenter and scaleAndRotate act on. That is why
                // the current text is selected again after this loop.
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

                // The stored position is scaled to the current view. An offset of 360 in a
                // 720-wide view becomes 540 in a 1080-wide view.
                float posX = textPosX * glViewWidth / textModifyViewWidth;
                float posY = textPosY * glHeight / textModifyViewHeight;
                PointF tokenPos = token.getCenterPoint();
                // Positions are compared as truncated ints, so sub-pixel differences do not move
                // the token.
                if ((((int) tokenPos.x) != ((int) posX)) || (((int) tokenPos.y) != ((int) posY))) {
                    puzzleView.setCenter(posX, posY);
                }
            }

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
            if (minRatio != 1) {
                puzzleView.scaleAndRotate(minRatio, minRatio, 0f);
                hasChanged = true;
            }
            // size and subtitleScale are multiplied once, then the stored view size is set to the
            // current one. A later call then gets a ratio of 1 and does not scale the same text
            // again.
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
                // matrix_value is written back only when the position did not come from a drag
                // keyframe.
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

    private boolean addText(boolean isApplyAll, int subtitleU3dId, String subtitle3Path, String content) {
        copyTextValue(currentText);
        // An offset of (0, 0) means unset and becomes the view centre, using integer halving: a
        // width of 721 gives 360. Other offsets are clamped into [0, glViewWidth] x [0, glHeight].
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

        // currentText is cleared here so that the condition below leaves it either null or set to
        // the entity found on the timeline.
        currentText = null;

        puzzleView.setVisibility(View.VISIBLE);
        puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
        isEditorOpen = false;
        puzzleView.setIsDrawShow(true);


        // getBytes uses the platform default charset, so multi-byte characters count several
        // times. In UTF-8, "Hello" is 5 bytes and three CJK characters are 9.
        if (Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080 && textSize == maxTextWidth) {
            if (content != null && content.getBytes().length <= 10) {
                textSize = 100f;
            }
        }
        // Short-circuit order matters: findEntityById runs only when isApplyAll is true and
        // subtitlePath is non-empty, and it assigns currentText as a side effect. A found entity
        // sends control to the else branch, which styles a copy of it. A null result, or skipping
        // the lookup, creates a new text instead.
        if (isApplyAll == false || TextUtils.isEmpty(subtitlePath)
                || ((currentText = timelineView.findEntityById(selectedIndex2)) == null)
                ) {
            // A type of 1 is used only when a subtitle path is present, and an explicit
            // subtitle3Path wins over subtitlePath.
            int type = 0;
            String tmpU3dPath = null;
            if (!TextUtils.isEmpty(subtitle3Path)){
                type = 1;
                tmpU3dPath = subtitle3Path;
            } else if (isApplyAll && !TextUtils.isEmpty(subtitlePath)) {
                type = 1;
                tmpU3dPath = subtitlePath;
                if (subtitleAdapter != null && subtitleU3dPaths != null && subtitleU3dPaths.size() > 0) {
                    subtitleAdapter.setSelectedIndex(subtitleU3dPaths.indexOf(subtitlePath));
                }
            }
            currentText = mediaDatabase.addText(type,content, textSize, rotation, offsetX, offsetY, 0.0f, startTime, endTime, fontPath, (player.getRenderView().getX()), (player.getRenderView().getY()), glViewWidth, glHeight, bold, isSkew, isShadow, styleIndex, styleVariant);
            // When the database refuses the text, currentText is left null and the method returns
            // false. This is the only false return.
            if (currentText == null) {
                TimedToast.show(R.string.editor_text_info2, -1, 0);
                return false;
            }
            if (type == 1){

                currentText.subtitleU3dPath = tmpU3dPath;
                currentText.subtitleU3dId = subtitleU3dId;
                FxManager.initSubtitle(currentText, glViewWidth, glHeight);

                subtitlePaths.add(currentText.subtitleTextPath);
                // The text length is reconciled with the subtitle's duration, and the activity's
                // endTime field changes too. With total 10, start 7 and duration 4, the end is 11
                // and is clamped to 10. With total 3 and duration 4, the end is 3 whatever the
                // start.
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
                // Gravity runs from 1 (top left) to 9 (bottom right) in reading order, and other
                // values keep the offset. Offsets are centres, so half a cell keeps the edge on
                // the border. A cellWidth of 200 puts a left-aligned text at x=100.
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
            currentText.hightLines = cell.highLines;

            currentText.setBorder(border);
            currentText.freeTextSize = currentText.size;
            cell.setTextSize(currentText.size);
            cell.setTextColor(currentText.color);
            cell.setFont(null, currentText.font_type);
            puzzleView.refreshTokens();
            timelineView.dragSelect = false;
            // Milliseconds are truncated the same way as the token's time range.
            currentText.gVideoStartTime = (int) (startTime * 1000);
            currentText.gVideoEndTime = (int) (endTime * 1000);
            cell.setTimeRange(currentText.gVideoStartTime, currentText.gVideoEndTime);
            cell.setTokenId(currentText.TextId);
            cell.setCellListener(new PuzzleToken.FreeTextCellListener() {
                @Override
                public void onCellChanged(float[] src, Matrix dst) {
                    // 获取最新的矩阵
                    if (currentText != null) {
                        hasChanges = true;
                        // This runs once after the fallback centre was used. The token is moved
                        // back to the stored offset, and then the flag is cleared.
                        if (needsCenterAdjust && ((int) cell.getCenterPoint().y != currentText.offset_y)) {
                            needsCenterAdjust = false;
                            LogUtil.debug("xxw2","OnInitCell centerY:"+cell.getCenterPoint().y+"  | textPosY:"+currentText.offset_y);
                            puzzleView.setCenter((float) ((int) currentText.offset_x), (float) ((int) currentText.offset_y));
                        }
                        // Every change copies the matrix and centre back, so offset_x and offset_y
                        // follow the token.
                        cell.getMatrix().getValues(currentText.matrix_value);
                        PointF pF = cell.getCenterPoint();
                        currentText.offset_x = pF.x;
                        currentText.offset_y = pF.y;

                        // With at most one text, the playhead is moved to the text's start after
                        // 250 ms, unless it is already inside [startTime, endTime).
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
            // Ids come from the database counters, which are advanced below so that the next copy
            // gets new values.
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
            // The style is applied after endTime is settled.
            TextStyleConfig.applyStyle(currentText, glViewWidth);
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
            cell.setTokenId(currentText.TextId);
            cell.setTimeRange(((int) (currentText.startTime * 1000)), ((int) (currentText.endTime * 1000)));
            puzzleView.setBorder(currentText.border);
            cell.setSelected(false);
            cell.setTextSize(currentText.freeTextSize);
            cell.setTextColor(currentText.color);
            cell.setFont(null, currentText.font_type);
            cell.setTimeRange(((int) (currentText.startTime * 1000)), ((int) (currentText.endTime * 1000)));
            if (currentText.rotate_init != 0) {
                cell.initRotation = currentText.rotate_init;
                cell.resetRotation = false;
            }

            Matrix mat = new Matrix();
            mat.setValues(currentText.matrix_value);
            cell.setMatrix(mat);
            cell.setCellListener(new PuzzleToken.FreeTextCellListener() {
                @Override
                public void onCellChanged(float[] src, Matrix dst) {
                    Message message = new Message();
                    message.obj = currentText.effectMode;
                    message.what = 13;
                    handler.sendMessage(message);
                    LogUtil.info("xxw","cur myView.getRenderTime() : "+player.getRenderTime());
                    copyTextValue(currentText);
                }
            });
            if (subtitleAdapter != null && subtitleU3dPaths != null && subtitleU3dPaths.size() > 0) {
                subtitleAdapter.setSelectedIndex(subtitleU3dPaths.indexOf(currentText.subtitleU3dPath));
            }
        }
        // Seeks only when the timeline position lies outside [gVideoStartTime, gVideoEndTime).
        if (!isApplyAll && currentText.effectMode != 1) {
            if ((timelineView.getMsecForTimeline() < currentText.gVideoStartTime) || (timelineView.getMsecForTimeline() >= currentText.gVideoEndTime)) {
                seekToTime(startTime);
                timelineView.setTimelineByMsec((int) (startTime * 1000));
            }
        }
        // When the timeline has no room, a toast and an analytics event follow, but the method
        // still returns true.
        if (this.timelineView.applyEntityTimes(currentText)) {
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
     * Adds a text at the current render time, 2 s long by default. A totalDuration of 0 means it
     * is not loaded yet and is read from the database.
     */
    private void addTextAtPlayhead(String content) {
        if (player == null || mediaDatabase == null) {
            return;
        }
        startTime = player.getRenderTime();
        if ((this.totalDuration == 0)) {
            this.totalDuration = mediaDatabase.getTotalDuration();
        }

        // A project of 2 s or less makes the text end at the project's end.
        if (totalDuration <= 2) {
            endTime = this.totalDuration;
        } else {
            endTime = startTime + 2f;
            if (endTime > this.totalDuration) {
                endTime = this.totalDuration;
            }
        }
        LogUtil.info("FreeCell", " textStartTime=" + startTime + " | textEndTime=" + endTime);

        // Texts shorter than 0.5 s are refused. With a total of 10, starting at 9.7 gives 0.3 s
        // and is rejected, while starting at 9 gives 1 s.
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

            // This is always an apply-all add with no explicit subtitle path, so the type is 1
            // only when subtitlePath is set.
            addText(true, 0, "", content);
        }
    }

}
