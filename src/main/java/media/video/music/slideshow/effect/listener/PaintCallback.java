package media.video.music.slideshow.effect.listener;

/**
 * Told when a stroke on the paint view begins and ends.
 */
public interface PaintCallback {
    void onBegin();

    void onEnd();
}
