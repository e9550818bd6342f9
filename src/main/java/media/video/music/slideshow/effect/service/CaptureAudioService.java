/*
 * Wraps a single MediaPlayer for the music on the camera screen. setSoundEntity must be called
 * before prepareAudio, which rebuilds the player from scratch each time. startAudio, pauseAudio
 * and stopAudio then act on that player. All four are synchronized on the service, so calls from
 * the recorder thread and the UI cannot interleave. Progress is published through public static
 * flags instead of callbacks.
 */
package media.video.music.slideshow.effect.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import media.video.music.slideshow.effect.tool.LogUtil;

import org.dradelor.videoeditor.database.SoundEntity;

/**
 * Plays the music chosen on the camera screen while a clip is recorded. prepareAudio readies the
 * sound's file at its start time, startAudio plays it, pauseAudio and stopAudio end it. The static
 * flags are read by the camera's recorder thread, which starts recording once the service is bound
 * and prepared.
 */
public class CaptureAudioService extends Service {
    private static final String TAG = "CaptureAudioService";

    /**
     * These static flags are not synchronized. isBound is not written in this class; the other
     * three track this service's player.
     */
    public static boolean isBound = false;
    public static boolean isPrepared = false;
    public static boolean hasStarted = false;
    public static boolean isPlaying = false;

    private final IBinder binder = new AudioBinder();
    private MediaPlayer player;
    private SoundEntity soundEntity;

    public class AudioBinder extends Binder {
        public CaptureAudioService getService() {
            return CaptureAudioService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setSoundEntity(SoundEntity soundEntity) {
        this.soundEntity = soundEntity;
    }

    /**
     * A file that cannot be played still counts as prepared, so the recording goes on without
     * music instead of waiting for it.
     */
    public synchronized void prepareAudio() {
        // Cleared first so that a waiting recorder does not go on while the new player is being
        // built.
        isPrepared = false;
        // Frees any earlier player before building a new one.
        releasePlayer();
        if (soundEntity != null && soundEntity.path != null) {
            try {
                player = new MediaPlayer();
                player.setDataSource(soundEntity.path);
                player.setLooping(soundEntity.isLoop);
                // prepare() blocks until the file is ready, so this call holds the service lock
                // for that whole time.
                player.prepare();
                // Starts at the sound's start_time in ms; when looping, MediaPlayer restarts from
                // the beginning of the file, not from start_time.
                player.seekTo(soundEntity.start_time);
            } catch (Exception e) {
                LogUtil.error(TAG, "cannot play " + soundEntity.path, e);
                releasePlayer();
            }
        }
        isPrepared = true;
    }

    public synchronized void startAudio() {
        if (player != null) {
            // With no player (no sound set, or a file that failed) nothing plays and the flags
            // keep their values.
            player.start();
            isPlaying = true;
            hasStarted = true;
        }
    }

    public synchronized void pauseAudio() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        // Cleared even when nothing was playing.
        isPlaying = false;
    }

    public synchronized void stopAudio() {
        releasePlayer();
        isPlaying = false;
        isPrepared = false;
    }

    private void releasePlayer() {
        if (player != null) {
            // stop() can throw when the player never reached a prepared state, for example after a
            // failed prepare; catching it lets release() still run.
            try {
                player.stop();
            } catch (IllegalStateException e) {
                LogUtil.error(TAG, "stop", e);
            }
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        stopAudio();
        super.onDestroy();
    }
}
