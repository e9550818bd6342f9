package media.video.music.slideshow.effect.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Messenger;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.editor.VsCommunity.Api.VSApiInterFace;

import hl.productor.fxlib.FxConfig;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.model.ThirdPartGalleryLauncher;
import media.video.music.slideshow.effect.service.FxBgExportService;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.PermissionUtils;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * Screen that starts a video export and handles back navigation once it is done. Export settings
 * are passed on through Intent extras. The hardware/software codec choice lives in static FxConfig
 * flags, so it carries over to whatever screen or service runs the export.
 */
public class ShareActivity extends BaseActivity implements VSApiInterFace {
    private Context context;
    private FrameLayout frameLayout;
    private MediaDatabase mediaDatabase;
    private int glViewWidth;
    private int glViewHeight;
    private String audioPath = "";
    private int ordinal = 0;
    private int editType = -1, exportMode;
    private String editorType = "";
    int exportCount = 0;
    String outputPath;
    boolean flagDone = false;
    public static boolean finishRequested = false;
    public static ShareActivity instance = null;
    private String outputFormat = "";
    String facebookUrl = VideoEditorApplication.storeUrl + "apps/details?id=com.facebook.katana";
    private int exportMode2 = 0;
    Dialog exportDialog = null;
    boolean backgroundExport = false;
    Dialog dialog = null;
    int state = 0;

