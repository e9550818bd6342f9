/*
 * Defines string constants that name ad networks, plus arrays of those names for each named ad
 * slot. AD_TAG is the log tag the ad classes pass to LogUtil. The two APPWALL_ strings are plain
 * values with no link to the arrays.
 */
package media.video.music.slideshow.effect.ads;

public class AdConfig {
    public static final String AD_TAG = "video_show_ad_log";
    public static final String AD_MOBVISTA = "MOBVISTA";

    public static final String AD_GLISPA = "GLISPANEWAPI";
    public static final String AD_MOBILECORE = "MOBILECORE";
    public static final String AD_FACEBOOK = "FACEBOOK";
    public static final String AD_BATMOBI = "BATMOBI";
    public static final String AD_BAIDU = "BAIDU";
    public static final String AD_MOBPOWER = "MOBPOWER";
    public static final String AD_APPSNT = "APPSNT";

    public static final String AD_INSTALL_WATERMARK = "ad_install_watermark";
    public static final String AD_INSTALL_MATERIAL = "ad_install_material";

    /**
     * Each array holds only the constants declared above, and several networks appear in more than
     * one array. Changing a constant's value therefore changes every array that uses it.
     */
    public static final String[] SHUFFLE_ADS = {AD_GLISPA, AD_FACEBOOK};
    public static final String[] APPWALL_ADS = {AD_GLISPA};
    public static final String[] APPBANNER_ADS = {AD_GLISPA, AD_MOBILECORE};
    public static final String[] EXITAPP_ADS = {AD_FACEBOOK, AD_BAIDU, AD_BATMOBI};
    public static final String[] SHARE_ADS = {AD_FACEBOOK, AD_BAIDU, AD_BATMOBI};
    public static final String[] APPSTICKER_ADS = {AD_FACEBOOK, AD_BATMOBI};
    public static final String[] MATERIAL_ADS = {AD_FACEBOOK, AD_BAIDU, AD_BATMOBI};
    public static final String[] INCENTIVE_CHANNEL_ADS = {AD_BAIDU, AD_FACEBOOK, AD_BATMOBI};
    public static final String[] INCENTIVE_MATERIAL_ADS = {AD_BAIDU, AD_FACEBOOK, AD_BATMOBI};

    public static final String[] MATERIAL_LIST_ADS = {AD_BAIDU, AD_FACEBOOK, AD_BATMOBI};
    public static final String[] MySTUDIO_ADS = {AD_FACEBOOK, AD_BAIDU, AD_BATMOBI};


    /**
     * POWER_ADS is the only array that contains APPSNT, and POWER_APP_WALL the only one that
     * contains MOBVISTA.
     */
    public static final String[] POWER_ADS = {AD_BAIDU, AD_APPSNT};

    public static final String[] POWER_APP_WALL = {AD_MOBVISTA, AD_MOBILECORE};

    public static final String APPWALL_SYSTEM = "system";

    public static final String APPWALL_CHANNEL = "channel";


}
