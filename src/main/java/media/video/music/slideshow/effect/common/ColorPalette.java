/*
 * Holds fixed opaque color ints, each built with alpha 255 by Color.argb when the class loads, for
 * shared use as constants. The nested Highlight class keeps its cream tone apart from the main
 * palette.
 */
package media.video.music.slideshow.effect.common;

import android.graphics.Color;

public class ColorPalette {
	public final static int colorTeal = Color.argb(255, 44, 152, 140);
	public final static int colorGray = Color.argb(255, 127, 127, 127 );
	public final static int colorWhite = Color.argb(255, 255, 255, 255);
	public final static int colorBrown = Color.argb(255, 112, 101, 89);
	public final static int colorDarkGray = Color.argb(255, 40, 36, 37);
	public final static int colorLightGray = Color.argb(255, 226, 226, 226 );
	public final static int colorOrange = Color.argb(255, 219, 88, 50);
	public final static int colorGreen = Color.argb(255, 129, 184, 69);
	
	public final static class Highlight {
		public final static int colorCream = Color.argb(255, 255, 251, 224);
	}
}
