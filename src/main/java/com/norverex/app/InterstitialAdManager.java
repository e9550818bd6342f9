/*
 * Runs one interstitial attempt across two ad networks with a daily show cap for each unit. show()
 * checks the enable flags, the caps and connectivity, opens a loading dialog, and starts with the
 * Facebook Audience Network request. loadFaceBook and loadAdmob hand over to each other when their
 * network is disabled, capped or fails to load. isFacebookRequest and isAdmobRequest make sure
 * each network gets one turn per attempt. Failures and Facebook dismissals end with onAdClosed,
 * while a shown Google interstitial is reported only through isAdmobShowed. Show counts live in a
 * private preferences file, keyed by unit id, and are zeroed when the stored day changes. Ids,
 * flags and caps must be set before show().
 */
package com.norverex.app;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.meotric.android.MeotricProperties;

import java.util.Calendar;

public class InterstitialAdManager {
    /**
     * For Admob ads
     **/
    private InterstitialAd admobInterstitialAd;
    private String admobUnitId;

    /**
     * For Facebook ads
     **/
    private com.facebook.ads.InterstitialAd facebookInterstitialAd;
    private String fanUnitId;
    /**
     * Both networks start disabled; show() ends at once unless at least one is enabled.
     */
    private boolean isEnableFan = false;
    private boolean isEnableAdmob = false;

    private Dialog loadDialog;
    private Context context;
    private SharedPreferences interSharedPreferences;
    /**
     * Set when a network takes its turn in the current attempt, whether it loaded or was skipped;
     * cleared by show() and adClosed().
     */
    private boolean isAdmobRequest = false;
    private boolean isFacebookRequest = false;
    /**
     * Set once a Google interstitial is shown and cleared only through setAdmobShowed. That ad has
     * no close callback, so callers check this flag on resume.
     */
    private boolean isAdmobShowed;

    private OnAdInterstitialListener listener;

    public InterstitialAdManager(Context context, OnAdInterstitialListener l) {
        this.context = context;
        interSharedPreferences = context.getSharedPreferences("inter_sharepref", Context.MODE_PRIVATE);
        // Zeroes counts from an earlier day before any cap check reads them.
        resetDay();
        listener = l;
        if (MeotricProperties.with(context).isRestricted())
            adClosed();
    }

    private void loadAdmob() {
        // Getting here a second time in one attempt means both networks have had their turn, so
        // the attempt ends.
        if (isAdmobRequest) {
            cancelLoadingDialog();
            adClosed();
            return;
        }

        // A disabled or capped network is marked as tried and hands over to the other one. show()
        // rules out both disabled or both capped; if one is disabled and the other capped, the
        // hand-back finds its request flag set and the flow ends there.
        if (!isEnableAdmob || isMaxShowAdmob()) {
            isAdmobRequest = true;
            loadFaceBook();
            return;
        }
        if (TextUtils.isEmpty(admobUnitId)) {
            cancelLoadingDialog();
            adClosed();
            return;
        }
        isAdmobRequest = true;
        // The count rises when the request is made, not when an ad shows, so failed loads also use
        // up the cap. With a cap of 3, three failed loads leave this network capped for the day.
        countShowAdmob(getShowCountAdmob() + 1);
        admobInterstitialAd = new InterstitialAd(context);
        admobInterstitialAd.setAdUnitId(admobUnitId);
        admobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Load ads success
                cancelLoadingDialog();
                try {
                    // The ad is shown straight from the load callback, right after the loading
                    // dialog is dismissed.
                    admobInterstitialAd.show();
                    isAdmobShowed = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdFailedToLoad(int error) {
                // Falls back to the other network only if that network is enabled, under its cap
                // and not yet tried; otherwise the attempt ends.
                if (isEnableFan && !isMaxShowFan() && !isFacebookRequest) {
                    loadFaceBook();
                } else {
                    cancelLoadingDialog();
                    adClosed();
                }
            }
        });
        admobInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void loadFaceBook() {
        if (isFacebookRequest) {
            cancelLoadingDialog();
            adClosed();
            return;
        }

        if (!isEnableFan || isMaxShowFan()) {
            isFacebookRequest = true;
            loadAdmob();
            return;
        }
        if (TextUtils.isEmpty(fanUnitId)) {
            cancelLoadingDialog();
            adClosed();
            return;
        }
        isFacebookRequest = true;
        countShowFan(getShowCountFan() + 1);
        facebookInterstitialAd = new com.facebook.ads.InterstitialAd(context, fanUnitId);
        facebookInterstitialAd.setAdListener(new AbstractAdListener() {
            // This is the only path that reports a close after an ad was actually on screen; the
            // Google listener above has no such callback.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Continue action

                adClosed();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Show Interstitial Ad
                cancelLoadingDialog();

                try {
                    facebookInterstitialAd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    // If show throws, the attempt still ends, so the caller is not left waiting
                    // for a close.
                    adClosed();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (isEnableAdmob && !isMaxShowAdmob() && !isAdmobRequest) {
                    loadAdmob();
                } else {
                    cancelLoadingDialog();
                    adClosed();
                }
            }
        });
        facebookInterstitialAd.loadAd();
    }

