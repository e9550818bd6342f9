/*
 * Filled from the search service's JSON by field name. Each GIF has an id and two renditions:
 * downsized and a still image of fixed height. Each rendition has a url and a size, which is kept
 * as a string.
 */
package media.video.music.slideshow.effect.gsonentity;

/**
 * One GIF of the GIF search service's answer, with the renditions the app shows and downloads.
 */
public class GiphyList {

    private String id;
    private Images images;

    public String getId() {
        return id;
    }

    public Images getImages() {
        return images;
    }

    public static class Images {
        private Image downsized;
        private Image fixed_height_still;

        public Image getDownsized() {
            return downsized;
        }

        public Image getFixed_height_still() {
            return fixed_height_still;
        }
    }

    public static class Image {
        private String url;
        private String size;

        public String getUrl() {
            return url;
        }

        public String getSize() {
            return size;
        }
    }
}
