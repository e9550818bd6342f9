/*
 * Keeps at most one MediaPlayer, created by prepare() and freed by release(). The prepared and
 * preparing flags say how far it has got, so commands that arrive early are dropped or deferred.
 * The Surface comes from the TextureView callbacks and is attached to whichever player exists, at
 * creation or when the texture arrives, so either may come first. A new source, stop(), an error
 * and leaving the window all end in release(), after which the next start() builds a fresh player.
 */
package media.video.music.slideshow.effect.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays one video (a file path or an http url) with MediaPlayer onto a TextureView, so it can sit
 * in a dialog and be scaled like any view. start() before the player is ready prepares it and
 * starts once prepared; the listener hears prepared, completion and error.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface VideoListener {
        void onPrepared();

        void onCompletion();

        void onError();
    }

    private MediaPlayer player;
    private String dataSource;
    private VideoListener listener;
    private Surface surface;
    private boolean prepared;
    private boolean preparing;
    /**
     * Set by start() and cleared by pause() and stop(), so a pause during loading keeps the player
     * from starting on its own.
     */
    private boolean startWhenPrepared;
    private boolean looping;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String path) {
        dataSource = path;
        // Drops any player on the old source; the new one loads on the next start().
        release();
    }

    public boolean hasDataSource() {
        return dataSource != null;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void start() {
        if (prepared) {
            player.start();
            return;
        }
        startWhenPrepared = true;
        prepare();
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(int msec) {
        if (prepared) {
            player.seekTo(msec);
        }
    }

    public void stop() {
        startWhenPrepared = false;
        if (prepared) {
            player.stop();
        }
        release();
    }

    private void prepare() {
        // The preparing flag keeps repeated start() calls from creating a second player while one
        // is loading.
        if (dataSource == null || preparing) {
            return;
        }
        preparing = true;
        player = new MediaPlayer();
        player.setLooping(looping);
        // With no surface yet the player loads without output; onSurfaceTextureAvailable attaches
        // one later.
        if (surface != null) {
            player.setSurface(surface);
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                preparing = false;
                prepared = true;
                if (listener != null) {
                    listener.onPrepared();
                }
                if (startWhenPrepared && !mp.isPlaying()) {
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The player is freed before the listener hears of the error, so a start() from
                // onError builds a fresh one. Returning true marks the error handled, so
                // MediaPlayer does not call the completion listener after it.
                release();
                if (listener != null) {
                    listener.onError();
                }
                return true;
            }
        });
        try {
            player.setDataSource(dataSource);
            player.prepareAsync();
        } catch (Exception e) {
            release();
            if (listener != null) {
                listener.onError();
            }
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        preparing = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        // Returning true lets the TextureView release the SurfaceTexture; the Surface wrapping it
        // is released here.
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }
}
