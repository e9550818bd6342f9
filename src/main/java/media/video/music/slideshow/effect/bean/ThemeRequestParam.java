/*
 * Setters only: the object is filled and then sent, with each field name as its JSON key, so a
 * rename changes the request.
 */
package media.video.music.slideshow.effect.bean;

/**
 * The parameters of a material list or version request to the zone server, sent as JSON with
 * these names.
 */
public class ThemeRequestParam {

    private String actionId;
    private String lang;
    private String materialType;
    private String osType;
    private String pkgName;
    /**
     * startId is the only number here. versionCode is a String, so a numeric code must be passed
     * in as text.
     */
    private int startId;
    private String versionCode;
    private String versionName;
    private String screenResolution;

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setMaterialType(String materialType) {
        this.materialType = materialType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setStartId(int startId) {
        this.startId = startId;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }
}
