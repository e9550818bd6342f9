/*
 * Adapts two caller-side listener interfaces onto the single SeekbarListener that MSeekbarNew
 * reports to. Each setter wraps the caller's listener in an anonymous SeekbarListener that passes
 * the start, move and end values on unchanged.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The preview screens' seek bar: MSeekbarNew, whose start/move/end reports reach listeners of
 * either form its callers implement.
 */
public class mSeekbar extends MSeekbarNew {

    public interface OnSeekChangeListener {
        void onSeekMove(float value);

        void onSeekStart(float value);

        void onSeekEnd(float value);
    }

    public interface OnSeekBarChangeListener {
        void onSeekChanged(float progress);

        void onSeekStarted(float progress);

        void onSeekFinished(float progress);
    }

    public mSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The wrapper calls l without a null check, so l must be non-null whenever the bar reports a
     * seek. A literal null argument will not compile here, because it matches more than one
     * overload.
     */
    public void setmOnSeekBarChangeListener(final OnSeekChangeListener l) {
        setmOnSeekBarChangeListener(new SeekbarListener() {
            @Override
            public void onProgressChanging(float value) {
                l.onSeekMove(value);
            }

            @Override
            public void onProgressStart(float value) {
                l.onSeekStart(value);
            }

            @Override
            public void onProgressEnd(float value) {
                l.onSeekEnd(value);
            }
        });
    }

    /**
     * Maps onProgressChanging to onSeekChanged, onProgressStart to onSeekStarted and onProgressEnd
     * to onSeekFinished, then installs the result through the base class's SeekbarListener
     * overload.
     */
    public void setmOnSeekBarChangeListener(final OnSeekBarChangeListener l) {
        setmOnSeekBarChangeListener(new SeekbarListener() {
            @Override
            public void onProgressChanging(float value) {
                l.onSeekChanged(value);
            }

            @Override
            public void onProgressStart(float value) {
                l.onSeekStarted(value);
            }

            @Override
            public void onProgressEnd(float value) {
                l.onSeekFinished(value);
            }
        });
    }
}
