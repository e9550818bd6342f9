/*
 * Shows a screen offering the paid upgrade. onCreate inflates the layout, then initViews sets up a
 * themed toolbar with an up arrow and finds the buy text, and setClickListeners makes that text
 * log an analytics event and open the purchase page. Both the system back key and the toolbar home
 * button just finish the activity.
 */
package media.video.music.slideshow.effect.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;

public class BuyVipActivity extends BaseActivity{
	
	private Toolbar toolbar;
	private TextView vipBuyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_vip);
		// initViews must run before setClickListeners, because setClickListeners dereferences
		// vipBuyView, which stays null until initViews finds it.
		initViews();
		setClickListeners();
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the up arrow enabled in initViews; sending it to onBackPressed
		// makes both ways out behave the same.
		if(item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void initViews() {
		toolbar = (Toolbar) findViewById(media.video.music.slideshow.effect.R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.vip_buy_title_name));
		toolbar.setBackgroundColor(getResources().getColor(R.color.theme_color));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_white);

		vipBuyView = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tv_vip_buy);
	}

	private void setClickListeners() {
		vipBuyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(BuyVipActivity.this, "MAINACTIVITY_CLICK_PRO_BUY");
				// The second argument is a fixed, already percent-encoded query string, passed
				// unchanged to the purchase page helper.
				VideoEditorApplication.openProPurchasePage(BuyVipActivity.this,
						"utm_source%3Dvideoshow%2520main%2520PRO%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520pro%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520PRO%26utm_campaign%3Dvideoshowapp%2520pro");
			}
		});
	}
}
