/*
 * Public fields with no logic. Unset ints stay 0 and unset strings stay null, and type and id are
 * not range-checked here.
 */
package media.video.music.slideshow.effect.bean;

/**
 * One advert of the home or store banner, as ServerApi reads it from the ads server.
 */
public class HomeAdvViewBean {

    public int id;
    public String name;
    public int type;
    public String advert_activity;
    public String advert_url;
    public String pic_url;
}
