/*
 * Runs the material store screen: a category list with an optional ad row at a random position,
 * plus a banner of adverts fetched from the server. onCreate calls setupContent, which builds
 * parallel lists of row keys and icons for MaterialStoreAdapter. The adapter calls initView with
 * the banner view, and loadAdvData fetches the adverts and builds the flipper on the UI thread
 * through setupAdvFlipper. Touches on the banner go to onTouch, indicator dots are refreshed in
 * onAnimationStart, and list clicks go to onItemClick. These steps share advList, advAdapter,
 * displayOptions and autoFlip, and displayOptions must be set before any banner view is built.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.MaterialStoreAdapter;
import media.video.music.slideshow.effect.ads.handle.MaterialStoreAdHandle;
import media.video.music.slideshow.effect.bean.HomeAdvViewBean;
import media.video.music.slideshow.effect.control.ApiCallbacks;
import media.video.music.slideshow.effect.control.MaterialVersionChecker;
import media.video.music.slideshow.effect.control.ServerApi;
import media.video.music.slideshow.effect.imagecache.ImageLoader;
import media.video.music.slideshow.effect.playback.MessageBus;
import media.video.music.slideshow.effect.tool.AdvDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.MyViewPager;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.ImageLoaderUtil;
import media.video.music.slideshow.effect.util.superlistviewandgridview.VSContestSuperListview;

/**
 * Acts as its own touch listener for the banner, animation listener for flips, item listener for
 * the list, and view callback that MaterialStoreAdapter uses to hand over the banner view.
 */
