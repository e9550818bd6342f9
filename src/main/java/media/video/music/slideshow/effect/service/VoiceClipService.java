package media.video.music.slideshow.effect.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

import org.dradelor.videoeditor.database.SoundEntity;

/**
 * Plays the project's voice-overs (MediaDatabase.getVoiceList()) in step with the preview.
 */
public class VoiceClipService extends SoundClipService<SoundEntity> {

    private final IBinder binder = new VoiceBinder();

    public class LocalBinder extends Binder {
        public VoiceClipService getService() {
            return VoiceClipService.this;
        }
    }

    public class VoiceBinder extends LocalBinder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setVoiceList(List<SoundEntity> list) {
        setSoundList(list);
    }

    public void setVoices(List<SoundEntity> list) {
        setSoundList(list);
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
        return (100 - sound.musicset_video) / 100f;
    }
}
