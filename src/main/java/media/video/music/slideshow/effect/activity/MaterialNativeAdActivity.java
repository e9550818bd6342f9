/*
 * Shows one native ad next to a button that turns on faster material downloads. onCreate binds the
 * views and sets the button from the stored setting, then wires the clicks and fills the ad views.
 * A broadcast receiver, registered in onStart and removed in onDestroy, shows a toast and closes
 * the screen when the "ad_install_material" action arrives.
 */
package media.video.music.slideshow.effect.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mnt.Ad;
import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.AdUtil;
import media.video.music.slideshow.effect.ads.BaiDuAdMaterialDialog;
import media.video.music.slideshow.effect.ads.BatMobiAdMaterialDialog;
import media.video.music.slideshow.effect.ads.FaceBookAdMaterialDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.ImageLoaderUtil;

public class MaterialNativeAdActivity extends BaseActivity {

    private Context context;
    private RelativeLayout backButtonLayout;
    private LinearLayout adContainer;

    private ImageView appIconView;
    private TextView appNameView;
    private TextView appDescriptionView;
    private LinearLayout adChoicesLayout;
    private TextView powerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_ad);
        context = this;
        bindViews();
        setClickListeners();
        loadNativeAd();
    }

    private void bindViews() {
        backButtonLayout = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.mback);
        adContainer = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.rl_ad_container);
        adChoicesLayout = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.ad_choices);
        powerButton = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tv_power_btn);
        appIconView = (ImageView) findViewById(media.video.music.slideshow.effect.R.id.iv_app_icon);
        appNameView = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tv_app_name);
        appDescriptionView = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tv_app_description);
        // The button stays active only while fast download is off. Once it is on, the button is
        // disabled, shows the enabled label and uses white text.
        if (!AppSettings.isFastDownloadEnabled(context)) {
            powerButton.setEnabled(true);
            powerButton.setText(getString(R.string.material_down_time_fast));
            powerButton.setTextColor(context.getResources().getColor(R.color.red_material_btn));
        } else {
            powerButton.setEnabled(false);
            powerButton.setText(getString(R.string.material_down_time_fast_enabled));
            powerButton.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    private void setClickListeners() {
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        powerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the analytics event, then saves the setting and switches the button to
                // the same disabled look that bindViews uses, so it can be pressed only once.
                MobclickAgent.onEvent(context, "FAST_CHARGE_ON", "素材商店激励广告界面");
                AppSettings.setFastDownloadEnabled(context, true);
                powerButton.setEnabled(false);
                powerButton.setText(getString(R.string.material_down_time_fast_enabled));
                powerButton.setTextColor(context.getResources().getColor(R.color.white));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ad_install_material");
        // Listens only for the "ad_install_material" action; onDestroy undoes this registration.
        registerReceiver(installReceiver, filter);
    }

    private void loadNativeAd() {

        final com.nostra13.universalimageloader.core.DisplayImageOptions options = ImageLoaderUtil.createDisplayOptions(R.drawable.bg_add_emptyicon, true, true, true);
        // The ad views are filled only when the Baidu source has nothing loaded. If it has, this
        // method leaves the views unchanged.
        if (!BaiDuAdMaterialDialog.getInstance().isLoaded()) {
            if (FaceBookAdMaterialDialog.getInstace().isLoaded()) {
            }
            if (BatMobiAdMaterialDialog.getInstance().isLoaded()) {
                // May return null; in that case, and when BatMobi has nothing loaded, the ad
                // container is hidden.
                final Ad ad = BatMobiAdMaterialDialog.getInstance().getNextNativeAd();
                if (ad != null) {
                    MobclickAgent.onEvent(context, "ADS_MATERIAL_NATIVE_ACTIVITY_SHOW_BATMOBI");
                    VideoEditorApplication.getImageLoader().displayImage(ad.getIcon(), appIconView, options);
                    // The title comes from AdUtil, built from the ad name, the "BM" tag and the
                    // BatMobi id.
                    appNameView.setText(AdUtil.showAdNametitle(context, ad.getName(), "BM", BatMobiAdMaterialDialog.getInstance().mBatMobiID));
                    appDescriptionView.setText(ad.getDescription());
                    // Hands the container and the ad to the BatMobi native ad object, which
                    // attaches the ad to the container.
                    BatMobiAdMaterialDialog.getInstance().mBatNativeAd.registerView(adContainer, ad);
                } else
                    adContainer.setVisibility(View.GONE);
            } else adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Wrapped because unregistering a receiver that is not registered throws.
            unregisterReceiver(installReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            LogUtil.debug("test", "Shareactity has reached ");
            // Any other action is ignored. This one shows the success toast and then closes the
            // screen.
            if (intent.getAction().equals("ad_install_material")) {
                TimedToast.show(context.getString(R.string.remove_oro_success));
                finish();
            }
        }
    };

}
