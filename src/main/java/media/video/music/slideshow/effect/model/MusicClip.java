/*
 * Serializable placement of one music track in the video. It stores source and destination paths,
 * the track length, the trimmed part, the span covered in the whole video, loop settings, and
 * separate volumes for the video's own sound and the music. TimelineProject keeps these in
 * musicList and blankMusicList, and ExportCrashInfo keeps them in musicList.
 */
package media.video.music.slideshow.effect.model;

import java.io.Serializable;

/**
 * @Description 音乐 bean
 */
public class MusicClip implements Serializable {

    public static final long serialVersionUID = 1L;

    // resource file path
    public String srcPath; // 源文件路径
    // resource duration
    public float musicDuration; // 音乐时间
    public float trimStartTime; // 截取起点
    public float trimEndTime; // 截取终点
    //视频区域音乐开始和结束时间
    public float gVideoStartTime;
    public float gVideoEndTime;

    public boolean loop;
    public int loopTimes; //循环次数
    //视频音量
    public int videoVolume;
    //音乐音量
    public int musicVolume;
    public String dstPath;

    public int musicId;


    /**
     * The paths stay null and the times stay 0.0 until set, so a fresh clip dumps srcPath:null,
     * dstPath:null, loop:false and loopTimes:0.
     */
    public MusicClip() {
        srcPath = null;
        loop = false;
        loopTimes = 0;
    }


    @Override
    public String toString() {
        String dumpStr = "FxMusicEntity Object Info:" + "\n";
        dumpStr += ("srcPath:" + srcPath + "\n");
        dumpStr += ("dstPath:" + dstPath + "\n");

        dumpStr += ("musicDuration:" + musicDuration + "\n");
        dumpStr += ("trimStartTime:" + trimStartTime + "\n");
        dumpStr += ("trimEndTime:" + trimEndTime + "\n");
        dumpStr += ("gVideoStartTime:" + gVideoStartTime + "\n");
        dumpStr += ("gVideoEndTime:" + gVideoEndTime + "\n");
        dumpStr += ("loop:" + loop + "\n");
        dumpStr += ("loopTimes:" + loopTimes + "\n");
        dumpStr += ("videoVolume:" + videoVolume + "\n");
        dumpStr += ("musicVolume:" + musicVolume + "\n");

        return dumpStr;


    }
}
