/*
 * Turns horizontal touches into either scrolling of a pixel-based timeline or dragging of the
 * start or end edge of a selected effect clip, and draws the frame strip, clip rectangles, centre
 * cursor and edge handles for it. onTouchEvent switches between those two modes on each press,
 * adjustEntityEdge applies edge drags with clamping against neighbouring clips, and onDraw paints
 * the result from the shared fields currentTimeline, curEntity, touchState and dragHandle. Clip
 * times are kept in milliseconds on the FxEntity objects held by mediaDatabase, while the view
 * works in timeline pixels and converts with timelineToMsec and msecToTimelineF. Listener
 * callbacks report scroll position, the clip under the cursor and drag progress.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.model.FxEntity;
import media.video.music.slideshow.effect.model.FxSoundEntity;

/**
 * 特效编辑的时间线
 *
 */
public class FxTimelineView extends BaseTimelineView {

    /**
     * Log tag used by the LogUtil calls in this class.
     */
    private final String tag = "TimelineView";

    /**
     * Callbacks raised by this view: handleIndex is 0 for the start handle and 1 for the end
     * handle, and onTimelineStopped receives the cursor time in seconds.
     */
    public interface TimelineListener {
        void onSlideEntity(int handleIndex, FxEntity fxU3DEntity);

        void onSlideEnded(int handleIndex, FxEntity fxU3DEntity);

        void onTimelineStopped(boolean isPlaying, float startTime);

        void onEntitySelected(FxEntity fxU3DEntity);

        void onTimelineScrolled(float timeline);

        void onTimelineTouched(FxTimelineView timelineView);
    }


    /**
     * TOUCH means the current gesture scrolls the timeline, and SLIDE means it drags a handle of
     * curEntity; onDraw hides the centre cursor while SLIDE is active.
     */
    private InputMode touchState = InputMode.TOUCH;


    /**
     * 监听器
     */
    private TimelineListener listener;


    /**
     * 当前选中的特效片段
     */
    private FxEntity curEntity;


    /**
     * 构造函数
     *
     */
    public FxTimelineView(Context ctx) {
        super(ctx);
        // Each constructor loads the handle images under the same key, so every instance draws the
        // same handles however it was inflated.
        loadHandleBitmaps("FxTimeline");
    }


