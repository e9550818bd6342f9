/*
 * Shows a full-screen progress screen for an export started from the tools menu, and runs a
 * reverse-video encode when the editor type is "video_reverse". onCreate reads the input paths,
 * trim times and share channel from the launching intent's "trim_bundle". The first time the
 * window gains focus, startReverseEncode runs, and checkReverseEnvironment chooses the output
 * path, the temporary path, the scaled size and the storage before Tools.startVideoReverse is
 * called with mainHandler. On mainHandler, message 5 updates the progress bar and, once the encode
 * finishes, posts message 7, which records analytics and calls onExportSuccess to hand the file to
 * the target chosen by shareChannel. exportHandler, which is registered with CrashHandler, handles
 * a separate set of export progress, completion and error messages. Both success paths set
 * pendingShare, which onResume consumes to forward to the result screen when the user comes back.
 */
package media.video.music.slideshow.effect.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import hl.productor.fxlib.FxConfig;
import media.video.music.slideshow.effect.ExportState;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.bean.ExportNotifyBean;
import media.video.music.slideshow.effect.control.MediaScanner;
import media.video.music.slideshow.effect.fx.BadgeNotifier;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.model.ThirdPartGalleryLauncher;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.MeipaiHelper;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.CrashHandler;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.ExportCrashUtil;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.ScreenStateMonitor;
import media.video.music.slideshow.effect.util.StatisticsUtil;
import media.video.music.slideshow.effect.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenExportToolsActivity extends BaseActivity  {
    /**
     * Set to the most recently created instance in onCreate.
     */
    public static FullScreenExportToolsActivity instance;
    private String TAG = "FullScreenExportToolsActivity";
    private RelativeLayout progressContainer;

    private ProgressBar progressBar;
    private TextView progressText;
    private TextView tipsText;

    private Button cancelButton;
    private Button backstageButton;

    private TextView fullContextView;
    private String[] fullContextTexts;
    /**
     * Position in fullContextTexts of the next text the ticker shows. Message 1000 wraps it back
     * to 0 once it reaches the array length.
     */
    private int tickIndex = 0;

    private Context context = null;

    /**
     * Raised by initViews and cleared on the first gain of window focus, so layout preparation and
     * the reverse encode start exactly once.
     */
    private boolean needsLayoutInit = false;

    private int screenWidth;
    private int screenHeight;

    private BadgeNotifier notifier = null;

    /**
     * Raised by a confirmed cancel in handleCancel and by message 23 on exportHandler.
     */
    private boolean stopRequested = false;

    /**
     * True from startReverseEncode until message 7, message 24 or a finished stop clears it.
     * Message 22 drops progress updates while it is false.
     */
    private boolean exporting = false;
    /**
     * Last "state" value received in message 22. A value of 1 (stateRunning) or 0 chooses how the
     * raw progress is mapped onto 0–100; any other state passes the value through unchanged.
     */
    private int exportState = 0;
    private int exportType = -1;

    /**
     * A value of 3 makes initViews show the 1080p tip. It is forwarded to the result screen as
     * "exportvideoquality".
     */
    private int exportQuality = 1;

    /**
     * True for about two seconds after the first cancel press. A second press inside that window
     * confirms the stop.
     */
    private boolean backPressedOnce = false;
    /**
     * Updated only by the ScreenStateMonitor listener registered in onCreate.
     */
    private boolean screenOn = true;
    private boolean focusPending = false;
    /**
     * Mirrors the last value passed to onWindowFocusChanged, including focus loss.
     */
    private boolean hasWindowFocus = true;

    /**
     * Read from the "shareChannel" extra and used after success. A value of 1 opens the result
     * screen, 15 does nothing, 0 opens ShareActivity (on the exportHandler path only), and other
     * numbers send the file to a specific share target.
     */
    private int shareChannel = 0;

    /**
     * Path of the finished video. It is set in onExportSuccess or taken from
     * ExportState.outputPath on message 24, and it feeds every share intent and the forward in
     * onResume.
     */
    private String resultPath;
    private int projectType = 0;

    /**
     * Fetched in onCreate and not read anywhere in this class.
     */
    private PackageManager packageManager;

    private ScreenStateMonitor screenMonitor;

    /**
     * Cleared in onDestroy.
     */
    boolean ready = false;

    /**
     * State codes for the export. stateRunning is compared with the "state" value in message 22,
     * and stateFailed is written to ExportState on message 21.
     */
    final int stateIdle = 0;
    final int stateRunning = 1;
    final int stateMuxing = 2;
    final int stateFinishing = 3;
    final int stateFailed = 4;
    /**
     * Set by checkReverseEnvironment to whether the longer side was capped at 1280 pixels.
     */
    boolean scaled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.info(TAG, "onCreate begin");
        super.onCreate(savedInstanceState);
        context = this;
        instance = this;
        // Keeps the display on for the whole life of this window. The wake lock in onResume covers
        // only the time the screen is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Assign exportHandler to manage exceptions
        CrashHandler.getInstance().setHandler(exportHandler);
        packageManager = getPackageManager();

        Intent intent = getIntent();
        editorTypeName = intent.getStringExtra("editor_type");
        if (editorTypeName == null) {
            editorTypeName = "";
        }
        shareChannel = intent.getIntExtra("shareChannel", 0);
        // The launching intent must carry "trim_bundle", because every read below dereferences it.
        Bundle bundle = intent.getBundleExtra("trim_bundle");
        inputPathList = bundle.getStringArrayList("inputPathList");
        // Times are in milliseconds, as the space estimate divides by 1000 and the duration
        // buckets compare against multiples of 1000. A startTime and endTime of 0 together mean
        // the whole clip.
        startTime = bundle.getInt("startTime", 0);
        endTime = bundle.getInt("endTime", 0);
        duration = bundle.getInt("duration", 0);
        oldPath = bundle.getString("oldPath", "");

        editTypeNew = bundle.getInt("editTypeNew", 0);
        // May be empty, in which case checkReverseEnvironment builds a file name from oldPath, the
        // duration and the trim range.
        targetPath = bundle.getString("outputPath", "");

        // The raw screen size is stored here, but the layout is chosen from the application's
        // display size below.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        int width = VideoEditorApplication.getDisplayWidth(context, true);
        int mode = VideoEditorApplication.displayHeight;
        // The area decides the layout, so 480 by 320 in either orientation gives 480 × 320 =
        // 153600 and selects the small layout.
        int showScreenMode = (width * mode);
        // 480x320 screens use a dedicated layout
        if (showScreenMode == 153600) {
            setContentView(R.layout.activity_fullscreen_export_tools_480x320);
        } else {
            setContentView(R.layout.activity_fullscreen_export_tools);
        }

        // Must follow setContentView, because initViews looks up views in the chosen layout. It
        // also raises needsLayoutInit and starts the text ticker.
        initViews();

        // The listener only flips screenOn. onDestroy releases the monitor.
        screenMonitor = new ScreenStateMonitor(this);
        screenMonitor.setListener(new ScreenStateMonitor.ScreenStateListener() {

            @Override
            public void onScreenOn() {
                LogUtil.info(TAG, "onScreenOn");
                screenOn = true;
            }

            @Override
            public void onScreenOff() {
                LogUtil.info(TAG, "onScreenOff");
                screenOn = false;
            }
        });

    }
    @Override
    public void onBackPressed() {
        // The back key goes through the same two-press confirmation as the cancel button, so a
        // single press never stops the encode.
        handleCancel();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.info(TAG, "onWindowFocusChanged begin  hasFocus:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // Recorded before the early return so that focus loss is also tracked.
        hasWindowFocus = hasFocus;
        if (!hasFocus) {
            LogUtil.info(TAG, "onWindowFocusChanged-wh hasFocus == false");
            return;
        }
        // Waiting for focus instead of starting in onCreate means the encode begins only once the
        // window is shown. The flag is cleared first so that later focus changes do not start a
        // second encode.
        if (needsLayoutInit) {
            needsLayoutInit = false;
            prepareLayout();
            // A max of 0 is turned into 1 inside updateProgress, so this resets the bar to 0%.
            updateProgress(0, 0);
            startReverseIfNeeded();
            LogUtil.info(TAG, "onWindowFocusChanged glWidth:");
        }
        focusPending = false;
    }

    /**
     * Binds the progress views and buttons, installs the click handlers and prepares the rotating
     * texts. It relies on editorTypeName, so onCreate must read the intent before calling it.
     */
    private void initViews() {
        needsLayoutInit = true;

        progressContainer = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.fm_export);

        progressBar = (ProgressBar) findViewById(media.video.music.slideshow.effect.R.id.ProgressBar_circular);
        progressBar.setProgress(0);
        progressText = (TextView) findViewById(media.video.music.slideshow.effect.R.id.ProgressBar_circular_text);
        progressText.setText("0%");

        tipsText = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tv_export_tips);

        if (exportQuality == 3 ){
            TextView tv_export_1080p_tips = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tv_export_1080p_tips);
            tv_export_1080p_tips.setVisibility(View.VISIBLE);
        }

        cancelButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.bt_export_cancel);
        backstageButton  = (Button) findViewById(media.video.music.slideshow.effect.R.id.bt_export_backstage);
        // Underlines the background button's text and smooths its edges.
        backstageButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        backstageButton.getPaint().setAntiAlias(true);
        // Hidden here. When it is visible, a click opens the home screen through ACTION_MAIN with
        // CATEGORY_HOME and leaves this activity unfinished.
        backstageButton.setVisibility(View.GONE);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCancel();
            }
        });

        backstageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        });

        fullContextView = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tv_full_context);
        // Rotating texts exist only for the reverse editor type. For any other type
        // fullContextTexts stays null and message 1000 returns without doing anything.
        if(editorTypeName.equals("video_reverse")){
            fullContextTexts = new String[4];
            fullContextTexts[0] = getString(R.string.reverse_text_full_context_0);
            fullContextTexts[1] = getString(R.string.reverse_text_full_context_1);
            fullContextTexts[2] = getString(R.string.reverse_text_full_context_2);
            fullContextTexts[3] = getString(R.string.reverse_text_full_context_3);
        }
        // The ticker posts its first tick at once, so the first text appears without waiting five
        // seconds.
        startTextTicker();


    }

    @Override
    protected void onRestart() {
        LogUtil.info(TAG, "onRestart begin");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        LogUtil.info(TAG, "onStart begin");
        super.onStart();
    }

    /**
     * Acquired in onResume and released in onPause, so it is held only while this screen is in the
     * foreground.
     */
    private PowerManager.WakeLock wakeLock = null;// 锁屏唤醒

    @Override
    protected void onPause() {
        LogUtil.info(TAG, "onPause begin");
        // Released and set to null so the next onResume creates a fresh lock rather than acquiring
        // one that is still held.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtil.info(TAG, "onResume begin");
        super.onResume();
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while the lock is
            // held.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
            wakeLock.acquire();
        }

        // pendingShare is raised by onExportSuccess and by message 24 before an external share app
        // is launched. When the user returns, this forwards to ShareResultActivity. The flag is
        // cleared first so a later resume does not forward a second time.
        boolean pendingShare = this.pendingShare;
        if (pendingShare) {
            this.pendingShare = false;
            Intent goto_share = new Intent();
            goto_share.setClass(context, ShareResultActivity.class);
            goto_share.putExtra("shareChannel", shareChannel);
            goto_share.putExtra("export2share", true);
            goto_share.putExtra("path", resultPath);
            goto_share.putExtra("trimOrCompress",false);
            goto_share.putExtra("exporttype", exportType);
            goto_share.putExtra("editorType", editorType);
            goto_share.putExtra("exportvideoquality", exportQuality);
            context.startActivity(goto_share);
            ((Activity) context).finish();
            // Clears the shared output path once the result has been handed to the next screen.
            ExportState.outputPath = null;
        }
    }


    @Override
    protected void onStop() {
        LogUtil.info(TAG, "onStop begin");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.info(TAG, "onDestroy begin");
        LogUtil.debug("WebViewURLAd", "onDestroy");
        // Removing the ticker runnable and any queued message 1000 keeps mainHandler from writing
        // into views after the activity is gone.
        this.ready = false;
        if (tickerRunnable != null) {
            mainHandler.removeCallbacks(tickerRunnable);
        }
        mainHandler.removeMessages(1000);
        super.onDestroy();
        // Released after super.onDestroy, so the listener may still fire during the superclass
        // teardown.
        screenMonitor.release();
    }

    // 当配置改变时,此方法会被调用
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.info(TAG, "onConfigurationChanged begin");
        super.onConfigurationChanged(newConfig);
    }

    private void prepareLayout() {

    }

    /**
     * Clamps progress to max, then avoids a division by zero by raising a zero max to 1. For
     * example, 30 of 120 shows 25%, and 5 of 0 becomes 0 of 1, which shows 0%. The text uses
     * integer division, so 2 of 3 shows 66%.
     */
    private void updateProgress(int progress, int max) {
        if (progress > max) {
            progress = max;
        }
        if (max == 0) {
            max = 1;
        }
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        progressText.setText((progress * 100 / max) + "%");

    }

    private void startReverseIfNeeded() {
        // Only the reverse editor type starts an encode from this screen. Other types only show
        // the progress UI.
        if(editorTypeName.equals("video_reverse")){
            startReverseEncode();
        }
    }

    /**
     * Implements a two-press stop: the first press shows a hint and arms backPressedOnce for about
     * two seconds, and a second press in that window sends message 8. Both presses are ignored
     * while a stop is already in progress.
     */
    private void handleCancel() {
        if (!EditorClipActivity.reverseStopping) {
            if (backPressedOnce) {
                stopRequested = true;
                // Checked again so that a stop which began since the outer check is not requested
                // twice.
                if (!EditorClipActivity.reverseStopping) {
                    this.mainHandler.sendEmptyMessage(8);
                }
            } else {
                TimedToast.show(context.getResources().getString(R.string.pressagain_stopexport), -1, 1);
                // The flag is raised on a background thread and cleared after 2000 ms. If the
                // sleep is interrupted, the flag stays raised.
                new Thread() {
                    @Override
                    public void run() {
                        backPressedOnce = true;
                        try {
                            Thread.sleep(2000);
                            backPressedOnce = false;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Rotates the view by 270 degrees around its centre over 10 ms. setFillAfter keeps the final
     * angle, so the view effectively snaps to the rotated position.
     */
    public void showAnimation(View view) {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 270, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(10);
        rotateAnimation.setFillAfter(true);
        view.startAnimation(rotateAnimation);
    }

    /**
     * Resets the shared static progress and stop flags on EditorClipActivity before each run,
     * because the case 5 and case 8 handlers read them. It then acts on the code returned by
     * checkReverseEnvironment: 1 starts the encode, 0 and 2 post a message, and 4 shows a toast.
     */
    private void startReverseEncode(){
        EditorClipActivity.reverseProgress = 0;
        EditorClipActivity.reverseStopping = false;
        exporting = true;

        int result = checkReverseEnvironment();
        if (result == 1) {
            if (startTime == 0 && endTime == 0) {// use trim time params
                // mainHandler is passed so the encoder can post back to it; message 5 is the
                // progress message handled there. maxSide, minSide, tempOutputPath and tempDir
                // must already be set by checkReverseEnvironment.
                Tools.startVideoReverse((Activity) context, mainHandler, inputPathList, tempOutputPath,
                        0, 0, 1, maxSide, minSide, tempDir, true);
            } else {
                Tools.startVideoReverse((Activity) context, mainHandler, inputPathList, tempOutputPath,
                        startTime, endTime, 1, maxSide, minSide, tempDir, true);
            }
        } else if (result == 0) {
            MobclickAgent.onEvent(context, "REVERSE_ENCODE_FILE_EXIST");
            Message msg = new Message();
            msg.what = 7;
            msg.obj = targetPath;
            if (mainHandler != null) {
                mainHandler.sendMessage(msg);
            }
        } else if (result == 2) {
            MobclickAgent.onEvent(context, "REVERSE_ENCODE_NO_SPACE");
            Message msg = new Message();
            msg.what = 9;
            msg.obj = targetPath;
            if (mainHandler != null) {
                mainHandler.sendMessage(msg);
            }
        } else if (result == 3) {
            MobclickAgent.onEvent(context, "REVERSE_ENCODE_TOO_SHORT");
        } else if (result == 4) {
            MobclickAgent.onEvent(context, "REVERSE_ENCODE_TRANSCOING");
            TimedToast.show(R.string.loading_shuffle_ad_toast);
        }

    }

    /**
     * Returns 4 when the transcoder is busy, 0 when the target already exists, 2 when no storage
     * has room, and 1 to proceed. As side effects it sets targetPath, tempDir, tempOutputPath,
     * maxSide, minSide and scaled, and it can switch storage through
     * EditorActivity.applyExportConfig.
     */
    private int checkReverseEnvironment() {
        boolean available = Tools.transcodeIdle;
        // Returns before any directory is created or path chosen, so a busy transcoder leaves the
        // earlier paths untouched.
        if (!available) {
            return 4;
        }

        int result = 1;
        tempDir = StoragePaths.getTempDir(3);
        FileUtil.makeDirs(tempDir);
        String fileName;
        // With no target given, the name is built from the base of oldPath plus the duration and
        // trim range. For duration 15000, start 2000 and end 9000 it ends in
        // "_reversevideo_15000_2000_9000_0.mp4".
        if (TextUtils.isEmpty(targetPath)) {
            String path = StoragePaths.getOutputDir(3);
            String dp = StoragePaths.getWorkDir();
            FileUtil.makeDirs(dp);
            FileUtil.makeDirs(path);
            fileName = FileUtil.removeExtension(FileUtil.getFileName(oldPath)) + "_reversevideo_" + duration + "_" + startTime + "_" + endTime + "_" + "0" + ".mp4";
            targetPath = path + fileName;
        } else {
            fileName = FileUtil.getFileName(targetPath);
        }

        // The temporary file takes the final file name plus a formatted timestamp and ".mp4", so
        // each run writes a separate file in tempDir. The file is copied to targetPath only on
        // success.
        tempOutputPath = tempDir + fileName + "_" + TimeUtil.formatTimestamp(TimeUtil.nowMillis(), false) + ".mp4";
        LogUtil.info("REVERSE", "outFilePath:" + targetPath);
        LogUtil.info("REVERSE", "outFilePathTmp:" + tempOutputPath);
        LogUtil.info("REVERSE", "reverseTempDir:" + tempDir);

        // An existing target short-circuits to 0, so the size and space checks below are skipped.
        if (FileUtil.exists(targetPath)) {
            return 0;
        } else {
            scaled = false;
            // Reads the trim bundle again for the compress size, which onCreate does not store.
            Bundle bundle = getIntent().getBundleExtra("trim_bundle");
            int compressWidth = bundle.getInt("compressWidth", 0);
            int compressHeight = bundle.getInt("compressHeight", 0);
            maxSide = Math.max(compressHeight, compressWidth);
            minSide = Math.min(compressHeight, compressWidth);
            // The longer side is capped at 1280 and the other side is scaled by the same ratio.
            // For example, width 1920 and height 1000 give 1280 and 1280 × 1000 / 1920 = 666,
            // which the modulo step rounds down to 664.
            if (maxSide >= 1280) {
                if (maxSide == compressWidth) {
                    maxSide = 1280;
                    minSide = maxSide * compressHeight / compressWidth;
                    // Subtracting the remainder rounds down to a multiple of 8, for example 666 −
                    // 2 = 664.
                    minSide = minSide - minSide % 8;
                } else {
                    // When the height is the longer side, the height is pinned to 1280 in minSide
                    // and the scaled width goes into maxSide.
                    minSide = 1280;
                    maxSide = minSide * compressWidth / compressHeight;
                    maxSide = maxSide - maxSide % 8;
                }
                scaled = true;
            } else {
                // Below 1280 the size is used unscaled, with width in maxSide and height in
                // minSide whichever is larger.
                maxSide = compressWidth;
                minSide = compressHeight;
            }
            // Estimates the output size in KB as width × height × seconds × 2/3 / 1024, using the
            // unscaled compress size. For example, 1280 by 720 over 10000 ms gives 921600 × 10 ×
            // 2/3 = 6144000, and 6144000 / 1024 = 6000 KB.
            long needSpace = (long) ((compressHeight * compressWidth) *
                    ((endTime - startTime) * 1.0f / 1000) * 2.0f / 3.0f) / 1024;

            // Storage 2 is checked first when the app prefers the SD card, otherwise storage 1.
            int source = VideoEditorApplication.isSdCardPreferred() ? 2 : 1;

            long totalSpace = Tools.getFreeSpaceKb(source);
            if (needSpace > totalSpace) {
                // With only one storage there is nowhere to fall back to. The toast and the
                // analytics event report both the needed and the available KB, and the method
                // returns 2.
                if (!VideoEditorApplication.hasTwoStorages) {
                    String msg =  getResources().getString(R.string.share_no_enough_space)
                            + getResources().getString(R.string.noenough_space_ex) + ", "
                            + getResources().getString(R.string.noenough_space_ex_need) + " " + needSpace + " KB. "
                            + getResources().getString(R.string.noenough_space_ex_cur) + " " + totalSpace + " KB. ";
                    MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX_REVERSE", "model:" + Build.MODEL
                            + ":" + msg);
                    TimedToast.show(msg, -1, 5000);
                    return 2;
                }

                final int type;
                final int tipResId;
                // With two storages, the other one is checked. type and tipResId describe the
                // switch for applyExportConfig.
                if (source == 1) {
                    totalSpace = Tools.getFreeSpaceKb(2);
                    type = 1;
                    tipResId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                } else {
                    totalSpace = Tools.getFreeSpaceKb(1);
                    type = 0;
                    tipResId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                }
                // Uses >= where the first check used >, so exactly equal space fails on the second
                // storage.
                if (needSpace >= totalSpace) {
                    String msg =  "Have two sd card~" + getResources().getString(R.string.noenough_space_ex) + ", "
                            + getResources().getString(R.string.noenough_space_ex_need) + " " + needSpace + " KB, "
                            + getResources().getString(R.string.noenough_space_ex_cur) + " " + totalSpace + " KB ";
                    MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX_REVERSE", "model:" + Build.MODEL
                            + ":" + msg);
                    TimedToast.show(msg, -1, 5000);
                    return 2;
                }
                // switch the export storage configuration

                tempDir = StoragePaths.getTempDir(source == 1 ? 2 : 1);
                FileUtil.makeDirs(tempDir);
                tempOutputPath = tempDir + fileName + "_" + TimeUtil.formatTimestamp(TimeUtil.nowMillis(), false) + ".mp4";
                String dp = StoragePaths.getWorkDir();
                FileUtil.makeDirs(dp);

                EditorActivity.applyExportConfig(context,tipResId, type);
            }
        }
        return result;
    }

    /**
     * Finishes a successful export. It sends analytics, closes the editor screen and records
     * resultPath. A third-party caller gets the result returned and this screen finishes.
     * Otherwise the video is saved and scanned, pendingShare is raised, and the file is sent to
     * the target for shareChannel.
     */
    private void onExportSuccess(final String outputPath) {
        reportExportResult();
        // 生成视频成功
        MobclickAgent.onEvent(context, "EXPORT_VIDEO_SUCCESS");
        LogUtil.info(TAG, "EXPORT_VIDEO_SUCCESS---1");

        MobclickAgent.onEvent(context, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
        LogUtil.info(TAG, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS");
        // Closes the editor screen and drops its static reference.
        if (EditorActivity.instance != null) {
            EditorActivity.instance.finish();
            EditorActivity.instance = null;
        }


        resultPath = outputPath;

        // When another app launched the editor, the result goes back to that app and no share
        // target or result screen is opened.
        if (VideoEditorApplication.getInstance().thirdPartParams != null) {

            ThirdPartGalleryLauncher.returnToThirdPartApp(this, resultPath, 1, "video export ok");
            this.finish();

            ThirdPartGalleryLauncher.clearThirdPartResult(this.context);

        } else {

            // Channels 3, 4, 5, 6, 7 and 11 read activityInfo from this ResolveInfo, so the
            // launching intent must carry "paramResolveInfo" for them.
            ResolveInfo launchInfo = getIntent().getParcelableExtra("paramResolveInfo");
            VideoEditorApplication.getInstance().saveExportedVideo(resultPath, !TextUtils.isEmpty(musicPath),projectType);
            new MediaScanner(context, new File(resultPath));
            MainActivity.sdCardEnabled = true;
            // Raised before any external app is launched, so that returning to this screen makes
            // onResume forward to the result screen. Channel 1 finishes here instead, and channel
            // 15 launches nothing but is still forwarded on the next resume.
            pendingShare = true;
            //shared,delete the record info
            ExportState.outputPath = null;
            // Channel 1 opens the result screen directly with trimOrCompress true, editTypeNew and
            // oldPath, and finishes this screen.
            if (shareChannel == 1) {
                Intent goto_share = new Intent();
                goto_share.setClass(context, ShareResultActivity.class);
                goto_share.putExtra("shareChannel", shareChannel);
                goto_share.putExtra("export2share", true);
                goto_share.putExtra("trimOrCompress",true);
                goto_share.putExtra("path", resultPath);
                goto_share.putExtra("exporttype", exportType);
                goto_share.putExtra("editorType", editorType);
                goto_share.putExtra("editTypeNew",editTypeNew);
                goto_share.putExtra("oldPath",oldPath);
                context.startActivity(goto_share);
                finish();
            } else if(shareChannel != 15){
                // Channel 2 sends to a fixed component, and only when resultPath names an existing
                // regular file.
                if (shareChannel == 2) {
                    if (resultPath != null) {
                        Intent intent1 = new Intent();
                        intent1.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                        intent1.setAction(android.content.Intent.ACTION_SEND);

                        intent1.setType("video/*");

                        File f1 = new File(resultPath);
                        if (f1 != null && f1.exists() && f1.isFile()) {
                            intent1.setType("video/*");
                            Uri u = Uri.fromFile(f1);
                            intent1.putExtra(Intent.EXTRA_STREAM, u);
                            startActivity(intent1);
                        }
                    }
                } else if (shareChannel == 7) {
                    Uri uri1 = Uri.fromFile(new File(resultPath));
                    if (!launchInfo.activityInfo.packageName.equals("com.pelverio.android.youtube")) {
                        LogUtil.debug("shareDefault",
                                "packageName" + launchInfo.activityInfo.packageName + "name" + launchInfo.activityInfo.name);
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("video/*");
                        share.putExtra(Intent.EXTRA_STREAM, uri1);
                        share.putExtra(Intent.EXTRA_TEXT, "#reelmaker made with @reelmaker");
                        share.setComponent(new ComponentName(launchInfo.activityInfo.packageName,
                                launchInfo.activityInfo.name));
                        startActivity(share);
                        return;
                    }

                    ContentValues content = new ContentValues(4);
                    content.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                    content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

                    LogUtil.info("share", "share path = " + resultPath);
                    content.put(MediaStore.Video.Media.DATA, resultPath);
                    ContentResolver resolver = context.getContentResolver();
                    Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                    // When insert returns null, an existing MediaStore row for the path is looked
                    // up. If that also fails, a toast and an analytics event are sent and nothing
                    // is shared.
                    if (uri == null) {
                        String uriStr = getVideoUriFromPath(context, resultPath);
                        if (uriStr == null) {
                            TimedToast.show(context.getResources()
                                    .getString(R.string.share_info_error), -1, 1);
                            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                            return;
                        } else {
                            uri = Uri.parse(uriStr);
                        }
                    }

                    ResolveInfo info = launchInfo;
                    ActivityInfo activity = info.activityInfo;
                    ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("video/*");
                    i.setComponent(name);
                    i.putExtra(Intent.EXTRA_TITLE, "Title");
                    i.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                    i.putExtra(Intent.EXTRA_TEXT, "#reelmaker made with @reelmaker");
                    i.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(i);
                } else if (shareChannel == 3) {
                    if (resultPath != null) {
                        ActivityInfo activityInfo = launchInfo.activityInfo;
                        ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("video/*");
                        intent.setComponent(name);
                        File file = new File(resultPath);
                        if (file != null && file.exists() && file.isFile()) {
                            intent.setType("video/*");
                            Uri uri2 = Uri.fromFile(file);
                            intent.putExtra(Intent.EXTRA_STREAM, uri2);
                            startActivity(intent);
                        }
                    }
                } else if (shareChannel == 4) {
                    if (resultPath != null) {
                        Intent intent = new Intent();
                        ActivityInfo activityInfo = launchInfo.activityInfo;
                        intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
                        intent.setAction(android.content.Intent.ACTION_SEND);
                        intent.setType("video/*");

                        File f1 = new File(resultPath);
                        if (f1 != null && f1.exists() && f1.isFile()) {
                            intent.setType("video/*");
                            Uri u = Uri.fromFile(f1);
                            intent.putExtra(Intent.EXTRA_STREAM, u);
                            startActivity(intent);
                        }
                    }
                } else if (shareChannel == 5) {
                    if (resultPath != null) {
                        Uri uri1 = Uri.fromFile(new File(resultPath));

                        ResolveInfo info = launchInfo;
                        ActivityInfo activity = info.activityInfo;
                        ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("video/*");
                        i.setComponent(name);
                        i.putExtra(Intent.EXTRA_TITLE, "Title");
                        i.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                        i.putExtra(Intent.EXTRA_TEXT, "#reelmaker made with @reelmaker");
                        i.putExtra(Intent.EXTRA_STREAM, uri1);
                        startActivity(i);
                    }
                } else if (shareChannel == 6) {
                    ContentValues content = new ContentValues(4);
                    content.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                    content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

                    LogUtil.info("share", "share path = " + resultPath);
                    content.put(MediaStore.Video.Media.DATA, resultPath);
                    ContentResolver resolver = context.getContentResolver();
                    Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                    if (uri == null) {
                        String uriStr = getVideoUriFromPath(context, resultPath);
                        if (uriStr == null) {
                            TimedToast.show(context.getResources()
                                    .getString(R.string.share_info_error), -1, 1);
                            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                            return;
                        } else {
                            uri = Uri.parse(uriStr);
                        }
                    }

                    ResolveInfo info = launchInfo;
                    ActivityInfo activity = info.activityInfo;
                    ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("video/*");
                    i.setComponent(name);
                    i.putExtra(Intent.EXTRA_TITLE, "Title");
                    i.putExtra(Intent.EXTRA_SUBJECT, "Created by Video Slideshow Creator:" + "https://play.google.com/store/apps/details?id=com.example.reelmaker");
                    i.putExtra(Intent.EXTRA_TEXT, "#reelmaker made with @reelmaker");
                    i.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(i);
                } else if (shareChannel == 8) {
                    Uri uri = Uri.fromFile(new File(resultPath));

                    ComponentName name = new ComponentName(
                            "jp.naver.line.android",
                            "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("video/*");
                    i.setComponent(name);
                    i.putExtra(Intent.EXTRA_TITLE, "Title");
                    i.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                    i.putExtra(Intent.EXTRA_TEXT, "#reelmaker made with @reelmaker");
                    i.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(i);
                } else if (shareChannel == 9) {
                    Uri uri = Uri.fromFile(new File(resultPath));

                    ComponentName name = new ComponentName(
                            "com.whatsapp",
                            "com.whatsapp.ContactPicker");
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("video/*");
                    i.setComponent(name);
                    i.putExtra(Intent.EXTRA_TITLE, "Title");
                    i.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                    i.putExtra(Intent.EXTRA_TEXT, "#reelmaker made with @reelmaker");
                    i.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(i);
                } else if (shareChannel == 10) {
                    File attachment = new File(resultPath);
                    if (attachment != null) {
                        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
                        intent.putExtra("subject", attachment.getName());
                        intent.setType("video/*");
                        intent.putExtra("body", context.getResources().getString(R.string.send_to_friend_sms));
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
                        startActivity(intent);
                    }
                } else if (shareChannel == 11) {
                    ResolveInfo resolveInfo = launchInfo;
                    Uri uri = Uri.fromFile(new File(resultPath));
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.setComponent(name);
                    intent.putExtra(Intent.EXTRA_TEXT, "#reelmaker made with @reelmaker");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(intent);
                } else if (shareChannel == 14) {
                    parseFileUri();
                } else if (shareChannel == 13) {
                    File attachment = new File(resultPath);
                    if (attachment != null) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.putExtra("subject", attachment.getName());
                        sendIntent.setType("video/*");
                        sendIntent.putExtra("body", context.getResources().getString(R.string.send_to_friend_sms));
                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
                        startActivity(sendIntent);
                    }
                } else if (shareChannel == 16) {
                    // meipai
                    MeipaiHelper.getInstance().api.handleIntent(getIntent(), null);

                    // On failure, shareCallback shows a dialog that forwards to the result screen.
                    MeipaiHelper.share(context, shareCallback, resultPath);
                }
            }

        }
    }

    /**
     * Sends one success event whose JSON holds a single key chosen by editorTypeName. An empty
     * type skips the event, and an unmatched type sends an empty object. A JSONException is only
     * printed, and the event is still sent.
     */
    private void reportExportResult(){
        if(!editorTypeName.equals("")){
            JSONObject jsonObject = new JSONObject();
            try {
                if(editorTypeName.equals("trim")){
                    jsonObject.put("快速剪切导出成功","是");
                }else if(editorTypeName.equals("mp3")){
                    jsonObject.put("视频转MP3导出成功","是");
                }else if(editorTypeName.equals("compress") || editorType.equals("compress_send")){
                    jsonObject.put("视频压缩导出成功","是");
                }else if(editorTypeName.equals("multi_trim")){
                    jsonObject.put("多段剪切导出成功","是");
                }else if(editorTypeName.equals("video_reverse")){
                    jsonObject.put("倒放导出成功","是");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatisticsUtil.onEventObject("导出视频成功",jsonObject);
        }
    }

    /**
     * Returns the MediaStore content URI of the video whose stored path matches videoPath, or null
     * when no row matches or the query fails. Both callers treat null as a share failure.
     */
    public static String getVideoUriFromPath(Context context, String videoPath) {
        String videoUriStr = null;

        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = MediaStore.Video.Media.getContentUri("external");
            String[] projection = new String[]{MediaStore.Video.Media._ID};

            // MediaStore.Video.Media.DATA 用于视频文件路径保存
            Cursor cursor = resolver.query(uri, projection,
                    MediaStore.Video.Media.DATA + " LIKE ?", new String[]{videoPath}, null);

            // On an empty result moveToFirst simply returns false, and the count check below turns
            // that into null.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            LogUtil.debug("share", "columnIndex=" + columnIndex);

            long videoId = -1;
            int count = cursor.getCount();
            if (count == 0) {
                videoUriStr = null;

            } else {
                videoId = cursor.getLong(columnIndex);
                cursor.close();
                // The id is appended to the collection URI, so a row with id 42 yields that URI
                // followed by "/42".
                videoUriStr = videoId != -1 ? uri.toString() + "/" + videoId : null;
                LogUtil.info("share", "videoUriStr=" + videoUriStr);

            }
        } catch (Exception e) {
            TimedToast.show(context.getResources()
                    .getString(R.string.share_info_error), -1, 1);
            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
        }
        return videoUriStr;
    }
    /**
     * Used only by the channel 16 share. On failure it shows a tips dialog, and both the button
     * click and the dismiss forward to the result screen. Checking and clearing pendingShare first
     * means only one of the two actually forwards.
     */
    private MeipaiHelper.ShareCallback shareCallback = new MeipaiHelper.ShareCallback() {

        @Override
        public void onShareFailed() {
            // Add auto Continue Hint dialog
            DialogUtils.showTips(FullScreenExportToolsActivity.this.context,
                    getString(R.string.editor_text_dialog_title),
                    getString(R.string.share_wei_xin_friend_maseege), true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (FullScreenExportToolsActivity.this.pendingShare) {
                                FullScreenExportToolsActivity.this.pendingShare = false;
                                Intent goto_share = new Intent();
                                goto_share.setClass(FullScreenExportToolsActivity.this.context, ShareResultActivity.class);
                                goto_share.putExtra("shareChannel", shareChannel);
                                goto_share.putExtra("export2share", true);
                                goto_share.putExtra("path", resultPath);
                                goto_share.putExtra("trimOrCompress",false);
                                goto_share.putExtra("exporttype", exportType);
                                goto_share.putExtra("editorType", editorType);
                                goto_share.putExtra("exportvideoquality", exportQuality);
                                context.startActivity(goto_share);
                                ((Activity) context).finish();
                                ExportState.outputPath = null;
                            }
                        }
                    }
            ).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (FullScreenExportToolsActivity.this.pendingShare) {
                        FullScreenExportToolsActivity.this.pendingShare = false;
                        Intent goto_share = new Intent();
                        goto_share.setClass(FullScreenExportToolsActivity.this.context, ShareResultActivity.class);
                        goto_share.putExtra("shareChannel", shareChannel);
                        goto_share.putExtra("export2share", true);
                        goto_share.putExtra("path", resultPath);
                        goto_share.putExtra("trimOrCompress",false);
                        goto_share.putExtra("exporttype", exportType);
                        goto_share.putExtra("editorType", editorType);
                        goto_share.putExtra("exportvideoquality", exportQuality);
                        context.startActivity(goto_share);
                        ((Activity) context).finish();
                        ExportState.outputPath = null;
                    }
                }
            });
        }
    };
    /**
     * Shared between the success paths, onResume and shareCallback. Whichever consumes it first
     * clears it, so the forward happens once.
     */
    private boolean pendingShare = false;

    /**
     * Replaced by "" in onCreate when the extra is absent, so the equals calls elsewhere do not
     * throw.
     */
    private String editorTypeName = null;
    private int editTypeNew =0;
    private ArrayList<String> inputPathList = null;
    private int startTime = 0, endTime = 0, duration = 0;
    private String oldPath = "";
    private String editorType = "";
    /**
     * Empty here, so saveExportedVideo receives false for its second argument.
     */
    private String musicPath = "";
    private int exportNumber = 0;

    /**
     * Created during construction on the main thread, so its messages run on the UI thread and may
     * touch views. It handles reverse progress (5), stop (8), success (7), no space (9) and ticker
     * (1000).
     */
    @SuppressLint("HandlerLeak") final Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5:
                    // arg1 is the current position, arg2 the total, and obj a Boolean that is true
                    // on the last report. reverseProgress is always updated, but the bar is frozen
                    // once a stop has begun.
                    int index = msg.arg1;
                    int count = msg.arg2;
                    boolean isFinished = (Boolean) msg.obj;
                    EditorClipActivity.reverseProgress = index;
                    if(!EditorClipActivity.reverseStopping){
                        updateProgress(index, count);
                    }

                    // The finished temporary file is copied to targetPath here, so the final file
                    // appears only after a complete, unstopped encode. Message 7 then runs the
                    // success flow.
                    if (isFinished && !EditorClipActivity.reverseStopping) {
                        FileUtil.copyFile(tempOutputPath, targetPath);
                        Message msgGenType = new Message();
                        msgGenType.what = 7;
                        msgGenType.obj = targetPath;
                        if (mainHandler != null) {
                            mainHandler.sendMessage(msgGenType);
                        }
                    }
                    break;
                case 8:
                    // Raised at once so that progress reports and completion in case 5 are ignored
                    // from here on.
                    EditorClipActivity.reverseStopping = true;
                    MobclickAgent.onEvent(context, "REVERSE_TOOLS_STOP_ENCODING");
                    tipsText.setText(getString(R.string.editor_clip_ff_stop_encode_tip) + "...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Polls every 100 ms, asking the native transcoder to abort until
                                // it reports idle. Only then is the temporary file deleted, so the
                                // file is not removed while it is still being written.
                                while (!Tools.transcodeIdle){
                                    LogUtil.info(null,"ReverseVideo nativeVideoReverse delete file waitting....");
                                    Tools.nativeAbortTranscoding();
                                    Thread.sleep(100);
                                }
                                boolean res = FileUtil.deleteFile(tempOutputPath);
                                EditorClipActivity.reverseStopping = false;
                                exporting = false;
                                // Finishing and closing ShareActivity are posted back to the main
                                // thread because this code runs on the background thread.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ShareActivity.exportFinished = true;
                                        FullScreenExportToolsActivity.this.finish();
                                        if(ShareActivity.instance !=null && !ShareActivity.instance.finished){
                                            ShareActivity.instance.finish();
                                        }
                                        ShareActivity.instance = null;
                                    }
                                });

                                LogUtil.info(null,"ReverseVideo delete file result:" + res);
                            }catch (Exception e){

                            }

                        }
                    }).start();
                    break;
                case 7:
                    exporting = false;
                    final String path = (String) msg.obj;
                    // Uses the trimmed length, or the full duration when endTime is 0. For
                    // example, endTime 0, duration 45000 and startTime 0 give 45000, which falls
                    // in the 31–60 s bucket. A zero or negative length logs no bucket.
                    int currentDuration = (endTime==0?duration:endTime) - startTime;
                    if (currentDuration > 0 && currentDuration <= 30 * 1000) {
                        MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_1S_30S");
                    } else if (currentDuration > 30 * 1000 && currentDuration <= 60 * 1000) {
                        MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_31S_60S");
                    } else if (currentDuration > 60 * 1000 && currentDuration <= 90 * 1000) {
                        MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_61S_90S");
                    } else if (currentDuration > 90 * 1000 && currentDuration <= 120 * 1000) {
                        MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_91S_120S");
                    } else if (currentDuration > 120 * 1000 && currentDuration <= 180 * 1000) {
                        MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_121S_180S");
                    } else if (currentDuration > 180 * 1000) {
                        MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_ABOVE_180S");
                    }

                    // After the share handling, ShareActivity and TrimActivity are closed and
                    // their static references dropped, whatever onExportSuccess decided.
                    onExportSuccess(path);
                    if(ShareActivity.instance!=null && !ShareActivity.instance.finished){
                        ShareActivity.instance.finish();
                    }
                    ShareActivity.instance = null;
                    if(TrimActivity.instance!=null && !TrimActivity.instance.finished){
                        TrimActivity.instance.finish();
                    }
                    TrimActivity.instance = null;
                    break;
                case 9:
                    // Marks the export finished and closes this screen and ShareActivity without
                    // producing a result.
                    ShareActivity.exportFinished = true;
                    FullScreenExportToolsActivity.this.finish();
                    if(ShareActivity.instance !=null && !ShareActivity.instance.finished){
                        ShareActivity.instance.finish();
                    }
                    ShareActivity.instance = null;
                    break;
                case 1000:
                    // No texts are set unless the editor type is reverse, so ticks do nothing for
                    // other types.
                    if (fullContextTexts == null) {
                        break;
                    }
                    if(tickIndex>=fullContextTexts.length){
                        tickIndex = 0;
                    }
                    fullContextView.setText(fullContextTexts[tickIndex]);
                    tickIndex++;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered with CrashHandler in onCreate. It handles prepared (21), progress (22), stop
     * (23), completion (24), init finished (52) and error text (-1) messages.
     */
    final Handler exportHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 21:
                    // Records stateFailed in ExportState and makes the progress container visible.
                    ExportState.setState(stateFailed);
                    progressContainer.setVisibility(View.VISIBLE);
                    MobclickAgent.onEvent(context, "FG_EXPORT_PREPARED");
                    break;
                case 22:
                    if (!exporting) {
                        break;
                    }
                    Bundle bundle = msg.getData();
                    exportState = bundle.getInt("state");
                    int progress1 = bundle.getInt("progress");
                    LogUtil.info(TAG,"FullScreenExportActivity FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:" + progress1);
                    // The raw progress is split into two bands: state 0 fills the first 80% (95%
                    // when FxConfig.isMuted), and stateRunning fills the rest. For example, raw 50
                    // in state 0 shows 40, and raw 0 in stateRunning shows 80.
                    float rate = 0.8f;
                    if (FxConfig.isMuted) {
                        rate = 0.95f;
                    }
                    LogUtil.info(TAG,"FullScreenExportActivity rate:" + rate);
                    int progress = progress1;
                    if (stateRunning == exportState) {
                        progress = (int) (progress1 * (1 - rate)) + (int) (100 * rate);
                    } else if (exportState == 0) {
                        progress = (int) (progress1 * rate);
                    }
                    // The mapped value is saved as a string through ExportCrashUtil each time it
                    // is computed.
                    ExportCrashUtil.getInstance().saveExportProgress("" + progress);
                    updateProgress(progress,100);
                    LogUtil.info(null,"FullScreenExportActivity FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:" + progress);
                    // The progress notification is shown only when autoSave or debugLogging is on.
                    if (!FxConfig.autoSave && !FxConfig.debugLogging) {
                        break;
                    }
                    ExportNotifyBean exportNotifyBean = new ExportNotifyBean();
                    exportNotifyBean.title = getResources().getString(R.string.app_name);
                    exportNotifyBean.progress = progress;
                    exportNotifyBean.speedStr = "";
                    exportNotifyBean.exportInfo = "";
                    if (stateRunning == exportState) {
                        exportNotifyBean.tip = getString(R.string.export_output_muxer_tip);
                    } else if (exportState == 0) {
                        exportNotifyBean.tip = context.getString(R.string.export_output_title);
                    }

                    // Created on the first update and published through
                    // VideoEditorApplication.exportNotifier, so later updates reuse the same
                    // notifier.
                    if (notifier == null) {
                        notifier = new BadgeNotifier(context);
                        VideoEditorApplication.exportNotifier = notifier;
                    }
                    notifier.update(exportNotifyBean, false);
                    break;
                case 23:
                    if (notifier != null) {
                        // Passing null with true clears the notification before the completion
                        // message 24 is sent.
                        notifier.update(null, true);
                    }
                    stopRequested = true;

                    this.sendEmptyMessage(24);
                    break;
                case 24:
                    // When a notifier exists, its notification is replaced by a 100% completion
                    // notice that names the studio activity.
                    if ((FxConfig.autoSave || FxConfig.debugLogging) && notifier != null) {
                        ExportNotifyBean exportNotifyBean2 = new ExportNotifyBean();
                        exportNotifyBean2.title = getResources().getString(R.string.app_name);
                        exportNotifyBean2.progress = 100;
                        exportNotifyBean2.speedStr = "";
                        exportNotifyBean2.exportInfo = "";
                        exportNotifyBean2.tip = getResources().getString(R.string.export_output_complete);
                        exportNotifyBean2.clsName = "activity.MyStudioActivity";
                        notifier.update(exportNotifyBean2, false);
                    }
                    FxConfig.isFirstRun = false;
                    exporting = false;
                    FxConfig.autoSave = false;
                    MobclickAgent.onEvent(context, "VIDEO_EXPORT_SUCCESS_FULLSCREEN");
                    pendingShare = true;
                    // Takes the path from ExportState, saves the record, and clears
                    // ExportState.outputPath. pendingShare is raised so that a return from an
                    // external app forwards to the result screen.
                    resultPath = ExportState.outputPath;
                    VideoEditorApplication.getInstance().saveExportedVideo(resultPath, !TextUtils.isEmpty(musicPath),projectType);
                    ExportState.outputPath = null;
                    // Channel 0 opens ShareActivity with "exporttype" "4" as a string extra and
                    // finishes this screen. The break skips all other channel handling.
                    if (shareChannel == 0) {
                        Intent goto_share = new Intent();
                        goto_share.setClass(context, ShareActivity.class);
                        goto_share.putExtra("path", resultPath);
                        goto_share.putExtra("exporttype", "4");
                        goto_share.putExtra("isDraft", true);
                        goto_share.putExtra("enableads", true);
                        goto_share.putExtra("export2share", true);
                        goto_share.putExtra("shareChannel", shareChannel);
                        VideoEditorApplication.exportShareFlag = 0;
                        context.startActivity(goto_share);
                        ((Activity) context).finish();
                        ExportState.outputPath = null;
                        break;
                    }
                    // Channel 1 opens the result screen directly and finishes. Channel 15 falls
                    // through without launching anything.
                    if (shareChannel == 1) {
                        Intent goto_share = new Intent();
                        goto_share.setClass(context, ShareResultActivity.class);
                        goto_share.putExtra("shareChannel", shareChannel);
                        goto_share.putExtra("export2share", true);
                        goto_share.putExtra("path", resultPath);
                        goto_share.putExtra("trimOrCompress",false);
                        goto_share.putExtra("exporttype", exportType);
                        goto_share.putExtra("editorType", editorType);
                        goto_share.putExtra("exportvideoquality", exportQuality);
                        context.startActivity(goto_share);
                        ((Activity) context).finish();
                    } else if(shareChannel != 15){
                        if (shareChannel == 2) {
                            if (resultPath != null) {
                                Intent intent1 = new Intent();
                                intent1.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                                intent1.setAction(android.content.Intent.ACTION_SEND);

                                intent1.setType("video/*");
                                File f1 = new File(resultPath);
                                if (f1 != null && f1.exists() && f1.isFile()) {
                                    intent1.setType("video/*");
                                    Uri u = Uri.fromFile(f1);
                                    intent1.putExtra(Intent.EXTRA_STREAM, u);
                                    startActivity(intent1);
                                }
                            }
                        } else if (shareChannel == 7) {
                            ResolveInfo launchInfo = getIntent().getParcelableExtra("paramResolveInfo");
                            Uri uri1 = Uri.fromFile(new File(resultPath));
                            // Same channel 7 logic as onExportSuccess. Here the break leaves the
                            // whole switch where that method would return.
                            if (!launchInfo.activityInfo.packageName.equals("com.pelverio.android.youtube")) {
                                LogUtil.debug("shareDefault",
                                        "packageName" + launchInfo.activityInfo.packageName + "name" + launchInfo.activityInfo.name);
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("video/*");
                                share.putExtra(Intent.EXTRA_STREAM, uri1);
                                share.putExtra(Intent.EXTRA_TEXT, "#reelmaker made with @reelmaker");
                                share.setComponent(new ComponentName(launchInfo.activityInfo.packageName,
                                        launchInfo.activityInfo.name));
                                startActivity(share);
                                break;
                            }

                            ContentValues content = new ContentValues(4);
                            content.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                            content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

                            LogUtil.info("share", "share path = " + resultPath);
                            content.put(MediaStore.Video.Media.DATA, resultPath);
                            ContentResolver resolver = context.getContentResolver();
                            Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                            if (uri == null) {
                                String uriStr = getVideoUriFromPath(context, resultPath);
                                if (uriStr == null) {
                                    TimedToast.show(context.getResources()
                                            .getString(R.string.share_info_error), -1, 1);
                                    MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                                    break;
                                } else {
                                    uri = Uri.parse(uriStr);
                                }
                            }

                            ActivityInfo activity = launchInfo.activityInfo;
                            ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("video/*");
                            i.setComponent(name);
                            i.putExtra(Intent.EXTRA_TITLE, "Title");
                            i.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            i.putExtra(Intent.EXTRA_TEXT, "#reelmaker made with @reelmaker");
                            i.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(i);
                        } else if (shareChannel == 16) {
                            // meipai
                            MeipaiHelper.getInstance().api.handleIntent(getIntent(), null);

                            // Channel 16 passes the activity itself as the context and uses the
                            // same failure callback.
                            MeipaiHelper.share(FullScreenExportToolsActivity.this, shareCallback, resultPath);

                        } else if (shareChannel == 3) {
                            ResolveInfo launchInfo = getIntent().getParcelableExtra("paramResolveInfo");
                            if (resultPath != null) {
                                ActivityInfo activityInfo = launchInfo.activityInfo;
                                ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("video/*");
                                intent.setComponent(name);

                                File f1 = new File(resultPath);
                                if (f1 != null && f1.exists() && f1.isFile()) {
                                    intent.setType("video/*");
                                    Uri u = Uri.fromFile(f1);
                                    intent.putExtra(Intent.EXTRA_STREAM, u);
                                    startActivity(intent);
                                }
                            }
                        } else if (shareChannel == 4) {
                            ResolveInfo launchInfo = getIntent().getParcelableExtra("paramResolveInfo");
                            if (resultPath != null) {
                                Intent intent = new Intent();
                                ActivityInfo activityInfo = launchInfo.activityInfo;
                                intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
                                intent.setAction(android.content.Intent.ACTION_SEND);
                                intent.setType("video/*");
                                File f1 = new File(resultPath);
                                if (f1 != null && f1.exists() && f1.isFile()) {
                                    intent.setType("video/*");
                                    Uri u = Uri.fromFile(f1);
                                    intent.putExtra(Intent.EXTRA_STREAM, u);
                                    startActivity(intent);
                                }

                            }
                        } else if (shareChannel == 5) {
                            ResolveInfo launchInfo = getIntent().getParcelableExtra("paramResolveInfo");
                            if (resultPath != null) {
                                Uri uri = Uri.fromFile(new File(resultPath));
                                ActivityInfo activityInfo = launchInfo.activityInfo;
                                ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("video/*");
                                intent.setComponent(name);
                                intent.putExtra(Intent.EXTRA_TITLE, "Title");
                                intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                intent.putExtra(Intent.EXTRA_TEXT, "#reelmaker made with @reelmaker");
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(intent);
                            }
                        } else if (shareChannel == 6) {
                            ContentValues content = new ContentValues(4);
                            content.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                            content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

                            LogUtil.info("share", "share path = " + resultPath);
                            content.put(MediaStore.Video.Media.DATA, resultPath);
                            ContentResolver resolver = context.getContentResolver();
                            Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                            if (uri == null) {
                                String uriStr = getVideoUriFromPath(context, resultPath);
                                if (uriStr == null) {
                                    TimedToast.show(context.getResources()
                                            .getString(R.string.share_info_error), -1, 1);
                                    MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                                    break;
                                } else {
                                    uri = Uri.parse(uriStr);
                                }
                            }

                            // Channel 6 reads launchInfo only after the MediaStore row is
                            // resolved, so a failed lookup breaks before the extra is needed.
                            ResolveInfo info = getIntent().getParcelableExtra("paramResolveInfo");
                            ActivityInfo activity = info.activityInfo;
                            ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("video/*");
                            i.setComponent(name);
                            i.putExtra(Intent.EXTRA_TITLE, "Title");
                            i.putExtra(Intent.EXTRA_SUBJECT, "Created by Video Maker:" + "https://play.google.com/store/apps/details?id=com.example.reelmaker");
                            i.putExtra(Intent.EXTRA_TEXT, "#reelmaker made with @reelmaker");
                            i.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(i);
                        } else if (shareChannel == 8) {
                            Uri uri = Uri.fromFile(new File(resultPath));
                            // The ResolveInfo read here is not used. Like channel 9, channel 8
                            // sends to a fixed component.
                            ResolveInfo info = getIntent().getParcelableExtra("paramResolveInfo");
                            ActivityInfo activity = info.activityInfo;

                            ComponentName name = new ComponentName(
                                    "jp.naver.line.android",
                                    "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                            Intent intent4 = new Intent(Intent.ACTION_SEND);
                            intent4.setType("video/*");
                            intent4.setComponent(name);
                            intent4.putExtra(Intent.EXTRA_TITLE, "Title");
                            intent4.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            intent4.putExtra(Intent.EXTRA_TEXT, "#reelmaker made with @reelmaker");
                            intent4.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(intent4);
                        } else if (shareChannel == 9) {
                            Uri uri = Uri.fromFile(new File(resultPath));
                            ComponentName name = new ComponentName(
                                    "com.whatsapp",
                                    "com.whatsapp.ContactPicker");
                            Intent intent5 = new Intent(Intent.ACTION_SEND);
                            intent5.setType("video/*");
                            intent5.setComponent(name);
                            intent5.putExtra(Intent.EXTRA_TITLE, "Title");
                            intent5.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            intent5.putExtra(Intent.EXTRA_TEXT, "#reelmaker made with @reelmaker");
                            intent5.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(intent5);
                        } else if (shareChannel == 10) {
                            File attachment = new File(resultPath);
                            if (attachment != null) {
                                Intent intent6 = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
                                intent6.putExtra("subject", attachment.getName());
                                intent6.setType("video/*");
                                intent6.putExtra("body", context.getResources().getString(R.string.send_to_friend_sms));
                                intent6.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
                                startActivity(intent6);
                                break;
                            }
                        } else if (shareChannel == 11) {
                            ResolveInfo resolveInfo = getIntent().getParcelableExtra("paramResolveInfo");
                            Uri uri = Uri.fromFile(new File(resultPath));
                            ActivityInfo activityInfo = resolveInfo.activityInfo;
                            ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                            Intent intent7 = new Intent(Intent.ACTION_SEND);
                            intent7.setType("video/*");
                            intent7.setComponent(name);
                            intent7.putExtra(Intent.EXTRA_TEXT, "#reelmaker made with @reelmaker");
                            intent7.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(intent7);
                        } else if (shareChannel == 14) {
                            // As with parseFileUri, channel 14 only parses a URI and launches
                            // nothing.
                            Uri.parse("file://" + resultPath);
                        } else if (shareChannel == 13) {
                            File attachment = new File(resultPath);
                            if (attachment != null) {
                                Intent intent8 = new Intent(Intent.ACTION_SEND);
                                intent8.putExtra("subject", attachment.getName());
                                intent8.setType("video/*");
                                intent8.putExtra("body", context.getResources().getString(R.string.send_to_friend_sms));
                                intent8.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
                                startActivity(intent8);
                                break;
                            }
                        }
                    }
                    break;
                case 52:
                    // Only logged; message -1 sends this after reporting an encoder failure.
                    LogUtil.info(null,"Export FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED received~");
                    break;
                case -1:
                    if (msg.obj==null) {
                        break;
                    }
                    String exInfo = (String) msg.obj;
                    LogUtil.info(null,"FullScreenExportActivity exInfo:" + exInfo);
                    // Only exception text that names the encoder threads triggers the
                    // hardware-to-software notice and the device report. Any other text is logged
                    // and ignored.
                    if (exInfo != null && (exInfo.contains("MediaCodecRecorder")|| exInfo.contains("EncodeThread"))) {
                        TimedToast.show(R.string.export_hw_encoder_err_auto_change_to_sw);
                        MobclickAgent.onEvent(context, "HW_ENCODER_ERR");
                        HashMap<String, String> keyValues = new HashMap<String, String>();
                        StringBuilder sdkVersion = new StringBuilder();
                        sdkVersion.append(DeviceUtil.getSdkInt()).append(" ")
                                .append(DeviceUtil.getAndroidVersionName());
                        keyValues.put("osVersion", sdkVersion.toString());

                        keyValues.put("device", DeviceUtil.getDeviceModel());
                        keyValues.put("cpuCommand", DeviceUtil.getCpuAbi());
                        keyValues.put("cpuName", DeviceUtil.getCpuName());
                        keyValues.put("cpuCoreNum", "" + DeviceUtil.getCpuCoreCount());
                        // storage size in GB
                        keyValues.put("romMemory",
                                "" + FileUtil.formatSize(Tools.getTotalSpace(1), 1073741824L));
                        keyValues.put("screenWH", DeviceUtil.getScreenLongSide(context) + "*"
                                + DeviceUtil.getScreenShortSide(context));
                        MobclickAgent.onEvent(context, "HW_ENCODER_ERR_DEVICE_INFO", keyValues.toString());
                        this.sendEmptyMessage(52);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The runnable sends one tick at once, then re-posts itself every 5 seconds. onDestroy
     * removes it.
     */
    private Runnable tickerRunnable;

    private void startTextTicker(){
        tickerRunnable = new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1000;
                mainHandler.sendMessage(message);
                // Each tick goes through message 1000 instead of setting the text directly, so
                // onDestroy's removal of message 1000 also drops a tick that is already queued.
                // Re-posting the same runnable lets one removeCallbacks stop the whole chain.
                mainHandler.postDelayed(this,5 * 1000);
            }
        };
        mainHandler.post(tickerRunnable);
    }

    /**
     * targetPath is the final output and tempOutputPath the file the encoder writes. Both are set
     * by checkReverseEnvironment; message 5 copies one to the other, and message 8 deletes the
     * temporary file.
     */
    String targetPath;
    String tempOutputPath;
    String tempDir;
    /**
     * The encode size passed to Tools.startVideoReverse, computed in checkReverseEnvironment from
     * the compress size.
     */
    int maxSide, minSide;

    /**
     * Parses a file URI for resultPath and keeps nothing, so no activity is started.
     */
    private void parseFileUri(){
        Uri.parse("file://" + resultPath);
    }
}
