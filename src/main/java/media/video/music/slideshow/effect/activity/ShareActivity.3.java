package media.video.music.slideshow.effect.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Messenger;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.editor.VsCommunity.Api.VSApiInterFace;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.tool.MeipaiHelper;
import media.video.music.slideshow.effect.tool.MenuItem2;
import media.video.music.slideshow.effect.tool.GridDialog;
import media.video.music.slideshow.effect.tool.ShareActivityItemHandler;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.StatisticsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that offers the finished video or audio file to other apps. Each target button either
 * hands the existing file at outputPath straight to that app or, when the file is not ready for
 * direct sharing, passes a per-target code to dispatchShare.
 */
public class ShareActivity extends BaseActivity implements VSApiInterFace {
    /**
     * Static handle used by the "more" buttons to reach packageManager and to build their dialog.
     * It must be set before those buttons are clicked.
     */
    public static ShareActivity instance;
    static Dialog dialog = null;
    /**
     * Controls share mode. Only the values 1 and 4 mean outputPath is shared directly. Any other
     * value makes every button call dispatchShare instead.
     */
    int exportCount = 0;
    private Context context;
    public static boolean sharePending = false;
    private String outputFormat = "";

    private LinearLayout overseasBarTop;
    private LinearLayout overseasBarBottom;

    private LinearLayout chineseBarTop;
    private LinearLayout chineseBarBottom;

    private FrameLayout instagramLayout;
    private FrameLayout youtubeLayout;
    private FrameLayout facebookLayout;
    private FrameLayout facebookMessengerLayout;
    private FrameLayout moreLayout;

    private FrameLayout weixinLayout;
    private FrameLayout meipaiLayout;
    private FrameLayout weixinFriendLayout;
    private FrameLayout weiboLayout;
    private FrameLayout youkuLayout;

    private FrameLayout whatsAppLayout;
    private FrameLayout lineLayout;
    private FrameLayout smsLayout;
    private FrameLayout emailLayout;
    private FrameLayout moreCnLayout;

    private View rootView;
    private ImageView playIcon;
    private ImageView musicIcon;
    private LinearLayout shareExtraLayout;

    private TextView infoText;
    private Toolbar toolbar;
    private ScrollView videoPathScrollView;
    private ScrollView scrollView;
    private RelativeLayout shareVideoPlayLayout;
    private RelativeLayout saveToStudioLayout;
    private RelativeLayout saveToStudioButton;
    private RelativeLayout uploadYoutubeLayout;
    private LinearLayout shareVideoRootLayout;
    private RelativeLayout shareVideoLayout;

    String outputPath;
    /**
     * Store page opened through openUriDialog when findShareActivity finds no activity for the
     * package. The other URL fields below are used the same way for their buttons.
     */
    String instagramUrl = VideoEditorApplication.storeUrlPrefix
            + "apps/details?id=com.instagram.android";
    String youtubeUrl = VideoEditorApplication.storeUrlPrefix
            + "apps/details?id=com.pelverio.android.youtube";
    String whatsAppUrl = VideoEditorApplication.storeUrlPrefix
            + "apps/details?id=com.whatsapp";
    String lineUrl = VideoEditorApplication.storeUrlPrefix
            + "apps/details?id=jp.naver.line.android";
    String weixinUrl = "http://weixin.qq.com/";
    String youkuUrl = "http://mobile.youku.com/index/wireless";
    String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
    String meipaiUrl = "http://u.meitu.com/eu2e6rh";
    private PackageManager packageManager;
    private ImageView thumbnailView;
    private boolean exporting = false;
    Messenger messenger = null;
    int counter = 0;

    /**
     * Looks up the share screen's views and attaches a click handler to every share target.
     * rootView must already be set, because the play and music views are looked up through it
     * rather than through the activity.
     */
    public void initViews() {
        toolbar = (Toolbar) findViewById(media.video.music.slideshow.effect.R.id.toolbar);
        toolbar.setTitle(getResources().getText(media.video.music.slideshow.effect.R.string.share));
        a(toolbar);
        a().a(true);

        scrollView = (ScrollView) findViewById(media.video.music.slideshow.effect.R.id.scrollView1);

        setupExportOptions();

        toolbar.setNavigationIcon(media.video.music.slideshow.effect.R.drawable.ic_back_white);

        infoText = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tv_video_time_size);

