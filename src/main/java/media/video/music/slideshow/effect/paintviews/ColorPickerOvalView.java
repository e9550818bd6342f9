/*
 * Shows a single filled circle in the current colour, sized from the view's padded area.
 * onSizeChanged builds the padded bounds, shrinks them by one pixel per side into innerBounds and
 * sizes an indicator drawable to match. onDraw reads innerBounds, so it depends on a size change
 * having happened first. setColor and setBorderColor store the value and request a redraw.
 */
package media.video.music.slideshow.effect.paintviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorPickerOvalView extends View {
	
	private Paint fillPaint;
	private Paint circlePaint;
    private RectF bounds;

	/**
	 * Starts at 1.0 and is replaced by the display density in initPaints; it scales the indicator
	 * size.
	 */
	private float density = 1.0f;
    private RectF innerBounds;
	private IndicatorDrawable indicator;
	private int borderColor = Color.WHITE;
	private int color = Color.WHITE;

	public ColorPickerOvalView(Context context) {
		this(context, null);
	}

	public ColorPickerOvalView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPickerOvalView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}
	
	/**
	 * Anti-aliasing on the circle paint smooths the curved edge; the density read here is used
	 * later in computeBounds.
	 */
	private void initPaints() {
		fillPaint = new Paint();
		circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		
		density = getContext().getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The circle is centred at half the inner width and height measured from the canvas
		// origin, with a radius of half the inner height; for a 40x40 view without padding,
		// innerBounds is 1..39, so the centre is (19,19) and the radius is 19.
		RectF r = innerBounds;
		
		circlePaint.setColor(color);
		canvas.drawCircle(r.width() / 2, r.height() / 2, r.height() / 2, circlePaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec mode is ignored, so the view always takes the full size the parent offers.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Rebuilt on every size change, so a padding change only takes effect at the next resize.
		bounds = new RectF();
		bounds.left = getPaddingLeft();
		bounds.right = w - getPaddingRight();
		bounds.top = getPaddingTop();
		bounds.bottom = h - getPaddingBottom();
		computeBounds();
	}

	private void computeBounds() {
		RectF r = bounds;
		
		// A one-pixel inset on each side keeps the anti-aliased edge inside the view.
		float left = r.left+1;
		float top = r.top+1;
		float bottom = r.bottom-1;
		float right = r.right-1;
		innerBounds = new RectF(left, top, right, bottom);
		
		// The indicator gets 5 dp converted to pixels, for example 10 at density 2, and its bounds
		// are rounded to whole pixels.
		indicator = new IndicatorDrawable((int)(5.0f * density));
		indicator.setBounds(Math.round(innerBounds.left), Math.round(innerBounds.top), Math.round(innerBounds.right), Math.round(innerBounds.bottom));
	}
	
	/**
	 * invalidate schedules onDraw, which repaints the circle with the new colour.
	 */
	public void setColor(int color){
		this.color = color;
		invalidate();
	}
	
	public int getColor(){
		return color;
	}
	
	public void setBorderColor(int color){
		this.borderColor = color;
		invalidate();
	}
	
	public int getBorderColor(){
		return borderColor;
	}
	
}
