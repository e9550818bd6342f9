/*
 * Shows one editing tip in a WebView. The toolbar title comes from the "title" extra, and the page
 * is HTML built from the "content" text plus an asset image named by the "gif" extra.
 */
package media.video.music.slideshow.effect.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import media.video.music.slideshow.effect.R;

public class SettingEditSkillDetailActivity extends BaseActivity {
    private Toolbar toolbar;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_skill_detail);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting_edit_skill));
        String title = getIntent().getStringExtra("title");
        // Replaces the resource title set just above, so the extra is what the user sees.
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        webView=(WebView)findViewById(R.id.edit_skill_detail_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        // A wide viewport with overview mode scales the page to the screen width, and the
        // single-column layout keeps the text within that width.
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        String content = getIntent().getStringExtra("content");
        String pattern = "<br/><br/><div style='margin-left:20px;margin-right:20px'><font size='16px'>%s</font></div>" +
                "<br/><br/><br/> <center> <img src='file:///android_asset/%s'></center>";
        String gif = getIntent().getStringExtra("gif");
        String html = String.format(pattern, content,gif);
         webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    @Override
    public void onBackPressed() {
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
}
