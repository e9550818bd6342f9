/*
 * Loads a page given by the launching intent's "url" extra into a full-screen WebView and keeps
 * every later navigation inside that view. initWebView builds the view and attaches a
 * WebViewClient that loads links back into the same view. It also attaches a WebChromeClient that
 * shows the page's JavaScript alert, confirm and prompt calls as native dialogs, logs console
 * output, and finishes the activity when the page closes its window. Settings are applied first,
 * and the first load is posted to a Handler so it runs after onCreate returns.
 */
package media.video.music.slideshow.effect.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.tool.LogUtil;

@SuppressLint("JavascriptInterface")
public class InsLoginActivity extends BaseActivity {
    private WebView webView;
    private String url;

    private LoginWebViewClient webViewClient;

    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inslogin);
        initWebView();
    }

    /**
     * 初始化webview控件
     */
    public void initWebView() {

        // The Handler is created on the main thread, so the posted load runs on the UI thread,
        // where WebView calls belong.
        handler = new Handler();
        webView = (WebView) findViewById(media.video.music.slideshow.effect.R.id.webview);
        // The initial scale is a percentage, so 100 starts the page unscaled before the overview
        // and wide viewport settings apply.
        webView.setInitialScale(100);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setVerticalScrollbarOverlay(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        // The bridge named login_interface is only registered on API 17 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new LoginJsInterface(), "login_interface");
        }

        webViewClient = new LoginWebViewClient();
        // Both clients are attached before any load, so the first page already gets in-view
        // navigation and native dialogs.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new LoginChromeClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 设置JavaScript可执行
        webSettings.setJavaScriptEnabled(true);
        // This lets scripts open windows without a user gesture; when the page closes its window,
        // onCloseWindow finishes the activity.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLightTouchEnabled(false);
        // DOM storage and saved form data let pages that keep state in the browser keep it between
        // loads in this view.
        webSettings.setDomStorageEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // The URL comes only from the launching intent and is read once here; the posted Runnable
        // reads this field when it runs.
        url = getIntent().getStringExtra("url");
        LogUtil.info("cxs", "url=" + url);

        // Posting defers the first load to the next turn of the main message loop, after onCreate
        // has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    private class LoginJsInterface {
    }

    private class LoginWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded into this same WebView, and returning true stops the system
            // from handing it to another app.
            webView.loadUrl(url);
            return true;
        }
    }

    private class LoginChromeClient extends WebChromeClient {

        /**
         * An alert blocks the page's script until result.confirm() is called. The dialog is
         * non-cancelable, so its single button is the only way out and always confirms.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder b2 = new AlertDialog.Builder(InsLoginActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("提示信息")
                    .setMessage(message)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            result.confirm();
                        }
                    });
            b2.setCancelable(false);
            b2.create();
            b2.show();
            return true;
        }

        /**
         * OK reports confirm and Cancel reports cancel. With cancel disabled, one of the two is
         * always reported, so the page never waits forever.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder b = new AlertDialog.Builder(InsLoginActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("提示信息")
                    .setMessage(message)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            result.confirm();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            result.cancel();
                        }
                    });
            b.setCancelable(false);
            b.create();
            b.show();
            return true;
        }

        /**
         * The prompt shows a single-line field filled with defaultValue. OK returns the typed
         * text, and the neutral button cancels.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("url").setMessage(message);
            final EditText input = new EditText(view.getContext());
            input.setSingleLine();
            input.setText(defaultValue);
            builder.setView(input);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    result.confirm(input.getText().toString());
                }
            }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    result.cancel();
                }
            });

            // This dialog stays cancelable, so back presses or outside taps land here and cancel
            // the result instead of leaving the page blocked.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    result.cancel();
                }
            });
            builder.create().show();
            return true;
        }

        /**
         * Returning true marks the message as handled after it is logged.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            LogUtil.info("WebViewConsoleMessage", consoleMessage.message());
            return true;
        }

        /**
         * The page closing its window, for example with window.close(), finishes the whole
         * activity.
         */
        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            InsLoginActivity.this.finish();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }
}
