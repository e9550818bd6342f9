/*
 * Plain bean for one channel entry, which ChannelAdHandle reads by index as it walks a placement's
 * channel list.
 */
package media.video.music.slideshow.effect.ads;

/**
 * One entry of a placement's ad channel list: the network name (one of the AdConfig names) and
 * the unit id to load it with ("" for the network's default id).
 */
public class AdItem {
    private String name;
    /**
     * Read through getAd_id; ChannelAdHandle sets it to an empty string for each default channel
     * it builds.
     */
    private String ad_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAd_id() {
        return ad_id;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }
}
