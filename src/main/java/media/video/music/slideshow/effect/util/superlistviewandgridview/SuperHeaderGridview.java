/*
 * Header-grid form of SuperAbsListview, and home of the column reader that SuperGridview also
 * uses. The base constructor builds the HeaderGridView, then the superNumColumns value is set on
 * it.
 */
package media.video.music.slideshow.effect.util.superlistviewandgridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import media.video.music.slideshow.effect.R;

/**
 * A SuperAbsListview holding a HeaderGridView of the given columns (superNumColumns, default 2).
 */
public class SuperHeaderGridview extends SuperAbsListview<HeaderGridView> {

    public SuperHeaderGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getList().setNumColumns(readColumns(context, attrs));
    }

    /**
     * Reads superNumColumns from the SuperAbsListview styleable, 2 when absent. The TypedArray is
     * recycled before returning, because its backing storage is shared.
     */
    static int readColumns(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperAbsListview);
        int columns = a.getInt(R.styleable.SuperAbsListview_superNumColumns, 2);
        a.recycle();
        return columns;
    }

    @Override
    protected HeaderGridView createList(Context context) {
        return new HeaderGridView(context);
    }

    public void setAdapter(ListAdapter adapter) {
        getList().setAdapter(adapter);
    }
}
