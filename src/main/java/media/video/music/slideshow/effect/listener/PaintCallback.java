package media.video.music.slideshow.effect.listener;

import media.video.music.slideshow.effect.drawing.ShapeCallback;

/**
 * Told when a stroke on the paint view begins and ends: the pad's ShapeCallback under the name the
 * blank-clip screen uses.
 */
public interface PaintCallback extends ShapeCallback {
}
