/*
 * Transparent-style dialog that shows the advert page from the bean's advert_url in a WebView.
 * Link clicks inside the page are sent back to that same URL, and Back walks the WebView history
 * before the dialog handles the key itself.
 */
package media.video.music.slideshow.effect.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.bean.HomeAdvViewBean;

public class AdvDialog extends Dialog {
    private HomeAdvViewBean advBean;
    private WebView webView;

	public AdvDialog(Context context, HomeAdvViewBean bean) {
		super(context, R.style.Transparent);
		this.advBean = bean;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.fragment_home_adv_dialog, null);
		this.webView = (WebView) view.findViewById(media.video.music.slideshow.effect.R.id.dialog_webview);
		this.webView.loadUrl(advBean.advert_url);
		this.webView.setWebChromeClient(new WebChromeClient() {
			
        });
		this.webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true claims the navigation, so the clicked url is never opened and the
				// advert page reloads instead.
				view.loadUrl(advBean.advert_url);  
                return true; 
			}
			
		});
		this.setContentView(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// When the WebView has no history, Back falls through to the Dialog's normal key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			this.webView.goBack();
			flag = true;
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}
}
