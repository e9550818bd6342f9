/*
 * Holds one grid entry's title, icon and resource id. Each stays null or zero until a caller sets
 * it.
 */
package media.video.music.slideshow.effect.tool;

import android.graphics.drawable.Drawable;

/**
 * Plain holder whose public fields callers set directly.
 */
public class GridMenuItem
{
	public CharSequence title;
	public Drawable icon;
	
	/** id资源文件 */
	public int resourceId;
	
	public GridMenuItem()
	{
	}
}
