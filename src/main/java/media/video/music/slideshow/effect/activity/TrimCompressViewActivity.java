/*
 * Handles a video that another app shares or opens here and, after format, size and pro checks,
 * starts TrimActivity in compress mode. onCreate resets application state, calls loadSharedPath to
 * fill path, and then runs the checks in order, each failure showing a toast, logging an analytics
 * event and exiting. Formats that Tools rejects are forwarded, with read permission on the URI, to
 * an external compression app when it is installed; otherwise a store link opens. Non-pro users
 * whose video's shorter side exceeds FxConfig.thumbHeight see showBuyProDialog instead, and its
 * buttons decide whether the activity stays or exits.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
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

public class TrimCompressViewActivity extends BaseActivity {

    /**
     * context and activity both refer to this instance and are used from the anonymous dialog
     * listeners.
     */
    private Context context;
    private Activity activity;
    /**
     * Begins as "" and is replaced by loadSharedPath, possibly with null. onCreate rejects both
     * cases through TextUtils.isEmpty.
     */
    private String path = "";

    /**
     * Fixed to "compress". It selects the dispatch branch and is passed as the editor_type extra.
     */
    private final String editorType = "compress";

    /**
     * Created in onCreate and used only as the argument to the one-time ad initialisation.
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
        // loadSharedPath must run first: it writes path and returns true only when a non-null path
        // was stored.
        boolean isReadShared = loadSharedPath();//加载数据

        // The static flag is flipped before initAllAds, so later launches in the same process skip
        // ad setup. Launches with no readable path never trigger it.
        if (isReadShared && !AdsInitUtil.is_ads_init) {
            AdsInitUtil.is_ads_init = true;
            AdsInitUtil.initAllAds(context, handler);
        }

        // Covers both a false return and a null or empty path, and leaves with a plain finish
        // instead of exitActivity.
        if (!isReadShared || TextUtils.isEmpty(path)) {
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
            finish();
            return;
        }


        if (Tools.isUnsupportedFormat(path)) {//不受支持格式
            TimedToast.show(getResources().getString(R.string.unregnizeformat), -1, 1);//不支持格式
            //尝试打开三方压缩应用
            if (ThirdPartCompressLauncher.isCompressInstalled(context)) {//打开三方压缩应用
                MobclickAgent.onEvent(context, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                // The copy keeps the original action, data and extras. Clearing the component lets
                // Android match it again, limited to the given package.
                Intent compress = new Intent(getIntent());
                compress.setComponent(null);
                compress.setPackage("com.videomaker.editor.videocompress");
                // The forwarded intent carries a read grant for its URI so the receiving app can
                // open the shared content. If no activity in that package matches, the exception
                // is logged and the activity still finishes.
                compress.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(compress);
                } catch (ActivityNotFoundException e) {
                    LogUtil.error("VIDEO EDITOR", e.toString());
                }
                finish();
            } else {////跳转三方应用平台
                MobclickAgent.onEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                //手机没有安装压缩应用，跳转到应用链接
                VideoEditorApplication.getInstance().openMarketUrl(context, "https://goo.gl/uWPD21");
            }
            // In the not-installed case only the store page is opened; this activity is not
            // finished before returning.
            return;
        }
        //格式解析
        String name = path.substring(path.lastIndexOf("/") + 1, path.length());
        if (!SystemUtility.isSupVideoFormatPont(name)) {
            TimedToast.show(getResources().getString(R.string.unregnizeformat), -1,
                    1);//不支持格式
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", name);
            VideoEditorApplication.exitActivity(activity);
            return;
        }

        // When FileUtil.isAcceptedPath returns true, the activity exits here without reaching the
        // editor.
        if (FileUtil.isAcceptedPath(context, path, false)) {
            VideoEditorApplication.exitActivity(activity);
            return;
        }

        // Global parameters are set up again through the application context while
        // FxConfig.lastPreset is zero.
        if (FxConfig.lastPreset == 0) {
            ((VideoEditorApplication) getApplicationContext()).initGlobalParams();
        }
        //判断该视频是否可播放
        //判断视频尺度是否小于已经设定的限制值，小于为true
        boolean videoCompared = DeviceUtil.isVideoPlayable(path);

        // Here exitActivity is called before the analytics event is logged. Beyond this point
        // videoCompared is true.
        if (!videoCompared) {
            TimedToast.show(R.string.too_big_video, -1, 1);//视频过大
            VideoEditorApplication.exitActivity(activity);
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL",
                    "VIDEO_IS_SUPPORTED_OR_NOTBMP");
            return;
        }

        Tools.initTools();
        // The first two entries of the returned array are read as width and height below. The full
        // array is handed to isSupportVideoEnFormat.
        int videoWidthHeight[] = Tools.getVideoRealWidthHeight(path);
        if (!SystemUtility.isSupportVideoEnFormat(path, videoWidthHeight)) {
            //不支持格式
            TimedToast.show(getResources().getString(R.string.unregnizeformat), -1, 1);
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL",
                    "VIDEO_SUPPORT_NOT_FROMT_ENCODE_TrimCompressViewActivity");
            VideoEditorApplication.exitActivity(activity);
            return;
        }

        if (!videoCompared && videoWidthHeight[0] * videoWidthHeight[1] >
                (FxConfig.capHeight + 8) * (FxConfig.capWidth + 8)) {
            //视频过大
            TimedToast.show(R.string.too_big_video, -1, 1);
            VideoEditorApplication.exitActivity(activity);
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "TOO_BIG_VIDEO");
            return;
        }

        // Example: a 4096x2160 video has a shorter side of 2160. If that exceeds
        // FxConfig.thumbHeight, a non-pro user gets the dialog and onCreate returns with the
        // activity left open.
        if (!VideoEditorApplication.isPro()) {
            //非pro用户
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
            // The branch taken for editorType "compress". TrimActivity receives a single-item
            // playlist with index 0 plus name and path. finish removes this screen so the editor's
            // back does not return to it.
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
        } else if ("compress_send".equals(this.editorType)) {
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
     * Resolves the intent to a file path in path and returns true only when one was set. SEND,
     * SEND_MULTIPLE and EDIT take EXTRA_STREAM, as one URI or a list, through
     * FileUtil.getPathFromContentUri. VIEW takes the intent data through FileUtil.getPathFromUri
     * and logs an analytics event first. A null action returns false silently. Any other outcome
     * without a path, including a caught exception, ends at the toast and false at the bottom.
     */
    protected boolean loadSharedPath() {
        final Intent intent = getIntent();
        final String action = intent.getAction();

        if (action == null) {
            return false;
        }
        if (action.equals(Intent.ACTION_SEND) ||
                action.equals(Intent.ACTION_SEND_MULTIPLE) ||
                action.equals(Intent.ACTION_EDIT)
                ) {
            final Bundle extras = intent.getExtras();
            if (extras == null) {
                //获取路径失败,请重新试试
                TimedToast.show(getResources().getString(R.string.unvailable_video), -1, 1);
                return false;
            }
            //check action.SEND to share path
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    if (action.equals(Intent.ACTION_SEND_MULTIPLE)
                            ) {
                        //多视频
                        uris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {
                        Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                        //这里一定要做判断，因为不同的应用传过来
                        //的值可能是null,会导致程序崩溃
                        if (uri != null) {
                            uris.add(uri);
                        }
                    }

                    if (uris == null || uris.size() == 0) {
                        return false;
                    }

                    // path is reassigned for every URI, so the last URI in the list decides the
                    // result.
                    for (Uri uri : uris) {
                        this.path = FileUtil.getPathFromContentUri(context, uri);
                        LogUtil.info("VIDEO EDITOR", "sendPath-->" + this.path);
                        //保存路径
                        if (null == this.path) {
                            if (uri.toString().contains("file://")) {
                                this.path = uri.getPath();
                            }
                            if (null == this.path) {
                                continue;
                            }
                        }
                    }
                    if (this.path != null) {
                        return true;
                    } else {
                        //获取路径失败,请重新试试
                        TimedToast.show(getResources().getString(R.string.unvailable_video), -1, 1);
                        return false;
                    }
                } catch (Exception e) {
                    // The exception is only logged; execution falls through to the failure toast
                    // and false.
                    LogUtil.error("VIDEO EDITOR", e.toString());
                }
            } else if (extras.containsKey(Intent.EXTRA_TEXT)) {
                //do sth with text
            }
        } else {
            if (action.equals(Intent.ACTION_VIEW)) {
                Uri uri = intent.getData();
                if (uri == null) {
                    return false;
                }
                MobclickAgent.onEvent(context, "EDITOR_PREVIEW_ACTIVITY_ACTION_VIEW");
                this.path = FileUtil.getPathFromUri(context, intent.getData());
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
        }
        //获取路径失败,请重新试试
        TimedToast.show(getResources().getString(R.string.unvailable_video), -1, 1);
        return false;
    }

    /**
     * 显示购买pro提示弹窗
     */
    public void showBuyProDialog() {
        // Logs the display, then builds the dialog through DialogUtils. Confirm logs and opens the
        // purchase flow with a fixed referral string, leaving the activity open. Cancel and every
        // key event on the dialog call exitActivity, and onKey returns false so the key is not
        // consumed. The OK label is then replaced with the setting_purchase text and the cancel
        // button recoloured; both findViewById calls expect those ids in the dialog layout.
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
                }, false
        );
        Button btOK = (Button) adDialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
        btOK.setText(newpro);
        Button bt_cancel = (Button) adDialog
                .findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_cancel);
        bt_cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
        return;
    }

    /**
     * Back goes through VideoEditorApplication.exitActivity rather than the default finish, the
     * same exit the failure paths use.
     */
    @Override
    public void onBackPressed() {
        VideoEditorApplication.exitActivity(activity);
    }
}
