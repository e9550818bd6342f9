/*
 * Draws a sticker timeline strip and handles touch on it. Frame bitmaps scroll under a centre bar,
 * with one bar per sticker spanning its start to end time. Horizontal drags move currentTimeline,
 * a pixel scroll offset kept within 0..timelineLength. A drag that begins on a handle of the
 * selected sticker instead trims its gVideoStartTime or gVideoEndTime in milliseconds,
 * auto-scrolling near the screen edges. Pixels and milliseconds are converted through
 * pixelsPerFrame and msecPerFrame, and through the inherited timelineToMsec. Results go to a
 * TimelineListener: seek requests when a drag stops, trim changes and trim end, and the position
 * and sticker under the centre bar.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.dradelor.videoeditor.database.FxStickerEntity;

/**
 * Timeline view for placing and trimming stickers
 */
public class StickerTimelineView extends BaseTimelineView {
  private final String TAG = "StickerTimelineView";

  /*
   * Callbacks for timeline events
   */
  public interface TimelineListener {
    /**
     * onSeekRequested is called with false and the time under the centre bar in seconds;
     * onTrimChanged and onTrimFinished receive 0 for the left handle and 1 for the right.
     */
    public void onSeekRequested(boolean up, float second);

    public void onTrimChanged(int left, FxStickerEntity stickerEntity);

    void onTimelineChanged(int timeline);//时间轴位置改变时的回调

    void onTimelineTouched(StickerTimelineView view);

    void onStickerSelected(FxStickerEntity stickerEntity);

    void onTrimFinished(int i, FxStickerEntity stickerEntity);
  }

  private TimelineListener timelineListener;
  private FxStickerEntity selectedSticker;
  /**
   * SLIDE while a trim handle is being dragged and TOUCH otherwise; CLICK is handled the same way
   * as TOUCH.
   */
  private InputMode touchState = InputMode.TOUCH;

  public StickerTimelineView(Context context) {
    super(context);
    loadHandleBitmaps("StickerTimeline");
  }

  public StickerTimelineView(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadHandleBitmaps("StickerTimeline");
  }

  public StickerTimelineView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    loadHandleBitmaps("StickerTimeline");
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Any running inertia scroll is stopped, and parents are kept from intercepting until the
        // matching up or cancel.
        resetInertia();

        if (timelineListener != null) {
          timelineListener.onTimelineTouched(this);
        }

