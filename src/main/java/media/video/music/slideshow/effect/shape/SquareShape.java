/*
 * Draws a square anchored at the start point, with its side taken from the smaller of the
 * horizontal and vertical drag distances.
 */
package media.video.music.slideshow.effect.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import media.video.music.slideshow.effect.drawing.ShapeData;

public class SquareShape extends BaseShape {

	public SquareShape(ShapeData shapeData) {
		super(shapeData);
	}

	@Override
	public void draw(Canvas canvas,Paint paint) {
		super.draw(canvas, paint);
		// Same-sign drags use the smaller delta directly; e.g. (0,0) to (10,4) gives rect 0,0,4,4.
		// Opposite-sign drags negate it so the square grows toward the drag; e.g. (0,0) to (10,-4)
		// gives right edge 0+0-(-4)=4 and bottom -4.
		if ((endY > startY && endX > startX) || (endY < startY && endX < startX)) {
			if (Math.abs(endX - startX) > Math.abs(endY - startY)) {
				canvas.drawRect(startX, startY, startX + endY - startY, endY, paint);
			} else {
				canvas.drawRect(startX, startY, endX, startY + endX - startX, paint);
			}
		} else {
			if (Math.abs(endX - startX) > Math.abs(endY - startY)) {
				canvas.drawRect(startX, startY, startX + startY - endY, endY, paint);
			} else {
				canvas.drawRect(startX, startY, endX, startY + startX - endX, paint);
			}

		}

	}

	@Override
	public String toString() {
		return "Square";
	}

}
