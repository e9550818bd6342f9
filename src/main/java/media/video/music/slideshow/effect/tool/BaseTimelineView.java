/*
 * Builds a horizontal strip of thumbnail frames for a media project, converts between milliseconds
 * and timeline pixels, and drives inertial scrolling; subclasses add touch handling and drawing.
 * The first focus change sizes the strip, then loadDatabase derives the pixel length from the
 * duration and fills every slot with one decoded first frame. setMEventHandler then starts three
 * background chains that claim slot numbers through the synchronized getBitmapIndex, decode, scale
 * and crop one frame per slot, and store it in frameBitmaps. The three chains share segmentIndex,
 * clipIndex, previousDuration, accumulatedDuration, useEndTime and the retriever. After each
 * stored frame they send message 10 to eventHandler.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.common.DateUtils;
import media.video.music.slideshow.effect.videoinfo.BitmapFilter;
import media.video.music.slideshow.effect.util.MathUtil;
import media.video.music.slideshow.effect.util.ThumbnailHelper;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Subclasses must supply getTouchedHandle and onInertiaChanged. loadDatabase divides by
 * bitmapWidth, and bitmapWidth stays 0 until a focus change has run with a positive strip height.
 */
public abstract class BaseTimelineView extends View {

	/**
	 * Selects which trim handle bitmap drawHandle uses; LEFT is shifted left by handleOffset and
	 * RIGHT is shifted right.
	 */
	public enum HandleSide {
        LEFT,
        RIGHT
    };
	
	protected enum InputMode {
        TOUCH, 
        SLIDE,
        CLICK,
        RECORD,
        RECORD_DONE
    }
	
	/**
	 * Static, so every instance shares it, and the last view to size itself sets it for all
	 * conversions. It is the number of timeline pixels per msecPerFrame milliseconds, recomputed
	 * as half the strip height rounded to tens.
	 */
	public static int pixelsPerFrame = 25;
	/**
	 * Overwritten in initialize from R.integer.msec_frame; every ms/pixel conversion divides or
	 * multiplies by it.
	 */
	public static int msecPerFrame = 1000;
	/**
	 * Overwritten in initialize from R.integer.clip_min_msec; static like the other two, so all
	 * instances share it.
	 */
	public static int minClipMsec = 150;
	
	/**
	 * Receives an empty message 10 after each stored frame. The loader threads call it without a
	 * null check, so it must be set before they start, which setMEventHandler does.
	 */
	protected Handler eventHandler;
	
	// center bar and the handle drawn on top of it
    protected RectF centerBarRect;
    /**
     * Half-width of the centre bar in dp; the bar rect spans centerX minus and plus this width
     * times the density.
     */
    private float centerBarWidth = 3;
    /**
     * Width and height, in dp, of the small rect centred on centerX at the very top of the view.
     */
    private float topHandleWidth = 8.5f;
    private float topHandleHeight = 7;
    protected RectF topHandleRect;
	
    protected DisplayMetrics displayMetrics;
    
    /**
     * Public flag toggled through setIsDragSelect; this class only stores it and redraws.
     */
    public boolean dragSelect = false;
	protected Paint paint;
	protected int lineColor = 0xff000000;
	protected int seekBarLineColor = 0xffffffff;
	/**
	 * Semi-transparent fill with alpha 0x99, applied by setPaint(0).
	 */
	private static int highlightColor = 0x99fc5730;
	
	/**
	 * View centre in pixels, set once in onWindowFocusChanged; centerY is the middle between
	 * topMargin and viewHeight.
	 */
	protected int centerX, centerY;
	
	/**
	 * Handle currently being dragged, or null when none is.
	 */
	protected HandleSide dragHandle = null;
	/**
	 * Total timeline length in pixels, equal to pixelsPerFrame * durationMsec / msecPerFrame, as
	 * computed in loadDatabase.
	 */
	protected float timelineLength;
	/**
	 * Scroll position in timeline pixels, the point under the centre bar. The inertia thread
	 * clamps it to 0..timelineLength.
	 */
	protected float currentTimeline;
	protected float leftInset, rightInset;
	protected int frameMargin = 10;
	protected int durationMsec = 0;
	protected MediaDatabase mediaDatabase = null;
	protected MediaMetadataRetriever metadataRetriever = null;
	protected String currentPath = null;
	protected List<MediaClip> clipList = null;
	/**
	 * Size of clipList; getBitmapIndex never moves clipIndex to this value or beyond.
	 */
	protected int clipCount = 0;
	protected MediaClip currentClip = null;
	/**
	 * Accumulated project time in ms before the clip at clipIndex; loaders subtract it so seeks
	 * are relative to that clip.
	 */
	protected float previousDuration = 0;
	/**
	 * Project time in ms at which the clip at clipIndex ends, including the transition duration of
	 * image clips that have one.
	 */
	protected float accumulatedDuration = 0;
	protected int clipIndex = 0;
	protected int clipEndIndex = 0;
	/**
	 * Each thumbnail slot covers this many ms of project time when choosing which frame to seek.
	 */
	protected int segmentMsec = 2000;
	/**
	 * One bitmap per slot, in display order. One bitmap object first fills every slot, and loader
	 * threads later replace entries with per-slot frames.
	 */
	protected List<Bitmap> frameBitmaps = null;
    protected int bitmapCount = 0;
    /**
     * Pixel width of a final partial slot; 0 when timelineLength is a whole multiple of
     * bitmapWidth.
     */
    protected int remainderWidth = 0;
    protected float remainderRatio = 0;
    protected Bitmap firstBitmap = null;
    protected Bitmap lastBitmap = null;
    /**
     * Slot width in pixels, set to 2 * pixelsPerFrame, so one slot spans two frame units.
     */
    protected int bitmapWidth = 0;
    protected int bitmapHeight = 0;
	protected int viewWidth;
	protected int viewHeight;
	protected boolean initialized = false;
	/**
	 * Last slot number handed out; getBitmapIndex increments it before returning, so its starting
	 * value decides the first slot loaded.
	 */
	protected int segmentIndex = 0;
	/**
	 * Completion flags for the three loader chains; whichever chain finishes and sees both others
	 * done releases the shared retriever.
	 */
	protected boolean firstLoaderDone = false;
	protected boolean secondLoaderDone = false;
	protected boolean thirdLoaderDone = false;
	/**
	 * Length of a leading append clip and its remainder modulo segmentMsec. The remainder shifts
	 * every later seek time.
	 */
	protected int appendDuration = 0;
	protected int appendOffset = 0;
	/**
	 * Once set by getBitmapIndex, every later video seek in all chains uses 100 ms before the
	 * clip's end time.
	 */
	protected boolean useEndTime = false;
	
