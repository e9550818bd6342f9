/*
 * Receives a video that another app shares or opens here, turns it into a file path, and after a
 * chain of format, size and pro-account checks hands it to TrimActivity in compress_send mode.
 * onCreate drives the flow: it resets application state, calls loadSharedPath to fill the path
 * field, then runs each check in turn. Any failing check shows a toast, logs an analytics event
 * and leaves. Formats that Tools rejects are forwarded to an external compression app when one is
 * installed, and a store link is opened otherwise. Non-pro users whose video's shorter side
 * exceeds FxConfig.thumbHeight get the purchase dialog from showBuyProDialog instead of the
 * editor.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.xvideostudio.videoeditor.activity.Tools;

import java.util.ArrayList;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.AdsInitUtil;
import media.video.music.slideshow.effect.model.ThirdPartCompressLauncher;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.FileUtil;
import hl.productor.fxlib.FxConfig;

import org.stagex.danmaku.helper.SystemUtility;

/**
 * 处理其他应用的打开请求,如果不能处理时,启动相应三方应用尝试处理
 * 包含TrimActivity compress MP3 compress compress_send
 */

public class TrimCompressSendActivity extends BaseActivity {
    /**
     * Both context and activity hold this instance; the dialog listeners and exit calls use them
     * from inside anonymous classes.
     */
    private Context context;
    private Activity activity;
    /**
     * Starts as "" and is overwritten by loadSharedPath, which can leave it null. The emptiness
     * check in onCreate treats null and "" alike.
     */
    private String path = "";

    /**
     * Fixed value that picks the branch of the final dispatch and is also sent to TrimActivity as
     * the editor_type extra.
     */
    private final String editorType = "compress_send";

