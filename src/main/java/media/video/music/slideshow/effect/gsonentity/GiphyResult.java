/*
 * Filled from JSON: the page's GIFs sit under the key data.
 */
package media.video.music.slideshow.effect.gsonentity;

import java.util.List;

/**
 * A page of the GIF search service's answer.
 */
public class GiphyResult {

    private List<GiphyList> data;

    public List<GiphyList> getData() {
        return data;
    }
}
