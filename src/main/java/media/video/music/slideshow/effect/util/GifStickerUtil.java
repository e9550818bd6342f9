/*
 * Decodes a GIF from a raw resource or a file on a GifDecoderThread and fills the given
 * DecodeState as the decoder reports back through parseOk. Each frame callback appends the frame,
 * trimming an odd width to even, and adds that frame's delay to progress. A callback with
 * frameIndex -1 ends parsing and sets total, and a failure marks the state cancelled and frees the
 * decoder. Each new load releases the previous decoder first.
 */
package media.video.music.slideshow.effect.util;

import android.content.Context;
import android.graphics.Bitmap;

import media.video.music.slideshow.effect.decode.DecodeState;
import media.video.music.slideshow.effect.gifdecoder.GifDecoderThread;
import media.video.music.slideshow.effect.gifdecoder.GifFrame;
import media.video.music.slideshow.effect.gifdecoder.GifParseListener;
import media.video.music.slideshow.effect.tool.LogUtil;

import java.io.FileInputStream;
import java.io.InputStream;

public class GifStickerUtil implements GifParseListener {
	
	private Context context;
	private GifDecoderThread decoder = null;
	
	DecodeState stickerInfo;
	
	public GifStickerUtil(Context context, DecodeState sticker) {
		this.context = context;
		
		this.stickerInfo = sticker;
		// Clearing here makes a reused DecodeState start with no frames.
		this.stickerInfo.frames.clear();
	}
	
	public void release() {
		if(decoder != null) {
			decoder.free();
			decoder = null;
		}
	}
	
	private void startDecoding(InputStream inputStream){
		release();
		decoder = new GifDecoderThread(inputStream, this);
		decoder.start();
	}
	
	public void loadGifFromResource(int resId) {
		if(context != null) {
			LogUtil.info(null, "GifStickerUtil setGifImage resId:"+resId);
			InputStream inputStream = context.getResources().openRawResource(resId);
			this.startDecoding(inputStream);
		}
	}
	
	public void loadGifFromPath(String inFilePath) {
		if(context != null) {
			try {
				InputStream in = new FileInputStream(inFilePath);
				this.startDecoding(in);
			} catch (Exception e) {
				e.printStackTrace();
				// The file could not be opened, so the failure path runs directly, without a
				// decoder.
				parseOk(false, -1);
			}
		}
	}

	@Override
	public void parseOk(boolean parseStatus, int frameIndex) {
		LogUtil.info(null, "GifStickerUtil.parseOk parseStatus:"+parseStatus+" frameIndex:"+frameIndex);
		
		if(parseStatus) {
			if(decoder != null){
				int frameCount = decoder.getFrameCount();
				LogUtil.info(null, "GifStickerUtil.parseOk frameCount:"+frameCount);
				if(stickerInfo != null && frameCount>0) {
					// -1 signals the end of parsing: finished becomes true, cancelled is set as
					// well, and total takes the decoder's frame count.
					if(frameIndex == -1){
						stickerInfo.finished = parseStatus;
						stickerInfo.cancelled = true;
						stickerInfo.total = frameCount;
					} else {
						// frameIndex is 1-based in this callback, so both getFrame and
						// getFrameDelay are given frameIndex-1.
						GifFrame frame = decoder.getFrame(frameIndex-1);
						if(frame != null){
							
							// frames with an odd width are scaled down by one pixel
							if(frame.bitmap!=null) {
								int w = frame.bitmap.getWidth();
								// Example: a 101x80 frame is rescaled to 100x80, and the original
								// bitmap is recycled once the copy exists.
								if(w%2!=0) {
									int h = frame.bitmap.getHeight();
									Bitmap bitmap2 = Bitmap.createScaledBitmap(frame.bitmap, w-1, h, false);
									
									if(!frame.bitmap.isRecycled()) {
										frame.bitmap.recycle();
									}
									frame.bitmap = bitmap2;
									if(frame.bitmap != null) {
										LogUtil.info(null, "GifStickerUtil.parseOk w:"+w+" h:"+h+" w2:"+bitmap2.getWidth()+" h2:"+bitmap2.getHeight());
									}
								}
							}
							
							stickerInfo.frames.add(frame);
							
							stickerInfo.progress += decoder.getFrameDelay(frameIndex-1);
						}
					}
				}
			}
			
		} else {
			stickerInfo.finished = parseStatus;
			stickerInfo.cancelled = true;
			release();
		}
	}
	
}
