package media.video.music.slideshow.effect.model;

import java.io.Serializable;

import media.video.music.slideshow.effect.util.FileUtil;

/**
 * Serializable sound tied to one effect and held in FxEntity.u3dFxSoundArr. It stores an id and
 * path, integer start and end times, durations within the effect and within the whole video,
 * looping, and a volume with a second working value and a fixed flag. toString includes a file
 * size obtained through FileUtil.getFileSize(path), where the path stays null until set.
 */
public class FxSoundEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public int index; //分配的ID


    public int soundId;
    public String path;
    public int start_time;
    public int end_time;

    public int fxDuration;
    public int duration;

    public int gVideoStartTime;
    public int gVideoEndTime;

    public boolean isLoop;
    public float volume;
    public float volume_tmp;
    public boolean volume_fixed;

    public int fxStartTime;



    /**
     * index -1 means no ID has been assigned. volume and volume_tmp both start at 1.0f, while
     * volume_fixed keeps Java's default of false and the whole-video times keep the default 0.
     */
    public FxSoundEntity() {
        index = -1;
        soundId = 0;
        path = null;
        start_time = 0;
        end_time = 0;
        fxDuration = 0;
        duration = 0;

        isLoop = false;
        volume = 1.0f;
        volume_tmp = 1.0f;

        fxStartTime = 0;
    }

    @Override
    public String toString() {
        String dumpStr = "SoundEntity Object Info:" + "\n";
        dumpStr += ("serialVersionUID:" + 1 + "\n");
        dumpStr += ("path:" + path + "\n");
        dumpStr += ("inputFileSize:" + FileUtil.getFileSize(path) + "\n");
        dumpStr += ("start_time:" + start_time + "\n");
        dumpStr += ("end_time:" + end_time + "\n");
        dumpStr += ("duration:" + duration + "\n");
        dumpStr += ("gVideoStartTime:" + gVideoStartTime + "\n");
        dumpStr += ("gVideoEndTime:" + gVideoEndTime + "\n");
        dumpStr += ("isLoop:" + isLoop + "\n");
        return dumpStr;
    }

}
