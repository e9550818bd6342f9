/*
 * A colour choice that holds its colour resource in index.
 */
package media.video.music.slideshow.effect.model;

/**
 * A background colour choice: index is its colour resource.
 */
public class BackgroundColor {

    public int index;

    public BackgroundColor(int index) {
        this.index = index;
    }
}
