package hl.productor.engine;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.HLGraphicsView;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.RenderMode;
import hl.productor.fxlib.RenderProcess;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.fxlib.VideoTrack;
import media.video.music.slideshow.effect.model.TimelineProject;
import media.video.music.slideshow.effect.tool.LogUtil;

/**
 * The preview and export player: a graphics view whose render thread draws the VideoTrack through
 * an FxRenderer, whose clock is the render time. Play runs the clock, pause holds it. In export
 * mode the renderer draws in Output mode at the export size. The static fields are the engine's
 * process-wide flags; several of the app's names stand for one flag (outPutMode, outPutModeA and
 * isExportMode are the export-running flag; exportMode, exportFlag, exportPreviewMode,
 * outPutModeB and isShareMode the export-screen flag), so each screen reads the name it sets.
 */
public class VideoPlayer {
    static final String TAG = "VideoPlayer";

    public static boolean isBusy = false;
    public static boolean forcePreview = false;
    public static boolean outputReset = false;
    public static boolean useScale = false;
    public static float scaleX = 1.0f;
    public static float scaleY = 1.0f;
    public static int hwDecodeMode = 0;
    public static int videoWidth = 0;
    public static int videoHeight = 0;
    public static int outWidth = 0;
    public static int outHeight = 0;
    public static int clipSwitchCount = 0;
    public static float outputDurDelayAdjust = 0;
    public static float outputVideoTime = 0;
    public static boolean outputActive = false;
    public static boolean encodeFrameIsNotEnded = false;
    public static boolean isPreviewContainerTapped = false;
    public static float playRate = 1.0f;
    public static long passTime = 0;
    public static int exportQuality = 1;
    public static int exportModeId = 0;

    public static boolean outPutMode = false;
    public static boolean outPutModeA = false;
    public static boolean isExportMode = false;
    public static boolean exportMode = false;
    public static boolean exportFlag = false;
    public static boolean exportPreviewMode = false;
    public static boolean outPutModeB = false;
    public static boolean isShareMode = false;

    Context context;
    Handler handler;
    HLGraphicsView view;
    FxRenderer renderer;
    VideoTrack track;

    int playState = -1;
    int renderState = -1;
    int playMode = 0;
    int clipStart = 0;
    int clipEnd = 0;
    boolean seeking = false;
    boolean active = true;
    boolean renderEnabled = true;
    boolean activityVisible = true;
    boolean previewMode = true;
    boolean export = false;
    boolean cameraPreview = false;
    String outputPath = null;
    String exportName = null;
    int projectId = 0;
    TimelineProject project = null;
    int pendingSeek = -1;
    float videoVolume = 1.0f;

    public VideoPlayer(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        renderer = new FxRenderer();
        track = new VideoTrack();
        renderer.setRenderCallback(track);
        view = new HLGraphicsView(context);
        view.setRenderer(renderer);
    }

    /**
     * The camera screen's player: its clips show the camera's live picture (MediaType.Camera).
     */
    public VideoPlayer(Context context, Handler handler, boolean cameraPreview) {
        this(context, handler);
        this.cameraPreview = cameraPreview;
    }

    public boolean isCameraPreview() {
        return cameraPreview;
    }

    public static void setOutputActive(boolean active) {
        outputActive = active;
    }

    public static void onSeekDone(MediaPlayer mp) {
        LogUtil.info(TAG, "seek done: " + mp);
    }

    public static void resetOutput() {
        outputReset = false;
        clipSwitchCount = 0;
        outputDurDelayAdjust = 0;
        outputVideoTime = 0;
    }

    public static void setExportMode(int mode) {
        exportModeId = mode;
    }

    public static void setExportQuality(int quality) {
        exportQuality = quality;
    }

