/*
 * Draw hook implemented by BaseShape and its subclasses, given a Canvas and a Paint.
 */
package media.video.music.slideshow.effect.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface ShapePainter {
	void draw(Canvas canvas, Paint paint);
}