        getParent().requestDisallowInterceptTouchEvent(true);
        // leftInset tracks the last counted x for per-move deltas, and rightInset keeps the down
        // position.
        rightInset = leftInset = event.getX();
        // Handles can only be grabbed on a selected sticker; with none selected, touchState keeps
        // its previous value.
        if (selectedSticker != null) {
          dragHandle = getTouchedHandle(event.getX());
          if (dragHandle != null) {
            touchState = InputMode.SLIDE;
          }
          else {
            touchState = InputMode.TOUCH;
          }
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // A finished trim is reported once and the mode goes back to TOUCH. Otherwise the scroll
        // either settles at once or is handed to the inertia scroll.
        if (touchState == InputMode.SLIDE && selectedSticker != null && timelineListener != null) {
          timelineListener.onTrimFinished((dragHandle == HandleSide.LEFT) ? 0 : 1, selectedSticker);
          touchState = InputMode.TOUCH;
        }
        else {
          leftInset = 0;
          float velocity = event.getX() - rightInset;
          dragHandle = null;
          touchState = InputMode.TOUCH;

          // With no inertia speed left, the sticker under the centre bar becomes selected and a
          // seek is requested. For example, an offset converting to 2500 ms gives
          // onSeekRequested(false, 2.5f).
          if (!hasInertiaSpeed()) {
            int render_time = timelineToMsec(currentTimeline);
            selectedSticker = findStickerAtTime(render_time);
            if (timelineListener != null) {
              timelineListener.onSeekRequested(false, render_time / 1000f);
            }
          }
          else {
            startInertiaScroll();
          }
        }
        invalidate();

        getParent().requestDisallowInterceptTouchEvent(false);
        break;
      case MotionEvent.ACTION_MOVE:
        if (mediaDatabase == null) {
          break;
        }

        float x = event.getX();
        float delta = x - leftInset;
        float dragOffset = delta;

        // Moves under 0.01 px are ignored without updating leftInset, so small moves add up until
        // one counts.
        if (Math.abs(dragOffset) < 0.01) {
          break;
        }

        updateInertia(delta);

        // Plain scrolling: a finger moving right (positive delta) lowers currentTimeline. The
        // selection is cleared, and the offset is clamped to 0..timelineLength.
        if ((touchState == InputMode.TOUCH) || (touchState == InputMode.CLICK)) {
          selectedSticker = null;
          currentTimeline -= delta;

          if (currentTimeline < 0) {
            currentTimeline = 0;
          }
          else if (currentTimeline > timelineLength) {
            currentTimeline = timelineLength;
          }
        }
        else if (touchState == InputMode.SLIDE) {
          if (selectedSticker != null) {
            // auto-scroll the timeline while dragging a handle near the screen edges
            if (x < screenThirdWidth && delta < 0) {
              if (currentTimeline >= screenTwelfthWidth) {
                float f2 = ((float) screenThirdWidth - x) / ((float) screenThirdWidth);
                dragOffset = delta - (f2 * screenTwelfthWidth);
                currentTimeline -= screenTwelfthWidth * f2;
              }
              else {
                // Near the start, the scroll stops at 0 and only the remaining offset is added to
                // the handle move.
                dragOffset = delta - currentTimeline;
                currentTimeline = 0;
              }
            }
            else if (x > displayMetrics.widthPixels - screenThirdWidth && delta > 0) {
              // When less than a twelfth of the screen is left to scroll, the offset jumps to
              // timelineLength and only the remainder is added.
              if (currentTimeline + screenTwelfthWidth > timelineLength) {
                dragOffset = delta + (timelineLength - currentTimeline);
                currentTimeline = timelineLength;
              }
              else {
                float secondRatio = (screenThirdWidth - displayMetrics.widthPixels + x) / screenThirdWidth;
                dragOffset = delta + (screenTwelfthWidth * secondRatio);
                currentTimeline += screenTwelfthWidth * secondRatio;
              }
            }

            // The handle move, including any auto-scroll, is converted to milliseconds here.
            int render_offset = timelineToMsec(dragOffset);
            if (dragHandle == HandleSide.LEFT) {
              selectedSticker.gVideoStartTime += render_offset;
              // The start is kept within [0, end - minClipMsec]; the upper bound is applied first.
              int maxStartTime = selectedSticker.gVideoEndTime - minClipMsec;
              if (selectedSticker.gVideoStartTime > maxStartTime) {
                selectedSticker.gVideoStartTime = maxStartTime;
              }
              if(selectedSticker.gVideoStartTime < 0){
                selectedSticker.gVideoStartTime = 0;
              }
            }
            else {
              selectedSticker.gVideoEndTime += render_offset;
              // The end is kept at least minClipMsec after the start and at most the full timeline
              // length in ms; when both limits apply, the length cap is applied last.
              int minEndTime = selectedSticker.gVideoStartTime + minClipMsec;
              if (selectedSticker.gVideoEndTime < minEndTime) {
                selectedSticker.gVideoEndTime = minEndTime;
              }

              int maxEndTime = timelineToMsec(timelineLength);
              if (selectedSticker.gVideoEndTime > maxEndTime) {
                selectedSticker.gVideoEndTime = maxEndTime;
              }
            }

            if (timelineListener != null) {
              timelineListener.onTrimChanged((dragHandle == HandleSide.LEFT) ? 0 : 1, selectedSticker);
            }
          }
        }

        invalidate();
        // leftInset only advances after a counted move, so the next delta is measured from here.
        leftInset = x;

        // While scrolling, each move reports the position and the sticker under the centre bar
        // without selecting it.
        if (timelineListener != null && touchState != InputMode.SLIDE && selectedSticker == null) {
          FxStickerEntity fxStickerEntity = findStickerAtTime(timelineToMsec(currentTimeline));
          timelineListener.onTimelineChanged(getTimeline());
          timelineListener.onStickerSelected(fxStickerEntity);
        }

        break;
    }

    // Every touch event is consumed.
    return true;
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Apart from the base drawing, nothing is drawn without data or with a zero-length timeline.
    if (mediaDatabase == null || timelineLength == 0) {
      return;
    }

    int[] startEnd = calcStartEnd(currentTimeline);

    setPaint(5);

    // Screen x is content position minus the scroll offset plus centerX, so an offset of 0 puts
    // the timeline start under the centre; right is where the strip ends on screen.
    float left = -currentTimeline + centerX + (startEnd[0] * pixelsPerFrame),
      right = -currentTimeline + centerX + timelineLength;

