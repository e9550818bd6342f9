package media.video.music.slideshow.effect.tool;

/**
 * What an adapter hands back to its screen; an adapter starts with an empty one.
 */
public interface AdapterCallback {
}
