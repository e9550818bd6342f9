/*
 * Lists nine editing-skill tutorials with a footer button that marks the editing-skill task done
 * for the pro screen. Tapping a row records that skill as learned by its position, re-checks
 * whether all nine are learned to enable the button, and opens a dialog that shows the skill's
 * animated GIF from the config server in a WebView. Titles and GIF_FILE_NAMES are paired by index,
 * so both arrays, the row positions and the SettingsUtil skill indexes must keep the same order
 * and length.
 */
package media.video.music.slideshow.effect.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.adapter.TaskSkillAdapter;
import media.video.music.slideshow.effect.model.GifSkillItem;
import media.video.music.slideshow.effect.tool.FullWidthDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.SettingsUtil;

import org.dradelor.videoeditor.database.ConfigServer;

@SuppressLint("SetJavaScriptEnabled")
public class BeProEditingSkillActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private Toolbar toolbar;
    private ListView skillListView;
    private TaskSkillAdapter skillAdapter;
    private List<GifSkillItem> skills = new ArrayList<>();
    private Button activateButton;

    /**
     * BeProActivity also reads this array for the count in its first task title; each name's index
     * is the skill index stored in SettingsUtil.
     */
    public static final String[] GIF_FILE_NAMES = {
            "audio_add_1.gif",
            "camera_1.gif",
            "export_1.gif",
            "ff_speed_1.gif",
            "music_add_1.gif",
            "rotate_zoom_1.gif",
            "sticker_add_1.gif",
            "text_add_1.gif",
            "draw_add_1.gif"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bepro_editing_skill);
        initViews();
        initSkills();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.gif_learn_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        skillListView = (ListView) findViewById(R.id.list_skill);

        // The footer is added before initSkills sets the adapter.
        initFooter();

        skillListView.setOnItemClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void initSkills() {
        String[] titles = {getString(R.string.be_pro_edit_skill_audio_add),
                getString(R.string.be_pro_edit_skill_camera),
                getString(R.string.be_pro_edit_skill_export),
                getString(R.string.be_pro_edit_skill_ff_speed),
                getString(R.string.be_pro_edit_skill_music_add),
                getString(R.string.be_pro_edit_skill_rotate_zoom),
                getString(R.string.be_pro_edit_skill_sticker_add),
                getString(R.string.be_pro_edit_skill_text_add),
                getString(R.string.be_pro_edit_skill_draw_add)};

        // The loop runs over titles but uses the same i to index GIF_FILE_NAMES, so there must be
        // no more titles than file names.
        for (int i = 0; i < titles.length; i++) {
            GifSkillItem taskItem = new GifSkillItem();
            taskItem.setName(titles[i]);
            taskItem.setSelected(false);
            taskItem.setGifFileName(GIF_FILE_NAMES[i]);
            skills.add(taskItem);
        }

        skillAdapter = new TaskSkillAdapter(this, skills);
        skillListView.setAdapter(skillAdapter);
    }

    private void initFooter() {
        ViewGroup footerView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.view_activate_tail_layout, null);
        activateButton = (Button) footerView.findViewById(R.id.bt_bepro_activate);
        // Reuses the pro-activation footer layout, relabelled as task complete.
        activateButton.setText(R.string.task_complete);

        activateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!SettingsUtil.isEditingSkillDone(BeProEditingSkillActivity.this)) {
                    // Stores the flag that BeProActivity's onResume checks, together with the
                    // share and follow flags, before it enables activation.
                    SettingsUtil.setEditingSkillDone(BeProEditingSkillActivity.this, true);
                }
                finish();
            }
        });
        // The enabled state comes from the stored flags when the footer is built, so skills
        // learned in earlier visits already count.
        activateButton.setEnabled(isAllSkillsLearned());
        skillListView.addFooterView(footerView);
    }

    /**
     * Stops at the first unlearned index; for example, if skills 0 to 7 are learned but 8 is not,
     * the result is false.
     */
    private boolean isAllSkillsLearned() {
        boolean enable = true;
        for (int i = 0; i < GIF_FILE_NAMES.length; i++) {
            if (!SettingsUtil.isSkillLearned(this, i)) {
                enable = false;
                break;
            }
        }
        return enable;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showGifDialog(final String fName) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_gif_editing_skill, null);
        final FullWidthDialog dialog = new FullWidthDialog(this, R.style.fade_dialog_style);
        dialog.setContentView(view);

        // This horizontal margin in dp is handed to the dialog's width fitting.
        int hPadding = 40;
        dialog.fitWidthWithMarginDp(dialog, true, hPadding);

        final TextView loadingHint = (TextView) dialog.findViewById(R.id.tv_loading_hint);
        final WebView skillWebView = (WebView) dialog.findViewById(R.id.webview_skill);
        // 设定属性
        WebSettings webSettings = skillWebView.getSettings();
        // 设置这个属性可以让HTML里的JS得到执行
        webSettings.setJavaScriptEnabled(true);
        //设置可以支持缩放
        webSettings.setSupportZoom(true);
        //不显示内置缩放工具
        webSettings.setBuiltInZoomControls(false);
        //自适应屏幕
        webSettings.setUseWideViewPort(true);
        // 设置网页布局类型：
        // 1、LayoutAlgorithm.NARROW_COLUMNS ：适应内容大小
        // 2、LayoutAlgorithm.SINGLE_COLUMN:适应屏幕，内容将自动缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);

        skillWebView.setWebViewClient(
                new WebViewClient(){
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    }

                    @Override
                    public void onPageFinished(WebView view,String url){
                        // 页面加载完成后隐藏加载提示
                        LogUtil.info(null,"加载完成--->" + url);
                        loadingHint.setVisibility(View.GONE);
                    }
                }
        );

        String editGifUrl = ConfigServer.getEditGifUrl();

        // The file name is appended directly to the base URL from the config server, with no
        // separator added.
        String url = String.format("%s%s", editGifUrl, fName);

        // The %% pairs give literal percent signs in the CSS, and the full-size table centres the
        // single image in the page.
        final String data = String.format("<style> table{ height:100%%; width:100%%; text-align:center;} </style> <body><div> <table> <tr> <td> <img src='%s'> </td> </tr> </table> </div> </body>", url);
        // loadData has no base URL, so the image loads from the absolute server URL built above.
        skillWebView.loadData(data, "text/html", "UTF-8");

        Button btnKnown = (Button) dialog.findViewById(R.id.bt_known);
        btnKnown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnRescan = (Button) dialog.findViewById(R.id.bt_rescan);
        btnRescan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The retry button reloads the same markup, this time through loadDataWithBaseURL
                // with a null base.
                skillWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Redraws the list when the dialog closes; the learned flag for the tapped row was
                // already saved in onItemClick.
                skillAdapter.notifyDataSetChanged();
            }
        });

        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is used directly as the skill index, which matches GIF_FILE_NAMES
        // because rows are built in that order.
        if (!SettingsUtil.isSkillLearned(this, position)) {
            SettingsUtil.setSkillLearned(this, true, position);
        }

        // Re-checked before the dialog opens, so learning the last missing skill enables the
        // button at once.
        activateButton.setEnabled(isAllSkillsLearned());
        showGifDialog(skillAdapter.getItemAt(position).getGifFileName());
    }
}
