/*
 * Exposes a shape's PenPoint bounds and its Path, which BaseShape reads on every draw, and accepts
 * the ShapePainter that draws it.
 */
package media.video.music.slideshow.effect.drawing;

import android.graphics.Path;

import media.video.music.slideshow.effect.pen.PenPoint;

public interface ShapeData{
	void setPainter(ShapePainter shapePainter);
	PenPoint getBounds();
	Path getPath();
}
