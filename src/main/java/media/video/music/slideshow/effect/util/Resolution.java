package media.video.music.slideshow.effect.util;

/**
 * A width and a height in pixels.
 */
public class Resolution {
    private int width;
    private int height;

    public Resolution(int width, int height) {
        set(width, height);
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
