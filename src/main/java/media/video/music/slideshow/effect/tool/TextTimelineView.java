/*
 * Draws and edits the timeline of text overlays: frame thumbnails, one bar for each TextEntity in
 * mediaDatabase, a centre marker, and drag handles for the selected entity. Screen x comes from
 * the scroll offset currentTimeline and centerX, and milliseconds convert to pixels through
 * pixelsPerFrame and msecPerFrame. A gesture runs down, move, up. On down, getTouchedHandle
 * decides whether a handle was hit (SLIDE) or the timeline will scroll (TOUCH). Moves then either
 * shift currentTimeline or change the selected entity's gVideoStartTime or gVideoEndTime. Up
 * either reports the handle release or seeks, and it starts inertia if the fling had speed. Every
 * outcome is reported through TimelineListener.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.dradelor.videoeditor.database.TextEntity;

/**
 * 文字时间线·View
 */
public class TextTimelineView extends BaseTimelineView {
    /**
     * Log tag used by onInertiaChanged.
     */
    private final String tag = "TextTimelineView";
    /**
     * SLIDE means a handle of curTextEntity is being dragged; TOUCH and CLICK mean the timeline
     * itself scrolls.
     */
    private InputMode touchMode;//类型.时间轴的触摸模式
    private TextEntity curTextEntity;//当前被选中的Entity
    /**
     * Entity under the centre line during a scroll; reset on every touch down and touch up.
     */
    private TextEntity previewEntity;//需要预览的Entity
    private TimelineListener timelineListener;//变化监听


    public TextTimelineView(Context context) {
        super(context);
        touchMode = InputMode.TOUCH;
        // All three constructors start in TOUCH mode and load the same handle bitmaps, so keep
        // them in step.
        loadHandleBitmaps("TextTimeline");

    }

