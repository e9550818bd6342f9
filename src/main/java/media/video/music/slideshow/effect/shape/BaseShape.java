/*
 * Common ShapePainter base. draw pulls the bounds and Path from the ShapeData and copies the
 * bounds' start and last coordinates into fields. Subclasses read those fields after calling
 * super.draw.
 */
package media.video.music.slideshow.effect.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import media.video.music.slideshow.effect.drawing.ShapeData;
import media.video.music.slideshow.effect.drawing.ShapePainter;
import media.video.music.slideshow.effect.pen.PenPoint;

public class BaseShape implements ShapePainter {
	protected ShapeData shape;
	/**
	 * All four coordinates stay 0 until the first draw call.
	 */
	protected float startX = 0.0F, startY = 0.0F, endX = 0.0F, endY = 0.0F;
	Path path;
	protected PenPoint bounds;

	BaseShape(ShapeData shapeData) {
		assert (shapeData != null);
		shape = shapeData;
	}

	@Override
	public void draw(Canvas canvas,Paint paint) {
		bounds=shape.getBounds();
		path = shape.getPath();
		startX = bounds.x;
		startY = bounds.y;
		endX = bounds.lastX;
		endY = bounds.lastY;

	}

}
