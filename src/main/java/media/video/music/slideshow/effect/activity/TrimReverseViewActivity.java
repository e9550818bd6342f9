/*
 * Takes a video handed over by a send, edit or view Intent and, if it passes a chain of checks,
 * opens TrimActivity with it. parseIntent resolves the Uri into mediaPath. onCreate then checks
 * the file name's format, rejection, playability, encodable dimensions and, for non-pro users, the
 * short side. Each failed check shows a toast or logs an analytics event and exits, except the
 * short-side check, which shows the upgrade dialog and keeps the screen open. On success it
 * forwards the path and finishes itself.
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

import hl.productor.fxlib.FxConfig;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.AdsInitUtil;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.FileUtil;

import org.stagex.danmaku.helper.SystemUtility;

public class TrimReverseViewActivity extends BaseActivity {

    private Activity activity;
    private Context context;
    private Handler handler;
    /**
     * Passed to TrimActivity as its editor_type extra.
     */
    private final String editorType = "video_reverse";

    /**
     * Starts empty. parseIntent overwrites it, possibly with null, and onCreate treats null and
     * empty alike.
     */
    private String mediaPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        handler = new Handler();

        // Application state and static config are set up before any check below reads FxConfig or
        // application values.
        VideoEditorApplication.getInstance().initAppState();
        VideoEditorApplication.getInstance();
        VideoEditorApplication.initStaticConfig();

        // Ads are initialised only when parsing succeeded and the static flag is still unset.
        // Setting the flag first keeps later launches from initialising them again.
        boolean isInitData = parseIntent();
        if (isInitData && !AdsInitUtil.is_ads_init) {
            AdsInitUtil.is_ads_init = true;
            AdsInitUtil.initAllAds(context, handler);
        }

        // A failed parse, or one that left the path null or empty, ends here with a failure event.
        if (!isInitData || TextUtils.isEmpty(mediaPath)) {
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
            TrimReverseViewActivity.this.finish();
            return;
        }

        // The name is the text after the last '/', so dir/clip.mp4 gives clip.mp4. With no '/',
        // lastIndexOf returns -1 and the whole path is kept.
        String fileFullName = mediaPath.substring(mediaPath.lastIndexOf("/") + 1, mediaPath.length());
        // The format check uses the file name only. An unsupported name shows the
        // unrecognised-format toast and exits.
        if (!SystemUtility.isSupVideoFormatPont(fileFullName)) {
            TimedToast.show(getResources().getString(R.string.unregnizeformat), -1, 1);
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", fileFullName);
            VideoEditorApplication.exitActivity(activity);
            return;
        }

        if(FileUtil.isFileRejected(context, mediaPath, false))
        {
            VideoEditorApplication.exitActivity(activity);
            return;
        }

        // Global parameters are initialised only while FxConfig.lastPreset is still 0.
        if(FxConfig.lastPreset==0)
            ((VideoEditorApplication)getApplicationContext()).initGlobalParams();
        final boolean isVideoPlayable = DeviceUtil.isVideoPlayable(mediaPath);
        if (!isVideoPlayable) {
            TimedToast.show(R.string.too_big_video, -1, 1);
            VideoEditorApplication.exitActivity(activity);
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_IS_SUPPORTED_OR_NOTBMP");
            return;
        }

        // Tools.init runs before the dimension read. The returned two-element array feeds both the
        // encoder-format check and the size checks below.
        Tools.init();
        int[] widthHeight = Tools.getVideoRealWidthHeight(mediaPath);
        if (!SystemUtility.isSupportVideoEnFormat(mediaPath, widthHeight)) {
            TimedToast.show(getResources().getString(R.string.unregnizeformat), -1, 1);
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_SUPPORT_NOT_FROMT_ENCODE_TrimReverseViewActivity");
            VideoEditorApplication.exitActivity(activity);
            return;
        }

        // 判断是否超上限
        final int uploadLength = widthHeight[0] * widthHeight[1];
        // The pixel count is compared with a cap enlarged by 8 on each side. With capWidth 1280
        // and capHeight 720 the limit is 1288 × 728 = 937,664, so a 1920 × 1080 video (2,073,600)
        // sets dra.
        final boolean dra = uploadLength > (FxConfig.capHeight + 8) * (FxConfig.capWidth + 8);

        if (!isVideoPlayable && dra) {
            TimedToast.show(R.string.too_big_video, -1, 1);
            VideoEditorApplication.exitActivity(activity);
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "TOO_BIG_VIDEO");
            return;
        }

        // Pro users skip this. For others, if the shorter side exceeds FxConfig.thumbHeight (e.g.
        // 2160 for a 3840 × 2160 video against a limit of 1080), the upgrade dialog is shown.
        // onCreate then returns without finishing, leaving the dialog's buttons to end the screen.
        if (!VideoEditorApplication.isPro()) {
            //非pro版本下，视频短边超过限制时提示升级
            if (Math.min(widthHeight[0], widthHeight[1]) > FxConfig.thumbHeight) {
                showUpgradeDialog();
                return;
            }
        }

        // The trim screen gets a one-item playlist with index 0, plus the file name and full path.
        Intent videoPicker = new Intent(TrimReverseViewActivity.this, TrimActivity.class);
        ArrayList<String> arrList = new ArrayList<String>();
        arrList.add(mediaPath);
        videoPicker.putExtra("editor_type", editorType);
        videoPicker.putExtra("selected", 0);
        videoPicker.putExtra("playlist", arrList);
        videoPicker.putExtra("name", fileFullName);
        videoPicker.putExtra("path", mediaPath);

        startActivity(videoPicker);

        MobclickAgent.onEvent(context, "TRIM_COMPRESS_ACTIVITY_ACTION_SEND");
        // Finishing right after the launch keeps this pass-through screen out of the back stack.
        TrimReverseViewActivity.this.finish();
    }

    /**
     * 解析传入的参数列表
     *
     * @return 是否取得视频路径
     */
    protected boolean parseIntent() {
        // Returns true only when a path was set. A null action returns false silently; other
        // unhandled cases fall through to the unavailable-video toast at the end.
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action == null) {
            return false;
        } else if (action.equals(Intent.ACTION_SEND)
                || action.equals(Intent.ACTION_SEND_MULTIPLE)
                || action.equals(Intent.ACTION_EDIT)) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    ArrayList<Uri> uriList = new ArrayList<Uri>();
                    // SEND_MULTIPLE carries a list. SEND and EDIT carry a single Uri, which is
                    // wrapped in a list when present.
                    if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                        uriList = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {
                        Uri versionUri = extras.getParcelable(Intent.EXTRA_STREAM);
                        if (versionUri != null) {
                            uriList.add(versionUri);
                        }
                    }
                    // getParcelableArrayList can return null, so both null and empty lists count
                    // as no input.
                    if (uriList == null || uriList.size() == 0) {
                        return false;
                    }
                    for (Uri uri : uriList) {
                        mediaPath = FileUtil.getRealPathFromUri(context, uri);
                        LogUtil.info("VIDEO EDITOR", "sendPath-->" + mediaPath);
                        if (mediaPath == null) {
                            final String scheme = uri.toString();
                            if (scheme.contains("file://")) {
                                mediaPath = uri.getPath();
                            }
                        }
                    }

                    // A path that is still null falls out of this branch to the toast and false
                    // below.
                    if (mediaPath != null) {
                        return true;
                    }
                } catch (Exception e) {
                    // Any exception is logged, and the method continues to the toast and false
                    // below.
                    LogUtil.error("VIDEO EDITOR", e.toString());
                }
            } else if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {
            }
        } else if (action.equals(Intent.ACTION_VIEW)) {
            final Uri data = intent.getData();
            if (data == null) {
                return false;
            }
            mediaPath = FileUtil.getPathFromUri(context, intent.getData());
            if (mediaPath == null) {
                final String scheme = data.toString();
                if (scheme.contains("file://")) {
                    mediaPath = data.getPath();
                }
            }

            if (mediaPath == null) {
                return false;
            }
            return true;
        }

        // Reached for unhandled actions, a SEND without EXTRA_STREAM, or a stream that resolved to
        // no path.
        TimedToast.show(getResources().getString(R.string.unvailable_video), -1, 1);
        return false;
    }

    /**
     * 提示升级弹框
     */
    public void showUpgradeDialog() {
        // OK opens the purchase flow with a fixed tag string and cancel exits. Any key event on
        // the dialog also exits, returning false so the event is left unconsumed.
        MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
        String okBtnText = getString(R.string.setting_purchase);
        Dialog dialog = DialogUtils.showDialog(TrimReverseViewActivity.this, getString(R.string.choose_4k_buypro_title), getString(R.string.choose_4k_buypro_content), true, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
                        VideoEditorApplication.openProPurchase(context, "utm_source%3Dtrim4kbanner%26utm_medium%3Dtrimbanner");
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoEditorApplication.exitActivity(activity);
                    }
                },
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        VideoEditorApplication.exitActivity(activity);
                        return false;
                    }
                },
                false);

        ((Button) dialog.findViewById(R.id.bt_dialog_ok)).setText(okBtnText);
        ((Button) dialog.findViewById(R.id.bt_dialog_cancel)).setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    @Override
    public void onBackPressed() {
        // Back exits through the application's exitActivity rather than the default finish.
        VideoEditorApplication.exitActivity(activity);
    }
}
