/*
 * Holds one placed item as a fixed base rectangle at the origin plus a Matrix. Every view-space
 * answer comes from mapping that rectangle, or a touch point, through the matrix: bounds, centre,
 * corners, size, scale and hit test. setMatrix copies a matrix in and calls notifyChanged, which
 * passes both listeners the nine matrix values and the token's own matrix. Setting either listener
 * also calls notifyChanged, so a new listener hears the current placement at once. The time range
 * and text style are plain fields with simple setters.
 */
package media.video.music.slideshow.effect.tool;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;

import media.video.music.slideshow.effect.VideoEditorApplication;

/**
 * One box on a FreePuzzleView: a text, sticker, effect or GIF (its type) of a base size, placed,
 * scaled and turned by its matrix, shown from startTime to endTime (ms). mode is 1 while the
 * delete corner is pressed. A text token also keeps the size, colour and font its text is drawn in.
 */
public class PuzzleToken {

    /**
     * Told the token's matrix once it is first placed (when the listener is set, the token being
     * placed by then), and after each change of it.
     */
    public interface FreeTextCellListener {
        void onInitCell(float[] values, Matrix matrix);
    }

    public interface OnInitCellListener {
        void onInitCell(float[] values, Matrix matrix);
    }

    public final String text;
    public final int type;
    public int id;
    public int mode;
    public float rotation;
    public boolean isDefaultRotation = true;
    public int startTime;
    public int endTime;
    /** The number of lines of the token's text. */
    public final int lineCount;
    float textSize;
    int textColor;
    Typeface typeface;
    boolean active = true;
    boolean editable = true;
    final RectF base;
    private final Matrix matrix = new Matrix();
    private FreeTextCellListener cellListener;
    private OnInitCellListener initListener;
    private boolean notifying;

    /**
     * Only border[2] and border[3] are read, as the base width and height, so border needs at
     * least four entries.
     */
    PuzzleToken(String text, int[] border, int type) {
        this.text = text;
        this.type = type;
        base = new RectF(0, 0, border[2], border[3]);
        // The -1 limit keeps trailing empty lines: "a\nb\n" counts 3 lines, an empty text counts 1
        // and null counts 0.
        lineCount = text == null ? 0 : text.split("\n", -1).length;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTimeRange(int startMs, int endMs) {
        startTime = startMs;
        endTime = endMs;
    }

    /** Shown at ms when startTime <= ms < endTime. */
    public boolean isShownAt(int ms) {
        // With startTime 1000 and endTime 3000, ms 2999 is shown and 3000 is not, so a token
        // ending where the next one starts never overlaps it.
        return ms >= startTime && ms < endTime;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /** The font: the typeface given, else the one the app's font name stands for. */
    public void setFont(Typeface typeface, String fontType) {
        this.typeface = typeface != null ? typeface : VideoEditorApplication.getTypeface(fontType);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Returns the token's own matrix, not a copy. Changing it directly skips notifyChanged, which
     * setMatrix does call.
     */
    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix m) {
        // Copies the values in, so the caller may go on reusing m.
        matrix.set(m);
        notifyChanged();
    }

    /** The box as it stands on the view. */
    public RectF getBounds() {
        RectF r = new RectF();
        // The axis-aligned box around the mapped rectangle, so for a turned token it is larger
        // than the token itself.
        matrix.mapRect(r, base);
        return r;
    }

    public PointF getCenter() {
        float[] c = {base.centerX(), base.centerY()};
        matrix.mapPoints(c);
        return new PointF(c[0], c[1]);
    }

    public PointF getCenterPoint() {
        return getCenter();
    }

    /** The box's width (x) and height (y) as the given matrix draws it. */
    public PointF getCellSize(Matrix m) {
        // Maps the top-left, top-right and bottom-left corners. The lengths of the top and left
        // edges give the drawn width and height whatever the rotation.
        float[] c = {base.left, base.top, base.right, base.top, base.left, base.bottom};
        m.mapPoints(c);
        return new PointF((float) Math.hypot(c[2] - c[0], c[3] - c[1]),
                (float) Math.hypot(c[4] - c[0], c[5] - c[1]));
    }

    /** The box's width and height as its own matrix draws it. */
    public PointF getCellSize() {
        return getCellSize(matrix);
    }

    /** Current scale of the box against its base size. */
    public float getScale() {
        float[] v = new float[9];
        matrix.getValues(v);
        // Measures the length of the mapped x axis, so rotation does not change it. Scale 2 turned
        // 90 degrees gives scaleX 0 and skewY 2, and the result is still 2.
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    /** Whether the view point lies inside the turned box. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix with zero scale has no inverse, and such a token contains no point.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        // Testing the untransformed point against base gives an exact hit test on the turned box,
        // not on its axis-aligned bounds.
        return base.contains(p[0], p[1]);
    }

    /** The box's corners on the view: top-left, top-right, bottom-right, bottom-left. */
    float[] corners() {
        float[] c = {base.left, base.top, base.right, base.top, base.right, base.bottom, base.left, base.bottom};
        matrix.mapPoints(c);
        return c;
    }

    /**
     * setCellListener, setFreeTextCellListener and setTransformListener all fill the same slot, so
     * the last one called wins. Each tells the new listener the current matrix at once.
     */
    public void setCellListener(FreeTextCellListener listener) {
        cellListener = listener;
        notifyChanged();
    }

    public void setFreeTextCellListener(FreeTextCellListener listener) {
        cellListener = listener;
        notifyChanged();
    }

    public void setTransformListener(FreeTextCellListener listener) {
        cellListener = listener;
        notifyChanged();
    }

    public void setOnInitCellListener(OnInitCellListener listener) {
        // Kept separate from the cell listener, so both can be set and both are told.
        initListener = listener;
        notifyChanged();
    }

    void notifyChanged() {
        // A listener that moves its token again is not told of that move a second time.
        if (notifying) {
            return;
        }
        notifying = true;
        // Both listeners get one shared values array and the live matrix itself, so a listener
        // that keeps the matrix sees later changes.
        float[] values = new float[9];
        matrix.getValues(values);
        if (cellListener != null) {
            cellListener.onInitCell(values, matrix);
        }
        if (initListener != null) {
            initListener.onInitCell(values, matrix);
        }
        notifying = false;
    }
}
