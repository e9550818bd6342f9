/*
 * Displays a single app-install ad in a fixed layout: onViewCreated binds the views, then showAd
 * decides what to show. When the first provider reports a loaded ad, nothing is bound here.
 * Otherwise the view is filled from the next BatMobiForShare native ad, or hidden if none is
 * available. Images go through the app's image loader, and onDestroy recycles the big ad bitmap.
 */
package media.video.music.slideshow.effect.material;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.mnt.Ad;
import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.AdUtil;
import media.video.music.slideshow.effect.ads.BaiduNativeAdForShare;
import media.video.music.slideshow.effect.ads.BatMobiForShare;
import media.video.music.slideshow.effect.ads.FaceBookNativeAdForShare;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.ImageLoaderUtil;

public class ShareAdsFragment extends Fragment {
    private ImageView bigAdView;
    private View adContainer;
    private ImageView appIconView;
    private TextView descriptionView;
    private TextView appNameView;
    private Button installButton;
    public LinearLayout adChoices;
    private DisplayImageOptions imageOptions;
    private DisplayImageOptions placeholderOptions;
    /**
     * Attaches an empty arguments bundle, so no settings are passed to the fragment.
     */
    public static ShareAdsFragment newInstance() {
    	LogUtil.info("ADSShare", "ShareAdsFragment.newInstance is Called~");
    	
        ShareAdsFragment fragment = new ShareAdsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.info("ADSShare", "ShareAdsFragment.onCreate is Called~");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
        LogUtil.info("ADSShare", "ShareAdsFragment.onViewCreateView is Called~");
        // attachToRoot is false, so the fragment framework adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_big_ads, container,  false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogUtil.info("ADSShare", "ShareAdsFragment.onViewCreated is Called~");
        // adContainer is the view that bindAd registers with the ad object.
        adContainer = view.findViewById(media.video.music.slideshow.effect.R.id.rl_ad_container);
        bindViews(view);
        showAd(view);
    }

    private void bindViews(View view) {
    	
    	int screenWidth = getResources().getDisplayMetrics().widthPixels;
    	
        appIconView = (ImageView) view.findViewById(media.video.music.slideshow.effect.R.id.iv_app_icon);
        bigAdView = (ImageView) view.findViewById(media.video.music.slideshow.effect.R.id.iv_big_ad);
        descriptionView = (TextView) view.findViewById(media.video.music.slideshow.effect.R.id.tv_app_description);
        appNameView = (TextView) view.findViewById(media.video.music.slideshow.effect.R.id.tv_app_name);
        
        adChoices = (LinearLayout) view.findViewById(media.video.music.slideshow.effect.R.id.ad_choices);
        // The big image spans the full screen width at a 5:2 ratio, e.g. a 1080 px wide screen
        // gives 1080 x 432. Multiplying before dividing keeps the integer result exact here.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, screenWidth*2/5);
        
        bigAdView.setLayoutParams(layoutParams);
        
        installButton = (Button) view.findViewById(media.video.music.slideshow.effect.R.id.btn_install);

        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true).considerExifParams(true).build();
        
        // placeholderOptions, built with the empty-photo drawable, is what bindAd uses for both
        // the icon and the big image.
        placeholderOptions = ImageLoaderUtil.createDisplayOptions(R.drawable.exit_empty_photo,true,true,true);
    }

    private void showAd(View view) {
        // If the first provider already has a loaded ad, this method leaves the view untouched.
        if (!FaceBookNativeAdForShare.getInstace().isLoaded()) {
            if (BaiduNativeAdForShare.getInstance().isLoaded()) {
            }
            if (BatMobiForShare.getInstance().isLoaded()) {
                Ad nativeAd = BatMobiForShare.getInstance().getNextNativeAd();
                if (nativeAd != null) {
                    bindAd(nativeAd);
                }
                else{
                	view.setVisibility(View.GONE);
                }
            } else{
            	// Hiding the fragment's root view removes the blank ad area when no provider can
            	// supply an ad.
            	view.setVisibility(View.GONE);
            }
        }
    }

    private void bindAd(Ad ad) {
    	// Logs a show event, loads the icon and the first 320x200 creative, and labels the button
    	// "Install" when the app type is 2 and "Check" otherwise. It then registers adContainer
    	// with the provider's native ad object.
    	MobclickAgent.onEvent(getActivity(), "ADS_SHARE_RESULT_BATMOBI_SHOW");
        VideoEditorApplication.getInstance().displayImage(ad.getIcon(), appIconView, placeholderOptions);
        VideoEditorApplication.getInstance().displayImage(ad.getCreatives("320x200").get(0), bigAdView, placeholderOptions);

        String nameTitle = AdUtil.showAdNametitle(getActivity(), ad.getName(), "BM", BatMobiForShare.getInstance().mBatMobiID+"");
        appNameView.setText(nameTitle);
        descriptionView.setText(ad.getDescription());
        installButton.setText(ad.getAppType() == 2 ? "Install" : "Check");

        BatMobiForShare.getInstance().mBatNativeAd.registerView(adContainer, ad);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bigAdView != null){
            // Frees the big ad bitmap when the fragment is destroyed; the isRecycled check avoids
            // recycling the same bitmap twice.
            BitmapDrawable bd = (BitmapDrawable) this.bigAdView.getDrawable();
            if (bd != null) {
                Bitmap bitmapCover = bd.getBitmap();
                if (bitmapCover != null && !bitmapCover.isRecycled()) {
                    bitmapCover.recycle();
                }
            }
        }
    }
}