    public int getLastDay() {
        return interSharedPreferences.getInt("last_day", -1);
    }

    public void countShowAdmob(int count) {
        // The key includes the unit id, so managers that share an id also share one daily count.
        interSharedPreferences.edit().putInt("count_" + admobUnitId, count).apply();
    }

    public int getShowCountAdmob() {
        return interSharedPreferences.getInt("count_" + admobUnitId, 0);
    }

    public int getShowCountFan() {
        return interSharedPreferences.getInt("count_" + fanUnitId, 0);
    }

    public void countShowFan(int count) {
        interSharedPreferences.edit().putInt("count_" + fanUnitId, count).apply();
    }

    public void setMaxShowCountAdmob(int count) {
        // Each cap is stored under one fixed key per network, not per unit id, so the last value
        // set applies to every unit of that network.
        interSharedPreferences.edit().putInt("max_show_admob", count).apply();
    }

    public void setMaxShowCountFan(int count) {
        interSharedPreferences.edit().putInt("max_show_fan", count).apply();
    }

    public void resetDay() {
        // Calendar.DATE is the day of the month (1 to 31), so a new day is detected whenever that
        // number differs from the stored one. On a first run the stored value is -1, so the reset
        // happens.
        int currentDay = Calendar.getInstance().get(Calendar.DATE);
        if (getLastDay() != currentDay) {
            SharedPreferences.Editor editor = interSharedPreferences.edit().putInt("last_day", currentDay);
            // Every count_ key is zeroed in the same editor as last_day, so the new day and the
            // cleared counts are applied together.
            for (String key : interSharedPreferences.getAll().keySet()) {
                if (key.startsWith("count_")) {
                    editor.putInt(key, 0);
                }
            }
            editor.apply();
        }
    }

    public boolean isMaxShowAdmob() {
        // Capped when the stored count equals the cap. For example, with max_show_admob 3 and
        // count_<id> 3, this returns true and loadAdmob hands over to the other network.
        return getShowCountAdmob() ==
                interSharedPreferences.getInt("max_show_admob", 99);
    }

    public boolean isMaxShowFan() {
        return getShowCountFan() ==
                interSharedPreferences.getInt("max_show_fan", 99);
    }

    public void setAdmobUnitId(String admobUnitId) {
        this.admobUnitId = admobUnitId;
    }

    public void setFanUnitId(String fanUnitId) {
        this.fanUnitId = fanUnitId;
    }

    public void setEnableFan(boolean enableFan) {
        isEnableFan = enableFan;
    }

    public void setEnableAdmob(boolean enableAdmob) {
        isEnableAdmob = enableAdmob;
    }

    public void show() {
        // One network disabled on its own is fine; both disabled, or both capped, ends the attempt
        // at once with no dialog.
        if (!isEnableAdmob && !isEnableFan) {
            // Goto next intent
            adClosed();
        } else if (isMaxShowAdmob() && isMaxShowFan()) {
            // Goto next intent
            adClosed();
        } else {
            if (!isConnected(context)) {
                // Goto next intent
                adClosed();
            } else {
                createDialogLoading();
                // Clears both turn flags so this attempt can try each network once, starting with
                // the Facebook request.
                isAdmobRequest = false;
                isFacebookRequest = false;
                loadFaceBook();
            }
        }
    }

    public boolean isAdmobShowed() {
        return isAdmobShowed;
    }

    public void setAdmobShowed(boolean admobShowed) {
        isAdmobShowed = admobShowed;
    }

    private void adClosed() {
        // Clearing the flags here lets a later show() start fresh, even when this attempt ended
        // partway.
        isFacebookRequest = false;
        isAdmobRequest = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    private void createDialogLoading() {
        // A new dialog is made for each show(). Its close icon appears after 4000 ms, giving the
        // user a way out of a slow load.
        loadDialog = new Dialog(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        try {
            loadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        } catch (Exception e) {
            e.printStackTrace();
        }

        View layoutInflater = LayoutInflater.from(context).inflate(ViewHelper.getLayout(context, "view_ad_loading"), null, false);
        loadDialog.setContentView(layoutInflater);
        final ImageView ivCloseDialog = (ImageView) layoutInflater.findViewById(ViewHelper.getId(context, "iv_close_dialog"));
        ivCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A manual close ends the attempt and detaches the ad listeners, so a load that
                // finishes later no longer triggers show.
                cancelLoadingDialog();
                adClosed();
                releaseListener();
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ivCloseDialog.setVisibility(View.VISIBLE);
            }
        }, 4000);

        cancelLoadingDialog();

        try {
            loadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Back presses and outside taps do not dismiss it; only the close icon or a load result
        // does.
        loadDialog.setCanceledOnTouchOutside(false);
        loadDialog.setCancelable(false);
        loadDialog.show();
    }

    private void cancelLoadingDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    private void releaseListener() {
        try {
            if (admobInterstitialAd != null) {
                admobInterstitialAd.setAdListener(null);
            }
            if (facebookInterstitialAd != null) {
                facebookInterstitialAd.setAdListener(null);
                facebookInterstitialAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        // True only when there is an active network that is connected; a null NetworkInfo counts
        // as offline.
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected());
    }

    public interface OnAdInterstitialListener {
        void onAdClosed();
    }
}
