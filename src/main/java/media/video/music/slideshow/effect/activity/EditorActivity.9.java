package media.video.music.slideshow.effect.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.umeng.analytics.MobclickAgent;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.fxlib.FxConfig;
import hl.productor.engine.VideoPlayer;
import java.util.ArrayList;
import java.util.HashMap;

import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.fx.FxVolumeManager;
import media.video.music.slideshow.effect.materialdownload.DownloadListener2;
import media.video.music.slideshow.effect.model.ThemeEntity;
import media.video.music.slideshow.effect.model.FxEntity;
import media.video.music.slideshow.effect.model.FilterEffect;
import media.video.music.slideshow.effect.model.ThirdPartGalleryLauncher;
import media.video.music.slideshow.effect.model.ClipInfo;
import media.video.music.slideshow.effect.ExportState;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.util.DeviceInfoUtil;
import media.video.music.slideshow.effect.util.FileUtil;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxTitleEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

public class EditorActivity extends BaseActivity implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, DownloadListener2 {

    private class EditorEventListener implements MessageListener {
        @Override
        public void onMessage(BusMessage msg) {
            // Only message types 6 to 9 refresh the theme panel; all others are ignored.
            switch (msg.getType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    refreshThemePanel();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Static, so every instance shares it; handlePlayState sets it back to true after each state
     * 4.
     */
    public static boolean autoPlay = true;
    public static Context appContext;
    public static int exportPercent = 0;
    public static int[] labelResIds = {R.string.music_preload_loacal, R.string.effectnone};
    public static Intent pendingIntent = null;
    public static int screenHeight;
    public static int screenWidth;
    private RelativeLayout controlsLayout;
    private VideoPlayer player;
    private EditorEngine previewController;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    private int exportQuality;
    float pendingSeek2;
    final Handler uiHandler2;

    private boolean pendingAdd;

    private boolean playRequested;
    int previewWidth;
    int previewHeight;
    private boolean layoutMeasured;
    boolean autoPlayPending;

    private void showExportDialog2() {
        LogUtil.info("showExportDialog", "showExportDialog---44444");
        Tools.onExportStart();
        if (mediaDatabase.isVideosMute)
            MobclickAgent.onEvent(appContext, "EXPORT_VIDEO_REMOVE_ORIGINAL_VOICE");
        else
            MobclickAgent.onEvent(appContext, "EXPORT_VIDEO_REMAIN_ORIGINAL_VOICE");

        // Export is refused with a toast unless convertType is set or the first clip has a speed
        // change or is reversed. This reads clip 0, so the clip array must not be empty here.
        if (!(mediaDatabase.getConvertType() != -1 || mediaDatabase.getClipArray().get(0).ffVideoRate != 0
                || mediaDatabase.getClipArray().get(0).isVideoReverse)) {
            TimedToast.show(getResources().getString(R.string.export_info), -1, 1);
            return;
        }
        if (ShareActivity.instance != null && !ShareActivity.instance.finished) {
            ShareActivity.instance.finish();
        }
        // The quick path is tried only for a single video clip. A camera clip qualifies only when
        // voice or sound entries exist.
        if (mediaDatabase.getClipArray().size() == 1
                && mediaDatabase.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE
                && (!mediaDatabase.getCurrentClip().isCameraClip
                || (mediaDatabase.getCurrentClip().isCameraClip && ((mediaDatabase.getVoiceList() != null && mediaDatabase
                .getVoiceList().size() > 0) || (mediaDatabase.getSoundList() != null && mediaDatabase
                .getSoundList().size() > 0))))) {

            // 文字特效
            ArrayList<TextEntity> texts = mediaDatabase.getTextList();
            ArrayList<FxStickerEntity> stickers = mediaDatabase.getStickerList();
            ArrayList<FxStickerEntity> drawStickers = mediaDatabase.getDrawStickerList();

            ArrayList<FxStickerEntity> waterMarkStickers = mediaDatabase.getWaterMarkStickerList();
            // 字幕特效
            FxTitleEntity title = mediaDatabase.getTitleEntity();
            // 主题特效
            ThemeEntity fxThemeU3DEntity = mediaDatabase.getFxThemeU3DEntity();
            // U3D特效
            ArrayList<FxEntity> fxU3DEntityList = mediaDatabase.getFxU3DEntityList();

            MediaClip mediaClip = mediaDatabase.getClipArray().get(0);
            boolean canQuickVideo = true;
            // Any applied effect or overlay, a non-square moment layout, an editor clip, differing
            // volumes, a filter other than -1 or an output quality other than 1 rules out the
            // quick path. Each check only clears the flag, so their order has no effect.
            if (mediaDatabase.squareModeEnabled ||
                    (mediaDatabase.videoMode == 1 && mediaClip.getWidthReal() != mediaClip
                            .getHeightReal())) {
                canQuickVideo = false;
            } else if (mediaDatabase.isEditorClip) {
                canQuickVideo = false;
            } else if (!((fxThemeU3DEntity == null) ||
                    (fxThemeU3DEntity != null && fxThemeU3DEntity.fxThemeId == 0))) {
                canQuickVideo = false;
            } else if (!((title == null) ||
                    (title != null && title.fxThemeId == 0))) {
                canQuickVideo = false;
            } else if (!((fxU3DEntityList == null) ||
                    (fxU3DEntityList != null && fxU3DEntityList.size() == 0))) {
                canQuickVideo = false;
            } else if (!((texts == null) || (texts.size() == 0))) {
                canQuickVideo = false;
            } else if (!((stickers == null) || (stickers.size() == 0))) {
                canQuickVideo = false;
            } else if (!((mediaDatabase.getGifStickerList() == null) || (mediaDatabase
                    .getGifStickerList().size() == 0))) {
                canQuickVideo = false;
            } else if (!((drawStickers == null) || (drawStickers.size() == 0))) {
                canQuickVideo = false;
            } else if (FxVolumeManager.getInstance().hasDifferentVolumes()) {
                canQuickVideo = false;
            } else if (!((waterMarkStickers == null) || (waterMarkStickers.size() == 0))) {
                canQuickVideo = false;
            } else if (!((mediaClip.fxFilterEntity == null) ||
                    (mediaClip.fxFilterEntity != null && mediaClip.fxFilterEntity.filterId == -1))) {
                canQuickVideo = false;
            } else if (mediaDatabase.getOutputQuality() != 1) {
                canQuickVideo = false;
            }
            if (canQuickVideo) {
                boolean quickConvert = false;
                boolean fastExport = false;
                long fileSize = FileUtil.getFileSize(mediaClip.path);
                long videoSize = fileSize;
                // quickConvert needs a speed-changed clip that is not muted, has no added music or
                // voice, and is untrimmed. A trim end of 0 means the clip end: duration 10000,
                // start 0 and end 0 give 10000, which equals the duration.
                if (mediaClip.ffVideoRate != 0
                        && (mediaDatabase.getSoundList() == null || mediaDatabase.getSoundList()
                        .size() <= 0)
                        && (mediaDatabase.getVoiceList() == null || mediaDatabase.getVoiceList()
                        .size() <= 0)
                        && ((mediaClip.endTime == 0 ? mediaClip.duration : mediaClip.endTime)
                        - mediaClip.startTime == mediaClip.duration)) {

                    if (mediaDatabase.isVideosMute) {
                        quickConvert = false;
                    } else {
                        quickConvert = true;
                    }
                }
                // Reverse is tried only when quickConvert did not apply, and unlike quickConvert
                // it does not check isVideosMute.
                if (!quickConvert)
                    if (mediaClip.isVideoReverse
                            && (mediaDatabase.getSoundList() == null || mediaDatabase.getSoundList()
                            .size() <= 0)
                            && (mediaDatabase.getVoiceList() == null || mediaDatabase
                            .getVoiceList().size() <= 0)
                            && ((mediaClip.endTime == 0 ? mediaClip.duration : mediaClip.endTime)
                            - mediaClip.startTime == mediaClip.duration)) {
                        fastExport = true;
                    }
                if ((fastExport == false) && quickConvert == false) {

                    // Neither fast path applies, so the space estimate is twice the file size
                    // scaled by the trimmed share of the clip. Example: a 50,000,000-byte file
                    // trimmed to 3000..8000 of a 10000 duration gives 50,000,000 bytes, so
                    // needSpace is 48828 KB. An untrimmed clip starting at 0 has endTime 0, so the
                    // product is 0 and the fallback below applies.
                    videoSize = (long) ((fileSize * 2) * (float) (mediaClip.endTime - mediaClip.startTime) / mediaClip.duration);
                    if (videoSize == 0) {
                        videoSize = fileSize * 2;
                    }
                }
                long needSpace = videoSize / 1024;
                // 显示得用可用空间
                int cur_space_dir = 1;
                // Storage 2 is used while second storage is active, otherwise storage 1.
                if (VideoEditorApplication.isUsingSecondStorage()) {
                    cur_space_dir = 2;
                } else {
                    cur_space_dir = 1;
                }

                long surplus = Tools.getAvailableSpace(cur_space_dir);
                // 可用空间统计
                long videoSpace = fileSize / 1024;
                Tools.logSpaceInfo(surplus, needSpace, 0, 0, videoSpace);
                if (needSpace > surplus) {
                    // With two storages the other one is checked, and if it has room
                    // applyExportConfig moves output there and the export goes on. The third
                    // argument is a flag, not a storage number: 1 moves output to the second
                    // storage and 0 moves it back to the first. This check fails when need equals
                    // space; the first one failed only when need was larger.
                    if(VideoEditorApplication.hasTwoStorages){
                        int resIds;
                        if (cur_space_dir == 1) {
                            surplus = Tools.getAvailableSpace(2);
                            resIds = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                            cur_space_dir = 1;
                        } else {
                            surplus = Tools.getAvailableSpace(1);
                            resIds = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                            cur_space_dir = 0;
                        }
                        if (needSpace >= surplus) {
                            String nospace = "Have two sd card~"
                                    + getResources().getString(R.string.noenough_space_ex) + ", "
                                    + getResources().getString(R.string.noenough_space_ex_need) + " "
                                    + needSpace
                                    + " " + "KB" + ", "
                                    + getResources().getString(R.string.noenough_space_ex_cur) + " " + surplus
                                    + " KB ";
                            MobclickAgent.onEvent(appContext, "NOT_ENOUGHSPACE_EX",
                                    "model:"
                                            + Build.MODEL + ":" + nospace);
                            TimedToast.show(nospace, -1, 5000);
                            return;
                        }
                        applyExportConfig(EditorActivity.this, resIds, cur_space_dir);

                    }else{
                        String nospace = "Only one sd card~"
                                + getResources().getString(R.string.noenough_space_ex) + ", "
                                + getResources().getString(R.string.noenough_space_ex_need) + " "
                                + needSpace
                                + " " + "KB" + ", "
                                + getResources().getString(R.string.noenough_space_ex_cur) + " " + surplus
                                + " KB ";
                        MobclickAgent.onEvent(appContext, "NOT_ENOUGHSPACE_EX", "model:"
                                + Build.MODEL + ":" + nospace);
                        TimedToast.show(nospace, -1, 5000);
                        return;
                    }
                }
                // Type 0 is plain quick export, 2 is speed or reverse, and 4 is the general path
                // below.
                if (!fastExport && !quickConvert) {
                    int tipsSaved = 0;
                    if (mediaDatabase.getSoundList() != null) {
                        tipsSaved = mediaDatabase.getSoundList().size();
                    }
                    int voiceSaved = 0;
                    if (mediaDatabase.getClipArray().get(0).getVoiceList() != null) {
                        voiceSaved = mediaDatabase.getClipArray().get(0).getVoiceList().size();
                    }
                    // Counts music entries against the first clip's voice entries to pick one of
                    // four analytics events.
                    if (tipsSaved > 0 && voiceSaved == 0) {
                        MobclickAgent.onEvent(appContext,
                                "OUTPUT_QUICK_ONE_VIDEO_ONE_MUSIC");
                    } else if (tipsSaved == 0 && voiceSaved > 0) {
                        MobclickAgent.onEvent(appContext,
                                "OUTPUT_QUICK_ONE_VIDEO_ONE_VOICE");
                    } else if (tipsSaved > 0 && voiceSaved > 0) {
                        MobclickAgent.onEvent(appContext,
                                "OUTPUT_QUICK_ONE_VIDEO_MUSIC_AND_VOICE");
                    } else if (tipsSaved == 0 && voiceSaved == 0) {
                        MobclickAgent.onEvent(appContext,
                                "OUTPUT_QUICK_ONLY_ONE_VIDEO");
                    }
                    // The plain quick export keeps the clip's real size as the output size.
                    mediaDatabase.setOutputWidthHeight(mediaDatabase.getClipArray().get(0)
                            .getWidthReal(), mediaDatabase.getClipArray().get(0).getHeightReal());
                    TimedToast.show(appContext.getResources().getString(
                            R.string.quick_export_sigle_video),
                            -1, 5000);
                    ExportState.setExportType(0);
                } else {
                    ExportState.setExportType(2);
                    // Only rate codes 1 to 4 are logged.
                    switch (mediaClip.ffVideoRate) {
                        case 1:
                            MobclickAgent.onEvent(appContext, "FF_EXPORT_1_4X");
                            break;
                        case 2:
                            MobclickAgent.onEvent(appContext, "FF_EXPORT_1_2X");
                            break;
                        case 3:
                            MobclickAgent.onEvent(appContext, "FF_EXPORT_2X");
                            break;
                        case 4:
                            MobclickAgent.onEvent(appContext, "FF_EXPORT_4X");
                            break;
                        default:
                            break;
                    }
                }
                // These static flags must be set before message 20 is posted, because the export
                // starts from the handler and not here.
                VideoPlayer.outPutMode = true;
                VideoPlayer.exportMode = true;

                FxConfig.isFirstRun = true;
                LogUtil.info("EditorActivity", "Set MyView.outPutMode----1 = " + VideoPlayer.outPutMode);
                Message message = new Message();
                message.what = 20;
                uiHandler2.sendMessage(message);
                return;
            }
        }
        // General path: any video clip with more pixels than highResWidth*highResHeight blocks the
        // export. Only the first such clip is reported before the loop stops.
        ExportState.setExportType(4);
        boolean beyondMax = false;
        ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();

        for (MediaClip mediaClip1 : clipArray) {
            if (mediaClip1.mediaType == VideoEditData.VIDEO_TYPE
                    && mediaClip1.getHeightReal() * mediaClip1.getWidthReal() > FxConfig.highResHeight
                    * FxConfig.highResWidth) {
                beyondMax = true;
                HashMap<String, String> map = new HashMap<>();
                map.put("videowh", mediaClip1.getWidthReal() + "*"
                        + mediaClip1.getHeightReal());
                map.put("rotation", mediaClip1.getVideoRotation() + "");
                map.put("maxwh", FxConfig.highResWidth + "*"
                        + FxConfig.highResHeight);
                map.put("appver", DeviceInfoUtil.getAppVersion(appContext));
                map.put("os:", DeviceInfoUtil.getOsVersion());
                map.put("cpuname", DeviceInfoUtil.getCpuName());
                map.put("model", DeviceInfoUtil.getModel());
                map.put("androidid", DeviceInfoUtil.getAndroidId(appContext));
                MobclickAgent.onEvent(appContext, "TOO_BIG_VIDEO_EXPORT", map);
                break;
            }
        }
        if (beyondMax) {
            TimedToast.show(
                    getResources().getString(R.string.too_big_video),
                    -1, 1);
            return;
        }
        // Quality goes to the player before the export message is posted.
        player.setExportQuality(exportQuality);
        // 为了延时调用，发送handle消息
        LogUtil.info("EditorActivity", "showExportDialog---33333");
        Message message = new Message();
        message.what = 20;
        uiHandler2.sendMessage(message);
    }

    /**
     * Type 1 selects the second storage and any other value the first. The output directory is
     * then refreshed so the next export writes to the new location.
     */
    public static void applyExportConfig(Context context, int resIds, int type) {
        VideoEditorApplication.setUseSecondStorage((type == 1));
        VideoEditorApplication.getInstance().refreshOutputDir();
        TimedToast.show(resIds, -1, 6000);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
    }

    private void handlePlayState(int newState) {
        if (null != previewController) {
            previewController.setPlayState(newState);
        }

        if (null != player) {
            player.setPlayState(newState);
        }

        // The new state is passed to each non-null target first, but the state handling needs
        // clip, player and controller all present.
        if (currentClip != null && null != player && null != previewController) {
            switch (newState) {
                case 4:
                    controlsLayout.setVisibility(View.VISIBLE);

                    // Auto-play runs only after layout is measured and while no add is pending.
                    // autoPlay is reset to true after every state 4, so setting it to false
                    // suppresses just one auto-start.
                    if (autoPlay && !pendingAdd && layoutMeasured) {
                        if (!player.isPlaying()) {
                            player.play();
                            player.setPlayTime(0);
                            selectClip(false, false);
                            selectClip(player.isPlaying(), false);
                        }
                    }
                    autoPlay = true;
                    break;
            }
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // A third-party caller gets a cancel result and the activity finishes; no draft is saved
        // on this path.
        if (VideoEditorApplication.getInstance().thirdPartRequest != null) {
            ThirdPartGalleryLauncher.returnToThirdPartApp(EditorActivity.this, null, 0, "video export cancel");
            EditorActivity.this.finish();
            ThirdPartGalleryLauncher.clearThirdPartResult(appContext);
        } else {
            if (!isFinishing() && mediaDatabase != null) {
                // The draft is saved off the UI thread with the force flag, so leaving does not
                // wait for the write.
                new Thread() {

                    @Override
                    public void run() {
                        // 强制保存数据
                        VideoEditorApplication.getInstance().getDraftBoxHandler().saveDraft(mediaDatabase, true);
                    }
                }.start();
                if (MainActivity.pendingExportTag != null && !MainActivity.pendingExportTag.equals("image/video")) {
                    MainActivity.sdCardEnabled = true;
                }
                Intent intent = new Intent();
                intent.setClass(this, EditorChooseActivityTab.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("serializableImgData",mediaDatabase);
                intent.putExtra("type", "output");
                intent.putExtra("load_type", "image/video");
                intent.putExtra("bottom_show", "true");
                // Moment type is true for square mode or videoMode 1, the same layouts that rule
                // out quick export.
                intent.putExtra("momentType", mediaDatabase.squareModeEnabled ||
                        mediaDatabase.videoMode == 1);
                intent.putExtra("editortype", "editor_video");
                intent.putExtras(bundle);
                startActivityForResult(intent, 4);
            } else if (mediaDatabase == null && !isFinishing()) {
                VideoEditorApplication.exitToHome(this);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 应用特效滤镜
     */
    public void applyFxFilter(int index, FxManager.ValueSetMode setMode, boolean isAll, boolean isThemeApply) {
        if (setMode == FxManager.ValueSetMode.SET_ONE_SELECT_VALUES) {

            FilterEffect effect = new FilterEffect();
            effect.index = index;
            effect.startTime = 0;
            // An end time of 1E10 makes the filter cover the whole clip.
            effect.endTime = 1E10F;
            effect.filterId = FxManager.getFilterId(index);
            effect.isTheme = isAll;
            // Falls back to the database's current clip. If there is none, the method returns
            // before setmFilterMode and before the player reset.
            if (currentClip == null) {
                currentClip = mediaDatabase.getCurrentClip();
                if (currentClip == null) {
                    return;
                }
            }
            currentClip.setFxFilter(effect);
            // Suppresses the next auto-play in handlePlayState, so the filter change does not
            // restart playback by itself.
            autoPlay = false;
            mediaDatabase.setFX_CURRENT_VALUES(effect.filterId);
        } else if (setMode == FxManager.ValueSetMode.SET_ALL_AUTO_VALUES) {

                // One value per clip, sized by the clip count at this moment.
                int[] values = FxManager.getAutoValues(mediaDatabase.getClipArray()
                        .size(), FxManager.AutoMode.FX_AUTO, isAll);

                for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                    MediaClip mediaClip = mediaDatabase.getClipArray().get(i);
                    // For a global, non-theme apply, clips that already have a filter (index above
                    // -1) keep it. Only unfiltered clips get an auto value.
                    if (isAll && !isThemeApply) {
                        if (mediaClip.fxFilterEntity == null || mediaClip.fxFilterEntity.index <= -1) {
                            LogUtil.debug("autoValues by FX", values[i] + "");
                            FilterEffect effect = new FilterEffect();
                            effect.index = values[i];
                            // The start is the summed duration of earlier clips, divided by 1000
                            // with integer division: earlier clips of 4000 and 2500 give 6.
                            effect.startTime = sumClipDurations(i) / 1000;
                            effect.endTime = effect.startTime + mediaDatabase.getCurrentClip().duration / 1000;
                            effect.filterId = FxManager.getFilterId(values[i]);
                            effect.isTheme = isAll;
                            mediaClip.setFxFilter(effect);
                        }
                    }else {
                        LogUtil.debug("autoValues by FX", values[i] + "");
                        FilterEffect effect = new FilterEffect();
                        effect.index = values[i];
                        effect.startTime = sumClipDurations(i) / 1000;
                        effect.endTime = effect.startTime + mediaDatabase.getCurrentClip().duration / 1000;
                        effect.filterId = FxManager.getFilterId(values[i]);
                        effect.isTheme = isAll;
                        mediaClip.setFxFilter(effect);
                    }
                }

        } else if (setMode == FxManager.ValueSetMode.SET_ALL_SELECT_VALUES) {

            FilterEffect effect = new FilterEffect();
            effect.index = index;
            effect.startTime = 0;
            effect.endTime = 1E10F;
            effect.isTheme = isAll;
            // For a global apply the index is used directly as the filter id instead of going
            // through getFilterId. One FilterEffect instance goes to every clip.
            if(isAll){
                effect.filterId = index;
            } else {
                effect.filterId = FxManager.getFilterId(index);
            }
            ArrayList<MediaClip> clipList = mediaDatabase.getClipArray();
            if (clipList != null) {
                for (int i = 0; i < clipList.size(); i++) {
                    MediaClip mediaClip = mediaDatabase.getClipArray().get(i);
                    if (isAll && !isThemeApply) {
                        if (mediaClip.fxFilterEntity == null || mediaClip.fxFilterEntity.index <= -1) {
                            mediaClip.setFxFilter(effect);
                        }
                    }else {
                        mediaClip.setFxFilter(effect);
                    }
                }
            }
        } else if (setMode == FxManager.ValueSetMode.SET_ALL_NULL) {
            FilterEffect effect = new FilterEffect();
            effect.index = 0;
            effect.filterId = FxManager.getFilterId(0);
            effect.startTime = 0;
            effect.endTime = 1E10F;
            effect.isTheme = isAll;
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                MediaClip mediaClip = mediaDatabase.getClipArray().get(i);
                mediaClip.setFxFilter(effect);
            }
            // Every clip now has index 0, and the current value is set to -1.
            mediaDatabase.setFX_CURRENT_VALUES(-1);
        }
        // Runs in every mode, including modes that ignore index.
        mediaDatabase.setmFilterMode(index);
        // Only a per-clip change restarts the preview: playback stops, the player seeks to the
        // first clip's trim start, playRequested is set, message 10 is posted and the database is
        // saved. getClip(0) needs at least one clip.
        if (!isAll) {
            if (player.isPlaying()) {
                player.pause();
                player.resetPlayer();
                pauseServices();
            }
            player.setPlayTime(0);
            player.seekTo(mediaDatabase.getClip(0).getTrimStartTime());
            playRequested = true;
            Message message = uiHandler2.obtainMessage(10);
            uiHandler2.sendMessage(message);
            saveDatabaseAsync();
        }
    }

    /**
     * Sum of the durations of the clips before lastClipIndex, so 0 for the first clip.
     */
    private int sumClipDurations(int lastClipIndex) {
        int time = 0;
        if (lastClipIndex != 0) {
            for (int i = 0; i < lastClipIndex; i++) {
                time += mediaDatabase.getClip(i).duration;
            }
        }
        return time;
    }

    private void applyThemeBackground(ThemeEntity theme) {
        if (theme == null) {
            //主题取消时，原生视频背景
            if (!FxConfig.isVisible) {
                mediaDatabase.background_color = 2;
                FxConfig.retryCount = 2;
                FxConfig.selectedTrackId = Color.BLACK;
                SettingsUtil.saveBackgroundColor(appContext, FxConfig.retryCount);
            }
        } else {
            if (!FxConfig.isVisible) {
                // The background code is 1 for white and 2 for black. Code 3 is black with
                // isVisible set, only while vibrateOnTap is on, otherwise it falls back to 2.
                // Codes 4 and above index the background color list at code minus 4, so 5 reads
                // entry 1.
                int restribute = theme.backgroundColor;
                mediaDatabase.background_color = restribute;
                FxConfig.retryCount = restribute;
                // Cleared first so that only code 3 can leave isVisible true.
                FxConfig.isVisible = false;

                if (FxConfig.retryCount == 1) {
                    FxConfig.selectedTrackId = Color.WHITE;
                } else if (FxConfig.retryCount == 2) {
                    FxConfig.selectedTrackId = Color.BLACK;
                } else if (FxConfig.retryCount == 3) {
                    FxConfig.selectedTrackId = Color.BLACK;
                    FxConfig.isVisible = true;
                    if (!FxConfig.vibrateOnTap) {
                        FxConfig.retryCount = 2;
                        FxConfig.selectedTrackId = Color.BLACK;
                        FxConfig.isVisible = false;
                    }
                } else {
                    FxConfig.isVisible = false;
                    FxConfig.selectedTrackId = getResources().getColor(
                            ((ClipInfo) VideoEditorApplication.getInstance().getBackgroundColors()
                                    .get(FxConfig.retryCount - 4)).index);
                }
                SettingsUtil.saveBackgroundColor(appContext, FxConfig.retryCount);

            } else {
                // While isVisible is set the theme's color is ignored, and only the fallback to
                // black applies when vibrateOnTap is off.
                if (!FxConfig.vibrateOnTap) {
                    FxConfig.retryCount = 2;
                    FxConfig.selectedTrackId = Color.BLACK;
                    FxConfig.isVisible = false;
                }
            }
        }
    }
}
