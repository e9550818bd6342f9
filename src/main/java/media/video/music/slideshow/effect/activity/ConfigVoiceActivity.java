/*
 * Edits the voice clips of a slideshow project on a timeline with a live video preview, either by
 * recording from the microphone or by placing an audio file picked elsewhere. onCreate reads the
 * MediaDatabase from the intent and keeps a deep copy of its voice list, then the first window
 * focus builds the VideoPlayer and EditorEngine and queues loading of the project and the
 * timeline. PreviewHandler, on the main thread, receives the player's time and stop callbacks and
 * the recording ticks from a worker thread, and keeps the timeline, buttons and VoiceClipService
 * in step. Leaving returns result 6 with the database, after restoring the saved voice list when
 * changes are discarded.
 */
package media.video.music.slideshow.effect.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import hl.productor.engine.VideoPlayer;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.model.MediaClip2;
import media.video.music.slideshow.effect.service.VoiceClipService;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.RecordHelper;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.tool.TipPopup;
import media.video.music.slideshow.effect.tool.VoiceTimelineView;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.PermissionUtils;
import media.video.music.slideshow.effect.util.SerializationUtil;
import media.video.music.slideshow.effect.util.StatisticsUtil;
import media.video.music.slideshow.effect.util.TimeUtil;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Record, remove or edit voice clip on timeline.
 */
