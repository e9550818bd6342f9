/*
 * Plain-list form of SuperAbsListview. createList supplies the ListView that the base constructor
 * wraps, and setAdapter hands the adapter straight to it. Subclasses may override createList to
 * return a customised ListView.
 */
package media.video.music.slideshow.effect.util.superlistviewandgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A SuperAbsListview holding a ListView.
 */
public class SuperListview extends SuperAbsListview<ListView> {

    public SuperListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createList(Context context) {
        return new ListView(context);
    }

    public void setAdapter(ListAdapter adapter) {
        getList().setAdapter(adapter);
    }
}
