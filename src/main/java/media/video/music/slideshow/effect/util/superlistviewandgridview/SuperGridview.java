/*
 * Grid form of SuperAbsListview. The base constructor builds a GridView through createList, then
 * the column count from the layout attributes is applied to it, 2 when unset.
 */
package media.video.music.slideshow.effect.util.superlistviewandgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A SuperAbsListview holding a GridView of the given columns (superNumColumns, default 2).
 */
public class SuperGridview extends SuperAbsListview<GridView> {

    public SuperGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the base constructor, so getList() already returns the grid made by
        // createList.
        getList().setNumColumns(SuperHeaderGridview.readColumns(context, attrs));
    }

    @Override
    protected GridView createList(Context context) {
        return new GridView(context);
    }

    public void setAdapter(ListAdapter adapter) {
        getList().setAdapter(adapter);
    }
}
