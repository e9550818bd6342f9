/*
 * Public mutable fields hold a decode's GifFrame list, which starts null, plus two counters and
 * two flags.
 */
package media.video.music.slideshow.effect.decode;

import java.util.ArrayList;

import media.video.music.slideshow.effect.gifdecoder.GifFrame;

public class DecodeState {

	public ArrayList<GifFrame> frames = null;
	public int total;
	public int progress;
	public boolean finished;
	public boolean cancelled;

}
