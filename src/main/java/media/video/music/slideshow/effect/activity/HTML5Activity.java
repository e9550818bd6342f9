/*
 * Shows a web page in a WebView under a toolbar titled from home_new_user_guide; both the up arrow
 * and back close the activity. initWebView enables JavaScript, DOM storage, database storage and
 * an application cache in a private app directory, then loads the url field.
 */
package media.video.music.slideshow.effect.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import media.video.music.slideshow.effect.R;

/**
 * h5页面
 */
public class HTML5Activity extends BaseActivity {

    private WebView webView;
    private String cachePath;
    /**
     * Public field, read once when initWebView loads the page; changing it after onCreate does not
     * affect what is shown.
     */
    public String url = "http://mp.weixin.qq.com/s?__biz=YOUR_ACCOUNT_ID&mid=0&idx=1&sn=YOUR_SIGNATURE#rd";
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html5);

        initToolbar();
        initWebView();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle(getResources().getText(R.string.home_new_user_guide));
        setSupportActionBar(toolbar);
        // Shows the up arrow; taps on it arrive as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, so back does not step through the WebView's history.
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

    private void initWebView() {
        this.getIntent().getExtras();

        webView = (WebView) findViewById(R.id.global_container);
        WebSettings webSettings = webView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);

        // setup 8M cache
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        // getDir with mode 0 (private) creates the directory when needed; the same path is also
        // kept in cachePath.
        String appCachePath = getApplicationContext().getDir("cache", 0).getPath();
        cachePath = appCachePath;
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);


        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // This later call leaves file access disabled, overriding the earlier true.
        webSettings.setAllowFileAccess(false);

        // removeJavascriptInterface exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT > 10) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url);
        // Setting any WebViewClient keeps link navigation inside this WebView instead of handing
        // it to a browser; the overrides only defer to the defaults.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView arg0, WebResourceRequest arg1, WebResourceError arg2) {
                super.onReceivedError(arg0, arg1, arg2);
            }

        });
    }
}
