/*
 * Wraps one FxRenderer, one VideoTrack and one HLGraphicsView into the editor's player, and runs
 * whole exports synchronously. Playback calls go to the renderer and the view. Video-clip calls go
 * to static MediaPin methods, so they act on the shared video rather than on this instance. Many
 * methods are aliases that forward to one implementation, so a change belongs in the target
 * method, not in each alias. beginOutput sizes the output, switches the renderer to Output mode,
 * drives onDrawFrame itself at 25 fps and hands each frame to VideoEncoder before mixing the
 * sound.
 */
package hl.productor.engine;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.HLGraphicsView;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.RenderMode;
import hl.productor.fxlib.RenderProcess;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.fxlib.VideoTrack;
import java.io.File;

import media.video.music.slideshow.effect.ExportState;
import media.video.music.slideshow.effect.fx.StoragePaths;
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
    /**
     * resetOutput sets clipSwitchCount, outputDurDelayAdjust, outputVideoTime and outputReset back
     * to zero or false.
     */
    public static int clipSwitchCount = 0;
    public static float outputDurDelayAdjust = 0;
    public static float outputVideoTime = 0;
    public static boolean outputActive = false;
    public static boolean encodeFrameIsNotEnded = false;
    public static boolean isPreviewContainerTapped = false;
    public static float playRate = 1.0f;
    public static long passTime = 0;
    /**
     * Read by computeExportSize, not by beginOutput, which takes its quality as an argument.
     */
    public static int exportQuality = 1;
    public static int exportModeId = 0;

    /**
     * No code in this class writes these eight flags. They start false and only hold what the
     * screens assign.
     */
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

    /**
     * Both are -1 until setPlayState or setRenderState stores a value; the player itself never
     * changes them.
     */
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
    TimelineProject project = null;
    int pendingSeek = -1;
    float videoVolume = 1.0f;

    public VideoPlayer(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // The track is the renderer's render callback, so every frame the renderer draws, on
        // screen or in beginOutput, comes from this track.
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
        // Reads the static exportQuality, so setExportQuality must come first. Example: quality 0
        // with 1920x1080 gives s = 854/1920, so 1920 maps to 854 and 1080 to 480.4, which rounds
        // to 480. A source already within the limit keeps its size, made even.
        int limit = exportQuality <= 0 ? 854 : exportQuality == 1 ? FxConfig.hdLongSide : FxConfig.fullHdLongSide;
        int longSide = Math.max(w, h);
        float s = longSide > limit ? (float) limit / longSide : 1.0f;
        // Math.round followed by /2*2 drops an odd pixel, and the floor of 2 keeps a tiny side
        // from reaching 0.
        int ow = Math.max(2, Math.round(w * s) / 2 * 2);
        int oh = Math.max(2, Math.round(h * s) / 2 * 2);
        return new int[]{ow, oh};
    }

    /**
     * Ends the render thread that every graphics view shares.
     */
    public static void exitRender() {
        // Static because the render thread is shared, so it stops rendering for every player, not
        // just this one.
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

    /**
     * Milliseconds become seconds: 1500 gives 1.5. An int argument picks this overload, so
     * setRenderTime(2) means 2 ms while setRenderTime(2f) means 2 seconds.
     */
    public void setRenderTime(int timeMs) {
        renderer.setTime(timeMs / 1000f);
    }

    /**
     * The total is the latest clip end in the track, in the renderer's time unit.
     */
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
        // Resumes the renderer's clock and then the view's rendering. pause only holds the clock
        // and leaves the view running.
        renderer.resume();
        view.onResume();
    }

    public void pause() {
        renderer.pause();
    }

    public void stop() {
        // stop also ends the shared MediaPin video, which pause leaves alone.
        renderer.pause();
        stopVideo();
    }

    /**
     * pauseRender and suspendRender both pause the view without touching the renderer's clock.
     */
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
        // Resets the renderer and clears MediaPin's video file path; resetPlay, resetPlayer and
        // resetToStart all land here.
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
        // The render clock moves first and the video second, both from the same milliseconds
        // value.
        setRenderTime(timeMs);
        seekVideo(timeMs);
    }

    public boolean isSeeking() {
        return seeking;
    }

    public void setSeeking(boolean seeking) {
        // setSeeking, setDragging, setSeekMoving and setFrameHold all write this one flag, so the
        // last caller wins.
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
        // Unlike setPlayMode(int), which only stores the mode, this overload also switches the
        // global render mode.
        setRenderMode(renderMode, mode);
    }

    public void setRenderMode(int renderMode, int mode) {
        // FxRenderer.setRenderMode is static, so this switches the mode for every renderer, not
        // only this player's.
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

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setRenderActive(boolean active) {
        this.active = active;
    }

    public void setActivityVisible(boolean visible) {
        // Visibility drives the view directly: hiding it pauses rendering and showing it resumes
        // rendering.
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

    /**
     * Export mode renders Output frames. Whether the export runs in the background
     * (FxRenderer.exporting) is the export screens' to say.
     */
    public void setExportMode(boolean export) {
        // The flag and the static render mode change together, so isExporting matches the mode
        // this player last set.
        this.export = export;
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

    /**
     * The project being exported, as ExportCrashUtil records it.
     */
    public TimelineProject getExportInfo() {
        return project;
    }

    public void setMediaDatabase(TimelineProject project) {
        // getMediaDatabase, getProjectData, getProjectId and getExportInfo all return this same
        // project object.
        this.project = project;
    }

    public TimelineProject getMediaDatabase() {
        return project;
    }

    public TimelineProject getProjectData() {
        return project;
    }

    public TimelineProject getProjectId() {
        return project;
    }

    public void exportVideo(int quality, int w, int h) {
        beginOutput(quality, w, h);
    }

    /**
     * Runs the whole export on the calling thread. The timeline is drawn frame by frame in Output
     * mode at the quality's size (the aspect of w x h) and each frame goes to VideoEncoder; then the
     * project's sounds are mixed in, and a GIF export is turned into its GIF. The handler gets
     * message 22 with "state" (0 encoding, 1 mixing the sound, 2 writing the GIF) and "progress"
     * (0..100), then message 24 when the file is written or the export was aborted. The file goes
     * to the output folder, named after the export name; ExportState.outputPath holds it. A failed
     * encoder throws, so the export's crash record stays for the next start.
     */
    public void beginOutput(int quality, int w, int h) {
        // A GIF keeps w x h, each rounded down to an even number (301x201 gives 300x200); other
        // exports use outputSize for the quality.
        int[] size = ExportState.isGif ? new int[]{w / 2 * 2, h / 2 * 2} : outputSize(quality, w, h);
        outWidth = size[0];
        outHeight = size[1];
        // When a project is set, its duration wins over the track's last clip end.
        float total = project != null ? project.getTotalDuration() : track.getMaxEnd();
        // At 25 fps a 10.02 s timeline is 250.5 frames, which rounds to 251. An empty timeline
        // still renders one frame.
        int frames = Math.max(1, Math.round(total * OUTPUT_FPS));
        String dir = StoragePaths.getExportDir(3);
        new File(dir).mkdirs();
        // The final file goes in the export folder, while the encoder writes a separate temporary
        // video that the sound mix reads.
        String path = dir + StoragePaths.getOutputFileName(context, ".mp4", exportName);
        String videoPath = StoragePaths.getTempDir() + "export_video.mp4";
        new File(videoPath).getParentFile().mkdirs();
        // All three ExportState path fields are set before encoding starts, so they point at the
        // target even if the export throws.
        ExportState.outputPath = ExportState.exportPath = ExportState.currentPath = path;

        renderer.setOutSize(outWidth, outHeight);
        view.setBuffer(VideoEncoder.allocEncodingBuffer(outWidth, outHeight));
        setExportMode(true);
        // The renderer's clock is paused so that only the setTime calls below move it.
        // onSurfaceCreated is called directly because this thread, not the view, drives the
        // drawing.
        renderer.pause();
        renderer.onSurfaceCreated(null, null);
        if (!VideoEncoder.StartEncode(videoPath, outWidth, outHeight, OUTPUT_FPS)) {
            throw new IllegalStateException("VideoEncoder: the encoder did not start for " + path);
        }
        int reported = -1;
        // An abort stops the loop at the next frame; the encoder is still ended and the completion
        // message is still sent.
        for (int i = 0; i < frames && !VideoEncoder.isAborted(); i++) {
            renderer.setTime(i / (float) OUTPUT_FPS);
            renderer.onDrawFrame(null);
            // A failed frame that is not an abort ends the encoder before throwing, so the encoder
            // is not left open.
            if (!VideoEncoder.EncodeFrame() && !VideoEncoder.isAborted()) {
                VideoEncoder.EndEncode();
                throw new IllegalStateException("VideoEncoder: frame " + i + " was not encoded for " + path);
            }
            // Progress is sent only when the whole percent changes. With 250 frames it stays 0 for
            // the first two frames and reaches 100 on the last.
            int progress = (i + 1) * 100 / frames;
            if (progress != reported) {
                reported = progress;
                sendProgress(0, progress);
            }
        }
        boolean encoded = VideoEncoder.EndEncode();
        if (!VideoEncoder.isAborted()) {
            if (!encoded) {
                throw new IllegalStateException("VideoEncoder: the video was not written for " + path);
            }
            // The mix is given the rendered length, frames divided by 25, so 251 frames gives
            // 10.04 s rather than the 10.02 s timeline.
            boolean mixed = VideoEncoder.MixSound(videoPath, project, frames / (float) OUTPUT_FPS, path,
                    new VideoEncoder.ProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                            sendProgress(1, progress);
                        }
                    });
            if (!mixed && !VideoEncoder.isAborted()) {
                throw new IllegalStateException("VideoEncoder: the sound was not mixed into " + path);
            }
            if (ExportState.isGif && !VideoEncoder.isAborted()) {
                // The GIF path replaces the last four characters of path with .gif. The GIF is
                // made from the mixed file, which stays beside it.
                String gifPath = path.substring(0, path.length() - 4) + ".gif";
                if (!VideoEncoder.EncodeGif(path, gifPath) && !VideoEncoder.isAborted()) {
                    throw new IllegalStateException("VideoEncoder: the GIF was not written for " + path);
                }
                ExportState.outputPath = ExportState.exportPath = ExportState.currentPath = gifPath;
                sendProgress(2, 100);
            }
        }
        // Only the temporary video is removed. If any exception is thrown above, neither this
        // delete nor message 24 happens.
        new File(videoPath).delete();
        if (handler != null) {
            handler.sendEmptyMessage(24);
        }
    }

    static final int OUTPUT_FPS = 25;

    /**
     * The export size of a quality for the shape w x h, as the export screens size it: the short
     * side is FxConfig.lowShortSide for qualities 2 and 3, and for quality 1 (fast) previewWidth,
     * previewHeight or thumbSize as the shape is squarer or longer; the long side follows the
     * aspect, both rounded down to multiples of 8.
     */
    static int[] outputSize(int quality, int w, int h) {
        // Math.max(1, ...) keeps a zero side from dividing by zero; 1280x720 gives a ratio of
        // about 1.78.
        float ratio = Math.max(w, h) * 1.0f / Math.max(1, Math.min(w, h));
        int linesize;
        // Every quality other than 2 and 3, including 0, takes the shape-based branches.
        if (quality == 2 || quality == 3) {
            linesize = FxConfig.lowShortSide;
        } else if (ratio < 1.3f) {
            linesize = FxConfig.previewWidth;
        } else if (ratio < 1.7f) {
            linesize = FxConfig.previewHeight;
        } else {
            linesize = FxConfig.thumbSize;
        }
        // Both sides round down to multiples of 8. For 1280x720 the short side is thumbSize
        // rounded down, and the long side is 1.78 times thumbSize rounded the same way; w >= h
        // puts the long side first.
        int shortSide = linesize / 8 * 8;
        int longSide = (int) (ratio * linesize) / 8 * 8;
        return w >= h ? new int[]{longSide, shortSide} : new int[]{shortSide, longSide};
    }

    void sendProgress(int state, int progress) {
        if (handler == null) {
            return;
        }
        // Message.obtain binds the message to the handler with what 22, and the Bundle carries the
        // two ints named state and progress.
        Message msg = Message.obtain(handler, 22);
        Bundle b = new Bundle();
        b.putInt("state", state);
        b.putInt("progress", progress);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    public void release() {
        // Pauses the clock, then releases the view; the static MediaPin video is not released
        // here, since releaseVideo does that.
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
        // Only the MediaPin video seeks; unlike seekTo, the render clock stays where it is.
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
        // The stored volume reaches the video only here, so setVolume alone changes nothing
        // audible.
        MediaPin.getInstance().setVideoVolume(videoVolume, true);
    }
}
