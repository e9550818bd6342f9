/*
 * Builds a right-aligned header holding only the add button, with a four-column ClipDragGridView
 * below it, and links grid and adapter back to itself. The grid asks it whether and where a piece
 * may move, and the adapter reports delete taps, which go on to the screen's OnDeleteClipListener.
 * Moves are not reported outward: the order change lives only in the list passed to setData.
 */
package media.video.music.slideshow.effect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.adapter.SortClipTrimAdapter;

import org.dradelor.videoeditor.database.MediaClipTrim;

/**
 * The board of the multi-trim screen: the pieces cut so far as a grid of thumbnails
 * (SortClipTrimAdapter), under a bar with the screen's add button (btn_next_editor_choose). A long
 * press drags a piece to a new place; a piece's delete button removes it and reports it to the
 * OnDeleteClipListener.
 */
public class StoryBoardViewTrim extends LinearLayout implements SortClipTrimAdapter.OnSortClipTrimListener,
        ClipDragGridView.DragHandler {

    public interface OnDeleteClipListener {
        void onDeleteClip(MediaClipTrim clip);
    }

    private ClipDragGridView sortClipGridView;
    private SortClipTrimAdapter sortClipAdapter;
    private OnDeleteClipListener deleteListener;
    private boolean allowLayout = true;

    public StoryBoardViewTrim(Context context) {
        this(context, null);
    }

    public StoryBoardViewTrim(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        TextView addButton = new TextView(context);
        // No text or click listener is set here; the screen reaches the button through this id.
        addButton.setId(R.id.btn_next_editor_choose);
        addButton.setGravity(Gravity.CENTER);
        int pad = getResources().getDimensionPixelOffset(R.dimen.clip_item_margin);
        addButton.setPadding(pad * 2, pad, pad * 2, pad);
        header.addView(addButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        int spacing = getResources().getDimensionPixelOffset(R.dimen.sort_gridview_spacing);
        sortClipGridView = new ClipDragGridView(context);
        sortClipGridView.setId(R.id.clipgridview);
        sortClipGridView.setNumColumns(4);
        sortClipGridView.setHorizontalSpacing(spacing);
        sortClipGridView.setVerticalSpacing(spacing);
        sortClipGridView.setPadding(spacing, spacing, spacing, spacing);
        sortClipGridView.setDragHandler(this);
        sortClipAdapter = new SortClipTrimAdapter(context);
        sortClipAdapter.setSortListener(this);
        sortClipGridView.setAdapter(sortClipAdapter);
        // Height 0 with weight 1 gives the grid the height left under the header.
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
        if (allowLayout) {
            // A skipped request is not passed up or queued for later.
            super.requestLayout();
        }
    }

    /**
     * The grid shows the given list itself, so moves and deletes change the caller's list.
     */
    public void setData(List<MediaClipTrim> clips) {
        sortClipAdapter.setClips(clips);
    }

    public void setOnDeleteClipListener(OnDeleteClipListener listener) {
        // With null, deletes go unreported, but the pieces are still removed from the list.
        deleteListener = listener;
    }

    public GridView getSortClipGridView() {
        return sortClipGridView;
    }

    /**
     * Left empty: the reordered list passed to setData is the only record of a move.
     */
    @Override
    public void onItemMoved(SortClipTrimAdapter adapter, int from, int to) {
    }

    /**
     * The adapter hands on a tap on a piece's delete button: the piece leaves the board.
     */
    @Override
    public void onItemClicked(int index) {
        // Fetched before removal so the listener gets the removed piece; an index with no piece
        // does nothing.
        MediaClipTrim clip = sortClipAdapter.getClip(index);
        if (clip == null) {
            return;
        }
        sortClipAdapter.removeClip(index);
        if (deleteListener != null) {
            deleteListener.onDeleteClip(clip);
        }
    }

    @Override
    public boolean canDrag(int position) {
        // Any position that holds a piece may be dragged.
        return sortClipAdapter.getClip(position) != null;
    }

    @Override
    public int onDragMove(int from, int to) {
        sortClipAdapter.moveClip(from, to);
        // Always reports to as the new position, so the grid treats every move as carried out.
        return to;
    }

    @Override
    public void onDragEnd() {
        // Only a refresh: the grid rebinds to the order the moves left behind.
        sortClipAdapter.notifyDataSetChanged();
    }
}