    /**
     * Scales w x h (already the project's shape) so its long side is at most the quality's limit:
     * 854 for quality 0, FxConfig.hdLongSide for 1, FxConfig.fullHdLongSide for 2, with even sides
     * as encoders need. Returns {width, height}.
     */
    public static int[] computeExportSize(TimelineProject project, int w, int h) {
        int limit = exportQuality <= 0 ? 854 : exportQuality == 1 ? FxConfig.hdLongSide : FxConfig.fullHdLongSide;
        int longSide = Math.max(w, h);
        float s = longSide > limit ? (float) limit / longSide : 1.0f;
        int ow = Math.max(2, Math.round(w * s) / 2 * 2);
        int oh = Math.max(2, Math.round(h * s) / 2 * 2);
        return new int[]{ow, oh};
    }

    /**
     * Ends the render thread that every graphics view shares.
     */
    public static void exitRender() {
        HLGraphicsView.exitRenderThread();
    }

    public View getView() {
        return view;
    }

    public View getRenderView() {
        return view;
    }

    public HLGraphicsView getGLView() {
        return view;
    }

    public FxRenderer getRenderer() {
        return renderer;
    }

    public VideoTrack getTrack() {
        return track;
    }

    public void setRenderProcess(RenderProcess process) {
        renderer.setRenderProcess(process);
    }

    public float getRenderTime() {
        return renderer.getTime();
    }

    public void setRenderTime(float time) {
        renderer.setTime(time);
    }

    public void setRenderTime(int timeMs) {
        renderer.setTime(timeMs / 1000f);
    }

    public float getTotalDuration() {
        return track.getMaxEnd();
    }

    public boolean isPlaying() {
        return renderer.isRunning();
    }

    public boolean isPaused() {
        return renderer.isPaused();
    }

    public void play() {
        renderer.resume();
        view.onResume();
    }

    public void pause() {
        renderer.pause();
    }

    public void stop() {
        renderer.pause();
        stopVideo();
    }

    public void pauseRender() {
        view.onPause();
    }

    public void suspendRender() {
        view.onPause();
    }

    public void resumeRender() {
        view.onResume();
    }

    public void setRunning(boolean running) {
        if (running) {
            play();
        } else {
            pause();
        }
    }

    public void setPlaying(boolean playing) {
        setRunning(playing);
    }

    public void resetPlayback() {
        renderer.reset();
        MediaPin.resetVideoFilePath();
    }

    public void resetPlay() {
        resetPlayback();
    }

    public void resetPlayer() {
        resetPlayback();
    }

    public void resetToStart() {
        resetPlayback();
    }

    public void refreshFrame() {
        MediaPin.resetVideoFilePath();
    }

    public void refreshVideoFrame() {
        refreshFrame();
    }

    public void renderImage() {
        refreshFrame();
    }

    public void switchToImage() {
        MediaPin.stopVideoStatic();
    }

    public void clearVideoFrame() {
        MediaPin.clearVideoState();
    }

    public void resetVideoFilePath() {
        MediaPin.resetVideoFilePath();
    }

    public void playVideo() {
        MediaPin.getInstance().playVideo();
    }

    public void startVideo() {
        MediaPin.playVideoStatic();
    }

    public void restartVideo() {
        MediaPin.resetVideoFilePath();
        MediaPin.playVideoStatic();
    }

    public void pauseVideo() {
        MediaPin.pauseVideoStatic();
    }

    public void stopVideo() {
        MediaPin.stopVideoStatic();
    }

    public void releaseVideo() {
        MediaPin.releasePlayer();
    }

    public void seekVideo(int timeMs) {
        MediaPin.seekVideoStatic(timeMs);
    }

    public void seekTo(int timeMs) {
        setRenderTime(timeMs);
        seekVideo(timeMs);
    }

