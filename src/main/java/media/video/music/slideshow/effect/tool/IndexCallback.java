/*
 * Callback that receives an int index when it changes and when it is selected.
 */
package media.video.music.slideshow.effect.tool;

public interface IndexCallback {
    void onIndexChanged(int index);

    void onIndexSelected(int index);
}
