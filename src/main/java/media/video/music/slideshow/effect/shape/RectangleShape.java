/*
 * Draws the axis-aligned rectangle whose opposite corners are the bounds' start and last points,
 * as read by the base draw.
 */
package media.video.music.slideshow.effect.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import media.video.music.slideshow.effect.drawing.ShapeData;

public class RectangleShape extends BaseShape {

	public RectangleShape(ShapeData shapeData) {
		super(shapeData);
	}

	@Override
	public void draw(Canvas canvas,Paint paint) {
		super.draw(canvas, paint);
		canvas.drawRect(startX, startY, endX, endY, paint);
	}

	@Override
	public String toString() {
		return "rectangle";
	}

}
