/*
 * Shows a charging screen over the lock screen with the clock, the date, the battery level, a
 * day-based unlock progress wave, a promoted video card and an app wall entry. A broadcast
 * receiver turns battery, minute-tick and ad-update broadcasts into messages for one main-thread
 * handler, which updates the text views or reloads the ad card. onCreate sets the layout and
 * registers the receiver, then builds the views, wires the clicks and restores the unlock state
 * from AppSettings. It then parses the saved ad JSON and binds the card, so the card needs both
 * the views and the parsed response first.
 */
package media.video.music.slideshow.effect.activity;

import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import com.mobpower.appwall.api.AppwallAd;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.AppSntAdPower;
import media.video.music.slideshow.effect.ads.BaiDuPowerNativeAd;
import media.video.music.slideshow.effect.ads.BatMobiPowerNativeAd;
import media.video.music.slideshow.effect.ads.handle.PowerAdHandle;
import media.video.music.slideshow.effect.bean.PowerAdResponse;
import media.video.music.slideshow.effect.bean.ShuffleAdResponse;
import media.video.music.slideshow.effect.listener.GuideCallback;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.ImageLoaderUtil;
import media.video.music.slideshow.effect.util.blur.BlurUtil;
import media.video.music.slideshow.effect.view.ProgressView.WaveProgressView;
import media.video.music.slideshow.effect.view.SwipeBackLayout;

/**
 * Acts as the GuideCallback for the three power native ad singletons, so their finish and skip
 * events reload the ad card or close the screen.
 */
public class PowerContScreenStatusAdActivity extends BaseActivity implements GuideCallback {
    private PowerAdResponse powerAdResponse;
    private SwipeBackLayout swipeBackLayout;
    private LinearLayout editLayout;
    private LinearLayout batteryLayout;
    private LinearLayout unlockLayout;
    private ImageView settingButton;
    private ImageView giftImage;
    private TextView timeText;
    private TextView dateText;
    private TextView batteryText;
    private WaveProgressView waveProgress;
    private Context context;
    private TextView dayText;
    private TranslateAnimation giftAnimation = null;
    private RelativeLayout adTitleContainer;
    private RelativeLayout contextTitleContainer;
    private LinearLayout powerAdLayout;
    private ImageView adIconImage;
    private ImageView adImage;
    private TextView adTitleText;
    private TextView contextTitleText;
    private LinearLayout adTitleLayout;
    private ImageView appWallImage;
    private TextView adButtonText;

    // 应用推荐 已经点击
    private ImageView appWallReadImage;

