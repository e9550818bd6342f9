/*
 * Maps FxSoundEntity fields onto SoundClipService, so effect sounds get the same lazy opening,
 * placement and drift correction as the music. Clients bind, cast to LocalBinder, and hand in the
 * list through setFxSoundList or setFxSounds, which behave alike.
 */
package media.video.music.slideshow.effect.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

import media.video.music.slideshow.effect.model.FxSoundEntity;

/**
 * Plays the sounds of the project's effects (MediaDatabase.getFxSoundEntityList()) in step with
 * the preview.
 */
public class FxSoundService extends SoundClipService<FxSoundEntity> {

    private final IBinder binder = new FxSoundBinder();

    /**
     * Each sound service declares its own LocalBinder so that getService returns that service's
     * own type.
     */
    public class LocalBinder extends Binder {
        public FxSoundService getService() {
            return FxSoundService.this;
        }
    }

    public class FxSoundBinder extends LocalBinder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setFxSoundList(List<FxSoundEntity> list) {
        setSoundList(list);
    }

    public void setFxSounds(List<FxSoundEntity> list) {
        setSoundList(list);
    }

    @Override
    String path(FxSoundEntity sound) {
        return sound.path;
    }

    @Override
    int fileStart(FxSoundEntity sound) {
        return sound.start_time;
    }

    @Override
    int fileEnd(FxSoundEntity sound) {
        return sound.end_time;
    }

    @Override
    int videoStart(FxSoundEntity sound) {
        return sound.gVideoStartTime;
    }

    @Override
    int videoEnd(FxSoundEntity sound) {
        return sound.gVideoEndTime;
    }

    @Override
    boolean isLoop(FxSoundEntity sound) {
        return sound.isLoop;
    }

    @Override
    float volume(FxSoundEntity sound) {
        // Used as it is on both channels, unlike the music's percent split; a setVolume call on
        // the service overrides it.
        return sound.volume;
    }
}
