/*
 * Ties one grid cell's icon and name views to its GridDialog. The views start null and are set
 * after construction.
 */
package media.video.music.slideshow.effect.tool;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one cell of a GridDialog's grid.
 */
public class GridItemHolder {
    public final GridDialog dialog;
    public ImageView iconView;
    public TextView nameView;

    public GridItemHolder(GridDialog dialog) {
        this.dialog = dialog;
    }
}
