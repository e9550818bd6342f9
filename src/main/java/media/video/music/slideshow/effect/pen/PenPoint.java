/*
 * Holds a stroke's start and current points as plain public floats that callers write and read
 * directly.
 */
package media.video.music.slideshow.effect.pen;

/**
 * Where a stroke started (x, y: the press point) and where it is now (lastX, lastY). A pen hands
 * this out as its bounds, and shapes draw between the two corners.
 */
public class PenPoint {
    public float x;
    public float y;
    public float lastX;
    public float lastY;
}
