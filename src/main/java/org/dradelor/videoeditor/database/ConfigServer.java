/*
 * Builds each server address by appending a fixed path to getServerUrl(), which reads the JVM
 * system property and falls back to the default constant. The getters call it afresh rather than
 * using the SERVER_URL field. A property set after class loading therefore reaches them but leaves
 * SERVER_URL unchanged.
 */
package org.dradelor.videoeditor.database;

/**
 * Addresses of the app's servers (material store, ads and start-up config, badge, downloads).
 * They all come from one setting, the system property "app.server.url", which points at this
 * machine unless it is set: http://127.0.0.1:8642, where the material server of stubs/ listens
 * when started by hand.
 */
public class ConfigServer {

    /**
     * Setting this with System.setProperty points every getter at another base from the next call
     * on.
     */
    public static final String SERVER_PROPERTY = "app.server.url";

    public static final String DEFAULT_SERVER = "http://127.0.0.1:8642";

    /** Base address of the server, read from the setting when the class loads. */
    public static String SERVER_URL = getServerUrl();

    /** Debug switch between the release and the test address; both are the one setting here. */
    public static boolean isConnRelUrl = true;

    /** Access token added to the ads requests when not empty. */
    public static String token = "";

    /** Read on every call, so a changed setting applies to the next request. */
    public static String getServerUrl() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    /** Base of the zone API; its callers append the path ("/themeClient/getThemes.htm"). */
    public static String getZoneUrl(boolean request) {
        // The request flag is not read; the bare base comes back either way.
        return getServerUrl();
    }

    /** Ends inside a query: callers append the action name and "&name=value" pairs. */
    public static String getMaterialUrl(boolean request) {
        // Example: appending an action a and &id=3 gives the base plus
        // /materialClient/api.htm?act=a&id=3.
        return getServerUrl() + "/materialClient/api.htm?act=";
    }

    /** Ends inside a query: callers append the action name and "&name=value" pairs. */
    public static String getAdsUrl() {
        return getServerUrl() + "/adsClient/api.htm?act=";
    }

    /** Ends inside a query: callers append the action name and "&name=value" pairs. */
    public static String getBadgeAppIconUrl() {
        return getServerUrl() + "/badgeClient/api.htm?act=";
    }

    /** Base of the GIF search API; callers append "/v1/stickers/trending?..." or ".../search?...". */
    public static String getGiphyUrl() {
        return getServerUrl() + "/giphy";
    }

    public static String getVSZoneUrl() {
        // Same bare base as getZoneUrl.
        return getServerUrl();
    }

    /** Ends with '/': callers append the GIF's file name. */
    public static String getEditGifUrl() {
        return getServerUrl() + "/editGif/";
    }

    /** The native library download of the given type. */
    public static String getSoDownloadUrl(int type) {
        // type is appended as a decimal number: type 2 ends the address in so.htm?type=2.
        return getServerUrl() + "/download/so.htm?type=" + type;
    }
}
