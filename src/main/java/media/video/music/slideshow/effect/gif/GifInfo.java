/*
 * A plain holder filled by a GIF parse; durationMs stays 0 until it is set.
 */
package media.video.music.slideshow.effect.gif;

/**
 * What a parse of a GIF file tells: how long one play of it lasts, in ms.
 */
public class GifInfo {

    public int durationMs;
}
