/*
 * Robolectric tests of StoryBoardView's reordering and deleting of clips. setUp writes three 32x32
 * PNG files a, b and c to a temporary folder, adds them to a MediaDatabase and hands the view that
 * database's clip list. The inner Screen listener logs each callback as a string in events. Each
 * test compares names(), the clips' first letters in list order, and the log. The list given to
 * setData is the same one read back, so the order checks pass only if the view changes that list
 * itself.
 */
package media.video.music.slideshow.effect.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import media.video.music.slideshow.effect.R;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoryBoardViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StoryBoardView board;
    private ArrayList<MediaClip> clips;
    /**
     * Callbacks in arrival order, compared through toString, e.g. "[moved 0>2, finished]".
     */
    private final List<String> events = new ArrayList<String>();

    /**
     * Registered only through setMoveListener, yet the delete tests expect onClipDeleted, so both
     * kinds of callback must reach this one object.
     */
    private class Screen implements StoryBoardView.ClipMoveListener, StoryBoardView.ClipEventListener {
        @Override
        public void onClipMoved(int from, int to) {
            events.add("moved " + from + ">" + to);
        }

        @Override
        public void onMoveFinished() {
            events.add("finished");
        }

        @Override
        public void onClipDeleted(MediaClip clip) {
            // Logs only the file name, e.g. "deleted b.png".
            events.add("deleted " + new File(clip.path).getName());
        }
    }

    @Before
    public void setUp() throws Exception {
        MediaDatabase db = new MediaDatabase(folder.getRoot().getPath(), "p");
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            File picture = folder.newFile(name);
            // Each clip points at a real image file on disk, not just a path.
            ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", picture);
            db.addClip(picture.getPath(), "image", true);
        }
        clips = db.getClipArray();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        board = new StoryBoardView(activity, null);
        FrameLayout root = new FrameLayout(activity);
        // Full width and a fixed 400 px height give the grid room to lay out all three cells.
        root.addView(board, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        activity.setContentView(root);
        board.setData(clips);
        board.setMoveListener(new Screen());
        // A few frames for the grid to lay its cells out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Builds a single-pointer event with no meta state, using the current uptime as both down time
     * and event time, dispatches it and recycles it.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    private String names() {
        StringBuilder b = new StringBuilder();
        for (MediaClip clip : clips) {
            // One letter per clip, so the order a, b, c reads "abc".
            b.append(new File(clip.path).getName().charAt(0));
        }
        return b.toString();
    }

    @Test
    public void aLongPressedClipDraggedOntoAnotherTakesItsPlace() {
        GridView grid = board.getSortClipGridView();
        // Children 0 and 2 are the cells of a and c, since all three are laid out at once.
        View first = grid.getChildAt(0);
        View third = grid.getChildAt(2);

        // Below the delete button, on the clip's picture.
        touch(grid, MotionEvent.ACTION_DOWN, first.getLeft() + 5, first.getBottom() - 20);
        // Moves the looper clock past the long-press timeout so the held touch counts as a long
        // press before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        touch(grid, MotionEvent.ACTION_MOVE, third.getLeft() + 5, third.getBottom() - 20);
        touch(grid, MotionEvent.ACTION_UP, third.getLeft() + 5, third.getBottom() - 20);

        // Dropping a on c's place moves a to the end and shifts b and c forward: "abc" becomes
        // "bca".
        assertEquals("bca", names());
        assertEquals("[moved 0>2, finished]", events.toString());
    }

    @Test
    public void aClipsDeleteButtonTakesItOffTheBoard() {
        // Child 1 is b's cell; its clip_del button removes b.
        board.getSortClipGridView().getChildAt(1).findViewById(R.id.clip_del).performClick();

        assertEquals("ac", names());
        assertEquals("[deleted b.png]", events.toString());
        // The grid's count drops from 3 to 2 along with the list.
        assertEquals(2, board.getSortClipGridView().getCount());
    }

    @Test
    public void theFirstClipsDeleteButtonTakesItOffTheBoard() {
        // Deleting at index 0 checks the first position on its own.
        board.getSortClipGridView().getChildAt(0).findViewById(R.id.clip_del).performClick();

        assertEquals("bc", names());
        assertEquals("[deleted a.png]", events.toString());
    }
}
