/*
 * Lets a guide flow report that the user finished or skipped it.
 */
package media.video.music.slideshow.effect.listener;

public interface GuideCallback {
	public void	onFinish();
	public void onSkip();
}
