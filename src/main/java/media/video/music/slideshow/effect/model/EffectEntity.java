/*
 * Serializable record of one effect: an id and asset path, type and mode codes, up to two
 * MediaClip2 references and a start/end time pair. TimelineProject keeps lists of these, and
 * toString dumps only the id, the two times and the type.
 */
package media.video.music.slideshow.effect.model;

import java.io.Serializable;

/**
 * @Description 特效bean
 */
public class EffectEntity implements Serializable {

    public static final long serialVersionUID = 1L;


    public int effectID;

    public String effectPath;


    public int effectType;
    public int effectMode;

    public MediaClip2 clipEntity0;
    public MediaClip2 clipEntity1;

    public float startTime;
    public float endTime;


    /**
     * Both clip references start null and the numeric fields keep Java's 0 defaults.
     */
    public EffectEntity() {
        effectPath = null;

        clipEntity0 = null;
        clipEntity1 = null;

    }

    @Override
    public String toString() {
        String dumpStr = "EffectEntity Object Info:" + "\n";
        dumpStr += ("effectID:" + effectID + "\n");

        dumpStr += ("startTime:" + startTime + "\n");
        dumpStr += ("endTime:" + endTime + "\n");


        dumpStr += ("effectType:" + effectType + "\n");

        return dumpStr;
    }


}
