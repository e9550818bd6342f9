/*
 * Keeps named lists of PuzzleTokens and draws the frame, handles and text of the focused token in
 * the current list. It turns touches on that token into changes to the token's Matrix. A gesture
 * starts at ACTION_DOWN, which chooses delete, scale and turn, or drag from where the press lands.
 * Each ACTION_MOVE step then applies and reports an increment, and ACTION_UP reports the totals.
 * The fields mode, lastX/lastY, startDistance, startAngle and gestureScale carry this state
 * between events. The screen places tokens with addToken, moveTo, scale and setBorder, which
 * change the focused token without calling the cell listener.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The layer over the preview where texts, stickers, effects and GIFs are placed: each is a
 * PuzzleToken whose frame is drawn here. One finger drags the focused token (mode 1); two
 * fingers, or one on its lower right corner, scale and turn it about its centre (mode 3); a press
 * on its upper left corner asks to delete it (the token's mode 1, told to the select listener).
 * Holding a token still starts move-drag recording. The listener hears every change.
 */
public class FreePuzzleView extends View {

    /**
     * Calls in one touch: onTouchStart at the down, onCellClick when the press misses the focused
     * frame, and onCellMove after each applied step. Then come onCellUp at release if a drag or
     * scale ran, and onTouchEnd last.
     */
    public interface OnCellDataListener {
        /**
         * As reportMove fills them: dx and dy are this step's move (0 while scaling), and both
         * scales are the product since the down (1 while dragging). Then come the token's total
         * rotation, its centre twice, this step's turn, the cosine of the total rotation,
         * token.getScale(), and isUp, which is always false.
         */
        void onCellMove(int mode, Matrix matrix, float translateDx, float translateDy, float scaleSx, float scaleSy,
                        float rotateDegrees, float[] centers, float posX, float posY, float rotationChange,
                        double cosDegree, float totalScale, boolean isUp);

        /**
         * translateDx, translateDy and scale are totals since the down. This view always passes
         * skipRefresh false, and isChanged tells whether any move step was applied.
         */
        void onCellUp(int mode, Matrix matrix, float translateDx, float translateDy, float scale, float posX,
                      float posY, boolean skipRefresh, boolean isChanged);

        /**
         * Sent with true when a still hold passes HOLD_MS; this view never sends false.
         */
        void onMoveDragModeChanged(boolean enabled);

        void onTouchStart();

        void onTouchEnd();

        void onCellClick(float x, float y);

        /**
         * Sent with true at the hold, and with false at the release of every later gesture while
         * move-drag stays on.
         */
        void onDragPointSelected(boolean selected);
    }

    public interface TokenSelectListener {
        /**
         * Called only for a press on the focused token's upper-left handle, just before the delete
         * listener.
         */
        void onTokenSelected(PuzzleToken token);
    }

    public interface OnTokenDeleteListener {
        /**
         * The view leaves the token in its list; TokenList.removeToken is what drops it.
         */
        void onTokenDelete(PuzzleToken token);
    }

    /** The tokens of one kind of entity, with the one in focus. */
    public static class TokenList {
        /**
         * Order matters: the lookups below scan from the end, so later tokens win.
         */
        final List<PuzzleToken> tokens = new ArrayList<PuzzleToken>();
        /**
         * May be null; addToken and setFocus set it, and removeToken clears it.
         */
        PuzzleToken focus;

        public PuzzleToken getFocusToken() {
            return focus;
        }

        public PuzzleToken getCurrentToken() {
            return focus;
        }

        public PuzzleToken getSelectedToken() {
            return focus;
        }

        /** Focuses the token of that type and id; null when there is none. */
        public PuzzleToken setFocus(int type, int id) {
            // With no match, the earlier focus stays.
            for (PuzzleToken t : tokens) {
                if (t.type == type && t.id == id) {
                    focus = t;
                    return t;
                }
            }
            return null;
        }

        public PuzzleToken selectToken(int type, int id) {
            return setFocus(type, id);
        }

        /** The last added token of that type shown at ms. */
        public PuzzleToken findTokenAtTime(int type, int ms) {
            // Scanning from the end picks the newest of any overlapping tokens; the focus is not
            // changed.
            for (int i = tokens.size() - 1; i >= 0; i--) {
                PuzzleToken t = tokens.get(i);
                if (t.type == type && t.isShownAt(ms)) {
                    return t;
                }
            }
            return null;
        }

        public PuzzleToken findTokenByTime(int type, int ms) {
            return findTokenAtTime(type, ms);
        }

