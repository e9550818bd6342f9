/*
 * Keeps one Typeface per asset path for the whole process and loads each one on its first request.
 */
package media.video.music.slideshow.effect.view;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * The Roboto faces in assets/font/, each loaded once.
 */
final class RobotoTypefaces {

    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    private RobotoTypefaces() {
    }

    /**
     * Synchronized so two first calls for the same path load it only once; faces are read through
     * the application context's assets, and entries are never removed.
     */
    static synchronized Typeface get(Context context, String asset) {
        Typeface typeface = cache.get(asset);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), asset);
            cache.put(asset, typeface);
        }
        return typeface;
    }
}
