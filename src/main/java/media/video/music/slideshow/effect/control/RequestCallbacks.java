package media.video.music.slideshow.effect.control;

/**
 * Holds the callback of the zone server requests, under the name its callers use.
 */
public class RequestCallbacks {

    public interface ResponseCallback extends AppConfigFetcher.ResponseCallback {
    }
}
