package media.video.music.slideshow.effect.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.videomaker.editor.VsCommunity.Api.VSApiInterFace;

import hl.productor.engine.VideoPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.BaiDuNativeAdShareDialog;
import media.video.music.slideshow.effect.ads.BatMobiNativeAdShareDialog;
import media.video.music.slideshow.effect.ads.FaceBookNativeAdShareDialog;
import media.video.music.slideshow.effect.model.ThirdPartGalleryLauncher;
import media.video.music.slideshow.effect.tool.DensityUtil;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.AdStateUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.StatisticsUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * 负责视频的编码输出，弹出分享,文件存储或删除菜单
 */
public class ShareActivity extends BaseActivity implements VSApiInterFace {
    private MediaDatabase mediaDatabase;
    private LayoutInflater layoutInflater;
    String outputPath = null;
    int exportCount = 0;
    boolean flagDone = false;
    // 活动主界面
    private View rootView;
    private Context context;
    private View mDividerView;
    // 浮动窗口相关的
    private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    private LinearLayout chineseBarBottom;
    private long mLastClickTime;
    private TextView mTitleView;

    private int glViewWidth, glViewHeight;
    private boolean exporting = false,
            canOutput1080;
    private int exportMode2 = 0; // 标明输出的是快速，高清还是1080p模式: 1为快速模式，2为高清模式，3为1080p模式
    private FrameLayout frameLayout;
    private boolean mShowShareDialog = false;// 是否显示分享的Dialog
    boolean backgroundExport = false;
    Dialog confirmDialog = null;
    String facebookUrl = VideoEditorApplication.marketUrl + "apps/details?id=com.facebook.katana";
    String weixinUrl = "http://weixin.qq.com/";
    String youkuUrl = "http://mobile.youku.com/index/wireless";

    /**
     * A null value counts as length 0, but type must not be null. Ninety characters of type
     * "Music" report MUSIC_BETWEEN_50_100. Types other than Video, Image and Music get no prefix,
     * for example BELOW_50.
     */
    private void reportTextLengthEvent(String value, String type) {
        String tag = "Below_50";
        int length = value == null ? 0 : value.length();
        if (length < 50) {
            tag = "Below_50";
        } else if (length >= 50 && length < 100) {
            tag = "Between_50_100";
        } else if (length >= 100 && length < 200) {
            tag = "Between_100_200";
        } else if (length >= 200 && length < 256) {
            tag = "Between_200_256";
        } else {
            tag = "Beyond_256";
        }
        if (type.equalsIgnoreCase("Video") || type.equalsIgnoreCase("Image")) {
            tag = "VideoImage_" + tag;
        } else if (type.equalsIgnoreCase("Music")) {
            tag = "Music_" + tag;
        }
        tag = tag.toUpperCase();
        MobclickAgent.onEvent(context, tag);
    }

    /**
     * Required by VSApiInterFace, and the results are ignored here.
     */
    @Override
    public void VideoShowActionApiCallBake(String type, int status, String msg) {
    }

    private void chooseExportTarget(final int mode,
                                    final ResolveInfo info) {
        showExportMenu(mode, info);
    }

    /**
     * These hold the mode and target from the last showExportMenu call, for use once the export is
     * under way.
     */
    int exportStatus = 0;
    ResolveInfo mSelectedResolveInfo = null;