    public TextTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchMode = InputMode.TOUCH;
        loadHandleBitmaps("TextTimeline");
    }

    public TextTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchMode = InputMode.TOUCH;
        loadHandleBitmaps("TextTimeline");
    }

    //获取绘画内容
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing past the base drawing happens until a database is attached and the timeline has
        // a non-zero length.
        if (mediaDatabase == null || timelineLength == 0) {
            return;
        }
        //画帧缩略/截屏
        int[] startend = calcStartEnd(currentTimeline);
        setPaint(5);
        // The timeline origin sits at centerX minus the scroll offset, e.g. currentTimeline=300,
        // centerX=540 and startend[0]=0 put the left edge at 240; drawRightIndex is the timeline
        // end on screen.
        float drawLeftIndex = -currentTimeline + centerX + startend[0] * pixelsPerFrame;
        float drawRightIndex = -currentTimeline + centerX + timelineLength;

        if (frameBitmaps != null) {
            // Thumbnails are laid out from the right end: the span is divided by bitmapWidth to
            // count whole bitmaps, one more is counted if remainderWidth is positive, and that
            // many are taken from the end of frameBitmaps. E.g. a span of 1050 with bitmapWidth
            // 100 gives 10 whole bitmaps and 50 px left over.
            float drawFullWidth = drawRightIndex - drawLeftIndex - remainderWidth;
            int totalBitmap = Math.round(drawFullWidth);
            //画的时候计算知道可以画多少个整bitmap
            int totalDrawBitmap = totalBitmap / bitmapWidth;
            if (remainderWidth > 0)
                totalDrawBitmap++;
            //画还剩多少宽度的未填
            float pixelLeft = totalBitmap % bitmapWidth;
            int startBitmapIndex = frameBitmaps.size() - totalDrawBitmap;
            int lastLinePixelLeft = Math.round(pixelLeft);
            //计算画的起点,先画不完整的那一部分bitmap
            if (lastLinePixelLeft > 0 && startBitmapIndex > 0) {
                Bitmap thumbnail = frameBitmaps.get(--startBitmapIndex);
                if (thumbnail != null) {
                    int bitmapPointRightIndex = thumbnail.getWidth() - lastLinePixelLeft;
                    Bitmap lastDrawBMP = Bitmap.createBitmap(thumbnail, bitmapPointRightIndex, 0, lastLinePixelLeft, thumbnail.getHeight());
                    canvas.drawBitmap(lastDrawBMP, drawLeftIndex, 0f + topMargin, null);
                }
                startBitmapIndex++;
            }
            if (startBitmapIndex < 0) {
                startBitmapIndex = 0;
            }
            // Whole thumbnails follow, shifted right by the partial slice and then by bitmapWidth
            // per step; the loop bound is bitmapCount.
            for (int index = startBitmapIndex; index < bitmapCount; index++) {
                int j = index - startBitmapIndex;
                Bitmap thumbnail = frameBitmaps.get(index);
                if (thumbnail != null) {
                    canvas.drawBitmap(thumbnail, drawLeftIndex + lastLinePixelLeft + j * bitmapWidth, 0f + topMargin, null);
                }
            }
        }

        //画文字长度
        //绘画·字幕效果长度
        float textRangeStartPixelIndex = 0f;
        float textRangeEndPixelIndex = 0f;
        if (mediaDatabase != null && mediaDatabase.getTextList() != null) {
            List<TextEntity> datas = mediaDatabase.getTextList();
            for (int i = 0; i < datas.size(); i++) {
                TextEntity entity = datas.get(i);
                // Milliseconds become pixels as ms * pixelsPerFrame / msecPerFrame, truncated to
                // int, e.g. 2000 ms at 50 px per 1000 ms frame is 100 px from the origin.
                float startIndex = -currentTimeline * 1.0f + centerX + (int) (entity.gVideoStartTime * pixelsPerFrame * 1.0f / msecPerFrame);
                float endIndex = startIndex + (int) ((entity.gVideoEndTime - entity.gVideoStartTime) * 1.0f * pixelsPerFrame / msecPerFrame);
                // Drawing stops at the first entity that starts past the timeline end, so any
                // later list entries are not drawn.
                if (startIndex > drawRightIndex) {
                    break;
                }
                if (endIndex > drawRightIndex) {
                    //当结束的长度已经大于最大长度,修正单个特效的结束时间
                    endIndex = drawRightIndex;
                    // onDraw also changes the data: an entity that runs past the end has
                    // gVideoEndTime cut back to the on-screen end, converted to ms.
                    entity.gVideoEndTime = (int) ((drawRightIndex - startIndex) * msecPerFrame / pixelsPerFrame) + entity.gVideoStartTime;
                }
                // The selected entity gets paint 4, and its pixel range is kept for the outline
                // lines drawn below.
                if (curTextEntity != null && entity.equals(curTextEntity)) {
                    setPaint(4);
                    //记录选中的文字时间线的范围
                    textRangeStartPixelIndex = startIndex;
                    textRangeEndPixelIndex = endIndex;
                } else {
                    setPaint(0);
                }
                canvas.drawRect(startIndex, 0f + topMargin, endIndex, viewHeight, paint);
            }
        }

        //画中间的标准线
        if (touchMode != InputMode.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(axisBitmap, null, centerBarRect, null);
            canvas.drawBitmap(triangleBitmap, null, topHandleRect, null);
        }

        //绘画·字幕效果手柄节点
        if (!dragSelect) {
            if (touchMode == InputMode.CLICK || touchMode == InputMode.SLIDE ||
                    touchMode == InputMode.TOUCH) {
                if (curTextEntity != null) {
                    paint.setColor(seekBarLineColor);
                    canvas.drawRect(textRangeStartPixelIndex, 0f + topMargin, textRangeEndPixelIndex, topMargin + 0f + 1, paint);
                    canvas.drawRect(textRangeStartPixelIndex, viewHeight - 1, textRangeEndPixelIndex, viewHeight, paint);

                    float startIndex = -currentTimeline + centerX + (int) (curTextEntity.gVideoStartTime * pixelsPerFrame * 1.0f / msecPerFrame);
                    float endIndex = startIndex + (int) ((curTextEntity.gVideoEndTime - curTextEntity.gVideoStartTime) * 1.0f * pixelsPerFrame / msecPerFrame);
                    if (endIndex > drawRightIndex) {
                        endIndex = drawRightIndex;
                    }
                    if(startIndex > endIndex){
                        startIndex = endIndex;
                    }
                    // Draw order decides which handle ends up on top. The dragged handle is drawn
                    // last with its flag true. Otherwise the end handle is drawn last when the
                    // start lies in the left sixth of the view, and the start handle is drawn last
                    // when it does not.
                    if (touchMode == InputMode.SLIDE && dragHandle == HandleSide.LEFT) {
                        //画结束手柄
                        drawHandle(endIndex, false, canvas, HandleSide.RIGHT);
                        //画开始手柄
                        drawHandle(startIndex, true, canvas, HandleSide.LEFT);
                    } else if (touchMode == InputMode.SLIDE && dragHandle == HandleSide.RIGHT) {
                        //画开始手柄
                        drawHandle(startIndex, false, canvas, HandleSide.LEFT);
                        //画结束手柄
                        drawHandle(endIndex, true, canvas, HandleSide.RIGHT);
                    } else if (startIndex <= viewWidth / 6) {
                        //画开始手柄
                        drawHandle(startIndex, false, canvas, HandleSide.LEFT);
                        //画结束手柄
                        drawHandle(endIndex, false, canvas, HandleSide.RIGHT);
                    } else {
                        //画结束手柄
                        drawHandle(endIndex, false, canvas, HandleSide.RIGHT);
                        //画开始手柄
                        drawHandle(startIndex, false, canvas, HandleSide.LEFT);

                    }
                }
            }
        }
    }

    public void clearCurTextEntity() {
        curTextEntity = null;
        invalidate();
    }

    /**
     * 获取该时间点上存在文字单位的个数
     *
     * @param index 时间点(毫秒)
     */
    public int getTextCountAtTime(int index) {
        // Counts entities whose range [gVideoStartTime, gVideoEndTime) contains index, so an
        // entity from 1000 to 3000 counts at 1000 but not at 3000.
        int ret = 0;
        if (mediaDatabase == null || mediaDatabase.getTextList() == null) {
            return ret;
        }
        List<TextEntity> datas = mediaDatabase.getTextList();
        for (TextEntity entity : datas) {
            if (index >= entity.gVideoStartTime && index < entity.gVideoEndTime) {
                ret++;
            }
        }
        return ret;
    }

    //设置当前需要编辑的文字时间线Entity
    public void setCurTextEntity(TextEntity entity) {
        this.curTextEntity = entity;
        // Selecting an entity resets the mode to TOUCH, so a SLIDE left over from an earlier drag
        // does not continue.
        touchMode = InputMode.TOUCH;
        invalidate();
    }


    public TextEntity getEntityAtCurrentTime(boolean isAdd) {
        TextEntity entity = null;
        // Looks up the entity under the centre line; only when isAdd is true does it also become
        // the selection.
        int currentVideoSeekPos = timelineToMsec(currentTimeline);
        entity = findEntityAtTime(currentVideoSeekPos);
        if (isAdd) {
            curTextEntity = entity;
            invalidate();
        }
        return entity;
    }


    public TextEntity findEntityAtTime(int index) {
        // Here the end is inclusive, unlike getTextCountAtTime. Overlaps go to the higher sort
        // value, and a tie keeps the earlier list entry; e.g. entities with sort 1 and 3 that both
        // cover 1500 yield the one with sort 3.
        TextEntity entity = null;
        if (mediaDatabase == null || mediaDatabase.getTextList() == null) {
            return entity;
        }
        List<TextEntity> datas = mediaDatabase.getTextList();
        for (TextEntity textEntity : datas) {
            if (index >= textEntity.gVideoStartTime && index <= textEntity.gVideoEndTime) {
                if (entity == null) {
                    entity = textEntity;
                } else {
                    if (textEntity.sort > entity.sort) {
                        entity = textEntity;
                    }
                }
            }
        }
        return entity;
    }


    public TextEntity findEntityById(int textID) {
        // Linear search returning the first entity with a matching TextId, or null if there is
        // none or no database is attached.
        TextEntity texteEntity = null;
        if (mediaDatabase == null)
            return texteEntity;
        if (mediaDatabase.getTextList() == null) {
            return texteEntity;
        }
        for (TextEntity imageEntity : mediaDatabase.getTextList()) {
            if (imageEntity.TextId == textID) {
                return imageEntity;
            }
        }
        return texteEntity;
    }

    public TextEntity findEntityAtSeconds(float index) {
        // Same overlap rule as findEntityAtTime, but it compares startTime and endTime against a
        // value in seconds, with the end exclusive.
        TextEntity entity = null;
        if (mediaDatabase == null || mediaDatabase.getTextList() == null) {
            return entity;
        }
        List<TextEntity> datas = mediaDatabase.getTextList();
        for (TextEntity textEntity : datas) {
            if (index >= textEntity.startTime && index < textEntity.endTime) {
                if (entity == null) {
                    entity = textEntity;
                } else {
                    if (textEntity.sort > entity.sort) {
                        entity = textEntity;
                    }
                }
            }
        }
        return entity;
    }

    public boolean selectNewTextEntity(TextEntity newCourseEntity) {
        boolean ret = true;
        // The millisecond fields are derived from the second fields and truncated, e.g. startTime
        // 1.25 gives 1250; the method always returns true.
        newCourseEntity.gVideoStartTime = (int) (newCourseEntity.startTime * 1000);
        newCourseEntity.gVideoEndTime = (int) (newCourseEntity.endTime * 1000);
        this.curTextEntity = newCourseEntity;
        invalidate();
        return ret;
    }

    // 预览view的seek; 及 time line的seek
    public void seekTo(int seekTime, boolean fromClick) {
        // Converts ms to a pixel offset as seekTime / msecPerFrame * pixelsPerFrame. The listener
        // hears about the new position and the entity there only when fromClick is true.
        int showTimeLineTime = (int) (seekTime * 1.0f / msecPerFrame * pixelsPerFrame);
        currentTimeline = showTimeLineTime;
        invalidate();
        if (fromClick && timelineListener != null) {
            TextEntity entity = findEntityAtTime(seekTime);
            timelineListener.onPositionChanged(getTimelineF());
            timelineListener.onEntitySelected(entity);
        }
    }

    public void setOnTimelineListener(TimelineListener l) {
        timelineListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onToucnDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp(event);
                break;
        }
        // Every event is consumed, so this view receives the whole gesture.
        return true;
    }

    private void onToucnDown(MotionEvent event) {
        // Stops inertia and blocks parent interception for the gesture. The touch x goes into
        // leftInset, the last x used for move deltas, and into rightInset, the start of the
        // gesture. The mode changes only if an entity is selected.
        resetInertia();
        float touchX = event.getX();
        if (timelineListener != null) {
            timelineListener.onTimelineTouched(this);
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        leftInset = rightInset = touchX;
        if (curTextEntity != null) {
            //查找左右点击点
            dragHandle = getTouchedHandle(touchX);
            if (dragHandle != null) {
                touchMode = InputMode.SLIDE;
            } else {
                touchMode = InputMode.TOUCH;
            }
        }
        previewEntity = null;
    }

    private void onTouchUp(MotionEvent event) {
        if (touchMode == InputMode.SLIDE && curTextEntity != null && timelineListener != null) {
            // 0 marks the left handle and 1 the right one, the same encoding that
            // onEntityEdgeMoved uses.
            int place = (dragHandle == HandleSide.LEFT) ? 0 : 1;
            timelineListener.onEntityEdgeReleased(place, curTextEntity);
            touchMode = InputMode.TOUCH;
        } else {
            leftInset = 0;
            float totalInset = event.getX() - rightInset;
            dragHandle = null;
            touchMode = InputMode.TOUCH;
            // A release with no fling speed selects the entity under the centre line and asks the
            // listener to seek there, in seconds. Otherwise inertia scrolling takes over, and
            // onInertiaChanged reports later.
            if (!hasInertiaSpeed()) {
                int currentVideoSeekPos = timelineToMsec(currentTimeline);
                curTextEntity = findEntityAtTime(currentVideoSeekPos);
                if (timelineListener != null) {
                    timelineListener.onSeek(false, currentVideoSeekPos / 1000f);
                }
            } else {
                startInertiaScroll();
            }
        }
        invalidate();
        previewEntity = null;
        getParent().requestDisallowInterceptTouchEvent(false);
    }

    private void onTouchMove(MotionEvent event) {
        if (mediaDatabase == null) {
            return;
        }
        float touchX = event.getX();
        // The delta is measured from the previous move event. Moves under 0.01 px return before
        // leftInset is updated, so they add up until one passes the threshold.
        float touchMovedX = touchX - leftInset;
        if (Math.abs(touchMovedX) < 0.01) {
            return;
        }

        updateInertia(touchMovedX);
        if (touchMode == InputMode.TOUCH || touchMode == InputMode.CLICK) {
            // Scrolling clears the selection and moves the offset against the finger, clamped to
            // the range 0 to timelineLength.
            curTextEntity = null;
            currentTimeline -= touchMovedX;
            if (currentTimeline < 0) {
                currentTimeline = 0;
            } else if (currentTimeline > timelineLength) {
                currentTimeline = timelineLength;
            }
        } else if (touchMode == InputMode.SLIDE && curTextEntity != null) {
            // Auto-scroll while a handle is dragged left inside the left third of the screen. The
            // timeline shifts by up to screenTwelfthWidth per event, scaled by how deep the finger
            // is in that zone, and the handle delta gets the same shift. E.g. screenThirdWidth
            // 360, touchX 90 and screenTwelfthWidth 90 give a factor of 0.75, so 67.5 px; near the
            // start the offset is clamped to 0.
            if (touchX < screenThirdWidth && touchMovedX < 0) {
                if (currentTimeline >= screenTwelfthWidth) {
                    //进行时间线向左拖动
                    touchMovedX -= screenTwelfthWidth * ((screenThirdWidth - touchX) / screenThirdWidth);
                    currentTimeline -= screenTwelfthWidth * ((screenThirdWidth - touchX) / screenThirdWidth);
                } else {
                    touchMovedX -= currentTimeline;
                    currentTimeline = 0;
                }
            } else if (touchX > displayMetrics.widthPixels - screenThirdWidth && touchMovedX > 0) {
                if (currentTimeline + screenTwelfthWidth > timelineLength) {
                    touchMovedX += timelineLength - currentTimeline;
                    currentTimeline = timelineLength;
                } else {
                    float additionalDuration = (screenThirdWidth - displayMetrics.widthPixels + touchX) / screenThirdWidth;
                    touchMovedX += screenTwelfthWidth * additionalDuration;
                    currentTimeline += screenTwelfthWidth * additionalDuration;
                }
            }
            // The moved edge is clamped so the entity keeps at least minClipMsec, its start stays
            // at 0 or later, and its end stays within the timeline length in ms. E.g. with an end
            // of 5000 and minClipMsec 1000, the start cannot pass 4000.
            int deltaMsec = timelineToMsec(touchMovedX);
            if (dragHandle == HandleSide.LEFT) {
                //设置开始时间
                curTextEntity.gVideoStartTime += deltaMsec;
                int maxStartTime = curTextEntity.gVideoEndTime - minClipMsec;
                if (curTextEntity.gVideoStartTime > maxStartTime) {
                    curTextEntity.gVideoStartTime = maxStartTime;
                }
                if (curTextEntity.gVideoStartTime < 0) {
                    curTextEntity.gVideoStartTime = 0;
                }
            } else {
                //设置结束时间
                curTextEntity.gVideoEndTime += deltaMsec;
                int minEndTime = curTextEntity.gVideoStartTime + minClipMsec;
                if (curTextEntity.gVideoEndTime < minEndTime) {
                    curTextEntity.gVideoEndTime = minEndTime;
                }
                int maxEntTime = timelineToMsec(timelineLength);
                if (curTextEntity.gVideoEndTime > maxEntTime) {
                    curTextEntity.gVideoEndTime = maxEntTime;
                }
            }
            if (timelineListener != null) {
                int place = (dragHandle == HandleSide.LEFT) ? 0 : 1;
                timelineListener.onEntityEdgeMoved(place, curTextEntity);
            }
        }
        // While scrolling rather than dragging, the listener gets the position and the entity
        // under the centre line as a preview.
        if (timelineListener != null && touchMode != InputMode.SLIDE) {
            previewEntity = findEntityAtTime(timelineToMsec(currentTimeline));
            timelineListener.onPositionChanged(getTimeline());
            timelineListener.onEntitySelected(previewEntity);
        }
        invalidate();
        leftInset = touchX;
    }

    /**
     * 根据点击的坐标获取对应的手柄
     *
     * @param position 在view中的坐标
     */
    @Override
    protected HandleSide getTouchedHandle(float position) {
        // curTextEntity must be non-null. Each edge has a hit zone of ±handleHitWidth. If the
        // touch is in the left sixth of the view or at or past the bar end, the right handle wins
        // where the zones overlap past the start; elsewhere the left handle is checked first.
        // Returns null when neither zone is hit.
        HandleSide leftOrRightHandle = null;

        float textStartPos = -currentTimeline * 1.0f + centerX + (int) (curTextEntity.gVideoStartTime * pixelsPerFrame * 1.0f / msecPerFrame);
        float textEndPos = textStartPos + (int) ((curTextEntity.gVideoEndTime - curTextEntity.gVideoStartTime) * 1.0f * pixelsPerFrame / msecPerFrame);
        if (position <= viewWidth / 6 || position >= textEndPos) {
            if (position > textStartPos) {
                if (position > textEndPos - handleHitWidth && position < textEndPos + handleHitWidth) {
                    leftOrRightHandle = HandleSide.RIGHT;
                } else if (position > textStartPos - handleHitWidth && position < textStartPos + handleHitWidth) {
                    leftOrRightHandle = HandleSide.LEFT;
                }
            } else {
                if (position > textStartPos - handleHitWidth && position < textStartPos + handleHitWidth) {
                    leftOrRightHandle = HandleSide.LEFT;
                }
            }
        } else {
            if (position > textStartPos - handleHitWidth && position < textStartPos + handleHitWidth) {
                leftOrRightHandle = HandleSide.LEFT;
            } else if (position > textEndPos - handleHitWidth && position < handleHitWidth + textEndPos) {
                leftOrRightHandle = HandleSide.RIGHT;
            }
        }

        return leftOrRightHandle;
    }

    @Override
    protected void onInertiaChanged(boolean isDoingInertiaScroll) {
        if (timelineListener == null) {
            return;
        }
        // Each inertia step reports the position and the entity under the centre line. Only when
        // fastScrolling and isDoingInertiaScroll are both true does that entity become the
        // selection and a seek in seconds get requested.
        int currentSeekTime = timelineToMsec(currentTimeline);
        TextEntity entity = findEntityAtTime(currentSeekTime);
        timelineListener.onPositionChanged(getTimeline());
        timelineListener.onEntitySelected(entity);
        LogUtil.info(tag, "TextTimelineView.refreshUI" + " isDoingInertiaMoving:" + fastScrolling + " isUp:" + isDoingInertiaScroll);
        if (fastScrolling && isDoingInertiaScroll) {
            curTextEntity = entity;
            timelineListener.onSeek(false, currentSeekTime / 1000f);
        }
    }

    /**
     * handlePosition is 0 for the start edge and 1 for the end edge; positions passed to onSeek
     * are in seconds.
     */
    public interface TimelineListener {
        void onEntityEdgeMoved(int handlePosition, TextEntity entity);

        void onEntityEdgeReleased(int handlePosition, TextEntity entity);

        void onEntitySelected(TextEntity entity);

        void onPositionChanged(float timelineF);

        void onSeek(boolean isFrame, float position);

        void onTimelineTouched(TextTimelineView timeline);
    }
}
