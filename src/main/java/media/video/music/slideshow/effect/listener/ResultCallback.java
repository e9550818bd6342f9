/*
 * Delivers a result object with a message string to the caller.
 */
package media.video.music.slideshow.effect.listener;

public interface ResultCallback {
	public void onResult(Object object, String msg);
}
