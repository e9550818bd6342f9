/*
 * Declares no methods of its own, so implementers write only those of
 * AppConfigFetcher.ResponseCallback.
 */
package media.video.music.slideshow.effect.control;

/**
 * Holds the callback of the ad server requests, under the name its callers use.
 */
public class ApiCallbacks {

    public interface ResponseCallback extends AppConfigFetcher.ResponseCallback {
    }
}
