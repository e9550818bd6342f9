/*
 * Counts items for a pager adapter; HomeCenterAdapter implements it.
 */
package media.video.music.slideshow.effect.adapter;

public interface ItemCounter {

	public int getItemCount();

}
