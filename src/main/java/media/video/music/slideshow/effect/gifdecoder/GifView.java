/*
 * Decoding runs on a GifDecoderThread that reports through parseOk. Each report is posted to a
 * main-thread handler, which starts the nextFrame loop when the mode allows it. nextFrame shows
 * frame current, advances it and reposts itself after that frame's delay. It pauses when it
 * catches up with the decoder and wraps to 0 once decoding is finished. The playing flag keeps a
 * report from starting a second loop while one is already posted.
 */
package media.video.music.slideshow.effect.gifdecoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Plays a GIF from a stream, decoded by GifDecoderThread, in a view of the size set by
 * setDisplaySize. COVER shows the first frame while the rest decode and plays once all are in;
 * SYNC_DECODER plays the frames as they arrive.
 */
public class GifView extends ImageView implements GifParseListener {

    public enum GifDecodeMode {
        COVER, SYNC_DECODER
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Also identifies the current decode: parseOk drops reports from any other thread.
     */
    private GifDecoderThread decoder;
    private GifDecodeMode mode = GifDecodeMode.SYNC_DECODER;
    /**
     * Zero until setDisplaySize is called; onMeasure uses these only when both are positive.
     */
    private int displayWidth;
    private int displayHeight;
    /**
     * Index of the next frame nextFrame will show; setGifImage resets it to 0, and so does the
     * wrap at the end.
     */
    private int current;
    private boolean decodeFinished;
    /**
     * True while a nextFrame post is pending, so parseOk cannot start a second loop alongside it.
     */
    private boolean playing;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            GifDecoderThread d = decoder;
            if (d == null || d.getFrameCount() == 0) {
                playing = false;
                return;
            }
            // The loop has caught up with the decoder, for example current 3 while only 3 frames
            // are in.
            if (current >= d.getFrameCount()) {
                // playing is now false, so parseOk restarts the loop when the next frame or the
                // end is reported.
                if (!decodeFinished) {
                    playing = false; // waits for the next frame to arrive
                    return;
                }
                // The whole file is decoded, so playback loops back to the first frame.
                current = 0;
            }
            GifFrame frame = d.getFrame(current);
            if (frame == null) {
                playing = false;
                return;
            }
            setImageBitmap(frame.bitmap);
            current++;
            // A delay of 0 reposts at once.
            handler.postDelayed(this, frame.delay);
        }
    };

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGifImageType(GifDecodeMode mode) {
        this.mode = mode;
    }

    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
        requestLayout();
    }

    public void setGifImage(InputStream in) {
        // Drops the old decoder first, so its late reports no longer match decoder and are
        // ignored.
        release();
        // Fresh playback state must be in place before start, since the new thread may report at
        // once.
        decodeFinished = false;
        current = 0;
        decoder = new GifDecoderThread(in, this);
        decoder.start();
    }

    /** Stops playing and decoding. */
    public void release() {
        // Cancels any pending frame so the loop stops at once.
        handler.removeCallbacks(nextFrame);
        playing = false;
        if (decoder != null) {
            decoder.free();
            decoder = null;
        }
    }

    @Override
    public void parseOk(final boolean parseStatus, final int frameIndex) {
        // Called on the decoder's own thread, so the thread tells which decoder sent this, even
        // after decoder has been replaced.
        final Thread from = Thread.currentThread();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Failed parses, and late reports from a replaced or released decoder, change
                // nothing.
                if (from != decoder || !parseStatus) {
                    return;
                }
                if (frameIndex == -1) {
                    decodeFinished = true;
                } else if (frameIndex == 1 && mode == GifDecodeMode.COVER) {
                    // COVER shows the first frame as a still, and playback waits for the end
                    // report.
                    setImageBitmap(decoder.getFrame(0).bitmap);
                    return;
                }
                // SYNC_DECODER starts on any report; COVER starts only once decodeFinished is set.
                // Example in SYNC_DECODER: report 1 shows frame 0, the loop pauses at current 1,
                // and report 2 restarts it with frame 1.
                if (!playing && (mode == GifDecodeMode.SYNC_DECODER || decodeFinished)) {
                    playing = true;
                    // Runs the first step directly on this main-thread post instead of waiting for
                    // a delay.
                    nextFrame.run();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes must be positive to override the size; otherwise ImageView measures from the
        // parent's specs.
        if (displayWidth > 0 && displayHeight > 0) {
            setMeasuredDimension(displayWidth, displayHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop and the decoder so that neither outlives the view.
        release();
        super.onDetachedFromWindow();
    }
}
