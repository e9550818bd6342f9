/*
 * Serializable record of whether initialization has finished for an effect of a given type over a
 * given whole-video span. Instances start with initFinished false, and toString dumps all four
 * fields.
 */
package media.video.music.slideshow.effect.model;

import java.io.Serializable;

public class FxInitStateEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public int fxType;
    public boolean initFinished;
    public int gVideoStartTime;
    public int gVideoEndTime;


    public FxInitStateEntity() {

        initFinished = false;

    }

    @Override
    public String toString() {
        String dumpStr = "FxInitStateEntity Object Info:" + "\n";
        dumpStr += ("fxType:" + fxType + "\n");
        dumpStr += ("gVideoStartTime:" + gVideoStartTime + "\n");
        dumpStr += ("gVideoEndTime:" + gVideoEndTime + "\n");
        dumpStr += ("initFinished:" + initFinished + "\n");


        return dumpStr;
    }

}