public class ConfigVoiceActivity extends BaseActivity
        implements
            SeekBar.OnSeekBarChangeListener,
            VoiceTimelineView.TimelineListener {

    /** This activity's glview width. */
    private static int configGlWidth;
    /** This activity's glview height. */
    private static int configGlHeight;

    /** Real glview width of {@link EditorActivity}. */
    public static int editorGlWidth = 0;
    /** Real glview height of {@link EditorActivity}. */
    public static int editorGlHeight = 0;
    /** Screen width. */
    public static int screenWidth;
    /** Screen height. */
    public static int screenHeight;

    public static boolean isActive = true;

    private Toolbar toolbar;
    private LinearLayout volumeSeekLayout;
    private FrameLayout previewContainer;
    private Button previewButton;
    private Button muteButton;

    /**
     * Cleared on the first window focus, so the player and engine are built once, after layout has
     * given the preview container a size.
     */
    boolean needsInit = true;
    /**
     * Vertical position of the GL container, captured at first focus.
     */
    float baseHeight;

    private VoiceTimelineView timelineView;
    /**
     * Main-thread handler given to the timeline view; it redraws the timeline on message 10.
     */
    private Handler timelineHandler;

    /**
     * Deep copy of the voice list taken at start; onApplyChange(false) puts it back into the
     * database so edits made here are dropped.
     */
    private ArrayList<SoundEntity> voiceClipList;

    private TextView musicVolumeText;
    private TextView videoVolumeText;

    /**
     * Built in changeGlViewSizeDynamic and null until then; PreviewHandler ignores every message
     * while it or the player is null.
     */
    private EditorEngine effectManager;

    // Preview window.
    private FrameLayout previewFrame;
    private RelativeLayout glContainer;

    private ImageButton addMusicButton;
    private ImageButton deleteMusicButton;

    // Bottom tool for add music.
    private Button addAudioButton;

    private Button durationButton;

    /**
     * Sound under the timeline cursor; it is the target of delete, the volume bar and the duration
     * dialog, and is null when the cursor is over empty space.
     */
    private SoundEntity currentSound;

    private SeekBar volumeSeekBar;
    private ImageView musicVolumeIcon;
    private Handler previewHandler;
    /**
     * Total project length in ms, zero until the post in changeGlViewSizeDynamic reads it from the
     * engine; seekPlayerTo does nothing while it is zero.
     */
    private int videoDurationMsec;

    private final String TAG = "ConfigVoiceActivity";
    private MediaDatabase mediaDatabase;
    /**
     * Last non-zero video volume seen by the mute button, used to restore all sounds when muting
     * is turned off.
     */
    private int savedVolume = 0;

    private VideoPlayer player;
    private VoiceClipService voiceService = null;

    /**
     * The three recording states double as Message.what codes for PreviewHandler, so their values
     * stay clear of the player codes 0, 3, 8, 26 and 44.
     */
    private final int RECORD_IDLE = 2457;
    private final int RECORD_ING = 2458;
    private final int RECORD_DONE = 2459;

    private int recordState = RECORD_IDLE;// RECORD_IDLE, RECORD_ING or RECORD_DONE
    /**
     * Tick length in ms for the recording thread and for each extension of the recording clip on
     * the timeline.
     */
    private int recordInterval = 100;
    /**
     * Clock of the recording thread in ms: it starts at the player's render time and grows by
     * recordInterval per tick until it reaches videoDurationMsec.
     */
    private int recordTime;
    /**
     * Player position in ms, refreshed on each recording tick.
     */
    int recordCurrentMsec;
    /**
     * Timeline position where the last take began; a take that ends too short sends the cursor and
     * player back here.
     */
    private int recordStartMsec;
    /**
     * Wall-clock start of the take; RECORD_DONE subtracts it from the current time to get the
     * recorded length passed to finishRecord.
     */
    private long recordStartTime = 0;
    /**
     * Set when playback for a take begins; the post in restoreClipList pauses and unmutes only
     * while it is set.
     */
    private boolean videoMuted = false;

    /**
     * Clip index seen by the previous time update; -1 before the first, so the first update
     * records the index without comparing clip types.
     */
    int lastSegmentIndex = -1;

    /**
     * Editor's render position in seconds, used to place the player, the source video and the
     * timeline at first focus.
     */
    private float renderTime = 0f;

    /**
     * Clip shown in the editor; the player's clip range is set to just this clip when the engine
     * is built.
     */
    private int clipIndex = 0;

    private TextView lengthTextView;
    private TextView seekTextView;
    /**
     * While true, message 44 does not push volume changes to the engine.
     */
    public boolean suppressSync = false;
    /**
     * Delay in ms before the "too short" tip appears, read from resources.
     */
    private int popupDelay = 0;
    /**
     * Makes the first time update select the sound under the cursor once, whether or not the
     * player is playing.
     */
    private boolean firstUpdate = true;
    /**
     * Set by any recorded, added, deleted or moved sound; back press then asks whether to save.
     */
    private Boolean hasChangesFlag = false;
    private boolean pendingSave = false;
    /**
     * Gates the "too short" tip so it is not shown on a window without focus.
     */
    private boolean hasFocus = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_voice);

        Intent intent = getIntent();
        // The rest of this method dereferences the database without a null check, so the caller
        // must always pass it.
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        // When the extras are missing, the sizes fall back to the static config values kept from
        // an earlier instance, which start at zero.
        editorGlWidth = intent.getIntExtra("glWidthEditor", configGlWidth);
        editorGlHeight = intent.getIntExtra("glHeightEditor", configGlHeight);
        renderTime = intent.getFloatExtra("editorRenderTime", 0f);
        clipIndex = intent.getIntExtra("editorClipIndex", 0);

        voiceClipList = new ArrayList<>();
        if (mediaDatabase.getVoiceList() != null) {
            // A deep copy, so sounds edited in the live list do not change the backup that
            // discarding restores.
            voiceClipList.addAll(SerializationUtil.deepCopyList(mediaDatabase.getVoiceList()));
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        initView();

        initTimelineHandler();

        // Purges only the database's live list; the backup copied above keeps its entries
        // unchanged.
        removeInvalidSoundFromList();
        popupDelay = getResources().getInteger(R.integer.popup_delay_time);
    }

    /**
     * Initialize the timeline updating.
     */
    private void initTimelineHandler() {
        // Created on the main thread, so messages from the timeline view run on the UI thread and
        // may call invalidate.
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

    /**
     * Remove invalid clips from clip list.
     */
    private void removeInvalidSoundFromList() {
        // Remove useless audio attachment.
        if (mediaDatabase != null) {
            ArrayList<SoundEntity> list = mediaDatabase.getVoiceList();
            if (list != null) {
                // Walks from the end so removing index i does not shift entries that have not been
                // checked yet.
                for (int i = list.size() - 1; i >= 0; i--) {
                    SoundEntity sound = list.get(i);
                    // Remove empty or too short segments.
                    if (sound.gVideoEndTime <= sound.gVideoStartTime
                            || sound.duration < 1000) {
                        list.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Ends recording playback: sets play state 4 and unmutes at once, then pauses the player in a
     * post, which runs after the current message finishes.
     */
    private void restoreClipList() {
        player.setPlayState(4);
        MediaPin.getInstance().setVideoMuteExt(false, true);
        previewHandler.post(new Runnable() {

            @Override
            public void run() {
                if (videoMuted) {
                    videoMuted = false;
                    player.pause();
                    previewButton.setVisibility(View.VISIBLE);
                    LogUtil.debug("setVideoVol",
                            "ConfigVoiceActivity.setOnTouchListener ACTION_UP mute:"
                                    + false);
                    MediaPin.getInstance().setVideoMute(false, true);
                }
            }
        });
        // The state turns to RECORD_DONE before the message is sent, so the recording thread's
        // loop test fails and it stops sending ticks while RECORD_DONE finishes the take.
        if (recordState == RECORD_ING) {
            LogUtil.debug(TAG,
                    "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---111");
            recordState = RECORD_DONE;
            previewHandler.sendEmptyMessage(RECORD_DONE);
        }
    }

    private void initView() {
        // 初始化预览画面
        previewFrame = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.conf_preview_container);
        // The preview area is made as tall as the screen is wide, giving a square region for the
        // GL view.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
        previewFrame.setLayoutParams(params);
        previewButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.conf_btn_preview);
        previewContainer = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.fl_preview_container_common);

        muteButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.bt_video_sound_mute);
        muteButton.setVisibility(View.INVISIBLE);
        lengthTextView = (TextView) findViewById(media.video.music.slideshow.effect.R.id.conf_text_length);
        seekTextView = (TextView) findViewById(media.video.music.slideshow.effect.R.id.conf_text_seek);

        timelineView = (VoiceTimelineView) findViewById(media.video.music.slideshow.effect.R.id.conf_timeline_view);
        addMusicButton = (ImageButton) findViewById(media.video.music.slideshow.effect.R.id.conf_add_music);
        deleteMusicButton = (ImageButton) findViewById(media.video.music.slideshow.effect.R.id.conf_del_music);
        addAudioButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.conf_add_audio);

        glContainer = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.conf_rl_fx_openglview);

        volumeSeekLayout = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.conf_ln_seek_volume);
        videoVolumeText = (TextView) findViewById(media.video.music.slideshow.effect.R.id.conf_volume_video);
        musicVolumeIcon = (ImageView) findViewById(media.video.music.slideshow.effect.R.id.conf_volume_music_label);
        musicVolumeText = (TextView) findViewById(media.video.music.slideshow.effect.R.id.conf_volume_music);

        musicVolumeIcon
                .setImageResource(R.drawable.ic_sound_volumn);

        volumeSeekBar = (SeekBar) findViewById(media.video.music.slideshow.effect.R.id.conf_volume_seek);

        // One listener for several views; it branches on the view id.
        ButtonClickListener listener = new ButtonClickListener();

        // Set up the toolbar.
        toolbar = (Toolbar) findViewById(media.video.music.slideshow.effect.R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.toolbox_sound));
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        previewFrame.setOnClickListener(listener);
        previewButton.setOnClickListener(listener);
        deleteMusicButton.setOnClickListener(listener);
        addAudioButton.setOnClickListener(listener);
        muteButton.setOnClickListener(listener);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        // These stay disabled until the engine exists: volume and delete are enabled in the post
        // from changeGlViewSizeDynamic, and add in setSoundViewAttrs.
        addMusicButton.setEnabled(false);
        volumeSeekBar.setEnabled(false);
        deleteMusicButton.setEnabled(false);

        // The add button toggles on the recording field: the first tap starts a take, the second
        // ends it through restoreClipList.
        addMusicButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (player != null) {
                    // At most 50 voice clips; a 51st tap shows a tip and starts nothing.
                    if (mediaDatabase != null
                            && mediaDatabase.getVoiceList() != null
                            && mediaDatabase.getVoiceList().size() >= 50) {
                        TimedToast
                                .show(R.string.tip_config_sound_add_count_50);
                    } else if (recording == false) {
                        // With the microphone permission a take starts at once; without it the
                        // permission is requested with code 1, and onRequestPermissionsResult only
                        // shows a tip, so the user taps again after granting.
                        if (PermissionUtils.checkPermissionGranted(
                                ConfigVoiceActivity.this,
                                Manifest.permission.RECORD_AUDIO)) {
                            startRecord();
                        } else {
                            ActivityCompat.requestPermissions(
                                    ConfigVoiceActivity.this,
                                    new String[]{Manifest.permission.RECORD_AUDIO},
                                    1);
                        }
                        // The toggle flips even when startRecord did not start a take; the next
                        // tap then goes through restoreClipList, which finalizes only while
                        // recordState is RECORD_ING.
                        recording = true;
                        // Passing true installs a listener that consumes all touches, so the
                        // timeline cannot be dragged during a take.
                        if (recordState == RECORD_ING)
                            setTimelineTouchEnabled(true);
                    } else {
                        recording = false;
                        restoreClipList();
                        // Unblocks the timeline unless a take is still running.
                        if (recordState != RECORD_ING)
                            setTimelineTouchEnabled(false);
                    }
                }
            }
        });

        previewHandler = new PreviewHandler();
        timelineView.setOnTimelineListener(this);
        seekTextView.setText(SystemUtility.getTimeMinSecFormt(0));

        durationButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.bt_duration_selection);
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSetUpDurationDialog();
            }
        });
    }

    /**
     * Sets whether the timeline consumes, and so blocks, its own touch events.
     *
     * @param b true to block timeline touches
     */
    private void setTimelineTouchEnabled(final boolean b) {
        // Each call replaces the timeline's touch listener; returning true consumes the event so
        // the view's own touch handling never runs, and false lets it through.
        timelineView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return b;
            }
        });
    }

    /**
     * Runs on the main thread; the player, the recording thread and this activity send it
     * messages, and it applies all of them to the views, the player and the voice service.
     */
    private class PreviewHandler extends Handler {

        /**
         * Play current frame after seek.
         *
         * @param time render time in seconds
         */
        private void previewFrame(float time) {
            // Time is in seconds; the clip under it is looked up in the engine's project, and
            // image clips need no video seek.
            if (player != null && effectManager != null) {
                int idx = effectManager.getClipIndex(time);
                ArrayList<MediaClip2> clipList = effectManager.getMediaProject().getClipList();
                if (clipList != null) {
                    LogUtil.debug("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                        + idx);
                    MediaClip2 curMediaClip = clipList.get(idx);
                    if (curMediaClip.type != MediaType.Image) {
                        // Offset into the source file in seconds: playhead minus the clip's
                        // timeline start plus its trim start. For playhead 12.5, clip start 10 and
                        // trim 3, it is 5.5 s, sent as 5510 ms below.
                        final float milliseconds = player.getRenderTime() - curMediaClip.gVideoClipStartTime + curMediaClip.trimStartTime;
                        LogUtil.debug(TAG, "prepared===" + player.getRenderTime() + "==="
                            + curMediaClip.gVideoClipStartTime + "==="
                            + curMediaClip.trimStartTime);
                        // Offsets of 0.1 s or less are not sought, so a clip at its very start
                        // plays from where the decoder is.
                        if (milliseconds > 0.1) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.debug("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                    player.seekVideo((int) (milliseconds  * 1000) + 10);
                                }
                            }, 0);
                        }
                        // Video decoding is restarted for any non-image clip, whether or not a
                        // seek was queued above.
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (player != null) {
                                    player.startVideo();
                                }
                            }
                        },0);
                    }

                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops every message, recording ticks included, until both objects exist.
            if (player == null || effectManager == null) {
                return;
            }

            switch (msg.what) {
                // Playback stopped: a running take is finalized and unlocked, and the voice
                // service is rewound to 0 without playing.
                case 0: // play stopped
                    LogUtil.debug(TAG,
                            "ConfigVoiceActivity PreviewHandler.handleMessage FX_STATE_PLAY_STOP");
                    player.stop();
                    previewButton.setVisibility(View.VISIBLE);
                    if (recordState == RECORD_ING) {
                        LogUtil.debug(TAG,
                                "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---555");
                        restoreClipList();
                        setTimelineTouchEnabled(false);
                    }
                    if (voiceService != null) {
                        voiceService.seekTo(0, false);
                    }

                    break;
                // Player time callback; both bundle values are in seconds.
                case 3: { // current play time updated
                    Bundle data = msg.getData();
                    float renderTime = data.getFloat("cur_time");
                    float videoDuration = data.getFloat("total_time");

                    // Truncation can leave the last update one ms short of the end; that case is
                    // snapped to the full length. For total 30.0 and playhead 29.999 the 29999
                    // becomes 30000.
                    int tempTimelineMsec = (int) (renderTime * 1000);
                    if (tempTimelineMsec == (int) (videoDuration * 1000) - 1) {
                        tempTimelineMsec = (int) (videoDuration * 1000);
                    }

                    // The service is driven by the player's own render time, not the bundle value.
                    int currentRenderTime = (int) (player.getRenderTime() * 1000);
                    if(voiceService != null){
                        voiceService.updateTime(currentRenderTime);
                    }
                    LogUtil.debug(TAG,
                            "FX_STATE_PLAY_UPDATE_CURRENT_TIME renderTime:"
                                    + renderTime + "--->currentRenderTime:"
                                    + currentRenderTime);

                    // A time of zero means playback went back to the start: the timeline is reset
                    // and the sound under the cursor is chosen 300 ms later, after the view
                    // settles.
                    if (renderTime == 0) {
                        if (!player.isPlaying()) {
                            pauseMusic();
                        }
                        timelineView.setTimelinePosition(0, false);
                        seekTextView.setText(SystemUtility.getTimeMinSecFormt(0));
                        previewHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                currentSound = timelineView.selectSoundAtCursor(true);
                                setSoundViewAttrs(currentSound, recordState);
                            }
                        }, 300);
                        previewFrame(renderTime);

                    } else if (player.isPlaying() && recordState != RECORD_ING) {
                        currentSound = timelineView.selectSoundAtCursor(false);
                        setSoundViewAttrs(currentSound, recordState);
                        timelineView.setTimelinePosition(tempTimelineMsec, false);
                        seekTextView.setText(SystemUtility.getTimeMinSecFormt(tempTimelineMsec));
                    }

                    // The first update.
                    if (firstUpdate) {
                        firstUpdate = false;

                        currentSound = timelineView.selectSoundAtCursor(true);
                        setSoundViewAttrs(currentSound, recordState);
                    }

                    // Detects a move to another clip; both indexes are checked against the list
                    // size before use.
                    int tmp_cur_clip_index = Integer.valueOf(effectManager.getClipIndex(renderTime));
                    if (lastSegmentIndex != tmp_cur_clip_index) {
                        ArrayList<MediaClip2> clipList = effectManager.getMediaProject().getClipList();
                        if (lastSegmentIndex >= 0 && clipList.size() - 1 >= lastSegmentIndex
                                && tmp_cur_clip_index >= 0 && clipList.size() - 1 >= tmp_cur_clip_index) {
                            MediaClip2 clip1 = clipList.get(lastSegmentIndex);
                            MediaClip2 clip2 = clipList.get(tmp_cur_clip_index);
                            // Leaving a video clip for an image stops decoding and clears the file
                            // path; entering a video from an image clears the path so the new file
                            // is loaded.
                            if (clip1.type == MediaType.Video && clip2.type == MediaType.Image) {
                                player.stopVideo();
                                player.resetVideoFilePath();
                            } else if (clip1.type == MediaType.Image && clip2.type == MediaType.Video) {
                                player.resetVideoFilePath();
                            }
                        }
                        lastSegmentIndex = tmp_cur_clip_index;
                    }
                    break;
                }

                // Message 8 is queued during the first focus, and firstLoad is set right after
                // that call returns, so it is true by the time this runs; the project is then
                // prepared from position 0 in play mode 1.
                case 8: { // load the project on first start
                    if (firstLoad) {
                        effectManager.setMediaDatabase(mediaDatabase);
                        effectManager.prepare(true, 0);
                        player.setPlayMode(1);
                    }
                    break;
                }

                // Recording tick from the worker thread: the recording clip grows by one interval
                // and the result decides whether the take goes on.
                case RECORD_ING:
                    LogUtil.debug(TAG,
                            "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING recordTime:"
                                    + recordTime);
                    int renderTime = (int) (player.getRenderTime() * 1000);
                    int state = timelineView.extendRecordClip(recordInterval);
                    recordCurrentMsec = renderTime;

                    LogUtil.debug(TAG,
                            "ConfigVoiceActivity PreviewHandler.handleMessage state:"
                                    + state);
                    // The log texts mark 0 as an error, 1 as done and 2 as still recording; both 0
                    // and 1 finalize the take.
                    switch (state) {
                        case 0:
                            LogUtil.debug(TAG,
                                    "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING record_ing error!");
                            // The state check lets only one RECORD_DONE be sent from here even if
                            // further ticks arrive before it is handled.
                            if (recordState != RECORD_DONE) {
                                LogUtil.debug(
                                        TAG,
                                        "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---333");
                                recordState = RECORD_DONE;
                                sendEmptyMessage(RECORD_DONE);
                            }
                            break;
                        case 1:
                            LogUtil.debug(TAG,
                                    "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING record_done!");
                            if (recordState != RECORD_DONE) {
                                LogUtil.debug(
                                        TAG,
                                        "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---444");
                                recordState = RECORD_DONE;
                                sendEmptyMessage(RECORD_DONE);
                            }
                            break;
                        case 2:
                            LogUtil.debug(
                                    TAG,
                                    "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING recording...");
                            break;
                        default:
                            break;
                    }
                    break;
                // Finalizes a take: unmutes video, stops the recorder to get the file path, and
                // hands the path and the elapsed wall-clock time to the timeline.
                case RECORD_DONE: {
                    MediaPin.getInstance().setVideoMuteExt(false, true);
                    LogUtil.debug(TAG,
                            "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE");
                    long timeTmp = System.currentTimeMillis() - recordStartTime;
                    String path = RecordHelper
                            .stopRecord(ConfigVoiceActivity.this);

                    int type = timelineView.finishRecord(
                            ConfigVoiceActivity.this, path, timeTmp);
                    LogUtil.debug(TAG,
                            "ConfigVoiceActivity PreviewHandler.handleMessage type:"
                                    + type);

                    switch (type) {
                        // The take is too short: the cursor and player return to where it began
                        // and the add buttons come back, with a tip after popupDelay if the window
                        // still has focus.
                        case 1: // too short

                            LogUtil.warn(
                                    TAG,
                                    "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE recorded too short~");
                            currentSound = null;
                            timelineView.setTimelinePosition(recordStartMsec,
                                    true);
                            seekPlayerTo(recordStartMsec);
                            addMusicButton.setVisibility(View.VISIBLE);
                            deleteMusicButton.setVisibility(View.GONE);
                            addAudioButton.setVisibility(View.VISIBLE);
                            addMusicButton.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (!isFinishing() && hasFocus) {
                                        TipPopup.show(ConfigVoiceActivity.this, addMusicButton,
                                                R.string.record_too_short, 0, 0, 0);
                                    }
                                }
                            }, popupDelay);

                            break;
                        case 0: // error
                            LogUtil.warn(
                                    TAG,
                                    "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE recorded error~");
                            break;
                        // The take was kept: the service gets the new list so the clip is heard on
                        // the next play.
                        case 2: // complete
                            LogUtil.debug(
                                    TAG,
                                    "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE recorded ok~");
                            if (voiceService != null) {
                                voiceService.setVoiceList(mediaDatabase.getVoiceList());
                            }
                            hasChangesFlag = true;
                            TimedToast.show(R.string.record_completed);
                            break;
                        default:
                            break;
                    }
                    // Runs for every result: pause, unlock the timeline, reset the add toggle and
                    // purge invalid clips. recordState stays RECORD_DONE, which startRecord
                    // accepts for a new take.
                    player.pause();
                    previewButton.setVisibility(View.VISIBLE);
                    setTimelineTouchEnabled(false);

                    recording = false;

                    removeInvalidSoundFromList();

                    LogUtil.debug(TAG,
                            "ConfigVoiceActivity PreviewHandler.handleMessage recordTime="
                                    + recordTime + "  path=" + path
                                    + "<timeTmp--->" + timeTmp);
                    break;
                }

                // Redisplays the frame at the player's current render time.
                case 26:
                    Bundle data = msg.getData();
                    final boolean isComplete = data.getBoolean("state");
                    previewFrame(player.getRenderTime());
                    break;
                // Pushes the database's audio settings to the engine; sent after volume changes
                // and after the last sound is deleted.
                case 44:
                    if (!suppressSync) {
                        if (effectManager != null) {
                            effectManager.updateAudio(mediaDatabase);
                            suppressSync = false;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    /**
     * Home goes through the back logic, which may ask first; the tick applies changes without
     * asking.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == media.video.music.slideshow.effect.R.id.action_next_tick) {
            onApplyChange(true);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Add-button toggle, set on the first tap and cleared on the second or when a take is
     * finalized; recordState tracks the take itself.
     */
    private boolean recording;

    /**
     * Starts recording a voice clip at the current position, unless already recording.
     */
    void startRecord() {
        // Purges invalid clips first, so the space search below ignores them.
        removeInvalidSoundFromList();
        if (recordState == RECORD_ING) { // already recording
        } else { // start recording
            // Moves the cursor to the playhead and tries to create the new sound there, inside the
            // clip under it.
            int index = effectManager.getClipIndex(player
                    .getRenderTime());

            timelineView.setTimelineByMsec((int) (player.getRenderTime() * 1000));

            MediaClip2 clip = effectManager.getClip(index);
            currentSound = timelineView.createSoundAtCursor(clip, true, true);

            // No room at the cursor: a tip is shown and an analytics event carries the duration,
            // the cursor and every voice clip range; any exception while building it is ignored.
            if (currentSound == null) {
                TimedToast.show(R.string.timeline_not_space);
                try {
                    String extra = "dura=" + videoDurationMsec + " - cur="
                            + timelineView.getMsecForTimeline() + "{";
                    for (int ii = 0; ii < mediaDatabase.getVoiceList().size(); ii++) {
                        SoundEntity sound = mediaDatabase.getVoiceList().get(
                                ii);
                        extra += "g0=" + sound.gVideoStartTime + "-g1="
                                + sound.gVideoEndTime + " | ";
                    }
                    extra += "}";

                    MobclickAgent.onEvent(ConfigVoiceActivity.this,
                            "CONFIG_VOICE_NO_SPACE_NEW", extra);
                } catch (Exception e) {
                }
            } else {
                player.pause();
                int res;
                // Start codes: 0 storage unavailable, 1 silent failure, 2 recording not allowed, 3
                // audio error, each removing the placeholder sound; any other value means
                // recording began.
                res = RecordHelper.startRecord(this);
                recordStartTime = TimeUtil.nowMillis();
                recordStartMsec = timelineView.getMsecForTimeline();
                switch (res) {
                    case 0:// 存储无效
                        TimedToast.show(R.string.unvailable_sd);
                        timelineView.removeSound(currentSound, true);
                        break;
                    case 1:
                        timelineView.removeSound(currentSound, true);
                        break;
                    case 2:
                        TimedToast.show(R.string.disallow_record_tips);
                        timelineView.removeSound(currentSound, true);
                        break;
                    case 3:
                        TimedToast.show(R.string.audio_exception);
                        timelineView.removeSound(currentSound, true);
                        break;
                    default:
                        LogUtil.debug(TAG,
                                "ConfigVoiceActivity.setOnTouchListener RECORD_ING---111");
                        // The state must be RECORD_ING before the thread starts, because the loop
                        // reads it as its run condition.
                        recordState = RECORD_ING;
                        timelineView.loadFramesFirst();
                        player.setPlayState(7);
                        MediaPin.getInstance().setVideoMuteExt(true, true);
                        // Worker clock, separate from the player: every 100 ms it sends a tick,
                        // and on reaching the video length it ends the take. Starting at 28000 of
                        // 30000, twenty ticks bring recordTime to 30000, and the next pass sends
                        // RECORD_DONE.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                recordTime = (int) (player.getRenderTime() * 1000);
                                while (recordState == RECORD_ING) {
                                    LogUtil.debug(TAG,
                                            "ConfigVoiceActivity.startRecord recording^^^ recordTime："
                                                    + recordTime
                                                    + " videoMsecDuration:"
                                                    + videoDurationMsec);
                                    // Video is muted again on every pass, so the microphone does
                                    // not pick up the video's sound.
                                    MediaPin.getInstance().setVideoMute(true, true);
                                    if (recordTime >= videoDurationMsec) {
                                        // stop sends...
                                        recordState = RECORD_DONE;
                                        previewHandler
                                                .sendEmptyMessage(RECORD_DONE);
                                        // Jumps back to the loop test, which now fails because the
                                        // state is RECORD_DONE.
                                        continue;
                                    }
                                    try {
                                        Thread.sleep(recordInterval);
                                        recordTime += recordInterval;
                                        LogUtil.debug(
                                                TAG,
                                                "ConfigVoiceActivity.startRecord recording^^^ recordTime："
                                                        + recordTime
                                                        + " renderTime:"
                                                        + (int) (player.getRenderTime() * 1000)
                                                        + " videoPos:"
                                                        + MediaPin.getVideoPosition());
                                        previewHandler
                                                .sendEmptyMessage(RECORD_ING);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                        // Playback starts in a post that runs after this method returns; the
                        // button shown just below is hidden by it.
                        previewHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                videoMuted = true;
                                recordCurrentMsec = (int) (player.getRenderTime() * 1000);
                                player.play();
                                previewButton.setVisibility(View.GONE);
                                LogUtil.debug("setVideoVol",
                                        "ConfigVoiceActivity.setOnTouchListener ACTION_DOWN mute:"
                                                + true);
                            }
                        });

                        previewButton.setVisibility(View.VISIBLE);

                        break;
                }
            }
        }
    }

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping the preview only pauses a playing preview; it never starts one.
                case media.video.music.slideshow.effect.R.id.conf_preview_container:
                    if (player != null && recordState != RECORD_ING) {
                        if (player.isPlaying()) {
                            startPlay(true);
                        }
                    }
                    break;
                case media.video.music.slideshow.effect.R.id.conf_btn_preview:
                    if (player != null && recordState != RECORD_ING) {
                        if (!player.isPlaying()) {
                            // A fast scroll still moving is stopped, and play waits 500 ms so the
                            // cursor position settles first.
                            if (timelineView.getFastScrollMovingState()) {
                                timelineView.setFastScrollMoving(false);
                                previewHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startPlay(false);
                                    }
                                }, 500);
                            } else {
                                startPlay(false);
                            }
                        }
                    }
                    break;
                case media.video.music.slideshow.effect.R.id.bt_video_sound_mute:
                    if (player != null) {
                        // Disabled for one second to throttle repeated taps.
                        muteButton.setEnabled(false);
                        muteButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                muteButton.setEnabled(true);
                            }
                        }, 1000);
                        if (player.isPlaying()) {
                            startPlay(true);
                        }
                        // The player is rewound to 0 before the volumes change.
                        player.setRenderTime(0);
                        player.resetVideoFilePath();
                        // refresh data
                        ArrayList<SoundEntity> list = mediaDatabase.getSoundList();
                        if (list != null && list.size() > 0) {
                            int vol = list.get(0).musicset_video;
                            if (vol != 0) {
                                savedVolume = vol;
                            }
                            for (int i = 0; i < list.size(); i++) {
                                SoundEntity sound = list.get(i);
                                if (!muteButton.isSelected()) {
                                    sound.musicset_video = 0;
                                } else {
                                    sound.musicset_video = savedVolume;
                                }
                            }
                        }
                        List<SoundEntity> voiceList = mediaDatabase.getVoiceList();
                        if (voiceList != null && voiceList.size() > 0) {
                            int vol = voiceList.get(0).musicset_video;
                            if (vol != 0) {
                                savedVolume = vol;
                            }
                            for (int i = 0; i < voiceList.size(); i++) {
                                SoundEntity sound = voiceList.get(i);
                                if (!muteButton.isSelected()) {
                                    sound.musicset_video = 0;
                                } else {
                                    sound.musicset_video = savedVolume;
                                }
                            }
                        }

                        muteButton.setSelected(!muteButton.isSelected());
                        // Audio settings reach the engine on a background thread.
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {
                                effectManager.updateAudio(mediaDatabase);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {

                            }
                        }.execute();
                    }
                    break;

                case media.video.music.slideshow.effect.R.id.conf_del_music:
                    if (player != null) {
                        // The player is paused before the confirm dialog opens.
                        player.pause();
                        DialogUtils.showTips(
                                ConfigVoiceActivity.this,
                                getString(R.string.editor_text_dialog_title),
                                getString(R.string.sure_delete_file),
                                false,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            View v) {
                                        // After removal, the sound now under the cursor, if any,
                                        // becomes current.
                                        hasChangesFlag = true;
                                        timelineView
                                                .removeSound(currentSound,
                                                        true);
                                        currentSound = timelineView
                                                .selectSoundAtCursor(false);
                                        setSoundViewAttrs(
                                                currentSound,
                                                recordState);

                                        // Once no voice clips and no sounds remain, message 44
                                        // resyncs the engine's audio.
                                        boolean hasVoice = true;
                                        if (mediaDatabase.getSoundList() != null) {
                                            hasVoice = mediaDatabase
                                                    .getVoiceList()
                                                    .size() != 0
                                                    || mediaDatabase
                                                    .getSoundList()
                                                    .size() != 0;
                                        } else {
                                            hasVoice = mediaDatabase
                                                    .getVoiceList()
                                                    .size() != 0;
                                        }
                                        if (!hasVoice) {// 最后一个也删除了
                                            Message message = new Message();
                                            message.what = 44;
                                            previewHandler
                                                    .sendMessage(message);
                                        }
                                    }
                                });

                        previewButton.setVisibility(View.VISIBLE);

                    }
                    break;
                case media.video.music.slideshow.effect.R.id.conf_add_audio:
                    // Marks a pending added sound before the checks; the picker result or its
                    // absence clears it.
                    timelineView.setCurSound(true);
                    MobclickAgent.onEvent(ConfigVoiceActivity.this, "CLICK_VOICE_ADD_AUDIO");
                    // Same 50-clip limit as recording.
                    if (mediaDatabase != null
                            && mediaDatabase.getVoiceList() != null
                            && mediaDatabase.getVoiceList().size() >= 50) {
                        TimedToast
                                .show(R.string.tip_config_sound_add_count_50);
                    } else if (!mediaDatabase
                            .requestAudioSpace(timelineView
                                            .getMsecForTimeline(),
                                    timelineView.getDurationMsec())) {
                        TimedToast.show(R.string.timeline_not_space);
                        MobclickAgent.onEvent(ConfigVoiceActivity.this, "CLICK_VOICE_ADD_AUDIO_NO_SPACE");
                    } else {
                        int index = effectManager.getClipIndex(player
                                .getRenderTime());
                        timelineView.setTimelineByMsec((int) (player.getRenderTime() * 1000));
                        MediaClip2 clip = effectManager.getClip(index);
                        // Creates the placeholder sound, then opens the audio picker;
                        // onActivityResult fills the placeholder in or drops it.
                        currentSound = timelineView.createSoundAtCursor(clip, false, false);
                        if (currentSound == null) {
                            TimedToast.show(R.string.timeline_not_space);

                            MobclickAgent.onEvent(ConfigVoiceActivity.this, "CLICK_VOICE_ADD_AUDIO_NO_SPACE");
                        } else {
                            ActivityLauncher.startAudioPickerForResult(
                                    ConfigVoiceActivity.this,
                                    null, 0);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * True pauses the preview and voice audio and reselects the sound under the cursor; false
     * reloads clip data and starts playback in play mode -1.
     */
    private void startPlay(boolean callBackState) {
        if (callBackState) {
            pauseMusic();
            player.pause();
            previewButton.setVisibility(View.VISIBLE);

            currentSound = timelineView.selectSoundAtCursor(true);
            setSoundViewAttrs(currentSound, recordState);
        } else {
            timelineView.initClipData();
            startPlay();
            player.play();
            if (player.getPlayMode() != -1) {
                player.setPlayMode(-1);
            }

            previewButton.setVisibility(View.GONE);
            durationButton.setVisibility(View.GONE);
        }
    }

    /**
     * With a bound service, its audio starts at once; otherwise binding starts, and
     * onServiceConnected starts it.
     */
    private synchronized void startPlay() {
        if (voiceService != null) {
            voiceService.play();
            voiceService.setPlayer(player);
        } else {
            bindService();
        }
    }

    private synchronized void pauseMusic() {
        if (voiceService != null) {
            voiceService.pause();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode only; 1 means a file was picked, and any other code drops the
        // placeholder.
        switch (resultCode) {
            case 1: {
                timelineView.setCurSound(false);
                String path = data.getStringExtra("extra_data");
                LogUtil.debug(TAG, "111111111111====>result:" + path
                        + " render_time:" + timelineView.getMsecForTimeline());
                // Index 0 of the result holds the status: 2 means the clip was placed, which
                // updates the service and marks a change.
                int[] result = timelineView.applyRecordedClip(this, path);
                if (result[0] == 2) {
                    MobclickAgent.onEvent(this, "CLICK_VOICE_ADD_AUDIO_SUCCESS");
                    if (voiceService != null) {
                        voiceService.setVoiceList(mediaDatabase.getVoiceList());
                    }
                    hasChangesFlag = true;
                    break;
                }
                if (result[0] == 1) {
                    LogUtil.debug(TAG, "\u97f3\u6548\u65f6\u957f\u592a\u77ed\uff01");
                }
                break;
            }
            default:
                // Nothing picked: drop the placeholder sound.
                timelineView.setCurSound(false);
                timelineView.loadFramesSecond();
                currentSound = null;
                break;
        }
    }

    /**
     * Returns to the editor, keeping the changes or restoring the original voice list.
     */
    private void onApplyChange(boolean applyChanges) {
        // Discarding puts the deep copy back into the database before it is returned.
        if (!applyChanges) {
            mediaDatabase.setVoiceList(voiceClipList);
        }
        // The player and GL view are torn down and the service unbound before the editor gets the
        // database back with result code 6.
        if (player != null) {
            player.stopVideo();
            player.release();
        }

        glContainer.removeAllViews();

        unbindService();

        Intent intent = new Intent(ConfigVoiceActivity.this,
                EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        intent.putExtra("isConfigTextEditor", true);
        intent.putExtra("isConfigStickerEditor", true);
        intent.putExtra("isConfigDrawEditor", true);
        intent.putExtra("glWidthConfig", configGlWidth);
        intent.putExtra("glHeightConfig", configGlHeight);
        setResult(6, intent);
        finish();

    }

    @Override
    public void onBackPressed() {
        // Leaves without asking when nothing changed, dropping anything else done here.
        if (hasChangesFlag) {
            showBackConfirmDialog();
        } else {
            onApplyChange(false);
        }
    }

    /**
     * Asks whether to save the changes before leaving.
     */
    private void showBackConfirmDialog() {
        // Save applies, don't save discards, and any key dismisses the dialog, returning false so
        // the key is still handled.
        DialogUtils.showDialog(this, "",
                getString(R.string.save_operation), false, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View v) {
                        onApplyChange(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View arg0) {
                        onApplyChange(false);
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(
                            DialogInterface dialog,
                            int keyCode,
                            KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                }, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hasFocus = false;
        MobclickAgent.onPause(this);
        // Remembers whether the preview was playing, so onResume can restart it.
        if (player != null && player.isPlaying()) {
            resumeAfterPause = true;
            player.pause();
            player.pauseRender();
            pauseMusic();
        } else {
            resumeAfterPause = false;
        }
    }

    /**
     * Set by onPause when playback was interrupted; onResume clears it after scheduling the
     * restart.
     */
    boolean resumeAfterPause;

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    /**
     * Set when the activity comes back from being stopped.
     */
    private boolean restarted;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Video sound is unmuted on every resume once a player exists.
        if (player != null) {
            MediaPin.getInstance().setVideoMute(false, true);
        }

        if (resumeAfterPause) {
            resumeAfterPause = false;
            // Playback restarts 800 ms later with the voice service.
            previewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.play();
                    startPlay();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }
    }

    @Override
    public void onDestroy() {
        if (timelineView != null) {
            // Timeline bitmaps are freed before the base class tears the activity down.
            timelineView.recycleBitmaps();
        }
        super.onDestroy();
    }

    /**
     * Bind audio service.
     */
    private void bindService() {
        // Binds only when no service is held; BIND_AUTO_CREATE creates the service if needed, and
        // the connection callback delivers it.
        if (voiceService == null) {
            Intent voicebindIntent = new Intent(ConfigVoiceActivity.this,
                    VoiceClipService.class);
            bindService(voicebindIntent, voiceServiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbind audio service.
     */
    private void unbindService() {
        if (voiceService != null) {
            // The service is released and the field cleared before unbinding, so later calls skip
            // it; exceptions are only printed.
            try {
                voiceService.release();
                voiceService = null;
                unbindService(voiceServiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 服务连接对象
    private ServiceConnection voiceServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceService = null;
            LogUtil.debug(TAG, "onServiceDisconnected=============断开绑定============");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.debug(TAG, "onServiceConnected=============绑定成功============");
            // The service gets the current voice list and the player, then starts playing, which
            // completes a start from startPlay.
            voiceService = ((VoiceClipService.VoiceBinder) service).getService();
            if (voiceService != null) {
                voiceService.setVoiceList(mediaDatabase.getVoiceList());
                LogUtil.debug(TAG,
                        "onServiceConnected====>"
                                + timelineView.getMsecForTimeline());
                voiceService.play();
                voiceService.setPlayer(player);
            }
        }
    };
    /**
     * Set after the first build of the player; gates project loading in message 8.
     */
    private boolean firstLoad = false;

    @Override
    public void onTimelineChanged(int timelineMsec) {
        // Converts the timeline position to ms, then seeks the paused player. Seeking stays
        // flagged until onSeekRequested clears it.
        int curTimeMsec = timelineView.timelineToMsec((float) timelineMsec);
        LogUtil.debug(TAG, "ConfigVoiceActivity onTimeline msec:" + curTimeMsec
                + " timeline:" + timelineMsec);
        seekTextView.setText(SystemUtility.getTimeMinSecFormt(curTimeMsec));
        player.setSeeking(true);
        seekPlayerTo(curTimeMsec);

        if(player.getPlayMode() != -1 ){
            player.setPlayMode(-1);
        }
    }

    @Override
    public void onSoundSelected(SoundEntity sound) {
        setSoundViewAttrs(sound, recordState);
    }

    /**
     * Touching the timeline pauses a playing preview and its voice audio.
     */
    @Override
    public void onTimelineTouched(VoiceTimelineView view) {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                pauseMusic();
                previewButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSeekRequested(boolean upevent,  float  seconds) {
        setSoundViewAttrs(timelineView.getCurSoundEntity(), recordState);
        // 200 ms after a seek, the service is moved to the player's position and keeps its play
        // state, and the seeking flag is cleared.
        previewHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if(voiceService != null){
                    voiceService.seekTo((int) (player.getRenderTime() * 1000),player.isPlaying());
                }
                player.setSeeking(false);
            }
        }, 200);
    }

    /**
     * Seek to time manually.
     * <p/>
     * This method convert seek time to video play time then seek to it.
     *
     * @param timeline_time
     * @return Index of the clip at the given time.
     */
    private int seekToTime(float timeline_time) {
        int tmp_cur_clip_index = 0;
        if (player == null) {
            return tmp_cur_clip_index;
        }
        player.setRenderTime(timeline_time);

        tmp_cur_clip_index = effectManager.getClipIndex(timeline_time);
        MediaClip clip = mediaDatabase.getClip(tmp_cur_clip_index);
        if (clip != null) {
            if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                float renderTime_0 = effectManager.getClipStartTime(tmp_cur_clip_index);
                int seekTime = (int) ((timeline_time - renderTime_0) * 1000) + clip.getTrimStartTime();
                player.seekVideo(seekTime);
            }
        }

        return tmp_cur_clip_index;
    }

    /**
     * Seeks the paused player to the given timeline position, unless recording.
     */
    private void seekPlayerTo(int msec) {
        // Seeks only a paused player once the length is known; a position at the very end is
        // pulled back 1 ms, so 30000 of 30000 becomes 29.999 s.
        if (player != null && effectManager != null && !player.isPlaying() && videoDurationMsec != 0) {
            float time = (msec == videoDurationMsec ? msec - 1 : msec) / 1000.0F;
            // Skipped during a take, so the recording playhead is not moved.
            if (recordState != RECORD_ING) {
                player.setRenderTime(time);
                ArrayList<MediaClip2> clipList = effectManager.getMediaProject().getClipList();
                if (clipList != null) {
                    MediaClip2 clip = clipList.get(effectManager.getClipIndex(time));
                    if (clip.type == MediaType.Video) {
                        // Source time is trim start plus the offset into the clip, both in
                        // seconds; a negative result is not sought.
                        float offset = time - clip.gVideoClipStartTime;
                        float videoTime = clip.trimStartTime + offset;
                        if (videoTime >= 0.0F) {
                            player.seekVideo((int) (videoTime * 1000));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSoundTrimmed(int type, SoundEntity sound) {
        float renderTime = 0;
        // Type 0 is the sound's start edge and any other value its end; both are converted from ms
        // to seconds.
        if (type == 0) {
            renderTime = (float) sound.gVideoStartTime / 1000f;
        } else {
            renderTime = (float) sound.gVideoEndTime / 1000f;
        }
        timelineView.setTimelinePosition((int) (renderTime * 1000), false);
        setSoundViewAttrs(sound, recordState);

        previewHandler.sendEmptyMessage(34);

        seekToTime(renderTime);
    }

    /**
     * Same seek as for a trim, and the edit also marks the activity as changed.
     */
    @Override
    public void onSoundReleased(int type, SoundEntity sound) {
        float renderTime = 0;
        if (type == 0) {
            renderTime = (float) sound.gVideoStartTime / 1000f;
            seekToTime(renderTime);
        } else {
            renderTime = (float) sound.gVideoEndTime / 1000f;
            seekToTime(renderTime);
        }
        timelineView.setTimelinePosition((int) (renderTime * 1000), false);
        seekTextView.setText(SystemUtility.getTimeMinSecFormt((int) (renderTime * 1000)));
        setSoundViewAttrs(sound, recordState);
        hasChangesFlag = true;

        Message message = new Message();
        message.what = 34;
        previewHandler.sendMessage(message);
    }

    /**
     * Set up children views attributes by data of given sound.
     *
     * @param soundEntity
     */
    private void setSoundViewAttrs(SoundEntity soundEntity, int recordState) {
        // Also updates currentSound, so the delete, volume and duration actions follow the last
        // sound shown.
        currentSound = soundEntity;

        if (soundEntity != null) {
            // During a take the add button shows selected and the volume bar is hidden; otherwise
            // a sound under the cursor shows delete and the volume bar.
            if (recordState == RECORD_ING) {
                addMusicButton.setSelected(true);
                addMusicButton.setVisibility(View.VISIBLE);
                deleteMusicButton.setVisibility(View.GONE);
                durationButton.setVisibility(View.GONE);
                volumeSeekLayout.setVisibility(View.GONE);
                // The bar holds the video share and music gets the rest, so 30 shows 30% and 70%.
                volumeSeekBar.setProgress(soundEntity.musicset_video);
                videoVolumeText.setText(soundEntity.musicset_video + "%");
                musicVolumeText.setText((100 - soundEntity.musicset_video)
                        + "%");
            } else {
                addMusicButton.setSelected(false);
                addMusicButton.setVisibility(View.GONE);
                deleteMusicButton.setVisibility(View.VISIBLE);
                durationButton.setVisibility(View.GONE);
                volumeSeekLayout.setVisibility(View.VISIBLE);
                volumeSeekBar.setProgress(soundEntity.musicset_video);
                videoVolumeText.setText(soundEntity.musicset_video + "%");
                musicVolumeText.setText((100 - soundEntity.musicset_video)
                        + "%");
            }
        } else {
            addMusicButton.setVisibility(View.VISIBLE);
            deleteMusicButton.setVisibility(View.GONE);
            durationButton.setVisibility(View.GONE);
            volumeSeekLayout.setVisibility(View.GONE);
            if (recordState == RECORD_ING) {
                addMusicButton.setSelected(true);
            } else {
                addMusicButton.setSelected(false);
            }
        }

        // The first call after start enables the add button.
        if (!addMusicButton.isEnabled()) {
            addMusicButton.setEnabled(true);
        }
        // The add-audio button follows the add button's visibility; INVISIBLE keeps its layout
        // space.
        if (addMusicButton.getVisibility() == View.VISIBLE) {
            addAudioButton.setVisibility(View.VISIBLE);
        } else {
            addAudioButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Dynamically change opengl view's size.
     */
    private void changeGlViewSizeDynamic() {
        // Destroy current opengl view.
        if (player != null) {
            glContainer.removeView(player.getView());
            player.release();
            player = null;
        }
        // Destroy effect manager.
        FxManager.init();
        effectManager = null;

        player = new VideoPlayer(this, previewHandler);

        RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(
                editorGlWidth, editorGlHeight);
        player.getView().setLayoutParams(rl_params);
        FxManager.setScreenSize(editorGlWidth, editorGlHeight);
        player.getView().setVisibility(View.VISIBLE);

        // add framelayout to parent
        glContainer.removeAllViews();
        glContainer.addView(player.getView());

        FrameLayout.LayoutParams fl_params = new FrameLayout.LayoutParams(
                editorGlWidth, editorGlHeight, Gravity.CENTER);
        previewContainer.setLayoutParams(fl_params);

        LogUtil.debug("OpenGL", "changeGlViewSizeDynamic width:" + editorGlWidth
                + " height:" + editorGlHeight);

        // Initialize config glview size.
        configGlWidth = player.getView().getWidth() == 0 ? editorGlWidth
                : player.getView().getWidth();
        configGlHeight = player.getView().getHeight() == 0 ? editorGlHeight
                : player.getView().getHeight();

        // Build new effect manager to adapt to new glview size.
        if (effectManager == null) {
            // Restores the editor's position and limits the player to the clip shown there before
            // the engine is built.
            player.setRenderTime(renderTime);
            player.setClipRange(clipIndex, clipIndex + 1);
            effectManager = new EditorEngine(this, player, previewHandler);

            // Message 8 is queued before the post below, so the project is prepared before its
            // total duration is read.
            Message message = new Message();
            message.what = 8;
            previewHandler.sendMessage(message);

            // Load timeline draw data.
            previewHandler.post(new Runnable() {

                @Override
                public void run() {

                    volumeSeekBar.setEnabled(true);
                    deleteMusicButton.setEnabled(true);
                    float duration = effectManager.getMediaProject().getTotalDuration();
                    videoDurationMsec = (int) (duration * 1000);
                    timelineView.loadDatabase(mediaDatabase, videoDurationMsec);
                    timelineView.setMEventHandler(timelineHandler);
                    lengthTextView.setText("" + SystemUtility.getTimeMinSecFormt(((int) (duration * 1000))));

                    LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE",
                            "changeGlViewSizeDynamic--->" + duration);
                }
            });

        }

    }

    /**
     * First focus is the first point where the GL container has a size, so setup happens here
     * once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        this.hasFocus = true;

        // Initialize the activity.
        if (needsInit) {
            needsInit = false;
            baseHeight = glContainer.getY();

            changeGlViewSizeDynamic();
            firstLoad = true;

            // Runs after project loading: seeks the source video to the editor's position, places
            // the timeline there and selects the sound under it.
            previewHandler.post(new Runnable() {

                @Override
                public void run() {
                    //update BottomView
                    MediaClip clip = mediaDatabase.getClip(clipIndex);
                    if (clip != null) {
                        if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                            float renderTime_0 = effectManager.getClipStartTime(clipIndex);
                            int seekTime = (int) ((renderTime - renderTime_0) * 1000) + clip.getTrimStartTime();
                            player.seekVideo(seekTime);
                        }
                    }
                    timelineView.setTimelinePosition((int) (renderTime * 1000), false);
                    seekTextView.setText(SystemUtility.getTimeMinSecFormt((int) (renderTime * 1000)));
                    currentSound = timelineView.selectSoundAtCursor(false);
                    setSoundViewAttrs(currentSound, recordState);
                }
            });
        }
    }

    @Override
    public void onProgressChanged(SeekBar view, int value, boolean byUser) {
        int maxVolume = 100;
        // 100 is clamped to 99; setProgress raises a nested call with 99 and byUser false, and
        // this call also goes on with 99.
        if (value == maxVolume) {
            value--;
            volumeSeekBar.setProgress(value);
        }

        int videoVolume = value;
        int musicVolume = maxVolume - value;
        videoVolumeText.setText(videoVolume + "%");
        musicVolumeText.setText(musicVolume + "%");

        // In per-sound mode only a user drag changes the current sound; otherwise every voice clip
        // and sound gets the value, even from a programmatic change.
        if (FxConfig.adjustCurrentSoundOnly) {
            if (byUser) {
                if(mediaDatabase.isVideosMute) {
                }
                if (currentSound != null) {
                    currentSound.musicset_video = value;
                    currentSound.musicset_video_tmp = value;
                }
            }
        } else {
            ArrayList<SoundEntity> list = mediaDatabase.getVoiceList();
            if (list != null) {
                final int size = list.size();
                for (int i = 0; i < size; i++) {
                    SoundEntity sound = list.get(i);
                    if (sound != null) {
                        sound.musicset_video = value;
                    }
                }
            }
            list = mediaDatabase.getSoundList();
            if (list != null) {
                final int size = list.size();
                for (int i = 0; i < size; i++) {
                    SoundEntity sound = list.get(i);
                    if (sound != null) {
                        sound.musicset_video = value;
                    }
                }
            }
        }
        if (voiceService != null) {
            // The service volume is the music share: a value of 30 gives 0.7 on both channels.
            float musicVolumn = (float) musicVolume / 100;
            voiceService.setVolume(musicVolumn, musicVolumn);
        }

        // A user drag to 0 shows a mute tip, and any user drag flags the database.
        if (byUser) {
            if (value == 0) {
                TimedToast.show(R.string.video_mute_tip);
            }
            mediaDatabase.isVideosMuteAdjustVolume = true;
        }

        // Every change, user or not, sends message 44 to push audio to the engine.
        Message message = new Message();
        message.what = 44;
        previewHandler.sendMessage(message);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Show set up duration dialog.
     */
    private void showSetUpDurationDialog() {
        // If there's a sound attached to timeline, show dialog for setting up
        // duration value.
        if (player != null && effectManager != null && currentSound != null) {
            // The dialog needs a paused player and a current sound.
            if (player.isPlaying()) {
                TimedToast.show(R.string.voice_info1);
            } else {
                View.OnClickListener continueOnClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        boolean changed = false;
                        // The dialog stores the chosen start and end in ms as an int array on the
                        // view's tag.
                        int[] val = (int[]) v.getTag();

                        if (val[0] != currentSound.gVideoStartTime) {
                            currentSound.gVideoStartTime = val[0];
                            changed = true;
                        }
                        if (val[1] != currentSound.gVideoEndTime) {
                            currentSound.gVideoEndTime = val[1];
                            changed = true;
                        }
                        if (changed) {
                            StatisticsUtil.onEventObject("使用FastSetting", new JSONObject());
                            timelineView.setCurSoundEntity(currentSound);
                            // The cursor goes 100 ms past the new start, so the edited sound stays
                            // under it.
                            timelineView.setTimelinePosition(currentSound.gVideoStartTime + 100, true);

                            Message message = new Message();
                            message.what = 13;
                            previewHandler.sendMessage(message);
                        }

                    }
                };
                // Bounds of free space around the sound; subtracting its duration turns the upper
                // bound into the latest start. For 2000 to 20000 and duration 5000, the range
                // becomes 2000 to 15000.
                int[] bounds = timelineView.getSoundBounds(currentSound);
                bounds[1] -= currentSound.duration;

                int tempTimeLength = (int) (player.getRenderTime() * 1000);
                DialogUtils.showDurationInputFull(this, continueOnClickListener,
                        null, bounds[0], bounds[1], tempTimeLength,
                        currentSound.gVideoStartTime, currentSound.gVideoEndTime,
                        true, currentSound.duration, 13);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.debug(null, "onRequestPermissionsResult "
                        + "requestCode:" + requestCode
                        + " permissions:" + LogUtil.joinObjects(permissions)
                        + " grantResults:" + LogUtil.joinInts(grantResults));
        switch (requestCode) {
            // Code 1 matches the microphone request from the add button; the result only shows a
            // tip and does not start a take.
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TimedToast.show(R.string.user_permit_permission_audio_recorder_tip);
                } else {
                    TimedToast.show(R.string.user_refuse_permission_audio_recorder_tip);
                }
                break;
            default:
                break;
        }
    }

}
