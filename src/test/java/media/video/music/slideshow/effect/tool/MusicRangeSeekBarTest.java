/*
 * Lays out a MusicRangeSeekBar at 540 by 40 px, drags its left thumb with single-pointer events
 * and checks the percent range its listener reports. It then checks that the normalized setters
 * keep the minimum at or below the maximum. The listener turns each report into
 * thumb:min-max@action text, so one string compares the thumb index, the rounded values and the
 * touch action.
 */
package media.video.music.slideshow.effect.tool;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicRangeSeekBarTest {

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Every event is at y 20, the middle of the 40 px bar, with the same time for down and
        // event time.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, 20, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void draggingTheLeftThumbReportsTheRangeInPercent() {
        MusicRangeSeekBar<Number> bar = new MusicRangeSeekBar<Number>(RuntimeEnvironment.getApplication());
        bar.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 540, 40);
        final List<String> reports = new ArrayList<String>();
        bar.setOnRangeSeekBarChangeListener(new MusicRangeSeekBar.OnRangeSeekBarChangeListener<Number>() {
            @Override
            public void onRangeSeekBarValuesChanged(MusicRangeSeekBar<Number> b, int thumb, Number min,
                                                    Number max, int action) {
                reports.add(thumb + ":" + Math.round(min.floatValue()) + "-" + Math.round(max.floatValue())
                        + "@" + action);
            }
        });

        // With a thumb radius of 10 px (density 1) the track runs from x 10 to x 530.
        touch(bar, MotionEvent.ACTION_DOWN, 10);
        // Moving from x 10 to x 140 covers 130 of the 520 px track. 130 / 520 = 0.25, so the
        // minimum becomes 25 while the maximum stays 100.
        touch(bar, MotionEvent.ACTION_MOVE, 140);
        touch(bar, MotionEvent.ACTION_UP, 140);

        assertEquals("0:0-100@" + MotionEvent.ACTION_DOWN, reports.get(0));
        // Index 2 is the report for the up event, which assumes one report per event; the move
        // report at index 1 is not checked.
        assertEquals("0:25-100@" + MotionEvent.ACTION_UP, reports.get(2));

        // The left thumb stops at the right one.
        bar.setNormalizedMaxValue(0.5d);
        // A minimum of 0.9 asked against a maximum of 0.5 is held at 0.5, which reads back as 50.
        bar.setNormalizedMinValue(0.9d);
        assertEquals(50, Math.round(bar.getSelectedMinValue().floatValue()));
    }
}
