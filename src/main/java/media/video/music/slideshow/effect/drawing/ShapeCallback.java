/*
 * Two no-argument hooks, onBegin and onEnd, that implementers use to bracket an operation.
 */
package media.video.music.slideshow.effect.drawing;

public interface ShapeCallback {
	void onBegin();
	void onEnd();
}
