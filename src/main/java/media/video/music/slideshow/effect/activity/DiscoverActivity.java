/*
 * Hosts a web view that shows the community discover pages, or a URL passed in the "url" extra,
 * with a toolbar whose title and extra back action follow the loaded page. onCreate reads the
 * extras; initViews then configures the web view, its video chrome client and
 * DiscoverWebViewClient, and loads the first page. registerEvents subscribes to bus messages that
 * hide or show the app bar. After each page, DiscoverWebViewClient sets showBackAction and
 * invalidates the menu so onPrepareOptionsMenu can apply it. Back handling walks the web history
 * and may reload the discover home instead of closing.
 */
package media.video.music.slideshow.effect.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.editor.VsCommunity.Api.UmWebviewClient;
import com.videomaker.editor.VsCommunity.Api.VsCommunityVideoWebChromeClient;
import com.videomaker.editor.VsCommunity.Api.VsCommunityWebView;

import java.util.ArrayList;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageBus;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.tool.ProgressWheel;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.NetworkUtil;

import org.dradelor.videoeditor.database.ConfigServer;

@SuppressLint("JavascriptInterface")
public class DiscoverActivity extends BaseActivity {

  private Context context;
  private VsCommunityWebView webView;
  private RelativeLayout noDataLayout;
  private ProgressWheel progressWheel;
  private Handler handler;
  private Toolbar toolbar;
  private VsCommunityVideoWebChromeClient videoChromeClient;
  /**
   * Set only by showNoData and hideNoData; records whether the error layout is showing instead of
   * the web view.
   */
  boolean noDataShown;
  /**
   * Set in onCreate; onBackPressed subtracts it from the current time to pick a stay-duration
   * bucket.
   */
  private long startTime;
  /**
   * Page from the "url" extra. It is cleared to an empty string once the user backs out to the
   * discover home, so a later back with no history closes the activity.
   */
  private String targetUrl;
  /**
   * Base community URL; onPageFinished treats any URL containing it as an in-site page.
   */
  private String zoneUrl;
  private String discoverUrl;
  /**
   * From the "type" extra, 0 when absent; only 1 lets the window dismiss the keyguard and show
   * over the lock screen.
   */
  private int type;
  private ProgressDialog progressDialog = null;
  /**
   * Stays true until the first page titled Discovery finishes, so the initial load is not logged
   * as a homepage click.
   */
  private boolean firstLoad = true;

  private AppBarListener eventListener = new AppBarListener();
  private ArrayList<String> historyUrls = new ArrayList<>();
  /**
   * Controls the visibility of the menu's extra back item. onPageFinished sets it true after a
   * page outside zoneUrl, and false after an in-site page.
   */
  private Boolean showBackAction = false;

  // Hides the app bar on message 31 and shows it again on message 32
  private class AppBarListener implements MessageListener {
    @Override
    public void onMessage(BusMessage msg) {
      // The same listener instance is registered for both types in registerEvents and removed in
      // onDestroy. The app bar view is looked up again on each message.
      switch (msg.getType()) {
        case 31:
          findViewById(media.video.music.slideshow.effect.R.id.appbar_layout).setVisibility(View.GONE);
          break;
        case 32:
          findViewById(media.video.music.slideshow.effect.R.id.appbar_layout).setVisibility(View.VISIBLE);
          break;
        default:
          break;
      }
    }
  }

