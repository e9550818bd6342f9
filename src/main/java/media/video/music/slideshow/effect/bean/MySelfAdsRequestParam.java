/*
 * Setters only: callers fill it field by field before it is sent. Because the field names are the
 * keys, renaming any field changes the request.
 */
package media.video.music.slideshow.effect.bean;

/**
 * The parameters of the app's own ad requests (the apps it promotes, the lock-screen videos),
 * sent as JSON with these names.
 */
public class MySelfAdsRequestParam {

    private String actionId;
    private String pkgName;
    private String umengChannel;
    private String osType;
    private String appVerName;
    /**
     * appVerCode is the only number. Every other value is text, and a String left unset stays
     * null.
     */
    private int appVerCode;
    private String lang;
    private String requesId;

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setUmengChannel(String umengChannel) {
        this.umengChannel = umengChannel;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setAppVerName(String appVerName) {
        this.appVerName = appVerName;
    }

    public void setAppVerCode(int appVerCode) {
        this.appVerCode = appVerCode;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setRequesId(String requesId) {
        this.requesId = requesId;
    }
}
