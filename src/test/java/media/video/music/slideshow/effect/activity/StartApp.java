/*
 * Runs the start path that StartTest.launch follows, from the launcher splash to MainActivity,
 * then prints the app name and the label of every home-grid cell whose action item is visible, as
 * a check to read by eye with no assertions.
 */
package media.video.music.slideshow.effect.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import media.video.music.slideshow.effect.R;

/**
 * Starts the app from its launcher under the host and prints what the home screen shows
 * (README: `mvn -B test -Dtest=StartApp`).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void startFromTheLauncher() {
        MainActivity main = StartTest.launch();
        System.out.println("Started " + main.getClass().getName() + " from the launcher "
                + com.norverex.app.SplashAdActivity.class.getName());
        System.out.println(main.getString(R.string.app_name) + " home screen:");
        ViewGroup grid = StartTest.homeGrid(main);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            // Cells whose ll_action_item is hidden are skipped, but numbering still uses the grid
            // position (i + 1), so the printed numbers can have gaps.
            if (item.findViewById(R.id.ll_action_item).getVisibility() == View.VISIBLE) {
                System.out.println("Home item " + (i + 1) + ": "
                        + ((TextView) item.findViewById(R.id.grid_tv)).getText());
            }
        }
    }
}
