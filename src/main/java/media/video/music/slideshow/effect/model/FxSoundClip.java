/*
 * Serializable placement of one sound-effect file on the timeline: its source path and length,
 * trim points, whole-video span, a loop flag and two volume levels. TimelineProject.fxSoundList
 * and ExportCrashInfo.fxSoundList hold lists of these.
 */
package media.video.music.slideshow.effect.model;

import java.io.Serializable;

public class FxSoundClip implements Serializable {

    public static final long serialVersionUID = 1L;

    // resource file path
    public String srcPath; //源文件路径
    // resource duration
    public float soundDuration;
    /**
     * The trim points and spans are floats that the constructor leaves at 0.0; the volumes
     * likewise start at 0.
     */
    public float trimStartTime;
    public float trimEndTime;

    public float gVideoStartTime;
    public float gVideoEndTime;

    public boolean loop; //是否循环
    //视频音量
    public int videoVolume;
    //音乐音量
    public int soundVolume;



    public FxSoundClip() {
        srcPath = null;
        loop = false;
    }


    @Override
    public String toString() {
        String dumpStr = "FxMusicEntity Object Info:" + "\n";
        dumpStr += ("srcPath:" + srcPath + "\n");

        dumpStr += ("soundDuration:" + soundDuration + "\n");
        dumpStr += ("gVideoStartTime:" + gVideoStartTime + "\n");
        dumpStr += ("gVideoEndTime:" + gVideoEndTime + "\n");
        dumpStr += ("videoVolume:" + videoVolume + "\n");
        dumpStr += ("soundVolume:" + soundVolume + "\n");


        return dumpStr;
    }
}
