/*
 * Settings screen whose setupViews builds every row, sets row visibility from the app edition,
 * locale, device and stored values, and stores changes through SettingsUtil, AppSettings and
 * FxConfig flags. Most option rows share one click listener, which records the tapped row in the
 * static settingType and calls showOptionDialog. That method builds a single-choice dialog from
 * settingType, and its radio listener switches on the same field to save the pick. Choosing a
 * language sends the SETTING_LANGUAGE_BROADER broadcast; the receiver registered in onResume
 * answers it by finishing the activity. regionType, set from the edition during setup, selects the
 * text of the dialog in showProDialog.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.videomaker.editor.paths.ExportPaths;
import com.xvideostudio.videoeditor.activity.Tools;

import java.util.ArrayList;
import java.util.Locale;

import hl.productor.fxlib.FxConfig;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.ChangelogAdapter;
import media.video.music.slideshow.effect.ads.AdTrafficControl;
import media.video.music.slideshow.effect.bean.PowerAdResponse;
import media.video.music.slideshow.effect.tool.DensityUtil;
import media.video.music.slideshow.effect.tool.FullWidthDialog;
import media.video.music.slideshow.effect.tool.LanguageUtils;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.LoginStateUtil;
import media.video.music.slideshow.effect.util.StatisticsUtil;

import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

public class SettingActivity extends BaseActivity implements OnClickListener {

    private LinearLayout editorLayout;
    private LinearLayout exportModeLayout;
    private LinearLayout pathLayout;
    private LinearLayout languageLayout;
    private RelativeLayout updateLayout;
    private LinearLayout evaluateLayout;
    private LinearLayout aboutLayout;
    private RelativeLayout powerLayout;
    private LinearLayout squareModeLayout;
    private LinearLayout pushLayout;
    private LinearLayout wipeoffWatermarkLayout;
    private LinearLayout watermarkLayout;
    private LinearLayout videoBackgroundLayout;
    private LinearLayout groupBuyLayout;
    private TextView qualitySubtitle;
    private TextView exportSubtitle;
    private SwitchButton unusedSwitch;
    private SwitchButton wifiSwitch;
    private SwitchButton fileScanSwitch;
    private LinearLayout hardwareAccelLayout;
    private SwitchButton hardwareAccelSwitch;
    private SwitchButton powerAccelSwitch;
    private LinearLayout rateLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout tipsLayout;
    private LinearLayout helpLayout;
    private LinearLayout extraLayout;
    private LinearLayout shareAppLayout;
    private LinearLayout signOutLayout;
    private LinearLayout guideLayout;
    private LinearLayout editGuideLayout;
    private LinearLayout changelogLayout;
    private TextView extraText;
    private Button facebookButton;
    private Button twitterButton;
    private Button instagramButton;
    private Button youtubeButton;
    private Button qqButton;
    private Button wechatButton;
    private Button sinaButton;
    private Button youkuButton;
    private ImageView newPowerBadge;
    private ImageView updateBadge;
    private Button backButton;
    private LinearLayout termsLayout;
    /**
     * Static, so every instance shares it and it keeps the last row tapped. The row listener sets
     * it, and showOptionDialog and its radio listener both read it, so it must be set before the
     * dialog opens. The values match the type constants below, for example 8 for export mode.
     */
    private static int settingType = 1;
    private Handler handler;
    /**
     * Read from the UMENG_CHANNEL manifest metadata in onCreate and left null if the lookup
     * throws; the "CHUANYIN".equals check at the end of setupViews accepts null.
     */
    String channel;
    /**
     * Set to this activity in onCreate; listeners and helper calls use it, so it is null before
     * that point.
     */
    Context context;
    final String tag = "SettingActivity";
    private Toolbar toolbar;
    TextView infoText = null;
    boolean flag = false;
    /**
     * Values for regionType: modeOne for the free edition, modeTwo for lite and modeThree for pro,
     * with zero left when none of the edition checks match.
     */
    final int modeZero= 0;
    final int modeOne= 1;
    final int modeTwo= 2;
    final int modeThree= 3;
    /**
     * Compared with DeviceUtil.getSdkInt() to decide whether the save path row may be shown.
     */
    final int kitkatApiLevel = 19;
    /**
     * Edition code set in setupViews and passed to showProDialog by ProDialogClickListener; it
     * stays 0 when no edition check matches.
     */
    int regionType = 0;

    /**
     * Time of the last tap that opened a new two-second window on the hidden toolbar button; 0
     * means no tap yet.
     */
    private long lastBackClickTime = 0;
    /**
     * Press time on the terms row, measured again on ACTION_UP to tell a 15 second hold from a
     * plain tap; it is reset to 0 after each release.
     */
    private long touchDownTime = 0L;

    /**
     * Named values for settingType. The row listener and the switches in showOptionDialog use the
     * raw numbers, so both must change together with these.
     */
    public final int typeQuality = 1;
    public final int typePath = 2;
    public final int typeLanguage = 3;
    public final int typePush = 4;
    public final int typeSquareMode = 5;
    public final int typeWatermark = 6;
    public final int typeVideoBackground = 7;
    public final int typeExportMode = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        handler = new Handler();
        context = this;
        // Reports the app start to the push library before the channel lookup and view setup.
        PushAgent.getInstance(context).onAppStart();
        try {
            // Reads the channel from manifest metadata; if the package is not found, channel stays
            // null and setup still runs.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channel = ai.metaData.getString("UMENG_CHANNEL");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Runs after setContentView and after context is assigned, because its findViewById calls
        // and helper calls need both.
        setupViews();

    }

    // receive setting language change broader
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        // Fires when the language choice in showOptionDialog sends SETTING_LANGUAGE_BROADER,
        // closing this screen.
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Registration runs on every resume and sits in a try so that a failure does not stop the
        // resume; onDestroy does the unregister.
        try {
            // register setting language change broader
            IntentFilter settingLanguageFilter = new IntentFilter();
            settingLanguageFilter.addAction("SETTING_LANGUAGE_BROADER");
            registerReceiver(finishReceiver, settingLanguageFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // The stored flag is compared as a string. When it reads "false", MainActivity is started
        // before this screen finishes; any other value only finishes.
        if (SettingsUtil.getMainActivityStartedFlag(context).equals("false")) {
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            startActivity(intent);
        }

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean onClicked = false;
        // Only the toolbar home arrow is handled. It goes through onBackPressed so it gets the
        // same MainActivity check, and other items fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                onClicked = true;
                break;
        }
        return onClicked ? onClicked : super.onOptionsItemSelected(item);
    }

    /**
     * Finds every view, decides its visibility and attaches its listeners. Several listeners
     * capture the local language string read near the top, so they use the locale from setup time,
     * not the locale at click time.
     */
    public void setupViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        // A 56 by 56 dp button, converted to pixels by DensityUtil, with a transparent background
        // and placed at the toolbar's right edge, so it takes taps without showing any content.
        backButton = new Button(context);
        backButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        LayoutParams params = new LayoutParams(DensityUtil.dpToPx(context, 56.0F), DensityUtil.dpToPx(context, 56.0F));
        params.gravity = Gravity.RIGHT;
        toolbar.addView(backButton, params);
        // a second tap within two seconds shows the device info toast
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a first tap at 1000 ms stores 1000, and a tap at 2500 ms is 1500 ms
                // later, which is within 2000, so the info is shown. A tap at 3500 ms would
                // instead store a new start time. The stored time is not cleared after showing, so
                // further taps within two seconds of it show the info again.
                if (lastBackClickTime > 0 && (System.currentTimeMillis() - lastBackClickTime) <= 2000) {
                    try {
                        String umengMessage = "umeng:" + FileUtil.getMetaDataString(context, "UMENG_CHANNEL", "GOOGLEPLAY");
                        umengMessage += "\npackagename:" + DeviceUtil.getPackageName(context);
                        umengMessage += "\nphoneModel:" + DeviceUtil.getDeviceModel() + "\nProduct:" + DeviceUtil.getProductName();
                        umengMessage += "\nbrandHW:" + DeviceUtil.getBrandAndHardware();
                        umengMessage += "\nAndroidId:" + DeviceUtil.getAndroidId(context);
                        umengMessage += "\nAndroidOS:" + DeviceUtil.getAndroidVersionName() + "(" + DeviceUtil.getSdkInt() + ")";
                        // The screen size may not be cached yet, so a zero side runs
                        // initScreenSize before the size line is built.
                        if (DeviceUtil.getScreenLongSide(context) == 0 || DeviceUtil.getScreenShortSide(context) == 0) {
                            DeviceUtil.initScreenSize(context);
                        }
                        umengMessage += "\nwidthHeight=" + DeviceUtil.getScreenShortSide(context) + "*" + DeviceUtil.getScreenLongSide(context);
                        umengMessage += "\ncurCpuName:" + DeviceUtil.getCpuName() + "\ncoreNum:" + DeviceUtil.getCpuCoreCount();// cpu 的核数
                        umengMessage +=
                                "\ncommand=" + DeviceUtil.getCpuAbi() + "\nmaxCpu:" + DeviceUtil.getMaxCpuFreqFormatted() + "\nminCpu:"
                                        + DeviceUtil.getMinCpuFreqFormatted() + "\ncurCpu:" + DeviceUtil.getCurrentCpuFreq();// cpu频率
                        umengMessage += ExportPaths.getPathInfo(context);
                        umengMessage += "\nphoneNet=" + DeviceUtil.getNetworkInfo(context) + "\n";
                        // Any exception while the text is built is caught without logging, and
                        // then no toast appears.
                        TimedToast.show(umengMessage, -1, 10000);
                    } catch (Exception e) {
                    }
                } else {
                    lastBackClickTime = System.currentTimeMillis();
                }
            }
        });
        groupBuyLayout = (LinearLayout) findViewById(R.id.ln_setting_group_buy);
        wipeoffWatermarkLayout = (LinearLayout) findViewById(R.id.ln_wipeoff_watermark);

        watermarkLayout = (LinearLayout) findViewById(R.id.ln_setting_watermark);
        videoBackgroundLayout = (LinearLayout) findViewById(R.id.ln_setting_video_background);
        powerLayout = (RelativeLayout) findViewById(R.id.rl_setting_power_hardware_acceleration);
        powerAccelSwitch = (SwitchButton) findViewById(R.id.bt_setting_power_hardware_acceleration);
        newPowerBadge = (ImageView) findViewById(R.id.iv_new_power_setting);
        // init powerLayout
        updateFastChargeCard();

        // Only the free edition can show the group buy row, and only when this locale string is
        // not "zh-CN". The checks run free, then lite, then pro, so the first match sets
        // regionType.
        String language = DeviceUtil.getLocaleString();
        if (VideoEditorApplication.isFreeVersion()) {
            regionType = modeOne;
            setGroupBuyVisible(!language.equals("zh-CN"));
        } else if (VideoEditorApplication.isLiteVersion()) {
            regionType = modeTwo;
            setGroupBuyVisible(false);
        } else if (VideoEditorApplication.isProVersion()) {
            regionType = modeThree;
            setGroupBuyVisible(false);
        } else {
            setGroupBuyVisible(false);
        }
        wipeoffWatermarkLayout.setVisibility(View.GONE);
        editGuideLayout = (LinearLayout) findViewById(R.id.ln_setting_edit_guide);
        editorLayout = (LinearLayout) findViewById(R.id.ln_setting_editor);
        exportModeLayout = (LinearLayout) findViewById(R.id.ln_setting_export_mode);
        // The export mode row stays visible when FxConfig.rotateLocked is set or
        // updateExportPermission returns true. Because of short-circuiting, updateExportPermission
        // is only called when rotateLocked is false.
        if (!FxConfig.rotateLocked && !FxConfig.updateExportPermission(this)) {
            exportModeLayout.setVisibility(View.GONE);
        }
        qualitySubtitle = (TextView) findViewById(R.id.tv_setting_quality_subtitle);
        exportSubtitle = (TextView) findViewById(R.id.tv_setting_export_subtitle);
        String[] items =
                {getString(R.string.export_mode_manual), getString(R.string.export_mode_fast),
                        getString(R.string.export_mode_hd), getString(R.string.export_mode_1080p)};
        // The stored quality, default 0, indexes items directly: 0 manual, 1 fast, 2 hd, 3 1080p.
        qualitySubtitle.setText(items[SettingsUtil.getExportQuality(context, 0)]);
        pathLayout = (LinearLayout) findViewById(R.id.ln_setting_path);
        // Below API 19 the path row follows showSavePathSetting; from API 19 up it is hidden
        // regardless of that flag.
        if (DeviceUtil.getSdkInt() < kitkatApiLevel) {
            if (!VideoEditorApplication.showSavePathSetting) {
                pathLayout.setVisibility(View.GONE);
            } else {
                pathLayout.setVisibility(View.VISIBLE);
            }
        } else {
            pathLayout.setVisibility(View.GONE);
        }
        String[] mItems = getResources().getStringArray(R.array.set_path_list);
        int pathNumber = SettingsUtil.getSavePathIndex(context, 0);
        // Clamps a stored index past the end of set_path_list to 0 so that the subtitle lookup
        // stays in range; for example, with three entries a stored 5 becomes 0.
        if (pathNumber >= mItems.length) {
            pathNumber = 0;
        }
        exportSubtitle.setText(mItems[pathNumber]);
        languageLayout = (LinearLayout) findViewById(R.id.ln_setting_language);
        rateLayout = (LinearLayout) findViewById(R.id.ln_setting_rate);
        updateLayout = (RelativeLayout) findViewById(R.id.ln_setting_update);
        updateBadge = (ImageView) findViewById(R.id.iv_need_update_setting);

        evaluateLayout = (LinearLayout) findViewById(R.id.ln_setting_evaluate);
        aboutLayout = (LinearLayout) findViewById(R.id.ln_setting_about);
        squareModeLayout = (LinearLayout) findViewById(R.id.ln_square_mode);
        pushLayout = (LinearLayout) findViewById(R.id.ln_setting_push_z);

        // Debug-only long press that flips the static ConfigServer.isConnRelUrl and toasts its new
        // state. Returning false leaves the long press unconsumed.
        if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
            TextView tv_setting_open_conn_rel_url = (TextView) findViewById(R.id.setting_open_conn_rel_url);
            tv_setting_open_conn_rel_url.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    ConfigServer.isConnRelUrl = !ConfigServer.isConnRelUrl;
                    TimedToast.show(ConfigServer.isConnRelUrl ? "Release URL Open!" : "Release URL Close!");
                    return false;
                }
            });
        }
        // Debug-only long press on the about text that toggles the stored ad block flag in
        // AppSettings and toasts which ad mode is now active.
        if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
            TextView extraTv_about = (TextView) findViewById(R.id.text_about);
            extraTv_about.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (AppSettings.isFacebookAdBlocked(context)) {
                        AppSettings.setFacebookAdBlocked(context, false);
                        TimedToast.show("展示facebook广告，获取不到时再展示solo广告");
                    } else {
                        AppSettings.setFacebookAdBlocked(context, true);
                        TimedToast.show("屏蔽facebook广告，只展示solo广告");
                    }
                    return false;
                }
            });
        }

        wifiSwitch = (SwitchButton) findViewById(R.id.bt_setting_wifi_switch);
        fileScanSwitch = (SwitchButton) findViewById(R.id.bt_setting_file_scan);
        hardwareAccelLayout = (LinearLayout) findViewById(R.id.rl_setting_hardware_acceleration);
        hardwareAccelSwitch = (SwitchButton) findViewById(R.id.bt_setting_hardware_acceleration);

        facebookButton = (Button) findViewById(R.id.setting_follow_facebook);
        twitterButton = (Button) findViewById(R.id.setting_follow_twitter);
        instagramButton = (Button) findViewById(R.id.setting_follow_instagram);
        youtubeButton = (Button) findViewById(R.id.setting_follow_youtube);
        qqButton = (Button) findViewById(R.id.setting_follow_qq);
        wechatButton = (Button) findViewById(R.id.setting_follow_wechat);
        sinaButton = (Button) findViewById(R.id.setting_follow_sina);
        youkuButton = (Button) findViewById(R.id.setting_follow_youku);

        // The social buttons follow the app language tag, while group buy, the share link and the
        // store choice use DeviceUtil.getLocaleString(). zh-CN shows the qq, wechat, sina and youku
        // buttons; any other tag shows facebook, twitter and instagram.
        if ("zh-CN".equals(DeviceUtil.getLocaleTag(this))) {
            facebookButton.setVisibility(View.GONE);
            twitterButton.setVisibility(View.GONE);
            instagramButton.setVisibility(View.GONE);
            qqButton.setVisibility(View.VISIBLE);
            wechatButton.setVisibility(View.VISIBLE);
            sinaButton.setVisibility(View.VISIBLE);
            youkuButton.setVisibility(View.VISIBLE);
        } else {
            facebookButton.setVisibility(View.VISIBLE);
            twitterButton.setVisibility(View.VISIBLE);
            instagramButton.setVisibility(View.VISIBLE);
            qqButton.setVisibility(View.GONE);
            wechatButton.setVisibility(View.GONE);
            sinaButton.setVisibility(View.GONE);
            youkuButton.setVisibility(View.GONE);
        }

        guideLayout = (LinearLayout) findViewById(R.id.ln_setting_guide);
        feedbackLayout = (LinearLayout) findViewById(R.id.ln_setting_feekback);
        tipsLayout = (LinearLayout) findViewById(R.id.ln_setting_tips);
        helpLayout = (LinearLayout) findViewById(R.id.ln_setting_help);
        termsLayout = (LinearLayout) findViewById(R.id.ln_setting_terms_privacy);
        changelogLayout = (LinearLayout) findViewById(R.id.ln_setting_changelog);
        shareAppLayout = (LinearLayout) findViewById(R.id.ln_setting_sendapp);
        signOutLayout = (LinearLayout) findViewById(R.id.ln_setting_sign_out);

        // Login type 0 hides the sign out row and makes the share row's split line invisible; any
        // other type shows sign out. The sign out row's own split line is made invisible in both
        // cases.
        if (LoginStateUtil.getLoginType() == 0) {
            shareAppLayout.findViewById(R.id.split_line).setVisibility(View.INVISIBLE);
            signOutLayout.setVisibility(View.GONE);
        } else {
            signOutLayout.setVisibility(View.VISIBLE);
        }
        signOutLayout.findViewById(R.id.split_line).setVisibility(View.INVISIBLE);

        signOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the login data is cleared, the rows are put into the same state as the
                // logged-out branch above, without rebuilding the screen.
                LoginStateUtil.clearLoginInfo();
                TimedToast.show(getResources().getString(R.string.user_logout));
                shareAppLayout.findViewById(R.id.split_line).setVisibility(View.INVISIBLE);
                signOutLayout.setVisibility(View.GONE);
            }
        });
        editGuideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "SETTING_CLICK_EDIT_TIPS");
                ActivityLauncher.startActivity(context, EditGuideActivity.class);
            }
        });
        shareAppLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareUrl;

                // The locale is read again at click time, so the link follows the current device
                // locale: "zh-CN" picks one store link and any other value picks the other.
                final String language = DeviceUtil.getLocaleString();

                if (language.equals("zh-CN")) {
                    shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=media.video.music.slideshow.effect";
                } else {
                    shareUrl = "https://play.google.com/store/apps/details?id=com.kingvideostudio.videoslideshowwithmusic";
                }

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_friend_prefix) + shareUrl);
                // The chooser lets the user pick the sharing app; the text is the invite prefix
                // string followed by the link.
                startActivity(Intent.createChooser(share,
                        getString(R.string.setting_recommend_to_friend)));
            }
        });

        // The feedback row is hidden and gets no listener.
        feedbackLayout.setVisibility(View.GONE);

        // Shared by the option rows. It maps the tapped row id to a settingType value and then
        // calls showOptionDialog, which reads that static field. The push row returns before the
        // dialog opens, and an id missing from the switch leaves settingType at its previous
        // value.
        OnClickListener optionListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ln_setting_editor:
                        settingType = 1;
                        break;
                    case R.id.ln_setting_path:
                        settingType = 2;
                        break;
                    case R.id.ln_setting_language:
                        settingType = 3;
                        break;
                    case R.id.ln_setting_export_mode:
                        settingType = 8;
                        break;
                    case R.id.ln_setting_push_z:
                        settingType = 4;
                        return;
                    case R.id.ln_square_mode:
                        settingType = 5;
                        break;
                    case R.id.ln_setting_watermark:
                        settingType = 6;
                        break;
                    case R.id.ln_setting_video_background:
                        settingType = 7;
                        break;
                }
                showOptionDialog();
            }
        };
        editorLayout.setOnClickListener(optionListener);
        exportModeLayout.setOnClickListener(optionListener);
        watermarkLayout.setOnClickListener(optionListener);
        videoBackgroundLayout.setOnClickListener(optionListener);
        pathLayout.setOnClickListener(optionListener);
        squareModeLayout.setOnClickListener(optionListener);
        // The switch is set from storage before its listener is attached, so this initial
        // setChecked neither writes back nor logs an event.
        wifiSwitch.setChecked(SettingsUtil.isWifiSwitchOn(this));
        wifiSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsUtil.setWifiSwitchOn(context, isChecked);
                if (isChecked) {
                    MobclickAgent.onEvent(context, "WIFI_ON");
                } else {
                    MobclickAgent.onEvent(context, "WIFI_OFF");
                }
            }
        });

        // Both values are pixel counts: the encode width times height, and the screen short side
        // times the long side. For example, 720 by 1280 gives 921600.
        int videoExportFrameRate = 0;
        if (null != VideoEditorApplication.encodeSize && VideoEditorApplication.encodeSize.length >= 2) {
            videoExportFrameRate = VideoEditorApplication.encodeSize[0] * VideoEditorApplication.encodeSize[1];
        }
        int videoOriginFrameRate = DeviceUtil.getScreenShortSide(context) * DeviceUtil.getScreenLongSide(context);

        // The hardware acceleration row is hidden when the encode area is under 640*600 = 384000,
        // when the screen area is at most 384000 and equals the encode area, or when the API level
        // is below 18. Example: a 1280 by 720 encode (921600) on API 21 shows the row.
        if ((videoOriginFrameRate <= 640 * 600 && videoOriginFrameRate == videoExportFrameRate)
                || videoExportFrameRate < 640 * 600 || DeviceUtil.getSdkInt() < 18) {
            hardwareAccelLayout.setVisibility(View.GONE);
        } else {
            hardwareAccelLayout.setVisibility(View.VISIBLE);
            // When FxConfig.analyticsEnabled is set, the current FxConfig.debugLogging value
            // overrides storage and is written back to it; otherwise the stored choice is shown.
            if (FxConfig.analyticsEnabled){
                hardwareAccelSwitch.setChecked(FxConfig.debugLogging);
                SettingsUtil.setHardwareAccelerationOn(context, FxConfig.debugLogging);
            }else{
                hardwareAccelSwitch.setChecked(SettingsUtil.isHardwareAccelerationOn(this));
            }
        }

        // Each change is stored and copied into FxConfig.debugLogging and FxConfig.cacheEnabled so
        // these flags match the switch; the toast text depends on the new state.
        hardwareAccelSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsUtil.setHardwareAccelerationOn(context, isChecked);
                FxConfig.debugLogging = isChecked;
                FxConfig.cacheEnabled = isChecked;
                if (isChecked) {
                    TimedToast.show(R.string.setting_hw_acc_toast_2);
                } else {
                    TimedToast.show(R.string.setting_hw_acc_toast_1);
                }

            }
        });


        // Stored file scan value: 0 hides the row, 1 shows it on, and any other value shows it
        // off. Toggling writes 1 for on and 2 for off, so this screen never sets the value back to
        // the hidden 0.
        final int scanSetting = SettingsUtil.getFileScanSetting(this);
        LinearLayout fileScanLayout = (LinearLayout) findViewById(R.id.rl_setting_file_scan);


        if (scanSetting == 0) {
            fileScanLayout.setVisibility(View.GONE);
        } else {
            fileScanSwitch.setChecked(scanSetting == 1);
            fileScanSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        SettingsUtil.setFileScanSetting(context, 1);
                    } else {
                        SettingsUtil.setFileScanSetting(context, 2);
                    }
                }
            });
        }

        // The language row is clickable only when LanguageUtils.isNotChineseOrEnglish() returns
        // true; otherwise it is hidden.
        if (LanguageUtils.isNotChineseOrEnglish()) {
            languageLayout.setOnClickListener(optionListener);
        } else {
            languageLayout.setVisibility(View.GONE);
        }
        // Sends plain share text through a chooser titled "Share Text"; the subject and the title
        // use the same string resource.
        rateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "TELL_A_FRIEND");
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/*");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.settingg_share_friend_title));
                sendIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.settingg_share_friend_text));
                sendIntent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.settingg_share_friend_title));
                context.startActivity(Intent.createChooser(sendIntent, "Share Text"));
            }
        });
        // 版本更新
        SharedPreferences prefs_update = context.getSharedPreferences("update_info", Context.MODE_PRIVATE);
        if (language.equals("zh-CN")) {
            prefs_update.getString("app_down_url", ConfigServer.SERVER_URL + "/download/X-VideoEditor_latest.apk");
        } else {
            prefs_update.getString("app_down_url", VideoEditorApplication.googlePlayUrl);
        }
        // When need_update in the update_info preferences is true, the badge is shown; otherwise
        // its visibility from the layout is left unchanged.
        Boolean needupdate = Boolean.valueOf(prefs_update.getBoolean("need_update", false));
        if (needupdate) {
            updateBadge.setVisibility(View.VISIBLE);
        }

        updateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MobclickAgent.onEvent(context, "SETTING_CLICK_UPDATE");
                    // Opens a store search by package name through a market URI. If no app handles
                    // it, the exception is caught and printed, and the screen stays open.
                    String url = "market://search?q=pname:" + VideoEditorApplication.appPackageName;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        evaluateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the click and then shows the evaluate dialog; the two listeners run only
                // when the user picks a button.
                MobclickAgent.onEvent(SettingActivity.this, "CLICK_SETTING_EVALUATE");
                OnClickListener cancelListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(SettingActivity.this,
                                "CLICK_SETTING_EVALUATE_DIALOG_FEEDBACK");
                    }
                };

                OnClickListener okListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(SettingActivity.this,
                                "CLICK_SETTING_EVALUATE_DIALOG_EVALUATE");
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        // Uses the language captured at setup. For "zh-CN" a market details URI is
                        // used. Otherwise the store app component com.android.vending is targeted
                        // with googlePlayUrl when that app is installed, and the market URI is
                        // used when it is not.
                        if (language.equals("zh-CN")) {
                            intent.setData(Uri.parse("market://details?id="
                                    + VideoEditorApplication.getInstance().getApplicationContext()
                                            .getPackageName()));
                        } else {
                            if (VideoEditorApplication.isGooglePlayInstalled()) {
                                ComponentName comp =
                                        new ComponentName("com.android.vending",
                                                "com.android.vending.AssetBrowserActivity");
                                intent.setComponent(comp);
                                intent.setData(Uri.parse(VideoEditorApplication.googlePlayUrl));
                            } else {
                                intent.setData(Uri.parse("market://details?id="
                                        + VideoEditorApplication.getInstance().getApplicationContext()
                                                .getPackageName()));
                            }
                        }
                        // resolveActivity returns null when no installed activity matches. Then
                        // only the data is replaced with googlePlayUrl, and any component already
                        // set is kept.
                        if (intent.resolveActivity(getPackageManager()) == null) {
                            intent.setData(Uri.parse(VideoEditorApplication.googlePlayUrl));
                        }
                        startActivity(intent);
                    }
                };

                DialogUtils.showEvaluateDialog(SettingActivity.this,
                        cancelListener, okListener);

            }
        });
        aboutLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown with the fade dialog style; no reference to the dialog is kept.
                AboutDialog dialog = new AboutDialog(context, R.style.fade_dialog_style);
                dialog.show();
            }
        });

        // These buttons all route to this activity's onClick, which switches on the button id.
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        youtubeButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        youkuButton.setOnClickListener(this);
        // Debug-only long press that opens an input dialog and replaces its OK handler. OK parses
        // the text as an integer for AdTrafficControl.setMaterialTime, and empty or non-numeric
        // input sets 0 instead. The long press always returns false.
        twitterButton.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    final Dialog dialog =
                            DialogUtils.showInputDialog(context, (OnClickListener) null,
                                    (OnClickListener) null);
                    final EditText et_dialog_edit = (EditText) dialog.findViewById(R.id.dialog_edit);
                    Button dialog_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
                    dialog_ok.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String mateialCounttime = et_dialog_edit.getText().toString();
                            try {
                                AdTrafficControl.getInstace().setMaterialTime(
                                        Integer.parseInt(mateialCounttime));
                            } catch (Exception e) {
                                e.printStackTrace();
                                AdTrafficControl.getInstace().setMaterialTime(0);
                            }
                            dialog.dismiss();
                        }
                    });
                    Button dialog_cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);

                    dialog_cancel.setTextColor(getResources().getColor(
                            R.color.bt_dialog_cancel_color));
                }
                return false;
            }
        });
        guideLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets each listed guide key in the guide preferences to true, with one commit per
                // key. It then starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes the
                // activities above an existing MainActivity instance.
                SharedPreferences sharedGuide = VideoEditorApplication.getGuidePreferences();
                sharedGuide.edit().putBoolean("main_menu", true).commit();
                sharedGuide.edit().putBoolean("choose_menu", true).commit();
                sharedGuide.edit().putBoolean("choose_menu_new", true).commit();
                sharedGuide.edit().putBoolean("choose_menu_new_one", true).commit();
                sharedGuide.edit().putBoolean("editop_menu", true).commit();
                sharedGuide.edit().putBoolean("editop_trim", true).commit();
                sharedGuide.edit().putBoolean("editop_text", true).commit();
                sharedGuide.edit().putBoolean("editor_voice", true).commit();
                sharedGuide.edit().putBoolean("editor_voice_set", true).commit();
                sharedGuide.edit().putBoolean("editop_music", true).commit();
                sharedGuide.edit().putBoolean("editop_fx", true).commit();
                sharedGuide.edit().putBoolean("editor_text", true).commit();
                LogUtil.info("jdoe", "--------------");

                Intent Intent = new Intent();
                Intent.setClass(context, MainActivity.class);
                Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(Intent);
            }
        });
        tipsLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }

        });
        tipsLayout.setVisibility(View.GONE);
        changelogLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reads the changelog from the path returned for false; if that read gives an
                // empty string, it reads again from the path returned for true.
                String filePath = Tools.getChangelogFilePath(context, false);

                LogUtil.info(tag, "filePath======" + filePath);
                String jsonContent = Tools.readFileContent(context, filePath);
                if ("".equals(jsonContent)) {
                    filePath = Tools.getChangelogFilePath(context, true);
                    jsonContent = Tools.readFileContent(context, filePath);
                }
                // The result is used for size() and the adapter without a null check, so
                // parseChangelog has to return a list even for empty content.
                ArrayList<org.dradelor.videoeditor.database.AppInfo> infs = Tools.parseChangelog(jsonContent);
                LogUtil.info(tag, "infs======" + infs.size());

                ChangelogAdapter mChangelogAdapter = new ChangelogAdapter(context, infs);
                FullWidthDialog dialog =
                        (FullWidthDialog) DialogUtils.showListDialog(context,
                                getString(R.string.changelog_setting), mChangelogAdapter, null);
                // The list dialog shows the parsed entries through ChangelogAdapter, and
                // fitWidthHalfOnTablet then adjusts its width.
                dialog.fitWidthHalfOnTablet(dialog, false);

            }

        });

        helpLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the click to both analytics paths before the help screen opens.
                MobclickAgent.onEvent(context, "SETTING_CLICK_FAQ");
                StatisticsUtil.onEvent("点击FAQ", new JSONObject());
                Intent Intent = new Intent();
                Intent.setClass(context, SettingHelpActivity.class);
                startActivity(Intent);
            }
        });
        // holding for 15 seconds opens the server switch dialog instead of the terms page
        termsLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean onClicked = false;
                // Down stores the press time and up compares against it. Example: down at 0 ms and
                // up at 15000 ms reaches the threshold and opens the server dialog, while up at
                // 14999 ms opens the terms screen.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if ((System.currentTimeMillis() - touchDownTime) >= 15000) {

                        // The message joins the status text with the stored server address. The
                        // two buttons set the release server flag to false and to true, in the
                        // order they are passed to showChoiceDialog.
                        boolean isADServer =  AppSettings.isReleaseServer(SettingActivity.this);
                        String serverShow = isADServer?"是否连接测试服务器":"已连接";
                        String serverAddress = AppSettings.getServerAddress(SettingActivity.this);
                        DialogUtils.showChoiceDialog(SettingActivity.this, "", serverShow+"=="+serverAddress, false,
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppSettings.setReleaseServer(SettingActivity.this, false);
                                    }
                                }, new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppSettings.setReleaseServer(SettingActivity.this, true);
                                    }
                                });
                        // Both release branches reset touchDownTime and return true to consume the
                        // up event.
                        touchDownTime = 0;
                        onClicked = true;
                    } else {
                        touchDownTime = 0;
                        MobclickAgent.onEvent(context, "SETTING_CLICK_TERMS_PRIVACY");
                        Intent Intent = new Intent();
                        Intent.setClass(context, SettingTermsPrivacyActivity.class);
                        startActivity(Intent);
                        onClicked = true;
                    }
                }
                return onClicked;
            }
        });

        if (language.equals("zh-CN")) {
            youtubeButton.setVisibility(View.GONE);
        } else {
            youtubeButton.setVisibility(View.GONE);
        }
        // Runs after all the earlier visibility decisions, so the CHUANYIN channel hides watermark
        // removal and group buy even for the free edition.
        if("CHUANYIN".equals(channel)){
        	wipeoffWatermarkLayout.setVisibility(View.GONE);
        	setGroupBuyVisible(false);
        }
    	
    }

    /**
     * Maps the flag to VISIBLE or GONE for the group buy row; GONE also removes its layout space.
     */
    private void setGroupBuyVisible(boolean isBuy) {
        if (!isBuy) {
            groupBuyLayout.setVisibility(View.GONE);
        } else {
            groupBuyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a confirm dialog whose text and OK action depend on type: modeOne offers the pro
     * purchase and modeTwo the move to the normal edition. ProDialogClickListener calls it with
     * regionType.
     */
    final void showProDialog(final int type) {
        String title = "";
        final String content;
        String ok;
        switch (type) {
            case modeOne:

                    MobclickAgent.onEvent(this, "SETTING_BUY_PRO_VERSION");
                    ok = getString(R.string.setting_purchase);
                    title = getString(R.string.app_pro_version);
                    content = getString(R.string.buy_pro_tip_content_new);

                break;
            case modeTwo:
                MobclickAgent.onEvent(this, "SETTING_UPDATE_TO_NORMAL_VERSION");
                ok = getString(R.string.setting_updateto_normal_version_ok);
                title = getString(R.string.setting_updateto_normal_version_title);
                content = getString(R.string.setting_updateto_normal_version_content);
                break;
            // For modeZero, modeThree or any other value, the title, content and OK text are empty
            // and the OK click does nothing.
            default:
                content = "";
                ok = "";
        }
        // The OK listener checks the captured type again. modeOne opens the pro store listing with
        // the setting_pro utm value, and modeTwo opens normalVersionUrl through openMarketUrl.
        Dialog dialog = DialogUtils.showConfirmDialog(this, title, content, true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == modeOne) {
                    MobclickAgent.onEvent(SettingActivity.this, "SETTING_BUY_PRO_VERSION_OK");
                    VideoEditorApplication.openProMarket(context, "utm_source%3Dsetting_pro");
                } else if (type == modeTwo) {
                    MobclickAgent.onEvent(SettingActivity.this, "SETTING_UPDATE_TO_NORMAL_VERSION_OK");
                    openMarketUrl(VideoEditorApplication.normalVersionUrl);
                }

            }
        });
        // The OK label and cancel color are set after the dialog is built, so the dialog's layout
        // must contain bt_dialog_ok and bt_dialog_cancel.
        Button okButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        okButton.setText(ok);

        Button cancelButton = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        cancelButton.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Opens url in a view intent aimed at the store app's browser activity when that app is
     * installed. A null url returns early, and any launch exception is swallowed.
     */
    private void openMarketUrl(String url) {
        if (url == null) {
            return;
        }

        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            if (VideoEditorApplication.isGooglePlayInstalled()) {
                ComponentName comp =
                        new ComponentName("com.android.vending",
                                "com.android.vending.AssetBrowserActivity");
                intent.setComponent(comp);
            }
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception ex) {
        }

        return;
    }

    /**
     * Builds the single-choice dialog for the current settingType, together with a radio listener
     * that writes the chosen option back. The listener reads settingType when a choice is made,
     * not when the dialog is built.
     */
    private void showOptionDialog() {
        RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                switch (settingType) {
                    case 1:
                        // rb_0 to rb_3 store quality 0 to 3, and the subtitle is then refreshed
                        // from storage with the same index order as in setupViews.
                        switch (checkedId) {
                            case R.id.rb_0:
                                SettingsUtil.setExportQuality(context, 0);
                                break;
                            case R.id.rb_1:
                                SettingsUtil.setExportQuality(context, 1);
                                break;
                            case R.id.rb_2:
                                SettingsUtil.setExportQuality(context, 2);
                                break;
                            case R.id.rb_3:
                                SettingsUtil.setExportQuality(context, 3);
                                break;
                        }

                        String[] items =
                                {getString(R.string.export_mode_manual),
                                        getString(R.string.export_mode_fast),
                                        getString(R.string.export_mode_hd),
                                        getString(R.string.export_mode_1080p)};
                        qualitySubtitle.setText(items[SettingsUtil.getExportQuality(context, 0)]);
                        break;
                    case 2:
                        // After the path index is stored, the cached paths are cleared and paths
                        // are initialized again. Then the root from StoragePaths.getRootPath(3) is
                        // saved and initDirectories runs with every flag true, before the subtitle
                        // is refreshed.
                        switch (checkedId) {
                            case R.id.rb_0:
                                SettingsUtil.setSavePathIndex(context, 0);
                                break;
                            case R.id.rb_1:
                                SettingsUtil.setSavePathIndex(context, 1);
                                break;
                            case R.id.rb_2:
                                SettingsUtil.setSavePathIndex(context, 2);
                                break;
                        }
                        VideoEditorApplication.getInstance().clearCachedPaths();
                        VideoEditorApplication applicationParam =
                                (VideoEditorApplication) getApplicationContext();
                        applicationParam.initPaths();
                        SettingsUtil.saveStoragePath(context, false, StoragePaths.getRootPath(3));
                        applicationParam.initDirectories(true, true, true, true, true);
                        String[] mItems = getResources().getStringArray(R.array.set_path_list);
                        exportSubtitle.setText(mItems[SettingsUtil.getSavePathIndex(context, 0)]);
                        break;

                    case 3:
                        // rb_0 applies language 0, and rb_1 applies language 1 and reports the
                        // default locale. The broadcast is sent in either case, and finishReceiver
                        // then closes this screen.
                        switch (checkedId) {
                            case R.id.rb_0:
                                LanguageUtils.applyLanguage(context, 0);
                                break;
                            case R.id.rb_1:
                                LanguageUtils.applyLanguage(context, 1);
                                reportLanguageEvent();
                                break;
                        }
                        sendBroadcast(new Intent("SETTING_LANGUAGE_BROADER"));
                        break;
                    case 4:
                        // rb_0 enables notifications and rb_1 disables them, and each choice logs
                        // its own event.
                        switch (checkedId) {
                            case R.id.rb_0:
                                SettingsUtil.setNotificationsEnabled(context, true);
                                MobclickAgent.onEvent(context, "SETTING_RECEIVE_NOTIFICATIONS_ON");
                                break;
                            case R.id.rb_1:
                                SettingsUtil.setNotificationsEnabled(context, false);
                                MobclickAgent.onEvent(context, "SETTING_RECEIVE_NOTIFICATIONS_OFF");
                                break;
                        }
                        break;
                    case 5:
                        // Square mode stores 0, 1 or 2 for rb_0 to rb_2, in the same order as the
                        // manual, crop and fit items built below.
                        switch (checkedId) {
                            case R.id.rb_0:
                                SettingsUtil.setSquareMode(context, 0);
                                MobclickAgent.onEvent(context, "SETTING_SQUARE_MODE_MANUALLY");
                                break;
                            case R.id.rb_1:
                                SettingsUtil.setSquareMode(context, 1);
                                MobclickAgent.onEvent(context, "SETTING_SQUARE_MODE_ON");
                                break;
                            case R.id.rb_2:
                                SettingsUtil.setSquareMode(context, 2);
                                MobclickAgent.onEvent(context, "SETTING_SQUARE_MODE_OFF");
                                break;
                        }
                        break;
                    case 6:
                        // rb_0 stores watermark 0 and rb_1 stores 1, matching the open and close
                        // items.
                        switch (checkedId) {
                            case R.id.rb_0:
                                SettingsUtil.setWatermarkSetting(context, 0);
                                MobclickAgent.onEvent(context, "SETTING_WATERMARK_ON");
                                break;
                            case R.id.rb_1:
                                SettingsUtil.setWatermarkSetting(context, 1);
                                MobclickAgent.onEvent(context, "SETTING_WATERMARK_OFF");
                                break;
                        }
                        break;
                    case 7:
                        // The background is stored one-based, as 1, 2 or 3 for rb_0 to rb_2, and
                        // the dialog below subtracts 1 to get the position. FxConfig.isVisible is
                        // true only for the third option, and retryCount gets the same 1 to 3
                        // value.
                        switch (checkedId) {
                            case R.id.rb_0:
                                SettingsUtil.setVideoBackground(context, 1);
                                FxConfig.isVisible = false;
                                FxConfig.retryCount = 1;
                                MobclickAgent.onEvent(context, "SETTING_VIDEO_BACKGROUND_WHITE");
                                break;
                            case R.id.rb_1:
                                SettingsUtil.setVideoBackground(context, 2);
                                FxConfig.isVisible = false;
                                FxConfig.retryCount = 2;
                                MobclickAgent.onEvent(context, "SETTING_VIDEO_BACKGROUND_BLACK");
                                break;
                            case R.id.rb_2:
                                SettingsUtil.setVideoBackground(context, 3);
                                FxConfig.isVisible = true;
                                FxConfig.retryCount = 3;
                                MobclickAgent.onEvent(context, "SETTING_VIDEO_BACKGROUND_GAUSE");
                                break;
                        }
                        break;

                    case 8:
                        // Export mode stores the radio position 0, 1 or 2 without logging an
                        // event.
                        switch (checkedId) {
                            case R.id.rb_0:
                                SettingsUtil.setExportMode(context, 0);

                                break;
                            case R.id.rb_1:
                                SettingsUtil.setExportMode(context, 1);

                                break;
                            case R.id.rb_2:
                                SettingsUtil.setExportMode(context, 2);

                                break;
                        }
                        break;

                }
            }
        };

        // selectType is the preselected radio position and items the labels. Type 4 and any type
        // without a case leave the title empty and items empty.
        int selectType = 0;
        String title = "";
        String[] items = {};
        switch (settingType) {
            case 1:
                selectType = SettingsUtil.getExportQuality(this, 0);
                title = getString(R.string.set_quality_info1);
                // The 1080p entry is offered only when FxConfig.showLogo is set, the device is
                // high end and the shorter screen side is at least 1080. For example, 1080 by 1920
                // qualifies and 720 by 1280 does not.
                if (FxConfig.showLogo
                            && VideoEditorApplication.isHighEndDevice()
                            && Math.min(VideoEditorApplication.screenWidth,
                                    VideoEditorApplication.screenHeight) >= 1080) {
                    items = new String[] {getString(R.string.export_mode_manual),
                            getString(R.string.export_mode_fast),
                            getString(R.string.export_mode_hd),
                            getString(R.string.export_mode_1080p)};
                } else {
                    items = new String[] {getString(R.string.export_mode_manual),
                            getString(R.string.export_mode_fast),
                            getString(R.string.export_mode_hd)};
                }
                break;
            case 2:
                selectType = SettingsUtil.getSavePathIndex(this, 0);
                title = getString(R.string.export_output_set);
                String[] mItems = getResources().getStringArray(R.array.set_path_list);
                // Only the first two entries of set_path_list are offered.
                items = new String[] {mItems[0], mItems[1]};
                break;
            case 3:
                selectType = LanguageUtils.getLanguageId(this);
                title = getString(R.string.setting_language);
                items =
                        new String[] {getString(R.string.setting_language_auto),
                                getString(R.string.setting_language_english)};
                break;
            case 4:
                selectType = 0;
                break;
            case 5:
                selectType = SettingsUtil.getSquareMode(SettingActivity.this);
                title = getString(R.string.setting_edit_mode);
                items =
                        new String[] {getString(R.string.setting_edit_mode_manually),
                                getString(R.string.setting_edit_mode_crop),
                                getString(R.string.setting_edit_mode_fit)};
                break;
            case 6:
                selectType = SettingsUtil.getWatermarkSetting(SettingActivity.this);
                title = getString(R.string.set_watermark);
                items =
                        new String[] {getString(R.string.setting_watermark_open),
                                getString(R.string.setting_watermark_close)};
                break;
            case 7:
                // A stored 1 to 3 becomes position 0 to 2, and the default of 3 selects position
                // 2, the third item.
                selectType = SettingsUtil.getVideoBackground(SettingActivity.this, 3) - 1;
                title = getString(R.string.set_video_background);
                items =
                        new String[] {getString(R.string.setting_video_background_white),
                                getString(R.string.setting_video_background_black),
                                getString(R.string.setting_video_background_gause)};
                break;
            case 8:
                selectType = SettingsUtil.getExportMode(this, 0);
                title = getString(R.string.set_export_mode);
                items =
                        new String[] { getString(R.string.export_mode_background),
                                getString(R.string.export_mode_foreground) };
                break;

        }
        // The handlers above treat rb_0, rb_1, rb_2 and rb_3 as the first to the fourth entry of
        // items.
        DialogUtils.showSingleChoiceDialog(this, title, items, selectType, onCheckedChangeListener);
    }

    /**
     * Reports the default locale as language_country, for example en_US, under
     * SETTING_LANGUAGE_DEFAULT. It runs right after language 1 is applied, so it reads whatever
     * Locale.getDefault() holds at that moment.
     */
    private void reportLanguageEvent() {
        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();
        MobclickAgent.onEvent(context, "SETTING_LANGUAGE_DEFAULT", language + "_" + country);
    }

    /**
     * Returns early on a null url. Unlike openMarketUrl, it catches nothing, so an exception from
     * startActivity reaches the caller.
     */
    private void openUrl(String url) {
        if (url == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        startActivity(intent);
        return;
    }

    /**
     * Only logs the request code, the result code and the intent; no result is acted on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug("onActivityResult", "onActivityResult(" + requestCode + "," + resultCode
                + "," + data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Applies the same MainActivity check as onBackPressed for the back key, and then passes
        // every key on to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (SettingsUtil.getMainActivityStartedFlag(context).equals("false"))) {

            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            this.startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in onResume; the catch covers the case where it was never
        // registered.
        try {
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the follow buttons wired in setupViews. setting_follow_facebook tries an app
        // page URI first and falls back to a web page when that launch throws. The qq and wechat
        // cases show message dialogs built from SettingsUtil values, and the others open web pages
        // through openUrl.
        switch (v.getId()) {
            case R.id.setting_follow_facebook:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000001")));
                } catch (Exception exception1) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/exampleapp")));
                }
                break;
            case R.id.setting_follow_instagram:
                openUrl("https://www.instagram.com/exampleapp");
                break;
            case R.id.setting_follow_twitter:
                openUrl("https://twitter.com/exampleapp");
                break;
            case R.id.setting_follow_sina:
                openUrl("http://www.weibo.com/u/1000000001");
                break;
            case R.id.setting_follow_qq:
                String qq = SettingsUtil.getQqGroupNumber();
                String qqpd = SettingsUtil.getQqGroupKey();
                // The join_qq_group_way format takes two arguments: the group number first, then
                // the key.
                String qqText = String.format(this.getString(R.string.join_qq_group_way), qq, qqpd);
                DialogUtils.showMessageDialog(context, qqText, true);
                break;
            case R.id.setting_follow_wechat:
                final String wechat = SettingsUtil.getWechatAccount();
                String wachatText = String.format(this.getString(R.string.join_wechat_way), wechat);
                DialogUtils.showMessageDialog(context, wachatText, true);
                break;
            case R.id.setting_follow_youku:
                openUrl("http://i.youku.com/exampleapp");
                break;
        }
    }

    /**
     * Shows the fast charge row only when the stored power ad config is non-empty, the user has
     * not purchased, and the parsed unlock interval is above 0; in every other case the row is
     * hidden.
     */
    private void updateFastChargeCard() {
        String powerUnlockStr = AppSettings.getPowerAdConfig(context);
        if (!TextUtils.isEmpty(powerUnlockStr)) {
            Gson gson = new Gson();
            // Parsed with Gson into PowerAdResponse, and only getUnlock_interval_day is read from
            // the result.
            PowerAdResponse power = gson.fromJson(powerUnlockStr.toString(), PowerAdResponse.class);
            if (!VideoEditorApplication.isPurchasedUser() && power.getUnlock_interval_day() > 0) {
                powerLayout.setVisibility(View.VISIBLE);
                if (!AppSettings.isPowerBadgeDismissed(context)) {
                    newPowerBadge.setVisibility(View.VISIBLE);
                } else {
                    newPowerBadge.setVisibility(View.GONE);
                }
                // setChecked runs before the listener is attached, so restoring the stored state
                // does not count as a click.
                powerAccelSwitch.setChecked(AppSettings.isFastChargeOn(this));
                powerAccelSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Any toggle marks the switch as clicked and stores the badge as
                        // dismissed, hides the badge if it is visible, then stores the new fast
                        // charge state and logs an on or off event with a source label.
                        AppSettings.setPowerSwitchClicked(SettingActivity.this, true);
                        AppSettings.setPowerBadgeDismissed(SettingActivity.this, true);
                        if (newPowerBadge.getVisibility() == View.VISIBLE) {
                            newPowerBadge.setVisibility(View.GONE);
                        }
                        if (isChecked) {
                            MobclickAgent.onEvent(SettingActivity.this, "FAST_CHARGE_ON", "主页设置");
                            AppSettings.setFastChargeOn(SettingActivity.this, true);
                        } else {
                            MobclickAgent.onEvent(SettingActivity.this, "FAST_CHARGE_OFF", "主页设置");
                            AppSettings.setFastChargeOn(SettingActivity.this, false);
                        }
                    }
                });
            } else {
                powerLayout.setVisibility(View.GONE);
            }
        } else {
            powerLayout.setVisibility(View.GONE);
        }
    }
}
