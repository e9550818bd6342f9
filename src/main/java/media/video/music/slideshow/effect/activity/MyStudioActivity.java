/*
 * Hosts a two-page pager, MyStudioFragment at position 0 and ShotsFragment at position 1, under a
 * radio-button tab bar with a sliding indicator. The pager and the radio group drive each other: a
 * swipe checks the matching button, and a check moves the pager and animates the indicator.
 * Batch-delete mode runs over MessageBus. Types 24 and 25 enter and leave it, while this activity
 * publishes 26 or 28 to delete and 27 or 29 to cancel, picked by the batch type, and rebuilds its
 * menu each time. It can also show a rate dialog after an export, and it relaunches itself when
 * the static pendingRestart flag is set.
 */
package media.video.music.slideshow.effect.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.xvideostudio.videoeditor.activity.Tools;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.BaiduAdMyDraft;
import media.video.music.slideshow.effect.ads.BaiduAdMyVideo;
import media.video.music.slideshow.effect.ads.handle.MyStudioAdHandle;
import media.video.music.slideshow.effect.material.MyStudioFragment;
import media.video.music.slideshow.effect.material.ShotsFragment;
import media.video.music.slideshow.effect.gsonentity.MyStudioBatchDeleteInfo;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageBus;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.DialogUtils;

