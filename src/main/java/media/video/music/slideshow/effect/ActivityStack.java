/*
 * Keeps one shared list of open Activity objects that screens add and remove, so that one screen
 * class, or every screen, can be finished in a single call. Only the creation of the instance is
 * synchronized; the list itself is a plain ArrayList.
 */
package media.video.music.slideshow.effect;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The open screens, in the order they were created.
 */
public class ActivityStack {
    private static ActivityStack instance;
    final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every open screen of the given class. */
    public void finishActivity(Class<?> cls) {
        for (Activity a : new ArrayList<Activity>(activities)) {
            // Matches the exact runtime class, so subclasses of cls are left open.
            if (a.getClass().equals(cls)) {
                a.finish();
            }
        }
    }

    /** Finishes every open screen. */
    public void finishAll(Context context) {
        for (Activity a : new ArrayList<Activity>(activities)) {
            a.finish();
        }
        activities.clear();
    }
}