    /**
     * Created in onCreate on the thread that runs it, and passed only to the one-time ad
     * initialisation.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VideoEditorApplication.getInstance().handler = null;
        activity = this;
        context = this;
        handler = new Handler();
        //先进行外部打开文件参数的全局静态变量初始化
        VideoEditorApplication.getInstance().initGlobalParams();
        VideoEditorApplication.getInstance().initStaticParams();
        // loadSharedPath sets path as a side effect and returns true only when a non-null path was
        // stored, so it must run before the ad init and the empty-path check below.
        boolean isReadShared = loadSharedPath();//加载数据

        // The static flag is set before initAllAds runs, so ads are initialised at most once per
        // process, and only on launches that actually delivered a path.
        if (isReadShared && !AdsInitUtil.is_ads_init) {
            AdsInitUtil.is_ads_init = true;
            AdsInitUtil.initAllAds(context, handler);
        }
        // TextUtils.isEmpty is true for both null and "", so a path that loadSharedPath left null
        // also ends here with a plain finish.
        if (!isReadShared || TextUtils.isEmpty(path)) {
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");//日志统计错误
            finish();
            return;
        }

        if (Tools.isUnsupportedFormat(path)) {
            TimedToast.show(getResources().getString(R.string.unregnizeformat), -1, 1);//不支持格式
            //尝试打开三方压缩应用
            if (ThirdPartCompressLauncher.isCompressInstalled(context)) {
                MobclickAgent.onEvent(context, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                // The copy keeps the incoming action, data and extras. Clearing the component and
                // setting the package makes Android resolve the same request only inside that
                // package.
                Intent compress = new Intent(getIntent());
                compress.setComponent(null);
                compress.setPackage("com.videomaker.editor.videocompress");
                startActivity(compress);
                finish();
            } else {
                MobclickAgent.onEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                // When no compression app is installed, the store page is opened and the activity
                // is not finished here.
                VideoEditorApplication.getInstance().openMarketUrl(context, "https://goo.gl/uWPD21");
            }
            return;
        }
        //格式解析

        String name = path.substring(path.lastIndexOf("/") + 1, path.length());
        // name is the text after the last '/', for example "/sdcard/DCIM/clip.mp4" gives
        // "clip.mp4". With no slash, lastIndexOf gives -1, so the substring starts at 0 and name
        // is the whole path. It also serves as the analytics label and the "name" extra.
        if (!SystemUtility.isSupVideoFormatPont(name)) {
            TimedToast.show(getResources().getString(R.string.unregnizeformat), -1, 1);//不支持格式
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", name);
            VideoEditorApplication.exitActivity(activity);
            return;
        }

        // A path that FileUtil.isAcceptedPath approves closes the activity through exitActivity
        // without opening the editor.
        if (FileUtil.isAcceptedPath(context, path, false)) {
            VideoEditorApplication.exitActivity(activity);
            return;
        }

        // Global parameters are initialised again through the application context while
        // FxConfig.lastPreset is still zero.
        if (FxConfig.lastPreset == 0) {
            ((VideoEditorApplication) getApplicationContext()).initGlobalParams();
        }
         //判断该视频是否可播放
        //判断视频尺度是否小于已经设定的限制值，小于为true
        boolean videoCompared = DeviceUtil.isVideoPlayable(path);
        // Past this check videoCompared is true, meaning the video passed DeviceUtil's
        // playable-size limit.
        if (!videoCompared) {
            TimedToast.show(R.string.too_big_video, -1, 1);//视频过大
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL",
                    "VIDEO_IS_SUPPORTED_OR_NOTBMP");
            VideoEditorApplication.exitActivity(activity);
            return;
        }
        Tools.initTools();
        // The returned array's first two entries are used below as width and height. The whole
        // array goes to isSupportVideoEnFormat together with the path.
        int videoWidthHeight[] = Tools.getVideoRealWidthHeight(path);
        if (!SystemUtility.isSupportVideoEnFormat(path, videoWidthHeight)) {
            //不支持格式
            TimedToast.show(getResources().getString(R.string.unregnizeformat), -1, 1);
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL",
                    "VIDEO_SUPPORT_NOT_FROMT_ENCODE_TrimCompressSendActivity");
            VideoEditorApplication.exitActivity(activity);
            return;
        }
        if (!videoCompared && videoWidthHeight[0] * videoWidthHeight[1] >
                (FxConfig.capHeight + 8) * (FxConfig.capWidth + 8)) {
            //视频过大
            TimedToast.show(R.string.too_big_video, -1, 1);
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "TOO_BIG_VIDEO");
            VideoEditorApplication.exitActivity(activity);
            return;
        }

        // For a 3840x2160 video the shorter side, 2160, is compared with FxConfig.thumbHeight. If
        // it is larger, the dialog is shown and onCreate returns with the activity still open, so
        // the dialog's buttons or keys decide what happens next.
        if (!VideoEditorApplication.isPro()) {
            //非pro用户,打开4k视频弹窗
            if (Math.min(videoWidthHeight[0], videoWidthHeight[1]) > FxConfig.thumbHeight) {
                showBuyProDialog();
                return;
            }
        }

        //处理应用参数传入
        if ("trim".equals(editorType)) {
            Intent it = new Intent(this, TrimActivity.class);
            ArrayList<String> videos = new ArrayList<>();
            videos.add(path);
            it.putExtra("editor_type", editorType);
            it.putExtra("selected", 0);
            it.putExtra("playlist", videos);
            it.putExtra("name", name);
            it.putExtra("path", path);
            startActivity(it);
            MobclickAgent.onEvent(context, "TRIM_FAST_ACTIVITY_ACTION_VIEW");
            finish();
        } else if ("mp3".equals(editorType)) {
            if (videoWidthHeight[4] != 0) {
                Intent it = new Intent(this, TrimActivity.class);
                ArrayList<String> videos = new ArrayList<>();
                videos.add(path);
                it.putExtra("editor_type", editorType);
                it.putExtra("selected", 0);
                it.putExtra("playlist", videos);
                it.putExtra("name", name);
                it.putExtra("path", path);
                it.putExtra("trimaudio", 1);
                MobclickAgent.onEvent(context, "TRIM_MP3_ACTIVITY_ACTION_VIEW");
                startActivity(it);
                finish();
            } else {
                TimedToast.show(R.string.mp4_noaudio_notsupport, -1, 1);//没有音频文件
            }
        } else if ("compress".equals(editorType)) {
            Intent it = new Intent(this, TrimActivity.class);
            ArrayList<String> videos = new ArrayList<>();
            videos.add(path);
            it.putExtra("editor_type", editorType);
            it.putExtra("selected", 0);
            it.putExtra("playlist", videos);
            it.putExtra("name", name);
            it.putExtra("path", path);
            startActivity(it);
            MobclickAgent.onEvent(context, "TRIM_COMPRESS_ACTIVITY_ACTION_VIEW");
            finish();
        } else if ("compress_send".equals(editorType)) {
            // Because editorType is compress_send, this is the branch taken. TrimActivity receives
            // a one-item playlist with index 0 selected, plus the file name and path. finish
            // follows, so leaving the editor does not come back to this screen.
            Intent it = new Intent(this, TrimActivity.class);
            ArrayList<String> videos = new ArrayList<>();
            videos.add(path);
            it.putExtra("editor_type", editorType);
            it.putExtra("selected", 0);
            it.putExtra("playlist", videos);
            it.putExtra("name", name);
            it.putExtra("path", path);
            startActivity(it);
            MobclickAgent.onEvent(context, "TRIM_COMPRESS_ACTIVITY_ACTION_SEND");
            finish();
        }
    }

    /**
     * Stores the shared file's path in path and returns true only when a non-null path was set.
     * SEND, SEND_MULTIPLE and EDIT read EXTRA_STREAM through FileUtil.getPathFromContentUri. VIEW
     * reads the intent data through FileUtil.getPathFromUri. A null action returns false without a
     * toast. Other actions, a missing stream or a caught exception end at the unavailable-video
     * toast and false.
     */
    protected boolean loadSharedPath() {
        final Intent intent = getIntent();
        final String action = intent.getAction();
        if (action == null) {
            return false;
        }
        if (action.equals(Intent.ACTION_SEND) ||
                action.equals(Intent.ACTION_SEND_MULTIPLE) ||
                action.equals(Intent.ACTION_EDIT)) {
            final Bundle extras = intent.getExtras();
            if (extras == null) {
                TimedToast.show(getResources().getString(R.string.unvailable_video), -1, 1);
                return false;
            }
            //check action.SEND to share path
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                        // getParcelableArrayList can yield null, which the size check below turns
                        // into false.
                        uris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {
                        Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                        if (uri != null) {
                            uris.add(uri);
                        }
                    }

                    if (uris == null || uris.size() == 0) {
                        return false;
                    }

                    // Each URI overwrites path, so only the last one in the list determines the
                    // result.
                    for (Uri uri : uris) {
                        this.path = FileUtil.getPathFromContentUri(context, uri);
                        //保存路径
                        if (null == this.path) {
                            if (uri.toString().contains("file://")) {
                                this.path = uri.getPath();
                            }
                            if (null == this.path) {
                                continue;
                            }
                        }
                        LogUtil.info("VIDEO EDITOR", "sendPath-->" + this.path);
                    }
                    if (this.path != null) {
                        return true;
                    } else {
                        TimedToast.show(getResources().getString(R.string.unvailable_video), -1, 1);
                        return false;
                    }
                } catch (Exception e) {
                    // After logging, control leaves the if chain and reaches the toast and false
                    // at the end.
                    LogUtil.error("VIDEO EDITOR", e.toString());

                }
            } else if (extras.containsKey(Intent.EXTRA_TEXT)) {
                //do sth with text
            }
        } else if (action.equals(Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();
            if (uri == null) {
                return false;
            }
            this.path = FileUtil.getPathFromUri(context, uri);
            if (this.path == null) {
                if (uri.toString().contains("file://")) {
                    this.path = uri.getPath();
                }
                if (this.path == null) {
                    return false;
                }
            }
            if (this.path != null) {
                return true;
            }
        }
        TimedToast.show(getResources().getString(R.string.unvailable_video), -1, 1);
        return false;
    }

    /**
     * 显示购买pro提示弹窗
     */
    public void showBuyProDialog() {
        // Logs the dialog showing, then builds it through DialogUtils. The confirm listener logs
        // and opens the purchase flow with a fixed referral string but does not close anything.
        // Cancel and any key event on the dialog exit the activity, and onKey returns false so the
        // key is not consumed. Afterwards the OK button's label becomes the setting_purchase text
        // and the cancel button is recoloured; both lookups expect the dialog layout to contain
        // those ids.
        MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
        String proStr = getString(R.string.setting_purchase);
        String newpro = proStr;
        Dialog adDialog = DialogUtils.showDialog(this,
                getString(R.string.choose_4k_buypro_title),
                getString(R.string.choose_4k_buypro_content), true, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
                        VideoEditorApplication.openProPurchase(context,
                                "utm_source%3Dtrim4kbanner%26utm_medium%3Dtrimbanner");
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoEditorApplication.exitActivity(activity);
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        VideoEditorApplication.exitActivity(activity);
                        return false;
                    }
                }, false);
        Button btOK = (Button) adDialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
        btOK.setText(newpro);
        Button bt_cancel = (Button) adDialog
                .findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_cancel);
        bt_cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
        return;
    }

    /**
     * Back goes through VideoEditorApplication.exitActivity instead of the default finish,
     * matching how the failure paths above leave.
     */
    @Override
    public void onBackPressed() {
        VideoEditorApplication.exitActivity(activity);
    }
}
