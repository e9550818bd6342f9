package media.video.music.slideshow.effect.control;

/**
 * The answer of a server or database request: the same callback as
 * AppConfigFetcher.ResponseCallback, under the name its callers import.
 */
public interface ResponseCallback extends AppConfigFetcher.ResponseCallback {
}
