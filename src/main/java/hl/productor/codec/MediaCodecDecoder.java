/*
 * Pulls video samples from a MediaExtractor into a MediaCodec whose output surface feeds an
 * external OES texture wrapped in an FxFrame. The expected order is: setSourcePath on the GL
 * thread, then setStartTime and setEndTime, then repeated decodeFrame calls until hasFrame. The
 * caller then reads getPresentationTime and the SurfaceTexture, and calls releaseFrame before the
 * next round; stopDecoder frees the codec, extractor and surfaces. A failed setup sets the time to
 * -1, and when no codec was made, every decodeFrame reports a frame at -1.
 */
package hl.productor.codec;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;

import hl.productor.fxlib.FxFrame;
import media.video.music.slideshow.effect.tool.LogUtil;

/**
 * Hardware decoding of one video file into an external texture, one frame per decodeFrame until
 * hasFrame. It must run on the GL thread, since the texture belongs to the current context. The
 * presentation time is -1 after the last frame (or the end time) has passed.
 */
public class MediaCodecDecoder {
    static final String TAG = "MediaCodecDecoder";
    public int width = 0;
    public int height = 0;
    public int rotation = 0;
    public int decodedWidth = 0;
    public int decodedHeight = 0;

    int decodeMode = 0;
    long startTimeUs = 0;
    /**
     * An end time of 0 or less means no end limit, since decodeFrame only tests it when it is
     * greater than 0.
     */
    long endTimeUs = -1;
    long presentationTimeUs = 0;
    boolean inputDone = false;
    /**
     * Set by decodeFrame when a shown frame or the end is reached, and cleared only by
     * releaseFrame.
     */
    boolean frameReady = false;

    MediaExtractor extractor = null;
    MediaCodec codec = null;
    SurfaceTexture surfaceTexture = null;
    Surface surface = null;
    FxFrame frame = null;
    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public void setDecodeMode(int mode) {
        decodeMode = mode;
    }

    public void setSourcePath(String path) {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            MediaFormat format = null;
            // Only the first track whose MIME type starts with video/ is selected; audio tracks
            // and later video tracks are never read.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) {
                LogUtil.error(TAG, "no video track in " + path);
                presentationTimeUs = -1;
                return;
            }
            width = format.getInteger(MediaFormat.KEY_WIDTH);
            height = format.getInteger(MediaFormat.KEY_HEIGHT);
            if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                rotation = format.getInteger(MediaFormat.KEY_ROTATION);
            }
            // The decoded size starts equal to the track size and is not updated here from output
            // format changes.
            decodedWidth = width;
            decodedHeight = height;
            int[] tex = new int[1];
            GLES20.glGenTextures(1, tex, 0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex[0]);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            frame = new FxFrame(tex[0]);
            // The codec renders into this Surface, so each frame released with render set lands in
            // the texture generated above once the SurfaceTexture's image is updated.
            surfaceTexture = new SurfaceTexture(tex[0]);
            surface = new Surface(surfaceTexture);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, surface, null, 0);
            codec.start();
        } catch (Exception e) {
            LogUtil.error(TAG, "setSourcePath " + path + ": " + e);
            presentationTimeUs = -1;
        }
    }

    public void setStartTime(long timeUs) {
        startTimeUs = timeUs;
        if (extractor != null) {
            // SEEK_TO_PREVIOUS_SYNC lands on the sync frame at or before the time, so the frames
            // between it and the start time are decoded but not shown by decodeFrame.
            extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }
    }

    public void setEndTime(long timeUs) {
        endTimeUs = timeUs;
    }

    /**
     * Feeds one sample and takes one output frame if the codec has one. Frames before the start
     * time are dropped; at the end of the stream (or past the end time) the decoder reports a
     * frame with time -1 so callers stop waiting.
     */
    public void decodeFrame() {
        if (codec == null) {
            presentationTimeUs = -1;
            frameReady = true;
            return;
        }
        if (!inputDone) {
            // Waits up to 10 ms for an input buffer. With none free, the sample is simply fed on a
            // later call.
            int in = codec.dequeueInputBuffer(10000);
            if (in >= 0) {
                ByteBuffer buf = codec.getInputBuffer(in);
                int size = extractor.readSampleData(buf, 0);
                // A negative size means the extractor has no more samples, so one empty buffer
                // with the end-of-stream flag is queued and input stops.
                if (size < 0) {
                    codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputDone = true;
                } else {
                    codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                    extractor.advance();
                }
            }
        }
        int out = codec.dequeueOutputBuffer(info, 10000);
        if (out >= 0) {
            // For example, with an end time of 5,000,000 µs, a frame stamped 5,040,000 ends
            // decoding even though the stream has more frames.
            boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                    || (endTimeUs > 0 && info.presentationTimeUs > endTimeUs);
            boolean show = !end && info.presentationTimeUs >= startTimeUs;
            // The boolean renders the buffer to the surface only for shown frames; dropped frames
            // are released without drawing.
            codec.releaseOutputBuffer(out, show);
            if (end) {
                presentationTimeUs = -1;
                frameReady = true;
            } else if (show) {
                // Times are relative to the start: with a start of 2,000,000 µs, a frame at
                // 2,040,000 reports 40,000.
                presentationTimeUs = info.presentationTimeUs - startTimeUs;
                frameReady = true;
            }
        } else if (inputDone && out == MediaCodec.INFO_TRY_AGAIN_LATER) {
            presentationTimeUs = -1;
            frameReady = true;
        }
    }

    public boolean hasFrame() {
        return frameReady;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public FxFrame getFrame() {
        return frame;
    }

    public void releaseFrame() {
        frameReady = false;
    }

    public long getPresentationTime() {
        return presentationTimeUs;
    }

    public void stopDecoder() {
        try {
            if (codec != null) {
                codec.stop();
                codec.release();
            }
            if (extractor != null) {
                extractor.release();
            }
            if (surface != null) {
                surface.release();
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing the fields makes later decodeFrame calls report the end, and a second
        // stopDecoder does nothing.
        codec = null;
        extractor = null;
        surface = null;
        surfaceTexture = null;
    }
}
