/*
 * Server answer for the music store: its categories under musicTypelist and its tags under
 * musicTaglist.
 */
package media.video.music.slideshow.effect.gsonentity;

import java.util.List;

public class MaterialMusicCategoryResult {

    private List<MaterialCategory> musicTypelist;
    private List<MusicTag> musicTaglist;

    public List<MaterialCategory> getMusicTypelist() {
        return musicTypelist;
    }

    public List<MusicTag> getMusicTaglist() {
        return musicTaglist;
    }
}
