/*
 * Drives each GL frame for preview and export. It advances a playback clock in seconds while
 * unpaused, sizes the track and viewport for the current mode, and lets the track render its
 * frame. It then draws that frame onto the bound target with a full-screen quad through a simple
 * texture shader. Mode, rotation, sync and export flags are static, so every instance and other
 * classes share them. onSurfaceCreated must run on the GL thread before onDrawFrame, because it
 * tunes FxConfig from the GPU strings and creates the shader. setRenderCallback must be given a
 * track before any frame, because the Preview and Output branches call it without a null check.
 */
package hl.productor.fxlib;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import hl.productor.engine.VideoPlayer;
import hl.productor.texture.TextureLoader;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.EditorActivity;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.playback.MessageBus;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;

public class FxRenderer implements GLSurfaceView.Renderer {

	public final String tag = "FxRender";

	/**
	 * In Output while exporting with debugLogging off, this target is sized and its viewport
	 * applied before the quad is drawn, then unbound after onRendered, so both draw into it.
	 */
	RenderTarget videoExporter = new RenderTarget();
	/**
	 * Width divided by height of the current target: set every Preview frame from the surface size
	 * and every Output frame by isRotateOutput.
	 */
	public static float scaleRatio = 1.f;

	//当前的render的模式（Preview/Output）
	public static RenderMode renderMode = RenderMode.Preview;
	/**
	 * 当前设置的输出宽高
	 */
	int outWidth, outHeight;
	/**
	 * Recomputed at the start of every Output frame by isRotateOutput; renderFrame and the
	 * viewport swaps below read it.
	 */
	public static Boolean outputRotated = false;
	/**
	 * Cleared on every Preview frame and set once an Output frame has sized the track and
	 * viewport.
	 */
	public static Boolean outputSynced = false;
	public static boolean exporting = false;

	/**
	 * Playback clock in seconds; onDrawFrame adds the clamped frame step only while unpaused, and
	 * setTime jumps it directly.
	 */
	float time = 0f;
	boolean paused = true;
	/**
	 * -1 means not yet stamped, so the first frame measures a step of 0.
	 */
	long lastFrameTime = -1L;

	FrameInfo frameInfo = null;
	VideoTrack renderCallback = null;

	//预览过程中分辨率的缩放
	int previewScale = 1;

	Bitmap bitmap = null;

	/**
	 * 屏幕的实际宽高
	 */
	int surfaceWidth = 0, surfaceHeight = 0;

	public void setTime(float current_time)
	{
		time = current_time;
	}

	public float getTime()
	{
		return time;
	}

	public void pause()
	{
		paused = true;
	}

	public void resume()
	{
		// Re-stamping before unpausing makes the first step after resuming near zero instead of
		// the time spent paused.
		lastFrameTime = System.currentTimeMillis();
		paused = false;
	}

	public void reset()
	{
		paused = true;
		time = 0f;
	}

	public boolean isRunning()
	{
		return (!paused);
	}

	public boolean isPaused()
	{
		return paused;
	}

	public void setRenderCallback(VideoTrack track)
	{
		renderCallback = track;
	}

	/**
	 * Only stores the export size; the track is given the surface size here and gets
	 * outWidth/outHeight on the next Output frame in onDrawFrame.
	 */
	public void setOutSize(int out_width, int out_height) {
		this.outWidth = out_width;
		this.outHeight = out_height;
		if (renderCallback != null) {
			renderCallback.setSize(surfaceWidth, surfaceHeight);
		}
	}

	public int getOutWidth(){
		return outWidth;
	}

	public int getOutHeight() {
		return outHeight;
	}

	public RenderMode getRenderMode(){
		return FxRenderer.renderMode;
	}

	/**
	 * Returns true only when the mode is Output and an Output frame has already set outputSynced;
	 * it also logs the result on every call.
	 */
	public static boolean isOutputRotated(){
		boolean renderModeIsOuputOrNot = false;
		if (FxRenderer.renderMode==RenderMode.Output && FxRenderer.outputSynced) {
			renderModeIsOuputOrNot = true;
			LogUtil.info("","renderModeIsOuputOrNot = true");
		}else{
			LogUtil.info("","renderModeIsOuputOrNot = false");
		}
		return renderModeIsOuputOrNot;
	}