    /**
     * 构造函数
     *
     */
    public FxTimelineView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        loadHandleBitmaps("FxTimeline");
    }


    /**
     * 构造函数
     *
     */
    public FxTimelineView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        loadHandleBitmaps("FxTimeline");
    }



    /**
     * 处理触摸事件
     *
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float dx;

        switch (event.getAction()) {

            // A press stops any inertia, keeps the parent from stealing the gesture, and decides
            // from the touch point whether this gesture scrolls or drags a handle.
            case MotionEvent.ACTION_DOWN:

                /*
                 * 轻点, 立即停止持续滚动
                 */
                resetInertia();

                /*
                 * 通知监听器
                 */
                if (listener != null) listener.onTimelineTouched(this);

                /*
                 * 阻止父视图拦截触摸事件
                 */
                getParent().requestDisallowInterceptTouchEvent(true);

                // 记录初始位置
                leftInset = rightInset = event.getX();

                // 如果已选中滤镜
                if (curEntity != null) {

                    // 试图获取按住的手柄（开始/结束）
                    dragHandle = getTouchedHandle(event.getX());

                    // 如果点中了手柄
                    if (dragHandle != null)
                        touchState = InputMode.SLIDE;

                        // 否则
                    else
                        touchState = InputMode.TOUCH;


                }

                break;

            // Each move either scrolls the timeline or pushes the dragged clip edge by the finger
            // delta since the last accepted event.
            case MotionEvent.ACTION_MOVE:

                float curx = event.getX();
                float disx = curx - leftInset;
                LogUtil.info(tag, "timeline===curx=" + curx + "===disx===" + disx + "===lastx===" + leftInset + "===");

                // Sub-pixel jitter is dropped without updating leftInset, so it builds up until a
                // later move crosses the threshold.
                if (Math.abs(disx) < 0.01) break;

                // 惯性判断
                updateInertia(disx);


                // 如果在滑动屏幕
                if (touchState == InputMode.TOUCH || touchState == InputMode.CLICK) {

                    // 取消选中的滤镜
                    curEntity = null;

                    // The content follows the finger: dragging right by 30 pixels from
                    // currentTimeline 100 gives 70, and the value is clamped to 0..timelineLength.
                    currentTimeline -= disx;
                    if (currentTimeline < 0f) {
                        currentTimeline = 0f;
                    } else if (currentTimeline > timelineLength) {
                        currentTimeline = timelineLength;
                    }

                }
                // 如果在拖动手柄
                else if (touchState == InputMode.SLIDE) {
                    // 仅在已选中片段时调整
                    if (curEntity != null) {

                        // Auto-scroll while dragging near the left edge: the deeper the finger is
                        // in the left third, the faster the timeline moves. With screenThirdWidth
                        // 300, screenTwelfthWidth 75 and curx 150, dx is 0.5, so the timeline and
                        // disx each move 37.5 pixels left, and the clip edge keeps pace with the
                        // scrolled view.
                        if ((curx < screenThirdWidth) && disx < 0) {
                            if (currentTimeline >= screenTwelfthWidth) {
                                dx = ((screenThirdWidth - curx) / screenThirdWidth);
                                currentTimeline -= dx * screenTwelfthWidth;
                                disx -= dx * screenTwelfthWidth;
                            } else {
                                // Less than one step is left before the timeline start, so only
                                // the remaining distance is scrolled and added to the edge delta.
                                disx -= currentTimeline;
                                currentTimeline = 0f;
                            }
                        } else if ((curx > displayMetrics.widthPixels - screenThirdWidth) && disx > 0) {
                            // Mirror case at the right edge: if one step would pass the end, the
                            // timeline snaps to timelineLength and the edge gets only the
                            // remaining distance.
                            if (currentTimeline + screenTwelfthWidth > timelineLength) {
                                disx += timelineLength - currentTimeline;
                                currentTimeline = timelineLength;
                            } else {
                                // Same depth scaling as the left side: with width 1080,
                                // screenThirdWidth 300 and curx 930, dx is (300 - 1080 + 930) /
                                // 300 * 75 = 37.5.
                                dx = (screenThirdWidth - displayMetrics.widthPixels + curx) / screenThirdWidth * screenTwelfthWidth;
                                currentTimeline += dx;
                                disx += dx;
                            }
                        }

                        adjustEntityEdge(disx);

                        if (listener != null) {
                            listener.onSlideEntity(dragHandle == HandleSide.LEFT ? 0 : 1, curEntity);
                        }

                    }
                }

                // 更新起始点
                invalidate();
                leftInset = curx;
                // During a scroll each move reports the new position and the clip under the
                // cursor, which can be null; handle drags report through onSlideEntity instead.
                if (listener != null && touchState != InputMode.SLIDE) {
                    int msec = timelineToMsec(currentTimeline);
                    FxEntity fxEntity = createFrameBitmap(msec);
                    listener.onTimelineScrolled(getTimeline());
                    listener.onEntitySelected(fxEntity);
                }

                break;

            // Release ends a handle drag with onSlideEnded and keeps the clip selected, or ends a
            // scroll by either selecting the clip under the cursor or handing off to inertia
            // scrolling.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // 拖动结束
                if (touchState == InputMode.SLIDE && curEntity != null) {

                    if (listener != null)
                        listener.onSlideEnded(dragHandle == HandleSide.LEFT ? 0 : 1, curEntity);

                    touchState = InputMode.TOUCH;
                }
                // 触摸结束
                else {

                    leftInset = 0;
                    float upDisx = event.getX() - rightInset;

                    dragHandle = null;
                    touchState = InputMode.TOUCH;

                    // With no fling speed, the clip under the cursor becomes the selection and the
                    // stop time goes out in seconds (msec 2500 gives 2.5); otherwise
                    // onInertiaChanged reports once the inertia moves.
                    if (!hasInertiaSpeed()) {
                        int msec = timelineToMsec(currentTimeline);
                        curEntity = createFrameBitmap(msec);
                        if (listener != null)
                            listener.onTimelineStopped(false, msec / 1000f);
                    } else {

                        startInertiaScroll();

                    }
                }

                invalidate();

                // 允许父视图拦截触摸事件
                getParent().requestDisallowInterceptTouchEvent(false);

                break;
        }

        // Every event is consumed, so the view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;

    }


    /**
     * 调整结束点或起始点
     */
    private void adjustEntityEdge(float disx) {
        // The pixel delta is truncated toward zero before conversion, so 3.7 pixels moves the edge
        // by timelineToMsec(3); the delta is then added to whichever edge dragHandle selects.
        int duration = timelineToMsec((float) (int) disx);
        // With one clip, only the timeline bounds and the minimum length apply. For example, start
        // 1000, end 3000, minClipMsec 500 and a +2500 drag give start 3500, which is capped to
        // 2500.
        if (mediaDatabase.getFxU3DEntityList().size() == 1) {
            if (dragHandle == HandleSide.LEFT) {
                curEntity.gVideoStartTime += duration;
                int startTimeMax = curEntity.gVideoEndTime - minClipMsec;
                if (curEntity.gVideoStartTime > startTimeMax) {
                    curEntity.gVideoStartTime = startTimeMax;
                }
                if (curEntity.gVideoStartTime < 0) {
                    curEntity.gVideoStartTime = 0;
                }
            } else {
                curEntity.gVideoEndTime += duration;
                int endTimeMin = curEntity.gVideoStartTime + minClipMsec;
                if (curEntity.gVideoEndTime < endTimeMin) {
                    curEntity.gVideoEndTime = endTimeMin;
                }
                int endTimeMax = timelineToMsec(timelineLength);
                if (curEntity.gVideoEndTime > endTimeMax) {
                    curEntity.gVideoEndTime = endTimeMax;
                }
            }
        } else if (mediaDatabase.getFxU3DEntityList().size() > 1) {
            // With several clips, the list order defines the neighbours, and an edge may not cross
            // into the previous or next clip.
            int curIndex = mediaDatabase.getFxU3DEntityList().indexOf(curEntity);
            if (dragHandle == HandleSide.LEFT) {
                curEntity.gVideoStartTime += duration;
                if (curIndex == 0) {
                    if (curEntity.gVideoStartTime < 0) {
                        curEntity.gVideoStartTime = 0;
                    }
                } else {
                    // The start is held at the previous clip's end: a start of 1800 behind a clip
                    // ending at 2000 becomes 2000. The minimum-length cap applied after it takes
                    // priority if the two conflict.
                    FxEntity entity = mediaDatabase.getFxU3DEntityList().get(curIndex - 1);
                    if (curEntity.gVideoStartTime < entity.gVideoEndTime) {
                        curEntity.gVideoStartTime = entity.gVideoEndTime;
                    }
                }
                int startTimeMax = curEntity.gVideoEndTime - minClipMsec;
                if (curEntity.gVideoStartTime > startTimeMax) {
                    curEntity.gVideoStartTime = startTimeMax;
                }
            } else {
                curEntity.gVideoEndTime += duration;
                if (curIndex == mediaDatabase.getFxU3DEntityList().size() - 1) {
                    int endTimeMax = timelineToMsec(timelineLength);
                    if (curEntity.gVideoEndTime > endTimeMax) {
                        curEntity.gVideoEndTime = endTimeMax;
                    }
                } else {
                    // The end is held at the next clip's start, and then the minimum length is
                    // restored after it, so minClipMsec wins over the neighbour bound.
                    FxEntity next = mediaDatabase.getFxU3DEntityList().get(curIndex + 1);
                    if (curEntity.gVideoEndTime > next.gVideoStartTime) {
                        curEntity.gVideoEndTime = next.gVideoStartTime;
                    }
                }

                int endTimeMin = curEntity.gVideoStartTime + minClipMsec;
                if (curEntity.gVideoEndTime < endTimeMin) {
                    curEntity.gVideoEndTime = endTimeMin;
                }

            }
        }
        // Last guard whatever the list size: an inverted range is reopened to minClipMsec, the
        // start is kept at or above 0, and the end is kept at or below durationMsec.
        if (dragHandle == HandleSide.LEFT){
            if (curEntity.gVideoStartTime > curEntity.gVideoEndTime) {
                curEntity.gVideoStartTime = curEntity.gVideoEndTime - minClipMsec;
            }
            if (curEntity.gVideoStartTime < 0) {
                curEntity.gVideoStartTime = 0;
            }

        }else {
            if (curEntity.gVideoEndTime < curEntity.gVideoStartTime) {
                curEntity.gVideoEndTime = curEntity.gVideoStartTime + minClipMsec;
            }
            if (curEntity.gVideoEndTime > durationMsec) {
                curEntity.gVideoEndTime = durationMsec;
            }
        }
    }


    /**
     * 绘制时间线
     */
    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // 无数据或时间线长度为0时不绘制
        if (mediaDatabase == null || timelineLength == 0) {
            return;
        }

        // Only element 0 of calcStartEnd is used, as a frame offset that pixelsPerFrame scales
        // into the left edge of the drawn strip.
        int timesStartEnd[] = calcStartEnd(currentTimeline);



        /*
         * Step 1 : 绘制主时间轴图片
         */
        setPaint(5);

        // Screen x of a timeline position is position - currentTimeline + centerX, so the cursor
        // time always sits at centerX.
        float startX = -currentTimeline + centerX + timesStartEnd[0] * pixelsPerFrame;
        float endX = -currentTimeline + centerX + timelineLength;
        Bitmap bitmap;

        if (frameBitmaps != null) {
            // The frame strip is right-aligned to endX: count whole bitmaps are taken from the end
            // of frameBitmaps, and a leftover slice is cropped from the right side of the bitmap
            // before them. For example, totalWidth 250 and bitmapWidth 100 give count 2 (3 if
            // remainderWidth > 0), with a 50-pixel slice drawn at startX.
            int totalWidth = Math.round(endX - startX - remainderWidth);
            int count = totalWidth / bitmapWidth;

            if (remainderWidth > 0) {
                count++;
            }


            float remainderPart = totalWidth % bitmapWidth;


            int startIndex = frameBitmaps.size() - count;

            int remainderPartTemp = Math.round(remainderPart);

            // 截取图片
            if (remainderPartTemp > 0) {
                bitmap = frameBitmaps.get(startIndex - 1);
                if (bitmap != null) {
                    canvas.drawBitmap(Bitmap.createBitmap(bitmap, bitmap.getWidth() - remainderPartTemp, 0, remainderPartTemp, bitmap.getHeight()), startX, topMargin, null);
                }
            }


            if (startIndex < 0) {
                startIndex = 0;
            }


            for (int i = startIndex; i < bitmapCount; i++) {
                bitmap = frameBitmaps.get(i);
                if (bitmap != null) {
                    // Full bitmaps start right after the cropped slice and are laid edge to edge
                    // at bitmapWidth spacing.
                    canvas.drawBitmap(bitmap, startX + remainderPartTemp + bitmapWidth * (i - startIndex), topMargin, null);
                }

            }



        }


        /*
         * Step 2 : 绘制滤镜的裁剪框
         */
        if (mediaDatabase != null) {

            float s = 0, e = 0;
            List<FxEntity> fxu3DEntityList = mediaDatabase.getFxU3DEntityList();
            if (fxu3DEntityList != null && fxu3DEntityList.size() > 0) {
                for (int i = 0; i < fxu3DEntityList.size(); i++) {
                    // Each clip is a full-height rectangle from its start to its end; the selected
                    // one uses paint style 4 and the others style 0.
                    FxEntity entity = fxu3DEntityList.get(i);

                    float entityStart = -currentTimeline + centerX + msecToTimelineF(entity.gVideoStartTime);
                    float entityEnd = entityStart + msecToTimelineF(entity.gVideoEndTime - entity.gVideoStartTime);

                    // Drawing stops at the first clip that starts past the timeline end, so later
                    // entries in the list are not drawn.
                    if (entityStart > endX) {
                        break;
                    }

                    // A clip that overruns the timeline end is clipped on screen, and its
                    // gVideoEndTime is rewritten to match, so drawing also trims the model.
                    if (entityEnd > endX) {
                        entityEnd = endX;
                        entity.gVideoEndTime = entity.gVideoStartTime + (int) (((entityEnd - entityStart) * msecPerFrame / pixelsPerFrame));
                    }

                    if (curEntity != null && entity.equals(curEntity)) {
                        setPaint(4);
                        // s and e hold the bounds of the selected entity, and Step 4's border
                        // lines use them.
                        s = entityStart;
                        e = entityEnd;
                    } else {
                        setPaint(0);
                    }

                    canvas.drawRect(entityStart, topMargin, entityEnd, viewHeight, paint);

                }

            }

            /*
             * Step 3 : 绘制中线指示条
             */
            if (touchState != InputMode.SLIDE) {
                setPaint(2);
                canvas.drawBitmap(axisBitmap, null, centerBarRect, null);
                canvas.drawBitmap(triangleBitmap, null, topHandleRect, null);

            }


            /*
             * Step 4 : 绘制选中的滤镜
             */
            if (curEntity != null && (touchState == InputMode.CLICK || touchState == InputMode.SLIDE || touchState == InputMode.TOUCH)) {

                // 绘制选中区的上下边框
                paint.setColor(seekBarLineColor);
                canvas.drawRect(s, topMargin, e, topMargin + 1, paint);
                canvas.drawRect(s, viewHeight - 1, e, viewHeight, paint);

                // 绘制控制手柄区
                s = -currentTimeline + centerX + msecToTimelineF(curEntity.gVideoStartTime);
                e = s + msecToTimelineF(curEntity.gVideoEndTime - curEntity.gVideoStartTime);

                if (e > endX) e = endX;

                // 起点不超过终点
                if (s > e) {
                    s = e;
                }

                // 如果正在拖动手柄
                if (touchState == InputMode.SLIDE && dragHandle == HandleSide.LEFT) {
                    drawHandle(e, false, canvas, HandleSide.RIGHT);
                    drawHandle(s, true, canvas, HandleSide.LEFT);
                } else if (touchState == InputMode.SLIDE && dragHandle == HandleSide.RIGHT) {
                    drawHandle(s, false, canvas, HandleSide.LEFT);
                    drawHandle(e, true, canvas, HandleSide.RIGHT);
                } else {
                    // 绘制选中的滤镜区域
                    if (s <= viewWidth / 6) {
                        // 起点靠近左侧时, 先绘制左手柄
                        drawHandle(s, false, canvas, HandleSide.LEFT);
                        drawHandle(e, false, canvas, HandleSide.RIGHT);
                    } else {
                        // 否则先绘制右手柄
                        drawHandle(e, false, canvas, HandleSide.RIGHT);
                        drawHandle(s, false, canvas, HandleSide.LEFT);
                    }
                }

            }
        }

    }


    /**
     * Clears the selection so the next draw shows no handles or borders.
     */
    public void initClipData() {
        curEntity = null;
        invalidate();
    }


    /**
     * 根据时刻查找包含该时刻的特效片段
     */
    public FxEntity createFrameBitmap(int msec) {

        if (mediaDatabase == null) {
            return null;
        }

        if (mediaDatabase.getFxU3DEntityList() == null) {
            return null;
        }

        for (FxEntity entity : mediaDatabase.getFxU3DEntityList()) {
            if (msec >= entity.gVideoStartTime && msec <= entity.gVideoEndTime) {
                return entity;

            }
        }
        return null;
    }


    /**
     * 从列表中删除滤镜片段
     */
    public void removeEntity(FxEntity entity) {
        if (mediaDatabase == null) return;
        if (mediaDatabase.getFxU3DEntityList() == null) return;
        // Removing also clears the selection and returns to scroll mode, so no handle is left
        // pointing at a clip that is gone.
        mediaDatabase.getFxU3DEntityList().remove(entity);
        curEntity = null;
        touchState = InputMode.TOUCH;
        invalidate();
    }

    /**
     * 根据时间轴读取相应的效果片段
     *
     * @param autoSelect 是否选中此片段
     */
    public FxEntity selectEntityAtCursor(boolean autoSelect) {
        // Looks up the clip under the centre cursor; autoSelect also makes it the selection and
        // redraws.
        FxEntity entity = createFrameBitmap(timelineToMsec(currentTimeline));
        if (autoSelect) {
            curEntity = entity;
            invalidate();
        }
        return entity;
    }


    /**
     * 根据ID从列表中查找滤镜片段
     */
    public FxEntity findEntityById(int id) {
        // Linear search by id that returns the first match or null.
        if (mediaDatabase == null) return null;
        if (mediaDatabase.getFxU3DEntityList() == null) return null;
        for (FxEntity entity : mediaDatabase.getFxU3DEntityList()) {
            if (entity.id == id) return entity;
        }
        return null;
    }


    /**
     * 添加滤镜片段
     *
     * @return 添加成功则返回true
     */
    public boolean addEntity(FxEntity entity) {

        if (mediaDatabase == null) return false;

        // 设置开始/结束时长
        entity.gVideoStartTime = getMsecForTimeline();

        // mediaDatabase decides where the clip lands in the list, so indexOf is used afterwards to
        // find its neighbour.
        mediaDatabase.addFxU3DEntity(entity);
        setTimelineAndNotify(entity.gVideoStartTime, false);
        ArrayList<FxEntity> fxu3DEntityList = mediaDatabase.getFxU3DEntityList();
        int indexOfNew = fxu3DEntityList.indexOf(entity);
        // This local durationMsec is the timeline end in milliseconds and hides the field of the
        // same name used in adjustEntityEdge.
        int durationMsec = timelineToMsec(timelineLength);
        if (fxu3DEntityList.size() == 1 || indexOfNew == fxu3DEntityList.size() - 1) {
            if (durationMsec - getMsecForTimeline() < minClipMsec) {
                mediaDatabase.getFxU3DEntityList().remove(entity);
                return false;
            }
            //末尾
            entity.gVideoEndTime = entity.gVideoStartTime + entity.duration;
            if (entity.gVideoEndTime > durationMsec) {
                entity.gVideoEndTime = durationMsec;
            }

        } else {
            FxEntity next = fxu3DEntityList.get(indexOfNew + 1);
            // Too little room before the next clip rejects the add: cursor 5000, next start 5300
            // and minClipMsec 500 leave 300, which is under the minimum.
            if (next.gVideoStartTime - getMsecForTimeline() < minClipMsec) {
                mediaDatabase.getFxU3DEntityList().remove(entity);
                return false;
            }
            entity.gVideoEndTime = entity.gVideoStartTime + entity.duration;
            if (entity.gVideoEndTime > next.gVideoStartTime) {
                entity.gVideoEndTime = next.gVideoStartTime;
            }
        }
        LogUtil.info(tag, "addFxU3DEntity=" + entity.gVideoStartTime + "---" + entity.gVideoEndTime + "---" + entity.duration);
        // Second-based copies of the range, so an end of 2500 ms gives 2.5.
        entity.startTime = (float) entity.gVideoStartTime / 1000;
        entity.endTime = (float) entity.gVideoEndTime / 1000;
        if (entity.u3dFxSoundArr.size() > 0) {
            for (FxSoundEntity soundEntity : entity.u3dFxSoundArr) {
                // Each sound is placed at the clip start plus its own offset. A non-looping sound
                // keeps its own length capped at the clip end, and a looping sound runs to the
                // clip end.
                soundEntity.gVideoStartTime = entity.gVideoStartTime + soundEntity.fxStartTime;
                if (!soundEntity.isLoop) {
                    soundEntity.gVideoEndTime = soundEntity.gVideoStartTime + (soundEntity.end_time - soundEntity.start_time);
                    if (soundEntity.gVideoEndTime > entity.gVideoEndTime) {
                        soundEntity.gVideoEndTime = entity.gVideoEndTime;
                    }
                } else {
                    soundEntity.gVideoEndTime = entity.gVideoEndTime;
                }
            }
        }
        // The id uses the pre-incremented fxCount and the sort uses fxSort before its increment,
        // so the first add after both are 0 gets id 1 and sort 0.
        entity.id = ++mediaDatabase.fxCount;
        entity.sort = mediaDatabase.fxSort++;
        curEntity = entity;
        invalidate();
        return true;

    }


    /**
     * 设置时间线
     *
     */
    public void setTimelineAndNotify(int msec, boolean needCallback) {
        // Moves the cursor to msec and redraws; the clip under it is reported only when
        // needCallback is true and a listener is set.
        currentTimeline = msecToTimelineF(msec);
        invalidate();
        if (needCallback && listener != null) {
            FxEntity fxU3DEntity = createFrameBitmap(msec);
            listener.onTimelineScrolled(getTimelineF());
            listener.onEntitySelected(fxU3DEntity);
        }

    }


    /**
     * 设置监听器
     *
     */
    public void setOnTimelineListener(TimelineListener listener) {
        // Null is allowed, since every callback site checks listener first.
        this.listener = listener;
    }

    @Override
    public void setTimelineByMsec(int msec) {
        LogUtil.info("Music", "TimelineView setTimelineByMsec msec:" + msec + " startTimeline:" + currentTimeline);
        // Moves the cursor without redrawing or notifying, unlike setTimelineAndNotify.
        currentTimeline = msecToTimelineF(msec);
        LogUtil.info("Music", "TimelineView setTimelineByMsec startTimeline:" + currentTimeline);
    }

    public void setCurFxU3DEntity(FxEntity entity) {
        this.curEntity = entity;
        // Resetting to TOUCH means the new selection is drawn with inactive handles and the centre
        // cursor visible.
        touchState = InputMode.TOUCH;
        invalidate();
    }

    public FxEntity getCurFxU3DEntity() {
        return this.curEntity;
    }


    /**
     * 尝试捕捉按中了哪一个手柄
     *
     */
    @Override
    protected HandleSide getTouchedHandle(float x) {

        // Requires a non-null curEntity and hit-tests zones of handleHitWidth on each side of the
        // clip's on-screen start and end.
        HandleSide handleSide = null;

        float s = -currentTimeline + centerX + msecToTimelineF(curEntity.gVideoStartTime);
        float e = s + msecToTimelineF(curEntity.gVideoEndTime - curEntity.gVideoStartTime);

        // 靠近左侧或在片段之后时优先判断右手柄
        if (x <= viewWidth / 6 || x >= e) {

            if (x > s && (x > e - handleHitWidth) && (x < e + handleHitWidth)) {
                handleSide = HandleSide.RIGHT;
            } else if (x > s - handleHitWidth && x < s + handleHitWidth) {
                handleSide = HandleSide.LEFT;
            }
        } else {

            if (x > s - handleHitWidth && x < s + handleHitWidth) {
                handleSide = HandleSide.LEFT;
            } else if (x > e - handleHitWidth && (x < e + handleHitWidth)) {
                handleSide = HandleSide.RIGHT;
            }

        }

        return handleSide;

    }

    /**
     * Called during inertia scrolling: it reports position and the clip under the cursor each
     * time, and when fastScrolling is set and isUp is true it selects that clip and reports the
     * stop time in seconds.
     */
    @Override
    protected void onInertiaChanged(boolean isUp) {
        if (listener != null) {
            int msec = timelineToMsec(currentTimeline);
            FxEntity fxU3DEntity = createFrameBitmap(msec);
            listener.onTimelineScrolled(getTimeline());
            listener.onEntitySelected(fxU3DEntity);

            LogUtil.info(tag, "FxTimelineView.refreshUI isDoingInertiaMoving:" + fastScrolling + " isUp:" + isUp);
            if (fastScrolling && isUp) {
                curEntity = fxU3DEntity;
                listener.onTimelineStopped(false, msec / 1000f);
            }

        }
    }


}
