/*
 * Reuses AudioClipService unchanged for voice-overs, so voices get the same volume split and
 * engine sync; only the binder and the list setters differ.
 */
package media.video.music.slideshow.effect.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

import org.dradelor.videoeditor.database.SoundEntity;

/**
 * Plays the project's voice-overs (MediaDatabase.getVoiceList()) in step with the preview, as the
 * music service plays the music.
 */
public class VoiceClipService extends AudioClipService {

    private final IBinder binder = new VoiceBinder();

    /**
     * Shadows AudioClipService.LocalBinder so that clients casting to this class's binder get a
     * VoiceClipService.
     */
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
}
