/*
 * Forwards an event name to MobclickAgent.onEvent with the application-wide context, so callers
 * need no Context of their own.
 */
package media.video.music.slideshow.effect.event;

import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.VideoEditorApplication;

/**
 * Logs a named app event to the analytics service.
 */
public class AppEvent {
    public static void log(String name) {
        MobclickAgent.onEvent(VideoEditorApplication.appContext, name);
    }
}
