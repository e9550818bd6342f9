/*
 * Lets the user pick a video mode (widescreen, square or vertical) and a background (white, black
 * or gause) for a project passed in as a MediaDatabase extra. onCreate reads the intent into
 * fields, then initViews fills two labels; taps on the two rows open popup menus whose handlers
 * update videoMode, the project, stored settings and the static FxConfig fields. On exit,
 * saveAndExit either returns the mode to the editor with result code 13 or applies a default theme
 * and music and launches EditorActivity.
 */
package media.video.music.slideshow.effect.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Map;

import hl.productor.fxlib.FxConfig;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;

import org.dradelor.videoeditor.database.MediaDatabase;

public class SettingVideoActivity extends BaseActivity implements View.OnClickListener{

    private Context context;

    /**
     * Chosen mode, mapped by the resolution menu handler as 0 widescreen, 1 square and 2 vertical.
     * It starts from the project's mode and may be replaced in readIntent.
     */
    private int videoMode = 0;
    /**
     * True when launched from EditorActivity. It decides which extras readIntent reads and which
     * of the two exit paths saveAndExit takes.
     */
    private boolean fromEditorActivity = false;
    /**
     * Copy of FxConfig.isVisible taken in readIntent, before initViews may rewrite that static
     * field.
     */
    private boolean gauseBackground = false;
    private TextView resolutionLabel,backgroundLabel;
    /**
     * Preview size sent by the editor. It is filled only when fromEditorActivity; otherwise both
     * values stay 0.
     */
    private int glViewWidth;
    private int glViewHeight;
    private int screenWidth;
    private RelativeLayout resolutionLayout,backgroundLayout;

    /**
     * Read only for launches that do not come from the editor, and forwarded unchanged to
     * EditorActivity in saveAndExit.
     */
    private String loadType;
    private MediaDatabase mediaDatabase;
    /**
     * First entry of the project's clip types. A value of 2 is the only case in which
     * showResolutionMenu can offer the vertical mode.
     */
    private int clipType;
    private TextView resolutionPopupText,backgroundPopupText;

    /**
     * Ranges from 0 to 2 and indexes the label array in showBackgroundMenu. The colour code stored
     * in settings is this index plus one.
     */
    private int backgroundIndex = 0;  //背景环绕的索引
    /**
     * Index into modeLabels for the last pick. The handlers always set it to the same value as
     * videoMode.
     */
    private int modeIndex = 0;
    /**
     * Rebuilt on each showResolutionMenu call with one, two or three labels, in the same order as
     * the menu items.
     */
    private String[] modeLabels;
    private boolean fromEditorChoose;

