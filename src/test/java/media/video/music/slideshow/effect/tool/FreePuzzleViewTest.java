/*
 * Drives a FreePuzzleView, laid out at 400 by 400 px, with synthetic touch events and checks where
 * its single token ends up. setUp builds the view, adds one 100 px token and installs a listener
 * that keeps the mode of the last onCellUp. send turns a flat list of x,y pairs into a
 * multi-pointer MotionEvent and dispatches it. Each test replays a gesture of down, optional
 * pointer-down and moves, then up. It then reads the token's centre, scale or bounds, or the mode
 * reported, so every test relies on setUp having placed the token before any touch.
 */
package media.video.music.slideshow.effect.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FreePuzzleViewTest {

    private FreePuzzleView view;
    private PuzzleToken token;
    private int lastMode;
    /**
     * One down time is shared by every event of a test, so all events sent in a test belong to the
     * same gesture stream; send takes each event time fresh.
     */
    private final long down = SystemClock.uptimeMillis();

    @Before
    public void setUp() {
        // The view is built with a null attribute set, so it uses its defaults. Measure and layout
        // are done by hand because there is no window, and they come before addToken so the token
        // can be centred on the 400 px size.
        view = new FreePuzzleView(RuntimeEnvironment.getApplication(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.setTokenList("FreePuzzleViewFxStickerEntity");
        // A 100 by 100 token; newTokenIsCentredAndFocused expects it centred at (200, 200), so it
        // spans 150 to 250 on both axes.
        token = view.addToken("s", new int[]{0, 0, 100, 100}, 1);
        view.setIsDrawShow(true);
        view.setOnCellDataListener(new FreePuzzleView.OnCellDataListener() {
            public void onCellMove(int mode, Matrix matrix, float dx, float dy, float sx, float sy, float deg,
                                   float[] centers, float posX, float posY, float rc, double cos, float total,
                                   boolean isUp) {
            }

            public void onCellUp(int mode, Matrix matrix, float dx, float dy, float scale, float posX, float posY,
                                 boolean skip, boolean changed) {
                // Only the up mode is kept; oneFingerDragMovesTheToken expects 1 after a plain
                // drag.
                lastMode = mode;
            }

            public void onMoveDragModeChanged(boolean enabled) {
            }

            public void onTouchStart() {
            }

            public void onTouchEnd() {
            }

            public void onCellClick(float x, float y) {
            }

            public void onDragPointSelected(boolean selected) {
            }
        });
    }

    /**
     * Pointer i gets id i and the coordinates xy[2i], xy[2i+1], so the array length must be even.
     * Pointer ids stay stable across events only while the fingers are listed in the same order.
     * Callers shift the pointer index into pointer-down and pointer-up actions themselves.
     */
    private void send(int action, float[] xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Meta state, button state, edge flags, device and source are all zero, and x and y
        // precision are 1.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords,
                0, 0, 1f, 1f, 0, 0, 0, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void newTokenIsCentredAndFocused() {
        assertEquals(new PointF(200, 200), token.getCenter());
        assertSame(token, view.getTokenList().getFocusToken());
    }

    @Test
    public void oneFingerDragMovesTheToken() {
        // The drag starts on the token's centre, and the centre follows the finger by the total
        // offset (50, 40), whatever the intermediate step.
        send(MotionEvent.ACTION_DOWN, new float[]{200, 200});
        send(MotionEvent.ACTION_MOVE, new float[]{230, 210});
        send(MotionEvent.ACTION_MOVE, new float[]{250, 240});
        send(MotionEvent.ACTION_UP, new float[]{250, 240});

        assertEquals(new PointF(250, 240), token.getCenter());
        assertEquals(1, lastMode);
    }

    @Test
    public void twoFingersSpreadingScaleTheTokenAboutItsCentre() {
        // The fingers start 40 px apart around the centre and spread to 80 px apart. The distance
        // doubles, so the scale becomes 2 and the width goes from 100 to 200. The centre stays at
        // (200, 200) because the midpoint of the two fingers never moves.
        send(MotionEvent.ACTION_DOWN, new float[]{180, 200});
        // Index 1 is shifted into the action so that the second pointer is the one going down.
        send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[]{180, 200, 220, 200});
        send(MotionEvent.ACTION_MOVE, new float[]{160, 200, 240, 200});
        send(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[]{160, 200, 240, 200});
        send(MotionEvent.ACTION_UP, new float[]{160, 200});

        assertEquals(2f, token.getScale(), 0.001f);
        assertEquals(200f, token.getBounds().width(), 0.01f);
        assertEquals(new PointF(200, 200), token.getCenter());
    }

    @Test
    public void touchOnTheDeleteCornerAsksToDelete() {
        // Single-element arrays let the anonymous listener write results back, since captured
        // locals must be effectively final.
        final PuzzleToken[] selected = new PuzzleToken[1];
        final int[] modeSeen = new int[1];
        view.setTokenSelectListener(new FreePuzzleView.TokenSelectListener() {
            public void onTokenSelected(PuzzleToken t) {
                selected[0] = t;
                modeSeen[0] = t.mode;
            }
        });
        // (150, 150) is the token's top-left corner for a 100 px token centred at (200, 200). The
        // down alone must make the listener see this token with mode 1.
        send(MotionEvent.ACTION_DOWN, new float[]{150, 150});

        assertSame(token, selected[0]);
        assertEquals(1, modeSeen[0]);
    }
}
