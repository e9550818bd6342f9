/*
 * Stroke-building contract: move, line and end coordinates, a finished flag, and rendering onto a
 * Canvas.
 */
package media.video.music.slideshow.effect.drawing;

import android.graphics.Canvas;

public interface Sketch {
	boolean isFinished();
	void setEnd(float x, float y);
	void lineTo(float x, float y);
	void drawTo(Canvas canvas);
	void moveTo(float x, float y);
}
