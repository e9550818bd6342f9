package media.video.music.slideshow.effect.event;

import org.json.JSONObject;

import media.video.music.slideshow.effect.util.StatisticsUtil;

/**
 * Logs a named app event through the statistics helper.
 */
public class AppEvent {
    public static void log(String name) {
        StatisticsUtil.onEvent(name, new JSONObject());
    }
}
