/*
 * Getters only. A list that was never set stays null rather than empty, so callers check it before
 * iterating.
 */
package media.video.music.slideshow.effect.bean;

import java.util.List;

/**
 * The ad server's answer to the app's own ad request: the apps to promote on the home and the
 * share result screens.
 */
public class MySelfAdResponse {

    private List<AdAppInfo> homeAppList;
    private List<AdAppInfo> shareAppList;

    public List<AdAppInfo> getHomeAppList() {
        return homeAppList;
    }

    public List<AdAppInfo> getShareAppList() {
        return shareAppList;
    }
}
