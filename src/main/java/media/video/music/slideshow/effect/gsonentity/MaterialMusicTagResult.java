/*
 * Server answer listing music tag groups, each with its own tags.
 */
package media.video.music.slideshow.effect.gsonentity;

import java.util.List;

public class MaterialMusicTagResult {

    private List<MusicAllTag> musicTaglist;

    public List<MusicAllTag> getMusicTaglist() {
        return musicTaglist;
    }
}
