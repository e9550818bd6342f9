/*
 * Read-only. unlock_interval_day stays 0 and videolist stays null when never set.
 */
package media.video.music.slideshow.effect.bean;

import java.util.List;

/**
 * The ad server's answer for the charging lock screen: the videos it shows and how many days an
 * unlock lasts.
 */
public class PowerAdResponse {

    private int unlock_interval_day;
    private List<Video> videolist;

    public int getUnlock_interval_day() {
        return unlock_interval_day;
    }

    public List<Video> getVideolist() {
        return videolist;
    }

    /**
     * One lock-screen video: a title, a thumbnail address and a source address, each a read-only
     * string that is null when unset.
     */
    public static class Video {
        private String title;
        private String thumbnail_url;
        private String source_url;

        public String getTitle() {
            return title;
        }

        public String getThumbnail_url() {
            return thumbnail_url;
        }

        public String getSource_url() {
            return source_url;
        }
    }
}
