package media.video.music.slideshow.effect.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;

import hl.productor.engine.VideoPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.adapter.RecyclerViewHorizontalAdapter;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.materialdownload.DownloadListener2;
import media.video.music.slideshow.effect.model.EffectItem;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.service.FxSoundService;
import media.video.music.slideshow.effect.common.BitmapUtils;
import media.video.music.slideshow.effect.tool.FreePuzzleView;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.PuzzleToken;
import media.video.music.slideshow.effect.tool.TextTimelineView;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.StatisticsUtil;

import org.json.JSONObject;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

public class ConfigTextActivity extends BaseActivity implements DownloadListener2,
        TextTimelineView.TextTimelineListener {
    public static boolean isEditorOpen = false;
    public static int glViewWidth = 0;
    public static boolean isActive = true;
    private TextTimelineView timelineView;
    private int selectedIndex;
    private ArrayList<TextEntity> textEntities;
    private VideoPlayer player;
    private EditorEngine editorController;
    private Handler handler;
    private ConfigTextActivity activityContext;
    private FreePuzzleView puzzleView;
    private Button actionButton;
    private float lastSubtitleScale;
    private TextEntity currentText;
    private PopupWindow popupWindow;
    private ImageView navIndicator;
    private Button closeButton;
    private RecyclerView effectRecyclerView;
    private RecyclerViewHorizontalAdapter effectAdapter;
    List<String> fontNames;
    List<String> fontPaths;
    private MediaDatabase mediaDatabase;
    private AudioClipService audioClipService;
    private FxSoundService fxSoundService;
    int currentPosition;
    private int sliderOffset;
    private Boolean hasChanges;
    List<String> subtitlePaths;
    private boolean effectTabInitialized;
    private boolean isTitleChanged;
    private boolean canGoNext;
    ArrayList<String> subtitleU3dPaths;
    int pendingIndex;
    int fontIndex;
    float currentTime;

    /**
     * Shows dialog to add a new text at the current playhead position.
     */
    public void showAddTextDialog() {
        final Dialog dialog = DialogUtils.showInputDialogNoTouchCancel(activityContext, null, null);
        final EditText editText = (EditText) dialog.findViewById(media.video.music.slideshow.effect.R.id.dialog_edit);
        final Button okButton = (Button) dialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK is disabled right away so a double tap cannot add the text twice. It is
                // re-enabled only when the input is empty, so the user can retry.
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
        // With no text selected, the one under the playhead is used. If there is none, no dialog
        // is shown.
        if (currentText == null) {
            currentText = timelineView.findEntityAtPosition(player.getCurrentTime());
            if (currentText == null)
                return;
        }
        final Dialog dialog = DialogUtils.showInputDialogNoTouchCancel(activityContext, null, null);
        final EditText editText = (EditText) dialog.findViewById(media.video.music.slideshow.effect.R.id.dialog_edit);
        // A null title becomes "" so that setSelection on its length can work.
        if (currentText.title == null) {
            currentText.title = "";
        }
        editText.setText(currentText.title);
        editText.setSelection(currentText.title.length());
        Button okButton = (Button) dialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before any check, so an empty entry closes it and only shows
                // the toast.
                dialog.dismiss();
                if (player == null)
                    return;
                String text = editText.getText().toString();
                if (text == null || text.equals("")) {
                    TimedToast.show(R.string.editor_text_info2, -1, 0);
                    return;
                }
                if (currentText == null) {
                    currentText = timelineView.findEntityAtPosition(player.getCurrentTime());
                    if (currentText == null)
                        return;
                }
                // The title is rewritten only when the text actually changed, which avoids
                // rebuilding the bitmap and token for nothing.
                if (!text.equals(currentText.title)) {
                    updateTitle(text);
                }
            }
        });
        Button cancelButton = (Button) dialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_cancel);
        cancelButton.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Applies a new title to the selected text. It re-renders the subtitle bitmap in effect mode
     * 1, then replaces the canvas token with one built from the updated entity.
     */
    public void updateTitle(String newTitle) {
        if (currentText == null || player == null)
            return;
        currentText.title = newTitle;
        // The size is captured before the database update so the rebuilt token and the entity can
        // both be put back to it, at the setTextSize call and in the matrix callback.
        float oldSize = currentText.size;
        mediaDatabase.updateText(currentText);
        if (currentText.effectMode == 1) {
            BitmapUtils.renderSubtitleBitmap(currentText, glViewWidth);
            subtitlePaths.add(currentText.subtitleTextPath);
            lastSubtitleScale = currentText.subtitleScale;
            // The cell is the scaled bitmap size rounded, plus 1 px. For example, a width of 200
            // at scale 0.5 gives 101.
            currentText.text_width = Math.round(currentText.subtitleWidth * currentText.subtitleScale) + 1;
            currentText.text_height = Math.round(currentText.subtitleHeight * currentText.subtitleScale) + 1;
            currentText.subtitleIsFadeShow = 1;
        }
        currentText.setBorder(new int[]{0, 0, currentText.text_width, currentText.text_height});
        PuzzleToken token = null;
        float oldRotation = 0.0f;
        if (puzzleView != null && puzzleView.getTokenList() != null) {
            token = puzzleView.getTokenList().getCurrentToken();
            // The old rotation is read only when rotate_rest is non-zero and a token exists.
            // Otherwise the new token is reset to 0 degrees.
            float rotationAngle = currentText.rotate_rest;
            if (rotationAngle != 0.0f && token != null) {
                oldRotation = puzzleView.getTokenRotation(token);
            }
            if (token != null) {
                // The old token is removed before the replacement is added, so the text keeps a
                // single token on the canvas.
                puzzleView.getTokenList().removeToken(token);
            }
            token = puzzleView.addTextToken(currentText.title, currentText.border, 0, currentText.effectMode, currentText.offset_x, currentText.offset_y);
            puzzleView.setTokenSelectListener(new FreePuzzleView.TokenSelectListener() {
                @Override
                public void onTokenSelected(PuzzleToken pToken) {
                    confirmDeleteText(pToken);
                }
            });
            // The token's range is in milliseconds, truncated from seconds. For example, 1.25 s
            // becomes 1250.
            token.setTimeRange((int) (currentText.startTime * 1000.0f), (int) (currentText.endTime * 1000.0f));
            puzzleView.setResetLayout(false);
            puzzleView.setBorder(currentText.border);
            // The token stays in the initializing state until its first matrix callback clears it,
            // after the position, transform and cell size have been written back.
            token.setInitializing(true);
            token.setTextSize(oldSize);
            token.setTextColor(currentText.color);
            token.setFont(null, currentText.font_type);
            token.setTextId(currentText.TextId);
            final PuzzleToken newToken = token;
            final float initialRotation = oldRotation;
            token.setCellListener(new PuzzleToken.FreeTextCellListener() {
                @Override
                public void onMatrixChanged(float[] values, Matrix m) {
                    if (currentText != null) {
                        float rotateInit = puzzleView.getTokenInitRotation(newToken);
                        currentText.rotate_init = rotateInit;
                        float offset_x = currentText.offset_x;
                        float offset_y = currentText.offset_y;
                        float currentTime = player.getCurrentTime();
                        // If the text has move-drag entries, the entry at the current play time
                        // gives the position. Otherwise, and when no entry matches, the static
                        // offsets are used.
                        if (currentText.moveDragList.size() > 0) {
                            FxMoveDragEntity entity = findMoveDragEntity(currentText, currentTime);
                            if (entity != null) {
                                offset_x = entity.posX;
                                offset_y = entity.posY;
                            }
                        }
                        puzzleView.setTokenPosition(offset_x, offset_y);
                        // Scale is reset to 1 while the rotation read before the rebuild is kept.
                        // The entity's scale fields are set to match.
                        puzzleView.setTokenTransform(1.0f, 1.0f, initialRotation);
                        currentText.scale_sx = 1.0f;
                        currentText.scale_sy = 1.0f;
                        Matrix matrix = newToken.getMatrix();
                        matrix.getValues(currentText.matrix_value);
                        PointF size = newToken.getCellSize();
                        LogUtil.info("FreeCell", "cellW:" + size.x + "| cellH:" + size.y);
                        currentText.cellWidth = size.x;
                        currentText.cellHeight = size.y;
                        currentText.size = oldSize;
                        newToken.setInitializing(false);
                        Message msg = new Message();
                        // Message 13 carries the text's effect mode. The delete and time-setting
                        // paths send the same message.
                        msg.obj = currentText.effectMode;
                        msg.what = 13;
                        handler.sendMessage(msg);
                        copyTextValue(currentText);
                    }
                }
            });
        }
    }

    public void confirmDeleteText(final PuzzleToken token) {
        DialogUtils.showConfirm(activityContext, getString(R.string.delete_subtitle_tips), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only tokens of type 0 are removed. Any other type makes the confirmation
                        // do nothing.
                        switch (token.tokenType) {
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
     * Deletes the selected text and selects the one under the playhead. refreshFx controls whether
     * the refresh message is sent afterwards.
     */
    private void removeCurrentText(boolean clearAll, boolean refreshFx) {
        if (currentText == null || player == null)
            return;
        // The mode is captured before the delete clears currentText, because the refresh message
        // sent at the end still needs it.
        int effectMode = currentText.effectMode;
        mediaDatabase.deleteText(currentText);
        currentText = null;
        hasChanges = true;
        // When clearAll is true the canvas tokens are left alone, and only the entity is deleted.
        if (!clearAll && puzzleView != null) {
            puzzleView.rotateDegree = 0.0f;
            if (puzzleView.getTokenList() != null) {
                PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                if (token != null) {
                    puzzleView.getTokenList().removeToken(token);
                    puzzleView.setIsDrawShowAll(false);
                }
            }
        }
        // After a delete, the selection moves to whatever text lies under the playhead. This may
        // be null, which leaves nothing selected.
        currentText = timelineView.findEntityAtPosition(player.getCurrentTime());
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
     * Returns the position of an exact path match in fontPaths. It returns -1 when the path or the
     * list is null, or when there is no match.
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

    public void refreshFontList2() {
        // Local fonts are reloaded only while the list holds fewer than 100 entries. A null list
        // skips the reload.
        if (fontPaths != null && fontPaths.size() < 100) {
            loadLocalFonts();
        }
        if (effectTabInitialized) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (effectAdapter != null && effectRecyclerView != null) {
                        List<EffectItem> items = buildEffectItems();
                        effectAdapter.replaceItems(items);
                        if (currentText != null && currentText.subtitleU3dPath != null) {
                            // indexOf gives -1 when the path is not in the list. Texts without a
                            // path select position 1.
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

    public void showFontTipDialog() {
        String hintText = getString(R.string.add);
        final Dialog dialog = DialogUtils.showCancelableTips(this, getString(R.string.add_font_tip_title),
                getString(R.string.add_font_tip_content), true, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            // The chooser opens the font folder with any MIME type. Any exception,
                            // for example no app able to handle it, is printed and then ignored.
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

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.info("ConfigTextActivity", "ConfigTextActivity stopped");
        if (player != null) {
            player.setActive(false);
            // Rendering is stopped only when autoSave is on and the player has a render view.
            // Otherwise it just marks the player inactive.
            if (true == FxConfig.autoSave) {
                if (player.getRenderView() != null) {
                    HLRenderThread.clearSurface();
                }
            }
        }
    }

    private void showTimeSettingDialog() {
        if (player == null || editorController == null || currentText == null)
            return;
        // Time settings cannot be edited during playback, because the stored times are taken from
        // the entity while it is still.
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
                // This branch runs only when start and end both differ. It stores both values as
                // picked, with no extra millisecond on the end.
                if (startEndTime[0] != currentText.gVideoStartTime && startEndTime[1] != currentText.gVideoEndTime) {
                    currentText.gVideoStartTime = startEndTime[0];
                    currentText.startTime = currentText.gVideoStartTime / 1000.0f;
                    currentText.gVideoEndTime = startEndTime[1];
                    currentText.endTime = currentText.gVideoEndTime / 1000.0f;
                    // Seeking 1 ms past the new start puts the playhead inside the text's range
                    // rather than on its edge.
                    timelineView.seekTo(currentText.gVideoStartTime + 1, true);
                    isChanged = true;
                } else if (startEndTime[0] != currentText.gVideoStartTime) {
                    currentText.gVideoStartTime = startEndTime[0];
                    currentText.startTime = currentText.gVideoStartTime / 1000.0f;
                    timelineView.seekTo(currentText.gVideoStartTime + 1, true);
                    isChanged = true;
                } else if (startEndTime[1] != currentText.gVideoEndTime) {
                    // When only the end changes, the stored end is the picked value plus 1 ms, and
                    // the seek goes back 1 ms onto the picked value. For example, picking 5000
                    // stores 5001 (endTime 5.001 s) and seeks to 5000.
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
        int currentTime = (int) (player.getCurrentTime() * 1000.0f);
        int totalDuration = (int) (editorController.getTimeline().getTotalDuration() * 1000.0f);
        int startTime = currentText.gVideoStartTime;
        // The end passed to the dialog is capped at the total duration. For example, with a total
        // of 10.0 s, an end of 12000 ms is shown as 10000.
        int endTime = currentText.gVideoEndTime > totalDuration ? totalDuration : currentText.gVideoEndTime;
        DialogUtils.showDurationInput(activityContext, fastListener, null, totalDuration, currentTime, startTime, endTime, 8);
    }

    private void showConfigPopup(View anchorView) {
        if (player == null || editorController == null || currentText == null)
            return;
        if (player.isPlaying())
            return;
        // The popup is built once and then reused. Dismissing it sets the field to null, so the
        // next open rebuilds it.
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.popwindow_config_text, null);
            final RadioGroup radioGroup = (RadioGroup) layout.findViewById(media.video.music.slideshow.effect.R.id.toolbox_group_config_text);
            closeButton = (Button) layout.findViewById(media.video.music.slideshow.effect.R.id.btn_config_text_ok);
            navIndicator = (ImageView) layout.findViewById(media.video.music.slideshow.effect.R.id.editor_nav_indicator);
            // Four tabs share the screen width, so the indicator is a quarter of it. For example,
            // 1080 px gives 270 px.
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

                private void moveIndicator(int index) {
                    // The indicator slides from the last tab's left edge to the new one. It stays
                    // there because of setFillAfter, and sliderOffset records the new start for
                    // the next move.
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
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                    showPreciseTimeHint();
                    canGoNext = true;
                    invalidateOptionsMenu();
                }
            });
            setupFontTab(layout);
            setupEffectTab(layout);
            setupColorTab(layout);
            setupSettingTab(layout);
            popupWindow.setAnimationStyle(R.style.sticker_popup_animation);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            ColorDrawable bgDrawable = new ColorDrawable(Color.TRANSPARENT);
            popupWindow.setBackgroundDrawable(bgDrawable);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        showTab(0, true);
        // Once the popup has been shown for 400 ms, canGoNext is cleared and the menu refreshed.
        // Dismissing the popup sets it back to true.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                canGoNext = false;
                invalidateOptionsMenu();
            }
        }, 400);
    }

}
