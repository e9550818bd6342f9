// Stand-in for the native player library's player base (org.stagex.danmaku): the listener
// interfaces the trim screens implement, and the choice between the Android player and the
// native one, which here is the Android player too.
package org.stagex.danmaku.player;

import android.view.SurfaceHolder;

import com.xvideostudio.videoeditor.activity.Tools;

public abstract class AbsMediaPlayer {

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(AbsMediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(AbsMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(AbsMediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(AbsMediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(AbsMediaPlayer mp);
    }

    public interface OnProgressUpdateListener {
        void onProgressUpdate(AbsMediaPlayer mp, int time, int length);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height);
    }

    /** The Android player when useDefault, else the native player (its ARMv6 build on ARMv6). */
    public static AbsMediaPlayer getMediaPlayer(boolean useDefault) {
        if (useDefault) {
            return new DefMediaPlayer();
        }
        return Tools.getArmVersion() == 6 ? new VlcMediaPlayerv6() : new VlcMediaPlayer();
    }

    public abstract void setDataSource(String path);

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void prepareAsync();

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void reset();

    public abstract void release();

    public abstract void seekTo(int msec);

    public abstract boolean isPlaying();

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract void setVolume(float left, float right);

    public abstract void setFrameGrabMode(int mode);

    public abstract void setTimerStop(boolean stop);

    public abstract void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    public abstract void setOnCompletionListener(OnCompletionListener listener);

    public abstract void setOnErrorListener(OnErrorListener listener);

    public abstract void setOnInfoListener(OnInfoListener listener);

    public abstract void setOnPreparedListener(OnPreparedListener listener);

    public abstract void setOnProgressUpdateListener(OnProgressUpdateListener listener);

    public abstract void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
}
