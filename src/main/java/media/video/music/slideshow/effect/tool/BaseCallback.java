package media.video.music.slideshow.effect.tool;

/**
 * What a settings adapter hands back to its screen; an adapter starts with an empty one.
 */
public interface BaseCallback {
}
