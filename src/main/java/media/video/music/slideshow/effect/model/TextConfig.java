/*
 * Serializable description of one timed text or effect segment: a type code, an effect id and
 * path, its whole-video span and durations, and the text's color, path, title and width-to-height
 * ratio, plus watermark and append flags. ThemeEntity keeps a list of these, and MediaClip2 can
 * hold one in u3dEffectEntityPinP.
 */
package media.video.music.slideshow.effect.model;

import java.io.Serializable;

/**
 * @Description 文本时间段bean
 */
public class TextConfig implements Serializable {

    public static final long serialVersionUID = 1L;

    public int type;

    public int u3dEffectId;
    public String u3dEffectPath;
    public float gVideoStartTime;

    public float gVideoEndTime;

    public float duration;

    public int textColor;
    public String textPath;
    public String textTitle;
    public float textWhRatio;

    public float clipDuration;

    public boolean isWater;

    public boolean isAppendClip;

    /**
     * textTitle starts as an empty string rather than null; the other references stay null and the
     * numbers stay 0.
     */
    public TextConfig() {
        textTitle = "";
    }

    @Override
    public String toString() {
        String dumpStr = "FxThemeU3DEffectEntity Object Info:" + "\n";
        dumpStr += ("type:" + type + "\n");
        dumpStr += ("u3dEffectId:" + u3dEffectId + "\n");
        dumpStr += ("u3dEffectPath:" + u3dEffectPath + "\n");
        dumpStr += ("gVideoStartTime:" + gVideoStartTime + "\n");
        dumpStr += ("gVideoEndTime:" + gVideoEndTime + "\n");
        dumpStr += ("duration:" + duration + "\n");
        dumpStr += ("duration:" + duration + "\n");


        return dumpStr;
    }
}
