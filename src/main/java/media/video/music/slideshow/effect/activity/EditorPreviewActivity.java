package media.video.music.slideshow.effect.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.engine.VideoPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;

import java.io.File;
import java.util.ArrayList;

import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.AdsInitUtil;
import media.video.music.slideshow.effect.bean.MediaClipBean;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.model.MediaClip2;
import media.video.music.slideshow.effect.model.ThirdPartCompressLauncher;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.service.FxSoundService;
import media.video.music.slideshow.effect.service.VoiceClipService;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.tool.mSeekbar;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.SystemRuntimeInfo;

import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

public class EditorPreviewActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener
{
    /**
     * Display size in pixels captured in onCreate; used as the bounds every time the GL view size
     * is fitted, and static so it can be read without an activity reference.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Set to the newest activity in onCreate and used in place of this as the Context for toasts,
     * analytics events, intents and ads throughout the class.
     */
    public static EditorPreviewActivity instance = null;

    /**
     * Taken from the launching intent's isPlaying extra and forced to true for external launches;
     * the delayed task in the what 8 load binds the audio services and starts playback only when
     * it is true.
     */
    public static boolean isPlaying = true;
    private TextView textTotalTime;
    private Button playButton;
    private Handler uiHandler;
    private RelativeLayout controlView;
    private String loadType;
    private Toolbar toolbar;
    private boolean hasImageClip;
    /**
     * Player render time in whole milliseconds, refreshed on each what 3 progress message and
     * pushed to the three audio services.
     */
    private int curPositionMs;
    private RelativeLayout editorLayout;
    private RelativeLayout glViewContainer;
    private RelativeLayout seekbarLayout;
    private mSeekbar editorSeekbar;
    private TextView textCurrentTime;

    private final String TAG = "EditorPreviewActivity";
    private AudioClipService audioService = null;
    private VoiceClipService voiceService = null;
    private FxSoundService fxSoundService = null;
    private VideoPlayer glPlayer = null;
    private EditorEngine mediaBase = null;
    /**
     * Recorded in onPause so that onResume knows whether to restart the player and rebind the
     * services.
     */
    private boolean wasPlayingBeforePause = false;
    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;

    /**
     * Current timeline position in seconds, as last reported by the player or chosen by a seek-bar
     * message.
     */
    private float fxPlayCurTime = 0;
    /**
     * Timeline time at which the last video-prepared message was acted on; a repeat prepared
     * message at the same time is ignored unless a seek is pending or a change is flagged.
     */
    private float lastPreparedTime = 0;
    private float totalTime = 0;
    /**
     * Index of the clip currently shown, or -1 when not yet known; progress and seek messages
     * compare it with the clip under the new time to detect a clip boundary.
     */
    private int curClipIndex = -1;
    /**
     * Set when a drag is released on a different video clip so that the next prepared message
     * seeks the decoder into that clip; cleared as soon as that seek is scheduled.
     */
    private boolean needSeekVideo = false;
    private boolean hasWindowFocus = false;
    /**
     * Pixel size of the GL view: first the editor's size from the intent, then scaled in onCreate,
     * and for external launches recomputed from the clips in resetGlView.
     */
    private int glWidth = 0;
    private int glHeight = 0;
    /**
     * Timeline time in seconds that the editor was at when it opened the preview; playback starts
     * from here.
     */
    private float editorRenderTime = 0;
    /**
     * Clip index handed over by the editor; it becomes the database's current clip and the first
     * clip of the player's clip range.
     */
    private int editorClipIndex = 0;
    /**
     * Makes onWindowFocusChanged build the GL view only once, on the first focus after initViews.
     */
    private boolean needsLayout = false;
    /**
     * True when no database came with the intent and one was built from an outside share or view
     * intent; it switches the view sizing, the menu and the exit ad on back.
     */
    private boolean isExternalLaunch = false;
    float prevSeekValue = 0;
    float maxAspectRatio = 0;
    int sizeModeFlag = 0;
    float lastSeekValue = 0;
    /**
     * While true the play controls stay visible; the delayed hide tasks posted by setPlayState
     * check it before hiding them.
     */
    private boolean isControlsPinned = false;
    /**
     * Main-thread handler that the VideoPlayer and EditorEngine post their state messages to and
     * that the seek bar feeds; every message is dropped until both the player and the engine
     * exist.
     */
    final Handler playHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(glPlayer == null || mediaBase == null)
            {
                return;
            }