	public static void setRenderMode(RenderMode mode){
		renderMode = mode;
	}

	RenderProcess renderProcess = null;

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (renderProcess != null)
			renderProcess.onSurfaceCreated();
		//renderer初始化的时候进行配置设置
		GlEnvState.reset();
		//get the GPU renderer and vendor
		GlEnvState.glVendor =  GLES20.glGetString(GLES20.GL_RENDERER);
		// glVendor holds the GL_RENDERER string and glVersion the GL_VENDOR string; all
		// comparisons below use them in that sense.
		GlEnvState.glVersion =  GLES20.glGetString(GLES20.GL_VENDOR);
		if(GlEnvState.glVendor != null && GlEnvState.glVersion != null){
			String decorateGpu = "Mali-400 MP";
			String Support = "ARM";
			// isTrial is true only for one exact model/hardware string together with one exact
			// renderer and vendor pair; any other combination resets it to false.
			if(DeviceUtil.getBrandAndHardware().trim().equalsIgnoreCase("XIAOMIMT6582") && GlEnvState.glVendor.trim().equalsIgnoreCase(decorateGpu) && GlEnvState.glVersion.trim().equalsIgnoreCase(Support)){
				FxConfig.isTrial = true;
			}else{
				FxConfig.isTrial = false;
			}
			LogUtil.info(tag,"GL_RENDERER = "+GlEnvState.glVendor);
			LogUtil.info(tag,"GL_VENDOR = "+GlEnvState.glVersion);
			//如果BroadCom相关配置
			if (GlEnvState.glVersion.equalsIgnoreCase("Broadcom") && GlEnvState.glVendor.equalsIgnoreCase("VideoCore IV HW")) {
				FxConfig.outputScale = 1;
				LogUtil.info(tag,"Broadcom Chip, set FxConfig.DEFAULT_PREVIEW_SCALE_VIDEO to 1");
				FxConfig.previewHeight = 480;
				FxConfig.thumbSize = 480;
				LogUtil.info(tag,"Broadcom Chip, set FxConfig.NOSQUARE_MIN_OUTPUT_VIDEO_WIDTH_OR_HEIGHT to 480");
				FxConfig.vibrateOnTap = false;
				FxConfig.isVisible = false;
			} else if (GlEnvState.glVersion.equalsIgnoreCase("Imagination Technologies") && GlEnvState.glVendor.equalsIgnoreCase("PowerVR SGX 531")) {
				FxConfig.hdLongSide =  640;
				FxConfig.lowShortSide = 640;
				LogUtil.info(tag,"Max output video size decrease to "+FxConfig.hdLongSide+"x"+FxConfig.lowShortSide);
				FxConfig.loopPlayback = true;
			}
			if (GlEnvState.glVendor.equalsIgnoreCase("Adreno (TM) 203")) {
				LogUtil.info(tag,"Adreno (TM) 203 do not support advance profile encoding");
				FxConfig.isRecording = false;
				FxConfig.frameCounter = 0;
			}else if (GlEnvState.glVendor.equalsIgnoreCase("Adreno (TM) 420") || GlEnvState.glVendor.equalsIgnoreCase("Mali-T760")) {
				LogUtil.info(tag,"Qualicomm 805  Adreno (TM) 420 and  Mali-T760 can not support UHD decoding and HD encoding");
				FxConfig.animateTransitions = false;
			}

		}else{
			// With either string null, no GPU tuning runs and isTrial keeps whatever value it had
			// before.
			LogUtil.error(tag," get gpuRenderer and gpuVendor info error ");
		}


		//other configuration
		String model = DeviceUtil.getBrandAndHardware();
		// Turning debugLogging off here matters for Output: it lets isRotateOutput report
		// rotation, routes drawing through the exporter target and selects rotatedQuad in
		// renderFrame.
		if(model.equalsIgnoreCase("Huaweihi6620oem")){
			FxConfig.debugLogging = false;
		}else if (model.equalsIgnoreCase("Xiaomileadcoreinnopower")){
			FxConfig.debugLogging = false;
		}else if (DeviceUtil.isSpecialOS("yunos")) {
			FxConfig.debugLogging = false;
			FxConfig.cacheEnabled = false; //yunos 重置CacheEnable
		}

