/*
 * Shows a horizontally scrolling strip of frame thumbnails with one bar per voice clip from the
 * media database's voice list, and lets the user scroll it, select a clip and drag that clip's
 * handles to move it. The field currentTimeline is the cursor position in pixels, and centerX
 * minus currentTimeline is the screen x of time zero, so the cursor always sits at centerX.
 * Gestures, drawing and the recording methods all share curSound, touchMode and dragHandle.
 * Recording starts with createSoundAtCursor, which sets curSound. extendRecordClip, finishRecord
 * and applyRecordedClip then act on that clip. Each returns a zero status when curSound is null.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;

import media.video.music.slideshow.effect.model.MediaClip2;
import media.video.music.slideshow.effect.util.FileUtil;
import org.dradelor.videoeditor.database.SoundEntity;

public class VoiceTimelineView extends BaseTimelineView {
    private final String tag;
    /**
     * Gesture state: SLIDE while a clip handle is being dragged, TOUCH for plain scrolling, and
     * RECORD or RECORD_DONE around recording. onDraw hides the centre cursor only in SLIDE and
     * draws the selection outline only in CLICK, SLIDE or TOUCH.
     */
    private InputMode touchMode;
    private TimelineListener timelineListener;
    /**
     * Selected clip, or the clip being recorded. It is an element of the voice list, because
     * moveCurSound and the record methods look up its neighbours with indexOf. Many paths reset it
     * to null.
     */
    private SoundEntity curSound;
    /**
     * When true, onDraw skips the outline and handles of curSound even if a clip is selected.
     */
    private boolean curSoundFlag;


    /**
     * For the two handle callbacks, side is 0 for the left handle and 1 for the right. Seek
     * positions are given in seconds, as milliseconds divided by 1000.
     */
    public interface TimelineListener {
        void onSeekRequested(boolean seekAccurate, float seconds);

        void onSoundReleased(int side, SoundEntity sound);

        void onSoundTrimmed(int side, SoundEntity sound);

        void onSoundSelected(SoundEntity sound);

        void onTimelineChanged(int timelineMsec);

        void onTimelineTouched(VoiceTimelineView voiceTimelineView);
    }

    public VoiceTimelineView(Context context) {
        super(context);
        this.tag = "VoiceTimelineView";
        this.touchMode = InputMode.TOUCH;
        // All three constructors do the same setup: the start mode is TOUCH and the handle images
        // are loaded under the "VoiceTimeline" key.
        loadHandleBitmaps("VoiceTimeline");
    }

    public VoiceTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.tag = "VoiceTimelineView";
        this.touchMode = InputMode.TOUCH;
        loadHandleBitmaps("VoiceTimeline");
    }

    public VoiceTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.tag = "VoiceTimelineView";
        this.touchMode = InputMode.TOUCH;
        loadHandleBitmaps("VoiceTimeline");
    }

    /**
     * Always returns true, so the view keeps the whole gesture. The action codes are the standard
     * MotionEvent values: 0 is down, 2 is move, 1 is up and 3 is cancel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float msecWidth;
        float distanceX;
        SoundEntity this_sound;
        int touchMsec;
        switch (event.getAction()) {
            case 0:
                // Any running fling is stopped before a new gesture starts.
                resetInertia();
                if (this.timelineListener != null) {
                    this.timelineListener.onTimelineTouched(this);
                }
                // The parent may not intercept touches until the gesture ends, where this is
                // undone, so horizontal drags stay with the timeline.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The x value is truncated to a whole pixel and kept in leftInset, which the move
                // case uses as the previous x for its deltas.
                float x = (float) ((int) event.getX());
                this.rightInset = x;
                this.leftInset = x;
                // Handle hit-testing needs a selected clip, because getTouchedHandle reads
                // curSound's times.
                if (this.curSound == null) {
                    break;
                }
                this.dragHandle = getTouchedHandle(event.getX());
                if (this.dragHandle != null) {
                    this.touchMode = InputMode.SLIDE;
                    break;
                }
                this.touchMode = InputMode.TOUCH;
                break;
            case 1:
            case 3:
                // End of a handle drag: the listener learns which side was released and no seek is
                // made.
                if (this.touchMode == InputMode.SLIDE && this.curSound != null && this.timelineListener != null) {
                    this.timelineListener.onSoundReleased(this.dragHandle == HandleSide.LEFT ? 0 : 1, this.curSound);
                    this.touchMode = InputMode.TOUCH;
                } else {
                    // End of a tap or scroll. If velocity remains, a fling continues the scroll.
                    // Otherwise the clip under the cursor becomes selected and the player seeks
                    // there: a cursor at 2500 msec gives onSeekRequested(false, 2.5f).
                    this.leftInset = 0.0f;
                    msecWidth = event.getX() - this.rightInset;
                    this.dragHandle = null;
                    this.touchMode = InputMode.TOUCH;
                    if (hasInertiaSpeed()) {
                        startInertiaScroll();
                    } else {
                        touchMsec = timelineToMsec(this.currentTimeline);
                        LogUtil.info(tag, "VoiceTimelineView RECORD_DONE  --- ccc");
                        this.curSound = createFrameBitmap(touchMsec);
                        if (this.timelineListener != null) {
                            this.timelineListener.onSeekRequested(false, ((float) touchMsec) / 1000.0f);
                        }
                    }
                }
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case 2:
                // The delta is the current x minus the last accepted x. Moves under 0.01 px are
                // ignored without updating leftInset, so tiny moves add up until they count.
                float sceneLeft = event.getX();
                msecWidth = sceneLeft - this.leftInset;
                if (!(Math.abs(msecWidth) < 0.01d)) {
                    updateInertia(msecWidth);
                    // Scrolling deselects the clip. Moving the finger right, a positive delta,
                    // lowers currentTimeline, and the result is clamped to 0 through
                    // timelineLength.
                    if (this.touchMode == InputMode.TOUCH || this.touchMode == InputMode.RECORD_DONE) {
                        LogUtil.info(tag, "VoiceTimelineView RECORD_DONE  --- 777");
                        this.curSound = null;
                        this.currentTimeline -= msecWidth;
                        if (this.currentTimeline < 0.0f) {
                            this.currentTimeline = 0.0f;
                        } else if (this.currentTimeline > this.timelineLength) {
                            this.currentTimeline = this.timelineLength;
                        }
                    } else if (this.touchMode == InputMode.SLIDE && this.curSound != null) {
                        // Scroll the timeline while a handle is dragged near either screen edge
                        if (sceneLeft < this.screenThirdWidth && msecWidth < 0.0f) {
                            // The scroll step grows with how deep the finger is in the left third:
                            // a full screenTwelfthWidth at x 0, and none at screenThirdWidth. The
                            // step is also taken off the delta so the clip keeps pace with the
                            // view. If less than one step is left, the view jumps to 0 and the
                            // delta absorbs the rest.
                            if (this.currentTimeline >= this.screenTwelfthWidth) {
                                distanceX = ((this.screenThirdWidth - sceneLeft) / this.screenThirdWidth) * this.screenTwelfthWidth;
                                this.currentTimeline -= distanceX;
                                msecWidth -= distanceX;
                            } else {
                                msecWidth -= this.currentTimeline;
                                this.currentTimeline = 0.0f;
                            }
                        } else if (sceneLeft > ((float) this.displayMetrics.widthPixels) - this.screenThirdWidth && msecWidth > 0.0f) {
                            // This is the mirror case at the right edge. Example with a width of
                            // 1080, a third of 360 and a twelfth of 90: a finger at x 900 gives
                            // (360 - 1080 + 900) / 360 * 90 = 45 px of extra scroll.
                            if (this.currentTimeline + this.screenTwelfthWidth > this.timelineLength) {
                                msecWidth += this.timelineLength - this.currentTimeline;
                                this.currentTimeline = this.timelineLength;
                            } else {
                                distanceX = (((this.screenThirdWidth - ((float) this.displayMetrics.widthPixels)) + sceneLeft) / this.screenThirdWidth) * this.screenTwelfthWidth;
                                this.currentTimeline += distanceX;
                                msecWidth += distanceX;
                            }
                        }
                        // The delta, including any edge scroll, moves the whole clip, and the
                        // listener is told which handle is in use.
                        moveCurSound(msecWidth);
                        if (this.timelineListener != null) {
                            this.timelineListener.onSoundTrimmed(this.dragHandle == HandleSide.LEFT ? 0 : 1, this.curSound);
                        }
                    }
                    invalidate();
                    // The previous x is updated only for moves large enough to be handled.
                    this.leftInset = sceneLeft;
                    if (this.timelineListener != null) {
                        // After each accepted move, the listener gets the new position and the
                        // clip under the cursor, which may be null.
                        this_sound = createFrameBitmap(timelineToMsec(this.currentTimeline));
                        this.timelineListener.onTimelineChanged(getTimeline());
                        this.timelineListener.onSoundSelected(this_sound);
                        break;
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Both handles shift the whole clip and never change its length, because the other end is
     * always rebuilt from duration. One clip is bounded by time 0 and the timeline end. With
     * several clips, the previous and next entries in list order act as the left and right limits.
     */
    private void moveCurSound(float distanceX) {
        // The pixel delta is truncated before conversion, so sub-pixel moves give a shift of 0.
        int msecDistanceX = timelineToMsec((float) ((int) distanceX));
        if (this.mediaDatabase.getVoiceList().size() == 1) {
            if (this.dragHandle == HandleSide.LEFT) {
                this.curSound.gVideoStartTime += msecDistanceX;
                // A single clip may start no later than durationMsec minus its length. Example:
                // durationMsec 10000 and duration 3000 clamp a start of 8000 to 7000, giving an
                // end of 10000.
                msecDistanceX = this.durationMsec - this.curSound.duration;
                if (this.curSound.gVideoStartTime > msecDistanceX) {
                    this.curSound.gVideoStartTime = msecDistanceX;
                }
                if (this.curSound.gVideoStartTime < 0) {
                    this.curSound.gVideoStartTime = 0;
                }
                this.curSound.gVideoEndTime = this.curSound.gVideoStartTime + this.curSound.duration;
                return;
            }
            // Right handle on a single clip: the end is kept at least duration, so the start never
            // goes below 0, and no later than the timeline end in msec.
            this.curSound.gVideoEndTime += msecDistanceX;
            if (this.curSound.gVideoEndTime < this.curSound.duration) {
                this.curSound.gVideoEndTime = this.curSound.duration;
            }
            msecDistanceX = timelineToMsec(this.timelineLength);
            if (this.curSound.gVideoEndTime > msecDistanceX) {
                this.curSound.gVideoEndTime = msecDistanceX;
            }
            this.curSound.gVideoStartTime = this.curSound.gVideoEndTime - this.curSound.duration;
        } else if (this.mediaDatabase.getVoiceList().size() > 1) {
            int index = this.mediaDatabase.getVoiceList().indexOf(this.curSound);
            SoundEntity soundEntity;
            if (this.dragHandle == HandleSide.LEFT) {
                this.curSound.gVideoStartTime += msecDistanceX;
                if (index == 0) {
                    if (this.curSound.gVideoStartTime < 0) {
                        this.curSound.gVideoStartTime = 0;
                    }
                } else {
                    // The start may not fall before the previous clip's end.
                    soundEntity = this.mediaDatabase.getVoiceList().get(index - 1);
                    if (this.curSound.gVideoStartTime < soundEntity.gVideoEndTime) {
                        this.curSound.gVideoStartTime = soundEntity.gVideoEndTime;
                    }
                }
                // The last clip must end by the timeline end. Any other clip must end no later
                // than the next clip's start.
                if (index == this.mediaDatabase.getVoiceList().size() - 1) {
                    int mDuration = timelineToMsec(this.timelineLength);
                    if (this.curSound.gVideoStartTime > mDuration - this.curSound.duration) {
                        this.curSound.gVideoStartTime = mDuration - this.curSound.duration;
                    }
                } else {
                    SoundEntity newSoundEntity = this.mediaDatabase.getVoiceList().get(index + 1);
                    // msecDistanceX now holds the latest allowed start.
                    msecDistanceX = newSoundEntity.gVideoStartTime - this.curSound.duration;
                    if (this.curSound.gVideoStartTime > msecDistanceX) {
                        this.curSound.gVideoStartTime = msecDistanceX;
                    }
                }
                this.curSound.gVideoEndTime = this.curSound.gVideoStartTime + this.curSound.duration;
                return;
            }
            // The upper bound, either the next start or the timeline end, is applied first. The
            // lower bound, either duration or the previous end plus duration, comes next and wins
            // if the gap is too small. Example: previous end 2000, duration 1500 and an end
            // dragged to 3000 give an end of 3500 and a start of 2000.
            this.curSound.gVideoEndTime += msecDistanceX;
            if (index == this.mediaDatabase.getVoiceList().size() - 1) {
                msecDistanceX = timelineToMsec(this.timelineLength);
                if (this.curSound.gVideoEndTime > msecDistanceX) {
                    this.curSound.gVideoEndTime = msecDistanceX;
                }
            } else {
                soundEntity = this.mediaDatabase.getVoiceList().get(index + 1);
                if (this.curSound.gVideoEndTime > soundEntity.gVideoStartTime) {
                    this.curSound.gVideoEndTime = soundEntity.gVideoStartTime;
                }
            }
            if (index == 0) {
                if (this.curSound.gVideoEndTime < this.curSound.duration) {
                    this.curSound.gVideoEndTime = this.curSound.duration;
                }
            } else {
                soundEntity = this.mediaDatabase.getVoiceList().get(index - 1);
                msecDistanceX = soundEntity.gVideoEndTime + this.curSound.duration;
                if (this.curSound.gVideoEndTime < msecDistanceX) {
                    this.curSound.gVideoEndTime = msecDistanceX;
                }
            }
            this.curSound.gVideoStartTime = this.curSound.gVideoEndTime - this.curSound.duration;
        }
    }

    /**
     * Only sets the flag that hides the selection outline and handles; curSound is left unchanged.
     */
    public void setCurSound(boolean isEditDraw) {
        this.curSoundFlag = isEditDraw;
    }

    /**
     * Draws in layers: thumbnails, then clip bars, then the centre cursor, then the outline and
     * handles of the selected clip. Nothing is drawn when there is no database or the timeline
     * length is 0.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mediaDatabase != null && this.timelineLength != 0.0f) {
            LogUtil.info(this.tag, "VoiceTimelineView.onDraw is called~");
            // calcStartEnd's first index only positions the thumbnail strip through x0.
            int[] indexes = calcStartEnd(this.currentTimeline);
            int startIndex = indexes[0];
            int endIndex = indexes[1];
            LogUtil.info(this.tag, "VoiceTimelineView.onDraw startTimeline:" + this.currentTimeline + " startIndex:" + startIndex + " endIndex:" + endIndex);
            setPaint(5);
            // x0 is the screen x of the first visible frame and x1 is the screen x of the timeline
            // end. Both are offset from centerX by currentTimeline.
            float x0 = -this.currentTimeline + this.centerX + startIndex * this.pixelsPerFrame;
            float x1 = (this.centerX - this.currentTimeline) + this.timelineLength;
            LogUtil.info(this.tag, "VoiceTimelineView.onDraw minx:" + x0 + " maxx:" + x1);
            if (this.frameBitmaps != null) {
                int leftIndex;
                int j;
                // The strip is aligned to the end of frameBitmaps. The count is whole bitmaps over
                // the span minus remainderWidth, plus one for a remainder. Example: span 500,
                // remainderWidth 20 and bitmapWidth 100 give 4 + 1 = 5 frames and a
                // remainderOffset of 480 % 100 = 80.
                int numReturnedFrames = Math.round((x1 - x0) - this.remainderWidth) / this.bitmapWidth;
                if (this.remainderWidth > 0) {
                    numReturnedFrames++;
                }
                int remainderOffset = Math.round((float) (Math.round((x1 - x0) - this.remainderWidth) % this.bitmapWidth));
                int startCountIndex = this.frameBitmaps.size() - numReturnedFrames;
                if (remainderOffset > 0) {
                    startCountIndex--;
                    leftIndex = startCountIndex + 1;
                    // Only the rightmost remainderOffset pixels of this bitmap are cropped and
                    // drawn at x0. The full bitmaps that follow are shifted right by the same
                    // offset.
                    Bitmap bitmap = this.frameBitmaps.get(startCountIndex);
                    if (bitmap != null) {
                        bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() - remainderOffset, 0, remainderOffset, bitmap.getHeight());
                        LogUtil.info(this.tag, "VoiceTimelineView.onDraw left:" + x0 + " top:" + this.topMargin);
                        canvas.drawBitmap(bitmap, x0, 0.0f + this.topMargin, null);
                    }
                    startCountIndex = leftIndex;
                }
                // The index is clamped when there are fewer bitmaps than the span needs.
                if (startCountIndex < 0) {
                    startCountIndex = 0;
                }
                // j is the column, so bitmap leftIndex is drawn j bitmap widths after the partial
                // one.
                for (leftIndex = startCountIndex; leftIndex < this.bitmapCount; leftIndex++) {
                    j = leftIndex - startCountIndex;
                    LogUtil.info(this.tag, "VoiceTimelineView.onDraw current_index:" + startCountIndex + " seekBitmapSize:" + this.bitmapCount + " i:" + leftIndex + " j:" + j);
                    Bitmap mBitmap = this.frameBitmaps.get(leftIndex);
                    if (mBitmap != null) {
                        LogUtil.info(this.tag, "VoiceTimelineView.onDraw left:" + (remainderOffset + x0 + this.bitmapWidth * j) + " top:" + this.topMargin);
                        canvas.drawBitmap(mBitmap, j * this.bitmapWidth + (remainderOffset + x0), 0.0f + this.topMargin, null);
                    }
                }
            }
            // Clip times become pixels by multiplying by pixelsPerFrame and dividing by
            // msecPerFrame, truncated. For example, with 50 px per 1000 msec, a start of 3000
            // lands 150 px right of time zero. The loop stops at the first bar that starts past
            // the timeline end.
            float barRight = 0.0f;
            if (this.mediaDatabase != null && this.mediaDatabase.getVoiceList() != null) {
                SoundEntity _voiceEntity;
                ArrayList<SoundEntity> voiceList = this.mediaDatabase.getVoiceList();
                for (int i = 0; i < voiceList.size(); i++) {
                    _voiceEntity = voiceList.get(i);
                    float leftMargin = -this.currentTimeline + this.centerX + (int) (_voiceEntity.gVideoStartTime * this.pixelsPerFrame * 1.0f / this.msecPerFrame);
                    float rightMargin = (int) ((_voiceEntity.gVideoEndTime - _voiceEntity.gVideoStartTime) * 1.0f * this.pixelsPerFrame / this.msecPerFrame) + leftMargin;
                    if (leftMargin > x1) {
                        break;
                    }
                    // A bar running past x1 is cut at x1, and that clip's stored gVideoEndTime is
                    // rewritten to match, so drawing changes the model.
                    if (rightMargin > x1) {
                        barRight = x1;
                        _voiceEntity.gVideoEndTime = ((int) ((((barRight - leftMargin) * ((float) this.msecPerFrame)) / this.pixelsPerFrame))) + _voiceEntity.gVideoStartTime;
                    } else {
                        barRight = rightMargin;
                    }
                    // The selected clip uses paint style 4 and all others use style 0.
                    if (this.curSound == null || !_voiceEntity.equals(this.curSound)) {
                        setPaint(0);
                    } else {
                        setPaint(4);
                    }
                    canvas.drawRect(leftMargin, 0.0f + this.topMargin, barRight, (float) this.viewHeight, this.paint);
                }
            }
            // The centre cursor and its top marker are hidden only while a handle is dragged.
            if (this.touchMode != InputMode.SLIDE) {
                setPaint(2);
                canvas.drawBitmap(this.axisBitmap, null, this.centerBarRect, null);
                canvas.drawBitmap(this.triangleBitmap, null, this.topHandleRect, null);
            }
            // The outline is only two 1 px lines, top and bottom. Its right end is clamped to x1,
            // and its left end to no further right than its right end.
            if (!this.curSoundFlag && this.curSound != null && (this.touchMode == InputMode.CLICK || this.touchMode == InputMode.SLIDE || this.touchMode == InputMode.TOUCH)) {
                float leftMargin = -this.currentTimeline + this.centerX + (int) (this.curSound.gVideoStartTime * this.pixelsPerFrame * 1.0f / this.msecPerFrame);
                float rightMargin = (int) ((this.curSound.gVideoEndTime - this.curSound.gVideoStartTime) * 1.0f * this.pixelsPerFrame / this.msecPerFrame) + leftMargin;
                if (rightMargin > x1) {
                    rightMargin = x1;
                }
                if (leftMargin > rightMargin) {
                    leftMargin = rightMargin;
                }
                this.paint.setColor(this.seekBarLineColor);
                canvas.drawRect(leftMargin, 0.0f + this.topMargin, rightMargin, (0.0f + this.topMargin) + 1.0f, this.paint);
                canvas.drawRect(leftMargin, (float) (this.viewHeight - 1), rightMargin, (float) this.viewHeight, this.paint);
                // The handle drawn last sits on top. A dragged handle is drawn last and is the
                // only call passing true. Otherwise the right handle is on top when the bar starts
                // within the left sixth of the view, and the left handle is on top when it does
                // not.
                if (this.touchMode == InputMode.SLIDE && this.dragHandle == HandleSide.LEFT) {
                    drawHandle(rightMargin, false, canvas, HandleSide.RIGHT);
                    drawHandle(leftMargin, true, canvas, HandleSide.LEFT);
                } else if (this.touchMode == InputMode.SLIDE && this.dragHandle == HandleSide.RIGHT) {
                    drawHandle(leftMargin, false, canvas, HandleSide.LEFT);
                    drawHandle(rightMargin, true, canvas, HandleSide.RIGHT);
                } else if (leftMargin <= ((float) (this.viewWidth / 6))) {
                    drawHandle(leftMargin, false, canvas, HandleSide.LEFT);
                    drawHandle(rightMargin, false, canvas, HandleSide.RIGHT);
                } else {
                    drawHandle(rightMargin, false, canvas, HandleSide.RIGHT);
                    drawHandle(leftMargin, false, canvas, HandleSide.LEFT);
                }
            }
        }
    }

    /**
     * Clears the selection and redraws; the voice list is left as it is.
     */
    public void initClipData() {
        LogUtil.info(this.tag, "VoiceTimelineView RECORD_DONE  --- 111");
        this.curSound = null;
        invalidate();
    }

    /**
     * Returns the first clip in list order whose range contains timelineMsec, with both ends
     * included. When one clip ends at the same msec the next starts, the earlier entry wins.
     * Returns null with no database or list, or in a gap.
     */
    public SoundEntity createFrameBitmap(int timelineMsec) {
        if (this.mediaDatabase == null) {
            return null;
        }
        if (this.mediaDatabase.getVoiceList() != null) {
            Iterator it = this.mediaDatabase.getVoiceList().iterator();
            while (it.hasNext()) {
                SoundEntity voiceEntity = (SoundEntity) it.next();
                if (timelineMsec >= voiceEntity.gVideoStartTime && timelineMsec <= voiceEntity.gVideoEndTime) {
                    return voiceEntity;
                }
            }
        }
        return null;
    }

    /**
     * Only with a list present is the clip removed. In every case the selection is cleared.
     * updateTimeline only decides whether to redraw.
     */
    public void removeSound(SoundEntity sound, boolean updateTimeline) {
        if (this.mediaDatabase != null && sound != null) {
            if (this.mediaDatabase.getVoiceList() == null) {
                LogUtil.info(this.tag, "VoiceTimelineView RECORD_DONE  --- 222");
                this.curSound = null;
                return;
            }
            // The clip's file at path is passed to FileUtil.deleteFile only for clips marked
            // deletable.
            if (sound.deletable) {
                FileUtil.deleteFile(sound.path);
            }
            this.mediaDatabase.getVoiceList().remove(sound);
            LogUtil.info(this.tag, "VoiceTimelineView RECORD_DONE  --- 333");
            this.curSound = null;
            this.touchMode = InputMode.TOUCH;
            if (updateTimeline) {
                invalidate();
            }
        }
    }

    /**
     * Always returns the clip under the cursor. Only when fireEvents is true does it become
     * selected and a redraw happen, and no listener callback is made here.
     */
    public SoundEntity selectSoundAtCursor(boolean fireEvents) {
        SoundEntity selectedSound = createFrameBitmap(timelineToMsec(this.currentTimeline));
        if (fireEvents) {
            LogUtil.info(this.tag, "VoiceTimelineView RECORD_DONE  --- ddd");
            this.curSound = selectedSound;
            invalidate();
        }
        return selectedSound;
    }

    /**
     * Entering RECORD keeps onDraw from drawing the selection outline. The method is synchronized
     * with finishRecord.
     */
    public synchronized void loadFramesFirst() {
        this.touchMode = InputMode.RECORD;
    }

    // Returns 0 when nothing was recorded, 1 when the clip was too short and dropped, 2 when it was kept
    public synchronized int finishRecord(Context context, String recordedTempVoicePath, long predictRecordMSec) {
        // RECORD_DONE is set before any check, so it holds even when 0 is returned.
        int ret = 1;
        this.touchMode = InputMode.RECORD_DONE;
        // If MediaPlayer.create returns null, duration and end keep their earlier values.
        if (this.curSound == null || recordedTempVoicePath == null) {
            ret = 0;
        } else {
            this.curSound.path = recordedTempVoicePath;
            Uri mRecordSoundURI = Uri.parse(recordedTempVoicePath);
            if (mRecordSoundURI != null) {
                MediaPlayer mp = MediaPlayer.create(context, mRecordSoundURI);
                if (mp != null) {
                    this.curSound.duration = mp.getDuration();
                    this.curSound.gVideoEndTime = this.curSound.gVideoStartTime + this.curSound.duration;
                    mp.release();
                }
            } else {
                this.curSound.duration = this.curSound.gVideoEndTime - this.curSound.gVideoStartTime;
            }
            // The cursor moves one timeline pixel forward unless it is already at the end.
            if (this.currentTimeline < this.timelineLength) {
                this.currentTimeline += 1.0f;
            }
            // A clip is dropped, along with its file when deletable, if either the predicted or
            // the measured length is under 1000 msec. A kept clip is reported to the listener and
            // then deselected.
            if (predictRecordMSec < 1000 || this.curSound.duration < 1000) {
                removeSound(this.curSound, true);
                ret = 1;
            } else {
                invalidate();
                if (this.timelineListener != null) {
                    this.timelineListener.onTimelineChanged(getTimeline());
                    SoundEntity selectedSound = createFrameBitmap(timelineToMsec(this.currentTimeline));
                    this.timelineListener.onSoundSelected(selectedSound);
                }
                LogUtil.info(this.tag, "VoiceTimelineView RECORD_DONE  --- 444");
                this.curSound = null;
                ret = 2;
            }
        }
        return ret;
    }

    /**
     * Inserts a placeholder clip that starts at the cursor and makes it the selected clip. Returns
     * null, with the placeholder removed and no redraw, when there is no database or less than
     * minClipMsec of room before the next clip or the timeline end.
     */
    public SoundEntity createSoundAtCursor(MediaClip2 _clip, boolean addFlag, boolean deletable) {
        if (this.mediaDatabase == null) {
            return null;
        }
        // The clip has an empty path and no times yet; its position in the list after insertion is
        // decided by addVoiceEntity.
        SoundEntity newSound = SoundEntity.createSoundEntity("", "", 0, 0, 0, 0, addFlag, 50);
        newSound.deletable = deletable;
        newSound.gVideoStartTime = getMsecForTimeline();
        this.mediaDatabase.addVoiceEntity(newSound);
        int index = this.mediaDatabase.getVoiceList().indexOf(newSound);
        int maxGVideoEndTime = timelineToMsec(this.timelineLength);
        // A clip that is only or last is bounded by the timeline end; any other clip is bounded by
        // the next clip's start. Example: timeline end 10000, cursor 9500 and minClipMsec 1000
        // leave 500 msec, so null is returned.
        if (this.mediaDatabase.getVoiceList().size() == 1 || index == this.mediaDatabase.getVoiceList().size() - 1) {
            if (maxGVideoEndTime - getMsecForTimeline() < this.minClipMsec) {
                removeSound(newSound, false);
                return null;
            }
            // The end is the start plus the clip's own end_time minus start_time, then capped by
            // the bound.
            newSound.gVideoEndTime = (newSound.gVideoStartTime + newSound.end_time) - newSound.start_time;
            if (newSound.gVideoEndTime > maxGVideoEndTime) {
                newSound.gVideoEndTime = maxGVideoEndTime;
            }
        } else {
            SoundEntity s = this.mediaDatabase.getVoiceList().get(index + 1);
            if (s.gVideoStartTime - getMsecForTimeline() < this.minClipMsec) {
                removeSound(newSound, false);
                return null;
            }
            newSound.gVideoEndTime = (newSound.gVideoStartTime + newSound.end_time) - newSound.start_time;
            if (newSound.gVideoEndTime > s.gVideoStartTime) {
                newSound.gVideoEndTime = s.gVideoStartTime;
            }
        }
        LogUtil.info(this.tag, "VoiceTimelineView RECORD_DONE  --- 888");
        this.curSound = newSound;
        invalidate();
        return newSound;
    }

    /**
     * Removes the selected clip from the list without deleting its file or calling the listener.
     * Does nothing when no clip is selected.
     */
    public void loadFramesSecond() {
        if (this.curSound != null) {
            this.mediaDatabase.getVoiceList().remove(this.curSound);
            LogUtil.info(this.tag, "VoiceTimelineView RECORD_DONE  --- 555");
            this.curSound = null;
            invalidate();
        }
    }

    /**
     * Returns {status, end}: {0, 0} when there is no clip or path, {1, 0} when the clip is shorter
     * than minClipMsec and removed, or {2, final end msec} when it is kept. Unlike finishRecord,
     * end_time tracks the clip's length.
     */
    public int[] applyRecordedClip(Context context, String recordedTempVoicePath) {
        int[] iArr;
        if (this.curSound == null || recordedTempVoicePath == null || "".equals(recordedTempVoicePath)) {
            iArr = new int[]{0, 0};
        } else {
            this.curSound.path = recordedTempVoicePath;
            Uri mRecordSoundURI = Uri.parse(recordedTempVoicePath);
            if (mRecordSoundURI != null) {
                MediaPlayer mp = MediaPlayer.create(context, mRecordSoundURI);
                if (mp != null) {
                    this.curSound.duration = mp.getDuration();
                    this.curSound.gVideoEndTime = this.curSound.gVideoStartTime + this.curSound.duration;
                    this.curSound.end_time = this.curSound.gVideoEndTime - this.curSound.gVideoStartTime;
                    mp.release();
                }
            } else {
                this.curSound.duration = this.curSound.gVideoEndTime - this.curSound.gVideoStartTime;
                this.curSound.end_time = this.curSound.gVideoEndTime - this.curSound.gVideoStartTime;
            }
            if (this.currentTimeline < this.timelineLength) {
                this.currentTimeline += 1.0f;
            }
            // The threshold here is minClipMsec rather than the fixed 1000 msec used by
            // finishRecord.
            if (this.curSound.duration < this.minClipMsec) {
                removeSound(this.curSound, true);
                iArr = new int[]{1, 0};
            } else {
                int maxGVideoEndTime;
                // The measured length can exceed the room, so the end is clamped again. Example:
                // start 4000, duration 3000 and the next clip at 6000 give an end of 6000 and an
                // end_time of 2000.
                int index = this.mediaDatabase.getVoiceList().indexOf(this.curSound);
                maxGVideoEndTime = timelineToMsec(this.timelineLength);
                if (this.mediaDatabase.getVoiceList().size() == 1 || index == this.mediaDatabase.getVoiceList().size() - 1) {
                    if (this.curSound.gVideoEndTime > maxGVideoEndTime) {
                        this.curSound.gVideoEndTime = maxGVideoEndTime;
                        this.curSound.end_time = this.curSound.gVideoEndTime - this.curSound.gVideoStartTime;
                    }
                } else {
                    SoundEntity s = this.mediaDatabase.getVoiceList().get(index + 1);
                    if (this.curSound.gVideoEndTime > s.gVideoStartTime) {
                        this.curSound.gVideoEndTime = s.gVideoStartTime;
                        this.curSound.end_time = this.curSound.gVideoEndTime - this.curSound.gVideoStartTime;
                    }
                }
                invalidate();
                if (this.timelineListener != null) {
                    this.timelineListener.onTimelineChanged(getTimeline());
                    SoundEntity selectedSound = createFrameBitmap(timelineToMsec(this.currentTimeline));
                    this.timelineListener.onSoundSelected(selectedSound);
                }
                // The end is read before curSound is cleared, so it can be returned.
                maxGVideoEndTime = this.curSound.gVideoEndTime;
                LogUtil.info(this.tag, "VoiceTimelineView RECORD_DONE  --- 666");
                this.curSound = null;
                iArr = new int[]{2, maxGVideoEndTime};
            }
        }
        return iArr;
    }

    /**
     * Grows the selected clip's end by addExtendMs and moves the cursor by the amount actually
     * applied, so the cursor follows the growing edge. Returns 0 without a clip, 1 when capped and
     * 2 when the full amount fits. Example: end 5000, add 200 and the next clip at 5100 give an
     * end of 5100, 100 applied and a return of 1.
     */
    public int extendRecordClip(int addExtendMs) {
        int ret;
        if (this.curSound == null) {
            ret = 0;
        } else {
            int index = this.mediaDatabase.getVoiceList().indexOf(this.curSound);
            this.curSound.gVideoEndTime += addExtendMs;
            this.curSound.end_time = this.curSound.gVideoEndTime;
            int appliedExtendMs;
            int maxGVideoEndTime;
            if (index == this.mediaDatabase.getVoiceList().size() - 1) {
                maxGVideoEndTime = timelineToMsec(this.timelineLength);
                LogUtil.info(this.tag, "VoiceTimelineView.addRecordClip rightMax:" + maxGVideoEndTime + " curSound.gVideoEndTime:" + this.curSound.gVideoEndTime);
                if (this.curSound.gVideoEndTime > maxGVideoEndTime) {
                    appliedExtendMs = addExtendMs - (this.curSound.gVideoEndTime - maxGVideoEndTime);
                    this.curSound.gVideoEndTime = maxGVideoEndTime;
                    this.curSound.end_time = this.curSound.gVideoEndTime;
                } else {
                    appliedExtendMs = addExtendMs;
                }
            } else {
                SoundEntity s = this.mediaDatabase.getVoiceList().get(index + 1);
                if (this.curSound.gVideoEndTime > s.gVideoStartTime) {
                    appliedExtendMs = addExtendMs - (this.curSound.gVideoEndTime - s.gVideoStartTime);
                    this.curSound.gVideoEndTime = s.gVideoStartTime;
                    this.curSound.end_time = this.curSound.gVideoEndTime;
                } else {
                    appliedExtendMs = addExtendMs;
                }
            }
            // The cursor advances by the applied milliseconds converted to timeline pixels, not by
            // the requested amount.
            this.currentTimeline += (float) msecToTimeline(appliedExtendMs);
            LogUtil.info(this.tag, "VoiceTimelineView.addRecordClip msec:" + addExtendMs + " tmpmsec:" + appliedExtendMs + " startTimeline:" + this.currentTimeline);
            invalidate();
            if (this.timelineListener != null) {
                this.timelineListener.onTimelineChanged(getTimeline());
                this.timelineListener.onSoundSelected(this.curSound);
            }
            ret = appliedExtendMs < addExtendMs ? 1 : 2;
        }
        return ret;
    }

    /**
     * Milliseconds become pixels as msec / msecPerFrame * pixelsPerFrame, truncated. For example,
     * 2500 msec with 100 msec and 10 px per frame gives 250. The selection is not changed, and the
     * listener is called only when fireEvents is true.
     */
    public void setTimelinePosition(int msec, boolean fireEvents) {
        this.currentTimeline = (float) ((int) (((((float) msec) * 1.0f) / ((float) this.msecPerFrame)) * this.pixelsPerFrame));
        invalidate();
        if (fireEvents && this.timelineListener != null) {
            SoundEntity selectedSound = createFrameBitmap(msec);
            this.timelineListener.onTimelineChanged(getTimeline());
            this.timelineListener.onSoundSelected(selectedSound);
        }
    }

    /**
     * Replaces any earlier listener; null is allowed because every callback is guarded.
     */
    public void setOnTimelineListener(TimelineListener listener) {
        this.timelineListener = listener;
    }

    /**
     * Requires curSound to be non-null. Each handle's hit zone is handleHitWidth either side of a
     * bar edge, and null means no handle was hit. When x lies past the left sixth of the view and
     * left of the bar's right edge, the left handle is tested first. Otherwise the right handle is
     * tested first, and only for x right of the bar's left edge.
     */
    @Override
    protected HandleSide getTouchedHandle(float x) {
        HandleSide hitHandle = null;
        float barLeft = -this.currentTimeline + this.centerX + (int) (this.curSound.gVideoStartTime * this.pixelsPerFrame * 1.0f / this.msecPerFrame);
        float barRight = (int) ((this.curSound.gVideoEndTime - this.curSound.gVideoStartTime) * 1.0f * this.pixelsPerFrame / this.msecPerFrame) + barLeft;
        if (x > ((float) (this.viewWidth / 6)) && x < barRight) {
            if (x > barLeft - this.handleHitWidth && x < this.handleHitWidth + barLeft) {
                hitHandle = HandleSide.LEFT;
            } else if (x > barRight - this.handleHitWidth && x < this.handleHitWidth + barRight) {
                hitHandle = HandleSide.RIGHT;
            }
        } else if (x > barLeft && x > barRight - this.handleHitWidth && x < barRight + this.handleHitWidth) {
            hitHandle = HandleSide.RIGHT;
        } else if (x > barLeft - this.handleHitWidth && x < this.handleHitWidth + barLeft) {
            hitHandle = HandleSide.LEFT;
        }
        return hitHandle;
    }

    /**
     * Selects the given clip, which may be null, and returns to TOUCH without calling the
     * listener.
     */
    public void setCurSoundEntity(SoundEntity curSoundEntity) {
        LogUtil.info(this.tag, "VoiceTimelineView RECORD_DONE  --- 999");
        this.curSound = curSoundEntity;
        this.touchMode = InputMode.TOUCH;
        invalidate();
    }

    /**
     * Returns the msec range the clip could occupy without overlapping its neighbours. One clip
     * gives 0 through the timeline end. With several clips the range is the previous end + 1
     * through the next start - 1, with 0 and the timeline end at the list ends. Example:
     * neighbours ending at 2000 and starting at 8000 give {2001, 7999}. An empty list returns the
     * clip's own times.
     */
    public int[] getSoundBounds(SoundEntity tmpCurSound) {
        int[] ret = new int[]{tmpCurSound.gVideoStartTime, tmpCurSound.gVideoEndTime};
        int index;
        if (this.mediaDatabase.getVoiceList().size() == 1) {
            ret[0] = 0;
            ret[1] = timelineToMsec(this.timelineLength);
        } else if (this.mediaDatabase.getVoiceList().size() > 1) {
            index = this.mediaDatabase.getVoiceList().indexOf(tmpCurSound);
            if (index == 0) {
                ret[0] = 0;
            } else {
                ret[0] = this.mediaDatabase.getVoiceList().get(index - 1).gVideoEndTime + 1;
            }
            if (index == this.mediaDatabase.getVoiceList().size() - 1) {
                ret[1] = timelineToMsec(this.timelineLength);
            } else {
                ret[1] = this.mediaDatabase.getVoiceList().get(index + 1).gVideoStartTime - 1;
            }
        }
        return ret;
    }

    public SoundEntity getCurSoundEntity() {
        return this.curSound;
    }

    /**
     * On each inertia update the listener gets the position and the clip under the cursor. When
     * both fastScrolling and reachTimelineEnd are true, that clip also becomes selected and a seek
     * to it is requested.
     */
    @Override
    protected void onInertiaChanged(boolean reachTimelineEnd) {
        if (this.timelineListener != null) {
            int timelineMsec = timelineToMsec(this.currentTimeline);
            SoundEntity selectedSound = createFrameBitmap(timelineMsec);
            this.timelineListener.onTimelineChanged(getTimeline());
            this.timelineListener.onSoundSelected(selectedSound);
            LogUtil.info(this.tag, "VoiceTimelineView.refreshUI isDoingInertiaMoving:" + this.fastScrolling + " isUp:" + reachTimelineEnd);
            if (this.fastScrolling && reachTimelineEnd) {
                this.curSound = selectedSound;
                this.timelineListener.onSeekRequested(false, ((float) timelineMsec) / 1000.0f);
            }
        }
    }
}
