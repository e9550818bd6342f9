/*
 * Runs a video or GIF export in a full-screen window. onCreate sizes an off-screen GL view and the
 * output frame from the intent extras and the display. initViews builds the player, the progress
 * UI and the tip ticker, and the first window focus starts an EditorEngine export. The engine, the
 * player and the crash handler all report back through one Handler, and its message codes drive
 * the flow: 21 shows the progress panel, 52 starts output on a worker thread, 22 maps stage
 * progress to one percentage, and 24 tears the player down and then either returns to the editor
 * on cancel or registers the file and hands it to the chosen share channel. Many FxConfig,
 * VideoPlayer and ExportState statics are set here and reset both in message 24 and in onDestroy,
 * so a change to one exit path usually needs the same reset on the other.
 */
package media.video.music.slideshow.effect.activity;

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
import android.opengl.GLES20;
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

import hl.productor.engine.VideoPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.RenderMode;
import hl.productor.fxlib.VideoEncoder;

import java.io.File;
import java.util.HashMap;

import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.ExportState;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.bean.ExportNotifyBean;
import media.video.music.slideshow.effect.fx.BadgeNotifier;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.MeipaiHelper;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.CrashHandler;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.ExportCrashUtil;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.ScreenStateMonitor;
import media.video.music.slideshow.effect.util.StatisticsUtil;

import org.json.JSONObject;
import org.stagex.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * 全屏导出弹窗
 */
