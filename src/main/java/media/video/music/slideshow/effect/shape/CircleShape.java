/*
 * Draws a circle whose diameter is the segment between the bounds' start and last points.
 */
package media.video.music.slideshow.effect.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import media.video.music.slideshow.effect.drawing.ShapeData;

public class CircleShape extends BaseShape {

	public CircleShape(ShapeData shapeData) {
		super(shapeData);
	}

	@Override
	public void draw(Canvas canvas,Paint paint) {
		// A null canvas or paint draws nothing.
		if(canvas != null && paint != null){
			super.draw(canvas, paint);
			float x=(startX+endX)/2;
			float y=(startY+endY)/2;
			// The center is the segment's midpoint and the radius half its length; e.g. (0,0) to
			// (6,8) gives center (3,4) and radius 5.
			float radius=(float) Math.sqrt(Math.pow((startX-endX), 2)+Math.pow((startY-endY), 2))/2;
			canvas.drawCircle(x,y,radius, paint);
		}
	}

	@Override
	public String toString() {
		return " circle";
	}

}
