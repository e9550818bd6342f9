/*
 * Draws a still image or an animated GIF as a textured quad over a video frame with OpenGL ES 2.0.
 * Callers pass settings through setParameter, and the "end" parameter loads the still bitmap when
 * anything changed. Each onRender call then picks the current GIF frame, uploads the bitmap to the
 * texture while dirty is set, takes the position from the move keyframes and the player's scale,
 * and draws. Decoded bitmaps and GIF frames are cached in maps keyed by resource id or file path.
 * The path-keyed GIF map is static, so all instances share it, and releaseResources recycles every
 * cache.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import hl.productor.engine.VideoPlayer;
import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.gifdecoder.GifFrame;
import media.video.music.slideshow.effect.decode.DecodeState;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.GifStickerUtil;

public class StickerEffect extends BaseEffect {

	private static String TAG = "StickerFx";
	Bitmap bitmap = null;
	Canvas canvas = null;
	Rect bounds = null;
	float scale = 0.0f;
	String label = "";
	FxFrame textureBinder = null;
	Quad quad = null;
	ShaderProgram shaderProgram = null;
	ShaderProgram blankShader = null;
	/**
	 * Set by any parameter change and by each GIF frame load; updateTexture clears it only after a
	 * successful upload, so a failed upload is retried on the next render.
	 */
	boolean dirty = false;
	Path clipPath = null;
	String stickerPath;
	String stickerName;
	int stickerResId;
	String stickerType = null;
	float alpha = 0.5f;
	float rotation = 0.0f;
	float posX = 0.0f;
	float posY = 0.0f;
	String moveStr;
	/**
	 * One row per keyframe laid out as start time, end time, x, y, parsed from moveStr in
	 * setParameter.
	 */
	float[][] moveKeyframes = null;
	float width = 0.0f;
	float height = 0.0f;
	float startTime = 0;
	float endTime = 0;
	int isFadeShow = 0;
	int doodleOrNot = 0;
	float speedX = 0;
	float speedY = 0;

	/**
	 * Still-image caches: bitmapsById is filled from resource ids and bitmapsByPath from files.
	 * bitmapsByName is not read or written in this class.
	 */
	HashMap<Integer, Bitmap> bitmapsById = new HashMap<Integer, Bitmap>();
	HashMap<String, Bitmap> bitmapsByPath = new HashMap<String, Bitmap>();
	HashMap<String, Bitmap> bitmapsByName = new HashMap<String, Bitmap>();

	/**
	 * GIF decode states per resource id; each entry's frames list is filled by the decoder and
	 * read by loadGifFrame.
	 */
	HashMap<Integer, DecodeState> gifsById = new HashMap<Integer, DecodeState>();
	/**
	 * Static, so a GIF decoded for one path is reused by every StickerEffect and by loadGifEntry,
	 * and is recycled by any instance's releaseResources.
	 */
	public static HashMap<String, DecodeState> gifsByPath = new HashMap<String, DecodeState>();
	float time = 0;

	/**
	 * Stores the output size in the static screen fields, which affects every instance, then
	 * builds the quad, the shader pair and the texture holder.
	 */
	public StickerEffect(int width, int height) {
		setScreenSize(width, height);
		quad = new Quad(2.0f, 2.0f);
		// The vertex shader scales the unit quad by half of size, rotates it, offsets it by move
		// with y flipped against view_size.y, maps it to clip space and adds speed times time. The
		// fragment shader, when doodleOrNot is 1, replaces alpha with the 24-neighbour average
		// stretched around 0.9 and clamped to 0..1, then multiplies by fadeAlpha.
		shaderProgram = new ShaderProgram("uniform float speedx;\nuniform float speedy;\nuniform vec2 move;\nuniform vec2 size;\nuniform vec2 view_size;\nuniform float rotation;vec2 rotate(vec2 pos,float r){\nvec2 tuv=vec2(0,0);\nfloat cs=cos(r);\nfloat si=sin(r);\n\ttuv.x=pos.x*cs-pos.y*si;\n\ttuv.y=pos.x*si+pos.y*cs;\nreturn tuv;\n}\nuniform int isFadeEnable;\nvarying float fadeAlpha;\nuniform float fade_time;\nvoid main(){\nfadeAlpha = 1.0;\nif(isFadeEnable != 0){\n   if(time < fade_time){\n       fadeAlpha = time / fade_time;\n   }else if(time > duration - fade_time){\n       fadeAlpha = (duration - time) / fade_time;\n   }\n}\nvec4 pos=vec4(hlv_position.xyz,1);\npos.z*=0.001;\npos.x*=size.x*0.5;\npos.y*=size.y*0.5;\npos.xy=rotate(pos.xy,rotation);\npos.xy+=vec2(move.x,(view_size.y-move.y));\npos.x=((pos.x/view_size.x)-0.5)*2.0;\npos.y=((pos.y/view_size.y)-0.5)*2.0;\nfloat uvx=hlv_texcoord.x;\nfloat uvy=hlv_texcoord.y;\ngl_Position=pos + vec4(speedx * time, speedy * time, 0.0, 0.0);\nhlf_texcoord=vec2(uvx,1.0-uvy);\n}\n",
				"// WaterMarkEffect;\nvarying float fadeAlpha;\nuniform int doodleOrNot;\n \t\tfloat gauss_fuzzy(int Rank, sampler2D s1, vec2 tex, float dis_offset_x, float dis_offset_y){\n\t\t  float resultAlpha = 0.0;\n\n\t\t  for(int i = -2; i <= 2; i++){\n\t\t  \tfor(int j = -2; j <= 2; j++){\n\t\t  \t\tif(i==0&&j==0)continue;\n\t\t  \t\n\t\t  \t\tvec2 texOffset;\n\t\t  \t\ttexOffset.x = tex.x + float(i)*dis_offset_x;\n\t\t  \t\ttexOffset.y = tex.y + float(j)*dis_offset_y;\n\t\t  \t\t\n\t\t  \t\tresultAlpha += texture2D(s1, texOffset).w;\n\t\t  \t}\n\t\t  }\n\t\t  \n\t\t  float R2= float((2*2+1)*(2*2+1));\n\t\t  resultAlpha/=(R2 - 1.0);\n\t\t  float s=0.9;\n\t\t  resultAlpha=(resultAlpha-s)*2.0+s;\n\t\t  if(resultAlpha>1.0)resultAlpha=1.0;\n\t\t  if(resultAlpha<0.0)resultAlpha=0.0;\n\n\t\t  return resultAlpha;\n\t\t}\n\t\tvoid main(){\n\t\t\tvec4 c2 = texture2D(hl_images[0], hlf_texcoord);\n\t\t\t\n\t\t\tif(doodleOrNot == 1){\n\t\t\t\tfloat alp = gauss_fuzzy(1, hl_images[0], hlf_texcoord, 0.001, 0.001);\n\t\t\t\tc2.w = alp;\n\t\t\t}\n\t\t\t\n\t\t\tc2.w *= fadeAlpha;\n\t\t\tgl_FragColor = c2;\n\t\t}\n");
		blankShader = new ShaderProgram();
		textureBinder = new FxFrame();
		// Puts the texture holder in slot 1 of the inherited inputFrames.
		inputFrames[1] = textureBinder;
	}

	/**
	 * For each entry, recycles the bitmaps of frames below value.total that are not yet recycled,
	 * then removes the entry even when its state or frame list is null.
	 */
	private void recycleGifsById() {
		if (gifsById != null && gifsById.size() > 0) {
			Iterator<Map.Entry<Integer, DecodeState>> entries = gifsById.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<Integer, DecodeState> entry = entries.next();
				DecodeState value = entry.getValue();
				if (value != null) {
					ArrayList<GifFrame> frames = value.frames;
					if (frames != null) {
						int size = frames.size();
						for (int i = 0; i < size; i++) {
							if (i < value.total) {
								GifFrame tmp = frames.get(i);
								Bitmap tmpBitmap = tmp.bitmap;
								if (tmpBitmap != null) {
									if (!tmpBitmap.isRecycled()) {
										tmpBitmap.recycle();
									}
								}
							}
						}
					}
				}
				entries.remove();
			}
		}
	}

	/**
	 * Same walk as recycleGifsById but over the static path map, so GIFs used by other instances
	 * are recycled too.
	 */
	private void recycleGifsByPath() {
		if (gifsByPath != null && gifsByPath.size() > 0) {
			Iterator<Map.Entry<String, DecodeState>> entries = gifsByPath.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<String, DecodeState> entry = entries.next();
				DecodeState value = entry.getValue();
				if (value != null) {
					ArrayList<GifFrame> frames = value.frames;
					if (frames != null) {
						int size = frames.size();
						for (int i = 0; i < size; i++) {
							if (i < value.total) {
								GifFrame tmp = frames.get(i);
								Bitmap tmpBitmap = tmp.bitmap;
								if (tmpBitmap != null) {
									if (!tmpBitmap.isRecycled()) {
										tmpBitmap.recycle();
									}
								}
							}
						}
					}
				}
				entries.remove();
			}
		}
	}

	/**
	 * Recycles each cached bitmap and empties the map, so the next loadBitmap decodes again.
	 */
	private void recycleBitmapsById() {
		if (bitmapsById != null && bitmapsById.size() > 0) {
			Iterator<Map.Entry<Integer, Bitmap>> entries = bitmapsById.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<Integer, Bitmap> entry = entries.next();
				Bitmap bitmap = entry.getValue();
				if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
				entries.remove();
			}
		}
	}

	private void recycleBitmapsByPath() {
		if (bitmapsByPath != null && bitmapsByPath.size() > 0) {
			Iterator<Map.Entry<String, Bitmap>> entries = bitmapsByPath.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<String, Bitmap> entry = entries.next();
				Bitmap bitmap = entry.getValue();
				if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
				entries.remove();
			}
		}
	}

	/**
	 * Empties all four caches, recycling their bitmaps, then asks for a garbage collection.
	 * this.bitmap may still refer to a recycled bitmap afterwards.
	 */
	public void releaseResources() {
		recycleBitmapsById();
		recycleBitmapsByPath();

		recycleGifsById();
		recycleGifsByPath();
		System.gc();
	}

	/**
	 * Static: the size is shared by all instances and read in onRender as the view size.
	 */
	public static void setScreenSize(int scrWidth, int scrHeight) {
		screenWidth = scrWidth;
		screenHeight = scrHeight;
	}

	/**
	 * Uploads this.bitmap only while dirty; the returned flag decides whether dirty is cleared.
	 */
	void updateTexture() {
		boolean bUpdate = false;
		if (dirty) {
			bUpdate = textureBinder.updateFromBitmap(this.bitmap, bUpdate);
			if (bUpdate == false)
				dirty = true;
			else
				dirty = false;
		}
	}

	/**
	 * Chooses the GIF frame for the current time, or starts decoding the first time a resource id
	 * or path is seen. Only runs for stickerType "gif"; resource ids take priority over
	 * stickerPath.
	 */
	void loadGifFrame() {
		if (stickerResId > 0) {
			if (stickerType != null && stickerType.equals("gif")) {
				if (gifsById != null) {
					if (gifsById.containsKey(stickerResId)) {
						DecodeState tmpDS = gifsById.get(stickerResId);
						if (tmpDS != null) {
							int curRenderIndex = 0;
							ArrayList<GifFrame> frames = tmpDS.frames;
							// Time in milliseconds, wrapped by the total length in progress when
							// that is non-zero. Example: delays 100,100,100, progress 300, time
							// 0.45 s gives 450 % 300 = 150; running sums 100 then 200 > 150, so
							// index 1.
							int curIntTime = (int) (time * 1000.f);
							if (tmpDS.progress != 0)
							curIntTime %= tmpDS.progress;
							int curDelayTimeStamp = 0;
							int size = frames.size();
							// When the wrapped time is at or past the sum of all delays, the loop
							// ends on the last frame. An empty list here would make the get below
							// throw.
							for (int i = 0; i < size; i++) {
								curDelayTimeStamp += frames.get(i).delay;
								curRenderIndex = i;
								if (curDelayTimeStamp > curIntTime) {
									break;
								}
							}
							LogUtil.info(null, "stickerFX size:" + size + " duration:" + tmpDS.progress + " curRenderIndex:" + curRenderIndex + " delay:" + frames.get(curRenderIndex).delay);
							Bitmap tmp = tmpDS.frames.get(curRenderIndex).bitmap;
							if (tmp != null) {
								LogUtil.info(null, "stickerFX tmp is not null~");
								this.bitmap = tmp;
							} else {
								LogUtil.info(null, "stickerFX tmp is null~");
							}
						}
					} else {
						// First use of this resource: start the decoder, cache its state, and
						// block the render call until at least one frame exists, with no time
						// limit.
						DecodeState ds = new DecodeState();
						ds.frames = new ArrayList<GifFrame>();
						GifStickerUtil gsLoader = new GifStickerUtil(VideoEditorApplication.getInstance(), ds);
						gsLoader.loadGifFromResource(stickerResId);
						gifsById.put(stickerResId, ds);
						// Wait until the decoder delivers the first frame.
						while (ds.frames.size() == 0) {
							try {
								Thread.sleep(20);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						this.bitmap = ds.frames.get(0).bitmap;
					}
				}
				dirty = true;
			}
		} else if (stickerPath != null) {
			if (stickerType != null && stickerType.equals("gif")) {
				if (gifsByPath != null) {
					if (gifsByPath.containsKey(stickerPath)) {
						DecodeState tmpDS = gifsByPath.get(stickerPath);
						// Unlike the resource branch, this one skips rendering a frame when the
						// decoder has produced none yet.
						if (tmpDS != null && tmpDS.frames.size() > 0) {
							int curRenderIndex = 0;
							ArrayList<GifFrame> frames = tmpDS.frames;
							int curIntTime = (int) (time * 1000.f);
							if (tmpDS.progress != 0)
								curIntTime %= tmpDS.progress;
							int curDelayTimeStamp = 0;
							int size = frames.size();
							for (int i = 0; i < size; i++) {
								curDelayTimeStamp += frames.get(i).delay;
								curRenderIndex = i;
								if (curDelayTimeStamp > curIntTime) {
									break;
								}
							}
							LogUtil.info(null, "stickerFX size:" + size + " duration:" + tmpDS.progress + " curRenderIndex:" + curRenderIndex + " delay:" + frames.get(curRenderIndex).delay);
							Bitmap tmp = tmpDS.frames.get(curRenderIndex).bitmap;
							if (tmp != null) {
								LogUtil.info(null, "stickerFX tmp is not null~");
								this.bitmap = tmp;
							} else {
								LogUtil.info(null, "stickerFX tmp is null~");
							}
						}
					} else {
						DecodeState ds = new DecodeState();
						ds.frames = new ArrayList<GifFrame>();
						GifStickerUtil gsLoader = new GifStickerUtil(VideoEditorApplication.getInstance(), ds);
						gsLoader.loadGifFromPath(stickerPath);
						gifsByPath.put(stickerPath, ds);
						// Wait until the decoder delivers the first frame, is cancelled, or 2000 ms pass.
						long start = System.currentTimeMillis();
						while (ds.frames.size() == 0 && !ds.cancelled) {
							try {
								Thread.sleep(20);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (System.currentTimeMillis() - start > 2000) {
								break;
							}
						}
						if (ds.frames.size() > 0) {
							this.bitmap = ds.frames.get(0).bitmap;
						}
					}
				}
				dirty = true;
			}
		}
	}

	/**
	 * Returns the shared decode state for a path, starting a decode if none is cached. A new
	 * decode blocks the caller until the state is cancelled or about 2000 ms pass, in 20 ms steps,
	 * and the state may still be filling when returned.
	 */
	public static DecodeState loadGifEntry(String stickerPath) {
		DecodeState ds = null;
		if (gifsByPath != null && gifsByPath.containsKey(stickerPath)) {
			ds = gifsByPath.get(stickerPath);
		} else {
			ds = new DecodeState();
			try {
				ds.frames = new ArrayList<GifFrame>();
				GifStickerUtil gsLoader = new GifStickerUtil(VideoEditorApplication.getInstance(), ds);
				gsLoader.loadGifFromPath(stickerPath);
				if (gifsByPath != null) {
					gifsByPath.put(stickerPath, ds);
				}

				long start = System.currentTimeMillis();
				while (!ds.cancelled) {
					try {
						Thread.sleep(20);
						long end = System.currentTimeMillis();
						if (end - start > 2000) {
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ds;
	}

	/**
	 * Loads a still sticker from the id or path cache, or decodes and caches it. GIF types are
	 * left to loadGifFrame and do nothing here.
	 */
	void loadBitmap() {
		if (stickerResId > 0) {
			if (stickerType != null && stickerType.equals("gif")) {

			} else if (bitmapsById != null) {
				if (bitmapsById.containsKey(stickerResId)) {
					this.bitmap = bitmapsById.get(stickerResId);
				} else {
					// Cached even if the loader returned null, so a failed resource is not retried
					// until the caches are cleared.
					this.bitmap = StoragePaths.loadResource(stickerResId);
					bitmapsById.put(stickerResId, this.bitmap);
				}
			}
		} else if (stickerPath != null) {
			if (stickerType != null && stickerType.equals("gif")) {

			} else if (bitmapsByPath != null) {
				boolean cached;
				if (bitmapsByPath.containsKey(stickerPath)) {
					this.bitmap = bitmapsByPath.get(stickerPath);
					cached = true;
				} else {
					// Decoded as mutable so the border pass below can call setPixel on it.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inMutable = true;
					Bitmap loaded = StoragePaths.loadFile(stickerPath, options);
					// A failed file decode leaves this.bitmap and the cache unchanged.
					if (loaded == null) {
						return;
					}
					Bitmap newBitmap = loaded;
					int w = loaded.getWidth();
					// Odd widths lose one column by scaling, e.g. 301 x 200 becomes 300 x 200, and
					// the original is recycled.
					if (w % 2 != 0) {
						int h = loaded.getHeight();
						newBitmap = Bitmap.createScaledBitmap(loaded, w - 1, h, false);
						if (!loaded.isRecycled()) {
							loaded.recycle();
						}
						if (newBitmap != null) {
							LogUtil.info(null, "StickerFx.DrawContent w:" + w + " h:" + h + " w2:" + newBitmap.getWidth() + " h2:" + newBitmap.getHeight());
						}
					}
					bitmapsByPath.put(stickerPath, newBitmap);
					this.bitmap = newBitmap;
					cached = false;
				}
				LogUtil.info("", "STICKER-----BITMAP"+this.bitmap.getWidth()*this.bitmap.getHeight()*4);
				// Freshly loaded bitmaps get their outer border cleared and the next two rows/columns faded.
				if (!cached) {
					int width = this.bitmap.getWidth();
					int height = this.bitmap.getHeight();
					try {
						// Row 0 is cleared wherever row 1 is non-transparent, and the last row
						// wherever it is non-transparent itself; rows 1 and height-2 get alpha 84
						// and rows 2 and height-3 get alpha 168, keeping RGB.
						for (int h_index = 0; h_index < width; h_index++) {
							int pixel = bitmap.getPixel(h_index, 1);
							if (pixel != 0x0) {
								bitmap.setPixel(h_index, 0, 0x0);
							}

							pixel = bitmap.getPixel(h_index, height - 1);
							if (pixel != 0x0) {
								bitmap.setPixel(h_index, height - 1, 0x0);
							}

							pixel = bitmap.getPixel(h_index, 1);
							if (pixel != 0x0) {
								bitmap.setPixel(h_index, 1, (pixel & 0x00ffffff) | 0x54000000);
							}

							pixel = bitmap.getPixel(h_index, height - 2);
							if (pixel != 0x0) {
								bitmap.setPixel(h_index, height - 2, (pixel & 0x00ffffff) | 0x54000000);
							}

							pixel = bitmap.getPixel(h_index, 2);
							if (pixel != 0x0) {
								bitmap.setPixel(h_index, 2, (pixel & 0x00ffffff) | 0xA8000000);
							}

							pixel = bitmap.getPixel(h_index, height - 3);
							if (pixel != 0x0) {
								bitmap.setPixel(h_index, height - 3, (pixel & 0x00ffffff) | 0xA8000000);
							}
						}
						// The side columns follow the same pattern, with each inner column
						// starting and ending one row further in so the corners set by the row
						// pass are left alone.
						for (int w_index = 1; w_index < height - 1; w_index++) {
							int pixel = bitmap.getPixel(0, w_index);
							if (pixel != 0x0) {
								bitmap.setPixel(0, w_index, 0x0);
							}
							pixel = bitmap.getPixel(width - 1, w_index);
							if (pixel != 0x0) {
								bitmap.setPixel(width - 1, w_index, 0x0);
							}
						}
						for (int w_index = 2; w_index < height - 2; w_index++) {
							int pixel = bitmap.getPixel(1, w_index);
							if (pixel != 0x0) {
								bitmap.setPixel(1, w_index, (pixel & 0x00ffffff) | 0x54000000);
							}
							pixel = bitmap.getPixel(width - 2, w_index);
							if (pixel != 0x0) {
								bitmap.setPixel(width - 2, w_index, (pixel & 0x00ffffff) | 0x54000000);
							}
						}
						for (int w_index = 3; w_index < height - 3; w_index++) {
							int pixel = bitmap.getPixel(2, w_index);
							if (pixel != 0x0) {
								bitmap.setPixel(2, w_index, (pixel & 0x00ffffff) | 0xA8000000);
							}
							pixel = bitmap.getPixel(width - 3, w_index);
							if (pixel != 0x0) {
								bitmap.setPixel(width - 3, w_index, (pixel & 0x00ffffff) | 0xA8000000);
							}
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	static int screenWidth;
	static int screenHeight;

	/**
	 * Returns the first keyframe, by array order, whose end is after the time once the time is
	 * past the first start. Before or at the first start it returns the first row; at or after the
	 * last end it returns the last row. Example: rows 0..2 and 2..5, time 3 fails 3 < 2 and
	 * matches 3 < 5.
	 */
	private float[] findMoveKeyframe(float timeValue) {
		if (this.moveKeyframes != null && this.moveKeyframes.length > 0) {
			// timestart timeend x y;
			float[] firstKeyframes = this.moveKeyframes[0];
			if (timeValue <= firstKeyframes[0]) {
				return firstKeyframes;
			}
			float beforKeyframeEnd = firstKeyframes[0];
			float[] lastKeyframes = this.moveKeyframes[this.moveKeyframes.length - 1];
			if (timeValue >= lastKeyframes[1]) {
				return lastKeyframes;
			}
			for (float[] keyframes : this.moveKeyframes) {
				if (timeValue >= beforKeyframeEnd && timeValue < keyframes[1]) {
					return keyframes;
				}
			}
			return null;
		}
		return null;
	}

	@Override
	protected void onRender(float timeValue) {
		// The order matters: the GIF frame is chosen first so updateTexture uploads the current
		// frame before drawing.
		this.time = timeValue;
		loadGifFrame();
		updateTexture();

		GLES20.glEnable(GLES20.GL_BLEND);

		shaderProgram.use();

		float curposX = posX;
		float curposY = posY;
		// Keyframes are in absolute timeline time, so the sticker start is added to the render
		// time; with no match the static posX and posY are used.
		float[] keyframeValue = findMoveKeyframe(startTime + timeValue);
		if (keyframeValue != null) {
			curposX = keyframeValue[2];
			curposY = keyframeValue[3];
		}

		float finalPosX = curposX;
		float finalPosY = curposY;
		float realWidth = this.width;
		float realHeight = this.height;
		int viewSizeX = screenWidth;
		int viewSizeY = screenHeight;
		// With scaling on, size, position and view are multiplied by the player's scale. Example:
		// width 100, scaleX 2 and a large watermark rate of 1.5 give realWidth 300, and x moves
		// left by (300 - 200) / 2 = 50 to absorb the extra growth.
		if(VideoPlayer.useScale){
			float scaleRate = 1.0f;
			if (stickerName != null && stickerName.equalsIgnoreCase("WaterMark")) {
				if (!VideoEditorApplication.isSmallWatermark()) {
					scaleRate = 1.5f;
				}
			}

			float scaleRateX = VideoPlayer.scaleX;
			float scaleRateY = VideoPlayer.scaleY;
			realWidth *= scaleRateX * scaleRate;
			realHeight = scaleRate * scaleRateY * realHeight;
			finalPosX = curposX * scaleRateX;
			finalPosY = curposY * scaleRateY;
			finalPosX -= (realWidth - this.width * scaleRateX) / 2.0f;
			finalPosY -= (realHeight - this.height * scaleRateY) / 2.0f;
			viewSizeX = (int) (viewSizeX * scaleRateX);
			viewSizeY = (int) (viewSizeY * scaleRateY);
		}else {
			// Without scaling, every size and position is divided by the transition speed, e.g. a
			// speed of 2 halves the view, sticker size and position.
			int ts = FxConfig.getTransitionSpeed();
			if (ts != 1) {
				realHeight /= (float) ts;
				viewSizeX = screenWidth / ts;
				viewSizeY = screenHeight / ts;
				realWidth /= (float) ts;
				finalPosY = finalPosY / ts;
				finalPosX = finalPosX / ts;
			}
		}

		shaderProgram.setVec2Uniform("move", finalPosX, finalPosY);
		shaderProgram.setVec2Uniform("view_size", viewSizeX, viewSizeY);
		shaderProgram.setVec2Uniform("size", realWidth, realHeight);
		// The factor is close to pi/180, so a rotation of 90 becomes about 1.573 for the shader's
		// cos and sin.
		shaderProgram.setFloatUniform("rotation", 0.017477f * this.rotation);

		// Fading is switched off here whatever isFadeShow holds, so fadeAlpha stays 1.
		shaderProgram.setIntUniform("isFadeEnable", 0);
		shaderProgram.setTime(timeValue);
		shaderProgram.setFloatUniform("speedx", speedX);
		shaderProgram.setFloatUniform("speedy", speedY);

		shaderProgram.setIntUniform("doodleOrNot", this.doodleOrNot);

		shaderProgram.bindTexture(0, textureBinder);
		quad.draw();

		shaderProgram.unuse();

		GLES20.glDisable(GLES20.GL_BLEND);
	}

	@Override
	public void setParameter(String name, String value) {
		// Names are compared by reference, so only string instances identical to these literals,
		// such as other compile-time constants, match. Each setter flags dirty only when the value
		// changes.
		if (name == "stickerName") {
			if (this.stickerName == null || this.stickerName.equals(value) == false) {
				this.stickerName = value;
				dirty = true;
			}
		} else if (name == "stickerPath") {
			if (this.stickerPath == null || this.stickerPath.equals(value) == false) {
				this.stickerPath = value;
				dirty = true;
			}
		}  else if (name ==  "stickerResId") {
			// parseInt and parseFloat throw on non-numeric values in these branches.
			if (this.stickerResId != Integer.parseInt(value)) {
				this.stickerResId = Integer.parseInt(value);
				dirty = true;
			}
		} else if (name == "stickerRotation") {
			if (this.rotation != Float.parseFloat(value)) {
				this.rotation = Float.parseFloat(value);
				dirty = true;
			}
		} else if (name == "stickerPosX") {
			if (this.posX != Float.parseFloat(value)) {
				this.posX = Float.parseFloat(value);
				dirty = true;
			}
		} else if (name == "stickerPosY") {
			if (this.posY != Float.parseFloat(value)) {
				this.posY = Float.parseFloat(value);
				dirty = true;
			}
		} else if (name == "stickerMoveStr") {
			if (this.moveStr == null || this.moveStr.equals(value) == false) {
				this.moveStr = value;
				// An empty or null string clears the keyframes. Otherwise, e.g.
				// "0_2_100_200,2_5_300_400" gives two rows; an entry with fewer than four fields
				// leaves zeros and one with more throws.
				if (TextUtils.isEmpty(this.moveStr) != false) {
					this.moveKeyframes = null;
				} else {
                    String[] moveRanges =this.moveStr.split(",");
                    this.moveKeyframes=new float[moveRanges.length][4];
                    for (int i = 0; i < moveRanges.length; i++) {
                        String keyframeValueStr = moveRanges[i];
                        String[] keyframeStrs = keyframeValueStr.split("_");
                        float[] keyframe = new float[4];
                        for (int j = 0; j < keyframeStrs.length; j++) {
                            keyframe[j] = Float.parseFloat(keyframeStrs[j]);
                        }
                        this.moveKeyframes[i]=keyframe;
                    }
                }
				dirty = true;
			}
		} else if (name == "stickerWidth") {
			if (this.width != Float.parseFloat(value)) {
				this.width = Float.parseFloat(value);
				dirty = true;
			}
		} else if (name == "stickerHeight") {
			if (this.height != Float.parseFloat(value)) {
				this.height = Float.parseFloat(value);
				dirty = true;
			}
		} else if (name == "stickerStartTime") {
			if (this.startTime != Float.parseFloat(value)) {
				this.startTime = Float.parseFloat(value);
				dirty = true;
			}
		} else if (name == "stickerEndTime") {
			if (this.endTime != Float.parseFloat(value)) {
				this.endTime = Float.parseFloat(value);
				dirty = true;
			}
		} else if (name == "stickerType") {
			if (this.stickerType == null || this.stickerType.equals(value) == false) {
				this.stickerType = value;
				dirty = true;
			}
		} else if (name == "isFadeShow") {
			if (this.isFadeShow != Integer.parseInt(value)) {
				this.isFadeShow = Integer.parseInt(value);
				dirty = true;
			}
		} else if (name == "doodleOrNot") {
			if (this.doodleOrNot != Integer.parseInt(value)) {
				this.doodleOrNot = Integer.parseInt(value);
				dirty = true;
			}
		} else if (name == "end") {
			if (dirty == true) {
				loadBitmap();
			}
		}
	}
}
