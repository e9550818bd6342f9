/*
 * Four screen orientations: portrait and landscape, each normal or reversed.
 */
package media.video.music.slideshow.effect.util;

public
enum ScreenOrientation {
    PORTRAIT,
   PORTRAIT_REVERSE,
   LANDSCAPE,
   LANDSCAPE_REVERSE
}
