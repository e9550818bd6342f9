/*
 * A tag group from MaterialMusicTagResult: a name and icon, plus the MusicTag entries in taglist.
 */
package media.video.music.slideshow.effect.gsonentity;

import java.util.List;

/**
 * A group of music tags, with the tags it holds.
 */
public class MusicAllTag {

    private String name;
    private String icon_url;
    private List<MusicTag> taglist;

    public String getName() {
        return name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public List<MusicTag> getTaglist() {
        return taglist;
    }
}
