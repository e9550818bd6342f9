/*
 * Connects the generic sound player in SoundClipService to SoundEntity fields and to the editor's
 * preview. Clients bind, pass the music list to setSounds or updateSounds, and then feed in the
 * preview time through syncWithEngine or one of its aliases, which all behave the same. Each call
 * takes the engine's current player, so whether the music plays follows that player's state.
 */
package media.video.music.slideshow.effect.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

import media.video.music.slideshow.effect.EditorEngine;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * Plays the project's music (MediaDatabase.getSoundList()) in step with the preview.
 */
public class AudioClipService extends SoundClipService<SoundEntity> {

    /**
     * Every onBind returns this binder; clients cast it to LocalBinder and call getService to
     * reach this instance.
     */
    private final IBinder binder = new AudioBinder();

    public class LocalBinder extends Binder {
        public AudioClipService getService() {
            return AudioClipService.this;
        }
    }

    public class AudioBinder extends LocalBinder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setSounds(List<SoundEntity> list) {
        setSoundList(list);
    }

    public void updateSounds(List<SoundEntity> list) {
        setSoundList(list);
    }

    /** The time (ms) of the engine's preview: the music follows that engine's player. */
    public void syncWithEngine(EditorEngine engine, int timeMs) {
        // With no engine, or an engine without a player, the player set earlier stays in use and
        // the time is still applied.
        if (engine != null && engine.getPlayer() != null) {
            player = engine.getPlayer();
        }
        seekTo(timeMs);
    }

    public void syncProgress(EditorEngine engine, int timeMs) {
        syncWithEngine(engine, timeMs);
    }

    /**
     * Like the other one-line methods around it, this only forwards to syncWithEngine.
     */
    public void update(EditorEngine engine, int timeMs) {
        syncWithEngine(engine, timeMs);
    }

    public void syncTo(EditorEngine engine, int timeMs) {
        syncWithEngine(engine, timeMs);
    }

    public void syncVideoTime(EditorEngine engine, int timeMs) {
        syncWithEngine(engine, timeMs);
    }

    public void updatePlayback(EditorEngine engine, int timeMs) {
        syncWithEngine(engine, timeMs);
    }

    @Override
    String path(SoundEntity sound) {
        return sound.path;
    }

    @Override
    int fileStart(SoundEntity sound) {
        return sound.start_time;
    }

    @Override
    int fileEnd(SoundEntity sound) {
        return sound.end_time;
    }

    @Override
    int videoStart(SoundEntity sound) {
        return sound.gVideoStartTime;
    }

    @Override
    int videoEnd(SoundEntity sound) {
        return sound.gVideoEndTime;
    }

    @Override
    boolean isLoop(SoundEntity sound) {
        return sound.isLoop;
    }

    /** musicset_video is the clips' own share of the mix in percent; the music has the rest. */
    @Override
    float volume(SoundEntity sound) {
        // Example: musicset_video 30 gives 0.7 on both channels, and 100 mutes the music. The
        // result stays within 0..1 only while musicset_video stays within 0..100.
        return (100 - sound.musicset_video) / 100f;
    }
}
