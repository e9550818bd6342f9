/*
 * Turns a seek bar position into an opaque colour and reports it through its own listener. The bar
 * registers itself as its SeekBar listener, maps each progress value to RGB in 256-step blocks,
 * and forwards start and stop of tracking. Each size change repaints the track with an
 * eight-colour gradient across the measured width and resets the range to 0..1791.
 */
package media.video.music.slideshow.effect.paintviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ColorPickerSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener{

	public interface OnColorSeekbarChangeListener {

		public void onColorChanged(SeekBar seekBar, int color, boolean fromUser);

		public void onStartTracking(SeekBar seekBar);

		public void onStopTracking(SeekBar seekBar);
	}

	/**
	 * While this is null, progress changes compute no colour and send no callbacks.
	 */
	private OnColorSeekbarChangeListener listener;

	public void setOnColorSeekbarChangeListener(OnColorSeekbarChangeListener listener) {
		this.listener = listener;
		// Seven blocks of 256 steps give 1792 positions, so 0..1791.
		setMax(1791);// 256 * 6 + 255
	}

	public ColorPickerSeekBar(Context context) {
		super(context);
		// SeekBar keeps a single listener, so a later setOnSeekBarChangeListener call from outside
		// would replace this one and stop the colour callbacks.
		setOnSeekBarChangeListener(this);
	}

	public ColorPickerSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnSeekBarChangeListener(this);
	}

	public ColorPickerSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnSeekBarChangeListener(this);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setupGradient();
	}

	public void setupGradient() {
		// With null positions, the eight colours are spaced evenly from x=0 to the measured width;
		// CLAMP repeats the edge colours beyond that.
		LinearGradient gradient = new LinearGradient(0, 0, getMeasuredWidth(), 0, new int[] { Color.BLACK, Color.BLUE, Color.GREEN, Color.CYAN, Color.RED, Color.MAGENTA, Color.YELLOW, Color.WHITE }, null,
				Shader.TileMode.CLAMP);
		ShapeDrawable shape = new ShapeDrawable(new RectShape());
		shape.getPaint().setShader(gradient);
		setProgressDrawable(shape);
		// Setting the range again keeps it in step with the block mapping in onProgressChanged.
		setMax(1791);// 256 * 6 + 255
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (listener != null) {
			// For example, progress 600 falls in the 512..767 block, giving r=0, g=255,
			// b=600%256=88; progress 1791 gives 1791%256=255, which is white.
			int r = 0;
			int g = 0;
			int b = 0;

			// Each block of 256 steps moves between two neighbouring colours of the gradient
			if (progress < 256) {
				r = 0;
				g = 0;
				b = progress;
			} else if (progress < 512) {
				r = 0;
				g = progress % 256;
				b = 255 - progress % 256;
			} else if (progress < 768) {
				r = 0;
				g = 255;
				b = progress % 256;
			} else if (progress < 1024) {
				r = progress % 256;
				g = 255 - progress % 256;
				b = 255 - progress % 256;
			} else if (progress < 1280) {
				r = 255;
				g = 0;
				b = progress % 256;
			} else if (progress < 1536) {
				r = 255;
				g = progress % 256;
				b = 255 - progress % 256;
			} else if (progress < 1792) {
				r = 255;
				g = 255;
				b = progress % 256;
			}

			// Alpha is always 255, so every reported colour is opaque.
			int color = Color.argb(255, r, g, b);
			listener.onColorChanged(seekBar, color, fromUser);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (listener != null) {
			listener.onStartTracking(seekBar);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (listener != null) {
			listener.onStopTracking(seekBar);
		}
	}
}
