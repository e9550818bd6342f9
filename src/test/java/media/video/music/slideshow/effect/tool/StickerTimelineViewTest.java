/*
 * Puts a 100 px tall StickerTimelineView into a Robolectric activity, loads a one-picture project
 * of 10000 ms and drags the strip. It checks the seek time and the timeline offset that the
 * listener reports. Window focus must be given before pixelsPerFrame is checked, since the strip
 * sizes its frames at that point. The listener fields stay at -1 until a drag reports. drag ends
 * each gesture with a slow 1 px step, so the release is not read as a fling and the strip stops at
 * the last finger position.
 */
package media.video.music.slideshow.effect.tool;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StickerTimelineViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * -1 means nothing has been reported yet.
     */
    private float reportedSecond = -1;
    private int reportedTimeline = -1;

    private static void touch(StickerTimelineView view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // y 50 is the middle of the 100 px strip.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, 50, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags by dx, then ends with a slow 1 px step so the release is no fling. */
    private void drag(StickerTimelineView view, float from, float dx) throws InterruptedException {
        touch(view, MotionEvent.ACTION_DOWN, from);
        touch(view, MotionEvent.ACTION_MOVE, from + dx);
        // The pause makes the last step slow; without it the up could carry the speed of the large
        // move and start a fling.
        Thread.sleep(40);
        touch(view, MotionEvent.ACTION_MOVE, from + dx - 1);
        touch(view, MotionEvent.ACTION_UP, from + dx - 1);
    }

    @Test
    public void draggingReportsTheTimeUnderTheCentreBar() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        FrameLayout root = new FrameLayout(activity);
        StickerTimelineView timeline = new StickerTimelineView(activity);
        root.addView(timeline, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        activity.setContentView(root);
        // The strip takes its frame size from its height when the window gets focus.
        controller.start().resume().visible().windowFocusChanged(true);

        // A 64 by 48 all-black PNG written with ImageIO gives the project one real image clip.
        File picture = folder.newFile("a.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        MediaDatabase db = new MediaDatabase(folder.getRoot().getPath(), "p");
        db.addClip(picture.getPath(), "image", true);
        // 10000 is the project length in ms; the second drag expects the time to stop at 10 s.
        timeline.loadDatabase(db, 10000);
        timeline.setOnTimelineListener(new StickerTimelineView.TimelineListener() {
            @Override
            public void onSeekRequested(boolean up, float second) {
                reportedSecond = second;
            }

            @Override
            public void onTrimChanged(int left, FxStickerEntity stickerEntity) {
            }

            @Override
            public void onTimelineChanged(int t) {
                reportedTimeline = t;
            }

            @Override
            public void onTimelineTouched(StickerTimelineView view) {
            }

            @Override
            public void onStickerSelected(FxStickerEntity stickerEntity) {
            }

            @Override
            public void onTrimFinished(int i, FxStickerEntity stickerEntity) {
            }
        });

        // A 100 px strip (95 px less the 9 px top margin) gives frames of 40 px a second.
        assertEquals(40, BaseTimelineView.pixelsPerFrame);

        // Dragging left by 101 px moves 101 px of the timeline under the centre: 2.525 s.
        drag(timeline, 200, -100);
        // The finger goes from 200 to 99, so the timeline value is the pixel offset, 101. The
        // second is that offset over 40 px a second.
        assertEquals(101, reportedTimeline);
        assertEquals(2.525f, reportedSecond, 0.001f);

        // Past the end, the time stops at the project's length.
        drag(timeline, 300, -5000);
        // 5001 px at 40 px a second would be about 125 s, but the reported time is clamped to the
        // 10 s project.
        assertEquals(10f, reportedSecond, 0.001f);
    }
}
