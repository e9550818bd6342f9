/*
 * A plain holder with no checks. Nothing here ties orientationType to width and height, so whoever
 * fills it keeps them consistent.
 */
package media.video.music.slideshow.effect.bean;

/**
 * The shown size of one clip, as MediaDatabase.getClipType lists it. orientationType is 0 for a
 * landscape clip, 1 for a portrait one and 2 for a square one.
 */
public class MediaClipBean {

    public int width;
    public int height;
    public int orientationType;
}