    public boolean isSeeking() {
        return seeking;
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    public void setDragging(boolean dragging) {
        seeking = dragging;
    }

    public void setSeekMoving(boolean moving) {
        seeking = moving;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int state) {
        playState = state;
    }

    public int getRenderState() {
        return renderState;
    }

    public void setRenderState(int state) {
        renderState = state;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int mode) {
        playMode = mode;
    }

    /**
     * Mode 0 previews on the screen, any other value renders Output frames; the second value is
     * kept as the play mode.
     */
    public void setPlayMode(int renderMode, int mode) {
        setRenderMode(renderMode, mode);
    }

    public void setRenderMode(int renderMode, int mode) {
        FxRenderer.setRenderMode(renderMode == 0 ? RenderMode.Preview : RenderMode.Output);
        playMode = mode;
    }

    public void setRenderSize(int renderMode, int mode) {
        setRenderMode(renderMode, mode);
    }

    public void setClipRange(int start, int end) {
        clipStart = start;
        clipEnd = end;
    }

    public int getClipStart() {
        return clipStart;
    }

    public int getClipEnd() {
        return clipEnd;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setRenderActive(boolean active) {
        this.active = active;
    }

    public void setActivityVisible(boolean visible) {
        activityVisible = visible;
        if (visible) {
            view.onResume();
        } else {
            view.onPause();
        }
    }

    public void setRenderEnabled(boolean enabled) {
        renderEnabled = enabled;
    }

    public void setPreviewEnabled(boolean enabled) {
        previewMode = enabled;
    }

    public void setPreviewMode(boolean preview) {
        previewMode = preview;
    }

    public void setExportMode(boolean export) {
        this.export = export;
        FxRenderer.exporting = export;
        FxRenderer.setRenderMode(export ? RenderMode.Output : RenderMode.Preview);
    }

    public boolean isExporting() {
        return export;
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    public void setExportName(String name) {
        exportName = name;
    }

    public String getExportInfo() {
        return exportName != null ? exportName : outputPath;
    }

    public void setMediaDatabase(TimelineProject project) {
        this.project = project;
    }

    public TimelineProject getMediaDatabase() {
        return project;
    }

    public TimelineProject getProjectData() {
        return project;
    }

    public int getProjectId() {
        return projectId;
    }

    /**
     * Starts an export of w x h at the given frame rate: Output mode at that size, clock from 0.
     */
    public void exportVideo(int w, int h, int fps) {
        beginOutput(w, h, fps);
    }

    public void beginOutput(int w, int h, int fps) {
        outWidth = w;
        outHeight = h;
        renderer.setOutSize(w, h);
        view.setBuffer(VideoEncoder.allocEncodingBuffer(w, h));
        view.setFPS(fps);
        setExportMode(true);
        renderer.setTime(0);
        renderer.resume();
    }

    public void release() {
        renderer.pause();
        view.release();
    }
    // ---- the names the editor uses

    public float getPlayTime() {
        return getRenderTime();
    }

    public float getCurrentTime() {
        return getRenderTime();
    }

    public void setPlayTime(float time) {
        setRenderTime(time);
    }

    public void setCurrentTime(float time) {
        setRenderTime(time);
    }

    public void startRender() {
        play();
    }

    public void stopRender() {
        pause();
    }

    public void pausePlayback() {
        pause();
    }

    public void setMode(int mode) {
        setPlayMode(mode);
    }

    public void setState(int state) {
        setPlayState(state);
    }

    /** Holds the frame while the user drags the seek bar. */
    public void setFrameHold(boolean hold) {
        setDragging(hold);
    }

    public void setOverlayVisible(boolean visible) {
        setActivityVisible(visible);
    }

    public void clearVideo() {
        clearVideoFrame();
    }

    public void resetBuffer() {
        refreshFrame();
    }

    /** Places the first clip's video at its trim start (ms). */
    public void setTrimStartTime(int timeMs) {
        seekVideo(timeMs);
    }

    /** A seek (ms) waiting for the video to be ready; -1 for none. */
    public int getPendingSeek() {
        return pendingSeek;
    }

    public void setPendingSeek(int timeMs) {
        pendingSeek = timeMs;
    }

    /** The clips' own sound volume (0..1), applied to the video by applyVolume(). */
    public void setVolume(float volume) {
        videoVolume = volume;
    }

    public void applyVolume() {
        MediaPin.getInstance().setVideoVolume(videoVolume, true);
    }
}
