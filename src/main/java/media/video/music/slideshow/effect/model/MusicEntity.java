/*
 * Serializable holder for a music track: its source path, its duration, its placement and trim
 * times, and two volume levels.
 */
package media.video.music.slideshow.effect.model;

import java.io.Serializable;

public class MusicEntity implements Serializable {
    public static final long serialVersionUID = 1;
    public String srcPath;

    public float voiceDuration;
    public float gVideoStartTime;
    public float gVideoEndTime;
    public float trimStartTime;
    public float trimEndTime;

    public int videoVolume;    // 视频原声音的大小
    public int voiceVolume;

    @Override
    public String toString() {
        // Builds a multi-line summary for logging, with the path, duration, video start and end
        // times and both volumes, one per line.
        String notification = "";
        notification += "FxMusicEntity Object Info:" + "\n";
        notification += "srcPath:" + srcPath + "\n";
        notification += "voiceDuration:" + voiceDuration + "\n";
        notification += "gVideoStartTime:" + gVideoStartTime + "\n";
        notification += "gVideoEndTime:" + gVideoEndTime + "\n";
        notification += "videoVolume:" + videoVolume + "\n";
        notification += "voiceVolume:" + voiceVolume + "\n";
        return notification;
    }
}
