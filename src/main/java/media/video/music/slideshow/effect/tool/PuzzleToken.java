package media.video.music.slideshow.effect.tool;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * One box on a FreePuzzleView: a text, sticker, effect or GIF (its type) of a base size, placed,
 * scaled and turned by its matrix, shown from startTime to endTime (ms). mode is 1 while the
 * delete corner is pressed.
 */
public class PuzzleToken {

    /** Told the token's matrix once it is first placed, and after each change of it. */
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
    boolean active = true;
    boolean editable = true;
    final RectF base;
    private final Matrix matrix = new Matrix();
    private FreeTextCellListener cellListener;
    private OnInitCellListener initListener;

    PuzzleToken(String text, int[] border, int type) {
        this.text = text;
        this.type = type;
        base = new RectF(0, 0, border[2], border[3]);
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
        return ms >= startTime && ms < endTime;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix m) {
        matrix.set(m);
        notifyChanged();
    }

    /** The box as it stands on the view. */
    public RectF getBounds() {
        RectF r = new RectF();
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

    /** Current scale of the box against its base size. */
    public float getScale() {
        float[] v = new float[9];
        matrix.getValues(v);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    /** Whether the view point lies inside the turned box. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return base.contains(p[0], p[1]);
    }

    /** The box's corners on the view: top-left, top-right, bottom-right, bottom-left. */
    float[] corners() {
        float[] c = {base.left, base.top, base.right, base.top, base.right, base.bottom, base.left, base.bottom};
        matrix.mapPoints(c);
        return c;
    }

    /** The listener hears the matrix at once, the token being placed, and after each change. */
    public void setCellListener(FreeTextCellListener listener) {
        cellListener = listener;
        float[] values = new float[9];
        matrix.getValues(values);
        listener.onInitCell(values, matrix);
    }

    public void setFreeTextCellListener(FreeTextCellListener listener) {
        setCellListener(listener);
    }

    public void setTransformListener(FreeTextCellListener listener) {
        setCellListener(listener);
    }

    public void setOnInitCellListener(OnInitCellListener listener) {
        initListener = listener;
        float[] values = new float[9];
        matrix.getValues(values);
        listener.onInitCell(values, matrix);
    }

    void notifyChanged() {
        float[] values = new float[9];
        matrix.getValues(values);
        if (cellListener != null) {
            cellListener.onInitCell(values, matrix);
        }
        if (initListener != null) {
            initListener.onInitCell(values, matrix);
        }
    }
}
