/*
 * Abstract fragment base whose subclasses must handle changes in their own visibility.
 */
package media.video.music.slideshow.effect.activity;

import android.support.v4.app.Fragment;

public abstract class BaseActivityFragment extends Fragment {
    public abstract void onVisibilityChanged(boolean visible);
}
