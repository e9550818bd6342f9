/*
 * Converts dp to whole pixels with the given context's display metrics; toString reports the
 * static dmDensityDpi.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtil
{
	private static final String tag = DensityUtil.class.getSimpleName()
			.toString();
	private static float dmDensityDpi = 0.0f;
	private static float scaledDensity = 0.0f;

	@Override
	public String toString()
	{
		return " dmDensityDpi:" + dmDensityDpi;
	}

	public static int dpToPx(Context context, float dp)
	{
		// The cast truncates: 1.5 dp at density 3.0 is 4.5, returned as 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