    /**
     * 广播获取
     */
    private Handler messageHandler = new Handler() {
        // Message codes: 0 refreshes the clock text, 1 shows the battery percent carried in arg1,
        // and 2 rebuilds the ad card through reloadAd.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (timeText != null) {
                        Date curDate = new Date(System.currentTimeMillis());
                        String currentData = new SimpleDateFormat("HH:mm").format(curDate);
                        timeText.setText(currentData);
                        // The date line changes only at midnight, so it is rebuilt when the minute
                        // tick reads "00:00" and not on every tick.
                        if (currentData.equals("00:00")) {
                            updateDate();
                        }
                    }
                    break;
                case 1:
                    int batteryVal = msg.arg1;
                    if (batteryText != null) {
                        batteryText.setText(batteryVal + "%");
                    }
                    break;
                case 2:
                    LogUtil.d("PowerAd", "广告显示");
                    reloadAd();
                    break;
            }
        }
    };

    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentString = intent.getAction();
            try {
                // An unexpected action or missing extras can throw here, and the catch below only
                // logs it, so one bad broadcast does not close the screen.
                if (intentString.equals(Intent.ACTION_BATTERY_CHANGED)) {
                    // 电池电量
                    int level = intent.getExtras().getInt("level");
                    LogUtil.d("PowerCont", level + "");
                    android.os.Message message = new android.os.Message();
                    message.what = 1;
                    message.arg1 = level;
                    // The battery message is handled at once in onReceive instead of being queued,
                    // so the percent shows before onReceive returns.
                    messageHandler.handleMessage(message);
                } else if (intentString.equals("power_ad_updata")) {
                    // 数据广告数据更新
                    LogUtil.d("ScreenStatisReceiver", "广播接收");
                    // Nothing happens here once PowerAdHandle reports its ads initialised. Before
                    // that, a finished ad round reloads the card, and otherwise the saved shuffle
                    // ad config is parsed to hand PowerAdHandle its lock ad channel lists.
                    if (!PowerAdHandle.getInstance().isAdInit()) {
                        if (PowerAdHandle.getInstance().isOver()) {
                            LogUtil.d("PowerAd", "onpowerAdShow");
                            messageHandler.sendEmptyMessage(2);
                        } else {
                            LogUtil.d("PowerAd", "Receiver屏保广告初始化");
                            String shuffleVideo = AppSettings.getShuffleAdInfo(context);
                            if (!TextUtils.isEmpty(shuffleVideo)) {
                                ShuffleAdResponse response = ShuffleAdResponse.parseShuffleInfo(shuffleVideo);
                                if (response != null) {
                                    LogUtil.d("PowerAd", "Receiver获取充电屏保广告物料==" + response.getLockAdList().size() + "==" + response.getLockIncentiveAdList().size());
                                    PowerAdHandle.getInstance().setLockAdChannel(response.getLockAdList());
                                    PowerAdHandle.getInstance().setLockIncentiveAdChannel(response.getLockIncentiveAdList());
                                }
                            }
                        }
                    }
                } else if (intentString.equals(Intent.ACTION_TIME_TICK)) {
                    messageHandler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        int systemH = VideoEditorApplication.getScreenHeight(context, true);
        // The screen area in pixels picks the layout: 480x800 gives exactly 384000 and gets the
        // compact layout, while 720x1280 gives 921600 and gets the regular one.
        if (systemH * VideoEditorApplication.screenWidth <= 384000) {
            setContentView(R.layout.activity_pcssa_480x800);
        } else {
            setContentView(R.layout.activity_pcssa);
        }
        MobclickAgent.onEvent(context, "FAST_CHARGE_SHOW");
        Window window = getWindow();
        // These two window flags let the activity show on top of the keyguard and dismiss it, so
        // the charging screen appears without unlocking.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        IntentFilter statusFilter = new IntentFilter();
        statusFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        statusFilter.addAction(Intent.ACTION_TIME_TICK);
        statusFilter.addAction("power_ad_updata");
        // The receiver is registered before initViews, which is why the handler checks timeText
        // and batteryText for null before using them.
        registerReceiver(statusReceiver, statusFilter);
        initViews();
        initListeners();
        initState();
        // All three ad singletons report back to this activity through onFinish and onSkip.
        BaiDuPowerNativeAd.getInstance().setListener(this);
        BatMobiPowerNativeAd.getInstance().setListener(this);
        AppSntAdPower.getInstance().setListener(this);

        String json = AppSettings.getPowerAdInfo(context);
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            // powerAdResponse stays null when no ad JSON is saved, and bindAdView then hides the
            // card.
            powerAdResponse = gson.fromJson(json.toString(), PowerAdResponse.class);
        }
        // reloadAd must come after initViews and the parse above, because it touches powerAdLayout
        // and reads powerAdResponse.
        reloadAd();
        LogUtil.d("PowerContScreenStatusAdActivity", "onCreate");
    }


    /**
     * Makes the card visible, rebinds it from powerAdResponse and hides the ad title row. It then
     * resets PowerAdHandle to not over and to list index 0, and asks it to de-cache its data, so
     * the ad rotation starts from the first entry.
     */
    private void reloadAd() {
        powerAdLayout.setVisibility(View.VISIBLE);
        ImageLoaderUtil.createDisplayOptions(
                R.drawable.bg_add_emptyicon, true, true, true);
        final DisplayImageOptions displayOptions = ImageLoaderUtil.createDisplayOptions(R.drawable.exit_empty_photo,
                true, true, true);
        bindAdView(displayOptions);
        adTitleLayout.setVisibility(View.GONE);
        //重置状态

        PowerAdHandle.getInstance().setOver(false);
        PowerAdHandle.getInstance().setAdListIndex(0);
        PowerAdHandle.getInstance().OnDeCacheData();
    }


    //绑定广告数据
    private void bindAdView(DisplayImageOptions displayOptions) {
        // The card always uses the first entry of the video list for its thumbnail, title and
        // click URL, so a non-null response is expected to carry at least one video.
        if (powerAdResponse == null) {
            powerAdLayout.setVisibility(View.GONE);
        } else {
            MobclickAgent.onEvent(context, "FAST_CHARGE_DISCOVER_SHOW");
            contextTitleContainer.setVisibility(View.VISIBLE);
            adTitleContainer.setVisibility(View.GONE);
            VideoEditorApplication.getImageLoader().displayImage(powerAdResponse.getVideolist().get(0).getThumbnail_url(), adImage, displayOptions);
            contextTitleText.setText(powerAdResponse.getVideolist().get(0).getTitle());
            // A tap opens DiscoverActivity with the source URL and type 0, then closes the
            // charging screen.
            powerAdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context, "FAST_CHARGE_DISCOVER_CLICK");
                    Intent intent = new Intent();
                    intent.setClass(context, DiscoverActivity.class);
                    Bundle data = new Bundle();
                    data.putString("url", powerAdResponse.getVideolist().get(0).getSource_url());
                    data.putInt("type", 0);
                    intent.putExtras(data);
                    context.startActivity(intent);
                    finish();
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initViews() {
        // Swiping back through SwipeBackLayout finishes this activity through its
        // SwipeFinishListener.
        swipeBackLayout = (SwipeBackLayout) this.findViewById(media.video.music.slideshow.effect.R.id.sbl_pcssa);
        swipeBackLayout.setSwipeBackListener(new SwipeBackLayout.SwipeFinishListener(this));
        editLayout = (LinearLayout) this.findViewById(media.video.music.slideshow.effect.R.id.ll_pcssa_edit);
        batteryLayout = (LinearLayout) this.findViewById(media.video.music.slideshow.effect.R.id.ll_pcssa_battery);
        unlockLayout = (LinearLayout) this.findViewById(media.video.music.slideshow.effect.R.id.ll_pcssa_unlock);
        adTitleLayout = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.la_ad_title);
        settingButton = (ImageView) this.findViewById(media.video.music.slideshow.effect.R.id.iv_pcssa_setting);
        waveProgress = (WaveProgressView) this.findViewById(media.video.music.slideshow.effect.R.id.view_pcssa_waveprogress);
        timeText = (TextView) this.findViewById(media.video.music.slideshow.effect.R.id.tv_pcassa_time);
        dateText = (TextView) this.findViewById(media.video.music.slideshow.effect.R.id.tv_pcssa_date);
        batteryText = (TextView) this.findViewById(media.video.music.slideshow.effect.R.id.tv_pcsse_battery);
        dayText = (TextView) this.findViewById(media.video.music.slideshow.effect.R.id.tv_pcassa_day);
        giftImage = (ImageView) this.findViewById(media.video.music.slideshow.effect.R.id.im_pcsse_gift);
        appWallReadImage = (ImageView) findViewById(media.video.music.slideshow.effect.R.id.iv_pcssa_app_wall_read);
        powerAdLayout = (LinearLayout) this.findViewById(media.video.music.slideshow.effect.R.id.la_power_ad_la);
        adIconImage = (ImageView) this.findViewById(media.video.music.slideshow.effect.R.id.iv_power_ad_icon);
        adImage = (ImageView) this.findViewById(media.video.music.slideshow.effect.R.id.iv_power_ad_img);
        adTitleText = (TextView) this.findViewById(media.video.music.slideshow.effect.R.id.tv_power_ad_title);
        appWallImage = (ImageView) findViewById(media.video.music.slideshow.effect.R.id.iv_pcssa_app_wall);
        adButtonText = (TextView) this.findViewById(media.video.music.slideshow.effect.R.id.tv_power_ad_btn);
        adTitleContainer = (RelativeLayout) this.findViewById(media.video.music.slideshow.effect.R.id.rl_ad_title);
        contextTitleContainer = (RelativeLayout) this.findViewById(media.video.music.slideshow.effect.R.id.rl_context_title);
        contextTitleText = (TextView) this.findViewById(media.video.music.slideshow.effect.R.id.tv_power_context_title);
        RelativeLayout bgImage = (RelativeLayout) this.findViewById(media.video.music.slideshow.effect.R.id.im_pcssa_bg);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        wallpaperManager.getWallpaperInfo();
        Drawable wallpaperDrawable = null;
        Bitmap blurBitmap;
        // If the wallpaper cannot be read, is not a BitmapDrawable or fails to blur, the bundled
        // background is used and the method returns early.
        try {
            wallpaperDrawable = wallpaperManager.getDrawable();
            blurBitmap = BlurUtil.blur(this, ((BitmapDrawable) wallpaperDrawable).getBitmap(), 1f);
        } catch (Exception e2) {
            e2.printStackTrace();
            bgImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_material_ad));
            return;
        }
        // API 16 and below always get the bundled background; newer versions get the blurred
        // wallpaper bitmap, with failures only logged.
        if (Build.VERSION.SDK_INT <= 16) {
            bgImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_material_ad));
        } else {
            if (wallpaperDrawable != null) {
                try {
                    blurBitmap = BlurUtil.blur(this, ((BitmapDrawable) wallpaperDrawable).getBitmap(), 1f);
                    bgImage.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initListeners() {
        // Opens PowerSettingActivity without finishing, so the charging screen is still there on
        // return.
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PowerContScreenStatusAdActivity.this, PowerSettingActivity.class);
                startActivity(intent);
            }
        });
        // Opens the editor chooser for image or video input with the bottom bar shown, then closes
        // this screen.
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "FAST_CHARGE_EDIT_VIDEO_CLICK");
                Intent intent = new Intent(PowerContScreenStatusAdActivity.this,
                        EditorChooseActivityTab.class);
                Bundle data = new Bundle();
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "image/video");
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_video");
                intent.putExtras(data);
                startActivity(intent);
                finish();
            }
        });
        unlockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible gift means the unlock period is complete, so the tap opens the
                // material screen with type "power". Otherwise a toast dialog is shown and the
                // screen stays open.
                if (giftImage != null && giftImage.getVisibility() == View.VISIBLE) {
                    MobclickAgent.onEvent(context, "FAST_CHARGE_UNLOCK_CLICK");
                    Intent intent = new Intent(PowerContScreenStatusAdActivity.this, MaterialActivity.class);
                    intent.putExtra("type", "power");
                    startActivity(intent);
                    finish();
                } else {
                    PowerToastDialog toastDialog = new PowerToastDialog(context, R.style.fade_dialog_style);
                    toastDialog.show();
                }

            }
        });
        // Tapping clears the unread marker and stores the read flag, so initState keeps the marker
        // hidden next time. It then opens the app wall with the ID that matches the international
        // or domestic build and closes this screen.
        appWallImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "ADS_WALL_CHARGE_CLICK_MOBPOWER");
                appWallReadImage.setVisibility(View.GONE);
                AppSettings.setAppWallRead(context, true);
                String appid = "";
                if (VideoEditorApplication.isInternational()) {
                    appid = "YOUR_APP_WALL_ID";
                } else {
                    appid = "YOUR_APP_WALL_ID_CN";
                }
                AppwallAd ad = new AppwallAd(context, appid);
                ad.show();
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered, so the call is wrapped in
        // try and a failure cannot stop super.onDestroy from running.
        try {
            unregisterReceiver(statusReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        MobclickAgent.onEvent(context, "FAST_CHARGE_OUT");
        LogUtil.d("PowerContScreenStatusAdActivity", "onDestroy");
    }

    /**
     * Sets the clock and date at once instead of waiting up to a minute for the first tick
     * broadcast.
     */
    private void initState() {
        Intent intent = getIntent();
        Date curDate = new Date(System.currentTimeMillis());
        String currentData = new SimpleDateFormat("HH:mm").format(curDate);
        timeText.setText(currentData);
        updateDate();

        // A stored unlock day of 0, or one past the interval, restarts the count at day 1. The
        // start time is recorded only when none is stored yet.
        if (AppSettings.getUnlockDay(context) == 0 || AppSettings.getUnlockDay(context) > AppSettings.getUnlockIntervalDay(context)) {
            AppSettings.setUnlockDay(context, 1);
            if (AppSettings.getUnlockTime(context) <= 0) {
                AppSettings.setUnlockTime(context, System.currentTimeMillis());
            }
        }
        // The app wall icon shows only when the app wall setting is on. Its unread marker shows
        // only while the wall has not been opened.
        if (AppSettings.isAppWallEnabled(context)) {//开关是否打开 显示/隐藏
            appWallImage.setVisibility(View.VISIBLE);
            if (!AppSettings.isAppWallRead(context)) {
                appWallReadImage.setVisibility(View.VISIBLE);
            } else {
                appWallReadImage.setVisibility(View.GONE);
            }
        } else {
            appWallImage.setVisibility(View.GONE);
            appWallReadImage.setVisibility(View.GONE);
        }
        // Must run after the unlock day reset above, since it reads and advances that stored day.
        refreshAdConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("PowerContScreenStatusAdActivity", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void updateDate() {
        Date curDate = new Date(System.currentTimeMillis());
        // Produces the weekday name, a comma, then the month name and a two-digit day of the
        // month.
        String mouth = new SimpleDateFormat("MMMM dd").format(curDate);
        String week = new SimpleDateFormat("EEEE").format(curDate);
        dateText.setText(week + ", " + mouth);
    }


    /**
     * Advances the stored unlock day at most once per call. Day 3 of 5, with more than 86,400,000
     * ms since the stored time, becomes day 4 and the time is reset. A first call with no stored
     * time only records the time, and every other case writes back the same day.
     */
    private void recordUnlockDay() {
        long unlockTime = AppSettings.getUnlockTime(this);
        int totalDay = 1;
        if (unlockTime == 0) {
            AppSettings.setUnlockTime(this, System.currentTimeMillis());
        } else {
            int unlockDay = AppSettings.getUnlockDay(this);
            if (System.currentTimeMillis() - unlockTime > 24 * 60 * 60 * 1000
                    && AppSettings.getUnlockDay(context) < AppSettings.getUnlockIntervalDay(context)) {
                totalDay = unlockDay + 1;
                LogUtil.info("ScreenStatisReceiver", "" + totalDay);
                AppSettings.setUnlockDay(this, totalDay);
                AppSettings.setUnlockTime(this, System.currentTimeMillis());
            } else {
                totalDay = unlockDay;
                AppSettings.setUnlockDay(this, totalDay);
            }
        }
    }

    /**
     * The interval day count from the saved ad JSON is stored first, because recordUnlockDay and
     * updateUnlockProgress both read it from AppSettings.
     */
    private void refreshAdConfig() {
        String json = AppSettings.getPowerAdInfo(this);
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            PowerAdResponse response = gson.fromJson(json.toString(), PowerAdResponse.class);
            AppSettings.setUnlockIntervalDay(context, response.getUnlock_interval_day());
        }
        recordUnlockDay();
        updateUnlockProgress(AppSettings.getUnlockIntervalDay(context));
    }

    /**
     * An interval of 0 counts as 5 days, and a stored day above the interval counts as day 1. Day
     * 3 of 5 shows "3/5" with the wave at 3 of 5. A completed period shows the gift with the wave
     * at 2 of 1, so it reads as full.
     */
    private void updateUnlockProgress(int totalday) {
        totalday = totalday == 0 ? 5 : totalday;
        int unlockDay = AppSettings.getUnlockDay(context);
        unlockDay = unlockDay > totalday ? 1 : unlockDay;

        // On the very first run the stored day and interval are both reset to 0, and this run is
        // treated as a completed period, so the gift shows at once.
        if (!AppSettings.isUnlockInitialized(context)) {
            AppSettings.setUnlockDay(context, 0);
            AppSettings.setUnlockIntervalDay(context, 0);
            AppSettings.setUnlockInitialized(context, true);
            unlockDay = totalday;
        }
        if (unlockDay == totalday) {
            waveProgress.setCurrentProgress(2, "");
            waveProgress.setMaxProgress(1);
            dayText.setVisibility(View.GONE);
            giftImage.setVisibility(View.VISIBLE);
            startGiftAnimation();
            MobclickAgent.onEvent(context, "FAST_CHARGE_UNLOCK_SUCCESS");
        } else {
            giftImage.setVisibility(View.GONE);
            dayText.setVisibility(View.VISIBLE);
            waveProgress.setCurrentProgress(unlockDay, "");
            waveProgress.setMaxProgress(totalday);
            dayText.setText(unlockDay + "/" + totalday);
        }
        waveProgress.setTextStyle("#000000", 42);
        waveProgress.setWaveColor("#fc5730");
        waveProgress
                .setWaveSize(20f, 120f);
        waveProgress.setWaveSpeed(100);
    }

    /**
     * After a 300 ms delay the gift moves up by 8% of its own height over 600 ms. It then reverses
     * and repeats forever.
     */
    public void startGiftAnimation() {
        if (giftImage != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    giftAnimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, -0.08f
                    );
                    giftAnimation.setDuration(600);
                    giftAnimation.setStartTime(0);
                    giftAnimation.setRepeatCount(Animation.INFINITE);
                    giftAnimation.setRepeatMode(Animation.REVERSE);
                    giftImage.startAnimation(giftAnimation);
                }
            }, 300);
        }
    }

    @Override
    public void onFinish() {
        LogUtil.d("PowerAd", "onpowerAdShow");
        messageHandler.sendEmptyMessage(2);
    }

    @Override
    public void onSkip() {
        // The check avoids a second finish when the screen is already closing.
        if (!isFinishing()) {
            finish();
        }
    }
}