    private void showExportMenu(final int mode,
                                final ResolveInfo info) {
        mSelectedResolveInfo = info;
        exportStatus = mode;
        // This is only a warning and never blocks the export. It shows one toast for the first
        // video clip (mediaType 0) whose pixel count reaches the device value, and only when that
        // value is between 384000 (640*600) and 921600 (1280*720).
        if (VideoEditorApplication.getVideoScale(context, true) * VideoEditorApplication.screenHeight >= 640 * 600
                && VideoEditorApplication.getVideoScale(context, true) * VideoEditorApplication.screenHeight < 1280 * 720) {
            for (MediaClip clip : mediaDatabase.getClipArray()) {
                if (clip.mediaType == 0) {
                    if (clip.video_w_real * clip.video_h_real >= VideoEditorApplication.getVideoScale(context, true) * VideoEditorApplication.screenHeight) {

                        MobclickAgent.onEvent(context, "EXPORT_SELECT_SHOW_DEFINITION_TOAST");

                        TimedToast.show(R.string.export_video_resolution_limit);
                        break;

                    }
                }
            }

        } else if (VideoEditorApplication.getVideoScale(context, true) * VideoEditorApplication.screenHeight == 1280 * 720) {
            for (MediaClip clip : mediaDatabase.getClipArray()) {
                if (clip.mediaType == 0) {
                    if (clip.video_w_real * clip.video_h_real > 1280 * 720) {
                        MobclickAgent.onEvent(context, "EXPORT_SELECT_SHOW_DEFINITION_TOAST");

                        TimedToast.show(R.string.export_video_resolution_limit);
                        break;

                    }
                }

            }

        }
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.info("ShareActivity", "export btn onClick is called~ MyView.beginOutPut:" + VideoPlayer.isPreviewContainerTapped);
                // Taps are ignored while the preview container is tapped, as well as when they
                // come within 1000 ms of the last accepted tap.
                if (!isRapidClick() && !VideoPlayer.isPreviewContainerTapped) {
                    // Mode 15 leaves the exporting flag as it is. Every other mode marks an export
                    // as started before the quality is even known.
                    if (mode != 15)
                        exporting = true;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // If the view id matches no case, exportMode2 keeps its value from the
                        // previous pick.
                        switch (v.getId()) {
                            case media.video.music.slideshow.effect.R.id.ll_fast_mode: {
                                jsonObject.put("方式", "快速导出");
                                LogUtil.info("ShareActivity", "mode_fast export btn onClick is called~");

                                MobclickAgent.onEvent(context, "OUTPUT_CLICK_COMPRESS_QUALITY");

                                SettingsUtil.setExportQuality(context, 0);
                                exportMode2 = 1;
                                // Fast and HD dismiss the dialog and drop it, so the next
                                // showExportMenu builds a new one. The 1080 case keeps it open, so
                                // the upgrade dialog can appear on top of it.
                                if (confirmDialog != null && confirmDialog.isShowing()) {
                                    confirmDialog.dismiss();
                                    confirmDialog = null;
                                }
                                break;
                            }

                            case media.video.music.slideshow.effect.R.id.ll_HD_mode: {
                                jsonObject.put("方式", "高清导出");
                                LogUtil.info("ShareActivity", "mode_hd export btn onClick is called~");

                                MobclickAgent.onEvent(context, "OUTPUT_CLICK_KEEP_QUALITY");

                                SettingsUtil.setExportQuality(context, 1);
                                exportMode2 = 2;
                                if (confirmDialog != null && confirmDialog.isShowing()) {
                                    confirmDialog.dismiss();
                                    confirmDialog = null;
                                }
                                break;
                            }

                            case media.video.music.slideshow.effect.R.id.ll_1080HD_mode_pro:
                            case media.video.music.slideshow.effect.R.id.ll_1080HD_mode: {
                                jsonObject.put("方式", "1080高清导出");
                                LogUtil.info("ShareActivity", "mode_1080p_pro export btn onClick is called~");

                                MobclickAgent.onEvent(context, "OUTPUT_CLICK_1080P_QUALITY");
                                SettingsUtil.setExportQuality(context, 2);
                                exportMode2 = 3;
                                MobclickAgent.onEvent(context, "OUTPUT_CLICK_1080P_QUALITY_PRO");
                                break;
                            }
                        }
                        StatisticsUtil.onEventObject("点击选择导出", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A non-pro user who picks 1080p gets the upgrade dialog and has exporting
                    // cleared again. The method returns before FxConfig is changed or startExport
                    // runs.
                    if (exportMode2 == 3) {
                        if (!VideoEditorApplication.isProUser()) {
                            showProUpgradeDialog();

                            exporting = false;
                            return;
                        }
                        //pro 直接1080P,此处将FxConfig的值改为1080
                        FxConfig.lowShortSide = 1080;
                        FxConfig.hdLongSide = 1920;
                    } else {
                        //恢复
                        if (FxConfig.statusCode != 0 && FxConfig.errorCount != 0) {
                            FxConfig.lowShortSide = FxConfig.statusCode;
                            FxConfig.hdLongSide = FxConfig.errorCount;
                        }
                    }
                    startExport(mode, info);
                }
            }
        };
        String[] exportTypes;
        if (FxConfig.showLogo
                && canOutput1080
                && Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080
                && !VideoEditorApplication.hasPurchasedPro()) {
            exportTypes = new String[]{"1080_pro", "fast", "hd"};
        } else {
            exportTypes = new String[]{"1080_pro", "fast", "hd"};
        }
        Boolean addIntreAd = false;