	/**
	 * Set from the display width, to a third and a twelfth of it; static and shared by all
	 * instances.
	 */
	protected static int screenThirdWidth = 0;
	protected static int screenTwelfthWidth = 0;

    protected Bitmap leftHandleBitmap = null;
    protected Bitmap leftHandlePressedBitmap = null;
    protected Bitmap rightHandleBitmap = null;
    protected Bitmap rightHandlePressedBitmap = null;
    /**
     * Handle sizes derived in loadHandleBitmaps from the left handle bitmap's width; drawHandle
     * uses halfHandleWidth and handleOffset.
     */
    protected float handleWidth;
    protected float halfHandleWidth;
    protected float handleHitWidth;
    protected float handleOffset;
    /**
     * Decoded from resources at construction time; field initializers run before the constructor
     * body calls initialize.
     */
    protected final Bitmap axisBitmap = BitmapFactory.decodeResource(
            getResources(), R.drawable.btn_conf_music_axis);
    /**
     * Static strip top offset, equal to the top-handle height plus 2 dp; at density 2 that is 7*2
     * + 2*2 = 18 px.
     */
    protected static float topMargin;
    protected final Bitmap triangleBitmap = BitmapFactory.decodeResource(
            getResources(), R.drawable.bg_editor_triangle);
    
    // 上次更新速度的时间
    protected long lastFrameTime = 0;
    // 惯性滑动时的最大速度
    protected double maxSpeed = 0;
    // 惯性滚动时的当前速度
    protected double curSpeed = 0;
    // 是否惯性滚动中
	protected boolean fastScrolling = false;
    // 当前速度小于此值时，认为没有再滚动了
    private final double minSpeedThreshold = 0.15;
    // 惯性滑动时，抛到最小速度
    private final double minSpeed = 1;
    // 动画时长（毫秒）= 1000 * |速度| / speedDivisor
    private final int speedDivisor = 5;
    // 动画时长除以此值后与上下限比较
	private final int animationDivisor = 20;
    // 低于此下限时，动画时长设为600毫秒
    private final int minAnimDuration = 30;
    // 高于此上限时，动画时长设为1200毫秒
    private final int maxAnimDuration = 60;
    
	/**
	 * All three constructors end in initialize, so resources, paint and static screen sizes are
	 * set regardless of which one inflation uses.
	 */
	public BaseTimelineView(Context context) {
        super(context);
        initialize(context);
    }
	
