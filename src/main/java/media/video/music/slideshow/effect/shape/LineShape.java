/*
 * Draws a straight line from the bounds' start point (x, y) to its last point (lastX, lastY), as
 * read by the base draw.
 */
package media.video.music.slideshow.effect.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import media.video.music.slideshow.effect.drawing.ShapeData;

public class LineShape extends BaseShape {

	public LineShape(ShapeData shapeData) {
		super(shapeData);
	}

	@Override
	public void draw(Canvas canvas,Paint paint) {
		super.draw(canvas, paint);
		canvas.drawLine(startX, startY, endX, endY, paint);
	}

	@Override
	public String toString() {
		return " line";
	}

}
