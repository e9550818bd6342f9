/*
 * Lets the user pick the output aspect mode, the background fill and music fading for a project,
 * working on a MediaDatabase and a GL view size received through the launching intent. onCreate
 * reads the extras first because the mode and background setup both read mediaDatabase. Mode and
 * background choices stay in fields and widgets until onBackPressed, which writes them into
 * mediaDatabase, the static FxConfig fields and SettingsUtil. It then returns the database and the
 * unchanged view size as RESULT_OK data. The music fade switch instead saves to AppSettings on
 * every toggle.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import hl.productor.fxlib.FxConfig;
import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.BgSelectAdapter;
import media.video.music.slideshow.effect.model.ClipInfo;
import media.video.music.slideshow.effect.tool.SettingsUtil;

import org.dradelor.videoeditor.database.MediaDatabase;

public class EditorSettingsActivity extends BaseActivity {

    private Toolbar toolbar;
    private Context context;

    private LinearLayout wideModeLayout, squareModeLayout, verticalModeLayout;
    /**
     * -1 means nothing was tapped on this screen, and saveVideoMode then leaves videoMode as it
     * was; 0, 1 and 2 are wide, square and vertical.
     */
    private int selectedMode = -1;

    private SwitchButton musicFadeSwitch;

    private BgSelectAdapter bgColorAdapter = null;

    private MediaDatabase mediaDatabase;
    private int glViewWidth, glViewHeight;

    /**
     * Grid entry last tapped, or the application's item for the current type when
     * updateBackgroundColor falls to its default case.
     */
    private ClipInfo selectedBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.editor_activity_new_settings);
        // Must run before initViews, which dereferences mediaDatabase.
        readIntentExtras();
        initViews();
    }


    private void readIntentExtras() {
        final Intent intent = getIntent();
        // Missing extras default to 0; with both at 0 the equal-sides branch preselects square.
        glViewWidth = intent.getIntExtra("glViewWidth", 0);
        glViewHeight = intent.getIntExtra("glViewHeight", 0);
        if (null == mediaDatabase) {
            mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        }
    }

    private void initViews() {
        initToolbar();
        initModeViews();
        initBackgroundColors();
        initMusicFade();
    }


    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
    }

    private void initModeViews() {

        wideModeLayout = findViewById(R.id.ll_settings_wide_mode);
        squareModeLayout = findViewById(R.id.ll_settings_square_mode);
        verticalModeLayout = findViewById(R.id.ll_settings_vertical_mode);

        ImageView iv_square = (ImageView) findViewById(R.id.iv_settings_square_mode);
        TextView tv_square = (TextView) findViewById(R.id.tv_settings_square_mode);
        ImageView iv_vertical = (ImageView) findViewById(R.id.iv_settings_vertical_mode);
        TextView tv_vertical = (TextView) findViewById(R.id.tv_settings_vertical_mode);

        // Preselection follows the current view shape, e.g. 1080 wide by 1920 high selects
        // vertical; it only highlights a layout and does not set selectedMode.
        if (glViewHeight == glViewWidth) {
            squareModeLayout.setSelected(true);
        } else if (glViewHeight > glViewWidth) {
            verticalModeLayout.setSelected(true);
        } else if (glViewHeight < glViewWidth) {
            wideModeLayout.setSelected(true);
        }

        // Only the first entry of getClipType() decides whether vertical is offered.
        int clipType = (int) mediaDatabase.getClipType()[0];

        // A theme with id above 1 that does not support size 3 highlights wide and disables square
        // and vertical; disabled views do not fire the click listener below, so those modes cannot
        // be picked.
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
                && !mediaDatabase.getIsThemeSupportSize(3)) {
            wideModeLayout.setSelected(true);

            squareModeLayout.setEnabled(false);
            iv_square.setImageResource(R.drawable.resolution_btn_squaremode_unable);
            tv_square.setTextColor(getResources().getColor(R.color.unable_gray));

            verticalModeLayout.setEnabled(false);
            iv_vertical.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
            tv_vertical.setTextColor(getResources().getColor(R.color.unable_gray));
        } else {
            // Without that theme restriction, vertical is disabled unless the first clip type is
            // 2, and even then when a theme with id above 1 does support size 3.
            if (clipType != 2) {
                iv_vertical.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
                tv_vertical.setTextColor(getResources().getColor(R.color.unable_gray));
                verticalModeLayout.setEnabled(false);
            } else {
                if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
                        && mediaDatabase.getIsThemeSupportSize(3)) {
                    iv_vertical.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
                    tv_vertical.setTextColor(getResources().getColor(R.color.unable_gray));
                    verticalModeLayout.setEnabled(false);
                }
            }
        }

        // Reset so that only an explicit tap counts as a change of mode.
        selectedMode = -1;

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each case keeps exactly one layout selected and records its mode for
                // saveVideoMode.
                switch (v.getId()) {
                    case R.id.ll_settings_wide_mode:
                        selectedMode = 0;
                        wideModeLayout.setSelected(true);
                        squareModeLayout.setSelected(false);
                        verticalModeLayout.setSelected(false);
                        break;
                    case R.id.ll_settings_square_mode:
                        selectedMode = 1;
                        wideModeLayout.setSelected(false);
                        squareModeLayout.setSelected(true);
                        verticalModeLayout.setSelected(false);
                        break;
                    case R.id.ll_settings_vertical_mode:
                        selectedMode = 2;
                        wideModeLayout.setSelected(false);
                        squareModeLayout.setSelected(false);
                        verticalModeLayout.setSelected(true);
                        break;
                }
            }
        };

        wideModeLayout.setOnClickListener(listener);
        squareModeLayout.setOnClickListener(listener);
        verticalModeLayout.setOnClickListener(listener);

    }

    /**
     * Writes videoMode only when it differs, so each analytics event fires once per real change;
     * with selectedMode at -1 no case matches and nothing is written.
     */
    private void saveVideoMode() {
        switch (selectedMode) {
            case 0:
                if (mediaDatabase.videoMode != 0) {
                    MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_MODE_WIDESCREEN");
                    mediaDatabase.videoMode = 0;
                }
                break;
            case 1:
                if (mediaDatabase.videoMode != 1) {
                    MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_MODE_SQUARE");
                    mediaDatabase.videoMode = 1;
                }
                break;
            case 2:
                if (mediaDatabase.videoMode != 2) {
                    MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_MODE_VERTICAL");
                    mediaDatabase.videoMode = 2;
                }
                break;
        }

        // Set on every save, whether or not the mode changed.
        FxConfig.debugOverlay = true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor_activity_settings, menu);
        return true;
    }


    private Dialog dialog = null;
    private RadioGroup bgColorGroup = null;

    /**
     * updateBackgroundColor runs first so FxConfig.retryCount holds the type code of the current
     * choice before it is copied into background_color.
     */
    private void saveBackgroundColor() {
        updateBackgroundColor();
        mediaDatabase.background_color = FxConfig.retryCount;
        // Type 1 maps to -1, types 2 and 3 both map to 0xFF000000, and any other type takes the
        // resource color at selectedBackground.index.
        if (FxConfig.retryCount == 1) {
            FxConfig.selectedTrackId = -1;
        } else if (FxConfig.retryCount == 2) {
            FxConfig.selectedTrackId = 0xFF000000;
        } else if (FxConfig.retryCount == 3) {
            FxConfig.selectedTrackId = 0xFF000000;
        } else {
            // Reached only when no radio button is checked, because each radio case leaves the
            // type at 1, 2 or 3; the default branch of updateBackgroundColor has then filled
            // selectedBackground.
            FxConfig.selectedTrackId = getResources().getColor(selectedBackground.index);
        }
    }

    private void updateBackgroundColor() {
        // getCheckedRadioButtonId returns -1 when nothing is checked, which sends a grid choice to
        // the default case.
        int bgColorID = bgColorGroup.getCheckedRadioButtonId();
        switch (bgColorID) {
            case R.id.rb_0:
                // Each case logs, persists through SettingsUtil and updates FxConfig only when the
                // type actually changes; only rb_0, type 3, sets isVisible to true.
                if (FxConfig.retryCount != 3) {
                    MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_GAUSE");
                    SettingsUtil.saveBackgroundColorType(context, 3);
                    FxConfig.isVisible = true;
                    FxConfig.retryCount = 3;
                }

                break;
            case R.id.rb_1:
                if (FxConfig.retryCount != 1) {
                    MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_WHITE");
                    SettingsUtil.saveBackgroundColorType(context, 1);
                    FxConfig.isVisible = false;
                    FxConfig.retryCount = 1;
                }
                break;
            case R.id.rb_2:
                if (FxConfig.retryCount != 2) {
                    MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK");
                    SettingsUtil.saveBackgroundColorType(context, 2);
                    FxConfig.isVisible = false;
                    FxConfig.retryCount = 2;
                }

                break;
            default:
                // If no grid item was tapped this session, fall back to the application's item for
                // the current type.
                if (selectedBackground == null) {
                    selectedBackground = VideoEditorApplication.getInstance().getBackgroundItem(FxConfig.retryCount);
                }
                if (FxConfig.retryCount != selectedBackground.type) {
                    SettingsUtil.saveBackgroundColorType(context, selectedBackground.type);
                    FxConfig.isVisible = false;
                    FxConfig.retryCount = selectedBackground.type;
                }
                break;
        }
    }

    private RadioGroup.OnCheckedChangeListener checkedListener;
    // set while the grid clears the radio group, so the grid selection is not reset
    private boolean suppressCheckChange;

    private void initBackgroundColors() {
        // Stored codes map 1 to rb_1, 2 to rb_2 and 3 to rb_0; any other code leaves checkedId at
        // -1, so no radio button is checked and the grid carries the choice.
        int bgColor = mediaDatabase.background_color;
        int checkedId = -1;
        if (bgColor == 1) {
            checkedId = R.id.rb_1;
        } else if (bgColor == 2) {
            checkedId = R.id.rb_2;
        } else if (bgColor == 3) {
            checkedId = R.id.rb_0;
        }
        
        // Marks the stored code as selected in the application's background list before the
        // adapter is built from that list.
        VideoEditorApplication.getInstance().setSelectedBackground(bgColor);
        bgColorAdapter = new BgSelectAdapter(context, VideoEditorApplication.getInstance().getBackgroundColors());

        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedBackground = VideoEditorApplication.getInstance().getBackgroundColors().get(position);
                // selectedBackground is recorded even for an enabled item, but only a non-enabled
                // item changes the application selection, passed as position plus 4, and refreshes
                // the grid.
                if (!selectedBackground.enabled) {
                    VideoEditorApplication.getInstance().setSelectedBackground(position + 4);
                    bgColorAdapter.setItems(VideoEditorApplication.getInstance().getBackgroundColors());

                    // clearCheck calls onCheckedChanged synchronously; the flag stops
                    // checkedListener from resetting the grid selection just made back to 0.
                    suppressCheckChange = true;
                    bgColorGroup.clearCheck();
                    suppressCheckChange = false;
                }
            }
        };

        checkedListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!suppressCheckChange) {
                    // Any radio change clears the grid selection by passing 0 and reloading the
                    // adapter items.
                    VideoEditorApplication.getInstance().setSelectedBackground(0);
                    bgColorAdapter.setItems(VideoEditorApplication.getInstance().getBackgroundColors());
                }
            }
        };


        RadioButton rb0 = findViewById(R.id.rb_0);
        RadioButton rb1 = findViewById(R.id.rb_1);
        RadioButton rb2 = findViewById(R.id.rb_2);
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Regular.ttf");
        rb0.setTypeface(typeface);
        rb1.setTypeface(typeface);
        rb2.setTypeface(typeface);


        bgColorGroup = findViewById(R.id.rg_group);

        // check() runs before any listener is attached, so restoring the saved radio button does
        // not reset the grid selection.
        switch (checkedId) {
            case R.id.rb_0:
                bgColorGroup.check(R.id.rb_0);
                break;
            case R.id.rb_1:
                bgColorGroup.check(R.id.rb_1);
                break;
            case R.id.rb_2:
                bgColorGroup.check(R.id.rb_2);
                break;
        }

        bgColorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedListener != null) {
                    checkedListener.onCheckedChanged(group, checkedId);
                }
            }
        });

        GridView gv = (GridView) findViewById(R.id.gv_bg_color_select);
        gv.setOnItemClickListener(itemClickListener);
        gv.setAdapter(bgColorAdapter);
        bgColorGroup.setOnCheckedChangeListener(checkedListener);
    }

    private void initMusicFade() {
        musicFadeSwitch = (SwitchButton) findViewById(R.id.sb_setting_music_fade);
        musicFadeSwitch.setChecked(AppSettings.isMusicFadeEnabled(this));

        musicFadeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unlike mode and background, this setting is written on each toggle rather than
                // in onBackPressed.
                AppSettings.setMusicFadeEnabled(EditorSettingsActivity.this, isChecked);
                if (isChecked) {
                    MobclickAgent.onEvent(EditorSettingsActivity.this, "MUSIC_FADE_ON", "音乐淡入淡出开启");
                } else {
                    MobclickAgent.onEvent(EditorSettingsActivity.this, "MUSIC_FADE_OFF", "音乐淡入淡出关闭");
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Both the up arrow and the tick go through onBackPressed, so either one saves and returns
        // the result.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_next_tick:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Both saves must come before putExtra places mediaDatabase in the result, and setResult
        // must come before super.onBackPressed finishes the activity.
        saveVideoMode();
        saveBackgroundColor();
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        // The view size is returned exactly as received; choosing a new mode does not change these
        // numbers.
        intent.putExtra("glViewWidth", glViewWidth);
        intent.putExtra("glViewHeight", glViewHeight);
        setResult(Activity.RESULT_OK, intent);

        super.onBackPressed();
    }

}
