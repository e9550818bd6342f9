package media.video.music.slideshow.effect.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import hl.productor.engine.VideoPlayer;
import java.util.Iterator;
import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.model.TextConfig;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.service.FxSoundService;
import media.video.music.slideshow.effect.service.VoiceClipService;
import media.video.music.slideshow.effect.tool.MSeekbarNew;
import media.video.music.slideshow.effect.tool.ThemeGuidePopup;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.tool.TipPopup;
import media.video.music.slideshow.effect.util.StatisticsUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.MathUtil;
import media.video.music.slideshow.effect.common.BitmapUtils;
import media.video.music.slideshow.effect.view.panel.EffectPanel;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.materialdownload.DownloadListener2;
import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        DownloadListener2 {
    public static int screenWidth;
    public static int screenHeight;
    public static Context appContext;
    public static int[] labelResIds = {media.video.music.slideshow.effect.R.string.music_preload_loacal,
            media.video.music.slideshow.effect.R.string.effectnone};
    /**
     * Static, so it is shared by every instance of this activity.
     */
    public static Intent pendingIntent = null;
    public static boolean autoPlay = true;
    private int currentMode;
    private RelativeLayout topBar;
    private RadioGroup modeGroup;
    private ImageView navIndicator;
    private SeekBar bottomDurationSeekBar;
    private RelativeLayout musicEditorLayout;
    private LinearLayout addMusicLayout;
    private LinearLayout soundInfoLayout;
    private RelativeLayout soundInfoContainer;
    private TextView musicNameText;
    private TextView musicDurationText;
    private MSeekbarNew progressSeekBar;
    private TextView totalTimeText;
    private boolean exported;
    private RelativeLayout.LayoutParams markerLayoutParams;
    private LinearLayout moveLayout;
    private TextView selectDurationText;
    private EffectPanel effectPanel;
    private LinearLayout musicSettingLayout;
    private media.video.music.slideshow.effect.tool.LoadingDialog loadingDialog;
    private RadioButton firstTabButton;
    private RadioButton presetTimeRadio;
    private RadioButton presetMusicRadio;
    private RadioButton editRadio;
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
    int currentIndex;
    private final String logTag;
    private AudioClipService audioClipService;
    private VoiceClipService voiceClipService;
    private FxSoundService fxSoundService;
    private int lastIndicatorX;
    private VideoPlayer player;
    private float editorTime;
    private EditorEngine previewController;
    private MediaDatabase mediaDatabase;
    private int chooserMode;
    private boolean autoPlayEnabled;
    private float clipStartMarker;
    private float clipEndMarker;
    float touchStartX;
    float touchStartY;
    final Handler uiHandler2;
    private boolean playRequested;
    boolean hasU3dEffect;
    boolean effectChanged;
    private int batchClipCount;
    private int appendedClipDuration;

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
        this.setSoundEntity((SoundEntity) null);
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
                    Object[] values = (Object[]) ((Object[]) view.getTag());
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
                        uiHandler2.sendEmptyMessage(47);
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
            MediaClip firstClip = (MediaClip) mediaDatabase.getClipArray().get(0);
            if (firstClip.isAppendClip) {
                startIndex = 1;
                hasAppendClip = 1;
                appendDuration = firstClip.duration;
                --mediaClipCount;
            }

            // An append clip at the tail only shortens the loop count, so the loop stops before
            // it.
            MediaClip lastClip = (MediaClip) mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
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
                MediaClip clip = (MediaClip) mediaDatabase.getClipArray().get(index);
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
            // editorTime is 5.24 px per seek step.
            float maxLeftMarkerMargin = (float) (786 * screenWidth / 1080);
            this.markerLayoutParams = new RelativeLayout.LayoutParams(moveLPWidth, moveLPHeight);
            this.markerLayoutParams.topMargin = moveLPTopMargin;
            this.moveLayout = (LinearLayout) this.findViewById(media.video.music.slideshow.effect.R.id.move_layout);
            this.selectDurationText = (TextView) this.findViewById(media.video.music.slideshow.effect.R.id.select_duration_textview);
            this.selectDurationText.setText(MathUtil.formatOneDecimal((float) this.batchClipDuration / 1000.0F) + "s");
            this.editorTime = (float) maxLeftMarkerMargin / 100.0F;
            // Progress is in tenths of a second, so 2500 ms gives 25. It is capped at 100, which
            // is 10 s.
            int progress = (int) ((float) this.batchClipDuration / 1000.0F * 10.0F);
            if (progress >= 100) {
                progress = 100;
            }

            this.markerLayoutParams.leftMargin = (int) ((float) progress * this.editorTime) + topLeftMargin;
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
                        markerLayoutParams.leftMargin = (int) ((float) progress * editorTime) + topLeftMargin;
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

    private class EditorEventListener implements MessageListener {
        public void onMessage(BusMessage msg) {
            // Types 6 to 9 all refresh the theme panel. Every other type is ignored.
            switch (msg.getType()) {
                case 6:
                case 7:
                    refreshThemePanel();
                    break;
                case 8:
                    refreshThemePanel();
                    break;
                case 9:
                    refreshThemePanel();
            }

        }
    }
}
