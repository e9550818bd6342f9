/*
 * Splash screen that shows one ad and then moves on to MainActivity. According to
 * AppConfig.getTypeShow, it uses either an interstitial run by InterstitialAdManager or a Facebook
 * native ad laid out in this screen. Leaving is done through next(), which starts MainActivity and
 * finishes this activity. next() is reached from an offline or restricted start, the skip
 * controls, the back press, the manager's close callback, and onResume. onResume handles returns
 * from a native ad click and from a shown Google interstitial, because neither has a close
 * callback here.
 */
package com.norverex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.meotric.android.MeotricProperties;

import java.util.Arrays;

import media.video.music.slideshow.effect.activity.MainActivity;

public class SplashAdActivity extends Activity {
    private String splashTypeShow;
    private InterstitialAdManager interstitialAdManager;
    private AppConfig adConfig;

    private LinearLayout mLayoutAd;
    private View mHeaderView;
    private View mImageActionSkipView;
    private TextView mTextActionSkipView;
    private ImageView mNativeBannerView;
    private LinearLayout mAdchoiceView;
    private ImageView mNativeIcon;
    private TextView mTextTitle;
    private TextView mTextBody;
    private Button mBtnCTA;
    private NativeAd mNativeAd;
    /**
     * Set by a native ad click, which opens the ad outside this screen; onResume uses the flag to
     * move on when the user comes back.
     */
    private boolean isUserClickAd = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On this path no layout is set and adConfig stays null; next() leaves at once.
        if (!isConnected(this) || MeotricProperties.with(this).isRestricted()) {
            next();
        } else {
            adConfig = AppConfig.getInstance(this);
            splashTypeShow = adConfig.getTypeShow();
            initView();
        }
    }

    private void initView() {
        setContentView(ViewHelper.getLayout(this, "activity_ad_splash"));

        mLayoutAd = (LinearLayout) findViewById(ViewHelper.getId(this, "layout_ad"));
        mHeaderView = findViewById(ViewHelper.getId(this, "header_view"));
        mImageActionSkipView = findViewById(ViewHelper.getId(this, "image_action_skip"));
        mTextActionSkipView = (TextView) findViewById(ViewHelper.getId(this, "text_action_skip"));
        mNativeBannerView = (ImageView) findViewById(ViewHelper.getId(this, "native_banner_view"));

        mAdchoiceView = (LinearLayout) findViewById(ViewHelper.getId(this, "native_adchoice_view"));
        mNativeIcon = (ImageView) findViewById(ViewHelper.getId(this, "native_ad_icon"));
        mTextTitle = (TextView) findViewById(ViewHelper.getId(this, "native_ad_title"));
        mTextBody = (TextView) findViewById(ViewHelper.getId(this, "native_ad_body"));
        mBtnCTA = (Button) findViewById(ViewHelper.getId(this, "native_cta"));

        mImageActionSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        mTextActionSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        // INTERSTITIAL hides the header view and hands control to the manager. ICON and TEXT share
        // the native flow, which differs only in the skip control and the placement id.
        switch (IAdConfig.SplashType.getType(splashTypeShow)) {
            case INTERSTITIAL:
                mHeaderView.setVisibility(View.INVISIBLE);
                initInterstitialAd();
                break;
            case ICON:
            case TEXT:
                initNativeAd();
                break;
        }

        ViewHelper.log("splashTypeShow: " + splashTypeShow);
    }

    private void initNativeAd() {
        if (splashTypeShow.equals(IAdConfig.SplashType.ICON.getValue())) {
            // Goes on if either native flag is on, but the load below uses only this type's flag.
            // For example, type ICON with nt_splash_icon_live false and nt_splash_text_live true
            // passes this check, then loadNativeFb gets false and calls next().
            if (!adConfig.isEnableSplashIconId() && !adConfig.isEnableSplashTextId()) {
                next();
                return;
            }
            // ICON uses the image skip control and TEXT the text one; the other control is hidden.
            mTextActionSkipView.setVisibility(View.GONE);
            mImageActionSkipView.setVisibility(View.VISIBLE);
            loadNativeFb(adConfig.getSplashIconId(), adConfig.isEnableSplashIconId());
        } else {
            if (!adConfig.isEnableSplashIconId() && !adConfig.isEnableSplashTextId()) {
                next();
                return;
            }
            mTextActionSkipView.setVisibility(View.VISIBLE);
            mImageActionSkipView.setVisibility(View.GONE);
            loadNativeFb(adConfig.getSplashTextId(), adConfig.isEnableSplashTextId());
        }
    }

    private void loadNativeFb(String fanId, boolean isEnable) {
        if (!isEnable) {
            next();
        } else {
            // The ad layout stays hidden until onAdLoaded fills it in.
            mNativeAd = new NativeAd(this, fanId);
            mNativeAd.setAdListener(new AbstractAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    try {
                        ViewHelper.log("FB Load Ad Success: ");
                        mBtnCTA.setText(mNativeAd.getAdCallToAction());
                        mTextTitle.setText(mNativeAd.getAdTitle());
                        mTextTitle.setSelected(true);
                        mTextBody.setText(mNativeAd.getAdBody());
                        // Add adChoicesView
                        if (mAdchoiceView.getChildCount() == 0) {
                            // Runs only when the container is empty, so a repeated onAdLoaded does
                            // not add a second AdChoices view.
                            AdChoicesView adChoicesView = new AdChoicesView(SplashAdActivity.this, mNativeAd, true);
                            mAdchoiceView.addView(adChoicesView);
                        }
                        // Load icon and cover images
                        NativeAd.downloadAndDisplayImage(mNativeAd.getAdIcon(), mNativeIcon);
                        NativeAd.downloadAndDisplayImage(mNativeAd.getAdCoverImage(), mNativeBannerView);
                        // Register the CTA button and cover image to listen for clicks.
                        mNativeAd.registerViewForInteraction(mLayoutAd, Arrays.asList(mBtnCTA, mNativeBannerView));
                        // Made visible only after the views are filled in and registered; taps on
                        // the CTA button or the cover image fire onAdClicked.
                        mLayoutAd.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ViewHelper.log("FB Load Ad Success: " + e.getMessage());
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    isUserClickAd = true;
                }

                // On error only a log line is written; the screen stays with its skip controls
                // until the user taps one or presses back.
                @Override
                public void onError(Ad ad, AdError adError) {
                    ViewHelper.log("FB Load Ad Error: ");
                }
            });
            mNativeAd.loadAd();
        }
    }

    private void initInterstitialAd() {
        interstitialAdManager = new InterstitialAdManager(this, new InterstitialAdManager.OnAdInterstitialListener() {
            @Override
            public void onAdClosed() {
                next();
            }
        });
        // Caps, flags and ids are set before show(), which reads them straight away; the listener
        // turns the manager's close report into next().
        interstitialAdManager.setMaxShowCountAdmob(adConfig.getMaxShowOfDayAdmob());
        interstitialAdManager.setMaxShowCountFan(adConfig.getMaxShowOfDayFan());
        interstitialAdManager.setEnableAdmob(adConfig.isEnableAMSplashInterId());
        interstitialAdManager.setEnableFan(adConfig.isEnableFBSplashInterId());

        interstitialAdManager.setAdmobUnitId(adConfig.getAMSplashInterId());
        interstitialAdManager.setFanUnitId(adConfig.getFBSplashInterId());
        interstitialAdManager.show();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }

    private void next() {
        ViewHelper.log("next: ");
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewHelper.log("onResume");
        // Handles the return from a native ad click.
        if (isUserClickAd) {
            isUserClickAd = false;
            next();
        }
        // Handles the return from a shown Google interstitial, which the manager reports only
        // through isAdmobShowed.
        if (interstitialAdManager != null) {
            ViewHelper.log("interstitialAdManager");
            if (interstitialAdManager.isAdmobShowed()) {
                ViewHelper.log("isAdmobShowed");
                next();
            }
        }
    }

    /**
     * Back press skips the ad and goes on to MainActivity instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        next();
    }
}