            switch (msg.what)
            {
                // Rewind: pause with controls pinned, make clip 0 current, zero the seek bar and
                // each connected audio service, then reset the player's playback.
                case 0:
                    isControlsPinned = true;
                    setPlayState(true, true, false);
                    fxPlayCurTime = (float) 0.0;
                    curClipIndex = -1;
                    setCurrentClip(0, true);
                    editorSeekbar.setProgress(0);
                    if (audioService != null)
                    {
                        audioService.syncPosition(0, false);
                    }
                    if (voiceService != null)
                    {
                        voiceService.syncPosition(0, false);
                    }
                    if (fxSoundService != null)
                    {
                        fxSoundService.syncPosition(0, false);
                    }
                    glPlayer.resetPlayback();

                    break;

                // Periodic progress from the player, with cur_time and total_time in seconds in
                // the message data.
                case 3:
                    Bundle b_tmp = msg.getData();
                    fxPlayCurTime = b_tmp.getFloat("cur_time");
                    totalTime = b_tmp.getFloat("total_time");
                    if (glPlayer != null)
                    {

                        // The audio services follow the player's own render time rather than
                        // cur_time, converted to milliseconds, e.g. 12.345 s becomes 12345.
                        curPositionMs = (int) (glPlayer.getRenderTime() * 1000);

                        if (audioService != null)
                        {
                            audioService.setPlayTime(curPositionMs);
                            audioService.updatePlayback(mediaBase, curPositionMs);
                        }
                        if (voiceService != null)
                        {
                            voiceService.setPlayTime(curPositionMs);
                        }
                        if (fxSoundService != null)
                        {
                            fxSoundService.setPlayTime(curPositionMs);
                        }

                        // Within 50 ms of the end the label shows the total instead, e.g. total
                        // 30.0 s and current 29.97 s shows 30000 ms rather than 29970.
                        if ((totalTime - fxPlayCurTime) * 1000 < 50)
                        {
                            textCurrentTime.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (totalTime * 1000)));
                        }
                        else
                        {
                            textCurrentTime.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (fxPlayCurTime * 1000)));
                        }
                        editorSeekbar.setMax(totalTime);
                        editorSeekbar.setProgress(fxPlayCurTime);

                        int index = 0;
                        // Clip under the new time; a value different from curClipIndex means
                        // playback has crossed a clip boundary.
                        index = Integer.valueOf(mediaBase.getClipIndexByTime(fxPlayCurTime));
                        mediaBase.setRefreshing(false);

                        if (curClipIndex != index)
                        {
                            LogUtil.info("ClearVideoPath", "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:" + curClipIndex + "index:" + index + "fx_play_cur_time:" + fxPlayCurTime);
                            // The first update after a reset (-1) also re-syncs the audio services
                            // through setCurrentClip; later boundary crossings leave them running.
                            if (curClipIndex == -1)
                            {
                                setCurrentClip(index, false);
                            }
                            else {
                                setCurrentClip(index, true);
                            }
                            // Boundary checks read the engine's timeline clips, which carry type,
                            // start time and trim, not the database's clip array.
                            ArrayList<MediaClip2> rawClipArray = mediaBase.getTimeline().getClipList();

                            // Both the old and new index must be valid positions in the timeline
                            // list before their types are compared.
                            if (curClipIndex >= 0 && rawClipArray != null && rawClipArray.size() - 1 >= curClipIndex && index >= 0 && rawClipArray.size() - 1 >= index)
                            {
                                MediaClip2 clipCur = rawClipArray.get(curClipIndex);
                                MediaClip2 clipNext = rawClipArray.get(index);
                                // Leaving a video clip for an image clip stops the video and
                                // clears the player's video path.
                                if (clipCur.type == MediaType.Video && clipNext.type == MediaType.Image)
                                {
                                    glPlayer.stopVideo();
                                    glPlayer.resetVideoFilePath();
                                }
                                else if (clipCur.type == MediaType.Image && clipNext.type == MediaType.Video)
                                {

                                }
                            }
                            // Remembering the new clip means the next progress update reacts only
                            // to another boundary.
                            curClipIndex = index;
                        }

                        LogUtil.info("handler", "index:" + index);
                    }
                    break;

                // Seek from the custom seek bar: msg.obj holds the target in seconds and the state
                // string is move while dragging and up on release.
                case 5:
                    Bundle b = msg.getData();

                    glPlayer.setRenderState(-1);
                    fxPlayCurTime = (Float) msg.obj;
                    int totalMilliSec = (int) (totalTime * 1000);
                    int curTimeMillSec = (int) (fxPlayCurTime * 1000);

                    LogUtil.info("Seek", "mag: curTime==0");
                    // The guard avoids dividing by zero; total/current is 50 or more when the
                    // target lies in the first 2% of the timeline, e.g. 1000 ms into 60000 ms
                    // gives 60, so the seek snaps to 0.
                    if (curTimeMillSec != 0)
                    {
                        int mag = totalMilliSec / curTimeMillSec;

                        LogUtil.info("Seek", "mag:" + mag);

                        if (mag >= 50)
                        {
                            // snap to the start when very close to it
                            fxPlayCurTime = 0;
                        }
                    } else
                    {
                        LogUtil.info("Seek", "mag: curTime==0");
                    }
                    textCurrentTime.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) fxPlayCurTime * 1000));
                    float last_play_time = glPlayer.getRenderTime();
                    // The render position moves first so that syncServices(-1) re-aligns the audio
                    // services to it without binding or pausing them.
                    glPlayer.setRenderTime(fxPlayCurTime);
                    syncServices(-1);
                    LogUtil.info("EDITORACTIVITY", "last_play_time:" + last_play_time + ",fx_play_cur_time:" + fxPlayCurTime);
                    // Clip switching and decoder seeks happen only on release; while moving, only
                    // the render time and the audio follow the finger.
                    if (!b.getString("state").equals("move"))
                    {
                        // Clip at the target time, compared with curClipIndex to see whether the
                        // seek left the current clip.
                        int index = Integer.valueOf(mediaBase.getClipIndexByTime(fxPlayCurTime));
                        ArrayList<MediaClip2> rawClipArray = mediaBase.getTimeline().getClipList();

                        if (rawClipArray != null)
                        {
                            // With no tracked clip yet, the clip under the player's current render
                            // time is used as the starting clip.
                            if (curClipIndex < 0)
                            {
                                curClipIndex = mediaBase.getClipIndexByTime(glPlayer.getRenderTime());
                            }
                            int clipCount = rawClipArray.size();
                            // Both indices must be below the clip count before either clip is read
                            // from the list.
                            if (curClipIndex < clipCount && index < clipCount)
                            {
                                MediaClip2 clipCur = rawClipArray.get(curClipIndex);
                                MediaClip2 clipNext = rawClipArray.get(index);

                                if (b.getInt("state") == 2)
                                {
                                    if (glPlayer != null)
                                    {
                                        glPlayer.setDragging(true);
                                    }
                                }
                                else
                                {

                                    // The player's dragging flag is cleared 200 ms later rather
                                    // than at once, and only if the player still exists then.
                                    playHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (glPlayer != null)
                                            {
                                                glPlayer.setDragging(false);
                                            }
                                        }
                                    }, 200);
                                }

                                LogUtil.info("EDITORACTIVITY", "cur_clip_index:" + curClipIndex + "," + "index:"+index + "clipCur.type=" + clipCur.type.toString());
                                // Seeking out of a video clip into an image clip stops the video;
                                // a seek that stays within the same video clip moves the decoder
                                // to the clip-local time instead.
                                if (curClipIndex != index && clipCur.type == MediaType.Video && clipNext.type == MediaType.Image)
                                {
                                    glPlayer.stopVideo();
                                }
                                else if (curClipIndex == index && clipCur.type == MediaType.Video)
                                {
                                    float trimStartTime = clipCur.trimStartTime;
                                    // Clip-local time is timeline time minus the clip's timeline
                                    // start plus its trim start, e.g. target 12.0 s in a clip
                                    // starting at 10.0 s with 1.5 s trimmed gives 3.5 s, sent as
                                    // 3500 ms.
                                    float timespan = fxPlayCurTime - clipCur.gVideoClipStartTime + trimStartTime;
                                    LogUtil.info("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + timespan);
                                    glPlayer.seekVideo((int) (timespan * 1000));
                                }

                                // On a clip change the shared static video is stopped; a video
                                // target only resets the video path on release and sets
                                // needSeekVideo so the prepared message seeks into it, while an
                                // image target switches the player to image output.
                                if (curClipIndex != index)
                                {
                                    LogUtil.info("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:" + curClipIndex + " index" + index);
                                    MediaPin.stopVideoStatic();
                                    if (clipNext.type == MediaType.Video)
                                    {
                                        if (b.getString("state").equals("up"))
                                        {
                                            needSeekVideo = true;

                                            LogUtil.info("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                            glPlayer.resetVideoFilePath();
                                        }
                                    }
                                    else
                                    {

                                        glPlayer.switchToImage();
                                    }
                                    curClipIndex = index;

                                    setCurrentClip(index, true);
                                }

                                LogUtil.info("handler", "index:" + index);
                            }
                        }
                    }
                    break;

                // Deferred engine load posted by resetGlView; it is queued during
                // onWindowFocusChanged and handled after isPendingInit has been set there, so the
                // database is handed to the engine and rebuilt from time 0.
                case 8:

                    if (isPendingInit)
                    {
                        mediaBase.setMediaDatabase(mediaDatabase);
                        mediaBase.rebuild(true, 0);
                        glPlayer.setRenderState(1);
                        // After 800 ms, if playback was requested, the audio services are bound
                        // and a stopped player is started; isLoadPlayReset then lets finishEditor
                        // exit on the next back press.
                        playHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (isPlaying)
                                {
                                    bindAllServices();
                                    if (glPlayer != null && !glPlayer.isPlaying())
                                    {
                                        setPlayState(glPlayer.isPlaying(), true, true);
                                    }
                                }
                                isLoadPlayReset = true;
                            }
                        }, 800);
                    }

                    break;
                // The player has prepared a video clip; a true state flag in the data forces
                // handling even when the time has not moved.
                case 26://EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED:
                {
                    Bundle b1 = msg.getData();
                    boolean change = b1.getBoolean("state");
                    // Acts only when a seek is pending, the time differs from the last handled
                    // prepare, or a change is flagged, so duplicate prepare callbacks at one time
                    // do nothing.
                    if (needSeekVideo || lastPreparedTime != fxPlayCurTime || change)
                    {
                        lastPreparedTime = fxPlayCurTime;
                        // The clip is looked up from the player's render time rather than from
                        // curClipIndex.
                        int tmp_cur_clip_index = mediaBase.getClipIndexByTime(glPlayer.getRenderTime());
                        ArrayList<MediaClip2> rawClipArray1 = mediaBase.getTimeline().getClipList();

                        LogUtil.info("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);
                        if (rawClipArray1 != null)
                        {
                            MediaClip2 clipCur1 = rawClipArray1.get(tmp_cur_clip_index);
                            if (clipCur1.type != MediaType.Image)
                            {
                                final float local_time = fxPlayCurTime - clipCur1.gVideoClipStartTime + clipCur1.trimStartTime;
                                LogUtil.info("Seek", "prepared: fx_play_cur_time:" + fxPlayCurTime + " clipCur1.gVideoClipStartTime:" + clipCur1.gVideoClipStartTime + " clipCur1.trimStartTime:" + clipCur1.trimStartTime);
                                LogUtil.info("Seek", "prepared: local_time:" + local_time + " needSeekVideo:" + needSeekVideo);
                                // A seek into the clip happens only when it has a trimmed start or
                                // a seek is pending, and local times of 0.1 s or less skip it
                                // unless a seek is pending; the pending flag is cleared either way
                                // inside this branch.
                                if (clipCur1.trimStartTime > 0 || needSeekVideo)
                                {
                                    if (local_time > 0.1 || needSeekVideo)
                                    {
                                        playHandler.postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                LogUtil.info("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                                if (glPlayer != null)
                                                {
                                                    // The clip-local target gets 10 ms added, e.g. a
                                                    // local time of 2.5 s seeks to 2510 ms.
                                                    glPlayer.seekVideo((int) (local_time * 1000) + 10);
                                                }
                                            }
                                        }, 0);
                                    }
                                    needSeekVideo = false;
                                }
                                // Play is posted after the seek with the same zero delay, so the
                                // queue runs the seek first and then starts the video.
                                playHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (glPlayer != null)
                                        {
                                            glPlayer.playVideo();
                                        }
                                    }
                                }, 0);
                            }
                        }
                    }
                    else
                    {
                        LogUtil.info("Seek", "prepared: break; fx_play_cur_time:" + fxPlayCurTime);
                    }

                    break;
                }

                // Seek completed: cur_time_seek_complete is the decoder position in ms, converted
                // back to timeline seconds by adding the clip's start and removing its trim, e.g.
                // 3500 ms with trim 1.5 s and start 10.0 s gives 12.0 s.
                case 27://EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_SEEK_COMPLETE:
                    if (curClipIndex < 0)
                    {
                        curClipIndex = mediaBase.getClipIndexByTime(glPlayer.getRenderTime());
                    }
                    Bundle b2 = msg.getData();
                    int time_seek_complete = b2.getInt("cur_time_seek_complete");
                    ArrayList<MediaClip2> rawClipArray2 = mediaBase.getTimeline().getClipList();
                    if (rawClipArray2 != null)
                    {
                        // An index past the end of the timeline list is replaced by the clip under
                        // the current render time before the clip is read.
                        if (curClipIndex >= rawClipArray2.size())
                        {
                            curClipIndex = mediaBase.getClipIndexByTime(glPlayer.getRenderTime());
                        }
                        MediaClip2 cur_clip = rawClipArray2.get(curClipIndex);
                        float trimStartTime = cur_clip.trimStartTime;

                        float seek_complete_float = time_seek_complete / 1000.0f;
                        float new_time_float = mediaBase.getClipStartTime(curClipIndex) + (seek_complete_float - trimStartTime);
                        LogUtil.info("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + time_seek_complete + " trimStartTime=" + trimStartTime + " new_time_float=" + new_time_float);
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Becomes true once the delayed part of the what 8 load has run, or on a first back press
     * before that; finishEditor releases and exits only when it is already true.
     */
    private boolean isLoadPlayReset = false;
    boolean isResetPending = false;
    /**
     * On connect the music service gets the music settings, the database's sound clips and the
     * current player time in ms, starts playing and is attached to the player; on disconnect only
     * the reference is dropped.
     */
    private ServiceConnection audioServiceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = ((AudioClipService.AudioBinder) service).getService();
            if (audioService != null)
            {
                audioService.setMusicParams(mediaDatabase.f_music, mediaDatabase.f_music);
                audioService.setClipList(mediaDatabase.getSoundList());
                if (glPlayer != null)
                {
                    audioService.setPlayTime((int) (glPlayer.getRenderTime() * 1000));
                }
                audioService.startPlayback();
                audioService.setPlayer(glPlayer);
            }
        }
    };

    /**
     * Same wiring as the music connection but fed with the database's voice clip list.
     */
    private ServiceConnection voiceServiceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceService = ((VoiceClipService.VoiceBinder) service).getService();
            if (voiceService != null)
            {
                voiceService.setMusicParams(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceService.setClipList(mediaDatabase.getVoiceList());
                if (glPlayer != null)
                {
                    voiceService.setPlayTime((int) (glPlayer.getRenderTime() * 1000));
                }
                voiceService.startPlayback();
                voiceService.setPlayer(glPlayer);
            }
        }
    };

    /**
     * Effect-sound connection; like the other two but it sets only the effect clip list, with no
     * music parameters.
     */
    private ServiceConnection fxServiceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            fxSoundService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            fxSoundService = ((FxSoundService.FxSoundBinder) service).getService();
            if (fxSoundService != null)
            {
                fxSoundService.setClipList(mediaDatabase.getFxSoundEntityList());
                if (glPlayer != null)
                {
                    fxSoundService.setPlayTime((int) (glPlayer.getRenderTime() * 1000));
                }
                fxSoundService.startPlayback();
                fxSoundService.setPlayer(glPlayer);
            }
        }
    };

    /**
     * Video mode values read and written by computeClipSize; mode 2 is used there as a literal.
     */
    private final int modeUnset = -1;
    private final int modeAdaptive = 0;
    private final int modeFullWidth = 1;

    int curVideoMode = 0;
    int orientationFlag = -1;

    /**
     * Both hold glWidth as it was at first focus, before resetGlView may refit it; computeClipSize
     * uses one as the fixed width in mode 0 and the other as the fixed height in mode 2.
     */
    int initialGlWidth = 0;
    int initialGlWidthAlt = 0;

    /**
     * Set right after the GL view is first built; the what 8 load only runs when it is true.
     */
    private boolean isPendingInit = false;

    /**
     * Reads the project and start position from the intent, falls back to importing an outside
     * share or view intent when no database came with it, fits the GL view size and locks the
     * orientation, then inflates the layout; the player itself is created later, on first window
     * focus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoEditorApplication.getInstance().cachedObject = null;
        instance = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //set screen on
        uiHandler = new Handler();
        Intent it = getIntent();
        editorRenderTime = it.getFloatExtra("editorRenderTime", 0);
        editorClipIndex = it.getIntExtra("editorClipIndex", 0);
        isPlaying = it.getBooleanExtra("isPlaying", false);
        mediaDatabase = (MediaDatabase) it.getSerializableExtra("serializableImgData");
        // A load_type stored in the database takes priority over the intent extra.
        if (mediaDatabase != null && !TextUtils.isEmpty(mediaDatabase.load_type))
        {
            loadType = mediaDatabase.load_type;
        } else
        {
            loadType = getIntent().getStringExtra("load_type");
        }
        if (mediaDatabase == null)
        {
            // When the outside intent yields no usable clip the method returns before setting the
            // layout, leaving the views unset.
            if (!handleExternalIntent())
            {
                isExternalLaunch = true;
                return;
            }

            // Outside launches always autoplay, and ads are initialised only when the shared flag
            // shows they have not been yet.
            isPlaying = true;

            if (!AdsInitUtil.is_ads_init)
            {
                AdsInitUtil.is_ads_init = true;
                AdsInitUtil.initAllAds(instance, uiHandler);
            }

            isExternalLaunch = true;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // The editor's view size defaults to the screen size, and a zero in either dimension also
        // falls back to the screen.
        glWidth = it.getIntExtra("glWidthEditor", screenWidth);
        glHeight = it.getIntExtra("glHeightEditor", screenHeight);

        if (glWidth == 0 || glHeight == 0)
        {
            glWidth = screenWidth;
            glHeight = screenHeight;
        }

        // Outside launches use the full screen for now; resetGlView later derives their size from
        // the clips.
        if (isExternalLaunch)
        {
            glWidth = screenWidth;
            glHeight = screenHeight;
        } else if (glWidth > glHeight)
        {
            // Landscape content locks landscape and is scaled to the screen width, unless that
            // would be taller than the screen, in which case the height is fixed instead; e.g.
            // 1920x1080 on a 1080x1920 screen gives 1080*1080/1920 = 607, so the view becomes
            // 1080x607.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            if ((glHeight * screenWidth / glWidth) > screenHeight)
            {
                glWidth = glWidth * screenHeight / glHeight;
                glHeight = screenHeight;
            } else
            {
                glHeight = glHeight * screenWidth / glWidth;
                glWidth = screenWidth;
            }
        } else
        {
            // Portrait or square content locks portrait and is scaled to the screen height unless
            // that would be wider than the screen; e.g. 720x1280 on 1080x1920 gives 720*1920/1280
            // = 1080, not wider, so the view becomes 1080x1920.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if ((glWidth * screenHeight / glHeight) > screenWidth)
            {
                glHeight = glHeight * screenWidth / glWidth;
                glWidth = screenWidth;
            } else
            {
                glWidth = glWidth * screenHeight / glHeight;
                glHeight = screenHeight;
            }
        }

        setContentView(R.layout.activity_editor_preview);
        initViews();
        // The seek bar's clip marks and the current clip both come from the database, so
        // mediaDatabase must be non-null by this point.
        editorSeekbar.setList(mediaDatabase);
        mediaDatabase.setCurrentClip(editorClipIndex);
        currentClip = mediaDatabase.getCurrentClip();
    }

    /**
     * Looks up the views and wires their listeners: taps on the editor area show the controls, the
     * seek bar posts what 5 messages and the play button toggles playback.
     */
    public void initViews() {
        controlView = (RelativeLayout) findViewById(R.id.rl_control_view);

        glViewContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
        // Asks the first onWindowFocusChanged to build the GL view.
        needsLayout = true;

        editorLayout = (RelativeLayout) findViewById(R.id.fm_editor);
        editorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while playing calls setPlayState with isUserPause false, which shows the
                // controls and schedules them to hide again without pausing.
                if(glPlayer != null && glPlayer.isPlaying()){
                    setPlayState(glPlayer.isPlaying(),false,false);
                }
            }
        });

        seekbarLayout = (RelativeLayout) findViewById(R.id.rl_seekbar);
        textCurrentTime = (TextView) findViewById(R.id.tx_bar_1);
        textTotalTime = (TextView) findViewById(R.id.tx_bar_2);
        editorSeekbar = (mSeekbar) findViewById(R.id.editor_seekbar);
        editorSeekbar.setTouchable(true);
        editorSeekbar.setProgress(0);
        // Both move and end post what 5 with the bar value in seconds; only the up state on end
        // makes the handler switch clips and seek the decoder.
        editorSeekbar.setmOnSeekBarChangeListener(new mSeekbar.OnSeekChangeListener() {
            @Override
            public void onSeekMove(float value) {
                LogUtil.info("cxs", "OnSeekBarChange value=" + value);

                Message msg = new Message();
                msg.what = 5;
                Bundle b = new Bundle();
                b.putString("state", "move");
                msg.setData(b);
                msg.obj = value;
                playHandler.sendMessage(msg);
            }

            @Override
            public void onSeekStart(float value) {

            }

            @Override
            public void onSeekEnd(float value) {
                Message msg = new Message();
                msg.what = 5;
                Bundle b = new Bundle();
                b.putString("state", "up");
                msg.setData(b);
                msg.obj = value;
                playHandler.sendMessage(msg);
            }
        });

        playButton = (Button) findViewById(R.id.bt_video_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(glPlayer!=null)
                {
                    // Passing the current playing state makes a playing player pause with the
                    // controls pinned and a paused one resume.
                    setPlayState(glPlayer.isPlaying(), true, false);

                    // The button is set enabled again after the delay_response_time resource
                    // delay.
                    playHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setEnabled(true);
                        }
                    }, getResources().getInteger(R.integer.delay_response_time));
                }
            }
        });

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        findViewById(R.id.appbar_layout).setBackgroundColor(getResources().getColor(R.color.full_screen_control_view_color));
        toolbar.setBackgroundColor(getResources().getColor(R.color.full_screen_control_view_color));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_editpreview_activity, menu);
        return true;
    }

    /**
     * Outside launches show the edit action and hide the up arrow; launches from the editor show
     * the up arrow and hide the edit action.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(isExternalLaunch)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            menu.findItem(R.id.action_edit).setVisible(true);
        }
        else
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            menu.findItem(R.id.action_edit).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        else if (id == R.id.action_edit)
        {
            // Opens the full editor with this database and the first clip's path as a one-item
            // playlist, then removes and releases the GL player before finishing.
            Intent intent = new Intent(instance, EditorActivity.class);
            Bundle b = new Bundle();
            b.putString("load_type", loadType);
            b.putString("editor_type", "editor_preview");
            b.putSerializable("serializableImgData", mediaDatabase);
            intent.putExtras(b);
            ArrayList<String> mPlayList = new ArrayList<>();
            if (mediaDatabase.getClipArray().size() > 0) {
                mPlayList.add(mediaDatabase.getClipArray().get(0).path);
            }
            intent.putExtra("selected", 0);
            intent.putExtra("playlist", mPlayList);
            intent.putExtra("is_from_editor_choose", false);
            startActivity(intent);

            if (glPlayer != null)
            {
                glViewContainer.removeView(glPlayer.getView());
                glPlayer.release();
                glPlayer = null;
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new MediaDatabase from a SEND, SEND_MULTIPLE or VIEW intent and returns true only
     * when at least one clip was added; an unsupported format hands off to an outside compression
     * app or opens its install page and returns false.
     */
    protected boolean handleExternalIntent()
    {
        Intent intent = getIntent();
        String action = intent.getAction();
        // Every clip imported from an outside intent is added with this mixed load type.
        loadType = "image/video";

        if (action == null)
        {
            // An intent without an action has nothing to import.
            return false;
        } else if (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE))
        {
            if (action.equals(Intent.ACTION_SEND))
            {
                MobclickAgent.onEvent(instance, "EDITOR_ACTIVITY_ACTION_SEND_ALL");
            } else
            {
                MobclickAgent.onEvent(instance, "EDITOR_ACTIVITY_ACTION_EDIT");
            }

            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM))
            {
                try
                {
                    ArrayList<Uri> mediaUri = new ArrayList<>();
                    // SEND_MULTIPLE carries a list of stream URIs; SEND carries one, which is
                    // skipped when null.
                    if (action.equals(Intent.ACTION_SEND_MULTIPLE))
                    {
                        MobclickAgent.onEvent(instance, "EDITOR_PREVIEW_ACTIVITY_ACTION_SEND_MULTIPLE");
                        // Track multiple media usage

                        mediaUri = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else
                    {
                        MobclickAgent.onEvent(instance, "EDITOR_PREVIEW_ACTIVITY_ACTION_SEND");

                        Uri u = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                        if (u != null) {
                            mediaUri.add(u);
                        }
                    }

                    // A missing or empty URI list ends the import with false.
                    if (mediaUri == null || mediaUri.size() == 0)
                    {
                        return false;
                    }

                    // The project folder is created when absent, then the database is created on
                    // it before any clip is added.
                    final String projectAudioPath = StoragePaths.getDirectory(3);
                    final String projectFolderName = VideoEditorApplication.getProjectFolderName();// project folder

                    // Make folder
                    File folder = new File(projectAudioPath);
                    if (!folder.exists())
                    {
                        folder.mkdirs();
                    }

                    mediaDatabase = new MediaDatabase(projectAudioPath, projectFolderName);
                    String sendPath;
                    for (Uri uri : mediaUri)
                    {
                        sendPath = FileUtil.getStreamPath(instance, uri);
                        LogUtil.info("VIDEO EDITOR", "sendPath-->" + sendPath);
                        if (sendPath == null) {
                            LogUtil.error("VIDEO EDITOR", "intent.getDataString is null!222");
                            if (uri.toString().contains("file://")) {
                                sendPath = uri.getPath();
                            }
                            if (sendPath == null) {
                                continue;
                            }
                        }

                        // One unsupported file ends the whole import with false, even if earlier
                        // URIs were already added.
                        if (Tools.isUnsupportedFormat(sendPath))
                        {
                            TimedToast.show(getResources().getString(R.string.unregnizeformat), -1, 1);

                            boolean isCompressInstalled = ThirdPartCompressLauncher.isCompressInstalled(instance);

                            if (isCompressInstalled)
                            {
                                //启动视频压缩
                                if (mediaUri.size() > 1)
                                {
                                    MobclickAgent.onEvent(instance, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY_MULTI");
                                } else
                                {
                                    MobclickAgent.onEvent(instance, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                                }
                                // Copies the incoming intent with its action, data and extras,
                                // drops the explicit component and limits it to the compression
                                // app's package.
                                Intent openVideoCompressLibIntent = new Intent(intent);
                                openVideoCompressLibIntent.setComponent(null);
                                openVideoCompressLibIntent.setPackage("com.videomaker.editor.videocompress");
                                startActivity(openVideoCompressLibIntent);
                                finish();
                            } else
                            {
                                //去安装
                                if (mediaUri.size() > 1)
                                {
                                    MobclickAgent.onEvent(instance, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY_MULTI");
                                } else
                                {
                                    MobclickAgent.onEvent(instance, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                                }
                                VideoEditorApplication.getInstance().openUrl(instance, "https://compress.example/app");
                            }
                            return false;
                        }

                        // When FileUtil.checkFile returns true the import stops at this file, the
                        // exit ad is shown and false is returned.
                        if (FileUtil.checkFile(instance, sendPath, false))
                        {
                            return showExitAd();
                        } else
                        {
                            // addClip codes are mapped to toasts: 1 too big, 2 and 3 unrecognised
                            // format, 4 clip limit, 5 format message by load type; 6 shows the
                            // purchase dialog and ends the import, while the others move on to the
                            // next URI.
                            switch (mediaDatabase.addClip(sendPath, loadType, true)) {
                                case 0:
                                    break;
                                case 1:
                                    TimedToast.show(R.string.too_big_video);
                                    break;
                                case 2:
                                    TimedToast.show(R.string.unregnizeformat);
                                    break;
                                case 3:
                                    TimedToast.show(R.string.unregnizeformat);
                                    break;
                                case 6:
                                    showProDialog();
                                    return false;
                                case 4:
                                    TimedToast.show(R.string.exceed_cliplimit, -1, 1);
                                    break;
                                case 5:
                                    if ("image".equals(loadType)) {
                                        TimedToast.show(R.string.add_video_format, -1, 1);
                                    } else if ("video".equals(loadType)) {
                                        TimedToast.show(R.string.add_video_format, -1, 1);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    // The multi-URI import succeeds if any clip made it into the database.
                    return mediaDatabase.getClipArray().size() > 0;
                } catch (Exception e)
                {
                    // Any exception during the import is logged and falls through to the
                    // unavailable-video toast and false.
                    LogUtil.error("VIDEO EDITOR", e.toString());
                }
            } else if (extras != null && extras.containsKey(Intent.EXTRA_TEXT))
            {
                // shared text falls through to the unavailable message
            } else if (intent.getData() != null && intent.getData().getPath() != null)
            {
                // A SEND intent with no stream but with a data URI is imported as a single file,
                // and each addClip outcome is returned directly.
                String sendPath = FileUtil.getPathFromUri(instance, intent.getData());
                if (sendPath == null) {
                    return false;
                }

                if (Tools.isUnsupportedFormat(sendPath))
                {
                    TimedToast.show(getResources().getString(R.string.unregnizeformat), -1, 1);

                    boolean isCompressInstalled = ThirdPartCompressLauncher.isCompressInstalled(instance);

                    if (isCompressInstalled)
                    {
                        //启动视频压缩
                        MobclickAgent.onEvent(instance, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                        Intent openVideoCompressLibIntent = new Intent(intent);
                        openVideoCompressLibIntent.setComponent(null);
                        openVideoCompressLibIntent.setPackage("com.videomaker.editor.videocompress");
                        startActivity(openVideoCompressLibIntent);
                        finish();
                    } else
                    {
                        //去安装
                        MobclickAgent.onEvent(instance, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                        VideoEditorApplication.getInstance().openUrl(instance, "https://compress.example/app");
                    }
                    return false;
                }

                // Same folder and database setup as the stream import, for the single data file.
                final String projectAudioPath = StoragePaths.getDirectory(3);
                final String projectFolderName = VideoEditorApplication.getProjectFolderName();// project folder

                // Make folder
                File folder = new File(projectAudioPath);
                if (!folder.exists())
                {
                    folder.mkdirs();
                }

                mediaDatabase = new MediaDatabase(projectAudioPath, projectFolderName);
                if (FileUtil.checkFile(instance, sendPath, false))
                {
                    return showExitAd();
                } else
                {
                    switch (mediaDatabase.addClip(sendPath, loadType, true)) {
                        case 0:
                            return true;
                        case 1:
                            TimedToast.show(R.string.too_big_video);
                            return false;
                        case 2:
                            TimedToast.show(R.string.unregnizeformat);
                            return false;
                        case 3:
                            TimedToast.show(R.string.unregnizeformat);
                            return false;
                        case 6:
                            showProDialog();
                            return false;
                        case 4:
                            TimedToast.show(R.string.exceed_cliplimit, -1, 1);
                            return false;
                        case 5:
                            if ("image".equals(loadType)) {
                                TimedToast.show(R.string.add_video_format, -1, 1);
                            } else if ("video".equals(loadType)) {
                                TimedToast.show(R.string.add_video_format, -1, 1);
                            }
                            return false;
                        default:
                            break;
                    }
                }
            }
        } else if (action.equals(Intent.ACTION_VIEW))
        {
            // VIEW imports its single data URI the same way, returning false when the intent has
            // no data.
            Uri data = intent.getData();
            if (data == null)
            {
                return false;
            }
            MobclickAgent.onEvent(instance, "EDITOR_PREVIEW_ACTIVITY_ACTION_VIEW");
            String sendPath = FileUtil.getPathFromUri(instance, data);
            if (sendPath == null) {
                LogUtil.error("VIDEO EDITOR", "intent.getDataString is null!222");
                if (sendPath == null && data.toString().contains("file://")) {
                    sendPath = data.getPath();
                }
                if (sendPath == null) {
                    return false;
                }
            }

            if (Tools.isUnsupportedFormat(sendPath))
            {
                TimedToast.show(getResources().getString(R.string.unregnizeformat), -1, 1);

                boolean isCompressInstalled = ThirdPartCompressLauncher.isCompressInstalled(instance);

                if (isCompressInstalled)
                {
                    //启动视频压缩
                    MobclickAgent.onEvent(instance, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                    Intent openVideoCompressLibIntent = new Intent(intent);
                    openVideoCompressLibIntent.setComponent(null);
                    openVideoCompressLibIntent.setPackage("com.videomaker.editor.videocompress");
                    startActivity(openVideoCompressLibIntent);
                    finish();
                } else
                {
                    //去安装
                    MobclickAgent.onEvent(instance, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                    VideoEditorApplication.getInstance().openUrl(instance, "https://compress.example/app");
                }
                return false;
            }

            final String projectAudioPath = StoragePaths.getDirectory(3);
            final String projectFolderName = VideoEditorApplication.getProjectFolderName();// project folder

            // Make folder
            File folder = new File(projectAudioPath);
            if (!folder.exists())
            {
                folder.mkdirs();
            }

            mediaDatabase = new MediaDatabase(projectAudioPath, projectFolderName);
            if (FileUtil.checkFile(instance, sendPath, false))
            {
                return showExitAd();
            } else
            {
                switch (mediaDatabase.addClip(sendPath, loadType, true)) {
                    case 0:
                        return true;
                    case 1:
                        TimedToast.show(R.string.too_big_video);
                        return false;
                    case 2:
                        TimedToast.show(R.string.unregnizeformat);
                        return false;
                    case 3:
                        TimedToast.show(R.string.unregnizeformat);
                        return false;
                    case 6:
                        showProDialog();
                        return false;
                    case 4:
                        TimedToast.show(R.string.exceed_cliplimit, -1, 1);
                        return false;
                    case 5:
                        if ("image".equals(loadType)) {
                            TimedToast.show(R.string.add_video_format, -1, 1);
                        } else if ("video".equals(loadType)) {
                            TimedToast.show(R.string.add_video_format, -1, 1);
                        }
                        return false;
                    default:
                        break;
                }
            }
        }
        // Reached for unknown actions, text-only shares and imports that ended in an exception or
        // an unhandled addClip code.
        TimedToast.show(getResources().getString(R.string.unvailable_video), -1, 1);
        return false;
    }

    /**
     * Toggles playback given the player's current state: with isPlaying true it pauses and pins
     * the controls when isUserPause is set, or else only shows them briefly; with false it resumes
     * the renderer and video, binds the audio services unless isBackPressed is set, and schedules
     * the controls to hide.
     */
    public void setPlayState(boolean isPlaying, boolean isUserPause, boolean isBackPressed)
    {
        LogUtil.info("VIDEOSHOW", "$$$ click play/pause button");
        if(glPlayer != null && mediaBase != null)
        {
            if(isPlaying)
            {
                if(isUserPause)
                {
                    isControlsPinned = true;
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                    controlView.setVisibility(View.VISIBLE);
                    pausePlayback();
                }
                else
                {
                    isControlsPinned = false;
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setBackgroundResource(R.drawable.btn_preview_pause_normal);
                    controlView.setVisibility(View.VISIBLE);
                    // Hide after the delay_control_view_time resource delay unless something
                    // pinned the controls meanwhile.
                    playHandler.postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            if (!isControlsPinned) {
                                Animation alphaOut = AnimationUtils.loadAnimation(instance, R.anim.anim_alpha_out);
                                controlView.setAnimation(alphaOut);
                                controlView.setVisibility(View.GONE);
                            }
                        }
                    }, getResources().getInteger(R.integer.delay_control_view_time));
                }
            }
            else
            {
                isControlsPinned = false;
                playButton.setBackgroundResource(R.drawable.btn_preview_pause_normal);
                glPlayer.play();
                glPlayer.playVideo();
                glPlayer.setRenderState(-1);
                if(!isBackPressed)
                {
                    bindAllServices();
                }
                // The controls fade out after the same delay once playback resumes, unless a pause
                // pinned them first.
                playHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isControlsPinned) {
                            controlView.setVisibility(View.GONE);
                            Animation alphaOut = AnimationUtils.loadAnimation(instance, R.anim.anim_alpha_out);
                            controlView.setAnimation(alphaOut);
                        }
                    }
                }, getResources().getInteger(R.integer.delay_control_view_time));
            }
        }
    }

    /**
     * Pauses the renderer, the video decoder and all connected audio services together, then keeps
     * the play button visible.
     */
    private void pausePlayback()
    {
        glPlayer.pause();
        glPlayer.pauseVideo();
        pauseAllServices();
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses running playback, shows the exit ad for outside launches and tries to finish; if the
     * delayed load has not run yet, finishEditor only arms itself and another back press is
     * needed.
     */
    @Override
    public void onBackPressed() {
        if(glPlayer != null && glPlayer.isPlaying())
        {
            setPlayState(glPlayer.isPlaying(),true,false);
        }

        if(!isFinishing())
        {
            if (isExternalLaunch)
                VideoEditorApplication.showExitAd(this);

            finishEditor();
        }
    }

    /**
     * Releases the player, clears the GL container, unbinds the services and returns the database
     * with result code 15; a call made before isLoadPlayReset is true only sets it.
     */
    private void finishEditor()
    {
        LogUtil.debug("EditorPreviewActivity", "isLoadPlayReset:" + isLoadPlayReset);
        if (!isLoadPlayReset)
        {
            isLoadPlayReset = true;
        }
        else
        {
            if (glPlayer != null)
            {
                glPlayer.stopVideo();
                glPlayer.release();
            }
            if (glViewContainer != null)
            {
                glViewContainer.removeAllViews();
            }
            unbindAllServices();
            Intent resultData = new Intent();
            resultData.putExtra("serializableImgData", mediaDatabase);
            setResult(15, resultData);
            finish();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Never consumes touch events.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * If already connected the service restarts and is re-attached to the player; otherwise it is
     * bound and audioServiceConn starts it on connect.
     */
    private synchronized void bindAudioService() {
        if (audioService != null)
        {
            audioService.startPlayback();
            audioService.setPlayer(glPlayer);
        } else
        {
            Intent bgmUdateIntent = new Intent(this, AudioClipService.class);
            bindService(bgmUdateIntent, audioServiceConn, Context.BIND_AUTO_CREATE);
        }
    }
    /**
     * Same bind-or-restart pattern for the voice-over service.
     */
    private synchronized void bindVoiceService() {
        if (voiceService != null)
        {
            voiceService.startPlayback();
            voiceService.setPlayer(glPlayer);
        } else
        {
            Intent bgmUdateIntent = new Intent(this, VoiceClipService.class);
            bindService(bgmUdateIntent, voiceServiceConn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Same bind-or-restart pattern for the effect-sound service.
     */
    private synchronized void bindFxService() {
        if (fxSoundService != null)
        {
            fxSoundService.startPlayback();
            fxSoundService.setPlayer(glPlayer);
        } else
        {
            Intent bgmUdateIntent = new Intent(this, FxSoundService.class);
            bindService(bgmUdateIntent, fxServiceConn, Context.BIND_AUTO_CREATE);
        }
    }
    /**
     * Stops playback, drops the reference and unbinds; does nothing when not connected, and any
     * exception is printed and ignored.
     */
    private synchronized void unbindAudioService() {
        if (audioService != null)
        {
            try
            {
                audioService.stopPlayback();

                audioService = null;
                unbindService(audioServiceConn);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Same stop, clear and unbind sequence for the voice-over service.
     */
    private synchronized void unbindVoiceService() {
        if (voiceService != null)
        {
            try
            {
                voiceService.stopPlayback();

                voiceService = null;
                unbindService(voiceServiceConn);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops and unbinds the effect-sound service before clearing its reference; exceptions are
     * printed and ignored.
     */
    private synchronized void unbindFxService() {
        try {
            if (fxSoundService != null) {
                // stop service update
                fxSoundService.stopPlayback();
                unbindService(fxServiceConn);
                fxSoundService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Binds or restarts music, voice and effect sound in that order; each call locks on the
     * activity.
     */
    private synchronized void bindAllServices()
    {
        bindAudioService();
        bindVoiceService();
        bindFxService();
    }
    private synchronized void unbindAllServices() {
        unbindAudioService();
        unbindVoiceService();
        unbindFxService();
    }
    /**
     * Pauses whichever services are connected and leaves them bound so playback can resume without
     * rebinding.
     */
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
    /**
     * Moves each connected service to the player's render time in ms together with whether it is
     * playing; state 0 then also binds all services, state 1 pauses them, and any other value,
     * such as the -1 used in this class, does nothing more.
     */
    private synchronized void syncServices(int state) {
        if (audioService != null)
        {
            audioService.syncPosition((int) (glPlayer.getRenderTime() * 1000), glPlayer.isPlaying());
        }
        if (voiceService != null)
            voiceService.syncPosition((int) (glPlayer.getRenderTime() * 1000), glPlayer.isPlaying());
        if (fxSoundService != null)
        {
            fxSoundService.syncPosition((int) (glPlayer.getRenderTime() * 1000), glPlayer.isPlaying());
        }

        switch (state)
        {
            case 0:
                bindAllServices();
                break;

            case 1:
                // Only pause services, do not unbind
                pauseAllServices();
                break;

            default:
                break;
        }

    }
    /**
     * Remembers and pauses running playback, deactivates the player and releases it when the
     * activity is finishing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.info("VIDEOEDIT", "EditorPreviewActivity onPause");
        hasWindowFocus = false;
        MobclickAgent.onPause(this);
        if (glPlayer != null && glPlayer.isPlaying())
        {

            wasPlayingBeforePause = true;
            glPlayer.pause();
            glPlayer.pauseVideo();
            pauseAllServices();
        } else
        {
            wasPlayingBeforePause = false;
        }
        if (glPlayer != null) {
            glPlayer.setActive(false);
            if (isFinishing()) {
                glPlayer.release();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * If playback was running at pause time the player restarts and the services are rebound after
     * 800 ms; the player is reactivated at once either way.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.info("EditorPreviewActivity", "onResume=====");
        MobclickAgent.onResume(this);

        if (wasPlayingBeforePause)
        {
            playHandler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    if(glPlayer  != null)
                    {
                        glPlayer.play();
                    }
                    bindAllServices();
                }
            }, 800);
        }
        if (glPlayer != null)
        {
            glPlayer.setActive(true);
        }
    }

    /**
     * Unbinds all services whenever the activity stops; onResume rebinds them only if it was
     * playing before the pause.
     */
    @Override
    public void onStop() {
        super.onStop();
        SystemRuntimeInfo.logMemory("EditorActivity onStop before:");
        LogUtil.info("VIDEOEDIT", "EditorActivity onStop");
        unbindAllServices();
        LogUtil.info("ClearVideoPath", "EditorActivity.onStop");
        SystemRuntimeInfo.logMemory("EditorActivity onStop after:");
    }

    /**
     * Builds a fresh VideoPlayer sized glWidth by glHeight inside the container, creates a new
     * EditorEngine on it and posts what 8 to load the database; outside launches first take their
     * size from computeClipSize and fit it to the screen the same way onCreate does.
     */
    private void resetGlView()
    {
        if (isExternalLaunch)
        {
            // computeClipSize returns clip type, width and height; only the size is used here.
            int[] glDimension = computeClipSize();
            int clipType = glDimension[0];
            glWidth = glDimension[1];
            glHeight = glDimension[2];
            if (glWidth > glHeight) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                if ((glHeight * screenWidth / glWidth) > screenHeight) {
                    glWidth = glWidth * screenHeight / glHeight;
                    glHeight = screenHeight;
                } else {
                    glHeight = glHeight * screenWidth / glWidth;
                    glWidth = screenWidth;
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                if ((glWidth * screenHeight / glHeight) > screenWidth) {
                    glHeight = glHeight * screenWidth / glWidth;
                    glWidth = screenWidth;
                } else {
                    glWidth = glWidth * screenHeight / glHeight;
                    glHeight = screenHeight;
                }
            }
        }

        // Any earlier player is removed from the container and released before the new one is
        // made.
        if(glPlayer != null)
        {
            if(glViewContainer != null)
            {
                glViewContainer.removeView(glPlayer.getView());
            }
            glPlayer.release();
            glPlayer = null;
        }

        // FxManager is reset before the new player is created and then given the view size.
        FxManager.init();

        // Reset MediaBase and surfaceView contents
        mediaBase = null;
        glPlayer = new VideoPlayer(this, playHandler);

        RelativeLayout.LayoutParams glParam = new RelativeLayout.LayoutParams(glWidth, glHeight);
        glPlayer.getView().setLayoutParams(glParam);
        FxManager.setScreenSize(glWidth, glHeight);

        glPlayer.getView().setVisibility(View.VISIBLE);
        glViewContainer.removeAllViews();
        glViewContainer.addView(glPlayer.getView());
        glViewContainer.setVisibility(View.VISIBLE);

        // mediaBase was set to null just above, so this block always runs: start at the editor's
        // time, limit the player to clips from editorClipIndex to the last, and create the engine.
        if(mediaBase == null)
        {
            glPlayer.setRenderTime(editorRenderTime);
            glPlayer.setClipRange(editorClipIndex, mediaDatabase.getClipArray().size() - 1);
            mediaBase = new EditorEngine(this, glPlayer, playHandler);

            LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE","changeGlViewSizeDynamic");
            Message message = new Message();
            message.what = 8;
            playHandler.sendMessage(message);
            // Posted after what 8 on the same queue, so the total duration is read only after the
            // engine has been rebuilt from the database.
            playHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mediaBase.getTimeline() != null) {
                        totalTime = mediaBase.getTimeline().getTotalDuration();
                        textTotalTime.setText(""
                                + SystemUtility.getTimeMinSecNoMilliFormt((int) (totalTime * 1000)));
                        LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE",
                                "changeGlViewSizeDynamic--->" + totalTime);
                    }
                }
            });
        }
    }

    /**
     * Picks a video mode and a target size for the GL view from the clips' sizes and the project's
     * theme and title settings, clamped to the screen; returns clip type, width and height, or 0
     * with the current glWidth and glHeight when there is no database or clip list.
     */
    private int[] computeClipSize()
    {
        if (mediaDatabase == null)
            return new int[] {0, glWidth, glHeight};

        ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();

        if (clipArray == null)
            return new int[] {0, glWidth, glHeight};

        int rootWidth = glWidth;
        int rootHeight = glHeight;
        // getClipType's result holds the type code, the list of clip sizes and whether any clip is
        // an image, in that order.
        Object[] typeCheck = mediaDatabase.getClipType();
        int clipType = (Integer) typeCheck[0];
        ArrayList<MediaClipBean> clipList = (ArrayList<MediaClipBean>) typeCheck[1];
        hasImageClip = (Boolean) typeCheck[2];
        int curMode = mediaDatabase.videoMode;

        // With no saved mode (-1) or a theme id above 1, the mode follows the clip type: 0 and 1
        // adaptive, 2 mode 2, 3 full width; other type codes keep the saved mode.
        if (curMode == -1
                || (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1))
        {
            switch (clipType)
            {
                case 0:
                    curMode = modeAdaptive;
                    break;

                case 1:
                    curMode = modeAdaptive;
                    break;

                case 2:
                    curMode = 2;
                    break;

                case 3:
                    curMode = modeFullWidth;
                    break;
            };
        }

        // The chosen mode is written back to the database only when there is no theme or its id is
        // 0 or less.
        if (mediaDatabase.getFxThemeU3DEntity() == null
                || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0)
        {
            // Reset video mode to fit existing clips
            mediaDatabase.videoMode = curMode;
        }


        System.out.println("videoMode:" + mediaDatabase.videoMode);

        final int clipCount = clipArray.size();


        switch (curMode)
        {
            // Mode 1 gives a square at screen width, e.g. 1080x1080 on a 1080 px wide screen, with
            // the FxConfig cache off and debugOverlay on.
            case 1:  // full-width
            {
                // Make full-size square
                rootWidth = screenWidth;
                rootHeight = screenWidth;

                FxConfig.enableCache = false;
                FxConfig.debugOverlay = true;
            }

            break;

            // In mode 0, type 2 clips get a 16:9 box at screen width, e.g. 1080x607; otherwise the
            // width is fixed to initialGlWidthAlt and the height follows the widest clip.
            case 0:
            {
                if (clipType == 2)
                {
                    rootWidth = screenWidth;
                    rootHeight = screenWidth * 9 / 16;
                    break;
                }

                FxConfig.enableCache = true;


                rootWidth = initialGlWidthAlt;

                final int clipListSize = clipList.size();
                if (clipListSize != 0)
                {
                    // Find the clip with the widest aspect ratio
                    float newRatio = 0;
                    float mergeRatio = 0;
                    int curIndex = 0;
                    for (int i = 0; i < clipListSize; i++)
                    {
                        MediaClipBean curClip = clipList.get(i);
                        // Clips with zero width or a non-zero orientationType are left out of the
                        // widest-ratio search.
                        if (curClip.width == 0 || curClip.orientationType != 0)
                        {
                            continue;
                        }

                        newRatio = curClip.width * 1F / curClip.height;

                        if (newRatio > mergeRatio)
                        {
                            mergeRatio = newRatio;
                            curIndex = i;
                        }
                    }

                    // curIndex stays 0 when no clip qualified, so the first clip's size is used.
                    MediaClipBean curClip = clipList.get(curIndex);
                    float baseRatio = 0;
                    if (0 == baseRatio)
                    {
                        newRatio = curClip.width * 1F / curClip.height;
                        orientationFlag = -1;
                    }
                    else if (0 != mergeRatio)
                    {
                        newRatio = curClip.width * 1F / curClip.height;
                        orientationFlag = -1;
                    }

                    // Height keeps the clip's aspect ratio at the fixed width, e.g. width 1080 and
                    // a 1280x720 clip give 720*1080/1280 = 607; a zero-width clip leaves the
                    // height unchanged.
                    rootHeight = curClip.width == 0 ? rootHeight : curClip.height * rootWidth
                            / curClip.width;
                }
            }
            break;

            // Mode 2 fixes the height to initialGlWidth and derives the width from the widest
            // clip, skipping clips with zero height.
            case 2:
            {
                FxConfig.enableCache = true;

                rootHeight = initialGlWidth;

                final int clipListSize = clipList.size();
                if (clipListSize != 0)
                {
                    // Find the clip with the widest aspect ratio
                    float newRatio = 0;
                    float mergeRatio = 0;
                    int curIndex = 0;
                    for (int i = 0; i < clipListSize; i++)
                    {
                        MediaClipBean curClip = clipList.get(i);
                        if (curClip.height == 0)
                        {
                            continue;
                        }

                        newRatio = curClip.width * 1F / curClip.height;

                        if (newRatio > mergeRatio)
                        {
                            mergeRatio = newRatio;
                            curIndex = i;
                        }
                    }

                    MediaClipBean curClip = clipList.get(curIndex);
                    float baseRatio = 0;
                    if (0 == baseRatio)
                    {
                        newRatio = curClip.width * 1F / curClip.height;
                        orientationFlag = -1;
                    }
                    else if (0 != mergeRatio)
                    {
                        newRatio = curClip.width * 1F / curClip.height;
                        orientationFlag = -1;
                    }

                    // Width keeps the clip's aspect ratio at the fixed height, e.g. height 1080
                    // and a 1920x1080 clip give 1920 before the screen clamp below.
                    rootWidth = curClip.width == 0 ? rootWidth : curClip.width * rootHeight
                            / curClip.height;
                }
            }
            break;

            default:
                break;
        }

        // Each side is clamped to the screen on its own, so the aspect ratio can change when only
        // one side is cut.
        if (rootWidth > screenWidth)
        {
            rootWidth = screenWidth;
        }
        if (rootHeight > screenHeight)
        {
            rootHeight = screenHeight;
        }

        // Themes with an id above 1 use the screen width with a 4:3 height for ratios up to 14/9
        // and 16:9 above, e.g. 1080 wide gives 810 or 607.
        if (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1)
        {
            float ratio = (float) rootWidth / (float) rootHeight;

            rootWidth = screenWidth;

            if ((ratio <= 10. / 9.) || (ratio <= 14. / 9.))
            {
                rootHeight = (int) (rootWidth * 3. / 4.);
                FxConfig.debugOverlay = true;
            } else
            {
                rootHeight = (int) (rootWidth * 9. / 16.);
                FxConfig.debugOverlay = true;
            }
        } else if (!mediaDatabase.squareModeEnabled
                && mediaDatabase.videoMode != modeFullWidth
                && mediaDatabase.titleEntity != null
                && mediaDatabase.titleEntity.foldSize > 0)
        {
            // Without square mode, outside full-width mode and with a positive title foldSize, the
            // width becomes the screen width and the height is picked from the ratio taken before
            // that change.
            float ratio = (float) rootWidth / (float) rootHeight;

            rootWidth = screenWidth;

            // foldSize 1 forces a square; up to 10/9 is square; up to 14/9 is square unless a
            // theme folder ending in 4 exists, giving 4:3; wider is 16:9 unless the folder ending
            // in 16 is missing, e.g. 1080x607 has ratio 1.78, so 607 or else 1080.
            if (mediaDatabase.titleEntity.foldSize == 1 && rootWidth != rootHeight)
            {
                // Forced square
                rootHeight = rootWidth;
                FxConfig.debugOverlay = true;
            } else if (ratio <= 10. / 9.)
            {
                rootHeight = rootWidth;
                FxConfig.debugOverlay = true;
            } else if (ratio <= 14. / 9.)
            {
                rootHeight = rootWidth;
                FxConfig.debugOverlay = true;

                if (new File(mediaDatabase.titleEntity.themeFilePath + "4").isDirectory())
                {
                    rootHeight = (int) (rootWidth * 3. / 4.);
                }

            } else
            {
                rootHeight = (int) (rootWidth * 9. / 16.);
                FxConfig.debugOverlay = true;
                if (!new File(mediaDatabase.titleEntity.themeFilePath + "16").isDirectory())
                {
                    rootHeight = rootWidth;
                }
            }
        }

        System.out.println("after videoMode:" + mediaDatabase.videoMode);

        return new int[]
                {
                        clipType, rootWidth, rootHeight
                };
    }

    /**
     * Every call marks the window as focused; only the first after initViews builds the GL view,
     * arms the load and, 800 ms later, seeks a video start clip to the editor's position and shows
     * that time.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.info("EditorPreviewActivity", "onWindowFocusChanged==============" + hasFocus);
        hasWindowFocus = true;
        if (needsLayout)
        {
            needsLayout = false;

            // Keeps the width from before resetGlView may refit glWidth, for computeClipSize's
            // fixed sides.
            initialGlWidth = glWidth;
            initialGlWidthAlt = glWidth;
            resetGlView();
            isPendingInit = true;

            playHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    MediaClip mediaClip = mediaDatabase
                            .getClip(editorClipIndex);
                    if (glPlayer != null && mediaClip != null)
                    {
                        if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE)
                        {
                        // The clip offset is editor time minus the clip's timeline start in ms,
                        // added unscaled to the trim start, e.g. trim 1500, editor at 12.0 s and
                        // clip start 10.0 s seek to 3500.
                        float fxPlayCurTime = mediaBase.getClipStartTime(editorClipIndex);
                            glPlayer.seekVideo(mediaClip.getTrimStartTime()
                                    + (int) ((editorRenderTime - fxPlayCurTime) * 1000));

                        }
                    }
                    textCurrentTime.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (
                            editorRenderTime * 1000)));
                }
            }, 800);
        }
    }

    /**
     * Releases the player if it is still held, unbinds the services and releases the static
     * MediaPin player.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (glPlayer != null) {
            if(glViewContainer != null) {
                glViewContainer.removeView(glPlayer.getView());
            }
            glPlayer.release();
            glPlayer = null;
        }

        unbindAllServices();
        LogUtil.info("ClearVideoPath", "EditorActivity.onDestroy");
        MediaPin.releasePlayer();
    }

    /**
     * Makes clip i current in the database, falling back to clip 0 when i has no clip; with
     * b_not_reset false it also re-syncs the audio services to the player, and it always marks the
     * database with isExecution.
     */
    public void setCurrentClip(int i, boolean b_not_reset)
    {
        mediaDatabase.setCurrentClip(i);
        currentClip = mediaDatabase.getCurrentClip();
        if (currentClip == null)
        {
            mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }

        if(!b_not_reset)
        {
            syncServices(-1);
        }
        mediaDatabase.isExecution = true;
    }

    /**
     * Purchase dialog shown when addClip reports code 6; the buy button opens the purchase page,
     * and the other button or any key press shows the exit ad.
     */
    public void showProDialog()
    {
        MobclickAgent.onEvent(instance,"EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
        String ok;
        String title = getString(R.string.choose_4k_buypro_title);
        String content = getString(R.string.choose_4k_buypro_content);
        ok = getString(R.string.setting_purchase);
        final Dialog dialog = DialogUtils.showDialog(this, title, content, true, false, new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                MobclickAgent.onEvent(instance,"EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");

                VideoEditorApplication.openPurchase(instance,"utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner");
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VideoEditorApplication.showExitAd(EditorPreviewActivity.this);
            }
        },new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
            {
                VideoEditorApplication.showExitAd(EditorPreviewActivity.this);
                return false;
            }
        },false);
        // Relabels the confirm button with the purchase text and tints the cancel button with the
        // dialog cancel colour.
        Button bt_dialog_ok = (Button
                ) dialog.findViewById(R.id.bt_dialog_ok);
        bt_dialog_ok.setText(ok);
        Button bt_dialog_cancel = (Button
                        ) dialog.findViewById(R.id.bt_dialog_cancel);
        bt_dialog_cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Shows the exit ad and always returns false, so import paths can return its result directly.
     */
    private boolean showExitAd()
    {
        VideoEditorApplication.showExitAd(this);
        return false;
    }
}