    private String language; //语言
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_setting);
        context = this;
        // Screen width is read before readIntent because it is the fallback for both preview
        // dimensions when the editor leaves them out.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        language = DeviceUtil.getLocaleTag(context);
        // readIntent must run before initViews, because initViews reads mediaDatabase and the
        // preview size that readIntent fills in.
        readIntent();
        initViews();
    }

    private void readIntent() {
        fromEditorActivity = getIntent().getBooleanExtra(
                "is_from_editoractivity", false);
        // The project extra is required: its mode seeds videoMode here, and its clip types are
        // read at the end of this method.
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        videoMode = mediaDatabase.videoMode;
        System.out.println("SettingVideo--->" + videoMode);

        // A project in square or vertical mode with a theme id above 1 has its mode recomputed
        // from EditorActivity's static video size. Equal sides give 1 (square) and anything else
        // gives 0. For example, 720 by 720 gives 1, while 1280 by 720 gives 0.
        if (null != mediaDatabase
                && (mediaDatabase.videoMode == 2
                || mediaDatabase.videoMode == 1)
                && null != mediaDatabase.getFxThemeU3DEntity()
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            if (EditorActivity.videoHeight == EditorActivity.videoWidth)
                videoMode = 1;
            else
                videoMode = 0;
            System.out.println("SettingVideo2--->" + videoMode);
        }
        gauseBackground = FxConfig.isVisible;
        // The two launch sources carry different extras, so only one of these two groups of fields
        // is filled.
        if(!fromEditorActivity){
            loadType = getIntent().getStringExtra("load_type");
            fromEditorChoose =  getIntent().getBooleanExtra("is_from_editor_choose",false);
        }else{
            glViewWidth = getIntent().getIntExtra("glViewWidth",
                    screenWidth);
            glViewHeight = getIntent().getIntExtra("glViewHeight",
                    screenWidth);
        }

        // Takes only the first clip type, cast to Integer. The array must have at least one entry
        // and that entry must be an Integer.
        clipType = (Integer) mediaDatabase.getClipType()[0];
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the call in onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Binds the toolbar and the two setting rows, wires both rows to onClick, and writes the
     * initial labels from the preview size and the project.
     */
    public void initViews(){
        toolbar = (Toolbar) findViewById(media.video.music.slideshow.effect.R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.video_setting));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        resolutionLayout = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.setting_resolution);
        resolutionPopupText = (TextView) findViewById(media.video.music.slideshow.effect.R.id.set_resolution_show_pop);
        backgroundLayout = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.setting_background);
        backgroundPopupText = (TextView) findViewById(media.video.music.slideshow.effect.R.id.set_bg_show_pop);
        backgroundLabel = (TextView) findViewById(media.video.music.slideshow.effect.R.id.label_background);
        resolutionLabel = (TextView) findViewById(media.video.music.slideshow.effect.R.id.label_resolution);
        resolutionLayout.setOnClickListener(this);
        backgroundLayout.setOnClickListener(this);
        String resolutionLabelText = "";
        // The label follows the preview shape. For example, 1080 wide by 608 high gives
        // widescreen, and 608 by 1080 gives vertical. When the screen was not opened from the
        // editor, both sides are 0, so the square text is shown.
        if (glViewHeight == glViewWidth) {
            resolutionLabelText =  getString(R.string.video_setting_square_mode);
        } else if (glViewHeight > glViewWidth) {
            resolutionLabelText = getString(R.string.video_setting_vertical_mode);
        }else if(glViewHeight < glViewWidth){
            resolutionLabelText = getString(R.string.video_setting_widescreen_mode);
        }
        resolutionLabel.setText(resolutionLabelText);

        // The project's background code 1, 2 or 3 selects white, black or gause and also rewrites
        // FxConfig so shared rendering state matches the project. Any other code leaves FxConfig
        // as it was and the label empty.
        int mbgIdx = mediaDatabase.background_color;
        String bgText = "";
        if (mbgIdx == 1) {
            FxConfig.isVisible = false;
            FxConfig.retryCount = 1;
            bgText = getString(R.string.setting_video_background_white);
        } else if (mbgIdx == 2) {
            FxConfig.isVisible = false;
            FxConfig.retryCount = 2;
            bgText = getString(R.string.setting_video_background_black);
        } else if (mbgIdx == 3) {
            FxConfig.isVisible = true;
            FxConfig.retryCount = 3;
            bgText =  getString(R.string.setting_video_background_gause);
        }
        backgroundLabel.setText(bgText);
    }

    @Override
    public void onBackPressed(){
        saveAndExit();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves only when the screen was opened from EditorActivity, then finishes.
        // The back event is consumed here; other keys still go on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromEditorActivity) {
                saveAndExit();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //保存并退出
    private void saveAndExit(){
        // An editor launch reports the chosen mode and background to analytics and hands videoMode
        // back as the result. Any other launch completes the project and opens the editor.
        if (fromEditorActivity) {
            if (language.equals("zh-CN") ) {
            }
            // videoMode and the FxConfig colour code each map to one analytics event. Values
            // outside 0 to 2 and 1 to 3 send nothing.
            if (videoMode == 0)
                MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_MODE_WIDESCREEN"
        );
            else if (videoMode == 1)
                MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_MODE_SQUARE"
        );
            else if (videoMode == 2)
                MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_MODE_VERTICAL"
        );

            if (FxConfig.retryCount == 1)
                MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_WHITE"
        );
            else if (FxConfig.retryCount == 2)
                MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK"
        );
            else if (FxConfig.retryCount == 3)
                MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_GAUSE"
        );

            // When the project is in square or vertical mode and its theme, with an id above 1,
            // lacks size 3 support, the returned mode is taken from the project instead of
            // videoMode. The resolution menu writes the same value to both, so they differ only
            // when readIntent changed videoMode and no menu choice followed.
            if (null != mediaDatabase
                    && (mediaDatabase.videoMode == 2
                    || mediaDatabase.videoMode == 1)
                    && null != mediaDatabase.getFxThemeU3DEntity()
                    && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
                    && !mediaDatabase.getIsThemeSupportSize(3)) {
                videoMode = mediaDatabase.videoMode;
            }
            Intent intent = new Intent();
            intent.putExtra("is_complete_setting_video", true);
            intent.putExtra("videoMode", videoMode);
            // Result code 13 plus these two extras are what the calling activity reads back.
            setResult(13, intent);
        } else {
            if (language.equals("zh-CN") ) {
            }
            // Applies a default theme for the chosen mode to the project before it is handed to
            // the editor.
            mediaDatabase.addThemeDefault(false,videoMode,"video");
            // Looks up the bundled default track by its asset name. If the map has no entry for
            // it, no music is added.
            Map<String,String> music = (Map<String,String>) VideoEditorApplication.getMusicInfoMap().get("music_new_york_love.aac");
            if(null != music){
                String musicPath = StoragePaths.getMusicDirPath() + music.get("fileName");
                File f = new File(musicPath);
                // If the copied file exists, the whole track, from 0 to its duration, is placed
                // across the project from 0 to totalDuration. Otherwise the copied flag is cleared
                // and the asset copy is restarted, so this project goes to the editor without
                // music.
                if(f.exists()){
                    // Integer.valueOf throws a NumberFormatException if the stored duration is not
                    // a whole number.
                    int d = Integer.valueOf(music.get("duration"));
                    int totalDuration = mediaDatabase.getTotalDuration();
                    mediaDatabase.addClipAudio(music.get("musicName"), musicPath,0,d,d, true, 0, totalDuration, false,true);
                }else {
                    SettingsUtil.setMusicCopied(context, false, DeviceUtil.getVersionCode(context));
                    ((VideoEditorApplication) getApplicationContext()).copyAssetFiles(true, false, false, false,false);
                }
            }

            // The updated project travels as a serializable extra. onBackPressed finishes this
            // screen right after, so the editor takes its place.
            final Intent intent = new Intent(context, EditorActivity.class);
            intent.putExtra("load_type", loadType);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.putExtra("is_from_editor_choose",true);
            startActivity(intent);
        }
    }

    public void showSetBgColorPopup(View v){
        android.support.v7.widget.PopupMenu popup = new android.support.v7.widget.PopupMenu(this, v);
        popup.getMenuInflater().inflate(R.menu.video_set_menu_bg_color, popup.getMenu());
        popup.getMenu().add(R.string.share_info_weibo);
        popup.getMenu().findItem(media.video.music.slideshow.effect.R.id.action_by_white).setVisible(false);
        popup.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return false;
            }
        });
        popup.show();
    }

    public void showSetResolutionPopup(View v){


        android.support.v7.widget.PopupMenu popup = new android.support.v7.widget.PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.video_set_menu_resolution, popup.getMenu());
        popup.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return false;
            }
        });

        popup.show();
    }
    @Override
    public void onClick(View v) {
        // Both rows route here. Each menu is anchored to the popup text view inside its row.
        int id = v.getId();
        switch (id){
            case media.video.music.slideshow.effect.R.id.setting_background:  //弹出相关的选择菜单,并且表现在TextView上面
                showBackgroundMenu();
                break;
            case media.video.music.slideshow.effect.R.id.setting_resolution:
                showResolutionMenu();
                break;
        }
    }

    //显示背景颜色Menu
    private void showBackgroundMenu(){
        // API 21 and later use the support PopupMenu and older versions use the framework one.
        // Both branches build the same three items and run the same handler.
        if (Build.VERSION.SDK_INT >= 21) {
            final String[] bgColorArray = new String[] {
                    getString(R.string.setting_video_background_white),
                    getString(R.string.setting_video_background_black),
                    getString(R.string.setting_video_background_gause)
            };
            android.support.v7.widget.PopupMenu popup = new android.support.v7.widget.PopupMenu(this, backgroundPopupText);
            MenuInflater inflater = popup.getMenuInflater();
            Menu menu = popup.getMenu();
            inflater.inflate(R.menu.video_set_menu_bg_color, menu);
            // Item titles are overwritten with the same strings the label uses, so the menu text
            // and the label always match.
            menu.findItem(media.video.music.slideshow.effect.R.id.action_by_white).setTitle(bgColorArray[0]);
            menu.findItem(media.video.music.slideshow.effect.R.id.action_by_black).setTitle(bgColorArray[1]);
            menu.findItem(media.video.music.slideshow.effect.R.id.action_by_gause).setTitle(bgColorArray[2]);
            //弹出菜单,指定一个Item之后
            popup.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Each choice stores the colour code (index plus one) in settings and mirrors
                    // it in FxConfig. saveAndExit later reads FxConfig.retryCount for analytics.
                    switch (item.getItemId()){
                        case media.video.music.slideshow.effect.R.id.action_by_white:
                            backgroundIndex = 0;
                            SettingsUtil.setBgColor(context, 1);
                            FxConfig.isVisible = false;
                            FxConfig.retryCount = 1;
                            break;
                        case media.video.music.slideshow.effect.R.id.action_by_black:
                            backgroundIndex = 1;
                            SettingsUtil.setBgColor(context, 2);
                            FxConfig.isVisible = false;
                            FxConfig.retryCount = 2;
                            break;
                        case media.video.music.slideshow.effect.R.id.action_by_gause:
                            backgroundIndex = 2;
                            SettingsUtil.setBgColor(context, 3);
                            FxConfig.isVisible = true;
                            FxConfig.retryCount = 3;
                            break;
                    }
                    // An id outside the three cases leaves backgroundIndex at its previous value,
                    // so the label is simply written again. Returning false leaves the menu's
                    // default click handling in place.
                    backgroundLabel.setText(bgColorArray[backgroundIndex]);
                    return false;
                }
            });
            popup.show();
        }else {  //5.0 以下,显示传统的PopupMenu
            final String[] bgColorArray = new String[] {
                    getString(R.string.setting_video_background_white),
                    getString(R.string.setting_video_background_black),
                    getString(R.string.setting_video_background_gause)
            };
            // Legacy branch for versions below API 21, identical to the one above except that it
            // uses the framework PopupMenu.
            PopupMenu popup = new PopupMenu(this, backgroundPopupText);
            MenuInflater inflater = popup.getMenuInflater();
            Menu menu = popup.getMenu();
            inflater.inflate(R.menu.video_set_menu_bg_color, menu);
            menu.findItem(media.video.music.slideshow.effect.R.id.action_by_white).setTitle(bgColorArray[0]);
            menu.findItem(media.video.music.slideshow.effect.R.id.action_by_black).setTitle(bgColorArray[1]);
            menu.findItem(media.video.music.slideshow.effect.R.id.action_by_gause).setTitle(bgColorArray[2]);
            //弹出菜单,指定一个Item之后
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Same mapping as the API 21 branch: white gives index 0 and code 1, black
                    // index 1 and code 2, gause index 2 and code 3.
                    switch (item.getItemId()){

                        case media.video.music.slideshow.effect.R.id.action_by_white:
                            backgroundIndex = 0;
                            SettingsUtil.setBgColor(context, 1);
                            FxConfig.isVisible = false;
                            FxConfig.retryCount = 1;
                            break;
                        case media.video.music.slideshow.effect.R.id.action_by_black:
                            backgroundIndex = 1;
                            SettingsUtil.setBgColor(context, 2);
                            FxConfig.isVisible = false;
                            FxConfig.retryCount = 2;
                            break;
                        case media.video.music.slideshow.effect.R.id.action_by_gause:
                            backgroundIndex = 2;
                            SettingsUtil.setBgColor(context, 3);
                            FxConfig.isVisible = true;
                            FxConfig.retryCount = 3;
                            break;
                    }
                    backgroundLabel.setText(bgColorArray[backgroundIndex]);
                    return false;
                }
            });
            popup.show();
        }
    }

    //显示视频比例Menu
    private void showResolutionMenu(){
        // Chooses which modes to offer from the theme and the clip type, then records the pick in
        // both videoMode and the project.
        if (Build.VERSION.SDK_INT >= 21) {
            android.support.v7.widget.PopupMenu popup = new android.support.v7.widget.PopupMenu(this, resolutionPopupText);
            MenuInflater inflater = popup.getMenuInflater();
            Menu menu = popup.getMenu();
            inflater.inflate(R.menu.video_set_menu_resolution, popup.getMenu());
            final MenuItem item_widescreen_mode = menu.findItem(media.video.music.slideshow.effect.R.id.action_by_widescreen_mode);
            final MenuItem item_square_mode = menu.findItem(media.video.music.slideshow.effect.R.id.action_by_square_mode);
            final MenuItem item_vertical_mode = menu.findItem(media.video.music.slideshow.effect.R.id.action_by_vertical_mode);
            // A theme with id above 1 that lacks size 3 support offers widescreen only, whatever
            // the clip type.
            if(null !=mediaDatabase.getFxThemeU3DEntity()&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1&& !mediaDatabase.getIsThemeSupportSize(3)){
                modeLabels = new String[] {
                        getString(R.string.video_setting_widescreen_mode),
                };
                item_widescreen_mode.setTitle(modeLabels[0]);
                item_square_mode.setVisible(false);
                item_vertical_mode.setVisible(false);
            }else {
                // clipType other than 2 offers widescreen and square. clipType 2 with a supporting
                // theme above id 1 also offers those two. clipType 2 with no theme, or a theme id
                // of 1 or less, offers all three; for example, clipType 2 with no theme gives
                // three labels.
                if (clipType != 2) {
                    modeLabels = new String[] {
                            getString(R.string.video_setting_widescreen_mode),
                            getString(R.string.video_setting_square_mode)};
                    item_widescreen_mode.setTitle(modeLabels[0]);
                    item_square_mode.setTitle(modeLabels[1]);
                    item_vertical_mode.setVisible(false);
                } else if (null != mediaDatabase.getFxThemeU3DEntity() && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && mediaDatabase.getIsThemeSupportSize(3)) {
                    modeLabels = new String[] {
                            getString(R.string.video_setting_widescreen_mode),
                            getString(R.string.video_setting_square_mode) };
                    item_widescreen_mode.setTitle(modeLabels[0]);
                    item_square_mode.setTitle(modeLabels[1]);
                    item_vertical_mode.setVisible(false);
                } else {
                    modeLabels = new String[] {
                            getString(R.string.video_setting_widescreen_mode),
                            getString(R.string.video_setting_square_mode),
                            getString(R.string.video_setting_vertical_mode)};
                    item_widescreen_mode.setTitle(modeLabels[0]);
                    item_square_mode.setTitle(modeLabels[1]);
                    item_vertical_mode.setTitle(modeLabels[2]);
                }
            }


            //弹出菜单,指定一个Item之后
            popup.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Hidden items cannot be picked, so modeIndex stays within modeLabels. With
                    // two labels, for example, only 0 or 1 can be chosen.
                    switch (item.getItemId()){
                        case media.video.music.slideshow.effect.R.id.action_by_widescreen_mode:
                            videoMode = 0;
                            modeIndex = 0;
                            break;
                        case media.video.music.slideshow.effect.R.id.action_by_square_mode:
                            videoMode = 1;
                            modeIndex = 1;
                            break;
                        case media.video.music.slideshow.effect.R.id.action_by_vertical_mode:
                            videoMode = 2;
                            modeIndex = 2;
                            break;
                    }
                    // The project is written at once, so saveAndExit's theme check and the
                    // serialized extra both see the new mode.
                    mediaDatabase.videoMode = videoMode;
                    resolutionLabel.setText(modeLabels[modeIndex]);
                    return false;
                }
            });
            popup.show();
        }else {  //5.0 以下,显示传统的PopupMenu

            // Legacy branch for versions below API 21, the same as the one above but built on the
            // framework PopupMenu.
            PopupMenu popup = new PopupMenu(this, resolutionPopupText);
            MenuInflater inflater = popup.getMenuInflater();
            Menu menu = popup.getMenu();
            inflater.inflate(R.menu.video_set_menu_resolution, popup.getMenu());
            final MenuItem item_widescreen_mode = menu.findItem(media.video.music.slideshow.effect.R.id.action_by_widescreen_mode);
            final MenuItem item_square_mode = menu.findItem(media.video.music.slideshow.effect.R.id.action_by_square_mode);
            final MenuItem item_vertical_mode = menu.findItem(media.video.music.slideshow.effect.R.id.action_by_vertical_mode);
            // Same rules for which modes are visible as in the API 21 branch.
            if(null !=mediaDatabase.getFxThemeU3DEntity()&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && !mediaDatabase.getIsThemeSupportSize(3)) {
                modeLabels = new String[]{
                        getString(R.string.video_setting_widescreen_mode),
                };
                item_widescreen_mode.setTitle(modeLabels[0]);
                item_square_mode.setVisible(false);
                item_vertical_mode.setVisible(false);
            }else {
                if (clipType != 2) {
                    modeLabels = new String[] {
                            getString(R.string.video_setting_widescreen_mode),
                            getString(R.string.video_setting_square_mode) };
                    item_widescreen_mode.setTitle(modeLabels[0]);
                    item_square_mode.setTitle(modeLabels[1]);
                    item_vertical_mode.setVisible(false);
                } else if (null != mediaDatabase.getFxThemeU3DEntity() && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && mediaDatabase.getIsThemeSupportSize(3)) {
                    modeLabels = new String[] {
                            getString(R.string.video_setting_widescreen_mode),
                            getString(R.string.video_setting_square_mode) };
                    item_widescreen_mode.setTitle(modeLabels[0]);
                    item_square_mode.setTitle(modeLabels[1]);
                    item_vertical_mode.setVisible(false);
                } else {
                    modeLabels = new String[] {
                            getString(R.string.video_setting_widescreen_mode),
                            getString(R.string.video_setting_square_mode),
                            getString(R.string.video_setting_vertical_mode)
                    };
                    item_widescreen_mode.setTitle(modeLabels[0]);
                    item_square_mode.setTitle(modeLabels[1]);
                    item_vertical_mode.setTitle(modeLabels[2]);
                }
            }

            //弹出菜单,指定一个Item之后
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Same mapping as above: widescreen 0, square 1, vertical 2, each also used as
                    // the label index.
                    switch (item.getItemId()){
                        case media.video.music.slideshow.effect.R.id.action_by_widescreen_mode:
                            videoMode = 0;
                            modeIndex = 0;
                            break;
                        case media.video.music.slideshow.effect.R.id.action_by_square_mode:
                            videoMode = 1;
                            modeIndex = 1;
                            break;
                        case media.video.music.slideshow.effect.R.id.action_by_vertical_mode:
                            videoMode = 2;
                            modeIndex = 2;
                            break;

                    }
                    mediaDatabase.videoMode = videoMode;
                    resolutionLabel.setText(modeLabels[modeIndex]);
                    return false;
                }
            });
            popup.show();
        }
    }


}
