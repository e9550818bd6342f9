/*
 * Shows one material category page inside a pager locked with setCanScroll(false) and moved to the
 * page index from the launching intent. initViews reads the title, page index, category type,
 * edit-page flag and push flag from the intent extras. The adapter hands the type and push flag to
 * each page fragment as it builds it. The options menu shows its search and featured-apps items
 * depending on page index, category type and ad settings. Results from pages or the GIF picker
 * come back through onActivityResult, which either forwards them to the caller or opens the
 * editor, and finishes in the branches that handle them.
 */
package media.video.music.slideshow.effect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.mobvista.msdk.out.MvWallHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Map;

import media.video.music.slideshow.effect.ActivityStack;
import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.material.GiphyFragment;
import media.video.music.slideshow.effect.material.MaterialCategoryFragment;
import media.video.music.slideshow.effect.material.MaterialFontFragment;
import media.video.music.slideshow.effect.material.MaterialFxCategoryFragment;
import media.video.music.slideshow.effect.material.MaterialMusicCategoryFragment;
import media.video.music.slideshow.effect.material.MaterialStickerFragment3;
import media.video.music.slideshow.effect.material.MaterialThemeFragment;
import media.video.music.slideshow.effect.material.MaterialThemeFragment2;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.MyViewPager;
import media.video.music.slideshow.effect.umengpush.PushStatus;
import media.video.music.slideshow.effect.util.DeviceUtil;

