/*
 * Declares no methods or constants, so implementing it requires no code.
 */
package media.video.music.slideshow.effect.tool;

public interface Clickable
{

}
