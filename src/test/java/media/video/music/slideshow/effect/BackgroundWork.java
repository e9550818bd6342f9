/*
 * A Robolectric lifecycle plugin whose onSetupApplicationState runs before each test's application
 * state is set up. It first polls busy(), which scans every live thread's stack for frames from
 * the APP package prefixes. It then calls the static reset on ShadowEnvironment by reflection and
 * writes 0 into the application class's static lastClickTime field. The wait loop and busy() share
 * only the APP prefix list. Its first entry is also the package used to find the application
 * class.
 */
package media.video.music.slideshow.effect;

import java.util.Map;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Keeps each test to its own storage. Work that a screen hands to the app's threads (list
 * loaders, thumbnails, ffmpeg probes, exports, draft saves) can outlive its test; the host keeps
 * the first external storage folder asked for after a test ends for the whole next test, so a late
 * call left the next test in the earlier test's folder. Before each test this waits a while for
 * such work to end, then drops that cached folder, and clears the app's double-click guard.
 */
public final class BackgroundWork implements TestEnvironmentLifecyclePlugin {

    /**
     * APP[0] is also the prefix used to build the application's class name below, so it must stay
     * first.
     */
    private static final String[] APP = {"media.video.music.slideshow.effect.", "hl.productor.",
            "org.dradelor.", "com.norverex.", "com.xvideostudio.", "org.stagex."};

    @Override
    public void onSetupApplicationState() {
        try {
            // At most 250 polls of 20 ms, about 5 s in all; if app work is still running after
            // that, setup goes on anyway.
            for (int i = 0; i < 250 && busy(); i++) {
                Thread.sleep(20);
            }
            // Both lookups go through the context class loader, the one the test's classes come
            // from; reset and lastClickTime are static, hence the null receivers.
            Class.forName("org.robolectric.shadows.ShadowEnvironment", true,
                    Thread.currentThread().getContextClassLoader()).getMethod("reset").invoke(null);
            // A click at the end of the test before is not the first half of a double click here.
            java.lang.reflect.Field lastClick = Class.forName(APP[0] + "VideoEditorApplication", true,
                    Thread.currentThread().getContextClassLoader()).getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0L);
        } catch (ReflectiveOperationException | InterruptedException e) {
            // A missing class, method or field, or an interrupt during the wait, fails setup
            // instead of letting the test start with stale state.
            throw new IllegalStateException(e);
        }
    }

    /** Whether a thread other than the caller runs the app's code, other than a bus message waiting for its listener. */
    private static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            boolean app = false;
            for (StackTraceElement frame : entry.getValue()) {
                String name = frame.getClassName();
                // A message-bus frame anywhere on the stack clears any earlier match and ends the
                // scan, so that thread never counts as busy.
                if (name.startsWith("media.video.music.slideshow.effect.playback.MessageBus")) {
                    app = false;
                    break;
                }
                for (String prefix : APP) {
                    app |= name.startsWith(prefix);
                }
            }
            // The calling thread is skipped so that the thread doing the waiting cannot keep
            // itself waiting.
            if (app && entry.getKey() != Thread.currentThread() && entry.getKey().isAlive()) {
                return true;
            }
        }
        return false;
    }
}