public class MaterialCategoryActivity extends BaseActivity {
    /**
     * Matches the eight positions 0 to 7 handled in getItem; the pager asks for no position beyond
     * this count.
     */
    private int pageCount = 8;
    private Toolbar toolbar;
    private MyViewPager viewPager;
    private String categoryTag = null;
    /**
     * Read from the "category_type" extra with 0 as default; the search item and the forwarding of
     * result codes 9, 10 and 15 act only when it is 1, while logFeaturedClick tests it for 0.
     */
    private int categoryType;
    private boolean isFromPush;
    private boolean isVisible = false;
    /**
     * Static, so it is shared by every instance and overwritten each time initViews runs;
     * onActivityResult reads it to choose how result code 8 is handled.
     */
    public static boolean isFromEditPage = false;
    private String defaultTitle = "";
    private int categoryIndex;
    /**
     * Has no overrides and is only passed to the Giphy page; the no-argument constructor binds it
     * to the looper of the thread creating the activity.
     */
    public Handler handler = new Handler() {};
    /**
     * Assigned only when the adapter builds page 4.
     */
    private GiphyFragment giphyFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pages are not restored from the saved state: they take their mode and category type
        // only through the pager's getItem, which builds them anew.
        super.onCreate(null);
        // Must come before initViews, whose findViewById calls look up the toolbar and pager in
        // this layout.
        setContentView(R.layout.activity_material_list);
        initViews();
        PushAgent.getInstance(MaterialCategoryActivity.this).onAppStart();
        VideoEditorApplication.appPackageName = DeviceUtil.getPackageName(MaterialCategoryActivity.this);
    }

    private void initViews() {
        // Requires the launching intent to carry extras, since the bundle is dereferenced without
        // a null check.
        Bundle bundle = getIntent().getExtras();
        String gifPath = bundle.getString("gif_path");
        toolbar = (Toolbar) findViewById(media.video.music.slideshow.effect.R.id.toolbar);
        String categoryTitle = bundle.getString("categoryTitle", "");
        toolbar.setTitle(categoryTitle);
        // The toolbar has to be installed as the action bar before getSupportActionBar can return
        // it for the up button.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        // Selects the pager page (0 to 7) and also drives the menu item choices and the analytics
        // event in logFeaturedClick.
        categoryIndex = bundle.getInt("categoryIndex", 0);

        categoryTag = bundle.getString("category_tag", "");
        isFromEditPage = bundle.getBoolean("is_from_edit_page", false);
        categoryType = bundle.getInt("category_type", 0);
        isFromPush = PushStatus.isUmPushOpen(getIntent());
        viewPager = (MyViewPager) findViewById(media.video.music.slideshow.effect.R.id.viewpager);

        // The adapter reads categoryType and isFromPush when it builds each page, so both must be
        // set above before it is attached.
        MaterialCategoryPagerAdapter adapter = new MaterialCategoryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCanScroll(false);
        viewPager.setCurrentItem(categoryIndex);
        LogUtil.debug("categoryIndex", "categoryIndex=" + categoryIndex + "++categoryType=" + categoryType);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu then sets icons and visibility on this menu before each display and
        // again after invalidateOptionsMenu.
        getMenuInflater().inflate(R.menu.menu_materialcategory_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The gift icon changes once the featured-apps item has been tapped; that tap stores the
        // flag and calls invalidateOptionsMenu so this method runs again.
        if (!AppSettings.isFeaturedAppsClicked(this)) {
            menu.findItem(media.video.music.slideshow.effect.R.id.action_ad).setIcon(R.drawable.ic_material_gift);
        }else {
            menu.findItem(media.video.music.slideshow.effect.R.id.action_ad).setIcon(R.drawable.ic_material_gift1);
        }
        // Search is visible only for page 4 with type 1; for example, page 4 with type 0, or page
        // 2 with type 1, hides it.
        if(categoryIndex == 4){
            if(categoryType == 1){
                menu.findItem(media.video.music.slideshow.effect.R.id.action_search).setVisible(true);
            }else{
                menu.findItem(media.video.music.slideshow.effect.R.id.action_search).setVisible(false);
            }
        }else{
            menu.findItem(media.video.music.slideshow.effect.R.id.action_search).setVisible(false);
        }
        // The ad item needs the switch set to 1 and ads neither removed nor disabled, and is then
        // hidden only in the one case where search shows, page 4 with type 1.
        if (VideoEditorApplication.featuredAppsSwitch == 1 && !VideoEditorApplication.isAdsRemoved()&&!VideoEditorApplication.isAdsDisabled()) {
            if(categoryIndex == 4){
                if(categoryType == 1){
                    menu.findItem(media.video.music.slideshow.effect.R.id.action_ad).setVisible(false);
                }else{
                    menu.findItem(media.video.music.slideshow.effect.R.id.action_ad).setVisible(true);
                }
            }else{
                menu.findItem(media.video.music.slideshow.effect.R.id.action_ad).setVisible(true);
            }
        } else {
            menu.findItem(media.video.music.slideshow.effect.R.id.action_ad).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // A non-empty static GIF path set by ConfigGifActivity closes this screen on return;
        // super.onResume still runs afterwards because finish only schedules the close.
        if (!TextUtils.isEmpty(ConfigGifActivity.onlineGifPath)) {
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Both the back key and the toolbar's home item end up here, handing the closing to the
        // application class instead of the default finish.
        VideoEditorApplication.onActivityBackPressed(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == media.video.music.slideshow.effect.R.id.action_settings) {
            Bundle bundle = new Bundle();
            // The settings screen opens its pager at this same index, and reads the type for its
            // own title and page 4.
            bundle.putInt("categoryIndex", categoryIndex);
            bundle.putInt("category_type", categoryType);
            ActivityLauncher.startMaterialCategorySetting(MaterialCategoryActivity.this,bundle);
        } else {
            // Search and ad taps still fall through to super.onOptionsItemSelected, so their
            // return value comes from the base class, while home and settings return true.
            if (id == media.video.music.slideshow.effect.R.id.action_search) {
                MobclickAgent.onEvent(MaterialCategoryActivity.this, "GIF_CLICK_ADD_LOCAL_CHOOSE");
                pickLocalGif();
            } else if (id == media.video.music.slideshow.effect.R.id.action_ad) {

                // Storing the flag before invalidating the menu makes the rebuilt menu show the
                // other gift icon.
                AppSettings.setFeaturedAppsClicked(MaterialCategoryActivity.this, true);
                invalidateOptionsMenu();


                logFeaturedClick();

                startMvWall();
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * FragmentPagerAdapter calls getItem only when no fragment for a position is held in the
     * fragment manager yet, so each page fragment is built once per manager and then reused.
     */
    class MaterialCategoryPagerAdapter extends FragmentPagerAdapter {
        public MaterialCategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment cateFragment = null;
            switch (position) {
                case 0:
                    cateFragment = new MaterialThemeFragment2(MaterialCategoryActivity.this, 1, isFromPush);
                    break;
                case 1:
                    cateFragment = MaterialMusicCategoryFragment.newInstance(MaterialCategoryActivity.this, 0, isFromPush, categoryType);
                    break;
                case 2:
                    cateFragment = MaterialFxCategoryFragment.newInstance(MaterialCategoryActivity.this, 0, isFromPush, categoryType);
                    break;
                case 3:
                    cateFragment = new MaterialThemeFragment(MaterialCategoryActivity.this, 0, isFromPush, categoryType);
                    break;
                case 4:
                    // Kept in a field as well as returned, so the activity holds a reference to
                    // the Giphy page once the pager has built it.
                    giphyFragment = new GiphyFragment(MaterialCategoryActivity.this, categoryType, isFromPush, handler);
                    cateFragment = giphyFragment;
                    break;
                case 5:
                    cateFragment = new MaterialStickerFragment3(MaterialCategoryActivity.this, 0, isFromPush, categoryType);
                    break;
                case 6:
                    cateFragment = MaterialCategoryFragment.newInstance(MaterialCategoryActivity.this, 1, isFromPush, categoryType);
                    break;
                case 7:
                    cateFragment = new MaterialFontFragment(MaterialCategoryActivity.this, 1, isFromPush, categoryType);
                    break;

                // Unreachable while getCount returns 8; any other position would yield a null
                // fragment.
                default:
                    break;
            }

            return cateFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // The base implementation reports POSITION_UNCHANGED, so existing pages are not
            // rebuilt when the adapter is notified of changes.
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data is ignored entirely, including a chooser that returns without a
        // picked GIF.
        if(data != null){
            // Code 8 carries a theme to apply: from the edit page it is passed back with the
            // received data, otherwise a new editor session is opened with the theme id.
            if (resultCode == 8) {
                if(isFromEditPage){
                    Intent intent = new Intent();
                    int newThemeId = data.getIntExtra("apply_new_theme_id", 0);
                    intent.putExtra("apply_new_theme_id", newThemeId);
                    setResult(8, data);
                    finish();
                }else{
                    Intent intent = new Intent();
                    // These extras start the editor's media picker for images and video, with the
                    // chosen theme id added below.
                    intent.setClass(MaterialCategoryActivity.this,EditorChooseActivityTab.class);
                    intent.putExtra("type", "input");
                    intent.putExtra("load_type", "image/video");
                    intent.putExtra("bottom_show", "true");
                    intent.putExtra("editortype", "editor_video");
                    int newThemeId = data.getIntExtra("apply_new_theme_id", 0);
                    intent.putExtra("apply_new_theme_id", newThemeId);
                    startActivity(intent);
                    finish();
                    // Also finishes the MaterialActivity entries held by ActivityStack, so both
                    // store screens close behind the editor.
                    ActivityStack.getInstance().finishActivity(MaterialActivity.class);
                }
            } else if (resultCode == 10) {
                if(categoryType == 1){
                    Intent intent = new Intent();
                    int newMusicId = data.getIntExtra("apply_new_material_id", 0);
                    intent.putExtra("apply_new_material_id", newMusicId);
                    setResult(10, intent);
                    finish();
                }
            }else if (resultCode == 9) {
                if(categoryType == 1) {
                    Intent intent = new Intent();
                    int newFontId = data.getIntExtra("apply_new_material_id", 0);
                    intent.putExtra("apply_new_material_id", newFontId);
                    // Code 9 reaches the caller as RESULT_OK with the received data rather than as
                    // 9.
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
            else if (resultCode == 1) {
                // Code 1 is passed back unchanged whatever the category type.
                setResult(1, data);
                finish();
            }
            else if (resultCode == 15) {
                if(categoryType == 1) {
                    Intent intent = new Intent();
                    String newStickerId = data.getStringExtra("gif_path");
                    intent.putExtra("gif_path", newStickerId);
                    // Code 15 also reaches the caller as RESULT_OK, with the received data that
                    // holds the "gif_path" extra.
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
            else if (resultCode == RESULT_OK && requestCode == 22) {
                setResult(RESULT_OK, data);
                finish();
            }

            else if ("".equals(categoryTag) == false) {
                if(resultCode == 1){
                    setResult(1,data);
                    finish();
                }
            }
        }
    }

    private void pickLocalGif() {
        // ACTION_GET_CONTENT with a chooser lets the user pick a GIF from any app that offers one,
        // and the result returns under request code 22.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        //Can only select openable files on other apps or clouds
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/gif");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_other_sticker_localapp)), 22);
    }

    private void startMvWall(){
        // Starts from the library's property map for the configured wall unit and overrides its
        // colours, backgrounds and loading layout with this app's resources before opening the
        // wall.
        Map<String,Object> wallProperties = MvWallHandler.getWallProperties(VideoEditorApplication.mvWallUnitId);
        wallProperties.put("wall_title_background_id", R.drawable.actionbar_bgcolor);
        wallProperties.put("wall_main_background_id", R.color.vsc_default_bg_color);
        wallProperties.put("wall_tab_background_id", R.color.theme_bg_color);
        wallProperties.put("wall_tab_line_background_id", R.color.colorAccent);
        wallProperties.put("wall_button_background_id", R.drawable.btn_download_material);
        wallProperties.put("wall_load_id",R.layout.mobvista_wall_click_loading_custom);
        MvWallHandler mvWallHandler = new MvWallHandler(wallProperties,
                MaterialCategoryActivity.this);
        mvWallHandler.startWall();
    }

    private void logFeaturedClick(){
        // The event is chosen by page index, with type 0 giving the store event and any other type
        // the editor event; for example, index 2 with type 1 logs
        // EDIT_EFFECTS_CLICK_FEATURED_APPS, and an index outside 0 to 7 logs nothing.
        if(categoryIndex == 0){
            if(categoryType == 0){
                MobclickAgent.onEvent(MaterialCategoryActivity.this, "MATERIAL_STORE_THEME_CLICK_FEATURED_APPS");
            }else{
                MobclickAgent.onEvent(MaterialCategoryActivity.this, "EDIT_THEME_CLICK_FEATURED_APPS");
            }
        }else if(categoryIndex == 2){
            if(categoryType == 0){
                MobclickAgent.onEvent(MaterialCategoryActivity.this, "MATERIAL_STORE_EFFECTS_CLICK_FEATURED_APPS");
            }else{
                MobclickAgent.onEvent(MaterialCategoryActivity.this, "EDIT_EFFECTS_CLICK_FEATURED_APPS");
            }
        }else if(categoryIndex == 1){
            if(categoryType == 0){
                MobclickAgent.onEvent(MaterialCategoryActivity.this, "MATERIAL_STORE_MUSIC_CLICK_FEATURED_APPS");
            }else{
                MobclickAgent.onEvent(MaterialCategoryActivity.this, "EDIT_MUSIC_CLICK_FEATURED_APPS");
            }
        }else if(categoryIndex == 3){
            if(categoryType == 0){
                MobclickAgent.onEvent(MaterialCategoryActivity.this, "MATERIAL_STORE_TEXTSTYLE_CLICK_FEATURED_APPS");
            }else{
                MobclickAgent.onEvent(MaterialCategoryActivity.this, "EDIT_TEXTSTYLE_CLICK_FEATURED_APPS");
            }
        }else if(categoryIndex == 4){
            if(categoryType == 0){
                MobclickAgent.onEvent(MaterialCategoryActivity.this, "MATERIAL_STORE_GIPHY_CLICK_FEATURED_APPS");
            }else{
                MobclickAgent.onEvent(MaterialCategoryActivity.this, "");
            }
        }else if(categoryIndex == 5){
            if(categoryType == 0){
                MobclickAgent.onEvent(MaterialCategoryActivity.this, "MATERIAL_STORE_STICKER_CLICK_FEATURED_APPS");
            }else{
                MobclickAgent.onEvent(MaterialCategoryActivity.this, "EDIT_STICKER_CLICK_FEATURED_APPS");
            }
        }else if(categoryIndex == 6){
            if(categoryType == 0){
                MobclickAgent.onEvent(MaterialCategoryActivity.this, "MATERIAL_STORE_SOUNDEFFECTS_CLICK_FEATURED_APPS");
            }else{
                MobclickAgent.onEvent(MaterialCategoryActivity.this, "EDIT_SOUNDEFFECTS_CLICK_FEATURED_APPS");
            }
        }else if(categoryIndex == 7){
            if(categoryType == 0){
                MobclickAgent.onEvent(MaterialCategoryActivity.this, "MATERIAL_STORE_FONT_CLICK_FEATURED_APPS");
            }else{
                MobclickAgent.onEvent(MaterialCategoryActivity.this, "EDIT_FONT_CLICK_FEATURED_APPS");
            }
        }
    }
}