        public PuzzleToken getTokenAt(int type, int ms) {
            return findTokenAtTime(type, ms);
        }

        /** A token of that type shown at ms under the point, preferring another than the one of id. */
        public PuzzleToken findTokenAtPoint(int type, int id, int ms, float x, float y) {
            // Example: A (id 1) and then B (id 2) are both under the point, and id 2 is passed. B
            // is kept as a fallback and A is returned, so repeated taps with the focused id step
            // down to the token beneath. If only the token with that id is there, it is returned.
            PuzzleToken hit = null;
            for (int i = tokens.size() - 1; i >= 0; i--) {
                PuzzleToken t = tokens.get(i);
                if (t.type == type && t.isShownAt(ms) && t.contains(x, y)) {
                    if (t.id != id) {
                        return t;
                    }
                    hit = t;
                }
            }
            return hit;
        }

        public void removeToken(PuzzleToken token) {
            // List.remove matches by equals.
            tokens.remove(token);
            if (focus == token) {
                focus = null;
            }
        }
    }

    /**
     * Static, so it holds the centre last measured by any instance; addToken falls back to it
     * before this view is laid out.
     */
    public static float centerTmpX;
    public static float centerTmpY;

    /**
     * Half the view size from the last onSizeChanged; 0 until the first layout.
     */
    public float centerX;
    public float centerY;
    /**
     * The focused token's total rotation after the last scale step; moveTo and scale leave it
     * unchanged.
     */
    public float lastRotation;

    /**
     * A still press this long (uptime ms) on the token turns move-drag recording on.
     */
    private static final long HOLD_MS = 600;

    /**
     * One TokenList per name; on resize, the tokens of every list shift together.
     */
    private final Map<String, TokenList> lists = new HashMap<String, TokenList>();
    /**
     * The list that is drawn and touched; setTokenList swaps it.
     */
    private TokenList tokenList = new TokenList();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path framePath = new Path();
    /**
     * 12 dp; the handles' touch zone is 1.5 times this, about 18 dp.
     */
    private final float handleRadius;
    private OnCellDataListener cellListener;
    private TokenSelectListener selectListener;
    private OnTokenDeleteListener deleteListener;
    /**
     * Off at the start, so no frame shows until setIsDrawShow(true) is called.
     */
    private boolean drawShow;
    private boolean drawShowAll = true;
    private boolean resetLayout = true;

    /**
     * 0 is none, 1 is drag, 3 is scale and turn; the value goes to the listener as it is.
     */
    private int mode;
    private float lastX;
    private float lastY;
    /**
     * Sums of the drag steps since the down, reported at release.
     */
    private float totalDx;
    private float totalDy;
    /**
     * The distance and angle of the previous step, re-based after each move, so each step's ratio
     * and turn are increments.
     */
    private float startDistance;
    private float startAngle;
    /**
     * Product of the step ratios since the down; for example 100 → 120 → 150 px gives 1.2 × 1.25 =
     * 1.5.
     */
    private float gestureScale = 1f;
    /**
     * Whether any move step has been applied since the down.
     */
    private boolean changed;
    private long downTime;
    /**
     * Set by checkHold and cleared only by resetState, not at release.
     */
    private boolean moveDragging;

    public FreePuzzleView(Context context) {
        this(context, null);
    }

