/*
 * Callback that receives one result as a type string and a video id.
 */
package media.video.music.slideshow.effect.activity;

public interface ResultCallback {
    public void onResult(String type, String videoId);
}