        // Ad flags are set before the dialog is chosen. Without ad permission both flags are
        // cleared. Otherwise renderPasses 0 sets isLoading, 1 sets isPaused, and any other value
        // leaves both as they are.
        if (!AdStateUtil.isAdAllowed(context)) {
            FxConfig.isPaused = false;
            FxConfig.isLoading = false;
        } else {
            if (FxConfig.renderPasses == 0) {
                FxConfig.isLoading = true;
            } else if (FxConfig.renderPasses == 1) {
                FxConfig.isPaused = true;
            }
        }
        // The ad dialogs are reused while confirmDialog is non-null, but the plain export dialog
        // is rebuilt on every call.
        if (mShowShareDialog && AdStateUtil.isAdAllowed(context)) {
            if (VideoEditorApplication.hasPurchasedPro()) {
                // Pro users get the ad dialog with an extra WeChat Moments share button.
                View.OnClickListener weixinCircleListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "WEIXIN_CIRCLE_SHARE_CLICK_IN_SHAREACTIVITY");
                        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_umeng_share_app_icon);
                        UMImage image = new UMImage(ShareActivity.this, thumb);
                        new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setCallback(shareListener)//回调监听器
                                .withMedia(image)
                                .withTitle(getString(R.string.share_to_weixin_circle_title))
                                .withText(getString(R.string.share_to_weixin_circle_title))
                                .withTargetUrl("https://play.google.com/store/apps/details?id=com.example.app")
                                .share();
                    }
                };
                if (confirmDialog == null) {
                    confirmDialog = DialogUtils.showExportTypeWithAd(this, exportTypes, listener, weixinCircleListener);
                }
                confirmDialog.show();
            } else {
                // The ad dialog is used only when at least one native ad provider has an ad
                // loaded.
                if (BaiDuNativeAdShareDialog.getInstance().isLoaded()
                        || FaceBookNativeAdShareDialog.getInstace().isLoaded()
                        || BatMobiNativeAdShareDialog.getInstance().isLoaded()) {
                    if (confirmDialog == null) {
                        confirmDialog = DialogUtils.showExportTypeWithAd(this, exportTypes, listener, null);
                    }
                    confirmDialog.show();
                } else {
                    confirmDialog = DialogUtils.showExportType(this, exportTypes, listener);
                }
            }
        } else {
            confirmDialog = DialogUtils.showExportType(this, exportTypes, listener);
        }
    }

    /**
     * Messenger communication with the bound service
     */
    Messenger messenger = null;
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the messenger makes sendMessageToService2 drop messages until the service
            // reconnects.
            messenger = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            messenger = new Messenger(service);
        }
    };

    public boolean isRapidClick() {
        long clickTime = System.currentTimeMillis();
        long timeD = clickTime - mLastClickTime;
        // Only clicks more than 0 and less than 1000 ms after the last accepted click count as
        // rapid, and a rapid click does not move mLastClickTime. Clicks at 5000, 5600 and 6100 ms
        // give false, true, false, because the third is measured from 5000. A zero or negative
        // gap, as when the clock goes back, is accepted.
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        mLastClickTime = clickTime;
        return false;
    }


    public void showProUpgradeDialog() {
        MobclickAgent.onEvent(context, "EDITOR_EXPORT_1080P_CLICK_PRO_SHOW");
        String buttonText = getString(R.string.setting_purchase);
        Dialog proDialog = DialogUtils.showCancelableTips(this, getString(R.string.app_pro_version), getString(R.string.buy_pro_tip_content_new), true, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "EDITOR_EXPORT_1080P_CLICK_PRO_BUY");
                VideoEditorApplication.openPromoUrl(context, "utm_source%3Deditorexport1080p%26utm_medium%3Dbanner");

            }
        }, null);
        // The tips dialog layout must contain these button ids, or the calls below throw.
        Button okBt = (Button) proDialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
        okBt.setText(buttonText);
        Button cancelBt = (Button) proDialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_cancel);
        cancelBt.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));

    }

    void sendMessageToService2(int what) {
        LogUtil.info("ShareActivity", "sendMessageToService() is called~ msg.swhat:" + what);
        if (what == 0) {
            FxRenderer.exporting = true;
        }
        LogUtil.info("ShareActivity", "sendMessageToService() is called~ FxRender.bkExporting:" + FxRenderer.exporting);
        // Message 0 first sets FxRenderer.exporting, so it is always sent. Message 2 is sent
        // whether or not an export is running, and any other value only while exporting. When no
        // service is bound, nothing is sent and nothing is reported.
        if ((2 == what || FxRenderer.exporting) && messenger != null) {

            Message msg2 = Message.obtain(null, what, 0, 0);
            try {
                messenger.send(msg2);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void unbindShareService() {
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
        // Clearing the flag means later messages other than 2 are not sent.
        FxRenderer.exporting = false;
    }

    public void showDeleteDraftDialog(final Context context2) {
        DialogUtils.showTipsWithButtons(context2, null, context2.getString(R.string.galleryvault_delete_draft_tip),
                context2.getString(R.string.delete), "", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The editor state is cleared before the activity closes, so the draft is
                        // not offered again.
                        VideoEditorApplication.getInstance().getEditorState().clearState();
                        finish();
                    }
                }, null, null, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // This is the result of the gallery hide request. The application handler is cleared
            // whatever the result code.
            case 1000:
                LogUtil.info("ShareActivity", "Hide resultCode:" + resultCode);
                VideoEditorApplication.getInstance().handler = null;
                if (resultCode == Activity.RESULT_OK) {
                    LogUtil.info("ShareActivity", "Hide successfully");
                    // Only after a successful hide is the output path added. The user is then
                    // asked about deleting the draft if one exists, and otherwise the activity
                    // finishes.
                    ThirdPartGalleryLauncher.addToGalleryVault(this, outputPath);
                    //隐藏成功后，删除草稿箱
                    if (VideoEditorApplication.getInstance().getEditorState().getDraftPath() != null)
                        showDeleteDraftDialog(ShareActivity.this);
                    else
                        finish();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    LogUtil.info("ShareActivity", "Hiding is Cancelled.");
                } else if (resultCode == 2) {
                    LogUtil.info("ShareActivity", "Hiding is failed.");
                    // 获取错误代码
                    if (data != null) {
                        // -1 means the result carried no error code.
                        int errorCode = data.getIntExtra("com.thinkyeah.galleryvault.extra.ERROR_CODE", -1);
                        LogUtil.info("ShareActivity", "Error Code:" + errorCode);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Add watermark by self-draw;
     */
    private void addWatermarkSticker(float maxAlpha, int videoW, int videoH) {
        // Positions are sticker centres, so half the crop size is subtracted from the edge.
        if (VideoEditorApplication.hasPurchasedPro()) {
            int bottomRightMarginByDp = 7;
            int verticalMarginByDp = 6;
            // The pro watermark has a fixed size of 51x28 dp, whatever the video size.
            int[] crop = {0, 0, DensityUtil.dpToPx(context, 51f), DensityUtil.dpToPx(context, 28f)};
            int posx = videoW
                    - (videoW - videoW) / 2
                    - DensityUtil.dpToPx(context, bottomRightMarginByDp)
                    - crop[2] / 2;
            // When the device value is 153600 (640*240), the watermark goes at the top. Otherwise
            // it goes at the bottom.
            if (VideoEditorApplication.getVideoScale(context, true) * VideoEditorApplication.screenHeight == 640 * 240) {
                int posy = (videoH - videoH) / 2
                        + DensityUtil.dpToPx(context, verticalMarginByDp)
                        + crop[3] / 2;
                mediaDatabase.addWaterMarkSticker("", R.drawable.watermark_3d_cn,
                        "WaterMark", 0f, maxAlpha, posx, posy,
                        crop[2], crop[3],
                        0, crop, 0f, 0f, videoW, videoH);
            } else {
                int posy = videoH
                        - (videoH - videoH) / 2
                        - DensityUtil.dpToPx(context, verticalMarginByDp)
                        - crop[3] / 2;
                mediaDatabase.addWaterMarkSticker("", R.drawable.watermark_3d_cn,
                        "WaterMark", 0f, maxAlpha, posx, posy,
                        crop[2], crop[3],
                        0, crop, 0f, 0f, videoW, videoH);
            }
        } else {
            int bottomRightMarginByDp = 3;
            int verticalMarginByDp = 3;
            int logoX;
            int[] crop = new int[4];
            crop[0] = 0;
            crop[1] = 0;
            crop[2] = 150;
            int resolution = VideoEditorApplication.getVideoScale(context, true)
                    * VideoEditorApplication.screenHeight;
            // Logo height to width, about 0.295.
            float ratio = 52 * 1f / 176;
            // logo width by aspect ratio: narrower for width >= height
            if (videoW / videoH < 1 && (videoW / videoH >= 1 || videoW / videoH <= 1 || videoW / videoH - 1 <= 1 - videoW / videoH)) {
                if (videoW / videoH != 1 && (videoW / videoH >= 1 || videoW / videoH <= 1 || videoW / videoH - 1 >= 1 - videoW / videoH)
                        && (videoW / videoH >= 1 || videoW / videoH <= 1 || videoW / videoH - 1 <= 1 - videoW / videoH)) {
                    if (videoW / videoH != 1 && (videoW / videoH >= 1 || videoW / videoH <= 1 || videoW / videoH - 1 >= 1 - videoW / videoH)
                            && (videoW / videoH >= 1 || videoW / videoH <= 0 || videoW / videoH + 0 <= 1 - videoW / videoH)) {
                        if (videoW / videoH != 0 && (videoW / videoH <= 0 || videoW / videoH >= 1 || videoW / videoH + 0 >= 1 - videoW / videoH)
                                && (videoW / videoH >= 0 || videoW / videoH <= 0 || videoW / videoH + 0 <= 0 - videoW / videoH)) {
                            if (videoW / videoH <= 0 || videoW / videoH > 0 && videoW / videoH < 0 && videoW / videoH + 0 < 0 - videoW / videoH) {
                                crop[2] = 150;
                            }
                        } else {
                            crop[2] = 150;
                        }
                    } else {
                        crop[2] = 120;
                    }
                } else {
                    crop[2] = 100;
                }
            } else {
                crop[2] = 100;
            }

            // The base width is given for a 720-pixel-wide video and scaled to this one. For
            // example, 100 at videoW 1080 gives 150, and crop[3] then becomes (int)(0.295*150) =
            // 44.
            crop[2] = crop[2] * videoW / 720;
            crop[3] = (int) (ratio * crop[2]);
            int logoY;
            if (resolution == 640 * 240) {
                logoY = (videoH - videoH) / 2 + DensityUtil.dpToPx(context, 10f) + crop[3] / 2;
                logoX = videoW - crop[2] / 2 - DensityUtil.dpToPx(context, 3f);
                mediaDatabase.addWaterMarkSticker("", R.drawable.watermark_3d,
                        "WaterMark", 0f, maxAlpha, logoX, logoY,
                        crop[2], crop[3],
                        0, crop, 0f, 0f, glViewWidth, glViewHeight);
            } else {
                logoY = videoH - crop[3] / 2 - DensityUtil.dpToPx(context, verticalMarginByDp);
                logoX = videoW - crop[2] / 2 - DensityUtil.dpToPx(context, verticalMarginByDp);
                mediaDatabase.addWaterMarkSticker("", R.drawable.watermark_3d,
                        "WaterMark", 0f, maxAlpha, logoX, logoY,
                        crop[2], crop[3],
                        0, crop, 0f, 0f, glViewWidth, glViewHeight);
            }
        }
    }

}