    public FreePuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The sizes below are in dp, scaled by the screen density.
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(0xFFFFFFFF);
        handlePaint.setColor(0xFFFC5730);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The starting list is kept in lists too, so onSizeChanged shifts its tokens and
        // setTokenList can switch back to it.
        lists.put("", tokenList);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        // Shared with addToken in views that are not yet laid out.
        centerTmpX = centerX;
        centerTmpY = centerY;
        // An oldw or oldh of 0 means the first layout, where nothing moves.
        if (resetLayout && oldw > 0 && oldh > 0) {
            // The tokens keep their place relative to the centre of the resized view.
            for (TokenList list : lists.values()) {
                for (PuzzleToken token : list.tokens) {
                    // Example: going from 1080 to 720 wide with the height unchanged shifts every
                    // token by -180 in x.
                    token.getMatrix().postTranslate((w - oldw) / 2f, (h - oldh) / 2f);
                }
            }
        }
    }

    public TokenList getTokenList() {
        return tokenList;
    }

    /** Shows the tokens kept under this name (one list for each kind of entity). */
    public void setTokenList(String name) {
        // Each list keeps its own focus across switches; a new name starts an empty list.
        TokenList list = lists.get(name);
        if (list == null) {
            list = new TokenList();
            lists.put(name, list);
        }
        tokenList = list;
        invalidate();
    }

    /** A token of the border's size (border[2] x border[3]), centred on the view and focused. */
    public PuzzleToken addToken(String text, int[] border, int type) {
        PuzzleToken token = new PuzzleToken(text, border, type);
        // Both centres at 0 means this view has no size yet, so the static centre of another
        // laid-out view is used, or 0 if there is none.
        float cx = centerX != 0 || centerY != 0 ? centerX : centerTmpX;
        float cy = centerX != 0 || centerY != 0 ? centerY : centerTmpY;
        // Example: with centre (540, 960) and border 400 × 200, the translation is (340, 860),
        // which puts the middle of a box starting at the origin on the centre.
        token.getMatrix().setTranslate(cx - border[2] / 2f, cy - border[3] / 2f);
        tokenList.tokens.add(token);
        tokenList.focus = token;
        invalidate();
        return token;
    }

    /** A token whose centre is at (offsetX, offsetY), the place its entity keeps. */
    public PuzzleToken addToken(String text, int[] border, int type, int effectMode, float offsetX, float offsetY) {
        PuzzleToken token = addToken(text, border, type);
        // Example: a token centred at (540, 960) with offset (300, 400) is shifted by (-240,
        // -560).
        PointF c = token.getCenter();
        token.getMatrix().postTranslate(offsetX - c.x, offsetY - c.y);
        return token;
    }

    /** Gives the focused token a new base size, keeping its centre. */
    public void setBorder(int[] border) {
        PuzzleToken token = tokenList.focus;
        if (token != null) {
            // The centre is read before and after the base changes and the difference is moved
            // back, so the token grows or shrinks about its centre.
            PointF c = token.getCenter();
            token.base.set(0, 0, border[2], border[3]);
            PointF moved = token.getCenter();
            token.getMatrix().postTranslate(c.x - moved.x, c.y - moved.y);
            invalidate();
        }
    }

    /** Moves the focused token's centre to (x, y). */
    public void moveTo(float x, float y) {
        PuzzleToken token = tokenList.focus;
        if (token != null) {
            PointF c = token.getCenter();
            // postTranslate applies the move after the token's scale and rotation, so both are
            // kept; the cell listener is not called.
            token.getMatrix().postTranslate(x - c.x, y - c.y);
            token.notifyChanged();
            invalidate();
        }
    }

    public void moveTokenTo(float x, float y) {
        moveTo(x, y);
    }

    public void setCenter(float x, float y) {
        moveTo(x, y);
    }

    public void setCellCenter(float x, float y) {
        moveTo(x, y);
    }

    /** Scales the focused token by sx, sy and turns it by degrees, about its centre. */
    public void scale(float sx, float sy, float degrees) {
        PuzzleToken token = tokenList.focus;
        if (token != null) {
            PointF c = token.getCenter();
            // Scaling and turning about the centre leave the centre where it is.
            token.getMatrix().postScale(sx, sy, c.x, c.y);
            token.getMatrix().postRotate(degrees, c.x, c.y);
            // Rotation accumulates in degrees without wrapping.
            token.rotation += degrees;
            token.notifyChanged();
            invalidate();
        }
    }

    public void scaleToken(float sx, float sy, float degrees) {
        scale(sx, sy, degrees);
    }

    public void scaleTo(float sx, float sy, int degrees) {
        scale(sx, sy, degrees);
    }

    public void scaleCell(float sx, float sy, int degrees) {
        scale(sx, sy, degrees);
    }

    /** Shows or hides the focused token's frame. */
    public void setIsDrawShow(boolean show) {
        drawShow = show;
        // Also undoes an earlier setIsDrawShowAll(false).
        drawShowAll = true;
        invalidate();
    }

    /** false hides every frame until a token is shown again. */
    public void setIsDrawShowAll(boolean show) {
        drawShowAll = show;
        invalidate();
    }

    public void setResetLayout(boolean reset) {
        // With false, tokens keep their absolute positions when the view is resized.
        resetLayout = reset;
    }

    public void setOnCellDataListener(OnCellDataListener listener) {
        cellListener = listener;
    }

    public void setTokenSelectListener(TokenSelectListener listener) {
        selectListener = listener;
    }

    public void setOnTokenSelectListener(TokenSelectListener listener) {
        selectListener = listener;
    }

    public void setOnTokenDeleteListener(OnTokenDeleteListener listener) {
        deleteListener = listener;
    }

    /** Ends any gesture and move-drag recording. */
    public void resetState() {
        // No listener is called, and the gesture totals stay until the next down.
        mode = 0;
        if (tokenList.focus != null) {
            tokenList.focus.mode = 0;
        }
        moveDragging = false;
    }

    public void stopMoveDrag() {
        resetState();
    }

    public void cancelMoveDrag() {
        resetState();
    }

    public void finishDrag() {
        resetState();
    }

    public void refreshView() {
        invalidate();
    }

    public void refreshCells() {
        invalidate();
    }

    public void refreshTokens() {
        invalidate();
    }

    public void release() {
        // Every list and listener is dropped and a fresh starting list is put back; the static
        // centre is left as it is.
        lists.clear();
        tokenList = new TokenList();
        lists.put("", tokenList);
        cellListener = null;
        selectListener = null;
        deleteListener = null;
    }

    private boolean shown(PuzzleToken token) {
        // Needs all of these: a focused token, both draw switches on and the token's active flag
        // set.
        return token != null && drawShow && drawShowAll && token.active;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PuzzleToken token = tokenList.focus;
        if (!shown(token)) {
            return;
        }
        // c[0..1] is the corner with the delete handle and c[4..5] the opposite corner with the
        // scale handle; the frame follows the token's turn.
        float[] c = token.corners();
        framePath.reset();
        framePath.moveTo(c[0], c[1]);
        framePath.lineTo(c[2], c[3]);
        framePath.lineTo(c[4], c[5]);
        framePath.lineTo(c[6], c[7]);
        framePath.close();
        canvas.drawPath(framePath, framePaint);
        if (token.textSize > 0 && token.text != null) {
            // A text token's lines, in its size, colour and font, in its frame.
            textPaint.setTextSize(token.textSize);
            textPaint.setColor(token.textColor);
            textPaint.setTypeface(token.typeface);
            // save and restore limit the token's matrix to the text, so the handles are drawn in
            // view coordinates.
            canvas.save();
            canvas.concat(token.getMatrix());
            // A limit of -1 keeps trailing empty lines, so a final line break still gets its own
            // band.
            String[] lines = token.text.split("\n", -1);
            // The base height is split into equal bands, with each baseline at its band's bottom
            // minus the descent. Example: height 120 with 3 lines puts the baselines at 40, 80 and
            // 120, each minus the descent.
            float lineHeight = token.base.height() / lines.length;
            for (int i = 0; i < lines.length; i++) {
                canvas.drawText(lines[i], token.base.centerX(), lineHeight * (i + 1) - textPaint.descent(), textPaint);
            }
            canvas.restore();
        }
        // Handles are drawn only for editable tokens, and presses on them are checked only for
        // editable tokens.
        if (token.editable) {
            canvas.drawCircle(c[0], c[1], handleRadius, handlePaint);
            canvas.drawCircle(c[4], c[5], handleRadius, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every case returns true, so once this view has the down it keeps every event of the
        // gesture.
        PuzzleToken token = tokenList.focus;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (cellListener != null) {
                    cellListener.onTouchStart();
                }
                // The per-gesture state starts over at each down.
                mode = 0;
                totalDx = 0;
                totalDy = 0;
                gestureScale = 1f;
                changed = false;
                lastX = x;
                lastY = y;
                downTime = SystemClock.uptimeMillis();
                if (shown(token)) {
                    // The handles are tested before the body because they overlap its corners.
                    float[] c = token.corners();
                    if (token.editable && Math.hypot(x - c[0], y - c[1]) <= handleRadius * 1.5) {
                        // token.mode 1 marks the delete press. The view's mode stays 0, so the
                        // following moves do nothing and no onCellUp is sent.
                        token.mode = 1;
                        if (selectListener != null) {
                            selectListener.onTokenSelected(token);
                        }
                        if (deleteListener != null) {
                            deleteListener.onTokenDelete(token);
                        }
                        return true;
                    }
                    if (token.editable && Math.hypot(x - c[4], y - c[5]) <= handleRadius * 1.5) {
                        PointF center = token.getCenter();
                        // The distance and angle from the centre to the finger start the
                        // one-finger scale and turn.
                        startDistance = (float) Math.hypot(x - center.x, y - center.y);
                        startAngle = angle(center.x, center.y, x, y);
                        mode = 3;
                        return true;
                    }
                    if (token.contains(x, y)) {
                        mode = 1;
                        return true;
                    }
                }
                // A press outside the focused frame, or with no frame shown, goes to the listener
                // as a tap.
                if (cellListener != null) {
                    cellListener.onCellClick(x, y);
                }
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger anywhere switches to scale and turn while a frame is shown; a
                // third finger is ignored.
                if (shown(token) && event.getPointerCount() == 2) {
                    startDistance = distance(event);
                    startAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    mode = 3;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Misses and delete presses leave mode at 0, so the finger's moves are ignored.
                if (token == null || mode == 0) {
                    return true;
                }
                if (mode == 1) {
                    float dx = x - lastX;
                    float dy = y - lastY;
                    // A hold is noticed only on a move event with no change in position. The time
                    // counts from the down, so stopping after a drag that already lasted HOLD_MS
                    // turns move-drag on at once.
                    if (!moveDragging && dx == 0 && dy == 0) {
                        checkHold();
                        return true;
                    }
                    // Moves in view coordinates, applied after the token's turn and scale.
                    token.getMatrix().postTranslate(dx, dy);
                    totalDx += dx;
                    totalDy += dy;
                    lastX = x;
                    lastY = y;
                    reportMove(token, dx, dy, 1f, 0f);
                } else {
                    PointF center = token.getCenter();
                    float distance;
                    float angle;
                    if (event.getPointerCount() >= 2) {
                        distance = distance(event);
                        angle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    } else {
                        // One finger on the scale handle is measured from the token's centre.
                        distance = (float) Math.hypot(x - center.x, y - center.y);
                        angle = angle(center.x, center.y, x, y);
                    }
                    // Guards the division below against zero.
                    if (startDistance <= 0 || distance <= 0) {
                        return true;
                    }
                    // Example: with a previous distance of 100 and angle of 30, and now 110 and
                    // 40, the token scales by 1.1 and turns by 10 degrees.
                    float ratio = distance / startDistance;
                    float rotate = angle - startAngle;
                    token.getMatrix().postScale(ratio, ratio, center.x, center.y);
                    token.getMatrix().postRotate(rotate, center.x, center.y);
                    token.rotation += rotate;
                    lastRotation = token.rotation;
                    gestureScale *= ratio;
                    startDistance = distance;
                    startAngle = angle;
                    reportMove(token, 0, 0, gestureScale, rotate);
                }
                changed = true;
                token.notifyChanged();
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The count still includes the lifting finger, so 2 means one finger stays.
                if (mode == 3 && event.getPointerCount() == 2) {
                    // The finger that stays drags on from where it is.
                    int stay = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(stay);
                    lastY = event.getY(stay);
                    mode = 1;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a drag or a scale reports here; taps, misses and delete presses do not.
                if (token != null && mode != 0 && cellListener != null) {
                    PointF center = token.getCenter();
                    cellListener.onCellUp(mode, token.getMatrix(), totalDx, totalDy, gestureScale,
                            center.x, center.y, false, changed);
                }
                if (moveDragging && cellListener != null) {
                    cellListener.onDragPointSelected(false);
                }
                // Clears the delete mark set at the press.
                if (token != null && token.mode == 1) {
                    token.mode = 0;
                }
                mode = 0;
                if (cellListener != null) {
                    cellListener.onTouchEnd();
                }
                return true;
            default:
                return true;
        }
    }

    /** A still press on the token longer than HOLD_MS starts move-drag recording. */
    private void checkHold() {
        // downTime is in uptime ms, which clock changes do not affect.
        if (!moveDragging && SystemClock.uptimeMillis() - downTime >= HOLD_MS) {
            moveDragging = true;
            if (cellListener != null) {
                cellListener.onMoveDragModeChanged(true);
                cellListener.onDragPointSelected(true);
            }
        }
    }

    private void reportMove(PuzzleToken token, float dx, float dy, float scale, float rotate) {
        if (cellListener == null) {
            return;
        }
        PointF center = token.getCenter();
        float[] centers = {center.x, center.y};
        // Math.cos takes radians, so the total rotation is converted first.
        cellListener.onCellMove(mode, token.getMatrix(), dx, dy, scale, scale, token.rotation, centers,
                center.x, center.y, rotate, Math.cos(Math.toRadians(token.rotation)), token.getScale(), false);
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(float x0, float y0, float x1, float y1) {
        // Returns degrees in -180..180 with y growing downward, so a positive change turns
        // clockwise on screen, as postRotate does.
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }
}