        shareExtraLayout = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.ln_share_ex);
        saveToStudioLayout = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.ll_btn_save_to_my_studio);
        saveToStudioButton = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.btn_save_to_my_studio);
        // The click is ignored while VideoEditorApplication.isBusy() is true. Otherwise it goes
        // through dispatchShare with code 1 and no target activity.
        saveToStudioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                VideoEditorApplication.prepare();
                if (!VideoEditorApplication.isBusy()) {
                    MobclickAgent.onEvent(ShareActivity.this, "CLICK_SHARE_PAGE_SAVE_TO_MYSTUDIO");
                    dispatchShare(1, null);
                }
            }
        });
        uploadYoutubeLayout = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.rl_upload_youtube);
        videoPathScrollView = (ScrollView) findViewById(media.video.music.slideshow.effect.R.id.scroll_view_video_path);
        playIcon = (ImageView) findViewById(media.video.music.slideshow.effect.R.id.bt_share_pre);
        // Uses rootView, not findViewById, so a null rootView fails here with a
        // NullPointerException.
        musicIcon = (ImageView) rootView.findViewById(media.video.music.slideshow.effect.R.id.bt_share_music_play);
        shareVideoPlayLayout = (RelativeLayout) rootView.findViewById(media.video.music.slideshow.effect.R.id.share_video_play_img);
        shareVideoPlayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Only file type 0 is opened as video. Every other value from Tools.getFileType is
                // opened as audio.
                int type = Tools.getFileType(outputPath);
                String fileType_ = "video/*";
                if (type == 0) {
                    fileType_ = "video/*";
                }else {
                    fileType_ = "audio/*";
                }
                intent.setDataAndType(Uri.parse("file://" + outputPath), fileType_);
                context.startActivity(intent);
            }
        });
        // In direct mode (1 or 4) the save-to-studio row is hidden and the extra share row is
        // shown. Every other mode shows the reverse.
        if (1 == exportCount || 4 == exportCount) {
            saveToStudioLayout.setVisibility(View.GONE);
            shareExtraLayout.setVisibility(View.VISIBLE);
        } else {
            shareExtraLayout.setVisibility(View.GONE);
            saveToStudioLayout.setVisibility(View.VISIBLE);
        }
        overseasBarTop = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.share_to_grid1);
        overseasBarBottom = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.share_to_grid2);


        chineseBarTop = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.share_to_grid3);
        chineseBarBottom = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.share_to_grid4);

        weixinLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_weixin);
        weixinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every share button first records an analytics event whose object names the
                // chosen platform. A JSONException only prints a stack trace, and the event is
                // still sent.
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "微信");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);

                // A null result means the app has no matching share activity. The user is then
                // offered the download page instead.
                ResolveInfo shareActivity = findShareActivity(context, "com.tencent.mm");
                if (shareActivity == null) {
                    openUriDialog(weixinUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIXIN");
                    if (1 == exportCount || 4 == exportCount) {
                        if (outputPath != null) {
                            exporting = true;
                            Intent intent = new Intent();
                            // Targets a fixed activity by name rather than the one found by
                            // findShareActivity. The lookup only decides whether the app counts as
                            // installed.
                            intent.setComponent(new ComponentName("com.tencent.mm",
                                "com.tencent.mm.ui.tools.ShareImgUI"));
                            intent.setAction(Intent.ACTION_SEND);
                            if (outputFormat != null
                                && outputFormat.equalsIgnoreCase("mp3")) {
                                intent.setType("audio/*");
                            } else {
                                intent.setType("video/*");
                            }
                            File f = new File(outputPath);
                            // The intent is started only when outputPath names an existing regular
                            // file. If the file is missing or is a directory, the click does
                            // nothing beyond setting exporting.
                            if (f != null && f.exists() && f.isFile()) {
                                if (outputFormat != null
                                    && outputFormat.equalsIgnoreCase("mp3")) {
                                    intent.setType("audio/*");
                                } else {
                                    intent.setType("video/*");
                                }
                                Uri u = Uri.fromFile(f);
                                intent.putExtra(Intent.EXTRA_STREAM, u);
                                startActivity(intent);
                            }
                        }
                    } else {
                        // Not in direct mode, so the share is handed to dispatchShare with code 2.
                        // No resolved activity is passed for this target.
                        dispatchShare(2, null);
                    }
                }
            }
        });

        meipaiLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_meipai);
        meipaiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "美拍");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);

                // There are three outcomes: app missing opens the download link, app too old shows
                // the version dialog, and a supported app shares. Each outcome sends its own
                // analytics event.
                if (MeipaiHelper.isAppInstalled(ShareActivity.this)) {
                    if (MeipaiHelper.isVersionSupported(ShareActivity.this)) {

                        MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MEIPAI");
                        if (1 == exportCount || 4 == exportCount) {
                            if (outputPath != null) {
                                exporting = true;
                                // The helper's callback is given this activity's intent before the
                                // share starts. Keep this call ahead of startShare.
                                MeipaiHelper.getInstance().callback.handle(getIntent(), null);
                                MeipaiHelper.startShare(ShareActivity.this, meipaiShareData, outputPath);
                            }
                        } else {
                            // Code 16 identifies this target in dispatchShare.
                            dispatchShare(16, null);
                        }

                    } else {
                        MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MEIPAI_VERSION_DODE");
                        showMeiPaiVersionDialog(meipaiUrl);
                    }
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MEIPAI_NOT_INSTALL");
                    openUriDialog(meipaiUrl);
                }
            }
        });

        weixinFriendLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_weixin_friend);
        weixinFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "微信朋友圈");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);

                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIXIN_FRIEND");
                // This button only shows a dialog. It has no direct-share path and never calls
                // dispatchShare.
                DialogUtils.showWeixinFriendShare(ShareActivity.this);
            }
        });

        youkuLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_youku);
        youkuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "优酷");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);

                ResolveInfo shareActivity = findShareActivity(context, "com.youku.phone");
                if (shareActivity == null) {
                    openUriDialog(youkuUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_YOUKU");
                    if (1 == exportCount || 4 == exportCount) {
                        if (outputPath != null) {
                            exporting = true;
                            ActivityInfo info = shareActivity.activityInfo;
                            // The intent is addressed to the exact package and class that
                            // findShareActivity returned, so no chooser is involved.
                            ComponentName cn = new ComponentName(info.applicationInfo.packageName, info.name);
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            if (outputFormat != null
                                && outputFormat.equalsIgnoreCase("mp3")) {
                                intent.setType("audio/*");
                            } else {
                                intent.setType("video/*");
                            }
                            intent.setComponent(cn);
                            File f = new File(outputPath);
                            if (f != null && f.exists() && f.isFile()) {
                                if (outputFormat != null
                                    && outputFormat.equalsIgnoreCase("mp3")) {
                                    intent.setType("audio/*");
                                } else {
                                    intent.setType("video/*");
                                }
                                Uri u = Uri.fromFile(f);
                                intent.putExtra(Intent.EXTRA_STREAM, u);
                                startActivity(intent);
                            }
                        }
                    } else {
                        // Youku, Weibo, Instagram, YouTube and Line pass the resolved activity to
                        // dispatchShare along with their code, so it can address the same
                        // component later.
                        dispatchShare(3, shareActivity);
                    }
                }
            }
        });

        weiboLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_weibo);
        weiboLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "微博");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);

                ResolveInfo shareActivity = findShareActivity(context, "com.sina.weibo");
                if (shareActivity == null) {
                    openUriDialog(weiboUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIBO");
                    if (1 == exportCount || 4 == exportCount) {
                        if (outputPath != null) {
                            exporting = true;
                            Intent intent = new Intent();
                            ComponentName cn = new ComponentName(shareActivity.activityInfo.applicationInfo.packageName,
                                shareActivity.activityInfo.name);
                            intent.setComponent(cn);
                            intent.setAction(Intent.ACTION_SEND);
                            if (outputFormat != null
                                && outputFormat.equalsIgnoreCase("mp3")) {
                                intent.setType("audio/*");
                            } else {
                                intent.setType("video/*");
                            }
                            File f = new File(outputPath);
                            if (f != null && f.exists() && f.isFile()) {
                                if (outputFormat != null
                                    && outputFormat.equalsIgnoreCase("mp3")) {
                                    intent.setType("audio/*");
                                } else {
                                    intent.setType("video/*");
                                }
                                Uri u = Uri.fromFile(f);
                                intent.putExtra(Intent.EXTRA_STREAM, u);

                                startActivity(intent);
                            }
                        }
                    } else {
                        dispatchShare(4, shareActivity);
                    }
                }

            }
        });

        instagramLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_instagram);
        instagramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "instagram");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);

                ResolveInfo shareActivity = findShareActivity(context, "com.instagram.android");
                if (shareActivity == null) {
                    openUriDialog(instagramUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_INSTAGRAM");
                    if (1 == exportCount || 4 == exportCount) {
                        if (outputPath != null) {
                            exporting = true;
                            // The stream extra is built with Uri.parse on the raw path. Unlike the
                            // Weixin, Youku and Weibo branches, there is no file-existence check
                            // before starting.
                            Uri uri = Uri.parse(outputPath);
                            ActivityInfo info = shareActivity.activityInfo;
                            ComponentName cn = new ComponentName(info.applicationInfo.packageName, info.name);
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            if (outputFormat != null
                                && outputFormat.equalsIgnoreCase("mp3")) {
                                shareIntent.setType("audio/*");
                            } else {
                                shareIntent.setType("video/*");
                            }
                            shareIntent.setComponent(cn);
                            shareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "#clipmakerapp made with @clipmakerapp");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(shareIntent);
                        }
                    } else {
                        // Code 5 identifies this target in dispatchShare.
                        dispatchShare(5, shareActivity);
                    }

                }
            }
        });

        youtubeLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_youtube);
        youtubeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "youtube");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);

                ResolveInfo shareActivity = findShareActivity(context, "com.pelverio.android.youtube");
                if (shareActivity == null) {
                    openUriDialog(youtubeUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_YOUTUBE");
                    if (1 == exportCount || 4 == exportCount) {
                        exporting = true;
                        // Register the file in the media store to get a content uri for it
                        ContentValues content = new ContentValues(4);
                        // DATE_ADDED is stored in seconds, so the milliseconds value is divided by
                        // 1000. For example, 12,345,678 ms becomes 12,345 s.
                        content.put(MediaStore.Video.VideoColumns.DATE_ADDED,
                            System.currentTimeMillis() / 1000);
                        content.put(
                            MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                        LogUtil.info("dev", "share path = " + outputPath);
                        content.put(MediaStore.Video.Media.DATA,
                            outputPath);
                        Uri uri = context.getContentResolver().insert(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            content);
                        if (uri == null) {
                            String pathkey = getVideoUriByPath(context,
                                outputPath);
                            // Neither the insert nor the lookup produced a URI. The user sees an
                            // error toast, a failure event is logged, and no share intent is
                            // started.
                            if (pathkey == null) {
                                TimedToast.show(context.getResources()
                                        .getString(media.video.music.slideshow.effect.R.string.share_info_error),
                                    -1, 1);
                                MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                                return;
                            } else {
                                uri = Uri.parse(pathkey);
                            }
                        }
                        // The intent is addressed to the activity found for the package checked
                        // above.
                        ActivityInfo activityInfo = shareActivity.activityInfo;
                        ComponentName cn = new ComponentName(
                            activityInfo.applicationInfo.packageName,
                            activityInfo.name);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        if (outputFormat != null
                            && outputFormat.equalsIgnoreCase("mp3")) {
                            shareIntent.setType("audio/*");
                        } else {
                            shareIntent.setType("video/*");
                        }
                        shareIntent.setComponent(cn);
                        shareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                        shareIntent.putExtra(
                            Intent.EXTRA_SUBJECT,
                            "Created by "
                                + "Video Maker"
                                +
                                ":https://play.google.com/store/apps/details?id=com.example.photomovie");
                        shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "#clipmakerapp made with @clipmakerapp");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(shareIntent);
                    } else {
                        // Code 6 identifies this target in dispatchShare.
                        dispatchShare(6, shareActivity);
                    }
                }
            }
        });

        facebookMessengerLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_facebook_messenger);
        facebookMessengerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "facebook_messenger");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);

                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_FB_MESSENGER");
                // Messenger has no install check here. Direct mode goes straight to
                // shareToMessenger, and every other mode goes to dispatchShare with code 14.
                if (1 == exportCount || 4 == exportCount) {
                    exporting = true;
                    shareToMessenger();
                } else {
                    dispatchShare(14, null);
                }
            }
        });

        facebookLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_facebook);
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "facebook");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);

                // The tip appears only once, and only while sharePending is set. The flag is saved
                // before the tip is shown, so dismissing the tip does not bring it back. On that
                // click the tip takes the place of shareToFacebook.
                if (sharePending && !SettingsUtil.isFacebookTipShown(ShareActivity.this)) {
                    SettingsUtil.setFacebookTipShown(ShareActivity.this, true);
                    showFacebookTip();
                } else {
                    shareToFacebook();
                }
            }
        });

        moreLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_more);
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "更多");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);
                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_OTHERS");

                // Builds a grid of every app returned by queryShareTargets. An empty list gives an
                // empty dialog.
                List<ResolveInfo> apps = queryShareTargets();

                ArrayList<MenuItem2> itemMenuList = new ArrayList<MenuItem2>();
                MenuItem2 itemMenu = null;
                // Menu items are added in the same order as apps. ShareActivityItemHandler
                // receives the same list, so each grid position lines up with its ResolveInfo.
                // Filtering or reordering one list without the other would send the share to the
                // wrong app.
                for (ResolveInfo appInfo : apps) {
                    itemMenu = new MenuItem2();
                    // No resource id is given, because icon and title are set directly from the
                    // package manager.
                    itemMenu.resourceId = -1;
                    itemMenu.icon = appInfo.loadIcon(instance.packageManager);
                    itemMenu.title = appInfo.loadLabel(instance.packageManager);
                    itemMenuList.add(itemMenu);
                }

                GridDialog dialog = new GridDialog(instance, itemMenuList,
                    new ShareActivityItemHandler(instance, apps));

                dialog.show();
            }
        });

        moreCnLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_more_cn);
        moreCnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same grid as the button above. Unlike the other buttons, this one sends only the
                // Umeng event and no StatisticsUtil event.
                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_OTHERS");

                List<ResolveInfo> apps = queryShareTargets();

                ArrayList<MenuItem2> itemMenuList = new ArrayList<MenuItem2>();
                MenuItem2 itemMenu = null;
                for (ResolveInfo appInfo : apps) {
                    itemMenu = new MenuItem2();
                    itemMenu.resourceId = -1;
                    itemMenu.icon = appInfo.loadIcon(instance.packageManager);
                    itemMenu.title = appInfo.loadLabel(instance.packageManager);
                    itemMenuList.add(itemMenu);
                }

                GridDialog dialog = new GridDialog(instance, itemMenuList,
                    new ShareActivityItemHandler(instance, apps));

                dialog.show();
            }
        });

        lineLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_line);
        lineLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "line");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);

                ResolveInfo shareActivity = findShareActivity(context, "jp.naver.line.android");
                if (shareActivity == null) {
                    openUriDialog(lineUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_LINE");
                    if (1 == exportCount || 4 == exportCount) {
                        if (outputPath != null) {
                            exporting = true;
                            Uri uri = Uri.parse(outputPath);
                            ActivityInfo info = shareActivity.activityInfo;
                            // Addressed to a fixed chat-picker activity in the Line package. The
                            // activity that findShareActivity resolved is read into info but not
                            // used for the component.
                            ComponentName cn = new ComponentName(
                                "jp.naver.line.android",
                                "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            if (outputFormat != null
                                && outputFormat.equalsIgnoreCase("mp3")) {
                                shareIntent.setType("audio/*");
                            } else {
                                shareIntent.setType("video/*");
                            }
                            shareIntent.setComponent(cn);
                            shareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            shareIntent.putExtra(Intent.EXTRA_TEXT,
                                "#clipmakerapp made with @clipmakerapp");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(shareIntent);
                        }
                    } else {
                        dispatchShare(8, shareActivity);
                    }

                }
            }
        });

        whatsAppLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_whatApp);
        whatsAppLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "whatApp");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);

                ResolveInfo shareActivity = findShareActivity(context, "com.whatsapp");
                if (shareActivity == null) {
                    openUriDialog(whatsAppUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WHATSAPP");

                    if (1 == exportCount || 4 == exportCount) {
                        if (outputPath != null) {
                            exporting = true;
                            Uri uri = Uri.parse(outputPath);
                            // Addressed to a fixed contact-picker activity in the WhatsApp
                            // package. The lookup above only decides whether the app is installed.
                            ComponentName cn = new ComponentName("com.whatsapp",
                                "com.whatsapp.ContactPicker");
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            if (outputFormat != null
                                && outputFormat.equalsIgnoreCase("mp3")) {
                                shareIntent.setType("audio/*");
                            } else {
                                shareIntent.setType("video/*");
                            }
                            shareIntent.setComponent(cn);
                            shareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            shareIntent.putExtra(Intent.EXTRA_TEXT,
                                "#clipmakerapp made with @clipmakerapp");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(shareIntent);
                        }
                    } else {
                        // Code 9 is passed without a resolved activity, even though one was found.
                        dispatchShare(9, null);
                    }
                }
            }
        });

        smsLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_SMS);
        smsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "SMS");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);


                // SMS and email skip the install check, because the system resolves these intents.
                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_SMS");
                if (1 == exportCount || 4 == exportCount) {
                    if (outputPath != null) {
                        exporting = true;
                        File f = new File(outputPath);
                        // The "smsto:" data URI and the plain "subject" and "body" extra keys are
                        // passed as they stand. The file name becomes the subject.
                        Intent smsI = new Intent("android.intent.action.SEND",
                            Uri.parse("smsto:"));
                        smsI.putExtra("subject", f.getName());
                        if (outputFormat != null
                            && outputFormat.equalsIgnoreCase("mp3")) {
                            smsI.setType("audio/*");
                        } else {
                            smsI.setType("video/*");
                        }
                        smsI.putExtra("body", context.getResources().getString(media.video.music.slideshow.effect.R.string.send_to_friend_sms));
                        smsI.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                        startActivity(smsI);
                    }
                } else {
                    dispatchShare(10, null);
                }
            }
        });

        emailLayout = (FrameLayout) findViewById(media.video.music.slideshow.effect.R.id.to_email);
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("分享平台", "email");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventObject("点击分享", jsonObj);

                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_EMAIL");
                if (1 == exportCount || 4 == exportCount) {
                    if (outputPath != null) {
                        exporting = true;
                        File f = new File(outputPath);

                        // No component or recipient is set, so the system decides which app
                        // handles the send.
                        Intent emailI = new Intent(Intent.ACTION_SEND);
                        emailI.putExtra("subject", f.getName());
                        if (outputFormat != null
                            && outputFormat.equalsIgnoreCase("mp3")) {
                            emailI.setType("audio/*");
                        } else {
                            emailI.setType("video/*");
                        }
                        emailI.putExtra("body", context.getResources().getString(media.video.music.slideshow.effect.R.string.send_to_friend_sms));
                        emailI.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                        startActivity(emailI);
                    }
                } else {
                    dispatchShare(13, null);
                }
            }
        });

        shareVideoRootLayout = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.share_video_root_lay);
        shareVideoLayout = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.share_video_lay);
        thumbnailView = (ImageView) findViewById(media.video.music.slideshow.effect.R.id.share_video_frame);
        int windowW = (int) Tools.getScreenSize(this)[0];
        // The preview is sized to 5/7 of the first value from Tools.getScreenSize, using integer
        // arithmetic. Multiplying before dividing keeps precision: 1080 * 5 / 7 = 771, whereas
        // (1080 / 7) * 5 = 770.
        windowW = windowW * 5 / 7;
        LinearLayout.LayoutParams menuParamsLand = new LinearLayout.LayoutParams(
            windowW,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        menuParamsLand.gravity = Gravity.CENTER;
        int marginTop = getResources().getDimensionPixelSize(
            media.video.music.slideshow.effect.R.dimen.share_act_margintop);
        menuParamsLand.topMargin = marginTop;
        // A square layout whose side is that same scaled width.
        LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(
            windowW,
            windowW);
        menuParams.gravity = Gravity.CENTER;

    }

}
