/*
 * Draws the ShapeData's own Path unchanged; the coordinates copied by the base draw are not used.
 */
package media.video.music.slideshow.effect.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import media.video.music.slideshow.effect.drawing.ShapeData;

public class CurveShape extends BaseShape {

	public CurveShape(ShapeData shapeData) {
		super(shapeData);
	}

	@Override
	public void draw(Canvas canvas,Paint paint) {
		super.draw(canvas,paint);
		canvas.drawPath(path, paint);
	}

	@Override
	public String toString() {
		return "curv";
	}

}
