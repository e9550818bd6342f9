/*
 * Draws a scrollable music lane: a strip of frame bitmaps, one coloured rectangle per SoundEntity
 * in mediaDatabase's sound list, and a cursor at centerX that marks currentTimeline. Sound times
 * are in milliseconds and are mapped to pixels through pixelsPerFrame and msecPerFrame. Dragging
 * scrolls the lane. When a sound is selected and edit mode is off, a touch near one of its edges
 * grabs that handle, and adjustSoundEdge moves the edge, clamped against the neighbouring sounds
 * in list order and the timeline end. curSoundEntity is the shared selection that touch, inertia
 * and the public setters update, and timelineListener is told about moves, seeks, the sound under
 * the cursor and edge edits.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

import media.video.music.slideshow.effect.model.MediaClip2;

import org.dradelor.videoeditor.database.SoundEntity;

public class MusicTimelineView extends BaseTimelineView {

    private final String tag = "TimelineView";

    /**
     * TOUCH scrolls the timeline and SLIDE drags a sound edge; the move handler treats CLICK the
     * same as TOUCH.
     */
    private BaseTimelineView.InputMode touchMode = InputMode.TOUCH;

    /**
     * When true, a drag keeps the selection, scrolling stays inside the selected sound, a release
     * does not start inertia, and the selected rectangle is drawn only up to the cursor.
     */
    public boolean editMode = false;
    /**
     * Selected sound, drawn highlighted with handles; null means nothing is selected.
     */
    private SoundEntity curSoundEntity = null;

    public interface TimelineListener {
        public void onTimelineTouched(MusicTimelineView view);

        public void onTimelineMoved(int timeline);

        public void onTimelineSeek(boolean playing, float timeline);

        public void onSoundChanged(SoundEntity sound);

        /**
         * This view passes 0 as the first argument when the left handle is being dragged and 1 for
         * the right handle.
         */
        public void onSoundEdited(int duration, SoundEntity curSoundEntity);

        /**
         * Sent once when a handle drag ends, with the same 0 or 1 side code as onSoundEdited.
         */
        public void onSoundEdgeDragged(int duration, SoundEntity curSoundEntity);

    }

    private TimelineListener timelineListener;

    /**
     * Each constructor loads the handle bitmaps under the "MusicTimeline" key after the base view
     * is built.
     */
    public MusicTimelineView(Context context) {
        super(context);
        loadHandleBitmaps("MusicTimeline");
    }

    public MusicTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadHandleBitmaps("MusicTimeline");
    }

    public MusicTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadHandleBitmaps("MusicTimeline");
    }

    /**
     * Consumes every event by returning true. leftInset holds the last x seen during a move, and
     * rightInset holds the x of the initial press.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

        case MotionEvent.ACTION_DOWN:
            // A new press stops any running inertia scroll first, so a fling cannot keep moving
            // the lane under the finger.
            resetInertia();
            if (timelineListener != null) {
                timelineListener.onTimelineTouched(this);
            }
            // Keeps parent views from taking over the horizontal drag until the finger lifts.
            getParent().requestDisallowInterceptTouchEvent(true);
            leftInset = event.getX();
            rightInset = leftInset;

            // A handle can be grabbed only outside edit mode and only when a sound is selected,
            // because getTouchedHandle reads curSoundEntity's times.
            if (!editMode && curSoundEntity != null) {
                dragHandle = getTouchedHandle(event.getX());
                if (dragHandle != null) {
                    touchMode = InputMode.SLIDE;
                    break;
                } else {
                    touchMode = InputMode.TOUCH;
                }
            }
            break;

        case MotionEvent.ACTION_MOVE:
            float x = event.getX();
            float disx = x - leftInset;
            LogUtil.info(tag,
                    "MusicTimelineView.onMove===disx:" + disx + " curx:" + x + " lastx:" + leftInset
                            + " startTimeline:" + currentTimeline);
            // Moves under 0.01 px return early without updating leftInset, so tiny steps add up
            // until they pass the threshold.
            if (Math.abs(disx) < 0.010) {
                return true;
            }
            updateInertia(disx);
            if (touchMode == InputMode.TOUCH || touchMode == InputMode.CLICK) {
                // Outside edit mode, any plain scroll drops the selection.
                if (!editMode) {
                    curSoundEntity = null;
                }
                if (editMode && curSoundEntity != null) {
                    // In edit mode the step is kept only if the new cursor stays between start +
                    // minClipMsec and end - 10; otherwise the whole step is dropped. For example,
                    // with a sound at 1000..5000 ms and minClipMsec 500, the cursor can move only
                    // within 1500..4990 ms.
                    int dis = timelineToMsec(currentTimeline - disx);
                    if ((dis >= curSoundEntity.gVideoStartTime + minClipMsec)
                            && (dis <= (curSoundEntity.gVideoEndTime - 10)))
                        currentTimeline -= disx;
                } else {
                    // A finger moving right gives a positive disx, which moves the timeline toward
                    // earlier times.
                    currentTimeline -= disx;
                }

                // Keeps the scroll position within 0..timelineLength.
                if (currentTimeline < 0) {
                    currentTimeline = 0;
                } else if (currentTimeline > timelineLength) {
                    currentTimeline = timelineLength;
                }
            } else if (touchMode == InputMode.SLIDE) {
                if ((curSoundEntity != null)) {
                    // near the screen edges the timeline scrolls along with the dragged handle
                    if (x < screenThirdWidth && disx < 0) {
                        // Close to the start, the lane scrolls only as far as is left. That
                        // remainder is taken out of disx, and the timeline is pinned at 0.
                        if (currentTimeline < screenTwelfthWidth) {
                            disx -= currentTimeline;
                            currentTimeline = 0;
                        } else {
                            // trail is how deep the finger is in the left third, from 0 to 1. For
                            // example, with a third of 360 px and x = 90, gap is 270 and trail is
                            // 0.75, so the lane and the edge both move 0.75 of screenTwelfthWidth
                            // further left.
                            float gap = screenThirdWidth - x;
                            float trail = gap / screenThirdWidth;
                            currentTimeline -= trail * screenTwelfthWidth;
                            disx -= trail * screenTwelfthWidth;
                        }
                    } else if (x > (displayMetrics.widthPixels - screenThirdWidth) && disx > 0) {
                        if (currentTimeline + screenTwelfthWidth > timelineLength) {
                            disx += timelineLength - currentTimeline;
                            currentTimeline = timelineLength;
                        } else {
                            // gap measures how far x lies inside the right third, so trail again
                            // runs from 0 at the third's inner border to 1 at the screen edge.
                            float gap = screenThirdWidth - displayMetrics.widthPixels + x;
                            float trail = gap / screenThirdWidth;
                            currentTimeline += trail * screenTwelfthWidth;
                            disx += trail * screenTwelfthWidth;
                        }
                    }
                    // disx now includes any auto-scroll, so the dragged edge follows the finger
                    // plus the scroll.
                    adjustSoundEdge(disx);
                    if (timelineListener != null) {
                        timelineListener.onSoundEdited(dragHandle == HandleSide.LEFT ? 0 : 1, curSoundEntity);
                    }
                }
            }

            invalidate();

            // Updating leftInset after each handled move turns the next disx into a per-event
            // delta.
            leftInset = x;

            // While scrolling, the listener gets the new position and the sound now under the
            // cursor, which is null between sounds.
            if (timelineListener != null && touchMode != InputMode.SLIDE) {
                SoundEntity sound = createFrameBitmap(timelineToMsec(currentTimeline));
                timelineListener.onTimelineMoved(getTimeline());
                timelineListener.onSoundChanged(sound);
            }

            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // A finished handle drag reports the edited sound once and returns to TOUCH. The
            // selection is kept.
            if (touchMode == InputMode.SLIDE && curSoundEntity != null) {
                if (timelineListener != null) {
                    timelineListener.onSoundEdgeDragged(dragHandle == HandleSide.LEFT ? 0 : 1, curSoundEntity);
                }
                touchMode = InputMode.TOUCH;

            } else {
                leftInset = 0f;
                dragHandle = null;
                touchMode = InputMode.TOUCH;
                float dx = event.getX() - rightInset;
                // A fling outside edit mode hands off to inertia, and onInertiaChanged reports
                // from then on. Otherwise the sound under the cursor becomes the selection and a
                // seek is sent in seconds.
                if (!editMode && hasInertiaSpeed()) {
                    startInertiaScroll();

                } else {
                    int msec = timelineToMsec(currentTimeline);

                    curSoundEntity = createFrameBitmap(msec);

                    if (timelineListener != null) {
                        timelineListener.onTimelineSeek(false, msec / 1000f);
                    }
                }
            }
            invalidate();
            getParent().requestDisallowInterceptTouchEvent(false);
            break;
        }
        return true;
    }

    /**
     * Turns the pixel delta into milliseconds and moves the dragged edge. With one sound, the
     * start stays within 0..end - minClipMsec and the end stays within start +
     * minClipMsec..timeline end. With several sounds, the start may not go before the previous
     * sound's end and the end may not pass the next sound's start, and the minimum length still
     * applies. For example, with start 2000, end 6000, minClipMsec 1000 and a delta of +4500 on
     * the left edge, the start becomes 6500 and is clamped to 5000.
     */
    private void adjustSoundEdge(float disx) {
        // Casting to int drops fractional pixels, so a disx of 0.6 moves the edge by 0 ms.
        int delta = timelineToMsec((int) disx);
        if (mediaDatabase.getSoundList().size() == 1) {
            if (dragHandle == HandleSide.LEFT) {
                curSoundEntity.gVideoStartTime += delta;
                int offset = curSoundEntity.gVideoEndTime - minClipMsec;
                if (curSoundEntity.gVideoStartTime > offset) {
                    curSoundEntity.gVideoStartTime = offset;
                }
                if (curSoundEntity.gVideoStartTime < 0) {
                    curSoundEntity.gVideoStartTime = 0;
                }

            } else {
                curSoundEntity.gVideoEndTime += delta;
                int offset = curSoundEntity.gVideoStartTime + minClipMsec;
                if (curSoundEntity.gVideoEndTime < offset) {
                    curSoundEntity.gVideoEndTime = offset;
                }
                int x = timelineToMsec(timelineLength);
                if (curSoundEntity.gVideoEndTime > x) {
                    curSoundEntity.gVideoEndTime = x;
                }
            }
        } else if (mediaDatabase.getSoundList().size() > 1) {
            // Neighbours are found by list position, so the list order is taken as the order on
            // the timeline.
            int index = mediaDatabase.getSoundList().indexOf(curSoundEntity);
            if (dragHandle == HandleSide.LEFT) {
                curSoundEntity.gVideoStartTime += delta;
                if (index == 0) {
                    if (curSoundEntity.gVideoStartTime < 0) {
                        curSoundEntity.gVideoStartTime = 0;
                    }
                } else {
                    SoundEntity previousSoundEntity = mediaDatabase.getSoundList().get(index - 1);
                    if (curSoundEntity.gVideoStartTime < previousSoundEntity.gVideoEndTime) {
                        curSoundEntity.gVideoStartTime = previousSoundEntity.gVideoEndTime;
                    }
                }
                int offset = curSoundEntity.gVideoEndTime - minClipMsec;
                if (curSoundEntity.gVideoStartTime > offset) {
                    curSoundEntity.gVideoStartTime = offset;
                }

            } else {
                curSoundEntity.gVideoEndTime += delta;
                if (index == mediaDatabase.getSoundList().size() - 1) {
                    int x = timelineToMsec(timelineLength);
                    if (curSoundEntity.gVideoEndTime > x) {
                        curSoundEntity.gVideoEndTime = x;
                    }
                } else {
                    SoundEntity nextSoundEntity = mediaDatabase.getSoundList().get(index + 1);
                    if (curSoundEntity.gVideoEndTime > nextSoundEntity.gVideoStartTime) {
                        curSoundEntity.gVideoEndTime = nextSoundEntity.gVideoStartTime;
                    }
                }
                int offset = curSoundEntity.gVideoStartTime + minClipMsec;
                if (curSoundEntity.gVideoEndTime < offset) {
                    curSoundEntity.gVideoEndTime = offset;
                }
            }

        }
        // The final pass runs for any list size. It undoes a crossed start and end, and keeps the
        // start at 0 or later and the end at durationMsec or earlier.
        if (dragHandle == HandleSide.LEFT) {
            if (curSoundEntity.gVideoStartTime > curSoundEntity.gVideoEndTime) {
                curSoundEntity.gVideoStartTime = curSoundEntity.gVideoEndTime - minClipMsec;
            }
            if (curSoundEntity.gVideoStartTime < 0) {
                curSoundEntity.gVideoStartTime = 0;
            }
        } else {
            if (curSoundEntity.gVideoEndTime < curSoundEntity.gVideoStartTime) {
                curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime + minClipMsec;
            }
            if (curSoundEntity.gVideoEndTime > durationMsec) {
                curSoundEntity.gVideoEndTime = durationMsec;
            }
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // There is nothing to lay out without a database or with a zero-length timeline.
        if (mediaDatabase == null || timelineLength == 0) {
            return;
        }

        int[] startEnd = calcStartEnd(currentTimeline);
        setPaint(5);

        // A timeline pixel p appears on screen at p - currentTimeline + centerX, which puts
        // currentTimeline under the cursor. endX is where the timeline ends on screen.
        float startX = -currentTimeline + centerX + startEnd[0] * pixelsPerFrame;
        float endX = -currentTimeline + centerX + timelineLength;

        if (frameBitmaps != null) {
            // Finds how many whole bitmaps fill the strip and how many pixels are left over. For
            // example, with a 250 px strip, bitmapWidth 100, no remainderWidth and 5 bitmaps,
            // start is 2, then 5 - 2 = 3, and the remainder is 50. The right 50 px of bitmap 2 are
            // drawn at startX, followed by bitmaps 3 and 4.
            int x = Math.round(endX - startX - remainderWidth);
            int start = x / bitmapWidth;
            if (remainderWidth > 0) {
                start++;
            }
            float f = x % bitmapWidth;
            start = frameBitmaps.size() - start;
            Bitmap bmp;
            int remainder = Math.round(f);
            if (remainder > 0) {
                bmp = frameBitmaps.get(start - 1);
                if (bmp != null) {
                    Bitmap clipedBitmap = Bitmap.createBitmap(bmp, bmp.getWidth() - remainder, 0, remainder, bmp.getHeight());
                    canvas.drawBitmap(clipedBitmap, startX, 0 + topMargin, null);
                }
            }
            if (start < 0) {
                start = 0;
            }
            for (int nFrame = start; nFrame < bitmapCount; nFrame++) {
                bmp = frameBitmaps.get(nFrame);
                if (bmp != null) {
                    canvas.drawBitmap(bmp, remainder + startX + (nFrame - start) * bitmapWidth, 0 + topMargin, null);
                }
            }
        }

        float startXSound = 0;
        float endXSound = 0;
        if (mediaDatabase != null) {
            if (mediaDatabase.getSoundList() != null) {

                ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
                for (int i = 0; i < soundList.size(); i++) {
                    SoundEntity soundEntity = soundList.get(i);
                    // Milliseconds become pixels as ms * pixelsPerFrame / msecPerFrame, truncated.
                    // For example, 2000 ms with msecPerFrame 100 and pixelsPerFrame 10 gives 200
                    // px.
                    float soundStartX = (-currentTimeline + centerX + (int) (soundEntity.gVideoStartTime * pixelsPerFrame * 1.0f / msecPerFrame));
                    float soundEndX = soundStartX + (int) ((soundEntity.gVideoEndTime - soundEntity.gVideoStartTime) * 1.0f * pixelsPerFrame
                            / msecPerFrame);
                    // The loop stops at the first sound that starts past the timeline end, relying
                    // on list order.
                    if (soundStartX > endX) {
                        break;
                    } else if (soundEndX > endX) {
                        endXSound = endX;
                        // A sound that runs past the timeline end is drawn only up to endX, and
                        // its gVideoEndTime is rewritten to match that cut.
                        soundEntity.gVideoEndTime = (int) ((endX - soundStartX) * msecPerFrame / pixelsPerFrame)
                                + soundEntity.gVideoStartTime;
                    } else {
                        endXSound = soundEndX;
                    }
                    if ((curSoundEntity != null) && soundEntity.equals(curSoundEntity)) {
                        setPaint(4);
                        if (editMode) {
                            // In edit mode the selected sound's rectangle ends at the cursor.
                            endXSound = centerX;
                        }
                    } else {
                        setPaint(0);
                    }
                    canvas.drawRect(soundStartX, 0 + topMargin, endXSound, viewHeight, paint);
                    startXSound = soundStartX;
                }
            }
        }

        // center position mark
        if (touchMode != InputMode.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(axisBitmap, null, centerBarRect, null);
            canvas.drawBitmap(triangleBitmap, null, topHandleRect, null);
        }

        if (!editMode && (curSoundEntity != null)
                && (touchMode == InputMode.CLICK || touchMode == InputMode.SLIDE || touchMode == InputMode.TOUCH)) {
            paint.setColor(seekBarLineColor);
            canvas.drawRect(startXSound, 0 + topMargin, endXSound, 1 + topMargin + 0, paint);
            canvas.drawRect(startXSound, viewHeight - 1, endXSound, viewHeight, paint);

            // Handle positions are recomputed from the selected sound, cut at the timeline end,
            // and kept so that start is not after end.
            startXSound = (-currentTimeline + centerX + (int) (curSoundEntity.gVideoStartTime * pixelsPerFrame * 1.0f / msecPerFrame));
            endXSound = startXSound + (int) ((curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime)
                    * 1.0f * pixelsPerFrame / msecPerFrame);
            if (endXSound > endX) {
                endXSound = endX;
            }
            if (startXSound > endXSound) {
                startXSound = endXSound;
            }
            // The second drawHandle call paints over the first where they overlap. A dragged
            // handle is drawn last with the active flag. Otherwise the right handle goes on top
            // when the start lies in the left sixth of the view, which matches the hit priority in
            // getTouchedHandle.
            if (touchMode == InputMode.SLIDE && dragHandle == HandleSide.LEFT) {
                drawHandle(endXSound, false, canvas, HandleSide.RIGHT);
                drawHandle(startXSound, true, canvas, HandleSide.LEFT);
            } else if (touchMode == InputMode.SLIDE && dragHandle == HandleSide.RIGHT) {
                drawHandle(startXSound, false, canvas, HandleSide.LEFT);
                drawHandle(endXSound, true, canvas, HandleSide.RIGHT);
            } else if (startXSound <= viewWidth / 6) {
                drawHandle(startXSound, false, canvas, HandleSide.LEFT);
                drawHandle(endXSound, false, canvas, HandleSide.RIGHT);
            } else {
                drawHandle(endXSound, false, canvas, HandleSide.RIGHT);
                drawHandle(startXSound, false, canvas, HandleSide.LEFT);
            }
        }

    }

    /**
     * Clears the selection unless edit mode is on.
     */
    public void initClipData() {
        if (!editMode) {
            curSoundEntity = null;
            invalidate();
        }

    }

    /**
     * Returns the first sound in list order whose inclusive start..end range contains msec. A time
     * equal to one sound's end and the next sound's start returns the earlier sound. It returns
     * null when no sound matches or there is no database.
     */
    public SoundEntity createFrameBitmap(int msec) {
        if (mediaDatabase == null) {
            return null;
        }
        SoundEntity curSoundEntity = null;

        if (mediaDatabase.getSoundList() != null) {
            for (SoundEntity soundEntity : mediaDatabase.getSoundList()) {
                if (msec >= soundEntity.gVideoStartTime && msec <= soundEntity.gVideoEndTime) {
                    return soundEntity;
                }

            }
        }
        return curSoundEntity;
    }

    /**
     * Removes the sound by equality and clears the selection and any handle mode.
     */
    public void removeSoundEntity(SoundEntity mSoundEntity) {
        if (mediaDatabase != null && mediaDatabase.getSoundList() != null) {
            mediaDatabase.getSoundList().remove(mSoundEntity);
            curSoundEntity = null;
            touchMode = InputMode.TOUCH;
            invalidate();
        }
    }

    /**
     * Empties the sound list. The cursor is moved back to 0 and reported only when a listener is
     * set.
     */
    public void loadFramesFirst() {
        if (mediaDatabase != null && mediaDatabase.getSoundList() != null) {
            mediaDatabase.getSoundList().clear();
            curSoundEntity = null;
            touchMode = InputMode.TOUCH;
            invalidate();
            if (timelineListener != null) {
                setTimelineByMsec(0);
                timelineListener.onTimelineMoved(getTimeline());
            }
        }
    }

    /**
     * Returns the sound under the cursor, and also makes it the selection when checked is true.
     */
    public SoundEntity selectSoundAtCursor(boolean checked) {
        SoundEntity soundEntity = createFrameBitmap(timelineToMsec(currentTimeline));
        if (checked) {
            curSoundEntity = soundEntity;
            invalidate();

        }
        return soundEntity;
    }

    /**
     * Starts the new sound at the cursor, or 100 ms after the end of the sound the cursor is
     * inside. After mediaDatabase places it in the list, its end runs to the timeline end if it is
     * last, or to the next sound's start. The free length is measured from the cursor. For
     * example, with a 10000 ms timeline, the cursor at 9500 and minClipMsec 1000, only 500 ms
     * remain, so the sound is removed again and false is returned.
     */
    public boolean addSoundEntity(SoundEntity mSoundEntity, MediaClip2 mediaClip2) {
        if (mediaDatabase == null) {
            return false;
        }
        int x = getMsecForTimeline();
        mSoundEntity.gVideoStartTime = x;
        SoundEntity soundEntity = createFrameBitmap(mSoundEntity.gVideoStartTime);
        if (soundEntity != null) {
            mSoundEntity.gVideoStartTime = soundEntity.gVideoEndTime + 100;
        }

        mediaDatabase.addSoundEntity(mSoundEntity);
        int index = mediaDatabase.getSoundList().indexOf(mSoundEntity);

        int duration = timelineToMsec(timelineLength);

        if (mediaDatabase.getSoundList().size() == 1 || index == mediaDatabase.getSoundList().size() - 1) {
            int longth = duration - getMsecForTimeline();
            if (longth < minClipMsec) {
                mediaDatabase.getSoundList().remove(mSoundEntity);
                return false;
            }
            mSoundEntity.gVideoEndTime = duration;

        } else {
            SoundEntity nextSoundEntity = mediaDatabase.getSoundList().get(index + 1);
            int longth = nextSoundEntity.gVideoStartTime - getMsecForTimeline();
            if (longth < minClipMsec) {
                mediaDatabase.getSoundList().remove(mSoundEntity);
                return false;
            }
            mSoundEntity.gVideoEndTime = nextSoundEntity.gVideoStartTime;
        }

        curSoundEntity = mSoundEntity;
        LogUtil.info(tag,
                "addSoundEntity=" + mSoundEntity.gVideoStartTime + "---" + mSoundEntity.gVideoEndTime
                        + "---" + mSoundEntity.start_time + "---" + mSoundEntity.end_time);
        return true;
    }

    /**
     * In edit mode with a selection, seeks earlier than start + minClipMsec are ignored. The
     * listener is called only for seeks the user made.
     */
    public void seekTimeline(int msec, boolean isSeekFromUser) {
        if (editMode && curSoundEntity != null && msec < curSoundEntity.gVideoStartTime + minClipMsec) {

        } else {
            currentTimeline = (int) (msec * 1.0f / msecPerFrame * pixelsPerFrame);
            invalidate();
            if (isSeekFromUser && timelineListener != null) {
                SoundEntity soundEntity = createFrameBitmap(msec);
                timelineListener.onTimelineMoved(getTimeline());
                timelineListener.onSoundChanged(soundEntity);
            }
        }
    }

    public void setOnTimelineListener(TimelineListener listener) {
        timelineListener = listener;
    }

    /**
     * Sets the scroll position only. No redraw or listener call happens here.
     */
    @Override
    public void setTimelineByMsec(int msec) {
        LogUtil.info("Music", "TimelineView setTimelineByMsec msec:" + msec + " startTimeline:" + currentTimeline);
        this.currentTimeline = msecToTimeline(msec);
        LogUtil.info("Music", "TimelineView setTimelineByMsec startTimeline:" + currentTimeline);
    }

    /**
     * Selecting from outside also ends any handle drag mode and redraws.
     */
    public void setCurSoundEntity(SoundEntity curSoundEntity) {
        this.curSoundEntity = curSoundEntity;
        this.touchMode = InputMode.TOUCH;
        invalidate();

    }

    /**
     * Returns the range the sound may grow into. That is the whole timeline when it is the only
     * sound, otherwise the gap from the previous sound's end, or 0, to the next sound's start, or
     * the timeline end. With an empty list, the sound's own times are returned.
     */
    public int[] getSoundBounds(SoundEntity sound) {
        int[] bounds = new int[] { sound.gVideoStartTime, sound.gVideoEndTime };
        if (mediaDatabase.getSoundList().size() == 1) {
            bounds[0] = 0;
            bounds[1] = timelineToMsec(timelineLength);

        } else if (mediaDatabase.getSoundList().size() > 1) {
            int index = mediaDatabase.getSoundList().indexOf(sound);
            if (index == 0) {
                bounds[0] = 0;
            } else {
                bounds[0] = mediaDatabase.getSoundList().get(index - 1).gVideoEndTime;
            }
            if (index == mediaDatabase.getSoundList().size() - 1) {
                bounds[1] = timelineToMsec(timelineLength);
            } else {
                bounds[1] = mediaDatabase.getSoundList().get(index + 1).gVideoStartTime;
            }
        }
        return bounds;
    }

    public SoundEntity getCurSoundEntity() {
        return curSoundEntity;
    }

    /**
     * Each edge has a hit zone of ±handleHitWidth. When the touch is in the left sixth of the view
     * or at or past the end, the right edge is tested first, and only within the sound; otherwise
     * the left edge wins. It returns null on a miss and needs curSoundEntity to be set.
     */
    @Override
    protected HandleSide getTouchedHandle(float circleX) {
        HandleSide handleSide = null;
        float startXSound = (-currentTimeline + centerX + (int) (curSoundEntity.gVideoStartTime * pixelsPerFrame * 1.0f / msecPerFrame));
        float endXSound = startXSound + (int) ((curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime) * 1.0f
                * pixelsPerFrame / msecPerFrame);
        if (circleX <= viewWidth / 6 || circleX >= endXSound) {
            if (circleX > startXSound && circleX > endXSound - handleHitWidth && circleX < endXSound + handleHitWidth) {
                handleSide = HandleSide.RIGHT;
            } else if (circleX > startXSound - handleHitWidth && circleX < startXSound + handleHitWidth) {
                handleSide = HandleSide.LEFT;
            }
        } else {
            if (circleX > startXSound - handleHitWidth && circleX < startXSound + handleHitWidth) {
                handleSide = HandleSide.LEFT;
            } else if (circleX > endXSound - handleHitWidth && circleX < endXSound + handleHitWidth) {
                handleSide = HandleSide.RIGHT;
            }
        }

        return handleSide;
    }

    /**
     * Each inertia step reports the position and the sound under the cursor. When fastScrolling
     * and isUp are both true, that sound is selected and a seek is sent in seconds.
     */
    @Override
    protected void onInertiaChanged(boolean isUp) {
        if (timelineListener != null) {
            int msec = timelineToMsec(currentTimeline);

            SoundEntity soundEntity = createFrameBitmap(msec);

            timelineListener.onTimelineMoved(getTimeline());
            timelineListener.onSoundChanged(soundEntity);
            LogUtil.info(tag,
                    "MusicTimelineView.refreshUI isDoingInertiaMoving:" + fastScrolling + " isUp:" + isUp);
            if ((fastScrolling && isUp)) {
                curSoundEntity = soundEntity;
                timelineListener.onTimelineSeek(false, msec / 1000f);
            }
        }
    }
}
