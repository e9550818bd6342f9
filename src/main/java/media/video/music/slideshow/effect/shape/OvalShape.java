/*
 * Draws an oval inscribed in the box spanned by the bounds' start and last points.
 */
package media.video.music.slideshow.effect.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import media.video.music.slideshow.effect.drawing.ShapeData;

public class OvalShape extends BaseShape {
	/**
	 * Reused across calls so no RectF is allocated per draw; set overwrites it each time.
	 */
	RectF rect=new RectF();
	
	public OvalShape(ShapeData shapeData) {
		super(shapeData);
	}

	@Override
	public void draw(Canvas canvas,Paint paint) {
		super.draw(canvas, paint);
		rect.set(startX, startY, endX, endY);
		canvas.drawOval(rect, paint);
	}

	@Override
	public String toString() {
		return " oval";
	}

}
