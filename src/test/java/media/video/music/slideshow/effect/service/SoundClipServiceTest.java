/*
 * Checks that AudioClipService and FxSoundService keep their MediaPlayers in step with a
 * VideoPlayer's clock. A timeline time inside a sound's placement maps to a position in its file.
 * A player runs only while the preview plays and the time lies in that placement. Sounds that loop
 * wrap around their range. setUp registers the three files so ShadowMediaPlayer can prepare them.
 * Seeks complete only when the main looper idles, so idle() must run before a position is read.
 * The services' players maps, keyed by entity, are read directly.
 */
package media.video.music.slideshow.effect.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import hl.productor.engine.VideoPlayer;
import media.video.music.slideshow.effect.model.FxSoundEntity;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundClipServiceTest {

    /**
     * Made fresh for each test and posting to the main looper; whether it plays decides whether
     * the services play.
     */
    VideoPlayer player;

    @Before
    public void setUp() {
        // The files the sounds name: ten seconds each, ready at once.
        for (String path : new String[]{"/sdcard/music.mp3", "/sdcard/loop.mp3", "/sdcard/fx.mp3"}) {
            // MediaInfo(10000, 0) gives each file a 10,000 ms length and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                    new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        player = new VideoPlayer(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
    }

    /** Seeks complete on the main looper, as the device's player reports them later. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SoundEntity sound(String path, int from, int to, int videoStart, int videoEnd, boolean loop) {
        // The helper takes from, to, videoStart, but the factory wants them as from, videoStart,
        // to. 10000 is the file length, and 30 is what the first test reads as the video's share
        // of the mix.
        SoundEntity s = SoundEntity.createSoundEntity("s", path, from, videoStart, to, 10000, loop, 30);
        s.gVideoEndTime = videoEnd;
        return s;
    }

    @Test
    public void musicPlaysAndPausesInStepWithThePreview() {
        // onBind(null) and the binder's getService() give the instance without a
        // ServiceConnection.
        AudioClipService service = ((AudioClipService.AudioBinder) Robolectric
                .buildService(AudioClipService.class).create().get().onBind(null)).getService();
        ArrayList<SoundEntity> list = new ArrayList<SoundEntity>();
        SoundEntity music = sound("/sdcard/music.mp3", 1000, 9000, 2000, 8000, false);
        list.add(music);
        service.setSoundList(list);
        service.startPlay();
        service.setPlayer(player);

        // The preview is paused: nothing plays.
        service.syncTime(3000);
        // With the preview paused, syncTime creates no players at all.
        assertTrue(service.players.isEmpty());

        // It plays: at 3000 ms the music (placed at 2000, from 1000 in its file) is at 2000.
        player.play();
        // 3000 − 2000 placement start + 1000 offset in the file gives a position of 2000.
        service.syncTime(3000);
        idle();
        MediaPlayer mp = service.players.get(music);
        assertTrue(mp.isPlaying());
        assertEquals(2000, mp.getCurrentPosition(), 50);
        // The share of the mix: musicset_video 30 leaves the music 70.
        assertEquals(0.7f, ((ShadowMediaPlayer) Shadow.extract(mp)).getLeftVolume(), 0.001f);

        // A seek far off moves it; past its place it stops.
        service.seekTo(6500, true);
        idle();
        // After the seek, 6500 − 2000 + 1000 puts the music at 5500.
        assertEquals(5500, mp.getCurrentPosition(), 50);
        // 8500 lies past the placement's end at 8000, so the player stops.
        service.syncTime(8500);
        assertFalse(mp.isPlaying());

        // Back in its place it plays again, until the preview pauses.
        service.syncTime(4000);
        // 4000 is back inside 2000–8000.
        assertTrue(mp.isPlaying());
        service.pausePlay();
        assertFalse(mp.isPlaying());
        // While paused, a sync inside the placement does not restart it.
        service.syncTime(4100);
        assertFalse(mp.isPlaying());

        service.stopPlay();
        // stopPlay leaves no players behind.
        assertTrue(service.players.isEmpty());
    }

    @Test
    public void loopingAndEndingSounds() {
        // FxSoundService is bound the same way as the audio service.
        FxSoundService service = ((FxSoundService.FxSoundBinder) Robolectric
                .buildService(FxSoundService.class).create().get().onBind(null)).getService();
        FxSoundEntity loop = new FxSoundEntity();
        loop.path = "/sdcard/loop.mp3";
        loop.start_time = 1000;
        loop.end_time = 4000;
        loop.gVideoStartTime = 2000;
        loop.gVideoEndTime = 20000;
        loop.isLoop = true;
        FxSoundEntity once = new FxSoundEntity();
        once.path = "/sdcard/fx.mp3";
        once.start_time = 0;
        once.end_time = 1000;
        once.gVideoStartTime = 0;
        once.gVideoEndTime = 20000;
        ArrayList<FxSoundEntity> list = new ArrayList<FxSoundEntity>();
        list.add(loop);
        list.add(once);
        service.setFxSoundList(list);
        player.play();
        service.setPlayer(player);
        service.play();

        // 8500 ms is 6500 into the looping sound's place: twice its 3000 ms range, then 500.
        service.updateTime(8500);
        idle();
        // The 500 ms left over lands 500 into the range, which starts at start_time 1000, so the
        // position is 1500.
        assertEquals(1500, service.players.get(loop).getCurrentPosition(), 50);
        assertTrue(service.players.get(loop).isPlaying());
        // The one-second sound that doesn't loop is silent after its range.
        assertTrue(service.players.get(once) == null || !service.players.get(once).isPlaying());
        // Its own volume when no volume was set; the set volume once it is.
        assertEquals(1.0f, ((ShadowMediaPlayer) Shadow.extract(service.players.get(loop))).getLeftVolume(), 0.001f);
        // After setVolume, every player takes the given volume instead of its own.
        service.setVolume(0.4f, 0.4f);
        assertEquals(0.4f, ((ShadowMediaPlayer) Shadow.extract(service.players.get(loop))).getLeftVolume(), 0.001f);

        // A sound dropped from the list stops.
        service.setFxSoundList(new ArrayList<FxSoundEntity>());
        // Replacing the list with an empty one removes every player.
        assertTrue(service.players.isEmpty());
    }
}
