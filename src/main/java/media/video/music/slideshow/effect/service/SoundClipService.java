/*
 * Keeps one lazily opened MediaPlayer per sound and brings them all in line with a single time
 * value on every call to sync. Every entry point ends in sync: list changes, player changes,
 * start, seeks and time updates. sync records the time, drops the players of sounds no longer
 * listed and pauses those that are silent at that time. It then opens, seeks and starts the ones
 * that should sound. Subclasses only supply field accessors. startPlay and pausePlay decide
 * whether time updates keep the sounds going, and stopPlay and onDestroy free every player.
 */
package media.video.music.slideshow.effect.service;

import android.app.Service;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import hl.productor.engine.VideoPlayer;
import media.video.music.slideshow.effect.tool.LogUtil;

/**
 * What the three playback services share: a list of sounds, each placed on the video's timeline
 * and playing a range of its file, played with one MediaPlayer a sound in step with the time the
 * preview reports (ms). A sound plays while the time lies in its place and the preview plays;
 * one that drifts more than SYNC_TOLERANCE from where the time puts it is sought there.
 */
public abstract class SoundClipService<E> extends Service {

    private static final String TAG = "SoundClipService";
    /**
     * Example: a player at 1200 that should be at 1600 is 400 off and is sought; at 1450 it is 150
     * off and left to play.
     */
    static final int SYNC_TOLERANCE = 300;

    /**
     * Kept as given, not copied; sync makes its own copy on each call.
     */
    List<E> sounds = new ArrayList<E>();
    E music;
    /**
     * Keyed by identity, so two equal but distinct sound objects each get their own player.
     */
    final Map<E, MediaPlayer> players = new IdentityHashMap<E, MediaPlayer>();
    /**
     * Sounds whose file failed to open; open skips them until setSoundList clears this map.
     */
    private final Map<E, Boolean> failed = new IdentityHashMap<E, Boolean>();
    VideoPlayer player;
    boolean started = false;
    int currentTime = 0;
    /**
     * -1 means no override, so each sound uses its own volume().
     */
    private float volumeLeft = -1f;
    private float volumeRight = -1f;

    abstract String path(E sound);

    /** The part of the file that plays, ms. */
    abstract int fileStart(E sound);

    abstract int fileEnd(E sound);

    /** Where the sound plays in the video, ms. */
    abstract int videoStart(E sound);

    abstract int videoEnd(E sound);

    abstract boolean isLoop(E sound);

    abstract float volume(E sound);

    // ---- the sounds

    public void setSoundList(List<E> list) {
        sounds = list == null ? new ArrayList<E>() : list;
        // A new list gives files that failed before another try.
        failed.clear();
        sync(currentTime, isActive());
    }

    public void setClipList(List<E> list) {
        setSoundList(list);
    }

    /** The project's own music track, played beside the list when it is not in it. */
    public void setMusic(E music, E defaultMusic) {
        // This does not sync; the music joins at the next time update.
        this.music = music != null ? music : defaultMusic;
    }

    public void initMusic(E music, E defaultMusic) {
        setMusic(music, defaultMusic);
    }

    public void setMusicConfig(E music, E defaultMusic) {
        setMusic(music, defaultMusic);
    }

    public void setMusicParams(E music, E defaultMusic) {
        setMusic(music, defaultMusic);
    }

    public void setMusicPaths(E music, E defaultMusic) {
        setMusic(music, defaultMusic);
    }

    /** Both channels' volume (0..1) for every sound, in place of each sound's own. */
    public void setVolume(float left, float right) {
        volumeLeft = left;
        volumeRight = right;
        // Applies to players that are already open; open applies it to players created later. A
        // negative left value restores each sound's own volume on all of them.
        for (Map.Entry<E, MediaPlayer> entry : players.entrySet()) {
            applyVolume(entry.getKey(), entry.getValue());
        }
    }

    // ---- the preview

    public void setPlayer(VideoPlayer player) {
        this.player = player;
        sync(currentTime, isActive());
    }

    public void bindPlayer(VideoPlayer player) {
        setPlayer(player);
    }

    public void attachPlayer(VideoPlayer player) {
        setPlayer(player);
    }

    /** The sounds follow the preview from here: they play while its player plays. */
    public void startPlay() {
        // This call syncs at once at the last time given, but the sounds play only while the
        // preview's player is playing.
        started = true;
        sync(currentTime, isActive());
    }

    public void play() {
        startPlay();
    }

    public void start() {
        startPlay();
    }

    public void startPlayback() {
        startPlay();
    }

    public void resumePlayback() {
        startPlay();
    }

    public void refreshPlay() {
        startPlay();
    }

    public void pausePlay() {
        // Players stay open at their positions, so a later start resumes without reopening files.
        started = false;
        for (MediaPlayer mp : players.values()) {
            if (mp.isPlaying()) {
                mp.pause();
            }
        }
    }

    public void pause() {
        pausePlay();
    }

    public void pausePlayback() {
        pausePlay();
    }

    public void stopPlay() {
        started = false;
        // Released players are dropped from the map, so the next sync opens each file again.
        for (MediaPlayer mp : players.values()) {
            mp.release();
        }
        players.clear();
    }

