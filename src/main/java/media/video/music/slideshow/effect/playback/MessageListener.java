/*
 * Callback that MessageBus invokes on the main thread for each BusMessage of a registered type.
 */
package media.video.music.slideshow.effect.playback;

public interface MessageListener
{
	public abstract void onMessage(BusMessage message);
}
