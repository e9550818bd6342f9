/*
 * Gives read-only access to ad settings kept in three SharedPreferences sets taken from the
 * properties helper: extraPref holds the splash display type, amPref the Google Mobile Ads unit
 * ids and fbPref the Facebook Audience Network placement ids. Each id getter has a matching
 * isEnable getter that reads the same key with a "_live" suffix. The same key name in amPref and
 * fbPref gives a separate value for each network. One instance is built on first use and reused,
 * so the preference handles come from the context passed on that first call.
 */
package com.norverex.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.meotric.android.MeotricProperties;

public class AppConfig {
    /**
     * Created lazily on the first getInstance call; the context passed on later calls is not used.
     */
    private static AppConfig instance;
    private SharedPreferences extraPref;
    private SharedPreferences amPref;
    private SharedPreferences fbPref;

    public static AppConfig getInstance(Context context) {
        if (instance == null)
            instance = new AppConfig(context);
        return instance;
    }

    private AppConfig(Context context) {
        MeotricProperties properties = MeotricProperties.with(context);
        extraPref = properties.getExtraPreferences();
        amPref = properties.getGADPreferences();
        fbPref = properties.getFANPreferences();
    }

    public String getSplashIconId() {
        return fbPref.getString("nt_splash_icon", "");
    }

    public boolean isEnableSplashIconId() {
        // The splash native flags default to true, while the splash interstitial flags below
        // default to false. Without stored settings, the splash interstitial is therefore off for
        // both networks, but native splash loading is still attempted.
        return fbPref.getBoolean("nt_splash_icon_live", true);
    }

    public String getSplashTextId() {
        return fbPref.getString("nt_splash_text", "");
    }

    public boolean isEnableSplashTextId() {
        return fbPref.getBoolean("nt_splash_text_live", true);
    }

    public String getFBSplashInterId() {
        return fbPref.getString("it_splash", "");
    }

    public boolean isEnableFBSplashInterId() {
        return fbPref.getBoolean("it_splash_live", false);
    }

    public String getAMSplashInterId() {
        return amPref.getString("it_splash", "");
    }

    public boolean isEnableAMSplashInterId() {
        return amPref.getBoolean("it_splash_live", false);
    }

    public String getTypeShow() {
        // SplashAdActivity maps this string through IAdConfig.SplashType; when nothing is stored,
        // the interstitial flow is chosen.
        return extraPref.getString("ad_splash_type", "INTERSTITIAL");
    }

    public int getMaxShowOfDayAdmob() {
        // Daily cap handed to InterstitialAdManager.setMaxShowCountAdmob; 99 applies when the key
        // is absent.
        return amPref.getInt("inter_max_show_of_day", 99);
    }

    public int getMaxShowOfDayFan() {
        return fbPref.getInt("inter_max_show_of_day", 99);
    }

    /**
     * Per-screen ids follow one pattern: it_<screen> holds the id and it_<screen>_live holds the
     * switch, which defaults to enabled.
     */
    public String getAMItSlide() {
        return amPref.getString("it_slide", "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_ID");
    }

    public boolean isEnableAMItSlide() {
        return amPref.getBoolean("it_slide_live", true);
    }
    public String getAMItTrim() {
        return amPref.getString("it_trim", "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_ID");
    }
    public boolean isEnableAMItTrim() {
        return amPref.getBoolean("it_trim_live", true);
    }
    public String getAMItCut() {
        return amPref.getString("it_cut", "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_ID");
    }
    public boolean isEnableAMItCut() {
        return amPref.getBoolean("it_cut_live", true);
    }
    public String getAMItEdit() {
        return amPref.getString("it_edit", "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_ID");
    }
    public boolean isEnableAMItEdit() {
        return amPref.getBoolean("it_edit_live", true);
    }
    public String getAMItCompress() {
        return amPref.getString("it_compress", "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_ID");
    }
    public boolean isEnableAMItCompress() {
        return amPref.getBoolean("it_compress_live", true);
    }
    public String getAMItMyStudio() {
        return amPref.getString("it_mystudio", "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_ID");
    }
    public boolean isEnableAMItMyStudio() {
        return amPref.getBoolean("it_mystudio_live", true);
    }

    /**
     * The fbPref versions mirror the amPref ones above with the same keys, so each screen has its
     * own id and switch for each network.
     */
    public String getFBItSlide() {
        return fbPref.getString("it_slide", "YOUR_PLACEMENT_ID");
    }
    public boolean isEnableFBItSlide() {
        return fbPref.getBoolean("it_slide_live", true);
    }
    public String getFBItTrim() {
        return fbPref.getString("it_trim", "YOUR_PLACEMENT_ID");
    }
    public boolean isEnableFBItTrim() {
        return fbPref.getBoolean("it_trim_live", true);
    }
    public String getFBItEdit() {
        return fbPref.getString("it_edit", "YOUR_PLACEMENT_ID");
    }
    public boolean isEnableFBItEdit() {
        return fbPref.getBoolean("it_edit_live", true);
    }
    public String getFBItCompress() {
        return fbPref.getString("it_compress", "YOUR_PLACEMENT_ID");
    }
    public boolean isEnableFBItCompress() {
        return fbPref.getBoolean("it_compress_live", true);
    }
    public String getFBItMyStudio() {
        return fbPref.getString("it_mystudio", "YOUR_PLACEMENT_ID");
    }
    public boolean isEnableFBItMyStudio() {
        return fbPref.getBoolean("it_mystudio_live", true);
    }
    public String getFBItCut() {
        return fbPref.getString("it_cut", "YOUR_PLACEMENT_ID");
    }
    public boolean isEnableFBItCut() {
        return fbPref.getBoolean("it_cut_live", true);
    }

}