    public void stop() {
        stopPlay();
    }

    public void stopPlayback() {
        stopPlay();
    }

    public void release() {
        stopPlay();
    }

    public void releaseService() {
        stopPlay();
    }

    /** Back to the start with nothing playing; the next time given places the sounds again. */
    public void reset() {
        stopPlay();
        currentTime = 0;
    }

    // ---- the time

    /** Places the sounds at the time (ms), playing them when playing is set. */
    public void seekTo(int timeMs, boolean playing) {
        // Plays whenever playing is true, even if startPlay was never called; only the
        // single-argument form checks started and the preview.
        sync(timeMs, playing);
    }

    public void seek(int timeMs, boolean playing) {
        sync(timeMs, playing);
    }

    public void seekAndPlay(int timeMs, boolean playing) {
        sync(timeMs, playing);
    }

    public void syncPosition(int timeMs, boolean playing) {
        sync(timeMs, playing);
    }

    public void syncPlayback(int timeMs, boolean playing) {
        sync(timeMs, playing);
    }

    /** The preview's time (ms): the sounds keep playing while it plays. */
    public void seekTo(int timeMs) {
        sync(timeMs, isActive());
    }

    public void syncTime(int timeMs) {
        seekTo(timeMs);
    }

    public void updateTime(int timeMs) {
        seekTo(timeMs);
    }

    public void setPlayTime(int timeMs) {
        seekTo(timeMs);
    }

    public void setCurrentTime(int timeMs) {
        seekTo(timeMs);
    }

    public void setOffset(int timeMs) {
        seekTo(timeMs);
    }

    public void updatePosition(int timeMs) {
        seekTo(timeMs);
    }

    boolean isActive() {
        return started && player != null && player.isPlaying();
    }

    /**
     * Where in its file the sound is at the video time (ms), or -1 when it is silent there: before
     * its place, after it, or past its range when it doesn't loop. A sound with no end plays on.
     * Example: a looping sound placed at 2000 playing 1000..4000 of its file is at 1500 at 8500.
     */
    int filePosition(E sound, int timeMs) {
        int start = videoStart(sound);
        int end = videoEnd(sound);
        // An end that is not after the start means the sound has no end in the video.
        if (timeMs < start || (end > start && timeMs >= end)) {
            return -1;
        }
        int from = fileStart(sound);
        int to = fileEnd(sound);
        // Example without looping: a sound placed at 2000 with file range 1000..4000 is at 2000 at
        // time 3000. At 5500 it would be at 4500, past the range, so -1 is returned.
        int pos = from + (timeMs - start);
        // A range end that is not after its start means the file plays on from fileStart.
        if (to > from && pos >= to) {
            if (!isLoop(sound)) {
                return -1;
            }
            pos = from + (timeMs - start) % (to - from);
        }
        return pos;
    }

    void sync(int timeMs, boolean playing) {
        currentTime = timeMs;
        // A copy, so adding the music leaves the caller's list unchanged; contains here compares
        // by equals, unlike the identity-keyed players map.
        List<E> all = new ArrayList<E>(sounds);
        if (music != null && !all.contains(music)) {
            all.add(music);
        }
        // Players of sounds that left the list are released first, so removed sounds stop at once.
        Iterator<Map.Entry<E, MediaPlayer>> it = players.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<E, MediaPlayer> entry = it.next();
            if (!all.contains(entry.getKey())) {
                entry.getValue().release();
                it.remove();
            }
        }
        for (E sound : all) {
            int pos = filePosition(sound, timeMs);
            MediaPlayer mp = players.get(sound);
            // Silent or paused sounds keep their player open for when they are due again.
            if (!playing || pos < 0) {
                if (mp != null && mp.isPlaying()) {
                    mp.pause();
                }
                continue;
            }
            if (mp == null) {
                // A newly opened player is at 0, so the drift check below seeks it whenever pos is
                // more than 300 ms in.
                mp = open(sound);
                if (mp == null) {
                    continue;
                }
                players.put(sound, mp);
            }
            if (Math.abs(mp.getCurrentPosition() - pos) > SYNC_TOLERANCE) {
                mp.seekTo(pos);
            }
            if (!mp.isPlaying()) {
                mp.start();
            }
        }
    }

    private MediaPlayer open(E sound) {
        if (failed.containsKey(sound)) {
            return null;
        }
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path(sound));
            // prepare() blocks the calling thread until the file is ready.
            mp.prepare();
        } catch (Exception e) {
            LogUtil.error(TAG, "cannot play " + path(sound), e);
            mp.release();
            failed.put(sound, Boolean.TRUE);
            return null;
        }
        applyVolume(sound, mp);
        return mp;
    }

    private void applyVolume(E sound, MediaPlayer mp) {
        // setVolume's pair takes priority over each sound's own value as long as it is not
        // negative.
        if (volumeLeft >= 0) {
            mp.setVolume(volumeLeft, volumeRight);
        } else {
            mp.setVolume(volume(sound), volume(sound));
        }
    }

    @Override
    public void onDestroy() {
        stopPlay();
        super.onDestroy();
    }
}
