/*
 * One static helper that adds a native ad's network and unit id to its title, but only on
 * debuggable builds.
 */
package media.video.music.slideshow.effect.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Helpers shared by the native ad placements.
 */
public class AdUtil {

    /**
     * The title shown on a native ad. Debuggable builds add the network tag and unit id, e.g.
     * "Name (BM 123)", so a tester can tell which placement filled the slot.
     */
    public static String showAdNametitle(Context context, String name, String network, String adId) {
        // A null context is handled like a release build, so the plain name is returned unchanged.
        if (context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return name + " (" + network + " " + adId + ")";
        }
        return name;
    }
}
