/*
 * Shows a bundled terms and privacy HTML page in a WebView under a toolbar whose Up button closes
 * the screen. onCreate sets the layout first, then setupViews binds the toolbar and loads the
 * asset page. The back key first steps back through pages opened inside the WebView before it
 * finishes the activity.
 */
package media.video.music.slideshow.effect.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.util.DeviceUtil;

@SuppressLint("JavascriptInterface")
public class SettingTermsPrivacyActivity extends BaseActivity {

	private Toolbar toolbar;
	private Handler handler;
	private ProgressDialog progressDialog = null;
	private Context context;
	private WebView webView;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_terms_privacy_layout);
		context = this;
		setupViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void setupViews() {
		toolbar = (Toolbar) findViewById(media.video.music.slideshow.effect.R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.setting_terms_privacy_info));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_white);

		handler = new Handler();
		webView = (WebView) findViewById(media.video.music.slideshow.effect.R.id.webview);
		// Cache mode matters only for pages fetched over the network. With a connection they are
		// never served from cache; offline, only cached copies can load.
		if(DeviceUtil.isNetworkAvailable(context))
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		else
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
	    webView.loadUrl("file:///android_asset/help/setting_terms_privacy.html");
	}
	@Override
	public void onBackPressed() {
		// Back walks the WebView history one page at a time, so a link followed from the terms
		// page returns to it rather than closing the screen.
		if(webView.canGoBack()){
			webView.goBack();//若有上一个页面，则回到上一个页面。
		}else{
			finish();
		}

	}
}
