/*
 * Draws a horizontally scrolling sticker timeline over frame thumbnails, with the content at
 * `currentTimeline` (a pixel offset) held under a fixed center bar. The user can scrub it or drag
 * the edges of a selected sticker to change its millisecond range. Touch handling updates either
 * `currentTimeline` or the selected sticker's `gVideoStartTime`/`gVideoEndTime`, then invalidates.
 * `onDraw` turns those millisecond values back into x positions through `pixelsPerFrame` and
 * `msecPerFrame`. The listener hears about scrolls, trims in progress, finished trims and seek
 * requests, including those made after a fling. Lookups by time pick the sticker with the highest
 * `sort` among those covering that time.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Iterator;
import java.util.List;

import org.dradelor.videoeditor.database.FxStickerEntity;

/**
 * Timeline view for sticker editing
 * Handles sticker display, timeline scrubbing, positioning, and resizing
 */
public class DrawStickerTimelineView extends BaseTimelineView {
    /**
     * Tag used only by the inertia log line in `onInertiaChanged`.
     */
    private final String logTag = "StickerTimelineView";

    /**
     * Sticker drawn with outline and handles and the only one that can be trimmed; null means no
     * selection, and any timeline scroll sets it back to null.
     */
    private FxStickerEntity selectedSticker;
    private TimelineListener listener;
    /**
     * Gesture mode: `SLIDE` while a handle is being dragged, `TOUCH` for scrolling and idle.
     */
    private InputMode touchState = InputMode.TOUCH;

    /**
     * Callbacks fired from touch, seek and inertia handling; in the two trim callbacks `side` is 0
     * for the left edge and 1 for the right.
     */
    public interface TimelineListener {
        void onTimelineChanged(int timeline);

        void onTimelineTouched(DrawStickerTimelineView timeline);

        void onSeekRequested(boolean fromDragging, float time);

        void onStickerChanged(FxStickerEntity sticker);

        void onStickerTrimmed(int side, FxStickerEntity selectedSticker);

        void onStickerTrimming(int side, FxStickerEntity selectedSticker);
    }

    public DrawStickerTimelineView(Context context) {
        super(context);
        // Every constructor loads the handle images under the same key, so the view looks the same
        // however it is inflated.
        loadHandleBitmaps("DrawStickerTimeline");
    }

