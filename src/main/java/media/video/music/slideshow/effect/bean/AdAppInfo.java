/*
 * Getters only, so the fields are filled from outside this class.
 */
package media.video.music.slideshow.effect.bean;

/**
 * One app the app's own ads promote, as the ad server lists it.
 */
public class AdAppInfo {

    private String package_name;
    private String icon_url;
    private int is_preload;
    private String app_name;
    private String click_url;
    private String app_brief;
    /**
     * is_preload and is_ad are ints that stay 0 when never set. The String fields stay null.
     */
    private int is_ad;

    public String getPackage_name() {
        return package_name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public int getIs_preload() {
        return is_preload;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getClick_url() {
        return click_url;
    }

    public String getApp_brief() {
        return app_brief;
    }

    public int getIs_ad() {
        return is_ad;
    }
}