public class MaterialActivity extends BaseActivity implements
        View.OnTouchListener, Animation.AnimationListener, AdapterView.OnItemClickListener,MaterialStoreAdapter.InitViewCallback{
    private Context context;
    private Toolbar toolbar;

    private MyViewPager viewPager;
    private MaterialStoreAdapter materialAdapter;
    private Dialog powerDialog;
    private String launchType;
    /** ADV */
    private FrameLayout advContainer;
    private ViewFlipper advFlipper;
    private LinearLayout advIndicator;

    //  触摸点X轴
    private float touchDownX;
    //  触发画面动画事件
    private Animation enterLeftAnim, exitLeftAnim, enterRightAnim,
            exitRightAnim, enterRightAutoAnim, exitRightAutoAnim;
    private List<HomeAdvViewBean> advList;
    private AdvAdapter advAdapter;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    private Handler handler;
    private final String logTag = "MaterialActivity";
    private VSContestSuperListview listView;
    private RelativeLayout noDataLayout;
    private boolean autoFlip = false;
    private final int firstIndex = 1 ,secondIndex = 2,thirdIndex = 3;
    /**
     * Row keys passed to the adapter, kept index-aligned with the icon list built in setupContent;
     * "tips" and "ad" are placeholder keys whose icon entry is 0, and onItemClick treats both as
     * not clickable.
     */
    ArrayList<String> categoryKeys = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material);
        handler = new Handler();
        context = this;
        // Read once here; a value of "power" makes onResume show the unlock dialog, and onPause
        // then clears it.
        launchType = getIntent().getStringExtra("type");
        setupContent();
        // 集成推送sdk
        PushAgent.getInstance(context).onAppStart();

        // Registering a null receiver for the sticky battery intent returns the last broadcast at
        // once; the status read from it is only logged.
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryIntent = context.registerReceiver(null, batteryFilter);
        if (batteryIntent != null) {	
              int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
              LogUtil.debug(logTag, "status=="+status);
              if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            	  	LogUtil.debug(logTag, "打开界面");
    		}
        }
    }

    @Override	
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed so it follows the same rule as the
        // hardware back key.
        int id = item.getItemId();
        // Activity's up button default id is android.R.id.home
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The flag is stored as a string, so only the exact text "false" sends the user to
        // MainActivity before this screen closes; any other value just finishes.
        if (SettingsUtil.getMainStartedFlag(this).equals("false")) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            finish();
        }else {
            finish();
        }
    }

    public void setupContent() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.material_new_shop_title));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);

        listView = (VSContestSuperListview) findViewById(R.id.superlistview);
        listView.setProgressColors(getResources().getColor(R.color.orange), getResources().getColor(R.color.blue),
                getResources().getColor(R.color.green), getResources().getColor(R.color.red));
        listView.setOnItemClickListener(this);
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_material);
        noDataLayout.setVisibility(View.GONE);

        // Order matters: each key added below must line up with the icon added at the same index
        // further down, and onItemClick matches rows by these key strings, not by position.
        categoryKeys.add("tips");

        //主题
        categoryKeys.add(getString(R.string.material_category_theme));
        //music
        categoryKeys.add(getString(R.string.toolbox_music));

        //fx
        categoryKeys.add(getString(R.string.editor_fx));

        //text effect
        categoryKeys.add(getString(R.string.config_text_toolbox_effect));

        //text giphy
        categoryKeys.add(getString(R.string.config_text_toolbox_gip));

        //sticker
        categoryKeys.add(getString(R.string.material_category_sticker));
        //audio
        categoryKeys.add(getString(R.string.material_category_audio));
        //font
        categoryKeys.add(getString(R.string.material_category_font));

        //图标
        ArrayList<Integer > iconList = new ArrayList<>();
        // Icon 0 pairs with the "tips" key at index 0.
        iconList.add(0);
        iconList.add(R.drawable.img_material_theme_new);
        iconList.add(R.drawable.img_material_music_new);
        iconList.add(R.drawable.img_material_fx);
        iconList.add(R.drawable.img_material_subtitle_new);
        iconList.add(R.drawable.img_material_gif_new);

        iconList.add(R.drawable.img_material_sticker_new);

        iconList.add(R.drawable.img_material_audio_new);
        iconList.add(R.drawable.img_material_font_new);

        if(MaterialStoreAdHandle.getInstance().isAdSuccess()){
            // With the nine keys above, index = 9 - 5 + (int)(random * 5), so it falls between 4
            // and 8; for example random 0.5 gives 4 + 2 = 6. The ad row is therefore placed among
            // the later categories and, since index is at most 8, always ahead of the last key.
            int index =  categoryKeys.size()- 5 + (int)(Math.random() * (categoryKeys.size() - 4));
            // 随机插入广告位置
            if(index <0) index = 0;
            categoryKeys.add(index,"ad");
            // The same index is used in both lists so keys and icons stay aligned after the
            // insert.
            iconList.add(index,0);
        }
         materialAdapter = new MaterialStoreAdapter(context, this, categoryKeys,iconList);
        listView.setAdapter(materialAdapter);
    }

    @Override
    public void initView(final View advView) {
        LogUtil.debug("asd","initview");
        advContainer = (FrameLayout) advView.findViewById(R.id.home_adv_view);
        int padding = getResources().getDimensionPixelSize(R.dimen.home_adview_padding);
        // Integer math keeps an 11:27 height-to-width ratio; a 1080 px wide screen gives 1080 * 11
        // / 27 = 440 px.
        int advCollectionHeight = (VideoEditorApplication.screenWidth * 11 / 27);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(VideoEditorApplication.screenWidth, advCollectionHeight);
        advContainer.setLayoutParams(layoutParams);
        advContainer.setPadding(padding, padding, padding, padding);

        advFlipper = (ViewFlipper) advView.findViewById(R.id.home_advFlipper);
        // 显示默认图片
        displayOptions = ImageLoaderUtil.createDisplayOptions(R.drawable.home_adv_default, true, true, true);
        // Passes group 1 and length 5 to the server request; if adverts are already held, the
        // flipper is built from them without a new request.
        loadAdvData(1, 5,advView);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.info(logTag, "MaterialActivity requestCode:" + requestCode + "  resultCode:" + resultCode);
        super.onActivityResult( requestCode, resultCode, data);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Redraws the rows on every resume, so changes made while another screen was in front show
        // up here.
        materialAdapter.notifyDataSetChanged();
        if (!TextUtils.isEmpty(launchType)) {
            if (launchType.equals("power")) {
                // The dialog is created once and reused, and it is shown again only if it is not
                // already visible.
                if (powerDialog == null) {
                    powerDialog = DialogUtils.showAboutDialog(MaterialActivity.this, getResources().getDrawable(R.drawable.bg_vipunlocked),
                            getResources().getString(R.string.power_unlock_succ), getResources()
                                    .getString(R.string.power_unlock_pro_material), null);
                }
                if (powerDialog != null) {
                    if (!powerDialog.isShowing()) {
                        powerDialog.show();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Clearing the launch type means the unlock dialog appears only on the first resume after
        // a "power" launch, not after returning from another screen.
        launchType = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The application-level back handler runs first, and the event is still passed on to
            // the default key handling afterwards.
            VideoEditorApplication.handleBackKey(this);
        }
        return super.onKeyDown(keyCode, event);
    }


    /***************************************************************************************************
     * ADS
     ***************************************************************************************************/
    // 设置翻转广告
    private void setupAdvFlipper(final View advView) {
        // Automatic flipping, its animations and the indicator dots are enabled only when there is
        // more than one advert; a single advert stays static.
        if (advList != null && advList.size() > 1) {
            autoFlip = true;
        }
        int adsLength = advList.size();
        // One page per advert, built with a null convertView, so each page is a newly inflated
        // view.
        for (int i = 0; i < adsLength; i++) {
            // 添加画面到ViewFlipper
            advFlipper.addView(advAdapter.getView(i, null, null));
        }

        // 广告滑动设置
        advIndicator = (LinearLayout) advView.findViewById(R.id.adv_ind);
        enterLeftAnim = AnimationUtils.loadAnimation(context, R.anim.enter_lefttoright);
        exitLeftAnim = AnimationUtils.loadAnimation(context, R.anim.exit_lefttoright);
        enterRightAnim = AnimationUtils.loadAnimation(context, R.anim.enter_righttoleft);
        exitRightAnim = AnimationUtils.loadAnimation(context, R.anim.exit_righttoleft);
        enterRightAutoAnim = AnimationUtils.loadAnimation(context, R.anim.enter_righttoleft_auto);
        exitRightAutoAnim = AnimationUtils.loadAnimation(context, R.anim.exit_righttoleft_auto);
        // The auto-flip animations are set as the defaults; onTouch swaps in swipe animations for
        // one manual flip and then restores these.
        if (autoFlip) {
            advFlipper.setAutoStart(true);
            advFlipper.setInAnimation(enterRightAutoAnim);
            advFlipper.setOutAnimation(exitRightAutoAnim);
            // The listener on the in-animation makes onAnimationStart refresh the indicator dots
            // on every flip.
            advFlipper.getInAnimation().setAnimationListener(this);
            // Flips every 3000 ms.
            advFlipper.setFlipInterval(3000);
            advFlipper.setAnimationCacheEnabled(false);
            if (advFlipper.isAutoStart() && !advFlipper.isFlipping()) {
                advFlipper.startFlipping();
            }
            // One dot is added per flipper page, which is the one-to-one count onAnimationStart
            // relies on when it reads dots by page index.
            for (int i = 0; i < advFlipper.getChildCount(); i++) {
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                if (i == advFlipper.getDisplayedChild()) {
                    image.setImageResource(R.drawable.home_adv_indictor_select);
                } else {
                    image.setImageResource(R.drawable.home_adv_indictor_normal);
                }
                image.setPadding(5, 0, 5, 0);
                advIndicator.addView(image);
            }
        }
        // The touch listener is set even for a single advert, so taps still open it although
        // swipes are ignored when autoFlip is false.
        advFlipper.setOnTouchListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 and the "tips" and "ad" rows open nothing; every other row is matched by its
        // key string, so the random ad insert does not shift the mapping.
        if (position == 0
                || categoryKeys.get(position).equals("tips")
                ||categoryKeys.get(position).equals("ad")) {
            return;
        }
        Bundle categoryInfo = new Bundle();
        // Each branch logs a click event, records the server version as seen when it is newer than
        // the stored one, and fills the category index and title expected by the category screen:
        // theme 0, music 1, fx 2, text effect 3, giphy 4, sticker 5, audio 6, font 7.
        if (categoryKeys.get(position).equals(getString(R.string.material_category_theme))) {
            MobclickAgent.onEvent(this, "CLICK_MATERIAL_THEME");
            if (MaterialVersionChecker.themeVersion > AppSettings.getThemeVersion(context)) {
                AppSettings.setThemeVersion(context, MaterialVersionChecker.themeVersion);
            }
            categoryInfo.putInt("categoryIndex", 0);
            categoryInfo.putString("categoryTitle", getString(R.string.material_category_theme));
        } else if (categoryKeys.get(position).equals(getString(R.string.editor_fx))) {
            MobclickAgent.onEvent(this, "CLICK_MATERIAL_FX_SOUND");
            if (MaterialVersionChecker.fxVersion > AppSettings.getFxVersion(context)) {
                AppSettings.setFxVersion(context, MaterialVersionChecker.fxVersion);
            }
            categoryInfo.putInt("categoryIndex", 2);
            categoryInfo.putString("categoryTitle", getString(R.string.editor_fx));
        }
        else if (categoryKeys.get(position).equals(getString(R.string.toolbox_music))) {
            MobclickAgent.onEvent(this, "CLICK_MATERIAL_MUSIC");
            if (MaterialVersionChecker.musicVersion > AppSettings.getMusicVersion(context)) {
                AppSettings.setMusicVersion(context, MaterialVersionChecker.musicVersion);
            }
            categoryInfo.putInt("categoryIndex", 1);
            categoryInfo.putString("categoryTitle",  getString(R.string.toolbox_music));
        }
        else if (categoryKeys.get(position).equals(getString(R.string.config_text_toolbox_effect))) {
            MobclickAgent.onEvent(this, "CLICK_MATERIAL_TEXT_STYLE");
            if (MaterialVersionChecker.subtitleVersion > AppSettings.getTextStyleVersion(context)) {
                AppSettings.setTextStyleVersion(context, MaterialVersionChecker.subtitleVersion);
            }
            categoryInfo.putInt("categoryIndex", 3);
            categoryInfo.putString("categoryTitle",  getString(R.string.config_text_toolbox_effect));
        }
        else if (categoryKeys.get(position).equals(getString(R.string.config_text_toolbox_gip))) {
            MobclickAgent.onEvent(this, "CLICK_MATERIAL_TEXT_GIPHY");
            // The giphy row checks and stores the same version value as the text effect row.
            if (MaterialVersionChecker.subtitleVersion > AppSettings.getTextStyleVersion(context)) {
                AppSettings.setTextStyleVersion(context, MaterialVersionChecker.subtitleVersion);
            }
            categoryInfo.putInt("categoryIndex", 4);
            categoryInfo.putString("categoryTitle",  getString(R.string.config_text_toolbox_gip));
        }
        else if (categoryKeys.get(position).equals(getString(R.string.material_category_sticker))) {
            MobclickAgent.onEvent(this, "CLICK_MATERIAL_STICKER");
            if (MaterialVersionChecker.stickerVersion > AppSettings.getStickerVersion(context)) {
                AppSettings.setStickerVersion(context, MaterialVersionChecker.stickerVersion);
            }
            categoryInfo.putInt("categoryIndex", 5);
            categoryInfo.putString("categoryTitle",  getString(R.string.material_category_sticker));
        }
        else if (categoryKeys.get(position).equals(getString(R.string.material_category_audio))) {
            MobclickAgent.onEvent(this, "CLICK_MATERIAL_AUDIO");
            if (MaterialVersionChecker.soundVersion > AppSettings.getAudioVersion(context)) {
                AppSettings.setAudioVersion(context, MaterialVersionChecker.soundVersion);
            }
            categoryInfo.putInt("categoryIndex", 6);
            categoryInfo.putString("categoryTitle",  getString(R.string.material_category_audio));
        }
        else if (categoryKeys.get(position).equals(getString(R.string.material_category_font))) {
            // The font branch only logs and fills the bundle; it keeps no version.
            MobclickAgent.onEvent(this, "CLICK_MATERIAL_FONT");
            categoryInfo.putInt("categoryIndex", 7);
            categoryInfo.putString("categoryTitle",  getString(R.string.material_category_font));
        }
        // Runs for every row that gets past the first check, so a key that matches no branch still
        // launches with an empty Bundle.
        ActivityLauncher.startMaterialCategory(this, categoryInfo);
    }

    @Override
    public void onAnimationEnd(Animation a) {

    }

    @Override
    public void onAnimationRepeat(Animation a) {

    }

    @Override
    public void onAnimationStart(Animation a) {
        // 滑动动画开始时
        for (int i = 0; i < advFlipper.getChildCount(); i++) {
            ImageView image = (ImageView) advIndicator.getChildAt(i);
            if (i == advFlipper.getDisplayedChild()) {
                image.setImageResource(R.drawable.home_adv_indictor_select);
            } else {
                image.setImageResource(R.drawable.home_adv_indictor_normal);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Keeps the down X position so the up event can measure the horizontal swipe distance.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            if (autoFlip) {
                // While auto flipping, the parent is asked not to take the gesture, so horizontal
                // swipes stay with the banner.
                advFlipper.getParent().requestDisallowInterceptTouchEvent(true);
            }
            if(viewPager != null &&listView!= null) {
                viewPager.setCanScroll(false);
                listView.setCanScroll(false);
            }
            // Returning true on down is needed to receive the matching up event.
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Decision on release: more than 100 px to the right shows the previous page, more
            // than 100 px to the left shows the next page (both only while autoFlip), and less
            // than 30 px either way counts as a tap; for example -60 does nothing and 12 opens the
            // advert.
            float xDirection = event.getX() - touchDownX;
            if (autoFlip && xDirection > 100) {
                // 向右滑动
                advFlipper.setInAnimation(enterLeftAnim);
                advFlipper.setOutAnimation(exitLeftAnim);
                advFlipper.getInAnimation().setAnimationListener(this);
                advFlipper.showPrevious();
                // Stopping and starting again restarts the 3000 ms timer, so an automatic flip
                // does not follow right after a manual one.
                advFlipper.stopFlipping();
                advFlipper.startFlipping();
                // The auto animations are restored right after the manual flip, so later timed
                // flips slide the usual way.
                advFlipper.setInAnimation(enterRightAutoAnim);
                advFlipper.setOutAnimation(exitRightAutoAnim);
            } else if (autoFlip && xDirection < -100) {
                // 向左滑动
                advFlipper.setInAnimation(enterRightAnim);
                advFlipper.setOutAnimation(exitRightAnim);
                advFlipper.getInAnimation().setAnimationListener(this);
                advFlipper.showNext();
                advFlipper.stopFlipping();
                advFlipper.startFlipping();
                advFlipper.setInAnimation(enterRightAutoAnim);
                advFlipper.setOutAnimation(exitRightAutoAnim);
            } else {
                if (Math.abs(xDirection) < 30) {
                    try {
                        // The advert under the currently displayed page is opened; any exception
                        // from the lookup or dispatch is printed and swallowed.
                        dispatchAdvClick((HomeAdvViewBean) advAdapter.getItem(advFlipper.getDisplayedChild()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if(viewPager != null &&listView != null) {
                viewPager.setCanScroll(true);
                listView.setCanScroll(false);
            }

            return true;
        } else if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {

            listView.setCanScroll(false);

            return  true;
        }

        // Returns false for other actions, such as move events, so they are not consumed here.
        return false;
    }


    private void dispatchAdvClick(HomeAdvViewBean advert) {

        // Types other than 1, 2 and 3 do nothing.
        switch (advert.type) {
            //1:internal;2:description;3:url
            case 1:
                openMaterialAdv(advert);
                break;
            case 2:
                showAdvDialog(advert);
                break;
            case 3:
                openAdvUrl(advert);
                break;
            default:
                break;
        }
    }

    //打开广告url
    private void openAdvUrl(HomeAdvViewBean advert) {
        try {
            // The event name adds the advert name in upper case; a failure here or in parsing the
            // URL is caught, so nothing opens.
            MobclickAgent.onEvent(context, "CLICK_HOME_ADV_" + advert.name.toUpperCase());
            Uri uri = Uri.parse(advert.advert_url.trim());
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAdvDialog(HomeAdvViewBean advert){
        MobclickAgent.onEvent(context, "CLICK_HOME_ADV_" + advert.name.toUpperCase());
        new AdvDialog(context, advert).show();
    }

    //跳转到推广界面
    private void openMaterialAdv(HomeAdvViewBean advert) {
        try {
            MobclickAgent.onEvent(context, "CLICK_MATERIAL_ADV_" + advert.name.toUpperCase());
            Intent intent = new Intent();
            // advert_activity holds fields separated by "@": a class name, then an optional kind,
            // then extra fields for some kinds; for example "X@musicType@7@Pop" targets class X
            // with category_type 7 and title "Pop".
            if (!TextUtils.isEmpty(advert.advert_activity)) {
                String[] args = null;
                if (advert.advert_activity.contains("@")) {
                    args = advert.advert_activity.split("@");
                } else {
                    args = new String[]{advert.advert_activity};
                }
                // A name starting with "com." is used as a full class name; any other name is
                // resolved inside this app's activity package.
                if(args[0].startsWith("com.")){
                    intent.setClassName(context,
                            args[0]);
                }else{
                    intent.setClassName(context,
                            "media.video.music.slideshow.effect.activity." + args[0]);
                }
                if (args.length > 1) {
                    Bundle categroyInfo = new Bundle();
                    if (args[1].equals("contest")) {
                        // For "contest" and "feature", when the locale is neither zh-CN nor starts
                        // with "ar", the request goes out as message 11 or 12 on the bus and the
                        // method returns without starting any activity.
                        if (!DeviceUtil.getLocaleTag(context).equals("zh-CN") && !DeviceUtil.getLocaleTag(context).substring(0, 2).equals("ar")) {
                            MessageBus.getInstance().publish(11, null);
                            return;
                        }
                    } else if (args[1].equals("feature")) {
                        if (!DeviceUtil.getLocaleTag(context).equals("zh-CN") && !DeviceUtil.getLocaleTag(context).substring(0, 2).equals("ar")) {
                            MessageBus.getInstance().publish(12, null);
                            return;
                        }
                    }else if (args[1].equalsIgnoreCase("theme")) {
                        categroyInfo.putInt("categoryIndex", 0);
                        categroyInfo.putString("categoryTitle", getString(R.string.material_category_theme));
                        intent.putExtras(categroyInfo);
                    } else if (args[1].equalsIgnoreCase("audio") ||
                            args[1].equalsIgnoreCase("sound")) {
                        categroyInfo.putInt("categoryIndex", 6);
                        categroyInfo.putString("categoryTitle", getString(R.string.material_category_audio));
                        intent.putExtras(categroyInfo);
                    } else if (args[1].equalsIgnoreCase("audioType") ||
                            args[1].equalsIgnoreCase("soundType")) {
                        // Kinds ending in "Type" need a numeric third field; a missing or
                        // non-numeric value throws, the catch below logs it, and nothing starts.
                        // The title is the fourth field, or empty when there is none.
                        categroyInfo.putBoolean("pushOpen", true);
                        categroyInfo.putInt("category_type", Integer.parseInt(args[2]));
                        categroyInfo.putString("categoryTitle", args.length > 3 ? args[3] : "");
                        intent.putExtras(categroyInfo);
                    } else if (args[1].equalsIgnoreCase("font")) {
                        categroyInfo.putInt("categoryIndex", 7);
                        categroyInfo.putString("categoryTitle", getString(R.string.material_category_font));
                        intent.putExtras(categroyInfo);
                    } else if (args[1].equalsIgnoreCase("textStyle")) {
                        categroyInfo.putInt("categoryIndex", 3);
                        categroyInfo.putString("categoryTitle", getString(R.string.config_text_toolbox_effect));
                        intent.putExtras(categroyInfo);
                    } else if (args[1].equalsIgnoreCase("music")) {
                        categroyInfo.putInt("categoryIndex", 1);
                        categroyInfo.putString("categoryTitle", getString(R.string.toolbox_music));
                        intent.putExtras(categroyInfo);
                    } else if (args[1].equalsIgnoreCase("musicType")) {
                        categroyInfo.putBoolean("pushOpen", true);
                        categroyInfo.putInt("category_type", Integer.parseInt(args[2]));
                        categroyInfo.putString("categoryTitle", args.length > 3 ? args[3] : "");
                        intent.putExtras(categroyInfo);
                    } else if (args[1].equalsIgnoreCase("fx")) {
                        categroyInfo.putInt("categoryIndex", 2);
                        categroyInfo.putString("categoryTitle", getString(R.string.editor_fx));
                        intent.putExtras(categroyInfo);
                    } else if (args[1].equalsIgnoreCase("fxType")) {
                        categroyInfo.putBoolean("pushOpen", true);
                        categroyInfo.putInt("category_type", Integer.parseInt(args[2]));
                        categroyInfo.putString("categoryTitle", args.length > 3 ? args[3] : "");
                        intent.putExtras(categroyInfo);
                    } else if (args[1].equalsIgnoreCase("sticker")) {
                        categroyInfo.putInt("categoryIndex", 5);
                        categroyInfo.putString("categoryTitle", getString(R.string.material_category_sticker));
                        intent.putExtras(categroyInfo);
                    } else if (args[1].equalsIgnoreCase("gif")) {
                        categroyInfo.putInt("categoryIndex", 4);
                        categroyInfo.putString("categoryTitle", getString(R.string.config_text_toolbox_gip));
                        intent.putExtras(categroyInfo);
                    } else if (args[1].equalsIgnoreCase("url")) {
                        // The URL is the third field, or an empty string when it is missing.
                        categroyInfo.putString("url", args.length > 2 ? args[2] : "");
                        intent.putExtras(categroyInfo);
                    }
                }
                // A target of this same screen is not started again, so the user stays on it.
                if(!args[0].equals("MaterialActivity")){
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            // Any failure, including an unknown class name when starting the activity, is logged
            // and swallowed.
            LogUtil.warn("xxw3", "media.video.music.slideshow.effect.activity." + advert.advert_activity + " There is no(路径不存在)");
            e.printStackTrace();
        }
    }

    private void loadAdvData(int adGroupId, int length, final View advView) {
        // Adverts already held are reused together with the adapter built for them earlier;
        // otherwise they are requested from the server.
        if (advList != null && advList.size() > 0) {
            setupAdvFlipper(advView);
        } else {
            ServerApi.loadMaterialAdverts(adGroupId, length, new ApiCallbacks.ResponseCallback() {

                @Override
                public void onSuccess(Object object) {
                    // The callback result is cast straight to the advert list.
                    advList = (List<HomeAdvViewBean>) object;
                    LogUtil.debug("VScon",""+ advList.size());
                    if (advList.size() > 0) {
                        // The handler was created on the UI thread in onCreate, so the adapter and
                        // flipper are built there, where views may be changed.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                advAdapter = new AdvAdapter(context, advList);
                                setupAdvFlipper(advView);
                            }
                        });
                    }
                }

                @Override
                public void onFailed(String info) {
                    // Storing an empty list on failure leaves the size check above at zero, so the
                    // next call sends a new request.
                    advList = new ArrayList<HomeAdvViewBean>();
                }

            });
        }
    }

    /**
     * Builds one banner page per advert for setupAdvFlipper; it reads the outer activity's
     * displayOptions, so initView has to set them first.
     */
    class AdvAdapter extends BaseAdapter {

        private Context context;

        private List<HomeAdvViewBean> advList;

        private ImageLoader imageLoader;

        int[] indices = null;

        public AdvAdapter(Context context, List<HomeAdvViewBean> advList) {
            this.context = context;
            this.advList = advList;
            imageLoader = new ImageLoader(context);
        }

        @Override
        public int getCount() {
            return advList.size();
        }

        @Override
        public Object getItem(int position) {
            return advList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Ignores convertView and inflates a new page on each call, which fits how
            // setupAdvFlipper calls it once per position with null.
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_home_adv_flipper, null);
            ImageView adView = (ImageView) view.findViewById(R.id.adv_image);
            HomeAdvViewBean advert = advList.get(position);
            // A null picture URL shows the default banner drawable instead of loading an image.
            if (advert.pic_url != null) {
                VideoEditorApplication.getImageLoader().displayImage(advert.pic_url, adView, displayOptions);
            } else {
                adView.setImageDrawable(getResources().getDrawable(R.drawable.home_adv_default));
            }
            return view;
        }

    }


}
