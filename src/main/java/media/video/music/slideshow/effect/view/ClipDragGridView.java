/*
 * A GridView that runs a drag in three stages. The long-click listener asks the DragHandler,
 * snapshots the cell into dragBitmap, hides the cell and sets dragPosition. While dragPosition is
 * valid, every touch goes to this grid's onTouchEvent, which moves the clip through the handler as
 * the finger crosses cells and ends the drag on up or cancel. dispatchDraw paints the snapshot
 * centred on the finger, above the cells.
 */
package media.video.music.slideshow.effect.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * The clip grid of the storyboards: a long press on a clip picks it up, its thumbnail follows the
 * finger, and each cell it passes over becomes its new place; lifting the finger drops it.
 */
class ClipDragGridView extends GridView {

    interface DragHandler {
        /** Whether the clip at this position may be picked up. */
        boolean canDrag(int position);

        /** Moves the picked-up clip; returns its position afterwards. */
        int onDragMove(int from, int to);

        /**
         * Called once when the finger lifts or the gesture is cancelled, after dragPosition has
         * been cleared.
         */
        void onDragEnd();
    }

    private DragHandler dragHandler;
    /**
     * INVALID_POSITION when no drag runs; isDragging and the touch handling test it.
     */
    private int dragPosition = INVALID_POSITION;
    private Bitmap dragBitmap;
    private float dragX, dragY;

    ClipDragGridView(Context context) {
        super(context);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (dragHandler == null || !dragHandler.canDrag(position)) {
                    return false;
                }
                dragPosition = position;
                // A cell not yet laid out has no size and gets no snapshot; the drag still runs,
                // without a floating image.
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(dragBitmap));
                }
                dragX = view.getLeft() + view.getWidth() / 2f;
                dragY = view.getTop() + view.getHeight() / 2f;
                // The snapshot stands in for the hidden cell while dragging.
                view.setVisibility(INVISIBLE);
                invalidate();
                return true;
            }
        });
    }

    void setDragHandler(DragHandler handler) {
        dragHandler = handler;
    }

    boolean isDragging() {
        return dragPosition != INVALID_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While dragging, the grid takes every event away from its children.
        return isDragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return super.onTouchEvent(ev);
        }
        dragX = ev.getX();
        dragY = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int to = pointToPosition((int) dragX, (int) dragY);
                // Moving within the same cell or over a gap between cells does nothing. Otherwise
                // the handler's returned position becomes the tracked one, so a handler that
                // refuses the move can return from.
                if (to != INVALID_POSITION && to != dragPosition) {
                    dragPosition = dragHandler.onDragMove(dragPosition, to);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared before onDragEnd, so isDragging is already false inside it.
                dragPosition = INVALID_POSITION;
                dragBitmap = null;
                dragHandler.onDragEnd();
                // The long press left the touch pressed in the list; end it there too.
                super.onTouchEvent(MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(),
                        MotionEvent.ACTION_CANCEL, dragX, dragY, 0));
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            // Drawn after the children so it floats above them, centred on the last touch point.
            canvas.drawBitmap(dragBitmap, dragX - dragBitmap.getWidth() / 2f,
                    dragY - dragBitmap.getHeight() / 2f, null);
        }
    }
}