  /**
   * These three fragments mark the site's own pages. goBackInHistory matches history entries
   * against all three, while discoverPath alone marks the home page in the back handling.
   */
  private final String discoverPath = "content/discover.html";
  private final String videoPath = "content/discover/video.html";
  private final String articlePath = "content/discover/article.html";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_discover);
    context = this;
    startTime = System.currentTimeMillis();
    zoneUrl = ConfigServer.getVSZoneUrl();
    // The home URL is zoneUrl plus the discover page and a "v=2" query. It loads when no target
    // URL was passed, and after backing out of one.
    discoverUrl = ConfigServer.getVSZoneUrl() + "/content/discover.html?v=2";
    Bundle bundle = getIntent().getExtras();
    // Without extras, targetUrl stays null and type stays 0. TextUtils.isEmpty treats null as
    // empty, so the discover home loads.
    if (bundle != null) {
      targetUrl = bundle.getString("url", "");
      type = bundle.getInt("type", 0);
    }
    if (type == 1) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }
    initViews();
    // Undone by unregisterEvents in onDestroy, which removes the same listener for both message
    // types.
    registerEvents();
  }

  private void registerEvents() {
    MessageBus.getInstance().addListener(31, eventListener);
    MessageBus.getInstance().addListener(32, eventListener);
  }

  private void unregisterEvents() {
    MessageBus.getInstance().removeListener(31, eventListener);
    MessageBus.getInstance().removeListener(32, eventListener);
  }

  @SuppressLint("SetJavaScriptEnabled")
  @SuppressWarnings("deprecation")
  public void initViews() {
    toolbar = (Toolbar) findViewById(media.video.music.slideshow.effect.R.id.toolbar);
    toolbar.setTitle(getResources().getString(R.string.discover_page_title));

    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.setNavigationIcon(R.drawable.ic_back_black);

    handler = new Handler();
    progressWheel = (ProgressWheel) findViewById(media.video.music.slideshow.effect.R.id.progress_wheel);

    noDataLayout = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.rl_nodata_discover);
    Button btnReload = (Button) findViewById(media.video.music.slideshow.effect.R.id.btn_reload_material_list);
    btnReload.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Hiding the error layout first makes the web view visible before the reload; a new error
        // shows the layout again through onReceivedError.
        hideNoData();
        webView.reload();
      }
    });

    webView = (VsCommunityWebView) findViewById(media.video.music.slideshow.effect.R.id.webview_discover);
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);                                   //支持js
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // Registered under the JavaScript name mobClickEventAction, only on API 17 and later.
      webView.addJavascriptInterface(new MobClickJsInterface(),"mobClickEventAction");
    }
    webSettings.setDomStorageEnabled(true);                                   //开启 DOM storage API 功能
    // The database path sits under the app's data directory and is built from the package name.
    webSettings.setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);             //优先使用缓存加载
    webSettings.setSupportZoom(false);                                        //不支持缩放
    webSettings.setLoadWithOverviewMode(true);                                //页面适应手机屏幕
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {  //设置播放视频不依赖与用户手势
      webSettings.setMediaPlaybackRequiresUserGesture(false);
    }
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webView.setVerticalScrollBarEnabled(false);
    View nonVideoLayout = findViewById(media.video.music.slideshow.effect.R.id.nonVideoLayout);
    ViewGroup videoLayout = (ViewGroup) findViewById(media.video.music.slideshow.effect.R.id.videoLayout);
    View loadingVideoView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
    // The client is given the normal layout, the video container, a loading view and the web view.
    // onProgressChanged is overridden with an empty body, so progress reports do nothing here; the
    // wheel is hidden in onPageFinished instead.
    videoChromeClient = new VsCommunityVideoWebChromeClient(nonVideoLayout, videoLayout, loadingVideoView, webView) {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
      }
    };
    videoChromeClient.setOnToggledFullscreen(new VsCommunityVideoWebChromeClient.ToggledFullscreenCallback() {
      @Override
      public void toggledFullscreen(boolean fullscreen) {
        // Entering fullscreen adds the fullscreen and keep-screen-on window flags, sets
        // low-profile system UI on API 14 and later, and requests landscape. Leaving clears the
        // same flags and requests portrait. Orientation is only requested when it differs from the
        // current request.
        if (fullscreen) {
          WindowManager.LayoutParams attrs = getWindow().getAttributes();
          attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
          attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
          getWindow().setAttributes(attrs);
          if (android.os.Build.VERSION.SDK_INT >= 14) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
          }
          if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
          }
        } else {
          WindowManager.LayoutParams attrs = getWindow().getAttributes();
          attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
          attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
          getWindow().setAttributes(attrs);
          if (android.os.Build.VERSION.SDK_INT >= 14) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
          }
          if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          }
        }
      }
    });
    webView.setWebChromeClient(videoChromeClient);
    webView.setWebViewClient(new DiscoverWebViewClient());

    // A non-empty target URL takes priority over the discover home. Both go through loadPage so
    // the progress wheel shows.
    if (TextUtils.isEmpty(targetUrl)) {
      loadPage(webView, discoverUrl);
    } else {
      loadPage(webView,targetUrl);
    }
    final AppCompatEditText urlEditText = (AppCompatEditText) findViewById(media.video.music.slideshow.effect.R.id.et_web);
    // Puts the cursor after any text already in the field.
    urlEditText.setSelection(urlEditText.getText().length());
    Button btnWebOk = (Button) findViewById(media.video.music.slideshow.effect.R.id.btn_web_ok);
    btnWebOk.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Typed text is loaded directly, without showing the progress wheel; empty input shows a
        // toast instead.
        String url = urlEditText.getText().toString();
        if (TextUtils.isEmpty(url)) {
          TimedToast.show("请输入网址");
        } else {
          webView.loadUrl(url);
        }
      }
    });
    Button btnWebClear = (Button) findViewById(media.video.music.slideshow.effect.R.id.btn_web_clear);
    btnWebClear.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        urlEditText.setText("");
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_discover, menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem back = menu.findItem(media.video.music.slideshow.effect.R.id.action_back_discover);
    // This runs again whenever onPageFinished calls invalidateOptionsMenu, so the item follows the
    // latest showBackAction.
    back.setVisible(showBackAction);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      onBackPressed();
      return true;
    } else if (id == media.video.music.slideshow.effect.R.id.action_back_discover) {
      goBackInHistory();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void loadPage(WebView webView, String url) {
    // The wheel is hidden again in onPageFinished when the page ends.
    progressWheel.setVisibility(View.VISIBLE);
    webView.loadUrl(url);
  }

  @Override
  public void onBackPressed() {
    // Let the chrome client handle back first (e.g. leaving fullscreen video)
    if (videoChromeClient.onBackPressed()) {
      return;
    }

    // With web history, the activity closes when the current URL is on the discover home;
    // otherwise it steps back one page.
    if (webView.canGoBack()) {
      if(webView.getUrl().contains(discoverPath))
      {
        VideoEditorApplication.finishActivity(this);
      }
      else
      {
        webView.goBack();
      }
    } else {
      // With no history, the stay time is logged in a bucket before deciding whether to close. For
      // example, 45 s gives diff 45000, which falls in (10000, 60000] and logs
      // DISCOVER_STAY_10S_60S.
      long endTTime = System.currentTimeMillis();
      long diff = endTTime - startTime;
      if (diff <= 10000) {
        MobclickAgent.onEvent(context, "DISCOVER_STAY_0S_10S");
      } else if (diff > 10000 && diff <= 1 * 60 * 1000) {
        MobclickAgent.onEvent(context, "DISCOVER_STAY_10S_60S");
      } else if (diff > 1 * 60 * 1000 && diff <= 3 * 60 * 1000) {
        MobclickAgent.onEvent(context, "DISCOVER_STAY_60S_180S");
      } else if (diff > 3 * 60 * 1000 && diff <= 5 * 60 * 1000) {
        MobclickAgent.onEvent(context, "DISCOVER_STAY_180S_300S");
      } else if (diff > 5 * 60 * 1000) {
        MobclickAgent.onEvent(context, "DISCOVER_STAY_300S_MORE");
      }
      // The activity closes when offline, when no target URL was given, when the current URL is
      // null, or when already on the discover home. Only an online target page lacking history
      // instead clears targetUrl and history and loads the discover home.
      if (!NetworkUtil.isConnected(context)){      //没有网络
        VideoEditorApplication.finishActivity(this);
      } else if(TextUtils.isEmpty(targetUrl)) {
        VideoEditorApplication.finishActivity(this);
      } else {
        if(webView != null && webView.getUrl() != null){
          if(webView.getUrl().contains(discoverPath)){
            VideoEditorApplication.finishActivity(this);
          } else {
            targetUrl = "";
            webView.clearHistory();
            loadPage(webView,discoverUrl);
          }
        } else{
          VideoEditorApplication.finishActivity(this);
        }
      }
    }
  }

  private void goBackInHistory() {
    // Walks back through the history one step at a time (i = -1, -2, …) while the web view can
    // move that far. It jumps to the first entry that is on a site path or contains targetUrl,
    // then hides the extra back action. For example, at current index 4 with index 2 the first
    // site page, i = -1 checks index 3, and i = -2 checks index 2 and jumps back two.
    WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
    int i  = -1;
    String url = "";
    while (webView.canGoBackOrForward(i)) {
      String currentUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() + i).getUrl();
      if(currentUrl.contains(discoverPath) || currentUrl.contains(videoPath) || currentUrl.contains(articlePath)
          || (targetUrl != null && currentUrl.contains(targetUrl))) { //videoshow网站上的页面
        webView.goBackOrForward(i);
        url = mWebBackForwardList.getItemAtIndex(-i).getUrl();
        showBackAction = false;
        invalidateOptionsMenu();
        break;
      }
      i--;
    }
    // After the walk, an online session started from a target URL and not on the discover home is
    // reset to discoverUrl. Otherwise, if no site entry matched, url stays empty and the activity
    // finishes.
    if (NetworkUtil.isConnected(context) && !TextUtils.isEmpty(targetUrl)
        && !webView.getUrl().contains(discoverPath)) {      //有网络
      targetUrl = "";
      webView.clearHistory();
      loadPage(webView,discoverUrl);
    } else if (TextUtils.isEmpty(url)) {
      this.finish();
    }
  }

  @Override
  protected void onResume() {
    // The web view is resumed and paused together with the activity, so the page's activity
    // follows the screen's lifecycle.
    webView.onResume();
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    webView.onPause();
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Both bus listeners are removed, then any load in progress is stopped and the web view is
    // destroyed.
    unregisterEvents();
    if (webView != null) {
      webView.stopLoading();
      webView.destroy();
    }
  }

  private class MobClickJsInterface{
  }

  /**
   * Builds on UmWebviewClient, calling its methods first and adding progress display, the error
   * fallback, toolbar updates and video autoplay.
   */
  private class DiscoverWebViewClient extends UmWebviewClient{

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Each navigation shows the wheel, and onPageFinished hides it; the override decision itself
      // is left to the base client.
      progressWheel.setVisibility(View.VISIBLE);
      return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
      // A form resubmission is always resent, without asking the user.
      resend.sendToTarget();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      // Any load error replaces the web view with the no-data layout and its reload button.
      showNoData();
    }

    @Override
    public void onPageFinished(WebView view, final String url) {
      super.onPageFinished(view, url);
      // For in-site pages, the extra back action is hidden and known English page titles become
      // localized toolbar titles; other titles leave the toolbar unchanged. For pages outside
      // zoneUrl, the back action is shown and the default discover title is set.
      if (url.contains(zoneUrl)) {
        showBackAction = false;
        invalidateOptionsMenu();
        if (toolbar != null) {
          String title = webView.getTitle();
          if (title != null) {
            if (title.equalsIgnoreCase("All Videos")) {
              toolbar.setTitle(R.string.discover_all_videos);
            } else if (title.equalsIgnoreCase("All Contents")) {
              toolbar.setTitle(R.string.discover_all_contents);
            } else if (title.equalsIgnoreCase("Discovery")) {
              // Skips the event on the first Discovery page, so only returns to the homepage are
              // counted.
              if(!firstLoad) {
                MobclickAgent.onEvent(context, "DISCOVER_CLICK_HOMEPAGE");
              }
              firstLoad = false;
              toolbar.setTitle(R.string.discover_page_title);
            }
          }
        }
      } else {
        showBackAction = true;
        invalidateOptionsMenu();
        if (toolbar != null) {
          toolbar.setTitle(R.string.discover_page_title);
        }
      }
      progressWheel.setVisibility(View.GONE);
      // After every finished page, a script runs that calls play on the page's first video
      // element.
      webView.loadUrl("javascript:(function(){" + "var videos = document.getElementsByTagName('video');"
          + "videos[0].play();" + "})()");
    }
  }

  protected void showNoData() {
    // showNoData and hideNoData always toggle the web view and the error layout as a pair, keeping
    // noDataShown in step.
    webView.setVisibility(View.GONE);
    noDataLayout.setVisibility(View.VISIBLE);
    noDataShown = true;
  }

  protected void hideNoData() {
    noDataLayout.setVisibility(View.GONE);
    webView.setVisibility(View.VISIBLE);
    noDataShown = false;
  }
}
