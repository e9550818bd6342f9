/*
 * Lets the user mark start and end times on one video with a two-thumb seek bar, preview that
 * range in a player drawn on one of two surfaces, and collect up to ten marked ranges as clips
 * with thumbnails. Player callbacks and a 50 ms timer task only post numbered messages; the
 * handler built in initMessageHandler applies them on the main thread. That keeps the seek bar,
 * time labels and play button in step with the shared fields trimStart, trimEnd, currentPosition
 * and videoDuration. onCreate must build the controls, read the intent and create the handler
 * before initSurfaces, because the surface callbacks open the player from the playlist. The
 * preview action releases the player, and a surface callback opens a new one when a surface is
 * created again.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.tool.TipPopup;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.StatisticsUtil;
import media.video.music.slideshow.effect.view.StoryBoardViewTrim;
import media.video.music.slideshow.effect.view.TrimToolSeekBar;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.AbsMediaPlayer;
import org.stagex.danmaku.player.DefMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayerv6;
import org.dradelor.videoeditor.database.MediaClipTrim;

/**
 * 视频剪切
 */
@SuppressWarnings("deprecation")
public class TrimMultiSelectClipActivity extends BaseActivity implements
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
        SeekBar.OnSeekBarChangeListener, StoryBoardViewTrim.OnDeleteClipListener,
        AbsMediaPlayer.OnBufferingUpdateListener, AbsMediaPlayer.OnCompletionListener, AbsMediaPlayer.OnErrorListener,
        AbsMediaPlayer.OnInfoListener, AbsMediaPlayer.OnPreparedListener, AbsMediaPlayer.OnProgressUpdateListener,
        AbsMediaPlayer.OnVideoSizeChangedListener {

    /**
     * Set to the activity in onCreate; the save dialog's confirm listener passes it to
     * VideoEditorApplication.exitActivity.
     */
    public static TrimMultiSelectClipActivity instance = null;
    /**
     * Filled from the display metrics in onCreate before initControls runs, which sizes the player
     * container as a screenWidth by screenWidth square.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    File tempDir;
    File exportDir;
    private Toolbar toolbar;
    private TextView addClipButton;

    private String filePath;// 本地文件路径
    private String clipName;// 片段名称
    private String editorType;
    private Context context;
    private static String TAG = "TrimMultiSelectClipActivity";
    // 剪切起始和结束时间，单位毫秒
    private int trimStart;
    /**
     * trimStart and trimEnd hold the selected range in milliseconds of the source video. A trimEnd
     * of 0 means not yet set; the prepared message, the timer task and the add-clip button replace
     * 0 with videoDuration.
     */
    private int trimEnd;

    /**
     * draggedThumb (0 for start, 1 for end) is recorded on ACTION_DOWN, so that ACTION_UP knows
     * which label to update and which edge to seek to; the duration dialog also sets it to 0.
     */
    private boolean seekBarDragging; // If true, then we are currently dragging
    // the seek bar.
    private int draggedThumb;
    /**
     * Latest playback position written by the timer task, or trimStart while a thumb moves; it is
     * passed to the duration dialog as the current position.
     */
    private int displayedPosition;
    /**
     * Guards the end-time label so it is written once, either from the prepared message or from
     * the first timer tick.
     */
    private boolean durationShown;
    private StoryBoardViewTrim storyBoardView;
    private RelativeLayout openGlContainer;
    private Button playButton;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView touchTipView;
    private TrimToolSeekBar trimSeekBar;
    private Handler messageHandler;
    /**
     * Last thumb fractions (0 to 1) that were applied; in onTrimChanged, changes smaller than
     * seekThreshold are dropped.
     */
    private float minValueLast;
    private float maxValueLast;
    // 本地视频文件路径列表
    private ArrayList<String> pathList = new ArrayList<String>();
    // 是否正在滑动激活区域
    private boolean isUserTouching = false;

    /**
     * Tolerance in ms. The timer stops playback once the position is within 50 ms of trimEnd, and
     * the play button rewinds to trimStart when the position is within 50 ms of trimEnd.
     */
    private final int seekTolerance = 50; // ms

    // Handles launching player instance
    private SurfaceView vlcSurfaceView;
    private static String EXTRA_PATH = "path";
    private SurfaceHolder vlcSurfaceHolder;
    private SurfaceView defSurfaceView;
    private SurfaceHolder defSurfaceHolder;
    // init on media start, clean up on exit
    private AbsMediaPlayer mediaPlayer = null;
    /**
     * Paths read from the intent, with selectedIndex picking the one that plays. Both surface
     * callbacks read playlist.get(selectedIndex), so both fields must be set before a surface is
     * created.
     */
    private ArrayList<String> playlist = null;// 预览视频文件路径列表
    private int selectedIndex = -1;// 预览文件的下标
    /**
     * playerReady is set by the prepared message for a default or VLC player class. isStarted
     * stops startPlaybackIfReady from starting twice; it is cleared before preview and on restart
     * so that a reopened player starts again.
     */
    private boolean playerReady = false;
    private boolean isStarted = false;
    /**
     * currentPosition and videoDuration are written by the timer task on its own thread and read
     * by the handler on the main thread; -1 means not yet known.
     */
    private int currentPosition = -1; // Current position inside video
    private int videoDuration = -1;

    // 视频显示比例
    // WRAP_CONTENT=0
    // FULL_SCREEN=1
    // FULL_WIDTH=2
    // u_4_3=3
    // u_16_9=4
    // u_16_10=5
    private int displayMode = 0;

    /**
     * A fraction of the whole bar, not milliseconds: on a 60000 ms video, 0.005 equals 300 ms, so
     * thumb moves smaller than that are ignored.
     */
    private final float seekThreshold = 0.005f;
    private String lastUri = null;
    private String lastName = null;
    private int pendingIndex = 0;
    private boolean showAddClipTip = true;
    /**
     * Clips added with the add button, at most ten. The list is shared with the preview activity
     * through VideoEditorApplication.trimClipList and through an intent extra.
     */
    private ArrayList<MediaClipTrim> clipList = new ArrayList<MediaClipTrim>();
    /**
     * Set by the prepared message so that the first timer tick pauses and rewinds to trimStart.
     * restartPending, set in onRestart, makes that same tick restore the progress from
     * currentPosition instead of resetting it to zero.
     */
    private Boolean resetOnNextTick = false;
    private Boolean restartPending = false;
    /**
     * Turned true when a clip is added; it makes onBackPressed ask before leaving.
     */
    private boolean hasUnsavedClips = false;


    /**
     * One daemon Timer is reused; startPositionTimer cancels the previous task before scheduling a
     * new one.
     */
    private Timer positionTimer = null;
    private PositionTimerTask positionTask = null;

    /**
     * Activity onCreate响应，读取参数，初始化部件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. initControls needs screenWidth, loadIntentAndToolbar needs
        // trimSeekBar from initControls, and initSurfaces needs the playlist, because the surface
        // callbacks open the player from it.
        super.onCreate(savedInstanceState);
        Tools.init();
        setContentView(R.layout.trim_select_clip_activity);

        instance = this;
        context = instance;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        initControls();
        loadIntentAndToolbar();

        initEmptyHook();
        initMessageHandler();

        readIntentPlaylist();
        // readIntentPlaylist finishes the activity when no playlist is given; returning here keeps
        // playlist.get from running on a null or empty list.
        if (playlist == null || playlist.size() == 0) {
            finish();
            return;
        }

        initSurfaces();
        // Which surface is left visible decides which player type its surfaceCreated callback
        // opens.
        String uri = playlist.get(selectedIndex);
        LogUtil.info("cxs", "uri=" + uri);
        updateSurfaceVisibility(uri, false);

        // 友盟推送服务添加统计分析接口
        PushAgent.getInstance(context).onAppStart();
    }

    /**
     * Reads the name, path and editor type extras, hands the path to the seek bar, creates the
     * temp and export directories if they are missing, and wires up the toolbar and play button.
     * filePath is the file that is trimmed and thumbnailed, while the file that plays comes from
     * the playlist extra.
     */
    public void loadIntentAndToolbar() {
        clipName = getIntent().getStringExtra("name");
        filePath = getIntent().getStringExtra(EXTRA_PATH);
        editorType = getIntent().getStringExtra("editor_type");

        trimSeekBar.setVideoPath(filePath);

        pathList.add(filePath);
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmm");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = format.format(curDate);
        createProgressDialog(this,
                getString(R.string.editor_triming));
        // 初始化临时目录和导出目录
        tempDir = new File(StoragePaths.getTempDir(3));
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        exportDir = new File(StoragePaths.getExportDir(3));
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }

        // toolbar
        toolbar = (Toolbar) findViewById(media.video.music.slideshow.effect.R.id.toolbar);
        toolbar.setTitle(getResources().getText(
                R.string.title_trim_select_clip));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        playButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.img_video);
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles playback. Pausing puts the seek bar back into trimming state. Starting
                // restores full volume, because openMediaPlayer mutes the player, and restarts the
                // position timer that drives progress and stops at trimEnd.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        trimSeekBar.setTriming(true);
                        playButton
                                .setBackgroundResource(R.drawable.btn_preview_play_select);
                    } else {
                        // check if near trim end, seek trim start
                        if (mediaPlayer != null) {
                            LogUtil.info(TAG,
                                    "bt_start onClick getCurrentPosition:"
                                            + mediaPlayer.getCurrentPosition()
                                            + " trim_end:" + trimEnd);
                            // Example: a trimEnd of 12000 and a stopped position of 11960 differ
                            // by 40 ms, which is within seekTolerance, so playback restarts from
                            // trimStart instead of reaching the end again at once.
                            if (Math.abs(mediaPlayer.getCurrentPosition()
                                    - trimEnd) <= seekTolerance) {
                                mediaPlayer.seekTo(trimStart);
                            }
                            mediaPlayer.setVolume(1.0f, 1.0f);
                            mediaPlayer.start();

                            // Start timer if necessary
                            startPositionTimer();

                            trimSeekBar.setTriming(false);
                            playButton
                                    .setBackgroundResource(R.drawable.btn_preview_pause_select);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_trim_select_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        int id = item.getItemId();

        // Home goes through onBackPressed, so unsaved clips still trigger the save dialog.
        switch (id) {
            // 点击Home键，返回上一个Activity
            case android.R.id.home:
                onBackPressed();
                break;
            case media.video.music.slideshow.effect.R.id.action_preview:
                MobclickAgent.onEvent(this, "Ultracut_click_preview");
                // Preview needs at least one added clip; otherwise a toast is shown and the item
                // counts as handled.
                if (clipList.size() == 0) {
                    TimedToast.show(
                            context.getResources().getString(
                                    R.string.no_add_video_trim_clip_toast), -1,
                            1);
                    return true;
                } else {
                    try {
                        // The player is stopped and released before the preview activity starts; a
                        // surface callback opens a new one when a surface is created again.
                        if (mediaPlayer != null) {
                            // 如果正在播放，暂停播放
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The clip list goes out both through the application field and as an intent
                    // extra; the preview's result comes back with request code 2.
                    VideoEditorApplication.trimClipList = clipList;
                    // 跳转到预览界面
                    Intent it = new Intent(this,
                            TrimMultiClipPreviewActivity.class);
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(filePath);
                    String mcListTxt = clipName;
                    it.putExtra("editor_type", editorType);
                    it.putExtra("selected", 0);
                    it.putExtra("playlist", list);
                    it.putExtra("name", mcListTxt);
                    it.putExtra("path", filePath);
                    it.putExtra("clipList", clipList);
                    startActivityForResult(it, 2);
                    // Clearing isStarted lets startPlaybackIfReady start the reopened player after
                    // returning.
                    isStarted = false;
                    return true;
                }
            default:
                break;
        }
        if (!consumed)
            consumed = super.onOptionsItemSelected(item);
        return consumed;
    }

    public void initEmptyHook() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }

    /**
     * Activity onRestart响应，重载方法
     * 检查播放线程是否被释放，若已释放建立surface并启动播放 (non-Javadoc)
     *
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // If the surface was destroyed while the activity was stopped, releasePlayer has cleared
        // mediaPlayer. restartPending makes the first tick after preparation keep the progress
        // position instead of zeroing it.
        if (mediaPlayer == null) {
            isStarted = false;

            restartPending = true;
            initSurfaces();
            String uri = playlist.get(selectedIndex);
            LogUtil.info("cxs", "uri=" + uri);
            updateSurfaceVisibility(uri, false);
        }
    }

    /**
     * 打开媒体播放器的方法，初始化mediaplayer
     *
     * @param def
     * @param path
     * @param surfaceholder
     */
    protected void openMediaPlayer(boolean def, String path,
                                   SurfaceHolder surfaceholder) {

        // def picks the default player over VLC. Every listener is this activity, and each
        // listener forwards to messageHandler. prepareAsync returns at once, and onPrepared later
        // posts the message that starts playback. Volume starts muted; the play button raises it.
        mediaPlayer = AbsMediaPlayer.getMediaPlayer(def);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnProgressUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.reset();

        mediaPlayer.setDisplay(surfaceholder);
        mediaPlayer.setDataSource(path);
        // On prepared listener will call play
        mediaPlayer.prepareAsync();
        mediaPlayer.setFrameGrabMode(0);
        // 设置预览文件为不带声音播放
        mediaPlayer.setVolume(0, 0);

    }

    // 初始化MediaPlayer的SurfaceView
    protected void initSurfaces() {
        // The callbacks registered on the first call stay in place and reopen the player whenever
        // a surface is created again.
        if (vlcSurfaceHolder != null) {
            return;
        }
        vlcSurfaceView = (SurfaceView) findViewById(media.video.music.slideshow.effect.R.id.player_surface_vlc);
        vlcSurfaceHolder = vlcSurfaceView.getHolder();
        vlcSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        vlcSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Opens a VLC-type player on this holder for the selected playlist entry.
                openMediaPlayer(false, playlist.get(selectedIndex),
                        vlcSurfaceHolder);
            }


            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                if (vlcSurfaceView.getVisibility() == View.VISIBLE) {
                }
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LogUtil.verbose("emmaplayer", "destroyMediaPlayer\n");
                // Passing false releases the player only if it is not a DefMediaPlayer, so
                // destroying this surface leaves a default player alone.
                releasePlayer(false);
            }
        });
        vlcSurfaceView.setOnTouchListener(this);

        defSurfaceView = (SurfaceView) findViewById(media.video.music.slideshow.effect.R.id.player_surface_def);
        defSurfaceView.setOnTouchListener(this);
        defSurfaceHolder = defSurfaceView.getHolder();
        defSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        defSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Opens a default player on this holder for the selected playlist entry.
                openMediaPlayer(true, playlist.get(selectedIndex),
                        defSurfaceHolder);

            }


            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                mediaPlayer.setDisplay(holder);

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Passing true releases the player only if it is a DefMediaPlayer.
                releasePlayer(true);
            }

        });

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    // MediaPlayer.OnBufferingUpdateListener
    @Override
    public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
        // Each player callback is turned into a Message for messageHandler, and the cases in
        // initMessageHandler do the work on the handler's thread. The what codes used here must
        // match those cases.
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16385;
        msg.arg1 = percent;
        messageHandler.sendMessage(msg);
    }

    // MediaPlayer.OnCompletionListener
    public void onCompletion(AbsMediaPlayer mp) {
        Message msg = new Message();
        msg.obj = mp;
        // Code 16386 rewinds to trimStart, shows the range length and resets the play button and
        // bar.
        msg.what = 16386;
        messageHandler.sendMessage(msg);
    }

    // MediaPlayer.OnErrorListener
    public boolean onError(AbsMediaPlayer mp, int what, int extra) {
        // Code 16387 shows an error toast and finishes the activity; returning true reports the
        // error to the player as handled.
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16387;
        msg.arg1 = what;
        msg.arg2 = extra;

        messageHandler.sendMessage(msg);
        // We return true if we handled the error (which we did by notifying the emitter).
        return true;
    }

    public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
        Message msg = new Message();
        msg.obj = mp;
        // Code 16388 has no case in the handler and falls through to default.
        msg.what = 16388;
        msg.arg1 = what;
        msg.arg2 = extra;

        messageHandler.sendMessage(msg);
        // We return true if we handled this event.
        return true;
    }

    // MediaPlayer.OnPreparedListener
    public void onPrepared(AbsMediaPlayer mp) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16389;

        // arg2 carries the duration in ms, which the handler uses once to set up the seek bar and
        // the default trimEnd.
        msg.arg2 = mp.getDuration();
        messageHandler.sendMessage(msg);
    }

    // AbsMediaPlayer.OnProgressUpdateListener
    public void onProgressUpdate(AbsMediaPlayer mp, int time, int length) {
        // Progress is tracked by PositionTimerTask; this callback only logs.
        LogUtil.info(TAG, "onProgressUpdate time:" + time + " length:" + length);
    }

    // AbsMediaPlayer.OnVideoSizeChangedListener
    public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width,
                                           int height) {

        Message msg = new Message();
        msg.obj = mp;
        // Code 16391 resizes the surface of the matching player through fitVideoView.
        msg.what = 16391;
        msg.arg1 = width;
        msg.arg2 = height;

        messageHandler.sendMessage(msg);
    }

    /**
     * 释放播放器资源
     */
    protected void releasePlayer(boolean def) {
        // Destroy player instance;
        LogUtil.info("TEST", "$$$ destroyMediaPlayer");
        // setTimerStop(true) runs on whichever player exists. The release happens only when def
        // matches the player's class, because each surface callback passes its own kind.
        if (mediaPlayer != null) {
            mediaPlayer.setTimerStop(true);
            if (def == isDefPlayer(mediaPlayer)) {
                mediaPlayer.setDisplay(null);
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * 返回播放线程是否是默认播放线程
     *
     * @param player
     * @return
     */
    private static boolean isDefPlayer(Object player) {
        // This is an exact class-name match, so only a DefMediaPlayer itself returns true, not a
        // subclass.
        if (player.getClass().getName()
                .compareTo(DefMediaPlayer.class.getName()) == 0) {
            return true;
        }
        return false;
    }

    /**
     * 初始化预览文件路径列表、 预览文件下标
     */
    protected void readIntentPlaylist() {
        // Collect intent parameters and related data. For file list setup a few cases exist:
        // a) we got a file ACTION_VIEW intent -> play just that file
        // b) we got a regular playlist -> just read it and go
        Intent intent = getIntent();
        String action = intent.getAction();
        // if we got a file ACTION_VIEW, set up a new play list
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            // An ACTION_VIEW intent plays just its data URI. An empty data string returns with
            // playlist left null, which onCreate turns into finish.
            String remoteUri = intent.getDataString();
            if (TextUtils.isEmpty(remoteUri)) {
                return;
            }

            selectedIndex = 0;
            playlist = new ArrayList<String>();
            playlist.add(remoteUri);
        } else {
            // No intent or regular intent: read list and selected item
            selectedIndex = intent.getIntExtra("selected", 0);
            // Otherwise the caller supplies the playlist and selected extras; selected defaults to
            // 0.
            playlist = intent.getStringArrayListExtra("playlist");
        }

        // Don't proceed if list is empty
        if (playlist == null || playlist.size() == 0)
            finish();
    }

    /**
     * 启动播放计时
     */
    private void startPositionTimer() {
        // purge drops cancelled tasks from the reused timer's queue, and the old task is cancelled
        // so that its ticks stop. The new task runs at once and then every 50 ms on the timer's
        // daemon thread.
        if (positionTimer != null) {
            positionTimer.purge();
        } else {
            positionTimer = new Timer(true);
        }
        if (positionTask != null) {
            try {
                positionTask.cancel();
                positionTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        positionTask = new PositionTimerTask();

        positionTimer.schedule(positionTask, 0, 50);
    }

    /**
     * 初始化消息控制器，处理播放器和计时器发送的消息
     */
    protected void initMessageHandler() {
        // Created on the main thread during onCreate, so the default Handler constructor binds it
        // to the main looper. Timer and player callbacks post here, and all view updates happen in
        // handleMessage.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {


                    // -----------------------------------------------------
                    case 10:
                        // Code 10 only redraws the trim seek bar; this handler is handed to
                        // trimSeekBar.initDuration.
                        trimSeekBar.invalidate();
                        break;
                    // -----------------------------------------------------
                    case 16385:

                        if (playerReady) {
                        }
                        break;

                    // -----------------------------------------------------
                    case 16386:
                        // Completion: rewinds to trimStart, shows the range length and resets the
                        // bar, so that the next play covers the range again.
                        playButton
                                .setBackgroundResource(R.drawable.btn_preview_play_select);
                        touchTipView.setText(SystemUtility
                                .getTimeMinSecFormt(trimEnd - trimStart));
                        if (mediaPlayer != null) {
                            mediaPlayer.seekTo(trimStart);
                        }
                        trimSeekBar.setProgress(0);
                        trimSeekBar.setTriming(true);
                        break;
                    // -----------------------------------------------------
                    case 16387:
                        TimedToast
                                .show(getResources().getString(
                                                R.string.openvideo_error), -1,
                                        1);
                        finish();
                        break;
                    // -----------------------------------------------------
                    case 16389:
                        // player的状态变为“已准备”
                        // 设置状态为true，在后面即可开始播放
                        if (isDefPlayer(msg.obj) || isVlcPlayer(msg.obj)) {
                            playerReady = true;
                        }

                        // The reported duration is applied once: after videoDuration is set, the
                        // block below is skipped. An unset trimEnd of 0 becomes the full length.
                        // Example: a 60000 ms video with no earlier trim gets the range 0 to
                        // 60000.
                        int duration = msg.arg2;
                        if (videoDuration <= 0 && duration > 0) {
                            trimSeekBar.initDuration(duration, messageHandler);
                            videoDuration = duration;
                            if (trimEnd == 0) {
                                trimEnd = videoDuration;
                            }
                            if (!durationShown) {
                                endTimeText.setText(SystemUtility
                                        .getTimeMinSecFormt(videoDuration));
                                durationShown = true;
                            }
                            touchTipView.setText(SystemUtility
                                    .getTimeMinSecFormt(videoDuration));
                            trimSeekBar.setTrimRange(trimStart, trimEnd,
                                    videoDuration);
                        }
                        // Restores a start point chosen before the player was reopened.
                        if (trimStart > 0) {
                            if (mediaPlayer != null) {
                                mediaPlayer.seekTo(trimStart);
                            }
                        }

                        // 开始播放视频文件（无声预览）
                        startPlaybackIfReady();
                        // check here, cause it is first ticking after prepared
                        resetOnNextTick = true;
                        // Playback has just started. resetOnNextTick makes the first 16390 tick
                        // pause and rewind to trimStart, so the user lands on a paused frame at
                        // the start of the range with the play icon shown.
                        trimSeekBar.setTriming(false);

                        break;
                    // -----------------------------------------------------
                    case 16390:
                        // Timer tick from PositionTimerTask. msg.obj is a Boolean that is true
                        // when trimEnd was reached, and the position comes from the shared
                        // currentPosition field.
                        if (!durationShown) {
                            endTimeText.setText(SystemUtility
                                    .getTimeMinSecFormt(videoDuration));
                            trimSeekBar.setTrimRange(trimStart, trimEnd,
                                    videoDuration);
                            durationShown = true;
                        }
                        // Progress is (currentPosition - trimStart) / (trimEnd - trimStart); with
                        // a range of 2000 to 12000 and a position of 7000 it is 0.5. The guard
                        // skips positions before trimStart and an empty range, which avoids a
                        // negative value or a division by zero.
                        if (!((currentPosition - trimStart) < 0 || (trimEnd - trimStart) <= 0)) {
                            if (!isUserTouching) {
                                touchTipView.setText(SystemUtility
                                        .getTimeMinSecFormt(currentPosition));
                            }
                            trimSeekBar.setProgress((float) (currentPosition - trimStart)
                                    / (trimEnd - trimStart));
                        }

                        // End of range reached: the task has already sought to trimStart and
                        // paused, so the UI is reset to the start and shows the range length.
                        if ((Boolean) msg.obj) {
                            trimSeekBar.setTriming(true);
                            trimSeekBar.setProgress(0);
                            playButton
                                    .setBackgroundResource(R.drawable.btn_preview_play_select);
                            touchTipView.setText(SystemUtility
                                    .getTimeMinSecFormt(trimEnd - trimStart));
                        }

                        if (resetOnNextTick) {
                            resetOnNextTick = false;
                            playButton
                                    .setBackgroundResource(R.drawable.btn_preview_play_select);
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                                mediaPlayer.seekTo(trimStart);
                            }
                            // After a restart, the progress kept in currentPosition from before
                            // the stop is restored; on a first start, the display shows zero.
                            if (restartPending) {
                                restartPending = false;
                                // 重新进入时恢复时间和SeekBar
                                touchTipView.setText(SystemUtility
                                        .getTimeMinSecFormt(trimEnd
                                                - trimStart));
                                if (!((currentPosition - trimStart) < 0 || (trimEnd - trimStart) <= 0)) {
                                    trimSeekBar
                                            .setProgress((float) (currentPosition - trimStart)
                                                    / (trimEnd - trimStart));
                                }
                            } else {
                                touchTipView.setText(SystemUtility
                                        .getTimeMinSecFormt(0));
                                trimSeekBar.setProgress(0);
                            }

                            trimSeekBar.setTriming(true);
                        }
                        break;
                    // -----------------------------------------------------
                    case 16391:
                        // The surface is chosen by the player's class, matching the surface whose
                        // callback opened it.
                        AbsMediaPlayer tempPlayerInstance2 = (AbsMediaPlayer) msg.obj;
                        SurfaceView drawingSurface2 = isDefPlayer(tempPlayerInstance2)
                                ? defSurfaceView
                                : vlcSurfaceView;
                        int displayMode = TrimMultiSelectClipActivity.this.displayMode;
                        fitVideoView(tempPlayerInstance2, drawingSurface2, displayMode);
                        break;
                    // -----------------------------------------------------
                    default:
                        // DO NOTHING
                        break;
                }
            }

        };

    }

    /**
     * 根据文件后缀决定使用默认播放器还是VLC播放器，并显示对应的Surface
     *
     * @param uri
     * @param isLiveStreaming
     */
    protected void updateSurfaceVisibility(String uri, boolean isLiveStreaming) {
        // default yes
        int uriIndex = uri.lastIndexOf('.');
        // The text after the last dot is compared in lower case. Example: 'clip.MKV' gives '.mkv'
        // and goes to the VLC surface, while 'clip.mp4' or a URI without a dot keeps the default
        // player.
        boolean useDefPlayer = true;
        if (uriIndex != -1) {
            String subfixName = uri.substring(uriIndex).toLowerCase();
            if (subfixName.compareTo(".flv") == 0 ||
                    subfixName.compareTo(".hlv") == 0 ||
                    subfixName.compareTo(".m3u8") == 0 ||
                    subfixName.compareTo(".mkv") == 0 ||
                    subfixName.compareTo(".rm") == 0 ||
                    subfixName.compareTo(".rmvb") == 0) {
                useDefPlayer = false;
            }
        }
        // Live streams always go to the VLC surface, whatever the extension.
        if (isLiveStreaming) {
            useDefPlayer = false;
        }
        defSurfaceView.setVisibility(useDefPlayer ? View.VISIBLE : View.GONE);
        vlcSurfaceView.setVisibility(useDefPlayer ? View.GONE : View.VISIBLE);
    }

    /**
     * 返回当前播放线程是否是VLC播放线程
     */
    private static boolean isVlcPlayer(Object player) {
        // True for either of the two VLC player classes, by exact class name.
        if (player.getClass().getName()
                .compareTo(VlcMediaPlayer.class.getName()) == 0
                || player.getClass().getName()
                .compareTo(VlcMediaPlayerv6.class.getName()) == 0) {
            return true;
        }
        return false;
    }

    /**
     * 启动播放
     * 播放器就绪且尚未开始播放时，启动播放
     */
    protected void startPlaybackIfReady() {
        // Both flags are needed: playerReady comes from the prepared message, and isStarted stops
        // a second start and a second timer restart.
        if (!isStarted && playerReady) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                // Start timer if necessary
                startPositionTimer();
                isStarted = true;
                playButton
                        .setBackgroundResource(R.drawable.btn_preview_pause_select);
            }

        }
    }

    /**
     * 按照视频的显示模式调整视频大小
     * Fit video view size by given height and match mode. Even though we know
     * the size to fit the video we cannot set the size to drawing surface.
     * Hence we must set the size to the drawing surface holder.
     *
     * @param tempPlayerInstance
     * @param drawingSurface
     * @param matchMode
     */
    protected void fitVideoView(AbsMediaPlayer tempPlayerInstance,
                                SurfaceView drawingSurface, int matchMode) {
        // Get video size
        int sWidth = tempPlayerInstance.getVideoWidth();
        // Sets the holder's buffer to the video's own pixel size. It then works out the view's
        // layout size from the display size and matchMode, and shrinks that size to fit the
        // surface's current height.
        int sHeight = tempPlayerInstance.getVideoHeight();

        // Continue only if API gives something to work with
        if (sWidth > 0 && sHeight > 0) {
            // Decide size

            int tWidth = sWidth;
            int tHeight = sHeight;
            SurfaceHolder tempDrawingSurfaceHolder = drawingSurface
                    .getHolder();
            tempDrawingSurfaceHolder.setFixedSize(sWidth, sHeight);

            // Get current display dimensions
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int dWidth = metrics.widthPixels;
            int dHeight = metrics.heightPixels;

            // Cases with a positive tWidth and tHeight give a target aspect ratio, while -1 skips
            // the aspect step. Case 0 uses the video's own ratio, cases 3 to 5 use fixed ratios,
            // case 2 uses the video's pixel size as the layout size, and case 1 and the default
            // use the display size.
            switch (matchMode) {
                case 0:
                    tWidth = sWidth;
                    tHeight = sHeight;
                    break;
                case 1: // FULL SCREEN
                    tWidth = -1;
                    tHeight = -1;
                    break;

                case 2: // FULL WIDTH
                    tWidth = -1;
                    tHeight = -1;
                    // 使用视频本身的大小
                    dWidth = sWidth;
                    dHeight = sHeight;
                    break;
                case 3:
                    tWidth = 4;
                    tHeight = 3;
                    break;
                case 4:
                    tWidth = 16;
                    tHeight = 9;
                    break;
                case 5:
                    tWidth = 16;
                    tHeight = 10;
                    break;

                default:
                    // Default to full screen
                    tWidth = -1;
                    tHeight = -1;
                    break;
            }

            // If target aspect is valid pick either width or height as limit
            // and calculate the other one based on target aspect
            if (tWidth > 0 && tHeight > 0) {
                double sAspect = (double) dWidth / dHeight;
                double tAspect = (double) tWidth / tHeight;

                // Example: a 1080x1920 display (aspect 0.5625) with mode 4 (16:9, about 1.78).
                // sAspect is smaller, so the height becomes 1080*9/16 = 607 and the width stays
                // 1080. A wider display would keep its height and narrow the width instead.
                if (sAspect > tAspect) {
                    dWidth = (dHeight * tWidth) / tHeight;
                } else {
                    dHeight = (dWidth * tHeight) / tWidth;
                }
            }

            // Reset surface size
            ViewGroup.LayoutParams lp = drawingSurface.getLayoutParams();
            int tempHeight = drawingSurface.getBottom() - drawingSurface.getTop();

            // Fits the size into the height the surface currently occupies, scaling the width by
            // the same factor. Example: 1080x1920 in a 1080-pixel-tall surface becomes
            // 1080*1080/1920 = 607 wide and 1080 high.
            if (tempHeight < dHeight) {
                dWidth = (dWidth * tempHeight) / dHeight;
                dHeight = tempHeight;
            }

            lp.width = dWidth;
            lp.height = dHeight;

            drawingSurface.setLayoutParams(lp);
            drawingSurface.invalidate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and request 1 only logs the returned extras. Request 2 is the
        // preview. initSurfaces returns at once after its first call, so here it mainly re-selects
        // the visible surface for the playlist entry.
        if (resultCode == RESULT_OK) {
            if (1 == requestCode) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String musicPath = bundle.getString("path");// 得到新Activity 关闭后返回的数据
                        String startTimeString = bundle.getString("starttime");
                        String endTimeString = bundle.getString("endtime");
                        LogUtil.info("cxs", "musicPath=" + musicPath + "---"
                                + "startTimeString=" + startTimeString + "---"
                                + "endTimeString=" + endTimeString);


                    }
                }
            } else if (requestCode == 2) {
                initSurfaces();
                String uri = playlist.get(selectedIndex);
                LogUtil.info("cxs", "uri=" + uri);
                updateSurfaceVisibility(uri, false);
            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses rather than releases; the release happens in surfaceDestroyed or onDestroy.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            trimSeekBar.setTriming(true);
        }

    }

    public void initControls() {
        openGlContainer = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.conf_rl_trans_openglview);
        // A square container of screen width by screen width; screenWidth must already be set in
        // onCreate.
        FrameLayout.LayoutParams layout_params = new FrameLayout.LayoutParams(screenWidth, screenWidth);
        openGlContainer.setLayoutParams(layout_params);

        // story board
        storyBoardView = (StoryBoardViewTrim) findViewById(media.video.music.slideshow.effect.R.id.choose_storyboard_view);
        addClipButton = (TextView) findViewById(media.video.music.slideshow.effect.R.id.btn_next_editor_choose);
        addClipButton.setText(R.string.bt_trim_clip_add);
        addClipButton.setVisibility(View.VISIBLE);
        addClipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first check treats a range that starts at 0 and ends unset or at the full
                // length as the whole video, not a clip. The second check refuses ranges of 100 ms
                // or less; for example, 5000 to 5080 is only 80 ms.
                if (trimStart == 0
                        && (trimEnd == 0 || trimEnd == videoDuration)) {
                    TimedToast.show(
                            context.getResources().getString(
                                    R.string.video_no_trim_clip_toast), -1,
                            1);
                } else if ((trimEnd - trimStart) <= 100) {
                    TimedToast.show(
                            context.getResources().getString(
                                    R.string.video_trim_clip_duration_toast),
                            -1, 1);
                } else {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            trimSeekBar.setTriming(true);
                        }
                    }
                    //<<<<<<<<<<<<<<<<<<< 计算trim 开始
                    if (trimEnd == 0) {// trim end没有变化过，说明是整个视频，所有把trimend重新赋值为原视频时间
                        trimEnd = videoDuration;
                    }
                    if (trimStart >= trimEnd) {//如果截取的开始时间大于结束时间，弹toast提醒
                        TimedToast.show(context.getResources().getString(
                                        R.string.video_trim_clip_duration_toast),
                                -1, 1);
                    } else if (clipList.size() >= 10) {//最多只能剪切成10个视频片
                        TimedToast.show(
                                context.getResources().getString(
                                        R.string.video_clip_count_toast), -1,
                                1);
                    } else {
                        // Stores the range and a thumbnail grabbed at trimStart. It then resets
                        // the selection to the whole video, so the next clip starts fresh from 0
                        // to videoDuration.
                        hasUnsavedClips = true;
                        MediaClipTrim clip = new MediaClipTrim();
                        clip.startTime = trimStart;
                        clip.endTime = trimEnd;
                        clip.duration = (trimEnd - trimStart);
                        // 截取新片段的第一帧作为缩略图显示
                        Bitmap bm = captureFrame(filePath, trimStart);
                        if (bm != null) {
                            clip.bitmap = bm;
                        }
                        clipList.add(clip);

                        // 将截取的新片段添加到storyboard中
                        storyBoardView.setData(clipList);

                        //视频剪切开始截取时间和结束时间设置
                        trimStart = 0;
                        trimEnd = videoDuration;
                        startTimeText
                                .setText(SystemUtility
                                        .getTimeMinSecFormt(trimStart));

                        endTimeText.setText(SystemUtility
                                .getTimeMinSecFormt(trimEnd));
                        touchTipView.setText(SystemUtility
                                .getTimeMinSecFormt(trimEnd - trimStart));

                        trimSeekBar.setProgress(0);
                        trimSeekBar
                                .setTrimRange(trimStart, trimEnd,
                                        trimEnd);

                        mediaPlayer.seekTo(0);
                        // The tip appears at most once per activity, because showAddClipTip is
                        // cleared below. It shows only after the first clip and when the settings
                        // allow it, after a delay of the slider animation time, and it is skipped
                        // if the activity is finishing by then.
                        if (showAddClipTip && clipList.size() == 1 && SettingsUtil.shouldShowTrimTip(context)) {
                            int delay = getResources().getInteger(
                                    R.integer.slider_anim_duration);
                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    TipPopup.showTip(context,
                                            addClipButton,
                                            R.string.bt_trim_clip_add_tips, 0,
                                            0, 3, null);
                                }
                            }, delay);
                        }
                        showAddClipTip = false;
                    }
                    //<<<<<<<<<<<<<<<<< 计算trim 结束
                }
            }
        });

        storyBoardView.setOnDeleteClipListener(this);
        storyBoardView.getSortClipGridView().setOnItemClickListener(this);

        startTimeText = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tx_trim_1);
        endTimeText = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tx_trim_2);

        touchTipView = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tv_touch_tip);

        trimSeekBar = (TrimToolSeekBar) findViewById(media.video.music.slideshow.effect.R.id.tool_video_seekbar);
        trimSeekBar
                .setSeekBarListener(new TrimToolSeekBar.SeekBarListener() {

                    @Override
                    public void onSeekProgress(TrimToolSeekBar seekBar, float posISPercent) {
                        // Maps a fraction of the selected range to a time. Example: a range of
                        // 2000 to 12000 at 0.25 gives 2000 + 10000*0.25 = 4500 ms.
                        int timeStamp = (int) ((trimEnd - trimStart) * posISPercent)
                                + trimStart;
                        if (mediaPlayer != null) {
                            mediaPlayer.seekTo(timeStamp);
                        }
                    }

                    @Override
                    public void onTrimChanged(TrimToolSeekBar seekBar, float minValue,
                                            float maxValue, int position, MotionEvent me) {

                        // position 0 moves the start thumb, and any other value is handled as the
                        // end thumb. Fractions are of the whole video: 0.1 of 60000 ms gives 6000
                        // ms. Each branch keeps trimEnd no lower than trimStart. The start time
                        // also passes through Tools.adjustTrimTime, but the end time does not.
                        if (mediaPlayer != null) {
                            if (position == 0) {
                                // Moves below seekThreshold return early, which also skips the
                                // seeks and label updates below for that event.
                                if (Math.abs(minValueLast - minValue) < seekThreshold) {
                                    return;
                                }
                                LogUtil.info(null, "TrimMultiSelectClipActivity.initTrim.onSeekBar minValueLast:"
                                        + minValueLast + " minValue:" + minValue);
                                minValueLast = minValue;
                                trimStart = (int) (videoDuration * minValue);
                                trimStart = Tools.adjustTrimTime(filePath, trimStart, Tools.AdjustMode.mode_closer);
                                if (trimStart > trimEnd) {
                                    trimEnd = trimStart;
                                }
                            } else {
                                if (Math.abs(maxValueLast - maxValue) < seekThreshold) {
                                    return;
                                }
                                LogUtil.info(null, "TrimMultiSelectClipActivity.initTrim.onSeekBar maxValueLast:"
                                        + maxValueLast + " maxValue:" + maxValue);
                                maxValueLast = maxValue;
                                trimEnd = (int) (videoDuration * maxValue);
                                if (trimEnd < trimStart) {
                                    trimEnd = trimStart;
                                }
                            }
                            // DOWN pauses playback and remembers the thumb. MOVE updates the
                            // labels and seeks live, so the frame follows the thumb. UP and CANCEL
                            // write the final label and seek to the chosen edge.
                            switch (me.getAction()) {
                                case MotionEvent.ACTION_DOWN:

                                    touchTipView
                                            .setText(SystemUtility
                                                    .getTimeMinSecFormt(trimEnd
                                                            - trimStart));
                                    // A position of -1 starts no drag, so the release that follows
                                    // changes nothing.
                                    if (position != -1) {
                                        if (mediaPlayer.isPlaying()) {
                                            // When touching the scrub slider,
                                            // pause playing (simplifies
                                            // everything)
                                            trimSeekBar.setProgress(0);
                                            mediaPlayer.pause();
                                            trimSeekBar.setTriming(true);
                                            playButton
                                                    .setBackgroundResource(R.drawable.btn_preview_play_select);
                                        }
                                        draggedThumb = position;
                                        seekBarDragging = true;
                                    } else {
                                        seekBarDragging = false;
                                    }

                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    // Only a drag that began on a thumb updates the labels and
                                    // seeks on release.
                                    if (seekBarDragging) {
                                        touchTipView
                                                .setText(SystemUtility
                                                        .getTimeMinSecFormt(trimEnd
                                                                - trimStart));
                                        if (draggedThumb == 0) {

                                            startTimeText
                                                    .setText(SystemUtility
                                                            .getTimeMinSecFormt(trimStart));
                                            mediaPlayer.seekTo(trimStart);

                                        } else if (draggedThumb == 1) {

                                            endTimeText
                                                    .setText(SystemUtility
                                                            .getTimeMinSecFormt(trimEnd));
                                            mediaPlayer.seekTo(trimEnd);
                                        }
                                        notifyTrimChanged();

                                        LogUtil.info("TRIM_DEBUG",
                                                "Start mediaplayer play. to get real timestamp after seek");
                                    }
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    // Update UI
                                    touchTipView
                                            .setText(SystemUtility
                                                    .getTimeMinSecFormt(trimEnd
                                                            - trimStart));
                                    // Seeks on each move, so the picture shows the edge being
                                    // dragged; displayedPosition then follows trimStart.
                                    if (position == 0) {

                                        startTimeText
                                                .setText(SystemUtility
                                                        .getTimeMinSecFormt(trimStart));
                                        mediaPlayer.seekTo(trimStart);
                                    } else if (position == 1) {

                                        endTimeText
                                                .setText(SystemUtility
                                                        .getTimeMinSecFormt(trimEnd));
                                        mediaPlayer.seekTo(trimEnd);

                                    }

                                    // Update timestamp
                                    displayedPosition = trimStart;
                                    LogUtil.info("TRIM SEEK", "trim_start "
                                            + trimStart + ",trim_end "
                                            + trimEnd);

                                    break;
                            }
                        }
                    }

                });
        trimSeekBar.setProgress(0);

        // duration
        Button bt_duration_selection = (Button) findViewById(media.video.music.slideshow.effect.R.id.bt_duration_selection);
        bt_duration_selection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDurationSelector();
            }
        });
        // Lets onWindowFocusChanged size the storyboard once the views have been laid out.
        this.layoutPending = true;
    }

    private void showDurationSelector() {
        // Needs a player and a known duration. It pauses playback, then opens
        // DialogUtils.showDurationInput with the current range and displayedPosition. onApply
        // receives the chosen start and end as an int[] tag on the clicked view.
        if (mediaPlayer != null && videoDuration > 0) {
            if (mediaPlayer.isPlaying()) {
                // When touching the scrub slider, pause playing (simplifies
                // everything)
                trimSeekBar.setProgress(0);
                mediaPlayer.pause();
                trimSeekBar.setTriming(true);
                playButton
                        .setBackgroundResource(R.drawable.btn_preview_play_select);
            }
            final View.OnClickListener onApply = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int[] duration = (int[]) v.getTag();
                    boolean changed = false;
                    // Only the ends that changed are updated; the start passes through
                    // Tools.adjustTrimTime, like a dragged start thumb.
                    if (duration[0] != trimStart) {
                        trimStart = duration[0];
                        trimStart = Tools.adjustTrimTime(filePath, trimStart, Tools.AdjustMode.mode_closer);
                        startTimeText
                                .setText(SystemUtility
                                        .getTimeMinSecFormt(trimStart));
                        changed = true;
                    }
                    if (duration[1] != trimEnd) {
                        trimEnd = duration[1];
                        endTimeText
                                .setText(SystemUtility
                                        .getTimeMinSecFormt(trimEnd));
                        changed = true;
                    }
                    // Any change resets the bar's range and progress and seeks to the new start.
                    if (changed) {
                        StatisticsUtil.onEventObject("使用FastSetting", new JSONObject());
                        touchTipView.setText(SystemUtility
                                .getTimeMinSecFormt(trimEnd - trimStart));
                        trimSeekBar
                                .setTrimRange(trimStart, trimEnd,
                                        videoDuration);
                        trimSeekBar.setProgress(0);
                        mediaPlayer.seekTo(trimStart);
                        notifyTrimChanged();
                        draggedThumb = 0;
                    }
                }
            };
            DialogUtils.showDurationInput(context, onApply, null,
                    videoDuration,
                    displayedPosition,
                    trimStart, trimEnd, 1);
        }
    }

    /*
    * 创建progress对话框
    * */
    public static ProgressDialog createProgressDialog(Activity context,
                                                      String info) {
        // Builds a cancelable horizontal progress dialog and returns it without showing it; the
        // caller must call show.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle("提示");
        dialog.setMessage(info);
        dialog.setIcon(android.R.drawable.ic_menu_upload);
        dialog.setIndeterminate(false);
        dialog.setProgress(100);
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public void onBackPressed() {
        LogUtil.info("-------------", "" + hasUnsavedClips);
        // With no added clips, the activity exits directly; otherwise showSaveDialog asks first.
        if (!hasUnsavedClips) {
            VideoEditorApplication.exitActivity(this);
        } else {
            showSaveDialog();
        }

    }

    private void showSaveDialog() {
        String title = getString(R.string.save_operation);
        // The first listener exits through VideoEditorApplication.exitActivity, and the second has
        // an empty body. The key listener dismisses the dialog on any key and returns false, so
        // the key is not consumed.
        DialogUtils.showDialog(this, "",
                getString(R.string.save_operation), false, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoEditorApplication.exitActivity(instance);
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                }, new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int arg1,
                                         KeyEvent arg2) {
                        dialog.dismiss();
                        return false;
                    }
                }, true);
    }

    @Override
    protected void onDestroy() {
        try {
            // Releases the seek bar and stops the player, then cancels the timer task and the
            // timer, so the timer thread stops posting ticks to the handler.
            if (trimSeekBar != null) {
                trimSeekBar.release();
            }
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (positionTask != null) {
                positionTask.cancel();
                positionTask = null;
            }
            if (positionTimer != null) {
                positionTimer.cancel();
                positionTimer = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * trim调整通知
     */
    private void notifyTrimChanged() {

    }

    @Override
    public void onDeleteClip(MediaClipTrim clip) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    boolean layoutPending;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus change after initControls, when the clip tools row has a
        // measured height. The storyboard gets what is left: a 1920 screen minus a 168 title minus
        // 1080 of tools leaves 672 pixels, and never less than 25.
        if (layoutPending) {
            // 首次获得焦点时设置storyboard的高度
            layoutPending = false;
            int statusHeight = getResources().getDimensionPixelSize(
                    R.dimen.actionbar_title_height);
            LinearLayout clipTools = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.lb_clip_tools);
            int surfaceHeightLeft = VideoEditorApplication.screenHeight
                    - statusHeight - clipTools.getHeight();
            if (surfaceHeightLeft < 25) {
                surfaceHeightLeft = 25;
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    surfaceHeightLeft);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            storyBoardView.setAllowLayout(true);
            storyBoardView.setLayoutParams(lp);
            storyBoardView.setVisibility(View.VISIBLE);
        }

    }

    private Bitmap captureFrame(String videoPath, int frameTime) {
        Bitmap thumb = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);

            // getFrameAtTime takes microseconds, so frameTime in ms is multiplied by 1000: 2500 ms
            // becomes 2500000. Any exception returns null, and the clip is then added without a
            // bitmap.
            thumb = retriever.getFrameAtTime(frameTime * 1000);
            retriever.release();
            retriever = null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return thumb;
    }

    /**
     * Runs on the timer thread every 50 ms. While playing, it writes currentPosition,
     * displayedPosition and, if needed, videoDuration and trimEnd, then posts 16390 so the handler
     * updates the UI. While paused, a tick sends no message.
     */
    private class PositionTimerTask extends TimerTask {
        @Override
        public void run() {

            LogUtil.info(TAG, "VideoPlayerTimerTask running~");
            try {

                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // 播放时间戳
                    int time = mediaPlayer.getCurrentPosition();
                    if (videoDuration <= 0) {
                        videoDuration = mediaPlayer.getDuration();
                    }

                    // A negative position falls back to trimStart, or to 0 if trimStart is
                    // negative.
                    if (time < 0) {
                        if (trimStart >= 0) {
                            time = trimStart;
                        } else {
                            time = 0;
                        }
                    }
                    currentPosition = time;

                    displayedPosition = currentPosition;
                    LogUtil.info(TAG, "VideoPlayerTimerTask time:" + time);

                    boolean seekToEndOfTrimmedStory = false;
                    // 播放到结束
                    if (trimEnd <= 0) {
                        // An unset trimEnd is filled in with the full length, so the end check
                        // below always has a limit.
                        trimEnd = videoDuration;
                        LogUtil.info(TAG, "VideoPlayerTimerTask trim_end:"
                                + trimEnd);
                    }
                    // Stops 50 ms early. Example: with a trimEnd of 12000, a tick at 11950 already
                    // rewinds to trimStart and pauses.
                    if (time + seekTolerance >= trimEnd) {
                        LogUtil.info(TAG, "VideoPlayerTimerTask reach trim_end:"
                                + trimEnd
                                + " seekto trim_start:"
                                + trimStart);
                        mediaPlayer.seekTo(trimStart);
                        mediaPlayer.pause();
                        seekToEndOfTrimmedStory = true;
                    }

                    // arg1 and arg2 are filled in, but the handler reads the shared fields
                    // instead; msg.obj tells it whether the end was reached.
                    Message msg = new Message();
                    msg.obj = seekToEndOfTrimmedStory;
                    msg.what = 16390;
                    msg.arg1 = time;
                    msg.arg2 = videoDuration;
                    messageHandler.sendMessage(msg);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
