// Stand-in for the native player library's Android player wrapper (org.stagex.danmaku): plays
// through android.media.MediaPlayer, passing its events on and reporting progress every 500 ms
// while playing.
package org.stagex.danmaku.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

public class DefMediaPlayer extends AbsMediaPlayer {

    private static final int PROGRESS_INTERVAL_MS = 500;

    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean timerStopped;
    private OnProgressUpdateListener progressListener;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (timerStopped || !isPlaying()) {
                return;
            }
            if (progressListener != null) {
                progressListener.onProgressUpdate(DefMediaPlayer.this, getCurrentPosition(), getDuration());
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    @Override
    public void setDataSource(String path) {
        try {
            player.setDataSource(path);
        } catch (Exception e) {
            // Unlike android.media.MediaPlayer, which throws from setDataSource, a failure here is
            // only logged and the caller carries on with no source set.
            Log.e("DefMediaPlayer", "setDataSource " + path + ": " + e);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void prepareAsync() {
        try {
            player.prepareAsync();
        } catch (IllegalStateException e) {
            // Calling prepareAsync in a state that does not allow it is logged here instead of
            // thrown, as android.media.MediaPlayer does, and no prepared callback follows.
            Log.e("DefMediaPlayer", "prepareAsync: " + e);
        }
    }

    @Override
    public void start() {
        player.start();
        timerStopped = false;
        handler.removeCallbacks(progressTick);
        handler.post(progressTick);
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public void release() {
        handler.removeCallbacks(progressTick);
        player.release();
    }

    @Override
    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    @Override
    public boolean isPlaying() {
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            // android.media.MediaPlayer throws here in some states, such as after release;
            // answering false instead also lets progressTick end without an error.
            return false;
        }
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    /** Frame grabbing belongs to the native player; the Android player has none to set. */
    @Override
    public void setFrameGrabMode(int mode) {
    }

    @Override
    public void setTimerStop(boolean stop) {
        timerStopped = stop;
        if (stop) {
            handler.removeCallbacks(progressTick);
        }
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(DefMediaPlayer.this, percent);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(DefMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener.onError(DefMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        player.setOnInfoListener(listener == null ? null : new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener.onInfo(DefMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(DefMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
        progressListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(listener == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                listener.onVideoSizeChangedListener(DefMediaPlayer.this, width, height);
            }
        });
    }
}
