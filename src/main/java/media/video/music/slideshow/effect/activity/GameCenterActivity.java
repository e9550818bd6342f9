/*
 * Shows a web game page in a WebView titled from home_game_center, with an on-screen back control
 * and a reload button. initViews shows a cancellable loading dialog, enables JavaScript, wide
 * viewport and multiple windows, and loads the page. When a page opens a new window it gets a
 * child WebView, and that child's navigations are handed to an external app. Back, whether it
 * comes from the header, the WebView's key listener or onKeyDown, first steps back through WebView
 * history and finishes the activity only when there is none.
 */
package media.video.music.slideshow.effect.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.tool.LoadingDialog;

@Deprecated
@SuppressLint("JavascriptInterface")
public class GameCenterActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backLayout;
    private RelativeLayout nextLayout;
    private TextView titleView;
    private Context context;

    private WebView webView;
    /**
     * Page address; the reload button loads it again.
     */
    private String url;

    private RelativeLayout failedLayout;
    private Button reloadButton;

    private LoadingDialog loadingDialog;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_center);
        context = this;
        initViews();
    }

    public void initViews() {
        // Shown at start. Because it is cancellable and dismissed by a touch outside, the user can
        // close it while the page loads.
        loadingDialog = LoadingDialog.showProgress(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);

        android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        };
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(onClickListener);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        nextLayout = (RelativeLayout) findViewById(R.id.rl_next);
        nextLayout.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getText(R.string.home_game_center));

        failedLayout = (RelativeLayout) findViewById(R.id.layout_page_failed_bg);
        reloadButton = (Button) findViewById(R.id.btn_reload);

        webView = (WebView) this.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        // Required for onCreateWindow below to be called when a page asks for a new window.
        settings.setSupportMultipleWindows(true);

        url = "http://www.rayjump.com/?s=YOUR_SECRET&appId=YOUR_APP_ID";
        webView.setWebViewClient(new WebViewClient() {

            // Returning the default result lets the WebView load links itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // The new WebView is attached to the parent and handed back through the
                // WebViewTransport; sendToTarget completes the window creation, so the page's
                // request is routed into it.
                final WebView newView = new WebView(GameCenterActivity.this);
                view.addView(newView);
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(newView);
                resultMsg.sendToTarget();

                // if a pop window is appear, go native
                newView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        // Every URL the popup tries to load goes to whatever app handles
                        // ACTION_VIEW. Returning true stops the popup from loading the URL itself,
                        // even when no app was found.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No installed app handles this link.
                        }
                        return true;
                    }
                });

                return true;
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event is handled, so one press steps back one page; the key-up
                // event falls through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

        reloadButton.setOnClickListener(this);

        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        // Only the reload button is registered with this listener.
        int i = v.getId();
        if (i == R.id.btn_reload) {
            // Shows the dialog again and hides the failure overlay before reloading the same url.
            loadingDialog.show();
            failedLayout.setVisibility(View.GONE);
            webView.loadUrl(url);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Covers back presses that reach the activity instead of the WebView's key listener; with
        // no history, the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

}
