package media.video.music.slideshow.effect.activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.umeng.analytics.MobclickAgent;

import hl.productor.engine.VideoPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;

import java.io.File;
import java.util.ArrayList;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.ExportState;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.ThemeFilterAdapter;
import media.video.music.slideshow.effect.ads.BaiDuNativeAdShareDialog;
import media.video.music.slideshow.effect.bean.MediaClipBean;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.materialdownload.MaterialDownloadListener;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.tool.DensityUtil;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.MSeekbarNew;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.AdStateUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.SystemRuntimeInfo;
import media.video.music.slideshow.effect.view.HorizontalListView;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {
    /**
     * Shared static preview size, overwritten on each changeGlViewSize call.
     */
    public static int videoWidth = 0;
    public static int videoHeight = 0;

    public static int screenWidth;
    public static int screenHeight;

    int lastViewHeight;// 上一次预览大小
    int exportPercent;
    public static Context appContext;

    public static boolean autoPlay = true;
    boolean autoPlayPending;
    private boolean draftTipShown;
    private long lastClickTime;

    public static EditorActivity instance;

    private class EditorEventListener implements MessageListener {
        @Override
        public void onMessage(BusMessage message) {
            // Types 6 to 9 all refresh the theme panel. Every other type is ignored.
            switch (message.getType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    EditorActivity.this.refreshThemePanel();
                    break;
                default:
                    break;
            }
        }
    }

    public static Bitmap cachedBitmap = null;
    int currentClipType;
    private ThemeFilterAdapter themeAdapter;
    private Handler uiHandler;
    private RelativeLayout playerContainer;
    private VideoPlayer player;
    private RelativeLayout bottomBar;
    private MSeekbarNew progressSeekBar;
    private boolean dialogShowable;
    public static int[] iconResIds = new int[]{
            R.drawable.icon_music_local,
            R.drawable.icon_effect_none,
    };

    public static int[] labelResIds = new int[]{
            R.string.music_preload_loacal,
            R.string.effectnone,
    };
    private Button watermarkButton;

    public static Intent pendingIntent = null;
    private boolean forceRebuild;
    private boolean clipDeleted;

    private LinearLayout bottomBar2;
    private boolean layoutMeasured;
    private HorizontalListView themeList;
    Dialog exportDialog;
    private Button cornerButton;

    private int layoutRetries;
    final Handler uiHandler2;
    boolean editorReady;
    private BroadcastReceiver adInstallReceiver;
    boolean hasU3dEffect;
    int pendingVideoIndex;

    Dialog dialog;

    //消除水印
    private void updateWatermarkState() {
        // Once the watermark is removed, the button is hidden and any dialog is dismissed and
        // dropped. The success toast appears only once, tracked by a settings flag.
        if (AppSettings.isWatermarkRemoved(appContext)) {
            //消除水印按钮消失
            watermarkButton.setVisibility(View.GONE);
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
            if (!AppSettings.isWatermarkTipShown(appContext)) {
                TimedToast.show(getString(R.string.remove_watermark_success));
                AppSettings.setWatermarkTipShown(appContext, true);
            }
        }
    }

    @Override
    public void onStop() {
        LogUtil.info("TimeTag", "EditorActivity.onStop begin");
        super.onStop();
        // While the export dialog is shown, playback and bound services are left untouched.
        if (isExportDialogShown) {
        } else {
            if (player != null) {
                player.setPlaying(false);
                // The surface is cleared only with autoSave on and an existing view.
                if (true == FxConfig.autoSave && player.getView() != null)
                    HLRenderThread.clearSurface();
            }

            SystemRuntimeInfo.logMemory("EditorActivity onStop before:");
            LogUtil.info("VIDEOEDIT", "EditorActivity onStop");
            unbindAllServices();
            LogUtil.info("ClearVideoPath", "EditorActivity.onStop");
            SystemRuntimeInfo.logMemory("EditorActivity onStop after:");
            LogUtil.info("TimeTag", "EditorActivity.onStop end");
        }
    }

    // 1秒内的重复点击视为连击
    public boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    private boolean hasVideoClip;

    // 返回 {片段类型, 预览宽, 预览高}
    private int[] computeViewSize() {
        if (mediaDatabase == null) {
            return new int[]{0,videoWidth, videoHeight};
        }
        ArrayList<MediaClip> arrayList = mediaDatabase.getClipArray();
        if (arrayList == null) {
            return new int[]{0, videoWidth, videoHeight};
        }
        int myViewWidth = videoWidth;
        int myViewHeight = videoHeight;
        Object[] objs = mediaDatabase.getClipType();
        int totalClipType = (Integer) objs[0];
        ArrayList<MediaClipBean> clips = (ArrayList<MediaClipBean>) objs[1];
        hasVideoClip = (Boolean) objs[2];
        int localVideoMode = mediaDatabase.videoMode;
        // Mode -1, or a theme above id 1 without size 3 support, derives the mode from clip type:
        // 0 and 1 give 0, 2 gives 2, 3 gives 1. Other types leave the mode as it is.
        if (localVideoMode == -1 || mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
                && !mediaDatabase.getIsThemeSupportSize(3)) {
            switch (totalClipType) {
                case 0:
                    localVideoMode = 0;
                    break;
                case 1:
                    localVideoMode = 0;
                    break;
                case 2:
                    localVideoMode = 2;
                    break;
                case 3:
                    localVideoMode = 1;
                    break;
            }
        }
        // The derived mode is stored only when no theme with a positive id is set. Otherwise it is
        // used just for this calculation.
        if (mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0)
            mediaDatabase.videoMode = localVideoMode;
        int size = arrayList.size();
        System.out.println("videoMode:" + mediaDatabase.videoMode);

        switch (localVideoMode) {
            case 1:
                myViewHeight = screenWidth;
                FxConfig.enableCache = false;
                FxConfig.debugOverlay = true;
                myViewWidth = screenWidth;
                break;
            case 0:
                // Clip type 2 in mode 0 is fixed at 16:9 of screen width, so 1080 becomes
                // 1080x607.
                if (totalClipType == 2) {
                    myViewHeight = screenWidth * 9 / 16;
                    myViewWidth = screenWidth;
                    break;
                }
                FxConfig.enableCache = true;
                // The width starts from exportTotal, the container width captured on first focus.
                // If that has not run yet, it is 0.
                myViewWidth = exportTotal;
                int theClipIndex = 0;
                size = clips.size();
                if (size == 0)
                    break;
                float p = 0;
                // 取宽高比最大的片段
                for (int i = 0; i < size; i++) {
                    MediaClipBean clip = clips.get(i);
                    if (clip.width == 0) {
                        continue;
                    }

                    if (clip.orientationType != 0)
                        continue;

                    float tmpP = clip.width * 1.0f / clip.height;
                    if (tmpP > p) {
                        p = tmpP;
                        theClipIndex = i;
                    }
                }
                MediaClipBean clip = clips.get(theClipIndex);
                if (0. == 0.) {
                    p = clip.width * 1.0f / clip.height;
                    currentClipType = -1;
                } else if (0. != p) {
                    currentClipType = -1;
                }


                // The height follows the chosen clip's aspect. For example, width 1080 with a
                // 1920x1080 clip gives 607.
                if (clip.width != 0) {
                    myViewHeight = myViewWidth * clip.height / clip.width;
                }
                // Anything flatter than 16:9 (ratio below 0.5625) is reset to 16:9 of the screen
                // width.
                if ((float) myViewHeight / myViewWidth < 0.5625) {
                    myViewHeight = screenWidth * 9 / 16;
                }
                break;
            case 2:
                FxConfig.enableCache = true;
                // Mode 2 starts from the container height and takes the width from the widest
                // clip.
                myViewHeight = exportFrames;
                theClipIndex = 0;
                size = clips.size();
                if (size == 0)
                    break;
                p = 0;
                for (int i = 0; i < size; i++) {
                    MediaClipBean item = clips.get(i);
                    if (item.height == 0) {
                        continue;
                    }
                    float tmpP = item.width * 1.0f / item.height;
                    if (tmpP > p) {
                        p = tmpP;
                        theClipIndex = i;
                    }
                }
                clip = clips.get(theClipIndex);
                if (0. == 0.) {
                    p = clip.width * 1.0f / clip.height;
                    currentClipType = -1;
                } else if (0. != p) {
                    currentClipType = -1;
                }
                if (clip.width != 0) {
                    // For example, height 1000 with a 1080x1920 clip gives width 562.
                    myViewWidth = myViewHeight * clip.width / clip.height;
                }

                break;
        }
        // Clamp to the screen before the theme and ratio adjustments below.
        if (myViewWidth > screenWidth)
            myViewWidth = screenWidth;
        if (myViewHeight > screenHeight) {
            myViewHeight = screenHeight;
        }

        //模板
        if (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            float p = myViewWidth * 1.0f / myViewHeight;
            myViewWidth = screenWidth;
            if (p <= 10.0 / 9) {
                if (mediaDatabase.getIsThemeSupportSize(3)) {
                    myViewHeight = myViewWidth;
                    FxConfig.debugOverlay = true;
                } else {
                    myViewHeight = (int) (myViewWidth * 3.0 / 4);
                    FxConfig.debugOverlay = true;
                }
            } else if (p <= 14.0 / 9) {
                myViewHeight = (int) (myViewWidth * 3.0 / 4);
                FxConfig.debugOverlay = true;
            } else {
                myViewHeight = (int) (myViewWidth * 9.0 / 16);
                FxConfig.debugOverlay = true;
            }
        }
        //非正方形
        else if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1 && mediaDatabase.titleEntity != null && mediaDatabase.titleEntity.foldSize > 0) {
            float p = myViewWidth * 1.0f / myViewHeight;
            myViewWidth = screenWidth;
            //只有1:1
            if (mediaDatabase.titleEntity.foldSize == 1 && myViewWidth != myViewHeight) {
                myViewHeight = myViewWidth;
                FxConfig.debugOverlay = true;
            }
            else if (p <= 10.0 / 9) {
                myViewHeight = myViewWidth;
                FxConfig.debugOverlay = true;
            } else if (p <= 14.0 / 9) {
                myViewHeight = (int) (myViewWidth * 3.0 / 4);
                FxConfig.debugOverlay = true;
                // The suffix is appended directly to themeFilePath, with no separator.
                String dirString = mediaDatabase.titleEntity.themeFilePath + "4";
                File dir = new File(dirString);
                if (!dir.isDirectory()) {//对应比例的模板目录不存在
                    myViewHeight = myViewWidth;
                }
            } else {
                myViewHeight = (int) (myViewWidth * 9.0 / 16);
                FxConfig.debugOverlay = true;
                String dirString = mediaDatabase.titleEntity.themeFilePath + "16";
                File dir = new File(dirString);
                if (!dir.isDirectory()) {//对应比例的模板目录不存在
                    myViewHeight = myViewWidth;
                }
            }
        }
        //U3D特效
        else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
            float p = myViewWidth * 1.0f / myViewHeight;
            myViewHeight = screenWidth;//先设为1：1
            if (p <= 10.0 / 9) {
                myViewWidth = myViewHeight;
                FxConfig.debugOverlay = true;
            } else if (p <= 14.0 / 9) {
                myViewWidth = myViewHeight;
                FxConfig.debugOverlay = true;
                myViewHeight = (int) (myViewHeight * 3.0 / 4);
            } else {
                myViewWidth = myViewHeight;
                FxConfig.debugOverlay = true;
                myViewHeight = (int) (myViewHeight * 9.0 / 16);
            }
        }
        System.out.println("after videoMode:" + mediaDatabase.videoMode);

        int[] result={totalClipType,myViewWidth,myViewHeight};
        return result;
    }

    private void refreshViewSize() {
        changeGlViewSize(false);
    }

    /**
     * Recomputes the preview size into the static videoWidth/videoHeight. The player is rebuilt
     * only when forced, when the clip type changed, or when none exists. Otherwise only
     * previewController is dropped, so a new EditorEngine is still created below. isInit selects
     * message 9 instead of 8.
     */
    private void changeGlViewSize(boolean isInit) {
        int[] size = computeViewSize();
        int totalClipType = size[0];
        videoWidth=size[1];
        videoHeight=size[2];

        if (currentClipType == totalClipType) {
            MediaPin.clearVideoState();
        }


        if (true != forceRebuild
                && currentClipType == totalClipType
                && null != player) {
            previewController = null;
        } else {

            forceRebuild = false;
            // The old player's view is detached and the player released before a new VideoPlayer
            // is built, so the container never holds two GL views.
            if (player != null) {
                startPlayback();
                playerContainer.removeView(player.getView());
                player.release();
                player = null;
            }
            LogUtil.info("ClearVideoPath", "EditorActivity.changeGlViewSizeDynamic");
            FxManager.reset();
            previewController = null;
            player = new VideoPlayer(this, uiHandler2);
            LogUtil.info("EditorActivity", "changeGlViewSizeDynamic myViewWidth2:" + videoWidth + " myViewHeight2:" + videoHeight);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
            player.getView().setLayoutParams(lp);
            FxManager.setViewSize(videoWidth, videoHeight);
            player.getView().setVisibility(View.VISIBLE);

            // The corner button is repositioned only on screens of at least 640*600 pixels. Both
            // margins are measured from screenWidth.
            if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight < 640 * 600) {
            } else {
                RelativeLayout.LayoutParams cornerBtnParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(appContext, 28), DensityUtil.dpToPx(appContext, 28));
                cornerBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                cornerBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                cornerBtnParams.setMargins((screenWidth - videoWidth) / 2 + DensityUtil.dpToPx(appContext, 7f), 0, 0, (screenWidth - videoHeight) / 2
                        + DensityUtil.dpToPx(appContext, 6f));
                cornerButton.setLayoutParams(cornerBtnParams);
            }

            //去水印按钮
            if (AdStateUtil.isBackgroundAdAllowed(appContext)) {
                RelativeLayout.LayoutParams params;
                if (VideoEditorApplication.isLiteMode()) {
                    params=new RelativeLayout.LayoutParams(DensityUtil.dpToPx(appContext, 51), DensityUtil.dpToPx(appContext, 28));
                } else {
                    params=new RelativeLayout.LayoutParams(DensityUtil.dpToPx(appContext, 92), DensityUtil.dpToPx(appContext, 38));
                }
                // On exactly 320x480 screens the watermark button goes top right instead of bottom
                // right.
                if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight == 320 * 480) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.setMargins(0,
                            (screenWidth - videoHeight) / 2 + DensityUtil.dpToPx(appContext, 6f),
                            (screenWidth - videoWidth) / 2 + DensityUtil.dpToPx(appContext, 7f), 0);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.setMargins(
                            0,
                            0,
                            (screenWidth - videoWidth) / 2
                                    + DensityUtil.dpToPx(appContext, 7f), (screenWidth - videoHeight) / 2
                                    + DensityUtil.dpToPx(appContext, 6f));
                }
                watermarkButton.setLayoutParams(params);
                watermarkButton.setVisibility(View.VISIBLE);
            }

            // Zoom values are cleared only when a previous size exists (exportPercent holds the
            // last width), the size changed, and either the width crossed a 16-pixel step, the
            // height moved by at least 125, the new size is square, or the old one was. For
            // example, 1080 to 1072 wide gives 1072 both times, so the zoom is kept unless another
            // condition holds.
            if (0 != exportPercent && null != mediaDatabase
                    && //检测视频大小是否改变
                    (exportPercent != videoWidth || lastViewHeight != videoHeight)
                    &&
                    (exportPercent - exportPercent % 16 != videoWidth - videoWidth % 16 || lastViewHeight != videoHeight
                            && Math.abs(lastViewHeight - videoHeight) >= 125
                            || (videoWidth == videoHeight)//从非等比到等比
                            || exportPercent == lastViewHeight
                    )) {
                mediaDatabase.clearClipZoomValue();
            }

            // The player view becomes the only child. Both bottom bars are raised afterwards so
            // they stay above it.
            playerContainer.removeAllViews();
            playerContainer.addView(player.getView());

            bottomBar.bringToFront();
            bottomBar2.bringToFront();

            currentClipType = totalClipType;
        }
        LogUtil.info("OpenGL", "changeGlViewSizeDynamic width:" + this.videoWidth
                + " height:" + this.videoHeight);
        // Remember this size for the change test on the next call.
        exportPercent = videoWidth;
        lastViewHeight = videoHeight;

        // A view not yet laid out reports 0, so the computed size is used instead.
        this.glWidth = player.getView().getWidth() == 0 ? videoWidth : player.getView().getWidth();
        this.glHeight = player.getView().getHeight() == 0 ? videoHeight : player.getView().getHeight();
        if (null == previewController) {
            // The range spans every clip. An empty list gives 0 to -1.
            player.setClipRange(0, mediaDatabase.getClipArray().size() - 1);
            previewController = new EditorEngine(
                    EditorActivity.this, player, uiHandler2);
            LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            Message msg = new Message();
            msg.what = isInit ? 9 : 8;
            uiHandler2.sendMessage(msg);
        }
    }

    private MediaDatabase mediaDatabase;
    int glWidth;
    int glHeight;

    private EditorEngine previewController;
    private int exportQuality;
    boolean isExportDialogShown;
    int exportFrames;
    int exportTotal;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.info("TimeTag", "onWindowFocusChanged begin");
        LogUtil.info("EditorActivity", "onWindowFocusChanged==============" + hasFocus);
        dialogShowable = true;
        if (hasFocus) {
            // This runs once, on the first focus after setup. The container size is saved as
            // exportTotal/exportFrames before videoWidth/videoHeight are replaced by the player
            // view size.
            if (editorReady == true) {
                editorReady = false;
                videoWidth = playerContainer.getWidth();
                videoHeight = playerContainer.getHeight();
                exportFrames = videoHeight;
                exportTotal = videoWidth;
                if (player != null) {
                    videoWidth = player.getView().getWidth();
                    videoHeight = player.getView().getHeight();
                }
                layoutMeasured = true;
                LogUtil.info("EditorActivity", "onWindowFocusChanged glOriginWidth:" + exportTotal + " glOriginHeight:" + exportFrames);

                // Themes above id 1 take the isInit path, which sends message 9.
                if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
                    changeGlViewSize(true);
                } else {
                    changeGlViewSize(false);
                }
                // 自动播放，播放结束后自动导出
                if (VideoEditorApplication.autoExportMode) {
                    pendingVideoIndex = 0;
                    if (mediaDatabase.getClipArray().size() > 0) {
                        selectClip(0, false);
                        progressSeekBar.setMax((float) mediaDatabase.getTotalDuration() / 1000);
                    }
                    // Auto export starts playback after 3 s, then waits the total duration (in ms,
                    // given the /1000 for the seek bar) plus 5 s before pausing and opening export
                    // at quality 1. For a 20000 ms project the dialog opens at about 28 s.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (player.isPlaying() != true) {
                                togglePlayback(player.isPlaying(), true);

                            }
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //主动暂停
                                    if (player.isPlaying()) {
                                        togglePlayback(player.isPlaying(), true);
                                    }

                                    exportQuality = 1;
                                    LogUtil.info("showExportDialog", "showExportDialog---99999");
                                    showExportDialog();
                                }
                            }, mediaDatabase.getTotalDuration() + 5000);
                        }
                    }, 3000);
                }
                // Created and registered only once across focus changes.
                if (eventListener == null) {
                    eventListener = new EditorEventListener();
                    registerBoxedListeners();
                }
                if (clipDeleted) {
                    clipDeleted = false;
                    DialogUtils.showKeyTips(appContext,
                            getString(R.string.draftbox_is_null_tip_revert), new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    dialog.dismiss();
                                    return false;
                                }
                            });
                }
            }
            else if (EditorChooseActivityTab.needRefresh) {
                EditorChooseActivityTab.needRefresh = false;
                mediaDatabase.addCameraClipAudio();
                refreshViewSize();
            }
            // Cleared on every focus gain, even when the first branch ran.
            EditorChooseActivityTab.needRefresh=false;

            LogUtil.info("TimeTag", "onWindowFocusChanged end");

            if (themeList != null && themeList.getVisibility() == View.VISIBLE) {
                themeAdapter.setEditMode(hasU3dEffect);
                // The popup appears at most once, 300 ms after focus, guarded by draftTipShown.
                if (hasU3dEffect && autoPlayPending) {
                    uiHandler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (draftTipShown)
                                return;
                            draftTipShown = true;
                            showPopupWindow();
                        }
                    }, 300);
                }
                themeAdapter.notifyDataSetChanged();
            }
        }
    }

    private EditorEventListener eventListener;
    float editorTime;

    @Override
    protected void onDestroy() {
        LogUtil.info("TimeTag", "EditorActivity.onDestroy begin");
        // 解绑所有服务
        unbindAllServices();

        MediaPin.releasePlayer();

        // 释放bitmap
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        hideLoadingDialog();
        super.onDestroy();

        LogUtil.info("ClearVideoPath", "EditorActivity.onDestroy");
        // Video state is kept when the export state is 4.
        if (ExportState.getState() != 4) {
            MediaPin.clearVideoState();
        }
        LogUtil.info("TimeTag", "EditorActivity.onDestroy end");

        registerEventListeners();
        // unregisterReceiver throws if the receiver was never registered. That is caught here so
        // onDestroy finishes.
        try {
            unregisterReceiver(adInstallReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ads are preloaded only while loading, already loaded, watermark not removed, ad mode not
        // 1 and not in lite mode.
        if (FxConfig.isLoading && BaiDuNativeAdShareDialog.getInstance().isLoaded()
                && !AppSettings.isWatermarkRemoved(appContext)
                && SettingsUtil.getAdMode(appContext) != 1 && !VideoEditorApplication.isLiteMode()) {
            MobclickAgent.onEvent(appContext, "ADS_INCENTIVE_EDITOR_INIT_BAIDU");
            BaiDuNativeAdShareDialog.getInstance().initAds(appContext, null);
        }

    }
}
