/*
 * Popup window for an in-app ad card with a close icon, app icon, wide banner image, name and
 * description texts, an install button and a public ad-choices container, plus a path to the VIP
 * purchase screen. initViews inflates the ad layout, looks up each view, sizes the banner and then
 * calls openBuyVip. setCloseListener hooks up the close icon, so it needs closeButton to have been
 * found by initViews first.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.activity.BuyVipActivity;

public class AdPopupWindow extends PopupWindow {
	private Context context;
	private View adView;

	private ImageView closeButton;

	private ImageView appIcon;
	private ImageView bigAdImage;
	public LinearLayout adChoices;
	private TextView appNameText;
	private TextView appDescText;

	private Button installButton;

	private void initViews() {
		// The banner takes the full screen width and half that as its height; for example, a 1080
		// px wide screen gives a 1080 x 540 image.
		int width = context.getResources().getDisplayMetrics().widthPixels;
		adView = LayoutInflater.from(context).inflate(R.layout.pop_app_main_ad,
				null);
		closeButton = (ImageView) adView.findViewById(media.video.music.slideshow.effect.R.id.exit_popwindow);
		appIcon = (ImageView) adView.findViewById(media.video.music.slideshow.effect.R.id.iv_app_icon);
		bigAdImage = (ImageView) adView.findViewById(media.video.music.slideshow.effect.R.id.iv_big_ad);
		appDescText = (TextView) adView.findViewById(media.video.music.slideshow.effect.R.id.tv_app_description);
		appNameText = (TextView) adView.findViewById(media.video.music.slideshow.effect.R.id.tv_app_name);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
				width * 1 / 2);
		bigAdImage.setLayoutParams(params);
		installButton = (Button) adView.findViewById(media.video.music.slideshow.effect.R.id.btn_install);
		adChoices = (LinearLayout) adView.findViewById(media.video.music.slideshow.effect.R.id.ad_choices);
		// Because setup ends here, building the views also dismisses the popup, logs the purchase
		// click and opens BuyVipActivity.
		openBuyVip();
		return;
	}

	private void setCloseListener() {
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The isShowing guard keeps a tap from dismissing a window that is already closed.
				if (AdPopupWindow.this.isShowing()) {
					AdPopupWindow.this.dismiss();
				}
			}
		});
	}

	private void openBuyVip() {
		AdPopupWindow.this.dismiss();
		MobclickAgent.onEvent(context, "UBA_HOMEPAGE_CLICK_BUTPRO");
		Intent intent = new Intent(context, BuyVipActivity.class);
		context.startActivity(intent);
	}
}