public class FullScreenExportActivity extends BaseActivity {
    /**
     * Static pointer to the most recently created instance; onCreate sets it and nothing in this
     * class clears it.
     */
    public static FullScreenExportActivity instance;
    boolean destroyFlag;
    /**
     * Tip strings shown one at a time by message 1000; initViews loads them from a string array
     * resource.
     */
    private String[] contextTexts;
    private Button cancelButton;
    private Button backstageButton;
    private TextView contextText;
    /**
     * GL view size in pixels. It starts as the editor's view size from the intent (or the display
     * size), then onCreate fits it to the screen and, for wide output on a narrow screen, stores
     * it transposed.
     */
    private int glWidth;
    private int glHeight;
    private RelativeLayout exportLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView tipsText;
    private ScreenStateMonitor screenMonitor;
    /**
     * Updated by the ScreenStateMonitor listener registered at the end of onCreate.
     */
    private boolean screenOn;
    private String logTag;
    /**
     * Player that renders the project into the GL view during export; created in initViews, then
     * released and set to null by message 24.
     */
    VideoPlayer videoPlayer;
    /**
     * Index of the next tip in contextTexts; message 1000 wraps it back to 0 once it passes the
     * end.
     */
    private int contextIndex;
    private int screenWidth;
    private int screenHeight;
    /**
     * Output frame size handed to FxManager, EditorEngine and beginOutput; for GIF output onCreate
     * shrinks the long side to 320, 480 or 640.
     */
    private int exportHeight;
    private int exportWidth;
    /**
     * Created once by startEngine; while it is null the export has not started, which is what the
     * guard in startEngine checks.
     */
    private EditorEngine editorEngine;
    private RelativeLayout glContainer;
    /**
     * Project being exported, from the serializableImgData extra; message 24 and the -1 case
     * update its isDraftExportSuccessful and isSWEncodeMode flags and save it as a draft.
     */
    private MediaDatabase mediaDatabase;
    private Context context;
    /**
     * True from initViews until the first window focus, which clears it and starts the engine, so
     * the engine is started once per activity.
     */
    private boolean pendingSetup;
    /**
     * Progress notification, created lazily on the first progress update when FxConfig.autoSave or
     * debugLogging is on, and also stored on VideoEditorApplication.
     */
    private BadgeNotifier exportNotifier;
    /**
     * Set by abortExport or by message 23; message 24 reads it to choose between the cancel path
     * and the success path, then clears it on the cancel path.
     */
    private boolean exportCancelled;
    /**
     * True from startEngine until message 24 finishes; progress messages are dropped while it is
     * false.
     */
    private boolean exporting;
    /**
     * Last stage reported by a progress message: 0 is the stage abortExport stops through
     * VideoEncoder, 1 the stage it stops through VideoMuxer, and 2 the final GIF share of the
     * progress bar.
     */
    private int exportState;
    /**
     * Quality level from the exportvideoquality extra, default 1. Levels 2 and 3 size from
     * FxConfig.lowShortSide, level 3 shows the 1080p tip for video, and for GIF the level picks a
     * 320, 480 or 640 long side.
     */
    private int exportQuality;
    /**
     * True for two seconds after a first cancel request; only a second request inside that window
     * actually aborts the export.
     */
    private boolean abortRequested;
    private boolean restorePending;
    private boolean windowFocused;
    private int shareState;
    /**
     * Path of the finished file, copied from ExportState.outputPath before that static is cleared,
     * and used by every share channel.
     */
    private String exportPath;
    private int shareOrder;
    private boolean fullScreenFlag;
    /**
     * Share target chosen before export: 0 opens ShareActivity, 1 opens ShareResultActivity, 15
     * sends nothing, and the other values send the file straight to an app.
     */
    private int shareChannel;
    /**
     * Parsed from the exporttype string extra; stays -1 when that extra is absent.
     */
    private int exportType;
    private String editorType;
    private String whatsappUrl;
    private String lineUrl;
    private String weixinUrl;
    private String youkuUrl;
    private String weiboUrl;
    /**
     * Name from the name extra; it is passed to the player, and whether it is empty is reported to
     * saveExportedVideo.
     */
    private String exportName;
    private int ordinal;
    /**
     * Screen-bright wake lock, held from onResume until onPause.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Self-reposting runnable from startProgressTicker; onDestroy removes it.
     */
    private Runnable tickerRunnable;
    /**
     * One handler for engine, player, crash and internal messages. Built with the no-argument
     * constructor while the activity is created on the main thread, it runs every case on the main
     * looper, so the fields it touches need no locking against the UI.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Share of the progress bar kept for the GIF stage; stays 0 for video output.
            float rateGif = 0.0F;
            switch (msg.what) {
                case 21://MSG_ENGINE_WORK_PREPARING_END
                    // Marks the export as prepared in ExportState and reveals the progress panel,
                    // which stays hidden until this message.
                    ExportState.setExportStatus(4);
                    exportLayout.setVisibility(View.VISIBLE);
                    // Hands the player's export info to ExportCrashUtil so an interrupted export
                    // can be tracked; message 24 clears this record.
                    ExportCrashUtil.getInstance().startExportFromProject(videoPlayer.getExportInfo(), 1);
                    //合成开始MobclickAgent统计
                    MobclickAgent.onEvent(context, "FG_EXPORT_PREPARED");
                    break;
                case 22://FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS
                    // Updates that arrive before startEngine or after message 24 are ignored.
                    if (exporting) {
                        Bundle b = msg.getData();
                        exportState = b.getInt("state");
                        int progress = b.getInt("progress");
                        LogUtil.info(logTag, "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:" + progress);

                        // Split of the bar between the first two stages. By default stage 0 fills
                        // the first 80% and stage 1 the rest; with FxConfig.isMuted stage 0 gets
                        // 90% for GIF or 95% otherwise.
                        float rateMux = 0.8f;
                        if (FxConfig.isMuted) {
                            if (ExportState.isGif) {
                                rateMux = 0.9f;
                            } else {
                                rateMux = 0.95f;
                            }
                        }
                        // For GIF the last (1 - rateMux) part of the bar belongs to stage 2, which
                        // leaves stage 1 almost no room of its own.
                        if (ExportState.isGif) {
                            rateGif = (1 - rateMux);
                        }
                        LogUtil.info(logTag, "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS rate:" + rateMux + " rateGif:" + rateGif + " state:" + exportState);
                        // Stage 2 starts at (1 - rateGif) * 100 and adds its own share. For
                        // example, for a GIF with rateMux 0.8, rateGif is about 0.2, so a raw 50
                        // shows as about 80 + 10 = 90.
                        if (2 == exportState) {
                            int progressTemp = progress;
                            progress = (int) ((1 - rateGif) * 100) + (int) (progressTemp * rateGif);
                        } else if (1 == exportState) {
                            int progressTemp = progress;
                            progress = (int) ((1 - rateMux - rateGif) * progressTemp) + (int) (rateMux * 100);
                        } else if (0 == exportState) {
                            int progressTemp = progress;
                            progress = (int) (rateMux * progressTemp);
                        }
                        // Stores the mapped value so the crash tracker knows how far the export
                        // got.
                        ExportCrashUtil.getInstance().saveExportProgress("" + progress);
                        updateProgress(progress);
                        LogUtil.info(null, "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:" + progress);

                        // The notification is shown only when FxConfig.autoSave or debugLogging is
                        // set; the same condition guards the final 100% update in message 24.
                        if (FxConfig.autoSave || FxConfig.debugLogging) {
                            ExportNotifyBean exportNotifyBean = new ExportNotifyBean();
                            exportNotifyBean.title = getResources().getString(R.string.app_name);
                            exportNotifyBean.progress = progress;
                            exportNotifyBean.speedStr = "";
                            exportNotifyBean.exportInfo = "";
                            // Stage 2 leaves the notification tip unset.
                            if (1 == exportState) {
                                exportNotifyBean.tip = getString(R.string.export_output_muxer_tip);
                            } else if (0 == exportState) {
                                exportNotifyBean.tip = context.getString(R.string.export_output_title);
                            }
                            if (exportNotifier == null) {
                                exportNotifier = new BadgeNotifier(context);
                                VideoEditorApplication.exportNotifier = exportNotifier;
                            }
                            exportNotifier.update(exportNotifyBean, false);
                        }

                    }
                    break;
                case 24://FX_STATE_VIDEO_EXPORT_END
                    // The project's draft flag moves from 0 to -1 on cancel or to 1 on success,
                    // and the draft is saved; any value other than 0 is left as it is.
                    if (exportCancelled) {
                        if (mediaDatabase != null) {
                            if (mediaDatabase.isDraftExportSuccessful == 0) {
                                mediaDatabase.isDraftExportSuccessful = -1;
                                if (gifPhotoActivity == null || gifVideoActivity == null) {
                                    saveDraft();
                                }
                            }
                        }
                    } else {
                        if (mediaDatabase != null) {
                            if (mediaDatabase.isDraftExportSuccessful == 0) {
                                mediaDatabase.isDraftExportSuccessful = 1;
                                if (gifPhotoActivity == null || gifVideoActivity == null) {
                                    saveDraft();
                                }
                            }
                        }
                    }
                    //延迟1s再恢复之前保存的开关参数
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            LogUtil.info(logTag, "FX_STATE_VIDEO_EXPORT_END FxConfig.video_hw_encode_enable:" + FxConfig.debugLogging + " FxConfig.video_hw_encode_enable_bak:" + FxConfig.loggingEnabled);
                            FxConfig.debugLogging = FxConfig.loggingEnabled;
                            LogUtil.info(logTag, "FX_STATE_VIDEO_EXPORT_END FxConfig.video_hw_decode_enable:" + FxConfig.cacheEnabled + " FxConfig.video_hw_decode_enable_bak:" + FxConfig.needsRestart);
                            FxConfig.cacheEnabled = FxConfig.needsRestart;

                        }
                    }, 1000);

                    // Teardown shared by cancel and success: clear the crash record, free the
                    // encoder buffer, clear the GL surface to opaque black, put the renderer back
                    // in preview mode and release the player.
                    ExportCrashUtil.getInstance().clearExportState();
                    VideoEncoder.ReleaseEncodingBuffer();
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    FxRenderer.setRenderMode(RenderMode.Preview);
                    if (videoPlayer != null) {
                        videoPlayer.setPlaying(false);
                        videoPlayer.release();
                        // Detaches the GL view from the container; on the path where initViews
                        // never added it, removeView leaves the container unchanged.
                        glContainer.removeView(videoPlayer.getGLView());
                        if (true == FxConfig.autoSave) {
                            if (videoPlayer.getGLView() != null) {
                                HLRenderThread.clearSurface();
                            }
                        }
                        // After this, videoPlayer is null; the worker thread started by message 52
                        // checks for null before using it.
                        videoPlayer = null;
                    }
                    // Cancel path: delete the partial output, reset the export statics and the
                    // exporting flag, and reopen EditorActivity with the project and the current
                    // draft before finishing.
                    if (exportCancelled) {
                        //删除已导出的视频
                        FileUtil.deleteFile(ExportState.outputPath);
                        exportCancelled = false;
                        LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");
                        FxConfig.autoSave = false;
                        VideoPlayer.outPutMode = false;
                        VideoPlayer.exportFlag = false;
                        FxConfig.isFirstRun = false;
                        LogUtil.info(logTag, "Set MyView.outPutMode----7 = " + VideoPlayer.outPutMode);
                        exporting = false;
                        Intent intent = new Intent(FullScreenExportActivity.this, EditorActivity.class);
                        intent.putExtra("serializableImgData", mediaDatabase);
                        intent.putExtra("draftboxentity", VideoEditorApplication.getInstance().getDraftBoxManager().getCurrentDraft());
                        startActivity(intent);
                        finish();
                        // The analytics event name depends on FxConfig.debugLogging, which this
                        // class logs as the hardware-encode switch.
                        if (!FxConfig.debugLogging)
                            MobclickAgent.onEvent(context, "EXPORT_SW_FG_CANCEL");
                        else
                            MobclickAgent.onEvent(context, "EXPORT_HW_BG_CANCEL");
                    } else {
                        if (!FxConfig.debugLogging) {
                            MobclickAgent.onEvent(context, "EXPORT_SW_FG_SUCCESSFUL");
                        } else {
                            MobclickAgent.onEvent(context, "EXPORT_HW_BG_SUCCESSFUL");
                            // Records the first successful hardware export in settings.
                            if (!SettingsUtil.isHwExportSucceeded(context)) {
                                SettingsUtil.setHwExportSucceeded(context, true);
                            }
                        }

                        // Final notification update shows 100% with the completion tip and carries
                        // the studio screen's class name.
                        if (FxConfig.autoSave || FxConfig.debugLogging) {
                            if (exportNotifier != null) {
                                ExportNotifyBean exportNotifyBean = new ExportNotifyBean();
                                exportNotifyBean.title = getResources().getString(R.string.app_name);
                                exportNotifyBean.progress = 100;
                                exportNotifyBean.speedStr = "";
                                exportNotifyBean.exportInfo = "";
                                exportNotifyBean.tip = getResources().getString(R.string.export_output_complete);
                                exportNotifyBean.clsName = "activity.MyStudioActivity";
                                exportNotifier.update(exportNotifyBean, false);
                            }
                        }
                        // Export statics are reset on success just as on cancel, so the player
                        // leaves output mode.
                        VideoPlayer.outPutMode = false;
                        VideoPlayer.exportFlag = false;
                        FxConfig.isFirstRun = false;
                        LogUtil.info(logTag, "Set MyView.outPutMode----8 = " + VideoPlayer.outPutMode);
                        exporting = false;
                        //正常保存
                        FxConfig.autoSave = false;
                        MobclickAgent.onEvent(context, "VIDEO_EXPORT_SUCCESS_FULLSCREEN");
                        // exportFinished lets onResume or the share failure dialog open
                        // ShareResultActivity when control comes back from an external share app;
                        // each of them clears it first, so that screen opens once.
                        exportFinished = true;
                        exportPath = ExportState.outputPath;
                        // Video output is registered with the application together with the name
                        // flag and ordinal; for GIF output a file with the same folder and base
                        // name but an .mp4 extension is deleted instead.
                        if (!ExportState.isGif) {
                            //存入数据库
                            VideoEditorApplication.getInstance().saveExportedVideo(exportPath, !TextUtils.isEmpty(exportName), ordinal);
                        } else {
                            FileUtil.deleteFile(FileUtil.getFileDir(exportPath) + File.separator + FileUtil.getFileNameNoExt(FileUtil.getFileName(exportPath)) + ".mp4");
                        }
                        // Clearing the static keeps a later export from seeing this path;
                        // exportPath keeps the value for the share code below.
                        ExportState.outputPath = null;
                        // Channel 1 goes to ShareResultActivity with the export settings; every
                        // other non-zero channel below launches its own share intent and leaves
                        // this activity open, so onResume handles the return.
                        if (0 != shareChannel) {
                            if (1 == shareChannel) {
                                Intent intent = new Intent();
                                intent.setClass(context, ShareResultActivity.class);
                                intent.putExtra("shareChannel", shareChannel);
                                intent.putExtra("export2share", true);
                                intent.putExtra("path", exportPath);
                                intent.putExtra("trimOrCompress", false);
                                intent.putExtra("exporttype", exportType);
                                intent.putExtra("editorType", editorType);
                                intent.putExtra("gif_video_activity", gifVideoActivity);
                                intent.putExtra("gif_photo_activity", gifPhotoActivity);
                                intent.putExtra("date", mediaDatabase);
                                intent.putExtra("exportvideoquality", exportQuality);
                                VideoEditorApplication.shareEnterMode = 0;
                                context.startActivity(intent);
                                ((Activity) (context)).finish();
                            } else {
                                if (15 == shareChannel) {
                                    // 该分享通道不做处理
                                } else if (shareChannel == 2) {
                                    // 分享微信
                                    if (exportPath != null) {
                                        // Channel 2 targets a fixed package's share screen and
                                        // sends only if the path names an existing regular file.
                                        Intent intent = new Intent();
                                        ComponentName comp = new ComponentName(
                                                "com.tencent.mm",
                                                "com.tencent.mm.ui.tools.ShareImgUI");
                                        intent.setComponent(comp);
                                        intent.setAction("android.intent.action.SEND");
                                        intent.setType("video/*");
                                        File f = new File(exportPath);
                                        if (f != null && f.exists() && f.isFile()) {
                                            intent.setType("video/*");
                                            intent.putExtra(
                                                    Intent.EXTRA_STREAM,
                                                    Uri.fromFile(f));
                                            startActivity(intent);
                                        }
                                    }
                                } else if (16 == shareChannel) {
                                    //美拍分享功能
                                    MeipaiHelper.getInstance().api.handleIntent(getIntent(), null);
                                    MeipaiHelper.share(FullScreenExportActivity.this, shareCallback, exportPath);

                                } else if (shareChannel == 3) {
                                    // Channels 3, 4, 5, 6, 7 and 11 send to the activity described
                                    // by the paramResolveInfo extra that was chosen before export.
                                    ResolveInfo localResolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                                    if (exportPath != null) {
                                        ComponentName shareComponent = null;
                                        shareComponent = new ComponentName(
                                                localResolveInfo.activityInfo.applicationInfo.packageName,
                                                localResolveInfo.activityInfo.name);
                                        Intent intent = new  Intent("android.intent.action.SEND");
                                        intent.setType("video/*");
                                        intent.setComponent(shareComponent);
                                        File f = new File(exportPath);
                                        if (f != null && f.exists()
                                                && f.isFile()) {
                                            intent.setType("video/*");
                                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                                            startActivity(intent);
                                        }
                                    }

                                } else if (shareChannel == 4) {
                                    ResolveInfo localResolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                                    if (exportPath != null) {
                                        Intent localIntent = new Intent();
                                        localIntent.setComponent(new ComponentName(
                                                localResolveInfo.activityInfo.applicationInfo.packageName,
                                                localResolveInfo.activityInfo.name));
                                        localIntent.setAction("android.intent.action.SEND");
                                        localIntent.setType("video/*");
                                        File f = new File(exportPath);
                                        if (f != null && f.exists()) {
                                            if (f.isFile()) {
                                                localIntent.setType("video/*");
                                                localIntent.putExtra(
                                                        Intent.EXTRA_STREAM,
                                                        Uri.fromFile(f));
                                                startActivity(localIntent);
                                            }
                                        }
                                    }

                                } else if (shareChannel == 5) {
                                    ResolveInfo localResolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                                    if (exportPath != null) {// 将视频路径转换为uri
                                        // 并为视频添加标签、标题等信息
                                        Uri uri = Uri.fromFile(new File(exportPath));
                                        ComponentName shareComponent = new ComponentName(
                                                localResolveInfo.activityInfo.applicationInfo.packageName,
                                                localResolveInfo.activityInfo.name);
                                        Intent localIntent = new Intent(
                                                "android.intent.action.SEND");
                                        localIntent.setType("video/*");
                                        localIntent.setComponent(shareComponent);
                                        localIntent.putExtra("android.intent.extra.TITLE", "Title");
                                        localIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                        localIntent.putExtra(
                                                Intent.EXTRA_TEXT,
                                                "#clipcrafter made with @clipcrafter");
                                        localIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                        startActivity(localIntent);
                                    }
                                } else if (shareChannel == 6) {
                                    // Channel 6 sends a content Uri: it inserts a MediaStore row
                                    // for the file, and if the insert returns null it looks up an
                                    // existing row with getVideoUriFromPath; if both fail it shows
                                    // a toast and the break leaves the switch without sharing.
                                    ContentValues content = new ContentValues(4);
                                    // DATE_ADDED is stored in seconds, so the millisecond clock is
                                    // divided by 1000.
                                    content.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                                    content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                    LogUtil.info("cxs", "share path = " + exportPath);
                                    content.put(MediaStore.Video.Media.DATA, exportPath);
                                    ContentResolver resolver = context.getContentResolver();
                                    Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                                    if (uri == null) {
                                        String urlStr = getVideoUriFromPath(context, exportPath);
                                        if (urlStr == null) {
                                            TimedToast.show(
                                                    context.getResources().getString(R.string.share_info_error),
                                                    -1,
                                                    1);
                                            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                                            break;
                                        } else {
                                            uri = Uri.parse(urlStr);
                                        }
                                    }
                                    ResolveInfo localResolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                                    ComponentName shareComponent = new ComponentName(
                                            localResolveInfo.activityInfo.applicationInfo.packageName,
                                            localResolveInfo.activityInfo.name);
                                    Intent localIntent = new Intent(
                                            "android.intent.action.SEND");
                                    localIntent.setType("video/*");
                                    localIntent.setComponent(shareComponent);
                                    localIntent.putExtra("android.intent.extra.TITLE", "Title");
                                    localIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by Video Maker:https://play.google.com/store/apps/details?id=com.example.photomovie");
                                    localIntent.putExtra(
                                            Intent.EXTRA_TEXT,
                                            "#clipcrafter made with @clipcrafter");
                                    localIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(localIntent);
                                } else if (shareChannel == 8) {

                                    // Channel 8 sends a file Uri with a title, subject and hashtag
                                    // text to a fixed package and activity.
                                    Uri uri = Uri.fromFile(new File(exportPath));
                                    ActivityInfo activityInfo = ((ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo")).activityInfo;
                                    ComponentName shareComponent = null;
                                    shareComponent = new ComponentName(
                                            "jp.naver.line.android",
                                            "jp.naver.line.android.activity.selectchat.SelectChatActivity");

                                    Intent localIntent = new Intent(
                                            "android.intent.action.SEND");
                                    localIntent.setType("video/*");
                                    localIntent.setComponent(shareComponent);
                                    localIntent.putExtra("android.intent.extra.TITLE", "Title");
                                    localIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                    localIntent.putExtra(
                                            Intent.EXTRA_TEXT,
                                            "#clipcrafter made with @clipcrafter");
                                    localIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(localIntent);

                                } else if (shareChannel == 9) {
                                    // Channel 9 sends the same kind of intent to another fixed
                                    // package and activity.
                                    Uri uri = Uri.fromFile(new File(exportPath));
                                    ComponentName shareComponent = new ComponentName(
                                            "com.whatsapp",
                                            "com.whatsapp.ContactPicker");
                                    Intent localIntent = new Intent(
                                            "android.intent.action.SEND");
                                    localIntent.setType("video/*");
                                    localIntent.setComponent(shareComponent);
                                    localIntent.putExtra("android.intent.extra.TITLE", "Title");
                                    localIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                    localIntent.putExtra(
                                            Intent.EXTRA_TEXT,
                                            "#clipcrafter made with @clipcrafter");
                                    localIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(localIntent);

                                } else if (shareChannel == 10) {

                                    // Channel 10 uses an smsto: data Uri, with the file name as
                                    // the subject and a stock message body from resources.
                                    File vf = new File(exportPath);
                                    Intent itSend = new Intent(
                                            Intent.ACTION_SEND,
                                            Uri.parse("smsto:"));
                                    itSend.putExtra("subject",
                                            vf.getName());
                                    itSend.setType("video/*");
                                    itSend.putExtra(
                                            "body",
                                            context.getResources().getString(
                                                    R.string.send_to_friend_sms));// 内容
                                    itSend.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(vf));
                                    startActivity(itSend);

                                } else if (shareChannel == 11) {
                                    ResolveInfo localResolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                                    // Channel 11 sends only the hashtag text and the file Uri to
                                    // the chosen activity.
                                    Uri uri = Uri.fromFile(new File(exportPath));
                                    ComponentName shareComponent = null;
                                    shareComponent = new ComponentName(
                                            localResolveInfo.activityInfo.applicationInfo.packageName,
                                            localResolveInfo.activityInfo.name);
                                    Intent localIntent = new Intent(
                                            "android.intent.action.SEND");
                                    localIntent.setType("video/*");
                                    localIntent.setComponent(shareComponent);
                                    localIntent.putExtra(
                                            Intent.EXTRA_TEXT,
                                            "#clipcrafter made with @clipcrafter");
                                    localIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(localIntent);

                                } else if (shareChannel == 14) {
                                    Uri uri = Uri.parse("file://" + exportPath);

                                } else if (shareChannel == 13) {

                                    // Channel 13 builds the same message as channel 10 but without
                                    // the smsto: data Uri, so any app that accepts the type can
                                    // handle it.
                                    File vf = new File(exportPath);
                                    Intent itSend = new Intent(
                                            Intent.ACTION_SEND);
                                    itSend.putExtra("subject",
                                            vf.getName());
                                    itSend.setType("video/*");
                                    itSend.putExtra(
                                            "body",
                                            context.getResources().getString(
                                                    R.string.send_to_friend_sms));// 内容
                                    itSend.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(vf));
                                    startActivity(itSend);

                                } else if (shareChannel == 7) {

                                    ResolveInfo localResolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                                    Uri uri = Uri.fromFile(new File(exportPath));
                                    ComponentName shareComponent = null;

                                    // Channel 7 compares the chosen package against one name. A
                                    // match goes through MediaStore for a content Uri, as channel
                                    // 6 does; any other package gets the file Uri sent directly to
                                    // the chosen activity.
                                    if (localResolveInfo.activityInfo.packageName
                                            .equals("com.pelverio.android.youtube")) {// 当有youtube时，直接调用原生api

                                        ContentValues content = new ContentValues(4);
                                        content.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                                        content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                        LogUtil.info("cxs", "share path = " + exportPath);
                                        content.put(MediaStore.Video.Media.DATA, exportPath);
                                        ContentResolver resolver = context.getContentResolver();
                                        Uri uri1 = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                                        if (uri1 == null) {
                                            String urlStr = getVideoUriFromPath(context, exportPath);
                                            if (urlStr == null) {
                                                TimedToast.show(
                                                        context.getResources().getString(R.string.share_info_error),
                                                        -1,
                                                        1);
                                                MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                                                break;
                                            } else {
                                                uri1 = Uri.parse(urlStr);
                                            }
                                        }
                                        shareComponent = new ComponentName(
                                                localResolveInfo.activityInfo.applicationInfo.packageName,
                                                localResolveInfo.activityInfo.name);
                                        Intent localIntent = new Intent(
                                                "android.intent.action.SEND");
                                        localIntent.setType("video/*");
                                        localIntent.setComponent(shareComponent);
                                        localIntent.putExtra("android.intent.extra.TITLE", "Title");
                                        localIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                        localIntent.putExtra(
                                                Intent.EXTRA_TEXT,
                                                "#clipcrafter made with @clipcrafter");
                                        localIntent.putExtra(Intent.EXTRA_STREAM, uri1);
                                        startActivity(localIntent);

                                    } else {
                                        LogUtil.debug("shareDefault", "packageName" + localResolveInfo.activityInfo.packageName + "name" + localResolveInfo.activityInfo.name);

                                        Intent localIntent = new Intent(
                                                "android.intent.action.SEND");
                                        localIntent.setType("video/*");
                                        localIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                        localIntent.putExtra(
                                                Intent.EXTRA_TEXT,
                                                "#clipcrafter made with @clipcrafter");
                                        localIntent.setComponent(new ComponentName(
                                                localResolveInfo.activityInfo.packageName,
                                                localResolveInfo.activityInfo.name));
                                        startActivity(localIntent);
                                        break;
                                    }

                                }
                            }
                        } else {
                            // Channel 0 opens ShareActivity with the export type string 4 and the
                            // draft and ads flags set, then finishes this activity.
                            Intent intent = new Intent();
                            intent.setClass(context, ShareActivity.class);
                            intent.putExtra("path", exportPath);
                            intent.putExtra("exporttype", "4");
                            intent.putExtra("date", mediaDatabase);
                            intent.putExtra("isDraft", true);
                            intent.putExtra("enableads", true);
                            intent.putExtra("export2share", true);
                            intent.putExtra("shareChannel", shareChannel);
                            VideoEditorApplication.shareEnterMode = 0;
                            context.startActivity(intent);
                            ((Activity) (context)).finish();
                            ExportState.outputPath = null;
                        }

                    }
                    break;
                case 23://MSG_STOP_WORK
                    // Stop-work message: the notifier is updated with a null bean and the flag
                    // set, the export is marked cancelled, and message 24 runs the shared
                    // teardown.
                    if (exportNotifier != null) {
                        exportNotifier.update(null, true);
                    }
                    exportCancelled = true;
                    handler.sendEmptyMessage(24);
                    break;
                case -1:
                    // Error text arrives in msg.obj; only errors that mention MediaCodecRecorder
                    // or EncodeThread are handled, and any other text is just logged.
                    if (msg.obj != null) {
                        String exInfo = (String) msg.obj;
                        LogUtil.info(null, "FullScreenExportActivity exInfo:" + exInfo);
                        if (exInfo != null) {
                            if (exInfo.contains("MediaCodecRecorder") || exInfo.contains("EncodeThread")) {
                                TimedToast.show(R.string.export_hw_encoder_err_auto_change_to_sw);
                                MobclickAgent.onEvent(context, "HW_ENCODER_ERR");
                                // Device details (OS, model, CPU, free storage, screen size) are
                                // sent with the error as one analytics event.
                                HashMap<String, String> paramsDevice = new HashMap<>();
                                paramsDevice.put("osVersion", DeviceUtil.getSdkInt() + " " + DeviceUtil.getAndroidVersionName());
                                paramsDevice.put("device", DeviceUtil.getDeviceModel());
                                paramsDevice.put("cpuCommand", DeviceUtil.getCpuAbi());
                                paramsDevice.put("cpuName", DeviceUtil.getCpuName());
                                paramsDevice.put("cpuCoreNum", "" + DeviceUtil.getCpuCoreCount());
                                // Free storage is formatted against 1073741824 bytes, which is
                                // 2^30.
                                paramsDevice.put("romMemory", "" + FileUtil.formatSize(Tools.getAvailableSize(1), 1073741824L));
                                paramsDevice.put("screenWH", "" + DeviceUtil.getScreenLongSide(context) + "*" + DeviceUtil.getScreenShortSide(context));
                                MobclickAgent.onEvent(context, "HW_ENCODER_ERR_DEVICE_INFO", paramsDevice.toString());
                                // Recovery happens in two steps. On the first encoder error, if
                                // the rate control id is not 2, it is switched to 2 and output is
                                // retried. On an error when it is already 2, software encoding is
                                // forced in settings, the failure is counted, and the switch is
                                // saved into the draft.
                                if (FxConfig.getVideoRateControlId() != 2) {
                                    LogUtil.info(logTag, "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                                    MobclickAgent.onEvent(context, "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                                    FxConfig.setVideoRateControlId(2);
                                } else {

                                    SettingsUtil.setSwEncodeForced(context, true);
                                    SettingsUtil.setHwEncodeState(context, 0);
                                    SettingsUtil.setHwEncodeErrorCount(context, SettingsUtil.getHwEncodeErrorCount(context) + 1);
                                    // On the path where initViews skipped attaching the GL view,
                                    // the view is added before the switch to software rendering.
                                    if (FxConfig.debugLogging) {
                                        glContainer.addView(videoPlayer.getGLView());
                                    }
                                    FxConfig.debugLogging = false;
                                    FxConfig.analyticsEnabled = true;
                                    if (mediaDatabase != null) {
                                        mediaDatabase.isSWEncodeMode = true;
                                        if (gifPhotoActivity == null || gifVideoActivity == null) {
                                            saveDraft();
                                        }
                                    }

                                }
                                // Both steps restart output through message 52.
                                handler.sendEmptyMessage(52);
                            }
                        }
                    }
                    break;
                case 52://FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED
                    LogUtil.info(null, "Export FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED received~");
                    // beginOutput runs on a new thread so the main looper keeps handling progress
                    // messages; the GIF flags and size in ExportState are set before it starts.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (videoPlayer != null) {
                                LogUtil.info(null, "Export BeginOutput start~");
                                if (gifPhotoActivity != null && gifPhotoActivity.equalsIgnoreCase("gif_photo_activity") || gifVideoActivity != null && gifVideoActivity.equalsIgnoreCase("gif_video_activity")) {
                                    ExportState.isGif = true;
                                    ExportState.gifWidth = exportWidth;
                                    ExportState.gifHeight = exportHeight;
                                } else {
                                    ExportState.isGif = false;
                                }
                                videoPlayer.beginOutput(
                                        exportQuality,
                                        exportWidth,
                                        exportHeight);
                            }
                        }
                    }).start();
                    break;
                case 1000://MSG_TEXT_TICKER
                    // The index wraps around; with three tips the order is 0, 1, 2, 0, and so on.
                    if (contextIndex >= contextTexts.length) {
                        contextIndex = 0;
                    }
                    contextText.setText(contextTexts[contextIndex]);
                    contextIndex++;
                    break;

                default:
                    break;
            }

        }

    };
    private boolean exportFinished;
    /**
     * If the share fails, a tips dialog explains it. Clicking it or dismissing it opens
     * ShareResultActivity, and the exportFinished check makes that happen only once, since a click
     * can be followed by a dismiss.
     */
    private MeipaiHelper.ShareCallback shareCallback = new MeipaiHelper.ShareCallback() {
        @Override
        public void onShareFailed() {
            DialogUtils.showTips(context,
                    getString(R.string.editor_text_dialog_title),
                    getString(R.string.share_wei_xin_friend_maseege), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (exportFinished) {
                                exportFinished = false;
                                Intent intent = new Intent();
                                intent.setClass(context, ShareResultActivity.class);
                                intent.putExtra("shareChannel", shareChannel);
                                intent.putExtra("export2share", true);
                                intent.putExtra("path", exportPath);
                                intent.putExtra("trimOrCompress", (false));
                                intent.putExtra("exporttype", exportType);
                                intent.putExtra("gif_video_activity", gifVideoActivity);
                                intent.putExtra("gif_photo_activity", gifPhotoActivity);
                                intent.putExtra("editorType", editorType);
                                intent.putExtra("date", mediaDatabase);
                                intent.putExtra("exportvideoquality", exportQuality);
                                context.startActivity(intent);
                                ((Activity) (context)).finish();
                                ExportState.outputPath = null;
                            }
                        }
                    }).setOnDismissListener(
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (exportFinished) {
                                exportFinished = false;
                                // 跳转到分享结果页
                                Intent intent = new Intent();
                                intent.setClass(context, ShareResultActivity.class);
                                intent.putExtra("shareChannel", shareChannel);
                                intent.putExtra("export2share", true);
                                intent.putExtra("path", exportPath);
                                intent.putExtra("trimOrCompress", (false));
                                intent.putExtra("exporttype", exportType);
                                intent.putExtra("editorType", editorType);
                                intent.putExtra("gif_video_activity", gifVideoActivity);
                                intent.putExtra("gif_photo_activity", gifPhotoActivity);
                                intent.putExtra("date", mediaDatabase);
                                intent.putExtra("exportvideoquality", exportQuality);
                                context.startActivity(intent);
                                ((Activity) (context)).finish();
                                ExportState.outputPath = null;
                            }
                        }
                    }
            );
        }
    };
    private PackageManager packageManager;
    private String gifVideoActivity;
    private String gifPhotoActivity;
    String instagramUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.instagram.android";
    String youtubeUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.pelverio.android.youtube";
    String facebookUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.facebook.katana";

    /**
     * Defaults used until onCreate reads the intent: quality 1, export type -1, share channel 0,
     * empty names and no player or engine.
     */
    public FullScreenExportActivity() {
        context = null;
        logTag = "FullScreenExportActivity";
        videoPlayer = null;
        contextIndex = 0;
        editorEngine = null;
        mediaDatabase = null;
        pendingSetup = false;
        exportNotifier = null;
        exportCancelled = false;
        exporting = false;
        exportState = 0;
        exportQuality = 1;
        abortRequested = false;
        screenOn = true;
        restorePending = false;
        windowFocused = true;
        shareState = 0;
        shareOrder = 0;
        fullScreenFlag = false;
        shareChannel = 0;
        exportType = -1;
        editorType = "";
        whatsappUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.whatsapp";
        lineUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=jp.naver.line.android";
        weixinUrl = "http://weixin.qq.com/";
        youkuUrl = "http://mobile.youku.com/index/wireless";
        weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
        exportName = "";
        ordinal = 0;
        destroyFlag = false;
        exportFinished = false;
        wakeLock = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //需要根据屏幕尺寸调整布局，实现可视化
        LogUtil.info(logTag, "onCreate begin");
        super.onCreate(savedInstanceState);
        // context is this activity; the share code casts it to Activity to finish.
        context = this;
        instance = this;
        // Keeps the screen on for the whole export; onResume also takes a wake lock.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Gives the crash handler this handler so it can post to it; the -1 case handles error
        // text posted this way.
        CrashHandler.getInstance().setHandler(handler);

        packageManager = getPackageManager();

        Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        exportQuality = getIntent().getIntExtra("exportvideoquality", 1);

        //根据各手机屏幕实际尺寸，动态调整各组件尺寸
        DisplayMetrics dMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dMetrics);

        screenWidth = dMetrics.widthPixels;
        screenHeight = dMetrics.heightPixels;

        // Falls back to the display size when the editor passed no GL view size.
        glWidth = intent.getIntExtra("glViewWidth", screenWidth);
        glHeight = intent.getIntExtra("glViewHeight", screenHeight);

        // The share channel, name, ordinal and GIF markers all come from the launching intent; a
        // GIF export is one where either marker string equals its expected value, ignoring case.
        shareChannel = intent.getIntExtra("shareChannel", 0);
        exportName = intent.getStringExtra("name");
        ordinal = intent.getIntExtra("ordinal", 0);
        gifVideoActivity = intent
                .getStringExtra("gif_video_activity");
        gifPhotoActivity = intent
                .getStringExtra("gif_photo_activity");


        String exportType_temp = intent.getStringExtra("exporttype");
        if (exportType_temp != null) {
            exportType = Integer.valueOf(exportType_temp);
        }

        editorType = intent.getStringExtra("editorType");
        if (editorType == null) {
            editorType = "";
        }

        //横竖屏幕 转换适配比例

        boolean isLand = glWidth > glHeight;
        // Fits the GL view to the screen while keeping the project's aspect ratio. isLand stays
        // true only when a wide frame is fitted to the swapped screen; isFitWidth marks a wide
        // frame letterboxed into the screen as it is.
        boolean isFitWidth = false;
        if (isLand) {
            float ratio = glWidth * 1.0f / glHeight;
            // linesize is a short-side size: FxConfig.lowShortSide for quality 2 and 3, otherwise
            // a FxConfig size chosen by aspect band (below 1.3, below 1.7, or wider).
            int linesize = FxConfig.lowShortSide;
            int base = FxConfig.lowShortSide;
            if (exportQuality == 2 || exportQuality == 3) {
                linesize = base;
            } else {
                if (ratio < 1.3f) {
                    linesize = FxConfig.previewWidth;
                } else if (ratio < 1.7f) {
                    linesize = FxConfig.previewHeight;
                } else {
                    linesize = FxConfig.thumbSize;
                }
            }
            // cW is the candidate width rounded down to a multiple of 8; it only decides whether
            // the screen must be treated as rotated.
            int cW = (int) (ratio * linesize) / 8 * 8;
            int cH = linesize / 8 * 8;
            screenWidth = dMetrics.widthPixels;
            screenHeight = dMetrics.heightPixels;
            // For example, 1280x720 on a 1080x2340 display, if cW exceeds 1080: the screen is
            // swapped to 2340x1080, and since 720*2340/1280 = 1316 > 1080 the view becomes
            // 1280*1080/720 = 1920 by 1080.
            if (cW > screenWidth) {
                // 导出宽度超过屏幕宽度时，按交换后的屏幕宽高适配
                screenHeight = dMetrics.widthPixels;
                screenWidth = dMetrics.heightPixels;
                if (glHeight * screenWidth / glWidth > screenHeight) {
                    glWidth = glWidth * screenHeight / glHeight;
                    glHeight = screenHeight;
                } else {
                    glHeight = glHeight * screenWidth / glWidth;
                    glWidth = screenWidth;
                }
            } else if (glWidth * screenHeight / glHeight > screenWidth) {
                glHeight = glHeight * screenWidth / glWidth;
                glWidth = screenWidth;
                isLand = false;
                isFitWidth = true;
            } else {
                glWidth = glWidth * screenHeight / glHeight;
                glHeight = screenHeight;
                isLand = false;
                isFitWidth = true;
            }
        } else {
            // Tall frames use the same size selection, with the ratio taken as height over width.
            float ratio = glHeight * 1.0f / glWidth;
            int linesize = FxConfig.lowShortSide;
            int base = FxConfig.lowShortSide;
            if (exportQuality == 2 || exportQuality == 3) {
                linesize = base;
            } else {
                if (ratio < 1.3f) {
                    linesize = FxConfig.previewWidth;
                } else if (ratio < 1.7f) {
                    linesize = FxConfig.previewHeight;
                } else {
                    linesize = FxConfig.thumbSize;
                }
            }
            int cW = (int) (ratio * linesize) / 8 * 8;
            int cH = linesize / 8 * 8;
            screenWidth = dMetrics.widthPixels;
            screenHeight = dMetrics.heightPixels;
            // mW is the width at full screen height; if that is wider than the screen, fit to full
            // width instead. For example, 720x1280 on a 1080x2340 display gives mW = 720*2340/1280
            // = 1316 > 1080, so the view becomes 1080 by 1280*1080/720 = 1920.
            int mW = glWidth * screenHeight / glHeight;
            if (mW > screenWidth) {
                glHeight = glHeight * screenWidth / glWidth;
                glWidth = screenWidth;
            } else {
                glWidth = mW;
                glHeight = screenHeight;
            }
        }
        LogUtil.info(logTag, "onCreate formatExportSize befor glWidth:" + glWidth + " glHeight:" + glHeight);
        //对于720*1280或1280*720，1080*1920分辨率进行微调
        if (Math.abs(glWidth - 720) <= 16 && Math.abs(glHeight - 1280) <= 16) {
            glWidth = 720;
            glHeight = 1280;
        } else if (Math.abs(glHeight - 720) <= 16 && Math.abs(glWidth - 1280) <= 16) {
            glWidth = 1280;
            glHeight = 720;
        }

        if (Math.abs(glWidth - 1080) <= 16 && Math.abs(glHeight - 1920) <= 16) {
            glWidth = 1080;
            glHeight = 1920;
        } else if (Math.abs(glHeight - 1080) <= 16 && Math.abs(glWidth - 1920) <= 16) {
            glWidth = 1920;
            glHeight = 1080;
        }

        LogUtil.info(logTag, "onCreate formatExportSize after glWidth:" + glWidth + " glHeight:" + glHeight);

        // Wide output uses the long side as the export width. In the rotated case the GL view
        // itself is transposed, so a 1920x1080 export has a 1080x1920 view. Fit-width frames keep
        // the view as it is, and tall output uses the long side as the export height.
        if (isLand) {
            exportWidth = Math.max(glWidth, glHeight);
            exportHeight = Math.min(glWidth, glHeight);
            glWidth = exportHeight;
            glHeight = exportWidth;
        } else if (isFitWidth) {
            exportWidth = Math.max(glWidth, glHeight);
            exportHeight = Math.min(glWidth, glHeight);
        } else {
            exportHeight = Math.max(glWidth, glHeight);
            exportWidth = Math.min(glWidth, glHeight);
        }

        //gif输出特殊调整
        if (gifPhotoActivity != null && gifPhotoActivity.equalsIgnoreCase("gif_photo_activity") || gifVideoActivity != null && gifVideoActivity.equalsIgnoreCase("gif_video_activity")) {

            // GIF output sets the long side to 320, 480 or 640 for quality 1, 2 or 3 (640
            // otherwise) and scales the other side by the frame ratio; for example 1920x1080 at
            // quality 1 becomes 320 by (int)(320 / 1.777...) = 180.
            int linesize = 640;
            switch (exportQuality) {
                case 1:
                    linesize = 320;
                    break;
                case 2:
                    linesize = 480;
                    break;
                case 3:
                    linesize = 640;
                    break;
                default:
                    break;
            }
            float ratio = exportWidth * 1.0f / exportHeight;
            if (exportWidth > exportHeight) {
                exportWidth = linesize;
                exportHeight = (int) (exportWidth / ratio);
            } else {
                exportHeight = linesize;
                exportWidth = (int) (exportHeight * ratio);
            }
        }
        // A display whose width times height equals 480*320 gets the compact layout.
        if (VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight == 480 * 320) {
            setContentView(R.layout.activity_fullscreen_export_480x320);
        } else {
            setContentView(R.layout.activity_fullscreen_export);
        }
        // initViews must run after the sizing above, because it hands glWidth, glHeight and the
        // export size to the player and FxManager.
        initViews();


        //监听熄屏亮屏
        screenMonitor = new ScreenStateMonitor(this);
        screenMonitor.setListener(new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                LogUtil.info(logTag, "onScreenOn");
                screenOn = true;
            }

            @Override
            public void onScreenOff() {
                LogUtil.info(logTag, "onScreenOff");
                screenOn = false;
            }
        });
    }

    /**
     * 导出取消
     */
    @Override
    public void onBackPressed() {

        if (gifVideoActivity != null && gifVideoActivity.equalsIgnoreCase("gif_video_activity") || gifPhotoActivity != null && gifPhotoActivity.equalsIgnoreCase("gif_photo_activity")) {
            //gif导出下不支持中断操作
            TimedToast.show(R.string.export_output_title);
        } else {
            // Outside GIF export, back goes through the same two-press abort as the cancel button.
            abortExport();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.info(logTag, "onWindowFocusChanged begin " + " hasFocus:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        windowFocused = hasFocus;
        if (!hasFocus) {
            LogUtil.info(logTag, "onWindowFocusChanged-wh hasFocus == false");
        } else {

            // The engine starts on the first focus gain, once the layout is on screen and the GL
            // view has a size; pendingSetup limits this to one start.
            if (pendingSetup) {
                pendingSetup = false;
                showExportInfoTip();
                updateProgress(0);
                startEngine();
                LogUtil.info(logTag, "onWindowFocusChanged glWidth:" + videoPlayer.getGLView().getWidth() + " glHeight:" + videoPlayer.getGLView().getHeight() + " glExportWidth:" + exportWidth + " glExportHeight:" + exportHeight);
            }
            restorePending = false;
        }

    }

    /**
     * 初始化页面UI
     */
    private void initViews() {
        glContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
        // Cleared by the first window focus, which then starts the engine.
        pendingSetup = true;
        FxManager.init();

        // The player posts to this activity's handler, so its messages land in the switch above.
        videoPlayer = new VideoPlayer(this, handler);
        videoPlayer.setExportName(exportName);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.glWidth, this.glHeight);

        videoPlayer.getGLView().setLayoutParams(lp);
        videoPlayer.getGLView().setVisibility(View.VISIBLE);
        // FxManager receives the export size, not the GL view size.
        FxManager.setScreenSize(exportWidth, exportHeight);
        // Alpha 0 keeps the GL view invisible while it renders for export.
        videoPlayer.getGLView().setAlpha(0);
        // When FxConfig.debugLogging is set, the GL view is not attached here; the -1 error case
        // attaches it before it clears that flag.
        if (!FxConfig.debugLogging) {
            glContainer.addView(videoPlayer.getGLView());
        }

        exportLayout = (RelativeLayout) findViewById(R.id.fm_export);
        progressBar = (ProgressBar) findViewById(R.id.ProgressBar_circular);
        progressBar.setProgress(0);
        progressText = (TextView) findViewById(R.id.ProgressBar_circular_text);
        progressText.setText("0%");
        tipsText = (TextView) findViewById(R.id.tv_export_tips);
        // Quality 3 shows the 1080p tip, except for GIF output.
        if (exportQuality == 3) {
            if (gifPhotoActivity != null && gifPhotoActivity.equalsIgnoreCase("gif_photo_activity") || gifVideoActivity != null && gifVideoActivity.equalsIgnoreCase("gif_video_activity")) {
                ((TextView) findViewById(R.id.tv_export_1080p_tips)).setVisibility(View.INVISIBLE);
            } else {
                ((TextView) findViewById(R.id.tv_export_1080p_tips)).setVisibility(View.VISIBLE);
            }
        }
        cancelButton = (Button) findViewById(R.id.bt_export_cancel);
        backstageButton = (Button) findViewById(R.id.bt_export_backstage);
        backstageButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        backstageButton.getPaint().setAntiAlias(true);
        // The background button starts hidden; its handler only sends a home-screen intent.
        backstageButton.setVisibility(View.GONE);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gifVideoActivity != null && gifVideoActivity.equalsIgnoreCase("gif_video_activity") || gifPhotoActivity != null && gifPhotoActivity.equalsIgnoreCase("gif_photo_activity")) {
                    TimedToast.show(R.string.export_output_title);
                } else {
                    if (mediaDatabase != null) {
                        if (mediaDatabase.getClipArray() != null) {

                            // The clip count goes into the cancel statistics event before the
                            // abort request.
                            JSONObject param = new JSONObject();
                            try {
                                param.put("片段数", mediaDatabase.getClipArray().size());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            StatisticsUtil.onEventObject("取消导出", param);

                        }
                    }
                    abortExport();
                }
            }
        };
        cancelButton.setOnClickListener(click);
        backstageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        });
        contextText = (TextView) findViewById(R.id.tv_full_context);
        contextTexts = getResources().getStringArray(R.array.text_full_context);
        // The ticker shows the first tip at once and runs until onDestroy.
        startProgressTicker();
    }

    @Override
    protected void onRestart() {
        LogUtil.info(logTag, "onRestart begin");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        LogUtil.info(logTag, "onStart begin");
        super.onStart();
    }

    @Override
    protected void onPause() {
        LogUtil.info(logTag, "onPause begin");
        // The wake lock is released here and taken again in onResume, so it is held only while the
        // activity is resumed.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtil.info(logTag, "onResume begin");
        super.onResume();
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
            wakeLock.acquire();
        }
        // When the user returns after an external share app opened, the finished export moves on
        // to ShareResultActivity, and this activity finishes.
        if (exportFinished) {
            exportFinished = false;
            Intent intent = new Intent();
            intent.setClass(context, ShareResultActivity.class);
            intent.putExtra("gif_video_activity", gifVideoActivity);
            intent.putExtra("gif_photo_activity", gifPhotoActivity);
            intent.putExtra("shareChannel", shareChannel);
            intent.putExtra("export2share", true);
            intent.putExtra("path", exportPath);
            intent.putExtra("trimOrCompress", false);
            intent.putExtra("exporttype", exportType);
            intent.putExtra("editorType", editorType);
            intent.putExtra("date", mediaDatabase);
            intent.putExtra("exportvideoquality", exportQuality);
            context.startActivity(intent);
            ((Activity) (context)).finish();
            ExportState.outputPath = null;
        }

    }

    @Override
    protected void onStop() {
        LogUtil.info(logTag, "onStop begin");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.info(logTag, "onDestroy begin");
        LogUtil.debug("WebViewURLAd", "onDestroy");
        // Stops the tip ticker by removing both the runnable and any queued 1000 message, so no
        // tip update reaches views after destroy.
        if (tickerRunnable != null) {
            handler.removeCallbacks(tickerRunnable);
        }
        handler.removeMessages(1000);
        destroyFlag = false;
        // Export statics are reset here even if message 24 never ran.
        VideoPlayer.exportFlag = false;
        VideoPlayer.outPutMode = false;
        FxConfig.isFirstRun = false;
        LogUtil.info(logTag, "Set MyView.outPutMode----6 = " + VideoPlayer.outPutMode);
        super.onDestroy();

        screenMonitor.unregister();
        // When lowShortSide is 1080 and both saved values are non-zero, lowShortSide and
        // hdLongSide are restored from statusCode and errorCount, and the saved values are set to
        // zero.
        if (FxConfig.lowShortSide == 1080) {
            if (FxConfig.statusCode != 0 && FxConfig.errorCount != 0) {
                FxConfig.lowShortSide = FxConfig.statusCode;
                FxConfig.hdLongSide = FxConfig.errorCount;
                FxConfig.statusCode = 0;
                FxConfig.errorCount = 0;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.info(logTag, "onConfigurationChanged begin");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 显示导出详情提示
     */
    private void showExportInfoTip() {
        // Test mode only: shows a toggle for the FxConfig show-subtitles setting, whose label
        // names the action the next tap will perform.
        if (Tools.isTestMode(context)) {
            final RelativeLayout showExportInfoTipLayout = (RelativeLayout) findViewById(R.id.rl_show_exportinfo_tip);
            final TextView showExportInfoTipTxt = (TextView) findViewById(R.id.tv_show_exportinfo_tip);
            if (FxConfig.getShowSubtitles(context)) {
                showExportInfoTipTxt.setText("关闭导出详情");
            } else {
                showExportInfoTipTxt.setText("打开导出详情");
            }
            showExportInfoTipLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isShowSubtitles = FxConfig.getShowSubtitles(context);
                    if (!isShowSubtitles) {
                        showExportInfoTipTxt.setText("关闭导出详情");
                    } else {
                        showExportInfoTipTxt.setText("打开导出详情");
                    }
                    FxConfig.setShowSubtitles(context, !isShowSubtitles);
                }
            });
            showExportInfoTipLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新导出进度
     *
     * @param progress 当前导出进度
     */
    private void updateProgress(int progress) {
        // Expects a percentage from 0 to 100, as mapped by message 22, and mirrors it in the text
        // as "n%".
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    /**
     * 开始合成
     */
    private void startEngine() {
        // The guard lets startEngine run once. The player is switched to export mode before the
        // engine is built with the export size and project.
        if (editorEngine == null) {
            videoPlayer.setPlayMode(0, 1);
            videoPlayer.setPreviewMode(false);
            videoPlayer.setExportMode(true);
            editorEngine = new EditorEngine(this, videoPlayer,
                    handler);
            editorEngine.setExportSize(exportWidth, exportHeight);
            editorEngine.setMediaDatabase(mediaDatabase);
            editorEngine.startExport(true, 0);
            // exporting is set before message 21 and before any progress message is handled,
            // because both are queued on the same main handler and this method runs on it.
            exporting = true;
            Message msg = new Message();
            msg.what = 21;
            handler.sendMessage(msg);
        }
    }

    /**
     * 取消合成
     */
    private void abortExport() {

        // Cancel takes two steps: the first call shows a warning and opens a two-second window,
        // and a call inside that window aborts the current stage.
        if (abortRequested) {
            // Stage 1 aborts the muxer. Stage 0 aborts the software encoder, or on the hardware
            // path stops the encode loop through VideoPlayer.encodeFrameIsNotEnded and, when
            // FxConfig.isMuted, also aborts the muxer and records that in ExportState.
            if (1 == exportState) {
                LogUtil.info("JNIMsg", "VideoMuxer.nativeAbortTranscodingRunningInfo called");
                VideoMuxer.nativeAbortTranscodingRunningInfo();
            } else if (0 == exportState) {
                if (!FxConfig.debugLogging) {
                    LogUtil.info("JNIMsg", "VideoEncoder.AbortEncode called");
                    VideoEncoder.AbortEncode();
                } else {
                    LogUtil.info("JNIMsg", "hw VideoEncoder.AbortEncode called");

                    //使编码线程退出
                    VideoPlayer.encodeFrameIsNotEnded = false;
                    LogUtil.info(logTag, "Set encodeFrameIsNotEnded----9 = " + VideoPlayer.encodeFrameIsNotEnded);
                    LogUtil.info(logTag, "video_hw_decode_encode_asymutex_enable:" + FxConfig.isMuted);
                    if (FxConfig.isMuted) {
                        VideoMuxer.nativeAbortTranscodingRunningInfo();
                        ExportState.muxerAborted = true;
                    }

                }
            }

            // The abort only sets the cancel flag here; the teardown runs when message 24 arrives
            // and reads it.
            exportCancelled = true;
            MobclickAgent.onEvent(context, "OUTPUT_STOP_EXPORTING");
        } else {
            TimedToast.show(context.getResources().getString(R.string.stop_exporting_video_tip), -1, 1);
            // The window is timed on a plain thread that sleeps 2000 ms; abortRequested is written
            // from that thread and read on the main thread.
            new Thread() {
                @Override
                public void run() {
                    abortRequested = true;
                    try {
                        Thread.sleep(2000);
                        abortRequested = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * 导出取消动画
     *
     * @param view
     */
    public void showAnimation(View view) {
        // Rotates the view by 270 degrees about its own centre in 10 ms and keeps the end pose.
        RotateAnimation rotateAnim = new RotateAnimation(0, 270, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(10);
        rotateAnim.setFillAfter(true);
        view.startAnimation(rotateAnim);

    }

    /**
     * Looks up a MediaStore video by file path and returns its content Uri string, built as the
     * external video Uri plus "/" plus the row's _ID, or null if no row matches. Any exception
     * shows the share error toast, logs an analytics event and returns null.
     */
    public static String getVideoUriFromPath(Context context, String videoPath) {
        ContentResolver contentResolver = context.getContentResolver();
        String videoUriStr = null;
        // 根据path把视频的id取出来
        try {
            String wherecls = MediaStore.Video.Media.DATA;
            Uri uri = MediaStore.Video.Media.getContentUri("external");
            String[] projection = new String[]{MediaStore.Video.Media._ID};
            // 查询的条件 ， 接受参数
            String where = wherecls + " LIKE ?";

            // 查询条件接收的值
            String[] selectionArgs = {videoPath};
            // The path is the single LIKE argument, matched against the DATA column.
            Cursor cursor = contentResolver.query(uri, projection, where, selectionArgs, null);
            // 只取第一个
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            LogUtil.debug("cxs", "columnIndex=" + columnIndex);
            // When no row matches, the result is null; otherwise the first row's id is used.
            if (cursor.getCount() == 0) {
                videoUriStr = null;
            } else {
                long videoId = cursor.getLong(columnIndex);
                cursor.close();
                if (videoId != -1) {
                    videoUriStr = uri.toString() + "/" + videoId;
                } else {
                    videoUriStr = null;
                }
                LogUtil.info("cxs", "videoUriStr=" + videoUriStr);
            }


        } catch (Exception e) {
            TimedToast.show(context.getResources().getString(R.string.share_info_error), -1, 1);
            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
        }
        return videoUriStr;
    }

    /**
     * Writes the current project to the draft box on a new thread, so callers on the main thread
     * don't wait for the write.
     */
    public void saveDraft() {
        new Thread() {
            @Override
            public void run() {
                VideoEditorApplication.getInstance().getDraftBoxManager().updateDraft(mediaDatabase);
            }
        }.start();
    }

    /**
     * 每5秒显示一条导出提示文案
     */
    private void startProgressTicker() {
        // The first tip shows at once, then one every 5000 ms. The runnable reposts itself;
        // onDestroy removes it.
        tickerRunnable = new Runnable() {
            @Override
            public void run() {
                // Each tick queues message 1000, which shows the next tip on the main thread.
                Message message = new Message();
                message.what = 1000;
                handler.sendMessage(message);
                handler.postDelayed(this, 5000);
            }
        };
        handler.post(tickerRunnable);
    }

}