public class MyStudioActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    private String[] tabTitles;
    private List<Fragment> fragments;

    private ViewPager viewPager;
    private Toolbar toolbar;
    private RadioGroup navBar;
    private RadioButton myVideoButton;
    private RadioButton draftButton;
    private ImageView navIndicator;
    private ViewGroup.MarginLayoutParams indicatorParams;
    /**
     * X position in pixels of the button the indicator last moved to; the start point of the next
     * TranslateAnimation.
     */
    private int indicatorX = 0;
    private Context context;
    private LayoutInflater inflater;
    private Handler handler = new Handler();
    
    /**
     * Tab to open first: 0 for the video tab, 1 for the draft tab
     */
    private int requestType = 0;
    public int requestCode = 101;
    /**
     * Added to MessageBus for types 24 and 25 in onCreate and removed in onDestroy.
     */
    private BatchDeleteListener batchListener = new BatchDeleteListener();
    /**
     * Payload of the latest type-24 message; it is set in the same step that turns normalMode
     * false, so it is non-null whenever batch mode is on.
     */
    private MyStudioBatchDeleteInfo batchDeleteInfo;
    /**
     * True from a type-24 message until the delete action or a tab change; a tab change while it
     * is true cancels the batch.
     */
    private boolean batchPending = false;
    /**
     * Type copied from the batch info so onCheckedChanged can choose between publishing 27 and 29.
     */
    private int batchType = 0;
    /**
     * Whether the latest batch info reported a positive size; this enables the delete menu item.
     */
    private boolean batchHasSelection = false;
    /**
     * False while batch mode is on; onPrepareOptionsMenu reads it to choose the toolbar title,
     * icon and menu state.
     */
    private boolean normalMode = true;
    /**
     * Static so that other code can request a relaunch; checked in onStart and onResume, and
     * cleared in onCreate and after a relaunch.
     */
    public static boolean pendingRestart = false;


    private int rateCounter = 0;
    private String locale;
    private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    private Context appContext;
    /**
     * True until the first tab change, which clears the indicator margin set for a draft-tab
     * start.
     */
    private boolean firstLayout;
    private int shareChannel;
    private String exportPath;
    public static MyStudioActivity instance;

    /**
     * Non-null only when the launch intent carried the matching extra; onBackPressed compares
     * these against the source names.
     */
    private String gifVideoSource;
    private String gifPhotoSource;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        VideoEditorApplication.getInstance().studioData = null;
        setContentView(R.layout.act_mystudio);
        context = this;
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.onAppStart();//友盟推送统计日活跃用户
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A missing extra keeps the default 0, so the pager opens on the first page.
        requestType = getIntent().getIntExtra("REQUEST_CODE", requestType);
        gifVideoSource = getIntent().getStringExtra("gif_video_activity");
        gifPhotoSource = getIntent().getStringExtra("gif_photo_activity");

        // initViews reads requestType, so the extras must be read before it runs.
        initViews();
        registerEvents();
        // Cleared so that this new instance is not relaunched again by restartIfNeeded in onStart.
        pendingRestart = false;
        appContext = this;
        instance = this;
        firstLayout = true;


        locale = DeviceUtil.getLocaleTag(appContext);
        shareChannel = getIntent().getIntExtra("shareChannel", 0);
        boolean export2share = getIntent().getBooleanExtra("export2share", false);
        exportPath = getIntent().getStringExtra("path");
        // The rate prompt is offered only when the launch set export2share; any exception from it
        // is printed and creation continues.
        if (export2share) {
            try {
                rateIfRequested(Boolean.valueOf(true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        VideoEditorApplication.onStudioOpened();
    }

    private void rateIfRequested(Boolean load) {
        if (load) {
            showRateIfNeeded();
        }
    }

    /**
     * Does nothing when the rate feature is off or "evaluate" is already true; without
     * "evaluate_tiplater" the dialog shows at once.
     */
    private void showRateIfNeeded() {
        if (VideoEditorApplication.isRateEnabled()) {
            SharedPreferences sp = VideoEditorApplication.getSharedPrefs();
            if (!sp.getBoolean("evaluate", false)) {
                boolean tipLater = sp.getBoolean("evaluate_tiplater", false);
                if (tipLater) {
                    int tipLaterCount = sp.getInt("evaluate_tiplater_count", 0);
                    tipLaterCount++;
                    // With "tip later" set, the dialog shows only on every fifth call: a stored 4
                    // becomes 5, the counter resets to 0 and the dialog opens, while a stored 2
                    // just becomes 3 and is saved.
                    if (tipLaterCount >= 5) {
                        //弹出评分对话框
                        sp.edit().putInt("evaluate_tiplater_count", 0).commit();
                        showRateDialog();
                    } else {
                        sp.edit().putInt("evaluate_tiplater_count", tipLaterCount).commit();
                    }
                } else {
                    showRateDialog();
                }
            }
        }
    }

    private void initViews() {
        tabTitles = getResources().getStringArray(R.array.studio_tab_title);
        fragments = new ArrayList<Fragment>();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.home_my_studio));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.appbar_layout).setElevation(0);
        }

        navIndicator = (ImageView) findViewById(R.id.studio_nav_indicator);
        navBar = (RadioGroup) findViewById(R.id.studio_nav_bar);
        myVideoButton = (RadioButton) findViewById(R.id.studio_nav_myvideo);
        draftButton = (RadioButton) findViewById(R.id.studio_nav_draft);


        // Labels are taken from the title array in swapped order: the video button shows entry 1
        // and the draft button entry 0.
        myVideoButton.setText(tabTitles[1]);
        draftButton.setText(tabTitles[0]);
        if (requestType == 1) {
            navBar.check(R.id.main_nav_featured);
            draftButton.setChecked(true);
        }

        // Attached after the initial checks, so those checks do not reach onCheckedChanged and
        // cause no indicator animation.
        navBar.setOnCheckedChangeListener(this);

        if (DeviceUtil.isTablet(this)) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) navBar.getLayoutParams();
            params.height *= 1.2f;
            navBar.setLayoutParams(params);


            float textSize = myVideoButton.getTextSize();
            // getTextSize returns pixels while setTextSize(float) takes sp units, so the size is
            // divided by density before scaling; e.g. 36 px at density 3 becomes 14.4.
            textSize = textSize * 1.2f / getResources().getDisplayMetrics().density;
            myVideoButton.setTextSize(textSize);
            draftButton.setTextSize(textSize);


            LinearLayout.LayoutParams indicatorLayoutParams = (LinearLayout.LayoutParams) navIndicator.getLayoutParams();
            indicatorLayoutParams.height *= 1.5f;
            navIndicator.setLayoutParams(indicatorLayoutParams);
        }
        // One slot per child of the bar: a 1080-pixel-wide screen with two children gives 540.
        int navWidth = (int) Tools.getScreenSize(this)[0] / navBar.getChildCount();
        indicatorParams = (ViewGroup.MarginLayoutParams) navIndicator.getLayoutParams();
        indicatorParams.width = navWidth;
        StudioPagerAdapter mPagerAdapter = new StudioPagerAdapter(getSupportFragmentManager());

        fragments = new ArrayList<Fragment>();
        viewPager.setAdapter(mPagerAdapter);
        if (requestType == 0) {
            viewPager.setCurrentItem(0);
        } else if (requestType == 1) {
            viewPager.setCurrentItem(1);
            // A draft-tab start puts the indicator under the second slot by margin;
            // onCheckedChanged clears this margin before its first animation.
            indicatorParams.leftMargin = navWidth;
        }

        navIndicator.setLayoutParams(indicatorParams);

        // Registered after the initial setCurrentItem, so the start-up selection does not call
        // onPageSelected.
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * FragmentPagerAdapter creates the pages on demand; the count follows tabTitles' length, while
     * getItem maps only positions 0 and 1 to fragments.
     */
    class StudioPagerAdapter extends FragmentPagerAdapter {
        public StudioPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new MyStudioFragment();
                    break;
                case 1:
                    fragment = new ShotsFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mystudio_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu. Normal mode hides the delete item and restores
        // the back arrow and title; batch mode shows the cross icon and batch title, and enables
        // delete only when batchHasSelection is true.
        if (normalMode) {
            menu.findItem(R.id.action_batch_delte).setVisible(false);
            toolbar.setNavigationIcon(R.drawable.ic_back_black);
            toolbar.setTitle(getResources().getText(R.string.home_my_studio));
        } else {
            toolbar.setTitle(getResources().getText(R.string.mystudio_batch_delete));
            menu.findItem(R.id.action_batch_delte).setVisible(true);
            toolbar.setNavigationIcon(R.drawable.ic_cross_black);
            if (batchHasSelection) {
                menu.findItem(R.id.action_batch_delte).setEnabled(true);
            } else {
                menu.findItem(R.id.action_batch_delte).setEnabled(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        if (!normalMode) {
            // In batch mode Back does not leave the screen; it publishes the cancel message for
            // the batch type instead, 27 for type 0 and 29 for type 1.
            if (batchDeleteInfo.getType() == 0) { // 作品管理模式
                MessageBus.getInstance().publish(27, null);

            } else if (batchDeleteInfo.getType() == 1) { // 草稿箱管理模式
                MessageBus.getInstance().publish(29, null);
            }
        } else {
            // MainActivity is started when the stored main-opened setting reads "false" or when
            // the launch came from either gif screen; the activity then finishes.
            if (SettingsUtil.getMainActivityOpened(context).equals("false")) {
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                startActivity(intent);
            }
            if (gifPhotoSource != null && gifPhotoSource.equalsIgnoreCase("gif_photo_activity")
                    || gifVideoSource != null && gifVideoSource.equalsIgnoreCase("gif_video_activity")) {
                startActivity(new Intent(context, MainActivity.class));
            }
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r = true;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // In normal mode the up arrow acts like Back. In batch mode it publishes the cancel
            // message and rebuilds the menu, and normalMode itself changes only on a type-25
            // message or a tab change.
            if (normalMode) {
                onBackPressed();
            } else {
                if (batchDeleteInfo != null) {
                    if (batchDeleteInfo.getType() == 0) { // 作品管理模式
                        MessageBus.getInstance().publish(27, null);
                    } else if (batchDeleteInfo.getType() == 1) { // 草稿箱管理模式
                        MessageBus.getInstance().publish(29, null);
                    }
                }
                invalidateOptionsMenu();
            }

            return r;
        }

        // Publishes 26 for type 0 or 28 for type 1. Clearing batchPending stops a later tab change
        // from also publishing a cancel.
        if (id == R.id.action_batch_delte) {
            batchPending = false;
            if (batchDeleteInfo.getType() == 0) { // 作品管理模式
                MessageBus.getInstance().publish(26, null);

            } else if (batchDeleteInfo.getType() == 1) { // 草稿箱管理模式
                MessageBus.getInstance().publish(28, null);
            }
            return r;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A swipe makes the radio group follow. The onCheckedChanged that results asks the pager
        // for the page it already shows, which does not raise onPageSelected again, so the two
        // listeners do not loop.
        switch (position) {
            case 0:
                navBar.check(R.id.studio_nav_myvideo);
                break;
            case 1:
                navBar.check(R.id.studio_nav_draft);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int index = 0;
        switch (checkedId) {
            case R.id.studio_nav_myvideo:
                index = 0;
                break;
            case R.id.studio_nav_draft:
                index = 1;
                break;

        }

        // Changing tab while a batch is pending leaves batch mode here and publishes the cancel
        // message for the saved batchType.
        if (batchPending) {
            batchPending = false;
            normalMode = true;
            invalidateOptionsMenu();
            if (batchType == 0) { // 作品管理模式
                MessageBus.getInstance().publish(27, null);

            } else if (batchType == 1) { // 草稿箱管理模式
                MessageBus.getInstance().publish(29, null);
            }
        }

        viewPager.setCurrentItem(index, true);

        // Moves from the last recorded x to the left edge of the chosen button. fillAfter keeps
        // the indicator drawn there, because the animation does not change its layout position.
        TranslateAnimation anim = new TranslateAnimation(indicatorX, navBar.getChildAt(index).getLeft(), 0, 0);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
        anim.setFillAfter(true);
        // On a draft-tab start the indicator already sits at leftMargin navWidth, and animation
        // offsets add to that margin, so the margin is reset first; with navWidth 540 and a target
        // left of 540 it would otherwise be drawn at 1080.
        if (firstLayout && requestType == 1) {
            indicatorParams.leftMargin = 0;
            navIndicator.setLayoutParams(indicatorParams);
        }
        firstLayout = false;
        navIndicator.startAnimation(anim);
        // Recorded so that the next animation starts where this one ends.
        indicatorX = navBar.getChildAt(index).getLeft();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    int pageCounter = 0;

    /**
     * Type 24 carries a MyStudioBatchDeleteInfo. It enters batch mode, remembers the type, marks a
     * selection when the size is positive, and rebuilds the menu. Type 25 returns to normal mode,
     * and other types are ignored.
     */
    private class BatchDeleteListener implements MessageListener {
        @Override
        public void onMessage(BusMessage message) {
            switch (message.getType()) {
                case 24:
                    batchDeleteInfo = (MyStudioBatchDeleteInfo) message.getPayload();
                    batchPending = true;
                    batchType = batchDeleteInfo.getType();
                    normalMode = false;
                    if (batchDeleteInfo.getSize() > 0) {
                        batchHasSelection = true;
                        invalidateOptionsMenu();
                    } else {
                        batchHasSelection = false;
                        invalidateOptionsMenu();
                    }
                    break;
                case 25:
                    normalMode = true;
                    invalidateOptionsMenu();
                    break;
            }
        }
    }

    /**
     * When the static flag is set, this starts a new MyStudioActivity with fixed extras and
     * finishes this one. Clearing the flag afterwards stops onResume, which follows onStart, from
     * launching a second copy.
     */
    private void restartIfNeeded() {
        if (pendingRestart && context != null) {
            Intent intent = new Intent();
            intent.setClass(context, MyStudioActivity.class);
            intent.putExtra("type", "input");
            intent.putExtra("load_type", "image/video");
            intent.putExtra("bottom_show", "true");
            intent.putExtra("editortype", "editor");
            context.startActivity(intent);
            finish();
            pendingRestart = false;
        }
    }

    @Override
    public void onStart() {
        restartIfNeeded();
        super.onStart();
    }

    @Override
    protected void onResume() {
        restartIfNeeded();
        super.onResume();
    }

    private void showRateDialog() {
        //埋点
        MobclickAgent.onEvent(appContext, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG");
        if (SettingsUtil.shouldShowRateDialog(this)) {
            DialogUtils.showRateUs(this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 记录用户是否展示过该弹框
                    MobclickAgent.onEvent(MyStudioActivity.this, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_CANCEL");
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 不再弹出评分对话框
                    SettingsUtil.setRateDialogState(MyStudioActivity.this, -1);
                    MobclickAgent.onEvent(MyStudioActivity.this, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_OK");
                    Intent sw = new Intent();
                    sw.setAction(Intent.ACTION_VIEW);
                    if (locale.equals("zh-CN")) {
                        // 国内渠道跳转
                        sw.setData(Uri.parse("market://details?id="
                                + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                    } else if (VideoEditorApplication.isGooglePlayBuild()) {
                        sw.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                        sw.setData(Uri.parse(VideoEditorApplication.storeUrl));
                    } else {
                        sw.setData(Uri.parse("market://details?id="
                                + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                    }

                    // If no installed app can handle the intent, the data is replaced with
                    // storeUrl before the activity is started.
                    if (sw.resolveActivity(getPackageManager()) == null) {
                        sw.setData(Uri.parse(VideoEditorApplication.storeUrl));
                    }
                    startActivity(sw);
                }
            });
        }
    }

    private void registerEvents() {
        // Only types 24 and 25 reach batchListener; unregisterEvents removes the same listener for
        // both.
        MessageBus.getInstance().addListener(24, batchListener);
        MessageBus.getInstance().addListener(25, batchListener);
    }

    private void unregisterEvents() {
        MessageBus.getInstance().removeListener(24, batchListener);
        MessageBus.getInstance().removeListener(25, batchListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed so the bus stops delivering batch messages to a destroyed
        // activity; after that, both ad helpers are initialized when the app is not ad-free, the
        // ad handle's flag is set and ads are not disabled.
        unregisterEvents();
        if (!VideoEditorApplication.isAdFree() && MyStudioAdHandle.getInstance().mBaiduAdShow && !VideoEditorApplication.isAdsDisabled()) {
            MobclickAgent.onEvent(this, "ADS_INCENTIVE_SHARE_INIT_DES_BAIDU");
            BaiduAdMyVideo.getInstance().initAds(appContext, null);
            BaiduAdMyDraft.getInstance().initAds(appContext, null);
        }

    }
}
