/*
 * Hosts a single-video screen where the user previews a clip, picks a start and end on a trim bar,
 * and exports that range. Depending on the "editor_type" extra, the result is a trimmed,
 * audio-only, compressed or reversed file. onCreate wires the controls, reads the intent and makes
 * one of two SurfaceViews visible; that surface's callback prepares an AbsMediaPlayer, whose
 * callbacks post numbered messages to a main-thread Handler. That Handler, a 50 ms timer task and
 * the trim bar's listener all read and write the shared trimStart, trimEnd, duration and
 * mediaPlayer fields. Each export path checks the range, estimates the output size against free
 * storage and builds an output path. It then hands off to ShareActivity after releasing the
 * player, or calls Tools.startExport directly for audio.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import media.video.music.slideshow.effect.videoinfo.BitmapFilter;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.StatisticsUtil;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.MathUtil;
import media.video.music.slideshow.effect.view.TrimToolSeekBar;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.AbsMediaPlayer;
import org.stagex.danmaku.player.DefMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayerv6;

/**
 * Implements the player and SeekBar listener interfaces itself. The player callbacks only wrap
 * their arguments in a Message for the Handler, so the UI work they trigger runs on the main
 * thread. The SeekBar, click and touch callbacks declared here do nothing; the trim bar drives
 * seeking through its own listener.
 */
