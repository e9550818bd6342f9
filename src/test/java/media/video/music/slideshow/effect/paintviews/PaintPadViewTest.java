/*
 * Drives the paint pad with synthetic touch events and reads the snapshot bitmap's Robolectric
 * description to learn what was drawn and in what order. touch() builds each MotionEvent and
 * dispatches it through the view's normal touch path. snapshot() turns getSnapShoot() into that
 * description. The first test uses PaintView, which Java typing shows is a PaintPadView, and the
 * second uses PaintPadView itself.
 */
package media.video.music.slideshow.effect.paintviews;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Under the host's (legacy) graphics a bitmap records what is drawn into it, so the snapshot's
 * record shows the background and each stroke's path.
 */
@RunWith(RobolectricTestRunner.class)
public class PaintPadViewTest {

    /**
     * Only the press and release points appear, so the moves at 40 and 70 are expected to leave no
     * points of their own in the recorded path.
     */
    private static final String STROKE = "Path [Point(10.0,50.0,MOVE_TO), Point(90.0,50.0,LINE_TO)]";

    private static void touch(PaintPadView view, int action, float x, float y) {
        // Down time and event time are both now, and meta state is 0.
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        // The event is recycled only after dispatch has finished with it.
        e.recycle();
    }

    private static String snapshot(PaintPadView pad) {
        return shadowOf(pad.getSnapShoot()).getDescription();
    }

    @Test
    public void penStrokeWithItsCurveLandsInSnapshotOverBackground() {
        PaintView pad = new PaintView(RuntimeEnvironment.getApplication(), 100, 100);
        pad.setBackGroundColor(Color.WHITE);

        // A press without a move is no stroke.
        touch(pad, MotionEvent.ACTION_DOWN, 10, 50);
        touch(pad, MotionEvent.ACTION_UP, 10, 50);
        // canUndo stays false because a press and release at the same point add nothing to the
        // history.
        assertFalse(pad.canUndo());

        touch(pad, MotionEvent.ACTION_DOWN, 10, 50);
        touch(pad, MotionEvent.ACTION_MOVE, 40, 50);
        touch(pad, MotionEvent.ACTION_MOVE, 70, 50);
        touch(pad, MotionEvent.ACTION_UP, 90, 50);

        String drawn = snapshot(pad);
        // 0xffffffff is opaque white, the Color.WHITE set above.
        assertTrue(drawn, drawn.contains("erased with 0xffffffff"));
        assertTrue(drawn, drawn.contains(STROKE));
        // The erase must come before the stroke, or the background would cover the stroke.
        assertTrue(drawn.indexOf("erased with") < drawn.indexOf(STROKE));
        assertTrue(pad.canUndo());
    }

    @Test
    public void undoTakesTheStrokeOutAndRedoPutsItBack() {
        PaintPadView pad = new PaintPadView(RuntimeEnvironment.getApplication(), 100, 100);
        touch(pad, MotionEvent.ACTION_DOWN, 10, 50);
        touch(pad, MotionEvent.ACTION_MOVE, 50, 50);
        touch(pad, MotionEvent.ACTION_UP, 90, 50);

        pad.undo();
        // Once undone, no "Path" entry is left, so the snapshot is redrawn without the stroke and
        // not just hidden.
        assertFalse(snapshot(pad).contains("Path"));
        assertTrue(pad.canRedo());

        pad.redo();
        assertTrue(snapshot(pad).contains(STROKE));
        assertFalse(pad.canRedo());
    }
}
