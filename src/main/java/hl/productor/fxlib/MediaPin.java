/*
 * Feeds one media clip (a still picture, a video or the live camera) into an FxFrame render
 * target, either for on-screen preview or for frame-by-frame export. Each prepareFromMode call
 * clears the screen and then handles the source type. A picture is decoded to a bitmap, optionally
 * cropped and rotated, and uploaded. A preview video takes the latest MediaPlayer frame through a
 * SurfaceTexture. An exported video steps a MediaCodecDecoder or the VideoProvider until a frame
 * reaches the next 0.04 s output timestamp. The player, SurfaceTextures, decoders, decode buffer,
 * current file and clip start time are static and shared by every instance. The crop rectangle,
 * rotation, counters and decode times belong to each pin.
 */
package hl.productor.fxlib;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.umeng.analytics.MobclickAgent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import hl.productor.codec.MediaCodecDecoder;
import hl.productor.engine.VideoPlayer;
import media.video.music.slideshow.effect.ExportState;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.CameraActivity;
import media.video.music.slideshow.effect.activity.EditorActivity;
import media.video.music.slideshow.effect.fx.FxVolumeManager;
import media.video.music.slideshow.effect.model.ClipInfo;
import media.video.music.slideshow.effect.model.MediaClip2;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.ExportCrashUtil;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.TimeUtil;
import media.video.music.slideshow.effect.videoinfo.BitmapFilter;

@SuppressLint("NewApi")
public class MediaPin implements SurfaceTexture.OnFrameAvailableListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, Renderable {
	/**
	 * Source type of the pin most recently prepared by prepareFromMode, shared across all
	 * instances; sourceType below is this pin's own type.
	 */
	public static MediaType mediaType=MediaType.Unknown;
	MediaType sourceType = MediaType.Unknown;
	String sourcePath = "";

	Bitmap previewBitmap = null;
	FxFrame renderer = null;
	/**
	 * Single MediaPlayer shared by every pin; it is created in loadForPreviewVideo and set to null
	 * by the release, stop and error-recovery paths.
	 */
	static MediaPlayer player = null;
	static SurfaceTexture cameraTexture = null;
	static FxFrame cameraRenderer = null;
	static ShaderProgram cameraShader = null;

	static Quad cameraQuad = null;

	static SurfaceTexture videoTexture = null;
	static FxFrame videoRenderer = null;
	static ShaderProgram videoShader = null;

	static Quad videoQuad = null;

	/**
	 * Frame source for exports when FxConfig.cacheEnabled is false; clearVideoState creates it
	 * once if it is still null.
	 */
	static VideoProvider videoProvider = null;

	/**
	 * Direct, native-order buffer that VideoProvider.nextFrame fills with one frame;
	 * clearVideoState allocates it once with room for bufferWidth x bufferHeight pixels.
	 */
	public static ByteBuffer decodeBuffer = null;

	/**
	 * File whose decoder or player is currently loaded; prepareFromMode compares sourcePath
	 * against it to decide when to reload.
	 */
	private static String currentVideoFile = "";
	/**
	 * Adjusted clip duration from the previous export call; it is the value clipDurationStatic had
	 * before the current call overwrote it.
	 */
	static float prevClipDuration;
	static float clipDurationStatic;
	/**
	 * Global timeline time, in seconds, at which the loaded video clip starts; clip switches and
	 * the preview wrap-back loop move it.
	 */
	private static float currentVideoStartTime = 0f;
	/**
	 * Seconds per source frame, set to 1 / FPS when the VideoProvider path loads a clip; for
	 * example, 25 fps gives 0.04.
	 */
	double videoTimeStep;
	/**
	 * Pixel budget for decodeBuffer; the VideoProvider path halves the decode size until width x
	 * height fits within bufferWidth x bufferHeight.
	 */
	static int bufferWidth = FxConfig.thumbWidth;
	static int bufferHeight = FxConfig.fullHdLongSide;

	public static MediaPin instance = null;
	public static boolean videoPlaying = false;
	/**
	 * Counts picture frames emitted in Output mode; each one is assumed to take 0.04 s when the
	 * export delay adjustment is computed.
	 */
	public static int latestPicOutputCount = 0;

	public static MediaCodecDecoder mediaCodecDecoder = null;

	/**
	 * Read column-major, like the SurfaceTexture matrix it replaces, this maps texture coordinate
	 * (u, v) to (u, 1 - v).
	 */
	public static final float[] identityMatrix = new float[] {
		1.0f, 0.0f, 0.0f, 0.0f,
		0.0f, -1.0f, 0.0f, 0.0f,
		0.0f, 0.0f, 1.0f, 0.0f,
		0.0f, 1.0f, 0.0f, 1.0f
	};

	/**
	 * Column-major, this swaps the axes: (u, v) becomes (v, u).
	 */
	public static final float[] matrix90 = new float[] {
		0.0f, 1.0f, 0.0f, 0.0f,
		1.0f, 0.0f, 0.0f, 0.0f,
		0.0f, 0.0f, 1.0f, 0.0f,
		0.0f, 0.0f, 0.0f, 1.0f
	};

	/**
	 * Column-major, this maps (u, v) to (1 - u, v).
	 */
	public static final float[] matrix180 = new float[] {
		-1.0f, 0.0f, 0.0f, 0.0f,
		0.0f, 1.0f, 0.0f, 0.0f,
		0.0f, 0.0f, 1.0f, 0.0f,
		1.0f, 0.0f, 0.0f, 1.0f
	};

	/**
	 * Column-major, this maps (u, v) to (1 - v, 1 - u).
	 */
	public static final float[] matrix270 = new float[] {
		0.0f, -1.0f, 0.0f, 0.0f,
		-1.0f, 0.0f, 0.0f, 0.0f,
		0.0f, 0.0f, 1.0f, 0.0f,
		1.0f, 1.0f, 0.0f, 1.0f
	};

	/**
	 * Set to true by each hardware draw call; if it is false when releaseDecoder runs, caching is
	 * disabled and GPU details are reported.
	 */
	public static boolean hwDecodeOk = true;
	/**
	 * Frames received since the last preview load. A count above 1 ends the first-play state, and
	 * 0 keeps prepareFromMode waiting for data.
	 */
	public static int videoFrameCount = 0;

	public MediaPin() {
		LogUtil.info("MediaPin", "MediaPin construct");
		LogUtil.info("TimeTag", "GLObjectManager.AddObject MediaPin()");
		// Registers with FrameManager so the pin joins the frame lifecycle at construction.
		FrameManager.register(this);
	}

	/**
	 * Zeroes the decode and offset times, so the next export clip starts comparing decoded
	 * timestamps from 0.
	 */
	public void resetTimes(){
		videoDecTime = 0.0f;
		prevVideoDecTime = 0.0f;
		videoTimeOffset = 0.0f;
		outputTimeOffset = 0.0f;
	}

	/**
	 * Lazily creates the shared instance used by the static play, pause, seek and stop helpers;
	 * clearVideoState sets it back to null.
	 */
	public static MediaPin getInstance() {
		if (instance == null) {
			instance = new MediaPin();
		}
		return instance;
	}

