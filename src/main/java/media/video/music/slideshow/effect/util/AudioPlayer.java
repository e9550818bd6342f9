/*
 * The player field and the prepared flag are the state every method checks. load replaces the
 * player, ready sets prepared once and starts playback, and play, stop and release start or stop
 * the progressTick loop on a main-thread Handler. Callbacks from a replaced player are ignored by
 * comparing the player they captured with the current field.
 */
package media.video.music.slideshow.effect.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import media.video.music.slideshow.effect.tool.LogUtil;

/**
 * Plays one music file or stream for a preview, over android.media.MediaPlayer, and tells its
 * listener how far it is (a fraction of the duration, every 100 ms while playing). getInstance
 * gives the screens' shared player; create a player of one's own. A released player is made anew
 * by the next load.
 */
public class AudioPlayer {

    private static final int PROGRESS_INTERVAL_MS = 100;

    public interface MusicPlayerListener {
        void onPlaybackProgress(MediaPlayer mp, float progress);

        void onBufferingUpdate(MediaPlayer mp, int percent);

        void onPlaybackCompletion(MediaPlayer mp);

        void onPlaybackPrepared(MediaPlayer mp);
    }

    /**
     * Created lazily under the class lock by getInstance; create never sets it.
     */
    private static AudioPlayer instance;

    /**
     * Bound to the main looper, so progress callbacks run on the UI thread whichever thread called
     * play.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    /**
     * True only from ready until the next release. Guards the MediaPlayer calls that are illegal
     * before preparation.
     */
    private boolean prepared;
    private MusicPlayerListener listener;

    /**
     * Reposts itself while playing and stops once playback pauses or ends; play posts it again.
     * Example: at 1500 ms of a 6000 ms file it reports 0.25.
     */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (player == null || !isPlaying()) {
                return;
            }
            int duration = player.getDuration();
            // Skips the report when the duration is not positive, which also avoids dividing by
            // zero.
            if (listener != null && duration > 0) {
                listener.onPlaybackProgress(player, player.getCurrentPosition() / (float) duration);
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public static AudioPlayer create(MusicPlayerListener listener) {
        AudioPlayer audioPlayer = new AudioPlayer();
        audioPlayer.listener = listener;
        return audioPlayer;
    }

    public void setListener(MusicPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the file and starts playing it. A stream (isStream) is prepared in the background and
     * starts when ready; a local file is prepared before this returns, so its duration is known.
     */
    public void load(String path, boolean isStream) {
        // Releasing first stops the old player's progress loop and resets prepared to false before
        // the new player exists.
        release();
        player = new MediaPlayer();
        // The captured mp lets each callback tell whether it still belongs to the current load;
        // after a newer load, mp != player and its callbacks are dropped.
        final MediaPlayer mp = player;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer preparedPlayer) {
                ready(mp);
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer bufferingPlayer, int percent) {
                if (listener != null && mp == player) {
                    listener.onBufferingUpdate(bufferingPlayer, percent);
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer completedPlayer) {
                if (listener != null && mp == player) {
                    listener.onPlaybackCompletion(completedPlayer);
                }
            }
        });
        // On a bad path or an I/O error the failure is only logged. The new player stays
        // unprepared, so play and seek do nothing until the next load.
        try {
            mp.setDataSource(path);
            if (isStream) {
                mp.prepareAsync();
            } else {
                // prepare blocks the calling thread until the file is ready.
                mp.prepare();
                // If the prepared listener also fires for this load, the prepared check in ready
                // makes that second call return early.
                ready(mp);
            }
        } catch (Exception e) {
            LogUtil.error("AudioPlayer", "load " + path + ": " + e);
        }
    }

    /** Once per load, when the player is prepared: tells the listener and starts playing. */
    private void ready(MediaPlayer mp) {
        if (mp != player || prepared) {
            return;
        }
        prepared = true;
        if (listener != null) {
            listener.onPlaybackPrepared(mp);
        }
        play();
    }

    public void play() {
        // The !isPlaying test together with removeCallbacks before post keeps exactly one progress
        // loop running.
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
            handler.removeCallbacks(progressTick);
            handler.post(progressTick);
        }
    }

    public void pause() {
        if (isPlaying()) {
            // The progress loop is left posted; on its next run it sees that nothing is playing
            // and stops rescheduling.
            player.pause();
        }
    }

    public void stop() {
        if (player != null && prepared) {
            handler.removeCallbacks(progressTick);
            // Pausing and rewinding keeps the player prepared, so a later play restarts from the
            // beginning without another load.
            player.pause();
            player.seekTo(0);
        }
    }

    public void release() {
        handler.removeCallbacks(progressTick);
        if (player != null) {
            player.release();
            player = null;
        }
        // Reset even when there was no player, so every method treats the object as unloaded.
        prepared = false;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /** Duration in ms, 0 before a file is ready. */
    public int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    public void seekTo(int msec) {
        if (player != null && prepared) {
            player.seekTo(msec);
        }
    }

    /** Seeks to the fraction (0 to 1) of the duration and plays from there. */
    public void seekTo(float fraction) {
        // Example: with a 200000 ms file, 0.5 seeks to 100000 and plays. Before ready the duration
        // is 0, so this seeks nowhere and play does nothing. The fraction is not clamped.
        seekTo((int) (getDuration() * fraction));
        play();
    }

    public void setVolume(float left, float right) {
        if (player != null) {
            // The volume applies to the current MediaPlayer only; the next load creates a new one.
            player.setVolume(left, right);
        }
    }
}
