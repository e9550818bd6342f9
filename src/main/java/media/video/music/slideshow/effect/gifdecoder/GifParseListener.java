/*
 * Links the decoder thread to its consumer. Calls arrive on the decoder's thread, so GifView must
 * move the work to the main thread itself.
 */
package media.video.music.slideshow.effect.gifdecoder;

/**
 * Told by GifDecoderThread after each frame (frameIndex = frames decoded so far, from 1), once
 * more with frameIndex -1 when the file is done, and with parseStatus false when it cannot be read.
 */
public interface GifParseListener {

    void parseOk(boolean parseStatus, int frameIndex);
}