    if (frameBitmaps != null && frameBitmaps.size() > 0) {
      // Frames are counted back from the end of frameBitmaps. For example, with a span of 350,
      // remainderWidth 30, bitmapWidth 100 and 10 bitmaps: miniTimelineWidth is 320, fullFrames is
      // 3, frameCount is 4, bitmapLeft is 6 and partialWidth is 20. Bitmap 5 is cropped to its
      // rightmost 20 px, and bitmaps from 6 on are drawn from left + 20.
      int miniTimelineWidth = Math.round(right - left - remainderWidth);
      int fullFrames = miniTimelineWidth / bitmapWidth;
      int frameCount = (remainderWidth > 0) ? fullFrames + 1 : fullFrames,
        bitmapLeft = frameBitmaps.size() - frameCount;
      int partialWidth = Math.round(miniTimelineWidth % bitmapWidth);

      if (partialWidth > 0) {
        // the frame before the first whole one is drawn cut to the leftover width
        bitmapLeft--;
        Bitmap firstFrameBitmap = frameBitmaps.get(bitmapLeft);
        if (firstFrameBitmap != null) {
          Bitmap leftBitmap = Bitmap.createBitmap(firstFrameBitmap, firstFrameBitmap.getWidth() - partialWidth, 0, partialWidth, firstFrameBitmap.getHeight());
          canvas.drawBitmap(leftBitmap, left, topMargin + 0.0f, null);
        }
        bitmapLeft++;
      }
      // Clamped so the loop below never starts at a negative index.
      if (bitmapLeft < 0) {
        bitmapLeft = 0;
      }
      for (int i = bitmapLeft; i < bitmapCount; i++) {
        int offset = i - bitmapLeft;
        Bitmap frameItemBitmap = frameBitmaps.get(i);
        if (frameItemBitmap != null) {
          canvas.drawBitmap(frameItemBitmap, offset * bitmapWidth + (partialWidth + left), topMargin + 0.0f, null);
        }
      }
    }

    float lastRight = 0;
    float lastLeft = 0;

    if (mediaDatabase != null && mediaDatabase.getStickerList() != null) {
      List<FxStickerEntity> stickerList = mediaDatabase.getStickerList();

      // Each sticker's bar spans its start and end times converted to pixels with pixelsPerFrame /
      // msecPerFrame, truncated to whole pixels and shifted by the scroll offset like the strip.
      for (int i = 0; i < stickerList.size(); i++) {
        FxStickerEntity fxStickerEntity = stickerList.get(i);
        float stickerLeft = -currentTimeline * 1f + centerX
          + ((int) (fxStickerEntity.gVideoStartTime * pixelsPerFrame * 1f / msecPerFrame));

        float stickerRight = (int) ((fxStickerEntity.gVideoEndTime - fxStickerEntity.gVideoStartTime) * 1f * pixelsPerFrame / msecPerFrame) + stickerLeft;
        // Stickers later in the list than the first one starting past the strip end are not drawn.
        if(stickerLeft > right){
          break;
        }

        // A bar running past the strip end is cut there, and gVideoEndTime is rewritten to match,
        // so drawing also shortens the stored end time.
        if (stickerRight > right) {
          fxStickerEntity.gVideoEndTime = (int) (((right - stickerLeft) * msecPerFrame) / pixelsPerFrame) + fxStickerEntity.gVideoStartTime;
          stickerRight = right;
        }
        // The selected sticker's bounds are kept for the outline below; they stay 0 if it was not
        // drawn in this loop.
        if (selectedSticker != null && fxStickerEntity.equals(selectedSticker)) {
          setPaint(4);
          // These keep the bounds of the selected sticker and are used for the outline below.
          lastRight = stickerRight;
          lastLeft = stickerLeft;
        }
        else {
          setPaint(0);
        }
        canvas.drawRect(stickerLeft, 0 + topMargin, stickerRight, viewHeight, paint);
      }
    }

    /*
     * Draw indicators
     */
    if (touchState != InputMode.SLIDE) {
      setPaint(2);
      canvas.drawBitmap(axisBitmap, null, centerBarRect, null);
      canvas.drawBitmap(triangleBitmap, null, topHandleRect, null);
    }

