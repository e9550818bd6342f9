package media.video.music.slideshow.effect.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import hl.productor.engine.VideoPlayer;
import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.ThemeFilterAdapter;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.materialdownload.DownloadListener2;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.tool.MSeekbarNew;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TipPopup;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.view.HorizontalListView;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * Editor screen: preview player, a four-tab toolbox (theme, preset time, preset music, edit), a
 * seek bar and overlay buttons. Almost every handler returns early while player is null.
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, DownloadListener2 {

    /**
     * Set from the display metrics in initEditor. The preview area's height reuses screenWidth, so
     * the preview is square.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Must be set before initEditor, since the tab colours read resources through it. The share
     * action casts it to Activity, so it has to hold an Activity when sharing runs.
     */
    public static Context appContext;
    public static int[] labelResIds = new int[]{
            R.string.music_preload_loacal, R.string.effectnone
    };
    public static Intent pendingIntent = null;

    private int savedIndex;
    private RelativeLayout topBar;
    private RadioGroup modeGroup;
    private ImageView navIndicator;
    private RelativeLayout bottomBar;
    private LinearLayout bottomBar2;
    private RelativeLayout playerContainer;
    private HorizontalListView clipList;
    private ThemeFilterAdapter clipAdapter;
    private HorizontalListView advanceList;
    private String loadType;
    private RelativeLayout controlsLayout;
    private MSeekbarNew progressSeekBar;
    private TextView curTimeText;
    private TextView totalTimeText;
    private Button playButton;
    private Button watermarkButton;
    private Button muteButton;
    private Button cornerButton;
    private boolean exported;
    private Handler uiHandler;
    private HorizontalListView themeList;
    private Button applyButton;
    private boolean pendingPlayResume;
    private boolean seeking;
    private HorizontalListView musicList;
    private RelativeLayout durationContainer;
    private Toolbar toolbar;
    private RadioButton firstTabButton;
    private RadioButton presetTimeRadio;
    private RadioButton presetMusicRadio;
    private RadioButton editRadio;
    int glWidth, glHeight;
    private AudioClipService audioClipService;
    /**
     * Start X of the next indicator slide. It is updated to the target tab's left edge after each
     * slide starts.
     */
    private int lastIndicatorX;
    private VideoPlayer player;
    private int musicSetValue;
    private EditorEngine previewController;
    private MediaDatabase mediaDatabase;
    private boolean dialogShowable;
    private boolean fullscreenMode;
    Dialog dialog;
    /**
     * Tag of the last toolbox tab: 0 theme, 1 preset time, 2 preset music, 3 edit, and -1 after a
     * preset-time tap was reverted for videos.
     */
    private int chooserMode;
    private boolean adShown;
    private int clickCount;
    private UMShareListener shareListener;
    float touchX;
    float touchY;
    final Handler uiHandler2;
    boolean editorReady;
    private boolean playRequested;
    private boolean needRestartAfterCompressxx;
    int startPosition;
    int endPosition;
    boolean firstPlay;
    boolean loadCompleted;

    // Message types 6 to 9 trigger a material refresh.
    private class EditorMessageListener implements MessageListener {
        @Override
        public void onMessage(BusMessage message) {
            switch (message.getType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    EditorActivity.this.handleMaterialUpdate();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Requires the content view, uiHandler, uiHandler2, appContext and loadType to be in place,
     * because all of them are used here. The player may still be null, and the listeners guard
     * against that.
     */
    public void initEditor() {
        LogUtil.info("TimeTag", "EditorActivity.init() begin");
        this.getTransparencyBitmap();
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        toolbar = (Toolbar) findViewById(media.video.music.slideshow.effect.R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        // The menu is rebuilt now with adShown false and rebuilt again 2000 ms later with it true.
        // Both invalidateOptionsMenu calls are needed for the menu to follow the flag.
        adShown = false;
        invalidateOptionsMenu();

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adShown = true;
                invalidateOptionsMenu();
            }
        }, 2000);
        this.bottomBar = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.fm_float_container);
        this.bottomBar2 = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.editor_toolbox_container);
        themeList = (HorizontalListView) findViewById(media.video.music.slideshow.effect.R.id.ln_editor_theme);
        clipList = (HorizontalListView) findViewById(media.video.music.slideshow.effect.R.id.ln_editor_fx);
        musicList = (HorizontalListView) findViewById(media.video.music.slideshow.effect.R.id.ln_editor_music);
        advanceList = (HorizontalListView) findViewById(media.video.music.slideshow.effect.R.id.ln_editor_advance);
        durationContainer = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.ln_editor_duration);
        initMusicViews();
        themeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onThemeItemClick(adapterView, view, i, l);
            }
        });

        clipList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Fx taps are ignored before the player exists and while fullscreenMode is on.
                if (player != null && !fullscreenMode) {
                    clipAdapter.setSelectedPosition(position);
                    MobclickAgent.onEvent(EditorActivity.this, FxManager.eventName(FxManager.fxAt(position), 3));
                    applyFxFilter(position, FxManager.ValueSetMode.SET_ALL_SELECT_VALUES, false, true);

                }
            }
        });

        musicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                onMusicItemClick(adapterView, view, i, l);

            }
        });

        advanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                openToolboxItem(adapterView, view, i, l);
            }
        });
        navIndicator = (ImageView) findViewById(media.video.music.slideshow.effect.R.id.editor_nav_indicator);
        // This local shadows the static field. The indicator is a quarter of the width, one slot
        // per tab: 1080 px gives 270 px.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int width = screenWidth / 4;
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) navIndicator.getLayoutParams();
        layoutParams.width = width;
        navIndicator.setLayoutParams(layoutParams);
        modeGroup = (RadioGroup) findViewById(media.video.music.slideshow.effect.R.id.toolbox_group);
        firstTabButton = (RadioButton) findViewById(media.video.music.slideshow.effect.R.id.toolbox_theme);
        presetTimeRadio = (RadioButton) findViewById(media.video.music.slideshow.effect.R.id.toolbox_preset_time);
        presetMusicRadio = (RadioButton) findViewById(media.video.music.slideshow.effect.R.id.toolbox_preset_music);
        editRadio = (RadioButton) findViewById(media.video.music.slideshow.effect.R.id.toolbox_edit);

        // Initial colours highlight the theme tab only, matching the tab shown first.
        presetTimeRadio.setTextColor(EditorActivity.appContext.getResources().
                getColor(
                        R.color.toolbox_edit_text_color
                ));
        presetMusicRadio.setTextColor(EditorActivity.appContext.getResources().
                getColor(
                        R.color.toolbox_edit_text_color
                ));
        firstTabButton.setTextColor(EditorActivity.appContext.getResources().getColor(
                R.color.theme_color
        ));
        editRadio.setTextColor(EditorActivity.appContext.getResources().getColor(
                R.color.toolbox_edit_text_color
        ));

        presetTimeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                // Toggles only while playing, so this tap never starts playback. The
                // checked-change listener below pauses the same way for the same tap.
                if (player.isPlaying()) {
                    togglePlayback(player.isPlaying(), true);
                }
                MediaDatabase mediaDatabase = EditorActivity.this.mediaDatabase;
                if (mediaDatabase.hasPicture()) {
                    MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_DURATION_PICTRUE");
                } else {
                    MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_DURATION_VIDEO");
                    openClipEditor();
                }
            }
        });
        this.modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The tag is also the modeGroup child index the indicator slides to. -1 means the
                // indicator stays put.
                int tag = 0;
                needRestartAfterCompressxx = false;
                switch (checkedId) {
                    case media.video.music.slideshow.effect.R.id.toolbox_theme:
                        tag = 0;
                        firstTabButton.setTextColor(EditorActivity.appContext.getResources().getColor(
                                R.color.theme_color
                        ));
                        presetTimeRadio.setTextColor(EditorActivity.appContext.getResources().
                                getColor(
                                        R.color.toolbox_edit_text_color
                                ));
                        presetMusicRadio.setTextColor(EditorActivity.appContext.getResources().
                                getColor(
                                        R.color.toolbox_edit_text_color
                                ));
                        editRadio.setTextColor(EditorActivity.appContext.getResources().getColor(
                                R.color.toolbox_edit_text_color
                        ));
                        showPanel(0,true);
                        MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_THEME");
                        break;
                    case media.video.music.slideshow.effect.R.id.toolbox_preset_music:
                        tag = 2;
                        firstTabButton.setTextColor(EditorActivity.appContext.getResources().getColor(
                                R.color.toolbox_edit_text_color
                        ));
                        presetTimeRadio.setTextColor(EditorActivity.appContext.getResources().
                                getColor(
                                        R.color.toolbox_edit_text_color
                                ));
                        presetMusicRadio.setTextColor(EditorActivity.appContext.getResources().
                                getColor(
                                        R.color.theme_color
                                ));
                        editRadio.setTextColor(EditorActivity.appContext.getResources().getColor(
                                R.color.toolbox_edit_text_color
                        ));
                        showPanel(2,true);
                        break;
                    case media.video.music.slideshow.effect.R.id.toolbox_edit:
                        tag = 3;
                        firstTabButton.setTextColor(EditorActivity.appContext.getResources().getColor(
                                R.color.toolbox_edit_text_color
                        ));
                        presetTimeRadio.setTextColor(EditorActivity.appContext.getResources().
                                getColor(
                                        R.color.toolbox_edit_text_color
                                ));
                        presetMusicRadio.setTextColor(EditorActivity.appContext.getResources().
                                getColor(
                                        R.color.toolbox_edit_text_color
                                ));
                        editRadio.setTextColor(EditorActivity.appContext.getResources().getColor(
                                R.color.theme_color
                        ));
                        showPanel(3,true);
                        MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_ADVACNE");
                        break;
                    case media.video.music.slideshow.effect.R.id.toolbox_preset_time:
                        // Stays -1 unless the project has pictures, in which case the duration
                        // panel (panel 5) opens and the indicator moves to child 1.
                        tag = -1;
                        if (player == null) {
                            // Returning here skips chooserMode and the indicator update, while the
                            // radio button still shows as checked.
                            return;
                        }
                        if (player.isPlaying()) {
                            togglePlayback(player.isPlaying(), true);
                        }
                        MediaDatabase mediaDatabase = EditorActivity.this.mediaDatabase;
                        if (mediaDatabase.hasPicture()) {
                            MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_DURATION_PICTRUE");
                            firstTabButton.setTextColor(EditorActivity.appContext.getResources().
                                    getColor(
                                            R.color.toolbox_edit_text_color
                                    ));
                            presetTimeRadio.setTextColor(EditorActivity.appContext.getResources().
                                    getColor(
                                            R.color.theme_color
                                    ));
                            presetMusicRadio.setTextColor(EditorActivity.appContext.getResources().
                                    getColor(
                                            R.color.toolbox_edit_text_color
                                    ));
                            editRadio.setTextColor(EditorActivity.appContext.getResources().getColor(
                                    R.color.toolbox_edit_text_color
                            ));
                            showPanel(5,true);
                            tag = 1;
                        } else {
                            // Videos have no duration panel: go back to the previous tab
                            switch (chooserMode) {
                                case 0:
                                case -1:
                                    // setChecked re-enters this listener synchronously. That
                                    // nested call recolours the tabs, opens the panel, slides the
                                    // indicator and sets chooserMode before the outer call
                                    // resumes.
                                    firstTabButton.setChecked(true);
                                    break;
                                case 2:
                                    presetMusicRadio.setChecked(true);
                                    break;
                                case 3:
                                    editRadio.setChecked(true);
                                    break;
                            }
                        }
                        MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_DURATION");
                        break;
                    default:
                        break;
                }
                // After a video revert, the outer call overwrites the nested call's value with -1.
                // The next revert therefore lands on the theme tab.
                chooserMode = tag;

                if (tag != -1) {
                    // Relies on child order matching tags: 0 theme, 1 preset time, 2 music, 3
                    // edit. fillAfter keeps the indicator drawn at the end point while its layout
                    // stays at 0, so offsets are absolute. With 270 px tabs, moving from theme to
                    // music slides it from 0 to 540.
                    TranslateAnimation translateAnimation = new TranslateAnimation(lastIndicatorX, modeGroup.getChildAt(tag).getLeft(), 0, 0);
                    translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                    translateAnimation.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
                    translateAnimation.setFillAfter(true);
                    navIndicator.startAnimation(translateAnimation);
                    lastIndicatorX = modeGroup.getChildAt(tag).getLeft();
                }
            }
        });

        this.playerContainer = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.rl_fx_openglview);

        this.editorReady = true;

        topBar = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.fm_editor);
        // Height equals the static screenWidth set above, giving a square preview box.
        RelativeLayout.LayoutParams rl_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, EditorActivity.screenWidth);
        topBar.setLayoutParams(rl_param);
        topBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A tap on the preview only pauses. It does nothing while the player is stopped.
                if (player == null || !player.isPlaying()) {
                    return;
                }
                playButton.setVisibility(View.VISIBLE);
                // The play button stays disabled for delay_response_time, so the tap that paused
                // cannot instantly restart playback.
                playButton.setEnabled(false);
                uiHandler2.postDelayed(new Runnable() {
                    public void run() {
                        playButton.setEnabled(true);
                    }
                }, getResources().getInteger(R.integer.delay_response_time));
                togglePlayback(player.isPlaying(), true);
            }
        });

        controlsLayout = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.rl_seekbar);

        this.curTimeText = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tx_bar_1);
        this.totalTimeText = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tx_bar_2);

        this.progressSeekBar = (MSeekbarNew) findViewById(media.video.music.slideshow.effect.R.id.editor_seekbar);
        progressSeekBar.setTouchable(true);
        progressSeekBar.setProgress(0.0f);
        progressSeekBar.setmOnSeekBarChangeListener(new MSeekbarNew.SeekbarListener() {

            @Override
            public void onProgressChanging(float value) {
                LogUtil.info("EditorSeek", "OnSeekBarChange value=" + value);
                Message msg = new Message();
                // Message 5 carries the seek position boxed in obj. "state" is 2 while dragging
                // and 1 on release.
                msg.what = 5;
                Bundle data = new Bundle();
                data.putInt("state", 2);
                msg.setData(data);
                msg.obj = value;
                uiHandler2.sendMessage(msg);
            }

            @Override
            public void onProgressStart(float value) {
                if (player != null) {
                    // seeking marks a drag in progress. pendingPlayResume records that playback
                    // was running when the drag began.
                    seeking = true;
                    if (player.isPlaying()) {
                        pendingPlayResume = true;
                        // Playback and audio services are stopped for the whole drag.
                        player.pause();
                        player.stop();
                        pauseServices();
                    }
                }
            }

            @Override
            public void onProgressEnd(float value) {
                Message msg = new Message();
                msg.what = 5;
                Bundle data = new Bundle();
                data.putInt("state", 1);
                msg.setData(data);
                msg.obj = value;
                uiHandler2.sendMessage(msg);
            }


        });

        this.muteButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.bt_video_sound_mute);
        muteButton.setVisibility(View.INVISIBLE);


        this.cornerButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.bt_video_fullscreen);

        cornerButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (player == null) {
                    return;
                }

                if (fullscreenMode) {
                    if (clickCount > 2) {
                        fullscreenMode = false;

                    }
                    clickCount++;
                } else {
                    clickCount = 0;
                    MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_CLICK_FULLSCREEN_BUTTON");
                    // Set before leaving for the preview screen.
                    exported = true;
                    Intent intent = new Intent(
                            EditorActivity.this,
                            EditorPreviewActivity.class);
                    // The preview screen starts from the current render time and the clip
                    // containing it. The full MediaDatabase goes along as a serializable extra.
                    float editorRenderTime = player.getCurrentTime();
                    intent.putExtra("editorRenderTime",
                            editorRenderTime);
                    intent.putExtra("editorClipIndex",
                            previewController.getClipIndex(editorRenderTime));
                    intent.putExtra("serializableImgData", mediaDatabase);
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    if (player != null) {
                        intent.putExtra("isPlaying", player.isPlaying());
                    } else {
                        intent.putExtra("isPlaying", false);
                    }

                    // Request code 15 identifies this preview in the activity result.
                    startActivityForResult(intent, 15);
                }
            }
        });

        this.applyButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.bt_time_batch_editor);
        if (loadType != null && loadType.equals("image")) {
            applyButton.setVisibility(View.VISIBLE);
            applyButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    if (player == null) {
                        return;
                    }


                    MobclickAgent.onEvent(appContext,
                            "EDITOR_ACTIVITY_CLICK_TIME_BATCH_EDITOR");

                    if (player.isPlaying()) {
                        togglePlayback(player.isPlaying(), true);
                    }

                    showDurationBatchDialog();
                }
            });
        }
        applyButton.setVisibility(View.GONE);



        muteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (player == null) {
                    return;
                }
                MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_CANCEL_SOUND");
                // Disabled for 1000 ms so a double tap cannot start a second save while the first
                // is running.
                muteButton.setEnabled(false);
                muteButton.postDelayed(new Runnable() {
                    public void run() {
                        muteButton.setEnabled(true);
                    }
                }, 1000);
                // The tip is shown only when muting (button not yet selected) and the setting
                // allows it. It is delayed and skipped if the activity is finishing or
                // dialogShowable is false.
                if (!muteButton.isSelected() && SettingsUtil.isMuteEnabled(EditorActivity.this)) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!EditorActivity.this.isFinishing()) {
                                if (dialogShowable) {

                                    TipPopup.showTip(EditorActivity.this,
                                            muteButton,
                                            R.string.click_to_video_mute, 0, 10, 3);
                                }
                            }
                        }
                    }, getResources().getInteger(R.integer.popup_delay_time));
                }
                if (player.isPlaying()) {
                    player.pause();
                    player.stop();
                    pauseServices();
                }

                player.setVolume(0.0f);

                player.applyVolume();

                ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
                if (soundList != null && soundList.size() > 0) {
                    // musicSetValue keeps the last non-zero video level, so unmuting can restore
                    // it. For example, if the first entry is 50, it stores 50 and all entries
                    // become 0. On unmute the first entry reads 0, so 50 is kept and written back.
                    // The voice list below shares the same field and overrides it when its own
                    // first entry is non-zero.
                    int musicset_video = soundList.get(0).musicset_video;
                    if (musicset_video != 0)
                        musicSetValue = musicset_video;
                    for (int id = 0; id < soundList.size(); ++id) {
                        SoundEntity sound = soundList.get(id);
                        // The selected state here is the one before this tap. Not selected means
                        // mute, so levels are zeroed. Selected means unmute, so the saved level is
                        // restored.
                        if (!muteButton.isSelected()) {
                            sound.musicset_video = 0;
                        } else {
                            sound.musicset_video = musicSetValue;
                        }
                    }
                }

                List<SoundEntity> voiceSoundList = mediaDatabase.getVoiceList();
                if (voiceSoundList != null && voiceSoundList.size() > 0) {
                    int musicset_video = voiceSoundList.get(0).musicset_video;
                    if (musicset_video != 0)
                        musicSetValue = musicset_video;
                    for (int id = 0; id < voiceSoundList.size(); ++id) {
                        SoundEntity sound = voiceSoundList.get(id);
                        if (!muteButton.isSelected()) {
                            sound.musicset_video = 0;
                        } else {
                            sound.musicset_video = musicSetValue;
                        }
                    }
                }

                // Flipped only after both lists have read the old selected state.
                updateToggleButton(!muteButton.isSelected(), true);

                // applyDatabase runs off the UI thread. onPostExecute returns to the UI thread to
                // toggle the player, which was stopped above.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        saveSounds(voids);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        refreshPlayer(aVoid);
                    }

                    protected Void saveSounds(Void... voids) {
                        previewController.applyDatabase(mediaDatabase);
                        return null;
                    }

                    protected void refreshPlayer(Void aVoid) {
                        togglePlayback(player.isPlaying(), false);
                    }
                }.execute();

            }
        });

        this.playButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.bt_video_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                // Both flags are cleared so an explicit play tap overrides any pending play or
                // restart request.
                playRequested = false;
                needRestartAfterCompressxx = false;
                // The button is hidden during playback and disabled for delay_response_time to
                // absorb repeated taps.
                playButton.setVisibility(View.GONE);
                playButton.setEnabled(false);
                togglePlayback(player.isPlaying(), true);
                uiHandler2.postDelayed(new Runnable() {
                    public void run() {
                        playButton.setEnabled(true);
                    }
                }, getResources().getInteger(R.integer.delay_response_time));
            }
        });


        this.watermarkButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.bt_watermark);

        // The button artwork depends on the build region.
        if (VideoEditorApplication.isChinaVersion()) {
            watermarkButton.setBackgroundResource(R.drawable.watermark_3d_btn_cn);
        } else {
            watermarkButton.setBackgroundResource(R.drawable.watermark_3d_btn);
        }


        watermarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VideoEditorApplication.isChinaVersion()) {
                    MobclickAgent.onEvent(appContext, "WATERMARK_CLICK_IN_EDITORACTIVITY_CN");
                } else {
                    MobclickAgent.onEvent(appContext, "WATERMARK_CLICK_IN_EDITORACTIVITY");
                }

                if (player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    // The play button is shown again so the user can resume after the dialog.
                    playButton.setVisibility(View.VISIBLE);
                    pausePlayer();
                    pauseServices();
                }

                View.OnClickListener onClickListener_weiXin = new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(appContext, "WEIXIN_CIRCLE_SHARE_CLICK_IN_EDITORACTIVITY");

                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_umeng_share_app_icon);
                        UMImage thumb = new UMImage(EditorActivity.this, bmp);

                        new ShareAction((Activity) EditorActivity.appContext)
                                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setCallback(shareListener)
                                .withMedia(thumb)
                                .withTitle(getString(R.string.share_to_weixin_circle_title))
                                .withText(getString(R.string.share_to_weixin_circle_title))
                                .withTargetUrl("http://app.example/share/index.html")
                                .share();

                    }
                };


                // The dialog is built once and reused. Later taps reuse the listener bound at
                // first creation.
                if (dialog == null) {
                    dialog = DialogUtils.showWeixinShareOrAd(EditorActivity.appContext, onClickListener_weiXin, -1000002);
                }

                // Reads DialogUtils.adShown, not this activity's adShown field.
                if (DialogUtils.adShown) {
                    MobclickAgent.onEvent(appContext, "WATERMARK_CLICK_IN_EDITORACTIVITY_SHOW_AD");
                }


                dialog.show();

            }
        });
        this.bindVolumeControls();

        LogUtil.info("TimeTag", "EditorActivity.init() end");
    }
}
