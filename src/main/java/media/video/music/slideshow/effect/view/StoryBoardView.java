/*
 * Builds its header row and drag grid in code and sits between them and the adapter.
 * ClipDragGridView asks it through DragHandler whether and where a clip may move, and
 * SortClipAdapter reports moves, delete taps and the end of a move back through
 * OnSortClipListener. The view then passes these on to the screen. movedTo is shared between the
 * adapter's move callback and the grid's drag callback. A screen calls setData with its list and
 * setMoveListener with itself.
 */
package media.video.music.slideshow.effect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.adapter.SortClipAdapter;

import org.dradelor.videoeditor.database.MediaClip;

/**
 * The clip board of the filter and transition screens: a line of text, an expand button and the
 * project's clips as a grid of thumbnails (SortClipAdapter, four to a row). A screen selects
 * clips through the grid; a long press drags a clip to a new place, and each move is handed on to
 * the screen's ClipMoveListener. A clip's delete button removes it, reported to the listener when
 * it is a ClipEventListener too.
 */
public class StoryBoardView extends LinearLayout implements SortClipAdapter.OnSortClipListener,
        ClipDragGridView.DragHandler {

    /**
     * Every method has a default body, so a screen overrides only the callbacks it needs.
     */
    public interface ClipMoveListener {
        default void onClipMoved(int fromPosition, int toPosition) {
        }

        default void onMoveFinished() {
        }
    }

    /**
     * Used only when the object given to setMoveListener also implements this interface.
     */
    public interface ClipEventListener {
        default void onClipSelected(MediaClip clip) {
        }

        default void onClipDeleted(MediaClip clip) {
        }

        default void onClipChanged(MediaClip clip) {
        }

        default void onListChanged() {
        }
    }

    private TextView textBefore;
    private ImageView btnExpand;
    private ClipDragGridView sortClipGridView;
    private SortClipAdapter sortClipAdapter;
    private ClipMoveListener moveListener;
    private ClipEventListener eventListener;
    /**
     * Target position of the latest move; onItemMoved writes it and onDragMove reads it back.
     */
    private int movedTo;
    /**
     * Field initializers run after the superclass constructor, so any requestLayout made during
     * LinearLayout's own construction still sees false and is dropped.
     */
    private boolean allowLayout = true;

    public StoryBoardView(Context context) {
        this(context, null);
    }

    public StoryBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        textBefore = new TextView(context);
        textBefore.setText(R.string.select_a_clip_to_edit);
        header.addView(textBefore, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        btnExpand = new ImageView(context);
        btnExpand.setImageResource(R.drawable.ic_proeditor_clipedit);
        btnExpand.setVisibility(GONE);
        // The button folds the grid away and brings it back.
        btnExpand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sortClipGridView.setVisibility(
                        sortClipGridView.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        header.addView(btnExpand, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        int spacing = getResources().getDimensionPixelOffset(R.dimen.sort_gridview_spacing);
        sortClipGridView = new ClipDragGridView(context);
        sortClipGridView.setDragHandler(this);
        sortClipGridView.setId(R.id.clipgridview);
        sortClipGridView.setNumColumns(4);
        sortClipGridView.setHorizontalSpacing(spacing);
        sortClipGridView.setVerticalSpacing(spacing);
        sortClipGridView.setPadding(spacing, spacing, spacing, spacing);
        sortClipAdapter = new SortClipAdapter(context);
        sortClipAdapter.setSortListener(this);
        sortClipGridView.setAdapter(sortClipAdapter);
        // Height 0 with weight 1 makes the grid take whatever height the header leaves.
        addView(sortClipGridView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * While false, the board ignores layout requests (its size is set by the screen).
     */
    public void setAllowLayout(boolean allowLayout) {
        this.allowLayout = allowLayout;
    }

    @Override
    public void requestLayout() {
        // A skipped request is not passed up, so nothing is queued to run later once allowLayout
        // is true again.
        if (allowLayout) {
            super.requestLayout();
        }
    }

    public void setBtnExpandVisible(int visibility) {
        btnExpand.setVisibility(visibility);
    }

    public void setTextBeforeVisible(int visibility) {
        textBefore.setVisibility(visibility);
    }

    /**
     * The grid shows the given list itself, so moves in the grid change the caller's list.
     */
    public void setData(ArrayList<MediaClip> clips) {
        sortClipAdapter.setClips(clips);
    }

    public void setMoveListener(ClipMoveListener listener) {
        moveListener = listener;
        // Passing null clears both listeners; one object serves as both only if it implements both
        // interfaces.
        eventListener = listener instanceof ClipEventListener ? (ClipEventListener) listener : null;
    }

    public GridView getSortClipGridView() {
        return sortClipGridView;
    }

    public SortClipAdapter getSortClipAdapter() {
        return sortClipAdapter;
    }

    @Override
    public void onItemMoved(SortClipAdapter adapter, int from, int to) {
        // Called by the adapter as it moves a clip; the position is remembered for onDragMove
        // before the screen hears of the move.
        movedTo = to;
        if (moveListener != null) {
            moveListener.onClipMoved(from, to);
        }
    }

    /**
     * The adapter hands on a tap on a clip's delete button: the clip leaves the board.
     */
    @Override
    public void onItemClicked(int index) {
        // The clip is fetched before removal so the listener can be given the removed object; an
        // index with no clip does nothing.
        MediaClip clip = sortClipAdapter.getClip(index);
        if (clip == null) {
            return;
        }
        sortClipAdapter.removeClip(index);
        if (eventListener != null) {
            eventListener.onClipDeleted(clip);
            eventListener.onListChanged();
        }
    }

    @Override
    public boolean canDrag(int position) {
        MediaClip clip = sortClipAdapter.getClip(position);
        // A clip whose addMadiaClip is 1 cannot be dragged; any other existing clip can.
        return clip != null && clip.addMadiaClip != 1;
    }

    @Override
    public int onDragMove(int from, int to) {
        // The adapter refuses a drop on its add placeholder; the clip then stays where it is.
        movedTo = from;
        // movedTo stays at from unless onItemMoved runs during moveClip, so the grid is told the
        // clip's real position: to when the adapter moved it, from when it refused.
        sortClipAdapter.moveClip(from, to);
        return movedTo;
    }

    @Override
    public void onDragEnd() {
        // finishMove comes before the refresh so the grid rebinds to the order that finishMove
        // leaves.
        sortClipAdapter.finishMove();
        sortClipAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMoveFinished() {
        if (moveListener != null) {
            moveListener.onMoveFinished();
        }
        if (eventListener != null) {
            eventListener.onListChanged();
        }
    }
}