    if (selectedSticker != null && !dragSelect) {
      if (touchState == InputMode.CLICK || touchState == InputMode.SLIDE || touchState == InputMode.TOUCH) {


        paint.setColor(seekBarLineColor);
        // These are one-pixel lines along the top and bottom of the selected bar.
        canvas.drawRect(lastLeft, 0 + topMargin, lastRight, topMargin + 0 + 1, paint);

        canvas.drawRect(lastLeft, viewHeight - 1, lastRight, viewHeight, paint);

        // Handle positions are recomputed from the sticker, capped at the strip end and kept with
        // startX no greater than endX.
        float startX = -currentTimeline + centerX
          + ((int) (selectedSticker.gVideoStartTime * pixelsPerFrame * 1f / msecPerFrame));
        float endX = (int) ((selectedSticker.gVideoEndTime - selectedSticker.gVideoStartTime) * 1f * pixelsPerFrame / msecPerFrame) + startX;
        if(endX > right){
          endX = right;
        }
        if (startX > endX) {
          startX = endX;
        }

        // The handle drawn second ends up on top. During a slide, the dragged handle is drawn last
        // and is passed true. Otherwise, the right handle goes on top when the start lies in the
        // leftmost sixth of the view, and the left handle goes on top elsewhere, which matches the
        // hit-test order in getTouchedHandle.
        if ((touchState == InputMode.SLIDE) && (dragHandle == HandleSide.LEFT)) {
          drawHandle(endX, false, canvas, HandleSide.RIGHT);
          drawHandle(startX, true, canvas, HandleSide.LEFT);
        }
        else if ((touchState == InputMode.SLIDE) && (dragHandle == HandleSide.RIGHT)) {
          drawHandle(startX, false, canvas, HandleSide.LEFT);
          drawHandle(endX, true, canvas, HandleSide.RIGHT);
        }
        else {
          if (startX <= viewWidth / 6) {
            drawHandle(startX, false, canvas, HandleSide.LEFT);
            drawHandle(endX, false, canvas, HandleSide.RIGHT);
          } else {
            drawHandle(endX, false, canvas, HandleSide.RIGHT);
            drawHandle(startX, false, canvas, HandleSide.LEFT);
          }
        }
      }

    }

  }

  public void initClipData() {
    selectedSticker = null;
    invalidate();
  }

  /**
   * Returns the highest-sort sticker whose range [gVideoStartTime, gVideoEndTime) contains
   * render_time, or null. Unlike findStickerAtTime, the end time itself is excluded, and on equal
   * sort the earlier list entry is kept.
   */
  public FxStickerEntity createFrameBitmap(int render_time) {
    FxStickerEntity fxStickerEntity = null;

    if (mediaDatabase != null) {
      if (mediaDatabase.getStickerList() != null) {
        for (FxStickerEntity stickerEntity : mediaDatabase.getStickerList()) {
          if (render_time >= stickerEntity.gVideoStartTime && render_time < stickerEntity.gVideoEndTime) {
            if (fxStickerEntity == null) {
              fxStickerEntity = stickerEntity;
            }
            else if (stickerEntity.sort > fxStickerEntity.sort) {
              fxStickerEntity = stickerEntity;
            }
          }
        }
      }
    }

    return fxStickerEntity;
  }

  /**
   * Uses the same half-open test as above, so a sticker ending exactly at render_time is not
   * counted.
   */
  public int countStickersAt(int render_time) {
    int count = 0;

    if (mediaDatabase != null) {
      if (mediaDatabase.getStickerList() != null) {
        for (FxStickerEntity stickerEntity : mediaDatabase.getStickerList()) {
          if (render_time >= stickerEntity.gVideoStartTime && render_time < stickerEntity.gVideoEndTime) {
            count = count + 1;
          }
        }
      }
    }

    return count;
  }

  public void setCurStickerEntity(FxStickerEntity knob) {
    selectedSticker = knob;
    // The mode is reset so the next draw shows unselected handles rather than a slide.
    touchState = InputMode.TOUCH;
    invalidate();
  }

  public FxStickerEntity selectStickerAtSecond(boolean u_draw, float seconds) {
    // Seconds are truncated to whole milliseconds; with u_draw false the lookup runs without
    // changing the selection.
    int render_time = (int) (seconds * 1000);
    FxStickerEntity sticker = findStickerAtTime(render_time);
    if (u_draw) {
      selectedSticker = sticker;
      invalidate();
    }
    return sticker;
  }

  /**
   * Both ends are inclusive, so at a boundary between two stickers both match; the higher sort
   * wins, and on equal sort the earlier entry wins.
   */
  public FxStickerEntity findStickerAtTime(int render_time) {
    FxStickerEntity fxStickerEntity = null;

    if (mediaDatabase != null) {
      if (mediaDatabase.getStickerList() != null) {
        for (FxStickerEntity stickerEntity : mediaDatabase.getStickerList()) {
          if ((render_time >= stickerEntity.gVideoStartTime) && (render_time <= stickerEntity.gVideoEndTime)) {
            if (fxStickerEntity == null) {
              fxStickerEntity = stickerEntity;
            }
            else if (stickerEntity.sort > fxStickerEntity.sort) {
              fxStickerEntity = stickerEntity;
            }
          }
        }
      }
    }

    return fxStickerEntity;
  }

  /**
   * Returns the first sticker with a matching id, or null when none matches or there is no
   * database.
   */
  public FxStickerEntity findStickerById(int id) {
    if (mediaDatabase == null) {
      return null;
    }
    if (mediaDatabase.getStickerList() != null) {
      for (FxStickerEntity stickerEntity : mediaDatabase.getStickerList()) {
        if (stickerEntity.id == id) {
          return stickerEntity;
        }
      }
    }
    return null;
  }

  /**
   * Tests startTime/endTime in seconds instead of the millisecond fields, with the end excluded.
   */
  public FxStickerEntity findStickerAtSecond(float second) {
    FxStickerEntity fxStickerEntity = null;

    if (mediaDatabase != null) {
      if (mediaDatabase.getStickerList() != null) {
        for (FxStickerEntity stickerEntity : mediaDatabase.getStickerList()) {
          if ((second >= stickerEntity.startTime) && (second < stickerEntity.endTime)) {
            if (fxStickerEntity == null) {
              fxStickerEntity = stickerEntity;
            }
            else if (stickerEntity.sort > fxStickerEntity.sort) {
              fxStickerEntity = stickerEntity;
            }
          }
        }
      }
    }

    return fxStickerEntity;
  }

  /**
   * The millisecond fields are rebuilt from the seconds fields (truncated, so 1.2345 s becomes
   * 1234 ms) before selecting, overwriting their current values; the method always returns true.
   */
  public boolean selectSticker(FxStickerEntity sticker) {
    sticker.gVideoStartTime = (int) (sticker.startTime * 1000);
    sticker.gVideoEndTime = (int) (sticker.endTime * 1000);

    selectedSticker = sticker;
    invalidate();

    return true;
  }

  public void seekToTime(int render_time, boolean key) {
    // Milliseconds become a pixel offset; with msecPerFrame 40 and pixelsPerFrame 10, 2000 ms maps
    // to 50 frames and 500 px.
    currentTimeline = (int) ((((float) render_time) * 1f / msecPerFrame) * pixelsPerFrame);
    invalidate();

    if (key && timelineListener != null) {
      FxStickerEntity knobEntity = findStickerAtTime(render_time);
      timelineListener.onTimelineChanged(getTimeline());
      timelineListener.onStickerSelected(knobEntity);
    }
  }

  public void setOnTimelineListener(TimelineListener listener) {
    timelineListener = listener;
  }

  @Override
  protected HandleSide getTouchedHandle(float x) {
    HandleSide touched = null;

    float startX = -currentTimeline * 1f + centerX
      + ((int) (selectedSticker.gVideoStartTime * pixelsPerFrame * 1f / msecPerFrame));

    float endX = (int) ((selectedSticker.gVideoEndTime - selectedSticker.gVideoStartTime) * 1f * pixelsPerFrame / msecPerFrame) + startX;

    if (x <= viewWidth / 6 || x >= endX) {
      if (x > startX) {
        if (x > (endX - handleHitWidth) && x < (endX + handleHitWidth)) {
          touched = HandleSide.RIGHT;
        } else {
          if ((x > startX - handleHitWidth) && (x < startX + handleHitWidth)) {
            touched = HandleSide.LEFT;
          }
        }
      } else if (x > (startX - handleHitWidth) && x < (startX + handleHitWidth)) {
        touched = HandleSide.LEFT;
      }
    } else {
      if ((x > (startX - handleHitWidth)) && (x < (startX + handleHitWidth))) {
        touched = HandleSide.LEFT;
      } else if ((x > (endX - handleHitWidth)) && (x < (endX + handleHitWidth))) {
        touched = HandleSide.RIGHT;
      }
    }


    return touched;
  }

  /**
   * Inertia scroll relative method
   *
   * @param isUp
   */
  @Override
  protected void onInertiaChanged(boolean isUp) {
    LogUtil.info("StickerTimelineView", "refreshUI isCalled~ state:" + (touchState != InputMode.SLIDE));
    if (timelineListener != null) {
      int render_time = timelineToMsec(currentTimeline);
      FxStickerEntity knobEntity = findStickerAtTime(render_time);
      LogUtil.info("StickerTimelineView", "refreshUI startTimeline:" + currentTimeline + " render_time:" + render_time + " isUp:" + isUp + " curSticker:" + knobEntity);
      timelineListener.onTimelineChanged(getTimeline());
      timelineListener.onStickerSelected(knobEntity);
      LogUtil.info("StickerTimelineView", "StickerTimelineView.refreshUI isDoingInertiaMoving:" + fastScrolling + " isUp:" + isUp);
      if (fastScrolling && isUp) {
        selectedSticker = knobEntity;
        timelineListener.onSeekRequested(false, render_time / 1000f);
      }
    }
  }
}