    public DrawStickerTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadHandleBitmaps("DrawStickerTimeline");
    }

    public DrawStickerTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadHandleBitmaps("DrawStickerTimeline");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running fling before the new gesture is read.
                resetInertia();
                if (listener != null) {
                    listener.onTimelineTouched(this);
                }
                // Stops a scrolling parent from taking horizontal moves away from this view; it is
                // released again on `ACTION_UP`/`ACTION_CANCEL`.
                getParent().requestDisallowInterceptTouchEvent(true);
                // `leftInset` holds the last x seen during moves, so each move's delta is
                // incremental; `rightInset` keeps the down position.
                rightInset = leftInset = event.getX();

                // Check if touching handle for resize
                if (selectedSticker != null) {
                    // A drag can become a trim only when a sticker is selected and the touch falls
                    // within `handleHitWidth` of one of its edges.
                    dragHandle = getTouchedHandle(event.getX());
                    if (dragHandle != null) {
                        touchState = InputMode.SLIDE;
                        break;
                    }
                    touchState = InputMode.TOUCH;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Ending a trim reports the final range once and returns to `TOUCH` without
                // seeking or starting a fling.
                if (touchState == InputMode.SLIDE && selectedSticker != null && listener != null) {
                    listener.onStickerTrimmed(dragHandle == HandleSide.LEFT ? 0 : 1, selectedSticker);
                    touchState = InputMode.TOUCH;
                } else {
                    leftInset = 0;
                    float deltaX = event.getX() - rightInset;
                    dragHandle = null;
                    touchState = InputMode.TOUCH;
                    // With no fling speed left, selection snaps to the topmost sticker under the
                    // playhead and a seek is requested in seconds, e.g. 2500 ms becomes 2.5;
                    // otherwise the fling keeps scrolling.
                    if (!hasInertiaSpeed()) {
                        int timeMs = timelineToMsec(currentTimeline);
                        selectedSticker = findStickerAtTime(timeMs);
                        if (listener != null) {
                            listener.onSeekRequested(false, timeMs / 1000f);
                        }
                    } else {
                        startInertiaScroll();
                    }
                }

                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;

            case MotionEvent.ACTION_MOVE:
                // Without project data there is nothing to scroll or trim, so moves are ignored.
                if (mediaDatabase == null) {
                    break;
                }

                float touchX = event.getX();
                float deltaX = touchX - leftInset;

                // Sub-pixel moves are skipped, so they change neither the fling speed nor
                // `leftInset`.
                if (Math.abs(deltaX) < 0.01) {
                    break;
                }

                // Each delta feeds the speed that decides on release whether a fling starts.
                updateInertia(deltaX);

                if (touchState == InputMode.TOUCH || touchState == InputMode.CLICK) {
                    // Scrolling the timeline
                    selectedSticker = null;
                    // Moving the finger right lowers the offset, so content follows the finger;
                    // the result is clamped to `[0, timelineLength]`.
                    currentTimeline -= deltaX;

                    if (currentTimeline < 0) {
                        currentTimeline = 0;
                    } else if (currentTimeline > timelineLength) {
                        currentTimeline = timelineLength;
                    }
                } else if (touchState == InputMode.SLIDE && selectedSticker != null) {
                    // Resizing sticker via handles
                    if (touchX < screenThirdWidth && deltaX < 0) {
                        if (currentTimeline >= screenTwelfthWidth) {
                            float ratio = (screenThirdWidth - touchX) / screenThirdWidth;
                            deltaX -= screenTwelfthWidth * ratio;
                            currentTimeline -= ratio * screenTwelfthWidth;
                        } else {
                            // Near the start, only the distance left to 0 is scrolled and added to
                            // the delta.
                            deltaX -= currentTimeline;
                            currentTimeline = 0;
                        }
                    } else if (touchX > displayMetrics.widthPixels - screenThirdWidth && deltaX > 0) {
                        // Mirror of the left case for the right third: the ratio grows toward the
                        // right edge, and near the end the scroll stops at `timelineLength`.
                        if (currentTimeline + screenTwelfthWidth > timelineLength) {
                            deltaX += timelineLength - currentTimeline;
                            currentTimeline = timelineLength;
                        } else {
                            float ratio = (screenThirdWidth - displayMetrics.widthPixels + touchX) / screenThirdWidth;
                            deltaX += screenTwelfthWidth * ratio;
                            currentTimeline = ratio * screenTwelfthWidth + currentTimeline;
                        }
                    }

                    // The pixel delta, auto-scroll included, becomes a millisecond delta applied
                    // only to the dragged edge.
                    int deltaMs = timelineToMsec(deltaX);
                    if (dragHandle == HandleSide.LEFT) {
                        selectedSticker.gVideoStartTime = deltaMs + selectedSticker.gVideoStartTime;
                        // Start stays at least `minClipMsec` before the end and never below 0.
                        // Example: end 5000 and min 500 cap the start at 4500; because the 0 check
                        // runs last, an end under 500 leaves the start at 0.
                        int limit = selectedSticker.gVideoEndTime - minClipMsec;
                        if (selectedSticker.gVideoStartTime > limit) {
                            selectedSticker.gVideoStartTime = limit;
                        }
                        if (selectedSticker.gVideoStartTime < 0) {
                            selectedSticker.gVideoStartTime = 0;
                        }
                    } else {
                        selectedSticker.gVideoEndTime = deltaMs + selectedSticker.gVideoEndTime;
                        // End stays at least `minClipMsec` after the start and no later than the
                        // timeline length converted to milliseconds.
                        int limit = selectedSticker.gVideoStartTime + minClipMsec;
                        if (selectedSticker.gVideoEndTime < limit) {
                            selectedSticker.gVideoEndTime = limit;
                        }
                        int maxEndTime = timelineToMsec(timelineLength);
                        if (selectedSticker.gVideoEndTime > maxEndTime) {
                            selectedSticker.gVideoEndTime = maxEndTime;
                        }
                    }

                    if (listener != null) {
                        listener.onStickerTrimming(dragHandle == HandleSide.LEFT ? 0 : 1, selectedSticker);
                    }
                }

                invalidate();
                leftInset = touchX;

                // During trims the listener gets only trim callbacks; otherwise it gets the new
                // position and the sticker under the playhead, which may be null.
                if (listener != null && touchState != InputMode.SLIDE) {
                    FxStickerEntity sticker = findStickerAtTime(timelineToMsec(currentTimeline));
                    listener.onTimelineChanged(getTimeline());
                    listener.onStickerChanged(sticker);
                }
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // An empty or zero-length timeline draws only what the base class draws.
        if (mediaDatabase == null || timelineLength == 0) {
            return;
        }

        int[] bounds = calcStartEnd(currentTimeline);
        setPaint(5);
        // Screen x is content x minus `currentTimeline` plus `centerX`, which puts the current
        // position under the center bar; `startX` begins at the first frame index from
        // `calcStartEnd`, and `endX` is the end of the content.
        float startX = -currentTimeline + centerX + bounds[0] * pixelsPerFrame;
        float endX = -currentTimeline + centerX + timelineLength;

        // Draw frame bitmaps
        if (frameBitmaps != null) {
            // Thumbnails are aligned to the end of the content. Full bitmaps are counted over the
            // span less `remainderWidth`, one more is added when `remainderWidth` is set, and the
            // pixels left over come from the right part of the bitmap just before `startIndex`.
            // Example: span 1000, remainder 40, width 100 and 20 bitmaps give 10 bitmaps, a 60 px
            // slice of bitmap 9, then bitmaps from index 10.
            int totalRemainder = Math.round(endX - startX - remainderWidth);
            int fullBitmaps = totalRemainder / bitmapWidth;

            if (remainderWidth > 0) {
                fullBitmaps += 1;
            }

            float remainder = (float) (totalRemainder % bitmapWidth);
            int totalBitmaps = frameBitmaps.size();
            int startIndex = totalBitmaps - fullBitmaps;
            int bitmapCount = Math.round(remainder);

            if (bitmapCount > 0) {
                Bitmap bitmap = frameBitmaps.get(startIndex - 1);
                if (bitmap != null) {
                    Bitmap croppedBitmap = Bitmap.createBitmap(bitmap,
                            bitmap.getWidth() - bitmapCount, 0, bitmapCount, bitmap.getHeight());
                    canvas.drawBitmap(croppedBitmap, startX, topMargin + 0.0f, null);
                }
            }

            if (startIndex < 0) {
                startIndex = 0;
            }
            // Each remaining bitmap sits one `bitmapWidth` after the last, shifted right by the
            // width of the cropped slice.
            for (int i = startIndex; i < this.bitmapCount; i++) {
                Bitmap bitmap = frameBitmaps.get(i);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, (i - startIndex) * bitmapWidth + (bitmapCount + startX),
                            topMargin + 0.0f, null);
                }
            }
        }

        // Draw sticker blocks
        float fromX = 0;
        float toX = 0;
        List<FxStickerEntity> stickerList = null;

        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            stickerList = mediaDatabase.getDrawStickerList();
            for (int i = 0; i < stickerList.size(); i++) {
                FxStickerEntity sticker = stickerList.get(i);
                // Same millisecond-to-pixel conversion as elsewhere, truncated to whole pixels;
                // the loop stops at the first sticker that starts past the end of the content.
                float start = -currentTimeline * 1.0f + centerX
                        + (int) (sticker.gVideoStartTime * pixelsPerFrame * 1.0f / msecPerFrame);
                float end = (int) ((sticker.gVideoEndTime - sticker.gVideoStartTime) * 1.0f * pixelsPerFrame / msecPerFrame) + start;

                if (start > endX) {
                    break;
                } else if (end > endX) {
                    end = endX;
                    sticker.gVideoEndTime = (int) ((end - start) * msecPerFrame / pixelsPerFrame) + sticker.gVideoStartTime;
                }

                // The selected sticker gets paint 4, and its span is kept for the outline lines
                // drawn below.
                if (selectedSticker != null && sticker.equals(selectedSticker)) {
                    setPaint(4);
                    fromX = start;
                    toX = end;
                } else {
                    setPaint(0);
                }

                canvas.drawRect(start, 0.0f + topMargin, end, viewHeight, paint);
            }
        }

        // Draw center indicator
        if (touchState != InputMode.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(axisBitmap, null, centerBarRect, null);
            canvas.drawBitmap(triangleBitmap, null, topHandleRect, null);
        }

        // Draw handles for selected sticker
        if (selectedSticker != null && !dragSelect &&
                (touchState == InputMode.CLICK || touchState == InputMode.SLIDE || touchState == InputMode.TOUCH)) {
            // Thin top and bottom lines frame the selected block; they collapse to zero width if
            // the loop never reached it.
            paint.setColor(seekBarLineColor);
            canvas.drawRect(fromX, 0.0f + topMargin, toX, topMargin + 0.0f + 1.0f, paint);
            canvas.drawRect(fromX, viewHeight - 1, toX, viewHeight, paint);

            // The handle positions are computed again from the sticker itself, so they do not
            // depend on the loop having reached it.
            float selectedStartX = -currentTimeline + centerX
                    + (int) (selectedSticker.gVideoStartTime * pixelsPerFrame * 1.0f / msecPerFrame);
            float selectedEndX = (int) ((selectedSticker.gVideoEndTime - selectedSticker.gVideoStartTime) * 1.0f * pixelsPerFrame / msecPerFrame) + selectedStartX;

            if (selectedEndX > endX) {
                selectedEndX = endX;
            }

            // After clamping to the end, the start is kept from passing the end, so the handles
            // never cross.
            if (selectedStartX > selectedEndX) {
                selectedStartX = selectedEndX;
            }

            // Draw handles based on drag state
            if (touchState == InputMode.SLIDE && dragHandle == HandleSide.LEFT) {
                drawHandle(selectedEndX, false, canvas, HandleSide.RIGHT);
                drawHandle(selectedStartX, true, canvas, HandleSide.LEFT);
            } else if (touchState == InputMode.SLIDE && dragHandle == HandleSide.RIGHT) {
                drawHandle(selectedStartX, false, canvas, HandleSide.LEFT);
                drawHandle(selectedEndX, true, canvas, HandleSide.RIGHT);
            } else if (selectedStartX <= viewWidth / 6) {
                drawHandle(selectedStartX, false, canvas, HandleSide.LEFT);
                drawHandle(selectedEndX, false, canvas, HandleSide.RIGHT);
            } else {
                drawHandle(selectedEndX, false, canvas, HandleSide.RIGHT);
                drawHandle(selectedStartX, false, canvas, HandleSide.LEFT);
            }
        }
    }

    /**
     * Clear selection
     */
    public void initClipData() {
        // Only the selection is cleared; the position and mode stay as they are.
        selectedSticker = null;
        invalidate();
    }

    /**
     * Find the topmost sticker whose range contains the time, end excluded
     */
    public FxStickerEntity findStickerAtTimeExclusive(int timeMs) {
        // The end is excluded: a sticker ending at 3000 does not match at 3000. Stickers with
        // equal `sort` keep the first one listed.
        FxStickerEntity topSticker = null;
        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            for (FxStickerEntity sticker : mediaDatabase.getDrawStickerList()) {
                if (timeMs >= sticker.gVideoStartTime && timeMs < sticker.gVideoEndTime) {
                    if (topSticker == null || sticker.sort > topSticker.sort) {
                        topSticker = sticker;
                    }
                }
            }
        }
        return topSticker;
    }

    /**
     * Count stickers at time
     */
    public int countStickersAt(int timeMs) {
        // Counts overlapping stickers with the same half-open range used by
        // `findStickerAtTimeExclusive`.
        int count = 0;
        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            for (FxStickerEntity sticker : mediaDatabase.getDrawStickerList()) {
                if (timeMs >= sticker.gVideoStartTime && timeMs < sticker.gVideoEndTime) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Set current sticker
     */
    public void setCurStickerEntity(FxStickerEntity sticker) {
        selectedSticker = sticker;
        // Resetting to `TOUCH` keeps an unfinished `SLIDE` from going on with the new selection.
        touchState = InputMode.TOUCH;
        invalidate();
    }

    /**
     * Select sticker at cursor
     */
    public FxStickerEntity selectStickerAtCursor(boolean select) {
        // The lookup runs either way; with `select` false the current selection is left alone.
        FxStickerEntity sticker = findStickerAtTime(timelineToMsec(currentTimeline));

        if (select) {
            selectedSticker = sticker;
            invalidate();
        }

        return sticker;
    }

    /**
     * Find sticker at time
     */
    public FxStickerEntity findStickerAtTime(int timeMs) {
        FxStickerEntity topSticker = null;
        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            for (FxStickerEntity sticker : mediaDatabase.getDrawStickerList()) {
                // The end is included, so where one sticker ends exactly as the next begins both
                // match and the higher `sort` wins.
                if (timeMs >= sticker.gVideoStartTime && timeMs <= sticker.gVideoEndTime) {
                    if (topSticker == null || sticker.sort > topSticker.sort) {
                        topSticker = sticker;
                    }
                }
            }
        }
        return topSticker;
    }

    /**
     * Find sticker by ID
     */
    public FxStickerEntity findStickerById(int stickerId) {
        // Returns the first sticker with a matching id, or null when there is no data or no match.
        if (mediaDatabase == null) {
            return null;
        } else if (mediaDatabase.getDrawStickerList() != null) {
            Iterator<FxStickerEntity> iterator = mediaDatabase.getDrawStickerList().iterator();
            while (iterator.hasNext()) {
                FxStickerEntity sticker = iterator.next();
                if (sticker.id == stickerId) {
                    return sticker;
                }
            }
        }
        return null;
    }

    /**
     * Find sticker at seconds
     */
    public FxStickerEntity findStickerAtSeconds(float seconds) {
        FxStickerEntity topSticker = null;
        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            for (FxStickerEntity sticker : mediaDatabase.getDrawStickerList()) {
                // Uses the seconds fields `startTime`/`endTime`, not the millisecond fields, over
                // a half-open range.
                if (seconds >= sticker.startTime && seconds < sticker.endTime) {
                    if (topSticker == null || sticker.sort > topSticker.sort) {
                        topSticker = sticker;
                    }
                }
            }
        }
        return topSticker;
    }

    /**
     * Select specific sticker
     */
    public boolean selectSticker(FxStickerEntity sticker) {
        // The millisecond fields are rebuilt from seconds by truncation, e.g. 1.2345 s becomes
        // 1234 ms, which replaces any trimmed values.
        sticker.gVideoStartTime = (int) (sticker.startTime * 1000.0f);
        sticker.gVideoEndTime = (int) (sticker.endTime * 1000.0f);
        selectedSticker = sticker;
        invalidate();
        return true;
    }

    /**
     * Seek to time
     */
    public void seekToTime(int timeMs, boolean notify) {
        // Milliseconds become a pixel offset through frames, e.g. with 40 ms and 10 px per frame,
        // 2000 ms is 50 frames, or 500 px, truncated to an int.
        currentTimeline = (int) ((timeMs * 1.0f / msecPerFrame) * pixelsPerFrame);
        invalidate();

        if (notify && listener != null) {
            FxStickerEntity sticker = findStickerAtTime(timeMs);
            listener.onTimelineChanged(getTimeline());
            listener.onStickerChanged(sticker);
        }
    }

    public void setOnTimelineListener(TimelineListener listener) {
        this.listener = listener;
    }

    @Override
    protected HandleSide getTouchedHandle(float touchX) {
        // Requires `selectedSticker` to be non-null; `onTouchEvent` calls this only when a sticker
        // is selected.
        HandleSide handle = null;
        float startX = -currentTimeline * 1.0f + centerX
                + (int) (selectedSticker.gVideoStartTime * pixelsPerFrame * 1.0f / msecPerFrame);
        float endX = (int) ((selectedSticker.gVideoEndTime - selectedSticker.gVideoStartTime) * 1.0f * pixelsPerFrame / msecPerFrame) + startX;

        // In the left sixth or at or past the end, the right handle is tested first, so a narrow
        // sticker near the left edge can still be lengthened. Example: start 100, end 120, hit
        // width 30 and touch 115 with a sixth of 180 gives `RIGHT`.
        if (touchX <= viewWidth / 6 || touchX >= endX) {
            if (touchX > startX && touchX > endX - handleHitWidth && touchX < endX + handleHitWidth) {
                handle = HandleSide.RIGHT;
            } else if (touchX > startX - handleHitWidth && touchX < startX + handleHitWidth) {
                handle = HandleSide.LEFT;
            }
        } else if (touchX > startX - handleHitWidth && touchX < startX + handleHitWidth) {
            handle = HandleSide.LEFT;
        } else if (touchX > endX - handleHitWidth && touchX < endX + handleHitWidth) {
            handle = HandleSide.RIGHT;
        }

        return handle;
    }

    @Override
    protected void onInertiaChanged(boolean x) {
        // Each inertia update reports the current position and the sticker under the playhead.
        if (listener != null) {
            int timeMs = timelineToMsec(currentTimeline);
            FxStickerEntity sticker = findStickerAtTime(timeMs);
            listener.onTimelineChanged(getTimeline());
            listener.onStickerChanged(sticker);
            LogUtil.info(logTag, "DrawStickerTimelineView.refreshUI isDoingInertiaMoving:" + fastScrolling + " isUp:" + x);

            // When `x` is true while `fastScrolling` is set, selection snaps to the sticker under
            // the playhead and a seek is requested, as on a release with no fling.
            if (fastScrolling && x) {
                selectedSticker = sticker;
                listener.onSeekRequested(false, timeMs / 1000.0f);
            }
        }
    }
}