		if(!FxConfig.autoSave){
			//check frame format
			FxFrame.checkFormat();

			// A stored value of -1 means no alignment has been saved yet. In that case one FxFrame
			// is created on this context to choose a texture format, and the choice is persisted,
			// so later surfaces reuse it without probing.
			int Alignment = SettingsUtil.getInt(VideoEditorApplication.getContext(), -1);
			if(Alignment == -1){
				FxFrame fxFrame = new FxFrame();
				fxFrame.onCreate();
				GlEnvState.alignment = fxFrame.chooseTexFormat();
				SettingsUtil.putInt(VideoEditorApplication.getContext(),GlEnvState.alignment);
			}else{
				GlEnvState.alignment = Alignment;
			}
		}


		// A fresh shader is created for every surface; its constructor registers it with
		// FrameManager, and its GL program exists only after its onCreate runs.
		shader = new ShaderProgram();

		// Alpha is fixed at 1, so cleared areas stay opaque.
		GLES20.glClearColor(FxFrame.clearR, FxFrame.clearG, FxFrame.clearB, 1.f);

		//关闭深度测试
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);

		//设置默认的BlendFunc
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		FrameManager.refresh();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// In Output mode, surface changes are ignored, so surfaceWidth/surfaceHeight keep the last
		// preview size used by the preview viewport and captureFrame.
		if (renderMode == RenderMode.Preview) {
			surfaceWidth = width;
			surfaceHeight = height;

			//设置整个视图的窗口
			GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
			GlEnvState.saveViewport();
			if (renderCallback != null) {
				renderCallback.setSize(surfaceWidth, surfaceHeight);
			}
		}
	}

	/**
	 * Sets scaleRatio to the output aspect and reports rotation when the output is landscape,
	 * wider than the screen and debugLogging is off. Example: 1920x1080 on a 1080-wide screen
	 * gives 1.78 > 1 and 1920 > 1080, so it rotates; 1280x720 on a 1440-wide screen does not. An
	 * outHeight of 0 makes the ratio infinite, or NaN when both are 0, which compares false.
	 */
	private boolean isRotateOutput(){
		FxRenderer.scaleRatio = (float)outWidth/outHeight;
	    LogUtil.info("JNIMsg","screenWidth = " + EditorActivity.screenWidth+"outWidth = "+outWidth+"outHeight = "+outHeight);
		return 	(scaleRatio>1.f && outWidth>EditorActivity.screenWidth && !FxConfig.debugLogging);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Runs at the start of every frame on the GL thread, before anything else is drawn.
		TextureLoader.deleteAll();

		if (FxRenderer.renderMode == RenderMode.Output) {
			// Paired with restoreEglState at the end of the frame under the same condition.
			if (FxConfig.debugLogging && !VideoPlayer.isBusy) {
				GlEnvState.saveEglState();
			}
		}

		FrameManager.refresh();

		if(FxRenderer.renderMode == RenderMode.Output){
			FxRenderer.outputRotated = isRotateOutput();
			LogUtil.info("","outputRotateOrNot = "+ FxRenderer.outputRotated);
		}

		// The step is measured even while paused, so lastFrameTime stays current. Example: 40 ms
		// since the last frame adds 0.04 s, while a 2 s stall is clamped to 0.16 s.
		if(lastFrameTime == -1L) lastFrameTime = System.currentTimeMillis();
		float dt = (System.currentTimeMillis() - lastFrameTime) / 1000f;

		if (dt > 0.16f) dt = 0.16f; // clamp the time step to 0.16 s
		if (!paused) time += dt;
		lastFrameTime = System.currentTimeMillis();

        long start = System.currentTimeMillis();

		//清除帧缓冲和深度缓冲
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		if (FxRenderer.renderMode == RenderMode.Preview) {
            FxRenderer.outputSynced = false;
			// previewScale shrinks preview rendering by integer division: a 1080x1920 surface with
			// scale 2 renders the track at 540x960 with a matching viewport; a scale of 0 would
			// throw ArithmeticException.
			previewScale = FxConfig.getTransitionSpeed();

			// surfaceHeight is 0 until the first onSurfaceChanged; the ratio falls back to 1
			// instead of becoming infinite.
			if(surfaceHeight == 0.f){
				scaleRatio = 1.f;
			}else {
				scaleRatio = (float)surfaceWidth/surfaceHeight;
			}

            renderCallback.setSize(surfaceWidth / previewScale, surfaceHeight / previewScale);
            GLES20.glViewport(0, 0, surfaceWidth / previewScale, surfaceHeight / previewScale);
			GlEnvState.saveViewport();
		}

		if (FxRenderer.renderMode == RenderMode.Output) {
            renderCallback.setSize(outWidth,outHeight);
            GLES20.glViewport(0, 0, outWidth, outHeight);
            GlEnvState.saveViewport();
			// Set in the same frame it is checked below, so an Output frame always reaches the
			// drawing branch.
			FxRenderer.outputSynced = true;
			LogUtil.info(tag,"FxRender.onDrawFrame before beginRender glViewport outWidth ="+outWidth + " outHeight = "+outHeight);
		}

		LogUtil.info(tag,"FxRender.onDrawFrame render_process is "+renderProcess);

		// The render process sees the clock before the track draws. The clear that follows wipes
		// its colour output from the current target, so only what the quad draws remains there.
		if (renderProcess != null) renderProcess.onRender(time);
		LogUtil.info(tag,"FxRender.onDrawFrame BeginRender finished~");

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);


		if (FxRenderer.renderMode == RenderMode.Output && !FxRenderer.outputSynced) {//如果还没有完成设置output模式，就不应该进行渲染动作
			LogUtil.info(tag,"wait output state to be synced"+ "current_time =" +time);
		}else {
			if (renderCallback != null) {
				//安全性检查
				if (renderCallback.minStart <= time && renderCallback.maxEnd > time) {
					renderCallback.renderFrame(time);

					if (FxRenderer.renderMode == RenderMode.Output) {
						LogUtil.info(null,"FxRender.bkExporting:" + exporting);
						// A rotated export swaps the exporter size and the viewport: a 1920x1080
						// output renders into 1080x1920, and renderFrame rotates texture
						// coordinates by 90.
						if (FxRenderer.outputRotated) {
							if (FxRenderer.exporting && !FxConfig.debugLogging) {
								videoExporter.setSize(outHeight, outWidth);
								videoExporter.applyViewport(false);
							}
							GLES20.glViewport(0, 0, outHeight, outWidth);
							LogUtil.info(tag, "ondrawFrame after beginRender glViewport outWidth =" + outHeight + "outHeight = " + outWidth);
						} else {
							if (FxRenderer.exporting && !FxConfig.debugLogging) {
								videoExporter.setSize(outWidth, outHeight);
								videoExporter.applyViewport(false);
							}
							GLES20.glViewport(0, 0, outWidth, outHeight);
							LogUtil.info(tag, "ondrawFrame after beginRender glViewport outWidth =" + outWidth + "outHeight = " + outHeight);
						}
						GlEnvState.saveViewport();

					} else {
						GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
						GlEnvState.saveViewport();
					}
					// glFinish blocks until all queued GL commands complete; it runs only outside
					// Output.
					if (FxRenderer.renderMode != RenderMode.Output) {
						GLES20.glFinish();
					}

					// Needs the shader from onSurfaceCreated and reads the frame the track has
					// just rendered.
					renderFrame();

					if (renderProcess != null)
						renderProcess.onRendered(time);

					// Capture runs only in preview and after the quad is drawn, so the read-back
					// contains it.
					if (VideoEditorApplication.captureFlag && FxRenderer.renderMode == RenderMode.Preview) {
						captureFrame();
					}


					if (FxRenderer.renderMode == RenderMode.Output && FxRenderer.exporting) {
						videoExporter.unbindFramebuffer();
					}
				}

                // Restores the unswapped output viewport even when the time-range check skipped
                // drawing.
                if (FxRenderer.renderMode == RenderMode.Output && FxRenderer.outputRotated) {
                    GLES20.glViewport(0, 0, outWidth, outHeight);
                    GlEnvState.saveViewport();
                }
			}

			// Clears an Output frame after drawing unless autoSave, debugLogging or preserveFrame
			// is set.
			if (!FxConfig.autoSave && !FxConfig.debugLogging && !preserveFrame && FxRenderer.renderMode == RenderMode.Output) {
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			}

			long dt_ms = System.currentTimeMillis() - start;
			// Only frames that take over 50 ms from the first clear are logged.
			if (dt_ms > 50) {
				LogUtil.info(tag,String.format("FxRender dt=%d", dt_ms));
			}

			if (FxRenderer.renderMode == RenderMode.Output) {
				if (FxConfig.debugLogging && !VideoPlayer.isBusy) {
					GlEnvState.restoreEglState();
				}
			}
		}
	}

	/**
	 * Binds the track's current frame to unit 0 and draws one full quad with it. A rotate uniform
	 * of 90 makes the vertex shader swap texture coordinates. In Output mode, debugLogging selects
	 * the plain quad; otherwise rotatedQuad is drawn even when rotate is 0.
	 */
	public void renderFrame(){
		//固定窗口坐标,获取投影矩阵
		shader.use();

		//获取当前帧图像
		shader.bindTexture(0, renderCallback.getCurrentFrame());

		if (renderMode == RenderMode.Output) {
			LogUtil.info("","renderFramePanel outputRotateOrNot = "+ FxRenderer.outputRotated );
			if (FxRenderer.outputRotated) {
				LogUtil.info("","shader set rotate 90");
				shader.setFloatUniform("rotate", 90f);
			}else {
				shader.setFloatUniform("rotate", 0f);
			}
			if (FxConfig.debugLogging) {
				quad.draw();
			} else {
				rotatedQuad.draw();
			}
		} else {
			shader.setFloatUniform("rotate", 0f);
			quad.draw();
		}
		shader.unuse();
	}

	/**
	 * Saves the preview frame just drawn (GL rows run bottom-up, so it is flipped) as the capture
	 * file the doodle screen draws over, then tells the sticker screens (bus message 5) to open it.
	 */
	void captureFrame() {
		int w = surfaceWidth;
		int h = surfaceHeight;
		// Before the first preview size arrives, this returns without clearing captureFlag, so the
		// capture is retried on a later preview frame.
		if (w <= 0 || h <= 0) {
			return;
		}
		// Clearing the flag before reading means one request produces one capture attempt, even if
		// writing fails.
		VideoEditorApplication.captureFlag = false;
		// Four bytes per RGBA pixel: a 1080x1920 surface needs 1080*1920*4 = 8,294,400 bytes.
		ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
		GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		frame.copyPixelsFromBuffer(pixels);
		Matrix flip = new Matrix();
		flip.preScale(1f, -1f);
		frame = Bitmap.createBitmap(frame, 0, 0, w, h, flip, false);
		String path = StoragePaths.getCaptureVideoSaveFilePath();
		try (FileOutputStream out = new FileOutputStream(path)) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			LogUtil.error(tag, "capture failed: " + e);
		}
		// Publishes the path after the output stream has been closed.
		MessageBus.getInstance().publish(5, path);
	}

	public void setRenderProcess(RenderProcess process)
	{
		renderProcess = process;
	}

	String vertexSource =
					"uniform float scale_width;" +
					"uniform float scale_height;" +
					"void main(){\n" +
					"vec4 pos=vec4(hlv_position.xyz,1);\n" +
					"pos.z*=0.001;\n" +
					"gl_Position=pos;\n" +
					"float uvx=hlv_texcoord.x*scale_width;" +
					"float uvy=hlv_texcoord.y*scale_height;" +
					"hlf_texcoord=vec2(uvx,uvy);" +
					 "\n}\n";

	boolean needsRedraw = false;

	/**
	 * Read once from FxConfig.hasWatermark at construction; later changes to that setting are not
	 * seen.
	 */
	boolean preserveFrame = FxConfig.hasWatermark;

	Quad quad = new Quad(2,2);
	/**
	 * Both quads are built with the renderer; renderFrame picks one by mode and debugLogging.
	 */
	Quad rotatedQuad = new Quad(2, 2, true);	// for rotated view coordiates!
	ShaderProgram shader = null;
}