	/**
	 * Swallows any exception from stop or release; player stays non-null only if one of those
	 * calls throws.
	 */
	public static void releasePlayer() {
		try {
			if (player != null) {
				player.stop();
				player.release();
				videoPlaying = false;
				player = null;
				LogUtil.info("MediaPin", "SET_PLAYER_NULL releaseMediaPlayer");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets playback and file state and drops the shared instance, but keeps videoProvider and
	 * decodeBuffer once they have been created.
	 */
	public static void clearVideoState() {
		resetVideoFilePath();
		LogUtil.info("ClearVideoPath", "MediaPin.clear");
		releasePlayer();
		instance = null;
		if (videoProvider == null) {
			videoProvider = new VideoProvider();
		}
		if (decodeBuffer == null) {
			// A stored setting other than -1 overrides GlEnvState.alignment before the buffer size
			// is chosen.
			int tmpVar = SettingsUtil
					.getInt(VideoEditorApplication.getInstance(), -1);
			if (tmpVar != -1) {
				GlEnvState.alignment = tmpVar;
			}
			LogUtil
					.info(
							"MediaPin",
							"clear OpenGLEnvVariables.videoDecFmtIsRGB24OrNot ="
									+ GlEnvState.alignment);
			// Alignment 1 sizes the buffer at three bytes per pixel and any other value at two,
			// each with 128 spare bytes.
			if (GlEnvState.alignment == 1)
			{
				decodeBuffer = ByteBuffer.allocateDirect(
						bufferWidth * bufferHeight * 3 + 128).order(
						ByteOrder.nativeOrder());
			} else {
				decodeBuffer = ByteBuffer.allocateDirect(
						bufferWidth * bufferHeight * 2 + 128).order(
						ByteOrder.nativeOrder());
			}
		}
	}

	public MediaClip2 clip = null;

	public void setClip(MediaClip2 clip) {
		this.clip = clip;
	}

	public void setSourcePath(String path) {
		sourcePath = path;
	}

	public void setSourceType(MediaType type) {
		sourceType = type;
	}

	public MediaType getSourceType() {
		return sourceType;
	}

	public void setRenderer(FxFrame fb) {
		renderer = fb;
	}

	public FxFrame getRenderer() {
		return renderer;
	}

	boolean rotationFixed = false;
	int rotateDegree = 0;

	/**
	 * Stores the rotation and applies it to the renderer at once, so setRenderer must have been
	 * called first. The fixed flag stops loadForPreviewImage from replacing the degree with the
	 * file's own rotation.
	 */
	public void applyRotation(boolean fixed, int rotation) {
		rotationFixed = fixed;
		rotateDegree = rotation;
		updateRotation();
	}

	public void updateRotation() {
		getRenderer().setRotation(rotateDegree);
	}

	public static void resetVideoFilePath() {
		LogUtil.info("ClearVideoPath", "MediaPin.resetVideoFilePath");
		currentVideoFile = "";
		videoPlaying = false;
	}

	/**
	 * Checks whether the decoder's SurfaceTexture matrix already matches its rotation tag. For
	 * plus or minus 90 a swapping matrix has a large element [1], and below 0.1 counts as no swap.
	 * For 180, element [0] above -0.7 counts as no horizontal mirror. Each call that finds a
	 * mismatch also clears FxConfig.showHints and increments FxConfig.selectedIndex.
	 */
	boolean isRotationValid(){
		boolean isValid = true;

		if (mediaCodecDecoder.rotation == -90) {
			if (Math.abs(textureMatrix[1]) < 0.1f) {
				FxConfig.showHints = false;
				FxConfig.selectedIndex++;
				isValid = false;
			}
		}
		else
		if (mediaCodecDecoder.rotation == 90) {
			if (Math.abs(textureMatrix[1]) < 0.1f) {
				FxConfig.showHints = false;
				FxConfig.selectedIndex++;
				isValid = false;
			}
		}
		else
		if (mediaCodecDecoder.rotation == 180) {
			if (textureMatrix[0] > -0.7f) {
				FxConfig.showHints = false;
				FxConfig.selectedIndex++;
				isValid = false;
			}
		}

		return isValid;
	}

	/**
	 * Keeps calling decodeFrame until the decoder reports a frame, then latches it into the
	 * SurfaceTexture before the matrix is read. getTransformMatrix is only meaningful after
	 * updateTexImage.
	 */
	public void drawDecodedFrame() {
		int videoWidth = mediaCodecDecoder.width;
		int videoHeight = mediaCodecDecoder.height;

		mediaCodecDecoder.decodeFrame();
		while(!mediaCodecDecoder.hasFrame()){
			mediaCodecDecoder.decodeFrame();
		}

		SurfaceTexture tex = mediaCodecDecoder.getSurfaceTexture();
		tex.updateTexImage();
		tex.getTransformMatrix(textureMatrix);

		LogUtil.info("MediaPin", "mMediaCodecDecoder.rotation = " + mediaCodecDecoder.rotation);

		hwDecodeOk = true;

		// Renderer rotation is reset first so that a value left over from a previous frame never
		// carries over. For a quarter-turn the reported width and height are swapped, because the
		// renderer rotates the frame rather than the matrix.
		renderer.setRotation(0);
		// Each branch condition calls isRotationValid again, so its counter side effect can run
		// more than once for a single frame.
		if (!isRotationValid() && mediaCodecDecoder.rotation == -90) {
			renderer.setRotation(270);
			videoWidth = mediaCodecDecoder.height;
			videoHeight = mediaCodecDecoder.width;
		}
		else
		if (!isRotationValid() && mediaCodecDecoder.rotation == 90) {
			renderer.setRotation(90);
			videoWidth = mediaCodecDecoder.height;
			videoHeight = mediaCodecDecoder.width;
		}
		else
		if (mediaCodecDecoder.rotation == 180) {
			if (!isRotationValid()) {
				renderer.setRotation(180);
			}
			else {
				// A 180 tag with a mirrored matrix gets the fixed matrix180 in place of the
				// decoder's own matrix, and renderer rotation stays 0.
				textureMatrix = matrix180.clone();
			}
		}
		
		LogUtil.info("MediaPin", "videoMatrix =" + textureMatrix[0] + ",      " + textureMatrix[1]+ ",     " + textureMatrix[2]+ ",     " + textureMatrix[3]+ "\n" +
    			"               " + textureMatrix[4]+ ",         " + textureMatrix[5]+ ",         " + textureMatrix[6]+ ",         " + textureMatrix[7]+ "\n" +
				"               " + textureMatrix[8]+ ",         " + textureMatrix[9]+ ",         " + textureMatrix[10]+ ",        " + textureMatrix[11]+ "\n" +
				"               " + textureMatrix[12]+ ",        " + textureMatrix[13]+ ",        " + textureMatrix[14]+ ",        " + textureMatrix[15]);


		FxFrame renderFrame = mediaCodecDecoder.getFrame();
		renderer.renderWithMatrix(renderFrame, textureMatrix, videoWidth, videoHeight);

		// Hands the output buffer back to the decoder once drawing is done; the next decodeFrame
		// depends on it being returned.
		mediaCodecDecoder.releaseFrame();

	}

	/**
	 * Draws the next decoded frame rotated by the user's angle and cropped to a centred square of
	 * the output.
	 */
	public void drawRotatedFrame(int outputWidth, int outputHeight, int rotation) {

		mediaCodecDecoder.decodeFrame();
		while(!mediaCodecDecoder.hasFrame()){
			mediaCodecDecoder.decodeFrame();
		}
		SurfaceTexture tex = mediaCodecDecoder.getSurfaceTexture();
		tex.updateTexImage();
		tex.getTransformMatrix(textureMatrix);

		hwDecodeOk = true;
		// Java's remainder keeps the sign, so 450 becomes 90 and -450 becomes -90. This is why
		// each branch below accepts both a positive and a negative form.
		int rotation1 = (rotation % 360);
		LogUtil.info( "MediaPin", "mMediaCodecDecoder.rotation = " + mediaCodecDecoder.rotation + "rotation1=" + rotation1);

		renderer.setRotation(0);
		if (rotation1 == 0) {
			// When the decoder matrix matches a non-zero tag, a fixed matrix replaces it.
			// Otherwise the renderer applies the rotation itself.
			if (isRotationValid() && mediaCodecDecoder.rotation != 0) {
				textureMatrix = identityMatrix.clone();
			}
			else {
				renderer.setRotation(0);
			}
		} else
		if (rotation1 == 90 || rotation1 == -270) {
			if (isRotationValid() && mediaCodecDecoder.rotation != 0) {
				textureMatrix = matrix90.clone();
			}
			else {
				renderer.setRotation(90);
			}
		}
		else
		if (rotation1 == 180 || rotation1 == -180) {
			if (isRotationValid() && mediaCodecDecoder.rotation != 0) {
				textureMatrix = matrix180.clone();
			}
			else {
				renderer.setRotation(180);
			}
		}
		else
		if (rotation1 == -90 || rotation1 == 270) {
			if (isRotationValid() && mediaCodecDecoder.rotation != 0) {
				textureMatrix = matrix270.clone();
			}
			else {
				renderer.setRotation(270);
			}
		}

		FxFrame renderFrame = mediaCodecDecoder.getFrame();
		// Centres a square whose side is the shorter output side. For example, 720x1280 gives the
		// rectangle x 0, y 280, 720x720.
		if (outputHeight >= outputWidth) {
			renderer.drawFrame(renderFrame, textureMatrix, outputWidth, outputHeight, 0, (outputHeight - outputWidth) / 2, outputWidth, outputWidth);
		}
		else {
			renderer.drawFrame(renderFrame, textureMatrix, outputWidth, outputHeight, (outputWidth - outputHeight) / 2, 0, outputHeight, outputHeight);
		}

		mediaCodecDecoder.releaseFrame();
	}

	/**
	 * Same decoding and rotation choice as drawRotatedFrame, but it draws the pin's own crop
	 * rectangle (topLeftX, topLeftY, adjustWidth, adjustHeight) instead of a centred square.
	 */
	public void drawCutFrame(int outputWidth, int outputHeight, int rotation) {
		mediaCodecDecoder.decodeFrame();

		while(!mediaCodecDecoder.hasFrame()){
			mediaCodecDecoder.decodeFrame();
		}

		SurfaceTexture tex = mediaCodecDecoder.getSurfaceTexture();
		tex.updateTexImage();
		tex.getTransformMatrix(textureMatrix);

		hwDecodeOk = true;

		LogUtil.info("MediaPin", "mMediaCodecDecoder.rotation = " + mediaCodecDecoder.rotation);

		int rotation1 = (rotation % 360);
		LogUtil.info( "MediaPin", "mMediaCodecDecoder.rotation = " + mediaCodecDecoder.rotation + "rotation1=" + rotation1);

		renderer.setRotation(0);
		if (rotation1 == 0) {
			if (isRotationValid() && mediaCodecDecoder.rotation != 0) {
				textureMatrix = identityMatrix.clone();
			}
			else {
				renderer.setRotation(0);
			}
		} else
		if (rotation1 == 90 || rotation1 == -270) {
			if (isRotationValid() && mediaCodecDecoder.rotation != 0) {
				textureMatrix = matrix90.clone();
			}
			else {
				renderer.setRotation(90);
			}
		}
		else
		if (rotation1 == 180 || rotation1 == -180) {
			if (isRotationValid() && mediaCodecDecoder.rotation != 0) {
				textureMatrix = matrix180.clone();
			}
			else {
				renderer.setRotation(180);
			}
		}
		else
		if (rotation1 == -90 || rotation1 == 270) {
			if (isRotationValid() && mediaCodecDecoder.rotation != 0) {
				textureMatrix = matrix270.clone();
			}
			else {
				renderer.setRotation(270);
			}
		}

		FxFrame renderFrame = mediaCodecDecoder.getFrame();
		renderer.drawFrame(renderFrame, textureMatrix, outputWidth, outputHeight,  topLeftX , topLeftY , adjustWidth, adjustHeight);

		mediaCodecDecoder.releaseFrame();
	}

	/**
	 * Stops and drops the shared decoder, so the next loadVideo creates a new one. When the last
	 * hardware draw did not set hwDecodeOk, caching is turned off and an analytics event is sent
	 * with the device model and GL vendor/version.
	 */
	public static void releaseDecoder() {
		if (mediaCodecDecoder != null) {
			mediaCodecDecoder.stopDecoder();

			LogUtil.info("MediaPin", "mMediaCodecDecoder stop begin");

			mediaCodecDecoder = null;
		}

		if (hwDecodeOk == false) {
			FxConfig.cacheEnabled = false;
			FxConfig.needsRestart = false;

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("model", DeviceUtil.getDeviceModel());
			map.put("gpu", GlEnvState.glVendor + "_" + GlEnvState.glVersion);
			MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "HW_DECODER_ABORT_GPU_INFO", map);
		}
	}

	/**
	 * Creates a decoder only when none exists, so a new file needs releaseDecoder first. The
	 * export path does this whenever a file was already loaded.
	 */
	public static void loadVideo(String noms) {
		if(mediaCodecDecoder == null) {
			mediaCodecDecoder = new MediaCodecDecoder();

			LogUtil.info("MediaPin", "mMediaCodecDecoder LoadVideo begin");
			mediaCodecDecoder.setDecodeMode(VideoPlayer.hwDecodeMode);
			mediaCodecDecoder.setSourcePath(noms);
		}
	}

	/**
	 * Time is in microseconds; the call is ignored if no decoder has been loaded.
	 */
	public static void setStartTime(long timeUs){
		if (mediaCodecDecoder != null) {
			mediaCodecDecoder.setStartTime(timeUs);

			LogUtil.info("MediaPin", "mMediaCodecDecoder setStartTime okay");
		}
	}

	public static void setEndTime(long timeUs){
		if (mediaCodecDecoder != null) {
			mediaCodecDecoder.setEndTime(timeUs);

			LogUtil.info("MediaPin", "mMediaCodecDecoder setEndTime okay");
		}
	}

	/**
	 * Holds the blurred background built for pictures; it becomes renderer's parent when OpenGL
	 * and caching are enabled.
	 */
	FxFrame bitmapRenderer = new FxFrame();
	boolean initialized = false;
	public boolean bitmapUpdated = false; // set once the renderer is updated from the bitmap
	/**
	 * Transform filled by SurfaceTexture.getTransformMatrix or replaced by one of the fixed
	 * matrices; it is passed to the renderer with each frame.
	 */
	float[] textureMatrix = new float[16];
	// set by onFrameAvailable
	boolean frameAvailable = false;
	final int frameCacheSize = 50;
	/**
	 * Set by the init methods; nothing in this class reads it back.
	 */
	boolean ready = true;
	Bitmap backgroundBitmap = null;
	
	/**
	 * Size the export decoder produces for the current clip; the VideoProvider path rounds it and
	 * may halve it.
	 */
	int decodeWidth = 0;
	int decodeHeight=0;
	float videoVolume = 1;
	boolean outputEnd = false;
	public int frameCounter = 0;
	public int previewFrameCount = 0;			//for record frame number of current video clip
	private static boolean preparePlay = false;

	/**
	 * Allocates the GL resources for this pin's source type, so it runs with a GL context current.
	 * Pictures stay uninitialized until loadForPreviewImage decodes them, while unknown types are
	 * marked initialized at once.
	 */
	@Override
	public void onCreate() {
		if (sourceType == MediaType.Image) {
			// nothing to initialize
		} else if (sourceType == MediaType.Video) {
			initVideoResources();
		} else if (sourceType == MediaType.Camera) {
			initCameraResources();
		} else // null type continue to render
		{
			initialized = true;
		}
	}

	/**
	 * Prepares this pin's renderer for the frame at timeline position tmpPos. It returns false
	 * when a texture is invalid, the background upload fails, or a preview video has no frame yet,
	 * and true otherwise. otherPin is the pin being blended with, if any; tmpClip supplies
	 * duration, trims and the clip's global start time.
	 */
	public boolean prepareFromMode(RenderMode newMode, float tmpPos, MediaPin otherPin, MediaClip2 tmpClip) {
		// Clears to the retry-dependent colour before any early return, so a failed prepare still
		// leaves a cleared frame.
		clearScreen();
		if (bitmapRenderer.isTextureValid() == false
				|| renderer.isTextureValid() == false) {
			return false;
		}
		mediaType = sourceType;
		if (sourceType == MediaType.Image) {
			{
				TimeUtil.startTimer();
				// At position 0 with rotated output, the upload flag is cleared so the picture is
				// uploaded again in the current orientation.
				if (FxRenderer.isOutputRotated() && tmpPos == 0) {
					LogUtil.info("MediaPin",
							"the PrepareFromMode output state need to be synced");
					bitmapUpdated = false;
				}
				if(sourceType == MediaType.Image){
					FxConfig.setTransitionSpeed(1);
				}
				// The bitmap is decoded only when it has not been uploaded yet and is not already
				// in memory.
				if (!bitmapUpdated && previewBitmap == null) {
					LogUtil.info("MediaPin",
							"PrepareFromMode bitmap_updated:" + bitmapUpdated + " previewBitmap:" + previewBitmap);
					if (newMode == RenderMode.Output) {
						ExportCrashUtil.getInstance().saveCurrentClip(sourcePath, "clip_image");
					}
					loadForPreviewImage();
					LogUtil.info("MediaPin", "PrepareFromMode rotation:" + rotateDegree);
					LogUtil.info("MediaPin","PrepareFromMode timeGap:" + TimeUtil.getElapsedTime());
				}

				if(newMode == RenderMode.Output){
					latestPicOutputCount++;
				}
				Bitmap bkBitmap = null;
				if (!bitmapUpdated && previewBitmap != null) {
					// Builds the background from a 30x30 thumbnail of the picture, adjusts it,
					// composites it over the transparency bitmap, and uploads it to
					// bitmapRenderer. If that upload fails, the background bitmap is recycled and
					// prepare returns false.
					if (FxConfig.useOpenGL && FxConfig.enableCache) {
						// generate the background bitmap and composite it first
						Bitmap mThumbBitmap = ThumbnailUtils.extractThumbnail(previewBitmap, 30, 30);
						int frameRate = mThumbBitmap.getWidth() / 20;
						mThumbBitmap = BitmapFilter.scaleBitmap(mThumbBitmap, frameRate, true);
						mThumbBitmap = BitmapFilter.adjustBitmap(mThumbBitmap, 0.8f, 1f, 0.5f, 0, true);
						bkBitmap = FileUtil.composite(mThumbBitmap, EditorActivity.getTransparencyBitmap(),true);
						bitmapUpdated = bitmapRenderer.updateFromBitmap(bkBitmap, false);
						if(!bitmapUpdated) {
							if(!bkBitmap.isRecycled())
							{
								bkBitmap.recycle();
								LogUtil.info("MediaPin","PrepareFromMode bkBitmap.isRecycled()~");
							}
							System.gc();
							return false;
						}
						renderer.setParent(bitmapRenderer);
					}
					// A null config means the bitmap is not in a publicly known format; the else
					// branch copies it to ARGB_8888 before uploading.
					if (previewBitmap.getConfig() != null) {
						if(isFullScreenCrop()) {  //no crop, full screen
							if (newMode == RenderMode.Output) {
								LogUtil.info("MediaPin", "updateFromBitmap renderTime =" + tmpPos);
							}
							bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
						}
						else{
							// Converts the crop rectangle from picture coordinates to bitmap
							// pixels. For example, a 4000x3000 picture decoded at 1333x999 gives
							// 999 / 3000 = 0.333, so topLeftX 300 becomes 99.
							float scaleFactor = (float) ((Math.min(previewBitmap.getHeight(), previewBitmap.getWidth()) + 0.0) / (Math.min(picHeight, picWidth) + 0.0));
							LogUtil.info("MediaPin", "Bitmap scaleFactor = " + scaleFactor);
							LogUtil.info("MediaPin", "bitmap size:" + previewBitmap.getWidth() + "x" + previewBitmap.getHeight());

							LogUtil.info("MediaPin", "topleftXLoc=" + topLeftX + "topleftYLoc=" + topLeftY + "adjustWidth=" + adjustWidth + "adjustHeight=" + adjustHeight);
							LogUtil.info("MediaPin", "picWidth=" + picWidth + "picHeight=" + picHeight + "previewBmp width = " + previewBitmap.getWidth() + "previewBmp width = " + previewBitmap.getHeight());
							LogUtil.info("MediaPin:", "Rotate pic " + rotation);

							renderer.setRotation(rotation);
							LogUtil.info("MediaPin:", "set pic rotation " + rotation);
							// All-zero crop fields mean no crop: the CPU path uploads the whole
							// bitmap and the GPU path draws a centred square. A crop equal to the
							// whole picture uploads in full. Any other crop is scaled and drawn as
							// a sub-bitmap.
							if (rotation % 180 == 0) {
								if (previewBitmap.getWidth() > previewBitmap.getHeight()) {
									if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
										if (!FxConfig.useGpuRender) {
											bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
										}
										else {
											bitmapUpdated = renderer.drawSubBitmap(previewBitmap, (previewBitmap.getWidth() - previewBitmap.getHeight()) / 2, 0,
													previewBitmap.getHeight(), previewBitmap.getHeight());
										}
									} else if (topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth && adjustHeight == picHeight) {
										bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);

									} else {
										bitmapUpdated = renderer.drawSubBitmap(previewBitmap, (int) ((0 + topLeftX) * scaleFactor), (int) ((0 + topLeftY) * scaleFactor), (int) ((0 + adjustWidth) * scaleFactor), (int) ((0 + adjustHeight) * scaleFactor));
									}
								} else {
									if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
										if (!FxConfig.useGpuRender) {
											bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
										} else {
											bitmapUpdated = renderer.drawSubBitmap(previewBitmap, 0, (previewBitmap.getHeight() - previewBitmap.getWidth()) / 2, previewBitmap.getWidth(), previewBitmap.getWidth());
										}
									} else if (topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth && adjustHeight == picHeight) {
										bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);

									} else {
										bitmapUpdated = renderer.drawSubBitmap(previewBitmap, (int) ((0 + topLeftX) * scaleFactor), (int) ((0 + topLeftY) * scaleFactor), (int) ((0 + adjustWidth) * scaleFactor), (int) ((0 + adjustHeight) * scaleFactor));
									}
								}
							}
							else {
								// For 90 or 270 degrees, the whole-picture test compares
								// adjustHeight with picWidth and adjustWidth with picHeight,
								// because the crop is given in rotated axes.
								if (previewBitmap.getWidth() > previewBitmap.getHeight()) {
									if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
										if (!FxConfig.useGpuRender) {
											bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
										}
										else {
											bitmapUpdated = renderer.drawSubBitmap(previewBitmap, 0, (previewBitmap.getWidth() - previewBitmap.getHeight()) / 2,
													previewBitmap.getHeight(), previewBitmap.getHeight());
										}
									} else if (topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth && adjustWidth == picHeight) {
										bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);

									} else {
										bitmapUpdated = renderer.drawSubBitmap(previewBitmap, (int) ((0 + topLeftX) * scaleFactor), (int) ((0 + topLeftY) * scaleFactor), (int) ((0 + adjustWidth) * scaleFactor), (int) ((0 + adjustHeight) * scaleFactor));
									}
								} else {
									if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
										if (!FxConfig.useGpuRender) {
											bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
										} else {
											bitmapUpdated = renderer.drawSubBitmap(previewBitmap, (previewBitmap.getHeight() - previewBitmap.getWidth()) / 2, 0, previewBitmap.getWidth(), previewBitmap.getWidth());
										}
									} else if (topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth && adjustWidth == picHeight) {
										bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
									} else {
										bitmapUpdated = renderer.drawSubBitmap(previewBitmap, (int) ((0 + topLeftX) * scaleFactor), (int) ((0 + topLeftY) * scaleFactor), (int) ((0 + adjustWidth) * scaleFactor), (int) ((0 + adjustHeight) * scaleFactor));
									}
								}
							}
						}
					} else {
						Bitmap bmpDst = previewBitmap.copy(
								Bitmap.Config.ARGB_8888, true);
						if(isFullScreenCrop())
						{
							bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
						}
						else {
							float scaleFactor = (float) ((Math.min(bmpDst.getHeight(), bmpDst.getWidth()) + 0.0) / (Math.min(picHeight, picWidth) + 0.0));
							LogUtil.info("MediaPin", "Bitmap scaleFactor = " + scaleFactor);
							renderer.setRotation(rotation);
							LogUtil.info("MediaPin:", "set pic rotation " + rotation);
							if (rotation % 180 == 0) {
								if (bmpDst.getWidth() > bmpDst.getHeight()) {
									if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
										if (!FxConfig.useGpuRender) {
											bitmapUpdated = renderer.updateFromBitmap(bmpDst, true);
										} else {
											bitmapUpdated = renderer.drawSubBitmap(bmpDst, (bmpDst.getWidth() - bmpDst.getHeight()) / 2, 0,
													bmpDst.getHeight(), bmpDst.getHeight());
										}
									} else if (topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth && adjustHeight == picHeight) {
										bitmapUpdated = renderer.updateFromBitmap(bmpDst, true);

									} else {
										bitmapUpdated = renderer.drawSubBitmap(bmpDst, (int) ((0 + topLeftX) * scaleFactor), (int) ((0 + topLeftY) * scaleFactor), (int) ((0 + adjustWidth) * scaleFactor), (int) ((0 + adjustHeight) * scaleFactor));
									}
								} else {
									if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
										if (!FxConfig.useGpuRender) {
											bitmapUpdated = renderer.updateFromBitmap(bmpDst, true);
										} else {
											bitmapUpdated = renderer.drawSubBitmap(bmpDst, (bmpDst.getHeight() - bmpDst.getWidth()) / 2, 0,
													bmpDst.getWidth(), bmpDst.getWidth());
										}
									} else if (topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth && adjustHeight == picHeight) {
										bitmapUpdated = renderer.updateFromBitmap(bmpDst, true);
									} else {
										bitmapUpdated = renderer.drawSubBitmap(bmpDst, (int) ((0 + topLeftX) * scaleFactor), (int) ((0 + topLeftY) * scaleFactor), (int) ((0 + adjustWidth) * scaleFactor), (int) ((0 + adjustHeight) * scaleFactor));
									}
								}
							} else {
								if (bmpDst.getWidth() > bmpDst.getHeight()) {
									if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
										if (!FxConfig.useGpuRender) {
											bitmapUpdated = renderer.updateFromBitmap(bmpDst, true);
										} else {
											bitmapUpdated = renderer.drawSubBitmap(bmpDst, 0, (bmpDst.getWidth() - bmpDst.getHeight()) / 2,
													bmpDst.getHeight(), bmpDst.getHeight());
										}
									} else if (topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth && adjustWidth == picHeight) {
										bitmapUpdated = renderer.updateFromBitmap(bmpDst, true);
									} else {
										bitmapUpdated = renderer.drawSubBitmap(bmpDst, (int) ((0 + topLeftX) * scaleFactor), (int) ((0 + topLeftY) * scaleFactor), (int) ((0 + adjustWidth) * scaleFactor), (int) ((0 + adjustHeight) * scaleFactor));
									}
								} else {
									if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
										if (!FxConfig.useGpuRender) {
											bitmapUpdated = renderer.updateFromBitmap(bmpDst, true);
										} else {
											bitmapUpdated = renderer.drawSubBitmap(bmpDst, 0, (bmpDst.getHeight() - bmpDst.getWidth()) / 2, bmpDst.getWidth(), bmpDst.getWidth());
										}
									} else if (topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth && adjustWidth == picHeight) {
										bitmapUpdated = renderer.updateFromBitmap(bmpDst, true);
									} else {
										bitmapUpdated = renderer.drawSubBitmap(bmpDst, (int) ((0 + topLeftX) * scaleFactor), (int) ((0 + topLeftY) * scaleFactor), (int) ((0 + adjustWidth) * scaleFactor), (int) ((0 + adjustHeight) * scaleFactor));
									}
								}
							}
						}
						// The ARGB copy exists only for this upload and is recycled whatever the
						// result.
						if (!bmpDst.isRecycled()) {
							bmpDst.recycle();
						}
					}
					LogUtil.info("MediaPin", "PrepareFromMode path:" + sourcePath);
					LogUtil.info("MediaPin", "PrepareFromMode updateFromBitmap~");
					if (FxConfig.useOpenGL && FxConfig.enableCache)
						if (!bkBitmap.isRecycled())
						{
							bkBitmap.recycle();
							LogUtil.info("MediaPin","PrepareFromMode bkBitmap.isRecycled()~");
						}
					// Once the renderer holds the texture, the bitmap is freed; later calls see
					// bitmapUpdated and skip the upload.
					if (bitmapUpdated) {
						if(!previewBitmap.isRecycled())
						{
							previewBitmap.recycle();
							LogUtil.info("MediaPin","PrepareFromMode previewBitmap.isRecycled()~");
						}
						previewBitmap = null;
					}
					System.gc();
				}

				// already updated, release bitmap
				if (newMode == RenderMode.Output && tmpPos == 0) {
					// At export position 0 the upload flag and any bitmap are dropped, so the next
					// call decodes and uploads the picture from scratch.
					bitmapUpdated = false;
					if (previewBitmap != null) {
						if(!previewBitmap.isRecycled())
						{
							previewBitmap.recycle();
							LogUtil.info("MediaPin","PrepareFromMode previewBitmap.isRecycled()~");
						}
					}
					previewBitmap = null;
				}

				return true;
			}
		} else if (sourceType == MediaType.Video) {
			if (newMode == RenderMode.Preview) {
				FxConfig.setTransitionSpeed(FxConfig.outputScale);
				// Untrimmed clips have trimEndTime 0 and use their full duration; otherwise the
				// trimmed span is used.
				float duration = tmpClip.trimEndTime == 0 ? tmpClip.duration
						: (tmpClip.trimEndTime - tmpClip.trimStartTime);
				LogUtil.info(null,"test===duration:"+duration+" renderTime:("+tmpPos+"-"+currentVideoStartTime+")="+(tmpPos-currentVideoStartTime));
				// Moves the start back in whole-duration steps until tmpPos is not before it. For
				// example, start 8, duration 3 and tmpPos 4 give 5, then 2. duration must be
				// positive or this loop never ends.
				while (tmpPos - currentVideoStartTime < 0) {
					currentVideoStartTime -= duration;
				}
				// More than one 0.04 s frame past the clip's end counts as reaching the trim end.
				boolean meetTrimEnd = tmpPos - currentVideoStartTime > duration + 0.04f ? true : false;
				// When the other pin is a picture, this pin leaves the player alone, so a
				// transition from a picture does not reload the video.
				boolean handleSrcChange = (otherPin == null || otherPin.sourceType != MediaType.Image) ? true : false;
				// sourcePath and currentVideoFile are compared as String references, not by
				// content.
				if (handleSrcChange && (sourcePath != currentVideoFile || meetTrimEnd)) {
					currentVideoStartTime = tmpClip.gVideoClipStartTime;
					videoFirstPlay = true;
					videoFrameCount = 0;
					noVideoDataTimes = 0;
					previewFrameCount = 0;
					videoStartMillis = TimeUtil.nowMillis();
					LogUtil.info("MediaPin","test===duration2 video source2:"+sourcePath+" currentVideoFile2:"+currentVideoFile);
					currentVideoFile = sourcePath;
					loadForPreviewVideo();
					// Re-creates render targets after the player and its texture have been
					// replaced.
					renderer.renderTargets();
				}
				previewFrameCount++;
				synchronized (renderLock) {
					LogUtil.info("MediaPin", "BlackScreen-MediaPin.PrepareFromMode isUpdated:" + frameAvailable + " isVideoFirstPlay:" + videoFirstPlay
							+ " noVideoDataTimes:" + noVideoDataTimes + " hasVideoDataTimes:" + videoFrameCount);
					// Without a new SurfaceTexture frame nothing is drawn. In trial mode, unless
					// preview is forced, this branch is skipped and the last latched image is
					// drawn again.
					if (!frameAvailable && (FxConfig.isTrial == false || VideoPlayer.forcePreview)) {
						// While waiting for the first frames, a post-incremented counter allows
						// 100 empty calls; the 101st consecutive one reloads the player. Each of
						// these calls returns false.
						if (handleSrcChange && (videoFirstPlay || videoFrameCount == 0)) {
							// no frame yet: reload the player after too many empty tries
							if (noVideoDataTimes++ >= 100) {
								noVideoDataTimes = 0;
								videoFrameCount = 0;
								videoFirstPlay = false;
								loadForPreviewVideo();
								previewFrameCount = 0;
							}
							return false;
						}
					} else {
						// A frame can arrive after the player was dropped by an error path; the
						// player is then reloaded so playback continues.
						if (handleSrcChange && player == null) {
							noVideoDataTimes = 0;
							videoFrameCount = 0;
							videoFirstPlay = false;
							loadForPreviewVideo();
							previewFrameCount = 0;
						}
						// Latches the newest frame into the external texture before reading its
						// transform; frameAvailable is cleared afterwards under the same lock.
						videoTexture.updateTexImage();
						videoTexture.getTransformMatrix(textureMatrix);
						if (player != null) {
							// The player's size is read only once per load, because
							// loadForPreviewVideo zeroes it.
							if (curVideoHeight == 0 || curVideoWidth == 0) { //only when no valid width or height
								curVideoWidth = player.getVideoWidth();
								curVideoHeight = player.getVideoHeight();
							}
						}
						int videoWidth = curVideoWidth;
						int videoHeight = curVideoHeight;
						LogUtil.info("MediaPin", "curVideoWidth = " + curVideoWidth + "curVideoHeight = " + curVideoHeight);
						renderer.setRotation(0);
						if (isFullScreenCrop()) {
							renderer.renderWithMatrix(videoRenderer, textureMatrix, videoWidth, videoHeight);
						}
						else {
							// rotationOffset is subtracted so that only the part of the rotation
							// the player output lacks is applied. A quarter-turn swaps width and
							// height before the crop is drawn.
							int rotationFix = rotation - rotationOffset;
							renderer.setRotation(rotationFix);
							LogUtil.info("MediaPin", "rotation = " + rotation + " tmpRotation = " + rotationFix);
							if (rotationFix % 180 != 0) {  //if rotationFix is 180 or 0, then it doesn't change width and height.
								videoWidth = curVideoHeight;
								videoHeight = curVideoWidth;
							}
							LogUtil.info("MediaPin", "video size:  " + videoWidth + "x" + videoHeight);
							LogUtil.info("MediaPin", "topleftXloc =" + topLeftX + "topleftYloc =" + topLeftY);
							LogUtil.info("MediaPin", "adjustWidth =" + adjustWidth + "adjustHeight =" + adjustHeight);
							LogUtil.info("MediaPin", "picWidth =" + picWidth + "picHeight =" + picHeight);
							LogUtil.info("MediaPin", "rotation =" + rotation);

							if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
								if (!FxConfig.useGpuRender) {
									renderer.renderWithMatrix(videoRenderer, textureMatrix, videoWidth, videoHeight);
								} else {
									// GPU rendering with no crop shows a centred square whose side
									// is the shorter side, as in drawRotatedFrame.
									if (videoHeight >= videoWidth) {
										renderer.drawFrame(videoRenderer, textureMatrix, videoWidth, videoHeight, 0, (videoHeight - videoWidth) / 2, videoWidth, videoWidth);
									} else {
										renderer.drawFrame(videoRenderer, textureMatrix, videoWidth, videoHeight, (videoWidth - videoHeight) / 2, 0, videoHeight, videoHeight);
									}
								}
							} else {
								LogUtil.info("MediaPin", "CaptureFromSubVideo begin");
								renderer.drawFrame(videoRenderer, textureMatrix, videoWidth, videoHeight,
										topLeftX, topLeftY, adjustWidth, adjustHeight);
							}
						}
						frameAvailable = false;

						videoFrameCount++;
						// A second frame ends the first-play state and clears the empty-try count.
						if (videoFrameCount > 1) {
							videoFirstPlay = false;
							noVideoDataTimes = 0;
						}
					}
				}
			} else if (newMode == RenderMode.Output) {
				// With caching enabled, export frames come from the MediaCodecDecoder; otherwise
				// they come from the VideoProvider in the branch below.
				if(FxConfig.cacheEnabled) {
					frameCounter++;
					LogUtil.info("MediaPin", "OutPut Mode, topleftXLoc=" + topLeftX + "topleftYLoc=" + topLeftY + "adjustWidth=" + adjustWidth + "adjustHeight=" + adjustHeight + "picWidth=" + picWidth + "picHeight=" + picHeight);
					ExportState.clipCount++;
					// prevClipDuration takes the value from the previous call before this call
					// overwrites it. At a clip switch it therefore holds the outgoing clip's
					// adjusted duration.
					prevClipDuration = clipDurationStatic;
					LogUtil.info("MediaPin", "prevVidClipDuration = " + prevClipDuration + "ms");
					clipDurationStatic = tmpClip.trimEndTime == 0 ? tmpClip.duration
							: (tmpClip.trimEndTime - tmpClip.trimStartTime);
					float duration = clipDurationStatic;
					clipDurationStatic = (clipDurationStatic
							- VideoPlayer.outputDurDelayAdjust);
					LogUtil.info("MediaPin", "frame_counter = " + frameCounter + " source:" + sourcePath + " currentVideoFile:" + currentVideoFile
							+ " outputend:" + outputEnd + "duration = " + clipDurationStatic);
					// For example, a clip starting at 5.0 s with duration 4.0 s switches once
					// tmpPos exceeds 9.0 s.
					boolean bTimeToSwitch = tmpPos > duration
							+ currentVideoStartTime;
					if(bTimeToSwitch) {
						LogUtil.info("MediaPin", "Test----1 this:+" + this + " renderTime:" + tmpPos + " currentVideoStartTime:"
								+ currentVideoStartTime + " curVidClipDuration:" + clipDurationStatic);
					}
					LogUtil.info("MediaPin", "differentClip = " + bTimeToSwitch);
					// A new decoder is loaded when the file reference changes, when this lone pin
					// runs past the clip end, or after an output reset.
					if (sourcePath != currentVideoFile
							|| (bTimeToSwitch && otherPin == null)
							|| VideoPlayer.outputReset) {
						LogUtil.info(
								"MediaPin",
								"Test----2 this:+" + this + " differentClip:" + bTimeToSwitch + " pin2:" + otherPin + " MyView.OutputIsReset:"
										+ VideoPlayer.outputReset + " MyView.output_video_time:"
										+ VideoPlayer.outputVideoTime + " source:"
										+ sourcePath + " currentVideoFile:" + currentVideoFile);
						// From the second switch on, records how far the timeline drifted past the
						// previous clip. For example, tmpPos 10.2, start 5.0, previous duration
						// 5.0 and 2 picture frames give 10.2 - 5 - 5 - 0.08 = 0.12 s.
						if (VideoPlayer.clipSwitchCount > 0) {
							VideoPlayer.outputDurDelayAdjust = (tmpPos
									- currentVideoStartTime - prevClipDuration
									- latestPicOutputCount * 0.04f); // sec
							LogUtil.info("MediaPin", "Test----3 this:+" + this + " MyView.outputDurDelayAdjustVal:"
									+VideoPlayer.outputDurDelayAdjust + " renderTime:" + tmpPos
									+ " currentVideoStartTime:" + currentVideoStartTime + " prevVidClipDuration:"
									+ prevClipDuration + " latestPicOuputCntr:" + latestPicOutputCount);
							LogUtil.info("MediaPin", " meet the next video clip, MyView.outputDurDelayAdjustVal = " + VideoPlayer.outputDurDelayAdjust);
						}
						VideoPlayer.clipSwitchCount++;

						if (VideoPlayer.outputReset) {
							if(sourcePath == currentVideoFile) { // after an output reset the same file must be reloaded
								LogUtil.info("MediaPin", "OutputIsReset, need clear currentVideoFile");
								currentVideoFile = "";
								VideoPlayer.resetOutput();
							}
						}
						currentVideoStartTime = tmpClip.gVideoClipStartTime;
						// frameCounter restarts at 1 so the first frame of the new clip targets
						// 0.04 s.
						frameCounter = 1;
						if(outputEnd){
							outputEnd = false;
						}

						// A file was loaded before, so its decoder must be released; otherwise
						// loadVideo would keep the old one.
						if (currentVideoFile != "") {
							releaseDecoder();
							resetTimes();
						}
						ExportCrashUtil.getInstance().saveCurrentClip(sourcePath, "clip_video");

						LogUtil.info("MediaPin", "LoadFileByHwDecoder begin");
						loadVideo(sourcePath);
						currentVideoFile = sourcePath;
						LogUtil.info("MediaPin", "trimStartTime = "
								+ tmpClip.trimStartTime + " second");

						// The first clip only starts the export state; later clips reset it before
						// starting again.
						if(ExportState.clipCount <= 1) {
							ExportState.startExport();
						}
						else{
							ExportState.resetExport();
							ExportState.startExport();
						}
						if (tmpClip.trimStartTime > 0) {
							// Trim seconds become microseconds; for example, 2.5 s gives 2500000.
							long timeStartUs = (long) (tmpClip.trimStartTime * 1000000);
							LogUtil.info("MediaPin", "mediaExtractor SetStartTime to " + timeStartUs + " us");
							setStartTime(timeStartUs);
						}
						if (tmpClip.trimEndTime > 0) {
							long timeEndUs = (long) (tmpClip.trimEndTime * 1000000);
							LogUtil.info("MediaPin", "mediaExtractor SetStartTime to " + timeEndUs + " us");
							setEndTime(timeEndUs);
						}
						// The decoder reports its output size only after loadVideo, so it is read
						// after the trims are set.
						decodeWidth = mediaCodecDecoder.decodedWidth;
						decodeHeight = mediaCodecDecoder.decodedHeight;
					}

					if (outputEnd == false) { // inner loop

						if(VideoPlayer.outputReset) {
							VideoPlayer.resetOutput();
						}

						// Output runs at 0.04 s per frame. For example, frameCounter 3 targets
						// 0.12 s of clip time.
						float outputTimeStamp = frameCounter * 0.04f;
						float delim = 0.04f * (frameCounter + 1);
						LogUtil.info("MediaPin", "OutputTimeStamp = "+outputTimeStamp +" second");
						boolean needBreak=false;
						// When an earlier decode already passed the target, nothing is decoded and
						// the renderer keeps its current frame, which holds the image still.
						if (videoDecTime < outputTimeStamp) {
							do { // decode until the output time stamp is reached
								LogUtil.info("MediaPin","VideoTimeTest 1111 videoDecTimeStamp:"+videoDecTime+" OutputTimeStamp:"+outputTimeStamp);

								if(isFullScreenCrop()) {
									drawDecodedFrame();
								}
								else {
									int videoWidth = decodeWidth;
									int videoHeight = decodeHeight;
									LogUtil.info("MediaPin", "rotation = " + rotation);
									// A quarter-turn swaps the decoded size before it is used as
									// the draw size.
									if (rotation % 180 != 0) {
										videoWidth = decodeHeight;
										videoHeight = decodeWidth;
									}

									LogUtil.info("MediaPin", "video size:  " + videoWidth + "x" + videoHeight);
									LogUtil.info("MediaPin", "topleftXloc =" + topLeftX + "topleftYloc =" + topLeftY);
									LogUtil.info("MediaPin", "adjustWidth =" + adjustWidth + "adjustHeight =" + adjustHeight);
									LogUtil.info("MediaPin", "picWidth =" + picWidth + "picHeight =" + picHeight);
									LogUtil.info("MediaPin", "rotation =" + rotation);

									if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0
											&& adjustHeight == 0) {
										if (!FxConfig.useGpuRender) {
											LogUtil.info("MediaPin", "HwVideoDecodeOneFrame begin haha");
											drawDecodedFrame();
										}
										else {
											LogUtil.info("MediaPin", "HwVideoDecodeOneCutDefaultFrame begin haha");
											drawRotatedFrame(videoWidth, videoHeight, rotation);
										}
									} else {
										LogUtil.info("MediaPin", "HwVideoDecodeOneCutFrame begin");
										drawCutFrame(videoWidth, videoHeight, rotation);
									}
								}

								long videoPts = mediaCodecDecoder.getPresentationTime();
								LogUtil.info("MediaPin", "videopts = " + videoPts);

								// A negative presentation time marks the end of the clip.
								// outputEnd then stops decoding until the next clip switch clears
								// it.
								if (videoPts >= 0) {
									videoDecTime = (videoPts + 0.0f) / 1000000f;
									LogUtil.info("MediaPin", "videoDecTimeStamp = " + videoDecTime + "second");
									if (needBreak == false && videoDecTime >= outputTimeStamp) {
										needBreak = true;
									}
								} else {
									outputEnd = true;
									resetTimes();
									LogUtil.info("MediaPin", "outputend is set to be true!");
									LogUtil.info("MediaPin", "meet output end videoDecTimeStamp = " + videoDecTime);
								}
							} while (needBreak == false && !outputEnd);
						}
					}
				}
				else {
					frameCounter++;
					LogUtil.info("MediaPin", "OutPut Mode, topleftXLoc=" + topLeftX + "topleftYLoc=" + topLeftY + "adjustWidth=" + adjustWidth + "adjustHeight=" + adjustHeight + "picWidth=" + picWidth + "picHeight=" + picHeight);
					ExportState.clipCount++;
					prevClipDuration = clipDurationStatic;
					LogUtil.info("JNIMsg", "prevVidClipDuration = " + prevClipDuration + "ms");
					clipDurationStatic = tmpClip.trimEndTime == 0 ? tmpClip.duration
							: (tmpClip.trimEndTime - tmpClip.trimStartTime);
					float duration = clipDurationStatic;
					clipDurationStatic = (clipDurationStatic
							- VideoPlayer.outputDurDelayAdjust);
					LogUtil.info("MediaPin", "frame_counter = " + frameCounter + " source:" + sourcePath + " currentVideoFile:" + currentVideoFile
							+ " outputend:" + outputEnd + "duration = " + clipDurationStatic);
					boolean bTimeToSwitch = tmpPos > duration
							+ currentVideoStartTime;
					if ((sourcePath != currentVideoFile)
							|| (bTimeToSwitch && otherPin == null)
							|| VideoPlayer.outputReset) {
						if (VideoPlayer.clipSwitchCount > 0) {
							VideoPlayer.outputDurDelayAdjust = (tmpPos
									- currentVideoStartTime - prevClipDuration
									- latestPicOutputCount * 0.04f); // sec
							LogUtil.info("JNIMsg", "renderTime :" + tmpPos
									+ "currentVideoStartTime : "
									+ currentVideoStartTime + "prevVidClipDuration :"
									+ prevClipDuration + "latestPicOuputCntr :" + latestPicOutputCount);
							LogUtil.info("JNIMsg", " meet the next video clip, MyView.outputDurDelayAdjustVal = " + VideoPlayer.outputDurDelayAdjust);
						}
						VideoPlayer.clipSwitchCount++;

						if (VideoPlayer.outputReset) {
							if(sourcePath == currentVideoFile) { // after an output reset the same file must be reloaded
								LogUtil.info("MediaPin", "OutputIsReset, need clear currentVideoFile");
								currentVideoFile = "";
								VideoPlayer.resetOutput();
							}
						}
						currentVideoStartTime = tmpClip.gVideoClipStartTime;
						frameCounter = 1;
						if(outputEnd){
							outputEnd = false;
						}

						// A file was loaded before, so its encoding is aborted before
						// VideoProvider loads the new one.
						if (currentVideoFile != "") {
							VideoProvider.AbortEncoding();
							resetTimes();
						}
						ExportCrashUtil.getInstance().saveCurrentClip(sourcePath, "clip_video");
						LogUtil.info("JNIMsg", "ggg loadFromFile begin");
						VideoProvider.loadFromFile(sourcePath);
						currentVideoFile = sourcePath;
						LogUtil.info("JNIMsg", "trimStartTime = "
								+ tmpClip.trimStartTime + " second");

						if(ExportState.clipCount <= 1) {
							ExportState.startExport();
							
						}
						else{
							ExportState.resetExport();
							ExportState.startExport();
						}
						
						if (tmpClip.trimStartTime > 0) {
							LogUtil.info("JNIMsg", "SetStartTime to " + tmpClip.trimStartTime + " second");
							videoProvider.SetStartTime(tmpClip.trimStartTime);
						}
						if (tmpClip.trimEndTime > 0) {
							videoProvider.SetEndTime(tmpClip.trimEndTime);
						}
						decodeWidth = videoProvider.getWidth();
						// Width is rounded down to a multiple of 8 for alignment 1 and of 4
						// otherwise. For example, 1366 becomes 1360 or 1364.
						if (GlEnvState.alignment == 1) {
							decodeWidth = decodeWidth / 8 * 8;
						} else {
							decodeWidth = decodeWidth / 4 * 4;
						}
						decodeHeight = videoProvider.getHeight();
						// Halves the decode size and the crop rectangle until the frame fits the
						// preallocated decodeBuffer, as VideoProvider.nextFrame does. The crop
						// fields are instance fields, so they stay halved for later calls and later
						// clips.
						while (decodeWidth * decodeHeight > bufferWidth * bufferHeight) {
							// over mem, decode half
							decodeWidth = decodeWidth / 2;
							decodeHeight = decodeHeight / 2;
							adjustWidth = adjustWidth / 2;
							adjustHeight = adjustHeight / 2;

							topLeftX = topLeftX / 2;
							topLeftY = topLeftY / 2;
						}
						videoTimeStep = 1.0 / VideoProvider.getFPS();
						LogUtil.info("JNIMsg", "videoTimeStep = " + videoTimeStep);
						int videoRotation = videoProvider.getVideoRotation();
						LogUtil.info("JNIMsg", "outputend = " + outputEnd);
						// Applies the file's own rotation; if a crop is set, drawing later
						// replaces it with the pin's rotation.
						renderer.setRotation(videoRotation);
						System.gc();
					}

					if (outputEnd == false) { // inner loop

						if (VideoPlayer.outputReset) {
							VideoPlayer.resetOutput();
						}

						// Same 0.04 s output grid as the decoder path; for example, frameCounter 5
						// targets 0.20 s.
						float outputTimeStamp = frameCounter * 0.04f;
						float delim = 0.04f * (frameCounter + 1);
						LogUtil.info("JNIMsg", "OutputTimeStamp = "+outputTimeStamp +" second");
						boolean needBreak=false;
						if (videoDecTime < outputTimeStamp) {
							do { // decode until the output time stamp is reached
								LogUtil.info(null,"VideoTimeTest 1111 videoDecTimeStamp:"+videoDecTime+" OutputTimeStamp:"+outputTimeStamp);
								int[] ret;
								// A zero in ret[1] means no frame yet, so nextFrame is called
								// again.
								do {
									ret = videoProvider.nextFrame(
											decodeBuffer,
											GlEnvState.alignment);
									LogUtil.info(null,"VideoTimeTest 2222");
								} while (ret[1] == 0);

								if (ret[1] == -1) {
									LogUtil.error("MediaPin", "decode video file error, just skip !");
								}
								prevVideoDecTime = videoDecTime;
								// ret[0] of 1 means ret[1] holds a frame time in milliseconds; for
								// example, 1240 gives 1.24 s. Any other ret[0] ends the clip.
								if (ret[0] == 1) {
									videoDecTime = (float) ((ret[1] + 0.0f) / 1000.0);
									LogUtil.info("JNIMsg", "videoDecTimeStamp = " + videoDecTime + "second");
									// Frames decoded before the target time are read into the
									// buffer but never uploaded; only the first frame at or past
									// the target is drawn.
									if (needBreak == false && videoDecTime >= outputTimeStamp) {
										if (isFullScreenCrop()) {
											renderer.updateFromBuffer(decodeWidth, decodeHeight, decodeBuffer);
										} else {
											renderer.setRotation(rotation);
											LogUtil.info("MediaPin", "video size:" + decodeWidth
													+ "x" + decodeHeight);
											if (rotation % 180 == 0) {

												if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0
														&& adjustHeight == 0) {
													if (!FxConfig.useGpuRender) {
														renderer.updateFromBuffer(decodeWidth,
																decodeHeight, decodeBuffer);
													} else {

														if(decodeHeight >= decodeWidth){
															renderer.drawFromBuffer(decodeBuffer, decodeWidth, decodeHeight,
																	0, (decodeHeight - decodeWidth) / 2, decodeWidth, decodeWidth);
														}
														else {
															renderer.drawFromBuffer(decodeBuffer, decodeWidth, decodeHeight,
																	(decodeWidth - decodeHeight) / 2, 0, decodeHeight, decodeHeight);
														}
													}
												} else {
													LogUtil.info("MediaPin", "updateFromSubBuffer 0 or 180 degree");
													renderer.drawFromBuffer(decodeBuffer,
															decodeWidth, decodeHeight, topLeftX, topLeftY,
															adjustWidth, adjustHeight);
												}
											} else {
												if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0
														&& adjustHeight == 0) {
													if (!FxConfig.useGpuRender) {
														renderer.updateFromBuffer(decodeWidth,
																decodeHeight, decodeBuffer);
													} else {

														// In this 90/270 branch the centring offset is
														// passed as the y argument whichever side is longer.
														if(decodeHeight >= decodeWidth){
															renderer.drawFromBuffer(decodeBuffer, decodeWidth, decodeHeight,
																	0, (decodeHeight - decodeWidth) / 2, decodeWidth, decodeWidth);
														}
														else {
															renderer.drawFromBuffer(decodeBuffer, decodeWidth, decodeHeight,
																	0, (decodeWidth - decodeHeight) / 2, decodeHeight, decodeHeight);
														}
													}
												} else {
													LogUtil.info("MediaPin", "updateFromSubBuffer 90 or 270 degree ");
													renderer.drawFromBuffer(decodeBuffer,
															decodeWidth, decodeHeight, topLeftX, topLeftY,
															adjustWidth, adjustHeight);
												}
											}
										}
										needBreak = true;
									}
								}
								else {
									outputEnd = true;
									resetTimes();
									LogUtil.info("JNIMsg", "outputend is set to be true!");
									LogUtil.info("JNIMsg", "meet output end videoDecTimeStamp = " + videoDecTime);
								}
							} while (needBreak == false && !outputEnd);
						}
					}
				}
			}
		} else if (sourceType == MediaType.Camera && newMode == RenderMode.Preview) {
			// The camera texture is created lazily when the camera surface is not ready; one
			// device model uses the output transition speed.
			if(!CameraActivity.surfaceReady)
			{
				if(DeviceUtil.getDeviceModel().equalsIgnoreCase("GT-N7100"))
				{
					FxConfig.setTransitionSpeed(FxConfig.outputScale);
				}
				else{
					FxConfig.setTransitionSpeed(1);
				}
				initCameraTexture();
			}
			synchronized (renderLock) {
				// The camera frame is drawn only when a new one has arrived, and the flag is
				// cleared either way.
				if (frameAvailable) {
					cameraTexture.updateTexImage();
					cameraTexture.getTransformMatrix(textureMatrix);
					int videoWidth = CameraActivity.previewSize.getWidth();
					int videoHeight = CameraActivity.previewSize.getHeight();
					renderer.renderWithMatrix(cameraRenderer, textureMatrix,
							videoWidth, videoHeight);
				}
				frameAvailable = false;
			}
		}

		return true;
	}

	/**
	 * True only when FxConfig.debugOverlay is set and no crop rectangle is given; every other case
	 * takes the crop-aware drawing paths.
	 */
	private boolean isFullScreenCrop() {
		if(FxConfig.debugOverlay && topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0){
			return true;
		}
		return false;
	}

	/**
	 * Builds the external-texture shader for video. The vertex stage flips v and then multiplies
	 * by video_matrix, and z is scaled by 0.001. This needs a current GL context.
	 */
	void initVideoResources() {
		videoShader = new ShaderProgram(
						"uniform mat4 video_matrix; " +
								"void main(){\n"+
								"vec4 pos=vec4(hlv_position.xyz,1);\n"+
								"pos.z*=0.001;\n"+
								"float uvx=hlv_texcoord.x;\n"+
								"float uvy=hlv_texcoord.y;\n"+
								"gl_Position=pos;\n"+
								"vec4 uv=vec4(uvx,uvy,0,1);\n"+
								"uv.y=1.0-uv.y;\n"+
								"uv=video_matrix*uv;"+
								"hlf_texcoord=uv.xy;\n"+
								"}\n",
						"");
		videoShader.setFragmentSource(
						"#version 100\n" +
								"#extension GL_OES_EGL_image_external : require\n" +
								"precision mediump float;\n" +
								"varying vec2 hlf_texcoord;\n" +
								"uniform samplerExternalOES sTexture1;\n" +
								"uniform mat4 texture_matrix;\n" +
								"void main() {\n" +
								"\tvec4 uv=vec4(hlf_texcoord.xy,0,0);\n" +
								"  gl_FragColor = texture2D(sTexture1, uv.xy);\n" +
								"}\n");
		videoQuad = new Quad(2.0f, 2.0f);
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		int _videoTexture = textures[0];

		videoRenderer = new FxFrame(_videoTexture);

		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				_videoTexture);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

		initialized = true;
		ready = true;
	}

	long videoStartMillis = 0;
	boolean videoFirstPlay = false;
	int noVideoDataTimes = 0;
	public int curVideoWidth = 0;
	public int curVideoHeight = 0;
	/**
	 * renderLock guards frameAvailable between the SurfaceTexture callback and the render pass;
	 * playerLock serializes player load, play and stop.
	 */
	Integer renderLock = 0;
	Integer playerLock = 0;
	/**
	 * Replaces the shared player and its texture target: it stops the old player, creates a new GL
	 * texture and SurfaceTexture, wires the surface and listeners, and prepares synchronously. It
	 * needs a current GL context. On any failure the new player is released and player is left
	 * null.
	 */
	public void loadForPreviewVideo() {
		synchronized (playerLock) {
			try {
				LogUtil.info("MediaPin",
						"BlackScreen-MediaPin.LoadForPreviewVideo entry player1:"
								+ player);

				// Zeroed so that prepareFromMode reads the new player's size on its first frame.
				curVideoWidth = 0; //first set videoWidth and height as 0 as initialization
				curVideoHeight = 0;
				if (player != null) {
					try {
						player.stop();
						player.release();
						videoPlaying = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
					player = null;
					LogUtil.info("MediaPin", "SET_PLAYER_NULL LoadForPreviewVideo---1");
				}
				player = new MediaPlayer();
				videoFrameCount = 0;
				LogUtil.info("MediaPin",
						"BlackScreen-MediaPin.LoadForPreviewVideo entry player2:"
								+ player);
				
				int[] textures = new int[1];
				GLES20.glGenTextures(1, textures, 0);
				int _videoTexture = textures[0];
				videoRenderer = new FxFrame(_videoTexture);

				GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
						_videoTexture);
				GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
						GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
						GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

				// The previous SurfaceTexture is released before being replaced, so the old one no
				// longer raises frame callbacks.
				if (videoTexture != null)
					videoTexture.release();
				videoTexture = new SurfaceTexture(_videoTexture);
				
				Surface surface = new Surface(videoTexture);
				player.setSurface(surface);
				surface.release();
				FxVolumeManager.onPlayerPrepared(player);
				player.setDataSource(sourcePath);
				player.setOnPreparedListener(this);
				player.setOnCompletionListener(this);
				player.setOnSeekCompleteListener(this);
				player.setOnInfoListener(this);
				player.setOnErrorListener(this);
				videoTexture.setOnFrameAvailableListener(this);
				// Cleared before prepare so onPrepared treats this load as a fresh start.
				videoPlaying = false;
				player.prepare();
				LogUtil.info("MediaPin", "MediaPin.LoadForPreviewVideo onVideoPrepared");
			}
			catch (Exception e) {
				LogUtil.error("MediaPin", "MediaPin.LoadForPreviewVideo player start failed.");
				e.printStackTrace();
				if (player != null) {
					try {
						player.stop();
						player.release();
						videoPlaying = false;
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					player = null;
					LogUtil.info("MediaPin", "SET_PLAYER_NULL LoadForPreviewVideo---2");
				}
			}
		} // end synchronized
	}

	void initCameraResources() {
		cameraShader = new ShaderProgram(
				"uniform mat4 video_matrix; " +
						"void main(){\n"+
						"vec4 pos=vec4(hlv_position.xyz,1);\n"+
						"pos.z*=0.001;\n"+
						"float uvx=hlv_texcoord.x;\n"+
						"float uvy=hlv_texcoord.y;\n"+
						"gl_Position=pos;\n"+
						"vec4 uv=vec4(uvx,uvy,0,1);\n"+
						"uv.y=1.0-uv.y;\n"+
						"uv=video_matrix*uv;"+
						"hlf_texcoord=uv.xy;\n"+
						"}\n",
				"");

		cameraShader.setFragmentSource(
					"#version 100\n" +
						"#extension GL_OES_EGL_image_external : require\n" +
						"precision mediump float;\n" +
						"varying vec2 hlf_texcoord;\n" +
						"uniform samplerExternalOES sTexture1;\n" +
						"uniform mat4 texture_matrix;\n" +
						"void main() {\n" +
						" vec4 uv=vec4(hlf_texcoord.xy,0,0);\n"+
						"  gl_FragColor = texture2D(sTexture1, uv.xy);\n" +
						"}\n");

		cameraQuad = new Quad(2.0f, 2.0f);
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		int _cameraTexture = textures[0];

		cameraRenderer = new FxFrame(_cameraTexture);

		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				_cameraTexture);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

		initialized = true;
		ready = true;
	}

	/**
	 * Gives the camera a new external texture each time it runs and registers this pin for frame
	 * callbacks; exceptions are only printed.
	 */
	public void initCameraTexture() {
		try {
			int[] textures = new int[1];
			GLES20.glGenTextures(1, textures, 0);
			int _cameraTexture = textures[0];

			cameraRenderer = new FxFrame(_cameraTexture);

			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
					_cameraTexture);
			GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
					GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
					GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

			if (cameraTexture != null)
				cameraTexture.release();
			cameraTexture = new SurfaceTexture(_cameraTexture);
			cameraTexture.setOnFrameAvailableListener(this);
			CameraActivity.setPreviewTexture(cameraTexture);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns {inSampleSize, target width, target height} for decoding a srcWidth x srcHeight
	 * picture within both the screen size and the output cap.
	 */
	public static int[] computeSampleSize(int srcWidth, int srcHeight) {
		//get src/camera/image size
		int srcMaxSize = Math.max(srcWidth, srcHeight);
		int srcMinSize = Math.min(srcWidth, srcHeight);

		//get dst/output size
		int dstMaxSize = Math.max(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
		// The output cap is taken from FxConfig unless full-HD output forces 1920x1080. Each cap
		// is then limited by the matching screen side.
		int dstMinSize = Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);

		int[] sampleSize = new int[]{1, 1, 1};
		int dstMaxCap = Math.max(FxConfig.hdLongSide, FxConfig.lowShortSide);
		int dstMinCap = Math.min(FxConfig.hdLongSide, FxConfig.lowShortSide);
		if (VideoEditorApplication.isFullHdOutput())
		{
			dstMaxCap = 1920;
			dstMinCap = 1080;
		}

		//limit dst cap
		dstMaxCap = Math.min(dstMaxCap, dstMaxSize);
		// Example: a 4000x3000 picture, a 1080x1920 screen and full-HD output give caps of 1920
		// and 1080. Rounded ratios are 2 and 3, so the sample size is 3.
		dstMinCap = Math.min(dstMinCap, dstMinSize);

		int sampleSizeMax = (dstMaxCap > 0) ?
				(int) (srcMaxSize * 1.0f/dstMaxCap + 0.5f) : 1;
		if (sampleSizeMax == 0)  sampleSizeMax = 1;
		int sampleSizeMin = (dstMinCap > 0) ?
				(int) (srcMinSize * 1.0f/dstMinCap + 0.5f) : 1;
		if (sampleSizeMin == 0)  sampleSizeMin = 1;

		//zoomx by the max sample rate
		sampleSize[0] = Math.max(sampleSizeMax, sampleSizeMin);

		//resize to intermediate size by dst size cap
		if (dstMaxCap <= srcMaxSize / sampleSize[0])
		{
			// Continuing the example: 1920 > 4000 / 3 and 1080 > 3000 / 3, so the last branch
			// gives 1333 x (1333 x 3000 / 4000) = 1333x999.
			sampleSize[1] = dstMaxCap;
			sampleSize[2] = sampleSize[1] * srcMinSize / srcMaxSize;
		} else if (dstMinCap <= srcMinSize / sampleSize[0]) {
			sampleSize[2] = dstMinCap;
			sampleSize[1] = sampleSize[2] * srcMaxSize / srcMinSize;
		} else if (dstMaxCap > srcMaxSize / sampleSize[0])
		{
			sampleSize[1] = srcMaxSize / sampleSize[0];
			sampleSize[2] = sampleSize[1] * srcMinSize / srcMaxSize;
		}
		// Sizes are worked out as long side by short side, then swapped for portrait sources so
		// that index 1 is width and index 2 is height.
		if (srcWidth < srcHeight)
		{
			int temp = sampleSize[1];
			sampleSize[1] = sampleSize[2];		//width
			sampleSize[2] = temp;	//height
		}

		return sampleSize;
	}

	/**
	 * Decodes the picture at sourcePath into previewBitmap and sizes it with computeSampleSize.
	 * Unless the rotation is fixed, the image's own rotation is applied. If reading the image info
	 * fails, the rotation defaults to 0.
	 */
	public void loadForPreviewImage() {
		LogUtil.info("MediaPin", "LoadForPreviewImage entry");
		LogUtil.info("TimeTag", "MediaPin.LoadForPreviewImage begin");
		if (previewBitmap == null) {
			TimeUtil.startTimer();
			int w = 0;
			int h = 0;
			try {
				int[] bound = BitmapFilter.readImageInfo(sourcePath);
				int rotation = bound[2];
				LogUtil.info("MediaPin", "rotation:" + rotation +" * "+ sourcePath);
				w = bound[0];
				h = bound[1];
				if (!rotationFixed)
					rotateDegree = rotation;
			} catch (Exception e) {
				e.printStackTrace();
				if (!rotationFixed)
					rotateDegree = 0;
			}
			LogUtil.info("MediaPin", "mRotateDegree=" + rotateDegree);

			LogUtil.info("TimeTag", "MediaPin.LoadForPreviewImage begin-decode bitmap");
			if (previewBitmap == null) {
				try {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = false;
					int[] bound2 = computeSampleSize(w, h);
					opt.inSampleSize = bound2[0];
					LogUtil.info("MediaPin", "opt.inSampleSize=" + opt.inSampleSize);

					LogUtil.info("TimeTag", "MediaPin.LoadForPreviewImage w1:"+w+ " h1:"+h+" rot:"+rotateDegree+" inSampleSize:"+opt.inSampleSize);
					previewBitmap = BitmapFactory.decodeFile(sourcePath, opt);
					LogUtil.info("TimeTag", "MediaPin.LoadForPreviewImage w2:"+previewBitmap.getWidth()+ " h2:"+previewBitmap.getHeight());
					LogUtil.info("MediaPin", "decode time=" + TimeUtil.getElapsedTime());
					// Sample-size decoding can miss the computed width, so the bitmap is rescaled
					// to exactly bound2[1] x bound2[2] and the first decode is recycled.
					if (previewBitmap != null && (previewBitmap.getWidth() != bound2[1])) {
						Bitmap bmpTemp = previewBitmap;
						previewBitmap = Bitmap.createScaledBitmap(previewBitmap, bound2[1], bound2[2], true);
						if(!bmpTemp.isRecycled()) {
							bmpTemp.recycle();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Marked initialized even when decoding failed; prepareFromMode then finds
			// previewBitmap null and skips the upload.
			initialized = true;
			if (!rotationFixed)
				updateRotation();
		}
		LogUtil.info("TimeTag", "MediaPin.LoadForPreviewImage end");
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	// SurfaceTexture.OnFrameAvailableListener
	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		// Can run on another thread; the flag is only read and cleared under the same lock in
		// prepareFromMode.
		synchronized (renderLock) {
			frameAvailable = true;
		}
	}

	public boolean isVideoPlaying() {
		boolean isPlaying = false;
		// An IllegalStateException drops the player and reloads it, so this call reports
		// not-playing while a fresh player is prepared.
		if (player != null) {
			try {
				isPlaying = player.isPlaying();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				player = null;
				LogUtil.info("MediaPin", "SET_PLAYER_NULL isVideoPlaying");
				LogUtil.info("MediaPin",
						"BlackScreen-MediaPin.isVideoPlaying entry player3:"
								+ player);
				loadForPreviewVideo();
			}
		}
		return isPlaying;
	}

	public void setVideoVolume(float volume, boolean isNeedResetVideoVolume) {
		LogUtil.info("MediaPin", "setVideoVolume videoVolume:" + volume + " refresh:" + isNeedResetVideoVolume);
		// Values outside 0..1 are ignored and keep the previous volume.
		if (volume >= 0 && volume <= 1) {
			videoVolume = volume;
			if (isNeedResetVideoVolume && player != null) {
				try {
					LogUtil.info("MediaPin", "player.setVolume-111 videoVolume:" + volume);
					player.setVolume(volume, volume);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static int volumeCounter = 0;
	public void setMultiVolume(int volume, boolean isNeedResetVideoVolume) {
		// Converts a percentage to a gain; for example, 50 gives 0.5.
		float f = volume * 1.0f / 100;
		LogUtil.info("MediaPin", "muteErrDebug videoVolume:" + volume + " isNeedResetVideoVolume:" + isNeedResetVideoVolume);
		boolean needRefresh = true;
		// Example with an unchanged volume: the counter values 1, 6, 11 re-apply it, and values 2
		// to 5 are skipped. A changed volume resets the counter to 0.
		if (videoVolume == f && ++volumeCounter % 5 != 1) { // unchanged volume is re-applied only every 5th call
			needRefresh = false;
		}
		LogUtil.info("MediaPin", "muteErrDebug setVideoMultiVolume voluem:" + f + " this.videoVolume:" + videoVolume + " needRefresh:" + needRefresh + " isVideoMute:" + isVideoMute + " muteExt:" + muteExt);
		// While muted, the volume is not applied to the player.
		if (isVideoMute || muteExt) return;
		if (isNeedResetVideoVolume || needRefresh) {
			if (videoVolume != f) {
				volumeCounter = 0;
			}
			setVideoVolume(f, true);
		}
	}

	private boolean isVideoMute = false;
	boolean muteExt = false;
	public void setVideoMuteExt(boolean mute, boolean update) {
		LogUtil.info("setVideoVol","MediaPin.setVideoMuteExt entry player:"+player + " mute:"+mute+" force:"+update);
		if (player != null) {
			// The external mute is stored only while a player exists.
			muteExt = mute;
			setVideoMute(mute, update);
		}
	}
	public void setVideoMute(boolean mute, boolean refresh) {
		LogUtil.info("setVideoVol","MediaPin.setVideoMute entry player:"+player);
		if (player != null) {
			LogUtil.info("setVideoVol","MediaPin.setVideoMute force:"+refresh + " muteExt:"+muteExt + " mute:"+mute + " isVideoMute:"+isVideoMute);
			// An external mute always wins over the requested state.
			if (muteExt) mute = muteExt;
			// Without refresh, only a change from unmuted to muted is applied. Unmuting needs
			// refresh to be true.
			if (refresh || (isVideoMute == false && isVideoMute != mute)) {
				isVideoMute = mute;
				try {
					if (mute) {
						LogUtil.info("MediaPin", "player.setVolume-333-1 videoVolume:0");
						player.setVolume(0, 0);
					} else {
						LogUtil.info("MediaPin", "player.setVolume-333-2 videoVolume:"+videoVolume);
						player.setVolume(videoVolume, videoVolume);
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void pauseVideoStatic(){
		LogUtil.info("MediaPin", "BlackScreen-MediaPin.pauseVideoStatic entry ");
		getInstance().pauseVideo();
	}

	public void pauseVideo() {
		LogUtil.info("MediaPin", "BlackScreen-MediaPin.pauseVideo entry player:"
				+ player);
		if (player != null) {
			try {
				player.pause();
			} catch (Exception e) {
				LogUtil.info("MediaPin",
						"BlackScreen-MediaPin.pauseVideo entry player2:"
								+ player);
				player = null;
				LogUtil.info("MediaPin", "SET_PLAYER_NULL pauseVideo");
				e.printStackTrace();
			}
		}
	}

	public static int getVideoPosition() {
		int pos = 0;
		if (player != null) {
			try {
				pos = player.getCurrentPosition();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pos;
	}

	public static void playVideoStatic(){
		LogUtil.info("MediaPin", "BlackScreen-MediaPin.playVideoStaticForce entry ");
		getInstance().playVideoForce();
	}
	/**
	 * Starts the shared player if it is not already playing and clears the prepare-play flag; with
	 * no player it only clears the flag.
	 */
	public void playVideoForce() {
		LogUtil.info(null, "TEST_DEBUG playVideoForce entry~ ");
		synchronized (playerLock) {
			LogUtil.info(null, "TEST_DEBUG playVideoForce player:"+player);
			if (player == null) {
				setPreparePlay(false);
			}
			else  {
				try {
					if (!player.isPlaying()) {
						LogUtil.info(null, "TEST_DEBUG playVideoForce player.start()");
						player.start();
					}
					setPreparePlay(false);
					videoPlaying = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void setPreparePlay(boolean isPrepare) {
		preparePlay = isPrepare;
	}

	/**
	 * Does not start playback. It only raises the prepare-play flag, marks video as playing and
	 * activates output, and only if neither the flag nor the player is already playing.
	 */
	public void playVideo() {
		synchronized (playerLock) {
			LogUtil.info("MediaPin",
					"BlackScreen-MediaPin.playVideo entry player1:" + player);
			if (player != null) {
				try {
					boolean playing = player.isPlaying();
					LogUtil.info("MediaPin",
							"BlackScreen-MediaPin.playVideo entry player2:"
									+ player + " isPreparePlay:" + preparePlay + " isPlaying:" + playing);
					if (!preparePlay && !playing) {
						setPreparePlay(true);
						videoPlaying = true;
						VideoPlayer.setOutputActive(true);
					}
				} catch (Exception e) {
					LogUtil.info("MediaPin",
							"BlackScreen-MediaPin.playVideo entry player3:"
									+ player);
					e.printStackTrace();
				}
			}
		}
	}

	private void seekVideo(int videoPos) {
		// Seeks only while video is marked playing, for positive positions, and when the target is
		// more than 50 ms from the current position.
		if (player != null && videoPlaying && videoPos > 0) {
			try {
				LogUtil.info("MediaPin",
						"prepared: MediaPin.seekVideo2 player2:" + player + " seekTime:" + videoPos);
				if (Math.abs(videoPos - player.getCurrentPosition()) > 50) {
					player.seekTo(videoPos);
				}
			} catch (Exception e) {
				LogUtil.info("MediaPin",
						"MediaPin.seekVideo2 player3:" + player);
				e.printStackTrace();
			}
		}
	}

	private int getVideoTime() {
		int pos = 0;
		if (player != null) {
			try {
				int currentPosition = player.getCurrentPosition();
				LogUtil.info("MediaPin",
						"MediaPin.getVideoTime player1:" + player + " pos:" + currentPosition);
				pos = currentPosition;
			} catch (Exception e) {
				LogUtil.info("MediaPin",
						"MediaPin.getVideoTime player2:" + player);
				e.printStackTrace();
			}
		}
		return pos;
	}

	public static int getVideoTimeStatic() {
		LogUtil.info("MediaPin",
				"MediaPin.getVideoTimeStatic entry player:" + player);
		return getInstance().getVideoTime();
	}

	public static void seekVideoStatic(int seekTime) {
		LogUtil.info("MediaPin",
				"seekVideo MediaPin.seekVideoStatic(int) entry player:"
						+ player);
		getInstance().seekVideo(seekTime);
	}

	/**
	 * Stops and releases the shared player; if either call throws, the player is still set to
	 * null.
	 */
	private void stopVideo() {
		synchronized (playerLock) {
			LogUtil.info("MediaPin",
					"BlackScreen-MediaPin.stopVideo entry player1:" + player);
			if (player != null) {
				LogUtil.info("MediaPin",
						"BlackScreen-MediaPin.stopVideo entry player2:" + player);
				try {
					player.stop();
					player.release();
					videoPlaying = false;
					player = null;
					LogUtil.info("MediaPin", "SET_PLAYER_NULL stopVideo---1");
				} catch (Exception e) {
					LogUtil.info("MediaPin",
							"BlackScreen-MediaPin.stopVideo entry player2:"
									+ player);
					e.printStackTrace();
					player = null;
					LogUtil.info("MediaPin", "SET_PLAYER_NULL stopVideo---2");
				}
			}
		}
	}

	public static void stopVideoStatic() {
		LogUtil.info("MediaPin",
				"BlackScreen-MediaPin.stopVideoStatic entry player1:" + player);
		getInstance().stopVideo();
	}

	// OnPreparedListener
	@Override
	public void onPrepared(MediaPlayer player) {
		// The first preparation after a load marks video playing. If the player is idle, it mutes
		// the player and deactivates output.
		LogUtil.info("MediaPin",
				"seekVideo BlackScreen-MediaPin.onPrepared isVideoOnPrepared:"
						+ videoPlaying + " entry player1:" + MediaPin.player);
		LogUtil.info(null, "TEST_DEBUG onPrepared isVideoOnPrepared:"
				+ videoPlaying);
		try {
			if (videoPlaying == false) {
				videoPlaying = true;
				LogUtil.info(null, "TEST_DEBUG onPrepared player:"+MediaPin.player);
				if (MediaPin.player != null && MediaPin.player.isPlaying() == false) {
					LogUtil.info(null, "TEST_DEBUG onPrepared 111");
				LogUtil.info(
						"MediaPin",
						"seekVideo BlackScreen-MediaPin.onPrepared entry player2:"
								+ MediaPin.player);
					setVideoMute(true, true);
					VideoPlayer.setOutputActive(false);
				}
				else{
					LogUtil.info(null, "TEST_DEBUG onPrepared 222");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only logs the info type; returning false leaves the event unhandled.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		String strType = null;
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			strType = "MEDIA_INFO_BAD_INTERLEAVING";
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			strType = "MEDIA_INFO_BUFFERING_END";
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			strType = "MEDIA_INFO_BUFFERING_START";
			break;
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			strType = "MEDIA_INFO_METADATA_UPDATE";
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			strType = "MEDIA_INFO_NOT_SEEKABLE";
			break;
		case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
			strType = "MEDIA_INFO_UNSUPPORTED_SUBTITLE";
			break;
		case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
			strType = "MEDIA_INFO_SUBTITLE_TIMED_OUT";
			break;
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			strType = "MEDIA_INFO_UNKNOWN";
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			strType = "MEDIA_INFO_VIDEO_RENDERING_START";
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			strType = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
			break;
		}

		LogUtil.info("MediaPin", "MediaPin.onInfo entry player:" + player
				+ " mp:" + mp + " info:" + strType);

		return false;
  }

	/**
	 * A died media server resets the player. Returning true marks the error handled, so
	 * MediaPlayer does not go on to call onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		String strType = null;
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			strType = "MEDIA_ERROR_SERVER_DIED";
			mp.reset();
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			strType = "MEDIA_ERROR_TIMED_OUT";
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			strType = "MEDIA_ERROR_UNKNOWN";
			break;
		case MediaPlayer.MEDIA_ERROR_IO:
			strType = "MEDIA_ERROR_IO";
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			strType = "MEDIA_ERROR_MALFORMED";
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			strType = "MEDIA_ERROR_UNSUPPORTED";
			break;
		}
		LogUtil.info("MediaPin", "MediaPin.onError entry player:" + player
				+ " mp:" + mp + " err:" + strType);
		videoPlaying = false;
		return true;
	}

	/**
	 * Playback reaching the end releases the shared player; the next preview call sees a null
	 * player and reloads it.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		LogUtil.info("MediaPin",
				"BlackScreen-MediaPin.onCompletion entry player:" + player
						+ " mp:" + mp);
		videoPlaying = false;
		stopVideo();
	}

	/**
	 * Passes seek completion to VideoPlayer.
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		VideoPlayer.onSeekDone(mp);
	}

	public void clearScreen() {
		// retryCount 1 clears to white and 2 or 3 to black. Values from 4 up pick background
		// colour retryCount - 4, with scale, offsetX and offsetY used as red, green and blue on a
		// 0 to 255 scale.
		if (FxConfig.retryCount == 1)
			GLES20.glClearColor(1, 1, 1, 1);
		else if (FxConfig.retryCount == 2)
			GLES20.glClearColor(0, 0, 0, 1);
		else if (FxConfig.retryCount == 3)
			GLES20.glClearColor(0, 0, 0, 1);
		else {
			ClipInfo clipInfo = VideoEditorApplication.getInstance()
					.getBackgroundColors().get(FxConfig.retryCount - 4);
			GLES20.glClearColor(clipInfo.scale/255.f, clipInfo.offsetX/255.f, clipInfo.offsetY/255.f, 1);
		}
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	/**
	 * Crop rectangle in picture or video coordinates. All zeros means no crop, and the
	 * VideoProvider export path halves these values when it shrinks the decode size.
	 */
	public int topLeftX = 0;
	public int topLeftY = 0;
	public int adjustWidth = 0;
	public int adjustHeight = 0;
	/**
	 * Size of the full source picture; it scales the crop to the decoded bitmap and detects a crop
	 * covering the whole picture.
	 */
	public int picWidth = 0;
	public int picHeight = 0;
	public int rotation = 0;
	/**
	 * Subtracted from rotation in preview to give the rotation the renderer applies.
	 */
	public int rotationOffset = 0;
	/**
	 * Clip time in seconds of the last decoded export frame; it is compared against the 0.04 s
	 * output grid.
	 */
	public float videoDecTime = 0.0f;
	public float prevVideoDecTime = 0.0f;
	public float videoTimeOffset = 0.0f;
	public float outputTimeOffset = 0.0f;

	/**
	 * Frees the renderer's targets; it does nothing if no renderer was set.
	 */
	public void releaseRenderer() {
		if (renderer != null)
			renderer.releaseTargets();
	}
}
