/*
 * Shows the help page in a WebView, picking a bundled HTML asset by
 * VideoEditorApplication.language. loadHelpPage sets up the toolbar, chooses the cache mode from
 * network state and posts the page load to a Handler. helpUrl is built from
 * ConfigServer.getAdsUrl() and is only logged. The back key walks the WebView's history before
 * leaving the screen.
 */
package media.video.music.slideshow.effect.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;

import org.dradelor.videoeditor.database.ConfigServer;

@SuppressLint("JavascriptInterface")
public class SettingHelpActivity extends BaseActivity {
    private Context context;
    private Handler handler;
    private WebView webView;
    private Toolbar toolbar;
    private String helpUrl;
    private ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_help_layout);
        context = this;

        loadHelpPage();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Must run after setContentView, since it looks up the toolbar and the WebView.
     */
    public void loadHelpPage() {
        helpUrl = ConfigServer.getAdsUrl()
                + "getSettingHelp&lang="
                + VideoEditorApplication.language;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting_help_info));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        handler = new Handler();
        webView = (WebView) findViewById(R.id.webview);
        // With a network the WebView ignores its cache; offline it uses cached content only.
        if (DeviceUtil.isNetworkAvailable(context)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }

        // The Handler is created on the UI thread during onCreate, so this load runs on that
        // thread after onCreate returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Matches the exact language tag. zh-TW and zh-HK share one file, es-ES uses the
                // file named es-AR, and ja-JP and ko-KR each have their own. Any other tag, such
                // as fr-FR, falls back to en-US.
                if (VideoEditorApplication.language.equals("zh-CN")){
                    webView.loadUrl("file:///android_asset/help/setting_help_zh-CN.html");
                }else if (VideoEditorApplication.language.equals("zh-TW") || VideoEditorApplication.language.equals("zh-HK")) {
                    webView.loadUrl("file:///android_asset/help/setting_help_zh-TW.html");
                }else if (VideoEditorApplication.language.equals("es-ES")) {
                    webView.loadUrl("file:///android_asset/help/setting_help_es-AR.html");
                }else if (VideoEditorApplication.language.equals("ja-JP")) {
                    webView.loadUrl("file:///android_asset/help/setting_help_ja-JPN.html");
                }else if (VideoEditorApplication.language.equals("ko-KR")) {
                    webView.loadUrl("file:///android_asset/help/setting_help_ko-Kr.html");
                }else {
                    webView.loadUrl("file:///android_asset/help/setting_help_en-US.html");
                }
            }
        });
        LogUtil.info("cxs", "url=" + helpUrl);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the WebView has history, back returns to the previous page and the event is consumed;
        // otherwise the key passes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();//返回上个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
