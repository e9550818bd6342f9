/*
 * Serializable snapshot of an export's inputs: the theme, the clip, music, voice and sound-effect
 * lists, the total media time and an export type code. The constructor nulls every reference and
 * zeroes the time, and toString returns only its header line, so none of these fields reach a
 * dump.
 */
package media.video.music.slideshow.effect.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Description 信息bean
 */
public class ExportCrashInfo implements Serializable {

    public static final long serialVersionUID = 1L;

    public ThemeEntity fxThemeU3DEntity;
    public ArrayList<MediaClip2> mediaClipsList;
    public ArrayList<MusicClip> musicList;
    public ArrayList<MusicEntity> voiceList;
    public ArrayList<FxSoundClip> fxSoundList;
    public float mediaTotalTime;

    public int exportType;

    public ExportCrashInfo() {
        fxThemeU3DEntity = null;

        mediaClipsList = null;
        musicList = null;
        voiceList = null;
        fxSoundList = null;
        mediaTotalTime = 0.0f;

    }

    @Override
    public String toString() {
        String dumpStr = "ExportCrashEntity Object Info:" + "\n";
        return dumpStr;
    }
}
