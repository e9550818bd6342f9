/*
 * Builds a closed star outline from fixed fractions of the start-to-last bounds box and draws it
 * with the given Paint.
 */
package media.video.music.slideshow.effect.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import media.video.music.slideshow.effect.drawing.ShapeData;

public class StarShape extends BaseShape {

	public StarShape(ShapeData shapeData) {
		super(shapeData);
	}

	// five-pointed star fitted into the bounding box
	@Override
	public void draw(Canvas canvas,Paint paint) {
		super.draw(canvas, paint);
		float w = endX - startX;
		float h = endY - startY;
		// This local Path shadows the base field, so the ShapeData's path is not drawn. In a 100
		// by 100 box at (0,0), the path starts at the top tip (50,0), then goes to (61.8,36.3) and
		// to (100,36.3).
		Path path = new Path();
		path.moveTo(startX + w / 2, startY);
		path.lineTo(startX + 0.61803F * w, startY + 0.363F * h);
		path.lineTo(endX, startY + 0.363F * h);
		path.lineTo(startX + 0.691F * w, startY + 0.58778F * h);
		path.lineTo(startX + 0.86327F * w, endY);
		path.lineTo(startX + w / 2, startY + 0.736F * h);
		path.lineTo(startX + 0.1367F * w, endY);
		path.lineTo(startX + 0.309F * w, startY + 0.58778F * h);
		path.lineTo(startX, startY + 0.363F * h);
		path.lineTo(startX + 0.38197F * w, 0.363F * h + startY);
		path.lineTo(w / 2 + startX, startY);
		path.close();
		canvas.drawPath(path, paint);
	}

}
