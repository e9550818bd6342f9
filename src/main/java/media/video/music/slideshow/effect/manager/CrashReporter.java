/*
 * A static, process-wide register and unregister pair. Both are synchronized so they cannot
 * interleave, and the registered flag keeps the first saved handler across repeated register
 * calls.
 */
package media.video.music.slideshow.effect.manager;

import android.content.Context;

import media.video.music.slideshow.effect.util.CrashHandler;

/**
 * Puts CrashHandler in place as the default uncaught-exception handler while the main screen
 * lives, and puts the previous handler back afterwards.
 */
public class CrashReporter {
    private static Thread.UncaughtExceptionHandler previous;
    private static boolean registered;

    public static synchronized void register(Context context) {
        // Only the first register since the last unregister saves the handler, so a later call
        // cannot save whatever is installed by then.
        if (!registered) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            registered = true;
        }
        // init runs on every call, whether or not a handler was just saved.
        CrashHandler.getInstance().init(context);
    }

    public static synchronized void unregister() {
        if (registered) {
            // Restores even a null previous handler, which is the state that held before register.
            Thread.setDefaultUncaughtExceptionHandler(previous);
            previous = null;
            registered = false;
        }
    }
}