@SuppressWarnings("deprecation")
public class TrimActivity extends BaseActivity implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener,
        AbsMediaPlayer.OnBufferingUpdateListener, AbsMediaPlayer.OnCompletionListener,
        AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnInfoListener, AbsMediaPlayer.OnPreparedListener,
        AbsMediaPlayer.OnProgressUpdateListener, AbsMediaPlayer.OnVideoSizeChangedListener {
    private final String tag = "TrimActivity";
    /**
     * Static reference assigned in onCreate to the newest instance of this screen.
     */
    public static TrimActivity instance = null;
    Context context;
    File outputDir;
    File mp3Dir;
    private String videoPath;
    private String videoName;
    /**
     * Video length in milliseconds; -1 until the first prepared message that carries a positive
     * length. Later prepares of a fresh player leave it alone because that branch only runs while
     * it is not positive. The timer task refills it from the player when it reads exactly 0.
     */
    private int duration = -1;
    private TextView tipText;
    private TrimToolSeekBar trimSeekBar;
    private TextView startTimeView;
    private TextView endTimeView;
    private Button playButton;
    /**
     * Holds just videoPath, added in initData; export calls pass this list, and startShareActivity
     * reads its first entry as oldPath.
     */
    private ArrayList<String> inputPaths = new ArrayList<String>();
    /**
     * Set by each video export path just before startShareActivity, which forwards it as
     * "outputPath" in the trim bundle.
     */
    private String outputPath = null;
    private boolean userSeeking = false;
    private String editorType;
    private SurfaceView defSurfaceView;
    private SurfaceView vlcSurfaceView;
    private SurfaceHolder defSurfaceHolder;
    private SurfaceHolder vlcSurfaceHolder;
    /**
     * Current player, created in preparePlayer when a surface appears and set back to null by
     * releasePlayer, startShareActivity and onDestroy.
     */
    private AbsMediaPlayer mediaPlayer = null;
    private static String pathExtraKey = "path";
    private boolean durationShown;
    /**
     * Filled by readPlaylistFromIntent; the surface callbacks and onRestart open
     * playlist.get(selectedIndex), so the index has to lie within the list.
     */
    private ArrayList<String> playlist = null;
    private int selectedIndex = -1;
    /**
     * Set by the first prepared message from a default or VLC player class and not reset in this
     * class; startPlaybackIfReady also requires mediaPlayer to be non-null.
     */
    private boolean playerReady = false;
    /**
     * Guards startPlaybackIfReady so it starts the player and timer once per cycle. onResume after
     * a finished export, onRestart with no player and the purchase button clear it, so the next
     * prepare starts playback again.
     */
    private boolean playbackStarted = false;
    /**
     * Latest position read by the timer task, in milliseconds; the position-update message uses
     * this field, not msg.arg1, to move the bar.
     */
    private int currentPosition = -1;
    /**
     * Range start in milliseconds, 0 at first. When set from the bar or the fast-setting dialog,
     * it is snapped to a key frame by Tools.getKeyFrameTime.
     */
    private int trimStart;
    /**
     * Range end in milliseconds; 0 means unset and is replaced by duration on prepare, in the
     * timer task and in the export checks. Some export paths set it back to 0 when the range
     * covers the whole video, and that 0 is what they pass on as the end time.
     */
    private int trimEnd;
    private int trimOffset;
    private int trimDuration;
    /**
     * Mode handed to adjustVideoSize. It keeps its initial 0 in this class, which fits the surface
     * to the video's own aspect ratio.
     */
    private int scaleMode = 0;
    private String mp3OutputPath = null;
    private Handler handler;
    /**
     * Which thumb the last touch-down grabbed, 0 for the start and 1 for the end; the touch-up
     * branch seeks the player to that edge.
     */
    private int draggedThumb;
    /**
     * True after a touch-down on a thumb, so the touch-up handling only runs for drags that began
     * on one.
     */
    private boolean seekDragged;
    private Toolbar toolbar;
    /**
     * Set after each prepare; the next position tick pauses the player, rewinds it to trimStart
     * and clears this flag. A freshly prepared player therefore only runs until the first timer
     * tick.
     */
    private Boolean playRequested = false;
    private Boolean restartedFromStop = false;
    /**
     * Daemon Timer and its single scheduled task; startProgressTimer replaces the task, and
     * onDestroy cancels the task and then the timer.
     */
    private Timer progressTimer = null;
    private ProgressTimerTask progressTask = null;
    /**
     * Last position seen by the timer, or trimStart after a drag; the fast-setting dialog receives
     * it as the current position.
     */
    private int lastPosition;
    /**
     * Bar values of the last accepted start and end drags; a new value within step of these is
     * ignored.
     */
    private float lastMinValue = 0f;
    private float lastMaxValue = 0f;
    /**
     * Minimum bar movement, as a fraction of the whole bar, before a drag changes the range; on a
     * 60000 ms video, 0.005 equals 300 ms.
     */
    private final float step = 0.005f;

    /**
     * Runs on the Timer's background thread every 50 ms, doing work only while the player is
     * playing. It records the position, loops playback at the range end and posts message 16390 so
     * the Handler updates the UI. It writes duration, trimEnd, currentPosition and lastPosition,
     * which the main thread also reads and writes.
     */
    private class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                Boolean isEnd = false;
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    int position = mediaPlayer.getCurrentPosition();
                    LogUtil.info("TrimActivity", "getCurrentPosition:" + position + " trim_start:" + trimStart +
                            " trim_end:" + trimEnd);
                    // Only a duration of exactly 0 is filled from the player here; the initial -1
                    // is left for the prepared message to set.
                    if (duration == 0) {
                        duration = mediaPlayer.getDuration();
                    }
                    // fall back to the trim start when the player reports an invalid position
                    if (position < 0) {
                        if (trimStart >= 0) {
                            position = trimStart;
                        } else {
                            position = 0;
                        }
                    }
                    currentPosition = position;
                    lastPosition = currentPosition;
                    int time = position;
                    LogUtil.info(tag, "VideoPlayerTimerTask time:" + time);
                    // An unset end means playback runs to the end of the video.
                    if (trimEnd <= 0) {
                        trimEnd = duration;
                        LogUtil.info(tag, "VideoPlayerTimerTask trim_end:" + trimEnd);
                    }
                    // Being within 50 ms of the end counts as reaching it, since ticks are 50 ms
                    // apart. With trimEnd 10000, a tick at 9960 gives 10010 >= 10000, so the
                    // player rewinds to trimStart and pauses. isEnd then tells the Handler to
                    // reset the bar and the play button.
                    if (time + 50 >= trimEnd) {
                        LogUtil.info(tag, "VideoPlayerTimerTask reach trim_end:" + trimEnd + " seekto trim_start:" + trimStart);
                        mediaPlayer.seekTo(trimStart);
                        mediaPlayer.pause();
                        isEnd = true;
                    }
                    // arg1 carries the position and arg2 the duration, but the Handler reads the
                    // fields currentPosition and duration instead.
                    Message m = new Message();
                    m.obj = isEnd;
                    m.what = 16390;
                    m.arg1 = time;
                    m.arg2 = duration;
                    handler.sendMessage(m);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The setup order matters. initTrimControls finds trimSeekBar before initData hands it the
     * video path, and the Handler exists before any player can post to it. The playlist is read
     * before initSurfaces, whose surface callback opens playlist.get(selectedIndex). An empty or
     * missing playlist finishes the screen before any surface is touched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoEditorApplication.getInstance().product_status = null;
        Tools.init();
        setContentView(R.layout.trim_activity);

        context = this;
        instance = this;

        initTrimControls();
        initData();
        initOptions();
        initHandler();
        readPlaylistFromIntent();
        if (playlist == null || playlist.isEmpty()) {
            finish();
            return;
        }
        initSurfaces();
        String uri = playlist.get(selectedIndex);
        LogUtil.info("cxs", "uri=" + uri);
        // Showing one SurfaceView and hiding the other means only the visible one creates a
        // surface, and its callback then prepares the matching player.
        updateSurfaceVisibility(uri, false);

        //友盟消息推送
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.onAppStart();
    }

    /**
     * Trim Export
     **/
    private void exportTrim() {
        // An unset end becomes the full length before the check, and a start at or after the end
        // shows invalid_param. Otherwise the keep/delete choice from the dialog is stored through
        // SettingsUtil, and exportByConfig reads it back from there.
        if (trimEnd == 0) {
            trimEnd = duration;
        }
        if (trimStart >= trimEnd) {
            TimedToast.show(context.getResources().getString(
                            R.string.invalid_param), -1, 1);
        } else {
            DialogUtils.showSingleChoiceDialog(this, "", context.getResources().
                            getStringArray(R.array.trim_option_dialog_message),
                    -1, new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group,
                                                     int checkedId) {
                            // 0: keep the selected part, 1: delete the selected part
                            switch (checkedId) {
                                case R.id.rb_0:
                                    SettingsUtil.setTrimExportMode(TrimActivity.this.context, 0);
                                    break;
                                case R.id.rb_1:
                                    SettingsUtil.setTrimExportMode(TrimActivity.this.context, 1);
                                    break;
                            }
                            exportByConfig();
                        }
                    }
            );

        }
    }

    /**
     * Operation After Setting the config
     **/
    private void exportByConfig() {
        // Mode 0 exports the selected range with edit type 0, and mode 1 exports the rest of the
        // video with edit type 3. Any other stored value does nothing.
        switch (SettingsUtil.getTrimExportMode(context)) {
            case 0:
                long bufferSize = FileUtil.getFileSize(videoPath);
                // Output size in KB is estimated as 110 percent of the source, scaled by the kept
                // share. A 102400 KB source with 30000 of 60000 ms kept gives 1.1 × 104857600 ×
                // 0.5 / 1024 = 56320 KB. The share expects a positive duration.
                long videoSave = (long) (1.1 * bufferSize * ((trimEnd - trimStart) * 1.0f / duration)) / 1024L;
                int sel_path = 1;
                // Storage 1 is checked unless the application reports the second storage as
                // selected.
                if (VideoEditorApplication.isSecondStorageSelected()) {
                    sel_path = 2;
                }
                long sdkFreeSpace = Tools.getFreeSpace(sel_path);
                Tools.logSpaceInfo(sdkFreeSpace, videoSave, 0, 0, bufferSize / 1024);
                // When the estimate exceeds free space and there is one storage, a toast and an
                // analytics event report the needed and free KB, and the export stops. With two
                // storages, the other one's free space is checked; if it is also too small, the
                // same report is made. Otherwise EditorActivity.applyExportConfig is called with a
                // tip and the other storage's setting, and the export continues below.
                if (videoSave > sdkFreeSpace) {
                    if (VideoEditorApplication.hasTwoStorages) {
                        String changeTip;
                        long udisk_space = 0;
                        int config_videoEditorApplication_save = 0;
                        int changeTipID = 0;
                        if (sel_path == 1) {
                            changeTipID = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                            //向U盘输出
                            udisk_space = Tools.getFreeSpace(2);
                            config_videoEditorApplication_save = 1;
                        } else {
                            changeTipID = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                            //向SD卡输出
                            udisk_space = Tools.getFreeSpace(1);
                            config_videoEditorApplication_save = 0;
                        }
                        //当前存储类型与被切换存储类型空闲空间均不足以导出
                        if (videoSave >= udisk_space) {
                            changeTip = "Have two sd card~";
                            changeTip += getResources().getString(
                                    R.string.noenough_space_ex)
                                    + ", "
                                    + getResources().getString(
                                    R.string.noenough_space_ex_need)
                                    + " "
                                    + videoSave
                                    + " KB, "
                                    + getResources().getString(
                                    R.string.noenough_space_ex_cur)
                                    + " "
                                    + udisk_space + " KB ";
                            MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX",
                                    "model:" + android.os.Build.MODEL + ":"
                                            + changeTip);
                            TimedToast.show(changeTip, -1, 6000);
                            return;
                        }
                        EditorActivity.applyExportConfig(this, changeTipID, config_videoEditorApplication_save);
                    } else {
                        String noenough_space = "";
                        noenough_space = getResources().getString(
                                R.string.share_no_enough_space)
                                + getResources().getString(
                                R.string.noenough_space_ex)
                                + ", "
                                + getResources().getString(
                                R.string.noenough_space_ex_need)
                                + " "
                                + videoSave
                                + " KB. "
                                + getResources().getString(
                                R.string.noenough_space_ex_cur)
                                + " "
                                + sdkFreeSpace
                                + " KB. ";
                        MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX",
                                "model:" + android.os.Build.MODEL + ":"
                                        + noenough_space);
                        TimedToast.show(noenough_space, -1, 6000);
                        return;
                    }
                }
                // The file always goes to the video directory. A base name accepted by
                // MathUtil.isWordString yields a name built from videoName; any other base name
                // gets a default file name.
                outputDir = new File(StoragePaths.getVideoDir(3));
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                if (MathUtil.isWordString(FileUtil.getFileBaseName(videoName))) {
                    outputPath = outputDir
                            + "/"
                            + StoragePaths.getFileName(
                            context, ".mp4", videoName,
                            0);
                } else {
                    outputPath = outputDir
                            + "/"
                            + StoragePaths.getDefaultFileName(
                            context, ".mp4", "");
                }
                LogUtil.info("FileManager", "410outFilePath = " + outputPath);
                MobclickAgent.onEvent(context, "OUTPUT_QUICK_TRIM_TO_SAVE_SELECTED");
                LogUtil.info("TRIM_DEBUG", "111 $$ readyForVideoExport start:" + trimStart + ",trim_end:" + trimEnd);

                // trimDuration and trimOffset are only filled or clamped here; startShareActivity
                // receives trimStart and trimEnd directly.
                if (trimDuration == 0) {
                    trimDuration = trimEnd - trimStart;
                }
                if (trimOffset < 0) {
                    trimOffset = 0;
                }

                startShareActivity(0, 0, 0, 0, trimStart, trimEnd);
                break;
            case 1:
                long bufferSize_delete = FileUtil.getFileSize(videoPath);
                // Delete mode keeps everything outside the range and estimates 2.2 times the
                // source, scaled by that share. A 102400 KB source with 20000 of 60000 ms selected
                // gives 2.2 × 104857600 × 40000/60000 / 1024 ≈ 150186 KB.
                long videoSave_delete = (long) (2.2 * bufferSize_delete * ((duration - (trimEnd - trimStart)) * 1.0f / duration)) / 1024L;
                int sel_path_delete = 1;
                if (VideoEditorApplication.isSecondStorageSelected()) {
                    sel_path_delete = 2;
                }
                long sdkFreeSpace_delete = Tools.getFreeSpace(sel_path_delete);
                Tools.logSpaceInfo(sdkFreeSpace_delete, videoSave_delete, 0, 0, bufferSize_delete / 1024);
                // Same one- or two-storage check and report as the keep branch, using the delete
                // estimate.
                if (videoSave_delete > sdkFreeSpace_delete) {
                    if (VideoEditorApplication.hasTwoStorages) {
                        String changeTip;
                        long udisk_space = 0;
                        int config_videoEditorApplication_save = 0;
                        int changeTipID = 0;
                        if (sel_path_delete == 1) {
                            changeTipID = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                            //向U盘输出
                            udisk_space = Tools.getFreeSpace(2);
                            config_videoEditorApplication_save = 1;
                        } else {
                            changeTipID = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                            //向SD卡输出
                            udisk_space = Tools.getFreeSpace(1);
                            config_videoEditorApplication_save = 0;
                        }
                        //当前存储类型与被切换存储类型空闲空间均不足以导出
                        if (videoSave_delete >= udisk_space) {
                            changeTip = "Have two sd card~";
                            changeTip += getResources().getString(
                                    R.string.noenough_space_ex)
                                    + ", "
                                    + getResources().getString(
                                    R.string.noenough_space_ex_need)
                                    + " "
                                    + videoSave_delete
                                    + " KB, "
                                    + getResources().getString(
                                    R.string.noenough_space_ex_cur)
                                    + " "
                                    + udisk_space + " KB ";
                            MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX",
                                    "model:" + android.os.Build.MODEL + ":"
                                            + changeTip);
                            TimedToast.show(changeTip, -1, 6000);
                            return;
                        }
                        EditorActivity.applyExportConfig(this, changeTipID, config_videoEditorApplication_save);
                    } else {
                        String noenough_space = "";
                        noenough_space = getResources().getString(
                                R.string.share_no_enough_space)
                                + getResources().getString(
                                R.string.noenough_space_ex)
                                + ", "
                                + getResources().getString(
                                R.string.noenough_space_ex_need)
                                + " "
                                + videoSave_delete
                                + " KB. "
                                + getResources().getString(
                                R.string.noenough_space_ex_cur)
                                + " "
                                + sdkFreeSpace_delete
                                + " KB. ";
                        MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX",
                                "model:" + android.os.Build.MODEL + ":"
                                        + noenough_space);
                        TimedToast.show(noenough_space, -1, 6000);
                        return;
                    }
                }
                outputDir = new File(StoragePaths.getVideoDir(3));
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                if (MathUtil.isWordString(FileUtil.getFileBaseName(videoName))) {
                    outputPath = outputDir
                            + "/"
                            + StoragePaths.getFileName(
                            context, ".mp4", videoName,
                            0);
                } else {
                    outputPath = outputDir
                            + "/"
                            + StoragePaths.getDefaultFileName(
                            context, ".mp4", "");
                }
                LogUtil.info("FileManager", "536outFilePath = " + outputPath);
                MobclickAgent.onEvent(context, "OUTPUT_QUICK_TRIM_TO_DELETE_SELECTED");
                if (trimDuration == 0) {
                    trimDuration = trimEnd - trimStart;
                }
                // Edit type 3 is passed with the same start and end as the keep branch; only the
                // edit type tells the two modes apart.
                startShareActivity(
                        3, 0, 0, 0, trimStart, trimEnd);
                break;
        }

    }

    /**
     * Finishes any ShareActivity that is still open, then stops and releases the player, so coming
     * back goes through onRestart's rebuild. Exceptions while releasing are printed, and the
     * launch goes ahead. The trim bundle takes duration from the launching intent's "duration"
     * extra, not from the field, and oldPath from inputPaths, which must not be empty.
     */
    protected void startShareActivity(int editType, int editTypeNew,
                                      int compress_width, int compress_height, int trim_start,
                                      int trim_end) {
        if (ShareActivity.instance != null) {
            if (!ShareActivity.instance.finished) {
                ShareActivity.instance.finish();
            }
        }

        try {
            if (mediaPlayer != null) {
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

        Intent intent = new Intent();
        intent.setClass(context, ShareActivity.class);
        intent.putExtra("editor_type", editorType);
        intent.putExtra("exporttype", "1");
        intent.putExtra("exportduration", 0);
        intent.putExtra("tag", 2);
        intent.putExtra("enableads", true);
        intent.putExtra("export2share", true);
        Bundle bund = new Bundle();
        bund.putInt("editType", editType);
        bund.putStringArrayList("inputPathList", inputPaths);
        bund.putString("outputPath", outputPath);
        bund.putString("outputPath2", "");
        bund.putInt("startTime", trim_start);
        bund.putInt("endTime", trim_end);
        bund.putInt("compressWidth", compress_width);
        bund.putInt("compressHeight", compress_height);
        bund.putInt("editTypeNew", editTypeNew);
        bund.putString("oldPath", inputPaths.get(0));
        bund.putInt("duration", getIntent().getIntExtra("duration", 0));
        intent.putExtra("trim_bundle", bund);
        VideoEditorApplication.exportState = 0;
        context.startActivity(intent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_trim_activity, menu);
        return true;
    }

    /**
     * The export action dispatches on editorType; a type not listed here does nothing, and the
     * home button goes through onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_video_export:
                if (editorType.equals("trim")) {
                    exportVideo();
                } else if (editorType.equals("mp3")) {
                    exportMp3();
                } else if (editorType.equals("compress") ||
                        editorType.equals("compress_send")) {
                    exportCompress();
                } else if (editorType.equals("video_reverse")) {
                    exportReverse();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Reads the name, path and editor_type extras. editorType has to be non-null, because equals
     * is called on it here and in the menu handler. Creates the video and music output directories
     * up front, sets the toolbar title by editor type, and wires the play button to either pause
     * with setTriming(true) or call play.
     */
    public void initData() {
        videoName = getIntent().getStringExtra("name");
        videoPath = getIntent().getStringExtra(pathExtraKey);
        editorType = getIntent().getStringExtra("editor_type");
        trimSeekBar.setVideoPath(videoPath);
        inputPaths.add(videoPath);
        // 时间格式化
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmm");
        String timeString = format.format(new Date());
        createProgressDialog(this,
                getString(R.string.editor_triming));

        outputDir = new File(StoragePaths.getVideoDir(3));
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        mp3Dir = new File(StoragePaths.getMusicDir(3));
        if (!mp3Dir.exists()) {
            mp3Dir.mkdirs();
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (editorType.equals("trim")) {
            toolbar.setTitle(getResources().getText(R.string.editor_trim));
        } else if (editorType.equals("mp3")) {
            toolbar.setTitle(getResources().getText(R.string.main_mp3));
        } else if (editorType.equals("compress") ||
                editorType.equals("compress_send")) {
            toolbar.setTitle(getResources().getText(R.string.main_video_compress));
        } else if (editorType.equals("video_reverse")) {
            toolbar.setTitle(getResources().getText(R.string.main_reverse));
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        playButton = (Button) findViewById(R.id.img_video);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        trimSeekBar.setTriming(true);
                        playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                    } else {
                        TrimActivity.this.play();
                    }
                }
            }
        });
    }

    /**
     * A player parked within 50 ms of the end rewinds to trimStart first: with trimEnd 10000 and
     * position 9970, it seeks back before starting. Volume is raised to full because preparePlayer
     * mutes each new player. startPlaybackIfReady only adds the timer when no playback has started
     * in the current cycle.
     */
    private void play() {

        if (mediaPlayer != null) {
            LogUtil.info("TrimActivity", "bt_start onClick getCurrentPosition:" + mediaPlayer.getCurrentPosition() + " trim_end:" + trimEnd);
            if (Math.abs(mediaPlayer.getCurrentPosition() - trimEnd) <= 50) {
                mediaPlayer.seekTo(trimStart);
            }
            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.start();
            startPlaybackIfReady();
            trimSeekBar.setTriming(false);
            playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
        }
    }

    private final int seekTolerance = 50; // 50ms tolerance before considering it a reach of timeline end
    /**
     * Offers only sizes below the video's shorter side, in ascending order from 240. A shorter
     * side of 720 offers 240, 320 and 480, and one of 240 or less offers none. A shorter side up
     * to 1088 stops at 720.
     */
    private ArrayList<String> getCompressOptions(int videoMeasureHeight) {
        ArrayList<String> arrTemp = new ArrayList<>();
        if (videoMeasureHeight <= 240) {

        } else if (videoMeasureHeight <= 320) {
            arrTemp.add(getString(R.string.compress_p240));
        } else if (videoMeasureHeight <= 480) {
            arrTemp.add(getString(R.string.compress_p240));
            arrTemp.add(getString(R.string.compress_p320));
        } else if (videoMeasureHeight <= 720) {
            arrTemp.add(getString(R.string.compress_p240));
            arrTemp.add(getString(R.string.compress_p320));
            arrTemp.add(getString(R.string.compress_p480));
        } else if (videoMeasureHeight <= 1080) {
            arrTemp.add(getString(R.string.compress_p240));
            arrTemp.add(getString(R.string.compress_p320));
            arrTemp.add(getString(R.string.compress_p480));
            arrTemp.add(getString(R.string.compress_p720));
        } else if (videoMeasureHeight <= 1088) {
            arrTemp.add(getString(R.string.compress_p240));
            arrTemp.add(getString(R.string.compress_p320));
            arrTemp.add(getString(R.string.compress_p480));
            arrTemp.add(getString(R.string.compress_p720));
        } else {
            arrTemp.add(getString(R.string.compress_p240));
            arrTemp.add(getString(R.string.compress_p320));
            arrTemp.add(getString(R.string.compress_p480));
            arrTemp.add(getString(R.string.compress_p720));
            arrTemp.add(getString(R.string.compress_p1080));
        }
        return arrTemp;
    }

    /**
     * Builds one radio button per option with its index as id; since the list always starts at
     * 240, ids 0 to 4 match 240, 320, 480, 720 and 1080 in the switch below. Choosing an option
     * computes the target size, checks free space, builds the output path and starts the share
     * screen. The cancel button only closes the dialog.
     */
    private void showCompressDialog(ArrayList<String> optionsList, final int[] videoMeasurWidthHeight) {
        View arrayDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_compress_select, null);
        final Dialog arrayDialog = new Dialog(context, R.style.Transparent);
        arrayDialog.setContentView(arrayDialogView);
        RadioGroup option_rg = (RadioGroup) arrayDialog.findViewById(R.id.compress_radio_group);
        for (int i = 0; i < optionsList.size(); i++) {
            RadioButton rb = new RadioButton(context);
            rb.setId(i);
            rb.setBackgroundColor(getResources().getColor(R.color.transparent));
            rb.setButtonDrawable(getResources().getDrawable(R.drawable.btn_radio_selector));
            rb.setPadding(((int) getResources().getDimension(R.dimen.dialog_button_radio_padding)), 0, 0, 0);
            rb.setHeight(160);
            rb.setText(optionsList.get(i));
            rb.setTextColor(getResources().getColor(R.color.black));
            rb.setTextSize(16f);
            option_rg.addView(rb, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        Button bt_cancel = (Button) arrayDialog.findViewById(R.id.bt_dialog_cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                arrayDialog.dismiss();
            }
        });
        option_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int width = 0;
                int height = 0;

                switch (checkedId) {
                    case 0:
                        // keep the shorter side at the chosen size, the other side a multiple of 8
                        if (videoMeasurWidthHeight[0] > videoMeasurWidthHeight[1]) {
                            height = 240;
                            // For 1920x1080 at 240: width = round(1920 × 240 / 1080) =
                            // round(426.67) = 427, and removing 427 % 8 = 3 gives 424.
                            width = Math.round((float) videoMeasurWidthHeight[0] * height / videoMeasurWidthHeight[1]);
                            width -= width % 8;
                        } else {
                            width = 240;
                            height = Math.round((float) videoMeasurWidthHeight[1] * width / videoMeasurWidthHeight[0]);
                            height -= height % 8;
                        }
                        break;
                    case 1:
                        if (videoMeasurWidthHeight[0] > videoMeasurWidthHeight[1]) {
                            height = 320;
                            width = Math.round((float) videoMeasurWidthHeight[0] * height / videoMeasurWidthHeight[1]);
                            width -= width % 8;
                        } else {
                            width = 320;
                            height = Math.round((float) videoMeasurWidthHeight[1] * width / videoMeasurWidthHeight[0]);
                            height -= height % 8;
                        }
                        break;
                    case 2:
                        if (videoMeasurWidthHeight[0] > videoMeasurWidthHeight[1]) {
                            height = 480;
                            width = Math.round((float) videoMeasurWidthHeight[0] * height / videoMeasurWidthHeight[1]);
                            width -= width % 8;
                        } else {
                            width = 480;
                            height = Math.round((float) videoMeasurWidthHeight[1] * width / videoMeasurWidthHeight[0]);
                            height -= height % 8;
                        }
                        break;
                    case 3:
                        if (videoMeasurWidthHeight[0] > videoMeasurWidthHeight[1]) {
                            // A 1920x1088 source is treated as 1080 lines for the 720 option. That
                            // gives round(1920 × 720 / 1080) = 1280, instead of round(1920 × 720 /
                            // 1088) = 1271 trimmed to 1264. The change is written into the array
                            // held by this dialog, so later choices in the same dialog see 1080.
                            if (videoMeasurWidthHeight[0] * videoMeasurWidthHeight[1] == 1920 * 1088) {
                                videoMeasurWidthHeight[1] = 1080;
                            }
                            height = 720;
                            width = Math.round((float) videoMeasurWidthHeight[0] * height / videoMeasurWidthHeight[1]);
                            width -= width % 8;
                        } else {
                            if (videoMeasurWidthHeight[0] * videoMeasurWidthHeight[1] == 1920 * 1088) {
                                videoMeasurWidthHeight[0] = 1080;

                            }
                            width = 720;
                            height = Math.round((float) videoMeasurWidthHeight[1] * width / videoMeasurWidthHeight[0]);
                            height -= height % 8;
                        }
                        break;
                    case 4:
                        if (videoMeasurWidthHeight[0] > videoMeasurWidthHeight[1]) {
                            height = 1080;
                            width = Math.round((float) videoMeasurWidthHeight[0] * height / videoMeasurWidthHeight[1]);
                            width -= width % 8;
                        } else {
                            width = 1080;
                            height = Math.round((float) videoMeasurWidthHeight[1] * width / videoMeasurWidthHeight[0]);
                            height -= height % 8;
                        }
                        break;
                }
                // Size in KB is estimated at 1.2 bytes per pixel per second of range: 848x480 for
                // 10000 ms gives 848 × 480 × 10 × 1.2 / 1024 = 4770 KB.
                long bufferSize = (long) (width * height *
                        ((trimEnd - trimStart) / 1000f) * 1.2);

                bufferSize = bufferSize / 1024;
                int sel_path_size = 1;
                if (VideoEditorApplication.isSecondStorageSelected()) {
                    sel_path_size = 2;
                }
                long sdkFreeSpace_size = Tools.getFreeSpace(sel_path_size);
                Tools.logSpaceInfo(sdkFreeSpace_size, bufferSize, width, height, 0);
                // Same storage check as exportByConfig; returning here leaves the dialog open so
                // another size can be picked.
                if (bufferSize > sdkFreeSpace_size) {
                    if (VideoEditorApplication.hasTwoStorages) {
                        String changeTip;
                        long udisk_space = 0;
                        int config_videoEditorApplication_save = 0;
                        int changeTipID = 0;
                        if (sel_path_size == 1) {
                            changeTipID = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                            //向U盘输出
                            udisk_space = Tools.getFreeSpace(2);
                            config_videoEditorApplication_save = 1;
                        } else {
                            changeTipID = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                            //向SD卡输出
                            udisk_space = Tools.getFreeSpace(1);
                            config_videoEditorApplication_save = 0;
                        }
                        //当前存储类型与被切换存储类型空闲空间均不足以导出
                        if (bufferSize >= udisk_space) {
                            changeTip = "Have two sd card~";
                            changeTip += getResources().getString(
                                    R.string.noenough_space_ex)
                                    + ", "
                                    + getResources().getString(
                                    R.string.noenough_space_ex_need)
                                    + " "
                                    + bufferSize
                                    + " KB, "
                                    + getResources().getString(
                                    R.string.noenough_space_ex_cur)
                                    + " "
                                    + udisk_space + " KB ";
                            MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX",
                                    "model:" + android.os.Build.MODEL + ":"
                                            + changeTip);
                            TimedToast.show(changeTip, -1, 6000);
                            return;
                        }
                        EditorActivity.applyExportConfig(TrimActivity.this, changeTipID, config_videoEditorApplication_save);
                    } else {
                        String noenough_space = "";
                        noenough_space = getResources().getString(
                                R.string.share_no_enough_space)
                                + getResources().getString(
                                R.string.noenough_space_ex)
                                + ", "
                                + getResources().getString(
                                R.string.noenough_space_ex_need)
                                + " "
                                + bufferSize
                                + " KB. "
                                + getResources().getString(
                                R.string.noenough_space_ex_cur)
                                + " "
                                + sdkFreeSpace_size
                                + " KB. ";
                        MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX",
                                "model:" + android.os.Build.MODEL + ":"
                                        + noenough_space);
                        TimedToast.show(noenough_space, -1, 6000);
                        return;
                    }
                }

                outputDir = new File(StoragePaths.getVideoDir(3));
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                if (MathUtil.isWordString(FileUtil.getFileBaseName(videoName))) {
                    outputPath = outputDir
                            + "/"
                            + StoragePaths.getFileName(
                            context, ".mp4", videoName,
                            0);
                } else {
                    outputPath = outputDir
                            + "/"
                            + StoragePaths.getDefaultFileName(
                            context, ".mp4", "");
                }
                LogUtil.info("FileManager", "1069outFilePath = " + outputPath);
                MobclickAgent.onEvent(context, "OUTPUT_COMPRESS_" + width);

                if (trimStart == 0 && trimEnd == 0) {
                    trimEnd = 0;
                }
                // A range from 0 to the full length is sent with end 0, the same value used for an
                // unset end.
                if (trimStart == 0
                        && trimEnd == duration) {
                    trimEnd = 0;
                }

                if (trimDuration == 0) {
                    trimDuration = trimEnd - trimStart;
                }
                if (trimOffset < 0) {
                    trimOffset = 0;
                }
                // editTypeNew 1 with the computed width and height marks this as a compress
                // export; the dialog closes only after the hand-off.
                startShareActivity(
                        0, 1, width, height, trimStart, trimEnd);
                arrayDialog.dismiss();
            }
        });
        arrayDialog.show();
    }

    public void initOptions() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After ShareActivity reports a finished export, playbackStarted is cleared so the player
        // prepared on return starts and parks as on first open; the static flag is cleared as it
        // is consumed.
        if (ShareActivity.exportFinished) {
            playbackStarted = false;
            ShareActivity.exportFinished = false;
        }
        MobclickAgent.onResume(this);
    }

    /**
     * mediaPlayer is null after startShareActivity or a destroyed surface, and the surface
     * callbacks prepare a fresh player when the surface is created again. duration and the trim
     * range are kept. restartedFromStop makes the first position update show the range length and
     * keep the bar's progress.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (mediaPlayer == null) {
            playbackStarted = false;
            restartedFromStop = true;
            // initSurfaces returns at once after its first call; it is updateSurfaceVisibility and
            // the already registered callbacks that bring a player back.
            initSurfaces();
            String uri = playlist.get(selectedIndex);
            LogUtil.info("cxs", "uri=" + uri);
            updateSurfaceVisibility(uri, false);
        }
    }

    /**
     * prepare a new player.
     */
    protected void preparePlayer(boolean useDefMediaPlayer, String path,
                                 SurfaceHolder surfaceHolder) {
        // Every callback points at this activity. prepareAsync returns at once, and onPrepared
        // later posts message 16389. The volume is set to 0 right after preparing starts, so the
        // automatic run after prepare is silent until play raises it.
        mediaPlayer = AbsMediaPlayer.getMediaPlayer(useDefMediaPlayer);

        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnProgressUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.reset();
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepareAsync(); // prepare
        mediaPlayer.setFrameGrabMode(0);
        mediaPlayer.setVolume(0, 0);
    }

    /**
     * Initialize surfaces for playing.
     */
    protected void initSurfaces() {
        // The callbacks registered on the first call stay in place and reopen the player whenever
        // a surface is created again.
        if (vlcSurfaceHolder != null) {
            return;
        }
        // Vlc surface
        vlcSurfaceView = (SurfaceView) findViewById(R.id.player_surface_vlc);
        // The VLC surface keeps a normal surface type and the default surface uses push buffers.
        // Each surface's callback prepares its own kind of player, through
        // AbsMediaPlayer.getMediaPlayer(false) or (true).
        vlcSurfaceHolder = vlcSurfaceView.getHolder();
        vlcSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        // vlc player
        vlcSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                preparePlayer(false, playlist.get(selectedIndex),
                        vlcSurfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                if (vlcSurfaceView.getVisibility() == View.VISIBLE) {
                }
                // Rebinds the current player to the holder after a format or size change.
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LogUtil.error("emmaplayer", "destroyMediaPlayer\n");
                // releasePlayer(false) only releases a player that is not a DefMediaPlayer, so
                // destroying this surface leaves a default player running.
                releasePlayer(false);
            }
        });
        vlcSurfaceView.setOnTouchListener(this);

        // stock surface view
        defSurfaceView = (SurfaceView) findViewById(R.id.player_surface_def);
        defSurfaceView.setOnTouchListener(this);

        defSurfaceHolder = defSurfaceView.getHolder();
        defSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Emma player
        defSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                preparePlayer(true, playlist.get(selectedIndex),
                        defSurfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // releasePlayer(true) only releases a DefMediaPlayer.
                releasePlayer(true);
            }
        });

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

    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves touches on the video surfaces unhandled.
        return false;
    }

    @Override
    public void onBufferingUpdate(AbsMediaPlayer mp, int arg1) {
        // Each player callback only packs its arguments into a Message with a fixed what code; the
        // Handler from initHandler does the work on the main looper.
        Message m = new Message();
        m.obj = mp;
        m.what = 16385;
        m.arg1 = arg1;
        handler.sendMessage(m);
    }

    @Override
    public void onCompletion(AbsMediaPlayer mp) {
        Message m = new Message();
        m.obj = mp;
        m.what = 16386;
        handler.sendMessage(m);
    }

    @Override
    public boolean onError(AbsMediaPlayer mp, int what, int extra) {
        Message m = new Message();
        m.obj = mp;
        m.what = 16387;
        m.arg1 = what;
        m.arg2 = extra;
        handler.sendMessage(m);
        // Returning true reports the error as handled; the Handler then shows openvideo_error and
        // finishes the screen.
        return true;
    }

    @Override
    public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
        Message m = new Message();
        m.obj = mp;
        m.what = 16388;
        m.arg1 = what;
        m.arg2 = extra;
        handler.sendMessage(m);
        return true;
    }

    @Override
    public void onPrepared(AbsMediaPlayer mp) {
        Message m = new Message();
        m.obj = mp;
        m.what = 16389;
        // The duration travels in arg2, where the prepared case reads it.
        m.arg2 = mp.getDuration();
        handler.sendMessage(m);
    }

    @Override
    public void onProgressUpdate(AbsMediaPlayer mp, int time, int length) {
        // Player progress callbacks are only logged; the timer task is what moves the UI.
        LogUtil.info("TrimActivity", "onProgressUpdate time:" + time + " length:" + length);
    }

    @Override
    public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width,
                                           int height) {
        Message m = new Message();
        m.obj = mp;
        m.what = 16391;
        m.arg1 = width;
        m.arg2 = height;
        handler.sendMessage(m);
    }


    /**
     * The timer-stop flag is set on any current player. The release only happens when the player's
     * type matches the surface being destroyed, judged by exact class name through
     * isDefMediaPlayer.
     */
    protected void releasePlayer(boolean useDefMediaPlayer) {
        LogUtil.info("TEST", "$$$ destroyMediaPlayer");
        if (mediaPlayer != null) {
            mediaPlayer.setTimerStop(true);
            if (useDefMediaPlayer == isDefMediaPlayer(mediaPlayer)) {
                // Detach the display holder
                mediaPlayer.setDisplay(null);
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    private static boolean isDefMediaPlayer(Object v) {
        // Compares exact class names, so a subclass of DefMediaPlayer does not count as one.
        return v.getClass().getName()
                .compareTo(DefMediaPlayer.class.getName()) == 0;
    }

    protected void readPlaylistFromIntent() {
        // A VIEW intent plays its data string alone. Any other intent supplies the list under
        // "playlist" and the index under "selected", which defaults to 0. A VIEW intent with empty
        // data returns early with playlist still null. finish() does not stop onCreate, which
        // checks the list again and returns.
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action != null && action.equals("android.intent.action.VIEW")) {
            String path = intent.getDataString();
            if (TextUtils.isEmpty(path))
                return;
            selectedIndex = 0;
            playlist = new ArrayList<String>();
            playlist.add(path);
        } else {
            selectedIndex = intent.getIntExtra("selected", 0);
            playlist = intent.getStringArrayListExtra("playlist");
        }

        if (playlist == null || playlist.size() == 0) {
            finish();
        }
    }

    private void startProgressTimer() {
        // Reuses one daemon Timer, purging cancelled tasks, and cancels any previous task so only
        // one task ticks at a time; the new task runs at once and then every 50 ms.
        if (progressTimer != null) {
            progressTimer.purge();
        } else {
            progressTimer = new Timer(true);
        }
        if (progressTask != null) {
            try {
                progressTask.cancel();
                progressTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        progressTask = new ProgressTimerTask();
        progressTimer.schedule(progressTask, 0, 50);
    }

    protected void initHandler() {
        // Created in onCreate on the main thread, so messages posted by the player callbacks and
        // by the timer task are handled here on the UI thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        trimSeekBar.invalidate();
                        break;
                    case 16385: // buffering update
                        if (playerReady) {
                        }
                        break;
                    // Completion resets the player to the range start, zeroes the bar and shows
                    // the range length on the tip label.
                    case 16386: { // playback completed
                        playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                        tipText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                        if (mediaPlayer != null) { //防止出错
                            mediaPlayer.seekTo(trimStart);
                        }
                        trimSeekBar.setProgress(0);
                        trimSeekBar.setTriming(true);
                    }
                    break;
                    case 16387: { // player error
                        TimedToast.show(getResources().getString(R.string.openvideo_error), -1, 1);
                        finish();
                    }
                    break;
                    case 16389: { // player prepared
                        // playerReady is set only for the known default and VLC classes; any other
                        // player class leaves startPlaybackIfReady idle.
                        if (isDefMediaPlayer(msg.obj) || isVlcMediaPlayer(msg.obj)) {
                            playerReady = true;
                        }
                        int newDuration = msg.arg2;
                        // Only the first prepare with a positive length sets up the bar, the end
                        // and the labels; prepares after onRestart keep the existing range. A
                        // start past 0 is sought to before playback starts.
                        if (duration <= 0 && newDuration > 0) {
                            trimSeekBar.initDuration(newDuration, handler);
                            duration = newDuration;
                            if (trimEnd == 0) {
                                trimEnd = duration;
                            }
                            if (!durationShown) {
                                endTimeView.setText(SystemUtility.getTimeMinSecFormt(duration));
                                durationShown = true;
                            }
                            tipText.setText(SystemUtility.getTimeMinSecFormt(duration));
                            trimSeekBar.setTrimRange(trimStart, trimEnd, duration);
                        }
                        if (trimStart > 0) {
                            if (mediaPlayer != null) {
                                mediaPlayer.seekTo(trimStart);
                            }
                        }
                        startPlaybackIfReady();
                        playRequested = true;
                        trimSeekBar.setTriming(false);
                    }
                    break;
                    case 16391: { // video size changed
                        AbsMediaPlayer mp = (AbsMediaPlayer) msg.obj;
                        // Resizes whichever surface matches the player's type, using scaleMode,
                        // which stays 0 in this class.
                        SurfaceView surfaceView = isDefMediaPlayer(mp) ? defSurfaceView
                                : vlcSurfaceView;
                        int scaleMode = TrimActivity.this.scaleMode;
                        adjustVideoSize(mp, surfaceView, scaleMode);
                    }
                    break;
                    case 16390: { // playback position update
                        if (!durationShown) {
                            endTimeView.setText(SystemUtility.getTimeMinSecFormt(duration));
                            trimSeekBar.setTrimRange(trimStart,
                                    trimEnd, duration);
                            durationShown = true;
                        }
                        // Progress is the position's share of the range: start 2000, end 12000 and
                        // position 7000 give 0.5. Positions before trimStart, or an empty range,
                        // leave the bar untouched.
                        if (currentPosition - trimStart >= 0 && trimEnd - trimStart > 0) {
                            if (!userSeeking) {
                                tipText.setText(SystemUtility.getTimeMinSecFormt(currentPosition));
                            }
                            trimSeekBar.setProgress((float) (currentPosition - trimStart) / (trimEnd - trimStart));
                        }
                        // isEnd from the timer task means the task already rewound and paused the
                        // player; here only the bar, button and label are reset.
                        if ((Boolean) msg.obj) {
                            trimSeekBar.setTriming(true);
                            trimSeekBar.setProgress(0f);
                            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            tipText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                        }
                        // The first tick after a prepare pauses and rewinds the player that
                        // startPlaybackIfReady just started, so a new player sits paused at
                        // trimStart with the play icon showing.
                        if (playRequested) {

                            playRequested = false;
                            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                                mediaPlayer.seekTo(trimStart);
                            }
                            if (restartedFromStop) {
                                restartedFromStop = false;
                                tipText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                                if (currentPosition - trimStart >= 0 && trimEnd - trimStart > 0) {
                                    trimSeekBar.setProgress((float) (currentPosition - trimStart) / (trimEnd - trimStart));
                                }
                            } else {
                                tipText.setText(SystemUtility.getTimeMinSecFormt(0));
                                trimSeekBar.setProgress(0f);
                            }
                            trimSeekBar.setTriming(true);
                        }
                    }
                    break;
                }
            }
        };
    }

    protected void updateSurfaceVisibility(String path, boolean getAudioTrackCount) {
        // Picks the player by file extension, lowercased: .flv, .hlv, .m3u8, .mkv, .rm and .rmvb
        // go to the non-default player, as does any call with getAudioTrackCount true. Everything
        // else, including a path with no dot, uses the default player; "clip.MKV" therefore shows
        // the VLC surface.
        boolean useDefMediaPlayer = true;
        {
            int lastDotPos = path.lastIndexOf('.');
            if (lastDotPos != -1) {
                String pattern = path.substring(lastDotPos).toLowerCase();
                if (pattern.compareTo(".flv") == 0
                        || pattern.compareTo(".hlv") == 0
                        || pattern.compareTo(".m3u8") == 0
                        || pattern.compareTo(".mkv") == 0
                        || pattern.compareTo(".rm") == 0
                        || pattern.compareTo(".rmvb") == 0) {
                    useDefMediaPlayer = false;
                }
            }

            if (getAudioTrackCount == true) {
                useDefMediaPlayer = false;
            }

            defSurfaceView
                    .setVisibility(useDefMediaPlayer ? View.VISIBLE : View.GONE);
            vlcSurfaceView
                    .setVisibility(useDefMediaPlayer ? View.GONE : View.VISIBLE);
        }
    }

    private static boolean isVlcMediaPlayer(Object v) {
        // Matches either VLC player class by exact class name.
        return v.getClass().getName()
                .compareTo(VlcMediaPlayer.class.getName()) == 0
                || v.getClass().getName()
                .compareTo(VlcMediaPlayerv6.class.getName()) == 0;
    }

    protected void startPlaybackIfReady() {
        // Starts the player, the 50 ms timer and the pause icon at most once per playbackStarted
        // cycle, and only after the prepared message has set playerReady. The prepared case calls
        // it again, so an earlier call is simply a no-op.
        if (playbackStarted)
            return;
        if (playerReady && mediaPlayer != null) {
            mediaPlayer.start();
            playbackStarted = true;
            startProgressTimer();
            playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
        }
    }

    protected void adjustVideoSize(AbsMediaPlayer mediaPlayer,
                                   SurfaceView videoSurface, int mode) {

        // Sets the surface buffer to the video's size, then sizes the view. Mode 0 fits the screen
        // to the video's aspect ratio, 1 fills the screen, and 2 uses the video's pixel size.
        // Modes 3 to 5 force 4:3, 16:9 or 16:10, and any other mode fills the screen. Nothing
        // changes until the player reports positive dimensions.
        int videoSurfaceW = mediaPlayer.getVideoWidth();
        int videoSurfaceH = mediaPlayer.getVideoHeight();
        int resW = videoSurfaceW, resH = videoSurfaceH;
        if (videoSurfaceW > 0 && videoSurfaceH > 0) {
            videoSurface.getHolder().setFixedSize(videoSurfaceW, videoSurfaceH);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int windowWidth = dm.widthPixels;
            int windowHeight = dm.heightPixels;
            // resW/resH is the aspect ratio to keep, -1 keeps none
            switch (mode) {
                case 0:
                    break;
                case 1:
                    resW = -1;
                    resH = -1;
                    break;
                case 2:
                    resW = -1;
                    resH = -1;
                    windowWidth = videoSurfaceW;
                    windowHeight = videoSurfaceH;
                    break;
                case 3:
                    resW = 4;
                    resH = 3;
                    break;
                case 4:
                    resW = 16;
                    resH = 9;
                    break;
                case 5:
                    resW = 16;
                    resH = 10;
                    break;
                default:
                    resW = -1;
                    resH = -1;
                    break;
            }
            {
                if (resW > 0 && resH > 0) {
                    // Fitting shrinks one side: a 1080x1920 screen and a 1920x1080 video give
                    // 1080/1920 = 0.5625, not above 1.78, so the height becomes 1080 × 1080 / 1920
                    // = 607.
                    if (((double) windowWidth / windowHeight) > ((double) resW / resH)) {
                        windowWidth = windowHeight * resW / resH;
                    } else {
                        windowHeight = windowWidth * resH / resW;
                    }
                }
            }

            android.view.ViewGroup.LayoutParams lp = videoSurface
                    .getLayoutParams();
            int BarH = videoSurface.getBottom() - videoSurface.getTop();
            // If the laid-out view is shorter, both sides scale to its height: a 500-pixel view
            // turns 1080x607 into 1080 × 500 / 607 = 889 by 500.
            if (BarH < windowHeight) {
                windowWidth = windowWidth * BarH / windowHeight;
                windowHeight = BarH;
            }
            lp.width = windowWidth;
            lp.height = windowHeight;
            videoSurface.setLayoutParams(lp);
            videoSurface.invalidate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle bundle = null;
        String fileName = null;
        String startTimeString = null;
        String endTimeString = null;
        // Only request 1 with RESULT_OK is read, and its path and time extras are only logged;
        // nothing is applied to the trim state.
        if (resultCode == Activity.RESULT_OK && 1 == requestCode) {
            if (data != null) {
                bundle = data.getExtras();
                if (bundle != null) {
                    fileName = bundle.getString("path");
                    startTimeString = bundle.getString("starttime");
                    endTimeString = bundle.getString("endtime");
                    LogUtil.info("cxs", "musicPath=" + fileName
                            + "---startTimeString=" + startTimeString
                            + "---endTimeString=" + endTimeString);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses and calls setTriming(true) but keeps the player; if the surface is then
        // destroyed, releasePlayer drops the player and onRestart rebuilds it.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            trimSeekBar.setTriming(true);
        }
    }

    public void initTrimControls() {
        // Finds the time labels and the trim bar and installs the bar's listener, which turns bar
        // fractions into milliseconds against duration. Runs before initData, which hands
        // trimSeekBar the video path.
        startTimeView = (TextView) findViewById(R.id.tx_trim_1);
        endTimeView = (TextView) findViewById(R.id.tx_trim_2);
        tipText = (TextView) findViewById(R.id.tv_touch_tip);
        trimSeekBar = (TrimToolSeekBar) findViewById(R.id.tool_video_seekbar);

        trimSeekBar
                .setSeekBarListener(new TrimToolSeekBar.SeekBarListener() {
                    @Override
                    public void onSeekProgress(
                            TrimToolSeekBar trimToolSeekBar,
                            float progress) {
                        // Progress is a fraction of the range, not of the video: start 2000, end
                        // 12000 and progress 0.25 seek to 4500.
                        final int realProgress = (int) ((trimEnd - trimStart)
                                * progress) + trimStart;
                        if (mediaPlayer != null) {
                            mediaPlayer.seekTo(realProgress);
                        }
                    }

                    @Override
                    public void onTrimChanged(TrimToolSeekBar bar, float minValue, float maxValue, int action, MotionEvent event) {
                        if (mediaPlayer != null) {
                            // action 0 moves the start; any other action value moves the end.
                            if (action == 0) {
                                // A value within step of the last accepted one returns here, which
                                // also skips the touch-event handling below for that event.
                                if (Math.abs(lastMinValue - minValue) < step) {
                                    return;
                                }
                                LogUtil.info(null,
                                        "TrimActivity.initTrim.onSeekBar minValueLast:" + lastMinValue + " minValue:" + minValue);
                                lastMinValue = minValue;
                                // The start is scaled to milliseconds and snapped to the closer
                                // key frame: minValue 0.25 of a 60000 ms video gives 15000 before
                                // snapping. The end is pushed up if the snapped start passes it.
                                trimStart = (int) (duration * minValue);
                                trimStart = Tools.getKeyFrameTime(videoPath, trimStart,
                                        Tools.SeekMode.mode_closer);
                                if (trimStart > trimEnd) {
                                    trimEnd = trimStart;
                                }
                            } else {
                                if (Math.abs(lastMaxValue - maxValue) < step) {
                                    return;
                                }
                                LogUtil.info(null,
                                        "TrimActivity.initTrim.onSeekBar maxValueLast:" + lastMaxValue + " maxValue:" + maxValue);
                                lastMaxValue = maxValue;
                                // The end is not snapped to a key frame and is clamped so it never
                                // falls below the start.
                                trimEnd = (int) (duration * maxValue);
                                if (trimEnd < trimStart) {
                                    trimEnd = trimStart;
                                }

                            }

                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    tipText.setText(SystemUtility
                                            .getTimeMinSecFormt(trimEnd - trimStart));
                                    // A touch-down with action -1 clears seekDragged so the
                                    // following touch-up does nothing; grabbing a thumb while
                                    // playing pauses and zeroes the bar's progress.
                                    if (action != -1) {
                                        if (mediaPlayer.isPlaying()) {
                                            trimSeekBar.setProgress(0f);
                                            mediaPlayer.pause();
                                            trimSeekBar.setTriming(true);
                                            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                                        }
                                        draggedThumb = action;
                                        seekDragged = true;
                                    } else
                                        seekDragged = false;
                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    if (seekDragged) {
                                        tipText.setText(SystemUtility
                                                .getTimeMinSecFormt(trimEnd - trimStart));
                                        if (draggedThumb == 0) {
                                            startTimeView
                                                    .setText(SystemUtility
                                                            .getTimeMinSecFormt(trimStart));
                                            mediaPlayer.seekTo(trimStart);
                                        } else if (draggedThumb == 1) {
                                            endTimeView
                                                    .setText(SystemUtility
                                                            .getTimeMinSecFormt(trimEnd));
                                            mediaPlayer.seekTo(trimEnd);
                                        }
                                        refreshTrimTime();
                                        LogUtil.info("TRIM_DEBUG", "Start mediaplayer play. to get real timestamp after seek");
                                    }
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    tipText.setText(SystemUtility
                                            .getTimeMinSecFormt(trimEnd - trimStart));
                                    // While dragging, the player seeks to the moving edge and the
                                    // matching time label follows it; lastPosition is set to
                                    // trimStart for the fast-setting dialog.
                                    if (action == 0) {
                                        startTimeView
                                                .setText(SystemUtility
                                                        .getTimeMinSecFormt(trimStart));
                                        mediaPlayer.seekTo(trimStart);
                                    } else if (action == 1) {
                                        endTimeView
                                                .setText(SystemUtility
                                                        .getTimeMinSecFormt(trimEnd));
                                        mediaPlayer.seekTo(trimEnd);
                                    }
                                    lastPosition = trimStart;
                                    LogUtil.info("TRIM SEEK", "trim_start " + trimStart + ",trim_end " + trimEnd);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
        trimSeekBar.setProgress(0f);
        Button durationSelectionButton = (Button) findViewById(R.id.bt_duration_selection);
        durationSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFastSettingDialog();
            }
        });
    }
    private void showFastSettingDialog() {
        // Runs only once a player exists and duration is known. It pauses playback, then shows
        // DialogUtils' duration input with the current range, lastPosition and a mode number
        // chosen by editor type. The listener gets a view whose tag is an int array of the new
        // start and end in milliseconds.
        if (mediaPlayer != null && duration > 0) {
            if (mediaPlayer.isPlaying()) {
                trimSeekBar.setProgress(0f);
                mediaPlayer.pause();
                trimSeekBar.setTriming(true);
                playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
            }
            View.OnClickListener fastSettingListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean change = false;
                    int[] startEnd = (int[]) (view.getTag());
                    // Only the start is snapped to a key frame. If either value changed, the bar,
                    // labels and player move to the new range, and draggedThumb becomes 0.
                    if (startEnd[0] != trimStart) {
                        change = true;
                        trimStart = startEnd[0];
                        trimStart = Tools.getKeyFrameTime(videoPath, trimStart,
                                Tools.SeekMode.mode_closer);
                        startTimeView.setText(SystemUtility
                                .getTimeMinSecFormt(trimStart));
                    }

                    if (startEnd[1] != trimEnd) {
                        change = true;
                        trimEnd = startEnd[1];
                        endTimeView.setText(SystemUtility
                                .getTimeMinSecFormt(trimEnd));
                    }
                    if (change) {
                        StatisticsUtil.onEventObject("使用FastSetting", new JSONObject());
                        tipText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                        trimSeekBar.setTrimRange(
                                trimStart,
                                trimEnd, duration);
                        trimSeekBar.setProgress(0f);
                        mediaPlayer.seekTo(trimStart);
                        refreshTrimTime();
                        draggedThumb = 0;
                    }
                }
            };
            // Mode numbers per editor type are passed to DialogUtils as they stand; trim and any
            // unlisted type use 2.
            int effectModeWH = 2;
            if (editorType.equals("trim")) {
                effectModeWH = 2;
            } else if (editorType.equals("mp3")) {
                effectModeWH = 4;
            } else if (editorType.equals("compress")) {
                effectModeWH = 3;
            } else if (editorType.equals("compress_send")) {
                effectModeWH = 3;
            } else if (editorType.equals("video_reverse")) {
                effectModeWH = 15;
            }
            DialogUtils.showDurationInput(context, fastSettingListener, null, duration, lastPosition, trimStart, trimEnd, effectModeWH);
        }
    }

    public static ProgressDialog createProgressDialog(Activity activity, String message) {
        // Builds a cancelable horizontal progress dialog with the given message and a fixed title,
        // and returns it without showing it.
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("提示");
        progressDialog.setMessage(message);
        progressDialog.setIcon(android.R.drawable.ic_menu_upload);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(100);
        progressDialog.setCancelable(true);
        return progressDialog;
    }

    /**
     * Checks the trim range and starts the trim export
     **/
    private void exportVideo() {
        // A range from 0 to the end, or to an unset end, has nothing to cut and shows export_info.
        // A range of 100 ms or less shows invalid_param. So 0..60000 of a 60000 ms video is
        // refused, while 0..59000 goes on to exportTrim.
        if (trimStart == 0 && (trimEnd == 0 || trimEnd == duration)) {
            TimedToast.show(context.getResources().getString(R.string.export_info),
                    -1, 1);
        } else if (trimEnd - trimStart <= 100) {
            TimedToast.show(context.getResources().getString(R.string.invalid_param), -1, 1);
        } else {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                trimSeekBar.setTriming(true);
            }
            exportTrim();
        }
    }

    private void exportMp3() {
        // Pauses first, fills an unset end and refuses ranges of 100 ms or less. Otherwise it
        // checks space as the video exports do and names the file in the music directory. It then
        // calls Tools.startExport directly instead of going through ShareActivity, with the player
        // left in place.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            trimSeekBar.setTriming(true);
        }
        if (trimEnd == 0) {
            trimEnd = duration;
        }
        if ((trimEnd - trimStart) <= 100) {
            TimedToast.show(context.getResources().getString(
                    R.string.invalid_param), -1,
                    1);
        } else {
            // The estimate is 320 × 128 bytes per second of range: 30000 ms gives 1228800 bytes,
            // or 1200 KB.
            long bufferSize = (long) (320 * 128 * ((trimEnd - trimStart) / 1000f));
            bufferSize = bufferSize / 1024;
            int sel_path = 1;
            if (VideoEditorApplication.isSecondStorageSelected()) {
                sel_path = 2;
            }
            long sdkFreeSpace = Tools.getFreeSpace(sel_path);
            Tools.logSpaceInfo(sdkFreeSpace, bufferSize, 0, 0, 0);
            if (bufferSize > sdkFreeSpace) {
                if (VideoEditorApplication.hasTwoStorages) {
                    String changeTip;
                    long udisk_space = 0;
                    int config_videoEditorApplication_save = 0;
                    int changeTipID = 0;
                    if (sel_path == 1) {
                        changeTipID = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                        //向U盘输出
                        udisk_space = Tools.getFreeSpace(2);
                        config_videoEditorApplication_save = 1;
                    } else {
                        changeTipID = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                        //向SD卡输出
                        udisk_space = Tools.getFreeSpace(1);
                        config_videoEditorApplication_save = 0;
                    }
                    //当前存储类型与被切换存储类型空闲空间均不足以导出
                    if (bufferSize >= udisk_space) {
                        changeTip = "Have two sd card~";
                        changeTip += getResources().getString(
                                R.string.noenough_space_ex)
                                + ", "
                                + getResources().getString(
                                R.string.noenough_space_ex_need)
                                + " "
                                + bufferSize
                                + " KB, "
                                + getResources().getString(
                                R.string.noenough_space_ex_cur)
                                + " "
                                + udisk_space + " KB ";
                        MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX",
                                "model:" + android.os.Build.MODEL + ":"
                                        + changeTip);
                        TimedToast.show(changeTip, -1, 6000);
                        return;
                    }
                    EditorActivity.applyExportConfig(this, changeTipID, config_videoEditorApplication_save);
                } else {
                    String noenough_space = "";
                    noenough_space = getResources().getString(
                            R.string.share_no_enough_space)
                            + getResources().getString(
                            R.string.noenough_space_ex)
                            + ", "
                            + getResources().getString(
                            R.string.noenough_space_ex_need)
                            + " "
                            + bufferSize
                            + " KB. "
                            + getResources().getString(
                            R.string.noenough_space_ex_cur)
                            + " "
                            + sdkFreeSpace
                            + " KB. ";
                    MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX",
                            "model:" + android.os.Build.MODEL + ":"
                                    + noenough_space);
                    TimedToast.show(noenough_space, -1, 6000);
                    return;
                }
            }
            mp3Dir = new File(StoragePaths.getMusicDir(3));
            if (!mp3Dir.exists()) {
                mp3Dir.mkdirs();
            }
            if (MathUtil.isWordString(FileUtil.getFileBaseName(videoName))) {
                mp3OutputPath = mp3Dir
                        + "/"
                        + StoragePaths.getFileName(
                        context, ".mp3", videoName,
                        1);
            } else {
                mp3OutputPath = mp3Dir
                        + "/"
                        + StoragePaths.getDefaultFileName(
                        context, ".mp3", "");
            }
            LogUtil.info("FileManager", "737music_outFilePath = " + mp3OutputPath);
            MobclickAgent.onEvent(context, "OUTPUT_QUICK_ONE_VIDEO_TRANS_MP3");

            int start = trimStart;
            int end = trimEnd;

            // diffTime is taken before a full-range end is reset to 0 below, so a whole 60000 ms
            // video is sent with end 0 and diffTime 60000; a negative difference becomes 0.
            int diffTime = end - start;
            if (diffTime < 0) {
                diffTime = 0;
            }
            if (trimStart == 0
                    && trimEnd == duration) {
                trimEnd = 0;
            }
            if (trimDuration == 0) {
                trimDuration = trimEnd - trimStart;
            }
            if (trimOffset < 0) {
                trimOffset = 0;
            }
            Tools.startExport(this,
                    0, inputPaths,
                    mp3OutputPath, "", trimStart, trimEnd, 0, 0, diffTime, editorType);
        }
    }

    /**
     * 视频压缩
     **/
    private void exportCompress() {
        // Measures the video, falling back to BitmapFilter.getVideoSize when either side is 0, and
        // uses the shorter side for choosing options: 1920x1080 gives 1080. A shorter side of 240
        // or less has no smaller option and shows video_size_too_small.
        int[] videoMeasurWidthHeight = Tools.getVideoRealWidthHeight(videoPath);
        if (videoMeasurWidthHeight[0] == 0 || videoMeasurWidthHeight[1] == 0) {
            videoMeasurWidthHeight = BitmapFilter
                    .getVideoSize(videoPath);
        }
        int videoMeasureHeight = videoMeasurWidthHeight[0] > videoMeasurWidthHeight[1] ?
                videoMeasurWidthHeight[1] : videoMeasurWidthHeight[0];
        if (videoMeasureHeight <= 240) {
            TimedToast.show(R.string.video_size_too_small);
            return;
        }

        if (trimEnd == 0) {
            trimEnd = duration;
        }
        if (trimEnd - trimStart <= 100) {
            TimedToast.show(context.getResources().getString(
                    R.string.invalid_param), -1, 1);
        } else {
            ArrayList<String> options = getCompressOptions(videoMeasureHeight);
            showCompressDialog(options, videoMeasurWidthHeight);
        }
    }

    /**
     * Reverse video
     **/
    private void exportReverse() {
        // Fills an unset end and refuses ranges of 100 ms or less. A range longer than 180000 ms
        // from a non-pro user shows a purchase dialog instead, so 0..200000 stops there, while
        // 0..180000 goes straight to exportReverseNow.
        if (trimEnd == 0) {
            trimEnd = duration;
        }
        if ((trimEnd - trimStart) <= 100) {
            TimedToast.show(
                    context.getResources().getString(R.string.invalid_param),
                    -1, 1);
        } else {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                trimSeekBar.setTriming(true);
            }
            if (!((trimEnd - trimStart) <= (180 * 1000))
                    && !VideoEditorApplication.isPro()) {
                MobclickAgent.onEvent(context, "REVERSE_DURATION_LIMITED_TIP");
                MobclickAgent.onEvent(context, "TRIM_ACTIVITY_REVERSE_DURATION_LIMITED_TIP");
                String proBuyStr = getString(R.string.setting_purchase);

                Dialog examDialog =
                        DialogUtils.showDialog(this, getString(R.string.reverse_gt120s_buypro_title),
                                getString(R.string.setting_pay) + "\n" + getString(R.string.buy_pro_tip_content_new),
                                false, false, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View paramView) {
                                        MobclickAgent.onEvent(context, "PRO_BUY_CLICK_TOOLS");
                                        VideoEditorApplication.openProPurchase(context, "utm_source%3Dreverse120tools");
                                        // Opening the purchase page also clears playbackStarted,
                                        // so a player prepared on return starts and parks again.
                                        playbackStarted = false;
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View paramView) {
                                    }
                                }, new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                                        return false;
                                    }
                                }, true);
                Button okBtn = (Button) examDialog.findViewById(R.id.bt_dialog_ok);
                okBtn.setText(proBuyStr);
                Button cancleBtn = (Button) examDialog.findViewById(R.id.bt_dialog_cancel);
                cancleBtn.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
            } else {
                exportReverseNow();
            }
        }
    }

    private void exportReverseNow() {
        // Uses the same 110 percent size estimate and storage check as the keep-range trim. It
        // then starts the share screen with edit type 6, taking width and height from the
        // launching intent's extras, 0 when absent.
        long bufferSize = FileUtil.getFileSize(videoPath);
        long videoSave = (long) (1.1 * bufferSize * ((trimEnd - trimStart) * 1.0f / duration)) / 1024L;
        int sel_path = 1;
        if (VideoEditorApplication.isSecondStorageSelected()) {
            sel_path = 2;
        }
        long sdkFreeSpace = Tools.getFreeSpace(sel_path);
        Tools.logSpaceInfo(sdkFreeSpace, videoSave, 0, 0, bufferSize / 1024);
        if (videoSave > sdkFreeSpace) {
            if (VideoEditorApplication.hasTwoStorages) {
                String changeTip;
                long udisk_space = 0;
                int config_videoEditorApplication_save = 0;
                int changeTipID = 0;
                if (sel_path == 1) {
                    changeTipID = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    //向U盘输出
                    udisk_space = Tools.getFreeSpace(2);
                    config_videoEditorApplication_save = 1;
                } else {
                    changeTipID = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    //向SD卡输出
                    udisk_space = Tools.getFreeSpace(1);
                    config_videoEditorApplication_save = 0;
                }
                //当前存储类型与被切换存储类型空闲空间均不足以导出
                if (videoSave >= udisk_space) {
                    changeTip = "Have two sd card~";
                    changeTip += getResources().getString(
                            R.string.noenough_space_ex)
                            + ", "
                            + getResources().getString(
                            R.string.noenough_space_ex_need)
                            + " "
                            + videoSave
                            + " KB, "
                            + getResources().getString(
                            R.string.noenough_space_ex_cur)
                            + " "
                            + udisk_space + " KB ";
                    MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX",
                            "model:" + android.os.Build.MODEL + ":"
                                    + changeTip);
                    TimedToast.show(changeTip, -1, 6000);
                    return;
                }
                EditorActivity.applyExportConfig(this, changeTipID, config_videoEditorApplication_save);
            } else {
                String noenough_space = "";
                noenough_space = getResources().getString(
                        R.string.share_no_enough_space)
                        + getResources().getString(
                        R.string.noenough_space_ex)
                        + ", "
                        + getResources().getString(
                        R.string.noenough_space_ex_need)
                        + " "
                        + videoSave
                        + " KB. "
                        + getResources().getString(
                        R.string.noenough_space_ex_cur)
                        + " "
                        + sdkFreeSpace
                        + " KB. ";
                MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX",
                        "model:" + android.os.Build.MODEL + ":"
                                + noenough_space);
                TimedToast.show(noenough_space, -1, 6000);
                return;
            }
        }

        outputDir = new File(StoragePaths.getVideoDir(3));
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        if (MathUtil.isWordString(FileUtil.getFileBaseName(videoName))) {
            outputPath = outputDir
                    + "/"
                    + StoragePaths.getFileName(
                    context, ".mp4", videoName,
                    0);
        } else {
            outputPath = outputDir
                    + "/"
                    + StoragePaths.getDefaultFileName(
                    context, ".mp4", "");
        }
        LogUtil.info("FileManager", "1069outFilePath = " + outputPath);

        if (trimStart == 0 && trimEnd == 0) {
            trimEnd = 0;
        }
        if (trimStart == 0
                && trimEnd == duration) {
            trimEnd = 0;
        }

        if (trimDuration == 0) {
            trimDuration = trimEnd - trimStart;
        }
        if (trimOffset < 0) {
            trimOffset = 0;
        }
        startShareActivity(
                6, 0, getIntent().getIntExtra("width", 0), getIntent().getIntExtra("height", 0), trimStart, trimEnd);
    }

    @Override
    public void onBackPressed() {
        // Closing goes through VideoEditorApplication.closeActivity instead of the default back
        // handling.
        VideoEditorApplication.closeActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the trim bar and the player, then cancels the task before its Timer; any
        // exception is printed so super.onDestroy still runs.
        try {
            if (trimSeekBar != null) {
                trimSeekBar.release();
            }
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (progressTask != null) {
                progressTask.cancel();
                progressTask = null;
            }
            if (progressTimer != null) {
                progressTimer.cancel();//结束计时
                progressTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void refreshTrimTime() {

    }
}