	public BaseTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public BaseTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }
    
    /**
     * Redraws right away so a subclass can reflect the new selection mode.
     */
    public void setIsDragSelect(boolean drag) {
    	dragSelect = drag;
    	invalidate();
    }
    
    /**
     * Replaces the static defaults with resource values, so the defaults only apply before the
     * first view is built. topMargin mixes the dp height with the density; at density 3 it is 7*3
     * + 2*3 = 27 px.
     */
    private void initialize(Context context) {
    	msecPerFrame = getResources().getInteger(R.integer.msec_frame);
    	frameMargin = getResources().getInteger(R.integer.frame_margin);
    	minClipMsec = getResources().getInteger(R.integer.clip_min_msec);
    	
        displayMetrics = context.getResources().getDisplayMetrics();
        screenThirdWidth = displayMetrics.widthPixels / 3;
        screenTwelfthWidth = displayMetrics.widthPixels / 12;
        topMargin = topHandleHeight * displayMetrics.density
                + 2 * displayMetrics.density;
    	paint = new Paint();
    	
    	// Replaces the default black with the parsed grey and applies it to the paint at once, so
    	// setPaint(5) and the initial paint colour agree.
    	lineColor = Color.parseColor("#363636");
		paint.setColor(lineColor);
		seekBarLineColor = getResources().getColor(R.color.seek_bar_line_color);
    }
    
    /**
     * Only the name "VoiceTimeline", matched ignoring case, selects the alternate set. This must
     * run before drawHandle, whose bitmaps are null until then. For a 150 px bitmap, handleWidth
     * is 150/2.679 ≈ 56 px, half is 28, the hit width is 44.8 and the offset is about 8.7.
     */
    protected void loadHandleBitmaps(String viewName) {
    	if(viewName != null && viewName.equalsIgnoreCase("VoiceTimeline")) {
    		leftHandleBitmap = BitmapFactory.decodeResource(
        	        getResources(), R.drawable.btn_timeline_left1);
        	leftHandlePressedBitmap = BitmapFactory.decodeResource(
                    getResources(), R.drawable.btn_timeline_leftpress1);
        	rightHandleBitmap = BitmapFactory.decodeResource(
                    getResources(), R.drawable.btn_timeline_right1);
        	rightHandlePressedBitmap = BitmapFactory.decodeResource(
                    getResources(), R.drawable.btn_timeline_rightpress1);
    	} else {
    		leftHandleBitmap = BitmapFactory.decodeResource(
        	        getResources(), R.drawable.btn_timeline_left);
        	leftHandlePressedBitmap = BitmapFactory.decodeResource(
                    getResources(), R.drawable.btn_timeline_leftpress);
        	rightHandleBitmap = BitmapFactory.decodeResource(
                    getResources(), R.drawable.btn_timeline_right);
        	rightHandlePressedBitmap = BitmapFactory.decodeResource(
                    getResources(), R.drawable.btn_timeline_rightpress);
    	}
    	handleWidth = leftHandleBitmap.getWidth() / 2.679f;
        halfHandleWidth = 0.5f * handleWidth;
        handleHitWidth = 0.8f * handleWidth;
        handleOffset = 0.155f * handleWidth;
    }
    
    @Override
    public void onWindowFocusChanged(boolean arg0) {
    	super.onWindowFocusChanged(arg0);
    	if (viewWidth == 0) {
            viewWidth = getWidth();
            viewHeight = (int) (getHeight() - 5 * displayMetrics.density);
            centerX = viewWidth / 2;
            centerY = (int) ((topMargin + viewHeight) / 2);
            centerBarRect = new RectF(centerX - centerBarWidth
                    * displayMetrics.density, topMargin, centerX
                    + centerBarWidth * displayMetrics.density, viewHeight);
            topHandleRect = new RectF(centerX - topHandleWidth
                    * displayMetrics.density / 2f, 0, centerX + topHandleWidth
                    * displayMetrics.density / 2f, topHandleHeight
                    * displayMetrics.density);

            // Strip height below the top margin; a zero or negative height leaves pixelsPerFrame
            // and bitmapWidth unchanged.
            bitmapHeight = (int) (viewHeight - topMargin);
            if (bitmapHeight > 0) {
            	pixelsPerFrame = bitmapHeight / 2;
	        	if (pixelsPerFrame % 10 > 5)
	                pixelsPerFrame = (pixelsPerFrame / 10) * 10 + 10;
	            else
	            	pixelsPerFrame = (pixelsPerFrame / 10) * 10;
	            
	            bitmapWidth = 2 * pixelsPerFrame;
            }
        }
    	
    }
    
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
	/**
	 * Configures the one shared paint, so callers must call it right before each draw that needs a
	 * given style. Only types 0 to 5 are handled, and any other value leaves the paint as it was.
	 */
	protected void setPaint(int type) {
        switch (type) {
            case 0:
                paint.setColor(highlightColor);
                paint.setStyle(Style.FILL);
                paint.setStrokeWidth(1 * displayMetrics.density);
                break;
            case 1:
                paint.setColor(Color.WHITE);
                paint.setStyle(Style.FILL);
                paint.setStrokeWidth(2 * displayMetrics.density);
                break;
            case 2:
                paint.setColor(Color.WHITE);
                paint.setStyle(Style.FILL);
                paint.setStrokeWidth(1 * displayMetrics.density);
                break;
            case 3:
                paint.setColor(Color.BLACK);
                paint.setStyle(Style.FILL);
                paint.setStrokeWidth(2 * displayMetrics.density);
                break;
            case 4:
            	paint
                        .setColor(getResources()
                                .getColor(
                                        R.color.time_line_view_bg_color));
                paint.setStyle(Style.FILL);
                paint.setStrokeWidth(1 * displayMetrics.density);
                break;
            case 5:
                paint.setColor(lineColor);
                paint.setStyle(Style.FILL);
                paint.setStrokeWidth(1 * displayMetrics.density);
                break;
        }
    }
	
	/**
	 * f is the handle's centre x in pixels, and flag picks the pressed bitmap. The whole bitmap is
	 * stretched into a box handleWidth wide, reaching from 1 px above topMargin to 1 px below
	 * viewHeight, then nudged outward by handleOffset.
	 */
	protected void drawHandle(float f, boolean flag, Canvas canvas,
            HandleSide handle) {
        Rect src = null;
        RectF dst = null;

        Bitmap bmp = null;
        if (handle == HandleSide.LEFT)
            bmp = flag ? leftHandlePressedBitmap
                    : leftHandleBitmap;
        else
            bmp = flag ? rightHandlePressedBitmap
                    : rightHandleBitmap;

        src = new Rect(0, 0, bmp.getWidth(),bmp.getHeight());
        dst = new RectF(f - halfHandleWidth, (topMargin + 0) - 1,
                f + halfHandleWidth, viewHeight + 1);

        if (handle == HandleSide.LEFT) {
            dst.left -= handleOffset;
            dst.right -= handleOffset;
        } else {
            dst.left += handleOffset;
            dst.right += handleOffset;
        }

        canvas.drawBitmap(bmp, src, dst, null);
    }
	
	/**
	 * The initial frame object can sit in many slots, so the isRecycled check keeps a second
	 * recycle off the same object. The list is not cleared and still holds the recycled bitmaps.
	 */
	public void recycleBitmaps() {        
		if(frameBitmaps != null) {
			for(int i = 0; i < frameBitmaps.size(); i++) {
				Bitmap bmp = frameBitmaps.get(i);
				if(bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
		}
	}
	
	/**
	 * A negative or zero duration becomes 0, which gives a zero-length timeline. With a duration
	 * of 9000, pixelsPerFrame 60 and msecPerFrame 1000, timelineLength is 60 * 9000 / 1000 = 540
	 * px.
	 */
	public void loadDatabase(MediaDatabase db, int duration) {
		mediaDatabase = db;
		durationMsec = duration <= 0 ? 0 : duration;
		
		timelineLength = 1.0f * pixelsPerFrame * durationMsec / msecPerFrame;
		
		initClipData();
		
		invalidate();
	}
	
	/**
	 * Resets the slot and clip cursors for a fresh load. It reads clip 0 with no emptiness check,
	 * and a second clip too when the first is an append clip.
	 */
	private void initClipData() {
		segmentIndex = 0;
		clipList = mediaDatabase.getClipArray();
		clipCount = clipList.size();
		clipIndex = 0;
		currentClip = clipList.get(clipIndex);
		currentPath = currentClip.path;
		accumulatedDuration = currentClip.getClipDuration();
		
		// A leading append clip is skipped for decoding; its length sets where slot numbering
		// resumes. For an append of 5000 ms, appendOffset is 1000 and segmentIndex is 2, so the
		// first claim yields slot 3, and slots 0 to 2 keep the initial frame taken from the next
		// clip.
		if(currentClip.isAppendClip) {
			appendDuration = currentClip.getClipDuration();
			appendOffset = appendDuration % segmentMsec;
			
			segmentIndex = appendDuration / segmentMsec;
			
			clipIndex++;
			currentClip = clipList.get(clipIndex);
			currentPath = currentClip.path;
			accumulatedDuration += currentClip.getClipDuration();
		}
		
		// Image clips count their transition time too, when a transition id is set or effect mode
		// 1 has a non-empty path. Duration is in seconds here, hence the factor of 1000.
		if (currentClip.mediaType == VideoEditData.IMAGE_TYPE && currentClip.fxTransEntityNew != null) {
			if (currentClip.fxTransEntityNew.transId > 0|| currentClip.fxTransEntityNew.effectMode == 1 && !TextUtils.isEmpty(currentClip.fxTransEntityNew.effectPath)) {
				accumulatedDuration += currentClip.fxTransEntityNew.duration * 1000.0f;
			}
		}
		
		frameBitmaps = new ArrayList<Bitmap>();
		// Whole slots, plus one for any leftover. A 540 px timeline with 120 px slots gives 4 and
		// a remainder of 60, so bitmapCount is 5 and the last slot is 60 px wide.
		bitmapCount = (int) (timelineLength / bitmapWidth);
		remainderWidth = Math.round(timelineLength % bitmapWidth);
        if (remainderWidth > 0) {
        	bitmapCount++;
        	remainderRatio = 1.0f * (remainderWidth / bitmapWidth);
        }
        
        // Decodes from currentClip, which already points past any append clip. When remainderWidth
        // > 0 it also sets lastBitmap as a side effect.
        firstBitmap = createFrameBitmap(0);
        
        // The same firstBitmap object fills every slot but the last, so the strip shows something
        // at once. The last slot gets the narrowed lastBitmap when there is a remainder.
        for(int i = 0; i < bitmapCount - 1; i++) {
        	LogUtil.info("BaseTimelineView", "initVideoBitmap i:" + i);
	        frameBitmaps.add(firstBitmap);
        }
        if (remainderWidth > 0) {
            frameBitmaps.add(lastBitmap);
        } else {
        	frameBitmaps.add(firstBitmap);
        }
        
        // With no initial frame, slot numbering restarts so the next claim returns slot 0.
        if(firstBitmap == null) {
        	segmentIndex = -1;
        }
	}
	
	/**
	 * Starts three independent loader chains that share the slot counter, so frames arrive out of
	 * order. loadDatabase must already have run, because the chains read clipList, bitmapCount and
	 * the slot sizes.
	 */
	public void setMEventHandler(Handler value) {
		eventHandler = value;
		
		loadFramesFirst();
		loadFramesSecond();
		loadFramesThird();
	}
	
	/**
	 * Synchronized so the three loader threads never get the same slot, and so clip cursor updates
	 * stay consistent. It moves at most one clip forward per claim. With clips of 3000 and 4000
	 * ms, slot 1 (2001 > 3000 is false) stays on clip 0. Slot 2 (4001 > 3000) moves to clip 1 with
	 * previousDuration 3000 and accumulatedDuration 7000.
	 */
	public synchronized int[] getBitmapIndex() {
		int[] indexes = new int[2];
		segmentIndex++;

        if (segmentIndex * segmentMsec + 1 > accumulatedDuration
        		&& segmentIndex * segmentMsec <= durationMsec) {
    		clipIndex++;
	    	if(clipIndex < clipCount) {
	    		MediaClip clip = clipList.get(clipIndex);
	    		String path = clip.path;
	    		previousDuration = accumulatedDuration;
                accumulatedDuration += clip.getClipDuration();
                if (clip.mediaType == VideoEditData.IMAGE_TYPE && clip.fxTransEntityNew != null) {
                	if (clip.fxTransEntityNew.transId > 0 || clip.fxTransEntityNew.effectMode == 1 && !TextUtils.isEmpty(clip.fxTransEntityNew.effectPath)) {
                		accumulatedDuration += clip.fxTransEntityNew.duration * 1000.0f;
                	}
        		}
	    		// When the clip just reached is the final append clip, the cursor steps back to
	    		// the clip before it. useEndTime makes later seeks take that clip's tail, because
	    		// the append clip itself is not decoded.
	    		if(clipIndex == clipCount - 1 && clip.isAppendClip) {
	    			useEndTime = true;
	    			clipIndex--;
	    			clip = clipList.get(clipIndex);
	    			path = clip.path;
	    		}
	    	}
        }
        
        // Returns the claimed slot and the clip to decode it from; a slot at or past bitmapCount
        // tells the caller to stop.
        indexes[0] = segmentIndex;
        indexes[1] = clipIndex;
        
		return indexes;
	}
	
	/**
	 * Produces the initial strip frame from currentClip, not from the index argument. Videos are
	 * read 1,000,000 µs past startTime * 1000, one second into the clip, and then fall back to two
	 * thumbnail sizes. Images are decoded with an integer sample size; for a 3000x2000 image and a
	 * 120x110 box it is 2000 / 120 = 16.
	 */
	private Bitmap createFrameBitmap(int index) {
		Bitmap bmp = null, bitmap = null, result = null;
		
		int width = bitmapWidth;
		int height = bitmapHeight;
		
		try {
			metadataRetriever = new MediaMetadataRetriever();
			if(currentClip.mediaType == VideoEditData.VIDEO_TYPE) {
				
				metadataRetriever.setDataSource(currentPath);
				
				long seekTime = currentClip.startTime * 1000 + 1000000;
					
				bmp = metadataRetriever.getFrameAtTime(seekTime);
				if (bmp == null) {
                    bmp = ThumbnailHelper.getVideoThumbnail(
                            currentPath, width, height);
                }

                if (bmp == null) {
                    bmp = ThumbnailHelper.getVideoThumbnail(
                            currentPath, 120, 120);
                }
                
                if(bmp!=null && currentClip.isFFRotation && currentClip.video_rotate!=0){
                    bmp = BitmapFilter.rotateBitmap(currentClip.video_rotate, bmp, true);
                }
			} else {
				int minSize = Math.min(currentClip.video_w_real, currentClip.video_h_real);
				int maxSize = Math.max(width, height);
				if (minSize >= maxSize) {
					Options options = new Options();
					// 设置为true,decodeFile函数将会返回一个空的位图，但是可以得到图片的外部尺寸
					options.inJustDecodeBounds = false;

					// 选择小的那个
					options.inSampleSize = minSize / maxSize;
					bmp = BitmapFactory.decodeFile(currentPath, options);
				} else {
					bmp = BitmapFactory.decodeFile(currentPath);
				}
				if(bmp!=null && currentClip.video_rotate!=0){
				    bmp = BitmapFilter.rotateBitmap(currentClip.video_rotate, bmp, true);
				}
			}
			// A 90 or 270 degree lastRotation swaps the target box so the scale is worked out
			// against the rotated shape; postRotate then turns the result.
			int rotate = currentClip.lastRotation;
			if (bmp != null && (rotate == 90 || rotate == 270)) {
				int temp = width;
				width = height;
				height = temp;
			}
			if(bmp != null) {
				int oldWidth = bmp.getWidth();
				int oldHeight = bmp.getHeight();
				// Scaling only happens when the frame exceeds the box. Taking the larger ratio
				// makes the scaled frame cover the box in both directions. For 1920x1080 into
				// 120x110 the scale is max(0.102, 0.0625) = 0.102, giving about 195x110, which is
				// then cropped from left (195-120)/2 = 37.
				if (width < oldWidth || height < oldHeight) {
					float scale = Math.max((float) height / (float) oldHeight, (float) width / (float) oldWidth);
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale); // 长和宽放大缩小的比例
					matrix.postRotate(rotate);
					bitmap = Bitmap.createBitmap(bmp, 0, 0, oldWidth, oldHeight,
							matrix, true);

					int targetWidth = bitmap.getWidth();
					int targetHeight = bitmap.getHeight();
					int destWidth = bitmapWidth;
					int destHeight = bitmapHeight;
					
					int left, top;
					// Crops centred along whichever axis overshoots; a width match means the
					// height overshoots instead.
					if (targetWidth != destWidth) {
						left = (targetWidth - destWidth) / 2;
						top = 0;
					} else {
						left = 0;
						top = (targetHeight - destHeight) / 2;
					}
					Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, destWidth,
							destHeight);
					
					// The partial last slot takes the left remainderWidth pixels of the same crop.
					if(remainderWidth > 0) {
						
						lastBitmap = Bitmap.createBitmap(cropped, 0, 0, 
								remainderWidth, cropped.getHeight());
					}
					result = cropped;
				} else {
					// small enough already, use the decoded frame as is
					return bmp;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return result;
		}
		// Frees the decoded and scaled intermediates, keeping only the cropped result.
		if(bmp != null) {
			if(!bmp.isRecycled()) {
				bmp.recycle();
			}
		}
		if(bitmap != null) {
			if(!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return result;
	}
	
	/**
	 * Sets the shared retriever's source and takes the frame at seekTime (microseconds). The
	 * three loader threads share the retriever, so it is locked across both calls, or another
	 * thread could reset the source in between.
	 */
	private Bitmap getFrameAt(String path, long seekTime) {
		MediaMetadataRetriever retriever = metadataRetriever;
		synchronized (retriever) {
			retriever.setDataSource(path);
			return retriever.getFrameAtTime(seekTime);
		}
	}
	
	/**
	 * Each run claims one slot, decodes it and stores it, then starts a fresh thread for the next
	 * claim, so the chain proceeds one thread per frame. The chain ends when a claim returns a
	 * slot at or past bitmapCount.
	 */
	private void loadFramesFirst() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Bitmap bmp = null, bitmap = null;
				int width = bitmapWidth;
				int height = bitmapHeight;
				int[] indexes = getBitmapIndex();
				int index = indexes[0];
				int clipIndex = indexes[1];
				if(index < bitmapCount) {
					
					try {
						MediaClip clip = clipList.get(clipIndex);
						String path = clip.path;
						if (clip.mediaType == VideoEditData.VIDEO_TYPE) {	
							// The seek is the slot start plus 1000 ms, minus previousDuration and
							// appendOffset, plus the clip's startTime, converted to µs. For slot
							// 3, previousDuration 3000, no append and startTime 500, this is (1000
							// + 6000 - 3000 + 500) * 1000 = 4,500,000 µs.
							long seekTime = (long) (1000 + (index * segmentMsec) - previousDuration 
									- appendOffset + clip.startTime) * 1000L;
							if(useEndTime) {
								// Seeks 100 ms before the clip's end time, in µs, once
								// getBitmapIndex has reached the final append clip.
								seekTime = (clip.endTime - 100) * 1000;
							}
							bmp = getFrameAt(path, seekTime);
							if(bmp!=null && clip.isFFRotation && clip.video_rotate!=0){
				                bmp = BitmapFilter.rotateBitmap(clip.video_rotate, bmp, true);
				            }
						} else {
							int minSize = Math.min(clip.video_w_real, clip.video_h_real);
							int maxSize = Math.max(width, height);
							// Same integer sample-size rule as createFrameBitmap: the smaller
							// source side divided by the larger box side.
							if (minSize >= maxSize) {
								Options options = new Options();
								// 设置为true,decodeFile函数将会返回一个空的位图，但是可以得到图片的外部尺寸
								options.inJustDecodeBounds = false;

								// 选择小的那个
								options.inSampleSize = minSize / maxSize;
								bmp = BitmapFactory.decodeFile(path, options);
							} else {
								bmp = BitmapFactory.decodeFile(path);
							}
							if(bmp!=null && clip.video_rotate!=0){
							    bmp = BitmapFilter.rotateBitmap(clip.video_rotate, bmp, true);
							}
						}
						int rotate = clip.lastRotation;
						if (bmp != null && (rotate == 90 || rotate == 270)) {
							int temp = width;
							width = height;
							height = temp;
						}
						if (bmp != null) {
							int oldWidth = bmp.getWidth();
							int oldHeight = bmp.getHeight();
							// Same cover-then-centre-crop scaling as createFrameBitmap, worked out
							// against the box after any rotation swap.
							if (width < oldWidth || height < oldHeight) {
								float scale = Math.max((float) height / (float) oldHeight,
										(float) width / (float) oldWidth);
								Matrix matrix = new Matrix();
								matrix.postScale(scale, scale); // 长和宽放大缩小的比例
								matrix.postRotate(rotate);
								bitmap = Bitmap.createBitmap(bmp, 0, 0, oldWidth,
										oldHeight, matrix, true);
								
								// Each intermediate is recycled as soon as the next one exists, so
								// at most two full frames are alive at a time.
								if(bmp != null) {
									if(!bmp.isRecycled()) {
										bmp.recycle();
									}
								}

								int targetWidth = bitmap.getWidth();
								int targetHeight = bitmap.getHeight();
								int destWidth = bitmapWidth;
								int destHeight = bitmapHeight;

								int left, top;
								if (targetWidth != destWidth) {
									left = (targetWidth - destWidth) / 2;
									top = 0;
								} else {
									left = 0;
									top = (targetHeight - destHeight) / 2;
								}
								Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, 
										destWidth, destHeight);

								if(bitmap != null) {
									if(!bitmap.isRecycled()) {
										bitmap.recycle();
									}
								}
								
								// Only the final slot is trimmed to remainderWidth; every other
								// slot keeps the full bitmapWidth crop.
								if(remainderWidth > 0 && index == bitmapCount - 1) {
									bmp = Bitmap.createBitmap(cropped, 0, 0, 
											remainderWidth, cropped.getHeight());
									if(cropped != null) {
										if(!cropped.isRecycled()) {
											cropped.recycle();
										}
									}
								} else {
									bmp = cropped;
								}
								
								// Replaces the initial frame for this slot only. That object is
								// still shared by the other slots, so it is not recycled here.
								frameBitmaps.set(index, bmp);
								
								// Sent from the worker thread; the handler decides how to react to
								// what == 10.
								eventHandler.sendEmptyMessage(10);
								
								// Starts the next link in the chain on a new thread once this
								// frame is stored.
								loadFramesFirst();
							}
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				} else {
					// Marks this chain finished; the retriever is released only when the other two
					// have also finished.
					firstLoaderDone = true;
					
					if(metadataRetriever != null && secondLoaderDone && thirdLoaderDone) {
						try {
							metadataRetriever.release();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						metadataRetriever = null;
					}
				}
			}
		}).start();
	}
	
	/**
	 * Second of three identical loader chains, sharing the slot counter so each thread takes a
	 * different slot.
	 */
	private void loadFramesSecond() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Bitmap bmp = null, bitmap = null;
				int width = bitmapWidth;
				int height = bitmapHeight;
				int[] indexes = getBitmapIndex();
				int index = indexes[0];
				int clipIndex = indexes[1];
				if(index < bitmapCount) {
					
					try {
						MediaClip clip = clipList.get(clipIndex);
						String path = clip.path;
						if (clip.mediaType == VideoEditData.VIDEO_TYPE) {	
							long seekTime = (long) (1000 + (index * segmentMsec) - previousDuration 
									- appendOffset + clip.startTime) * 1000L;
							if(useEndTime) {
								seekTime = (clip.endTime - 100) * 1000;
							}
							bmp = getFrameAt(path, seekTime);
							if(bmp!=null && clip.isFFRotation && clip.video_rotate!=0){
				                bmp = BitmapFilter.rotateBitmap(clip.video_rotate, bmp, true);
				            }
						} else {
							int minSize = Math.min(clip.video_w_real, clip.video_h_real);
							int maxSize = Math.max(width, height);
							if (minSize >= maxSize) {
								Options options = new Options();
								// 设置为true,decodeFile函数将会返回一个空的位图，但是可以得到图片的外部尺寸
								options.inJustDecodeBounds = false;

								// 选择小的那个
								options.inSampleSize = minSize / maxSize;
								bmp = BitmapFactory.decodeFile(path, options);
							} else {
								bmp = BitmapFactory.decodeFile(path);
							}
							if(bmp!=null && clip.video_rotate!=0){
							    bmp = BitmapFilter.rotateBitmap(clip.video_rotate, bmp, true);
							}
						}
						int rotate = clip.lastRotation;
						if (bmp != null && (rotate == 90 || rotate == 270)) {
							int temp = width;
							width = height;
							height = temp;
						}
						if (bmp != null) {
							int oldWidth = bmp.getWidth();
							int oldHeight = bmp.getHeight();
							if (width < oldWidth || height < oldHeight) {
								float scale = Math.max((float) height / (float) oldHeight,
										(float) width / (float) oldWidth);
								Matrix matrix = new Matrix();
								matrix.postScale(scale, scale); // 长和宽放大缩小的比例
								matrix.postRotate(rotate);
								bitmap = Bitmap.createBitmap(bmp, 0, 0, oldWidth,
										oldHeight, matrix, true);
								
								if(bmp != null) {
									if(!bmp.isRecycled()) {
										bmp.recycle();
									}
								}

								int targetWidth = bitmap.getWidth();
								int targetHeight = bitmap.getHeight();
								int destWidth = bitmapWidth;
								int destHeight = bitmapHeight;

								int left, top;
								if (targetWidth != destWidth) {
									left = (targetWidth - destWidth) / 2;
									top = 0;
								} else {
									left = 0;
									top = (targetHeight - destHeight) / 2;
								}
								Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, 
										destWidth, destHeight);

								if(bitmap != null) {
									if(!bitmap.isRecycled()) {
										bitmap.recycle();
									}
								}
								
								if(remainderWidth > 0 && index == bitmapCount - 1) {
									bmp = Bitmap.createBitmap(cropped, 0, 0, 
											remainderWidth, cropped.getHeight());
									if(cropped != null) {
										if(!cropped.isRecycled()) {
											cropped.recycle();
										}
									}
								} else {
									bmp = cropped;
								}
								
								frameBitmaps.set(index, bmp);
								
								eventHandler.sendEmptyMessage(10);
								
								// Chains to a new thread for this loader's next claimed slot.
								loadFramesSecond();
							}
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				} else {
					// The release check mirrors the other chains, so only a chain that finishes
					// after both others does it.
					secondLoaderDone = true;
					
					if(metadataRetriever != null && firstLoaderDone && thirdLoaderDone) {
						try {
							metadataRetriever.release();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						metadataRetriever = null;
					}
				}
			}
		}).start();
	}
	
	/**
	 * Third loader chain, identical to the other two apart from its own done flag and its
	 * recursion target.
	 */
	private void loadFramesThird() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Bitmap bmp = null, bitmap = null;
				int width = bitmapWidth;
				int height = bitmapHeight;
				int[] indexes = getBitmapIndex();
				int index = indexes[0];
				int clipIndex = indexes[1];
				if(index < bitmapCount) {
					
					try {
						MediaClip clip = clipList.get(clipIndex);
						String path = clip.path;
						if (clip.mediaType == VideoEditData.VIDEO_TYPE) {	
							long seekTime = (long) (1000 + (index * segmentMsec) - previousDuration 
									- appendOffset + clip.startTime) * 1000L;
							if(useEndTime) {
								seekTime = (clip.endTime - 100) * 1000;
							}
							bmp = getFrameAt(path, seekTime);
							if(bmp!=null && clip.isFFRotation && clip.video_rotate!=0){
				                bmp = BitmapFilter.rotateBitmap(clip.video_rotate, bmp, true);
				            }
						} else {
							int minSize = Math.min(clip.video_w_real, clip.video_h_real);
							int maxSize = Math.max(width, height);
							if (minSize >= maxSize) {
								Options options = new Options();
								// 设置为true,decodeFile函数将会返回一个空的位图，但是可以得到图片的外部尺寸
								options.inJustDecodeBounds = false;

								// 选择小的那个
								options.inSampleSize = minSize / maxSize;
								bmp = BitmapFactory.decodeFile(path, options);
							} else {
								bmp = BitmapFactory.decodeFile(path);
							}
							if(bmp!=null && clip.video_rotate!=0){
							    bmp = BitmapFilter.rotateBitmap(clip.video_rotate, bmp, true);
							}
						}
						int rotate = clip.lastRotation;
						if (bmp != null && (rotate == 90 || rotate == 270)) {
							int temp = width;
							width = height;
							height = temp;
						}
						if (bmp != null) {
							int oldWidth = bmp.getWidth();
							int oldHeight = bmp.getHeight();
							if (width < oldWidth || height < oldHeight) {
								float scale = Math.max((float) height / (float) oldHeight,
										(float) width / (float) oldWidth);
								Matrix matrix = new Matrix();
								matrix.postScale(scale, scale); // 长和宽放大缩小的比例
								matrix.postRotate(rotate);
								bitmap = Bitmap.createBitmap(bmp, 0, 0, oldWidth,
										oldHeight, matrix, true);
								
								if(bmp != null) {
									if(!bmp.isRecycled()) {
										bmp.recycle();
									}
								}

								int targetWidth = bitmap.getWidth();
								int targetHeight = bitmap.getHeight();
								int destWidth = bitmapWidth;
								int destHeight = bitmapHeight;

								int left, top;
								if (targetWidth != destWidth) {
									left = (targetWidth - destWidth) / 2;
									top = 0;
								} else {
									left = 0;
									top = (targetHeight - destHeight) / 2;
								}
								Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, 
										destWidth, destHeight);

								if(bitmap != null) {
									if(!bitmap.isRecycled()) {
										bitmap.recycle();
									}
								}
								
								if(remainderWidth > 0 && index == bitmapCount - 1) {
									bmp = Bitmap.createBitmap(cropped, 0, 0, 
											remainderWidth, cropped.getHeight());
									if(cropped != null) {
										if(!cropped.isRecycled()) {
											cropped.recycle();
										}
									}
								} else {
									bmp = cropped;
								}
								
								frameBitmaps.set(index, bmp);
								
								eventHandler.sendEmptyMessage(10);
								
								// Continues the third chain on a fresh thread.
								loadFramesThird();
							}
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				} else {
					// Whichever chain sets the last flag while the other two are already done
					// releases the retriever and sets it to null.
					thirdLoaderDone = true;
					
					if(metadataRetriever != null && firstLoaderDone && secondLoaderDone ) {
						try {
							metadataRetriever.release();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						metadataRetriever = null;
					}
				}
			}
		}).start();
	}
	
	public int getDurationMsec() {
		return durationMsec;
	}
	
	/**
	 * Null is ignored. Clip data is rebuilt only by loadDatabase, so this swap alone changes no
	 * frames.
	 */
	public void setMediaDatabase(MediaDatabase db) {
		if(db != null)
			this.mediaDatabase = db;
	}
	
	public MediaDatabase getMediaDatabase() {
		return mediaDatabase;
	}
	
	/**
     * 通过时间换算时间轴长度
     * 
     * @param msec 时间
     * @return 时间轴的位置
     */
    public int msecToTimeline(int msec) {
    	LogUtil.info("BaseTimelineView", "BaseTimelineView.msecToTimeline msec:" + msec);
        // Truncates toward zero: 1500 ms at msecPerFrame 1000 and pixelsPerFrame 60 gives 90 px,
        // and 1510 ms gives 90.6, stored as 90.
        return (int) (1.0f * msec / msecPerFrame * pixelsPerFrame);
    }

    /**
     * Same formula as msecToTimeline but keeps the fraction, so 1510 ms gives 90.6 px.
     */
    public float msecToTimelineF(int msec) {
    	LogUtil.info("BaseTimelineView", "BaseTimelineView.msecToTimeline msec:" + msec);
        return 1.0f * msec / msecPerFrame * pixelsPerFrame;
    }
    
    public int timelineToMsec(float f) {
    	LogUtil.info("BaseTimelineView", "BaseTimelineView.timelineToMsec timeline:" + f);
        // Inverse of msecToTimeline, truncated: 90 px gives 1500 ms, and 90.5 px gives 1508.33,
        // stored as 1508.
        return (int) (1.0f * f * msecPerFrame / pixelsPerFrame);
    }
    
    public float timelineToMsecF(float f) {
    	LogUtil.info("BaseTimelineView", "BaseTimelineView.timelineToMsec timeline:" + f);
        return (1.0f * f * msecPerFrame / pixelsPerFrame);
    }
    
    /**
     * Truncates the fractional scroll position.
     */
    public int getTimeline() {
    	return (int) currentTimeline;
    }
    
    public float getTimelineF() {
    	return currentTimeline;
    }
    
    /**
     * Equals timelineToMsec(currentTimeline), but without logging.
     */
    public int getMsecForTimeline() {
    	return (int) (1.0f * currentTimeline * msecPerFrame / pixelsPerFrame);
    }
    
    /**
     * Goes through the truncating integer conversion and does not clamp or redraw; callers must
     * invalidate.
     */
    public void setTimelineByMsec(int msec) {
        currentTimeline = msecToTimeline(msec);
    }
    
	/**
	 * The view shows centerX pixels on each side of the given position, clamped to the timeline,
	 * and the result is expressed in frame units with start rounded down and end rounded up. At
	 * position 300, centerX 180, length 540 and pixelsPerFrame 60, the span is 120..480, giving 2
	 * and 8.
	 */
	protected int[] calcStartEnd(float currentTimeline) {
        float displayBeginPixel = currentTimeline - centerX;
        float displayEndPixel = currentTimeline + centerX;
        
        LogUtil.info("BaseTimelineView", "BaseTimelineView.calStartEnd timeline:" + currentTimeline + " centerX:" + centerX);
        LogUtil.info("BaseTimelineView", "BaseTimelineView.calStartEnd startx:" + displayBeginPixel + " endx:" + displayEndPixel); 
        float startx = (displayBeginPixel < 0) ? 0 : displayBeginPixel;
        float endx = (displayEndPixel > timelineLength) ? timelineLength
                : displayEndPixel;
        int sindz = (int) startx / pixelsPerFrame;
        int eindz = (int) endx % pixelsPerFrame == 0 ? (int) endx / pixelsPerFrame : (int) endx
                / pixelsPerFrame + 1;
        LogUtil.info("BaseTimelineView", "BaseTimelineView.calStartEnd sindz:" + sindz + " eindz:" + eindz);
        return new int[] {
                sindz, eindz
        };
    }
    
    /**
     * Maps a touch x position to the handle it hits; subclasses decide hit areas, for example
     * using handleHitWidth.
     */
    protected abstract HandleSide getTouchedHandle(float f);
    
    /** 开始滚动时，初始化惯性滚动相关变量**/
    protected void resetInertia() {
    	 // Call at touch start, so the first updateInertia interval is measured from this moment
    	 // and earlier speeds are cleared.
    	 lastFrameTime = DateUtils.getCurrentTimeMillis();
         maxSpeed = 0;
         curSpeed = 0;
         fastScrolling = false;
    }
    
    /** 根据移动距离更新惯性滚动的速度 **/
    protected void updateInertia(float disx) {
    	// Speed is pixels per millisecond since the previous call; 30 px over 20 ms gives 1.5.
    	// maxSpeed keeps the sign of the largest magnitude seen, and curSpeed is only the latest
    	// sample.
    	long curTime = DateUtils.getCurrentTimeMillis();
        long totalTime = curTime - lastFrameTime;
        
        lastFrameTime = curTime;

        // 速度 = 移动距离 / 时间间隔
        double speed = 1.0d * disx / totalTime;
        // 记录滑动时的最大速度
        if (Math.abs(maxSpeed) < Math.abs(speed)) {
            maxSpeed = speed;
        }

        curSpeed = speed;

		LogUtil.info("BaseTimelineView", "BaseTimelineView.initInertiaOnMoveHandler fastScrollMaxSpeed:" + maxSpeed + 
				" curSpeed:" + speed + " disx:" + disx + " gapTime:" + totalTime);
    }
    
    /**
     * Speeds of 0.15 px/ms or less, in either direction, count as stopped.
     */
    protected boolean hasInertiaSpeed() {
    	if(Math.abs(curSpeed) > minSpeedThreshold) {
    		return true;
    	}
    	return false;
    }
    
    // 开启惯性滚动
    protected void startInertiaScroll() {
    	LogUtil.info("BaseTimelineView", "fastScrollUpSpeed----1:" + curSpeed);
        if(hasInertiaSpeed()) {
        	 if(Math.abs(curSpeed) < minSpeed) {
             	if(curSpeed > 0) {
             		curSpeed = minSpeed;
             	} else {
             		curSpeed = -minSpeed;
             	}
             } 
        	 LogUtil.info("BaseTimelineView", "fastScrollUpSpeed----2:" + curSpeed);
        	 startInertiaThread(curSpeed);
        }
        
    }
    
    /**
     * Duration is 1000 * |speed| / 5 ms, with integer division then comparing duration / 20 with
     * 30 and 60. A speed of 1 gives 200, and 10 < 30, so 600 ms. A speed of 4 gives 800, and 40 is
     * in range, so 800 ms. A speed of 10 gives 2000, and 100 > 60, so 1200 ms.
     */
    private void startInertiaThread(final double startSpeed) {
    	// 根据速度计算动画的时长，
		// 如果速度越快，动画时间越长，这样能产生连续滑动的效果
		int animationDuration = (int) (1000.0 * Math.abs(startSpeed) / speedDivisor);
		if (animationDuration / animationDivisor < minAnimDuration) {
			// 动画过短时，设为600毫秒
			animationDuration = 600;
		} else if (animationDuration / animationDivisor > maxAnimDuration) {
			// 动画过长时，设为1200毫秒
			animationDuration = 1200;
		}

		// Set before the thread starts, so setFastScrollMoving(false) stops the loop at its next
		// check.
		fastScrolling = true;
		final int animDuration = animationDuration;
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				// About every 20 ms it posts one step to the UI thread until the duration passes
				// or fastScrolling is cleared, then posts a final end notice.
				final long beginTime = DateUtils.getCurrentTimeMillis();
				while (true) {
					final long gapTime = DateUtils.getCurrentTimeMillis() - beginTime;
					LogUtil.info("BaseTimelineView", "isDoingInertiaMoving:" + fastScrolling + " gapTime:" + gapTime);
					if (fastScrolling && gapTime < animDuration) {
						post(new Runnable() {

							@Override
							public void run() {
								// The progress 1 - sx runs from 0 toward 1 over the animation and
								// is fed to the Bezier helper, with control values scaled by 2 *
								// |startSpeed| / 5. The step is that value times the signed start
								// speed.
								double split = 2.0 * (Math.abs(startSpeed) / speedDivisor);
								double sx = 1.0d * (animDuration - gapTime) / animDuration;
								double y = MathUtil.getBezierValue(1.0 - sx, 50.0 * split, 30.0 * split, 10.0 * split,
										1.0 * split);
								int disx = (int) (startSpeed * y);
								// 每次移动不能小于1，否则会不动弹
								if (disx == 0) {
									if (startSpeed > 0) {
										disx = 1;
									} else {
										disx = -1;
									}
								}
								LogUtil.info("BaseTimelineView", 
										"BaseTimelineView.refreshUI startSpeed:" + startSpeed + " disX:"
												+ disx + " y:" + y +
												" animationDuration:" + animDuration);
								// Subtracting means a positive speed moves toward 0. Both ends are
								// clamped, but only reaching 0 stops the scroll early.
								currentTimeline -= disx;
								if(currentTimeline < 0) {
									currentTimeline = 0;
								} else if (currentTimeline > timelineLength) {
									currentTimeline = timelineLength;
								}
								if(currentTimeline != 0) {
									onInertiaChanged(false);
									invalidate();
								} else {
									fastScrolling = false;
									onInertiaChanged(true);
									invalidate();
								}
							}
						});
						//20毫秒刷新一次
						try {
							Thread.sleep(20);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Runs when time is up or scrolling was cleared, so listeners always get
						// an end notice on the UI thread.
						post(new Runnable() {
							
							@Override
							public void run() {
								onInertiaChanged(true);
								invalidate();
							}
						});
						break;
					}
				}
			}
		}).start();
    }
    
    /**
     * Called on the UI thread with false after each inertia step and true when scrolling ends.
     */
    protected abstract void onInertiaChanged(boolean end);
    
    /**
     * Passing false makes the running inertia thread stop at its next 20 ms check and send its end
     * notice.
     */
    public void setFastScrollMoving(boolean isMoving) {
    	fastScrolling = isMoving;
    }
    
    public boolean getFastScrollMovingState() {
    	return fastScrolling;
    }
}
