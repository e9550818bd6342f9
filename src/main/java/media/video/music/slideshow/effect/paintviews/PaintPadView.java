/*
 * A touch drawing pad of a fixed size. It keeps two bitmaps: a background layer, filled with a
 * colour or a picture, and a transparent stroke layer above it. onDraw and getSnapShoot stack them
 * in that order. A touch from down to up builds one Sketch, chosen by the current painter type.
 * Finished strokes go on a list that undo and redo move between. Each change rebuilds the stroke
 * layer from the list, so erasers and undo never touch the background.
 */
package media.video.music.slideshow.effect.paintviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.drawing.ShapeCallback;
import media.video.music.slideshow.effect.drawing.Sketch;
import media.video.music.slideshow.effect.pen.BlurPen;
import media.video.music.slideshow.effect.pen.EmbossPen;
import media.video.music.slideshow.effect.pen.EraserPen;
import media.video.music.slideshow.effect.pen.PlainPen;

/**
 * A drawing pad of a fixed size: a background (colour or picture) under a layer of strokes. Each
 * touch from down to up is one stroke of the current painter (1 plain pen, 2 eraser, 3 blur pen,
 * 4 emboss pen); finished strokes can be undone and redone, and getSnapShoot gives both layers
 * as one bitmap.
 */
public class PaintPadView extends View {

    /**
     * The painter types that newSketch switches on. Any other value falls back to the plain pen.
     */
    public static final int PAINTER_PEN = 1;
    public static final int PAINTER_ERASER = 2;
    public static final int PAINTER_BLUR = 3;
    public static final int PAINTER_EMBOSS = 4;

    /**
     * The bitmap size is fixed at construction, and onMeasure reports the same size.
     */
    private final int padWidth;
    private final int padHeight;
    /**
     * The layer under the strokes. It is only changed by the background setters.
     */
    private final Bitmap backgroundBitmap;
    private final Canvas backgroundCanvas;
    /**
     * Rebuilt from the strokes list on every change.
     */
    private final Bitmap strokeBitmap;
    private final Canvas strokeCanvas;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * The drawn strokes, oldest first. undone holds the undone ones, the most recently undone
     * last.
     */
    private final List<Sketch> strokes = new ArrayList<Sketch>();
    private final List<Sketch> undone = new ArrayList<Sketch>();
    private Sketch current;
    private ShapeCallback callback;
    /**
     * Stored only so that getBackGroundColor can return it. Drawing uses backgroundBitmap.
     */
    private int backgroundColor = Color.WHITE;
    private int painterType = PAINTER_PEN;
    private int penColor = Color.BLACK;
    private int penSize = 10;
    private int eraserSize = 40;

    public PaintPadView(Context context, int width, int height) {
        super(context);
        padWidth = width;
        padHeight = height;
        backgroundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        backgroundCanvas = new Canvas(backgroundBitmap);
        strokeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        strokeCanvas = new Canvas(strokeBitmap);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so the view always asks for the pad size.
        setMeasuredDimension(padWidth, padHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
        canvas.drawBitmap(strokeBitmap, 0, 0, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The sketch takes the pen settings at touch-down, so changing them mid-stroke
                // only affects the next stroke.
                current = newSketch();
                current.moveTo(x, y);
                if (callback != null) {
                    callback.onBegin();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.lineTo(x, y);
                    // The layer is rebuilt from the finished strokes before the current stroke is
                    // drawn on top. This way the layer holds each stroke once, with the current
                    // one as it stands now, not copies from every earlier move.
                    redrawStrokes();
                    current.drawTo(strokeCanvas);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    // A press without a move draws nothing and leaves the history as it was.
                    if (current.isFinished()) {
                        // setEnd gets the lift point, which may differ from the last move.
                        current.setEnd(x, y);
                        strokes.add(current);
                        // A new stroke discards the redo history.
                        undone.clear();
                    }
                    current = null;
                    // Rebuilding the layer also removes the preview of a stroke that was not kept.
                    redrawStrokes();
                    invalidate();
                }
                if (callback != null) {
                    callback.onEnd();
                }
                break;
            default:
                break;
        }
        // Returning true for every event keeps the move and up events of the gesture coming to
        // this view.
        return true;
    }

    private Sketch newSketch() {
        switch (painterType) {
            case PAINTER_ERASER:
                // The eraser uses its own size and no colour. The other pens share penSize and
                // penColor.
                return new EraserPen(eraserSize);
            case PAINTER_BLUR:
                return new BlurPen(penSize, penColor, Paint.Style.STROKE);
            case PAINTER_EMBOSS:
                return new EmbossPen(penSize, penColor, Paint.Style.STROKE);
            default:
                return new PlainPen(penSize, penColor, Paint.Style.STROKE);
        }
    }

    private void redrawStrokes() {
        // Cleared to transparent, not to a colour, so the background layer shows through where
        // there are no strokes.
        strokeBitmap.eraseColor(Color.TRANSPARENT);
        for (Sketch sketch : strokes) {
            sketch.drawTo(strokeCanvas);
        }
    }

    public void setCallBack(ShapeCallback callback) {
        this.callback = callback;
    }

    public void setCurrentPainterType(int type) {
        painterType = type;
    }

    public int getCurrentPainter() {
        return painterType;
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenSize(int size) {
        penSize = size;
    }

    public void setEraserSize(int size) {
        eraserSize = size;
    }

    /** Fills the background with one colour, replacing any picture under the strokes. */
    public void setBackGroundColor(int color) {
        backgroundColor = color;
        // eraseColor covers the whole layer, so any earlier picture is gone.
        backgroundBitmap.eraseColor(color);
        invalidate();
    }

    public int getBackGroundColor() {
        return backgroundColor;
    }

    /** Draws the picture over the background, scaled to width x height from the top left. */
    public void setBackgroundBitmap(Bitmap bitmap, int width, int height) {
        // The picture is drawn over the existing layer without clearing it first, so where it is
        // transparent or smaller than the pad, the earlier colour or picture still shows.
        // backgroundColor is not changed.
        backgroundCanvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), bitmapPaint);
        invalidate();
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        setBackgroundBitmap(bitmap, padWidth, padHeight);
    }

    /** The background with the strokes over it, at the pad's size. */
    public Bitmap getSnapShoot() {
        // A new bitmap each call, so later drawing does not change a snapshot already taken.
        Bitmap snapshot = Bitmap.createBitmap(padWidth, padHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(snapshot);
        canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
        canvas.drawBitmap(strokeBitmap, 0, 0, bitmapPaint);
        return snapshot;
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }

    public void undo() {
        if (canUndo()) {
            // For example, with strokes A, B, C, two undos leave A and undone holding C then B. A
            // redo then brings back B, the last one undone.
            undone.add(strokes.remove(strokes.size() - 1));
            redrawStrokes();
            invalidate();
        }
    }

    public void redo() {
        if (canRedo()) {
            strokes.add(undone.remove(undone.size() - 1));
            redrawStrokes();
            invalidate();
        }
    }

    /** Wipes the strokes and their history; with redraw the view shows it at once. */
    public void clear(boolean redraw) {
        // The background layer is not touched, only the strokes.
        strokes.clear();
        undone.clear();
        current = null;
        strokeBitmap.eraseColor(Color.TRANSPARENT);
        if (redraw) {
            invalidate();
        }
    }

    /** Back to the starting pen: plain pen, black, default sizes. */
    public void reset() {
        // Strokes and background stay as they are. Only the settings for the next stroke change.
        painterType = PAINTER_PEN;
        penColor = Color.BLACK;
        penSize = 10;
        eraserSize = 40;
    }
}