    private void startExport(final int sharechannel, final ResolveInfo paramResolveInfo) {
        LogUtil.info("ShareActivity", "checkFloatPermission is called~");
        if (!isExportMediaValid(true)) {
            finish();
            return;
        }

        // isSWEncodeMode是否强制软件编码
        FxConfig.loggingEnabled = FxConfig.debugLogging;// 保存硬件编码设置，以便恢复
        LogUtil.info("ShareActivity", "exportInFullScreenExportActivity isSWEncodeMode:" + mediaDatabase.isSWEncodeMode + " video_hw_encode_enable:" + FxConfig.debugLogging);
        FxConfig.needsRestart = FxConfig.cacheEnabled;
        LogUtil.info("ShareActivity", "exportInFullScreenExportActivity isSWDecodeMode:" + mediaDatabase.isSWDecodeMode + " video_hw_decode_enable:" + FxConfig.cacheEnabled);
        if (isEnoughSpace3() == false) {
            LogUtil.info("ShareActivity", "Export Video Space Is Not Enough~");
            return;
        }
        LogUtil.info("ShareActivity", "Export Video Space Is Enough~");
        new Thread(new Runnable() {
            @Override
            public void run() {
                addExportVideoInfoToUmeng2();
            }
        }).start();
        // The draft marker has three states here. -1 means no attempt is pending, so it becomes 0
        // and is saved before exporting. Finding 0 again on the next call means the earlier
        // attempt never reset it, which triggers one step of fallback.
        if (mediaDatabase.isDraftExportSuccessful == -1) {
            mediaDatabase.isDraftExportSuccessful = 0;
            saveClipDatabase();
        } else if (mediaDatabase.isDraftExportSuccessful == 0) {
            // 上次导出未成功，先改用CBR码率，再改用软件编解码方式导出
            if (FxConfig.getVideoRateControlId() != 2) {
                LogUtil.info("ShareActivity", "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                MobclickAgent.onEvent(context, "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                FxConfig.setVideoRateControlId(2);
            } else {
                mediaDatabase.isSWDecodeMode = true;// 是强制软件解码模式
                mediaDatabase.isSWEncodeMode = true;// 是强制软件编码模式
                saveClipDatabase();
            }
        }
        // The forced software modes saved in the draft take precedence over the resolution check
        // below.
        if (mediaDatabase.isSWDecodeMode) {
            FxConfig.cacheEnabled = false;// 软件解码
        }
        if (mediaDatabase.isSWEncodeMode) {
            FxConfig.debugLogging = false;// 软件编码
        } else {
            // Hardware codecs stay on if at least one clip reaches 176x144 in either orientation.
            // Sides are compared long to long and short to short. A 144x176 portrait clip gives
            // long 176 and short 144 and passes. A 200x100 clip has short side 100 and fails. A
            // null or empty clip list leaves this false, so both codecs switch to software.
            boolean minHWSupport = false;
            ArrayList<MediaClip> fileList = mediaDatabase.getClipArray();
            if (fileList != null) {
                int count = fileList.size();
                for (int i = 0; i < count; ++i) {
                    MediaClip clip = fileList.get(i);
                    LogUtil.info("ShareActivity", "exportInFullScreenExportActivity cacheImagePath:" + clip.cacheImagePath);
                    int mediaWidth = 0, mediaHeight = 0;
                    // When a cached picture exists, its size is checked instead of the clip's own
                    // size.
                    if (clip.cacheImagePath != null) {
                        mediaWidth = Math.max(clip.getCachePictrueRealWidth(), clip.getCachePictrueRealHeight());
                        mediaHeight = Math.min(clip.getCachePictrueRealWidth(), clip.getCachePictrueRealHeight());
                    } else {
                        mediaWidth = Math.max(clip.getWidthReal(), clip.getHeightReal());
                        mediaHeight = Math.min(clip.getWidthReal(), clip.getHeightReal());
                    }
                    // 判断素材分辨率是否达到硬件编码支持的最小分辨率176*144
                    int videoSupportImageWidth = 176;
                    int videoSupportImageHeight = 144;
                    int supportWidth = Math.max(videoSupportImageWidth, videoSupportImageHeight);
                    int supportHeight = Math.min(videoSupportImageWidth, videoSupportImageHeight);
                    LogUtil.info("ShareActivity", "exportInFullScreenExportActivity mediaWH[" + mediaWidth + "," + mediaHeight + "], supportWH[" + supportWidth + "," + supportHeight + "]");
                    if(mediaWidth >= supportWidth && mediaHeight >= supportHeight) {
                        minHWSupport = true;
                        break;
                    }
                }
            }
            LogUtil.info("ShareActivity", "exportInFullScreenExportActivity minHWSupport:" + minHWSupport);
            if (!minHWSupport) {
                FxConfig.debugLogging = false;// 软件编码
                FxConfig.cacheEnabled = false; //软件解码
            }
        }

        // On API 23 and above, the overlay and background-export branch below is never taken.
        // showExportDialog then always sends the export to FullScreenExportActivity.
        if(DeviceUtil.getSdkVersion() >= 23){
            FxConfig.showProgress = false;
        }
        if (FxConfig.showProgress) {
            FxConfig.isFirstRun = true;
            final int videoExportBackground = SettingsUtil.getVideoExportBackground(context, 0);
            LogUtil.info("ShareActivity", "checkFloatPermission video_export_background:" + videoExportBackground + " video_hw_encode_enable:" + FxConfig.debugLogging);
            // The prompt is only shown for software encoding when the stored choice is not 1.
            // Hardware encoding, or an earlier foreground choice, goes straight to
            // showExportDialog.
            if (videoExportBackground != 1 && !FxConfig.debugLogging) {
                if (PermissionUtils.hasOverlayPermission(this) == true) {
                    showExportDialog(sharechannel, paramResolveInfo);
                } else {
                    // 没有悬浮窗权限时，让用户选择去设置后台导出或前台导出
                    if (DeviceUtil.getSdkVersion() < 23) {
                        exportDialog = DialogUtils.showVerticalTips(this, "", getString(R.string.export_dialog_msg), false,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MobclickAgent.onEvent(ShareActivity.this, "OUTPUT_BACKGROUND");
                                        backgroundExport = true;
                                        // Choosing background export restores the saved codec
                                        // flags. It also turns a pending 0 marker back into -1, so
                                        // leaving for settings is not counted as a failed export
                                        // and does not trigger fallback next time.
                                        FxConfig.debugLogging = FxConfig.loggingEnabled;
                                        FxConfig.cacheEnabled = FxConfig.needsRestart;
                                        if (mediaDatabase != null && mediaDatabase.isDraftExportSuccessful == 0) {
                                            mediaDatabase.isDraftExportSuccessful = -1;
                                            saveClipDatabase();
                                        }
                                        PermissionUtils.openAppSettings(ShareActivity.this, getPackageName());
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MobclickAgent.onEvent(ShareActivity.this, "OUTPUT_FOREGROUND");
                                        // Saving 1 here makes later exports skip this prompt,
                                        // since the check above only prompts when the value is not
                                        // 1.
                                        SettingsUtil.setVideoExportBackground(ShareActivity.this, 1);
                                        SettingsUtil.setExportFlag(ShareActivity.this, -1);
                                        showExportDialog(sharechannel, paramResolveInfo);
                                    }
                                });
                        // The buttons are relabelled after the dialog is built and before it is
                        // shown.
                        Button Ok = (Button) exportDialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
                        Ok.setText(R.string.export_dialog_ok);
                        Button cancel = (Button) exportDialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_cancel);
                        cancel.setText(R.string.export_dialog_cancel);
                        exportDialog.show();
                    }else{
                        showExportDialog(sharechannel, paramResolveInfo);
                    }
                }
            } else {
                showExportDialog(sharechannel, paramResolveInfo);
            }
        } else {
            showExportDialog(sharechannel, paramResolveInfo);
        }
    }

    /**
     * Returns true only if the database exists and holds at least one clip counted by
     * getClipsSize("image/video"). Otherwise it reports a separate event for the null case and the
     * empty case.
     */
    private boolean isExportMediaValid(boolean showToast) {
        LogUtil.info("ShareActivity", "isExportMediaDataValid is called~ showToast：" + showToast + " mMediaDB:" + mediaDatabase);
        boolean isMediaValid = false;
        if (mediaDatabase != null && mediaDatabase.getClipsSize("image/video") > 0) {
            isMediaValid = true;
        } else {
            if (showToast) {
                TimedToast.show(R.string.toast_unexpected_error);
            }
            if (mediaDatabase == null) {
                MobclickAgent.onEvent(this, "EXPORT_MEDIADB_INVALID_IS_NULL");
            } else {
                MobclickAgent.onEvent(this, "EXPORT_MEDIADB_INVALID_SIZE_IS_ZERO");
            }
            isMediaValid = false;
        }

        return isMediaValid;
    }

    /**
     * Reports the codec combination and watermark state, then routes the export. The events read
     * the FxConfig flags as left by startExport, so this must be called after those are set.
     */
    private void showExportDialog(int sharechannel, ResolveInfo paramResolveInfo) {
        LogUtil.info("ShareActivity", "exportInFullScreenExportActivity showExportDialog---77777");
        // 统计导出时使用的硬件/软件编解码方式
        if (DeviceUtil.getSdkVersion() >= 18) {
            if (FxConfig.debugLogging) {
                if (FxConfig.cacheEnabled) {
                    MobclickAgent.onEvent(context, "EXPORT_ABOVE_OS18_HWEN_HWDE");
                } else {
                    MobclickAgent.onEvent(context, "EXPORT_ABOVE_OS18_HWEN_SWDE");
                }
            } else {
                if (FxConfig.cacheEnabled) {
                    MobclickAgent.onEvent(context, "EXPORT_ABOVE_OS18_SWEN_HWDE");
                } else {
                    MobclickAgent.onEvent(context, "EXPORT_ABOVE_OS18_SWEN_SWDE");
                }
            }
        } else {
            if (FxConfig.debugLogging) {
                if (FxConfig.cacheEnabled) {
                    MobclickAgent.onEvent(context, "EXPORT_BELOW_OS18_HWEN_HWDE");
                } else {
                    MobclickAgent.onEvent(context, "EXPORT_BELOW_OS18_HWEN_SWDE");
                }
            } else {
                if (FxConfig.cacheEnabled) {
                    MobclickAgent.onEvent(context, "EXPORT_BELOW_OS18_SWEN_HWDE");
                } else {
                    MobclickAgent.onEvent(context, "EXPORT_BELOW_OS18_SWEN_SWDE");
                }
            }
        }

        if(FxConfig.isLoading) {
            // Divides the total by 1000, for example 12500 becomes 12.5.
            float duration = mediaDatabase.getTotalDuration()/1000.0f;

            MobclickAgent.onEvent(context, "EXPORT_NOT_PRO_VERSION_WITH_GLOBAL_WATERMARK");
            handleLowSpace(duration, glViewWidth, glViewHeight);
        }

        if (FxConfig.isPaused) {
            MobclickAgent.onEvent(context, "EXPORT_NOT_PRO_VERSION_WITH_THEME_WATERMARK");
        }

        if (!FxConfig.isPaused && !VideoEditorApplication.isProVersion()) {
            MobclickAgent.onEvent(context, "EXPORT_NOT_PRO_VERSION_WITH_NO_WATERMARK");
        }

        if (!FxConfig.isPaused && !FxConfig.isLoading && !VideoEditorApplication.isProVersion()) {
            MobclickAgent.onEvent(context, "EXPORT_NOT_PRO_VERSION_WITH_NO_WATERMARK_GLOBAL_AND_THEME");
        }
        if (VideoEditorApplication.isProVersion()) {
            MobclickAgent.onEvent(context, "EXPORT_PRO_VERSION_WITH_NO_WATERMARK");
        }

        // The three launch paths below send the same extras, so keep their keys in step.
        // editorType is only sent by the last two.
        if (!FxConfig.showProgress) {
            if (FxConfig.debugLogging) {
                MobclickAgent.onEvent(context, "EXPORT_HW_ENCODE_BACKGROUND");
            } else {
                MobclickAgent.onEvent(context, "EXPORT_SW_ENCODE_FOREGROUND");
            }
            Intent exportIntent = new Intent(ShareActivity.this, FullScreenExportActivity.class);
            exportIntent.putExtra("serializableImgData", mediaDatabase);
            exportIntent.putExtra("glViewWidth", glViewWidth);
            exportIntent.putExtra("glViewHeight", glViewHeight);
            exportIntent.putExtra("exportvideoquality", exportMode2);
            exportIntent.putExtra("name", audioPath);
            exportIntent.putExtra("ordinal", ordinal);
            exportIntent.putExtra("shareChannel", sharechannel);
            exportIntent.putExtra("tag", exportCount);
            if (paramResolveInfo != null) {
                exportIntent.putExtra("paramResolveInfo", paramResolveInfo);
            }
            startActivity(exportIntent);
            finish();
        } else {
            final int videoExportBackground = SettingsUtil.getVideoExportBackground(context, 0);
            // If no choice was stored (0) and hardware encoding is on, foreground is saved as the
            // choice for later exports.
            if (videoExportBackground != 0 || FxConfig.debugLogging) {// 已设置前台导出或使用硬件编码时，全屏前台导出
                if (videoExportBackground == 0) {
                    SettingsUtil.setVideoExportBackground(ShareActivity.this, 1);
                }
                if (FxConfig.debugLogging) {
                    MobclickAgent.onEvent(context, "EXPORT_HW_ENCODE_BACKGROUND");
                } else {
                    MobclickAgent.onEvent(context, "EXPORT_SW_ENCODE_FOREGROUND");
                }
                Intent exportIntent = new Intent(ShareActivity.this, FullScreenExportActivity.class);
                exportIntent.putExtra("serializableImgData", mediaDatabase);
                exportIntent.putExtra("glViewWidth", glViewWidth);
                exportIntent.putExtra("glViewHeight", glViewHeight);
                exportIntent.putExtra("exportvideoquality", exportMode2);
                exportIntent.putExtra("shareChannel", sharechannel);
                exportIntent.putExtra("name", audioPath);
                exportIntent.putExtra("ordinal", ordinal);
                exportIntent.putExtra("editorType", editorType);
                exportIntent.putExtra("tag", exportCount);
                if (paramResolveInfo != null) {
                    exportIntent.putExtra("paramResolveInfo", paramResolveInfo);
                }
                startActivity(exportIntent);
                // With share channel 15 this activity stays open after launching the export.
                if (sharechannel != 15) {
                    finish();
                }
            } else {// 软件编码且未设置前台导出时，绑定后台导出服务
                Intent startIntent = new Intent(ShareActivity.this, FxBgExportService.class);
                startIntent.putExtra("serializableImgData", mediaDatabase);
                startIntent.putExtra("glViewWidth", glViewWidth);
                startIntent.putExtra("glViewHeight", glViewHeight);
                startIntent.putExtra("exportvideoquality", exportMode2);
                startIntent.putExtra("shareChannel", sharechannel);
                startIntent.putExtra("editorType", editorType);
                startIntent.putExtra("name", audioPath);
                startIntent.putExtra("ordinal", ordinal);
                startIntent.putExtra("tag", exportCount);
                if (paramResolveInfo != null) {
                    startIntent.putExtra("paramResolveInfo", paramResolveInfo);
                }
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FxBgExportService.hostActivity = this;
                // BIND_AUTO_CREATE creates the service if it is not already running.
                bindService(startIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                MobclickAgent.onEvent(context, "EXPORT_SW_ENCODE_BACKGROUND");
            }
        }
    }

    public static ResolveInfo findShareActivity(Context paramContext, String paramString) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        PackageManager packageManager = paramContext.getPackageManager();
        List localList = packageManager.queryIntentActivities(intent, 0);

        for (Iterator localIterator = localList.iterator(); localIterator.hasNext(); ) {
            ResolveInfo resolveInfo = (ResolveInfo) localIterator.next();
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if ((activityInfo.packageName.contains(paramString)) || (activityInfo.name.contains(paramString))) {
                return resolveInfo;
            }
        }
        return null;
    }

    /**
     * messenger is null until the bind completes and again after a disconnect.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {//通知bind成功
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            messenger = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            messenger = null;
        }
    };

    public static String getVideoUriByPath(Context context, String videoPath) {
        String videoUriStr = null;

        ContentResolver cr = context.getContentResolver();
        try {
            Uri uriTarget = MediaStore.Video.Media.getContentUri("external");
            String[] projection = new String[]{MediaStore.Video.Media._ID};
            // The path is used as a LIKE pattern with no wildcards added. It matches the whole
            // path, except that any '%' or '_' in the path acts as a wildcard.
            Cursor cursor = cr.query(uriTarget, projection, MediaStore.Video.Media.DATA + " LIKE ?", new String[]{videoPath}, null);
            long videoId = -1;
            cursor.moveToFirst();
            final int column_index = cursor.getColumnIndex(projection[0]);
            LogUtil.debug("cxs", "columnIndex=" + column_index);
            // No row leaves the result null. With id 42 the result is the external video content
            // URI followed by "/42".
            if (cursor.getCount() != 0) {
                videoId = cursor.getLong(column_index);
                cursor.close();
                if (videoId != -1)
                    videoUriStr = uriTarget.toString() + "/" + videoId;
                else
                    videoUriStr = null;
                LogUtil.info("cxs", "videoUriStr=" + videoUriStr);
            }
        } catch (Exception e) {
            TimedToast.show(context.getResources().getString(R.string.share_info_error), -1, Toast.LENGTH_LONG);
            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
        }
        return videoUriStr;
    }

    public void openUriDialog(final String uri) {
        DialogUtils.showTips(context, getString(R.string.editor_text_dialog_title), getString(R.string.share_info6), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent YouTubeUri = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // The intent is only started if some app can handle it, which avoids
                // ActivityNotFoundException.
                if (YouTubeUri.resolveActivity(getPackageManager()) != null) {
                    startActivity(YouTubeUri);
                }
            }
        });
    }

    public void showMeiPaiVersionDialog(final String versionCode) {
        DialogUtils.showTips(context, getString(R.string.editor_text_dialog_title), getString(R.string.share_mei_pai_versioncode), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Branches are checked in priority order. First, a third-party caller gets control back. Next,
     * a running background export is only notified and the screen stays open. Otherwise, the next
     * screen depends on exportCount, the output type and editType.
     */
    @Override
    public void onBackPressed() {
        LogUtil.info("ShareActivity", "ShareActivity.onBackPressed() is called~ FxBgExportService.isExportingVideos:" + FxBgExportService.exportRunning);
        if (VideoEditorApplication.getInstance().handler != null) {
            ThirdPartGalleryLauncher.returnToThirdPartApp(this, null,0,"video export cancel");
            finish();
            // The result is returned to the third-party app first and only cleared afterwards.
            ThirdPartGalleryLauncher.clearThirdPartResult(this.context);
        } else {
            if(FxBgExportService.exportRunning) { // 正在后台导出时通知导出服务
                // The activity is not finished here, so the background export keeps going.
                sendMessageToService2(0x2);
            }else{
                if(flagDone)
                {
                    MyStudioActivity.pendingRestart = true;
                }
                // exportCount 3 or 4 returns to the studio screen before the other checks run.
                if ((exportCount == 3) || (exportCount == 4))
                {
                    VideoEditorApplication.onBackFromStudio(this);
                }
				else if(outputPath != null && outputPath.endsWith(".mp3"))
				{
					Intent intent = new Intent(this, MyNewMp3Activity.class);
                    startActivity(intent);
                    finish();
				}
				else
				{
                    if (MyStudioActivity.instance != null) {
                        MyStudioActivity.instance.finish();
                        MyStudioActivity.instance = null;
                    }
                    // With editType 1 and an output format set, this screen closes without opening
                    // MyStudioActivity. It sets the static flag and drops the static instance
                    // reference.
                    if (editType == 1 && !TextUtils.isEmpty(outputFormat)) {
                        finishRequested = true;
                        super.finish();
                        instance = null;
                    } else {
                        Intent intent = new Intent(context, MyStudioActivity.class);
                        // REQUEST_CODE is 0 for editType 2. Every other type shows "draft saved"
                        // and sends 1.
                        if (editType == 2)
                            intent.putExtra("REQUEST_CODE", 0);
                        else {
                            TimedToast.show(R.string.draft_saved, -1, Toast.LENGTH_SHORT);
                            intent.putExtra("REQUEST_CODE", 1);
                        }
                        startActivity(intent);
                        finish();
                    }
				}
                LogUtil.info("cxs", "onBackPressed2");
            }
        }
    }

}
