/*
 * Lets the user place, trim, re-volume, mute and delete background music on a video project's
 * timeline while previewing the result through a GL video player and a bound audio service. The
 * project arrives as a serialized MediaDatabase with a start render time and clip index; its sound
 * list is deep-copied first so a cancel can restore it. The player and engine are built on first
 * window focus, and PlaybackHandler then reacts to numbered messages: 8 prepares, 3 reports
 * progress, 0 stops, 26 seeks the decoder and 44 pushes the current sound settings into the
 * engine. Timeline callbacks move the player, the decoder and the audio service together. New
 * music is picked in MusicActivityNew and added in an edit mode that is left by confirm, back or
 * reaching the sound's end, and the edited database goes back to the editor with result code 6.
 */
package media.video.music.slideshow.effect.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import hl.productor.engine.VideoPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.model.MediaClip2;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.tool.BaseTimelineView;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.MusicTimelineView;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.tool.TipPopup;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.SerializationUtil;
import media.video.music.slideshow.effect.util.StatisticsUtil;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;

public class ConfigMusicActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
        MusicTimelineView.TimelineListener {

    /**
     * Created in setupPlayer and released in exitEditor; most callbacks check it for null because
     * timeline and button events can arrive before the first window focus builds it.
     */
    private VideoPlayer glPlayer;
    /**
     * Built in setupPlayer right after the player; PlaybackHandler drops every message while this
     * or the player is still null.
     */
    private EditorEngine editorEngine;
    private final String logTag = "ConfigMusicActivity";
    /**
     * The project being edited; its sound and voice lists are changed in place by every control
     * here, and the whole object is handed back to the caller on exit.
     */
    private MediaDatabase mediaDatabase;
    private RelativeLayout glViewContainer;
    private FrameLayout previewContainerCommon;
    private Button previewButton;
    private TextView lengthText;
    private LinearLayout volumeLayout;
    private TextView videoVolumeText;
    private TextView musicVolumeText;
    private SeekBar volumeSeekBar;
    private TextView seekTimeText;
    private MusicTimelineView timelineView;
    /**
     * Preview size read from the intent in onCreate and applied to both the GL view and the common
     * preview frame in setupPlayer.
     */
    public static int glWidth = 0;
    public static int glHeight = 0;
    public static boolean playbackEnabled = true;
    /**
     * A PlaybackHandler; the player and the engine are constructed with it, so it receives their
     * state messages as well as the internal 8 and 44 messages sent from this class.
     */
    private Handler playbackHandler;
    /**
     * Only message 10 is handled (a timeline redraw); the timeline view is given this handler, and
     * the one-time tip popup is also posted on it.
     */
    private Handler uiHandler;
    private String loadType;
    public static int screenWidth;
    public static int screenHeight;
    private Toolbar toolbar;
    /**
     * Restored into every entity's video volume when mute is switched off; it is only overwritten
     * by a nonzero value, so a zero-volume first entry keeps the older value.
     */
    private int lastVideoVolume = 0;// 静音前的音量值
    /**
     * Null until the first bind completes and again after unbind or a disconnect; every use is
     * guarded, and resumeAudio binds when it finds it null.
     */
    private AudioClipService audioService = null;
    /**
     * -1 means no progress message has been seen yet, so the first update only records the clip
     * index and skips the clip-change handling.
     */
    int lastClipIndex = -1;
    /**
     * Guards message 44 so the engine's sound update is not started again while one is running.
     */
    public boolean saving = false;
    /**
     * Set when a sound is added, deleted or has an edge moved; with it set, back asks whether to
     * save instead of leaving straight away.
     */
    private Boolean needsRefresh = false;
    private int popupDelayTime = 0;
    private boolean restarted;
    /**
     * Keeps the precise-time tip to at most one showing per activity instance.
     */
    private boolean popupShown = false;
    private Button durationButton;
    /**
     * Timeline length in milliseconds, filled by the runnable posted in setupPlayer; while it is 0
     * seekAudioTo does nothing.
     */
    private int totalDuration;
    private ImageButton addMusicButton;
    private ImageButton deleteMusicButton;
    private FrameLayout previewContainer;
    private Button muteButton;
    /**
     * Snapshot taken in onCreate and put back by exitEditor(false), so Cancel undoes every change
     * made in this screen.
     */
    private ArrayList<SoundEntity> originalSoundList;
    private ImageButton cancelMusicButton;
    private ImageButton confirmMusicButton;

    /**
     * Playback only starts once the bind completes; a disconnect just clears the field so the next
     * resumeAudio binds again.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            audioService = null;
            LogUtil.info(logTag, "onServiceDisconnected=============断开绑定============");
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
            LogUtil.info(logTag, "onServiceConnected =============绑定成功============");
            // On connect the service gets the current sound list, starts playing and is attached
            // to the player, whose render time it follows.
            audioService = ((AudioClipService.AudioBinder)binder).getService();
            if (audioService != null) {
                audioService.setSoundList(mediaDatabase.getSoundList());
                LogUtil.info(logTag, "onServiceConnected====>" + timelineView.getMsecForTimeline());
                audioService.startPlay();
                audioService.setPlayer(glPlayer);
            }
        }
    };
    /**
     * Start position in seconds from the intent; replaced by the music picker's static result in
     * onActivityResult and used to place the cursor after setup.
     */
    private float renderTime = 0.0f;
    private int editorClipIndex = 0;

    /**
     * Reads the project and start position from the intent, snapshots the sounds and builds the
     * views; the player itself is not built until onWindowFocusChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(media.video.music.slideshow.effect.R.layout.activity_conf_music);

        LogUtil.info(logTag, "xxw onCreate===>");
        // 取得跳转过来时的项目数据和编译时的宽高
        Intent intent = getIntent();
        // The intent must carry the project; it is dereferenced a few lines later with no null
        // check.
        mediaDatabase = (MediaDatabase)intent.getSerializableExtra("serializableImgData");
        loadType = intent.getStringExtra("load_type");
        // Falls back to the static default size left by an earlier setupPlayer in this process, or
        // 0 if none has run yet.
        glWidth = intent.getIntExtra("glWidthEditor", defaultGlWidth);
        glHeight = intent.getIntExtra("glHeightEditor", defaultGlHeight);
        renderTime = intent.getFloatExtra("editorRenderTime", 0.0f);
        editorClipIndex = intent.getIntExtra("editorClipIndex", 0);
        originalSoundList = new ArrayList<SoundEntity>();

        if (mediaDatabase.getSoundList() != null) {
            // A deep copy is needed because edits here change the SoundEntity objects themselves,
            // not only the list; a shallow copy would restore already-changed entities.
            originalSoundList.addAll(SerializationUtil.deepCopyList(mediaDatabase.getSoundList()));
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Must be set before initViews, which uses screenWidth as the preview container's height
        // to make the preview square.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        initViews();
        initHandler();

        popupDelayTime = getResources().getInteger(media.video.music.slideshow.effect.R.integer.popup_delay_time);
    }

    /**
     * The timeline view sends message 10 through this handler to ask for a redraw on the main
     * thread.
     */
    private void initHandler() {
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        timelineView.invalidate();
                        break;
                }
            }
        };
    }

    /**
     * Three cases in order: in edit mode back discards the sound being added and stays in this
     * screen; with unsaved changes a save dialog is shown; otherwise the screen exits and restores
     * the original sounds.
     */
    @Override
    public void onBackPressed() {
        if (timelineView.editMode) {
            timelineView.editMode = false;
            if (glPlayer != null && editorEngine != null) {
                if (currentSound != null) {
                    // While in edit mode currentSound is the entity applyNewSound just added, so
                    // this drops the unconfirmed sound from the project.
                    mediaDatabase.getSoundList().remove(
                            currentSound);
                }
                if (glPlayer.isPlaying()) {
                    switchPlayback(true);
                } else {
                    previewButton.setVisibility(View.VISIBLE);
                }
                // After the removal, the controls are reset to whichever remaining sound lies
                // under the cursor, or to the add state if none does.
                currentSound = timelineView.selectSoundAtCursor(true);
                updateControls(currentSound);
                invalidateOptionsMenu();
            }
        } else if (needsRefresh) {
            showSaveDialog();
        } else {
            exitEditor(false);
        }
    }

    /**
     * The first listener keeps the changes and the second reverts them through exitEditor(false);
     * the key listener dismisses the dialog on any key and returns false so the key is not
     * consumed.
     */
    private void showSaveDialog() {
        DialogUtils.showDialog(ConfigMusicActivity.this,
                "", getString(media.video.music.slideshow.effect.R.string.save_operation),
                false, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitEditor(true);

                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitEditor(false);

                    }
                },
                new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                        dialogInterface.dismiss();
                        return false;
                    }
                }, true);
    }

    /**
     * Binds the views and listeners and leaves add, volume, delete and confirm disabled;
     * setupPlayer's posted runnable enables volume and delete, updateControls enables add, and
     * applyNewSound enables confirm.
     */
    private void initViews() {
        previewContainer = (FrameLayout)findViewById(R.id.conf_preview_container);
        previewButton = (Button)findViewById(R.id.conf_btn_preview);

        muteButton = (Button)findViewById(R.id.bt_video_sound_mute);
        muteButton.setVisibility(View.INVISIBLE);
        lengthText = (TextView)findViewById(R.id.conf_text_length);
        volumeLayout = (LinearLayout)findViewById(R.id.conf_ln_seek_volume);
        videoVolumeText = (TextView)findViewById(R.id.conf_volume_video);
        musicVolumeText = (TextView)findViewById(R.id.conf_volume_music);
        volumeSeekBar = (SeekBar)findViewById(R.id.conf_volume_seek);
        seekTimeText = (TextView)findViewById(R.id.conf_text_seek);
        timelineView = (MusicTimelineView)findViewById(R.id.conf_timeline_view);
        addMusicButton = (ImageButton)findViewById(R.id.conf_add_music);
        confirmMusicButton = (ImageButton)findViewById(R.id.conf_confirm_music);
        deleteMusicButton = (ImageButton)findViewById(R.id.conf_del_music);
        cancelMusicButton = (ImageButton)findViewById(R.id.conf_cancel_music);
        // Height equals the screen width, so the preview area is square and as wide as the screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
        previewContainer.setLayoutParams(params);

        glViewContainer = (RelativeLayout)findViewById(R.id.conf_rl_fx_openglview);
        previewContainerCommon = (FrameLayout)findViewById(R.id.fl_preview_container_common);
        ControlClickListener clickListener = new ControlClickListener();

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(media.video.music.slideshow.effect.R.string.toolbox_multi_music));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(media.video.music.slideshow.effect.R.drawable.ic_cross_white);
        previewContainer.setOnClickListener(clickListener);
        previewButton.setOnClickListener(clickListener);
        addMusicButton.setOnClickListener(clickListener);
        confirmMusicButton.setOnClickListener(clickListener);
        deleteMusicButton.setOnClickListener(clickListener);
        cancelMusicButton.setOnClickListener(clickListener);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        muteButton.setOnClickListener(clickListener);
        addMusicButton.setEnabled(false);
        volumeSeekBar.setEnabled(false);
        deleteMusicButton.setEnabled(false);
        confirmMusicButton.setEnabled(false);
        playbackHandler = new PlaybackHandler();
        timelineView.setOnTimelineListener(this);
        seekTimeText.setText("" + SystemUtility.getTimeMinSecFormt(0));

        durationButton = (Button)findViewById(R.id.bt_duration_selection);
        // The precise-duration picker is blocked while a new sound is being placed.
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!timelineView.editMode) {
                    showDurationPicker();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(media.video.music.slideshow.effect.R.menu.menu_config_editor_activity, menu);
        return true;
    }

    /**
     * Hides the save tick during edit mode so the user must confirm or back out of the new sound
     * before leaving.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (timelineView.editMode) {
            menu.findItem(R.id.action_next_tick).setVisible(false);
        } else {
            menu.findItem(R.id.action_next_tick).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Home goes through onBackPressed so it gets the same edit-mode and unsaved-changes handling;
     * the tick saves only outside edit mode.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_next_tick) {
            if (!timelineView.editMode) {
                exitEditor(true);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    /**
     * Records whether playback was running so onResume restarts it only in that case; the player,
     * the video decoder and the audio service are all paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
        MobclickAgent.onPause(this);
        if (glPlayer != null && glPlayer.isPlaying()) {
            resumedFromPause = true;
            glPlayer.pause();
            glPlayer.pauseVideo();
            pauseAudio();
        } else {
            resumedFromPause = false;
        }
    }

    boolean resumedFromPause = false;

    /**
     * When playback was running at pause it is restarted 800 ms later through the playback
     * handler, and rendering turned off in onStop is turned back on.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (resumedFromPause) {
            resumedFromPause = false;
            playbackHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    glPlayer.play();
                    resumeAudio();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }

        if (glPlayer != null) {
            glPlayer.setRenderEnabled(true);
        }
    }

    /**
     * If the service is not bound yet this only starts the bind; playback then begins in
     * onServiceConnected rather than here.
     */
    private synchronized void resumeAudio() {
        if (audioService != null) {
            audioService.startPlay();
            audioService.setPlayer(glPlayer);
        } else {
            bindAudioService();
        }
    }

    private synchronized void pauseAudio() {
        if (audioService != null) {
            audioService.pausePlay();
        }
    }

    /**
     * Finds the clip at the given time and, for a non-image clip, seeks the decoder to the
     * clip-local position and restarts the decoder. The offset uses the player's render time: at
     * 7.5 s with a clip start of 5.0 and a trim of 2.0, seek2time is 4.5 and the decoder seeks to
     * 4510 ms.
     */
    private void seekToTime(float renderTime) {
        if (glPlayer != null) {
            if (editorEngine == null) {
                return;
            }

            int tmp_cur_clip_index = editorEngine.getClipIndex(renderTime);
            ArrayList<MediaClip2> mediaList = editorEngine.getTimeline().getClipList();
            if (mediaList != null) {
                LogUtil.info("ClearVideoPath",
                        "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                                + tmp_cur_clip_index);
                MediaClip2 currClip = mediaList.get(tmp_cur_clip_index);
                if (currClip.type != MediaType.Image) {

                    final float seek2time = glPlayer.getRenderTime()
                            - currClip.gVideoClipStartTime + currClip.trimStartTime;

                    LogUtil.info(
                            logTag,
                            "prepared==="
                                    + glPlayer.getRenderTime()
                                    + "==="
                                    + currClip.gVideoClipStartTime
                                    + "==="
                                    + currClip.trimStartTime);
                    // Offsets of 0.1 s or less skip the seek, but the decoder is still restarted
                    // below.
                    if (seek2time > 0.1) {
                        playbackHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.info("Seek",
                                        "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                glPlayer.seekVideo((int)(seek2time * 1000) + 10);
                            }
                        }, 0);
                    }

                    playbackHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (glPlayer != null) {
                                glPlayer.startVideo();
                            }
                        }
                    }, 0);
                }
            }
        }
    }

    /**
     * The scroll offset is turned into milliseconds for the label and the seek; the seeking flag
     * set here is cleared 200 ms after onTimelineSeek.
     */
    @Override
    public void onTimelineMoved(int moved) {
        int msec = timelineView.timelineToMsec((float)moved);
        LogUtil.info(logTag, "================>" + msec);
        seekTimeText.setText(SystemUtility.getTimeMinSecFormt(msec) + "");
        if (glPlayer != null) {
            glPlayer.setSeeking(true);
        }
        seekAudioTo(msec);
    }

    /**
     * Moves the player's render time and the video decoder to a timeline position, and only while
     * paused and after the total duration is known; the audio service is not touched here.
     */
    private void seekAudioTo(int timelineValue) {
        if (glPlayer == null || editorEngine == null) {
            return;
        }
        if (!glPlayer.isPlaying() && totalDuration != 0) {

            // 停在结尾时退回一毫秒
            if (timelineValue == totalDuration) {
                // At the exact end the time steps back by 1 ms, so a 12000 ms timeline gives
                // 11.999 s and the render time stays below the total.
                timelineValue -= 1;
            }
            float renderTime = timelineValue / 1000f;
            glPlayer.setRenderTime(renderTime);

            if (glPlayer.getPlayState() != -1) {
                // Play state -1 is the same state switchPlayback sets when it starts playback.
                glPlayer.setPlayState(-1);
            }
            ArrayList<MediaClip2> mediaList = editorEngine.getTimeline().getClipList();
            if (mediaList != null) {
                int tmp_cur_clip_index = editorEngine.getClipIndex(renderTime);
                MediaClip2 currClip = mediaList.get(tmp_cur_clip_index);
                if (currClip.type == MediaType.Video) {
                    // Timeline time mapped into the source video, in seconds: with a trim of 1.5,
                    // a render time of 8.2 and a clip start of 6.0 this gives 3.7, so the decoder
                    // seeks to 3700 ms; a negative result skips the seek.
                    float sendtime = currClip.trimStartTime
                            + (renderTime - currClip.gVideoClipStartTime);
                    if (sendtime >= 0) {
                        glPlayer.seekVideo((int)(sendtime * 1000));
                    }
                }
            }
        }
    }

    /**
     * Sets the player's render time and, for a video clip, seeks the decoder; it returns the clip
     * index, or 0 with no player. The engine must already exist. Here the trim start is in
     * milliseconds: a trim of 2000, a time of 10.4 s and a clip start of 8.0 s give 2000 + 2400 =
     * 4400.
     */
    private int seekAndResolveClip(float newRenderTime) {
        int clipIndex = 0;
        if (glPlayer != null) {
            glPlayer.setRenderTime(newRenderTime);
            clipIndex = editorEngine.getClipIndex(newRenderTime);
            MediaClip clip = mediaDatabase.getClip(clipIndex);
            if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
                float st = editorEngine.getClipStartTime(clipIndex);
                double time = clip.getTrimStartTime() + (int)((newRenderTime - st) * 1000);
                glPlayer.seekVideo((int)time);
            }
        }
        return clipIndex;
    }

    /**
     * Handles the preview area, play, mute, delete, add and confirm buttons; most cases need a
     * player and do nothing before setup.
     */
    private class ControlClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Tapping the preview area only pauses; it never starts playback, and it does
                // nothing in edit mode.
                case R.id.conf_preview_container:
                    if (glPlayer != null && !timelineView.editMode) {
                        if (glPlayer.isPlaying()) {
                            switchPlayback(true);
                        }
                    }
                    break;
                case R.id.conf_btn_preview: // 预览按钮触发
                    if (glPlayer != null && !timelineView.editMode) {
                        // Message 44 pushes the current sound settings into the engine before
                        // playback starts.
                        Message m = new Message();
                        m.what = 44;
                        playbackHandler.sendMessage(m);
                        if (!glPlayer.isPlaying()) {
                            // If the timeline is still fast-scrolling, the scroll is stopped and
                            // playback starts 500 ms later instead of right away.
                            if (timelineView.getFastScrollMovingState()) {
                                timelineView.setFastScrollMoving(false);
                                playbackHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        switchPlayback(false);
                                    }
                                }, 500);
                            } else {
                                switchPlayback(false);
                            }
                        }
                    }
                    break;
                // Toggles the video's own sound for every music and voice entity. It disables the
                // button for one second, stops playback and rewinds to 0. For example, with a
                // first entry at video volume 60, muting stores 60 and sets all entries to 0; the
                // next tap sets all of them back to 60.
                case R.id.bt_video_sound_mute:
                    if (glPlayer != null) {
                        muteButton.setEnabled(false);
                        muteButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                muteButton.setEnabled(true);
                            }
                        }, 1000);

                        if (glPlayer.isPlaying()) {
                            switchPlayback(true);
                        }
                        glPlayer.setRenderTime(0);
                        glPlayer.refreshFrame();
                        ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
                        if (soundList != null && soundList.size() > 0) {
                            int i = soundList.get(0).musicset_video;
                            if (i != 0) {
                                lastVideoVolume = i;
                            }
                            for (int k = 0; k < soundList.size(); k++) {
                                SoundEntity clip = soundList.get(k);
                                if (!muteButton.isSelected()) {
                                    clip.musicset_video = 0;
                                } else {
                                    clip.musicset_video = lastVideoVolume;
                                }
                            }
                        }
                        // Voice entities get the same treatment, and a nonzero first voice entry
                        // replaces the value remembered from the music list.
                        List<SoundEntity> voiceList = mediaDatabase.getVoiceList();
                        if (voiceList != null && voiceList.size() > 0) {
                            int i = voiceList.get(0).musicset_video;
                            if (i != 0) {
                                lastVideoVolume = i;
                            }
                            for (int k = 0; k < voiceList.size(); k++) {
                                SoundEntity clip = voiceList.get(k);
                                if (!muteButton.isSelected()) {
                                    clip.musicset_video = 0;
                                } else {
                                    clip.musicset_video = lastVideoVolume;
                                }
                            }
                        }
                        muteButton.setSelected(!muteButton.isSelected());
                        // The engine's sound update runs off the main thread here, unlike message
                        // 44, which runs it on the handler's thread.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... arg0) {
                                editorEngine.updateSound(mediaDatabase);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                onUpdateFinished(result);
                            }

                            protected void onUpdateFinished(Void result) {

                            }

                        }.execute();

                    }
                    break;
                // Removes the selected sound from the timeline and project, selects whatever is
                // now under the cursor and reloads the audio service's list. Only when no music or
                // voice is left is message 44 sent to push the empty state to the engine.
                case R.id.conf_del_music:
                    if (glPlayer != null) {
                        glPlayer.pause();
                        needsRefresh = true;
                        timelineView.removeSoundEntity(currentSound);
                        currentSound = timelineView.selectSoundAtCursor(false);
                        updateControls(currentSound);
                        if (audioService != null) {
                            audioService.setSoundList(mediaDatabase.getSoundList());
                            audioService.refreshPlay();
                        }
                        boolean isMusicNull = false;
                        // The voice list may be null; the sound list is assumed non-null in both
                        // branches.
                        if (mediaDatabase.getVoiceList() != null) {
                            if (mediaDatabase.getVoiceList().size() == 0 &&
                                    mediaDatabase.getSoundList().size() == 0) {
                                isMusicNull = true;
                            }
                        } else {
                            if (mediaDatabase.getSoundList().size() == 0) {
                                isMusicNull = true;
                            }
                        }

                        if (isMusicNull) {
                            Message m = new Message();
                            m.what = 44;
                            playbackHandler.sendMessage(m);
                        }
                    }
                    break;
                // Opens the music picker only when fewer than 10 sounds exist and the database
                // reports room at the cursor; the picker gets the sound list, the project, and the
                // render time and clip index to return to.
                case R.id.conf_add_music:
                    if (glPlayer != null && mediaDatabase != null) {
                        if (mediaDatabase != null && mediaDatabase.getSoundList() != null &&
                                mediaDatabase.getSoundList().size() >= 10) {

                            TimedToast.show(String.format(
                                    getString(media.video.music.slideshow.effect.R.string.music_add_limit_tip), "10"));
                            MobclickAgent.onEvent(ConfigMusicActivity.this, "MUSIC_10_TOAST_SHOW");
                            return;
                        }

                        // Asks the database whether a sound can start at the cursor, given the
                        // timeline's duration in milliseconds; if not, a no-space toast is shown
                        // and nothing opens.
                        if (!mediaDatabase.requestMusicSpace(timelineView.getMsecForTimeline(),
                                timelineView.getDurationMsec())) {
                            TimedToast.show(media.video.music.slideshow.effect.R.string.timeline_not_space);
                            return;
                        }
                        glPlayer.pause();

                        Intent nextIntent = new Intent(ConfigMusicActivity.this,
                                MusicActivityNew.class);
                        nextIntent.putExtra("REQUEST_CODE", 1);
                        nextIntent.putExtra("RESULT_CODE", 1);
                        if (mediaDatabase.getSoundList() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("soundList",
                                    mediaDatabase.getSoundList());
                            nextIntent.putExtras(bundle);
                        }
                        if (editorEngine != null) {
                            float renderTime = glPlayer.getRenderTime();
                            LogUtil.info(logTag, "xxw conf_add_music===>" + renderTime);
                            nextIntent.putExtra("editorRenderTime", renderTime);
                            nextIntent.putExtra("editorClipIndex", editorEngine.getClipIndex(renderTime));
                        }
                        nextIntent.putExtra("serializableImgData", mediaDatabase);
                        startActivityForResult(nextIntent, 1);
                        previewButton.setVisibility(View.VISIBLE);
                    }
                    break;
                // Ends placement of the new sound: its end is set to the cursor, playback stops,
                // edit mode ends and message 44 pushes the change to the engine.
                case R.id.conf_confirm_music:
                    if (timelineView.editMode) {
                        timelineView.editMode = false;
                        if (glPlayer != null && editorEngine != null) {
                            MobclickAgent.onEvent(ConfigMusicActivity.this,
                                    "MULTI_MUSIC_PLAYING_CLICK_CONFIRM");
                            if (glPlayer.isPlaying()) {
                                switchPlayback(true);
                            } else {
                                previewButton.setVisibility(View.VISIBLE);
                            }
                            int cursorPosition = timelineView.getMsecForTimeline();
                            // The sound's old end is checked before it is overwritten below. With
                            // the cursor at 5000 and an old end of 20000, if 15000 exceeds
                            // minClipMsec + 100, the player and timeline move to 5100 and the
                            // sound's end is then set to 5000.
                            if (currentSound != null && currentSound.gVideoEndTime - cursorPosition >
                                    BaseTimelineView.minClipMsec + 100) {
                                seekAndResolveClip((cursorPosition + 100) / 1000f);
                                timelineView.setTimelineByMsec(cursorPosition + 100);
                            }
                            if (currentSound != null) {
                                currentSound.gVideoEndTime = cursorPosition;
                            }
                            currentSound = timelineView.selectSoundAtCursor(true);
                            updateControls(currentSound);
                            invalidateOptionsMenu();

                            Message m = new Message();
                            m.what = 44;
                            playbackHandler.sendMessage(m);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Refreshes the controls from the currentSound field; the entity passed in is not read.
     */
    @Override
    public void onSoundChanged(SoundEntity currentSoundEntity2) {
        updateControls(currentSound);
    }

    /**
     * Touching the timeline pauses the video and the music; the duration button is hidden while
     * dragging and the play button is shown only outside edit mode.
     */
    @Override
    public void onTimelineTouched(MusicTimelineView mediaEntityListView) {
        if (glPlayer != null) {
            if (glPlayer.isPlaying()) {
                glPlayer.pause();
                if (audioService != null) {
                    audioService.pausePlay();
                }
                if (!timelineView.editMode) {
                    previewButton.setVisibility(View.VISIBLE);
                }
            }
            durationButton.setVisibility(View.GONE);
        }
    }

    /**
     * Called when a scroll ends. In edit mode playback resumes at the new point, otherwise the
     * sound under the cursor is selected; 200 ms later the audio service is moved to the player's
     * time and the seeking flag set in onTimelineMoved is cleared.
     */
    @Override
    public void onTimelineSeek(boolean update, float moved) {

        if (timelineView.editMode) {
            if (!glPlayer.isPlaying()) {
                switchPlayback(false);
            } else {
                previewButton.setVisibility(View.GONE);
            }
        } else {
            updateControls(timelineView.getCurSoundEntity());
        }
        playbackHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (audioService != null) {
                    audioService.seekTo((int)(glPlayer.getRenderTime() * 1000),
                            glPlayer.isPlaying());
                }
                glPlayer.setSeeking(false);
            }
        }, 200);
    }

    /**
     * Edge index 0 is the start and any other value is the end; the player jumps to the moved edge
     * and the change is marked unsaved.
     */
    @Override
    public void onSoundEdited(int changedEdgeIndex, SoundEntity sound) {
        float newRenderTime;
        if (changedEdgeIndex == 0) {
            newRenderTime = sound.gVideoStartTime / 1000f;
        } else {
            newRenderTime = sound.gVideoEndTime / 1000f;
        }
        needsRefresh = true;
        seekTimeText.setText(SystemUtility.getTimeMinSecFormt((int)(newRenderTime * 1000)));
        seekAndResolveClip(newRenderTime);
    }

    /**
     * After an edge drag the player moves to that edge. When the start edge of the first sound in
     * the list lies on a video clip, the start snaps to the decoder's actual position mapped onto
     * the timeline; the audio service then gets the list and seeks, and the cursor, label and tip
     * follow.
     */
    @Override
    public void onSoundEdgeDragged(int changedEdgeIndex, SoundEntity sound) {
        if (glPlayer != null) {
            float newRenderTime;
            if (changedEdgeIndex == 0) {
                newRenderTime = sound.gVideoStartTime / 1000f;
                int index = seekAndResolveClip(newRenderTime);
                MediaClip2 clip = editorEngine.getClip(index);
                if (clip != null && clip.type == MediaType.Video
                        && mediaDatabase.getSoundList().indexOf(sound) == 0) {
                    final int length = MediaPin.getVideoPosition();
                    LogUtil.info("Music", "ConfigMusicActivity onTouchThumbUp curPlayingTime:"
                            + length + " render_time:" + glPlayer.getRenderTime() * 1000);
                    // The difference is scaled before the cast. With a clip start of 4.6 and a
                    // trim of 1.2, renderTime is about 3400 plus the decoder position in ms.
                    final int renderTime = (int)((clip.gVideoClipStartTime - clip.trimStartTime) * 1000)
                            + length;
                    LogUtil.info("Music", "ConfigMusicActivity onTouchThumbUp render_time:"
                            + renderTime);
                    int gstatue = renderTime;
                    // Snapping may not reach the sound's end: with an end of 10000 a computed 9800
                    // becomes 9500, and anything at 20 or below becomes 0.
                    if (gstatue >= sound.gVideoEndTime) {
                        gstatue = sound.gVideoEndTime - 500;
                    }
                    if (gstatue <= 20) {
                        gstatue = 0;
                    }
                    glPlayer.setRenderTime(gstatue / 1000f);
                    sound.gVideoStartTime = gstatue;
                    seekAndResolveClip(gstatue / 1000f);
                }
                newRenderTime = sound.gVideoStartTime / 1000f;
            } else {
                newRenderTime = sound.gVideoEndTime / 1000f;
                seekAndResolveClip(newRenderTime);
            }
            if (audioService != null) {
                audioService.setSoundList(mediaDatabase.getSoundList());
                audioService.seekTo((int)(newRenderTime * 1000),
                        glPlayer.isPlaying());
            }
            durationButton.setVisibility(View.VISIBLE);
            showTimelineTip();
            timelineView.setTimelineByMsec((int)(newRenderTime * 1000));
            seekTimeText.setText(SystemUtility.getTimeMinSecFormt((int)(newRenderTime * 1000)));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        LogUtil.info(logTag, "xxw onSaveInstanceState===>");
        super.onSaveInstanceState(state);
    }

    /**
     * A picked sound waiting to be added; it is applied in onActivityResult once the player and
     * engine exist, or 800 ms after the first-focus setup.
     */
    private SoundEntity pendingSound = null;

    /**
     * Switches on the result code, not the request code. Codes 0 and 2 carry a picked sound and
     * code 12 carries a mute change, a cancel or a picked item; every other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.info(logTag, "xxw onActivityResult>> resultCode:" + resultCode);
        switch (resultCode) {
            case 0:
            case 2:
                pendingSound = null;
                // A result of 0 with no data means the picker left its choice in static fields:
                // the sound, the clip index, the render time and the whole sound list, which
                // replaces the project's list.
                if (resultCode == 0 && data == null &&
                        MusicActivityNew.selectedSound != null) {
                    pendingSound = MusicActivityNew.selectedSound;
                    editorClipIndex = MusicActivityNew.clipIndex;
                    renderTime = MusicActivityNew.renderTime;
                    if (mediaDatabase != null) {
                        mediaDatabase.setSoundList(MusicActivityNew.soundList);
                    }
                } else if (data != null) {
                    pendingSound = (SoundEntity)data.getSerializableExtra("item");
                }
                // The statics are cleared each time so an old choice is not picked up again by a
                // later result.
                MusicActivityNew.selectedSound = null;
                MusicActivityNew.soundList = null;
                if (pendingSound != null && editorEngine != null) {
                    if (glPlayer != null) {
                        applyNewSound(pendingSound);
                        pendingSound = null;
                    }
                }
                break;

            case 12:
                if (data != null) {
                    // A mute change replaces the whole project with the returned copy, pushes it
                    // to the engine and reloads it into the timeline.
                    if (data.getBooleanExtra("isVideosMuteFlag", false)) {
                        mediaDatabase = (MediaDatabase)data
                                .getSerializableExtra("serializableImgData");
                        mediaDatabase.isVideosMute = data.getBooleanExtra("isVideosMute", false);
                        Message m = new Message();
                        m.what = 44;
                        playbackHandler.sendMessage(m);
                        timelineView.setMediaDatabase(mediaDatabase);
                    } else if (data.getBooleanExtra("cancelMusic", false)) {
                        timelineView.loadFramesFirst();
                    } else {
                        pendingSound = (SoundEntity)data.getSerializableExtra("item");
                        if (pendingSound != null && editorEngine != null) {
                            if (glPlayer != null) {
                                applyNewSound(pendingSound);
                                pendingSound = null;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Enters edit mode and tries to add the sound at the player's current time. On success it
     * selects the new sound, plays, enables confirm and hides the tick through a menu refresh;
     * otherwise it leaves edit mode and shows a no-space toast.
     */
    public void applyNewSound(SoundEntity pendingSound) {
        if (pendingSound != null && mediaDatabase != null && editorEngine != null
                && glPlayer != null) {
            timelineView.editMode = true;
            currentSound = null;
            timelineView.setCurSoundEntity(null);
            timelineView.setMediaDatabase(mediaDatabase);
            // The timeline cursor is moved to the player's position first, so the new sound is
            // placed where playback currently is.
            int msec = (int)(glPlayer.getRenderTime() * 1000);

            timelineView.setTimelineByMsec(msec);
            if (timelineView.addSoundEntity(pendingSound, null)) {
                seekTimeText.setText(SystemUtility.getTimeMinSecFormt(pendingSound.gVideoStartTime));
                if (audioService != null) {
                    audioService.setSoundList(mediaDatabase.getSoundList());
                }
                needsRefresh = true;
                currentSound = timelineView.selectSoundAtCursor(false);
                updateControls(currentSound);

                if (!glPlayer.isPlaying()) {
                    switchPlayback(false);
                } else {
                    previewButton.setVisibility(View.GONE);
                }
                confirmMusicButton.setEnabled(true);
                invalidateOptionsMenu();
            } else {
                timelineView.editMode = false;
                TimedToast.show(media.video.music.slideshow.effect.R.string.timeline_not_space);

                // On failure an analytics event records the total, the cursor and every sound's
                // range, for example "dura=30000 - cur=12000{g0=0-g1=5000 | }".
                String string = "dura=" + totalDuration + " - "
                        + "cur=" + timelineView.getMsecForTimeline() + "{";
                for (int i = 0; i < mediaDatabase.getSoundList().size(); i++) {
                    SoundEntity sound = mediaDatabase.getSoundList().get(i);
                    string += "g0=" + sound.gVideoStartTime + "-" + "g1="
                            + sound.gVideoEndTime + " | ";
                }
                string = string + "}";
                System.out.println("====" + string);
                MobclickAgent.onEvent(ConfigMusicActivity.this,
                        "CONFIG_MUSIC_NO_SPACE_NEW",
                        string);
            }
        }
    }

    /**
     * 退出编辑音乐界面
     */
    private void exitEditor(boolean result) {
        // False puts back the snapshot from onCreate; true keeps the edits and calls
        // upCameraClipAudio on the project. Either way the player and audio service are released
        // before the project is returned with result 6 and the default GL size.
        if (!result) {
            mediaDatabase.setSoundList(originalSoundList);
        } else {
            mediaDatabase.upCameraClipAudio();
        }
        if (glPlayer != null) {
            glPlayer.releaseVideo();
            glPlayer.release();
        }
        glViewContainer.removeAllViews();
        unbindAudioService();
        Intent intent = new Intent(this, EditorActivity.class);

        intent.putExtra("serializableImgData", mediaDatabase);

        intent.putExtra("isConfigTextEditor", true);
        intent.putExtra("isConfigStickerEditor", true);
        intent.putExtra("isConfigDrawEditor", true);
        intent.putExtra("glWidthConfig", defaultGlWidth);
        intent.putExtra("glHeightConfig", defaultGlHeight);
        setResult(6, intent);
        finish();

    }

    /**
     * True pauses the video and the music and reselects the sound under the cursor; false hides
     * the buttons, resets the timeline's clip data and starts the music, binding the service if
     * needed, and then the video.
     */
    private void switchPlayback(boolean isPlay) {
        if (isPlay) {
            pauseAudio();
            glPlayer.pause();
            previewButton.setVisibility(View.VISIBLE);
            currentSound = timelineView.selectSoundAtCursor(true);
            updateControls(currentSound);
        } else {
            previewButton.setVisibility(View.GONE);
            durationButton.setVisibility(View.GONE);
            timelineView.initClipData();
            resumeAudio();
            glPlayer.play();
            if (glPlayer.getPlayState() != -1) {
                glPlayer.setPlayState(-1);
            }
        }
    }

    /**
     * 音量设置
     */
    @Override
    public void onProgressChanged(SeekBar arg0, int i, boolean flag) {
        if (100 == i) {
            i = i - 1;
            // setProgress calls this method again with fromUser false, and that call does the text
            // and volume work with 99.
            volumeSeekBar.setProgress(i);
        }
        int j = 100 - i;

        videoVolumeText.setText(i + "%");
        musicVolumeText.setText(j + "%");
        // When only the current sound is adjusted, just user moves change it; otherwise every
        // music and voice entity takes the value, including on programmatic calls such as
        // updateControls' setProgress.
        if (FxConfig.adjustCurrentSoundOnly) {
            // 单条音乐调整
            if (flag) {
                if (mediaDatabase.isVideosMute) {
                }
                if (currentSound != null) {
                    currentSound.musicset_video = i;
                    currentSound.musicset_video_tmp = i;
                }

            }

        } else {
            // 全部音乐调整

            ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
            if (soundList != null) {
                int k = soundList.size();
                for (int l = 0; l < k; l++) {
                    SoundEntity soundEntity = soundList.get(l);
                    if (soundEntity != null) {
                        soundEntity.musicset_video = i;
                    }
                }
            }

            ArrayList<SoundEntity> vList = mediaDatabase.getVoiceList();
            if (vList != null) {
                int k = vList.size();
                for (int l = 0; l < k; l++) {
                    SoundEntity soundEntity = vList.get(l);
                    if (soundEntity != null) {
                        soundEntity.musicset_video = i;
                    }
                }
            }
        }
        if (audioService != null) {
            audioService.setVolume(j / 100f, j / 100f);
        }
        // Only a user move to 0 shows the mute tip; any user move sets the adjust-volume flag on
        // the project.
        if (flag) {
            if (i == 0) {
                TimedToast.show(media.video.music.slideshow.effect.R.string.video_mute_tip);
            }
            mediaDatabase.isVideosMuteAdjustVolume = true;
        }
        // Every change, user or programmatic, pushes the sound settings to the engine through
        // message 44.
        Message m = new Message();
        m.what = 44;
        playbackHandler.sendMessage(m);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
    }

    /**
     * Rendering stops while the activity is not visible and is turned back on in onResume; with
     * auto-save on, the render surface is cleared as well.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogUtil.info(logTag, "ConfigMusicActivity stopped");
        if (glPlayer != null) {
            glPlayer.setRenderEnabled(false);

            if (true == FxConfig.autoSave) {
                if (glPlayer.getView() != null) {
                    HLRenderThread.clearSurface();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (timelineView != null) {
            timelineView.recycleBitmaps();
        }
        super.onDestroy();
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; playback begins later in onServiceConnected.
     */
    private void bindAudioService() {
        if (audioService == null) {
            Intent audioBindIntent = new Intent(this, AudioClipService.class);
            bindService(audioBindIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The field is cleared before unbinding, and any exception from stopping or unbinding is
     * caught and printed so exitEditor can still finish.
     */
    private void unbindAudioService() {
        if (audioService != null) {
            try {
                audioService.stopPlay();
                audioService = null;
                unbindService(audioConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The selected or newly added sound; null when the cursor is on no sound, which switches the
     * controls to the add state.
     */
    private SoundEntity currentSound;

    /**
     * Shows one of three control states: in edit mode only confirm; with no sound, add (enabled on
     * first use); with a sound, delete, the volume slider for that sound and the duration button
     * with its one-time tip.
     */
    private void updateControls(SoundEntity sound) {
        currentSound = sound;
        if (timelineView.editMode || sound == null) {
            if (timelineView.editMode) {
                addMusicButton.setVisibility(View.GONE);
                confirmMusicButton.setVisibility(View.VISIBLE);
            } else {
                addMusicButton.setVisibility(View.VISIBLE);
                confirmMusicButton.setVisibility(View.GONE);
                if (!addMusicButton.isEnabled()) {
                    addMusicButton.setEnabled(true);
                }
            }
            deleteMusicButton.setVisibility(View.GONE);
            volumeLayout.setVisibility(View.GONE);
            durationButton.setVisibility(View.GONE);
        } else {
            addMusicButton.setVisibility(View.GONE);
            deleteMusicButton.setVisibility(View.VISIBLE);
            confirmMusicButton.setVisibility(View.GONE);
            volumeLayout.setVisibility(View.VISIBLE);
            // This fires onProgressChanged, which also pushes message 44.
            volumeSeekBar.setProgress(sound.musicset_video);
            videoVolumeText.setText(sound.musicset_video + "%");
            musicVolumeText.setText(100 - sound.musicset_video + "%");
            durationButton.setVisibility(View.VISIBLE);
            showTimelineTip();
        }
    }

    private static int defaultGlWidth;
    private static int defaultGlHeight;

    /**
     * Releases any earlier player, builds a new player and engine sized to glWidth by glHeight,
     * starts at the incoming render time limited to the starting clip, and queues the prepare and
     * timeline-loading steps on the playback handler.
     */
    private void setupPlayer() {
        if (glPlayer != null) {
            glViewContainer.removeView(glPlayer.getView());
            glPlayer.release();
            glPlayer = null;
        }
        FxManager.init();
        // Clearing the engine makes the block below build a new one for the new player.
        editorEngine = null;
        glPlayer = new VideoPlayer(this, playbackHandler);

        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                glWidth, glHeight);
        glPlayer.getView().setLayoutParams(layout);
        FxManager.setScreenSize(glWidth, glHeight);

        glPlayer.getView().setVisibility(View.VISIBLE);
        glViewContainer.removeAllViews();
        glViewContainer.addView(glPlayer.getView());


        FrameLayout.LayoutParams glpreParams = new FrameLayout.LayoutParams(
                glWidth, glHeight, Gravity.CENTER);
        previewContainerCommon.setLayoutParams(glpreParams);

        LogUtil.info("OpenGL", "changeGlViewSizeDynamic width:" + glWidth + " height:"
                + glHeight);
        // The view has just been added and usually has no layout yet, so a width or height of 0
        // falls back to the requested GL size.
        defaultGlWidth = glPlayer.getView().getWidth();
        if (defaultGlWidth == 0) {
            defaultGlWidth = glWidth;
        }
        defaultGlHeight = glPlayer.getView().getHeight();
        if (defaultGlHeight == 0) {
            defaultGlHeight = glHeight;
        }

        if (editorEngine == null) {

            glPlayer.setRenderTime(renderTime);
            glPlayer.setClipRange(editorClipIndex, editorClipIndex + 1);

            editorEngine = new EditorEngine(this, glPlayer,
                    playbackHandler);

            // Message 8 is queued before the runnable on the same handler, so the engine is
            // prepared before the timeline reads its total duration.
            Message m = new Message();
            m.what = 8;
            playbackHandler.sendMessage(m);
            playbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (editorEngine.getTimeline() != null) {
                        float f = editorEngine.getTimeline().getTotalDuration();
                        LogUtil.info(logTag, "视频片段的总时间：" + f);
                        // Seconds to milliseconds: a total of 12.345 becomes 12345, which also
                        // sizes the timeline and sets the length label.
                        totalDuration = (int)(f * 1000);
                        timelineView.loadDatabase(mediaDatabase,
                                totalDuration);
                        timelineView.setMEventHandler(uiHandler);
                        lengthText.setText(SystemUtility
                                .getTimeMinSecFormt((int)(f * 1000)) + "");
                        LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE",
                                "changeGlViewSizeDynamic--->" + f);
                    }
                    // Volume and delete are enabled only now that the timeline is loaded.
                    volumeSeekBar.setEnabled(true);
                    deleteMusicButton.setEnabled(true);
                }
            });
        }

    }

    /**
     * True until the first focus change, so the player is built only once per activity instance.
     */
    boolean initialized = true;
    /**
     * Set right after setupPlayer returns; message 8 is ignored until it is true, and the queued
     * message is handled after this, so it does prepare.
     */
    private boolean viewReady = false;
    private boolean activityVisible = false;

    /**
     * The first focus builds the player. The runnable posted here runs after the prepare message
     * and the loading runnable that setupPlayer queued, so the timeline already holds the project
     * when it is moved to the start time.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        activityVisible = true;
        if (initialized) {
            initialized = false;
            setupPlayer();
            viewReady = true;
            playbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    MediaClip clip = mediaDatabase.getClip(editorClipIndex);
                    if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
                        float st = editorEngine.getClipStartTime(editorClipIndex);
                        // Same mapping as seekAndResolveClip: a trim of 1000 ms, a start time of
                        // 6.5 s and a clip start of 5.0 s give a decoder seek to 2500 ms.
                        double time = clip.getTrimStartTime() + (int)((renderTime - st) * 1000);
                        glPlayer.seekVideo((int)time);
                    }
                    timelineView.seekTimeline((int)(renderTime * 1000), false);
                    seekTimeText.setText(SystemUtility.getTimeMinSecFormt((int)(renderTime * 1000)));
                    currentSound = timelineView.selectSoundAtCursor(false);
                    updateControls(currentSound);
                    // A sound picked before setup finished is added 800 ms after the cursor is
                    // placed.
                    if (pendingSound != null) {
                        playbackHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                applyNewSound(pendingSound);
                                pendingSound = null;
                            }
                        }, 800);
                    }
                }
            });
        }

    }

    /**
     * Handles the numbered messages sent by the player, the engine and this class; every message
     * is dropped until both the player and the engine exist.
     */
    private class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (glPlayer == null || editorEngine == null) {
                return;
            }
            switch (msg.what) {
                // On stop the music rewinds to 0; if a new sound was being placed, edit mode ends
                // and the sound settings are pushed to the engine.
                case 0:// stop()
                    glPlayer.stop();
                    if (audioService != null) {
                        audioService.seekTo(0, false);
                    }
                    previewButton.setVisibility(View.VISIBLE);
                    if (timelineView.editMode) {
                        timelineView.editMode = false;
                        if (currentSound != null) {
                            timelineView.invalidate();
                            updateControls(currentSound);
                        }
                        Message m = new Message();
                        m.what = 44;
                        playbackHandler.sendMessage(m);
                        invalidateOptionsMenu();
                        MobclickAgent.onEvent(ConfigMusicActivity.this, "MULTI_MUSIC_STOP_CLICK_CONFIRM");
                    }
                    break;
                case 26:
                    // The boolean is read but not used; only the decoder seek at the current
                    // render time takes effect.
                    msg.getData().getBoolean("state");
                    seekToTime(glPlayer.getRenderTime());
                    break;

                case 8:// preparePlayer
                    if (viewReady) {
                        editorEngine.setMediaDatabase(mediaDatabase);
                        editorEngine.prepare(true, 0);
                        glPlayer.setPlayState(1);
                    }
                    break;

                case 3:
                    Bundle b = msg.getData();
                    float playback_time = b.getFloat("cur_time");
                    float total_time = b.getFloat("total_time");
                    int tl_progress = (int)(playback_time * 1000);
                    // Playback time is rounded up to the end when it is 1 ms short: with a 10.0 s
                    // total and 9.999 s reached, progress becomes 10000 so the cursor reaches the
                    // end.
                    if (tl_progress == (int)(total_time * 1000) - 1) {
                        tl_progress = (int)(total_time * 1000);
                    }

                    if (audioService != null) {
                        audioService.setCurrentTime(tl_progress);

                        audioService.syncVideoTime(editorEngine, tl_progress);

                    }

                    LogUtil.info(logTag,
                            "FX_STATE_PLAY_UPDATE_CURRENT_TIME=======>" + playback_time + "--->"
                                    + tl_progress);
                    seekTimeText.setText("" + SystemUtility.getTimeMinSecFormt(tl_progress));
                    // Progress at 0 resets the cursor, the label, the selection and the decoder to
                    // the start, and pauses the music if the video is not playing.
                    if (playback_time == 0) {
                        if (!glPlayer.isPlaying()) {
                            pauseAudio();
                        }
                        timelineView.seekTimeline(0, false);
                        seekTimeText.setText(SystemUtility.getTimeMinSecFormt(0));
                        currentSound = timelineView.selectSoundAtCursor(true);
                        updateControls(currentSound);
                        seekToTime(playback_time);
                    } else {
                        if (glPlayer.isPlaying()) {
                            // While a new sound is being placed, playback stops once it is within
                            // 100 ms of that sound's end: an end of 8000 and progress of 7920
                            // leave 80, so placement ends.
                            if (timelineView.editMode && currentSound != null &&
                                    timelineView.getCurSoundEntity() != null &&
                                    timelineView.getCurSoundEntity().gVideoEndTime -
                                            tl_progress <= 100) {
                                timelineView.editMode = false;
                                switchPlayback(true);
                                timelineView.invalidate();
                                updateControls(currentSound);
                                Message m = new Message();
                                m.what = 44;
                                playbackHandler.sendMessage(m);
                                invalidateOptionsMenu();
                                MobclickAgent.onEvent(ConfigMusicActivity.this,
                                        "MULTI_MUSIC_STOP_CLICK_CONFIRM");
                            } else {
                                timelineView.seekTimeline(tl_progress, false);
                                seekTimeText
                                        .setText(SystemUtility.getTimeMinSecFormt(tl_progress) + "");
                                currentSound = timelineView.selectSoundAtCursor(false);
                                updateControls(currentSound);
                            }
                        }
                    }
                    // The first progress message reselects the sound under the cursor so the
                    // controls match the starting position.
                    if (firstFrame) {
                        firstFrame = false;

                        currentSound = timelineView.selectSoundAtCursor(true);
                        updateControls(currentSound);
                    }

                    int tmp_cur_clip_index = Integer.valueOf(editorEngine
                            .getClipIndex(playback_time));
                    // On a clip change the decoder is released when going from video to image, and
                    // the frame is refreshed when going from image to image; both indices must be
                    // inside the clip list.
                    if (lastClipIndex != tmp_cur_clip_index) {
                        ArrayList<MediaClip2> mediaList = editorEngine.getTimeline()
                                .getClipList();
                        if (lastClipIndex >= 0 && mediaList.size() - 1 >= lastClipIndex
                                && tmp_cur_clip_index >= 0
                                && mediaList.size() - 1 >= tmp_cur_clip_index) {
                            MediaClip2 lastClip = mediaList
                                    .get(lastClipIndex);
                            MediaClip2 nextCurrClip = mediaList
                                    .get(tmp_cur_clip_index);
                            if (lastClip.type == MediaType.Video && nextCurrClip.type == MediaType.Image) {
                                glPlayer.releaseVideo();
                                glPlayer.refreshFrame();
                            } else if (lastClip.type == MediaType.Image && nextCurrClip.type == MediaType.Image) {
                                glPlayer.refreshFrame();
                            }
                        }
                        lastClipIndex = tmp_cur_clip_index;
                    }
                    break;

                // Runs the engine's sound update on this handler's thread; the saving flag keeps
                // it from being started twice.
                case 44:
                    if (!saving) {
                        if (editorEngine != null) {
                            saving = true;
                            editorEngine.updateSound(mediaDatabase);
                            saving = false;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private boolean firstFrame = true;

    int startTimeMsec = 0;
    int endTimeMsec = 0;
    int dragOffset = 0;
    int pendingSeekMsec = 0;
    float pendingSeekTime = 0.0f;
    int selectedIndex = -1;

    /**
     * Only while paused with a sound selected; the dialog gets the cursor, the free bounds around
     * the sound from the timeline, the sound's range (its end capped at the timeline total) and
     * its duration. While playing a toast is shown instead.
     */
    private void showDurationPicker() {
        if (glPlayer != null && editorEngine != null && currentSound != null) {
            final boolean playing = glPlayer.isPlaying();
            if (!playing) {

                int msec = (int)(glPlayer.getRenderTime() * 1000);
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag holds the chosen start and end in milliseconds. If both differ,
                        // both are applied and the cursor goes to the new start; with only one
                        // changed, the cursor goes to that edge; for example a start moved from
                        // 2000 to 3000 seeks to 3000.
                        int[] values = (int[])v.getTag();
                        if (values[1] != currentSound.gVideoEndTime
                                && values[0] != currentSound.gVideoStartTime) {
                            currentSound.gVideoEndTime = values[1];
                            currentSound.gVideoStartTime = values[0];
                            timelineView.seekTimeline(currentSound.gVideoStartTime,
                                    true);
                            logFastSetting();
                        } else if (values[1] != currentSound.gVideoEndTime) {
                            currentSound.gVideoEndTime = values[1];
                            timelineView.seekTimeline(currentSound.gVideoEndTime,
                                    true);
                            logFastSetting();
                        } else if (values[0] != currentSound.gVideoStartTime) {
                            currentSound.gVideoStartTime = values[0];
                            timelineView.seekTimeline(currentSound.gVideoStartTime,
                                    true);
                            logFastSetting();
                        }
                    }

                };
                int[] bounds = timelineView.getSoundBounds(currentSound);
                int total = (int)(editorEngine.getTimeline().getTotalDuration() * 1000);
                DialogUtils.showDurationInputFull(
                        ConfigMusicActivity.this, clickListener, null, msec,
                        bounds[0], bounds[1], currentSound.gVideoStartTime,
                        currentSound.gVideoEndTime <= total ? currentSound.gVideoEndTime : total,
                        false, currentSound.duration,
                        6);
            } else {
                TimedToast.show(media.video.music.slideshow.effect.R.string.voice_info1);
            }
        }
    }

    private boolean timelineTouched = false;
    private float lastSeekTime = 0;

    /**
     * Sends a usage event with an empty JSON payload each time a precise time is applied.
     */
    private void logFastSetting() {
        JSONObject json = new JSONObject();
        StatisticsUtil.onEventObject("使用FastSetting", json);
    }

    /**
     * Shows the precise-time tip at most once per instance and only when tips are enabled, after
     * the configured delay, and only if the activity is still visible and not finishing by then.
     */
    private void showTimelineTip() {
        if (!popupShown) {
            popupShown = true;
            if (SettingsUtil.isTipEnabled(this)) {
                int delay = getResources().getInteger(media.video.music.slideshow.effect.R.integer.popup_delay_time);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && activityVisible) {
                            TipPopup.show(ConfigMusicActivity.this, durationButton,
                                    media.video.music.slideshow.effect.R.string.set_precise_time,
                                    0, 5, 3, null);
                        }
                    }
                }, delay);
            }
        }
    }
}
