/*
 * Scrollable timeline that draws frame thumbnails and the GIF sticker spans from mediaDatabase,
 * and lets the user either scrub the playhead or drag one edge of the selected sticker.
 * onTouchEvent changes currentTimeline (a pixel offset) or the selected sticker's
 * gVideoStartTime/gVideoEndTime, then invalidates so onDraw redraws from that shared state, and
 * reports each step to the TimelineListener. A gesture runs DOWN, MOVE, UP/CANCEL: DOWN hit-tests
 * the handles to choose between scrubbing and trimming, and UP either ends the trim or selects the
 * sticker under the playhead, or starts inertia scrolling. When several stickers cover one time,
 * the lookup methods pick the one with the highest sort value.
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

public class GifTimelineView extends BaseTimelineView {

    /**
     * the input mode
     */
    private InputMode touchMode = InputMode.TOUCH;

    /**
     * the current gif selected in the timeline
     */
    private FxStickerEntity currentSticker;

    /**
     * log tag.
     */
    private final String tag = "GifTimelineView";

    /**
     * listener notified of touch, trim and seek events.
     */
    private TimelineListener listener;

    /**
     * Each constructor loads the handle bitmaps after the base constructor runs, so every way of
     * creating the view has them.
     */
    public GifTimelineView(Context context) {
        super(context);
        loadHandleBitmaps("GifTimeline");
    }

    public GifTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadHandleBitmaps("GifTimeline");
    }

    public GifTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadHandleBitmaps("GifTimeline");
    }

    /**
     * Returns true for every event, so the view keeps getting the MOVE and UP events of its own
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resetInertia();
                if (null != listener) {
                    listener.onTouchDown(this);
                }
                // Stops the parent from intercepting the drag; UP or CANCEL gives interception
                // back.
                getParent().requestDisallowInterceptTouchEvent(true);
                // leftInset holds the last handled X and is used for per-move deltas; rightInset
                // keeps the X of the DOWN.
                rightInset = leftInset = event.getX();
                // With no selected sticker, touchMode keeps its old value and getTouchedHandle is
                // not called, because that method reads currentSticker.
                if (null != currentSticker) {
                    dragHandle = getTouchedHandle(event.getX());
                    if (null != dragHandle) {
                        touchMode = InputMode.SLIDE;
                    } else {
                        touchMode = InputMode.TOUCH;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves do nothing until a database is attached.
                if (null != mediaDatabase) {
                    float currentX = event.getX();
                    float deltaX = currentX - leftInset;
                    // Moves under 0.01 px break out before leftInset is updated, so tiny moves add
                    // up into the next delta.
                    if (Math.abs(deltaX) < 0.01) {
                        break;
                    }
                    updateInertia(deltaX);
                    if (touchMode == InputMode.TOUCH || touchMode == InputMode.CLICK) {
                        currentSticker = null;
                        // A finger moving right (positive delta) lowers the offset, e.g.
                        // currentTimeline 100 with deltaX 30 becomes 70; the result is clamped to
                        // [0, timelineLength].
                        currentTimeline -= deltaX;
                        if (currentTimeline < 0) {
                            currentTimeline = 0;
                        } else if (currentTimeline > timelineLength) {
                            currentTimeline = timelineLength;
                        }
                    } else if (touchMode == InputMode.SLIDE && null != currentSticker) {
                        // Edge auto-scroll: with the finger in the left third and still moving
                        // left, the timeline scrolls by screenTwelfthWidth scaled by how deep the
                        // finger is in that third, and the same amount is added to the trim delta
                        // so the edge follows. Example with screenThirdWidth 360 and
                        // screenTwelfthWidth 90: X 90 gives factor 0.75, so 67.5 px extra.
                        if (currentX < screenThirdWidth && deltaX < 0) {
                            if (currentTimeline >= screenTwelfthWidth) {
                                float factor = (screenThirdWidth - currentX) / screenThirdWidth;
                                deltaX -= factor * screenTwelfthWidth;
                                currentTimeline -= factor * screenTwelfthWidth;
                            } else {
                                // Near the start only the remaining offset is scrolled, so
                                // currentTimeline stops at 0.
                                deltaX -= currentTimeline;
                                currentTimeline = 0;
                            }
                        } else if (currentX > (displayMetrics.widthPixels - screenThirdWidth) && deltaX > 0) {
                            // Near the end it scrolls only what is left, so currentTimeline lands
                            // on timelineLength.
                            if (currentTimeline + screenTwelfthWidth > timelineLength) {
                                deltaX += (timelineLength - currentTimeline);
                                currentTimeline = timelineLength;
                            } else {
                                float factor = (screenThirdWidth - displayMetrics.widthPixels + currentX) / screenThirdWidth;
                                deltaX += factor * screenTwelfthWidth;
                                currentTimeline += factor * screenTwelfthWidth;
                            }
                        }

                        // The pixel delta, auto-scroll included, goes through timelineToMsec and
                        // is applied to one edge only.
                        int deltaMsec = timelineToMsec(deltaX);
                        // trim left side
                        if (HandleSide.LEFT == dragHandle) {
                            currentSticker.gVideoStartTime += deltaMsec;
                            // The start is kept at least minClipMsec before the end and not below
                            // 0. The 0 clamp runs last, so it wins when the end itself is under
                            // minClipMsec.
                            int maxTime = currentSticker.gVideoEndTime - minClipMsec;
                            if (currentSticker.gVideoStartTime > maxTime) {
                                currentSticker.gVideoStartTime = maxTime;
                            }
                            if (currentSticker.gVideoStartTime < 0) {
                                currentSticker.gVideoStartTime = 0;
                            }
                        } else { // trim right side
                            currentSticker.gVideoEndTime += deltaMsec;
                            // The end is kept at least minClipMsec after the start and is capped
                            // at the timeline length in ms. The cap runs last, so it wins over the
                            // minimum.
                            int minTime = currentSticker.gVideoStartTime + minClipMsec;
                            if (currentSticker.gVideoEndTime < minTime) {
                                currentSticker.gVideoEndTime = minTime;
                            }
                            int maxTime = timelineToMsec(timelineLength);
                            if (currentSticker.gVideoEndTime > maxTime) {
                                currentSticker.gVideoEndTime = maxTime;
                            }
                        }
                        if (null != listener) {
                            // Index 0 means the left handle, 1 the right. The same mapping is used
                            // on UP.
                            int trim_index = (HandleSide.LEFT == dragHandle ? 0 : 1);
                            listener.onStickerTrimming(trim_index, currentSticker);
                        }
                    }
                    invalidate();
                    // Updated only after a handled move, so the next delta is measured from here.
                    leftInset = currentX;
                    // While scrubbing with nothing selected, reports the new time and the sticker
                    // under the playhead, which can be null.
                    if (null != listener && touchMode != InputMode.SLIDE && null == currentSticker) {
                        FxStickerEntity sticker = findStickerNear(timelineToMsec(currentTimeline));
                        listener.onTimelineChanged(getTimeline());
                        listener.onStickerSelected(sticker);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A trim ends with onStickerTrimmed and keeps the selection. If no listener is
                // set, a trim gesture goes to the scrub branch below instead.
                if (touchMode == InputMode.SLIDE && null != currentSticker && null != listener) {
                    listener.onStickerTrimmed((HandleSide.LEFT == dragHandle ? 0 : 1), currentSticker);
                    touchMode = InputMode.TOUCH;
                } else {
                    leftInset = 0;
                    float curX = event.getX();    //当前点的x
                    float dx = curX - rightInset;
                    dragHandle = null;
                    touchMode = InputMode.TOUCH;
                    // With no fling speed left, the sticker under the playhead becomes the
                    // selection and a seek is sent in seconds (ms / 1000, e.g. 2500 becomes 2.5).
                    // Otherwise startInertiaScroll takes over.
                    if (!hasInertiaSpeed()) {
                        int ms = timelineToMsec(currentTimeline);
                        currentSticker = findStickerNear(ms);
                        if (null != listener) {
                            listener.onSeek(false, (float) ms / 1000);
                        }
                    } else {
                        startInertiaScroll();
                    }
                }
                invalidate();
                // Gives touch interception back to the parent once the gesture is over.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    /**
     * Draws in layers: frame thumbnails, a filled rect for each sticker span, the center playhead
     * (hidden while trimming), then the outline and the two handles of the selected sticker.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != mediaDatabase && timelineLength != 0) {
            int[] strickNum = calcStartEnd(currentTimeline);
            setPaint(5);

            // Content is shifted left by currentTimeline, so time 0 sits at centerX; the first
            // thumbnail is offset by strickNum[0] frames.
            float firstImageStart = -currentTimeline + centerX + pixelsPerFrame * strickNum[0];
            // Screen X where the timeline ends; thumbnails and sticker spans are cut off here.
            float timelineEndX = -currentTimeline + centerX + timelineLength;
            if (frameBitmaps != null && frameBitmaps.size() > 0) {
                // Thumbnails are counted back from the end of frameBitmaps. The visible width is
                // split into whole bitmaps plus a partial piece leftW, and begin is the index of
                // the first whole one. Example: length 250 and bitmapWidth 100 give num 2 and
                // leftW 50.
                final int length = Math.round(timelineEndX - firstImageStart - remainderWidth);
                final int num = length / bitmapWidth;
                final int totalWidth = remainderWidth > 0 ? num + 1 : num;
                final float leftW = length % bitmapWidth;
                int begin = frameBitmaps.size() - totalWidth;
                final int leftBitmapWidth = Math.round(leftW);
                // The partial piece is cut from the right part of the bitmap just before begin and
                // drawn at firstImageStart. The decrement and post-increment leave begin
                // unchanged.
                if (leftBitmapWidth > 0) {
                    begin--;
                    Bitmap bitmap = frameBitmaps.get(begin++);
                    if (null != bitmap) {
                        Bitmap bt = Bitmap.createBitmap(bitmap, bitmap.getWidth() - leftBitmapWidth, 0,
                                leftBitmapWidth, bitmap.getHeight());
                        canvas.drawBitmap(bt, firstImageStart, 0 + topMargin, null);
                    }
                }
                // begin goes negative when fewer bitmaps exist than the width calls for.
                if (begin < 0) {
                    begin = 0;
                }
                // Whole bitmaps follow the partial piece, each bitmapWidth apart. The loop stops
                // at bitmapCount.
                for (int i = begin; i < bitmapCount; i++) {
                    Bitmap bitmap = frameBitmaps.get(i);
                    if (null != bitmap) {
                        canvas.drawBitmap(bitmap, (i - begin) * bitmapWidth
                                + (leftBitmapWidth + firstImageStart), 0 + topMargin, null);
                    }
                }
            }
            float end = 0;
            float show_start1 = 0;
            float show_end1 = 0;
            if (null != mediaDatabase && null != mediaDatabase.getGifStickerList()) {
                List<FxStickerEntity> gifList = mediaDatabase.getGifStickerList();
                for (int i = 0; i < gifList.size(); i++) {
                    FxStickerEntity gifEntity = gifList.get(i);
                    // Milliseconds become frames through msecPerFrame, then pixels through
                    // pixelsPerFrame, truncated to int. Example: 2000 ms, 100 ms per frame and 20
                    // px per frame give 400 px after time 0.
                    final float start = -currentTimeline * 1.0f + centerX
                            + (int) (gifEntity.gVideoStartTime * pixelsPerFrame * 1.0f / msecPerFrame);
                    final float entityEnd = start + (int) ((gifEntity.gVideoEndTime - gifEntity.gVideoStartTime)
                            * 1.0f * pixelsPerFrame / msecPerFrame);
                    // Once one sticker starts past the end, no later sticker in the list is drawn.
                    if (start > timelineEndX) {
                        break;
                    }
                    // A span that crosses the end is cut on screen, and the sticker's
                    // gVideoEndTime is rewritten to match, so drawing also changes the data.
                    if (entityEnd > timelineEndX) {
                        gifEntity.gVideoEndTime = (int) ((timelineEndX - start) * msecPerFrame / pixelsPerFrame)
                                + gifEntity.gVideoStartTime;
                        end = timelineEndX;
                    } else {
                        end = entityEnd;
                    }
                    // The selected sticker gets paint style 4, and its span is kept for the
                    // outline drawn later.
                    if (null != currentSticker && gifEntity.equals(currentSticker)) {
                        setPaint(4);
                        show_start1 = start;
                        show_end1 = end;
                    } else {
                        setPaint(0);
                    }
                    canvas.drawRect(start, 0 + topMargin, end, viewHeight, paint);
                }
            }

            // The center bar and top marker are hidden while a handle is being dragged.
            if (touchMode != InputMode.SLIDE) {
                setPaint(2);
                canvas.drawBitmap(axisBitmap, null, centerBarRect, null);
                canvas.drawBitmap(triangleBitmap, null, topHandleRect, null);
            }

            // Draws 1 px lines along the top and bottom of the selected span, then the handles at
            // its edges, recomputed here with start clamped to end.
            if (null != currentSticker && !dragSelect) {
                if (touchMode == InputMode.CLICK || touchMode == InputMode.SLIDE
                        || touchMode == InputMode.TOUCH) {
                    paint.setColor(seekBarLineColor);
                    canvas.drawRect(show_start1, 0 + topMargin, show_end1,
                            0 + topMargin + 1, paint);
                    canvas.drawRect(show_start1, viewHeight - 1, show_end1, viewHeight,
                            paint);
                    float start = -currentTimeline * 1.0f + centerX
                            + (int) (currentSticker.gVideoStartTime * pixelsPerFrame * 1.0f / msecPerFrame);
                    end = start + (int) ((currentSticker.gVideoEndTime - currentSticker.gVideoStartTime)
                            * 1.0f * pixelsPerFrame / msecPerFrame);
                    if (end > timelineEndX) {
                        end = timelineEndX;
                    }
                    if (start > end) {
                        start = end;
                    }
                    // Whatever is drawn last sits on top. A handle being dragged is drawn last and
                    // marked active. Otherwise, when the start is in the left sixth of the view
                    // the right handle goes on top, else the left, which matches the order
                    // getTouchedHandle tries them.
                    if (touchMode == InputMode.SLIDE && dragHandle == HandleSide.LEFT) {
                        drawHandle(end, false, canvas, HandleSide.RIGHT);
                        drawHandle(start, true, canvas, HandleSide.LEFT);
                    } else if (touchMode == InputMode.SLIDE && dragHandle == HandleSide.RIGHT) {
                        drawHandle(start, false, canvas, HandleSide.LEFT);
                        drawHandle(end, true, canvas, HandleSide.RIGHT);
                    } else if (start <= viewWidth / 6) {
                        drawHandle(start, false, canvas, HandleSide.LEFT);
                        drawHandle(end, false, canvas, HandleSide.RIGHT);
                    } else {
                        drawHandle(end, false, canvas, HandleSide.RIGHT);
                        drawHandle(start, false, canvas, HandleSide.LEFT);
                    }
                }
            }
        }
    }

    /**
     * Clears the selection and redraws; the scroll position stays as it is.
     */
    public void initClipData() {
        currentSticker = null;
        invalidate();
    }

    /**
     * Returns the sticker whose [gVideoStartTime, gVideoEndTime) range holds time, end excluded.
     * On overlap the highest sort wins, and on a tie the one earlier in the list stays. Null if
     * there is no match, database or list.
     */
    public FxStickerEntity createFrameBitmap(final int time) {
        FxStickerEntity mediaClip = null;
        if (null != mediaDatabase && null != mediaDatabase.getGifStickerList()) {
            List<FxStickerEntity> gifList = mediaDatabase.getGifStickerList();
            for (int i = 0; i < gifList.size(); i++) {
                FxStickerEntity gif = gifList.get(i);
                if (time >= gif.gVideoStartTime
                        && time < gif.gVideoEndTime) {
                    if (null == mediaClip) {
                        mediaClip = gif;
                    } else {
                        if (gif.sort > mediaClip.sort) {
                            mediaClip = gif;
                        }
                    }
                }
            }
        }
        return mediaClip;
    }

    /**
     * Counts stickers over the same half-open ms range that createFrameBitmap uses; 0 without a
     * database or list.
     */
    public int countStickersAt(final int time) {
        int count = 0;
        if (null != mediaDatabase && null != mediaDatabase.getGifStickerList()) {
            List<FxStickerEntity> gifList = mediaDatabase.getGifStickerList();
            for (FxStickerEntity gif : gifList) {
                if (time >= gif.gVideoStartTime && time < gif.gVideoEndTime) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Selects without touching the sticker's times and resets the mode to TOUCH, so the playhead
     * is drawn again and no trim is in progress.
     */
    public void setCurStickerEntity(FxStickerEntity sticker) {
        this.currentSticker = sticker;
        touchMode = InputMode.TOUCH;
        invalidate();
    }

    /**
     * Seconds become ms by truncation, e.g. 1.2345 gives 1234. The match becomes the selection
     * only when isClick is set; otherwise it is just returned.
     */
    public FxStickerEntity selectStickerAt(boolean isClick, float currentSecond) {
        FxStickerEntity curClip = findStickerNear((int) (currentSecond * 1000));
        if (isClick) {
            currentSticker = curClip;
            invalidate();
        }
        return curClip;
    }

    /**
     * Unlike createFrameBitmap, the end is included here. So at a time where one sticker ends and
     * another starts, both match and sort decides.
     */
    public FxStickerEntity findStickerNear(final int time) {
        FxStickerEntity mediaClip = null;
        if (null != mediaDatabase && null != mediaDatabase.getGifStickerList()) {
            for (FxStickerEntity gif : mediaDatabase.getGifStickerList()) {
                if (time >= gif.gVideoStartTime &&
                        time <= gif.gVideoEndTime) {
                    if (null == mediaClip) {
                        mediaClip = gif;
                    } else {
                        if (gif.sort > mediaClip.sort) {
                            mediaClip = gif;
                        }
                    }
                }
            }
        }
        return mediaClip;
    }

    /**
     * Linear search by id that returns the first match, or null with no database, no list or no
     * match.
     */
    public FxStickerEntity findStickerById(int imgID) {
        if (null == mediaDatabase) {
            return null;
        } else {
            if (null != mediaDatabase.getGifStickerList()) {
                Iterator<FxStickerEntity> iterator = mediaDatabase.getGifStickerList().iterator();
                while (iterator.hasNext()) {
                    FxStickerEntity item = iterator.next();
                    if (item.id == imgID) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Compares seconds with startTime/endTime (end excluded), not the ms fields. The trim code in
     * this view edits only the ms fields, so after a trim this can give a different answer than
     * findStickerNear.
     */
    public FxStickerEntity findStickerAtSeconds(float seconds) {
        FxStickerEntity mediaClip = null;
        if (null != mediaDatabase && null != mediaDatabase.getGifStickerList()) {
            for (FxStickerEntity gif : mediaDatabase.getGifStickerList()) {
                if (seconds >= gif.startTime && seconds < gif.endTime) {
                    if (null == mediaClip) {
                        mediaClip = gif;
                    } else {
                        if (gif.sort > mediaClip.sort) {
                            mediaClip = gif;
                        }
                    }
                }
            }
        }
        return mediaClip;
    }

    /**
     * Overwrites the ms fields from the seconds fields, truncated (1.5 s gives 1500), and makes
     * the sticker the selection. Returns true every time.
     */
    public boolean selectSticker(final FxStickerEntity sticker) {
        sticker.gVideoStartTime = (int) (sticker.startTime * 1000);
        sticker.gVideoEndTime = (int) (sticker.endTime * 1000);
        currentSticker = sticker;
        invalidate();
        return true;
    }

    /**
     * The inverse of the ms-to-pixel mapping, truncated: 3000 ms at 100 ms per frame and 20 px per
     * frame gives 600. It is not clamped to timelineLength, and the listener is called only when
     * setDefaultAudio is set.
     */
    public void scrollToTime(int time, boolean setDefaultAudio) {
        currentTimeline = (int) (time * 1.0f / msecPerFrame * pixelsPerFrame);
        invalidate();
        if (setDefaultAudio && null != listener) {
            FxStickerEntity sticker = findStickerNear(time);
            listener.onTimelineChanged(getTimeline());
            listener.onStickerSelected(sticker);
        }
    }


    /**
     * set the listener for callback.
     */
    public void setOnTimelineListener(TimelineListener l) {
        this.listener = l;
    }

    /**
     * Returns the handle of currentSticker within handleHitWidth of X, or null; currentSticker
     * must be non-null. offsetTemp is the start edge and offset the end edge, in screen px. In the
     * left sixth of the view or past the end edge, the right handle is tried first, and it also
     * needs X past the start edge; elsewhere the left handle is tried first.
     */
    @Override
    protected HandleSide getTouchedHandle(float clickPositionX) {
        HandleSide result = null;
        float offsetTemp = -currentTimeline * 1.0f + centerX + (int) (currentSticker.gVideoStartTime
                * pixelsPerFrame * 1.0f / msecPerFrame);
        float offset = offsetTemp + (int) ((currentSticker.gVideoEndTime - currentSticker.gVideoStartTime)
                * 1.0f * pixelsPerFrame / msecPerFrame);
        if (clickPositionX <= viewWidth / 6 || clickPositionX >= offset) {
            if (clickPositionX > offsetTemp && clickPositionX > (offset - handleHitWidth) && clickPositionX < (offset + handleHitWidth)) {
                result = HandleSide.RIGHT;
            } else if (clickPositionX > (offsetTemp - handleHitWidth) && clickPositionX < (offsetTemp
                    + handleHitWidth)) {
                result = HandleSide.LEFT;
            }
        } else {
            if (clickPositionX > (offsetTemp - handleHitWidth) && clickPositionX < (offsetTemp + handleHitWidth)) {
                result = HandleSide.LEFT;
            } else if (clickPositionX > (offset - handleHitWidth) && clickPositionX < (offset + handleHitWidth)) {
                result = HandleSide.RIGHT;
            }
        }
        return result;
    }

    @Override
    protected void onInertiaChanged(boolean isUp) {
        if (null != listener) {
            int ms = timelineToMsec(currentTimeline);
            FxStickerEntity sticker = findStickerNear(ms);
            listener.onTimelineChanged(getTimeline());
            listener.onStickerSelected(sticker);
            LogUtil.info(tag, "GifTimelineView.refreshUI isDoingInertiaMoving:" + fastScrolling + " isUp:" + isUp);
            if (fastScrolling && isUp) {
                currentSticker = sticker;
                listener.onSeek(false, (float) ms / 1000);
            }
        }
    }

    /**
     * user interaction listener
     */
    public interface TimelineListener {
        void onTimelineChanged(final int time);

        void onSeek(boolean isPlaying, float seekTime);

        void onTouchDown(GifTimelineView context);

        void onStickerTrimming(final int key_index, final FxStickerEntity sticker);

        void onStickerTrimmed(final int key_index, final FxStickerEntity sticker);

        void onStickerSelected(FxStickerEntity sticker);
    }
}
