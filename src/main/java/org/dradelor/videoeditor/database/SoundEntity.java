/*
 * Holds one added sound's file, its trimmed range and its place on the timeline, all in
 * milliseconds; the fixed serialVersionUID keeps serialized forms readable across changes to the
 * class. Instances come from the no-argument constructor, which sets the defaults, or from
 * createSoundEntity, which fills in a file and its times on top of them.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * A music, voice-over or camera sound on the timeline. start_time and end_time are the part of
 * the file that plays (ms); gVideoStartTime and gVideoEndTime where it plays in the video (ms).
 * musicset_video is the mix between the added sound and the clips' own sound (0..100).
 */
public class SoundEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public int index;
    public String name;
    public String path;
    public String local_path;
    public int start_time;
    public int end_time;
    public int duration;
    public int gVideoStartTime;
    public int gVideoEndTime;
    public boolean isLoop;
    public int musicset_video;
    public int musicset_video_tmp;
    public boolean isCamera;
    public boolean isTheme;
    public boolean deletable;

    public SoundEntity() {
        index = -1;
        isLoop = true;
        musicset_video = 50;
        musicset_video_tmp = 50;
        deletable = true;
    }

    public static SoundEntity createSoundEntity(String name, String path, int startTime, int gVideoStartTime,
                                                int endTime, int duration, boolean isLoop, int musicsetVideo) {
        // Starting from the constructor keeps index at -1 and deletable true, and leaves
        // gVideoEndTime at 0 until the caller sets it; path is also copied into local_path.
        SoundEntity sound = new SoundEntity();
        sound.name = name;
        sound.path = path;
        sound.local_path = path;
        sound.start_time = startTime;
        sound.gVideoStartTime = gVideoStartTime;
        sound.end_time = endTime;
        sound.duration = duration;
        sound.isLoop = isLoop;
        sound.musicset_video = musicsetVideo;
        sound.musicset_video_tmp = musicsetVideo;
        return sound;
    }

    public String getLocal_path() {
        return local_path;
    }
}
